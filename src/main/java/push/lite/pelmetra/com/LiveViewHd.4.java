package push.lite.pelmetra.com;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetra.main.EagleEyes;

public class LiveViewHd implements TypeDefine
{
	public Bitmap m_bmp;
	public DeviceList parent;
	public LiveViewHd_Live mLive;
	public LiveViewHdUI_Lib mUI;
	public int deviceId = 0;
	public boolean DisConnFlag = false;
	public boolean DevInfoFlag = false;
	
	private ImageView ivPadding;
	private ImageButton ib4CutGrid;
	private ImageButton ib9CutGrid;
	private ImageButton ib16CutGrid;
	private ImageButton ibSnapshot;
	private ImageButton ibImgScale, ibRecorder;
	private ImageButton ibMultiCut;
	private ImageButton ibSingleCh;
	private ImageButton ibAudioCh;
	private ImageButton ibPtzControl;
	private ImageButton ibPlayback;
	private ImageButton ibIVS;
	private ImageButton ibDevInfo;
	private ImageButton ibAdvance;
	private ImageButton ibRuleEngine;
	private ImageButton ibDisConnect;
	private TextView tvTitleBar;
	
	private int FullSequenceCh = 0;
	public int AudioDev = -1;
	public boolean AudioMaskMultiDevEdit = false;
	public LiveOO ko;
	
	// *****************************************************************
	// HD Live View UI
	// *****************************************************************
	
	private void clickRuleEngine() {
		PelmetraLib.setLiveOO(ko);
		parent.GoStartActivity(RuleEngine.class);
	}
	
	private void clickAudioCh() {
		if (mLive.HD_SINGLE_CH == 0) {
			if (DisConnFlag) { clickDisConnect(); }
			// Multi-view audio edit and disconnect mode are kept exclusive: each click handler
			// turns the other mode off first. The mutual calls end only because both flags are
			// never true together; if they were, the two methods would call each other without
			// end.
			AudioMaskMultiDevEdit = AudioMaskMultiDevEdit ? false : true;
			
			// Only connected devices that are not on standby and whose AudioEnable is exactly
			// "true" get a mask. The one at AudioDev is marked as active; AudioDev -1 matches no
			// device.
			for (int i=0; i<mLive.bConnOK.length; i++) {
				if (mLive.bConnOK[i] && ! mLive.bStandBy[i]) {
					// This local shadows the field ko, which belongs to the single-channel device.
					LiveOO ko = getLiveOO(i);
					if (ko != null) {
						if (ko.AudioEnable.equals("true")) {
							mUI.ShowAudioMaskMultiDev(i, AudioMaskMultiDevEdit, (i == AudioDev));
						}
					}
				}
			}
			
			ibAudioCh.setImageResource(AudioMaskMultiDevEdit ? R.drawable.live_audio_g : R.drawable.live_audio);
		}
		else {
			checkPanels(4);
			if (ko.IsIPCam || ko.isPelmetraLiteIPCFlag) {
				showIPCamAudioAnim();
			}
			else {
				// NVR audio control.
				if (ko.IsIndep && (ko.IsNVR || ko.IsHybrid))
					clickNvrAudioCheck();
				else
					showAudioChAnim();
			}
		}
	}
	
	/**
	 * In multi-view the flag flips once, on the first connected device, and every connected device
	 * gets the same new state. With no device connected the flag stays as it is, but the buttons
	 * are still refreshed.
	 */
	private void clickDisConnect() {
		if (mLive.HD_SINGLE_CH == 0) {
			if (AudioMaskMultiDevEdit) { clickAudioCh(); }
			boolean first = true;
			
			for (int i=0; i<mLive.bConnOK.length; i++) {
				if (mLive.bConnOK[i]) {
					if (first) {
						DisConnFlag = !DisConnFlag;
						first = false;
					}
					
					mUI.SetDisConnect(i, DisConnFlag);
				}
			}
			
			updateUIBtns();
		}
		else {
			clickDisConnMask(mLive.HD_SINGLE_CH-1);
		}
	}
	
	/**
	 * Recomputes every toolbar button from the current mode. HD_SINGLE_CH > 0 means one channel is
	 * shown full size; then the field ko is read and must not be null. In multi-view only
	 * snapshot, dev info and similar per-device buttons stay hidden, and audio depends on any
	 * device having audio.
	 */
	public void updateUIBtns()
	{
		boolean a, b, c;
		boolean hasConnect  = getHasConnect();
		boolean showDevInfo = (mLive.HD_SINGLE_CH > 0) ? true : false;
		boolean showImgScale = (mLive.HD_SINGLE_CH > 0) ? true : false;
		boolean showMultiCut = false;
		boolean showSingleCh = false;
		boolean showAudioCh = false;
		boolean showPtzControl = false;
		boolean showPlayback = false;
		boolean showIVS = false;
		boolean showAdvance = false;
		boolean showRuleEngine = false;
		boolean showRecorder = false;
		
		// Check Disconnect State Correctly.
		if (DisConnFlag && (! hasConnect)) { DisConnFlag = false; }
		
		if (showImgScale) {
			showRecorder = ko.VideoFormat.equals("h264");
			
			showMultiCut = (ko.VideoChNum > 1) && (! ko.IsDVR_Solo);
			
			showSingleCh = ko.VideoChNum > 1;
			
			// Enable Audio.
			showAudioCh = ko.AudioEnable.equals("true");
			
			// Enable PTZ and Preset.
			showPtzControl = (ko.IsIPCam || ko.IsNVR || ko.IsSupportFrameRateControl);
			
			// Download Method Check
			showPlayback = (ko.IsIPCam || ko.DownloadMethod == 1 || ko.DownloadMethod == 3);
			
			// IVS
			showIVS = (ko.IsSupportIVS || ko.IsNVR);
			
			// Advance
			showAdvance = (ko.IsMobileAdvance);
			
			// Rule Engine
			showRuleEngine = (ko.IsSupportRuleEngine);

			showDevInfo = true;
			
			// In the Plus version a single channel keeps only the grid button matching its layout;
			// for example, HD_CUT_BASE 9 leaves only the 9-cut button. Any other base hides all
			// three.
			if (EagleEyes.IsPlusVersion) {
				a = (mLive.HD_CUT_BASE == 4) ? true : false;
				b = (mLive.HD_CUT_BASE == 9) ? true : false;
				c = (mLive.HD_CUT_BASE == 16) ? true : false;
			}
			else {
				// Free Version Don't Check Layout
				a = b = c = true;
			}
		}
		else {
			checkPanels(0);
			
			// Check Audio Dev
			showAudioCh = getHasAudio();
			tvTitleBar.setText("");
			
			a = b = c = true;
		}
		
		// Grid buttons are touched only in the Plus version; otherwise their visibility is left as
		// the layout set it.
		if (EagleEyes.IsPlusVersion) {
			ib4CutGrid.setVisibility((a) ? View.VISIBLE : View.GONE);
			ib9CutGrid.setVisibility((b) ? View.VISIBLE : View.GONE);
			ib16CutGrid.setVisibility((c) ? View.VISIBLE : View.GONE);
		}
		
		// The padding view takes the place of the scale button, so exactly one of them is visible.
		ivPadding.setVisibility((showImgScale) ? View.GONE : View.VISIBLE);
		// Snapshot follows dev-info visibility, which is true only in single-channel mode.
		ibSnapshot.setVisibility((showDevInfo) ? View.VISIBLE : View.GONE);
		ibImgScale.setVisibility((showImgScale) ? View.VISIBLE : View.GONE);
		ibRecorder.setVisibility((showRecorder) ? View.VISIBLE : View.GONE);
		ibMultiCut.setVisibility((showMultiCut) ? View.VISIBLE : View.GONE);
		ibSingleCh.setVisibility((showSingleCh) ? View.VISIBLE : View.GONE);
		ibAudioCh.setVisibility((showAudioCh) ? View.VISIBLE : View.GONE);
		ibPtzControl.setVisibility((showPtzControl) ? View.VISIBLE : View.GONE);
		ibPlayback.setVisibility((showPlayback) ? View.VISIBLE : View.GONE);
		ibIVS.setVisibility((showIVS) ? View.VISIBLE : View.GONE);
		ibDevInfo.setVisibility((showDevInfo) ? View.VISIBLE : View.GONE);
		ibAdvance.setVisibility((showAdvance) ? View.VISIBLE : View.GONE);
		ibDevInfo.setImageResource((DevInfoFlag) ? R.drawable.live_hd_devinfo_on : R.drawable.live_hd_devinfo_off);
		ibRuleEngine.setVisibility((showRuleEngine) ? View.VISIBLE : View.GONE);
		ibDisConnect.setImageResource((DisConnFlag) ? R.drawable.live_hd_disconn_on : R.drawable.live_hd_disconn_off);
		
		updateLiveRecordBtn();
	}
	
	/**
	 * Frames are kept only in single-channel mode and only for the channel chosen for this device;
	 * frames from other channels are dropped.
	 */
	public void updateMyLiveView(Bitmap bmp, int ch)
	{
		if (mLive.HD_SINGLE_CH > 0 && mLive.NVR_SINGLE_CH[deviceId] == ch)
		{
			m_bmp = bmp;
			mUI.updateImageSize(deviceId, R.id.ivMyLiveView);
		}
	}
	
	/**
	 * Central dispatch for all live-view clicks. Unknown ids are only logged.
	 */
	public void clickButton(View v)
	{
		int id = v.getId();
		
		switch (id)
		{
			// *****************************************************************
			// HD Live View
			// *****************************************************************
			case R.id.ibDisConnect: clickDisConnect(); break;
			case R.id.ib4CutGrid: clickGridBase(4); break;
			case R.id.ib9CutGrid: clickGridBase(9); break;
			case R.id.ib16CutGrid: clickGridBase(16); break;
			case R.id.ibSnapshot: checkPanels(0); clickSnapshot(); break;
			case R.id.ibImgScale: checkPanels(0); clickImgScale(); break;
			case R.id.ibRecorder: checkPanels(7); clickLiveRecord(); break;
			case R.id.ibMultiCut: checkPanels(2); showMultiCutAnim(); break;
			case R.id.ibMultiCut4Ch: BtnToSetDVRCH(8017); break;
			case R.id.ibMultiCut6Ch: BtnToSetDVRCH(8020); break;
			case R.id.ibMultiCut9Ch: BtnToSetDVRCH(8018); break;
			case R.id.ibMultiCut12Ch: BtnToSetDVRCH(8021); break;
			case R.id.ibMultiCut16Ch: BtnToSetDVRCH(8019); break;
			case R.id.ibSingleCh: checkPanels(3); showSingleChAnim(); break;
			case R.id.ibAudioCh: clickAudioCh(); break;
			case R.id.ibAudioOn: setAudioOnEnable(); break;
			case R.id.ibIPCamAudioOn: setIPCamAudioOnEnable(); break;
			case R.id.ibSpeaker: setIPCamSpeaker(); break;
			case R.id.ibPtzControl: checkPanels(5); showPtzControlAnim();break;
			case R.id.ibPlayback: checkPanels(0); clickPlayback(); break;
			case R.id.ibDevInfo: clickDevInfo(); break;
			case R.id.ibAdvance: checkPanels(0); clickAdvance(); break;
			case R.id.btnBuy: gotoBuyQuota(); break;
			case R.id.ibListHide: clickListHide(); break;
			case R.id.ibIVS: checkPanels(0); clickIVS(); break;
			case R.id.ibFullSequence: SetFullSequence(); break;
			case R.id.ibRuleEngine: checkPanels(0); clickRuleEngine(); break;
			
			case R.id.ivIRI_Normal: SetIRI(5); break;
			case R.id.ivIRI_Enhence: SetIRI(10); break;
			case R.id.ivIRI_Off: SetIRI(0); break;
			
			case R.id.tvRecordStream: clickStreamTypeBtn("Record"); break;
			case R.id.tvSubStream: clickStreamTypeBtn("Sub"); break;
			case R.id.tvLiveStream: clickStreamTypeBtn("Live"); break;
			
			// Picking a channel by hand resets FullSequenceCh to 0.
			case R.id.ibSingleCh01: BtnToSetDVRCH(1); FullSequenceCh=0; break;
			case R.id.ibSingleCh02: BtnToSetDVRCH(2); FullSequenceCh=0; break;
			case R.id.ibSingleCh03: BtnToSetDVRCH(3); FullSequenceCh=0; break;
			case R.id.ibSingleCh04: BtnToSetDVRCH(4); FullSequenceCh=0; break;
			case R.id.ibSingleCh05: BtnToSetDVRCH(5); FullSequenceCh=0; break;
			case R.id.ibSingleCh06: BtnToSetDVRCH(6); FullSequenceCh=0; break;
			case R.id.ibSingleCh07: BtnToSetDVRCH(7); FullSequenceCh=0; break;
			case R.id.ibSingleCh08: BtnToSetDVRCH(8); FullSequenceCh=0; break;
			case R.id.ibSingleCh09: BtnToSetDVRCH(9); FullSequenceCh=0; break;
			case R.id.ibSingleCh10: BtnToSetDVRCH(10); FullSequenceCh=0; break;
			case R.id.ibSingleCh11: BtnToSetDVRCH(11); FullSequenceCh=0; break;
			case R.id.ibSingleCh12: BtnToSetDVRCH(12); FullSequenceCh=0; break;
			case R.id.ibSingleCh13: BtnToSetDVRCH(13); FullSequenceCh=0; break;
			case R.id.ibSingleCh14: BtnToSetDVRCH(14); FullSequenceCh=0; break;
			case R.id.ibSingleCh15: BtnToSetDVRCH(15); FullSequenceCh=0; break;
			case R.id.ibSingleCh16: BtnToSetDVRCH(16); FullSequenceCh=0; break;
			case R.id.ibSingleCh17: BtnToSetDVRCH(17); FullSequenceCh=0; break;
			case R.id.ibSingleCh18: BtnToSetDVRCH(18); FullSequenceCh=0; break;
			case R.id.ibSingleCh19: BtnToSetDVRCH(19); FullSequenceCh=0; break;
			case R.id.ibSingleCh20: BtnToSetDVRCH(20); FullSequenceCh=0; break;
			case R.id.ibSingleCh21: BtnToSetDVRCH(21); FullSequenceCh=0; break;
			case R.id.ibSingleCh22: BtnToSetDVRCH(22); FullSequenceCh=0; break;
			case R.id.ibSingleCh23: BtnToSetDVRCH(23); FullSequenceCh=0; break;
			case R.id.ibSingleCh24: BtnToSetDVRCH(24); FullSequenceCh=0; break;
			case R.id.ibSingleCh25: BtnToSetDVRCH(25); FullSequenceCh=0; break;
			case R.id.ibSingleCh26: BtnToSetDVRCH(26); FullSequenceCh=0; break;
			case R.id.ibSingleCh27: BtnToSetDVRCH(27); FullSequenceCh=0; break;
			case R.id.ibSingleCh28: BtnToSetDVRCH(28); FullSequenceCh=0; break;
			case R.id.ibSingleCh29: BtnToSetDVRCH(29); FullSequenceCh=0; break;
			case R.id.ibSingleCh30: BtnToSetDVRCH(30); FullSequenceCh=0; break;
			case R.id.ibSingleCh31: BtnToSetDVRCH(31); FullSequenceCh=0; break;
			case R.id.ibSingleCh32: BtnToSetDVRCH(32); FullSequenceCh=0; break;
			case R.id.ibSingleCh33: BtnToSetDVRCH(33); FullSequenceCh=0; break;
			case R.id.ibSingleCh34: BtnToSetDVRCH(34); FullSequenceCh=0; break;
			case R.id.ibSingleCh35: BtnToSetDVRCH(35); FullSequenceCh=0; break;
			case R.id.ibSingleCh36: BtnToSetDVRCH(36); FullSequenceCh=0; break;

			case R.id.ibAudioCh01: setAudioChOn(1); break;
			case R.id.ibAudioCh02: setAudioChOn(2); break;
			case R.id.ibAudioCh03: setAudioChOn(3); break;
			case R.id.ibAudioCh04: setAudioChOn(4); break;
			case R.id.ibAudioCh05: setAudioChOn(5); break;
			case R.id.ibAudioCh06: setAudioChOn(6); break;
			case R.id.ibAudioCh07: setAudioChOn(7); break;
			case R.id.ibAudioCh08: setAudioChOn(8); break;
			case R.id.ibAudioCh09: setAudioChOn(9); break;
			case R.id.ibAudioCh10: setAudioChOn(10); break;
			case R.id.ibAudioCh11: setAudioChOn(11); break;
			case R.id.ibAudioCh12: setAudioChOn(12); break;
			case R.id.ibAudioCh13: setAudioChOn(13); break;
			case R.id.ibAudioCh14: setAudioChOn(14); break;
			case R.id.ibAudioCh15: setAudioChOn(15); break;
			case R.id.ibAudioCh16: setAudioChOn(16); break;
			case R.id.ibAudioCh17: setAudioChOn(17); break;
			case R.id.ibAudioCh18: setAudioChOn(18); break;
			case R.id.ibAudioCh19: setAudioChOn(19); break;
			case R.id.ibAudioCh20: setAudioChOn(20); break;
			case R.id.ibAudioCh21: setAudioChOn(21); break;
			case R.id.ibAudioCh22: setAudioChOn(22); break;
			case R.id.ibAudioCh23: setAudioChOn(23); break;
			case R.id.ibAudioCh24: setAudioChOn(24); break;
			case R.id.ibAudioCh25: setAudioChOn(25); break;
			case R.id.ibAudioCh26: setAudioChOn(26); break;
			case R.id.ibAudioCh27: setAudioChOn(27); break;
			case R.id.ibAudioCh28: setAudioChOn(28); break;
			case R.id.ibAudioCh29: setAudioChOn(29); break;
			case R.id.ibAudioCh30: setAudioChOn(30); break;
			case R.id.ibAudioCh31: setAudioChOn(31); break;
			case R.id.ibAudioCh32: setAudioChOn(32); break;
			case R.id.ibAudioCh33: setAudioChOn(33); break;
			case R.id.ibAudioCh34: setAudioChOn(34); break;
			case R.id.ibAudioCh35: setAudioChOn(35); break;
			case R.id.ibAudioCh36: setAudioChOn(36); break;
			
			case R.id.ivPtzzoomin:
			case R.id.ivPtzzoomout:
			case R.id.ivPtzupleft:
			case R.id.ivPtzup:
			case R.id.ivPtzupright:
			case R.id.ivPtzleft:
			case R.id.ivPtzright:
			case R.id.ivPtzdownleft:
			case R.id.ivPtzdown:
			case R.id.ivPtzdownright:
			case R.id.ivPtzfocusnear:
			case R.id.ivPtzfocusfar:
			case R.id.ivPtziriso:
			case R.id.ivPtziris:
			case R.id.ivPtzisf:
			case R.id.ivPtzhome:
			case R.id.ivPtzgoto: showPtzSetupAnim(v.getId()); break;
			// These raw ids take the same PTZ setup path as the named PTZ views above.
			case 2022:
			case 2023:
			case 2024:
			case 2025:
			case 2026:
			case 2027:
			case 2028:
			case 2029:
			case 2030:
			case 2031:
			case 2032:
			case 2033:
			case 2034:
			case 2035:
			case 2036:
			case 2037:
			case 2038: showPtzSetupAnim(v.getId()); break;
			case R.id.ivAlarmOutDur00s: clickAlarmOutDurationBtn(0); break;
			case R.id.ivAlarmOutDur03s: clickAlarmOutDurationBtn(3); break;
			case R.id.ivAlarmOutDur05s: clickAlarmOutDurationBtn(5); break;
			case R.id.ivAlarmOutDur10s: clickAlarmOutDurationBtn(10); break;
			case R.id.ivAlarmOutDur20s: clickAlarmOutDurationBtn(20); break;
			case R.id.ivAlarmOutDur30s: clickAlarmOutDurationBtn(30); break;
			// Preset n is sent with n + 7 as its second argument; for example, preset 1 goes with
			// 8 and preset 6 with 13. A preset not yet stored only shows a toast.
			case R.id.tvPreset1: if (ko.CanGoPreset1) { clickPresetBtn(1,8); }
								 else { PelmetraLib.showToast(parent, R.string.PresetNotYet); } break;
			case R.id.tvPreset2: if (ko.CanGoPreset2) { clickPresetBtn(2,9); }
								 else { PelmetraLib.showToast(parent, R.string.PresetNotYet); } break;
			case R.id.tvPreset3: if (ko.CanGoPreset3) { clickPresetBtn(3,10); }
								 else { PelmetraLib.showToast(parent, R.string.PresetNotYet); } break;
			case R.id.tvPreset4: if (ko.CanGoPreset4) { clickPresetBtn(4,11); }
								 else { PelmetraLib.showToast(parent, R.string.PresetNotYet); } break;
			case R.id.tvPreset5: if (ko.CanGoPreset5) { clickPresetBtn(5,12); }
								 else { PelmetraLib.showToast(parent, R.string.PresetNotYet); } break;
			case R.id.tvPreset6: if (ko.CanGoPreset6) { clickPresetBtn(6,13); }
								 else { PelmetraLib.showToast(parent, R.string.PresetNotYet); } break;
			
			// Profile-based IP cameras take a profile index "0" to "3"; other devices take the
			// resolution name.
			case R.id.tvVR1080P: clickStreamTypeBtn((ko.IsIpcamProfile) ? "0" : "HD1080P"); break;
			case R.id.tvVR720P: clickStreamTypeBtn((ko.IsIpcamProfile) ? "1" : "HD720P"); break;
			case R.id.tvVRVGA: clickStreamTypeBtn((ko.IsIpcamProfile) ? "2" : "VGA"); break;
			case R.id.tvVRQVGA: clickStreamTypeBtn((ko.IsIpcamProfile) ? "3" : "QVGA"); break;
			
			default:
			{
				LOG(LL.E, "UI unknown event click.");
			}
		}
	}
}
