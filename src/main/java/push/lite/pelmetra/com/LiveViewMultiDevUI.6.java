package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.pelmetra.widget.KScrollView;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;

public class LiveViewMultiDevUI extends Activity implements TypeDefine {
	private Context mContext;
	
	public int M_SINGLE_CH = 0;
	
	public LiveViewMultiDevUI_Lib mUILib;
	
	public LiveOO o;
	public int deviceId;
	
	public WebView mWebViewHA;
	public HAOO mHA;
	
	public boolean bPortrait;
	
	public boolean PtzSetupShowFlag = false;
	
	public boolean RelayPanelShowFlag = false;
	
	private int textColorBtnOn;
	private int textColorBtnOff;
	
	private int ScreenHeight;
	
	public boolean IsGestureZoomFlag = false;
	public Callback cb;
	
	private Handler handlerHideHA;
	private View.OnClickListener clickButton;
	private RelativeLayout rlPtzSetupBar;
	
	private ViewPager vpPtzControl;
	private KScrollView svPtzControl_h;
	
	public boolean[] EZumShowOn;
	public boolean[] EZumRecover;
	// eZum values changed per "<MAC>-<channel>", kept so they can be reset later
	private static HashMap<String, HashMap<String, String>> recoverEZum;
	
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			LOG(TypeDefine.LL.V, "from HA web alert -> " + message);
			PelmetraLib.NewAlertDialogBuilder(mContext)
				.setIcon(R.drawable.ic_dialog_alert_holo_light).setTitle(R.string.alert).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
			// Confirming releases the page's blocked alert() call, and returning true stops the
			// WebView from showing a dialog of its own.
			result.confirm();
			return true;
		}
	}
	
	private void setHA() {
		// When HA is absent or disabled, only the log line below runs.
		if(mHA != null && mHA.HA_Enable) {
			LOG(TypeDefine.LL.V, "HA_Path = " + mHA.HA_Path);
			try {
				mWebViewHA = (WebView) findViewById(R.id.WebViewHA);
				// Colour 0 is fully transparent, so whatever lies beneath the HA layer shows
				// through.
				mWebViewHA.setBackgroundColor(0);
				mWebViewHA.getSettings().setJavaScriptEnabled(true);
				mWebViewHA.setWebChromeClient(new MyWebChromeClient());
				mWebViewHA.getSettings().setAllowUniversalAccessFromFileURLs(true);
				mWebViewHA.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						// hand the camera login to the HA page as escaped JS string literals
						String script = "CamURI = " + JSONObject.quote(String.valueOf(o.URI)) + ";";
						script = script + "CamUserName = " + JSONObject.quote(String.valueOf(o.Username)) + ";";
						script = script + "CamPassword = " + JSONObject.quote(String.valueOf(o.Password)) + ";";
						// This runs after every finished load, reloads included, so the values are
						// set again each time.
						mWebViewHA.loadUrl("javascript:(function(){" + script + "})()");
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						PelmetraLib.showToast(mContext, R.string.connect_error_text);
						hideWebViewHA();
					}
				});
				// JavascriptInterface methods are called on a WebView background thread, so
				// setHide goes through hideWebViewHA rather than touching views directly.
				mWebViewHA.addJavascriptInterface(new Object() {
					@JavascriptInterface
					public void setHide() {
						hideWebViewHA();
					}
					
					@JavascriptInterface
					public void init(int width, int height, String info) {
						// A failure here is ignored, which leaves the previous HA_Width and
						// HA_Height in place.
						try {
							mHA.HA_Width = width;
							mHA.HA_Height = height;
							LOG(TypeDefine.LL.V, "init().... " + mHA.HA_Width + "x" + mHA.HA_Height + "  " + info);
						} catch (Exception e) {
						}
					}
				}, "android");
				mWebViewHA.loadUrl("file:///" + mHA.HA_Path);
				mWebViewHA.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				hideWebViewHA();
			}
		}
		LOG(TypeDefine.LL.V, "setHA()....");
	}
	
	private void hideWebViewHA() {
		// Hiding is posted through the handler so that the JavaScript bridge, the WebView
		// callbacks and the setup catch all share one path.
		handlerHideHA.sendEmptyMessage(0);
	}
	
	private void updateStreamTypeBtn() {
		TextView tvSubStream = (TextView) findViewById(R.id.tvSubStream);
		TextView tvLiveStream = (TextView) findViewById(R.id.tvLiveStream);
		TextView tvRecordStream = (TextView) findViewById(R.id.tvRecordStream);
		TextView tv1080P = (TextView) findViewById(R.id.tvVR1080P);
		TextView tv720P = (TextView) findViewById(R.id.tvVR720P);
		TextView tvVGA = (TextView) findViewById(R.id.tvVRVGA);	// or D1
		TextView tvQVGA = (TextView) findViewById(R.id.tvVRQVGA);	// or CIF
		
		String HighResolution = o.HighResolution;
        
		if(o.IsIPCam) {
			tvSubStream.setVisibility(View.GONE);
			tvLiveStream.setVisibility(View.GONE);
			tvRecordStream.setVisibility(View.GONE);
			// In profile mode the four resolution buttons are reused as Profile1 to Profile4. The
			// highlighted one is IpcamProfileUse, from 1 to 4.
			if(o.IsIpcamProfile) {
				tv1080P.setText("Profile1");
				tv1080P.setVisibility(View.VISIBLE);
				tv1080P.setBackgroundResource(o.IpcamProfileUse == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
				tv1080P.setTextColor(o.IpcamProfileUse == 1 ? textColorBtnOn : textColorBtnOff);
				tv1080P.setOnClickListener(clickButton);
				
				tv720P.setText("Profile2");
				tv720P.setVisibility(View.VISIBLE);
				tv720P.setBackgroundResource(o.IpcamProfileUse == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
				tv720P.setTextColor(o.IpcamProfileUse == 2 ? textColorBtnOn : textColorBtnOff);
				tv720P.setOnClickListener(clickButton);
				
				tvVGA.setText("Profile3");
				// When APPProfileMode is "1", only profiles 1 and 2 are offered.
				if(o.APPProfileMode.equals("1"))
					tvVGA.setVisibility(View.GONE);
				else
					tvVGA.setVisibility(View.VISIBLE);
				tvVGA.setBackgroundResource(o.IpcamProfileUse == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
				tvVGA.setTextColor(o.IpcamProfileUse == 3 ? textColorBtnOn : textColorBtnOff);
				tvVGA.setOnClickListener(clickButton);
				
				tvQVGA.setText("Profile4");
				if(o.APPProfileMode.equals("1"))
					tvQVGA.setVisibility(View.GONE);
				else
					tvQVGA.setVisibility(View.VISIBLE);
				tvQVGA.setBackgroundResource(o.IpcamProfileUse == 4 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
				tvQVGA.setTextColor(o.IpcamProfileUse == 4 ? textColorBtnOn : textColorBtnOff);
				tvQVGA.setOnClickListener(clickButton);
			} else {
				// Buttons whose resolution is absent from VideoResolution are not hidden here;
				// they keep their earlier visibility.
				String VideoResolution = o.VideoResolution;
				
				/** * Resolution */
				boolean resolutionOn = false;
				if(VideoResolution.indexOf("HD1080P") != -1) {
					tv1080P.setVisibility(View.VISIBLE);
					tv1080P.setBackgroundResource(HighResolution.equals("HD1080P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
					tv1080P.setTextColor(HighResolution.equals("HD1080P") ? textColorBtnOn : textColorBtnOff);
					tv1080P.setOnClickListener(clickButton);
					resolutionOn = true;
				}
				if(VideoResolution.indexOf("HD720P") != -1) {
					tv720P.setVisibility(View.VISIBLE);
					if(resolutionOn)
						tv720P.setBackgroundResource(HighResolution.equals("HD720P") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
					else
						tv720P.setBackgroundResource(HighResolution.equals("HD720P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
					tv720P.setTextColor(HighResolution.equals("HD720P") ? textColorBtnOn : textColorBtnOff);
					tv720P.setOnClickListener(clickButton);
					resolutionOn = true;
				}
				if(VideoResolution.indexOf("VGA,") != -1 || VideoResolution.indexOf(",VGA") != -1 || 
					VideoResolution.indexOf("D1,") != -1 || VideoResolution.indexOf(",D1") != -1) {
					tvVGA.setVisibility(View.VISIBLE);
					if(resolutionOn)
						tvVGA.setBackgroundResource((HighResolution.equals("VGA") || HighResolution.equals("D1")) ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
					else
						tvVGA.setBackgroundResource((HighResolution.equals("VGA") || HighResolution.equals("D1")) ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
					tvVGA.setTextColor((HighResolution.equals("VGA") || HighResolution.equals("D1")) ? textColorBtnOn : textColorBtnOff);
					tvVGA.setOnClickListener(clickButton);
					// The label changes to D1 only when the list names D1; otherwise the layout's
					// text is kept.
					if(VideoResolution.indexOf("D1,") != -1 || VideoResolution.indexOf(",D1") != -1)
						tvVGA.setText("D1");
				}				
				if(VideoResolution.indexOf("QVGA") != -1 || VideoResolution.indexOf("CIF") != -1) {
					tvQVGA.setVisibility(View.VISIBLE);
					// A HighResolution of "false" also selects the lowest button.
					tvQVGA.setBackgroundResource((HighResolution.equals("QVGA") || HighResolution.equals("CIF") || HighResolution.equals("false")) ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
					tvQVGA.setTextColor((HighResolution.equals("QVGA") || HighResolution.equals("CIF") || HighResolution.equals("false")) ? textColorBtnOn : textColorBtnOff);
					tvQVGA.setOnClickListener(clickButton);
					if(VideoResolution.indexOf("CIF") != -1)
						tvQVGA.setText("CIF");
				}
			}
		} else {
			tv1080P.setVisibility(View.GONE);
			tv720P.setVisibility(View.GONE);
			tvVGA.setVisibility(View.GONE);
			tvQVGA.setVisibility(View.GONE);
			
			tvSubStream.setVisibility(View.VISIBLE);
			tvRecordStream.setVisibility(View.VISIBLE);
			
			// The Live button is offered only by an NVR that supports live stream, or when NVR
			// stream support is set.
			if((o.IsNVR && o.IsSupportLiveStream) || o.IsSupportNvrStream) {
				tvLiveStream.setVisibility(View.VISIBLE);
				tvLiveStream.setBackgroundResource(HighResolution.equals("Live") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
				tvLiveStream.setTextColor(HighResolution.equals("Live") ? textColorBtnOn : textColorBtnOff);
				tvLiveStream.setOnClickListener(clickButton);
			}
			else
				tvLiveStream.setVisibility(View.GONE);
			
			// Sub stream is the default and is highlighted unless Record or Live is selected.
			tvSubStream.setBackgroundResource((HighResolution.equals("Record") || HighResolution.equals("Live")) ? R.drawable.btn_ptz_left_off : R.drawable.btn_ptz_left_on);
			tvSubStream.setTextColor((HighResolution.equals("Record") || HighResolution.equals("Live")) ? textColorBtnOff : textColorBtnOn);
			tvSubStream.setOnClickListener(clickButton);
			
			tvRecordStream.setBackgroundResource(HighResolution.equals("Record") ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
			tvRecordStream.setTextColor(HighResolution.equals("Record") ? textColorBtnOn : textColorBtnOff);
			tvRecordStream.setOnClickListener(clickButton);
		}
	}
	
	private void clickStreamTypeBtn(String type) {
		// When the camera lists no VGA entry, VGA is sent as D1; likewise QVGA falls back to CIF.
		if(!o.IsIPCam || !o.IsIpcamProfile) {
			if(type.equals("VGA")) {
				if(o.VideoResolution.indexOf("VGA,") != -1 || o.VideoResolution.indexOf(",VGA") != -1) {
					
				} else
					type = "D1";
			}
			if(type.equals("QVGA")) {
				if(o.VideoResolution.indexOf("QVGA") != -1) {
					
				} else
					type = "CIF";
			}
		}
			
		if(o.IsIPCam && o.IsIpcamProfile) {
			// Nothing is sent or redrawn when the choice is unchanged.
			if(!o.Quality.equals(type)) {
				o.Quality = type;
				// In profile mode the type is a 0-based numeric string: "2" gives IpcamProfileUse
				// 3, so Profile3 is highlighted. A non-numeric type throws.
				o.IpcamProfileUse = Integer.parseInt(o.Quality) + 1;
				
				cb.clickNewStreamType(type);
				
				// Gesture zoom is closed whenever the stream changes.
				if(IsGestureZoomFlag)
					showGestureZoomView(false);
				
				updateStreamTypeBtn();
			}
		} else {
			if(!o.HighResolution.equals(type)) {
				o.HighResolution = type;
				
				cb.clickNewStreamType(type);
				
				if(IsGestureZoomFlag)
					showGestureZoomView(false);
				
				updateStreamTypeBtn();
			}
		}
	}
	
	public void setBackStreamTypePrev(String type) {
		clickStreamTypeBtn(type);
	}
	
	private void showEZumSetupPanel(int act) {
		if(PtzSetupShowFlag) {
			checkPtzSetupPanel(act);
			mUILib.GenEZumControlItems(getChannelNo(deviceId), act);
			tuneEZumSetupPanel(act, false);
		} else {
			checkPtzSetupPanel(0);
		}
	}
	
	public void tuneEZumSetupPanel(final int act, boolean force) {
		
		// In portrait the panel is never repositioned.
		if(bPortrait)
			return;
		
		if(force) {
			setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
		}
		
		// The panel stays hidden for 100 ms so that its height is measured before it is placed.
		rlPtzSetupBar.setVisibility(View.INVISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Landscape buttons use the id of act plus 2000000; updateEZumRecoverEn
					// follows the same offset (2032 becomes 2002032).
					ImageButton ib = (ImageButton) findViewById(act + 2000000);
					int[] location = new int[2];
			        ib.getLocationOnScreen(location);
			        
			        int panelHeight = rlPtzSetupBar.getHeight();
			        int screenHeight = ScreenHeight;
			        // The panel's top is aligned with its button but clamped to the screen bottom.
			        // For example, a button at y=900 with a 300-high panel on a 1080 screen gives
			        // 1200 > 1080, so top becomes 780.
			        if(location[1] + panelHeight > screenHeight) {
			        	int top = screenHeight - panelHeight;
        				setViewMargins(rlPtzSetupBar, sc(150), top, sc(60), 0);
			        } else {
			        	setViewMargins(rlPtzSetupBar, sc(150), location[1], sc(60), 0);
			        }
				} catch (Exception e) {
					Log.e("GGG", "e=" + e.toString());
					e.printStackTrace();
				}
		        // The panel becomes visible even when positioning failed.
		        rlPtzSetupBar.setVisibility(View.VISIBLE);
			}
		}, 100);
	}
	
	public void ShowEZumPtzBtns() {
		EZumShowOn[M_SINGLE_CH] = !EZumShowOn[M_SINGLE_CH];
		
		// The current page or scroll offset is saved before the panel is rebuilt, then restored
		// afterwards.
		int act;
		if(bPortrait) {
			act = vpPtzControl.getCurrentItem();
		} else {
			act = svPtzControl_h.getScrollY();
		}
		
		if(bPortrait) {
		} else {
			// The panel is dimmed while it is rebuilt; the posted runnable restores the scroll
			// after layout and brings alpha back to 1.
			svPtzControl_h.setAlpha(0.2F);
		}
		
		initPtzControlPanel();
		
		if(bPortrait) {
			vpPtzControl.setCurrentItem(act);
		} else {
			final int y = act;
			svPtzControl_h.post(new Runnable() {
				@Override
				public void run() {
					svPtzControl_h.scrollTo(0, y);
					svPtzControl_h.setAlpha(1.0F);
				}
			});
		}
		
		// refresh the recover button once the rebuilt panel is in place
		if(EZumShowOn[M_SINGLE_CH]) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateEZumRecoverEn(M_SINGLE_CH);
				}
			}, 100);
		}
	}
	
	private void dialogRecoverEZum() {
		PelmetraLib.NewAlertDialogBuilder(LiveViewMultiDevUI.this).setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(R.string.alert).setMessage(R.string.ezumRecover)
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RecoverEZumModify();
				}
			}).show();
	}
	
	private void RecoverEZumModify() {
		// Channel numbers are 1-based, hence the ch - 1 index into myEZum and myEZumOrg.
		int ch = getChannelNo(deviceId);
		// The recover button is disabled and the local value restored even when there is nothing
		// to send.
		EZumRecover[M_SINGLE_CH] = false;
		updateEZumRecoverEn(M_SINGLE_CH);
//		由原本的資料取出要進行修復的模組與指令值
		o.myEZum[ch - 1] = o.myEZumOrg[ch - 1];
		String key = o.MAC + "-" + ch;
		HashMap<String, String> datasMap = recoverEZum.get(key);
		if(datasMap == null) return;
		
		// The result looks like "command=reset&channel=3&data=code1:v1,code2:v2"; HashMap
		// iteration order is unspecified, so the pairs may come in any order.
		String cgi = "command=reset" + "&channel=" + ch + "&data=";
		boolean bFirst = true;
		for(Map.Entry<String, String> entry : datasMap.entrySet()) {
			if(bFirst) {
				bFirst = false;
			} else {
				cgi = cgi + ",";
			}
			cgi = cgi + entry.getKey() + ":" + entry.getValue();
		}
		
		mUILib.showPtzCmdAnim();
		
		cb.sendEZumCGI(cgi);
		
		// Clearing the entry means the next change starts a new map, keeping the values from
		// before that change.
		recoverEZum.put(key, null);
	}
	
	//更新EZumRecov，第一次會紀錄有進行修改，第二次不紀錄
	private void updateEZumRecover(String cgi, String data) {
		try {
			int channel = getChannelNo(deviceId);
			if(!EZumRecover[M_SINGLE_CH]) {
				EZumRecover[M_SINGLE_CH] = true;
				updateEZumRecoverEn(M_SINGLE_CH);
			}
			String[] cmdParams = cgi.split("&");
			
			// The cgi must hold "code=..." as its third &-separated field. If it has fewer fields,
			// the exception is caught after the recover flag is already set, and nothing is
			// recorded.
			String code = cmdParams[2].replace("code=", "");
			String key = o.MAC + "-" + channel;
			HashMap<String, String> datasMap = recoverEZum.get(key);
			if(datasMap == null) 
				datasMap = new HashMap<String, String>();
			// Only the first value seen per code is kept, so a reset returns to the state before
			// the first change.
			if(datasMap.get(code) == null) {
				datasMap.put(code, data);
				recoverEZum.put(key, datasMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void updateEZumRecoverEn(int enPos) {
		try {
			boolean enable = EZumRecover[enPos];
			int img = enable ? R.drawable.ptz_ezum_recover : R.drawable.ptz_ezum_recover_d;
			if(bPortrait) {
				// The portrait id 2032 becomes 2002032 in landscape, where the white image is
				// used.
				ImageButton ibEZumRecover = (ImageButton) findViewById(2032);
				ibEZumRecover.setEnabled(enable);
				ibEZumRecover.setImageResource(img);
			} else {
				ImageButton ibEZumRecover = (ImageButton) findViewById(2002032);
				ibEZumRecover.setEnabled(enable);
				ibEZumRecover.setImageResource(enable ? R.drawable.ptz_ezum_recover_w : R.drawable.ptz_ezum_recover_d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//eZum 指令傳送
	public void SetEZumBarValue(String cgi, String value, String recover) {
		// A null value sends the command without updating myEZum or recording anything to recover.
		if(value != null) {
			o.myEZum[getChannelNo(deviceId) - 1] = value;
			updateEZumRecover(cgi, recover);
		}
		mUILib.showPtzCmdAnim();
		
		cb.sendEZumCGI(cgi);
	}

	private void showAlarmOutControlPanel() {
		if(PtzSetupShowFlag) {
			checkPtzSetupPanel(3001);
			RelayPanelShowFlag = true;
		} else {
			checkPtzSetupPanel(0);
			RelayPanelShowFlag = false;
		}
	}
	
	private void showStreamTypePanel() {
		if(PtzSetupShowFlag) {
			checkPtzSetupPanel(2028);
			updateStreamTypeBtn();
		} else {
			checkPtzSetupPanel(0);
		}
	}
	
	/**
	 * A flag of 0 matches no button id, which closes every panel. The eZum ids 2033 to 2038 all
	 * share llEzumPanel.
	 */
	public void checkPtzSetupPanel(int flag) {
		LOG(TypeDefine.LL.V, "checkPtzSetupPanel(" + flag + ")...");
		// Stream Type
		checkPtzSetupPanel(flag, 2028, R.id.llStreamType, R.drawable.ptz_source, R.drawable.ptz_source_b, R.drawable.ptz_source_w);
	
		//ezum panel init img
		checkPtzSetupPanel(flag, 2033, R.id.llEzumPanel, R.drawable.ptz_ezum_day_night, R.drawable.ptz_ezum_day_night_b, R.drawable.ptz_ezum_day_night_w);
		checkPtzSetupPanel(flag, 2034, R.id.llEzumPanel, R.drawable.ptz_ezum_light_control, R.drawable.ptz_ezum_light_control_b, R.drawable.ptz_ezum_light_control_w);
		checkPtzSetupPanel(flag, 2036, R.id.llEzumPanel, R.drawable.ptz_ezum_optical, R.drawable.ptz_ezum_optical_b, R.drawable.ptz_ezum_optical_w);
		checkPtzSetupPanel(flag, 2035, R.id.llEzumPanel, R.drawable.ptz_ezum_noise, R.drawable.ptz_ezum_noise_b, R.drawable.ptz_ezum_noise_w);
		checkPtzSetupPanel(flag, 2037, R.id.llEzumPanel, R.drawable.ptz_ezum_color, R.drawable.ptz_ezum_color_b, R.drawable.ptz_ezum_color_w);
		checkPtzSetupPanel(flag, 2038, R.id.llEzumPanel, R.drawable.ptz_ezum_image_enhance, R.drawable.ptz_ezum_image_enhance_b, R.drawable.ptz_ezum_image_enhance_w);
//		Alarm Out
		checkPtzSetupPanel(flag, 2019, R.id.llAlarmOutDuration, R.drawable.ptz_alarmout, R.drawable.ptz_alarmout_b, R.drawable.ptz_alarmout_w);
//		Preset
		checkPtzSetupPanel(flag, 2012, R.id.llPreset, R.drawable.ptz_preset, R.drawable.ptz_preset_b, R.drawable.ptz_preset_w);
//		LED
		checkPtzSetupPanel(flag, 2005, R.id.llLEDLevel, R.drawable.ptz_led, R.drawable.ptz_led_b, R.drawable.ptz_led_w);
//		Shutter Level
		checkPtzSetupPanel(flag, 2023, R.id.llShutterLevel, R.drawable.ptz_shutter_level, R.drawable.ptz_shutter_level_b, R.drawable.ptz_shutter_level_w);
//		IR Control
		checkPtzSetupPanel(flag, 2004, R.id.llBbarIRI, R.drawable.ptz_ircontrol, R.drawable.ptz_ircontrol_b, R.drawable.ptz_ircontrol_w);
//		Home Automation
		checkPtzSetupPanel(flag, 2024, R.id.WebViewHA, R.drawable.ptz_home_auto, R.drawable.ptz_home_auto_b, R.drawable.ptz_home_auto_w);
		
		// The eZum sub panel is hidden on every call, whichever flag was given.
		LinearLayout llEzumSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
		llEzumSubPanel.setVisibility(View.GONE);
		
	}
}
