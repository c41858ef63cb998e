package com.pelmetra.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import push.lite.pelmetra.com.LiveAudio;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.TypeDefine;

/**
 * Playback screen state. Static fields are shared by every instance, and instance fields hold the
 * state of one screen.
 */
public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine {

	// Position and layout weights of one channel in the multi-channel view
	class chInfo {
		int id;
		int xWeight;
		int yWeight;
	}

	// non-touch/none
	private static final int NONE = 0;
	// action is dragging
	private static final int DRAG = 1;
	// action is zooming
	private static final int ZOOM = 2;
	
	/**
	 * SHOW_PAN has the same value (2) as ZOOM, and FADE_OUT the same value (1) as DRAG. Codes from
	 * these two groups must not be compared against each other.
	 */
	private final static int SHOW_PAN = 2;
	private final static int FADE_OUT = 1;
	
	/**
	 * These public statics belong to the class, not to one screen. Their values outlive any single
	 * instance and can be set by other classes before this one is created.
	 */
	public static int VideoChannel = 0;
	public static LiveOO o = null;
	public static boolean isFromLive = false;
	public static String StartTime;
	public static int SelectedIndex = 0;

	public static boolean IsDLPlaybackKeepPlay = false;
	public static boolean IsCGIPB = true;
	/**
	 * The defaults describe a 2 × 2 grid: 2 columns times 2 rows gives the 4 channels. If one of
	 * the three changes, the others have to change with it.
	 */
	private static boolean LandScaleFitFlag = true;
	private static int MultiChannel_Col = 2;
	private static int MultiChannel_Num = 4;
	private static int MultiChannel_Row = 2;

	/**
	 * The sign gives the direction and the magnitude gives the multiplier, so -8 is rewind at 8x
	 * and 8 is forward at 8x. Rewind only has -2 to -32, and 1 is normal play, so a value of 0 or
	 * -1 is not a defined speed.
	 */
	private static final int RTSP_PB_STATUS_REW_32X = -32;
	private static final int RTSP_PB_STATUS_REW_16X = -16;
	private static final int RTSP_PB_STATUS_REW_8X = -8;
	private static final int RTSP_PB_STATUS_REW_4X = -4;
	private static final int RTSP_PB_STATUS_REW_2X = -2;
	private static final int RTSP_PB_STATUS_PLAY_1X = 1;
	private static final int RTSP_PB_STATUS_FAST_2X = 2;
	private static final int RTSP_PB_STATUS_FAST_4X = 4;
	private static final int RTSP_PB_STATUS_FAST_8X = 8;
	private static final int RTSP_PB_STATUS_FAST_16X = 16;
	private static final int RTSP_PB_STATUS_FAST_32X = 32;
	
	private static final int CHECK_PLAYSPEED = 3;

	private static final int AUDIO_QUEUE_SIZE = 3;
	private static final int LAND_TICK_MARK_USEC = 5000;
	private static final double SPEED_THRESHOLD_HOUR = 6000.0;
	private static final double SPEED_THRESHOLD_MINUTE = 800.0;

	static Activity activity;
	public static int PlayMode;
	public static boolean HighResolutionFlag = false;

	public static int DLPlaybackAddMin = 1; // +1 minute
	static boolean isDoFinishFlag = true;
	
	/**
	 * Both cut pairs follow panel = base × 10 + 1, as in 6 → 61 here and 4 → 41 for the NVR pair.
	 */
	public static int rtspPbCutBase = 6;
	public static int rtspPbCutPanel = 61;

	public static HashMap<String, List<PlaybackTVideoFile>> recordData;
	
	private String[] arrCH;
	
	private SharedPreferences settings;
	private String evtStartTime; 
	private String evtEndTime;
	
	private AlertDialog ExportDialog;
	private String DownloadFilename;
	private String SDCardDir;
	private int EXP_INDEX;
	private boolean IsDownloadEnd;
	private boolean IsNeedSave;
	
	boolean isLockBmpScaleFlag;
	int lockBmpWidth, lockBmpHeight;

	private View viewAsk;
	
	private boolean trySearchIP_Flag;
	private boolean Cloud401TryFlag;
	private boolean OnLoadingLibFlag;
	int screenWidth, screenHeight;
	
	boolean IsStartTime;
	boolean IsInTimeRange;

	private boolean portrait_mode;
	private boolean firstInitImageSize;

	private int selectChID;
	private boolean skipReLayoutContainer;
	
	private Bitmap m_bmp;
	public String[] syncChBmp;

	private ByteBuffer AudioByteBuf;
	private byte[][] AudioData;
	private Handler CgiGetRecordTaskHandler;
	private PlaybackCgiPBLibController.PBLibResultCallback PBControllerCb;
	private int PBLibChNum;
	private PlaybackCgiPBLibController PBLibController;
	private Handler PBLibTaskHandler;
	private View PickerDateTimerView;
	private Bitmap[] arrHighIMG;
	private Bitmap[] arrIMG;
	private Button btnLive;
	private PlaybackCgiBase.CaldroidSelectorCallback callback;
	private CloudGetDevAccTask cloudGetDevAccTask;
	private DisplayMetrics dm;
	private String eTime;
	private FrameLayout flMultiChEmptyBoxes;
	private FrameLayout flMultiChEmptyContainer;
	private FrameLayout frSingleChannelAdd;
	private FrameLayout frSingleChannelDelete;
	private PlaybackCgiGetRecordTask.GetRecordCallback getRecordCallback;
	private ImageButton imgBtn16CH;
	private ImageButton imgBtn2CH;
	private ImageButton imgBtn4CH;
	private ImageButton imgBtn6CH;
	private ImageButton imgBtn9CH;
	private ImageButton imgBtnDeleteCH;
	private ImageView imgPbControllerSwitch;
	private ImageView imgSingleChannelAdd;
	private ImageView imgSingleChannelDelete;
	private ImageView ivEvEnableBtn;
	private ImageView ivEvTranscodeBtn;
	private ImageView ivPBAudioSelector;
	private ImageView ivPBAudioSwitch;
	private ImageView ivPbStatusLandscape;
	private ImageView ivPbStatusPortrait;
	private ImageView ivPbViewFast;
	private ImageView ivPbViewPause;
	private ImageView ivPbViewPlay;
	private ImageView ivPbViewRewind;
	private ImageView ivPlaybackView;
	private ImageView ivPlaybackViewEmpty;
	private ImageView ivResolution;
	private ImageView ivScalePanelLoadingAnim;
	private ImageView ivSwitchScale;
	private ImageView ivVideoLoadingAnim;
	private Calendar lastUpdateTimeCal;
	private LinearLayout llPbControllerContainer;
	private LinearLayout llPlaybackCH;
	private LinearLayout llPlaybackTimeStatusLandscape;
	private ProgressDialog loadingDialog;
	private Context mContext;
	private LinearLayout mCtrlBtnPanel;
	private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;
	private FrameLayout playbackContainerLandscape;
	private FrameLayout playbackContainerMultiChannel;
	private FrameLayout playbackContainerPortrait;
	private FrameLayout playbackContainerSingleChannel;
	private FrameLayout playbackMultiChannel;
	private RelativeLayout rlControllerSwitchContainer;
	private RelativeLayout rlPbController;
	private RelativeLayout rlPlaybackHeader;
	private RelativeLayout rlPlaybackStatus;
	private RelativeLayout rlPlaybackTimeStatusPortrait;
	private String sTime;
	private float scale;
	private TextView tvEndTime;
	private TextView tvPlaybackCH;
	private TextView tvPlaybackTimeLandscape;
	private TextView tvPlaybackTimePortrait;
	private TextView tvPlaybackViewTitle;
	private TextView tvRange;
	private TextView tvStartTime;

	private String TAG = "kPlaybackCGI";
	private int NVR_CUT_BASE = 4;
	private int NVR_CUT_PANEL = 41;
	private boolean ForceReLayout = false;
	private boolean MustRemoveAllViews = false;
	private boolean BackPressedFlag = false;
	/**
	 * These start as empty strings rather than null, so string methods can be called on them
	 * before the first seek without a null check.
	 */
	private String strRtspSeekDateTime = "";
	private String strRtspSeekParam = "";
	private String strRtspSeekDateTimeTmp = "";
	private boolean PollStreamingFlag = false;
	private boolean IsHomeKey = true;
	private boolean Reload = false;
	private boolean keepPbStatus = false;
	private String PlayTime = "";
	private boolean firstDrawFlag = true;
	private boolean GoDownloadFlag = false;
	private boolean TouchingBarFlag = false;
	private boolean canPbControllerAnimation = true;

	/**
	 * These finals have no initializer here, so every constructor must assign each of them exactly
	 * once or the class will not compile.
	 */
	private final int CB_VIDEO_SUB_CHANNEL;
	private final int CB_AUDIO_CHANNEL;
	private final int CB_AUDIO_SWITCH;
	private final int CB_PAUSE;
	private final int CB_STOP;
	private final int CB_PLAY;
	private final int CB_PLAY_FAST;
	private final int CB_PLAY_REWIND;
	private final int CB_PLAY_SEEK;
	private final int CB_TERMINATION;
	private final int CB_AUDIO_CMD_END;

	private boolean showAudio;
	private boolean isCheckAudioNum;
	private Matrix matrix;
	private Matrix savedMatrix;
	private int mode;
	private PointF prev;
	private PointF mid;
	private float dist;
	private boolean VideoLoadingFlag;
	private LiveAudio mLiveAudio;
	private int audio_add_index;
	private int audio_get_index;
	private int audio_old_index;
	private boolean PlayAudioFlag;
	private boolean IsPaused;
	private boolean IsStop;
	private boolean LongClickFlag;
	private boolean isAudioOn;
	private int AudioChannel;
	private int CGIPBCurrentPlayMode;
	private int dateYY;
	private int dateMM;
	private int dateDD;
	private int newHH;
	private int newMM;
	private int newSS;
	private boolean StartAnimationFlag;
	private int playbackContainerHeight;
	private int playbackContainerWidth;
	private boolean isDeleteMode;
	private boolean isSelectAudioMode;
	private boolean isSingleChannel;
	/**
	 * chInfo is a non-static inner class, so each value here keeps a reference to its enclosing
	 * PlaybackCgi and can only be created through an instance.
	 */
	private HashMap<Integer, chInfo> allChInfo;
	private HashMap<Integer, ImageView> allChPlayView;
	private long LatestLoadRecordDataTime;
	private long INTERVAL_LOAD_RECORD_DATA_TIME;
	private boolean bInitLoadingFlag;
	private boolean IsAudioCmdFlag;
	private boolean isUpdateMultiLayoutFlag;
	private boolean isUpdateInfoFromLiveFlag;
	private String GRACE_LOG_TAG;
	private long SEEK_CMD_DELAY_TIME;
	private long lastSeekTime;
	private long lastVideoTimeMillis;
	private long lastRealTimeMillis;
	private boolean isNattDebouncing;

	Handler nattTimesupHandler;
	Handler LandscapeMoveSingleChannelHandler;
	Handler hideMultiChEmptyHandler;
	Handler showErrToastHandler;
	Handler poHandler;
	long tmpRtspPbTime;
	private Handler handlerPBAudio;
	Handler m_handler;
	Handler rtspSeekTimerHandler;
	private View.OnClickListener clickButton;
	private View.OnTouchListener touchView;
	Handler reinitImageSizeHandler;
	Handler LandscapeAddSingleChannelHandler;
	boolean GetChannelFlag;
	Handler showSubChannelsListHandler;
	Handler pbLibControllerhandler;
	private View.OnClickListener clickPlaybackButton;
	
}
