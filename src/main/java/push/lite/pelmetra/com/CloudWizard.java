/*
 * Hosts a WebView page and serves as the native side of its "android" JavaScript bridge for cloud
 * login, purchases, buddy sharing and device setup. The "cloud_mothod_key" extra picks either a
 * local asset page or one of three remote pages, and selects which globals are injected once a
 * page finishes loading. Each bridge callback stores its argument in a field and posts to a
 * main-thread Handler. That Handler acts on the UI, preferences, NATTJNILib connections, TryLogin
 * or background HTTP tasks. It then answers the page through WebComObject_GetParameter or
 * WebComObject_SetCloudDeviceConfigInfo with strings shaped "cmd\tresult\tdata". Wi-Fi QR setup
 * raises screen brightness, writes a QR image or posts Wi-Fi data to the phone's gateway, then
 * waits for a preference flag or a static Handler to report the new device online.
 */
package push.lite.pelmetra.com;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.NATT.NattResult;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.main.TryLogin;
import com.pelmetra.widget.CaptureQRCodeMain;
import com.pelmetra.widget.CoarseLocationPermission;
import com.pelmetra.widget.EasyPermissions;
import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

@SuppressWarnings("deprecation")
public class CloudWizard extends Activity implements TypeDefine{	
	private static final String TAG="CloudWizard";
	/**
	 * Static so the static QRCodeWiFiAddDeviceOkHandler can read it. Set by
	 * startWaitQRCodeConfirmId, and cleared once the page has been told, in onCreate and in
	 * onDestroy.
	 */
	public static boolean IsWaitQRCodeConfirmId = false;
	/** Id of the device whose Wi-Fi QR code setup is being confirmed; the push receivers log it. */
	public static String QRCodeConfirmId = "";
    /**
     * Static so the static QRCodeWiFiAddDeviceOkHandler can reach the page; each onCreate replaces
     * it with the newest instance's WebView.
     */
    private static WebView mWebView = null;
    /**
     * Request codes that tell apart the results arriving in onActivityResult.
     */
    private static final int REQUEST_CODE_QRCODE = 201;
    private static final int REQUEST_CODE_SCREEN_BRIGHT = 202;
    private static final int REQUEST_CODE_OPEN_WIFI = 203;
    private static final int REQUEST_COARSE_LOCATION = 204;
    private ProgressDialog loadingDialog = null;
 	/**
 	 * Codes compared against the first "&" field of SetNattMacStr in setNattMacHandler; reply
 	 * codes such as AP_NATT_TIMEOUT_CMD start the strings sent back to the page.
 	 */
 	private static final String AP_NATT_CMD = "2";    
 	private static final String AP_NATT_TIMEOUT_CMD = "3";
 	private static final String AP_SET_CONN_BY_UUID = "6";
 	private static final String AP_SET_CGI_BY_UUID = "7";
 	private static final String AP_GET_AP_SSID_CMD = "13";
 	private static final String AP_GEN_QRCODE_IMG_CMD = "14";
 	private static final String AP_SCREEN_BRIGHT_MAX_CMD = "15";
 	private static final String AP_OPEN_WIFI_SETTING_CMD = "17";
 	private static final String AP_GET_SAVE_PWD_CMD = "18";
 	private static final String AP_SET_IPCAM_WIFI_DATA_CMD = "20";
 	private static final int UPDATE_NATT_LINE_DROP = 100;
 	private static final String AP_NATT_CLOSED = "5";
 	
 	/**
 	 * Reply code that heads the NattConnect result; it has the same value as AP_NATT_CMD, so a
 	 * connect request and its answer carry the same code.
 	 */
 	private static final String AP_SETUP_IP_ADDRESS_CMD = "2";
 	
 	/**
 	 * Ids that setButtonHandler assigns to the four buttons, replacing their layout ids, so that
 	 * clickWizardBtn can switch on them.
 	 */
 	private final int BTN1 = 1001;
 	private final int BTN2 = 1002;
 	private final int BTN3 = 1003;
 	private final int BTN4 = 1004;
 	/**
 	 * JavaScript function names, index-aligned with the button titles from the last setButton
 	 * call.
 	 */
 	private String[] BtnResponseFunction;
 	
 	/**
 	 * BST_ITEM is a real tab and splits incoming strings. RET_ITEM is the two characters backslash
 	 * and t, which become a tab escape once the reply sits inside a JavaScript string literal.
 	 */
 	private final String BST_ITEM = "\t";
 	private final String BSP_ITEM = "&";
 	private final String PC_ITEM = ";";
 	private final String RET_ITEM = "\\t";
 	
    /**
     * Set from the intent extras. It picks the page URL, the injected globals, whether a login
     * status update closes the activity, and what finish records.
     */
    private String CloudMethod = "";
    private String CloudUuid = "";
    private String loginWithWizard = "yes";
    /**
     * Each of these holds the latest argument of one bridge call until its Handler reads it on the
     * main thread; a second call before then overwrites the first.
     */
    private String BtnResponseStr = "";
    private String maskStr = "";
   	private String SetLoginStatusStr = "";
   	private String SetNattMacStr = "";
   	private String showAlertStr = "";
   	private String SetWebActionStr = "";
    private String SearchDevSetStr = "";
    private String SetProductInfoStr = "";
    private String ProductStatusStr = "";
    /**
     * Set only after a complete login status string is saved; finish reads it to decide between
     * logging out and asking the device list to reload.
     */
    private boolean LoginStatusUpdated_Flag = false;
    /**
     * Becomes true when StartLogin sees HTTP 200 and false when the page reports the NATT link
     * closed; waitForWebConnOK polls it from a worker thread.
     */
    private boolean WebConnOK = false;
    private boolean ReConnFlag = false;
    private Context mContext;
    private SendCgiCmdTask sendCgiCmdTask;
    private NattMacTask nattMacTask;
    /**
     * NATT host name built by NattConnect as "MAC" plus the page's value; NattDisconnect closes
     * the socket for it.
     */
    private String uuid;
    private NATTJNILib mNATT;
    private WifiManager.MulticastLock ml;
    private int num=0;
    private static TryLogin mTryLogin;    
    public static BroadcastDevice mBroadcastDevice;
    private String isoLan;
    private SharedPreferences settings;
    /**
     * System brightness saved when the window is forced to maximum, restored when the override is
     * turned off.
     */
    private int ScreenBrightnessValue = 0;
    /**
     * Ensures the "location access denied" dialog for an unknown SSID appears once per activity
     * instance.
     */
    private boolean checkUnknownSSID=false;
    private LinearLayout llCloudWizard;
    private Button btnWizard1;
    private Button btnWizard2;
    private Button btnWizard3;
    private Button btnWizard4;
    private String SnapshotImageStr = "";
    private String SnapshotImageChNo = "1";
    private String SnapshotImageAuth = "";
    /**
     * Shared by SetIpcamWiFiData and GenQRCodeImage; whichever ran last decides what the next task
     * sends or encodes.
     */
    private String QRCodeImageStr = "";
    private String SavePasswordStr = "";
    /**
     * Port for the gateway request in SendIpcamWiFiDataTask; "80" is left out of the URL, any
     * other value is appended.
     */
    private String myGatewayPort = "88";
    private String myWiFiMode = "IP";
    private boolean bSetScreenBrightnessMax = false;
    
    private void LOG(LL level,String msg) { PelmetraLib.LOG(level, TAG, msg); }
    private void LOG(String msg) { PelmetraLib.LOG(LL.D, TAG, msg); }
    
    /**網路服務相關物件*/
	private LiveOO liveOo = new LiveOO();
	/**
	 * Loop condition for the StartTryLogin worker thread; message 2 on the main thread refreshes
	 * it from TryLogin.IsTrying.
	 */
	private boolean TryLoginFlag=false;
	
	/**Close when touched outside the window, default true*/
	private boolean TouchOutsizeToClose = true;
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The NATT instance is a shared singleton. Registering this activity with setCloudWizard
        // is undone with null in onDestroy.
        super.onCreate(savedInstanceState);
        
        PelmetraLib.TranslateAnimation(CloudWizard.this, true);        
        try {
			mContext = this;
			mNATT = NATTJNILib.getInstance(this);
			mNATT.setLiveMode(0); 
			mNATT.setCloudWizard(mContext);
			// Clears a wait that an earlier instance may have left running, because the flag is
			// static.
			IsWaitQRCodeConfirmId = false;
			
			// A missing extras bundle or key throws inside this try, and the catch only logs it,
			// so the rest of the setup is skipped.
			final Bundle extras=getIntent().getExtras();
			CloudMethod = extras.getString("cloud_mothod_key");
			LOG(LL.V,"onCreate() CloudMethod => "+CloudMethod);
			// The no-title feature has to be requested before setContentView adds content, or
			// Android throws.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			settings = getSharedPreferences("EAGLEEYES_LITE_PREF",MODE_PRIVATE);
            if(DeviceList.HD_MODE) {
            	setTheme(R.style.HD_ActivityMask);
            	setContentView(R.layout.cloud_wizard_hd);
            	((ImageView) findViewById(R.id.ivWinClose)).setOnClickListener(new View.OnClickListener() {  
			        public void onClick(View v) {  
			            finish();
			        }  
			    });
            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
	   		 	setTheme(R.style.MobileActEmpty);
		       	setContentView(R.layout.cloud_wizard);
		       	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            
            llCloudWizard = (LinearLayout) findViewById(R.id.llCloudWizard);
            btnWizard1 = (Button) findViewById(R.id.btnWizard1);
            btnWizard2 = (Button) findViewById(R.id.btnWizard2);
            btnWizard3 = (Button) findViewById(R.id.btnWizard3);
            btnWizard4 = (Button) findViewById(R.id.btnWizard4);
         	
            mWebView = (WebView) findViewById(R.id.webview);

			WebSettings webSet=mWebView.getSettings();	   		 
	   		webSet.setJavaScriptEnabled(true);		   		 
	   		mWebView.setWebChromeClient(new MyWebChromeClient());
   		 	mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
	   		// 設定cache行為
   		 	mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);	    		 	
			mWebView.getSettings().setAllowFileAccess(true);

		   	// Page offsets in density-independent units. Outside HD mode the 540-unit page is
		   	// centred vertically: a 1920 px tall screen at scale 3 gives 640, so top = (640 - 540)
		   	// / 2 = 50.
		   	DisplayMetrics dm = new DisplayMetrics();		
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
			int top = (int) ( dm.heightPixels / PelmetraLib.scale);
			int width = (int) ( dm.widthPixels / PelmetraLib.scale);
			int AppHeight = 540;
			if(DeviceList.HD_MODE) {
				top = 40;
				width = 480;
			} else {
				top = (top - AppHeight) / 2;
			}
			// Final copies, so the anonymous WebViewClient below can capture them.
			final int eeTop = top;
			final int ScreenWidth = width;
			// On API 33 in HD mode the WebView height is fixed to 70% of the screen height in
			// pixels, for example 1080 px gives 756.
			if(PelmetraLib.SDK_API_33 && DeviceList.HD_MODE) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
				lp.height = (int) (dm.heightPixels * 0.7);
				mWebView.setLayoutParams(lp);
			}

			isoLan = PelmetraLib.GetLocaleIso(this,1);
   		 	
			// The local wizard page is the default. The three remote pages get a random query
			// value so every load uses a distinct URL. Only the local page opens the loading mask
			// at once, and the page removes it through unmask.
			String url = "file:///android_asset/cloud/EaZy.htm";
			if(CloudMethod.equals("account_info")) {
        		String cfgCgiToken = Math.random()+"";
            	url = "https://payment.vendor.example/web/payment/indexAccCenter.htm?rnd="+cfgCgiToken;
			} else if(CloudMethod.equals("buy")) {
            	url = "https://payment.vendor.example/web/payment/index.htm?rnd="+Math.random();
			} else if(CloudMethod.equals("buddy")) {
				url = "https://payment.vendor.example/web/buddy/index.htm?rnd="+Math.random();
			} else {
				maskHandler.sendEmptyMessage(0);
			}
			LOG("Cloud URL => "+url);
			
			if(CloudMethod.equals("buddy")) {
				final String buddyMethod=extras.getString("cloud_buddy_key");
				LOG("buddyMethod = "+buddyMethod);
				CloudUuid = extras.getString("cloud_uuid");
				LOG("CloudUuid = "+CloudUuid);

				mWebView.setWebViewClient(new WebViewClient() {
	                // Assignments without var inside the injected anonymous function create page
	                // globals that the buddy page reads. The buddyMethod value picks which Flag
	                // globals are set to true, and an unknown value sets none of them.
	                @Override
	                public void onPageFinished(WebView view, String url) {
	                	String s = "Lang=\""+isoLan+"\";";
	                	s += "mobileUserName=\""+PelmetraLib.pref_cloud_username+"\";";
	                	s += "mobilePassword=\""+PelmetraLib.pref_cloud_password+"\";";
	                	if(getResources().getConfiguration().locale.getCountry().equals("TW"))
	                		s += "AllowanceShow=\"no\";";
	                	if(buddyMethod.equals("owner_add_buddy")) {
	                		s += "isOwnerDeviceAddAccountFlag=true;";
	                		s += "isOwnerDeviceShareDetailFlag=true;";
	                	} else if(buddyMethod.equals("owner_detail")) {
	                		s += "isOwnerDeviceShareDetailFlag=true;";
	                	} else if(buddyMethod.equals("buddy_detail")) {
	                		s += "isAccountPermissionFlag=true;";
	                	}
	                	s += "EEDevUUID=\""+CloudUuid+"\";";
	                	LOG("onPageFinished EEDevUUID="+CloudUuid);
	               		mWebView.loadUrl("javascript:(function(){"+s+"})()");
				  }
				  // A load error ends the activity after a toast, so the page never stays half
				  // loaded.
				  @Override
				  public void onReceivedError (WebView view, int errorCode, String  description, String failingUrl) {
					  PelmetraLib.showToast(mContext, R.string.connect_error_text);
					  finish();
				  }
				});
			} else {	
				// The login method tells the page "both"; every other method tells it "yes".
				if (CloudMethod.equals("login")) loginWithWizard ="both";
				else loginWithWizard = "yes";

				final String tEagleEyes="EaZy";
				final boolean IsWiFiQRCodeSetup = CloudMethod.equals("IS_WIFI_QRCODE");

				mWebView.setWebViewClient(new WebViewClient() {
	                // Injects the session, layout and app identity globals the wizard page
	                // expects. eeTop and ScreenWidth come from the layout arithmetic above. The
	                // token and deviceType depend on whether HTTP push is in use. AllowanceShow is
	                // set only for account_info on a TW locale.
	                @Override
	                public void onPageFinished(WebView view, String url) {
	                	String s = "Lang=\""+isoLan+"\";";
	                	s += "mobileUserName=\""+PelmetraLib.pref_cloud_username+"\";";
	                	s += "mobilePassword=\""+PelmetraLib.pref_cloud_password+"\";";
	                	s += "loginWithWizard=\""+loginWithWizard+"\";";
	                	s += "cloudStatus=\""+PelmetraLib.pref_cloud_login_status+"\";";
						s += "eeTop=\""+eeTop+"\";";
						s += "ScreenWidth=\""+ScreenWidth+"\";";
						s += "isOemUoi="+EagleEyes.IsOemUoi+";";
						s += "isOemHoneywell="+EagleEyes.IsOemHoneywell+";";
						s += "EazyText=\""+tEagleEyes+"\";";
						s += "IsWiFiQRCode="+EagleEyes.IsWiFiQRCode+";";
						s += "IsWiFiNVR="+EagleEyes.IsWiFiNVR+";";
						s += "IsWiFiQRCodeSetup="+IsWiFiQRCodeSetup+";";
						s += "IsWiFiQRCodeDirect=false;";
						s += "IsIPhoneSE=false;";
						if(DeviceList.HttpPushFlag) {
							s += "deviceTokenID=\""+EagleEyes.PrefTokenID+"\";";
	                		s += "deviceType=\"AVTECH\";";
	                	} else {
	                		s += "deviceTokenID=\""+EagleEyes.DevRegisterID+"\";";
	                		s += "deviceType=\"FCM\";";
	                	}
	                	s += "deviceName=\""+PelmetraLib.getPhoneUsername(CloudWizard.this)+"\";";
	                	s += "deviceModel=\""+PelmetraLib.GetManufacturer()+"\";";
	                	s += "envName=\"distribute\";";
	                	// Both branches give the same result: android_eagleeyes_plus or
	                	// android_eagleeyes_lite, depending on IsPlusVersion.
	                	if(EagleEyes.IsOEM) {
	                		s += "appID=\"android_eagleeyes_"+(EagleEyes.IsPlusVersion?"plus":"lite")+"\";";
	                	} else {
		                	if(EagleEyes.IsPlusVersion)
		                		s += "appID=\"android_eagleeyes_plus\";";
		                	else
		                		s += "appID=\"android_eagleeyes_lite\";";
	                	}
	                	s += "timeZone=\""+ TimeZone.getDefault().getID() +"\";";
	                	s += "appAlert=true;";
	                	if(CloudMethod.equals("account_info")) {
	                		if(getResources().getConfiguration().locale.getCountry().equals("TW"))
	                			s += "AllowanceShow=\"no\";";
	                	}
	                	LOG("onPageFinished loginWithWizard="+loginWithWizard);
	               		mWebView.loadUrl("javascript:(function(){"+s+"})()");
				  }
				  @Override
				  public void onReceivedError (WebView view, int errorCode, String  description, String failingUrl) {
					  PelmetraLib.showToast(mContext, R.string.connect_error_text);
					  finish();
				  }
				});
			}
			
			// WebView calls these methods on its own background thread. Each one therefore only
			// stores its arguments and posts to a Handler that does the UI and network work on the
			// main thread.
			mWebView.addJavascriptInterface(new Object() {
				@JavascriptInterface 
				public void setButton(String s) { 
					LOG("callback setButton => "+s);
					BtnResponseStr = s;
					setButtonHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface 
				public void mask(String s) { 
					LOG("callback mask => "+s);
					maskStr = s;
					maskHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface 
				public void unmask() { 
					LOG("callback unmask");
					unmaskHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface 
				public void SetLoginStatus(String s) { 
					LOG("callback SetLoginStatus");
					SetLoginStatusStr = s;
					setLoginStatusHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface 
				public void SetNattMac(String s) {
					LOG("callback SetNattMac");
					SetNattMacStr = s;
					setNattMacHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface 
				public void showAlert(String s) {
					LOG("callback showAlert -> "+s);
					if(EagleEyes.IsOEM) s = s.replace("EaZy","EaZy");
					showAlertStr = s;					
					showAlertHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface 
				public void setWebAction(String s) {
					LOG("callback setWebAction -> "+s);
					SetWebActionStr = s;
					showWebActionHandler.sendEmptyMessage(0);
				}
				
				@JavascriptInterface 
				public void StartSearchDevice() {
					LOG("callback StartSearchDevice()");
					StartSearchDeviceHandler.sendEmptyMessage(0);
				}
				
		        @JavascriptInterface 
				public void SearchDevSet(String s) {
		        	LOG("callback SearchDevSet -> "+s);
		        	// The trailing "&" closes the last field for later parsing; the handler for it
		        	// only logs.
		        	SearchDevSetStr = s+"&";
					SearchDevSetHandler.sendEmptyMessage(0);
				}
		        
		        @JavascriptInterface 
				public void SetProductInfo(String s) {
		        	LOG("callback SetProductInfo -> "+s);
		        	SetProductInfoStr = s;
					SetProductInfoHandler.sendEmptyMessage(0);
				}
		    	
		    	@JavascriptInterface 
				public void ProductStatus(String s) {
		    		LOG("callback ProductStatus -> "+s);
		    		// Appending ";" gives the last key=value pair a terminator, so getCgiVal can
		    		// find ProductPrice and the others when they come last.
		    		ProductStatusStr = s+PC_ITEM;
					ProductStatusHandler.sendEmptyMessage(0);
				}
                
                @JavascriptInterface 
				public void setShareOn() {
        			LOG("callback setShareOn...");
					ShareOnHandler.sendEmptyMessage(0);
        		}

                @JavascriptInterface 
				public void GetSnapshotImage(String url,String chNo,String auth) {
        			LOG("callback GetSnapshotImage -> "+url+", ch="+chNo);
            		SnapshotImageStr = url;
            		SnapshotImageChNo = chNo;
            		SnapshotImageAuth = auth;
					getSnapshotImageHandler.sendEmptyMessage(0);
        		}

                @JavascriptInterface 
				public void GetApSSID() {
        			LOG("callback GetApSSID...");
					GetApSSIDHandler.sendEmptyMessage(0);
        		}
                
                @JavascriptInterface 
				public void SetIpcamWiFiData(String data) {
        			// Data such as "X&AP" sends "X" with mode "AP" and port 80. Data without "&"
        			// is sent whole on port 88, and the previous myWiFiMode is kept.
        			LOG("callback SetIpcamWiFiData... "+data);
            		QRCodeImageStr = data;
            		myGatewayPort = "88";
            		if(data.contains(BSP_ITEM)) {
                		QRCodeImageStr = data.split(BSP_ITEM)[0];
                		myWiFiMode = data.split(BSP_ITEM)[1];
                		if(!myWiFiMode.equals("IP")) myGatewayPort = "80";
            		}
					SetIpcamWiFiDataHandler.sendEmptyMessage(0);
        		}

                @JavascriptInterface 
				public void GenQRCodeImage(String s) {
        			LOG("callback GenQRCodeImage...");
            		QRCodeImageStr = s;
					GenQRCodeImageHandler.sendEmptyMessage(0);
        		}
                
                @JavascriptInterface
                public void SetScreenBrightnessMax(int s) {
            		LOG("callback SetScreenBrightnessMax...");
            		// The flag becomes true only when the page passes 15; any other value means
            		// the forced brightness should be restored.
            		bSetScreenBrightnessMax = AP_SCREEN_BRIGHT_MAX_CMD.equals(s+"");
            		SetScreenBrightHandler.sendEmptyMessage(0);
                }
                
                @JavascriptInterface 
				public void OpenWiFiSetting() {
        			LOG("callback OpenWiFiSetting...");
					OpenWiFiSettingHandler.sendEmptyMessage(0);
        		}
                
                @JavascriptInterface 
                public void GetSavePassword() {
            		LOG("callback GetSavePassword... ");
            		GetSavePasswordHandler.sendEmptyMessage(0);
                }

                @JavascriptInterface 
                public void SetSavePassword(String s) {
                	LOG("callback SetSavePassword... ");
            		SavePasswordStr = s;
            		SetSavePasswordHandler.sendEmptyMessage(0);
                }
			}, "android");
			
			LOG(LL.V,"EZ url="+url);
			mWebView.loadUrl(url);
        } catch (Exception e) { 
        	PelmetraLib.ELog(this, "onCreate()", e);
        }
    }

    /**產品相關處理*/
    private void GetProductInfo(String key) {
       	// Builds one reply of the form id\ttitle\tprice\tdesc\t for EagleEyesSetProductInfo. Three
       	// known product ids get their own size and price; any other id is described as size "7" at
       	// US$4.99.
       	LOG(LL.I,"GetProductInfo => '"+key+"'");
    	String s = "";
    	s = key+RET_ITEM;
		if(key.equals(GetProductIdStr("1"))) {
			s += getItemTitle("1") + RET_ITEM;
			s += "US$0.99" + RET_ITEM;
			s += getItemDesc("1") + RET_ITEM;
		} else if(key.equals(GetProductIdStr("50"))) {
			s += getItemTitle("50") + RET_ITEM;
			s += "US$19.99" + RET_ITEM;
			s += getItemDesc("50") + RET_ITEM;
		} else if(key.equals(GetProductIdStr("200"))) {
			s += getItemTitle("200") + RET_ITEM;
			s += "US$39.99" + RET_ITEM;
			s += getItemDesc("200") + RET_ITEM;
		} else {
			s = key+RET_ITEM;
			s += getItemTitle("7") + RET_ITEM;
            s += "US$4.99" + RET_ITEM;
			s += getItemDesc("7") + RET_ITEM;
		}
		mWebView.loadUrl("javascript:(function(){EagleEyesSetProductInfo('"+s+"');})()");    	
    }
    
    /**
     * Builds the store product id. For example "50" in a non-OEM lite build gives
     * android_50_giga_bytes_data_transfer_lite, and in an OEM plus build
     * android_50_giga_bytes_data_transfer_eagleeyes_plus.
     */
    private String GetProductIdStr(String s) {
    	String str="";
    	if(EagleEyes.IsOEM)
    		str = "eagleeyes_";
    	return "android_"+s+"_giga_bytes_data_transfer_"+str+(EagleEyes.IsPlusVersion?"plus":"lite");
    }
    
    private String getItemTitle(String s){
    	return String.format(getString(R.string.cloud_nGB_title), s);
    }
    private String getItemDesc(String s){
    	return String.format(getString(R.string.cloud_nGB_desc), s);
    }
    
    /**
     * Converts a name-to-IP map into one RET_ITEM-terminated record per device, each with 18
     * "&"-separated fields: type "N", IP, port 80, count 1, the escaped name, credentials
     * admin/admin, and blanks. HashMap order is not fixed, so devices arrive in any order. A null
     * or empty map sends an empty result and resets num to 0.
     */
    private void ShowSearchDevice(HashMap<String, String> mUri) {
    	Log.e(TAG,"mMacUri = "+mUri);
    	String s="";
    	if((mUri==null)||(mUri.size()<1)){
    		num = 0;
    		PelmetraLib.showToast(CloudWizard.this,R.string.lnsNoDevice);
    	}else{    		
    		String str="";
    		num=mUri.size();
    		PelmetraLib.showToast(CloudWizard.this,num+" "+getString(R.string.lnsBeenSearch));
    		Iterator iterator = mUri.entrySet().iterator();
    		while(iterator.hasNext()) {
    			Map.Entry entry = (Map.Entry)iterator.next();
                String title = jsEsc((String)entry.getKey());
                String ip = (String)entry.getValue();
                String type = "N" + BSP_ITEM + ip + BSP_ITEM + "80" + BSP_ITEM + "1" + BSP_ITEM + "" + BSP_ITEM + title + BSP_ITEM
                		+ "" + BSP_ITEM + "" + BSP_ITEM + "" + BSP_ITEM + "admin" + BSP_ITEM + "admin" + BSP_ITEM + 
            			"" + BSP_ITEM + "" + BSP_ITEM + "" + BSP_ITEM + "" + BSP_ITEM + "" + BSP_ITEM + "0" + BSP_ITEM + "" + RET_ITEM;
            	str+=type;
    		}
    		s = str;
    	}     	
		mWebView.loadUrl("javascript:(function(){EagleEyesSetSearchDeviceResult('"+s+"');})()");
    }
    
    /**
     * Handles results for the QR scanner, Wi-Fi settings and the coarse-location permission
     * activity. The last two finish a pending "13" SSID request by replying to the page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
    	if(requestCode == REQUEST_CODE_QRCODE) {
    		if (resultCode == RESULT_OK) {  	    		
    			String contents = intent.getStringExtra("SCAN_RESULT");  
    			Log.i("AAA","RESULT_OK => "+contents);
    			// checkQRCodeResult returns null for unusable content, which leads to the error
    			// toast; the accepted id is escaped before it goes into the JavaScript literal.
    			String s = checkQRCodeResult(contents);
    			if(s!=null) {
    				PelmetraLib.showToast(mContext,s);
    				mWebView.loadUrl("javascript:(function(){EagleEyesSetQRCodeVal('"+jsEsc(s)+"');})()");
    			} else {
    				PelmetraLib.showToast(mContext,R.string.error);
    			}
    		} else if(resultCode == RESULT_CANCELED) {
    			Log.w("AAA","RESULT_CANCELED...");
    		} else if(resultCode == RESULT_FIRST_USER) {
    			// No CAMERA permission
				String msg = String.format(getString(R.string.msg_camera_permission_deny), getString(R.string.app_name));
				PelmetraLib.NewAlertDialogBuilder(this)
	   			 	.setTitle(R.string.addQrcode)
	   			 	.setMessage(msg)
	   			 	.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
				         @Override
				         public void onClick(DialogInterface dialog, int which ) {
				        	// nothing;
				         }
				    }).show();
    		}
    	} else if(requestCode == REQUEST_CODE_SCREEN_BRIGHT) {
    		Log.i("BBB","Screen Brightness RESULT_OK => "+resultCode);
    		if(resultCode == RESULT_OK) {
    			SetActivityBrightness(bSetScreenBrightnessMax);
    		}
    	} else if(requestCode == REQUEST_CODE_OPEN_WIFI) {
    		Log.i("BBB","Open WiFi RESULT_OK => "+resultCode);
    		// Back from Wi-Fi or location settings: when Wi-Fi is now in use the SSID lookup runs
    		// again, otherwise the page gets "17\t-1\t ".
    		if(PelmetraLib.isNetworkAvailable(mContext) && PelmetraLib.isWiFiUsing) {
    			GetApSSIDHandler.sendEmptyMessage(0);
    		} else {
				/**無Wi-Fi網路時*/
				String varCmd = "17";
				resultCode = -1;
				String str = " ";
	            String backStr = varCmd+RET_ITEM+resultCode+RET_ITEM+str;
	            LOG(LL.I,"backStr="+backStr);
	            WebComObject_SetCloudDeviceConfigInfo(backStr);
    		}
    	} else if(requestCode == REQUEST_COARSE_LOCATION) {
    		Log.i("BBB","COARSE_LOCATION RESULT_OK => "+resultCode);
    		String s = "";
    		if(resultCode == RESULT_OK) {
    			resultCode = 0;
    			// Android reports "<unknown ssid>" when location access is unavailable. The dialog
    			// offers location settings once, and their result comes back under
    			// REQUEST_CODE_OPEN_WIFI, which retries the lookup.
    			WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
    			s = wm.getConnectionInfo().getSSID().replace("\"","");
    			if(s.equals("<unknown ssid>") && !checkUnknownSSID) {
	    			PelmetraLib.NewAlertDialogBuilder(mContext)
			 			.setMessage(R.string.msg_location_access_permission_deny)
			 			.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
			 				@Override
			 				public void onClick(DialogInterface dialog, int which ) {
			 					startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),REQUEST_CODE_OPEN_WIFI);
			 				}
			 		 	}).show();
	    			checkUnknownSSID = true;
    			}
    		} else {
				/**無Coarse Location權限時*/
				resultCode = -1;
			}
    		String varCmd = "13";
            // With the GPS provider off the SSID is blanked even when permission was granted, so
            // the page gets "13\t0\t\t" and not "13\t0\tMyNet\t".
            LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
            boolean isLocationProviderEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if(!isLocationProviderEnabled) s = "";
            String backStr = varCmd+RET_ITEM+resultCode+RET_ITEM+s+RET_ITEM;
            LOG(LL.I,"backStr="+backStr);
            WebComObject_SetCloudDeviceConfigInfo(backStr);
    	}
    }
      
    /**
     * "UUID=<id>&a&b" with at least three "&" fields yields the text after the first five
     * characters of the first field. Otherwise a plain 12-character string is taken whole, and
     * anything else, including null content that throws, yields null.
     */
    private String checkQRCodeResult(String contents) {
    	String uuid = null;
    	try {
        	if(contents.indexOf("UUID=")>=0) {
        		String[] s = contents.split(BSP_ITEM);
        		if(s.length>=3) {
        			return s[0].substring(5);
        		}
        	}
        	if(contents.length()==12) {
        		uuid = contents;	
        	}
    	} catch(Exception e) {
    		uuid = null;
    	}
    	return uuid;
    }
    
    /**
     * A null or empty password is ignored. Otherwise both the stored preference and the cached
     * value in PelmetraLib are updated, so later page loads inject the new password.
     */
    private void ChangeCloudPwd(String p) {
    	LOG(LL.I,"ChangeCloudPwd...");
		if(!(p==null || p.equals(""))) {
			settings.edit().putString("CLOUD_PASSWORD", p).commit();
        	PelmetraLib.pref_cloud_password = p;
		}
    }
    
    /**
     * A worker thread checks WebConnOK every 100 ms with no time limit, then sends the pending CGI
     * command from that thread. Any exception ends the wait silently.
     */
    private void waitForWebConnOK() {
    	new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	try {
		            while (!WebConnOK) {
		            	LOG(LL.V,"wait for WebConnOK = true");
		                Thread.sleep(100);
		            }
		            SendCgiCommand();
		    	} catch(Exception e) { }
		    }
		}).start();
    }
    
    /**
     * The dialog stays open on outside touches and is dismissed only by unmaskHandler or
     * onDestroy.
     */
    private void NewMaskLoading() {
    	try {
    		loadingDialog = PelmetraLib.NewProgressDialog(this);
    		loadingDialog.setMessage(GetMaskStr());
    		loadingDialog.setIndeterminate(true);
    		loadingDialog.setCanceledOnTouchOutside(false);
    		loadingDialog.show();
    	} catch(Exception e) { PelmetraLib.ELog(this, "NewMaskLoading()", e); }
    }
    
    /**
     * Maps the page's mask keyword to a localized label; unknown keywords fall back to the loading
     * text.
     */
    private String GetMaskStr() {
    	if(maskStr.equals("Loading")) return getString(R.string.loading);
    	else if(maskStr.equals("Connecting")) return getString(R.string.connecting);
    	else if(maskStr.equals("Saving")) return getString(R.string.saving);
    	else if(maskStr.equals("Setting")) return getString(R.string.setting);
    	else if(maskStr.equals("Scanning")) return getString(R.string.scanning);
    	return getString(R.string.loading);
    }
    
    private static String jsEsc(String s) {
    	s = String.valueOf(s);
    	StringBuilder b = new StringBuilder();
    	for(int i=0;i<s.length();i++) {
    		char c = s.charAt(i);
    		if(Character.isLetterOrDigit(c) || c==' ') { b.append(c); continue; }
    		String h = Integer.toHexString(c);
    		b.append("\\u").append("0000".substring(h.length())).append(h);
    	}
    	return b.toString();
    }
    
    /**
     * Wraps the statement in an immediately invoked function and runs it in the page.
     */
    private void CallWebFunction(String s) {
    	mWebView.loadUrl("javascript:(function(){"+s+"})()");
    }
 
    
    /**Web 字串功能連結*/
    /**************************************************************/
    private Handler setButtonHandler = new Handler() {
        // Expects "T1&T2\tf1&f2". A lone tab hides the bar. The bar is shown before validation, so
        // a string without exactly two tab parts, or with differing title and function counts,
        // leaves it visible with its old buttons. Up to four buttons are filled and the rest
        // hidden; titles past the fourth are ignored.
        @Override
        public void handleMessage(Message msg) { 
        	try {
	        	LOG(LL.I,"setButtonHandler => '"+BtnResponseStr+"'");
	        	
	        	if (BtnResponseStr.equals(BST_ITEM)) {
	        		LOG(LL.E,"setButtonHandler => gone!!");
	        		llCloudWizard.setVisibility(View.GONE);
	        		return;
	        	}
	        	
	        	LOG(LL.W,"setButtonHandler => visible!!");
        		llCloudWizard.setVisibility(View.VISIBLE);
	        	
	        	String[] s = BtnResponseStr.split(BST_ITEM);
	        	if(s.length!=2) return;
	        	
	        	String[] titles = s[0].split(BSP_ITEM);
	        	BtnResponseFunction = s[1].split(BSP_ITEM);
	        	if(titles.length!=BtnResponseFunction.length) return;
	
	        	btnWizard1.setVisibility(View.VISIBLE);
	        	btnWizard1.setText(titles[0]);
	        	// After setId, findViewById with the layout ids no longer finds these buttons, so
	        	// later code must use the fields.
	        	btnWizard1.setId(BTN1);
	        	btnWizard1.setOnClickListener(clickWizardBtn);
	        	
	        	if(titles.length>1) {
	        		btnWizard2.setVisibility(View.VISIBLE);
		        	btnWizard2.setText(titles[1]);
		        	btnWizard2.setId(BTN2);
		        	btnWizard2.setOnClickListener(clickWizardBtn);
	        	} else {
	        		btnWizard2.setVisibility(View.GONE);
	        	}
	        	
	        	if(titles.length>2) {
	        		btnWizard3.setVisibility(View.VISIBLE);
		        	btnWizard3.setText(titles[2]);
		        	btnWizard3.setId(BTN3);
		        	btnWizard3.setOnClickListener(clickWizardBtn);
	        	} else {
	        		btnWizard3.setVisibility(View.GONE);
	        	}
	        	
	        	if(titles.length>3) {
	        		btnWizard4.setVisibility(View.VISIBLE);
		        	btnWizard4.setText(titles[3]);
		        	btnWizard4.setId(BTN4);
		        	btnWizard4.setOnClickListener(clickWizardBtn);
	        	} else {
	        		btnWizard4.setVisibility(View.GONE);
	        	}
        	} catch(Exception e) { PelmetraLib.ELog(mContext, "setButtonHandler()", e); }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Calls the function paired with the clicked button with no arguments; an index past the
     * stored names throws and is logged.
     */
    private View.OnClickListener clickWizardBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	try {
	        	switch(v.getId()) {
		        	case BTN1: CallWebFunction(BtnResponseFunction[0]+"();"); break;
		        	case BTN2: CallWebFunction(BtnResponseFunction[1]+"();"); break;
		        	case BTN3: CallWebFunction(BtnResponseFunction[2]+"();"); break;
		        	case BTN4: CallWebFunction(BtnResponseFunction[3]+"();"); break;
		        	default: break;
	        	}
        	} catch(Exception e) { PelmetraLib.ELog(mContext, "clickWizardBtn()", e); }
        }
    };
    
    /**
     * Reuses an open dialog and only updates its message, so repeated mask calls do not stack
     * dialogs.
     */
    private Handler maskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { 
        	try {
	        	LOG(LL.V,"vvv maskHandler => '"+maskStr+"'");
	        	if(loadingDialog==null) NewMaskLoading();
	        	else {
	        		loadingDialog.setMessage(GetMaskStr());
	       			loadingDialog.show();
	        	}
        	} catch(Exception e) { PelmetraLib.ELog(mContext, "maskHandler()", e); }
            super.handleMessage(msg);
        }
    };
    
    /**
     * dismiss can throw IllegalArgumentException when the window is already detached. Nulling the
     * field makes the next mask build a new dialog.
     */
    private Handler unmaskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { 
        	try {
	        	LOG(LL.I,"unmaskHandler!!!");
	        	if (loadingDialog!=null) {
	        		try {loadingDialog.dismiss();}
	        		catch(IllegalArgumentException e) { }
	        		loadingDialog = null;
	        	}
        	} catch(Exception e) { PelmetraLib.ELog(mContext, "unmaskHandler()", e); }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Expects four "&" parts such as "Status=yes&u=user1&p=pw&n=". The value after each first "="
     * is saved, and an empty nickname falls back to the user name. Unless the method is "wizard",
     * the activity closes afterwards whether or not anything was saved.
     */
    private Handler setLoginStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) { 
        	try {
	        	LOG(LL.I,"setLoginStatusHandler...");
	        	if(SetLoginStatusStr!=null) {
	        		if(SetLoginStatusStr.indexOf("Status=yes")!=-1) {
	    	    		String s[] = SetLoginStatusStr.split("&");
	    	    		if(s.length==4) {
	    	    			settings.edit().putString("CLOUD_LOGIN_STATUS", "logined").commit();
	    	    			settings.edit().putString("CLOUD_USERNAME", s[1].split("=")[1]).commit();
	    	    			settings.edit().putString("CLOUD_PASSWORD", s[2].split("=")[1]).commit();
	    	    			if(s[3].split("=").length>1) {
	    	    				settings.edit().putString("CLOUD_NICKNAME", s[3].split("=")[1]).commit();
	    	    			} else {
	    	    				settings.edit().putString("CLOUD_NICKNAME", s[1].split("=")[1]).commit();
	    	    			}
	    	    			PelmetraLib.updatePref(settings);
	    	    			LoginStatusUpdated_Flag = true;
	    	    		}
	        		}
	        	}
    		} catch(Exception e) { PelmetraLib.ELog(mContext, "setLoginStatusHandler()", e); }        
	    	if(!CloudMethod.equals("wizard")) finish();
            super.handleMessage(msg);
        }
    };
        
    /**
     * The first "&" field of SetNattMacStr picks the action. A CGI request made before the
     * connection is ready is deferred to waitForWebConnOK.
     */
    private Handler setNattMacHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try {
	        	String[] s = SetNattMacStr.split("&");
	        	LOG(LL.I,"setNattMacHandler => '"+s[0]+"'");
	        	if(s[0].equals(AP_NATT_CMD)) {
	        		nattMacTask = new NattMacTask();
	        		PelmetraLib.executeAsyncTask(nattMacTask, 0);
	        	} else if(s[0].equals(AP_NATT_CLOSED)) {
	    			WebConnOK = false;		        		
	    			NattDisconnect();
	        	} else if(s[0].equals(AP_SET_CONN_BY_UUID)) {
	        		SetConnectByUUID();
	       		} else if(s[0].equals(AP_SET_CGI_BY_UUID)) {
	       			if(WebConnOK) {
	       				SendCgiCommand();
	       			} else {
	       				waitForWebConnOK();
	       			}
	       		} else {
	       			LOG(LL.I,"setNattMacHandler => s[0]='"+s[0]+"'");
	       		}
        	} catch(Exception e) { PelmetraLib.ELog(mContext, "setNattMacHandler()", e); }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Expects "message\ttitles\tfunctions". Two titles and two functions give a two-button dialog.
     * Otherwise the second field is one button title and the third is run as script, for example
     * "Done?\tOK\tnext()". Fewer than three fields throws and no dialog appears.
     */
    private Handler showAlertHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try {
	        	LOG(LL.I,"showAlertHandler => '"+showAlertStr+"'");
	        	final String[] s = showAlertStr.split("\t");
	        	final String[] titles = s[1].split("&");
	        	final String[] functions = s[2].split("&");
	        	if(titles.length==2&&functions.length==2) {
	        		PelmetraLib.NewAlertDialogBuilder(CloudWizard.this)
	        		.setIcon(R.drawable.ic_dialog_alert_holo_light)
	        		.setTitle(R.string.alert)
	        		.setMessage(s[0])
	        		.setNegativeButton(titles[0], new DialogInterface.OnClickListener() {
	           		 	public void onClick(DialogInterface dialog, int whichButton) {
	           		 		LOG("AlertClick1 -> "+functions[0]);
	           		 		CallWebFunction(functions[0]);
	           		 	}
					})
					.setPositiveButton(titles[1], new DialogInterface.OnClickListener() {
	           		 	public void onClick(DialogInterface dialog, int whichButton) {
	           		 		LOG("AlertClick2 -> "+functions[1]);
	           		 		CallWebFunction(functions[1]);
	           		 	}
					}).show();
	        	} else {
	        		PelmetraLib.NewAlertDialogBuilder(CloudWizard.this)
	        		.setIcon(R.drawable.ic_dialog_alert_holo_light)
	        		.setTitle(R.string.alert)
	        		.setMessage(s[0])
					.setPositiveButton(s[1], new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						 	LOG("AlertOkClick -> "+s[2]);
	           		 		CallWebFunction(s[2]);
	           		 	}
					}).show();
	        	}
        	} catch(Exception e) { PelmetraLib.ELog(mContext, "showAlertHandler()", e); }
            super.handleMessage(msg);
        }
    };
    
    /**
     * The text after the first "=" is a "&" list of actions. Finish and Sync only mark the
     * activity to close after the loop; Sync always requests a list reload, Finish only when
     * sorting is supported.
     */
    private Handler showWebActionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try {
	        	LOG(LL.I,"showWebActionHandler => '"+SetWebActionStr+"'");
	        	String[] s = SetWebActionStr.split("=");
	        	String[] functions = s[1].split("&");
	        	boolean finishFlag = false;
	        	for(int i=0;i<functions.length;i++) {
		        	if(functions[i].equals("Finish")) {
		        		finishFlag = true;
		        		if(DeviceList.isSupportDeviceListSorting)
		        			DeviceList.ListReloadFlag = true;
		        	} else if(functions[i].equals("Sync")) {
		        		finishFlag = true;
		        		DeviceList.ListReloadFlag = true;
		        	} else if(functions[i].equals("back")) {
		        		DeviceDetail.ActivityBackFlag = true;
		        	} else if(functions[i].equals("ChangeCloudPwd")){
		            	// The password is always taken from the second list item, so the expected
		            	// form is "...=ChangeCloudPwd&newPassword"; that item is then met by the
		            	// loop and ignored.
		            	ChangeCloudPwd(functions[1]);
		        	} else if(functions[i].equals("OpenQRCodeScan")){
		            	CaptureQRCodeMain.HasManualBtn = false;
		            	Intent intent = new Intent(CloudWizard.this,CaptureQRCodeMain.class);
		                startActivityForResult(intent,REQUEST_CODE_QRCODE);
		                // Opening the scanner stops the loop, so later actions are skipped, but a
		                // Finish or Sync seen earlier still closes the activity.
		                break;
		        	}
	        	}
	        	if(finishFlag) finish();
        	} catch(Exception e) { PelmetraLib.ELog(mContext, "showWebActionHandler()", e); }
            super.handleMessage(msg);
        }
    };
    
	/**
	 * A new BroadcastDevice is built on every request and kept in the static field; the search
	 * runs here on the main thread.
	 */
	private Handler StartSearchDeviceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try {
				mBroadcastDevice = new BroadcastDevice();
				ShowSearchDevice(mBroadcastDevice.GetBroadcastMacUri());
        	} catch(Exception e) { PelmetraLib.ELog(mContext, "StartSearchDeviceHandler()", e); }
            super.handleMessage(msg);
        }
    };
    
    private Handler SearchDevSetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try {
        		LOG(LL.I,"SearchDevSetHandler => '"+SearchDevSetStr+"'");
        	} catch(Exception e) { PelmetraLib.ELog(mContext, "StartSearchDeviceHandler()", e); }
            super.handleMessage(msg);
    	}
	};
	
    /**
     * Sends one product reply per ";"-separated id, then the end marker. A string made only of
     * separators, such as ";", splits to an empty array, and then no end marker is sent.
     */
    private Handler SetProductInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try {
	        	LOG(LL.I,"SetProductInfoHandler => '"+SetProductInfoStr+"'");        	
	        	String[] s = SetProductInfoStr.split(PC_ITEM);
	        	if(s.length<1) return;
	        	for(int i=0;i<s.length;i++) {
	        		GetProductInfo(s[i]);
	        	}
	        	mWebView.loadUrl("javascript:(function(){EagleEyesSetProductInfoEnd();})()");
            } catch(Exception e) { PelmetraLib.ELog(mContext, "SetProductInfoHandler()", e); }
            super.handleMessage(msg);
		}
	};
	
	/**
	 * Passes the chosen product to CloudBillingV3 and closes this activity; values missing from
	 * the string are whatever getCgiVal returns for them.
	 */
	private Handler ProductStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try {
	        	LOG(LL.I,"ProductStatusHandler => '"+ProductStatusStr+"'");        	
	
	        	String productId = PelmetraLib.getCgiVal(ProductStatusStr, "ProductID=", PC_ITEM);
	        	LOG("productId => '"+productId+"'");
	        	String productName = PelmetraLib.getCgiVal(ProductStatusStr, "ProductName=", PC_ITEM);
	        	LOG("productName => '"+productName+"'");
	        	String productPrice = PelmetraLib.getCgiVal(ProductStatusStr, "ProductPrice=", PC_ITEM);
	        	LOG("productPrice => '"+productPrice+"'");
	        	
	        	Intent intent = new Intent(mContext,CloudBillingV3.class);
	        	intent.putExtra("billing_product_id",productId);
	        	intent.putExtra("billing_product_name",productName);
	        	intent.putExtra("billing_product_price",productPrice);
	        	startActivity(intent);
	        	finish();
			} catch(Exception e) { PelmetraLib.ELog(mContext, "ProductStatusHandler()", e); }
			super.handleMessage(msg);
		}
	};
	
    private Handler ShareOnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	try {
            	LOG(LL.I,"ShareOnHandler ");        	
    			DeviceDetail.RenewShareOnFlag = true;
    			DeviceList.ListReloadFlag = true;
            } catch(Exception e) { PelmetraLib.ELog(mContext, "ShareOnHandler()", e); }
            super.handleMessage(msg);
		}
	};

    /**
     * The three values are handed to the task at post time, so a later bridge call cannot change
     * this request.
     */
    private Handler getSnapshotImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        	try {
            	LOG(LL.I,"getSnapshotImageHandler => '"+SnapshotImageStr+"'");
        		PelmetraLib.executeAsyncTask(new GetSnapshotImageTask(),SnapshotImageStr,SnapshotImageChNo,SnapshotImageAuth);
            } catch(Exception e) { PelmetraLib.ELog(mContext, "getSnapshotImageHandler()", e); }
		}
	};

    /**
     * Replies "13\t0\tSSID\t" or "13\t-1\t\t". On devices where PelmetraLib.SDK_API_27 is set the
     * reply is deferred: the permission activity runs first and onActivityResult sends the answer.
     */
    private Handler GetApSSIDHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        	try {
            	LOG(LL.I,"GetApSSIDHandler => ");
            	String varCmd = "13";
            	int resultCode = -1;
            	String s = "";
            	if(PelmetraLib.isNetworkAvailable(mContext) && PelmetraLib.isWiFiUsing) {
                    if(PelmetraLib.SDK_API_27) {
                    	startActivityForResult(new Intent(mContext,CoarseLocationPermission.class),REQUEST_COARSE_LOCATION);
                        return;
                    } else {
                    	WifiManager wm = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
	    				s = wm.getConnectionInfo().getSSID().replace("\"","");
	    				resultCode = 0;
                	}
    			} else {
    				/**無Wi-Fi網路時*/
					resultCode = -1;
    			}
                String backStr = varCmd+RET_ITEM+resultCode+RET_ITEM+s+RET_ITEM;
                LOG(LL.I,"backStr="+backStr);
                WebComObject_SetCloudDeviceConfigInfo(backStr);
            } catch(Exception e) { PelmetraLib.ELog(mContext, "GetApSSIDHandler()", e); }
		}
	};
	
	private class SendIpcamWiFiDataTask extends AsyncTask<String,Integer,String> {
	    @Override
	    protected String doInBackground(String... params) {
	    	try {
        		String myGateway = PelmetraLib.getPhoneGateway(mContext);
        		LOG(LL.V,"myGateway = "+myGateway+", port:"+myGatewayPort);
        		if(!myGatewayPort.equals("80")) myGateway += ":"+myGatewayPort;
        		String uri = "http://"+myGateway+"/cgi-bin/supervisor/WIFI.cgi?action=connect&data="+QRCodeImageStr;
 				LOG(LL.V,"SendIpcamWiFiDataTask uri="+uri);
 				String auth = "admin"+":"+"admin";
 				auth = Base64Coder.encodeString(auth);
 				LOG(LL.V,"SendIpcamWiFiDataTask LoginAuth="+auth);
 				String str = PelmetraLib.GetHttpResponse(uri, auth, null);
 				return str;
			} catch(Exception e) { }
	    	return null;
	    }
	    
	    /**
	     * The reply to the page is "20\t0\t " whatever the HTTP result was; the response body and
	     * status are only logged. Waiting for the new device starts here.
	     */
	    @Override
	    protected void onPostExecute(String strResult) {
        	int varCmd = 20;
        	int iResponseStatusCode = PelmetraLib.iResponseStatusCode;
 			LOG(LL.V,"SendIpcamWiFiDataTask("+iResponseStatusCode+") strResult="+strResult);
 			try {
 				startWaitQRCodeConfirmId();
	        } catch(Exception e) { 
	        	e.printStackTrace(); 
	        }
            String backStr = varCmd+RET_ITEM+0+RET_ITEM+" ";
            LOG("backStr="+backStr);
            WebComObject_SetCloudDeviceConfigInfo(backStr);
	    }
	}

    private Handler SetIpcamWiFiDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        	PelmetraLib.executeAsyncTask(new SendIpcamWiFiDataTask(),new String[0]);
		}
	};

    /**
     * Encodes QRCodeImageStr into root/qrcode/qrcode.png, replacing any earlier file, and replies
     * "14\t0\t<path>". On failure the result stays -1 and the path is the file or "null" if it was
     * never created. The confirmation wait starts only after the file is written.
     */
    private Handler GenQRCodeImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        	String varCmd = "14";
        	int resultCode = -1;
        	File imgFile = null;
        	try {
            	LOG(LL.I,"GenQRCodeImageHandler => ");
            	
            	Bitmap bmp = PelmetraLib.EncodeAsBitmap(QRCodeImageStr);
	    		
	            String mediapath = PelmetraLib.getRootDir(mContext);
	            File qrDir = new File(mediapath+"/qrcode");
	            qrDir.mkdirs();
	            imgFile = new File(qrDir, "qrcode.png");
    	        if(imgFile.exists()) imgFile.delete();
	            FileOutputStream fos = new FileOutputStream(imgFile);
	            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	            fos.flush();
	            fos.close();

	            startWaitQRCodeConfirmId();
	            
        		resultCode = 0;
        		
        		LOG(LL.I,"GenQRCodeImageHandler file="+imgFile);

        	} catch(WriterException e) { 
	        	PelmetraLib.ELog(mContext, "GenQRCodeImageHandler() WriterException", e);
        	} catch(Exception e) { 
	        	PelmetraLib.ELog(mContext, "GenQRCodeImageHandler()", e);
	        }
            String backStr = varCmd+RET_ITEM+resultCode+RET_ITEM+imgFile;
            LOG(LL.I,"backStr="+backStr);
            WebComObject_SetCloudDeviceConfigInfo(backStr);
		}
	};
	
    /**
     * Starting 10 s after startWaitQRCodeConfirmId, it checks every 2 s for a non-empty
     * FCM_MSG_RECEIVED preference. It tells the page once and stops; clearing
     * IsWaitQRCodeConfirmId from elsewhere also ends the loop.
     */
    private Handler PollingWaitFcmMsgReceivedHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
	    	super.handleMessage(msg); 
	    	LOG(LL.D,"PollingWaitFcmMsgReceivedHandler... ");
	    	try {
	        	if(IsWaitQRCodeConfirmId) {
	            	String s = settings.getString("FCM_MSG_RECEIVED", "");
	            	LOG(LL.D,"PollingWaitFcmMsgReceivedHandler... FcmMsgReceived="+s);
	    			if(!s.equals("")) { 
	         		   	mWebView.loadUrl("javascript:(function(){QRCodeWiFiAddOk();})()");
	         		   	IsWaitQRCodeConfirmId = false;
	         		   	return;
	         		}
	    			PollingWaitFcmMsgReceivedHandler.sendEmptyMessageDelayed(0,2000);
	        	}
	    	} catch(Exception e) { }
    	}
    };

    /** The push receivers signal that the device added by Wi-Fi QR code has come online. */
    public static Handler QRCodeWiFiAddDeviceOkHandler = new Handler(Looper.getMainLooper()) {
    	// Bound to the main looper so other components can post to it from any thread. Clearing
    	// the flag also stops the preference polling, so the page is told once.
    	@Override
    	public void handleMessage(Message msg) {
    		if(IsWaitQRCodeConfirmId && mWebView != null) {
    			mWebView.loadUrl("javascript:(function(){QRCodeWiFiAddOk();})()");
    			IsWaitQRCodeConfirmId = false;
    		}
    	}
    };

    /**
     * Skipped on TV devices. The override is reapplied in onResume and undone in onPause while the
     * flag stays set.
     */
    private Handler SetScreenBrightHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(PelmetraLib.isTvDevice(mContext)) return;
        	LOG(LL.I,"SetScreenBrightHandler => "+bSetScreenBrightnessMax);
        	SetActivityBrightness(bSetScreenBrightnessMax);
		}
	};

	/**
	 * Starts the confirmation wait as soon as the dialog is shown, before any button is pressed.
	 * Without the coarse location permission the OK button sends "13\t-1\t " in place of opening
	 * Wi-Fi settings.
	 */
	private Handler OpenWiFiSettingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        	LOG(LL.I,"OpenWiFiSettingHandler => ");
        	String[] perms = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};
        	final boolean hasPerm = EasyPermissions.hasPermissions(mContext,perms);
        	String text = hasPerm?
        			getString(R.string.msg_connect_to_wifi):
        			String.format(getString(R.string.msg_coarse_location_permission_deny),getString(R.string.app_name));
        	PelmetraLib.NewAlertDialogBuilder(mContext)
			 	.setMessage(text)
			 	.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
				     @Override
				     public void onClick(DialogInterface dialog, int which ) {
				    	 if(hasPerm)
				    		 startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS),REQUEST_CODE_OPEN_WIFI);
				    	 else {
				    		 String s = "13\\t-1\\t ";
				    		 WebComObject_SetCloudDeviceConfigInfo(s);
				    	 }
				     }
		 		}).show();
	     	startWaitQRCodeConfirmId();
		}
	};
	
    /**
     * The log line leaves out the stored password, which goes only to the page.
     */
    private Handler GetSavePasswordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SavePasswordStr = settings.getString("EZ_SAVE_PASSWORD", "");
        	LOG(LL.I,"GetSavePasswordHandler...");
            String backStr = AP_GET_SAVE_PWD_CMD+RET_ITEM+0+RET_ITEM+SavePasswordStr;
            LOG(LL.I,"backStr="+AP_GET_SAVE_PWD_CMD+RET_ITEM+0);
            WebComObject_SetCloudDeviceConfigInfo(backStr);
		}
	};

	private Handler SetSavePasswordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LOG(LL.I,"SetSavePasswordHandler...");
            settings.edit().putString("EZ_SAVE_PASSWORD", SavePasswordStr).commit();
		}
	};
    /**************************************************************/
    
    private void startWaitQRCodeConfirmId() {
    	// Does nothing while a wait is running. Clearing FCM_MSG_RECEIVED first prevents an old
    	// value from confirming the new device.
    	try {
    		if(!IsWaitQRCodeConfirmId) {
    			IsWaitQRCodeConfirmId = true;
    			settings.edit().putString("FCM_MSG_RECEIVED", "").commit();
    			PollingWaitFcmMsgReceivedHandler.sendEmptyMessageDelayed(0,10000);
    		}
    	} catch(Exception e) { e.printStackTrace(); }
    }
    
    /**
     * Runs the blocking NATT connect off the main thread. A null library gives "2\t-888\t", and an
     * exception gives null, which reaches the page as the text null.
     */
    private class NattMacTask extends AsyncTask<Integer,Integer,String> {
		@Override
		protected String doInBackground(Integer... params) {
			try {
				if(mNATT==null) {
					LOG(LL.E,"NATT is null!");
					return "2\\t-888\\t";
				}
				return NattConnect();
				
			} catch (Exception e) { 
				PelmetraLib.ELog(mContext,"NattMacTask doInBackground()",e);
			}
			return null;
		}
		@Override
        protected void onPostExecute(String result) {
			WebComObject_GetParameter(result);
		}
    }

	/**
	 * Reads the "&" fields of SetNattMacStr: [1] holds the MAC, [2] the password, [3] the account,
	 * each after "=". For example "2&m=ABC&p=&u=user1" connects host "MACABC" with an empty
	 * password, because "p=" splits into one part.
	 */
	private String NattConnect() {
		String[] s = SetNattMacStr.split("&");
		LOG("setNattMacStr len = " + s.length);
		uuid = "MAC" + s[1].split("=")[1];
		
		String nAttWakeUpToken = PelmetraLib.GetPushTokenId(mContext);
		String userAccount = s[3].split("=")[1];
		//password 有可能為空值,所以會有長度判斷
		String userPassword = "";
		if(s[2].split("=").length>1)  userPassword = s[2].split("=")[1];
				
		LOG("call HostNameConnect()...");
		NattResult n = mNATT.hostNameConnectEx(uuid,554,nAttWakeUpToken,1,"global.vendor.example",1,userAccount,userPassword,false);
		int result,port;
	    // Success replies "2\t0\t<virtual port>". Failures reply with the mapped codes -5, -6, -11
	    // or -199 for errNo 15, 51, 17 or 0, and with errNo itself otherwise.
	    if(n.result==1) {
	    	result = 0;
			LOG("HostNameConnect ok! connect type: "+n.nLastConnectedType);
			port =mNATT.getVirtualServerPortForHostName(uuid);
			LOG("GetVirtualServerPortForHostName() get port: "+port+" for hostmane: "+uuid);
	    } else {
	    	port = 0;
	    	LOG("NATT HostNameConnect() failed! err:("+n.errNo+") ");
	    	if(n.errNo==15){
	    		result = -5;
	    	}else if(n.errNo==51){
	    		result = -6;
	    	}else if(n.errNo==17){
	    		result = -11;
	    	}else if(n.errNo==0){
	    		result = -199;
	    	} else{
	    		result = n.errNo;
	    	}
	    }
	    
		String backStr = AP_SETUP_IP_ADDRESS_CMD+RET_ITEM+result+RET_ITEM+port;
		LOG("NattBackStr = "+backStr);
		return backStr;
	}

    /**
     * The string goes into a single-quoted literal unescaped, so callers escape any free text
     * first, as SendCgiCmdTask does with jsEsc.
     */
    private void WebComObject_GetParameter(String str) {
   		mWebView.loadUrl("javascript:(function(){WebComObject_GetParameter('"+str+"');})()");
   	}
    
    private void WebComObject_SetCloudDeviceConfigInfo(String str) {
   		mWebView.loadUrl("javascript:(function(){WebComObject_SetCloudDeviceConfigInfo('"+str+"');})()");
   	}
	
    /****************************************************************/
    /***********************原生CPP JAVA的直接物件****************************/
    /****************************************************************/
    public void _NattInfoCB(String vsName,String msg,long vsSocket,long len,long cmdType, int op) {
		// Only logs the event code.
		LOG("_InfoCB Event="+op);
    }
    
    /**
     * Posting to m_handler moves the page update to the main thread, where that Handler was
     * created.
     */
    public void _NattLineDropCB(String lineSocket) {
    	LOG(LL.V, "in _NattLineDropCB("+ lineSocket +")");
		m_handler.sendEmptyMessage(UPDATE_NATT_LINE_DROP);
        LOG(LL.W,"_LineDropCB szHostName="+lineSocket);
    }
    
	/**
	 * Created with no looper argument during construction, so it runs on the main thread; a line
	 * drop tells the page "3\t0".
	 */
	Handler m_handler = new Handler()  
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == UPDATE_NATT_LINE_DROP) {
				WebComObject_GetParameter(AP_NATT_TIMEOUT_CMD+RET_ITEM+0);
		   	}
		}
	};

	
    /**
     * Closes only when NattConnect has set uuid; the library stays registered until onDestroy
     * clears it.
     */
    private void NattDisconnect() {
 		if(mNATT!=null) {
 			LOG(LL.V, "setCloudWizard(null)...");
			if(uuid!=null) {
				int ret=mNATT.closeNATSocketForHostName(uuid);
			   	LOG(LL.W, "mNATT.CloseNATSocketForHostName() => "+ret);
			}
  		}
    }
    
    /**
     * Fetches liveOo.URI plus the decoded CGI path using liveOo's auth. The reply is
     * "7\t0\t<escaped body>\t<callback>" or "7\t-1\t\t<callback>" when the request failed.
     */
    private class SendCgiCmdTask extends AsyncTask<String,Integer,String> {
    	String callbackfuncStr = "";
	    @Override
	    protected String doInBackground(String... params) {
	    	try {
        		String str = params[0];
				callbackfuncStr = params[1];
	 			String url = "http://"+liveOo.URI+str;
	 			LOG(LL.V,"SendCgiCmdTask uri="+url);
	 			return PelmetraLib.GetHttpResponse(url,liveOo.LoginAuth,liveOo);
			} catch(Exception e) { }
	    	return null;
	    }
	    
	    @Override
	    protected void onPostExecute(String strResult) {
        	int varCmd = 7;
        	int resultCode = -1;
        	String str = "";
	 		if(strResult!=null) {
	 			// Carriage returns and tabs are removed before escaping so a raw tab in the body
	 			// cannot be mistaken for a field separator.
	 			str = strResult.replace("\r","").replace("\t","");
	 			if(callbackfuncStr.equals("callbackDoAccPermSave") && PelmetraLib.isErrNoToast(strResult)) {
	 				/**剔除 ' 符號*/
		 			if(str.contains("'"))
		 				str = str.replace("'","");
	 			}
	 			str = jsEsc(str);
	 			resultCode = 0;
	 		}
            String backStr = varCmd+RET_ITEM+resultCode+RET_ITEM+str+RET_ITEM+callbackfuncStr;
            LOG("backStr="+backStr);
            WebComObject_GetParameter(backStr);
	    }
	}

    
    /**
     * Expects "7&<Base64 path>&x&<callback>". A bad or short string gives "7\t-1\t\t". This can
     * run on the main thread or on the waitForWebConnOK thread.
     */
    private void SendCgiCommand() {
		try {
			String str = Base64Coder.decodeString(SetNattMacStr.split("&")[1]);
			String callbackfuncStr = SetNattMacStr.split("&")[3];
			sendCgiCmdTask = new SendCgiCmdTask();
			PelmetraLib.executeAsyncTask(sendCgiCmdTask, str,callbackfuncStr);
		} catch(Exception e) { 
			LOG(LL.E, "e="+e.toString());
			e.printStackTrace();
        	String str = "7"+RET_ITEM+-1+RET_ITEM+RET_ITEM;
        	WebComObject_GetParameter(str);
		}
 	}
    
    /**
     * Downloads one snapshot into root/snapshot/ch<n>.jpg, overwriting the last one for that
     * channel. Channel "0" refreshes the single snapshot, and any other channel calls the DVR
     * variant with its number.
     */
    private class GetSnapshotImageTask extends AsyncTask<String,Integer,byte[]> {
    	String ch = "";
	    @Override
	    protected byte[] doInBackground(String... params) {
	    	try {
	    		String uri = params[0];
	    		ch = params[1];
	    		String auth = params[2];
 				LOG(LL.V,"GetSnapshotImageTask uri="+uri);
 				return PelmetraLib.GetHttpBitmap(uri,auth);
			} catch(Exception e) { }
	    	return null;
	    }
	    
	    @Override
	    protected void onPostExecute(byte[] byteResult) {
	    	try {				
	    		LOG(LL.I,"GetSnapshotImageTask byteResult="+byteResult);
				Bitmap bm = null;
				// A null body or one containing "ERROR:" gives no bitmap, and then the page is not
				// called at all.
				if(!(byteResult==null||PelmetraLib.ByteToString(byteResult).indexOf("ERROR:")!=-1))
					bm = BitmapFactory.decodeByteArray(byteResult,0,byteResult.length);
	    		LOG(LL.I,"GetSnapshotImageTask bm="+bm);
	    		
	    		if(bm == null) return;
		    		
	            String mediapath = PelmetraLib.getRootDir(mContext);
	            File localDir = new File(mediapath+"/snapshot");
	            localDir.mkdirs();
	            String filename = "ch"+ch+".jpg";
	            File clipFile = new File(localDir,filename);
		        if(clipFile.exists()) clipFile.delete();
	            FileOutputStream fos = new FileOutputStream(clipFile);
	            bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
	            fos.flush();
	            fos.close();
	            LOG(LL.I,"GetSnapshotImageTask saved file="+clipFile);
	            
	    		if(ch.equals("0")) {
	    			mWebView.loadUrl("javascript:(function(){EagleEyesRefreshSnapshot('file://"+clipFile+"');})()");
	    		} else {
	    			mWebView.loadUrl("javascript:(function(){EagleEyesRefreshSnapshotDVR('"+ch+"', 'file://"+clipFile+"');})()");
	    		}
	    		
	    	} catch(Exception e) { e.printStackTrace(); }
	    }
	}
 
	/**
	 * Shows page alerts as native dialogs. Calling confirm at once lets the page script continue
	 * without waiting for OK, and returning true stops WebView's own dialog.
	 */
	final class MyWebChromeClient extends WebChromeClient{

	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	    	try {
		    	LOG("MyWebChromeClient>>>"+message);
				PelmetraLib.NewAlertDialogBuilder(CloudWizard.this)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.alert)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null)
				.show();
		    	result.confirm();
	    	} catch(Exception e) { PelmetraLib.ELog(mContext,"MyWebChromeClient()",e); }
	        return true;
	    }
	}
	
	/**
	 * On HTTP 200 the connection data from TryLogin replaces liveOo and WebConnOK opens any
	 * deferred CGI request. The page gets "6\t0\turi\tport", or "6\t-1\t\t" when another code came
	 * back.
	 */
	private void StartLogin(int responseCode) {
		LOG(LL.I,"responseCode = "+responseCode);
		String uri = "";
		String port = "";
		int resultCode = -1;
		if (responseCode==HttpURLConnection.HTTP_OK) {
			liveOo = mTryLogin.GetLiveOO();
			uri = liveOo.URI;
			port = liveOo.Port;
			WebConnOK = true;
			resultCode = 0;
		}
		if(ReConnFlag) {
			ReConnFlag=false;
		} else {
			String str = AP_SET_CONN_BY_UUID+RET_ITEM+resultCode+RET_ITEM+uri+RET_ITEM+port;
			LOG(LL.I,"backStr="+str);
			WebComObject_GetParameter(str);
		}
	}
    
	/**SetConnectByUUID 呼叫開始*/
	private void SetConnectByUUID() {
		// Scans cloud devices for the uuid without stopping, so the last match supplies the cloned
		// connection data. No match, no NATT instance or an exception leads to the "6\t-1\t\t"
		// reply below.
		try {				
			String uuid = SetNattMacStr.split("&")[1];
			LOG(LL.V,"SetConnectByUUID() uuid = "+uuid);
			boolean gotThis = false;
			for(int i=0;i<DeviceList.oo.length;i++) {
				if(DeviceList.oo[i].IsCloud) {
					if(DeviceList.oo[i].co.uuid.equals(uuid)) {
						LOG(LL.V,"got!!! <"+DeviceList.oo[i].Title+"> uuid = "+DeviceList.oo[i].co.uuid);
						gotThis = true;
						liveOo = PelmetraLib.getLiveOO_clone(DeviceList.oo[i]);
					}
				}
			}
			if(gotThis && mNATT!=null) {
				TryLoginFlag=true;
    			StartTryLogin();
    			return;
			}
		} catch(Exception e) { 
			LOG(LL.E, "e="+e.toString());
			e.printStackTrace();
		}			
		String str = AP_SET_CONN_BY_UUID+RET_ITEM+-1+RET_ITEM+RET_ITEM;
		LOG(LL.E,"backStr="+str);
		WebComObject_GetParameter(str);
	}

	/**
	 * tryLoginHandler was created on the main thread, so its messages run there in order: create
	 * TryLogin, start it, poll IsTrying every 300 ms until TryLoginFlag turns false, then
	 * StartLogin. The quit before loop lets loop return at once so the worker thread ends.
	 */
	private void StartTryLogin(){							
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	try {
			    	//Must do this before the putting MSG loop!!
			    	Looper.prepare();
		    		tryLoginHandler.sendEmptyMessage(0); //初始
		    		tryLoginHandler.sendEmptyMessage(1);  //trylogin
		    		while (TryLoginFlag) {
		    			try {
		    				LOG(LL.V,"wait for trying...");
		    				tryLoginHandler.sendEmptyMessage(2);
							Thread.sleep(300);
						} catch (InterruptedException e) {
						}
		    		}
		    		tryLoginHandler.sendEmptyMessage(3);
			    	Looper.myLooper().quit();
			    	Looper.loop();
		    	} catch(Exception e) { }
		    }
		}).start();
	}
	
	/**
	 * Message codes 0 to 3 match the sequence posted by StartTryLogin; case 1 needs case 0 first
	 * or mTryLogin is the previous instance.
	 */
	Handler tryLoginHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	switch(msg.what) {
		    	case 0: mTryLogin = new TryLogin(mContext, liveOo, null); break;
		    	case 1: mTryLogin.StartTry(); break;
		    	case 2: TryLoginFlag = mTryLogin.IsTrying(); break;
		    	case 3: StartLogin(mTryLogin.GetResponseCode()); break;
	    	}
	        super.handleMessage(msg);
	    }
	};
	
    /**
     * When FCM push is in use but no registration id is known, preferences are reloaded, the list
     * is marked for reload and the activity closes at once.
     */
    @Override
    protected void onStart() {
        super.onStart();
  		try {
  			LOG(LL.V,"CloudWizard on start!!!");
  	        if(!DeviceList.HttpPushFlag&&EagleEyes.DevRegisterID==null) {
  	        	LOG(LL.W,"<<<<< Reload!!! >>>>>");
  	        	EagleEyes.updatePref(mContext);
  	        	DeviceList.ListReloadFlag = true;
  	        	finish();
  	        }
      	} catch(RuntimeException e) { PelmetraLib.ELog(this, "onStart()", e);
      	} catch(Exception e) { PelmetraLib.ELog(this, "onStart()", e); }
    }
	
	@Override
	public void onResume() {
        super.onResume();

        if(bSetScreenBrightnessMax)  // Max screen brightness for qrcode scanning
        	SetActivityBrightness(true);
	}

	@Override
	public void onPause() {
        super.onPause();

        if(bSetScreenBrightnessMax)  // Max screen brightness for qrcode scanning
        	SetActivityBrightness(false);
	}

	/**
	 * Stops any pending device confirmation, drops the mask, closes the NATT socket and
	 * unregisters this activity from the shared library.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		try {
			IsWaitQRCodeConfirmId = false;
			if (loadingDialog!=null) {			
				try{loadingDialog.dismiss();}
				catch(IllegalArgumentException e){}
				loadingDialog = null;
			}
			NattDisconnect();
			if(mNATT!=null) mNATT.setCloudWizard(null);
			if (ml!=null) {
				ml.release();
				ml = null;
			}
		} catch (Exception e) {
			Log.e("Live",e.toString());
		}
	}
	
	/**
	 * For the login method, a session that never saved a login status is marked logged out in both
	 * the preference and the cache. The settings page is told to refresh. The device list reloads
	 * only after a successful login status update.
	 */
	@Override
	public void finish () {
		super.finish();
		PelmetraLib.TranslateAnimation(CloudWizard.this, false);
		try {
			LOG("finish() CloudMethod = "+CloudMethod);
	        if(CloudMethod.equals("login")) {
	        	if(!LoginStatusUpdated_Flag) {
	        		PelmetraLib.pref_cloud_login_status = "logout";
	        		settings.edit().putString("CLOUD_LOGIN_STATUS", "logout").commit();
	        	}
	        	/**在設定頁告知需要刷新Wizard資訊*/
	        	DeviceConfigEZ.bCloudUpdated = true;
	        }
	        if((CloudMethod.equals("wizard")||CloudMethod.equals("login"))&&(LoginStatusUpdated_Flag)) {
	        	DeviceList.ListReloadFlag = true; //刷新主畫面
	        }
		} catch(Exception e) { PelmetraLib.ELog(this, "finish()", e); }
	}
    
	/**
	 * The flag lets an outside touch close the window once, so repeated touch events do not call
	 * finish again.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(TouchOutsizeToClose) {
			if(PelmetraLib.CheckTouchWinOutside(this,event)) {
				TouchOutsizeToClose = false;
				finish();
			}
		}
		return super.onTouchEvent(event);
	}
	
    /**
     * The window brightness is a 0 to 1 fraction of a 0 to 255 value. Turning the override on
     * saves the system value, for example 100, and sets 255, giving 1.0. Turning it off restores
     * 100 / 255, about 0.39.
     */
    private void SetActivityBrightness(final boolean bSet) {
		try {
	        int brightness;
        	if (bSet) {
        		ScreenBrightnessValue = Settings.System.getInt(getContentResolver(),Settings.System.SCREEN_BRIGHTNESS,0);        		
        		brightness = 255;
        	} else {
        		brightness = ScreenBrightnessValue;
        	}
		    WindowManager.LayoutParams lp = getWindow().getAttributes(); 
		    lp.screenBrightness = (float) brightness* (1/255.0F);
		    getWindow().setAttributes(lp);
        } catch(Exception e) { e.printStackTrace(); }
	 }
}
