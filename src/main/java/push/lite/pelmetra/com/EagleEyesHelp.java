/*
 * Help screen whose title is built from the app name, an edition tag and the installed version
 * name. It picks an HD layout with a close icon or a mobile layout with a back arrow. It then
 * loads the help page into a WebView with JavaScript and zoom enabled. After each page load, it
 * injects script that sets the page's Lang and deviceType variables. On a load error, it shows
 * just the title as a heading. JavaScript alerts are shown as native dialogs, and a touch outside
 * the window closes the screen once.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetra.main.EagleEyes;

public class EagleEyesHelp extends Activity implements TypeDefine {
	private boolean TouchOutsizeToClose = true;
	private String winTitle = "";
	private Context mContext;
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PelmetraLib.TranslateAnimation(this, true);
        mContext = this;
        
		try {
			// The empty class name is only a vehicle for reading this app's package name.
			ComponentName comp = new ComponentName(this,"");
	        PackageInfo pInfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
	        String appVerName = pInfo.versionName;
			// OEM builds get no tag; other builds get "(Plus)" or "(Lite)".
			String plus = (EagleEyes.IsOEM ? "" : (EagleEyes.IsPlusVersion ? "(Plus)" : "(Lite)"));
			// If the package lookup fails, the catch leaves winTitle as "".
			winTitle = getString(R.string.app_name) + plus + "  " + appVerName;
		} catch (PackageManager.NameNotFoundException e) {}
		
		if (DeviceList.HD_MODE) {
			setContentView(R.layout.eagleeyes_help_hd);
			((TextView) findViewById(R.id.tvWinTitle)).setText(winTitle);
        	((ImageView) findViewById(R.id.ivWinClose)).setOnClickListener(
        			new ImageView.OnClickListener() { @Override
        				public void onClick(View v) {finish();}
        	});			
		} else {
			setTheme(R.style.MobileActEmpty);
			// Called before setContentView, which the window feature requires.
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			PelmetraLib.SetStatusBarBgColor(this);   // only for MobileAct				
			setContentView(R.layout.eagleeyes_help);
			findViewById(R.id.ivBack).setOnClickListener(new ImageView.OnClickListener() { 
				@Override public void onClick(View v) {finish();}
			});
			((TextView)findViewById(R.id.ivVersion)).setText(winTitle);
		}
		
        final WebView mWebView = ((WebView)findViewById(R.id.webview));
        mWebView.getSettings().setJavaScriptEnabled(true); 
        mWebView.getSettings().setSupportZoom(true); 
        mWebView.getSettings().setBuiltInZoomControls(true); 
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // The smallest initial scale together with a wide viewport makes the page start zoomed
        // out.
        mWebView.setInitialScale(1); 
        mWebView.getSettings().setUseWideViewPort(true); 
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        final String isoLan = PelmetraLib.GetLocaleIso(this, 1);
        
		mWebView.setWebViewClient(new WebViewClient() {		 	
			 public void onPageFinished(WebView view, String url){
				  // Example with isoLan "en": the script is Lang="en";deviceType="iphone"; wrapped
				  // in a self-invoking function.
				  final String lang_iso = "Lang=\"" + isoLan + "\";";
				  final String js = lang_iso + "deviceType=\"iphone\";";
				  mWebView.loadUrl("javascript:(function(){"+js+"})()");
			 }
			
			 @Override
			 public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				 // The error page shows only the title, so the screen still identifies the app and
				 // version.
				 mWebView.loadData( "<br><center><h1>"+winTitle+"</h1>", "text/html; charset=utf-8", "UTF-8" );
			 }
		});
		
		mWebView.loadUrl("https://help-center.example");  
    }	
    
    @Override
	public void onDestroy() {
		super.onDestroy();
	}
    
	@Override
	public void finish() {
		super.finish();
		PelmetraLib.TranslateAnimation(this, false);
	}
	
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		if (TouchOutsizeToClose) {
			if (PelmetraLib.CheckTouchWinOutside(this, event)) {
				TouchOutsizeToClose = false;
				finish();}
		}
		return super.onTouchEvent(event);
	} 
    
    final class MyWebChromeClient extends WebChromeClient  
    {  
        @SuppressWarnings("deprecation")
		@Override  
        public boolean onJsAlert(WebView view, String url, String message,  
                final JsResult result)  {  
           try {     
              PelmetraLib.NewAlertDialogBuilder(mContext)  
              .setIcon(R.drawable.ic_dialog_alert_holo_light)  
              .setTitle(R.string.alert)  
              .setMessage(message) 
              .setPositiveButton(android.R.string.ok,null)
              .show();  
             
             // Confirming at once lets the page's alert() return without waiting for the dialog to
             // close.
             result.confirm();  
           } catch(Exception e) {      
              PelmetraLib.ELog(mContext, "MyWebChromeClient()", e); 
           }  
           // true tells the WebView the alert is handled, so it shows no dialog of its own.
           return true;  
         }  
    }
}
