/*
 * Adds or edits one device entry on an Android screen. The entry can be a directly addressed
 * device, a device reached through a scanned code, or a cloud account device. The screen reads the
 * static object o and EditFlag to choose between add and edit, fills the form, then probes the
 * device through a chain of background HTTP tasks: login CGI, then machine capability, then
 * capability, with channel titles fetched on some branches. Each task decides which option rows
 * appear and starts the next. Saving turns the form into a marker-delimited record kept in
 * SharedPreferences, and cloud devices are also sent to a remote address book. When no probe has
 * run yet, waitforSave makes the probe chain end in checkToSave, which calls SaveDevice again. A
 * channel title is first rendered into a font file by a bundled web page and uploaded by multipart
 * POST, and only then set on the device.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.main.TryLogin;
import com.pelmetra.playback.BitmapCacheInfo;
import com.pelmetra.playback.BitmapCacheManager;
import com.pelmetra.widget.CaptureQRCodeMain;
import com.pelmetra.widget.PresentedQRCodeActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Background tasks read and write the instance fields below from their onPostExecute callbacks on
 * the main thread. The static fields are the channel through which other screens hand in the
 * device and receive flags.
 */
public class DeviceDetail extends Activity implements TypeDefine, TypeDefineAVC {

	/**
	 * Must be assigned before this activity starts; onCreate shows a toast and finishes when it is
	 * null. Several dialogs write into it as soon as a choice is made, before Save is pressed
	 * (Quality, SubStreamResolution).
	 */
	public static LiveOO o;
	private Context mContext;
	private Vibrator mVibrator;

	private ProgressDialog loadingDialog;
	private AlertDialog selChTitleDialog, editChTitleDialog;
	private LinearLayout llUsername, llPassword, llDevQuality, llHighResolution, llIPCamProfile;
	private LinearLayout llDevAudio, llDvrChTitle, llDevDvrNetIndep, llStreamType, llBuddyShare;
	private TextView tvGetType, tvAudioCh;
	private TextView tvQuality, tvStreamType, tvIPCamProfile;
	private TextView tvHighRes, tvHighResTitle;
	private ToggleButton tbAudio, tbBuddyShare;
	private ToggleButton tbDvrNetIndep;
	/**
	 * Preview bitmaps indexed by channel number, so slot 0 stays empty. showChTitleList allocates
	 * it with VideoChNum + 1 slots and onDestroy drops it.
	 */
	private Bitmap[] chBmp;
	/**
	 * oldMAC is filled only when an edited device's address or port changed; PushRemoveDB returns
	 * at once while it is empty. tmpDvrNetIndep holds "true" or "false" as text.
	 */
	private String oldMAC = "", tmpDvrNetIndep;
	private String[] QualityArr;
	private String[] IPCamProfileArr, IPCamProfileDescArr;
	/**
	 * setHighRes and backDeviceDetail show index 0 when HighResolution is "true" and index 1 when
	 * it is "false".
	 */
	private String[] HighResArr = { "VGA", "QVGA" };
	/**
	 * HdResArr holds the values offered by the resolution dialog. It starts as the quality array
	 * and is replaced by MachineTask, CapabilityTask or the lite IPC callback. HdResDescArr
	 * supplies the fixed labels used when the dialog does not show stream names.
	 */
	private String[] HdResArr, HdResDescArr;
	/**
	 * Assigned only while LoginTask parses the login reply; setStreamType copies it to build its
	 * list.
	 */
	private String[] StreamTypeArr;
	/**
	 * orgQuality records the cloud device's quality at open, so CloudSaveDevice can tell whether
	 * the quality changed. myPID is the minor product id from the login reply. sMac is the MAC
	 * chosen by getDeviceDetail.
	 */
	private String orgQuality = "0", myPID = "", sMac = "";
	
	/**
	 * prevIsNVR_Flag starts as o.IsNVR. MachineTask compares it with the fresh IsNVR_Flag to
	 * decide whether stored stream defaults must be replaced.
	 */
	private boolean IsNVR_Flag = false, prevIsNVR_Flag = false;
	private boolean IsHybrid_Flag = false, IsIPCam_Flag = false;
	private boolean IsSupportDvrNetIndep = false;
    private boolean IsSupportLiveStream  = false;
    private boolean IsSupportDvrRecordPath = false;
    /**
     * Starts true and turns false only when the login reply lacks DefaultMultiStream or the lite
     * IPC login succeeds. Code that runs in onCreate before any probe (backDeviceDetail,
     * setTempDeviceDetail) therefore sees true.
     */
    private boolean IsSupportNvrStream = true;
    /**
     * Both defaults come from the login reply with the first letter upper-cased, so "sub" becomes
     * "Sub" and matches the names used in StreamTypeArr.
     */
    private String mDefaultMultiStream = "";
    private String mDefaultSingleStream = "";
    /**
     * Raw preference strings. Each record starts with the record marker and its fields are joined
     * by the field marker.
     */
    private String pref_cloud_dev_list="", pref_device_list="";
    /**
     * The record being saved, built by getDeviceDetail or CloudSaveDevice. It starts with the
     * record marker, so it can be appended to or spliced into the preference string as is.
     */
    private String tmp_device_detail="";

	/**
	 * Snapshot of the form, seeded by setTempDeviceDetail or releaseTempDeviceDetail and refreshed
	 * by getDeviceDetail. Every probe task builds its Basic auth from tmpUser and tmpPass.
	 */
	private String tmpUser, tmpPass, tmpIP, tmpPort, tmpTitle, tmpPushVideo, tmpAudio;
	private String tmpResolution, tmpStreamType;
	/**
	 * Static so the static _CallbackFormDetail can set it.
	 */
	private static String tmpMAC;
	/**
	 * Set from the try-login result when it answers 200. GetType then uses it as hostIp for cloud
	 * and code devices.
	 */
	private static String tmpURI;

	/**
	 * Handled in a fixed order: created on message 0, started on 1, polled on 2 and read on 3 by
	 * tryLoginHandler.
	 */
	private static TryLogin mTryLogin;
	/**
	 * TryLoginFlag keeps the polling thread looping. TryQRCodeLogin makes GetType run the
	 * try-login step only once for a code device; the Get Type button resets it to false.
	 */
	private boolean TryLoginFlag = false, TryQRCodeLogin = false;
	private boolean waitforNattConn = false, hadGetType = false;
	/**
	 * Set by SaveDevice before it starts GetType; checkToSave clears it and decides whether the
	 * save resumes.
	 */
	private boolean waitforSave = false;
	
	/**
	 * Static so that _CallbackFormDetail can fill the form without an instance.
	 */
	private static EditText newTitle, newUser, newPass, newIP, newPort;
	/**
	 * newChFont is the upload file name ("ch3_L" for channel 3). getUploadFontFileStr holds the
	 * comma-separated decimal bytes returned by the font page.
	 */
	private String newChStr, newChFont, getUploadFontFileStr = "";
	private WebView mWebView;
	/**
	 * Channel being edited, counting from 1.
	 */
	private int newFontCh = 1;
	/**
	 * Capability data gathered during a probe. GetType replaces it with a clone of o when editing,
	 * or a fresh LiveOO when adding.
	 */
	private LiveOO tmpObj;
	
	/**
	 * Raised by another screen; onStart turns the buddy share toggle on once and clears the flag.
	 */
	public static boolean RenewShareOnFlag = false;
	/**
	 * EditFlag picks edit mode over add mode for the whole screen. ActivityBackFlag makes onResume
	 * finish this screen.
	 */
	public static boolean EditFlag = false, ActivityBackFlag = false;
	public static boolean isResetOptionalItems=false;
	/**
	 * Folder value written into records of newly added devices; edits keep o.Folder instead.
	 */
	public static String CurrentFolderPath = "";
    /**
     * Per-list-index registration values that PushRemoveDB reads and rewrites; SaveDevice copies
     * the array reference back to DeviceList.
     */
    public static String[] DevRegPelmetra;
	
	/**
	 * DevMacEditedFlag is set by getDeviceDetail when an edited device's address or port differs
	 * from the stored one. TouchOutsizeToClose keeps a touch outside the window from finishing the
	 * screen twice.
	 */
	private boolean DevMacEditedFlag = false, TouchOutsizeToClose = true;
	/**
	 * forceGetType asks SaveDevice to probe again before writing. goFinishFlag then lets
	 * checkToSave finish the save even if that probe fails.
	 */
	private boolean forceGetType = false, goFinishFlag = false, IsIPCam2_Flag = false;
	public String APP_Profile_Mode="";
	
	private Button btnSave;
	private RelativeLayout qr_button;
	/**
	 * Host part of every probe URL: "ip", "ip:port", or tmpURI for cloud and code devices.
	 */
	private String hostIp = "";
	/**
	 * Separator of the multipart body sent by UpgradeToServerTask.
	 */
	private final static String DEFINE_BOUNDARY = "AsCg5yKK";
	private static final int REQUEST_CODE_QRCODE = 108;
	private NATTJNILib mNATT;
	/**
	 * onDestroy cancels only loginTask; the other task references are just kept.
	 */
	private LoginTask loginTask;
	private CapabilityTask capabilityTask;
	private MachineTask machineTask;
	private GetIPAddressFromHostnameTask getIPAddressFromHostnameTask;
	private PushVideoOffTask pushVideoOffTask;
	private UpdateAddressBookTask updateAddressBookTask;
	private BuddyShareTask buddyShareTask;

	/**
	 * Every log line from this screen goes out under the tag "CloudDetail".
	 */
	private void LOG(LL status, String s) {
		PelmetraLib.LOG(status, "CloudDetail", s);
	}
	
	private void LOG(String s) {
		PelmetraLib.LOG(LL.D, "CloudDetail", s);
	}
	
	/**
	 * Picks the HD or phone layout, rejects a missing o, fills missing fields of o with defaults,
	 * wires every control, then configures the form for cloud, code or direct devices. It loads
	 * the form from o or from blank defaults and finally starts the first step: try-login for
	 * cloud devices, a probe when editing, or the code scanner when adding by code.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		PelmetraLib.TranslateAnimation(this, true);
		
		// HD mode uses a dialog-like landscape window with a close icon. The phone layout uses a
		// back arrow that also asks DeviceList to reload.
		if (DeviceList.HD_MODE) {
			setTheme(R.style.HD_ActivityMask);
			setContentView(R.layout.device_detail_form_hd);
			((ImageView) findViewById(R.id.ivWinClose)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setTheme(R.style.MobileActEmpty);
			PelmetraLib.SetStatusBarBgColor(this);
			setContentView(R.layout.device_detail_form);
			((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					DeviceList.ListReloadFlag = true;
					finish();
				}
			});
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		mContext = this;
		mVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Every later step reads o, so without it the screen cannot work at all.
		if (o == null) {
			PelmetraLib.showUnknowToast(this);
			finish();
			return;
		}
		
		// Older records may lack these fields. The defaults keep later equals() calls, such as
		// o.HighResolution.equals(...) in backDeviceDetail, from failing on null.
		try {
			if (o.HighResolution == null)
				o.HighResolution = "false";
			if (o.Quality == null)
				o.Quality = "2";
			if (o.SubStreamResolution == null)
				o.SubStreamResolution = "";
			if (o.DvrNetIndep == null)
				o.DvrNetIndep = "true";
		} 
		catch (RuntimeException e) {
			PelmetraLib.showUnknowToast(this);
			finish();
			return;
		}
		catch (Exception e) {
			PelmetraLib.showUnknowToast(this);
			finish();
			return;
		}
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		llUsername = (LinearLayout) findViewById(R.id.llUsername);
		llPassword = (LinearLayout) findViewById(R.id.llPassword);
		tvGetType = (TextView) findViewById(R.id.tvGetType);
		llDevQuality = (LinearLayout) findViewById(R.id.llDevQuality);
		llHighResolution = (LinearLayout) findViewById(R.id.llHighResolution);
		llDevDvrNetIndep = (LinearLayout) findViewById(R.id.llDevDvrNetIndep);
		llDvrChTitle = (LinearLayout) findViewById(R.id.llDvrChTitle);
		llIPCamProfile = (LinearLayout) findViewById(R.id.llIPCamProfile);

		tvQuality = (TextView) findViewById(R.id.tvQuality);
		tvQuality.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickSetQuality();
			}
		});
		// Loaded before getQualityDesc is first used, because that method indexes this array.
		QualityArr = getResources().getStringArray(R.array.quality);
		tvQuality.setText(getQualityDesc(o.Quality));
		
		tvIPCamProfile = (TextView) findViewById(R.id.tvIPCamProfile);
		tvIPCamProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickIPCamProfile();
			}
		});
		
		llDevAudio = (LinearLayout) findViewById(R.id.llDevAudio);
		tvAudioCh = (TextView) findViewById(R.id.tvAudioCh);
		tvAudioCh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setDefaultAudioCh();
			}
		});
		
		tvHighResTitle = (TextView) findViewById(R.id.tvHighResTitle);
		tvHighRes = (TextView) findViewById(R.id.tvHighRes);
		tvHighRes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setHighRes();
			}
		});
		
		// HdResArr starts as the quality list. It is replaced once a probe reports real
		// resolutions.
		HdResDescArr = getResources().getStringArray(R.array.DvrMultiChResolution);
		HdResArr = getResources().getStringArray(R.array.quality);

		llStreamType = (LinearLayout) findViewById(R.id.llStreamType);
		tvStreamType = (TextView) findViewById(R.id.tvStreamType);
		tvStreamType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setStreamType();
			}
		});
		
		newTitle = (EditText) findViewById(R.id.devtitle_edit);
		newUser = (EditText) findViewById(R.id.username_edit);
		newPass = (EditText) findViewById(R.id.password_edit);
		newIP = (EditText) findViewById(R.id.ip_edit);
		newPort = (EditText) findViewById(R.id.port_edit);
		
		tbAudio = (ToggleButton) findViewById(R.id.tbAudio);
		tbDvrNetIndep = (ToggleButton) findViewById(R.id.tbDvrNetIndep);
		
		// Rejects typed text that fails the user-name rule by removing the chunk just inserted.
		// For example, typing "#" at position 2 of "ab#" gives filterChar "#", the text becomes
		// "ab" and the cursor goes back to 2. replace() drops every occurrence of that chunk, not
		// only the new one.
		newUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence str, int start, int before, int count) {
				String ownerStr = str.toString();
				if (!ownerStr.equals("")) {
					if (PelmetraLib.isUserNameInvalid(ownerStr)) {
						String filterChar = ownerStr.substring(start, start + count);
						String filterStr = ownerStr.replace(filterChar, "");
						LOG("InvalidString -> str = " + ownerStr + ", start = " + start + ", before = "
							+ before + ", count = " + count + ", filterChar = " + filterChar + ", filterStr = " + filterStr);
						// Clearing and appending fires this watcher again with the filtered text,
						// which then passes the check and stops the recursion.
						newUser.getText().clear();
						newUser.append(filterStr);
						newUser.setSelection(start);
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence str, int start, int count, int after) {}
		});
		
		// Same filter for the password field, applying the user-name rule to it, but it writes the
		// result back with setText.
		newPass.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence str, int start, int before, int count) {
				String ownerStr = str.toString();
				if (!ownerStr.equals("")) {
					if (PelmetraLib.isUserNameInvalid(ownerStr)) {
						String filterChar = ownerStr.substring(start, start + count);
						String filterStr = ownerStr.replace(filterChar, "");
						LOG("InvalidString -> start = " + start + ", before = " + before + ", count = " + count);
						newPass.setText(filterStr);
						newPass.setSelection(start);
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence str, int start, int count, int after) {}
		});
		
		llBuddyShare = (LinearLayout)findViewById(R.id.llBuddyShare);
		tbBuddyShare = (ToggleButton) findViewById(R.id.tbBuddyShare);
		qr_button = (RelativeLayout) findViewById(R.id.qrcode_but);
	
		Button btnGetType = (Button) findViewById(R.id.btnGetType);
		Button btnDeviceSearch = (Button) findViewById(R.id.btnDeviceSearch);
		Button btnBuddyDetail = (Button) findViewById(R.id.btnBuddyDetail);
		btnSave = (Button) findViewById(R.id.btnSave);
		
		// Cloud devices have no editable address, so the manual Get Type button is left without a
		// handler for them.
		if (!o.IsCloud) {
			btnGetType.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					TryQRCodeLogin = false;
					GetType();
				}
			});
		}
		
		TextView qr_text = (TextView) findViewById(R.id.qrcode_text);
		qr_text.setText(R.string.my_qrcode);
		qr_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				generateQRCode();
			}
		});
		
		btnDeviceSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoDeviceSearch();
			}
		});
		btnBuddyDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GoBuddyDetail();
			}
		});
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveDevice();
			}
		});
		tbBuddyShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				BuddyShareToggle();
			}
		});

		if (DeviceList.HD_MODE) {
			((Button) findViewById(R.id.btnClose)).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		
		// Cloud devices are reached through the NATTJNILib instance, so the address, port and
		// credential rows are hidden and the buddy rows are shown. Buddy entries cannot change
		// sharing.
		if (o.IsCloud) {
			mNATT = NATTJNILib.getInstance(mContext);
			mNATT.setLiveMode(1);
			
			newIP.setFocusable(false);
			newPort.setFocusable(false);

			LinearLayout llIpAddress = (LinearLayout)findViewById(R.id.llIpAddress);
			LinearLayout llPort = (LinearLayout)findViewById(R.id.llPort);
			llIpAddress.setVisibility(View.GONE);
			llPort.setVisibility(View.GONE);

			llUsername.setVisibility(View.GONE);
			llPassword.setVisibility(View.GONE);
			qr_button.setVisibility(View.GONE);
			tvGetType.setText("EaZy " + o.co.device_type);
			btnDeviceSearch.setVisibility(View.GONE);

			orgQuality = o.Quality;

			if (o.co.IsBuddy) {
				llBuddyShare.setVisibility(View.GONE);
			} 
			else {
				tbBuddyShare.setChecked(o.co.buddy_can_conn.equals("1"));
			}

			((TextView) findViewById(R.id.tvDevSearchBar)).setText(R.string.devBuddy);
		} 
		else {
			// A device added by code also uses NATTJNILib. Its address field holds a UUID, so the
			// label changes and local search is hidden.
			if (o.IsQRCode) {
				mNATT = NATTJNILib.getInstance(mContext);
				mNATT.setLiveMode(1);

				((TextView) findViewById(R.id.tvDevSearchBar)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.llLocalSearch)).setVisibility(View.GONE);
				TextView et = (TextView) findViewById(R.id.tvIpTitle);
				if(et!=null)
					et.setText("UUID");
			}
			llBuddyShare.setVisibility(View.GONE);
			btnBuddyDetail.setVisibility(View.GONE);
			((TextView) findViewById(R.id.tvDeviceRequired)).setPadding(12, PelmetraLib.convertDpToPixel(mContext, 14), 0, PelmetraLib.convertDpToPixel(mContext, 14));
		}

		getPrefDeviceList();

		// Edit mode copies o into the tmp fields and add mode loads blank defaults.
		// backDeviceDetail must come after either one, because it copies those tmp fields into the
		// form.
		if (EditFlag)
			setTempDeviceDetail();
		else
			releaseTempDeviceDetail();
		backDeviceDetail();

		loadingDialog = PelmetraLib.NewProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);

		// Seeded from the stored device so MachineTask can detect a change of NVR status found by
		// the new probe.
		prevIsNVR_Flag = o.IsNVR;
		tmpObj = EditFlag ? PelmetraLib.getLiveOO_clone(o) : new LiveOO();
		
		// Only one start path runs. An add by direct address waits for Get Type or Save instead.
		if (o.IsCloud) {
			StartTryLogin();
		} 
		else if (EditFlag) {
			GetType();
		} 
		else if (o.IsQRCode) {
			CaptureQRCodeMain.HasManualBtn = true;
			startActivityForResult(new Intent(this, CaptureQRCodeMain.class), REQUEST_CODE_QRCODE);
		}
	}

	/**
	 * A scanned text goes to checkQRCodeResult, a cancelled scan closes this screen, and
	 * RESULT_FIRST_USER shows the camera-permission message, closing the screen on OK.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_QRCODE) {
			if (resultCode == RESULT_OK) {
				String str = data.getStringExtra("SCAN_RESULT");
				boolean isShowDebug = checkQRCodeResult(str);
				if (isShowDebug) {
					PelmetraLib.showLibDebug();
				}
				
			} 
			else if (resultCode == RESULT_CANCELED) {
				finish();
			}
			else if (resultCode == RESULT_FIRST_USER) {
				String msg = String.format(getString(R.string.msg_camera_permission_deny), getString(R.string.app_name));
				
				 AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(R.string.addQrcode).setMessage(msg)
				.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});alert.show();
				
			}
		}
	}
	
	/**
	 * Accepts three scan formats. "MANUAL" clears the fields for hand entry. "UUID=...&...&..."
	 * needs at least three pairs. Newline text with six fields uses the layout that generateQRCode
	 * writes. Returns true when the text was accepted. Any other text, or any exception while
	 * parsing, falls through to a "not supported" dialog that finishes the screen.
	 */
	private boolean checkQRCodeResult(String str) {
		AlertDialog.Builder alert = null;
		try {
			if (str.equals("MANUAL")) {
				o.MAC = "";
				newIP.setText("");
				newIP.setEnabled(true);
				newPort.setText("");
				
				if (PelmetraLib.showLibDebug() == 1) {
					newUser.setText("admin");
					newPass.setText(EagleEyes.IsOemUoi ? "123456" : "admin");
					newPort.setText("80");
				}
				
				// A fresh CloudOO with empty uuid and port replaces o.co, so GetType does not
				// carry over an earlier natt_server.
				CloudOO co = new CloudOO();
				co.uuid = "";
				co.Port = "";
				this.o.co = co;
				return true;
			} 
			
			if (str.indexOf("UUID=") >= 0) {
				String[] valArr = str.split("&");
				if (valArr.length >= 3) {
					// substring(5) drops the first five characters of each pair, which are the key
					// and its equals sign for the "UUID=" pair and for the two pairs after it.
					String uuid = valArr[0].substring(5);
					String mac_address = "";
					int uuid_length = uuid.length();
					// Puts a colon after every second character except at the end. For example,
					// "001122AABBCC" becomes "00:11:22:AA:BB:CC".
					for (int i = 0; i < uuid_length; i++) {
						mac_address += uuid.substring(i, (i + 1));
						if (i % 2 == 1 && i != uuid_length - 1) {
							mac_address += ":";
						}
					}
					o.MAC = mac_address;
					
					String ipStr = valArr[1].substring(5);
					newIP.setText(ipStr);
					
					String portStr = valArr[2].substring(5);
					newPort.setText(portStr);
					
					if (PelmetraLib.showLibDebug() == 1) {
						newUser.setText("admin");
						newPass.setText(EagleEyes.IsOemUoi ? "123456" : "admin");
					}
					
					CloudOO co = new CloudOO();
					co.uuid = ipStr;
					co.Port = portStr;
					this.o.co = co;
					return true;
				}
			} 
			
			if (str.contains("\n")) {
				String[] valArr = str.split("\n", -1);
				if (valArr.length == 6) {
					// The six fields are title, address, port, user, password and MAC. An address
					// containing a dot is taken as an IP address, which clears IsQRCode and
					// relabels the field. Otherwise it stays a UUID for the code path.
					if (valArr[1].contains(".")) {
						newTitle.setText(valArr[0]);
						newIP.setText(valArr[1]);
						newPort.setText(valArr[2]);
						newUser.setText(valArr[3]);
						newPass.setText(valArr[4]);
						o.MAC = valArr[5];
						o.IsQRCode = false;
						TextView et = (TextView) findViewById(R.id.tvIpTitle);
						if(et!=null)
						  et.setText(getString(R.string.devIPAdd));
					} else {
						newTitle.setText(valArr[0]);
						newIP.setText(valArr[1]);
						newPort.setText(valArr[2]);
						newUser.setText(valArr[3]);
						newPass.setText(valArr[4]);
						o.MAC = valArr[5];
						TextView et = (TextView) findViewById(R.id.tvIpTitle);
						if(et!=null)
						  et.setText("UUID");
					}
				}
				return true;
			} 
		} 
		catch (Exception e) {
		}
		
		alert = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.addQrcode).setMessage(R.string.notSupport)
				.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		alert.show();
		return false;
	}
	
	/**
	 * Accepts either the numeric index or the English level name, for example "1" or "High"
	 * selects QualityArr[1]. null and unknown values fall back to index 0.
	 */
	private String getQualityDesc(String strQuality) {
		String ret;
		if (strQuality == null || strQuality.equals("0") || strQuality.equalsIgnoreCase("Best")) {
			ret = QualityArr[0].toString();
		} else if (strQuality.equals("1") || strQuality.equalsIgnoreCase("High")) {
			ret = QualityArr[1].toString();
		} else if (strQuality.equals("2") || strQuality.equalsIgnoreCase("Normal")) {
			ret = QualityArr[2].toString();
		} else if (strQuality.equals("3") || strQuality.equalsIgnoreCase("Basic")) {
			ret = QualityArr[3].toString();
		} else {
			ret = QualityArr[0].toString();
		}
		return ret;
	}
	
	/**
	 * Copies the tmp fields into the form, chains the Enter key from field to field, then sets the
	 * audio toggle, resolution and stream labels from o. The Enter key on the address and port
	 * fields moves focus after 200 ms through waitGoNextEditHandler instead of at once.
	 */
	private void backDeviceDetail() {
		newTitle.setText(tmpTitle);
		newIP.setText(tmpIP);
		newPort.setText(tmpPort);
		newUser.setText(tmpUser);
		newPass.setText(tmpPass);

		newTitle.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int kCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (kCode) {
						case KeyEvent.KEYCODE_ENTER: {
							newIP.requestFocus();
							return true;
						}
						default:{
							break;
						}
					}
				}
				return false;
			}
		});
	
		newIP.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int kCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (kCode) {
						case KeyEvent.KEYCODE_ENTER: {
							waitGoNextEditHandler.sendEmptyMessageDelayed(0, 200);
							return true;
						}
						default:{
							break;
						}
					}
				}
				return false;
			}
		});
	
		newPort.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int kCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (kCode) {
						case KeyEvent.KEYCODE_ENTER: {
							waitGoNextEditHandler.sendEmptyMessageDelayed(1, 200);
							return true;
						}
						default:{
							break;
						}
					}
				}
				return false;
			}
		});
			
		newUser.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int kCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (kCode) {
						case KeyEvent.KEYCODE_ENTER: {
							newPass.requestFocus();
							return true;
						}
						default:{
							break;
						}
					}
				}
				return false;
			}
		});
			
		newPass.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int kCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (kCode) {
						case KeyEvent.KEYCODE_ENTER:{
							// The password is the last field, so Enter hides the keyboard instead
							// of moving focus.
							hideInputBoard(newPass);
							return true;
						}
						default:{
							break;
						}
					}
				}
				return false;
			}
		});

		// The audio toggle is preset only under the OEM flag or when editing; otherwise it keeps
		// the layout default.
		if (EagleEyes.IsOemUoi) {
			tbAudio.setChecked(o.AudioEnable.equals("true"));
		}
		else if (EditFlag) {
			tbAudio.setChecked(o.AudioEnable.equals("true"));
		}
		
		if (EditFlag) {
			tbDvrNetIndep.setChecked(o.DvrNetIndep.equals("true"));
		}

		// HighResolution holds "true", "false" or a stream or resolution name. For example,
		// "Record" shows the record-stream label, while "CIF" shows as is and maps the stream type
		// to "Sub".
		if (EditFlag) {
			if (o.HighResolution.equals("true")) {
				tvHighRes.setText(HighResArr[0]);
				tvStreamType.setText(getStreamTypeDesc("Live"));
			} 
			else if (o.HighResolution.equals("false")) {
				tvHighRes.setText(HighResArr[1]);
				if (EagleEyes.IsOemUoi) {
					tvStreamType.setText("LQ");
				}
				else {
					tvStreamType.setText(getStreamTypeDesc("Sub"));
				}
			} 
			else {
				String temp = o.HighResolution;
				tvHighRes.setText(temp);
				// IsSupportNvrStream is still at its initial true here, because no probe has run,
				// so the else branch is the one taken from onCreate.
				if (EagleEyes.IsOemUoi && !IsSupportNvrStream) {
					if (temp.equals("Live") || temp.equals("Record") || temp.equals("HQ")) {
						temp = "HQ";
					}
					else {
						temp = "LQ";
					}
				}
				else {
                    if (!temp.equals("Live") && !temp.equals("Record")) {
                        temp = "Sub";
                    }
				}
				tvStreamType.setText(getStreamTypeDesc(temp));
			}
		} 
		else {
			tvHighRes.setText(HighResArr[1]);
			if (EagleEyes.IsOemUoi) {
				tvStreamType.setText("LQ");
			}
			else {
				tvStreamType.setText(getStreamTypeDesc("Sub"));
			}
		}

		// For cloud titles the whole text is re-filtered and the cursor is put at start + before,
		// capped at the new length. For example, inserting at start 2 with before 0 into a
		// 3-character result leaves the cursor at 2.
		if (o.IsCloud && EditFlag) {
			newTitle.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence str, int start, int before, int count) {
					String ownerStr = str.toString();
					if (!ownerStr.equals("")) {
						if (PelmetraLib.isCloudDeviceTitleInvalid(ownerStr)) {
							String filterStr = PelmetraLib.filterCloudDeviceTitle(newTitle.getText().toString());
							newTitle.getText().clear();
							newTitle.append(filterStr);
							if ((start + before) > filterStr.length()) {
								start = filterStr.length();
							} else {
								start = start + before;
							}
							newTitle.setSelection(start);
						}
					}
				}
				@Override
				public void afterTextChanged(Editable s) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			});
		}
	}
	
	/**
	 * Preselects a row from tmpResolution: "false" is row 0 and "true" is row 1. Any other value
	 * selects the last HdResArr entry that matches, or row 0 when none matches. Only that last
	 * branch turns the copied array into stream descriptions.
	 */
	private void setHighRes() {
		String[] array = new String[HdResArr.length];
		System.arraycopy(HdResArr, 0, array, 0, HdResArr.length);
		
		int idx = 0;
		if (tmpResolution.equals("false")) {
			idx = 0;
		}
		else if (tmpResolution.equals("true")) {
			idx = 1;
		} 
		else {
			for (int i = 0; i < HdResArr.length; i++) {
				if (tmpResolution.equalsIgnoreCase(HdResArr[i])) {
					idx = i;
				}
				array[i] = getStreamTypeDesc(HdResArr[i]);
			}
		}
		
		// The dialog title follows the probed device kind, and the lite IPC flag overrides it.
		int nTitle = IsNVR_Flag ? R.string.devSubStreamSourc : (IsIPCam_Flag ? R.string.devHighResolution : R.string.devSubStreamResol);
		nTitle = o.isPelmetraLiteIPCFlag ? R.string.devHighResolution : nTitle;
		// NVR, NVR-stream and IPCam devices list the probed values; other devices list the fixed
		// descriptive labels.
		AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this).setTitle(nTitle).setSingleChoiceItems(
                (IsNVR_Flag || IsSupportNvrStream || IsIPCam_Flag) ? array : HdResDescArr, idx,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idx) {
						try {
							dialog.dismiss();
						} 
						catch (IllegalArgumentException e) {
						}
						
						try {
							// Each branch stores the choice differently. NVR and NVR-stream
							// devices also write o.SubStreamResolution. Lite IPC devices also
							// write o.liteipc.Resolution. Plain DVRs map row 0 to "CIF" and row 1
							// to "4CIF".
							if (IsNVR_Flag || IsSupportNvrStream || IsIPCam_Flag) {
								tmpResolution = HdResArr[idx];
								tvHighRes.setText(getStreamTypeDesc(tmpResolution));
								if (IsNVR_Flag || IsSupportNvrStream) {
									o.SubStreamResolution = tmpResolution;
								}
							} 
							else if (o.isPelmetraLiteIPCFlag) {
								tmpResolution = HdResArr[idx];
								tvHighRes.setText(HdResDescArr[idx]);
								o.SubStreamResolution = tmpResolution;
								o.liteipc.Resolution = tmpResolution;
							}
							else {
								tvHighRes.setText(HdResDescArr[idx]);
								tmpResolution = (idx == 0) ? "CIF" : "4CIF";								
								o.SubStreamResolution = tmpResolution;
							} 
						} 
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idx) {
					}
				});

		alert.show();
	}
	
	private void setDefaultAudioCh() {
		// Shows no dialog when no probe data exists, when there is no audio channel, or when the
		// stored default is past the channel count. For example, 4 channels with default 2 lists
		// CH1 to CH4 with CH2 (row 1) selected.
		if (tmpObj == null || tmpObj.AudioChNum < 1 || tmpObj.DefaultAudioCH > tmpObj.AudioChNum) {
			return;
		}
		
		int idx = tmpObj.DefaultAudioCH - 1;
		String[] chArr = new String[tmpObj.AudioChNum];
		for (int i = 0; i < tmpObj.AudioChNum; i++) {
			chArr[i] = "CH" + (i + 1);
		}
		
		AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.devAudio).setSingleChoiceItems(chArr,
				idx, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idx) {
						try {
							dialog.dismiss();
						} 
						catch (IllegalArgumentException e) {
						}
						tmpObj.DefaultAudioCH = idx + 1;
						tvAudioCh.setText("CH" + tmpObj.DefaultAudioCH);
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idx) {
					}
				});
		alert.show();
	}
	
	/**
	 * Same preselection rules as setHighRes but over StreamTypeArr. The choice is kept only in
	 * tmpStreamType until a save writes it into a record.
	 */
	private void setStreamType() {
		String[] array = new String[StreamTypeArr.length];
		System.arraycopy(StreamTypeArr, 0, array, 0, StreamTypeArr.length);
		
		int idx = 0;
		if (tmpStreamType.equals("false")) {
			idx = 0;
		} 
		else {
			if (tmpStreamType.equals("true")) {
				idx = 1;
			}
			else {
				for (int i = 0; i < StreamTypeArr.length; i++) {
					if (tmpStreamType.equalsIgnoreCase(StreamTypeArr[i])) {
						idx = i;
					}
					array[i] = getStreamTypeDesc(StreamTypeArr[i]);
				}
			}
		}
		
		AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.devStreamType).setSingleChoiceItems(array,
				idx, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idx) {
						try {
							dialog.dismiss();
						} 
						catch (IllegalArgumentException e) {
						}
						
						tvStreamType.setText(getStreamTypeDesc(StreamTypeArr[idx]));
						tmpStreamType = StreamTypeArr[idx];
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idx) {
					}
				});
		alert.show();
	}
	
	/**
	 * Uses o.Quality as the profile index, falling back to row 2 when it is not a number. The
	 * choice is written straight into o.Quality, so the second row stores "1".
	 */
	private void clickIPCamProfile() {
		int idx = 2;
		try {
			idx = Integer.parseInt(o.Quality);
		} 
		catch (Exception e) {
		}
		
		AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.devIPCamProfile).setSingleChoiceItems(
				IPCamProfileDescArr, idx, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idx) {
						try {
							dialog.dismiss();
						} 
						catch (IllegalArgumentException e) {
						}
						
						tvIPCamProfile.setText(IPCamProfileArr[idx]);
						o.Quality = idx + "";
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idx) {
					}
				});
		alert.show();
	}
	
	/**
	 * Same pattern for plain quality, falling back to row 0. The selected row index becomes
	 * o.Quality.
	 */
	private void clickSetQuality() {
		int idx = 0;
		try {
			idx = Integer.parseInt(o.Quality);
		} 
		catch (Exception e) {
		}

		AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.devQuality).setSingleChoiceItems(R.array.quality,
				idx, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idx) {
						try {
							dialog.dismiss();
						} 
						catch (IllegalArgumentException e) {
						}
						tvQuality.setText(QualityArr[idx]);
						o.Quality = idx + "";
					}
				}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int idx) {
					}
				});
		alert.show();
	}
	
	private void hideInputBoard(EditText et) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(et.getApplicationWindowToken(), 0);
	}

	/**
	 * Created as a field on the main thread, so the worker thread in StartTryLogin drives TryLogin
	 * through main-thread messages. For code devices, message 0 first points o.co.uuid at the
	 * entered UUID.
	 */
	Handler tryLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					if (o.IsQRCode) {
						o.co.uuid = tmpIP;
					}
					mTryLogin = new TryLogin(mContext, o, null);
					break;
				}
				case 1: {
					mTryLogin.StartTry();
					break;
				}
				case 2: {
					TryLoginFlag = mTryLogin.IsTrying();
					break;
				}
				case 3: {
					StartLogin(mTryLogin.GetResponseCode());
					break;
				}
				default:{
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The worker posts create (0) and start (1), then polls every 300 ms with message 2, which
	 * copies IsTrying() into TryLoginFlag. Once that returns false, the loop exits and message 3
	 * passes the response code to StartLogin.
	 */
	private void StartTryLogin() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}

		TryLoginFlag = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					Looper.prepare();

					tryLoginHandler.sendEmptyMessage(0);
					tryLoginHandler.sendEmptyMessage(1);
					while (TryLoginFlag) {
						try {
							LOG(LL.V, "wait for trying...");
							tryLoginHandler.sendEmptyMessage(2);
							Thread.sleep(300);
						} 
						catch (InterruptedException ex) {
						}
					}
					tryLoginHandler.sendEmptyMessage(3);

					// Quitting before loop() makes loop() return at once, so the thread ends right
					// after the final message.
					Looper.myLooper().quit();
					Looper.loop();
				} 
				catch (Exception e) {}
			}
		}).start();
	}
	
	/**
	 * Runs on the UI thread. A 200 response saves the URI and re-enters GetType, which then uses
	 * tmpURI as hostIp. A 403 response shows the OEM-specific denial text when the response
	 * matches one. Any other code shows a connection error.
	 */
	private void StartLogin(final int responseCode) {
		LOG(LL.V, "responseCode = " + responseCode);
		runOnUiThread(new Runnable() {
			public void run() {
				if (responseCode == 200) {
					tmpURI = mTryLogin.GetLiveOO().URI;
					GetType();
				} 
				else {
					if (loadingDialog != null) {
						loadingDialog.hide();
					}
					if (responseCode == 403) {
					    int msgId=R.string.msg_forbidden;
					   if(PelmetraLib.isOEMNamePermissionDenied(mTryLogin.GetResponseString())){
			                  msgId = PelmetraLib.getOEMNamePermissionDeniedMsg(mTryLogin.GetResponseString());
			                  
			              }
						PelmetraLib.showToast(mContext, msgId);
						tvGetType.setText(R.string.msg_forbidden);
					} else {
						PelmetraLib.showToast(mContext, R.string.connect_error_text);
						tvGetType.setText(R.string.unknown);
					}
				}
			}
		});
	}
	
	private void GoDeviceSearch() {
		Intent it = new Intent(DeviceDetail.this, DeviceSearch.class);
		startActivity(it);
	}
	
	/**
	 * Opens the buddy wizard as buddy detail or owner detail, depending on whether this entry is
	 * itself a buddy.
	 */
	private void GoBuddyDetail() {
		Intent it = new Intent(DeviceDetail.this, CloudWizard.class);
		it.putExtra("cloud_mothod_key", "buddy");
		if (o.co.IsBuddy) {
			it.putExtra("cloud_buddy_key", "buddy_detail");
		}
		else {
			it.putExtra("cloud_buddy_key", "owner_detail");
		}
		it.putExtra("cloud_uuid", o.co.uuid);
		startActivity(it);
	}
	
	/**
	 * The toggle has already flipped when this runs. BuddyShareTask sends the new state and flips
	 * the toggle back if the request fails.
	 */
	private void BuddyShareToggle() {
		if (loadingDialog != null) {
			loadingDialog.show();
		}
		buddyShareTask = new BuddyShareTask();
		PelmetraLib.executeAsyncTask(buddyShareTask, 0);
	}
	
	/**
	 * Saves a cloud device. It checks the title, rewrites the local cloud record when any stored
	 * setting changed, and sends the address-book update when the title, audio or quality changed.
	 * The screen closes here only when nothing is sent to the server; otherwise
	 * UpdateAddressBookTask closes it.
	 */
	private void CloudSaveDevice() {
		boolean isNeedUpdateServer = false;
		String aTmpStr = "";
		String nTitle = "";
		boolean isNeedUpdatePref = false;

		String nAudio = tbAudio.isChecked() + "";
		nTitle = newTitle.getText().toString();
		LOG(LL.V, "CloudSaveDevice()... nTitle=" + nTitle);
		
		// An invalid title is replaced by its filtered form and left for the user to confirm with
		// another Save.
		if (nTitle.equals("")) {
			PelmetraLib.showToast(this, R.string.devTitleBad);
			newTitle.requestFocus();
			return;
		} 
		else if (PelmetraLib.isCloudDeviceTitleInvalid(nTitle)) {
			PelmetraLib.showToast(mContext, String.format(getString(R.string.ruleInputErr), getString(R.string.devTitle)));
			String cludTitle = PelmetraLib.filterCloudDeviceTitle(newTitle.getText().toString());
			newTitle.setText(cludTitle);
			newTitle.requestFocus();
			return;
		}

		// Only cloud DVRs read the net-independence toggle. Other devices keep the value loaded by
		// setTempDeviceDetail or releaseTempDeviceDetail.
		if (o.co.IsDVR)
		{
			tmpDvrNetIndep = tbDvrNetIndep.isChecked() + "";
			LOG(LL.V, "tmpDvrNetIndep=" + tmpDvrNetIndep + "  o.DvrNetIndep=" + o.DvrNetIndep);
		}
		
		// A cloud DVR always rewrites its record. Other devices rewrite it only when resolution,
		// shown profile or audio changed.
		if (o.co.IsDVR || !o.HighResolution.equals(tmpResolution) || (llIPCamProfile.isShown() && !orgQuality.equals(o.Quality)) || !o.AudioEnable.equals(nAudio))
		{
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			isNeedUpdatePref = true;
		}
		LOG(LL.V, "isNeedUpdatePref=" + isNeedUpdatePref);

		
		// A change of audio flips bit 0x100 of audio_channel. For example, "5" becomes "261" and
		// "261" becomes "5".
		if (!o.AudioEnable.equals(nAudio)) {
			o.AudioEnable = nAudio;
			isNeedUpdateServer = true;
			LOG("before ac = " + o.co.audio_channel);
			int audio_channel = Integer.parseInt(o.co.audio_channel);
			audio_channel = audio_channel ^ 0x100;
			o.co.audio_channel = audio_channel + "";
			LOG("after ac = " + o.co.audio_channel);
		}

		if (isNeedUpdatePref) {
			
			// Field order matters: the loop below finds records by the uuid in field 12, counting
			// the title as field 0.
			tmp_device_detail = "###KELVIN###";
			tmp_device_detail += nTitle+"@@@KELVIN@@@";
			tmp_device_detail += o.co.username+"@@@KELVIN@@@";
			tmp_device_detail += o.co.password+"@@@KELVIN@@@";
			tmp_device_detail += o.co.URL+"@@@KELVIN@@@";
			tmp_device_detail += o.co.Port+"@@@KELVIN@@@";
			tmp_device_detail += o.co.mac_address+"@@@KELVIN@@@";
			
			tmp_device_detail += o.PushVideoEnable+"@@@KELVIN@@@";
			tmp_device_detail += o.AudioEnable+"@@@KELVIN@@@";
			// Field 8 is "streamTag&resolution", for example "Sub&CIF". The OEM flag maps "LQ" to
			// "Sub" and any other value to "Record".
			String streamTag = (IsNVR_Flag || !mDefaultSingleStream.equals("") || IsSupportDvrRecordPath) ? tmpStreamType : tmpResolution;
			if (EagleEyes.IsOemUoi) {
				streamTag = streamTag.equals("LQ") ? "Sub" : "Record";
			}
			String tmpResStr = streamTag + "&" + tmpResolution;
			
			LOG(LL.I, "XXX IsNVR_Flag = " + IsNVR_Flag);
			LOG(LL.I, "XXX IsSupportDvrRecordPath = " + IsSupportDvrRecordPath);
			LOG(LL.I, "XXX tmpStreamType = " + tmpStreamType);
			LOG(LL.I, "XXX tmpResolution = " + tmpResolution);
			LOG(LL.D, "XXX tmpResStr = " + tmpResStr);
			
			tmp_device_detail += tmpResStr+"@@@KELVIN@@@";
			tmp_device_detail += o.Quality+"@@@KELVIN@@@";
			tmp_device_detail += o.NewPushMethod+"@@@KELVIN@@@";
			tmp_device_detail += o.PushStatusEnable+"@@@KELVIN@@@";
			tmp_device_detail += o.co.uuid+"@@@KELVIN@@@";
			tmp_device_detail += o.co.user_level+"@@@KELVIN@@@";
			tmp_device_detail += o.co.device_id+"@@@KELVIN@@@";
			tmp_device_detail += tmpDvrNetIndep+"@@@KELVIN@@@";
			tmp_device_detail += o.co.folder_path+"@@@KELVIN@@@";
			tmp_device_detail += o.co.history_time;
			
			getPrefCloudDevList();
			String tmpStr = "";
			// Element 0 is the text before the first marker, so the loop starts at 1. Records that
			// are kept get their marker back because split removed it.
			String[] sArr = pref_cloud_dev_list.split("###KELVIN###");
			for (int i = 1; i < sArr.length; i++) {
				String[] sArr_c = sArr[i].split("@@@KELVIN@@@");
				if (o.co.uuid.equals(sArr_c[12])) {
					tmpStr += tmp_device_detail;
				} else {
					tmpStr += ("###KELVIN###" + sArr[i]);
				}
			}
			pref_cloud_dev_list = tmpStr;
			setPrefCloudDevList();
			
			saveExtraData();
		}

		// A changed title or quality also has to reach the server, even when the local record was
		// not rewritten.
		if (!nTitle.equals(o.co.device_name)) {
			isNeedUpdateServer = true;
		}
		LOG(LL.V, "000 isNeedUpdateServer=" + isNeedUpdateServer);

		if (!orgQuality.equals(o.Quality)) {
			isNeedUpdateServer = true;
		}
		LOG(LL.V, "111 isNeedUpdateServer=" + isNeedUpdateServer);

		if (isNeedUpdateServer) {
			if (loadingDialog != null) {
				loadingDialog.show();
			}
			aTmpStr = "";

			// Payload "item.<uuid>=<b|c>&title&...", where b marks a buddy entry.
			// UpdateAddressBookTask parses the uuid and the title back out of this string.
			aTmpStr += "item." + o.co.uuid + "=";
			aTmpStr += ((o.co.IsBuddy) ? "b" : "c");
			aTmpStr += "&" + nTitle;
			aTmpStr += "&" + o.co.username;
			aTmpStr += "&" + o.co.password;
			aTmpStr += "&" + o.co.URL;
			aTmpStr += "&" + o.co.Port;
			aTmpStr += "&" + o.co.mac_address;
			aTmpStr += "&" + o.co.web_server_id;
			aTmpStr += "&" + o.co.audio_channel;
			aTmpStr += "&" + o.Quality;
			aTmpStr += "&" + o.co.resolution;
			aTmpStr += "&" + o.co.device_type;
			aTmpStr += "&" + o.co.natt_server;
			aTmpStr += "&" + o.co.buddy_can_conn;
			aTmpStr += "&" + o.co.buddy_count;
			aTmpStr += "&" + o.co.connct_time_each;
			aTmpStr += "&" + o.co.buddy_can_connect_single;
			aTmpStr += "&" + o.co.user_level;
			aTmpStr += "&" + o.co.device_id;

			LOG("o.AudioEnable = " + o.AudioEnable);

			updateAddressBookTask = new UpdateAddressBookTask();
			updateAddressBookTask.strParam = aTmpStr;
			PelmetraLib.executeAsyncTask(updateAddressBookTask, aTmpStr);
		}

		LOG(LL.V, "222 waitforNattConn=" + waitforNattConn + ", isNeedUpdateServer=" + isNeedUpdateServer);
		// Finishes here only when no server request was started.
		if (!waitforNattConn && !isNeedUpdateServer) {
			if (loadingDialog != null) {
				loadingDialog.hide();
			}
			PelmetraLib.showToast(this, R.string.DevEditOk);
			DeviceList.ListReloadFlag = true;
			finish();
			LOG(LL.I, "finish()!");
		}

	}
	
	/**
	 * Stores extra data in numbered slots: slot 3 keeps the channel-title toggle when that row is
	 * visible, slot 6 the default audio channel when its picker is visible, and slot 7 the probed
	 * type name when one exists. MachineTask and CapabilityTask read slots 3 and 6 back. o.MAC is
	 * set to sMac before the first two writes.
	 */
	private void saveExtraData() {
		if (llDvrChTitle.getVisibility() == View.VISIBLE) {
			o.IsDisplayChTitle = ((ToggleButton) findViewById(R.id.tbDvrChTitle)).isChecked();
			o.MAC = sMac;
			PelmetraLib.SetDeviceExtraDataPref(this, 3, o);
		} 
		if (tvAudioCh.getVisibility() == View.VISIBLE) {
			o.DefaultAudioCH = tmpObj.DefaultAudioCH;
			o.MAC = sMac;
			PelmetraLib.SetDeviceExtraDataPref(this, 6, o);
		}
		if (!tmpObj.DeviceTypeName.equals("")) {
			o.DeviceTypeName = tmpObj.DeviceTypeName;
			PelmetraLib.SetDeviceExtraDataPref(this, 7, o);
		}
	}
	
	/**
	 * Local and cloud device lists live under two keys of one private preference file, each as a
	 * single marker-delimited string.
	 */
	private void getPrefDeviceList() {
		final String PREFS_NAME = "EAGLEEYES_LITE_PREF";
		String KEY = "PELMETRA_DEVICE_BY_KELVIN";
		SharedPreferences setting = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		pref_device_list = setting.getString(KEY, "");
	}
	
	/**
	 * commit() writes synchronously, so the list is stored before the toast and finish that follow
	 * in SaveDevice.
	 */
	private void setPrefDeviceList() {
		final String PREFS_NAME = "EAGLEEYES_LITE_PREF";
		String KEY = "PELMETRA_DEVICE_BY_KELVIN";
		SharedPreferences setting = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(KEY, pref_device_list);
		editor.commit();
	}
	
	private void getPrefCloudDevList() {
		final String PREFS_NAME = "EAGLEEYES_LITE_PREF";
		String KEY = "PELMETRA_CLOUD_DEV_BY_KELVIN";
		SharedPreferences setting = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		pref_cloud_dev_list = setting.getString(KEY, "");
	}
	
	private void setPrefCloudDevList() {
		final String PREFS_NAME = "EAGLEEYES_LITE_PREF";
		String KEY = "PELMETRA_CLOUD_DEV_BY_KELVIN";
		SharedPreferences setting = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(KEY, pref_cloud_dev_list);
		editor.commit();
	}
	
	/**
	 * Defaults for a new device. releaseTempDeviceDetail sets the resolution to "QVGA" and the
	 * stream to "Sub", or "LQ" under the OEM flag.
	 */
	private void releaseTempDeviceDetail() {
		tmpTitle = GetNewItemStr(1);
		tmpUser = "";
		tmpPass = "";
		tmpIP = "";
		tmpPort = "";
		tmpMAC = "";
		tmpPushVideo = "false";
		tmpAudio = EagleEyes.IsOemUoi ? "true" : "false";
		tmpResolution = "QVGA";
		tmpStreamType = EagleEyes.IsOemUoi ? "LQ" : "Sub";
		tmpDvrNetIndep = "true";
	}
	
	/**
	 * Returns the same title whatever the index.
	 */
	private String GetNewItemStr(int idx) {
		return "New Item";
	}
	
	/**
	 * Loads the tmp fields from the stored device. In onCreate IsSupportNvrStream is still true,
	 * so tmpStreamType copies HighResolution directly.
	 */
	private void setTempDeviceDetail() {
		tmpTitle = o.Title;
		tmpUser = o.Username;
		tmpPass = o.Password;
		tmpIP = o.Org_IP;
		tmpPort = o.Org_Port;
		tmpMAC = o.MAC;
		tmpPushVideo = o.PushVideoEnable;
		tmpAudio = o.AudioEnable;
		tmpResolution = o.HighResolution;
		if (EagleEyes.IsOemUoi && !IsSupportNvrStream) {
			String temp = o.HighResolution;
			if (temp.equals("Live") || temp.equals("Record") || temp.equals("HQ") || temp.equals("true")) {
				tmpStreamType = "HQ";
			}
			else {
				tmpStreamType = "LQ";
			}
		}
		else {
			tmpStreamType = o.HighResolution;
		}
		tmpDvrNetIndep = o.DvrNetIndep;
	}
	
	/**
	 * After another screen returns, either closes this one or, when isResetOptionalItems is set,
	 * puts the optional rows back to their state before any probe. This method does not clear that
	 * flag.
	 */
	public void onResume() {
		super.onResume();
		if (ActivityBackFlag) {
			ActivityBackFlag = false;
			finish();
		}
		else if (isResetOptionalItems) {
			tvGetType.setText("");
			llDevAudio.setVisibility(View.VISIBLE);
			tvAudioCh.setVisibility(View.GONE);
			tbAudio.setChecked(true);
			llDevQuality.setVisibility(View.VISIBLE);
			tvQuality.setText(getQualityDesc("2"));
			llDevDvrNetIndep.setVisibility(View.GONE);
			llHighResolution.setVisibility(View.GONE);
			llIPCamProfile.setVisibility(View.GONE);
			llStreamType.setVisibility(View.GONE);
			llDvrChTitle.setVisibility(View.GONE);

		}
	}
	
	/**
	 * Turns the buddy share toggle on when another screen raised RenewShareOnFlag, clearing the
	 * flag so this happens once.
	 */
	protected void onStart() {
		super.onStart();
		try {
			LOG("on start! RenewShareOnFlag="+RenewShareOnFlag);
			if (RenewShareOnFlag) {
				RenewShareOnFlag = false;
				if (tbBuddyShare != null) {
					LOG("tbBuddyShare.setChecked(true)");
					tbBuddyShare.setChecked(true);
				}
			}
		} 
		catch (RuntimeException e) {
			PelmetraLib.ELog(this, "onStart()", e);
		}
		catch (Exception e) {
			PelmetraLib.ELog(this, "onStart()", e);
		}
	}

	/**
	 * Closes the dialog, cancels a running login probe and, for code devices with NATT_EN or cloud
	 * DVRs, closes the NATTJNILib socket opened for the uuid.
	 */
	public void onDestroy() {
		super.onDestroy();
		if (loadingDialog != null) {
			try {
				loadingDialog.dismiss();
			} 
			catch (IllegalArgumentException e) {
			}
		}
		loadingDialog = null;
		
		if (loginTask != null && !loginTask.isCancelled()) {
			loginTask.cancel(true);
		}
		try {
			LOG("DDDDD o.IsQRCode="+o.IsQRCode+", o.IsCloud="+o.IsCloud+", o.NATT_EN="+o.NATT_EN);
			if (mNATT != null) {
				if ((o.IsQRCode && o.NATT_EN) || (o.IsCloud && o.co.IsDVR)) {
					LOG(LL.I, "GetType mNATT.CloseNATSocketForHostName()");
					int stat = mNATT.closeNATSocketForHostName(o.co.uuid);
					LOG(LL.I, "GetType mNATT.CloseNATSocketForHostName()=" + stat);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		chBmp = null;
	}

	/**
	 * Every close path goes through here, so the exit animation is applied on each finish.
	 */
	public void finish() {
		super.finish();
		PelmetraLib.TranslateAnimation(this, false);
	}

	/**
	 * Closes the window when the user touches outside it, once at most.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if (TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event)) {
			TouchOutsizeToClose = false;
			finish();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Message 0 comes from the address field and moves focus to the port; any other value moves it
	 * to the user field.
	 */
	Handler waitGoNextEditHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				newPort.requestFocus();
			}
			else {
				newUser.requestFocus();
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Saves a non-cloud device. It validates and serializes the form, splices the record into the
	 * device list or appends it, stores cache info, and returns selFlag with the addresses to the
	 * caller. When no probe has run yet, or an edit changed the address, it first starts GetType
	 * with waitforSave set, and checkToSave calls back here once the probe ends.
	 */
	private void SaveDevice() {
		if (o.IsCloud) {
			CloudSaveDevice();
			return;
		}

		int selFlag = 1;
		String aTmpStr = "";
		// Cleared before getDeviceDetail, which sets both again when the address or port changed.
		oldMAC = "";
		DevMacEditedFlag = false;
		if (getDeviceDetail(true)) {
			// Only new entries are checked for a duplicate UUID.
			if (!EditFlag && PelmetraLib.isUUIDDuplicateFromPref(this, o.IsQRCode, tmpIP)) {
				PelmetraLib.showToast(this, R.string.UUID_Duplicate);
				return;
			}

			if (EditFlag) {
				// The address changed and the MAC was cleared, so the device is probed again
				// first. goFinishFlag makes checkToSave save even when that probe fails.
				if (forceGetType) {
					forceGetType = false;
					goFinishFlag = true;
					if (btnSave != null) {
						btnSave.setEnabled(false);
					}
					waitforSave = true;
					if (loadingDialog != null) {
						loadingDialog.show();
					}
					GetType();
					return;
				}

				String tmpStr = "";
				// Replaces the record at position ListSelectedIndex. Loop index i maps to record i
				// - 1, because element 0 is the text before the first marker.
				String[] sArr = pref_device_list.split("###KELVIN###");
				for (int i = 1; i < sArr.length; i++) {
					if ((i - 1) == o.ListSelectedIndex) {
						tmpStr += tmp_device_detail;
					} else {
						tmpStr += ("###KELVIN###" + sArr[i]);
					}
				}
				pref_device_list = tmpStr;
				// NVR and record-path devices store the stream type; others store the resolution.
				// Under the OEM flag "LQ" becomes "Sub" and anything else "Record".
				o.HighResolution = (IsNVR_Flag || IsSupportDvrRecordPath) ? tmpStreamType : tmpResolution;				
				if (EagleEyes.IsOemUoi) {
					o.HighResolution = o.HighResolution.equals("LQ") ? "Sub" : "Record";
				}
				
				setPrefDeviceList();
				saveExtraData();
				PelmetraLib.showToast(this, R.string.DevEditOk);
				// The address changed, so push registration, the backup folder and the cached
				// snapshots that belonged to the old device are removed.
				if (DevMacEditedFlag) {
					PushRemoveDB(o.ListSelectedIndex);
					delBackupFolder();
					BitmapCacheManager bcm = new BitmapCacheManager(mContext);
					bcm.deleteByUniqueId(o.uniqueId);
				}
				DeviceList.DevRegPelmetra = DevRegPelmetra;
			} 
			else {
				// A new device is stored only after a probe has run; otherwise the branch below
				// starts one.
				if (hadGetType) {
					pref_device_list += tmp_device_detail;
					setPrefDeviceList();
					saveExtraData();
					PelmetraLib.updateDeviceOrderPrf(mContext, o.uniqueId, "Add");
					PelmetraLib.showToast(this, R.string.DevAddOk);
				}
			}

			// GotCacheInfo is true only after a successful capability probe or lite IPC login.
			// Only then is the probed data stored with the final address and credentials.
			if (tmpObj.GotCacheInfo) {
				tmpObj.IP = tmpIP;
				tmpObj.Port = tmpPort;
				tmpObj.Username = tmpUser;
				tmpObj.Password = tmpPass;
				if (IsSupportDvrNetIndep && !tmpObj.IsOldDvrChIndep) {
					tmpObj.IsIndep = tmpDvrNetIndep.equals("true") ? true : false;
				}
				
				LiveCacheInfo.SetCacheInfo(this, tmpObj);
			}

			DeviceList.ListReloadFlag = true;
			// A first Save on a new device starts the probe. It returns here through checkToSave,
			// and hadGetType is then true.
			if (!EditFlag && !hadGetType) {
				if (btnSave != null) {
					btnSave.setEnabled(false);
				}
				waitforSave = true;
				if (loadingDialog != null) {
					loadingDialog.show();
				}
				GetType();
				return;
			} 
			else {

                // A new entry, or a renamed one, asks DeviceList to sort again on reload.
                if (DeviceList.isSupportDeviceListSorting) {

                	boolean checktitle=false;
                	if (EditFlag) {
                		String newTitle = DeviceDetail.newTitle.getText().toString();
						if (!o.Title.equals(newTitle)) {
							checktitle=true;
						}
					} else {
						checktitle=true;
					}

					if (checktitle){
					DeviceList.isNeedDeviceListSorting = true;
					DeviceList.ListReloadFlag = true;
					}
				}

				// Result codes sent back: 1 for an added code device, 2 for an added direct
				// device, 3 for an edit with unchanged address, 4 for an edit with changed
				// address. Status "1" is sent when the last CGI code was 200 or 401.
				if (!o.IsCloud) {
					Intent it = new Intent();
					if (!EditFlag) {
						if (!o.IsQRCode) {
							it.putExtra("EDIT_DEVICE_IP", tmpIP);
							it.putExtra("EDIT_DEVICE_PORT", tmpPort);
							if (o.iCGIRetCode == 200 || o.iCGIRetCode == 401) {
								it.putExtra("EDIT_DEVICE_STATUS", "1");
							} else {
								it.putExtra("EDIT_DEVICE_STATUS", "0");
							}
							selFlag = 2;
						}
						else {
							it.putExtra("EDIT_DEVICE_IP", tmpIP);
						}
					} else {
						if (tmpIP.equals(o.IP) && tmpPort.equals(o.Port)) {
							it.putExtra("EDIT_DEVICE_IP", tmpIP);
							it.putExtra("EDIT_DEVICE_PORT", tmpPort);
							if (o.iCGIRetCode == 200 || o.iCGIRetCode == 401) {
								it.putExtra("EDIT_DEVICE_STATUS", "1");
							} else {
								it.putExtra("EDIT_DEVICE_STATUS", "0");
							}
							selFlag = 3;
						} else {
							it.putExtra("OLD_DEVICE_IP", o.IP);
							it.putExtra("OLD_DEVICE_PORT", o.Port);
							it.putExtra("EDIT_DEVICE_IP", tmpIP);
							if (!o.IsQRCode) {
								it.putExtra("EDIT_DEVICE_PORT", tmpPort);
								it.putExtra("EDIT_DEVICE_USER", tmpUser);
								it.putExtra("EDIT_DEVICE_PASSWORD", tmpPass);
							}

							it.putExtra("EDIT_DEVICE_AVTECHLITEIPC", String.valueOf(o.isPelmetraLiteIPCFlag));
							it.putExtra("EDIT_DEVICE_USERNAME_ENCRYPT", o.liteipc.UsernameEncrypt);
							it.putExtra("EDIT_DEVICE_PASSWORD_ENCRYPT", o.liteipc.PasswordEncrypt);
							selFlag = 4;
						}
					}

					// Inside a tab host the result has to go to the parent activity.
					if (getParent() == null) {
						setResult(selFlag, it);
					} 
					else {
						getParent().setResult(selFlag, it);
					}
				}
				finish();
			}
		} 
		else {
			mVibrator.vibrate(100);
		}
	}
	
	/**
	 * Consumes waitforSave once. A successful probe, or a forced re-probe with goFinishFlag,
	 * resumes SaveDevice; any other end re-enables Save for the user.
	 */
	private void checkToSave(boolean ok) {
		if (waitforSave) {
			waitforSave = false;
			if (ok || goFinishFlag) {
				SaveDevice();
			} 
			else {
				if (btnSave != null) {
					btnSave.setEnabled(true);
				}
			}
		}
	}
	
	/**
	 * Backup folders are named by list index under the folder path that the library returns for
	 * this action string.
	 */
	private void delBackupFolder() {
		final String x_action = "action=EagleEyes";
		final String diskPath = PelmetraLib.getFolderPath(this, x_action);
		PelmetraLib.deleteFolder(diskPath + "/" + o.ListSelectedIndex);
	}
	
	/**
	 * Runs only when the address changed and the device was not already marked "0". It marks the
	 * device "0", stores the array, and sends push-off requests when video or status push was on.
	 */
	private void PushRemoveDB(int idx) {
		try {
			if (oldMAC.equals("")) {
				return;
			}

			if (DevRegPelmetra[idx].equals("0")) {
				return;
			}

			DevRegPelmetra[idx] = "0";
			Push_Prefs.setRegPelmetra(this, DevRegPelmetra);

			if (o.PushVideoEnable.equals("true") || o.PushStatusEnable.equals("true")) {
				pushVideoOffTask = new PushVideoOffTask(o);
				PelmetraLib.executeAsyncTask(pushVideoOffTask, 0);
			}
		} 
		catch (Exception e) {
			PelmetraLib.ELog(this, "PushRemoveDB(" + idx + ")", e);
		}
	}
	
	/**
	 * Validates the form and builds tmp_device_detail in the stored record layout. It returns
	 * false at the first bad field, after focusing that field. forSave only controls whether a
	 * changed address sets forceGetType.
	 */
	private boolean getDeviceDetail(boolean forSave) {
		tmp_device_detail = "###KELVIN###";

		tmpTitle = newTitle.getText().toString();
		if (tmpTitle.equals("")) {
			PelmetraLib.showToast(this, R.string.devTitleBad);
			newTitle.requestFocus();
			return false;
		}
		
		tmp_device_detail += tmpTitle+"@@@KELVIN@@@";
		
		tmpUser = newUser.getText().toString().trim();
		// Cloud devices have no credential fields, so these checks are skipped for them.
		if (!o.IsCloud && (tmpUser.equals("") || PelmetraLib.isUserNameInvalid(tmpUser))) {
			PelmetraLib.showToast(this, R.string.devUserBad);
			newUser.requestFocus();
			return false;
		}
		tmp_device_detail += tmpUser+"@@@KELVIN@@@";

		tmpPass = newPass.getText().toString().trim();
		if (!o.IsCloud && (tmpPass.equals("") || PelmetraLib.isUserNameInvalid(tmpPass))) {
			PelmetraLib.showToast(this, R.string.devPassBad);
			newPass.requestFocus();
			return false;
		}
		tmp_device_detail += tmpPass+"@@@KELVIN@@@";
		
		tmpIP = newIP.getText().toString().replace(" ", "").replace("http://", "").replace("https://", "");
		newIP.setText(tmpIP);
		if (tmpIP.equals("") || PelmetraLib.isIPAddressInvalid(o, tmpIP)) {
			if(o.IsQRCode)
			PelmetraLib.showToast(this, String.format(getString(R.string.ruleInputErr), "UUID"));
			else
			PelmetraLib.showToast(this, R.string.devIPAddBad);
			newIP.requestFocus();
			return false;
		}
		tmp_device_detail += tmpIP+"@@@KELVIN@@@";
		if (EditFlag && !o.Org_IP.equals(tmpIP)) {
			DevMacEditedFlag = true;
		}

		tmpPort = newPort.getText().toString();
		// An empty port fails validation; the "80" put into tmpPort is read again from the field
		// on the next call.
		if (tmpPort.equals("")) {
			PelmetraLib.showToast(this, R.string.devPortBad);
			tmpPort = "80";
			newPort.requestFocus();
			return false;
		}
		tmp_device_detail += tmpPort+"@@@KELVIN@@@";
		if (EditFlag && !o.Org_Port.equals(tmpPort)) {
			DevMacEditedFlag = true;
		}
		
		String nPushStatus = o.PushStatusEnable;
		if (EditFlag && DevMacEditedFlag) {
			tmpPushVideo = "false";
			oldMAC = o.MAC;
			nPushStatus = "false";
		}

		// Prefers the MAC found by the probe, then the one handed in by _CallbackFormDetail, then
		// the stored one.
		sMac = tmpObj.MAC.equals("") ? tmpMAC : tmpObj.MAC;
		if (sMac.equals("")) {
			sMac = o.MAC;
		}
		// When an edit changed the address but the MAC came from before the change, the MAC and
		// stream settings are reset so the new device is not tied to the old one. During a save
		// this forces a new probe.
		if (EditFlag && sMac.equals(tmpMAC) && (!tmpIP.equals(o.Org_IP) || !tmpPort.equals(o.Org_Port))) {
			sMac = "";
			tmpResolution = "false";
			tmpStreamType = EagleEyes.IsOemUoi ? "LQ" : "false";
			if (forSave && !goFinishFlag) {
				forceGetType = true;
			}
		}
		tmp_device_detail += sMac+"@@@KELVIN@@@";

		tmp_device_detail += tmpPushVideo+"@@@KELVIN@@@";

		// A disabled toggle, meaning the probe found no audio channel, is stored as "false".
		if (tbAudio.isEnabled()) {
			tmpAudio = tbAudio.isChecked() ? "true" : "false";
		} else {
			tmpAudio = "false";
		}
		tmp_device_detail += tmpAudio+"@@@KELVIN@@@";

		// Field 8 format matches CloudSaveDevice's: "streamTag&resolution".
		String streamTag = (IsNVR_Flag || IsSupportDvrRecordPath || IsSupportNvrStream) ? tmpStreamType : tmpResolution;
		if (EagleEyes.IsOemUoi && !IsSupportNvrStream) {
			streamTag = streamTag.equals("LQ") ? "Sub" : "Record";
		}
		String tmpResStr = streamTag + "&" + tmpResolution;
		tmp_device_detail += tmpResStr+"@@@KELVIN@@@";
		
		tmp_device_detail += o.Quality+"@@@KELVIN@@@";

		tmp_device_detail += o.NewPushMethod+"@@@KELVIN@@@";

		tmp_device_detail += nPushStatus+"@@@KELVIN@@@";
		
		if (IsSupportDvrNetIndep) {
			tmpDvrNetIndep = tbDvrNetIndep.isChecked() ? "true" : "false";
		}
		else {
			tmpDvrNetIndep = "true";
		}
		tmp_device_detail += tmpDvrNetIndep+"@@@KELVIN@@@";
		
		if (EditFlag)
			tmp_device_detail += o.Folder+"@@@KELVIN@@@";
		else			
			tmp_device_detail += CurrentFolderPath+"@@@KELVIN@@@";

		tmp_device_detail += o.uniqueId;
		
		tmp_device_detail += "@@@KELVIN@@@" + o.liteipc.UsernameEncrypt;
		tmp_device_detail += "@@@KELVIN@@@" + o.liteipc.PasswordEncrypt;
	
		// Lite IPC records end with their resolution and one tag value; other records end with an
		// empty field and a different tag.
		if (o.isPelmetraLiteIPCFlag) {
			tmp_device_detail += "@@@KELVIN@@@" + o.liteipc.Resolution;
			tmp_device_detail += "@@@KELVIN@@@65533";
		}
		else {
			tmp_device_detail += "@@@KELVIN@@@";
			tmp_device_detail += "@@@KELVIN@@@0x0";			
		}
		
		
		LOG("getDeviceDetail() 000 MultiCh by tmpResolution=" + tmpResolution);
		LOG("getDeviceDetail() 111 SinglCh by tmpResStr=" + tmpResStr);

		return true;
	}
	
	/**
	 * Starts a probe. It validates the form, hides the optional rows and picks a route: hostname
	 * resolution for names containing "_", a one-time try-login for code devices, LoginTask for
	 * cloud and code devices, or the lite IPC attempt for direct addresses. hadGetType is set even
	 * when validation fails.
	 */
	private void GetType() {
		hadGetType = true;
		if (getDeviceDetail(false)) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(newPass.getWindowToken(), 0);

			llHighResolution.setVisibility(View.GONE);
			tvHighRes.setFocusable(false);

			llDevQuality.setVisibility(View.VISIBLE);

			llStreamType.setVisibility(View.GONE);
			tvStreamType.setFocusable(false);
			llDevDvrNetIndep.setVisibility(View.GONE);
			llDvrChTitle.setVisibility(View.GONE);
			llIPCamProfile.setVisibility(View.GONE);
			tvIPCamProfile.setFocusable(false);
			tvGetType.setText(R.string.loading);
			
			llDevAudio.setVisibility(View.VISIBLE);
			tvAudioCh.setVisibility(View.GONE);

			// Code devices get a fresh CloudOO, keeping the natt_server only when UUID and port
			// are unchanged.
			if (o.IsQRCode) {
				CloudOO co = new CloudOO();
				if (o.co.uuid.equals(tmpIP) && o.co.Port.equals(tmpPort)) {// keep old natt server host
					co.natt_server = o.co.natt_server;
				}
				co.uuid = tmpIP;
				co.Port = tmpPort;
				this.o.co = co;
			}
			
			if (tmpIP.indexOf("_") > -1) {
				getIPAddressFromHostnameTask = new GetIPAddressFromHostnameTask();
				PelmetraLib.executeAsyncTask(getIPAddressFromHostnameTask, 0);
			}
			else if (o.IsQRCode && !TryQRCodeLogin) {
				// StartLogin re-enters GetType on success; TryQRCodeLogin is then true, so the
				// code reaches the final branch.
				TryQRCodeLogin = true;
				o.LoginAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
				StartTryLogin();
			} 
			else {
				hostIp = (!o.IsCloud && !o.IsQRCode) ? (tmpPort.equals("80") ? tmpIP : tmpIP + ":" + tmpPort) : tmpURI;
				tmpObj = EditFlag ? PelmetraLib.getLiveOO_clone(o) : new LiveOO();
				tmpObj.GotCacheInfo = false;
				
                if (o.IsCloud || o.IsQRCode) {
                    loginTask = new LoginTask();
                    PelmetraLib.executeAsyncTask(loginTask, 0);
                } 
                else {
                    // Direct addresses try the lite IPC login first; it falls back to LoginTask
                    // through goNextStartLogin.
                    getLiteIPCAMDES();
                }
			}
		} 
		else {
			mVibrator.vibrate(100);
		}
	}
	
	/**
	 * First probe step: GET /Login.cgi with Basic auth. The status code is read from the library's
	 * static iResponseStatusCode, not from the returned text.
	 */
	private class LoginTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String strUri = "";
			String strResult = null;
			String loginAuth = "";
			try {
				strUri = "http://" + hostIp + "/Login.cgi";
				loginAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
				LOG(LL.V, "LoginTask uri=" + strUri);
				strResult = PelmetraLib.GetHttpResponse(strUri, loginAuth, o);
			} 
			catch (Exception e) {}
			return strResult;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			try {
				String resultStr;
				LOG(LL.I, "Login strResult=" + strResult);
				
				// HTTP errors and permission denials map to a status line, and a pending save is
				// released as failed.
				if (PelmetraLib.iResponseStatusCode != 200 || PelmetraLib.isPermissionDenied(strResult)) {
					if (PelmetraLib.iResponseStatusCode == 401) {
						resultStr = getString(R.string.errHttp401);
					} 
					else if (PelmetraLib.iResponseStatusCode == 403) {
						resultStr = getString(R.string.msg_forbidden);
					} 
					else if (PelmetraLib.iResponseStatusCode == 404) {
						resultStr = getString(R.string.msg_video_fmt);
					} 
					else if (PelmetraLib.iResponseStatusCode == 503) {
						resultStr = getString(R.string.msg_too_many_user);
					} 
					else if (PelmetraLib.iResponseStatusCode == 408) {
						resultStr = getString(R.string.timeout);
					} 
					else if (PelmetraLib.isPermissionDenied(strResult)) {
                        if (PelmetraLib.isOEMNamePermissionDenied(strResult)) {
                            PelmetraLib.showToast(mContext, PelmetraLib.getOEMNamePermissionDeniedMsg(strResult));
                        } 
                        resultStr = getString(R.string.msg_forbidden);
					} 
					else {
						resultStr = getString(R.string.unknown);
					}
					tvGetType.setText(resultStr);
					if (loadingDialog != null) {
						loadingDialog.hide();
					}
					checkToSave(false);
					return;
				}
				else if (strResult != null) {
                    String strmobileNotSupport, strPID, strPName;
                    strmobileNotSupport = PelmetraLib.getCgiVal(strResult, "MobileNotSupport=");
                    strPName = PelmetraLib.getCgiVal(strResult, "Product-Name=");
                    strPID = PelmetraLib.getCgiVal(strResult, "Product-ID=");
					// Devices that report MobileNotSupport=1, or whose product name contains
					// "BOX", stop the probe here.
					if ((strmobileNotSupport.equals("1") || strPName.indexOf("BOX") != -1)) {
						tvGetType.setText(R.string.notSupport);
						if (loadingDialog != null) {
							loadingDialog.hide();
						}
						checkToSave(false);
						return;
					}
					IsNVR_Flag = strPID.equals("NVR");
					IsHybrid_Flag = (strPName.indexOf("HYBRID") != -1);
                    // Any product name without DVR, NVR or HYBRID counts as a camera.
                    // CapabilityTask uses this to turn audio on for new cameras.
                    IsIPCam2_Flag = (strPName.toUpperCase().indexOf("DVR") == -1 && strPName.toUpperCase().indexOf("NVR") == -1 && strPName.toUpperCase().indexOf("HYBRID") == -1);
					myPID = PelmetraLib.getCgiVal(strResult, "Product-ID-Minor=");
					// A dependent-DVR product id shows the net-independence row and overrides the
					// NVR flag.
					if (PelmetraLib.isDvrDepDevice(myPID)) {
						llDevDvrNetIndep.setVisibility(View.VISIBLE);
						IsSupportDvrNetIndep = true;
						if (!EditFlag) {
							tbDvrNetIndep.setChecked(true);
						}
						IsNVR_Flag = false;
					}
					
					llDevQuality.setVisibility((IsNVR_Flag || IsHybrid_Flag) ? View.GONE : View.VISIBLE);
					
					// The comma-separated short-name tokens also enable net independence when the
					// device has both v_multistream and one of the v_dep tokens.
					String ShortNameStr = PelmetraLib.getCgiVal(strResult, "Product-ShortName=");
					if (!ShortNameStr.equals("")) {
						ShortNameStr = ShortNameStr.toLowerCase(Locale.getDefault());
						String sArr[] = ShortNameStr.split(",");
						boolean multiStream = false;
						boolean dvrDepOsd = false;
						for (int i = 0; i < sArr.length; i++) {
							if (sArr[i].equals("v_multistream")) {
								multiStream = true;
							} 
							else if (sArr[i].equals("v_dep_osd") || sArr[i].equals("v_dep_no_osd")) {
								dvrDepOsd = true;
							}
						}
						if (multiStream && dvrDepOsd && !IsNVR_Flag) {
							llDevDvrNetIndep.setVisibility(View.VISIBLE);
							IsSupportDvrNetIndep = true;
							if (!EditFlag) {
								tbDvrNetIndep.setChecked(true);
							}
						}
					}
					
					if (EagleEyes.IsOemUoi) {
						IsSupportDvrNetIndep = true;
						llDevDvrNetIndep.setVisibility(View.GONE);
					}
					
                    // Record streams also count as record-path support, except on NVRs.
                    String strRecordPathSupport, strRecordStreamSupport;
                    strRecordPathSupport = PelmetraLib.getCgiVal(strResult, "RecordPathSupport=");
                    strRecordStreamSupport = PelmetraLib.getCgiVal(strResult, "RecordStreamSupport=");
                	IsSupportLiveStream = (strRecordStreamSupport.equals("YES")) ? true : false;
                	IsSupportDvrRecordPath = ((strRecordPathSupport.equals("YES") || strRecordStreamSupport.equals("YES")) && !IsNVR_Flag) ? true : false;
                    mDefaultMultiStream = PelmetraLib.getCgiVal(strResult, "DefaultMultiStream=");
                    mDefaultSingleStream = PelmetraLib.getCgiVal(strResult, "DefaultSingleStream=");
                    if (!mDefaultMultiStream.equals("")) {
                    	mDefaultMultiStream = mDefaultMultiStream.toUpperCase().charAt(0) + mDefaultMultiStream.substring(1);
                    }
                    if (!mDefaultSingleStream.equals("")) {
                    	mDefaultSingleStream = mDefaultSingleStream.toUpperCase().charAt(0) + mDefaultSingleStream.substring(1);
                    }
                    IsSupportNvrStream = (!mDefaultMultiStream.equals("")) ? true : false;
					// Builds the stream list: LQ/HQ under the OEM flag without multistream,
					// Sub/Live/Record or Sub/Record for NVR-stream devices, Sub/Record for
					// record-path DVRs. In any other case StreamTypeArr keeps its earlier value.
					if (EagleEyes.IsOemUoi && !IsSupportNvrStream) {
						StreamTypeArr = new String[2];
						StreamTypeArr[0] = "LQ";
						StreamTypeArr[1] = "HQ";
					}
					else {
                        if (IsNVR_Flag || IsSupportNvrStream) {
                        	if(IsSupportLiveStream) {
                            StreamTypeArr = new String[3];
                            StreamTypeArr[0] = "Sub";
                            StreamTypeArr[1] = "Live";
                            StreamTypeArr[2] = "Record";
                        	}
                        	else {
                                StreamTypeArr = new String[2];
                                StreamTypeArr[0] = "Sub";
                                StreamTypeArr[1] = "Record";                        		
                        	}
                        }
                        else {
                        	if(IsSupportDvrRecordPath) {
                                StreamTypeArr = new String[2];
                                StreamTypeArr[0] = "Sub";
                                StreamTypeArr[1] = "Record";                        		
                        	}
                        }					
					}

                	APP_Profile_Mode = PelmetraLib.getCgiVal(strResult, "APP-Profile-Mode=");
					// Login data goes into tmpObj before MachineTask adds its own data.
					tmpObj = LiveCacheInfoPrepare.PrepareLoginCgiInfo(tmpObj, strResult);

					machineTask = new MachineTask();
					PelmetraLib.executeAsyncTask(machineTask, 0);
					return;
				}
				
				if (!isCancelled()) {
					PelmetraLib.showToastHttpErr(DeviceDetail.this, null);
				}
			} 
			catch (Exception e) {}
			
			if (o.IsCloud) {
				tvGetType.setText("EaZy " + o.co.device_type);
			} 
			else {
				tvGetType.setText(R.string.unknown);
			}
			
			if (loadingDialog != null) {
				loadingDialog.hide();
			}
			checkToSave(false);
		}
	}
	
	/**
	 * Second probe step: GET Machine.cgi get_capability. It decides the device kind, the stream
	 * and channel-title rows and the NVR sub-stream choices, then starts CapabilityTask, including
	 * when no answer came back.
	 */
	private class MachineTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String strUri = "";
			String strResult = null;
			String loginAuth = "";
			try {
				strUri = "http://" + hostIp + "/cgi-bin/nobody/Machine.cgi?action=get_capability";
				loginAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
				LOG(LL.V, "MachineTask uri=" + strUri);
				strResult = PelmetraLib.GetHttpResponse(strUri, loginAuth, o);
			} 
			catch (Exception e) {}
			return strResult;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			try {
				LOG(LL.I, "MachineTask strResult=" + strResult);
				if (loadingDialog != null) {
					loadingDialog.hide();
				}

				if (strResult != null) {
					if (strResult.equals("TIMEOUT")) {
						PelmetraLib.showAlertDialogOK(getApplicationContext(), R.string.error, R.string.timeout);
						checkToSave(false);
						return;
					}
					
					// A missing Product.Type counts as a DVR.
					String videoType = PelmetraLib.getCgiValWithDefault(strResult, "Product.Type=", "DVR");
					PelmetraLib.getCgiValWithDefault(strResult, "Video.Format.Default=", "H.264");

					if (videoType.equals("IPCAM")) {
						IsIPCam_Flag = true;
					} 
					// video servers without NVR or single stream settings get no stream type or channel title options
					else if (IsNVR_Flag || !mDefaultSingleStream.equals("") || !videoType.equals("VIDEO SERVER")) {
						if ((IsNVR_Flag) || (!mDefaultSingleStream.equals(""))) {
							llStreamType.setVisibility(View.VISIBLE);
							tvStreamType.setFocusable(true);
							// Stored stream choices are replaced when adding or when the NVR
							// status changed. The device default comes first; otherwise Live or HQ
							// is used when record streams exist, and Sub or LQ when they don't.
							if (prevIsNVR_Flag != IsNVR_Flag || !EditFlag) {
								if (!mDefaultSingleStream.equals("")) {
									tmpStreamType = mDefaultSingleStream;
								}
								else {
									if (EagleEyes.IsOemUoi) {
		                        		tmpStreamType = IsSupportLiveStream  ? "HQ" : "LQ";
									}
									else {
		                        		tmpStreamType = IsSupportLiveStream  ? "Live" : "Sub";
									}
								}
								tvStreamType.setText(getStreamTypeDesc(tmpStreamType));
								prevIsNVR_Flag = true;
							} 
							else if (!mDefaultSingleStream.equals("") && tmpStreamType.equals("false")) {
								tmpStreamType = mDefaultSingleStream;
								tvStreamType.setText(getStreamTypeDesc(tmpStreamType));
							}
						} 
						else if (IsSupportDvrRecordPath) {
							llStreamType.setVisibility(View.VISIBLE);
							tvStreamType.setFocusable(true);
						}

						// The channel-title row appears only when isPIDGreater reports true for
						// "701" against this product id. The toggle state comes from extra-data
						// slot 3.
						if (PelmetraLib.isPIDGreater("701", myPID)) {
							llDvrChTitle.setVisibility(View.VISIBLE);
						}
						String chTitleFlag = PelmetraLib.GetDeviceExtraDataPref(mContext,
								3, tmpObj, "false");
						((ToggleButton) findViewById(R.id.tbDvrChTitle)).setChecked(chTitleFlag.equals("true") ? true : false);
						PelmetraLib.executeAsyncTask(new GetChannelTitleTask(), 0);
					}

					tmpObj = LiveCacheInfoPrepare.PrepareMachineCgiInfo(tmpObj, strResult, myPID);

					if (IsNVR_Flag || IsSupportNvrStream) {
						if(IsSupportLiveStream) {
						tvHighResTitle.setText(R.string.devSubStreamSourc);
						llHighResolution.setVisibility(View.VISIBLE);
						tvHighRes.setFocusable(true);
						
						HdResArr = new String[2];
						HdResArr[0] = "Sub";
						HdResArr[1] = "Live";
						// Preselects "Sub" when the device default is sub and no sub-stream value
						// is stored yet (empty or "false"), or when "Sub" is stored; otherwise
						// "Live".
						if ((mDefaultMultiStream.equalsIgnoreCase("sub") && o.SubStreamResolution.equals(""))
							|| (mDefaultMultiStream.equalsIgnoreCase("sub") && o.SubStreamResolution.equals("false"))
							|| (o.SubStreamResolution.equals("Sub"))) {
							tmpResolution = "Sub";
						}
						else {
							tmpResolution = "Live";
						}
						tvHighRes.setText(getStreamTypeDesc(tmpResolution));
						prevIsNVR_Flag = true;
						}
						if (loadingDialog != null) {
							loadingDialog.hide();
						}
					}
					capabilityTask = new CapabilityTask();
					PelmetraLib.executeAsyncTask(capabilityTask, 0);
					return;
				} 
				else if (strResult == null) {
					capabilityTask = new CapabilityTask();
					PelmetraLib.executeAsyncTask(capabilityTask, 0);
					return;
				} 
				else {
					tvGetType.setText(R.string.unknown);
					checkToSave(false);
				}
			} 
			catch (Exception e) {
				tvGetType.setText(R.string.unknown);
			}
		}
	}
	
	/**
	 * Last probe step: GET Capability.cgi for every video channel. It fills tmpObj, sets the type
	 * name, audio rows, profile or resolution rows, and then releases a pending save.
	 */
	private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String strUri = "";
			String strResult = null;
			String loginAuth = "";
			try {
				strUri = "http://" + hostIp + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="
						+ PelmetraLib.GetChannelSpaceStr(tmpObj.VideoChNum);
				loginAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
				LOG(LL.V, "CapabilityTask uri=" + strUri);
				strResult = PelmetraLib.GetHttpResponse(strUri, loginAuth, o);
			} 
			catch (Exception e) {}
			return strResult;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			try {
				LOG(LL.I, "CapabilityTask strResult=" + strResult);
				if (loadingDialog != null) {
					loadingDialog.hide();
				}
				
				// Without an answer the type name is derived from what tmpObj already holds.
				if (strResult == null) {
					String capDevName = LiveCacheInfo.GetDeviceTypeName(tmpObj);
					tvGetType.setText(capDevName);
					checkToSave(false);
					return;
				}
				else if (strResult.equals("TIMEOUT")) {
					checkToSave(false);
					return;
				}
				tmpObj = LiveCacheInfoPrepare.PrepareCapabilityCgiInfo(tmpObj, strResult);
				tmpObj.GotCacheInfo = true;

				String capDevName = LiveCacheInfo.GetDeviceTypeName(tmpObj);
				String devName = PelmetraLib.getCgiValWithDefault(strResult, "DeviceName=", "");
				if (!devName.equals("")) {
					capDevName = devName;
				}
				
				tvGetType.setText(capDevName);
				// The audio toggle needs at least one audio channel. The channel picker appears
				// only for more than one, and its value comes from extra-data slot 6, defaulting
				// to "1".
				tbAudio.setEnabled(tmpObj.AudioChNum > 0);
				tvAudioCh.setVisibility((tmpObj.AudioChNum > 1) ? View.VISIBLE : View.INVISIBLE);
				if (tmpObj.AudioChNum > 1) {
					String chStr = PelmetraLib.GetDeviceExtraDataPref(mContext,
							6, tmpObj, "1");
					tmpObj.DefaultAudioCH = Integer.parseInt(chStr);
					tvAudioCh.setText("CH" + tmpObj.DefaultAudioCH);
				}
				tmpObj.DeviceTypeName = tvGetType.getText().toString();
				
				// NVRs stop here with a successful probe, so a pending save resumes.
				if (IsNVR_Flag) {
					checkToSave(true);
					return;
				}
				else {
					if (o.MAC.equals("") && !o.IsCloud && IsIPCam2_Flag) {
						tbAudio.setChecked(true);
					}
				}

				if (tmpObj.IsIpcamProfile) {
					llIPCamProfile.setVisibility(View.VISIBLE);
					tvIPCamProfile.setFocusable(true);
					llDevQuality.setVisibility(View.GONE);

					// One row per reported profile. Each label holds format, resolution and
					// quality, with defaults H264, 720x480 and NORMAL when a key is missing.
					int nCount = Integer.parseInt(PelmetraLib
							.getCgiVal(strResult, "Capability.Video.Profile.Count="));
					IPCamProfileArr = new String[nCount];
					IPCamProfileDescArr = new String[nCount];
					for (int idx = 0; idx < nCount; idx++) {
						IPCamProfileArr[idx] = "Profile" + (idx + 1);
						String s1 = "Capability.Video.Profile" + (idx + 1) + ".Format=";
						String formatStr = PelmetraLib.getCgiValWithDefault(strResult, s1, "H264");
						s1 = "Capability.Video.Profile" + (idx + 1) + ".Resolution=";
						String resolStr = PelmetraLib.getCgiValWithDefault(strResult, s1, "720x480");
						s1 = "Capability.Video.Profile" + (idx + 1) + ".Quality=";
						s1 = PelmetraLib.getCgiValWithDefault(strResult, s1, "NORMAL");
						s1 = getQualityDesc(s1);
						IPCamProfileDescArr[idx] = "Profile" + (idx + 1) + "\n(" + formatStr + ":" + resolStr + ":" + s1
								+ ")";
					}
					
					// Profile mode "1", or exactly two profiles, resets a stored profile of 2 or
					// higher to 0. For example, two profiles with Quality "2" would otherwise
					// index past the two entries.
					if (APP_Profile_Mode.equals("1") || nCount == 2) {
						if (Integer.valueOf(o.Quality).intValue() >= 2) {
						    LOG("the default profile is 1. -> APP_Profile_Mode = "+APP_Profile_Mode);	
						    o.Quality = "0";
						}
					}
					
					int nPid = Integer.parseInt(o.Quality);
					tvIPCamProfile.setText(IPCamProfileArr[nPid]);
				} 
				else {
					String resolStr = PelmetraLib.getCgiVal(strResult, "Capability.Video.Resolution=");
					if (!resolStr.equals("")) {		
						if (IsSupportDvrRecordPath)
						{
							;
						}
						else {
							// Drops SXGA and QXGA from the list, then reverses it. A slash suffix
							// is cut from a swapped pair only when the front element has one. For
							// example, "1080P/30,720P,D1" becomes "D1,720P,1080P".
							resolStr = resolStr.replace("SXGA,", "");
							resolStr = resolStr.replace("QXGA,", "");
							tvHighResTitle.setText(R.string.devHighResolution);
							llHighResolution.setVisibility(View.VISIBLE);
							tvHighRes.setFocusable(true);

							HdResArr = resolStr.split(",");
							LOG(LL.D, "00 Resolution=" + resolStr);
							for (int i = 0; i < (HdResArr.length/2); i++) {
								String temp = HdResArr[i];
								if (temp.indexOf("/") != -1) {
									temp = temp.split("/")[0];
									String temp2 = HdResArr[HdResArr.length - i - 1];
									HdResArr[i] = temp2.split("/")[0];
								} else {
									HdResArr[i] = HdResArr[HdResArr.length - i - 1];
								}
								HdResArr[HdResArr.length - i - 1] = temp;
							}
							LOG(LL.D, "00 HdResArr[0]=" + HdResArr[0]);

							LOG(LL.D, "tmpResolution=" + tmpResolution);
							// Adding, an NVR status change, or a generic stored value ("QVGA",
							// "Sub", "false") moves the selection to the first entry after the
							// reversal.
							if (!EditFlag || prevIsNVR_Flag != IsNVR_Flag || tmpResolution.equals("QVGA") || tmpResolution.equals("Sub") || tmpResolution.equals("false"))
							{
							tvHighRes.setText(HdResArr[0]);
							tmpResolution = HdResArr[0];
							prevIsNVR_Flag = false;
							}
						}
					} 
				}
				
				String resolStr = PelmetraLib.getCgiVal(strResult, "Capability.Video.MobileResolution=");

				LOG("o.IsDVR="+o.IsDVR+", tmpObj.IsDVR="+tmpObj.IsDVR+", MobileResolution="+resolStr);
				// DVRs without NVR streams that report mobile resolutions use the sub-stream row.
				// A missing value defaults to "4CIF", which selects label 1; any other value
				// selects label 0.
				if ((tmpObj.IsDVR || (o.IsCloud && o.co.IsDVR)) && !resolStr.equals("") && !IsSupportNvrStream) {
					LOG(LL.I, "MobileResolution=" + resolStr);

					tvHighResTitle.setText(R.string.devSubStreamResol);
					llHighResolution.setVisibility(View.VISIBLE);
					tvHighRes.setFocusable(true);

					HdResArr = resolStr.split(",");
					for (int i = 0; i < (HdResArr.length/2); i++) {
						String temp = HdResArr[i];
						if (temp.indexOf("/") != -1) {
							temp = temp.split("/")[0];
							String temp2 = HdResArr[HdResArr.length - i - 1];
							HdResArr[i] = temp2.split("/")[0];
						} 
						else {
							HdResArr[i] = HdResArr[HdResArr.length - i - 1];
						}
						HdResArr[HdResArr.length - i - 1] = temp;
					}
					
					if (o.SubStreamResolution.equals("")) {
						o.SubStreamResolution = "4CIF";
					}
					
					tmpResolution = o.SubStreamResolution;
					LOG("tmpResolution=" + tmpResolution + ", SubStreamResolution=" + o.SubStreamResolution);
					if (tmpResolution.equals("4CIF")) {
						tvHighRes.setText(HdResDescArr[1]);
					} 
					else {
						tvHighRes.setText(HdResDescArr[0]);
					}
				}
			} 
			catch (Exception e) {
				LOG(LL.E, "Cap e=" + e.toString());
				e.printStackTrace();
			}
			
			// Non-NVR devices reach this line even on success. A pending save resumes only when
			// goFinishFlag is set; otherwise Save is re-enabled.
			checkToSave(false);
		}
	}
	
	/**
	 * Maps sub, live and record, in any case, to localized labels and returns other values
	 * unchanged, so "CIF" stays "CIF".
	 */
	private String getStreamTypeDesc(String strQuality) {
		String ret = strQuality;
		if (strQuality.equalsIgnoreCase("sub")) {
			ret = getString(R.string.nvrSubStream);
		} 
		else if (strQuality.equalsIgnoreCase("live")) {
			ret = getString(R.string.nvrLiveStream);
		} 
		else if (strQuality.equalsIgnoreCase("record")) {
			ret = getString(R.string.nvrRecordStream);
		}
		return ret;
	}
	
	// -------------- edit channel title --------------

	private class GetChannelTitleTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Reads every camera title as UTF-8 into o.ChannelTitle[1..VideoChNum], stores them, and
		 * reveals the edit icon. Slot 0 is left empty.
		 */
		@Override
		protected String doInBackground(Integer... params) {
			String strUri = "";
			String strResult = null;
			String loginAuth = "";
			try {
				strUri = "http://" + hostIp + "/cgi-bin/user/Config.cgi?action=get&category=DVR.Camera.*";
				loginAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
				LOG(LL.V, "GetChannelTitleTask uri=" + strUri);
				strResult = PelmetraLib.GetHttpResponseUTF8(strUri, loginAuth, o);
			} 
			catch (Exception e) {}
			return strResult;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			try {
				LOG(LL.I, "GetChannelTitleTask strResult=" + strResult);
				if (strResult != null) {
					o.ChannelTitle = new String[tmpObj.VideoChNum + 1];
					for (int idx = 1; idx <= tmpObj.VideoChNum; idx++) {
						o.ChannelTitle[idx] = PelmetraLib.getCgiVal(strResult, "DVR.Camera.CH" + idx + ".Title=");
					}
					PelmetraLib.updateChannelTitlePref(mContext, o);
					ImageView iv = (ImageView) findViewById(R.id.ivChTitleEdit);
					iv.setVisibility(View.VISIBLE);
					iv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							showChTitleList();
						}
					});
				}
			} 
			catch (Exception e) {}
		}
	}
	
	/**
	 * List row p edits channel p + 1. The preview cache is allocated here, before any edit dialog
	 * can use it.
	 */
	private void showChTitleList() {
		ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> item;
		for (int idx = 1; idx <= tmpObj.VideoChNum; idx++) {
			item = new HashMap<String, String>();
			item.put("ch_title", o.ChannelTitle[idx]);
			data.add(item);
		}
		
		SimpleAdapter dA = new SimpleAdapter(this, data, R.layout.device_list_title_simple_item,
				new String[] { "ch_title" }, new int[] { R.id.ch_title });
		ListView lv = new ListView(this);

		lv.setAdapter(dA);
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int idx, long id) {
				showEditChTitle(idx);
			}
		});
		
		selChTitleDialog = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.devDvrChTitle)
				.setView(lv).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		selChTitleDialog.show();
		
		if (chBmp == null) {
			chBmp = new Bitmap[tmpObj.VideoChNum + 1];
		}
	}
	
	/**
	 * View of the open edit dialog; the preview image and the font web view are looked up in it.
	 */
	private View DialogView;
	private EditText etChTitle;
	
	/**
	 * Opens the editor for one channel unless one is already showing. It shows the cached preview,
	 * or fetches a snapshot whose callback fills chBmp.
	 */
	private void showEditChTitle(int idx) {
		if (editChTitleDialog != null && editChTitleDialog.isShowing()) {
			return;
		}
		
		newFontCh = idx + 1;
		DialogView = View.inflate(this, R.layout.channel_title_edit_dialog, null);
		etChTitle = (EditText) DialogView.findViewById(R.id.etChTitle);
		etChTitle.setText(o.ChannelTitle[newFontCh]);
		// setText below fires this watcher again with the filtered title, which then passes the
		// rule.
		etChTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void onTextChanged(CharSequence str, int start, int before, int count) {
				String newTitle = etChTitle.getText().toString();
				
				if (newTitle.equals("")) {
					return;
				}
				
				if (PelmetraLib.isChTitleInvalid(newTitle)) {
					newTitle = etChTitle.getText().toString();
					etChTitle.setText(PelmetraLib.filterChTitleRule(newTitle));
				}
			}
		});
		
		editChTitleDialog = PelmetraLib.NewAlertDialogBuilder(this).setTitle(getString(R.string.devDvrChTitle) + " CH" + newFontCh)
				.setView(DialogView).setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startToEditChTitle();
					}
				}).create();
		editChTitleDialog.show();
		
		if (chBmp != null && chBmp.length > newFontCh && chBmp[newFontCh] != null) {
			ShowChPreview(chBmp[newFontCh]);
			return;
		}
		
		BitmapCacheManager mBCM = new BitmapCacheManager(mContext);
		String auth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
		mBCM.setLoginAuth(auth);
		mBCM.setGetImageCallback(new BitmapCacheManager.GetImageCallback() {
			@Override
			public void cbGetImage(Message msg) {
				if (msg.what == 1) {
					BitmapCacheInfo bci = (BitmapCacheInfo) msg.obj;
					chBmp[newFontCh] = bci.bitmap;
					ShowChPreview(chBmp[newFontCh]);
				}
			}
		});

		ArrayList<BitmapCacheInfo> listBci = new ArrayList<BitmapCacheInfo>();
		BitmapCacheInfo bci = new BitmapCacheInfo();
		bci.uniqueId = o.uniqueId;
		bci.channel = newFontCh;
		bci.url = PelmetraLib.getSnapshotUrl(tmpObj, newFontCh, hostIp);
		listBci.add(bci);
		mBCM.fetchBitmap(listBci);
	}
	
	private void ShowChPreview(Bitmap bm) {
		if (bm != null) {
			ImageView iv = (ImageView) DialogView.findViewById(R.id.ivPreview);
			if (iv != null) {
				iv.setImageBitmap(bm);
			}
		}
	}

	/**
	 * Does nothing for an empty or unchanged title. Otherwise it hides the channel list and loads
	 * a bundled page that renders the title into font bytes. The page returns them through the
	 * "android" bridge, and getUploadFontFileContentHandler takes over from there.
	 */
	private void startToEditChTitle() {
		newChStr = etChTitle.getText().toString();
		
		if (newChStr.equals("")) {
			return;
		}
		
		if (newChStr.equals(o.ChannelTitle[newFontCh])) {
			return;
		}
		
		newChFont = "ch" + newFontCh + "_L";
		if (selChTitleDialog != null) {
			try {
				selChTitleDialog.dismiss();
			} 
			catch (IllegalArgumentException e) {
			}
		}
		
		if (loadingDialog != null) {
			loadingDialog.show();
		}

		mWebView = (WebView) DialogView.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				PelmetraLib.showToast(mContext, R.string.connect_error_text);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
			}
		});
		
		mWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void getUploadFontFileContent(String s) {
				LOG("callback getUploadFontFileContent => s=" + s.length());
				getUploadFontFileStr = s + "";
				getUploadFontFileContentHandler.sendEmptyMessage(0);
			}
		}, "android");
		
		String url = "file:///android_asset/font/index.htm?";
		if (EagleEyes.IsOemUoi) {
			url += "fontsize=36&fontheight=40&";
		}
		// The title is URI-encoded and wrapped in quotes before the page reads it. Under the OEM
		// flag, font size parameters are added first.
		url += "title=\"" + Uri.encode(newChStr) + "\"";
		
		LOG("loadUrl() url=" + url);
		mWebView.loadUrl(url);
	}
	
	/**
	 * Runs on the main thread after the page callback. It turns the decimal list into bytes, so
	 * "72,-1,200" becomes 72, -1 and -56 (200 wraps when cast), then uploads them. On a parse
	 * error the loading dialog closes and the channel list comes back.
	 */
	private Handler getUploadFontFileContentHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String[] s = getUploadFontFileStr.split(",");
				LOG(LL.I, "s length = " + s.length);
				byte[] b = new byte[s.length];
				for (int i = 0; i < s.length; i++) {
					b[i] = (byte) Integer.parseInt(s[i], 10);
				}
				LOG(LL.I, "getUploadFontFileStatusHandler => Got Image. length = " + s.length);

				AsyncTask<byte[], ?, ?> upgradeToServerTask = new UpgradeToServerTask();
				PelmetraLib.executeAsyncTask(upgradeToServerTask, b);
			} 
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "getUploadFontFileStatusHandler()", e);
				if (loadingDialog != null) {
					loadingDialog.hide();
				}
				if (selChTitleDialog != null) {
					selChTitleDialog.show();
				}
			}
		}
	};

	/**
	 * Shows page alerts as native dialogs and confirms them at once so the page continues.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			try {
				LOG("MyWebChromeClient>>>" + message);
				PelmetraLib.NewAlertDialogBuilder(mContext).setIcon(R.drawable.ic_dialog_alert_holo_light)
						.setTitle(R.string.alert)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, null)
						.show();
				result.confirm();
			} 
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "MyWebChromeClient()", e);
			}
			return true;
		}
	}
	
	/**
	 * Uploads the font bytes as one multipart file named after newChFont, with Basic auth. A
	 * non-200 reply becomes "code\nmessage" so that onPostExecute can show the second line.
	 */
	private class UpgradeToServerTask extends AsyncTask<byte[], Integer, String> {
		@Override
		protected String doInBackground(byte[]... params) {
			String strUri = "";
			String strResult = null;
			try {
				byte[] bb = params[0];
				strUri = "http://" + hostIp + "/cgi-bin/supervisor/Firmware.cgi?action=upgrade_title_font";
				LOG(LL.V, "UpgradeToServerTask uri=" + strUri);

				String LINE_FEED = "\r\n";
				String fmText = "Content-Disposition: form-data; name=\"fd\"; filename=\"" + newChFont
						+ "\"" + LINE_FEED + "Content-Type: application/octet-stream" + LINE_FEED;

				String BOUNDARY = "--" + DEFINE_BOUNDARY + LINE_FEED;
				String boundaryEnd = "--" + DEFINE_BOUNDARY + "--" + LINE_FEED;

				// The sum equals the bytes written below: three line feeds, the opening boundary,
				// the part header, the data and the closing boundary. Every text part is ASCII, so
				// its character count is its byte count.
				int AllBlockSize = BOUNDARY.length() + fmText.length() + bb.length + boundaryEnd.length() + LINE_FEED.length() * 3;
				URL url = new URL(strUri);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Connection", "close");
				conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + DEFINE_BOUNDARY);
				conn.setRequestProperty("Accept", "*/*");
				String auth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
				conn.setRequestProperty("Authorization", "Basic " + auth);
				conn.setRequestProperty("Content-Length", AllBlockSize + "");
				conn.setUseCaches(false);
				conn.setConnectTimeout(30000);
				conn.setReadTimeout(30000);
				conn.setDoInput(true);
				conn.setDoOutput(true);

				DataOutputStream request = new DataOutputStream(conn.getOutputStream());
				request.writeBytes(LINE_FEED);
				request.writeBytes(BOUNDARY);
				request.writeBytes(fmText);
				request.writeBytes(LINE_FEED);
				request.write(bb);
				request.writeBytes(LINE_FEED);
				request.writeBytes(boundaryEnd);
				request.flush();
				request.close();

				int statusCode = conn.getResponseCode();
				if (statusCode == HttpURLConnection.HTTP_OK) {
					BufferedReader input = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					StringBuilder sb = new StringBuilder();
					String line = "";
					while ((line = input.readLine()) != null) {
						line += "\n";
						sb.append(line);
					}
					input.close();
					strResult = sb.toString();
				} 
				else {
					strResult = statusCode + "\n" + conn.getResponseMessage();
				}
			} 
			catch (Exception e) {
				LOG(LL.E, "UpgradeToServerTask E = " + e);
				e.printStackTrace();
			}
			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "UpgradeToServerTask strResult = " + strResult);
			String s = getString(R.string.msg_unknown_err);
			if (strResult == null) {
				s = getString(R.string.networkBad);
			}
			else {
				try {
					String[] sArr = strResult.split("\n");
					// A first line of "0" means the font was accepted, so the title itself is set
					// next. Otherwise the second line is shown; for example, "404\nNot Found"
					// shows "Not Found".
					if (sArr[0].equals("0")) {
						PelmetraLib.executeAsyncTask(new SetChannelTitleTask(), 0);
						return;
					}
					s = sArr[1];
				} 
				catch (Exception e) {}
			}
			
			if (loadingDialog != null) {
				loadingDialog.hide();
			}
			
			if (selChTitleDialog != null) {
				selChTitleDialog.show();
			}
			
			PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), s);
		}
	}
	
	/**
	 * Sets the title through Config.cgi. On success it stores the title in o, updates the cache
	 * when editing, shows the list again and saves the titles.
	 */
	private class SetChannelTitleTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String strUri = "";
			String strResult = null;
			String loginAuth = "";
			try {
				LOG(LL.V, "SetChannelTitleTask newChStr=" + newChStr);
				String str2 = PelmetraLib.MyURLEncoder(newChStr);
				strUri = "http://" + hostIp + "/cgi-bin/user/Config.cgi?action=set&DVR.Camera.CH" + newFontCh + ".Title=" + str2;
				loginAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
				LOG(LL.V, "SetChannelTitleTask uri=" + strUri);
				strResult = PelmetraLib.GetHttpResponse(strUri, loginAuth, o);
			} 
			catch (Exception e) {}
			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {
			if (loadingDialog != null) {
				loadingDialog.hide();
			}

			try {
				LOG(LL.I, "SetChannelTitleTask strResult=" + strResult);
				if (strResult == null || PelmetraLib.isErr(mContext, strResult)) {
					return;
				}

				o.ChannelTitle[newFontCh] = newChStr;
				if (EditFlag) {
					LiveCacheInfo.SetCacheInfo(mContext, o);
				}
				showChTitleList();
				PelmetraLib.updateChannelTitlePref(mContext, o);
			} 
			catch (Exception e) {}
		}
	}
	
	/**
	 * Fetches one channel's JPEG. The result is dropped when the user has moved to another
	 * channel, or when the body contains "ERROR:".
	 */
	private class ShowChPreviewTask extends AsyncTask<Integer, Integer, byte[]> {
		int ch = 1;

		@Override
		protected byte[] doInBackground(Integer... params) {
			String strUri = "";
			String loginAuth = "";
			byte[] iPhoneJpeg = null;
			try {
				ch = params[0];
				strUri = "http://" + hostIp + "/cgi-bin/guest/Video.cgi?media=JPEG" + PelmetraLib.getSnapshotParam(tmpObj, ch);
				loginAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
				LOG(LL.V, "ShowChPreviewTask uri=" + strUri);
				iPhoneJpeg = PelmetraLib.GetHttpBitmap(strUri, loginAuth);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			return iPhoneJpeg;
		}
		
		@Override
		protected void onPostExecute(byte[] strResult) {
			try {
				LOG(LL.I, "ShowChPreviewTask strResult=" + strResult);
				if (newFontCh != ch) {
					return;
				}
				
				Bitmap bm = null;
				if (strResult != null && PelmetraLib.ByteToString(strResult).indexOf("ERROR:") == -1) {
					bm = BitmapFactory.decodeByteArray(strResult, 0, strResult.length);
				}
				
				if (bm != null) {
					chBmp[newFontCh] = bm;
					ShowChPreview(chBmp[newFontCh]);
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	// -------------- edit channel title --------------

	public static void _CallbackFormDetail(String ip, String port, String user, String pwd, String mac) {
		// Fills the form from outside this class. It does nothing while the static fields have not
		// been set by onCreate.
		if (newIP == null) {
			return;
		}
		newIP.setText(ip);
		newPort.setText(port);
		newUser.setText(user);
		newPass.setText(pwd);
		newIP.requestFocus();
		tmpMAC = mac;
	}

	/**
	 * Loads a bundled page with URL-encoded credentials. The page returns the encrypted pair
	 * through the bridge; a load error sends an empty string to the same handler.
	 */
	private void getLiteIPCAMDES() {
		WebView myWebView = (WebView) findViewById(R.id.webview);
		myWebView.getSettings().setJavaScriptEnabled(true);
		myWebView.setWebChromeClient(new MyWebChromeClient());
		myWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				PelmetraLib.showToast(mContext, R.string.connect_error_text);
				Message message = new Message();
				message.what = 0;
				message.obj = "";
				getLiteIPCAMDESHandler.sendMessage(message);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {}
		});
	
		myWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void getEagleEyesLiteIPCAMDES(String str) {
					Message message = new Message();
					message.what = 0;
					message.obj = str;
					getLiteIPCAMDESHandler.sendMessage(message);
				}
		}, "android");

		String encodeUsername = PelmetraLib.UrlEncode(tmpUser);
		String encodePassword = PelmetraLib.UrlEncode(tmpPass);
		String url = "file:///android_asset/litedes/index.htm?username=" + encodeUsername;
		url += "&password=" + encodePassword;
		myWebView.loadUrl(url);
	}
	
	/**
	 * Pulls "username" and "password" out of the &-separated reply, sets the auth header and the
	 * "ip:port" URI, then tries the lite IPC login.
	 */
	private Handler getLiteIPCAMDESHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				
				String str = (String) msg.obj;
				o.liteipc.UsernameEncrypt = PelmetraLib.getParameter(str, "username", "&");
				o.liteipc.PasswordEncrypt = PelmetraLib.getParameter(str, "password", "&");

				o.LoginAuth = Base64Coder.encodeString(tmpUser + ":" + tmpPass);
				o.URI = tmpIP + ":" + tmpPort;
				StartTryLiteIPCLogin();
			} 
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "getLiteIPCAMDESHandler()", e);
			}
		}
	};
	
	/**
	 * Runs the lite IPC login on a worker thread with the two CGI calls in insertion order. A 200
	 * response configures a single-channel lite device. An error number above -1 is shown as a
	 * string resource. Any other result falls back to LoginTask.
	 */
	private void StartTryLiteIPCLogin() {
		
		 new Thread(new Runnable() {
				public void run() {
					try {
						final LinkedHashMap<String, String> CGIList = new LinkedHashMap<String, String>();
						CGIList.put("ipcLogin", "");
						CGIList.put("getNetworkConfig", "");
						
						new TryLiteIPCLogin(mContext, o, CGIList, new TryLiteIPCLoginCallBack(){
							@Override
							public void tryLoginComplete(LinkedHashMap<String, String> result) {

								
								o.isPelmetraLiteIPCFlag = false;
								int errMsg = Integer.parseInt(result.get("ipcLogin_ErrMsg"));
								int respCode = Integer.parseInt(result.get("ipcLogin_Code"));
					    	      if (respCode == 200) {
					    	    	  
					    	    	  llDevAudio.setVisibility(View.GONE);						  
					    	    	  llDevQuality.setVisibility(View.GONE);
					    	    	  tvGetType.setText("PELMETRA-ITS");
					    	    	  llHighResolution.setVisibility(View.VISIBLE);
					    	    	  tmpObj.DeviceTypeName = tvGetType.getText().toString(); 
					    	    	  
						                // Offers "low" and "high", preselecting the stored value
						                // and labeling it from HdResDescArr.
						                HdResArr = new String[2];
						                HdResArr[0] = "low";
						                HdResArr[1] = "high";
					    	    	  
					    	    	    tmpResolution = o.liteipc.Resolution;
					    	    	    int idx = PelmetraLib.finIndexOfStrArray(HdResArr, tmpResolution);
					    	    	    tvHighRes.setText(HdResDescArr[idx]);
					    	    	    
					    	    	    PelmetraLib.updateLiteIPCResponseInfo(CGIList, result, o);
					    	    	    										  
										o.isPelmetraLiteIPCFlag = true;										
										IsNVR_Flag = false;
										IsSupportNvrStream = false; 
										IsIPCam_Flag = false;
										
										// Empty replies give tmpObj default values; the fields
										// below then set the lite values.
										tmpObj = LiveCacheInfoPrepare.PrepareLoginCgiInfo(tmpObj, "");
										tmpObj = LiveCacheInfoPrepare.PrepareMachineCgiInfo(tmpObj, "", "");
										tmpObj = LiveCacheInfoPrepare.PrepareCapabilityCgiInfo(tmpObj, "");
										tmpObj.IsDvrMobileResolution = false;
										tmpObj.MAC = o.MAC;
										tmpObj.VideoChNum = 1;
										tmpObj.isPelmetraLiteIPCFlag = o.isPelmetraLiteIPCFlag;									
										tmpObj.GotCacheInfo = true;
										
										// Passes waitforSave itself as ok, so a pending save
										// resumes after success.
										checkToSave(waitforSave);
					    	          }
					    	          else if(errMsg > -1){
					    	        	  tvGetType.setText(errMsg);
					    	        	  checkToSave(waitforSave);					    	        	  
					    	          }
					    	          else {
					    	        	  goNextStartLogin();
					    	          }
					    	      }
								
							});
					} 
					catch (Exception e) {}
				}
			}).start();
	}
	
	private void goNextStartLogin() {
    	loginTask = new LoginTask();
    	PelmetraLib.executeAsyncTask(loginTask, 0);
	}
	
	/**
	 * Asks the server for the opposite of the current sharing state: "1" becomes "0", and anything
	 * else becomes "1".
	 */
	public class BuddyShareTask extends AsyncTask<Integer, Void, String> {
		String buddy_can_connect;
	
		public BuddyShareTask() {
			buddy_can_connect = "1";
			if (o.co.buddy_can_conn.equals("1")) {
				buddy_can_connect = "0";
			}
		}
		
		@Override
		protected String doInBackground(Integer... position) {
			String result = null;
			try {
				String uriAPI = "https://payment.vendor.example/cgi-bin/buddy.cgi?action=set_buddy_can_connect"
						+ "&account_id=" + PelmetraLib.pref_cloud_username;
				uriAPI += "&password=" + PelmetraLib.pref_cloud_password;
				uriAPI += "&UUID=" + o.co.uuid;
				uriAPI += "&buddy_can_connect=" + buddy_can_connect;
				LOG(LL.V, "BuddyShareTask UUID=" + o.co.uuid + ", buddy_can_connect=" + buddy_can_connect);
				result = PelmetraLib.GetHttpsResponse(uriAPI);
			} 
			catch (Exception ex) {
				PelmetraLib.ELog(getApplicationContext(), "BuddyShareTask doInBackground()", ex);
				result = null;
			}
			return result;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "BuddyShareTask result=" + strResult);

			if (loadingDialog != null) {
				loadingDialog.hide();
			}

			// A failed request flips the toggle back to match the unchanged state.
			if (strResult == null || PelmetraLib.isErr(mContext, strResult)) {
				tbBuddyShare.setChecked(!tbBuddyShare.isChecked());
				return;
			} 
			else {
				o.co.buddy_can_conn = buddy_can_connect;
				DeviceList.ListReloadFlag = true;
				// Turning sharing on with no buddies yet opens the wizard to add one.
				if ((o.co.buddy_count.equals("0")) && (buddy_can_connect.equals("1"))) {
					Intent it = new Intent(getApplicationContext(), CloudWizard.class);
					it.putExtra("cloud_mothod_key", "buddy");
					it.putExtra("cloud_buddy_key", "owner_add_buddy");
					it.putExtra("cloud_uuid", o.co.uuid);
					startActivity(it);
				}
			}
		}
	}
	
	/**
	 * Sends the Base64-encoded payload to the address-book service. On success it updates the
	 * local cloud data from strParam. For example, "item.ABC=c&Home&..." gives "ABC\n1\nHome".
	 * Unless waitforNattConn is set, it then finishes the screen whatever the result.
	 */
	public class UpdateAddressBookTask extends AsyncTask<String, Void, String> {
		public String strParam = "";

		@Override
		protected String doInBackground(String... cloudInfo) {
			String result = null;
			try {
				String data = cloudInfo[0];
				String uriAPI = "https://payment.vendor.example/cgi-bin/addressbook.cgi?action=update"
						+ "&account_id=" + PelmetraLib.pref_cloud_username;
				uriAPI += "&password=" + PelmetraLib.pref_cloud_password;
				uriAPI += "&data=" + Base64Coder.encodeString(data);
				uriAPI += "&sync_type=android";
				LOG(LL.V, "UpdateAddressBookTask action=update");
				result = PelmetraLib.GetHttpsResponse(uriAPI);
			} 
			catch (Exception ex) {
				PelmetraLib.ELog(getApplicationContext(), "UpdateAddressBookTask doInBackground()", ex);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "UpdateAddressBookTask result=" + strResult);

			if (!PelmetraLib.isErr(mContext, strResult)) {
				String uuid = strParam.split("=")[0].split("\\.")[1];
				String buddy = strParam.split("&")[1];
				String karg = uuid + "\n" + "1" + "\n" + buddy;
				PelmetraLib.UpdateCloudDataPref(mContext, karg, "Update");
			}
			
			if (!waitforNattConn) {
				if (loadingDialog != null) {
					loadingDialog.hide();
				}
				PelmetraLib.showToast(getApplicationContext(), R.string.DevEditOk);
				DeviceList.ListReloadFlag = true;
				finish();
			}
		}
	}

	/**
	 * Turns push notifications off on the device, using the object that getLiveOO_clone returned
	 * when the task was built.
	 */
	private class PushVideoOffTask extends AsyncTask<Integer, Integer, String> {
		LiveOO myOO;
		PushVideoOffTask(LiveOO obj) {
			myOO = PelmetraLib.getLiveOO_clone(obj);
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			String strUri = "";
			try {
				boolean isFirst = true;
				boolean canLoop = true;
				// At most two requests are sent. Video push off sends one request with
				// SystemAlert=1. Video on with status off sends one without it. Both on send a
				// second request with SystemAlert=1. A non-200 answer stops the loop.
				while (canLoop) {
					String c;
					String tokenID = "";
					String action = "OFF";
					String eventVal = "";
					eventVal += "action=" + action;
					eventVal += "&Sound=OFF";
					eventVal += "&MachineName=" + Base64CoderPush.encodeString(myOO.Title);
					eventVal += "&MultiLanguage=ON";
					
					eventVal += "&LockTime=" + PelmetraLib.getPhoneLocalSecs();
					
					if (DeviceList.HttpPushFlag) {
						tokenID = EagleEyes.PrefTokenID;
						eventVal += "&TokenID=" + tokenID;
						eventVal += "&DeviceType=PELMETRA";
					}
					else {
						tokenID = EagleEyes.DevRegisterID;
						eventVal += "&TokenID=" + EagleEyes.DevRegisterID;
						eventVal += "&DeviceType=FCM";
					}
					
					if (isFirst) {
						if (!myOO.PushVideoEnable.equals("true")) {
							eventVal += "&SystemAlert=1";
							canLoop = false;
						}
						else if (!myOO.PushStatusEnable.equals("true")) {
							canLoop = false;
						}
						isFirst = false;
					}
					else {
						eventVal += "&SystemAlert=1";
						canLoop = false;
					}
					
					// The newer method calls Notify.cgi directly; the older one sends the Notify
					// path Base64-encoded through SMSServer.cgi.
					if (myOO.NewPushMethod) {
						c = "http://" + myOO.URI + "/cgi-bin/supervisor/Notify.cgi?";
						strUri = c + eventVal;
					} 
					else {
						c = "http://" + myOO.URI + "/cgi-bin/supervisor/SMSServer.cgi?action=redirect&data=";
						strUri = c + Base64Coder.encodeString("/cgi-bin/Notify.cgi?" + eventVal);
						Log.d("DD", "/cgi-bin/Notify.cgi?" + eventVal);
					}
					String username = myOO.Username;
					String password = myOO.Password;
					String loginAuth = Base64Coder.encodeString(username + ":" + password);
					LOG(LL.V, "PushVideoOffTask uri=" + strUri);
					
					URL getUrl = new URL(strUri);
					HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					conn.setRequestMethod("GET");
					conn.setRequestProperty("Connection", "close");
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
					conn.setRequestProperty("Accept", "*/*");
					if (loginAuth != null && loginAuth.length() > 0) {
						conn.setRequestProperty("Authorization", "Basic " + loginAuth);
					}
					conn.setDoInput(true);
					
					int responseCode = conn.getResponseCode();
					if (!canLoop || responseCode != 200) {
						break;
					}
				}
			} 
			catch (Exception e) {
				Log.e("DD", "Exception=" + e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(LL.I, "PushVideoOffTask strResult = " + strResult);
		}
	}
	
	// Resolves hostIp when tmpIP is a hostname
	private class GetIPAddressFromHostnameTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * Builds hostIp in the background, leaving port 80 off; cloud devices use tmpURI instead.
		 * If resolution throws, hostIp keeps its earlier value. onPostExecute starts LoginTask in
		 * either case.
		 */
		@Override 
		protected String doInBackground(Integer... position) {
			String result = null;
			try {
				result = PelmetraLib.GetIPAddressFromHostname(tmpIP);
				hostIp = (o.IsCloud) ? tmpURI : (tmpPort.equals("80") ? result : result + ":" + tmpPort);
			} 
			catch (Exception ex) {	}
			return result;
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			tmpObj = EditFlag ? PelmetraLib.getLiveOO_clone(o) : new LiveOO();
			tmpObj.GotCacheInfo = false;
			loginTask = new LoginTask();
			PelmetraLib.executeAsyncTask(loginTask, 0);
		}
	}

	/**
	 * Requires all five fields. It then writes title, address, port, user, password and MAC on six
	 * lines, the layout that checkQRCodeResult reads. Each UTF-8 byte becomes one ISO-8859-1
	 * character, so "é" turns into two characters.
	 */
	private void generateQRCode() {
    	if (newTitle.getText().toString().isEmpty()) {
    		String msg = getString(R.string.devTitle) + " " + getString(R.string.not_be_empty);

    		final AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.error).setMessage(msg)
					.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.show();
			return;
		}

		if (newIP.getText().toString().isEmpty()) {
			final AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.error).setMessage(getString(R.string.devIPAdd) + " " + getString(R.string.not_be_empty))
					.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.show();
			return;
		}

		if (newPort.getText().toString().isEmpty()) {
			final AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.error).setMessage(getString(R.string.devPort) + " " + getString(R.string.not_be_empty))
					.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.show();
			return;
		}

		if (newUser.getText().toString().isEmpty()) {
			final AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.error).setMessage(getString(R.string.devUserName) + " " + getString(R.string.not_be_empty))
					.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.show();
			return;
		}

		if (newPass.getText().toString().isEmpty()) {
			final AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.error).setMessage(getString(R.string.devPassword) + " " + getString(R.string.not_be_empty))
					.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			alert.show();
			return;
		}

		String qr_string = new String(newTitle.getText().toString().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)
				+ "\n" + new String(newIP.getText().toString().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)
				+ "\n" + new String(newPort.getText().toString().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)
				+ "\n" + new String(newUser.getText().toString().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)
				+ "\n" + new String(newPass.getText().toString().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)
				+ "\n" + new String(tmpMAC.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		Intent intent = new Intent(this, PresentedQRCodeActivity.class);
        intent.putExtra("qr_string", qr_string);
        intent.putExtra("uniqueId", o.uniqueId);
        this.startActivity(intent);
    }
}
