package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.pelmetra.widget.KScrollView;
import java.util.HashMap;
import java.util.Map;

public class LiveViewMobileUI extends Activity implements TypeDefine {
	public LiveViewMobileUI_Lib mUILib;
	private ViewPager vpPtzControl;
	private RelativeLayout rlPtzSetupBar;
	private static HashMap<String, HashMap<String, String>> recoverEZum;
	public boolean EZumRecover[];
	public LiveOO o = new LiveOO();
	private LinearLayout llThermalBar;
	public int[] LiveRec;
	public boolean[] EZumShowOn;
	public boolean bPortrait = true;
	public boolean PtzSetupShowFlag = false;
	public int ScreenHeight;
	private KScrollView svPtzControl_h;
	private int textColorBtnOn = 0;
	private int textColorBtnOff = 0;
	public Callback cb;
	public boolean IsGestureZoomFlag;
	private View.OnClickListener clickButton;
	
	private void updateStreamTypeBtn() {
		TextView tvSubStream = (TextView) findViewById(R.id.tvSubStream);
		TextView tvLiveStream = (TextView) findViewById(R.id.tvLiveStream);
		TextView tvRecordStream = (TextView) findViewById(R.id.tvRecordStream);
		String resolution = o.HighResolution;
		if (o.isPelmetraLiteIPCFlag) {
			boolean isLowBtn = o.liteipc.Resolution.equalsIgnoreCase("low");
			tvSubStream.setVisibility(View.VISIBLE);
			tvLiveStream.setVisibility(View.GONE);
			tvRecordStream.setVisibility(View.VISIBLE);
			tvSubStream.setText(getString(R.string.resLow));
			tvSubStream.setBackgroundResource(isLowBtn ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
			tvSubStream.setTextColor(isLowBtn ? textColorBtnOn : textColorBtnOff);
			tvSubStream.setOnClickListener(clickButton);
			tvRecordStream.setText(getString(R.string.resHigh));
			tvRecordStream.setBackgroundResource(isLowBtn ? R.drawable.btn_ptz_right_off : R.drawable.btn_ptz_right_on);
			tvRecordStream.setTextColor(isLowBtn ? textColorBtnOff : textColorBtnOn);
			tvRecordStream.setOnClickListener(clickButton);
		} else if(o.IsIPCam) {
			tvSubStream.setVisibility(View.GONE);
			tvLiveStream.setVisibility(View.GONE);
			tvRecordStream.setVisibility(View.GONE);
			TextView tvVR1080P = (TextView) findViewById(R.id.tvVR1080P);
			TextView tvVR720P = (TextView) findViewById(R.id.tvVR720P);
			TextView tvVRVGA = (TextView) findViewById(R.id.tvVRVGA);
			TextView tvVRQVGA = (TextView) findViewById(R.id.tvVRQVGA);
			if (o.IsIpcamProfile) {
				tvVR1080P.setText("Profile1");
				tvVR1080P.setVisibility(View.VISIBLE);
				tvVR1080P.setBackgroundResource(o.IpcamProfileUse == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
				tvVR1080P.setTextColor(o.IpcamProfileUse == 1 ? textColorBtnOn : textColorBtnOff);
				tvVR1080P.setOnClickListener(clickButton);
				tvVR720P.setText("Profile2");
				tvVR720P.setVisibility(View.VISIBLE);
				tvVR720P.setBackgroundResource(o.IpcamProfileUse == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
				tvVR720P.setTextColor(o.IpcamProfileUse == 2 ? textColorBtnOn : textColorBtnOff);
				tvVR720P.setOnClickListener(clickButton);
				tvVRVGA.setText("Profile3");
				// Profile mode "1" offers only Profile1 and Profile2.
				if(o.APPProfileMode.equals("1"))
					tvVRVGA.setVisibility(View.GONE);
				else
					tvVRVGA.setVisibility(View.VISIBLE);
				tvVRVGA.setBackgroundResource(o.IpcamProfileUse == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
				tvVRVGA.setTextColor(o.IpcamProfileUse == 3 ? textColorBtnOn : textColorBtnOff);
				tvVRVGA.setOnClickListener(clickButton);
				tvVRQVGA.setText("Profile4");
				if(o.APPProfileMode.equals("1"))
					tvVRQVGA.setVisibility(View.GONE);
				else
					tvVRQVGA.setVisibility(View.VISIBLE);
				// With a thermal profile, Profile4 is no longer the rightmost button, so it takes
				// the middle drawable and Profile5 takes the right one.
				if (o.IsIpcamThermal) {
					tvVRQVGA.setBackgroundResource(o.IpcamProfileUse == 4 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
					tvVRQVGA.setTextColor(o.IpcamProfileUse == 4 ? textColorBtnOn : textColorBtnOff);
					tvVRQVGA.setOnClickListener(clickButton);
					LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tvVRQVGA.getLayoutParams();
					p.rightMargin = sc(-1);
					tvVRQVGA.setLayoutParams(p);
					TextView tvProfile5 = (TextView) findViewById(R.id.tvProfile5);
					tvProfile5.setText("Profile5");
					tvProfile5.setVisibility(View.VISIBLE);
					tvProfile5.setBackgroundResource(o.IpcamProfileUse == 5 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
					tvProfile5.setTextColor(o.IpcamProfileUse == 5 ? textColorBtnOn : textColorBtnOff);
					tvProfile5.setOnClickListener(clickButton);
				} else {
					tvVRQVGA.setBackgroundResource(o.IpcamProfileUse == 4 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
					tvVRQVGA.setTextColor(o.IpcamProfileUse == 4 ? textColorBtnOn : textColorBtnOff);
					tvVRQVGA.setOnClickListener(clickButton);
				}
			} else { // Non Profile mode
				String vr = o.VideoResolution;
				// Set once a button is already shown to its left, so later buttons use the middle
				// drawable instead of the left one.
				boolean bAddCIF = false;
				if (vr.indexOf("HD1080P")!= -1) {
					bAddCIF = true;
					tvVR1080P.setVisibility(View.VISIBLE);
					tvVR1080P.setBackgroundResource(resolution.equals("HD1080P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
					tvVR1080P.setTextColor(resolution.equals("HD1080P") ? textColorBtnOn : textColorBtnOff);
					tvVR1080P.setOnClickListener(clickButton);
				}
				if (vr.indexOf("HD720P")!= -1) {
					tvVR720P.setVisibility(View.VISIBLE);
					if(bAddCIF)
						tvVR720P.setBackgroundResource(resolution.equals("HD720P") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
					else
						tvVR720P.setBackgroundResource(resolution.equals("HD720P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
					tvVR720P.setTextColor(resolution.equals("HD720P") ? textColorBtnOn : textColorBtnOff);
					tvVR720P.setOnClickListener(clickButton);
					bAddCIF = true;
				}
				if (vr.indexOf("VGA,")!= -1 || vr.indexOf(",VGA")!= -1 || vr.indexOf("D1,")!= -1|| vr.indexOf(",D1")!= -1) {
					tvVRVGA.setVisibility(View.VISIBLE);
					if(bAddCIF)
						tvVRVGA.setBackgroundResource((resolution.equals("VGA") || resolution.equals("D1")) ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
					else
						tvVRVGA.setBackgroundResource((resolution.equals("VGA") || resolution.equals("D1")) ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
					tvVRVGA.setTextColor((resolution.equals("VGA") || resolution.equals("D1")) ? textColorBtnOn : textColorBtnOff);
					tvVRVGA.setOnClickListener(clickButton);
					if (vr.indexOf("D1,")!= -1 || vr.indexOf(",D1")!= -1)
						tvVRVGA.setText("D1");
				}
				if (vr.indexOf("QVGA")!= -1 || vr.indexOf("CIF")!= -1) {
					tvVRQVGA.setVisibility(View.VISIBLE);
					// A HighResolution of "false" also marks this lowest button as selected.
					tvVRQVGA.setBackgroundResource((resolution.equals("QVGA") || resolution.equals("CIF") || resolution.equals("false")) ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
					tvVRQVGA.setTextColor((resolution.equals("QVGA") || resolution.equals("CIF") || resolution.equals("false")) ? textColorBtnOn : textColorBtnOff);
					tvVRQVGA.setOnClickListener(clickButton);
					if (vr.indexOf("CIF")!= -1)
						tvVRQVGA.setText("CIF");
				}
			}
		} else {
			if((o.IsNVR && o.IsSupportLiveStream) || o.IsSupportNvrStream) {
				tvLiveStream.setVisibility(View.VISIBLE);
				tvLiveStream.setBackgroundResource(resolution.equals("Live") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
				tvLiveStream.setTextColor(resolution.equals("Live") ? textColorBtnOn : textColorBtnOff);
				tvLiveStream.setOnClickListener(clickButton);
			} else {
				tvLiveStream.setVisibility(View.GONE);
			}
			// Sub stream counts as selected whenever the value is neither "Record" nor "Live".
			tvSubStream.setBackgroundResource((resolution.equals("Record") || resolution.equals("Live")) ? R.drawable.btn_ptz_left_off : R.drawable.btn_ptz_left_on);
			tvSubStream.setTextColor((resolution.equals("Record") || resolution.equals("Live")) ? textColorBtnOff : textColorBtnOn);
			tvSubStream.setOnClickListener(clickButton);
			tvRecordStream.setBackgroundResource(resolution.equals("Record") ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
			tvRecordStream.setTextColor(resolution.equals("Record") ? textColorBtnOn : textColorBtnOff);
			tvRecordStream.setOnClickListener(clickButton);
		}
	}

	private void clickStreamTypeBtn(String type) {
		if (o.isPelmetraLiteIPCFlag) {
			// The lite resolution toggles only while LiveRec[0] is not positive; otherwise the tap
			// is ignored.
			if (LiveRec[0] <= 0) {
				o.liteipc.Resolution = o.liteipc.Resolution.equals("high") ? "low" : "high";
				updateStreamTypeBtn();
				cb.clickSetPelmetraLiteResolution();
			}
		} else if(o.IsIPCam && o.IsIpcamProfile) {
			if(!o.Quality.equals(type)) {
				o.Quality = type;
				// Quality holds the zero-based profile index as text and IpcamProfileUse is
				// one-based, e.g. "0" becomes 1. A non-numeric type throws here.
				o.IpcamProfileUse = Integer.parseInt(o.Quality) + 1;
				cb.clickNewStreamType(type);
				if (IsGestureZoomFlag)
					showGestureZoomView(false);
				if (o.IsIpcamThermal)
					llThermalBar.setVisibility(o.IpcamProfileUse == 5 ? View.VISIBLE : View.GONE);
				updateStreamTypeBtn();
			}
		} else {
			
			// The VGA and QVGA buttons stand for D1 and CIF when the camera lists no VGA or QVGA,
			// matching the labels set in updateStreamTypeBtn.
			if (type.equals("VGA") && (o.VideoResolution.indexOf("VGA,") == -1 && o.VideoResolution.indexOf(",VGA") == -1))
				type = "D1";
			else if (type.equals("QVGA") && o.VideoResolution.indexOf("QVGA") == -1)
				type = "CIF";
			
			// Selecting the current stream again sends nothing.
			if(!o.HighResolution.equals(type)) {
				o.HighResolution = type;
				cb.clickNewStreamType(type);
				if (IsGestureZoomFlag)
					showGestureZoomView(false);
				updateStreamTypeBtn();
			}
		}
	}

    /**
     * Same path as a tap on a stream button, including the VGA/D1 and QVGA/CIF mapping.
     */
    public void setBackStreamTypePrev(String type) {
		clickStreamTypeBtn(type);
    }

	private void showEZumSetupPanel(int i) {
		if (PtzSetupShowFlag) {
			checkPtzSetupPanel(i);
			mUILib.GenEZumControlItems(cb.getNewCurrentCH(), i);
			tuneEZumSetupPanel(i, false);
		} else {
			// 0 matches none of the button ids passed in checkPtzSetupPanel.
			checkPtzSetupPanel(0);
		}
	}
	
	public void tuneEZumSetupPanel(final int i, boolean setMar) {
		// Only landscape repositions the panel; in portrait this method does nothing.
		if(!bPortrait) {
			if(setMar)
				setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
			// Hidden until the delayed task has read the button position and panel height and
			// placed the panel.
			rlPtzSetupBar.setVisibility(View.INVISIBLE);
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						// Landscape buttons use their portrait id plus 2000000, as the recover
						// button does (2032 + 2000000), so this finds the landscape button for
						// setup item i.
						ImageButton btn = (ImageButton) findViewById(i + 2000000);
						int h[] = new int[2];
						btn.getLocationOnScreen(h);
						int hs = rlPtzSetupBar.getHeight();
						// Keeps the panel's bottom on screen. For example, with ScreenHeight 1080,
						// a panel height of 400 and the button top at 800, 1200 > 1080, so the top
						// margin becomes 680 instead of 800.
						if((h[1] + hs) > ScreenHeight) {
							int mt = ScreenHeight - hs;
							setViewMargins(rlPtzSetupBar, sc(150), mt, sc(60), 0);
						} else {
							setViewMargins(rlPtzSetupBar, sc(150), h[1], sc(60), 0);
						}
					} catch (Exception e) {
						Log.e("GGG", "e=" + e.toString());
						e.printStackTrace();
					}
					// Runs even when the lookup above throws, so the panel never stays invisible.
					rlPtzSetupBar.setVisibility(View.VISIBLE);
				}
			}, 200);
		}
	}

	public void ShowEZumPtzBtns() {
		int ch = cb.getNewCurrentCH();
		EZumShowOn[ch] = !EZumShowOn[ch];
		// Holds the page index in portrait and the pixel scroll offset in landscape. The rebuild
		// below would reset either one.
		int oldScrollY = bPortrait ? vpPtzControl.getCurrentItem() : svPtzControl_h.getScrollY();
		if(!bPortrait)
			svPtzControl_h.setAlpha(0.2f);
		initPtzControlPanel();
		if (bPortrait)
			vpPtzControl.setCurrentItem(oldScrollY);
		else {
			final int scrollY = oldScrollY;
			// Posted so the scroll is applied after the rebuilt view is laid out. Alpha is
			// restored only once the old position is back.
			svPtzControl_h.post(new Runnable() {
				@Override
				public void run() {
					svPtzControl_h.scrollTo(0, scrollY);
					svPtzControl_h.setAlpha(1.0f);
				}
			});
		}
		if(EZumShowOn[ch]) {
			final int EZumChNo = ch;
			Handler h = new Handler();
			// Delayed so the recover button's state is set after the rebuilt panel is in place.
			h.postDelayed(new Runnable() {
				@Override 
				public void run() {
					updateEZumRecoverEn(EZumChNo);
				}
			}, 100);
		}
	}
	
	private void dialogRecoverEZum() {
		PelmetraLib.NewAlertDialogBuilder(this).setIcon(R.drawable.ic_dialog_alert_holo_light).setTitle(R.string.alert)
			.setMessage(R.string.ezumRecover).setNegativeButton(android.R.string.no,  new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
			@Override 
			public void onClick(DialogInterface dialog, int which) {
				RecoverEZumModify();
			}
		}).show();
	}
	
	/**
	 * Passes the opposite of the view's current selected state.
	 */
	protected void setRisetechSeurity(View v) {
		cb.setRisetechSeurity(!v.isSelected());
	}
	
	private void RecoverEZumModify() {
		int ch = cb.getNewCurrentCH();
		EZumRecover[ch] = false;
		updateEZumRecoverEn(ch);
		// myEZum is indexed from 0, while EZumRecover and EZumShowOn take the channel number,
		// which starts at 1.
		o.myEZum[ch - 1] = o.myEZumOrg[ch - 1];
		String chStr = "" + ch;
		HashMap<String, String> d = recoverEZum.get(chStr);
		// With no saved values, the flag is already cleared and myEZum restored, but no reset
		// command is sent.
		if(d == null)
			return;
		// Builds "command=reset&channel=3&data=k1:v1,k2:v2". j-- leaves only the first entry
		// without a leading comma. Pair order follows HashMap iteration and is not fixed.
		String cgi = "command=reset&channel=" + ch + "&data=";
		int j = 1;
		for(Map.Entry<String, String> i : d.entrySet()) {
			if(j-- == 1)
				;
			else
				cgi += ",";
			cgi += i.getKey() + ":" + i.getValue();
		}
		mUILib.showPtzCmdAnim();
		cb.sendEZumCGI(cgi);
		// Stores null so the next edit in updateEZumRecover starts a new map.
		recoverEZum.put(chStr, null);
	}
	
	private void updateEZumRecover(String cgi, String data) {
		try {
			int ch = cb.getNewCurrentCH(); // ch is from 1
			if(!EZumRecover[ch]) {
				EZumRecover[ch] = true;
				updateEZumRecoverEn(ch);
			}
			// Takes the third '&' field with "code=" removed, e.g. "a=1&b=2&code=7" gives "7".
			// With fewer fields this throws and is caught, but EZumRecover has already been set.
			String cd = cgi.split("&")[2].replace("code=", "");
			String chStr = "" + ch;
			HashMap<String, String> d = recoverEZum.get(chStr);
			if(d == null)
				d = new HashMap<String, String>();
			// Only the first value saved per code is kept, so recovery restores the value from
			// before the first change, not the latest one.
			if(d.get(cd) == null) {
				d.put(cd, data);
				recoverEZum.put(chStr, d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateEZumRecoverEn(int ch) {
		try {
			boolean en = EZumRecover[ch];
			if(bPortrait) {
				ImageButton btnRecover = (ImageButton) findViewById(2032);
				btnRecover.setEnabled(en);
				btnRecover.setImageResource(en ? R.drawable.ptz_ezum_recover : R.drawable.ptz_ezum_recover_d);
			} else {
				ImageButton btnRecover = (ImageButton) findViewById(2032 + 2000000);
				btnRecover.setEnabled(en);
				btnRecover.setImageResource(en ? R.drawable.ptz_ezum_recover_w : R.drawable.ptz_ezum_recover_d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void SetEZumBarValue(String cgi, String value, String save) {
		// A null value skips the local copy and the recover record, but the CGI is still sent.
		if (value != null) {
			int ch = cb.getNewCurrentCH(); // ch is from 1
			o.myEZum[ch - 1] = value;
			updateEZumRecover(cgi, save);
		}
		LOG(LL.V, "SetEZumBarValue CGI save: " + cgi);
		mUILib.showPtzCmdAnim();
		cb.sendEZumCGI(cgi);
	}
	
	public void checkPtzSetupPanel(final int i) {
		LOG(LL.V, "checkPtzSetupPanel("+i+")...");
		checkPtzSetupPanel(i, 3001, R.id.llAlarmOutCtrlPanel, R.drawable.ptz_alarm_out_ctrl, R.drawable.ptz_alarm_out_ctrl_b, R.drawable.ptz_alarm_out_ctrl_w);
		checkPtzSetupPanel(i, 3002, R.id.llOverHeadDoorPanel, R.drawable.ptz_door, R.drawable.ptz_door_b, R.drawable.ptz_door_w);
		checkPtzSetupPanel(i, 2028, R.id.llStreamType, R.drawable.ptz_source, R.drawable.ptz_source_b, R.drawable.ptz_source_w);
		// These six EZum items share one panel, llEzumPanel, and differ only in their icons.
		checkPtzSetupPanel(i, 2033, R.id.llEzumPanel, R.drawable.ptz_ezum_day_night, R.drawable.ptz_ezum_day_night_b, R.drawable.ptz_ezum_day_night_w);
		checkPtzSetupPanel(i, 2034, R.id.llEzumPanel, R.drawable.ptz_ezum_light_control, R.drawable.ptz_ezum_light_control_b, R.drawable.ptz_ezum_light_control_w);
		checkPtzSetupPanel(i, 2036, R.id.llEzumPanel, R.drawable.ptz_ezum_optical, R.drawable.ptz_ezum_optical_b, R.drawable.ptz_ezum_optical_w);
		checkPtzSetupPanel(i, 2035, R.id.llEzumPanel, R.drawable.ptz_ezum_noise, R.drawable.ptz_ezum_noise_b, R.drawable.ptz_ezum_noise_w);
		checkPtzSetupPanel(i, 2037, R.id.llEzumPanel, R.drawable.ptz_ezum_color, R.drawable.ptz_ezum_color_b, R.drawable.ptz_ezum_color_w);
		checkPtzSetupPanel(i, 2038, R.id.llEzumPanel, R.drawable.ptz_ezum_image_enhance, R.drawable.ptz_ezum_image_enhance_b, R.drawable.ptz_ezum_image_enhance_w);
		checkPtzSetupPanel(i, 2019, R.id.llAlarmOutDuration, R.drawable.ptz_alarmout, R.drawable.ptz_alarmout_b, R.drawable.ptz_alarmout_w);
		checkPtzSetupPanel(i, 2012, R.id.llPreset, R.drawable.ptz_preset, R.drawable.ptz_preset_b, R.drawable.ptz_preset_w);
		checkPtzSetupPanel(i, 2005, R.id.llLEDLevel, R.drawable.ptz_led, R.drawable.ptz_led_b, R.drawable.ptz_led_w);
		checkPtzSetupPanel(i, 2023, R.id.llShutterLevel, R.drawable.ptz_shutter_level, R.drawable.ptz_shutter_level_b, R.drawable.ptz_shutter_level_w);
		// The IR button is handled only when IR intensity is supported.
		if (o.myIRIntensity)
			checkPtzSetupPanel(i, 2004, R.id.llBbarIRI, R.drawable.ptz_ircontrol, R.drawable.ptz_ircontrol_b, R.drawable.ptz_ircontrol_w);
		checkPtzSetupPanel(i, 2024, R.id.WebViewHA, R.drawable.ptz_home_auto, R.drawable.ptz_home_auto_b, R.drawable.ptz_home_auto_w);
    	// The EZum sub panel is hidden after every check, whichever item was chosen.
    	LinearLayout llEzumSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
    	llEzumSubPanel.setVisibility(View.GONE);
	}

}
