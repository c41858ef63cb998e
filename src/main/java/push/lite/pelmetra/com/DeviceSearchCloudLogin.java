/*
 * Collects a username and password for one device from a search result and reads that device's
 * details through the native search library, then opens DeviceSearchForm with them. The caller
 * must set the static mLib, itemId and CloudUsed before starting this screen. When CloudUsed is
 * false, both fields start as admin and the detail read begins at once. When true, an
 * authentication request runs first; after it succeeds, a background thread waits three seconds
 * and posts to GoGetDevHandler, which starts the detail read. Both tasks rebuild mLib through
 * SearchDeviceJNILibInitVal, which also holds a Wi-Fi multicast lock that onDestroy releases.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelmetra.SearchDevice.SearchDeviceJNILib;

public class DeviceSearchCloudLogin extends Activity implements TypeDefine {
	private static final String TAG = "CloudSearch";
	private void LOG (LL LogLevel, String log) { PelmetraLib.LOG (LogLevel, TAG, log); }
	private void LOG (String log) { PelmetraLib.LOG (LL.D, TAG, log); }

	/**
	 * Filled by the launching screen, which indexes its nID and chMAC arrays by itemId; each task
	 * replaces it with a fresh instance before sending a request.
	 */
	public static com.pelmetra.SearchDevice.SearchDeviceJNILib mLib; 
	public static int itemId = 0; 
	private String user, pass, mac; 
	/**
	 * True sends the login through the authentication step and leaves both fields empty; false
	 * fills them with admin and logs in as soon as the screen opens.
	 */
	public static boolean CloudUsed = false; 
	private EditText etSearchUserName, etSearchPassword;

	private Button btnSearchApply;

	private ProgressDialog loadingDialog;
	private GetDevDetailTask getDevDetailTask;
	private MacAuthenTask macAuthenTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PelmetraLib.TranslateAnimation(this, true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		if (DeviceList.HD_MODE) {
			setContentView(R.layout.device_search_cloud_login_hd);
		} else {
			setTheme(R.style.MobileActEmpty);
			setContentView(R.layout.device_search_cloud_login);
		}


		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		loadingDialog = PelmetraLib.NewProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.connecting));
		loadingDialog.setCancelable(false);
		loadingDialog.setIndeterminate(true);

		/* hide keyboard while start */
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		btnSearchApply = (Button) findViewById(R.id.btnSearchApply);
		btnSearchApply.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CloudAuthApply();
			}
		});

		// Without the library there is no device to log into, so the screen closes at once.
		if (mLib == null) {
			finish();
		} else {
			LOG ("ID => " + mLib.nID[itemId]);

			etSearchUserName = (EditText) findViewById(R.id.etSearchUserName);
			etSearchUserName.setText(CloudUsed ? "" : "admin");
			etSearchPassword = (EditText) findViewById(R.id.etSearchPassword);
			etSearchPassword.setText(CloudUsed ? "" : "admin");
			// The MAC is copied here because each task swaps mLib for a new instance whose fields
			// start cleared.
			mac = mLib.chMAC[itemId];
			LOG ("mac => " + mac);
			// The automatic attempt uses the admin defaults set just above.
			if (!CloudUsed)
				CloudAuthApply();
		}
	}

	/**
	 * Both fields are checked with the same isUserNameInvalid test, and an empty field is
	 * rejected. On success the progress dialog stays up until a task fails or the screen finishes.
	 * The task that runs depends on CloudUsed.
	 */
	private void CloudAuthApply() {
		/* check username and password */
		user = etSearchUserName.getText().toString();
		if (user.equals("") || PelmetraLib.isUserNameInvalid(user)) {
			PelmetraLib.showToast(this, R.string.devUserBad);
			etSearchUserName.requestFocus();
		} else {
			pass = etSearchPassword.getText().toString();
			if (pass.equals("") || PelmetraLib.isUserNameInvalid(pass)) {
				PelmetraLib.showToast(this, R.string.devPassBad);
				etSearchPassword.requestFocus();
			} else {
				loadingDialog.show();

				LOG (LL.D, "[" + itemId + "] " + user);
				if (CloudUsed) {
					LOG (LL.D, "Auth~~~~");
					macAuthenTask = new MacAuthenTask();
					PelmetraLib.executeAsyncTask(macAuthenTask, "");
				} else {
					LOG (LL.D, "Go~~~~ ");
					getDevDetailTask = new GetDevDetailTask();
					PelmetraLib.executeAsyncTask(getDevDetailTask, "");
				}
			}
		}
	}

	private class GetDevDetailTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = "OK";

			SearchDeviceJNILibInitVal();

			// These are set after SearchDeviceJNILibInitVal because that call blanks every request
			// field.
			mLib._chMAC = mac;
			mLib._chUserName = user;
			mLib._chPassword = pass;

			/* GET_DETAIL */
			int iResult = mLib.GetDeviceInfo(1, 225);
			LOG (LL.W, "mLib.GetDeviceInfo(7) ret = " + iResult + ", user = " + user);

			// Only a return of 1 counts as success. A null result tells onPostExecute, on the UI
			// thread, to hide the dialog and show an error.
			if (iResult != 1) {
				result = null;
				LOG (LL.E, "failed -> GET_DETAIL");
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (result == null) {
				loadingDialog.hide();
				PelmetraLib.showToast(DeviceSearchCloudLogin.this, R.string.getDataFail);
			} else {
				// DeviceSearchForm takes the device as a DeviceSearchOO, filled from the detail read.
				DeviceSearchOO oo = new DeviceSearchOO();
				oo.bID = mLib.nID[itemId];
				oo.bResult = mLib._nResult;
				oo.bIP = mLib._chIPAddress;
				oo.wPort = mLib._nPortNumber;
				oo.bNetmask = mLib._chNetMask;
				oo.bGateway = mLib._chGateWay;
				oo.bDns = mLib._chDNS;
				oo.bMAC = mac;
				oo.chSearchName = mLib._chNetwork;
				oo.chUsername = user;
				oo.chPassword = pass;
				oo.wCheckSum = mLib._nCheckSum;
				oo.chPrivate = mLib._chPrivate;
				DeviceSearchForm.mOO = oo;

				startActivity(new Intent(DeviceSearchCloudLogin.this, DeviceSearchForm.class));
				finish();
			}
		}
	}

	private class MacAuthenTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			// -1 marks failure. It is also used when the reply has no ResultCode value.
			String result = "-1";
			LOG (LL.I, "MacAuthenTask => user=" + user);
			SearchDeviceJNILibInitVal();

			mLib._nResult = 11;
			mLib._chMAC = mac;
			
			// For example, user admin and pass 1234 give Username=admin&Password=1234.
			mLib._pData = "Username=" + user + "&Password=" + pass;

			/* AUTHENTICATION */
			int iResult = mLib.SetDeviceInfo(226);
			LOG (LL.W, "mLib.SetDeviceInfo(mLib.AVC_SRH_V1000_SUBID_AUTHENTICATION) ret = " + iResult);

			if (iResult == 1) {
				LOG (LL.V, "GET AUTHENTICATION mLib._chPrivate => " + mLib._chPrivate);
				// The trailing & ensures that a ResultCode at the very end of the reply is still
				// followed by the end marker passed to getParseVal.
				result = PelmetraLib.getParseVal(mLib._chPrivate + "&", "ResultCode=", "&");
				if (result.equals(""))
					result = "-1";
			} else {
				LOG (LL.E, "failed -> AUTHENTICATION");
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			LOG (LL.I, "MacAuthenTask result = " + result);
			// Any value other than -1 counts as success, whatever the code is.
			if (result.equals("-1")) {
				loadingDialog.hide();
				PelmetraLib.showToast(DeviceSearchCloudLogin.this, R.string.msg_err_user_pass);
			} else {
				// The three-second wait runs off the UI thread. The handler then starts the
				// AsyncTask back on the thread that owns the handler.
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(3000);
							GoGetDevHandler.sendEmptyMessage(0);
						} catch (Exception e) {
						}
					}
				}).start();
			}
		}
	}
	
	/**
	 * The message content is ignored; any message starts a new detail read.
	 */
	Handler GoGetDevHandler = new Handler() {
		public void handleMessage(Message msg){
			getDevDetailTask = new GetDevDetailTask();
			PelmetraLib.executeAsyncTask(getDevDetailTask, "");
			super.handleMessage(msg);
		}
	};

	private android.net.wifi.WifiManager.MulticastLock ml;

	/**
	 * Called at the start of each task, so every request gets a freshly initialised library with
	 * every request field set to an empty string or zero.
	 */
	private void SearchDeviceJNILibInitVal()
	{
		if (mLib != null)
			mLib.DeInit();

		// Releasing any earlier lock first keeps repeated calls from stacking acquisitions on the
		// lock.
		if (ml != null && ml.isHeld()) ml.release();
		android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) getSystemService(android.content.Context.WIFI_SERVICE);
		ml = wifi.createMulticastLock("PELMETRA");
		ml.acquire();

		mLib = new SearchDeviceJNILib();
		mLib.bDebugSwitch = PelmetraLib.showLibDebug();
		mLib.Init();

		mLib._nResult = 0;
		mLib._chIPAddress = "";
		mLib._chMAC = "";
		mLib._chNetMask = "";
		mLib._chGateWay = "";
		mLib._chDNS = "";
		mLib._chUserName = "";
		mLib._chPassword = "";
		mLib._chNetwork = "";
		mLib._chPrivate = "";
		mLib._pData = "";
		mLib._chDevType = "";
		mLib._chCloudName = "";
		mLib._chTitle = "";
	}

	@Override
	public void onDestroy() {
		// The lock is released here because tasks re-acquire it on every request and nothing else
		// lets it go.
		if (ml != null && ml.isHeld()) ml.release();
		loadingDialog.dismiss();
		loadingDialog = null;

		super.onDestroy();
	}

	/**
	 * The exit animation is played after every finish, including the one after a successful login.
	 */
	@Override
	public void finish() {
		super.finish();
		PelmetraLib.TranslateAnimation(this, false);
	}

	private boolean TouchOutsizeToClose = true;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The flag lets a touch outside the window close the screen only once.
		if (TouchOutsizeToClose) {
			if (PelmetraLib.CheckTouchWinOutside(this, event)) {
				TouchOutsizeToClose = false;
				finish();
			}
		}
		return super.onTouchEvent(event);
	}
}
