/*
 * Hosts a WebView that shows a device's advanced settings, either the device's own login page or a
 * bundled asset page, and bridges it to the app. The caller must fill the shared static LiveOO o
 * before starting this activity, because onCreate reads its fields to pick the layout, title and
 * URL. After each page load, globals such as credentials, language and model are injected as
 * JavaScript. The page calls back through the "demo" bridge, and Handlers answer on the UI thread
 * with Base64 asset text or the phone time. Callback commands update o and the stored device list,
 * then finish, and onDestroy uses isKeepAlive to decide whether to reopen a live view.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetra.widget.DateUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class MobileAdvance extends Activity implements TypeDefine {
	
	/**
	 * Shared across instances and mutated by the callbacks, for example URI, Password and
	 * HasNewVersion, so later screens see the edited values.
	 */
	public static LiveOO o = new LiveOO();
	
	private WebView mWebView ;
	private Context mContext;
	private SharedPreferences settings;
	/**
	 * Raw stored device-list text, valid only between getPrefDeviceList and setPrefDeviceList;
	 * changePrefData depends on that read-modify-write order.
	 */
	private String pref_device_list = "";
	/**
	 * Written on the bridge thread and read later by LoadJsCallbackHandler; if two loadJs calls
	 * arrive before the handler runs, both messages read the last name.
	 */
	private String jsFileStr;
	private String cssFileStr;
	private String isoLan;
	/**
	 * Set to true only when a callback changed the IP or password; onDestroy then reopens a live
	 * view and resets it to false.
	 */
	public static boolean isKeepAlive = false;
	public static boolean MultiDevFlag = false;
	/**
	 * Loop condition of the polling thread and guard of nattTimesupHandler; onDestroy clears it,
	 * so the loop ends within about one second and a late drop no longer finishes the activity.
	 */
	private boolean PollStreamingFlag = false;

	/**
	 * Cleared on the first outside touch so that further touches while closing do not call finish
	 * again.
	 */
	private boolean TouchOutsizeToClose = true;
	private boolean isIPCAMLocalFile = false;
	private boolean isDVRLocalFile = false;
	
	/**
	 * Set when the user accepts the firmware dialog; onDestroy then marks the line as dropped
	 * instead of reopening LiveViewMobile.
	 */
	private boolean doOnlineFwUpgradeFlag = false;
	
	private void LOG(LL loglevel, String msg) {
		PelmetraLib.LOG(loglevel, "MobileAdvance", msg);
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		PelmetraLib.TranslateAnimation(this, true);
		LOG(LL.V, "MobileAdvance onCreate()");
		mContext = this;
		String winTitle = o.Title;
		if (!o.IsCloud) {
			winTitle += " (" + o.URI + ")";
		}
		LOG(LL.V, "MobileAdvance winTitle="+winTitle);
		
		//Get preference data
		settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		
		if(DeviceList.HD_MODE) {
			setContentView(R.layout.eagleeyes_advance_hd);
			
			TextView tvWinTitle = (TextView)findViewById(R.id.tvWinTitle);
			tvWinTitle.setText(winTitle);
			
			ImageView ivWinClose = (ImageView)findViewById(R.id.ivWinClose);
			ivWinClose.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					finish();
				}
			});
		}
		else {
			// Theme and the no-title feature must be set before setContentView, because Android
			// rejects requestWindowFeature after content is added.
			setTheme(R.style.MobileActEmpty);
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			setContentView(R.layout.eagleeyes_advance);
			
			TextView ivVersion = (TextView)findViewById(R.id.ivVersion);
			ivVersion.setText(winTitle);
			
			ImageView ivBack = (ImageView)findViewById(R.id.ivBack);
			ivBack.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		mWebView = (WebView)findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int windowHeight = (int)(metrics.heightPixels/PelmetraLib.scale);
		if (!DeviceList.HD_MODE) {
			int windowWidth = (int)(metrics.widthPixels/PelmetraLib.scale);
			
			if (!DeviceList.HD_MODE) {
				windowHeight = windowHeight - 540;
				int pos = windowHeight/2;
			}
		}
		
		// Fixes the height at 70% of the screen in pixels, e.g. 1920 gives 1344; the cast assumes
		// the WebView sits in a LinearLayout.
		if (PelmetraLib.SDK_API_26 && DeviceList.HD_MODE) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)mWebView.getLayoutParams();
			layoutParams.height = (int) (metrics.heightPixels * 0.7);
			mWebView.setLayoutParams(layoutParams);
		}
		
		isoLan = PelmetraLib.GetLocaleIso(this, 1);
		
		String mIspModel = o.ProductIdMinor;
		String OemName = o.OemName;
		
		// With no OEM name, falls back to the LiveOO JSON cached under the device MAC; if nothing
		// usable is cached, jo can be null, the field access inside the try is caught, and the
		// null check below leaves OemName as it was.
		if (OemName.isEmpty()) {
			//Get from local cache
			SharedPreferences SPContext = mContext.getSharedPreferences("EAGLEEYES_CACHE_LOGIN_INFO", 0);
			String strJo = SPContext.getString(o.MAC, "");
			LiveOO jo = new Gson().fromJson(strJo, LiveOO.class);
			try {
				if (jo.ProductIdMinor != null) {
					mIspModel = jo.ProductIdMinor;
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "jo.ProductIdMinor error", e);
			}
			if (jo != null) OemName = jo.OemName;
		}
		
		// This OEM value switches to the bundled asset page and hides the header banner, as DVR
		// and NVR devices do below.
		if (OemName.equals("YGN2003A-VI")) {
			isIPCAMLocalFile = true;
			LinearLayout llHeaderBanner = (LinearLayout)findViewById(R.id.llHeaderBanner);
			llHeaderBanner.setVisibility(View.GONE);
		}
		
		if (o.IsDVR || o.IsNVR) {
			isDVRLocalFile = true;
			LinearLayout llHeaderBanner = (LinearLayout)findViewById(R.id.llHeaderBanner);
			llHeaderBanner.setVisibility(View.GONE);
		}
		
		// The random query value makes every load URL different, so no cached copy of the login
		// page is reused.
		String url = "http://" + o.URI + "/nobody/mlogin.htm?rnd="+ Math.random();
		if (isIPCAMLocalFile || isDVRLocalFile) {
			url = "file:///android_asset/ipcamadvance/mIndex.htm";
		}
		LOG(LL.V, "MobileAdvance url="+url);
		
        mWebView.setWebViewClient(new WebViewClient() {
        	
        	public void onPageFinished(WebView view, String url) {
        		LOG(LL.I, "MobileAdvance onPageFinished("+url+")");
				hideLoading();
				
				// The cache is cleared after every finished page load.
				view.clearCache(true);
				
				Map<String, String> extraHeaders = new HashMap<String, String>(2);
				extraHeaders.put("Pragma", "no-cache");
				extraHeaders.put("Cache-Control", "no-cache");
				// Credentials are quoted as JS string literals so special characters cannot break the script
        		String userName = "mobileUserName = " + JSONObject.quote(o.Username) + ";";
				String password = userName + "mobilePassword = " + JSONObject.quote(o.Password) + ";";
				String lang = password + "Lang = \"" + isoLan + "\";";
				String newLib = lang + "newImportJsFlag=true;";
				
				if (o.IsCloud) {
					String cloudUserName = newLib + "CloudUserName = \"" + PelmetraLib.pref_cloud_username + "\";";
					newLib = cloudUserName;					
				}
				if (isIPCAMLocalFile || isDVRLocalFile) {
					String uriStr = newLib + "URI = \"" + o.URI + "\";";
					newLib = uriStr;
					if (isIPCAMLocalFile) {
						newLib = newLib + "ProjectModel=\"ipcam\";";
					}
					else if (isDVRLocalFile) {
						newLib = newLib + "ProjectModel=\"dvr\";";
					}
					//online fw upgrade
					if (isDVRLocalFile && DateUtils.isDate2Bigger("20200101", o.BuildDate) &&
						settings.getBoolean("AUTO_UPGRADE_SUPPORT_FLAG", false)) {
						
						newLib = newLib + "isOnlineUpgrade = true;";
					}
				}
				
				LOG(LL.D, "MobileAdvance mWebView.loadUrl javascript:(function(){"+newLib+"})()");
				
				// Wrapping the assignments in an anonymous function runs them on the current page;
				// since this runs on every finished load, each navigation gets the globals again.
				mWebView.loadUrl("javascript:(function(){"+newLib+"})()");
				
        	}
        	
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				LOG(LL.E, "MobileAdvance onReceivedError() description=" + description + ", failingUrl=" + failingUrl);
				hideLoading();
				// Replaces the page with a heading holding the error text and code, e.g. "Host
				// unreachable (-2).".
				mWebView.loadData("<br><center>" + "<h1>"+description +" ("+errorCode+").</h1>","text/html; charset=utf-8", "UTF-8");
			}
        });
        
        // Bridge methods run on a WebView background thread; loadJs, loadCss and
        // getMobileSystemTime hand their work to main-thread Handlers, which then call back into
        // the WebView.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void clickOnAndroid(String d) {
                LOG(LL.W, "MobileAdvance clickOnAndroid(" + d + ")");
                _WebCallback(d);
            }
            
            @JavascriptInterface
            public void loadJs(String str) {
                LOG(LL.V, "MobileAdvance loadJs(" + str + ")");
                jsFileStr = str;                
                LoadJsCallbackHandler.sendEmptyMessage(0);
            }
            
            @JavascriptInterface
            public void loadCss(String str) {
                LOG(LL.V, "MobileAdvance loadCss(" + str + ")");
                cssFileStr = str;                
                LoadCssCallbackHandler.sendEmptyMessage(0);
            }
            
            @JavascriptInterface
            public void exitAdvanced() {
                LOG(LL.V, "MobileAdvance exitAdvanced()");
                finish();
            }
            
            @JavascriptInterface
            public void getMobileSystemTime() {
                LOG(LL.V, "MobileAdvance getMobileSystemTime()");
                MobileSystemTimeCallbackHandler.sendEmptyMessage(0);
            }
            
        }, "demo");
        
        LOG(LL.I, "MobileAdvance mWebView.loadUrl(" + url + ")");
        mWebView.loadUrl(url);
        
        // Polling for line drops runs only for cloud devices with NATT_EN set.
        if (o.IsCloud && o.NATT_EN) {
        	//Polling NAT Streaming
			PelmetraLib.executeAsyncTask(new PollStreamingTask (), new Integer[]{0});
		}
	}
	
	/**
	 * doInBackground only starts a separate thread and returns null at once; that thread waits one
	 * second, clears nattLineDrop, which discards any earlier mark, then checks once per second
	 * until the flag is cleared or the mark equals this device's uuid.
	 */
	private class PollStreamingTask extends AsyncTask<Integer, Integer, String>  {
		@Override
    	protected String doInBackground(Integer... params) {
			 new Thread(new Runnable() {
		            @Override
		            public void run() {
		                try {
		                	Thread.sleep(1000);
		                	LOG(LL.I, "PollStreamingTask run()...");
		                	LOG(LL.I, "PollStreamingTask o.co.uuid=" + o.co.uuid);
		                	DeviceList.nattLineDrop = "";
		                	PollStreamingFlag = true;
		                	while (PollStreamingFlag) {
		                		LOG(LL.I, "111 DeviceList.nattLineDrop = " + DeviceList.nattLineDrop);
		                		// The empty check means an empty mark never counts as a drop, even
		                		// when o.co.uuid is also empty.
		                		if (!DeviceList.nattLineDrop.equals("") && 
		                				DeviceList.nattLineDrop.equals(o.co.uuid)) {
		                			LOG(LL.W, "DROP!!! DeviceList.nattLineDrop!" + DeviceList.nattLineDrop);
		                			// The handler does not inspect msg.what, so any message value
		                			// triggers the same timeout handling.
		                			nattTimesupHandler.sendEmptyMessage(1013);
		                			break;
		                		}
		                			
		                		Thread.sleep(1000);
		                	}
		                	LOG(LL.I, "111 PollStreamingTask run()... end!");
		                } catch (Exception e) 
		                {  
		                	LOG(LL.E, e.getMessage()); 
		                }
		            }
			 }).start();
			 
			 return null;
    	}
	}
	
	/**
	 * Created as a field of the activity, so its messages run on the UI thread, where the toast
	 * and finish are allowed.
	 */
	Handler nattTimesupHandler = new Handler()
    { 	
        @Override  
        public void handleMessage(Message msg) 
        {
	        super.handleMessage(msg);
	        
	        if (PollStreamingFlag) {
	        	LOG(LL.I, "11111 MobileAdvance nattTimesupHandler R.string.timesup");
	        	PelmetraLib.showToast(mContext, R.string.timesup);
        		finish();
	        }
        }
    };
	
	/**
	 * Parses "cmd@arg1@arg2": 0 and 1 just close, 2 changes the address, 3 the password, and 4
	 * offers a firmware upgrade; too few fields throw an index exception, which the catch below
	 * logs.
	 */
	private void _WebCallback(String callbackStr) {
		String newFw = "";
		try {
			String[] callbackData = callbackStr.split("@");
			
			String cmdStr = callbackData[0];
			if (cmdStr.equals("0")) {	//close webview
				isKeepAlive = false;
				finish();
			}
			else if (cmdStr.equals("1")) {	//reboot
				isKeepAlive = false;
				finish();
			}	
			else if (cmdStr.equals("2")) {	//change IP & Port				
				String oldIP = callbackData[1];
				
				String inputIP = getIp(o.URI);
				if (oldIP.equals(inputIP)) {
					isKeepAlive = true;
					DeviceList.ListReloadFlag = true;
					String inputPort = getPort(o.URI);
					String newURI = callbackData[2];
					if (inputPort.equals("80"))
						o.URI = newURI;
					else
						o.URI = newURI + ":" + inputPort;
					changePrefData(3);
				}
				else {
					isKeepAlive = false;
				}
				finish();
			}	
			else if (cmdStr.equals("3")) {	//change password only					
				// Updates both the shared o and field 2 of the stored device record, and asks the
				// list to reload.
				String newPassword = callbackData[1];
				o.Password = newPassword;
				isKeepAlive = true;
				DeviceList.ListReloadFlag = true;
				changePrefData(2);
				finish();
			}	
			else if (cmdStr.equals("4")) {	//New Firmware Upgrade
				// Only field 2, the new firmware name, is used; the dialog cannot be cancelled, so
				// one of the two buttons always runs.
				newFw = callbackData[2];
				
				String msgStr = PelmetraLib.ReplaceString(mContext.getString(R.string.newFwUpgrade), "%newfw%", newFw);
				PelmetraLib.NewAlertDialogBuilder(mContext)
	    		.setTitle(o.Title)
	    		.setMessage(msgStr)
	    		.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) { 
		            	
		            	DeviceList.ListReloadFlag = true;
		            	
		            	o.HasNewVersion = true;
		            	PelmetraLib.SetDeviceExtraDataPref(mContext, 5, o);
		            	
		            }
		        })
	            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener(){
	                public void onClick(DialogInterface dialog, int whichButton){
	                	
	                	doOnlineFwUpgradeFlag = true;
	                	
	                	o.HasNewVersion = false;
	                	PelmetraLib.SetDeviceExtraDataPref(mContext, 5, o);
	                	PelmetraLib.executeAsyncTask(new AutoUpgradeTask (), new Integer[]{1});
	                }
	            })
	    		.setCancelable(false)
	    		.show();
			}	
			else 
				LOG(LL.E, "unknow s="+callbackStr);
			
		}
		catch(Exception ex) { 
			LOG(LL.E, ex.toString());
		}
	}
	
	/**
	 * Sends the upgrade request to LastFirmware.cgi with o.LoginAuth; any exception becomes a null
	 * result, which onPostExecute, on the UI thread, treats as a failure.
	 */
	private class AutoUpgradeTask extends AsyncTask<Integer, Integer, String> {
    	
    	int iAutoUpgrade = 0;
    	
		@Override
    	protected String doInBackground(Integer... params)
    	{
    		try {
    			iAutoUpgrade = params[0];
    			
				String uri = "http://" + o.URI + "/cgi-bin/supervisor/";
				uri += "LastFirmware.cgi?";
				uri += "action=upgrade";
				LOG(LL.V, "AutoUpgradeTask uri="+uri);
				
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
    	}
    	
    	@Override
    	protected void onPostExecute(String result) 
    	{
    		LOG(LL.I, "AutoUpgradeTask onPostExecute => " + result);
    		
    		// On success the device is marked as upgrading in DeviceList and in o, and the
    		// activity closes; on failure a toast shows and the page stays open.
    		if (result != null && PelmetraLib.isErrNoToast(result) == false) {
    			PelmetraLib.showToast(mContext, "("+o.Title + ") " + mContext.getString(R.string.fwUpgrading));
    			
    			DeviceList.AutoUpgrading_UniqueId = o.uniqueId;
    			o.IsAutoUpgrading = true;
    			DeviceList.ItemIsAutoUpgrading = true;
    			finish();
    		}
    		else {
    			PelmetraLib.showToast(mContext, R.string.upgradeFail);
    		}
    	}
    }
	
	/**
	 * Records are stored each preceded by a record separator, so splitting yields an empty first
	 * element, the loop starts at 1 and record i-1 is compared with o.ListSelectedIndex; text
	 * before the first separator is not carried over.
	 */
	private void changePrefData(int iMode) {
		
		getPrefDeviceList();
		
		String[] DeviceData = pref_device_list.split("###KELVIN###");
		String dNewPrefStr = "";
		
		for (int i = 1; i < DeviceData.length; i++) {

			if ((i-1) == o.ListSelectedIndex) {
				String[] dPrefStr = DeviceData[i].split("@@@KELVIN@@@");
				String dNewStr = "";
				
				// Copies every field but the last with its separator and replaces field iMode:
				// mode 3 with the IP from o.URI, mode 2 with the password; e.g. five fields with
				// iMode 3 keep fields 0 to 2 and 4.
				for (int m = 0; m < dPrefStr.length -1; m++) {
					
					if (m == iMode)
						dNewStr += (iMode == 3 ? getIp(o.URI) : o.Password) + "@@@KELVIN@@@";
					else
						dNewStr += dPrefStr[m] + "@@@KELVIN@@@";
				}
				
				dNewStr += dPrefStr[dPrefStr.length -1];
				
				dNewPrefStr +=  "###KELVIN###" + dNewStr;
			}
			else
				dNewPrefStr +=  "###KELVIN###" + DeviceData[i];
		}
		
		pref_device_list = dNewPrefStr;
		setPrefDeviceList();
	}
	
	private void getPrefDeviceList() {
        SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		pref_device_list = settings.getString("PELMETRA_DEVICE_BY_KELVIN", "");
	}
	
	private void setPrefDeviceList() {  
		SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		// commit writes synchronously, so the list is stored before the finish that follows in
		// _WebCallback.
		settings.edit().putString("PELMETRA_DEVICE_BY_KELVIN", pref_device_list).commit();
	}
	
	private String getIp(String uri)
	{
		return uri.split(":")[0];
	}
	
	private String getPort(String uri)
	{
		String[] portSplit = uri.split(":");
		if (portSplit.length == 1)
			return "80";
		else
			return portSplit[1];
	}
	
	private void hideLoading() {
		RelativeLayout rlLoadingBox = (RelativeLayout)findViewById(R.id.rlLoadingBox);
		if (rlLoadingBox != null) {
			rlLoadingBox.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads advance/ plus the name sent by loadJs; NO_WRAP Base64 output has no line breaks or
	 * quotes, so it fits inside the single-quoted literal passed to setJsStr after a 50 ms delay.
	 */
	private Handler LoadJsCallbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
            	
            	String sMLMobFile = "advance/" + jsFileStr;
 				InputStream is = getAssets().open(sMLMobFile);
 				
 				
				int size = is.available();
				// Read the entire asset into a local byte buffer.
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				
				String strData = Base64.encodeToString(buffer, Base64.NO_WRAP);
				String str = "setJsStr('"+strData+"')";
				mWebView.loadUrl("javascript:setTimeout(" + str + ", 50);");
				
 			} catch (Exception e) {
 				PelmetraLib.ELog(mContext, "LoadJsCallbackHandler()", e);
 			}
        }
    };
    
    /**
     * Same flow as LoadJsCallbackHandler, but for the stylesheet named by loadCss, handed to
     * setCssStr.
     */
    private Handler LoadCssCallbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
            	String sMLMobFile = "advance/" + cssFileStr;
 				InputStream is = getAssets().open(sMLMobFile);
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				
				String strData = Base64.encodeToString(buffer, Base64.NO_WRAP);
				String str = "setCssStr('"+strData+"')";
				mWebView.loadUrl("javascript:setTimeout(" + str + ", 50);");
				
 			} catch (Exception e) {
 				PelmetraLib.ELog(mContext, "LoadCssCallbackHandler()", e);
 			}
        }
    };
    
    private Handler MobileSystemTimeCallbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
            	String dateStr = "date=";
            	dateStr += new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
            	// The offset in minutes includes daylight time, e.g. UTC+8 gives 28800000 / 1000 /
            	// 60 = 480 and UTC-3:30 gives -210.
            	int timeZone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 60;
            	
            	dateStr += "&offset=" + timeZone;

				// The page receives "date=yyyy/MM/dd HH:mm:ss&offset=minutes" as a single string
				// argument.
				String applyMobileSystemTime = "applyMobileSystemTime('"+dateStr+"')";
				
				mWebView.loadUrl("javascript:(function(){"+applyMobileSystemTime+";"+"})()");
				
 			} catch (Exception e) {
 				PelmetraLib.ELog(mContext, "LoadCssCallbackHandler()", e);
 			}
        }
    };
	
	public void onDestroy() {
		try {
			
			// Cleared first so the polling thread exits and a pending drop message no longer calls
			// finish.
			PollStreamingFlag = false;
			
			if (mWebView != null) {				
				deleteDatabase("webview.db");
				deleteDatabase("webviewCache.db");
			}
			
	    	// doOnlineFwUpgradeFlag is consulted only when isKeepAlive is set, and only outside HD
	    	// mode.
	    	if (isKeepAlive) {
	        	isKeepAlive = false;
	        	
	        	if (!DeviceList.HD_MODE) {
	        		if (MultiDevFlag) {
	        			Intent intent = new Intent (this, LiveViewMultiDev.class);		
	        			startActivity(intent);				
	        		}
	        		else {
	        			
	        			if (doOnlineFwUpgradeFlag) {
	        				LOG(LL.V, "onDestroy -> doOnlineFwUpgradeFlag = " + doOnlineFwUpgradeFlag);
	        				// Instead of reopening LiveViewMobile, marks the device uuid as
	        				// dropped in DeviceList.nattLineDrop.
	        				DeviceList.nattLineDrop = o.uuid;
	        			}
	        			else {
	        			
		        			LiveViewMobile.directLiveFlag = false;
		        			Intent intent = new Intent (this, LiveViewMobile.class);
		        			startActivity(intent);
	        			}
	        		}
	        	}
	    	}
		} catch (Exception e) {
			LOG(LL.E, e.toString());
		}
		super.onDestroy();
	}
	
	/**
	 * Every close path runs through here, so the exit transition always follows the finish.
	 */
	public void finish() {
    	super.finish();
    	PelmetraLib.TranslateAnimation(this, false);
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (TouchOutsizeToClose) {
			if (PelmetraLib.CheckTouchWinOutside(this, event)) {
				TouchOutsizeToClose = false;
				finish();
			}
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Back does not close the activity; it asks the page to step back via
	 * EagleEyesSetAdvancedBack, and the page can close it through exitAdvanced.
	 */
	public void onBackPressed() {
		LOG(LL.D, "onBackPressed...");
		try {
			mWebView.loadUrl("javascript:(function(){EagleEyesSetAdvancedBack();})()");
		}
		catch (Exception e) {
			PelmetraLib.ELog(mContext, "onBackPressed()", e);
		}
	}
	
	final class MyWebChromeClient extends WebChromeClient {
	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, final JsResult result)  {
	        try{
	 	       PelmetraLib.NewAlertDialogBuilder(MobileAdvance.this)
	 	       .setIcon(R.drawable.ic_dialog_alert_holo_light)
	 	       .setTitle(R.string.alert)
	 	       .setMessage(message)
	 	       .setPositiveButton(android.R.string.ok, null)
	 	       .show();
	            result.confirm();
	        } catch (Exception ex) { 
	        	LOG(LL.E, ex.toString());
	        }
	        return true;
	    }
	}
}
