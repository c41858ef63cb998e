/*
 * Shows the license agreement as a local asset page chosen by locale. Cancel just closes the
 * screen. Agree stores an acceptance flag in private preferences, starts the activity imported
 * from the main package, and closes this one.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.pelmetra.main.EagleEyes;

public class EagleEyesAgreement extends Activity implements TypeDefine {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PelmetraLib.TranslateAnimation(this, true);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        // The empty mobile theme is applied only when the helper reports the SDK 35 flag.
        if (PelmetraLib.SDK_API_35) {
        	setTheme(R.style.MobileActEmpty);
        }
        
        setContentView(R.layout.eagleeyes_agreement);
        // The HD layout forces landscape.
        if (DeviceList.HD_MODE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // for TABLET/PAD 
        
        WebView mWebView = ((WebView)findViewById(R.id.webview));
        // The asset path ends with the locale code from the helper's variant 3.
        String pageURL = "file:///android_asset/help/" + PelmetraLib.GetLocaleIso(this, 3);
        mWebView.loadUrl(pageURL);
        
    	((Button)findViewById(R.id.btnCancel)).setOnClickListener(
    			new ImageView.OnClickListener() { @Override
    				public void onClick(View v) {finish();}
    	});
    	
    	((Button)findViewById(R.id.btnAgree)).setOnClickListener(
    			new ImageView.OnClickListener() { @Override
    				public void onClick(View v) {
    					SharedPreferences mSharedPref = getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE);
    					// commit() writes synchronously, so the flag is stored before the next
    					// activity starts.
    					mSharedPref.edit().putString("EAGLEEYES_AGREEMENT", "YES").commit();
    					Intent eagle = new Intent (EagleEyesAgreement.this, EagleEyes.class);
    					startActivity(eagle);
    					finish();
    				}
    	});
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
}
