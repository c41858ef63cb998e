/*
 * Runs a cloud account screen that shows whether the user is signed in, signs out through a
 * background HTTPS request, and sends buy, buddy and account-info actions to CloudWizard with a
 * "cloud_mothod_key" extra. Each onResume calls displayCloudLogin, which reads PelmetraLib's
 * cached login status and sets SignInFlag, so one button either starts login or runs logout. The
 * static fields bCloudUpdated, parentActivity and handlePushOffAction are shared with other
 * classes. A successful logout sets bCloudUpdated so that onPause asks DeviceList to reload, and
 * onBackPressed waits for handlePushOffAction to clear before finishing. finish() saves the DDNS
 * toggle and, when it changed, drops stored hostname connect prefs for cloud devices.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmetra.main.EagleEyes;

import java.net.URLEncoder;
import java.util.Locale;

public class DeviceConfigEZ extends Activity implements TypeDefine
{
    private Context mContext;
    private SharedPreferences settings;
    private TextView tvLoginStatus;
    private ProgressDialog loadingDialog;
    /**
     * Mirrors the status last drawn by displayCloudLogin; EzLogin uses it to choose logout or
     * login.
     */
    private boolean SignInFlag = false;
    private Button btnEzLogin, btnBuy, btnBuddy, btnAccInfo;
    private LinearLayout llBuyDetails;
    private CloudLogoutTask cloudLogoutTask;
    /**
     * Set after a successful logout and never cleared in this class, so every later onPause here
     * also flags DeviceList for reload.
     */
    public static boolean bCloudUpdated = false;
    /**
     * When non-null, it receives onCloudLogout after a successful sign-out.
     */
    public static DeviceList parentActivity = null;
    /**
     * While true, the back-press thread keeps polling it before it finishes the screen.
     */
    public static boolean handlePushOffAction = false;
    /**
     * Stops repeated back presses from starting more waiting threads.
     */
    private boolean isWaitHandlePushActionFlag = false;
    /**
     * One-shot latch, so an outside touch calls finish only once.
     */
    private boolean TouchOutsizeToClose = true;

    LinearLayout llSupportDDNS;
    ToggleButton tbSupportDDNS;

    /**
     * Both helpers tag entries "DeviceConfig"; the single-argument form logs at debug level.
     */
    private void LOG(LL level, String txt) { PelmetraLib.LOG(level, "DeviceConfig", txt); }
    private void LOG(String txt) { PelmetraLib.LOG(LL.D, "DeviceConfig", txt); }


	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LOG("onCreate");
        // Must be requested before setContentView, or Android rejects the feature.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PelmetraLib.TranslateAnimation(this, true);

        // The HD layout closes straight away, while the phone layout's back icon goes through
        // onBackPressed and so waits for push handling.
        if (DeviceList.HD_MODE) {
            setContentView(R.layout.device_config_ez_hd);
            ImageView btnWinClose = (ImageView) findViewById(R.id.ivWinClose);
            btnWinClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            // The theme is applied before setContentView so the inflated views pick it up.
            setTheme(R.style.MobileActEmpty);
            setContentView(R.layout.device_config_ez);
            ImageView btnBack = (ImageView) findViewById(R.id.ivBack);
            btnBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
        }

        mContext = this;
        tvLoginStatus = (TextView) findViewById(R.id.tvLoginStatus);

        btnEzLogin = (Button) findViewById(R.id.btnEzLogin);
        btnEzLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EzLogin();
            }
        });

        btnBuy = (Button) findViewById(R.id.btnBuy);
        Locale locale = getResources().getConfiguration().locale;
        // The buy button is hidden when the device locale's country is "TW"; elsewhere its click
        // opens the buy flow.
        if( !locale.getCountry().equals("TW") ) {
            btnBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EzBuy();
                }
            });
        }else{
            btnBuy.setVisibility(View.GONE);
        }

        btnBuddy = (Button) findViewById(R.id.btnBuddy);
        btnBuddy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EzBuddy();
            }
        });

        btnAccInfo = (Button) findViewById(R.id.btnAccInfo);
        btnAccInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {EzAccInfo();}
        });

        llBuyDetails = (LinearLayout) findViewById(R.id.llBuyDetails);
        // Mode 0 is private mode; the same preference object is handed to PelmetraLib.updatePref.
        settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
        PelmetraLib.updatePref(settings);

        // These flags are reset so a true value left over from an earlier instance does not make
        // the back press wait.
        handlePushOffAction = false;
        isWaitHandlePushActionFlag = false;

        llSupportDDNS = (LinearLayout) findViewById(R.id.llSupportDDNS);
        // Shown here but hidden again by displayCloudLogin when signed out; the null checks let a
        // layout omit the DDNS row.
        if( llSupportDDNS != null )
            llSupportDDNS.setVisibility(View.VISIBLE);

        tbSupportDDNS = (ToggleButton) findViewById(R.id.tbSupportDDNS);
        if( tbSupportDDNS != null ){
            // Defaults to true when never saved, which matches the default that finish() compares
            // against.
            boolean ddnsFlag = settings.getBoolean("SUPPORT_DDNS_CONNECT_FLAG", true);
            tbSupportDDNS.setChecked(ddnsFlag);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        LOG("onStart");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LOG("onResume");
        // Redraws on every resume so the state reflects what CloudWizard did while this screen was
        // hidden.
        displayCloudLogin();
    }

    //*****************************************************************************************
    private void displayCloudLogin() {

        // Re-enabled because EzLogin disables the button during logout.
        btnEzLogin.setEnabled(true);

        // Only "logined" counts as signed in; "logining" and "logout" both take the signed-out
        // branch.
        if ("logined".equals(PelmetraLib.pref_cloud_login_status)) {
            String displayText = "";
            // The nickname is preferred; an empty nickname falls back to the username.
            if (!"".equals(PelmetraLib.pref_cloud_nickname)) {
                displayText += PelmetraLib.pref_cloud_nickname;
            } else {
                displayText += PelmetraLib.pref_cloud_username;
            }
            tvLoginStatus.setText(displayText);
            btnEzLogin.setText(R.string.cloud_signOutBtn);
            llBuyDetails.setVisibility(View.VISIBLE);
            SignInFlag = true;

            if( llSupportDDNS != null )
                llSupportDDNS.setVisibility(View.VISIBLE);

        } else {
            tvLoginStatus.setText(" ");
            btnEzLogin.setText(R.string.cloud_signIn);
            llBuyDetails.setVisibility(View.GONE);
            SignInFlag = false;

            if( llSupportDDNS != null )
                llSupportDDNS.setVisibility(View.GONE);
        }
    }


    private void EzLogin(){
        // When signed in, the button logs out: a blocking dialog appears, the button is disabled
        // and CloudLogoutTask runs with a placeholder argument that doInBackground never reads.
        if(SignInFlag) {
            showLoadingDialog(true);
            btnEzLogin.setEnabled(false);
            llBuyDetails.setVisibility(View.GONE);
            cloudLogoutTask = new CloudLogoutTask();
            PelmetraLib.executeAsyncTask(cloudLogoutTask, new Integer[]{0});
        }else{
            // HTTP push needs a token; it is loaded from preferences into EagleEyes.PrefTokenID
            // only when not already held.
            if (DeviceList.HttpPushFlag) {
                if (EagleEyes.PrefTokenID == null) {
                    EagleEyes.PrefTokenID = settings.getString("HTTP_TOKEN_ID", null);
                }

                // With no token, a toast is shown and the screen restarts as a new instance; the
                // login status is left untouched.
                if (EagleEyes.PrefTokenID == null) {
                    PelmetraLib.showToast(getApplicationContext(), R.string.push_server_no_token);
                    startActivity(new Intent(DeviceConfigEZ.this, DeviceConfigEZ.class));
                    finish();
                    return;
                }
            }

            // The status becomes "logining" in memory and in preferences before the wizard opens,
            // so displayCloudLogin keeps the signed-out look until it becomes "logined".
            PelmetraLib.pref_cloud_login_status = "logining";
            settings.edit().putString("CLOUD_LOGIN_STATUS", "logining").commit();

            tvLoginStatus.setText(R.string.cloud_signIning);
            LOG(LL.V, "logining...");
            Intent intent = new Intent(DeviceConfigEZ.this, CloudWizard.class);
            intent.putExtra("cloud_mothod_key", "login");
            startActivity(intent);
        }
    }


    /**
     * Called only after a successful logout, to remove cloud device records through DeviceList.
     */
    private void deleteAllCloudDB(){
        DeviceList.MultiDevDBDelAllCloud(this);
    }

    /**
     * The buy, buddy and account-info actions differ only in the extras they pass to CloudWizard;
     * buddy also adds "cloud_buddy_key".
     */
    private void EzBuy(){
        Intent intent = new Intent(DeviceConfigEZ.this, CloudWizard.class);
        intent.putExtra("cloud_mothod_key", "buy");

        startActivity(intent);
    }
    private void EzBuddy(){
        Intent intent = new Intent(DeviceConfigEZ.this, CloudWizard.class);
        intent.putExtra("cloud_mothod_key", "buddy");
        intent.putExtra("cloud_buddy_key", "buddy_config");
        startActivity(intent);
    }
    private void EzAccInfo(){
        Intent intent = new Intent(DeviceConfigEZ.this, CloudWizard.class);
        intent.putExtra("cloud_mothod_key", "account_info");
        startActivity(intent);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        LOG("onPause");
        // The reload flag is raised only after a logout succeeded.
        if( bCloudUpdated)
            DeviceList.ListReloadFlag = true;
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        LOG("onStop");
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        LOG("onDestroy");
    }

    @Override
    public void finish() {
        super.finish();

        LOG(LL.V, "finish()...");

        // 儲存有關 [支援 DDNS 連線] 使用者再設定
        if (tbSupportDDNS != null) {

            // The saved value and the on-screen toggle are compared, and preferences are written
            // only when they differ.
            boolean prefFlag = settings.getBoolean("SUPPORT_DDNS_CONNECT_FLAG", true);
            boolean screenFlag = tbSupportDDNS.isChecked() ;
            if (prefFlag != screenFlag) {

                settings.edit()
                        .putBoolean("SUPPORT_DDNS_CONNECT_FLAG", screenFlag)
                        .commit();

                // For each non-null cloud device in DeviceList.oo, its hostname connect type pref,
                // keyed by uniqueId, is removed; local devices keep theirs.
                if (DeviceList.oo != null && DeviceList.oo.length > 0) {
                    for (int i = 0; i < DeviceList.oo.length; i++) {

                        if (DeviceList.oo[i] != null && DeviceList.oo[i].IsCloud) {
                            PelmetraLib.removeHostnameConnectTypePref(mContext, DeviceList.oo[i].uniqueId);
                        }
                    }
                }
            }
        }
        PelmetraLib.TranslateAnimation(this, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // An outside touch closes the window only once; the event is still passed to the
        // superclass.
        if( TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event) ) {
            TouchOutsizeToClose = false;
            finish();
        }

        return super.onTouchEvent(event);
    }

    private void showLoadingDialog(boolean showFlag)
    {
        if (showFlag)
        {
            // The dialog is built lazily and reused while showing; hiding dismisses it and sets it
            // to null, so the next show builds a new one.
            if (loadingDialog == null)
            {
                loadingDialog = PelmetraLib.NewProgressDialog(DeviceConfigEZ.this);
                loadingDialog.setMessage(getString(R.string.loading));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.show();
        }
        else
        {
            if (loadingDialog != null)
            {
                // dismiss can throw IllegalArgumentException when the window is no longer
                // attached; it is swallowed so the reference is still cleared.
                try
                {
                    loadingDialog.dismiss();
                }
                catch (IllegalArgumentException e)
                {
                }
                loadingDialog = null;
            }
        }
    }


    //*****************************************************************************************
    private class CloudLogoutTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            // Any exception, for example a null username or token reaching URLEncoder, leaves the
            // result null.
            String strResult = null;
            try {
                // Asks the payment service to unlink this phone's push token from the account;
                // both values are URL-encoded.
                String uriAPI = "https://payment.vendor.example/cgi-bin/pay.cgi?action=unlink_phone&account_id=" + URLEncoder.encode(PelmetraLib.pref_cloud_username, "UTF-8");
				uriAPI += "&phone_token_id=" + URLEncoder.encode(PelmetraLib.GetPushTokenId(mContext), "UTF-8");
                LOG(LL.V, "CloudLogoutTask uriAPI=" + uriAPI);
                strResult = PelmetraLib.GetHttpsResponse(uriAPI);
            } catch (Exception e) {
                PelmetraLib.ELog(getApplicationContext(), "CloudLogoutTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            showLoadingDialog(false);
            if (strResult != null) {
                // An error reply leaves the login status unchanged, so the redraw below shows the
                // user as still signed in.
                if (PelmetraLib.isErr(getApplicationContext(), strResult)) {
                    LOG(LL.E, "strResult = " + strResult);
                } else {
                    LOG(LL.V, "CloudLogoutTask OK!!! strResult = " + strResult);

                    // On success the status is stored as "logout" in memory and preferences, cloud
                    // prefs are reset, cloud records are deleted and the parent is notified.
                    PelmetraLib.pref_cloud_login_status = "logout";
                    settings.edit().putString("CLOUD_LOGIN_STATUS", "logout").commit();

                    CloudManager.ResetCloudPref(mContext);
                    bCloudUpdated = true;
                    deleteAllCloudDB();
                    if (parentActivity != null)
                        parentActivity.onCloudLogout();
                }
            } else {
                LOG(LL.E, "xx CloudLogoutTask strResult=null");
            }
            // Redraws in every case, which also re-enables the button disabled in EzLogin.
            displayCloudLogin();
        }
    }


    //*****************************************************************************************
    private class ResetPasswordTask extends AsyncTask<String, Integer, String> {
		/**
		 * Holds the scanned text so it can be sent as the "k" parameter.
		 */
		String QrcodeResult = "";

        @Override
        protected String doInBackground(String... params) {
            String strResult = null;
            try {
			
				// In HD mode it waits 500 ms before sending the request.
				if( DeviceList.HD_MODE )
					Thread.sleep(500);

				QrcodeResult = params[0];

                // The username, password and scanned code all travel as URL-encoded query
                // parameters.
                String uriAPI = "https://resetpwd.vendor.example:9201/cgi-bin/get_verify.cgi?u=" + URLEncoder.encode(PelmetraLib.pref_cloud_username, "UTF-8");
                uriAPI += "&p=" + URLEncoder.encode(PelmetraLib.pref_cloud_password, "UTF-8");
                uriAPI += "&k=" + URLEncoder.encode(QrcodeResult, "UTF-8");
                // the password is left out of the log
                LOG("ResetPasswordTask -> uriAPI u=" + PelmetraLib.pref_cloud_username + "&k=" + QrcodeResult);
                strResult = PelmetraLib.GetHttpsResponse(uriAPI);
            } catch (Exception e) {
                PelmetraLib.ELog(getApplicationContext(), "ResetPasswordTask doInBackground()", e);
            }

            return strResult;
        }


        @Override
        protected void onPostExecute(String strResult) {
			LOG("ResetPasswordTask -> strResult=" + strResult);
            showLoadingDialog(false);
            if (strResult != null) {
                View view = View.inflate(mContext, R.layout.reset_password_dialog, null);
                TextView tvVerifyCode = (TextView) view.findViewById(R.id.tvVerifyCode);
                TextView tvAlertMsg = (TextView) view.findViewById(R.id.tvAlertMsg);

				// Checks run in order: "000000" first, then "error"; anything else is taken as a
				// code, e.g. "AB12\n" shows as "AB12".
				String lowStrResult = strResult.toLowerCase(Locale.getDefault());
				if (lowStrResult.contains("000000")) {
					tvAlertMsg.setText(R.string.msg_qrcode_format_not_match);
				} else if (lowStrResult.contains("error")) {
					tvAlertMsg.setText(strResult);
				} else {
					tvAlertMsg.setText(R.string.msg_input_vefity_code_to_reset);
					tvVerifyCode.setText(strResult.replaceAll("\n", ""));
					tvVerifyCode.setVisibility(View.VISIBLE);
				}

                // The OK button only closes the dialog; a null result shows nothing.
                PelmetraLib.NewAlertDialogBuilder(mContext)
                       .setView(view)
                       .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dialog, int which) {
                           }
                       })
					  .show();
            }
        }
    }


    //*****************************************************************************************
    @Override
    public void onBackPressed() {

        LOG(LL.V, "onBackPressed...");

        //use the new thread to wait for "call handlePushAction in main routine interval to finish"
        //once finish "call handlePushAction in main routine" then finish self Activity
        if(!isWaitHandlePushActionFlag) {

            // The flag is set before the thread starts, so a second press while waiting is
            // ignored; super.onBackPressed is never called and the screen closes only through
            // finish.
            isWaitHandlePushActionFlag = true;

            showLoadingDialog(true);
            // loadingDialog cannot be null here because showLoadingDialog(true) has just created
            // or reused it.
            loadingDialog.setMessage(getString(R.string.syncing));
            new Thread( new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Polls every 200 ms; if the flag clears at 450 ms, the checks at 0, 200
                        // and 400 ms see true and the loop ends at about 600 ms.
                        while (handlePushOffAction) {

                            LOG(LL.V, "wait for DeviceConfigEZ.handlePushOffAction = " + handlePushOffAction);
                            Thread.sleep(200);
                        }

                        showLoadingDialog(false);
                        isWaitHandlePushActionFlag = false;
                        LOG(LL.V, "wait for DeviceConfigEZ.handlePushOffAction = finish");

                        finish();

                    }
                    catch (Exception ignored) {}
                }
            }
            ).start();
        }
    }

	
	/**
	 * onActivityResult handles only this request code; results for other codes are ignored.
	 */
	private static final int REQUEST_CODE_QRCODE = 108;
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if( requestCode == REQUEST_CODE_QRCODE)
        {
			String results = "";
            if (resultCode == RESULT_OK) {

				// A successful scan returns its text under "SCAN_RESULT", which is posted to
				// ResetPasswordTask behind the loading dialog.
				results = intent.getStringExtra("SCAN_RESULT");

                LOG("onActivityResult -> REQUEST_CODE_QRCODE -> RESULT_OK -> result = " + results);
				showLoadingDialog(true);
				PelmetraLib.executeAsyncTask(new DeviceConfigEZ.ResetPasswordTask(), new String[]{results});
			} else if (resultCode == RESULT_CANCELED) {
				
                LOG("onActivityResult -> REQUEST_CODE_QRCODE -> RESULT_CANCELED");
			} else if (resultCode == RESULT_FIRST_USER){

                LOG("onActivityResult -> REQUEST_CODE_QRCODE -> RESULT_FIRST_USER");
                String alertMessage = String.format(getString(R.string.msg_camera_permission_deny), getString(R.string.app_name));
                PelmetraLib.NewAlertDialogBuilder(mContext)
                        .setTitle(R.string.addQrcode)
                        .setMessage(alertMessage)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            }
        }
    }
}
