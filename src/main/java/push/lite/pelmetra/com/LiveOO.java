/*
 * Holds everything known about one saved device in a single mutable record: login and address
 * settings, capability flags, per-channel arrays, cloud and NATT counters, and list or screen
 * state. Fields are public with no accessors, so other code reads and writes them directly, and
 * nothing here checks ranges or keeps fields consistent with each other. clone makes a
 * field-by-field shallow copy: primitives and string references are copied, while every array,
 * list and nested object is shared between the copy and its source.
 */
package push.lite.pelmetra.com;

import java.util.ArrayList;

public class LiveOO implements TypeDefine, Cloneable
{
	/**
	 * The per-channel arrays in this group have no initializer and stay null until assigned
	 * elsewhere. Their lengths are whatever the assigning code chooses, so index them against the
	 * array's own length rather than against VideoChNum.
	 */
	public LiveCapOO[] myChannelCap;

	public int[] myDvrDeviceId;
	public String[] myDvrDevType;
	public String[] myDvrProtocol;
	public boolean[] myPtzPreset;
	public boolean[] myDvrPtzFlag;
	public boolean[] myDvrQuickPtz;
	public boolean[] myDvrAlarmOut;
	public boolean[] myPtzPan;
	public boolean[] myPtzTilt;
	public boolean[] myPtzZoom;
	public boolean[] myPtzAutoPan;
	public boolean[] myPtzAutoTrack;
	public boolean[] myPtzEPTZ;
	public boolean[] myPtzIRControl;
	public boolean[] myPtzIRControlOn;
	public boolean[] myPtzFocus;
	public boolean[] myPtzHotPoint;
	public boolean[] myRecord;
	public boolean[] myPtzFocusAssist;
	public boolean[] hasEZum;
	public String[] myEZum;
	public String[] myEZumOrg;
	public boolean[] myDvrDCCS;
	public boolean[] myPtzSmartZoom;
	public boolean[] myPtzSmartZoom10;
	public String[] IPCamProfileDescArr;
	public int[] BBarBtnDispArr;

	/**
	 * Unlike most capability flags, the two push flags start true, so a new record counts as
	 * supporting push video and push status until something clears them.
	 */
	public boolean IsSupportPushVideo = true;
	public boolean IsSupportPushStatus = true;
	public boolean IsSupportIVS = false;
	public boolean IsSupportRuleEngine = false;
	public boolean IsSupportARM = false;
	public boolean IsSupportAudioMute = false;
	public boolean IsSupportRtspPlayback = false;
	public boolean IsSupportPTZCgi = false;
	public String OemName = "";

	public boolean GotLoginInfo = false;
	public boolean CheckLoginInfo = false;
	public String loginInfoStr = "";
	/**
	 * Initial display text for cloud time and quota, kept as strings; the numeric remaining time
	 * and quota are held in the long fields below.
	 */
	public String CloudRemainTime = "--:--";
	public String CloudRemainQuota = "--";

	public int LifeTimeSeconds = 0;
	public long tmpNattCurrentRemainingTime = 0;
	public long tmpNattCurrentRemainingQuota = 0;
	public boolean NattRemaining120MB_Flag = false;
	public boolean NattRemaining060MB_Flag = false;
	public boolean NattRemaining010MB_Flag = false;
	public boolean NattRemaining002MB_Flag = false;
	public long BuddyRemainingTime = 0;
	public boolean BuddyInfinityTime = false;
	public int LoginMethod = 0;
	public boolean IsFolder = false;
	public boolean IsCloud = false;
	public boolean IsQRCode = false;
	public boolean NATT_EN = false;

	/**
	 * Named like constants but ordinary per-instance fields, so each record can change them on its
	 * own.
	 */
	public int NATT_TRY_CONNECTION_TYPE = 3;
	public int NATT_CONNECT_OK_TYPE = 50;
	/**
	 * Created eagerly, so co is never null on a freshly constructed instance.
	 */
	public CloudOO co = new CloudOO();

	public boolean nattTryOK = false;

	public boolean GotCacheInfo = false;

	public int DeviceTypeImage = R.drawable.type_unknown;
	public String DeviceTypeName = " ";
	/**
	 * Starts null, unlike most string fields here, which start empty, so readers need a null
	 * check.
	 */
	public String MobileEventBtns = null;
	public int ListSelectedIndex = 0;
	public int ListAllSelectedIndex = 0;
	public String uuid = "";

	/**
	 * Also null by default, while uuid starts as an empty string.
	 */
	public String uniqueId = null;
	/**
	 * Sized 65, so valid indices run from 0 to 64, while the boolean per-channel arrays below hold
	 * 64 entries, indices 0 to 63.
	 */
	public String[] ChannelTitle = new String[65];
	public String Title = "";
	public String Username = "";
	public String Password = "";
	public String IP = "";
	/**
	 * The port is kept as text with the default "80", so any numeric use has to parse it first.
	 */
	public String Port = "80";
	public String MAC = "";
	/**
	 * These switches are strings holding "true" or "false", not booleans, so code that tests them
	 * must compare or parse text rather than use them directly in a condition.
	 */
	public String PushVideoEnable = "false";
	public String AudioEnable = "false";
	public String HighResolution = "false";
	public String Quality = "2";
	public String SubStreamResolution = "";
	public String PushStatusEnable = "false";
	public String DvrNetIndep = "true";
	public String Folder = "";

	public String UserLevel = "";

	public String PrevHighResolution = "Live";
	/**
	 * Default frame size of 704 by 480, used until other code assigns real dimensions.
	 */
	public int width = 704;
	public int height = 480;
	public int NvrSingleCh = 0;

	
	public String FwVersion= "";
	public String Org_IP = "";
	public String Org_Port = "";
	public String URI = "";
	public String URI_TITLE = "";
	public String LoginAuth = "";
	public String VideoFormat = "h264";
	/**
	 * Both arrays are allocated with 64 false entries at construction, so, unlike the
	 * uninitialized arrays above, they are never null on a new instance.
	 */
	public boolean[] IsCanLiveRecord = new boolean[64];
	public boolean IsGoNvr = false;
	public boolean IsHybrid = false;
	public boolean IsSuperDvr = false;
	public boolean[] IsNvrCh = new boolean[64];
	public boolean IsNVR = false;
	public boolean IsNvrBox = false;
	public boolean IsDVR = false;
	public boolean IsIndep = false;
	public boolean Is4CH = false;
	public boolean IsIPCam = false;
	public boolean IsVideoServer = false;
	public boolean IsCamPTZ = false;
	public boolean IsCamAlarmOut = false;
	public boolean IsMobileFormat = false;
	public boolean IsMobileAdvance = false;
	public boolean IsOldMpeg4Dvr = false;
	public boolean IsDVR_Solo = false;
	public boolean IsDVR_OSD = false;
	public boolean IsDVR_KPD = false;
	public boolean IsDVR_DepSetCh = false;
	public boolean IsDVR_RecordStream = false;
	public boolean IsAutoUpgrading = false;
	public boolean HasNewVersion = false;
	public boolean IsHddClearing = false;
	public boolean IsOEM_LOGO = false;
	public boolean IsMultistreamIndep = false;
	public boolean IsOldDvrChIndep = false;
	public boolean IsSupportRecordPath = false;
	public boolean IsSupportLiveStream = false;
	public boolean IsSupportNvrStream = false;
	public boolean IsSupportFrameRateControl = false;
	public boolean IsSupportAlarmOutControl = false;
	public boolean IsSupportOverHeadDoor = false;
	public boolean IsHybridGoNvrRtspPath = false;
	public boolean IsDisplayChTitle = false;
	public int DownloadMethod = 0;
	public int FrameRateControlValue = 0;
	public boolean IsHybridGotCapability = false;

	public boolean IsSupportQualityOfPriority = false;
	public boolean IsSupportMultiLogin = false;
	public boolean IsSupportAI = false;
	
	public int LifeTime = 0;
	public boolean GuestFlag = false;
	public boolean SuperFlag = false;
	public boolean PowerUserFlag = false;
	public boolean NormalUserFlag = false;
	public boolean NewPushMethod = false;
	public boolean SupervisorCovertUnlock = false;
	
	
	public int TriggerChannel = 0;
	public boolean SepMobileResolutionFlag = false;
	public String VGA_VideoFormat = "h264";
	public String QVGA_VideoFormat = "h264";


	public boolean AudioHelfDuplex = false;
	public boolean Is80X = false;
	public String VideoResolution = "";
	public boolean Resolution_Independent = false;
	public boolean IsIpcamProfile = false;
	public int IpcamProfileUse = 3;
	public boolean IsIpcamResolutionIndependent = false;
	public boolean IsDvrMobileResolution = false;
	public boolean IsIpcamFaceRecognition = false;
	public boolean IsIpcamLPR = false;
	public boolean IsIpcamThermal = false;
	public String ProductIdMinor = "";

	public int VideoChNum = 1;
	public int AudioChNum = 0;
	public int CurrentCH = 0;
	public int DefaultAudioCH = 1;
	public int PbDownResWidth = 800;
	public int PbDownResHeight = 600;
	public String AudioInChannelList = "";
	public String AudioOutChannelList = "";
	
	public boolean myPtzDPTZ = false;
	public boolean myPtzDPTZOn = false;

	public boolean orgPtzPan = false;
	public boolean orgPtzTilt = false;
	public boolean orgPtzZoom = false;
	public boolean orgAutoPan = false;

	public boolean myAlarmOut = false;
	public boolean myAlarmOutOn = false;
	
	public boolean myFaceDetect = false;
	public boolean myFaceRecogOn = false;
	
	public boolean mySlowShutter = false;
	public boolean myLED = false;
	public boolean myLEDAuto = false;
	public boolean myMic = false;
	public boolean myMicShortSize = true;
	public boolean myPrivacy = false;
	public boolean myIRIntensity = false;
	public boolean myQuickPtzOn = false;	

	public boolean SupportPreset = false;
	public boolean CanGoPreset1 = false;
	public boolean CanGoPreset2 = false;
	public boolean CanGoPreset3 = false;
	public boolean CanGoPreset4 = false;
	public boolean CanGoPreset5 = false;
	public boolean CanGoPreset6 = false;
	
	/**
	 * The starting value 5 lies inside the range 1 to 10 set by IRIntensityMin and IRIntensityMax.
	 * Nothing in this class clamps later assignments to that range.
	 */
	public int IRIntensityEnhance = 5;
	public int IRIntensityMax = 10;
	public int IRIntensityMin = 1;
	public int IRIntensityValue = 5;

	/**
	 * Boxed Boolean rather than boolean, so these fields can hold null if assigned it, and
	 * unboxing a null in a condition throws NullPointerException.
	 */
	public Boolean isRisetechSecurity = false;
	public Boolean isRisetechSecurityEnable = false;
	
	public boolean IPCAMMobileIconAudioOut = false;
	public int iCGIRetCode = 0;
	public String BuildDate = "";
	public boolean isPelmetraLiteIPCFlag = false;
	/**
	 * Created eagerly like co, so liteipc is never null on a new instance, whatever
	 * isPelmetraLiteIPCFlag says.
	 */
	public LiteIPC liteipc = new LiteIPC();
	
	public String APPProfileMode = "";
	
	public boolean isEncryptAuthFlag = false;
	public int ListOrderIndex = 0;
	
	public String AIPbListEventTypes = "";
	/**
	 * Each instance gets its own empty lists at construction. A cloned record holds the same list
	 * objects, so adding to a clone's list also changes the source's list.
	 */
	public ArrayList<String> AIPbListSelectedEvent = new ArrayList<String>();
	public String AIPbListStatistics = "";
	public ArrayList<String> AIPbListSelectedStats = new ArrayList<String>();
	public boolean isIVSToStats = false;
	public boolean isSupportLivePreviewFlag = false;
	public boolean isUseLivePreviewCutBase = false;
	public int LivePreview_Cut_Base = 0;
	public int LivePreview_Cut_Panel = 0;
	
	public int WebServerID = 0;
	public String ProductShortName = "";
	
	public int playSingleChFromPlayback = 0;
	
	public boolean isEaZyAuthFailure = false;
	
	/**
	 * Delegates to Object.clone, which succeeds because the class implements Cloneable. The
	 * declared CloneNotSupportedException is still a checked exception, so callers must catch or
	 * declare it, and the Object result must be cast back to LiveOO.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
	    return super.clone();
	} 



}
