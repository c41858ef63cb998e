/*
 * Launcher activity that picks the app's first real screen. onCreate loads preferences, picks a
 * tablet or phone layout and orientation, and hands TV devices to EagleEyesTV. On API 23 and above
 * it then asks for phone-state permission through ReadPhoneStatusPermission. Once permission is
 * settled, finishPermissionsAsk either waits 1.5 seconds on a handler or calls openNextScreen
 * directly. openNextScreen routes to the agreement, the privacy policy or DeviceList, first
 * setting DeviceList's static push flags for either FCM token push or, for the zh-Hans locale, the
 * HTTP push service.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.pelmetra.widget.ReadPhoneStatusPermission;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class EagleEyes extends Activity implements TypeDefine {

    /**
    * OEM Related		
    */
    static boolean IsOEM = false;
    public static boolean IsOemUoi = false;
    public static boolean OemToUpdate = false;
	static boolean IsOemHoneywell = false;
    public static boolean IsOemPELMETRA = false;
	public static boolean IsOemNeutral = false;

    static boolean IsShowAgree = true;
	static boolean IsPlusVersion = false;
    static boolean IsUpgradePlus = true;
	static boolean IsSupportLPR = true;
	static boolean IsSupportHdMode = true;
	static boolean IsWiFiQRCode = true;
	static boolean IsWiFiNVR = true;
	/**
	 * Static, so it stays false for as long as the class is loaded: only the first
	 * finishPermissionsAsk in the process waits 1.5 seconds, and later launches go straight on.
	 */
	static boolean showInitImage = true;

	// Device Related
	public static String DevRegisterID = null;
    /**
     * Read from preferences in onCreate with a default of true; while true, openNextScreen fetches
     * a fresh FCM token even when one is already cached.
     */
    public static boolean ResetFcmInstanceID = true;
	/**
	 * HTTP push token read from "HTTP_TOKEN_ID"; a null value makes openNextScreen start
	 * Push_HttpService.
	 */
	public static String PrefTokenID = null;



    /**
     * Layout
     */
    private boolean HD_MODE = false;

    /**
     * Debug
     */
    private static final String TAG = "EagleEyes";

    /**
     * Preference
     */
    private SharedPreferences settings;

    /**
     * Key
     */
    private String Agreement = null;
    private String PrivacyPolicy = null;

    /**
     * Set only when the locale ISO string is "zh-Hans"; it makes openNextScreen use the HTTP push
     * service instead of FCM.
     */
    private boolean GoHttpPush = false;

	private boolean isRequestPhonePermit = true;
	private boolean phone_status_has_asked = false;

    private static final int REQUEST_READ_PHONE_STATE = 201;


    /**
    * on Create
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Log.v(TAG, "EagleEyes onCreate()");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); 

        settings = getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE);
        ResetFcmInstanceID = settings.getBoolean("PELMETRA_FCM_RESET_INSTANCE_ID", true);


		// Diagonal in inches, stored for other code to read; see getScreenSizeOfDevice.
		PelmetraLib.ScreenSizeInches = getScreenSizeOfDevice();

		// On API 23 and up, tablet detection is used only after the permission screen has been
		// shown once (stored as the string "true" in "PREF"), so a first launch always gets the
		// phone layout.
		isRequestPhonePermit = Build.VERSION.SDK_INT >= 23 ? true : false;
		if (isRequestPhonePermit) {
			SharedPreferences pref = getSharedPreferences("PREF", MODE_PRIVATE);
			String ret = pref.getString("PREF_HAS_READ_PHONE_STATUS_ASKED", "");
			phone_status_has_asked = ret.equals("true");
			if (phone_status_has_asked) {
				HD_MODE = PelmetraLib.isTablet(this);
			} else {
				HD_MODE = false;
			}
		} else {
			HD_MODE = PelmetraLib.isTablet(this);
		}


		// Runs before setContentView, and the return skips the permission prompt and the OEM init
		// for TV devices.
		if (PelmetraLib.isTvDevice(this)) {
			startActivity(new Intent(this, EagleEyesTV.class));
			finish();
			return;
		}
		setContentView(HD_MODE ? R.layout.eagleeyes_hd
				: R.layout.eagleeyes);

		setRequestedOrientation(!HD_MODE ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
				: ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


		// An empty "kkk012" marks a first run: it is set to "1" and the cached login info is
		// cleared, so this reset happens once per preference file.
		String cacheLoginFlagSting = settings.getString("kkk012", "");
		if ( cacheLoginFlagSting.equals("") ) {
			settings.edit().putString("kkk012", "1").commit();
			settings.edit().putString("PELMETRA_CACHE_LOGIN_INFO_BY_KELVIN", "").commit();
		}

		if ( PelmetraLib.GetLocaleIso(EagleEyes.this,1).equals("zh-Hans") ) {
			GoHttpPush = true;
		}



		//init OEM info
        if(EagleEyes.IsOemNeutral) {
            PelmetraOEM.init();
        }

		askPhoneStatePermission();




    }

	/**
	 * The result of the ReadPhoneStatusPermission screen arrives in onActivityResult, which
	 * continues the flow; every other path calls finishPermissionsAsk directly.
	 */
	private void askPhoneStatePermission () {

		if (isRequestPhonePermit) {
			if (phone_status_has_asked) {
				// Equivalent to: not API 33, or notifications already granted.
				if ( (!PelmetraLib.SDK_API_33) || (PelmetraLib.SDK_API_33 && PelmetraLib.hasNotificationPermissions(this)) ) {
					finishPermissionsAsk();
				} else {
					Intent intent = new Intent(EagleEyes.this, ReadPhoneStatusPermission.class);
					startActivityForResult(intent, REQUEST_READ_PHONE_STATE);
				}
			} else {
				Intent intent = new Intent(EagleEyes.this, ReadPhoneStatusPermission.class);
				startActivityForResult(intent, REQUEST_READ_PHONE_STATE);
			}
		} else {
			finishPermissionsAsk();
		}
	}

	private void finishPermissionsAsk () {
		if (showInitImage) {
			showInitImage = false;
			waitOpenNextScreenHandler.sendEmptyMessageDelayed(0, 1500);
		} else {
			openNextScreen();
		}

	}


	/**
	 * The no-argument Handler binds to the looper of the thread that creates this activity, so
	 * openNextScreen() runs there.
	 */
	Handler waitOpenNextScreenHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			openNextScreen();
		};
	};





	private void openNextScreen () {

		updatePref(EagleEyes.this);


		// Get Cached Key
		Agreement = settings.getString("EAGLEEYES_AGREEMENT", null);
		PrivacyPolicy = settings.getString("EAGLEEYES_PRIVACY_POLICY", null);
		DeviceList.HD_MODE = HD_MODE;



		// With IsShowAgree false the agreement is skipped, but the privacy policy must still be
		// stored as "YES".
		if ( !IsShowAgree || (Agreement != null && Agreement.equals("YES")) ) {
			if (PrivacyPolicy != null && PrivacyPolicy.equals("YES")) {
				if (!GoHttpPush) {
					// check Push Notification
					if (DevRegisterID == null || ResetFcmInstanceID) {
						// Check For FCM
						try {

							// The token lookup is asynchronous, so navigation happens in the
							// listener and not at the end of this method.
							FirebaseInstanceId.getInstance().getInstanceId()
									.addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
										@Override
										public void onComplete(Task<InstanceIdResult> task) {
											// A failed lookup still opens DeviceList, but with
											// push support turned off.
											if (!task.isSuccessful()) {
												Log.w(TAG, "getInstanceId failed", task.getException());

												// Goto DeviceList without Push Notification Support
												DeviceList.HttpPushFlag = false;
												DeviceList.PushNotifySupportFlag = false;
												startActivity(new Intent(EagleEyes.this, DeviceList.class));
												finish();
												return;
											}

											SharedPreferences prefs = Push_Prefs.get(EagleEyes.this);

											// Get new Instance ID token
											String newToken = task.getResult().getToken();
											// Saved under the same key that updatePref reads, so
											// later launches find the token cached.
											prefs.edit().putString("deviceRegistrationID", newToken).commit();
											EagleEyes.DevRegisterID = newToken;
											Log.d(TAG, "New DevRegisterID = " + EagleEyes.DevRegisterID);

											// Goto DeviceList with Push Notification Support
											DeviceList.HttpPushFlag = false;
											DeviceList.PushNotifySupportFlag = true;
											startActivity(new Intent(EagleEyes.this, DeviceList.class));
											finish();
											return;
										}
									});

						} catch(IllegalStateException ise) {
							// A synchronous failure takes the same no-push route as a failed task.
							Log.w(TAG, "getInstanceId failed", ise);

							// Goto DeviceList without Push Notification Support
							DeviceList.HttpPushFlag = false;
							DeviceList.PushNotifySupportFlag = false;
							startActivity(new Intent(EagleEyes.this, DeviceList.class));
							finish();
						}



						// Skips the finish() at the end of the method; in this branch the activity
						// is finished by the listener or by the catch block.
						return;
					} else {
						// Go DeviceList
						DeviceList.HttpPushFlag = false;
						// A token is cached and no reset was requested, so DeviceList opens with
						// FCM push and no lookup.
						DeviceList.PushNotifySupportFlag = true;
						startActivity(new Intent(this, DeviceList.class));
					}
				} else {
					// HTTP push path: both DeviceList flags are true whether or not the service
					// has to be started.
					DeviceList.HttpPushFlag = true;
					DeviceList.PushNotifySupportFlag = true;
                    PrefTokenID = settings.getString("HTTP_TOKEN_ID", null);
					// The service is started when no token is stored or it is not found among the
					// running services.
					if (PrefTokenID == null || !isPushHttpServiceRunning()) {
						Log.v(TAG, "HTTP Push startService()");
						startService(new Intent(this, Push_HttpService.class));
					}
					startActivity(new Intent(this, DeviceList.class));
				}
			} else {
				startActivity(new Intent(this, EagleEyesPrivacyPolicy.class));
			}
		} else {
			startActivity(new Intent(this, EagleEyesAgreement.class));
		}
		finish();
	}

    /**
     * Refreshes the static DevRegisterID from Push_Prefs; it is public and static so code outside
     * this activity can call it.
     */
    public static void updatePref(Context context) {

        // Get Cached Values
        SharedPreferences prefs = Push_Prefs.get(context);
        DevRegisterID = prefs.getString("deviceRegistrationID", null);
        Log.v(TAG, "DevRegisterID=" + DevRegisterID);

    }
    /**
     * Checks if the HTTP Push Service is still running
     *
     * @return true if Push_HttpService is among the running services
     */
    private boolean isPushHttpServiceRunning() {

        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        // Compares each returned service's class name with Push_HttpService's full class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Push_HttpService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;

    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the permission screen continues to the next screen; any other result
		// does nothing here.
		if (requestCode == REQUEST_READ_PHONE_STATE) {
			if (resultCode == RESULT_OK) {
				// This value reaches DeviceList through openNextScreen(). The layout and orientation keep
				// the value chosen in onCreate.
				HD_MODE = PelmetraLib.isTablet(this);
				finishPermissionsAsk();

			}
		}
	}
	


	/**
	 * Diagonal from real pixel size divided by dpi on each axis. For example, 1080 by 1920 pixels
	 * at 480 dpi gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16) is about 4.59.
	 */
	private double getScreenSizeOfDevice() {

		Point point = new Point();
		getWindowManager().getDefaultDisplay().getRealSize(point);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		double x = Math.pow(point.x / dm.xdpi, 2);
		double y = Math.pow(point.y / dm.ydpi, 2);
		return Math.sqrt(x + y);
	}

}
