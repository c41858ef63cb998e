/*
 * Acts as the full-screen landscape launch screen that decides which activity opens next. onCreate
 * loads EAGLEEYES_LITE_PREF, does a one-time first-run reset and selects HTTP push when
 * GetLocaleIso(this, 1) returns "zh-Hans". openNextScreen then runs either at once or 2200 ms
 * later through a Handler, depending on EagleEyes.showInitImage. It goes to the agreement page,
 * then to the privacy policy page, and otherwise to DeviceList. Before opening DeviceList it sets
 * the static push flags and either starts Push_HttpService or obtains an FCM token. Screens share
 * state through these preferences and through static fields on EagleEyes and DeviceList.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.pelmetra.main.EagleEyes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

public class EagleEyesTV extends Activity implements TypeDefine {

	private static final String TAG = "EagleEyesTV";
	/**
	 * Loaded in onCreate before openNextScreen reads the agreement and policy keys from it.
	 */
	private SharedPreferences settings;
	private String Agreement = null, PrivacyPolicy = null;
	private boolean GoHttpPush = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "EagleEyesTV onCreate()");
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		settings = getSharedPreferences("EAGLEEYES_LITE_PREF",Context.MODE_PRIVATE);
		
		setContentView(R.layout.eagleeyes_hd);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// A missing key returns the empty default, so this block runs only until the marker is
		// stored; it also clears the cached login entry.
		if(settings.getString("kkk007", "").equals("")){
			settings.edit().putString("kkk007", "1").commit();
			settings.edit().putString("PELMETRA_CACHE_LOGIN_INFO_BY_KELVIN", "").commit();
		}
		if(PelmetraLib.GetLocaleIso(this, 1).equals("zh-Hans")){
			GoHttpPush = true;
		}

		// Clearing the flag means later launches in the same process skip the 2200 ms wait.
		if (EagleEyes.showInitImage) {
			EagleEyes.showInitImage = false;
			waitOpenNextScreenHandler.sendEmptyMessageDelayed(0, 2200);
		} else
			openNextScreen();
	}

	private void openNextScreen() {
		// Must run before the check on DevRegisterID below, so a token stored on an earlier launch
		// is reused instead of fetched again.
		updatePref(this);
		Agreement = settings.getString("EAGLEEYES_AGREEMENT", null);
		PrivacyPolicy = settings.getString("EAGLEEYES_PRIVACY_POLICY", null);
		// EagleEyesPrivacyPolicy reads this flag and forces landscape.
		DeviceList.HD_MODE = true;
		// A null value and any value other than "YES" both count as not agreed; the check applies
		// only while EagleEyes.IsShowAgree is true.
		if (EagleEyes.IsShowAgree && (Agreement == null||!Agreement.equals("YES"))) {
			// 跳转到协议页
			startActivity(new Intent(this, EagleEyesAgreement.class));
			finish();
		} else {
			// The policy screen opens while this activity still finishes at the end of the else
			// branch.
			if (PrivacyPolicy == null||!PrivacyPolicy.equals("YES")) {
				startActivity(new Intent(this, EagleEyesPrivacyPolicy.class));
			} else {
				if(GoHttpPush){
					DeviceList.HttpPushFlag = true;
					DeviceList.PushNotifySupportFlag = true;
					
					EagleEyes.PrefTokenID = settings.getString("HTTP_TOKEN_ID", null);
					// When a token is stored, the service starts only if it is not already
					// running; without a token it always starts.
					if(EagleEyes.PrefTokenID!=null){
						if (!isPushHttpServiceRunning()){
							Log.v(TAG, "HTTP Push startService()");
							startService(new Intent(this, Push_HttpService.class));
						}					
					}
					else{
						Log.v(TAG, "HTTP Push startService()");
						startService(new Intent(this, Push_HttpService.class));
					}
					startActivity(new Intent(this, DeviceList.class));
				}
				else {
					// A token is requested when none is stored or when
					// EagleEyes.ResetFcmInstanceID asks for a new one.
					if (EagleEyes.DevRegisterID == null || EagleEyes.ResetFcmInstanceID) {
						FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
							@Override
							public void onComplete(Task<String> task) {
								// On failure, DeviceList opens only after the user presses OK,
								// with both push flags cleared.
								if (!task.isSuccessful()) {
									Log.w(TAG, "getInstanceId failed", task.getException());
									PelmetraLib.NewAlertDialogBuilder(EagleEyesTV.this)
											.setIcon(R.drawable.ic_dialog_alert_holo_light)
											.setTitle(R.string.alert)
											.setMessage("Cannot get token of Google Service(FCM) for Push Video!")
											.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0, int arg1) {
											DeviceList.HttpPushFlag = false;
											DeviceList.PushNotifySupportFlag = false;
											startActivity(new Intent(EagleEyesTV.this, DeviceList.class));
											finish();
										}
									}).show();
									return;
								}

								SharedPreferences prefs = Push_Prefs.get(EagleEyesTV.this);
								EagleEyes.DevRegisterID = task.getResult();
								// Stored under the key that updatePref reads, so the next launch
								// skips this request.
								prefs.edit().putString("deviceRegistrationID", EagleEyes.DevRegisterID).commit();
								Log.d(TAG, "New DevRegisterID = " + EagleEyes.DevRegisterID);
								DeviceList.HttpPushFlag = false;
								DeviceList.PushNotifySupportFlag = true;
								startActivity(new Intent(EagleEyesTV.this, DeviceList.class));
								finish();
							}
						});
						// Returning skips the finish call below; the completion callback finishes
						// this activity itself once the token task ends.
						return;
					}
					// A stored token is present and no reset is requested, so DeviceList opens
					// directly with FCM push enabled.
					DeviceList.HttpPushFlag = false;
					DeviceList.PushNotifySupportFlag = true;
					startActivity(new Intent(this, DeviceList.class));
				}
			}
			finish();
		}
	}

	/**
	 * Created on the main thread, so the delayed openNextScreen starts activities from that
	 * thread; the message content is ignored.
	 */
	Handler waitOpenNextScreenHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			openNextScreen();
		};
	};


	/**
	 * Loads DevRegisterID from the push prefs. It is null when nothing is stored, which makes openNextScreen
	 * fetch a new token.
	 */
	public static void updatePref(Context context) {
		SharedPreferences prefs = Push_Prefs.get(context);
		EagleEyes.DevRegisterID = prefs.getString("deviceRegistrationID", null);
	}

	// checks whether Push_HttpService is currently running
	private boolean isPushHttpServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE sets no practical limit on the list, and services are matched by full
		// class name.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (Push_HttpService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
