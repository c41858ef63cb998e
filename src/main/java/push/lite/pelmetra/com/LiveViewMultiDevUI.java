/*
 * Shows live video from a group of child channels, either as 4-, 6-, 9- or 16-window cut pages or
 * as one enlarged channel, and runs the audio, PTZ, preset, recording and setup panels around that
 * picture. Device work such as sending PTZ commands, fetching frames and switching channels goes
 * through the Callback stored in cb. The activity itself keeps the shared view state: M_SINGLE_CH
 * (0 for cut mode, otherwise a 1-based channel), M_CUT_BASE, M_CUT_PANEL, and per-device arrays
 * indexed 0..ChildNo-1. Frames arrive as Handler messages whose what is a device index; getChId
 * maps that index onto a window of the current page, and DrawBitmapNvrCh draws it. Calls must come
 * in order: onCreate finds the views, initUI stores cb and builds mUILib, and only then can
 * showLiveViewPanel and the set*Panel methods run.
 */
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
import android.graphics.drawable.AnimationDrawable;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.ViewGroup;
import androidx.viewpager.widget.PagerAdapter;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import java.util.Map;
import org.json.JSONObject;
import android.content.Intent;
import android.graphics.Color;
import android.view.animation.AnimationUtils;
import com.pelmetra.main.IVS;
import com.pelmetra.playback.PlaybackCalendar;
import com.pelmetra.main.EagleEyes;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import java.util.Arrays;
import android.net.Uri;
import android.graphics.drawable.BitmapDrawable;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import com.pelmetra.widget.DisplayUtil;
import android.graphics.drawable.Drawable;


public 
class LiveViewMultiDevUI extends Activity implements TypeDefine {
	/**
	 * Set to this activity in onCreate; the toasts, dialogs and snapshot-cache reads use it, so
	 * none of them can run before onCreate.
	 */
	private Context mContext;
    /**
     * Receiver of every device-side request made by this screen. It stays null until initUI, which
     * is why showChTitle, showGestureZoomView and screenOrientation check it before use.
     */
    public LiveViewMultiDevUI.Callback cb;
	/**
	 * Window count of the cut layout now in use: 4, 6, 9 or 16, as set by BtnToSetDVRCH. Every
	 * lookup of a window view, record icon or mask id switches on this value first.
	 */
	public int M_CUT_BASE = 6;
	/**
	 * Layout and page code, built as base times ten plus the page number. So 41 to 44 are the four
	 * 4-cut pages, 61 to 63 the 6-cut pages, 91 and 92 the 9-cut pages, and 161 the single 16-cut
	 * page. The starting value 6*10+1 is 61, the first 6-cut page.
	 */
	public int M_CUT_PANEL = M_CUT_BASE*10 + 1;
	
	/**
	 * Number of child channels in the group. Page counts, window loops and the choice of which cut
	 * layouts are offered are all bounded by it.
	 */
	public int  ChildNo = 1;
	/**
	 * 0 while a cut page is shown, otherwise the 1-based number of the enlarged channel. Whenever
	 * it changes to a channel, deviceId is set to this value minus 1 and o to oo[deviceId].
	 */
	public int M_SINGLE_CH=M_CUT_BASE*0; 
	/**
	 * 0-based index into oo of the channel that o currently points at; getChannelNo(deviceId)
	 * gives its channel number on the parent device.
	 */
	public  int deviceId = 0;
	/**
	 * Per-device connection results, both set by setHideImageViewLoading. A device with bConnFail
	 * set is drawn with the failure bitmap, and every frame handler drops its frames.
	 */
	public boolean[] bConnOK = new boolean[16];
	public boolean[] bConnFail = new boolean[16];
    public boolean[] bIsCombo = new boolean[16];
	public int[][] iComboCh = new int[16][16];
	public MultiDevItemOO mo;
	/**
	 * Reassigned to oo[deviceId] whenever the enlarged channel changes, so code that reads o after
	 * a switch sees the new channel's settings.
	 */
	public LiveOO o = new LiveOO(); // Temp reference, not alloc a block
	/**
	 * One LiveOO per child channel, indexed by device id 0..ChildNo-1.
	 */
	public LiveOO oo[];
	public LiveViewMultiDevUI_Lib mUILib;
	
	/**
	 * Cleared before each startActivity call that leaves this screen for another one.
	 */
	public boolean IsHomeKey = true, bPortrait = true;
	/**
	 * Swipe-PTZ mode. touchMyLiveView returns false unless it is set, and SetPtzSwipe toggles or
	 * clears it.
	 */
	public boolean PtzOn = false;
	public boolean ePTZ_On = false;
	/**
	 * Set while a page slide, channel change or expand animation runs. The touch listeners and
	 * frame handlers return early meanwhile, so frames never land in views that are still moving.
	 */
	private boolean IsAnimating = false;
	/**
	 * Touch-down point of the current gesture; 0 means no drag is in progress. dropPTZ and
	 * MultiChCutAnimation reset it to 0, so one swipe sends at most one command.
	 */
	public int ScrollDownX = 0, ScrollDownY = 0;
	/**
	 * Copied from the touch-down point when a tap is armed as a possible hot-point focus.
	 */
	public int HotPointX = 0, HotPointY = 0;
	/**
	 * touchDownFlag marks a tap that is still waiting, for 500 ms, for a second tap. ZoomingFlag
	 * blocks further zoom commands within the same pinch until a finger lifts.
	 */
	private boolean touchDownFlag = false,ZoomingFlag = false;
	/**
	 * When set, swipe PTZ follows the DPTZ state: updatePtzButtons and SetDPTZ turn swipe on or
	 * off together with DPTZ.
	 */
	public boolean NvrPtzSwipeForDPTZ = false;
	public boolean bRecord = false;
	public int eessn = -1;

	public boolean PTZ_Support = false;
	
	/**
	 * 1-based per channel, index 0 unused. setSingleChPanel fills it with true, and
	 * updateSingleChEnable clears the entries of channels with video loss or covered video.
	 */
	boolean[] SingleChEnable = new boolean[17];
	/**
	 * True while the enlarged channel still shows its loading state. The single-channel frame
	 * handler clears it on the first drawn frame, and CanZoomImage refuses zoom while it is set.
	 */
	public boolean bSingleChProgress;

    /**
     * Master switch for the audio UI. checkAudioButton returns at once when it is false, and
     * updateUoiAudioButton then only greys the audio button of a single-child group.
     */
    public boolean AUDIO_ENABLE = false;
	public boolean AudioChEnableSet = false;
    /**
     * 1-based per-channel audio availability, written by setAudioChEnable.
     */
    public boolean[] AudioChEnable = new boolean[17];
    /**
     * Global audio on/off state, shared by the channel audio panel and the IP-camera audio panel.
     */
    public boolean AudioOnEnable = false;
	public boolean SpeakerEnable = false;
    
    /**
     * Last audio state sent through cb.setIPCamAudio. The animation callback compares against it
     * so the call is made only when the state really changes.
     */
    public boolean IPCamAudioOpen = false;
	/**
	 * 1-based channel that currently receives audio, -1 before any choice. setDeviceAudioMute
	 * treats any value below 1 as nothing to mute.
	 */
	public int AudioOnChannel = -1;
	/**
	 * The chNo of AudioOnChannel's entry in mo.MDO, that is, its channel number on the parent
	 * device.
	 */
	public int CurrentAudioCH = 1;
	/**
	 * View id of the joystick arrow shown during a swipe, 0 when none is shown. Releasing the
	 * finger hides it and sends the release command 28.
	 */
	private int JoyStickIndex = 0;
    
    /**
     * Whether the landscape left bar is open. showLeftBar flips it only when its slide animation
     * ends.
     */
    private boolean LeftBarShowFlag = false; /*<< channel number of the audio playback channel */


    // =========================================================================
    //  Visibility variables
    // =========================================================================
    public boolean
            HeaderMenuShowFlag = false,
            MultiCutShowFlag = false,
            SingleChShowFlag = false,
            AudioChShowFlag = false,
            PtzControlShowFlag = false,
            PtzSetupShowFlag = false,
            DevInfoFlag = false,
            LiveRecEdit = false;
    public boolean RelayPanelShowFlag = false;
	
    /**
     * Id of the PTZ button whose setup bar is open, 0 when no bar is open. It is used to close
     * that bar before a different one opens.
     */
    private int PtzBtnKey = 0;
    
    private int textColorBtnOn = 0;
    private int textColorBtnOff = 0;
    
    /**
     * Selected alarm-out duration in seconds. -1 means none is selected, which
     * setAlarmOutDurationBtn shows with the _b icon.
     */
    private int iAlarmoutDuration = -1;

	public boolean isKeepNattConn = false;
	/**
	 * onCreate reads it once to show or hide the record buttons and their dividers.
	 */
	public boolean LIVE_RECORD_SUPPORT = false;
    
	/**
	 * Per-device recording state. LiveRecordSetCh sets 1 when recording starts and 3 when it
	 * stops; updateLiveRecordBtn counts 1 and 2 as recording.
	 */
	public int[] LiveRec = new int[16];
	public boolean LiveRecApplyFlag = false;
	public boolean CareLiveRecord = false;
	public int DisplaySeconds = 60;

	/**
	 * Per-device covered-video flag. Covered channels are drawn with the cover image and cannot be
	 * chosen as the enlarged channel.
	 */
	public boolean[] bVCoverNVR = new boolean[16];
	/**
	 * Per-device video-loss flag; such channels are disabled in the channel panel and ignored by
	 * record edit taps.
	 */
	public boolean[] bVLossNVR = new boolean[16];
	/**
	 * Marks cut windows still waiting for a first frame. The SetLoadingImage methods set it, and
	 * DrawBitmapNvrCh clears the entry it receives as emptyId.
	 */
	private boolean[] bNvrCutProgress = new boolean[16];

	/**
	 * Sized ChildNo+1 by initUI and indexed by M_SINGLE_CH. An entry is true when that channel has
	 * EZum changes that can be reset, which enables the 2032 recover button.
	 */
	public boolean[] EZumRecover;
	/**
	 * Sized ChildNo+1 by initUI and indexed by M_SINGLE_CH. While an entry is false,
	 * initPtzControlPanel leaves the button ids 2032..2038 out of the PTZ panel.
	 */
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
	/**
	 * Both decoded once in showLiveViewPanel. They are drawn centred for covered channels and for
	 * failed connections.
	 */
	private Bitmap bmCover;
	private Bitmap bmVFail;

	/**
	 * Button ids for the PTZ panel, given through setPtzBtnArr. initPtzControlPanel builds nothing
	 * while it is null or empty.
	 */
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

	/**
	 * Latest frame of the enlarged channel. The gesture-zoom methods map its size through matrix
	 * and all return early while it is null.
	 */
	public Bitmap m_bmp;

    /**
     * -1 until the first configuration change, then 1, then 2 once screenOrientation has marked
     * the six 6-cut windows as loading. The portrait 6-cut resize runs only while it is below 2.
     */
    private int firstRotate = -1;
	private DisplayMetrics dm;
    /**
     * Usable screen size in pixels, refreshed by screenOrientation; the zoom limits and centring
     * all measure against it.
     */
    private int ScreenWidth, ScreenHeight;
	/**
	 * Finger spacing recorded when the second finger goes down in touchMyLiveView; each later move
	 * compares the new spacing with it.
	 */
	private float oldDist;
	/**
	 * Size of the video panel as computed by screenOrientation; setViewPanel(View) applies it to
	 * the cut layouts.
	 */
	public int PanelWidth, PanelHeight;
    private int Cut6PanelWidth, Cut6PanelHeight;
	/**
	 * Size of the enlarged channel's view, as last set by screenOrientation or updateMyLiveView;
	 * updateUoiViews uses its width in landscape.
	 */
	private int NvrSingleChPanelWidth, NvrSingleChPanelHeight;

	/**
	 * touchMyLiveView returns false unless this is set.
	 */
	public boolean gestureFlag = false;
	/**
	 * Landscape fill mode, toggled by changeScale. When set, the picture is stretched to the whole
	 * screen instead of keeping its aspect ratio.
	 */
	public boolean LandScaleFitFlag = false;
	/**
	 * True while ivGestureView, the zoomable copy, is shown in place of ivMyLiveView.
	 */
	public boolean IsGestureZoomFlag = false ;
	/**
	 * Set when initImageSize ran before any frame existed; the next single-channel frame retries
	 * the setup through checkInitImageSize.
	 */
	private boolean IsSetGestureZoomBitmapFlag = false ;
	// --- Touch Event Supported: Pinch for zoom-in/zoom-out, Swipe for pan and tilt.
	private Paint paint = new Paint();

	/**
	 * Gesture modes. The touch listeners store the same values as the literals 0, 1 and 2 in mode.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
 	/**
 	 * Transform applied to ivGestureView. It is shared by both touch listeners and by the zoom
 	 * helpers minZoom, checkZoom and center.
 	 */
 	private Matrix matrix = new Matrix();
	/**
	 * Copy of matrix taken when the current drag or pinch began. Each move restarts from it, so a
	 * drag moves by the total finger travel instead of adding up per event.
	 */
	private Matrix savedMatrix = new Matrix();
	private int mode = NONE;
	private PointF prev = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger spacing when a pinch began in touchGestureZoom. The scale is the current spacing
	 * divided by it; for example 150 px growing to 300 px gives 2x.
	 */
	private float dist = 1f;
	
	// Gesture Zooming
	private boolean firstInitImageSize = true;
    public boolean isOnClickUoiAdvAudioBtnFlag = false;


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
	 * Accepted range for a typed preset id; the text watcher in updatePresetBtn rejects anything
	 * outside 1..255.
	 */
	int PresetIDMin=1, PresetIDMax=255;
	/**
	 * Last preset text that passed the range check. It is restored when an out-of-range value is
	 * typed.
	 */
	String beforePresetID = "";
    /**
     * Preset button drawn as selected, 1..6, or -1 for none.
     */
    private int iPreset = -1;

	/**
	 * setHA reads HA_Enable and HA_Path from it and does nothing while it is null.
	 */
	public HAOO mHA;
	public WebView mWebViewHA;
	public WebView mWebView;
	
	// Handler to hide HA_Panel
    private Handler handlerHideHA = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Passing 0 matches no setup button, so every sub-panel is hidden and every highlight
        	// reset.
        	checkPtzSetupPanel(0);
        	PtzSetupShowFlag = false;
        	
        	rlPtzSetupBar.setVisibility(View.INVISIBLE);
        }
    };

	/**
	 * Keyed by MAC plus "-" plus channel; each inner map holds the first value recorded for each
	 * EZum code. It is static, so it outlives this activity, and initUI replaces it with an empty
	 * map.
	 */
	private static HashMap<String, HashMap<String, String> > recoverEZum;
	private Handler waitforStopPtzHandler;
	
	/**
	 * Panel codes. The same numbers are passed as literals to checkPanels and startAnimationBC,
	 * for example 2 for the multi-cut panel, 4 for audio and 6 for the PTZ setup bar.
	 */
	private final static int BC_DEFAULT 		= 0;
	private final static int BC_HEADER_MENU	= BC_DEFAULT + 1;
	private final static int BC_MULTI_CUT 	= BC_DEFAULT + 2;
	private final static int BC_SINGLE_CH 	= BC_DEFAULT + 3;
	private final static int BC_AUDIO_CH		= BC_DEFAULT + 4;
	private final static int BC_PTZ_CONTROL 	= BC_DEFAULT + 5;
	private final static int BC_PTZ_SETUP 	= BC_DEFAULT + 6;
	private final static int BC_LIVE_RECCORD 	= BC_DEFAULT + 7;

	/**
	 * Sent as the StopCount parameter with every CmdId=28 request.
	 */
	int ptzCmdStopCount = 0;

	/**
	 * 1-based per channel. LiveRecordBtnShow shows a window's record mask and check box only when
	 * its entry is true.
	 */
	boolean[] ManualRecordEnable = new boolean[17];

	/**
	 * 1-based window numbers that hold a channel on the current page, rebuilt by
	 * updateVideoChList. LiveRecordOnTouch maps a touched window through this list.
	 */
	ArrayList<Integer> VideoChList = new ArrayList<Integer>();
    
    /**
     * One delayed message per device, with what set to the device index, is sent when a recording
     * starts; when it fires it ends that recording.
     */
    Handler liveRecordHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	super.handleMessage(msg);
        	int devId = msg.what;
        	// With several children the stop goes straight to cb with state 3. A single child goes
        	// through clickLiveRecord, and only while LiveRec still shows it as active.
        	if (ChildNo > 1) {
        		LiveRec[devId] = 3;
        		cb.clickRecorder(devId);
        	} else if (LiveRec[devId] > 0) {
        		clickLiveRecord();
        	}
        	updateLiveRecordBtn();
        }
    };
	
	/**
	 * Devices that can show a cached snapshot while their live stream loads.
	 */
	public boolean[] isSupportLivePreviewFlag = new boolean[16];
	/**
	 * Set for supporting devices before a layout change and cleared once the SetLoadingImage pass
	 * has drawn the page, so the cached snapshot is used only for that first draw.
	 */
	public boolean[] isUseLivePreviewCutBase = new boolean[16];
	public boolean[] isLivePreviewLoadingShow = new boolean[16];
	/**
	 * Reports the end of a panel fade: the first argument is the panel code 2..6, and the second
	 * is the PTZ button id when the code is 6.
	 */
	public interface AnimCallback{
        public void onAminEnd(int chNo, int ChildNo);
	}
	private AnimCallback acb;
	
	/**
	 * One click listener for all buttons, dispatched by view id. Most panel buttons first call
	 * checkPanels with their own code, so every other open panel closes before theirs toggles.
	 */
	private View.OnClickListener clickButton = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.btnBuy:           gotoBuyQuota();                                                         break;
				// Header Menu Bar
				case R.id.ivBack:           cb.clickBack();                                                         break;
				case R.id.rlInformation:    showInformation();                                                      break;
				// Code 1 keeps the header menu itself out of the close-all pass, so showHeaderMenu
				// can toggle it.
				case R.id.ivHeaderMenu:     checkPanels(1); showHeaderMenu();                                       break;
				case R.id.rlIVS:            clickIVS();                                                             break;
				case R.id.rlSettings:       clickAdvance();                                                         break;
				case R.id.rlPlayback:       clickPlayback();                                                        break;
				case R.id.rlRuleEngine:     clickRuleEngine();                                                      break;


				// Left Bar Controls -- Single & MultiCut
				case R.id.ivLeftBarExpand:  checkPanels(0);         showLeftBar();                                  break;
				case R.id.ivLeftBarClose:   showLeftBar();                                                          break;
				case R.id.ibMultiCut:       checkPanels(2);    showMultiCutAnim();                                  break;
				case R.id.ibMultiCut_h:     checkPanels(2);    showMultiCutAnim();                                  break;

				case R.id.ibSingleCh:
				case R.id.ibSingleCh_h:     checkPanels(3);    showSingleChAnim();                                  break;
				case R.id.ibAudioCh:
				// With a channel enlarged, the audio button toggles that channel's audio through
				// updateUoiAudioButton(2). In cut mode it closes the other panels and fades the
				// channel audio panel in or out.
				case R.id.ibAudioCh_h:      isOnClickUoiAdvAudioBtnFlag = true;

											if(M_SINGLE_CH!=0){
												updateUoiAudioButton(2);
											}else {
												checkPanels(4);
												if (M_SINGLE_CH > 0 && o.IsIPCam) {
													showIPCamAudioAnim();
												} else showAudioChAnim();
											}
																											break;
				case R.id.ibIPCamAudioOn:	// IPCam audio
				case R.id.ibIPCamAudioOn_h:	setIPCamAudioOnEnable();														break;
				case R.id.ibAudioOn_h:      setAudioOnEnable();                                                     break;
				case R.id.ibSpeaker:        // IPCam Speaker
				case R.id.ibSpeaker_h:      setIPCamSpeaker();														break;
				case R.id.ibPtzControl:
				case R.id.ibPtzControl_h:   checkPanels(5);  showPtzControlAnim();                                  break;
				// A tap sends commands 8..13 for presets 1..6, but only when o allows that preset;
				// otherwise a PresetNotYet toast is shown. Long presses send 14..19 instead.
				case R.id.tvPreset1:        if(o.CanGoPreset1) clickPresetBtn(1, 8);  else { PelmetraLib.showToast(mContext, R.string.PresetNotYet); } break;
				case R.id.tvPreset2:

					if(o.CanGoPreset2)		clickPresetBtn(2, 9);		else{ PelmetraLib.showToast(mContext, R.string.PresetNotYet); } break;
				case R.id.tvPreset3:		if(o.CanGoPreset3)		clickPresetBtn(3, 10);		else{ PelmetraLib.showToast(mContext, R.string.PresetNotYet); } break;
				case R.id.tvPreset4:		if(o.CanGoPreset4)		clickPresetBtn(4, 11);		else{ PelmetraLib.showToast(mContext, R.string.PresetNotYet); } break;
				case R.id.tvPreset5:		if(o.CanGoPreset5)		clickPresetBtn(5, 12);		else{ PelmetraLib.showToast(mContext, R.string.PresetNotYet); } break;
				case R.id.tvPreset6:		if(o.CanGoPreset6)		clickPresetBtn(6, 13);		else{ PelmetraLib.showToast(mContext, R.string.PresetNotYet); } break;
				// Go, Add and Delete build CGI requests 39, 40 and 41 from the typed id; an empty
				// field sends nothing. The text watcher has already limited the id to 1..255.
				case R.id.tvPresetGo:		if(!etPresetID.getText().toString().equals("")) cb.clickSetPtzPresetCommand("CmdId=39&preset=" + etPresetID.getText().toString());	break;
                case R.id.tvPresetAdd:		if(!etPresetID.getText().toString().equals("")) cb.clickSetPtzPresetCommand("CmdId=40&preset=" + etPresetID.getText().toString() + "&flag=1");	break;
                case R.id.tvPresetDel:		if(!etPresetID.getText().toString().equals("")) cb.clickSetPtzPresetCommand("CmdId=41&preset=" + etPresetID.getText().toString());	break;
                // Quit hides the keyboard and flips the setup-bar flag before redrawing the 2012
                // preset bar, which closes it.
                case R.id.tvPresetQuit:		{
                                                PelmetraLib.hideVirtualKeyboard(mContext, etPresetID);

                                                PtzSetupShowFlag = !PtzSetupShowFlag;
                                                showPtzSetupPanel(2012);
											}

                                            break;
				
				// Left Bar Controls -- UOI
				case R.id.tvVR1080P:
				case R.id.tvVR720P:
				case R.id.tvVRVGA:
				case R.id.tvVRQVGA:			{
                                                String StreamID = "";

												if (id == R.id.tvVR1080P)       StreamID = o.IsIpcamProfile ? "0" : "HD1080P";
												else if (id == R.id.tvVR720P)	StreamID = o.IsIpcamProfile ? "1" : "HD720P";
												else if (id == R.id.tvVRVGA)	StreamID = o.IsIpcamProfile ? "2" : "VGA";
												else                            StreamID = o.IsIpcamProfile ? "3" : "QVGA";

												clickStreamTypeBtn(StreamID);}                                      break;
				// 0, 5 and 10 are the same three values that updateIRIntensityBtn compares to
				// highlight the current level.
				case R.id.ivIRI_Off:        SetIRI(0);                                                              break;
				case R.id.ivIRI_Normal:     SetIRI(5);                                                              break;
				case R.id.ivIRI_Enhence:	SetIRI(10);                                                             break;
				case R.id.tvLiveStream:		clickStreamTypeBtn("Live");                                             break;
				case R.id.tvSubStream:      clickStreamTypeBtn("Sub");                                              break;
				case R.id.tvRecordStream:	clickStreamTypeBtn("Record");                                           break;
				// 00, 03 and 05 are octal literals, but they equal their decimal values 0, 3 and
				// 5.
				case R.id.ivAlarmOutDur00s:     clickAlarmOutDurationBtn(00);          break;
				case R.id.ivAlarmOutDur03s:     clickAlarmOutDurationBtn(03);          break;
				case R.id.ivAlarmOutDur05s:     clickAlarmOutDurationBtn(05);          break;
				case R.id.ivAlarmOutDur10s:     clickAlarmOutDurationBtn(10);          break;
				case R.id.ivAlarmOutDur20s:     clickAlarmOutDurationBtn(20);          break;
				case R.id.ivAlarmOutDur30s:     clickAlarmOutDurationBtn(30);          break;
				
				// Toggles landscape fill mode; it also closes every open panel first.
				case R.id.ibImgScale_h:     checkPanels(0);    changeScale();                                       break;
				case R.id.ibSnapshot:
				case R.id.ibSnapshot_h:     checkPanels(0); cb.clickSnapshot();                                     break;
				case R.id.ibRecorder:		// fall-through
				// Code 7 keeps record edit mode open, so clickLiveRecord can toggle it instead of
				// checkPanels closing it first.
				case R.id.ibRecorder_h:     checkPanels(7); clickLiveRecord();                                      break;

				// Each cut button first turns the snapshot preview back on for every supporting
				// device, so the new page shows cached images while its streams load.
				case R.id.ibMultiCut4Ch:
				case R.id.ibMultiCut4Ch_h:  setUseLivePreviewCutBase(true);BtnToSetDVRCH(8017);          break;
				case R.id.ibMultiCut6Ch:
				case R.id.ibMultiCut6Ch_h:  setUseLivePreviewCutBase(true);BtnToSetDVRCH(8020);          break;
				case R.id.ibMultiCut9Ch:
				case R.id.ibMultiCut9Ch_h:  setUseLivePreviewCutBase(true);BtnToSetDVRCH(8018);          break;
				case R.id.ibMultiCut16Ch:
				case R.id.ibMultiCut16Ch_h:   setUseLivePreviewCutBase(true);BtnToSetDVRCH(8019);        break;

                default: LOG(LL.E, "UI unknown event click.");  break;
			}
		}
	};

	/**
	 * Returning true marks the long press as handled, so the click listener does not also fire.
	 */
	private View.OnLongClickListener longClickButton = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.tvVVDeviceTitle:  break;

				case R.id.tvPreset1:        clickPresetBtn(1, 14); break;
				case R.id.tvPreset2:		clickPresetBtn(2, 15); break;
				case R.id.tvPreset3:		clickPresetBtn(3, 16); break;
				case R.id.tvPreset4:		clickPresetBtn(4, 17); break;
				case R.id.tvPreset5:		clickPresetBtn(5, 18); break;
				case R.id.tvPreset6:		clickPresetBtn(6, 19); break;
                default: LOG(LL.E, "UI unknown event long-click.");  break;
			}

			return true;
		}
	};

	/**
	 * Push-to-talk: a press hides the mic icon, starts its frame animation and tells cb to send;
	 * release or cancel reverses both. Returning true keeps the following events of the gesture
	 * coming.
	 */
	private View.OnTouchListener touchMicrophone = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					ivMicrophone.setVisibility(View.GONE);
					ivMicAnim.setVisibility(View.VISIBLE);
					// The cast needs ivMicAnim's drawable to be an AnimationDrawable.
					AnimationDrawable frameAnimation = (AnimationDrawable) ivMicAnim.getDrawable();
					frameAnimation.start();

					cb.touchSetMicSending(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					ivMicAnim.setVisibility(View.GONE);
					ivMicrophone.setVisibility(View.VISIBLE);

					cb.touchSetMicSending(false);
					break;
			}
			return true;
		}
	};

	/**
	 * Scrolling the landscape PTZ list closes an open setup bar, because that bar was placed next
	 * to a button at its old position.
	 */
	private KScrollView.ScrollViewListener scrollerChanged = new KScrollView.ScrollViewListener() {
		@Override
		public void onScrollChanged(KScrollView scrollView, int x, int y, int oldx, int oldy) {
			if(PtzSetupShowFlag) checkPtzControlButtons();
		}
	};
	
	/**
	 * Levels are sent only when the finger lifts, so one drag sends one command instead of one per
	 * step.
	 */
	private SeekBar.OnSeekBarChangeListener changeSeekBBar = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			switch(seekBar.getId()) {
				case R.id.sbBbarLED: 		cb.clickSetLEDLevel(seekBar.getProgress());		break;
				case R.id.sbBbarShutter: 	cb.clickSetShutterLevel(seekBar.getProgress());	break;
			}
		}	

		@Override
		public void onProgressChanged(SeekBar sb, int progress,	boolean fromUser) {
		}
	};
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

	/**
	 * Builds the touch listeners and Handlers. The Handlers bind to the thread that creates the
	 * activity, the main thread, so their messages run there.
	 */
	public LiveViewMultiDevUI() {
		// Touches on the enlarged view in swipe-PTZ mode. The first block turns a pinch into zoom
		// commands when the device can zoom; the second turns a tap into hot-point focus or zoom,
		// and a drag past a threshold into one PTZ move.
		touchMyLiveView = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LOG(LL.V, "touchMyLiveView PtzOn=" + PtzOn);
				
				// Returning false leaves the touch to other listeners when gestures are off, an
				// animation runs or swipe PTZ is off.
				if(!gestureFlag || IsAnimating || !PtzOn) {
					LOG(LL.W, "touchMyLiveView return false;");
					return false;
				}

		         if (o.myPtzEPTZ[0] || o.myPtzZoom[0] ) // device can zoom, handle the pinch gesture.
		         {
					
					// ACTION_MASK strips the pointer index, so the second finger's pointer-down
					// and pointer-up match the cases below.
					int action = event.getAction() & MotionEvent.ACTION_MASK;
						
		            switch (action) 
		            {                
		                case MotionEvent.ACTION_DOWN:
		                    savedMatrix.set(matrix);
		                    prev.set(event.getX(), event.getY());                       
		                    // Mode 1 is a one-finger drag; the pointer-down case switches to 2 for
		                    // a pinch.
		                    mode = 1 ;
		                    break;
		                case MotionEvent.ACTION_UP:
		                case MotionEvent.ACTION_POINTER_UP:
		                    mode = 0;
		                    ZoomingFlag = false;
		                	break;
		                case MotionEvent.ACTION_MOVE:
		                    if (mode == 1) // Moving, Drag-Swipe
		                    { 
		                        // savedMatrix -- last Matrix
		                        // prev -- last point before moving
		                        // event.getX -- current position point.
		                        // postTranslate -- add accumulated values.
		                        matrix.set(savedMatrix);
		                        matrix.postTranslate(event.getX() - prev.x, event.getY() - prev.y);
		                    }
		                    else if (mode == 2) // Pinch Zooming 
		                    {           
								// savedMatrix -- last matrix before zooming
		                        // mid -- mid point between two fingers
		                        // newDist -- new distance between two fingers
		                        // Calculate new scale rate = newDist / oldDist
		                        // zoom.
		                        float newDist = spacing(event);

		                        if (o.myPtzDPTZ && !o.myPtzDPTZOn && !o.orgPtzZoom) {
									LOG(LL.E, "has DPTZ but turn off, so don't do any zoom.");
								}else if (newDist > 10f) {
									// One zoom command per pinch: ZoomingFlag stays set until a
									// finger lifts, and every move until then is consumed here.
									if(ZoomingFlag) return true;
									
									// A change of more than 100 px in finger spacing sends one
									// zoom step; for example 400 px shrinking to 280 px zooms out.
									// Smaller changes only update matrix.
									if(oldDist - newDist > 100){
										LOG(LL.V, "ZOOM OUT !!!!!!!!!!!!!!! " + oldDist  + " => " + newDist);
										SetPtzZoomInMore(false);
										ZoomingFlag = true;
									}
									else if(newDist - oldDist > 100){
										LOG(LL.V, "ZOOM IN !!!!!!!!!!!!!!! " + oldDist  + " => " + newDist);
										SetPtzZoomInMore(true);
										ZoomingFlag = true;
									}
									
		                            matrix.set(savedMatrix);
		                            float scale = newDist / oldDist;
		                            matrix.postScale(scale, scale, mid.x, mid.y);
		                            // Consumes the event, so the tap and drag logic below does not
		                            // also run during a pinch.
		                            return true;
		                        }
		                    }
		                    break;
		                case MotionEvent.ACTION_POINTER_DOWN: // Pinch for zoom
		                    // A spacing of 10 px or less does not start a pinch; the event then
		                    // falls through to the tap and drag logic.
		                    oldDist = spacing(event);
		                    if (oldDist > 10f) 
		                    {
		                        savedMatrix.set(matrix);
		                        midPoint(mid, event);
		                        mode = 2;
		                        LOG(LL.D, "mode=ZOOM");
		                        return true;
							}
							break;
		            }
		         }
				
				// This switch tests the raw action, so the second finger's pointer events fall
				// into default and are consumed.
				switch (event.getAction() ) 
				{
					case MotionEvent.ACTION_DOWN:
						ScrollDownX = (int) event.getX();
						ScrollDownY = (int) event.getY();
						break;
						
					case MotionEvent.ACTION_UP:
						// Lite devices only end a running joystick move on release; taps do
						// nothing more for them.
						if(o.isPelmetraLiteIPCFlag){
							if (JoyStickIndex>0) {
								mUILib.showPtzJoystick(JoyStickIndex, View.GONE);
	
								cb.clickSetPtzPresetCommand("CmdId=28&StopCount=" + ptzCmdStopCount);
								JoyStickIndex = 0;
							}
							return true;
						}
						
						// A release with a recorded down point and no move sent yet. A second tap
						// within the 500 ms window zooms to the point; a first tap arms that
						// window.
						if (ScrollDownX > 0) {
							boolean hasPtzOrDptz = false;
							
							if(o.myPtzEPTZ[0] || o.myPtzDPTZ ) hasPtzOrDptz = true;
							
							if (touchDownFlag) {
								if(hasPtzOrDptz || o.myPtzZoom[0]) {
									mUILib.showPtzZoomMaxAnim(false);
									
									if(hasPtzOrDptz || ((o.myPtzPan[0] && o.myPtzTilt[0])))
										cb.touchSetHotPoint(1);
									
									if(o.myPtzEPTZ[0]) {
										// ePTZ is toggled 3 s later, the same delay SetPtzZoomMax
										// waits before its zoom command.
										new Handler().postDelayed(new Runnable() {
											@Override
											public void run() {
												SetEPTZ();
											}
										}, 3000);
                                    } else SetPtzZoomMax();
								}
								
								touchDownFlag = false;
							}else if((hasPtzOrDptz || o.myPtzPan[0] || o.myPtzTilt[0] || o.myPtzZoom[0])
									&& (o.myPtzEPTZ[0] || o.myPtzDPTZOn || o.myPtzPan[0] || o.myPtzTilt[0])){
								// With ePTZ supported but off, the wait only clears the flag;
								// otherwise the wait sends hot-point 0 when no second tap came.
								if (o.myPtzEPTZ[0] && !ePTZ_On) {
									waitforCloseTouchDownFlag();
								} else {
									waitforCloseHotPointFocus();
								}
							}
						} else if(JoyStickIndex > 0){	// ActionUp when Joystick moving.
							mUILib.showPtzJoystick(JoyStickIndex, View.GONE);
							cb.clickSetPtzCommand(28);
							JoyStickIndex = 0;
						}
						
						ScrollDownX = 0 ;
						ScrollDownY = 0 ;
						
						return true;
					case MotionEvent.ACTION_MOVE:
						break;
					default:
						return true;
				}
				
				// Drag handling runs on ACTION_MOVE, and only until dropPTZ clears ScrollDownX, so
				// one swipe sends one command.
				if (ScrollDownX > 0) {
					// With a display scale of 2 the threshold is 60 px: a diagonal needs more than
					// 60 px on both axes, a straight move more than 120 px on one axis.
					int thresholdValue = sc(30);
					int distX = (int) event.getX() - ScrollDownX;
					int distY = (int) event.getY() - ScrollDownY;

					boolean hasDigitalPtz = ePTZ_On || o.myPtzDPTZOn;
					boolean bPtzPanTiltSupport = false, bPtzZoomSupport = false;
					
					boolean isIPCam = false, isServerCgiSupportPtz = false;
					
					try {
					    // check PanTilt and Zoom separately
						LOG("combo-channel = " + (deviceId + 1) + ", combo-sub-channel = " + getChannelNo(deviceId));
						
						// getChannelNo is 1-based, hence the minus 1. Any failure here leaves
						// every support flag false, so only the straight moves gated on myPtzPan,
						// myPtzTilt or the lite flag can still fire.
						LiveCapOO cap = o.myChannelCap[getChannelNo(deviceId) - 1];
						
						isServerCgiSupportPtz = cap.isVendorOnvif || o.IsSupportPTZCgi || (o.IsHybrid && o.myDvrDCCS[0]) || cap.isCapFun_Profile;
						isIPCam = o.IsIPCam || isServerCgiSupportPtz;
						
						bPtzPanTiltSupport = hasDigitalPtz || (o.myPtzPan[0] && o.myPtzTilt[0]) || isServerCgiSupportPtz;
						bPtzZoomSupport = hasDigitalPtz || isServerCgiSupportPtz;
					} catch (Exception e) { e.printStackTrace(); }
					
					// Diagonals are checked first and only for IP cameras: left-up sends 23,
					// right-up 22, left-down 21 and right-down 20. An unsupported diagonal sends
					// nothing and does not fall through to the straight cases.
					if(isIPCam && distX < -thresholdValue && distY < -thresholdValue) {	// left up
						if(bPtzPanTiltSupport)	dropPTZ(23, isServerCgiSupportPtz);
					}else if(isIPCam && distX > thresholdValue && distY < -thresholdValue) {	// right up
						if(bPtzPanTiltSupport)	dropPTZ(22, isServerCgiSupportPtz);
					}else if(isIPCam && distX < -thresholdValue && distY > thresholdValue) {	// left down
						if(bPtzPanTiltSupport)	dropPTZ(21, isServerCgiSupportPtz);
					}else if(isIPCam && distX > thresholdValue && distY > thresholdValue) {	// right down
						if(bPtzPanTiltSupport)	dropPTZ(20, isServerCgiSupportPtz);
					}
					else if (distX < -2 * thresholdValue) {	// larger then thresholdValue*2, left
						if(o.isPelmetraLiteIPCFlag) dropPTZ(25, true);
						if(bPtzZoomSupport || o.myPtzPan[0]) {
							dropPTZ(25, isServerCgiSupportPtz);
						}
					} else if (distX > 2 * thresholdValue) {	// larger then thresholdValue*2, right
						if(o.isPelmetraLiteIPCFlag) dropPTZ(24, true);
						if(bPtzZoomSupport || o.myPtzPan[0]) {
							dropPTZ(24, isServerCgiSupportPtz);
						}
					} else if (distY < -2 * thresholdValue) {	// larger then thresholdValue*2, Up
						if(o.isPelmetraLiteIPCFlag) dropPTZ(27, true);
						if(bPtzZoomSupport || o.myPtzTilt[0]) {
							dropPTZ(27, isServerCgiSupportPtz);
						}
					} else if (distY > 2 * thresholdValue) {	// larger then thresholdValue*2, Down
						if(o.isPelmetraLiteIPCFlag) dropPTZ(26, true);
						if(bPtzZoomSupport || o.myPtzTilt[0]) {
							dropPTZ(26, isServerCgiSupportPtz);
						}
					}
				}

				return true;
			}
		};
		
		// Runs 500 ms after a first tap. If no second tap has cleared touchDownFlag, the tap
		// becomes hot-point 0 and plays its animation.
		showHotPointIconHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if(touchDownFlag) {
					cb.touchSetHotPoint(0);
					
					mUILib.showHotPointAnimation();
					touchDownFlag = false;
				}
				
				super.handleMessage(msg);
			}
		};
		
		// Cut-page touches. In record edit mode a release toggles that window's recording;
		// otherwise a tap enlarges the window and a horizontal drag past 30 scaled px turns the
		// page.
		touchMultiChView = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(IsAnimating) return false;
				
				if(LiveRecEdit) {
					return LiveRecordOnTouch(v, event);
				}
				
				switch (event.getAction() ) 
				{
					case MotionEvent.ACTION_DOWN: ScrollDownX = (int) event.getX();
				                                  break;
				    
					// A drag that already turned the page has cleared ScrollDownX in
					// MultiChCutAnimation, so its release is not also taken as a tap.
					case MotionEvent.ACTION_UP:   if (ScrollDownX > 0) goMultiCutToSingleCh(v);
						                          ScrollDownX = 0;
						                          break;
					    
					case MotionEvent.ACTION_MOVE: if(ScrollDownX > 0) {
							 int val = sc(30);
					         int distX = (int) event.getX() - ScrollDownX;
					         
					         // Dragging left passes 25 and dragging right 24, the same direction
					         // codes the PTZ swipe uses.
					         if(distX < -val){
					        	 MultiChCutAnimation(v, 25);	// left.
					         }else if(distX > val){
					        	 MultiChCutAnimation(v, 24);// right.
					         } 
						 }
				    break;
				}
				
				return true;
			}
		};

		// msg.what is a device index; getChId turns it into the window on the current page.
		// Nothing is drawn during an animation or after that device's connection failed.
		handlerDrawBitmapNvr4Ch = new Handler(){
	        @Override
	        public void handleMessage(Message msg){
	        	try{
		    		if(IsAnimating) return;
		    		
		    		int devId = msg.what;
		    		if(bConnFail[devId]) {
		    			return;
		    		}
		    		
				    int chId = getChId(devId);
				    ImageView iv = getMultiCutImageViewByChId(chId);
				    
				    // The record indicator id is passed only while live-record display is active;
				    // 0 tells DrawBitmapNvrCh to leave the indicator alone.
				    int recordState = LIVE_RECORD_SUPPORT && CareLiveRecord ? 
				    			getMultiCutRecordByChId(chId) : 0;
				    
			        DrawBitmapNvrCh(iv, devId, chId, recordState);
	        	}catch(Exception e){e.printStackTrace();}
	        }
		};
		
		// Besides drawing the window of the current orientation, keeps the other orientation's
		// window in step for covered or still-loading channels, so a rotation shows the same
		// state.
		handlerDrawBitmapNvr6Ch = new Handler(){
	        @Override
	        public void handleMessage(Message msg){
	        	try{
		    		if(IsAnimating) return;
		    		
		    		int devId = msg.what;
		    		if(bConnFail[devId]) {
		    			return;
		    		}
		    		
				    int chId = getChId(devId);
				    ImageView iv = getImageViewByChId6CutOther(chId);
				    
				    // The other orientation's layout may not have been looked up yet, in which
				    // case only the visible window is drawn.
				    if(iv != null) {
					    if(bVCoverNVR[devId])
					    {
					        iv.setImageBitmap(bmCover);
					        iv.setScaleType(ImageView.ScaleType.CENTER);	    	
					    }
					    else if(bNvrCutProgress[chId])
					    {
					    	iv.setScaleType(ImageView.ScaleType.FIT_XY);
					    }
				    }
				    
				    ImageView iv9 = getMultiCutImageViewByChId(chId);
				    int recordState = LIVE_RECORD_SUPPORT && CareLiveRecord ? 
				    			getMultiCutRecordByChId(chId) : 0;
				    		
			        DrawBitmapNvrCh(iv9, devId, chId, recordState);
	        	}catch(Exception e){e.printStackTrace();}
	        }
		};       

		handlerDrawBitmapNvr9Ch = new Handler(){
	        @Override
	        public void handleMessage(Message msg){
	        	try{
	        		if(IsAnimating) return;
		    		
		    		int devId = msg.what;
					if(bConnFail[devId]) {
		    			return;
		    		}
		    		
				    int chId = getChId(devId);
				    ImageView iv = getMultiCutImageViewByChId(chId);
				    
				    int recordState = LIVE_RECORD_SUPPORT && CareLiveRecord ? 
				    			getMultiCutRecordByChId(chId) : 0;
				    			
			        DrawBitmapNvrCh(iv, devId, chId, recordState);
	        	}catch(Exception e){e.printStackTrace();}
	        }
		};

		// The 16-cut layout has a single page, so msg.what is both the device index and the window
		// index.
		handlerDrawBitmapNvr16Ch = new Handler(){ // Nvr 16 Channel
	        @Override
	        public void handleMessage(Message msg){
	        	try{
	        		if(IsAnimating) return;
		    		
		    		int chId = msg.what;
					if(bConnFail[chId]) {
		    			return;
		    		}
				    
				    ImageView iv = getMultiCutImageViewByChId(chId);
				    int recordState = LIVE_RECORD_SUPPORT && CareLiveRecord ? 
				    			getMultiCutRecordByChId(chId) : 0;
				    			
			        DrawBitmapNvrCh(iv, chId, chId, recordState);
	        	}catch(Exception e){e.printStackTrace();}
	        }
		};
		

		// Nvr Single Channel
		handlerDrawBitmapNvrSingleCh = new Handler(){
	        @Override
	        public void handleMessage(Message msg){
	        	try{
	        		// Draws the enlarged channel. Frames for any other device are dropped, since
	        		// the user may already have moved to another channel.
	        		if(IsAnimating) return;

		    		int devId = msg.what;
					if(bConnFail[devId]) {
		    			return;
		    		}
					
					if(M_SINGLE_CH != devId+1){  // the user has changed the SingleCh and is waiting for Redraw.
						Log.e("KKK", "DROP!!! handlerDrawBitmapNvrSingleCh M_SINGLE_CH=" + M_SINGLE_CH + ", devId=" + devId);
						return;
					}
					
					// Retries the zoom setup that was deferred while no frame existed.
					checkInitImageSize();
					
					// While zoom is active the frame goes into the zoom copy, because that is the
					// view on screen.
					ImageView iv = IsGestureZoomFlag ? ivGestureView : ivMyLiveView;
					
					if(bVCoverNVR[devId]) {
				        iv.setImageBitmap(bmCover);
				        iv.setScaleType(ImageView.ScaleType.CENTER);
					}
					else{
						// While the snapshot preview is active the cached snapshot replaces m_bmp.
						// Otherwise the loading overlays of every channel of this device are
						// hidden and the current m_bmp is drawn.
						if(isSupportLivePreviewFlag[devId] && isUseLivePreviewCutBase[devId]){
							m_bmp = PelmetraLib.getSnapshotCache(mContext, mo.MDO[devId].chNo, mo.MDO[devId].o);
						}else disableChViewLoading(devId);
						
						iv.setImageBitmap(m_bmp);
						
						// Leave the initial loading state once a frame is drawn.
						if(bSingleChProgress) {
							// The first real frame ends the loading state: the view is sized to
							// the source and the gesture zoom overlay is enabled.
							ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
							
							bSingleChProgress = false;
							updateMyLiveView();
							setGesturePanel(true);
						}
					}
					
					// The recording dot follows this device's LiveRec state while live-record
					// display is active.
					if(LIVE_RECORD_SUPPORT && CareLiveRecord) {
						ivLiveRecordingSingleCh.setVisibility(LiveRec[devId] > 0 ? View.VISIBLE : View.GONE);
					}
	        	}catch(Exception e){e.printStackTrace();}
	        }
		};

		
		// Quick PTZ
		touchQuickPTZ = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Quick PTZ touches go to cb only while Quick PTZ is on; returning false otherwise
				// lets the touch pass on.
				if (o.myQuickPtzOn) {
	                return cb.onTouchQuickPTZ(v, event);
	            } else return false;
			}
		};	

		// Enlarged-view gestures outside swipe-PTZ mode. A drag pans the zoomed copy, or when the
		// image cannot be dragged a swipe of 50 scaled px moves to the neighbouring channel; a
		// pinch zooms, and release snaps the zoom back into range.
		touchGestureZoom = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(IsAnimating) return false;
				
				switch (event.getAction() & MotionEvent.ACTION_MASK) 
				{
					case MotionEvent.ACTION_DOWN: 
						savedMatrix.set(matrix);
						prev.set(event.getX(), event.getY());                       
						mode = 1;
						break;
					case MotionEvent.ACTION_UP:
						// Release keeps any zoom between one and five screen widths and rescales
						// anything outside that range to fit.
						checkZoom(true);
						mode = 0; 
						break;
					case MotionEvent.ACTION_POINTER_UP: mode = 0; break;
					case MotionEvent.ACTION_MOVE:
						if(mode == 1) // Moving, Drag-Swipe
						{ 
							// savedMatrix -- last Matrix
							// prev -- last point before moving
							// event.getX -- current position point.
							// postTranslate -- add accumulated values.
							float valX = event.getX() - prev.x;
							if(valX != 0){
								if(!CanDragImage())
								{
									// swipe to the neighbouring channel
									if (ChildNo > 1 ) {
										// A right swipe (positive valX) passes 24, which goes to
										// the previous channel, and a left swipe passes 25 for the
										// next. mode is reset so one swipe moves one channel.
										if(valX > sc(50)){                        		
											SingleChAnimation(24);
											mode = 0;
										}else if(valX < sc(-50)){
											SingleChAnimation(25);
											mode = 0;
										}
									}
									return true;
								}
								matrix.set(savedMatrix);
								matrix.postTranslate(valX, event.getY() - prev.y);
							}
						}
						else if (mode == 2) // Pinch Zooming 
						{
							// No zoom while the channel is loading, or while a dependent DVR
							// channel has video loss or cover.
							if(!CanZoomImage()) return true;
							
							// savedMatrix -- last matrix before zooming
							// mid -- mid point between two fingers
							// newDist -- new distance between two fingers
							// Calculate new scale rate = newDist / dist
							// zoom.
							float newDist = spacing(event);
							if (newDist > 10f) 
							{
								// The first real pinch swaps the live view for the zoom copy.
								if(!IsGestureZoomFlag) showGestureZoomView(true);
								
								// The scale is relative to the spacing at pinch start and is
								// applied to savedMatrix, so 100 px growing to 250 px gives 2.5x.
								// Growth stops once IsZoomInMax reports more than four screen
								// widths.
								float scale = newDist / dist;
								if(scale > 1 && IsZoomInMax()) return true;
								
								matrix.set(savedMatrix);
								matrix.postScale(scale, scale, mid.x, mid.y);
							}
						}
						break;
					case MotionEvent.ACTION_POINTER_DOWN: // Pinch for zoom
						dist = spacing(event);
						if (spacing(event) > 10f) 
						{
							savedMatrix.set(matrix);
							midPoint(mid, event);
							mode = 2;
						}
						break;
				}
				// Every event re-applies the matrix and re-centres it, so the image does not drift
				// out of view.
				ivGestureView.setImageMatrix(matrix);
				center();
				return true;
			}
		};
		
		// With PTZ CGI support, zoom-in runs while the button is held: command 0 on press, and 28
		// on release followed by a second 28 100 ms later.
		touchPtzZoomInButton = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (o.IsSupportPTZCgi) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							cb.clickSetPtzCommand(0);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							cb.clickSetPtzCommand(28);
							// The second release command is sent 100 ms after the first through
							// waitforStopPtzHandler.
							waitforStopPtzHandler.sendEmptyMessageDelayed(0, 100);
							break;
					}
				}
				return true;
			}
		};
		
		// Same as the zoom-in listener, with command 1 on press.
		touchPtzZoomOutButton = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (o.IsSupportPTZCgi) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							cb.clickSetPtzCommand(1);
							break;
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							cb.clickSetPtzCommand(28);
							waitforStopPtzHandler.sendEmptyMessageDelayed(0, 100);
							break;
					}
				}
				return true;
			}
		};
		
		// Sends the delayed second release command 28 queued by the zoom buttons.
		waitforStopPtzHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				cb.clickSetPtzCommand(28);
			}
		};
		
		// PTZ command buttons: send the command on press, stop on release.
		touchPtzCommandButton = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each portrait id and its landscape twin, offset by 2000000, map to the same CGI
				// command on press.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						switch (v.getId()) {
							case 2010:
							case 2002010:	cb.clickSetPtzPresetCommand("CmdId=1");		break;
							case 2011:
							case 2002011:	cb.clickSetPtzPresetCommand("CmdId=0");		break;
							case 2015:
							case 2002015:	cb.clickSetPtzPresetCommand("CmdId=37");	break;
							case 2016:
							case 2002016:	cb.clickSetPtzPresetCommand("CmdId=38");	break;
							case 2017:
							case 2002017:	cb.clickSetPtzPresetCommand("CmdId=2");		break;
							case 2018:
							case 2002018:	cb.clickSetPtzPresetCommand("CmdId=3");		break;
							default:		break;
						}
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						cb.clickSetPtzPresetCommand("CmdId=28&StopCount=" + ptzCmdStopCount);
						break;
				}
				return true;
			}
		};
	}

	/**
	 * Finds and wires the fixed views of the layout. The Callback, the channel data and the
	 * channel-dependent panels are set up afterwards by initUI and the set*Panel methods.
	 */
	@Override
	public void onCreate(Bundle b)
	{
		super.onCreate(b);

		LOG("LiveViewMultiDevUI onCreate()");
		PelmetraLib.TranslateAnimation(this, true);
		// Window features must be requested before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// On the SDK_API_35 path the status bar is coloured; otherwise the window goes full
		// screen.
		if (PelmetraLib.SDK_API_35 == true) PelmetraLib.SetStatusBarBgColor(this);
		else                              getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.live_view_mobile);
		// Keeps the screen on for as long as this activity is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // Set Keep ON

		mContext = this;

		ImageView ivBack = findViewById(R.id.ivBack);        ivBack. setOnClickListener(clickButton);

		llVVHeader = findViewById(R.id.llVVHeader);

		ImageView ivHeaderMenu  = findViewById(R.id.ivHeaderMenu); ivHeaderMenu.setOnClickListener(clickButton);
		llHeaderMenu= findViewById(R.id.llHeaderMenu);

		rlPlayback  = findViewById(R.id.rlPlayback);
		rlIVS       = findViewById(R.id.rlIVS);
		RelativeLayout rlInformation = findViewById(R.id.rlInformation);            rlInformation.setOnClickListener(clickButton);
		rlSettings  = findViewById(R.id.rlSettings);

		rlRuleEngine= findViewById(R.id.rlRuleEngine);

		llVVBbar    = findViewById(R.id.llVVBbar);
		ibSnapshot  = findViewById(R.id.ibSnapshot);     ibSnapshot.setOnClickListener(clickButton);
		ibRecorder  = findViewById(R.id.ibRecorder);
		// The record button and its divider follow LIVE_RECORD_SUPPORT as it stands now; later
		// changes to the flag do not re-run this.
		ibRecorder.setVisibility(LIVE_RECORD_SUPPORT ? View.VISIBLE : View.GONE);

		ivLiveRecordingSingleCh= findViewById(R.id.ivLiveRecordingSingleCh);

		ImageView ivRecDivider = findViewById(R.id.ivRecDivider);
		ivRecDivider.setVisibility(LIVE_RECORD_SUPPORT ? View.VISIBLE : View.GONE);

		llMultiCut = findViewById(R.id.llMultiCut);

		rlPtzSetupBar = findViewById(R.id.rlPtzSetupBar);  // Portrait mode BBAR PTZ Control Bar

		ivBBarCmdAnimation = findViewById(R.id.ivBBarCmdAnimation);  // Portrait mode BBAR PTZ Control Bar command icon

		// Layout parameters kept for the PTZ command icon: no margin in portrait, and a right
		// margin of 60 scaled px in landscape.
		PTZ_CMD_ANIM_LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		PTZ_CMD_ANIM_LP.setMargins(0, 0, 0, 0);                         // For Portrait module

		PTZ_CMD_ANIM_LP_H = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		PTZ_CMD_ANIM_LP_H.setMargins(0, 0, sc(60), 0);                  // For Landscape matters

		ivLeftBarExpand = findViewById(R.id.ivLeftBarExpand);       ivLeftBarExpand. setOnClickListener(clickButton);    // Show expand arrow
		ImageView ivLeftBarClose = findViewById(R.id.ivLeftBarClose);      ivLeftBarClose. setOnClickListener(clickButton);    // Close expand arrow

		llLeftBar = findViewById(R.id.llLeftBar);

		ibSnapshot_h = findViewById(R.id.ibSnapshot_h);         ibSnapshot_h.setOnClickListener(clickButton);
		ibRecorder_h = findViewById(R.id.ibRecorder_h);
		ibRecorder_h.setVisibility(LIVE_RECORD_SUPPORT ? View.VISIBLE : View.GONE);

		ImageView ivRecDivider_h = findViewById(R.id.ivRecDivider_h);
		ivRecDivider_h.setVisibility(LIVE_RECORD_SUPPORT ? View.VISIBLE : View.GONE);

		ibImgScale_h = findViewById(R.id.ibImgScale_h);         ibImgScale_h.setOnClickListener(clickButton);

		llMultiCut_h = findViewById(R.id.llMultiCut_h);

		// Text colours for the on and off states of the preset and stream buttons.
		textColorBtnOn  = getResources().getColor(R.color.white);
		textColorBtnOff = getResources().getColor(R.color.header_bg);

		ivMyLiveView     = findViewById(R.id.ivMyLiveView);
		ivMyLiveViewEmpty= findViewById(R.id.ivMyLiveViewEmpty);
		ivMyLiveViewAnim = findViewById(R.id.ivMyLiveViewAnim);
		ivGestureView    = findViewById(R.id.ivGestureView);
		ivGestureZoom    = findViewById(R.id.ivGestureZoom);
		ivQuickPTZ       = findViewById(R.id.ivQuickPTZ);

		llLiveNvr4Cut    = findViewById(R.id.llLiveNvr4Cut);
		llLiveNvr4CutEmpty = findViewById(R.id.llLiveNvr4CutEmpty);

		llLiveNvr6CutPort= findViewById(R.id.llLiveNvr6CutPort);
		llLiveNvr6CutPortEmpty = findViewById(R.id.llLiveNvr6CutPortEmpty);
		llLiveNvr6CutLand= findViewById(R.id.llLiveNvr6CutLand);
		llLiveNvr6CutLandEmpty = findViewById(R.id.llLiveNvr6CutLandEmpty);

		llLiveNvr9Cut    = findViewById(R.id.llLiveNvr9Cut);
		llLiveNvr9CutEmpty = findViewById(R.id.llLiveNvr9CutEmpty);

		llLiveNvr16Cut   = findViewById(R.id.llLiveNvr16Cut);

		llDepDvr4Cut     = findViewById(R.id.llDepDvr4Cut);
		llDepDvr9Cut     = findViewById(R.id.llDepDvr9Cut);
		llDepDvr16Cut    = findViewById(R.id.llDepDvr16Cut);

		tvVVDeviceTitle   = findViewById(R.id.tvVVDeviceTitle);
		tvTitleBar        = findViewById(R.id.tvTitleBar);
		tvMyLiveViewTitle = findViewById(R.id.tvMyLiveViewTitle);

		tvStreamInfoTitle = findViewById(R.id.tvStreamInfoTitle);
		tvStreamInfoIP    = findViewById(R.id.tvStreamInfoIP);
		tvStreamInfoReso  = findViewById(R.id.tvStreamInfoReso);
		tvStreamInfoQual  = findViewById(R.id.tvStreamInfoQual);
		tvStreamInfoAudio = findViewById(R.id.tvStreamInfoAudio);
		tvStreamInfoRate  = findViewById(R.id.tvStreamInfoRate);
		tvStreamInfoTime  = findViewById(R.id.tvStreamInfoTime);
		tvStreamInfoUser  = findViewById(R.id.tvStreamInfoUser);
		tvStreamInfoVers  = findViewById(R.id.tvStreamInfoVers);

		tvCloudRemainTime = findViewById(R.id.tvCloudRemainTime);
		tvCloudRemainQuota= findViewById(R.id.tvCloudRemainQuota);
		btnBuy            = findViewById(R.id.btnBuy);   btnBuy.setOnClickListener(clickButton);

		tvVVDeviceTitle.setOnLongClickListener(longClickButton);

		tlStreamingInfo = findViewById(R.id.tlStreamingInfo);
		// Column 1 may shrink, so long stream-info values wrap instead of widening the table.
		tlStreamingInfo.setColumnShrinkable(1, true);

		trCloudConnType  = findViewById(R.id.trCloudConnType);
		trCloudRemainTime= findViewById(R.id.trCloudRemainTime);
		trCloudRemainQuota   = findViewById(R.id.trCloudRemainQuota);

		trStreamInfoIP   = findViewById(R.id.trStreamInfoIP);
		trStreamInfoReso = findViewById(R.id.trStreamInfoReso);

		dm = getResources().getDisplayMetrics();

		// Runs when a panel fade ends. The panel's show flag is flipped only now, so the matching
		// show*Panel method sees the new state.
		acb = new AnimCallback()
		{
			@Override
			public void onAminEnd(int x, int index)
			{
				switch (x)
				{
					case 2: // MULTI CUT
						// XOR with true toggles the flag.
						MultiCutShowFlag ^= true;
						showMultiCutPanel();
						break;

					case 3: // SINGLE CH
						SingleChShowFlag ^= true;
						showSingleChPanel();
						break;

					case 4: // AUDIO CH
						AudioChShowFlag ^= true; // for enable/disable
						// For an enlarged IP camera the toggle also switches the stream audio, and
						// only when it differs from what was last sent.
						if (M_SINGLE_CH > 0 && o.IsIPCam)
						{
							// Turn on/off audio
							if (IPCamAudioOpen != AudioChShowFlag) cb.setIPCamAudio(AudioChShowFlag);

								IPCamAudioOpen = AudioChShowFlag;
								showIPCamAudioPanel();
						}
						else
							showAudioChPanel();
						break;

					case 5: // PTZ Control
						PtzControlShowFlag ^= true; // for enable/disable
						showPtzControlPanel();
						break;

					case 6: // PTZ Setup
						PtzSetupShowFlag ^= true; // for enable/disable
						showPtzSetupPanel(index);
				}
			}
		};
	}

	/**
	 * Logs at debug level under the MyLiveUI tag; the overload below takes an explicit level.
	 */
	private void LOG(String s)
	{
		PelmetraLib.LOG(LL.D, "MyLiveUI", s);
	}

	private void LOG(LL ll, String s)
	{
		PelmetraLib.LOG(ll, "MyLiveUI", s);
	}

	/**
	 * Returns the 1-based channel number on the parent device for child index; an IP camera always
	 * gives 1. A bad index or an unset mo is logged and gives 1.
	 */
	public int getChannelNo(int index)
	{
		int chNo = 1;
		try
		{
			chNo = mo.MDO[index].o.IsIPCam ? 1 : mo.MDO[index].chNo;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return chNo;
	}

	/**
	 * Must run after onCreate, since it uses views found there, and after mo is set. The EZum
	 * arrays get childNo+1 entries so they can be indexed by the 1-based M_SINGLE_CH.
	 */
	public void initUI(Callback callback)
	{
		cb = callback;

		// Init Library
		mUILib = new LiveViewMultiDevUI_Lib(this);

		// Cloud rows start hidden; the IP and resolution rows start shown.
		trCloudConnType.setVisibility(  View.GONE);
		trCloudRemainTime.setVisibility(View.GONE);
		trCloudRemainQuota.setVisibility(View.GONE);
		trStreamInfoIP.setVisibility(   View.VISIBLE);
		trStreamInfoReso.setVisibility( View.VISIBLE);

		tvVVDeviceTitle.setText(mo.Title);

		EZumShowOn  = new boolean[mo.childNo + 1];
		EZumRecover = new boolean[mo.childNo + 1];
		recoverEZum = new HashMap<>();
	}

	////////////////////////////////
	// ===== separation line  =====
	////////////////////////////////
	private void showHeaderMenu()
	{
		// Slides the header menu 72 scaled px in 300 ms, and ignores taps while record edit mode
		// is open. The flag flips only when the slide ends, so a second tap during the slide
		// animates from the old state.
		if (LIVE_RECORD_SUPPORT == true && CareLiveRecord == true && LiveRecEdit == true) return;

		float f1 = HeaderMenuShowFlag ?      0f : sc(-72);
		float f2 = HeaderMenuShowFlag ? sc(-72) : 0f;

		llHeaderMenu.setVisibility(View.VISIBLE);
		final TranslateAnimation in = new TranslateAnimation(0f, 0f, f1, f2);

		in.setDuration(300);

		in.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation anim)
			{
				HeaderMenuShowFlag ^= true; // Reverse
				llHeaderMenu.setVisibility(HeaderMenuShowFlag ? View.VISIBLE : View.GONE);

				if (HeaderMenuShowFlag == false && DevInfoFlag == true) showInformation(); // must after animation
			}

			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation)  {}
		});

		llHeaderMenu.startAnimation(in);
	}

	////////////////////////////////
	// ===== separation line  =====
	////////////////////////////////
	private void showLeftBar()
	{
		// Slides the landscape left bar 72 scaled px sideways; like the header menu, the flag
		// flips only when the slide ends.
		float f1 = LeftBarShowFlag ?      0f : sc(-72);
		float f2 = LeftBarShowFlag ? sc(-72) : 0f;

		llLeftBar.setVisibility(View.VISIBLE);
		// The expand arrow is hidden during the slide and shown again at its end only if the bar
		// closed.
		ivLeftBarExpand.setVisibility(View.GONE);

		final TranslateAnimation in = new TranslateAnimation(f1, f2, 0f, 0f);

		in.setDuration(300);

		in.setAnimationListener(new Animation.AnimationListener()
		{
			public void onAnimationEnd(Animation anim)
			{
				LeftBarShowFlag ^= true; // <-- reverse
				llLeftBar.setVisibility(LeftBarShowFlag ? View.VISIBLE : View.GONE);
				ivLeftBarExpand.setVisibility(LeftBarShowFlag ? View.GONE : View.VISIBLE);
			}

			public void onAnimationRepeat(Animation animation) {}
			public void onAnimationStart(Animation animation)  {}
		});

		llLeftBar.startAnimation(in);
	}

	/**
	 * Fades the channel panel in when hidden and out when shown; the fade ends in acb with code 3.
	 */
	private void showSingleChAnim()
	{
		int id = SingleChShowFlag ? R.anim.fadeout : R.anim.fadein;

		LOG(LL.V, "showSingleChAnim()");

		if (bPortrait) startAnimationBC(3, id, vpSingleCh,  ivSingleChArrow, 0);
		else           startAnimationBC(3, id, svSingleCh_h, null, 0);
	}

	/**
	 * Shows the portrait pager or the landscape list according to bPortrait. It returns early
	 * until setSingleChPanel has found the pager.
	 */
	private void showSingleChPanel()
	{
		if (vpSingleCh == null) return;

		// Portrait----------
		vpSingleCh.setVisibility(    (bPortrait && SingleChShowFlag) ? View.VISIBLE : View.GONE);
		ivSingleChArrow.setVisibility((bPortrait && SingleChShowFlag) ? View.VISIBLE : View.GONE);
		ibSingleCh.setImageResource( (bPortrait && SingleChShowFlag) ? R.drawable.live_ch_g : R.drawable.live_ch);

		// Landscape---------
		svSingleCh_h.setVisibility(  (!bPortrait && SingleChShowFlag) ? View.VISIBLE : View.GONE);
		ibSingleCh_h.setImageResource((!bPortrait && SingleChShowFlag) ? R.drawable.live_ch_g : R.drawable.live_ch);

		if (SingleChShowFlag) checkSingleChButtons();
	}

	/**
	 * Enable flags must be refreshed before the buttons are drawn, because the drawing reads them.
	 */
	private void checkSingleChButtons()
	{
		updateSingleChEnable();
		mUILib.displaySingleChButtons();
		displaySingleChButtonsEnable();
	}

	/**
	 * Walks all 16 entries of the loss and cover arrays, whatever the channel count.
	 */
	private void updateSingleChEnable()
	{
		// Channels with video loss or covered video cannot be selected
		for (int i=0; i<bVLossNVR.length; i++)
		{
			// SingleChEnable is 1-based, hence the plus 1.
			if (bVLossNVR[i] || bVCoverNVR[i]) SingleChEnable[i + 1] = false;
		}
	}

	/**
	 * For each channel 1..ChildNo the icon button gets live_chN, live_chN_b when it is the
	 * enlarged channel, or live_chN_g when disabled; the second button only gets pressed and
	 * enabled state. Buttons missing from the current page return null and are skipped.
	 */
	public void displaySingleChButtonsEnable()
	{
		LOG(LL.V, "ddd M_SINGLE_CH=" + M_SINGLE_CH + ", M_CUT_BASE=" + M_CUT_BASE + ", M_CUT_PANEL=" + M_CUT_PANEL);

		for (int i=1; i<=ChildNo; i++)
		{
			int id;

			ImageButton ib1 = findViewById(mUILib.getChannelResId(true, i, true));
			if (ib1 != null)
			{
				LOG(LL.D, "ddd i=" + i + " => " + (i == SingleChNo));
				ib1.setEnabled(SingleChEnable[i]);

				if (ib1.isEnabled())
				{
					if (i == M_SINGLE_CH)
					{
						ib1.setPressed(true);
						// getIdentifier returns 0 when no drawable has that name.
						id = getResources().getIdentifier("live_ch" + i + "_b", "drawable", getPackageName());
					}
					else id = getResources().getIdentifier("live_ch" + i     , "drawable", getPackageName());
				}
				else id = getResources().getIdentifier("live_ch" + i + "_g", "drawable", getPackageName());
				ib1.setImageResource(id);
			}

			ImageButton ib2 = findViewById(mUILib.getChannelResId(true, i, false));
			if (ib2 != null)
			{
				ib2.setPressed(i == M_SINGLE_CH);
				ib2.setEnabled(SingleChEnable[i]);
			}
		}
	}

	/**
	 * Fades the channel audio panel; the fade ends in acb with code 4.
	 */
	private void showAudioChAnim()
	{
		int id = AudioChShowFlag ? R.anim.fadeout : R.anim.fadein;

		if (bPortrait) startAnimationBC(4, id, vpAudioCh,  ivAudioChArrow, 0);
		else           startAnimationBC(4, id, svAudioCh_h, null, 0);
	}

    /**
     * Also hides the IP-camera audio rows, since both panels are opened from the same audio
     * button.
     */
    private void showAudioChPanel() {
        vpAudioCh.setVisibility(bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
        ivAudioChArrow.setVisibility(bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
        ibAudioCh.setImageResource(bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);

        svAudioCh_h.setVisibility(!bPortrait && AudioChShowFlag ? View.VISIBLE : View.GONE);
        ibAudioCh_h.setImageResource(!bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);

        mUILib.displayAudioChButtons();
        displayAudioChButtonsEnable();

        if (llIPCamAudio != null) {
            llIPCamAudio.setVisibility(View.GONE);
        }
        if (llIPCamAudio_h != null) {
            llIPCamAudio_h.setVisibility(View.GONE);
        }
    }

    /**
     * A channel button is enabled only while audio is on globally and that channel has audio; the
     * AudioOnChannel button is drawn pressed with the _b icon.
     */
    public void displayAudioChButtonsEnable() {
        ImageButton btnAudioOn = (ImageButton) findViewById(R.id.ibAudioOn);
        if (btnAudioOn != null) {
            btnAudioOn.setImageResource(AudioOnEnable ? R.drawable.live_audio_on_b : R.drawable.live_audio_on);
        }
        ImageButton btnAudioOn_h = (ImageButton) findViewById(R.id.ibAudioOn_h);
        if (btnAudioOn_h != null) {
            btnAudioOn_h.setImageResource(!AudioOnEnable ? R.drawable.live_audio_on_w : R.drawable.live_audio_on_b);
        }

        /* Update audio channel button enable state and drawable */
        for (int i = 1; i <= ChildNo; i++) {
            /* Channel button with icon: enable state, pressed state and drawable */
            ImageButton btnTheModifyByID = (ImageButton) findViewById(mUILib.getChannelResId(false, i, true));
            // Buttons not on the current pager page are not found and are skipped.
            if (btnTheModifyByID != null) {
                int resourceID = 0;
                btnTheModifyByID.setEnabled(AudioOnEnable && AudioChEnable[i]);
                if (btnTheModifyByID.isEnabled()) {
                    /* The channel that currently has audio on is shown pressed */
                    if (i == AudioOnChannel) {
                        btnTheModifyByID.setPressed(true);
                        resourceID = getResources().getIdentifier("live_voice"
                                + i + "_b", "drawable", getPackageName());
                    } else {
                        resourceID = getResources().getIdentifier("live_voice"
                                + i, "drawable", getPackageName());
                    }
                } else {
                    resourceID = getResources().getIdentifier("live_voice" + i
                            + "_g", "drawable", getPackageName());
                }
                btnTheModifyByID.setImageResource(resourceID);
            }
            /* Other channel button: pressed and enable state only */
            ImageButton btnTheNonModifyByID = (ImageButton) findViewById(mUILib.getChannelResId(false, i, false));
            if (btnTheNonModifyByID != null) {
                btnTheNonModifyByID.setPressed((AudioOnChannel==i)?true:false);
                btnTheNonModifyByID.setEnabled(AudioOnEnable && AudioChEnable[i]);
            }
        }
    }

    /**
     * Portrait fades the pager and flips the flag when the fade ends; landscape flips the flag at
     * once without animation.
     */
    private void showPtzControlAnim() {
        int nAnimation = !PtzControlShowFlag ? R.anim.fadein : R.anim.fadeout;

        if (bPortrait) {
            startAnimationBC(5, nAnimation, vpPtzControl, ivPtzControlArrow, 0);
        } else {
            PtzControlShowFlag = !PtzControlShowFlag;
            showPtzControlPanel();
        }
    }

    /**
     * Redraws the PTZ panel for the current flag and orientation. Closing it also closes the setup
     * bar and the Quick PTZ overlay.
     */
    private void showPtzControlPanel() {
        LOG(LL.V, "showPtzControlPanel() bPortrait=" + bPortrait);

        vpPtzControl.setVisibility(bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);
		ivPtzControlArrow.setVisibility(bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);
        ibPtzControl.setImageResource(bPortrait && PtzControlShowFlag ? R.drawable.live_ptz_g : R.drawable.live_ptz);

        ibPtzControl_h.setImageResource(!bPortrait && PtzControlShowFlag ? R.drawable.live_ptz_g : R.drawable.live_ptz);
        svPtzControl_h.setVisibility(!bPortrait && PtzControlShowFlag ? View.VISIBLE : View.GONE);

        if (!PtzControlShowFlag && PtzSetupShowFlag) {
            PtzSetupShowFlag = false;
            rlPtzSetupBar.setVisibility(View.INVISIBLE);
        }

        /* Hide the Quick PTZ overlay */
        if (o.myQuickPtzOn) {   // QuickPTZ On
            o.myQuickPtzOn = false;
            ivQuickPTZ.setVisibility(View.GONE);
        }
        
        // The panel is rebuilt on every open and close, so button images reflect the current state
        // of o.
        initPtzControlPanel();
        updatePtzButtons();

        // If the layout has a stream-type button, id 2028, opening the panel also opens its setup
        // bar.
        if(PtzControlShowFlag ){
            if((ImageButton) findViewById(2028) != null) {
                PtzSetupShowFlag = true;
                showPtzSetupPanel(2028);
            }
        }else{

            // SetPtzSwipe(true) toggles, so with PtzOn set this turns swipe PTZ off when the panel
            // closes.
            if(PtzOn)
               SetPtzSwipe(true);
        }

        /* Check PTZ button for change OnTouch event */
        if (o.IsSupportPTZCgi) {
            ImageButton btnTheTarget;
            /* Zoom in button */
            btnTheTarget = (ImageButton)findViewById(2011);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzZoomInButton);
            }
            /* Zoom out button */
            btnTheTarget = (ImageButton) findViewById(2010);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzZoomOutButton);
            }
        }
        else if (o.isPelmetraLiteIPCFlag) {
            ImageButton btnTheTarget;
            /* Zoom in button */
            btnTheTarget = (ImageButton)findViewById(2011);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            /* Zoom out button */
            btnTheTarget = (ImageButton) findViewById(2010);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton)findViewById(2015);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton) findViewById(2016);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton)findViewById(2017);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton) findViewById(2018);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }

            /* Same buttons in the landscape layout (id offset 2000000) */
            btnTheTarget = (ImageButton)findViewById(2002011);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton) findViewById(2002010);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton)findViewById(2002015);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton) findViewById(2002016);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton)findViewById(2002017);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
            btnTheTarget = (ImageButton) findViewById(2002018);
            if (btnTheTarget != null) {
                btnTheTarget.setOnTouchListener(touchPtzCommandButton);
            }
        }
    }

    /**
     * Refreshes the DPTZ icon, swipe state and frame-rate icon after the panel is rebuilt.
     */
    private void updatePtzButtons() {
        showDPTZ_Btns();

        if(NvrPtzSwipeForDPTZ)
            SetPtzSwipe(o.myPtzDPTZOn);
        if (o.IsSupportFrameRateControl) {
            showFrameRateBtn();
        }

    }

    /* Build the PTZ control buttons for the current orientation */
    private void initPtzControlPanel() {
        /* Clean PTZ list */
        vpPtzControl.removeAllViews();
        // Builds nothing while the panel is closed or no button ids were given.
        LOG(LL.V, "initPtzControlPanel() bPortrait=" + bPortrait);

        /* Check PTZ control is show in UI or not  */
        if (PtzControlShowFlag && (PtzBtnArr != null) && (PtzBtnArr.length >= 1)) {
            /* Leave out the EZum buttons while EZum is hidden for the single channel */
            mUILib.EZumChNo = getChannelNo(deviceId);
            int[] theUsefulPTZ = null;
            // While EZum is hidden for the enlarged channel, ids 2032..2038 are dropped; for
            // example [2010, 2031, 2033, 2040] becomes [2010, 2031, 2040]. In cut mode all ids are
            // kept.
            if ((M_SINGLE_CH != 0) && (EZumShowOn[M_SINGLE_CH] == false) ) {
                /* EZum button is in gone state now */

                /* Collect the non-EZum buttons */
                int nCounter = 0;
                int[] tmpPTZ = new int[PtzBtnArr.length];
                for(int i=0; i<PtzBtnArr.length; i++) {
                    if((PtzBtnArr[i] < 2032) || (PtzBtnArr[i] > 2038)) {
                        tmpPTZ[nCounter++] = PtzBtnArr[i];
                    }
                }
                /* Copy array */
                theUsefulPTZ = new int[nCounter];
                System.arraycopy(tmpPTZ, 0, theUsefulPTZ, 0, nCounter);
            } else {
                /* EZum button is in show state now */

                /* Copy origin PTZ array */
                theUsefulPTZ = new int[PtzBtnArr.length];
                System.arraycopy(PtzBtnArr, 0, theUsefulPTZ, 0, PtzBtnArr.length);
            }

            /* Update PTZ button(s) */
            if (!bPortrait) {   // Landscape layout
                svPtzControl_h.removeAllViews();
                svPtzControl_h.addView(mUILib.GetPtzControlBtnView_h(theUsefulPTZ));
                // A rebuilt landscape list starts scrolled to the top.
                svPtzControl_h.scrollTo(0, 0);
            } else {  // Portrait layout
                final List<View> lvPtzControl = mUILib.GetPtzControlBtnListView(theUsefulPTZ);
                // The pages are fixed views from mUILib; instantiateItem adds them and destroyItem
                // removes them from the pager.
                PagerAdapter pageAdapter = new PagerAdapter() {

                    @Override
                    public boolean isViewFromObject(View v, Object o) {
                        return v == o;
                    }

                    @Override
                    public int getCount() {
                        return lvPtzControl.size();
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        ((ViewPager) container).removeView(lvPtzControl.get(position));
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        ((ViewPager) container).addView(lvPtzControl.get(position));
                        return lvPtzControl.get(position);
                    }

                };
                vpPtzControl.setAdapter(pageAdapter);
                vpPtzControl.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    public void onPageScrollStateChanged(int state) {
                        // Any page movement closes an open setup bar, since its position belonged
                        // to the old page.
                        checkPtzControlButtons();
                    }

                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    public void onPageSelected(int position) {

                    }
                });
                /* Default show first page */
                vpPtzControl.setCurrentItem(0); 
            }
        } else {
            LOG(LL.W, "PtzBtnArr null return!!!");
        }
    }

    /**
     * Dispatch for a PTZ button id. Action buttons send a command or toggle a state directly; the
     * rest fall to default and open or close their setup bar.
     */
    public void showPtzSetupAnim(int nKey) {
        if (PtzBtnKey > 0 && PtzBtnKey != nKey && PtzSetupShowFlag) {
            // Another PTZ button was selected: close the open setup panel first
            PtzSetupShowFlag = false;
            showPtzSetupPanel(PtzBtnKey);
        }

        // A different button whose bar is open is closed first, so at most one setup bar is open.
        switch (nKey) {
            case 2010:
                // Without CGI support zoom is a click command; with it the hold listeners do the
                // work, so the click sends nothing.
                if (o.IsSupportPTZCgi == false) {
                    cb.clickSetPtzCommand(1);
                }
                break;
            case 2011:
                if (o.IsSupportPTZCgi == false) {
                    cb.clickSetPtzCommand(0);
                }
                break;

            case 2030:
                SetFrameRateControl();
                break;
            case 2022:
                SetRecord();
                break;

            case 2013:
                cb.clickSetPtzCommand(29);
                break;
            case 2007:
                cb.clickSetPtzCommand(31);
                break;
            case 2008:
                cb.clickSetPtzCommand(30);
                // Command 30 also turns DPTZ off when it is on.
                setDPTZ_OFF();
                break;

            case 2017:
                cb.clickSetPtzCommand(2);
                break;
            case 2018:
                cb.clickSetPtzCommand(3);
                break;
            case 2026:
                SetPtzSwipe(true);
                break;
            case 2027:
                SetQuickPTZ();
                break;

            case 2009:
                SetDPTZ();
                break;
            case 2006:
                cb.clickSetPtzCommand(4);
                break;
            case 2020:
                SetEPTZ();
                break;

            case 2029:
                SetFocusZone();
                break;

            case 2016:
                cb.clickSetPtzCommand(32);
                break;
            case 2015:
                cb.clickSetPtzCommand(33);
                break;

            case 2014:
                cb.clickSetFaceDetect();
                break;
            case 2025:
                cb.clickSetPtzCommand(34);
                break;

            case 1999:
                SetFaceRecognition();
                break;

            case 2031:
                ShowEZumPtzBtns();
                break;
            case 2032:
                dialogRecoverEZum();
                break;

            default:
                // 2019 toggles alarm output for IP cameras and NVR-type devices, and 2004 toggles
                // IR control when o has no IR intensity support; in all other cases the key opens
                // its setup bar.
                if ((nKey == 2019) && (o.IsIPCam || o.IsGoNvr)) {
                    SetAlarmOut();
                } else if ((nKey == 2004) && (o.myIRIntensity == false)) {
                    SetIRControl();
                } else {
                    if (bPortrait) {
                        LOG(LL.V, "showPtzSetupAnim(" + nKey + ")");
                        int nAnimation = !PtzSetupShowFlag ? R.anim.fadein : R.anim.fadeout;
                        startAnimationBC(6, nAnimation, rlPtzSetupBar, null, nKey);
                    } else {   // Landscape
                        PtzSetupShowFlag = !PtzSetupShowFlag;
                        showPtzSetupPanel(nKey);
                    }
                }
                break;
        }
    }

    /**
     * Shows or hides the bar according to PtzSetupShowFlag, which the caller sets first, then
     * fills it for nKey. PtzBtnKey records the open key, or 0 once closed.
     */
    private void showPtzSetupPanel(int nKey) {

        LOG(LL.V, "showPtzSetupPanel = " + nKey + "  flag=" + PtzSetupShowFlag);
        rlPtzSetupBar.setVisibility(PtzSetupShowFlag ? View.VISIBLE : View.INVISIBLE);

        // Landscape bars and the portrait EZum bars (2033..2038) use the live_bar_h_bg colour;
        // other portrait bars use live_tail_bg.
        int nBarDefault = 0;
        if (bPortrait) {    // Portrait
            if ((nKey >= 2033) && (nKey <= 2038)) {
                nBarDefault = 1;
            }
        } else {    // Landscape
            nBarDefault = 1;
        }
        /* Set default background */
        if (nBarDefault == 1) {
            rlPtzSetupBar.setBackgroundColor(getResources().getColor(R.color.live_bar_h_bg));
        } else {
            rlPtzSetupBar.setBackgroundColor(getResources().getColor(R.color.live_tail_bg));
        }
        PtzBtnKey = PtzSetupShowFlag ? nKey : 0;    // Check/Uncheck
        showPtzSetupButtons(nKey);
    }

    /**
     * Closes an open setup bar after the PTZ buttons moved by scrolling or paging.
     */
    private void checkPtzControlButtons() {
        if (PtzBtnKey > 0 && PtzSetupShowFlag) {
            // Page scrolled while a setup panel is open: close it
            PtzSetupShowFlag = false;
            showPtzSetupPanel(PtzBtnKey);
        }
    }

    /**
     * In landscape the bar is placed next to its button, whose id is 2000000 plus nKey, and then
     * the matching sub-panel is shown. A key with no button in the current layout does nothing.
     */
    private void showPtzSetupButtons(int nKey) {
        final int nLen = 150;
        final int nPaddingBottom = 60;
        ImageButton btn = (ImageButton) findViewById(bPortrait ? nKey : 2000000 + nKey);
        if (btn == null) {
            LOG(LL.W, "showPtzSetupButtons(" + nKey + ") but button is null!!!");
            return;
        }

        LOG(LL.V, "showPtzSetupButtons...");
        if (bPortrait) {    // Portrait
            setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
        } else {    // Landscape
            // EZum bars get fixed margins here; tuneEZumSetupPanel moves them beside their button
            // once measured.
            if((nKey >= 2033) && (nKey <= 2038)) {
                setViewMargins(rlPtzSetupBar, sc(nLen), 0, sc(nPaddingBottom), 0);
            } else {
                int[] location = new int[2];
                btn.getLocationOnScreen(location);
                // The preset bar is kept inside the screen: a button at y 1000 on a 1080 px tall
                // screen gives a top of 830.
                if (nKey == 2012) {
                    DisplayMetrics dm = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(dm);
                    int nTop;
                    nTop = location[1];
                    if (((nTop + 250) > dm.heightPixels)) { // keep the preset bar inside the screen
                        nTop = dm.heightPixels - 250;
                    }
                    setViewMargins(rlPtzSetupBar, sc(nLen), nTop, sc(nPaddingBottom), 0);
                } else {
                    setViewMargins(rlPtzSetupBar, sc(nLen), location[1], sc(nPaddingBottom), 0);
                }
            }
        }

        switch (nKey) {
            case 2004:
                showIRIntensityPanel();
                break;
            case 3001:
                showAlarmOutControlPanel();
                break;
            case 2005:
                showLEDLevelPanel();
                break;
            case 2023:
                showShutterLevelPanel();
                break;
            case 2019:
                showAlarmOutDurationPanel();
                break;
            case 2028:
                showStreamTypePanel();
                break;
            case 2024:
                showHaPanel();
                break;
            case 2012:
                showPresetPanel();
                break;

            case 2033:
            case 2034:
            case 2035:
            case 2036:
            case 2037:
            case 2038:
                showEZumSetupPanel(nKey);
                break;

            default:
                break;
        }
    }

    /**
     * LED level
     */
    private void showLEDLevelPanel(){
        // Closing passes 0, which resets every sub-panel. Opening asks the device for the current
        // level, which comes back through updateLEDLevelProgress.
        if (PtzSetupShowFlag) {
            checkPtzSetupPanel(2005);
            updateLEDLevelBtn();
        } else {
            checkPtzSetupPanel(0);
        }
    }

    private void updateLEDLevelBtn() {

        SeekBar ledLevelSeekBar = (SeekBar) findViewById(R.id.sbBbarLED);
        ledLevelSeekBar.setOnSeekBarChangeListener(changeSeekBBar);
        cb.getLEDLevel();
    }

    /**
     * A value that is not an integer, or a missing seek bar, is ignored.
     */
    public void updateLEDLevelProgress(String value) {
        try {
            SeekBar ledLevelSeekBar = (SeekBar) findViewById(R.id.sbBbarLED);
            ledLevelSeekBar.setProgress(Integer.parseInt(value));
        } catch (Exception e) {
        }
    }

    /**
     * Shutter level
     */
    private void showShutterLevelPanel(){
        // Same pattern as the LED bar: the level comes back through updateShutterLevelProgress.
        if (PtzSetupShowFlag) {
            checkPtzSetupPanel(2023);
            updateShutterLevelBtn();
        } else {
            checkPtzSetupPanel(0);
        }
    }

    private void updateShutterLevelBtn() {

        SeekBar shutterLevelSeekBar = (SeekBar) findViewById(R.id.sbBbarShutter);
        shutterLevelSeekBar.setOnSeekBarChangeListener(changeSeekBBar);
        cb.getShutterLevel();
    }

    /**
     * A value that is not an integer, or a missing seek bar, is ignored.
     */
    public void updateShutterLevelProgress(String value) {
        try {
            SeekBar shutterLevelSeekBar = (SeekBar) findViewById(R.id.sbBbarShutter);
            shutterLevelSeekBar.setProgress(Integer.parseInt(value));
        } catch (Exception e) {
        }
    }

    /**
     * Preset
     */
    private void showPresetPanel(){
        // Opening the preset bar redraws its buttons for the current device type.
        if (PtzSetupShowFlag) {
            checkPtzSetupPanel(2012);
            updatePresetBtn();
        } else {
            checkPtzSetupPanel(0);
        }
    }

    /**
     * A camera with audio channel buttons fades its audio row in or out; one without them just
     * toggles its audio at once.
     */
    private void showIPCamAudioAnim() {

        if (o.AudioChNum > 0) {
            int nAnimation = !AudioChShowFlag ? R.anim.fadein : R.anim.fadeout;
            if (bPortrait) {    // Portrait
                startAnimationBC(4, nAnimation, llIPCamAudio, ivAudioChArrow, 0);
            } else {    // Landscape
                startAnimationBC(4, nAnimation, llIPCamAudio_h, null, 0);
            }
        } else {
            IPCamAudioOpen = !IPCamAudioOpen;
            cb.setIPCamAudio(IPCamAudioOpen);
            showIPCamAudioPanel();
        }
    }

    /**
     * The audio icon turns grey whenever the panel flag is on, even when there is no row to show.
     */
    private void showIPCamAudioPanel() {

        try {
            boolean hasIPCamAudioButtons = (o.AudioChNum > 0);
            llIPCamAudio.setVisibility(bPortrait && AudioChShowFlag && hasIPCamAudioButtons ? View.VISIBLE : View.GONE);
            ivAudioChArrow.setVisibility(bPortrait && AudioChShowFlag && hasIPCamAudioButtons ? View.VISIBLE : View.GONE);
            ibAudioCh.setImageResource(bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);

            llIPCamAudio_h.setVisibility((!bPortrait) && AudioChShowFlag && hasIPCamAudioButtons ? View.VISIBLE : View.GONE);
            ibAudioCh_h.setImageResource(!bPortrait && AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);

            if (hasIPCamAudioButtons) {
                displayIPCamAudioButtons();
            }

            // Hide the others audio buttons
            if (vpAudioCh != null) {
                vpAudioCh.setVisibility(View.GONE);
            }
            if (svAudioCh_h != null) {
                svAudioCh_h.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LOG(LL.E, "showIPCamAudioPanel() e=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Fades the cut-layout buttons in or out; the fade ends in acb with code 2.
     */
    private void showMultiCutAnim() {
        int nAnimation = !MultiCutShowFlag ? R.anim.fadein : R.anim.fadeout;
        if (bPortrait) {    // Portrait
            startAnimationBC(2, nAnimation, llMultiCut, ivMultiCutArrow, 0);
        } else {    // Landscape
            startAnimationBC(2, nAnimation, llMultiCut_h, null, 0);
        }
    }

    /**
     * The portrait row and arrow, or the landscape list, follow the flag and orientation.
     */
    private void showMultiCutPanel() {
        llMultiCut.setVisibility(bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE);
        ivMultiCutArrow.setVisibility(bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE);
        ibMultiCut.setImageResource(bPortrait && MultiCutShowFlag ? R.drawable.live_cut_g : R.drawable.live_cut);

        llMultiCut_h.setVisibility(!bPortrait && MultiCutShowFlag ? View.VISIBLE : View.GONE);
        ibMultiCut_h.setImageResource(!bPortrait && MultiCutShowFlag ? R.drawable.live_cut_g : R.drawable.live_cut);
    }
	
    /* Preset */
    
    private void updatePresetBtn() {
    	
    	// Lite devices get a free preset id field with Go, Add, Delete and Quit buttons; other
    	// devices get six fixed buttons with iPreset highlighted.
    	if(true == o.isPelmetraLiteIPCFlag) {
    		
    		TextView tvPreset1 = (TextView) findViewById(R.id.tvPreset1);
    		tvPreset1.setVisibility(View.GONE);
    		TextView tvPreset2 = (TextView) findViewById(R.id.tvPreset2);
    		tvPreset2.setVisibility(View.GONE);
    		TextView tvPreset3 = (TextView) findViewById(R.id.tvPreset3);
    		tvPreset3.setVisibility(View.GONE);
    		TextView tvPreset4 = (TextView) findViewById(R.id.tvPreset4);
    		tvPreset4.setVisibility(View.GONE);
    		TextView tvPreset5 = (TextView) findViewById(R.id.tvPreset5);
    		tvPreset5.setVisibility(View.GONE);
    		TextView tvPreset6 = (TextView) findViewById(R.id.tvPreset6);
    		tvPreset6.setVisibility(View.GONE);
    		
    		etPresetID = (EditText) findViewById(R.id.etPresetID);
    		TextView tvPresetGo = (TextView) findViewById(R.id.tvPresetGo);
    		TextView tvPresetAdd = (TextView) findViewById(R.id.tvPresetAdd);
    		TextView tvPresetDel = (TextView) findViewById(R.id.tvPresetDel);
    		TextView tvPresetQuit = (TextView) findViewById(R.id.tvPresetQuit);
    		etPresetID.setVisibility(View.VISIBLE);
    		tvPresetGo.setVisibility(View.VISIBLE);
    		tvPresetAdd.setVisibility(View.VISIBLE);
    		tvPresetDel.setVisibility(View.VISIBLE);
    		tvPresetQuit.setVisibility(View.VISIBLE);

    		if(null != etPresetID) {
    			
    			// The field is cleared on each open, and an empty field counts as valid.
    			beforePresetID = "";
    			etPresetID.setText(beforePresetID);
    			
    			// define a new TextWatcher
    			TextWatcher watchEtIrHold = new TextWatcher() {
    				// Checks the new text against 1..255 and restores the last valid text when it
    				// fails; for example 26 followed by a typed 0 gives 260, which is rejected and
    				// reverts to 26.
    				@Override
    				public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
    					
    					String insert = cs.toString();
    					LOG("updatePresetBtn -> onTextChanged -> s = " + insert);
    					
    					try {
    						// reject out-of-range input and restore the last valid value
    						if(!insert.equals("") && !PelmetraLib.isBetweenRangeOfNumbers(insert, PresetIDMin, PresetIDMax)) {
    							LOG("updatePresetBtn -> onTextChanged -> Invalid -> beforePresetID = " + beforePresetID);
    							String msg = String.format(mContext.getString(R.string.ruleInputErr), "ID");
    							PelmetraLib.showToast(mContext, msg);
    							// setText re-enters this watcher with the restored text, which is
    							// valid and passes.
    							etPresetID.setText(beforePresetID);
    							etPresetID.setSelection(beforePresetID.length());
    						}
    					} catch(Exception e) {
    						LOG("updatePresetBtn -> onTextChanged -> Exception Invalid");
    					}
    				}
    				@Override
    				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    					
    					String insert = s.toString();
    					LOG("updatePresetBtn -> beforeTextChanged -> s = " + insert);
    					
    			        try {
    				        // Records the text before each edit as the value to restore, if it is
    				        // empty or within range.
    				        if(!insert.equals("") && !PelmetraLib.isBetweenRangeOfNumbers(insert, PresetIDMin, PresetIDMax))
    				        {}
    				        else
    				        {
    				        	LOG("updatePresetBtn -> beforeTextChanged -> beforePresetID");
    				        	beforePresetID = insert;
    				        }
    				    } catch(Exception e) {
    				    	LOG("updatePresetBtn -> beforeTextChanged -> Exception Invalid");
    				    }
    				}
    				@Override
    				public void afterTextChanged(Editable editable) {}
    			};

    			// set the new TextWatcher on EditText
    			etPresetID.addTextChangedListener(watchEtIrHold);

    			// hide the keyboard on "Done"
    			etPresetID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
    				@Override
    				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    					boolean handled = false;
    					if(actionId == EditorInfo.IME_ACTION_DONE) {
    						LOG("updatePresetBtn -> onEditorAction -> IME_ACTION_DONE");
    						PelmetraLib.hideVirtualKeyboard(mContext, etPresetID);
    						handled = true;
    					}
    					return handled;
    				}
    			});
    		}
    		tvPresetGo.setOnClickListener(clickButton);
    		tvPresetAdd.setOnClickListener(clickButton);
    		tvPresetDel.setOnClickListener(clickButton);
    		tvPresetQuit.setOnClickListener(clickButton);
    	}
    	else {
    		TextView tvPreset1 = (TextView) findViewById(R.id.tvPreset1);
    		TextView tvPreset2 = (TextView) findViewById(R.id.tvPreset2);
    		TextView tvPreset3 = (TextView) findViewById(R.id.tvPreset3);
    		TextView tvPreset4 = (TextView) findViewById(R.id.tvPreset4);
    		TextView tvPreset5 = (TextView) findViewById(R.id.tvPreset5);
    		TextView tvPreset6 = (TextView) findViewById(R.id.tvPreset6);
    		
    		// Outer buttons use the left and right end styles and the middle four the middle
    		// style; the one equal to iPreset uses the on style and colour.
    		tvPreset1.setBackgroundResource(iPreset == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
    		tvPreset1.setTextColor(iPreset == 1 ? textColorBtnOn : textColorBtnOff);
    		tvPreset2.setBackgroundResource(iPreset == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
    		tvPreset2.setTextColor(iPreset == 2 ? textColorBtnOn : textColorBtnOff);
    		tvPreset3.setBackgroundResource(iPreset == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
    		tvPreset3.setTextColor(iPreset == 3 ? textColorBtnOn : textColorBtnOff);
    		tvPreset4.setBackgroundResource(iPreset == 4 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
    		tvPreset4.setTextColor(iPreset == 4 ? textColorBtnOn : textColorBtnOff);
    		tvPreset5.setBackgroundResource(iPreset == 5 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
    		tvPreset5.setTextColor(iPreset == 5 ? textColorBtnOn : textColorBtnOff);
    		tvPreset6.setBackgroundResource(iPreset == 6 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
    		tvPreset6.setTextColor(iPreset == 6 ? textColorBtnOn : textColorBtnOff);

    		tvPreset1.setOnClickListener(clickButton);
    		tvPreset1.setOnLongClickListener(longClickButton);
    		tvPreset2.setOnClickListener(clickButton);
    		tvPreset2.setOnLongClickListener(longClickButton);
    		tvPreset3.setOnClickListener(clickButton);
    		tvPreset3.setOnLongClickListener(longClickButton);
    		tvPreset4.setOnClickListener(clickButton);
    		tvPreset4.setOnLongClickListener(longClickButton);
    		tvPreset5.setOnClickListener(clickButton);
    		tvPreset5.setOnLongClickListener(longClickButton);
    		tvPreset6.setOnClickListener(clickButton);
    		tvPreset6.setOnLongClickListener(longClickButton);
    	}

	}
	
	/**
	 * Lets the device side set the highlighted preset; it redraws without sending anything.
	 */
	public void setPresetBtn(int i) {
		iPreset = i;
		updatePresetBtn();
	}

	/**
	 * Sends the command only when a different preset is chosen, so tapping the highlighted preset
	 * again sends nothing. Long presses go through the same check.
	 */
	private void clickPresetBtn(int iPre, int cmd) {
		if (iPreset != iPre) {
			setPresetBtn(iPre);
			cb.clickSetPtzCommand(cmd);
		}
	}

    /* IR Intensity */
    
	private void showIRIntensityPanel() {
		// Opening highlights the last known value and asks the device for the current one.
		if (false == PtzSetupShowFlag) {
			checkPtzSetupPanel(0);
			return;
		}
		checkPtzSetupPanel(2004);
		updateIRIntensityBtn();
		cb.getIRIntensity();
	}

	/**
	 * Returns early when the IR bar is not in the current layout. Only values 0, 5 and 10 have a
	 * highlighted button.
	 */
	public void updateIRIntensityBtn() {
		ImageView ivIRI_Off = (ImageView) findViewById(R.id.ivIRI_Off);
		if (null == ivIRI_Off) {
			return;
		}
		ivIRI_Off.setBackgroundResource((o.IRIntensityValue == 0) ? R.drawable.btn_ptz_left_on_lite : R.drawable.btn_ptz_left_off);
		ivIRI_Off.setOnClickListener(clickButton);

		ImageView ivIRI_Normal = (ImageView) findViewById(R.id.ivIRI_Normal);
		ivIRI_Normal.setBackgroundResource((o.IRIntensityValue == 5) ? R.drawable.btn_ptz_middle_on_lite : R.drawable.btn_ptz_middle_off);
		ivIRI_Normal.setOnClickListener(clickButton);

		ImageView ivIRI_Enhence = (ImageView) findViewById(R.id.ivIRI_Enhence);
		ivIRI_Enhence.setBackgroundResource((o.IRIntensityValue == 10) ? R.drawable.btn_ptz_right_on_lite : R.drawable.btn_ptz_right_off);
		ivIRI_Enhence.setOnClickListener(clickButton);

		updateIRControlBtn();
	}

	/**
	 * Choosing the current value sends nothing, and 10 asks for confirmation first.
	 */
	private void SetIRI(int value) {
		if (value == o.IRIntensityValue) {
			return;
		}
		if (value == 10) {
			IRI_EnhanceConfirm();
		} else {
			cb.setIRIntensity(value);
		}
	}

	/**
	 * Only the Yes button sends level 10; No just closes the dialog.
	 */
	private void IRI_EnhanceConfirm() {
		PelmetraLib.NewAlertDialogBuilder(this)
			.setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(R.string.alert)
			.setMessage(R.string.irienhance)
			.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {}
			})
			.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					cb.setIRIntensity(10);
				}
			})
			.show();
	}
	
	/**
	 * Opening highlights the current duration; closing resets all sub-panels.
	 */
	private void showAlarmOutDurationPanel() {
		if (false == PtzSetupShowFlag) {
			checkPtzSetupPanel(0);
			return;
		}
		checkPtzSetupPanel(2019);
		updateAlarmOutDurationBtn();
	}

	/**
	 * Returns early when the duration bar is not in the layout. Each button gets the on background
	 * and white icon when it matches iAlarmoutDuration.
	 */
	private void updateAlarmOutDurationBtn() {
		ImageView ivAlarmOutDur03s = (ImageView) findViewById(R.id.ivAlarmOutDur03s);
		if (null == ivAlarmOutDur03s) {
			return;
		}
		ivAlarmOutDur03s.setBackgroundResource(iAlarmoutDuration == 3
				? R.drawable.btn_ptz_left_on
				: R.drawable.btn_ptz_left_off);
		ivAlarmOutDur03s.setImageResource(iAlarmoutDuration == 3
				? R.drawable.ptz_alarmoutdur_03s_w
				: R.drawable.ptz_alarmoutdur_03s);
		ivAlarmOutDur03s.setOnClickListener(clickButton);

		ImageView ivAlarmOutDur05s = (ImageView) findViewById(R.id.ivAlarmOutDur05s);
		ivAlarmOutDur05s.setBackgroundResource(iAlarmoutDuration == 5
				? R.drawable.btn_ptz_middle_on
				: R.drawable.btn_ptz_middle_off);
		ivAlarmOutDur05s.setImageResource(iAlarmoutDuration == 5
				? R.drawable.ptz_alarmoutdur_05s_w
				: R.drawable.ptz_alarmoutdur_05s);
		ivAlarmOutDur05s.setOnClickListener(clickButton);

		ImageView ivAlarmOutDur10s = (ImageView) findViewById(R.id.ivAlarmOutDur10s);
		ivAlarmOutDur10s.setBackgroundResource(iAlarmoutDuration == 10
				? R.drawable.btn_ptz_middle_on
				: R.drawable.btn_ptz_middle_off);
		ivAlarmOutDur10s.setImageResource(iAlarmoutDuration == 10
				? R.drawable.ptz_alarmoutdur_10s_w
				: R.drawable.ptz_alarmoutdur_10s);
		ivAlarmOutDur10s.setOnClickListener(clickButton);

		ImageView ivAlarmOutDur20s = (ImageView) findViewById(R.id.ivAlarmOutDur20s);
		ivAlarmOutDur20s.setBackgroundResource(iAlarmoutDuration == 20
				? R.drawable.btn_ptz_middle_on
				: R.drawable.btn_ptz_middle_off);
		ivAlarmOutDur20s.setImageResource(iAlarmoutDuration == 20
				? R.drawable.ptz_alarmoutdur_20s_w
				: R.drawable.ptz_alarmoutdur_20s);
		ivAlarmOutDur20s.setOnClickListener(clickButton);

		ImageView ivAlarmOutDur30s = (ImageView) findViewById(R.id.ivAlarmOutDur30s);
		ivAlarmOutDur30s.setBackgroundResource(iAlarmoutDuration == 30
				? R.drawable.btn_ptz_middle_on
				: R.drawable.btn_ptz_middle_off);
		ivAlarmOutDur30s.setImageResource(iAlarmoutDuration == 30
				? R.drawable.ptz_alarmoutdur_30s_w
				: R.drawable.ptz_alarmoutdur_30s);
		ivAlarmOutDur30s.setOnClickListener(clickButton);

		ImageView ivAlarmOutDur00s = (ImageView) findViewById(R.id.ivAlarmOutDur00s);
		ivAlarmOutDur00s.setBackgroundResource(iAlarmoutDuration == 0
				? R.drawable.btn_ptz_right_on
				: R.drawable.btn_ptz_right_off);
		ivAlarmOutDur00s.setImageResource(iAlarmoutDuration == 0
				? R.drawable.ptz_alarmoutdur_00s_w
				: R.drawable.ptz_alarmoutdur_00s);
		ivAlarmOutDur00s.setOnClickListener(clickButton);
	}

	/**
	 * Only a change is sent. The alarm-out button then shows its active icon in both orientations.
	 */
	private void clickAlarmOutDurationBtn(int iSecond) {
		if (iAlarmoutDuration != iSecond) {
			iAlarmoutDuration = iSecond;
			
			cb.clickAlarmOutDuration(iAlarmoutDuration);
			
			ImageButton ibAquipCtrlAlarmOutL = (ImageButton) findViewById(2019);
			if (null != ibAquipCtrlAlarmOutL) {
				ibAquipCtrlAlarmOutL.setImageResource(R.drawable.ptz_alarmout_r);
			}
			ImageButton ibAquipCtrlAlarmOutP = (ImageButton) findViewById(2002019);
			if (null != ibAquipCtrlAlarmOutP) {
				ibAquipCtrlAlarmOutP.setImageResource(R.drawable.ptz_alarmout_r);
			}
			
			updateAlarmOutDurationBtn();
		}
	}

	/**
	 * Applies a duration reported by the device without sending anything; -1 shows the _b icon.
	 */
	public void setAlarmOutDurationBtn(int iSecond) {
		LOG(TypeDefine.LL.V, "setAlarmOutDurationBtn() iSecond=" + iSecond);
		iAlarmoutDuration = iSecond;
		
		ImageButton ibAquipCtrlAlarmOutL = (ImageButton) findViewById(2019);
		if (null != ibAquipCtrlAlarmOutL) {
			ibAquipCtrlAlarmOutL.setImageResource(iAlarmoutDuration == -1 ? R.drawable.ptz_alarmout_b : R.drawable.ptz_alarmout_r);
		}
		ImageButton ibAquipCtrlAlarmOutP = (ImageButton) findViewById(2002019);
		if (null != ibAquipCtrlAlarmOutP) {
			ibAquipCtrlAlarmOutP.setImageResource(iAlarmoutDuration == -1 ? R.drawable.ptz_alarmout_b : R.drawable.ptz_alarmout_r);
		}
		
		updateAlarmOutDurationBtn();
	}
	
	/**
	 * Toggles the alarm-out state of o, updates both orientation icons, and sends the new state.
	 */
	private void SetAlarmOut() {
		o.myAlarmOutOn = !o.myAlarmOutOn;
		
		ImageButton ibAquipCtrlAlarmOutL = (ImageButton) findViewById(2019);
		if (null != ibAquipCtrlAlarmOutL) {
			ibAquipCtrlAlarmOutL.setImageResource(o.myAlarmOutOn ? R.drawable.ptz_alarmout_r : R.drawable.ptz_alarmout);
		}
		ImageButton ibAquipCtrlAlarmOutP = (ImageButton) findViewById(2002019);
		if (null != ibAquipCtrlAlarmOutP) {
			ibAquipCtrlAlarmOutP.setImageResource(o.myAlarmOutOn ? R.drawable.ptz_alarmout_r : R.drawable.ptz_alarmout_w);
		}
		
		cb.clickSetAlarmOut(o.myAlarmOutOn);
	}
	
    /* Swipe */
    
	private void SetPtzSwipe(boolean enable) {
		// enable true toggles swipe PTZ and shows a toast; false forces it off and greys out the
		// buttons. Either way the gesture zoom overlay is offered only while swipe PTZ is off.
		ImageButton ibAquipCtrlSwipePtzL = (ImageButton) findViewById(2026);
		ImageButton ibAquipCtrlSwipePtzP = (ImageButton) findViewById(2002026);
		if (enable) {
			PtzOn = !PtzOn;
			if (null != ibAquipCtrlSwipePtzL) {
				ibAquipCtrlSwipePtzL.setImageResource(PtzOn ? R.drawable.ptz_swipe_r : R.drawable.ptz_swipe);
				ibAquipCtrlSwipePtzL.setEnabled(true);
			}
			if (null != ibAquipCtrlSwipePtzP) {
				ibAquipCtrlSwipePtzP.setImageResource(PtzOn ? R.drawable.ptz_swipe_r : R.drawable.ptz_swipe_w);
				ibAquipCtrlSwipePtzP.setEnabled(true);
			}
			
			PelmetraLib.showToast(mContext, PtzOn ? R.string.ptzOn : R.string.ptzOff);
		} else {
			PtzOn = false;
			if (null != ibAquipCtrlSwipePtzL) {
				ibAquipCtrlSwipePtzL.setImageResource(R.drawable.ptz_swipe_g);
				ibAquipCtrlSwipePtzL.setEnabled(false);
			}
			if (null != ibAquipCtrlSwipePtzP) {
				ibAquipCtrlSwipePtzP.setImageResource(R.drawable.ptz_swipe_g);
				ibAquipCtrlSwipePtzP.setEnabled(false);
			}
		}
		setGesturePanel(!PtzOn);
	}

	
    /* Quick PTZ */
    
	private void SetQuickPTZ() {
		// Toggles Quick PTZ on o, shows or hides its touch overlay, and confirms with a toast.
		o.myQuickPtzOn = !o.myQuickPtzOn;
		
		ImageButton ibAquipCtrlQPtzL = (ImageButton) findViewById(2027);
		if (null != ibAquipCtrlQPtzL) {
			ibAquipCtrlQPtzL.setImageResource(o.myQuickPtzOn ? R.drawable.ptz_quick_ptz_r : R.drawable.ptz_quick_ptz);
		}
		ImageButton ibAquipCtrlQPtzP = (ImageButton) findViewById(2002027);
		if (null != ibAquipCtrlQPtzP) {
			ibAquipCtrlQPtzP.setImageResource(o.myQuickPtzOn ? R.drawable.ptz_quick_ptz_r : R.drawable.ptz_quick_ptz_w);
		}
		ivQuickPTZ.setVisibility(o.myQuickPtzOn?View.VISIBLE:View.GONE);
		PelmetraLib.showToast(mContext, o.myQuickPtzOn ? R.string.quickPtzOn : R.string.quickPtzOff);
	}

	
    /* Face Recognition */
    
	private void SetFaceRecognition() {
		// Toggles face recognition on o and updates both orientation icons before sending.
		o.myFaceRecogOn = !o.myFaceRecogOn;
		
		ImageButton ibAquipCtrlFaceRecogL = (ImageButton) findViewById(1999);
		if (null != ibAquipCtrlFaceRecogL) {
			ibAquipCtrlFaceRecogL.setImageResource(o.myFaceRecogOn ? R.drawable.ptz_face_r : R.drawable.ptz_face);
		}
		ImageButton ibAquipCtrlFaceRecogP = (ImageButton) findViewById(2001999);
		if (null != ibAquipCtrlFaceRecogP) {
			ibAquipCtrlFaceRecogP.setImageResource(o.myFaceRecogOn ? R.drawable.ptz_face_r : R.drawable.ptz_face_w);
		}
		
		// 35: face detection on, 36: face detection off
		cb.clickSetPtzCommand(o.myFaceRecogOn ? 35 : 36);
	}
	
	
    /* DPTZ */
    
	private void setDPTZ_OFF() {
		// Turns DPTZ off only when the device has DPTZ and it is on.
		if (o.myPtzDPTZ && o.myPtzDPTZOn) {
			SetDPTZ();
		}
	}

	/**
	 * Turning DPTZ on also turns swipe PTZ on if it is off; with NvrPtzSwipeForDPTZ set, turning
	 * DPTZ off forces swipe off.
	 */
	private void SetDPTZ() {
		o.myPtzDPTZOn = !o.myPtzDPTZOn;
		showDPTZ_Btns();
		
		cb.clickSetDPTZ(o.myPtzDPTZOn);
		
		if (o.myPtzDPTZOn && !PtzOn) {
			SetPtzSwipe(true);
		} else {
			if (NvrPtzSwipeForDPTZ && !o.myPtzDPTZOn) {
				SetPtzSwipe(false);
			}
		}
	}
	
	public void showDPTZ_Btns() {
		ImageButton ibAquipCtrlDptzL = (ImageButton) findViewById(2009);
		if (null != ibAquipCtrlDptzL) {
			ibAquipCtrlDptzL.setImageResource(o.myPtzDPTZOn ? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz);
		}
		ImageButton ibAquipCtrlDptzP = (ImageButton) findViewById(2002009);
		if (null != ibAquipCtrlDptzP) {
			ibAquipCtrlDptzP.setImageResource(o.myPtzDPTZOn ? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz_w);
		}
	}
	
	
    /* Frame Rate */
    
	public void showFrameRateBtn() {
		// Value 1 shows the normal icon and any other value the red one.
		ImageButton ibAquipCtrlFrameRateL = (ImageButton) findViewById(2030);
		if (null != ibAquipCtrlFrameRateL) {
			ibAquipCtrlFrameRateL.setImageResource(o.FrameRateControlValue == 1 ? R.drawable.ptz_frame_rate_ctrl : R.drawable.ptz_frame_rate_ctrl_r);
		}
		ImageButton ibAquipCtrlFrameRateP = (ImageButton) findViewById(2002030);
		if (null != ibAquipCtrlFrameRateP) {
			ibAquipCtrlFrameRateP.setImageResource(o.FrameRateControlValue == 1 ? R.drawable.ptz_frame_rate_ctrl_w : R.drawable.ptz_frame_rate_ctrl_r);
		}
	}
	
	private void SetFrameRateControl() {
		cb.clickSetFrameRateControl();
	}
	

    /* Record */
    
	private void SetRecord() {
		// Toggles manual recording and redraws the icons before sending, so the button changes
		// even before the device answers.
		bRecord = !bRecord;
		updateRecordBtn();

		cb.clickSetRecord(bRecord);
	}

	public void updateRecordBtn() {
		ImageButton ibAquipCtrlRecordL = (ImageButton) findViewById(2022);
		if (null != ibAquipCtrlRecordL) {
			ibAquipCtrlRecordL.setImageResource(bRecord ? R.drawable.ptz_manual_record_r : R.drawable.ptz_manual_record);
		}
		ImageButton ibAquipCtrlRecordP = (ImageButton) findViewById(2002022);
		if (null != ibAquipCtrlRecordP) {
			ibAquipCtrlRecordP.setImageResource(bRecord ? R.drawable.ptz_manual_record_r : R.drawable.ptz_manual_record_w);
		}
	}


    /* IR Control */
    
	private void SetIRControl() {
		// The try covers a null or empty myPtzIRControlOn; then only the icon refresh and the
		// callback run.
		try {
			o.myPtzIRControlOn[0] = !o.myPtzIRControlOn[0];
		} catch (Exception e) {}
		updateIRControlBtn();

		cb.clickSetIRControl();
	}

	/**
	 * A null or empty myPtzIRControlOn counts as off.
	 */
	public void updateIRControlBtn() {
		boolean irOn = false;
		try {
			irOn = o.myPtzIRControlOn[0];
		} catch (Exception e) {}
		
		ImageButton ibAquipCtrlIRControlL = (ImageButton) findViewById(2004);
		if (null != ibAquipCtrlIRControlL) {
			ibAquipCtrlIRControlL.setImageResource(irOn ? R.drawable.ptz_ircontrol_r : R.drawable.ptz_ircontrol);
		}
		ImageButton ibAquipCtrlIRControlP = (ImageButton) findViewById(2002004);
		if (null != ibAquipCtrlIRControlP) {
			ibAquipCtrlIRControlP.setImageResource(irOn ? R.drawable.ptz_ircontrol_r : R.drawable.ptz_ircontrol_w);
		}
	}
	
	
    /* Focus Zone */
    
	private void SetFocusZone() {
		// Always shows the active icon; nothing in this class resets it.
		ImageButton ibAquipCtrlFocusZoneL = (ImageButton) findViewById(2029);
		if (null != ibAquipCtrlFocusZoneL) {
			ibAquipCtrlFocusZoneL.setImageResource(R.drawable.ptz_focus_zone_r);
		}
		ImageButton ibAquipCtrlFocusZoneP = (ImageButton) findViewById(2002029);
		if (null != ibAquipCtrlFocusZoneP) {
			ibAquipCtrlFocusZoneP.setImageResource(R.drawable.ptz_focus_zone_r);
		}
		
		cb.clickSetFocusZone();
	}
	
	
    /* HA */
    
	private void showHaPanel() {
		// Opening loads the page through setHA; closing resets all sub-panels, which also hides
		// the WebView.
		if (false == PtzSetupShowFlag) {
			checkPtzSetupPanel(0);
			return;
		}
		checkPtzSetupPanel(2024);
		setHA();
	}
	
	/**
	 * Turns alert() calls of the page into dialogs. result.confirm() resolves the call at once, so
	 * the script continues without waiting for the dialog.
	 */
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			LOG(TypeDefine.LL.V, "from HA web alert -> " + message);
			PelmetraLib.NewAlertDialogBuilder(mContext)
				.setIcon(R.drawable.ic_dialog_alert_holo_light).setTitle(R.string.alert).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
			// Returning true tells the WebView the alert was handled here.
			result.confirm();
			return true;
		}
	}
	
	/**
	 * Loads the local page at mHA.HA_Path into the setup bar's WebView and exposes an object named
	 * android with setHide and init to its script. Does nothing while mHA is null or disabled.
	 */
	private void setHA() {
		if(mHA != null && mHA.HA_Enable) {
			LOG(TypeDefine.LL.V, "HA_Path = " + mHA.HA_Path);
			try {
				mWebViewHA = (WebView) findViewById(R.id.WebViewHA);
				mWebViewHA.setBackgroundColor(0);
				mWebViewHA.getSettings().setJavaScriptEnabled(true);
				mWebViewHA.setWebChromeClient(new MyWebChromeClient());
				mWebViewHA.getSettings().setAllowUniversalAccessFromFileURLs(true);
				mWebViewHA.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						// only local HA pages receive the camera login
						if (url == null || !url.startsWith("file:")) return;
						// hand the camera login to the HA page as escaped JS string literals
						String script = "CamURI = " + JSONObject.quote(String.valueOf(o.URI)) + ";";
						// String.valueOf turns a null field into the text null instead of
						// throwing.
						script = script + "CamUserName = " + JSONObject.quote(String.valueOf(o.Username)) + ";";
						script = script + "CamPassword = " + JSONObject.quote(String.valueOf(o.Password)) + ";";
						// Runs the assignments in the page's global scope once it has loaded.
						mWebViewHA.loadUrl("javascript:(function(){" + script + "})()");
					}
					
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						// A load error shows a toast and closes the bar through the handler.
						PelmetraLib.showToast(mContext, R.string.connect_error_text);
						hideWebViewHA();
					}
				});
				// Page code calls these methods off the UI thread, which is why setHide goes
				// through handlerHideHA.
				mWebViewHA.addJavascriptInterface(new Object() {
					@JavascriptInterface
					public void setHide() {
						hideWebViewHA();
					}
					
					@JavascriptInterface
					public void init(int width, int height, String info) {
						// Stores the size the page reports; errors, such as mHA being cleared
						// meanwhile, are ignored.
						try {
							mHA.HA_Width = width;
							mHA.HA_Height = height;
							LOG(TypeDefine.LL.V, "init().... " + mHA.HA_Width + "x" + mHA.HA_Height + "  " + info);
						} catch (Exception e) {
						}
					}
				}, "android");
				mWebViewHA.loadUrl("file:///" + mHA.HA_Path);
				mWebViewHA.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				// Any failure while setting up the WebView closes the bar.
				hideWebViewHA();
			}
		}
		LOG(TypeDefine.LL.V, "setHA()....");
	}
	
	/**
	 * Posts to handlerHideHA so it can be called from any thread.
	 */
	private void hideWebViewHA() {
		handlerHideHA.sendEmptyMessage(0);
	}
	
	/**
	 * IP cameras get profile or resolution buttons; other devices get Sub, Live and Record stream
	 * buttons. The button matching HighResolution, or IpcamProfileUse for profiles, is drawn as
	 * on.
	 */
	private void updateStreamTypeBtn() {
		TextView tvSubStream = (TextView) findViewById(R.id.tvSubStream);
		TextView tvLiveStream = (TextView) findViewById(R.id.tvLiveStream);
		TextView tvRecordStream = (TextView) findViewById(R.id.tvRecordStream);
		TextView tv1080P = (TextView) findViewById(R.id.tvVR1080P);
		TextView tv720P = (TextView) findViewById(R.id.tvVR720P);
		TextView tvVGA = (TextView) findViewById(R.id.tvVRVGA);	// or D1
		TextView tvQVGA = (TextView) findViewById(R.id.tvVRQVGA);	// or CIF
		
		// Read once here; clickStreamTypeBtn has already stored the new choice before it calls
		// this method.
		String HighResolution = o.HighResolution;
        
		if(o.IsIPCam) {
			tvSubStream.setVisibility(View.GONE);
			tvLiveStream.setVisibility(View.GONE);
			tvRecordStream.setVisibility(View.GONE);
			// The four profile buttons show Profile1..Profile4 and match IpcamProfileUse 1..4.
			// APPProfileMode "1" hides the last two.
			if(o.IsIpcamProfile) {
				tv1080P.setText("Profile1");
				tv1080P.setVisibility(View.VISIBLE);
				tv1080P.setBackgroundResource(o.IpcamProfileUse == 1 ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
				tv1080P.setTextColor(o.IpcamProfileUse == 1 ? textColorBtnOn : textColorBtnOff);
				tv1080P.setOnClickListener(clickButton);
				
				tv720P.setText("Profile2");
				tv720P.setVisibility(View.VISIBLE);
				tv720P.setBackgroundResource(o.IpcamProfileUse == 2 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
				tv720P.setTextColor(o.IpcamProfileUse == 2 ? textColorBtnOn : textColorBtnOff);
				tv720P.setOnClickListener(clickButton);
				
				tvVGA.setText("Profile3");
				if(o.APPProfileMode.equals("1"))
					tvVGA.setVisibility(View.GONE);
				else
					tvVGA.setVisibility(View.VISIBLE);
				tvVGA.setBackgroundResource(o.IpcamProfileUse == 3 ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
				tvVGA.setTextColor(o.IpcamProfileUse == 3 ? textColorBtnOn : textColorBtnOff);
				tvVGA.setOnClickListener(clickButton);
				
				tvQVGA.setText("Profile4");
				if(o.APPProfileMode.equals("1"))
					tvQVGA.setVisibility(View.GONE);
				else
					tvQVGA.setVisibility(View.VISIBLE);
				tvQVGA.setBackgroundResource(o.IpcamProfileUse == 4 ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
				tvQVGA.setTextColor(o.IpcamProfileUse == 4 ? textColorBtnOn : textColorBtnOff);
				tvQVGA.setOnClickListener(clickButton);
			} else {
				// Each resolution button appears only when VideoResolution lists it. For example
				// "HD1080P,VGA" shows 1080P in the left-end style and VGA in the middle style, and
				// no QVGA button.
				String VideoResolution = o.VideoResolution;
				
				/** * Resolution */
				boolean resolutionOn = false;
				if(VideoResolution.indexOf("HD1080P") != -1) {
					tv1080P.setVisibility(View.VISIBLE);
					tv1080P.setBackgroundResource(HighResolution.equals("HD1080P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
					tv1080P.setTextColor(HighResolution.equals("HD1080P") ? textColorBtnOn : textColorBtnOff);
					tv1080P.setOnClickListener(clickButton);
					resolutionOn = true;
				}
				// 720P uses the left-end style when no 1080P button was shown before it.
				if(VideoResolution.indexOf("HD720P") != -1) {
					tv720P.setVisibility(View.VISIBLE);
					if(resolutionOn)
						tv720P.setBackgroundResource(HighResolution.equals("HD720P") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
					else
						tv720P.setBackgroundResource(HighResolution.equals("HD720P") ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
					tv720P.setTextColor(HighResolution.equals("HD720P") ? textColorBtnOn : textColorBtnOff);
					tv720P.setOnClickListener(clickButton);
					resolutionOn = true;
				}
				// VGA is looked for as "VGA," or ",VGA". The same button is relabelled D1 when D1
				// is listed instead.
				if(VideoResolution.indexOf("VGA,") != -1 || VideoResolution.indexOf(",VGA") != -1 || 
					VideoResolution.indexOf("D1,") != -1 || VideoResolution.indexOf(",D1") != -1) {
					tvVGA.setVisibility(View.VISIBLE);
					if(resolutionOn)
						tvVGA.setBackgroundResource((HighResolution.equals("VGA") || HighResolution.equals("D1")) ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
					else
						tvVGA.setBackgroundResource((HighResolution.equals("VGA") || HighResolution.equals("D1")) ? R.drawable.btn_ptz_left_on : R.drawable.btn_ptz_left_off);
					tvVGA.setTextColor((HighResolution.equals("VGA") || HighResolution.equals("D1")) ? textColorBtnOn : textColorBtnOff);
					tvVGA.setOnClickListener(clickButton);
					if(VideoResolution.indexOf("D1,") != -1 || VideoResolution.indexOf(",D1") != -1)
						tvVGA.setText("D1");
				}				
				// QVGA and CIF share the right-end button, labelled CIF when CIF is listed.
				if(VideoResolution.indexOf("QVGA") != -1 || VideoResolution.indexOf("CIF") != -1) {
					tvQVGA.setVisibility(View.VISIBLE);
					// QVGA also shows as on when HighResolution is the text "false".
					tvQVGA.setBackgroundResource((HighResolution.equals("QVGA") || HighResolution.equals("CIF") || HighResolution.equals("false")) ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
					tvQVGA.setTextColor((HighResolution.equals("QVGA") || HighResolution.equals("CIF") || HighResolution.equals("false")) ? textColorBtnOn : textColorBtnOff);
					tvQVGA.setOnClickListener(clickButton);
					if(VideoResolution.indexOf("CIF") != -1)
						tvQVGA.setText("CIF");
				}
			}
		} else {
			tv1080P.setVisibility(View.GONE);
			tv720P.setVisibility(View.GONE);
			tvVGA.setVisibility(View.GONE);
			tvQVGA.setVisibility(View.GONE);
			
			tvSubStream.setVisibility(View.VISIBLE);
			tvRecordStream.setVisibility(View.VISIBLE);
			
			// Live is offered only for NVRs with live stream support, or devices with NVR stream
			// support. Sub shows as on whenever neither Record nor Live is selected.
			if((o.IsNVR && o.IsSupportLiveStream) || o.IsSupportNvrStream) {
				tvLiveStream.setVisibility(View.VISIBLE);
				tvLiveStream.setBackgroundResource(HighResolution.equals("Live") ? R.drawable.btn_ptz_middle_on : R.drawable.btn_ptz_middle_off);
				tvLiveStream.setTextColor(HighResolution.equals("Live") ? textColorBtnOn : textColorBtnOff);
				tvLiveStream.setOnClickListener(clickButton);
			}
			else
				tvLiveStream.setVisibility(View.GONE);
			
			tvSubStream.setBackgroundResource((HighResolution.equals("Record") || HighResolution.equals("Live")) ? R.drawable.btn_ptz_left_off : R.drawable.btn_ptz_left_on);
			tvSubStream.setTextColor((HighResolution.equals("Record") || HighResolution.equals("Live")) ? textColorBtnOff : textColorBtnOn);
			tvSubStream.setOnClickListener(clickButton);
			
			tvRecordStream.setBackgroundResource(HighResolution.equals("Record") ? R.drawable.btn_ptz_right_on : R.drawable.btn_ptz_right_off);
			tvRecordStream.setTextColor(HighResolution.equals("Record") ? textColorBtnOn : textColorBtnOff);
			tvRecordStream.setOnClickListener(clickButton);
		}
	}
	
	/**
	 * Non-profile devices have VGA turned into D1, and QVGA into CIF, when the device lists only
	 * the latter. Nothing is sent when the choice is unchanged.
	 */
	private void clickStreamTypeBtn(String type) {
		if(!o.IsIPCam || !o.IsIpcamProfile) {
			if(type.equals("VGA")) {
				if(o.VideoResolution.indexOf("VGA,") != -1 || o.VideoResolution.indexOf(",VGA") != -1) {
					
				} else
					type = "D1";
			}
			if(type.equals("QVGA")) {
				if(o.VideoResolution.indexOf("QVGA") != -1) {
					
				} else
					type = "CIF";
			}
		}
			
		// Profile cameras store the index in Quality and set IpcamProfileUse to index plus 1, so
		// "2" selects profile 3.
		if(o.IsIPCam && o.IsIpcamProfile) {
			if(!o.Quality.equals(type)) {
				o.Quality = type;
				// Integer.parseInt throws on a non-numeric type; callers only pass "0".."3" on
				// this path.
				o.IpcamProfileUse = Integer.parseInt(o.Quality) + 1;
				
				cb.clickNewStreamType(type);
				
				// A new stream leaves gesture zoom, since the zoom copy holds a frame of the old
				// stream.
				if(IsGestureZoomFlag)
					showGestureZoomView(false);
				
				updateStreamTypeBtn();
			}
		} else {
			if(!o.HighResolution.equals(type)) {
				o.HighResolution = type;
				
				cb.clickNewStreamType(type);
				
				if(IsGestureZoomFlag)
					showGestureZoomView(false);
				
				updateStreamTypeBtn();
			}
		}
	}
	
	/**
	 * Re-selects a given type through the same path, so it sends only if it differs from the
	 * stored one.
	 */
	public void setBackStreamTypePrev(String type) {
		clickStreamTypeBtn(type);
	}
	
	/**
	 * Opening builds the EZum controls for the current channel and then places the bar.
	 */
	private void showEZumSetupPanel(int act) {
		if(PtzSetupShowFlag) {
			checkPtzSetupPanel(act);
			mUILib.GenEZumControlItems(getChannelNo(deviceId), act);
			tuneEZumSetupPanel(act, false);
		} else {
			checkPtzSetupPanel(0);
		}
	}
	
	/**
	 * Landscape only. The bar is hidden, then 100 ms later placed beside its button and clamped to
	 * the screen bottom; force first resets it to the default margins.
	 */
	public void tuneEZumSetupPanel(final int act, boolean force) {
		
		if(bPortrait)
			return;
		
		if(force) {
			setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
		}
		
		rlPtzSetupBar.setVisibility(View.INVISIBLE);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					ImageButton ib = (ImageButton) findViewById(act + 2000000);
					int[] location = new int[2];
			        ib.getLocationOnScreen(location);
			        
			        int panelHeight = rlPtzSetupBar.getHeight();
			        int screenHeight = ScreenHeight;
			        // For example a button at y 700, a 500 px panel and a 1080 px screen: 700 +
			        // 500 exceeds 1080, so the top becomes 580.
			        if(location[1] + panelHeight > screenHeight) {
			        	int top = screenHeight - panelHeight;
        				setViewMargins(rlPtzSetupBar, sc(150), top, sc(60), 0);
			        } else {
			        	setViewMargins(rlPtzSetupBar, sc(150), location[1], sc(60), 0);
			        }
				} catch (Exception e) {
					Log.e("GGG", "e=" + e.toString());
					e.printStackTrace();
				}
		        rlPtzSetupBar.setVisibility(View.VISIBLE);
			}
		}, 100);
	}
	
	/**
	 * Toggles the EZum buttons for the enlarged channel and rebuilds the PTZ panel, keeping the
	 * current page in portrait or the scroll offset in landscape.
	 */
	public void ShowEZumPtzBtns() {
		EZumShowOn[M_SINGLE_CH] = !EZumShowOn[M_SINGLE_CH];
		
		int act;
		if(bPortrait) {
			act = vpPtzControl.getCurrentItem();
		} else {
			act = svPtzControl_h.getScrollY();
		}
		
		if(bPortrait) {
		} else {
			// The landscape list is dimmed to 20% during the rebuild and restored once it has
			// scrolled back.
			svPtzControl_h.setAlpha(0.2F);
		}
		
		initPtzControlPanel();
		
		if(bPortrait) {
			vpPtzControl.setCurrentItem(act);
		} else {
			final int y = act;
			// Posted so scrollTo runs after the new content has been laid out.
			svPtzControl_h.post(new Runnable() {
				@Override
				public void run() {
					svPtzControl_h.scrollTo(0, y);
					svPtzControl_h.setAlpha(1.0F);
				}
			});
		}
		
		// refresh the recover button once the rebuilt panel is in place
		if(EZumShowOn[M_SINGLE_CH]) {
			// The recover button is refreshed 100 ms later, once the rebuilt panel contains it.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					updateEZumRecoverEn(M_SINGLE_CH);
				}
			}, 100);
		}
	}
	
	/**
	 * Only Yes resets the EZum settings; No just closes the dialog.
	 */
	private void dialogRecoverEZum() {
		PelmetraLib.NewAlertDialogBuilder(LiveViewMultiDevUI.this).setIcon(R.drawable.ic_dialog_alert_holo_light)
			.setTitle(R.string.alert).setMessage(R.string.ezumRecover)
			.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					RecoverEZumModify();
				}
			}).show();
	}
	
	/**
	 * Clears the recover flag, restores the original EZum value of o, and sends one reset CGI with
	 * every recorded code. For example codes 5 and 7 give command=reset&channel=2&data=5:a,7:b,
	 * with the pairs in map order.
	 */
	private void RecoverEZumModify() {
		int ch = getChannelNo(deviceId);
		EZumRecover[M_SINGLE_CH] = false;
		updateEZumRecoverEn(M_SINGLE_CH);
//		由原本的資料取出要進行修復的模組與指令值
		o.myEZum[ch - 1] = o.myEZumOrg[ch - 1];
		String key = o.MAC + "-" + ch;
		HashMap<String, String> datasMap = recoverEZum.get(key);
		// With nothing recorded for this channel no CGI is sent, though the flag and value were
		// already reset.
		if(datasMap == null) return;
		
		String cgi = "command=reset" + "&channel=" + ch + "&data=";
		boolean bFirst = true;
		for(Map.Entry<String, String> entry : datasMap.entrySet()) {
			if(bFirst) {
				bFirst = false;
			} else {
				cgi = cgi + ",";
			}
			cgi = cgi + entry.getKey() + ":" + entry.getValue();
		}
		
		mUILib.showPtzCmdAnim();
		
		cb.sendEZumCGI(cgi);
		
		// Storing null makes the next change start a fresh record.
		recoverEZum.put(key, null);
	}
	
	//更新EZumRecov，第一次會紀錄有進行修改，第二次不紀錄
	private void updateEZumRecover(String cgi, String data) {
		// The code is the third &-separated field of cgi without its code= prefix. Only the first
		// value for each code is kept, so a reset returns to the value before the first change. A
		// cgi with fewer than three fields throws and is logged.
		try {
			int channel = getChannelNo(deviceId);
			if(!EZumRecover[M_SINGLE_CH]) {
				EZumRecover[M_SINGLE_CH] = true;
				updateEZumRecoverEn(M_SINGLE_CH);
			}
			String[] cmdParams = cgi.split("&");
			
			String code = cmdParams[2].replace("code=", "");
			String key = o.MAC + "-" + channel;
			HashMap<String, String> datasMap = recoverEZum.get(key);
			if(datasMap == null) 
				datasMap = new HashMap<String, String>();
			if(datasMap.get(code) == null) {
				datasMap.put(code, data);
				recoverEZum.put(key, datasMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Enables or disables the recover button for the orientation in use; a button missing from the
	 * layout throws and is logged.
	 */
	private void updateEZumRecoverEn(int enPos) {
		try {
			boolean enable = EZumRecover[enPos];
			int img = enable ? R.drawable.ptz_ezum_recover : R.drawable.ptz_ezum_recover_d;
			if(bPortrait) {
				ImageButton ibEZumRecover = (ImageButton) findViewById(2032);
				ibEZumRecover.setEnabled(enable);
				ibEZumRecover.setImageResource(img);
			} else {
				ImageButton ibEZumRecover = (ImageButton) findViewById(2002032);
				ibEZumRecover.setEnabled(enable);
				ibEZumRecover.setImageResource(enable ? R.drawable.ptz_ezum_recover_w : R.drawable.ptz_ezum_recover_d);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//eZum 指令傳送
	public void SetEZumBarValue(String cgi, String value, String recover) {
		// A null value sends the CGI without storing it or recording it as a change.
		if(value != null) {
			o.myEZum[getChannelNo(deviceId) - 1] = value;
			updateEZumRecover(cgi, recover);
		}
		mUILib.showPtzCmdAnim();
		
		cb.sendEZumCGI(cgi);
	}

	/**
	 * RelayPanelShowFlag follows whether this sub-panel is open.
	 */
	private void showAlarmOutControlPanel() {
		if(PtzSetupShowFlag) {
			checkPtzSetupPanel(3001);
			RelayPanelShowFlag = true;
		} else {
			checkPtzSetupPanel(0);
			RelayPanelShowFlag = false;
		}
	}
	
	/**
	 * Opening also redraws the stream buttons for the current choice.
	 */
	private void showStreamTypePanel() {
		if(PtzSetupShowFlag) {
			checkPtzSetupPanel(2028);
			updateStreamTypeBtn();
		} else {
			checkPtzSetupPanel(0);
		}
	}
	
	/**
	 * Highlights the setup button equal to flag and shows its sub-panel while resetting all
	 * others; flag 0 resets every one. Each call of the six-argument overload handles one button.
	 */
	public void checkPtzSetupPanel(int flag) {
		LOG(TypeDefine.LL.V, "checkPtzSetupPanel(" + flag + ")...");
		// Stream Type
		checkPtzSetupPanel(flag, 2028, R.id.llStreamType, R.drawable.ptz_source, R.drawable.ptz_source_b, R.drawable.ptz_source_w);
	
		//ezum panel init img
		checkPtzSetupPanel(flag, 2033, R.id.llEzumPanel, R.drawable.ptz_ezum_day_night, R.drawable.ptz_ezum_day_night_b, R.drawable.ptz_ezum_day_night_w);
		checkPtzSetupPanel(flag, 2034, R.id.llEzumPanel, R.drawable.ptz_ezum_light_control, R.drawable.ptz_ezum_light_control_b, R.drawable.ptz_ezum_light_control_w);
		checkPtzSetupPanel(flag, 2036, R.id.llEzumPanel, R.drawable.ptz_ezum_optical, R.drawable.ptz_ezum_optical_b, R.drawable.ptz_ezum_optical_w);
		checkPtzSetupPanel(flag, 2035, R.id.llEzumPanel, R.drawable.ptz_ezum_noise, R.drawable.ptz_ezum_noise_b, R.drawable.ptz_ezum_noise_w);
		checkPtzSetupPanel(flag, 2037, R.id.llEzumPanel, R.drawable.ptz_ezum_color, R.drawable.ptz_ezum_color_b, R.drawable.ptz_ezum_color_w);
		checkPtzSetupPanel(flag, 2038, R.id.llEzumPanel, R.drawable.ptz_ezum_image_enhance, R.drawable.ptz_ezum_image_enhance_b, R.drawable.ptz_ezum_image_enhance_w);
//		Alarm Out
		checkPtzSetupPanel(flag, 2019, R.id.llAlarmOutDuration, R.drawable.ptz_alarmout, R.drawable.ptz_alarmout_b, R.drawable.ptz_alarmout_w);
//		Preset
		checkPtzSetupPanel(flag, 2012, R.id.llPreset, R.drawable.ptz_preset, R.drawable.ptz_preset_b, R.drawable.ptz_preset_w);
//		LED
		checkPtzSetupPanel(flag, 2005, R.id.llLEDLevel, R.drawable.ptz_led, R.drawable.ptz_led_b, R.drawable.ptz_led_w);
//		Shutter Level
		checkPtzSetupPanel(flag, 2023, R.id.llShutterLevel, R.drawable.ptz_shutter_level, R.drawable.ptz_shutter_level_b, R.drawable.ptz_shutter_level_w);
//		IR Control
		checkPtzSetupPanel(flag, 2004, R.id.llBbarIRI, R.drawable.ptz_ircontrol, R.drawable.ptz_ircontrol_b, R.drawable.ptz_ircontrol_w);
//		Home Automation
		checkPtzSetupPanel(flag, 2024, R.id.WebViewHA, R.drawable.ptz_home_auto, R.drawable.ptz_home_auto_b, R.drawable.ptz_home_auto_w);
		
		// The EZum sub-panel is always hidden here; GenEZumControlItems fills it after this call.
		LinearLayout llEzumSubPanel = (LinearLayout) findViewById(R.id.llEzumSubPanel);
		llEzumSubPanel.setVisibility(View.GONE);
		
	}
 
	/**
	 * Animate the given views and report the end of the animation through the AnimCallback
	 */
	private void startAnimationBC(final int v, int resAnim, View iv, View tv, final int Index) {
		// With no view the callback runs at once, so the flag still toggles. tv, the arrow, gets
		// the same animation but no listener.
		if (iv != null) {
			LOG(TypeDefine.LL.V, "startAnimationBC() v="+iv.getId()+", btnIndex="+v+", ptzBtnIndex="+Index);
			iv.setVisibility(View.VISIBLE);	
			Animation a = AnimationUtils.loadAnimation(LiveViewMultiDevUI.this, resAnim);
			a.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {}
				public void onAnimationEnd(Animation animation) {
					LOG(TypeDefine.LL.V, "onAnimationEnd() btnIndex="+v+", ptzBtnIndex="+Index);
					acb.onAminEnd(v, Index);
				}
				public void onAnimationRepeat(Animation animation) {}
			});
			iv.startAnimation(a);
		} else {
			LOG(TypeDefine.LL.V, "startAnimationBC() v=null, btnIndex="+v+", ptzBtnIndex="+Index);
			acb.onAminEnd(v, Index);
		} 

		
		if (tv != null) {
			Animation a = AnimationUtils.loadAnimation(LiveViewMultiDevUI.this, resAnim);
			tv.startAnimation(a);	
		} 
	}
				
	/**
	 * list is the portrait button id; 100000 plus list is its background highlight, and 2000000
	 * plus list the landscape button. The selected button gets image l, others DefaultV in
	 * portrait and r in landscape.
	 */
	public void checkPtzSetupPanel(int SubPtzBtnId, int list, int SubPtzPanel, int DefaultV, int l, int r) {
		try {
			ImageButton ibSetupBtn = (ImageButton) findViewById(list);
			ImageView ivSetupBtnBg = (ImageView) findViewById(100000+list);
			ImageButton iMultiPurpose = (ImageButton) findViewById(2000000+list);
			
			boolean ScanCh = false; 
			// ScanCh is true only for the button that was asked for.
			if (SubPtzBtnId == list)
				ScanCh = true;
						
			// The WebView is made invisible rather than gone, and its background is set
			// transparent.
			if (SubPtzPanel == R.id.WebViewHA)
			{
				WebView mWvHA = (WebView) findViewById(R.id.WebViewHA);
				mWvHA.setVisibility(ScanCh?View.VISIBLE:View.INVISIBLE);
				mWvHA.setBackgroundColor(Color.TRANSPARENT);
			}
			else if (SubPtzPanel == R.id.llEzumPanel)
			{
				// This panel is shown for the whole range of its commands
				boolean EzumShow = SubPtzBtnId >= 2033 && SubPtzBtnId <= 2038;
				((LinearLayout) findViewById(SubPtzPanel)).setVisibility(EzumShow?View.VISIBLE:View.GONE);
			}
			else
				((LinearLayout) findViewById(SubPtzPanel)).setVisibility(ScanCh?View.VISIBLE:View.INVISIBLE);
			
			
			// A sub-panel missing from the layout throws before this point, so that button's
			// highlights are skipped.
			if (ivSetupBtnBg != null)
			{
				ivSetupBtnBg.setVisibility(ScanCh?View.VISIBLE:View.INVISIBLE);
			}
			if (ibSetupBtn != null)
			{
				ibSetupBtn.setImageResource(ScanCh?l:DefaultV);
			}						
			if (iMultiPurpose != null)
			{
				iMultiPurpose.setImageResource(ScanCh?l:r);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Title of a child view: device title, plus channel title or channel number
	 */
	private String getChTitle(int idx) {
		// For a device with more than one video channel the title gets "-name" from ChannelTitle,
		// or "-CHn" when the name is null, "null" or empty; for example "Shop" channel 3 without a
		// name gives "Shop-CH3".
		String str = "";
		try {
			str = oo[idx].Title;
			// On an index error the exception is logged and the title built so far is returned.
			if (oo[idx].VideoChNum > 1) {
				String chStr = oo[idx].ChannelTitle[getChannelNo(idx)]; 
				if (chStr == null || chStr.equals("null") || chStr.equals(""))
					str += "-CH"+getChannelNo(idx);
				else
					str += "-"+chStr;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return str;
	}

	/**
	 * Open playback
	 */
	private void clickPlayback() {
		// Hands o to the playback screen through static fields and finishes this activity.
		isKeepNattConn = true;
		PlaybackCalendar.o = o;
		PlaybackCalendar.VideoChannel = 1;
		PlaybackCalendar.SelectedIndex = o.ListSelectedIndex;
		// CGI playback is used for every device that is not an IP camera.
		PlaybackCalendar.IsCGIPB = (o.IsIPCam == true)? false: true;
		IsHomeKey = false;
		startActivity(new Intent(mContext, PlaybackCalendar.class));
		finish();
	}
		
	/**
	 * Opens the quota configuration screen and finishes this one.
	 */
	private void gotoBuyQuota() {
		IsHomeKey = false;
		startActivity(new Intent(mContext, DeviceConfigEZ.class));
		finish();
	}
	
	private void clickIVS() {
		// Only super users and power users can open IVS.
		if (o.SuperFlag == false && o.PowerUserFlag == false) return;
		PelmetraLib.setLiveOO(o);
		IVS.inResult = null;
		IVS.mChannel = getChannelNo(deviceId);
		IsHomeKey = false;
		startActivity(new Intent(mContext, IVS.class));
		finish();
	}
	
	/**
	 * Passes o through static fields with keep-alive and multi-device mode set.
	 */
	private void clickAdvance() {
		MobileAdvance.o = o;
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = true;
		IsHomeKey = false;
		startActivity(new Intent(this, MobileAdvance.class));
		finish();
	}
	
	/**
	 * Same hand-over as clickAdvance, but to the rule engine.
	 */
	private void clickRuleEngine() {
		PelmetraLib.setLiveOO(o);
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = true;
		IsHomeKey = false;
		startActivity(new Intent(this, RuleEngine.class));
		finish();
	}
	/**
	 * Toggles the stream info table; showing it asks the Callback for message 1000.
	 */
	public void showInformation() {
    	DevInfoFlag = !DevInfoFlag;
    	tlStreamingInfo.setVisibility(DevInfoFlag?View.VISIBLE:View.GONE);
    	if (DevInfoFlag) {
    		cb.sendMessageHandler(1000);
    	}	    	
    }

	/**
	 * With a channel enlarged, toggles its recording; in cut mode it toggles the per-window record
	 * check boxes.
	 */
	private void clickLiveRecord() {
		// Once any record action happens, the frame handlers start drawing record indicators.
		CareLiveRecord = true;
		if (M_SINGLE_CH > 0) {
			LiveRecordSetCh(M_SINGLE_CH-1);
		} else {
			LiveRecordBtnShow(!LiveRecEdit);	
		}
	}
	
	/**
	 * Start or stop live recording of one channel
	 */
	private void LiveRecordSetCh(int idx) {
		// Before starting, a disabled channel is ignored unless there is only one child, and a
		// device that cannot record shows the onlySupportH264 toast.
		if(LiveRec[idx] == 0) {
			updateSingleChEnable();
			if(SingleChEnable[idx+1]==true||ChildNo<=1){
				if (!oo[idx].IsCanLiveRecord[idx]){
					PelmetraLib.showToast(LiveViewMultiDevUI.this,R.string.onlySupportH264);
					return;
				}
			}else{
				return;
			}
		}
		
		// Starting sets state 1 and schedules the stop after the preference duration; for example
		// "30" gives 30000 ms. Stopping sets 3, tells cb and drops the pending stop.
		if (LiveRec[idx] == 0) {
			LiveRec[idx] = 1;						
			ivLiveRecordingSingleCh.setVisibility(View.VISIBLE);			
			liveRecordHandler.sendEmptyMessageDelayed(idx, Integer.parseInt(PelmetraLib.pref_record_duration) * 1000);
			LiveRecApplyFlag = true;	
		} else {
			LiveRec[idx] = 3;	
			cb.clickRecorder(idx);				
			ivLiveRecordingSingleCh.setVisibility(View.GONE);						
			CloseLiveRecordHandler(idx);
		}
		updateLiveRecordBtn();
	}
	
	/**
	 * Red icon when a channel in view records: any channel in cut mode, only the enlarged one
	 * otherwise. The grey icon is shown during edit mode.
	 */
	public void updateLiveRecordBtn() {
		if (!LiveRecEdit) {
			boolean isDoingRecording = false;
			// Only the first ChildNo entries are checked.
			for (int i=0 ; i < ChildNo ; i++) {
				if (LiveRec[i] == 1 || LiveRec[i] == 2) {
					if (M_SINGLE_CH == 0 || M_SINGLE_CH == i+1) {
						isDoingRecording = true;
						break;
					}
				}				
			}
			ibRecorder.setImageResource(isDoingRecording? R.drawable.live_record_r: R.drawable.live_record);
			ibRecorder_h.setImageResource(isDoingRecording? R.drawable.live_record_r: R.drawable.live_record);
		} else {
			ibRecorder.setImageResource(R.drawable.live_record_g);
			ibRecorder_h.setImageResource(R.drawable.live_record_g);
		}
	}
	
	/**
	 * Messages carry the device index as what, so only that channel's pending stop is removed.
	 */
	public void CloseLiveRecordHandler(int bufindex){
		/* Drop the pending message of this channel */
		liveRecordHandler.removeMessages(bufindex);		
	}
	
	/**
	 * Rec button related pictures
	 */
	public void LiveRecordBtnShow(boolean bShow) {
		// Entering edit mode refreshes the enable flags first. Each window's mask and check box
		// are shown if ManualRecordEnable allows it, with the red check when that device records.
		LiveRecEdit = bShow;
		if(LiveRecEdit){	updateSingleChEnable(); }
		for (int i = 0 ; i < ChildNo ; i++) {			
			boolean b = bShow && ManualRecordEnable[i+1];
			boolean bRec = b && (LiveRec[i] > 0);
			LiveRecordCheckShow(i, b, bRec);
		}
		updateLiveRecordBtn();
	}
	
	/**
	 * Toggle recording of a channel, returns whether it was not recording before
	 */
	private boolean toggleLiveRecordCh(int ch) {
		// The return value is the state before the toggle, even when LiveRecordSetCh refused the
		// change.
		boolean bRec = (LiveRec[ch] > 0);
		LiveRecordSetCh(ch);
		return !bRec;
	}
	
	/**
	 * To pop up the recorded State and check the box
	 */
	private void LiveRecordCheckShow(int idx, boolean bShow, boolean bRec) {
		// Looks up the mask and check-box ids of the device's window in the current cut base and
		// orientation.
		int ch = getChId(idx); 
		int ImageID1 = 0;
		int ImageID2 = 0;
		// The ids are chosen by window position; for 6-cut the landscape or portrait set is used.
		switch (M_CUT_BASE) {
		case 4:
			switch(ch) {
			case 0:
				ImageID1 = R.id.ivNvr4CutCh1Mask;
				ImageID2 = R.id.ivNvr4CutCh1Check;
				break;
			case 1:
				ImageID1 = R.id.ivNvr4CutCh2Mask;
				ImageID2 = R.id.ivNvr4CutCh2Check;
				break;
			case 2:
				ImageID1 = R.id.ivNvr4CutCh3Mask;
				ImageID2 = R.id.ivNvr4CutCh3Check;
				break;
			case 3:
				ImageID1 = R.id.ivNvr4CutCh4Mask;
				ImageID2 = R.id.ivNvr4CutCh4Check;
				break;
			}
			break;
		case 6:
			switch(ch) {
			case 0:
				ImageID1 = !bPortrait?R.id.ivNvr6CutLandCh1Mask:R.id.ivNvr6CutPortCh1Mask;
				ImageID2 = !bPortrait?R.id.ivNvr6CutLandCh1Check:R.id.ivNvr6CutPortCh1Check;
				break;
			case 1:
				ImageID1 = !bPortrait?R.id.ivNvr6CutLandCh2Mask:R.id.ivNvr6CutPortCh2Mask;
				ImageID2 = !bPortrait?R.id.ivNvr6CutLandCh2Check:R.id.ivNvr6CutPortCh2Check;
				break;
			case 2:
				ImageID1 = !bPortrait?R.id.ivNvr6CutLandCh3Mask:R.id.ivNvr6CutPortCh3Mask;
				ImageID2 = !bPortrait?R.id.ivNvr6CutLandCh3Check:R.id.ivNvr6CutPortCh3Check;
				break;
			case 3:
				ImageID1 = !bPortrait?R.id.ivNvr6CutLandCh4Mask:R.id.ivNvr6CutPortCh4Mask;
				ImageID2 = !bPortrait?R.id.ivNvr6CutLandCh4Check:R.id.ivNvr6CutPortCh4Check;
				break;
			case 4:
				ImageID1 = !bPortrait?R.id.ivNvr6CutLandCh5Mask:R.id.ivNvr6CutPortCh5Mask;
				ImageID2 = !bPortrait?R.id.ivNvr6CutLandCh5Check:R.id.ivNvr6CutPortCh5Check;
				break;
			case 5:
				ImageID1 = !bPortrait?R.id.ivNvr6CutLandCh6Mask:R.id.ivNvr6CutPortCh6Mask;
				ImageID2 = !bPortrait?R.id.ivNvr6CutLandCh6Check:R.id.ivNvr6CutPortCh6Check;
				break;
			}
			break;
		case 9:
			switch(ch) {
			case 0:
				ImageID1 = R.id.ivNvr9CutCh1Mask;
				ImageID2 = R.id.ivNvr9CutCh1Check;
				break;
			case 1:
				ImageID1 = R.id.ivNvr9CutCh2Mask;
				ImageID2 = R.id.ivNvr9CutCh2Check;
				break;
			case 2:
				ImageID1 = R.id.ivNvr9CutCh3Mask;
				ImageID2 = R.id.ivNvr9CutCh3Check;
				break;
			case 3:
				ImageID1 = R.id.ivNvr9CutCh4Mask;
				ImageID2 = R.id.ivNvr9CutCh4Check;
				break;
			case 4:
				ImageID1 = R.id.ivNvr9CutCh5Mask;
				ImageID2 = R.id.ivNvr9CutCh5Check;
				break;
			case 5:
				ImageID1 = R.id.ivNvr9CutCh6Mask;
				ImageID2 = R.id.ivNvr9CutCh6Check;
				break;
			case 6:
				ImageID1 = R.id.ivNvr9CutCh7Mask;
				ImageID2 = R.id.ivNvr9CutCh7Check;
				break;
			case 7:
				ImageID1 = R.id.ivNvr9CutCh8Mask;
				ImageID2 = R.id.ivNvr9CutCh8Check;
				break;
			case 8:
				ImageID1 = R.id.ivNvr9CutCh9Mask;
				ImageID2 = R.id.ivNvr9CutCh9Check;
				break;
			}
			break;
		case 16:
			switch(ch) {
			case 0:
				ImageID1 = R.id.ivNvr16CutCh1Mask;
				ImageID2 = R.id.ivNvr16CutCh1Check;
				break;
			case 1:
				ImageID1 = R.id.ivNvr16CutCh2Mask;
				ImageID2 = R.id.ivNvr16CutCh2Check;
				break;
			case 2:
				ImageID1 = R.id.ivNvr16CutCh3Mask;
				ImageID2 = R.id.ivNvr16CutCh3Check;
				break;
			case 3:
				ImageID1 = R.id.ivNvr16CutCh4Mask;
				ImageID2 = R.id.ivNvr16CutCh4Check;
				break;
			case 4:
				ImageID1 = R.id.ivNvr16CutCh5Mask;
				ImageID2 = R.id.ivNvr16CutCh5Check;
				break;
			case 5:
				ImageID1 = R.id.ivNvr16CutCh6Mask;
				ImageID2 = R.id.ivNvr16CutCh6Check;
				break;
			case 6:
				ImageID1 = R.id.ivNvr16CutCh7Mask;
				ImageID2 = R.id.ivNvr16CutCh7Check;
				break;
			case 7:
				ImageID1 = R.id.ivNvr16CutCh8Mask;
				ImageID2 = R.id.ivNvr16CutCh8Check;
				break;
			case 8:
				ImageID1 = R.id.ivNvr16CutCh9Mask;
				ImageID2 = R.id.ivNvr16CutCh9Check;
				break;
			case 9:
				ImageID1 = R.id.ivNvr16CutCh10Mask;
				ImageID2 = R.id.ivNvr16CutCh10Check;
				break;
			case 10:
				ImageID1 = R.id.ivNvr16CutCh11Mask;
				ImageID2 = R.id.ivNvr16CutCh11Check;
				break;
			case 11:
				ImageID1 = R.id.ivNvr16CutCh12Mask;
				ImageID2 = R.id.ivNvr16CutCh12Check;
				break;
			case 12:
				ImageID1 = R.id.ivNvr16CutCh13Mask;
				ImageID2 = R.id.ivNvr16CutCh13Check;
				break;
			case 13:
				ImageID1 = R.id.ivNvr16CutCh14Mask;
				ImageID2 = R.id.ivNvr16CutCh14Check;
				break;
			case 14:
				ImageID1 = R.id.ivNvr16CutCh15Mask;
				ImageID2 = R.id.ivNvr16CutCh15Check;
				break;
			case 15:
				ImageID1 = R.id.ivNvr16CutCh16Mask;
				ImageID2 = R.id.ivNvr16CutCh16Check;
				break;
			}
			break;
		}
		// The mask follows bShow; the check box follows bShow and shows red while recording.
		ImageView iv = (ImageView) findViewById(ImageID1);		
		if (iv != null) {
			iv.setVisibility(bShow? View.VISIBLE: View.GONE);
		}

		iv = (ImageView) findViewById(ImageID2);		
		if (iv != null) {
			iv.setVisibility(bShow? View.VISIBLE: View.GONE);			
			iv.setImageResource(bRec? R.drawable.live_record_r: R.drawable.live_record);
		}
	}
	/**
	 * Toggles fill mode, redraws the button and layout, and tells cb.
	 */
	private void changeScale() {
		LandScaleFitFlag = !LandScaleFitFlag;
		displayImgScale();
		cb.clickImgScale();
	}
	
	/**
	 * Modify the UI according to the relative state scaling figure
	 */
	private void displayImgScale() {
		// screenOrientation recomputes the panel sizes for the new fill mode.
		ibImgScale_h.setImageResource(LandScaleFitFlag? R.drawable.live_scale_on: R.drawable.live_scale_full);
		screenOrientation();
	}
	
	/**
	 * PTZ control and related PTZ icon
	 */
	public void _ShowPtzMoveIcon(int cmd, boolean bShow) {
		// Hides all eight direction icons first, then shows the one for commands 20..27; any other
		// value leaves all hidden.
		hidePtzMoveIconAll();

		switch (cmd) {
		case 20:
			((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		case 21:
			((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		case 22:
			((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		case 23:
			((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		case 24:
			((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		case 25:
			((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		case 26:
			((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		case 27:
			((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(bShow? View.VISIBLE: View.GONE);
			break;
		}
	}
		
	private void hidePtzMoveIconAll() {			
		((ImageView) findViewById(R.id.ivZoomMoveLeftUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRightUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveLeftDown)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRightDown)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveLeft)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveRight)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveUp)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomMoveDown)).setVisibility(View.GONE);						
	}
	
	/**
	 * Also hides the zoom and Quick PTZ touch icons.
	 */
	public void _HidePtzIconAll() {
		hidePtzMoveIconAll();
		((ImageView) findViewById(R.id.ivZoomInMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivZoomOutMore)).setVisibility(View.GONE);
		((ImageView) findViewById(R.id.ivQuickPtzTouchDown)).setVisibility(View.GONE);
	}

    /** Updates channel names: the big title in single-channel mode, the small window titles in multi-cut mode */
    public void showChTitle() {
        // Skipped during animations; the slide animations call it again when they end.
        if(mo.IsDisplayChTitle && cb != null && (!IsAnimating)) {
            if(M_SINGLE_CH > 0) { //Not multi-cut, use Big Title
                tvMyLiveViewTitle.setText(getChTitle(deviceId));
            }else{
                //Multi-cut hides big title
                tvMyLiveViewTitle.setText("");

                //Range of channels shown on the current page
                int max_cut; //Setting maximum index to process
                int min_cut; //Setting minimum index to process
                int base;
                // min_cut..max_cut is the 1-based channel range on the page, and later pages end
                // at the last channel. For example 10 channels on page 62 give max 10 and min 5,
                // so that page shows channels 5..10.
                switch(M_CUT_PANEL) {
                    case 41: base = 4;  //4-CH
                        max_cut = Math.min(ChildNo, base);
                        min_cut = 1;
                        break;
                    case 91: base = 9;  //9-CH
                        max_cut = Math.min(ChildNo, base);
                        min_cut = 1;
                        break;
                    case 92: base = 9;  //9-CH
                        // Page 92 shows the last nine channels, up to 16; for example 10 channels
                        // give 2..10.
                        max_cut = Math.min(ChildNo, base*2-2);
                        min_cut = max_cut-8;
                        break;
                    case 61: base = 6;  //6-CH
                        max_cut = Math.min(ChildNo, base);
                        min_cut = 1;
                        break;
                    case 62: base = 6;  //6-CH
                        max_cut = Math.min(ChildNo, base*2);
                        min_cut = max_cut-5;
                        break;
                    case 63:            //6-CH
                        max_cut = Math.min(ChildNo, 16);
                        min_cut = max_cut-5;
                        break;
                    case 42: base = 4;  //4-CH
                        max_cut = Math.min(ChildNo, base*2);
                        min_cut = max_cut-3;
                        break;
                    case 43: base = 4;  //4-CH
                        max_cut = Math.min(ChildNo, base*3);
                        min_cut = max_cut-3;
                        break;
                    case 44: base = 4;  //4-CH
                        max_cut = Math.min(ChildNo, base*4);
                        min_cut = max_cut-3;
                        break;
                    default:
                        max_cut = 6;
                        min_cut = 1;
                        break;
                }
                switch(M_CUT_BASE) {
                    case 4: //4-CH PANEL
                        // p counts windows from 1 while cut walks the channels of the page.
                        for(int p = 1, cut = min_cut; cut <= max_cut; p++, cut++) {
                            String title = null;
                            title = getChTitle(cut - 1);
                            switch(p) {
                                case 1:
                                    ((TextView)findViewById(R.id.tvNvr4CutCh1)).setText(title);
                                    break;
                                case 2:
                                    ((TextView)findViewById(R.id.tvNvr4CutCh2)).setText(title);
                                    break;
                                case 3:
                                    ((TextView)findViewById(R.id.tvNvr4CutCh3)).setText(title);
                                    break;
                                case 4:
                                    ((TextView)findViewById(R.id.tvNvr4CutCh4)).setText(title);
                                    break;
                            }
                        }
                        break;
                    case 9: // 9-CHPANEL
                        for(int p = 1, cut = min_cut; cut <= max_cut; p++, cut++) {
                            String title = null;
                            title = getChTitle(cut - 1);
                            switch(p) {
                                case 1:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh1)).setText(title);
                                    break;
                                case 2:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh2)).setText(title);
                                    break;
                                case 3:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh3)).setText(title);
                                    break;
                                case 4:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh4)).setText(title);
                                    break;
                                case 5:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh5)).setText(title);
                                    break;
                                case 6:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh6)).setText(title);
                                    break;
                                case 7:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh7)).setText(title);
                                    break;
                                case 8:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh8)).setText(title);
                                    break;
                                case 9:
                                    ((TextView)findViewById(R.id.tvNvr9CutCh9)).setText(title);
                                    break;
                            }
                        }
                        break;
                    case 6: // 6-CHPANEL
                        for(int p = 1, cut = min_cut; cut <= max_cut; p++, cut++) {
                            String title = null;
                            title = getChTitle(cut - 1);
                            switch(p) {
                                case 1:
                                    ((TextView)findViewById(R.id.tvNvr6CutPortCh1)).setText(title);
                                    ((TextView)findViewById(R.id.tvNvr6CutLandCh1)).setText(title);
                                    break;
                                case 2:
                                    ((TextView)findViewById(R.id.tvNvr6CutPortCh2)).setText(title);
                                    ((TextView)findViewById(R.id.tvNvr6CutLandCh2)).setText(title);
                                    break;
                                case 3:
                                    ((TextView)findViewById(R.id.tvNvr6CutPortCh3)).setText(title);
                                    ((TextView)findViewById(R.id.tvNvr6CutLandCh3)).setText(title);
                                    break;
                                case 4:
                                    ((TextView)findViewById(R.id.tvNvr6CutPortCh4)).setText(title);
                                    ((TextView)findViewById(R.id.tvNvr6CutLandCh4)).setText(title);
                                    break;
                                case 5:
                                    ((TextView)findViewById(R.id.tvNvr6CutPortCh5)).setText(title);
                                    ((TextView)findViewById(R.id.tvNvr6CutLandCh5)).setText(title);
                                    break;
                                case 6:
                                    ((TextView)findViewById(R.id.tvNvr6CutPortCh6)).setText(title);
                                    ((TextView)findViewById(R.id.tvNvr6CutLandCh6)).setText(title);
                                    break;
                            }
                        }
                        break;
                    case 16: // 16-CHPANEL, always all 16 windows
                        for(int p = 1; p <= 16; p++) {
                            String title = null;
                            title = getChTitle(p - 1);
                            switch(p) {
                                case 1:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh1)).setText(title);
                                    break;
                                case 2:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh2)).setText(title);
                                    break;
                                case 3:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh3)).setText(title);
                                    break;
                                case 4:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh4)).setText(title);
                                    break;
                                case 5:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh5)).setText(title);
                                    break;
                                case 6:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh6)).setText(title);
                                    break;
                                case 7:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh7)).setText(title);
                                    break;
                                case 8:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh8)).setText(title);
                                    break;
                                case 9:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh9)).setText(title);
                                    break;
                                case 10:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh10)).setText(title);
                                    break;
                                case 11:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh11)).setText(title);
                                    break;
                                case 12:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh12)).setText(title);
                                    break;
                                case 13:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh13)).setText(title);
                                    break;
                                case 14:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh14)).setText(title);
                                    break;
                                case 15:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh15)).setText(title);
                                    break;
                                case 16:
                                    ((TextView)findViewById(R.id.tvNvr16CutCh16)).setText(title);
                                    break;
                            }
                        }
                        break;
                }


            }
        }
    }

    /**
     * Switches between the multi-cut layouts (8017=4-cut, 8018=9-cut, 8019=16-cut, 8020=6-cut)
     * and the enlarged single channel (1~16). Choosing the current cut layout again moves to its next page.
     */
    public void BtnToSetDVRCH(int dvrCh) {
        // Only the chosen cut layout stays visible; a channel number hides all of them.
        llLiveNvr4Cut.setVisibility(dvrCh == 8017 ? View.VISIBLE : View.GONE);
        llLiveNvr6CutPort.setVisibility((dvrCh == 8020) && bPortrait ? View.VISIBLE : View.GONE);
        llLiveNvr6CutLand.setVisibility((dvrCh == 8020) && !bPortrait ? View.VISIBLE : View.GONE);
        llLiveNvr9Cut.setVisibility(dvrCh == 8018 ? View.VISIBLE : View.GONE);
        llLiveNvr16Cut.setVisibility(dvrCh == 8019 ? View.VISIBLE : View.GONE);

        int prevSingleCh = M_SINGLE_CH;
        // True when leaving an enlarged channel; then the layout reloads even if the panel code
        // stays the same.
        boolean bHasChanged = (prevSingleCh > 0);
        // Values up to 16 are channel numbers, larger ones layout codes.
        M_SINGLE_CH = dvrCh <= 16 ? dvrCh : 0;
        // The gesture zoom overlay exists only in single-channel mode.
        setGesturePanel(M_SINGLE_CH > 0);
        ivMyLiveView.setVisibility((dvrCh > 16) ? View.GONE : View.VISIBLE);

        switch(dvrCh) {
            case 8019:
            {
                M_CUT_BASE = 16;
                // Same layout while already in multi-cut mode -> nothing to reload
                if(!bHasChanged && M_CUT_PANEL == 161) break;

                M_CUT_PANEL = 161;
                SetLoadingImageNvr16Cut();
            }
            break;
            case 8018:
            {
                M_CUT_BASE = 9;
                int _M_CUT_PANEL = 91;
                // Choosing 9-cut again on page 91 with more than nine channels moves to page 92;
                // from 92 it returns to 91.
                if(M_CUT_PANEL == 91 && ChildNo > 9) _M_CUT_PANEL = 92;
                // Same layout while already in multi-cut mode -> nothing to reload
                if(!bHasChanged && M_CUT_PANEL == _M_CUT_PANEL) break;

                M_CUT_PANEL = _M_CUT_PANEL;
                SetLoadingImageNvr9Cut();
            }
            break;
            case 8020:
            {
                M_CUT_BASE = 6;
                int _M_CUT_PANEL = 61;
                // Choosing 6-cut again cycles 61 to 62 (more than 6 channels), 62 to 63 (more than
                // 12), and back to 61.
                if(M_CUT_PANEL == 61) _M_CUT_PANEL = (ChildNo > 6) ? 62 : 61;
                else if(M_CUT_PANEL == 62 && ChildNo > 12) _M_CUT_PANEL = 63;
                // Same layout while already in multi-cut mode -> nothing to reload
                if(!bHasChanged && M_CUT_PANEL == _M_CUT_PANEL) break;

                M_CUT_PANEL = _M_CUT_PANEL;
                SetLoadingImageNvr6Cut();
            }
            break;
            case 8017:
            {
                M_CUT_BASE = 4;
                int _M_CUT_PANEL = 41;
                // Choosing 4-cut again cycles 41, 42, 43, 44 as the channels allow, then back to
                // 41; for example 10 channels go 41, 42, 43, 41.
                switch(M_CUT_PANEL) {
                    case 41:
                        if(ChildNo > 4) _M_CUT_PANEL = 42;
                        break;
                    case 42:
                        if(ChildNo > 8) _M_CUT_PANEL = 43;
                        break;
                    case 43:
                        if(ChildNo > 12) _M_CUT_PANEL = 44;
                        break;
                }
                // Same layout while already in multi-cut mode -> nothing to reload
                if(!bHasChanged && M_CUT_PANEL == _M_CUT_PANEL) break;

                M_CUT_PANEL = _M_CUT_PANEL;
                SetLoadingImageNvr4Cut();
            }
            break;
            // A channel number: only a different channel starts the flip animation, and
            // IsAnimating is set before it so frames wait.
            default: {
                //Display channel
                if(prevSingleCh != M_SINGLE_CH){
                    deviceId = M_SINGLE_CH - 1;  // M_SINGLE_CH is 1-based, deviceId is 0-based
                    o =  oo[deviceId];

                    LOG(TypeDefine.LL.V,"deviceId=" + deviceId + " M_SINGLE_CH=" + M_SINGLE_CH + ", M_CUT_BASE=" + M_CUT_BASE + ", M_CUT_PANEL=" + M_CUT_PANEL);

                    cb.clickSetDVRCH();
                    // Cleared again when the flip animation ends.
                    IsAnimating = true;

                    showSingleChChangeAnimation(dvrCh);
                    updateUoiAudioButton(5);
                }
                return;
            }
        }

        LOG(TypeDefine.LL.I,"BtnToSetDVRCH(" + dvrCh + ") M_SINGLE_CH=" + M_SINGLE_CH + ", M_CUT_BASE=" + M_CUT_BASE + ", M_CUT_PANEL=" + M_CUT_PANEL);
        // Reached only for cut layouts; the channel branch returns earlier.
        cb.clickSetDVRCH();
        // On the SDK_API_35 path the views are re-centred unless IsOemUoi is set.
        if(!EagleEyes.IsOemUoi && PelmetraLib.SDK_API_35) {
            updateUoiViews();
        }
        updateUoiAudioButton(3);
        updateVideoChList();
    }


    /** Audio On/Off button click handler */
    public void setAudioOnEnable() {
        // Turning on asks cb for audio channel 0; turning off mutes the last channel's device when
        // it supports mute.
        AudioOnEnable = !AudioOnEnable;
        displayAudioChButtonsEnable();
        cb.clickAudioOn(AudioOnEnable);
        if(AudioOnEnable){
            cb.clickAudioCh(0);
        }else{
            setDeviceAudioMute(AudioOnChannel,0);
        }

    }

    /**
     * Set Audio Channel
     */
    public void setAudioChOn(int ch) {
        // Switching first mutes the old device when the new channel belongs to a different device.
        // The buttons refresh 100 ms later in every case.
        if(ch != AudioOnChannel) {
            setDeviceAudioMute(AudioOnChannel,ch);
            AudioOnChannel = ch;
            // mo.MDO is 0-based and AudioOnChannel 1-based, hence the minus 1.
            CurrentAudioCH = mo.MDO[AudioOnChannel-1].chNo;
            LOG("setAudioChOn -> Title = " + mo.MDO[AudioOnChannel-1].o.Title + ", Channel = " + CurrentAudioCH);
            cb.clickAudioCh(ch);
        }
        // Refresh the audio channel buttons shortly afterwards
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                displayAudioChButtonsEnable();
            }
        }, 100);
    }


    /** IPCAM audio On/Off button click handler */
    private void setIPCamAudioOnEnable() {
        if(SpeakerEnable == true) return;    // Audio can't be toggled while the speaker is on

        AudioOnEnable = !AudioOnEnable;
        displayIPCamAudioButtons();
        cb.clickAudioOn(AudioOnEnable);
    }

    /** IPCAM Speaker Button Click Processing */
    private void setIPCamSpeaker() {
        if(AudioOnEnable == false) return;    // Only after audio is on, can you talk

        SpeakerEnable = !SpeakerEnable;
        displayIPCamAudioButtons();
        cb.clickSpeaker(SpeakerEnable);
    }

    /** IPCAM Audio On/Off / Speaker button images for the current audio state */
    public void displayIPCamAudioButtons() {
        ((ImageButton)findViewById(R.id.ibIPCamAudioOn) ).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b) : R.drawable.live_audio_on);
        ((ImageButton)findViewById(R.id.ibSpeaker)	    ).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b  : R.drawable.live_speaker ) : R.drawable.live_speaker_g);
        ((ImageButton)findViewById(R.id.ibIPCamAudioOn_h)).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b ) : R.drawable.live_audio_on_w);
        ((ImageButton)findViewById(R.id.ibSpeaker_h)    ).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b  : R.drawable.live_speaker_w) : R.drawable.live_speaker_g);
        // The microphone appears only while audio, speaker and the audio panel are all on.
        ivMicrophone.setVisibility((AudioOnEnable && SpeakerEnable && AudioChShowFlag)? View.VISIBLE : View.GONE);
    }

    /**
     * Closes every open panel except the one whose code is passed, and always closes the PTZ setup
     * bar; 0 closes all of them.
     */
    public void checkPanels(int fcn_no) {
        // Cancel panels when user clicks elsewhere fcn_no 1:Headers menu
        if(fcn_no != 1 && HeaderMenuShowFlag) {
            HeaderMenuShowFlag = false;
            llHeaderMenu.setVisibility(View.GONE);
            if(DevInfoFlag) {
                showInformation();
            }
        }
        // Cancel panels, 2:MultiCutPanel
        if(fcn_no != 2 && MultiCutShowFlag) {
            MultiCutShowFlag = false;
            showMultiCutPanel();
        }
        // Cancel panels, 3:SingleChPanel
        if(fcn_no != 3 && SingleChShowFlag) {
            SingleChShowFlag = false;
            showSingleChPanel();
        }
        // Cancel panels, 4:AudioChPanel
        if(fcn_no != 4 && AudioChShowFlag) {
            AudioChShowFlag = false;
            if(M_SINGLE_CH > 0 && o.IsIPCam)
                showIPCamAudioPanel();
            else
                showAudioChPanel();
        }
        // Cancel panels, 5:PtzControlPanel
        if(fcn_no != 5 && PtzControlShowFlag) {
            PtzControlShowFlag = false;
            showPtzControlPanel();
        }

        // Cancel panels, 7:live recording buttons
        if(fcn_no != 7 && LiveRecEdit) {
            LiveRecordBtnShow(false);
        }

        // Cancel panels, PTZSetup Bar
        PtzSetupShowFlag = false;
        // The setup bar closes on every call, whatever the code.
        rlPtzSetupBar.setVisibility(View.INVISIBLE);
    }

    /** Scales a value by the display scale, rounded */
    private int sc(final int x) {
        // Scales by the display scale and rounds; if reading the scale throws, x is returned
        // unscaled.
        try {
            // Adding 0.5 before truncating rounds positive values: 30 times 1.5 is 45.0, giving
            // 45, and 72 times 1.33 is 95.76, giving 96.
            return (int)(x * PelmetraLib.scale + 0.5f);
        }catch(Exception e){
            return x;
        }
    }
	
	
	
	//-------------------------------------------------------------------------------
	public void showLiveViewPanel() {
		// Attaches the gesture listeners, then for multi-child groups finds only the cut windows
		// the channel count can use; for example 7 children get the 4-, 6- and 9-cut windows but
		// not the 16-cut ones.
		ivMyLiveView.setOnTouchListener(touchMyLiveView);
		ivGestureZoom.setOnTouchListener(touchGestureZoom);
		ivQuickPTZ.setOnTouchListener(touchQuickPTZ);
		displayImgScale();
		updateVideoChList();
		// Windows that are not looked up stay null, and getMultiCutImageViewByChId returns null
		// for them.
		if (ChildNo > 1){ //multi-channel
			
			ivNvr4CutCh1 = (ImageView) findViewById(R.id.ivNvr4CutCh1);	ivNvr4CutCh1.setOnTouchListener(touchMultiChView);
			ivNvr4CutCh2 = (ImageView) findViewById(R.id.ivNvr4CutCh2);	ivNvr4CutCh2.setOnTouchListener(touchMultiChView);
			ivNvr4CutCh3 = (ImageView) findViewById(R.id.ivNvr4CutCh3);	ivNvr4CutCh3.setOnTouchListener(touchMultiChView);
			ivNvr4CutCh4 = (ImageView) findViewById(R.id.ivNvr4CutCh4);	ivNvr4CutCh4.setOnTouchListener(touchMultiChView);
			
			if (ChildNo > 4){//Nvr6CutMode
				ivNvr6CutPortCh1 = (ImageView) findViewById(R.id.ivNvr6CutPortCh1);	ivNvr6CutPortCh1.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh2 = (ImageView) findViewById(R.id.ivNvr6CutPortCh2);	ivNvr6CutPortCh2.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh3 = (ImageView) findViewById(R.id.ivNvr6CutPortCh3);	ivNvr6CutPortCh3.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh4 = (ImageView) findViewById(R.id.ivNvr6CutPortCh4);	ivNvr6CutPortCh4.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh5 = (ImageView) findViewById(R.id.ivNvr6CutPortCh5);	ivNvr6CutPortCh5.setOnTouchListener(touchMultiChView);
				ivNvr6CutPortCh6 = (ImageView) findViewById(R.id.ivNvr6CutPortCh6);	ivNvr6CutPortCh6.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh1 = (ImageView) findViewById(R.id.ivNvr6CutLandCh1);	ivNvr6CutLandCh1.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh2 = (ImageView) findViewById(R.id.ivNvr6CutLandCh2);	ivNvr6CutLandCh2.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh3 = (ImageView) findViewById(R.id.ivNvr6CutLandCh3);	ivNvr6CutLandCh3.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh4 = (ImageView) findViewById(R.id.ivNvr6CutLandCh4);	ivNvr6CutLandCh4.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh5 = (ImageView) findViewById(R.id.ivNvr6CutLandCh5);	ivNvr6CutLandCh5.setOnTouchListener(touchMultiChView);
				ivNvr6CutLandCh6 = (ImageView) findViewById(R.id.ivNvr6CutLandCh6);	ivNvr6CutLandCh6.setOnTouchListener(touchMultiChView);
				if (ChildNo > 6){//Nvr9CutMode
					ivNvr9CutCh1 = (ImageView) findViewById(R.id.ivNvr9CutCh1);	ivNvr9CutCh1.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh2 = (ImageView) findViewById(R.id.ivNvr9CutCh2);	ivNvr9CutCh2.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh3 = (ImageView) findViewById(R.id.ivNvr9CutCh3);	ivNvr9CutCh3.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh4 = (ImageView) findViewById(R.id.ivNvr9CutCh4);	ivNvr9CutCh4.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh5 = (ImageView) findViewById(R.id.ivNvr9CutCh5);	ivNvr9CutCh5.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh6 = (ImageView) findViewById(R.id.ivNvr9CutCh6);	ivNvr9CutCh6.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh7 = (ImageView) findViewById(R.id.ivNvr9CutCh7);	ivNvr9CutCh7.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh8 = (ImageView) findViewById(R.id.ivNvr9CutCh8);	ivNvr9CutCh8.setOnTouchListener(touchMultiChView);
					ivNvr9CutCh9 = (ImageView) findViewById(R.id.ivNvr9CutCh9);	ivNvr9CutCh9.setOnTouchListener(touchMultiChView);
					if (ChildNo > 9){//Nvr16CutMode
						ivNvr16CutCh1 = (ImageView) findViewById(R.id.ivNvr16CutCh1);	ivNvr16CutCh1.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh2 = (ImageView) findViewById(R.id.ivNvr16CutCh2);	ivNvr16CutCh2.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh3 = (ImageView) findViewById(R.id.ivNvr16CutCh3);	ivNvr16CutCh3.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh4 = (ImageView) findViewById(R.id.ivNvr16CutCh4);	ivNvr16CutCh4.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh5 = (ImageView) findViewById(R.id.ivNvr16CutCh5);	ivNvr16CutCh5.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh6 = (ImageView) findViewById(R.id.ivNvr16CutCh6);	ivNvr16CutCh6.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh7 = (ImageView) findViewById(R.id.ivNvr16CutCh7);	ivNvr16CutCh7.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh8 = (ImageView) findViewById(R.id.ivNvr16CutCh8);	ivNvr16CutCh8.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh9 = (ImageView) findViewById(R.id.ivNvr16CutCh9);	ivNvr16CutCh9.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh10 = (ImageView) findViewById(R.id.ivNvr16CutCh10);	ivNvr16CutCh10.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh11 = (ImageView) findViewById(R.id.ivNvr16CutCh11);	ivNvr16CutCh11.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh12 = (ImageView) findViewById(R.id.ivNvr16CutCh12);	ivNvr16CutCh12.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh13 = (ImageView) findViewById(R.id.ivNvr16CutCh13);	ivNvr16CutCh13.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh14 = (ImageView) findViewById(R.id.ivNvr16CutCh14);	ivNvr16CutCh14.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh15 = (ImageView) findViewById(R.id.ivNvr16CutCh15);	ivNvr16CutCh15.setOnTouchListener(touchMultiChView);
						ivNvr16CutCh16 = (ImageView) findViewById(R.id.ivNvr16CutCh16);	ivNvr16CutCh16.setOnTouchListener(touchMultiChView);
					}
				}
			}
			
			LOG(LL.V, "11111 ChildNo = " + ChildNo);
			//Nvr4CutSetLoadingImage
			if (ChildNo > 4){//Nvr6CutMode
				SetLoadingImageNvr6Cut();
				setUseLivePreviewCutBase(true);//--- Nvr Cut Mode ---//--------------------------------------------------------
			}else{
				llLiveNvr4Cut.setVisibility(View.VISIBLE);
				SetLoadingImageNvr4Cut();
				setUseLivePreviewCutBase(true);//--- Nvr Cut Mode ---//--------------------------------------------------------
			}
			
			// Both single views stretch to their bounds.
			ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
			ivMyLiveViewAnim.setScaleType(ImageView.ScaleType.FIT_XY);
			
		} else { //Single-channel
			LOG(LL.V, "22222 ChildNo = " + ChildNo);

			ivMyLiveView.setVisibility(View.VISIBLE);
			
			SetLoadingImageSingleCh();//Single-channel
		}
		//= Paint =//
		paint.setColor(0xff787878);  
		paint.setStyle(Paint.Style.STROKE);  
		//= Camera Cover =//
		bmCover = BitmapFactory.decodeResource(this.getResources(), R.drawable.dvr_video_cover);
		bmVFail = BitmapFactory.decodeResource(this.getResources(), R.drawable.dvr_video_fail);
	}
		
	//-------------------------------------------------------------------------------
	public void setPlaybackEnable(boolean enable){
		// Disabling removes the click listener rather than disabling the view, and swaps in the _d
		// icon and the disabled text colour.
		rlPlayback.setOnClickListener(enable ? clickButton : null);
		((ImageView)findViewById(R.id.ivPlayback)).setBackgroundResource(enable ? R.drawable.live_playback : R.drawable.live_playback_d);
		((TextView)findViewById(R.id.tvPlayback)).setTextColor(getResources().getColor(enable ? R.color.header_bg : R.color.disable_text));
	}
	
	//-------------------------------------------------------------------------------
	public void setIvsEnable(boolean enable){
		// Same pattern as setPlaybackEnable, for IVS.
		rlIVS.setOnClickListener(enable ? clickButton : null);
		((ImageView)findViewById(R.id.ivIVS)).setBackgroundResource(enable ? R.drawable.live_ivs : R.drawable.live_ivs_d);
		((TextView)findViewById(R.id.tvIVS)).setTextColor(getResources().getColor(enable ? R.color.header_bg : R.color.disable_text));
	}
	
	//-------------------------------------------------------------------------------
	public void setSettingsEnable(boolean enable){
		// Same pattern as setPlaybackEnable, for settings.
		rlSettings.setOnClickListener(enable ? clickButton : null);
		((ImageView)findViewById(R.id.ivSettings)).setBackgroundResource(enable ? R.drawable.live_setting : R.drawable.live_setting_d);
		((TextView)findViewById(R.id.tvSettings)).setTextColor(getResources().getColor(enable ? R.color.header_bg : R.color.disable_text));
	}
	
	//-------------------------------------------------------------------------------
	public void setRuleEngineEnable(boolean enable){
		// Same pattern as setPlaybackEnable, for the rule engine.
		rlRuleEngine.setOnClickListener(enable ? clickButton : null);
		((ImageView)findViewById(R.id.ivRuleEngine)).setBackgroundResource(enable ? R.drawable.live_rule : R.drawable.live_rule_d);
		((TextView)findViewById(R.id.tvRuleEngine)).setTextColor(getResources().getColor(enable ? R.color.header_bg : R.color.disable_text));
	}
	
	
	//-------------------------------------------------------------------------------
	public void setLiveRecordEnable(boolean enable){
		// Disabling removes the listeners and shows the _d icon in both orientations.
		ibRecorder.setOnClickListener(enable ? clickButton : null);
		ibRecorder_h.setOnClickListener(enable ? clickButton : null);
		
		ibRecorder.setImageResource(enable ? R.drawable.live_record : R.drawable.live_record_d);
		ibRecorder_h.setImageResource(enable ? R.drawable.live_record : R.drawable.live_record_d);
	}
	
	//-------------------------------------------------------------------------------
	public void setMultiCutPanel() {
		// Wires the cut buttons only for layouts the channel count can fill: 6-cut above 4
		// children, 9-cut above 6, 16-cut above 9.
		ivMultiCutArrow = (ImageView) findViewById(R.id.ivMultiCutArrow);
		
		ibMultiCut = (ImageButton) findViewById(R.id.ibMultiCut);
		ibMultiCut.setImageResource(R.drawable.live_cut);
		ibMultiCut.setOnClickListener(clickButton);
		ibMultiCut_h = (ImageButton) findViewById(R.id.ibMultiCut_h);
		ibMultiCut_h.setImageResource(R.drawable.live_cut);
		ibMultiCut_h.setOnClickListener(clickButton);
		
		((ImageButton)findViewById(R.id.ibMultiCut4Ch)).setOnClickListener(clickButton);
		((ImageButton)findViewById(R.id.ibMultiCut4Ch_h)).setOnClickListener(clickButton);
		if (ChildNo > 4){
			ImageButton ibMultiCut6Ch = (ImageButton) findViewById(R.id.ibMultiCut6Ch);
			ImageButton ibMultiCut6Ch_h = (ImageButton) findViewById(R.id.ibMultiCut6Ch_h);
			ibMultiCut6Ch.setImageResource(R.drawable.live_6ch);
			ibMultiCut6Ch.setOnClickListener(clickButton);
			ibMultiCut6Ch_h.setImageResource(R.drawable.live_6ch2_w);
			ibMultiCut6Ch_h.setOnClickListener(clickButton);
		}
		if (ChildNo > 6){
			ImageButton ibMultiCut9Ch = (ImageButton) findViewById(R.id.ibMultiCut9Ch);
			ibMultiCut9Ch.setImageResource(R.drawable.live_9ch);
			ibMultiCut9Ch.setOnClickListener(clickButton);
			ImageButton ibMultiCut9Ch_h = (ImageButton) findViewById(R.id.ibMultiCut9Ch_h);
			ibMultiCut9Ch_h.setImageResource(R.drawable.live_9ch_w);
			ibMultiCut9Ch_h.setOnClickListener(clickButton);
		}
		if (ChildNo > 9){
			ImageButton ibMultiCut16Ch = (ImageButton) findViewById(R.id.ibMultiCut16Ch);
			ibMultiCut16Ch.setImageResource(R.drawable.live_16ch);
			ibMultiCut16Ch.setOnClickListener(clickButton);
			ImageButton ibMultiCut16Ch_h = (ImageButton) findViewById(R.id.ibMultiCut16Ch_h);
			ibMultiCut16Ch_h.setImageResource(R.drawable.live_16ch_w);
			ibMultiCut16Ch_h.setOnClickListener(clickButton);
		}
	}
	
	//-------------------------------------------------------------------------------
	public void setSingleChPanel() {
	
		// Resets every channel and record enable flag to true and builds the channel pager.
		ibSingleCh = (ImageButton) findViewById(R.id.ibSingleCh);
		ibSingleCh.setImageResource(R.drawable.live_ch);
		ibSingleCh.setOnClickListener(clickButton);
		ibSingleCh_h = (ImageButton) findViewById(R.id.ibSingleCh_h);
		ibSingleCh_h.setImageResource(R.drawable.live_ch);
		ibSingleCh_h.setOnClickListener(clickButton);
		Arrays.fill(SingleChEnable, true);
		Arrays.fill(ManualRecordEnable, true);
		
		vpSingleCh = (ViewPager) findViewById(R.id.vpSingleCh);
		ivSingleChArrow = (ImageView) findViewById(R.id.ivSingleChArrow);
		
		getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);
        
        // One page, a second above 6 children and a third above 12.
        lvSingleCh = new ArrayList<View>();
        lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page1, null));
        if (ChildNo > 6){
        	lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page2, null));
        }
        if (ChildNo > 12){
        	lvSingleCh.add(inflater.inflate(R.layout.live_view_single_ch_page3, null));
        }
        
        PagerAdapter rollerPagerAdapter = new PagerAdapter() {
        	@Override
        	public int getCount(){
	        	return lvSingleCh.size();
	        }
	        @Override
            public boolean isViewFromObject(View view, Object object){
	        	return view == object;
	        }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object){
                ((ViewPager) container).removeView(lvSingleCh.get(position));
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position){
                ((ViewPager) container).addView(lvSingleCh.get(position));

                return lvSingleCh.get(position);
            }
        };
        vpSingleCh.setAdapter(rollerPagerAdapter);
        
        vpSingleCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    		@Override
    		public void onPageScrollStateChanged(int arg0) {
    			mUILib.displaySingleChButtons();
    		}
    		@Override
    		public void onPageScrolled(int arg0, float arg1, int arg2) {
    		}
    		@Override
    		public void onPageSelected(int arg0) {
    		}
    	});
        vpSingleCh.setCurrentItem(0);
        
        
        // The landscape list is inflated anew on each call, replacing the old content.
        svSingleCh_h = (ScrollView) findViewById(R.id.svSingleCh_h);
        svSingleCh_h.removeAllViews();
        View singleCh_h = inflater.inflate(R.layout.live_view_single_ch_h, null);
        svSingleCh_h.addView(singleCh_h);
        
	}
		
	//-------------------------------------------------------------------------------
	public void setAudioChPanel() {
		
		// Audio starts switched on. The pager gets a second page above 5 children and a third
		// above 11.
		ibAudioCh = (ImageButton) findViewById(R.id.ibAudioCh);
		ibAudioCh.setImageResource(R.drawable.live_audio);
		ibAudioCh.setOnClickListener(clickButton);
		ibAudioCh_h = (ImageButton) findViewById(R.id.ibAudioCh_h);
		ibAudioCh_h.setImageResource(R.drawable.live_audio);
		ibAudioCh_h.setOnClickListener(clickButton);
		AudioOnEnable = true;
				
		vpAudioCh = (ViewPager) findViewById(R.id.vpAudioCh);
		ivAudioChArrow = (ImageView) findViewById(R.id.ivAudioChArrow);
		
		getLayoutInflater();
        LayoutInflater inflater = LayoutInflater.from(this);
        
        lvAudioCh = new ArrayList<View>();
        lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page1, null));
        if (ChildNo > 5){
        	lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page2, null));
        }
        if (ChildNo > 11){
        	lvAudioCh.add(inflater.inflate(R.layout.live_view_audio_ch_page3, null));
        }
        
        PagerAdapter rollerPagerAdapter = new PagerAdapter() {
        	@Override
        	public int getCount(){
	        	return lvAudioCh.size();
	        }
	        @Override
            public boolean isViewFromObject(View view, Object object){
	        	return view == object;
	        }
            @Override
            public void destroyItem(ViewGroup container, int position, Object object){
                ((ViewPager) container).removeView(lvAudioCh.get(position));
            }
            @Override
            public Object instantiateItem(ViewGroup container, int position){
                ((ViewPager) container).addView(lvAudioCh.get(position));

                return lvAudioCh.get(position);
            }
        };
        vpAudioCh.setAdapter(rollerPagerAdapter);
        
        vpAudioCh.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    		@Override
    		public void onPageScrollStateChanged(int arg0) {
    			mUILib.displayAudioChButtons();
    			displayAudioChButtonsEnable();
    		}
    		@Override
    		public void onPageScrolled(int arg0, float arg1, int arg2) {
    		}
    		@Override
    		public void onPageSelected(int arg0) {
    		}
    	});
        
        vpAudioCh.setCurrentItem(0);
        
        // The landscape audio list is rebuilt; failures are logged and leave the portrait pager
        // working.
        try {        
	        svAudioCh_h = (ScrollView) findViewById(R.id.svAudioCh_h);
	        svAudioCh_h.removeAllViews();
	        View audioCh_h = inflater.inflate(R.layout.live_view_audio_ch_h, null);
	        svAudioCh_h.addView(audioCh_h);
	        ImageButton ibAudioOn_h = (ImageButton)findViewById(R.id.ibAudioOn_h);
	        if (ibAudioOn_h != null){
				ibAudioOn_h.setOnClickListener(clickButton);
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	//-------------------------------------------------------------------------------
	public void setAudioChEnable(int ch, boolean enable) {
		// ch is 1-based, like the rest of the audio arrays.
		LOG(LL.I, "UI setAudioChEnable(" + ch + ") -> " + enable);
		AudioChEnable[ch] = enable;
	}

	/**
	 * Loads the advertising page with JavaScript on and file access off. When it finishes,
	 * deviceType and the locale are handed to its script.
	 */
	public void showAD(boolean isTW) {

		try {
			mWebView = (WebView) LiveViewMultiDevUI.this.findViewById(R.id.wvAD);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.setBackgroundColor(0);
			mWebView.setVerticalScrollBarEnabled(false);
			mWebView.setHorizontalScrollBarEnabled(false);
			mWebView.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Move events are consumed, so the page does not scroll.
					return event.getAction() == MotionEvent.ACTION_MOVE;
				}
			});
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setAllowFileAccess(false);
			mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			mWebView.setWebViewClient(new WebViewClient() {
				public void onPageFinished(WebView view, String url) {
					String setJs = "deviceType = \"Android\";" + "sLG = \"" + PelmetraLib.GetLocaleIso(mContext, 1) + "\";";
					mWebView.loadUrl("javascript:(function(){" + setJs + "})()");
				}

				// A load error is reported to the Callback as message 1010.
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					if (cb != null)
						cb.sendMessageHandler(1010);
				}

				// Every navigation is checked by _WebCallback first, then handled as normal.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					_WebCallback(url);
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			String strURL = "http://ads.example/advertise/index.html";

            // A random query parameter makes each load a new URL.
            strURL += "?rnd=" + (Math.random());
            mWebView.loadUrl(strURL);
		} catch (Exception e) {
			LOG(TypeDefine.LL.E, "e=" + e.toString());
		}
	}

	// Links outside the advertising page are opened in an external viewer
	private void _WebCallback(String url) {
		// Parse or start failures are ignored.
		try {
			if (url.indexOf("http://ads.example/advertise") < 0) {
				Uri uri = Uri.parse(url);
				IsHomeKey = false;
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Sets up the IP-camera audio controls: audio starts on, and the microphone icon gets the
	 * push-to-talk listener.
	 */
	public void setIPCamAudioPanel() {
		ibAudioCh = (ImageButton) this.findViewById(R.id.ibAudioCh);
		ibAudioCh.setImageResource(R.drawable.live_audio_g);
		ibAudioCh.setOnClickListener(clickButton);
		ibAudioCh_h = (ImageButton) this.findViewById(R.id.ibAudioCh_h);
		ibAudioCh_h.setImageResource(R.drawable.live_audio_g);
		ibAudioCh_h.setOnClickListener(clickButton);

		AudioOnEnable = true;
		IPCamAudioOpen = true;
		llIPCamAudio = (LinearLayout) this.findViewById(R.id.llIPCamAudio);
		ivAudioChArrow = (ImageView) this.findViewById(R.id.ivAudioChArrow);

		llIPCamAudio_h = (LinearLayout) this.findViewById(R.id.llIPCamAudio_h);
		ImageButton ibIPCamAudioOn = (ImageButton) this.findViewById(R.id.ibIPCamAudioOn);
		ibIPCamAudioOn.setOnClickListener(clickButton);
		ImageButton ibIPCamAudioOn_h = (ImageButton) this.findViewById(R.id.ibIPCamAudioOn_h);
		ibIPCamAudioOn_h.setOnClickListener(clickButton);
		ImageButton ibSpeaker = (ImageButton) this.findViewById(R.id.ibSpeaker);
		ibSpeaker.setOnClickListener(clickButton);
		ImageButton ibSpeaker_h = (ImageButton) this.findViewById(R.id.ibSpeaker_h);
		ibSpeaker_h.setOnClickListener(clickButton);
		ivMicrophone = (ImageView) this.findViewById(R.id.ivMicrophone);
		ivMicrophone.setOnTouchListener(touchMicrophone);
		ivMicAnim = (ImageView) this.findViewById(R.id.ivMicAnim);
	}

	/**
	 * Chooses IP-camera audio for an enlarged IP camera, otherwise the channel audio panel. That
	 * panel is built once until an IP camera clears AudioChEnableSet; an open audio panel is
	 * closed first.
	 */
	public void checkAudioButton() {
		if (!AUDIO_ENABLE)
			return;
		if (AudioChShowFlag) {
			checkPanels(0);
		}
		if (M_SINGLE_CH > 0 && o.IsIPCam) {
			setIPCamAudioPanel();
			AudioChEnableSet = false;
		} else {
			if (!AudioChEnableSet) {
				setAudioChPanel();
				AudioChEnableSet = true;
			}
		}
	}

	/**
	 * Stored as given; initPtzControlPanel filters it on each rebuild.
	 */
	public void setPtzBtnArr(int[] ptzIDArr) {
		PtzBtnArr = ptzIDArr;
	}

	/**
	 * Disabling closes an open PTZ panel or greys the buttons. Enabling finds the pager and
	 * landscape list that initPtzControlPanel needs, so it must run with true before the panel can
	 * open.
	 */
	public void setPtzControlPanel(boolean enable) {
		ibPtzControl = (ImageButton) this.findViewById(R.id.ibPtzControl);
		ibPtzControl.setEnabled(enable);
		ibPtzControl_h = (ImageButton) this.findViewById(R.id.ibPtzControl_h);
		ibPtzControl_h.setEnabled(enable);
		if (!enable) {
			if (PtzControlShowFlag) {
				PtzControlShowFlag = false;
				showPtzControlPanel();
			} else {
				ibPtzControl.setImageResource(R.drawable.live_ptz_d);
				ibPtzControl_h.setImageResource(R.drawable.live_ptz_d);
			}
			return;
		}

		ibPtzControl.setImageResource(R.drawable.live_ptz);
		ibPtzControl.setOnClickListener(clickButton);
		ibPtzControl_h.setImageResource(R.drawable.live_ptz);
		ibPtzControl_h.setOnClickListener(clickButton);
		ivPtzControlArrow = (ImageView) this.findViewById(R.id.ivPtzControlArrow);
		vpPtzControl = (ViewPager) this.findViewById(R.id.vpPtzControl);
		svPtzControl_h = (KScrollView) this.findViewById(R.id.svPtzControl_h);
		svPtzControl_h.setScrollViewListener(scrollerChanged);
	}

	/**
	 * Arms touchDownFlag and, 500 ms later on a background thread, posts to
	 * showHotPointIconHandler, which acts only if no second tap cleared the flag.
	 */
	private void waitforCloseHotPointFocus() {
		HotPointX = ScrollDownX;
		HotPointY = ScrollDownY;
		touchDownFlag = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500);
					showHotPointIconHandler.sendEmptyMessage(1);
				} catch (Exception e) {
				}

			}
		}).start();
	}

	/**
	 * The same 500 ms window without any hot-point action; the flag is cleared from the background
	 * thread.
	 */
	private void waitforCloseTouchDownFlag() {
		HotPointX = ScrollDownX;
		HotPointY = ScrollDownY;
		touchDownFlag = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500);
					touchDownFlag = false;
				} catch (Exception e) {
				}

			}
		}).start();
	}

	/**
	 * Sends command 5 after 3 s from a background thread, so cb.clickSetPtzCommand is called off
	 * the UI thread here.
	 */
	public void SetPtzZoomMax() {
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(3000);
					cb.clickSetPtzCommand(5);
				} catch (Exception e) {
				}
			}
		}).start();
	}

	/**
	 * ePTZ devices toggle ePTZ only when it moves in the asked direction: zoom-in turns it on and
	 * zoom-out off, and other cases return without the zoom icon. Other devices send 0 or 1.
	 */
	private void SetPtzZoomInMore(boolean IsIn) {
		try {

			// Clearing the down point keeps the pinch release from also counting as a tap.
			ScrollDownX = 0;
			if (o.myPtzEPTZ[0]) {
				if ((IsIn && !ePTZ_On) || (!IsIn && ePTZ_On)) {
					SetEPTZ();
				} else {
					return;
				}
			} else {
				cb.clickSetPtzCommand(IsIn ? 0 : 1);
			}
			mUILib.showZoomInMore(IsIn);
		} catch (Exception e) {
		}
	}	

	private void SetEPTZ() {
		ePTZ_On = ePTZ_On ? false : true;
		showEPtzBtnIcon();
		cb.clickSetEPTZ();
	}

	public void showEPtzBtnIcon() {
		ImageButton btn = (ImageButton) this.findViewById(2020);
		if (btn != null)
			btn.setImageResource(ePTZ_On ? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz);
		btn = (ImageButton) this.findViewById(2002020);
		if (btn != null)
			btn.setImageResource(ePTZ_On ? R.drawable.ptz_dptz_r : R.drawable.ptz_dptz_w);
	}

	/**
	 * Sends one move for a swipe direction and shows its icon. Lite devices send CGI moves 24..27
	 * with the turbo step from preferences as both speeds, and ignore diagonals.
	 */
	private void dropPTZ(int index, boolean IsSetJoystick) {
		// Clearing ScrollDownX ends the drag, so later moves of the same swipe send nothing.
		ScrollDownX = 0;
		int id = 0;		
		if (o.isPelmetraLiteIPCFlag) {
			switch (index) {
			case 24:
				cb.clickSetPtzPresetCommand("CmdId=24&panspeed=" + PelmetraLib.pref_turbo_step + "&tiltspeed=" + PelmetraLib.pref_turbo_step);
				id = R.id.ivZoomMoveLeft;
				break;
			case 25:
				cb.clickSetPtzPresetCommand("CmdId=25&panspeed=" + PelmetraLib.pref_turbo_step + "&tiltspeed=" + PelmetraLib.pref_turbo_step);
				id = R.id.ivZoomMoveRight;
				break;
			case 26:
				cb.clickSetPtzPresetCommand("CmdId=26&panspeed=" + PelmetraLib.pref_turbo_step + "&tiltspeed=" + PelmetraLib.pref_turbo_step);
				id = R.id.ivZoomMoveUp;
				break;
			case 27:
				cb.clickSetPtzPresetCommand("CmdId=27&panspeed=" + PelmetraLib.pref_turbo_step + "&tiltspeed=" + PelmetraLib.pref_turbo_step);
				id = R.id.ivZoomMoveDown;
				break;
			}
		} else {
			switch (index) {
			case 20:
				cb.clickSetPtzCommand(20);
				id = R.id.ivZoomMoveLeftUp;
				break;
			case 21:
				cb.clickSetPtzCommand(21);
				id = R.id.ivZoomMoveRightUp;
				break;
			case 22:
				cb.clickSetPtzCommand(22);
				id = R.id.ivZoomMoveLeftDown;
				break;
			case 23:
				cb.clickSetPtzCommand(23);
				id = R.id.ivZoomMoveRightDown;
				break;
			case 24:
				cb.clickSetPtzCommand(24);
				id = R.id.ivZoomMoveLeft;
				break;
			case 25:
				cb.clickSetPtzCommand(25);
				id = R.id.ivZoomMoveRight;
				break;
			case 26:
				cb.clickSetPtzCommand(26);
				id = R.id.ivZoomMoveUp;
				break;
			case 27:
				cb.clickSetPtzCommand(27);
				id = R.id.ivZoomMoveDown;
				break;
			}
		}

		// With IsSetJoystick the arrow stays until release ends the move; otherwise a short move
		// animation plays.
		if (id > 0) {
			if (IsSetJoystick) {
				JoyStickIndex = id;
				mUILib. showPtzJoystick(id, 0);
			} else {
				mUILib.showPtzMoveAnimation(id);
			}
		}

	}

	/**
	 * On release in record edit mode: finds the touched window and skips it when its channel is
	 * beyond ChildNo, has video loss, is covered or is still loading. The window is then converted
	 * to a device for the page, and recording is toggled if that device can record.
	 */
	private boolean LiveRecordOnTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			try {
				int id = mUILib.getMultiCutModeCh(v, false);
				// Window numbers are 1-based, and VideoChList is a 0-based list.
				int chIndex = VideoChList.get(id - 1);
				if (chIndex > 0) {
					if (chIndex > ChildNo || bVLossNVR[chIndex - 1] || bVCoverNVR[chIndex - 1] || bNvrCutProgress[chIndex - 1]) {
						return true;
					}
				}

				// Same window-to-device offset as goMultiCutToSingleCh; for example 10 channels on
				// page 43, window 2 gives 2 + (10 - 4) = 8.
				int realId = id;
				switch (M_CUT_PANEL) {
				case 42:
					realId += Math.min(ChildNo, 8) - 4;
					break;
				case 43:
					realId += Math.min(ChildNo, 12) - 4;
					break;
				case 44:
					realId += ChildNo - 4;
					break;
				case 61:
					break;
				case 62:
					realId += Math.min(ChildNo, 12) - 6;
					break;
				case 63:
					realId += ChildNo - 6;
					break;
				case 92:
					realId += ChildNo - 9;
					break;
				}

				if (oo[realId - 1].IsCanLiveRecord[realId - 1]) {
					LiveRecordChSet(v, chIndex - 1);
				} else {
					PelmetraLib.showToast(this, R.string.onlySupportH264);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return true;
	}

	/**
	 * Toggles recording for the channel and sets the window's check icon to the new state.
	 */
	private void LiveRecordChSet(View v, int chIndex) {
		ImageView ivLiveRecord = (ImageView) this.findViewById(mUILib.getLiveRecordMask(v, false));
		if (ivLiveRecord == null) {
			return;
		}
		boolean alarmRec = toggleLiveRecordCh(chIndex);
		ivLiveRecord.setImageResource(alarmRec ? R.drawable.live_record_r : R.drawable.live_record);
	}

	/**
	 * Copies the tapped window's bitmap into the single and zoom views, so the expand animation
	 * starts from the current picture. Windows still loading do nothing.
	 */
	private void goMultiCutToSingleCh(View v) {
		int id = mUILib.getMultiCutModeCh(v, false);

		if (id < 1 || id > ChildNo) {
			return;
		}

		if (!bNvrCutProgress[id - 1]) {
			Bitmap bmMyLiveView = getIVBitmap((ImageView) v);
			ivMyLiveView.setImageBitmap(bmMyLiveView);
			ivGestureView.setImageBitmap(bmMyLiveView);
			ivMyLiveViewAnim.setImageBitmap(bmMyLiveView);
			switch (M_CUT_BASE) {
			case 4:
				StartNvr4CutToSingleAnimation(id);
				break;
			case 6:
				StartNvr6CutToSingleAnimation(id);
				break;
			case 9:
				StartNvr9CutToSingleAnimation(id);
				break;
			case 16:
				StartNvr16CutToSingleAnimation(id);
				break;
			default:
				break;
			}

			// Window to channel on later pages; for example 6-cut page 63 with 14 channels, window
			// 3 gives 3 + 8 = 11.
			switch (M_CUT_PANEL) {
			case 42:
				id += Math.min(ChildNo, 8) - 4;
				break;
			case 43:
				id += Math.min(ChildNo, 12) - 4;
				break;
			case 44:
				id += ChildNo - 4;
				break;
			case 61:
				break;
			case 62:
				id += Math.min(ChildNo, 12) - 6;
				break;
			case 63:
				id += ChildNo - 6;
				break;
			case 92:
				id += ChildNo - 9;
				break;
			}
			M_SINGLE_CH = id;
			LOG(TypeDefine.LL.V, "goto singleCh M_CUT_PANEL=" + M_CUT_PANEL + ", M_SINGLE_CH=" + M_SINGLE_CH);
			deviceId = M_SINGLE_CH - 1;
			o = oo[deviceId];
			cb.touchMultiToSingleSetCh();
			setGesturePanel(true);
			updateUoiAudioButton(1);
			// A profile camera re-sends its profile so the enlarged view uses it.
			if (o.IsIPCam && o.IsIpcamProfile) {
				cb.clickNewStreamType(o.Quality);
			}
		}
		if (LIVE_RECORD_SUPPORT && CareLiveRecord) {
			ivLiveRecordingSingleCh.setVisibility(View.GONE);
		}		
	}

	/**
	 * Does nothing when one page holds all channels, which always covers 16-cut. Otherwise it
	 * blocks touches, has cb pass all channels, and on the next loop picks the next page and
	 * slides.
	 */
	private void MultiChCutAnimation(final View v, final int DirecticId) {
		ScrollDownX = 0;
		if (M_CUT_BASE >= ChildNo) {
			return;
		}
		IsAnimating = true;
		cb.toSetPassAll(true);
		final boolean IsLeft = (DirecticId == 25) ? false : true;
		LOG(TypeDefine.LL.V, "Go " + (IsLeft ? "left" : "right") + " animation!!!");
		setUseLivePreviewCutBase(true);
		// Posted with no delay, so the page change runs after the current touch event returns.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// A left drag (25) goes to the next page and a right drag (24) to the previous,
				// wrapping; for example 4-cut with 16 channels goes from 41 to 42 on a left drag
				// and to 44 on a right drag.
				switch (M_CUT_PANEL) {
				case 61:
					M_CUT_PANEL = !IsLeft || ChildNo <= 12 ? 62 : 63;
					break;
				case 62:
					M_CUT_PANEL = IsLeft || ChildNo <= 12 ? 61 : 63;
					break;
				case 63:
					M_CUT_PANEL = IsLeft ? 62 : 61;
					break;
				case 41:
					M_CUT_PANEL = IsLeft ? ChildNo <= 12 ? ChildNo > 8 ? 43 : 42 : 44 : 42;
					break;
				case 42:
					M_CUT_PANEL = IsLeft || ChildNo <= 8 ? 41 : 43;
					break;
				case 43:
					M_CUT_PANEL = IsLeft ? 42 : ChildNo <= 12 ? 41 : 44;
					break;
				case 44:
					M_CUT_PANEL = IsLeft ? 43 : 41;
					break;
				case 91:
					M_CUT_PANEL = 92;
					break;
				case 92:
					M_CUT_PANEL = 91;
					break;
				}
				LOG(TypeDefine.LL.D, "MOVE new panel =" + M_CUT_PANEL);
				cb.clickSetDVRCH();
				updateUoiAudioButton(4);
				switch (M_CUT_BASE) {
				case 4:
					StartNvr4CutMoveAnimation(DirecticId);
					break;
				case 6:
					StartNvr6CutMoveAnimation(DirecticId);
					break;
				case 9:
					StartNvr9CutMoveAnimation(DirecticId);
					break;
				default:
					break;
				}
			}

		}, 0);
	}


    /* ---- Animation ---- */

    private void StartNvr4CutMoveAnimation(final int move) {

        // Slides the filled panel out by its width and an empty placeholder in from the other
        // side, both over 800 ms; when done it unblocks touches, retitles, and reloads the new
        // page.
        int fullWidth = llLiveNvr4Cut.getWidth();
        if (move == 25) {
            fullWidth *= -1;
        }
        Animation mAnimation = new TranslateAnimation(0, fullWidth, 0, 0);
        mAnimation.setDuration(800);
        mAnimation.setRepeatCount(0);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                IsAnimating = false;
                cb.toSetPassAll(false);
                showChTitle();
                llLiveNvr4CutEmpty.setVisibility(View.GONE);
                SetLoadingImageNvr4Cut();
            }
        });
        llLiveNvr4Cut.setAnimation(mAnimation);
        mAnimation.startNow();

        fullWidth *= -1;
        llLiveNvr4CutEmpty.setVisibility(View.VISIBLE);
        Animation mAnimationEmpty = new TranslateAnimation(fullWidth, 0, 0, 0);
        mAnimationEmpty.setDuration(800);
        mAnimationEmpty.setRepeatCount(0);
        llLiveNvr4CutEmpty.setAnimation(mAnimationEmpty);
        mAnimationEmpty.startNow();
    }

    private void StartNvr6CutMoveAnimation(final int move) {

        // Uses the layout of the current orientation.
        LinearLayout llObjCut = bPortrait ? llLiveNvr6CutPort : llLiveNvr6CutLand;
        LinearLayout llObjEmpty = bPortrait ? llLiveNvr6CutPortEmpty : llLiveNvr6CutLandEmpty;

        int fullWidth = llObjCut.getWidth();
        if (move == 25) {
            fullWidth *= -1;
        }
        Animation mAnimation = new TranslateAnimation(0, fullWidth, 0, 0);
        mAnimation.setDuration(800);
        mAnimation.setRepeatCount(0);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                IsAnimating = false;
                cb.toSetPassAll(false);
                showChTitle();
                llObjEmpty.setVisibility(View.GONE);
                SetLoadingImageNvr6Cut();
            }
        });
        llObjCut.setAnimation(mAnimation);
        mAnimation.startNow();

        fullWidth *= -1;
        llObjEmpty.setVisibility(View.VISIBLE);
        Animation mAnimationEmpty = new TranslateAnimation(fullWidth, 0, 0, 0);
        mAnimationEmpty.setDuration(800);
        mAnimationEmpty.setRepeatCount(0);
        llObjEmpty.setAnimation(mAnimationEmpty);
        mAnimationEmpty.startNow();
    }

    /**
     * Same slide as the 4-cut version, on the 9-cut panel.
     */
    private void StartNvr9CutMoveAnimation(final int move) {

        int fullWidth = llLiveNvr9Cut.getWidth();
        if (move == 25) {
            fullWidth *= -1;
        }
        Animation mAnimation = new TranslateAnimation(0, fullWidth, 0, 0);
        mAnimation.setDuration(800);
        mAnimation.setRepeatCount(0);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                IsAnimating = false;
                cb.toSetPassAll(false);
                showChTitle();
                llLiveNvr9CutEmpty.setVisibility(View.GONE);
                SetLoadingImageNvr9Cut();
            }
        });
        llLiveNvr9Cut.setAnimation(mAnimation);
        mAnimation.startNow();

        fullWidth *= -1;
        llLiveNvr9CutEmpty.setVisibility(View.VISIBLE);
        Animation mAnimationEmpty = new TranslateAnimation(fullWidth, 0, 0, 0);
        mAnimationEmpty.setDuration(800);
        mAnimationEmpty.setRepeatCount(0);
        llLiveNvr9CutEmpty.setAnimation(mAnimationEmpty);
        mAnimationEmpty.startNow();
    }

    private void StartSingleChMoveAnimation(final int move) {

        // When the slide ends, shows the failure bitmap, the newest frame, or the loading icon
        // when no frame has arrived yet.
        int fullWidth = ivMyLiveView.getWidth();
        if (move == 25) {
            fullWidth *= -1;
        }

        Animation mAnimation = new TranslateAnimation(0, fullWidth, 0, 0);
        mAnimation.setDuration(800);
        mAnimation.setRepeatCount(0);
        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}
            @Override public void onAnimationRepeat(Animation animation) {}
            @Override public void onAnimationEnd(Animation animation) {
                cb.toSetPassAll(false);
                IsAnimating = false;
                showChTitle();
                if (bConnFail[deviceId]) {
                    hideImageViewLoading(ivMyLiveView);
                } else {
                    if (M_SINGLE_CH > 0) {
                        Bitmap b = cb.getBitmapNVR(M_SINGLE_CH-1);
                        if (b == null) {
                            SetLoadingImageSingleCh();
                        } else {
                            updateMyLiveView();
                            ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
                            ivMyLiveView.setImageBitmap(b);
                        }
                    }
                }
                ivMyLiveViewEmpty.setVisibility(View.GONE);
                if (SingleChShowFlag && M_SINGLE_CH > 0) {
                    displaySingleChButtonsEnable();
                }
            }
        });
        ivMyLiveView.setAnimation(mAnimation);
        mAnimation.startNow();

        fullWidth *= -1;
        ivMyLiveViewEmpty.setVisibility(View.VISIBLE);
        Animation mAnimationEmpty = new TranslateAnimation(fullWidth, 0, 0, 0);
        mAnimationEmpty.setDuration(800);
        mAnimationEmpty.setRepeatCount(0);
        ivMyLiveViewEmpty.setAnimation(mAnimationEmpty);
        mAnimationEmpty.startNow();
    }

    /**
     * Moves to the next (25) or previous (24) channel, wrapping; for example with 8 children,
     * channel 8 with 25 goes to 1.
     */
    private void SingleChAnimation(final int move) {

        if (M_SINGLE_CH == 0) return;
        if (ChildNo < 2) return;

        IsAnimating = true;
        LOG(TypeDefine.LL.V, "SingleChAnimation M_SINGLE_CH = " + M_SINGLE_CH);

        M_SINGLE_CH = move == 25 ? M_SINGLE_CH + 1 : M_SINGLE_CH - 1;
        if (M_SINGLE_CH > ChildNo) {
            M_SINGLE_CH = 1;
        }
        if (M_SINGLE_CH < 1) {
            M_SINGLE_CH = ChildNo;
        }
        deviceId = M_SINGLE_CH - 1;
        o = oo[deviceId];

        LOG(TypeDefine.LL.V, "xxx o.getChannelNo(" + deviceId + ")=" + getChannelNo(deviceId) + ", M_SINGLE_CH="+M_SINGLE_CH);

        // cb passes all channels during the slide; the animation end turns this off again.
        cb.toSetPassAll(true);
        cb.clickSetDVRCH();
        tvTitleBar.setText("");

        updateUoiAudioButton(6);

        LOG(TypeDefine.LL.I, "Go " + (move == 25 ? "right" : "left") + "!!! to channel-" + M_SINGLE_CH);

        StartSingleChMoveAnimation(move);
    }


    /* ---- Single Channel Clone and Expand ---- */

    private Bitmap getIVBitmap(ImageView ivView) {
        // Returns null when the drawable is not a bitmap, for example while the loading animation
        // shows.
        Bitmap b;
        try {
            BitmapDrawable drawable = (BitmapDrawable) ivView.getDrawable();
            b = drawable.getBitmap();
        } catch (Exception e) {
            b = null;
        }
        return b;
    }

    /**
     * Plays live_single_ch_flip_in, then at its end swaps in the new channel's frame or loading
     * state and plays flip_out.
     */
    private void showSingleChChangeAnimation(final int newCh) {         // newCh starts from 1

        final Animation a1 = AnimationUtils.loadAnimation(this, R.anim.live_single_ch_flip_in);
        a1.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) { }
            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationEnd(Animation animation) {
                Bitmap b = cb.getBitmapNVR(newCh - 1);
                IsAnimating = false;
                // Set so the first frame of the new channel finishes the switch in the
                // single-channel handler.
                bSingleChProgress = true;
                if (bConnFail[deviceId]) {
                    hideImageViewLoading(ivMyLiveView);
                } else {
                    if (b == null) {
                        SetLoadingImageSingleCh();
                    } else {
                        updateMyLiveView();
                        ivMyLiveView.setScaleType(ImageView.ScaleType.FIT_XY);
                        ivMyLiveView.setImageBitmap(b);
                    }
                }
                showSingleChChangeAnimationOut();
                if (SingleChShowFlag && M_SINGLE_CH > 0) {
                    displaySingleChButtonsEnable();
                }
            }
        });

        ivMyLiveView.startAnimation(a1);
    }

    private void showSingleChChangeAnimationOut() {
        Animation a2 = AnimationUtils.loadAnimation(this, R.anim.live_single_ch_flip_out);
        ivMyLiveView.startAnimation(a2);
    }

    /**
     * Plays the expand animation for window ch on the copy view, then swaps in the single view and
     * hides the cut panel. Any other window number keeps the window 1 animation.
     */
    private void StartNvr4CutToSingleAnimation(final int ch) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;

        int ANIM = R.anim.mo_ch1_exp;
        switch (ch) {
            case  1: ANIM = R.anim.mo_ch1_exp; break;
            case  2: ANIM = R.anim.mo_ch2_exp; break;
            case  3: ANIM = R.anim.mo_ch3_exp; break;
            case  4: ANIM = R.anim.mo_ch4_exp; break;
        }

        try {
            Animation anim = AnimationUtils.loadAnimation(this, ANIM);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr4Cut.setVisibility(View.GONE);
                    if (SingleChShowFlag && M_SINGLE_CH > 0) {
                        displaySingleChButtonsEnable();
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the 4-cut expand, with separate portrait and landscape animations for six windows.
     */
    private void StartNvr6CutToSingleAnimation(final int ch) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;

        try {
            int ANIM = bPortrait ? R.anim.mo_6cut_ch1_exp : R.anim.mo_6cut_ch1_exp_h;
            switch (ch) {
                case 1: if (bPortrait) ANIM = R.anim.mo_6cut_ch1_exp;
                        else ANIM = R.anim.mo_6cut_ch1_exp_h; break;
                case 2: if (bPortrait) ANIM = R.anim.mo_6cut_ch2_exp;
                        else ANIM = R.anim.mo_6cut_ch2_exp_h; break;
                case 3: if (bPortrait) ANIM = R.anim.mo_6cut_ch3_exp;
                        else ANIM = R.anim.mo_6cut_ch3_exp_h; break;
                case 4: if (bPortrait) ANIM = R.anim.mo_6cut_ch4_exp;
                        else ANIM = R.anim.mo_6cut_ch4_exp_h; break;
                case 5: if (bPortrait) ANIM = R.anim.mo_6cut_ch5_exp;
                        else ANIM = R.anim.mo_6cut_ch5_exp_h; break;
                case 6: if (bPortrait) ANIM = R.anim.mo_6cut_ch6_exp;
                        else ANIM = R.anim.mo_6cut_ch6_exp_h; break;
            }
            Animation anim = AnimationUtils.loadAnimation(this, ANIM);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr6CutPort.setVisibility(View.GONE);
                    llLiveNvr6CutLand.setVisibility(View.GONE);
                    if (SingleChShowFlag && M_SINGLE_CH > 0) {
                        displaySingleChButtonsEnable();
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the 4-cut expand, for nine windows.
     */
    private void StartNvr9CutToSingleAnimation(final int ch) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;

        int ANIM = R.anim.mo_9cut_ch1_exp;
        switch (ch) {
            case 1: ANIM = R.anim.mo_9cut_ch1_exp; break;
            case 2: ANIM = R.anim.mo_9cut_ch2_exp; break;
            case 3: ANIM = R.anim.mo_9cut_ch3_exp; break;
            case 4: ANIM = R.anim.mo_9cut_ch4_exp; break;
            case 5: ANIM = R.anim.mo_9cut_ch5_exp; break;
            case 6: ANIM = R.anim.mo_9cut_ch6_exp; break;
            case 7: ANIM = R.anim.mo_9cut_ch7_exp; break;
            case 8: ANIM = R.anim.mo_9cut_ch8_exp; break;
            case 9: ANIM = R.anim.mo_9cut_ch9_exp; break;
        }
        try {
            Animation anim = AnimationUtils.loadAnimation(this, ANIM);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr9Cut.setVisibility(View.GONE);
                    if (SingleChShowFlag && M_SINGLE_CH > 0) {
                        displaySingleChButtonsEnable();
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the 4-cut expand, for sixteen windows.
     */
    private void StartNvr16CutToSingleAnimation(final int ch) {
        ivMyLiveViewAnim.setVisibility(View.VISIBLE);
        bSingleChProgress = true;

        int ANIM = R.anim.mo_16cut_ch1_exp;
        switch (ch) {
            case  1: ANIM = R.anim.mo_16cut_ch1_exp; break;
            case  2: ANIM = R.anim.mo_16cut_ch2_exp; break;
            case  3: ANIM = R.anim.mo_16cut_ch3_exp; break;
            case  4: ANIM = R.anim.mo_16cut_ch4_exp; break;
            case  5: ANIM = R.anim.mo_16cut_ch5_exp; break;
            case  6: ANIM = R.anim.mo_16cut_ch6_exp; break;
            case  7: ANIM = R.anim.mo_16cut_ch7_exp; break;
            case  8: ANIM = R.anim.mo_16cut_ch8_exp; break;
            case  9: ANIM = R.anim.mo_16cut_ch9_exp; break;
            case 10: ANIM = R.anim.mo_16cut_ch10_exp; break;
            case 11: ANIM = R.anim.mo_16cut_ch11_exp; break;
            case 12: ANIM = R.anim.mo_16cut_ch12_exp; break;
            case 13: ANIM = R.anim.mo_16cut_ch13_exp; break;
            case 14: ANIM = R.anim.mo_16cut_ch14_exp; break;
            case 15: ANIM = R.anim.mo_16cut_ch15_exp; break;
            case 16: ANIM = R.anim.mo_16cut_ch16_exp; break;
        }
        try {
            Animation anim = AnimationUtils.loadAnimation(this, ANIM);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override public void onAnimationStart(Animation animation) { }
                @Override public void onAnimationRepeat(Animation animation) { }
                @Override public void onAnimationEnd(Animation animation) {
                    ivMyLiveView.setVisibility(View.VISIBLE);
                    ivMyLiveViewAnim.setVisibility(View.GONE);
                    llLiveNvr16Cut.setVisibility(View.GONE);
                    if (SingleChShowFlag && M_SINGLE_CH > 0) {
                        displaySingleChButtonsEnable();
                    }
                }
            });
            ivMyLiveViewAnim.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /* ---- Go to Cut View ---- */

    public void goNvrSingleToMultiCutAnimation() {

        // Returns from the enlarged channel to the current cut layout; open panels close and
        // gesture zoom ends.
        ivMyLiveView.setVisibility(View.GONE);
        checkPanels(0);

        switch (M_CUT_BASE) {
            case 4: StartNvrSingleTo4CutAnimation(); break;
            case 6: StartNvrSingleTo6CutAnimation(); break;
            case 9: StartNvrSingleTo9CutAnimation(); break;
            case 16: StartNvrSingleTo16CutAnimation(); break;
        }

        setGesturePanel(false);
    }

    /**
     * Picks the close animation for the window the channel occupies on the current page; for
     * example channel 7 of 10 on page 43 gives pno 6 - 6 = 0 and hd_ch1_close.
     */
    private void StartNvrSingleTo4CutAnimation() {
        llLiveNvr4Cut.setVisibility(View.VISIBLE);

        LOG(TypeDefine.LL.V, "StartNvrSingleTo4CutAnimation() - M_SINGLE_CH=" + M_SINGLE_CH);

        try {
            int pno = M_SINGLE_CH - 1;          // pno start from 0.
            switch (M_CUT_PANEL) {

                case 42:
                    pno -= (Math.min(ChildNo, 8) - 4);
                    break;
                case 43:
                    pno -= (Math.min(ChildNo, 12) - 4);
                    break;
                case 44:
                    pno -= ChildNo - 4;
                    break;

            }
            int ANIM;

            switch (pno) {
                default: ANIM = R.anim.hd_ch1_close; break;
                case 1: ANIM = R.anim.hd_ch2_close; break;
                case 2: ANIM = R.anim.hd_ch3_close; break;
                case 3: ANIM = R.anim.hd_ch4_close; break;
            }

            Animation anim = AnimationUtils.loadAnimation(this, ANIM);
            ivMyLiveViewAnim.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared before the reload, since the window lookups return null while a single channel
        // is set.
        M_SINGLE_CH = 0;
        SetLoadingImageNvr4Cut();
    }


	/**
	 * Same as the 4-cut return, using the orientation's 6-cut layout and its close animations.
	 */
	private void StartNvrSingleTo6CutAnimation()
	{
		LinearLayout ll = bPortrait? llLiveNvr6CutPort: llLiveNvr6CutLand;
		ll.setVisibility(View.VISIBLE);

		try
		{
			int ch;
			int nvrType = M_CUT_PANEL;

			switch (nvrType)
			{
			case 62:
				ch = M_SINGLE_CH - 1 - (Math.min(ChildNo, 12) - 6);
				break;
			case 63:
				ch = M_SINGLE_CH - 1 - (ChildNo - 6);
				break;
			default:
				ch = M_SINGLE_CH - 1;
				break;
			}

			int resLiveAni;
			
			if(bPortrait)
			{
				switch (ch)
				{
				case 1: resLiveAni = R.anim.mo_6cut_ch2_close; break;
				case 2: resLiveAni = R.anim.mo_6cut_ch3_close; break;
				case 3: resLiveAni = R.anim.mo_6cut_ch4_close; break;
				case 4: resLiveAni = R.anim.mo_6cut_ch5_close; break;
				case 5: resLiveAni = R.anim.mo_6cut_ch6_close; break;
				case 0: 
				default:resLiveAni = R.anim.mo_6cut_ch1_close; break;

				}
			}
			else
			{
				switch (ch)
				{
				case 1: resLiveAni = R.anim.mo_6cut_ch2_close_h; break;
				case 2: resLiveAni = R.anim.mo_6cut_ch3_close_h; break;
				case 3: resLiveAni = R.anim.mo_6cut_ch4_close_h; break;
				case 4: resLiveAni = R.anim.mo_6cut_ch5_close_h; break;
				case 5: resLiveAni = R.anim.mo_6cut_ch6_close_h; break;
				case 0: 
				default:resLiveAni = R.anim.mo_6cut_ch1_close_h; break;

				}
			}
			
			Animation aniIn = AnimationUtils.loadAnimation(this, resLiveAni);
			ivMyLiveViewAnim.startAnimation(aniIn);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		M_SINGLE_CH = 0;
		
		SetLoadingImageNvr6Cut();
	}

	/**
	 * Start NvrSingleTo9Cut Animation
	 */
	private void StartNvrSingleTo9CutAnimation()
	{
		llLiveNvr9Cut.setVisibility(View.VISIBLE);

		try
		{
			int ch;
			int nvrType = M_CUT_PANEL;

			switch (nvrType)
			{
			// On page 92 the window index is offset by ChildNo minus 9.
			case 92:
				ch = M_SINGLE_CH - 1 - (ChildNo - 9);
				break;
			default:
				ch = M_SINGLE_CH - 1;
				break;
			}

			int resLiveAni;
			switch (ch)
			{
			case 8: resLiveAni = R.anim.mo_9cut_ch9_close; break;
			case 7: resLiveAni = R.anim.mo_9cut_ch8_close; break;
			case 6: resLiveAni = R.anim.mo_9cut_ch7_close; break;
			case 5: resLiveAni = R.anim.mo_9cut_ch6_close; break;
			case 4: resLiveAni = R.anim.mo_9cut_ch5_close; break;
			case 3: resLiveAni = R.anim.mo_9cut_ch4_close; break;
			case 2: resLiveAni = R.anim.mo_9cut_ch3_close; break;
			case 1: resLiveAni = R.anim.mo_9cut_ch2_close; break;
			case 0: 
			default:resLiveAni = R.anim.mo_9cut_ch1_close; break;

			}
			
			Animation aniIn = AnimationUtils.loadAnimation(this, resLiveAni);
			ivMyLiveViewAnim.startAnimation(aniIn);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		M_SINGLE_CH = 0;
		SetLoadingImageNvr9Cut();
	}

	private void StartNvrSingleTo16CutAnimation()
	{
		llLiveNvr16Cut.setVisibility(View.VISIBLE);

		try
		{
			int resLiveAni;
			// Maps the sixteen channels onto the four hd_ch close animations by group.
			switch (M_SINGLE_CH)
			{
			default:
			case 1:
			case 2:
				resLiveAni = R.anim.hd_ch1_close;
				break;
			case 3:
			case 4:
				resLiveAni = R.anim.hd_ch2_close;
				break;
			case 7:
			case 8:
				resLiveAni = R.anim.hd_ch2_close;
				break;
			case 9:
			case 10:
			case 13:
			case 14:
				resLiveAni = R.anim.hd_ch3_close;
				break;
			case 11:
			case 12:
			case 15:
			case 16:
				resLiveAni = R.anim.hd_ch4_close;
				break;
			}

			Animation aniIn = AnimationUtils.loadAnimation(this, resLiveAni);
			ivMyLiveViewAnim.startAnimation(aniIn);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		M_SINGLE_CH = 0;
		
		SetLoadingImageNvr16Cut();
	}

	/**
	 * Marks device ch as failed and shows the failure bitmap in its view. When every child has
	 * failed, the activity shows loginFail and finishes.
	 */
	public void setHideImageViewLoading(int ch)
	{
		bConnOK[ch] = false;
		bConnFail[ch] = true;

		// 에러가 나면 채널 뷰를 셋팅하는데, 멀티 루틴에서 관리하면 복잡해 진다.
		// 여기서 뷰별 에러나 경우에 대해서 처리한다.(여기까지 왔으면 에러인 것이므로 무조건 에러처리한다.)
		ImageView iv;
		int chId = getChId(ch); // 목록과 채널순서가 다를 때를 위해서

		if (M_SINGLE_CH > 0)
			iv = ivMyLiveView;
		else
			iv = getMultiCutImageViewByChId(chId);

		LOG(LL.V, "UI setHideImageViewLoading(" + ch + ") M_SINGLE_CH=" + M_SINGLE_CH + ", iv=" + ((iv == null) ? false : true));
		hideImageViewLoading(iv);
		// Counts failures over all ChildNo devices, including this one.
		int FailCount = 0;
		for (int i = 0; i < ChildNo; i++)
		{
			if (bConnFail[i])
				FailCount++;
		}
		if (FailCount == ChildNo)
		{
			PelmetraLib.showToast(this, R.string.loginFail);
			this.finish();
		}
	}

	/**
	 * A null view, such as a window not on this page, is skipped.
	 */
	private void hideImageViewLoading(ImageView ivImageView)
	{
		if (ivImageView != null)
		{
			ivImageView.setScaleType(ImageView.ScaleType.CENTER);
			ivImageView.setImageBitmap(bmVFail);
		}
	}

	/**
	 * With snapshot preview active the mask overlay spinner is used instead; devId -1 skips that
	 * check.
	 */
	private void showImageViewLoading(ImageView ivImageView, int devId)
	{
		if (devId > -1 && isSupportLivePreviewFlag[devId] && isUseLivePreviewCutBase[devId])
		{
			setChViewLoading(devId, true);
			return;
		}

		if (ivImageView != null)
		{
			ivImageView.setScaleType(ImageView.ScaleType.CENTER);
			// progress_rounds must be an animation-list drawable for the cast below.
			ivImageView.setImageResource(R.anim.progress_rounds);
			final AnimationDrawable dbLoad = (AnimationDrawable)ivImageView.getDrawable();
			dbLoad.start();
		}
	}

	/**
	 * Returns null in single-channel mode, for a window outside the layout, and for windows
	 * showLiveViewPanel did not look up.
	 */
	public ImageView getMultiCutImageViewByChId(int chId)
	{
		ImageView iv = null;

		if (M_SINGLE_CH > 0)
		{
			Log.w("KKK", "error!! getImageViewByChId(" + chId + ") M_SINGLE_CH=" + M_SINGLE_CH + " iv=null");
			return iv;
		}

		if (M_CUT_BASE == 4)
		{
			switch (chId)
			{
			case 0:
				iv = ivNvr4CutCh1;
				break;
			case 1:
				iv = ivNvr4CutCh2;
				break;
			case 2:
				iv = ivNvr4CutCh3;
				break;
			case 3:
				iv = ivNvr4CutCh4;
				break;
			}
		}
		else if (M_CUT_BASE == 6)
		{
			switch (chId)
			{
			case 0:
				iv = bPortrait ? ivNvr6CutPortCh1 : ivNvr6CutLandCh1;
				break;
			case 1:
				iv = bPortrait ? ivNvr6CutPortCh2 : ivNvr6CutLandCh2;
				break;
			case 2:
				iv = bPortrait ? ivNvr6CutPortCh3 : ivNvr6CutLandCh3;
				break;
			case 3:
				iv = bPortrait ? ivNvr6CutPortCh4 : ivNvr6CutLandCh4;
				break;
			case 4:
				iv = bPortrait ? ivNvr6CutPortCh5 : ivNvr6CutLandCh5;
				break;
			case 5:
				iv = bPortrait ? ivNvr6CutPortCh6 : ivNvr6CutLandCh6;
				break;
			}
		}
		else if (M_CUT_BASE == 9)
		{
			switch (chId)
			{
			case 0:
				iv = ivNvr9CutCh1;
				break;
			case 1:
				iv = ivNvr9CutCh2;
				break;
			case 2:
				iv = ivNvr9CutCh3;
				break;
			case 3:
				iv = ivNvr9CutCh4;
				break;
			case 4:
				iv = ivNvr9CutCh5;
				break;
			case 5:
				iv = ivNvr9CutCh6;
				break;
			case 6:
				iv = ivNvr9CutCh7;
				break;
			case 7:
				iv = ivNvr9CutCh8;
				break;
			case 8:
				iv = ivNvr9CutCh9;
				break;
			}
		}
		else if (M_CUT_BASE == 16)
		{
			switch (chId)
			{
			case 0:
				iv = ivNvr16CutCh1;
				break;
			case 1:
				iv = ivNvr16CutCh2;
				break;
			case 2:
				iv = ivNvr16CutCh3;
				break;
			case 3:
				iv = ivNvr16CutCh4;
				break;
			case 4:
				iv = ivNvr16CutCh5;
				break;
			case 5:
				iv = ivNvr16CutCh6;
				break;
			case 6:
				iv = ivNvr16CutCh7;
				break;
			case 7:
				iv = ivNvr16CutCh8;
				break;
			case 8:
				iv = ivNvr16CutCh9;
				break;
			case 9:
				iv = ivNvr16CutCh10;
				break;
			case 10:
				iv = ivNvr16CutCh11;
				break;
			case 11:
				iv = ivNvr16CutCh12;
				break;
			case 12:
				iv = ivNvr16CutCh13;
				break;
			case 13:
				iv = ivNvr16CutCh14;
				break;
			case 14:
				iv = ivNvr16CutCh15;
				break;
			case 15:
				iv = ivNvr16CutCh16;
				break;
			}
		}

		return iv;
	}
	
	/**
	 * Returns 0 in single-channel mode or for a window outside the layout, which DrawBitmapNvrCh
	 * treats as no indicator.
	 */
	private int getMultiCutRecordByChId(int chId)
	{
		int ivImg = 0;
		if (M_SINGLE_CH > 0)
		{
			Log.w("KKK", "error!! getMultiCutRecordByChId(" + chId + ") M_SINGLE_CH=" + M_SINGLE_CH);
			return ivImg;
		}

		if(M_CUT_BASE == 4) 
		{
			switch (chId)
			{
				case 0: ivImg = R.id.ivNvr4CutCh1Rec; break;
				case 1: ivImg = R.id.ivNvr4CutCh2Rec; break;
				case 2: ivImg = R.id.ivNvr4CutCh3Rec; break;
				case 3: ivImg = R.id.ivNvr4CutCh4Rec; break;
			}
		}
		else if(M_CUT_BASE == 6) 
		{
			switch(chId)
			{
				case 0: ivImg = bPortrait? R.id.ivNvr6CutPortCh1Rec: R.id.ivNvr6CutLandCh1Rec; break;
				case 1: ivImg = bPortrait? R.id.ivNvr6CutPortCh2Rec: R.id.ivNvr6CutLandCh2Rec; break;
				case 2: ivImg = bPortrait? R.id.ivNvr6CutPortCh3Rec: R.id.ivNvr6CutLandCh3Rec; break;
				case 3: ivImg = bPortrait? R.id.ivNvr6CutPortCh4Rec: R.id.ivNvr6CutLandCh4Rec; break;
				case 4: ivImg = bPortrait? R.id.ivNvr6CutPortCh5Rec: R.id.ivNvr6CutLandCh5Rec; break;
				case 5: ivImg = bPortrait? R.id.ivNvr6CutPortCh6Rec: R.id.ivNvr6CutLandCh6Rec; break;
			}
		}
		else if(M_CUT_BASE == 9) 
		{
			switch (chId)
			{
				case 0: ivImg = R.id.ivNvr9CutCh1Rec; break;
				case 1: ivImg = R.id.ivNvr9CutCh2Rec; break;
				case 2: ivImg = R.id.ivNvr9CutCh3Rec; break;
				case 3: ivImg = R.id.ivNvr9CutCh4Rec; break;
				case 4: ivImg = R.id.ivNvr9CutCh5Rec; break;
				case 5: ivImg = R.id.ivNvr9CutCh6Rec; break;
				case 6: ivImg = R.id.ivNvr9CutCh7Rec; break;
				case 7: ivImg = R.id.ivNvr9CutCh8Rec; break;
				case 8: ivImg = R.id.ivNvr9CutCh9Rec; break;
			}
		}
		else if(M_CUT_BASE == 16) 
		{
			switch (chId)
			{
				case 0: ivImg = R.id.ivNvr16CutCh1Rec; break;
				case 1: ivImg = R.id.ivNvr16CutCh2Rec; break;
				case 2: ivImg = R.id.ivNvr16CutCh3Rec; break;
				case 3: ivImg = R.id.ivNvr16CutCh4Rec; break;
				case 4: ivImg = R.id.ivNvr16CutCh5Rec; break;
				case 5: ivImg = R.id.ivNvr16CutCh6Rec; break;
				case 6: ivImg = R.id.ivNvr16CutCh7Rec; break;
				case 7: ivImg = R.id.ivNvr16CutCh8Rec; break;
				case 8: ivImg = R.id.ivNvr16CutCh9Rec; break;
				case 9: ivImg = R.id.ivNvr16CutCh10Rec; break;
				case 10: ivImg = R.id.ivNvr16CutCh11Rec; break;
				case 11: ivImg = R.id.ivNvr16CutCh12Rec; break;
				case 12: ivImg = R.id.ivNvr16CutCh13Rec; break;
				case 13: ivImg = R.id.ivNvr16CutCh14Rec; break;
				case 14: ivImg = R.id.ivNvr16CutCh15Rec; break;
				case 15: ivImg = R.id.ivNvr16CutCh16Rec; break;
			}
		}

		return ivImg;
	}
	

	// landscape에서 포트가 뷰 파일이 다른 것 구하기 위해
	private ImageView getImageViewByChId6CutOther(int chId)
	{
		// Returns the window of the opposite orientation's 6-cut layout, which may be null if not
		// looked up.
		ImageView iv = null;
		switch (chId)
		{
		case 0:
			iv = bPortrait ? ivNvr6CutLandCh1 : ivNvr6CutPortCh1;
			break;
		case 1:
			iv = bPortrait ? ivNvr6CutLandCh2 : ivNvr6CutPortCh2;
			break;
		case 2:
			iv = bPortrait ? ivNvr6CutLandCh3 : ivNvr6CutPortCh3;
			break;
		case 3:
			iv = bPortrait ? ivNvr6CutLandCh4 : ivNvr6CutPortCh4;
			break;
		case 4:
			iv = bPortrait ? ivNvr6CutLandCh5 : ivNvr6CutPortCh5;
			break;
		case 5:
			iv = bPortrait ? ivNvr6CutLandCh6 : ivNvr6CutPortCh6;
			break;
		}

		return iv;
	}

	
	/**
	 * Only a single-child group passes device 0, so only it can use the snapshot preview here.
	 */
	private void SetLoadingImageSingleCh()
	{
		bSingleChProgress = true;
		if (!EagleEyes.IsOemUoi && PelmetraLib.SDK_API_35)
		{
			updateUoiViews();
		}

		int nDevId = -1;

		if (ChildNo == 1)
		{
			nDevId = 0;
		}

		showImageViewLoading(ivMyLiveView, nDevId);
	}

	private void SetLoadingImageNvr4Cut()
	{
		int nDevId;
		ImageView ivImageView;
		int ivImg = 0;
		int chId;

		// For each window of the page: failed devices get the failure bitmap; otherwise a draw is
		// tried and the loading icon shown if no live frame was drawn. Preview is then switched
		// off so later frames are live.
		for (int ch = 0; ch < Math.min(4, ChildNo); ch++)
		{
			bNvrCutProgress[ch] = true;
			// 먼저, 로딩중 아이콘 후, 씬을 가져와야 한다.
			chId = ch;
			ivImageView = getMultiCutImageViewByChId(chId);

			// Window index to device index for the current page.
			nDevId = getDevId(ch);
			if (bConnFail[nDevId])
			{
				hideImageViewLoading(ivImageView);
			}
			else
			{
				ivImg = (LIVE_RECORD_SUPPORT && CareLiveRecord) ? getMultiCutRecordByChId(chId) : 0;
				if(!DrawBitmapNvrCh(ivImageView, nDevId, ch, ivImg)) 
				{
					showImageViewLoading(ivImageView, nDevId);
				}
			}
		}
		
		setUseLivePreviewCutBase(false);
	}

	/**
	 * Draws both orientations' windows, so a rotation needs no reload.
	 */
	private void SetLoadingImageNvr6Cut()
	{
		int nDevId;
		ImageView ivImageView;
		ImageView ivImageView2 = null;
		int chId;
		int ivImg;

		for (int ch = 0; ch < Math.min(6, ChildNo); ch++)
		{
			bNvrCutProgress[ch] = true;

			// 먼저, 로딩중 아이콘 후, 씬을 가져와야 한다.
			chId = ch;
			ivImageView = getMultiCutImageViewByChId(chId);
			ivImageView2 = getImageViewByChId6CutOther(chId);

			nDevId = getDevId(ch);
			if (bConnFail[nDevId])
			{
				hideImageViewLoading(ivImageView);
				hideImageViewLoading(ivImageView2);
			}
			else
			{
				ivImg = (LIVE_RECORD_SUPPORT && CareLiveRecord) ? getMultiCutRecordByChId(chId) : 0;
				
				if(DrawBitmapNvrCh(ivImageView, nDevId, ch, ivImg)) 
				{
					DrawBitmapNvrCh(ivImageView2, nDevId, ch, ivImg);
				}
				else 
				{
					showImageViewLoading(ivImageView, nDevId);
					showImageViewLoading(ivImageView2, nDevId);
				}
			}
		}
		setUseLivePreviewCutBase(false);
	}

	private void SetLoadingImageNvr9Cut()
	{
		int nDevId;
		ImageView ivImageView;
		int chId;
		int ivImg;

		for (int ch = 0; ch < Math.min(9, ChildNo); ch++)
		{
			bNvrCutProgress[ch] = true;

			// 먼저, 로딩중 아이콘 후, 씬을 가져와야 한다.
			chId = ch;
			ivImageView = getMultiCutImageViewByChId(chId);

			nDevId = getDevId(ch);
			if (bConnFail[nDevId])
			{
				hideImageViewLoading(ivImageView);
			}
			else
			{
				ivImg = (LIVE_RECORD_SUPPORT && CareLiveRecord) ? getMultiCutRecordByChId(chId) : 0;
				if(!DrawBitmapNvrCh(ivImageView, nDevId, ch, ivImg)) 
				{
					showImageViewLoading(ivImageView, nDevId);
				}
			}
		}
		
		setUseLivePreviewCutBase(false);
	}

	/**
	 * The 16-cut layout has one page, so the device index equals the window index.
	 */
	private void SetLoadingImageNvr16Cut()
	{
		int nDevId;
		ImageView ivImageView;
		int chId;
		int ivImg;

		for (int ch = 0; ch < Math.min(16, ChildNo); ch++)
		{
			bNvrCutProgress[ch] = true;

			// 먼저, 로딩중 아이콘 후, 씬을 가져와야 한다.
			chId = ch;
			ivImageView = getMultiCutImageViewByChId(chId);

			nDevId = ch;
			if (bConnFail[nDevId])
			{
				hideImageViewLoading(ivImageView);
			}
			else
			{
				ivImg = (LIVE_RECORD_SUPPORT && CareLiveRecord) ? getMultiCutRecordByChId(chId) : 0;
				if(!DrawBitmapNvrCh(ivImageView, nDevId, nDevId, ivImg)) 
				{
					showImageViewLoading(ivImageView, nDevId);
				}
			}
		}
		
		setUseLivePreviewCutBase(false);
	}

	// Maps a device channel to its position within the currently shown cut panel
	private int getChId(int ch)
	{
		// Inverse of getDevId; for example 10 channels on page 92, device 5 gives 5 - 1 = 4.
		// Devices not on the page give a negative value.
		int chId = ch;
		switch (M_CUT_PANEL)
		{
		case 92:
			chId = ch - (ChildNo - 9);
			break;
		case 63:
			chId = ch - (ChildNo - 6);
			break;
		case 62:
			chId = ch - (Math.min(ChildNo, 12) - 6);
			break;
		case 44:
			chId = ch - (ChildNo - 4);
			break;
		case 43:
			chId = ch - (Math.min(ChildNo, 12) - 4);
			break;
		case 42:
			chId = ch - (Math.min(ChildNo, 8) - 4);
			break;
		}

		return chId;
	}


    /**
     * Window index to 0-based device; later pages end at the last channel, so with 14 channels on
     * 4-cut page 44, window 0 gives 10.
     */
    private int getDevId(int index) {
        switch (M_CUT_PANEL) {
            case 42:
                //8
                return index + (Math.min(ChildNo, 8) - 4);
            case 43:
                //12
                return index + (Math.min(ChildNo, 12) - 4);
            case 44:
                //16
                return index + (ChildNo - 4);
            case 62:
                //12-6
                return index + (Math.min(ChildNo, 12) - 6);
            case 63:
                //16-6
                return index + (ChildNo - 6);
            case 92:
                //16-9
                return index + (ChildNo - 9);
        }
        return index;
    }

    /**
     * Draws device ch into iv. Covered channels get the cover image and count as drawn; otherwise
     * the cached snapshot in preview mode, or cb's newest frame, is used. emptyId is the progress
     * slot to clear and REC_ID the record indicator id, or 0.
     */
    private boolean DrawBitmapNvrCh(ImageView iv, int ch, int emptyId, int REC_ID) {
        boolean ret = false;
        try {
            if (bVCoverNVR[ch]) {
                iv.setImageBitmap(bmCover);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                return true;
            }
            Bitmap CoolBitmap;
            if ((isSupportLivePreviewFlag[ch]) && (isUseLivePreviewCutBase[ch])) {
                CoolBitmap = PelmetraLib.getSnapshotCache(mContext, mo.MDO[ch].chNo, mo.MDO[ch].o);
            } else {
                disableChViewLoading(ch);
                CoolBitmap = cb.getBitmapNVR(ch);
            }
            if ((iv != null) && (CoolBitmap != null)) {
                iv.setImageBitmap(CoolBitmap);
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                if (bNvrCutProgress[emptyId]) bNvrCutProgress[emptyId] = false;
                if (REC_ID > 0)
                    ((ImageView) findViewById(REC_ID)).setVisibility((LiveRec[ch] > 0) ? View.VISIBLE : View.GONE);
                // A cached snapshot returns false, so callers keep the loading state over it.
                if (isSupportLivePreviewFlag[ch] && isUseLivePreviewCutBase[ch])
                    return false;
                ret = true;
            } else {
                LOG(LL.W, "wow DrawBitmapNvrCh but BitmapNVR[" + ch + "] is null!!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Runs the deferred image setup once a frame exists.
     */
    private void checkInitImageSize() {
        if (IsSetGestureZoomBitmapFlag) {
            IsSetGestureZoomBitmapFlag = false;
            initImageSize();
        }
    }

    /**
     * Scales so the whole frame fits the display; for example 1920x1080 on 1080x2340 gives
     * min(0.5625, 2.17) = 0.5625.
     */
    public void minZoom() {
        if (m_bmp == null) return;
        float minScaleR = Math.min((float) dm.widthPixels / (float) m_bmp.getWidth(), (float) dm.heightPixels / (float) m_bmp.getHeight());
        matrix.postScale(minScaleR, minScaleR);
    }

    /**
     * With no frame yet it sets the retry flag instead.
     */
    private void initImageSize() {
        if (m_bmp == null) {
            IsSetGestureZoomBitmapFlag = true;
            return;
        }
        if (firstInitImageSize) {
            minZoom();
            center();
            ivGestureView.setImageMatrix(matrix);
            firstInitImageSize = false;
        } else {
            checkZoom(false);
        }
    }

    /**
     * Only when zoomed beyond 110% of the screen width, so a nearly fitting image swipes channels
     * instead.
     */
    public boolean CanDragImage() {
        if (m_bmp == null) return false;
        if (!IsGestureZoomFlag) return false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        return (rect.width() > ScreenWidth * 1.1f);
    }

    /**
     * Refused while loading, and for a dependent DVR channel without OSD that has video loss or
     * cover.
     */
    public boolean CanZoomImage() {
        if (m_bmp == null) return false;
        if (bSingleChProgress) return false;
        if ((o.IsDVR) && (!o.IsIndep) && (M_SINGLE_CH > 0) && (!o.IsDVR_OSD)) {
            if (bVLossNVR[deviceId]) return false;
            if (bVCoverNVR[deviceId]) return false;
        }
        return true;
    }

    /**
     * Stops growth at four screen widths.
     */
    public boolean IsZoomInMax() {
        if (m_bmp == null) return false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        return (rect.width() > ScreenWidth * 4f);
    }

    /**
     * With CanZoomOnly, widths from one to five screen widths are kept. Otherwise it fits both
     * axes; in landscape fill mode each axis is stretched separately. The zoom copy is then left.
     */
    public void checkZoom(boolean CanZoomOnly) {
        if (m_bmp == null) return;

        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        if (CanZoomOnly) {
            if ((width >= ScreenWidth) && (width <= ScreenWidth * 5f)) return;
        }
        // For example a width of 6000 on a 1080 screen is beyond five widths, so it is scaled by
        // the smaller of the width and height ratios back to fit.
        if ((CanZoomOnly) || (bPortrait) || (!LandScaleFitFlag)) {
            float minScaleR = Math.min((float) ScreenWidth / width, (float) ScreenHeight / height);
            this.matrix.postScale(minScaleR, minScaleR);
        } else {
            float scaleWidth = (float) ScreenWidth / width;
            float scaleHeight = (float) ScreenHeight / height;
            this.matrix.postScale(scaleWidth, scaleHeight);
        }
        center();
        ivGestureView.setImageMatrix(matrix);
        if (IsGestureZoomFlag) showGestureZoomView(false);
    }

    /**
     * Every switch asks cb to wait for an I-frame. Zooming in copies m_bmp into the zoom view.
     */
    public void showGestureZoomView(boolean isZoom) {
        if (cb == null) return;
        cb.WaitForIFrame();
        if (isZoom) ivGestureView.setImageBitmap(m_bmp);
        IsGestureZoomFlag = isZoom;
        ivGestureView.setVisibility(isZoom ? View.VISIBLE : View.GONE);
        ivMyLiveView.setVisibility(isZoom ? View.GONE : View.VISIBLE);
    }


    /**
     * Showing sets up the zoom image; hiding also leaves any active zoom.
     */
    public void setGesturePanel(boolean show) {
        try {
            if (show) initImageSize();
            else {
                if (IsGestureZoomFlag) showGestureZoomView(false);
            }
            ivGestureZoom.setVisibility(show ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            LOG(LL.E, "e=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Centres an image smaller than the screen on that axis; otherwise pulls back an edge that
     * moved inside the screen. For example height 600 on a 1000 px screen with top at 50 gives
     * deltaY = 200 - 50 = 150.
     */
    public void center() {
        if (m_bmp == null) return;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        float deltaX = 0, deltaY = 0;
        if (height < ScreenHeight) {
            deltaY = (ScreenHeight - height) / 2 - rect.top;
        } else if (rect.top > 0) {
            deltaY = -rect.top;
        } else if (rect.bottom < ScreenHeight) {
            deltaY = ivGestureView.getHeight() - rect.bottom;
        }
        if (width < ScreenWidth) {
            deltaX = (ScreenWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if (rect.right < ScreenWidth) {
            deltaX = ScreenWidth - rect.right;
        }
        matrix.postTranslate(deltaX, deltaY);
    }


    /**
     * Distance between the first two pointers; for offsets of 30 and 40 px it gives 50. It needs
     * two pointers down.
     */
    public float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Stores the halfway point of the first two pointers into point.
     */
    public void midPoint(PointF point, MotionEvent event) {
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        point.set(x, y);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Marks that a rotation happened, so screenOrientation resets the 6-cut loading flags
        // once.
        if (firstRotate == -1) firstRotate = 1;

        // Record edit mode ends before the relayout, since window ids depend on orientation.
        if (LIVE_RECORD_SUPPORT && CareLiveRecord && LiveRecEdit) {
            LiveRecordBtnShow(false);
        }

        this.screenOrientation();
    }

    /**
     * Recomputes panel sizes: portrait panels are full width at 4:3, landscape panels fill the
     * screen (fit mode) or stay 4:3 within the height. For example landscape 2340x1080 without fit
     * gives a ratio above 1.33, so the panel is 1440x1080.
     */
    public void screenOrientation() {
        bPortrait = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        dm = getResources().getDisplayMetrics();
        ScreenWidth = dm.widthPixels;
        ScreenHeight = dm.heightPixels;
        // On the SDK_API_35 path the usable area replaces the display metrics.
        if (PelmetraLib.SDK_API_35) {
            Rect area = DisplayUtil.getUsableScreenSize(mContext);
            ScreenWidth = area.width();
            ScreenHeight = area.height();
        }
        float ScreenRatio = (float) ScreenWidth / (float) ScreenHeight;
        PanelWidth = ScreenWidth;
        LOG(LL.D, "screenOrientation() -> " + ScreenWidth + "," + ScreenHeight + "  scale=" + ScreenRatio);
        if (bPortrait) {
            // On that path the views are centred in portrait and free in landscape, where
            // updateUoiViews sets their left margin.
            if (PelmetraLib.SDK_API_35 && !EagleEyes.IsOemUoi) {
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) ivMyLiveView.getLayoutParams();
                params1.addRule(RelativeLayout.CENTER_IN_PARENT);
                ivMyLiveView.setLayoutParams(params1);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) llLiveNvr4Cut.getLayoutParams();
                params2.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr4Cut.setLayoutParams(params2);

                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) llLiveNvr6CutPort.getLayoutParams();
                params3.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutPort.setLayoutParams(params3);

                RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) llLiveNvr6CutLand.getLayoutParams();
                params4.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutLand.setLayoutParams(params4);

                RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) llLiveNvr9Cut.getLayoutParams();
                params5.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr9Cut.setLayoutParams(params5);

                RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) llLiveNvr16Cut.getLayoutParams();
                params6.addRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr16Cut.setLayoutParams(params6);
            }
            PanelHeight = (int) (PanelWidth * 0.75);//4:3
        } else {
            if (PelmetraLib.SDK_API_35 && !EagleEyes.IsOemUoi) {
                RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) ivMyLiveView.getLayoutParams();
                params1.removeRule(RelativeLayout.CENTER_IN_PARENT);
                ivMyLiveView.setLayoutParams(params1);

                RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) llLiveNvr4Cut.getLayoutParams();
                params2.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr4Cut.setLayoutParams(params2);

                RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) llLiveNvr6CutPort.getLayoutParams();
                params3.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutPort.setLayoutParams(params3);

                RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) llLiveNvr6CutLand.getLayoutParams();
                params4.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr6CutLand.setLayoutParams(params4);

                RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) llLiveNvr9Cut.getLayoutParams();
                params5.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr9Cut.setLayoutParams(params5);

                RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) llLiveNvr16Cut.getLayoutParams();
                params6.removeRule(RelativeLayout.CENTER_IN_PARENT);
                llLiveNvr16Cut.setLayoutParams(params6);
            }
            if (LandScaleFitFlag)
                PanelHeight = ScreenHeight;
            else {
                if (ScreenRatio > 1.33) {
                    PanelWidth = (int) (ScreenHeight / 0.75);//4:3
                }
                PanelHeight = (int) (PanelWidth * 0.75);
            }
        }
        LOG(LL.D, "[" + LandScaleFitFlag + "] PanelSize -> " + PanelWidth + "," + PanelHeight);
        LOG(LL.D, "M_CUT_BASE = " + M_CUT_BASE);
        NvrSingleChPanelWidth = PanelWidth;
        NvrSingleChPanelHeight = PanelHeight;
        setViewPanel(ivMyLiveView);

        // Only multi-child groups resize the cut layouts and the slide placeholders.
        if (ChildNo > 1) {
            setViewPanel(ivMyLiveViewEmpty);
            setViewPanel(ivMyLiveViewAnim);


            setViewPanel(llLiveNvr4CutEmpty);
            setViewPanel(llLiveNvr4Cut);
            setViewPanel(llLiveNvr9Cut);
            setViewPanel(llLiveNvr9CutEmpty);
            setViewPanel(llLiveNvr16Cut);
        }

        Cut6PanelWidth = ScreenWidth;
        Cut6PanelHeight = ScreenHeight;
        // The portrait 6-cut panel is 1.5 panels tall; for example 1080 wide gives 810 and then
        // 1215.
        if (bPortrait && firstRotate < 2) {
            Cut6PanelHeight = (int) (PanelHeight * 1.5);
            setViewPanel(llLiveNvr6CutPort, Cut6PanelWidth, Cut6PanelHeight);
            setViewPanel(llLiveNvr6CutPortEmpty, ScreenWidth, Cut6PanelHeight);
        }
        // Landscape 6-cut keeps 2:1 unless fit mode is on; for example 2340x1080 has a ratio above
        // 2, giving 2160x1080.
        if (!bPortrait) {
            if (!LandScaleFitFlag) {
                if (ScreenRatio > 2)
                    Cut6PanelWidth = (int) (ScreenHeight / 0.5);//2:1
                Cut6PanelHeight = (int) (Cut6PanelWidth * 0.5);
            }
            setViewPanel(llLiveNvr6CutLand, Cut6PanelWidth, Cut6PanelHeight);
            setViewPanel(llLiveNvr6CutLandEmpty, Cut6PanelWidth, Cut6PanelHeight);
        }

        // Before initUI only the channel count decides which 6-cut layout shows.
        if (cb == null) {
            llLiveNvr6CutPort.setVisibility((ChildNo > 4) && (bPortrait) ? View.VISIBLE : View.GONE);
            llLiveNvr6CutLand.setVisibility((ChildNo > 4) && (!bPortrait) ? View.VISIBLE : View.GONE);
        } else {
            boolean UseCutSix = (M_CUT_BASE == 6) ? true : false;
            llLiveNvr6CutPort.setVisibility((UseCutSix) && (bPortrait) && (M_SINGLE_CH == 0) ? View.VISIBLE : View.GONE);
            llLiveNvr6CutLand.setVisibility((UseCutSix) && (!bPortrait) && (M_SINGLE_CH == 0) ? View.VISIBLE : View.GONE);

            //Force Portrait & Landscap Cut Six Image sync
            if (UseCutSix) {
                if (bPortrait) {
                    Bitmap bmap = getIVBitmap(ivNvr6CutLandCh1);
                    if (bmap != null) ivNvr6CutPortCh1.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutLandCh2);
                    if (bmap != null) ivNvr6CutPortCh2.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutLandCh3);
                    if (bmap != null) ivNvr6CutPortCh3.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutLandCh4);
                    if (bmap != null) ivNvr6CutPortCh4.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutLandCh5);
                    if (bmap != null) ivNvr6CutPortCh5.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutLandCh6);
                    if (bmap != null) ivNvr6CutPortCh6.setImageBitmap(bmap);
                } else {
                    Bitmap bmap = getIVBitmap(ivNvr6CutPortCh1);
                    if (bmap != null) ivNvr6CutLandCh1.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutPortCh2);
                    if (bmap != null) ivNvr6CutLandCh2.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutPortCh3);
                    if (bmap != null) ivNvr6CutLandCh3.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutPortCh4);
                    if (bmap != null) ivNvr6CutLandCh4.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutPortCh5);
                    if (bmap != null) ivNvr6CutLandCh5.setImageBitmap(bmap);
                    bmap = getIVBitmap(ivNvr6CutPortCh6);
                    if (bmap != null) ivNvr6CutLandCh6.setImageBitmap(bmap);
                }
            }
            // On the first rotation the six windows are marked loading once.
            if (firstRotate == 1) {
                int check = Math.min(6, ChildNo);
                for (int i = 0; i < check; i++) bNvrCutProgress[i] = true;
                firstRotate = 2;
            }
        }
        // Panels are closed because their positions belong to the old orientation.
        checkPanels(0);

        // Header and bottom bar are portrait only; landscape uses the left bar instead.
        llVVHeader.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
        llVVBbar.setVisibility(bPortrait ? View.VISIBLE : View.GONE);
        ivLeftBarExpand.setVisibility(!bPortrait && !LeftBarShowFlag ? View.VISIBLE : View.GONE);
        llLeftBar.setVisibility(!bPortrait && LeftBarShowFlag ? View.VISIBLE : View.GONE);

        if (bPortrait) {
            setViewMargins(ivBBarCmdAnimation, 0, 0, 0, 0);
            setViewMargins(rlPtzSetupBar, 0, 0, 0, 0);
            setViewMargins(tvTitleBar, sc(6), sc(120), 0, 0);
        } else {
            setViewMargins(ivBBarCmdAnimation, 0, 0, sc(60), 0);
            setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
            setViewMargins(tvTitleBar, sc(6), sc(6), 0, 0);
            //Dismiss DevInfo Panel if landscap mode.
            if (DevInfoFlag) {
                tlStreamingInfo.setVisibility(View.GONE);
                DevInfoFlag = false;
            }
        }
        if (!EagleEyes.IsOemUoi) {
            if (PelmetraLib.SDK_API_35) {
                updateUoiViews();
            }
        }
    }
    /**
     * Device-side operations this screen requests; the implementation comes in through initUI.
     */
    public interface Callback{
        public void GestureZoomViewHiden();

        public void WaitForIFrame();

        public void clickAlarmOutDuration(int timer);
        public void clickAudioCh(int CurrentAudioCH);
        public void clickAudioOn(boolean isAudioOn);
        public void clickBack();
        public void clickImgScale();
        public void clickNewStreamType(String streamMode);
        public void clickRecorder(int mode);
        public void clickSetAlarmOut(boolean value);
        public void clickSetDPTZ(boolean isPortrait);
        public void clickSetDVRCH();
        public void clickSetEPTZ();
        public void clickSetFaceDetect();
        public void clickSetFocusZone();
        public void clickSetFrameRateControl();
        public void clickSetHA();
        public void clickSetIRControl();
        public void clickSetLEDLevel(int timer);
        public void clickSetPtzCommand(int value);
        public void clickSetPtzPresetCommand(String preset);
        public void clickSetRecord(boolean value);
        public void clickSetShutterLevel(int timer);
        public void clickSnapshot();
        public void clickSpeaker(boolean isSpeakerOn);

        public Bitmap getBitmapNVR(int chNo);

        public void getIRIntensity();
        public void getLEDLevel();
        public int[] getLiveImageWidthHeight();
        public void getShutterLevel();

        public boolean onTouchQuickPTZ(View v , MotionEvent event);
        public void sendEZumCGI(String strCGI);
        public void sendMessageHandler(int msg_code);

        public void setDeviceAudioMute(int audioMuteCh);

        public void setIPCamAudio(boolean audioOn);
        public void setIRIntensity(int light);

        public void toSetPassAll(boolean bPassAll);

        public void touchMultiToSingleSetCh();
        public void touchSetHotPoint(int position);
        public void touchSetMicSending(boolean isMicSendingOn);
    }

    /**
     * Centres the picture horizontally in landscape non-fit mode with a left margin; for example
     * screen 2340 and panel 1440 give 450.
     */
    public void updateUoiViews() {
        int CUT_BASE = M_CUT_BASE;
        // A visible single view counts as base 1, so it uses the single-channel width.
        if (ivMyLiveView.getVisibility() == View.VISIBLE) {
            CUT_BASE = 1;
        }

        int img_width = !bPortrait? (CUT_BASE == 6? Cut6PanelWidth: ((CUT_BASE==4||CUT_BASE==9||CUT_BASE==16)? PanelWidth: NvrSingleChPanelWidth)): PanelWidth;
        int ma_left = (bPortrait||LandScaleFitFlag)? 0: (ScreenWidth-img_width)/2;

        if (M_SINGLE_CH == 0) {
            if (CUT_BASE == 4) {
                setViewMargins(llLiveNvr4Cut, ma_left,0,0,0);
                setViewMargins(llLiveNvr4CutEmpty, ma_left,0,0,0);
            } else if (CUT_BASE == 6) {
                setViewMargins(llLiveNvr6CutLand, ma_left,0,0,0);
                setViewMargins(llLiveNvr6CutLandEmpty, ma_left,0,0,0);
            } else if (CUT_BASE == 9) {
                setViewMargins(llLiveNvr9Cut, ma_left,0,0,0);
                setViewMargins(llLiveNvr9CutEmpty, ma_left,0,0,0);
            } else if (CUT_BASE == 16) {
                setViewMargins(llLiveNvr16Cut, ma_left,0,0,0);
            }
        }
        setViewMargins(ivMyLiveView, ma_left,0,0,0);
        setViewMargins(ivMyLiveViewEmpty, ma_left,0,0,0);
        setViewMargins(ivMyLiveViewAnim, ma_left,0,0,0);
    }

    /**
     * Sizes the single view to the source aspect ratio from cb: full width in portrait, the full
     * screen in landscape fit mode, otherwise the largest size of that ratio within the screen.
     * For example 1920x1080 on 2340x1080 landscape gives about 1920x1080.
     */
    public void updateMyLiveView() {
        int img_width = cb.getLiveImageWidthHeight()[0];
        int img_height = cb.getLiveImageWidthHeight()[1];
        float r = (float) img_width / (float) img_height;
        LOG(LL.D,"updateMyLiveView() fit="+LandScaleFitFlag+", Source ImageSize -> "+img_width+","+img_height
                +"   scale="+r);

        int w,h;
        if (bPortrait) {
            w = ScreenWidth;
            h = (int) ((float)w/r);
        } else {
            if (LandScaleFitFlag) {
                w = ScreenWidth;
                h = ScreenHeight;
            } else {
                w = ScreenWidth;
                h = ScreenHeight;
                if ( (float)w/h > r ) w = (int) (h * r);
                h = (int) (w/r);
            }
        }
        NvrSingleChPanelWidth = w;
        NvrSingleChPanelHeight = h;

        //==NVR Single Ch
        if (bPortrait && M_SINGLE_CH>0 && isSupportLivePreviewFlag[0] && Float.isNaN(r)) {

            // If cb reports 0x0 the ratio is NaN; for a previewed portrait channel the height is
            // then taken from the shown bitmap, times 1.5 when 500 px or less.
            ImageView v = ivMyLiveView;
            Drawable drawable = v.getDrawable();
            Bitmap b = (drawable instanceof BitmapDrawable)? ((BitmapDrawable)drawable).getBitmap(): null;
            if (b != null) {
                int height = b.getHeight();
                if (height<=500 ) {
                    NvrSingleChPanelHeight = (int) (height*1.5);
                } else {
                    NvrSingleChPanelHeight = height;
                }
            }
        }

        setViewPanel(ivMyLiveView, w, h);
        setViewPanel(ivMyLiveViewEmpty, w, h);

        // Dependent DVRs also get the combined cut layouts at the single view's size.
        if (o.IsDVR && !o.IsIndep) {
            setViewPanel(llLiveNvr4CutEmpty, w, h);
            setViewPanel(llDepDvr4Cut, w, h);
            setViewPanel(llDepDvr9Cut, w, h);
            setViewPanel(llDepDvr16Cut, w, h);
        }
        if (!EagleEyes.IsOemUoi && PelmetraLib.SDK_API_35) {
            updateUoiViews();
        }

        LOG(LL.D,"uuu Scale Image -> "+w+","+h);
    }

    /**
     * Applies the shared panel size computed by screenOrientation.
     */
    private void setViewPanel (View v) {
        int w = PanelWidth;
        int h = PanelHeight;
        setViewPanel(v,w,h);
    }
    /**
     * Sizes below 160x120, such as zero before layout, are ignored.
     */
    private void setViewPanel(View v, int Width, int Height) {
        if (Width < 160 || Height < 120) {
            return;
        }
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        relativeParams.width = Width;
        relativeParams.height = Height;
        v.setLayoutParams(relativeParams);
    }


    /**
     * The view must have RelativeLayout parameters, or the cast fails.
     */
    public void setViewMargins(View v,int l,int t,int r,int b){
        RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) v.getLayoutParams();
        relativeParams.setMargins(l,t,r,b);
        v.setLayoutParams(relativeParams);
    }


    /**
     * Only single-child groups set up the audio button here.
     */
    public void setMainPanel() {
        if (ChildNo == 1) {
            updateUoiAudioButton(0);
        }
    }

    /**
     * The mode says who calls: 0 single-child setup, 1 tap to enlarge, 2 audio button, 3 layout
     * change, 4 page move, 5 channel pick, 6 channel swipe. Entering a channel with audio on moves
     * audio to it, or mutes the old device.
     */
    public void updateUoiAudioButton(int obNumber) {
        boolean ob1 = (obNumber==1);
        boolean ob2 = (obNumber==2);
        boolean ob5 = (obNumber==5);
        boolean ob6 = (obNumber==6);
        boolean m_chTrue = (M_SINGLE_CH!=0);

        LOG(LL.D,"updateUoiAudioButton() -> M_SINGLE_CH="+M_SINGLE_CH+", M_CUT_BASE="+M_CUT_BASE+", M_CUT_PANEL="+M_CUT_PANEL+", mode="+obNumber);
        if (AUDIO_ENABLE) {
            if (m_chTrue) {
                // Entering a channel while audio is on: follow it if it has audio, otherwise mute
                // the old device and keep the new channel as the audio channel.
                if (ob1||ob5||ob6) {
                    if (AudioOnEnable) {
                        if (AudioChEnable[ (M_SINGLE_CH) ]) setAudioChOn(M_SINGLE_CH);
                        else {
                            cb.setDeviceAudioMute(AudioOnChannel);
                            AudioOnChannel = M_SINGLE_CH;
                        }
                    }
                } else if (ob2) {
                    // The audio button toggles audio for the enlarged channel only when it has
                    // audio.
                    if (AudioChEnable[ (M_SINGLE_CH) ]) {
                        if (!AudioOnEnable) {
                            AudioOnChannel = M_SINGLE_CH;
                            CurrentAudioCH = mo.MDO[M_SINGLE_CH - 1].chNo;
                        }
                    } else return;
                    setAudioOnEnable();
                }
                // The button image then shows whether the enlarged channel has audio and whether
                // audio is on.
                if ((ImageButton) findViewById(R.id.ibAudioCh) != null) {
                    if (!AudioChEnable[M_SINGLE_CH]) {
                        setUoiImageButtonEnable(R.id.ibAudioCh, 0, false, R.drawable.live_audio_on_w);
                    }else if (AudioOnEnable) {
                        setUoiImageButtonEnable(R.id.ibAudioCh, 0, true, R.drawable.live_audio_on2_b);
                    } else {
                        setUoiImageButtonEnable(R.id.ibAudioCh, 0, true, R.drawable.live_audio_on_w);
                    }
                }
            } else {
                setUoiAudioChPanel(AUDIO_ENABLE);
            }
        } else {
            // Without audio support, only a single-child group greys its audio button.
            if (ChildNo==1) {
                if ((ImageButton) findViewById(R.id.ibAudioCh) != null) {
                    setUoiImageButtonEnable(R.id.ibAudioCh, 0, false, R.drawable.live_audio_on_w);
                }
            }
        }
    }

    /**
     * Disabled buttons are dimmed to 30% and their text to 50%; resDrawableOn -1 keeps the image.
     */
    public void setUoiImageButtonEnable(int id, int idTV, boolean enable, int resDrawableOn) {
        LOG ("setUoiImageButtonEnable"
                +" -> ibId = "+id
                +", tvId = "+idTV
                +", enable = "+enable);

        ImageButton ib = ((ImageButton) findViewById(id));
        TextView tv = ((TextView) findViewById(idTV));

        if (ib != null) ib.setEnabled(enable);

        if (enable) {
            if (ib != null) ib.setAlpha(1f);
            if (tv != null) tv.setAlpha(1f);
        } else {
            if (ib != null) ib.setAlpha(0.3f);
            if (tv != null) tv.setAlpha(0.5f);
        }

        if (resDrawableOn>-1) {
            if (ib != null) ib.setImageResource(resDrawableOn);
        }
    }

    /**
     * Sets the opposite state and then toggles, so audio ends on and every side effect of
     * setAudioOnEnable runs.
     */
    public void setUoiAudioChOn() {
        AudioOnEnable = false;
        setAudioOnEnable();
    }

    /**
     * The same trick, ending with audio off.
     */
    public void setUoiAudioChOff() {
        AudioOnEnable = true;
        setAudioOnEnable();
    }

    /**
     * Applies the same enabled look to both orientation buttons.
     */
    public void setUoiAudioChPanel(boolean enable) {
        ImageButton ib = ((ImageButton) findViewById(R.id.ibAudioCh));
        if (ib != null) setUoiAudioChPanelImageResource(enable, ib);

        ib = ((ImageButton) findViewById(R.id.ibAudioCh_h));
        if (ib != null) setUoiAudioChPanelImageResource(enable, ib);
    }
    private void setUoiAudioChPanelImageResource(boolean enable, ImageButton ib) {
        if (ib != null) {
            ib.setEnabled(enable);
            if (enable) {
                ib.setImageResource(R.drawable.live_audio_g);
                ib.setAlpha((float) 1);
            } else {
                ib.setImageResource(R.drawable.live_audio);
                ib.setAlpha(0.5f);
            }
        }
    }

    public void setDeviceAudioMute(int oNo, int chNo) {
        // No channel has been selected yet, so there is nothing to mute.
        if (oNo < 1) return;
        // Mutes the device of channel oNo, which is 1-based. While audio stays on this happens
        // only if chNo belongs to a different device; when off it always happens. Only devices
        // reporting mute support get the call.
        final LiveOO o1 = oo[oNo-1];

        //Check if channel belong to the same device uniqueId
        int audioMuteCh = 0;
        if (AudioOnEnable) {
            final LiveOO o2 = oo[chNo-1];
            if (!o1.uniqueId.equals(o2.uniqueId)) {
                if (o1.IsSupportAudioMute) {
                    audioMuteCh = AudioOnChannel;
                }
            }
        } else {
            if (o1.IsSupportAudioMute) {
                audioMuteCh = AudioOnChannel;
            }
        }

        if (audioMuteCh > 0) {
            cb.setDeviceAudioMute(audioMuteCh);
        }
    }
    /**
     * If any channel falls before the page (negative window), lists the 1-based numbers of the
     * channels on this page or after; otherwise the first M_CUT_BASE numbers. For example 10
     * channels on page 92 list 2..10.
     */
    public void updateVideoChList() {
        VideoChList.clear();
        boolean haveNvr = false;
        for (int c=0 ; c<ChildNo ; c++ ) {
            if (getChId(c)<0) haveNvr = true;
        }

        int i = 1;
        for (int c=0; c<ChildNo ; c++,i++) {
            if (haveNvr) {
                if (getChId(c)>-1) {
                    VideoChList.add(i);
                }
            } else {
                if (i <= M_CUT_BASE) {
                    VideoChList.add(i);
                }
            }
        }
    }

    /**
     * Mask view id of the device's window in the current layout, or 0 when it has none.
     */
    public int getRecChMask(int nvrCH) {
        int chId = getChId(nvrCH);
        int resId = 0;

        switch (M_CUT_BASE) {
            case 4:
                switch (chId) {
                    case 0:resId = R.id.ivNvr4CutCh1Mask;break;
                    case 1:resId = R.id.ivNvr4CutCh2Mask;break;
                    case 2:resId = R.id.ivNvr4CutCh3Mask;break;
                    case 3:resId = R.id.ivNvr4CutCh4Mask;break;
                }
                break;

            case 6:
                switch (chId) {
                    case 0: resId = bPortrait?R.id.ivNvr6CutPortCh1Mask:R.id.ivNvr6CutLandCh1Mask;break;
                    case 1: resId = bPortrait?R.id.ivNvr6CutPortCh2Mask:R.id.ivNvr6CutLandCh2Mask;break;
                    case 2: resId = bPortrait?R.id.ivNvr6CutPortCh3Mask:R.id.ivNvr6CutLandCh3Mask;break;
                    case 3: resId = bPortrait?R.id.ivNvr6CutPortCh4Mask:R.id.ivNvr6CutLandCh4Mask;break;
                    case 4: resId = bPortrait?R.id.ivNvr6CutPortCh5Mask:R.id.ivNvr6CutLandCh5Mask;break;
                    case 5: resId = bPortrait?R.id.ivNvr6CutPortCh6Mask:R.id.ivNvr6CutLandCh6Mask;break;
                    default:break;
                }
                break;

            case 9:
                switch (chId) {
                    case 0:resId = R.id.ivNvr9CutCh1Mask;break;
                    case 1:resId = R.id.ivNvr9CutCh2Mask;break;
                    case 2:resId = R.id.ivNvr9CutCh3Mask;break;
                    case 3:resId = R.id.ivNvr9CutCh4Mask;break;
                    case 4:resId = R.id.ivNvr9CutCh5Mask;break;
                    case 5:resId = R.id.ivNvr9CutCh6Mask;break;
                    case 6:resId = R.id.ivNvr9CutCh7Mask;break;
                    case 7:resId = R.id.ivNvr9CutCh8Mask;break;
                    case 8:resId = R.id.ivNvr9CutCh9Mask;break;
                    default:break;
                }
                break;

            case 16:
                switch (chId) {
                    case 0:resId = R.id.ivNvr16CutCh1Mask;break;
                    case 1:resId = R.id.ivNvr16CutCh2Mask;break;
                    case 2:resId = R.id.ivNvr16CutCh3Mask;break;
                    case 3:resId = R.id.ivNvr16CutCh4Mask;break;
                    case 4:resId = R.id.ivNvr16CutCh5Mask;break;
                    case 5:resId = R.id.ivNvr16CutCh6Mask;break;
                    case 6:resId = R.id.ivNvr16CutCh7Mask;break;
                    case 7:resId = R.id.ivNvr16CutCh8Mask;break;
                    case 8:resId = R.id.ivNvr16CutCh9Mask;break;
                    case 9:resId = R.id.ivNvr16CutCh10Mask;break;
                    case 10:resId = R.id.ivNvr16CutCh11Mask;break;
                    case 11:resId = R.id.ivNvr16CutCh12Mask;break;
                    case 12:resId = R.id.ivNvr16CutCh13Mask;break;
                    case 13:resId = R.id.ivNvr16CutCh14Mask;break;
                    case 14:resId = R.id.ivNvr16CutCh15Mask;break;
                    case 15:resId = R.id.ivNvr16CutCh16Mask;break;
                    default:break;
                }
                break;
        }

        return resId;
    }
    /**
     * Uses the single view's mask for one child, else the window's mask. Acts only for preview
     * devices and only when the overlay would change: showing needs it INVISIBLE, hiding needs it
     * VISIBLE.
     */
    public void setChViewLoading(int nvrCH, boolean show) {
        int idLoading = ChildNo==1? R.id.ivMyLiveViewMask: getRecChMask(nvrCH);
        ImageView v = (ImageView) findViewById(idLoading);

        if ( !isSupportLivePreviewFlag[nvrCH]) {
            return;
        }
        if (v == null || !(show && v.getVisibility()==View.INVISIBLE || !show && v.getVisibility()==View.VISIBLE)) {
            return;
        }

        LOG("setChViewLoading -> devId = "+nvrCH+", show = "+show+", bPortrait = "+bPortrait+", M_CUT_BASE = "+M_CUT_BASE);

        isLivePreviewLoadingShow[nvrCH] = show;
        // Hiding sets GONE, so this method cannot show that overlay again afterwards, since
        // showing requires INVISIBLE.
        v.setBackgroundResource(0);
        v.setVisibility(show?View.VISIBLE:View.GONE);
        v.setScaleType(ImageView.ScaleType.CENTER);
        v.setImageResource(R.anim.progress_rounds);

        AnimationDrawable anime = (AnimationDrawable)v.getDrawable();
        anime.start();
    }

    /**
     * Hides the loading overlay of every child with the same uniqueId as devId.
     */
    public void disableChViewLoading(int devId) {
        if ( !isSupportLivePreviewFlag[devId] ) {
            return;
        }

        LiveOO oo0 = oo[devId];
        for (int devId2=0 ; devId2<ChildNo ; devId2++) {
            if (oo[devId2].uniqueId.equals(oo0.uniqueId) ) {
                setChViewLoading(devId2, false);
            }
        }
    }
    /**
     * Only devices that support preview are changed; the others stay false.
     */
    public void setUseLivePreviewCutBase(boolean enable) {
        for (int c=0; c<ChildNo; c++) {
            if ( isSupportLivePreviewFlag[c] ) {
                isUseLivePreviewCutBase[c] = enable;
            }
        }
    }
}
