/*
 * Displays a device's Wi-Fi login page in a WebView, using either an HD window with its own title
 * and close icon or a plain themed layout. When a page from the device host finishes loading, the
 * stored username, password and locale code are set as JavaScript globals on it. Page script can
 * call back through an object registered as "demo", which only logs the key. Page alerts appear as
 * native dialogs, and a touch outside the window closes the activity.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class DeviceSearchWiFiSetup extends Activity implements TypeDefine
{
	/**
	 * Shared static instance whose URI, Username and Password are read in onCreate and on every
	 * page load, so they must be set before this activity starts.
	 */
	public static LiveOO o = new LiveOO();
	private WebView mWebView;
	private String isoLan;
	/**
	 * Cleared once an outside touch finishes the activity, so touches call finish() at most once.
	 */
	private boolean TouchOutsizeToClose = true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		PelmetraLib.TranslateAnimation(this, true);
				
		final String winTitle = "(" + o.URI + ")";
        if(DeviceList.HD_MODE) {
        	setContentView(R.layout.eagleeyes_help_hd);
        	TextView tvWinTitle = (TextView) findViewById(R.id.tvWinTitle);
        	tvWinTitle.setText(winTitle);
        	final ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
        	ivWinClose.setOnClickListener(new View.OnClickListener(){
    			public void onClick(View v) {
    				finish();
    			}
    		});
        } else {
        	// The theme is set before setContentView so that the inflated layout uses it.
        	this.setTheme(R.style.MobileActEmpty);
        	setTitle(winTitle);
        	setContentView(R.layout.eagleeyes_help);
        }        	        
		
		mWebView = (WebView) findViewById(R.id.webview);
	    mWebView.getSettings().setJavaScriptEnabled(true);
	    mWebView.setWebChromeClient(new MyWebChromeClient());
	        	
	    isoLan = PelmetraLib.GetLocaleIso(this, 1);
	    
	    // The random rnd parameter makes each load a different URL, so a cached copy of the page
	    // is not reused.
	    String url = "http://" + o.URI + "/nobody/wifilogin.htm?rnd=" + Math.random();
	    mWebView.setWebViewClient(new WebViewClient() {
	    	
            public void onPageFinished(WebView view, String url) {
            	// Only pages from the device host, compared case-insensitively, receive the
            	// credentials; pages from any other host return here.
            	if(url == null || !url.toLowerCase().startsWith(("http://" + o.URI + "/").toLowerCase())) {
            		return;
            	}
            	String setBaseAddr = "mobileUserName = \"" + jsEscape(o.Username) + "\";";
            	setBaseAddr += "mobilePassword = \"" + jsEscape(o.Password) + "\";";
            	setBaseAddr += "Lang = \"" + isoLan + "\";";
            	// The assignments have no var, so they become globals on the page rather than
            	// locals of the wrapper function.
            	mWebView.loadUrl("javascript:(function(){"+ setBaseAddr +"})()");                    
            }
        });
	    mWebView.addJavascriptInterface(new Object()
		{
			
			public void clickOnAndroid(String key)
			{
				_WebCallback(key);
			}
		}, "demo");
	    
        mWebView.loadUrl(url);
	}
	
	// escape a value for use inside a double-quoted JavaScript string
	private static String jsEscape(String value) {
		if(value == null) {
			// A null value becomes the text null inside the quotes; otherwise a"b becomes a\"b.
			return "null";
		}
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	private void _WebCallback(String key) {
		Log.d("DD", "_WebCallback => " + key);			
	}

	@Override
    public void onDestroy()
	{
        // delete cache
		if(mWebView != null) {
            deleteDatabase("webview.db");
	        deleteDatabase("webviewCache.db");
		}
        super.onDestroy();
    }
	
	@Override
    public void finish() {
        super.finish();
        // Runs the closing transition, matching the opening call in onCreate that passes true.
        PelmetraLib.TranslateAnimation(this, false);
    }
	
	@Override
    public boolean onTouchEvent(MotionEvent event)
    {
		if(TouchOutsizeToClose) {
			boolean isFinish = PelmetraLib.CheckTouchWinOutside(this, event);
			if(isFinish) {
				TouchOutsizeToClose = false;
				finish();
			}
		}
		
		return super.onTouchEvent(event);
    }
	
	final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
        {
        	try {
	        	PelmetraLib.NewAlertDialogBuilder(DeviceSearchWiFiSetup.this)
	                .setIcon(R.drawable.ic_dialog_alert_holo_light)
	                .setTitle(R.string.alert)
	                .setMessage(message)
	                .setPositiveButton(android.R.string.ok, null)
	                .show();
	        	// Confirming releases the page script that waits on the alert; returning true
	        	// stops WebView from showing its own dialog.
	        	result.confirm();
        	} catch(Exception e) {
        		Log.e("Live", e.toString());
			}
            return true;
        }
    }
}
