package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

// Advanced device settings: daylight saving, force sync, find me, reset, Wi-Fi mode and scan,
// and the NVR box channel wizard web view.
public class MobileAdvanceConfig extends Activity implements TypeDefine{
	
	private static boolean OnlyAPCanBeEdit = true;
	private static int WiFiMode;
	public static LiveOO o;
	private static String sApPassword;
	private static String sApSSID;
	private static String sStPassword;
	private static String sStSSID;
	private static String[] sWeekdays;
	private static String[] sWeeks;
	private EditText etSSID;
	private EditText etSsidPass;
	private int iDsAdjustHH;
	private int iDsAdjustMM;
	private int iDsEndDay;
	private int iDsEndHH;
	private int iDsEndMM;
	private int iDsEndMonth;
	private int iDsEndWeek;
	private int iDsStartDay;
	private int iDsStartHH;
	private int iDsStartMM;
	private int iDsStartMonth;
	private int iDsStartWeek;
	private ImageView ivAddBtnCh1;
	private ImageView ivAddBtnCh2;
	private ImageView ivDelBtnCh1;
	private ImageView ivDelBtnCh2;
	private ImageView ivStScan;
	private int kDsAdjustHH;
	private int kDsAdjustMM;
	private int kDsEndDay;
	private int kDsEndHH;
	private int kDsEndMM;
	private int kDsEndMonth;
	private int kDsEndWeek;
	private int kDsStartDay;
	private int kDsStartHH;
	private int kDsStartMM;
	private int kDsStartMonth;
	private int kDsStartWeek;
	private ToggleButton tbDaylightSavingEn;
	private TextView tvAdjustTime;
	private TextView tvBtnAP;
	private TextView tvBtnST;
	private TextView tvDaylightDisplay;
	private TextView tvEndTimeDay;
	private TextView tvEndTimeTime;
	private TextView tvEndTimeWeek;
	private TextView tvMode;
	private TextView tvStartTimeDay;
	private TextView tvStartTimeTime;
	private TextView tvStartTimeWeek;
	private int textColorBtnOn = 0;
	private int textColorBtnOff = 0;
	private boolean bDsEnable = false;
	private View.OnClickListener clickButton;
	
	private class SetDaylightSavingTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String uri = "http://"+o.URI+"/cgi-bin/user/Config.cgi?action=set";
				uri += params[0];
				LOG(LL.V, "SetDaylightSavingTask uri="+uri);
				result = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
				// Any failure building or sending the request returns null.
				return null;
			}
			return result;
		}
		@Override
        protected void onPostExecute(String result) {
			LOG(LL.I, "SetDaylightSavingTask onPostExecute => "+result);
            showLoadingDialog(false);
			if (result != null) {
				// A null result, from the exception path above, only dismisses the loading dialog
				// and shows no error.
				if (PelmetraLib.isErr(mContext, result)) { return; }
			}
        }
	}
	
	private void clickDaylightSavingWeek(final boolean timeSart) {
		// week
		PelmetraLib.NewAlertDialogBuilder(this)
			.setTitle(timeSart ? R.string.starttime_ : R.string.endtime_)
			.setSingleChoiceItems(sWeeks, timeSart ? kDsStartWeek : kDsEndWeek, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// A dismiss failure is ignored so the chosen value is still applied.
					try { dialog.dismiss(); } catch (IllegalArgumentException e) {}
					if (timeSart) {
						kDsStartWeek = which;
						tvStartTimeWeek.setText(sWeeks[kDsStartWeek]);
					} else {
						kDsEndWeek = which;
						tvEndTimeWeek.setText(sWeeks[kDsEndWeek]);
					}
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {} } )
			.show();
	}
	private void clickDaylightSavingDay(final boolean timeSart) {
		// day
		PelmetraLib.NewAlertDialogBuilder(this)
			.setTitle(timeSart ? R.string.starttime_ : R.string.endtime_)
			.setSingleChoiceItems(sWeekdays, timeSart ? kDsStartDay : kDsEndDay, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try { dialog.dismiss(); } catch (IllegalArgumentException e) {}
					if (timeSart) {
						kDsStartDay = which;
						tvStartTimeDay.setText(sWeekdays[kDsStartDay]);
					} else {
						kDsEndDay = which;
						tvEndTimeDay.setText(sWeekdays[kDsEndDay]);
					}
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {} } )
			.show();
	}
	private void clickDaylightSavingTime(final boolean timeSart) {
		// time
		TimePickerDialog dialog;
		dialog = new TimePickerDialog(this, PelmetraLib.getTimePickerDialogTheme(), new TimePickerDialog.OnTimeSetListener() {
			@Override public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
				if (timeSart) {
					kDsStartHH = hourOfDay;
					kDsStartMM = minute;
					tvStartTimeTime.setText(GP(kDsStartHH)+":"+GP(kDsStartMM));
				} else {
					kDsEndHH = hourOfDay;
					kDsEndMM = minute;
					tvEndTimeTime.setText(GP(kDsEndHH)+":"+GP(kDsEndMM));
				}
			}
		}, timeSart ? kDsStartHH : kDsEndHH, timeSart ? kDsStartMM : kDsEndMM, true);
		dialog.show();
	}
	private void clickDaylightSavingAdjust() {
		new TimePickerDialog(this, PelmetraLib.getTimePickerDialogTheme(), new TimePickerDialog.OnTimeSetListener() {
			@Override public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
				kDsAdjustHH = hourOfDay;
				kDsAdjustMM = minute;
				tvAdjustTime.setText(GP(kDsAdjustHH)+":"+GP(kDsAdjustMM));
			}
		}, kDsAdjustHH, kDsAdjustMM, true).show();
	}
	/**
	 * The k* fields are the working values edited by the dialogs. The i* fields change only here,
	 * when the user saves.
	 */
	private void saveDaylightSaving() {
		bDsEnable = tbDaylightSavingEn.isChecked();
		tvDaylightDisplay.setText(getString(bDsEnable ? R.string.faceEnable : R.string.close));
		iDsStartMonth = kDsStartMonth;
		iDsStartWeek = kDsStartWeek;
		iDsStartDay = kDsStartDay;
		iDsStartHH = kDsStartHH;
		iDsStartMM = kDsStartMM;
		iDsEndMonth = kDsEndMonth;
		iDsEndWeek = kDsEndWeek;
		iDsEndDay = kDsEndDay;
		iDsEndHH = kDsEndHH;
		iDsEndMM = kDsEndMM;
		iDsAdjustHH = kDsAdjustHH;
		iDsAdjustMM = kDsAdjustMM;
		String strEnable = "&DVR.Misc.DaylightSaving.Enable="+(bDsEnable ? "ON" : "OFF");
		// Value format is month-day-week, then a URL-encoded space, then HH:MM.
		String strStartTime = "&DVR.Misc.DaylightSaving.DaylightStart="+GP(iDsStartMonth)+"-"+GP(iDsStartDay)+"-"+GP(iDsStartWeek)+"%20"+GP(iDsStartHH)+":"+GP(iDsStartMM);
		String strEndTime = "&DVR.Misc.DaylightSaving.DaylightEnd="+GP(iDsEndMonth)+"-"+GP(iDsEndDay)+"-"+GP(iDsEndWeek)+"%20"+GP(iDsEndHH)+":"+GP(iDsEndMM);
		String strAdjustTime = "&DVR.Misc.DaylightSaving.AdjustTime="+GP(kDsAdjustHH)+":"+GP(kDsAdjustMM);
		String params = strEnable+strStartTime+strEndTime+strAdjustTime;
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetDaylightSavingTask(), new String[]{params});
	}
	
	private class SetFindMeTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String result = null;
			try {
				String uri = "http://"+o.URI+"/cgi-bin/supervisor/WIFI.cgi?action=FindMe";
				LOG(LL.V, "SetFindMeTask uri="+uri);
				result = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
				// Failures are logged and return null. onPostExecute only dismisses the loading
				// dialog.
				PelmetraLib.ELog(mContext, "SetFindMeTask doInBackground()", e);
			}
			return result;
		}
		@Override
        protected void onPostExecute(String strResult) {
			LOG(LL.I, "SetFindMeTask strResult="+strResult);
            showLoadingDialog(false);

        }
	}
	
	private void clickForceSync() {
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetForceSyncTask(), new Integer[]{0});
	}
	
	private void clickFindMe() {
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetFindMeTask(), new Integer[]{0});
	}
	
	private void clickResetAll() {
		PelmetraLib.NewAlertDialogBuilder(this)
			.setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(R.string.alert)
			.setMessage(R.string.resetNvrConfirm)
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {}
			} )
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// Reset starts only after the user confirms.
					StartResetAll();
				}
			} )
			.show();
	}
	private void StartResetAll() {
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetResetAllTask(), new Integer[]{0});
	}
	private void showCloseDialog() {
		PelmetraLib.NewAlertDialogBuilder(this)
			.setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(R.string.alert)
			.setMessage(R.string.resetTryLater)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					// LiveViewMobile.ForceFinish is set before this screen closes.
					LiveViewMobile.ForceFinish = true;
					MobileAdvanceConfig.this.finish();
				}
			} )
			.show();
	}
	private void showDeviceChBtn(String strFreeCh) {
		this.strFreeCh = strFreeCh;
		String[] freeChs = strFreeCh.split(",");
		// Sized by o.VideoChNum but indices 0 and 1 are always read below, so the device must
		// report at least two channels. Channels not named in strFreeCh keep mode 0, which shows
		// the delete button.
		iNvrBoxMode = new int[o.VideoChNum];
		// the first free channel gets mode 1 (can be added), later free channels get mode 2
		boolean firstFound = false;
		// Tokens other than "CH1" or "CH2" are skipped. For "CH2,CH1", CH2 gets mode 1 (add
		// button) and CH1 gets mode 2, so CH1 shows neither button. An empty string yields no
		// matches, and both channels show delete.
		for (int i = 0; i < freeChs.length; i++) {
			int ch;
			if (freeChs[i].equals("CH1")) {
				ch = 0;
			} else if (freeChs[i].equals("CH2")) {
				ch = 1;
			} else {
				continue;
			}
			if (firstFound) {
				iNvrBoxMode[ch] = 2;
			} else {
				iNvrBoxMode[ch] = 1;
				firstFound = true;
			}
		}
		ivAddBtnCh1.setVisibility(iNvrBoxMode[0] == 1 ? View.VISIBLE : View.GONE);
		ivDelBtnCh1.setVisibility(iNvrBoxMode[0] == 0 ? View.VISIBLE : View.GONE);
		ivAddBtnCh2.setVisibility(iNvrBoxMode[1] == 1 ? View.VISIBLE : View.GONE);
		ivDelBtnCh2.setVisibility(iNvrBoxMode[1] == 0 ? View.VISIBLE : View.GONE);
	}
	
	private void showWiFiMode() {
		// While OnlyAPCanBeEdit is true, the mode is shown only as text, and the AP credentials
		// are shown whatever the mode. Mode 0 displays as "AP"; any other value displays as "ST".
		if (OnlyAPCanBeEdit) {
			tvMode.setText(WiFiMode == 0 ? "AP" : "ST");
			etSSID.setText(sApSSID);
			etSsidPass.setText(sApPassword);
		} else {
			tvBtnAP.setBackgroundResource(WiFiMode == 0 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
			tvBtnAP.setTextColor(WiFiMode == 0 ? textColorBtnOn : textColorBtnOff);
			// The active mode's button loses its listener, so tapping the current mode does
			// nothing.
			tvBtnAP.setOnClickListener(WiFiMode == 0 ? null : clickButton);
			tvBtnST.setBackgroundResource(WiFiMode == 1 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
			tvBtnST.setTextColor(WiFiMode == 1 ? textColorBtnOn : textColorBtnOff);
			tvBtnST.setOnClickListener(WiFiMode == 1 ? null : clickButton);
			// Scanning applies only to station mode.
			ivStScan.setVisibility(WiFiMode == 0 ? View.GONE : View.VISIBLE);
			ivStScan.setOnClickListener(WiFiMode == 0 ? null : clickButton);
			etSSID.setText(WiFiMode == 0 ? sApSSID : sStSSID);
			etSsidPass.setText(WiFiMode == 0 ? sApPassword : sStPassword);
		}
	}
	private void setWiFiMode(int WiFiMode) {
		// The parameter shadows the static field, so this assigns the static WiFiMode shared by
		// all instances.
		this.WiFiMode = WiFiMode;
		showWiFiMode();
	}
	private void openWiFiScan() {
		// The scan screen reads its connection object from a static field, so it must be set
		// before the activity starts.
		MobileAdvanceConfig_WifiScan.o = this.o;
		Intent intent = new Intent(this, MobileAdvanceConfig_WifiScan.class);
		// The request code must match the check in onActivityResult.
		startActivityForResult(intent, 8088);
	}
	@Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 8088 && resultCode == RESULT_OK) {
			String ssid = intent.getStringExtra("SCAN_RESULT");
			PelmetraLib.showToast(mContext, ssid);
			// A scanned SSID replaces the station SSID and clears its password. Focus then moves
			// to the password field for entry.
			sStSSID = ssid;
			sStPassword = "";
			showWiFiMode();
			etSsidPass.requestFocus();
		}
	}
	
	private int[] iNvrBoxMode;
	private boolean PollingAddDeviceOkFlag;
	String strFreeCh;
	private void clickNvrBoxAddCh() {
		if (llWizardWebView == null) { llWizardWebView = (LinearLayout) findViewById(R.id.llWizardWebView); }
		// If the layout has no wizard container, adding a channel does nothing.
		if (llWizardWebView == null) { return; }
		showWizardWebView(true);
		if (llCloudWizard == null) { llCloudWizard = (LinearLayout) findViewById(R.id.llCloudWizard); }
		try {
			// The WebView is configured once. Later calls only reload the wizard page.
			if (mWebViewWizard == null) {
				mWebViewWizard = (WebView) findViewById(R.id.wvWizard);
				mWebViewWizard.getSettings().setJavaScriptEnabled(true);
				mWebViewWizard.setWebChromeClient(new MyWebChromeClient());
				mWebViewWizard.getSettings().setAllowUniversalAccessFromFileURLs(true);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Vertical offset for the wizard page, centering a 540-unit-tall area. For
				// example, heightPixels 1920 with scale 3.0 gives (640 - 540) / 2 = 50. On screens
				// shorter than 540 units it is negative.
				final int eeTop = ((int) (metrics.heightPixels / PelmetraLib.scale) - 540) / 2;
				final int screenWidth = (int) (metrics.widthPixels / PelmetraLib.scale);
				isoLan = PelmetraLib.GetLocaleIso(this, 1);

				mWebViewWizard.setWebViewClient(new WebViewClient() {
					// Runs after every page load and injects Lang, eeTop and ScreenWidth as
					// strings and IsWiFiNvrAddChFlag as a boolean into the page.
					public void onPageFinished(WebView view,String url) {
						String s = "Lang=\"" + isoLan + "\";";
						s += "eeTop=\"" + eeTop + "\";";
						s += "ScreenWidth=\"" + screenWidth + "\";";
						s += "IsWiFiNvrAddChFlag=" + true + ";";
						LOG("s="+s);
						mWebViewWizard.loadUrl("javascript:(function(){" + s + "})()");
					}
					// A load error closes the wizard instead of leaving a blank view.
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						PelmetraLib.showToast(mContext, R.string.connect_error_text);
						showWizardWebView(false);
					}
				});
				/// callback
				mWebViewWizard.addJavascriptInterface(new Object() {
				@JavascriptInterface public void setButton(final String response) {LOG("callback setButton => "+response);
					btnResponseStr = response;
					setButtonHandler.sendEmptyMessage(0);
				}
				@JavascriptInterface public void SelWiFiNvrAddChManualMode() {LOG("callback SelWiFiNvrAddChManualMode => ");
					selWiFiNvrAddChManualModeHandler.sendEmptyMessage(0);
				}
				@JavascriptInterface public void GetApSsidByNvr() {LOG("callback GetApSsidByNvr...");
					GetApSsidByNvrHandler.sendEmptyMessage(0);
				}
				@JavascriptInterface public void GenQRCodeImage(final String response) {LOG("callback GenQRCodeImage...");
					QRCodeImageStr = response;
					GenQRCodeImageHandler.sendEmptyMessage(0);
				}
				@JavascriptInterface public void setWebAction(final String response) {LOG("callback setWebAction -> "+response);
					setWebActionStr = response;
					showWebActionHandler.sendEmptyMessage(0);
				}}, "android");
			}
			LOG(LL.V, "EZ url=file:///android_asset/cloud/EaZy.htm");
			mWebViewWizard.loadUrl("file:///android_asset/cloud/EaZy.htm");
		} catch (Exception e) {
			LOG(LL.E, "e="+e.toString());
			e.printStackTrace();
			showWizardWebView(false);
		}
	}
	public void showWizardWebView(boolean b) {
		if (llWizardWebView != null) { llWizardWebView.setVisibility(b ? View.VISIBLE : View.GONE); }
		// Hiding the wizard also clears PollingAddDeviceOkFlag.
		if (b==false)
			PollingAddDeviceOkFlag=false;
	}
	public void showWiFiNvrManualForm(boolean b) {
		if (llWiFiNvrManual != null) { llWiFiNvrManual.setVisibility(b ? View.VISIBLE : View.GONE); }
	}
	public void showWiFiNvrLocalSearchForm(boolean b) {
		if (llWiFiNvrLocalSearch != null) { llWiFiNvrLocalSearch.setVisibility(b ? View.VISIBLE : View.GONE); }
	}
	private Handler GenQRCodeImageHandler;
	private Handler showWebActionHandler;
	private Handler GetApSsidByNvrHandler;
	private Handler selWiFiNvrAddChManualModeHandler;
	private String btnResponseStr = "";
	private Handler setButtonHandler;
	private String QRCodeImageStr;
	private String setWebActionStr;
	private Context mContext;
	private WebView mWebViewWizard;
	public LinearLayout llWizardWebView;
	public LinearLayout llCloudWizard;
	public LinearLayout llWiFiNvrManual;
	public LinearLayout llWiFiNvrLocalSearch;
	private String isoLan;
}
