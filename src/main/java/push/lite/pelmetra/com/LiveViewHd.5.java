package push.lite.pelmetra.com;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import com.pelmetra.widget.KScrollView;
import java.util.HashMap;
import java.util.Map;

public class LiveViewHd implements TypeDefine {

	public DeviceList parent;
	public LiveOO ko;
	public LiveViewHd_Live mLive;
	public LiveViewHdUI_Lib mUI;
	public int deviceId = 0;
	public boolean PtzOn = false;
	public boolean ePTZ_On = false;
	public int HotPointX = 0;
	public int HotPointY = 0;
	private int ScreenHeight = 0;
	public boolean PtzSetupShowFlag = false;
	private int PtzBtnKey = 0;
	public boolean NvrPtzSwipeForDPTZ = false;
	public boolean bRecord = false;
	private KScrollView svPtzControl;
	private static HashMap<String, HashMap<String, String>> recoverEZum;
	public boolean[] EZumShowOn;
	public boolean[] EZumRecover;
	public RelativeLayout rlPtzSetupBar;
	private ImageView ivQuickPTZ;
	public LiveTouchQuickPTZ myQuickPTZ;

	public void showPtzSetupAnim(int iKey) {
		LOG(LL.V, "showPtzSetupAnim(" + iKey + ")");

		// If another key's panel is open, it is closed first: the flag is cleared and that key's
		// panel is redrawn hidden, which also resets PtzBtnKey to 0 before the new key is handled.
		if (PtzBtnKey > 0 && PtzBtnKey != iKey && PtzSetupShowFlag == true) {
			PtzSetupShowFlag = false;
			showPtzSetupPanel(PtzBtnKey);
		}

		switch (iKey) {
		case 2006:
			mUI.clickSetPtzCommand(4);
			break;
		case 2007:
			mUI.clickSetPtzCommand(31);
			break;
		case 2008:
			mUI.clickSetPtzCommand(30);
			setDPTZ_OFF();
			break;
		case 2009:
			SetDPTZ();
			break;
		case 2010:
			mUI.clickSetPtzCommand(1);
			break;
		case 2011:
			mUI.clickSetPtzCommand(0);
			break;
		case 2013:
			mUI.clickSetPtzCommand(29);
			break;
		case 2014:
			SetFaceDetect();
			break;
		case 2015:
			mUI.clickSetPtzCommand(33);
			break;
		case 2016:
			mUI.clickSetPtzCommand(32);
			break;
		case 2017:
			mUI.clickSetPtzCommand(2);
			break;
		case 2018:
			mUI.clickSetPtzCommand(3);
			break;
		case 2020:
			SetEPTZ();
			break;
		case 2022:
			SetRecord();
			break;
		case 2025:
			mUI.clickSetPtzCommand(34);
			break;
		case 2026:
			SetPtzSwipe(true);
			break;
		case 2027:
			SetQuickPTZ(true);
			break;
		case 2029:
			SetFocusZone();
			break;
		case 2030:
			mLive.SetFrameRateControl();
			break;
		case 2031:
			ShowEZumPtzBtns();
			break;
		case 2032:
			dialogRecoverEZum();
			break;
		default:
			// Key 2019 acts directly only on IP cams or GoNvr, and key 2004 only when the device
			// has no IR intensity setting; otherwise both fall through to the panel toggle below.
			if (iKey == 2019 && (ko.IsIPCam || ko.IsGoNvr)) {
				SetAlarmOut();
				break;
			}
			if (iKey == 2004 && !ko.myIRIntensity) {
				SetIRControl();
				break;
			}

			// Toggles the setup bar, fading in when no panel is shown and fading out when one is.
			startAnimationBC(6, (!PtzSetupShowFlag) ? R.anim.fadein
					: R.anim.fadeout, rlPtzSetupBar, null, iKey);
			break;
		}
	}

	private void showPtzSetupPanel(int iKey) {

		LOG(LL.V, "showPtzSetupPanel = " + iKey + "  flag=" + PtzSetupShowFlag);

		rlPtzSetupBar.setVisibility((PtzSetupShowFlag == true) ? View.VISIBLE
				: View.INVISIBLE);

		// PtzBtnKey holds the key of the open panel, or 0 when none is open; the check at the top
		// of showPtzSetupPanelAnim relies on this.
		PtzBtnKey = (PtzSetupShowFlag == true) ? iKey : 0;
		showPtzSetupButtons(iKey);
	}

	/**
	 * Show each PTZ Setup Button Panel
	 * 
	 * @param iKey
	 */
	private void showPtzSetupButtons(int iKey) {
		ImageButton ibTmp = (ImageButton) findViewById(iKey);
		if (ibTmp == null) {
			LOG(LL.W, "showPtzSetupButtons(" + iKey
					+ ") but button is null!!!");
			return;
		}
		LOG(LL.V, "showPtzSetupButtons...");

		int[] location = new int[2];
		int top_tmp = 0;
		int BackColor = android.R.color.transparent;

		// EZum keys 2033 to 2038 start at the top with a transparent background, because
		// tuneEZumSetupPanel moves the bar and sets its color once the layout is known.
		if (iKey >= 2033 && iKey <= 2038) {
			top_tmp = 0;
			BackColor = android.R.color.transparent;
		} else {
			ibTmp.getLocationOnScreen(location);

			// Places the bar sc(24) above the button, clamped to 0 so it never starts above the
			// screen.
			top_tmp = location[1] - sc(24);

			if (top_tmp < 0) {
				top_tmp = 0;
			}

			BackColor = parent.getResources().getColor(R.color.live_bar_h_bg);
		}

		mUI.setViewMargins(rlPtzSetupBar, 0, top_tmp, sc(60), 0);

		rlPtzSetupBar.setBackgroundColor(BackColor);

		switch (iKey) {
		case 2004:
			showIRIntensityPanel();
			break;

		case 2019:
			showAlarmOutDurationPanel();
			break;

		case 2012:
			showPresetPanel();
			break;

		case 2024:
			// show Hue, Alpha
			showHaPanel();
			break;

		case 2005:
			showLEDLevelPanel();
			break;

		case 2023:
			showShutterLevelPanel();
			break;

		case 2028:
			showStreamTypePanel();
			break;
		case 2033:
		case 2034:
		case 2035:
		case 2036:
		case 2037:
		case 2038:
			showEZumSetupPanel(iKey);
			break;
		}
	}

	/**
	 * Show Stream Type Panel
	 */
	private void showStreamTypePanel() {
		if (PtzSetupShowFlag == true) {
			mUI.checkPtzSetupPanel(2028);
			mUI.updateStreamTypeBtn();
		} else {
			mUI.checkPtzSetupPanel(0);
		}
	}

	/**
	 * Switch to the selected stream type
	 * 
	 * @param sValue
	 */
	private void clickStreamTypeBtn(String sValue) {
		if (ko.IsIPCam && ko.IsIpcamProfile) {
			if (!ko.Quality.equals(sValue)) {
				ko.Quality = sValue;
				// IpcamProfileUse is one more than the numeric quality, e.g. Quality "0" gives
				// profile 1. A value that is not a number throws NumberFormatException here.
				ko.IpcamProfileUse = Integer.parseInt(ko.Quality) + 1;
				mLive.setNewStreamType(ko.Quality, "");
				mUI.updateStreamTypeBtn();
			}
		} else {
			// Falls back to D1 when neither "VGA," nor ",VGA" appears in VideoResolution, and QVGA
			// falls back to CIF when "QVGA" is absent.
			if (sValue.equals("VGA")
					&& ko.VideoResolution.indexOf("VGA,") == -1
					&& ko.VideoResolution.indexOf(",VGA") == -1) {
				sValue = "D1";
			} else if (sValue.equals("QVGA")
					&& ko.VideoResolution.indexOf("QVGA") == -1) {
				sValue = "CIF";
			}

			if (!ko.HighResolution.equals(sValue)) {
				// The previous resolution is kept so setNewStreamType receives both the new and
				// the old value.
				ko.PrevHighResolution = ko.HighResolution;
				ko.HighResolution = sValue;
				mLive.setNewStreamType(ko.HighResolution,
						ko.PrevHighResolution);
				mUI.updateStreamTypeBtn();
			}
		}
	}

	public void setBackStreamTypePrev(String sValue) {
		clickStreamTypeBtn(sValue);
	}

	/**
	 * Show Shutter Level Setup Panel
	 */
	private void showShutterLevelPanel() {
		if (PtzSetupShowFlag == true) {
			mUI.checkPtzSetupPanel(2023);

			mUI.updateShutterLevelBtn();

		} else {
			mUI.checkPtzSetupPanel(0);
		}
	}

	/**
	 * Update the Shutter Level seek bar
	 */
	public void updateShutterLevelProgress(String sValue) {
		// A missing seek bar or a value that is not a number is only logged, and the bar keeps its
		// old progress.
		try {
			((SeekBar) findViewById(R.id.sbBbarShutter)).setProgress(Integer
					.parseInt(sValue));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AAA", "e=" + e.toString());

		}
	}

	/**
	 * Show LED Level Setup Panel
	 */
	private void showLEDLevelPanel() {
		if (PtzSetupShowFlag == true) {
			mUI.checkPtzSetupPanel(2005);
			mUI.updateLEDLevelBtn();
		} else {
			mUI.checkPtzSetupPanel(0);
		}
	}

	/**
	 * Update the LED Level seek bar
	 */
	public void updateLEDLevelProgress(String sValue) {
		try {
			((SeekBar) findViewById(R.id.sbBbarLED)).setProgress(Integer
					.parseInt(sValue));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AAA", "e=" + e.toString());
		}
	}

	/**
	 * Show IR Intensity Setup Panel
	 */
	private void showIRIntensityPanel() {
		if (PtzSetupShowFlag == true) {
			mUI.checkPtzSetupPanel(2004);
			mUI.updateIRIntensityBtn();
			mLive.SetPtzButton(9996, 0);
		} else {
			mUI.checkPtzSetupPanel(0);

		}
	}

	/**
	 * Set IR Intensity Value, 10:Enhance (asks for confirmation first)
	 * 
	 * @param iValue
	 */
	private void SetIRI(int iValue) {
		// Selecting the current value does nothing; 10 (Enhance) is sent only after the user
		// confirms.
		if (iValue == ko.IRIntensityValue) {
			return;
		}

		if (iValue == 10) {
			IRI_EnhanceConfirm();
		} else {
			mLive.SetPtzButton(9995, iValue);
		}
	}

	/**
	 * IR Intensity Enhance Confirm, handler for dialog callback.
	 */
	private void IRI_EnhanceConfirm() {
		PelmetraLib.NewAlertDialogBuilder(parent)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.alert)
				.setMessage(R.string.irienhance)
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// IR Intensity Enhance
								mLive.SetPtzButton(9995, 10);
							}
						}).show();
	}

	/**
	 * Show ALARMOUT Duration Panel
	 */
	private void showAlarmOutDurationPanel() {
		if (PtzSetupShowFlag == true) {
			mUI.checkPtzSetupPanel(2019);
			mUI.updateAlarmOutDurationBtn();
		} else {
			mUI.checkPtzSetupPanel(0);
		}
	}

	/**
	 * Set ALARMOUT Duration Value.
	 * 
	 * @param iValue
	 */
	private void clickAlarmOutDurationBtn(int iValue) {
		if (mUI.iAlarmoutDuration != iValue) {
			mUI.iAlarmoutDuration = iValue;
			clickAlarmOutDuration(iValue);

			ImageButton b = ((ImageButton) findViewById(2019));
			if (b != null) {
				b.setImageResource(R.drawable.ptz_alarmout_r);
			}

			mUI.updateAlarmOutDurationBtn();
		}
	}

	public void clickAlarmOutDuration(int iValue) {
		PelmetraLib.SetPref(parent, "ALARMOUT_DURATION", iValue + "");
		PelmetraLib.pref_alarmout_duration = iValue + "";

		// A duration of 0 resets the button after 999 seconds; any other value is that many
		// seconds.
		testClearAlarmout((iValue == 0) ? 999 : iValue);
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(2019, 1);
	}

	/**
	 * Clear the selected preset after a short delay.
	 */
	public void clearAllPresetBtn() {
		Message msg = clearHandler.obtainMessage(98);
		// Removing any pending message first means repeated clicks restart the 2 second timer
		// instead of queuing several resets.
		clearHandler.removeMessages(98);
		clearHandler.sendMessageDelayed(msg, 2000);
	}

	Handler clearHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 99:
				backAlarmOutDurationBtn();
				break;
			case 98:
				// -1 marks no preset as selected.
				setPresetBtn(-1);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Reset the Alarmout button after iTime seconds.
	 * 
	 * @param iTime
	 */
	private void testClearAlarmout(int iTime) {
		Message msg = clearHandler.obtainMessage(99);
		clearHandler.removeMessages(99);
		// The delay is given in seconds, so 999 becomes 999000 ms.
		clearHandler.sendMessageDelayed(msg, iTime * 1000);
	}

	private void backAlarmOutDurationBtn() {
		mUI.iAlarmoutDuration = -1;
		ImageButton b = ((ImageButton) findViewById(2019));
		if (b != null) {
			b.setImageResource(R.drawable.ptz_alarmout_b);
		}

		mUI.updateAlarmOutDurationBtn();
	}

	/**
	 * Show Preset Panel
	 */
	private void showPresetPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(2012);
			mUI.updatePresetBtn();
		} else {
			mUI.checkPtzSetupPanel(0);
		}
	}

	/**
	 * Set current preset value if user click the button.
	 * 
	 * @param iPreset
	 */
	private void setPresetBtn(int iPreset) {
		// Updating preset status.
		mUI.iPreset = iPreset;
		mUI.updatePresetBtn();
	}

	/**
	 * Set selected preset and update button visibility.
	 * 
	 * @param iPreset
	 * @param iCommand
	 */
	public void clickPresetBtn(int iPreset, int iCommand) {
		if (mUI.iPreset != iPreset) {
			setPresetBtn(iPreset);

			mUI.clickSetPtzCommand(iCommand);
		}
	}

	/**
	 * Show Hue, Alpha Panel
	 */
	private void showHaPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(2024);
			mUI.setHA();
		} else {
			mUI.checkPtzSetupPanel(0);
		}
	}

	/**
	 * Show EZumSetup panel
	 */
	private void showEZumSetupPanel(int iKey) {
		if (PtzSetupShowFlag == true) {
			// The bar is nearly transparent until tuneEZumSetupPanel has placed it, and is
			// restored to full alpha afterwards.
			rlPtzSetupBar.setAlpha(0.1f);
			mUI.checkPtzSetupPanel(iKey);
			int CH = mLive.NVR_SINGLE_CH[deviceId];
			mUI.GenEZumControlItems(CH, iKey);
			tuneEZumSetupPanel(iKey, false);
		} else {
			mUI.checkPtzSetupPanel(0);
		}
	}

	public void tuneEZumSetupPanel(final int ResId, boolean bFix) {
		if (bFix) {
			mUI.setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
		}
		rlPtzSetupBar.setVisibility(View.INVISIBLE);
		// The 200 ms delay lets layout finish so the button position and bar height are known. The
		// bar is made visible again even if the lookup throws.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					ImageButton btnTemp = ((ImageButton) findViewById(ResId));
					int[] location = new int[2];
					btnTemp.getLocationOnScreen(location);

					int mLocationTop;
					int mHeight = rlPtzSetupBar.getHeight() + sc(48);

					// If the bar would run past the bottom of the screen, it is moved up so it
					// ends sc(24) above the bottom edge; the top is then clamped to 0.
					if (location[1] + mHeight > ScreenHeight) {
						mLocationTop = ScreenHeight - mHeight - sc(24);
					} else {
						mLocationTop = location[1] - sc(24);
					}

					if (mLocationTop < 0) {
						mLocationTop = 0;
					}
					mUI.setViewMargins(rlPtzSetupBar, sc(150), mLocationTop,
							sc(60), 0);
				} catch (Exception e) {
					LOG(LL.E, "e=" + e.toString());
					e.printStackTrace();
				}
				rlPtzSetupBar.setVisibility(View.VISIBLE);
				rlPtzSetupBar.setBackgroundColor(parent.getResources().getColor(
						R.color.live_bar_h_bg));
				rlPtzSetupBar.setAlpha(1.0f);
			}
		}, 200);
	}

	public void ShowEZumPtzBtns() {

		// EZumShowOn and EZumRecover are indexed by the channel number itself, while myEZum uses
		// channel - 1.
		final int EZumChNo = mLive.NVR_SINGLE_CH[deviceId];
		EZumShowOn[EZumChNo] = !EZumShowOn[EZumChNo];

		// The scroll offset is saved before the panel is rebuilt and restored in a post, once the
		// new layout exists; the dimmed alpha hides the jump.
		final int iY = svPtzControl.getScrollY();
		svPtzControl.setAlpha(0.2f);

		initPtzControlPanel();

		svPtzControl.post(new Runnable() {
			public void run() {
				svPtzControl.scrollTo(0, iY);
				svPtzControl.setAlpha(1.0f);
			}
		});

		if (EZumShowOn[EZumChNo]) {
			// Delayed so the rebuilt panel already contains button 2032 when its enabled state is
			// applied.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					updateEZumRecoverEn(EZumChNo);
				}
			}, 100);
		}
	}

	private void dialogRecoverEZum() {
		PelmetraLib.NewAlertDialogBuilder(parent)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.alert)
				.setMessage(R.string.ezumRecover)
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								RecoverEZumModify();
							}
						}).show();
	}

	private void RecoverEZumModify() {
		int EZumChNo = mLive.NVR_SINGLE_CH[deviceId];
		EZumRecover[EZumChNo] = false;
		updateEZumRecoverEn(EZumChNo);
		// Restores the original values for the channel; myEZum is zero-based, so channel 1 is
		// index 0.
		ko.myEZum[EZumChNo - 1] = ko.myEZumOrg[EZumChNo - 1];
		String key = EZumChNo + "";
		// recoverEZum is static and keyed by the channel number as a string. It holds one value
		// per code; nothing is sent when no change was recorded.
		HashMap<String, String> hm = recoverEZum.get(key);
		if (hm == null)
			return;

		String iLens = "1";
		// Builds e.g. "command=reset&channel=3&data=a:1,b:2". Entries follow HashMap iteration
		// order, not the order they were recorded.
		String cgiCmd = "command=reset" + "&channel=" + EZumChNo + "&data=";
		for (Map.Entry<String, String> entry : hm.entrySet()) {
			// iLens only marks the first entry, so commas go between entries and not before the
			// first one.
			if (iLens == "1") {
				iLens = "0";
			} else {
				cgiCmd = cgiCmd + ",";
			}
			cgiCmd = cgiCmd + entry.getKey() + ":" + entry.getValue();
		}
		mUI.showPtzCmdAnim();
		mLive.setEZumCGI(cgiCmd);
		// Storing null makes the next change on this channel start a fresh map.
		recoverEZum.put(key, null);
	}

	private void updateEZumRecover(String cgi, String iNew) {
		try {
			int EZumChNo = mLive.NVR_SINGLE_CH[deviceId];
			if (!EZumRecover[EZumChNo]) {
				EZumRecover[EZumChNo] = true;
				updateEZumRecoverEn(EZumChNo);
			}

			String[] tmp = cgi.split("&");
			// The third '&' field is expected to be "code=..."; e.g. "x&y&code=Z" gives "Z". A
			// malformed string is swallowed by the catch, but the recover button has already been
			// enabled.
			String iCode = tmp[2].replace("code=", "");

			String key = EZumChNo + "";
			HashMap<String, String> hm = recoverEZum.get(key);
			if (hm == null) {
				hm = new HashMap<String, String>();
			}

			String recover = hm.get(iCode);
			// Only the first value recorded for a code is kept; later changes to the same code do
			// not overwrite it.
			if (recover == null) {
				hm.put(iCode, iNew);
				recoverEZum.put(key, hm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateEZumRecoverEn(int EZumChNo) {
		try {
			boolean bEn = EZumRecover[EZumChNo];
			ImageButton btn = (ImageButton) findViewById(2032);
			btn.setEnabled(bEn);
			btn.setImageResource(bEn ? R.drawable.ptz_ezum_recover_w
					: R.drawable.ptz_ezum_recover_d);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SetEZumBarValue(String key, String oldV, String newV) {
		// A null oldV records nothing for recovery, but the command is still sent.
		if (oldV != null) {
			ko.myEZum[mLive.NVR_SINGLE_CH[deviceId] - 1] = oldV;
			updateEZumRecover(key, newV);
		}
		LOG(LL.V, "SetEZumBarValue CGI save: " + key);
		mUI.showPtzCmdAnim();
		mLive.setEZumCGI(key);
	}

	/**
	 * Set PTZ Swipe
	 */
	private void SetPtzSwipe(boolean isClick) {
		ImageButton btn = (ImageButton) findViewById(2026);

		if (isClick) {
			PtzOn = !PtzOn;

			if (btn != null) {
				btn.setImageResource(PtzOn ? R.drawable.ptz_swipe_r
						: R.drawable.ptz_swipe_w);
				btn.setEnabled(true);
			}

			PelmetraLib.showToast(parent, (PtzOn ? R.string.ptzOn
					: R.string.ptzOff));

			if (PtzOn) {
				mUI.updateImageSize(deviceId, R.id.ivMyLiveView);
			}
		} else {
			// A non-click call always forces swipe off and greys out and disables the button.
			PtzOn = false;

			if (btn != null) {
				btn.setImageResource(R.drawable.ptz_swipe_g);
				btn.setEnabled(false);
			}
		}

	}

	/**
	 * Turn DPTZ off if it is on
	 */
	private void setDPTZ_OFF() {
		// Toggles only when DPTZ is supported and currently on, so DPTZ is never switched on from
		// here.
		if (ko.myPtzDPTZ && ko.myPtzDPTZOn) {
			SetDPTZ();
		}
	}

	/**
	 * Set DPTZ.
	 */
	private void SetDPTZ() {
		ko.myPtzDPTZOn = !ko.myPtzDPTZOn;

		mUI.showPtzControlBtn(2009); // update image
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(2009, 0);

		// Reset Swipe
		if (ko.myPtzDPTZOn && !PtzOn) {
			SetPtzSwipe(true);
		} else if (NvrPtzSwipeForDPTZ && !ko.myPtzDPTZOn) {
			SetPtzSwipe(false);
		}
	}

	/**
	 * Set EPTZ.
	 */
	public void SetEPTZ() {
		ePTZ_On = !ePTZ_On;
		mUI.showPtzControlBtn(2020); // update image
		mLive.setEPTZ();
	}

	private void SetQuickPTZ(boolean isClick) {
		LOG(LL.D, "SetQuickPTZ(" + isClick + ") ko.myQuickPtzOn="
				+ ko.myQuickPtzOn);

		// The state toggles even when isClick is false; the toast and the lazy creation of
		// myQuickPTZ happen only on a click.
		ko.myQuickPtzOn = !ko.myQuickPtzOn;

		mUI.showPtzControlBtn(2027); // update image
		LOG(LL.D, "SetQuickPTZ(" + isClick + ") ko.myQuickPtzOn="
				+ ko.myQuickPtzOn);
		ivQuickPTZ.setVisibility((ko.myQuickPtzOn) ? View.VISIBLE : View.GONE);

		if (isClick) {
			PelmetraLib.showToast(parent, (ko.myQuickPtzOn ? R.string.quickPtzOn
					: R.string.quickPtzOff));
			if (myQuickPTZ == null) {
				initQuickPTZ();
			}
		}
	}

	private void initQuickPTZ() {
		LiveTouchQuickPTZ.QPtzCallback qcb = new LiveTouchQuickPTZ.QPtzCallback() {
			@Override
			public void _SetQuickPtzZoomMaxAnim(int x, int y) {
				// The hot point is stored before the zoom-max command is sent.
				HotPointX = x;
				HotPointY = y;
				mUI.showPtzZoomMaxAnim(true);
				mLive.SetPtzButton(9998, 1);
				mUI.SetPtzZoomMax();
			}

			@Override
			public void _SetQuickPtzTouchDownAnim(int x, int y) {
				mUI.showQuickPtzTouchDownAnim(x, y);
			}

			@Override
			public void _HidePtzIconAll() {
				mUI._HidePtzIconAll();
			}

			@Override
			public void _ShowPtzMoveIcon(int dir) {
				mUI._ShowPtzMoveIcon(dir, true);
			}

			@Override
			public void _SetQuickPtzZoomInMore() {
				mUI.clickSetPtzCommand(6);
				mUI.showZoomInMore(true);
			}

			@Override
			public void _SetQuickPtzZoomOutMore() {
				mUI.clickSetPtzCommand(7);
				mUI.showZoomInMore(false);
			}
		};

		myQuickPTZ = new LiveTouchQuickPTZ(ko, qcb);

	}

	/**
	 * Set Face Detect
	 */
	private void SetFaceDetect() {
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(2014, 0);
	}

	/**
	 * Set Focus Zone
	 */
	private void SetFocusZone() {
		ImageButton b = ((ImageButton) findViewById(2029));
		if (b != null) {
			b.setImageResource(R.drawable.ptz_focus_zone_r);
		}

		PelmetraLib.showToast(parent, "will set FocusZone");
	}

	/**
	 * Set Manual Recording, 1:Enable recording, 0:Disable recording
	 */
	private void SetRecord() {
		// The flag is toggled before the command so the button image and the value sent (1 or 0)
		// agree.
		bRecord = !bRecord;
		updateRecordBtn();
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(2022, bRecord ? 1 : 0);
	}

	public void updateRecordBtn() {
		ImageButton b = ((ImageButton) findViewById(2022));
		if (b != null) {
			b.setImageResource(bRecord ? R.drawable.ptz_manual_record_r
					: R.drawable.ptz_manual_record_w);
		}
	}

}
