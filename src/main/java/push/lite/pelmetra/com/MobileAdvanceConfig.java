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

/**
 * Activity for the advanced device configuration screen: storage disks,
 * user accounts, daylight saving settings, WiFi NVR setup and motion areas.
 */
public class MobileAdvanceConfig extends Activity implements TypeDefine{
	private Context mContext;

	private boolean PollingAddDeviceOkFlag;
	private boolean TouchOutsizeToClose;
	private static final int REQUEST_CODE_WIFI_SCAN = 8088;
	private static final int MODE_AP = 0;
	private static final int MODE_ST = 1;
	private static final String AP_GET_AP_SSID_BY_NVR_CMD = "162";
	private static final String AP_GEN_QRCODE_IMG_CMD = "14"; /*Generate QRCode Image*/

	/**
	 * Static state belongs to the class, not to one screen. It outlives this activity and carries
	 * over to the next instance in the same process.
	 */
	public static boolean[] bVLossNVR;

	/**
	 * The i-prefixed and k-prefixed groups hold the same set of daylight-saving fields twice and
	 * must stay the same shape.
	 */
	private int iDsAdjustHH,iDsAdjustMM;
	private int iDsStartMonth,iDsStartWeek,iDsStartDay,iDsStartHH,iDsStartMM;
	private int iDsEndMonth,iDsEndWeek,iDsEndDay,iDsEndHH,iDsEndMM;
	private int kDsAdjustHH,kDsAdjustMM;
	private int kDsStartMonth,kDsStartWeek,kDsStartDay,kDsStartHH,kDsStartMM;
	private int kDsEndMonth,kDsEndWeek,kDsEndDay,kDsEndHH,kDsEndMM;
	private int[] iNvrBoxMode;
	/**
	 * These Wi-Fi credentials are static too, so values from an earlier screen persist until
	 * overwritten.
	 */
	private static String sStPassword;
	private static String sApPassword;
	private static String sStSSID;
	private static String sApSSID;
	private String isoLan;
	private static String[] sMonths;
	private static String[] sWeeks;
	private static String[] sWeekdays;

	private View DialogView, PickerDateTimerView;
	private WebView mWebViewWizard;

	private HashMap<String, DeviceSearchOO> mSearchMap;

	/**
	 * Zero is a fully transparent color in Android's ARGB ints, so text drawn with it stays
	 * invisible until a real color is assigned.
	 */
	private int textColorBtnOn = 0x00000000;
	private int textColorBtnOff = 0x00000000;
	private String setWebActionStr;
	private String QRCodeImageStr;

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
	private View[] HddView;
	private View[] AccView;
	private List<HddOO> HddList;
	private List<AccountOO> mAccountList;
	private String[] btnResponseFunction;
	HddOO keyHddOO;
	int keyIndex;
	String keyAction;
	String strFreeCh;
	private String[] sUserLevelDesc;
	private String[] sLifeTimeDesc;
	private String[] sVendor;
	private ProgressDialog loadingDialog;
	private String btnResponseStr = "";
	/**
	 * These finals have no initializer, so every constructor must assign each one exactly once or
	 * the class will not compile.
	 */
	private final int BTN1;
	private final int BTN2;
	private final int BTN3;
	private final int BTN4;
	private final String BST_ITEM;
	private final String BSP_ITEM;
	private final String PC_ITEM;
	private final String RET_ITEM;
	private int dateYY = 0, dateMM = 0, dateDD = 0;
	private int newHH = 0, newMM = 0, newSS = 0;
	private int indexTimeZone = 0;
	private int iUserLevel = 0;
	private int iLifeTime = 0;
	private boolean bDsEnable = false;
	private boolean enAccAddFlag = false;
	private boolean enAccEditFlag = false;

	/**
	 * Shared across instances; OnlyAPCanBeEdit starts true for each process, not each activity.
	 */
	private static int WiFiMode;
	private static boolean OnlyAPCanBeEdit = true;

	public static LiveOO o;

	Handler waitForTimeSyncHandler;
	Handler waitForGetHddInfoHandler;
	private View.OnClickListener clickButton;
	private Handler setButtonHandler;
	private View.OnClickListener clickWizardBtn;
	private Handler GetApSsidByNvrHandler;
	private Handler GenQRCodeImageHandler;
	Handler WaitForAddDeviceOkHandler;
	private Handler showWebActionHandler;
	private Handler selWiFiNvrAddChManualModeHandler;

	// Motion area setup state
	String mMotionArea;
	String mMaskArea;
	String mSnapshotImagePath;
	int mMotionCh;
	private Handler setMotionSnapshotImageHandler;
	private Handler setApplyMotionAreaHandler;
	private Handler setButtonMotionHandler;
	private View.OnClickListener clickMotionBtn;

	/**
	 * Fields start empty rather than null, so they can be read before any value is set.
	 */
	private class AccountOO{
		public String UserName = "";
		public String Level = "";
		public String Lifetime = "";
	}

	/**
	 * Object.clone gives a shallow copy, which is enough here because every field is an int or an
	 * immutable String. Cloneable must stay declared or super.clone throws
	 * CloneNotSupportedException.
	 */
	public class HddOO implements Cloneable{
		public int hddno = 1;
		public String key = "";
		public String Type = "";
		public String Status = "";
		public String TotalSize = "";
		public String FreeSize = "";

		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}
}
