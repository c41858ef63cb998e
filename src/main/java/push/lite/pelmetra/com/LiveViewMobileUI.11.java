package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelmetra.main.EagleEyes;
import com.pelmetra.widget.AudioRecordPermission;

/**
 * Live view screen; the public flags record which panels are open and the audio and speaker state,
 * and all channel or audio changes go through cb.
 */
public class LiveViewMobileUI extends Activity implements TypeDefine {
    private Context mContext;
    public LiveOO o = new LiveOO();
    public Callback cb;
    /**
     * Channel values above this are treated as multi-cut layout codes, not channels; every layout
     * code (8017 to 8023) is above it.
     */
    public static int MAX_CH = 64;
    public boolean IsHomeKey = true;
    public boolean bPortrait = true;
    public boolean IsAnimating = false;
    public boolean bSingleChProgress;

    private ImageView ivLiveRecordingSingleCh;
    private ImageView ivMicrophone;
    private ImageView ivMyLiveView;
    private LinearLayout llHeaderMenu;
    private LinearLayout llLiveNvr12CutLand;
    private LinearLayout llLiveNvr12CutPort;
    private LinearLayout llLiveNvr16Cut;
    private LinearLayout llLiveNvr2CutLand;
    private LinearLayout llLiveNvr2CutPort;
    private LinearLayout llLiveNvr4Cut;
    private LinearLayout llLiveNvr6CutLand;
    private LinearLayout llLiveNvr6CutPort;
    private LinearLayout llLiveNvr9Cut;
    private RelativeLayout rlPtzSetupBar;

    public int FullSequenceCh = 0;
    public boolean AudioOnEnable = false;
    public boolean SpeakerEnable = false;
    public boolean SpeakerPermission = false;
    public int AudioOnChannel = 1;
    public boolean HeaderMenuShowFlag = false;
    public boolean MultiCutShowFlag = false;
    public boolean SingleChShowFlag = false;
    public boolean NvrMicrophoneShowFlag = false;
    public boolean AudioChShowFlag = false;
    public boolean PtzControlShowFlag = false;
    public boolean PtzSetupShowFlag = false;
    public boolean DevInfoFlag = false;

    public boolean LIVE_RECORD_SUPPORT = true;
    boolean LiveRecEdit = false;
    boolean CareLiveRecord = false;
    boolean NvrDelChEdit;
    public boolean IsGestureZoomFlag;

    Handler fullSequenceHandler;

    // Multi-cut layout codes: 8023 = 2 cut, 8017 = 4 cut, 8020 = 6 cut, 8018 = 9 cut, 8021 = 12 cut, 8019 = 16 cut
    public void BtnToSetDVRCH(final int o_ch) {
        // Taps are ignored while a single-channel switch animation runs; the flag is set before
        // the animation starts.
        if(IsAnimating)
            return;

        int ch = o_ch;
        boolean bChSetted = false;

        if(o.IsIndep) {
            // A layout code is sent here at once and bChSetted stops the second send further down.
            if(ch > MAX_CH) {
                FullSequenceCh = 0;
                if(IsGestureZoomFlag)
                    showGestureZoomView(false);
                cb.clickSetDVRCH(ch);
                bChSetted = true;
            }
            // The single view is shown only for a real channel; each cut layout shows only for its
            // own code, in the variant matching the orientation.
            ivMyLiveView.setVisibility(ch <= MAX_CH ? View.VISIBLE : View.GONE);
            llLiveNvr2CutPort.setVisibility(ch == 8023 && bPortrait ? View.VISIBLE : View.GONE);
            llLiveNvr2CutLand.setVisibility(ch == 8023 && !bPortrait ? View.VISIBLE : View.GONE);
            llLiveNvr4Cut.setVisibility(ch == 8017 ? View.VISIBLE : View.GONE);
            llLiveNvr6CutPort.setVisibility(ch == 8020 && bPortrait ? View.VISIBLE : View.GONE);
            llLiveNvr6CutLand.setVisibility(ch == 8020 && !bPortrait ? View.VISIBLE : View.GONE);
            llLiveNvr9Cut.setVisibility(ch == 8018 ? View.VISIBLE : View.GONE);
            llLiveNvr12CutPort.setVisibility(ch == 8021 && bPortrait ? View.VISIBLE : View.GONE);
            llLiveNvr12CutLand.setVisibility(ch == 8021 && !bPortrait ? View.VISIBLE : View.GONE);
            llLiveNvr16Cut.setVisibility(ch == 8019 ? View.VISIBLE : View.GONE);

            switch(ch){
                case 8023:
                    SetLoadingImageNvr2Cut();
                    break;
                case 8017:
                    SetLoadingImageNvr4Cut();
                    break;
                case 8020:
                    SetLoadingImageNvr6Cut();
                    break;
                case 8018:
                    SetLoadingImageNvr9Cut();
                    break;
                case 8021:
                    SetLoadingImageNvr12Cut();
                    break;
                case 8019:
                    SetLoadingImageNvr16Cut();
                    break;
                default:
                    // Tapping the channel already shown does nothing, not even the send below.
                    if(ch != cb.getNewCurrentCH()) {
                        // Read before clickSetDVRCH so the animation starts from the channel shown
                        // before this call.
                        int FullSequenceCurCH = cb.getNewCurrentCH();
                        // The result must hold at least two values, used as the new width and
                        // height.
                        int[] newwh = cb.clickSetDVRCH(ch);

                        if(o.TriggerChannel > 0)
                            SetLoadingImageSingleCh();
                        else {
                            IsAnimating = true;
                            // hide the recording mark while the image is switching
                            if(LIVE_RECORD_SUPPORT && CareLiveRecord)
                                ivLiveRecordingSingleCh.setVisibility(View.GONE);
                            showSingleChChangeAnimation(FullSequenceCurCH, ch, newwh[0], newwh[1]);
                        }
                    }
                    // In independent mode a single channel returns here, so the shared send and
                    // updateUoiViews below are skipped.
                    return;
            }

        } else {
            // Outside independent mode every value, channel or layout, goes through the single
            // send below.
            bSingleChProgress = true;
        }

        if(!bChSetted)
            cb.clickSetDVRCH(ch);

        if(!EagleEyes.IsOemUoi && PelmetraLib.SDK_API_35)
            updateUoiViews();
    }

    private void SetFullSequence() {
        final int DelayTime = 1000;
        int ch = 1;

        if(o.IsIndep)
            ch = cb.getNewCurrentCH();
        else
            ch = cb.getCurrentCH();

        // wrap around to the first channel
        if(ch > o.VideoChNum) {
            ch = 1;
        }

        FullSequenceCh = ch;
        BtnToSetDVRCH(FullSequenceCh);

        fullSequenceHandler.removeCallbacksAndMessages(null);
        // Any pending tick is cleared first so only one timer runs. The preference is in seconds,
        // e.g. "5" gives 5 * 1000 = 5000 ms; a non-numeric value makes parseInt throw.
        fullSequenceHandler.sendEmptyMessageDelayed(0, Integer.parseInt(PelmetraLib.pref_sequence_time) * DelayTime);
    }

    public void setAudioOnEnable() {
        AudioOnEnable = !AudioOnEnable;
        displayAudioChButtonsEnable();
        cb.clickAudioOn(AudioOnEnable);

        // Switching audio on also sends the kept channel again; switching it off sends no channel.
        if(AudioOnEnable && AudioOnChannel > 0)
            cb.clickAudioCh(AudioOnChannel);
    }

    public void setAudioChOn(int ch) {
        // A channel is sent only when it differs from the current one, but the buttons are
        // refreshed either way.
        if(ch != AudioOnChannel) {
            AudioOnChannel = ch;
            cb.clickAudioCh(ch);
        }

        delayDisplayAudioChButtonsEnable();
    }

    public void delayDisplayAudioChButtonsEnable() {
        // Runs 100 ms later on the looper of the calling thread, which must have one.
        new Handler().postDelayed(
            new Runnable() {
                public void run() {
                    displayAudioChButtonsEnable();
                }
            },
            100);
    }

    private void setIPCamAudioOnEnable() {
        // Audio cannot be toggled while the speaker is on.
        if(SpeakerEnable)
            return;

        AudioOnEnable = !AudioOnEnable;
        displayIPCamAudioButtons();
        cb.clickAudioOn(AudioOnEnable);
    }

    private void setIPCamSpeaker() {
        // The speaker can only be toggled while audio is on.
        if(!AudioOnEnable)
            return;

        SpeakerEnable = !SpeakerEnable;
        displayIPCamAudioButtons();

        // on newer APIs the speaker is switched on only after the record-audio permission is granted
        if(SpeakerEnable && PelmetraLib.SDK_API_23) {
            // Turning the speaker on here does not call clickSpeaker; it waits for the result of
            // request 1008. Turning it off always calls clickSpeaker at once.
            IsHomeKey = false;
            SpeakerPermission = true;
            startActivityForResult(new Intent(this, AudioRecordPermission.class), 1008);
        } else
            cb.clickSpeaker(SpeakerEnable);
    }

    public void displayIPCamAudioButtons() {
        ((ImageButton) findViewById(R.id.ibIPCamAudioOn))
                .setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b) : R.drawable.live_audio_on);

        ((ImageButton) findViewById(R.id.ibSpeaker))
                .setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b : R.drawable.live_speaker) : R.drawable.live_speaker_g);

        ((ImageButton) findViewById(R.id.ibIPCamAudioOn_h))
                .setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b) : R.drawable.live_audio_on_w);

        ((ImageButton) findViewById(R.id.ibSpeaker_h))
                .setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b : R.drawable.live_speaker_w) : R.drawable.live_speaker_g);

        // The microphone mark needs audio, speaker and the audio panel all on.
        ivMicrophone.setVisibility(AudioOnEnable && SpeakerEnable && AudioChShowFlag ? View.VISIBLE : View.GONE);
    }

    // closes every open panel except the one given by page
    private void checkPanels(int page) {
        // Each panel closes only if it is open and is not the one named by page: 1 header, 2
        // multi-cut, 3 single channel, 31 NVR microphone, 4 audio, 5 PTZ control, 7 live record.
        try {
            if(page != 1 && HeaderMenuShowFlag) {
                HeaderMenuShowFlag = false;
                llHeaderMenu.setVisibility(View.GONE);

                if(DevInfoFlag)
                    showInformation();
            }

            if(page != 2 && MultiCutShowFlag) {
                MultiCutShowFlag = !MultiCutShowFlag;
                showMultiCutPanel();
            }

            if(page != 3 && SingleChShowFlag) {
                SingleChShowFlag = !SingleChShowFlag;
                showSingleChPanel();
            }

            if(page != 31 && NvrMicrophoneShowFlag) {
                NvrMicrophoneShowFlag = !NvrMicrophoneShowFlag;
                showNvrMicrophonePanel();
            }

            // Only the speaker flag is cleared here; AudioOnEnable is left as it is.
            if(page != 31 && SpeakerEnable) {
                // keep audio on when entering other panels
                SpeakerEnable = false;
                showNvrMicrophonePanel();
            }

            if(page != 4 && AudioChShowFlag) {
                AudioChShowFlag = !AudioChShowFlag;

                if(o.IsIPCam && !EagleEyes.IsOemUoi || o.isPelmetraLiteIPCFlag)
                    showIPCamAudioPanel();
                else
                    showAudioChPanel();
            }

            if(page != 5 && PtzControlShowFlag) {
                PtzControlShowFlag = !PtzControlShowFlag;
                showPtzControlPanel();
            }

            if(page != 7 && LiveRecEdit) {
                LiveRecordBtnShow(false);
            }

            // Channel delete editing is closed for every page, including the one passed in.
            if(NvrDelChEdit) {
                clickNvrDelCh();
            }

            PtzSetupShowFlag = false;
            // The PTZ setup bar is always hidden; INVISIBLE keeps its layout space.
            rlPtzSetupBar.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            PelmetraLib.ELog(mContext, "checkPanels()", e);
        }
    }

    private int sc(int num) {
        try {
            // Adding 0.5 before the cast rounds positive values, e.g. 11 * 1.5 = 16.5, plus 0.5
            // gives 17; if this throws, the unscaled num is returned.
            return (int) (num * PelmetraLib.scale + 0.5f);
        } catch (Exception e) {

        }

        return num;
    }
}
