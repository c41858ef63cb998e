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

public class DeviceList extends DeviceListEdit implements TypeDefine,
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
	/**
	 * Each instance gets one slot per item allowed by the MAX_ITEM_NUM chosen at class load.
	 */
	private long[] LoginKey = new long[MAX_ITEM_NUM];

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
	
	public static LiveOO[] oo;
    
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
	 * This is fixed once, when the class loads. It reads index 1 of EAGLEEYES_MAX_ITEM_NUM when
	 * EagleEyes.IsPlusVersion is true and index 0 otherwise. Changing IsPlusVersion later does not
	 * resize anything already built from this value.
	 */
	private static int MAX_ITEM_NUM = EAGLEEYES_MAX_ITEM_NUM[EagleEyes.IsPlusVersion?1:0];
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
	
	private String oldMAC;
	private String SDCardDir;
    private static String TempFileName = "eagleeyes_item.xml";
	private String TempFilePath = "";

	private static boolean ExportWithPassword = true;
	private String[] arrDevice;
	
	public static boolean isCloseNattFlag = true;
	public static String CloseMultiDevNattUUID = "";
	
	public static boolean HttpPushFlag = false;
	private boolean HasCloudDevice = false;
	private boolean HasEzLogin = false;
	public static boolean PushNotifySupportFlag = true;
	
	private CloudManager cloudManager;
	
	/**
	 * Static fields are initialised in the order they are written, so this array is sized by the
	 * MAX_ITEM_NUM set above. Declaring it before that line would leave it with length 0.
	 */
	public static String[] DevRegPelmetra = new String[MAX_ITEM_NUM];
	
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
	private NATTJNILib mNATT;
	private HandlerThread mThread;
	private Handler mThreadHandler;
	private Handler mWiFiHandler;
	private LiveOO no;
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
	public int NormalListNum;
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
	private boolean TryLoginFlag;
	private int TryItemIndex;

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
	/**
	 * Unlike the method codes above, this one is not final and can be reassigned after
	 * construction.
	 */
	private int TRY_METHOD;

	private long mCacheSysTime;
	private int checkFWUpdateTimeout;
	private final int REQUEST_PLAY_LIVE;
	private boolean isLiveWaitThreadRun;
	private boolean TryLoginOK;
	private boolean handlePushOffFlag;
	private boolean handleCloudLogout;
	private int pushOffCmdvalue;
	private String AddressBookResultBackup;
	private String PrefCloudDevListBackup;
	int markRepeatAddQRCodeIndex;
	private final ConnectivityManager.NetworkCallback networkCallBack;
	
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
	int iNewVersionMode;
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
        /**
         * This runs on the UI thread after doInBackground returns, so it is the place where
         * StartLogin and the UI may be touched.
         */
        protected void onPostExecute(String result) {
        	
        	LOG("NattLoginTask strResult="+result);

        	// Only a 200 reply whose body PelmetraLib reports as permission denied is passed to
        	// StartLogin as 403. Every other outcome goes through as 200, including a null result
        	// and a non-200 iCGIRetCode, so StartLogin must handle a missing or failed body under
        	// 200.
        	if(no.iCGIRetCode == 200 && PelmetraLib.isPermissionDenied(result))
			{
				StartLogin(403, result, index, no);
			}
        	else
        	{
        		StartLogin(200, result, index, no);
        	}
        }
    }

	public static boolean DontKillProcess = false;
	
	private static TryLogin mTryLogin = null;
	
}
