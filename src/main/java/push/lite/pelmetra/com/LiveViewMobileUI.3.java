package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.pelmetra.widget.AudioRecordPermission;
import com.pelmetra.widget.KScrollView;

/**
 * Live-view screen for mobile. Every panel has a portrait view (a ViewPager or LinearLayout, often
 * with an arrow) and a landscape view (an "_h" scroll view or layout). Each show...Panel() method
 * makes at most one of the two visible, chosen by bPortrait, and highlights only that
 * orientation's toggle button.
 */
public class LiveViewMobileUI extends Activity implements TypeDefine
{
    public Callback cb;
    public boolean IsHomeKey = true;
    public boolean bPortrait = true;
    public LiveOO o = new LiveOO();
    public LiveViewMobileUI_Lib mUILib;
    /**
     * Channel numbers run from 1 to MAX_CH, so any per-channel array that is indexed by channel
     * number is read up to index MAX_CH.
     */
    public static int MAX_CH = 64;
    public TextView tvTitleBar;
    private ImageButton ibSingleCh;
    private ImageButton ibSingleCh_h;
    private ImageButton ibNvrMic;
    private ImageButton ibNvrMic_h;
    private ImageButton ibAudioCh;
    private ImageButton ibAudioCh_h;
    private ImageButton ibMultiCut;
    private ImageButton ibMultiCut_h;
    private LinearLayout llIPCamAudio;
    private LinearLayout llIPCamAudio_h;
    private LinearLayout llMultiCut;
    private LinearLayout llMultiCut_h;
    private ScrollView svSingleCh_h;
    private ScrollView svNvrMicrophone_h;
    private ScrollView svAudioCh_h;
    private KScrollView svPtzControl_h;
    private ViewPager vpSingleCh;
    private ViewPager vpNvrMicrophone;
    private ViewPager vpAudioCh;
    private ImageView ivSingleChArrow;
    private ImageView ivAudioChArrow;
    private ImageView ivMultiCutArrow;
    private ImageView ivMicrophone;
    public boolean PtzOn = false;
    public boolean NvrPtzSwipeForDPTZ = false;
    public boolean AudioOnEnable = false;
    public boolean SpeakerEnable = false;
    public boolean SpeakerOpen = false;
    public boolean SpeakerPermission = false;
    public boolean IPCamAudioOpen = false;
    public int AudioOnChannel = 1;
    public int NvrSpeakerCh = 0;
    public int SingleChNo = 0;
    public boolean MultiCutShowFlag = false;
    public boolean SingleChShowFlag = false;
    public boolean NvrMicrophoneShowFlag = false;
    public boolean AudioChShowFlag = false;
    private ImageView ivQuickPTZ;
    private ViewPager vpPtzControl;
    private ImageButton ibPtzControl;
    private ImageButton ibPtzControl_h;
    private ImageView ivPtzControlArrow;
    public boolean PtzControlShowFlag = false;
    public boolean PtzSetupShowFlag = false;
    private RelativeLayout rlPtzSetupBar;
    public boolean[] bVLoss16Ch;
    public boolean[] bVCover16Ch;
    boolean[] SingleChEnable;
    private boolean[] AudioChEnable;
    String[] arrNvrMic;
    private View.OnTouchListener touchPtzCommandButton;
    private View.OnTouchListener touchPtzZoomInButton;
    private View.OnTouchListener touchPtzZoomOutButton;
    
    /**
     * Rebuilding the channel buttons only happens while the panel is shown. Hiding it only changes
     * visibility and icons.
     */
    private void showSingleChPanel() {
        this.vpSingleCh.setVisibility((this.bPortrait && this.SingleChShowFlag) ? View.VISIBLE : View.GONE);
        this.ivSingleChArrow.setVisibility((this.bPortrait && this.SingleChShowFlag) ? View.VISIBLE : View.GONE);
        this.ibSingleCh.setImageResource((this.bPortrait && this.SingleChShowFlag) ? R.drawable.live_ch_g : R.drawable.live_ch);
        this.svSingleCh_h.setVisibility(((!this.bPortrait && this.SingleChShowFlag) ? View.VISIBLE : View.GONE));
        this.ibSingleCh_h.setImageResource((!this.bPortrait && this.SingleChShowFlag) ? R.drawable.live_ch_g : R.drawable.live_ch);
        if (this.SingleChShowFlag) {
            this.checkSingleChButtons();
        }
    }
    
    /**
     * Order matters. The enable flags are refreshed first, then mUILib displays the buttons, and
     * only then is the enabled and pressed state applied to the buttons that findViewById finds.
     */
    private void checkSingleChButtons() {
        if (this.o.IsIndep) {
            this.updateSingleChEnable();
        }
        this.mUILib.displaySingleChButtons();
        this.displaySingleChButtonsEnable();
    }
    
    /**
     * This only ever clears entries and never sets one back to true. Any exception, including a
     * short SingleChEnable array, stops the loop and leaves the remaining entries as they were.
     */
    private void updateSingleChEnable() {
        try {
            this.cb.getNvrVLossCover();
            // Channels with video loss or cover are disabled (channel numbers start at 1)
            for (int i = 0; i < this.bVLoss16Ch.length; ++i) {
                if (this.bVLoss16Ch[i] || this.bVCover16Ch[i]) {
                    this.SingleChEnable[i + 1] = false;
                }
            }
        }
        catch (Exception ex) {}
    }
    
    /**
     * Every button lookup is null-checked, so channels without a button are skipped. Where a
     * button exists, SingleChEnable[i] is read, so the array needs an entry for each such channel
     * number.
     */
    public void displaySingleChButtonsEnable() {
        for (int i = 1; i <= LiveViewMobileUI.MAX_CH; ++i) {
            final ImageButton ib = (ImageButton)this.findViewById(this.mUILib.getChannelResId(true, i, true));
            if (ib != null) {
                // The selected channel's icon is set 200 ms later, and the runnable reads
                // SingleChNo when it runs, not when it is posted. Example: if SingleChNo is 3 and
                // the button is disabled, the drawable is "live_ch3_g".
                if (i == this.SingleChNo) {
                    final Handler handler = new Handler();
                    handler.postDelayed((Runnable)new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int resid;
                                if (ib.isEnabled()) {
                                    ib.setPressed(true);
                                    resid = LiveViewMobileUI.this.getResources().getIdentifier("live_ch" + LiveViewMobileUI.this.SingleChNo + "_b", "drawable", LiveViewMobileUI.this.getPackageName());
                                }
                                else {
                                    resid = LiveViewMobileUI.this.getResources().getIdentifier("live_ch" + LiveViewMobileUI.this.SingleChNo + "_g", "drawable", LiveViewMobileUI.this.getPackageName());
                                }
                                ib.setImageResource(resid);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 200L);
                }
                else {
                    ib.setPressed(false);
                    ib.setImageResource(this.SingleChEnable[i] ? this.getResources().getIdentifier("live_ch" + i, "drawable", this.getPackageName()) : this.getResources().getIdentifier("live_ch" + i + "_g", "drawable", this.getPackageName()));
                }
                // This runs before the delayed runnable, so ib.isEnabled() inside the runnable
                // already sees the new state.
                ib.setEnabled(this.SingleChEnable[i]);
            }
            // The second button (last argument false) only gets its pressed and enabled state. Its
            // image is not changed here.
            final ImageButton ib2 = (ImageButton)this.findViewById(this.mUILib.getChannelResId(true, i, false));
            if (ib2 != null) {
                ib2.setPressed(i == this.SingleChNo);
                ib2.setEnabled(this.SingleChEnable[i]);
            }
        }
    }
    
    private void showNvrMicrophoneAnim() {
        // The animation is picked from the current flag: shown means fade out. The flag itself is
        // not changed in this method.
        final int anim = this.NvrMicrophoneShowFlag ? R.anim.fadeout : R.anim.fadein;
        this.LOG(LL.V, "showNvrMicrophoneAnim()");
        if (this.bPortrait) {
            this.startAnimationBC(31, anim, (View)this.vpNvrMicrophone, (View)this.ivSingleChArrow, 0);
        }
        else {
            this.startAnimationBC(31, anim, (View)this.svNvrMicrophone_h, (View)null, 0);
        }
    }
    
    private void showNvrMicrophonePanel() {
        // Returns early if the portrait pager was never set, so nothing else in this method is
        // touched.
        if (this.vpNvrMicrophone == null) {
            return;
        }
        this.vpNvrMicrophone.setVisibility((this.bPortrait && this.NvrMicrophoneShowFlag) ? View.VISIBLE : View.GONE);
        // The arrow stays hidden while the speaker is enabled, even if the panel is open.
        this.ivSingleChArrow.setVisibility((this.bPortrait && this.NvrMicrophoneShowFlag && !this.SpeakerEnable) ? View.VISIBLE : View.GONE);
        this.svNvrMicrophone_h.setVisibility(((!this.bPortrait && this.NvrMicrophoneShowFlag) ? View.VISIBLE : View.GONE));
        if (this.SpeakerEnable) {
            this.ivMicrophone.setVisibility(View.VISIBLE);
            this.ibNvrMic.setImageResource(R.drawable.live_speaker_b);
            this.ibNvrMic_h.setImageResource(R.drawable.live_speaker_b);
            String title_text = "";
            try {
                // Speaker channel 0 uses the first arrNvrMic label. Otherwise the channel title is
                // used unless it is null, the text "null" or empty, in which case the label is
                // built from the number. Example: channel 5 with no title gives "CH5". Any
                // exception leaves the title empty, so the bar shows "<speaker>: ".
                if (this.NvrSpeakerCh == 0) {
                    title_text = this.arrNvrMic[0];
                }
                else if (this.o.ChannelTitle[this.NvrSpeakerCh] != null && !this.o.ChannelTitle[this.NvrSpeakerCh].equals("null") && !this.o.ChannelTitle[this.NvrSpeakerCh].equals("")) {
                    title_text = this.o.ChannelTitle[this.NvrSpeakerCh];
                }
                else {
                    title_text = "CH" + this.NvrSpeakerCh;
                }
            }
            catch (Exception ex) {}
            this.tvTitleBar.setText((CharSequence)(this.getString(R.string.speaker) + ": " + title_text));
        }
        else {
            this.ivMicrophone.setVisibility(View.GONE);
            this.tvTitleBar.setText((CharSequence)"");
            this.ibNvrMic.setImageResource(this.bPortrait ? (this.NvrMicrophoneShowFlag ? R.drawable.live_nvr_microphone_g : R.drawable.live_nvr_microphone_w) : R.drawable.live_nvr_microphone_w);
            this.ibNvrMic_h.setImageResource(!this.bPortrait ? (this.NvrMicrophoneShowFlag ? R.drawable.live_nvr_microphone_g : R.drawable.live_nvr_microphone_w) : R.drawable.live_nvr_microphone_w);
            // The speaker is closed through the callback before the flag is cleared, so
            // clickSpeaker(false) is sent once per open.
            if (this.SpeakerOpen) {
                this.cb.clickSpeaker(false);
                this.SpeakerOpen = false;
            }
        }
        if (this.NvrMicrophoneShowFlag) {
            this.mUILib.displayNvrMicrophoneButtons();
        }
    }
    
    public void setNvrMicrophoneChOn(final int ch) {
        // Channel 0 means 0. For other channels, the number comes from parsing arrNvrMic[ch] as an
        // int, and a non-numeric entry throws NumberFormatException to the caller.
        this.NvrSpeakerCh = ((ch == 0) ? 0 : Integer.parseInt(this.arrNvrMic[ch]));
        this.SpeakerEnable = true;
        this.SpeakerOpen = true;
        this.showNvrMicrophoneAnim();
        // SpeakerEnable and SpeakerOpen are already true here. When PelmetraLib.SDK_API_23 is set,
        // the speaker is only switched on in onActivityResult after the permission screen returns.
        // IsHomeKey is cleared before launching that activity.
        if (PelmetraLib.SDK_API_23) {
            this.IsHomeKey = false;
            this.SpeakerPermission = true;
            this.startActivityForResult(new Intent(this, AudioRecordPermission.class), 1008);
        }
        else {
            this.cb.clickSpeaker(true);
        }
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1008 must match the one used in setNvrMicrophoneChOn.
        if (requestCode == 1008) {
            this.SpeakerPermission = false;
            // -1 is Activity.RESULT_OK, which opens the speaker. 1 shows the microphone-permission
            // dialog. Any other result code does nothing.
            if (resultCode == -1) {
                this.cb.clickSpeaker(true);
            }
            else if (resultCode == 1) {
                PelmetraLib.showAlarmDialog(this, this.getString(R.string.request_permission), String.format(this.getString(R.string.msg_microphone_permission_deny), this.getString(R.string.app_name)));
            }
        }
    }
    
    private void showAudioChAnim() {
        final int anim = this.AudioChShowFlag ? R.anim.fadeout : R.anim.fadein;
        if (this.bPortrait) {
            this.startAnimationBC(4, anim, (View)this.vpAudioCh, (View)this.ivAudioChArrow, 0);
        }
        else {
            this.startAnimationBC(4, anim, (View)this.svAudioCh_h, (View)null, 0);
        }
    }
    
    private void showAudioChPanel() {
        this.vpAudioCh.setVisibility((this.bPortrait && this.AudioChShowFlag) ? View.VISIBLE : View.GONE);
        this.ivAudioChArrow.setVisibility((this.bPortrait && this.AudioChShowFlag) ? View.VISIBLE : View.GONE);
        this.ibAudioCh.setImageResource((this.bPortrait && this.AudioChShowFlag) ? R.drawable.live_audio_g : R.drawable.live_audio);
        this.svAudioCh_h.setVisibility(((!this.bPortrait && this.AudioChShowFlag) ? View.VISIBLE : View.GONE));
        this.ibAudioCh_h.setImageResource((!this.bPortrait && this.AudioChShowFlag) ? R.drawable.live_audio_g : R.drawable.live_audio);
        this.mUILib.displayAudioChButtons();
        this.displayAudioChButtonsEnable();
    }
    
    private void displayAudioChButtonsEnable() {
        try {
            // Video-loss and cover state is refreshed first because an audio channel is only
            // enabled when its video channel is enabled too.
            if (this.o.IsIndep) {
                this.updateSingleChEnable();
            }
            ImageButton ibAudioOn = (ImageButton)this.findViewById(R.id.ibAudioOn);
            if (ibAudioOn != null) {
                ibAudioOn.setImageResource(this.AudioOnEnable ? R.drawable.live_audio_on_b : R.drawable.live_audio_on);
            }
            ibAudioOn = (ImageButton)this.findViewById(R.id.ibAudioOn_h);
            if (ibAudioOn != null) {
                ibAudioOn.setImageResource(this.AudioOnEnable ? R.drawable.live_audio_on_b : R.drawable.live_audio_on_w);
            }
            // A channel is enabled only when audio is on, the channel is inside AudioChEnable,
            // AudioChEnable[ch] is true and SingleChEnable[ch] is true. The length check comes
            // before the index, so a short AudioChEnable disables a channel instead of throwing.
            // Any exception ends the loop silently.
            for (int ch = 1; ch <= this.o.AudioChNum; ++ch) {
                final ImageButton ibAudio = (ImageButton)this.findViewById(this.mUILib.getChannelResId(false, ch, true));
                if (ibAudio != null) {
                    if (ch == this.AudioOnChannel) {
                        final Handler handler = new Handler();
                        handler.postDelayed((Runnable)new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int resid;
                                    if (ibAudio.isEnabled()) {
                                        ibAudio.setPressed(true);
                                        resid = LiveViewMobileUI.this.getResources().getIdentifier("live_voice" + LiveViewMobileUI.this.AudioOnChannel + "_b", "drawable", LiveViewMobileUI.this.getPackageName());
                                    }
                                    else {
                                        resid = LiveViewMobileUI.this.getResources().getIdentifier("live_voice" + LiveViewMobileUI.this.AudioOnChannel + "_g", "drawable", LiveViewMobileUI.this.getPackageName());
                                    }
                                    ibAudio.setImageResource(resid);
                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 200L);
                    }
                    else {
                        ibAudio.setPressed(false);
                        ibAudio.setImageResource((this.AudioOnEnable && ch < this.AudioChEnable.length && this.AudioChEnable[ch] && this.SingleChEnable[ch]) ? this.getResources().getIdentifier("live_voice" + ch, "drawable", this.getPackageName()) : this.getResources().getIdentifier("live_voice" + ch + "_g", "drawable", this.getPackageName()));
                    }
                    ibAudio.setEnabled(this.AudioOnEnable && ch < this.AudioChEnable.length && this.AudioChEnable[ch] && this.SingleChEnable[ch]);
                }
                final ImageButton ibAudio2 = (ImageButton)this.findViewById(this.mUILib.getChannelResId(false, ch, false));
                if (ibAudio2 != null) {
                    final boolean bEnable = this.AudioOnEnable && ch < this.AudioChEnable.length && this.AudioChEnable[ch] && this.SingleChEnable[ch];
                    // Icon suffix for the second button: "_b" when it is the active channel and
                    // audio is on and the channel is enabled, "_w" when it is enabled otherwise,
                    // and "_g" when disabled. Example: active channel 2 that is enabled gives
                    // "live_voice2_b".
                    ibAudio2.setImageResource((ch == this.AudioOnChannel && this.AudioOnEnable) ? (bEnable ? this.getResources().getIdentifier("live_voice" + ch + "_b", "drawable", this.getPackageName()) : this.getResources().getIdentifier("live_voice" + ch + "_g", "drawable", this.getPackageName())) : (bEnable ? this.getResources().getIdentifier("live_voice" + ch + "_w", "drawable", this.getPackageName()) : this.getResources().getIdentifier("live_voice" + ch + "_g", "drawable", this.getPackageName())));
                    ibAudio2.setPressed(ch == this.AudioOnChannel);
                    ibAudio2.setEnabled(this.AudioOnEnable && ch < this.AudioChEnable.length && this.AudioChEnable[ch] && this.SingleChEnable[ch]);
                }
            }
        }
        catch (Exception ex) {}
    }
    
    private void showIPCamAudioAnim() {
        // The panel only fades when there are audio channels and IPCAMMobileIconAudioOut is set.
        // Otherwise the button acts as a plain toggle: the XOR flips IPCamAudioOpen, the callback
        // is told, and the panel is redrawn.
        if (this.o.AudioChNum > 0 && this.o.IPCAMMobileIconAudioOut) {
            final int anim = this.AudioChShowFlag ? R.anim.fadeout : R.anim.fadein;
            if (this.bPortrait) {
                this.startAnimationBC(4, anim, (View)this.llIPCamAudio, (View)this.ivAudioChArrow, 0);
            }
            else {
                this.startAnimationBC(4, anim, (View)this.llIPCamAudio_h, (View)null, 0);
            }
        }
        else {
            this.IPCamAudioOpen ^= true;
            this.cb.setIPCamAudio(this.IPCamAudioOpen);
            this.showIPCamAudioPanel();
        }
    }
    
    private void showIPCamAudioPanel() {
        // Panel visibility requires at least one audio channel. The button highlight ignores this
        // and follows only orientation and AudioChShowFlag.
        final boolean bEnable = this.o.AudioChNum > 0;
        if (this.o.IPCAMMobileIconAudioOut) {
            this.llIPCamAudio.setVisibility((this.bPortrait && this.AudioChShowFlag && bEnable) ? View.VISIBLE : View.GONE);
            this.ivAudioChArrow.setVisibility((this.bPortrait && this.AudioChShowFlag && bEnable) ? View.VISIBLE : View.GONE);
            this.ibAudioCh.setImageResource((this.bPortrait && this.AudioChShowFlag) ? R.drawable.live_audio_g : R.drawable.live_audio);
            this.llIPCamAudio_h.setVisibility(((!this.bPortrait && this.AudioChShowFlag && bEnable) ? View.VISIBLE : View.GONE));
            this.ibAudioCh_h.setImageResource((!this.bPortrait && this.AudioChShowFlag) ? R.drawable.live_audio_g : R.drawable.live_audio);
        }
        else {
            this.llIPCamAudio.setVisibility(View.GONE);
            this.ivAudioChArrow.setVisibility(View.GONE);
            // In toggle mode the button shows the open or closed state ("_b" or "_w") instead of a
            // panel highlight.
            this.ibAudioCh.setImageResource(this.bPortrait ? (this.IPCamAudioOpen ? R.drawable.live_audio_on2_b : R.drawable.live_audio_on2_w) : R.drawable.live_audio_on2_w);
            this.llIPCamAudio_h.setVisibility(View.GONE);
            this.ibAudioCh_h.setImageResource(!this.bPortrait ? (this.IPCamAudioOpen ? R.drawable.live_audio_on2_b : R.drawable.live_audio_on2_w) : R.drawable.live_audio_on2_w);
        }
        if (bEnable) {
            this.displayIPCamAudioButtons();
        }
    }
    
    private void showMultiCutAnim() {
        final int anim = this.MultiCutShowFlag ? R.anim.fadeout : R.anim.fadein;
        if (this.bPortrait) {
            this.startAnimationBC(2, anim, (View)this.llMultiCut, (View)this.ivMultiCutArrow, 0);
        }
        else {
            this.startAnimationBC(2, anim, (View)this.llMultiCut_h, (View)null, 0);
        }
    }
    
    private void showMultiCutPanel() {
        this.llMultiCut.setVisibility((this.bPortrait && this.MultiCutShowFlag) ? View.VISIBLE : View.GONE);
        this.ivMultiCutArrow.setVisibility((this.bPortrait && this.MultiCutShowFlag) ? View.VISIBLE : View.GONE);
        this.ibMultiCut.setImageResource((this.bPortrait && this.MultiCutShowFlag) ? R.drawable.live_cut_g : R.drawable.live_cut);
        this.llMultiCut_h.setVisibility(((!this.bPortrait && this.MultiCutShowFlag) ? View.VISIBLE : View.GONE));
        this.ibMultiCut_h.setImageResource((!this.bPortrait && this.MultiCutShowFlag) ? R.drawable.live_cut_g : R.drawable.live_cut);
    }
    
    private void showPtzControlAnim() {
        final int anim = this.PtzControlShowFlag ? R.anim.fadeout : R.anim.fadein;
        // Unlike the other ...Anim methods, this one flips the flag before animating. The
        // animation is chosen from the old value. Landscape does not animate and redraws the panel
        // directly.
        this.PtzControlShowFlag = !this.PtzControlShowFlag;
        if (this.bPortrait) {
            this.startAnimationBC(5, anim, (View)this.vpPtzControl, (View)this.ivPtzControlArrow, 0);
        }
        else {
            this.showPtzControlPanel();
        }
    }
    
    public void showPtzControlPanel() {
        this.LOG(LL.V, "showPtzControlPanel() bPortrait=" + this.bPortrait);
        this.vpPtzControl.setVisibility((this.bPortrait && this.PtzControlShowFlag) ? View.VISIBLE : View.GONE);
        this.ivPtzControlArrow.setVisibility((this.bPortrait && this.PtzControlShowFlag) ? View.VISIBLE : View.GONE);
        this.ibPtzControl.setImageResource((this.bPortrait && this.PtzControlShowFlag) ? R.drawable.live_ptz_g : R.drawable.live_ptz);
        this.ibPtzControl_h.setImageResource((!this.bPortrait && this.PtzControlShowFlag) ? R.drawable.live_ptz_g : R.drawable.live_ptz);
        this.svPtzControl_h.setVisibility(((!this.bPortrait && this.PtzControlShowFlag) ? View.VISIBLE : View.GONE));
        // Closing PTZ control also closes the setup bar. 4 is View.INVISIBLE, so the bar keeps its
        // layout space.
        if (!this.PtzControlShowFlag && this.PtzSetupShowFlag) {
            this.PtzSetupShowFlag = false;
            this.rlPtzSetupBar.setVisibility(4);
        }
        // Redrawing the panel always switches quick PTZ off. 8 is View.GONE.
        if (this.o.myQuickPtzOn) {
            this.o.myQuickPtzOn = false;
            this.ivQuickPTZ.setVisibility(8);
        }
        this.initPtzControlPanel();
        this.updatePtzButtons();
        // Button 2028 is looked up after initPtzControlPanel() and updatePtzButtons(). The setup
        // flag is false for isPelmetraLiteIPCFlag and true otherwise, and showPtzSetupPanel(2028)
        // runs either way.
        if (this.PtzControlShowFlag) {
            final ImageButton ib = (ImageButton)this.findViewById(2028);
            if (ib != null) {
                if (this.o.isPelmetraLiteIPCFlag) {
                    this.PtzSetupShowFlag = false;
                }
                else {
                    this.PtzSetupShowFlag = true;
                }
                this.showPtzSetupPanel(2028);
            }
        }
        else if (this.PtzOn) {
            this.SetPtzSwipe(true);
        }
        // IsSupportPTZCgi takes precedence over isPelmetraLiteIPCFlag. Listeners are attached on
        // every call, and setOnTouchListener replaces any earlier listener. Missing ids are
        // skipped.
        if (this.o.IsSupportPTZCgi) {
            ImageButton ib2 = (ImageButton)this.findViewById(2011);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzZoomInButton);
            }
            ib2 = (ImageButton)this.findViewById(2010);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzZoomOutButton);
            }
        }
        else if (this.o.isPelmetraLiteIPCFlag) {
            ImageButton ib2 = (ImageButton)this.findViewById(2011);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2010);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2015);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2016);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2017);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2018);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2002011);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2002010);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2002015);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2002016);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2002017);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
            ib2 = (ImageButton)this.findViewById(2002018);
            if (ib2 != null) {
                ib2.setOnTouchListener(this.touchPtzCommandButton);
            }
        }
    }
    
    public void updatePtzButtons() {
        this.showDPTZ_Btns();
        // Swipe only follows the DPTZ state when NvrPtzSwipeForDPTZ is set. Otherwise the current
        // swipe setting is left alone.
        if (this.NvrPtzSwipeForDPTZ) {
            this.SetPtzSwipe(this.o.myPtzDPTZOn);
        }
        if (this.o.IsSupportFrameRateControl) {
            this.showFrameRateBtn();
        }
        if (this.o.isRisetechSecurity) {
            this.setRiseTechSecurityBtn();
        }
    }
}
