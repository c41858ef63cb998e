/*
 * Drives a playback screen for recorded video. It opens one or more channels through
 * PlaybackCgiPBLibController, then receives frames, play times, play-mode reports and audio
 * packets through the public methods whose names start with an underscore. Those methods hand the
 * data to main-thread Handlers, which update the single-channel view or the split grid. A split
 * grid is paged by the NVR_CUT_BASE/NVR_CUT_PANEL pair, and the slot array
 * PlaybackCgiRecordData.VideoMultiChannels decides which channel sits in each slot, so setChInfo,
 * the multi-container layout listener and showMultiChannels must agree on that pair. User actions
 * such as transport buttons, time-bar drags, swipes, pinch zoom and the add, delete and audio slot
 * buttons change this state, then restart loading through ReStartLoadData and StartLoadData.
 */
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
import android.content.DialogInterface;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.R;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import com.pelmetra.Animation.AnimationListener;
import com.pelmetra.Animation.SlideInUnderneathAnimation;
import android.os.Environment;
import com.pelmetra.Animation.SlideOutUnderneathAnimation;
import com.pelmetra.NATT.NATTJNILib;
import java.io.File;
import java.util.Arrays;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.view.ViewGroup;
import com.pelmetra.Animation.AnimationCallback;
import com.pelmetra.Animation.ZoomInOutAnimation;
import android.view.Gravity;
import com.google.gson.Gson;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.Surface;
import java.util.Map;
import android.os.Looper;
import java.net.URLEncoder;
import push.lite.pelmetra.com.Base64Coder;


/**
 * The static fields are read by onCreate and by the download and calendar screens, so they keep
 * state across instances. They must hold usable values before the screen starts; a null o makes
 * onCreate finish at once. activity is the only static link back to a live instance, and it is
 * cleared in finish.
 */
public 
class PlaybackCgi extends PlaybackCgiBase implements TypeDefine {

	// Position and layout weights of one channel in the multi-channel view
	class chInfo {
		/**
		 * Slot index inside the split grid. The same number is used as the view id of the slot's
		 * inflated item and as the index into PlaybackCgiRecordData.VideoMultiChannels, so all
		 * three must stay in step.
		 */
		int id;
		/**
		 * Cell span in columns and rows. setChInfo sets both to 1, so each slot fills exactly one
		 * grid cell and its margin comes only from its position.
		 */
		int xWeight, yWeight;
	}

	// non-touch/none
	private static final int NONE = 0;
	// action is dragging
	private static final int DRAG = 1;
	// action is zooming
	private static final int ZOOM = 2;
	
	/**
	 * Message codes for poHandler. FADE_OUT, SHOW_PAN and CHECK_PLAYSPEED share that handler's
	 * switch and its removeMessages calls, so their values must stay distinct.
	 */
	private final static int SHOW_PAN = 2;
	private final static int FADE_OUT = 1;
	
	/**
	 * One-based channel shown in the single-channel view; 0 means no channel is chosen. It is
	 * static, so StartDownload copies it to the download screen, and NextChAnimation and
	 * onClickSingleChPlayView change it before a reload.
	 */
	public static int VideoChannel = 0;
	public static LiveOO o = null;
	/**
	 * When true under RTSP playback, onCreate takes the split layout from
	 * rtspPbCutBase/rtspPbCutPanel instead of counting sub channels, and updateInfo_FromLive runs
	 * after the first open completes.
	 */
	public static boolean isFromLive = false;
	/**
	 * Start of the requested window, in the text form that genSDateTime builds ("yyyy/MM/dd
	 * HH:mm:ss"). onCreate defaults it to five minutes before the current time when it is null.
	 */
	public static String StartTime;
	/**
	 * Used as the download folder name when the connection is not a cloud one.
	 */
	public static int SelectedIndex = 0;

	/**
	 * In backup (non-CGI) mode, a forward-end report restarts loading from PlayTime instead of
	 * stopping, provided playback is not paused.
	 */
	public static boolean IsDLPlaybackKeepPlay = false;
	/**
	 * Picks between two modes. When true, frames go to a temporary file and fast and rewind are
	 * enabled. When false, playback is saved to a numbered backup file and the fast and rewind
	 * buttons are disabled.
	 */
	public static boolean IsCGIPB = true;
	/**
	 * Landscape display rule. true stretches the frame to fill the view; false keeps its aspect
	 * ratio. onCreate loads it from the FIT_SCREEN preference, where an empty or "true" value both
	 * give true.
	 */
	private static boolean LandScaleFitFlag = true;
	/**
	 * Grid shape for the current split. MultiChannel_Num is the cell count, and Col × Row must
	 * equal it so every slot in allChInfo gets a cell.
	 */
	private static int MultiChannel_Col = 2;
	private static int MultiChannel_Num = 4;
	private static int MultiChannel_Row = 2;

	/**
	 * Speeds as the RTSP library reports them, negative for rewind. _RtspUpdatePlayMode maps these
	 * values to PlayMode codes: -2→18, -4→12, -8→13, -16→14, -32→15, 1→1, 2→17, 4→6, 8→7, 16→8,
	 * 32→9.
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
	
	/**
	 * poHandler code that makes the status icon show the library-reported speed again once a
	 * user-chosen speed has been held long enough.
	 */
	private static final int CHECK_PLAYSPEED = 3;

	/**
	 * Ring size of the non-RTSP audio queue. _UpdateAudio uses the literal 3 for the same queue,
	 * so the two values must match.
	 */
	private static final int AUDIO_QUEUE_SIZE = 3;
	private static final int LAND_TICK_MARK_USEC = 5000;
	private static final double SPEED_THRESHOLD_HOUR = 6000.0;
	private static final double SPEED_THRESHOLD_MINUTE = 800.0;

	/**
	 * Set in onCreate and cleared in finish; GoActivityFinish uses it to close the screen from
	 * static code.
	 */
	static Activity activity;
	
	/**
	 * Shared play-state code: 0 stop, 1 play, 2 pause, 6–9 fast steps, 12–15 rewind steps, 17 the
	 * first RTSP fast step, 18 RTSP 2x rewind. showPbStatusBySpeed turns it into an icon.
	 */
	public static int PlayMode = 0;
	/**
	 * RTSP single-channel quality choice. onCreate resets it to false, and PB_Fast/PB_Rewind drop
	 * to low quality while seeking fast.
	 */
	public static boolean HighResolutionFlag = false;

	/**
	 * Length of the load window in minutes: CalcStartTime sets eTime to sTime plus this value.
	 */
	public static int DLPlaybackAddMin = 1; // +1 minute
	/**
	 * Set false when a screen is created and true when it finishes, so other code can tell through
	 * isDoFinish whether an instance is still open.
	 */
	static boolean isDoFinishFlag = true;
	
	/**
	 * Split base and panel handed over from the live view. onCreate copies them when isFromLive is
	 * set, and uses rtspPbCutBase as the fallback base when the sub-channel count is outside 2–9.
	 */
	public static int rtspPbCutBase = 6;
	public static int rtspPbCutPanel = 61;

	/**
	 * Record listing passed in before start. When it is non-empty, PrepareTimerBarPanel loads it
	 * into the time bar.
	 */
	public static HashMap<String, List<PlaybackTVideoFile>> recordData;
	
	/**
	 * Channel titles indexed by channel number minus one, so channel 1 is arrCH[0]; setArrCHTitle
	 * builds it.
	 */
	private String[] arrCH;
	
	private SharedPreferences settings;
	private String evtStartTime; 
	private String evtEndTime;
	
	private AlertDialog ExportDialog;
	/**
	 * Target file for the library. CGI mode uses a temp.avc file in the app folder; backup mode
	 * uses a numbered .avc name.
	 */
	private String DownloadFilename = "";
	private String SDCardDir;
	
	//////////////////////////////
	private int EXP_INDEX = 0;
	/**
	 * In backup mode, the forward-end handler restarts loading once when this is set and playback
	 * is not paused, then clears it.
	 */
	private boolean IsDownloadEnd = false;
	private boolean IsNeedSave = false;
	
	/**
	 * When true, the zoom, drag and centering math measure the image with
	 * lockBmpWidth/lockBmpHeight instead of m_bmp. It is set after a channel swipe shows a cached
	 * bitmap whose size may differ from the next frame, and cleared by initImageSize in portrait.
	 */
	boolean isLockBmpScaleFlag = false;
	int lockBmpWidth, lockBmpHeight;

	/**
	 * Inflated export dialog content. setExportButtonOrientation and updateResolution do nothing
	 * while it is null.
	 */
	private View viewAsk;

	/**
	 * Allows one reconnect through a broadcast address lookup after error -18. onCreate clears it
	 * for cloud connections.
	 */
	private boolean trySearchIP_Flag = true;
	/**
	 * Allows one credential refresh through CloudGetDevAccTask after error -2 on a cloud
	 * connection.
	 */
	private boolean Cloud401TryFlag = true;
	/**
	 * True while an open request is pending. Image and time messages are ignored until the
	 * CB_VIDEO_SUB_CHANNEL reply clears it, so frames left over from the previous channel set are
	 * not drawn.
	 */
	private boolean OnLoadingLibFlag = true;
	/**
	 * Size of ivPlaybackView, refreshed by its layout listener. All zoom and centering math
	 * compares against these values, so they are 0 until the first layout.
	 */
	int screenWidth, screenHeight;
	
	boolean IsStartTime = false;
	boolean IsInTimeRange = true;
 	private boolean portrait_mode = true;	// true:portrait mode, false:landscape mode.
	/**
	 * Makes the next initImageSize run minZoom/center once. showSingleChannel sets it again each
	 * time the single view is shown.
	 */
	private boolean firstInitImageSize = true;

	/**
	 * Index of the slot the user last touched (not a channel number). It is used by the add,
	 * delete and audio actions and by NextChAnimation.
	 */
	private int selectChID = 0;
	/**
	 * Set only while the page-slide animation finishes, so that setSubChannelToPBLibController
	 * skips its landscape relayout.
	 */
	private boolean skipReLayoutContainer = false;
    /**
     * Latest frame of the single-channel view. minZoom, checkZoom, center, CanDragImage and
     * IsZoomInMax all return early while it is null.
     */
    private Bitmap m_bmp = null;

	/**
	 * One lock object per channel, filled in onCreate with a distinct string for each of the 64
	 * slots. getChannelBmp calls hold the lock for channel-1, so reads of one channel do not block
	 * another.
	 */
	public String []  syncChBmp = new String [64];

	/**
	 * A duplicate of the library's buffer. Reading from it moves only the duplicate's position,
	 * not the caller's.
	 */
	private ByteBuffer AudioByteBuf;
	/**
	 * Audio ring of packet copies. Slots are filled at audio_add_index by _UpdateAudio and drained
	 * at audio_get_index by handlerPBAudio.
	 */
	private byte [][] AudioData;
	private Handler CgiGetRecordTaskHandler;
	/**
	 * Callback object that preParePBLibCallback builds; it turns library events into
	 * pbLibControllerhandler messages.
	 */
	private PlaybackCgiPBLibController.PBLibResultCallback PBControllerCb;
    /**
     * Library session number passed to every PBLibController command. StartLoadData sets it to 1.
     */
    private int PBLibChNum = 0;
	private PlaybackCgiPBLibController PBLibController;
	/**
	 * Created in onCreate and used for delayed library commands that must run on the main thread.
	 */
	private Handler PBLibTaskHandler;
	private View PickerDateTimerView;
	/**
	 * Per-channel frame caches indexed by channel minus one and sized to o.VideoChNum. arrIMG
	 * feeds the grid and the slide placeholders; arrHighIMG keeps high-resolution single frames.
	 */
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
    private PlaybackCgiGetRecordTask.GetRecordCallback getRecordCallback ;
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
	/**
	 * Time of the last load for the current day. Releasing the time bar after this moment forces
	 * the day's record data to be fetched again in non-RTSP mode.
	 */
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
	/**
	 * NVR_CUT_BASE is the number of cells per page. NVR_CUT_PANEL encodes base and page as
	 * base×10+page (16 uses 160+page, 2 uses 21), and page n covers slots [(n-1)×base, n×base).
	 * For example, 4 with 43 shows slots 8–11, and 6 with 63 shows slots 12–17.
	 */
	private int NVR_CUT_BASE = 4;
    private int NVR_CUT_PANEL = NVR_CUT_BASE * 10 + 1;
	/**
	 * Both flags are read by the multi-container layout listener. ForceReLayout makes it rebuild
	 * the grid even when the size is unchanged, and MustRemoveAllViews makes it drop the old grid
	 * views first.
	 */
	private boolean ForceReLayout = false;
	private boolean MustRemoveAllViews = false;
	/**
	 * Set on back press under RTSP so that the next showVideoLoading keeps the slot images instead
	 * of clearing them.
	 */
	private boolean BackPressedFlag = false;
    /**
     * Seek command waiting to be sent. strRtspSeekDateTimeTmp keeps the last time actually sent,
     * so the timer does not send the same position twice.
     */
    private String strRtspSeekDateTime = "", strRtspSeekParam = "";
	private String strRtspSeekDateTimeTmp = "";
	/**
	 * volatile because the polling thread in PollStreamingTask reads it while the main thread
	 * clears it in onDestroy.
	 */
	private volatile boolean PollStreamingFlag = false;
	/**
	 * True when the screen is left without an in-app action. onStop finishes the screen while it
	 * is still true; goLive, StartDownload, GoFinish and back press clear it first.
	 */
	private boolean IsHomeKey = true;
	/**
	 * Set in onPause so that onResume restarts loading from PlayTime.
	 */
	private boolean Reload = false;
	/**
	 * While true, ShowPbStatus leaves the icon at the speed the user just picked. A delayed
	 * CHECK_PLAYSPEED clears it.
	 */
	private boolean keepPbStatus = false;
	/**
	 * Last time shown from the library. Restarts, seeks and the today check all start from it.
	 */
	private String PlayTime = "";
	/**
	 * True until the first frame of a new load is drawn. Time updates are ignored until then, and
	 * the first frame triggers status and size setup.
	 */
	private boolean firstDrawFlag = true;
	/**
	 * Set by StartDownload. It makes onPause tear the session down, makes CB_TERMINATION flag the
	 * download screen to start, and is cleared on the next onResume.
	 */
	private boolean GoDownloadFlag = false;
	/**
	 * True while the finger is on the time bar. Time updates do not move the bar or labels then,
	 * and the seek timer keeps re-arming.
	 */
	private boolean TouchingBarFlag = false;
	/**
	 * False while the landscape controller slide runs. Show and hide requests that arrive then are
	 * re-posted 300 ms later instead of starting a second animation.
	 */
	private boolean canPbControllerAnimation = true;
	
	////////////////////////////////////////////////
	//CallBack define
	private final int CB_VIDEO_SUB_CHANNEL = 1001;
	private final int CB_AUDIO_CHANNEL		= 1002;

	private final int CB_AUDIO_SWITCH		= 1003;
	private final int CB_PAUSE				= 1004;
	private final int CB_STOP				= 1005;
	private final int CB_PLAY				= 1006;
	private final int CB_PLAY_FAST			= 1007;
	private final int CB_PLAY_REWIND		= 1008;
	private final int CB_PLAY_SEEK			= 1009;
	private final int CB_TERMINATION		= 1010;
	private final int CB_AUDIO_CMD_END		= 1011;
	////////////////////////////////////////////////
	private boolean showAudio = false;//Sometimes show audio, sometimes not to show
	/**
	 * When true, channels numbered above o.AudioChNum cannot become the audio source, and their
	 * audio icons are hidden.
	 */
	private boolean isCheckAudioNum = false;
	//////////////////////////////////////////////////////////////
	//Picture zoom in / drag
	private Matrix matrix = new Matrix();//Transformation matrix

	/**
	 * Copy of matrix taken at finger-down or pinch start. Moves and pinches rebuild matrix from
	 * it, so transforms do not pile up between events.
	 */
	private Matrix savedMatrix = new Matrix();//Transformation matrix storage
	private int mode = NONE;//mode
	/**
	 * Touch point at finger-down. Drag offsets and swipe distance are measured from it.
	 */
	private PointF prev = new PointF();//Previous point
	private PointF mid = new PointF();//The midpoint
	/**
	 * Finger spacing at pinch start; the pinch scale is the current spacing divided by it.
	 */
	private float dist = 1f;
    private boolean VideoLoadingFlag = true;	// the loading animation shows from the start

	////////////////////////////////////////////////
	//Audio
	private LiveAudio mLiveAudio = null;
	/**
	 * Ring indexes. audio_old_index is the slot handed to the player last time, and it is nulled
	 * on the next play so the packet can be collected; -1 means nothing has been played yet.
	 */
	private int audio_add_index = 0;
	private int audio_get_index = 0;
	private int audio_old_index = -1;
	/**
	 * True once LiveAudio is set up. Packets are only played while it is set, and PBDestroy clears
	 * it.
	 */
	private boolean PlayAudioFlag = false;

 	private boolean IsPaused = false;
	private boolean IsStop = false;
	/**
	 * Checked by the delayed fast and rewind repeats in pbLibControllerhandler; PB_Fast and
	 * PB_Rewind clear it.
	 */
	private boolean LongClickFlag = false;
	//Video & Audio data
	private boolean isAudioOn = false;
	/**
	 * One-based channel whose audio is requested. Single-view changes copy VideoChannel into it.
	 */
	private int AudioChannel = 0;

 	/**
 	 * Last play mode the library reported, in PlayMode codes. CHECK_PLAYSPEED and ShowPbStatus
 	 * compare the icon against it.
 	 */
 	private int CGIPBCurrentPlayMode = 0;	//0 = 1, 1 = 2, 2 = 3 ...
	//Setting values are stored
 	private int dateYY=0,dateMM=0,dateDD=0;
	private int newHH =0,newMM =0,newSS =0;
    /**
     * True during slide and zoom transitions. Frames, time updates, play-mode reports, audio and
     * most touches are ignored while it is set, so the views being animated are not redrawn
     * midway.
     */
    private boolean StartAnimationFlag = false;
	/**
	 * Last measured size of the multi-channel container. The layout listener compares against it
	 * to tell a real resize from a repeat layout pass.
	 */
	private int playbackContainerHeight;
	private int playbackContainerWidth;

	////////////////////////////////////////////////////////
	//IsDeleteMode
	private boolean isDeleteMode = false;
	private boolean isSelectAudioMode = false;
	/**
	 * true shows one channel full-size in ivPlaybackView; false shows the split grid.
	 */
	private boolean isSingleChannel = false;

	////////////////////////////////////////////////////////
	//All chInfo
	private HashMap<Integer, chInfo> allChInfo = new HashMap<Integer, chInfo>();
	private HashMap<Integer, ImageView> allChPlayView = new HashMap<Integer, ImageView>();
	/**
	 * Played time in milliseconds at the last automatic reload of today's record data. The
	 * interval below limits reloads to one per 30 seconds of played time.
	 */
	private long LatestLoadRecordDataTime = 0;
	private long INTERVAL_LOAD_RECORD_DATA_TIME = 30;//  sec
	private boolean bInitLoadingFlag = false;//sync picture application synchronized(syncChBmp[chID]){}
	
	/**
	 * True while an audio-channel command is in flight. PB_AudioChannelSelect drops new requests
	 * until the cbAudioCmdEnd callback clears it.
	 */
	private boolean IsAudioCmdFlag = false;
	/**
	 * Set in CGI mode so that a successful open also hides the placeholder grid and asks the
	 * container for a new layout.
	 */
	private boolean isUpdateMultiLayoutFlag = false;
	/**
	 * Set when opening from the live view under RTSP. The first-open-complete message then runs
	 * updateInfo_FromLive once.
	 */
	private boolean isUpdateInfoFromLiveFlag = false;
	
	private String GRACE_LOG_TAG = "grace_PlaybackCgi";

 	////////////////////////////////////////////////////////
	//NATT
	private long SEEK_CMD_DELAY_TIME = 1000;
	/**
	 * lastSeekTime is when the last seek was sent. lastVideoTimeMillis and lastRealTimeMillis are
	 * the previous drag sample, used for the drag-speed estimate in NAT traversal mode.
	 */
	private long lastSeekTime = 0;
	private long lastVideoTimeMillis = 0;
	private long lastRealTimeMillis = 0;
	/**
	 * True while time-bar drags in NAT traversal mode move faster than the speed threshold. Sends
	 * are then put off until the drag slows or stops.
	 */
	private boolean isNattDebouncing = false;

	/**
	 * Receives message 1013 from the polling thread when a line drop is reported, and finishes the
	 * screen on the main thread.
	 */
	Handler nattTimesupHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GoFinish();
		}
	};

	/**
	 * Switches the single view to matrix scaling and refits it. It is posted after a channel swipe
	 * in landscape, so the fit happens once the new bitmap is in place.
	 */
	Handler LandscapeMoveSingleChannelHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
			checkZoom(false);
		};
	};
	/**
	 * Hides the page-slide placeholder grid. It is posted with a delay so the real grid has time
	 * to draw first.
	 */
	Handler hideMultiChEmptyHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			flMultiChEmptyContainer.setVisibility(View.INVISIBLE);
		};
	};
	/**
	 * msg.what carries a string resource id. It stops the loading display, hides the transport
	 * panel and marks playback stopped. Under RTSP the OK button finishes the screen; otherwise a
	 * plain alert is shown and the screen stays.
	 */
	Handler showErrToastHandler = new Handler(){
		public void handleMessage(final Message msg) {
			hideVideoLoading();
			mCtrlBtnPanel.setVisibility(View.INVISIBLE);
			if(o.IsSupportRtspPlayback){
				PelmetraLib.NewAlertDialogBuilder(mContext)
					.setTitle(R.string.alert)
					.setMessage(msg.what)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							GoFinish();
						}
					}).show();
			}else{
				PelmetraLib.showAlarmDialog(mContext, R.string.alert, msg.what);
			}
			PlayMode = 0; //Plays or stops
			showPbStatusBySpeed(PlayMode, false);
			super.handleMessage(msg);
		};
	};

	/**
	 * Main-thread handler for the landscape controller and the play-speed check.
	 */
	Handler poHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case FADE_OUT:{
				if(!portrait_mode){
					boolean isForce = false;
					try{
						// obj holds the Boolean "also hide the status bar" flag. A missing or
						// wrong obj leaves it false.
						isForce = (Boolean)msg.obj;
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					HideLandPan(isForce);
				}
				}  break;
				case SHOW_PAN:{
				LOG(LL.V, "ShowLandPan() -> go show!!!");
				if(!portrait_mode){
					llPbControllerContainer.setAlpha(0.85f);
					rlPlaybackStatus.setAlpha(0.85f);
					imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_down);
					// A slide already in progress gets this show request re-posted 300 ms later
					// instead of starting a second one.
					if (canPbControllerAnimation) {
						if (rlPbController.getVisibility() == View.VISIBLE) {
							//Already shown
						}
						else {
							canPbControllerAnimation = false;
							rlPlaybackStatus.setVisibility(View.VISIBLE);
							ShowLandPanWithAnimation(200);
						}
					}
					else {
						Message msg1 = new Message();
						msg1.what = SHOW_PAN;
						poHandler.sendMessageDelayed(msg1, 300);
					}
				}
				else{
					// In portrait the controller and status bar are always shown, fully opaque and
					// without animation.
					rlPbController.setVisibility(View.VISIBLE);
					rlPlaybackStatus.setVisibility(View.VISIBLE);
					
					rlPlaybackStatus.setAlpha(1);
					llPbControllerContainer.setAlpha(1);
				}
				}   break;
				case CHECK_PLAYSPEED:{
				// Ends the hold on the user-chosen speed icon. The icon is switched to the
				// library-reported mode only when the two differ.
				keepPbStatus = false;
				if (PlayMode != CGIPBCurrentPlayMode) {
					showPbStatusBySpeed(CGIPBCurrentPlayMode, false);
				}
				} break;
				default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Last RTSP play time accepted, in seconds since 1970, used to keep rewind times from moving
	 * forward. Every transport command resets it to 0, so the next reported time is accepted
	 * whatever it is.
	 */
	long tmpRtspPbTime = 0;
	/**
	 * Consumer side of the audio ring. Each message plays at most one queued packet: the one at
	 * audio_get_index, if present. It frees the previous slot, advances the read index with the
	 * same ring size the producer uses, and passes msg.what as the packet size.
	 */
	private Handler handlerPBAudio = new Handler(){
		public void handleMessage(Message msg) {
			if(PlayAudioFlag){
				if(AudioData[audio_get_index]!=null){
					if(audio_old_index!=-1)
						AudioData[audio_old_index] = null;
					audio_old_index = audio_get_index;
					if(o.IsSupportRtspPlayback){
						audio_get_index = (audio_get_index+1)%mLiveAudio.AUDIO_QUEUE_SIZE;
					}
					else{
						audio_get_index = (audio_get_index+1)%AUDIO_QUEUE_SIZE;
					}
					mLiveAudio.playAudio(AudioData[audio_old_index], msg.what);
				}
			}
		}
	};
	/**
	 * Main-thread dispatcher for library callbacks posted through the underscore methods. All
	 * messages are dropped while a transition animation runs.
	 */
	Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			if(StartAnimationFlag){return;}
			switch(msg.what)
			{
				// Forward play reached the end. CGI mode stops. Backup mode reloads from PlayTime
				// when it is not paused and either a download just ended or keep-play is on;
				// otherwise it stops.
				case 1:
				{
					LOG(LL.V, "AVCPB_CALL_PLAY_FORWARD_END");
					//Play: one, play to completion, auto stop
					//Play: several, play to finish, and then replay, repeat.
					if(IsCGIPB){
						PB_Stop();
					}else{
						if(!IsPaused && IsDownloadEnd){
							IsDownloadEnd = false;
							ReStartLoadData(PlayTime, false);
						}else if(!IsPaused && IsDLPlaybackKeepPlay){
							ReStartLoadData(PlayTime, false);
						}else{
							PB_Stop();
						}
					}
				}
				break;
				////////////////////////////////////////////////////////////////////////////////////////////////////////////
				case 2:
					LOG(LL.V, "AVCPB_CALL_PLAY_REWIND_END");
					PB_Stop();
				break;
				// No record data: the loading display is closed and a toast shown, and under RTSP
				// the screen finishes because there is nothing to play.
				case 101:
					LOG(LL.V, "AVCPB_ERR_NO_RECORD_DATA");
					if(bInitLoadingFlag){
						bInitLoadingFlag = false;
					}
					showLoadingDialog(false);
					PelmetraLib.showToast(mContext, R.string.noRecData);
					if (o.IsSupportRtspPlayback) {
						GoFinish();
					}
				break;
				case 102:
				{
					LOG(LL.V, "AVCPB_ERR_NO_HDD_SIZE");
					PelmetraLib.showToast(mContext, R.string.noHddSize);
				}
				break;
				// Download failure; same clean-up as no-data, including finishing under RTSP.
				case 104:
				{
					if(bInitLoadingFlag){
						bInitLoadingFlag = false;
					}
					showLoadingDialog(false);
					PelmetraLib.showToast(mContext, R.string.downFail);
					if (o.IsSupportRtspPlayback) {
						GoFinish();
					}
				}
				break;
				case 890://UPDATE_IMAGE_MSG
				{
					// A frame with no stored bitmap, or one arriving during an animation, is not
					// drawn; the same happens while a new open is still pending.
					if(m_bmp==null || StartAnimationFlag){
						LOG(LL.W, "UPDATE_IMAGE_MSG no draw!!! because, m_bmp==null is "+(m_bmp==null));
						break;
					}
					if(OnLoadingLibFlag)
						break;
					// First frame of a new load. Backup mode marks itself playing, and
					// initImageSize fits the frame to the view before it is shown.
					if(firstDrawFlag){
						if(!IsCGIPB){
							PlayMode = 1;
							showPbStatusBySpeed(PlayMode, false);
						}

						//Adjusting the screen
						initImageSize();
						LOG(LL.V, "UPDATE_IMAGE_MSG WavePbViewAnimation() ->"+firstDrawFlag);
						firstDrawFlag = false;
					}

					int subChannel = msg.arg1;
					Bitmap bmp = (Bitmap)msg.obj;
					// Only frames for the current VideoChannel are drawn, and none while stopped.
					// A mismatch is logged, which covers frames still arriving for the previous
					// channel.
					if (isSingleChannel && !IsStop 
						&& subChannel==VideoChannel && bmp != null) {
						ivPlaybackView.setImageBitmap(OnLoadingLibFlag?null:bmp);
					}
					else if(subChannel!=VideoChannel)
						LOG(LL.E, "UPDATE_IMAGE_MSG subChannel" + subChannel + "Error");
					
					// The edit-video button appears once a single-channel frame is on screen and
					// the library reports that the video type can be edited.
					if(!ivEvEnableBtn.isShown() && isSingleChannel && PBLibController.isSupportVideoType())
						ivEvEnableBtn.setVisibility(View.VISIBLE);
				}
				break;
				case 888:{
					// Time updates are ignored until the first frame of the current load has been
					// drawn.
					if(firstDrawFlag || OnLoadingLibFlag){
						break;
					}
					String timeYMDHMS = (String) msg.obj;
					{
						// The labels and time bar move only when the time changed and the user is
						// not dragging the bar, so a drag is not overridden mid-gesture.
						if(!PlayTime.equals(timeYMDHMS) &&
								!TouchingBarFlag) {
							PlayTime = timeYMDHMS;
							tvPlaybackTimePortrait.setText(timeYMDHMS);
							tvPlaybackTimeLandscape.setText(timeYMDHMS);
							
							Calendar calendar = PelmetraLib.getCalendar(PlayTime);
							setScrollToTime(calendar);
							// While today's video plays, the day's record data is fetched again
							// every 30 s of played time. For example, with the last load at
							// 10:00:05 and play time 10:00:40, 35 000 ms ≥ 30 000 ms triggers a
							// reload and 10:00:40 becomes the new mark.
							if (isToday(calendar.getTime()) && isLoadRecordData()) {
								long currTimeInMillis = calendar.getTimeInMillis();
								if (currTimeInMillis - LatestLoadRecordDataTime >= INTERVAL_LOAD_RECORD_DATA_TIME*1000) {
									LatestLoadRecordDataTime = currTimeInMillis;
									loadDateData(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1,
											calendar.get(Calendar.DAY_OF_MONTH), true);
								}
							}
						}
					}
				} break;
				case 899://UPDATE_IMAGE_MULTICH_MSG
				{
					int subChannel = msg.arg1;
					Bitmap bmp = (Bitmap)msg.obj;
					// Caches the frame under channel minus one. The empty catch drops frames whose
					// channel number is outside the array.
					try {
						arrIMG[subChannel-1] = bmp;
					} catch (Exception e) {
					}

			        // Grid frames are drawn only in multi view, outside animations and after the
			        // open reply; the first one marks playing in backup mode.
			        if(bmp != null && !StartAnimationFlag && !isSingleChannel && !OnLoadingLibFlag)
					{
						if(firstDrawFlag)
						{
				        	LOG(LL.V, "UPDATE_IMAGE_MULTICH_MSG First");
							if(!IsCGIPB){
								PlayMode = 1;
								showPbStatusBySpeed(PlayMode, false);
							}
							firstDrawFlag = false;
						}
						
						// The ImageView is found by channel number through allChPlayView. Channels
						// not on the current page have no entry, so their frames are only cached.
						ImageView ivMultiChannelPlayer = findSubPlayView(subChannel);
						if(ivMultiChannelPlayer != null && !IsStop){
							ivMultiChannelPlayer.setImageBitmap(bmp);
						}
						
						if(ivEvEnableBtn.isShown() && !isSingleChannel)
							ivEvEnableBtn.setVisibility(View.INVISIBLE);
					}
				} break;
				case 891:{
					ShowPbStatus();
				} break;
				// Refit request from the library; reinitImageSize runs it 300 ms later through
				// reinitImageSizeHandler.
				case 895:{//Reinintialize
					reinitImageSize();
				} break;
				case 901:{//Initializing the open is complete
					// First open is complete. The blocking loading dialog closes, and a pending
					// layout from the live view is applied once.
					if(bInitLoadingFlag){
						bInitLoadingFlag = false;
					}
					showLoadingDialog(false);
					if (isUpdateInfoFromLiveFlag) {
						isUpdateInfoFromLiveFlag = false;
						updateInfo_FromLive();
					}
				} break;
				case 1001:
				{
					LOG(LL.V, "AVCPB_CALL_DOWNLOAD_END");
				}
				break;
				case 1002:
				{
					LOG(LL.V, "AVCPB_CALL_CAN_SHOW_AUDIO");
					// The stream has audio. Single view shows the switch and, under RTSP, turns
					// audio on at once; multi view shows the per-slot audio picker instead.
					showAudio = true;
					//Have sound
					if(isSingleChannel){
						ivPBAudioSwitch.setVisibility(View.VISIBLE);
						if(o.IsSupportRtspPlayback && !isAudioOn){
							PB_AudioSwitch();
						}
					}else{
						ivPBAudioSelector.setVisibility(View.VISIBLE);
					}
				}   break;
				default:
					break;
			}
		}
	};

/////////////////////////////////////////////////////////////////////////////////////////
	
Handler rtspSeekTimerHandler = new Handler() {
        // Sends the pending RTSP seek no more than once per SEEK_CMD_DELAY_TIME. If it fires too
        // early it re-arms for the remainder: with the last seek 400 ms ago it waits another 600
        // ms. It sends only when the target time changed since the last send, ends NAT traversal
        // debouncing, and re-arms for a full interval while the finger is still on the bar.
        public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
        long now = System.currentTimeMillis();//Current time
        long result = now - lastSeekTime;// Time since the last seek command was sent
        if(result < SEEK_CMD_DELAY_TIME){
        	long delayTime = SEEK_CMD_DELAY_TIME - result;
        	rtspSeekTimerHandler.removeMessages(0);
        	rtspSeekTimerHandler.sendEmptyMessageDelayed(0, delayTime );
        	return;
        }
        if(!strRtspSeekDateTimeTmp.equals(strRtspSeekDateTime)){
        	PBLibController.setPlaySeek(PBLibChNum, strRtspSeekParam, strRtspSeekDateTime);
        	strRtspSeekDateTimeTmp = strRtspSeekDateTime;
        	lastSeekTime = System.currentTimeMillis();
        }
        isNattDebouncing = false;
        if (TouchingBarFlag) {
        	rtspSeekTimerHandler.sendEmptyMessageDelayed(0, SEEK_CMD_DELAY_TIME);
		}
       
        };
 };

///////////////////////////////////////////////////////////////////////////////////////////////////

 	private View.OnClickListener clickButton = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()){
				case R.id.tvStartTime:{
					clickStartTime(true);
				}  break;
				case R.id.tvEndTime:{
					clickStartTime(false);
				}  break;
				case R.id.tvResolution:{
					clickResolution();
				}  break;
				default:break;
			}
		}
	};				//S,E Time range included

//**************************************************************************************************
//search handle
	private View.OnTouchListener touchView = new View.OnTouchListener() {
	    // Gestures on the single-channel view: one-finger drag pans a zoomed frame or swipes to
	    // another channel, and a two-finger pinch zooms about the midpoint.
	    public boolean onTouch(View v, MotionEvent event) {
		if(StartAnimationFlag){return false;}
			// NONE means no gesture, DRAG a one-finger drag and ZOOM a two-finger pinch.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
							// In portrait with a locked cached bitmap, the FIT_CENTER scale type
							// is kept on touch-down so the image does not jump before the next
							// frame.
							if(portrait_mode && isLockBmpScaleFlag){}
							else
							ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
		            	savedMatrix.set(matrix);
		                prev.set(event.getX(), event.getY());
						mode = DRAG;
					break;
				
				case MotionEvent.ACTION_POINTER_DOWN:
	                dist = spacing(event);
					savedMatrix.set(matrix);
	                midPoint(mid, event);
	                mode = ZOOM;
					ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
					break;
					
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					// A horizontal release of more than 80 px on an image too small to pan
					// switches channel when more than one channel exists: right goes to the
					// previous slot, left to the next. A successful switch returns at once,
					// skipping the snap-back below.
					if (mode == DRAG) {
						float deltax = event.getX() - prev.x;
						if(deltax != 0 && !CanDragImage() && o.VideoChNum > 1 && PBLibController != null){
							if (Math.abs(deltax) > 80f)
							{
								if(deltax > 0){
									if(NextChAnimation(KeyEvent.KEYCODE_VOLUME_UP,deltax)) return true;
								}
								else{
									if(NextChAnimation(KeyEvent.KEYCODE_VOLUME_DOWN,deltax)) return true;
								}
							}
						}
					}
					mode = NONE;
					// On release the zoom is checked with isPanelUpdate true, so a user zoom
					// between screen width and five times screen width is kept and anything else
					// snaps back to fit.
					checkZoom(true);
					break;
					
				case MotionEvent.ACTION_MOVE:
					if (mode == DRAG) {
						float deltax = event.getX() - prev.x;
                        if(deltax == 0) 
							break;
						// A frame wider than 110% of the view pans freely from the saved matrix;
						// otherwise the move is applied horizontally only, so the frame follows
						// the finger for a swipe.
						if(CanDragImage()){
	                        matrix.set(savedMatrix);
                            matrix.postTranslate(deltax,  event.getY() - prev.y);
						}
						else
							matrix.postTranslate(deltax, 0f);
					}
					else if(mode == ZOOM) 
					{
						float newDist = spacing(event);
						// Spacing under 10 px is ignored to avoid unstable ratios. For example,
						// fingers 200 px apart at start and 300 px now give scale 1.5 about the
						// midpoint. Growing stops once the frame is over four screen widths.
						if (newDist > 10f) {
							float scale = newDist / dist;
							if(scale>1 && IsZoomInMax()) return true;
							
							matrix.set(savedMatrix);
							matrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
				break;
			}

			// Every handled event reapplies the matrix and recenters, so gaps at the edges are
			// closed while panning.
			ivPlaybackView.setImageMatrix(matrix);
			center();
		return true;
	    }
	};
	Handler reinitImageSizeHandler;
	Handler LandscapeAddSingleChannelHandler;
	boolean GetChannelFlag;
	Handler showSubChannelsListHandler;
	Handler pbLibControllerhandler;
	private View.OnClickListener clickPlaybackButton;
	/**
	 * Debug-level log with this screen's tag.
	 */
	private void LOG(String s){
		LOG(LL.D, s);
	}
	
	private void LOG(LL LogLevel, String s){
		PelmetraLib.LOG(LogLevel, TAG, s);
	}
	/**
	 * Logs under a caller-supplied tag instead of TAG.
	 */
	private void LOGBYGRACE(LL LogLevel, String TAG, String s){
		PelmetraLib.LOG(LogLevel, TAG, s);
	}

	/**
	 * The Handlers are created here with no Looper argument, so they bind to the looper of the
	 * thread that builds the activity, and their work runs on that thread.
	 */
	public PlaybackCgi() {
		reinitImageSizeHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A refit that is still queued after finishing is skipped.
				if (!isFinishing()) {
		        	checkZoom(false);
				}
			}
		};

//Add a single-Channel to Landscape View
		LandscapeAddSingleChannelHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Moves the single-channel container into the landscape parent. It is removed from
				// its current parent first, since a view can have only one parent, and it is refit
				// when landscape fill is on.
				if(playbackContainerSingleChannel!=null){
			        ViewGroupUtils.removeView(playbackContainerSingleChannel);
			        playbackContainerLandscape.addView(playbackContainerSingleChannel);
			        if(LandScaleFitFlag){
						ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
						checkZoom(false);
			        }
				}
				super.handleMessage(msg);
			}
		};

		GetChannelFlag = false;

		// msg.what carries the slot index to fill. The channel picker opens, then the view is
		// refreshed for the current mode.
		showSubChannelsListHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showSubChannelsList(msg.what);
				showPlaybackByMode();
			}
		};
///////////////////////////////////RTSP
		pbLibControllerhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Library replies that arrive after finishing are ignored.
				if (isFinishing()) 
					return;
				
				switch (msg.what) {
				case CB_VIDEO_SUB_CHANNEL:
				{
					// A positive arg1 means the channels opened. Under RTSP, loading is hidden
					// only once the selected single channel already has a bitmap, so a blank view
					// keeps its spinner.
					if(msg.arg1>0){//Successful
						boolean isSubChLoadFirstFrame = true;
						
						if(o.IsSupportRtspPlayback){
							if (VideoChannel > 0 && VideoChannel <= o.VideoChNum) {
								Bitmap bmp;
								synchronized(syncChBmp[VideoChannel - 1]){
									bmp = PBLibController.getChannelBmp(VideoChannel);
								}
								isSubChLoadFirstFrame = (bmp != null) ? true : false;
							}
							
							// A channel list without a comma means one channel was opened, so
							// audio is turned on for it automatically.
							if(!msg.obj.toString().contains(",") && !isAudioOn){
								isAudioOn = true;
								ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
								PB_AudioChannelSelect(false);
							}
						}
						else{
							// Outside RTSP a successful reopen resumes playback when it was
							// paused.
							if(IsPaused)
								PB_Play();
						}

						if(isSubChLoadFirstFrame && VideoLoadingFlag){
							hideVideoLoading();
						}

						// The transport panel that StartLoadData hid comes back once the open
						// succeeds.
						if(!mCtrlBtnPanel.isShown())
							mCtrlBtnPanel.setVisibility(View.VISIBLE);
					}
					else{
						// -999 means the playback library failed to start; an alert is shown whose
						// OK ends the whole process.
						if(msg.arg1 == -999){//Initializing errors
							if(bInitLoadingFlag){
								bInitLoadingFlag = false;
							}
							showLoadingDialog(false);
							LOG(LL.E, "Init PBLib Error!!");
							GoFinishKill();
						}else{
							if(bInitLoadingFlag){
								bInitLoadingFlag = false;
							}
							showLoadingDialog(false);
							if(msg.arg1 == -16){
								showErrToastHandler.sendEmptyMessage(R.string.noRecData);
							}
							else if(msg.arg1 == -18 && trySearchIP_Flag){//Connection failed, try IP
								trySearchIP_Flag = false;
								LOG(LL.I, "Relogin try~~~");
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											String _tmpIP = DeviceList.mBroadcastDevice.GetBroadcastIP(o.MAC);//Get IP
											
											// When o.IP equals "uri" the retry is dropped and an
											// address error is shown; otherwise the looked-up
											// address replaces o.IP.
											if(o.IP.equals("uri")){
												LOG(LL.W, "Relogin But cannot get!!!");
												showErrToastHandler.sendEmptyMessage(R.string.errIPAdd);
											}
											else{
												o.IP = _tmpIP;
												LOG(LL.I, "Relogin to => " + o.IP + ":" + o.Port);
												PBLibController.setLiveOO(o);
												setSubChannelToPBLibController(false);
											}
										} catch (Exception e) {}
									}
								}).start();
								// Returns before OnLoadingLibFlag is cleared, because the retry's
								// own reply will clear it.
								return;
							}
							else if(msg.arg1 == -2 && o.IsCloud && Cloud401TryFlag){
								Cloud401TryFlag = false;//try only once
								cloudGetDevAccTask = new CloudGetDevAccTask();
								PelmetraLib.executeAsyncTask(cloudGetDevAccTask, new Integer[]{0});
								return;
							}
							else if(msg.arg1 == -9){
								showErrToastHandler.sendEmptyMessage(R.string.noAuthority);
							}
							else{
								// For NAT traversal with no time left, the screen finishes without
								// an alert; any other failure shows a download-failed alert.
								if(o.NATT_EN){
									if(DeviceList.nattRemainingTime < 1){
										GoFinish();
									}else{
										showErrToastHandler.sendEmptyMessage(R.string.downFail);
									}
								}else{
									showErrToastHandler.sendEmptyMessage(R.string.downFail);
								}
							}
						}
					}
					// Frames and time updates are accepted again from here on.
					OnLoadingLibFlag = false;
				}
					break;

				case CB_PLAY_FAST:
				case CB_PLAY_REWIND:
				{
					final int what = msg.what;
					switch (what) {
					case CB_PLAY_FAST:
						LOG(LL.V, "CB_PLAY_FAST");
						break;
					case CB_PLAY_REWIND:
						LOG(LL.V, "CB_PLAY_REWIND");
						break;
					}

					// While paused, a fast or rewind reply only schedules a repeat of the same
					// command after 200 ms in single view or 300 ms in the grid. The repeat runs
					// only if LongClickFlag is set, and the status icon is left unchanged.
					if(IsPaused && !IsStop){
						int framDelay = 300;
						
						if (isSingleChannel) {
							framDelay = 200;
						}
						
						final int delay = framDelay;
						PBLibTaskHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								if (isFinishing()) {
									return;
								}
								
								try {
									if (LongClickFlag) {
										switch (what) {
										case CB_PLAY_FAST:
											PBLibController.setPlayFast(PBLibChNum, false);
											LOG(LL.V, "PBLibController.setPlayFast("+PBLibChNum+")");
											break;
										case CB_PLAY_REWIND:
											PBLibController.setPlayRewind(PBLibChNum, false);
											LOG(LL.V, "PBLibController.setPlayRewind("+PBLibChNum+")");
											break;
										}
									}
								} catch (Exception e) {}
							}
						}, delay);

						break;
					}
					// Otherwise the icon shows the reported speed level, and in CGI mode a speed
					// check is scheduled to restore the library-reported mode later.
					showPbStatusBySpeed(msg.arg2, IsCGIPB);
				}
				break;
				case CB_PAUSE:
					LOG(LL.V, "CB_PAUSE");
					// Only a confirmed pause (arg1 == 1) changes the state to paused.
					if(msg.arg1 == 1){
						IsPaused = true;
						IsStop = false;
						PlayMode = 2;
						showPbStatusBySpeed(PlayMode, false);
					}
				break;
				
				case CB_PLAY:{
					LOG(LL.V, "CB_PLAY");
					IsPaused = false;
					IsStop = false;
					PlayMode = 1;
					showPbStatusBySpeed(PlayMode, false);
				}   break;

				case CB_PLAY_SEEK:
					String msseage = "" + msg.obj;
					LOG(LL.E, "CB_PLAY_SEEK " + msseage);

						// Shows the time the library reports after a seek, before any frame from
						// the new position arrives.
						tvPlaybackTimePortrait.setText("" + msg.obj);
						tvPlaybackTimeLandscape.setText("" + msg.obj);
				break;
				case CB_STOP:
					LOG(LL.V, "CB_STOP");
					IsPaused = false;
					IsStop = true;
					PlayMode = 0;
					showPbStatusBySpeed(PlayMode, false);
				break;
				case CB_AUDIO_CHANNEL:
					LOG(LL.V, "CB_AUDIO_CHANNEL");
					// Only a successful reply (arg1 == 1) adopts the channel; a bad obj type is
					// logged and the old channel kept.
					if(msg.arg1 == 1){
						try {
							AudioChannel = (Integer)msg.obj;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				break;
				case CB_AUDIO_SWITCH:
					if(msg.arg1 == 1){
						try {
							isAudioOn = (Boolean)msg.obj;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					LOG(LL.V, "CB_AUDIO_SWITCH");
				break;
				case CB_TERMINATION:
					LOG(LL.V, "CB_TERMINATION");
					// A termination that follows a download request tells the download screen it
					// may start.
					if (GoDownloadFlag) {
						PlaybackCgiDownload.startDownload = true;
					}
				break;
				case CB_AUDIO_CMD_END:{
					// Closes any loading dialog once an audio command finishes.
					showLoadingDialog(false);
				} break;
				default:
					break;
				}
			}
		};

///////////////////////////////////////////////////////////////////////////////////////////////////////
//Set the click event
		clickPlaybackButton = new View.OnClickListener() {
	    	public void onClick(View v) 
			{
				int id = v.getId();
				OnClickCutButton(id, true);
			}
		};
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LOG(LL.V, "PBCgi onCreate()!!");
		
		// super.onCreate runs before any view lookup, and setContentView follows the window flags
		// because window features must be requested before content is set.
		super.onCreate(savedInstanceState);
		
		PelmetraLib.TranslateAnimation(this, true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// On the newer-API path only the status bar colour is set; otherwise the window is made
		// fullscreen.
		if( PelmetraLib.SDK_API_35 == true ) {
			PelmetraLib.SetStatusBarBgColor( this );
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}	
		
		setContentView(R.layout.device_pb_cgi);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

		// Nothing can play without o, so the screen closes before any view that needs it is
		// touched.
		if (o == null)
		{
			GoFinish();
            return;
		}
		
        SDCardDir = PelmetraLib.getRootDir(this);
        
	    if(PelmetraLib.SDK_API_35) {
	    	RelativeLayout root_layout = (RelativeLayout) this.findViewById(R.id.root_layout);
	        if(root_layout != null)
	        	root_layout.setBackgroundColor(Color.BLACK);
	    }
	    
        PelmetraLib.deleteBackupAVCFile(this);
        
		activity = this;
		
		// Marks a playback screen as open again for isDoFinish.
		setDoFinish(false);
		
		// CGI mode writes to a temporary temp.avc in the app folder. Backup mode builds
		// "yyyyMMdd_HHmmss_<channel>_<index>.avc" from StartTime, with the index taken from the
		// backup folder check, and finishes if the folder cannot be used.
		if(IsCGIPB){
			//----- Get application's temp download folder -----
			DownloadFilename = PelmetraLib.getFolderPath(this, "action=EagleEyes&createFolder=true");
			DownloadFilename = DownloadFilename + "/" + "temp.avc";
		}
		else{
			String tmpStartTime = StartTime.replace("/", "").replace(":", "").replace(" ", "_");
			int idx = chkEagleEyesBackupDir(tmpStartTime);
			if (idx == -1){
				GoFinish();
	            return;
			}
			String defFilename = tmpStartTime + "_" + VideoChannel + "_" + PelmetraLib.getOneStr(idx) + ".avc";
			DownloadFilename = PelmetraLib.getFolderPath(this, "action=backup") + "/" + defFilename;
			LOG(LL.W, "bKeepFile=1, DownloadFilename="+DownloadFilename);
		}
		
		//----- 取消按鈕 -----
		final ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GoFinish();
			}
		});
        
        FrameLayout scalePanelContainer = (FrameLayout) findViewById(R.id.scale_panel_container);
        PlaybackScalePanel scalePanelView = (PlaybackScalePanel) findViewById(R.id.scalePanel);
        // Touching the time bar keeps the landscape controls shown.
        setScalePanelView(scalePanelContainer, scalePanelView, new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_DOWN ||
					event.getAction() == MotionEvent.ACTION_MOVE) {
					ShowLandPan(true);	
				}
				return false;
			}
        });
        
        // Under RTSP the time bar stays disabled until _UpdateImage gets the first frame.
        if(o.IsSupportRtspPlayback)
        	scalePanelView.setEnabled(false);
    	
        setTimeUnit((ImageView) findViewById(R.id.ivTimeUnit));
        
        settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
        LandScaleFitFlag = ("".equals(settings.getString("FIT_SCREEN", ""))
				|| "true".equals(settings.getString("FIT_SCREEN", ""))) ? true
				: false;
        
		mContext = this;
		dm = getResources().getDisplayMetrics();
		scale = dm.density;
		
		LOG(LL.V, "===== IsCGIPB = " + IsCGIPB + " =====");
		
		if(StartTime == null) {
			// Without a requested start, playback starts five minutes before the current time.
			StartTime = PelmetraLib.addMinute(PelmetraLib.getCurrentTime(), -5);
		}

		
		rlPlaybackHeader = (RelativeLayout) this.findViewById(R.id.rlPlaybackHeader);
		rlPlaybackStatus = (RelativeLayout) findViewById(R.id.rlPlaybackStatus);
		tvPlaybackViewTitle = (TextView) findViewById(R.id.tvPlaybackViewTitle);
		tvPlaybackViewTitle.setText(o.Title);

		LOG(LL.V,  "===== o.IsSupportRtspPlayback = " + o.IsSupportRtspPlayback + " =====");
		// Under RTSP the starting split comes either from the live view or from the number of
		// selected sub channels, and the page is chosen so it contains VideoChannel.
		if (o.IsSupportRtspPlayback) {
			// Split layout comes from the live view when opened from there, else from the sub channel count
			int subChsCount = PlaybackCgiRecordData.getSubChannelNumbers();
			Log.v("BBB", "RTSP Sub CHs -> " + subChsCount);
			if (isFromLive) {
				NVR_CUT_BASE = rtspPbCutBase;
				NVR_CUT_PANEL = rtspPbCutPanel;
			
				// Maps the handed-over base to a grid shape. Base 6 is 2×3 in portrait and 3×2 in
				// landscape; any other base leaves the previous shape.
				if (NVR_CUT_BASE == 1) {
					MultiChannel_Num = 1;
					MultiChannel_Col = 1;
					MultiChannel_Row = 1;
				} else if (NVR_CUT_BASE == 4) {
					MultiChannel_Num = 4;
					MultiChannel_Col = 2;
					MultiChannel_Row = 2;
				} else if (NVR_CUT_BASE == 6) {
					MultiChannel_Num = 6;
					MultiChannel_Col = portrait_mode?2:3;
					MultiChannel_Row = portrait_mode?3:2;
				} else if (NVR_CUT_BASE == 9) {
					MultiChannel_Num = 9;
					MultiChannel_Col = 3;
					MultiChannel_Row = 3;
				} else if (NVR_CUT_BASE == 16) {
					MultiChannel_Num = 16;
					MultiChannel_Col = 4;
					MultiChannel_Row = 4;
				}
			
				isUpdateInfoFromLiveFlag = true;
			} else {

				// Sub-channel counts map to a base: 2–4 → 4, 5–6 → 6, 7–9 → 9; anything else falls
				// back to rtspPbCutBase.
				if (subChsCount >= 2 && subChsCount <= 4) {
					NVR_CUT_BASE = 4;
				} else if (subChsCount >= 5 && subChsCount <= 6) {
					NVR_CUT_BASE = 6;
				} else if (subChsCount >= 7 && subChsCount <= 9) {
					NVR_CUT_BASE = 9;
				} else {
					NVR_CUT_BASE = rtspPbCutBase;
				}
			
				if (NVR_CUT_BASE == 2) {
					NVR_CUT_PANEL = 21;
					MultiChannel_Num = 2;
					MultiChannel_Col = portrait_mode ? 1 : 2;
					MultiChannel_Row = portrait_mode ? 2 : 1;
				} else if (subChsCount > 4 && NVR_CUT_BASE != 4) {
					if (NVR_CUT_BASE == 9) {
						NVR_CUT_PANEL = VideoChannel > 9 ? 92 : 91;
						MultiChannel_Num = 9;
						MultiChannel_Col = 3;
						MultiChannel_Row = 3;
					} else if (NVR_CUT_BASE == 16) {
						NVR_CUT_PANEL = 161;
						MultiChannel_Num = 16;
						MultiChannel_Col = 4;
						MultiChannel_Row = 4;
					} else {
						NVR_CUT_PANEL = VideoChannel > 12 ? 63
								: VideoChannel > 6 ? 62 : 61;
						MultiChannel_Num = 6;
						MultiChannel_Col = portrait_mode ? 2 : 3;
						MultiChannel_Row = portrait_mode ? 3 : 2;
					}
				} else {
					// Otherwise the 2×2 grid is used with the page holding VideoChannel. For
					// example, VideoChannel 10 is over 8 but not over 12, so the panel is 43,
					// slots 8–11.
					NVR_CUT_BASE = 4;
					NVR_CUT_PANEL = VideoChannel > 12 ? 44
							: VideoChannel > 8 ? 43 : VideoChannel > 4 ? 42
									: 41;
					MultiChannel_Num = 4;
					MultiChannel_Col = 2;
					MultiChannel_Row = 2;
				}
			}
		} 

		rlPlaybackTimeStatusPortrait = (RelativeLayout) findViewById(R.id.rlPlaybackTimeStatusPortrait);
		llPlaybackTimeStatusLandscape = (LinearLayout) findViewById(R.id.llPlaybackTimeStatusLandscape);
		tvPlaybackTimePortrait = (TextView) findViewById(R.id.tvPlaybackTimePortrait);
		tvPlaybackTimeLandscape = (TextView) findViewById(R.id.tvPlaybackTimeLandscape);
		ivPbStatusPortrait = (ImageView) findViewById(R.id.ivPbStatusPortrait);
		ivPbStatusLandscape = (ImageView) findViewById(R.id.ivPbStatusLandscape);
		tvPlaybackCH = (TextView) findViewById(R.id.tvPlaybackCH);
		LOG(LL.V,  "o.VideoChNum = " + o.VideoChNum);
		// The channel label is hidden for single-channel sources.
		if(o.VideoChNum <= 1) {
			tvPlaybackCH.setVisibility(View.INVISIBLE);
		}

		// Frame caches have one entry per channel, indexed by channel minus one.
		arrIMG = new Bitmap[o.VideoChNum];
		arrHighIMG = new Bitmap[o.VideoChNum];
		// Fills all 64 lock objects whatever the channel count, since locks are taken by channel
		// number.
		for (int iIdx=0; iIdx<64; iIdx++)
			syncChBmp[iIdx] = "CH"+(iIdx + 1);
		// true builds the titles only; the views they would label do not exist yet.
		setArrCHTitle(true);
		
		ivPBAudioSwitch = (ImageView) findViewById(R.id.ivPBAudioSwitch);
		ivPBAudioSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PB_AudioSwitch();
			}
		});
		
		ivPBAudioSelector = (ImageView) findViewById(R.id.ivPBAudioSelector);
		ivPBAudioSelector.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling audio-select mode also leaves delete mode, so only one set of slot
				// buttons is shown.
				isSelectAudioMode = !isSelectAudioMode;
				isDeleteMode = false;
				Log.d("BBB", "GGG ivPBAudioSelector.setOnClickListener >>>  showPlaybackByMode()");
				showPlaybackByMode();
 				// In landscape the controller is hidden while the slot pickers are up, and
 				// restored when they go away.
 				if(!portrait_mode) {
					if(isSelectAudioMode) {
						HideLandPan(false);
						rlControllerSwitchContainer.setVisibility(View.GONE);
					} else {
						ShowLandPan(true);
						rlControllerSwitchContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		ivPlaybackView = (ImageView) this.findViewById(R.id.ivPlaybackView);
		ivPlaybackView.setOnTouchListener(touchView);
		ivPlaybackViewEmpty = (ImageView) this.findViewById(R.id.ivPlaybackViewEmpty);
		ivVideoLoadingAnim = (ImageView) this.findViewById(R.id.ivLoadingAnim);
		((AnimationDrawable) ivVideoLoadingAnim.getDrawable()).start();
		ivScalePanelLoadingAnim = (ImageView) this.findViewById(R.id.ivScalePanelLoadingAnim);
		((AnimationDrawable) ivScalePanelLoadingAnim.getDrawable()).start();
		
		if (o.IsCloud)
			trySearchIP_Flag = false;
		
		
		imgBtn2CH = (ImageButton) findViewById(R.id.imgBtn2CH);
		imgBtn2CH.setOnClickListener(clickPlaybackButton);
		imgBtn4CH = (ImageButton) findViewById(R.id.imgBtn4CH);
		imgBtn4CH.setOnClickListener(clickPlaybackButton);
		imgBtn6CH = (ImageButton) findViewById(R.id.imgBtn6CH);
		imgBtn6CH.setOnClickListener(clickPlaybackButton);
		imgBtn9CH = (ImageButton) findViewById(R.id.imgBtn9CH);
		imgBtn9CH.setOnClickListener(clickPlaybackButton);
		imgBtn16CH = (ImageButton) findViewById(R.id.imgBtn16CH);
		imgBtn16CH.setOnClickListener(clickPlaybackButton);
		imgBtnDeleteCH = (ImageButton) findViewById(R.id.imgBtnDeleteCH);
		imgBtnDeleteCH.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling delete mode also leaves audio-select mode.
				isDeleteMode = !isDeleteMode;
				isSelectAudioMode = false;
				Log.d("BBB", "HHH imgBtnDeleteCH.setOnClickListener >>>  showPlaybackByMode()");
				showPlaybackByMode();
				// Leaving delete mode clears the cached record data for all channels and reloads
				// the day of PlayTime, since the set of channels may have changed.
				if (!isDeleteMode) {
					PlaybackCgiRecordData.clearRecordDateDataAllChannel();
					clearEventData();
					Calendar c = PelmetraLib.getCalendar(PlayTime);
					loadDateData(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), true);
				}
				
				if(!portrait_mode) {
					if(isDeleteMode) {
						HideLandPan(false);
						rlControllerSwitchContainer.setVisibility(View.GONE);
					} else {
						ShowLandPan(true);
						rlControllerSwitchContainer.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		ivSwitchScale = (ImageView) findViewById(R.id.ivSwitchScale);
		ivSwitchScale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches between landscape fill and fit, refits the frame, and resizes the grid
				// with 4:3 cells (1.3333334). Fit is kept when the container is taller than wide
				// or fill is off.
				ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
				LandScaleFitFlag = !LandScaleFitFlag;
				checkZoom(false);
				int[] containerInitPadding = new int[]{playbackContainerMultiChannel.getPaddingLeft(), 
						playbackContainerMultiChannel.getPaddingTop(), 
						playbackContainerMultiChannel.getPaddingRight(), 
						playbackContainerMultiChannel.getPaddingBottom()};
				resetSplitChannelLayout(playbackMultiChannel, playbackContainerWidth, playbackContainerHeight, 1.3333334F, containerInitPadding, MultiChannel_Col, MultiChannel_Row, allChInfo, playbackContainerHeight > playbackContainerWidth || !LandScaleFitFlag);
				ivSwitchScale.setImageResource(LandScaleFitFlag ? R.drawable.pb_scale_on : R.drawable.pb_scale_full);
			}
		});
		ivResolution = (ImageView) findViewById(R.id.ivResolution);
		
		// The quality toggle exists only for RTSP playback and starts at low quality.
		if(o.IsSupportRtspPlayback) {
			HighResolutionFlag = false;
			ivResolution.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HighResolutionFlag = !HighResolutionFlag;
					ivResolution.setImageResource(HighResolutionFlag ? R.drawable.pb_res_hq : R.drawable.pb_res_lq);
					PBLibController.setResolutionControl(PBLibChNum, HighResolutionFlag, false);
				}
			});
		} else {
			ivResolution.setVisibility(View.GONE);
		}
		btnLive = (Button) findViewById(R.id.btnLive);
		btnLive.setText("Live");
		btnLive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goLive();
			}
		});
		frSingleChannelAdd = (FrameLayout) findViewById(R.id.frSingleChannelAdd);
		frSingleChannelAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectChID starts at 0 and is kept non-negative by the slot handlers, so this
				// check guards against a reset to a negative value.
				if (selectChID > -1) {
					addSubChanel(selectChID);
				}
			}
		});
		imgSingleChannelAdd = (ImageView) findViewById(R.id.imgSingleChannelAdd);
		imgSingleChannelAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectChID > -1) {
					addSubChanel(selectChID);
				}
			}
		});
		
		frSingleChannelDelete = (FrameLayout) findViewById(R.id.frSingleChannelDelete);
		frSingleChannelDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// VideoChannel is cleared first, so backToMultiChannel locates the slot view by
				// selectChID instead of by channel.
				if (selectChID > -1) {
					VideoChannel = 0;
					handleDeleteSingleCH();
				}
			}
		});
		imgSingleChannelDelete = (ImageView) findViewById(R.id.imgSingleChannelDelete);
		imgSingleChannelDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectChID > -1) {
					VideoChannel = 0;
					handleDeleteSingleCH();
				}
			}
		});

		// The slot map must exist before the layout listeners are added, because the first layout
		// pass builds the grid from it.
		setChInfo();
		setMultiChListener();
		
		// One sub channel or none gives single view; more than one gives the grid.
		if (PlaybackCgiRecordData.getSubChannelNumbers() > 1) {
			isSingleChannel = false;
		} else if (PlaybackCgiRecordData.getSubChannelNumbers() == 1) {
			isSingleChannel = true;
		} else {
			isSingleChannel = true;
		}

		LOG(LL.V,  "isSingleChannel = " + isSingleChannel);
		if (isSingleChannel) {
			// Single view takes its channel from slot 0, and audio follows it.
			if (PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > 0) {
				VideoChannel = PlaybackCgiRecordData.VideoMultiChannels[0];
			}
			AudioChannel = VideoChannel;
		} else if (o.IsSupportRtspPlayback && NVR_CUT_BASE == 1) {
			if (VideoChannel > 0 && VideoChannel <= o.VideoChNum) {
				isSingleChannel = true;
				AudioChannel = VideoChannel;
			}
		}
		
		// Nothing on the first page has a channel, so no spinner is shown there.
		if (!isFirstCutbaseHaveVideo(PlaybackCgiRecordData.VideoMultiChannels, NVR_CUT_BASE) && VideoLoadingFlag) {
			hideVideoLoading();
		}
		
		Log.d("BBB", "III onCreate >>>  showPlaybackByMode()");
		showPlaybackByMode();
		
		// PrepareTimerBarPanel must run before getScreenOrientation and StartLoadData, which use
		// the controller and status views it looks up.
		PrepareTimerBarPanel();

		getScreenOrientation();
		PBLibTaskHandler = new Handler();
		CgiGetRecordTaskHandler = new Handler();
		// The controller is created here, and StartLoadData sends it the channel set right after,
		// so this order must be kept.
		preParePBLibCallback();
		prePareGetRecordCallback();
		// Under RTSP the blocking loading dialog is shown in onResume and closed by the
		// first-open-complete or error messages.
		if (o.IsSupportRtspPlayback)
			bInitLoadingFlag = true;
		
		StartLoadData(StartTime, true);
		// NAT traversal connections start a watcher that closes the screen when the line drops.
		if (o.NATT_EN == true) {
			PollStreamingFlag = true;
			PelmetraLib.executeAsyncTask(new PollStreamingTask(), new Integer[] { 0 } );
		}
	}

	// Watches for a NAT traversal line drop while streaming
	private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {

			new Thread(new Runnable() { 
				public void run() {
					try {
						Thread.sleep(1000);
						while(PollStreamingFlag) {
							if (!DeviceList.nattLineDrop.equals("")) {
								nattTimesupHandler.sendEmptyMessage(1013);
								return;
							}
							Thread.sleep(1000);
						}
					} catch (Exception ex) {
						LOG(LL.E, ex.getMessage());
					}
				}
			}).start();
						
			return null;
		}
	}

    /**
     * Leaves delete mode and returns to the grid before clearing the slot, so the zoom-back
     * animation can still find the slot's view.
     */
    private void handleDeleteSingleCH() {
        isDeleteMode = false;
        showPlaybackByMode();
        ShowLandPan(true);
        backToMultiChannel(true);
        LOG(LL.V, "selectChID = " + selectChID);
        deleteSubChanel(selectChID);
    }

    protected void goLive() {
        // Cloud connections switch back to the original address and port before going live. Hosts
        // containing "_" are resolved to an IP through PelmetraLib. Port 80 is left out of the URI,
        // so the URI is "host" for port 80 and "host:8080" otherwise.
        if (o.IsCloud) {
            o.IP = o.Org_IP;
            o.Port = o.Org_Port;
            if (o.IP.indexOf("_") > -1)
                o.IP = PelmetraLib.GetIPAddressFromHostname(o.IP);
            o.URI = o.Port.equals("80") ? o.IP : o.IP + ":" + o.Port;
        }
        // The updated LiveOO is handed to PelmetraLib before the screen finishes with result 801.
        PelmetraLib.setLiveOO(o);
        // Clearing IsHomeKey keeps onStop from treating this exit as leaving the app;
        // PlaybackCalendar.toLiveFlag tells the calendar screen to go on to live view.
        IsHomeKey = false;
        PlaybackCalendar.toLiveFlag = true;
        setResult(801,null);
        GoFinish();
    }

    /**
     * Forwards the playback library callbacks to pbLibControllerhandler.
     */
    private void preParePBLibCallback() {
        // Library callbacks may come from other threads, so each is wrapped in a Message for the
        // main-thread pbLibControllerhandler. cbRtspLogout and cbAudioCmdEnd act directly instead.
        PBControllerCb = new PlaybackCgiPBLibController.PBLibResultCallback() {
            @Override
            public void cbVideoSubChannel(int mChannel, String DecodeChbit) {
                Message message = new Message();
                message.what = CB_VIDEO_SUB_CHANNEL;
                message.arg1 = mChannel;
                message.obj = DecodeChbit;
                pbLibControllerhandler.sendMessage(message);
            }

            @Override
            public void cbAudioChannel(int SubChannel, int AudioChannel) {
                Message message = new Message();
                message.what = CB_AUDIO_CHANNEL;
                message.arg1 = SubChannel;
                message.obj = AudioChannel;
                pbLibControllerhandler.sendMessage(message);
            }

            @Override
            public void cbAudioSwitch(int SubChannel, boolean vs) {
                Message message = new Message();
                message.what = CB_AUDIO_SWITCH;
                message.arg1 = SubChannel;
                message.obj = vs;
                pbLibControllerhandler.sendMessage(message);
            }

            public void cbPause(int SubChannel) {
                Message message = new Message();
                message.what = CB_PAUSE;
                message.arg1 = SubChannel;
                pbLibControllerhandler.sendMessage(message);
            }

            public void cbStop(int SubChannel) {
                Message message = new Message();
                message.what = CB_STOP;
                message.arg1 = SubChannel;
                pbLibControllerhandler.sendMessage(message);
            }

            public void cbPlay(int SubChannel) {
                Message message = new Message();
                message.what = CB_PLAY;
                message.arg1 = SubChannel;
                pbLibControllerhandler.sendMessage(message);
            }

            public void cbPlayFast(int SubChannel, int FastLvl) {
                Message message = new Message();
                message.what = CB_PLAY_FAST;
                message.arg1 = SubChannel;
                message.arg2 = FastLvl;
                pbLibControllerhandler.sendMessage(message);

            }

            public void cbPlayRewind(int SubChannel, int RewindLvl) {
                Message message = new Message();
                message.what = CB_PLAY_REWIND;
                message.arg1 = SubChannel;
                message.arg2 = RewindLvl;
                pbLibControllerhandler.sendMessage(message);

            }

            public void cbPlaySeek(int SubChannel, String Playtime) {
                Message message = new Message();
                message.what = CB_PLAY_SEEK;
                message.arg1 = SubChannel;
                message.obj = Playtime;
                pbLibControllerhandler.sendMessage(message);

            }

            public void cbTermination(int mCh) {
                Message message = new Message();
                message.what = CB_TERMINATION;
                message.arg1 = mCh;
                pbLibControllerhandler.sendMessage(message);
            }


            @Override
            public void cbRtspLogout() {
                _RtspLogout();
            }

            @Override
            public void cbAudioCmdEnd() {
                // Clears the in-flight flag directly, so the next audio channel request can go
                // out.
                IsAudioCmdFlag = false;
            }
        };

        // The controller is created once, with the file target and mode chosen in onCreate.
        if (PBLibController == null)
            PBLibController = new PlaybackCgiPBLibController(this, o, DownloadFilename, IsCGIPB, PBControllerCb, false);


    }

    private void prePareGetRecordCallback() {
        if (getRecordCallback == null) {
            getRecordCallback = new PlaybackCgiGetRecordTask.GetRecordCallback() {
                @Override
                public void cbGetRecordDataByDate(int year, int month, int day) {
                    String mimStr = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
                    if ((mimStr != null) && (!mimStr.isEmpty())) {
                        CgiGetRecordTaskHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isFinishing()) {
                                    addRecordDataByString(year, month, day, mimStr);

                                    hideScalePanelLoading();
                                }
                            }
                        });
                    }

                }

                @Override
                public void cbGetRecordDataByMonth(int year, int month) {
                }
            };
        }
        // The record query task is created once and reused for every day requested.
        if (playbackCgiGetRecordTask == null) {
            playbackCgiGetRecordTask = new PlaybackCgiGetRecordTask(o, getRecordCallback);
        }

    }

    private void StartLoadData(String s, boolean reinitParam) {
        // Resets the session number, sets start and play time, and computes the sTime/eTime
        // window. The transport panel stays hidden until CB_VIDEO_SUB_CHANNEL reports a successful
        // open.
        PBLibChNum = 1;
        StartTime = s;
        PlayTime = s;
        CalcStartTime();
        if (isSingleChannel)
            tvPlaybackCH.setText(VideoChannel > 0 ? arrCH[VideoChannel - 1] : "");
        tvPlaybackTimePortrait.setText(StartTime);
        tvPlaybackTimeLandscape.setText(StartTime);
        mCtrlBtnPanel.setVisibility(View.INVISIBLE);

        // A full restart also re-arms first-frame setup; backup and CGI modes also reset the
        // status icon.
        if (reinitParam) {
            firstDrawFlag = true;
            if (!o.IsSupportRtspPlayback)
                reInitParam();
        }
        setSubChannelToPBLibController(reinitParam);

        LOG(LL.V, "StartLoadData showLoading() firstDrawFlag = " + firstDrawFlag);
    }

    private void ReStartLoadData(String s, boolean flag) {
        boolean hasOpen = false;
        // Looks for any slot that still has a channel.
        for (int i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length; i++) {
            if (PlaybackCgiRecordData.VideoMultiChannels[i] > 0) {
                hasOpen = true;
                break;
            }
        }

        if (hasOpen)
            StartLoadData(s, flag);
        else {
            // With every slot empty, slot 0 is put back to channel 1 for the next visit and the
            // screen closes.
            PlaybackCgiRecordData.VideoMultiChannels[0] = 1;
            GoFinish();
        }
    }

    /**
     * Builds the channel title list and refreshes the channel labels.
     *
     * @param Init true , do not updateView
     */
    public void setArrCHTitle(boolean Init) {
        // Titles come from ChannelTitle[1..VideoChNum], falling back to "CH" plus the number when
        // a title is null or empty, and are saved to preferences.
        if (o.VideoChNum > 0) {
            arrCH = new String[o.VideoChNum];
            for (int i = 0; i < o.VideoChNum; i++) {
                arrCH[i] = ((o.ChannelTitle[i + 1] != null) && (!o.ChannelTitle[i + 1].isEmpty()) ?
                        o.ChannelTitle[i + 1] : "CH" + (i + 1));
            }
            PelmetraLib.updateChannelTitlePref(mContext, o);
        }

        if (Init)
            return;
        if (isSingleChannel)
            tvPlaybackCH.setText(VideoChannel > 0 ? arrCH[VideoChannel - 1] : "");
        else {
            // Picks the slot range of the current page, for example base 6 panel 63 → slots 12–17;
            // the first page of any base uses 0..NVR_CUT_BASE. Each slot view found there gets its
            // channel's title.
            int start_index = 0, count = NVR_CUT_BASE;
            if (playbackMultiChannel == null)
                return ;
            if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 42) {
                start_index = 4;
                count = 8;
            } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 43) {
                start_index = 8;
                count = 12;
            } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 44) {
                start_index = 12;
                count = 16;
            }
            else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 62) {
                start_index = 6;
                count = 12;
            } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 63) {
                start_index = 12;
                count = 18;
            } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92) {
                start_index = 9;
                count = 18;
            }
            else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 45) {
                start_index = 16;
                count = 20;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 46) {
                start_index = 20;
                count = 24;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 47) {
                start_index = 24;
                count = 28;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 48) {
                start_index = 28;
                count = 32;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 49) {
                start_index = 32;
                count = 36;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 50) {
                start_index = 36;
                count = 40;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 51) {
                start_index = 40;
                count = 44;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 52) {
                start_index = 44;
                count = 48;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 53) {
                start_index = 48;
                count = 52;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 54) {
                start_index = 52;
                count = 56;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 55) {
                start_index = 56;
                count = 60;
            }else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 56) {
                start_index = 60;
                count = 64;
            } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 64) {
                start_index = 18;
                count = 24;
            }else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 65) {
                start_index = 24;
                count = 30;
            }else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 66) {
                start_index = 30;
                count = 36;
            }else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 67) {
                start_index = 36;
                count = 42;
            }else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 68) {
                start_index = 42;
                count = 48;
            }else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 69) {
                start_index = 48;
                count = 54;
            }else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 70) {
                start_index = 54;
                count = 60;
            }else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 71) {
                start_index = 60;
                count = 66;
            }
            else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 93) {
                start_index = 18;
                count = 27;
            }else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 94) {
                start_index = 27;
                count = 36;
            }else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 95) {
                start_index = 36;
                count = 45;
            }else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 96) {
                start_index = 45;
                count = 54;
            }else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 97) {
                start_index = 54;
                count = 63;
            }
            else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 98) {
                start_index = 63;
                count = 72;
            }
            else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 162) {
                start_index = 16;
                count = 32;
            } else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 163) {
                start_index = 32;
                count = 48;
            } else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 164) {
                start_index = 48;
                count = 64;
            }

            for (int i = start_index; i < count; i++) {
                View view = playbackMultiChannel.findViewById(i);

                if (view != null) {
                    TextView t = view.findViewById(R.id.tvCH);

                    if ((t != null) && (PlaybackCgiRecordData.VideoMultiChannels != null)
                            && (PlaybackCgiRecordData.VideoMultiChannels.length > i)
                            && (PlaybackCgiRecordData.VideoMultiChannels[i] > 0)) {
                        t.setText(arrCH[PlaybackCgiRecordData.VideoMultiChannels[i] - 1]);
                    }
                }
            }
        }

    }

    /**
     * Channels not yet selected in the multi-channel view.
     * @return 1-based channel numbers
     */
    private int[] getSelectableChannelNums() {
        // Lists the channels not yet in any slot, one-based and in ascending order. For example, 8
        // channels with 3 selected gives 5 entries. The count check keeps the loop inside the
        // array when the selection flags disagree with the count.
        int[] ListsDialog;
        int hasSelected = PlaybackCgiRecordData.getSubChannelNumbers();
        int selectNums = o.VideoChNum - hasSelected;
        ListsDialog = new int[selectNums];
        int i, count = 0;
        boolean mulitChannelSelected[] = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);
        for (i = 0; i < o.VideoChNum; i++) {
            if (!mulitChannelSelected[i]) {
                if (count < selectNums) {
                    ListsDialog[count] = i + 1;
                    count++;
                }
            }
        }
        return ListsDialog;
    }

    /**
     * Titles in the same order as getSelectableChannelNums, so position i in both arrays names the
     * same channel.
     */
    private String[] getSelectableChannelNames() {
        String[] ListsDialog;
        int hasSelected = PlaybackCgiRecordData.getSubChannelNumbers();
        int selectNums = o.VideoChNum - hasSelected;
        ListsDialog = new String[selectNums];
        int i, count = 0;
        boolean mulitChannelSelected[] = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);
        for (i = 0; i < o.VideoChNum; i++) {
            if (!mulitChannelSelected[i]) {
                if (count < selectNums) {
                    ListsDialog[count] = arrCH[i];
                    count++;
                }
            }
        }
        return ListsDialog;
    }

    /**
     * Moves the multi-channel view to the next panel (keyCode 25) or to the previous one (any other keyCode).
     */
    private boolean NextCutAnimation(int keyCode)
    {
        // Forward moves only when channels exist beyond the current page. For example, base 4 on
        // panel 42 with 10 channels passes the over-8 check, so the slide to 43 starts.
        if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
        {
            Log.d("CutPanel", "NextCutAnimation Right!");
            if(NVR_CUT_BASE == 4) {
                if ((NVR_CUT_PANEL == 41 && o.VideoChNum > 4) || (NVR_CUT_PANEL == 42 && o.VideoChNum > 8) || (NVR_CUT_PANEL == 43 && o.VideoChNum > 12)
                        || (NVR_CUT_PANEL == 44 && o.VideoChNum > 16) || (NVR_CUT_PANEL == 45 && o.VideoChNum > 20)|| (NVR_CUT_PANEL == 46 && o.VideoChNum > 24)|| (NVR_CUT_PANEL == 47 && o.VideoChNum > 28)
                        || (NVR_CUT_PANEL == 48 && o.VideoChNum > 32)|| (NVR_CUT_PANEL == 49 && o.VideoChNum > 36)|| (NVR_CUT_PANEL == 50 && o.VideoChNum > 40)|| (NVR_CUT_PANEL == 51 && o.VideoChNum > 44)
                        || (NVR_CUT_PANEL == 52 && o.VideoChNum > 48)|| (NVR_CUT_PANEL == 53 && o.VideoChNum > 52)|| (NVR_CUT_PANEL == 54 && o.VideoChNum > 56)|| (NVR_CUT_PANEL == 55 && o.VideoChNum > 60))
                {
                    Log.e("CutPanel", "NextCutAnimation Right!!! >>>>>>");
                    startMultiCutMoveAnimation(R.id.imgBtn4CH, keyCode);
                }
            }
            else if(NVR_CUT_BASE == 6)
            {
                if( (NVR_CUT_PANEL == 61 && o.VideoChNum > 6)|| (NVR_CUT_PANEL == 62 && o.VideoChNum > 12) || (NVR_CUT_PANEL == 63 && o.VideoChNum > 18)|| (NVR_CUT_PANEL == 64 && o.VideoChNum > 24)
                        || (NVR_CUT_PANEL == 65 && o.VideoChNum > 30)|| (NVR_CUT_PANEL == 66 && o.VideoChNum > 36)|| (NVR_CUT_PANEL == 67 && o.VideoChNum > 42)|| (NVR_CUT_PANEL == 68 && o.VideoChNum > 48)
                        || (NVR_CUT_PANEL == 69 && o.VideoChNum > 54)|| (NVR_CUT_PANEL == 70 && o.VideoChNum > 60) )
                {
                    startMultiCutMoveAnimation(R.id.imgBtn6CH, keyCode);
                }
            }
            else if(NVR_CUT_BASE == 9)
            {
                if( (NVR_CUT_PANEL == 91 && o.VideoChNum > 9) || (NVR_CUT_PANEL == 92 && o.VideoChNum > 18) || (NVR_CUT_PANEL == 93 && o.VideoChNum > 27)|| (NVR_CUT_PANEL == 94 && o.VideoChNum > 36)
                        || (NVR_CUT_PANEL == 95 && o.VideoChNum > 45)|| (NVR_CUT_PANEL == 96 && o.VideoChNum > 54)|| (NVR_CUT_PANEL == 97 && o.VideoChNum > 63) )
                {
                    startMultiCutMoveAnimation(R.id.imgBtn9CH, keyCode);
                }
            }
            else if(NVR_CUT_BASE == 16)
            {
                if( (NVR_CUT_PANEL == 161 && o.VideoChNum > 16)|| (NVR_CUT_PANEL == 162 && o.VideoChNum > 32) || (NVR_CUT_PANEL == 163 && o.VideoChNum > 48) )
                {
                    startMultiCutMoveAnimation(R.id.imgBtn16CH, keyCode);
                }
            }
        }
        else
        {
            // Back first steps the panel down by two, because the click after the slide advances
            // it by one: 43 → 41 → click → 42. From the second page the grid size is reset
            // instead, so the click rebuilds page one; from page one nothing moves.
            Log.d("CutPanel", "NextCutAnimation Left!");
            if(NVR_CUT_BASE == 4) {
                if(NVR_CUT_PANEL == 56) {
                    NVR_CUT_PANEL = 54;
                } else if(NVR_CUT_PANEL == 55) {
                    NVR_CUT_PANEL = 53;
                } else if(NVR_CUT_PANEL == 54) {
                    NVR_CUT_PANEL = 52;
                }  else if(NVR_CUT_PANEL == 53) {
                    NVR_CUT_PANEL = 51;
                }  else if(NVR_CUT_PANEL == 52) {
                    NVR_CUT_PANEL = 50;
                }  else if(NVR_CUT_PANEL == 51) {
                    NVR_CUT_PANEL = 49;
                } else if(NVR_CUT_PANEL == 50) {
                    NVR_CUT_PANEL = 48;
                } else if(NVR_CUT_PANEL == 49){
                    NVR_CUT_PANEL = 47;
                }else if(NVR_CUT_PANEL == 48){
                    NVR_CUT_PANEL = 46;
                }else if(NVR_CUT_PANEL == 47){
                    NVR_CUT_PANEL = 45;
                }else if(NVR_CUT_PANEL == 46){
                    NVR_CUT_PANEL = 44;
                } else if(NVR_CUT_PANEL == 45){
                    NVR_CUT_PANEL = 43;
                } else if(NVR_CUT_PANEL == 44){
                    NVR_CUT_PANEL = 42;
                } else if(NVR_CUT_PANEL == 43){
                    NVR_CUT_PANEL = 41;
                } else if(NVR_CUT_PANEL == 42){
                    MultiChannel_Num = 16;
                } else {
                    return true;
                }
                Log.e("CutPanel", "NextCutAnimation Left!!! >>>>>>");
                startMultiCutMoveAnimation(R.id.imgBtn4CH, keyCode);
            }
            else if(NVR_CUT_BASE == 6)
            {
                if( NVR_CUT_PANEL == 71) {
                    NVR_CUT_PANEL = 69;
                }else if( NVR_CUT_PANEL == 70) {
                    NVR_CUT_PANEL = 68;
                } else if( NVR_CUT_PANEL == 69) {
                    NVR_CUT_PANEL = 67;
                } else if( NVR_CUT_PANEL == 68) {
                    NVR_CUT_PANEL = 66;
                } else if( NVR_CUT_PANEL == 67) {
                    NVR_CUT_PANEL = 65;
                } else if( NVR_CUT_PANEL == 66) {
                    NVR_CUT_PANEL = 64;
                } else if( NVR_CUT_PANEL == 65) {
                    NVR_CUT_PANEL = 63;
                } else if( NVR_CUT_PANEL == 64) {
                    NVR_CUT_PANEL = 62;
                } else if( NVR_CUT_PANEL == 63) {
                    NVR_CUT_PANEL = 61;
                } else{
                    if(NVR_CUT_PANEL != 62)
                        return true;

                    MultiChannel_Num = 16;
                }

                startMultiCutMoveAnimation(R.id.imgBtn6CH, keyCode);
            }
            else if(NVR_CUT_BASE == 9)
            {
                if( NVR_CUT_PANEL == 98) {
                    NVR_CUT_PANEL = 96;
                } else if( NVR_CUT_PANEL == 97) {
                    NVR_CUT_PANEL = 95;
                } else if( NVR_CUT_PANEL == 96) {
                    NVR_CUT_PANEL = 94;
                } else if( NVR_CUT_PANEL == 95) {
                    NVR_CUT_PANEL = 93;
                } else if( NVR_CUT_PANEL == 94) {
                    NVR_CUT_PANEL = 92;
                }else if( NVR_CUT_PANEL == 93) {
                    NVR_CUT_PANEL = 91;
                } else {

                    if( NVR_CUT_PANEL != 92)
                        return true;
                    MultiChannel_Num = 0;
                }

                startMultiCutMoveAnimation(R.id.imgBtn9CH, keyCode);
            }
            else if(NVR_CUT_BASE == 16)
            {
                if( NVR_CUT_PANEL == 164) {
                    NVR_CUT_PANEL = 162;
                } else if( NVR_CUT_PANEL == 163) {
                    NVR_CUT_PANEL = 161;
                } else {
                    if( NVR_CUT_PANEL != 162)
                        return true;

                    MultiChannel_Num = 0;
                }

                startMultiCutMoveAnimation(R.id.imgBtn16CH, keyCode);
            }

        }
        return true;
    }
	
	/**
	 * Slides the grid one page. The placeholder grid is filled with the next page's cached frames
	 * and slid in beside the real grid over 700 ms. Backup mode pauses the library's pass-through
	 * while it runs. At the end the matching split button's click switches the real page.
	 */
	private void startMultiCutMoveAnimation(final int BtnId, final int Direction)
	{
		Log.i("BBBSSS", "000 startMultiCutMoveAnimation...");

		// The target page is checked first, so a slide never runs to a page with no channels.
		if(nextCutValid(BtnId) == false)
			return;

		SetEmptyImageCut(BtnId, Direction);
		
		int offset = screenWidth;
		
		// KEYCODE_VOLUME_DOWN slides the current container left and the empty one in from the right. Any
		// other value mirrors both.
		if(Direction == KeyEvent.KEYCODE_VOLUME_DOWN)
			offset *= -1;
		
		Animation animation = new TranslateAnimation( 0f, offset, 0f, 0f );
		animation.setDuration( 700 );
		animation.setRepeatCount(0);
		animation.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation anim) 
			{
				StartAnimationFlag = false;
				if(IsCGIPB == false)
					SetPassAll(false);
				Log.e("BBBSSS", "000 onAnimationEnd...");

				// skipReLayoutContainer stays set only while the click runs, so its reload does
				// not redo the landscape layout that was just animated.
				skipReLayoutContainer = true;
				OnClickCutButton(BtnId, true);
				skipReLayoutContainer = false;
			}
			
			public void onAnimationRepeat(Animation arg0) 
			{}
			
			public void onAnimationStart(Animation arg0) 
			{
				StartAnimationFlag = true;
				if(IsCGIPB == false)
					SetPassAll(true);
			}
		});
		
		playbackContainerMultiChannel.startAnimation(animation);
		
		offset = screenWidth;
		
		if(Direction != KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			offset *= -1;
		}

		animation = new TranslateAnimation( offset, 0f, 0f, 0f );
		animation.setDuration( 700 );
		animation.setRepeatCount(0);
		flMultiChEmptyContainer.setVisibility(View.VISIBLE);
		flMultiChEmptyContainer.startAnimation(animation);
		
	}
	
	/**
	 * Swipes the single view to the next or previous slot that holds a channel, wrapping at either
	 * end. For example, with slots [3,0,5,0] and channel 3 showing, a left swipe skips the empty
	 * slot and picks 5. It returns false when no other channel exists, and the caller then snaps
	 * back.
	 */
	private boolean NextChAnimation(final int Direction, float offsetY)
	{	
		LOG(TypeDefine.LL.D, "NextChAnimation...");
		
		int chNum = 0;
		int chIndex = PlaybackCgiRecordData.getChannelIndex(VideoChannel);
		if(chIndex < 0)
		{
			LOG(TypeDefine.LL.E, "NextChAnimation chIndex error!!");
			return false;
		}
		
		//CHECK MULTI CHANNEL USED
		int checkCount = 0;
		
		if(Direction == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			for(;;)
			{
				if(chIndex == PlaybackCgiRecordData.VideoMultiChannels.length - 1)
					chIndex = 0;
				else
					chIndex++;

				selectChID = chIndex;
				chNum = PlaybackCgiRecordData.VideoMultiChannels[selectChID];	//choose next ch
				if(chNum>0)
					break;
				
				// The counter limits the search to about one pass over the slots, so an all-empty
				// array cannot loop forever.
				if(checkCount++>PlaybackCgiRecordData.VideoMultiChannels.length)
					break;
			}
		}
		else
		{
			for(;;)
			{
				if(chIndex == 0)
					chIndex = PlaybackCgiRecordData.VideoMultiChannels.length - 1;
				else
					chIndex--;
				
				selectChID = chIndex;
				chNum = PlaybackCgiRecordData.VideoMultiChannels[selectChID];	//choose previous ch
				if(chNum>0)
					break;
				
				if(checkCount++>PlaybackCgiRecordData.VideoMultiChannels.length)
					break;
			}
		}
		
		if(chNum == VideoChannel || chNum<1)
		{
			return false;
		}
		
		// The new channel and audio are set before the slide, so frames for the old channel are
		// dropped by the channel check in _UpdateImage.
		hideVideoLoading();
		
		checkZoom(false);
		StartAnimationFlag = true;
		if(IsCGIPB == false)
			SetPassAll(true);
		
		VideoChannel = chNum;
		AudioChannel = chNum;
		
		if(showAudio) {
			if (isCheckAudioNum) {
				if (chNum > o.AudioChNum)
					ivPBAudioSwitch.setVisibility(View.INVISIBLE);
			}

			PB_AudioChannelSelect(false);
		}

		LOG(TypeDefine.LL.D, "NextChAnimation Loading... VideoChannel="+VideoChannel);
		
		float toX = screenWidth;
		if(Direction == KeyEvent.KEYCODE_VOLUME_DOWN)
			toX *= -1;
		
		// The slide starts where the finger left the frame and leaves the screen in the swipe
		// direction over 500 ms.
		Animation animation = new TranslateAnimation( offsetY, toX, 0, 0 );
		animation.setDuration( 500 );
		animation.setRepeatCount(0);
		animation.setAnimationListener(new Animation.AnimationListener()
		{	
			public void onAnimationStart(Animation arg0)
			{
				StartAnimationFlag = true;
			}
			
			public void onAnimationRepeat(Animation arg0) 
			{}
			
			public void onAnimationEnd(Animation arg0)
			{
				StartAnimationFlag = false;
				Bitmap bmp = null;
				if(o.IsSupportRtspPlayback)
				{
					// Under RTSP the new channel's cached bitmap is shown at once, with its size
					// locked for the zoom math. Without a cached bitmap the spinner is shown until
					// a frame arrives.
					synchronized(syncChBmp[VideoChannel-1]) {
						bmp = PBLibController.getChannelBmp(VideoChannel);
					}
					if(bmp != null)
					{
						LOG(TypeDefine.LL.D, "NextChAnimation Loading... image");
						ivPlaybackView.setImageBitmap(bmp);
						isLockBmpScaleFlag = true;
						lockBmpWidth = bmp.getWidth();
						lockBmpHeight = bmp.getHeight();

						checkZoom(false);
						ivPlaybackView.setScaleType(ImageView.ScaleType.FIT_CENTER);

						if(portrait_mode == false)
							LandscapeMoveSingleChannelHandler.sendEmptyMessage(0);
					}
					else
					{
						showVideoLoading(false);
					}
				}
				
				// The restart also reopens the new channel; audio is marked on under RTSP because
				// the open turns it on for a single channel.
				ReStartLoadData(PlayTime, true);
				
				if(IsCGIPB == false)
					SetPassAll(false);
				
				LOG(TypeDefine.LL.V, "000 onAnimationEnd...");
				
				ivPlaybackViewEmpty.setVisibility(ImageView.GONE);

				if(o.IsSupportRtspPlayback) {
					if (isAudioOn == false) {
						isAudioOn = true;
						ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
					}
				}
			}
		});
		
		if(o.IsSupportRtspPlayback)
			ivPlaybackView.startAnimation(animation);
		else
		{
			// Outside RTSP the first load slides the empty placeholder, since no frame is drawn
			// yet.
			if(firstDrawFlag)
			{
				ivPlaybackViewEmpty.setVisibility(ImageView.VISIBLE);
				ivPlaybackViewEmpty.startAnimation(animation);
			}
			else
				ivPlaybackView.startAnimation(animation);
		}
		
		return true;
	}
	
	private void showScalePanelLoading()
	{
		ivScalePanelLoadingAnim.setVisibility(View.VISIBLE);
	}
	
	private void hideScalePanelLoading()
	{
		ivScalePanelLoadingAnim.setVisibility(View.GONE);
	}
	
	/**
	 * Ignored during transitions unless forced. A forced show also clears every slot image, except
	 * right after a back press, whose flag is consumed here.
	 */
	private void showVideoLoading(boolean froceReload)
	{
		LOG(TypeDefine.LL.V, "showVideoLoading(): StartAnimationFlag = " + StartAnimationFlag + ", froceReload = " + froceReload);
		if(!StartAnimationFlag || froceReload){
			VideoLoadingFlag = true;

			LOG(TypeDefine.LL.V, "xxx LoadingAnimShow() firstDrawFlag = " + firstDrawFlag);

			LOG(TypeDefine.LL.V, "LoadingAnimShow()... VISIBLE!");
			ivVideoLoadingAnim.setVisibility(View.VISIBLE);

			if(froceReload && BackPressedFlag==false){
				clearAllChImage();
			}
			BackPressedFlag = false;
		}
	}

	/**
	 * Clears the image of every slot whose channel has a view. Slots without a view are skipped,
	 * and errors are logged and dropped.
	 */
	private void clearAllChImage() {
		try
		{
			for(int ch : PlaybackCgiRecordData.VideoMultiChannels)
			{
				ImageView iv = findSubPlayView(ch);

				if(iv==null)
					continue;

				iv.setImageBitmap(null);
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The placeholder grid is hidden 200 ms later, so the real grid's frames are drawn before it
	 * goes.
	 */
	private void hideVideoLoading()
	{
		LOG(TypeDefine.LL.V, "hideVideoLoading()");
		if(ivVideoLoadingAnim != null)
		{
			VideoLoadingFlag = false;
			ivVideoLoadingAnim.setVisibility(View.INVISIBLE);
			
			if(flMultiChEmptyContainer != null && flMultiChEmptyContainer.isShown())
				hideMultiChEmptyHandler.sendEmptyMessageDelayed(0, 200);
		}
	}

	private void CalcStartTime()
	{
		// For example, sTime 10:00:00 with DLPlaybackAddMin 1 gives eTime 10:01:00.
		sTime = StartTime;
		eTime = PelmetraLib.addMinute(sTime, DLPlaybackAddMin);
		LOG("sTime=" + sTime + ", eTime=" + eTime);
	}

	private void reInitParam()
	{
		try {
			if (IsCGIPB) {
				ivPbStatusPortrait.setImageResource(R.drawable.pbv_status_play);
				ivPbStatusLandscape.setImageResource(R.drawable.pbv_status_play);
			} else {
				ivPbStatusPortrait.setImageBitmap(null);
				ivPbStatusLandscape.setImageBitmap(null);
			}

			showPlayIcon(false);
		}
		catch (Exception e) { }
	}

	/**
	 * Flips audio and its icon, then sends the channel command; under RTSP the command is locked
	 * to the shown view.
	 */
	private void PB_AudioSwitch()
	{
		if(isAudioOn)
		{
			LOG(TypeDefine.LL.V, "Audio Off, AVCPB_DL_AVControl()");
			isAudioOn = false;
			ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
		}
		else
		{
			LOG(TypeDefine.LL.V, "Audio On, AVCPB_DL_AVControl()");
			isAudioOn = true;
			ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
		}

		if(o.IsSupportRtspPlayback)
			PB_AudioChannelSelect(true);
		else
			PB_AudioChannelSelect(false);
	}

	private void PB_AudioChannelSelect(boolean isLockView)
	{
		LOG(TypeDefine.LL.V, "PB_AudioChannelSelect() ChNum="+PBLibChNum+", isAudioOn="+isAudioOn+", AudioChannel="+AudioChannel);
		// Only one audio command may be in flight; later ones are dropped until cbAudioCmdEnd.
		if(IsAudioCmdFlag == true)
			return;

		IsAudioCmdFlag = true;

		// With a locked view on a DVR or NVR with one sub channel, the shown channel is requested
		// when audio is on and 0 when off; otherwise AudioChannel is sent.
		if(isLockView && (o.IsDVR || o.IsNVR) && PlaybackCgiRecordData.getSubChannelNumbers() == 1) {
			PBLibController.setAudioChannel(PBLibChNum, isAudioOn, isAudioOn ? VideoChannel : 0, isLockView);
		}
		else
			PBLibController.setAudioChannel(PBLibChNum, isAudioOn, AudioChannel, isLockView);
	}

	private void PB_SetRtspAudioChCmd()
	{
		// Sent 500 ms later on the main thread and skipped once the screen is finishing.
		PBLibTaskHandler.postDelayed(new Runnable() {
			@Override
			public void run()
			{
				if(!isFinishing())
				{
					try
					{
						LOG(TypeDefine.LL.V, "PB_SetRtspAudioChCmd() AudioChannel="+ AudioChannel);
						PBLibController.SetRtspAudioChCmd();
					}
					catch (Exception e) { }
				}
			}
		}, 500);
	}

	/**
	 * Pauses the session, shows the pause icon and the play button, and resets the rewind time
	 * guard.
	 */
	private void PB_Pause()
	{
		PBLibController.setPause(PBLibChNum);
		IsPaused = true;
		PlayMode = 2;
		tmpRtspPbTime = 0;

		showPbStatusBySpeed(2, false);
		showPlayIcon(true);
	}

	/**
	 * Stops the session; IsPaused is also set so the next play resumes instead of pausing.
	 */
	private void PB_Stop()
	{
		PBLibController.setStop(PBLibChNum);
		IsPaused = true;
		IsStop = true;
		PlayMode = 0;
		tmpRtspPbTime = 0;

		showPbStatusBySpeed(0, false);
		showPlayIcon(true);
	}

	private void PB_Play()
	{
		// A stopped backup playback reloads from PlayTime, because its session was torn down.
		if(IsCGIPB == false && IsStop == true)
			ReStartLoadData(PlayTime, true);
		else
		{
			// Resuming RTSP with the quality button shown re-enables it and restores high quality
			// when it was chosen.
			if(o.IsSupportRtspPlayback && PlayMode != 2 && ivResolution.getVisibility() == View.VISIBLE)
			{
				ivResolution.setEnabled(true);
				ivResolution.setAlpha(1.0f);

				if(HighResolutionFlag)
					PBLibController.setPlayAndResolution(PBLibChNum, HighResolutionFlag, true);
				else
					PBLibController.setPlay(PBLibChNum);
			}
			else
				PBLibController.setPlay(PBLibChNum);
		}

		IsPaused = false;
		IsStop = false;
		tmpRtspPbTime = 0;

		// Under RTSP the icon only changes when leaving pause; otherwise the library's play-mode
		// report updates it.
		if(o.IsSupportRtspPlayback == false || PlayMode == 2)
		{
			PlayMode = 1;
			showPbStatusBySpeed(1, false);
		}

		showPlayIcon(false);
	}

	private void PB_Fast()
	{
		// Steps to the next fast speed. Outside RTSP the cycle is play → 6 → 7 → 8 → 9 → 6. Under
		// RTSP it is play → 17 → 6 → 7 → 8 → 9 → 17, and any rewind mode jumps to 6. While paused
		// the step is skipped and only the command goes out.
		LongClickFlag = false;

		boolean highResSwitch = false;
		
		if(IsPaused == false)
		{
			int playMode = PlayMode;

			// step to the next fast forward speed
			switch(playMode)
			{
				case 0:
					if(o.IsSupportRtspPlayback)
						playMode = 17;
					break;
				case 1:
				case 9:
					if(o.IsSupportRtspPlayback)
						playMode = 17;
					else
						playMode = 6;
					break;
				case 6:
					playMode = 7;
					break;
				case 7:
					playMode = 8;
					break;
				case 8:
					playMode = 9;
					break;
				case 12:
				case 13:
				case 14:
				case 15:
				case 17:
				case 18:
					playMode = 6;
					break;
				default:
					break;
			}

			if(o.IsSupportRtspPlayback == false)
			{
				showPbStatusBySpeed(playMode, true);
			}
			else
			{
				// Fast play from 1x at high quality drops to low quality first; the library is
				// told through highResSwitch, and the quality button is disabled until play
				// resumes.
				if(ivResolution.getVisibility() == View.VISIBLE)
				{
					if(HighResolutionFlag && CGIPBCurrentPlayMode == 1)
					{
						PBLibController.setResolutionControl(PBLibChNum, !HighResolutionFlag, false);
						highResSwitch = true;
					}
				}
			
				ivResolution.setEnabled(false);
				ivResolution.setAlpha(0.5f);
			}

			IsPaused = false;
			IsStop = false;
		}

		tmpRtspPbTime = 0;
		PBLibController.setPlayFast(PBLibChNum, highResSwitch);
		showPlayIcon(true);
	}
	
	private void PB_Rewind()
	{
		// Steps to the next rewind speed: play, fast or 15 go to 12, then 12 → 13 → 14 → 15.
		// Stopped goes to 12 only under RTSP. As with fast, high quality is dropped and paused
		// playback skips the step.
		LongClickFlag = false;

		boolean highResSwitch = false;
		
		if(IsPaused == false)
		{
			int playMode = PlayMode;

			// step to the next rewind speed
			switch(playMode)
			{
				case 0:
				{
					if(o.IsSupportRtspPlayback)
						playMode = 12;
					break;
				}
				case 1:
				case 6:
				case 7:
				case 8:
				case 9:
				case 15:
				case 17:
				case 18:
				{
					playMode = 12;
					break;
				}
				case 12:
				{
					playMode = 13;
					break;
				}
				case 13:
				{
					playMode = 14;
					break;
				}
				case 14:
				{
					playMode = 15;
					break;
				}
				default:
				{
					break;
				}
			}

			if(o.IsSupportRtspPlayback == false)
			{
				showPbStatusBySpeed(playMode, true);
			}
			else
			{
				if(ivResolution.getVisibility() == View.VISIBLE)
				{
					if(HighResolutionFlag && CGIPBCurrentPlayMode == 1)
					{
						PBLibController.setResolutionControl(PBLibChNum, !HighResolutionFlag, false);
						highResSwitch = true;
					}
				}
			
				ivResolution.setEnabled(false);
				ivResolution.setAlpha(0.5f);
			}

			IsPaused = false;
			IsStop = false;
		}

		tmpRtspPbTime = 0;
		PBLibController.setPlayRewind(PBLibChNum, highResSwitch);
		showPlayIcon(true);
	}

	private void showPbStatusBySpeed(int pbStatus, boolean setSpeed)
	{
		// Stores the mode and shows its icon in both orientations. RTSP icons name one step
		// higher, for example 6 shows 4x, while non-RTSP 6 shows the plain fast icon. setSpeed
		// holds the icon for 4.5 s before the library's mode is shown again.
		PlayMode = pbStatus;

		int imageDrawable = 0;

		switch(pbStatus)
		{
			case 0:
				imageDrawable = R.drawable.pbv_status_stop;
				break;

			case 1:
				imageDrawable = R.drawable.pbv_status_play;
				break;

			case 2:
				imageDrawable = R.drawable.pbv_status_pause;
				break;

			case 6:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_fast_4x;
				else
					imageDrawable = R.drawable.pbv_status_fast;
				break;

			case 7:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_fast_8x;
				else
					imageDrawable = R.drawable.pbv_status_fast_4x;
				break;

			case 8:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_fast_16x;
				else
					imageDrawable = R.drawable.pbv_status_fast_8x;
				break;

			case 9:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_fast_32x;
				else
					imageDrawable = R.drawable.pbv_status_fast_16x;
				break;

			case 12:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_rewind_4x;
				else
					imageDrawable = R.drawable.pbv_status_rewind_2x;
				break;

			case 13:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_rewind_8x;
				else
					imageDrawable = R.drawable.pbv_status_rewind_4x;
				break;

			case 14:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_rewind_16x;
				else
					imageDrawable = R.drawable.pbv_status_rewind_8x;
				break;

			case 15:
				if(o.IsSupportRtspPlayback)
					imageDrawable = R.drawable.pbv_status_rewind_32x;
				else
					imageDrawable = R.drawable.pbv_status_rewind_16x;
				break;

			case 17:
				imageDrawable = R.drawable.pbv_status_fast;
				break;

			case 18:
				imageDrawable = R.drawable.pbv_status_rewind_2x;
				break;
		}

		ivPbStatusPortrait.setImageResource(imageDrawable);
		ivPbStatusLandscape.setImageResource(imageDrawable);

		if(setSpeed)
			checkPlaySpeed(4500);
	}

	/**
	 * Adopts the library-reported mode; the icon follows unless a user-chosen speed is still being
	 * held.
	 */
	private void ShowPbStatus()
	{
		int keepCurrentMode;
		keepCurrentMode = PlayMode = CGIPBCurrentPlayMode;

		if(keepPbStatus == false)
			showPbStatusBySpeed(keepCurrentMode, false);
	}

	/**
	 * true shows the play button (playback is paused, stopped or changing speed), false shows
	 * pause. Either way the controls are shown.
	 */
	private void showPlayIcon(boolean toPause)
	{
		if(toPause)
		{
			ivPbViewPlay.setVisibility(View.VISIBLE);
			ivPbViewPause.setVisibility(View.GONE);
		}
		else
		{
			ivPbViewPause.setVisibility(View.VISIBLE);
			ivPbViewPlay.setVisibility(View.GONE);
		}

		ShowLandPan(true);
	}
	
	/**
	 * Hides the landscape controller when it is showing, otherwise shows it.
	 */
	private void CheckLandPan()
	{
		LOG(TypeDefine.LL.W, "CheckLandPan() -> v=" + rlPbController.getVisibility());
		if(portrait_mode == false && rlPbController.getVisibility() == View.VISIBLE)
			HideLandPan(true);
		else
			ShowLandPan(true);
	}
	/**
	 * Slides the controller in when hidden. On the API 24 path it simply becomes visible. The busy
	 * flag is cleared when the slide ends.
	 */
	private void ShowLandPanWithAnimation(int durationValue)
	{
		if(rlPbController.isShown() == false)
		{
			if(PelmetraLib.SDK_API_24)
			{
				rlPbController.setVisibility(View.VISIBLE);
				canPbControllerAnimation = true;
			}
			else
			{
				new SlideInUnderneathAnimation(rlPbController).setDuration(durationValue).setDirection(4).setListener(new AnimationListener()
				{
					@Override
					public void onAnimationEnd(com.pelmetra.Animation.Animation animation)
					{
						rlPbController.setVisibility(View.VISIBLE);
						canPbControllerAnimation = true;
					}
				}).animate();
			}
		}
	}

    /*---Variable Definition End---*/

    private void HideLandPanWithAnimation(int duration) {
        // Mirror of the show slide: the controller slides out, then is set GONE and the busy flag
        // cleared.
        if (rlPbController.isShown())
            if (PelmetraLib.SDK_API_24) {
                rlPbController.setVisibility(View.GONE);
                canPbControllerAnimation = true;

            } else {
                new SlideOutUnderneathAnimation(rlPbController)
                        .setDuration(duration)
                        .setDirection(4)
                        .setListener(new AnimationListener() {
                            @Override
                            public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
                                rlPbController.setVisibility(View.GONE);
                                canPbControllerAnimation = true;
                            }
                        }).animate();
            }
    }

    /**
     * In landscape, hides the controller with a slide; checked also hides the status bar. If a
     * slide is running, the request is re-posted as FADE_OUT after 300 ms. Portrait hides both at
     * once.
     */
    private void HideLandPan(boolean checked) {
        if (!portrait_mode) {
            if (canPbControllerAnimation) {
                imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up);
                LOG(LL.V, "imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up)");
                if (rlPbController.isShown()) {
                    canPbControllerAnimation = false;
                    if (checked)
                        rlPlaybackStatus.setVisibility(View.GONE);
                    HideLandPanWithAnimation(200);
                }
            } else {
                Message message = new Message();
                message.what = FADE_OUT;
                message.obj = checked;
                poHandler.sendMessageDelayed(message, 300);
            }
        } else {
            rlPlaybackStatus.setVisibility(View.GONE);
            rlPbController.setVisibility(View.GONE);
        }
    }

    /**
     * second == false in landscape shows the controls and schedules them to fade after 5 s;
     * otherwise they are shown with no fade scheduled.
     */
    private void ShowLandPan(boolean second) {
        if (!portrait_mode && !second) {
            showPan(5 * 1000);
        } else {
            showPan(0);
        }
    }


    /**
     * Called from the library when the first open completes; handled on the main thread by
     * m_handler's message 901.
     */
    public void _GetFirstFrame() {
        Message message = new Message();
        message.what = 901;
        m_handler.sendMessage(message);
    }

    /**
     * Returns false for a time that was not applied. During rewind a time later than the last
     * accepted one is dropped: last 1000 s and new 1005 s is rejected, new 995 s is shown.
     */
    public boolean _RtspUpdateTextView(String strTime) {
        if (StartAnimationFlag) {
            return false;
        }
        long tempRtspTime = PelmetraLib.get1970SecsFromTime(strTime);
        boolean RewindMode = isRewindMode();
        if (tmpRtspPbTime > 0 && RewindMode) {
            if (tempRtspTime > tmpRtspPbTime) {
                return false;
            }
        }
        tmpRtspPbTime = tempRtspTime;

        _UpdateTextView(strTime);
        return true;
    }

    public boolean isRewindMode() {
        if (PlayMode == 18 || PlayMode == 12 || PlayMode == 13
                || PlayMode == 14 || PlayMode == 15) {
            return true;
        }
        return false;
    }

    /**
     * Posts the time to m_handler, which skips it until the first frame is drawn.
     */
    public void _UpdateTextView(String strDateTime) {
        if (StartAnimationFlag) {
            return;
        }
        Message message = new Message();
        message.what = 888;
        message.obj = strDateTime;
        m_handler.sendMessage(message);
    }

    /**
     * Entry point for decoded frames. The first RTSP frame enables the time bar and any frame
     * hides the spinner, even during an animation. Single view keeps only frames for VideoChannel
     * (IP cameras report as channel 1), stores the frame for the zoom math, and caches
     * high-quality frames. The grid gets every frame with a channel above zero.
     */
    public void _UpdateImage(Bitmap bmp, int bSubChannel) {

        if (o.IsSupportRtspPlayback && !scalePanel.isEnabled())
            scalePanel.setEnabled(true);

        if (VideoLoadingFlag) {
            hideVideoLoading();
        }

        if (StartAnimationFlag) {
            return;
        }

        if (isSingleChannel) {
            if (o.IsIPCam) bSubChannel = 1;

            if (VideoChannel != bSubChannel) {
                LOG(LL.W, "VideoChannel=" + VideoChannel + ", bSubChannel=" + bSubChannel + " not match!!!");
                return;
            }
            m_bmp = bmp;

            if (HighResolutionFlag) {
                arrHighIMG[bSubChannel - 1] = bmp;
            }

            Message message = new Message();
            message.what = 890;
            message.arg1 = bSubChannel;
            message.obj = bmp;
            m_handler.sendMessage(message);
        } else if ((bSubChannel > 0 && !isSingleChannel)) {
            Message message = new Message();
            message.what = 899;
            message.arg1 = bSubChannel;
            message.obj = bmp;
            m_handler.sendMessage(message);
        } else {
            LOG(LL.W, "VideoChannel=" + VideoChannel + ", bSubChannel=" + bSubChannel + " so pass!!!");
        }
    }

    /**
     * Asks the main thread to refit the image 300 ms later.
     */
    public void _UpdateInitImageSize() {
        m_handler.sendEmptyMessage(895);
    }

    /**
     * Maps the RTSP speed to a PlayMode code (see the RTSP_PB_STATUS constants). Only a change
     * posts an immediate speed check, so repeated reports do not flood the handler.
     */
    public void _RtspUpdatePlayMode(int nRtspPbStatus) {
        LOG(LL.V, "_RtspUpdatePlayMode(): rtsppbStatus = " + nRtspPbStatus);
        if (StartAnimationFlag) {
            return;
        }

        Log.i("AAA", "_RtspUpdatePlayMode(): rtsppbStatus = " + nRtspPbStatus);
        int tempPlayMode = CGIPBCurrentPlayMode;
        switch (nRtspPbStatus) {
            case -2:
                CGIPBCurrentPlayMode = 18;
                break;
            case -4:
                CGIPBCurrentPlayMode = 12;
                break;
            case -8:
                CGIPBCurrentPlayMode = 13;
                break;
            case -16:
                CGIPBCurrentPlayMode = 14;
                break;
            case -32:
                CGIPBCurrentPlayMode = 15;
                break;
            case 1:
                CGIPBCurrentPlayMode = 1;
                break;
            case 2:
                CGIPBCurrentPlayMode = 17;
                break;
            case 4:
                CGIPBCurrentPlayMode = 6;
                break;
            case 8:
                CGIPBCurrentPlayMode = 7;
                break;
            case 16:
                CGIPBCurrentPlayMode = 8;
                break;
            case 32:
                CGIPBCurrentPlayMode = 9;
                break;
            default:
                break;
        }
        if (tempPlayMode != CGIPBCurrentPlayMode) {
            checkPlaySpeed(0);
        }
        Log.i("AAA", "_RtspUpdatePlayMode(): CGIPBCurrentPlayMode = " + CGIPBCurrentPlayMode);
    }

    /**
     * Only CGI playback outside RTSP takes this report; the icon update runs on the main thread.
     */
    public void _UpdatePlayMode(int nCGIPBCurrentPlayMode) {
        LOG(LL.V, "_UpdatePlayMode(): nCGIPBCurrentPlayMode = " + nCGIPBCurrentPlayMode);
        if (StartAnimationFlag) {
            return;
        }
        if (o.IsSupportRtspPlayback || !IsCGIPB) {
            return;
        }
        CGIPBCurrentPlayMode = nCGIPBCurrentPlayMode;
        m_handler.sendEmptyMessage(891);
    }

    /**
     * Producer side of the audio ring, called with each packet. The player is set up on first use:
     * non-NVR, non-hybrid sources use 8000 bytes/s, or the packet size when it is 800 or more; NVR
     * and hybrid use 4096. RTSP sets it up with those values and the library's audio channel;
     * other playback uses the library's sample rate and bit depth. The ring is 3 slots, or the
     * player's queue size under RTSP.
     */
    public void _UpdateAudio(int BytesPerSec, int PackageSize, ByteBuffer bb) {
        if (StartAnimationFlag) {
            return;
        }


        try {
            if (!PlayAudioFlag || (this.mLiveAudio != null
                    && !this.mLiveAudio.isInit)) {
                if (this.mLiveAudio == null) {
                    this.mLiveAudio = new LiveAudio();
                }

                if (!o.IsNVR && !o.IsHybrid) {
                    BytesPerSec = 8000;
                    if (PackageSize >= 800)
                        BytesPerSec = PackageSize;
                } else {
                    BytesPerSec = 4096;
                }

                if (!o.IsSupportRtspPlayback
                        || !this.mLiveAudio.init(BytesPerSec, PackageSize, 1, PBLibController.GetAudioChannel())) {
                    if (o.IsSupportRtspPlayback
                            || !this.mLiveAudio.init(PBLibController.GetAudioSamplesPerSec(), PBLibController.GetAudioBitsPerSample(), PackageSize)) {
                        // A failed setup closes the screen; the empty exception only skips
                        // queueing this packet and is caught below.
                        PelmetraLib.showToast(mContext, "Initial Audio failed!");
                        GoFinish();
                        throw new Exception("");
                    } else {
                        PlayAudioFlag = true;
                        AudioData = new byte[3][];
                    }
                } else {
                    if (!PlayAudioFlag) {
                        PlayAudioFlag = true;
                        AudioData = new byte[this.mLiveAudio.AUDIO_QUEUE_SIZE][];
                    }
                }
            } else if (o.IsSupportRtspPlayback && this.mLiveAudio.pkgSize != 0 && this.mLiveAudio.pkgSize != PackageSize
                    && this.mLiveAudio.subCH != PBLibController.GetAudioChannel()) {

                this.mLiveAudio.release();
                Thread.sleep(100);
                return;
            }
            // Each packet is copied into its own array before the ring index moves, so the library
            // may reuse its buffer; the message carries the packet size.
            AudioByteBuf = bb.duplicate();
            AudioData[audio_add_index] = new byte[PackageSize];
            AudioByteBuf.get(AudioData[audio_add_index], 0, PackageSize);
            if (o.IsSupportRtspPlayback)
                audio_add_index = (audio_add_index + 1) % this.mLiveAudio.AUDIO_QUEUE_SIZE;
            else
                audio_add_index = (audio_add_index + 1) % 3;

            Message message = new Message();
            message.what = PackageSize;
            handlerPBAudio.sendMessage(message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void _PlayForwardEnd() {
        m_handler.sendEmptyMessage(1);
    }

    public void _CanShowAudio() {
        m_handler.sendEmptyMessage(1002);
    }

    public void _ErrNoRecordData() {
        m_handler.sendEmptyMessage(101);
    }

    public void _ErrNoHddSize() {
        m_handler.sendEmptyMessage(102);
    }

    public void _ErrDownloadFail() {
        m_handler.sendEmptyMessage(104);
    }

    public void _PlayRewindEnd() {
        m_handler.sendEmptyMessage(2);
    }

    public void _PlayDownloadEnd() {
        m_handler.sendEmptyMessage(1001);
    }


    /**
     * On a real home-key exit of a cloud or QR-code connection using login method 3, the NAT
     * traversal socket for o's uuid is closed.
     */
    public void _RtspLogout() {
        if (IsHomeKey) {
            if (o != null && (o.IsCloud || o.IsQRCode)) {
                if (o.LoginMethod == 3)
                    NATTJNILib.getInstance(mContext).closeNATSocketForHostName(o.co.uuid);
            }
        }
    }

    /**
     * Returns the next free backup number for the current start and channel, or -1 without
     * storage, on a listing failure, or when the first matching name has a non-numeric suffix.
     * Numbers are counted up from 0 in sorted order: files ending _3_0.avc and _3_1.avc give 2.
     */
    private int chkEagleEyesBackupDir(String prefix) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED)) {
            PelmetraLib.showToast(PlaybackCgi.this, "No SD-Card.");
            return -1;
        }

        String folderPath = PelmetraLib.getFolderPath(this, "action=backup&createFolder=true");
        File folder = new File(folderPath);
        String filePath = prefix + "_" + VideoChannel + "_";
        String[] files = folder.list();

        int fileNum = 0;
        try {
            Arrays.sort(files);
        } catch (Exception e) {
            return -1;
        }

        for (int i = 0; i < files.length; i++) {
            if (files[i].substring(files[i].length() - 4, files[i].length()).equals(".avc") &&
                    files[i].indexOf(filePath) != -1) {
                String n = files[i].replace(filePath, "").replace(".avc", "");
                try {
                    int file = Integer.parseInt(n);
                    if (fileNum == file)
                        fileNum++;
                } catch (Exception e) {
                    if (fileNum == 0)
                        fileNum = -1;
                    LOG(LL.E, "chkEagleEyesBackupDir e=" + e.toString());
                }
            }
        }
        return fileNum;
    }


    private void PrepareTimerBarPanel() {
        /*---Declare UI Widget Setting Start---*/
        llPbControllerContainer = (LinearLayout) findViewById(R.id.llPbControllerContainer);
        rlPbController = (RelativeLayout) findViewById(R.id.rlPbController);
        // Any touch on the controller keeps it on screen.
        rlPbController.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    ShowLandPan(true);
                }
                return false;
            }
        });


        rlControllerSwitchContainer = (RelativeLayout) findViewById(R.id.rlControllerSwitchContainer);
        imgPbControllerSwitch = (ImageView) findViewById(R.id.imgPbControllerSwitch);
        imgPbControllerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckLandPan();
            }
        });


        mCtrlBtnPanel = (LinearLayout) findViewById(R.id.mCtrlBtnPanel);

        ivPbViewRewind = (ImageView) findViewById(R.id.ivPbViewRewind);
        ivPbViewRewind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowLandPan(true);
                PB_Rewind();
            }
        });
        // Rewind and fast are disabled in backup mode.
        if (!IsCGIPB) {
            ivPbViewRewind.setEnabled(false);
        }

        ivPbViewPause = (ImageView) findViewById(R.id.ivPbViewPause);
        ivPbViewPause.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PB_Pause();
            }
        });


        ivPbViewPlay = (ImageView) findViewById(R.id.ivPbViewPlay);
        ivPbViewPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowLandPan(true);
                PB_Play();
            }
        });

        ivPbViewFast = (ImageView) findViewById(R.id.ivPbViewFast);
        ivPbViewFast.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowLandPan(true);
                PB_Fast();
            }
        });
        if (!IsCGIPB) {
            ivPbViewFast.setEnabled(false);
        }

        ivEvEnableBtn = (ImageView) findViewById(R.id.ivEvEnableBtn);
        ivEvEnableBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Toggles edit mode; isAutoPlay true resumes playback when edit mode is left.
                SetEditVideoEn(true);
            }
        });
        ivEvEnableBtn.setVisibility(View.GONE);

        ivEvTranscodeBtn = (ImageView) findViewById(R.id.ivEvTranscodeBtn);
        ivEvTranscodeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowLandPan(true);
                EditVideoOkToTranscode();
            }
        });
        ivEvTranscodeBtn.setVisibility(View.GONE);

        // Record data handed over before start is shown on the time bar at once.
        if (recordData != null && recordData.size() > 0) {
            LOG(LL.V, "Got recordData size() = " + recordData.size());
            setAllRacordData(recordData);

        }
        setTimeSelectorCallback(callback = new CaldroidSelectorCallback() {

            @Override
            public void disableScalePanel(boolean clickable) {
            }

            @Override
            public void getDataByMonth(int year, int month) {
            }

            @Override
            public void getDataByDate(int year, int month, int day) {
                LOG(LL.V, "getDataByDate: year = " + year + ", month = " + month + ", day = " + day);

                // Day change on the time bar: cached data is used when present, else the server is
                // queried.
                loadDateData(year, month, day, false);
            }

            @Override
            public void selectTimeChange(int selectYear, int selectMonth, int selectDay,
                                         int selectHour, int selectMin, int selectSec) {
                // Called as the bar is dragged. Under RTSP the new position is stored as the
                // pending seek, and a send is scheduled at most once per SEEK_CMD_DELAY_TIME.
                TouchingBarFlag = true;

                if (o.IsSupportRtspPlayback) {
                    if (PBLibController == null) return;
                    tmpRtspPbTime = 0;
                    strRtspSeekDateTime = genSDateTime(selectYear, selectMonth,
                            selectDay, selectHour, selectMin, selectSec);
                    strRtspSeekParam = "seek\n" + "year:" + selectYear + "\n"
                            + "month:" + selectMonth + "\n" + "day:" + selectDay
                            + "\n" + "hour:" + selectHour + "\n" + "min:" + selectMin + "\n"
                            + "sec:" + selectSec;

                    long cmdVideoTimeMillis = getTimeInMillis(selectYear, selectMonth, selectDay, selectHour, selectMin, selectSec);
                    long cmdRealTimeMillis = System.currentTimeMillis();
                    // In NAT traversal mode the drag speed is estimated over samples more than 100
                    // ms apart, as video milliseconds per real millisecond. For example, 60 000
                    // video ms in 200 real ms gives 300. Above 6000, or 800 when the wheel is not
                    // at index 0, sends are held back.
                    if(isNATTMode()){
                        if ((cmdRealTimeMillis - lastRealTimeMillis) > 100) {
                            double cmdSpeed = Math.abs(cmdVideoTimeMillis - lastVideoTimeMillis) / (double)(cmdRealTimeMillis - lastRealTimeMillis);
                            double speedTH = 6000;
                            if (PlaybackWheelConfig.wheelIndex != 0) {
                                speedTH = 800;
                            }
                            if (cmdSpeed > speedTH) {
                                isNattDebouncing = true;
                            } else {
                                isNattDebouncing = false;
                            }
                            lastVideoTimeMillis = cmdVideoTimeMillis;
                            lastRealTimeMillis = cmdRealTimeMillis;
                        }

                        // While debouncing, each move pushes the send a full interval later, so
                        // only the position where the drag slows is sent.
                        if (isNattDebouncing) {
                            rtspSeekTimerHandler.removeMessages(0);
                            rtspSeekTimerHandler.sendEmptyMessageDelayed(0, SEEK_CMD_DELAY_TIME);
                        } else if (!rtspSeekTimerHandler.hasMessages(0)) {
                            // Otherwise one send is queued, delayed so sends stay
                            // SEEK_CMD_DELAY_TIME apart: a seek sent 300 ms ago gives a 700 ms
                            // wait.
                            long seekDuration = cmdRealTimeMillis - lastSeekTime;
                            long delaySeekTime = 0;
                            if (seekDuration < SEEK_CMD_DELAY_TIME) {
                                delaySeekTime = SEEK_CMD_DELAY_TIME - seekDuration;
                            }
                            rtspSeekTimerHandler.sendEmptyMessageDelayed(0, delaySeekTime);
                        }
                    } else {
                        if(!rtspSeekTimerHandler.hasMessages(0)){
                            long seekDuration = cmdRealTimeMillis - lastSeekTime;
                            long delaySeekTime = 0;
                            if(seekDuration < SEEK_CMD_DELAY_TIME){
                                delaySeekTime = SEEK_CMD_DELAY_TIME - seekDuration;
                            }
                            rtspSeekTimerHandler.sendEmptyMessageDelayed(0, delaySeekTime);
                        }
                    }
                }

            }

            @Override
            public void sendCurrentSelectTime(int selectYear, int selectMonth,
                                              int selectDay, int selectHour, int selectMin, int selectSec) {
                LOG(LL.V, "sendCurrentSelectTime( " + selectYear + "/" + selectMonth + "/" + selectDay + " " + selectHour + ":" + selectMin + ":" + selectSec + ")");

                // Release of the bar. RTSP seeks there, and when the target is earlier than the
                // library's current time it rewinds that time so the rewind guard accepts the
                // earlier frames. Playback resumes 1.2 s later unless in edit mode.
                TouchingBarFlag = false;
                if (o.IsSupportRtspPlayback) {
                    RtspSeek(selectYear, selectMonth, selectDay, selectHour, selectMin, selectSec);
                    String cmdTime = genSDateTime(selectYear, selectMonth, selectDay, selectHour, selectMin, selectSec);
                    String currTime = PBLibController.getCurrentTime();
                    // Both strings are zero-padded in the same field order, so comparing the text
                    // orders them by time.
                    if (currTime != null && cmdTime.compareTo(currTime) < 0) {
                        PBLibController.setCurrentTime(cmdTime);
                    }
                    if (!isEditVideo) {
                        PBLibTaskHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (PlaybackCgi.this.isFinishing()) return;
                                try {
                                    PB_Play();
                                } catch (Exception e) {

                                }
                            }
                        }, SEEK_CMD_DELAY_TIME + 200);
                    }
                } else {

                    // Outside RTSP a new position restarts loading from it. Releasing after the
                    // last load for today also refreshes the day's records.
                    if (!isEditVideo) {
                        String tmpStr = genSDateTime(selectYear, selectMonth, selectDay, selectHour, selectMin, selectSec);
                        if (!PlayTime.equals(tmpStr) && !tmpStr.equals("")) {
                            ShowLandPan(true);
                            ivPlaybackView.setImageBitmap(null);
                            ReStartLoadData(tmpStr, true);
                        }
                        if (lastUpdateTimeCal != null) {
                            Calendar tmpCal = Calendar.getInstance();
                            tmpCal.set(selectYear, selectMonth - 1, selectDay, selectHour, selectMin, selectSec);
                            if (tmpCal.getTimeInMillis() > lastUpdateTimeCal.getTimeInMillis()) {
                                loadDateData(selectYear, selectMonth, selectDay, true);
                            }
                        }
                    }
                }

            }
        });
    } // ms

    /**
     * Stores the seek as the library's text command and the display time. When not dragging it
     * sends at once, unless the last send was under SEEK_CMD_DELAY_TIME ago; then the timer sends
     * the remainder later, and the newest target wins.
     */
    private void RtspSeek(int year, int month, int day, int hour, int min, int sec) {
        tmpRtspPbTime = 0;
        strRtspSeekDateTime = genSDateTime(year, month, day, hour, min, sec);
        strRtspSeekParam = "seek" + "\n"
                + "year:" + year + "\n"
                + "month:" + month + "\n"
                + "day:" + day + "\n"
                + "hour:" + hour + "\n"
                + "min:" + min + "\n"
                + "sec:" + sec;

        if (TouchingBarFlag == false) {
            long elapsed = System.currentTimeMillis() - lastSeekTime;
            if (elapsed < SEEK_CMD_DELAY_TIME) {
                // too soon after the last seek: send it later instead
                long delay = SEEK_CMD_DELAY_TIME - elapsed;
                if (!rtspSeekTimerHandler.hasMessages(0))
                    rtspSeekTimerHandler.sendEmptyMessageDelayed(0, delay);
                return;
            }

            PBLibController.setPlaySeek(PBLibChNum, strRtspSeekParam, strRtspSeekDateTime);
            strRtspSeekDateTimeTmp = strRtspSeekDateTime;
            lastSeekTime = System.currentTimeMillis();
        }
    }

    /**
     * Zero-pads the fields. For example, month 3, day 7, 9:05:02 gives "…/03/07 09:05:02" after
     * the year.
     */
    private String genSDateTime(int year, int month, int day, int hour, int min, int sec) {
        String s = "" + year + "/" +
                (month < 10 ? "0" + month : month) + "/" +
                (day < 10 ? "0" + day : day) + " ";

        s += "" +
                (hour < 10 ? "0" + hour : hour) + ":" +
                (min < 10 ? "0" + min : min) + ":" +
                (sec < 10 ? "0" + sec : sec);
        return s;
    }

    /**
     * Entering edit mode pauses and disables all transport buttons. Leaving re-enables them and
     * resumes when asked, or after a download outside RTSP.
     */
    private void SetEditVideoEn(boolean isAutoPlay) {
        toggleEditVideoBar();
        ShowLandPan(true);
        if (isEditVideo) {
            PB_Pause();
            ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_on);
            ivEvTranscodeBtn.setVisibility(View.VISIBLE);
            ivPbViewRewind.setEnabled(false);
            ivPbViewPlay.setEnabled(false);
            ivPbViewFast.setEnabled(false);
        } else {
            if (isAutoPlay || (GoDownloadFlag && !o.IsSupportRtspPlayback)) {
                PB_Play();
            }
            ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_off);
            ivEvTranscodeBtn.setVisibility(View.GONE);
            ivPbViewRewind.setEnabled(true);
            ivPbViewPlay.setEnabled(true);
            ivPbViewFast.setEnabled(true);
        }
    }

    /**
     * Stacks the export buttons vertically in portrait and side by side in landscape; nothing
     * happens before the dialog exists.
     */
    private void setExportButtonOrientation() {
        if (viewAsk == null)
            return;
        LinearLayout llAskEv1 = (LinearLayout) viewAsk.findViewById(R.id.llExportButton1);
        if (llAskEv1 == null)
            return;
        LinearLayout llAskEv2 = (LinearLayout) viewAsk.findViewById(R.id.llExportButton2);
        if (portrait_mode) {
            llAskEv1.setOrientation(LinearLayout.VERTICAL);
            llAskEv2.setOrientation(LinearLayout.VERTICAL);

        } else {
            llAskEv1.setOrientation(LinearLayout.HORIZONTAL);
            llAskEv2.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    private void EditVideoOkToTranscode() {
        PlaybackTVideoFile mEditVideoTime = getEditTime();

        int ev_sec_Range = mEditVideoTime.seconds;
        LOG(TypeDefine.LL.V, "seconds = " + ev_sec_Range);
        // The edit range must be positive and at most maxTimeRangeMillisSec in seconds; otherwise
        // an error toast is shown and no dialog opens.
        if (ev_sec_Range > 0 && ev_sec_Range <= (int)(maxTimeRangeMillisSec/1000L)) {
            evtStartTime = date2timeStr(mEditVideoTime.startTime.getTime());
            evtEndTime = date2timeStr(mEditVideoTime.endTime.getTime());
            viewAsk = null;
            viewAsk = View.inflate(this, R.layout.device_pb_cgi_dialog, null);
            ExportDialog = PelmetraLib.NewAlertDialogBuilder(mContext).create();
            ExportDialog.setView(viewAsk, 0, 0, 0, 0);
            ExportDialog.show();
            String StartTitle = getString(R.string.starttime_);
            TextView tvSTimeTitle = (TextView) viewAsk.findViewById(R.id.tvSTimeTitle);
            // The last character of the title resource is dropped before display.
            tvSTimeTitle.setText(StartTitle.substring(0, StartTitle.length() - 1));
            tvStartTime = (TextView) viewAsk.findViewById(R.id.tvStartTime);
            tvStartTime.setText(evtStartTime);
            tvStartTime.setOnClickListener(clickButton);
            String EndTitle = getString(R.string.endtime_);
            TextView tvETimeTitle = (TextView) viewAsk.findViewById(R.id.tvETimeTitle);
            tvETimeTitle.setText(EndTitle.substring(0, EndTitle.length() - 1));
            tvEndTime = (TextView) viewAsk.findViewById(R.id.tvEndTime);
            tvEndTime.setText(evtEndTime);
            tvEndTime.setOnClickListener(clickButton);

            tvRange = (TextView) viewAsk.findViewById(R.id.tvRange);

            UpdateTimeRange(ev_sec_Range);

            setExportButtonOrientation();

            if (o.IsSupportRecordPath) {
                viewAsk.findViewById(R.id.tvResolution).setOnClickListener(clickButton);

                String DefaultRes = "";
                try {
                    // saved resolution is stored as "WIDTHxHEIGHT"
                    DefaultRes = PelmetraLib.GetDeviceExtraDataPref(this, 1, o, "");
                    if (!DefaultRes.equals("")) {
                        o.PbDownResWidth = Integer.parseInt(DefaultRes.split("x")[0], 10);
                        o.PbDownResHeight = Integer.parseInt(DefaultRes.split("x")[1], 10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                updateResolution();
            }
            else
                viewAsk.findViewById(R.id.llResolution).setVisibility(View.GONE);

            // Each target records its export index, then starts the download with the current
            // start and end fields.
            final Button mSave2media = (Button) viewAsk.findViewById(R.id.btnSave2media);
            mSave2media.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EXP_INDEX = 4;
                        StartDownload();
                    }
                });
            final Button mSave2device = (Button) viewAsk.findViewById(R.id.btnSave2device);
            mSave2device.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EXP_INDEX = 1;
                        StartDownload();
                    }
                });
            final Button mEmail = (Button) viewAsk.findViewById(R.id.btnEmail);
            mEmail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EXP_INDEX = 2;
                        StartDownload();

                    }
                });
            final Button mExport2avi = (Button) viewAsk.findViewById(R.id.btnExport);
            mExport2avi.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EXP_INDEX = 3;
                        StartDownload();
                    }
                });
            final Button mCancel = (Button) viewAsk.findViewById(R.id.btnCancel);
            mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EXP_INDEX = 0;
                        if (ExportDialog != null) {
                            try{
                                ExportDialog.dismiss();
                            } catch(IllegalArgumentException ignored) {
                            }
                        }
                    }
                });
        } else {
            PelmetraLib.showToast(mContext, R.string.errTimeRange);
        }
    }

    /**
     * Opens a picker set to the tapped field's time. Changes are kept in the date and time fields
     * and applied only on OK.
     */
    private void clickStartTime(boolean aIsStartTime) {

        IsStartTime = aIsStartTime;

        final int alarmMaxNum = 24;
        final int alarmMaxNum2 = 60;

        PickerDateTimerView = View.inflate(PlaybackCgi.this, R.layout.picker_date_and_timer, null);

        // text is formatted as "yyyy/MM/dd HH:mm:ss"
        String TimeStr = IsStartTime ? tvStartTime.getText().toString().trim() : tvEndTime.getText().toString().trim();
        // The field text must have a date and a time part separated by a space, each split by "/"
        // and ":"; any other text throws here.
        String yymmdd = TimeStr.split(" ")[0];
        String hhmmss = TimeStr.split(" ")[1];

        dateYY = Integer.parseInt(yymmdd.split("/")[0]);
        dateMM = Integer.parseInt(yymmdd.split("/")[1]);
        dateDD = Integer.parseInt(yymmdd.split("/")[2]);

        newHH = Integer.parseInt(hhmmss.split(":")[0]);
        newMM = Integer.parseInt(hhmmss.split(":")[1]);
        newSS = Integer.parseInt(hhmmss.split(":")[2]);

        DatePicker pick1 = (DatePicker) PickerDateTimerView.findViewById(R.id.PickerDate);
        pick1.init(dateYY, dateMM - 1, dateDD, new DatePicker.OnDateChangedListener() {

                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    dateYY = year;
                    dateMM = monthOfYear + 1;
                    dateDD = dayOfMonth;
                    Log.d("Date", "Year=" + year + " Month=" + (monthOfYear + 1) + " day=" + dayOfMonth);
                }
            });

        String[] strHH = new String[alarmMaxNum];
        String[] strMMSS = new String[alarmMaxNum2];
        for (int i = 0; i < alarmMaxNum; i++)
            strHH[i] = (i < 10 ? "0" : "") + i;

        for (int i = 0; i < alarmMaxNum2; i++) {
            strMMSS[i] = (i < 10 ? "0" : "") + i;
        }

        NumberPicker picker = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerHH);

        picker.setMinValue(0);
        picker.setMaxValue(alarmMaxNum - 1);
        // Hours show 00–23 and minutes and seconds 00–59 with zero padding; the wheels wrap
        // around.
        picker.setDisplayedValues(strHH);
        picker.setValue(newHH);
        picker.setWrapSelectorWheel(true);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// not editable
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    newHH = newVal;
                }
            });

        picker = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerMM);

        picker.setMinValue(0);
        picker.setMaxValue(alarmMaxNum2 - 1);
        picker.setDisplayedValues(strMMSS);
        picker.setValue(newMM);
        picker.setWrapSelectorWheel(true);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// not editable
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    newMM = newVal;
                }
            });

        picker = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerSS);

        picker.setMinValue(0);
        picker.setMaxValue(alarmMaxNum2 - 1);
        picker.setDisplayedValues(strMMSS);
        picker.setValue(newSS);
        picker.setWrapSelectorWheel(true);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);// not editable
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    newSS = newVal;
                }
            });

        PelmetraLib.NewAlertDialogBuilder(PlaybackCgi.this).setTitle(IsStartTime ? R.string.starttime_ : R.string.endtime_)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UpdateDateTime();
                        }
                    })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                .setView(PickerDateTimerView).show();
    }

    private void UpdateDateTime() {
        // Rebuilds the tapped field as "yyyy/MM/dd HH:mm:ss" and re-checks the range.
        String UpdateString = dateYY + "/" + GP(dateMM) + "/" + GP(dateDD) + " " + GP(newHH) + ":" + GP(newMM) + ":" + GP(newSS);
        if (IsStartTime) { tvStartTime.setText(UpdateString);
        } else { tvEndTime.setText(UpdateString); }

        UpdateTimeRange(0);

    }

    /**
     * Pads to two digits: 7 → "07", 12 → "12".
     */
    private String GP(int aNum) {
        return ((aNum < 10) ? "0" + aNum : "" + aNum);
    }

    /* seconds > 0 shows that range; otherwise the range is taken from the start/end fields */
    private void UpdateTimeRange(int seconds) {
        IsInTimeRange = true;

        String minuteTxt = " " + getString(R.string.timeMinute);
        String secondTxt = " " + getString(R.string.timeSecond);

        if (seconds > 0) {
            String tTimeRange = "" + seconds;
            // For example, 125 seconds shows as 2 minutes 5 seconds using the localized unit
            // words.
            if (seconds > 59) {
                int min = seconds / 60;
                int sec = seconds % 60;
                tTimeRange = min + minuteTxt + " " + sec + secondTxt;
            } else
                tTimeRange += secondTxt;
            tvRange.setText(tTimeRange);
        } else {
            String StartTimeStr = tvStartTime.getText().toString().trim();
            String EndTimeStr = tvEndTime.getText().toString().trim();
            // A start not before the end, or a gap over 1800 s, shows an error and blocks export
            // through IsInTimeRange.
            if (PelmetraLib.isStartEndRange(StartTimeStr, EndTimeStr) >= 0) {
                PelmetraLib.showToast(mContext, R.string.errTimeRange);
                tvRange.setText("0" + secondTxt);
                IsInTimeRange = false;
            } else {
                int diff = PelmetraLib.getStartEndRangeDiff(StartTimeStr, EndTimeStr);
                if (diff > 1800) { // more than 30mins
                    PelmetraLib.showToast(mContext, R.string.errTimeRangeMax);
                    tvRange.setText("0" + secondTxt);
                    IsInTimeRange = false;
                } else {
                    seconds = diff;
                    String tTimeRange = "" + seconds;
                    if (seconds > 59) {
                        int min = seconds / 60;
                        int sec = seconds % 60;
                        tTimeRange = min + minuteTxt + " " + sec + secondTxt;
                    } else
                        tTimeRange += secondTxt;
                    tvRange.setText(tTimeRange);
                }
            }
        }
    }

    /**
     * Passes the export settings to the download screen through its static fields, then starts it.
     * IsHomeKey is cleared so onStop keeps this screen. Because GoDownloadFlag is set, onPause
     * then tears down the session, and the CB_TERMINATION reply sets startDownload.
     */
    private void StartDownload() {
        if (IsInTimeRange) {
            GoDownloadFlag = true;

            String StartTimeStr = tvStartTime.getText().toString().trim();
            String EndTimeStr = tvEndTime.getText().toString().trim();

            if (ExportDialog != null) {
                try {
                    ExportDialog.dismiss();
                } catch(IllegalArgumentException ignored) {
                }
            }

            SetEditVideoEn(false);

            Intent ff = new Intent(this, (PlaybackCgiDownload.class));

            PlaybackCgiDownload.o = o;
            PlaybackCgiDownload.StartTime = StartTimeStr;
            PlaybackCgiDownload.EndTime = EndTimeStr;
            PlaybackCgiDownload.VideoChannel = VideoChannel;
            PlaybackCgiDownload.ExportIndex = EXP_INDEX;
            PlaybackCgiDownload.folderName = (o.IsCloud) ? o.co.uuid : SelectedIndex + "";
            PlaybackCgiDownload.IsCGIPB = IsCGIPB;

            PlaybackCgiDownload.DownloadFilename = (IsCGIPB) ? "" : DownloadFilename;

            IsHomeKey = false;
            PlaybackCgiDownload.startDownload = false;
            startActivity(ff);
        } else {
            PelmetraLib.showToast(mContext, R.string.errTimeRange);
        }
    }

    /**
     * Width 3840 means high, anything else low. Picking the other item stores 3840×2176 or 800×600
     * in o, saves it, and updates the dialog text; picking the current one only closes.
     */
    private void clickResolution() {
        final int DefaultRes = o.PbDownResWidth == 3840 ? 1 : 0;
        PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.backup_res)
            .setSingleChoiceItems(R.array.PbDownResolution, DefaultRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if ((which == 0 && o.PbDownResWidth != 800) || (which == 1 && o.PbDownResWidth != 3840)) {
                            if (which == 1) {
                                o.PbDownResWidth = 3840;
                                o.PbDownResHeight = 2176;
                            }
                            else {
                                o.PbDownResWidth = 800;
                                o.PbDownResHeight = 600;
                            }
                            PelmetraLib.SetDeviceExtraDataPref(getApplicationContext(), 1, o );
                            updateResolution();
                        }

                        try {
                            dialog.dismiss();
                        } catch(IllegalArgumentException ignored) {
                        }
                    }
                })
            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
            .show();
    }

    private void updateResolution() {
        if (viewAsk !=null)
            ((TextView) viewAsk.findViewById(R.id.tvResolution)).setText(o.PbDownResWidth == 3840 ? R.string.resHigh : R.string.resLow);
    }

    /**
     * Loads a day's records for the time bar. doQuery false uses cached data when there is any;
     * otherwise the server is asked. Picking today marks the load time.
     */
    private void loadDateData(int year, int month, int day, boolean doQuery) {
        LOG(TypeDefine.LL.V, "loadDateData(): year = " + year + ", month =" + month + ", day = " + day + ", forceReload = " + doQuery);
        Calendar selDay = Calendar.getInstance();
        selDay.set(year, month - 1, day);

        if (isToday(selDay.getTime()))
            lastUpdateTimeCal = Calendar.getInstance();

        boolean isGetDataFromDatabase = false;
        boolean isQueryingServer = false;

        if (!doQuery) {
            // check existing data
            String jsonStr;

            if (isSingleChannel)
                jsonStr = PlaybackCgiRecordData.getRecordDateDataByChannel(new int[]{VideoChannel}, year, month, day);
            else
                jsonStr = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);

            if (jsonStr != null && !jsonStr.isEmpty())
            {
                addRecordDataByString(year, month, day, jsonStr);
                isGetDataFromDatabase = true;
            }
        }

        if (!isGetDataFromDatabase && playbackCgiGetRecordTask != null) {
            // query data from server.
            playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, true);
            isQueryingServer = true;
        }

        // The bar's spinner shows only while the server is queried and a channel is selected.
        String sub = getSubChannel();
        if (sub != null && isQueryingServer)
            showScalePanelLoading();
        else
            hideScalePanelLoading();
    }

    /**
     * Touch on a grid slot under RTSP. A release more than 80 px from the press pages the grid;
     * any other release opens the slot, either the add picker or the full-size view.
     */
    private boolean OnTouchMultiCutView(View v, MotionEvent event) {
        if (StartAnimationFlag) {
            return true;
        }

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            prev.set(event.getX(), event.getY());
            mode = DRAG;
            break;

        case MotionEvent.ACTION_UP:
            // DRAG means a press began on this view. Moves are not tracked, so only the
            // down-to-up X distance counts.
            if (mode == DRAG) {
                float moveDiff = event.getX() - prev.x;
                if (moveDiff != 0) {
                    Log.d("BBBSSS", "touchMultiCutView ACTION_UP diffX=" + moveDiff);

                    // Slide Next/Prev
                    if (PBLibController != null
                            && Math.abs(moveDiff) > 80) {
                        // A right swipe (positive) goes to the previous page and a left swipe to
                        // the next one; NextCutAnimation returns true in both cases, so no click
                        // follows a long swipe.
                        boolean isForward = moveDiff > 0;
                        if (isForward) {
                            // Slide Back...
                            if (NextCutAnimation(KeyEvent.KEYCODE_VOLUME_UP)) {
                                return true;
                            }

                        } else {
                            // Slide Next...
                            if (NextCutAnimation(KeyEvent.KEYCODE_VOLUME_DOWN)) {
                                return true;
                            }

                        }
                    }
                }

                Log.d("BBBSSS", "touchMultiCutView ACTION_UP >>> onClick!!!");

                if (v.getId() == R.id.frAdd) {
                    addSubChanel(selectChID);

                }
                else {
                    onClickSingleChPlayView(v);
                }
            }
            mode = NONE;
            break;
        }
        return true;
    }//onTouch end



    //for ZoomScale start
    public void minZoom()
    {
        // Scales the frame to the smaller of the width and height ratios so it fits inside the
        // view. For example, 1920×1080 in 1080×608 gives 0.5625 and about 0.563, so 0.5625 is
        // used.
        if (m_bmp == null) return;

        float minScaleRatio = (float) screenWidth / (float) m_bmp.getWidth();
        float minScaleRatioV = (float) screenHeight / (float) m_bmp.getHeight();

        if ((minScaleRatio >= minScaleRatioV)) {
            minScaleRatio = minScaleRatioV;
        }

        matrix.postScale(minScaleRatio, minScaleRatio);
    }

    /**
     * Refits 300 ms later through reinitImageSizeHandler.
     */
    private void reinitImageSize(){
        reinitImageSizeHandler.sendEmptyMessageDelayed(3, 300);
    }
    //for ZoomScale end


	private void backToMultiChannel(boolean isFullUpdate) {
		// Returns to the grid: edit mode is left, the grid is shown and loading restarts. When the
		// single view was showing, a zoom animation shrinks it back onto its slot, found by
		// channel or by selectChID.
		if (isEditVideo) SetEditVideoEn(true);
		boolean isPbChSingle = isSingleChannel;
		isSingleChannel = false;
		Log.d("BBB", "JJJ backToMultiChannel() >>>  showPlaybackByMode()");
		showPlaybackByMode();
		ReStartLoadData(PlayTime, isFullUpdate);
		if (!isPbChSingle) return;

		ImageView panelView = null;
		Log.d("BBB", "JJJ VideoChannel = " + VideoChannel);
		if (VideoChannel > 0) {
			panelView = findSubPlayView(VideoChannel);
		} else {
			View v = playbackMultiChannel.findViewById(selectChID);
			if (v != null) {
				panelView = (ImageView) v.findViewById(R.id.imgChPlayView);
			}
		}
		if (panelView == null) return;

		try {
			View panelParent = (View) panelView.getParent();
			panelParent.bringToFront();

			ZoomInOutAnimation zoomInOutAnimation = new ZoomInOutAnimation(playbackContainerSingleChannel, panelParent);
			zoomInOutAnimation.setDuration(300);
			zoomInOutAnimation.setCallback(new AnimationCallback() {

				@Override
				public void onAnimationStart(Animation a) {
					StartAnimationFlag = true;
				}

				@Override
				public void onAnimationEnd(Animation a) {
					StartAnimationFlag = false;
					ivPlaybackView.setImageBitmap(null);
				}
			});

			zoomInOutAnimation.animateFromDestination();
		} catch (Exception e) {
		}
	}

	public static class ViewGroupUtils {

		public static ViewGroup getParent(View view) {
			return (ViewGroup) view.getParent();
		}

		/**
		 * A view without a parent is left alone.
		 */
		public static void removeView(View view) {
			ViewGroup parent = getParent(view);
			if (parent == null) return;

			parent.removeView(view);
		}

		/**
		 * Puts newView at current's index in the same parent, detaching newView from any previous
		 * parent first.
		 */
		public static void replaceView(View current, View newView)
		{
			ViewGroup parent = getParent(current);
			if (parent == null)
				return;

			final int index = parent.indexOfChild(current);
			removeView(current);
			removeView(newView);
			parent.addView(newView, index);
		}
	}

	/**
	 * The first call after showing the single view fits and centers the frame; later calls refit
	 * with checkZoom. Portrait always drops the locked bitmap size.
	 */
	private void initImageSize() {
		if (m_bmp == null) return;

		if (portrait_mode) isLockBmpScaleFlag = false;

		if (firstInitImageSize) {
			if (!isLockBmpScaleFlag) {
				minZoom();
				center();
				ivPlaybackView.setImageMatrix(matrix);
			}
			firstInitImageSize = false;
		} else {
			if (!portrait_mode) isLockBmpScaleFlag = false;
			checkZoom(false);
		}
	}

	/**
	 * Panning is allowed once the shown width exceeds 110% of the view. For example, a view 1080
	 * px wide allows it above 1188 px.
	 */
	public boolean CanDragImage() {
		if (m_bmp == null) return false;

		Matrix m = new Matrix();
		m.set(matrix);

		RectF DisplayRect = null;
		if (isLockBmpScaleFlag) {
			DisplayRect = new RectF(0, 0, lockBmpWidth, lockBmpHeight);
		} else {
			DisplayRect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		}
		m.mapRect(DisplayRect);

		// allow drag if zoom width greater than 110% of the screen
		return DisplayRect.width() > screenWidth * 1.1f;
	}

	public boolean IsZoomInMax() {
		if (m_bmp == null) return false;

		Matrix m = new Matrix();
		m.set(matrix);

		RectF DisplayRect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
		m.mapRect(DisplayRect);

		return (DisplayRect.width() > screenWidth * 4.0f) ? true : false;
	}

	/**
	 * Refits the frame. With isPanelUpdate a zoom between the view width and five times it is
	 * kept. In landscape fill mode the current display is stretched to fill exactly: 960×540 in
	 * 1920×1200 scales by 2 and about 2.22. Otherwise a fresh uniform fit is used.
	 */
	public void checkZoom(boolean isPanelUpdate) {
		if (m_bmp == null) return;

		Matrix m = new Matrix();
		m.set(matrix);

		int imageWidth, imageHeight;
		RectF DisplayRect = null;
		if (isLockBmpScaleFlag) {
			imageWidth = lockBmpWidth;
			imageHeight = lockBmpHeight;
			DisplayRect = new RectF(0, 0, lockBmpWidth, lockBmpHeight);
		} else {
			imageWidth = m_bmp.getWidth();
			imageHeight = m_bmp.getHeight();
			DisplayRect = new RectF(0, 0, imageWidth, imageHeight);
		}

		m.mapRect(DisplayRect);

		int zW = Math.round(DisplayRect.width());
		int zH = Math.round(DisplayRect.height());
		if (isPanelUpdate && zW >= screenWidth && !(zW > screenWidth * 5.0f)) return;

		if ((!portrait_mode) && LandScaleFitFlag) {
			// 改圖片 來符合畫面
			float dx = (float) screenWidth / zW;
			float dy = (float) screenHeight / zH;
			matrix.postScale(dx, dy);
		} else {
			this.matrix = new Matrix();

			float fitWid = (float) screenWidth / imageWidth;
			float fitHei = (float) screenHeight / imageHeight;
			float fitMin = Math.min(fitWid, fitHei);
			matrix.postScale(fitMin, fitMin);
		}

		center();
		ivPlaybackView.setImageMatrix(matrix);
	}

	/**
	 * Closes gaps: a side shorter than the view is centered on it, a longer one is moved so no
	 * edge pulls inside the view. For example, height 400 in a 600 view at top 0 moves down by
	 * 100.
	 */
	public void center() {
		if (m_bmp == null) return;

		Matrix m = new Matrix();
		m.set(matrix);

		int imageWidth, imageHeight;
		RectF DisplayRect = null;
		if (isLockBmpScaleFlag) {
			imageWidth = lockBmpWidth;
			imageHeight = lockBmpHeight;
			DisplayRect = new RectF(0, 0, lockBmpWidth, lockBmpHeight);
		} else {
			imageWidth = m_bmp.getWidth();
			imageHeight = m_bmp.getHeight();
			DisplayRect = new RectF(0, 0, imageWidth, imageHeight);
		}

		m.mapRect(DisplayRect);

		float height = DisplayRect.height();
		float width = DisplayRect.width();
		float deltaX = 0, deltaY = 0;

		if (height < screenHeight) {
			deltaY = (screenHeight - height) / 2 - DisplayRect.top;
		} else if (DisplayRect.top > 0) {
			deltaY = -DisplayRect.top;
		} else if (DisplayRect.bottom < screenHeight) {
			deltaY = ivPlaybackView.getHeight() - DisplayRect.bottom;
		}

		if (width < screenWidth) {
			deltaX = (screenWidth - width) / 2 - DisplayRect.left;
		} else if (DisplayRect.left > 0) {
			deltaX = -DisplayRect.left;
		} else if (DisplayRect.right < screenWidth) {
			deltaX = screenWidth - DisplayRect.right;
		}

		matrix.postTranslate(deltaX, deltaY);
	}

	/**
	 * Distance between the first two pointers; it needs at least two fingers down.
	 */
	public float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	public void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Forwards to the controller, and does nothing before it exists.
	 */
	public void SetPassAll(boolean flag) {
		if (PBLibController != null) PBLibController.SetPassAll(flag);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getScreenOrientation();

		// Landscape RTSP single view uses FIT_CENTER scaling after a rotation.
		if (!portrait_mode && isSingleChannel && o.IsSupportRtspPlayback) {
			ivPlaybackView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		setExportButtonOrientation();
	}

	/**
	 * Applies the current orientation. The playback containers and the spinner are moved into the
	 * portrait or landscape parent, each removed from its old parent first, and the headers, time
	 * labels and controls are toggled. Under RTSP a grid rebuild is forced. Edit mode is left
	 * first.
	 */
	private void getScreenOrientation() {
		int orientation = this.getResources().getConfiguration().orientation;
		if (isEditVideo) SetEditVideoEn(true);

		portrait_mode = orientation == Configuration.ORIENTATION_PORTRAIT;
		if (portrait_mode) {
			LOG(LL.V, "Changed to PORTRAIT");
			// The empty placeholder is 280 dp tall in portrait and the full screen height in
			// landscape.
			ivPlaybackViewEmpty.getLayoutParams().height = (int) (280 * scale);

			rlPlaybackHeader.setVisibility(View.VISIBLE);
			playbackContainerLandscape.setVisibility(View.GONE);
			playbackContainerPortrait.setVisibility(View.VISIBLE);

			if (playbackContainerSingleChannel != null) {
				ViewGroupUtils.removeView(playbackContainerSingleChannel);
				playbackContainerPortrait.addView(playbackContainerSingleChannel);
			}
			if (playbackContainerMultiChannel != null) {
				ViewGroupUtils.removeView(playbackContainerMultiChannel);
				playbackContainerPortrait.addView(playbackContainerMultiChannel);
			}
			if (flMultiChEmptyContainer != null) {
				ViewGroupUtils.removeView(flMultiChEmptyContainer);
				playbackContainerPortrait.addView(flMultiChEmptyContainer);
			}
			if (isSingleChannel) {
				frSingleChannelAdd.bringToFront();
				frSingleChannelDelete.bringToFront();
				llPlaybackCH.bringToFront();
			}

			rlPlaybackTimeStatusPortrait.setVisibility(View.VISIBLE);
			llPlaybackTimeStatusLandscape.setVisibility(View.INVISIBLE);
			ivSwitchScale.setVisibility(View.GONE);
			ViewGroupUtils.removeView(ivVideoLoadingAnim);
			playbackContainerPortrait.addView(ivVideoLoadingAnim);
			ivVideoLoadingAnim.bringToFront();

			ShowLandPan(true);
			rlControllerSwitchContainer.setVisibility(View.GONE);
		} else {
			LOG(LL.V, "Changed to LANDSCAPE");
			portrait_mode = false;
			ivPlaybackViewEmpty.getLayoutParams().height = dm.heightPixels;

			rlPlaybackHeader.setVisibility(View.GONE);
			playbackContainerPortrait.setVisibility(View.GONE);
			playbackContainerLandscape.setVisibility(View.VISIBLE);

			if (playbackContainerSingleChannel != null) {
				ViewGroupUtils.removeView(playbackContainerSingleChannel);
				playbackContainerLandscape.addView(playbackContainerSingleChannel);
			}
			if (playbackContainerMultiChannel != null) {
				ViewGroupUtils.removeView(playbackContainerMultiChannel);
				playbackContainerLandscape.addView(playbackContainerMultiChannel);
			}
			if (flMultiChEmptyContainer != null) {
				ViewGroupUtils.removeView(flMultiChEmptyContainer);
				playbackContainerLandscape.addView(flMultiChEmptyContainer);
			}
			if (isSingleChannel) {
				frSingleChannelAdd.bringToFront();
				frSingleChannelDelete.bringToFront();
				llPlaybackCH.bringToFront();
			}

			rlPlaybackTimeStatusPortrait.setVisibility(View.GONE);
			llPlaybackTimeStatusLandscape.setVisibility(View.VISIBLE);
			ivSwitchScale.setVisibility(View.VISIBLE);
			ViewGroupUtils.removeView(ivVideoLoadingAnim);
			playbackContainerLandscape.addView(ivVideoLoadingAnim);
			ivVideoLoadingAnim.bringToFront();

			// In landscape, slot modes hide the controller. While an open is still pending it is
			// made translucent; after that it is hidden until touched.
			if (isDeleteMode || isSelectAudioMode) {
				HideLandPan(false);
				rlControllerSwitchContainer.setVisibility(View.GONE);
			} else {
				if (OnLoadingLibFlag) {
					llPbControllerContainer.setAlpha(0.85f);
					rlPlaybackStatus.setAlpha(0.85f);
				} else {
					HideLandPan(true);
				}
				rlControllerSwitchContainer.setVisibility(View.VISIBLE);
			}
		}

		// The forced rebuild happens in the container's next layout pass. The 6- and 2-splits swap
		// columns and rows for the new orientation.
		if (o.IsSupportRtspPlayback) {
			ForceReLayout = true;
			MustRemoveAllViews = true;
			if (!isSingleChannel) {
				if (NVR_CUT_BASE == 6) {
					MultiChannel_Col = portrait_mode ? 2 : 3;
					MultiChannel_Row = portrait_mode ? 3 : 2;
				}
				if (NVR_CUT_BASE == 2) {
					MultiChannel_Col = portrait_mode ? 1 : 2;
					MultiChannel_Row = portrait_mode ? 2 : 1;
				}
				setChInfo();
				showMultiChannels();
			}
		}

		if (VideoLoadingFlag) {
			showVideoLoading(false);
		} else {
			hideVideoLoading();
		}

		LOG(LL.V, "getScreenOrientation() StartTime = " + StartTime);

		// The bar and status icon are redrawn for the new layout, with the bar at StartTime.
		setScrollToTime(PelmetraLib.getCalendar(StartTime));
		showPbStatusBySpeed(PlayMode, false);
	}

	/**
	 * SHOW_PAN is always sent at once. FADE_OUT (obj false) is scheduled only for a nonzero
	 * delay and replaces any pending FADE_OUT, so only the latest delay applies.
	 */
	public void showPan(int delayMillis) {
		poHandler.sendEmptyMessage(SHOW_PAN);
		Message msg = poHandler.obtainMessage(FADE_OUT);
		if (delayMillis != 0) {
			poHandler.removeMessages(FADE_OUT);
			msg.obj = false;
			poHandler.sendMessageDelayed(msg, delayMillis);
		}
	}

	/**
	 * A nonzero delay sets keepPbStatus and replaces any pending CHECK_PLAYSPEED. A zero delay sends at
	 * once and leaves pending ones in place.
	 */
	public void checkPlaySpeed(int delayMillis) {
		Message msg = poHandler.obtainMessage(CHECK_PLAYSPEED);
		if (delayMillis != 0) {
			keepPbStatus = true;
			poHandler.removeMessages(CHECK_PLAYSPEED);
			poHandler.sendMessageDelayed(msg, delayMillis);
		} else {
			poHandler.sendMessage(msg);
		}
	}

	/**
	 * Rebuilds the slot map for the current page, with keys as absolute slot indexes. For example,
	 * base 9 panel 93 gives slots 18–26, each one cell.
	 */
	private void setChInfo() {
		// without a matching panel, channels 0 .. NVR_CUT_BASE - 1 are used
		int initCh = 0, maxCh = NVR_CUT_BASE;
		allChInfo.clear();

			if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 42) {
				initCh = 4;
				maxCh = 8;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 43) {
				initCh = 8;
				maxCh = 12;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 44) {
				initCh = 12;
				maxCh = 16;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 62) {
				initCh = 6;
				maxCh = 12;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 63) {
				initCh = 12;
				maxCh = 18;
			}
			else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92) {
				initCh = 9;
				maxCh = 18;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 45) {
				initCh = 16;
				maxCh = 20;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 46) {
				initCh = 20;
				maxCh = 24;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 47) {
				initCh = 24;
				maxCh = 28;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 48) {
				initCh = 28;
				maxCh = 32;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 49) {
				initCh = 32;
				maxCh = 36;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 50) {
				initCh = 36;
				maxCh = 40;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 51) {
				initCh = 40;
				maxCh = 44;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 52) {
				initCh = 44;
				maxCh = 48;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 53) {
				initCh = 48;
				maxCh = 52;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 54) {
				initCh = 52;
				maxCh = 56;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 55) {
				initCh = 56;
				maxCh = 60;
			}
			else if(NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 56) {
				initCh = 60;
				maxCh = 64;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 64) {
				initCh = 18;
				maxCh = 24;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 65) {
				initCh = 24;
				maxCh = 30;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 66) {
				initCh = 30;
				maxCh = 36;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 67) {
				initCh = 36;
				maxCh = 42;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 68) {
				initCh = 42;
				maxCh = 48;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 69) {
				initCh = 48;
				maxCh = 54;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 70) {
				initCh = 54;
				maxCh = 60;
			}
			else if(NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 71) {
				initCh = 60;
				maxCh = 66;
			}
			else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 93) {
				initCh = 18;
				maxCh = 27;
			}
			else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 94) {
				initCh = 27;
				maxCh = 36;
			}
			else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 95) {
				initCh = 36;
				maxCh = 45;
			}
			else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 96) {
				initCh = 45;
				maxCh = 54;
			}
			else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 97) {
				initCh = 54;
				maxCh = 63;
			}
			else if(NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 98) {
				initCh = 63;
				maxCh = 72;
			}
			else if(NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 162) {
				initCh = 16;
				maxCh = 32;
			}
			else if(NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 163) {
				initCh = 32;
				maxCh = 48;
			}
			else if(NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 164) {
				initCh = 48;
				maxCh = 64;
			}

		for (int i = initCh; i < maxCh; i++) {
			chInfo ch = new chInfo();
			ch.id = i;
			ch.xWeight = 1;
			ch.yWeight = 1;
			allChInfo.put(i, ch);
		}
	}

    private void setMultiChListener() {
        // Keeps screenWidth/screenHeight in step with the single view and refits after each
        // layout, unless a cached bitmap's size is locked.
        this.ivPlaybackView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                screenHeight = ivPlaybackView.getHeight();
                screenWidth = ivPlaybackView.getWidth();

                if (!isLockBmpScaleFlag) {
                    checkZoom(false);
                }
            }
        });

        this.llPlaybackCH = (LinearLayout) this.findViewById(R.id.llPlaybackCH);
        this.playbackContainerPortrait = (FrameLayout) this.findViewById(R.id.flPlaybackViewPortrait);
        this.playbackContainerLandscape = (FrameLayout) this.findViewById(R.id.flPlaybackViewLandscape);
        this.playbackContainerSingleChannel = (FrameLayout) this.findViewById(R.id.flPlaybackViewSingleChContainer);
        this.playbackContainerMultiChannel = (FrameLayout) this.findViewById(R.id.flPlaybackViewMultiChContainer);
        this.flMultiChEmptyContainer = (FrameLayout) this.findViewById(R.id.flMultiChEmptyContainer);

        this.playbackContainerMultiChannel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int newPlaybackContainerHeight = playbackContainerMultiChannel.getHeight();
                int newPlaybackContainerWidth = playbackContainerMultiChannel.getWidth();
                int[] newPlaybackContainerPadding = {
                        playbackContainerMultiChannel.getPaddingLeft(),
                        playbackContainerMultiChannel.getPaddingTop(),
                        playbackContainerMultiChannel.getPaddingRight(),
                        playbackContainerMultiChannel.getPaddingBottom()
                };
                // A real size change with an existing grid only resizes it. The first layout, or a
                // forced one, rebuilds both the grid and the placeholder grid from allChInfo, then
                // reattaches slot listeners and refreshes the view.
                if (ForceReLayout || newPlaybackContainerHeight != playbackContainerHeight || newPlaybackContainerWidth != playbackContainerWidth) {
                    playbackContainerHeight = newPlaybackContainerHeight;
                    playbackContainerWidth = newPlaybackContainerWidth;
                    if (!ForceReLayout && playbackMultiChannel != null) { //fit other ratio
                        resetSplitChannelLayout(playbackMultiChannel, newPlaybackContainerWidth, newPlaybackContainerHeight,
                                1.3333334F, newPlaybackContainerPadding, MultiChannel_Col, MultiChannel_Row,
                                allChInfo, newPlaybackContainerHeight > newPlaybackContainerWidth || !LandScaleFitFlag);
                    } else {

                        if (ForceReLayout) {
                            ForceReLayout = false;
                            MustRemoveAllViews = true;
                            if (MustRemoveAllViews) {
                                playbackContainerMultiChannel.removeAllViews();
                                flMultiChEmptyContainer.removeAllViews();
                                MustRemoveAllViews = false;
                            }
                        }
                        playbackMultiChannel = getSplitChannelLayout(
                                R.layout.device_pb_ch_item ,
                                newPlaybackContainerWidth , newPlaybackContainerHeight,
                                1.3333334F , newPlaybackContainerPadding, MultiChannel_Col, MultiChannel_Row,
                                allChInfo, newPlaybackContainerHeight > newPlaybackContainerWidth);

                        LOG(TypeDefine.LL.D, "setMultiChListener -> allChInfo = " + new Gson().toJson(allChInfo));
                        LOG(TypeDefine.LL.D, "setMultiChListener -> PlaybackCgiRecordData.VideoMultiChannels = " + new Gson().toJson(PlaybackCgiRecordData.VideoMultiChannels));

                        // Landscape without fill resizes the new grid at once to keep 4:3 cells.
                        if (!portrait_mode && !LandScaleFitFlag) {
                            resetSplitChannelLayout(playbackMultiChannel, playbackContainerWidth, playbackContainerHeight,
                                    1.3333334F, newPlaybackContainerPadding, MultiChannel_Col, MultiChannel_Row,
                                    allChInfo, playbackContainerHeight > playbackContainerWidth || !LandScaleFitFlag);
                        }
                        // The grid is centered in its container and sized by its own layout params
                        // (-2 is WRAP_CONTENT).
                        playbackContainerMultiChannel.addView(playbackMultiChannel, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

                        //Empty View Layout Boxes
                        flMultiChEmptyBoxes = getSplitChannelLayout(
                                R.layout.device_pb_ch_item_empty,
                                newPlaybackContainerWidth, newPlaybackContainerHeight,
                                1.3333334F, newPlaybackContainerPadding, MultiChannel_Col, MultiChannel_Row,
                                allChInfo, newPlaybackContainerHeight > newPlaybackContainerWidth);
                        flMultiChEmptyContainer.addView(flMultiChEmptyBoxes, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));

                        setListenOnMultiChannels();
                        showPlaybackByMode();
                    }

                }
            }
        });
    }

    /**
     * Refreshes the screen for the current mode. With no channel chosen, RTSP puts slot 0 back to
     * channel 1 and finishes; other modes dim and disable the delete button.
     */
    private void showPlaybackByMode() {
        //no sub channel selected
        if (getSubChannel() == null) {

            if (o.IsSupportRtspPlayback) {
                if (PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > 0) {
                    PlaybackCgiRecordData.VideoMultiChannels[0] = 1;
                }
                GoFinish();
                return;
            } else {
                this.imgBtnDeleteCH.setAlpha((float) 0.6);
                this.imgBtnDeleteCH.setClickable(false);
                this.isDeleteMode = false;
            }

        } else {
            this.imgBtnDeleteCH.setAlpha((float) 1);
            this.imgBtnDeleteCH.setClickable(true);
        }

        //MultiCh / SingleCh
        this.showMultiChButtons();
        if (this.isSingleChannel) {
            this.showSingleChannel();
            LOG(TypeDefine.LL.V, "showSingleChannel() isSingleChannel = " + this.isSingleChannel);
        } else {
            this.showMultiChannels();
            LOG(TypeDefine.LL.V, "showMultiChannels() isSingleChannel = " + this.isSingleChannel);
        }

        //deleteBtns
        this.imgBtnDeleteCH.setImageResource(this.isDeleteMode ? R.drawable.trashcan_open : R.drawable.trashcan_close);

        //AudioBtns
        this.updateAudioSelectIcon();
    }

    private void updateAudioSelectIcon() {
        this.ivPBAudioSelector.setImageResource(this.isSelectAudioMode ? R.drawable.audio_set_on : R.drawable.audio_set_off);
    }

    /**
     * Shows the full-size view. Outside an animation it is refit. The add button appears only with
     * no channel outside delete mode, and delete only in delete mode with a channel. The label and
     * audio switch follow the channel.
     */
    private void showSingleChannel() {

        this.llPlaybackCH.bringToFront();

        //container
        this.playbackContainerSingleChannel.setVisibility(View.VISIBLE);
        this.playbackContainerMultiChannel.setVisibility(View.INVISIBLE);

        //bg
        this.ivPlaybackView.setVisibility(View.VISIBLE);
        if (!this.StartAnimationFlag) {
            this.ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
            this.firstInitImageSize = true;
            this.initImageSize();
        }

        this.frSingleChannelAdd.setVisibility(View.INVISIBLE);
        if (!this.isDeleteMode && this.VideoChannel < 1) {
            this.frSingleChannelAdd.setVisibility(View.VISIBLE);
            this.frSingleChannelAdd.bringToFront();
        }

        this.frSingleChannelDelete.setVisibility(View.INVISIBLE);
        if (this.isDeleteMode && this.VideoChannel > 0) {
            this.frSingleChannelDelete.setVisibility(View.VISIBLE);
            this.frSingleChannelDelete.bringToFront();
        }

        //info
        this.llPlaybackCH.setVisibility(View.GONE);
        if (this.VideoChannel > 0) {
            this.tvPlaybackCH.setText(this.arrCH[this.VideoChannel - 1]);
            this.llPlaybackCH.setVisibility(View.VISIBLE);
            this.llPlaybackCH.bringToFront();
        } else
            this.tvPlaybackCH.setText("");

        //Audio
        this.ivPBAudioSelector.setVisibility(View.INVISIBLE);
        if (this.isCheckAudioNum && this.AudioChannel > o.AudioChNum) {
            this.ivPBAudioSwitch.setVisibility(View.INVISIBLE);
        } else if (this.showAudio) {
            this.ivPBAudioSwitch.setVisibility(View.VISIBLE);
            if (this.isAudioOn)
                this.ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
            else
                this.ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
        }
    }

    /**
     * Shows the grid, then updates every slot on the current page: cached frame, add, delete,
     * label and audio icons. It stops early before the grid exists.
     */
    private void showMultiChannels() {

        //info
        this.llPlaybackCH.setVisibility(View.INVISIBLE);

        //container
        this.playbackContainerMultiChannel.setVisibility(View.VISIBLE);
        this.playbackContainerSingleChannel.setVisibility(View.INVISIBLE);

        //bg
        this.ivPlaybackView.setVisibility(View.INVISIBLE);

        //Audio
        this.ivPBAudioSwitch.setVisibility(View.INVISIBLE);
        if (this.showAudio) {
            this.ivPBAudioSelector.setVisibility(View.VISIBLE);
            this.updateAudioSelectIcon();
        } else {
            this.ivPBAudioSelector.setVisibility(View.INVISIBLE);
        }

        if (this.playbackMultiChannel == null)
            return;

        int LoopMax, LoopMin;
        if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 42) {
            LoopMin = 4;
            LoopMax = 8;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 43) {
            LoopMin = 8;
            LoopMax = 12;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 44) {
            LoopMin = 12;
            LoopMax = 16;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 62) {
            LoopMin = 6;
            LoopMax = 12;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 63) {
            LoopMin = 12;
            LoopMax = 18;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92) {
            LoopMin = 9;
            LoopMax = 18;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 45) {
            LoopMin = 16;
            LoopMax = 20;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 46) {
            LoopMin = 20;
            LoopMax = 24;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 47) {
            LoopMin = 24;
            LoopMax = 28;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 48) {
            LoopMin = 28;
            LoopMax = 32;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 49) {
            LoopMin = 32;
            LoopMax = 36;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 50) {
            LoopMin = 36;
            LoopMax = 40;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 51) {
            LoopMin = 40;
            LoopMax = 44;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 52) {
            LoopMin = 44;
            LoopMax = 48;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 53) {
            LoopMin = 48;
            LoopMax = 52;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 54) {
            LoopMin = 52;
            LoopMax = 56;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 55) {
            LoopMin = 56;
            LoopMax = 60;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 56) {
            LoopMin = 60;
            LoopMax = 64;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 64) {
            LoopMin = 18;
            LoopMax = 24;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 65) {
            LoopMin = 24;
            LoopMax = 30;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 66) {
            LoopMin = 30;
            LoopMax = 36;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 67) {
            LoopMin = 36;
            LoopMax = 42;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 68) {
            LoopMin = 42;
            LoopMax = 48;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 69) {
            LoopMin = 48;
            LoopMax = 54;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 70) {
            LoopMin = 54;
            LoopMax = 60;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 71) {
            LoopMin = 60;
            LoopMax = 66;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 93) {
            LoopMin = 18;
            LoopMax = 27;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 94) {
            LoopMin = 27;
            LoopMax = 36;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 95) {
            LoopMin = 36;
            LoopMax = 45;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 96) {
            LoopMin = 45;
            LoopMax = 54;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 97) {
            LoopMin = 54;
            LoopMax = 63;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 98) {
            LoopMin = 63;
            LoopMax = 72;
        } else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 162) {
            LoopMin = 16;
            LoopMax = 32;
        } else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 163) {
            LoopMin = 32;
            LoopMax = 48;
        } else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 164) {
            LoopMin = 48;
            LoopMax = 64;
        } else {
            // first page: channels 0 .. NVR_CUT_BASE
            LoopMin = 0;
            LoopMax = NVR_CUT_BASE;
        }


        View chView;
        TextView chText;
        ImageView playView;
        FrameLayout addLayout;
        ImageView selAudioIcon;
        ImageView audioOnIcon;
        FrameLayout deleteLayout;
        FrameLayout audioLayout;
        int playChannel;
        for (int i = LoopMin; i < LoopMax; i++) {
            chView = this.playbackMultiChannel.findViewById(i);
            int index = i;
            if (chView == null) continue;


            playView = chView.findViewById(R.id.imgChPlayView);
            Log.i("BBBSSS", "playView (" + index + ") >>> playView = "+(playView != null));
            // Slots at or beyond min(VideoChNum, 64) have no channel to add, so their add buttons
            // are hidden.
            if (index >= Math.min(o.VideoChNum, 64)) {
                addLayout = chView.findViewById(R.id.frAdd);
                if (addLayout != null)
                    addLayout.setVisibility(View.GONE);
            } else {
                //fit ratio
                if (IsCGIPB)
                    playView.requestLayout();
                //ImageView
                if (PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
                    if (this.arrIMG != null
                            && this.arrIMG.length >= PlaybackCgiRecordData.VideoMultiChannels[index]
                            && this.arrIMG[PlaybackCgiRecordData.VideoMultiChannels[index] - 1] != null)
                        playView.setImageBitmap(this.arrIMG[PlaybackCgiRecordData.VideoMultiChannels[index] - 1]);
                    Log.i("BBBSSS", "allChPlayView.put => " + PlaybackCgiRecordData.VideoMultiChannels[index]);
                    // Registers the slot view under its channel number, so incoming frames for
                    // that channel find it.
                    allChPlayView.put(PlaybackCgiRecordData.VideoMultiChannels[index], playView);
                }
                //Add
                addLayout = chView.findViewById(R.id.frAdd);
                if (addLayout != null) {
                    addLayout.setVisibility(View.VISIBLE);
                    if (!this.isDeleteMode && !this.isSelectAudioMode) {
                        if (
                                PlaybackCgiRecordData.VideoMultiChannels != null
                                        && PlaybackCgiRecordData.VideoMultiChannels.length > index
                                        && PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
                            addLayout.setVisibility(View.GONE);
                        }
                    } else {
                        addLayout.setVisibility(View.GONE);
                    }
                }
                //Delete
                deleteLayout = chView.findViewById(R.id.frDelete);
                if (deleteLayout != null) {
                    deleteLayout.setVisibility(View.GONE);
                    if (this.isDeleteMode) {
                        if (
                                PlaybackCgiRecordData.VideoMultiChannels != null
                                        && PlaybackCgiRecordData.VideoMultiChannels.length > index
                                        && PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
                            deleteLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }
                //CH
                chText = chView.findViewById(R.id.tvCH);
                if (chText != null) {
                    chText.setVisibility(View.GONE);
                    if (
                            PlaybackCgiRecordData.VideoMultiChannels != null
                                    && PlaybackCgiRecordData.VideoMultiChannels.length > index
                                    && PlaybackCgiRecordData.VideoMultiChannels[index] > 0) {
                        chText.setText(this.arrCH[PlaybackCgiRecordData.VideoMultiChannels[index] - 1]);
                        chText.setVisibility(View.VISIBLE);
                        // 9-split labels use 14 sp and other splits 18 sp; 16-split keeps the
                        // layout's size.
                        if (NVR_CUT_BASE == 9) {
                            chText.setTextSize(14);
                        } else if (NVR_CUT_BASE == 16) {
                            // 16-split keeps the layout's text size
                        } else {
                            chText.setTextSize(18);
                        }
                    }
                }
                //Audio
                playChannel = PlaybackCgiRecordData.VideoMultiChannels.length > index ? PlaybackCgiRecordData.VideoMultiChannels[index] : 0;
                audioLayout = chView.findViewById(R.id.frAudio);
                audioOnIcon = chView.findViewById(R.id.imgAudioOn);
                if (audioLayout != null) {
                    audioLayout.setVisibility(View.GONE);
                    if (this.isSelectAudioMode) {
                        if (
                                PlaybackCgiRecordData.VideoMultiChannels != null
                                        && PlaybackCgiRecordData.VideoMultiChannels.length > index
                                        && playChannel > 0) {
                            audioLayout.setVisibility(View.VISIBLE);
                            selAudioIcon = chView.findViewById(R.id.imgSelAudio);
                            // In select mode the picker shows on for the current audio channel and
                            // off elsewhere. Outside it, only the playing audio channel gets the
                            // small on icon.
                            if (this.isAudioOn && playChannel == this.AudioChannel) {
                                selAudioIcon.setImageResource(R.drawable.audio_on);
                            } else {
                                selAudioIcon.setImageResource(R.drawable.audio_off);
                            }
                            if (this.isCheckAudioNum && playChannel > o.AudioChNum) {
                                selAudioIcon.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                if (audioOnIcon != null) {
                    audioOnIcon.setVisibility(View.GONE);
                    if (
                            !this.isSelectAudioMode
                                    && playChannel > 0
                                    && this.isAudioOn
                                    && playChannel == this.AudioChannel
                    ) {
                        audioOnIcon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /** 顯示那幾個多頻道的按鈕 */
    private void showMultiChButtons()
    {
        // Under RTSP the split buttons appear by channel count: over 2 shows 4-split (else
        // 2-split), over 4 adds 6, over 6 adds 9, over 9 adds 16. The quality button shows only in
        // single view and is enabled at play or pause.
        if(o.IsIPCam || o.VideoChNum < 2) {
            imgBtn4CH.setVisibility(View.INVISIBLE);
        } else if(o.IsSupportRtspPlayback) {
            if(o.VideoChNum > 2) {
                imgBtn4CH.setVisibility(View.VISIBLE);
            } else {
                imgBtn2CH.setVisibility(View.VISIBLE);
                imgBtn2CH.setImageResource(portrait_mode ? R.drawable.ch2_w: R.drawable.ch2_h_w);
                imgBtn4CH.setVisibility(View.GONE);
            }

            if(o.VideoChNum > 4) {
                imgBtn6CH.setVisibility(View.VISIBLE);
                imgBtn6CH.setImageResource(portrait_mode ? R.drawable.ch6_w: R.drawable.ch6_h_w);
            }

            if(o.VideoChNum > 6) {
                imgBtn9CH.setVisibility(View.VISIBLE);
            }

            if(o.VideoChNum > 9) {
                imgBtn16CH.setVisibility(View.VISIBLE);
            }

            ivResolution.setVisibility(isSingleChannel ? View.VISIBLE : View.GONE);
            if(ivResolution.getVisibility() == View.VISIBLE) {
                if(CGIPBCurrentPlayMode == 1 || CGIPBCurrentPlayMode == 2) {
                    ivResolution.setEnabled(true);
                    ivResolution.setAlpha(1f);
                }
            }
        } else {
            imgBtn4CH.setVisibility(isSingleChannel ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Returns null for a channel with no slot view on the current page, including 0.
     */
    private ImageView findSubPlayView(int VideoChNum) { return allChPlayView.get(VideoChNum); }

    /**
     * Opens the channel picker for slot id. A pick fills the slot (and the single view), clears
     * cached record data, reloads the day and restarts loading. The screen orientation is locked
     * to the current one while the dialog is open and released on dismiss.
     */
    private void showSubChannelsList(final int id)
    {
        if(PBLibController == null) return;
        ChannelSelectDialog dialog = new ChannelSelectDialog(this, R.style.ChannelSelectDialogAlert,
                o, getSelectableChannelNums(), getSelectableChannelNames(), new int[]{}, "single");
        dialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
            @Override
            public void cbGetChannelSelect(int[] chs) {
                if (chs != null && chs.length > 0) {
                    PlaybackCgiRecordData.VideoMultiChannels[id] = chs[0];
                    if(isSingleChannel) VideoChannel = chs[0];
                    Log.d("BBB", "AAA showSubChannelsList.cbGetChannelSelect >>> showPlaybackByMode()");
                    showPlaybackByMode();

                    // 清資料
                    PlaybackCgiRecordData.clearRecordDateDataAllChannel();
                    clearEventData();
                    // 抓資料
                    Calendar calendar = PelmetraLib.getCalendar(PlayTime);
                    loadDateData(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), true);
                    ReStartLoadData(PlayTime, false);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                GetChannelFlag = false;
                showLoadingDialog(false);
            }
        });

        int screenOrientation = getWindowManager().getDefaultDisplay().getRotation();
        // Rotation 0 or 90 uses the normal orientations, 180 and 270 the reverse ones, so locking
        // does not flip the screen.
        if(screenOrientation == Surface.ROTATION_0 || screenOrientation == Surface.ROTATION_90) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        dialog.show();
    }

    /**
     * GetChannelFlag blocks a second picker until the first is dismissed. The 100 ms delay lets
     * the loading dialog show first.
     */
    private void addSubChanel(final int id)
    {
        if (GetChannelFlag) return;
        GetChannelFlag = true;
        showLoadingDialog(true);
        showSubChannelsListHandler.sendEmptyMessageDelayed(id, 100);
    }
    /**
     * A new dialog is built for each show, since hiding dismisses it and drops the reference.
     */
    private void showLoadingDialog(boolean show)
    {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = PelmetraLib.NewProgressDialog(PlaybackCgi.this);
                loadingDialog.setMessage(getString(R.string.loading));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
            }

            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                } catch (IllegalArgumentException ire) {
                }
                loadingDialog = null;
            }
        }
    }

    /**
     * Empties slot idx. Audio is turned off first when it belonged to that channel, and the slot's
     * view leaves the channel map so late frames are not drawn there. Then the screen is refreshed
     * and loading restarts.
     */
    private void deleteSubChanel(int idx)
    {
        int chNum = idx < PlaybackCgiRecordData.VideoMultiChannels.length ? PlaybackCgiRecordData.VideoMultiChannels[idx] : 0;

        // 關聲音
        if(isAudioOn && AudioChannel == chNum) PB_AudioSwitch();

        ImageView playView = findSubPlayView(chNum);
        if(playView != null) {
            playView.setImageBitmap(null);
            allChPlayView.remove(chNum);
        }
        if(isSingleChannel) {
            if(ivPlaybackView != null) { ivPlaybackView.setImageBitmap(null); }
            if(tvPlaybackCH != null) { tvPlaybackCH.setText(""); }
        }
        PlaybackCgiRecordData.VideoMultiChannels[idx] = 0;
        Log.d("BBB", "CCC deleteSubChanel() >>>  showPlaybackByMode()");
        showPlaybackByMode();

        ReStartLoadData(PlayTime, false);
    }

    /**
     * Tapping the current audio channel flips its sound. Another channel becomes the source with
     * sound on, unless it is above the audio channel count. Select mode is then flipped and the
     * landscape controls follow.
     */
    private void changeAudioChanel(int idx)
    {
        int chNum = idx < PlaybackCgiRecordData.VideoMultiChannels.length ? PlaybackCgiRecordData.VideoMultiChannels[idx] : 0;
        if(isCheckAudioNum && chNum > o.AudioChNum) return;
        if(AudioChannel == chNum) {
            PB_AudioSwitch();
        } else {
            AudioChannel = chNum;
            isAudioOn = true;
            if(o.IsSupportRtspPlayback)
                PB_AudioChannelSelect(true);
            else
                PB_AudioChannelSelect(false);
        }
        isSelectAudioMode = !isSelectAudioMode;
        isDeleteMode = false;
        Log.d("BBB", "DDD changeAudioChanel() >>>  showPlaybackByMode()");
        showPlaybackByMode();

        if(!portrait_mode) {
            if(isSelectAudioMode) {
                HideLandPan(false);
                rlControllerSwitchContainer.setVisibility(View.GONE);
            } else {
                ShowLandPan(true);
                rlControllerSwitchContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hooks the add, delete, audio and full-size controls of every slot on the page. Each handler
     * records its slot in selectChID before acting. Under RTSP, touches on add and the frame go
     * through the swipe logic; otherwise any touch opens the slot.
     */
    private void setListenOnMultiChannels()
    {
        for(Map.Entry<Integer,chInfo> m : allChInfo.entrySet()) {
            final int id = m.getValue().id;
            View v = playbackMultiChannel.findViewById(id);
            if(v != null) {
                ImageView imgAddCh = (ImageView) v.findViewById(R.id.imgAddCh);
                if (imgAddCh != null) {
                    imgAddCh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectChID = id;
                            addSubChanel(id);
                        }
                    });
                }

                FrameLayout frAdd = (FrameLayout) v.findViewById(R.id.frAdd);
                frAdd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        selectChID = id;
                        if (o.IsSupportRtspPlayback) {
                            return OnTouchMultiCutView(v, event);
                        } else {
                            if (StartAnimationFlag) return false;
                            onClickSingleChPlayView(v);
                        }
                        return true;
                    }
                });

                ImageView imgDeleteCh = (ImageView) v.findViewById(R.id.imgDeleteCh);
                imgDeleteCh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = id;
                        deleteSubChanel(id);
                    }
                });

                FrameLayout frDelete = (FrameLayout) v.findViewById(R.id.frDelete);
                frDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = id;
                        deleteSubChanel(id);
                    }
                });

                ImageView imgSelAudio = (ImageView) v.findViewById(R.id.imgSelAudio);
                imgSelAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = id;
                        changeAudioChanel(id);
                    }
                });

                FrameLayout frAudio = (FrameLayout) v.findViewById(R.id.frAudio);
                frAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = id;
                        changeAudioChanel(id);
                    }
                });

                ImageView chPlayView = (ImageView) v.findViewById(R.id.imgChPlayView);
                if (chPlayView != null) {
                    chPlayView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            selectChID = id;
                            if (o.IsSupportRtspPlayback) {
                                return OnTouchMultiCutView(v, event);
                            } else {
                                if (StartAnimationFlag) return false;
                                onClickSingleChPlayView(v);
                            }
                            return true;
                        }
                    });
                }
            }
        }
    }

    /**
     * Opens the touched grid slot full-size. The channel and audio follow the slot. Under RTSP the
     * channel's current bitmap is taken under its lock. A zoom animation grows the slot into the
     * single view: the start switches to single mode (and reloads outside RTSP), the end refits
     * for landscape and reloads under RTSP.
     */
    public void onClickSingleChPlayView(View v)
    {
        for(Map.Entry<Integer, ImageView> m : allChPlayView.entrySet()) {
            int type = m.getKey();
            ImageView view = m.getValue();
            if(view.equals(v)) {
                VideoChannel = type;
                if(VideoChannel > 0) {
                    tvPlaybackCH.setText(arrCH[VideoChannel - 1]); // 頻道轉成 Title
                } else {
                    tvPlaybackCH.setText("");
                }
                AudioChannel = type;
                if(isCheckAudioNum && isAudioOn && AudioChannel > o.AudioChNum) {
                    PB_AudioSwitch();
                } else {
                    PB_AudioChannelSelect(false);
                }
                // If the slot has no bitmap drawable, the catch skips setting m_bmp and the image.
                try {
                    BitmapDrawable bitmap = (BitmapDrawable)view.getDrawable();
                    bitmap.getBitmap();
                    m_bmp = null;
                    if(o.IsSupportRtspPlayback) {
                        synchronized (syncChBmp[VideoChannel-1]) {
                            m_bmp = PBLibController.getChannelBmp(VideoChannel);
                        }
                    } else {
                        initImageSize();
                    }
                    if(ivPlaybackView != null)
                        ivPlaybackView.setImageBitmap(m_bmp);
                } catch (Exception e) {}

                View detailView = (View) view.getParent();
                ZoomInOutAnimation animation = new ZoomInOutAnimation(detailView, playbackContainerSingleChannel);
                if(m_bmp != null) {
                    animation.setImageAspectRatio(m_bmp.getWidth(), m_bmp.getHeight());
                }
                animation.setDuration(300);
                animation.setCallback(new AnimationCallback() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        StartAnimationFlag = true;
                        isSingleChannel = true;
                        Log.d("BBB", "EEE chPlayView() >>>  showPlaybackByMode()");
                        showPlaybackByMode();
                        if (!o.IsSupportRtspPlayback) {
                            ReStartLoadData(PlayTime, false);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        StartAnimationFlag = false;
                        if (!portrait_mode) {
                            LandscapeAddSingleChannelHandler.sendEmptyMessage(0);
                        }

                        if (o.IsSupportRtspPlayback) {
                            Bitmap bmp = null;
                            synchronized (syncChBmp[VideoChannel-1]) {
                                bmp = PBLibController.getChannelBmp(VideoChannel);
                            }
                            if (bmp != null) {
                                ivPlaybackView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                showVideoLoading(false);
                            }

                            ReStartLoadData(PlayTime, !o.IsSupportRtspPlayback);
                        }
                    }
                });
                animation.animateFromDestination();
                break;
            }
        }
    }

    /**
     * Resizes an existing grid. The content area minus padding is letterboxed to the grid ratio:
     * for example, 2×2 of 4:3 cells gives 1.333, so a 1000×600 area becomes 800×600. Each slot p
     * is placed at column p % col and row (p / col) % rows, so slot 9 in a 2×2 page is column 1,
     * row 0.
     */
    private void resetSplitChannelLayout(View v, int w, int h, float whRatio, int[] padding
            , int colCount, int lineCount, HashMap<Integer, chInfo> allChInfo, boolean isResize)
    {
        // 在這個範圍內生成格子
        if(v == null) return;
        int contentWidth  = w - padding[0] - padding[2];
        int contentHeight = h - padding[1] - padding[3];
        float ratio = (whRatio * colCount) / lineCount;
        int width;
        int height;

        if(contentHeight > contentWidth) {
            if(isResize) {
                if(ratio > ((float)contentWidth/(float)contentHeight)) {
                    width = contentWidth;
                    height = (int) (width / ratio);
                } else {
                    height = contentHeight;
                    width = (int) (height * ratio);
                }
            } else {
                width  = contentWidth;
                height = contentHeight;
            }
        } else {
            // && binds tighter than ||, so this is (portrait and not 6-split) or resize.
            if(portrait_mode && NVR_CUT_BASE != 6 || isResize) {
                if(ratio > ((float)contentWidth/(float)contentHeight)) {
                    width = contentWidth;
                    height = (int) (width / ratio);
                } else {
                    height = contentHeight;
                    width = (int) (height * ratio);
                }
            } else {
                width  = contentWidth;
                height = contentHeight;

            }
        }

        FrameLayout.LayoutParams frParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);

        float size = width/(float)colCount;
        float lineSize = height/(float)lineCount;

        v.setLayoutParams(frParams);

        for(Map.Entry<Integer,chInfo> m : allChInfo.entrySet()) {
            int p = m.getKey();
            chInfo info = m.getValue();

            int w1 = info.xWeight;
            int h1 = info.yWeight;

            int x = p % colCount; // 所在位子
            int y = p / colCount; // 所在位子
            int y1 = y % lineCount; // 新增用

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (size * w1), (int) (lineSize * h1));
            params.setMargins((int)(size*x), (int)(lineSize*y1), 0, 0);
            View vv = v.findViewById(info.id);
            if(vv != null) vv.setLayoutParams(params);
        }
    }

    /**
     * Builds a new grid with the same sizing and placement rules, one inflated item per slot with
     * the slot index as its view id. Placeholder items show the last cached frame of their slot's
     * channel.
     */
    private FrameLayout getSplitChannelLayout(int layoutId, int w, int h, float whRatio, int[] padding
            , int colCount, int lineCount, HashMap<Integer, chInfo> allChInfo, boolean isResize)
    {
        // 在這個範圍內生成格子
        int contentWidth  = w - padding[0] - padding[2];
        int contentHeight = h - padding[1] - padding[3];
        float ratio = (whRatio * colCount) / lineCount;
        int width;
        int height;

        if(contentHeight > contentWidth) {
            if(isResize) {
                if(ratio > ((float)contentWidth/(float)contentHeight)) {
                    width = contentWidth;
                    height = (int) (width / ratio);
                } else {
                    height = contentHeight;
                    width = (int) (height * ratio);
                }
            } else {
                width  = contentWidth;
                height = contentHeight;
            }
        } else {
            if(portrait_mode && NVR_CUT_BASE != 6 || isResize) {
                if(ratio > ((float)contentWidth/(float)contentHeight)) {
                    width = contentWidth;
                    height = (int) (width / ratio);
                } else {
                    height = contentHeight;
                    width = (int) (height * ratio);
                }
            } else {
                width  = contentWidth;
                height = contentHeight;

            }
        }

        FrameLayout.LayoutParams frParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);

        float size = width/(float)colCount;
        float lineSize = height/(float)lineCount;
        FrameLayout mFr = new FrameLayout(mContext);
        mFr.setLayoutParams(frParams);
        mFr.setBackgroundResource(R.drawable.bg_pb_image);

        for(Map.Entry<Integer,chInfo> m : allChInfo.entrySet()) {
            int p = m.getKey();
            chInfo info = m.getValue();

            int w1 = info.xWeight;
            int h1 = info.yWeight;

            int x = p % colCount; // 所在位子
            int y = p / colCount; // 所在位子
            int y1 = y % lineCount; // 新增用

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (size * w1), (int) (lineSize * h1));
            params.setMargins((int)(size*x), (int)(lineSize*y1), 0, 0);

            View v = getLayoutInflater().inflate(layoutId, null);
            v.setId(info.id);
            if (layoutId == R.layout.device_pb_ch_item_empty) {
                if(PlaybackCgiRecordData.VideoMultiChannels[info.id] > 0 && info.id < arrIMG.length) {
                    ImageView ivChItemEmpty = (ImageView) v.findViewById(R.id.ivChItemEmpty);
                    if (ivChItemEmpty != null) {
                        ivChItemEmpty.setVisibility(View.VISIBLE);
                        int imgId = PlaybackCgiRecordData.VideoMultiChannels[info.id];
                        Bitmap bmp = arrIMG[imgId - 1];
                        if (bmp != null) ivChItemEmpty.setImageBitmap(bmp);
                    }
                }
            }
            mFr.addView(v, params);
        }

        return mFr;
    }

    /**
     * 取得要播放的頻道號碼
     */
    private String getSubChannel()
    {
        // Single view gives VideoChannel as text and updates the label; 0 gives null. The grid
        // asks the record data for its channel list.
        String temp = null;
        if(isSingleChannel) {
            if(VideoChannel > 0) {
                tvPlaybackCH.setText(arrCH[VideoChannel - 1]); // 頻道轉成 Title
                temp = "" + VideoChannel;
            } else {
                tvPlaybackCH.setText("");
            }
        } else {
            temp = PlaybackCgiRecordData.getSubChannel();
        }
        return temp;
    }

    /**
     * 將要播放的頻道設定給 Playback 函式庫
     */
    private void setSubChannelToPBLibController(boolean showLoading)
    {
        // Sends the channel list for the current page to the library. Under RTSP an empty list
        // sends nothing. OnLoadingLibFlag is set so frames wait for the reply, and the spinner
        // shows unless a download is pending.
        String temp = getSubChannel();

        if (o.IsSupportRtspPlayback && temp == null) {
            if (bInitLoadingFlag) bInitLoadingFlag = false;
            return;
        }

        if ( IsCGIPB )
            isUpdateMultiLayoutFlag = true;

        String fineTune = getRtspFineTune2(temp);
        // With nothing to open, CGI mode still hides the placeholder and re-lays out the grid.
        if(fineTune != null && fineTune.length() > 0) {
            if(isUpdateMultiLayoutFlag) {
                hideMultiChEmptyHandler.sendEmptyMessageDelayed(0, 0);
                updatePlaybackContainerMultiChannelLayout();
            }

            OnLoadingLibFlag = true;

            PBLibController.setVideoSubChannel(PBLibChNum, fineTune, sTime, eTime, showLoading);
            if(temp != null) {
                if (!GoDownloadFlag) {
                    showVideoLoading(showLoading);
                    if(!portrait_mode && !skipReLayoutContainer) {
                        getScreenOrientation();
                    }
                }
            } else {
                hideVideoLoading();
            }
        } else {
            if (bInitLoadingFlag) bInitLoadingFlag = false;

            if ( IsCGIPB ) {
                hideMultiChEmptyHandler.sendEmptyMessageDelayed(0, 0);
                updatePlaybackContainerMultiChannelLayout();
            }
        }
    }

	/**
	 * Cuts a comma-separated list down to the current page. For example, "1,2,3,4,5,6" on panel 42
	 * becomes "5,6"; panels not listed keep the input.
	 */
	private String getRtspFineTune(String s) {
		if (o.IsSupportRtspPlayback) {
			if (isSingleChannel) {

			} else {
				if(o.VideoChNum > 4) {
					String[] s_array = s.split(",");
					int ss = s_array.length;

					Log.d("BBB", "---> (ss=" + ss + ") NVR_CUT_BASE=" + NVR_CUT_BASE + ", NVR_CUT_PANEL=" + NVR_CUT_PANEL);

					// Keep only the channels of the current panel
					switch (NVR_CUT_PANEL) {
						case 41:
							s = "";
							for (int i = 0; i < Math.min(ss, 4); i++)
								s = s + (s.equals("") ? "" : ",") + s_array[i];
							break;
						case 42:
							if (ss > 4) {
								s = "";
								for (int i = 4; i < Math.min(ss, 8); i++)
									s = s + (s.equals("") ? "" : ",") + s_array[i];
							}
							break;
						case 43:
							if (ss > 8) {
								s = "";
								for (int i = 8; i < Math.min(ss, 12); i++)
									s = s + (s.equals("") ? "" : ",") + s_array[i];
							}
							break;
						case 44:
							if (ss > 12) {
								s = "";
								for (int i = 12; i < Math.min(ss, 16); i++)
									s = s + (s.equals("") ? "" : ",") + s_array[i];
							}
							break;
						case 91:
							s = "";
							for (int i = 0; i < Math.min(ss, 9); i++)
								s = s + (s.equals("") ? "" : ",") + s_array[i];
							break;
						case 92:
							if (ss > 9) {
								s = "";
								for (int i = 9; i < Math.min(ss, 16); i++)
									s = s + (s.equals("") ? "" : ",") + s_array[i];
							}
							break;
						case 61:
							s = "";
							for (int i = 0; i < Math.min(ss, 6); i++)
								s = s + (s.equals("") ? "" : ",") + s_array[i];
							break;
						case 62:
							if (ss > 6) {
								s = "";
								for (int i = 6; i < Math.min(ss, 12); i++)
									s = s + (s.equals("") ? "" : ",") + s_array[i];
							}
							break;
						case 63:
							if (ss > 12) {
								s = "";
								for (int i = 12; i < Math.min(ss, 16); i++)
									s = s + (s.equals("") ? "" : ",") + s_array[i];
							}
					}
				}
			}
		}
		return s;
	}

	/**
	 * Under RTSP in the grid with more than four channels, builds the page's list from the slot
	 * array. For example, slots 4–7 holding 5, 0, 7, 0 on panel 42 give "5,7". Single view and
	 * small sources keep the input.
	 */
	private String getRtspFineTune2(String s) {
		if (o.IsSupportRtspPlayback) {
			if (isSingleChannel) {

			} else {
				if(o.VideoChNum > 4) {
					int i_begin = 0;
					int i_end = 0;

					// Channel index range [i_begin, i_end) shown by the current panel
					if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 42) {
						i_begin = 4;
						i_end = 8;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 43) {
						i_begin = 8;
						i_end = 12;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 44) {
						i_begin = 12;
						i_end = 16;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 62) {
						i_begin = 6;
						i_end = 12;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 63) {
						i_begin = 12;
						i_end = 18;
					} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92) {
						i_begin = 9;
						i_end = 18;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 45) {
						i_begin = 16;
						i_end = 20;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 46) {
						i_begin = 20;
						i_end = 24;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 47) {
						i_begin = 24;
						i_end = 28;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 48) {
						i_begin = 28;
						i_end = 32;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 49) {
						i_begin = 32;
						i_end = 36;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 50) {
						i_begin = 36;
						i_end = 40;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 51) {
						i_begin = 40;
						i_end = 44;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 52) {
						i_begin = 44;
						i_end = 48;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 53) {
						i_begin = 48;
						i_end = 52;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 54) {
						i_begin = 52;
						i_end = 56;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 55) {
						i_begin = 56;
						i_end = 60;
					} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 56) {
						i_begin = 60;
						i_end = 64;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 64) {
						i_begin = 18;
						i_end = 24;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 65) {
						i_begin = 24;
						i_end = 30;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 66) {
						i_begin = 30;
						i_end = 36;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 67) {
						i_begin = 36;
						i_end = 42;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 68) {
						i_begin = 42;
						i_end = 48;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 69) {
						i_begin = 48;
						i_end = 54;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 70) {
						i_begin = 54;
						i_end = 60;
					} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 71) {
						i_begin = 60;
						i_end = 66;
					} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 93) {
						i_begin = 18;
						i_end = 27;
					} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 94) {
						i_begin = 27;
						i_end = 36;
					} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 95) {
						i_begin = 36;
						i_end = 45;
					} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 96) {
						i_begin = 45;
						i_end = 54;
					} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 97) {
						i_begin = 54;
						i_end = 63;
					} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 98) {
						i_begin = 63;
						i_end = 72;
					} else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 162) {
						i_begin = 16;
						i_end = 32;
					} else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 163) {
						i_begin = 32;
						i_end = 48;
					} else if (NVR_CUT_BASE == 16 && NVR_CUT_PANEL == 164) {
						i_begin = 48;
						i_end = 64;
					} else {
						// first panel of the current split
						i_begin = 0;
						i_end = NVR_CUT_BASE;
					}
					s = "";
					for (int i = i_begin; i < i_end && i < PlaybackCgiRecordData.VideoMultiChannels.length; i++) {
						if (PlaybackCgiRecordData.VideoMultiChannels[i] > 0)
							s = s + (s.equals("") ? "" : ",") + PlaybackCgiRecordData.VideoMultiChannels[i];
					}
				}
			}
		}
		return s;
	}

	/**
	 * Reports whether pressing split button id would show something. Single view and non-RTSP
	 * always pass, and so does an unchanged split (target panel 0). Pressing into the same page
	 * fails, and otherwise the target page must hold a channel. In CGI mode every slot index
	 * counts.
	 */
	private boolean nextCutValid(int id) {
		if (isSingleChannel)
			return true;

		if (o.IsSupportRtspPlayback == false)
			return true;

		if (getSubChannel() == null)
			return false;
		
		int next_cut_base = 0;
		int next_cut_panel = 0;
		// Work out the split and panel that pressing the button would switch to
		switch(id){
			case R.id.imgBtn4CH:
				if(MultiChannel_Num==4){
					if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 4) {
						if (NVR_CUT_PANEL==41) {
							next_cut_base = 4;
							next_cut_panel = 42;
						} else if (NVR_CUT_PANEL==42) {
							if (o.VideoChNum > 8) {
								next_cut_base = 4;
								next_cut_panel = 43;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==43) {
							if (o.VideoChNum > 12) {
								next_cut_base = 4;
								next_cut_panel = 44;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==44) {
							if (o.VideoChNum > 16) {
								next_cut_base = 4;
								next_cut_panel = 45;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==45) {
							if (o.VideoChNum > 20) {
								next_cut_base = 4;
								next_cut_panel = 46;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==46) {
							if (o.VideoChNum > 24) {
								next_cut_base = 4;
								next_cut_panel = 47;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==47) {
							if (o.VideoChNum > 28) {
								next_cut_base = 4;
								next_cut_panel = 48;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==48) {
							if (o.VideoChNum > 32) {
								next_cut_base = 4;
								next_cut_panel = 49;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==49) {
							if (o.VideoChNum > 36) {
								next_cut_base = 4;
								next_cut_panel = 50;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==50) {
							if (o.VideoChNum > 40) {
								next_cut_base = 4;
								next_cut_panel = 51;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==51) {
							if (o.VideoChNum > 44) {
								next_cut_base = 4;
								next_cut_panel = 52;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==52) {
							if (o.VideoChNum > 48) {
								next_cut_base = 4;
								next_cut_panel = 53;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==53) {
							if (o.VideoChNum > 52) {
								next_cut_base = 4;
								next_cut_panel = 54;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==54) {
							if (o.VideoChNum > 56) {
								next_cut_base = 4;
								next_cut_panel = 55;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else if (NVR_CUT_PANEL==55) {
							if (o.VideoChNum > 60) {
								next_cut_base = 4;
								next_cut_panel = 56;
							} else {
								next_cut_base = 4;
								next_cut_panel = 41;
							}
						} else {
							next_cut_base = 4;
							next_cut_panel = 41;
						}
					} else {
						next_cut_base = 4;
						next_cut_panel = 0;
					}
				} else {
					next_cut_base = 4;
					next_cut_panel = 41;
				}
				break;
			case R.id.imgBtn6CH:
				if(MultiChannel_Num==6){
					if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 6) {
						if (NVR_CUT_PANEL==61) {
							next_cut_base = 6;
							next_cut_panel = 62;
						} else if (NVR_CUT_PANEL==62) {
							if (o.VideoChNum > 12) {
								next_cut_base = 6;
								next_cut_panel = 63;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==63) {
							if (o.VideoChNum > 18) {
								next_cut_base = 6;
								next_cut_panel = 64;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==64) {
							if (o.VideoChNum > 24) {
								next_cut_base = 6;
								next_cut_panel = 65;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==65) {
							if (o.VideoChNum > 30) {
								next_cut_base = 6;
								next_cut_panel = 66;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==66) {
							if (o.VideoChNum > 36) {
								next_cut_base = 6;
								next_cut_panel = 67;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==67) {
							if (o.VideoChNum > 42) {
								next_cut_base = 6;
								next_cut_panel = 68;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==68) {
							if (o.VideoChNum > 48) {
								next_cut_base = 6;
								next_cut_panel = 69;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==69) {
							if (o.VideoChNum > 54) {
								next_cut_base = 6;
								next_cut_panel = 70;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else if (NVR_CUT_PANEL==70) {
							if (o.VideoChNum > 60) {
								next_cut_base = 6;
								next_cut_panel = 71;
							} else {
								next_cut_base = 6;
								next_cut_panel = 61;
							}
						} else {
							next_cut_base = 6;
							next_cut_panel = 61;
						}
					} else {
						next_cut_base = 6;
						next_cut_panel = 0;
					}
				} else {
					next_cut_base = 6;
					next_cut_panel = 61;
				}
				break;
			case R.id.imgBtn9CH:
				if(MultiChannel_Num==9){
					if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 9) {
						if (NVR_CUT_PANEL==91) {
							next_cut_base = 9;
							next_cut_panel = 92;
						} else if (NVR_CUT_PANEL==92) {
							if (o.VideoChNum > 18) {
								next_cut_base = 9;
								next_cut_panel = 93;
							} else {
								next_cut_base = 9;
								next_cut_panel = 91;
							}
						} else if (NVR_CUT_PANEL==93) {
							if (o.VideoChNum > 27) {
								next_cut_base = 9;
								next_cut_panel = 94;
							} else {
								next_cut_base = 9;
								next_cut_panel = 91;
							}
						} else if (NVR_CUT_PANEL==94) {
							if (o.VideoChNum > 36) {
								next_cut_base = 9;
								next_cut_panel = 95;
							} else {
								next_cut_base = 9;
								next_cut_panel = 91;
							}
						} else if (NVR_CUT_PANEL==95) {
							if (o.VideoChNum > 45) {
								next_cut_base = 9;
								next_cut_panel = 96;
							} else {
								next_cut_base = 9;
								next_cut_panel = 91;
							}
						} else if (NVR_CUT_PANEL==96) {
							if (o.VideoChNum > 54) {
								next_cut_base = 9;
								next_cut_panel = 97;
							} else {
								next_cut_base = 9;
								next_cut_panel = 91;
							}
						} else if (NVR_CUT_PANEL==97) {
							if (o.VideoChNum > 63) {
								next_cut_base = 9;
								next_cut_panel = 98;
							} else {
								next_cut_base = 9;
								next_cut_panel = 91;
							}
						} else {
							next_cut_base = 9;
							next_cut_panel = 91;
						}
					} else {
						next_cut_base = 9;
						next_cut_panel = 0;
					}
				} else {
					next_cut_base = 9;
					next_cut_panel = 91;
				}
				break;
			case R.id.imgBtn16CH:
				if(MultiChannel_Num==16){
					if (o.IsSupportRtspPlayback && !isSingleChannel && o.VideoChNum > 16) {
						if (NVR_CUT_PANEL==161) {
							next_cut_base = 16;
							next_cut_panel = 162;
						} else if (NVR_CUT_PANEL==162) {
							if (o.VideoChNum > 32) {
								next_cut_base = 16;
								next_cut_panel = 163;
							} else {
								next_cut_base = 16;
								next_cut_panel = 161;
							}
						} else if (NVR_CUT_PANEL==163) {
							if (o.VideoChNum > 48) {
								next_cut_base = 16;
								next_cut_panel = 164;
							} else {
								next_cut_base = 16;
								next_cut_panel = 161;
							}
						} else {
							next_cut_base = 16;
							next_cut_panel = 161;
						}
					} else {
						next_cut_base = 16;
						next_cut_panel = 0;
					}
				} else {
					next_cut_base = 16;
					next_cut_panel = 161;
				}
				break;
			default:
		}
		
		if( next_cut_base == NVR_CUT_BASE && next_cut_panel == NVR_CUT_PANEL )
			return false;
		
		if( next_cut_base == 0 || next_cut_panel == 0 )
			return true;
		
		int i_begin = 0;
		int i_end = 0;

		// Channel index range [i_begin, i_end) of the next panel
		if (next_cut_base == 4 && next_cut_panel == 42) {
			i_begin = 4;
			i_end = 8;
		} else if (next_cut_base == 4 && next_cut_panel == 43) {
			i_begin = 8;
			i_end = 12;
		} else if (next_cut_base == 4 && next_cut_panel == 44) {
			i_begin = 12;
			i_end = 16;
		} else if (next_cut_base == 6 && next_cut_panel == 62) {
			i_begin = 6;
			i_end = 12;
		} else if (next_cut_base == 6 && next_cut_panel == 63) {
			i_begin = 12;
			i_end = 18;
		} else if (next_cut_base == 9 && next_cut_panel == 92) {
			i_begin = 9;
			i_end = 18;
		} else if (next_cut_base == 4 && next_cut_panel == 45) {
			i_begin = 16;
			i_end = 20;
		} else if (next_cut_base == 4 && next_cut_panel == 46) {
			i_begin = 20;
			i_end = 24;
		} else if (next_cut_base == 4 && next_cut_panel == 47) {
			i_begin = 24;
			i_end = 28;
		} else if (next_cut_base == 4 && next_cut_panel == 48) {
			i_begin = 28;
			i_end = 32;
		} else if (next_cut_base == 4 && next_cut_panel == 49) {
			i_begin = 32;
			i_end = 36;
		} else if (next_cut_base == 4 && next_cut_panel == 50) {
			i_begin = 36;
			i_end = 40;
		} else if (next_cut_base == 4 && next_cut_panel == 51) {
			i_begin = 40;
			i_end = 44;
		} else if (next_cut_base == 4 && next_cut_panel == 52) {
			i_begin = 44;
			i_end = 48;
		} else if (next_cut_base == 4 && next_cut_panel == 53) {
			i_begin = 48;
			i_end = 52;
		} else if (next_cut_base == 4 && next_cut_panel == 54) {
			i_begin = 52;
			i_end = 56;
		} else if (next_cut_base == 4 && next_cut_panel == 55) {
			i_begin = 56;
			i_end = 60;
		} else if (next_cut_base == 4 && next_cut_panel == 56) {
			i_begin = 60;
			i_end = 64;
		} else if (next_cut_base == 6 && next_cut_panel == 64) {
			i_begin = 18;
			i_end = 24;
		} else if (next_cut_base == 6 && next_cut_panel == 65) {
			i_begin = 24;
			i_end = 30;
		} else if (next_cut_base == 6 && next_cut_panel == 66) {
			i_begin = 30;
			i_end = 36;
		} else if (next_cut_base == 6 && next_cut_panel == 67) {
			i_begin = 36;
			i_end = 42;
		} else if (next_cut_base == 6 && next_cut_panel == 68) {
			i_begin = 42;
			i_end = 48;
		} else if (next_cut_base == 6 && next_cut_panel == 69) {
			i_begin = 48;
			i_end = 54;
		} else if (next_cut_base == 6 && next_cut_panel == 70) {
			i_begin = 54;
			i_end = 60;
		} else if (next_cut_base == 6 && next_cut_panel == 71) {
			i_begin = 60;
			i_end = 66;
		} else if (next_cut_base == 9 && next_cut_panel == 93) {
			i_begin = 18;
			i_end = 27;
		} else if (next_cut_base == 9 && next_cut_panel == 94) {
			i_begin = 27;
			i_end = 36;
		} else if (next_cut_base == 9 && next_cut_panel == 95) {
			i_begin = 36;
			i_end = 45;
		} else if (next_cut_base == 9 && next_cut_panel == 96) {
			i_begin = 45;
			i_end = 54;
		} else if (next_cut_base == 9 && next_cut_panel == 97) {
			i_begin = 54;
			i_end = 63;
		} else if (next_cut_base == 9 && next_cut_panel == 98) {
			i_begin = 63;
			i_end = 72;
		} else if (next_cut_base == 16 && next_cut_panel == 162) {
			i_begin = 16;
			i_end = 32;
		} else if (next_cut_base == 16 && next_cut_panel == 163) {
			i_begin = 32;
			i_end = 48;
		} else if (next_cut_base == 16 && next_cut_panel == 164) {
			i_begin = 48;
			i_end = 64;
		} else {
			// first panel of the next split
			i_begin = 0;
			i_end = next_cut_base;
		}
		String s_subch = "";
        for(int i=i_begin; i< i_end; i++){
			if(IsCGIPB) {
				s_subch = s_subch + ( s_subch.equals("") ?"":",") + (i+1);
			}
			else {
				if (i >= PlaybackCgiRecordData.VideoMultiChannels.length)
					break;
				if (PlaybackCgiRecordData.VideoMultiChannels[i] > 0)
					s_subch = s_subch + (s_subch.equals("") ? "" : ",") + PlaybackCgiRecordData.VideoMultiChannels[i];
			}
        }
        return s_subch.length() > 0;
	}

	/**
	 * Applies a split button. A new split size starts on its first page with a forced rebuild. The
	 * same size under RTSP pages forward, wrapping to page one when the next page would pass the
	 * channel count. Leaving the 6-split also removes the old grid views.
	 */
	private void OnClickCutButton(int sCutId, boolean IsNeedCheckNextCut)
	{
		if (IsNeedCheckNextCut && !nextCutValid(sCutId))
			return;

		switch (sCutId)
		{
			case R.id.imgBtn2CH:
				NVR_CUT_BASE = 2;
				if (MultiChannel_Num != 2)
				{
					MustRemoveAllViews = true;
					NVR_CUT_PANEL = 21;
					MultiChannel_Num = 2;
					MultiChannel_Col = 1;
					MultiChannel_Row = 2;
					ForceReLayout = true;
					setChInfo();
				}
				break;
			case R.id.imgBtn4CH:
				NVR_CUT_BASE = 4;
				if (MultiChannel_Num != 4)
				{
					if (MultiChannel_Num == 6)
					{
						MustRemoveAllViews = true;
					}
					NVR_CUT_PANEL = 41;
					MultiChannel_Num = 4;
					MultiChannel_Col = 2;
					MultiChannel_Row = 2;
					ForceReLayout = true;
					setChInfo();
				}
				else
				{
					if (o.IsSupportRtspPlayback && !isSingleChannel)
					{
						if (o.VideoChNum > 4)
						{
							if (NVR_CUT_PANEL == 41)
							{
								NVR_CUT_PANEL = 42;
							}
							else if (NVR_CUT_PANEL == 42)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 8) ? 43 : 41;
							}
							else if (NVR_CUT_PANEL == 43)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 12) ? 44 : 41;
							}
							else if (NVR_CUT_PANEL == 44)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 16) ? 45 : 41;
							}
							else if (NVR_CUT_PANEL == 45)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 20) ? 46 : 41;
							}
							else if (NVR_CUT_PANEL == 46)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 24) ? 47 : 41;
							}
							else if (NVR_CUT_PANEL == 47)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 28) ? 48 : 41;
							}
							else if (NVR_CUT_PANEL == 48)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 32) ? 49 : 41;
							}
							else if (NVR_CUT_PANEL == 49)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 36) ? 50 : 41;
							}
							else if (NVR_CUT_PANEL == 50)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 40) ? 51 : 41;
							}
							else if (NVR_CUT_PANEL == 51)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 44) ? 52 : 41;
							}
							else if (NVR_CUT_PANEL == 52)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 48) ? 53 : 41;
							}
							else if (NVR_CUT_PANEL == 53)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 52) ? 54 : 41;
							}
							else if (NVR_CUT_PANEL == 54)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 56) ? 55 : 41;
							}
							else if (NVR_CUT_PANEL == 55)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 60) ? 56 : 41;
							}
							else
							{
								NVR_CUT_PANEL = 41;
							}
							MultiChannel_Num = 4;
							MultiChannel_Col = 2;
							MultiChannel_Row = 2;
							ForceReLayout = true;
							setChInfo();
						}
					}
				}
				break;
			case R.id.imgBtn6CH:
				NVR_CUT_BASE = 6;
				if (MultiChannel_Num != 6)
				{
					MustRemoveAllViews = true;
					NVR_CUT_PANEL = 61;
					MultiChannel_Num = 6;
					MultiChannel_Col = portrait_mode ? 2 : 3;
					MultiChannel_Row = portrait_mode ? 3 : 2;
					ForceReLayout = true;
					setChInfo();
				}
				else
				{
					if (o.IsSupportRtspPlayback && !isSingleChannel)
					{
						if (o.VideoChNum > 6)
						{
							if (NVR_CUT_PANEL == 61)
							{
								NVR_CUT_PANEL = 62;
							}
							else if (NVR_CUT_PANEL == 62)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 12) ? 63 : 61;
							}
							else if (NVR_CUT_PANEL == 63)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 18) ? 64 : 61;
							}
							else if (NVR_CUT_PANEL == 64)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 24) ? 65 : 61;
							}
							else if (NVR_CUT_PANEL == 65)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 30) ? 66 : 61;
							}
							else if (NVR_CUT_PANEL == 66)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 36) ? 67 : 61;
							}
							else if (NVR_CUT_PANEL == 67)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 42) ? 68 : 61;
							}
							else if (NVR_CUT_PANEL == 68)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 48) ? 69 : 61;
							}
							else if (NVR_CUT_PANEL == 69)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 54) ? 70 : 61;
							}
							else if (NVR_CUT_PANEL == 70)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 60) ? 71 : 61;
							}
							else
							{
								NVR_CUT_PANEL = 61;
							}
							MultiChannel_Num = 6;
							MultiChannel_Col = portrait_mode ? 2 : 3;
							MultiChannel_Row = portrait_mode ? 3 : 2;
							ForceReLayout = true;
							setChInfo();
						}
					}
				}
				break;
			case R.id.imgBtn9CH:
				NVR_CUT_BASE = 9;
				if (MultiChannel_Num != 9)
				{
					if (MultiChannel_Num == 6)
					{
						MustRemoveAllViews = true;
					}
					NVR_CUT_PANEL = 91;
					MultiChannel_Num = 9;
					MultiChannel_Col = 3;
					MultiChannel_Row = 3;
					ForceReLayout = true;
					setChInfo();
				}
				else
				{
					if (o.IsSupportRtspPlayback && !isSingleChannel)
					{
						if (o.VideoChNum > 9)
						{
							if (NVR_CUT_PANEL == 91)
							{
								NVR_CUT_PANEL = 92;
							}
							else if (NVR_CUT_PANEL == 92)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 18) ? 93 : 91;
							}
							else if (NVR_CUT_PANEL == 93)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 27) ? 94 : 91;
							}
							else if (NVR_CUT_PANEL == 94)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 36) ? 95 : 91;
							}
							else if (NVR_CUT_PANEL == 95)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 45) ? 96 : 91;
							}
							else if (NVR_CUT_PANEL == 96)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 54) ? 97 : 91;
							}
							else if (NVR_CUT_PANEL == 97)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 63) ? 98 : 91;
							}
							else
							{
								NVR_CUT_PANEL = 91;
							}
							MultiChannel_Num = 9;
							MultiChannel_Col = 3;
							MultiChannel_Row = 3;
							ForceReLayout = true;
							setChInfo();
						}
					}
				}
				break;
			case R.id.imgBtn16CH:
				NVR_CUT_BASE = 16;
				if (MultiChannel_Num != 16)
				{
					if (MultiChannel_Num == 6)
					{
						MustRemoveAllViews = true;
					}
					NVR_CUT_PANEL = 161;
					MultiChannel_Num = 16;
					MultiChannel_Col = 4;
					MultiChannel_Row = 4;
					ForceReLayout = true;
					setChInfo();
				}
				else
				{
					if (o.IsSupportRtspPlayback && !isSingleChannel)
					{
						if (o.VideoChNum > 16)
						{
							if (NVR_CUT_PANEL == 161)
							{
								NVR_CUT_PANEL = 162;
							}
							else if (NVR_CUT_PANEL == 162)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 32) ? 163 : 161;
							}
							else if (NVR_CUT_PANEL == 163)
							{
								NVR_CUT_PANEL = (o.VideoChNum > 48) ? 164 : 161;
							}
							else
							{
								NVR_CUT_PANEL = 161;
							}
							MultiChannel_Num = 16;
							MultiChannel_Col = 4;
							MultiChannel_Row = 4;
							ForceReLayout = true;
							setChInfo();
						}
					}
				}
				break;
			default:
				break;
		}

		Log.d("BBB", "clickPlaybackButton Col x Row = " + MultiChannel_Col + " x " + MultiChannel_Row + ", size=" + allChInfo.size());
		// Only real presses (IsNeedCheckNextCut) return to the grid; a forced rebuild does a full
		// reload.
		if (IsNeedCheckNextCut)
		{
			if (ivPlaybackView.isShown() || ForceReLayout)
			{
				backToMultiChannel(ForceReLayout);
			}

			if (portrait_mode == false)
			{
				rlControllerSwitchContainer.setVisibility((isDeleteMode || isSelectAudioMode) ? View.GONE : View.VISIBLE);
			}
		}
	}

	/**
	 * Ends the library session, telling it whether a download follows. A full reset, or any
	 * non-RTSP mode, also releases audio, turns it off and drops the frame, so the next open
	 * starts clean. Returns false when clean-up throws.
	 */
	private boolean PBDestroy(boolean RESET_PBCGI)
	{
		try
		{
			LOG(LL.V, "PBCgi Destroy....");
			if (PBLibController != null)
			{
				LOG("go stop()  Channel=" + PBLibChNum);
				PBLibController.setTermination(PBLibChNum, GoDownloadFlag);
			}

			if (RESET_PBCGI || !o.IsSupportRtspPlayback)
			{
				firstDrawFlag = true;
				PlayAudioFlag = false;
				if (mLiveAudio != null)
				{
					mLiveAudio.release();
					LOG(LL.V, "mLiveAudio.release();");
				}

				if (isAudioOn)
				{
					isAudioOn = false;
					ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
				}

				AudioByteBuf = null;
				m_bmp = null;
			}
			return true;
		}
		catch (Exception e)
		{
			PelmetraLib.ELog(this, "PBDestroy()", e);
			return false;
		}
	}

	/**
	 * Under RTSP, finishing waits until the library has had a login response, so a request still
	 * in progress is not cut off; until then this call does nothing.
	 */
	public void GoFinish()
	{
		if (o != null && o.IsSupportRtspPlayback && PBLibController != null)
			if (!PBLibController.IsHasLoginResponse())
				return;

		IsHomeKey = false;
		finish();
	}

	/**
	 * Shows an unknown-error alert whose OK ends the whole process.
	 */
	private void GoFinishKill()
	{
		PelmetraLib.NewAlertDialogBuilder(mContext).setTitle(R.string.alert).setMessage(R.string.msg_unknown_err).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				PelmetraLib.KillMyProcess();
			}
		}).show();
	}

	@Override
	public void finish()
	{
		// Closing clears the static activity link, marks finished, ends the session, then plays
		// the exit transition.
		super.finish();
		LOG(LL.V, "PBCgi finish()!!");
		activity = null;
		setDoFinish(true);
		PBDestroy(true);
		PelmetraLib.TranslateAnimation(this, false);
	}

	@Override
	public void onBackPressed()
	{
		// Back first leaves a slot mode, then returns from full-size to the grid for sources with
		// more than one channel, and only then leaves the screen, after the RTSP login check.
		if (isDeleteMode || isSelectAudioMode)
		{
			isDeleteMode = false;
			isSelectAudioMode = false;
			Log.d("BBB", "FFF onBackPressed() >>>  showPlaybackByMode()");
			showPlaybackByMode();
			ShowLandPan(true);
		}
		else if (isSingleChannel && o.VideoChNum > 1)
		{
			if (o.IsSupportRtspPlayback)
				BackPressedFlag = true;
			backToMultiChannel(false);
		}
		else
		{
			if (o.IsSupportRtspPlayback && PBLibController != null)
				if (!PBLibController.IsHasLoginResponse())
					return;

			IsHomeKey = false;
			super.onBackPressed();
		}

	}

	public void onResume()
	{
		super.onResume();
		LOG(LL.V, "PBCgi onResume()!!");

		IsHomeKey = true;

		// After returning from a download, RTSP playback that was paused resumes one second later.
		if (GoDownloadFlag && (IsPaused || PlayMode == 2))
		{
			if (o.IsSupportRtspPlayback)
			{
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						PB_Play();
					}
				}, 1000);
			}
		}

		// A session left while paused is restarted from PlayTime.
		if (Reload)
		{
			Reload = false;
			ReStartLoadData(PlayTime, false);
		}
		if (GoDownloadFlag)
			GoDownloadFlag = false;

		// The RTSP startup dialog is shown here once; message 901 or an error closes it.
		if (bInitLoadingFlag)
		{
			bInitLoadingFlag = false;
			showLoadingDialog(true);
		}

	}

	public void onPause()
	{
		super.onPause();
		LOG(LL.V, "PBCgi onPause()!!");

		// Any pause reloads on resume; during a download the session is closed now, and the
		// selected time is saved for the calendar.
		Reload = true;
		if (GoDownloadFlag)
		{
			PBDestroy(false);
		}
		PlaybackCgiRecordData.CurrentPlayTime = getCurrentSelectTimeInMillis();
	}

	public void onStop()
	{
		super.onStop();
		LOG(LL.V, "PBCgi onStop()!!");
		// Leaving by the home key closes the screen and the calendar screen with it.
		if (IsHomeKey)
		{
			PlaybackCalendar.closePBCalendarFlag = true;
			finish();
		}
	}

	public void onDestroy()
	{
		super.onDestroy();
		LOG(LL.V, "PBCgi onDestroy()!!");
		// Stops the NAT traversal polling thread.
		PollStreamingFlag = false;
	}

	private void updatePlaybackContainerMultiChannelLayout()
	{
		if (playbackContainerMultiChannel != null)
			playbackContainerMultiChannel.requestLayout();
	}

	/**
	 * Fills the placeholder grid with frames for the page being slid in. Each slot looks
	 * NVR_CUT_BASE slots ahead for a left swipe, or behind otherwise: with base 4, slot 5 going
	 * forward shows slot 9's channel. Slots with no channel are hidden.
	 */
	private void SetEmptyImageCut(int CH, int Direction)
	{
		View ItemView;
		ImageView IVItemEmpty;
		int id;
		// Shift one cut base forward for KEYCODE_VOLUME_DOWN, backward otherwise
		int maxchbase = (Direction == KeyEvent.KEYCODE_VOLUME_DOWN) ? NVR_CUT_BASE : -NVR_CUT_BASE;

		for (Map.Entry<Integer, chInfo> entry : allChInfo.entrySet())
		{
			id = entry.getValue().id;
			ItemView = flMultiChEmptyBoxes.findViewById(id);
			if (ItemView == null)
				continue;

			IVItemEmpty = (ImageView) ItemView.findViewById(R.id.ivChItemEmpty);
			if (IVItemEmpty == null)
				continue;
			final int ch_offset = id + maxchbase;

			if (PlaybackCgiRecordData.VideoMultiChannels[ch_offset] > 0 && ch_offset < arrIMG.length)
			{
				IVItemEmpty.setVisibility(View.VISIBLE);
				Bitmap bmp = arrIMG[PlaybackCgiRecordData.VideoMultiChannels[ch_offset] - 1];
				if (bmp != null)
					IVItemEmpty.setImageBitmap(bmp);
			}
			else
			{
				IVItemEmpty.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reports whether any of the first maxch slots holds a channel numbered 1..maxch. For example,
	 * maxch 4 with slots [6,2,…] is true because slot 1 holds 2.
	 */
	private boolean isFirstCutbaseHaveVideo(int[] ChMap, int maxch)
	{
		int CH_var;
		boolean isVideoExist = false;
		for (int i = 0; i < ChMap.length; i++)
		{
			if (i >= maxch)
				break;
			CH_var = ChMap[i];
			if (CH_var >= 1 && CH_var <= maxch)
			{
				isVideoExist = true;
				break;
			}
		}
		return isVideoExist;
	}

	public void _RtspUpdateVCoverStatus(String strMessage)
	{
	}

	/**
	 * NAT traversal mode means a cloud or QR-code connection using login method 3.
	 */
	private boolean isNATTMode()
	{
		boolean bIsNAT = false;
		if (o != null)
		{
			if (o.IsCloud || o.IsQRCode)
			{
				bIsNAT = (o.LoginMethod == 3);
			}
		}
		return bIsNAT;
	}

	/**
	 * Takes a one-based month and converts it for Calendar; fields not set keep the current time's
	 * value, including milliseconds.
	 */
	private long getTimeInMillis(int year, int month, int day, int hour, int minute, int second)
	{
		Calendar calendar = Calendar.getInstance();

		calendar.set(year, month - 1, day, hour, minute, second);

		return calendar.getTimeInMillis();
	}

	/**
	 * Fetches fresh device credentials over HTTPS in the background. The query parameters are
	 * URL-encoded, and the password is masked in the log.
	 */
	private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String>
	{
		protected String doInBackground(Integer... params)
		{
			try
			{
				String API = "https://payment.vendor.example/cgi-bin/pay.cgi?action=get_device_account";
				String encodedPassword = URLEncoder.encode(String.valueOf(PelmetraLib.pref_cloud_password), "UTF-8");
				API += "&account_id=" + URLEncoder.encode(String.valueOf(PelmetraLib.pref_cloud_username), "UTF-8");
				API += "&password=" + encodedPassword;
				API += "&UUID=" + URLEncoder.encode(String.valueOf(o.co.uuid), "UTF-8");
				LOG(LL.V, "CloudGetDevAccTask uriAPI=" + API.replace("&password=" + encodedPassword, "&password=***"));
				String strResult = PelmetraLib.GetHttpsResponse(API);
				return strResult;
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "CloudGetDevAccTask doInBackground()", e);
				return null;
			}
		}

		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(LL.I, "CloudGetDevAccTask strResult= " + strResult);
				// A first line of "0" means success. The user name and password are read from the
				// reply, and the auth value is Base64 of "user:password". The controller gets the
				// updated o and the channels reopen. Any other result shows a download-failed
				// alert.
				if (strResult != null && strResult.split("\n")[0].equals("0"))
				{
					o.Username = PelmetraLib.getCgiVal(strResult, "user_name=");
					o.Password = PelmetraLib.getCgiVal(strResult, "user_password=");
					o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
					PBLibController.setLiveOO(o);
					setSubChannelToPBLibController(false);
					return;
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "CloudGetDevAccTask onPostExecute()", e);
			}
			showErrToastHandler.sendEmptyMessage(R.string.downFail);
		}
	}

	private void updateInfo_FromLive()
	{
		// Live view handed over base 1, so a split is chosen by channel count. Under 6 channels
		// gives 4-split, under 8 gives 6, under 12 gives 9. With 12 or more the 16-split is set
		// directly on the page holding VideoChannel, so VideoChannel 20 gives panel 162. In that
		// last case clickBtn stays 0, and the click switch changes nothing.
		if (NVR_CUT_BASE == 1)
		{
			int clickBtn = 0;
			if (o.VideoChNum < 6)
				clickBtn = R.id.imgBtn4CH;
			else if (o.VideoChNum < 8)
				clickBtn = R.id.imgBtn6CH;
			else if (o.VideoChNum < 12)
				clickBtn = R.id.imgBtn9CH;
			else
			{
				NVR_CUT_BASE = 16;
				if (VideoChannel > 0 && VideoChannel < 17)
					NVR_CUT_PANEL = 161;
				else if (VideoChannel > 16 && VideoChannel < 33)
					NVR_CUT_PANEL = 162;
				else if (VideoChannel > 32 && VideoChannel < 49)
					NVR_CUT_PANEL = 163;
				else
					NVR_CUT_PANEL = 164;
				MultiChannel_Num = 16;
				MultiChannel_Col = 4;
				MultiChannel_Row = 4;
				ForceReLayout = true;
				setChInfo();
			}
			OnClickCutButton(clickBtn, false);
		}
	}

	/**
	 * True once the last playback screen has finished, false while one is open.
	 */
	public static boolean isDoFinish()
	{
		return isDoFinishFlag;
	}

	public static void setDoFinish(boolean isDoFinishFlag)
	{
		PlaybackCgi.isDoFinishFlag = isDoFinishFlag;
	}

	/**
	 * Closes the current instance through the static link set in onCreate.
	 */
	public static void GoActivityFinish()
	{
		activity.finish();
	}
}
