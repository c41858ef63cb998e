/*
 * Shows a bundled HTML policy page in a WebView and keeps the Agree button disabled until the
 * page's script reports the agreement state through a JavaScript bridge. Agree stores "YES" under
 * EAGLEEYES_PRIVACY_POLICY in the EAGLEEYES_LITE_PREF preferences, opens EagleEyes and closes this
 * screen; Cancel only closes it.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;

import com.pelmetra.main.EagleEyes;

public class EagleEyesPrivacyPolicy extends Activity implements TypeDefine {

	private Button btnAgree;
    /**
     * Written by the bridge callback and read on the UI thread by setAgreeEnable; starts false so
     * Agree is disabled when the screen opens.
     */
    private boolean AgreeEn = false;



	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        PelmetraLib.TranslateAnimation(this, true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The theme is applied before setContentView so the inflated layout uses it.
        if(PelmetraLib.SDK_API_35){
            this.setTheme(R.style.MobileActEmpty);
        }
		setContentView(R.layout.eagleeyes_privacy_policy);
		if(DeviceList.HD_MODE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);

        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // The page script reaches this object as "android" and calls SetCheckAgree(true or false)
        // when its checkbox changes.
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void SetCheckAgree(boolean isAgree) {
                AgreeEn = isAgree;
                // JavascriptInterface methods run on a WebView background thread, so the button is
                // updated through the Handler on the main thread instead of here.
                setAgreeEnableHandler.sendEmptyMessage(0);
            }
        }, "android");
		webView.loadUrl("file:///android_asset/help/policy.html");

		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btnAgree = (Button) findViewById(R.id.btnAgree);
		btnAgree.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SharedPreferences settings = getSharedPreferences(
						"EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// EagleEyesTV.openNextScreen reads this value and skips the policy screen once it
				// equals "YES".
				editor.putString("EAGLEEYES_PRIVACY_POLICY", "YES");
				// commit writes synchronously, so the value is stored before the next screen can
				// read it.
				editor.commit();
				// 跳转到一下页
				startActivity(new Intent(EagleEyesPrivacyPolicy.this,
						EagleEyes.class));
				finish();
			}
		});

        // Applies the initial false state so Agree starts grey and disabled.
        setAgreeEnable();

	}
	
	private Handler setAgreeEnableHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			setAgreeEnable();
		}
	};
	
	private void setAgreeEnable(){
		btnAgree.setEnabled(AgreeEn);
		// Black text when agreement is allowed, middle grey when it is not.
		btnAgree.setTextColor(getResources().getColor(AgreeEn?R.color.black:R.color.caldroid_middle_gray));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
        // Runs the closing transition after finish, for both Cancel and Agree.
        PelmetraLib.TranslateAnimation(this, false);
	}
}
