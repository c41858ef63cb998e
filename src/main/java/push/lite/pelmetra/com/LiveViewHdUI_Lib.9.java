package push.lite.pelmetra.com;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class LiveViewHdUI_Lib implements TypeDefine {

	private LiveViewHd parent;
	private DeviceList mContext;

	private void hideWebViewHA()
	{
		handlerHideHA.sendEmptyMessage(0);
	}

	public HAOO mHA;
	public WebView mWebViewHA;

	public int iAlarmoutDuration = -1;
	public int iPreset = -1;

	private int textColorBtnOn = 0;
	private int textColorBtnOff = 0;

	public void updateStreamTypeBtn() {
		LiveOO ko = parent.ko;

		TextView btn_sub = (TextView) findViewById(R.id.tvSubStream);
		TextView btn_live = (TextView) findViewById(R.id.tvLiveStream);
		TextView btn_sd = (TextView) findViewById(R.id.tvRecordStream);
		String value = ko.HighResolution;

		if (ko.IsIPCam == true) {
			btn_sub.setVisibility(View.GONE);
			btn_live.setVisibility(View.GONE);
			btn_sd.setVisibility(View.GONE);

			btn_live = (TextView) findViewById(R.id.tvVR1080P);
			TextView btn_rt = (TextView) findViewById(R.id.tvVR720P);
			TextView btn_ht = (TextView) findViewById(R.id.tvVRVGA);
			btn_sd = (TextView) findViewById(R.id.tvVRQVGA);
			if (ko.IsIpcamProfile) {
				btn_live.setText("Profile1");
				btn_live.setVisibility(View.VISIBLE);
				btn_live.setBackgroundResource((ko.IpcamProfileUse == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off));
				btn_live.setTextColor((ko.IpcamProfileUse == 1 ? textColorBtnOn : textColorBtnOff));
				btn_live.setOnClickListener(clickButton);
				btn_live.setFocusable((ko.IpcamProfileUse == 1) ? false : true);

				btn_rt.setText("Profile2");
				btn_rt.setVisibility(View.VISIBLE);
				btn_rt.setBackgroundResource((ko.IpcamProfileUse == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
				btn_rt.setTextColor((ko.IpcamProfileUse == 2 ? textColorBtnOn : textColorBtnOff));
				btn_rt.setOnClickListener(clickButton);
				btn_rt.setFocusable((ko.IpcamProfileUse == 2) ? false : true);

				btn_ht.setText("Profile3");
				btn_ht.setVisibility(View.VISIBLE);
				btn_ht.setBackgroundResource((ko.IpcamProfileUse == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
				btn_ht.setTextColor((ko.IpcamProfileUse == 3 ? textColorBtnOn : textColorBtnOff));
				btn_ht.setOnClickListener(clickButton);
				btn_ht.setFocusable((ko.IpcamProfileUse == 3) ? false : true);

				btn_sd.setText("Profile4");
				btn_sd.setVisibility(View.VISIBLE);
				btn_sd.setBackgroundResource((ko.IpcamProfileUse == 4 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off));
				btn_sd.setTextColor((ko.IpcamProfileUse == 4 ? textColorBtnOn	: textColorBtnOff));
				btn_sd.setOnClickListener(clickButton);
				btn_sd.setFocusable((ko.IpcamProfileUse == 4) ? false : true);
			} else {
				boolean isFirstFoundRes = false;
				String res = ko.VideoResolution;
				if (res.indexOf("HD1080P") != -1) {
					isFirstFoundRes = true;
					btn_live.setVisibility(View.VISIBLE);
					btn_live.setBackgroundResource((value.equals("HD1080P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off));
					btn_live.setTextColor((value.equals("HD1080P") ? textColorBtnOn : textColorBtnOff));
					btn_live.setOnClickListener(clickButton);
					btn_live.setFocusable((value.equals("HD1080P") ? false : true));
				}
				if (res.indexOf("HD720P") != -1) {
					btn_rt.setVisibility(View.VISIBLE);
					if (isFirstFoundRes) {
						btn_rt.setBackgroundResource((value.equals("HD720P") ? R.drawable.btn_ptz_middle_on	: R.drawable.btn_ptz_middle_off));
					} else {
						btn_rt.setBackgroundResource((value.equals("HD720P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off));
					}
					btn_rt.setTextColor((value.equals("HD720P") ? textColorBtnOn : textColorBtnOff));
					btn_rt.setOnClickListener(clickButton);
					btn_rt.setFocusable((value.equals("HD720P") ? false : true));
					isFirstFoundRes = true;
				}
				if ((res.indexOf("VGA,") != -1) || (res.indexOf(",VGA") != -1)
						|| (res.indexOf("D1,") != -1) || (res.indexOf(",D1") != -1)) {
					btn_ht.setVisibility(View.VISIBLE);
					if (isFirstFoundRes) {
						btn_ht.setBackgroundResource((value.equals("VGA") || value.equals("D1") ? R.drawable.btn_ptz_middle_on	: R.drawable.btn_ptz_middle_off));
					} else {
						btn_ht.setBackgroundResource((value.equals("VGA") || value.equals("D1") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off));
					}
					btn_ht.setTextColor((value.equals("VGA") || value.equals("D1") ? textColorBtnOn : textColorBtnOff));
					btn_ht.setOnClickListener(clickButton);
					btn_ht.setFocusable((value.equals("VGA") || value.equals("D1")) ? false : true);
					if ((res.indexOf("D1,") != -1) || (res.indexOf(",D1") != -1))
						btn_ht.setText("D1");
				}
				if (res.indexOf("QVGA") != -1 ||
				    res.indexOf("CIF") != -1) {
					btn_sd.setVisibility(View.VISIBLE);
					btn_sd.setBackgroundResource(((value.equals("QVGA") || value.equals("CIF") || value.equals("false")) ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off));
					btn_sd.setTextColor(((value.equals("QVGA") || value.equals("CIF") || value.equals("false")) ? textColorBtnOn : textColorBtnOff));
					btn_sd.setOnClickListener(clickButton);
					btn_sd.setFocusable(((value.equals("QVGA") || value.equals("CIF") || value.equals("false")) ? false : true));
					if (res.indexOf("CIF") != -1)
						btn_sd.setText("CIF");
				}
			}
		} else {// NVR, DVR
			if (ko.IsNVR && ko.IsSupportLiveStream) {
				btn_live.setVisibility(View.VISIBLE);
				btn_live.setBackgroundResource((value.equals("Live")	? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
				btn_live.setTextColor((value.equals("Live") ? textColorBtnOn : textColorBtnOff));
				btn_live.setOnClickListener(clickButton);
				btn_live.setFocusable((value.equals("Live") ? false : true));
			} else {
				btn_live.setVisibility(View.GONE);
				btn_live.setFocusable(false);
			}
			btn_sub.setBackgroundResource((value.equals("Record") || value.equals("Live") ? R.drawable.btn_ptz_left_off : R.drawable.btn_ptz_left_on));
			btn_sub.setTextColor((!value.equals("Record") && !value.equals("Live") ? textColorBtnOn : textColorBtnOff));
			btn_sub.setOnClickListener(clickButton);
			btn_sub.setFocusable(value.equals("Record") || value.equals("Live") ? true : false);
			btn_sd.setBackgroundResource((value.equals("Record") ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off));
			btn_sd.setTextColor(value.equals("Record") ? textColorBtnOn	: textColorBtnOff);
			btn_sd.setOnClickListener(clickButton);
			btn_sd.setFocusable(value.equals("Record") ? false : true);
		}
	}

	public void updateShutterLevelBtn() {

		SeekBar sbBbar = (SeekBar) findViewById(R.id.sbBbarShutter);
		sbBbar.setOnSeekBarChangeListener(changeSeekBBar);
		parent.mLive.SetPtzButton(9997, 0);
	}

	public void updateLEDLevelBtn() {
		SeekBar sbBbar = (SeekBar) findViewById(R.id.sbBbarLED);
		sbBbar.setOnSeekBarChangeListener(changeSeekBBar);
		parent.mLive.SetPtzButton(9994, 0);
	}

	public void updateIRIntensityBtn() {
		int iValue = parent.ko.IRIntensityValue;
		ImageView btn = null;

		// Off
		btn = (ImageView) findViewById(R.id.ivIRI_Off);
		if(btn==null) return;
		
		btn.setBackgroundResource((iValue == 0 ? R.drawable.btn_ptz_left_on_lite : R.drawable.btn_ptz_left_off));
		btn.setOnClickListener(clickButton);

		// Normal
		btn = (ImageView) findViewById(R.id.ivIRI_Normal);
		btn.setBackgroundResource((iValue == 0x05 ? R.drawable.btn_ptz_middle_on_lite : R.drawable.btn_ptz_middle_off));
		btn.setOnClickListener(clickButton);

		// Enhanced
		btn = (ImageView) findViewById(R.id.ivIRI_Enhence);
		btn.setBackgroundResource(iValue == 0x0A ? R.drawable.btn_ptz_right_on_lite	: R.drawable.btn_ptz_right_off);
		btn.setOnClickListener(clickButton);

		parent.updateIRControlBtn();
	}

	public void updateAlarmOutDurationBtn() {
		ImageView btn = null;

		// 03s
		btn = (ImageView) findViewById(R.id.ivAlarmOutDur03s);
		if(btn==null) return;
		
		btn.setBackgroundResource((iAlarmoutDuration == 0x03 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off));
		btn.setImageResource((iAlarmoutDuration == 0x03 ? R.drawable.ptz_alarmoutdur_03s_w : R.drawable.ptz_alarmoutdur_03s));
		btn.setOnClickListener(clickButton);

		// 05s
		btn = (ImageView) findViewById(R.id.ivAlarmOutDur05s);
		btn.setBackgroundResource((iAlarmoutDuration == 0x05 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setImageResource((iAlarmoutDuration == 0x05 ? R.drawable.ptz_alarmoutdur_05s_w : R.drawable.ptz_alarmoutdur_05s));
		btn.setOnClickListener(clickButton);

		// 10s
		btn = (ImageView) findViewById(R.id.ivAlarmOutDur10s);
		btn.setBackgroundResource((iAlarmoutDuration == 0x0a ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setImageResource((iAlarmoutDuration == 0x0a ? R.drawable.ptz_alarmoutdur_10s_w : R.drawable.ptz_alarmoutdur_10s));
		btn.setOnClickListener(clickButton);

		// 20s
		btn = (ImageView) findViewById(R.id.ivAlarmOutDur20s);
		btn.setBackgroundResource((iAlarmoutDuration == 0x14 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setImageResource((iAlarmoutDuration == 0x14 ? R.drawable.ptz_alarmoutdur_20s_w : R.drawable.ptz_alarmoutdur_20s));
		btn.setOnClickListener(clickButton);

		// 30s
		btn = (ImageView) findViewById(R.id.ivAlarmOutDur30s);
		btn.setBackgroundResource((iAlarmoutDuration == 0x1e ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setImageResource((iAlarmoutDuration == 0x1e ? R.drawable.ptz_alarmoutdur_30s_w : R.drawable.ptz_alarmoutdur_30s));
		btn.setOnClickListener(clickButton);

		// 00s
		btn = (ImageView) findViewById(R.id.ivAlarmOutDur00s);
		btn.setBackgroundResource((iAlarmoutDuration == 0x00 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off));
		btn.setImageResource((iAlarmoutDuration == 0x00 ? R.drawable.ptz_alarmoutdur_00s_w : R.drawable.ptz_alarmoutdur_00s));
		btn.setOnClickListener(clickButton);

	}

	public void updatePresetBtn() {
		TextView btn = null;

		// Preset 1
		btn = (TextView) findViewById(R.id.tvPreset1);
		btn.setBackgroundResource((iPreset == 0x01 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off));
		btn.setTextColor((iPreset == 0x01 ? textColorBtnOn : textColorBtnOff));

		// Preset 2
		btn = (TextView) findViewById(R.id.tvPreset2);
		btn.setBackgroundResource((iPreset == 0x02 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setTextColor((iPreset == 0x02 ? textColorBtnOn : textColorBtnOff));

		// Preset 3
		btn = (TextView) findViewById(R.id.tvPreset3);
		btn.setBackgroundResource((iPreset == 0x03 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setTextColor((iPreset == 0x03 ? textColorBtnOn : textColorBtnOff));

		// Preset 4
		btn = (TextView) findViewById(R.id.tvPreset4);
		btn.setBackgroundResource((iPreset == 0x04 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setTextColor((iPreset == 0x04 ? textColorBtnOn : textColorBtnOff));

		// Preset 5
		btn = (TextView) findViewById(R.id.tvPreset5);
		btn.setBackgroundResource((iPreset == 0x05 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off));
		btn.setTextColor((iPreset == 0x05 ? textColorBtnOn : textColorBtnOff));

		// Preset 6
		btn = (TextView) findViewById(R.id.tvPreset6);
		btn.setBackgroundResource((iPreset == 0x06 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off));
		btn.setTextColor((iPreset == 0x06 ? textColorBtnOn : textColorBtnOff));

		btn = (TextView) findViewById(R.id.tvPreset1);
		btn.setOnClickListener(clickButton);
		btn.setOnLongClickListener(longClickButton);

		btn = (TextView) findViewById(R.id.tvPreset2);
		btn.setOnClickListener(clickButton);
		btn.setOnLongClickListener(longClickButton);

		btn = (TextView) findViewById(R.id.tvPreset3);
		btn.setOnClickListener(clickButton);
		btn.setOnLongClickListener(longClickButton);

		btn = (TextView) findViewById(R.id.tvPreset4);
		btn.setOnClickListener(clickButton);
		btn.setOnLongClickListener(longClickButton);

		btn = (TextView) findViewById(R.id.tvPreset5);
		btn.setOnClickListener(clickButton);
		btn.setOnLongClickListener(longClickButton);

		btn = (TextView) findViewById(R.id.tvPreset6);
		btn.setOnClickListener(clickButton);
		btn.setOnLongClickListener(longClickButton);
	}

	public View.OnClickListener clickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			parent.clickButton(v);
		}
	};

	public boolean isShowPtzButton(int cmd, int camid, LiveOO ko) {
		boolean value = false;

		switch (cmd) {

		case 2004:
			if (ko.myPtzIRControl != null && ko.myPtzIRControl.length != 0)
				value = ko.myPtzIRControl[camid-1];
			break;

		case 2005:
			value = ko.myLED;
			break;

		case 2006:
			if (ko.myPtzAutoTrack != null && ko.myPtzAutoTrack.length != 0)
				value = ko.myPtzAutoTrack[camid-1];
			break;

		case 2007:
			if (ko.myPtzSmartZoom10 != null && ko.myPtzSmartZoom10.length != 0)
				value = ko.myPtzSmartZoom10[camid-1];
			break;

		case 2008:
			if (ko.myPtzSmartZoom != null && ko.myPtzSmartZoom.length != 0)
				value = ko.myPtzSmartZoom[camid-1];
			break;

		case 2009:
			value = ko.myPtzDPTZ;
			break;

		case 2010:
		case 2011:
			if (ko.myPtzZoom != null && ko.myPtzZoom.length != 0)
				value = ko.myPtzZoom[camid-1];
			break;

		case 2012:
			if (ko.myPtzPreset != null && ko.myPtzPreset.length != 0)
				value = ko.myPtzPreset[camid-1];
			break;

		case 2013:
			if (ko.myPtzAutoPan != null && ko.myPtzAutoPan.length != 0)
				value = ko.myPtzAutoPan[camid-1];
			break;

		case 2014:
			value = ko.myFaceDetect;
			break;

		case 2015:
		case 2016:
			value = ko.mySlowShutter;
			break;

		case 2017:
		case 2018:
			if (ko.myPtzFocus != null && ko.myPtzFocus.length != 0)
				value = ko.myPtzFocus[camid-1];
			break;

		case 2019:
			if ((ko.IsDVR) && (ko.IsVideoServer == false)) {
				if (ko.myDvrAlarmOut != null && ko.myDvrAlarmOut.length >= camid)
					value = ko.myDvrAlarmOut[camid-1];
			} else {
				value = ko.myAlarmOut;
			}
			break;

		case 2020:
			if (ko.myPtzEPTZ != null && ko.myPtzEPTZ.length != 0)
				value = ko.myPtzEPTZ[camid-1];
			break;

		case 2022:
			if (ko.myRecord != null && ko.myRecord.length != 0)
				value = ko.myRecord[camid-1];
			break;

		case 2023:
			value = ko.mySlowShutter;
			break;

		case 2027:
			if (ko.myDvrQuickPtz != null && ko.myDvrQuickPtz.length != 0)
				value = ko.myDvrQuickPtz[camid-1];
			break;
		}

		return value;
	}

	/*------------------------------------------------------------------------*/

	final class MyWebChromeClient extends WebChromeClient
	{
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			LOG(LL.V, "from HA web alert -> " +message);
				PelmetraLib
						.NewAlertDialogBuilder(mContext)
						.setIcon(R.drawable.ic_dialog_alert_holo_light)
						.setTitle(R.string.alert)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								null)
						.show();
			result.confirm();
			return true;
		}
	}

	// Escapes a value for use inside a double-quoted JavaScript string literal
	private static String escapeJsString(String value) {
		if (value == null)
			return "null";
		return value.replace("\\", "\\\\").replace("\"", "\\\"")
				.replace("\r", "\\r").replace("\n", "\\n");
	}

	public void setHA() {
		if(mHA != null)
		if(mHA.HA_Enable){
			LOG(LL.V,"HA_Path = "+mHA.HA_Path);
			
			try {
				mWebViewHA = (WebView) findViewById(R.id.WebViewHA);
				mWebViewHA.setBackgroundColor(0x00000000);
				
				mWebViewHA.getSettings().setJavaScriptEnabled(true);
				mWebViewHA.setWebChromeClient(new MyWebChromeClient());
				mWebViewHA.getSettings().setAllowUniversalAccessFromFileURLs(true);
				mWebViewHA.setWebViewClient(new WebViewClient()
				{
					@Override
					public void onPageFinished(WebView view, String url)
					{
						// hand the camera address and login to the local HA page only
						if (url == null || !url.startsWith("file:"))
							return;
						String js = "CamURI = \""+escapeJsString(parent.ko.URI)+"\";";
						js += "CamUserName = \""+escapeJsString(parent.ko.Username)+"\";";  
						js +="CamPassword = \""+escapeJsString(parent.ko.Password)+"\";";
						mWebViewHA.loadUrl("javascript:(function(){"+js+"})()");				
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
					{
						PelmetraLib.showToast(mContext, R.string.connect_error_text);
						hideWebViewHA();
					}	
				});
				
				mWebViewHA.addJavascriptInterface(new Object(){
					@JavascriptInterface
					public void setHide() {
						hideWebViewHA();
					}
	
					@JavascriptInterface
					public void init(int width, int height, String title) {
						try {
							mHA.HA_Width = width;
							mHA.HA_Height = height;
						
							LOG(LL.V,
									"init().... " + mHA.HA_Width + "x"
											+ mHA.HA_Height+"  "+title);
						
						} catch (Exception e) {
						}
					}
			}, "android");
			
			mWebViewHA.loadUrl("file:///"+mHA.HA_Path);
			mWebViewHA.setVisibility(View.VISIBLE);
			
			} catch (Exception e) {
				hideWebViewHA();
			}
		}
		LOG(LL.V,"setHA()....");
	}


}
