package push.lite.pelmetra.com;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetra.main.EagleEyes;

/**
 * Multi-device live view UI.
 * Drives the NVR-style layout modes (4/6/9/16-cut, single channel), the
 * channel labels, the audio button states and the panel visibility.
 */
public class LiveViewMultiDevUI extends Activity implements TypeDefine {
    /**
     * Channel shown enlarged. BtnToSetDVRCH sets it to oo[deviceId] whenever the single channel
     * changes.
     */
    public LiveOO o;
    public MultiDevItemOO mo;
    public LiveOO[] oo;

    public Callback cb;

    // =========================================================================
    //  NVR layout state
    // =========================================================================
    /** 0-based index of the channel shown in single-channel mode */
    public int deviceId;
    /** 0 means multi-cut layout, >0 is the channel number (1~16) shown enlarged */
    public int M_SINGLE_CH = 0;
    /** Number of NVR channels */
    public int ChildNo = 1;
    /** Number of cuts in the multi-cut layout (4/6/9/16) */
    public int M_CUT_BASE = 6;
    /** Current page of the cut layout (41-44, 61-63, 91-92, 161) */
    public int M_CUT_PANEL = 61;

    // =========================================================================
    //  Channel Audio (Audio CH) control
    // =========================================================================
    public boolean AudioOnEnable = false;
    public boolean SpeakerEnable = false;
    /**
     * Starts at 0. setAudioChOn uses any other value as a 1-based index into mo.MDO.
     */
    public int AudioOnChannel = 0; /*<< audio playback channel */
    /**
     * Taken from mo.MDO[AudioOnChannel-1].chNo, so it can differ from AudioOnChannel.
     */
    public int CurrentAudioCH = 0; /*<< channel number of the audio playback channel */


    // =========================================================================
    //  Visibility variables
    // =========================================================================
    public boolean
            HeaderMenuShowFlag = false,
            MultiCutShowFlag = false,
            SingleChShowFlag = false,
            AudioChShowFlag = false,
            PtzControlShowFlag = false,
            PtzSetupShowFlag = false,
            DevInfoFlag = false,
            LiveRecEdit = false;

    // =========================================================================
    //  UI Component References
    // =========================================================================
    private RelativeLayout rlPtzSetupBar;
    private LinearLayout llLiveNvr16Cut, llLiveNvr9Cut, llLiveNvr6CutLand, llLiveNvr6CutPort, llLiveNvr4Cut;
    private LinearLayout llHeaderMenu;
    private ImageView ivMyLiveView;
    public TextView tvMyLiveViewTitle;
    /** Microphone icon; visible when audio on and speaker enabled */
    private ImageView ivMicrophone;

    /** Portrait orientation flag */
    public boolean bPortrait;

    /** Set while a channel change animation runs; suppresses showChTitle */
    private boolean IsAnimating = false;

    /** Updates channel names: the big title in single-channel mode, the small window titles in multi-cut mode */
    public void showChTitle() {
        // Titles stay untouched while the title option is off, there is no callback, or a channel
        // change animation is running.
        if(mo.IsDisplayChTitle && cb != null && (!IsAnimating)) {
            if(M_SINGLE_CH > 0) { //Not multi-cut, use Big Title
                tvMyLiveViewTitle.setText(getChTitle(deviceId));
            }else{
                //Multi-cut hides big title
                tvMyLiveViewTitle.setText("");

                //Range of channels shown on the current page
                int max_cut; //Setting maximum index to process
                int min_cut; //Setting minimum index to process
                int base;
                // Works out the 1-based channel range shown on the current page. A later page
                // always ends at min(ChildNo, page end) and is filled backwards, so it can overlap
                // the page before it.
                switch(M_CUT_PANEL) {
                    case 41: base = 4;  //4-CH
                        max_cut = Math.min(ChildNo, base);
                        min_cut = 1;
                        break;
                    case 91: base = 9;  //9-CH
                        max_cut = Math.min(ChildNo, base);
                        min_cut = 1;
                        break;
                    // ChildNo=12 gives channels 4..12. This page is only chosen when ChildNo > 9,
                    // so min_cut is at least 2.
                    case 92: base = 9;  //9-CH
                        max_cut = Math.min(ChildNo, base*2-2);
                        min_cut = max_cut-8;
                        break;
                    case 61: base = 6;  //6-CH
                        max_cut = Math.min(ChildNo, base);
                        min_cut = 1;
                        break;
                    // ChildNo=10 gives 5..10. ChildNo=16 gives 7..12.
                    case 62: base = 6;  //6-CH
                        max_cut = Math.min(ChildNo, base*2);
                        min_cut = max_cut-5;
                        break;
                    // ChildNo=16 gives 11..16. ChildNo=14 gives 9..14.
                    case 63:            //6-CH
                        max_cut = Math.min(ChildNo, 16);
                        min_cut = max_cut-5;
                        break;
                    // The later 4-cut pages work the same way. ChildNo=6 on page 42 gives 3..6.
                    // ChildNo=10 on page 43 gives 7..10.
                    case 42: base = 4;  //4-CH
                        max_cut = Math.min(ChildNo, base*2);
                        min_cut = max_cut-3;
                        break;
                    case 43: base = 4;  //4-CH
                        max_cut = Math.min(ChildNo, base*3);
                        min_cut = max_cut-3;
                        break;
                    case 44: base = 4;  //4-CH
                        max_cut = Math.min(ChildNo, base*4);
                        min_cut = max_cut-3;
                        break;
                    // Also covers 161. The 16-cut loop does not use this range.
                    default:
                        max_cut = 6;
                        min_cut = 1;
                        break;
                }
                // p is the 1-based window position and cut is the 1-based channel, so getChTitle
                // gets cut-1. When ChildNo is below the cut count, later windows are not written
                // and keep their earlier text.
                switch(M_CUT_BASE) {
                    case 4: //4-CH PANEL
                        for(int p = 1, cut = min_cut; cut <= max_cut; p++, cut++) {
                            String title = null;
                            title = getChTitle(cut - 1);
                            switch(p) {
                                case 1:
                                    ((TextView)findViewById(R.id.tvNvr4CutCh1)).setText(title);
                                    break;
                                case 2:
                                    ((TextView)findViewById(R.id.tvNvr4CutCh2)).setText(title);
                                    break;
                                case 3:
                                    ((TextView)findViewById(R.id.tvNvr4CutCh3)).setText(title);
                                    break;
                                case 4:
                                    ((TextView)findViewById(R.id.tvNvr4CutCh4)).setText(title);
                                    break;
                            }
                        }
                        break;
                    case 9: // 9-CHPANEL
                        for(int p = 1, cut = min_cut; cut <= max_cut; p++, cut++) {
                            String title = null;
                            title = getChTitle(cut - 1);
                            switch(p) {
                                case 1:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh1)).setText(title);
                                    break;
                                case 2:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh2)).setText(title);
                                    break;
                                case 3:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh3)).setText(title);
                                    break;
                                case 4:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh4)).setText(title);
                                    break;
                                case 5:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh5)).setText(title);
                                    break;
                                case 6:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh6)).setText(title);
                                    break;
                                case 7:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh7)).setText(title);
                                    break;
                                case 8:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh8)).setText(title);
                                    break;
                                case 9:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh9)).setText(title);
                                    break;
                            }
                        }
                        break;
                    // Both portrait and landscape labels are written, so either layout is current
                    // after a rotation.
                    case 6: // 6-CHPANEL
                        for(int p = 1, cut = min_cut; cut <= max_cut; p++, cut++) {
                            String title = null;
                            title = getChTitle(cut - 1);
                            switch(p) {
                                case 1:
                                    ((TextView)findViewById(R.id.tvNvr6CutPortCh1)).setText(title);
                                    ((TextView)findViewById(R.id.tvNvr6CutLandCh1)).setText(title);
                                    break;
                                case 2:
                                    ((TextView)findViewById(R.id.tvNvr6CutPortCh2)).setText(title);
                                    ((TextView)findViewById(R.id.tvNvr6CutLandCh2)).setText(title);
                                    break;
                                case 3:
                                    ((TextView)findViewById(R.id.tvNvr6CutPortCh3)).setText(title);
                                    ((TextView)findViewById(R.id.tvNvr6CutLandCh3)).setText(title);
                                    break;
                                case 4:
                                    ((TextView)findViewById(R.id.tvNvr6CutPortCh4)).setText(title);
                                    ((TextView)findViewById(R.id.tvNvr6CutLandCh4)).setText(title);
                                    break;
                                case 5:
                                    ((TextView)findViewById(R.id.tvNvr6CutPortCh5)).setText(title);
                                    ((TextView)findViewById(R.id.tvNvr6CutLandCh5)).setText(title);
                                    break;
                                case 6:
                                    ((TextView)findViewById(R.id.tvNvr6CutPortCh6)).setText(title);
                                    ((TextView)findViewById(R.id.tvNvr6CutLandCh6)).setText(title);
                                    break;
                            }
                        }
                        break;
                    // Ignores min_cut, max_cut and ChildNo. getChTitle is called for indices 0..15
                    // whatever the channel count.
                    case 16: // 16-CHPANEL, always all 16 windows
                        for(int p = 1; p <= 16; p++) {
                            String title = null;
                            title = getChTitle(p - 1);
                            switch(p) {
                                case 1:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh1)).setText(title);
                                    break;
                                case 2:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh2)).setText(title);
                                    break;
                                case 3:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh3)).setText(title);
                                    break;
                                case 4:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh4)).setText(title);
                                    break;
                                case 5:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh5)).setText(title);
                                    break;
                                case 6:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh6)).setText(title);
                                    break;
                                case 7:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh7)).setText(title);
                                    break;
                                case 8:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh8)).setText(title);
                                    break;
                                case 9:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh9)).setText(title);
                                    break;
                                case 10:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh10)).setText(title);
                                    break;
                                case 11:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh11)).setText(title);
                                    break;
                                case 12:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh12)).setText(title);
                                    break;
                                case 13:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh13)).setText(title);
                                    break;
                                case 14:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh14)).setText(title);
                                    break;
                                case 15:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh15)).setText(title);
                                    break;
                                case 16:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh16)).setText(title);
                                    break;
                            }
                        }
                        break;
                }


            }
        }
    }

    /**
     * Switches between the multi-cut layouts (8017=4-cut, 8018=9-cut, 8019=16-cut, 8020=6-cut)
     * and the enlarged single channel (1~16). Choosing the current cut layout again moves to its next page.
     */
    public void BtnToSetDVRCH(int dvrCh) {
        // Runs before any early exit. Only the layout matching dvrCh stays visible, and a channel
        // number hides all of them. For 6-cut, bPortrait picks the portrait or landscape layout.
        llLiveNvr4Cut.setVisibility(dvrCh == 8017 ? View.VISIBLE : View.GONE);
        llLiveNvr6CutPort.setVisibility((dvrCh == 8020) && bPortrait ? View.VISIBLE : View.GONE);
        llLiveNvr6CutLand.setVisibility((dvrCh == 8020) && !bPortrait ? View.VISIBLE : View.GONE);
        llLiveNvr9Cut.setVisibility(dvrCh == 8018 ? View.VISIBLE : View.GONE);
        llLiveNvr16Cut.setVisibility(dvrCh == 8019 ? View.VISIBLE : View.GONE);

        int prevSingleCh = M_SINGLE_CH;
        // True when leaving single channel mode. It forces a reload even if the target page equals
        // the remembered one.
        boolean bHasChanged = (prevSingleCh > 0);
        // Values 1..16 are channel numbers. Any higher value is a layout code and returns to
        // multi-cut mode.
        M_SINGLE_CH = dvrCh <= 16 ? dvrCh : 0;
        setGesturePanel(M_SINGLE_CH > 0);
        ivMyLiveView.setVisibility((dvrCh > 16) ? View.GONE : View.VISIBLE);

        switch(dvrCh) {
            case 8019:
            {
                // 16-cut has one page, so pressing it again in multi-cut mode reloads nothing.
                M_CUT_BASE = 16;
                // Same layout while already in multi-cut mode -> nothing to reload
                if(!bHasChanged && M_CUT_PANEL == 161) break;

                M_CUT_PANEL = 161;
                SetLoadingImageNvr16Cut();
            }
            break;
            case 8018:
            {
                M_CUT_BASE = 9;
                int _M_CUT_PANEL = 91;
                // Pressing 9-cut on page 91 with more than 9 channels goes to 92. Any other state,
                // including 92, goes back to 91.
                if(M_CUT_PANEL == 91 && ChildNo > 9) _M_CUT_PANEL = 92;
                // Same layout while already in multi-cut mode -> nothing to reload
                if(!bHasChanged && M_CUT_PANEL == _M_CUT_PANEL) break;

                M_CUT_PANEL = _M_CUT_PANEL;
                SetLoadingImageNvr9Cut();
            }
            break;
            case 8020:
            {
                M_CUT_BASE = 6;
                int _M_CUT_PANEL = 61;
                // Cycle: 61 goes to 62 when ChildNo > 6, 62 goes to 63 when ChildNo > 12, and
                // everything else goes to 61. ChildNo=10 cycles 61, 62, 61.
                if(M_CUT_PANEL == 61) _M_CUT_PANEL = (ChildNo > 6) ? 62 : 61;
                else if(M_CUT_PANEL == 62 && ChildNo > 12) _M_CUT_PANEL = 63;
                // Same layout while already in multi-cut mode -> nothing to reload
                if(!bHasChanged && M_CUT_PANEL == _M_CUT_PANEL) break;

                M_CUT_PANEL = _M_CUT_PANEL;
                SetLoadingImageNvr6Cut();
            }
            break;
            case 8017:
            {
                M_CUT_BASE = 4;
                int _M_CUT_PANEL = 41;
                // 41, 42, 43 and 44 follow each other while channels remain, then go back to 41.
                // Coming from another layout's page also starts at 41. ChildNo=8 cycles 41, 42,
                // 41.
                switch(M_CUT_PANEL) {
                    case 41:
                        if(ChildNo > 4) _M_CUT_PANEL = 42;
                        break;
                    case 42:
                        if(ChildNo > 8) _M_CUT_PANEL = 43;
                        break;
                    case 43:
                        if(ChildNo > 12) _M_CUT_PANEL = 44;
                        break;
                }
                // Same layout while already in multi-cut mode -> nothing to reload
                if(!bHasChanged && M_CUT_PANEL == _M_CUT_PANEL) break;

                M_CUT_PANEL = _M_CUT_PANEL;
                SetLoadingImageNvr4Cut();
            }
            break;
            default: {
                //Display channel
                if(prevSingleCh != M_SINGLE_CH){
                    deviceId = M_SINGLE_CH - 1;  // M_SINGLE_CH is 1-based, deviceId is 0-based
                    // dvrCh must lie in 1..oo.length here, since deviceId indexes oo.
                    o =  oo[deviceId];

                    LOG(TypeDefine.LL.V,"deviceId=" + deviceId + " M_SINGLE_CH=" + M_SINGLE_CH + ", M_CUT_BASE=" + M_CUT_BASE + ", M_CUT_PANEL=" + M_CUT_PANEL);

                    cb.clickSetDVRCH();
                    // Set before the animation starts, so showChTitle ignores calls made while it
                    // runs.
                    IsAnimating = true;

                    showSingleChChangeAnimation(dvrCh);
                    updateUoiAudioButton(5);
                }
                // Skips the multi-cut tail below. Choosing the channel already shown does nothing
                // at all.
                return;
            }
        }

        // Reached for every layout code, also when the page was unchanged and the reload was
        // skipped.
        LOG(TypeDefine.LL.I,"BtnToSetDVRCH(" + dvrCh + ") M_SINGLE_CH=" + M_SINGLE_CH + ", M_CUT_BASE=" + M_CUT_BASE + ", M_CUT_PANEL=" + M_CUT_PANEL);
        cb.clickSetDVRCH();
        if(!EagleEyes.IsOemUoi && PelmetraLib.SDK_API_35) {
            updateUoiViews();
        }
        updateUoiAudioButton(3);
        updateVideoChList();
    }


    /** Audio On/Off button click handler */
    public void setAudioOnEnable() {
        // Toggled first, so the buttons and callbacks below see the new state.
        AudioOnEnable = !AudioOnEnable;
        displayAudioChButtonsEnable();
        cb.clickAudioOn(AudioOnEnable);
        if(AudioOnEnable){
            // Turning audio on reports channel 0.
            cb.clickAudioCh(0);
        }else{
            // Turning audio off mutes the current channel. AudioOnChannel is kept for the next
            // selection.
            setDeviceAudioMute(AudioOnChannel,0);
        }

    }

    /**
     * Set Audio Channel
     */
    public void setAudioChOn(int ch) {
        if(ch != AudioOnChannel) {
            // Must run before AudioOnChannel is overwritten, because it needs the old channel.
            setDeviceAudioMute(AudioOnChannel,ch);
            AudioOnChannel = ch;
            // ch must lie in 1..mo.MDO.length.
            CurrentAudioCH = mo.MDO[AudioOnChannel-1].chNo;
            LOG("setAudioChOn -> Title = " + mo.MDO[AudioOnChannel-1].o.Title + ", Channel = " + CurrentAudioCH);
            cb.clickAudioCh(ch);
        }
        // Refresh the audio channel buttons shortly afterwards
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 100 ms later on the thread whose Looper the Handler was created on. It runs
                // whether or not the channel changed.
                displayAudioChButtonsEnable();
            }
        }, 100);
    }


    /** IPCAM audio On/Off button click handler */
    private void setIPCamAudioOnEnable() {
        // Together with the check in setIPCamSpeaker, this keeps SpeakerEnable true only while
        // AudioOnEnable is true.
        if(SpeakerEnable == true) return;    // Audio can't be toggled while the speaker is on

        AudioOnEnable = !AudioOnEnable;
        displayIPCamAudioButtons();
        cb.clickAudioOn(AudioOnEnable);
    }

    /** IPCAM Speaker Button Click Processing */
    private void setIPCamSpeaker() {
        // Speaker can only be turned on while audio is on.
        if(AudioOnEnable == false) return;    // Only after audio is on, can you talk

        SpeakerEnable = !SpeakerEnable;
        displayIPCamAudioButtons();
        cb.clickSpeaker(SpeakerEnable);
    }

    /** IPCAM Audio On/Off / Speaker button images for the current audio state */
    public void displayIPCamAudioButtons() {
        ((ImageButton)findViewById(R.id.ibIPCamAudioOn) ).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b) : R.drawable.live_audio_on);
        ((ImageButton)findViewById(R.id.ibSpeaker)	    ).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b  : R.drawable.live_speaker ) : R.drawable.live_speaker_g);
        ((ImageButton)findViewById(R.id.ibIPCamAudioOn_h)).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b ) : R.drawable.live_audio_on_w);
        ((ImageButton)findViewById(R.id.ibSpeaker_h)    ).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b  : R.drawable.live_speaker_w) : R.drawable.live_speaker_g);
        // Microphone needs audio on, speaker on and the audio panel shown.
        ivMicrophone.setVisibility((AudioOnEnable && SpeakerEnable && AudioChShowFlag)? View.VISIBLE : View.GONE);
    }

    /**
     * fcn_no names the panel to keep open: 1 header menu, 2 multi-cut, 3 single channel, 4 audio,
     * 5 PTZ control, 7 live recording buttons. Any other value closes all of them. The PTZ setup
     * bar is hidden in every case.
     */
    public void checkPanels(int fcn_no) {
        // Cancel panels when user clicks elsewhere fcn_no 1:Headers menu
        if(fcn_no != 1 && HeaderMenuShowFlag) {
            HeaderMenuShowFlag = false;
            llHeaderMenu.setVisibility(View.GONE);
            if(DevInfoFlag) {
                showInformation();
            }
        }
        // Cancel panels, 2:MultiCutPanel
        if(fcn_no != 2 && MultiCutShowFlag) {
            MultiCutShowFlag = false;
            showMultiCutPanel();
        }
        // Cancel panels, 3:SingleChPanel
        if(fcn_no != 3 && SingleChShowFlag) {
            SingleChShowFlag = false;
            showSingleChPanel();
        }
        // Cancel panels, 4:AudioChPanel
        if(fcn_no != 4 && AudioChShowFlag) {
            AudioChShowFlag = false;
            // Uses the same rule as elsewhere: the IPCam audio panel only when a single channel is
            // shown and it is an IPCam.
            if(M_SINGLE_CH > 0 && o.IsIPCam)
                showIPCamAudioPanel();
            else
                showAudioChPanel();
        }
        // Cancel panels, 5:PtzControlPanel
        if(fcn_no != 5 && PtzControlShowFlag) {
            PtzControlShowFlag = false;
            showPtzControlPanel();
        }

        // Cancel panels, 7:live recording buttons
        if(fcn_no != 7 && LiveRecEdit) {
            LiveRecordBtnShow(false);
        }

        // Cancel panels, PTZSetup Bar
        PtzSetupShowFlag = false;
        // INVISIBLE keeps the bar's layout space, unlike GONE.
        rlPtzSetupBar.setVisibility(View.INVISIBLE);
    }

    /** Scales a value by the display scale, rounded */
    private int sc(final int x) {
        // Rounds half up for positive values. With scale 1.5, 10 gives 15 and 11 gives 17 (16.5 +
        // 0.5). Negative results truncate toward zero, and on any exception x is returned
        // unscaled.
        try {
            return (int)(x * PelmetraLib.scale + 0.5f);
        }catch(Exception e){
            return x;
        }
    }

}
