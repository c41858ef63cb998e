package push.lite.pelmetra.com;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import com.pelmetra.widget.KScrollView;

public class LiveViewHd extends Object implements TypeDefine{
  public LiveOO ko;
	public DeviceList parent;
  public LiveViewHdUI_Lib mUI;      // UI Library
	public LiveViewHd_Live mLive;

  public int deviceId = 0;
  private boolean firstDrawFlag = true;

  public  boolean[] SingleChEnable = new boolean[37];		// [ch+1]: true if the channel has neither video loss nor cover
  public  boolean IsAnimating = false;
  public  boolean MultiCutShowFlag = false;
  public  boolean SingleChShowFlag = false;
  public  boolean AudioChShowFlag = false;
  public  boolean PtzControlShowFlag = false;
  public  boolean PtzSetupShowFlag = false;
  private int FullSequenceCh = 0;
  public  boolean ScaleFullFlag = true;
  public  boolean bVCover = false;
  public  boolean[] bVCover16Ch = new boolean[36];
  public  boolean bVLoss = false;
  public  boolean[] bVLoss16Ch = new boolean[36];
  public  int DvrDepCH = 1;
  public  int[] LiveRec = new int[36];			// 0:normal, 1:recording

  public  LiveTouchQuickPTZ myQuickPTZ;
  public  boolean CareLiveRecord = false;
  public  boolean LiveRecApplyFlag = false;
  public  boolean LiveRecEdit = false;
  public  int AudioDev = -1;
  public  boolean AudioNvrCheckEdit = false;
  public  boolean AudioOnEnable = false;
  public  boolean SpeakerEnable = false;
  public  boolean IPCamAudioOpen = false;
	private ImageButton ibMultiCut;
	private ImageButton ibFullSequence;
  private ImageButton ibMultiCut6Ch;
  private ImageButton ibMultiCut9Ch;
  private LinearLayout llMultiCut;
  private ImageButton ibMultiCut12Ch;
  private ImageButton ibMultiCut16Ch;
	private ImageButton ibImgScale;
  private ImageButton ibSingleCh;
  private ScrollView svSingleCh;
  private ImageButton ibAudioCh;
  private ScrollView svAudioCh;
  private LinearLayout llIPCamAudio;
  private ImageView ivMicrophone;
	private ImageButton ibPtzControl;
  private KScrollView svPtzControl;
  private ImageButton ibRecorder;
  public RelativeLayout rlPtzSetupBar;

  private void SetIRControl() {
    // If the array access throws, the state is left unchanged, but the button refresh and the
    // command below still run.
    try {ko.myPtzIRControlOn[0] = !ko.myPtzIRControlOn[0];} catch(Exception ex) {}
    updateIRControlBtn();
    // 2004 is the same view id updateIRControlBtn looks up; the value sent is always 0.
    mLive.SetPtzButton(2004, 0);
  }

  public void updateIRControlBtn() {
	boolean tmpSwitch = false;
    try {tmpSwitch = ko.myPtzIRControlOn[0];} catch(Exception ex) {}
    ImageButton btn = (ImageButton)findViewById(2004);
    if(btn!=null) btn.setImageResource(tmpSwitch ? R.drawable.ptz_ircontrol_r : R.drawable.ptz_ircontrol_w);
  }
  private void SetAlarmOut() {
    ko.myAlarmOutOn = !ko.myAlarmOutOn;
    ImageButton btn = (ImageButton)findViewById(2019);
    if(btn!=null) btn.setImageResource(ko.myAlarmOutOn ? R.drawable.ptz_alarmout_r : R.drawable.ptz_alarmout_w);
    mLive.SetPtzButton(2019, ko.myAlarmOutOn ? 1 : 0);
  }

  public void clickImgScale() {
    ScaleFullFlag = !ScaleFullFlag;
    ibImgScale.setImageResource(ScaleFullFlag ? R.drawable.live_scale_on : R.drawable.live_scale_full);
		mUI.SetSingleGridScaleFull(deviceId, ScaleFullFlag);
    // Blocks starting a non-independent recording until firstDrawFlag is cleared.
    firstDrawFlag = true;
  }

  private void clickSnapshot() {
    // Snapshot needs a device shown alone.
    if(mLive.HD_SINGLE_CH < 1) return;
    mLive.setSnapshotBmp();
  }
  private void clickLiveRecord() {
    if(mLive.HD_SINGLE_CH < 1) return;
    CareLiveRecord = true;
    LOG(LL.V, "clickLiveRecord");
    if(ko.IsIndep) {
      // NVR_SINGLE_CH 0 means a cut view, where the tap shows or hides per-channel record checks;
      // otherwise it is a 1-based channel.
      if(mLive.NVR_SINGLE_CH[deviceId] == 0)
        LiveRecordBtnShow(!LiveRecEdit);
      else{
        int ch = mLive.NVR_SINGLE_CH[deviceId]-1;
        if(ko.IsCanLiveRecord[ch]==false) PelmetraLib.showToast(parent, R.string.onlySupportH264);
        else LiveRecordSetCh(ch);		// record single channel
      }
    }
    else {
      // Without IsIndep only index 0 is recorded.
      if(ko.IsCanLiveRecord[0] == false) PelmetraLib.showToast(parent, R.string.onlySupportH264);
      else LiveRecordSetCh(0);		// record swap single channel
    }
    LOG(LL.V, "clickLiveRecord <end>");
  }
  private void LiveRecordSetCh(int ch){	// start/stop live recording
    if(LiveRec[ch] == 0){			// LiveRec[ch] from 0 to start recording
      if(ko.IsIndep) {
        updateSingleChEnable();
        if(SingleChEnable[ch+1]==false) {Log.e("AAA", "LiveRecordSetCh SingleChEnable["+(ch+1)+"] = "+SingleChEnable[ch+1]); return;}	// invalid current channel
      }
      else if(bVLoss||bVCover||firstDrawFlag) {Log.e("AAA", "LiveRecordSetCh bVLoss="+bVLoss+", bVCover="+bVCover+", firstDrawFlag="+firstDrawFlag); return;}		// invalid current channel
      LiveRec[ch] = 1;			// change to recording
      // The message what is the channel, which lets CloseLiveRecordHandler cancel one channel; the
      // preference is in seconds, e.g. "30" gives 30000 ms.
      liveRecordHandler.sendEmptyMessageDelayed(ch, Integer.parseInt(PelmetraLib.pref_record_duration)*1000);
      LiveRecApplyFlag = true;
    }
    else{						// LiveRec[ch] stop recording
      // Value 3 marks a stop; the record button is red only for 1 or 2, so it turns off after
      // this.
      LiveRec[ch] = 3;
      mLive.SetLiveRecord(ch, true);
      CloseLiveRecordHandler(ch);
    }
    updateLiveRecordBtn();
  }
  
  public void updateLiveRecordBtn() {
    if(mLive.HD_SINGLE_CH < 1) return;
  	boolean red = false;
  	// HD_SINGLE_CH is 1-based against deviceId; 0 means no device is shown alone.
  	if(mLive.HD_SINGLE_CH != deviceId+1) {			// this device is not the one shown alone
  		ibRecorder.setImageResource(R.drawable.live_record);
    	return;
  	}
    if(LiveRecEdit == false) {						// not in edit mode
    	for(int ch=0 ; ch<ko.VideoChNum ; ch++) {
          if(LiveRec[ch] == 1 || LiveRec[ch] == 2)
          	if(ko.IsIndep==false || mLive.NVR_SINGLE_CH[deviceId]==0 || mLive.NVR_SINGLE_CH[deviceId]==ch+1){
        		red = true;
        		break;
          	}
    	}
      ibRecorder.setImageResource(red ? R.drawable.live_record_r : R.drawable.live_record);
    }else
      ibRecorder.setImageResource(R.drawable.live_record_g);
  }
  
  public void CloseLiveRecordHandler(int ch) {
    liveRecordHandler.removeMessages(ch);
  }

  public void LiveRecordBtnShow(boolean bSW) {
    try {
      LiveRecEdit = bSW;
      if(bSW) updateSingleChEnable();
      for(int ch=0 ; ch<LiveRec.length ; ch++) {
        // SingleChEnable is refreshed only when showing; when hiding, every check is hidden
        // anyway. LiveRec has 36 entries, so ch+1 stays within the 37-entry array.
        boolean bShowRecordBtn = bSW && (SingleChEnable[ch+1]==true);
        boolean bShowRecordRed = bShowRecordBtn && (LiveRec[ch]>0);
        LOG(LL.I, "LiveRec["+ch+"]="+LiveRec[ch]+" will "+(bShowRecordBtn?"SHOW":"HIDE")+" check icon.");
        mUI.LiveRecordCheckShow(deviceId, mLive.NVR_CUT_BASE[deviceId], mLive.NVR_CUT_PANEL[deviceId], ko.VideoChNum, ch, bShowRecordBtn, bShowRecordRed);
      }
      updateLiveRecordBtn();
    }catch(Exception ex) {}
  }

  public boolean toggleLiveRecordCh(int ch) {
    // Result comes from the state before the toggle: true when the channel was idle, even if
    // LiveRecordSetCh then refuses to start.
    boolean red = LiveRec[ch]>0;
    LiveRecordSetCh(ch);
    return !red;
  }
  
  private void closeAllLiveRecording() {
    for(int ch=0 ; ch<LiveRec.length ; ch++) {
      if(LiveRec[ch]>0) {
        LiveRec[ch] = 3;
        mLive.SetLiveRecord(ch, true);
      }
    }
  }
  
  private void BtnToSetDVRCH(int ch_or_mode) {
    if(mLive.HD_SINGLE_CH < 1) return;
    // Values up to VideoChNum are 1-based channel numbers; larger values are the cut modes 8017,
    // 8020, 8018, 8021 and 8019.
    boolean bCutVisible = ch_or_mode > ko.VideoChNum;
    if(ko.IsIndep) {
    	mUI.ShowImageView(deviceId, R.id.ivMyLiveView, bCutVisible ? View.GONE : View.VISIBLE);
    	getPanelSize();

		mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr4Cut, ch_or_mode==8017 ? View.VISIBLE : View.GONE);
        mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr6CutLand, ch_or_mode==8020 ? View.VISIBLE : View.GONE);
        mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr9Cut, ch_or_mode==8018 ? View.VISIBLE : View.GONE);
        mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr12CutLand, ch_or_mode==8021 ? View.VISIBLE : View.GONE);
        mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr16Cut, ch_or_mode==8019 ? View.VISIBLE : View.GONE);
    	
          // FullSequenceCh 0 means no sequence is running.
          if(bCutVisible) FullSequenceCh = 0;		// when cut, stop sequence
          switch(ch_or_mode) {
            case 8017:  // 4-channel
              mUI.SetLoadingImageNvrCut(deviceId, 4);
              break;
            case 8020:  // 6-channel
              // With at most 6 channels and NVR_CUT_PANEL already at 61, no loading image is set;
              // the same pattern applies to 9, 12 and 16.
              if(ko.VideoChNum <= 6 && mLive.NVR_CUT_PANEL[deviceId] == 61) break;
              mUI.SetLoadingImageNvrCut(deviceId, 6);
              break;
            case 8018:  // 9-channel
              if(ko.VideoChNum <= 9 && mLive.NVR_CUT_PANEL[deviceId] == 91) break;
              mUI.SetLoadingImageNvrCut(deviceId, 9);
              break;
            case 8021:  // 12-channel
              if(ko.VideoChNum <= 12 && mLive.NVR_CUT_PANEL[deviceId] == 121) break;
              mUI.SetLoadingImageNvrCut(deviceId, 12);
              break;
            case 8019:  // 16-channel
              if(ko.VideoChNum <= 16 && mLive.NVR_CUT_PANEL[deviceId] == 161) break;
              mUI.SetLoadingImageNvrCut(deviceId, 16);
              break;
            default:
              // Animate only when switching to a different channel; ch_or_mode-1 makes it 0-based.
              if(ch_or_mode != mLive.NVR_SINGLE_CH[deviceId]) {
				IsAnimating = true;
	            if(CareLiveRecord) mUI.ShowImageView(deviceId, R.id.ivLiveRecordingSingleCh, View.GONE);
	            showSingleChChangeAnim(ch_or_mode-1);
              }
              break;
          }
    }// end of if(IsIndep)
    
    mLive.setDVRCH(ch_or_mode);
	mUI.showChTitle(deviceId, mLive.NVR_CUT_BASE[deviceId], mLive.NVR_CUT_PANEL[deviceId], ch_or_mode, ko);	// show ch title
	
    checkPtzControlBtns(ch_or_mode);
  }
  
  private void SetFullSequence(){
    // Sequence starts from the current single channel, or channel 1 while a cut view is shown (0).
    FullSequenceCh = (mLive.NVR_SINGLE_CH[deviceId]==0) ? 1 : mLive.NVR_SINGLE_CH[deviceId];
    BtnToSetDVRCH(FullSequenceCh);
    // Drop any pending step first so only one sequence timer runs.
    fullSequenceHandler.removeCallbacksAndMessages(null);
    fullSequenceHandler.sendEmptyMessageDelayed(0, Integer.parseInt(PelmetraLib.pref_sequence_time)*1000);
  }

  private void showMultiCutAnim() {
    startAnimationBC(2, MultiCutShowFlag ? R.anim.fadeout : R.anim.fadein, llMultiCut, null, 0);
  }

  private void showMultiCutPanel() {
    llMultiCut.setVisibility(MultiCutShowFlag ? View.VISIBLE : View.GONE);
  	ibMultiCut.setImageResource(MultiCutShowFlag ? R.drawable.live_cut_g : R.drawable.live_cut);
    ibMultiCut6Ch.setVisibility(ko.VideoChNum>4 && ko.IsIndep ? View.VISIBLE : View.GONE);
    ibMultiCut9Ch.setVisibility(ko.VideoChNum>6 ? View.VISIBLE : View.GONE);
    ibMultiCut12Ch.setVisibility(ko.IsSuperDvr ? View.VISIBLE : View.GONE);
    ibMultiCut16Ch.setVisibility(ko.VideoChNum>9 ? View.VISIBLE : View.GONE);
    ibFullSequence.setVisibility(ko.IsIndep==false ? View.GONE : View.VISIBLE);
  }

  private void showSingleChAnim() {
    startAnimationBC(3, SingleChShowFlag ? R.anim.fadeout : R.anim.fadein, svSingleCh, null, 0);
  }

  private void showSingleChPanel() {
	svSingleCh.setVisibility(SingleChShowFlag ? View.VISIBLE : View.GONE);
    ibSingleCh.setImageResource(SingleChShowFlag ? R.drawable.live_ch_g : R.drawable.live_ch);
    if(SingleChShowFlag) checkSingleChButtons();
  }
  private void checkSingleChButtons() {
    updateSingleChEnable();
    LOG(LL.V, "checkSingleChButtons() ko.VideoChNum="+ko.VideoChNum);
    mUI.displaySingleChButtons(ko.VideoChNum);
    mUI.displaySingleChButtonsEnable(ko.VideoChNum, ko.IsIndep ? mLive.NVR_SINGLE_CH[deviceId] : DvrDepCH);
  }
  private void updateSingleChEnable() {
    if(mLive.mLiveLib.rtpCHMode == 2) {
      String vlossCHStr = mLive.mLiveLib.vlossCHStr;
      String coverCHStr = mLive.mLiveLib.coverCHStr;
      
	  // Fresh arrays on each call, so a channel missing from the new list is no longer marked lost
	  // or covered.
	  bVLoss16Ch = new boolean[36];
	  if(vlossCHStr.equals("") == false) {
		String[] tmpCS = vlossCHStr.split(",");
		for(int i=0 ; i<tmpCS.length ; i++)
		  bVLoss16Ch[Integer.parseInt(tmpCS[i])-1] = true;
	  }
	  bVCover16Ch = new boolean[36];
	  if(coverCHStr.equals("") == false) {
		String[] tmpCS = coverCHStr.split(",");
		for(int i=0 ; i<tmpCS.length ; i++)
		  bVCover16Ch[Integer.parseInt(tmpCS[i])-1] = !ko.SupervisorCovertUnlock;
	  }
      
	  try {
	    for(int i=0 ; i<ko.VideoChNum ; i++) {	// channel is enabled unless video is lost or covered
	      SingleChEnable[i+1] = !bVLoss16Ch[i] && !bVCover16Ch[i];
	    }
	  }catch(Exception ex) {}
    }else{
	    for(int i=0 ; i<ko.VideoChNum ; i++) {	// channel is enabled unless video is lost or covered
		  // Bit i of the mask is channel i+1, e.g. vlossCH=5 (binary 101) marks indices 0 and 2; a
		  // mask of zero or below marks no channel.
		  bVLoss16Ch[i] = (mLive.mLiveLib.vlossCH>0) ? (((mLive.mLiveLib.vlossCH>>i)&1) > 0) : false;
		  // Cover is ignored when SupervisorCovertUnlock is set, so such a channel stays enabled.
		  bVCover16Ch[i] = (mLive.mLiveLib.coverCH>0) ? (((mLive.mLiveLib.coverCH>>i)&1) > 0)&&!ko.SupervisorCovertUnlock : false;
	      SingleChEnable[i+1] = !bVLoss16Ch[i] && !bVCover16Ch[i];
	    }
    }
  }

  private void clickNvrAudioCheck() {		// show/hide audio checks
	AudioNvrCheckEdit = !AudioNvrCheckEdit;
	if(AudioNvrCheckEdit) updateSingleChEnable();		// do check when audio is enable
    boolean panel_enable = false;
	for(int ch=0 ; ch<ko.VideoChNum ; ch++) {				// check audio
	    boolean enable = AudioNvrCheckEdit && SingleChEnable[ch+1]==true;		// AudioNvrCheckEdit sw=on and video is enable
	    boolean red = enable && (AudioDev == deviceId) && (mLive.NVR_AUDIO_CH[deviceId]==ch+1);
	    mUI.NvrAudioCheckShow(deviceId, mLive.NVR_CUT_BASE[deviceId], mLive.NVR_CUT_PANEL[deviceId], ko.VideoChNum, ch, enable, red);
	    if(enable)
	      panel_enable = true;
	}
	// No enabled channel: leave edit mode and keep the current icon.
	if(AudioNvrCheckEdit && !panel_enable) {
	  PelmetraLib.showToast(parent, "Error: audio channel isnot found.");
	  AudioNvrCheckEdit = false;
	}else
	  ibAudioCh.setImageResource(AudioNvrCheckEdit ? R.drawable.live_audio_g : R.drawable.live_audio);
  }
  public void setNvrAudioCh(int ch) {				// set pannel audio channel
    mLive.setAudioCH(deviceId, ch);
    if(AudioDev != deviceId)
      mLive.SetHdAudioPlayDev(deviceId);
    // clickNvrAudioCheck toggles AudioNvrCheckEdit, so calling it while checks are shown hides
    // them.
    clickNvrAudioCheck();										// hide audio checks
  }
  
  private void showAudioChAnim() {
    startAnimationBC(4, AudioChShowFlag ? R.anim.fadeout : R.anim.fadein, svAudioCh, null, 0);
  }
  
  private void showAudioChPanel() {
    svAudioCh.setVisibility(AudioChShowFlag ? View.VISIBLE : View.GONE);
    ibAudioCh.setImageResource(AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);
    if(AudioChShowFlag) checkAudioChButtons();
  }

  private void checkAudioChButtons() {
    LOG(LL.V, "checkAudioChButtons() ko.VideoChNum="+ko.VideoChNum);
    mUI.displayAudioChButtons(ko.AudioChNum);
    mUI.displayAudioChButtonsEnable((AudioDev == deviceId) ? true : false, ko.AudioChNum, mLive.NVR_AUDIO_CH[deviceId]);
  }
  
  private void setAudioOnEnable() {		// switch audio playback of this device
	if(AudioDev == deviceId) {			// this device plays audio: turn it off
		mLive.SetHdAudioPlayDev(deviceId);
	    mUI.displayAudioChButtonsEnable(false, ko.AudioChNum, 0);
	}else{								// make this device play audio on its channel
		mLive.SetHdAudioPlayDev(deviceId);
		int ch = mLive.NVR_AUDIO_CH[deviceId];
    	// Cleared so setAudioChOn sees a changed channel and calls setAudioCH, except when ch is
    	// itself 0.
    	mLive.NVR_AUDIO_CH[deviceId] = 0;
    	setAudioChOn(ch);
	}
  }

  private void setAudioChOn(int ch) {
	if(AudioDev != deviceId) {			// enable audio on this device with the new channel
	    mLive.NVR_AUDIO_CH[deviceId] = ch;
    	// setAudioOnEnable reads the channel stored above and comes back here with it.
    	setAudioOnEnable();
	}else {								// set new audio channel of this device
	    if(ch != mLive.NVR_AUDIO_CH[deviceId]) {
	    	mLive.NVR_AUDIO_CH[deviceId] = ch;
			mLive.setAudioCH(deviceId, ch);
		}
       	new Handler().postDelayed(new Runnable(){	// refresh buttons 100 ms after mLive.setAudioCH(deviceId, ch)
            @Override
			public void run() {
			    mUI.displayAudioChButtonsEnable(AudioDev == deviceId ? true: false, ko.AudioChNum, mLive.NVR_AUDIO_CH[deviceId]);
			}
       	}, 100);
	}
  }
  
  private void showIPCamAudioAnim() {
    // With no audio channels the tap toggles audio directly instead of showing the panel.
    if(ko.AudioChNum > 0)
      startAnimationBC(4, AudioChShowFlag ? R.anim.fadeout : R.anim.fadein, llIPCamAudio, null, 0);
    else{
      IPCamAudioOpen = !IPCamAudioOpen;
      mLive.setAudioToggle(IPCamAudioOpen);
      showIPCamAudioPanel();
    }
  }

  private void showIPCamAudioPanel() {
	boolean audioch = ko.AudioChNum > 0;
    llIPCamAudio.setVisibility(AudioChShowFlag && audioch ? View.VISIBLE : View.GONE);
    ibAudioCh.setImageResource(IPCamAudioOpen ? R.drawable.live_audio_g : R.drawable.live_audio);
    if(audioch) displayIPCamAudioButtons();
  }

  private void displayIPCamAudioButtons() {
    ((ImageButton)findViewById(R.id.ibIPCamAudioOn)).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b) : R.drawable.live_audio_on_w);
    if(ko.isPelmetraLiteIPCFlag)
      ((ImageButton)findViewById(R.id.ibSpeaker)).setVisibility(View.GONE);
    else
      ((ImageButton)findViewById(R.id.ibSpeaker)).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b : R.drawable.live_speaker_w) : R.drawable.live_speaker_g);
    ivMicrophone.setVisibility(AudioOnEnable && SpeakerEnable && AudioChShowFlag ? View.VISIBLE : View.GONE);
  }
  
  private void setIPCamAudioOnEnable() {
    if(SpeakerEnable) return;		// can not set audio if speaker is on
    AudioOnEnable = !AudioOnEnable;
    if(AudioDev != deviceId)
      mLive.SetHdAudioPlayDev(deviceId);
    displayIPCamAudioButtons();
    mLive.setAudioToggle(AudioOnEnable);
  }

  private void setIPCamSpeaker() {
    if(AudioOnEnable==false) return;		// can not set speaker if not audio on
    SpeakerEnable = !SpeakerEnable;
    displayIPCamAudioButtons();
    mLive.setMicrophone(SpeakerEnable);
  }

  private void showPtzControlAnim() {
    startAnimationBC(5, PtzControlShowFlag ? R.anim.fadeout : R.anim.fadein, svPtzControl, null, 0);
  }

  public void showPtzControlPanel() {
    LOG(LL.V, "showPtzControlPanel()");
    ibPtzControl.setImageResource(PtzControlShowFlag ? R.drawable.live_ptz_g : R.drawable.live_ptz);
    svPtzControl.setVisibility(PtzControlShowFlag ? View.VISIBLE : View.GONE);

    if(!PtzControlShowFlag && PtzSetupShowFlag) {		// hide PTZ Setup if hide PTZ
      PtzSetupShowFlag = false;
      rlPtzSetupBar.setVisibility(View.INVISIBLE);
    }
    
    // Quick PTZ is rebuilt on every panel refresh.
    myQuickPTZ = null;
    if(ko.myQuickPtzOn)
      SetQuickPTZ(false);
    initPtzControlPanel();
    updatePtzButtons();
    // The flag is reset before showPtzSetupAnim(2028), so the call always starts from the hidden
    // state.
    if(PtzControlShowFlag && (ImageButton)findViewById(2028)!=null) {
      PtzSetupShowFlag = false;
      showPtzSetupAnim(2028);
    }
  }
}
