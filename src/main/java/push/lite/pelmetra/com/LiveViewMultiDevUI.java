package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.pelmetra.widget.KScrollView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Activity whose state lives entirely in fields: connection flags, panel visibility flags, views,
 * gesture-zoom matrices, and the listeners and handlers that drive them.
 */
public class LiveViewMultiDevUI extends Activity implements TypeDefine {
	private Context mContext;
	public Callback cb;
	public int M_CUT_BASE = 6;
	/**
	 * Java field initializers run in textual order, and reading M_CUT_BASE before its declaration
	 * would not compile. M_CUT_PANEL is computed once at construction: 6*10 + 1 = 61. It does not
	 * follow later writes to M_CUT_BASE.
	 */
	public int M_CUT_PANEL = M_CUT_BASE*10 + 1;
	public int ChildNo=1;
	/**
	 * Evaluates to 6*0 = 0 when constructed. Like M_CUT_PANEL, it keeps that value if M_CUT_BASE
	 * changes afterwards.
	 */
	public int M_SINGLE_CH=M_CUT_BASE*0;

    public int deviceId;
	/**
	 * Fixed at 16 slots, indexes 0 to 15, whatever the device reports. An index of 16 or more
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public boolean[] bConnOK = new boolean[16];
	public boolean[] bConnFail = new boolean[16];
    public boolean[] bIsCombo = new boolean[16];
	/**
	 * Left null at construction, like the other arrays declared without an initializer. Reading
	 * one before it is allocated throws NullPointerException.
	 */
	public int[][] iComboCh;
	public MultiDevItemOO mo;
	public LiveOO o; // Temp reference, not alloc a block
	public LiveOO oo[];
	public LiveViewMultiDevUI_Lib mUILib;

	/********************
	 * instances flag
	 *******************/
	/*
	 * UI 重這到輕
	 */
	public boolean IsHomeKey = false;
	public boolean bPortrait;
	public boolean PtzOn = false;
	public boolean ePTZ_On = false;
	private boolean IsAnimating = false;
	public int ScrollDownX=0;
	public int ScrollDownY=0;
	public int HotPointX=0;
	public int HotPointY=0;
	private boolean touchDownFlag = true;
	private boolean ZoomingFlag = false;
	public boolean NvrPtzSwipeForDPTZ = false;
	public boolean bRecord = false;
	public int eessn = -1;

	public boolean PTZ_Support = false;
	boolean[] SingleChEnable;
	public boolean bSingleChProgress;

    public boolean AUDIO_ENABLE = false;
	public boolean AudioChEnableSet = false;
	public boolean[] AudioChEnable;

	public boolean AudioOnEnable = true;
	public boolean SpeakerEnable = false;
	public boolean IPCamAudioOpen = true;
	public int AudioOnChannel = -1;
	public int CurrentAudioCH = 1;
	private int JoyStickIndex = 0;

	private boolean LeftBarShowFlag;
	public boolean HeaderMenuShowFlag;
	public boolean MultiCutShowFlag;
	public boolean SingleChShowFlag;
	public boolean AudioChShowFlag;
	public boolean PtzControlShowFlag;
	public boolean PtzSetupShowFlag;
	public boolean RelayPanelShowFlag;
	private int PtzBtnKey;
	private int textColorBtnOn;
	private int textColorBtnOff;
	private int iAlarmoutDuration;

	public boolean isKeepNattConn = false;
	public boolean LIVE_RECORD_SUPPORT = false;
	public int LiveRec[];
	public boolean LiveRecApplyFlag = false;
	public boolean LiveRecEdit = false;
	public boolean CareLiveRecord = false;
	public int DisplaySeconds = 0;
	public boolean bVCoverNVR[];
	public boolean bVLossNVR[];

	private boolean bNvrCutProgress[];

	public boolean[] EZumRecover;
	public boolean[] EZumShowOn;


	/********************
	 * UI
	 *******************/
	public int SingleChNo = 0;
	private LinearLayout llLeftBar, llVVHeader, llVVBbar;
	private ImageView ivLeftBarExpand, ivMicAnim;
	private ImageButton ibSingleCh, ibSingleCh_h;
	private ImageButton ibAudioCh, ibAudioCh_h, ibSnapshot, ibSnapshot_h;
	private ImageButton ibRecorder, ibRecorder_h, ibPtzControl, ibPtzControl_h;
	private ImageButton ibImgScale_h;
	private ImageButton ibMultiCut, ibMultiCut_h;
	private ImageView ivBBarCmdAnimation;
	public TextView tvTitleBar, tvVVDeviceTitle;
	private ImageView ivMicrophone;
	private RelativeLayout rlIVS, rlSettings, rlPlayback, rlRuleEngine;
	private ViewPager vpSingleCh, vpAudioCh, vpPtzControl;
	private List<View> lvSingleCh, lvAudioCh;
	private ImageView ivSingleChArrow,ivAudioChArrow, ivMultiCutArrow, ivPtzControlArrow, ivQuickPTZ;
	private KScrollView svPtzControl_h;
	private LinearLayout llLiveNvr4Cut, llLiveNvr6CutLand, llLiveNvr6CutPort, llLiveNvr9Cut, llLiveNvr16Cut;
	private LinearLayout llDepDvr4Cut, llDepDvr16Cut, llDepDvr9Cut, llMultiCut;
	private LinearLayout llIPCamAudio,llIPCamAudio_h;
	private RelativeLayout rlPtzSetupBar;
	private ScrollView svSingleCh_h, svAudioCh_h;
	EditText etPresetID;
	private LinearLayout llLiveNvr4CutEmpty, llLiveNvr6CutLandEmpty, llLiveNvr6CutPortEmpty, llLiveNvr9CutEmpty;
	private LinearLayout llHeaderMenu, llMultiCut_h;
	private ImageView ivLiveRecordingSingleCh;
	private ImageView ivMyLiveView;
	public TextView tvMyLiveViewTitle;
	private ImageView ivMyLiveViewEmpty;
	private ImageView ivMyLiveViewAnim;
	private ImageView ivGestureView;
	private ImageView ivGestureZoom;
	private Bitmap bmCover;
	private Bitmap bmVFail;

	private int PtzBtnArr[];
	private LinearLayout.LayoutParams PTZ_CMD_ANIM_LP;
	private LinearLayout.LayoutParams PTZ_CMD_ANIM_LP_H;

	/*
	 * nvr 4,6,9,16 cut
	 */
	private ImageView ivNvr4CutCh1;
	private ImageView ivNvr4CutCh2;
	private ImageView ivNvr4CutCh3;
	private ImageView ivNvr4CutCh4;
	private ImageView ivNvr6CutPortCh1;
	private ImageView ivNvr6CutPortCh2;
	private ImageView ivNvr6CutPortCh3;
	private ImageView ivNvr6CutPortCh4;
	private ImageView ivNvr6CutPortCh5;
	private ImageView ivNvr6CutPortCh6;
	private ImageView ivNvr6CutLandCh1;
	private ImageView ivNvr6CutLandCh2;
	private ImageView ivNvr6CutLandCh3;
	private ImageView ivNvr6CutLandCh4;
	private ImageView ivNvr6CutLandCh5;
	private ImageView ivNvr6CutLandCh6;
	private ImageView ivNvr9CutCh1;
	private ImageView ivNvr9CutCh2;
	private ImageView ivNvr9CutCh3;
	private ImageView ivNvr9CutCh4;
	private ImageView ivNvr9CutCh5;
	private ImageView ivNvr9CutCh6;
	private ImageView ivNvr9CutCh7;
	private ImageView ivNvr9CutCh8;
	private ImageView ivNvr9CutCh9;
	private ImageView ivNvr16CutCh1;
	private ImageView ivNvr16CutCh2;
	private ImageView ivNvr16CutCh3;
	private ImageView ivNvr16CutCh4;
	private ImageView ivNvr16CutCh5;
	private ImageView ivNvr16CutCh6;
	private ImageView ivNvr16CutCh7;
	private ImageView ivNvr16CutCh8;
	private ImageView ivNvr16CutCh9;
	private ImageView ivNvr16CutCh10;
	private ImageView ivNvr16CutCh11;
	private ImageView ivNvr16CutCh12;
	private ImageView ivNvr16CutCh13;
	private ImageView ivNvr16CutCh14;
	private ImageView ivNvr16CutCh15;
	private ImageView ivNvr16CutCh16;

	public Bitmap m_bmp;
	private int firstRotate;
	private DisplayMetrics dm;
	private int ScreenWidth,ScreenHeight;
	private float oldDist;
	public int PanelWidth, PanelHeight;
	private int Cut6PanelWidth,Cut6PanelHeight;
	private int NvrSingleChPanelWidth, NvrSingleChPanelHeight;

	public boolean gestureFlag = false;
	public boolean LandScaleFitFlag = false;
	public boolean IsGestureZoomFlag = true;
	private boolean IsSetGestureZoomBitmapFlag;
	private Paint paint;

	/**
	 * The only values mode takes in this class's constants. mode starts at NONE.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
 	/**
 	 * Two separate Matrix objects per instance, allocated once and reused. savedMatrix is a
 	 * distinct object, not an alias of matrix.
 	 */
 	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF prev = new PointF();
	private PointF mid = new PointF();
	private float dist = 1f;
	private boolean firstInitImageSize=true;
    public boolean isOnClickUoiAdvAudioBtnFlag = false;


	/**
	 * These four are static, so every instance of this activity in the process shares one copy. A
	 * new instance does not reset them.
	 */
	public static long nattMyRemainingQuota;
	public static long nattCurrentRemainingQuota=999000;
	public static long nattCurrentRemainingTime=0;
	public static int nattEvent=0;

	public TextView tvCloudRemainTime, tvCloudRemainQuota;
	public TableRow trCloudRemainTime,trCloudRemainQuota,trCloudConnType;
	public TextView tvStreamInfoTitle,tvStreamInfoUser,tvStreamInfoRate,tvStreamInfoQual,tvStreamInfoReso;
	public TextView tvStreamInfoIP,tvStreamInfoVers,tvStreamInfoAudio,tvStreamInfoTime;
	public Button btnBuy;
	public TableRow trStreamInfoReso,trStreamInfoIP;
	private TableLayout tlStreamingInfo;
	/**
	 * Preset ID limits kept as plain fields, 0 and 127, rather than constants.
	 */
	int PresetIDMin = 0;
	int PresetIDMax = 127;
	String beforePresetID = ""; // for tracking preset id before change it
	private int iPreset = 0;

	public HAOO mHA;
	public WebView mWebViewHA;
	public WebView mWebView;
	private Handler handlerHideHA;
	/**
	 * Static and never assigned here, so the map is null until it is set. It is shared by all
	 * instances rather than owned by one.
	 */
	private static HashMap<String, HashMap<String, String>> recoverEZum;
	private Handler waitforStopPtzHandler;
	
	/**
	 * Each BC_ value is an offset from BC_DEFAULT, so the set runs 0 through 7 with no repeats. A
	 * new entry should take offset 8 to stay distinct.
	 */
	private final static int BC_DEFAULT 		= 0;
	private final static int BC_HEADER_MENU	= BC_DEFAULT + 1;
	private final static int BC_MULTI_CUT 	= BC_DEFAULT + 2;
	private final static int BC_SINGLE_CH 	= BC_DEFAULT + 3;
	private final static int BC_AUDIO_CH		= BC_DEFAULT + 4;
	private final static int BC_PTZ_CONTROL 	= BC_DEFAULT + 5;
	private final static int BC_PTZ_SETUP 	= BC_DEFAULT + 6;
	private final static int BC_LIVE_RECCORD 	= BC_DEFAULT + 7;

	int ptzCmdStopCount = 0; // for tracking stop cmd count
	boolean[] ManualRecordEnable;
	public boolean DevInfoFlag = false;

	ArrayList<Integer> VideoChList;
	Handler liveRecordHandler;
	public boolean isSupportLivePreviewFlag[];
	public boolean isUseLivePreviewCutBase[];
	public boolean isLivePreviewLoadingShow[];
	/**
	 * Callback type passed the finished animation's type and layout_id. The method name is spelled
	 * onAminEnd, and implementations must match that spelling.
	 */
	public interface AnimCallback{
		void onAminEnd(int type, int layout_id);
	}
	private AnimCallback acb;

	/********************
	 * listeners and handlers
	 *******************/
	private View.OnClickListener clickButton;
	private View.OnLongClickListener longClickButton;
	private View.OnTouchListener touchMicrophone;
	private KScrollView.ScrollViewListener scrollerChanged;
	private SeekBar.OnSeekBarChangeListener changeSeekBBar;
	private View.OnTouchListener touchMyLiveView;
	private Handler showHotPointIconHandler;
	private View.OnTouchListener touchMultiChView;
	public Handler handlerDrawBitmapNvr4Ch;
	public Handler handlerDrawBitmapNvr6Ch;
	public Handler handlerDrawBitmapNvr9Ch;
	public Handler handlerDrawBitmapNvr16Ch;
	public Handler handlerDrawBitmapNvrSingleCh;
	private View.OnTouchListener touchQuickPTZ;
	private View.OnTouchListener touchGestureZoom;
	private View.OnTouchListener touchPtzZoomInButton;
	private View.OnTouchListener touchPtzZoomOutButton;
	private View.OnTouchListener touchPtzCommandButton;
}
