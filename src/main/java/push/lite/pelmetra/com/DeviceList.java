package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.main.TryLogin;
import com.pelmetra.widget.HomeWatcher;
import java.util.ArrayList;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.view.Gravity;
import java.util.UUID;
import android.widget.EditText;
import com.pelmetra.playback.BitmapCacheManager;
import com.pelmetra.playback.PlaybackCalendar;
import java.io.File;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.app.NotificationManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import com.pelmetra.eagleeyes.playlist.GridActivity;
import com.pelmetra.playback.PlaybackDownload;
import android.widget.Toast;
import com.pelmetra.main.TryLoginCallBack;
import java.net.HttpURLConnection;
import android.graphics.PorterDuff;
import android.widget.CheckBox;
import android.widget.ListView;
import com.pelmetra.widget.WriteStoragePermission;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.webkit.MimeTypeMap;
import androidx.core.content.FileProvider;
import com.pelmetra.NATT.NattResult;
import com.pelmetra.main.AppConfigure;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import com.pelmetra.playback.PlaybackCgi;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.security.SecureRandom;
import android.graphics.BitmapFactory;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;



public 
class DeviceList extends DeviceListEdit implements TypeDefine,
        TypeDefineAVC {

	public static boolean HD_MODE = false;
	
	public static boolean PushToRefresh = false;
	public static boolean WiFiEnableToBroadcast = false;
	public static boolean TV_DEVICE = false;
	/**
	 * These per-instance feature switches all default to enabled.
	 */
	private boolean SupportMultiDev = true;
	private boolean SupportUpload = true;
	private boolean SupportExport = true;
	private boolean SupportSettings = true;
	
	public static ArrayList<Context> listCtx = new ArrayList<Context>();

	public static boolean RUNING = false;
	
	/**
	 * These are the pull-to-refresh states held in mRefreshState. The values only need to differ
	 * from one another.
	 */
	private static final int TAP_TO_REFRESH = 1;
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;

	/**
	 * These identify the settings menu entries, so each value must stay distinct.
	 */
	private static final int MENU_INFO = 1;
	private static final int MENU_CONFIG = 2;
	private static final int MENU_EAZY = 3;
	private static final int MENU_IMPORT = 4;
	private static final int MENU_EXPORT = 5;
	private static final int MENU_MEDIA = 6;
	
	private static final String NetworkTag = "ConnectManager";

	private int GroupKey = 0;
    private long[] LoginKey = new long[DeviceList.MAX_ITEM_NUM];

	private String moveCurrentFolderPath = "";

	private Vibrator mVibrator;
	private ConnectivityManager networkService;
	
	private int TouchItemIndex = -1;
	private int mRefreshState;
	private int myKey = 0;
	private boolean DoingScrollDown = false;
	private boolean HasLayoutOk = false;
	
	private Handler mUI_Handler = new Handler();

	private TextView tvListTileArm;
	private TextView tvListTileGuard;

	private LinearLayout llDevAdd;

	private LinearLayout llContentList;
	private LinearLayout llContentListTitleBar;

	private TextView tvDevEdit;
	private TextView tvDevPlayback;
	private TextView tvDevPushStatus;
	private ImageView ivDevAdd;
	private ImageView ivDevEdit;
	private ImageView ivDevPlayback;
	private ImageView ivDevPushStatus;
	private ImageView ivFolderAdd;
	private LinearLayout llDevEdit;
	private LinearLayout llDevPlayback;
	private LinearLayout llDevPushStatus;
	private LinearLayout llDevPushLog;
	
	private TextView tvFolderBackBtn;

	private RelativeLayout rlFolderTileBar;
	private TextView tvMoveTitle;
	private TextView tvFolderTitle;
	private TextView tvUpToParent;
	private LinearLayout llMoveUpToParent;
	private LinearLayout llMoveContentList;
	private View MoveDialogView;
	private AlertDialog adMoveDialog;
	public static LiveOO []oo = null;
    
	public static MultiDevItemOO[] moo;
	
	public static boolean hasArmDevice = false;
	
	private LinearLayout llAllBody;
	
	private boolean[] ExportChecked;
	private boolean[] DeleteChecked;
	private boolean[] PrefListChecked;
	private boolean[] arrNotSupport;

	/**
	 * Being static, the current folder path carries over between DeviceList instances. It starts
	 * as the empty string.
	 */
	private static String CurrentFolderPath = "";
	private static boolean PreviewFlag = false;
	/**
	 * Index 1 holds the Plus limit, index 0 the other.
	 */
	private static int                MAX_ITEM_NUM      = DeviceList.EAGLEEYES_MAX_ITEM_NUM[EagleEyes.IsPlusVersion ? 1 : 0];
	/**
	 * This always reads the plus-version limit, whatever EagleEyes.IsPlusVersion says.
	 */
	private static int PLUS_ITEM_NUM = EAGLEEYES_MAX_ITEM_NUM[1];
	private static boolean NetworkAvailableFlag = false;
	
	/**
	 * This flag is static, so one value is shared by every DeviceList instance and lasts as long
	 * as the process. It starts true.
	 */
	public static boolean ListReloadFlag = true;
	public static boolean LiveReloginFlag = false;
	public static boolean LiveUpdateItemStatus = false;
	public static boolean HdPushGoLiveFlag = false;
	private boolean PushToUpgrade;
	public static boolean ItemIsAutoUpgrading = false;
	public static String LiveReloginMac = "";

	private String oldMAC=null;
    
	private String SDCardDir ;
    private static String TempFileName = "eagleeyes_item.xml";
	private String TempFilePath = "";

	private static boolean ExportWithPassword = true;

    private String [] arrDevice;
	
	public static boolean isCloseNattFlag = true;
	public static String CloseMultiDevNattUUID = "";
	
	public static boolean HttpPushFlag = false;
	private boolean HasCloudDevice = false;
	private boolean HasEzLogin = false;
	public static boolean PushNotifySupportFlag = true;
	
	private CloudManager cloudManager;
    public static String[] DevRegPelmetra = new String[DeviceList.MAX_ITEM_NUM];
	
	public static String nattLineDrop = "";
	public static long nattRemainingTime = 999;
	public static boolean isGestureOperation = false;
	public static int windowInsetsRight = 0;
	public static int windowInsetsLeft = 0;
	
	public static int DisplayMetricsWidth = 0;
	public static int DisplayMetricsHeight = 0;
	public static String AutoUpgrading_UniqueId = "";

	public static boolean isShowWarningNotification = false;

	public static boolean isSupportDeviceListSorting = false;
	public static boolean isNeedDeviceListSorting = false;
	public static boolean isDeviceListDragItem = false;
	
	public static boolean isSyncDeviceOnlineStatusError = false;
	
	public static boolean isMultipleSelectAllToExport = false;
	
	public static boolean isShowWarningEaZyAuthFailure = false;
	
	private static boolean bSyncUUIDStatus = false;

	private LinearLayout.LayoutParams A_ITEM;
	private LinearLayout.LayoutParams B_PREVIEW;
	private LinearLayout.LayoutParams C_IMAGE;
	private LinearLayout.LayoutParams C_IMAGE1;
	private LinearLayout.LayoutParams C_IMAGE2;
	private LinearLayout.LayoutParams C_IMAGE3;
	private LinearLayout.LayoutParams C_IMAGE4;
	private LinearLayout.LayoutParams C_NEWVER;
	private LinearLayout.LayoutParams C_ROW1;
	private LinearLayout.LayoutParams C_ROW2;
	private LinearLayout.LayoutParams C_TV;
	private LinearLayout.LayoutParams D1_TITLE;
	private LinearLayout.LayoutParams D2_URI;
	private LinearLayout.LayoutParams D3_STATUS;
	private LinearLayout.LayoutParams D_INFO;
	private LinearLayout.LayoutParams E1_PB;
	private LinearLayout.LayoutParams E1_TOGGLE;
	private LinearLayout.LayoutParams E_PUSH;
	private LinearLayout.LayoutParams E_VHR;
	private LinearLayout.LayoutParams F_DIVIDER;
	private LinearLayout.LayoutParams R_ITEM;
	private int MP;
	private int WC;
	private float Scale;

	private DeviceListEdit.DeviceListEditCallback callback;
	private ImageButton ibSettings;
	private ImageView ivDropIcon;
	private TextView tvDropText;
	private LinearLayout llSetConfig;
	private LinearLayout llSetEaZy;
	private LinearLayout llSetExport;
	private LinearLayout llSetImport;
	private LinearLayout llSetInfo;
	private LinearLayout llSetMedia;
	private ProgressDialog loadingDialog;
	private Context mContext;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	public LiveViewHd mHD;
	private HomeWatcher mHomeWatcher;

    private com.pelmetra.NATT.NATTJNILib mNATT;
	private HandlerThread mThread;
	private Handler mThreadHandler;
	private Handler mWiFiHandler;
    private LiveOO no =null;
	private ProgressBar pbLoading;
	private SharedPreferences settings;
	private ScrollView svContentList;
	SearchView svSearchView;

	public boolean touchEditFlag = false;
	private boolean touchShowItemCmdList = false;
	private boolean FrontGroundFlag = true;
	private boolean IsHomeKey = true;
	private boolean DoubleBackPress = false;
	private boolean IsFromAndroid = false;
	private int DataCount = 0;
	private int UUIDDuplicateCount = 0;
	public boolean SettingsPanelShow = false;
	private boolean isCheckVersionNattConnect = false;
	private boolean isUpdateBtnStatus = true;

	private LinearLayout[] llListItem;
	private RelativeLayout[] rlListItem;
	private LinearLayout[] ll793Row1;
	private LinearLayout[] ll793Row2;
	private RelativeLayout[] rlPreview;
	private ImageView[] ivPreview;
	private ImageView[] ivPreview1;
	private ImageView[] ivPreview2;
	private ImageView[] ivPreview3;
	private ImageView[] ivPreview4;
	private ImageView[] ivHasNewVer;
	private TextView[] tvInfoTitle;
	private TextView[] tvInfoUri;
	private TextView[] tvInfoStatus;
	private LinearLayout[] llPreview;
	private LinearLayout[] llDevInfo;
	private LinearLayout[] llPlayback;
	private LinearLayout[] llPushVideo;
	private LinearLayout[] llArm;
	private LinearLayout[] llPushStatus;
	private ToggleButton[] tbPushVideo;
	private ToggleButton[] tbArm;
	private ToggleButton[] tbPushStatus;
	private ImageView[] ivPlaybackBtn;
	private ImageView[] ivDivider;
	ImageButton[] ibTvItem;

	private int ScrollDownX;
	private int ScrollDownY;
	private boolean ScrollToRefresh;
	private String pref_device_list;
	private String tmp_pref_device_list;
	public int editSelectedIndex;
	public int normalSelectedIndex;
	private int ListNum;

	public int                          NormalListNum  = 0;
	private int PreviewEmptyColor;
	private boolean enEditFlag;
	private boolean enPlaybackFlag;
	private boolean enPushStatusFlag;
	private ArrayList<Integer> listGetArm;
	private String tmpMachineName;
	private String tmpURI;
	private String tmpUserPass;
	private boolean tmpNewPushMethod;
	private boolean CheckSyncResponseBack;
	private boolean ShowEzSyncTag;
    private boolean TryLoginFlag = false;
    private int TryItemIndex = 0;

	/**
	 * These final fields have no initialiser, so every constructor must assign each of them
	 * exactly once or the class will not compile. The same rule holds for REQUEST_PLAY_LIVE and
	 * networkCallBack further down.
	 */
	private final int LIVE_METHOD;
	private final int PUSH_VIDEO_METHOD;
	private final int PUSH_STATUS_METHOD;
	private final int PLAYBACK_METHOD;
	private final int RESET_METHOD;
	private final int UPGRADE_METHOD;
	private final int GET_ARM_METHOD;
	private final int SET_ARM_METHOD;
	private final int NEW_VERSION_METHOD;
	private final int ONLINE_METHOD;
	private final int NEW_VERSION_DONT_CHECK_METHOD;
	private final int PUSHOFF_METHOD;
	private final int CLOUD_PUSHOFF_METHOD;
    private int TRY_METHOD = 0;

	private long mCacheSysTime;
	private int checkFWUpdateTimeout = 60; // seconds the device's firmware check may take before it counts as failed
	private final int REQUEST_PLAY_LIVE;
	private boolean isLiveWaitThreadRun;
	private boolean TryLoginOK;
	private boolean handlePushOffFlag = false;
	private boolean handleCloudLogout = false;
	private int pushOffCmdvalue;
	private String AddressBookResultBackup;
	private String PrefCloudDevListBackup;
	int markRepeatAddQRCodeIndex;
	private final ConnectivityManager.NetworkCallback networkCallBack;

	public DeviceList() {
		// The login result's next action, as TRY_METHOD numbers them.
		LIVE_METHOD = 0;
		PUSH_VIDEO_METHOD = 1;
		PUSH_STATUS_METHOD = 2;
		PLAYBACK_METHOD = 3;
		RESET_METHOD = 4;
		UPGRADE_METHOD = 5;
		GET_ARM_METHOD = 6;
		SET_ARM_METHOD = 7;
		NEW_VERSION_METHOD = 8;
		ONLINE_METHOD = 9;
		NEW_VERSION_DONT_CHECK_METHOD = 10;
		PUSHOFF_METHOD = 11;
		CLOUD_PUSHOFF_METHOD = 12;
		REQUEST_PLAY_LIVE = 1;
		// The rows' views, one slot a device or group, as many as the plus version lists (as llPushStatus).
		llListItem = new LinearLayout[PLUS_ITEM_NUM];
		rlListItem = new RelativeLayout[PLUS_ITEM_NUM];
		ll793Row1 = new LinearLayout[PLUS_ITEM_NUM];
		ll793Row2 = new LinearLayout[PLUS_ITEM_NUM];
		rlPreview = new RelativeLayout[PLUS_ITEM_NUM];
		ivPreview = new ImageView[PLUS_ITEM_NUM];
		ivPreview1 = new ImageView[PLUS_ITEM_NUM];
		ivPreview2 = new ImageView[PLUS_ITEM_NUM];
		ivPreview3 = new ImageView[PLUS_ITEM_NUM];
		ivPreview4 = new ImageView[PLUS_ITEM_NUM];
		ivHasNewVer = new ImageView[PLUS_ITEM_NUM];
		tvInfoTitle = new TextView[PLUS_ITEM_NUM];
		tvInfoUri = new TextView[PLUS_ITEM_NUM];
		tvInfoStatus = new TextView[PLUS_ITEM_NUM];
		llPreview = new LinearLayout[PLUS_ITEM_NUM];
		llDevInfo = new LinearLayout[PLUS_ITEM_NUM];
		llPlayback = new LinearLayout[PLUS_ITEM_NUM];
		llPushVideo = new LinearLayout[PLUS_ITEM_NUM];
		llArm = new LinearLayout[PLUS_ITEM_NUM];
		llPushStatus = new LinearLayout[PLUS_ITEM_NUM];
		tbPushVideo = new ToggleButton[PLUS_ITEM_NUM];
		tbArm = new ToggleButton[PLUS_ITEM_NUM];
		tbPushStatus = new ToggleButton[PLUS_ITEM_NUM];
		ivPlaybackBtn = new ImageView[PLUS_ITEM_NUM];
		ivDivider = new ImageView[PLUS_ITEM_NUM];
		ibTvItem = new ImageButton[PLUS_ITEM_NUM];
		networkCallBack = new ConnectivityManager.NetworkCallback() {
			@Override
			public void onCapabilitiesChanged(android.net.Network network, android.net.NetworkCapabilities capabilities) {
				onNetworkCapabilitiesChanged();
			}
		};
		// Tapping a device plays it; holding it a second shows its command list (waitforLongClickItem).
		touchContentToPlay = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					contentTouchDown(v.getId());
					break;
				case MotionEvent.ACTION_CANCEL:
					touchEditFlag = true;
				case MotionEvent.ACTION_UP:
					contentTouchUp();
					TouchItemIndex = -1;
					break;
				}
				return true;
			}
		};
		checkToShowItemCmdListHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// only the latest touch, still held
				if (msg.what == myKey - 1 && TouchItemIndex != -1 && !touchEditFlag) {
					touchEditFlag = true;
					touchShowItemCmdList = true;
					displayItemTouchDownBg(TouchItemIndex, false);
					ShowItemCmdList();
				}
			}
		};
		// Pulling the list down past twice the offset and letting go refreshes it.
		touchScrollView = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int sy = sc(30), zz = (int) event.getY() - ScrollDownY;
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (ScrollDownY == 0) {
						ScrollDownY = (int) event.getY();
					} else if (!DoingScrollDown && zz > sy && svContentList.getScrollY() == 0) {
						DoingScrollDown = true;
						ScrollDownY = (int) event.getY();
					} else if (DoingScrollDown) {
						setContentListPadding(zz);
						ScrollToRefresh = zz > sy * 2;
						tvDropText.setText(ScrollToRefresh ? R.string.txtReleaseToRefresh : R.string.txtPullDownToRefresh);
						if (ScrollToRefresh != (mRefreshState == RELEASE_TO_REFRESH)) {
							ivDropIcon.clearAnimation();
							ivDropIcon.startAnimation(ScrollToRefresh ? mFlipAnimation : mReverseFlipAnimation);
						}
						mRefreshState = ScrollToRefresh ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (DoingScrollDown) {
						if (ScrollToRefresh)
							PullDownToRefresh();
						else
							setContentListPadding(0);
					}
					ScrollDownY = 0;
					DoingScrollDown = ScrollToRefresh = false;
					mRefreshState = TAP_TO_REFRESH;
					break;
				}
				return false;
			}
		};
		RefreshHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				refresh();
			}
		};
		// The list bar shows all devices (0), folders (1) or multi-device groups (3); onCreate reads it back.
		clickListBar = new View.OnClickListener() {
			public void onClick(View v) {
				GroupKey = (v == ivListFolder) ? 1 : (v == ivListMultiDev) ? 3 : 0;
				settings.edit().putString("GROUP_TYPE", "" + GroupKey).commit();
				CurrentFolderPath = "";
				showGroupListIcon();
				refresh();
			}
		};
		// The guard column's title switches it between push video and push status (updBtnToggle).
		clickTitleBar = new View.OnClickListener() {
			public void onClick(View v) {
				if (v == tvListTileGuard)
					showPushStatusBtn();
			}
		};
		// The settings panel's rows do what the options menu's items do.
		clickSettingsItem = new View.OnClickListener() {
			public void onClick(View v) {
				if (v == llSetInfo) showEagleEyesInfo();
				else if (v == llSetConfig) GoSysConfig(false);
				else if (v == llSetEaZy) GoSysConfig(true);
				else if (v == llSetImport) UploadXmlChoose();
				else if (v == llSetExport && NormalListNum > 0) dialogMultipleSelectToExport(true);
				else if (v == llSetMedia) GoMedia();
			}
		};
		clickMultiDevItem = new View.OnClickListener() {
			public void onClick(View v) {
				PelmetraLib.setMultiDevItemOO(moo[v.getId()]);
				IsHomeKey = false;
				startActivity(new Intent(mContext, LiveViewMultiDev.class));
			}
		};
		updateDevListHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				createListItems();
			}
		};
		waitGoDialogMoveHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				dialogMove(true);
			}
		};
		// Each device that can be armed in turn; GetAlarmSystemTask takes it off the list.
		GetArmListHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				getDvrArm(listGetArm.get(0));
			}
		};
		clearHddPercentHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				getClearHddPercentTask = new GetClearHddPercentTask();
				PelmetraLib.executeAsyncTask(getClearHddPercentTask, msg.what);
			}
		};
		downloadPercentHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				getDownloadPercentTask = new GetDownloadPercentTask();
				PelmetraLib.executeAsyncTask(getDownloadPercentTask, msg.what, msg.arg1);
			}
		};
		upgradeProgressHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				upgradeProgressTask = new UpgradeProgressTask();
				PelmetraLib.executeAsyncTask(upgradeProgressTask, msg.what);
			}
		};
		handlerDelayCheckNewVersionTask = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				PelmetraLib.executeAsyncTask(new CheckNewVersionTask(), msg.what);
			}
		};
		// Keeps the connect type that worked for this network, as TryLogin does.
		updateConnectedTypePrefHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				LiveOO o = (LiveOO) msg.obj;
				if (msg.what == 1 && o.IsCloud)
					PelmetraLib.SetCloudExtraDataPref(mContext, 1, o.co);
				else if (msg.what == 1 && o.IsQRCode)
					PelmetraLib.SetDeviceExtraDataPref(mContext, 8, o);
				org.json.JSONObject json = new org.json.JSONObject();
				try {
					json.put("action", o.NATT_TRY_CONNECTION_TYPE == 3 ? "Del" : "Add");
					json.put("networkname", PelmetraLib.getNetworkName(mContext));
					if (o.NATT_TRY_CONNECTION_TYPE != 3)
						json.put("connecttype", o.NATT_TRY_CONNECTION_TYPE);
				} catch (org.json.JSONException e) {
				}
				PelmetraLib.updateHostnameConnectTypePref(mContext, o.uniqueId, json);
			}
		};
		// A cloud sync that has not answered in 40 s counts as failed; a late answer is then ignored.
		CheckSyncResponseBackRunnable = new Runnable() {
			public void run() {
				if (CheckSyncResponseBack)
					return;
				CheckSyncResponseBack = true;
				if (ShowEzSyncTag)
					((TextView) findViewById(R.id.tvListTileEZSync)).setVisibility(View.GONE);
				ShowFailedSync(true);
				updateDevList();
			}
		};
		// Every 5 s a push that the push services turned off in the saved list shows on its toggle.
		PollingDeviceListRunnable = new Runnable() {
			public void run() {
				if (TimerCnt++ % 5 == 0 && oo != null && !enEditFlag) {
					for (int i = 0; i < oo.length; i++) {
						String[] saved = oo[i].IsCloud ? new String[0] : PelmetraLib.getDeviceInfoFromPref(mContext, oo[i].uniqueId, 14, false);
						if (saved.length > 6 && saved[6].trim().equals("false") && oo[i].PushVideoEnable.equals("true") && tbPushVideo[i] != null) {
							oo[i].PushVideoEnable = "false";
							tbPushVideo[i].setChecked(false);
						}
					}
				}
				mUI_Handler.postDelayed(this, 1000);
			}
		};
		// On the "device" thread: a push that came in asks for a refresh, made on the UI thread.
		PollingPushToRefreshRunnable = new Runnable() {
			public void run() {
				if (PushToRefresh && FrontGroundFlag) {
					PushToRefresh = false;
					mUI_Handler.post(StartPushToRefreshRunnable);
				}
				mThreadHandler.postDelayed(this, 1000);
			}
		};
		StartPushToRefreshRunnable = new Runnable() {
			public void run() {
				refresh();
			}
		};
		// On the "device" thread: the LAN search that logins use (TryLogin) runs once, and again
		// each time Wi-Fi comes on (WiFiStateChangedReceiver).
		PollingWiFiEnableToBroadcastRunnable = new Runnable() {
			public void run() {
				if (mBroadcastDevice == null) {
					mBroadcastDevice = new BroadcastDevice();
				} else if (WiFiEnableToBroadcast && !mBroadcastDevice.isBroadcasting()) {
					WiFiEnableToBroadcast = false;
					mBroadcastDevice.refresh();
				}
				mWiFiHandler.postDelayed(this, 2000);
			}
		};
	}
	
	private UpgradeProgressTask upgradeProgressTask;
	private AutoUpgradeTask autoUpgradeTask;
	private GetClearHddPercentTask getClearHddPercentTask;
	private NattLoginTask nattLoginTask;
	private SnapTask snaptask;
	private Snap793 snap02;
	private Snap793 snap03;
	private Snap793 snap04;
	private ReceiptGetKeyTask receiptGetKeyTask;
	private ReceiptConfirmTask receiptConfirmTask;
	private DevXmlPushOnTask devXmlPushOnTask;
	private PushVideoOffTask pushVideoOffTask; 
	private SetPushStatusConfigTask setPushStatusConfigTask;
	private SetPushStatusTask setPushStatusTask;
	private PlaybackCheckTask playbackCheckTask;
	private SetPushVideoTask setPushVideoTask;
	private CloudLogoutTask cloudLogoutTask;
	private SyncAddressBookTask syncAddressBookTask;
	private DeleteEaZyItemTask deleteEaZyItemTask;
	private ResetEaZyDeviceTask resetEaZyDeviceTask;
	public static BroadcastDevice mBroadcastDevice = null;
	
	Handler GetArmListHandler;
	Handler waitGoDialogMoveHandler;
	Handler RefreshHandler;
	Handler downloadPercentHandler;
	Handler upgradeProgressHandler;
	Handler clearHddPercentHandler;
	private View.OnTouchListener touchScrollView;
	private View.OnClickListener clickMultiDevItem;
	private View.OnTouchListener touchContentToPlay;
	private View.OnTouchListener touchPushToggleButton;
	private Handler checkToShowItemCmdListHandler;
    int iNewVersionMode=0;
	String sNewVersionTime;
	private Handler handlerDelayCheckNewVersionTask;
	Handler finishCloseNATTHandler;
	private View.OnClickListener clickSettingsItem;
	private View.OnClickListener clickListBar;
	private View.OnClickListener clickTitleBar;
	private Runnable CheckSyncResponseBackRunnable;
	int TimerCnt;
	private Runnable PollingDeviceListRunnable;
	int WiFiPollCnt;
	int WiFiBroadcastTry;
	private Runnable PollingWiFiEnableToBroadcastRunnable;
	private Runnable PollingPushToRefreshRunnable;
	private Runnable StartPushToUpgradeRunnable;
	private Runnable StartPushToRefreshRunnable;
	Handler updateConnectedTypePrefHandler;
	Handler updateDevListHandler;
	private GetDownloadPercentTask getDownloadPercentTask;
	private ImageView ivListAll;
	private ImageView ivListMultiDev;
	
	private ImageView ivListFolder;
	
	private LinearLayout llListBar;

	// Logs in to the current device over its NATT address and hands the result to StartLogin
	private class NattLoginTask extends AsyncTask<Integer, Integer, String> {
		/**
		 * The index starts at 0 and takes params[0] only once doInBackground reaches that line. If
		 * anything before it throws, onPostExecute hands StartLogin index 0.
		 */
		int index = 0;
        protected String doInBackground(Integer... params) { 
        	
        	String strResult = null;

        	try {

    			// The URL is built from whatever no refers to when the background work starts, not
    			// when the task was created.
    			String uri = "http://"+no.URI+"/Login.cgi";
    			
    			LOG("NattLoginTask uri="+uri);
    				
    			index = params[0];
    			
    			strResult = PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
			} catch (Exception e) {
				// Any exception during the request is swallowed, and the task reports null instead
				// of failing.
				strResult = null;
			}
        	
         	return strResult;
        	
        }

		@Override
		protected void onPostExecute(String strResult) {
			LOG("NattLoginTask strResult=" + strResult);
			if (no.iCGIRetCode == 200) {
				if (PelmetraLib.isPermissionDenied(strResult)) {
					StartLogin(403, strResult, index, no);
				} else {
					StartLogin(200, strResult, index, no);
				}
			} else {
				StartLogin(200, strResult, index, no);
			}
		}
    }

	public static boolean DontKillProcess = false;
	
	private static TryLogin mTryLogin = null;
    
	private void LOG(LL level, String msg)
	{
		PelmetraLib.LOG(level, "CloudList", msg);
	}
	/**
	 * Shorthand for debug-level logging under the "CloudList" tag.
	 */
	private void LOG(String msg)
	{
		PelmetraLib.LOG(LL.D, "CloudList", msg);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		LOG(LL.V, "DeviceList onCreate...");
		try
		{
	        PelmetraLib.deleteUUIDDuplicateFromPref(this);
			// Read before the push reset further down, which clears this preference so the reset
			// runs only once per install.
			EagleEyes.ResetFcmInstanceID =
			getSharedPreferences("EAGLEEYES_LITE_PREF", 0).getBoolean("PELMETRA_FCM_RESET_INSTANCE_ID", true);
			
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1){
				mHomeWatcher = new HomeWatcher(this);
				mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
					@Override
					public void onHomePressed() {
						LOG(LL.V,"DeviceList onHomePressed");
					}
					@Override
					public void onHomeLongPressed() {
						LOG(LL.V,"DeviceList onHomeLongPressed");
					}
				});
			}
	        overridePendingTransition(R.anim.fadein,R.anim.fadeout);
			
			// Window features must be requested before setContentView, which is why this precedes
			// the layout call.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			if(PelmetraLib.SDK_API_35){
				setTheme(R.style.MobileActEmpty);
			}
			PelmetraLib.SetStatusBarBgColor(DeviceList.this);
			
		    MP = FrameLayout.LayoutParams.MATCH_PARENT;
			WC = FrameLayout.LayoutParams.WRAP_CONTENT;
			mContext = this;
			
			// Tablets get the HD layout locked to landscape; everything else is locked to
			// portrait.
			HD_MODE = PelmetraLib.isTablet(mContext) ? true : false;
			TV_DEVICE = PelmetraLib.isTvDevice(mContext);
			
			setContentView(	(HD_MODE) ? R.layout.device_list_hd : R.layout.device_list_content);
	        if(HD_MODE){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        }
	        else{
	            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }

			
			PelmetraLib.ResetLogCnt();
			
	        networkService = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
	        if(networkService != null && Build.VERSION.SDK_INT >= 24)
	        {
	            networkService.registerDefaultNetworkCallback(networkCallBack);
	        }
	        
	        mNATT = NATTJNILib.getInstance(mContext);
	        // RUNING and listCtx are static, so they are visible to other screens while this
	        // activity is alive.
	        RUNING = true;
	        listCtx.add(DeviceList.this);
	        mThread = new HandlerThread("device");
	        mThread.start();

	        // Both handlers share one looper, so their runnables run one at a time on the "device"
	        // thread, never on the UI thread.
	        mThreadHandler = new Handler(mThread.getLooper());
	        mWiFiHandler   = new Handler(mThread.getLooper());
			settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
			PelmetraLib.updatePref(settings);
			String group_type = settings.getString("GROUP_TYPE", "");
			// A missing group type counts as 0. A non-numeric value makes parseInt throw, which is
			// caught below and closes the screen.
			if("".equals(group_type))
				group_type = "0";
			GroupKey = Integer.parseInt(group_type);
			// Group 3, the multi-device view, is not offered in HD mode and falls back to 0.
			if(HD_MODE && GroupKey == 3)
				GroupKey = 0;
			
			PrefCloudDevListBackup = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
			
			Scale = getResources().getDisplayMetrics().density;
			PelmetraLib.scale = Scale;
			loadingDialog = PelmetraLib.NewProgressDialog(mContext);
			loadingDialog.setMessage(getString(R.string.loading));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(false);
			loadingDialog.setCanceledOnTouchOutside(false);

			SDCardDir = PelmetraLib.getRootDir(mContext);
			// Flips the view half a turn around its centre in 250 ms. setFillAfter keeps it
			// flipped once the animation ends.
			mFlipAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mFlipAnimation.setDuration(250);
			mFlipAnimation.setFillAfter(true);
			mReverseFlipAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			mReverseFlipAnimation.setDuration(250);
			mReverseFlipAnimation.setFillAfter(true);
			
			ListReloadFlag = true;
			prepareEditCallback();
			// Live mode 2 is used for HD, 1 otherwise; onStart sets it again on every return to
			// this screen.
			if(mNATT != null) mNATT.setLiveMode((HD_MODE) ? 2 : 1);
			mVibrator=(Vibrator)getSystemService(Service.VIBRATOR_SERVICE);
	        chkNetworkOk();
	        if(EagleEyes.ResetFcmInstanceID)
	        {
	        	ResetAllPush();
	        	ResetAllCloudPush();
	        	// commit() writes synchronously, so the flag is stored before the in-memory copy
	        	// is cleared.
	        	settings.edit().putBoolean("PELMETRA_FCM_RESET_INSTANCE_ID", false).commit();
	        	EagleEyes.ResetFcmInstanceID = false;
	        }

	        DevRegPelmetra = Push_Prefs.getRegPelmetra(this);
	        showDevRegPelmetra();
			
	        if(EagleEyes.IsOemNeutral){
				PelmetraOEM.SetColor(findViewById(R.id.llHeaderBar));
				PelmetraOEM.SetColor(findViewById(R.id.llTailBar));
				PelmetraOEM.SetColor(findViewById(R.id.llSettings));
	        }
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			DisplayMetricsWidth = dm.widthPixels;
			DisplayMetricsHeight = dm.heightPixels;

			if(Build.VERSION.SDK_INT >= 29) {
				final View rootView = this.getWindow().getDecorView();
				rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
					@Override
					public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
						if (insets != null) {
							if (insets.getSystemGestureInsets() != null) {
								// Half of each gesture inset is stored. Gesture navigation is
								// assumed only when both edges report one, and nothing here sets
								// the flag back to false.
								windowInsetsRight = insets.getSystemGestureInsets().right / 2;
								windowInsetsLeft = insets.getSystemGestureInsets().left / 2;
								if (windowInsetsRight > 0 && windowInsetsLeft > 0) {
									DeviceList.isGestureOperation = true;
								}
							}
						}
						return v.onApplyWindowInsets(insets);
					}
				});
			}
			
			if(!EagleEyes.IsOEM){
				new CheckNewVersion(this); //Check for new app
			}
			
			SharedPreferences prefConsumeResult = mContext.getSharedPreferences(
					"CLOUD_CONSUME_RESULT", 0);
			int count = prefConsumeResult.getInt("count", 0);
			// A positive count means stored purchase results are waiting, so a key request is
			// started for them.
			if(count > 0){
				receiptGetKeyTask = new ReceiptGetKeyTask();
				PelmetraLib.executeAsyncTask(receiptGetKeyTask, new String[] { "1" });
			}
			
			// Sorting is offered only in the Plus build with English as the device language, and
			// applied only when the preference is "true".
			if(EagleEyes.IsPlusVersion && PelmetraLib.isMobileLanguage(this, "eng"))
			{
				isSupportDeviceListSorting = true;
				if(settings.getString("DEVICE_LIST_SORTING", "").equals("true")){
					isNeedDeviceListSorting = true;
				}
			}
		}
        catch(RuntimeException e){
            PelmetraLib.ELog(this, "onCreate()",e);
            finish();
        }
        catch(Exception e){
            PelmetraLib.ELog(this, "onCreate()",e);
            finish();
        }
	}
	private void prepareEditCallback()
	{
		callback = new DeviceListEditCallback() {
			@Override
			public void movedDeviceList() {
				loadDevList();
			}
			@Override
			public void gotoDeviceDetailForm(int index) {
				if( index < 0 )
					return;
				
				// In multi-device mode the position indexes moo directly; positions out of range
				// are ignored.
				if(SupportMultiDev && GroupKey==3)
				{
					if(null==moo)
						return;
					
					if(index>=moo.length)
						return;
					
					MultiDevDetail.EditFlag = true;
					PelmetraLib.setMultiDevItemOO(moo[index]);
					IsHomeKey = false;
					startActivity(new Intent(mContext, MultiDevDetail.class));
				}
				else
				{
					updateEditSelectIndex(index);
					GetListSelectedIndex();
					if(oo[editSelectedIndex].IsFolder){
						dialogRenameFolder();
					}else{
						goDeviceDetailForm();
					}
				}
			}
			
			@Override
			public void deleteDeviceList(int delIndex, int toggleIndex) {
				try {
					delSingleConfirm(delIndex, toggleIndex);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void deleteMultiDev(int delIndex, int tgPosition) {
				delMultiDevConfirm(delIndex, tgPosition);
			}
        };
        setDeviceListEditCallback(callback);
	}
	private void updateEditSelectIndex(int selectIndex){

		// With cloud devices, or when not grouped by folder, the shown position is already the
		// stored one.
		if(HasCloudDevice || GroupKey != 1){
			editSelectedIndex = selectIndex;			
			return;
		}
		
		// Skip devices outside the current folder to map the shown position to the stored one
		String[] dbDevArray = pref_device_list.split("###KELVIN###");
		
		int hideCount = 0;
		// Starts at 1 because the text before the first separator holds no device record. Only
		// records before selectIndex are counted.
		for(int i=1;i<dbDevArray.length;i++){
			String[] devStrArray = dbDevArray[i].split("@@@KELVIN@@@");
			
			if(i-1 == selectIndex){
				editSelectedIndex = selectIndex - hideCount;
				break;
			}
			
			// Field 13 is the folder path; a record with 13 fields or fewer belongs to the root.
			// For example, with selectIndex 3 and one of records 0 to 2 in another folder, the
			// result is 2.
			if((devStrArray.length <= 13 && CurrentFolderPath.equals("")) 
					|| (devStrArray.length > 13 && CurrentFolderPath.equals(devStrArray[13]))){
				
			}else{
				hideCount++;
			}
		}
	}
	
	private void chkNetworkOk()
	{
        try
        {
            // When the network is down the phone vibrates for 100 ms and the flag is cleared; the
            // flag then suppresses cloud sync and its error alert.
            if(!PelmetraLib.isNetworkAvailable(this)){
                mVibrator.vibrate(100);
                NetworkAvailableFlag = false;
                PelmetraLib.NewAlertDialogBuilder(DeviceList.this)
                 .setIcon(R.drawable.ic_dialog_alert_holo_light)
                 .setTitle(R.string.alert)
                 .setMessage(R.string.networkBad)
                 .setPositiveButton(android.R.string.ok, new
                        DialogInterface.OnClickListener()  {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
            }else{
                NetworkAvailableFlag = true;
            }
        }
        catch(RuntimeException e){
            PelmetraLib.ELog(this, "chkNetworkOk()",e);
        }
        catch(Exception e){
            PelmetraLib.ELog(this, "chkNetworkOk()",e);
        }
	}
	private void showWarningDialog(int stringId)
	{
        try
        {
            PelmetraLib.NewAlertDialogBuilder(DeviceList.this)
                    .setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.alert)
                    .setMessage(stringId)
                    .setPositiveButton(android.R.string.ok, new
                            DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                    .show();
        }
        catch(RuntimeException e){
            PelmetraLib.ELog(this, "showWarningDialog()",e);
        }
        catch(Exception e){
            PelmetraLib.ELog(this, "showWarningDialog()",e);
        }
	}
	@Override
	protected void onStart() {
		super.onStart();
		LOG(LL.V, "DeviceList onStart...");
        try
        {
            LOG(LL.V, "on start! ListReloadFlag="+ ListReloadFlag);
            if(isShowWarningEaZyAuthFailure){
                isShowWarningEaZyAuthFailure = false;
                PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.eazy_auth_fail_and_logout));
            }

            if(mNATT != null) mNATT.setLiveMode((HD_MODE) ? 2 : 1);
            // Reloading happens once per request; other code sets the static flag to ask for the
            // next reload.
            if(ListReloadFlag) {
                loadDevList();
                ListReloadFlag = false;
            }
            if(PelmetraLib.SDK_API_33){
                if(isShowWarningNotification) {
                    // At most one warning is shown, and only if some device has video or status
                    // push enabled.
                    for (int i = 0; i < oo.length; i++) {
                        if (oo[i].PushVideoEnable.equals("true") || oo[i].PushStatusEnable.equals("true")) {
                            showWarningDialog(R.string.msg_notification_permission_deny);
                            break;
                        }
                    }
                }
            }
        }
        catch(RuntimeException e){
            PelmetraLib.ELog(this, "onStart()", e);
        }
        catch(Exception e){
            PelmetraLib.ELog(this, "onStart()", e);
        }
	}

	private void loadDevList() {
		int syncFlag = 0;
		HasCloudDevice = false;
		
		HasEzLogin = "logined".equals(PelmetraLib.pref_cloud_login_status);
		// No sync while browsing inside a folder
		syncFlag = (HasEzLogin && !(GroupKey == 1 && !CurrentFolderPath.equals("")))  ? 1 : 0;	
		
		oo = null;
		listGetArm = new ArrayList<Integer>();
		// Pending polls are removed first so the posts in updateDevList do not pile up on repeated
		// reloads.
		if(null != mUI_Handler)
			mUI_Handler.removeCallbacks(PollingDeviceListRunnable);
		if(null != mThreadHandler)
			mThreadHandler.removeCallbacks(PollingPushToRefreshRunnable);
		if(null != mWiFiHandler)
			mWiFiHandler.removeCallbacks(PollingWiFiEnableToBroadcastRunnable);
		if(	syncFlag != 0 
				&& NetworkAvailableFlag) {//refresh devices EZ net 
			// EZ_SYNC_PROCESS
			// show ez sync
			if(ShowEzSyncTag)
			((TextView) findViewById(R.id.tvListTileEZSync)).setVisibility(View.VISIBLE);
			
			CheckSyncResponseBack = false;
			LOG("CheckSyncResponseBackRunnable... Go~~~000");
        	// Restarts a 40-second timer that checks whether the sync answered.
        	mUI_Handler.removeCallbacks(CheckSyncResponseBackRunnable);
        	mUI_Handler.postDelayed(CheckSyncResponseBackRunnable, 40 * 1000);
			syncAddressBookTask = new SyncAddressBookTask();
			PelmetraLib.executeAsyncTask(syncAddressBookTask, new String[] { "" });
			LOG("CheckSyncResponseBackRunnable... Go~~~111");
		}
		
		if(syncFlag != 0){
			// Runs whenever sync applies, even offline: it loads cloud info without an alert and
			// decides HasCloudDevice before the list is built.
			ShowFailedSync(false);
		}
		updateDevList();
	}
	private void ShowFailedSync(boolean showAlert){
		if(NetworkAvailableFlag && showAlert)
			PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.sync_cloud_server_err);
		cloudManager = new CloudManager(mContext);
		HasCloudDevice = cloudManager.SetCloudInfo(null);		
	}
	private String getCloudSyncTime(){
		// Always "0".
		return "0";
	}
	private void updateDevList() 
	{
        try
        {
            sortDeviceList();
            getPreviewPref();
            TimerCnt = 0;
            getPrefDeviceList();
            // An empty stored list with no cloud device shows the empty layout. Push refresh
            // starts after 1 s and the Wi-Fi broadcast check after 2 s.
            if("".equals(pref_device_list) && !HasCloudDevice) {

                createListBackLayout();
                LOG(LL.V, "removeAllViewsInLayout()");
                llContentList.removeAllViewsInLayout();
                LOG(LL.V, "removeAllViews()");
                llContentList.removeAllViews();
                ivDevAdd.setBackgroundResource(R.drawable.device_add);
                mThreadHandler.postDelayed(PollingPushToRefreshRunnable, 1000);
                mWiFiHandler.postDelayed(PollingWiFiEnableToBroadcastRunnable, 2000);

                // Multi-device mode still builds its items even when no single device is stored.
                if (SupportMultiDev && GroupKey == 3) {
                    createListItems();
                } else {
                    setContentListPadding(sc(192));
                    showListNoItem();
                }
            }else{
                createListBackLayout();
                displayBarLayout();
                updDevListData();
                // The list is drawn through the handler rather than directly.
                updateDevListHandler.sendEmptyMessage(0);

            }
        }
        catch(RuntimeException e){
            PelmetraLib.ELog(this, "updateDevList()", e);
        }
        catch(Exception e){
            PelmetraLib.ELog(this, "updateDevList()", e);
        }
	}
    private void displayBarLayout(){
    	try
    	{
	    	if(GroupKey == 1 && !CurrentFolderPath.equals("")){
	    		rlFolderTileBar.setVisibility(View.VISIBLE);
	    		
	    		String backName = "";
	    		String folderPath = "";
	    		// Folder levels are joined with "%%%KELVIN%%%". For "A%%%KELVIN%%%B" the back
	    		// button reads "A" and the title "B"; a single level shows "root" as the back
	    		// label.
	    		String[] splitFolderPath = CurrentFolderPath.split("%%%KELVIN%%%");
	    		if(splitFolderPath.length <= 1){
	    			backName = "root";
	    			folderPath = splitFolderPath[0];
	    		}else{
	    			backName = splitFolderPath[splitFolderPath.length - 2];
	    			folderPath = splitFolderPath[splitFolderPath.length - 1];
	    		}
	    		tvFolderBackBtn.setText(backName);
	    		tvFolderTitle.setText(folderPath);
	    	}else{
	    		rlFolderTileBar.setVisibility(View.GONE);
	    	}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    

    }


	private void createListBackLayout(){
		try{
			// HasLayoutOk is set only after every view is bound, so a call that throws partway is
			// retried in full next time.
			if(HasLayoutOk){
				return;
			}
			ibSettings = (ImageButton)findViewById(R.id.ibSettings);
			ibSettings.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickEagleEyesSettings();
				}
			});
			llListBar = (LinearLayout)findViewById(R.id.llListBar);
			llListBar.setVisibility(View.VISIBLE);
			
			ivListAll = (ImageView)findViewById(R.id.ivListAll);
			ivListFolder = (ImageView)findViewById(R.id.ivListFolder);
			// setOnClickListener takes the current value of clickListBar, clickTitleBar,
			// touchScrollView and clickSettingsItem. These fields must be assigned before this
			// runs, or the views keep a null listener.
			ivListAll.setOnClickListener(clickListBar);
			ivListFolder.setOnClickListener(clickListBar);
			ivListFolder.setVisibility (View.GONE);
			if(HD_MODE){
				mHD = new LiveViewHd(this);
			}else{
				ivListMultiDev = (ImageView)findViewById(R.id.ivListMultiDev);
				ivListMultiDev.setOnClickListener(clickListBar);
			}
			CurrentFolderPath = "";
			showGroupListIcon();
			rlFolderTileBar = (RelativeLayout)findViewById(R.id.rlFolderTileBar);
			tvFolderBackBtn = (TextView)findViewById(R.id.tvFolderBackBtn);
			tvFolderBackBtn.setMaxWidth(sc(80));
			tvFolderTitle = (TextView)findViewById(R.id.tvFolderTitle);
			tvFolderBackBtn.setOnClickListener (new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			svContentList = (ScrollView)findViewById(R.id.svContentList);
			svContentList.setOnTouchListener(touchScrollView);

			llContentListTitleBar = (LinearLayout)findViewById(R.id.llContentListTitleBar);
			llContentList = (LinearLayout)findViewById(R.id.llContentList);
			llDevAdd = (LinearLayout)findViewById(R.id.llDevAdd);
			llDevAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selAddBtn();
				}
			});
			ivDevAdd = (ImageView)findViewById(R.id.ivDevAdd);
			llDevEdit = (LinearLayout)findViewById(R.id.llDevEdit);
			llDevEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In group 3 the edit button works even with an empty list.
					if(ListNum > 0 || GroupKey == 3){
						clickEditBtn();
					}
				}
			});
			ivDevEdit = (ImageView)findViewById(R.id.ivDevEdit);
			tvDevEdit = (TextView)findViewById(R.id.tvDevEdit);
			llDevPlayback = (LinearLayout)findViewById(R.id.llDevPlayback);
			llDevPlayback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ListNum > 0){
						showPlaybackBtn();
					}
				}
			});
			ivDevPlayback = (ImageView)findViewById(R.id.ivDevPlayback);
			tvDevPlayback = (TextView)findViewById(R.id.tvDevPlayback);
			llDevPushStatus = (LinearLayout)findViewById(R.id.llDevPushStatus);
			llDevPushStatus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ListNum > 0){
						showPushStatusBtn();
					}
				}
			});
			ivDevPushStatus = (ImageView)findViewById(R.id.ivDevPushStatus);
			tvDevPushStatus = (TextView)findViewById(R.id.tvDevPushStatus);
			llDevPushLog = (LinearLayout)findViewById(R.id.llDevPushLog);
			llDevPushLog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ListNum > 0){
						goPushLog();
					}
				}
			});

			((TextView)findViewById(R.id.tvListTileDevInfo)).setOnClickListener (clickTitleBar);
			tvListTileArm = (TextView)findViewById(R.id.tvListTileArm);
			tvListTileGuard = (TextView)findViewById(R.id.tvListTileGuard);
			if(PushNotifySupportFlag){
				tvListTileGuard.setOnClickListener(clickTitleBar);
			}else{
				tvListTileGuard.setVisibility(View.GONE);
			}
			if(SupportSettings){
				llAllBody = (LinearLayout)findViewById(R.id.llAllBody);
				llSetEaZy = (LinearLayout)findViewById(R.id.llSetEaZy);
				llSetMedia = (LinearLayout)findViewById(R.id.llSetMedia);
				llSetImport = (LinearLayout)findViewById(R.id.llSetImport);
				llSetExport = (LinearLayout)findViewById(R.id.llSetExport);
				llSetConfig = (LinearLayout)findViewById(R.id.llSetConfig);
				llSetInfo = (LinearLayout)findViewById(R.id.llSetInfo);
				llSetInfo.setVisibility(View.VISIBLE);
				llSetEaZy.setOnClickListener (clickSettingsItem);
				llSetMedia.setOnClickListener (clickSettingsItem);
				llSetImport.setOnClickListener (clickSettingsItem);
				llSetExport.setOnClickListener (clickSettingsItem);
				llSetConfig.setOnClickListener (clickSettingsItem);
				llSetInfo.setOnClickListener (clickSettingsItem);

			}

			HasLayoutOk = true;
		}catch(RuntimeException e){
			PelmetraLib.ELog(this, "createListBackLayout()", e);
		}catch(Exception e){
			PelmetraLib.ELog(this, "createListBackLayout()", e);
		}
	}
	
	// Converts a dp value to pixels using the current display scale
	private int sc(int src){		
		try{
			// Rounds to the nearest pixel. With Scale 1.5, sc(37) gives (int)(55.5 + 0.5) = 56.
			return (int) (src * Scale + 0.5f);
		}catch(RuntimeException e){
			PelmetraLib.ELog(this, " sc()" , e);
		}catch(Exception e){
			PelmetraLib.ELog(this, " sc()" , e);
		}
		// Reached only after an exception; the value comes back unscaled.
		return src;
	}
	private void createListItems(){	
		try{
			// Params are rebuilt on every list refresh, so they follow the current Scale. MP and
			// WC must already be set.
			createListLayoutParams();
			((TextView)findViewById(R.id.tvListTileDevType)).setText(((PreviewFlag)? R.string.preview: R.string.device_type));


			int devCount = (oo == null)? 0: oo.length;			
			
			llContentList.removeAllViewsInLayout();
			prepareRefreshSpace();
			// In multi-device mode the per-device rows are not built, but the cache refresh below
			// still runs for every device.
			boolean ShowMultiDev = SupportMultiDev && GroupKey == 3;				
			if(devCount > 0){			
				// Cleared before the rows are rebuilt; only rows built in this pass can set it
				// again.
				hasArmDevice = false;
				for(int i = 0; i < devCount; i++){
					if(oo[i] != null && !oo[i].IsFolder){
						LiveOO LCO = LiveCacheInfo.GetCacheInfo(DeviceList.this, oo[i], true);
						if(LCO != null){
							// The cached object replaces the entry in place. arrDevType must stay
							// index-aligned with oo.
							oo[i] = LCO;
							arrDevType[i] = LCO.DeviceTypeName;
						}
					}
					if(!ShowMultiDev){
						startContentItem(i);		
						if(enPlaybackFlag){							
							setDevicePlayback();
						}
					}
				}
				tvListTileArm.setVisibility((hasArmDevice)? View.VISIBLE: View.GONE);
				// On a TV the rows are reached by focus: each row's TV button gets its listeners.
				if(TV_DEVICE && mHD != null) mHD.loadTvItemList();
				if(ShowMultiDev){					
					startMultiDevItem();	
					if(enEditFlag){
						// Edit mode cannot stay on when there are no multi-device items to edit.
						if (moo == null ||moo.length < 1) {
							enEditFlag = false;
						}
					}					
				}	
				setDeviceEdit();
			}else{
				if(!ShowMultiDev){
					showListNoItem();	
				}else{
					startMultiDevItem();	
					if(enEditFlag){
						if (moo == null || moo.length < 1) {
							enEditFlag = false;
						}
					}
					setDeviceEdit();
				}
			}
			// The arm query is sent only when some device supports arming and there are ids
			// waiting in listGetArm.
			if(hasArmDevice && listGetArm.size() > 0){
				GetArmListHandler.sendEmptyMessage(0);
			}
			tvListTileGuard.setVisibility((!PushNotifySupportFlag || ShowMultiDev)? View.GONE: View.VISIBLE);			
			ivDevAdd.setBackgroundResource(R.drawable.device_add);
			
		}catch(RuntimeException e){
			PelmetraLib.ELog(this, "createListItems()", e);
		}catch(Exception e){
			PelmetraLib.ELog(this, "createListItems()", e);
		}
	}
	private void createListLayoutParams(){
		try{	
			R_ITEM    = createParam(MP, WC);
			A_ITEM    = createParam(MP, WC);
			B_PREVIEW = createParam(sc(80), MP);
			C_TV      = createParam(sc(0), sc(0));
			C_NEWVER  = createParam(sc(10), sc(10));			
			C_NEWVER.setMargins(sc(50), 0, 0, 0);			
			C_IMAGE   = createParam(sc(80), sc(60));
			C_IMAGE.setMargins(sc(0), sc(0), sc(0), sc(0));
			C_ROW1 = createParam(WC, WC);
			C_ROW2 = createParam(WC, WC);
			// The four thumbnails form a 2x2 grid with a 2 dp outer border and a 1 dp gap between
			// cells.
			C_IMAGE1  = createParam(sc(37), sc(27));
			C_IMAGE1.setMargins(sc(2), sc(2), sc(1), sc(1));
			C_IMAGE2  = createParam(sc(37), sc(27));
			C_IMAGE2.setMargins(0, sc(2), sc(2), 0);
			C_IMAGE3  = createParam(sc(37), sc(27));
			C_IMAGE3.setMargins(sc(2), 0, sc(1), sc(2));
			C_IMAGE4  = createParam(sc(37), sc(27));
			C_IMAGE4.setMargins(0, 0, sc(2), sc(2));			
			D_INFO    = createParam(WC, WC);
			// Weight 1 gives the info column all width left over by the fixed-size columns.
			D_INFO.weight = (float) 1.0;
			D1_TITLE  = createParam(MP, WC);
			D2_URI    = createParam(MP, WC);
			D3_STATUS = createParam(MP, WC);
			E_VHR     = createParam(sc(2), MP);
			E_VHR.setMargins(0, 0, sc(10), sc(0));
			E_PUSH    = createParam(sc(67), MP);
			E_PUSH.setMargins(0, 0, sc(7), sc(0));
			E1_TOGGLE = createParam(sc(59), sc(35));
			E1_PB     = createParam(sc(32), sc(32));
			F_DIVIDER = createParam(MP, sc(1));
			F_DIVIDER.gravity = Gravity.CENTER_HORIZONTAL;
		}catch(Exception e){
			PelmetraLib.ELog(this, "createListItems()", e);
		}
	}
	private LinearLayout.LayoutParams createParam(int width, int height){
		return new LinearLayout.LayoutParams(width, height);
	}
	private String[] filterFolder(String[] orgDev1){
		LOG(LL.V, "filterFolder => orgDev="+orgDev1.length);
		// Entry 0 is skipped; keeps the entries whose folder field matches CurrentFolderPath
		String devices[]=new String[orgDev1.length];
		int arrayIt[] = new int[orgDev1.length];

		
		int i, rIndex=13, sIndex=0;
		for(i=1; i<orgDev1.length; i++){
			LOG(LL.V, "orgDev["+i+"] = "+orgDev1[i]);
			
			String tempDevice = orgDev1[i];
			
			// pad empty fields so split() keeps them
			while(tempDevice.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0){
				tempDevice = tempDevice.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
			}
			String[] tempString = tempDevice.split("@@@KELVIN@@@");
			for(int j = 0; j < tempString.length; j++){
				tempString[j] = tempString[j].trim();
			}

			int len = tempString.length;
					
			LOG(LL.V, tempString[0]+" len="+len+", CurrentFolderPath="+CurrentFolderPath);			
			// Field 13 holds the folder path. Entries with 13 or fewer fields belong to the root
			// and show only when CurrentFolderPath is empty.
			if(((len <= rIndex)&&CurrentFolderPath.equals(""))||((len > rIndex)&&CurrentFolderPath.equals(tempString[rIndex]))){
				devices[sIndex]=orgDev1[i];
				// arrItemIndex maps a filtered position to the input index minus one. Example:
				// with five input entries where entries 1 and 3 match, the result is {"", dev1,
				// dev3} and arrItemIndex is {0, 2}.
				int realIndex = i-1;				
				arrayIt[sIndex] = realIndex;				
				LOG(LL.V, "devices.add("+sIndex+") ===> "+tempString[0]+", "+realIndex);				
				sIndex++;
			}
		}
		arrItemIndex = new int[sIndex];
		System.arraycopy(arrayIt, 0, arrItemIndex, 0, sIndex);
		String[] devicesT = new String[sIndex+1];
		devicesT[0]="";
		
		for(i=1; i<=sIndex; i++){
			devicesT[i]=devices[i-1];
		}
		return devicesT;
	}
	private void createOrderPrf(){
		// Writes an order only when none is saved, so an existing user order is never overwritten
		// here. Ids are joined with "###KELVIN###", the separator orderPrefValid splits on.
		if(settings.getString ("PELMETRA_DEVICE_ORDER", "").equals ("") && oo != null){
			String orderStr = "";
			for(int i = 0; i < oo.length; i++){
				if(orderStr.trim().length() == 0){
					orderStr += oo[i].uniqueId;
				}else{
					orderStr += ("###KELVIN###"+oo[i].uniqueId);
				}
			}
			LOG(LL.D, "ooo createOrderPrf="+orderStr);
			// commit() writes synchronously, so the order is already stored when this method
			// returns.
			settings.edit().putString("PELMETRA_DEVICE_ORDER", orderStr).commit();
		}
	}

	private boolean orderPrefValid(){
		boolean validFlag = false;
		String SpsOrder = settings.getString("PELMETRA_DEVICE_ORDER", "");
		if(!SpsOrder.equals("")){
			String[] IdArr = SpsOrder.split("###KELVIN###");
			// The stored order is usable only if it has exactly ListNum ids and every cloud uuid
			// and local id is among them. Membership is checked only one way; the length check
			// carries the count.
			if(IdArr.length == ListNum){
				// check Cloud
				boolean CloudMatched = true;
				int cloudCount = 0;
				if(HasCloudDevice){
					cloudCount = cloudManager.Count;
					CloudLoop : for(int i = 0; i < cloudManager.Count; i++){
						String CloudUuid = cloudManager.co[i].uuid;
						for(int j = 0; j < IdArr.length; j++){
							if(CloudUuid.equals(IdArr[j])){
								continue CloudLoop;
							}
						}
						CloudMatched = false;
						break;
					}
				}
				
				// Check Local
				if(CloudMatched && ListNum > cloudCount){						
					LocalLoop : for(int i = 1; i < arrDevice.length; i++){
						String tempDevice = arrDevice[i];
						while(tempDevice.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0){								
							tempDevice = tempDevice.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");									
						}
						String[] tempString = tempDevice.split("@@@KELVIN@@@");				
						// Field 14 of a local entry is its id. An entry without that field makes
						// the whole stored order invalid.
						if(tempString.length <= 14){
							return false; 
						}
						 
						String TcUuid = tempString[14];

						for(int j = 0; j < IdArr.length; j++){
							if(TcUuid.equals(IdArr[j])){											
								continue LocalLoop;
							}
						}
						return false;
					}
				}				
			
				validFlag = CloudMatched;
			}
		}
		return validFlag;
	}

	/***更新设备列表数据信息***/
	private void updDevListData() {
		try {
			// Reallocated on each refresh, so earlier login keys are dropped.
			LoginKey = new long[MAX_ITEM_NUM];

			LOG(TypeDefine.LL.V, "GroupKey=" + GroupKey + ", LoginKey new()");

			// Create all the needed String array
			arrDevice = pref_device_list.split("###KELVIN###");
			if (GroupKey == 1) {
				arrDevice = filterFolder(arrDevice);
			}

			// Element 0 of the split is not a device. Entries start at index 1, which is why later
			// reads use arrDevice[DevIndex + 1] and nvr_data.get(j - 1). A split with one element
			// gives 0 devices.
			ListNum = arrDevice.length == 0 ? 0 : arrDevice.length - 1;
			NormalListNum = ListNum;

			LOG(TypeDefine.LL.V, "HasCloudDevice = " + HasCloudDevice);

			//====================================================================================
			boolean ShowCloud          = HasCloudDevice;
			boolean CreateArrItemIndex = false;
			int[]   oldArrItemIndex    = null;
			if (ShowCloud) {
				// Cloud devices are shown when folders are off or at the root folder; inside a
				// folder they are hidden.
				if (GroupKey != 1 || CurrentFolderPath.equals("")) {
					//目前支持文件夹外展示云设备
					CloudNum = cloudManager.Count;
					ListNum += CloudNum;

					if (GroupKey == 1 && CurrentFolderPath.equals("")) {
						CreateArrItemIndex = true;
						// The old indexes are kept so non-cloud rows can take them in order below,
						// while arrItemIndex is rebuilt at the new size that includes cloud rows.
						oldArrItemIndex = new int[arrItemIndex.length];
						System.arraycopy(arrItemIndex, 0, oldArrItemIndex, 0, arrItemIndex.length);
						arrItemIndex = new int[ListNum];
					}

				} else {
					//文件夹内不展示云设备
					ShowCloud = false;
				}
			}
			LOG(TypeDefine.LL.V, "ListNum = " + ListNum + ", CloudNum = " + CloudNum);
			//====================================================================================

			oo = new LiveOO[ListNum];
			arrTitle = new String[ListNum];
			arrDevImg = new int[ListNum];
			arrIpPort = new String[ListNum];
			arrDevType = new String[ListNum];
			arrIsCloud = new String[ListNum];
			arrUuid = new String[ListNum];
			arrNotSupport = new boolean[ListNum];
			arrIsFolder = new boolean[ListNum];

			boolean AutoUpgradeSupported = settings.getBoolean("AUTO_UPGRADE_SUPPORT_FLAG", false);

			String OrderPref       = "";
			String[] order_list    = null;
			int      CloudIndex    = 0;
			int      OldItemIndex  = 0;

			OrderPref = settings.getString("PELMETRA_DEVICE_ORDER", "");

			if (!OrderPref.equals("")) {
				if (orderPrefValid()) {
					LOG(TypeDefine.LL.D, "ooo updDevListData: order_list(valid)=" + OrderPref);
					order_list = OrderPref.split("###KELVIN###");
				} else {
					LOG(TypeDefine.LL.D, "ooo updDevListData: order_list(invalid)=" + OrderPref);
					// An invalid order is erased. With OrderPref empty, createOrderPrf rebuilds it
					// after the loop.
					settings.edit().putString("PELMETRA_DEVICE_ORDER", "").commit();
					OrderPref = "";
				}

			}

			ArrayList<String[]> nvr_data = getDeviceDetail(arrDevice);
			for (int i = 0; i < ListNum; i++) {
				String uuid = null;
				boolean isCloud = false;
				if (order_list != null) {
					// With a saved order, row i is whichever device has the uuid at position i.
					uuid = order_list[i];
				}

				oo[i] = new LiveOO();
				CloudOO co = new CloudOO();
				if (ShowCloud) {
					for (int j = 0; j < cloudManager.Count; j++) {
						if (uuid != null) {
							// tmpPick marks a cloud device already placed, so each one fills only
							// one row.
							if (!cloudManager.co[j].tmpPick && cloudManager.co[j].uuid.equals(uuid)) {
								cloudManager.co[j].tmpPick = true;
								isCloud = true;
								CloudIndex++;
								co = cloudManager.co[j];
								break;
							}
						} else {
							// Without a saved order, a cloud device goes to the row matching its
							// 1-based orderid, or fills the rows left after all normal devices.
							// Example: 3 normal and 2 cloud devices with no matching orderid: i=3
							// gives 3 >= 3+0 and i=4 gives 4 >= 3+1, so both land at the end.
							if (!cloudManager.co[j].tmpPick && (cloudManager.co[j].orderid == (i + 1) || i >= (NormalListNum + CloudIndex))) {
								cloudManager.co[j].tmpPick = true;
								isCloud = true;
								CloudIndex++;
								co = cloudManager.co[j];
								break;
							}
						}

					}   //for(int j=0; j<cloudManager.Count ; j++)
				}   //if( ShowCloud )
				LOG(TypeDefine.LL.V, "isCloud[" + i + "] = " + isCloud);
				oo[i].IsCloud = isCloud;
				arrIsCloud[i] = "" + isCloud;
				if (ShowCloud && isCloud) {
					oo[i].uuid = co.uuid;
					oo[i].IsIPCam = !co.IsDVR;
					oo[i].co = co;
					oo[i].Title = co.device_name;
					oo[i].Username = co.username;
					oo[i].Password = co.password;
					oo[i].IP = co.URL;
					oo[i].Port = co.Port;
					oo[i].MAC = co.mac_address;
					oo[i].PushVideoEnable = co.push_on;
					oo[i].PushStatusEnable = co.push_status;

					oo[i].SubStreamResolution = co.SubStreamResolution;
					// Bit 0x100 of audio_channel carries the audio flag. Integer.parseInt throws
					// on non-numeric text, which lands in the outer catch and ends the refresh.
					oo[i].AudioEnable = ((Integer.parseInt(co.audio_channel) & 0x100) > 0) ? "true" : "false";
					oo[i].HighResolution = co.high_resolution.equals("Main") ? "Live" : co.high_resolution;
					oo[i].Quality = co.quality;

					oo[i].DvrNetIndep = co.dvr_net_indep;
					oo[i].IsIndep = (co.IsNVR || (co.IsDVR && !co.dvr_net_indep.equals("false")));
					oo[i].Folder = co.folder_path;
					oo[i].uniqueId = co.uuid;
					// Port 80 is left out of the address; any other port is appended as ":port".
					oo[i].URI = co.Port.equals("80") ? co.URL : (co.URL + ":" + co.Port);
					oo[i].URI_TITLE = oo[i].URI;
					oo[i].LoginAuth = Base64Coder.encodeString(co.username + ":" + co.password);

					oo[i].Org_IP = co.URL;
					oo[i].Org_Port = co.Port;

					oo[i].SuperFlag = PelmetraLib.IsSupervisor(oo[i].co.user_level);
					oo[i].PowerUserFlag = oo[i].co.user_level.equals("POWER USER");
					oo[i].NormalUserFlag = oo[i].co.user_level.equals("USER");

					arrTitle[i] = co.device_name;
					arrIpPort[i] = oo[i].URI;
					arrUuid[i] = oo[i].co.uuid;
					oo[i].IsFolder = false;
					LOG("UserLevel = " + oo[i].co.user_level);
					LOG("IsBuddy = " + oo[i].co.IsBuddy);
					LOG("title = " + co.device_name + "  AudioEnable=" + oo[i].AudioEnable);

					LOG("PushStatusEnable = " + oo[i].PushStatusEnable);
				} else {
					// Position among normal devices only: row 4 with one cloud device placed
					// before it maps to device 3.
					int DevIndex = i - CloudIndex;
					oo[i].uuid = Integer.toString(DevIndex);
					String tmpStr;
					if (uuid != null) {    //uuid case
						tmpStr = null;
						for (int j = 1; j < arrDevice.length; j++) {
							tmpStr = arrDevice[j];
							// Field 14 of each device detail is its uuid; j - 1 turns the
							// arrDevice index into the device index.
							if (uuid.equals(nvr_data.get(j - 1)[14])) {
								DevIndex = j - 1;
								break;
							}
						}
					} else {   //index case
						tmpStr = arrDevice[DevIndex + 1];
					}       //uuid or index
					oo[i].uuid = Integer.toString(DevIndex);
					// Adjacent delimiters mean an empty field, so a space is put between them and
					// the trim below turns it back into "". One replace pass is not enough: three
					// in a row, "AAA", becomes "A AA", so the loop repeats until no two touch.
					while (tmpStr.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0) {
						tmpStr = tmpStr.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
					}
					String[] temp = tmpStr.split("@@@KELVIN@@@");
					for (int j = 0; j < temp.length; j++) {
						temp[j] = temp[j].trim();
					}
					oo[i].Title = temp.length > 0 ? temp[0] : "";
					oo[i].Username = temp.length > 1 ? temp[1] : "";
					oo[i].Password = temp.length > 2 ? temp[2] : "";
					oo[i].IP = temp.length > 3 ? temp[3] : "";
					oo[i].Port = temp.length > 4 ? temp[4] : "";
					oo[i].MAC = temp.length > 5 ? temp[5] : "";
					oo[i].PushVideoEnable = temp.length > 6 ? temp[6] : "false";
					oo[i].AudioEnable = temp.length > 7 ? temp[7] : "false";
					oo[i].HighResolution = temp.length > 8 ? temp[8] : "false";
					oo[i].Quality = temp.length > 9 ? temp[9] : "0";
					oo[i].SubStreamResolution = temp.length > 10 ? temp[10] : "";
					oo[i].PushStatusEnable = temp.length > 11 ? temp[11] : "false";
					oo[i].DvrNetIndep = temp.length > 12 ? temp[12] : "true";
					oo[i].Folder = temp.length > 13 ? temp[13] : "";

					String pref_uuid = temp.length > 14 ? temp[14] : "";

					// Anything shorter than 32 characters counts as no uuid. A random one is
					// written back into field 14, and the list is reread so later lookups see it.
					if (pref_uuid == null || pref_uuid.length() < 32) {
						//无效的uuid，重新分配
						pref_uuid = UUID.randomUUID().toString();
						oo[i].ListSelectedIndex = DevIndex;
						/***写入SharedPreferences***/
						PelmetraLib.UpdateDeviceDataPref(mContext, oo[i], 14, pref_uuid);
						getPrefDeviceList();//重新读取一遍DeviceList
					}
					oo[i].uniqueId = pref_uuid;

					// Folder entries are marked by "true" in field 5, the same slot that holds MAC
					// for devices.
					oo[i].IsFolder = temp.length > 5 ? temp[5].equals("true") : false;
					oo[i].liteipc.UsernameEncrypt = temp.length > 15 ? temp[15] : "";
					oo[i].liteipc.PasswordEncrypt = temp.length > 16 ? temp[16] : "";
					oo[i].liteipc.Resolution = temp.length > 17 ? temp[17] : "";
					// Only "high" is kept; any other or missing value becomes "low".
					if (!oo[i].liteipc.Resolution.equals("high")) {
						oo[i].liteipc.Resolution = "low";
					}

					String sModelCode = temp.length > 18 ? temp[18] : "";
					// Integer.decode reads "0x" hex; empty and "0x0" mean no model code.
					if (!sModelCode.equals("") && !sModelCode.equals("0x0")) {
						if (Integer.decode(sModelCode) == 0xFFFD) {    //0xFFFD - Pelmetra Lite IPC
							oo[i].isPelmetraLiteIPCFlag = true;
						}
					}

					// A value like "main&sub" carries both resolutions; the part after "&" becomes
					// the sub-stream.
					if (oo[i].HighResolution.indexOf("&") > -1) {
						String[] res = oo[i].HighResolution.split("&");
						oo[i].HighResolution = res[0];
						oo[i].SubStreamResolution = res[1];
					}

					// An IP field in uuid form marks a device added by QR code. It gets a CloudOO
					// holding that uuid, the port and the server from extra data slot 8.
					oo[i].IsQRCode = PelmetraLib.isUuidFormat(oo[i].IP);
					LOG(TypeDefine.LL.V, "oo[" + i + "].IsQRCode = " + oo[i].IsQRCode);

					if (oo[i].IsQRCode) {
						CloudOO o = new CloudOO();
						o.uuid = oo[i].IP;
						o.Port = oo[i].Port;

						o.natt_server = PelmetraLib.GetDeviceExtraDataPref(mContext, 8, oo[i], "");
						oo[i].co = o;
					}

					if (oo[i].HighResolution.equals("Main")) {
						oo[i].HighResolution = "Live";
					}
					// Keeps the stored address before a hostname is resolved below. URI_TITLE is
					// also built from the unresolved value.
					oo[i].Org_IP = oo[i].IP;
					oo[i].Org_Port = oo[i].Port;

					if (!oo[i].IsFolder) {
						oo[i].URI_TITLE = oo[i].Port.equals("80") ? oo[i].IP : (oo[i].IP + ":" + oo[i].Port);
					}
					if (oo[i].IP.indexOf("_") > -1) { //for Hostname
						oo[i].IP = PelmetraLib.GetIPAddressFromHostname(oo[i].IP);
					}

					oo[i].URI = oo[i].Port.equals("80") ? oo[i].IP : (oo[i].IP + ":" + oo[i].Port);
					oo[i].LoginAuth = Base64Coder.encodeString(oo[i].Username + ":" + oo[i].Password);
					arrTitle[i] = oo[i].Title;
					arrIpPort[i] = oo[i].URI;
					arrUuid[i] = DevIndex + "";
				}       //ShowCloud && isCloud
				// In this OEM build every device counts as independent, overriding the values set
				// above.
				if (EagleEyes.IsOemUoi) {
					oo[i].DvrNetIndep = "true";
					oo[i].IsIndep = true;
				}

				arrIsFolder[i] = oo[i].IsFolder;
				LOG(TypeDefine.LL.V, "[" + oo[i].Title + "] is folder=" + oo[i].IsFolder);
				if (arrIsFolder[i]) {
					arrIpPort[i] = getString(R.string.folder);
				}

				//============================
				//设备固件是否有新版本
				String UpdateVer = PelmetraLib.GetDeviceExtraDataPref(this, 5, oo[i], "false");
				oo[i].HasNewVersion = (AutoUpgradeSupported && UpdateVer.equals("true")) ? true : false;
				// Without auto-upgrade support, a stored "true" is also cleared in the prefs.
				if (!AutoUpgradeSupported && UpdateVer.equals("true")) {
					oo[i].HasNewVersion = false;
					PelmetraLib.SetDeviceExtraDataPref(mContext, 5, oo[i]);
				}

				//====================================================================================
				if (CreateArrItemIndex) {
					if (!oo[i].IsCloud) {
						if (oldArrItemIndex != null && OldItemIndex < oldArrItemIndex.length) {
							arrUuid[i] = oldArrItemIndex[OldItemIndex++] + "";
						}
					}

					arrItemIndex[i] = i;
				}
				//====================================================================================
			}       //for(int i=0;i<ListNum;i++)

			if (OrderPref.equals("")) {
				createOrderPrf();
			}


			for (int i = 0; i < oo.length; i++) {
				LOG("DeviceList.java -> updateDevList -> Title = " + oo[i].Title + ", uuid = " + oo[i].uuid + ", uniqueId = " + oo[i].uniqueId);
			}

			// Removing first keeps repeated refreshes from stacking several pending polls.
			if (mUI_Handler != null) {
				mUI_Handler.removeCallbacks(PollingDeviceListRunnable);
				LOG(TypeDefine.LL.I, "Polling Device List......");
				mUI_Handler.postDelayed(PollingDeviceListRunnable, 1000);
			}

			if (mThreadHandler != null) {
				LOG(TypeDefine.LL.I, "mThreadHandler.removeCallbacks()");
				mThreadHandler.removeCallbacks(PollingPushToRefreshRunnable);
				mThreadHandler.postDelayed(PollingPushToRefreshRunnable, 1000);
			}

			if (mWiFiHandler != null) {
				LOG(TypeDefine.LL.I, "mWiFiHandler.removeCallbacks()");
				mWiFiHandler.removeCallbacks(PollingWiFiEnableToBroadcastRunnable);
				mWiFiHandler.postDelayed(PollingWiFiEnableToBroadcastRunnable, 2000);
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "updDevListData()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(this, "updDevListData()", e);
		}
	}    // updDevListData()


	public void selAddBtn() {
		try {
			updBtnStatus(0);
			//多通道设备
			if (SupportMultiDev && GroupKey == 3) {
				// Outside the Plus version the multi-device list is capped at MAX_ITEM_NUM; at the
				// cap the user is asked to upgrade.
				if (EagleEyes.IsPlusVersion || (moo == null) || (moo.length < MAX_ITEM_NUM)) {
					MultiDevDetail.EditFlag = false;
					IsHomeKey = false;
					startActivity(new Intent(this, MultiDevDetail.class));
				} else {
					confirmUpdate2Plus();
				}
			} else {
				if (EagleEyes.IsPlusVersion || (ListNum < MAX_ITEM_NUM)) {
					AlertDialog.Builder builder = PelmetraLib.NewAlertDialogBuilder(this);

					builder.setMessage(String.format(getString(R.string.selAddMethod), "EaZy Networking"));
					if (GroupKey == 1) {
						//创建文件夹
						builder.setNegativeButton(R.string.addFolder, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialogAddFolder(false);
							}
						});
					} else {
						builder.setNegativeButton(R.string.EaZy, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								wizardAddDev();
							}
						});
					}
					builder.setNeutralButton(R.string.addQrcode, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							qrcodeAddDev();
						}
					});
					builder.setPositiveButton(R.string.addManual, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							manualAddDev();
						}
					});
					builder.show();
				} else {
					confirmUpdate2Plus();
				}
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "selAddBtn()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(this, "selAddBtn()", e);
		}
	}

	private void wizardAddDev() {
		try {
			updBtnStatus(1);
			Intent intent = new Intent(this, CloudWizard.class);
			intent.putExtra("cloud_mothod_key", "wizard");
			IsHomeKey = false;
			startActivity(intent);
		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "wizardAddDev()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(this, "wizardAddDev()", e);
		}
	}

	private void qrcodeAddDev() {
		try {
			updBtnStatus(1);
			LiveOO o = new LiveOO();
			o.IsQRCode = true;
			o.uniqueId = UUID.randomUUID().toString();
			DeviceDetail.EditFlag = false;
			// The new entry reaches DeviceDetail through its static fields and gets a fresh
			// uniqueId here.
			DeviceDetail.o = o;
			DeviceDetail.CurrentFolderPath = CurrentFolderPath;
			IsHomeKey = false;
			startActivityForResult(new Intent(this, DeviceDetail.class), 5001);
		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "qrcodeAddDev()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(this, "qrcodeAddDev()", e);
		}
	}

	private void manualAddDev() {
		try {
			updBtnStatus(1);
			// Sets DeviceDetail's static fields before it starts. A fresh id lets the new entry be
			// told apart from existing ones.
			DeviceDetail.EditFlag = false;
			DeviceDetail.o=new LiveOO();					
			DeviceDetail.o.uniqueId=UUID.randomUUID().toString();
			DeviceDetail.CurrentFolderPath = CurrentFolderPath;
			IsHomeKey = false;
			// Result code 5001 marks the return from adding a device by hand.
			startActivityForResult(new Intent(this, DeviceDetail.class), 5001);	
		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "manualAddDev()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(this, "manualAddDev()", e);
		}
	}

	private void dialogAddFolder(final boolean MoveFlag) {
		LinearLayout llContent = new LinearLayout(this);
		llContent.setOrientation(LinearLayout.HORIZONTAL);
		
		ImageView ivItemIcon = new ImageView(this);		
		ivItemIcon.setBackgroundResource(R.drawable.header_banner_folder_on);
		LinearLayout.LayoutParams F_ICON = createParam(sc(60), sc(40));
		F_ICON.setMargins(sc(0), sc(16), sc(0), sc(0));
		llContent.addView(ivItemIcon, F_ICON);
		
		final EditText etFolderName = new EditText(this);		
		etFolderName.setTextSize(18);
		etFolderName.setText("");
		etFolderName.setTextColor(getResources().getColor(R.color.title_text));
		LinearLayout.LayoutParams F_NAME = createParam(MP, WC);
		F_NAME.setMargins(sc(0), sc(12), sc(10), sc(30));
		llContent.addView(etFolderName, F_NAME);
		
		PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.addFolderTitle).setView(llContent)
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
			}

		}).setPositiveButton(R.string.create, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
				String strNewFoldername = etFolderName.getText().toString();
				AddFolder(strNewFoldername, MoveFlag);
			}
		}).show();
	}
	
	private void dialogRenameFolder() {		
		LinearLayout llContent = new LinearLayout(this);
		llContent.setOrientation(LinearLayout.HORIZONTAL);

		ImageView ivItemIcon = new ImageView(this);
		ivItemIcon.setBackgroundResource(R.drawable.header_banner_folder_on);
		LinearLayout.LayoutParams F_ICON = createParam(sc(60), sc(40));
		F_ICON.setMargins(sc(0), sc(16), sc(0), sc(0));
		llContent.addView(ivItemIcon, F_ICON);
		
		final EditText etFolderName = new EditText(this);
		etFolderName.setTextSize(18);
		// Pre-filled with the current name and fully selected, so typing replaces it.
		etFolderName.setText(oo[editSelectedIndex].Title);
		etFolderName.setTextColor(getResources().getColor(R.color.title_text));  
		etFolderName.setSelectAllOnFocus(true);
		LinearLayout.LayoutParams F_NAME = createParam(MP, WC);
		F_NAME.setMargins(sc(0), sc(16), sc(10), sc(30));
		llContent.addView(etFolderName, F_NAME);
		
		PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.renameFolder).setView(llContent)
		.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
			}

		}).setPositiveButton(R.string.diaRename, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) {
				String strNewFoldername = etFolderName.getText().toString();
				RenameFolder(strNewFoldername);
			}
		}).show();
	}	
	
	private void RenameFolder(String strNewFoldername) {
		
		// Invalid or duplicate input reopens the dialog, so it repeats until the name is accepted
		// or the user cancels.
		if (PelmetraLib.CheckInputInvalid(strNewFoldername) || CheckDuplicate(strNewFoldername, false)) {
			dialogRenameFolder();
		}		
		else {
			String SwapStr="";
			// Field 0 is the name, field 5 is "true" for a folder, field 13 is the parent path,
			// and field 14 is a new unique id. Separators must stay in step with the readers,
			// which index by position.
			SwapStr="###KELVIN###"+strNewFoldername+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"true@@@KELVIN@@@";//is_folder
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+CurrentFolderPath+"@@@KELVIN@@@";//folder path
			UUID 			foldeuniqueId =	UUID.randomUUID();
			SwapStr=SwapStr+foldeuniqueId.toString();			
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@0x0";
				
			// The record position is the list index minus GetCloudNumOf for it, so 5 with a count
			// of 2 rewrites record 3.
			int ResultIndex=editSelectedIndex-GetCloudNumOf(editSelectedIndex);
			
			getPrefDeviceList();	
			
			String OldFolder = CurrentFolderPath+(CurrentFolderPath.equals("")?"":"%%%KELVIN%%%")+oo[editSelectedIndex].Title;
			String NewFolder = CurrentFolderPath+(CurrentFolderPath.equals("")?"":"%%%KELVIN%%%")+strNewFoldername;
			
			// The stored list begins with the record marker, so split yields an empty first
			// element and i-1 is the record index.
			String[] arrString = pref_device_list.split("###KELVIN###");
			String NewSave = "";
			for(int i=1 ;i<arrString.length;++i)
		    {
				if (i-1==ResultIndex)
				{
					// The renamed folder is written as a fresh record: new unique id, blank middle
					// fields, and the folder path taken from CurrentFolderPath.
					NewSave += SwapStr; // folder rename	
				}
				else {
					String SubArrString[]= arrString[i].split("@@@KELVIN@@@");					
					if (SubArrString.length > 13 && IsSameFolder(SubArrString[13], OldFolder)) {
						String Item = SubArrString[0];
						for (int k=1;k<SubArrString.length;++k)
						{
							if (k == 13)
								Item += "@@@KELVIN@@@" + SubArrString[13].replaceFirst(OldFolder, NewFolder);
							else 
								Item += "@@@KELVIN@@@" + SubArrString[k];
						}
						NewSave += "###KELVIN###" + Item;
					}
					else {
						NewSave += "###KELVIN###" + arrString[i];
					}
				}		
		    }
			
			pref_device_list=NewSave;			
			setPrefDeviceList();
			refresh();
		}
	}
	
	private void AddFolder(String strNewFoldername, boolean MoveFlag) {		
		if (PelmetraLib.CheckInputInvalid(strNewFoldername) || CheckDuplicate(strNewFoldername, MoveFlag)) {
			dialogAddFolder(MoveFlag);			
		}
		else {		
			String SwapStr="";
			SwapStr="###KELVIN###"+strNewFoldername+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"true@@@KELVIN@@@";//is_folder
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+(MoveFlag?moveCurrentFolderPath:CurrentFolderPath)+"@@@KELVIN@@@";//folder path
			UUID 			foldeuniqueId =	UUID.randomUUID();
			SwapStr=SwapStr+foldeuniqueId.toString();			
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@";
			SwapStr=SwapStr+"@@@KELVIN@@@0x0";

			getPrefDeviceList();	
			// New folders are appended as the last record.
			pref_device_list = pref_device_list+SwapStr;
			LOG(LL.V,"000 AddFolder();");
			setPrefDeviceList();
			
			if (MoveFlag) {
				// After creating a folder from the move dialog, the dialog browses into it and
				// redraws its contents.
				moveCurrentFolderPath = moveCurrentFolderPath+(!moveCurrentFolderPath.equals("")?"%%%KELVIN%%%":"")+strNewFoldername;
				dialogMove(true);
			}
			else
				refresh();
		}
	}
	
	private boolean CheckDuplicate(String strNewFoldername, boolean MoveFlag) {
		boolean result = false;
		String[] arrString = pref_device_list.split("###KELVIN###");
		for (int i=1; i < arrString.length; ++i) {
			String[] DevListItem= arrString[i].split("@@@KELVIN@@@");
			// Assumes every record has at least six fields.
			if (DevListItem[5].equals("true")) {
				// Names are compared ignoring case and only against folders in the same parent.
				// Devices with the same name do not count as duplicates.
				if (DevListItem[0].equalsIgnoreCase(strNewFoldername)) {
					if (MoveFlag) {
						// A record with 13 or fewer fields has no path field and counts as being
						// in the root.
						if ((DevListItem.length <= 13 && moveCurrentFolderPath.equals(""))
							|| (DevListItem.length > 13 && moveCurrentFolderPath.equalsIgnoreCase(DevListItem[13]))) {
							PelmetraLib.showToast(this, R.string.nameDuplicate);
							result = true;
							break;
						}
					}
					else {
						if ((DevListItem.length <= 13 && CurrentFolderPath.equals(""))
							|| (DevListItem.length > 13 && CurrentFolderPath.equalsIgnoreCase(DevListItem[13]))) {
							PelmetraLib.showToast(this, R.string.nameDuplicate);
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}
	
	private void UpLevelFolder() {		
		// Drops the last path segment: "A%%%KELVIN%%%B%%%KELVIN%%%C" becomes "A%%%KELVIN%%%B". A
		// path with one segment, or the empty root, becomes "".
		String [] arrayP = CurrentFolderPath.split("%%%KELVIN%%%");
		if (arrayP.length <= 1) {
			CurrentFolderPath = "";
		}
		else 
		{
			String tmpFolderPath = arrayP[0];
			for(int i=1; i<arrayP.length-1; ++i)
				tmpFolderPath = tmpFolderPath+"%%%KELVIN%%%"+arrayP[i];
			CurrentFolderPath = tmpFolderPath;
		}		
		refresh();
	}
	private void dialogMove(final boolean UpdateFlag) {		
		if (UpdateFlag) {
			try
			{
				int childCount = llMoveContentList.getChildCount();
				// On refresh the first two children of the list are kept and all generated rows
				// below them are removed.
				llMoveContentList.removeViews(2, childCount-2);
				llMoveUpToParent.setBackgroundResource(0);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} 		
		else 
		{
			// Browsing starts at the folder being shown. Later navigation changes only
			// moveCurrentFolderPath.
			moveCurrentFolderPath = CurrentFolderPath; // init
			MoveDialogView = View.inflate(this, R.layout.device_list_move_dialog, null);
			tvMoveTitle = (TextView) MoveDialogView.findViewById(R.id.tvMoveTitle);
			ivFolderAdd = (ImageView) MoveDialogView.findViewById(R.id.ivFolderAdd);
			llMoveContentList = (LinearLayout) MoveDialogView.findViewById(R.id.llMoveContentList);
			llMoveUpToParent = (LinearLayout) MoveDialogView.findViewById(R.id.llMoveUpToParent); 
			tvUpToParent = (TextView) MoveDialogView.findViewById(R.id.tvUpToParent); 
			ivFolderAdd.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					dialogAddFolder(true);
				}				
			});		
			llMoveUpToParent.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					dialogMoveNextFolder(v, null);
				}				
			});
		}
		
		LOG(LL.V, "UpdateFlag="+UpdateFlag+", moveCurrentFolderPath = "+moveCurrentFolderPath);
		if (moveCurrentFolderPath.equals("")) {
			llMoveUpToParent.setVisibility(View.GONE);
			tvMoveTitle.setText(R.string.root);
		}
		else 
		{
			llMoveUpToParent.setVisibility(View.VISIBLE);
			String [] arrayP = moveCurrentFolderPath.split("%%%KELVIN%%%");
			// The parent of a single-segment path is the root.
			String ParentFolder = arrayP.length > 1 ? arrayP[arrayP.length-2] : getString(R.string.root);
			
			tvMoveTitle.setText(arrayP[arrayP.length-1]);
			tvUpToParent.setText(getString(R.string.UpToParent)+" "+ParentFolder);
		}
		
		LinearLayout.LayoutParams F_ICON = createParam(sc(60), sc(40));		
		LinearLayout.LayoutParams F_TITLE = createParam(WC, WC);		
		LinearLayout.LayoutParams F_ITEM_SET = createParam(MP, WC);
		
	    String[] arrString = pref_device_list.split("###KELVIN###");
	    String[] CList = new String[arrString.length];
	    String[] FList = new String[arrString.length];
	    int creatItemCount = 0; // folders listed
	    int creatFolderCount = 0; // devices listed
	    for(int i=1 ;i<arrString.length;++i)
	    {
	        String SubArrString[]= arrString[i].split("@@@KELVIN@@@");
	        // Lists only the direct children of the browsed path. This match is case-sensitive,
	        // unlike CheckDuplicate.
	        if ((SubArrString.length <= 13 && moveCurrentFolderPath.equals("")) || (SubArrString.length > 13 && moveCurrentFolderPath.equals(SubArrString[13])))
	        { 
		        if ( SubArrString[5].equals("true") )
		        {
		        	// Leaves out the item being moved, so a folder is never offered as its own
		        	// destination.
		        	if (i-1 != oo[editSelectedIndex].ListSelectedIndex) // Not self
		        	{
		        		CList[creatItemCount] = SubArrString[0];
		        		++creatItemCount;
		        	}	        		
		        }
		        else 
		        {
		        	FList[creatFolderCount] = SubArrString[0];
	        		++creatFolderCount;
		        }	
	        }
	    }
	    
	    for(int i=0; i<creatItemCount; ++i)
    	{
	    	 LinearLayout llContent = new LinearLayout(this);
	    	 llContent.setOrientation(LinearLayout.HORIZONTAL);
	    	 
	    	 final String fTitle = CList[i];
	    	 llContent.setOnClickListener(new View.OnClickListener() 
	    	 {			
					@Override
					public void onClick(View v) 
					{
						dialogMoveNextFolder(v, fTitle);
					}
				});
	    	 
			ImageView ivItemIcon = new ImageView(this);		
			ivItemIcon.setBackgroundResource(R.drawable.header_banner_folder_on);
			llContent.addView(ivItemIcon, F_ICON);
	    	   	
	    	 TextView tvItemTitle = new TextView(this);
	    	 tvItemTitle.setText(CList[i]);
	    	 tvItemTitle.setTextColor(getResources().getColor(R.color.title_text));
	    	 tvItemTitle.setTextSize(20);    	 
	    	 tvItemTitle.setSingleLine(true);
	    	 // F_TITLE and F_ITEM_SET are shared by every row, so these settings are the same on
	    	 // each pass.
	    	 F_TITLE.weight = 1;
	    	 F_TITLE.setMargins(sc(0), sc(6), sc(0), sc(0));
	    	 llContent.addView(tvItemTitle, F_TITLE);
	    	 
	    	 F_ITEM_SET.setMargins(sc(0), sc(6), sc(0), sc(6));
	    	 llMoveContentList.addView(llContent, F_ITEM_SET);
    	 
	    	 ImageView ivDivider = new ImageView(this);
	    	 ivDivider.setBackgroundResource(R.drawable.device_item_divider);
	    	 llMoveContentList.addView(ivDivider, F_DIVIDER);
    	}
	    
	    for(int i=0; i<creatFolderCount; ++i)
    	{
	    	 LinearLayout llContent = new LinearLayout(this);
	    	 llContent.setOrientation(LinearLayout.HORIZONTAL);
	    	 
			ImageView ivItemIcon = new ImageView(this);		
			ivItemIcon.setBackgroundResource(R.drawable.empty);
			llContent.addView(ivItemIcon, F_ICON);
	    	   	
	    	 TextView tvItemTitle = new TextView(this);
	    	 tvItemTitle.setText(FList[i]);
	    	 tvItemTitle.setTextColor(getResources().getColor(R.color.title_text));
	    	 tvItemTitle.setTextSize(20);    	 
	    	 tvItemTitle.setSingleLine(true);
	    	 F_TITLE.weight = 1;
	    	 F_TITLE.setMargins(sc(0), sc(6), sc(0), sc(0));
	    	 llContent.addView(tvItemTitle, F_TITLE);
	    	 
	    	 F_ITEM_SET.setMargins(sc(0), sc(6), sc(0), sc(6));
	    	 llMoveContentList.addView(llContent, F_ITEM_SET);
    	 
	    	 ImageView ivDivider = new ImageView(this);
	    	 ivDivider.setBackgroundResource(R.drawable.device_item_divider);
	    	 llMoveContentList.addView(ivDivider, F_DIVIDER);
    	}	    	    
	    // The dialog is built only on first open. Refreshes reuse the views already inside it.
	    if (!UpdateFlag)  {
		    adMoveDialog = PelmetraLib.NewAlertDialogBuilder(this)
		    .setTitle(R.string.chooseDestination).setView(MoveDialogView)
		    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) {
				}

			}).setPositiveButton(R.string.diaMove, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) {
					startMove();
				}
			}).create();
		
		    adMoveDialog.show();
	    }
	}
	
	private void startMove() {
		try {
			// Moving to the folder the item is already in changes nothing.
			if (moveCurrentFolderPath.equals(CurrentFolderPath)) {
				PelmetraLib.showToast(this, R.string.NoMove);
			}
		    else {
		    	LiveOO lo = oo[editSelectedIndex];
		    	// A folder whose name already exists at the destination is not moved.
		    	// CheckDuplicate has already shown the toast.
		    	if (lo.IsFolder && CheckDuplicate(lo.Title, true))
		    		return;
		    	int DragIndex = oo[editSelectedIndex].ListSelectedIndex;
			    getPrefDeviceList();
	
			    String      NewSave  ="";
			    String[] arrString = pref_device_list.split("###KELVIN###");
			    for(int i=1 ;i<arrString.length;++i)
			    {
			        String SubArrString[]= arrString[i].split("@@@KELVIN@@@");
			        String OldFolder = lo.Folder+(lo.Folder.equals("")?"":"%%%KELVIN%%%")+lo.Title;
			        // Rewrites the moved record itself (found by its record index) and, when it is
			        // a folder, every record whose path field IsSameFolder reports as under the
			        // folder's full path.
			        if (i-1 == DragIndex || (lo.IsFolder && SubArrString.length > 13 && IsSameFolder(SubArrString[13], OldFolder)))
			        {
			        	String NewCurrentFolderPath = moveCurrentFolderPath;
			        	if (i-1 != DragIndex) { // folder 
			        		String OldCurrentFolderPath = lo.Folder+(lo.Folder.equals("")?"":"%%%KELVIN%%%");
			        		NewCurrentFolderPath = moveCurrentFolderPath+(moveCurrentFolderPath.equals("")?"":"%%%KELVIN%%%");
			        		// Rewrites only the leading path of a descendant. Moving root folder
			        		// "B" into "X" turns child path "B" into "X%%%KELVIN%%%B", because an
			        		// empty lo.Folder makes the old prefix "" and the new prefix gets put
			        		// in front.
			        		NewCurrentFolderPath = SubArrString[13].replaceFirst(OldCurrentFolderPath, NewCurrentFolderPath);
			        	}
			        	
				        String Item = SubArrString[0];
				        // Copies fields 1 to 14 and fills any that the record lacks with empty
				        // strings, so field 13 always exists to hold the new path.
				        for (int k=1;k<=14;++k)
				        {
				        	if (k==13)
				        		Item += "@@@KELVIN@@@" + NewCurrentFolderPath;
				        	else if (k<SubArrString.length) 
				        		Item += "@@@KELVIN@@@" + SubArrString[k];
				        	else 
				        		Item += "@@@KELVIN@@@";
				        }
	
				        NewSave += "###KELVIN###" + Item;
			        }
			        else {
			        	NewSave += "###KELVIN###" + arrString[i];
			        }
			    }
	
			    pref_device_list=NewSave;
			    setPrefDeviceList();
			    refresh();
		    }		    
		}
		catch(Exception e) {
			PelmetraLib.ELog(this, "startMove()", e);
		}
	}
	
	private void dialogMoveNextFolder(View v, String FolderName) {
		// Highlights the tapped row before the path changes.
		v.setBackgroundResource(R.color.lightblue);
		
		// A null name means go up one level, as the "up to parent" row does. Any other name goes
		// down into that child folder.
		if (FolderName == null) {
			String [] arrayP = moveCurrentFolderPath.split("%%%KELVIN%%%");
			if (arrayP.length >= 2) { // 1: Root  2: more   
				moveCurrentFolderPath = arrayP[0];
				for(int i=1; i<arrayP.length-1; ++i)
					moveCurrentFolderPath = moveCurrentFolderPath+"%%%KELVIN%%%"+arrayP[i];
			}
			else { // 1: Root		
				moveCurrentFolderPath = "";
			}
		}
		else {
			moveCurrentFolderPath = moveCurrentFolderPath+(moveCurrentFolderPath.equals("")?"":"%%%KELVIN%%%")+FolderName;
		}		
		// After an 80 ms sleep, message 0 is sent to waitGoDialogMoveHandler from a worker thread.
		// An exception during the wait drops the message silently.
		Thread t = new Thread(
				new Runnable()
				{
					@Override
					public void run()
					{
						try {				
							Thread.sleep(80);
							waitGoDialogMoveHandler.sendEmptyMessage(0);				
						} catch (Exception e)
						{
							
						}
					}
				}
		);
		t.start();		
	}

    public void clickEditBtn(){
    	String debugInfo = "";
    	// Group 3 shows moo instead of oo. Nothing happens when the list for the current group is
    	// empty.
    	if(	
    		    (  (GroupKey != 3) && ((oo==null)||(oo.length<1))  )
    		||  (  (GroupKey == 3) && ((moo==null)||(moo.length<1))  )
    	){
    		return;
    	}else{
	    	if( enEditFlag == true ) { //Edit Mode ON
	    		// Leaving edit mode saves the dragged order before the flag flips.
	    		if (dragListView!=null)
	    		{
		    		dragListView.savePref();			
	    		}
				if (isDragItem())
					isDeviceListDragItem = true;
	    		debugInfo  = "OFF";
	    	}else{
	    		debugInfo  = "ON";
	    	}
	    	
	    	LOG("DeviceList.java -> clickEditBtn -> editStatus = "+debugInfo);
	    	
	    	// Runs while enEditFlag still holds the state before the toggle.
	    	updBtnStatus(2);
	    	enEditFlag = !enEditFlag;
	    	setDeviceEdit();
	    	
	    	if (hasDBChanged)
				createListItems();	
	    	
			if (enEditFlag == false){
				isUpdateBtnStatus = true;
			}
    	}
    }

	static {
		// Index 1 of EAGLEEYES_MAX_ITEM_NUM applies to the plus version, index 0 otherwise;
		// DevRegPelmetra is sized to match.
		MAX_ITEM_NUM = EAGLEEYES_MAX_ITEM_NUM[(EagleEyes.IsPlusVersion) ? 1:0];
		DevRegPelmetra = new String[MAX_ITEM_NUM];
	}
	
	public void showPlaybackBtn() {
		if (ListNum == 0) {
			return;
		}
		// Returns at once on an empty list, so the flag below only flips when there are devices.
		updBtnStatus(3);
		enPlaybackFlag = !enPlaybackFlag;
		setDevicePlayback();
	}
	
	private void setDevicePlayback() {
		// With multi-device support in group 3 the button is left as it is, though the flag has
		// already flipped.
		if (SupportMultiDev && GroupKey == 3) {
			return;
		}
		ivDevPlayback.setBackgroundResource((enPlaybackFlag)?R.drawable.device_playback_e:R.drawable.device_playback);
		tvDevPlayback.setTextColor(getResources().getColor((enPlaybackFlag)?R.color.btn_enable:R.color.white));
		updBtnToggle();
	}
	
	public void showPushStatusBtn() {
		if (ListNum == 0) {
			return;
		}
		if (GroupKey == 0) {
			createPushStatusToggleButton();
		}
		updBtnStatus(4);
		enPushStatusFlag = !enPushStatusFlag;
		setDevicePushStatus();
	}
	
	private void setDevicePushStatus() {
		if (SupportMultiDev && GroupKey == 3) {
			return;
		}
		ivDevPushStatus.setBackgroundResource((enPushStatusFlag)?R.drawable.device_push_status_e:R.drawable.device_push_status);
		tvDevPushStatus.setTextColor(getResources().getColor((enPushStatusFlag)?R.color.btn_enable:R.color.white));
		updBtnToggle();
	}
	
	private void startPushStatus(int index) {
		// Anything other than the exact string "true" takes the config task; only "true" runs
		// SetPushStatusTask.
		if (!no.PushStatusEnable.equals("true")) {
			setPushStatusConfigTask = new SetPushStatusConfigTask();
			PelmetraLib.executeAsyncTask(setPushStatusConfigTask, new Integer[]{index});
		} else {
			setPushStatusTask = new SetPushStatusTask();
			PelmetraLib.executeAsyncTask(setPushStatusTask, new Integer[]{index});
		}
	}
	
	private void updBtnToggle() {
	    String guardTxt = getString(R.string.guard);
		int txtSize = 16;
		try
        {
		    // Playback mode takes precedence over push-status mode for the title and text size.
		    guardTxt = (enPlaybackFlag)?getString(R.string.livePlayback):((enPushStatusFlag)?getString(R.string.barPushStatus):guardTxt);
	        txtSize = (enPlaybackFlag)?12:16;
	        
    		tvListTileGuard.setText(guardTxt);
    		tvListTileGuard.setTextSize(txtSize);
		
    		// Assumes llPushVideo and llPlayback hold at least oo.length entries; llPushStatus
    		// entries may be null and are skipped. Any exception is printed and the rest of the
    		// loop is abandoned.
    		for (int i=0; i<oo.length; i++) {
        		llPushVideo[i].setVisibility((enPlaybackFlag || enPushStatusFlag)?View.GONE:View.VISIBLE);
        		if (llPushStatus[i] != null) {
        			llPushStatus[i].setVisibility((enPlaybackFlag || !enPushStatusFlag)?View.GONE:View.VISIBLE);
        		}
        		llPlayback[i].setVisibility((enPlaybackFlag)?View.VISIBLE:View.GONE);
        	}	
		
        }
		catch (Exception e)
        {
		    e.printStackTrace();
        }
	}
  	
	private void setDeviceEdit() {
		try {
			if (enEditFlag) {
				ivDevEdit.setBackgroundResource(R.drawable.device_edit_e);
				tvDevEdit.setTextColor(getResources().getColor(R.color.btn_enable));
				boolean isRoot = HasCloudDevice && CurrentFolderPath.equals("");
				// Converts the scroll offset to a row index at 70 dp per row, e.g. scrollY 420 px
				// at scale 2.0 gives 420 / 2 / 70 = 3.
				int selectedIndex = Math.round((float)svContentList.getScrollY() / PelmetraLib.scale / 70.0F);
				SetCreate(isRoot, GroupKey, selectedIndex);
				llContentListTitleBar.setVisibility(View.GONE);
				svContentList.setVisibility(View.GONE);
				dragListView.setVisibility(View.VISIBLE);
			} else {
				ivDevEdit.setBackgroundResource(R.drawable.device_edit);
				tvDevEdit.setTextColor(getResources().getColor(R.color.white));
				llContentListTitleBar.setVisibility(View.VISIBLE);
				svContentList.setVisibility(View.VISIBLE);
				if (dragListView != null) {
					dragListView.setVisibility(View.GONE);
				}
				// After an edit that changed the list, the list is reloaded and every item past
				// MAX_ITEM_NUM has its sub-UUID deleted.
				if (hasListChanged) {
					hasListChanged = false;
					loadDevList();
					if (oo != null && oo.length > 0) {
						for (int i=0; i<oo.length; i++){
							if (i >= MAX_ITEM_NUM) {
								LOG("setDeviceEdit -> delete multi -> i = "+i+", Title = "+oo[i].Title+", IP = "+oo[i].IP);
								myDB.DelSubUUID(oo[i].uniqueId);
							} else {
								LOG("setDeviceEdit -> pass -> i = "+i+", Title = "+oo[i].Title+", IP = "+oo[i].IP);
							}
						}
					}						
				}				
				if (hasDrop) {
					checkMultiDevDrop();
				}
			}
		} catch (Exception ex){
			PelmetraLib.ELog(this, "setDeviceEdit()",ex);
		}
	}
	
	private void goDeviceDetailForm() {
		try {
			DeviceDetail.EditFlag = true;
			DeviceDetail.DevRegPelmetra = DevRegPelmetra;
			DeviceDetail.o = PelmetraLib.getLiveOO_clone(oo[editSelectedIndex]);
			IsHomeKey = false;

			// QR-code devices cannot be edited while UUID sync is on; only a notice is shown.
			if (oo[editSelectedIndex].IsQRCode && bSyncUUIDStatus) {
				AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this);
	            alert.setMessage(R.string.warning_sync_device)	            
	            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
					}
				}).show();
				return;
			}
			
			startActivityForResult(new Intent(this, DeviceDetail.class), 5001);
		} catch (RuntimeException ex){
			PelmetraLib.ELog(this, "showEditDetailDialog()",ex);
		} catch (Exception ex){
			PelmetraLib.ELog(this, "showEditDetailDialog()",ex);
		}
	}
	
	// The push-off list is stored as a series of "###KELVIN###" + MAC + "@@@KELVIN@@@" + value entries.
	private void removeInvalidPush(String mac, int action) {		
		String pushoffList = "";
		String pushStr = settings.getString("PELMETRA_PUSHOFF_LIST", "");
		boolean isOldD = false;
		
		if (!pushStr.equals("")) {
			String[] tmpList = pushStr.split("###KELVIN###");
			for (int i=1; i<tmpList.length; i++) {
				String[] infoList = tmpList[i].split("@@@KELVIN@@@");
				if (infoList[0].equalsIgnoreCase(mac)) {
					boolean removeItem = true;
					if (action != 3 && infoList[1] != null && infoList[1].trim().length() > 0) {
						int tmpValue = Integer.parseInt(infoList[1]);
						if (action != tmpValue) {
							String prefix = pushoffList+"###KELVIN###"+infoList[0]+"@@@KELVIN@@@";
							if (action == 1 && tmpValue == 3) {
								pushoffList = prefix+"2";
							} else if (action == 2 && tmpValue == 3) {
								pushoffList = prefix+"1";
							} else {
								pushoffList = prefix+infoList[1];
							}
							removeItem = false;
						}
					}
					if (removeItem) {
						isOldD = true;
					}
					continue;
				}
				pushoffList += "###KELVIN###"+tmpList[i];
			}
		}
		// The list is written back only when a matching entry was dropped.
		if (isOldD) {
			settings.edit().putString("PELMETRA_PUSHOFF_LIST", pushoffList).commit();
		}
	}
	
	/**
	 * Returns true when offline or while a try-login is already running, and also when it starts
	 * one. Only the first entry with this device's MAC is checked. Stored 3 with both push types
	 * "false" gives 3; video "false" with 2 or 3 gives 2; status "false" with 1 or 3 gives 1.
	 * Example: stored 3 with only video "false" gives 2. Any other case, or an empty value, gives
	 * 0 and false.
	 */
	private boolean checkInvalidPush(int index) {
		chkNetworkOk();
		if (!NetworkAvailableFlag || TryLoginFlag) {
			return true;
		}
		String pushStr = settings.getString("PELMETRA_PUSHOFF_LIST", "");
		int tmpValue = 0;
		
		if (!pushStr.equals("")) {
			String[] tmpList = pushStr.split("###KELVIN###");
			for (int i=1; i<tmpList.length; i++) {
				String[] infoList = tmpList[i].split("@@@KELVIN@@@");
				if (oo[index]==null||!infoList[0].equalsIgnoreCase(oo[index].MAC)) {
					continue;
				}
				if (infoList[1]==null || infoList[1].trim().length() <= 0) {
					break;
				}
				tmpValue = Integer.parseInt(infoList[1]);
				if (oo[index].PushVideoEnable.equals("false") && oo[index].PushStatusEnable.equals("false") && tmpValue == 3) {
					tmpValue = 3;
					break;
				} else if (oo[index].PushVideoEnable.equals("false") && (tmpValue == 2 || tmpValue == 3)) {
					tmpValue = 2;
					break;
				} else if (oo[index].PushStatusEnable.equals("false") && (tmpValue == 1 || tmpValue == 3)) {
					tmpValue = 1;
					break;					
				}
				tmpValue = 0;
				break;
			}
		}
		if (tmpValue != 0) {
			showLoadingDialog(true);
			tmpMachineName = Base64CoderPush.encodeString(arrTitle[index]);
			TRY_METHOD = 11;
			TryLoginFlag = true;
			TryLoginOK = false;					
			pushOffCmdvalue = tmpValue;
			StartTryLogin(index);
			return true;
		} else {
			return false;
		}
	}
	
	public void goPushLog() {
		if (ListNum == 0) {
			return;
		}
		updBtnStatus(0);
		IsHomeKey = false;
		if (HD_MODE) {
			PelmetraLib.setLiveOO(new LiveOO());
	 		PlaybackHd.fromPushLog = true; 
	 		PlaybackHd.IsCGIPB = false;
	 		PlaybackHd.CleaBadgeNumberFlag = false;
			startActivityForResult(new Intent(this, PlaybackHd.class), 7001);
		} else {
			startActivity(new Intent(this, Push_ServerLog.class));
		}		
	}
	
	private void delSingleConfirm(final int position, final int myViewPos){					
        try {	    	
	    	if (oo[position].IsQRCode && bSyncUUIDStatus) {
				AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this);
	            alert.setMessage(R.string.warning_sync_device)	            
	            .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {						
						// Each way of leaving the dialog resets the delete toggle at myViewPos +
						// 1.
						setDeleteToggle(myViewPos+1, false);
					}
				}).show();
				return;
			}
	    	
	    	String deleteMacMsg = arrTitle[position];	    	
	    	if (oo[position].IsCloud && oo[position].IsIPCam) {
	    		deleteMacMsg = PelmetraLib.ReplaceString(getString(R.string.resetMsg), "%device%", deleteMacMsg);	    		
	    	}	    	
        	AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this);
            alert.setIcon(R.drawable.ic_dialog_alert_holo_light)
            .setTitle(R.string.delConfirm)
            .setMessage(deleteMacMsg)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					setDeleteToggle(myViewPos+1, false);					
				}
			}).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setDeleteToggle(myViewPos+1, false);
				}
			}).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						if (oo[position].IsCloud) {
							chkNetworkOk();
							// A cloud device is not deleted while offline, and the dialog gives no
							// notice of it.
							if (!NetworkAvailableFlag) {
								return;
							}
							if (oo[position].PushVideoEnable.equals("true") || oo[position].PushStatusEnable.equals("true")) {
								Push_Remove(oo[position].MAC);
							}
							if (!oo[position].IsIPCam) {
								delEaZySyncToServer(position);
							} else {
								startDelEaZyDevice(position);
							}
						} else {
							DeleteChecked = new boolean[NormalListNum];
							// Maps the position to an index among non-cloud items by subtracting
							// the cloud items counted by GetCloudNumOf; an index out of range
							// cancels the delete.
							int tmpPos = position-GetCloudNumOf(position);
							if (tmpPos >= 0 && tmpPos < NormalListNum) {
								DeleteChecked[tmpPos] = true;
							} else {
								return;
							}
							if (oo[position].PushVideoEnable.equals("true") || oo[position].PushStatusEnable.equals("true")) {
								chkNetworkOk();
								if (NetworkAvailableFlag) {
									if (oo[position].IsQRCode) {
										Push_Remove(oo[position].MAC);
									}
								}
							}
							TryLoginOK = false;
							startDelDevices(position);
						}						
					} catch (Exception ex) {
						
					}
				}
			}).show();
        }catch (RuntimeException ex){
	        PelmetraLib.ELog(this, "delSingleConfirm()", ex);
	    }	      
	    catch (Exception ex){
	        PelmetraLib.ELog(this, "delSingleConfirm()", ex);
	    }		
	}
	
	private void startDelEaZyDevice(final int position) {
		showLoadingDialog(true);
		// Buddy devices and those with device_id other than "0" go straight to the server sync
		// unless a push type is "true", which needs a login first. All others always log in, and
		// only this path sets TryItemIndex.
		if (oo[position].co.IsBuddy || !oo[position].co.device_id.equals("0")) {
			if (oo[position].PushVideoEnable.equals("true") || oo[position].PushStatusEnable.equals("true")) {
				TRY_METHOD = 4;
				TryLoginFlag = true;
				TryLoginOK = false;
				StartTryLogin(position);
				return;
			}
			delEaZySyncToServer(position);
			return;
		}
		TRY_METHOD = 4;
		TryLoginFlag = true;
		TryLoginOK = false;
		TryItemIndex = position;		
		StartTryLogin(position);
	}
	
	private void delEaZySyncToServer(int position) {
    	no = PelmetraLib.getLiveOO_clone(oo[position]);
    	String delStr = "item."+no.co.uuid+"=d";
    	LOG(LL.V, "delStr = "+delStr); 
		deleteEaZyItemTask = new DeleteEaZyItemTask();
		PelmetraLib.executeAsyncTask(deleteEaZyItemTask, new String[]{delStr});
	}
	
	private void delEaZySyncToServer(LiveOO o) {
    	no = PelmetraLib.getLiveOO_clone(o);
    	String delStr = "item."+no.co.uuid+"=d";
    	LOG(LL.V, "delStr = "+delStr); 
		
		deleteEaZyItemTask = new DeleteEaZyItemTask();
		PelmetraLib.executeAsyncTask(deleteEaZyItemTask, new String[]{delStr});
	}
	
	/**
	 * Counts non-folder items among the first ListNum that share lo's MAC; returns false once two
	 * are found, so extra data is removed only for a MAC seen at most once.
	 */
	private boolean canDeleteExtraData(LiveOO lo) {
		int giveCount = 0;
		for (int i=0;i<ListNum;i++) {
			if (oo[i].IsFolder) continue;
			if (lo.MAC.equals(oo[i].MAC)) {
				giveCount = giveCount+1;
				if (giveCount>=2) return false;
			}
		}
		return true;
	}

	private void startDelDevices(int tmpclick) {
		try {
			int _editSelectedIndex;
			tmp_pref_device_list="";

			if (GroupKey == 0) {
				// Cached bitmaps are removed only for NVR or DVR entries that have a MAC.
				if (oo[tmpclick].MAC.equals("") == false && (oo[tmpclick].IsNVR || oo[tmpclick].IsDVR)) {
					BitmapCacheManager bcm = new BitmapCacheManager(mContext);
					bcm.deleteByUniqueId(oo[tmpclick].uniqueId);
				}

				if (canDeleteExtraData(oo[tmpclick])) {
					PelmetraLib.delDeviceExtraDataPref(this, oo[tmpclick]);
					LiveCacheInfo.DelCacheInfo(this, oo[tmpclick]);
				}

				// remove ChannelTitlePref
				PelmetraLib.removeChannelTitlePref(mContext, oo[tmpclick].uniqueId);

				// remove HostnameConnectTypePref
				PelmetraLib.removeHostnameConnectTypePref(mContext, oo[tmpclick].uniqueId);

				for (int i = 0, j = 0, k = 0; i < NormalListNum; i++)
				{
					k = 0;
					if (DeleteChecked[j]) {
						// oo mixes cloud and local entries. Adding the cloud entries before i
						// turns a local index into an oo index.
						_editSelectedIndex = GetCloudNumOf(i) + i;
						editSelectedIndex = _editSelectedIndex;
						normalSelectedIndex = i;

						LOG(LL.V, "Go [" + oo[i].Title + "] Delete Select index: " + i);
						// -------------------------------/
						DelOneByOne();
						// -------------------------------/
						LOG(LL.V, "OK [" + oo[i].Title + "] Delete Select index: " + i);
						k = 1;
					}
					j ++;

					if (k==0) {
						// row[0] of the split list is the empty piece before the leading
						// delimiter, so device i sits at i+1. Kept rows get the leading delimiter
						// back.
						tmp_pref_device_list += "###KELVIN###" + arrDevice[i+1];
						LOG(LL.V, "Keep [" + oo[i].Title + "] index: " + i);
					}
				}
				// Replaces the list just built with the stored one, dropping only the row whose
				// field 14 equals the clicked device's uniqueId.
				if (bResort) {  // Resort all after delete local device
            		tmp_pref_device_list="";
					String prf = settings.getString("PELMETRA_DEVICE_BY_KELVIN", "");
					String[] row = prf.split("###KELVIN###");
					for (int i = 1; i < row.length; i++) {
						String ps = row[i];
						while (ps.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0) ps = ps.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
                        String[] s = ps.split("@@@KELVIN@@@");
                        // A row with fewer than 15 fields throws here. The catch below then ends
                        // the delete before delDeviceList saves anything.
                        String del = s[14];

    					if (del != null && del.equals(oo[tmpclick].uniqueId)) {
							LOG(LL.D,"ooo startDelDevices: del="+del);
						} else {
							tmp_pref_device_list += "###KELVIN###" + ps;
						}
					}
				}
                PelmetraLib.updateDeviceOrderPrf(mContext, oo[tmpclick].uniqueId, "Del");

            } else if (GroupKey == 1) {
				int tmp_NormalListNum = NormalListNum;

				/*--- Collect folder list for delete ---*/
				String folder_del_name = "";
				int folder_num = 0;
				String[] row = pref_device_list.split("###KELVIN###");
				NormalListNum = row.length - 1;
			 	for (int i = 1, j = 0; i < row.length; i++)
				{
					String[] ele = row[i].split("@@@KELVIN@@@");
					int len = ele.length;
					// Rows with 13 fields or fewer belong to the root. Field 13 holds the folder
					// path. && binds tighter than ||.
					if (len <= 13 && CurrentFolderPath.equals("")
            			|| len > 13 && CurrentFolderPath.equals(ele[13]))
					{
						// Field 5 equal to "true" marks a folder row.
						if (DeleteChecked[j] && ele[5].equals("true")) {
							folder_del_name += (folder_del_name.equals("") ? "" : "@@@KELVIN@@@")
								+ CurrentFolderPath
								+ (CurrentFolderPath.equals("") ? "" : "%%%KELVIN%%%") + ele[0];
							folder_num ++;
						}
						j ++;
					}
				}
				String[] folders = folder_num > 0 ? folder_del_name.split("@@@KELVIN@@@") : null;

				/*--- Run delete for selected files and folder(include folder files) ---*/
				String tmpList="";
				boolean todel;
			 	for (int i = 1, j = 0, k = 0; i < row.length; i++)
				{
					String[] ele = row[i].split("@@@KELVIN@@@");
					int len = ele.length;
					LOG(LL.D,"["+i+"]  "+ele[0]+"  len="+len);
					todel = false;

					if (len <= 13 && CurrentFolderPath.equals("")
            			|| len > 13 && CurrentFolderPath.equals(ele[13]))
					{
						LOG(LL.I," ===> DeleteChecked["+j+"]"+DeleteChecked[j]);
						if (DeleteChecked[j]) {
							_editSelectedIndex = i;

							editSelectedIndex = _editSelectedIndex;
							normalSelectedIndex = i;

							LOG(LL.E, "Folder Got [" + ele[0] + "] Delete Select index: " + i);
							// -------------------------------/
							DelOneByOne();
							// -------------------------------/
							todel = true;
						}
						j ++;

					} else if (folder_num > 0) {  // Match deleted folders and delete their files.
						for (k = 0; k < folder_num; k++) {
  	                        if (len > 13 && IsSameFolder(ele[13], folders[k])) {

                    			_editSelectedIndex = i;
								editSelectedIndex = _editSelectedIndex;
								normalSelectedIndex = i;

								LOG(LL.E, "Child Match Del [" + ele[0] + "] index: " + i + "  from folder.");
								// -------------------------------/
								DelOneByOne();
								// -------------------------------/
								todel = true;
							}
						}
					}
					if (todel==false) {
						tmpList += "###KELVIN###" + row[i];
						LOG(LL.V, "Keep [" + ele[0] + "] index: " + i);
					}
				}
				tmp_pref_device_list = tmpList;
				NormalListNum = tmp_NormalListNum;

			}
			delDeviceList();

		} catch (RuntimeException e) {
            PelmetraLib.ELog(this, "startDelDevices()", e);
        } catch (Exception e) {
			PelmetraLib.ELog(this, "startDelDevices()", e);	
		}
	}

	/**
	 * Matches the folder itself or any folder under it. The separator is appended so that a folder
	 * named "AB" does not match a deleted folder "A".
	 */
	private boolean IsSameFolder(String folder, String folder_del_name) {
		if (folder.equals(folder_del_name)
		|| folder.indexOf(folder_del_name + "%%%KELVIN%%%") == 0)
			return true;
		return false;
	}

	private void DelOneByOne()
	{
		try {
			// ----------------/
			// Delete Folder
			delBackupFolder();
			// ----------------/
			delChkPushEnableSet();

		} catch (RuntimeException e) {
            PelmetraLib.ELog(this, "DelOneByOne()", e);
        } catch (Exception e) {
			PelmetraLib.ELog(this, "DelOneByOne()", e);	
		}
	}

	/**
	 * Backup folders are named by list position, 0 to NormalListNum-1. The selected one is deleted
	 * and every later folder moves down one. For example, deleting 2 of 5 renames 3 to 2 and 4 to
	 * 3.
	 */
	private void delBackupFolder()
	{
		try {
			boolean DoRlnFolder = false;
			for (int i = 0; i < NormalListNum; i++) {

				String path = PelmetraLib.getFolderPath(mContext,"action=EagleEyes")+"/"+i;

				// Ascending order keeps each rename target free, because index i-1 has just been
				// emptied. A failed delete or rename returns early, and the later folders keep
				// their old numbers.
				if (i == normalSelectedIndex) {
					LOG(LL.V, "delete folder["+i+"] => "+path);

					File file = new File(path);
					if (file.isDirectory()) {
						if (!PelmetraLib.deleteDirectory(file)) {
							LOG(LL.E, "Delete Directory STOP!!!");
							return;
						}
					}
					if (SupportMultiDev) {
						int k = GetAllDeviceIndexByNormalIndex(i);
						LOG("DeviceList.java -> delBackupFolder -> delete folder -> k = " + k + 
							", Title = " + oo[k].Title + ", uuid = " + oo[k].uuid + ", uniqueId = " + oo[k].uniqueId);
						myDB.DelSubUUID(oo[k].uniqueId);
    				}
					DoRlnFolder = true;

				} else if (DoRlnFolder) {
					LOG(LL.V, "rename folder ["+i+"] => ["+(i-1)+"] => "+path);

					String renameFolder = PelmetraLib.getFolderPath(mContext,"action=EagleEyes")+"/"+(i-1);
					File file = new File(path);
					File renameFile=new File(renameFolder);
					if (file.isDirectory()) {
						if (!file.renameTo(renameFile)) {
							LOG(LL.E, "Rename Directory ["+i+"] => ["+(i-1)+"] STOP!!!");
							return;
						}
					}
				}
			}
		} catch (RuntimeException e) {
            PelmetraLib.ELog(this, "delBackupFolder()", e);
        } catch (Exception e) {
			PelmetraLib.ELog(this, "delBackupFolder()", e);	
		}
	}

	private void delDeviceList()
	{
		try {
			// update pref_device_list from tmp buffer
			pref_device_list = tmp_pref_device_list;
			setPrefDeviceList();
			// -----------------------/

			PelmetraLib.showToast(mContext, R.string.DevDelOk);
			// ----------------------------------------/

			if (!"".equals(pref_device_list))
				loadDevList();
			else if (HasCloudDevice)
				loadDevList();
			else {
				// The list is empty and there are no cloud devices, so the activity restarts
				// itself instead of reloading.
				IsHomeKey = false;
				Intent intent = new Intent(this, DeviceList.class);
				startActivity(intent);
				finish();
			}

		} catch (RuntimeException e) {
            PelmetraLib.ELog(this, "delDeviceList()", e);
        } catch (Exception e) {
			PelmetraLib.ELog(this, "delDeviceList()", e);	
		}
	}

	private void delChkPushEnableSet()
	{
		try {
			if (DevRegPelmetra[normalSelectedIndex].equals("1")) {
				oldMAC = oo[editSelectedIndex].MAC;
				PushRemoveDB();
			}
			// --------------------------------------/

			showDevRegPelmetra();

			// Removes the entry at normalSelectedIndex and shifts the rest down one. The array
			// length stays the same, and the freed last slot is set to "0".
			String[] regArray = new String[DevRegPelmetra.length];
			int j = 0;
			for (int i = 0; i < DevRegPelmetra.length; i++) {
				if (i != normalSelectedIndex) regArray[j++] = DevRegPelmetra[i];
			}
			// j reaches length-1 only when normalSelectedIndex lies inside the array; otherwise
			// this write throws.
			regArray[j] = "0"; // for new Add
			DevRegPelmetra = regArray;

			showDevRegPelmetra();

			Push_Prefs.setRegPelmetra(mContext, DevRegPelmetra);

		}  catch (RuntimeException e) {
            PelmetraLib.ELog(this, "delChkPushEnableSet()", e);
        } catch (Exception e) {
			PelmetraLib.ELog(this, "delChkPushEnableSet()", e);	
		}
	}

	/**
	 * =============================================================================
	 * Show Playback
	 * =============================================================================
	 */
	private void GotoPlaybackTimerbar() {
		int _editSelectedIndex = editSelectedIndex;

		nattLineDrop = "";
		nattRemainingTime = 999;

		// Independent devices never use no-calendar mode.
		PlaybackList.NoCalendarMode = no.IsIndep ? false : PelmetraLib.isOldMpeg4Dvr("MP4DVR", no.ProductIdMinor);

		IsHomeKey = false;
		if (DeviceList.HD_MODE) {
			PelmetraLib.setLiveOO(no);

			PlaybackHd.fromPushLog = false;
			PlaybackHd.VideoChannel = 1;
			// Subtracting the cloud entries turns the oo index into an index among local devices.
			PlaybackHd.SelectedIndex = _editSelectedIndex-GetCloudNumOf(_editSelectedIndex);
			PlaybackHd.IsCGIPB = (no.IsIPCam == false && (no.DownloadMethod == 1 || no.DownloadMethod == 3)) ? true : false;

			Intent intent = new Intent(this, PlaybackHd.class);
			startActivity(intent);

		} else if (PlaybackList.NoCalendarMode) {

			PlaybackList.SelectedIndex = _editSelectedIndex-GetCloudNumOf(_editSelectedIndex);
			PlaybackList.strResult = "0" + "\n" + "OK" + "\n";
			PlaybackList.o = no;
			Intent intent = new Intent(this, PlaybackList.class);
			startActivity(intent);

		} else {
			PlaybackCalendar.o = no;
			PlaybackCalendar.VideoChannel = 1;
			PlaybackCalendar.SelectedIndex = _editSelectedIndex-GetCloudNumOf(_editSelectedIndex);
			PlaybackCalendar.IsCGIPB = (no.IsIPCam == false && (no.DownloadMethod == 1 || no.DownloadMethod == 3)) ? true : false;
			if (EagleEyes.IsOemUoi && no.VideoChNum >= 8) {
				// 8 to 15 channels give 9, and 16 or more give 16.
				PlaybackCalendar.rtspPbCutBase = (no.VideoChNum >= 16) ? 16 : 9;
			} else if (no.IsSupportRtspPlayback) {  // Split base by channel count, 1 when no match.
				// Channel counts not listed fall back to 1, for example 3 or 10.
				if (no.VideoChNum == 2 || no.VideoChNum == 4)
					PlaybackCalendar.rtspPbCutBase = 4;
				else if (no.VideoChNum == 6)
					PlaybackCalendar.rtspPbCutBase = 6;
				else if (no.VideoChNum == 8 || no.VideoChNum == 9)
					PlaybackCalendar.rtspPbCutBase = 9;
				else if (no.VideoChNum == 12)
					PlaybackCalendar.rtspPbCutBase = 12;
				else if (no.VideoChNum >= 16)
					PlaybackCalendar.rtspPbCutBase = 16;
				else
					PlaybackCalendar.rtspPbCutBase = 1;
			} else {
				// 6 or more channels give 6; fewer give 4.
				PlaybackCalendar.rtspPbCutBase = (no.VideoChNum >= 6) ? 6 : 4;
			}

			Intent intent = new Intent(this, PlaybackCalendar.class);
			startActivity(intent);
		}
	}
	
	private String getPrefHttpTokenID() {
		try {
    		String v = settings.getString("HTTP_CONN_ALIVE", null);
    		// The token is returned only when HTTP_CONN_ALIVE is exactly "true". Otherwise, and on
    		// any exception, the result is null.
    		return (v != null && v.equals("true")) ?
        	 	settings.getString("HTTP_TOKEN_ID", null) : null;
		}catch (Exception e) {
			PelmetraLib.ELog(this, "getPrefHttpTokenID()", e);	
			return null;
		}
	}

	/**
	 * PrefListChecked has one slot per stored row, at row index minus 1. ExportChecked is indexed
	 * by non-cloud entries only.
	 */
	private void getPrefListChecked()
	{
        int j = 0, k = 0, m = 0, len = 0;
		String pname = "";
		String[] row = pref_device_list.split("###KELVIN###");
		PrefListChecked = new boolean[row.length-1];

		if (GroupKey == 0) {

			for (int i = 0; i < oo.length; i++) {
				if (oo[i].IsCloud) continue;
				if (oo[i].IsFolder==false) {
					if (ExportChecked[k++])
						PrefListChecked[i-GetCloudNumOf(i)] = true;
				}
			}

		} else if (GroupKey == 1) {

			for (int i = 0; i < oo.length; i++) {
				if (oo[i].IsCloud) continue;
				if (ExportChecked[k++]) {
					if (oo[i].IsFolder) {    // checked folder: mark all its devices
						pname = oo[i].Folder
								+(oo[i].Folder.equals("") ? "" : "%%%KELVIN%%%")
								+oo[i].Title;
						for (j = 1; j < row.length; j++) {
		                	String[] ele = row[j].split("@@@KELVIN@@@");
							if (ele.length > 13 && IsSameFolder(ele[13], pname))
								PrefListChecked[j-1] = true;
						}

					} else {               // checked device: mark the k-th device of its folder
						for (j = 1, m = 0; j < row.length; j++) {
						    String[] ele = row[j].split("@@@KELVIN@@@");
                            len = ele.length;
    	                    if ((len <= 13 && oo[i].Folder.equals("")
    	                		|| len > 13 && oo[i].Folder.equals(ele[13])) && ++m == k) {
                                PrefListChecked[j-1] = true;
                                break;
                            }
					    }
                    }
				}
			}
		}
	}

	private void getPrefDeviceList() {
		try {
			pref_device_list = settings.getString("PELMETRA_DEVICE_BY_KELVIN","");

		}catch (Exception e) {
			PelmetraLib.ELog(this, "getPrefDeviceList()", e);	
		}
	}
	
	/**
	 * commit() writes synchronously, so the list is stored before loadDevList reads it.
	 */
	private void setPrefDeviceList() {
		try {
			settings.edit().putString("PELMETRA_DEVICE_BY_KELVIN", pref_device_list).commit();

		}catch (Exception e) {
			PelmetraLib.ELog(this, "setPrefDeviceList()", e);	
		}
	}
//----------------/

	private void updBtnStatus(int pose) {
		try {		
			if (pose != 2 && enEditFlag) {
				enEditFlag = false;
				setDeviceEdit();
			}
			if (pose != 3 && enPlaybackFlag) {
				enPlaybackFlag = false;
				setDevicePlayback();
			}
			if (pose != 4 && enPushStatusFlag) {
				enPushStatusFlag = false;
				setDevicePushStatus();
			}
			if (SupportSettings && SettingsPanelShow) clickEagleEyesSettings();

		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "updBtnStatus()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(this, "updBtnStatus()", e);
		}
	}

    private void prepareRefreshSpace()
    {
        try {
            LinearLayout l = new LinearLayout(this);
            l.setOrientation(LinearLayout.HORIZONTAL);

        	LinearLayout.LayoutParams lParams = createParam(WC, sc(180));
            lParams.setMargins(sc(5), sc(5), sc(5), sc(5));
            lParams.gravity = Gravity.CENTER_HORIZONTAL;

            ivDropIcon = new ImageView(this);
            ivDropIcon.setImageResource(R.drawable.ic_pulltorefresh_arrow);
            ivDropIcon.setVisibility((HasEzLogin || hasArmDevice ? View.VISIBLE : View.GONE));

            LinearLayout.LayoutParams lParamsI = createParam(WC, WC);
            lParamsI.gravity = Gravity.BOTTOM;
            lParamsI.rightMargin = sc(20);

            l.addView(ivDropIcon, lParamsI);

            pbLoading = new ProgressBar(this);
            pbLoading.setVisibility(View.GONE);

            LinearLayout.LayoutParams lParamsP = createParam(sc(24), sc(24));
            lParamsP.gravity = Gravity.BOTTOM;
            lParamsP.bottomMargin = sc(5);
            lParamsP.rightMargin = sc(10);

            l.addView(pbLoading, lParamsP);

            tvDropText = new TextView(this);
            tvDropText.setTextColor(getResources().getColor(R.color.title_text));
            tvDropText.setTextSize(18);
            tvDropText.setText(R.string.txtPullDownToRefresh);
            tvDropText.setSingleLine(true);
            tvDropText.setVisibility((HasEzLogin || hasArmDevice ? View.VISIBLE : View.GONE));

            LinearLayout.LayoutParams lParamsT = createParam(WC, WC);
            lParamsT.setMargins(0, 0, 0, sc(3));
            lParamsT.gravity = Gravity.BOTTOM;

            l.addView(tvDropText, lParamsT);

            llContentList.addView(l, lParams);

            setContentListPadding(0);

            ImageView divider = new ImageView(this);
            divider.setBackgroundResource(R.drawable.device_item_divider);
            llContentList.addView(divider, F_DIVIDER);

		} catch (Exception e) {
            LOG(LL.E, "prepareRefreshSpace e=" + e.toString());
            e.printStackTrace();
        }
    }

	private void PullDownToRefresh()
	{
		ivDropIcon.clearAnimation();
		ivDropIcon.setVisibility(View.GONE);
		pbLoading.setVisibility(View.VISIBLE);
        tvDropText.setText(R.string.loading);
		// The padding keeps the spinner row in view while the refresh message waits 600 ms.
		setContentListPadding(sc(48));

		RefreshHandler.sendEmptyMessageDelayed(0,600);
	}

	private void clickPbBtnItem(int i) {
        LiveOO cloo = PelmetraLib.getLiveOO_clone(oo[i]);
		// This is true when the MAC is empty or isPelmetraLiteIPCFlag is set.
		if ((cloo.MAC.equals("") && !cloo.isPelmetraLiteIPCFlag) || cloo.isPelmetraLiteIPCFlag)
		{
            StartTryLiteIPCLogin(cloo, i);

		} else {
			clickPbBtnItem2(i);
		}
	}
    
    /**
     * The try-login fields are set before StartTryLogin runs, so they already hold this item's
     * index and method when the login starts. The loading dialog is shown first for the same
     * reason.
     */
    private void clickPbBtnItem2(int trg) {
    	LOG("clickPbBtnItem2() -> i = "+trg);
		myKey++;
		TryLoginFlag = true;
		TryItemIndex = trg;
		TRY_METHOD = 3;
		showLoadingDialog(true);
		StartTryLogin(trg);
	}
   
    /**
     * Groups whose channels point at devices no longer in oo are rebuilt. All sub rows of the
     * group are dropped, then only the channels still found are written back. Their positions are
     * renumbered from 1 with no gaps. For example, channels A, B, C with B missing are stored
     * again as A=1 and C=2. Cached bitmaps of the dropped channels are deleted too.
     */
    private void startMultiDevItem(){
		try{
	    	moo = myDB.QueryMain();
	    	if(moo!=null && moo.length >= 1){
	    		//清除已刪除的Device及Channel項目
	    		boolean dataChanged = false;
	    		for(int i=0;i<moo.length;i++){
	    			moo[i] = myDB.QuerySub(moo[i]);
	    			int cNotFound = 0;
	    			for(int k=0;k<moo[i].childNo;k++){
	    	    		//use uniqueId to search Device
	    	    		moo[i].MDO[k].uniqueId = moo[i].MDO[k].uuid;
	    	    		String deviceUUID = getUUIDbyUniqueId(moo[i].MDO[k].uniqueId);
	    	    		if(deviceUUID.equals("")){
	    	    			cNotFound++;
	    	    		}			
	    			}
	    			if(cNotFound>0){
	    				myDB.DelSub(moo[i].id);// 删除这个组的子项目
			            int y=0;
			            for(int k=0;k<moo[i].childNo;k++){
			    	    	moo[i].MDO[k].uniqueId = moo[i].MDO[k].uuid;
			    	    	String deviceUUID = getUUIDbyUniqueId(moo[i].MDO[k].uniqueId);
			    	    	if(deviceUUID.equals("")){
			    	    		LOG("startMultiDevItem -> the uuid to be cleaned = "+moo[i].MDO[k].uuid+", GroupIndex = "+i+", ItemIndex = "+k);
			                    new BitmapCacheManager(mContext).deleteByUniqueId(moo[i].MDO[k].uniqueId);
			    	    	}else{
				    			y++;
				    			LOG("startMultiDevItem -> AddSub -> id = "+moo[i].id+", y = "+y+", uniqueId = "+moo[i].MDO[k].uniqueId+", chNo = "+moo[i].MDO[k].chNo);
			    				myDB.AddSub(moo[i].id,
			    							y,
			    							moo[i].MDO[k].uniqueId,
			    							moo[i].MDO[k].chNo,
			    							moo[i].MDO[k].AudioEn?1:0);
			    	    	}
			            }
			            dataChanged = true;
	    			}
	    		}
	    		// After a cleanup, moo is read again from the database. Every later step then
	    		// works on the stored rows and not on the in-memory arrays.
	    		if(dataChanged){
	    			LOG("startMultiDevItem -> Update MOO");
	    			moo = myDB.QueryMain();
	    			if(moo==null || moo.length<1){
	    				showListNoItem();
	    				return;
	    			}
	    		}
	    		
				// The sub rows are queried again because the re-read of moo replaced the group
				// objects.
				for(int i=0;i<moo.length;i++){
	    			moo[i] = myDB.QuerySub(moo[i]);
	    			for(int k=0;k<moo[i].childNo;k++){
	    				// The order matters here. uniqueId must be taken from uuid before uuid is
	    				// overwritten with the resolved value.
	    				moo[i].MDO[k].uniqueId = moo[i].MDO[k].uuid;
	    	    		moo[i].MDO[k].uuid = getUUIDbyUniqueId(moo[i].MDO[k].uniqueId);
	    				moo[i].MDO[k].o = getLiveOObyUUID(moo[i].MDO[k].uuid);
	    				LOG("startMultiDevItem -> GroupTitle = "
	    					+moo[i].Title+", ChTitle = "
	    					+moo[i].MDO[k].o.Title + ", chNo = "
	    					+moo[i].MDO[k].chNo + ", uniqueId = "
	    					+moo[i].MDO[k].o.uniqueId);
	                }
	    			
	    			genMultiDevItem(i);
	    		}
	    	}else{
	    		showListNoItem();
	    	}
		}catch(Exception e){
        	PelmetraLib.ELog(this, "startMultiDevItem()", e);
        }
	}
	
	/**
	 * This returns a clone, so changes made to a channel never touch the entry in oo. When nothing
	 * matches, it returns a new empty LiveOO and never null.
	 */
	private LiveOO getLiveOObyUUID(String uuid){
		LiveOO lo = new LiveOO();
		for(int j=0;j<oo.length;j++){
    		if(oo[j].uuid.equals(uuid)){
    			lo = PelmetraLib.getLiveOO_clone(oo[j]);
    			break;
    		}
    	}
		return lo;
	}
	
	/**
	 * An empty string means no device in oo has this uniqueId. Cloud devices return their own
	 * uuid. Other devices return their index in oo minus GetCloudNumOf(index). For example, index
	 * 5 with GetCloudNumOf giving 2 yields "3". Because of this, the result changes whenever
	 * entries before the device are added or removed.
	 */
	public String getUUIDbyUniqueId(String uniqueId){
		String uuid = "";
		int index = -1;
		for(int i=0;i<oo.length;i++){
    		if(oo[i].uniqueId.equals(uniqueId)){
    			index = i;
        		break;
    		}
    	}
		// not found
		if(index < 0){
			return uuid;
		}
		if(oo[index].IsCloud){
			uuid = oo[index].uuid;
		}
		else{
			uuid = String.valueOf(index-GetCloudNumOf(index));
		}
		return uuid;
	}
	
	/**
	 * The view ids equal the group index, so a click can be mapped back to moo[trg]. Each group
	 * adds two children to llContentList, the row and then its divider.
	 */
	private void genMultiDevItem(int trg){
		//LinearLayout
		llListItem[trg] = new LinearLayout(this);
		llListItem[trg].setId(trg);
		llListItem[trg].setOrientation(LinearLayout.HORIZONTAL);
		llListItem[trg].setOnClickListener(clickMultiDevItem);
		llListItem[trg].setBackgroundResource(R.drawable.selector_list_item);
		
		//ImageView
		ivPreview[trg] = new ImageView(this);
		ivPreview[trg].setId(trg);
		ivPreview[trg].setPadding(sc(12), sc(12), sc(12), sc(12));
		ivPreview[trg].setImageResource(R.drawable.type_group_multi);		
		llListItem[trg].addView(ivPreview[trg], B_PREVIEW);
		
		//TextView
		tvInfoTitle[trg] = new TextView(this);
		tvInfoTitle[trg].setId(trg);
		tvInfoTitle[trg].setPadding(sc(4), sc(21), sc(4), sc(21));
		tvInfoTitle[trg].setTextColor(getResources().getColor(R.color.dev_info_title));
		tvInfoTitle[trg].setTextSize(18);
		tvInfoTitle[trg].setText(moo[trg].Title);
		tvInfoTitle[trg].setSingleLine(true);		
		llListItem[trg].addView(tvInfoTitle[trg], D1_TITLE);	

		llContentList.addView(llListItem[trg], R_ITEM);
		
		//divider
		ivDivider[trg] = new ImageView(this);
		ivDivider[trg].setId(trg);
		ivDivider[trg].setBackgroundResource(R.drawable.device_item_divider);		
		llContentList.addView(ivDivider[trg], F_DIVIDER);
	}
    
    /**
     * This is shown when there are no groups, including when a cleanup leaves none.
     */
    private void showListNoItem(){
		//title
		TextView tvTitle = new TextView(this);
		tvTitle.setPadding(sc(0), sc(0), sc(0), sc(12));
		tvTitle.setTextColor(getResources().getColor(R.color.text_gray));
		tvTitle.setTextSize(18);
		tvTitle.setText(R.string.devNoItems);
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		llContentList.addView(tvTitle, createParam(MP,sc(180)));	

		//desc
		TextView tvDesc = new TextView(this);
		tvDesc.setTextColor(getResources().getColor(R.color.text_gray));
		tvDesc.setTextSize(14);
		tvDesc.setText(R.string.devNoItemsDesc);
		tvDesc.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		llContentList.addView(tvDesc, createParam(MP,WC));	
    }
    
    /**
     * Cancelling and pressing No both reset the delete toggle at tgPosition, so it never stays on
     * without a deletion. Yes deletes the group by its database id and rebuilds the whole list.
     */
    private void delMultiDevConfirm(final int trg, final int tgPosition) {
		try{
	        String ItemTitle = moo[trg].Title;
	
	        // 是否確定刪除
			PelmetraLib.NewAlertDialogBuilder(this)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
	            	.setTitle(R.string.delConfirm)
	            	.setMessage(ItemTitle)
	            	.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						    setDeleteToggle(tgPosition,false);
						}
					})
					.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
						    setDeleteToggle(tgPosition,false);
						}
					})
					.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							myDB.DelMain(moo[trg].id); //刪除群組
							PelmetraLib.showToast(mContext, R.string.DevDelOk);
							loadDevList();
						}
					})
					.show();
		}catch(RuntimeException e){
			PelmetraLib.ELog(this, "delMultiDevConfirm()", e);
		}catch(Exception e){
			PelmetraLib.ELog(this, "delMultiDevConfirm()", e);
		}
	}

	/**
	 * Every view built here takes trgId as its id, so listeners can read back the index into oo.
	 * The row is wrapped in rlListItem, and the row plus a divider are appended to llContentList.
	 */
	private void startContentItem(final int trgId){
		try{
			LOG("["+oo[trgId].Title+"] startContentItem("+trgId+")");
			//LinearLayout
			llListItem[trgId] = new LinearLayout(this);
			llListItem[trgId].setId(trgId);
			llListItem[trgId].setOrientation(LinearLayout.HORIZONTAL);
			llListItem[trgId].setOnTouchListener(touchContentToPlay);
			llListItem[trgId].setBackgroundResource(R.color.dev_item_bg);
			
			llListItem[trgId].setVisibility(View.VISIBLE);
			
			//Preview's LinearLayout
			llPreview[trgId] = new LinearLayout(this);
			llPreview[trgId].setOrientation(LinearLayout.VERTICAL);
			llPreview[trgId].setBackgroundResource(R.color.dev_item_bg); 
			llPreview[trgId].setPadding(0, sc(5), 0, 0);
			
			// 793 mode
			ll793Row1[trgId] = new LinearLayout(this);
			ll793Row1[trgId].setOrientation(LinearLayout.HORIZONTAL);
			
			ivPreview1[trgId] = new ImageView(this);
			ivPreview1[trgId].setId(trgId);
			ivPreview1[trgId].setBackgroundResource(android.R.color.black);			
			ll793Row1[trgId].addView(ivPreview1[trgId], C_IMAGE1);	
			ivPreview2[trgId] = new ImageView(this);
			ivPreview2[trgId].setId(trgId);
			ivPreview2[trgId].setBackgroundResource(android.R.color.black);			
			ll793Row1[trgId].addView(ivPreview2[trgId], C_IMAGE2);			
			
			ll793Row1[trgId].setVisibility(View.GONE);
			llPreview[trgId].addView(ll793Row1[trgId], C_ROW1);
			
			ll793Row2[trgId] = new LinearLayout(this);
			ll793Row2[trgId].setOrientation(LinearLayout.HORIZONTAL);
			
			ivPreview3[trgId] = new ImageView(this);
			ivPreview3[trgId].setId(trgId);
			ivPreview3[trgId].setBackgroundResource(android.R.color.black);			
			ll793Row2[trgId].addView(ivPreview3[trgId], C_IMAGE3);	
			ivPreview4[trgId] = new ImageView(this);
			ivPreview4[trgId].setId(trgId);
			ivPreview4[trgId].setBackgroundResource(android.R.color.black);			
			ll793Row2[trgId].addView(ivPreview4[trgId], C_IMAGE4);	
			
			ll793Row2[trgId].setVisibility(View.GONE);
			llPreview[trgId].addView(ll793Row2[trgId], C_ROW2);
			
			// Preview mode
			rlPreview[trgId] = new RelativeLayout(this);
			rlPreview[trgId].setPadding(sc(8), sc(8), sc(8), sc(8));
			
			ivPreview[trgId] = new ImageView(this);
			ivPreview[trgId].setId(trgId);
			
			int devImage = 0;
			if(oo[trgId].IsFolder){
				devImage = R.drawable.type_group;
			}else{
				if(oo[trgId].IsCloud){
					devImage = CloudManager.GetEzDeviceTypeImage(oo[trgId].co);
				}else{
					devImage = oo[trgId].DeviceTypeImage;
				}
			}
			// The chosen image is kept per index in arrDevImg as well as being shown.
			arrDevImg[trgId] = devImage;
			ivPreview[trgId].setImageResource(devImage);
			
			rlPreview[trgId].addView(ivPreview[trgId], C_IMAGE);	
			
			//add TV button if needed.
			if (TV_DEVICE) {
				ibTvItem[trgId] = new ImageButton(this);
				rlPreview[trgId].addView(ibTvItem[trgId], C_TV);
			}
			
			// Only items with a new version get the badge. Only for them does a tap on the preview
			// area run the version check.
			if(oo[trgId].HasNewVersion){
				ivHasNewVer[trgId] = new ImageView(this);
				ivHasNewVer[trgId].setId(trgId);
				ivHasNewVer[trgId].setImageResource(R.drawable.ic_has_new_version);	
				rlPreview[trgId].addView(ivHasNewVer[trgId], C_NEWVER);
				
				llPreview[trgId].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						checkHasNewVersion(trgId);
					}
			    });
			}
				
			llPreview[trgId].addView(rlPreview[trgId], C_IMAGE);	
			
			
			llListItem[trgId].addView(llPreview[trgId], B_PREVIEW);
			
			//TextView
			llDevInfo[trgId] = new LinearLayout(this);
			llDevInfo[trgId].setOrientation(LinearLayout.VERTICAL);
			llDevInfo[trgId].setBackgroundResource(R.color.dev_item_bg);
			llDevInfo[trgId].setPadding(sc(4), sc(4), sc(4), sc(4));			
			
			tvInfoTitle[trgId] = new TextView(this);
			tvInfoTitle[trgId].setId(trgId);
			// Items at or beyond the version's item limit still get a row, but the title is
			// greyed.
			if(trgId < MAX_ITEM_NUM)
				tvInfoTitle[trgId].setTextColor(getResources().getColor(R.color.dev_info_title));
			else
				tvInfoTitle[trgId].setTextColor(getResources().getColor(R.color.text_gray));
			tvInfoTitle[trgId].setTextSize(18);
			tvInfoTitle[trgId].setText(arrTitle[trgId]);
			tvInfoTitle[trgId].setSingleLine(true);			
			
			llDevInfo[trgId].addView(tvInfoTitle[trgId], D1_TITLE);			
			
			tvInfoUri[trgId] = new TextView(this);
			tvInfoUri[trgId].setId(trgId);
			tvInfoUri[trgId].setTextColor(getResources().getColor(R.color.text_gray));
			tvInfoUri[trgId].setTextSize(12);
			
			if(oo[trgId].IsFolder){
				tvInfoUri[trgId].setText(getFolderItems(trgId));
			}else{
				tvInfoUri[trgId].setText(oo[trgId].URI_TITLE);
			}
			
			tvInfoUri[trgId].setSingleLine(true);
			llDevInfo[trgId].addView(tvInfoUri[trgId], D2_URI);		
			
			tvInfoStatus[trgId] = new TextView(this);
			tvInfoStatus[trgId].setId(trgId);
			tvInfoStatus[trgId].setTextColor(getResources().getColor(R.color.text_gray));
			tvInfoStatus[trgId].setTextSize(12);
			tvInfoStatus[trgId].setSingleLine(true);
			
			if(oo[trgId].IsFolder){
				tvInfoStatus[trgId].setText(R.string.folder);
			}else{
				if(oo[trgId].IsCloud)
					tvInfoStatus[trgId].setText("EaZy "+oo[trgId].co.device_type);
				else
					tvInfoStatus[trgId].setText(oo[trgId].DeviceTypeName);
			}
			llDevInfo[trgId].addView(tvInfoStatus[trgId], D3_STATUS);
			
			llListItem[trgId].addView(llDevInfo[trgId], D_INFO);
			
			//Push Video
			llPushVideo[trgId] = new LinearLayout(this);
			llPushVideo[trgId].setOrientation(LinearLayout.HORIZONTAL);
			llPushVideo[trgId].setBackgroundResource(R.color.dev_item_bg); 
			llPushVideo[trgId].setPadding(0, sc(16), 0, 0);
			
			tbPushVideo[trgId] = new ToggleButton(this);
			tbPushVideo[trgId].setTextOn("");
			tbPushVideo[trgId].setTextOff("");
			tbPushVideo[trgId].setBackgroundResource(R.drawable.selector_toggle_pv);
			// PushVideoEnable is a string, and only the exact text "true" counts as on.
			tbPushVideo[trgId].setChecked(oo[trgId].PushVideoEnable.equals("true"));
			tbPushVideo[trgId].setEnabled(true);
			tbPushVideo[trgId].setFocusable(false);

			// The push toggle is clickable only when push is supported and the item is neither a
			// folder nor a lite IPC. In every other case it is hidden, though still added to the
			// layout.
			if(PushNotifySupportFlag && !oo[trgId].IsFolder && !oo[trgId].isPelmetraLiteIPCFlag){
				final ToggleButton tbGuard = tbPushVideo[trgId];
				tbGuard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setPushVideo(trgId, tbGuard);
					}
				});
				// This applies to an online cloud device flagged needClosePush that has push on.
				// It calls setCloudToggleBtn with 6 and shows the toggle as off, whatever the
				// stored setting says.
				if(oo[trgId].IsCloud && oo[trgId].co.OnLine && oo[trgId].co.needClosePush){
					if(oo[trgId].PushVideoEnable.equals("true")){
						setCloudToggleBtn(trgId, 6);
						tbPushVideo[trgId].setChecked(false);
					}
				}
			}else{
                tbPushVideo[trgId].setVisibility(View.GONE);
			}
			
		    llPushVideo[trgId].addView(tbPushVideo[trgId], E1_TOGGLE);

			llListItem[trgId].addView(llPushVideo[trgId], E_PUSH);
			
			//Push Status
			llPushStatus = new LinearLayout[PLUS_ITEM_NUM];			
			
			//Playback button
			llPlayback[trgId] = new LinearLayout(this);
			llPlayback[trgId].setOrientation(LinearLayout.HORIZONTAL);
			llPlayback[trgId].setBackgroundResource(R.color.dev_item_bg); 
			llPlayback[trgId].setPadding(sc(12), sc(18), 0, 0);
			
			// The playback area starts hidden and shares the E_PUSH layout with the push area.
			llPlayback[trgId].setVisibility(View.GONE);
			
			ivPlaybackBtn[trgId] = new ImageView(this);
			ivPlaybackBtn[trgId].setBackgroundResource(R.drawable.btn_playback_device);
			
			llPlayback[trgId].addView(ivPlaybackBtn[trgId], E1_PB);
			
			llListItem[trgId].addView(llPlayback[trgId], E_PUSH);
			
			
			rlListItem[trgId] = new RelativeLayout(this);
			rlListItem[trgId].setId(trgId);
			rlListItem[trgId].setBackgroundResource(R.color.dev_item_pb_bg);				
			rlListItem[trgId].addView(llListItem[trgId], A_ITEM);
			
			llContentList.addView(rlListItem[trgId], R_ITEM);
			
			//divider
			ivDivider[trgId] = new ImageView(this);
			ivDivider[trgId].setId(trgId);
			ivDivider[trgId].setBackgroundResource(R.drawable.device_item_divider);		
			llContentList.addView(ivDivider[trgId], F_DIVIDER);
			
			//default hide folder item
			if(GroupKey==0 && oo[trgId].IsFolder){				
				rlListItem[trgId].setVisibility(View.GONE);				
				ivDivider[trgId].setVisibility(View.GONE);				
			}
		}catch(RuntimeException e){
			PelmetraLib.ELog(this, "startContentItem()", e);
		}catch(Exception e){
			PelmetraLib.ELog(this, "startContentItem()", e);
		}
	}
	
	private void showContentItemPreview(int index, Bitmap bmp)
	{
	  try{
  		if (oo[index].VideoChNum > 1) { // multi-channel device: show the channel grid
        ivPreview[index].setVisibility(View.GONE);
        ll793Row1[index].setVisibility(View.VISIBLE);
        ll793Row2[index].setVisibility(View.VISIBLE);
        if (bmp == null)
          ivPreview1[index].setImageResource(PreviewEmptyColor);
        else
          ivPreview1[index].setImageBitmap(bmp);
        
        // Channel 1 is shown from bmp; channel 2 starts the chain handled by the three-argument
        // overload.
        snap02 = new Snap793();
        PelmetraLib.executeAsyncTask(snap02, new Integer[]{index, 2});
  		} else {
  		  if (bmp != null)
          ivPreview[index].setImageBitmap(bmp);
  		}
	  }catch(RuntimeException e){
      PelmetraLib.ELog(this,"showContentItemPreview("+index+")",e);
	  }catch(Exception e){
	    PelmetraLib.ELog(this,"showContentItemPreview("+index+")",e);
    }
  }
	/**
	 * Channels 2 to 4 load one after another. Each result shows its channel and then requests the
	 * next, so at most one Snap793 per channel is in flight.
	 */
	private void showContentItemPreview(int index, int ch, Bitmap bmp) { // channels 2..4 of a multi-channel device, each one triggers the next
	  try{
      if (ch == 2) {
        if (bmp == null)
          ivPreview2[index].setImageResource(PreviewEmptyColor);
        else
          ivPreview2[index].setImageBitmap(bmp);
        
        snap03 = new Snap793();
        PelmetraLib.executeAsyncTask(snap03, new Integer[]{index, 3});
      } else if (ch == 3) {
        if (bmp == null)
          ivPreview3[index].setImageResource(PreviewEmptyColor);
        else
          ivPreview3[index].setImageBitmap(bmp);
        
        snap04 = new Snap793();
        PelmetraLib.executeAsyncTask(snap04, new Integer[]{index, 4});
      } else {
        if (bmp == null)
          ivPreview4[index].setImageResource(PreviewEmptyColor);
        else
          ivPreview4[index].setImageBitmap(bmp);
      }
	  }catch(RuntimeException e){
	    PelmetraLib.ELog(this,"showContentItemPreview("+index+")",e);
	  }catch(Exception e){
      PelmetraLib.ELog(this,"showContentItemPreview("+index+")",e);
    }
  }
	
	private void getSnapshot(int index)
	{
	  try{
      // A hybrid device's channel count is unknown until its capability query returns, so no
      // snapshot is requested before that.
      if (oo[index].IsHybrid && !oo[index].IsHybridGotCapability) { // query the channel count first
        PelmetraLib.executeAsyncTask(new CapabilityTask(), new Integer[]{index});
      } else {
        String param = PelmetraLib.getSnapshotParam(oo[index], 1);
        snaptask = new SnapTask();
        PelmetraLib.executeAsyncTask(snaptask, new String[]{""+index, param});
      }
	  }catch(RuntimeException e){
      PelmetraLib.ELog(this,"getSnapshot("+index+")",e);
	  }catch(Exception e){
      PelmetraLib.ELog(this,"getSnapshot("+index+")",e);
    }
	}
	
	private String GetCloudTitle(String uuid) {
    // Returns the name of the first cloud item with this uuid. If none matches, the alert title is
    // used.
    for(int i = 0; i < ListNum; i++)
      if (oo[i].IsCloud && oo[i].co.uuid.equals(uuid))
        return oo[i].co.device_name;
    return getString(R.string.alert);
	}
	
	private void GoToCloudLive(String uuid)
	{
	  for(int i = 0; i < ListNum; i++)
	  {
	    if (oo[i].IsCloud && oo[i].co.uuid.equals(uuid))
      {
        LOG(LL.I,"Got uuid, go touch to Login then upgrade.");
        TRY_METHOD = 5;
        // LoginMethod 3 needs a login before the upgrade. Other methods start the upgrade task on
        // a clone straight away. Only the first matching uuid is used.
        if (oo[i].LoginMethod==3) {
          TryLoginFlag = true;
          TryItemIndex = i;
          StartTryLogin(i);
        }else {
          Log.v("KKK", "GoToCloudLive -> autoUpgradeTask");
          no = PelmetraLib.getLiveOO_clone(oo[i]);
          autoUpgradeTask = new AutoUpgradeTask();
          PelmetraLib.executeAsyncTask(autoUpgradeTask, new String[]{"AutoUpgrade", "1", oo[i].uniqueId, "0"});
        }
  	    break;
  	  }
	  }
	}
	
	private int getContentListIndex(String UniqeID)
	{
	  // The match ignores case. Returns -1 when no item matches.
	  int i = 0;
	  for(; i < oo.length; i++)
	    if(oo[i].uniqueId.equalsIgnoreCase(UniqeID))
	      return i;
	  return -1;
	}
	
	private void setContentListPadding(int pushTab)
  {
    if( llContentList != null )
    {
      if( pushTab < 0 )
      	pushTab = 0;
      // Negative tab heights are clamped to 0 first. Example: pushTab 0 gives a top padding of
      // sc(-192).
      int top = pushTab + sc(-192);
      llContentList.setPadding(
          llContentList.getPaddingLeft(),
          top,
          llContentList.getPaddingRight(),
          llContentList.getPaddingBottom());
    }
  }
	public void contentTouchDown(int idx) 
  {
	  try{
        touchEditFlag = false;
        touchShowItemCmdList = false;
        TouchItemIndex = editSelectedIndex = idx;
        displayItemTouchDownBg(idx, true);
        GetListSelectedIndex();
        waitforLongClickItem();
	  }catch(RuntimeException e){
      PelmetraLib.ELog(this,"contentTouchDown("+idx+")",e);
	  }catch(Exception e){
      PelmetraLib.ELog(this,"contentTouchDown("+idx+")",e);
    }
  }
	
	private void GetListSelectedIndex() {
		if (GroupKey == 0) {
	    // At the top level, cloud items do not count in the stored list. For example, index 4 with
	    // 1 cloud item before it stores 3.
	    oo[editSelectedIndex].ListSelectedIndex = editSelectedIndex-GetCloudNumOf(editSelectedIndex);
		} else
		if (GroupKey == 1) {
		  // map the position inside the current folder to the position in the stored device list
		  int pos = 0;
		  // Entry 0 of the stored list is skipped, so the stored position is i-1. Entries with 13
		  // or fewer fields belong to the top level, and field 13 holds the folder path. Example:
		  // editSelectedIndex 5 with 2 cloud items before it gives pos 3, which matches the fourth
		  // entry of the current folder.
		  String[] item = pref_device_list.split("###KELVIN###");
		  String[] attr;
		  for (int i = 1; i < item.length; i++) {
  	    attr = item[i].split("@@@KELVIN@@@");
  	    if ((attr.length <= 13 && CurrentFolderPath.equals(""))
  	        || (attr.length > 13 && CurrentFolderPath.equals(attr[13]))) {
  	      if (editSelectedIndex-GetCloudNumOf(editSelectedIndex) == pos) {
            oo[editSelectedIndex].ListSelectedIndex = i-1;
            break;
  	      }
          pos++;
  	    }
  	  }
		}
  }
	
	private void waitforLongClickItem(){
    // Each touch-down takes a fresh key, so a delayed message from an earlier touch carries an
    // older number than the latest touch. The message is sent after 1000 ms.
    final int key = myKey++;
    new Thread(new Runnable() {
      public void run() {
      try {
        Thread.sleep(1000);
        checkToShowItemCmdListHandler.sendEmptyMessage(key);
      }catch (Exception e) {
      }
      }
    }).start();
  }
		
	private void ShowItemCmdList() {
	  LiveOO mOO = oo[editSelectedIndex];
	  if (mOO == null) return;
	  
	  // The clone is kept in no for the action the dialog starts.
	  no = PelmetraLib.getLiveOO_clone(mOO);
	  // Seven is the largest count: a device that is not cloud, shown in group view, gets all of
	  // live, move, edit, playback, guard, push status and export.
	  String[] item = new String[7];
	  int cnt = 0;
	  if (mOO.IsFolder)
	    item[cnt++] = getString(R.string.diaRename);
	  else
      item[cnt++] = getString(R.string.diaLiveView);
	  if (mOO.IsFolder || (GroupKey==1 && !mOO.IsCloud)) item[cnt++] = getString(R.string.diaMove);
	  if (!mOO.IsFolder) item[cnt++] = getString(R.string.diaEdit);
    if (!mOO.IsFolder) item[cnt++] = getString(R.string.diaPlayback);
    if (!mOO.IsFolder) item[cnt++] = getString(R.string.guard);
    if (!mOO.IsFolder) item[cnt++] = getString(R.string.DevPushStatus);
	  if (!mOO.IsCloud) item[cnt++] = getString(R.string.diaExport);
    
    final String[] ListStr = new String[cnt];
    System.arraycopy(item, 0, ListStr, 0, cnt);
	  
    PelmetraLib.NewAlertDialogBuilder(DeviceList.this)
          .setTitle(mOO.Title)
          .setItems(ListStr, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
              // The handler dispatches by comparing the picked label, so each label must stay
              // unique among these strings.
              if (ListStr[item].equals(getString(R.string.diaLiveView))) {
                GotoLiveLogin(true);
              } else if (ListStr[item].equals(getString(R.string.diaEdit))) {
                goDeviceDetailForm();
              } else if (ListStr[item].equals(getString(R.string.diaMove))) {
                dialogMove(false);
              } else if (ListStr[item].equals(getString(R.string.diaPlayback))) {
                clickPbBtnItem(editSelectedIndex);
              } else if (ListStr[item].equals(getString(R.string.diaExport))) {
                SingleItemToExport();
              } else if (ListStr[item].equals(getString(R.string.diaRename))) {
                dialogRenameFolder();
              } else if (ListStr[item].equals(getString(R.string.guard))) {
                ToggleButton tb = tbPushVideo[editSelectedIndex];
                tb.setChecked(!tb.isChecked());
                setPushVideo(editSelectedIndex, tb);
              } else if (ListStr[item].equals(getString(R.string.DevPushStatus))) {
                ToggleButton tb = tbPushStatus[editSelectedIndex];
                // Push status buttons may not exist for every item.
                if (tb != null) {
                  tb.setChecked(!tb.isChecked());
                  setPushStatus(editSelectedIndex, tb);
                }
              } 
            }
          })
          .show();
  }
	
	public void displayItemTouchDownBg(int idx, boolean isDown)
  {
    // Out-of-range indexes are ignored. The push status row may not exist for every item, hence
    // the null check.
    if (idx < 0 || idx >= oo.length)
      return;
    int color = isDown ? R.color.item_down_light_gray : R.color.dev_item_bg;
    llPreview[idx].setBackgroundResource(color);
    llDevInfo[idx].setBackgroundResource(color);
    llPushVideo[idx].setBackgroundResource(color);
    if (llPushStatus[idx] != null)
      llPushStatus[idx].setBackgroundResource(color);
  }
	
	public void contentTouchUp()
	{		
	  try{
      LOG(LL.V,"contentTouchUp() TouchItemIndex="+TouchItemIndex);
      if (TouchItemIndex == -1) return;
      if (llListItem[TouchItemIndex] != null)
        displayItemTouchDownBg(TouchItemIndex, false);
      
      if (!touchEditFlag && oo != null && oo[TouchItemIndex] != null)
      {
        // Items at or past MAX_ITEM_NUM only work in the plus version; otherwise the upgrade
        // prompt is shown.
        if(TouchItemIndex >= MAX_ITEM_NUM && !EagleEyes.IsPlusVersion)
        {  
          updBtnStatus(0);
          confirmUpdate2Plus();
          return;
        }
        if(oo[TouchItemIndex].IsFolder){
          // Nested folder titles are joined with "%%%KELVIN%%%", for example "A%%%KELVIN%%%B".
          if (CurrentFolderPath.equals(""))
            CurrentFolderPath = oo[TouchItemIndex].Title;
          else
            CurrentFolderPath += "%%%KELVIN%%%" + oo[TouchItemIndex].Title;
          
          LOG(LL.V,"Goto folder -> " + CurrentFolderPath);
          refresh();
        }else if (enPlaybackFlag){
          if (!TryLoginFlag)
            clickPbBtnItem(TouchItemIndex);
        }else
          GotoLiveLogin(true);
      }
	  }catch(RuntimeException e){
      PelmetraLib.ELog(this,"contentTouchUp()",e);
	  }catch(Exception e){
      PelmetraLib.ELog(this,"contentTouchUp()",e);
    }
	}
  
  private void GotoLiveLogin(boolean isLive) {
    int selectedIndex = editSelectedIndex;
    updBtnStatus(0);
    IsHomeKey = false;
    
    // Unsupported devices and devices whose HDD is being cleared never reach login.
    if (arrNotSupport[selectedIndex])
    {
      showEagleEyesWebSite(R.string.devNoSupportFunc, "http://www.vendor.example");
    }else
  	if (oo[editSelectedIndex].IsHddClearing)
  	{
  	  PelmetraLib.showAlarmDialog(DeviceList.this, R.string.alert, R.string.errHddClear);
  	}else
  	{
  	  TRY_METHOD = 0;
		  Log.v("AAA","DevideList GotoLiveLogin()...");
		  if (HD_MODE) {
		    oo[editSelectedIndex].ListAllSelectedIndex = editSelectedIndex;
		    LiveOO h = PelmetraLib.getLiveOO_clone(oo[editSelectedIndex]);
		    int rc = mHD.HdLogin(h);
		    // rc 2 means this device is already connected in HD mode.
		    if(rc==2)
		      PelmetraLib.showToast(this, String.format(getString(R.string.msg_conn_duplicate), h.Title));
		  }else {
  		  // A wait is already pending; a second tap must not start another live view.
  		  if (isLiveWaitThreadRun) return;
  		  if (LiveViewMobile.LivingFlag) {
  			Log.v("AAA","DeviceList LiveViewMobile.LivingFlag=true, LiveReloginFlag=" + LiveReloginFlag);
      			// wait for the running live view to log out before opening a new one
      			isLiveWaitThreadRun = true;
      			showLoadingDialog(true);      		
      			new Thread(new Runnable() {
      			  public void run() {
      			    try {
                    // Polls up to 10 times, 300 ms apart (about 3 s). If the live view is still
                    // running after that, nothing is opened.
                    int k = 10;
                    while (LiveViewMobile.LivingFlag && k > 0) {
                      Thread.sleep(300L);
                      k--;
                      LOG(LL.I, "wait for Logout! k=" + k);
                      Log.i("AAA", "DevideList wait for Logout! k=" + k);
                    }
                    Log.i("AAA", "DeviceList LiveViewMobile.LivingFlag = " + LiveViewMobile.LivingFlag);
                    if (!LiveViewMobile.LivingFlag) {
                      PelmetraLib.setLiveOO_clone(oo[editSelectedIndex]);
                      Log.v("AAA", "DevideList startActivity()...");
                      LiveViewMobile.directLiveFlag = true;
                      startActivityForResult(new Intent(mContext, LiveViewMobile.class), 101);
                    }
      			    }catch(Exception e){
      			    }finally{
      			      // Cleared on every exit path, so a later tap can start a new wait.
      			      isLiveWaitThreadRun = false;
      			    }
      			  }
      			}).start();
  		  } else {
  			  PelmetraLib.setLiveOO_clone(oo[editSelectedIndex]);
  			  LOG(">>>>> DeviceList startActivity() cnt=" + LiveViewMobile.createCnt + " LivingFlag=" + LiveViewMobile.LivingFlag);
  			  LiveViewMobile.directLiveFlag = true;
  			  startActivityForResult(new Intent(this, LiveViewMobile.class), 101);
  			  // Set right after starting, so a quick second tap goes through the wait path above.
  			  LiveViewMobile.LivingFlag = true;
  		  }
		  }
  	}
  }

  public void confirmUpdate2Plus()
  {
    // Does nothing unless upgrading to plus is offered.
    if (!EagleEyes.IsUpgradePlus) return;
    
    PelmetraLib.NewAlertDialogBuilder(DeviceList.this)
        .setTitle(R.string.confirm)
        .setMessage(R.string.upToPlus)
        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            //To do nothing.
          }
        })
        .setNeutralButton(R.string.moreDetail, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            IsHomeKey = false;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=push.plus.pelmetra.com"));
            startActivity(intent);
          }
        })
        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            IsHomeKey = false;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=push.plus.pelmetra.com"));
            startActivity(intent);
          }
        })
        .show();
  }
  
  private void setPushStatus(int idx, ToggleButton toggle) {
    try{
      // The click has already flipped the toggle, so every early return flips it back or clears
      // it.
      if(idx >= MAX_ITEM_NUM && !EagleEyes.IsPlusVersion)
      {
        toggle.setChecked(!toggle.isChecked());
        confirmUpdate2Plus();
        return;
      }
      if (!oo[idx].IsSupportPushStatus) {
        toggle.setChecked(false);
        showEagleEyesWebSite(R.string.devNoSupportPush, "http://www.vendor.example");
        return;
      }
      
      // With HTTP push, a missing token means the push server is unreachable, so nothing is
      // changed.
      if(HttpPushFlag && getPrefHttpTokenID()==null) {
        PelmetraLib.showToast(this, R.string.push_server_disconn);
        toggle.setChecked(!toggle.isChecked());
        return;
      }
      
      showLoadingDialog(true);
      LOG(LL.V, "oo["+idx+"].IsCLoud = " + oo[idx].IsCloud);
      // The toggle stays disabled while the login runs. TRY_METHOD tells the login result which
      // action follows: 0 live, 1 push video, 2 push status, 5 cloud upgrade, 6 arm state.
      toggle.setEnabled(false);
      TRY_METHOD = 2;
      TryLoginFlag = true;
      TryItemIndex = idx;
      StartTryLogin(idx);
    }catch(RuntimeException e){
      PelmetraLib.ELog(this,"setPushStatus("+idx+")",e);
    }catch(Exception e){
      PelmetraLib.ELog(this,"setPushStatus("+idx+")",e);
    }
  }
  
  private void setPushVideo(int idx, ToggleButton toggle) {
    try{
      if(idx >= MAX_ITEM_NUM && !EagleEyes.IsPlusVersion)
      {
        toggle.setChecked(!toggle.isChecked());
        confirmUpdate2Plus();
        return;
      }
      if (!oo[idx].IsSupportPushVideo) {
        toggle.setChecked(false);
        showEagleEyesWebSite(R.string.devNoSupportPush, "http://www.vendor.example");
        return;
      }
      
      if(HttpPushFlag && getPrefHttpTokenID()==null) {
        PelmetraLib.showToast(this, R.string.push_server_disconn);
        toggle.setChecked(!toggle.isChecked());
        return;
      }
      
      showLoadingDialog(true);
      LOG(LL.V, "oo["+idx+"].IsCLoud = " + oo[idx].IsCloud);
      toggle.setEnabled(false);
      TRY_METHOD = 1;
      TryLoginFlag = true;
      TryItemIndex = idx;
      StartTryLogin(idx);
    }catch(RuntimeException e){
      PelmetraLib.ELog(this,"setPushVideo("+idx+")",e);
    }catch(Exception e){
      PelmetraLib.ELog(this,"setPushVideo("+idx+")",e);
    }
  }
  
  private void getDvrArm(int idx) {
    // Cloud devices read their arm state only after the login that TRY_METHOD 6 triggers. Other
    // devices query it directly from a clone.
    if (oo[idx].IsCloud) {
      // cloud devices need a login first
      showLoadingDialog(true);
      TryLoginFlag = true;
      TryItemIndex = idx;
      TRY_METHOD = 6;
      StartTryLogin(idx);
    } else {
      no = PelmetraLib.getLiveOO_clone(oo[idx]);
      PelmetraLib.executeAsyncTask(new GetAlarmSystemTask(), new Integer[]{idx});
    }
  }    

    private void checkHasNewVersion(final int itemIndex) {
        
    	showLoadingDialog(true);
    	
        // Cloud and QR-code devices go through a login first. The pending action and item are
        // recorded before StartTryLogin runs.
        if ((oo[itemIndex].IsCloud)||(oo[itemIndex].IsQRCode)) {
        	// connect cloud login
        	
        	TryLoginFlag = true;
        	TryItemIndex = itemIndex;
        	TRY_METHOD = 8;
        	StartTryLogin(itemIndex);
        	
        }else if ( oo[itemIndex].IsQRCode ) {
        	no = PelmetraLib.getLiveOO_clone(oo[itemIndex]);
        	
        	connNATT(itemIndex);        	                
        	
        }else{
        	// local device
        	no = PelmetraLib.getLiveOO_clone(oo[itemIndex]);        	
        	iNewVersionMode = 1;
        	autoUpgradeTask = new AutoUpgradeTask();
    		PelmetraLib.executeAsyncTask( autoUpgradeTask, new String[]{"CheckNewVersion", "1", oo[itemIndex].uniqueId, "1"} );
        }
    } 
    
    private void showHasNewVersion(String newFwVer, final int itemIndex) {
    	String strAlartMessage= mContext.getString(R.string.newFwUpgrade);
    	String strAlartMessage1= PelmetraLib.ReplaceString(strAlartMessage, "%newfw%", newFwVer);
    	
    	PelmetraLib.NewAlertDialogBuilder(mContext)
        .setTitle( no.Title )
        .setMessage(strAlartMessage1)
        .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener()  {  
            public void onClick(DialogInterface dialog, int whichButton) { 
            	CloseNattConn( oo[itemIndex].co.uuid );  
            }  
        })
        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()  {  
        public void onClick(DialogInterface dialog, int whichButton) { 
        	
        	autoUpgradeTask = new AutoUpgradeTask();
    		PelmetraLib.executeAsyncTask( autoUpgradeTask, new String[]{"AutoUpgrade", "1", oo[itemIndex].uniqueId, "1"} );         	
        }                                
       })
       .show(); 					
    }

    private void closeHasNewVersion() {
    	// The cleared flag is persisted before refresh() so the redrawn list no longer shows the
    	// update.
    	no.HasNewVersion = false;
	    PelmetraLib.SetDeviceExtraDataPref(mContext, 5, no);
	    
	    refresh();		
    }

    private void setDvrArm(final int itemIndex) {    	

    	showLoadingDialog(true);
    	
        // Cloud devices log in first and return. The alarm task only runs directly for other
        // devices.
        if (oo[itemIndex].IsCloud) {
        	// connect cloud login
        	
        	TryLoginFlag = true;
        	TryItemIndex = itemIndex;
        	TRY_METHOD = 7;
        	StartTryLogin(itemIndex);
        	return;
        }

        no = PelmetraLib.getLiveOO_clone(oo[itemIndex]);
        
        PelmetraLib.executeAsyncTask( new SetAlarmSystemTask(), new Integer[]{itemIndex});        
    }

	
	private void setNewPushPref (int position){
		try {
			int k = GetCloudNumOf(position);
			// Cloud devices sit in oo but not in arrDevice, and arrDevice[0] is the empty piece
			// before the first separator. For example, position 4 with two cloud devices before it
			// reads arrDevice[3].
			String devStringInfo = arrDevice[position - k + 1];
			
			// keep empty fields from collapsing when split
	        while(devStringInfo.indexOf( "@@@KELVIN@@@@@@KELVIN@@@" ) >=0 ){ 
	        	devStringInfo = devStringInfo.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
	    	} 
	        
	        String[] tokens = devStringInfo.split("@@@KELVIN@@@");      
	    	for (int index = 0; index < tokens.length; ++index) {
	    		 // Trimming turns the placeholder spaces back into empty fields. It also strips
	    		 // any real surrounding whitespace from every field that gets written back.
	    		 tokens[index] = tokens[index].trim();
	    	}	        
	        
	        
			String devString = tokens[ 0 ];		
			String sMac = oo[position].MAC;
			// Field 0 is always copied. Field 5 gets the MAC from oo and field 10 gets
			// NewPushMethod; all other fields keep their stored values.
			for (int index = 1; index < tokens.length; index++) {
	    		   if (index == 10)  devString += "@@@KELVIN@@@"+oo[position].NewPushMethod;
	    	       else if (index == 5)  devString += "@@@KELVIN@@@"+sMac;			   						
	    		   else devString += "@@@KELVIN@@@"+tokens[index];
    		}	
			
			// In folder mode only pref_device_list is rewritten. arrDevice keeps the old record.
			if (GroupKey == 1) {
    	        updatePrefWithFolder(position, devString);
			}else {
	    		String new_pref_vpad_device_list = "";    	
	            for (int index = 1; index < arrDevice.length; index++) {
	    	    	// This matches the same arrDevice slot read above, so only that record is
	    	    	// replaced.
	    	    	if (index - 1 == position-k) {
	    	    		new_pref_vpad_device_list += "###KELVIN###" + devString;
	    	    		arrDevice[index] = devString;
	    	    	}else {
	    	    		new_pref_vpad_device_list += "###KELVIN###" + arrDevice[index];
	    	    	}
	    	    }
	            
	            pref_device_list = new_pref_vpad_device_list;
			}
			
			LOG(LL.V, "111 setNewPushPref()");
    		setPrefDeviceList();            
			
		}catch(RuntimeException e){  
    	 	PelmetraLib.ELog(this, "setNewPushPref("+position+")", e);
    	}catch(Exception e){
    	 	PelmetraLib.ELog(this, "setNewPushPref("+position+")", e);
    	} 			
	}

    private String getFolderItems(int position){
    	int items = 0;
    	String folder = oo[position].Title;
    	// Nested folder paths are joined with "%%%KELVIN%%%". They are compared against field 13
    	// of each record.
    	if (!CurrentFolderPath.equals("")) {
    		folder = CurrentFolderPath + "%%%KELVIN%%%" + folder;
    	}	
        
        
        String[] split = pref_device_list.split("###KELVIN###");

        for (int k = 1 ; k < split.length ; k++){  
        	int index = k;
        	String[] split2 = split[index].split("@@@KELVIN@@@");
    		
    		if (split2.length > 13 && IsSameFolder(split2[13], folder)) {    	    		
    	    	items++;
    		}
        }     	
    	
    	// Zero and one both use the singular label.
    	return items+" "+((items<2)?getString(R.string.item):getString(R.string.items))  ; 
    }
    
	private void updatePrefWithFolder(int position, String devString){
		String new_pref_vpad_device_list = "";
		String[] split = pref_device_list.split("###KELVIN###");
		
		int items = 0;
        for (int k = 1 ; k < split.length ; k++){  
        	int index = k;
        	String[] split2 = split[index].split("@@@KELVIN@@@");
    		
    		// only items of the current folder are counted
    		if (split2.length > 13 && CurrentFolderPath.equals(split2[13])
    			|| split2.length <= 13 &&  CurrentFolderPath.equals("")){
      	    	// The post-increment compares before counting, so position is the zero-based index
      	    	// among items of the current folder only.
      	    	if (position == items++) {
      	    		new_pref_vpad_device_list += "###KELVIN###" + devString;
      	    		continue;
      	    	}
    		}
    		
    		new_pref_vpad_device_list += "###KELVIN###" + split[index];    		
        }     			

        pref_device_list = new_pref_vpad_device_list;    	
	}	
	  
	private int GetCloudNumOf(int position){
		// Returns 0 inside a folder or when there is no cloud device. In that case oo and
		// arrDevice positions line up one to one.
		if (HasCloudDevice && CurrentFolderPath.equals("")) {
 		    int cloudDevices = 0;
 		    for (int index = 0; index < position; ++index) 
 		    	if (oo[index].IsCloud) cloudDevices++;
	    	
	    	return cloudDevices;			
		}else{
			return 0;
		}
	}
	
	/**
	 * Returns the oo index of the (normalDeviceIndex+1)-th non-cloud entry. For [cloud, local,
	 * cloud, local], index 1 gives 3. Returns 0 when there are not enough non-cloud entries.
	 */
	private int GetAllDeviceIndexByNormalIndex(int normalDeviceIndex){
	    int deviceNo =0;
	    for (int i=0;i<oo.length;i++){
		    if ((!oo[i].IsCloud)&&(++deviceNo>normalDeviceIndex)){
		    	return i;
		    }
	    }
	    return 0;
	}		
	
	
	private void setToggleBtn (int position, int offset)	{	
    	try {
        	
        	int k = GetCloudNumOf(position);
    		
        	// Offset 6 toggles PushVideoEnable. Any other offset toggles PushStatusEnable, and
        	// that value is written into field offset.
        	if (offset == 6) {
        		// Any value other than "false", including "", becomes "false". Only "false"
        		// becomes "true".
        		oo[position].PushVideoEnable = oo[position].PushVideoEnable.equals("false") ? "true" : "false";
        	}else {
        		oo[position].PushStatusEnable = oo[position].PushStatusEnable.equals("false") ? "true" : "false";
        	}
		    LOG("setToggleBtn("+position+") oo["+position+"].PushVideoEnable="+oo[position].PushVideoEnable);
        	String devStringInfo = arrDevice[position - k + 1];

			while(devStringInfo.indexOf( "@@@KELVIN@@@@@@KELVIN@@@" ) >=0 ){ 
				devStringInfo = devStringInfo.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
        	} 
			
			String[] arrData = devStringInfo.split("@@@KELVIN@@@");
			for (int index = 0; index < arrData.length; ++index) {
				arrData[index] = arrData[index].trim();
			}
			
			String devString  =arrData[0];
			int index =1;
			for ( index = 1; index < arrData.length; index++) {
				if (index == offset )	{ 
					if (offset == 6) devString += "@@@KELVIN@@@"+oo[position].PushVideoEnable;
					else  devString += "@@@KELVIN@@@"+oo[position].PushStatusEnable;
				}else 
					devString += "@@@KELVIN@@@"+arrData[index];
			}
			if (GroupKey == 1) {
				updatePrefWithFolder(position, devString);
			}else {
	
	    		String new_pref_vpad_device_list = "";
	            for (index = 1; index < arrDevice.length; index++) {
	    	    	if (index - 1 == position-k) {
	    	    		new_pref_vpad_device_list += "###KELVIN###" + devString;
	    	    		arrDevice[index] = devString;
	    	    	}else {
	    	    		new_pref_vpad_device_list += "###KELVIN###" + arrDevice[index];
	    	    	}
	    	    }
	            
	            pref_device_list = new_pref_vpad_device_list;
			}
			
			LOG(LL.V, "333 setToggleBtn()");
    		setPrefDeviceList();            

    	}catch(RuntimeException e){  
    	 	PelmetraLib.ELog(this, "setToggleBtn("+position+")", e);
    	}catch(Exception e){
    	 	PelmetraLib.ELog(this, "setToggleBtn("+position+")", e);
    	}	   
	}		
	
	private void ResetAllPush () {
    	try {
    		// Reloads from preferences first, so the rewrite starts from the stored list rather
    		// than the in-memory one.
    		getPrefDeviceList();				
    		if (pref_device_list.equals("")) return;
    		
    		String new_pref_vpad_device_list = "";
    		String[] split = pref_device_list.split("###KELVIN###");
        	
            for (int index = 1; index < split.length; index++) {
            	String devStringInfo = split[index];
            	while( devStringInfo.indexOf( "@@@KELVIN@@@@@@KELVIN@@@" ) >=0 ){ 
            		devStringInfo = devStringInfo.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
            	} 
            	
                String[] arrData = devStringInfo.split("@@@KELVIN@@@");
                for (int i = 0; i < arrData.length; ++i) {
    				arrData[i] = arrData[i].trim();
    			}
                
                

                // Fields 6 and 11 are both forced to "false" when either is "true". Other records
                // are copied unchanged. A record with fewer than 12 fields throws; the exception
                // is caught and nothing is saved.
                if ( "true".equals(arrData[6]) || "true".equals(arrData[11]) ) {
                    String devString  = arrData[0];
        			for (int i = 1; i < arrData.length; i++) {
        				if (i == 6 || i == 11 ) {
        					devString  += "@@@KELVIN@@@"+"false";
        				}	
        				else devString  += "@@@KELVIN@@@"+arrData[i];
        			}
        			new_pref_vpad_device_list += "###KELVIN###" + devString;        			
                }else {
                	new_pref_vpad_device_list += "###KELVIN###" + split[index];
                }
            }
            
            pref_device_list = new_pref_vpad_device_list;
            setPrefDeviceList();
		} catch (Exception e) {
			PelmetraLib.ELog(this, "ResetAllPush()", e);
		}
		 
	}

	private void ResetAllCloudPush () {
		try {
    		String new_pref_vpad_device_list = "";
		   	
    		String devStringList = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
    		
    		if (devStringList.equals("")) return;
        	
    		String[] split = devStringList.split("###KELVIN###");    		
            for (int index = 1; index < split.length; index++) {
                String[] arrData = split[index].split("@@@KELVIN@@@");

                if ( "true".equals(arrData[6]) || "true".equals(arrData[11]) ) {
                    	String devString  = arrData[0];
            			for (int i = 1; i < arrData.length; i++) {
            				if (i == 6 || i == 11 ) {
            					devString  += "@@@KELVIN@@@"+"false";
            				}	
            				else devString  += "@@@KELVIN@@@"+arrData[i];
            			}
            			new_pref_vpad_device_list += "###KELVIN###" + devString;        			
                }else {
                	new_pref_vpad_device_list += "###KELVIN###" + split[index];
                }
            }
            
            devStringList = new_pref_vpad_device_list;
            settings.edit().putString("PELMETRA_CLOUD_DEV_BY_KELVIN", devStringList).commit();
		} catch (Exception e) {
			PelmetraLib.ELog(this, "ResetAllCloudPush()", e);
		}
		 
	}	
	
	private void setCloudToggleBtn (int position, int offset)	{	
    	try {		
    		String uuid = oo[position].co.uuid;    		  		
        	
        	if (offset == 6) {
        		oo[position].PushVideoEnable = oo[position].PushVideoEnable.equals("false") ? "true" : "false";
        	}else {
        		oo[position].PushStatusEnable = oo[position].PushStatusEnable.equals("false") ? "true" : "false";
        	}
		    LOG("setCloudToggleBtn("+position+") -> " + oo[position].PushVideoEnable + "  uuid="+uuid);
       	
    		String devStringList = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", ""); 	    		    				

			String[] split = devStringList.split("###KELVIN###");
    		String new_pref_vpad_device_list = "";    		
            for ( int index = 1; index < split.length; ++index) { 	
            	
            	String[] arrData = split[index].split("@@@KELVIN@@@");
            	// Field 12 holds the cloud uuid. Every record with a matching uuid is rewritten,
            	// and the rest are copied as stored.
            	if (uuid.equals(arrData[12])) {
            		devStringList = arrData[0];
            		for (int i = 1; i < arrData.length; i++) {
            			if (i == offset )	{ 
            				if (offset == 6) devStringList += "@@@KELVIN@@@"+oo[position].PushVideoEnable;
            				else  devStringList += "@@@KELVIN@@@"+oo[position].PushStatusEnable;
            			}else 
            				devStringList += "@@@KELVIN@@@"+arrData[i];
            		}	    			            	
	    			new_pref_vpad_device_list += "###KELVIN###" + devStringList; 
	    			
	    		    continue;
	    			
            	}
	    	    	
        		new_pref_vpad_device_list += "###KELVIN###" + split[index];
		    }	
            devStringList = new_pref_vpad_device_list;							 
		    // An empty stored list splits to a single empty piece, so an empty string is written
		    // back.
		    settings.edit().putString("PELMETRA_CLOUD_DEV_BY_KELVIN", devStringList).commit();		    		

    	}catch(RuntimeException e){  
    	 	PelmetraLib.ELog(this, "setToggleBtn("+position+")", e);
    	}catch(Exception e){
    	 	PelmetraLib.ELog(this, "setToggleBtn("+position+")", e);
    	}	   
	}			
	
	private void PushRemoveDB (){
	
		try {	
			// Nothing is done when no old MAC is known or the slot is already unregistered ("0").
			if ((oldMAC.equals("")) || (DevRegPelmetra[normalSelectedIndex].equals("0") )){			
				return;
			}	
			// The registration is cleared and persisted before the push-off request starts. This
			// happens even when no request is sent.
			DevRegPelmetra[normalSelectedIndex] = "0" ;
			Push_Prefs.setRegPelmetra(mContext, DevRegPelmetra);

			// The server is only told to turn push off after a successful login and when at least
			// one push type is enabled.
			if (TryLoginOK && (oo[editSelectedIndex].PushVideoEnable.equals("true") ||
					oo[editSelectedIndex].PushStatusEnable.equals("true") ) ){
				
				
				// These values are captured now, because the task runs later and editSelectedIndex
				// may change in the meantime.
				tmpMachineName = Base64CoderPush.encodeString(arrTitle[editSelectedIndex]);
				tmpURI 		   = oo[editSelectedIndex].URI;
				tmpUserPass    = oo[editSelectedIndex].LoginAuth;	
				tmpNewPushMethod = oo[editSelectedIndex].NewPushMethod;
					
				
				pushVideoOffTask = new PushVideoOffTask(tmpMachineName, tmpURI, tmpUserPass, tmpNewPushMethod, oo[editSelectedIndex]);
				PelmetraLib.executeAsyncTask(pushVideoOffTask, new Integer[]{0});											
			}
			
		}catch(RuntimeException e){  
	     	PelmetraLib.ELog(this, "PushRemoveDB("+editSelectedIndex+")", e);
		}catch(Exception e){
	     	PelmetraLib.ELog(this, "PushRemoveDB("+editSelectedIndex+")", e);
		}		
	}	
	
	
	private void setMacPref (int position, String MAC){
		try {
    		oo[position].MAC = MAC;

			int k = GetCloudNumOf(position);
			String devStringInfo = arrDevice[position - k + 1];
			
	        while(devStringInfo.indexOf( "@@@KELVIN@@@@@@KELVIN@@@" ) >=0 ){ 
	        	devStringInfo = devStringInfo.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
	    	} 
	        
	        String[] tokens = devStringInfo.split("@@@KELVIN@@@");      
	    	for (int index = 0; index < tokens.length; ++index) {
	    		 tokens[index] = tokens[index].trim();
	    	}	        
	        
			String devString = tokens[ 0 ];		
			for (int index = 1; index < tokens.length; index++) {
	    		   if (index == 5)  devString += "@@@KELVIN@@@"+MAC;
	    		   else devString += "@@@KELVIN@@@"+tokens[index];
	    	    		
     		}	
			
			if (GroupKey == 1) {
     	        updatePrefWithFolder(position, devString);
			}else {
	    		String new_pref_vpad_device_list = "";    	
	            for (int index = 1; index < arrDevice.length; index++) {
	    	    	if (index - 1 == position-k) {
	    	    		new_pref_vpad_device_list += "###KELVIN###" + devString;
	    	    		arrDevice[index] = devString;
	    	    	}else {
	    	    		new_pref_vpad_device_list += "###KELVIN###" + arrDevice[index];
	    	    	}
	    	    }
	            
	            pref_device_list = new_pref_vpad_device_list;
			}
			
			LOG(LL.V, "444 setMacPref()");
    		setPrefDeviceList();           
		    	 
		}catch(RuntimeException e){  
	     	PelmetraLib.ELog(this, "setMacPref("+position+")", e);
		}catch(Exception e){
	     	PelmetraLib.ELog(this, "setMacPref("+position+")", e);
		}  		
	}  	
	
	
	
    private void showEagleEyesWebSite(int iMessage, final String uri){
    	try {		
     		String strAlartMessage= "";

     		// Both unsupported-feature messages show the same devNoSupportFunc text, filled with
     		// the app name.
     		if ((iMessage!=R.string.devNoSupportFunc)&&(iMessage != R.string.devNoSupportPush)){
     			strAlartMessage= getString(iMessage);
     		}else{
     			strAlartMessage= String.format(getString(R.string.devNoSupportFunc),
     					getString(R.string.app_name));
     		}
    		
    		 PelmetraLib.NewAlertDialogBuilder(this)
             .setMessage(strAlartMessage)
             .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()  {  
                 public void onClick(DialogInterface dialog, int whichButton) {  
                 }  
             })
             .setPositiveButton(R.string.browse, new DialogInterface.OnClickListener()  {  
             public void onClick(DialogInterface dialog, int whichButton) { 
		    	   Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));		    	   
      	    	   // IsHomeKey is cleared whenever this activity itself starts another activity.
      	    	   IsHomeKey = false; 		    	   
		    	   startActivity(i);
             }                                
       })
       .show();     	
    	}catch(RuntimeException e){  
	     	PelmetraLib.ELog(this, "showEagleEyesWebSite()", e);
		}catch(Exception e){
	     	PelmetraLib.ELog(this, "showEagleEyesWebSite()", e);
		} 
    }
    
	public void GoStartActivity(Class<?> cls) {
		IsHomeKey = false;
		
		startActivity(new Intent(this, cls));
	}

	@Override
	public void onResume() {
		super.onResume();
		
		LOG(LL.V, "DeviceList onResume...");
		
		settings.edit().putInt("UNREAD_NOTIFY_COUNT", 0).apply();
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(85113600);
		notificationManager.cancel(85113601);
		
		try{
			boolean checkValidPush = false;
			// The scan stops at the first entry for which checkInvalidPush returns true, and
			// handlePushOffFlag limits it to one scan per instance. A true result holds back the
			// upgrade and live relogin steps below.
			if(oo != null && oo.length > 0 && !handlePushOffFlag){
				for (int i=0 ; i<oo.length ; i++){
					checkValidPush = checkInvalidPush(i);
					if(checkValidPush) break;
				}
				handlePushOffFlag = true;
			}
			
			IsHomeKey = true;
			showLoadingDialog(false);
			
			// reflash pref
			PelmetraLib.pref_support_ddns_connect = settings.getBoolean("SUPPORT_DDNS_CONNECT_FLAG", true);
			
			if(MobileAdvance.isKeepAlive)
				IsHomeKey = false;
			
			LOG(LL.V, "DeviceList onResume() ListReloadFlag=" + ListReloadFlag + ", LiveReloginFlag=" + LiveReloginFlag);
			
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1)
				mHomeWatcher.startWatch();
		    
			// ListReloadFlag wins. When both flags are set, PushToRefresh is left set and causes
			// one more refresh on the next resume.
			if(ListReloadFlag){
				LOG(LL.V, "onResume() call refresh()...");
				refresh();
				ListReloadFlag = false;
			}
			else if(PushToRefresh){
				LOG(LL.V, "onResume() call refresh()...");
				refresh();
				PushToRefresh = false;
			}
			
			// The flag is cleared before the thread starts, so a later onResume during the wait
			// does not start a second waiter.
			if(ItemIsAutoUpgrading && !checkValidPush){
				ItemIsAutoUpgrading = false;
				// This runs off the UI thread because it may sleep for seconds. Any exception is
				// swallowed, including the one thrown if onDestroy has set oo to null meanwhile.
				new Thread(new Runnable() {
	
					@Override
					public void run() {
						try {
							int i = 0;
							// wait up to 8 seconds for the line drop callback of the upgrading device
							while(!nattLineDrop.equals(oo[editSelectedIndex].uuid))
							{
								if(i>=8000){
									break;
								}
								i += 500;
								Thread.sleep(500);
							}
							LOG(LL.V, "wait LineDropCB finish ..." );
							int itemIndex = getContentListIndex(AutoUpgrading_UniqueId);
							LOG(LL.V, "NEW_VERSION_DONT_CHECK_METHOD -> itemIndex = " + itemIndex);
							// getContentListIndex gives -1 when the unique id is no longer listed;
							// then no login is tried.
							if (itemIndex > -1){
								TRY_METHOD = 10;
								TryLoginFlag = true;
								TryItemIndex = editSelectedIndex;
								StartTryLogin(itemIndex);
							}
						} catch (Exception e) {}
					}
				}).start();
				
			}
			
			if(LiveReloginFlag && !checkValidPush){
				LOG(LL.V, "onResume() call GotoLiveLogin()...");
				oo[editSelectedIndex].MAC = LiveReloginMac;
				GotoLiveLogin(false);
				LiveReloginFlag = false;
			}
			
			LOG(LL.V, "DeviceList onResume() LiveUpdateItemStatus=" + LiveUpdateItemStatus);
	
			// Cloud entries only get the new MAC in memory. Other entries also store it through
			// setMacPref and redraw type name and image from the cache.
			if (LiveUpdateItemStatus){
				LiveUpdateItemStatus = false;
				if (!LiveReloginMac.equals("")){
					if(oo != null && oo.length > 0){
						
						oo[editSelectedIndex].MAC = LiveReloginMac;
				
						if(!oo[editSelectedIndex].IsCloud){
							setMacPref(editSelectedIndex, LiveReloginMac);
							LiveOO ccoi = LiveCacheInfo.GetCacheInfo(this, oo[editSelectedIndex],true);
							if(ccoi != null){
								arrDevType[editSelectedIndex] = ccoi.DeviceTypeName;
								tvInfoStatus[editSelectedIndex].setText(ccoi.DeviceTypeName);
								ivPreview[editSelectedIndex].setImageResource(ccoi.DeviceTypeImage);
							}
						}
					}
				}
				
				// For a cloud entry the clearing state is just dropped. Otherwise the handler gets
				// the entry index as the message what.
				if(oo != null && oo.length > 0){
					if(oo[editSelectedIndex].IsHddClearing){
						if(oo[editSelectedIndex].IsCloud){
							oo[editSelectedIndex].IsHddClearing = false;
						}else{
							clearHddPercentHandler.sendEmptyMessage(editSelectedIndex);
						}
					}
				}
				
				
			}
			
			if(HD_MODE)
			{
				if(mHD!=null)
				{
					mHD.onResume();
					if(HdPushGoLiveFlag){
						HdPushGoLiveFlag = false;
						HdPushLogGoLive();
					}
				}
			}
			
			// close the NATT connection left open after playback
			if(TRY_METHOD == 3 &&
			   no != null &&
			   (no.IsCloud || no.IsQRCode) &&
			   no.LoginMethod == 3 &&
			   isCloseNattFlag){

				LOG(LL.W, "Playback go back so CloseNattConn([" + no.Title + "] " + no.co.uuid + ")");
				CloseNattConn(no.co.uuid);
			}
			
			// Because of the else-if, at most one playback download connection is closed per
			// resume.
			if(PlaybackDownload.isLiveOONATTConnected && PlaybackDownload.o!= null){
				CloseNattConn(PlaybackDownload.o.co.uuid);
				PlaybackDownload.isLiveOONATTConnected = false;
			}else if(PlaybackHd_Download.isLiveOONATTConnected && PlaybackHd_Download.o!= null){
				CloseNattConn(PlaybackHd_Download.o.co.uuid);
				PlaybackHd_Download.isLiveOONATTConnected = false;
			}
			
			// An empty string means no pending close.
			if(!CloseMultiDevNattUUID.equals("")){
				CloseNattConn(CloseMultiDevNattUUID);
				CloseMultiDevNattUUID = "";
			}
			
			FrontGroundFlag = true;
			PelmetraLib.deleteBackupAVCFile(this);
			
			LOG(LL.V, "onResume().... end");
			} catch (Exception e) {
				PelmetraLib.ELog(this, "onResume()", e);
			}
		}
	
	@Override
	public void onPause() {
		super.onPause();

		LOG(LL.V, "DeviceList onPause...");

		try {
			
			isCloseNattFlag = true;
			
			FrontGroundFlag = false;
			updBtnStatus(0);

			if(HD_MODE)
			{
				if(mHD!=null)
				{
					mHD.onPause();
				}
			}
			
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1)
				mHomeWatcher.stopWatch();
			
		} catch (Exception e) {
			PelmetraLib.ELog(this, "onPause()", e);
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();

		LOG(LL.V, "DeviceList onStop...");
		
		// Below API 25, leaving with IsHomeKey still true kills the process. Screens opened from
		// here clear IsHomeKey first, and DontKillProcess spares exactly one stop. From API 25 on,
		// HomeWatcher is started in onResume and stopped in onPause instead.
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N_MR1 && IsHomeKey)
		{
			if(DontKillProcess){
				DontKillProcess = false;
			} else{
				PelmetraLib.KillMyProcess();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		if(SettingsPanelShow)
		{
			clickEagleEyesSettings();

		} else if (enEditFlag)
		{
			if(isGestureOperation && dragListView != null){
				dragListView.touchUP(0);
			}
			
			clickEditBtn();
			
		} else {
			// Touch and scroll state is reset so an unfinished gesture does not carry past the
			// back press.
			if(isGestureOperation && TouchItemIndex > -1){
				ScrollDownY = 0;
				ScrollDownX = 0;
				DoingScrollDown = false;
				ScrollToRefresh = false;
				touchEditFlag = true;
				touchShowItemCmdList = false;
				
				contentTouchUp();
				TouchItemIndex = -1;
			}
			
			// In group 1, back climbs one folder until the path is empty.
			if (GroupKey == 1 && !CurrentFolderPath.equals(""))
			{
				UpLevelFolder();
				
			} else {
				if(HD_MODE)
				{
					if(mHD!=null)
					{
						// The HD view may consume the back press itself.
						if(mHD.doBackPressed())
							return;
					}
				}
				
				// A second press within 2000 ms exits. Otherwise a toast is shown and a background
				// thread clears the flag after 2 seconds.
				if(DoubleBackPress){
					super.onBackPressed();
				}else{
					String msg = String.format(getString(R.string.backExit), getString(R.string.app_name));
					PelmetraLib.showToast(mContext, msg);
					DoubleBackPress = true;
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Thread.sleep(2000);
								DoubleBackPress = false;
							} catch (Exception e) {}
						}
					}).start();
				}
			}
		}
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			LOG(LL.V, "DeviceList onDestroy...");
			showLoadingDialog(false);
			// oo is static, so this clears the list for every instance. The pending polling
			// callbacks are removed next.
			oo = null;
			if (mUI_Handler != null)
				mUI_Handler.removeCallbacks(PollingDeviceListRunnable);
			if (mThreadHandler != null)
				mThreadHandler.removeCallbacks(PollingPushToRefreshRunnable);
			if(mWiFiHandler != null)
				mWiFiHandler.removeCallbacks(PollingWiFiEnableToBroadcastRunnable);
			
			if(HD_MODE)
			{
				if(mHD!=null)
				{
					mHD.onDestroy();
				}
			}
			
			// The static RUNING flag and listCtx entry are cleared so a later instance starts
			// fresh.
			RUNING = false;
			listCtx.remove(mContext);
			
			if(networkService != null && networkCallBack != null){
				networkService.unregisterNetworkCallback(networkCallBack);
			}
			
		} catch (Exception e) {
			PelmetraLib.ELog(this, "onDestroy()", e);
		}
	}
	
	/**
	 * An IllegalArgumentException from dismiss is ignored. The reference is dropped anyway, so the
	 * next show builds a new dialog.
	 */
	private void showLoadingDialog(boolean show){
		if(show){
			if(loadingDialog == null){
				loadingDialog = PelmetraLib.NewProgressDialog(this);
				loadingDialog.setMessage(getString(R.string.loading));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		}else{
			if(loadingDialog != null){
				try{
					loadingDialog.dismiss();
				}catch(IllegalArgumentException e){}
				loadingDialog = null;
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		LOG(LL.V, "DeviceList finish()...");
	}

	public void clickHdButton(View view){
		if(HD_MODE)
		{
			if(mHD!=null)
				mHD.clickButton(view);
		}
	}
	
	public void TurnOffMic(){
		mHD.handlerTurnOffMic.sendEmptyMessage(0);
	}
	
	public void SetNattTransferInfo(String uuid, long rKB, long sKB, long totalKB, int connType){
		if(mHD!=null && mHD.mLive != null){
			mHD.mLive.setNattTransferInfo(uuid, rKB, sKB, totalKB, connType);
		}
	}
	
	private void HdPushLogGoLive(){
		if(HD_MODE && mHD!=null){
			LiveOO o = PelmetraLib.getLiveOO();
			if(o == null)
				return;
			
			mHD.HdPushToLiveLogin(o);
		}
		return;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		try {
			LOG(LL.V, "onCreateOptionsMenu...");

			// These item ids 1 to 6 must match the cases in onOptionsItemSelected.
			menu.add(0, 1, 0, R.string.app_info);
			menu.add(0, 2, 0, R.string.config);
			menu.add(0, 3, 0, R.string.EaZy);
			if (SupportUpload == true)
				menu.add(0, 4, 0, R.string.Upload);

			if (SupportExport == true)
				menu.add(0, 5, 0, R.string.export);

			menu.add(0, 6, 0, R.string.media);
			
		} catch (Exception e) {
			PelmetraLib.ELog(this, "onCreateOptionsMenu()", e);
		}

		return true;
	}

	public void showEagleEyesInfo() {
		// Opening another screen is not treated as a home key press in onStop.
		IsHomeKey = false;
		Intent i = new Intent(this, EagleEyesHelp.class);
		startActivity(i);
	}
	
	private void clickEagleEyesSettings(){
		if(SupportSettings)
		{
			if (enEditFlag && (!SettingsPanelShow || !SettingsPanelShow))
				clickEditBtn();
			
			ibSettings.setImageResource(R.drawable.header_settings_s);
			int sc = sc(72);
			// With sc = sc(72): when hidden, the body gets margins (0, -sc) and slides in from -sc
			// to 0. When shown, it gets margins (-sc, 0) and slides from sc to 0.
			float fromX = SettingsPanelShow ? sc : -sc;
			float toX = SettingsPanelShow ? -sc : 0;
			float toX_c = SettingsPanelShow ? 0 : -sc;
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
					 LinearLayout.LayoutParams.MATCH_PARENT,
					 LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.weight = 1;
			llp.setMargins((int) toX, 0, (int) toX_c, 0);
			llAllBody.setLayoutParams(llp);
	
			TranslateAnimation ta = new TranslateAnimation(fromX, 0, 0, 0);
			ta.setDuration(300);
			ta.setAnimationListener(new TranslateAnimation.AnimationListener() {
				public void onAnimationStart(Animation animation) { }
				public void onAnimationRepeat(Animation animation) { }
				public void onAnimationEnd(Animation animation) {
					// The state only flips when the 300 ms animation ends, so a call during the
					// animation still sees the old state.
					SettingsPanelShow = !SettingsPanelShow;
					if(!SettingsPanelShow)
						ibSettings.setImageResource(R.drawable.header_settings);
					
					// On TV the settings rows can take focus only while the panel is open.
					if(TV_DEVICE){
						llSetInfo.setFocusable(SettingsPanelShow);
						llSetConfig.setFocusable(SettingsPanelShow);
						llSetEaZy.setFocusable(SettingsPanelShow);
					
						llSetImport.setFocusable(SettingsPanelShow);
						llSetExport.setFocusable(SettingsPanelShow);
						llSetMedia.setFocusable(SettingsPanelShow);
					}
				}
			});
			llAllBody.startAnimation(ta);
		}
		else{
			// Without settings support, the button opens the info screen instead.
			showEagleEyesInfo();
		}
	}

	private void refresh(){
		try {
			chkNetworkOk();
			
			// update button status
			if(isUpdateBtnStatus){
				updBtnStatus(0);
			}

			// GET LiveObject...
			loadDevList();

		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "refresh()", e);
		}catch (Exception e) {
			PelmetraLib.ELog(this, "refresh()", e);
		}
	}

	public void GoMedia(){
		IsHomeKey = false;
		Intent i=new Intent(this, GridActivity.class);
		startActivity(i);
	}
	
	public void GoSysConfig(boolean EaZy) {
		IsHomeKey = false;
		if (EaZy) {
			handleCloudLogout = false;
			DeviceConfigEZ.parentActivity = this;
			Intent i = new Intent(this, DeviceConfigEZ.class);
			startActivity(i);
		} else {
			Intent i = new Intent(this, DeviceConfig.class);
			startActivity(i);
		}
	}
	
	/**
	 * Runs once until GoSysConfig(true) resets handleCloudLogout. The flag stays set even when
	 * TryLoginFlag stops the work.
	 */
	public void onCloudLogout(){
		if(handleCloudLogout)
			return;
		handleCloudLogout = true;
		
		if (oo != null && oo.length > 0) {
			if(TryLoginFlag)
				return;

			for(int p=0 ; p<oo.length;p++){
				// The push flags are strings compared with "true". Only cloud entries with one of
				// them on get Push_Remove, but every entry loses its channel title and
				// connect-type prefs.
				if(oo[p].IsCloud && (oo[p].PushVideoEnable.equals("true") || oo[p].PushStatusEnable.equals("true"))){
					tmpMachineName = Base64CoderPush.encodeString(arrTitle[p]);
					Push_Remove(oo[p].MAC);
				}
				
				PelmetraLib.removeChannelTitlePref(mContext, oo[p].uniqueId);
				PelmetraLib.removeHostnameConnectTypePref(mContext, oo[p].uniqueId);
			}
		}
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		try {
			switch (item.getItemId()) {
			case 1: { showEagleEyesInfo(); break; }
			case 2: { GoSysConfig(false); break; }
			case 3: { GoSysConfig(true); break; }
			case 4: { UploadXmlChoose(); break; }
			case 5: { 
				// Export is offered only when there is at least one normal list entry.
				if(NormalListNum > 0){
					dialogMultipleSelectToExport(true);
				}
				break;
			}
			case 6: { GoMedia(); break; }
			}

		} catch (RuntimeException e) {
			PelmetraLib.ELog(this, "onOptionsItemSelected()", e);
		}catch (Exception e) {
			PelmetraLib.ELog(this, "onOptionsItemSelected()", e);
		}
		
		return true;
	}

	private void StartTryLogin(final int index) {

		Log.d("test tag", "StartTryLogin index is " + index);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final LiveOO co = PelmetraLib.getLiveOO_clone(oo[index]);
					TryLogin tl = new TryLogin(mContext, co, new TryLoginCallBack() {
						@Override
						public void tryLoginComplete(int responseCode, String response, LiveOO newNO) {
							TryLoginFlag = false;
							no = newNO;
							if (responseCode == HttpURLConnection.HTTP_OK) {
								if (co.NATT_EN && TRY_METHOD != 12) {
									NattLoginTask nattLoginTask = new NattLoginTask();
									PelmetraLib.executeAsyncTask(nattLoginTask, index);
								} else {
									StartLogin(responseCode, response, index, no);
									Log.d("test tag", "no.NATT_EN StartLogin index is " + index);
								}
							} else {
								Log.d("test tag", "not SC_OK StartLogin index is " + index);
								StartLogin(responseCode, response, index, no);
							}
							DeviceConfigEZ.handlePushOffAction = false;
						}
					});
					tl.StartTry();
				} catch (Exception e) {
				}
			}
		}).start();
	}

	private void StartLogin(int responseCode, String response, int index,LiveOO new_no) {
		LOG(TypeDefine.LL.V, "StartLogin  =>  responseCode = " + responseCode);
		if ((TRY_METHOD == 1)
				|| (TRY_METHOD == 2)
				|| TRY_METHOD == 4
				|| TRY_METHOD == 11
				|| TRY_METHOD == 12) {
			// a forbidden reply that still carries the login info counts as success when push is already on
			if (responseCode != HttpURLConnection.HTTP_OK
					&& responseCode == HttpURLConnection.HTTP_FORBIDDEN
					&& response != null
					&& response.contains("0")
					&& response.contains("OK")
					&& response.contains("Product-Name")
					&& (TRY_METHOD == 1 ? no.PushVideoEnable
							.equals("true")
							: (TRY_METHOD == 2
									|| TRY_METHOD == 4
									|| TRY_METHOD == 11
									|| TRY_METHOD == 12 ? no.PushStatusEnable
									.equals("true") : false))) {
				responseCode = HttpURLConnection.HTTP_OK;
			}
		}

		if (responseCode == HttpURLConnection.HTTP_OK && response != null) {
			LOG(TypeDefine.LL.V, "!!!!! no.LoginMethod = " + new_no.LoginMethod);
			this.oo[index].LoginMethod = new_no.LoginMethod;
			no = LiveCacheInfoPrepare.PrepareLoginCgiInfo(no, response);
			if (TRY_METHOD == 3) {
				// GOTO Playback
				GotoPlaybackCheck(response);
			} else if (TRY_METHOD == 1) {
				if (!no.IsSupportPushVideo) {
					tbPushVideo[index].setChecked(false);
					tbPushVideo[index].setEnabled(true);
					showEagleEyesWebSite(R.string.devNoSupportPush, "http://www.vendor.example");
					showLoadingDialog(false);
					return;
				}
				this.oo[index].NewPushMethod = no.NewPushMethod;
				if (no.IsCloud) {
					no.NATT_TRY_CONNECTION_TYPE = 1;
					PelmetraLib.UpdateCloudDeviceDataPref(this, no, 10,
							!no.NewPushMethod ? "false" : "true");
				} else {
					if (!no.MAC.equalsIgnoreCase(this.oo[index].MAC)) {
						this.oo[index].MAC = no.MAC;
					}
					setNewPushPref(index);
				}
				setPushVideoTask = new SetPushVideoTask();
				PelmetraLib.executeAsyncTask(setPushVideoTask, index);
			} else if (TRY_METHOD == 2) {
				if (!no.IsSupportPushStatus) {
					if(null != tbPushStatus[index]){
						tbPushStatus[index].setChecked(false);
						tbPushStatus[index].setEnabled(true);
					}
					
					showEagleEyesWebSite(R.string.devNoSupportPush, "http://www.vendor.example");
					showLoadingDialog(false);
					return;
				}
				this.oo[index].NewPushMethod = no.NewPushMethod;
				if (no.IsCloud) {
					no.NATT_TRY_CONNECTION_TYPE = 1;
				} else {
					if (!no.MAC.equalsIgnoreCase(this.oo[index].MAC)) {
						this.oo[index].MAC = no.MAC;
					}
					setNewPushPref(index);
				}
				startPushStatus(index);
			} else if (TRY_METHOD == 6) {
				GetAlarmSystemTask getAlarmSystemTask = new GetAlarmSystemTask();
				PelmetraLib.executeAsyncTask(getAlarmSystemTask, index);
			} else if (TRY_METHOD == 7) {
				SetAlarmSystemTask setAlarmSystemTask = new SetAlarmSystemTask();
				PelmetraLib.executeAsyncTask(setAlarmSystemTask, index);
			} else if (TRY_METHOD == 8) {
				iNewVersionMode = 1;
				autoUpgradeTask = new AutoUpgradeTask();
				PelmetraLib.executeAsyncTask(autoUpgradeTask, "CheckNewVersion",
						"1", this.oo[index].uniqueId, "1");
			} else if (TRY_METHOD == 10) {
				int getIndex = getContentListIndex(AutoUpgrading_UniqueId);
				this.oo[getIndex].IsAutoUpgrading = true;
				autoUpgradeTask = new AutoUpgradeTask();
				PelmetraLib.executeAsyncTask(autoUpgradeTask, "GetDownloadPercent",
						"1", this.oo[getIndex].uniqueId, "1");
			} else if (TRY_METHOD == 4) {
				TryLoginOK = true;
				if (this.oo[index].IsCloud) {
					if(!this.oo[index].co.IsBuddy && this.oo[index].co.device_id.equals("0")){
						resetEaZyDeviceTask = new ResetEaZyDeviceTask();
						PelmetraLib.executeAsyncTask(resetEaZyDeviceTask,index);	
						return;
					}
					if (!this.oo[index].PushVideoEnable.equals("true")
							&& !this.oo[index].PushStatusEnable.equals("true")) {
						// Close the NATT connection when deleting an EaZy device
						if(this.oo[index].LoginMethod == 3){
							CloseNattConn(this.oo[index].co.uuid);
						}
						
						delEaZySyncToServer(index);
						return;
						
					}
					
					if(new_no.LoginMethod==2 || new_no.LoginMethod==3){
						if(!this.oo[index].IP.equalsIgnoreCase(new_no.IP)){
							this.oo[index].IP = new_no.IP;
						}
						if(!this.oo[index].Port.equalsIgnoreCase(new_no.Port)){
							this.oo[index].Port = new_no.Port;
						}
						if(!this.oo[index].URI.equalsIgnoreCase(new_no.URI)){
							this.oo[index].URI = new_no.URI;
						}
					}
					tmpMachineName = Base64CoderPush
							.encodeString(arrTitle[index]);
					tmpURI = this.oo[index].URI;
					tmpUserPass = this.oo[index].LoginAuth;
					tmpNewPushMethod = this.oo[index].NewPushMethod;
					pushVideoOffTask = new PushVideoOffTask("", tmpURI,
							tmpUserPass, tmpNewPushMethod, this.oo[index]);
					PelmetraLib.executeAsyncTask(pushVideoOffTask, 0);

				} else {
					showLoadingDialog(false);
					if(new_no.LoginMethod==2 || new_no.LoginMethod==3){
						if(!this.oo[index].IP.equalsIgnoreCase(new_no.IP)){
							this.oo[index].IP = new_no.IP;
						}
						if(!this.oo[index].Port.equalsIgnoreCase(new_no.Port)){
							this.oo[index].Port = new_no.Port;
						}
						if(!this.oo[index].URI.equalsIgnoreCase(new_no.URI)){
							this.oo[index].URI = new_no.URI;
						}
					}
					startDelDevices(index);
				}
			} else if(TRY_METHOD == 5) {
				autoUpgradeTask = new AutoUpgradeTask();
				PelmetraLib.executeAsyncTask(autoUpgradeTask, "AutoUpgrade",
						"1", this.oo[index].uniqueId, "0");
			} else if (TRY_METHOD == 12 || TRY_METHOD == 11) {
				tmpURI = new_no.URI;
				tmpUserPass = new_no.LoginAuth;
				tmpNewPushMethod = new_no.NewPushMethod;
				pushVideoOffTask = new PushVideoOffTask(tmpMachineName, tmpURI,
						tmpUserPass, tmpNewPushMethod, new_no);
				if (TRY_METHOD == 11) {
					pushVideoOffTask.offType = pushOffCmdvalue;
				} else {
					pushVideoOffTask.offType = -1;
				}
				PelmetraLib.executeAsyncTask(pushVideoOffTask, 0);
			}
		} else {
			int errorMsg = R.string.msg_forbidden;
			if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
				if (PelmetraLib.isOEMNamePermissionDenied(response)) {
					errorMsg = PelmetraLib.getOEMNamePermissionDeniedMsg(response);
				}
				if (TRY_METHOD == 1
						&& no.IsSupportPushVideo && response != null) {
					if (tbPushVideo[index].isChecked()) {
						LOG("StartLogin ==> PUSH_VIDEO_METHOD   can not turn on!");
						tbPushVideo[index].setChecked(!tbPushVideo[index]
								.isChecked());
						tbPushVideo[index].setEnabled(true);
						try {
							showLoadingDialog(false);
							PelmetraLib.showToast(mContext, errorMsg);
						} catch (Exception e) {
						}
					} else {
						LOG("StartLogin ==> PUSH_VIDEO_METHOD   allow turn off!");

						if (no.IsCloud) {
							no.NATT_TRY_CONNECTION_TYPE = 1;
						} else {
							setNewPushPref(index);
						}
						setPushVideoTask = new SetPushVideoTask();
						PelmetraLib.executeAsyncTask(setPushVideoTask, index);
					}

				} else if (TRY_METHOD == 2 && no.IsSupportPushStatus && response != null) {
					if(null != tbPushStatus[index] && tbPushStatus[index].isChecked()){
						LOG("StartLogin ==> PUSH_STATUS_METHOD   can not turn on!");
						tbPushStatus[index].setChecked(!tbPushStatus[index]
								.isChecked());
						tbPushStatus[index].setEnabled(true);
						try {
							showLoadingDialog(false);
							PelmetraLib.showToast(mContext, errorMsg);
						} catch (Exception e) {
						}
					} else {
						LOG("StartLogin ==> PUSH_STATUS_METHOD   allow turn off!");

						if (no.IsCloud) {
							no.NATT_TRY_CONNECTION_TYPE = 1;
						}
						startPushStatus(index);
					}

				} else {
					showLoadingDialog(false);
					PelmetraLib.showToast(mContext, errorMsg);
				}
			} else {
				showLoadingDialog(false);
				if (TRY_METHOD == 3) {
					if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
						String msg = getString(R.string.msg_forbidden);
						msg += ("\n" + this.oo[index].Title);
						if (this.oo[index].URI.indexOf("127.0.0.1") == -1)
							msg += ("(" + this.oo[index].URI + ")");
						PelmetraLib.toastShow(this, msg,
								Toast.LENGTH_LONG);
					} else if (new_no.isEaZyAuthFailure) {
						PelmetraLib
								.showAlarmDialog(
										mContext,
										getString(R.string.alert),
										getString(R.string.eazy_auth_fail_and_logout));
						cloudLogoutTask = new CloudLogoutTask();
						PelmetraLib.executeAsyncTask(cloudLogoutTask,0);
					} else {
						PelmetraLib.showToastHttpErrAndCheck192168(this,this.oo[index]);
					}

				} else if (TRY_METHOD == 1) {
					tbPushVideo[index].setChecked(!tbPushVideo[index].isChecked());
					tbPushVideo[index].setEnabled(true);

					try {
						if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
							String msg = getString(R.string.msg_forbidden);
							msg += ("\n" + this.oo[index].Title);
							if (this.oo[index].URI.indexOf("127.0.0.1") == -1) {
								msg += ("(" + this.oo[index].URI + ")");
							}
							PelmetraLib.toastShow(this, msg,
									Toast.LENGTH_LONG);
						} else if (new_no.isEaZyAuthFailure) {
							PelmetraLib
									.showAlarmDialog(
											mContext,
											getString(R.string.alert),
											getString(R.string.eazy_auth_fail_and_logout));
							cloudLogoutTask = new CloudLogoutTask();
							PelmetraLib.executeAsyncTask(cloudLogoutTask,0);
						} else {
							PelmetraLib.showToastHttpErrAndCheck192168(this,this.oo[index]);
						}

					} catch (Exception ex) {
					}
				} else if (TRY_METHOD == 2) {
					if(null != tbPushStatus[index]){
						tbPushStatus[index].setChecked(!tbPushStatus[index].isChecked());
						tbPushStatus[index].setEnabled(true);
					}

					try {
						if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
							String msg = getString(R.string.msg_forbidden);
							msg += ("\n" + this.oo[index].Title);
							if (this.oo[index].URI.indexOf("127.0.0.1") == -1) {
								msg += ("(" + this.oo[index].URI + ")");
							}
							PelmetraLib.toastShow(this, msg,Toast.LENGTH_LONG);
						} else if (new_no.isEaZyAuthFailure) {
							PelmetraLib
									.showAlarmDialog(
											mContext,
											getString(R.string.alert),
											getString(R.string.eazy_auth_fail_and_logout));
							cloudLogoutTask = new CloudLogoutTask();
							PelmetraLib.executeAsyncTask(cloudLogoutTask,0);
						} else {
							PelmetraLib.showToastHttpErrAndCheck192168(this,this.oo[index]);
						}

					} catch (Exception ex) {
					}
				} else if (TRY_METHOD == 6) {
					if (hasArmDevice) {
						if (listGetArm.size() > 0)
							listGetArm.remove(0);
					}
					if (hasArmDevice && listGetArm.size() > 0) {
						GetArmListHandler.sendEmptyMessage(0);
					}
				} else if (TRY_METHOD == 4) {
					if (!this.oo[index].IsCloud && !this.oo[index].IsQRCode)
						Push_Remove(this.oo[index].MAC);
					if (this.oo[index].IsCloud) {
						showLoadingDialog(true);
						delEaZySyncToServer(index);
					} else {
						startDelDevices(index);
					}
				} else if (TRY_METHOD == 5) {
					String msg = oo[index].Title + " "
							+ getString(R.string.upgradeFail);
					PelmetraLib.showAlertDialogOK(this,
							getString(R.string.alert), msg);
				} else if (responseCode != 0) {
					PelmetraLib.showToastHttpErrAndCheck192168(this,this.oo[index]);
				}
			}
		}

	}

	private void GotoPlaybackCheck(String strResult) {
		LOG(TypeDefine.LL.I, "strResult=" + strResult);
		String downloadMethod = PelmetraLib.getCgiValWithDefault(strResult, "DownloadMethod=", "0");
		no.DownloadMethod = Integer.parseInt(downloadMethod);
		String recordPathSupport = PelmetraLib.getCgiValWithDefault(strResult, "RecordPathSupport=", "");
		no.IsSupportRecordPath = recordPathSupport.equals("YES");
		LOG(TypeDefine.LL.V, no.Title + " response OK! DownloadMethod=" + downloadMethod);
		String videoCH = PelmetraLib.getCgiValWithDefault(strResult, "Video-NbrOfSources=", "");
		LOG(TypeDefine.LL.V, "videoCH=" + videoCH);
		if (!videoCH.equals("")) {
			try {
				no.VideoChNum = Integer.parseInt(videoCH, 10);
			} catch (Exception e) {
			}
		}
		String mobileEventBtns = PelmetraLib.getCgiVal(strResult, "Mobile-DownloadEvent=");
		if (mobileEventBtns != null && !mobileEventBtns.equals("")) {
			no.MobileEventBtns = mobileEventBtns;
		}
		no.IsSupportAI = PelmetraLib.getCgiValWithDefault(strResult, "AI_SUPPORT=", "").equals("YES");
		no.AIPbListEventTypes = PelmetraLib.getCgiValWithDefault(strResult, "EVENT_TYPES=", "");
		if (no.IsSupportAI) {
			no.AIPbListSelectedEvent = PelmetraLib.getAIPbListEvent(no.AIPbListEventTypes, "value");
		}
		playbackCheckTask = new PlaybackCheckTask();
		PelmetraLib.executeAsyncTask(playbackCheckTask, 0);
	}

	private void CloseNattConn(String uuid) {
		if (mNATT != null) {
			int r = mNATT.closeNATSocketForHostName(uuid);
			LOG(TypeDefine.LL.W, "CloseNattConn()... r=" + r + "   uuid="+ uuid);
		}
	}
    private void showGroupListIcon(){
        switch (GroupKey) {
            case 0:
                ivListAll.setBackgroundResource(R.drawable.btn_list_left_on);
                ivListAll.setImageResource(R.drawable.header_banner_all_on);

                ivListFolder.setImageResource(R.drawable.header_banner_folder_off);
                if (EagleEyes.IsOemNeutral){
                    ivListAll.setColorFilter(PelmetraOEM.cHeaderBg, PorterDuff.Mode.SRC_ATOP);
                    ivListFolder.setColorFilter(null);

                    ivListMultiDev.setColorFilter(null);
                }
                if (DeviceList.HD_MODE){
                    ivListFolder.setBackgroundResource(R.drawable.btn_list_right_off);

                    ivListAll.setFocusable(false);
                    ivListFolder.setFocusable(true);
                }else {
                    ivListFolder.setBackgroundResource(R.drawable.btn_list_middle_off);

                    ivListMultiDev.setBackgroundResource(R.drawable.btn_list_right_off);
                    ivListMultiDev.setImageResource(R.drawable.header_banner_multidev_off);
                }
                break;
            case 1:
                ivListAll.setBackgroundResource(R.drawable.btn_list_left_off);
                ivListAll.setImageResource(R.drawable.header_banner_all_off);
                ivListFolder.setImageResource(R.drawable.header_banner_folder_on);
                if (EagleEyes.IsOemNeutral){
                    ivListAll.setColorFilter(null);
                    ivListFolder.setColorFilter(PelmetraOEM.cHeaderBg, PorterDuff.Mode.SRC_ATOP);
                    ivListMultiDev.setColorFilter(null);
                }
                if (DeviceList.HD_MODE){
                    ivListFolder.setBackgroundResource(R.drawable.btn_list_right_on);
                    ivListAll.setFocusable(true);
                    ivListFolder.setFocusable(false);
                }else {
                    ivListFolder.setBackgroundResource(R.drawable.btn_list_middle_on);
                    ivListMultiDev.setBackgroundResource(R.drawable.btn_list_right_off);
                    ivListMultiDev.setImageResource(R.drawable.header_banner_multidev_off);
                }
                break;
            case 3:
                ivListAll.setBackgroundResource(R.drawable.btn_list_left_off);
                ivListFolder.setBackgroundResource(R.drawable.btn_list_middle_off);
                ivListMultiDev.setBackgroundResource(R.drawable.btn_list_right_on);
                ivListAll.setImageResource(R.drawable.header_banner_all_off);
                ivListFolder.setImageResource(R.drawable.header_banner_folder_off);
                ivListMultiDev.setImageResource(R.drawable.header_banner_multidev_on);
                if (EagleEyes.IsOemNeutral){
                    ivListAll.setColorFilter(null);
                    ivListFolder.setColorFilter(null);
                    ivListMultiDev.setColorFilter(PelmetraOEM.cHeaderBg, PorterDuff.Mode.SRC_ATOP);
                }
                break;
        }
    }

    public void dialogMultipleSelectToExport(final boolean StatusOfAllItemChecked)
    {
        try
        {
            if (PelmetraLib.SDK_API_33){
                if (!PelmetraLib.hasWriteStoragePermission(mContext)){
                    LOG("dialogMultipleSelectToExport -> WriteStoragePermission need permission");
                    DeviceList.isMultipleSelectAllToExport=StatusOfAllItemChecked;
                    startActivityForResult(new Intent(mContext, WriteStoragePermission.class),6001);
                    return;
                }else {
                    LOG("dialogMultipleSelectToExport -> WriteStoragePermission Ready");
                }
            }

            String[] item_array;
            String[] device_array;
            int device_number = 0;
            if (GroupKey!=1)
            {
                String[] temp = new String[oo.length];
                for (LiveOO live_obj : oo){
                    if (!(live_obj.IsFolder || live_obj.IsCloud))
                    {
                        temp[device_number] = live_obj.Title;
                        device_number++;
                    }
                }
                device_array = new String[device_number];
                System.arraycopy(temp, 0, device_array, 0, device_number);
            }
            else
            {
                device_array = new String[oo.length];
                for (LiveOO live_obj : oo){
                    device_array[device_number] = live_obj.Title;
                    device_number++;
                }
            }

            //index 0 is the "select all" entry
            item_array = new String[device_number + 1];
            item_array[0] = " ";
            System.arraycopy(device_array, 0, item_array, 1, device_array.length);

            String[] item_array_copy = new String[item_array.length];
            System.arraycopy(item_array, 0, item_array_copy, 0, item_array.length);

            ExportChecked = new boolean[item_array_copy.length];
            Arrays.fill(ExportChecked, StatusOfAllItemChecked);
            AlertDialog dialog = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.export)
                    .setMultiChoiceItems(item_array_copy, null, new DialogInterface.OnMultiChoiceClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked)
                        {
                            ListView listView = ((AlertDialog)dialog).getListView();
                            int count = listView.getCheckedItemCount();
                            if (which == 0) {
                                for (int i = 1; i < ExportChecked.length; i++)
                                    listView.setItemChecked(i, isChecked);
                            }
                            else if ((count < ExportChecked.length) &&
                                    (count == ExportChecked.length - 1)) {
                                listView.setItemChecked(0, isChecked);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ListView checkList = ((AlertDialog)dialog).getListView();
                            for (int i = 1; i < ExportChecked.length; i++) {
                                ExportChecked[i] = checkList.isItemChecked(i);
                            }
                            ExportChecked = PelmetraLib.removeElement(ExportChecked, 0);
                            for (int i = 0; i < ExportChecked.length; i++) {
                                LOG("ExportChecked[" + i + "] = " + ExportChecked[i]);
                            }
                            if (GroupKey!=0)
                            {
                                ivListAll.performClick();
                            }
                            dialogInputExportInfo();
                        }
                    }).show();

            ListView listView = dialog.getListView();
            if (StatusOfAllItemChecked) {
                for (int i = 0; i < ExportChecked.length; i++)
                    listView.setItemChecked(i, StatusOfAllItemChecked);
            }
        }
        catch (RuntimeException e) {
            PelmetraLib.ELog(this, "dialogMultipleSelectToExport()", e);
        }
        catch (Exception e) {
            PelmetraLib.ELog(this, "dialogMultipleSelectToExport()", e);
        }
    }
    private void dialogInputExportInfo()
    {
        boolean IsChecked = false;
        for (boolean isItemChecked : ExportChecked) {
            if (isItemChecked) {
                IsChecked = true;
            }
        }
        if (IsChecked)
        {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(this);
            title.setTextColor(getResources().getColor(R.color.title_text));
            title.setTextSize(18);
            title.setText(R.string.exportFileTitle);
            title.setSingleLine(true);

            LinearLayout.LayoutParams params_zw_zw = createParam(WC, WC);
            params_zw_zw.setMargins(sc(10),sc(10),sc(10),sc(6));
            layout.addView(title, params_zw_zw);

            final EditText etExportFileName = new EditText(this);
            etExportFileName.setTextSize(18);
            etExportFileName.setTextColor(getResources().getColor(R.color.title_text));
            etExportFileName.setText(TempFileName);
            LinearLayout.LayoutParams params_mp_zw = createParam(MP, WC);
            params_mp_zw.setMargins(sc(10), 0, sc(10), sc(6));
            layout.addView(etExportFileName, params_mp_zw);

            final CheckBox cbPassword = new CheckBox(this);
            cbPassword.setText(R.string.exportWithPass);
            cbPassword.setChecked(ExportWithPassword);
            cbPassword.setTextColor(getResources().getColor(R.color.title_text));
            LinearLayout.LayoutParams params_mp_zw_ = createParam(MP, WC);
            params_mp_zw_.setMargins(sc(8),0,sc(10),sc(6));
            layout.addView(cbPassword,params_mp_zw_);

            PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.export)
                    .setView(layout)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            TempFileName = etExportFileName.getText().toString();
                            ExportWithPassword = cbPassword.isChecked();
                            CheckExportFileName();
                        }
                    }).show();
        }
        else
        {
            dialogMultipleSelectToExport(false);
            PelmetraLib.showToast(this, R.string.NoItemSel);
        }
    }

    private void SingleItemToExport()
    {
        try {
            ExportChecked = new boolean[NormalListNum];
            int export_idx = 0;
            for (int live_idx = 0; live_idx < ListNum; live_idx++) {
                if (!oo[live_idx].IsCloud) {
                    if (live_idx == editSelectedIndex) {
                        ExportChecked[export_idx] = true;
                        TempFileName = "eagleeyes_" + oo[live_idx].Title + ".xml";
                    }
                    export_idx++;
                }
            }
            dialogInputExportInfo();
        }
        catch (RuntimeException e) {
            PelmetraLib.ELog(this, "SingleItemToExport()", e);
        }
        catch (Exception e) {
            PelmetraLib.ELog(this, "SingleItemToExport()", e);
        }
    } // end SingleItemToExport()
    private void CheckExportFileName()
    {
        if (TempFileName.equals("") || PelmetraLib.isFileNameInvalid(TempFileName))
        {
            PelmetraLib.showToast(mContext, R.string.FileNameErr);
            dialogInputExportInfo();
        }
        else
        {
            ExportXmlChoose();
        }
    }
    private String getSpace(int dep)
    {
        String space = "";
        while (dep > 0) {
            space = space + "    ";
            dep--;
        }
        return space;
    }
    private static String escapeXmlAttr(String value)
    {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }
    private void ExportXmlChoose()
    {
        String param = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<eagleeyes version=\"1\">\n" +
                getSpace(1) + "<data platform=\"Android\" scheme=\"eagleeyes-lite\" ";
        param = param + "tokenId=\"" + escapeXmlAttr(EagleEyes.DevRegisterID) + "\" />\n";
        param = param + getSpace(1) + "<devices>\n";
        getPrefDeviceList();
        getPrefListChecked();

        param = param + getExportXml();

        param = param + getSpace(1) + "</devices>\n";
        param = param + "</eagleeyes>";
        LOG(TypeDefine.LL.V, "export xml length=" + param.length());
        CreateTempFile(TempFileName, param);
        SetToExport();
    }
    // devices without folder first, then devices grouped by their folder path (field 13)
    private String getExportXml()
    {
        String param = "";
        String pref_temp = pref_device_list;
        String[] pref_temp_tmp = pref_temp.split("###KELVIN###");
        for (int i = 1; i < pref_temp_tmp.length; i++)
        {
            if (PrefListChecked[i - 1])
            {
                String[] pref_item_tmp = pref_temp_tmp[i].split("@@@KELVIN@@@");
                if ((pref_item_tmp.length <= 13) || (pref_item_tmp[13].equals(""))) {
                    param = param + getExportXmlDeviceDetail(0, pref_item_tmp);
                }
            }
        }
        int count = 0;
        String[] arr = new String[pref_temp_tmp.length];
        for (int i = 1; i < pref_temp_tmp.length; i++)
        {
            String[] pref_item_tmp = pref_temp_tmp[i].split("@@@KELVIN@@@");
            if ((PrefListChecked[(i - 1)]) && (pref_item_tmp.length > 13) && (!pref_item_tmp[13].equals("")))
            {
                int index = count;
                for (int j = 0; j <= count; j++) {
                    if (pref_item_tmp[13].equals(arr[j]))
                    {
                        index = j;
                        break;
                    }
                }
                if (index == count)
                {
                    arr[count] = pref_item_tmp[13];
                    count++;
                }
            }
        }
        if (count > 0)
        {
            String[] arr_temp = new String[count];
            System.arraycopy(arr, 0, arr_temp, 0, arr_temp.length);
            Arrays.sort(arr_temp);
            String temp_level_add = "";
            String temp_level_minus = "";
            for (int i = 0; i < arr_temp.length; i++)
            {
                String[] folder_array = arr_temp[i].split("%%%KELVIN%%%");
                String folder_name = folder_array[(folder_array.length - 1)];
                if (folder_array.length > 1)
                {
                    String EmptyFolder = arr_temp[i].replace("%%%KELVIN%%%" + folder_name, "");
                    boolean HasSameFolder = false;
                    for (int j = 0; j < arr_temp.length; j++) {
                        if (arr_temp[j].equals(EmptyFolder))
                        {
                            HasSameFolder = true;
                            break;
                        }
                    }
                    if (!HasSameFolder)
                    {
                        param = param + getExportXmlParent(arr_temp[i], true, arr_temp);
                        temp_level_add = temp_level_add + getExportXmlParent(arr_temp[i], false, arr_temp);
                    }
                }
                param = param + getSpace(folder_array.length + 1) + "<folder title=\"" + escapeXmlAttr(folder_name) + "\">\n";
                for (int j = 1; j < pref_temp_tmp.length; j++) {
                    if (PrefListChecked[(j - 1)])
                    {
                        String[] pref_item_tmp = pref_temp_tmp[j].split("@@@KELVIN@@@");
                        if ((pref_item_tmp.length > 13) && (pref_item_tmp[13].equals(arr_temp[i]))) {
                            param = param + getExportXmlDeviceDetail(folder_array.length, pref_item_tmp);
                        }
                    }
                }
                if ((i + 1 < arr_temp.length) && (IsSameFolder(arr_temp[(i + 1)], arr_temp[i])))
                {
                    temp_level_minus = getSpace(folder_array.length + 1) + "</folder>\n" + temp_level_minus;
                }
                else
                {
                    boolean IsChange = false;
                    if ((i > 0) && (i + 1 < arr_temp.length) && (folder_array.length > 1))
                    {
                        String UpLevel = arr_temp[i].replace("%%%KELVIN%%%" + folder_name, "");
                        for (int j = i + 1; j < arr_temp.length; j++) {
                            if (IsSameFolder(arr_temp[j], UpLevel)) {
                                IsChange = true;
                            }
                        }
                    }
                    param = param + getSpace(folder_array.length + 1) + "</folder>\n";
                    if (!IsChange)
                    {
                        param = param + temp_level_minus + temp_level_add;
                        temp_level_minus = "";
                        temp_level_add = "";
                    }
                }
            }
        }
        return param;
    }
    private String getExportXmlDeviceDetail(int level, String[] PZ)
    {
        String param = "";
        String uuid = "";
        String subRes = "";
        if (PelmetraLib.isUuidFormat(PZ[3])) {
            uuid = PZ[3];
        }
        param = param + getSpace(level + 2);
        String kind = "0";
        if (PelmetraLib.isUuidFormat(PZ[3])) {
            kind = "3";
        }
        param = param + "<device kind=\"" + kind + "\" title=\"" + escapeXmlAttr(PZ[0]) + "\" ipAddress=\"" + escapeXmlAttr(PZ[3]) + "\" port=\"" + escapeXmlAttr(PZ[4]) + "\" ";
        param = param + "user=\"" + escapeXmlAttr(PZ[1]) + "\" password=\"" + (ExportWithPassword?escapeXmlAttr(PZ[2]):"") + "\">\n";
        param = param + getSpace(level + 2 + 1);
        param = param + "<detail uuid=\"" + escapeXmlAttr(uuid) + "\" mac=\"" + escapeXmlAttr(PZ[5]) + "\" push=\"" + escapeXmlAttr(PZ[6]) + "\" audio=\"" + escapeXmlAttr(PZ[7]) + "\" ";
        String header = PZ[8];
        if(PZ[8].indexOf("&")!=-1){
            header = PZ[8].split("&")[0];
            subRes = PZ[8].split("&")[1];
        }
        if(!header.isEmpty())
            param = param + " highResolution=\"" +  escapeXmlAttr(header) + "\" ";
        if(!subRes.isEmpty())
            param = param + " subResolution=\"" +  escapeXmlAttr(subRes) + "\" ";

        param = param + " quality=\"" + escapeXmlAttr(PZ[9]) + "\" " +
                "pushMessage=\"" + escapeXmlAttr(PZ[11]) + "\" ";

        if(PZ.length>15){
            String userencrypt = PZ[15];
            if(!userencrypt.isEmpty())
                param = param + " userencrypt=\"" +  escapeXmlAttr(userencrypt) + "\" ";
        }

        if(PZ.length>16){
            String pwdencrypt = PZ[16];
            if(!pwdencrypt.isEmpty())
                param = param + " pwdencrypt=\"" +  escapeXmlAttr(pwdencrypt) + "\" ";
        }

        if(PZ.length>18){
            String serverID = PZ[18];
            if(!serverID.isEmpty())
                param = param + " serverID=\"" + escapeXmlAttr(serverID) + "\" ";
        }

        try {
            param = param + "networkIndependent=\"" + escapeXmlAttr(PZ[12]) + "\" />\n";
        } catch (Exception e) {
            param = param + "networkIndependent=\"true\" />\n";
        }

        param = param + getSpace(level + 2);
        param = param + "</device>\n";
        return param;
    }
    private String getExportXmlParent(String key, boolean start, String[] arr_tmp)
    {
        String param = "";
        if (!key.equals("")) {
            param = param + getExportXmlParentTag(key, start, arr_tmp);
        }
        return param;
    }
    private String getExportXmlParentTag(String key, boolean start, String[] arr_tmp)
    {
        String param = "";
        if (!key.equals(""))
        {
            String[] arr_tag = key.split("%%%KELVIN%%%");
            if (arr_tag.length > 1)
            {
                boolean HasLevel = false;
                if (arr_tmp != null) {
                    for (int i = 0; i < arr_tmp.length; i++) {
                        if (arr_tmp[i].equals(arr_tag[0]))
                        {
                            HasLevel = true;
                            break;
                        }
                    }
                }
                LOG(TypeDefine.LL.V, "path=" + key + ", hasLevel=" + HasLevel);
                if (!HasLevel) {
                    if (start) {
                        param = "<folder title=\"" + escapeXmlAttr(arr_tag[0]) + "\">\n";
                    } else {
                        param = "</folder>\n";
                    }
                }
                String other_key = arr_tag[1];
                for (int i = 2; i < arr_tag.length; i++) {
                    other_key = other_key + "%%%KELVIN%%%" + arr_tag[i];
                }
                if (start) {
                    param = param + getExportXmlParentTag(other_key, start, arr_tmp);
                } else {
                    param = getExportXmlParentTag(other_key, start, arr_tmp) + param;
                }
            }
        }
        return param;
    }
    private void CreateTempFile(String filename, String content) {
        try
        {
            String folderPath;
            if (PelmetraLib.SDK_API_33){
                PelmetraLib.deleteFolder(PelmetraLib.getFolderPath(mContext,"action=Download/push.lite.pelmetra.com/export"));
                folderPath = PelmetraLib.getFolderPath(mContext,"action=Download/push.lite.pelmetra.com/export&createFolder=true");
            }else {
                PelmetraLib.deleteFolder(PelmetraLib.getFolderPath(mContext,"action=export"));
                folderPath = PelmetraLib.getFolderPath(mContext,"action=export&createFolder=true");
            }
            File file = new File(folderPath);
            File gpxfile = new File(file, filename);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(content);
            writer.flush();
            writer.close();
            TempFilePath = gpxfile.getPath();
        }
        catch (IOException e) {
            e.printStackTrace();
            LOG(TypeDefine.LL.E, "generateNoteOnSD e=" + e.toString());
        }
    }

	private void SetToExport()
	{
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
		Uri cUri;
		emailIntent.setType("application/xml");

		if(PelmetraLib.SDK_API_24)
		{
			File newFile = new File(TempFilePath);
			Uri contentUri;
			try {
				emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} catch (IllegalArgumentException e) {

			}

			contentUri = FileProvider.getUriForFile(this, "push.lite.pelmetra.com.fileprovider", newFile);
			LOG("SetToExport contentUri = "+contentUri);
			cUri = contentUri;
			emailIntent.putExtra(Intent.EXTRA_STREAM, cUri);
		}
		else
		{
			LOG("SetToExport path = file://"+TempFilePath);
			cUri = Uri.parse("file://" +TempFilePath);
			emailIntent.putExtra(Intent.EXTRA_STREAM, cUri);
		}


		IsHomeKey = false;
		// 3002: export chooser request
		startActivityForResult(Intent.createChooser(
				emailIntent, getString(R.string.export)),	3002);
	}

	public void UploadXmlChoose() {

		LOG(TypeDefine.LL.D, "upload...........");
		Intent intent;
		intent = new Intent(Intent.ACTION_GET_CONTENT);
		Uri filePathUri = Uri.parse(Environment.getExternalStorageDirectory().getPath()+"/");
		intent.setDataAndType(filePathUri, "*/*");
		IsHomeKey = false;
		// 3001: import file chooser request
		startActivityForResult(Intent.createChooser(intent,
						String.format(getString(R.string.UploadDesc), getString(R.string.app_name))),
				3001);
		LOG(TypeDefine.LL.V, "upload........... go choose.");
	}

	@Override
	public void onActivityResult(
			int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		try
		{
			LOG(TypeDefine.LL.V, "Result requestCode = "+requestCode
					+"   resultCode="+resultCode);
			switch(requestCode)
			{
				case 101:
					ListReloadFlag = true;
					break;
				case 3002:	// export chooser
					Log.i("KKK", "REQUEST_CODE_PUT_XML resultCode = "+resultCode);
					LOG(TypeDefine.LL.V, "resultCode = "+resultCode);
					String mstr = TempFileName+" ";
					mstr = mstr + getString(
							(resultCode == RESULT_OK)?
									R.string.exported:R.string.exportFail);

					// Cancelling the chooser shows nothing. RESULT_OK shows the exported message
					// and any other code shows the failure message.
					if(resultCode != RESULT_CANCELED)
						PelmetraLib.showToast(this, mstr);
					break;
				case 3001:	// import file chooser
					if(resultCode == RESULT_OK)
					{
						LOG(TypeDefine.LL.V, "RESULT_OK  intent.getType() = "+intent.getType());
						String sdr = "";
						String fp;
						String srcDataString = intent.getDataString();
						LOG(TypeDefine.LL.V, "intent.getDataString() = "+intent.getDataString()
								+", getMimeType(srcDataString) = "+getMimeType(srcDataString));
						// The alert is shown only when the picker reports a type that is neither
						// application/xml nor an extension mapping to text/xml. A null type goes
						// straight to the import.
						if(intent.getType() != null
								&& !intent.getType().equals("application/xml")
								&& !getMimeType(srcDataString).equals("text/xml"))
						{
							PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.FileFormatErr);
						}
						else
						{
							if(srcDataString.indexOf("file:///") == 0)
								fp = srcDataString.replace("file:///", "");
							else
							{
								fp = "";
								Uri receivedUri = Uri.parse(srcDataString);
								LOG(TypeDefine.LL.V, "receivedUri = "+receivedUri);
								if (receivedUri != null)
								{
									InputStream is = getContentResolver().openInputStream(receivedUri);
									if (is == null)
									{
										LOG(TypeDefine.LL.E, "is == null");
										return;
									}
									String folderPath = PelmetraLib.getFolderPath(mContext,"action=EagleEyes")+"/temp.xml";
									File f = createFileFromInputStream(is, folderPath);
									is.close();

									fp = f.getPath();
								}
							}

							if(!fp.equals(""))
							{
								// Percent-escapes from the URI string are decoded so the path
								// matches the real file name.
								fp = URLDecoder.decode(fp, "UTF-8");
								// Both counters are reset because getXMLData only adds to them.
								DataCount = 0;
								UUIDDuplicateCount = 0;
								getXMLData(fp);
								if(DataCount > 0)
								{
									LOG(TypeDefine.LL.V, "getXMLData() DataCount="+DataCount);
									setPrefDeviceList();
									sdr = ""+DataCount;
									sdr += " ";
									sdr += getString((DataCount == 1)?R.string.item:R.string.items);
									sdr += " ";
									sdr += getString(R.string.UploadOkDesc);
									PelmetraLib.showToast(this, sdr);
									if(isSupportDeviceListSorting)
										isNeedDeviceListSorting = true;
									refresh();
									return;
								}
								else if(UUIDDuplicateCount > 0)
								{
									return;
								}
								else
								{
									PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.FileFormatErr);
								}
							}
							else
							{
								PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.FileFormatErr);
							}
						}
					}
					break;
				case 7001:	// HD mode
					Log.v("KKK", "HD_MODE REQUEST_CODE_PUSH_LOG_TO_LIVE resultCode="+resultCode);
					if(resultCode == RESULT_OK)
					{
						HdPushLogGoLive();
					}
					break;
				case 6001:	// storage permission
					if (PelmetraLib.hasWriteStoragePermission(mContext))
					{
						dialogMultipleSelectToExport(isMultipleSelectAllToExport);
					}
					else
					{
						String msg = getString(R.string.request_permission) + " (phone and video)";
						PelmetraLib.showToast(mContext, msg);
					}
					break;
				case 5001:	// device detail
					if(resultCode == 1)	// QR code device added
					{
						LOG("DeviceList onActivityResult...REQUEST_CODE_DEVICE_DETAIL...Add QRCode Device");
						if(intent != null)
						{
							String ipAddr = intent.getStringExtra("EDIT_DEVICE_IP");

							// Only one status request runs at a time; a second one is dropped, not
							// queued.
							if(!bSyncUUIDStatus)
							{
								bSyncUUIDStatus = true;
								GetUUIDStatusUpdateValueTask(ipAddr);
							}
						}
					}
					else if(resultCode == 4)	// device edited
					{
						LOG("DeviceList onActivityResult...REQUEST_CODE_DEVICE_DETAIL...Edit Device, changed");
						String ipAddr = intent.getStringExtra("EDIT_DEVICE_IP");
						if(oo[editSelectedIndex].IsQRCode)
						{
							if(!bSyncUUIDStatus)
							{
								bSyncUUIDStatus = true;
								GetUUIDStatusUpdateValueTask(ipAddr);
							}
						}
					}
					else if(resultCode == 5)	// QR code device added again
					{
						LOG("DeviceList onActivityResult...REQUEST_CODE_DEVICE_DETAIL...add qrcode device repeatedly");
						int add_qrcode_index = -1;
						String ipAddr = intent.getStringExtra("EDIT_DEVICE_IP");
						if(oo != null && oo.length>0)
						{
							for(int i=0;i<oo.length;i++)
							{
								if(oo[i] != null && oo[i].IP.equals(ipAddr))
								{
									add_qrcode_index = i;
									break;
								}
							}
						}
						if(add_qrcode_index > -1)
							markRepeatUUID(add_qrcode_index);
					}
					break;
			}
		}
		catch(Exception e)
		{
			LOG(TypeDefine.LL.E, "onActivityResult e="+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the URL has no extension or the extension is unknown.
	 */
	public static String getMimeType(String url) {
		String mimeType = null;
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		if (extension != null) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		}
		return mimeType;
	}

	/**
	 * Creates the folder first, then copies in 1 KB chunks and closes both streams. Returns null
	 * on IOException.
	 */
	private File createFileFromInputStream(InputStream is, String folderPath)
	{
		try
		{
			PelmetraLib.getFolderPath(mContext,
					"action=EagleEyes&createFolder=true");
			File f = new File(folderPath);
			OutputStream outputStream = new FileOutputStream(f);
			byte buffer[] = new byte[1024];
			int length = 0;
			while ((length = is.read(buffer)) > 0) {
				outputStream.write(buffer, 0, length);
			}
			outputStream.close();
			is.close();
			return f;
		}
		catch (IOException e)
		{
			LOG(TypeDefine.LL.E, "createFileFromInputStream -> "+e.toString());
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads an exported list and appends one record per new device to pref_device_list, counting
	 * new ones in DataCount and skipped duplicates in UUIDDuplicateCount. Any exception here, such
	 * as a missing data or devices element, is only logged, so the counts stay where they were.
	 */
	private void getXMLData(String fp)
	{
		try
		{
			//get input stream from file
			FileInputStream is = new FileInputStream(fp);

			//get dom data
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// feature not supported by this parser
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(is);
			Element rootElement = doc.getDocumentElement();

			//get data node and source platform
			Element dataEle = (Element)rootElement.getElementsByTagName("data").item(0);
			String PLATFORM = "Android";
			IsFromAndroid = dataEle.getAttribute("platform").equalsIgnoreCase(PLATFORM);
			LOG(TypeDefine.LL.V, "IsFromAndroid = "+IsFromAndroid);

			//get devices node
			Element devicesRoot = (Element)rootElement.getElementsByTagName("devices").item(0);
			parseXmlDataByElement(0, devicesRoot, "");
		}
		catch(Exception e)
		{
			LOG(TypeDefine.LL.E, "getXmlData e="+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Walks one level of the XML. Folders recurse with their path extended, and devices become
	 * records. An exception stops the loop at this level only, and records already appended stay
	 * in the list.
	 */
	private void parseXmlDataByElement(int iLevel, Element ele, String fPath)
	{
		try
		{
			NodeList nl = ele.getChildNodes();
			for(int i=0;i<nl.getLength();i++)
			{
				//get node
				Node n = nl.item(i);
				String nodeName = n.getNodeName();

				//get device or folder node
				if(nodeName.equalsIgnoreCase("device"))
				{
					// Record layout: "###KELVIN###" opens a record and "@@@KELVIN@@@" separates fields.
					// Field order is positional, so both branches below must append the same
					// number of fields.
					String data="###KELVIN###";
					Element deviceElement = (Element) n;
					data+=deviceElement.getAttribute("title")+"@@@KELVIN@@@";
					data+=deviceElement.getAttribute("user")+"@@@KELVIN@@@";
					data+=deviceElement.getAttribute("password")+"@@@KELVIN@@@";
					data+=deviceElement.getAttribute("ipAddress")+"@@@KELVIN@@@";
					data+=deviceElement.getAttribute("port")+"@@@KELVIN@@@";
					LOG(TypeDefine.LL.V, "--- Device["+iLevel+"] => "+deviceElement.getAttribute("title"));

					// Android exports carry a detail element with eight fields. The other branch
					// appends the same eight slots with fixed defaults so later fields keep their
					// positions.
					if(IsFromAndroid)
					{
						Element detail = (Element)
								deviceElement.getElementsByTagName("detail").item(0);
						data +=detail.getAttribute("mac")+"@@@KELVIN@@@";
						data +="false"+"@@@KELVIN@@@";
						data +=detail.getAttribute("audio")+"@@@KELVIN@@@";
						// Both resolutions share one field, joined by "&", e.g. "high&sub"; with
						// no subResolution only the high value is stored.
						if(!detail.getAttribute("subResolution").isEmpty())
						{
							data +=detail.getAttribute("highResolution")+"&";
							data +=detail.getAttribute("subResolution")+"@@@KELVIN@@@";
						}
						else
							data +=detail.getAttribute("highResolution")+"@@@KELVIN@@@";
						data +=detail.getAttribute("quality")+"@@@KELVIN@@@";
						data +="false"+"@@@KELVIN@@@";
						data +="false"+"@@@KELVIN@@@";
						data +=detail.getAttribute("networkIndependent")+"@@@KELVIN@@@";
					}
					else
					{
						data +="@@@KELVIN@@@";
						data +="false"+"@@@KELVIN@@@";
						data +="false"+"@@@KELVIN@@@";
						data +="false"+"@@@KELVIN@@@";
						data +="0"+"@@@KELVIN@@@";
						data +="false"+"@@@KELVIN@@@";
						data +="false"+"@@@KELVIN@@@";
						data +="true"+"@@@KELVIN@@@";
					}
					data += fPath+"@@@KELVIN@@@";
					String UUID = java.util.UUID.randomUUID().toString();
					data += UUID;
					PelmetraLib.updateDeviceOrderPrf(mContext, UUID, "Add");

					// The detail element is read here for every platform, so a device without one
					// throws and ends this level's loop.
					Element detail = (Element)
							deviceElement.getElementsByTagName("detail").item(0);
					data += "@@@KELVIN@@@"+ detail.getAttribute("userencrypt");
					data += "@@@KELVIN@@@"+ detail.getAttribute("pwdencrypt");
					if(detail.getAttribute("resolution").equals("high"))
						data += "@@@KELVIN@@@"+"high";
					else
						data += "@@@KELVIN@@@"+"low";
					data += "@@@KELVIN@@@"+ detail.getAttribute("serverID");

					// Only devices not already in the preferences are appended and counted;
					// duplicates only raise UUIDDuplicateCount.
					if(PelmetraLib.isUUIDDuplicateFromPref(this, (deviceElement.getAttribute("kind")).equals("3"),
							deviceElement.getAttribute("ipAddress")))
					{
						UUIDDuplicateCount++;
					}
					else
					{
						DataCount++;
						pref_device_list+=data;
					}
				}
				else if(nodeName.equalsIgnoreCase("folder"))
				{
					Element folderElement = (Element) n;
					String title = folderElement.getAttribute("title");
					//set path into folder
					String folderPath = fPath;
					// Nested folder titles are joined with "%%%KELVIN%%%"; folder B inside A gives
					// "A%%%KELVIN%%%B". Top-level devices get an empty path.
					if(!fPath.equals(""))
						folderPath += "%%%KELVIN%%%";
					folderPath += title;

					LOG(TypeDefine.LL.V, ">>> folder["+iLevel+"] => "+title+", fPath="+folderPath);

					// folder entry is built but not stored
					String data="###KELVIN###";
					data+=title;
					data+="@@@KELVIN@@@";
					data+="@@@KELVIN@@@";
					data+="@@@KELVIN@@@";
					data+="@@@KELVIN@@@";
					data+="@@@KELVIN@@@";
					data+="true";
					data+="@@@KELVIN@@@";
					data+="@@@KELVIN@@@";
					data+="@@@KELVIN@@@";
					data+="@@@KELVIN@@@";
					data+="@@@KELVIN@@@";
					data+="@@@KELVIN@@@";
					data+="@@@KELVIN@@@";
					data+="@@@KELVIN@@@";
					data+=fPath;
					data+="@@@KELVIN@@@";
					data+=java.util.UUID.randomUUID().toString();
					data+="@@@KELVIN@@@";
					data+="@@@KELVIN@@@";
					data+="@@@KELVIN@@@";
					parseXmlDataByElement(iLevel+1, folderElement, folderPath);
				}
			}
		}catch(Exception e)
		{
			LOG(TypeDefine.LL.V, "parseXmlDataByElement("+iLevel+") e="+e.toString());
			e.printStackTrace();
		}
	}

	private void connNATT(int try_count)
	{
		if(mNATT == null)
		{
			mNATT = NATTJNILib.getInstance(mContext);
		}
		// Any existing NAT socket for this uuid is closed before a new attempt.
		mNATT.closeNATSocketForHostName(no.co.uuid);

		String natt_connect_type = PelmetraLib.getHostnameConnectTypeFromPref(mContext, no.uniqueId);
		// An empty stored type becomes -1, which selects the default type 3; a stored "2" is used
		// as 2.
		int natt_connect_type_pref = natt_connect_type.isEmpty()?-1:Integer.parseInt(natt_connect_type);
		if(natt_connect_type_pref > -1)
		{
			no.NATT_TRY_CONNECTION_TYPE = natt_connect_type_pref;
		}
		else
			no.NATT_TRY_CONNECTION_TYPE = 3;

		LOG(LL.W, "TryNattThread -> NATT_TRY_CONNECTION_TYPE = "+no.NATT_TRY_CONNECTION_TYPE+", getNetworkName() = "+PelmetraLib.getNetworkName(mContext)
				+", natt_connect_type_pref = "+ natt_connect_type_pref);

		PelmetraLib.executeAsyncTask(new NattConnectTask(), new Integer[]{try_count});

	}

	/**
	 * Returns 0 on a successful connect and -999 when there is no push token, the connect fails,
	 * or an exception occurs.
	 */
	private int NattLiveConnect()
	{
		int result = -999;
		try
		{
			String PToken = PelmetraLib.GetPushTokenId(mContext);
			if(PToken == null)
				return result;

			int hole_punching_port = Integer.parseInt(no.co.Port);

			int natt_try_connection_type = no.NATT_TRY_CONNECTION_TYPE;

			String natt_server = no.co.natt_server;

			LOG(LL.W, "call HostNameConnect()...");
			NattResult nattResult = mNATT.hostNameConnectEx(no.co.uuid, hole_punching_port, PToken, natt_try_connection_type, natt_server, 0, "", "", no.IsQRCode);
			int Nrs = nattResult.result;
			int svrIP_type = 0;
			// On success a different non-empty server IP from the result replaces the stored one.
			// msg.what becomes 1 so the handler knows the server changed.
			if (Nrs == 1) {
				if (nattResult.szConnServerIP != null && !nattResult.szConnServerIP.equals("")
						&& !nattResult.szConnServerIP.equals(no.co.natt_server)) {
					no.co.natt_server = nattResult.szConnServerIP;
					svrIP_type = 1; //NATT Server IP changed
				}

				if (nattResult.nLastConnectedType == 0x30) {
					no.NATT_TRY_CONNECTION_TYPE = 2;
				} else {
					no.NATT_TRY_CONNECTION_TYPE = 1;
				}

				result = 0;
			}
			else
			{
				// On failure the server IP is resynced and the next try uses type 3.
				syncDeviceServerIPTask(no);
				no.NATT_TRY_CONNECTION_TYPE = 3;
			}

			Message msg = new Message();
			msg.what = svrIP_type;
			msg.obj = PelmetraLib.getLiveOO_clone(no);
			updateConnectedTypePrefHandler.sendMessage(msg);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	public static void GetUUIDStatusUpdateValueTask(String ipAddr) {
		PelmetraLib.executeAsyncTask(new GetUUIDStatusUpdateValueTask(), new String[]{ipAddr});
	}

	private static class GetUUIDStatusUpdateValueTask extends AsyncTask<String, Integer, String> {
		String uuids;

		@Override
		protected String doInBackground(String... params) {

			try {
				uuids = params[0];
				String url = "https://payment.service.example/cgi-bin/GetUUIDStatus.cgi?action=get_uuid_status&UUIDS="+uuids;

				return PelmetraLib.GetHttpsResponse(url, 10000);
			} catch (Exception e) {
				PelmetraLib.ELog(AppConfigure.getApplicationContext() ,"GetUUIDStatusUpdateValueTask doInBackground()", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult)
		{
			bSyncUUIDStatus = false;
			if(null != strResult)
				onPostUUIDStatusUpdateValueTask(strResult, uuids);
		}
	}

	public static void onPostUUIDStatusUpdateValueTask(String result, String uuids) {
		String []lines = result.split("\n");
		if(lines.length > 2)
		{
			if(lines[1].toUpperCase().equals("OK"))
			{
				String []uuid_array = uuids.split(",");
				for(int i=0;i<uuid_array.length;i++)
				{
					String uuid = uuid_array[i];

					String nattServer = "";
					for(String event:lines)
					{
						if(event.contains("&"))
						{
							if(uuid.equals(event.split("=")[1].split("&")[0]))
							{
								if(event.split("=")[1].split("&").length > 2)
								{
									nattServer = event.split("=")[1].split("&")[2];
								}
								break;
							}
						}
					}

					if(oo != null && oo.length>0)
					{
						try
						{
							// Devices are matched by their IP field against the uuid. On a changed
							// or empty server, the stored connect type is removed so the next
							// connNATT falls back to type 3.
							for(int j=0;j<oo.length;j++)
							{
								if(oo[j] != null && oo[j].IP.equals(uuid))
								{
									if(!nattServer.equals(oo[j].co.natt_server) || nattServer.isEmpty())
									{
										oo[j].co.natt_server = nattServer;
										PelmetraLib.SetDeviceExtraDataPref(AppConfigure.getApplicationContext(), 8, oo[j]);
										PelmetraLib.removeHostnameConnectTypePref(AppConfigure.getApplicationContext(), oo[j].uniqueId);
									}
									break;
								}
							}
						}
						catch(Exception ee)
						{
							PelmetraLib.ELog(AppConfigure.getApplicationContext() ,"onPostUUIDStatusUpdateValueTask()", ee);
						}
					}
				}
			}
		}
	}	
	
	public static void syncDeviceServerIPTask(LiveOO oo){
		// The QR-code path wins when a device is both QR code and cloud.
		if(oo.IsQRCode){
			GetUUIDStatusUpdateValueTask(oo.co.uuid);
		} else if (oo.IsCloud) {
			SyncCloudAddressBookTask(oo.co.uuid);
		}
	}
	
	public static void SyncCloudAddressBookTask(String uuid){
		PelmetraLib.executeAsyncTask(new SyncCloudAddressBookTask(), new String[]{uuid});
	}
	
	private void StartTryLiteIPCLogin(final LiveOO o,final int index){
		new Thread(new Runnable() {            	    	
    	    @Override  
    	    public void run() {
    	    	try {
    	    		LinkedHashMap<String, String> TempOO = new LinkedHashMap<String, String>();
    	    		TempOO.put("ipcLogin", "");
    	    		new TryLiteIPCLogin(mContext, o, TempOO, new TryLiteIPCLoginCallBack() {
    					
    					@Override
    					public void tryLoginComplete(LinkedHashMap<String, String> resultOO) {
    						int iErrMsg = Integer.parseInt(resultOO.get("ipcLogin_ErrMsg"));
    						int iCode = Integer.parseInt(resultOO.get("ipcLogin_Code"));
    						// The fallback action runs only for a non-200 code with a negative
    						// error; any other result counts as not supported.
    						if( iCode != 200 && iErrMsg <= -1){	 								
    							clickPbBtnItem2(index);
    	 	    	    	 } else {
    	 	    	    		showLoadingDialog(false);
    		 	    		 	PelmetraLib.showToast(mContext, R.string.notSupport);	
    	 	    	    	 }
    					}
    				});
    	    	} catch ( Exception e){}   	 
    	    }
        }).start();
	}
	
	private void resetMultiDeviceList(){
		String item_uuid = no.co.uuid;
		MultiDevDB myDB2 = new MultiDevDB(this);
		moo = myDB.QueryMain();
		if( moo != null){
			if( moo.length >= 1) {
				for(int i =0;i<moo.length;i++){
					moo[i] = myDB.QuerySub(moo[i]);
					for(int n=0; n<moo[i].childNo;n++){
						if(moo[i].MDO[n].uuid.equals(item_uuid)){
							myDB2.DelSubUUID(item_uuid);														
						}
					}
				}
			}										
		}
	}

	public static void MultiDevDBDelAllCloud(Context context)
	{	
		if(oo != null)
		{
			if(oo.length > 0)
			{
				MultiDevDB myDB = new MultiDevDB(context);
				for(int i = 0; i < oo.length; i++)
				{
					if(oo[i].IsCloud)
					{
						myDB.DelSubUUID(oo[i].uniqueId);
					}
				}
				// The database is opened and closed only when oo holds at least one entry.
				myDB.closeDB();
			}
				
		}
	}
	
	private void sortDeviceList() {
		final String sortingValue = "true";	
		// Sorting is enabled only when the preference is exactly "true"; a missing value reads as
		// "".
		boolean isChang = (settings.getString("DEVICE_LIST_SORTING", "").equals(sortingValue))?true:false;
		if( isSupportDeviceListSorting && isNeedDeviceListSorting && isChang ) 
		{
			// No sorting while isDeviceListDragItem is set.
			if (!isDeviceListDragItem)
			{
				// Cleared before sorting so one request sorts at most once.
				isNeedDeviceListSorting = false;
				String pref_order = settings.getString("PELMETRA_DEVICE_ORDER", "");
				int clearFlag = 0;
				
				// When no list is loaded and there are no cloud devices, the list is loaded just
				// for this sort and cleared again at the end, so oo stays null afterwards.
				if (oo == null && !HasCloudDevice){
					getPrefDeviceList();
					updDevListData();
					clearFlag = 1;					
				}
				
				if (!pref_order.equals("") && orderPrefValid() && oo != null)
				{
					ArrayList sortList = new ArrayList();
					for(int i=0;i<oo.length;i++){
						sortList.add(oo[i]);	
					}
					Collections.sort(sortList, new Comparator<LiveOO>() {
			        	public int compare(LiveOO o1, LiveOO o2) {
			        		return o1.Title.compareTo(o2.Title);
			            }
			        });
				
					String newOrderPrefValue ="";
					for (int i=0; i<sortList.size(); i++) {
						LiveOO item = (LiveOO)sortList.get(i);
						// The separator goes only between ids, so ids A and B give
						// "A###KELVIN###B", with no leading separator as in the device list.
						if (!newOrderPrefValue.equals("")) newOrderPrefValue += "###KELVIN###";
						newOrderPrefValue += item.uniqueId; 	
					}
					
					// Compare to check whether the value has changed
					boolean changFlag = (!newOrderPrefValue.equals(pref_order))?true:false;			
					if (changFlag){
						// Update Order Preferece value						
						settings.edit().putString("PELMETRA_DEVICE_ORDER", newOrderPrefValue).commit();						
						getPrefDeviceList();
						String newPrefDeviceList = "";
						String tempStr = "";
						int idx;
						for (int i=0; i<sortList.size(); i++) {
							LiveOO item = (LiveOO)sortList.get(i);
							if (!item.IsCloud) {
								String uniqueID = item.uniqueId;
								if (uniqueID!=null){
									// Slot 0 is skipped because the stored list starts with
									// "###KELVIN###" (see the append below), so the piece before
									// it is empty.
									for (idx=1; idx<arrDevice.length; idx++){
										// The padding below runs in a loop because replace() is
										// not overlapping: three adjacent markers become "M MM"
										// after one pass and need a second pass.
										tempStr = arrDevice[idx];
										// keep empty fields so that the split keeps their positions
										while (tempStr.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0){
											tempStr = tempStr.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");
										}
										// Field 14 of each record holds the uniqueId, so every
										// stored device record needs at least 15
										// "@@@KELVIN@@@"-separated fields.
										if (uniqueID.equals(tempStr.split("@@@KELVIN@@@")[14])){
											break;
										}
									}
								}else{
									tempStr = arrDevice[i+1];
								}
								newPrefDeviceList += "###KELVIN###" + tempStr;
							}
						}
						pref_device_list = newPrefDeviceList;
						setPrefDeviceList();
					}
				}
				if (clearFlag ==1){
					DeviceList.oo = null;
				}
			}
		}
	}
	
	private void onSearchViewQueryTextChange(String newQuery){
	}
	
	private void onNetworkCapabilitiesChanged(){
		PelmetraLib.executeAsyncTask(new GetConnIPTask(), new String[]{""});		
		// Only the first playback or live activity that is not yet finishing is closed per network
		// change.
		if (!LiveViewMobile.isDoFinish()) {
			LOG("NetworkCallback -> LiveViewMobile.GoActivityFinish()");
			LiveViewMobile.GoActivityFinish();
		}else if(!PlaybackCgi.isDoFinish()) {
			LOG("NetworkCallback -> PlaybackCgi.GoActivityFinish()");
			PlaybackCgi.GoActivityFinish();
		}else if (!PlaybackCalendar.isDoFinish()) {
			LOG("NetworkCallback -> PlaybackCalendar.GoActivityFinish()");
			PlaybackCalendar.GoActivityFinish();
		}else  if (!PlaybackList.isDoFinish()) {
			LOG("NetworkCallback -> PlaybackList.GoActivityFinish()");
			PlaybackList.GoActivityFinish();
		}else  if (!PlaybackDownload.isDoFinish()) {
			LOG("NetworkCallback -> PlaybackDownload.GoActivityFinish()");
			PlaybackDownload.GoActivityFinish();
		}
	}
	void testHTTPS() {
	}
	void testHTTPSWithCA() {
	}
	private ArrayList<String[]> getDeviceDetail(String[] arr){
		ArrayList<String[]> arrList = new ArrayList<String[]>();	    
		if (arr.length > 0){
			String[] result;
			for (int idx=1; idx<arr.length; idx++){
				String tempStr = arr[idx];
				// keep empty fields so that the split keeps their positions
				while(tempStr.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0)
					tempStr = tempStr.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");

				result = tempStr.split("@@@KELVIN@@@");
				arrList.add(result);
			}
		}
		return arrList;
	}

	/** create Push Status Toggle Btn 
	 *  
	 * */
	private void createPushStatusToggleButton(){
		
		if( oo!=null ){
			// The push toggles are built only once, while slot 0 is still null. llPushStatus and
			// tbPushStatus must hold at least oo.length entries.
			if (oo.length > 0 && llPushStatus[0] == null) {
				for (int i = 0; i < oo.length; i++) {
					llPushStatus[i] = new LinearLayout(this);
					llPushStatus[i].setOrientation(LinearLayout.HORIZONTAL);
					llPushStatus[i].setBackgroundResource(R.color.dev_item_bg);
					llPushStatus[i].setPadding(0, sc(16), 0, 0);
					llPushStatus[i].setVisibility(View.GONE);
					
					tbPushStatus[i] = new ToggleButton(this);
					tbPushStatus[i].setTextOn("");
					tbPushStatus[i].setTextOff("");
					tbPushStatus[i].setBackgroundResource(R.drawable.selector_toggle_ps);
					// PushStatusEnable must be non-null; only "true" checks the toggle.
					tbPushStatus[i].setChecked(oo[i].PushStatusEnable.equals("true")); 
					tbPushStatus[i].setEnabled(true);
					tbPushStatus[i].setFocusable(false);
					
					// Hidden toggles are still added below, so every llPushStatus[i] holds its own
					// tbPushStatus[i].
					if ((PushNotifySupportFlag) && (!oo[i].IsFolder) && (!oo[i].isPelmetraLiteIPCFlag)) {
						final ToggleButton tbStatus = tbPushStatus[i];
						final int trgId = i;
						tbStatus.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setPushStatus(trgId, tbStatus); 
							}
						});			
					}
					else
					{
						tbPushStatus[i].setVisibility(View.GONE);					
					}
					
					llPushStatus[i].addView(tbPushStatus[i] , E1_TOGGLE); 
					
					if (llListItem != null) {
						if (llListItem[i] != null) {
							llListItem[i].addView(llPushStatus[i] , E_PUSH);
						}
					}
				}

			}
		}
		
	}
	private void Push_Remove(String TargetRegID)
	{	
		String strRegID="";
		// The registration id depends on HttpPushFlag: the pref token for HTTP push, otherwise the
		// device register id.
		if (HttpPushFlag == true){
			strRegID = EagleEyes.PrefTokenID;
		}else{
			strRegID = EagleEyes.DevRegisterID;
		}			
		
		new Push_Remove(mContext, TargetRegID, strRegID, false, "sms.vendor.example");		
	}
	private void getPreviewPref(){ 
	}
	
	private void showDevRegPelmetra(){
	}
		
	 private class ReceiptConfirmTask extends AsyncTask<String, String, String> {
			int count=0;
			String index="";
			
			protected String doInBackground(String... input_split) {
				String key = "";
				try{
					key = input_split[0];
					index = input_split[1];
				
					SharedPreferences settings = mContext.getSharedPreferences("CLOUD_CONSUME_RESULT",  Context.MODE_PRIVATE);
					// The stored data is appended to the query string as it is, without encoding.
					String data = settings.getString("data"+index, "");
					count = settings.getInt("count", 0);
					
					String uri = "https://payment.vendor.example/cgi-bin/ReceiptConfirm.cgi?SESSIONID="+PelmetraLib.UrlEncode(key);
					uri+= data;
					LOG("ReceiptConfirmTask index="+index);					
					
					return PelmetraLib.GetHttpResponse(uri, null, null);
					
				} catch (Exception e){
					return null;
		    	}
		     }
		    
			protected void onPostExecute(String result) { 
				try{
					LOG("ReceiptConfirmTask strResult="+result); 
					LOG("iResponseStatusCode = "+PelmetraLib.iResponseStatusCode); 
					if (result !=null){
						
						String tmp1        = "Receipt-Confirm-Result=";
						String okStr    = PelmetraLib.getCgiVal(result, tmp1);
						LOG("VS: okStr = "+okStr);
						// Only on OK is the pending count reduced and slot "data"+index emptied;
						// any other reply leaves the saved receipt in place.
						if (okStr.equals("OK")){
							mContext.getSharedPreferences("CLOUD_CONSUME_RESULT", Context.MODE_PRIVATE).edit()
								.putInt("count", count-1)
								.putString("data"+index, "")
								.commit();
						}
					}
				} catch (Exception e){
		    		PelmetraLib.ELog(mContext, "ReceiptConfirmTask onPostExecute()", e);						    			
		    	}
			}
	 }
	 /**
	  * 檢查重複新增對應的QRCode item，捲動到該處並標記被重複新增處
	  * @param addQRCodeIndex ： 欲新增的QRCode 陣列索引值
	  * */
	 private void markRepeatUUID(int addQRCodeIndex) {

		 try{
			 // An index past the end of oo returns without scrolling, toast or mark.
			 if( addQRCodeIndex > oo.length-1 ){
				 return ;
			 }
			 // 1. get Repeat Item information
			 View view = llContentList.getChildAt((addQRCodeIndex * 2) +1);
			 // List children alternate, so item i is child 2*i+1 and the next child is 2*i+2. For
			 // index 3 these are children 7 and 8.
			 View viewPostion = llContentList.getChildAt((addQRCodeIndex * 2)+2);

			 int itemHeight = Math.abs(view.getTop() - viewPostion.getBottom());
			 int viewH = (svContentList.getHeight()/2);
			 int maxinTheMiddlePos = 0;
			 // This is how many items fit in the upper half of the scroll view. For example, 600 /
			 // 150 = 4, so indexes 4 and up are scrolled toward the middle and 0 to 3 stay at
			 // scroll 0.
			 String maxinTheMiddlePosStr = String.valueOf(viewH/itemHeight);
			 int maxinTheMiddle = Integer.parseInt(maxinTheMiddlePosStr);
			 // 2. Add Scroll Postion 
			 if( (addQRCodeIndex+1) > maxinTheMiddle ){
				 maxinTheMiddlePos = Math.abs(viewH - view.getTop()) + itemHeight /2 ;
			 }

			 if (maxinTheMiddlePos > -1) {
				 svContentList.smoothScrollTo(0, maxinTheMiddlePos);
			 }
			 PelmetraLib.showToast(mContext, R.string.UUID_Duplicate);
			 // 3. Mark Repeat information
			 markRepeatAddQRCodeIndex = addQRCodeIndex;
			 displayItemTouchDownBg(addQRCodeIndex, true);
		 } catch (Exception e){
			 PelmetraLib.ELog(this, "markRepeatUUID()", e);
		}
	 }

    private class AutoUpgradeTask extends AsyncTask<String, Integer, String> {

        String AutoUpgrading_ControlFlow = "";
        String AutoUpgrading_ControlStep = "";
        String AutoUpgrading_SyncString = "SyncString";
        String uniqueId = "";
        String strResult = "";
        int UpgradeVersion = 0;
        int index = -1;
        LiveOO auo;

        @Override
        protected String doInBackground(String... params) {
            try {
                AutoUpgrading_ControlFlow = params[0];
                AutoUpgrading_ControlStep = params[1];
                uniqueId = params[2];
                UpgradeVersion = Integer.parseInt(params[3]);
                index = getContentListIndex(uniqueId);

                if (index <= -1) {
                    return "-1";
                }

                if (oo[index].IsCloud || oo[index].IsQRCode) //EZCloud, QRCode
                    auo = PelmetraLib.getLiveOO_clone(no);
                else //Local
                    auo = PelmetraLib.getLiveOO_clone(oo[index]);

                while (!isCancelled()) {
                    String flow = getFlow();
                    String step = getStep();

                    if (!RUNING) {
                        flow = "exit";
                    }

                    if (flow.equalsIgnoreCase("CheckNewVersion")) { // [ Check New Version ]
                        if (step.equalsIgnoreCase("1") || step.equalsIgnoreCase("2")) {
                            String uri = "http://" + auo.URI + "/cgi-bin/supervisor/LastFirmware.cgi";
                            if (step.equalsIgnoreCase("2")) {
                                uri += "?action=check";
                            }
                            LOG(LL.V, "doInBackground -> uri = " + uri);
                            strResult = PelmetraLib.GetHttpResponse(uri, auo.LoginAuth, auo);
                            publishProgress(Integer.parseInt(step));
                            setStep("");
                        } else if (step.equalsIgnoreCase("3")) {
                            Thread.sleep(2 * 1000); //sleep 2 sec
                            String uri = "http://" + auo.URI + "/cgi-bin/supervisor/LastFirmware.cgi";
                            LOG(LL.V, "doInBackground -> uri = " + uri);
                            strResult = PelmetraLib.GetHttpResponse(uri, auo.LoginAuth, auo);
                            publishProgress(Integer.parseInt(step));
                            setStep("");
                        } else if (step.equalsIgnoreCase("sleep")) {
                            Thread.sleep(1 * 1000); //sleep 1 sec
                        }
                    }
                    else if (flow.equalsIgnoreCase("AutoUpgrade")) { // [ Auto Upgrading ]
                        if (step.equalsIgnoreCase("1")) {
                            String uri = "http://" + auo.URI + "/cgi-bin/supervisor/";
                            if (UpgradeVersion == 1) //Type=1
                                uri += "LastFirmware.cgi?action=upgrade";
                            else
                                uri += "Firmware.cgi?action=auto_upgrade&command=upgrade_all";
                            LOG(LL.V, "doInBackground -> uri = " + uri);
                            strResult = PelmetraLib.GetHttpResponse(uri, auo.LoginAuth, auo);
                            publishProgress(Integer.parseInt(step));
                            setStep("");
                        }
                    }
                    else if (flow.equalsIgnoreCase("GetDownloadPercent")) { // [ Get Download Percent ]
                        if (step.equalsIgnoreCase("1")) {
                            Thread.sleep(3 * 1000); //sleep 3 sec
                            String uri = "http://" + auo.URI + "/cgi-bin/supervisor/";
                            if (UpgradeVersion == 1) //Type=1
                                uri += "LastFirmware.cgi";
                            else
                                uri += "Firmware.cgi?action=auto_upgrade&command=get_download_percent";
                            LOG(LL.V, "doInBackground -> uri = " + uri);
                            strResult = PelmetraLib.GetHttpResponse(uri, auo.LoginAuth, auo);
                            publishProgress(Integer.parseInt(step));
                            setStep("");
                        }
                    }
                    else if (flow.equalsIgnoreCase("upgradeProgress")) { // [ Upgrade Progress ]
                        if (step.equalsIgnoreCase("1")) {
                            Thread.sleep(3 * 1000); //sleep 3 sec
                            String uri = "http://" + auo.URI + "/cgi-bin/supervisor/Firmware.cgi?action=get&information=progress";
                            LOG(LL.V, "doInBackground -> uri = " + uri);
                            strResult = PelmetraLib.GetHttpResponse(uri, auo.LoginAuth, auo);
                            publishProgress(Integer.parseInt(step));
                            setStep("");
                        }
                    }
                    else if (flow.equalsIgnoreCase("exit")) {
                        LOG("doInBackground -> AutoUpgradeTask Exit, URI = " + auo.URI);
                        cancel(true);
                    }
                }
            } catch (Exception ex) {
                PelmetraLib.ELog(mContext, "AutoUpgradeTask doInBackground()", ex);
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            boolean ExitFlag = false;
            try {
                String flow = getFlow();
                int step = progress[0];
                LOG("onProgressUpdate -> flow = " + flow + ", step = " + step + ", URI = " + auo.URI);

                /* [ Check New Version ] */
                if (flow.equalsIgnoreCase("CheckNewVersion")) {
                    if ((step == 1 || step == 2 || step == 3) && PelmetraLib.isErr(mContext, strResult))
                        ExitFlag = true;
                    if (step == 1) {
                        String time = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "time=");
                        mCacheSysTime = System.currentTimeMillis();
                        sNewVersionTime = time;
                        setStep("2");
                    } else if (step == 2) {
                        setStep("3");
                    } else if (step == 3) {
                        String time = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "time=");
                        if (sNewVersionTime.equals(time)) {
                            long dif = System.currentTimeMillis() - mCacheSysTime;
                            if (dif > checkFWUpdateTimeout*1000) {
                                LOG("Firmware upgrade fail.");
                                PelmetraLib.showToast(mContext, R.string.fw_upgrade_failed);
                                ExitFlag = true;
                            } else
                                setStep("3");
                        } else {
                            String status = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "status=");
                            String version = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "version=");

                            if (status.equals("lastfirmwareavailable") || status.indexOf("download") >= 0) {
                                showLoadingDialog(false);
                                String msg = PelmetraLib.ReplaceString(mContext.getString(R.string.newFwUpgrade), "%newfw%", version);
                                PelmetraLib.NewAlertDialogBuilder(mContext)
                                        .setTitle(auo.Title)
                                        .setMessage(msg)
                                        .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                setExit();
                                            }
                                        })
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                setFlow("AutoUpgrade");
                                                setStep("1");
                                            }
                                        })
                                        .show();
                                setStep("sleep");
                            } else if (status.equals("islastfirmware")) {
                                PelmetraLib.showToast(mContext, R.string.fwVerLatest);
                                closeHasNewVersion();
                                ExitFlag = true;
                            } else if (status.equals("checkfail")) {
                                PelmetraLib.showToast(mContext, R.string.fw_upgrade_failed);
                                ExitFlag = true;
                            } else { // any other status is shown as it is
                                PelmetraLib.showToast(mContext, status);
                                closeHasNewVersion();
                                ExitFlag = true;
                            }
                        }
                    }
                }
                /* [ Auto Upgrading ] */
                else if (flow.equalsIgnoreCase("AutoUpgrade")) {
                    if (step == 1) {
                        if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                            index = getContentListIndex(uniqueId);
                            tvInfoStatus[index].setText(R.string.fwUpgrading);
                            oo[index].IsAutoUpgrading = true;
                            if (UpgradeVersion == 1) { //Type=1
                                oo[index].HasNewVersion = false;
                                PelmetraLib.SetDeviceExtraDataPref(mContext, 5, no);
                                ivHasNewVer[index].setVisibility(View.GONE);
                                llPreview[index].setOnClickListener(null);
                            }
                            setFlow("GetDownloadPercent");
                            setStep("1");
                        }
                        else {
                            String msg = "(" + oo[index].Title + ") " + getString(R.string.fw_upgrade_failed);
                            PelmetraLib.showToast(mContext, msg);
                            setExit();
                        }
                    }
                }
                /* [ Get Download Percent ] */
                else if (flow.equalsIgnoreCase("GetDownloadPercent")) {
                    if (step == 1) {
                        if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                            index = getContentListIndex(uniqueId);
                            LOG("GetDownloadPercent -> strResult = " + strResult);
                            LOG("GetDownloadPercent -> index = " + index + ", UpgradeVersion = " + UpgradeVersion);
                            if (UpgradeVersion == 1) { //Type=1
                                String status = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "status=");
                                if (status.indexOf("fail") != -1) {
                                    LOG("GetDownloadPercent -> fail");
                                    oo[index].IsAutoUpgrading = false;
                                    tvInfoStatus[index].setText(oo[index].DeviceTypeName);
                                    String msg = "(" + oo[index].Title + ") " + getString(R.string.fw_upgrade_progress_failed);
                                    PelmetraLib.showToast(mContext, msg);
                                    setExit();
                                } else if (status.indexOf("finish") != -1 || status.equals("islastfirmware")) {
                                    LOG("GetDownloadPercent -> finish");
                                    oo[index].IsAutoUpgrading = false;
                                    if (oo[index].IsCloud)//EZCloud
                                        tvInfoStatus[index].setText("EaZy " + oo[index].co.device_type);
                                    else
                                        tvInfoStatus[index].setText(oo[index].DeviceTypeName);
                                    String msg = "(" + oo[index].Title + ") " + getString(R.string.fw_upgrade_reboot);
                                    PelmetraLib.showToast(mContext, msg);
                                    setExit();
                                } else {
                                    String[] s1 = status.split(" ");
                                    String s = (s1[0].equals("")) ? "" : s1[0].toLowerCase();
                                    String p = ((s1.length > 1) ? s1[1] : "0").replace("%", "");
                                    String msg = (s.equals("upgradestart")) ? s : s + " " + p + "%";
                                    tvInfoStatus[index].setText(msg);
                                    LOG("GetDownloadPercent -> run - > s = " + s + ", p = " + p);
                                    setStep("1");
                                }
                            } else { //Type=0
                                int p = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Percent=", "0"));
                                LOG(LL.I, "Download... p=" + p + "%");
                                if (p > 99) { //Start AutoUpgrading
                                    LOG(LL.I, "Download Finish!!!");
                                    setFlow("upgradeProgress");
                                    setStep("1");
                                }
                                else { //Now Downloading
                                    LOG(LL.I, "Download... ");
                                    float p2 = p/2; //Download: (0 ~ 50%)
                                    tvInfoStatus[index].setText(getString(R.string.fwUpgrading)+" "+((int)p2)+"%");
                                    setStep("1");
                                }
                            }
                        }
                        else {
                            PelmetraLib.showToast(mContext, R.string.fw_upgrade_progress_failed);
                            setExit();
                        }
                    }
                }
                /* [ upgradeProgress ] */
                else if (flow.equalsIgnoreCase("upgradeProgress") && step == 1) {
                    if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                        index = getContentListIndex(uniqueId);
                        String Finished = PelmetraLib.getCgiVal(strResult, "Finished=");
                        LOG(LL.I, "??? Finished="+Finished);
                        if (Finished.equals("1")) { //Finished
                            LOG(LL.I, "Finish!!!");
                            oo[index].IsAutoUpgrading = false;
                            tvInfoStatus[index].setText("EaZy " + oo[index].co.device_type);
                            setExit();
                        }
                        else { //Upgrading
                            LOG(LL.I, "Upgrading... ");
                            float p1 = 0; //Upgrading: (50% ~ 100%)
                            int Total = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Total=", "0"));
                            int Index = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Index=", "0"));
                            String[] FileType = {"xml=", "kernel=", "boot=", "img="};
                            int Percent = Integer.parseInt(PelmetraLib.getCgiValWithDefaultArr(strResult, FileType, "0"));
                            if (Total == 0 || Index < 1)
                                p1 = 0;
                            else
                                p1 = (Index - 1) * 100 / Total;
                            float p2 = Percent/Total;
                            float p = (p2 + p1)/2 + 50;
                            LOG(LL.I, "Upgrading... p=" + ((int)p) + "%"+"  p0="+Percent+", p1="+((int)p1)+", p2="+((int)p2));
                            tvInfoStatus[index].setText(getString(R.string.fwUpgrading)+" "+((int)p)+"%");
                            setStep("1");
                        }
                    }
                    else {
                        PelmetraLib.showToast(mContext, R.string.fw_upgrade_progress_failed);
                        setExit();
                    }
                }

                if (ExitFlag) {
                    showLoadingDialog(false);
                    setExit();
                }
            } catch (Exception ex) {
                PelmetraLib.ELog(mContext, "AutoUpgradeTask onProgressUpdate()", ex);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                LOG(LL.I, "AutoUpgradeTask result = " + result);
            } catch (Exception ex) {
                PelmetraLib.ELog(mContext, "AutoUpgradeTask onPostExecute()", ex);
            }
        }


        private String getFlow() {
            synchronized (AutoUpgrading_SyncString) {
                return AutoUpgrading_ControlFlow;
            }
        }

        private String getStep() {
            synchronized (AutoUpgrading_SyncString) {
                return AutoUpgrading_ControlStep;
            }
        }

        private void setFlow(String flow) {
            synchronized (AutoUpgrading_SyncString) {
                AutoUpgrading_ControlFlow = flow;
            }
        }

        private void setStep(String step) {
            synchronized (AutoUpgrading_SyncString) {
                AutoUpgrading_ControlStep = step;
            }
        }

        private void setStepNext() {
            synchronized (AutoUpgrading_SyncString) {
                int step = Integer.parseInt(getStep());
                step++;
                setStep(String.valueOf(step));
            }
        }

        private void setExit() {
            synchronized (AutoUpgrading_SyncString) {
                setFlow("exit");
            }
        }
    }

    private class GetClearHddPercentTask extends AsyncTask<Integer, Integer, String> {

        int itemIndex = 0;

        @Override
        protected String doInBackground(Integer... params) {
            try {
                itemIndex = params[0];
                String uri = "http://" + oo[itemIndex].URI + "/Login.cgi";
                LOG(LL.V, "GetClearHddPercentTask uri=" + uri);
                return PelmetraLib.GetHttpResponseQuick(uri, oo[itemIndex].LoginAuth, oo[itemIndex]);
            }
            catch (Exception ex) {
                PelmetraLib.ELog(mContext, "GetClearHddPercentTask doInBackground()", ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                LOG(LL.I, "GetClearHddPercentTask strResult=" + result);

                if (result != null && !PelmetraLib.isErrNoToast(result)) {
                    if (oo != null && oo.length > itemIndex && oo[itemIndex].IsHddClearing) {
                        String status = PelmetraLib.getCgiVal(result, "Hdd-Status=");
                        if (status.equals("") || status.indexOf("Ready") >= 0) { //HDD Clear Completed
                            oo[itemIndex].IsHddClearing = false;
                            tvInfoStatus[editSelectedIndex].setText(oo[itemIndex].DeviceTypeName);
                        }
                        else { //HDD Clearing
                            if (!status.equals("Progress") && !status.equals("Formatting") && !status.equals("Scanning")) {
                                try {
                                    String[] splits = status.split(" ");
                                    status = splits[0].split("-")[0] + " " + (oo[itemIndex].IsNVR ? "Internal" : "HDD") + " " + splits[1] + " " + splits[3] + "%";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            tvInfoStatus[itemIndex].setText(status);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2 * 1000); // sleep 2 sec
                                        clearHddPercentHandler.sendEmptyMessage(itemIndex);
                                    } catch (Exception e) {
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
            catch (Exception ex) {
                PelmetraLib.ELog(mContext, "GetDownloadPercentTask onPostExecute()", ex);
            }
        }
    }
	
	/**
	 * Polls firmware install progress for item params[0] and reposts itself through
	 * upgradeProgressHandler until the device reports Finished=1.
	 */
	private class UpgradeProgressTask extends AsyncTask<Integer, Integer, String>
	{
		int itemIndex = 0;
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				String strResult = null;
				itemIndex = params[0];
				String uri = "http://" + oo[itemIndex].URI + "/cgi-bin/supervisor/Firmware.cgi?action=get&information=progress";
				LOG(LL.V, "UpgradeProgressTask uri=" + uri);
				strResult = PelmetraLib.GetHttpResponseQuick(uri, oo[itemIndex].LoginAuth, oo[itemIndex]);
				return strResult;
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "UpgradeProgressTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				int p = 0;
				LOG(LL.I, "UpgradeProgressTask strResult=" + strResult);
				if(strResult !=null && !PelmetraLib.isErrNoToast(strResult))
				{
					String strFinished = PelmetraLib.getCgiVal(strResult, "Finished=");
					LOG(LL.I, "??? Finished=" + strFinished);
					boolean bFinished = strFinished.equals("1") ? true : false;
					if(bFinished)
					{
						LOG(LL.I, "Finish!!!");
						oo[itemIndex].IsAutoUpgrading = false;
						tvInfoStatus[itemIndex].setText("EaZy " + oo[itemIndex].co.device_type);
						// 3: NAT traversal login
						if (oo[itemIndex].LoginMethod == 3)
						{
							CloseNattConn(oo[itemIndex].co.uuid);
						}
						return;
					}
					
					LOG(LL.I, "Upgrading... ");
					String strTotal = PelmetraLib.getCgiValWithDefault(strResult, "Total=", "0");
					String strIndex = PelmetraLib.getCgiValWithDefault(strResult, "Index=", "0");
					String strSendBytes = PelmetraLib.getCgiValWithDefaultArr(strResult, new String[]{"xml=", "kernel=", "boot=", "img="}, "0");
					
					int total = Integer.parseInt(strTotal);
					int index = Integer.parseInt(strIndex);
					int sb = Integer.parseInt(strSendBytes);
					
					int p0 = 0; // files percent
					int p2 = 0; // bytes percent
					
					if(total != 0 && index >= 1)
						p0 = (index-1) * 100 / total;
					if(total != 0)
						p2 = sb / total;
					// Download fills the first half of the bar because its percent is halved. This
					// step fills the second half, so p runs from 50 to 100. For example, with
					// Total=4, Index=2 and 100 sent, p0=25, p2=25 and p=75.
					p = (p0 + p2) / 2 + 50; // total progress, 50: upload
					LOG(LL.I, "Upgrading... p=" + p + "%  p0=" + sb + ", p1=" + p0 + ", p2=" + p2);
					tvInfoStatus[itemIndex].setText(getString(R.string.fwUpgrading) + " " + p + "%");
				}
				
				LOG(LL.I, "Upgrading... run()...");				
				// The next poll runs 3 seconds later even when the reply was null or an error.
				// Polling stops only on Finished=1, or when an exception comes before this point,
				// such as a non-numeric Total, Index or byte count.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							Thread.sleep(3000);
							upgradeProgressHandler.sendEmptyMessage(itemIndex);
						}
						catch (Exception e)
						{
						}
					}

				}).start();
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "UpgradeProgressTask onPostExecute()", e);
			}
		}
	}
	
	/**
	 * Polls download progress for item params[0]. params[1] is 1 for auto upgrade, which reads a
	 * status text from LastFirmware.cgi, or 0 for manual, which reads Percent=.
	 */
	private class GetDownloadPercentTask extends AsyncTask<Integer, Integer, String>
	{
		int itemIndex = 0;
		int iAutoUpgrade = 0; //0: Manual, 1: Auto
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				String strResult = null;
				String uri = "";
				itemIndex = params[0];
				iAutoUpgrade = params[1];
				
				if(iAutoUpgrade == 1)
				{
					uri = "http://" + no.URI + "/cgi-bin/supervisor/" + "LastFirmware.cgi";
				}
				else
				{
					uri = "http://" + oo[itemIndex].URI + "/cgi-bin/supervisor/" + "Firmware.cgi?action=auto_upgrade&command=get_download_percent";
				}

				LOG(LL.V, "GetDownloadPercentTask uri=" + uri);
				strResult = PelmetraLib.GetHttpResponseQuick(uri, oo[itemIndex].LoginAuth, oo[itemIndex]);
				return strResult;
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "GetDownloadPercentTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(LL.I, "GetDownloadPercentTask strResult=" + strResult);
				// In both modes a null or error reply ends polling, since no further message is
				// posted.
				if(strResult !=null && !PelmetraLib.isErrNoToast(strResult))
				{
					if(iAutoUpgrade == 1)
					{
						// Lowercased so "fail", "finish" and "islastfirmware" match whatever the
						// reply's case.
						String r = strResult.toLowerCase(Locale.getDefault());
						String strStatus = PelmetraLib.getCgiVal(r, "status=");
						if (strStatus.indexOf("fail") != -1)
						{
							oo[itemIndex].IsAutoUpgrading = false;
							tvInfoStatus[itemIndex].setText(getString(R.string.downFail));
						}
						else if (strStatus.indexOf("finish") != -1 || strStatus.equals("islastfirmware"))
						{
							oo[itemIndex].IsAutoUpgrading = false;
							if(oo[itemIndex].IsCloud)
							{
								tvInfoStatus[itemIndex].setText("EaZy " + oo[itemIndex].co.device_type);
								if (oo[itemIndex].LoginMethod == 3)
									CloseNattConn(oo[itemIndex].co.uuid);
							}
							else
							{
								tvInfoStatus[itemIndex].setText(oo[itemIndex].DeviceTypeName);
							}
						}
						else
						{
							String status0 = "";
							if(strStatus == null || strStatus.equals(""))
								status0 = "";
							else
								status0 = strStatus.split(" ")[0].toLowerCase();
							
							String status1 = "0"; // percent
							// A status with no second word shows as 0%.
							if( strStatus.split(" ").length > 1)
								status1 = strStatus.split(" ")[1];
							
							status1 = status1.replace("%", "");
							// "upgradestart" is shown without a percent.
							if(status0.equals("upgradestart"))
								strStatus = status0;
							else
								strStatus = status0 + " " + status1 + "%";
							
							tvInfoStatus[itemIndex].setText(strStatus);
							
							Message msg = new Message();
							msg.what = itemIndex;
							msg.arg1 = iAutoUpgrade;
							// what and arg1 carry the item and the mode, so the next poll runs in
							// the same mode.
							downloadPercentHandler.sendMessageDelayed(msg, 3000);
							LOG(LL.I, "Download... run()...");
						}
					}
					else
					{
						String strPercent = PelmetraLib.getCgiValWithDefault(strResult, "Percent=", "0");
						int percent = Integer.parseInt(strPercent);
						LOG(LL.I, "Download... p=" + percent + "%");
	
						// Above 99 the download counts as done and polling passes to
						// upgradeProgressHandler. This task is not posted again.
						if(percent > 99)
						{
							LOG(LL.I, "Download Finish!!!");
							upgradeProgressHandler.sendEmptyMessage(itemIndex);
						}
						else
						{
							LOG(LL.I, "Download... ");
							// Halved so the download shows 0 to 49 percent and UpgradeProgressTask
							// carries on from 50.
							percent = percent / 2;
							tvInfoStatus[itemIndex].setText(getString(R.string.fwUpgrading) + " " + percent + "%");
							
							Message msg = new Message();
							msg.what = itemIndex;
							msg.arg1 = iAutoUpgrade;
							downloadPercentHandler.sendMessageDelayed(msg, 3000);
							LOG(LL.I, "Download... run()...");
						}
					}
				}
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "GetDownloadPercentTask onPostExecute()", e);
			}
		}
	}
	
	/**
	 * Switches push notification on the device for item params[0]. On success it records the item
	 * as registered in DevRegPelmetra.
	 */
	private class SetPushStatusTask extends AsyncTask<Integer, Integer, String>
	{
		int itemIndex = 0;
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				String strResult = null;
				itemIndex = params[0];
				String devType;
				
				boolean PushEnabled = no.PushStatusEnable.equals("true") ? true : false;
				if(EagleEyes.DevRegisterID == null && !HttpPushFlag)
					EagleEyes.updatePref(mContext); 

				// With HttpPushFlag set, the stored HTTP token and the "PELMETRA" type are used.
				// Otherwise the FCM registration ID is used, refreshed by updatePref above if it
				// was missing.
				String devToken = (HttpPushFlag) ? getPrefHttpTokenID() : EagleEyes.DevRegisterID;
				devType = (HttpPushFlag) ? "PELMETRA" : "FCM";

				LOG(LL.I, "SetPushStatusTask => " + HttpPushFlag + ", devType=" + devType + ", tokenID=" + devToken);

				// Without a token nothing is sent. onPostExecute then takes the null-result path
				// and flips the toggle back.
				if (devToken == null)
					return null;
				
				String cgiParams = "";
				// The request asks for the opposite of the current state: ON when push is off, OFF
				// when it is on.
				cgiParams += "action="+ ((PushEnabled == false) ? "ON" : "OFF");
				cgiParams += "&SystemAlert="+1;
				cgiParams += "&TokenID="+devToken;
				cgiParams += "&Sound="+"OFF";
				cgiParams += "&MachineName="+Base64CoderPush.encodeString(arrTitle[itemIndex]);
				cgiParams += "&MultiLanguage=" + "ON";
				cgiParams += "&DeviceType=" + devType;
				cgiParams += "&LockTime="+PelmetraLib.getPhoneLocalSecs();
				LOG("/cgi-bin/Notify.cgi?"+cgiParams);
				String UserType = "supervisor";
				// Power user is checked before normal user. With neither flag set, the supervisor
				// path is used.
				if(no.PowerUserFlag)
				{
					UserType = "power";
				}
				else if(no.NormalUserFlag)
				{
					UserType = "user";
				}
				String uri = "";
				
				if(no.NewPushMethod)
				{
					uri = "http://"+no.URI+"/cgi-bin/"+ UserType + "/" + "Notify.cgi"+"?";
					uri += cgiParams;
				}
				else
				{
					uri = "http://"+no.URI+"/cgi-bin/"+ UserType + "/" + "SMSServer.cgi"+"?";
					// The older endpoint takes the whole Notify.cgi query Base64-encoded inside an
					// SMSServer redirect.
					cgiParams = Base64Coder.encodeString("/cgi-bin/Notify.cgi?"+cgiParams); 
					cgiParams = "action=redirect&data=" + cgiParams;
					uri += cgiParams;
				}
				LOG(LL.V, "SetPushStatusTask uri=" + uri);
				strResult = PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
				return strResult;
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "SetPushStatusTask doInBackground("+itemIndex+")", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			ToggleButton tbPushStatusTemp = null;
			try
			{
				LOG(LL.I, "SetPushStatusTask["+itemIndex+"] strResult = " + strResult);
				showLoadingDialog(false);
				
				tbPushStatusTemp = tbPushStatus[itemIndex];
				// Re-enabled first so the toggle can be used again whatever the result.
				if (tbPushStatusTemp !=null)
					tbPushStatusTemp.setEnabled(true);;
					
				// close nat connection
				if ((no.IsCloud || no.IsQRCode) && no.LoginMethod == 3)
				{
					CloseNattConn(no.co.uuid);
				}
				
				// The timeout check reads the status code of the last request before the reply
				// itself is looked at.
				if(PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
				{
					PelmetraLib.showToast(mContext, R.string.push_status_switch_err);
				}
				else if(strResult == null)
				{
					if(PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_FORBIDDEN || PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_NOT_FOUND)
					{
						PelmetraLib.showToast(mContext, R.string.errInvalidUserLevel);	
					}
					else
					{
						// For cloud or QR-code devices, a failed request resets LoginMethod to 0.
						if(no.IsCloud || no.IsQRCode)
							no.LoginMethod = 0;
						
						PelmetraLib.showToast(mContext, R.string.push_status_switch_err);
					}
				}
				else if(PelmetraLib.isErrNoToast(strResult))
				{
					// Only the first line of the error reply selects the message.
					String s[] = strResult.split("\n");
					LOG("s[0] = " + s[0]);
					
					if(s[0].equals("-7"))
					{
						PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.errInvalidUserLevel));
					}
					else if(s[0].equals("-49"))
					{
						PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.MaxPushVideo));
					}
					else if(s[0].equals("403"))
					{
						PelmetraLib.showToast(mContext, R.string.errInvalidUserLevel);	
					}
					else
					{
						PelmetraLib.showToast(mContext, R.string.push_status_switch_err);
					}
				}
				else
				{
					if (no.IsCloud) setCloudToggleBtn(itemIndex, 11);
					else setToggleBtn(itemIndex, 11);
					
					// DevRegPelmetra has only MAX_ITEM_NUM slots, so larger indexes are not
					// recorded.
					if(itemIndex < DevRegPelmetra.length)
					{
						DevRegPelmetra[itemIndex] = "1";
						Push_Prefs.setRegPelmetra(mContext, DevRegPelmetra);
					}
					
					removeInvalidPush(no.MAC, 1);
					
					// This is true only when the request turned push ON.
					if (PelmetraLib.SDK_API_33
							&& !PelmetraLib.hasNotificationPermissions(mContext)
							&& (!no.PushStatusEnable.equals("true") ? "ON" : "OFF").equals("ON")) // action:ON to Enable: hints Show Warning dialog.
					{
						// warn about denied notification permission on android 13+
						showWarningDialog(R.string.msg_notification_permission_deny);
					}
					return;
				}
				
			}
			catch(RuntimeException e){
				PelmetraLib.ELog(mContext, "SetPushStatusTask onPostExecute("+itemIndex+")", e);
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "SetPushStatusTask onPostExecute("+itemIndex+")", e);
			}
			// Every path except success reaches this line, because success returns early. The
			// toggle is flipped back to show that the state did not change.
			if (tbPushStatusTemp != null) {
				tbPushStatusTemp.setChecked(!tbPushStatusTemp.isChecked());
			}
		}
	}
	
	/**
	 * Unlinks this phone's push token from the cloud account. Only a non-error reply clears the
	 * local cloud login state and cloud devices.
	 */
	private class CloudLogoutTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				String strResult = null;
				String uriAPI = "";
				uriAPI = "https://payment.cloudpay.example/cgi-bin/pay.cgi?action=unlink_phone" + "&account_id=" +  PelmetraLib.pref_cloud_username;
				
				String TokenIDTemp = PelmetraLib.GetPushTokenId(mContext);
				
				uriAPI = uriAPI + "&phone_token_id=" + TokenIDTemp;
				LOG(LL.V, "CloudLogoutTask uriAPI=" + uriAPI);
				strResult = PelmetraLib.GetHttpsResponse(uriAPI);
				return strResult;
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "CloudLogoutTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			if(strResult != null)
			{
				if(PelmetraLib.isErr(mContext, strResult))
				{
					LOG(LL.E, "strResult = " + strResult);
				}
				else
				{
					LOG(LL.V, "CloudLogoutTask OK!!! strResult = " + strResult);
					PelmetraLib.pref_cloud_login_status = "logout";
					// commit() writes the logout status synchronously before cloud prefs and cloud
					// devices are cleared and the list is reloaded.
					settings.edit().putString("CLOUD_LOGIN_STATUS", "logout").commit();
					CloudManager.ResetCloudPref(mContext);
					MultiDevDBDelAllCloud(mContext);
					loadDevList();
				}
			}
			else
			{
				LOG(LL.E, "xx CloudLogoutTask strResult=null");
			}
		}
	}
		
	/**
	 * Trades a random client key for a server key to build the session ID that is passed with
	 * params[0] to ReceiptConfirmTask.
	 */
	private class ReceiptGetKeyTask extends AsyncTask<String, Integer, String>
	{
		/**
		 * KEY is drawn once per task instance, so each exchange uses a fresh value.
		 */
		String KEY = "K" + new SecureRandom().nextDouble();
		String index = "";
		
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				String strResult = null;				
				index = params[0];
				
				String apiUri = "";
				apiUri = "https://payment.cloudpay.example/cgi-bin/GetKey.cgi" + "?KEY=" + KEY;
				LOG("ReceiptGetKeyTask uri=" + apiUri);
				strResult = PelmetraLib.GetHttpResponse(apiUri, null, null);
				return strResult;
			}
			catch (Exception e) {return null;}
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG("GetKeyTask strResult=" + strResult);
				// Any failure in doInBackground gives null, and then no confirm task is started.
				if(strResult != null)
				{
					String KEY2 = strResult.trim();
					LOG("KEY2 = " + KEY2);

					// The session ID is Base64 of the MD5 of this key and the server's reply
					// joined by "_". The reply is trimmed first so surrounding whitespace does not
					// change the hash.
					String md5Str = PelmetraLib.getMD5Str(KEY + "_" + KEY2);
					LOG("md5Str = " + md5Str);

					String SessionID = Base64Coder.encodeString(md5Str);
					LOG("SessionID = " + SessionID);

					receiptConfirmTask = new ReceiptConfirmTask();
					PelmetraLib.executeAsyncTask(receiptConfirmTask, SessionID, index);
				}
			}
			catch (Exception e) {
				PelmetraLib.ELog(mContext, "GetKeyTask onPostExecute()", e);
			}
		}
	}

////////////////////////////////////////////////////////////////////////////////////////
// cloud address tab
// 
    public class SyncAddressBookTask extends AsyncTask<String, Void, String> {

        String SyncTime="0";
        @Override
        protected String doInBackground(String... keys)
        {
            String result = null;
            
            try {
                LOG( "CheckSyncResponseBackRunnable... Go~~~222");
                SyncTime=getCloudSyncTime();
                LOG(TypeDefine.LL.V,  "--- --- Sync. task time=" + SyncTime + " --- ---");

                String uriAPI = "https://addressbook.example/cgi-bin/addressbook.cgi";
                uriAPI += "?action=sync";  //fixed
                uriAPI += "&version=1";    //addressbook version
                uriAPI += "&account_id=" + PelmetraLib.pref_cloud_username;
                uriAPI += "&password="   + PelmetraLib.pref_cloud_password;
                uriAPI += "&phone_token_id=" + (HttpPushFlag?EagleEyes.PrefTokenID:EagleEyes.DevRegisterID);
                uriAPI += "&sync_type=android";
                uriAPI += "&last_sync_time=" + SyncTime;
                // the password is masked in the log
                LOG(TypeDefine.LL.V,  "SyncAddressBookTask uriAPI=" + uriAPI.replace("&password=" + PelmetraLib.pref_cloud_password, "&password=***"));

                result = PelmetraLib.GetHttpsResponse(uriAPI);

            } catch(Exception e) {
                LOG(TypeDefine.LL.E,  "SyncAddressBookTask e="+e.toString());
                PelmetraLib.ELog(mContext, "SyncAddressBookTask doInBackground()", e);
            }
            return result;
        }
        
        @Override
        protected void onPostExecute(String result)
        {

        	try {
        		LOG(TypeDefine.LL.V,  "--- --- CheckSyncResponseBack=" + CheckSyncResponseBack + " --- ---");

        		if(CheckSyncResponseBack)
        			return;
        		else
        			CheckSyncResponseBack = true;

        		if(ShowEzSyncTag) {
        			((TextView) findViewById(R.id.tvListTileEZSync)).setVisibility(View.GONE);
        			ShowEzSyncTag = false;
        		}

        		LOG(TypeDefine.LL.V,  "--- --- Sync. task return! --- ---");
        		LOG(TypeDefine.LL.I,  "--- --- onPostExecute result=" + result);

        		if(result != null && !PelmetraLib.isErr(mContext, result)) {

        			ArrayList<LiveOO> notSyncItemList = new ArrayList<>();

        			// add not Sync Item
        			String[] info = PrefCloudDevListBackup.split("###KELVIN###");
        			LiveOO getco = null;
        			if(info.length >= 2) {
        				for (int j = 1; j < info.length; j++) {
 							String[] tmp = info[j].split("@@@KELVIN@@@");
        					if( tmp[6].equals("true") || tmp[11].equals("true") ) {
        						getco = new LiveOO();
        						getco.uuid = tmp[12];
        						getco.MAC = tmp[5];
        						notSyncItemList.add(getco);
        					}
        				}
        			}

        			for(int idx = 0; idx < notSyncItemList.size(); idx++) {
        				LiveOO mCo = notSyncItemList.get(idx);
        		    	if( result.indexOf("item."+mCo.uuid+"=") == -1 ) {
        		    			Push_Remove(mCo.MAC);
        		    	}
        			}
        			
        			// back old pref
        			AddressBookResultBackup = result;
        			PrefCloudDevListBackup = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN","");

        			cloudManager = new CloudManager(mContext);
        			HasCloudDevice = cloudManager.SetCloudInfo(result);

        		} else {
                    // sync failed
					if(result == null) {
						ShowFailedSync(true);
					}else{
						String[] s = result.split("\n");
						if(s.length >= 2 && s[0].equals("-3") && s[1].contains("Password error")){
							PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.eazy_auth_fail_and_logout));
							cloudLogoutTask = new CloudLogoutTask();
							PelmetraLib.executeAsyncTask(cloudLogoutTask, new Integer[]{0});

							return;
						}
					}
        		}

        		LOG("go updateDevList()");
        		if( isSupportDeviceListSorting ) isNeedDeviceListSorting = true;
        		updateDevList();
        	} catch (RuntimeException e) {
        		PelmetraLib.ELog(mContext, "SyncAddressBookTask onPostExecute()", e);
        	} catch(Exception e) {
        		PelmetraLib.ELog(mContext, "SyncAddressBookTask onPostExecute()", e);
        	}
        }
    }

    private class SetPushStatusConfigTask extends AsyncTask<Integer, Integer, String> {
        int itemIndex = 0;

        @Override
        protected String doInBackground(Integer... idx)
        {
            try {
                itemIndex = idx[0];
                String uri = "http://" + no.URI + "/cgi-bin/user/Config.cgi?action=set&Notification.Log.Push.Action=ON";
                LOG(TypeDefine.LL.V, "SetPushStatusConfigTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
            } catch(Exception e) {
                PelmetraLib.ELog(mContext, "SetPushStatusConfigTask doInBackground()", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult)
        {
            LOG(TypeDefine.LL.I, "SetPushStatusConfigTask strResult=" + strResult);
            if(!PelmetraLib.isErr(mContext, strResult)) {
                setPushStatusTask = new SetPushStatusTask();
                PelmetraLib.executeAsyncTask(setPushStatusTask, new Integer[]{itemIndex});
            } else {
                showLoadingDialog(false);
                final ToggleButton tbPush = tbPushStatus[itemIndex];
                if(tbPush != null) {
                    tbPush.setEnabled(true);
                    tbPush.setChecked( no.PushStatusEnable.equals("true") );
                }
                // close the NAT connection opened for this device
                if((no.IsCloud || no.IsQRCode) && no.LoginMethod == 3) {
                    CloseNattConn(no.co.uuid);
                }

                String[] s = strResult != null ? strResult.split("\n") : new String[]{""};
                LOG("s[0] = " + s[0]);
                if(s[0].equals("-7")) {
                    PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.errInvalidUserLevel));
                } else if(s[0].equals("-49")) {
                    PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.MaxPushVideo));
                } else if(s[0].equals("403")) {
                    PelmetraLib.showToast(mContext, R.string.errInvalidUserLevel);
                } else {
                    PelmetraLib.showToast(mContext, R.string.push_switch_err);
                }
            }
        }
    }

    public class DeleteEaZyItemTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... keys)
        {
            String result = null;
            
            try {
                String strAccoutID = keys[0];
                
                String uriAPI = "https://addressbook.example/cgi-bin/addressbook.cgi";
                uriAPI += "?action=update&account_id=" + PelmetraLib.pref_cloud_username;
                uriAPI += "&password="       + PelmetraLib.pref_cloud_password;
                uriAPI += "&phone_token_id=" + (HttpPushFlag?EagleEyes.PrefTokenID:EagleEyes.DevRegisterID);
                uriAPI += "&data=" + Base64Coder.encodeString(strAccoutID);
                uriAPI += "&sync_type=android";
                
                // the password is masked in the log
                LOG(TypeDefine.LL.V, "DeleteEaZyItemTask uriAPI=" + uriAPI.replace("&password=" + PelmetraLib.pref_cloud_password, "&password=***"));
                result = PelmetraLib.GetHttpsResponse(uriAPI);
            } catch(Exception e) {
                PelmetraLib.ELog(mContext, "DeleteEaZyItemTask doInBackground()", e);
            }
            return result;
        }
        @Override
        protected void onPostExecute(String result)
        {
            LOG(TypeDefine.LL.I, "DeleteEaZyItemTask result=" + result);
            showLoadingDialog(false);
            
            if(result != null && !PelmetraLib.isErrNoToast(result)) {
                PelmetraLib.showToast(mContext, R.string.DevDelOk);
                try {
                    if(!no.MAC.equals("") && (no.IsNVR || no.IsDVR)) {
                        BitmapCacheManager mCacheMgr = new BitmapCacheManager(mContext);
                        mCacheMgr.deleteByUniqueId(no.uniqueId);
                    }
                } catch(Exception e) {}

                if(canDeleteExtraData(no)) {
                    //free pref data
                    PelmetraLib.delDeviceExtraDataPref(DeviceList.this, no);

                    //free setting cache
                    LiveCacheInfo.DelCacheInfo(DeviceList.this, no);
                }
                
                //free pref data (cloud->p2p)
                PelmetraLib.delCloudExtraDataPref(DeviceList.this, no.co);
                
                PelmetraLib.removeChannelTitlePref(mContext, no.uniqueId);
                PelmetraLib.removeHostnameConnectTypePref(mContext, no.uniqueId);
                cloudManager.RemoveCloudItem(no.co.uuid);
                hasListChanged = true;
                
                resetMultiDeviceList();

                loadDevList();

                // no device left: restart the list
                if("".equals(pref_device_list) && HasCloudDevice == false) {
                    IsHomeKey = false;
                    startActivity(new Intent(mContext, DeviceList.class));
                    DeviceList.this.finish();
                }
                
            } else {
                PelmetraLib.showToast(mContext, R.string.deleteFail);
            }
        }
    }

    private class Snap793 extends AsyncTask<Integer, Integer, byte[]> {
        int itemIndex = 0;
        int ChIndex=2;
        @Override
        protected byte[] doInBackground(Integer... idx)
        {
            try {
                itemIndex = idx[0];
                ChIndex = idx[1];
                String sSnapParam = PelmetraLib.getSnapshotParam(oo[itemIndex], ChIndex);
                return PelmetraLib.GetHttpBitmap("http://"+oo[itemIndex].URI+"/cgi-bin/guest/Video.cgi?media=JPEG" + sSnapParam, oo[itemIndex].LoginAuth);
            } catch(Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(byte[] bits)
        {
            try {
                Bitmap bitmap = null;
                if (bits != null)
                {
                    bitmap = BitmapFactory.decodeByteArray(bits, 0, bits.length);
                    showContentItemPreview(itemIndex, ChIndex, bitmap);
                }
                else {
                    showContentItemPreview(itemIndex, ChIndex, bitmap);
                }


            } catch(Exception e) {}
        }
    }

    private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
        int itemIndex = 0;
        
        @Override
        protected String doInBackground(Integer... idx)
        {
            try {
                itemIndex = idx[0];
                String uri = "http://" + oo[itemIndex].URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel=" + PelmetraLib.GetChannelSpaceStr(oo[itemIndex].VideoChNum);
                LOG(TypeDefine.LL.V, "CapabilityTask uri=" + uri);
                return PelmetraLib.GetHttpResponseQuick(uri, oo[itemIndex].LoginAuth, oo[itemIndex]);
            } catch(Exception e) {
                return null;
            }
        }
        
        @Override
        protected void onPostExecute(String strResult)
        {
            LOG(TypeDefine.LL.I, "CapabilityTask strResult=>" + strResult);
            try {
                if(strResult!=null) {
                    // check whether each channel is an IP channel
                    if(oo[itemIndex].IsHybrid) {
                        oo[itemIndex].IsNvrCh = new boolean[oo[itemIndex].VideoChNum];
                        for(int i=0; i<oo[itemIndex].VideoChNum; i++) {
                            int j = i+1;
                            String strRet = PelmetraLib.getCgiVal(strResult, "Capability.Video.SourceType.CH" + j + "=");
                            oo[itemIndex].IsNvrCh[i] = strRet.equals("IP");
                        }

                    }
                }
                
                oo[itemIndex].IsHybridGotCapability=true;
                
                getSnapshot(itemIndex);
            } catch(Exception e) {}
        }
    }

    private class SnapTask extends AsyncTask<String, Integer, byte[]> {
        int itemIndex = 0;
        long iLoginKey = 0;
        @Override
        protected byte[] doInBackground(String... res)
        {
            try {
                itemIndex = Integer.parseInt(res[0], 10);
                LoginKey[itemIndex] = System.currentTimeMillis();
                iLoginKey = LoginKey[itemIndex];
                return PelmetraLib.GetHttpBitmap("http://" + oo[itemIndex].URI + "/cgi-bin/guest/Video.cgi?media=JPEG" + res[1], oo[itemIndex].LoginAuth);
            } catch(Exception e) {
                return null;
            }
        }
        @Override
        protected void onPostExecute(byte[] respMsg)
        {
            try {
                // ignore results of outdated requests
                if (iLoginKey == 0 || LoginKey[itemIndex] == 0 || iLoginKey != LoginKey[itemIndex]) return;

                Bitmap bitmap = null;
                if(respMsg != null && PelmetraLib.ByteToString(respMsg).indexOf("ERROR:") == -1) {
                    bitmap = BitmapFactory.decodeByteArray(respMsg, 0, respMsg.length);
                }
                showContentItemPreview(itemIndex, bitmap);


            } catch (OutOfMemoryError e) {
                LOG(TypeDefine.LL.E, mContext.getClass().getSimpleName() + "_SnapTask onPostExecute(" + itemIndex + ")_" + e.toString());
                LOG(TypeDefine.LL.E, "dump -> SnapTask[" + itemIndex + "] => " + PelmetraLib.ByteToString(respMsg));
                e.printStackTrace();
            } catch(RuntimeException e) {
                LOG(TypeDefine.LL.E, "e=" + e.toString());
                e.printStackTrace();
            } catch(Exception e) {
                LOG(TypeDefine.LL.E, "e=" + e.toString());
                e.printStackTrace();
            }
        }
    }

    private class GetAlarmSystemTask extends AsyncTask<Integer, Integer, String> {

        int itemIndex = 0;

        @Override
        protected String doInBackground(Integer... idx) {
            try {
                itemIndex = idx[0];
                String uri = "http://" + no.URI + "/cgi-bin/supervisor/AlarmSystem.cgi?action=get&operate=arm";
                LOG(TypeDefine.LL.V, "GetAlarmSystemTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
            } catch(Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            try {
                LOG(TypeDefine.LL.I, "GetAlarmSystemTask strResult=" + strResult);
                if(strResult != null) {
                    String strRet = PelmetraLib.getCgiValWithDefault(strResult, "Arm=", "OFF");
                    tbArm[itemIndex].setChecked( strRet.equals("ON") );
                    llArm[itemIndex].setVisibility(View.VISIBLE);
                }

                
                showLoadingDialog(false);
                if(hasArmDevice){
                	if(listGetArm.size()>0)
                		listGetArm.remove(0);
                	if(listGetArm.size()>0)//send handler if still has data
                		GetArmListHandler.sendEmptyMessage(0);
            	}

            } catch(Exception e) {
            }
        }
    }

    private class SetAlarmSystemTask extends AsyncTask<Integer, Integer, String> {

        int itemIndex = 0;

        @Override
        protected String doInBackground(Integer... idx) {
            try {
                itemIndex = idx[0];
                String value = tbArm[itemIndex].isChecked() ? "on" : "off";
                String uri = "http://" + no.URI + "/cgi-bin/supervisor/AlarmSystem.cgi?action=set&operate=arm&value=" + value;
                LOG(TypeDefine.LL.V, "SetAlarmSystemTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
            } catch(Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            try {
                LOG(TypeDefine.LL.I, "SetAlarmSystemTask strResult=" + strResult);
                final String strRet = tbArm[itemIndex].isChecked() ? "ARM" : "DISARM";
                PelmetraLib.showToast(mContext, strRet);
                showLoadingDialog(false);
            } catch(Exception e) {
            }
        }
    }

    

    private class PushVideoOffTask extends AsyncTask<Integer, Integer, String> {
        String myMachineName;
        String myURI;
        String myAuth;
        boolean myPushMethod;
        LiveOO myOO;
        int offType = 0;
        String strResult = "";

        PushVideoOffTask(String aMachineName, String aURI, String aAuth, boolean pushMethod, LiveOO oo) {
            myMachineName = aMachineName;
            myURI = aURI;
            myAuth = aAuth;
            myPushMethod = pushMethod;
            myOO = PelmetraLib.getLiveOO_clone(oo);
        }

        @Override
        protected String doInBackground(Integer... i) {
            try {
                if (!PelmetraLib.isNetworkAvailable(mContext)) return "";
                if (myMachineName.equals("")) return "";
                int k = 1;
                boolean boo = true;
                while (k != 0) {
                    String param = "action=" + "OFF";
                    param += "&Sound=" + "OFF";
                    param += "&MachineName=" + myMachineName;
                    param += "&MultiLanguage=" + "ON";
                    param += "&LockTime=" + PelmetraLib.getPhoneLocalSecs();

                    if (HttpPushFlag) {
                        String prefCloudToken = EagleEyes.PrefTokenID;
                        param += "&TokenID=" + prefCloudToken;
                        param += "&DeviceType=PELMETRA";
                    } else {
                        if (EagleEyes.DevRegisterID == null) EagleEyes.updatePref(mContext);
                        param += "&TokenID=" + EagleEyes.DevRegisterID;
                        param += "&DeviceType=FCM";
                    }
                    if (offType > 0) {
                        if (boo) {
                            if (offType == 1) {
                                param += "&SystemAlert=1";
                                k = 0;
                            } else if (offType == 2) {
                                k = 0;
                            }
                            boo = false;
                        } else {
                            param += "&SystemAlert=1";
                            k = 0;
                        }
                    } else {
                        if (boo) {
                            if (!myOO.PushVideoEnable.equals("true")) {
                                param += "&SystemAlert=1";
                                k = 0;
                            } else if (!myOO.PushStatusEnable.equals("true")) {
                                k = 0;  // exit while loop
                            }

                            boo = false;
                        } else {
                            param += "&SystemAlert=1";
                            k = 0;
                        }
                    }

                    String prefixURI = myPushMethod ?
                            "http://" + myURI + "/cgi-bin/supervisor/Notify.cgi?":
                            "http://" + myURI + "/cgi-bin/supervisor/SMSServer.cgi?action=redirect&data=";
                    String uri = myPushMethod ? prefixURI + param : prefixURI + Base64Coder.encodeString("/cgi-bin/Notify.cgi?" + param);
                    LOG(TypeDefine.LL.V, "PushVideoOffTask uri=" + uri);
                    LOG(TypeDefine.LL.V, "Data=/cgi-bin/Notify.cgi?" + param);
                    URL url = new URL(uri);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setConnectTimeout(15000);
                    con.setReadTimeout(15000);
                    con.setRequestMethod("GET");
                    con.setRequestProperty("Connection", "close");
                    con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    con.setRequestProperty("Accept", "*/*");
                    if (myAuth != null && myAuth.length() > 0)
                        con.setRequestProperty("Authorization", "Basic " + myAuth);
                    if (myOO != null && myOO.IsCloud)
                        con.setRequestProperty("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
                    con.setDoInput(true);
                    // ============================
                    int iCode = con.getResponseCode();
                    strResult = "";
                    if (iCode == 200) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        StringBuilder sb = new StringBuilder();
                        String inputLine;
                        try {
                            while ((inputLine = in.readLine()) != null) {
                                sb.append(inputLine).append("\n");
                            }
                            in.close();
                        } catch (Exception e) {}

                        strResult = sb.toString();
                    }

                    if (k == 0 || iCode != 200) break;
                }
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "PushVideoOffTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String s) {
            LOG(TypeDefine.LL.I, "PushVideoOffTask strResult = " + s);

            if (myOO != null && PelmetraLib.isNetworkAvailable(mContext) && (myOO.IsCloud || myOO.IsQRCode)) {
                if (myOO.LoginMethod == 3) CloseNattConn(myOO.co.uuid);

                if (myOO.IsCloud && offType == 0) {
                    delEaZySyncToServer(myOO);
                }
            }

            if (offType > 0) {
                showLoadingDialog(false);
            }

            if (!PelmetraLib.isErrNoToast(s)) {
                if (offType > 0) removeInvalidPush(no.MAC, offType);
                else if (offType == 0) removeInvalidPush(no.MAC, 3);
            }
        }
    }

    private class SetPushVideoTask extends AsyncTask<Integer, Integer, String> {
        int ST1;

        @Override
        protected String doInBackground(Integer... i) {
        	try{
        		ST1=i[0];
                boolean pStatus = no.PushVideoEnable.equals("true");
                String toggleFlag = pStatus ? "OFF" : "ON";

                if (EagleEyes.DevRegisterID == null && !HttpPushFlag) EagleEyes.updatePref(mContext);
                String prefTokenId = HttpPushFlag ? getPrefHttpTokenID() : EagleEyes.DevRegisterID;
                String devType = HttpPushFlag ? "PELMETRA" : "FCM";
                LOG(TypeDefine.LL.I, "PushNotifyTask => " + HttpPushFlag + ", devType=" + devType + ", tokenID=" + prefTokenId);
                if (prefTokenId == null) return null;

                String param = "action=" + toggleFlag;
                param += "&TokenID=" + prefTokenId;
                param += "&Sound=" + "OFF";
                param += "&MachineName=" + Base64CoderPush.encodeString(arrTitle[ST1]);
                param += "&MultiLanguage=" + "ON";
                param += "&DeviceType=" + devType;
                param += "&LockTime=" + PelmetraLib.getPhoneLocalSecs();
                LOG("/cgi-bin/Notify.cgi?" + param);

                no.iCGIRetCode = 200;
                // Turn notification guard ON before enabling push
                if (!pStatus) {
                    String uri = "http://" + no.URI + "/cgi-bin/user/Config.cgi?action=set&Notification.Guard=ON";
                    String strResult = PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
                    if (no.iCGIRetCode != 200) return strResult;
                }

                // Switch push video
                String level = "supervisor";
                if (no.PowerUserFlag)
                    level = "power";
                else if (no.NormalUserFlag)
                    level = "user";
                String prefixURI = no.NewPushMethod ?
                        "http://" + no.URI + "/cgi-bin/" + level + "/Notify.cgi?":
                        "http://" + no.URI + "/cgi-bin/" + level + "/SMSServer.cgi?action=redirect&data=";
                String uri = no.NewPushMethod ? prefixURI + param : prefixURI + Base64Coder.encodeString("/cgi-bin/Notify.cgi?" + param);

                LOG(TypeDefine.LL.V, "PushNotifyTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
        	}
        	catch (Exception e) {
            	PelmetraLib.ELog(mContext, "PushNotifyTask doInBackground(" + ST1 + ")", e);
            	return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
        	ToggleButton tb = null;
            try{
                LOG(TypeDefine.LL.I, "PushNotifyTask[" + ST1 + "] strResult = " + strResult);
                if (oo[ST1].LoginMethod ==3) CloseNattConn(no.co.uuid);
                showLoadingDialog(false);
                tb = tbPushVideo[ST1];
                tb.setEnabled(true);
                if (PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    if ((no.IsCloud || no.IsQRCode) && no.LoginMethod == 3) CloseNattConn(no.co.uuid);
                    PelmetraLib.showToast(mContext, R.string.push_switch_err);
                }
                else if (strResult == null) {
                    if (PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_FORBIDDEN || PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_NOT_FOUND) {
                        PelmetraLib.showToast(mContext, R.string.errInvalidUserLevel);
                    } else {
                        if (no.IsCloud || no.IsQRCode) {
                            if ( no.LoginMethod == 3) CloseNattConn(no.co.uuid);
                            oo[ST1].LoginMethod = 0;
                        }
                        PelmetraLib.showToast(mContext, R.string.push_switch_err);
                    }
                }
                else if (!PelmetraLib.isErrNoToast(strResult)) {
                    if (no.IsCloud) setCloudToggleBtn(ST1, 6);
                    else setToggleBtn(ST1, 6);
                    if (ST1 < DevRegPelmetra.length) {
                        DevRegPelmetra[ST1] = "1";
                        Push_Prefs.setRegPelmetra(mContext, DevRegPelmetra);
                    }

                    if (tb.isChecked()) {
                        LOG(TypeDefine.LL.V, "tb.isChecked()=" + tb.isChecked() + ", go to => DevXmlPushOnTask()");
                    } else {
                        if (oo[ST1].LoginMethod == 3) CloseNattConn(no.co.uuid);
                    }
                    boolean checked = !no.PushVideoEnable.equals("true");
                    if (checked != tb.isChecked()) tb.setChecked(checked);
                    removeInvalidPush(no.MAC, 2);

                    // Warn when push is being turned on without notification permission
                    if (PelmetraLib.SDK_API_33 && !PelmetraLib.hasNotificationPermissions(mContext)) {
                        if (( (!no.PushVideoEnable.equals("true")) ? "ON" : "OFF").equals("ON")) {
                            showWarningDialog(R.string.msg_notification_permission_deny);
                        }
                    }
                    return;
                } else {
                    String s[] = strResult.split("\n");
                    LOG("s[0] = " + s[0]);
                    if (s[0].equals("-7"))
                        PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.errInvalidUserLevel));
                    else if (s[0].equals("-49"))
                        PelmetraLib.showAlarmDialog(mContext, getString(R.string.alert), getString(R.string.MaxPushVideo));
                    else if (s[0].equals("403")) PelmetraLib.showToast(mContext, R.string.errInvalidUserLevel);
                    else PelmetraLib.showToast(mContext, R.string.push_switch_err);
                }
            }
            catch (RuntimeException e) {PelmetraLib.ELog(mContext, "PushNotifyTask onPostExecute(" + ST1 + ")", e);}
            catch (Exception e) {PelmetraLib.ELog(mContext, "PushNotifyTask onPostExecute(" + ST1 + ")", e);}
            if (tb != null) {
                tb.setChecked(!tb.isChecked());
            }
        }
    }
    
    private class ResetEaZyDeviceTask extends AsyncTask<Integer, Integer, String> {
        int index;

        @Override
        protected String doInBackground(Integer... i) {
            try{
            	index = i[0];
                String uri = "http://" + no.URI + "/cgi-bin/user/Config.cgi?action=reset";
                uri += "&command=ignore";
                LOG(TypeDefine.LL.V, "ResetEaZyDeviceTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
            }catch (Exception e) {
            	return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
        	 try{
        		 LOG(TypeDefine.LL.V, "ResetEaZyDeviceTask strResult=" + strResult);
                 if (strResult == null || !PelmetraLib.isErrNoToast(strResult)) {
                     delEaZySyncToServer(index);
                 } else {
                	 showLoadingDialog(false);
                	 PelmetraLib.showToast(mContext, R.string.deleteFail);
                 }
                 if (no.LoginMethod == 3) CloseNattConn(no.co.uuid);
             } catch (Exception e) {
                 PelmetraLib.ELog(mContext, "ResetEaZyDeviceTask onPostExecute()", e);
             }
        }
    }
    
    private class PlaybackCheckTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... i) {
        	try{
        		String level = no.SuperFlag ?		"supervisor":"power";
	            String uri = "http://" + no.URI + "/cgi-bin/" + level + "/NetworkBk.cgi?action=query&type=list_type_set";
	            LOG(TypeDefine.LL.V, "PlaybackCheckTask uri=" + uri);
	            return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
        	}catch (Exception e) {
        		PelmetraLib.ELog(mContext, "PlaybackCheckTask doInBackground()", e);
        		return null;
        	}
        }

        @Override
        protected void onPostExecute(String strResult) {
        	try{
        		LOG(TypeDefine.LL.I,"strResult="+strResult);
        		showLoadingDialog(false);
        		if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                    GotoPlaybackTimerbar();
                }
                else if ((no.IsCloud || no.IsQRCode) && no.LoginMethod == 3) {
                    CloseNattConn(no.co.uuid);
                    PelmetraLib.showToastHttpErr(mContext, no);
                }
                else if (PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    PelmetraLib.showToast(mContext, R.string.timeout);
                }
                else if (strResult == null) {
                    if (no.SuperFlag || no.PowerUserFlag) {
                        showEagleEyesWebSite(R.string.devNoSupportFunc, "http://www.vendor.example");
                    } else {
                        PelmetraLib.showAlertDialogOK(DeviceList.this, R.string.alert, R.string.noAuthority);
                    }
                }
                else if (no.iCGIRetCode == 403) {
                    PelmetraLib.showToast(mContext, R.string.errInvalidUserLevel);
                }
        	}catch (Exception e) {
        		PelmetraLib.ELog(mContext, "PlaybackCheckTask onPostExecute()", e);
            }
        }
    }
    private class NattConnectTask extends AsyncTask<Integer, Integer, String> {
    	int index = 0;
        @Override
        protected String doInBackground(Integer... i) {
        	index = i[0];
            String sRet = null;
            try {
            	LOG(TypeDefine.LL.I, "NattConnectTask NattLiveConnect()...");
                int iCode = NattLiveConnect(); // 0: success
                if (iCode==0){
                    sRet = "OK";
                }
            }
            catch(Exception e1){
                e1.printStackTrace();
            }
            return sRet;
        }
        @Override
        protected void onPostExecute(String strResult) {
        	try{
        		if(strResult!=null){
                    // NATT connected: use the local tunnel port, then check for a new version
                    isCheckVersionNattConnect = true;
                    String port = mNATT.getVirtualServerPortForHostName(no.co.uuid) + "";
                    no.URI = "127.0.0.1:"+port;
                    no.IP = "127.0.0.1";
                    no.Port = port;
                    no.NATT_EN = true;
                    no.LoginMethod = 3;
                    LOG(TypeDefine.LL.W, "NATT ok then Re-login to => "+no.URI);
                    iNewVersionMode = 1;
                    autoUpgradeTask=new AutoUpgradeTask();
                    PelmetraLib.executeAsyncTask(autoUpgradeTask, new String[]{"CheckNewVersion", "1", oo[index].uniqueId,"1"});
                }else{
                	showLoadingDialog(false);
                    PelmetraLib.NewAlertDialogBuilder(DeviceList.this)
                          .setIcon(R.drawable.ic_dialog_alert_holo_light)
                          .setTitle(R.string.alert).setMessage(R.string.log_nat_fail)
                          .setPositiveButton(android.R.string.ok,
                                  new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {

                              }
                          }).show();
                }
        	}catch(Exception e){
        		e.printStackTrace();
        	}
         }
    }

	private class HTTPSTestTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			testHTTPS();
			return null;
		}
	}
	private class GetConnIPTask extends AsyncTask<String, Integer, String> {
		String ip;
		@Override
		protected String doInBackground(String... params) {
			try
			{
				String uri = "https://api.ipify.org?format=text";
				LOG("GetConnIPTask -> uri = "+uri);
				String strResult = PelmetraLib.GetHttpsResponse(uri,10000);

				return strResult;
			} catch (Exception e) {
				PelmetraLib.ELog(AppConfigure.getApplicationContext(),"GetConnIPTask doInBackground()", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG("GetConnIPTask -> strResult = "+strResult);
			try
			{
				if (PelmetraLib.iResponseStatusCode == 200 && null != strResult)
				{
					String [] res=strResult.split("\n");
					ip = res[0];
					PelmetraLib.NetworkConnIP =ip;
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(AppConfigure.getApplicationContext(),"GetConnIPTask doInBackground()", e);
			}
		}
	}
	private class DevXmlPushOnTask extends AsyncTask<Integer, Integer, String> {
		int itemIndex = 0;
		@Override
		protected String doInBackground(Integer... params) {
			try
			{
				itemIndex = params[0];
				String uri = "http://"+no.URI+"/cgi-bin/user/Config.cgi?action=set&Notification.Guard=ON";
				LOG(LL.V, "DevXmlPushOnTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"DevXmlPushOnTask doInBackground()", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			try
			{
				LOG(LL.I, "DevXmlPushOnTask strResult="+strResult);
				if(null == strResult)
					tbPushVideo[itemIndex].setChecked(false);
				if(no.LoginMethod == 3)
					CloseNattConn(no.co.uuid);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext,"DevXmlPushOnTask onPostExecute()", e);
			}
		}
	}
	private class CheckNewVersionTask extends AsyncTask<Integer, Integer, String> {
		int itemIndex = 0;
		@Override
		protected String doInBackground(Integer... params) {
			try
			{
				itemIndex = params[0];
				String uri = "http://"+no.URI+"/cgi-bin/supervisor/LastFirmware.cgi";
				if(iNewVersionMode == 2)
					uri = uri+"?action=check";
				LOG(LL.V, "CheckNewVersionTask("+ iNewVersionMode +") uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			try{
				LOG(LL.I, "CheckNewVersionTask("+ iNewVersionMode +") strResult="+strResult);
				if(PelmetraLib.isErr(mContext, strResult)){
					showLoadingDialog(false);
					return;
				}
				String sTemp= "",sTime = "";
				sTemp = strResult.toLowerCase(Locale.getDefault());
				sTime = PelmetraLib.getCgiVal(sTemp, "time=");
				// Mode 1: read current firmware time, mode 2: trigger the check, mode 3: poll until the time changes
				if(iNewVersionMode == 1){
					mCacheSysTime = System.currentTimeMillis();
					sNewVersionTime = sTime;
					iNewVersionMode = 2;
					PelmetraLib.executeAsyncTask(new CheckNewVersionTask(), new Integer[]{itemIndex});
				}else if(iNewVersionMode == 2){
					iNewVersionMode=3;
					handlerDelayCheckNewVersionTask.sendEmptyMessageDelayed(itemIndex, 2000);
				}else if(iNewVersionMode == 3){
					if(!sNewVersionTime.equals(sTime))
					{
						sTemp = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "status=");
						String sFwName = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "version=");

						showLoadingDialog(false);
						if(sTemp.equals("lastfirmwareavailable") || sTemp.indexOf("download") >= 0){
							showHasNewVersion(sFwName, itemIndex);
						}else if(sTemp.equals("islastfirmware")){
							PelmetraLib.showToast(mContext, R.string.fwVerLatest);
							closeHasNewVersion();
							CloseNattConn(oo[itemIndex].co.uuid);
						}else if(sTemp.equals("checkfail")){
							PelmetraLib.showToast(mContext, R.string.upgradeFail);
							CloseNattConn(oo[itemIndex].co.uuid);
						}else{
							PelmetraLib.showToast(mContext, sTemp);
							closeHasNewVersion();
							CloseNattConn(oo[itemIndex].co.uuid);
						}
					}
					else
					{
						long ll = System.currentTimeMillis() - mCacheSysTime;
						LOG("System.currentTimeMillis() = " + System.currentTimeMillis() + ", mCacheSysTime = " + mCacheSysTime + ", exeTime = " + ll);
						if(ll > (checkFWUpdateTimeout * 1000))
						{
							LOG("Firmware upgrade fail.");
							showLoadingDialog(false);
							PelmetraLib.showToast(mContext, R.string.upgradeFail);
						}
						else
							handlerDelayCheckNewVersionTask.sendEmptyMessageDelayed(itemIndex, 2000);
					}
				}
			}
			catch (Exception ex){
				showLoadingDialog(false);
				CloseNattConn(oo[itemIndex].co.uuid);
			}
		}
	}
	public static class SyncCloudAddressBookTask extends AsyncTask<String, Void, String> {
		String SyncTime="0";
		String uuid="";
		@Override
		protected String doInBackground(String... params) {
			try {
				uuid=params[0];
				String strResult;
				String uri = "https://payment.vendor.example/cgi-bin/addressbook.cgi?";
				uri += "action=sync&version=1";
				uri += "&account_id="+PelmetraLib.pref_cloud_username;
				uri += "&password="+PelmetraLib.pref_cloud_password;
				uri += "&phone_token_id="+( HttpPushFlag ? EagleEyes.PrefTokenID : EagleEyes.DevRegisterID );
				uri += "&sync_type=android&last_sync_time="+SyncTime;
				strResult = PelmetraLib.GetHttpsResponse(uri);
				return strResult;
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onPostExecute(String strResult) {

			try {
				if (null == strResult)
					return;
				if (PelmetraLib.isErr(AppConfigure.getApplicationContext(), strResult))
					return;
				int i;
				for(i=0;i<oo.length;i++)
				{
					String uuid;
					if(oo[i].IsCloud)
						uuid = oo[i].co.uuid;
					else if(oo[i].IsQRCode)
						uuid = oo[i].uuid;
					else
						uuid = "";

					if(!uuid.isEmpty() && uuid.equals(this.uuid))
						break;
				}
				// no matching device
				if(i >= oo.length)
					i = -1;
				if(i>-1 && strResult.contains("item."+this.uuid+"="))
				{
					String item = PelmetraLib.getCgiVal(strResult, "item."+this.uuid+"=");
					String[] ss=null;
					if(!item.isEmpty())
						ss=item.split("&");
					// the 13th field of the item holds the NAT traversal server
					oo[i].co.natt_server = ss!=null && ss.length > 12 ? ss[12] : "";

				}
			} catch (Exception ex) {

			}
		}
	}
}
