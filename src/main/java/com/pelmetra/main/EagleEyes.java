/*
 * Launch screen that reads shared settings, walks the user through permission screens and then
 * opens the next activity. onCreate picks the tablet or phone layout, then either hands TV devices
 * to the TV activity or starts the chain askPhoneStatePermission, askLocationPermission,
 * finishPermissionsAsk. onActivityResult resumes that chain after each permission screen returns.
 * openNextScreen then routes to the agreement, privacy policy or device list screen, first setting
 * static push flags on DeviceList and, on some paths, starting the HTTP push service or requesting
 * a Firebase messaging token. DevRegisterID, ResetFcmInstanceID and showInitImage are static, so
 * they keep their values across instances in one process.
 */
package com.pelmetra.main;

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

import com.pelmetra.widget.CoarseLocationPermission;
import com.pelmetra.widget.ReadPhoneStatusPermission;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.PelmetraOEM;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.EagleEyesAgreement;
import push.lite.pelmetra.com.EagleEyesPrivacyPolicy;
import push.lite.pelmetra.com.EagleEyesTV;
import push.lite.pelmetra.com.Push_HttpService;
import push.lite.pelmetra.com.Push_Prefs;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class EagleEyes extends Activity implements TypeDefine {

    // Core
    private static final String TAG = "EagleEyes";
    /**
     * App-wide static switches. In this class IsOemNeutral, IsSupportHttpPush, IsShowAgree,
     * IsShowAgreeSpecialCase, IsShowPrivacyPolicy and IsGetLocationPermission steer the flow.
     */
    public static boolean IsOEM = false;
    public static boolean IsOemUoi = false;
    public static boolean IsOemPELMETRA = false;
    public static boolean IsOemHoneywell = false;
    public static boolean IsOemNeutral = false;
    public static boolean IsSupportHdMode = true;
    public static boolean IsSupportHttpPush = true;
    public static boolean IsSupportLPR = true;
    public static boolean OemToUpdate = false;
    public static boolean IsWiFiNVR = true;
    public static boolean IsWiFiQRCode = true;
    public static boolean IsUpgradePlus = true;
    public static boolean IsShowAgree = true;
    public static boolean IsShowAgreeSpecialCase = false;
    public static boolean IsShowPrivacyPolicy = true;
    public static boolean IsGetLocationPermission = true;
    public static boolean ResetFcmInstanceID = true;
    public static boolean IsPlusVersion = false;
    /**
     * Static and cleared on first use in finishPermissionsAsk(), so the 1.5 s splash delay happens
     * once per process, not once per launch of this screen.
     */
    public static boolean showInitImage = true;

    /**
     * Chooses the layout and orientation in onCreate, and is copied to DeviceList.HD_MODE in
     * openNextScreen().
     */
    private boolean HD_MODE = false;
    private SharedPreferences settings;
    private String Agreement = null, PrivacyPolicy = null;
    /**
     * Set in onCreate only when HTTP push is supported and the locale check returns "zh-Hans"; it
     * selects the HTTP push branch of openNextScreen().
     */
    private boolean GoHttpPush = false;
    private boolean isRequestPhonePermit = true;
    private boolean phone_status_has_asked = false;
    private boolean coarse_location_has_asked = false;
    /**
     * DevRegisterID holds the stored Firebase token (null when none), loaded by updatePref() and
     * replaced by the token callback. PrefTokenID holds the saved HTTP push token.
     */
    public static String DevRegisterID, PrefTokenID;
    /**
     * Request codes that onActivityResult uses to tell which permission screen returned.
     */
    private static final int REQUEST_READ_PHONE_STATE = 201;
    private static final int REQUEST_COARSE_LOCATION = 202;
    private static Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "EagleEyes onCreate()");
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        settings = getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
        // Defaults to true, so the else branch of openNextScreen() fetches a fresh FCM token unless this
        // pref was stored as false.
        ResetFcmInstanceID = settings.getBoolean("PELMETRA_FCM_RESET_INSTANCE_ID", true);

        // Stores the diagonal in inches from getScreenSizeOfDevice() for other screens to read.
        PelmetraLib.ScreenSizeInches = getScreenSizeOfDevice();

        // GET PHONE PERMISSION
        if(isRequestPhonePermit && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SharedPreferences phoneSettings = getSharedPreferences("PREF", 0);
            String phone_status_ask = phoneSettings.getString("PREF_HAS_READ_PHONE_STATUS_ASKED", "");
            phone_status_has_asked = phone_status_ask.equals("true");

            // On M and later, tablet mode is only detected once the phone-status screen has been
            // shown; before that the phone layout is forced.
            if(phone_status_has_asked) {
                HD_MODE = PelmetraLib.isTablet(this);
            } else {
                HD_MODE = false;
            }
        } else {
            HD_MODE = PelmetraLib.isTablet(this);
        }
        mContext = this;

        // GET LOCATION PERMISSION
        // CoarseLocationPermission keeps this flag in the "PREF" file.
        SharedPreferences locationSettings = getSharedPreferences("PREF", 0);
        String coarse_location_ask = locationSettings.getString("PREF_HAS_COARSE_LOCATION_ASKED", "");
        // When location is not wanted, it counts as already asked, so askLocationPermission() never opens the
        // location screen.
        if (IsGetLocationPermission)
            coarse_location_has_asked = coarse_location_ask.equals("true");
        else
            coarse_location_has_asked = true;

        // USE THE MODE FOR TOUCH_PAD OR TABLET OR PHONE
        if (PelmetraLib.isTvDevice(this)) {
            Intent i = new Intent(this, EagleEyesTV.class);
            this.startActivity(i);
            this.finish();
        } else {
            this.setContentView((HD_MODE) ? R.layout.eagleeyes_hd: R.layout.eagleeyes);
            this.setRequestedOrientation((HD_MODE)? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Backward
            if (settings.getString("kkk012", "").equals("")) {
                settings.edit().putString("kkk012", "1").commit();
                settings.edit().putString("PELMETRA_CACHE_LOGIN_INFO_BY_KELVIN", "").commit();
            }

            if(IsSupportHttpPush && PelmetraLib.GetLocaleIso(this, 1).equals("zh-Hans")) GoHttpPush = true;

            if(IsOemNeutral) PelmetraOEM.init();

            // Starts the permission chain; every branch of it ends in finishPermissionsAsk().
            askPhoneStatePermission();
        }
    }

    /**
     * Runs openNextScreen() after the splash delay posted by finishPermissionsAsk().
     */
    Handler waitOpenNextScreenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            openNextScreen();
        }
    };

    /**
     * First permission step. On M and later the phone-status screen opens until it has been asked.
     * It also opens again when SDK_API_33 is set and notification permission is missing.
     * onActivityResult then continues with askLocationPermission().
     */
    private void askPhoneStatePermission() {
        // IF VERSION >= MARSHMALLOW, REQUEST THIS PERMISSION
        if (isRequestPhonePermit) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!phone_status_has_asked) {
                    Intent goACPermissionCheck = new Intent(EagleEyes.this, ReadPhoneStatusPermission.class);
                    startActivityForResult(goACPermissionCheck, REQUEST_READ_PHONE_STATE);
                } else {
                    // With the API-33 flag off, or notification permission already granted, it
                    // goes on to the location step. Otherwise the phone-status screen opens again.
                    if (!PelmetraLib.SDK_API_33 || PelmetraLib.hasNotificationPermissions(this)) {
                        askLocationPermission();
                    } else {
                        Intent goACPermissionCheck = new Intent(EagleEyes.this, ReadPhoneStatusPermission.class);
                        startActivityForResult(goACPermissionCheck, REQUEST_READ_PHONE_STATE);
                    }
                }
            } else {
                askLocationPermission();
            }
        } else {
            askLocationPermission();
        }
    }

    /**
     * Opens the location screen only when it has not been asked, the API-27 flag is set and coarse
     * location is not yet granted. In every other case it finishes the chain at once.
     */
    private void askLocationPermission() {
        // GET LOCATION PERMISSION

        if (!coarse_location_has_asked) {
            if(PelmetraLib.SDK_API_27) {
                if (!PelmetraLib.hasCoarseLocationPermissions(mContext)) {
                    Intent goACPermissionCheck = new Intent(mContext, CoarseLocationPermission.class);
                    startActivityForResult(goACPermissionCheck, REQUEST_COARSE_LOCATION);
                    // Returning here keeps finishPermissionsAsk() from running twice;
                    // onActivityResult calls it when the location screen returns.
                    return;
                }
            }
        }

        finishPermissionsAsk();
    }

    private void finishPermissionsAsk() {
        // First call in the process posts a message that waitOpenNextScreenHandler handles 1500 ms
        // later. Later calls open the next screen at once.
        if (showInitImage) {
            showInitImage = false;
            waitOpenNextScreenHandler.sendEmptyMessageDelayed(0, 1500);
        } else {
            openNextScreen();
        }
    }

    private void openNextScreen() {
        // Refreshes DevRegisterID from the push preferences, so the cached-token branch below sees
        // the last stored token.
        EagleEyes.updatePref(this);
        Agreement = settings.getString("EAGLEEYES_AGREEMENT", null);
        PrivacyPolicy = settings.getString("EAGLEEYES_PRIVACY_POLICY", null);

        // FOR HIGH-END MODE
        DeviceList.HD_MODE = HD_MODE;

        PelmetraLib.isNetworkAvailable(mContext);

        // Both of the first two branches open the agreement screen when IsShowAgree is set. A
        // missing stored value counts as not agreed, the same as any value other than "YES".
        if ((IsShowAgree && !IsShowAgreeSpecialCase) && (Agreement == null || !Agreement.equals("YES"))) {
            Intent go = new Intent(this, EagleEyesAgreement.class);
            this.startActivity(go);
            this.finish();
        } else if ((IsShowAgree) && (Agreement == null || !Agreement.equals("YES"))) {
            Intent go = new Intent(this, EagleEyesAgreement.class);
            this.startActivity(go);
            this.finish();
        } else if( IsShowPrivacyPolicy && (PrivacyPolicy == null || !PrivacyPolicy.equals("YES")) ) {
            Intent go = new Intent(this, EagleEyesPrivacyPolicy.class);
            this.startActivity(go);
            this.finish();
        } else if (GoHttpPush) {
            DeviceList.HttpPushFlag = true;
            DeviceList.PushNotifySupportFlag = true;

            PrefTokenID = settings.getString("HTTP_TOKEN_ID", null);

            boolean isHttpPushAlive = false;
            // With no saved HTTP token, the running check is skipped and the service is started.
            if(PrefTokenID != null)
                isHttpPushAlive = isPushHttpServiceRunning();

            if (!isHttpPushAlive) {
                Log.v(TAG,"HTTP Push startService()");
                Intent serviceIntent = new Intent(this, Push_HttpService.class);
                startService(serviceIntent);
            }
            Intent intent = new Intent(this, DeviceList.class);
            this.startActivity(intent);
            this.finish();
        } else if (DevRegisterID != null && !ResetFcmInstanceID) {
            DeviceList.HttpPushFlag = false;
            DeviceList.PushNotifySupportFlag = true;

            Intent intent = new Intent(this, DeviceList.class);
            this.startActivity(intent);
            this.finish();
        } else {
            // The token arrives asynchronously. Both outcomes open DeviceList; a failure turns
            // both push flags off, as does an IllegalStateException from getInstance.
            try {
                FirebaseMessaging.getInstance().getToken()
                        .addOnCompleteListener(new OnCompleteListener<String>() {
                            @Override
                            public void onComplete(Task<String> task) {
                                if (!task.isSuccessful()) {
                                    Log.w("EagleEyes", "getInstanceId failed", task.getException());
                                    DeviceList.HttpPushFlag = false;
                                    DeviceList.PushNotifySupportFlag = false;

                                    Intent intent = new Intent(EagleEyes.this, DeviceList.class);
                                    EagleEyes.this.startActivity(intent);
                                    EagleEyes.this.finish();
                                } else {
                                    // Saved under "deviceRegistrationID", the key updatePref()
                                    // reads, so the next launch can take the cached-token branch
                                    // if the reset flag is off.
                                    SharedPreferences preferences = Push_Prefs.get(EagleEyes.this);
                                    DevRegisterID = task.getResult();
                                    preferences.edit()
                                            .putString("deviceRegistrationID", DevRegisterID)
                                            .commit();
                                    Log.d("EagleEyes","New DevRegisterID = "+DevRegisterID);
                                    DeviceList.HttpPushFlag = false;
                                    DeviceList.PushNotifySupportFlag = true;

                                    Intent intent = new Intent(EagleEyes.this, DeviceList.class);
                                    EagleEyes.this.startActivity(intent);
                                    EagleEyes.this.finish();
                                }
                            }
                        });
            } catch (IllegalStateException ile) {
                Log.w("EagleEyes", "getInstanceId failed", ile);
                DeviceList.HttpPushFlag = false;
                DeviceList.PushNotifySupportFlag = false;

                Intent intent = new Intent(EagleEyes.this, DeviceList.class);
                EagleEyes.this.startActivity(intent);
                EagleEyes.this.finish();
            }

        }
    }

    /**
     * Loads the stored Firebase token into the static DevRegisterID; it is null when nothing has
     * been saved.
     */
    public static void updatePref(Context act) {
        SharedPreferences preferences = Push_Prefs.get(act);
        DevRegisterID = preferences.getString("deviceRegistrationID", null);
        Log.v(TAG,"DevRegisterID="+DevRegisterID);
    }

    @SuppressWarnings("deprecation")
    private boolean isPushHttpServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Push_HttpService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK re-evaluates tablet mode, but the layout and orientation set in onCreate stay
        // as they are. The value only reaches DeviceList.HD_MODE in openNextScreen(). Both results continue
        // to the location step.
        if (requestCode == REQUEST_READ_PHONE_STATE) {
            if (resultCode == Activity.RESULT_OK) {
                // Recomputes tablet mode now that the phone-status screen has run, as onCreate
                // skipped detection before it was asked.
                HD_MODE = PelmetraLib.isTablet(this);
            } else if (resultCode == RESULT_CANCELED) {
                // A cancelled phone-status screen only sets DeviceList's warning flag; the flow
                // still continues.
                DeviceList.isShowWarningNotification = true;
            }
            askLocationPermission();
        } else if (requestCode == REQUEST_COARSE_LOCATION) {
            // The location result code is not checked; any return ends the permission chain.
            finishPermissionsAsk();
        }
    }

    /**
     * Diagonal in inches from the display's real pixel size and the x and y densities. For
     * example, 1080 by 2400 px at 400 dpi gives 2.7 and 6.0 inches, and sqrt(7.29 + 36) is about
     * 6.58.
     */
    private double getScreenSizeOfDevice() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(point);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        double x = Math.pow(point.x/ dm.xdpi,2);
        double y = Math.pow(point.y/ dm.ydpi,2);
        return Math.sqrt(x+y);
    }

}
