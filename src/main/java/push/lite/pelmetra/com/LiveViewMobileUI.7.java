package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.viewpager.widget.ViewPager;
import com.pelmetra.main.IVS;
import com.pelmetra.playback.PlaybackCalendar;
import java.util.HashMap;

/**
 * Live view screen, including the NVR add-channel wizard, manual camera entry and local device
 * search.
 */
public class LiveViewMobileUI extends Activity implements TypeDefine{

	public LiveOO o = new LiveOO();
	private Context mContext;
	public boolean IsHomeKey = true;
	public boolean bPortrait = true;
	private TableLayout tlStreamingInfo;
	public boolean DevInfoFlag = false;
	private ToggleButton tbDevAudio;
	private EditText etIpAddress;
	private EditText etPort;
	private EditText etUsername;
	private EditText etPassword;
	private TextView tvVendor;
	private ListView lvSearchList;
	private String btnResponseStr = "";
	private String QRCodeImageStr;
	private String setWebActionStr;
	private HashMap<String, DeviceSearchOO> mSearchMap;
	private String[] sVendor;
	private ViewPager vpUoiControlBtn;
	private AnimCallback acb;
	public Callback cb;
	private ImageView ivPreview;
	private Button RefreshButton;
	private ImageView ivSearchBack;
	public ProgressDialog loadingDialog;
	public LinearLayout llWizardWebView;
	public LinearLayout llCloudWizard;
	private WebView mWebViewWizard;
	public LinearLayout llWiFiNvrManual;
	public LinearLayout llWiFiNvrLocalSearch;
	private String isoLan;
	public boolean gotoActivityFlag;
	public int[] iNvrBoxMode;
	Handler clickNvrBoxAddChHandler;
	private Handler selWiFiNvrAddChManualModeHandler;
	private Handler setButtonHandler;
	private Handler GetApSsidByNvrHandler;
	private Handler GenQRCodeImageHandler;
	private Handler showWebActionHandler;
	private View.OnClickListener clickButton;

	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,	JsResult result) {
			LOG(LL.V, "from web alert -> " +message);
			PelmetraLib.NewAlertDialogBuilder(mContext)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setTitle(R.string.alert).setMessage(message)
					.setPositiveButton(android.R.string.ok, null).show();
			// Confirming right away lets the page script carry on without waiting for the native
			// dialog. Returning true stops WebView from showing its own alert.
			result.confirm();
			return true;
		}
	}

	public void checkPtzSetupPanel(int id, int btnId, int panelId, int defRes, int on, int def) {
		try {
            ImageButton btn = (ImageButton) findViewById(btnId);
            // Companion views are looked up at fixed id offsets from btnId. Each one may be
            // missing, so each is null-checked before use.
            ImageView nav = (ImageView) findViewById(100000 + btnId);
            ImageButton pressBtn = (ImageButton) findViewById(2000000 + btnId);
            boolean flag = (id == btnId) ? true : false;
            if (panelId == R.id.WebViewHA) {
                WebView haWv = (WebView) findViewById(R.id.WebViewHA);
                haWv.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
                haWv.setBackgroundColor(Color.TRANSPARENT);
            }else if (panelId == R.id.llEzumPanel) {
        	    // For this panel visibility depends on whether id is in 2033..2038, not on id ==
        	    // btnId.
        	    boolean isEzumBtn = (2033 <= id && id <= 2038) ? true : false;
                ((LinearLayout) findViewById(panelId)).setVisibility(isEzumBtn ? View.VISIBLE : View.GONE);
            }else {
                ((LinearLayout) findViewById(panelId)).setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
                if (panelId == R.id.llOverHeadDoorPanel) {
                	if (vpUoiControlBtn != null) vpUoiControlBtn.setVisibility(flag ? View.VISIBLE : View.GONE);
                }
            }
            if (nav != null) nav.setVisibility(flag ? View.VISIBLE : View.GONE);
            if (btn != null) btn.setImageResource(flag ? on :defRes);
            if (pressBtn != null) pressBtn.setImageResource(flag ? on :def);
        }catch(Exception e) {e.printStackTrace();}	
	}

	private void startAnimationBC(final int btnIndex, final int animId,View v,View vNav, final int ptzBtnIndex) {
		LOG(LL.V, "startAnimationBC() v=" + v.getId()+", btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
		// v is made visible before animating so the animation is actually drawn.
		v.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(this, animId);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation anim) {}
			public void onAnimationRepeat(Animation anim) {}
			public void onAnimationEnd(Animation anim) {
				LOG(LL.D, "onAnimationEnd() btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
				acb.onAminEnd(btnIndex,ptzBtnIndex);
			}
		});
		v.startAnimation(anim);
		// vNav gets its own Animation instance, so onAminEnd fires only once, from v's animation.
		if(vNav != null) vNav.startAnimation(AnimationUtils.loadAnimation(this, animId));
	}

	public void showInformation() {
		DevInfoFlag = !DevInfoFlag;
		tlStreamingInfo.setVisibility(DevInfoFlag ? View.VISIBLE : View.GONE);
	}

	private void clickPlayback() {
		// PlaybackCalendar reads these static fields, so they must be set before startActivity.
		PlaybackCalendar.o = o;
		PlaybackCalendar.VideoChannel = 1;
		PlaybackCalendar.SelectedIndex = o.ListSelectedIndex;
		PlaybackCalendar.IsCGIPB = !o.IsIPCam;
		PlaybackCalendar.fromLive = true;
		// The cut base comes from the NVR first, and is overridden to 1 with the current channel
		// when RTSP playback runs on a single channel.
		PlaybackCalendar.rtspPbCutBase = cb.getNvrCutBase();
		if (o.IsSupportRtspPlayback && cb.getNvrSingleChFlag()) {
			PlaybackCalendar.rtspPbCutBase = 1;
			PlaybackCalendar.VideoChannel = cb.getNewCurrentCH();
		}
		PlaybackCalendar.rtspPbCutPanel =cb.getNvrCutPanel();
		IsHomeKey = false;
		gotoActivityFlag = true;
		this.startActivity(new Intent(mContext, PlaybackCalendar.class));
		LiveViewMobileUI.this.finish();
	}
	
	private void gotoBuyQuota() {
		IsHomeKey = false;
		startActivity(new Intent(this, DeviceConfigEZ.class));
		LiveViewMobileUI.this.finish();
	}

	private void clickIVS() {
		// Only super or power users may open IVS; anyone else gets a toast and stays here.
		if (!o.SuperFlag && !o.PowerUserFlag) {
			PelmetraLib.showToast(this, R.string.errInvalidUserLevel);
			return;
		}
		if (o.IsSupportAI) {
			// Computed before setLiveOO so IVS receives the updated object.
			o.AIPbListSelectedStats = PelmetraLib.getAIPbListEvent(o.AIPbListStatistics, "value");
		}
		PelmetraLib.setLiveOO(o);
		IVS.inResult = null;
		IVS.mChannel = getFirstChannel();
		IsHomeKey = false;
		gotoActivityFlag = true;
		startActivity(new Intent(mContext, IVS.class));
		LiveViewMobileUI.this.finish();
	}
	
	// First channel shown by the current split panel
	private int getFirstChannel() {
		// Outside independent mode this always returns 1. In independent mode a current channel
		// within VideoChNum is used as is; otherwise the split-panel id picks the first channel.
		if (o.IsIndep) {
			int ch;
			ch = cb.getNewCurrentCH();
			if (ch <= o.VideoChNum) {
				return ch;
			}else {
				ch = cb.getNvrCutPanel();
				switch (ch) {
				// Some panels depend on the channel count, e.g. panel 62 gives 4 with 9 channels,
				// 3 with 8 and 7 otherwise.
				case 42:
					return (o.VideoChNum == 6) ? 3 : 5;
				case 43:
					return (o.VideoChNum == 9) ? 6 : 9;
				case 44:
					return 13;
				case 45:
					return 17;
				case 46:
					return 21;
				case 47:
					return 25;
				case 48:
					return 29;
				case 49:
					return 33;
				case 50:
					return 37;
				case 51:
					return 41;
				case 52:
					return 45;
				case 53:
					return 49;
				case 54:
					return 53;
				case 55:
					return 57;
				case 56:
					return 61;
				case 62:
					if (o.VideoChNum == 9) return 4;
					return (o.VideoChNum==8) ? 3 : 7;
				case 63:
					return (o.VideoChNum==16) ? 11 : 13;
				case 64:
					return 19;
				case 65:
					return 25;
				case 66:
					return 31;
				case 67:
					return 37;
				case 68:
					return 43;
				case 69:
					return 49;
				case 70:
					return 55;
				case 71:
					return (o.VideoChNum==64) ? 59 : 61;
				case 92:
					if (o.VideoChNum == 16) return 8;
					return (o.VideoChNum==12) ? 4 : 10;
				case 93:
					return 19;
				case 94:
					return 28;
				case 95:
					return 37;
				case 96:
					return 46;
				case 97:
					return 55;
				case 98:
					return (o.VideoChNum==64) ? 56 : 64;
				case 122:
					return 13;
				case 123:
					return 25;
				case 124:
					return 37;
				case 125:
					return 49;
				case 126:
					return (o.VideoChNum==64) ? 53 : 61;
				case 162:
					return 17;
				case 163:
					return (o.VideoChNum==36) ? 21 : 33;
				case 164:
					return 49;
				}
				// Any panel id not listed falls back to channel 1.
				return 1;
			}
		}else {
			return 1;
		}
	}

	private void clickNvrBoxAddCh() {
		if (llWizardWebView == null) llWizardWebView = (LinearLayout) findViewById(R.id.llWizardWebView);
		if (llWizardWebView == null) return;
		// The wizard only runs in portrait. In landscape this forces portrait and re-posts to
		// clickNvrBoxAddChHandler 1500 ms later instead of showing anything now.
		if (!bPortrait) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			clickNvrBoxAddChHandler.sendEmptyMessageDelayed(0, 1500);
		}else {
			showWizardWebView(true);
			if (llCloudWizard == null) llCloudWizard = (LinearLayout) findViewById(R.id.llCloudWizard);
			try {
				// The WebView is set up only on the first call, so the JavaScript bridge and
				// clients are registered once. The page below is reloaded on every call.
				if (mWebViewWizard == null) {
					mWebViewWizard = (WebView)findViewById(R.id.wvWizard);
					mWebViewWizard.getSettings().setJavaScriptEnabled(true);
					mWebViewWizard.setWebChromeClient(new MyWebChromeClient());
					mWebViewWizard.getSettings().setAllowUniversalAccessFromFileURLs(true);
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					// Despite its name this holds the screen height in pixels; dividing by
					// PelmetraLib.scale gives the height in scale units.
					final int screenDensity = metrics.heightPixels;
					float fScreenDensity = screenDensity / PelmetraLib.scale; 
					final int fDensity = (int)fScreenDensity;
					final int sw = (int)(metrics.widthPixels/PelmetraLib.scale);
					// Centres a 540-unit block vertically, e.g. 1920 px at scale 3 gives 640, so
					// eeTop = (640 - 540) / 2 = 50. Screens shorter than 540 units give a negative
					// value.
					final int eeTop = (fDensity - 540)/2;
					isoLan = PelmetraLib.GetLocaleIso(this, 1);
					mWebViewWizard.setWebViewClient(new WebViewClient() {
						// Runs after every page load, so the page gets these globals again each
						// time the wizard is reopened.
						public void onPageFinished(WebView view, String url) {
							String s;
							s =  "Lang=\"" + isoLan + "\";";
							s += "eeTop=\"" + eeTop + "\";";
							s += "ScreenWidth=\"" + sw + "\";";
							s += "IsWiFiNvrAddChFlag=true;";
							LOG("s="+s);
							mWebViewWizard.loadUrl("javascript:(function(){"+s+"})()");
						}

						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							PelmetraLib.showToast(mContext, R.string.connect_error_text);
							showWizardWebView(false);
						}
					});
					// WebView calls these methods on its own background thread, so each one only
					// stores its argument in a field and posts to a Handler that does the UI work.
					mWebViewWizard.addJavascriptInterface(new Object() {
						@JavascriptInterface
						public void setButton(String s) {
							LOG("callback setButton => " + s);
							btnResponseStr = s;
							setButtonHandler.sendEmptyMessage(0);
						}

						@JavascriptInterface
						public void SelWiFiNvrAddChManualMode() {
							LOG("callback SelWiFiNvrAddChManualMode => ");
							selWiFiNvrAddChManualModeHandler.sendEmptyMessage(0);
						}

						@JavascriptInterface
						public void GetApSsidByNvr() {
							LOG("callback GetApSsidByNvr...");
							GetApSsidByNvrHandler.sendEmptyMessage(0);
						}

						@JavascriptInterface
						public void GenQRCodeImage(String s) {
							LOG("callback GenQRCodeImage...");
							QRCodeImageStr = s;
							GenQRCodeImageHandler.sendEmptyMessage(0);
						}

						@JavascriptInterface
						public void setWebAction(String s) {
							LOG("callback setWebAction -> " + s);
							setWebActionStr = s;
							showWebActionHandler.sendEmptyMessage(0);
						}
					}, "android");
				}
				LOG(LL.V, "EZ url=file:///android_asset/cloud/EaZy.htm");
				mWebViewWizard.loadUrl("file:///android_asset/cloud/EaZy.htm");
			}catch(Exception e) {
				LOG(LL.E, "e=" + e.toString());
				e.printStackTrace();
				showWizardWebView(false);
			}
		}
	}

	public void showWizardWebView(boolean flag) {
		// Portrait is locked while the wizard is visible, and the sensor takes over again when it
		// is hidden.
		setRequestedOrientation(flag ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if (llWizardWebView != null) llWizardWebView.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void showWiFiNvrManualForm(boolean flag) {
		setRequestedOrientation(flag ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT :ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		if (llWiFiNvrManual != null) llWiFiNvrManual.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void showWiFiNvrLocalSearchForm(boolean flag) {
		if (llWiFiNvrLocalSearch != null) llWiFiNvrLocalSearch.setVisibility(flag ? View.VISIBLE : View.GONE);
	}

	public void showLoadingDialog(boolean flag) {
		if (flag) {
			// The dialog is created once and reused while shown. Hiding it drops the reference, so
			// the next show builds a new one.
			if (loadingDialog == null) {
				loadingDialog = PelmetraLib.NewMaskDialog(this);
				loadingDialog.getWindow().setDimAmount(0.1f);
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		}else {
			if (loadingDialog != null) {
				try {
					loadingDialog.dismiss();
				}catch(IllegalArgumentException e) {}
				loadingDialog = null;
			}
		}
	}

	private void clickSetVendor() {
		int i=0;
		int sel=0;
		try {
			// The selection defaults to 0 when nothing matches, and the last match wins. Any
			// exception also leaves it at 0.
			while (i<sVendor.length) {
				if (tvVendor.getText().toString().equals(sVendor[i])) sel=i;
				i++;
			}
		}catch(Exception e) {}
		PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.devQuality).setSingleChoiceItems(sVendor, sel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int index) {
				dialog.dismiss();
				tvVendor.setText(sVendor[index]);
			}
		}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {}
		}).show();
	}
	
	private void clickManualPreview() {
		if (getDeviceDetail()) {
			String s1 = etIpAddress.getText().toString().trim();
			String s2 = etPort.getText().toString().trim();
			String s3 = etUsername.getText().toString().trim();
			String s4 = etPassword.getText().toString().trim();
			s1 = (s2.equals("80")) ? s1 : s1+":"+s2;
			// Credentials are sent as Base64 of "user:password", the HTTP Basic form.
			String[] sParams = {s1, Base64Coder.encodeString(s3+":"+s4)};
			ivPreview.setVisibility(View.VISIBLE);
			PelmetraLib.executeAsyncTask(new ShowChPreviewTask(),sParams);
		}
	}
	
	private void clickManualSave() {
		if (getDeviceDetail()) {
			int ch = 0;
			// The camera goes into the first channel whose iNvrBoxMode entry is 1, numbered from
			// 1. For example {0, 1, 1} gives CH2.
			for (int i=0; i<iNvrBoxMode.length; i++) {
				if (iNvrBoxMode[i] == 1) {
					ch = i+1;
					break;
				}
			}
			// With no such channel nothing is sent and the form is closed.
			if (ch == 0) {
				PelmetraLib.showToast(this, R.string.devMultiDevNoItemsToAdd);
				showWiFiNvrManualForm(false);
				return;
			}

			String s;
			s = "&NVR.Camera.CH" + ch+".ConnectType=MANUAL";
			s += "&NVR.Camera.CH" + ch+".Enable=ON";
			s += "&NVR.Camera.CH" + ch+".Vendor="	+ tvVendor.getText().toString().trim();
			s += "&NVR.Camera.CH" + ch+".Protocol=" + "TCP";
			s += "&NVR.Camera.CH" + ch+".Address="	+ etIpAddress.getText().toString().trim();
			s += "&NVR.Camera.CH" + ch + ".MAC=000000000000";
			s += "&NVR.Camera.CH" + ch + ".Port="	+ etPort.getText().toString().trim();
			s += "&NVR.Camera.CH" + ch + ".Username="	+ etUsername.getText().toString().trim();
			s += "&NVR.Camera.CH" + ch + ".Password="	+ etPassword.getText().toString().trim();
			s += "&NVR.Camera.CH" + ch + ".Audio=" + (tbDevAudio.isChecked()?"ON":"OFF");
			// Password value is masked in the log
			LOG(LL.I, "s="+s.replaceAll("(\\.Password=)[^&]*", "$1***"));

			showLoadingDialog(true);
			PelmetraLib.executeAsyncTask(new SetNvrChDetailTask(),new String[]{s});
		}
	}
	
	private boolean getDeviceDetail() {
		try {
			// Spaces and an http/https prefix are removed and the result is written back, so the
			// field shows the value that was checked.
			String s1 = etIpAddress.getText().toString().replace(" ", "").replace("http://", "").replace("https://", "");
			etIpAddress.setText(s1);
			if (s1.equals("") || PelmetraLib.isIPAddressInvalid(o, s1)) {
				PelmetraLib.showToast(this, R.string.devIPAddBad);
				etIpAddress.requestFocus();
				return false;
			}

			String s2 = etPort.getText().toString();
			if (s2.equals("")) {
				PelmetraLib.showToast(this, R.string.devPortBad);
				etPort.requestFocus();
				return false;
			}

			String s3 = etUsername.getText().toString();
			if (s3.equals("") || PelmetraLib.isUserNameInvalid(s3)) {
				PelmetraLib.showToast(this, R.string.devUserBad);
				etUsername.requestFocus();
				return false;
			}

			String s4 = etPassword.getText().toString();
			if (s4.equals("") || PelmetraLib.isUserNameInvalid(s4)) {
				PelmetraLib.showToast(this, R.string.devPassBad);
				etPassword.requestFocus();
				return false;
			}
			
			// The keyboard is hidden only once every field is valid.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(etPassword.getWindowToken(), 0);
			return true;
		}catch(Exception e){}
		return false;
	}
	
	private void clickDeviceSearch() {
		if (llWiFiNvrLocalSearch == null) llWiFiNvrLocalSearch = (LinearLayout) findViewById(R.id.llWiFiNvrLocalSearch);
		// The back listener is attached only once, on the first lookup.
		if (ivSearchBack == null) {
			ivSearchBack = (ImageView) findViewById(R.id.ivSearchBack);
			ivSearchBack.setOnClickListener(clickButton);
		}
		showWiFiNvrLocalSearchForm(true);
		LoadSearchDeviceList();
	}
	
	private void LoadSearchDeviceList() {
		showLoadingDialog(true);
		if (lvSearchList == null) lvSearchList = (ListView)findViewById(R.id.lvSearchList);
		// The adapter and search map are cleared before each search, so a refresh never shows
		// stale results.
		lvSearchList.setAdapter(null);
		// The refresh listener is attached only once, on the first search.
		if (RefreshButton == null) {
			RefreshButton = (Button) findViewById(R.id.btnSearchRefresh);
			RefreshButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					LoadSearchDeviceList();
				}
			});
		}
		mSearchMap = new HashMap<String, DeviceSearchOO>();
		PelmetraLib.executeAsyncTask(new GetNvrSearchTask(), new String[0]);
	}

}
