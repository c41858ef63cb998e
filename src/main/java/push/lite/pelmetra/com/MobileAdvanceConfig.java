package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.HashMap;
import java.util.List;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import com.google.zxing.WriterException;
import java.io.File;
import java.io.FileOutputStream;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.text.DateFormatSymbols;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import android.widget.TimePicker;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import java.util.Locale;
import java.util.Map;
import java.net.URLEncoder;


/**
 * Activity for the advanced device configuration screen: storage disks,
 * user accounts, daylight saving settings, WiFi NVR setup and motion areas.
 */
public 
class MobileAdvanceConfig extends Activity implements TypeDefine{
	/**
	 * Set to this in onCreate and used by the handlers and tasks for toasts, dialogs, error
	 * logging and the storage root directory.
	 */
	private Context mContext = null;
	/**
	 * Guards the add-device poll: it is set only when a poll starts from GenQRCodeImageHandler or
	 * SetNvrChDetailTask, checked by WaitForAddDeviceOkHandler before each free-channel query, and
	 * cleared by showWizardWebView(false) and onDestroy, so a pending delayed message does nothing
	 * once the wizard is closed or the activity is gone.
	 */
	private boolean PollingAddDeviceOkFlag = false;

	/**
	 * Lets onTouchEvent finish the activity on the first touch outside the window only; it is
	 * cleared before finish so later touch events do not call finish again.
	 */
	private boolean TouchOutsizeToClose = true;
	/**
	 * Same value that openWiFiScan and onActivityResult use as a literal to match the scan
	 * screen's result to its request.
	 */
	private static final int REQUEST_CODE_WIFI_SCAN = 8088;
	/**
	 * Values of WiFiMode: 0 selects the access-point SSID and password, 1 the station pair, as
	 * showWiFiMode and SetWiFiInfoTask read them.
	 */
	private static final int MODE_AP = 0;
	private static final int MODE_ST = 1;
	/**
	 * First field of the reply GetApSsidByNvrTask builds for the wizard page; the task writes the
	 * same value as a literal.
	 */
	private static final String AP_GET_AP_SSID_BY_NVR_CMD = "162";
	/**
	 * First field of the reply GenQRCodeImageHandler sends to the wizard page after writing the QR
	 * image; the handler writes the same value as a literal.
	 */
	private static final String AP_GEN_QRCODE_IMG_CMD = "14"; /*Generate QRCode Image*/

	/**
	 * Must be set by the caller before launch; onCreate finishes at once when it is null, and
	 * reads entries 0 and 1 so that a false entry enables the channel 1 or channel 2 motion-area
	 * button.
	 */
	public static boolean[] bVLossNVR;
	/**
	 * Daylight-saving values last loaded from or saved to the device; the dialog labels are filled
	 * from these when it opens.
	 */
	private int iDsAdjustHH, iDsAdjustMM;
	private int iDsStartMonth, iDsStartWeek, iDsStartDay, iDsStartHH, iDsStartMM;
	private int iDsEndMonth, iDsEndWeek, iDsEndDay, iDsEndHH, iDsEndMM;
	/**
	 * Working copies edited by the daylight-saving pickers; saveDaylightSaving copies them into
	 * the iDs fields before sending, and GetDaylightSavingTask sets both sets together from the
	 * device reply.
	 */
	private int kDsAdjustHH, kDsAdjustMM;
	private int kDsStartMonth, kDsStartWeek, kDsStartDay, kDsStartHH, kDsStartMM;
	private int kDsEndMonth, kDsEndWeek, kDsEndDay, kDsEndHH, kDsEndMM;
	/**
	 * Per-channel state built by showDeviceChBtn: 0 for a channel not in the free list (its delete
	 * icon shows), 1 for the first free channel (its add icon shows and clickManualSave configures
	 * it), 2 for any later free channel (no icon).
	 */
	private int[] iNvrBoxMode;
	/**
	 * WiFi credentials read by GetWiFiInfoTask and kept static; showWiFiMode copies the AP or ST
	 * pair into the edit fields, and a scan result replaces sStSSID and clears sStPassword.
	 */
	private static String sStPassword;
	private static String sApPassword;
	private static String sStSSID;
	private static String sApSSID;
	/**
	 * Locale code handed to the wizard page as the Lang global after each page load.
	 */
	private String isoLan;
	/**
	 * Name tables for the daylight-saving pickers, filled on first use and kept static; the month,
	 * week and day indices in the iDs and kDs fields point into them.
	 */
	private static String[] sMonths;
	private static String[] sWeeks;
	private static String[] sWeekdays;

	/**
	 * Inflated content of the currently open daylight-saving or date/time dialog; each opening
	 * inflates a fresh view.
	 */
	private View DialogView, PickerDateTimerView;
	private WebView mWebViewWizard;

	/**
	 * Search results keyed by their position as a decimal string ("0", "1", ...), so
	 * showSearchList and applySearchItem look entries up by list row; LoadSearchDeviceList
	 * replaces the map before each scan.
	 */
	private HashMap<String, DeviceSearchOO> mSearchMap;

	/**
	 * Replaced in onCreate by the white and header_bg colours used for the selected and unselected
	 * WiFi mode tabs.
	 */
	private int textColorBtnOn = 0x00000000;
	private int textColorBtnOff = 0x00000000;
	/**
	 * Strings handed over from the wizard page's JavaScript callbacks, which run off the main
	 * thread, to the Handlers that process them on it.
	 */
	private String setWebActionStr = "";
	private String QRCodeImageStr = "";

	private ListView lvSearchList;
	private EditText etIpAddress, etPort, etUser, etPass, etSSID, etSsidPass, etAccUsername, etAccPass, etAccPassConfirm;
	private Button btnDeviceSearch, btnSave, btnManualSave, RefreshButton, btnWizard1, btnWizard2, btnWizard3, btnWizard4, btnMotion1, btnMotion2, btnMotionSave;
	private ImageButton btnGetPreview;
	private ImageView ivSearchBack, ivManualBack, ivDaylightSavingMore, ivPreview, ivMotionBack, ivStScan,
	ivAddBtnCh1, ivDelBtnCh1, ivAddBtnCh2, ivDelBtnCh2, ivAccountBack, ivAccEdit;
	private TextView tvDaylightDisplay, tvAdjustTime, tvStartTimeMonth, tvStartTimeWeek, tvStartTimeDay,
	tvStartTimeTime, tvEndTimeMonth, tvEndTimeWeek, tvEndTimeDay, tvEndTimeTime, tvMode, tvBtnST, tvBtnAP, tvAccEdit,
	tvTimeZone, tvSystemTime, tvVendor, tvLifeTime, tvUserLevel;
	private ToggleButton tbRecAudio, tbDaylightSavingEn, tbEventRec, tbDevAudio, tbManualRec;
	public LinearLayout llWiFiNvrManual, llWiFiNvrLocalSearch, llAccountList, llMotionBtn, 
	llWizardWebView, llCloudWizard, llMotionWebView;
	private LinearLayout llStorageBox, llAccountContentList, llAccEdit, llAccAdd;
	private WebView wvMotionWebView;
	/**
	 * Row views from showStorageInfo in disk order; GetHddInfoTask writes format progress into
	 * HddView[keyIndex] while polling.
	 */
	private View[] HddView;
	private View[] AccView;
	private List<HddOO> HddList;
	private List<AccountOO> mAccountList;
	/**
	 * JavaScript function names from the most recent setButton callback of either page; button n
	 * calls entry n-1, so whichever page reported last decides what the buttons call.
	 */
	private String[] btnResponseFunction;
	/**
	 * Disk, row index and action ("clean", "umount" or "mount") of the pending storage operation,
	 * stored by SetHddAction and read by SetHddActionTask and every GetHddInfoTask poll.
	 */
	HddOO keyHddOO;
	int keyIndex = 0;
	String keyAction = "";
	/**
	 * Free-channel list last passed to showDeviceChBtn; the add poll compares fresh lists against
	 * it, and a successful delete prepends the removed channel to it.
	 */
	String strFreeCh = "";
	/**
	 * Choice labels for the account and manual-add dialogs; sVendor is filled by GetVendorsTask,
	 * and sLifeTimeDesc comes from the UserLifeTime resource array on first use.
	 */
	private String[] sUserLevelDesc;
	private String[] sLifeTimeDesc;
	private String[] sVendor;
	/**
	 * Created on demand by showLoadingDialog(true) and set back to null each time it is dismissed.
	 */
	private ProgressDialog loadingDialog;
	/**
	 * Raw button description from a page's setButton callback, names and functions separated by a
	 * tab with '&' between entries, read by setButtonHandler or setButtonMotionHandler.
	 */
	private String btnResponseStr = "";

	/**
	 * View ids the setButton handlers assign to the page buttons so the click listeners can switch
	 * on them; after setId the R.id lookups no longer find those buttons, which is why they are
	 * cached in fields.
	 */
	private final int BTN1 = 1001; // setButtonHandler
	private final int BTN2 = 1002; // setButtonHandler
	private final int BTN3 = 1003; // setButtonHandler
	private final int BTN4 = 1004; // setButtonHandler
	/**
	 * A real tab character that splits button names from function names; a setButton string made
	 * of this character alone hides the button bar.
	 */
	private final String BST_ITEM = "\t";
	/**
	 * Separates entries inside each half of a button description, and items of a web action
	 * string.
	 */
	private final String BSP_ITEM = "&";
	/**
	 * Separates the fields of the text encoded into the QR image.
	 */
	private final String PC_ITEM = ";";
	/**
	 * Two characters, a backslash followed by 't', placed between reply fields;
	 * WebComObject_SetCloudDeviceConfigInfo turns each into a real tab before the page sees it.
	 */
	private final String RET_ITEM = "\\t";
	/**
	 * Date and time chosen in the system-time dialog, with the month 1-based; SetServerTimeTask
	 * sends them unpadded.
	 */
	private int dateYY = 0, dateMM = 0, dateDD = 0;
	private int newHH = 0, newMM = 0, newSS = 0;
	/**
	 * Row of GMTArr for the shown time zone, set by GetGMT from the device reply and by
	 * SetTimeZone from the picker.
	 */
	private int indexTimeZone = 0;
	/**
	 * Selected indices in the user-level list (0 to 3) and lifetime list (0 to 5), turned back
	 * into device strings by GetUserLevelVal and GetLifeTimeVal.
	 */
	private int iUserLevel = 0, iLifeTime = 0;
	private boolean bDsEnable = false;
	/**
	 * The level and lifetime pickers only store a pick while one of these is set; enAccEditFlag
	 * also puts the account list into delete mode and makes a tapped account open an editable
	 * dialog.
	 */
	private boolean enAccAddFlag = false;
	private boolean enAccEditFlag = false;

	/**
	 * 0 for AP and 1 for ST; set from the device's OPMode and by the mode tabs.
	 */
	private static int WiFiMode;
	/**
	 * Private and never reassigned in this class, so it stays true: onCreate binds only the tvMode
	 * label, and the WiFi fields show and save the AP pair; the false branch uses the AP/ST tabs
	 * and the scan icon instead.
	 */
	private static boolean OnlyAPCanBeEdit = true;

	/**
	 * Must be set by the caller before launch; onCreate finishes when it is null, and every
	 * request is built from its URI and LoginAuth.
	 */
	public static LiveOO o;

	/**
	 * Receives the message posted two seconds after a time-zone change or force sync and starts a
	 * sync-status query; GetTimeSyncStatusTask posts here again while the device still reports
	 * syncing.
	 */
	Handler waitForTimeSyncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GetTimeSyncStatusTask getTimeSyncTask = new GetTimeSyncStatusTask();
			PelmetraLib.executeAsyncTask(getTimeSyncTask, new Integer[]{0});
		}
	};

	/**
	 * Drives storage polling: each message starts GetHddInfoTask with argument 1, which checks
	 * progress or status of the pending action and then posts here again after a second or ends
	 * with a full refresh.
	 */
	Handler waitForGetHddInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GetHddInfoTask getHddInfoTask = new GetHddInfoTask();
			PelmetraLib.executeAsyncTask(getHddInfoTask, new Integer[]{1});
		}
	};
	
	/**
	 * Shared listener for the back icons, WiFi mode tabs, scan icon, channel add and delete icons
	 * and the motion save button, dispatched by view id.
	 */
	private View.OnClickListener clickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivAccountBack:
				showAccountList(false);
				break;
			case R.id.ivManualBack:
				showWiFiNvrManualForm(false);
				break;
			case R.id.ivSearchBack:
				showWiFiNvrLocalSearchForm(false);
				break;
			case R.id.tvBtnST:
				setWiFiMode(1);
				break;
			case R.id.tvBtnAP:
				setWiFiMode(0);
				break;
			case R.id.ivStScan:
				openWiFiScan();
				break;
			case R.id.ivDelBtnCh1:
				showNvrDelChConfirm(1);
				break;
			case R.id.ivDelBtnCh2:
				showNvrDelChConfirm(2);
				break;
			// Both add icons open the same wizard and pass no channel; a manual add later picks
			// the channel from iNvrBoxMode.
			case R.id.ivAddBtnCh1:
				clickNvrBoxAddCh();
				break;
			case R.id.ivAddBtnCh2:
				clickNvrBoxAddCh();
				break;
			case R.id.ivMotionBack:
				showMotionWebView(false);
				break;
			case R.id.btnMotionSave:
				clickMotionSave();
				break;
			}
		}
	};

	/**
	 * Rebuilds the wizard's button bar from btnResponseStr on the main thread. Example:
	 * "Next&Back", a tab, then "goNext&goBack" gives names {Next, Back} and functions {goNext,
	 * goBack}, so button 1 shows Next and calls goNext(), button 2 shows Back and calls goBack(),
	 * and buttons 3 and 4 are hidden.
	 */
	private Handler setButtonHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LOG(LL.I, "setButtonHandler => '" + btnResponseStr + "'");
				// A lone tab means no buttons, so the whole bar is hidden.
				if (btnResponseStr.equals(BST_ITEM)) { // 收列面板
					llCloudWizard.setVisibility(View.GONE);
				} else {
					llCloudWizard.setVisibility(View.VISIBLE);
					String[] btn_array = btnResponseStr.split(BST_ITEM);
					// Without exactly one tab, or with name and function counts that differ, the
					// bar stays visible with its buttons unchanged.
					if (btn_array.length != 2) {
						return;
					}
					String[] btn_name_list = btn_array[0].split(BSP_ITEM);
					btnResponseFunction = btn_array[1].split(BSP_ITEM);
					if (btn_name_list.length != btnResponseFunction.length) {
						return;
					}
					
					// Each button is looked up once and kept, because setId below replaces its
					// R.id value and a later lookup would return null.
					if (btnWizard1 == null) {
						btnWizard1 = (Button) findViewById(R.id.btnWizard1);
					}
					if (btnWizard2 == null) {
						btnWizard2 = (Button) findViewById(R.id.btnWizard2);
					}
					if (btnWizard3 == null) {
						btnWizard3 = (Button) findViewById(R.id.btnWizard3);
					}
					if (btnWizard4 == null) {
						btnWizard4 = (Button) findViewById(R.id.btnWizard4);
					}
					
					// Only four buttons exist, so names past the fourth are accepted but get no
					// button.
					if (btnWizard1 != null) {
						btnWizard1.setVisibility(View.VISIBLE);
						btnWizard1.setText(btn_name_list[0]);
						btnWizard1.setId(BTN1);
						btnWizard1.setOnClickListener(clickWizardBtn);						
					}
					if (btn_name_list.length > 1) {
						if (btnWizard2 != null) {
							btnWizard2.setVisibility(View.VISIBLE);
							btnWizard2.setText(btn_name_list[1]);
							btnWizard2.setId(BTN2);
							btnWizard2.setOnClickListener(clickWizardBtn);
						}
					} else {
						if (btnWizard2 != null) {
							btnWizard2.setVisibility(View.GONE);
						}
					}
					if (btn_name_list.length > 2) {
						if (btnWizard3 != null) {
							btnWizard3.setVisibility(View.VISIBLE);
							btnWizard3.setText(btn_name_list[2]);
							btnWizard3.setId(BTN3);
							btnWizard3.setOnClickListener(clickWizardBtn);						
						}
					} else {
						if (btnWizard3 != null) {
							btnWizard3.setVisibility(View.GONE);
						}
					}
					if (btn_name_list.length > 3) {
						if (btnWizard4 != null) {
							btnWizard4.setVisibility(View.VISIBLE);
							btnWizard4.setText(btn_name_list[3]);
							btnWizard4.setId(BTN4);
							btnWizard4.setOnClickListener(clickWizardBtn);						
						}
					} else {
						if (btnWizard4 != null) {
							btnWizard4.setVisibility(View.GONE);
						}		
					}

				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "setButtonHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Runs the function for the pressed button as name + "();" inside the wizard WebView; an entry
	 * missing from btnResponseFunction throws and is only logged.
	 */
	private View.OnClickListener clickWizardBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case BTN1:
					CallWebFunction(btnResponseFunction[0] + "();");
					break;
				case BTN2:
					CallWebFunction(btnResponseFunction[1] + "();");
					break;
				case BTN3:
					CallWebFunction(btnResponseFunction[2] + "();");
					break;
				case BTN4:
					CallWebFunction(btnResponseFunction[3] + "();");
					break;
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "clickWizardBtn()", e);
			}
		}
	};
	
	/**
	 * Moves the page's AP request onto the main thread, where the AsyncTask is started;
	 * GetApSsidByNvrTask then answers the page itself.
	 */
	private Handler GetApSsidByNvrHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		GetApSsidByNvrTask getApSsidByNvrTask = new GetApSsidByNvrTask();	
		PelmetraLib.executeAsyncTask(getApSsidByNvrTask, new String[0]);
	}};
	
	/**
	 * Encodes QRCodeImageStr as a QR bitmap, writes it under the app root as qrcode/qrcode.png,
	 * and replies to the page with 14, a status of 0 on success or -1 on failure, and the file
	 * path, joined by RET_ITEM. It also starts the add-device poll, which ends once the
	 * free-channel list changes.
	 */
	private Handler GenQRCodeImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			File destf = null;
			String backStr = "";
			String backValue = "-1";
			try {
				LOG(LL.I, "GenQRCodeImageHandler => ");
				Bitmap bm = PelmetraLib.EncodeAsBitmap(QRCodeImageStr);
				
				String dir = PelmetraLib.getRootDir(mContext);
				File destDir = new File(dir + "/qrcode");
				destDir.mkdirs();
				destf = new File(destDir, "qrcode.png");
				// The old image is deleted first so the fixed path holds only the latest code.
				if (destf.exists()) {
					destf.delete();
				}
				FileOutputStream out = new FileOutputStream(destf);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				// The confirm id is the text after ':' in the fourth ';'-separated field and is
				// only logged; a shorter string fails here without affecting the reply.
				try {
					String QRCodeConfirmId = QRCodeImageStr.split(PC_ITEM)[3].split(":")[1];
					LOG(LL.E, "GenQRCodeImageHandler QRCodeConfirmId=" + QRCodeConfirmId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				LOG(LL.I, "GenQRCodeImageHandler file=" + destf);
				backValue = "0";
				
			} catch (WriterException e) {
				PelmetraLib.ELog(mContext, "GenQRCodeImageHandler() WriterException", e);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "GenQRCodeImageHandler()", e);
			}
			
			// The flag keeps repeated QR requests from starting a second poll loop alongside the
			// first.
			if (PollingAddDeviceOkFlag == false) {
				PollingAddDeviceOkFlag = true;
				WaitForAddDeviceOkHandler.sendEmptyMessageDelayed(0, 5 * 1000);
			}
			backStr = "14" + RET_ITEM + backValue + RET_ITEM + destf;
			LOG(LL.I, "backStr=" + backStr);
			WebComObject_SetCloudDeviceConfigInfo(backStr);
		}
	};
	
	/**
	 * Each tick queries free channels in compare mode (argument 1); the task posts here again
	 * after two seconds until the list differs from strFreeCh, and a tick arriving after the flag
	 * is cleared does nothing, which ends the loop.
	 */
	Handler WaitForAddDeviceOkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (PollingAddDeviceOkFlag) {
				GetNvrBoxFreeChTask GetNvrBoxFreeChTask = new GetNvrBoxFreeChTask();
				PelmetraLib.executeAsyncTask(GetNvrBoxFreeChTask, new Integer[]{1});
			}
		}
	};
	
	/**
	 * Closes the wizard when the text between the first and any second '=' holds an '&'-separated
	 * item equal to Finish. Example: "act=Next&Finish" gives {Next, Finish} and closes it;
	 * "act=Next" leaves it open; a string without '=' throws on the index and is only logged.
	 */
	private Handler showWebActionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LOG(LL.I, "showWebActionHandler => '" + setWebActionStr + "'");
				boolean showOk = false;
				String action = setWebActionStr.split("=")[1];
				String[] action_array = action.split(BSP_ITEM);
				for (int i = 0; i < action_array.length; i++) {
					if (action_array[i].equals("Finish")) { showOk = true; }
				}
				if (showOk) {
					showWizardWebView(false);
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "showWebActionHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Switches from the wizard to the manual add form: hides the wizard, which also clears the
	 * poll flag, binds the form's views and listeners on first use, shows the form, and loads the
	 * vendor list behind the loading dialog.
	 */
	private Handler selWiFiNvrAddChManualModeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LOG(LL.I, "selWiFiNvrAddChManualModeHandler!!!");
				showWizardWebView(false);
				
				// Each view is bound only while its field is null, so reopening the form does not
				// stack a second TextWatcher or click listener.
				if (llWiFiNvrManual == null) {
					llWiFiNvrManual = (LinearLayout) findViewById(R.id.llWiFiNvrManual);
				}
				if (ivManualBack == null) {
					ivManualBack = (ImageView) findViewById(R.id.ivManualBack);
					ivManualBack.setOnClickListener(clickButton);
				}
				if (tvVendor == null) {
					tvVendor = (TextView) findViewById(R.id.tvVendor); 
					tvVendor.setOnClickListener(new View.OnClickListener() {
	            		@Override
	            		public void onClick(View v) {
	            			clickSetVendor();
	            		}
	            	});
				}
				if (etIpAddress == null) {
					etIpAddress = (EditText) findViewById(R.id.etIpAddress); 
				}
				if (etPort == null) {
					etPort = (EditText) findViewById(R.id.etPort); 
				}
				if (etUser == null) {
					etUser = (EditText) findViewById(R.id.etUsername); 
					etUser.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							// Strips invalid input as it is typed. Example: typing '#' after "ab"
							// gives str "ab#", start 2, count 1, filterChar "#" and filterStr
							// "ab", and the cursor returns to 2. Every occurrence of the inserted
							// text is removed, not only the new one.
							String str = s.toString();
							if (str.equals("") == false) {
								if (PelmetraLib.isUserNameInvalid(str)) {
							    	String filterChar = str.substring(start, start + count);
							    	String filterStr = str.replace(filterChar, "");
							        LOG("InvalidString -> str = " + str + ", start = " + start + ", before = " + before + ", count = " + count + ", filterChar = " + filterChar + ", filterStr = " + filterStr);
							        // clear fires this watcher with empty text, which the first
							        // check skips, and append then writes the filtered text.
							        etUser.getText().clear();
							        etUser.append(filterStr);
							        etUser.setSelection(start);
							    }
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

						@Override
						public void afterTextChanged(Editable s) {}
			        });
				}
				if (etPass == null) {
					etPass = (EditText) findViewById(R.id.etPassword); 
					etPass.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							String str = s.toString();
							if (str.equals("") == false) {
								if (PelmetraLib.isUserNameInvalid(str)) {
									String filterChar = str.substring(start, start + count);
							    	String filterStr = str.replace(filterChar, "");
							        LOG("InvalidString -> str = " + str + ", start = " + start + ", before = " + before + ", count = " + count + ", filterChar = " + filterChar + ", filterStr = " + filterStr);
							        // setText re-enters this watcher with the filtered text before
							        // the cursor is restored.
							        etPass.setText(filterStr);
							        etPass.setSelection(start);
							    }
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

						@Override
						public void afterTextChanged(Editable s) {}
			        });
				}
				if (tbDevAudio == null) {
					tbDevAudio = (ToggleButton) findViewById(R.id.tbDevAudio); 
				}
				if (btnDeviceSearch == null) {
					btnDeviceSearch = (Button) findViewById(R.id.btnDeviceSearch); 
					btnDeviceSearch.setOnClickListener(new View.OnClickListener() {
	            		@Override
	            		public void onClick(View v) {
	            			clickDeviceSearch();
	            		}
	            	});
				}
				if (btnManualSave == null) {
					btnManualSave = (Button) findViewById(R.id.btnManualSave); 
					btnManualSave.setOnClickListener(new View.OnClickListener() {
	            		@Override
	            		public void onClick(View v) {
	            			clickManualSave();
	            		}
	            	});
				}
				if (btnGetPreview == null) {
					btnGetPreview = (ImageButton) findViewById(R.id.btnGetPreview); 
					btnGetPreview.setOnClickListener(new View.OnClickListener() {
	            		@Override
	            		public void onClick(View v) {
	            			clickManualPreview();
	            		}
	            	});
				}
				if (ivPreview == null) {
					ivPreview = (ImageView) findViewById(R.id.ivPreview); 
				}
				// The form is shown before the vendor request returns; GetVendorsTask fills the
				// vendor label and hides the loading dialog.
				showWiFiNvrManualForm(true);
				
				showLoadingDialog(true);
				GetVendorsTask GetVendorsTask = new GetVendorsTask();
				PelmetraLib.executeAsyncTask(GetVendorsTask, new String[0]);

			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "selWiFiNvrAddChManualModeHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	String mMotionArea = "QVGA";
	String mMaskArea = "";
	String mSnapshotImagePath = "";
	int mMotionCh = 1;	
	
	private Handler setMotionSnapshotImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		
			try {
				LOG(LL.I, "setMotionSnapshotImageHandler...");
				byte[] byteimg = (byte[]) msg.obj;
				Bitmap bm = null;
				if ((byteimg != null) && (PelmetraLib.ByteToString(byteimg).indexOf("ERROR:") == -1)) {
					bm = BitmapFactory.decodeByteArray(byteimg, 0, byteimg.length);
				}
				LOG(LL.I, "GetSnapshotImageTask bm=" + bm);
				if (bm == null) {
					// Returning here skips opening the motion view below.
					showLoadingDialog(false);
					return;
				}
				String dir = PelmetraLib.getRootDir(mContext);
				File destDir = new File(dir + "/snapshot");
				destDir.mkdirs();
				String filename = "ch" + mMotionCh + ".jpg";
				File destf = new File(destDir, filename);
				if (destf.exists()) {
					destf.delete();
				}
				FileOutputStream out = new FileOutputStream(destf);
				bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
				out.close();
				LOG(LL.I, "GetSnapshotImageTask saved file=" + destf);
				mSnapshotImagePath = "file://" + destf;

			} catch (Exception e){
				e.printStackTrace();
			}				
			showLoadingDialog(false);
			showMotionWebView(true);
			loadMotionWebView(mMotionCh);
		}
	};
	
	/**
	 * Runs on the main thread after the motion page reports its mask through ApplyMotionArea, and
	 * sends mMaskArea for mMotionCh through SetMaskAreaTask, which closes the editor on a good
	 * reply.
	 */
	private Handler setApplyMotionAreaHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				LOG(LL.I, "setApplyMotionAreaHandler => '" + mMaskArea + "'");
				SetMaskAreaTask SetMaskAreaTask = new SetMaskAreaTask();
				PelmetraLib.executeAsyncTask(SetMaskAreaTask, new Integer[]{0});
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "setApplyMotionAreaHandler()", e);
			}
		}
	};
	
	/**
	 * Parses btnResponseStr like setButtonHandler, but for the motion editor's bar with two
	 * buttons, so only the first two entries get a button; it also overwrites btnResponseFunction.
	 */
	private Handler setButtonMotionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LOG(LL.I, "setButtonMotionHandler => '" + btnResponseStr + "'");
				if (btnResponseStr.equals(BST_ITEM)) { // 收列面板
					llMotionBtn.setVisibility(View.GONE);
				} else {
					llMotionBtn.setVisibility(View.VISIBLE);
					String[] btn_array = btnResponseStr.split(BST_ITEM);
					if (btn_array.length != 2) {
						return;
					}
					String[] btn_name_list = btn_array[0].split(BSP_ITEM);
					btnResponseFunction = btn_array[1].split(BSP_ITEM);
					if (btn_name_list.length != btnResponseFunction.length) {
						return;
					}
					
					if (btnMotion1 == null) {
						btnMotion1 = (Button) findViewById(R.id.btnMotion1);
					}
					if (btnMotion2 == null) {
						btnMotion2 = (Button) findViewById(R.id.btnMotion2);
					}

					if (btnMotion1 != null) {
						btnMotion1.setVisibility(View.VISIBLE);
						btnMotion1.setText(btn_name_list[0]);
						btnMotion1.setId(BTN1);
						btnMotion1.setOnClickListener(clickMotionBtn);						
					}
					if (btn_name_list.length > 1) {
						if (btnMotion2 != null) {
							btnMotion2.setVisibility(View.VISIBLE);
							btnMotion2.setText(btn_name_list[1]);
							btnMotion2.setId(BTN2);
							btnMotion2.setOnClickListener(clickMotionBtn);
						}
					} else {
						if (btnMotion2 != null) {
							btnMotion2.setVisibility(View.GONE);
						}
					}

				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "setButtonHandler()", e);
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Runs the function for button 1 or 2 inside the motion WebView.
	 */
	private View.OnClickListener clickMotionBtn = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case BTN1:
					CallMotionWebFunction(btnResponseFunction[0] + "();");
					break;
				case BTN2:
					CallMotionWebFunction(btnResponseFunction[1] + "();");
					break;
				}
			} catch (Exception e) {
				PelmetraLib.ELog(mContext, "clickMotionBtn()", e);
			}
		}
	};

	/**
	 * One device account: UserName and Level come from a ".Level=" line of the PwdGrp list and
	 * Lifetime from the next ".Lifetime=" line.
	 */
	private class AccountOO{
		public String UserName = "";
		public String Level = "";
		public String Lifetime = "";

		public AccountOO() {
			this.UserName = "";
			this.Level = "";
			this.Lifetime = "";
		}
	}

	/**
	 * One disk from the hdd_physical_info reply: key is the parameter name that opens its group,
	 * hddno is sent back in Hdd.cgi actions (1 until an _index entry sets it), and FreeSize is
	 * already formatted as GB text.
	 */
	public class HddOO implements Cloneable{
		public int hddno = 1;
		public String key = "";
		public String Type = "";
		public String Status = "";
		public String TotalSize = "";
		public String FreeSize = "";

		/**
		 * Shallow copy through Object.clone, which Cloneable allows; the parser stores copies in
		 * HddList.
		 */
		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		public HddOO() {
			this.hddno = 1;
			this.key = "";
			this.Type = "";
			this.Status = "";
			this.TotalSize = "";
			this.FreeSize = "";
		}
	}
	/**
	 * Writes under the tag AdvanceConfig at the given level; the one-argument form below uses
	 * LL.D.
	 */
	private void LOG(LL level, String msg) {
		PelmetraLib.LOG(level, "AdvanceConfig", msg);
	}

	private void LOG(String msg) {
		PelmetraLib.LOG(LL.D, "AdvanceConfig", msg);
	}

	/**
	 * Picks the HD or mobile layout, theme and orientation, binds the main form and its listeners,
	 * then starts the read chain behind the loading dialog; requestWindowFeature has to run before
	 * setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		PelmetraLib.TranslateAnimation(this, true);
		if (DeviceList.HD_MODE) {
			setTheme(R.style.HD_ActivityMask);
			setContentView(R.layout.mobile_advance_config_hd);
			((ImageView) findViewById(R.id.ivWinClose))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});

			((Button) findViewById(R.id.btnClose))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							finish();
						}
					});
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setTheme(R.style.MobileActEmpty);
			PelmetraLib.SetStatusBarBgColor(this);
			setContentView(R.layout.mobile_advance_config);
			((ImageView) findViewById(R.id.ivBack))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		mContext = this;
		// Every request reads o, so without both statics the screen shows a toast and closes
		// before binding anything else.
		if (o == null || bVLossNVR == null) {
			PelmetraLib.showUnknowToast(this);
			finish();
			return;
		}
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		textColorBtnOn = getResources().getColor(R.color.white);
		textColorBtnOff = getResources().getColor(R.color.header_bg);
		tbManualRec = (ToggleButton) findViewById(R.id.tbManualRec);
		tbEventRec = (ToggleButton) findViewById(R.id.tbEventRec);
		tbRecAudio = (ToggleButton) findViewById(R.id.tbRecAudio);

		if (OnlyAPCanBeEdit) {
			tvMode = (TextView) findViewById(R.id.tvMode);
		} else {
			tvBtnAP = (TextView) findViewById(R.id.tvBtnAP);
			tvBtnST = (TextView) findViewById(R.id.tvBtnST);
		}
		etSSID = (EditText) findViewById(R.id.etSSID);
		etSsidPass = (EditText) findViewById(R.id.etSsidPass);
		ivStScan = (ImageView) findViewById(R.id.ivStScan);
		tvSystemTime = (TextView) findViewById(R.id.tvSystemTime);
		tvSystemTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickSystemTime();
			}
		});
		tvTimeZone = (TextView) findViewById(R.id.tvTimeZone);
		tvTimeZone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickTimeZone();
			}
		});

		tvDaylightDisplay = (TextView) findViewById(R.id.tvDaylightDisplay);
		ivDaylightSavingMore = (ImageView) findViewById(R.id.ivDaylightSavingMore);
		ivDaylightSavingMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clickDaylightSavingMore();
			}
		});

		llStorageBox = (LinearLayout) findViewById(R.id.llStorageBox);
		// Sized by o.VideoChNum; showDeviceChBtn rebuilds it when the free-channel list arrives.
		iNvrBoxMode = new int[o.VideoChNum];

		ivAddBtnCh1 = (ImageView) findViewById(R.id.ivAddBtnCh1);
		ivDelBtnCh1 = (ImageView) findViewById(R.id.ivDelBtnCh1);
		ivAddBtnCh2 = (ImageView) findViewById(R.id.ivAddBtnCh2);
		ivDelBtnCh2 = (ImageView) findViewById(R.id.ivDelBtnCh2);

		ivAddBtnCh1.setOnClickListener(clickButton);
		ivDelBtnCh1.setOnClickListener(clickButton);
		ivAddBtnCh2.setOnClickListener(clickButton);
		ivDelBtnCh2.setOnClickListener(clickButton);

		// A false entry enables and wires the channel's motion-area button; otherwise it keeps the
		// state the layout gives it.
		if (!bVLossNVR[0]) {
			Button btnMotionAreaCh1 = ((Button) findViewById(R.id.btnMotionAreaCh1));
			btnMotionAreaCh1.setEnabled(true);
			btnMotionAreaCh1
					.setTextColor(getResources().getColor(R.color.button_text));
			btnMotionAreaCh1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SetMotionArea(1);
				}
			});
		}

		if (!bVLossNVR[1]) {
			Button btnMotionAreaCh2 = ((Button) findViewById(R.id.btnMotionAreaCh2));
			btnMotionAreaCh2.setEnabled(true);
			btnMotionAreaCh2
					.setTextColor(getResources().getColor(R.color.button_text));
			btnMotionAreaCh2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SetMotionArea(2);
				}
			});
		}
		btnSave = ((Button) findViewById(R.id.btnSave));
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveConfig();
			}
		});

		((Button) findViewById(R.id.btnForceSync))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickForceSync();
					}
				});

		((Button) findViewById(R.id.btnAccount))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickAccount();
					}
				});
		((Button) findViewById(R.id.btnFindMe))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickFindMe();
					}
				});

		((Button) findViewById(R.id.btnResetAll))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						clickResetAll();
					}
				});
		// btnSave stays disabled until the chain's last read hides the dialog, because
		// showLoadingDialog ties the button to it.
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new GetManualRecTask(), new Integer[] { 0 });
	}

	/**
	 * Inflates one row per HddList entry into llStorageBox and stores it in HddView at the same
	 * index. Buttons follow Status: Ready enables unmount and format, Inactive swaps unmount for
	 * mount, anything else greys unmount out. Rows are only appended, so the caller clears
	 * llStorageBox first.
	 */
	private void showStorageInfo() {
		HddView = new View[HddList.size()];
		for (int i = 0; i < HddList.size(); i++) {
			final HddOO mHddOO = HddList.get(i);
			View v = View.inflate(mContext,
					R.layout.mobile_advance_config_hdd_item, null);
			// index and mHddOO are final per iteration so each row's listeners capture that row's
			// disk.
			final int index = i;
			TextView tvHddType = (TextView) v.findViewById(R.id.tvHddType);
			TextView tvHddStatus = (TextView) v.findViewById(R.id.tvHddStatus);
			TextView tvHddTotalSize = (TextView) v
					.findViewById(R.id.tvHddTotalSize);
			TextView tvHddFreeSize = (TextView) v
					.findViewById(R.id.tvHddFreeSize);
			tvHddType.setText(mHddOO.Type);
			tvHddStatus.setText(mHddOO.Status);
			tvHddTotalSize.setText(mHddOO.TotalSize);
			tvHddFreeSize.setText(mHddOO.FreeSize);
			Button btnUnmount = (Button) v.findViewById(R.id.btnUnmount);
			Button btnMount = (Button) v.findViewById(R.id.btnMount);
			Button btnFormat = (Button) v.findViewById(R.id.btnFormat);

			if (mHddOO.Status.equals("Ready")) {
				btnUnmount.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showSetHddButton(index, "umount", mHddOO);
					}
				});
				btnFormat.setEnabled(true);
				btnFormat.setTextColor(getResources().getColor(
						R.color.button_text));
				btnFormat.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showSetHddButton(index, "clean", mHddOO);
					}
				});
			} else if (mHddOO.Status.equals("Inactive")) {
				btnUnmount.setVisibility(View.GONE);
				btnMount.setVisibility(View.VISIBLE);
				btnMount.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showSetHddButton(index, "mount", mHddOO);
					}
				});
			} else {// Unknown
				btnUnmount.setEnabled(false);
				btnUnmount.setTextColor(0x55aeaeae);
			}
			llStorageBox.addView(v);
			HddView[i] = v;
		}
	}

	/**
	 * Confirms a disk action with a message naming the action and disk type; OK hands the row
	 * index, action and disk to SetHddAction.
	 */
	private void showSetHddButton(final int index, final String action,
			final HddOO mHddOO) {
		String strAction = action.equals("clean") ? getString(R.string.setStorageFormat)
				: action.equals("umount") ? getString(R.string.setStorageUnmount)
						: action.equals("mount") ? getString(R.string.setStorageMount)
								: "";

		String msg = getString(R.string.setStorageMsg, strAction, mHddOO.Type);
		AlertDialog.Builder myAlertDialog = PelmetraLib.NewAlertDialogBuilder(
				mContext)
				.setTitle(R.string.alert)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok,

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						SetHddAction(index, action, mHddOO);
					}
				})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
		myAlertDialog.show();
	}

	/**
	 * Stores the pending operation in shared fields that SetHddActionTask and the later
	 * GetHddInfoTask polls read, so one disk action is tracked at a time.
	 */
	private void SetHddAction(int index, String action, HddOO mHddOO) {
		showLoadingDialog(true);
		keyIndex = index;
		keyAction = action;
		keyHddOO = mHddOO;
		PelmetraLib.executeAsyncTask(new SetHddActionTask(), new Integer[] { 0 });
	}

	/**
	 * Finds the GMTArr row whose trimmed first column equals the device value, remembers it in
	 * indexTimeZone and returns the row's third column for display. With no match it returns a
	 * fixed row's label without changing indexTimeZone, and a null argument makes it return "".
	 */
	private String GetGMT(String GMT) {
		try {
			for (int i = 0; i < GMTArr.length; i++) {
				if (GMT.equals(GMTArr[i][0].trim())) {
					indexTimeZone = i;
					return GMTArr[i][2];
				}
			}
			return GMTArr[57][2];
		} catch (Exception ex) {
			return "";
		}
	}

	/**
	 * Seeds the pickers from tvSystemTime, which must read "Y/M/D H:M:S" with one space between
	 * date and time, or the parsing throws. Picker changes only update the date and time fields;
	 * OK sends them through UpdateDateTime.
	 */
	private void clickSystemTime() {
		PickerDateTimerView = View.inflate(mContext,
				R.layout.picker_date_and_timer, null);

		String D_txt = tvSystemTime.getText().toString().trim();
		D_txt = D_txt.split(" ")[0];
		String T_txt = tvSystemTime.getText().toString().trim();
		T_txt = T_txt.split(" ")[1];

		dateYY = Integer.parseInt(D_txt.split("/")[0]);
		dateMM = Integer.parseInt(D_txt.split("/")[1]);
		dateDD = Integer.parseInt(D_txt.split("/")[2]);

		newHH = Integer.parseInt(T_txt.split(":")[0]);
		newMM = Integer.parseInt(T_txt.split(":")[1]);
		newSS = Integer.parseInt(T_txt.split(":")[2]);

		DatePicker PickerDate = (DatePicker) PickerDateTimerView
				.findViewById(R.id.PickerDate);
		// DatePicker months are 0-based, so the stored 1-based month is lowered by one here and
		// raised again in the listener.
		PickerDate.init(dateYY, dateMM - 1, dateDD,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						dateYY = year;
						dateMM = monthOfYear + 1;
						dateDD = dayOfMonth;
						Log.d("Date", "Year=" + year + " Month="
								+ (monthOfYear + 1) + " day=" + dayOfMonth);
					}
				});

		// Two-digit labels for the pickers; the 0 to 59 list serves both minutes and seconds.
		String[] HH = new String[24];
		for (int i = 0; i < HH.length; i++) {
			HH[i] = (i < 10 ? "0" : "") + i;
		}

		String[] MM = new String[60];
		for (int i = 0; i < MM.length; i++) {
			MM[i] = (i < 10 ? "0" : "") + i;
		}

		NumberPicker PickerHH = (NumberPicker) PickerDateTimerView
				.findViewById(R.id.PickerHH);
		PickerHH.setMinValue(0);
		PickerHH.setMaxValue(23);
		PickerHH.setDisplayedValues(HH);
		PickerHH.setValue(newHH);
		PickerHH.setWrapSelectorWheel(true);// 设置是否不断滚动
		// Blocking descendant focus keeps the picker's inner text field from taking focus, so
		// values change only by scrolling.
		PickerHH.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		PickerHH.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				newHH = newVal;
			}
		});

		NumberPicker PickerMM = (NumberPicker) PickerDateTimerView
				.findViewById(R.id.PickerMM);
		PickerMM.setMinValue(0);
		PickerMM.setMaxValue(59);
		PickerMM.setDisplayedValues(MM);
		PickerMM.setValue(newMM);
		PickerMM.setWrapSelectorWheel(true);// 设置是否不断滚动
		PickerMM.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		PickerMM.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				newMM = newVal;
			}
		});

		NumberPicker PickerSS = (NumberPicker) PickerDateTimerView
				.findViewById(R.id.PickerSS);
		PickerSS.setMinValue(0);
		PickerSS.setMaxValue(59);
		PickerSS.setDisplayedValues(MM);
		PickerSS.setValue(newSS);
		PickerSS.setWrapSelectorWheel(true);// 设置是否不断滚动
		PickerSS.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		PickerSS.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				newSS = newVal;
			}
		});

		android.app.AlertDialog.Builder adb = PelmetraLib
				.NewAlertDialogBuilder(mContext)
				.setTitle(R.string.setSystemTime)
				.setPositiveButton(android.R.string.ok,

				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UpdateDateTime();
					}
				})
				.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setView(PickerDateTimerView);
		adb.show();
	}

	/**
	 * Shows the chosen values padded by GP, e.g. hour 7, minute 5 and second 9 as 07:05:09, then
	 * sends them with SetServerTimeTask, whose reply hides the loading dialog.
	 */
	private void UpdateDateTime() {
		String D_txt = dateYY + "/" + GP(dateMM) + "/" + GP(dateDD) + " "
				+ GP(newHH) + ":" + GP(newMM) + ":" + GP(newSS);

		tvSystemTime.setText(D_txt);
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetServerTimeTask(),
				new Integer[] { 0 });
	}

	/**
	 * Zero-pads to two digits: 5 becomes "05", 12 stays "12", and values of 100 or more are not
	 * cut.
	 */
	private String GP(int a) {
		return (a < 10 ? "0" : "") + a;
	}

	/**
	 * Lists the third column of every GMTArr row with indexTimeZone preselected; a pick closes the
	 * list and goes to SetTimeZone.
	 */
	private void clickTimeZone() {
		String[] list = new String[GMTArr.length];
		for (int i = 0; i < GMTArr.length; i++) {
			list[i] = GMTArr[i][2];
		}
		PelmetraLib
				.NewAlertDialogBuilder(this)
				.setTitle(R.string.setTimeZone)
				.setSingleChoiceItems(list, indexTimeZone,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int item) {
								try {
									// dismiss can throw IllegalArgumentException when the window
									// is already detached; it is ignored so the pick is still
									// applied.
									dialog.dismiss();
								} catch (IllegalArgumentException e) {
								}
								SetTimeZone(item);
							}
						})
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * Picking the current zone sends nothing. Otherwise the label changes at once and
	 * SetTimeZoneTask posts the row's GMT name and offset, after which the sync poll refreshes the
	 * time and hides the dialog.
	 */
	private void SetTimeZone(int index) {
		if (indexTimeZone != index) {
			indexTimeZone = index;
			tvTimeZone.setText(GMTArr[indexTimeZone][2]);
			showLoadingDialog(true);
			PelmetraLib.executeAsyncTask(new SetTimeZoneTask(),
					new Integer[] { 0 });
		}
	}

	/**
	 * A null mAccountList means the list must be loaded: it is replaced by an empty list that
	 * GetAccountListTask fills before showing the panel. A non-null list is shown as it stands, so
	 * the device is queried again only after an account change clears it.
	 */
	private void clickAccount() {
		if (llAccountList == null) {
			llAccountList = (LinearLayout) findViewById(R.id.llAccountList);
		}
		if (mAccountList == null) {
			mAccountList = new ArrayList<AccountOO>();
			showLoadingDialog(true);
			PelmetraLib.executeAsyncTask(new GetAccountListTask(),
					new Integer[] { 0 });
		} else {
			showAccountList(true);
		}
	}

	/**
	 * Showing rebuilds every row from mAccountList and re-binds the header listeners each time;
	 * hiding only changes visibility.
	 */
	public void showAccountList(boolean bShow) {
		if (llAccountList != null) {
			llAccountList.setVisibility(bShow ? View.VISIBLE : View.GONE);
		}
		if (bShow) {
			if (ivAccountBack == null) {
				ivAccountBack = (ImageView) findViewById(R.id.ivAccountBack);
				ivAccountBack.setOnClickListener(clickButton);
			}

			// setOnClickListener replaces the previous listener, so re-binding on each show does
			// not make one tap run twice.
			llAccAdd = (LinearLayout) findViewById(R.id.llAccAdd);
			llAccAdd.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					clickAccAddBtn();
				}
			});
			llAccEdit = (LinearLayout) findViewById(R.id.llAccEdit);
			llAccEdit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Edit mode cannot be entered while the list is empty.
					if (mAccountList != null && mAccountList.size() > 0) {
						clickAccEditBtn();
					}
				}
			});
			ivAccEdit = (ImageView) findViewById(R.id.ivAccEdit);
			tvAccEdit = (TextView) findViewById(R.id.tvAccEdit);
			if (llAccountContentList == null) {
				llAccountContentList = (LinearLayout) findViewById(R.id.llAccountContentList);
			}
			// Rows are rebuilt from scratch and AccView resized to match, so clickAccEditBtn can
			// index it by list position.
			llAccountContentList.removeAllViews();

			AccView = new View[mAccountList.size()];
			for (int i = 0; i < mAccountList.size(); i++) {
				final AccountOO mAccountOO = mAccountList.get(i);
				View v = View.inflate(mContext,
						R.layout.mobile_advance_config_account_list_item, null);
				final int index = i;
				RelativeLayout rlListItem = (RelativeLayout) v
						.findViewById(R.id.rlListItem); // list item click
				rlListItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						clickListItem(index, "", "");
					}
				});

				final String UName = mAccountOO.UserName;
				TextView tvUserName = (TextView) v.findViewById(R.id.tvUserName);
				tvUserName.setText(mAccountOO.UserName);

				TextView tvItemUserLevel = (TextView) v.findViewById(R.id.tvUserLevel);
				tvItemUserLevel.setText(GetUserLevelDesc(mAccountOO.Level));

				ToggleButton tbDelete = (ToggleButton) v
						.findViewById(R.id.tbDelete);
				// The account whose name equals o.Username keeps a disabled delete toggle.
				if (o.Username.equals(UName)) {
					tbDelete.setEnabled(false);
				} else {
					tbDelete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmDeleteItem(UName);
						}
					});
				}

				llAccountContentList.addView(v);
				AccView[i] = v;
			}
		}
	}
	
	/**
	 * Toggles edit mode, its icon and text colour, then shows or hides every row's delete toggle
	 * and left padding. Two calls restore the previous state, which SetAccountUserTask uses to
	 * leave edit mode after a change.
	 */
	private void clickAccEditBtn() {
		enAccEditFlag = ! enAccEditFlag;
		ivAccEdit.setBackgroundResource(enAccEditFlag
				? R.drawable.device_edit_e
				: R.drawable.device_edit);
		tvAccEdit.setTextColor(getResources().getColor(
				enAccEditFlag
				? R.color.btn_enable
				: R.color.white));

		if (mAccountList != null && mAccountList.size() > 0) {
			for (int i = 0; i < mAccountList.size(); i++) {
				AccView[i].findViewById(R.id.tbDelete)
						.setVisibility(enAccEditFlag
								? View.VISIBLE
								: View.GONE);
				AccView[i].findViewById(R.id.ivLeftPad)
						.setVisibility(enAccEditFlag
								? View.VISIBLE
								: View.GONE);
			}
		}
	}
	
	/**
	 * Opens a fresh add dialog with the username and both password fields enabled, level preset to
	 * USER and lifetime to 1 HOUR. Both buttons clear enAccAddFlag, and Yes passes the entries to
	 * CheckAccAddItem.
	 */
	private void clickAccAddBtn() {
        enAccAddFlag = true;

        View view = View.inflate(this, R.layout.mobile_advance_config_account, null);
        etAccUsername = (EditText) view.findViewById(R.id.etUsername);
        etAccUsername.setEnabled(true);
        view.findViewById(R.id.llPassword).setVisibility(View.VISIBLE);
        view.findViewById(R.id.llPassConfirm).setVisibility(View.VISIBLE);
		
		etAccPass = (EditText) view.findViewById(R.id.etPassword);
		etAccPassConfirm = (EditText) view.findViewById(R.id.etPassConfirm);
		
		tvUserLevel = (TextView) view.findViewById(R.id.tvUserLevel);
		tvUserLevel.setText(GetUserLevelDesc("USER"));
		iUserLevel = GetUserLevelIndex("USER");
		sUserLevelDesc = GetAllUserLevelDesc();
		tvUserLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickUserLevelItem();
			}
		});

		tvLifeTime = (TextView) view.findViewById(R.id.tvLifeTime);
		if (sLifeTimeDesc == null) {
			sLifeTimeDesc = getResources().getStringArray(R.array.UserLifeTime);
		}
		tvLifeTime.setText(GetLifeTimeDesc("1 HOUR"));
		tvLifeTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLifeTimeItem();
			}
		});
		
		PelmetraLib.NewAlertDialogBuilder(this)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.setAccount)
				.setView(view)
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						enAccAddFlag = false;
					}
				})
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						enAccAddFlag = false;
						CheckAccAddItem();
					}
				})
				.show();
    }
	/**
	 * Rejects an empty name, or a password that is empty, unconfirmed or mismatched, with a toast
	 * and a blank new add dialog. Valid input becomes an "add" PwdGrp request with name and
	 * password passed through encodeParam and level and lifetime as device strings.
	 */
	private void CheckAccAddItem() {
		String _user = etAccUsername.getText().toString().trim();
		if (_user.equals("")) {
			PelmetraLib.showToast(this, R.string.devUserBad);
			clickAccAddBtn();
			return;
		}
		String _pass = etAccPass.getText().toString().trim();
		String _confirm = etAccPassConfirm.getText().toString().trim();
		if (_pass.equals("") || _confirm.equals("")
				|| !_pass.equals(_confirm)) {
			PelmetraLib.showToast(this, R.string.devPassBad);
			clickAccAddBtn();
			return;
		}
    	String s = "add&user=" + encodeParam(_user)
    				+ "&pwd=" + encodeParam(_pass)
    				+ "&grp=" + GetUserLevelVal()
    				+ "&lifetime=" + GetLifeTimeVal();
		// the password is masked in the log
		LOG(LL.I, "Add >>> s="+s.replace("&pwd=" + encodeParam(_pass), "&pwd=***"));
    	showLoadingDialog(true);
    	PelmetraLib.executeAsyncTask(new SetAccountUserTask(), new String[] { s });
    }

	/**
	 * Form-encodes as UTF-8 and turns '+' into %20, so "a b&c" becomes "a%20b%26c". UTF-8 is a
	 * charset every Java platform supports, so the raw fallback does not run in practice.
	 */
	private static String encodeParam(String v) {
		try {
			return URLEncoder.encode(v, "UTF-8").replace("+", "%20");
		} catch (java.io.UnsupportedEncodingException e) {
			return v;
		}
	}
	
	/**
	 * Shows one account. With edit mode off the dialog is view-only with a single Cancel button,
	 * and the level and lifetime pickers open but ignore picks. With edit mode on, password fields
	 * appear prefilled with _pass and _confirm, which lets CheckAccEditItem reopen the dialog with
	 * the rejected entries.
	 */
	private void clickListItem(final int index, String _pass, String _confirm) {
		final AccountOO acc = mAccountList.get(index);

        View view = View.inflate(this, R.layout.mobile_advance_config_account, null);
		((EditText) view.findViewById(R.id.etUsername)).setText(acc.UserName);

		tvUserLevel = (TextView) view.findViewById(R.id.tvUserLevel);
		tvUserLevel.setText(GetUserLevelDesc(acc.Level));
		iUserLevel = GetUserLevelIndex(acc.Level);
		sUserLevelDesc = GetAllUserLevelDesc();
		tvUserLevel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickUserLevelItem();
			}
		});

		tvLifeTime = (TextView) view.findViewById(R.id.tvLifeTime);
		if (sLifeTimeDesc == null) {
			sLifeTimeDesc = getResources().getStringArray(R.array.UserLifeTime);
		}
		tvLifeTime.setText(GetLifeTimeDesc(acc.Lifetime));
		tvLifeTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickLifeTimeItem();
			}
		});
		
		if (enAccEditFlag) {
			view.findViewById(R.id.llPassword).setVisibility(View.VISIBLE);
			view.findViewById(R.id.llPassConfirm).setVisibility(View.VISIBLE);

            etAccPass = (EditText) view.findViewById(R.id.etPassword);
			etAccPass.setText(_pass);
			etAccPassConfirm = (EditText) view.findViewById(R.id.etPassConfirm);
			etAccPassConfirm.setText(_confirm);

			PelmetraLib.NewAlertDialogBuilder(this)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setTitle(R.string.setAccount)
					.setView(view)
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { }
					})
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							CheckAccEditItem(index);
						}
					})
					.show();
		}
		else {
			PelmetraLib.NewAlertDialogBuilder(this)
					.setIcon(R.drawable.ic_dialog_info)
					.setTitle(R.string.setAccount)
					.setView(view)
					.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) { }
					})
					.show();
		}
	}
	
	/**
	 * Offers the four level labels with iUserLevel checked; a pick is stored only while an add or
	 * edit dialog has enabled changes.
	 */
	private void clickUserLevelItem() {
		PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(R.string.setAccountUserLevel)
				.setSingleChoiceItems(sUserLevelDesc, iUserLevel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
						} catch (IllegalArgumentException e) { }

						if (enAccEditFlag || enAccAddFlag) {
							iUserLevel = which;
							tvUserLevel.setText(sUserLevelDesc[which]);					
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { }
				})
				.show();
	}
	/**
	 * Maps device level strings to list positions: SUPERVISOR 0, POWER USER 1, USER 2, GUEST 3;
	 * anything else gives 0.
	 */
	private int GetUserLevelIndex(String sLevel) {
		int iLevel = 0;
		if      (sLevel.equals("SUPERVISOR"))	iLevel = 0;
		else if (sLevel.equals("POWER USER"))	iLevel = 1;
		else if (sLevel.equals("USER"))			iLevel = 2;
		else if (sLevel.equals("GUEST"))		iLevel = 3;
		return iLevel;
	}
	/**
	 * The order must match GetUserLevelIndex and GetUserLevelVal, because the picker's position is
	 * converted back by index.
	 */
	private String[] GetAllUserLevelDesc() {
		String s[] = { GetUserLevelDesc("SUPERVISOR"),
				GetUserLevelDesc("POWER USER"),
				GetUserLevelDesc("USER"),
				GetUserLevelDesc("GUEST") };
		return s;
	}
	/**
	 * A level outside the four known strings is shown as its raw device text.
	 */
	private String GetUserLevelDesc(String sLevel) {
		int iDesc = 0;
		if      (sLevel.equals("SUPERVISOR"))	iDesc = R.string.setAccountUserLevelSupervisor;
		else if (sLevel.equals("POWER USER"))	iDesc = R.string.setAccountUserLevelPowerUser;
		else if (sLevel.equals("USER"))			iDesc = R.string.setAccountUserLevelUser;
		else if (sLevel.equals("GUEST"))		iDesc = R.string.setAccountUserLevelGuest;

		if (iDesc != 0) {
			return getString(iDesc);
		} else
			return sLevel;

	}
	/**
	 * Index 3, and any value outside 0 to 2, becomes GUEST.
	 */
	private String GetUserLevelVal() {
		if      (iUserLevel == 0)	return "SUPERVISOR";
		else if (iUserLevel == 1)	return "POWER USER";
		else if (iUserLevel == 2)	return "USER";
		else						return "GUEST";
	}
	/**
	 * Requires a non-empty matching password pair even when only level or lifetime changed; on
	 * failure it reopens the edit dialog keeping the entries. The username is taken from
	 * mAccountList at index, not from the dialog.
	 */
	private void CheckAccEditItem(int index) {
		String _pass = etAccPass.getText().toString().trim();
		String _confirm = etAccPassConfirm.getText().toString().trim();
		if (_pass.equals("") || _confirm.equals("")
				|| !_pass.equals(_confirm)) {
			PelmetraLib.showToast(this, R.string.devPassBad);
			clickListItem(index, _pass, _confirm);
			return;
		}
    	String s = "update&user=" + encodeParam(mAccountList.get(index).UserName)
    				+ "&pwd=" + encodeParam(_pass)
    				+ "&grp=" + GetUserLevelVal()
    				+ "&lifetime=" + GetLifeTimeVal();
		// the password is masked in the log
		LOG(LL.I, "Update >>> s="+s.replace("&pwd=" + encodeParam(_pass), "&pwd=***"));
    	showLoadingDialog(true);
    	PelmetraLib.executeAsyncTask(new SetAccountUserTask(), new String[] { s });
	}
	// also sets iLifeTime to the index of the given value
	private String GetLifeTimeDesc(String sLifeTime) {
		// An unknown value falls to index 0 and displays as the first label; sLifeTimeDesc needs
		// at least six entries in the order below.
		iLifeTime = 0;
		if      (sLifeTime.equals("1 MIN"))		iLifeTime = 0;
		else if (sLifeTime.equals("5 MIN"))		iLifeTime = 1;
		else if (sLifeTime.equals("10 MIN"))	iLifeTime = 2;
		else if (sLifeTime.equals("1 HOUR"))	iLifeTime = 3;
		else if (sLifeTime.equals("1 DAY"))		iLifeTime = 4;
		else if (sLifeTime.equals("INFINITE"))	iLifeTime = 5;
		return sLifeTimeDesc[iLifeTime];
	}
	/**
	 * Inverse of GetLifeTimeDesc; any index above 4 becomes INFINITE.
	 */
	private String GetLifeTimeVal() {
		if      (iLifeTime == 0)	return "1 MIN";
		else if (iLifeTime == 1)	return "5 MIN";
		else if (iLifeTime == 2)	return "10 MIN";
		else if (iLifeTime == 3)	return "1 HOUR";
		else if (iLifeTime == 4)	return "1 DAY";
		else						return "INFINITE";
	}
	/**
	 * Offers the lifetime labels with iLifeTime checked; like the level picker, it stores a pick
	 * only while an add or edit dialog has enabled changes.
	 */
	private void clickLifeTimeItem() {
		PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(R.string.setAccountLifeTime)
				.setSingleChoiceItems(sLifeTimeDesc, iLifeTime, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							dialog.dismiss();
						} catch (IllegalArgumentException e) { }
	
						if (enAccEditFlag || enAccAddFlag) {
							iLifeTime = which;
							tvLifeTime.setText(sLifeTimeDesc[which]);	
						}
					}
				})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { }
				})
				.show();
	}
	
	/**
	 * Asks before deleting, with the username as title; Yes sends a "del" request through
	 * DeleteAccItem, whose success reloads the list.
	 */
	public void confirmDeleteItem(final String username) {
		PelmetraLib.NewAlertDialogBuilder(this)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(username)
				.setMessage(R.string.delConfirm)
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { }
				})
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DeleteAccItem(username);
					}
				})
				.show();
	}
	private void DeleteAccItem(String username) {
		showLoadingDialog(true);
		String s = "del&user=" + encodeParam(username);
		PelmetraLib.executeAsyncTask(new SetAccountUserTask(), new String[] { s });
	}
	
	/**
	 * Builds the daylight-saving dialog with labels from the saved iDs values, while each field's
	 * picker starts from and writes to the kDs working copies. Save commits through
	 * saveDaylightSaving; the dialog is not cancelable, so Cancel is the only other way out, and
	 * it sends nothing.
	 */
	private void clickDaylightSavingMore() {
        DialogView = View.inflate(this, R.layout.mobile_advance_config_daylight, null);
        tbDaylightSavingEn = (ToggleButton) DialogView.findViewById(R.id.tbDaylightSavingEn);
        tbDaylightSavingEn.setChecked(bDsEnable);

        // getMonths returns the default locale's month names indexed from 0 for January, plus an
        // empty thirteenth entry, so month indices here are 0-based.
        if (sMonths == null) {
        	sMonths = new DateFormatSymbols().getMonths();
        }
        if (sWeeks == null) {
        	sWeeks = getResources().getStringArray(R.array.DaylightSavingWeek);
        }
        if (sWeekdays == null) {
        	// getWeekdays leaves index 0 empty and puts Sunday at 1, so copying from index 1 gives
        	// seven names with Sunday at 0.
        	String weekdays[] = new DateFormatSymbols().getWeekdays();
			 sWeekdays = new String[weekdays.length - 1];
			 System.arraycopy(weekdays, 1, sWeekdays, 0, sWeekdays.length);
        }

        tvStartTimeMonth = (TextView) DialogView.findViewById(R.id.tvStartTimeMonth);
        tvStartTimeMonth.setText(sMonths[iDsStartMonth]);
        tvStartTimeMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingMonth(true);
			}
		});
        tvStartTimeWeek = (TextView) DialogView.findViewById(R.id.tvStartTimeWeek);
        tvStartTimeWeek.setText(sWeeks[iDsStartWeek]);
        tvStartTimeWeek.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingWeek(true);
			}
		});
        tvStartTimeDay = (TextView) DialogView.findViewById(R.id.tvStartTimeDay);
        tvStartTimeDay.setText(sWeekdays[iDsStartDay]);
        tvStartTimeDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingDay(true);
			}
		});
        tvStartTimeTime = (TextView) DialogView.findViewById(R.id.tvStartTimeTime);
        tvStartTimeTime.setText(GP(iDsStartHH)+":"+GP(iDsStartMM));
        tvStartTimeTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingTime(true);
			}
		});
        tvEndTimeMonth = (TextView) DialogView.findViewById(R.id.tvEndTimeMonth);
        tvEndTimeMonth.setText(sMonths[iDsEndMonth]);
        tvEndTimeMonth.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingMonth(false);
			}
		});
        tvEndTimeWeek = (TextView) DialogView.findViewById(R.id.tvEndTimeWeek);
        tvEndTimeWeek.setText(sWeeks[iDsEndWeek]);
        tvEndTimeWeek.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingWeek(false);
			}
		});
        tvEndTimeDay = (TextView) DialogView.findViewById(R.id.tvEndTimeDay);
        tvEndTimeDay.setText(sWeekdays[iDsEndDay]);
        tvEndTimeDay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingDay(false);
			}
		});
        tvEndTimeTime = (TextView) DialogView.findViewById(R.id.tvEndTimeTime);
        tvEndTimeTime.setText(GP(iDsEndHH)+":"+GP(iDsEndMM));
        tvEndTimeTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingTime(false);
			}
		});
        tvAdjustTime = (TextView) DialogView.findViewById(R.id.tvAdjustTime);
        tvAdjustTime.setText(GP(iDsAdjustHH)+":"+GP(iDsAdjustMM));
        tvAdjustTime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickDaylightSavingAdjust();
			}
		});

        PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(getString(R.string.setDaylightSaving))
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { }
				})
				.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						saveDaylightSaving();
					}
				})
				.setView(DialogView)
				.setCancelable(false)
				.show();
	}
	
	/**
	 * st selects the start or end row; the pick goes into the kDs month and its label only, and
	 * reaches the device when the dialog is saved.
	 */
	private void clickDaylightSavingMonth(final boolean st) {
		PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(st
						? R.string.starttime_
						: R.string.endtime_)
				.setSingleChoiceItems(sMonths,
						st
								? kDsStartMonth
								: kDsEndMonth,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									dialog.dismiss();
								} catch (IllegalArgumentException e) { }
	
								if (st) {
									kDsStartMonth = which;
									tvStartTimeMonth.setText(sMonths[which]);
								} else {
									kDsEndMonth = which;
									tvEndTimeMonth.setText(sMonths[which]);
								}
							}
						})
				.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { }
				})
				.show();
	}
	
	/**
	 * Appends the prepared "&key=value" string to a Config.cgi set request; the loading dialog is
	 * hidden whatever the reply, and an error reply is passed to isErr.
	 */
	private class SetDaylightSavingTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				String uri = "http://"+o.URI+"/cgi-bin/user/Config.cgi?action=set";
				uri += params[0];
				LOG(LL.V, "SetDaylightSavingTask uri="+uri);
				result = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
			return result;
		}
		@Override
        protected void onPostExecute(String result) {
			LOG(LL.I, "SetDaylightSavingTask onPostExecute => "+result);
            showLoadingDialog(false);
			if (result != null) {
				if (PelmetraLib.isErr(mContext, result)) { return; }
			}
        }
	}
	
	/**
	 * Week-of-month picker for the start or end row, writing only the kDs week and its label.
	 */
	private void clickDaylightSavingWeek(final boolean timeSart) {
		// week
		PelmetraLib.NewAlertDialogBuilder(this)
			.setTitle(timeSart ? R.string.starttime_ : R.string.endtime_)
			.setSingleChoiceItems(sWeeks, timeSart ? kDsStartWeek : kDsEndWeek, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try { dialog.dismiss(); } catch (IllegalArgumentException e) {}
					if (timeSart) {
						kDsStartWeek = which;
						tvStartTimeWeek.setText(sWeeks[kDsStartWeek]);
					} else {
						kDsEndWeek = which;
						tvEndTimeWeek.setText(sWeeks[kDsEndWeek]);
					}
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {} } )
			.show();
	}
	/**
	 * Weekday picker for the start or end row, writing only the kDs day and its label.
	 */
	private void clickDaylightSavingDay(final boolean timeSart) {
		// day
		PelmetraLib.NewAlertDialogBuilder(this)
			.setTitle(timeSart ? R.string.starttime_ : R.string.endtime_)
			.setSingleChoiceItems(sWeekdays, timeSart ? kDsStartDay : kDsEndDay, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try { dialog.dismiss(); } catch (IllegalArgumentException e) {}
					if (timeSart) {
						kDsStartDay = which;
						tvStartTimeDay.setText(sWeekdays[kDsStartDay]);
					} else {
						kDsEndDay = which;
						tvEndTimeDay.setText(sWeekdays[kDsEndDay]);
					}
				}
			})
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {} } )
			.show();
	}
	/**
	 * 24-hour time picker opened at the kDs start or end time, writing the working fields and the
	 * row's label.
	 */
	private void clickDaylightSavingTime(final boolean timeSart) {
		// time
		TimePickerDialog dialog;
		dialog = new TimePickerDialog(this, PelmetraLib.getTimePickerDialogTheme(), new TimePickerDialog.OnTimeSetListener() {
			@Override public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
				if (timeSart) {
					kDsStartHH = hourOfDay;
					kDsStartMM = minute;
					tvStartTimeTime.setText(GP(kDsStartHH)+":"+GP(kDsStartMM));
				} else {
					kDsEndHH = hourOfDay;
					kDsEndMM = minute;
					tvEndTimeTime.setText(GP(kDsEndHH)+":"+GP(kDsEndMM));
				}
			}
		}, timeSart ? kDsStartHH : kDsEndHH, timeSart ? kDsStartMM : kDsEndMM, true);
		dialog.show();
	}
	/**
	 * 24-hour picker for the adjust amount, opened at and writing the kDs adjust fields.
	 */
	private void clickDaylightSavingAdjust() {
		new TimePickerDialog(this, PelmetraLib.getTimePickerDialogTheme(), new TimePickerDialog.OnTimeSetListener() {
			@Override public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
				kDsAdjustHH = hourOfDay;
				kDsAdjustMM = minute;
				tvAdjustTime.setText(GP(kDsAdjustHH)+":"+GP(kDsAdjustMM));
			}
		}, kDsAdjustHH, kDsAdjustMM, true).show();
	}
	/**
	 * Commits the working copies and sends all four settings in one request. Each date is
	 * month-day-week padded by GP, then %20 and the time, e.g. month 2, day 0, week 1 at 02:00
	 * gives "02-00-01%2002:00", the same field order GetDaylightSavingTask parses.
	 */
	private void saveDaylightSaving() {
		bDsEnable = tbDaylightSavingEn.isChecked();
		tvDaylightDisplay.setText(getString(bDsEnable ? R.string.faceEnable : R.string.close));
		iDsStartMonth = kDsStartMonth;
		iDsStartWeek = kDsStartWeek;
		iDsStartDay = kDsStartDay;
		iDsStartHH = kDsStartHH;
		iDsStartMM = kDsStartMM;
		iDsEndMonth = kDsEndMonth;
		iDsEndWeek = kDsEndWeek;
		iDsEndDay = kDsEndDay;
		iDsEndHH = kDsEndHH;
		iDsEndMM = kDsEndMM;
		iDsAdjustHH = kDsAdjustHH;
		iDsAdjustMM = kDsAdjustMM;
		String strEnable = "&DVR.Misc.DaylightSaving.Enable="+(bDsEnable ? "ON" : "OFF");
		String strStartTime = "&DVR.Misc.DaylightSaving.DaylightStart="+GP(iDsStartMonth)+"-"+GP(iDsStartDay)+"-"+GP(iDsStartWeek)+"%20"+GP(iDsStartHH)+":"+GP(iDsStartMM);
		String strEndTime = "&DVR.Misc.DaylightSaving.DaylightEnd="+GP(iDsEndMonth)+"-"+GP(iDsEndDay)+"-"+GP(iDsEndWeek)+"%20"+GP(iDsEndHH)+":"+GP(iDsEndMM);
		String strAdjustTime = "&DVR.Misc.DaylightSaving.AdjustTime="+GP(kDsAdjustHH)+":"+GP(kDsAdjustMM);
		String params = strEnable+strStartTime+strEndTime+strAdjustTime;
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetDaylightSavingTask(), new String[]{params});
	}
	
	/**
	 * Sends the FindMe action and only hides the loading dialog; the reply is logged, not checked.
	 */
	private class SetFindMeTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi?action=FindMe";
                LOG(LL.V, "SetFindMeTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "SetFindMeTask doInBackground()", ignored);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetFindMeTask strResult=" + strResult);

            showLoadingDialog(false);
        }
	}
	
	/**
	 * The reply only triggers the sync poll, which refreshes the shown time and hides the dialog.
	 */
	private void clickForceSync() {
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetForceSyncTask(), new Integer[]{0});
	}
	
	private void clickFindMe() {
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetFindMeTask(), new Integer[]{0});
	}
	
	/**
	 * Asks for confirmation before StartResetAll sends the reset request.
	 */
	private void clickResetAll() {
		PelmetraLib.NewAlertDialogBuilder(this)
			.setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(R.string.alert)
			.setMessage(R.string.resetNvrConfirm)
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {}
			} )
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					StartResetAll();
				}
			} )
			.show();
	}
	private void StartResetAll() {
		showLoadingDialog(true);
		PelmetraLib.executeAsyncTask(new SetResetAllTask(), new Integer[]{0});
	}
	/**
	 * Shown after the reset request whatever its reply; OK sets LiveViewMobile.ForceFinish and
	 * closes this screen.
	 */
	private void showCloseDialog() {
		PelmetraLib.NewAlertDialogBuilder(this)
			.setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(R.string.alert)
			.setMessage(R.string.resetTryLater)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override public void onClick(DialogInterface dialog, int which) {
					LiveViewMobile.ForceFinish = true;
					MobileAdvanceConfig.this.finish();
				}
			} )
			.show();
	}
	/**
	 * Parses a comma list such as "CH1,CH2" into iNvrBoxMode and sets the channel 1 and 2 icons.
	 * Example: "CH2,CH1" gives channel 2 mode 1 and channel 1 mode 2, so only channel 2's add icon
	 * shows; "" leaves both at 0 and shows both delete icons. Entries other than CH1 and CH2 are
	 * skipped.
	 */
	private void showDeviceChBtn(String strFreeCh) {
		this.strFreeCh = strFreeCh;
		String[] freeChs = strFreeCh.split(",");
		iNvrBoxMode = new int[o.VideoChNum];
		// the first free channel gets mode 1 (can be added), later free channels get mode 2
		boolean firstFound = false;
		for (int i = 0; i < freeChs.length; i++) {
			int ch;
			if (freeChs[i].equals("CH1")) {
				ch = 0;
			} else if (freeChs[i].equals("CH2")) {
				ch = 1;
			} else {
				continue;
			}
			if (firstFound) {
				iNvrBoxMode[ch] = 2;
			} else {
				iNvrBoxMode[ch] = 1;
				firstFound = true;
			}
		}
		ivAddBtnCh1.setVisibility(iNvrBoxMode[0] == 1 ? View.VISIBLE : View.GONE);
		ivDelBtnCh1.setVisibility(iNvrBoxMode[0] == 0 ? View.VISIBLE : View.GONE);
		ivAddBtnCh2.setVisibility(iNvrBoxMode[1] == 1 ? View.VISIBLE : View.GONE);
		ivDelBtnCh2.setVisibility(iNvrBoxMode[1] == 0 ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * In the tab layout the active tab gets the on background and text colour and loses its
	 * listener, so tapping it again does nothing; the scan icon appears only in ST mode.
	 */
	private void showWiFiMode() {
		if (OnlyAPCanBeEdit) {
			tvMode.setText(WiFiMode == 0 ? "AP" : "ST");
			etSSID.setText(sApSSID);
			etSsidPass.setText(sApPassword);
		} else {
			tvBtnAP.setBackgroundResource(WiFiMode == 0 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
			tvBtnAP.setTextColor(WiFiMode == 0 ? textColorBtnOn : textColorBtnOff);
			tvBtnAP.setOnClickListener(WiFiMode == 0 ? null : clickButton);
			tvBtnST.setBackgroundResource(WiFiMode == 1 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
			tvBtnST.setTextColor(WiFiMode == 1 ? textColorBtnOn : textColorBtnOff);
			tvBtnST.setOnClickListener(WiFiMode == 1 ? null : clickButton);
			ivStScan.setVisibility(WiFiMode == 0 ? View.GONE : View.VISIBLE);
			ivStScan.setOnClickListener(WiFiMode == 0 ? null : clickButton);
			etSSID.setText(WiFiMode == 0 ? sApSSID : sStSSID);
			etSsidPass.setText(WiFiMode == 0 ? sApPassword : sStPassword);
		}
	}
	/**
	 * The parameter shadows the static field, so this.WiFiMode is needed to store it before
	 * redrawing.
	 */
	private void setWiFiMode(int WiFiMode) {
		this.WiFiMode = WiFiMode;
		showWiFiMode();
	}
	/**
	 * Hands o to the scan screen through its static field, then waits for the chosen SSID in
	 * onActivityResult.
	 */
	private void openWiFiScan() {
		MobileAdvanceConfig_WifiScan.o = this.o;
		Intent intent = new Intent(this, MobileAdvanceConfig_WifiScan.class);
		startActivityForResult(intent, 8088);
	}
	/**
	 * Takes SCAN_RESULT as the new station SSID, clears the stored station password and focuses
	 * the password field for new entry.
	 */
	@Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 8088 && resultCode == RESULT_OK) {
			String ssid = intent.getStringExtra("SCAN_RESULT");
			PelmetraLib.showToast(mContext, ssid);
			sStSSID = ssid;
			sStPassword = "";
			showWiFiMode();
			etSsidPass.requestFocus();
		}
	}
	/**
	 * Shows the add-channel wizard and loads its local page again. The WebView is set up once:
	 * JavaScript on, alerts through MyWebChromeClient, file pages allowed to reach any origin, and
	 * the "android" callback object added. After each load onPageFinished injects Lang, eeTop,
	 * ScreenWidth and IsWiFiNvrAddChFlag as page globals.
	 */
	private void clickNvrBoxAddCh() {
		if (llWizardWebView == null) { llWizardWebView = (LinearLayout) findViewById(R.id.llWizardWebView); }
		if (llWizardWebView == null) { return; }
		showWizardWebView(true);
		if (llCloudWizard == null) { llCloudWizard = (LinearLayout) findViewById(R.id.llCloudWizard); }
		try {
			if (mWebViewWizard == null) {
				mWebViewWizard = (WebView) findViewById(R.id.wvWizard);
				mWebViewWizard.getSettings().setJavaScriptEnabled(true);
				mWebViewWizard.setWebChromeClient(new MyWebChromeClient());
				mWebViewWizard.getSettings().setAllowUniversalAccessFromFileURLs(true);
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// eeTop is half the height left over after 540 dp; e.g. 1920 px at a scale of 3 is
				// 640 dp, giving (640 - 540) / 2 = 50.
				final int eeTop = ((int) (metrics.heightPixels / PelmetraLib.scale) - 540) / 2;
				final int screenWidth = (int) (metrics.widthPixels / PelmetraLib.scale);
				isoLan = PelmetraLib.GetLocaleIso(this, 1);

				mWebViewWizard.setWebViewClient(new WebViewClient() {
					public void onPageFinished(WebView view,String url) {
						String s = "Lang=\"" + isoLan + "\";";
						s += "eeTop=\"" + eeTop + "\";";
						s += "ScreenWidth=\"" + screenWidth + "\";";
						s += "IsWiFiNvrAddChFlag=" + true + ";";
						LOG("s="+s);
						mWebViewWizard.loadUrl("javascript:(function(){" + s + "})()");
					}
					// A load error toasts and closes the wizard, which also clears the poll flag.
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						PelmetraLib.showToast(mContext, R.string.connect_error_text);
						showWizardWebView(false);
					}
				});
				/// callback
				mWebViewWizard.addJavascriptInterface(new Object() {
				// These methods run on a WebView background thread, so each only stores its
				// argument in a field and posts to a Handler created on the main thread, which
				// does the UI work.
				@JavascriptInterface public void setButton(final String response) {LOG("callback setButton => "+response);
					btnResponseStr = response;
					setButtonHandler.sendEmptyMessage(0);
				}
				@JavascriptInterface public void SelWiFiNvrAddChManualMode() {LOG("callback SelWiFiNvrAddChManualMode => ");
					selWiFiNvrAddChManualModeHandler.sendEmptyMessage(0);
				}
				@JavascriptInterface public void GetApSsidByNvr() {LOG("callback GetApSsidByNvr...");
					GetApSsidByNvrHandler.sendEmptyMessage(0);
				}
				@JavascriptInterface public void GenQRCodeImage(final String response) {LOG("callback GenQRCodeImage...");
					QRCodeImageStr = response;
					GenQRCodeImageHandler.sendEmptyMessage(0);
				}
				@JavascriptInterface public void setWebAction(final String response) {LOG("callback setWebAction -> "+response);
					setWebActionStr = response;
					showWebActionHandler.sendEmptyMessage(0);
				}}, "android");
			}
			LOG(LL.V, "EZ url=file:///android_asset/cloud/EaZy.htm");
			mWebViewWizard.loadUrl("file:///android_asset/cloud/EaZy.htm");
		} catch (Exception e) {
			LOG(LL.E, "e="+e.toString());
			e.printStackTrace();
			showWizardWebView(false);
		}
	}
	/**
	 * Hiding the wizard also clears PollingAddDeviceOkFlag, which stops any add poll at its next
	 * tick.
	 */
	public void showWizardWebView(boolean b) {
		if (llWizardWebView != null) { llWizardWebView.setVisibility(b ? View.VISIBLE : View.GONE); }
		if (b==false)
			PollingAddDeviceOkFlag=false;
	}
	public void showWiFiNvrManualForm(boolean b) {
		if (llWiFiNvrManual != null) { llWiFiNvrManual.setVisibility(b ? View.VISIBLE : View.GONE); }
	}
	public void showWiFiNvrLocalSearchForm(boolean b) {
		if (llWiFiNvrLocalSearch != null) { llWiFiNvrLocalSearch.setVisibility(b ? View.VISIBLE : View.GONE); }
	}

    /**
     * Shows a page's alert() text in a native dialog and confirms the JsResult at once, so the
     * page's script carries on without waiting for OK.
     */
    final class MyWebChromeClient extends WebChromeClient
    {
        @Override
        public boolean onJsAlert( WebView view, String url, String message, JsResult result )
        {
            LOG(LL.V, "from web alert -> " + message);
            PelmetraLib.NewAlertDialogBuilder(mContext)
                    .setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.alert)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick( DialogInterface arg0, int arg1 ) {
                                }
                            }).show();
            result.confirm();
            return true;
        }
    }

    /**
     * Runs s inside an anonymous function through a javascript: URL; s is inserted as is and must
     * already be valid script.
     */
    private void CallWebFunction( String s ) {
        if ( mWebViewWizard != null ) {
            mWebViewWizard.loadUrl("javascript:(function(){" + s + "})()");
        }
    }

    /**
     * The argument is escaped, unlike in CallWebFunction, so any text can be passed; RET_ITEM's
     * backslash-t is first made the tab it stands for in the page, which the escape keeps.
     */
    private void WebComObject_SetCloudDeviceConfigInfo( String s ) {
        if ( mWebViewWizard != null ) {
            mWebViewWizard.loadUrl("javascript:(function(){WebComObject_SetCloudDeviceConfigInfo('" + escapeJs(s.replace(RET_ITEM, "\t")) + "');})()");
        }
    }

    private static String escapeJs( Object value ) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Preselects the vendor equal to the current label; a null sVendor is caught and index 0 used.
     */
    private void clickSetVendor() {
        int i;
        int iIndex = 0;
        try {
            for (i = 0; i < sVendor.length; i++) {
                if (tvVendor.getText().toString().equals(sVendor[i]))
                    iIndex = i;
            }
        } catch (Exception e) {
        }

        PelmetraLib.NewAlertDialogBuilder(MobileAdvanceConfig.this)
                .setTitle(R.string.devQuality)
                .setSingleChoiceItems(sVendor, iIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        try { dialog.dismiss(); } catch (IllegalArgumentException e) {}
                        tvVendor.setText(sVendor[which]);
                    }
                })
                .setNegativeButton(android.R.string.no,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface arg0, int arg1 ) {
                            }
                        }).show();
    }

    /**
     * Validates the form, then fetches one JPEG from the entered host. Port 80 is left out, so a
     * host with port 8080 becomes host:8080 and with port 80 stays host; credentials go as Base64
     * of "user:pass".
     */
    private void clickManualPreview() {
        if (!getDeviceDetail())
            return;

        String ip = etIpAddress.getText().toString().trim();
        String port = etPort.getText().toString().trim();
        String user = etUser.getText().toString().trim();
        String pass = etPass.getText().toString().trim();

        String ipWithPort = ip;
        if ( !port.equals("80") ) {
            ipWithPort += ":" + port;
        }

        String userPassword = Base64Coder.encodeString(user + ":" + pass);
        String[] params = new String[]{ipWithPort, userPassword};
        ivPreview.setVisibility(View.VISIBLE);
        PelmetraLib.executeAsyncTask(new ShowChPreviewTask(), params);
    }

    /**
     * Configures the channel that iNvrBoxMode marks 1 as a MANUAL, enabled, TCP camera with the
     * form's values. Example: modes {2, 1} give j = 2 and keys under NVR.Camera.CH2. With no
     * mode-1 channel it toasts and closes the form.
     */
    private void clickManualSave() {
        if (!getDeviceDetail())
            return;

        // first channel marked with mode 1 (1-based)
        int i, j = 0;
        for (i = 0; j == 0 && i < iNvrBoxMode.length; i++) {
            if (iNvrBoxMode[i] == 1)
                j = i + 1;
        }

        if (j == 0) {
            PelmetraLib.showToast(this, R.string.devMultiDevNoItemsToAdd);
            showWiFiNvrManualForm(false);
            return;
        }

        String s = "&NVR.Camera.CH" + j + ".ConnectType=MANUAL";
        s += "&NVR.Camera.CH" + j + ".Enable=ON";
        s += "&NVR.Camera.CH" + j + ".Vendor=" + tvVendor.getText().toString().trim();
        s += "&NVR.Camera.CH" + j + ".Protocol=TCP";
        s += "&NVR.Camera.CH" + j + ".Address=" + etIpAddress.getText().toString().trim();
        s += "&NVR.Camera.CH" + j + ".MAC=" + "000000000000";
        s += "&NVR.Camera.CH" + j + ".Port=" + etPort.getText().toString().trim();
        s += "&NVR.Camera.CH" + j + ".Username=" + etUser.getText().toString().trim();
        s += "&NVR.Camera.CH" + j + ".Password=" + etPass.getText().toString().trim();
        s += "&NVR.Camera.CH" + j + ".Audio=" + (tbDevAudio.isChecked() ? "ON" : "OFF");

        LOG(LL.I, "s=" + s.replaceAll("Password=[^&]*", "Password=***"));

        showLoadingDialog(true);
        PelmetraLib.executeAsyncTask(new SetNvrChDetailTask(), new String[]{ s });
    }

    private boolean getDeviceDetail() {
        try {
            String sIp5 = etIpAddress.getText().toString().replace(" ", "").replace("http://", "").replace("https://", "");
            etIpAddress.setText(sIp5);
            if (sIp5.equals("") || PelmetraLib.isIPAddressInvalid(o, sIp5)) {
                PelmetraLib.showToast(this, R.string.devIPAddBad);
                etIpAddress.requestFocus();
                return false;
            }

            if (etPort.getText().toString().equals("")) {
                PelmetraLib.showToast(this, R.string.devPortBad);
                etPort.requestFocus();
                return false;
            }

            String sUser = etUser.getText().toString();
            if (sUser.equals("") || PelmetraLib.isUserNameInvalid(sUser)) {
                PelmetraLib.showToast(this, R.string.devUserBad);
                etUser.requestFocus();
                return false;
            }

            String sPass = etPass.getText().toString();
            if (sPass.equals("") || PelmetraLib.isUserNameInvalid(sPass)) {
                PelmetraLib.showToast(this, R.string.devPassBad);
                etPass.requestFocus();
                return false;
            }

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etPass.getWindowToken(), 0);

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Opens the search list over the manual form, binding its back icon once, and starts a scan.
     */
    private void clickDeviceSearch() {
        if (llWiFiNvrLocalSearch == null)
            llWiFiNvrLocalSearch = (LinearLayout) findViewById(R.id.llWiFiNvrLocalSearch);

        if (ivSearchBack == null) {
            ivSearchBack = (ImageView) findViewById(R.id.ivSearchBack);
            ivSearchBack.setOnClickListener(clickButton);
        }

        showWiFiNvrLocalSearchForm(true);
        LoadSearchDeviceList();
    }

    /**
     * Clears the list and the result map and starts GetNvrSearchTask; the refresh button is bound
     * once and reruns this method.
     */
    private void LoadSearchDeviceList() {
        showLoadingDialog(true);
        if (lvSearchList == null)
            lvSearchList = (ListView) findViewById(R.id.lvSearchList);

        lvSearchList.setAdapter(null);

        if (RefreshButton == null) {
            RefreshButton = (Button)findViewById(R.id.btnSearchRefresh);
            RefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadSearchDeviceList();
                }
            });
        }

        mSearchMap = new HashMap<String, DeviceSearchOO>();

        PelmetraLib.executeAsyncTask(new GetNvrSearchTask(), new String[0]);
    }

    /**
     * Hides the dialog and fills the list in key order "0", "1", ..., so a row's position equals
     * the map key applySearchItem reads; port 80 is left out of the shown address.
     */
    private void showSearchList() {

        showLoadingDialog(false);

        if (mSearchMap.size() < 1) {
            PelmetraLib.showToast(this, R.string.lnsNoDevice);
            return;
        }

        PelmetraLib.showToast(this, mSearchMap.size() + " " + getString(R.string.lnsBeenSearch));

        {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            int i;
            for (i = 0; i < mSearchMap.size(); i++) {
                DeviceSearchOO o = mSearchMap.get("" + i);

                if (o == null)
                    continue;
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("search_item1", o.wPort == 80 ? o.bIP : o.bIP+":"+o.wPort);
                map.put("search_item2", o.chSearchName+" "+o.bMAC);
                map.put("cloud_icon", R.drawable.empty);
                map.put("go_icon", R.drawable.list_go);
                list.add(map);
            }

            SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.device_search_list_item_simple,
                    new String[] { "search_item1", "search_item2", "cloud_icon", "go_icon" },
                    new int[] { R.id.search_item1, R.id.search_item2, R.id.cloud_icon, R.id.go_icon });
            lvSearchList.setAdapter(adapter);
            lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                    applySearchItem(position);
                }
            });
        }
    }

    /**
     * Copies vendor, address and port of the tapped result into the manual form and returns to it
     * with focus on the username.
     */
    private void applySearchItem( int position ) {
        DeviceSearchOO o = (DeviceSearchOO) mSearchMap.get("" + position);
        tvVendor.setText(o.chPrivate);
        etIpAddress.setText(o.bIP);
        etPort.setText("" + o.wPort);
        etUser.requestFocus();

        showWiFiNvrLocalSearchForm(false);
    }

    /**
     * Asks before clearing channel i; OK starts StartNvrDelCh.
     */
    private void showNvrDelChConfirm( final int i ) {

        PelmetraLib.NewAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_dialog_alert_holo_light)
                .setTitle(R.string.alert)
                .setMessage(R.string.delConfirm)
                .setNegativeButton(android.R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface arg0, int arg1 ) {
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface arg0, int arg1 ) {
                                StartNvrDelCh( i );
                            }
                        }).show();
    }

    /**
     * Clears channel i by writing fixed default values for its camera entry and setting its live
     * stream to depend on record; the channel number travels as the second parameter so the task
     * can update the free list.
     */
    private void StartNvrDelCh(int i) {

        String s =        "&NVR.Camera.CH"+ i +".MAC=000000000000";
        s = s + "&NVR.Camera.CH"+ i +".Address=0.0.0.0";
        s = s + "&NVR.Camera.CH"+ i +".Port=80";
        s = s + "&NVR.Camera.CH"+ i +".Username=admin";
        s = s + "&NVR.Camera.CH"+ i +".Password=admin";
        s = s + "&NVR.Camera.CH"+ i +".ConnectType=AUTO";
        s = s + "&NVR.Camera.CH"+ i +".Vendor=PELMETRA";
        s = s + "&NVR.Camera.CH"+ i +".StreamType=RTP-Unicast";
        s = s + "&NVR.Camera.CH"+ i +".Audio=ON";
        s = s + "&NVR.Stream.Live.CH"+ i +".DependOnRecord=YES";

        LOG(LL.I, "s=" + s);

        String[] params = new String[]{s, ""+i};
        showLoadingDialog(true);
        PelmetraLib.executeAsyncTask(new SetNvrChDeleteTask(), params);
    }

    /**
     * Opens the motion editor for channel iCh: binds the panel views once, then runs
     * GetMotionAreaTask, GetMaskAreaTask and GetSnapshotImageTask in turn before the editor
     * appears.
     */
    private void SetMotionArea(int iCh) {
        mMotionCh = iCh;
        if (llMotionWebView == null)
            llMotionWebView = (LinearLayout) findViewById(R.id.llMotionWebView);

        if (llMotionWebView == null)
            return;

        if (llMotionBtn == null)
            llMotionBtn = (LinearLayout) findViewById(R.id.llMotionBtn);

        if (ivMotionBack == null) {
            ivMotionBack = (ImageView) findViewById(R.id.ivMotionBack);
            ivMotionBack.setOnClickListener(clickButton);
        }

        if (btnMotionSave == null) {
            btnMotionSave = (Button)findViewById(R.id.btnMotionSave);
            btnMotionSave.setOnClickListener(clickButton);
        }

        showLoadingDialog(true);
        PelmetraLib.executeAsyncTask(new GetMotionAreaTask(), new Integer[]{0});
    }

    /**
     * Asks the page to run ApplyMotionArea; when the page calls back through ApplyMotionArea,
     * SetMaskAreaTask sends the mask and hides this dialog.
     */
    private void clickMotionSave() {
        if (wvMotionWebView != null) {
            showLoadingDialog(true);
            wvMotionWebView.loadUrl("javascript:(function(){ApplyMotionArea();})()");
        }
    }

    public void showMotionWebView(boolean bShow) {
        if ( llMotionWebView != null ) {
            llMotionWebView.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Sets up the motion WebView once with JavaScript, alert handling, file access and its own
     * "android" callback object, then installs a new WebViewClient on each call so the injected
     * values belong to the current channel; values pass through escapeJs and the password is
     * masked in the log.
     */
    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void loadMotionWebView(final int iCh) {
        final String sMotionParam;
        String sAreaSelect, sAreaClear;

        if (wvMotionWebView == null) {
            wvMotionWebView = (WebView) findViewById(R.id.wvMotionWebView);
            wvMotionWebView.getSettings().setJavaScriptEnabled(true);
            wvMotionWebView.setWebChromeClient(new MyWebChromeClient());
            wvMotionWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

            wvMotionWebView.addJavascriptInterface(new Object(){

                @JavascriptInterface
                public void setButton( String sResult ) {
                    LOG("callback setButton => " + sResult);
                    btnResponseStr = sResult;
                    setButtonMotionHandler.sendEmptyMessage(0);
                }

                @JavascriptInterface
                public void ApplyMotionArea(String sResult)
                {
                    LOG("callback ApplyMotionArea => " + sResult);
                    mMaskArea = sResult;
                    LOG(LL.E, "callback ApplyMotionArea => mMaskArea=" + mMaskArea);
                    setApplyMotionAreaHandler.sendEmptyMessage(0);
                }
            }, "android");
        }

        // Captured by the client below; e.g. channel 2 with area QVGA and mask M gives
        // "action=Motion&channel=2&MotionAreaRes=QVGA&MotionMaskArea=M&interval=3".
        sMotionParam = "action=Motion&channel="+mMotionCh+"&MotionAreaRes="+mMotionArea+"&MotionMaskArea="+mMaskArea+"&interval=3";
        sAreaSelect = getString(R.string.selectAll);
        sAreaClear = getString(R.string.clearAll);

        wvMotionWebView.setWebViewClient( new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LOG("onPageFinished() url=" + url);
                String s = "parameter='" + escapeJs(sMotionParam) + "';";
                s += "ip='" + escapeJs(o.IP) + "';";
                s += "port='" + escapeJs(o.Port) + "';";
                s += "username='" + escapeJs(o.Username) + "';";
                s += "password='" + escapeJs(o.Password) + "';";
                s += "selectbutton='" + escapeJs(sAreaSelect) + "';";
                s += "clearbutton='" + escapeJs(sAreaClear) + "';";
                s += "imagetimer='off';";
                s += "imgpath='" + escapeJs(mSnapshotImagePath) + "';";

                LOG("s=" + s.replaceAll("password='[^']*'", "password='***'"));

                wvMotionWebView.loadUrl("javascript:(function(){" + s + "})()");
            }

            @Override
            public void onReceivedError( WebView view, int errorCode, String description, String failingUrl) {
                PelmetraLib.showToast(mContext, R.string.connect_error_text);
            }
        });

        LOG("loadUrl() url=file:///android_asset/motion/index.htm");
        wvMotionWebView.loadUrl("file:///android_asset/motion/index.htm");
    }

    /**
     * Same javascript: call as CallWebFunction, but into the motion editor's WebView.
     */
    private void CallMotionWebFunction( String s ) {
        if ( wvMotionWebView != null ) {
            wvMotionWebView.loadUrl("javascript:(function(){" + s + "})()");
        }
    }

    /**
     * Checks the WiFi input, then runs the save chain: manual template, event template, recording
     * audio, WiFi info, where only the last step hides the dialog.
     */
    private void SaveConfig() {
        if (!IsInputDetailOK())
            return;

        showLoadingDialog(true);
        PelmetraLib.executeAsyncTask(new SetManualRecTask(), new Integer[]{ 0 });
    }

    /**
     * The SSID needs at least 2 characters and the password at least 8 after trimming, both also
     * passing the library checks; the first failing field is named in a toast and focused.
     */
    private boolean IsInputDetailOK() {

        String s = etSSID.getText().toString().trim();
        if (s.equals("") || s.length() < 2 || PelmetraLib.isSsidInvalid(s)) {
            PelmetraLib.showToast(this, String.format(getString(R.string.ruleInputErr), getString(R.string.wifiName)));
            etSSID.requestFocus();
            return false;
        }

        s = etSsidPass.getText().toString().trim();
        if (s.equals("") || s.length() < 8 || PelmetraLib.isPasswordInvalid(s)) {
            PelmetraLib.showToast(this, String.format(getString(R.string.ruleInputErr), getString(R.string.wifiPassword)));
            etSsidPass.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * The save button is enabled only while no loading dialog is up. Hiding dismisses and drops
     * the dialog so the next show builds a new one; two shows without a hide reuse the same
     * dialog.
     */
    private void showLoadingDialog( boolean bShow ) {

        btnSave.setEnabled( !bShow );
        if ( bShow ) {
            if ( loadingDialog == null ) {
                loadingDialog = PelmetraLib.NewProgressDialog(this);
                loadingDialog.setMessage( getString(R.string.loading) );
                loadingDialog.setIndeterminate( true );
                loadingDialog.setCancelable( false );
                loadingDialog.setCanceledOnTouchOutside( false );
            }

            loadingDialog.show();
        } else {
            if ( loadingDialog != null ) {
                try { loadingDialog.dismiss(); } catch (IllegalArgumentException e) {}

                loadingDialog = null;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Clearing the flag makes a pending add-poll message do nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        PollingAddDeviceOkFlag = false;
    }

    /**
     * The exit animation is applied after super.finish, for every way this screen closes.
     */
    @Override
    public void finish() {
        super.finish();

        PelmetraLib.TranslateAnimation( this, false );
    }

    /**
     * Back closes one overlay at a time, checking wizard, manual form, search list, motion editor
     * and account list in that order, and leaves the screen only when none is visible.
     */
    @Override
    public void onBackPressed() {
        if ( llWizardWebView != null && llWizardWebView.getVisibility() == View.VISIBLE ) {
            showWizardWebView( false );
        } else if ( llWiFiNvrManual != null && llWiFiNvrManual.getVisibility() == View.VISIBLE ) {
            showWiFiNvrManualForm(false);
        } else if ( llWiFiNvrLocalSearch != null && llWiFiNvrLocalSearch.getVisibility() == View.VISIBLE ) {
            showWiFiNvrLocalSearchForm(false);
        } else if ( llMotionWebView != null && llMotionWebView.getVisibility() == View.VISIBLE ) {
            showMotionWebView(false);
        } else if ( llAccountList != null && llAccountList.getVisibility() == View.VISIBLE ) {
            showAccountList(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A touch outside the window closes the screen, once.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        if ( TouchOutsizeToClose )
            if ( PelmetraLib.CheckTouchWinOutside(this, event) ) {
                TouchOutsizeToClose = false;
                finish();
            }
        return super.onTouchEvent(event);
    }

    /**
     * First read of the startup chain. Template T6 rule 1 sets the manual recording toggle and T1
     * rule 1 the event recording toggle, each checked only for ON; GetRecAudioTask follows whether
     * or not this read worked.
     */
    private class GetManualRecTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=query&command=list_setting_item&type=template";
                LOG(LL.V, "GetManualRecTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "GetManualRecTask doInBackground()", ignored);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            try {
                if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                    String sManualRecEn = PelmetraLib.getCgiVal(strResult, "Template.T6.R1.Enable=");
                    String sEventRecEn = PelmetraLib.getCgiVal(strResult, "Template.T1.R1.Enable=");

                    LOG(LL.I, "sManualRecEn = " + sManualRecEn);
                    LOG(LL.I, "sEventRecEn = " + sEventRecEn);

                    tbManualRec.setChecked(sManualRecEn.equals("ON"));
                    tbEventRec.setChecked(sEventRecEn.equals("ON"));
                }
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "GetManualRecTask onPostExecute()", ignored);
            }


            //@@ get recording audio
            PelmetraLib.executeAsyncTask(new GetRecAudioTask(), new Integer[]{0});
        }

    }

    /**
     * Sends keyAction with keyHddOO's hddno to Hdd.cgi. On success the dialog stays up and polling
     * starts one second later; a null or error reply hides it.
     */
    private class SetHddActionTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/Hdd.cgi?action=" + keyAction + "&hddno=" + keyHddOO.hddno;
                LOG(LL.V, "SetHddActionTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "SetHddActionTask doInBackground()", ignored);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetHddActionTask strResult=" + strResult);

            if (strResult != null && !PelmetraLib.isErr(mContext, strResult)) {
                waitForGetHddInfoHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                showLoadingDialog(false);
            }
        }
    }
    /**
     * Sends the chosen date and time; the reply is only logged before the dialog is hidden.
     */
    private class SetServerTimeTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/guest/Time.cgi?action=set";
                uri += "&year=" + dateYY + "&month=" + dateMM + "&day=" + dateDD;
                uri += "&hour=" + newHH + "&minute=" + newMM + "&second=" + newSS;
                LOG(LL.V, "SetServerTimeTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "SetServerTimeTask doInBackground()", ignored);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetServerTimeTask strResult=" + strResult);

            showLoadingDialog(false);
        }
    }
    /**
     * Sends both the GMT name and offset columns of the selected row; the reply is not checked,
     * and the sync poll starts two seconds later either way.
     */
    private class SetTimeZoneTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";
                uri += "&Network.SNTP.GMT=" + GMTArr[indexTimeZone][0].trim();
                uri += "&Network.SNTP.GMTOffset=" + GMTArr[indexTimeZone][1].trim();
                LOG(LL.V, "SetTimeZoneTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "SetTimeZoneTask doInBackground()", ignored);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetTimeZoneTask strResult=" + strResult);

            waitForTimeSyncHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * Asks the device to sync its clock; as with a time-zone change, the sync poll starts two
     * seconds later whatever the reply.
     */
    private class SetForceSyncTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set&Network.SNTP.ForceSync=YES";
                LOG(LL.V, "SetForceSyncTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "SetForceSyncTask doInBackground()", ignored);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetForceSyncTask strResult=" + strResult);

            waitForTimeSyncHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    /**
     * Parses from the third line on: a line containing ".Level=" starts an account with the name
     * before and the level after it, and the next ".Lifetime=" line completes it and adds it.
     * Example: "bob.Level=USER" then "bob.Lifetime=1 HOUR" gives bob, USER, 1 HOUR. A Lifetime
     * line with no account started is skipped.
     */
    private class GetAccountListTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=list";
                LOG(LL.V, "GetUserListTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "GetUserListTask strResult=" + strResult);

            if (strResult != null && !PelmetraLib.isErr(mContext, strResult)) {
                String[] aryGetString = strResult.split("\n");
                AccountOO tmp = null;
                for (int i = 2; i < aryGetString.length; i++) {
                    if (aryGetString[i].contains(".Level=")) {
                        tmp = new AccountOO();
                        tmp.UserName = aryGetString[i].split(".Level=")[0];
                        tmp.Level = aryGetString[i].split(".Level=")[1];
                    } else if (aryGetString[i].contains(".Lifetime=")) {
                        if (tmp != null) {
                            tmp.Lifetime = aryGetString[i].split(".Lifetime=")[1];
                            mAccountList.add(tmp);
                        }
                    }
                }
            }
            // The panel is shown even after a failed read, with whatever the list holds.
            showLoadingDialog(false);
            showAccountList(true);
        }
    }

    /**
     * Runs an add, update or del request. Spaces left in the URL, as in the level POWER USER or
     * lifetime 1 HOUR, become %20. On success the list is dropped, edit mode is turned off if on,
     * and clickAccount reloads and reshows it, the reload hiding the dialog.
     */
    private class SetAccountUserTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=" + arg0[0];
                LOG(LL.V, "SetAccountUserTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri.replace(" ", "%20"), o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetAccountUserTask strResult=" + strResult);

            if (strResult != null && !PelmetraLib.isErr(mContext, strResult)) {
                mAccountList = null;

                if (enAccEditFlag) {
                    clickAccEditBtn();
                }
                clickAccount();
            } else {
                showLoadingDialog(false);
            }
        }
    }
    /**
     * Sends the reset action, then hides the dialog and shows the closing notice whatever the
     * reply.
     */
    private class SetResetAllTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi?action=ResetAll";
                LOG(LL.V, "SetResetAllTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "SetResetAllTask doInBackground()", ignored);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetResetAllTask strResult=" + strResult);

            showLoadingDialog(false);
            showCloseDialog();
        }
    }
    /**
     * Fetches one JPEG from the entered host with the given Base64 credentials. A null result
     * toasts a 401 message when the shared iResponseStatusCode is 401 and an address error
     * otherwise; a reply containing "ERROR:" leaves the bitmap null, which clears the preview.
     */
    private class ShowChPreviewTask extends AsyncTask<String, Integer, byte[]> {

        @Override
        protected byte[] doInBackground(String... params) {
            try {
                String url = "http://" + params[0] + "/cgi-bin/guest/Video.cgi?media=JPEG&resolution=D1";
                LOG(LL.V, "ShowChPreviewTask uri=" + url);
                return PelmetraLib.GetHttpBitmap(url, params[1]);
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(byte[] sltPic) {
            Bitmap bitmap = null;
            try {
                LOG(LL.I, "ShowChPreviewTask strResult=" + sltPic);

                if (sltPic == null) {
                    if (PelmetraLib.iResponseStatusCode == 401) {
                        PelmetraLib.showToast(mContext, R.string.errHttp401);
                    } else {
                        PelmetraLib.showToast(mContext, R.string.errIPAdd);
                    }
                } else if (PelmetraLib.ByteToString(sltPic).indexOf("ERROR:") == -1) {
                    bitmap = BitmapFactory.decodeByteArray(sltPic, 0, sltPic.length);
                }

                ivPreview.setImageBitmap(bitmap);
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }

        }
    }

    /**
     * Reads Device.Counts and, for each device i, its name, vendor, IP, port and MAC into
     * mSearchMap under key i. A parse failure stops at that device and keeps the earlier ones, and
     * showSearchList runs in every case to hide the dialog.
     */
    private class GetNvrSearchTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {

                String url = "http://" + o.URI + "/cgi-bin/supervisor/Search.cgi?action=scan_easy";
                LOG(LL.V, "GetNvrSearchTask uri=" + url);
                return PelmetraLib.GetHttpResponse(url, o.LoginAuth, o);
            }
            catch (Exception ignored) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {

            LOG(LL.I, "GetNvrSearchTask onPostExecute => " + strResult);
            if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                try {
                    int device_count = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "Device.Counts="));

                    for (int i = 0; i < device_count; i++) {
                        DeviceSearchOO item = new DeviceSearchOO();
                        item.chSearchName = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device=");
                        item.chPrivate = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Vendor=");
                        item.bIP = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.IP=");
                        item.wPort = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Port="));
                        item.bMAC = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Mac=");

                        mSearchMap.put("" + i, item);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            showSearchList();
        }
    }

    /**
     * On success closes the manual form and starts the add-device poll, unless one is running, to
     * detect when the free-channel list changes.
     */
    private class SetNvrChDetailTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String url = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set" + params[0];
                LOG(LL.V, "SetNvrChDetailTask uri=" + url);

                return PelmetraLib.GetHttpResponse(url, o.LoginAuth, o);
            }
            catch (Exception ignored) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetNvrChDetailTask onPostExecute => " + strResult);

            showLoadingDialog(false);
            if (strResult != null && !PelmetraLib.isErr(mContext, strResult)) {
                showWiFiNvrManualForm(false);

                if (!PollingAddDeviceOkFlag) {
                    PollingAddDeviceOkFlag = true;
                    WaitForAddDeviceOkHandler.sendEmptyMessageDelayed(0, 5000);
                }
            }
        }
    }

    private class SetNvrChDeleteTask extends AsyncTask<String, Integer, String> {
        /**
         * Stays 1 unless the second parameter is parsed before the request.
         */
        int ch = 1;

        @Override
        protected String doInBackground(String... params) {
            try {
                ch = Integer.parseInt(params[1]);
                String url = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set" + params[0];
                LOG(LL.V, "SetNvrChDeleteTask uri=" + url);

                return PelmetraLib.GetHttpResponse(url, o.LoginAuth, o);
            }
            catch (Exception ignored) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetNvrChDeleteTask onPostExecute => " + strResult);

            showLoadingDialog(false);
            // On success the deleted channel goes to the front of the free list, e.g. strFreeCh
            // "CH2" after deleting channel 1 gives "CH1,CH2", so channel 1 shows its add icon and
            // channel 2 none; the list is also stored in LiveViewMobile.NvrBoxFreeCh.
            if (strResult != null && !PelmetraLib.isErr(mContext, strResult)) {
                PelmetraLib.showToast(mContext, R.string.DevDelOk);

                String freeCh;
                if (strFreeCh.equals("")) {
                    freeCh = "CH" + ch;
                } else {
                    freeCh = "CH" + ch + "," + strFreeCh;
                }

                LOG(LL.E, "=> strFreeCh=" + strFreeCh + ", freeCh=" + freeCh);

                showDeviceChBtn(freeCh);

                LiveViewMobile.NvrBoxFreeCh = freeCh;
            }
        }
    }


    /**
     * Reads the channel's capability through the device's redirect to that channel; MotionArea
     * defaults to QVGA when absent, mMotionArea keeps its old value on failure, and
     * GetMaskAreaTask follows in every case.
     */
    private class GetMotionAreaTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&operate=redirect&nvr_channel=" + mMotionCh;

                LOG(TypeDefine.LL.V, "GetManualRecTask uri=" + uri);

                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "GetMotionAreaTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            try {
                if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                    mMotionArea = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.MotionArea=", "QVGA");
                }
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "GetMotionAreaTask onPostExecute()", e);
            }
            PelmetraLib.executeAsyncTask(new GetMaskAreaTask(), new Integer[]{0});
        }
    }

    /**
     * Argument 0 writes the manual toggle to template T6 and argument 1 the event toggle to T1.
     * Run with 0 it starts itself again with 1, and that second run starts SetRecAudioTask;
     * replies are only logged.
     */
    private class SetManualRecTask extends AsyncTask<Integer, Integer, String> {
        boolean isManualRec = false;

        @Override
        protected String doInBackground(Integer... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=set&command=edit&type=template";

                isManualRec = (params[0] == 0);

                if (isManualRec) {
                    uri += "&template=T6&rule=1&Enable=" + (tbManualRec.isChecked() ? "ON" : "OFF");
                } else {
                    uri += "&template=T1&rule=1&Enable=" + (tbEventRec.isChecked() ? "ON" : "OFF");
                }

                LOG(TypeDefine.LL.V, "SetManualRecTask uri=" + uri);

                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "SetManualRecTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(TypeDefine.LL.I, "SetManualRecTask strResult=" + strResult);

            if (isManualRec) {
                PelmetraLib.executeAsyncTask(new SetManualRecTask(), new Integer[]{1});
            } else {
                PelmetraLib.executeAsyncTask(new SetRecAudioTask(), new Integer[]{0});
            }
        }
    }

    /**
     * Sends mMaskArea for mMotionCh; the editor closes only on a good reply, and the dialog is
     * hidden either way.
     */
    private class SetMaskAreaTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";

                uri += "&Camera.Detection.MaskArea=" + mMaskArea;
                uri += "&operate=redirect&nvr_channel=" + mMotionCh;

                LOG(TypeDefine.LL.V, "SetMaskAreaTask uri=" + uri);

                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "SetMaskAreaTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {

            try {
                if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                    showMotionWebView(false);
                }
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "GetMaskAreaTask onPostExecute()", e);
            }
            showLoadingDialog(false);
        }
    }

    /**
     * The random rnd value makes each URL distinct so a cache cannot return an older frame; the
     * bytes, or null, go on to setMotionSnapshotImageHandler in every case.
     */
    private class GetSnapshotImageTask extends AsyncTask<String, Integer, byte[]> {

        @Override
        protected byte[] doInBackground(String... params) {
            byte[] byteResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/guest/Video.cgi?media=JPEG&channel=" + mMotionCh + "&rnd=" + Math.random();
                LOG(TypeDefine.LL.V, "GetSnapshotImageTask uri=" + uri);
                byteResult = PelmetraLib.GetHttpBitmap(uri, o.LoginAuth);
            } catch (Exception e) {
            }
            return byteResult;
        }

        @Override
        protected void onPostExecute(byte[] byteResult) {
            LOG(TypeDefine.LL.I, "GetSnapshotImageTask byteResult=" + byteResult);
            Message msg = new Message();
            msg.obj = byteResult;
            setMotionSnapshotImageHandler.sendMessage(msg);
        }
    }

    /**
     * Reads the channel's detection settings and keeps the MaskArea value for the editor; on
     * failure mMaskArea keeps its previous value, and the snapshot fetch follows either way.
     */
    private class GetMaskAreaTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Camera.Detection.*&operate=redirect&nvr_channel=" + mMotionCh;
                LOG(TypeDefine.LL.V, "GetMaskAreaTask uri=" + uri);
                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "GetMaskAreaTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {

            try {
                LOG(TypeDefine.LL.I, "GetMaskAreaTask strResult=" + strResult);
                if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                    mMaskArea = PelmetraLib.getCgiVal(strResult, "Camera.Detection.MaskArea=");
                    LOG(TypeDefine.LL.E, "GetMaskAreaTask mMaskArea=" + mMaskArea);
                }
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "GetMaskAreaTask onPostExecute()", e);
            }
            PelmetraLib.executeAsyncTask(new GetSnapshotImageTask(), new String[]{""});
        }
    }

    /**
     * Fills sVendor from the 1-based VendorN.token keys and shows the first. A count of 0 makes
     * sVendor[0] throw, which is caught and leaves the label unchanged; the dialog is hidden in
     * every case.
     */
    private class GetVendorsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/nobody/GetVendors";

                LOG(TypeDefine.LL.V, "GetGetVendorsTask uri=" + uri);

                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(TypeDefine.LL.I, "GetGetVendorsTask onPostExecute => " + strResult);

            if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                try {
                    int iVendorCount = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "GetVendorsResponse.Count="));

                    sVendor = new String[iVendorCount];
                    for (int i = 1; i <= iVendorCount; i++) {
                        sVendor[i - 1] = PelmetraLib.getCgiVal(strResult, "GetVendorsResponse.Vendor" + i + ".token=");
                    }
                    tvVendor.setText(sVendor[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            showLoadingDialog(false);
        }
    }

    /**
     * Answers the wizard's AP request with 162, a status, SSID and password joined by RET_ITEM.
     * The status is -1 with no reply, the first line's number for an error reply, and 0 with the
     * AP values otherwise; e.g. success with SSID N and password P gives 162, 0, N, P.
     */
    private class GetApSsidByNvrTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi?action=getAPInfo";
                LOG(TypeDefine.LL.V, "GetApSsidByNvrTask uri=" + uri);

                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            int iResponseStatusCode = PelmetraLib.iResponseStatusCode;
            LOG(TypeDefine.LL.V, "GetApSsidByNvrTask(" + iResponseStatusCode + ") strResult=" + strResult);

            int iStatus = -1;
            String SSID = "", PWD = "";
            try {
                if (strResult != null) {
                    if (PelmetraLib.isErrNoToast(strResult)) {
                        String[] arrayErrCode = strResult.split("\n");
                        iStatus = Integer.parseInt(arrayErrCode[0]);
                    } else {
                        iStatus = 0;
                        SSID = PelmetraLib.getCgiValWithDefault(strResult, "Network.WIFI.AP.SSID=", "");
                        PWD = PelmetraLib.getCgiValWithDefault(strResult, "Network.WIFI.AP.Password=", "");

                        LOG(TypeDefine.LL.E, "GetApSsidByNvrTask SSID=" + SSID);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String backStr = "162\\t" + iStatus + "\\t" + SSID + "\\t" + PWD;
            LOG("backStr=" + backStr);
            WebComObject_SetCloudDeviceConfigInfo(backStr);

        }
    }

    /**
     * Last step of the save chain; SSID and password are URL-encoded as UTF-8, and while
     * OnlyAPCanBeEdit is true only the AP pair is sent, without opmode.
     */
    private class SetWiFiInfoTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi?action=setWiFiInfo";

                String SSID = URLEncoder.encode(etSSID.getText().toString().trim(), "UTF-8");
                String PWD = URLEncoder.encode(etSsidPass.getText().toString().trim(), "UTF-8");
                if (OnlyAPCanBeEdit) {
                    uri += "&ap_ssid=" + SSID + "&ap_pass=" + PWD;
                } else {
                    if (WiFiMode == 0)
                        uri += "&opmode=AP&ap_ssid=" + SSID + "&ap_pass=" + PWD;
                    else
                        uri += "&opmode=ST&st_ssid=" + SSID + "&st_pass=" + PWD;
                }

                LOG(TypeDefine.LL.V, "SetWiFiInfoTask uri=" + uri);
                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "SetWiFiInfoTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(TypeDefine.LL.I, "SetWiFiInfoTask strResult=" + strResult);
            showLoadingDialog(false);
        }
    }

    /**
     * One toggle sets recording audio for both CH1 and CH2; SetWiFiInfoTask follows whatever the
     * reply.
     */
    private class SetRecAudioTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";

                uri += "&NVR.Record.CH1.Audio=" + (tbRecAudio.isChecked() ? "ON" : "OFF");
                uri += "&NVR.Record.CH2.Audio=" + (tbRecAudio.isChecked() ? "ON" : "OFF");

                LOG(TypeDefine.LL.V, "SetRecAudioTask uri=" + uri);

                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "SetRecAudioTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            PelmetraLib.executeAsyncTask(new SetWiFiInfoTask(), new Integer[]{0});
        }
    }

    /**
     * Argument 0 reads all disks and rebuilds the storage rows; argument 1 polls the pending
     * action, asking for format progress when keyAction is clean and for disk info otherwise.
     */
    private class GetHddInfoTask extends AsyncTask<Integer, Integer, String> {
        boolean needPollingHddInfo = false;

        @Override
        protected String doInBackground(Integer... params) {
            String strResult = null;
            try {
                needPollingHddInfo = (params[0] == 1);
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/";
                if (needPollingHddInfo && keyAction.equals("clean"))
                    uri += "Hdd.cgi?action=get_clean_progress";
                else
                    uri += "NVR.cgi?action=get&command=hdd_physical_info";
                LOG(TypeDefine.LL.V, "GetHddInfoTask uri=" + uri);
                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "GetHddInfoTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {

            try {
                LOG(TypeDefine.LL.I, "GetHddInfoTask strResult=" + strResult);
                if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                    // Both replies carry their data on the third line.
                    String splitStr = strResult.split("\n")[2];

                    if (needPollingHddInfo) {
                        String strStatus;
                        if (keyAction.equals("clean")) {
                            // Format progress splits on spaces; when the second token is "0", the
                            // first token's value and the fourth token are shown, e.g. "p=Busy 0 x
                            // 45" shows "Busy 45%", and polling continues; any other second token
                            // ends the poll with a full refresh.
                            String[] array = splitStr.split(" ");
                            if (array[1].equals("0")) {
                                String strProgress = array[0].split("=")[1];
                                strStatus = strProgress + " " + array[3] + "%";
                                TextView tvHddStatus = (TextView) HddView[keyIndex].findViewById(R.id.tvHddStatus);
                                tvHddStatus.setText(strStatus);
                                waitForGetHddInfoHandler.sendEmptyMessageDelayed(0, 1000);
                            } else {
                                PelmetraLib.executeAsyncTask(new GetHddInfoTask(), new Integer[]{0});
                            }
                        } else {
                            // Mount and unmount read the text after key_status= up to the next
                            // '&'. Reaching Inactive after umount or Ready after mount ends the
                            // poll with a full refresh; otherwise it checks again after a second.
                            // With no '&' after the value, substring throws and the catch hides
                            // the dialog.
                            String key = keyHddOO.key + "_status=";
                            int iStart = splitStr.indexOf(key) + key.length();
                            int iEnd = splitStr.indexOf("&", iStart);
                            strStatus = splitStr.substring(iStart, iEnd);

                            if ((keyAction.equals("umount") && strStatus.equals("Inactive"))
                                    || (keyAction.equals("mount") && strStatus.equals("Ready"))) {
                                PelmetraLib.executeAsyncTask(new GetHddInfoTask(), new Integer[]{0});
                            } else {
                                waitForGetHddInfoHandler.sendEmptyMessageDelayed(0, 1000);
                            }
                        }
                        // Polling continues, so the loading dialog stays up
                        return;
                    } else {
                        // Full read: '&'-separated entries from index 1 are grouped by key. An
                        // entry not containing the current key closes the previous disk and starts
                        // a new one named by the text before its '='; key_type, key_status,
                        // key_size, key_free and key_index entries fill the open disk. Example:
                        // "d1=x", "d1_type=SATA", "d1_free=2048" give one disk d1 of type SATA
                        // with FreeSize 2.00GB.
                        String[] array = splitStr.split("&");

                        llStorageBox.removeAllViews();
                        HddList = new ArrayList<HddOO>();
                        HddOO hdd = null;
                        String key = "";
                        for (int i = 1; i < array.length; i++) {
                            String hddParam = array[i];
                            if (!key.equals("") && hddParam.indexOf(key) >= 0) {
                                if (hddParam.indexOf(key + "_type=") == 0) {
                                    hdd.Type = hddParam.split("=")[1];
                                } else if (hddParam.indexOf(key + "_status=") == 0) {
                                    hdd.Status = hddParam.split("=")[1];
                                } else if (hddParam.indexOf(key + "_size=") == 0) {
                                    hdd.TotalSize = hddParam.split("=")[1];
                                } else if (hddParam.indexOf(key + "_free=") == 0) {
                                    // The value is divided by 1024 and shown with two decimals, so
                                    // 1536 gives 1.50GB.
                                    float fFreeSize = Float.parseFloat(hddParam.split("=")[1]) / 1024;
                                    hdd.FreeSize = String.format("%.2f", fFreeSize) + "GB";
                                } else if (hddParam.indexOf(key + "_index=") == 0) {
                                    hdd.hddno = Integer.parseInt(hddParam.split("=")[1]);
                                }
                            } else {
                                if (hdd != null) HddList.add((HddOO) hdd.clone());
                                key = hddParam.split("=")[0];
                                hdd = new HddOO();
                                hdd.key = key;
                            }
                        }
                        // The last disk has no later key to close it, so it is added after the
                        // loop.
                        if (hdd != null) HddList.add((HddOO) hdd.clone());

                        if (HddList.size() > 0)
                            showStorageInfo();
                    }
                }
            } catch (CloneNotSupportedException e) {
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "GetHddInfoTask onPostExecute()", e);
            }

            showLoadingDialog(false);
        }
    }
	
	/**
	 * Parses DaylightStart and DaylightEnd as "month-day-week HH:MM" and AdjustTime as "HH:MM"
	 * into both the saved and working fields. A malformed value throws part-way and leaves the
	 * earlier fields updated; GetHddInfoTask runs next regardless.
	 */
	private class GetDaylightSavingTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... position)
		{
			try
			{
				String strUri = "http://" + o.URI + "/cgi-bin/user/Config.cgi" + "?action=get&category=" + 
								"DVR.Misc.DaylightSaving.*";
				LOG(TypeDefine.LL.V, "GetDaylightSavingTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetDaylightSavingTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(TypeDefine.LL.I, "GetDaylightSavingTask strResult=" + strResult);
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					String sEnable = PelmetraLib.getCgiVal(strResult, "DVR.Misc.DaylightSaving.Enable" + "=");
					bDsEnable = sEnable.equals("ON");
					tvDaylightDisplay.setText(getString((bDsEnable ? R.string.faceEnable : R.string.close)));
					
					String[] stArray = PelmetraLib.getCgiVal(strResult, "DVR.Misc.DaylightSaving.DaylightStart" + "=").split(" ");
					iDsStartMonth = kDsStartMonth = Integer.parseInt(stArray[0].split("-")[0]);
					iDsStartWeek = kDsStartWeek = Integer.parseInt(stArray[0].split("-")[2]);
					iDsStartDay = kDsStartDay = Integer.parseInt(stArray[0].split("-")[1]);
					iDsStartHH = kDsStartHH = Integer.parseInt(stArray[1].split(":")[0]);
					iDsStartMM = kDsStartMM = Integer.parseInt(stArray[1].split(":")[1]);
					
					String[] etArray = PelmetraLib.getCgiVal(strResult, "DVR.Misc.DaylightSaving.DaylightEnd" + "=").split(" ");
					iDsEndMonth = kDsEndMonth = Integer.parseInt(etArray[0].split("-")[0]);
					iDsEndWeek = kDsEndWeek = Integer.parseInt(etArray[0].split("-")[2]);
					iDsEndDay = kDsEndDay = Integer.parseInt(etArray[0].split("-")[1]);
					iDsEndHH = kDsEndHH = Integer.parseInt(etArray[1].split(":")[0]);
					iDsEndMM = kDsEndMM = Integer.parseInt(etArray[1].split(":")[1]);
					
					String[] atArray = PelmetraLib.getCgiVal(strResult, "DVR.Misc.DaylightSaving.AdjustTime" + "=").split(":");
					iDsAdjustHH = kDsAdjustHH = Integer.parseInt(atArray[0]);
					iDsAdjustMM = kDsAdjustMM = Integer.parseInt(atArray[1]);
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetWiFiInfoTask onPostExecute()", e);
			}
			
			PelmetraLib.executeAsyncTask(new GetHddInfoTask(), new Integer[]{ 0 });
		}
	}
	
	/**
	 * Shows the label of the device's GMT value through GetGMT, which also sets indexTimeZone, and
	 * then starts the daylight-saving read whatever the reply.
	 */
	private class GetTimeZoneTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... position)
		{
			try
			{
				String strUri = "http://" + o.URI + "/cgi-bin/user/Config.cgi"  + "?action=get&category=" + 
								"Network.SNTP.*";			
				LOG(TypeDefine.LL.V, "GetTimeZoneTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetTimeZoneTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(TypeDefine.LL.I, "GetTimeZoneTask strResult=" + strResult);
				
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					String strSNTPGMT = PelmetraLib.getCgiVal(strResult, "Network.SNTP.GMT"+"=");
					tvTimeZone.setText(GetGMT(strSNTPGMT));
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetWiFiInfoTask onPostExecute()", e);
			}
			
			PelmetraLib.executeAsyncTask(new GetDaylightSavingTask(), new Integer[]{ 0 });
		}
	}
	/**
	 * The third line's first and third space-separated tokens become the shown time, the text
	 * clickSystemTime later splits. Argument 1, used in the startup chain, continues to the
	 * time-zone read; argument 0, from the sync poll, ends by hiding the dialog.
	 */
	private class GetServerTimeTask extends AsyncTask<Integer, Integer, String>
	{
		boolean needGetTimeZone = false;
		@Override
		protected String doInBackground(Integer... position)
		{
			try
			{
				needGetTimeZone = (position[0] == 1);
				String strUri = "http://" + o.URI + "/cgi-bin/guest/Time.cgi" + "?action=get";			
				LOG(TypeDefine.LL.V, "GetServerTimeTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetServerTimeTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(TypeDefine.LL.I, "GetServerTimeTask strResult=" + strResult);
				
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					String temp = strResult.split("\n")[2];
					tvSystemTime.setText( temp.split(" ")[0]  + " " + temp.split(" ")[2] ); 
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetWiFiInfoTask onPostExecute()", e);
			}
			
			if (needGetTimeZone)
				PelmetraLib.executeAsyncTask(new GetTimeZoneTask(), new Integer[]{ 0 });
			else
				showLoadingDialog(false);
		}
	}
	
	/**
	 * While the reply contains "syncing" after its first character it checks again in two seconds;
	 * any other good reply refreshes the shown time. A failed reply or an exception only hides the
	 * dialog.
	 */
	private class GetTimeSyncStatusTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... position)
		{
			try
			{
				String strUri = "http://" + o.URI + "/cgi-bin/guest/Time.cgi" + "?action=get_sync_status";			
				LOG(TypeDefine.LL.V, "GetTimeSyncStatusTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetTimeSyncStatusTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(TypeDefine.LL.I, "GetTimeSyncStatusTask strResult=" + strResult);
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					if(strResult.indexOf("syncing") > 0){
						waitForTimeSyncHandler.sendEmptyMessageDelayed(0, 2000);
					}else{
						PelmetraLib.executeAsyncTask(new GetServerTimeTask(), new Integer[]{ 0 });
					}
				}
				else
					showLoadingDialog(false);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetWiFiInfoTask onPostExecute()", e);
				showLoadingDialog(false);
			}
		}
	}

	/**
	 * Reads the free-channel list from the reply's third line. In check mode (argument 1) a list
	 * that differs from strFreeCh counts as the device added: it toasts, closes the wizard,
	 * updates the icons and stores the list in LiveViewMobile.NvrBoxFreeCh. In startup mode
	 * (argument 0) it updates the icons and continues with GetServerTimeTask(1).
	 */
	private class GetNvrBoxFreeChTask extends AsyncTask<Integer, Integer, String>
	{
		boolean checkAddDeviceOk = false;
		@Override
		protected String doInBackground(Integer... position)
		{
			try
			{
				checkAddDeviceOk = (position[0] == 1);
				
				String strUri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi" + "?action=getFreeCH";
				LOG(TypeDefine.LL.V, "GetNvrBoxFreeChTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			}
			catch (Exception e){}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			String freeCh = "";
			LOG(TypeDefine.LL.I, "GetNvrBoxFreeChTask strResult=>" + strResult);
			try
			{
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					String[] stArray = strResult.split("\\n");
					if(stArray.length > 2) 
						freeCh = stArray[2];
					LOG(TypeDefine.LL.I, "GetNvrBoxFreeChTask freeCh="+freeCh+", strFreeCh="+strFreeCh);
					if(checkAddDeviceOk)
					{
						if (!freeCh.equals(strFreeCh))
						{
							PelmetraLib.showToast(mContext, R.string.DevAddOk);
							showWizardWebView(false);    
							showDeviceChBtn(freeCh);
							LiveViewMobile.NvrBoxFreeCh = freeCh; 
							return;
						}
					}
					else
						showDeviceChBtn(freeCh);
				}
			}
			catch (Exception e){}
			
			// Device not added yet (or request failed): poll again
			if(checkAddDeviceOk)
				WaitForAddDeviceOkHandler.sendEmptyMessageDelayed(0, 2000);
			else
				PelmetraLib.executeAsyncTask(new GetServerTimeTask(), new Integer[]{ 1 });
		}
	}
	/**
	 * OPMode AP maps to 0 and anything else to 1, and all four credential statics are refreshed;
	 * the fields are redrawn and the free-channel read starts even after a failure.
	 */
	private class GetWiFiInfoTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... position)
		{
			try
			{
				String strUri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi" + "?action=getWiFiInfo";
				LOG(TypeDefine.LL.V, "GetWiFiInfoTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetWiFiInfoTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(TypeDefine.LL.I, "GetWiFiInfoTask strResult=" + strResult);
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					WiFiMode = (PelmetraLib.getCgiVal(strResult, "Network.WIFI.OPMode"+"=").equals("AP") ? 0 : 1);
					sApSSID = PelmetraLib.getCgiVal(strResult, "Network.WIFI.AP.SSID" +"=");
					sApPassword = PelmetraLib.getCgiVal(strResult, "Network.WIFI.AP.Password" +"=");
					sStSSID = PelmetraLib.getCgiVal(strResult, "Network.WIFI.ST.SSID" +"=");
					sStPassword = PelmetraLib.getCgiVal(strResult, "Network.WIFI.ST.Password" +"=");
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetWiFiInfoTask onPostExecute()", e);
			}
			
			showWiFiMode();
			PelmetraLib.executeAsyncTask(new GetNvrBoxFreeChTask(), new Integer[]{ 0 } );
		}
	}

	/**
	 * Only CH1's audio value sets the shared toggle, matching SetRecAudioTask, which writes that
	 * one value to both channels.
	 */
	private class GetRecAudioTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... position)
		{
			try
			{
				String strUri = "http://" + o.URI + "/cgi-bin/user/Config.cgi"  + "?action=get&category=" + "NVR.Record.*";
				LOG(TypeDefine.LL.V, "GetRecAudioTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetManualRecTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(TypeDefine.LL.I, "GetRecAudioTask strResult=" + strResult);
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					String sRecAudioEn = PelmetraLib.getCgiVal(strResult, "NVR.Record.CH1.Audio"+"=");
					LOG(TypeDefine.LL.I,"sRecAudioEn = "+sRecAudioEn);
					tbRecAudio.setChecked(sRecAudioEn.equals("ON"));
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetRecAudioTask onPostExecute()", e);
			}
			
			PelmetraLib.executeAsyncTask(new GetWiFiInfoTask(), new Integer[]{0});
		}
	}
}
