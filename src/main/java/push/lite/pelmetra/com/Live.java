/*
 * Shows a live video stream from a networked camera or DVR and lets the user control the device
 * while watching. onCreate builds an RTSP URL from static connection fields, sets up native stream
 * buffers, the decoder and audio, then logs in on a background task. After that the native library
 * calls _VideoStreamImage, _AudioStream, _ResizeImage and _ShowErrorCBLog from its own thread, and
 * these post UI work to Handlers by message code. Device commands such as PTZ moves, presets, LED,
 * IR, alarm output, face detection, recording and privacy are HTTP GET requests with Basic auth,
 * sent from AsyncTasks, and touch gestures on the video become moves, zooms and hot-point
 * requests. Shutdown waits on status codes from the stream callback, then logs out, frees the
 * decoder and finishes.
 */
package push.lite.pelmetra.com;

import com.pelmetra.main.EagleEyes;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Most configuration is held in public static fields, so it outlives any one instance and is read
 * in onCreate and by the request tasks. Per-session stream, gesture and UI state is held in
 * instance fields.
 */
public class Live extends Activity implements TypeDefine
{
	private static final String TAG = "Touch";
	private static final String TAG2 = "Click";
	private static final String TAG3 = "Live";

	public static String VideoTitle;

	/**
	 * Every RTSP and HTTP URL puts VideoIpPort right after the scheme. VideoFormat names the
	 * stream after /live/, and onCreate may overwrite it with VGA_VideoFormat or QVGA_VideoFormat
	 * before the decoder reads it.
	 */
	public static String VideoIpPort;
	public static String VideoUser;
	public static String VideoPass;
	public static String VideoFormat;
	public static String VGA_VideoFormat;
	public static String QVGA_VideoFormat;
	/**
	 * A TriggerChannel above zero makes the poll thread switch to that DVR channel one second
	 * after the first successful status callback.
	 */
	public static int TriggerChannel;
	public static boolean AudioEnable;
	public static boolean HighResEnable;
	/**
	 * SelectedIndex is only handed on to MobileAdvance in clickAdvance.
	 */
	public static int SelectedIndex;
	/**
	 * Base64 of "user:pass", built in onCreate and sent as the HTTP Basic Authorization value on
	 * every CGI request, and handed to LiveMicrophone.
	 */
	private static String VideoAuth;

	public static boolean isMobileAdvance = false;
	public static boolean NewPushMethod = false;
	public static boolean GuestFlag = true;
	public static boolean Dvr793Flag = false;
	public static boolean IsDVR = true;
	public static boolean IsCamPTZ = false;
	public static boolean IsVideoServer = false;
	public static boolean IsOldMpeg4Dvr = false;
	public static boolean IsMobileFormat = false;
	public static boolean SepMobileResolutionFlag = false;
	public static boolean IsDVR_Solo = false;
	public static boolean IsDVR_OSD = false;
	public static boolean IsDVR_KPD = false;
	/**
	 * myChNum decides how many DVR channel buttons initDVR_CH_Panel wires (4, 8 or 16) and is the
	 * starting value of CurrentCH. myAudioChNum (1 to 4 buttons are wired) decides the audio
	 * button, the _ulaw stream suffix and the audio-channel buttons; zero means no audio.
	 */
	public static int myChNum = 1;
	public static int myAudioChNum = 0;

	public static boolean myMic = false;
	public static boolean myMicShortSize = false;
	public static boolean myPrivacy = false;
	public static boolean myLED = false;
	public static boolean myLEDAuto = false;
	public static boolean myAlarmOut = false;
	public static boolean myAlarmOutOn = false;
	public static boolean myFaceDetect = false;
	public static boolean mySlowShutter = false;
	public static boolean myPtzEPTZ = false;
	/**
	 * Per-channel capability flags, indexed by channel number minus one; a null array means the
	 * capability is absent for every channel. showBbarPan reads them for CurrentCH, and
	 * showDPTZ_Btns overwrites the pan, tilt and zoom entries with the channel's D-PTZ state.
	 */
	public static boolean[] myPtzPan;
	public static boolean[] myPtzTilt;
	public static boolean[] myPtzZoom;
	public static boolean[] myPtzFocus;
	public static boolean[] myPtzAutoTrack;
	public static boolean[] myPtzAutoPan;
	public static boolean[] myPtzSmartZoom;
	public static boolean[] myPtzSmartZoom10;
	public static boolean[] myPtzIRControl;
	public static boolean[] myPtzIRControlOn;
	public static boolean[] myPtzPreset;
	public static boolean[] myPtzDPTZ;
	public static boolean[] myPtzDPTZOn;
	public static boolean[] myRecord;

	/**
	 * DVR per-channel PTZ data: the protocol string and device id go into serial PTZ and hot-point
	 * requests, and myDvrPtzFlag decides in the channel-change message whether the PTZ buttons
	 * appear for the displayed channel.
	 */
	public static String[] myDvrDevType;
	public static int[] myDvrDeviceId;
	public static String[] myDvrProtocol;
	public static boolean[] myDvrPtzFlag;

	/**
	 * Ids of the bottom-bar buttons created after the fixed snapshot and audio buttons. When null,
	 * onCreate stores DefaultBBarBtnDispArr here; being static, the choice carries over to later
	 * instances.
	 */
	public static int[] BBarBtnDispArr = null;
	
	private static boolean Decode_Support = true;
	private static boolean PTZ_Support = true;
	/**
	 * eessn is the next snapshot number; it is formatted as five digits in file names and
	 * increased only after a JPEG is written. Being static, numbering continues across instances
	 * of this screen.
	 */
	private static int eessn = 1;
	/**
	 * eess793R counts channels still owed a frame in a four-channel snapshot, and eessStr collects
	 * " #n" for each one saved, shown in the toast once the count reaches zero.
	 */
	private static int eess793R = 0;
	private static String eessStr = "";
	/**
	 * Set in the channel-change message for the displayed DVR channel; together with IsCamPTZ it
	 * decides whether touchView handles gestures and hot points.
	 */
	private static boolean IsDvrPTZ = false;
	private boolean FirstDrawFlag = true;
	/**
	 * When true, landscape keeps the full screen width for the image instead of narrowing it to
	 * the stream's aspect ratio.
	 */
	private static boolean LandScaleFitFlag = false;
	/**
	 * Vibration feedback is only used when this is true; mVibrator is fetched in onCreate under
	 * the same flag.
	 */
	private static boolean VibratorSupportFlag = false;
	private static final boolean StreamTimerTrace = false;
	/**
	 * Gesture control on the video, read from preferences in onCreate; unset counts as on.
	 */
	private static boolean gestureFlag = false;
	private Vibrator mVibrator;
	private LiveJNILib mLiveLib;
	private DecoderJNILib mDecoderLib;
	/**
	 * Direct buffers handed to the native live library in onCreate. bitstreamBuf holds the current
	 * compressed frame, of length mLiveLib.buflen, and audiostreamBuf the current audio packet, of
	 * length mLiveLib.audioLen.
	 */
	private ByteBuffer bitstreamBuf, audiostreamBuf;
	/**
	 * buffer_decodedimage holds the last decoded frame returned by the decoder and is what
	 * snapshots write out; AudioByteBuf is a duplicate view used to copy out one audio packet.
	 */
	private ByteBuffer buffer_decodedimage, AudioByteBuf;
	private IntBuffer intBuffer;
	private long startTime=0;
	private long ff=0;
	private long DrawStartTime=0;
	private long DrawFF=0;
	private long ffCnt[] = new long[5];
	private long DrawFFCnt[] = new long[5];
	private String url;
	private Bitmap bitmap;
	/**
	 * Drag and pinch transforms in touchView: savedMatrix is copied at finger down, and matrix is
	 * rebuilt from it on each move by a translation or a scale about the finger midpoint.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private LiveSurfaceView mySurfaceView;
	private LiveAudio mLiveAudio;
	private LiveMicrophone liveMicrophone;
	/**
	 * Gesture mode in touchView: DRAG after one finger goes down, ZOOM after a second finger lands
	 * more than 10 px from the first, NONE after a finger lifts.
	 */
	private int mode = 0;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Distance between the two fingers when the pinch started; each move is compared with it.
	 */
	private float oldDist = 1f;
	/**
	 * Set once a pinch has sent a zoom-more command, so the rest of the same pinch sends no more;
	 * cleared when a finger lifts.
	 */
	private boolean ZoomingFlag = false;
	/**
	 * Passed to Logout; the -1 status message sets it to 1 before finishing.
	 */
	private int ManualFreeFlag = 0;
	/**
	 * True from _ResizeImage until ResizeImage has made new bitmaps; the native side can read it
	 * through _GetInResizeImage, and _VideoStreamImage skips frames while it is set.
	 */
	private boolean InResizeImage = false;
	/**
	 * One pending-snapshot flag per sub-channel in Dvr793Flag four-channel view, set by
	 * setSnapshotBmp and cleared when that channel's next frame is handled.
	 */
	private boolean buffer_decodedimage_flag[] = new boolean[4];
	/**
	 * The first resize only makes bitmaps, since onCreate already set up the decoder; later
	 * resizes rebuild the decoder first.
	 */
	private boolean DecoderFirstTime = true;
	private int CurrentAudioCH = 1;
	private boolean AudioMuteOn = false;
	/**
	 * Set when audio is dropped because the microphone is on, so switching the microphone off can
	 * unmute again and restore the speaker icon.
	 */
	private boolean AudioMuteForce = false;
	private boolean MicrophoneOn = false;
	public  static boolean AudioHelfDuplex = false;
	public  static boolean isHeadsetPlug = false;
	/**
	 * AudioData is a three-slot ring: _AudioStream fills slot audio_add_index only while it is
	 * null, handlerLiveAudio plays slot audio_get_index, and audio_old_index is the slot played
	 * last, freed when the next one starts playing.
	 */
	private static final int AUDIO_QUEUE_SIZE = 3;
	private int audio_add_index = 0;
	private int audio_get_index = 0;
	private int audio_old_index = -1;
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	private boolean PlayAudioFlag = false;
	/**
	 * bitmap793 holds one bitmap per sub-channel in Dvr793Flag mode, bitmap is used otherwise;
	 * ResizeImage sizes both to the stream.
	 */
	private Bitmap[] bitmap793 = new Bitmap[4];
	private boolean bVCover = false;
	/**
	 * Cover and video-loss flags: single values for one channel, four per sub-channel in
	 * Dvr793Flag mode and sixteen for cut views, all derived from bit masks in each frame
	 * callback.
	 */
	private boolean bVCover793[] = new boolean[4];
	private boolean bVCoverCut[] = new boolean[16];
	private boolean bVLoss = false;
	private boolean bVLoss793[] = new boolean[4];
	private boolean bVLossCut[] = new boolean[16];
	private Paint paint = new Paint();
	private TextView tvStreamInfoTitle;
	private TextView tvStreamInfoIP;
	private TextView tvStreamInfoReso;
	private TextView tvStreamInfoQual;
	private TextView tvStreamInfoAudio;
	private TextView tvStreamInfoRate;
	private TextView tvStreamInfoTime;
	private TextView tvStreamInfoUser;
	private TextView tvTitleBar;
	private TableLayout tlStreamingInfo;
	/**
	 * cnt counts decoded frames and tmpCnt holds its value at the previous one-second tick, so
	 * their difference is the frame rate shown.
	 */
	private static int cnt=0;
	private static int tmpCnt=0;
	/**
	 * Static and reset in onCreate, so only the first status 0 of each session starts the poll
	 * thread.
	 */
	private static boolean FirstLoginFlag = true;
	private int ScreenWidth = 0;
	private int ScreenHeight = 0;
	/**
	 * On-screen image size from getScreenOrientation, used for touch hit tests, hot-point scaling
	 * and the Resolution request value; BitmapHeight keeps 240 until a stream size is known.
	 */
	private int BitmapWidth = 0;
	private int BitmapHeight = 240;
	private DisplayMetrics dm = new DisplayMetrics();
	/**
	 * On-screen image rectangle, rebuilt by getScreenOrientation; rectf793 splits it into four
	 * quadrants for Dvr793Flag four-channel view.
	 */
	private RectF rectf = new RectF(0, 0, 320, 240);
	private RectF rectf793[] = new RectF[4];
	private int Orientation = Configuration.ORIENTATION_PORTRAIT;
	/**
	 * Whether the info table or the channel panel is showing; each toggle closes the other, so at
	 * most one is open.
	 */
	private boolean DevInfoFlag = false;
	private boolean DvrCHFlag = false;
	/**
	 * True while a Dvr793Flag device shows the single channel DvrSingleCH instead of its
	 * four-channel view.
	 */
	private boolean Dvr793SingleCHFlag = false;
	private int DvrSingleCH = 1;
	/**
	 * 1 to 16 is a single channel, 17, 18 and 19 are the 4, 9 and 16 cut views. It starts at
	 * myChNum and indexes the capability arrays as CurrentCH-1.
	 */
	private int CurrentCH = myChNum;
	/**
	 * tmpCurrentCH is the cut view left by tapping into a channel; returning to that same cut
	 * skips the serial command, and every cut switch resets it to 0. tmpCurrentCut is the cut view
	 * Back returns to.
	 */
	private int tmpCurrentCH = 1;
	private int tmpCurrentCut = 17;
	/**
	 * True after tapping from a cut view into a channel, so Back returns to the cut instead of
	 * leaving.
	 */
	private boolean CutTouchToChFlag = false;
	/**
	 * True while leaving should put a notification shortcut back to this screen (onStop); cleared
	 * when the screen ends on purpose.
	 */
	private boolean HomeButtonFlag = true;
	private boolean bRecord = false;  //default: record off
	/**
	 * Keeps the poll thread looping; onDestroy clears it to stop the thread.
	 */
	private boolean PollStreamingFlag = false;
	private boolean ePTZ_On = false;
	/**
	 * Last status code from _ShowErrorCBLog other than -7; 255 means no callback yet. The logout
	 * thread waits on this value.
	 */
	private int mMsg = 255;
	private ProgressDialog loadingDialog;
	private LiveLoginTask liveLoginTask;
	private LogoutLivecTask logoutLivecTask;
	private PollStreamingTask pollStreamingTask;
	private LinearLayout llVVHeader;
	private LinearLayout llVVBbar;
	private LinearLayout llVVBbarBtns;
	private LinearLayout llAnimation;
	private LinearLayout llZoomMoveLeftUp;
	private LinearLayout llZoomMoveRightUp;
	private LinearLayout llZoomMoveLeftDown;
	private LinearLayout llZoomMoveRightDown;
	private LinearLayout llZoomMoveLeft;
	private LinearLayout llZoomMoveRight;
	private LinearLayout llZoomMoveUp;
	private LinearLayout llZoomMoveDown;
	private LinearLayout.LayoutParams LP;
	private TextView tvVVDeviceTitle;
	private ImageView ivVVDevInfo;
	private ImageView ivAdvance;
	private ImageView ivVVDvrCh;
	private ImageView ivZoomMoveLeftUp;
	private ImageView ivZoomMoveRightUp;
	private ImageView ivZoomMoveLeftDown;
	private ImageView ivZoomMoveRightDown;
	private ImageView ivZoomMoveLeft;
	private ImageView ivZoomMoveRight;
	private ImageView ivZoomMoveUp;
	private ImageView ivZoomMoveDown;
	private HorizontalScrollView hsvBbarBtns;
	private HorizontalScrollView hsvBbarPreset;
	private HorizontalScrollView hsvBbarLED;
	private SeekBar   sbBbarLED;
	private TableLayout tlDvrCHPanel;
	private Button btnSnapshot;
	private Button btnAudio;
	private Button btnMicrophone;
	private Button btnPtzIRControl;
	private Button btnShowLED;
	private Button btnAlarmOut;
	private Button btnRecord;
	private Button btnPrivacy;
	private Button btnFaceDetect;
	private Button btnSlowShutterPlus;
	private Button btnSlowShutterMinus;
	private Button btnPtzEPTZ;
	private Button btnPtzDPTZ;
	private Button btnPtzAutoTracking;
	private Button btnPtzSmartZoom10;
	private Button btnPtzSmartZoom;
	private Button btnPtzShowPreset;
	private Button btnPtzAutoPan;
	private Button btnPtzZoomOut;
	private Button btnPtzZoomIn;
	private Button btnPtzFocusFar;
	private Button btnPtzFocusNear;
	private Button btnPtzPreset1;
	private Button btnPtzPreset2;
	private Button btnPtzPreset3;
	private Button btnPtzPreset4;
	private Button btnPtzPreset5;
	private Button btnPtzPreset6;
	private Button btnCH1;
	private Button btnCH2;
	private Button btnCH3;
	private Button btnCH4;
	private Button btnCH5;
	private Button btnCH6;
	private Button btnCH7;
	private Button btnCH8;
	private Button btnCH9;
	private Button btnCH10;
	private Button btnCH11;
	private Button btnCH12;
	private Button btnCH13;
	private Button btnCH14;
	private Button btnCH15;
	private Button btnCH16;
	private Button btnCut4;
	private Button btnCut9;
	private Button btnCut16;
	private Button btnAudiCh1;
	private Button btnAudiCh2;
	private Button btnAudiCh3;
	private Button btnAudiCh4;
	private WebView mWebView;
	private String isoLan;
	private boolean IsShowAD = true;
	/**
	 * Seconds left before the ad view is hidden; the poll thread decrements it once a second and
	 * page script can set it.
	 */
	private int DisplaySeconds = 60;

	private static final float BBAR_WIDTH_DP = 44;
	private static final float BBAR_HEIGHT_DP = 53;
	private int bbar_width = 0;
	private int bbar_height = 0;
	private DecimalFormat DecFormat;
	private File SDCardDir;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as the platform requires for window feature requests.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		                     WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.device_live_view);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Snapshots go into folders under this external storage directory.
		SDCardDir = Environment.getExternalStorageDirectory();
		// Five-digit zero-padded snapshot numbers, e.g. 7 becomes 00007.
		DecFormat = new DecimalFormat("00000");

		if(TriggerChannel > 0)
			new Push_Task(Live.this, VideoIpPort, VideoUser, VideoPass,
			              ""+TriggerChannel, NewPushMethod);

		// The ad WebView runs with JavaScript on and stays visible until the poll thread's
		// DisplaySeconds countdown reaches zero.
		if(IsShowAD) {
			mWebView = (WebView)findViewById(R.id.wvAD);
			mWebView.setVisibility(View.VISIBLE);
			mWebView.getSettings().setJavaScriptEnabled(true);
			isoLan = getResources().getConfiguration().locale.getISO3Language();
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) 
				{
					// After each page load two global script variables are injected: the platform
					// name and a language tag, zh-Hant when the locale's three-letter language
					// code is zho and en otherwise.
					String deviceType = "deviceType = \"Android\";";
					String sLG = "";
					if(isoLan.equals("zho"))
						sLG = "sLG = \"zh-Hant\";";
					else
						sLG = "sLG = \"en\";";
					mWebView.loadUrl("javascript:(function(){"+
					                 deviceType+
					                 sLG+
					                 "})()");
				}
			});
			// Exposed to page scripts as the object demo: clickOnAndroid opens a link through
			// _WebCallback, and setDisplaySeconds sets the countdown; text that is not a base-10
			// integer is ignored and the old countdown stays.
			mWebView.addJavascriptInterface(new Object() {
				public void clickOnAndroid(String linkStr) {
					_WebCallback(linkStr);
				}
				public void setDisplaySeconds(String sDisplaySeconds) {
					try {								
						DisplaySeconds = Integer.parseInt(sDisplaySeconds, 10);
					}	catch(Exception e) {
					}
				}
			}, "demo");
			// A random number in the query makes each load a distinct URL.
			mWebView.loadUrl("http://mobile-promote.example/advertise/index.html?rnd="+Math.random());
		}

		float scale = getResources().getDisplayMetrics().density;

		// Converts the bottom-bar size from density-independent units to pixels with rounding; at
		// density 1.5 the width is 44*1.5+0.5 = 66.5, so 66 px, the height 53*1.5+0.5 = 80 px, and
		// the margin 2*1.5+0.5 = 3.5, so 3 px.
		bbar_width = (int) (44.0f * scale + 0.5f);
		bbar_height = (int) (53.0f * scale + 0.5f);
		int bbar_margin = (int) (2.0 * scale + 0.5);

		// One shared LayoutParams with the margin on left, top and right, given to every generated
		// bar button.
		LP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		LP.setMargins(bbar_margin, bbar_margin, bbar_margin, 0);

		SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
		String gesture = settings.getString("GESTURE_FLAG", "");
		// An unset preference counts as enabled, so gestures are off only when some value other
		// than true is stored.
		gestureFlag = "".equals(gesture) || "true".equals(gesture);

		VideoAuth = Base64Coder.encodeString(VideoUser+":"+VideoPass);
				
		llVVHeader = (LinearLayout)findViewById(R.id.llVVHeader);
		ivVVDevInfo = (ImageView)findViewById(R.id.ivVVDevInfo);
		ivVVDevInfo.setOnClickListener(new View.OnClickListener() {
       	@Override
        public void onClick(View v) {
       		clickDevInfo();
        }
    });
		
		llVVBbar = (LinearLayout)findViewById(R.id.llVVBbar);
		tvVVDeviceTitle = (TextView)findViewById(R.id.tvVVDeviceTitle);
		tvVVDeviceTitle.setText(VideoTitle);
		tvTitleBar = (TextView)findViewById(R.id.tvTitleBar);
		tvStreamInfoTitle = (TextView)findViewById(R.id.tvStreamInfoTitle);
		tvStreamInfoTitle.setText(VideoTitle);
		tvStreamInfoIP = (TextView)findViewById(R.id.tvStreamInfoIP);
		tvStreamInfoIP.setText(VideoIpPort);
		tvStreamInfoReso = (TextView)findViewById(R.id.tvStreamInfoReso);
		tvStreamInfoQual = (TextView)findViewById(R.id.tvStreamInfoQual);
		tvStreamInfoAudio = (TextView)findViewById(R.id.tvStreamInfoAudio);
		tvStreamInfoRate = (TextView)findViewById(R.id.tvStreamInfoRate);
		tvStreamInfoTime = (TextView)findViewById(R.id.tvStreamInfoTime);
		tvStreamInfoUser = (TextView)findViewById(R.id.tvStreamInfoUser);
		mySurfaceView = (LiveSurfaceView)findViewById(R.id.myCustomSurface);
		// All touches on the video go through touchView: pinch and drag gestures, cut-view taps
		// and PTZ hot points.
		mySurfaceView.setOnTouchListener(touchView);
		tlStreamingInfo = (TableLayout)findViewById(R.id.tlStreamingInfo);
		tlStreamingInfo.setColumnShrinkable(1, true);
		tlDvrCHPanel = (TableLayout)findViewById(R.id.tlDvrCHPanel);
		ivBBarCmdAnimation = (ImageView)findViewById(R.id.ivBBarCmdAnimation);
		llAnimation = (LinearLayout)findViewById(R.id.llAnimation);

		// The channel picker exists only for a DVR that is not a video server and not a guest
		// login; otherwise the channel and audio-channel buttons stay null.
		if(IsDVR && !IsVideoServer && !GuestFlag)
			initDVR_CH_Panel();

		// The advance button appears only when isMobileAdvance is set; it hands the session over
		// to MobileAdvance.
		if(isMobileAdvance) {
			ivAdvance = (ImageView)findViewById(R.id.ivAdvance);
			ivAdvance.setOnClickListener(new View.OnClickListener() {
         	@Override
          public void onClick(View v) {
         		clickAdvance();
          }
      });
			ivAdvance.setVisibility(View.VISIBLE);
		}

		hsvBbarBtns = (HorizontalScrollView)findViewById(R.id.hsvBbarBtns);
		llVVBbarBtns = (LinearLayout)findViewById(R.id.llVVBbarBtns);
		hsvBbarPreset = (HorizontalScrollView)findViewById(R.id.hsvBbarPreset);
		hsvBbarLED = (HorizontalScrollView)findViewById(R.id.hsvBbarLED);
		sbBbarLED = (SeekBar)findViewById(R.id.sbBbarLED);
		// Touching the LED slider restarts the strip's 30-tick hide timer, and lifting the finger
		// sends the slider position as the new level. Returning false keeps normal slider
		// handling.
		sbBbarLED.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent me) { 
				showLedTimer = 30;
				switch (me.getAction() & MotionEvent.ACTION_MASK)
				{
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						setLedLevelTask = new SetLedLevelTask();
						setLedLevelTask.execute(new Integer[]{sbBbarLED.getProgress()});
						break;
				}
				return false;
			}
		});

		// Snapshot is always first, then audio only when the device has audio channels, then the
		// configured list; GenNewBBarButton ignores ids it does not know, so such entries add
		// nothing.
		GenNewBBarButton(2000);
		if (AudioEnable) 
			if(myAudioChNum > 0)
				GenNewBBarButton(2001);

		if(BBarBtnDispArr == null)
			BBarBtnDispArr = DefaultBBarBtnDispArr;
		for(int i=0; i<BBarBtnDispArr.length; i++)
			GenNewBBarButton(BBarBtnDispArr[i]);

		// Cameras show their capability buttons at once; for a DVR they stay hidden until a frame
		// reports which channel is displayed.
		showBbarPan(!IsDVR);

		// Guests get no PTZ panel, and touchView ignores gestures for them.
		PTZ_Support = !GuestFlag;
		if (PTZ_Support) {
			if(IsCamPTZ || IsDVR)
				initPtzControlPanel();
		}

		// The static flag is reset here so the first status 0 of this session starts polling.
		FirstLoginFlag = true;
		
		// Runs before mLiveLib exists, so in portrait BitmapHeight keeps its initial 240 until the
		// first resize recomputes the layout.
		getScreenOrientation();
		
		if(VibratorSupportFlag)
			mVibrator = (Vibrator)getApplication().getSystemService(Context.VIBRATOR_SERVICE);

		paint.setColor(Color.WHITE);

		//show loading dialog
		loadingDialog = new ProgressDialog(Live.this);
		// The dialog stays up until the first frame callback, which posts message 1005 to hide it.
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.show();

		try{
			// Out of memory, a failed native init or a non-numeric cache preference all end the
			// screen with a toast before any login is tried.
			bitstreamBuf = ByteBuffer.allocateDirect(307200);
			audiostreamBuf = ByteBuffer.allocateDirect(8192);
			mLiveLib = new LiveJNILib(Live.this, false);
			mLiveLib.Init(bitstreamBuf, audiostreamBuf);
			int cacheTime = Integer.parseInt(PelmetraLib.pref_stream_cache);
			mLiveLib.SetCache(cacheTime);
		} catch (OutOfMemoryError e1) {
			PelmetraLib.showToast(Live.this, "Out of Memory Error!");
			FinishLive();
			return;
		} catch (Exception e1) {
			PelmetraLib.showToast(Live.this, "Initial Live-component failed!");
			FinishLive();
			return;
		}

		url = "rtsp://"+VideoIpPort+"/live/"+VideoFormat;
		if(AudioEnable) {
			if(myAudioChNum > 0) {
				url += "_ulaw";
			}
		}
		if(!IsOldMpeg4Dvr) {
			if (SepMobileResolutionFlag) {
				if (HighResEnable) {
					VideoFormat = VGA_VideoFormat;
					url = "rtsp://"+VideoIpPort+"/live/"+VGA_VideoFormat;
					if(AudioEnable) {
						if(myAudioChNum > 0) {
							url += "_ulaw";
						}
					}
					url += "_mobile";
				} else {
					VideoFormat = QVGA_VideoFormat;
					url = "rtsp://"+VideoIpPort+"/live/"+QVGA_VideoFormat;
					if(AudioEnable) {
						if(myAudioChNum > 0) {
							url += "_ulaw";
						}
					}
					url += "_mobile_qvga";
				}
			}
			else if (IsMobileFormat) 
				url += "_mobile";
		}

		// initial decoder
		if (initDecoder() == 1) {
			Log(" Init Decoder ok! ");
		} else {
			PelmetraLib.showToast(Live.this, "Initial Decoder failed!");
			FinishLive();
			return;
		}

		//init audio
		if(AudioEnable) {
			if(myAudioChNum > 0) {
				// PlayAudioFlag gates both queueing in _AudioStream and playback in
				// handlerLiveAudio; a failed audio init ends the screen.
				mLiveAudio = new LiveAudio(Live.this);
				if (mLiveAudio.init() == true) {
					PlayAudioFlag = true;
				} else {
					PelmetraLib.showToast(Live.this, "Initial Audio failed!");
					FinishLive();
					return;
				}
			} else {
				PelmetraLib.showToast(Live.this, R.string.notSupportAudio);
			}
		}

		// Login is started only after the buffers, decoder and audio player exist, since the frame
		// and audio callbacks use all three.
		LiveLogin();
		return;
	}//end onCreate()
	
	/**
	 * Creates the bar button for one id and appends it to the strip; the id doubles as the view id
	 * that touchBBar, clickPtzBtn and longClickPtzBtn switch on. Ids without a case, such as 2003,
	 * create nothing and leave their field null, so later code null-checks these buttons.
	 */
	private void GenNewBBarButton(int iButton) {
		switch(iButton) {
		case 2000:
			btnSnapshot = NewBBarButton();
			btnSnapshot.setId(2000);
			btnSnapshot.setBackgroundResource(R.drawable.bbar_snapshot);
			llVVBbarBtns.addView(btnSnapshot);
			break;
		case 2001:
			btnAudio = NewBBarButton();
			btnAudio.setId(2001);
			btnAudio.setBackgroundResource(R.drawable.bbar_audio_speaker);
			llVVBbarBtns.addView(btnAudio);
			break;
		case 2002:
			btnMicrophone = NewBBarButton();
			btnMicrophone.setId(2002);
			btnMicrophone.setBackgroundResource(R.drawable.bbar_microphone_off);
			llVVBbarBtns.addView(btnMicrophone);
			break;
		case 2004:
			btnPtzIRControl = NewBBarButton();
			btnPtzIRControl.setId(2004);
			btnPtzIRControl.setBackgroundResource(R.drawable.bbar_ircontrol_off);
			llVVBbarBtns.addView(btnPtzIRControl);
			break;
		case 2005:
			btnShowLED = NewBBarButton();
			btnShowLED.setId(2005);
			// The LED button also takes a long click, which toggles automatic LED mode.
			btnShowLED.setBackgroundResource(myLEDAuto? R.drawable.bbar_show_led_auto:R.drawable.bbar_show_led);
			btnShowLED.setOnLongClickListener(longClickPtzBtn);
			llVVBbarBtns.addView(btnShowLED);
			break;
		case 2006:
			btnPtzAutoTracking= NewBBarButton();
			btnPtzAutoTracking.setId(2006);
			btnPtzAutoTracking.setBackgroundResource(R.drawable.bbar_auto_tracking);
			llVVBbarBtns.addView(btnPtzAutoTracking);
			break;
		case 2007:
			btnPtzSmartZoom10 = NewBBarButton();
			btnPtzSmartZoom10.setId(2007);
			btnPtzSmartZoom10.setBackgroundResource(R.drawable.bbar_smartzoom10);
			llVVBbarBtns.addView(btnPtzSmartZoom10);
			break;
		case 2008:
			btnPtzSmartZoom = NewBBarButton();
			btnPtzSmartZoom.setId(2008);
			btnPtzSmartZoom.setBackgroundResource(R.drawable.bbar_smartzoom);
			llVVBbarBtns.addView(btnPtzSmartZoom);
			break;
		case 2009:
			btnPtzDPTZ = NewBBarButton();
			btnPtzDPTZ.setId(2009);
			btnPtzDPTZ.setBackgroundResource(R.drawable.bbar_dptz_off);
			llVVBbarBtns.addView(btnPtzDPTZ);
			break;
		case 2010:
			btnPtzZoomOut = NewBBarButton();
			btnPtzZoomOut.setId(2010);
			btnPtzZoomOut.setBackgroundResource(R.drawable.bbar_zoom_out);
			llVVBbarBtns.addView(btnPtzZoomOut);
			break;
		case 2011:
			btnPtzZoomIn = NewBBarButton();
			btnPtzZoomIn.setId(2011);
			btnPtzZoomIn.setBackgroundResource(R.drawable.bbar_zoom_in);
			llVVBbarBtns.addView(btnPtzZoomIn);
			break;
		case 2012:
			btnPtzShowPreset = NewBBarButton();
			btnPtzShowPreset.setId(2012);
			btnPtzShowPreset.setBackgroundResource(R.drawable.bbar_show_preset);
			llVVBbarBtns.addView(btnPtzShowPreset);
			break;
		case 2013:
			btnPtzAutoPan = NewBBarButton();
			btnPtzAutoPan.setId(2013);
			btnPtzAutoPan.setBackgroundResource(R.drawable.bbar_autopan);
			llVVBbarBtns.addView(btnPtzAutoPan);
			break;
		case 2014:
			btnFaceDetect = NewBBarButton();
			btnFaceDetect.setId(2014);
			btnFaceDetect.setBackgroundResource(R.drawable.bbar_facedetect);
			llVVBbarBtns.addView(btnFaceDetect);
			break;
		case 2015:
			btnSlowShutterMinus = NewBBarButton();
			btnSlowShutterMinus.setId(2015);
			btnSlowShutterMinus.setBackgroundResource(R.drawable.bbar_slowshutter_minus);
			llVVBbarBtns.addView(btnSlowShutterMinus);
			break;
		case 2016:
			btnSlowShutterPlus = NewBBarButton();
			btnSlowShutterPlus.setId(2016);
			btnSlowShutterPlus.setBackgroundResource(R.drawable.bbar_slowshutter_plus);
			llVVBbarBtns.addView(btnSlowShutterPlus);
			break;
		case 2017:
			btnPtzFocusNear = NewBBarButton();
			btnPtzFocusNear.setId(2017);
			btnPtzFocusNear.setBackgroundResource(R.drawable.bbar_focus_near);
			llVVBbarBtns.addView(btnPtzFocusNear);
			break;
		case 2018:
			btnPtzFocusFar = NewBBarButton();
			btnPtzFocusFar.setId(2018);
			btnPtzFocusFar.setBackgroundResource(R.drawable.bbar_focus_far);
			llVVBbarBtns.addView(btnPtzFocusFar);
			break;
		case 2019:
			btnAlarmOut = NewBBarButton();
			btnAlarmOut.setId(2019);
			btnAlarmOut.setBackgroundResource(R.drawable.bbar_alarmout_off);
			llVVBbarBtns.addView(btnAlarmOut);
			break;
		case 2020:
			btnPtzEPTZ = NewBBarButton();
			btnPtzEPTZ.setId(2020);
			btnPtzEPTZ.setBackgroundResource(R.drawable.bbar_dptz_off);
			llVVBbarBtns.addView(btnPtzEPTZ);
			break;
		case 2021:
			btnPrivacy = NewBBarButton();
			btnPrivacy.setId(2021);
			btnPrivacy.setBackgroundResource(R.drawable.bbar_privacy);
			llVVBbarBtns.addView(btnPrivacy);
			break;
		case 2022:
			btnRecord = NewBBarButton();
			btnRecord.setId(2022);
			btnRecord.setBackgroundResource(R.drawable.bbar_record_off);
			llVVBbarBtns.addView(btnRecord);
			break;
		}
	}
	
	/**
	 * Every bar button gets the shared size, layout, click listener and touch listener; touchBBar
	 * returns false, so both pressed-icon swapping and the click run.
	 */
	private Button NewBBarButton() {
		Button btn = new Button(this);
		btn.setWidth(bbar_width);
		btn.setHeight(bbar_height);
		btn.setLayoutParams(LP);
		btn.setOnClickListener(clickPtzBtn);
		btn.setOnTouchListener(touchBBar);
		return btn;
	}

	/**
	 * Wires the channel picker: channels 1 to 4 and the 4-cut always, 5 to 8 and the 9-cut when
	 * there are more than 4 channels, 9 to 16 and the 16-cut above 8. Buttons past the channel
	 * count get no listener.
	 */
	private void initDVR_CH_Panel() {
		ivVVDvrCh = (ImageView)findViewById(R.id.ivVVDvrCh);
		ivVVDvrCh.setOnClickListener(new View.OnClickListener() {
         	@Override
          public void onClick(View v) {
         		clickDvrCH();
          }
      });
		ivVVDvrCh.setVisibility(View.VISIBLE);

		btnCH1 = (Button)findViewById(R.id.btnCh1);
		btnCH1.setOnTouchListener(touchChannelSet);
		btnCH2 = (Button)findViewById(R.id.btnCh2);
		btnCH2.setOnTouchListener(touchChannelSet);
		btnCH3 = (Button)findViewById(R.id.btnCh3);
		btnCH3.setOnTouchListener(touchChannelSet);
		btnCH4 = (Button)findViewById(R.id.btnCh4);
		btnCH4.setOnTouchListener(touchChannelSet);
		btnCut4 = (Button)findViewById(R.id.btnCut4);
		btnCut4.setOnTouchListener(touchChannelSet);
		if(myChNum > 4) {
			btnCH5 = (Button)findViewById(R.id.btnCh5);
			btnCH5.setOnTouchListener(touchChannelSet);
			btnCH5.setBackgroundResource(R.drawable.dvr_ch05);
			btnCH6 = (Button)findViewById(R.id.btnCh6);
			btnCH6.setOnTouchListener(touchChannelSet);
			btnCH6.setBackgroundResource(R.drawable.dvr_ch06);
			btnCH7 = (Button)findViewById(R.id.btnCh7);
			btnCH7.setOnTouchListener(touchChannelSet);
			btnCH7.setBackgroundResource(R.drawable.dvr_ch07);
			btnCH8 = (Button)findViewById(R.id.btnCh8);
			btnCH8.setOnTouchListener(touchChannelSet);
			btnCH8.setBackgroundResource(R.drawable.dvr_ch08);
			btnCut9 = (Button)findViewById(R.id.btnCut9);
			btnCut9.setOnTouchListener(touchChannelSet);
			btnCut9.setBackgroundResource(R.drawable.dvr_cut09);
		}
		if(myChNum > 8) {
			btnCH9 = (Button)findViewById(R.id.btnCh9);
			btnCH9.setOnTouchListener(touchChannelSet);
			btnCH9.setBackgroundResource(R.drawable.dvr_ch09);
			btnCH10 = (Button)findViewById(R.id.btnCh10);
			btnCH10.setOnTouchListener(touchChannelSet);
			btnCH10.setBackgroundResource(R.drawable.dvr_ch10);
			btnCH11 = (Button)findViewById(R.id.btnCh11);
			btnCH11.setOnTouchListener(touchChannelSet);
			btnCH11.setBackgroundResource(R.drawable.dvr_ch11);
			btnCH12 = (Button)findViewById(R.id.btnCh12);
			btnCH12.setOnTouchListener(touchChannelSet);
			btnCH12.setBackgroundResource(R.drawable.dvr_ch12);
			btnCH13 = (Button)findViewById(R.id.btnCh13);
			btnCH13.setOnTouchListener(touchChannelSet);
			btnCH13.setBackgroundResource(R.drawable.dvr_ch13);
			btnCH14 = (Button)findViewById(R.id.btnCh14);
			btnCH14.setOnTouchListener(touchChannelSet);
			btnCH14.setBackgroundResource(R.drawable.dvr_ch14);
			btnCH15 = (Button)findViewById(R.id.btnCh15);
			btnCH15.setOnTouchListener(touchChannelSet);
			btnCH15.setBackgroundResource(R.drawable.dvr_ch15);
			btnCH16 = (Button)findViewById(R.id.btnCh16);
			btnCH16.setOnTouchListener(touchChannelSet);
			btnCH16.setBackgroundResource(R.drawable.dvr_ch16);
			btnCut16 = (Button)findViewById(R.id.btnCut16);
			btnCut16.setOnTouchListener(touchChannelSet);
			btnCut16.setBackgroundResource(R.drawable.dvr_cut16);
		}
		// A solo DVR cannot show cut views, so the cut buttons get disabled icons and are turned
		// off.
		if (IsDVR_Solo) {
			// disable cut button
			btnCut4.setBackgroundResource(R.drawable.dvr_cut04_d);
			btnCut4.setEnabled(false);
			if(myChNum > 4) {
				btnCut9.setBackgroundResource(R.drawable.dvr_cut09_d);
				btnCut9.setEnabled(false);
			}
			if(myChNum > 8) {
				btnCut16.setBackgroundResource(R.drawable.dvr_cut16_d);
				btnCut16.setEnabled(false);
			}
		}

		// Channel 1 starts with the selected icon, matching the initial CurrentAudioCH of 1.
		if (AudioEnable) {
			if(myAudioChNum >= 1) {
				btnAudiCh1 = (Button)findViewById(R.id.btnAudiCh1);
				btnAudiCh1.setOnTouchListener(touchChannelSet);
				btnAudiCh1.setBackgroundResource(R.drawable.audio1_s);
			}
			if(myAudioChNum >= 2) {
				btnAudiCh2 = (Button)findViewById(R.id.btnAudiCh2);
				btnAudiCh2.setOnTouchListener(touchChannelSet);
				btnAudiCh2.setBackgroundResource(R.drawable.audio2);
			}
			if(myAudioChNum >= 3) {
				btnAudiCh3 = (Button)findViewById(R.id.btnAudiCh3);
				btnAudiCh3.setOnTouchListener(touchChannelSet);
				btnAudiCh3.setBackgroundResource(R.drawable.audio3);
			}
			if(myAudioChNum >= 4) {
				btnAudiCh4 = (Button)findViewById(R.id.btnAudiCh4);
				btnAudiCh4.setOnTouchListener(touchChannelSet);
				btnAudiCh4.setBackgroundResource(R.drawable.audio4);
			}
		}
	}
	
	// initial decoder
	private int initDecoder() {
		// Decoder type is 1 for mpeg4 and 2 for any other format. With Dvr793Flag four decoders
		// are set up and only the last result is returned; any exception leaves 0. Callers treat
		// only 1 as success.
		int nRtn = 0;
		try
		{
			mDecoderLib = new DecoderJNILib(Live.this);
			if(VideoFormat.equals("mpeg4")) {
				mDecoderLib.nDecoderType = 1;
			} else {
				mDecoderLib.nDecoderType = 2;
			}
			mDecoderLib.nPixelFormat = 4;
			mDecoderLib.bPostProcess = 16;
			if(Dvr793Flag) {
				for(int i=0;i<4;i++)
					nRtn = mDecoderLib.DecoderInit(i);
			} else {
				nRtn = mDecoderLib.DecoderInit(0);
			}
		} catch (java.lang.RuntimeException e3) {
		}
		catch (Exception e4) {
		}

		return nRtn;
	}
	
	// start the live login task
	private void LiveLogin()
	{
		liveLoginTask = new LiveLoginTask();
		liveLoginTask.execute(new Integer[]{0});
	}

	/**
	 * Login blocks, so it runs on a worker thread; stream results arrive later through
	 * _ShowErrorCBLog, and the task only records the outcome and returns null.
	 */
	private class LiveLoginTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params){
			// login
			int iRet;
			int ChMode;
			
			// Dvr793Flag devices log in with channel mode 2 and the channel list "1,2,3,4"; others
			// use mode 1 and an empty list.
			if(Dvr793Flag)
				ChMode = 2;
			else
				ChMode = 1;

			iRet = mLiveLib.Login(1, VideoUser, VideoPass, url, Dvr793Flag?"1,2,3,4":"", ChMode);
			Log.d(TAG3, url+" => "+iRet);
			// A return of 1 is success; LoginOkFlag then makes onDestroy run the logout sequence.
			// Any other value ends the screen.
			if(1 == iRet)
			{
				LoginOkFlag = true;
			}
			else
			{
				LoginOkFlag = false;
				PelmetraLib.showToast(Live.this, R.string.loginFail);
				FinishLive();
			}
			return null;
		}
	}

	/**
	 * Reads the current face-detection setting, then starts SetFaceDetectTask with the opposite
	 * value.
	 */
	private class GetFaceDetectTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params){
			String uriAPI = "";
			uriAPI = "http://"+VideoIpPort+"/cgi-bin/user/Config.cgi?action=get&category=Camera.FaceDetect.*";
			HttpGet httpRequest = new HttpGet(uriAPI); // HttpRequest v Http Get Method
			httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
			touchDwonResponse();
			try
			{
				// A network or read exception, or a status other than 200, returns null, which
				// onPostExecute ignores.
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(httpResponse.getEntity());
				}
			}
			catch(Exception e)
			{
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult){
			if(strResult != null)
			{
				if(PelmetraLib.isErr(Live.this, strResult))
					;// do nothing
				else{
					String FaceDetectEn = PelmetraLib.getCgiVal(strResult, "FaceDetect.Enabled=");
					int iFaceDetectEn;
					// Inverts the current state: ENABLE sends 0, anything else sends 1. For
					// example, a reply of DISABLE leads to ENABLE being set.
					if(FaceDetectEn.equals("ENABLE")) {
						iFaceDetectEn = 0;
					} else {
						iFaceDetectEn = 1;
					}
					Log.d(TAG3, "FaceDetectEn="+iFaceDetectEn);
					setFaceDetectTask = new SetFaceDetectTask();
					setFaceDetectTask.execute(new Integer[]{iFaceDetectEn});
					// When face detection is being turned on, D-PTZ on the first channel is
					// switched off locally and its buttons redrawn; no D-PTZ request goes out.
					if(iFaceDetectEn == 1) {
						if(myPtzDPTZ[0]) {
							if(myPtzDPTZOn[0]) { // close D-PTZ
								myPtzDPTZOn[0] = false;
								// show D-PTZ buttons
								showDPTZ_Btns(1);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sends ENABLE for 1 and DISABLE for any other value; the reply is ignored.
	 */
	private class SetFaceDetectTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params){
			int iFaceDetectEn = params[0];
			String uriAPI = "";
			uriAPI = "http://"+VideoIpPort+"/cgi-bin/user/Config.cgi?action=set";
			uriAPI += "&Camera.FaceDetect.Enabled=";
			if(iFaceDetectEn == 1) {
				uriAPI += "ENABLE";
			} else {
				uriAPI += "DISABLE";
			}
			Log.d(TAG3, uriAPI);
			
			HttpGet httpRequest = new HttpGet(uriAPI); // HttpRequest v Http Get Method
			httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
			touchDwonResponse();
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(httpResponse.getEntity());
				}
			}
			catch(Exception e)
			{
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult){
		}
	}

	private void setFaceDetect() {
		showBBarCmdAnimation();
		getFaceDetectTask = new GetFaceDetectTask();
		getFaceDetectTask.execute(new Integer[]{0});
	}	

	/**
	 * Sends the toggle for the current channel; the icon changes only once the device accepts.
	 */
	private void setIRControl() {
		showBBarCmdAnimation();
		setIRControlTask = new SetIRControlTask();
		setIRControlTask.execute(CurrentCH);
	}
	
	private class SetIRControlTask extends AsyncTask<Integer, Integer, String>{
		/**
		 * The channel the request was made for, kept so onPostExecute flips that channel's stored
		 * state.
		 */
		int CH = 1; // 1 ~ 16
		@Override
		protected String doInBackground(Integer... params){
			CH = params[0];
			String IRC = "0";
			// The value depends on the current state: 2 when the current channel's IR control is
			// on, 0 when it is off.
			if(myPtzIRControlOn[CurrentCH-1]) { // close IRC
				IRC = "2";
			} else { // open IRC
				IRC = "0";
			}

			String uriAPI = "";

			uriAPI = "http://"+VideoIpPort+"/cgi-bin/";

			// Cameras use the configuration CGI; DVRs use the supervisor command with the channel
			// number.
			if(IsCamPTZ) {
				uriAPI += "user/Config.cgi?action=set";
				uriAPI += "&Camera.General.IRControl.Value="+IRC;
			} else { // IsDVR
				uriAPI += "supervisor/DVR.cgi?action=avk&command=set";
				uriAPI += "&channel="+CH;
				uriAPI += "&name=IRControl&value="+IRC;
			}

			HttpGet httpRequest = new HttpGet(uriAPI); // HttpRequest v Http Get Method
			httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
			touchDwonResponse();
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200)
					return EntityUtils.toString(httpResponse.getEntity());
			}
			catch(Exception e)
			{
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult){
			if(strResult == null || PelmetraLib.isErr(Live.this, strResult))
				; // do nothing
			else {
				// Flips the stored state only after a 200 reply that isErr does not flag, then
				// draws the icon for the channel now shown.
				myPtzIRControlOn[CH-1] = !myPtzIRControlOn[CH-1];
				// show IRControl-Button Bitmap
				btnPtzIRControl.setBackgroundResource(myPtzIRControlOn[CurrentCH-1]?
																						  R.drawable.bbar_ircontrol_on :
																						  R.drawable.bbar_ircontrol_off);
			}	
		}
	}

	private void setAlarmOut() {
		showBBarCmdAnimation();
		setAlarmOutTask = new SetAlarmOutTask();
		setAlarmOutTask.execute(new Integer[]{CurrentCH});
	}

	private class SetAlarmOutTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params){
			// Sends 0 when the output is on and 1 when off; myAlarmOutOn flips and the icon
			// changes only after the device accepts.
			String ao = "1";
			if(myAlarmOutOn) ao = "0";
			String uriAPI = "http://"+VideoIpPort
													+"/cgi-bin/user/IO.cgi?action=set&command=output"
													+"&number=1&value="+ao;
			HttpGet httpRequest = new HttpGet(uriAPI); // HttpRequest v Http Get Method
			httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
			touchDwonResponse();
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200)
					return EntityUtils.toString(httpResponse.getEntity());
			}
			catch(Exception e)
			{
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult){
			if(strResult == null || PelmetraLib.isErr(Live.this, strResult))
				; // do nothing
			else {
				myAlarmOutOn = !myAlarmOutOn;
				btnAlarmOut.setBackgroundResource(myAlarmOutOn?R.drawable.bbar_alarmout_on :
																							 R.drawable.bbar_alarmout_off);
			}
		}
	}

	private void setRecord() {
		showBBarCmdAnimation();
		setRecordTask = new SetRecordTask();
		setRecordTask.execute(new Integer[]{0});
	}

	private class SetRecordTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params){
			// Asks for manual recording OFF when bRecord is true and ON otherwise. bRecord itself
			// comes from the record bit mask in each single-view frame, and message 1008 redraws
			// the icon.
			String uriAPI = "http://"+VideoIpPort
													+"/cgi-bin/user/Config.cgi?action=set"
													+"&Camera.Record.Enable=ON"
													+"&Camera.Record.Manual.Enable=";
			uriAPI += (bRecord)?"OFF":"ON";
			HttpGet httpRequest = new HttpGet(uriAPI); // HttpRequest v Http Get Method
			httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
			touchDwonResponse();
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(httpResponse.getEntity());
				}
			}
			catch(Exception e)
			{
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult){
		}
	}

	private void setPrivacy() {
		showBBarCmdAnimation();
		setPrivacyTask = new SetPrivacyTask();
		setPrivacyTask.execute(new Integer[]{0});
	}	

	/**
	 * Sends the privacy action and ignores the reply; no local state changes.
	 */
	private class SetPrivacyTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params){
			String uriAPI = "http://"+VideoIpPort
													+"/cgi-bin/supervisor/System.cgi?action=privacy";
			HttpGet httpRequest = new HttpGet(uriAPI); // HttpRequest v Http Get Method
			httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
			touchDwonResponse();
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(httpResponse.getEntity());
				}
			}
			catch(Exception e)
			{
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult){
		}
	}

	/**
	 * Flips local ePTZ, redraws its button and asks the stream for ROI_MOBILE resolution in either
	 * direction; the state is then added to move and hot-point requests.
	 */
	private void setEPTZ() {
		ePTZ_On = !ePTZ_On;
		showEPTZ_Btn();
		mLiveLib.SetParameter(1, "Resolution", "ROI_MOBILE");
	}	

	private void showEPTZ_Btn() {
		btnPtzEPTZ.setBackgroundResource(ePTZ_On ? R.drawable.bbar_dptz_on :
																								R.drawable.bbar_dptz_off);
	}
	
	/**
	 * Turns D-PTZ off locally for the current channel without a request, when it supports D-PTZ.
	 */
	private void setDPTZ_OFF() {
		if(myPtzDPTZ[CurrentCH-1]) {
			myPtzDPTZOn[CurrentCH-1] = false;
			showDPTZ_Btns(CurrentCH);			
		}
	}

	private void setDPTZ() {
		showBBarCmdAnimation();
		setDPTZTask = new SetDPTZTask();
		setDPTZTask.execute(new Integer[]{CurrentCH});
	}

	private class SetDPTZTask extends AsyncTask<Integer, Integer, String>{
		int CH = 1;
		@Override
		protected String doInBackground(Integer... params){
			CH = params[0];
			// Requests the opposite of the current channel's stored D-PTZ state.
			String DPTZ = "OFF";
			if(myPtzDPTZOn[CurrentCH-1]) {
				DPTZ = "OFF";
			} else {
				DPTZ = "ON";
			}

			String uriAPI = "http://"+VideoIpPort+"/cgi-bin/";
			// Only cameras get a query; for other devices the request goes to the bare cgi-bin
			// path.
			if(IsCamPTZ) {
				uriAPI += "user/Config.cgi?action=set&Camera.DPTZ="+DPTZ;
			}

			HttpGet httpRequest = new HttpGet(uriAPI); // HttpRequest v Http Get Method
			httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
			touchDwonResponse();
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(httpResponse.getEntity());
				}
			}
			catch(Exception e)
			{
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult){
			if(strResult == null || PelmetraLib.isErr(Live.this, strResult))
				; // do nothing
			else {
				// After the device accepts, the requesting channel's state flips and its buttons
				// are redrawn.
				myPtzDPTZOn[CH-1] = !myPtzDPTZOn[CH-1];
				// show D-PTZ buttons
				showDPTZ_Btns(CH);
			}	
		}
	}

	/**
	 * Shows zoom, preset and auto-pan buttons for a D-PTZ channel, enabled with normal icons when
	 * D-PTZ is on and disabled with the _e icons when off. Channels without D-PTZ are left
	 * unchanged.
	 */
	private void showDPTZ_Btns(final int CH) {
		if(myPtzDPTZ[CH-1]) {
			boolean En = myPtzDPTZOn[CH-1];
			final int V = View.VISIBLE;
			if(btnPtzZoomIn != null) {
				btnPtzZoomIn.setBackgroundResource(En ? R.drawable.bbar_zoom_in : 
																								R.drawable.bbar_zoom_in_e);
				btnPtzZoomIn.setVisibility(V);
				btnPtzZoomIn.setEnabled(En);
			}
			if(btnPtzZoomOut != null) {
				btnPtzZoomOut.setBackgroundResource(En ? R.drawable.bbar_zoom_out : 
																								 R.drawable.bbar_zoom_out_e);
				btnPtzZoomOut.setVisibility(V);
				btnPtzZoomOut.setEnabled(En);
			}
			if(btnPtzShowPreset != null) {
				btnPtzShowPreset.setBackgroundResource(
					En ? R.drawable.bbar_show_preset : 
							 R.drawable.bbar_show_preset_e 
				);
				btnPtzShowPreset.setVisibility(V);
				btnPtzShowPreset.setEnabled(En);
			}
			if(btnPtzAutoPan != null) {
				btnPtzAutoPan.setBackgroundResource(
					En ? R.drawable.bbar_autopan : 
							 R.drawable.bbar_autopan_e 
				);
				btnPtzAutoPan.setVisibility(V);
				btnPtzAutoPan.setEnabled(En);
			}
			btnPtzDPTZ.setBackgroundResource(En ? R.drawable.bbar_dptz_on : 
																						R.drawable.bbar_dptz_off);
			// These locals alias the static capability arrays, so pan, tilt and zoom support for
			// the channel become the D-PTZ state, which in turn decides whether touchView sends
			// moves and zooms.
			boolean MyPtzPan[] = myPtzPan;
			boolean MyPtzTilt[] = myPtzTilt;
			boolean MyPtzZoom[] = myPtzZoom;
			MyPtzZoom[CH-1] =
			MyPtzTilt[CH-1] =
			MyPtzPan[CH-1]  = En;
		}
	}

	/**
	 * Switches a DVR channel or cut by writing raw serial data; the %20 are URL-encoded spaces
	 * between the bytes. A failure shows a dialog, and closing it ends the screen.
	 */
	private class SetDvrChTask extends AsyncTask<Integer, Integer, String>{
		String errStr = "";
		String setCmdStr = "";
		@Override
		protected String doInBackground(Integer... params){
			int chId = params[0];
			String uriAPI = "";
			String cmdStr = "02%20"+PelmetraLib.DVR_COM[chId]+"%2000";
			uriAPI =  "http://"+VideoIpPort
			          +"/cgi-bin/user/Serial.cgi?action=write"
			          +"&device=MASTER&data="+cmdStr;
			HttpGet httpRequest = new HttpGet(uriAPI); // HttpRequest v Http Get Method
			httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
			setCmdStr = "Set "+PelmetraLib.DVR_COM_STR[chId];
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200)
					return EntityUtils.toString(httpResponse.getEntity());
				else {
					errStr = "HTTP Error: "+
					         httpResponse.getStatusLine().getStatusCode()+" "+
					         httpResponse.getStatusLine().getReasonPhrase();
					return "FAILED";
				}
			}
			catch(Exception e)
			{
				errStr = "HTTP Error: "+e.getMessage().toString();
				return "FAILED";
			}
		}
		@Override
		protected void onPostExecute(String strResult){
			// "FAILED" marks both a non-200 status and an exception, with errStr holding the
			// reason; other replies go through isErr.
			if(strResult.equals("FAILED"))
				LoginErrorHandle(R.string.errCommand, errStr);
			else if(PelmetraLib.isErr(Live.this, strResult))
				; // do nothing
			else
				Log.d(TAG, setCmdStr+" OK.");
		}
	}

	private class SetHotPointTask extends AsyncTask<Integer, Integer, String>{
		String errStr = "";
		@Override
		protected String doInBackground(Integer... params){
			// Converts the touch to image coordinates: HotPointX was taken 16 px left of the
			// finger, so x = finger X - 16 - left + 12. A finger at 200 with the image's left edge
			// at 160 gives HotPointX 184 and x = 36.
			int x = HotPointX - (int)rectf.left + 12;
			int y = HotPointY + 12;
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/";
			if(IsCamPTZ) { // IsCamPTZ
				String infoStr;
				// Cameras with ePTZ send an ePTZ target with ROI 1 or 0 from the local ePTZ state;
				// others send plain coordinates. Resolution carries the on-screen image size so
				// the point can be scaled.
				if(myPtzEPTZ) 
					infoStr = "eptz";
				else 
					infoStr = "coordinates";
				uriAPI += "PTZ.cgi?action=set";
				uriAPI += "&info="+infoStr;
				uriAPI += "&PointX="+x;
				uriAPI += "&PointY="+y;
				uriAPI += "&Resolution="+BitmapWidth+"x"+BitmapHeight;
				if(myPtzEPTZ) {
					uriAPI += ePTZ_On?"&ROI=1&eptz=MOBILE":"&ROI=0&eptz=MOBILE";
				}
			} else {
				// DVR channels go through the serial port to that channel's PTZ device, using its
				// device id.
				uriAPI += "Serial.cgi?";
				uriAPI += "action=write";
				uriAPI += "&device=SLAVE&channel="+CurrentCH+"&data=";
				uriAPI += PelmetraLib.getDvrPtzHotPointStr(x,
				                                         y,
				                                         BitmapWidth,
				                                         BitmapHeight,
				                                         myDvrDeviceId[CurrentCH-1]
				                                        );
			}
			HttpGet httpRequest = new HttpGet(uriAPI); // HttpRequest v Http Get Method
			httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
			touchDwonResponse();
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200)
					return EntityUtils.toString(httpResponse.getEntity());
				else {
					errStr = ""+httpResponse.getStatusLine().getStatusCode()+" "+
					         httpResponse.getStatusLine().getReasonPhrase();
					return "FAILED";
				}
			}
			catch(Exception e)
			{
				errStr = e.getMessage().toString();
				return "FAILED";
			}
		}
		@Override
		protected void onPostExecute(String strResult){
			if(strResult.equals("FAILED"))
				PelmetraLib.showToast(Live.this, errStr);
			else if(PelmetraLib.isErr(Live.this, strResult))
				; // do nothing
		}
	}

	private class SetPtzCmdTask extends AsyncTask<Integer, Integer, String>{
		int cmdId;
		String errStr = "";
		@Override
		protected String doInBackground(Integer... params){
			cmdId = params[0];
			String uriAPI = "http://"+VideoIpPort+"/cgi-bin/user/Serial.cgi?action=write";
			// Auto-pan requests carry an extra instruct=move parameter.
			if(cmdId == PelmetraLib.PTZ_AUTO_PAN) 
				uriAPI += "&instruct=move";

			// Cameras use device id 1 and the NORMAL protocol. DVRs use the channel's protocol and
			// device id; if those arrays are missing the catch keeps NORMAL and 0.
			String protocol = "NORMAL";
			int devId = 0;
			if(IsCamPTZ) {
				devId = 1;
				uriAPI += "&device=MASTER&data="+PelmetraLib.getPtzCmdStr(cmdId, devId, protocol);
				try {
					// Zoom-to-max on a camera with D-PTZ on adds preset_type=zoom_max; the catch
					// covers a null D-PTZ array.
					if(cmdId == PelmetraLib.PTZ_ZOOM_MAX) {
						if(myPtzDPTZOn[CurrentCH-1])
							uriAPI += "&preset_type=zoom_max";
					}
				} catch(Exception e) {
				}
			} else {
				try {
					protocol = myDvrProtocol[CurrentCH-1];
					devId = Live.myDvrDeviceId[CurrentCH-1];
				} catch(Exception e) {
				}
				uriAPI += "&device=SLAVE&channel="+CurrentCH+"&data="+PelmetraLib.getPtzCmdStr(cmdId, devId, protocol);
			}
			if(ePTZ_On) {
				uriAPI += "&eptz=MOBILE";
			}
			HttpGet httpRequest = new HttpGet(uriAPI); // HttpRequest v Http Get Method
			httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
			touchDwonResponse();
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200)
					return EntityUtils.toString(httpResponse.getEntity());
				else {
					errStr = "HTTP Error: "+
					         httpResponse.getStatusLine().getStatusCode()+" "+
					         httpResponse.getStatusLine().getReasonPhrase();
					return "FAILED";
				}
			}
			catch(Exception e)
			{
				errStr = "HTTP Error: "+e.getMessage().toString();
				return "FAILED";
			}
		}
		@Override
		protected void onPostExecute(String strResult){
			// Non-200 and exceptions show the error text; a stored preset (set 1 to 6) shows a
			// confirmation.
			if(strResult.equals("FAILED"))
				PelmetraLib.showToast(Live.this, errStr);
			else if(PelmetraLib.isErr(Live.this, strResult))
				; // do nothing
			else if(cmdId >= PelmetraLib.PTZ_SET_PRESET1 && cmdId <= PelmetraLib.PTZ_SET_PRESET6)
				PelmetraLib.showToast(Live.this, R.string.setPresetOk);
		}
	}

	/**
	 * doInBackground only starts a separate thread and returns at once; the thread loops once a
	 * second until onDestroy clears PollStreamingFlag.
	 */
	private class PollStreamingTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params){
			new Thread(new Runnable() {
				public void run() {
					try {
						// The first tick waits one second, then applies a trigger channel if one
						// was given.
						Thread.sleep(1000);
						if(TriggerChannel > 0) {
							setDVRCH(TriggerChannel);
						}
						PollStreamingFlag = true;
						while(PollStreamingFlag) {
							// Each tick asks for a frame-rate update while the info table is open
							// and counts the ad down; at zero the ad is hidden, and since the
							// count stays at zero, the hide message is posted every second after
							// that.
							if(DevInfoFlag)
								GetFrameRate();
							if(IsShowAD) {
								if(DisplaySeconds > 0) {
									DisplaySeconds--;
								} else {
										hideWebViewAD();
								}
							}
							Thread.sleep(1000);
						}
					} catch (Exception e) {
						Log.e(TAG3, e.getMessage().toString());
					}
				}
			}).start();
			return null;
		}
	}

	/**
	 * Two-step logout on a plain thread so the UI thread is not blocked while waiting on status
	 * codes.
	 */
	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params){
			new Thread(new Runnable() {
				public void run() {
					try
					{
						// Waits until the stream callback has reported at least once, polling
						// every 10 ms.
						while(mMsg == 255)
							Thread.sleep(10);

						Message message = new Message();
						message.what = 1;
						LiveLogoutHandler.sendMessage(message);

						// Waits for status -6 from the callback, then 500 ms more, before the
						// final teardown step.
						while(mMsg != -6)
						{
							Thread.sleep(20);
						}
						Thread.sleep(500);
						message = new Message();
						message.what = 2;
						LiveLogoutHandler.sendMessage(message);
					}
					catch (Exception e)
					{
						e.getStackTrace();
					}
				}
			}).start();
		  return null;
		}
	}

	Handler LiveLogoutHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Runs on the UI thread: what 1 only logs out; any other value frees the decoder,
			// stops playback, exits the native loop, drops the buffers and finishes.
			switch(msg.what)
			{
			case 1:
				mLiveLib.Logout(1, ManualFreeFlag);
				Log.w(TAG3, "K111 => onDestroy() mMsg="+mMsg);
				break;
			default:
				LoginOkFlag = false;
				Log.i(TAG3, "K222 => onDestroy() mMsg="+mMsg);
				deinitDecoder();
				PlayAudioFlag = false;
				mLiveLib.Exit(); // break main thread loop
				bitstreamBuf = null;
				audiostreamBuf = null;
				intBuffer = null;
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Only MEDIA_REMOVED counts as no card; other storage states go on to create the two-level
	 * snapshot folder, each level only if missing.
	 */
	private boolean chkSnapshotDir() {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_REMOVED))
		{
			PelmetraLib.showToast(Live.this, "No SD-Card.");
			return false;
		} 
		else 
		{
			// Make directory.
			File dir = new File(SDCardDir+"/EagleEyes");
			if(!dir.exists())
				dir.mkdir();
			dir = new File(SDCardDir+"/EagleEyes/snapshot");
			if(!dir.exists())
				dir.mkdir();
		}
		return true;
	}

	// save the current frame as JPG
	private void setSnapshotBmp() {
		// Needs at least one decoded frame. In four-channel view it only marks all four channels,
		// and _VideoStreamImage saves each one as its next frame arrives; otherwise the last frame
		// is written at once.
		if(buffer_decodedimage != null)
			if(chkSnapshotDir()) {
				if (Dvr793Flag && !Dvr793SingleCHFlag) { // Snapshot 4 Channels
					eess793R = 4;
					eessStr = "";
					for(int i=0; i<4; i++)
						buffer_decodedimage_flag[i] = true;
				} else { // Snapshot 1 Channel (include Dvr793SingleCHFlag)
					// A covered or lost channel is skipped silently, without a toast.
					if (!bVCover && !bVLoss) {
						// process Snapshot only at video ok!
						String CHStr = "";
						if(IsDVR && CurrentCH <= 16)
							CHStr = "-CH" + mLiveLib.subChannel;
						// e.g. title Cam on sub-channel 3 with eessn 7 gives Cam-CH3-00007.jpg in
						// the snapshot folder; the channel part is left out for cameras.
						String fileName = SDCardDir+"/EagleEyes/snapshot/"+VideoTitle+CHStr+"-"+
						                  DecFormat.format(eessn)+".jpg";
						int nRtn = mDecoderLib.DecoderSaveJpg(0, fileName, buffer_decodedimage);
						if(nRtn > 0)
						{
							PelmetraLib.showToast(Live.this, getString(R.string.snapshot)+" #"+eessn);
							eessn++; //snapshot OK, next number
						}
						else
							PelmetraLib.showToast(Live.this, R.string.snapshotFailed);
					}
				}
			}
	}

	/**
	 * Channel buttons pass 1 to 16; the cut buttons pass 17, 18 and 19 for the 4, 9 and 16 views;
	 * audio-channel buttons go to setAudioCH.
	 */
	private View.OnTouchListener touchChannelSet = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent me) {
			// Acts only on finger lift and consumes every event, so these buttons get no click
			// callbacks.
			if (me.getAction() == MotionEvent.ACTION_UP)
			{
				switch (v.getId()) {
				case R.id.btnCh1:
					setDVRCH(1);
					break;
				case R.id.btnCh2:
					setDVRCH(2);
					break;
				case R.id.btnCh3:
					setDVRCH(3);
					break;
				case R.id.btnCh4:
					setDVRCH(4);
					break;
				case R.id.btnCh5:
					setDVRCH(5);
					break;
				case R.id.btnCh6:
					setDVRCH(6);
					break;
				case R.id.btnCh7:
					setDVRCH(7);
					break;
				case R.id.btnCh8:
					setDVRCH(8);
					break;
				case R.id.btnCh9:
					setDVRCH(9);
					break;
				case R.id.btnCh10:
					setDVRCH(10);
					break;
				case R.id.btnCh11:
					setDVRCH(11);
					break;
				case R.id.btnCh12:
					setDVRCH(12);
					break;
				case R.id.btnCh13:
					setDVRCH(13);
					break;
				case R.id.btnCh14:
					setDVRCH(14);
					break;
				case R.id.btnCh15:
					setDVRCH(15);
					break;
				case R.id.btnCh16:
					setDVRCH(16);
					break;
				case R.id.btnCut4:
					setDVRCH(17);
					break;
				case R.id.btnCut9:
					setDVRCH(18);
					break;
				case R.id.btnCut16:
					setDVRCH(19);
					break;
				case R.id.btnAudiCh1: {
						setAudioCH(1);
						break;
					}
				case R.id.btnAudiCh2: {
						setAudioCH(2);
						break;
					}
				case R.id.btnAudiCh3: {
						setAudioCH(3);
						break;
					}
				case R.id.btnAudiCh4: {
						setAudioCH(4);
						break;
					}
				}
			}
			return true;
		}
	};

	/**
	 * Closes the panel, then switches to a channel (1 to 16) or a cut view (17 to 19). CurrentCH
	 * changes here only for OSD or old MPEG-4 DVRs; for others it follows the stream in message
	 * 1002.
	 */
	private void setDVRCH(int chId) {
		touchDwonResponse();
		tlDvrCHPanel.setVisibility(View.GONE);
		DvrCHFlag = false;
		Log.d("Live", "setDVRCH => "+chId);
		if(IsDVR_OSD || IsOldMpeg4Dvr)
			CurrentCH = chId;
		if(chId <= 16) {
			// Leaving a cut for a channel remembers the cut for Back; outside Dvr793Flag mode it
			// is also kept in tmpCurrentCH so returning to it sends no serial command.
			if(CurrentCH>16) {
				CutTouchToChFlag = true;
				tmpCurrentCut = CurrentCH;
				if(!Dvr793Flag)
					tmpCurrentCH = CurrentCH;
			}
			// KPD DVRs and non-solo old MPEG-4 DVRs on mpeg4 streams switch by serial command;
			// others tell the stream which video channel to send.
			if(IsDVR_KPD || (IsOldMpeg4Dvr && VideoFormat.equals("mpeg4") && !IsDVR_Solo)) { // Old DVR
				Log.i("Live", "setdvrchtask => "+chId);
				setdvrchtask = new SetDvrChTask();
				setdvrchtask.execute(new Integer[]{chId});
			} else {
				Log.i("Live", "SetParameter => "+chId);
				mLiveLib.SetParameter(1, "video_ch", ""+chId);
			}
			if(Dvr793Flag) {
				Dvr793SingleCHFlag = true;
				DvrSingleCH = chId;
			}
			showBBarCmdAnimation();
		} else { // click CUT MODE
			// Dvr793Flag devices return to four-channel view by asking the stream for channels 1
			// to 4.
			if(Dvr793Flag && chId == 17) {
				Log.i("Live", "SetParameter => DVR_4_CUT");
				mLiveLib.SetParameter(1, "video_ch", "1 2 3 4");
				Dvr793SingleCHFlag = false;
				CutTouchToChFlag = false;
			} else {
				// Other cut views set the stream's video channel to 0 and send the cut by serial
				// command, unless it is the cut just left.
				Log.i("Live", "SetParameter => "+0);
				mLiveLib.SetParameter(1, "video_ch", ""+0);
				if(chId != tmpCurrentCH) {
					Log.d(TAG, "SetDvrChTask() => "+chId);
					setdvrchtask = new SetDvrChTask();
					setdvrchtask.execute(new Integer[]{chId});
				}
				tmpCurrentCH = 0;
				CutTouchToChFlag = false;
			}
		}
	}

	/**
	 * Ignores a repeat of the current audio channel; otherwise updates icons and tells the stream.
	 */
	private void setAudioCH(int chId) {
		touchDwonResponse();
		tlDvrCHPanel.setVisibility(View.GONE);
		DvrCHFlag = false;
		if(AudioEnable) {
			if (chId <= 16) {
				if (CurrentAudioCH != chId) {
					Log.i("Live", "setAudioCH => "+chId);
					CurrentAudioCH = chId;
					// Update Audio-CH Icons
					updateAudioCH();
					mLiveLib.SetParameter(1, "audio_ch", ""+chId);
					showBBarCmdAnimation();
				}
			}
		}
	}

	// Update Audio-CH Icons
	private void updateAudioCH() {
		// Each existing audio button shows its selected icon only when it is the current channel.
		if(myAudioChNum >= 1)
			btnAudiCh1.setBackgroundResource(
				(CurrentAudioCH == 1) ? R.drawable.audio1_s : R.drawable.audio1
			);
		if(myAudioChNum >= 2)
			btnAudiCh2.setBackgroundResource(
				(CurrentAudioCH == 2) ? R.drawable.audio2_s : R.drawable.audio2
			);
		if(myAudioChNum >= 3)
			btnAudiCh3.setBackgroundResource(
				(CurrentAudioCH == 3) ? R.drawable.audio3_s : R.drawable.audio3
			);
		if(myAudioChNum >= 4)
			btnAudiCh4.setBackgroundResource(
				(CurrentAudioCH == 4) ? R.drawable.audio4_s : R.drawable.audio4
			);
	}
	
	/**
	 * Only flips the flag; the icon is drawn by touchBBar when the finger lifts, and _AudioStream
	 * stops queueing while muted.
	 */
	private void setAudioToggle() {
		AudioMuteOn = !AudioMuteOn;
	}

	/**
	 * Each turn-on starts a new LiveMicrophone on its own thread; turning off stops and drops it.
	 */
	private void setMicrophone() {
		MicrophoneOn = !MicrophoneOn;
		btnMicrophone.setBackgroundResource(MicrophoneOn ?
			R.drawable.bbar_microphone : 
			R.drawable.bbar_microphone_off); 

		if(MicrophoneOn) {
			android.util.Log.d("REC", "start audio recorder");
			liveMicrophone = new LiveMicrophone(VideoIpPort, VideoAuth, myMicShortSize);
			Thread th = new Thread(liveMicrophone);
			android.util.Log.d("REC", "LiveMicrophone will thread.start()");
			th.start();
			android.util.Log.d("REC", "<< START >>");
		} else {
			android.util.Log.d("REC", "stop audio");
			if(liveMicrophone != null) { 
				liveMicrophone.stopMicRecord();
				liveMicrophone = null;
				android.util.Log.d("REC", "<< STOP >>");
			}
			// When the microphone had forced audio to mute, turning it off unmutes and restores
			// the speaker icon.
			if(AudioMuteForce) {
				AudioMuteOn = false;
				btnAudio.setBackgroundResource(R.drawable.bbar_audio_speaker);
				AudioMuteForce = false;
			}
		}
	}

	/**
	 * The first block handles pinch and drag for PTZ devices; the second handles single taps and
	 * drags. Cut-view taps pick a channel; otherwise a tap sets a hot point and a quick second tap
	 * zooms to max.
	 */
	private View.OnTouchListener touchView = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent me) {
			if(PTZ_Support && gestureFlag && 
			(IsCamPTZ || IsDvrPTZ)) {
				// When the first channel supports D-PTZ but it is off, gestures and taps are not
				// handled.
				if(myPtzDPTZ != null) 
					if(myPtzDPTZ[0])
						if(!myPtzDPTZOn[0])
							return false; 
				switch (me.getAction() & MotionEvent.ACTION_MASK)
				{
					case MotionEvent.ACTION_DOWN: {
							savedMatrix.set(matrix);
							start.set(me.getX(), me.getY());
							mode = DRAG;
							break;
						}
					case MotionEvent.ACTION_POINTER_DOWN: {
							// A second finger starts a pinch only if more than 10 px from the
							// first; touchDownFlag is cleared so the pending single tap sends no
							// hot point.
							oldDist = spacing(me);
							Log.d(TAG, "oldDist=" + oldDist);
							if (oldDist > 10f) {
								savedMatrix.set(matrix);
								midPoint(mid, me);
								mode = ZOOM;
								Log.d(TAG, "mode=ZOOM");
								touchDownFlag = false;
								GestureMove = true;
								return true;
							}
							break;
						}
					case MotionEvent.ACTION_MOVE: {
							if (mode == DRAG) {
								matrix.set(savedMatrix);
								matrix.postTranslate(me.getX() - start.x,
								                     me.getY() - start.y);
							} else if (mode == ZOOM) {
								float newDist = spacing(me);
								if (newDist > 10f) {
									if(ZoomingFlag)
										return true;
									// A change of more than 100 px sends one zoom-more command per
									// pinch; fingers 150 px apart that spread to 260 px (110 more)
									// zoom in.
									if((oldDist-newDist) > 100) { //Zoom OUT
										Log.i(TAG, "ZOOM OUT !!!!!!!!!!!!!!! "+oldDist+" => "+newDist);
										SetPtzZoomOutMore();
										ZoomingFlag = true;
									} else if((newDist-oldDist) > 100) { //ZOOM IN
										Log.w(TAG, "ZOOM IN !!!!!!!!!!!!!!! "+oldDist+" => "+newDist);
										SetPtzZoomInMore();
										ZoomingFlag = true;
									}
									matrix.set(savedMatrix);
									float scale = (newDist / oldDist);
									matrix.postScale(scale, scale, mid.x, mid.y);
								} else
									break;
								return true;
							}
							break;
						}
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP: {
							// Lifting any finger ends the gesture and allows the next pinch to
							// send a command.
							mode = NONE;
							GestureMove = false;
							ZoomingFlag = false;
							break;
						}
				}
			}
			// L is the left edge of the image; X and Y are the finger position moved 16 px
			// up-left. Taps to the side of or below the image are not handled.
			if (me.getAction() == MotionEvent.ACTION_DOWN) {
				int L;
				if(Dvr793Flag && !Dvr793SingleCHFlag)
					L = (int)rectf.left;
				else
					L = (int)rectf793[0].left;
				int X = (int) me.getX() - 16;
				int Y = (int) me.getY() - 16;
				int W, H;
				int CH; // must be one of 1~16 if DVR CUT mode.
				if(X < L || X > L + BitmapWidth || Y > BitmapHeight)
					return false;
				if(X<1)X=1;
				if(Y<1)Y=1;
				CH = 1;
				// In cut views the tap picks a grid cell, numbered row by row from 1, and switches
				// to the channel the stream reports in that cell, if any.
				if(CurrentCH > 16) {
					X = X - L;
					// 2x2 grid: with a 480x360 image W = 240 and H = 180, so X = 300, Y = 100 is
					// top right, cell 2.
					if(CurrentCH==17) {
						W = BitmapWidth/2;
						H = BitmapHeight/2;
						if(X>W && Y>H)
							CH = 4;
						else {
							if(Y>H)
								CH = 3;
							else if(X>W)
								CH = 2;
						}
						Log.d(TAG, "4 Cut => ("+X+","+Y+") ("+W+","+H+") => Goto CH-"+CH);
					} else if(CurrentCH==18) {
						// 3x3 grid: for 480x360 the column bounds are 160 and 320 and the row
						// bounds 120 and 240, so X = 200, Y = 250 is middle column, bottom row,
						// cell 8.
						int W1 = BitmapWidth/3;
						int W2 = BitmapWidth*2/3;
						int H1 = BitmapHeight/3;
						int H2 = BitmapHeight*2/3;
						if(X>W2) {
							if(Y>H2)
								CH = 9;
							else if(Y>H1)
								CH = 6;
							else
								CH = 3;
						}
						else if(X>W1) {
							if(Y>H2)
								CH = 8;
							else if(Y>H1)
								CH = 5;
							else
								CH = 2;
						}
						else {
							if(Y>H2)
								CH = 7;
							else if(Y>H1)
								CH = 4;
							else
								CH = 1;
						}
						Log.d(TAG, "9 Cut => ("+X+","+Y+") => Goto CH-"+CH);
					} else if(CurrentCH==19) {
						// 4x4 grid: for 480x360 the column bounds are 120, 240 and 360 and the row
						// bounds 90, 180 and 270, so X = 400, Y = 100 is the last column, second
						// row, cell 8.
						int W1 = BitmapWidth/4;
						int W2 = BitmapWidth/2;
						int W3 = BitmapWidth*3/4;
						int H1 = BitmapHeight/4;
						int H2 = BitmapHeight/2;
						int H3 = BitmapHeight*3/4;
						if(X>W3) {
							if(Y>H3)
								CH = 16;
							else if(Y>H2)
								CH = 12;
							else if(Y>H1)
								CH = 8;
							else
								CH = 4;
						}
						else if(X>W2) {
							if(Y>H3)
								CH = 15;
							else if(Y>H2)
								CH = 11;
							else if(Y>H1)
								CH = 7;
							else
								CH = 3;
						}
						else if(X>W1) {
							if(Y>H3)
								CH = 14;
							else if(Y>H2)
								CH = 10;
							else if(Y>H1)
								CH = 6;
							else
								CH = 2;
						}
						else {
							if(Y>H3)
								CH = 13;
							else if(Y>H2)
								CH = 9;
							else if(Y>H1)
								CH = 5;
							else
								CH = 1;
						}
						Log.d(TAG, "16 Cut => ("+X+","+Y+") => Goto CH-"+CH);
					}
					if(mLiveLib.bVideoDispCH[CH-1] > 0)
						setDVRCH(mLiveLib.bVideoDispCH[CH-1]);
					return true;
				}
				// Outside cut views, non-PTZ devices or disabled gestures consume the tap and do
				// nothing more.
				if(PTZ_Support && gestureFlag && 
				(IsCamPTZ || IsDvrPTZ)) {
					if(myPtzDPTZ != null) 
						if(myPtzDPTZ[0])
							if(!myPtzDPTZOn[0])
								return false; 
				} else {
					return true;
				}
				// A tap more than 50 px from the last one cancels a pending first tap, so it
				// counts as a new first tap.
				if(Math.abs(X-HotPointX)>50 || Math.abs(Y-HotPointY)>50)
					touchDownFlag = false;
				HotPointX = X;
				HotPointY = Y;
				try {
					// A second tap within the pending window zooms to max: animation, hot point
					// when pan and tilt are possible, then the zoom command for non-ePTZ devices.
					// A first tap arms touchDownFlag and schedules a hot point 500 ms later.
					if(touchDownFlag) {
						if(myPtzEPTZ || myPtzZoom[CurrentCH - 1]) {
							showZoomMaxAnimation();
							if(myPtzEPTZ || (myPtzPan[CurrentCH - 1] && myPtzTilt[CurrentCH - 1]))
								SetHotPoint();
							if(!myPtzEPTZ) SetPtzZoomMax();
						}
						touchDownFlag = false;
					} else {
						if(myPtzEPTZ) {
							if(ePTZ_On)
								waitforCloseHotPointFocus();
							touchDownFlag = true;
						} else if(myPtzPan[CurrentCH - 1] && myPtzTilt[CurrentCH - 1]) {
							waitforCloseHotPointFocus();
							touchDownFlag = true;
						}
					}
				} catch (Exception e) {
				}
				return true;
			} else if(me.getAction() == MotionEvent.ACTION_MOVE) {
				int X = (int)me.getX() - 12;
				int Y = (int)me.getY() - 12;
				int SS = 26, MM = 40;
				try {
					// Directions are inverted: dragging up-left by more than 26 px on both axes
					// sends dropPTZ(23), a right-down move; diagonals only apply to cameras, and
					// straight drags need 40 px.
					if(touchDownFlag) {
						// diagonal moves are only for cameras
						if(!IsDVR && HotPointX-X > SS && HotPointY-Y > SS) {
							if(ePTZ_On || (myPtzPan[CurrentCH - 1] && myPtzTilt[CurrentCH - 1])) 
								dropPTZ(23);
						} else if(!IsDVR && X-HotPointX > SS && HotPointY-Y > SS) {
							if(ePTZ_On || (myPtzPan[CurrentCH - 1] && myPtzTilt[CurrentCH - 1])) 
								dropPTZ(22);
						} else if(!IsDVR && HotPointX-X > SS && Y-HotPointY > SS) {
							if(ePTZ_On || (myPtzPan[CurrentCH - 1] && myPtzTilt[CurrentCH - 1])) 
								dropPTZ(21);
						} else if(!IsDVR && X-HotPointX > SS && Y-HotPointY > SS) {
							if(ePTZ_On || (myPtzPan[CurrentCH - 1] && myPtzTilt[CurrentCH - 1])) 
								dropPTZ(20);
						} else if(HotPointX-X > MM) {
							if(ePTZ_On || myPtzPan[CurrentCH - 1]) 
								dropPTZ(25);
						} else if(X-HotPointX > MM) {
							if(ePTZ_On || myPtzPan[CurrentCH - 1]) 
								dropPTZ(24);
						} else if(HotPointY-Y > MM) {
							if(ePTZ_On || myPtzTilt[CurrentCH - 1]) 
								dropPTZ(27);
						} else if(Y-HotPointY > MM) {
							if(ePTZ_On || myPtzTilt[CurrentCH - 1]) 
								dropPTZ(26);
						}
					}
				} catch (Exception e) {
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Sends a stop command; dropPTZ posts it twice after a move on DVRs using the P-D or P-P
	 * protocol.
	 */
	Handler stopPelcoCmdHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setPtzCommand(PelmetraLib.PTZ_STOP);
			super.handleMessage(msg);
		}
	};

	/**
	 * Ends the move lock after the delayed stop commands.
	 */
	Handler releaseMoveFlagHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GestureMove = false;
			super.handleMessage(msg);
		}
	};

	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
		// Euclidean distance of the first two pointers; fingers at (0,0) and (30,40) give 50.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
		// Average of the first two pointers, the pivot for the pinch scale.
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
	
	/**
	 * Maps a drag index 20 to 27 to a move command, then clears the pending tap so no hot point
	 * follows. GestureMove blocks hot points while a move runs.
	 */
	private void dropPTZ(int directIndex) {
		GestureMove = true;
		switch(directIndex) {
		case 20:
			setPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_UP);
			break;
		case 21:
			setPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_UP);
			break;
		case 22:
			setPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_DOWN);
			break;
		case 23:
			setPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_DOWN);
			break;
		case 24:
			setPtzCommand(PelmetraLib.PTZ_MOVE_LEFT);
			break;
		case 25:
			setPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT);
			break;
		case 26:
			setPtzCommand(PelmetraLib.PTZ_MOVE_UP);
			break;
		case 27:
			setPtzCommand(PelmetraLib.PTZ_MOVE_DOWN);
			break;
		default:
			// Do no thing
			break;
		}
		touchDownFlag = false;
		// DVRs on P-D or P-P get stop commands 800 ms and 2.6 s after the move, and the lock is
		// released at 2.9 s; other devices release it at once.
		if(IsDVR) {
			String protocol = myDvrProtocol[CurrentCH-1];
			if(protocol.equals("P-D") || protocol.equals("P-P") ) {
				// Pelco devices need explicit stop commands
				(new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(800);
							stopPelcoCmdHandler.sendEmptyMessage(0);
							Thread.sleep(1800);
							stopPelcoCmdHandler.sendEmptyMessage(0);
							Thread.sleep(300);
							releaseMoveFlagHandler.sendEmptyMessage(0);
						} catch (Exception e) {
						}
					}
				})).start();
			} else {
				GestureMove = false;
			}
		} else {
			GestureMove = false;
		}
	}

	/**
	 * Swaps each bar button to its pressed icon on down and restores it on up or cancel; returning
	 * false lets the click listener run afterwards.
	 */
	private View.OnTouchListener touchBBar = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent me) {
			switch (me.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case 2000:
					btnSnapshot.setBackgroundResource(R.drawable.bbar_snapshot_d);
					break;
				case 2001:
					btnAudio.setBackgroundResource(R.drawable.bbar_audio_d);
					break;
				case 2002:
					btnMicrophone.setBackgroundResource(R.drawable.bbar_microphone_d);
					break;
				case 2005:
					btnShowLED.setBackgroundResource(R.drawable.bbar_show_led_d);
					break;
				case 2006:
					btnPtzAutoTracking.setBackgroundResource(R.drawable.bbar_auto_tracking_d);
					break;
				case 2007:
					btnPtzSmartZoom10.setBackgroundResource(R.drawable.bbar_smartzoom10_d);
					break;
				case 2008:
					btnPtzSmartZoom.setBackgroundResource(R.drawable.bbar_smartzoom_d);
					break;
				case 2010:
					btnPtzZoomOut.setBackgroundResource(R.drawable.bbar_zoom_out_d);
					break;
				case 2011:
					btnPtzZoomIn.setBackgroundResource(R.drawable.bbar_zoom_in_d);
					break;
				case 2012:
					btnPtzShowPreset.setBackgroundResource(R.drawable.bbar_show_preset_d);
					break;
				case 2013:
					btnPtzAutoPan.setBackgroundResource(R.drawable.bbar_autopan_d);
					break;
				case 2014:
					btnFaceDetect.setBackgroundResource(R.drawable.bbar_facedetect_d);
					break;
				case 2015:
					btnSlowShutterMinus.setBackgroundResource(R.drawable.bbar_slowshutter_minus_d);
					break;
				case 2016:
					btnSlowShutterPlus.setBackgroundResource(R.drawable.bbar_slowshutter_plus_d);
					break;
				case 2017:
					btnPtzFocusNear.setBackgroundResource(R.drawable.bbar_focus_near_d);
					break;
				case 2018:
					btnPtzFocusFar.setBackgroundResource(R.drawable.bbar_focus_far_d);
					break;
				case 2021:
					btnPrivacy.setBackgroundResource(R.drawable.bbar_privacy_d);
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				switch (v.getId()) {
				case 2000:
					btnSnapshot.setBackgroundResource(R.drawable.bbar_snapshot);
					break;
				// This runs before the click toggles AudioMuteOn, so the old value picks the icon
				// for the new state: unmuted now shows the mute icon, which becomes true after the
				// click.
				case 2001:
					btnAudio.setBackgroundResource(AudioMuteOn ?
						R.drawable.bbar_audio_speaker : R.drawable.bbar_audio_mute);
					break;
				case 2002:
					btnMicrophone.setBackgroundResource(MicrophoneOn ?
						R.drawable.bbar_microphone : R.drawable.bbar_microphone_off);
					break;
				case 2005:
					btnShowLED.setBackgroundResource(myLEDAuto ?
						R.drawable.bbar_show_led_auto : R.drawable.bbar_show_led);
					break;
				case 2006:
					btnPtzAutoTracking.setBackgroundResource(R.drawable.bbar_auto_tracking);
					break;
				case 2007:
					btnPtzSmartZoom10.setBackgroundResource(R.drawable.bbar_smartzoom10);
					break;
				case 2008:
					btnPtzSmartZoom.setBackgroundResource(R.drawable.bbar_smartzoom);
					break;
				case 2010:
					btnPtzZoomOut.setBackgroundResource(R.drawable.bbar_zoom_out);
					break;
				case 2011:
					btnPtzZoomIn.setBackgroundResource(R.drawable.bbar_zoom_in);
					break;
				case 2012:
					btnPtzShowPreset.setBackgroundResource(R.drawable.bbar_show_preset);
					break;
				case 2013:
					btnPtzAutoPan.setBackgroundResource(R.drawable.bbar_autopan);
					break;
				case 2014:
					btnFaceDetect.setBackgroundResource(R.drawable.bbar_facedetect);
					break;
				case 2015:
					btnSlowShutterMinus.setBackgroundResource(R.drawable.bbar_slowshutter_minus);
					break;
				case 2016:
					btnSlowShutterPlus.setBackgroundResource(R.drawable.bbar_slowshutter_plus);
					break;
				case 2017:
					btnPtzFocusNear.setBackgroundResource(R.drawable.bbar_focus_near);
					break;
				case 2018:
					btnPtzFocusFar.setBackgroundResource(R.drawable.bbar_focus_far);
					break;
				case 2021:
					btnPrivacy.setBackgroundResource(R.drawable.bbar_privacy);
					break;
				}
				break;
			}
			return false;
		}
	};

	/**
	 * Pressed icons for the six preset buttons; on lift the preset strip closes, then the switch
	 * restores the normal icon.
	 */
	private View.OnTouchListener touchPreset = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent me) {
			switch (me.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				switch (v.getId()) {
				case R.id.btnPtzPreset1:
					btnPtzPreset1.setBackgroundResource(R.drawable.bbar_preset1d);
					break;
				case R.id.btnPtzPreset2:
					btnPtzPreset2.setBackgroundResource(R.drawable.bbar_preset2d);
					break;
				case R.id.btnPtzPreset3:
					btnPtzPreset3.setBackgroundResource(R.drawable.bbar_preset3d);
					break;
				case R.id.btnPtzPreset4:
					btnPtzPreset4.setBackgroundResource(R.drawable.bbar_preset4d);
					break;
				case R.id.btnPtzPreset5:
					btnPtzPreset5.setBackgroundResource(R.drawable.bbar_preset5d);
					break;
				case R.id.btnPtzPreset6:
					btnPtzPreset6.setBackgroundResource(R.drawable.bbar_preset6d);
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				hidePtzPreset();
				// fall through to restore the icon
			case MotionEvent.ACTION_CANCEL:
				switch (v.getId()) {
				case R.id.btnPtzPreset1:
					btnPtzPreset1.setBackgroundResource(R.drawable.bbar_preset1);
					break;
				case R.id.btnPtzPreset2:
					btnPtzPreset2.setBackgroundResource(R.drawable.bbar_preset2);
					break;
				case R.id.btnPtzPreset3:
					btnPtzPreset3.setBackgroundResource(R.drawable.bbar_preset3);
					break;
				case R.id.btnPtzPreset4:
					btnPtzPreset4.setBackgroundResource(R.drawable.bbar_preset4);
					break;
				case R.id.btnPtzPreset5:
					btnPtzPreset5.setBackgroundResource(R.drawable.bbar_preset5);
					break;
				case R.id.btnPtzPreset6:
					btnPtzPreset6.setBackgroundResource(R.drawable.bbar_preset6);
					break;
				}
				break;
			}
			return false;
		}
	};
	
	/**
	 * Routes bar button ids 2000 to 2022 and preset ids to their actions; short preset clicks move
	 * to the stored position.
	 */
	private View.OnClickListener clickPtzBtn = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Log.d(TAG2, "onClick => " + arg0.getId());
			switch (arg0.getId()) {
			case 2000:
				setSnapshotBmp();
				break;
			case 2001:
				setAudioToggle();
				break;
			case 2002:
				setMicrophone();
				break;
			case 2004:
				setIRControl();
				break;
			case 2005:
				showLED();
				break;
			case 2006:
				setPtzCommand(PelmetraLib.PTZ_AUTO_TRACKING);
				break;
			case 2007: 
				setPtzCommand(PelmetraLib.PTZ_SMART_ZOOM_10);
				break;
			// Smart zoom also turns D-PTZ off locally for the current channel.
			case 2008: 
				setPtzCommand(PelmetraLib.PTZ_SMART_ZOOM);
				setDPTZ_OFF();
				break;
			case 2009:
				setDPTZ();
				break;
			case 2010:
				setPtzCommand(PelmetraLib.PTZ_ZOOM_OUT);
				break;
			case 2011:
				setPtzCommand(PelmetraLib.PTZ_ZOOM_IN);
				break;
			case 2012:
				showPtzPreset();
				break;
			case 2013:
				setPtzCommand(PelmetraLib.PTZ_AUTO_PAN);
				break;
			case 2014:
				setFaceDetect();
				break;
			case 2015:
				setPtzCommand(PelmetraLib.PTZ_SLOW_SHUTTER_MINUS);
				break;
			case 2016:
				setPtzCommand(PelmetraLib.PTZ_SLOW_SHUTTER_PLUS);
				break;
			case 2017:
				setPtzCommand(PelmetraLib.PTZ_FOCUS_NEAR);
				break;
			case 2018:
				setPtzCommand(PelmetraLib.PTZ_FOCUS_FAR);
				break;
			case 2019:
				setAlarmOut();
				break;
			case 2020:
				setEPTZ();
				break;
			case 2021:
				setPrivacy();
				break;
			case 2022:
				setRecord();
				break;
			case R.id.btnPtzPreset1:
				setPtzCommand(PelmetraLib.PTZ_GOTO_PRESET1);
				break;
			case R.id.btnPtzPreset2:
				setPtzCommand(PelmetraLib.PTZ_GOTO_PRESET2);
				break;
			case R.id.btnPtzPreset3:
				setPtzCommand(PelmetraLib.PTZ_GOTO_PRESET3);
				break;
			case R.id.btnPtzPreset4:
				setPtzCommand(PelmetraLib.PTZ_GOTO_PRESET4);
				break;
			case R.id.btnPtzPreset5:
				setPtzCommand(PelmetraLib.PTZ_GOTO_PRESET5);
				break;
			case R.id.btnPtzPreset6:
				setPtzCommand(PelmetraLib.PTZ_GOTO_PRESET6);
				break;
			}
		}
	};

	/**
	 * Long press toggles auto LED on the LED button and stores the current position on a preset
	 * button.
	 */
	private View.OnLongClickListener longClickPtzBtn = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			Log.d(TAG2, "onLongClick => " + v.getId());
			switch (v.getId()) {
			case 2005:
				showLED_Auto();
				break;
			case R.id.btnPtzPreset1:
				setPtzCommand(PelmetraLib.PTZ_SET_PRESET1);
				break;
			case R.id.btnPtzPreset2:
				setPtzCommand(PelmetraLib.PTZ_SET_PRESET2);
				break;
			case R.id.btnPtzPreset3:
				setPtzCommand(PelmetraLib.PTZ_SET_PRESET3);
				break;
			case R.id.btnPtzPreset4:
				setPtzCommand(PelmetraLib.PTZ_SET_PRESET4);
				break;
			case R.id.btnPtzPreset5:
				setPtzCommand(PelmetraLib.PTZ_SET_PRESET5);
				break;
			case R.id.btnPtzPreset6:
				setPtzCommand(PelmetraLib.PTZ_SET_PRESET6);
				break;
			}
			// Returning true consumes the long press, so the click does not also fire.
			return true;
		}
	};

	/**
	 * Move commands show a direction arrow; other commands show the bar animation. The switch in
	 * showPtzMoveIcon only has icons for values 20 to 27.
	 */
	private void setPtzCommand(int CmdId) {
		if(CmdId >= PelmetraLib.PTZ_MOVE_LEFT_UP &&
		   CmdId <= PelmetraLib.PTZ_MOVE_DOWN)
		{
			showPtzMoveAnimation(CmdId);
		}
		else
			showBBarCmdAnimation();
		setptzcmdtask = new SetPtzCmdTask();
		setptzcmdtask.execute(new Integer[]{CmdId});
	}

	/**
	 * Looks up the preset buttons and overlay views used by hot points, zoom and moves; for
	 * cameras the capability buttons are shown at once.
	 */
	private void initPtzControlPanel() {
		hsvBbarPreset = (HorizontalScrollView)findViewById(R.id.hsvBbarPreset);
		llHotPoint = (LinearLayout)findViewById(R.id.llHotPoint);
		llZoomMax = (LinearLayout)findViewById(R.id.llZoomMax);
		llZoomInMore = (LinearLayout)findViewById(R.id.llZoomInMore);
		llZoomOutMore = (LinearLayout)findViewById(R.id.llZoomOutMore);
		btnPtzPreset1 = (Button)findViewById(R.id.btnPtzPreset1);
		btnPtzPreset1.setOnClickListener(clickPtzBtn);
		btnPtzPreset1.setOnLongClickListener(longClickPtzBtn);
		btnPtzPreset1.setOnTouchListener(touchPreset);
		btnPtzPreset2 = (Button)findViewById(R.id.btnPtzPreset2);
		btnPtzPreset2.setOnClickListener(clickPtzBtn);
		btnPtzPreset2.setOnLongClickListener(longClickPtzBtn);
		btnPtzPreset2.setOnTouchListener(touchPreset);
		btnPtzPreset3 = (Button)findViewById(R.id.btnPtzPreset3);
		btnPtzPreset3.setOnClickListener(clickPtzBtn);
		btnPtzPreset3.setOnLongClickListener(longClickPtzBtn);
		btnPtzPreset3.setOnTouchListener(touchPreset);
		btnPtzPreset4 = (Button)findViewById(R.id.btnPtzPreset4);
		btnPtzPreset4.setOnClickListener(clickPtzBtn);
		btnPtzPreset4.setOnLongClickListener(longClickPtzBtn);
		btnPtzPreset4.setOnTouchListener(touchPreset);
		btnPtzPreset5 = (Button)findViewById(R.id.btnPtzPreset5);
		btnPtzPreset5.setOnClickListener(clickPtzBtn);
		btnPtzPreset5.setOnLongClickListener(longClickPtzBtn);
		btnPtzPreset5.setOnTouchListener(touchPreset);
		btnPtzPreset6 = (Button)findViewById(R.id.btnPtzPreset6);
		btnPtzPreset6.setOnClickListener(clickPtzBtn);
		btnPtzPreset6.setOnLongClickListener(longClickPtzBtn);
		btnPtzPreset6.setOnTouchListener(touchPreset);
		ivHotPointFocus = (ImageView)findViewById(R.id.ivHotPointFocus);
		ivZoomInMore = (ImageView)findViewById(R.id.ivZoomInMore);
		ivZoomOutMore = (ImageView)findViewById(R.id.ivZoomOutMore);
		ivZoomMaxAnimation = (ImageView)findViewById(R.id.ivZoomMaxAnimation);
		ivBBarCmdAnimation = (ImageView)findViewById(R.id.ivBBarCmdAnimation);
		llZoomMoveLeftUp = (LinearLayout)findViewById(R.id.llZoomMoveLeftUp);
		ivZoomMoveLeftUp = (ImageView)findViewById(R.id.ivZoomMoveLeftUp);
		llZoomMoveRightUp = (LinearLayout)findViewById(R.id.llZoomMoveRightUp);
		ivZoomMoveRightUp = (ImageView)findViewById(R.id.ivZoomMoveRightUp);
		llZoomMoveLeftDown = (LinearLayout)findViewById(R.id.llZoomMoveLeftDown);
		ivZoomMoveLeftDown = (ImageView)findViewById(R.id.ivZoomMoveLeftDown);
		llZoomMoveRightDown = (LinearLayout)findViewById(R.id.llZoomMoveRightDown);
		ivZoomMoveRightDown = (ImageView)findViewById(R.id.ivZoomMoveRightDown);
		llZoomMoveLeft = (LinearLayout)findViewById(R.id.llZoomMoveLeft);
		ivZoomMoveLeft = (ImageView)findViewById(R.id.ivZoomMoveLeft);
		llZoomMoveRight = (LinearLayout)findViewById(R.id.llZoomMoveRight);
		ivZoomMoveRight = (ImageView)findViewById(R.id.ivZoomMoveRight);
		llZoomMoveUp = (LinearLayout)findViewById(R.id.llZoomMoveUp);
		ivZoomMoveUp = (ImageView)findViewById(R.id.ivZoomMoveUp);
		llZoomMoveDown = (LinearLayout)findViewById(R.id.llZoomMoveDown);
		ivZoomMoveDown = (ImageView)findViewById(R.id.ivZoomMoveDown);
		if(PTZ_Support && IsCamPTZ)
			showBbarPan(true);
	}

	/**
	 * Maps true to VISIBLE and false to GONE, so hidden buttons take no space in the strip.
	 */
	private int getVisible(boolean show) {
		return show ? View.VISIBLE : View.GONE;
	}

	// show or hide the bottom-bar buttons supported by the current channel
	private void showBbarPan(boolean showFlag) {
		// When shown, each existing button follows its capability for CurrentCH, with null arrays
		// meaning hidden; any exception is logged and the rest is skipped.
		try {
			if(showFlag) {
				if(btnPtzZoomIn != null)
					btnPtzZoomIn.setVisibility(getVisible(myPtzZoom == null ? false : myPtzZoom[CurrentCH-1]));
				if(btnPtzZoomOut != null)
					btnPtzZoomOut.setVisibility(getVisible(myPtzZoom == null ? false : myPtzZoom[CurrentCH-1]));
				if(btnPtzFocusNear != null)
					btnPtzFocusNear.setVisibility(getVisible(myPtzFocus == null ? false : myPtzFocus[CurrentCH-1]));
				if(btnPtzFocusFar != null)
					btnPtzFocusFar.setVisibility(getVisible(myPtzFocus == null ? false : myPtzFocus[CurrentCH-1]));
				if(btnPtzAutoTracking != null)
					btnPtzAutoTracking.setVisibility(getVisible(myPtzAutoTrack == null ? false : myPtzAutoTrack[CurrentCH-1]));
				if(btnPtzShowPreset != null)
					btnPtzShowPreset.setVisibility(getVisible(myPtzPreset == null ? false : myPtzPreset[CurrentCH-1]));
				if(btnPtzAutoPan != null)
					btnPtzAutoPan.setVisibility(getVisible(myPtzAutoPan == null ? false : myPtzAutoPan[CurrentCH-1]));
				if(btnPtzSmartZoom != null)
					btnPtzSmartZoom.setVisibility(getVisible(myPtzSmartZoom == null ? false : myPtzSmartZoom[CurrentCH-1]));
				if(btnPtzSmartZoom10 != null)
					btnPtzSmartZoom10.setVisibility(getVisible(myPtzSmartZoom10 == null ? false : myPtzSmartZoom10[CurrentCH-1]));
				// IR visibility comes from myPtzIRControl, but the null check is on
				// myPtzSmartZoom10; the icon shows the stored IR state.
				if(btnPtzIRControl != null) {
					if(myPtzSmartZoom10 == null) {
						btnPtzIRControl.setVisibility(getVisible(false));
					} else {
						btnPtzIRControl.setVisibility(getVisible(myPtzIRControl[CurrentCH-1]));
						btnPtzIRControl.setBackgroundResource(myPtzIRControlOn[CurrentCH-1] ?
							R.drawable.bbar_ircontrol_on : R.drawable.bbar_ircontrol_off);
					}
				}
				if(btnAlarmOut != null) {
					btnAlarmOut.setVisibility(getVisible(myAlarmOut));
					btnAlarmOut.setBackgroundResource(myAlarmOutOn ?
						R.drawable.bbar_alarmout_on : R.drawable.bbar_alarmout_off);
				}
				if(btnRecord != null)
					btnRecord.setVisibility(getVisible(myRecord == null ? false : myRecord[CurrentCH-1]));
				if(btnFaceDetect != null)
					btnFaceDetect.setVisibility(getVisible(myFaceDetect));
				if(btnSlowShutterPlus != null)
					btnSlowShutterPlus.setVisibility(getVisible(mySlowShutter));
				if(btnSlowShutterMinus != null)
					btnSlowShutterMinus.setVisibility(getVisible(mySlowShutter));
				if(btnShowLED != null)
					btnShowLED.setVisibility(getVisible(myLED));
				if(btnPrivacy != null)
					btnPrivacy.setVisibility(getVisible(myPrivacy));
				if(btnPtzDPTZ != null)
					btnPtzDPTZ.setVisibility(getVisible(myPtzDPTZ == null ? false : myPtzDPTZ[CurrentCH-1]));
				if(btnPtzEPTZ != null)
					btnPtzEPTZ.setVisibility(getVisible(myPtzEPTZ));
				// Cameras with D-PTZ redraw the zoom, preset and auto-pan buttons to match the
				// D-PTZ state.
				if(!IsDVR && myPtzDPTZ != null)
					showDPTZ_Btns(CurrentCH);
				if(btnMicrophone != null)
					btnMicrophone.setVisibility(myMic ? View.VISIBLE : View.GONE);
				hsvBbarBtns.setVisibility(View.VISIBLE);
			} else {
				// DVRs hide all capability buttons; both device types close the preset and LED
				// strips.
				if(IsDVR)
					releasePtzBtns();
				hsvBbarPreset.setVisibility(View.GONE);
				hsvBbarLED.setVisibility(View.GONE);
			}
		} catch(Exception e) {
			Log.d(TAG3, "e="+e.toString());
		}
	}

	/**
	 * Hides every capability button that exists; snapshot and audio stay.
	 */
	private void releasePtzBtns() {
		if(btnPtzZoomIn != null)
			btnPtzZoomIn.setVisibility(View.GONE);
		if(btnPtzZoomOut != null)
			btnPtzZoomOut.setVisibility(View.GONE);
		if(btnPtzFocusNear != null)
			btnPtzFocusNear.setVisibility(View.GONE);
		if(btnPtzFocusFar != null)
			btnPtzFocusFar.setVisibility(View.GONE);
		if(btnPtzAutoTracking != null)
			btnPtzAutoTracking.setVisibility(View.GONE);
		if(btnPtzShowPreset != null)
			btnPtzShowPreset.setVisibility(View.GONE);
		if(btnPtzAutoPan != null)
			btnPtzAutoPan.setVisibility(View.GONE);
		if(btnPtzSmartZoom != null)
			btnPtzSmartZoom.setVisibility(View.GONE);
		if(btnPtzSmartZoom10 != null)
			btnPtzSmartZoom10.setVisibility(View.GONE);
		if(btnPtzIRControl != null)
			btnPtzIRControl.setVisibility(View.GONE);
		if(btnAlarmOut != null)
			btnAlarmOut.setVisibility(View.GONE);
		if(btnPtzDPTZ != null)
			btnPtzDPTZ.setVisibility(View.GONE);
		if(btnPrivacy != null)
			btnPrivacy.setVisibility(View.GONE);
		if(btnRecord != null)
			btnRecord.setVisibility(View.GONE);
		if(btnFaceDetect != null)
			btnFaceDetect.setVisibility(View.GONE);
		if(btnSlowShutterPlus != null)
			btnSlowShutterPlus.setVisibility(View.GONE);
		if(btnSlowShutterMinus != null)
			btnSlowShutterMinus.setVisibility(View.GONE);
		if(btnShowLED != null)
			btnShowLED.setVisibility(View.GONE);
		if(btnPtzDPTZ != null)
			btnPtzDPTZ.setVisibility(View.GONE);
		if(btnMicrophone != null)
			btnMicrophone.setVisibility(View.GONE);
	}

	/**
	 * Strip timers count 200 ms ticks; at 30 a strip closes after about 6 s unless touched. Back
	 * sets a timer to 0 to close it at the next tick.
	 */
	private boolean showPtzPresetFlag = false;
	private boolean showLedFlag = false;
	private int showPtzPresetTimer = 0;
	private int showLedTimer = 0;
	private LinearLayout llHotPoint;
	private LinearLayout llZoomMax;
	private LinearLayout llZoomInMore;
	private LinearLayout llZoomOutMore;
	private ImageView ivHotPointFocus;
	private ImageView ivZoomMaxAnimation;
	private ImageView ivZoomInMore;
	private ImageView ivZoomOutMore;
	private ImageView ivBBarCmdAnimation;

	private int ZoomMaxAnimationIndex = 0;

	private int BBarCmdAnimationIndex = 0;

	/**
	 * Opens the LED strip in place of the bar buttons, loads the current level into the slider and
	 * starts the tick thread.
	 */
	private void showLED() {
		showLedFlag = true;
		showLedTimer = 30;
		hsvBbarLED.setVisibility(View.VISIBLE);
		hsvBbarPreset.setVisibility(View.GONE);
		hsvBbarBtns.setVisibility(View.GONE);
		
		// get current LED level
		getLedLevelTask = new GetLedLevelTask();
		getLedLevelTask.execute(new Integer[]{0});
		
		// start LED timer
		(new Thread(new Runnable() {
			public void run() {
				try {
					// The thread posts a tick every 200 ms and handlerShowLed decrements the timer
					// on the UI thread; at zero it posts the close message and stops.
					while(showLedFlag) {
						Thread.sleep(200);
						if (showLedTimer <= 0) {
							Message m = new Message();
							m.what = 1;
							handlerShowLed.sendMessage(m);
							break;
						}
						Message m = new Message();
						m.what = 0;
						handlerShowLed.sendMessage(m);
					}
				} catch (Exception e) {}
			}
		})).start();
	}
	
	private Handler handlerShowLed = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 0)
				showLedTimer--;
			else
				hideLED();
		}
	};

	/**
	 * Same timer scheme as the LED strip, for the preset strip.
	 */
	private void showPtzPreset() {
		showPtzPresetFlag = true;
		showPtzPresetTimer = 30;
		hsvBbarPreset.setVisibility(View.VISIBLE);
		hsvBbarBtns.setVisibility(View.GONE);
		
		(new Thread(new Runnable() {
			public void run() {
				try {
					while(showPtzPresetFlag) {
						Thread.sleep(200);
						if (showPtzPresetTimer <= 0) {
							Message m = new Message();
							m.what = 1;
							handlerShowPtzPreset.sendMessage(m);
							break;
						}
						Message m = new Message();
						m.what = 0;
						handlerShowPtzPreset.sendMessage(m);
					}
				} catch (Exception e) {}
			}
		})).start();
	}
	
	private Handler handlerShowPtzPreset = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what == 0)
				showPtzPresetTimer--;
			else
				hidePtzPreset();
		}
	};
	
	/**
	 * Restores the bar buttons; clearing the flag ends the tick thread's loop.
	 */
	private void hidePtzPreset() {
		hsvBbarBtns.setVisibility(View.VISIBLE);
		hsvBbarPreset.setVisibility(View.GONE);
		showPtzPresetFlag = false;
		showPtzPresetTimer = 0;
	}
	
	private void hideLED() {
		hsvBbarBtns.setVisibility(View.VISIBLE);
		hsvBbarLED.setVisibility(View.GONE);
		hsvBbarPreset.setVisibility(View.GONE);
		showLedFlag = false;
		showLedTimer = 0;
	}
	
	/**
	 * Toggles auto LED mode; turning it on first sets the level to 0, then the auto setting is
	 * sent.
	 */
	private void showLED_Auto() {
		showBBarCmdAnimation();
		myLEDAuto = !myLEDAuto;
		// reset LED level when auto mode is switched on
		if(myLEDAuto) {
			setLedLevelTask = new SetLedLevelTask();
			setLedLevelTask.execute(new Integer[]{0});
		}
		setLedAutoTask = new SetLedAutoTask();
		setLedAutoTask.execute(new Boolean[]{myLEDAuto});
	}

	/**
	 * Reads LEDLevel from the status CGI and moves the slider to it; an empty value leaves the
	 * slider.
	 */
	private class GetLedLevelTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params){
			String uriAPI = "http://"+VideoIpPort+"/cgi-bin/nobody/Status.cgi?action=get";
			HttpGet httpRequest = new HttpGet(uriAPI); // HttpRequest v Http Get Method
			httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200)
					return EntityUtils.toString(httpResponse.getEntity());
			}
			catch(Exception e)
			{
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult){
			if(strResult == null) 
				; // do nothing
			else {
				String LedLevel = PelmetraLib.getCgiVal(strResult, "LEDLevel=");
				if(!LedLevel.equals(""))
					sbBbarLED.setProgress(Integer.parseInt(LedLevel));
			}
		}
	}
	
	private GetLedLevelTask getLedLevelTask;
	/**
	 * Sends a level through the serial port; the reply only goes through isErr.
	 */
	private class SetLedLevelTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params){
			int level = params[0];
			String uriAPI = "http://"+VideoIpPort+"/cgi-bin/user/Serial.cgi?action=write";
			uriAPI += "&device=MASTER&data="+PelmetraLib.getLedCmdStr(level);
			Log.d(TAG3, "level="+level+", uriAPI="+uriAPI);
			HttpGet httpRequest = new HttpGet(uriAPI); // HttpRequest v Http Get Method
			httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(httpResponse.getEntity());
				}
			}
			catch(Exception e)
			{
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult){
			if(strResult == null) 
				; // do nothing
			else {
				PelmetraLib.isErr(Live.this, strResult);
			}
		}
	}
	private SetLedLevelTask setLedLevelTask;

	/**
	 * Sends the current myLEDAuto, not the passed value; on no reply or an error reply the toggle
	 * is reverted and the icon redrawn.
	 */
	private class SetLedAutoTask extends AsyncTask<Boolean, Integer, String>{
		@Override
		protected String doInBackground(Boolean... params){
			String uriAPI = "http://"+VideoIpPort+"/cgi-bin/user/Config.cgi?action=set";
			uriAPI += "&Camera.Led.Auto.Enable="+(myLEDAuto?"ON":"OFF");
			HttpGet httpRequest = new HttpGet(uriAPI); // HttpRequest v Http Get Method
			httpRequest.addHeader("Authorization", "Basic "+VideoAuth);
			touchDwonResponse();
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				if(httpResponse.getStatusLine().getStatusCode() == 200)
				{
					return EntityUtils.toString(httpResponse.getEntity());
				}
			}
			catch(Exception e)
			{
			}
			return null;
		}
		@Override
		protected void onPostExecute(String strResult){
			// revert the toggle when the camera rejected it
			if(strResult == null || PelmetraLib.isErr(Live.this, strResult)) {
				myLEDAuto = !myLEDAuto;
				btnShowLED.setBackgroundResource(myLEDAuto? R.drawable.bbar_show_led_auto :
																										R.drawable.bbar_show_led);
			}
		}
	}
	private SetLedAutoTask setLedAutoTask;

	/**
	 * Each task field holds the last task started; new requests create new tasks rather than reuse
	 * these.
	 */
	private SetPtzCmdTask setptzcmdtask;
	private SetDvrChTask setdvrchtask;
	private SetDPTZTask setDPTZTask;
	private SetIRControlTask setIRControlTask;
	private SetAlarmOutTask setAlarmOutTask;
	private GetFaceDetectTask getFaceDetectTask;
	private SetFaceDetectTask setFaceDetectTask;
	private SetHotPointTask sethotpointtask;
	private SetRecordTask setRecordTask;
	private SetPrivacyTask setPrivacyTask;

	/**
	 * Blocks the calling thread for 800 ms before sending zoom-to-max.
	 */
	private void SetPtzZoomMax() {
		try {
			Thread.sleep(800);
			setptzcmdtask = new SetPtzCmdTask();
			setptzcmdtask.execute(new Integer[]{PelmetraLib.PTZ_ZOOM_MAX});
		} catch(InterruptedException e) {
		}
	}
	
	/**
	 * Sends one zoom-in-more command and shows its icon for 2 s.
	 */
	private void SetPtzZoomInMore() {
		// show ZOOM-IN-MORE Icons
		setptzcmdtask = new SetPtzCmdTask();
		setptzcmdtask.execute(new Integer[]{PelmetraLib.PTZ_ZOOM_IN_MORE});
		showZoomInMoreIcon();
	}
	
	private void SetPtzZoomOutMore() {
		// show ZOOM-OUT-MORE Icons
		setptzcmdtask = new SetPtzCmdTask();
		setptzcmdtask.execute(new Integer[]{PelmetraLib.PTZ_ZOOM_OUT_MORE});
		showZoomOutMoreIcon();
	}
	
	/**
	 * Centres the icon on the image by offsetting the padding from the image centre, then a thread
	 * hides it 2 s later.
	 */
	private void showZoomInMoreIcon() {
		(new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
					hideZoomInMoreIconHandler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			}
		})).start();
		llZoomInMore.setPadding((int)rectf.centerX()-42, (int)rectf.centerY()-38, 0, 0);
		ivZoomInMore.setVisibility(View.VISIBLE);
	}
	
	private void showZoomOutMoreIcon() {
		(new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(2000);
					hideZoomOutMoreIconHandler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			}
		})).start();
		llZoomOutMore.setPadding((int)rectf.centerX()-42, (int)rectf.centerY()-38, 0, 0);
		ivZoomOutMore.setVisibility(View.VISIBLE);
	}
	
	Handler hideZoomInMoreIconHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ivZoomInMore.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	
	Handler hideZoomOutMoreIconHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ivZoomOutMore.setVisibility(View.GONE);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Steps the zoom animation through seven frames one second apart; the shared index ends at 7
	 * and is reset to 0 when the loop ends.
	 */
	private void showZoomMaxAnimation() {
		(new Thread(new Runnable() {
			public void run() {
				try {
					while(ZoomMaxAnimationIndex < 7) {
						showZoomMaxAnimationHandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					}
					ZoomMaxAnimationIndex = 0;
				} catch (Exception e) {
				}
			}
		})).start();
	}
	
	Handler showZoomMaxAnimationHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Frame 0 places the icon at the hot point, frame 2 toggles ePTZ for ePTZ devices, and
			// frame 6 hides it and clears the pending tap.
			switch(ZoomMaxAnimationIndex)
			{
			case 0:
				llZoomMax.setPadding(HotPointX-32, HotPointY-32, 0, 0);
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
				ivZoomMaxAnimation.setVisibility(View.VISIBLE);
				break;
			case 1:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
				break;
			case 2:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_3);
				if(myPtzEPTZ)
					setEPTZ();
				break;
			case 3:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
				break;
			case 4:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
				break;
			case 5:
				ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
				break;
			case 6:
				ivZoomMaxAnimation.setVisibility(View.GONE);
				touchDownFlag = false;
				break;
			}

			ZoomMaxAnimationIndex++;
			super.handleMessage(msg);
		}
	};

	/**
	 * Five frames 500 ms apart, about 2.5 s; the index is shared, so overlapping calls advance the
	 * same sequence.
	 */
	private void showBBarCmdAnimation() {
		(new Thread(new Runnable() {
			public void run() {
				try {
					while(BBarCmdAnimationIndex < 5) {
						showBBarCmdAnimationHandler.sendEmptyMessage(0);
						Thread.sleep(500);
					}
					BBarCmdAnimationIndex = 0;
				} catch (Exception e) {
				}
			}
		})).start();
	}	

	Handler showBBarCmdAnimationHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Places the animation near the bottom-right corner of the image, 78 px from the right
			// edge and 76 px from the bottom.
			llAnimation.setPadding((int)rectf.right-78, (int)rectf.bottom-76, 0, 0);
			switch(BBarCmdAnimationIndex)
			{
			case 0: // show ANI_1
				ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
				ivBBarCmdAnimation.setVisibility(View.VISIBLE);
				break;
			case 1: // show ANI_2
				ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation2);
				break;
			case 2: // show ANI_3
				ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation3);
				break;
			case 3: // show ANI_1
				ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
				break;
			case 4: // hide
				ivBBarCmdAnimation.setVisibility(View.GONE);
				break;
			}

			BBarCmdAnimationIndex++;
			super.handleMessage(msg);
		}
	};

	/**
	 * Shows the arrow for a move command and hides it 3 s later, both through Handlers on the UI
	 * thread.
	 */
	private void showPtzMoveAnimation(final int CmdId) {
		(new Thread(new Runnable() {
			public void run() {
				try {
					Message m = new Message();
					m.what = CmdId;
					showPtzMoveAnimationHandler.sendMessage(m);
					Thread.sleep(3000);
					Message n = new Message();
					n.what = CmdId;
					hidePtzMoveAnimationHandler.sendMessage(n);
				} catch (Exception e) {
				}
			}
		})).start();
	}

	Handler showPtzMoveAnimationHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			showPtzMoveIcon(msg.what);
			super.handleMessage(msg);
		}
	};	

	Handler hidePtzMoveAnimationHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			hidePtzMoveIcon(msg.what);
			super.handleMessage(msg);
		}
	};	

	/**
	 * Places each arrow inside the matching edge or corner of the image, 4 px from near edges and
	 * 40 px back from the right or bottom; with left 0 and width 480 the up arrow's x is
	 * (480-40)/2 = 220.
	 */
	private void showPtzMoveIcon(int ZoomPtzMoveAnimationIndex)
	{
		switch(ZoomPtzMoveAnimationIndex)
		{
		case 20:
			llZoomMoveLeftUp.setPadding((int)rectf.left+4, (int)rectf.top+4, 0, 0);
			ivZoomMoveLeftUp.setVisibility(View.VISIBLE);
			break;
		case 21:
			llZoomMoveRightUp.setPadding((int)rectf.right-40, (int)rectf.top+4, 0, 0);
			ivZoomMoveRightUp.setVisibility(View.VISIBLE);
			break;
		case 22:
			llZoomMoveLeftDown.setPadding((int)rectf.left+4, (int)rectf.bottom-40, 0, 0);
			ivZoomMoveLeftDown.setVisibility(View.VISIBLE);
			break;
		case 23:
			llZoomMoveRightDown.setPadding((int)rectf.right-40, (int)rectf.bottom-40, 0, 0);
			ivZoomMoveRightDown.setVisibility(View.VISIBLE);
			break;
		case 24:
			llZoomMoveLeft.setPadding((int)rectf.left+4, (int)rectf.top+((int)(rectf.bottom-rectf.top)-40)/2, 0, 0);
			ivZoomMoveLeft.setVisibility(View.VISIBLE);
			break;
		case 25:
			llZoomMoveRight.setPadding((int)rectf.right-40, (int)rectf.top+((int)(rectf.bottom-rectf.top)-40)/2, 0, 0);
			ivZoomMoveRight.setVisibility(View.VISIBLE);
			break;
		case 26:
			llZoomMoveUp.setPadding((int)rectf.left+((int)(rectf.right-rectf.left)-40)/2, (int)rectf.top+4, 0, 0);
			ivZoomMoveUp.setVisibility(View.VISIBLE);
			break;
		case 27:
			llZoomMoveDown.setPadding((int)rectf.left+((int)(rectf.right-rectf.left)-40)/2, (int)rectf.bottom-40, 0, 0);
			ivZoomMoveDown.setVisibility(View.VISIBLE);
			break;
		}
		Log.d(TAG, "showPtzMoveIcon =>"+ZoomPtzMoveAnimationIndex);
	}
	
	/**
	 * Hides the arrow for the same index; other values hide nothing.
	 */
	private void hidePtzMoveIcon(int ZoomPtzMoveAnimationIndex)
	{
		switch(ZoomPtzMoveAnimationIndex)
		{
		case 20:
			ivZoomMoveLeftUp.setVisibility(View.GONE);
			break;
		case 21:
			ivZoomMoveRightUp.setVisibility(View.GONE);
			break;
		case 22:
			ivZoomMoveLeftDown.setVisibility(View.GONE);
			break;
		case 23:
			ivZoomMoveRightDown.setVisibility(View.GONE);
			break;
		case 24:
			ivZoomMoveLeft.setVisibility(View.GONE);
			break;
		case 25:
			ivZoomMoveRight.setVisibility(View.GONE);
			break;
		case 26:
			ivZoomMoveUp.setVisibility(View.GONE);
			break;
		case 27:
			ivZoomMoveDown.setVisibility(View.GONE);
			break;
		}
		Log.d(TAG, "hidePtzMoveIcon "+ZoomPtzMoveAnimationIndex);
	}

	/**
	 * Waits 500 ms for a possible second tap, then shows the hot point, and hides the focus icon 2
	 * s later.
	 */
	private void waitforCloseHotPointFocus() {
		(new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(500);
					showHotPointIconHandler.sendEmptyMessage(0);
					Thread.sleep(2000);
					hideHotPointIconHandler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			}
		})).start();
	}
	
	private void SetHotPoint() {
		sethotpointtask = new SetHotPointTask();
		sethotpointtask.execute(new Integer[]{0});
	}

	private void PollStreaming() {
		pollStreamingTask = new PollStreamingTask();
		pollStreamingTask.execute(new Integer[]{0});
	}
	
	Handler showHotPointIconHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Only a still pending tap on a single channel with no move in progress sends the hot
			// point; either way the pending tap is cleared.
			if(touchDownFlag && CurrentCH <= 16) {
				if(!GestureMove) {
					SetHotPoint();
					ivHotPointFocus.setVisibility(View.VISIBLE);
					llHotPoint.setPadding(HotPointX, HotPointY, 0, 0);
				}
				touchDownFlag = false;
			}
			super.handleMessage(msg);
		}
	};

	Handler hideHotPointIconHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Also clears the pending tap, ending any double-tap window.
			ivHotPointFocus.setVisibility(View.GONE);
			touchDownFlag = false; // reset
			super.handleMessage(msg);
		}
	};
	
	/**
	 * touchDownFlag marks a first tap waiting for a second; GestureMove marks a drag or pinch in
	 * progress; HotPointX and HotPointY are the last tap in view coordinates, offset 16 px.
	 */
	private boolean touchDownFlag = false;
	private boolean GestureMove = false;
	private int HotPointX = 0;
	private int HotPointY = 0;

	/**
	 * Shows a non-cancelable alert whose OK ends the screen; if the screen is already finishing,
	 * only a log line is written.
	 */
	private void LoginErrorHandle(int title, String alarmStr)
	{
		if (!isFinishing()) {
			new AlertDialog.Builder(Live.this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title)
			.setMessage(alarmStr)
			.setCancelable(false)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// clean up
					FinishLive();
				}
			})
			.show();
		} else {
			Log("ZZZZZZZZZZZZZZZZ LoginErrorHandle is not finishing.");
		}
	}

	/**
	 * Prints to standard output, apart from the tagged android.util.Log calls.
	 */
	private void Log(String s)
	{
		System.out.println(s);
	}

	private boolean LoginOkFlag = false;

	/**
	 * Vibrates 20 ms only when vibration support is flagged; mVibrator is set in onCreate under
	 * the same flag.
	 */
	private void touchDwonResponse() {
		if(VibratorSupportFlag)
			mVibrator.vibrate(20);
	}

	/**
	 * Clearing HomeButtonFlag stops onStop from putting a notification shortcut back here, and
	 * MobileAdvance keep-alive is turned off.
	 */
	private void FinishLive()
	{
		HomeButtonFlag = false;
		MobileAdvance.isKeepAlive = false;
		Log.e(TAG3, "FinishLive()...");
		finish();
	}

	@Override
	protected void onStart()
	{
		// Removes the notification shortcut when returning, if the library flag asks for it.
		if(PelmetraLib.ClearNotifyBarFlag)
			PelmetraLib.ClearNotifyBarItem(Live.this);
		super.onStart();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onStop()
	{
		// Leaving for another app keeps a notification that brings the user back; deliberate exits
		// clear the flag first.
		if (HomeButtonFlag)
		{
			PelmetraLib.SetOnNotifyBarClickToGoBack(Live.this);
		}
		super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		// Back closes the innermost open thing first, in order: preset strip, info table, channel
		// panel, return to the cut view, LED strip, microphone. Only when none applies does it
		// leave.
		HomeButtonFlag = true;
		if(showPtzPresetTimer > 0) {
			showPtzPresetTimer = 0;
		} else if(DevInfoFlag) {
			clickDevInfo();
		} else if(DvrCHFlag) {
			clickDvrCH();
		} else if(CutTouchToChFlag) {
			CutTouchToChFlag = false;
			setDVRCH(tmpCurrentCut);
		} else if(showLedTimer > 0) {
			showLedTimer = 0;
		} else if(MicrophoneOn) {
			setMicrophone();
		} else {
			HomeButtonFlag = false;
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy()
	{
		// After a login, teardown is handed to the logout thread, which frees the decoder and
		// finishes later; without one, everything is freed here directly.
		loadingDialog.dismiss();
		loadingDialog = null;
		PollStreamingFlag = false;
		if(LoginOkFlag) {
			logoutLivecTask = new LogoutLivecTask();
			logoutLivecTask.execute(new Integer[]{0});
			super.onDestroy();
		} else {
			Log.i(TAG3, "000 => onDestroy() mMsg="+mMsg);
			deinitDecoder();
			PlayAudioFlag = false;
			if(mLiveLib != null)
				mLiveLib.Exit(); // break main thread loop
			super.onDestroy();
		}
	}

	/**
	 * Frees the same decoders initDecoder set up, four for Dvr793Flag and one otherwise;
	 * exceptions are ignored.
	 */
	private void deinitDecoder() {
		if(mDecoderLib!=null) {
			try {
				if(Dvr793Flag) {
					for(int i=0;i<4;i++)
						mDecoderLib.DecoderDeinit(i);
				} else {
					mDecoderLib.DecoderDeinit(0);
				}
			}
			catch (Exception e) {
			}
		}
	}

	///////////// DRAW STREAM HELPER FUNCTIONS ///////////

	public void showErrorCBLog(int ERROR_INDEX)
	{
		// Relays a status code to myMessageHandler on the UI thread.
		Message message = new Message();
		message.what = ERROR_INDEX;
		myMessageHandler.sendMessage(message);
	}

	/**
	 * These helpers only post a code to myMessageHandler, so callers on the native thread never
	 * touch views directly.
	 */
	private void hideLoadingDialog() {
		Message message = new Message();
		message.what = 1005;
		myMessageHandler.sendMessage(message);
	}

	private void showSubChannel() {
		Message message = new Message();
		message.what = 1002;
		myMessageHandler.sendMessage(message);
	}

	private void showLiveInfo() {
		Message message = new Message();
		message.what = 1000;
		myMessageHandler.sendMessage(message);
	}

	private void showCamOSD() {
		Message message = new Message();
		message.what = 1006;
		myMessageHandler.sendMessage(message);
	}

	private void showSnapshotOK() {
		Message message = new Message();
		message.what = 2001;
		myMessageHandler.sendMessage(message);
	}

	private void showSnapshotFail() {
		Message message = new Message();
		message.what = 2002;
		myMessageHandler.sendMessage(message);
	}

	private void GetFrameRate() {
		Message message = new Message();
		message.what = 1001;
		myMessageHandler.sendMessage(message);
	}

	private void hideWebViewAD() {
		Message message = new Message();
		message.what = 1009;
		myMessageHandler.sendMessage(message);
	}

	private void showMuteBotton() {
		Message message = new Message();
		message.what = 1007;
		myMessageHandler.sendMessage(message);
	}

	private void showRecordBtnIcon() {
		Message message = new Message();
		message.what = 1008;
		myMessageHandler.sendMessage(message);
	}

	// UI updates requested from the stream callbacks
	Handler myMessageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Codes: -2 logs in again, -1 ends the screen, 1000 fills the info table, 1001 the
			// frame rate, 1002 follows the displayed channel, 1005 hides loading, 1006 sets the
			// title bar, 1007 forces mute, 1008 the record icon, 1009 hides the ad, 2001 and 2002
			// snapshot toasts. Other codes do nothing.
			switch(msg.what)
			{
			case -2:
				LiveLogin();
				break;
			// Login failed after the stream started: frees manually on logout and ends the screen.
			case -1:
				LoginOkFlag = false;
				PelmetraLib.showToast(Live.this, R.string.loginFail);
				ManualFreeFlag = 1;
				FinishLive();
				break;
			case 1000:
				// In four-channel view the stream size is per channel, so the table shows twice
				// each side; 352x240 channels show 704 x 480.
				if(Dvr793Flag && !Dvr793SingleCHFlag)
					tvStreamInfoReso.setText((mLiveLib.width*2)+" x "+(mLiveLib.height*2));
				else
					tvStreamInfoReso.setText(mLiveLib.width+" x "+mLiveLib.height);
				tvStreamInfoQual.setText(getQualityStr());
				tvStreamInfoAudio.setText(getAudioStr());
				tvStreamInfoTime.setText(mLiveLib.serverTime);
				tvStreamInfoUser.setText(""+mLiveLib.onlineUser);
				break;
			case 1001: {
				// Frames since the last tick, capped at 30: cnt 1250 and tmpCnt 1225 show 25,
				// while a difference of 40 shows 30.
				int rate = cnt - tmpCnt;
				tvStreamInfoRate.setText(""+(rate > 30 ? 30 : rate));
				tmpCnt = cnt;
				break;
			}
			case 1002:
				// For DVRs other than OSD and old MPEG-4, CurrentCH follows the stream: the
				// sub-channel on solo units, otherwise the channel derived from the display map.
				if(!IsDVR_OSD && !IsOldMpeg4Dvr) {
					if(IsDVR_Solo)
						CurrentCH = mLiveLib.subChannel;
					else
						CurrentCH = PelmetraLib.getDisplayVideoCH(mLiveLib.bVideoDispCH);
				}
				// Skipped while the preset strip is open, since showBbarPan(false) would close it.
				if(PTZ_Support && showPtzPresetTimer < 1) {
					IsDvrPTZ = CurrentCH <= 16 && CurrentCH <= myDvrPtzFlag.length
					           && myDvrPtzFlag[CurrentCH-1];
					showBbarPan(IsDvrPTZ);
				}
				break;
			case 1005:
				if(loadingDialog != null)
					loadingDialog.hide();
				break;
			case 1006:
				// A zero info flag shows a blank title bar.
				if(mLiveLib.ipcamInfoFlag == 0)
					tvTitleBar.setText(" ");
				else
					tvTitleBar.setText(mLiveLib.ipcamInfo);
				break;
			case 1007:
				// Sets the mute state and icon when audio was dropped for the microphone.
				AudioMuteOn = true;
				btnAudio.setBackgroundResource(R.drawable.bbar_audio_mute);
				break;
			case 1008:
				if(btnRecord != null)
					btnRecord.setBackgroundResource(bRecord ? R.drawable.bbar_record_on :
					                                          R.drawable.bbar_record_off);
				break;
			case 1009:
				mWebView.setVisibility(View.GONE);
				break;
			case 2001:
				PelmetraLib.showToast(Live.this, getString(R.string.snapshot)+eessStr);
				break;
			case 2002:
				PelmetraLib.showToast(Live.this, R.string.snapshotFailed);
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Quality 0 to 2 map to best, high and normal; any other value shows basic.
	 */
	private int getQualityStr()
	{
		int resId;
		switch (mLiveLib.quality)
		{
		case 0:
			resId = R.string.qualityBest;
			break;
		case 1:
			resId = R.string.qualityHigh;
			break;
		case 2:
			resId = R.string.qualityNormal;
			break;
		default:
			resId = R.string.qualityBasic;
		}

		return resId;
	}

	/**
	 * Reflects AudioEnable, not whether audio is actually playing.
	 */
	private int getAudioStr()
	{
		int resId;
		if (AudioEnable)
		{
			resId = R.string.audioOn;
		}
		else
		{
			resId = R.string.audioOff;
		}
		return resId;
	}

	/**
	 * Toggles the info table and closes the channel panel when opening.
	 */
	private void clickDevInfo()
	{
		DevInfoFlag = !DevInfoFlag;
		if (DevInfoFlag)
		{
			tlStreamingInfo.setVisibility(View.VISIBLE);
			if(DvrCHFlag) clickDvrCH();
		}
		else
		{
			tlStreamingInfo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Copies the session into MobileAdvance's static fields, starts it, and finishes without a
	 * notification shortcut.
	 */
	private void clickAdvance() {
		MobileAdvance.VideoTitle = VideoTitle;
		MobileAdvance.VideoIpPort = VideoIpPort;
		MobileAdvance.VideoUser = VideoUser;
		MobileAdvance.VideoPass = VideoPass;
		MobileAdvance.AudioEnable = AudioEnable;
		MobileAdvance.HighResEnable = HighResEnable;
		MobileAdvance.TriggerChannel = TriggerChannel;
		MobileAdvance.SelectedIndex = SelectedIndex;
		MobileAdvance.isKeepAlive = true;
		Intent intent = new Intent();
		intent.setClass(Live.this,MobileAdvance.class);
		startActivity(intent);
		HomeButtonFlag = false;
		finish();
	}

	/**
	 * Toggles the channel panel and closes the info table when opening.
	 */
	private void clickDvrCH()
	{
		DvrCHFlag = !DvrCHFlag;
		if (DvrCHFlag)
		{
			tlDvrCHPanel.setVisibility(View.VISIBLE);
			if(DevInfoFlag) clickDevInfo();
		}
		else
		{
			tlDvrCHPanel.setVisibility(View.GONE);
		}
	}

	/**
	 * Native callback for a new stream size: blocks frame drawing, then rebuilds on the UI thread.
	 */
	public void _ResizeImage(int channel)
	{
		InResizeImage = true;
		reInitDecodeHandler.sendEmptyMessage(0);
	}

	Handler reInitDecodeHandler = new Handler(){ 		
		@Override  		
		public void handleMessage(Message msg) {
			// The first size only needs bitmaps; later sizes rebuild the decoder, and a failed
			// rebuild ends the screen. The layout is then recomputed for the new size.
			if (DecoderFirstTime)
			{
				DecoderFirstTime = false;
				ResizeImage();
			}
			else
			{
				deinitDecoder();
				if (initDecoder() == 1)
				{
					ResizeImage();
				}
				else
				{
					PelmetraLib.showToast(Live.this, "Initial Decoder failed!");
					FinishLive();
				}
			}
			getScreenOrientation();
			super.handleMessage(msg);
		}
	};

	/**
	 * Makes ARGB_8888 bitmaps of the stream size, four for Dvr793Flag mode. On either error
	 * InResizeImage stays true, so _VideoStreamImage keeps returning early.
	 */
	private void ResizeImage()
	{
		try{
			if(Dvr793Flag) {
				for(int i=0;i<4;i++) {
					bitmap793[i] = Bitmap.createBitmap (mLiveLib.width, mLiveLib.height, Bitmap.Config.ARGB_8888);
				}
			} else {
				bitmap = Bitmap.createBitmap(mLiveLib.width, mLiveLib.height, Bitmap.Config.ARGB_8888);
			}
			InResizeImage = false;
		}
		catch(java.lang.IllegalArgumentException e) {
			Log.e(TAG3, "_ResizeImage => Illegal argument exception.");
		}
		catch(java.lang.OutOfMemoryError e2) {
			Log.e(TAG3, "_ResizeImage => Out of memory error :(");
		}
	}

	/**
	 * Lets the native side check whether a resize is still in progress.
	 */
	public boolean _GetInResizeImage()
	{
		return InResizeImage;
	}

	// decoder callback for each video frame
	public void _VideoStreamImage(int channel)
	{
		// Native callback per video frame: decodes bitstreamBuf into pixels, updates cover, loss
		// and record state, and redraws the surface. DVRs post a channel-change check first, even
		// during a resize.
		if(IsDVR) showSubChannel();
		
		if (InResizeImage)
		{
			Log.i(TAG3,"_VideoStreamImage => InResizeImage = "+InResizeImage+" return!");
			return;
		}

		// The first frame after start hides the loading dialog.
		if(FirstDrawFlag) {
			FirstDrawFlag = false;
			hideLoadingDialog();
		}

		if (Decode_Support)
		{
			mDecoderLib.nOutImageWidth = mLiveLib.width;
			mDecoderLib.nOutImageHeight = mLiveLib.height;

			// Post-process flags start at 16; image mode 1 adds 1 and 4 (16|1|4 = 21), mode 3 adds
			// 1 (17), other modes leave 16.
			byte bProcessFlag = 16;
			if (mLiveLib.imageMode == 1)
			{
				bProcessFlag |= 1 | 4;
			}
			else if (mLiveLib.imageMode == 3)
			{
				bProcessFlag |= 1;
			}
			mDecoderLib.bPostProcess = bProcessFlag;

			if(Dvr793Flag) {
				// The sub-channel, 1 to 4, picks the decoder and bitmap.
				int chId = mLiveLib.subChannel-1;
				buffer_decodedimage = mDecoderLib.DecoderDecode(chId, bitstreamBuf, mLiveLib.buflen);
				if(buffer_decodedimage != null) {
					buffer_decodedimage.position(0);
					intBuffer = buffer_decodedimage.asIntBuffer();
					bitmap793[chId].copyPixelsFromBuffer(intBuffer);
					// Single-channel view redraws only frames of the chosen channel; frames of the
					// other three are decoded but not drawn.
					if(Dvr793SingleCHFlag) {
						if(DvrSingleCH == mLiveLib.subChannel) {
							// Bit CurrentCH-1 of each mask is tested: vlossCH 6 (binary 110) marks
							// channel 2 lost, while channel 1 is fine.
							bVCover = (mLiveLib.coverCH > 0 && (((mLiveLib.coverCH>>(CurrentCH-1))&1)) > 0);
							bVLoss  = (mLiveLib.vlossCH > 0 && (((mLiveLib.vlossCH>>(CurrentCH-1))&1)) > 0);
							mySurfaceView.reDraw(bitmap793[chId], rectf, bVCover, bVLoss, false);
						}
					} else {
						// Each sub-channel uses its own mask bit: coverCH 9 (binary 1001) marks
						// sub-channels 1 and 4 covered.
						bVCover793[0] = (mLiveLib.coverCH > 0 && ((mLiveLib.coverCH & 1)>0));
						bVCover793[1] = (mLiveLib.coverCH > 0 && ((mLiveLib.coverCH & 2)>0));
						bVCover793[2] = (mLiveLib.coverCH > 0 && ((mLiveLib.coverCH & 4)>0));
						bVCover793[3] = (mLiveLib.coverCH > 0 && ((mLiveLib.coverCH & 8)>0));
						bVLoss793[0] = (mLiveLib.vlossCH > 0 && ((mLiveLib.vlossCH & 1)>0));
						bVLoss793[1] = (mLiveLib.vlossCH > 0 && ((mLiveLib.vlossCH & 2)>0));
						bVLoss793[2] = (mLiveLib.vlossCH > 0 && ((mLiveLib.vlossCH & 4)>0));
						bVLoss793[3] = (mLiveLib.vlossCH > 0 && ((mLiveLib.vlossCH & 8)>0));
						mySurfaceView.reDraw(bitmap793, rectf793, bVCover793, bVLoss793);
						// pending 4-channel snapshot: save this channel's frame
						if(buffer_decodedimage_flag[chId]) {
							buffer_decodedimage_flag[chId] = false;
							eess793R--;
							if(!bVCover793[chId] && !bVLoss793[chId]) {
								if(chkSnapshotDir()) {
									String fileName = SDCardDir+"/EagleEyes/Snapshot/"+VideoTitle+"-CH"+
											mLiveLib.subChannel+"-"+DecFormat.format(eessn)+".jpg";
									int nRtn = mDecoderLib.DecoderSaveJpg(0, fileName, buffer_decodedimage);
									if(nRtn > 0) {
										eessStr += " #"+eessn;
										eessn++;
									} 
									else {
										showSnapshotFail();
									}
								}
							}
							// The toast appears once all four channels are handled and at least
							// one was saved; eessStr lists the numbers.
							if(eess793R < 1 && !eessStr.equals(""))
								showSnapshotOK();
						}
					}
				}
			} else {
				try
				{
					buffer_decodedimage = mDecoderLib.DecoderDecode(0, bitstreamBuf, mLiveLib.buflen);
					if(buffer_decodedimage != null) {
						buffer_decodedimage.position(0);
						intBuffer = buffer_decodedimage.asIntBuffer();
						bitmap.copyPixelsFromBuffer(intBuffer);

						// Cut views with any cover or loss bit draw per-cell overlays from all 16
						// bits and the display map; otherwise single-view overlays use the
						// CurrentCH bit, only for channels 1 to 16.
						if(CurrentCH > 16 && !IsDVR_OSD && 
							(mLiveLib.coverCH > 0 ||
							 mLiveLib.vlossCH > 0)) { // Cut-View-Mode
							for(int i=0; i<16; i++) {
								bVCoverCut[i] = (mLiveLib.coverCH > 0 && ((mLiveLib.coverCH >>i)&1)>0);
								bVLossCut[i] = (mLiveLib.vlossCH > 0 && ((mLiveLib.vlossCH >>i)&1)>0);
							}
							mySurfaceView.reDraw(bitmap, rectf, bVCoverCut, bVLossCut, CurrentCH, mLiveLib.bVideoDispCH);
						} else { // Single-View-Mode
							bVCover = (mLiveLib.coverCH > 0 && CurrentCH <= 16 && (((mLiveLib.coverCH >>(CurrentCH-1))&1)) > 0&& mLiveLib.videoDisplayCH > 0 );
							bVLoss = (mLiveLib.vlossCH > 0 && CurrentCH <= 16 && (((mLiveLib.vlossCH >>(CurrentCH-1))&1)) > 0&& mLiveLib.videoDisplayCH > 0 );
							// Cameras read recording state from the record mask; for DVRs it stays
							// false.
							bRecord = (!IsDVR && mLiveLib.recordCH>0 && CurrentCH <= 16 && (((mLiveLib.recordCH >>(CurrentCH-1))&1)) > 0);
							if(CurrentCH <= 16 && myRecord != null) {
								if(myRecord[CurrentCH-1]) showRecordBtnIcon();
							}
							mySurfaceView.reDraw(bitmap, rectf, bVCover, bVLoss, false);
						}
					}
				}			
				catch (java.lang.RuntimeException e1) {
					Log.e(TAG3, "CurrentCH="+CurrentCH+", run e1 => "+e1.toString());
				}
				catch (Exception e2) {
					Log.e(TAG3, "e2 => "+e2.toString());
				}
			}
			// Each frame refreshes the info table while it is open and, on cameras, the title
			// text.
			if(DevInfoFlag) showLiveInfo();
			if(!IsDVR) showCamOSD();
			cnt++;
		}
	}

	// plays the queued audio packets
	private Handler handlerLiveAudio = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Plays the slot at the read index, frees the slot played before it, and advances the
			// index modulo 3: after slots 0, 1 and 2 it wraps to 0.
			if (PlayAudioFlag) {
				if(AudioData[audio_get_index] != null) {
					if(audio_old_index != -1)
						AudioData[audio_old_index] = null;
					audio_old_index = audio_get_index;
					audio_get_index++;
					audio_get_index = audio_get_index % AUDIO_QUEUE_SIZE;
					mLiveAudio.playAudio(AudioData[audio_old_index], mLiveLib.audioLen);
				}
			}
		}
	};

	/**
	 * Native callback per audio packet. In half-duplex with the microphone on and no headset,
	 * packets are dropped and mute is forced to avoid echo.
	 */
	public void _AudioStream(int channel) {
		try{
		if (AudioHelfDuplex && AudioEnable && myAudioChNum > 0)
		{
			// Do not play audio when liveMicrophone is working.
			// Avoid voice-echo.
			if(!AudioMuteOn && MicrophoneOn && !isHeadsetPlug) {
				Log.i(TAG3, "Drop Audio packets.");
				AudioMuteForce = true;
				showMuteBotton();
				return;
			}
		}
		// A packet is queued only if its slot has been freed; when playback lags by a full ring
		// the packet is dropped.
		if (PlayAudioFlag && !AudioMuteOn) {
			if(AudioData[audio_add_index] == null) {
				//Shallow copy
				AudioByteBuf = audiostreamBuf.duplicate();
				// The duplicate shares content with audiostreamBuf but has its own position, so
				// copying out the packet leaves the original buffer's position alone.
				AudioData[audio_add_index] = new byte[mLiveLib.audioLen];
				AudioByteBuf.get(AudioData[audio_add_index], 0, mLiveLib.audioLen);
				audio_add_index++;
				audio_add_index = audio_add_index % AUDIO_QUEUE_SIZE;
				handlerLiveAudio.sendEmptyMessage(0);
			}
		}
		}
		catch(Exception e3) {}
	}

	/**
	 * Records every status except -7 for the logout thread. The first 0 of a session starts
	 * polling; -1 to -4 are relayed, and the handler acts on -1 and -2 only.
	 */
	public void _ShowErrorCBLog(int channel, int iMsg, int iResponseCode)
	{
		if(iMsg != -7)
			mMsg = iMsg;
		if(iMsg == 0) {
			if(FirstLoginFlag) {
				FirstLoginFlag = false;
				showErrorCBLog(0);
				PollStreaming();
			}
		} else if(iMsg == -1) {
			showErrorCBLog(-1);
		} else if(iMsg == -2) {
			showErrorCBLog(-2);
		} else if(iMsg == -3) {
			showErrorCBLog(-3);
		} else if(iMsg == -4) {
			showErrorCBLog(-4);
		} else {
			Log.i(TAG3, "LLL GetErrorCB iMsg = "+iMsg+", iResponseCode = "+iResponseCode);
		}
	}
	///////////// END OF DRAW STREAM HELPER FUNCTIONS ///////////

	private void _WebCallback(String linkStr)
	{
		// Opens a link from the ad page in any app that can browse it.
		Uri uri = Uri.parse(linkStr);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		startActivity(intent);
	}

	/**
	 * Orientation changes relayout the image without restarting the screen.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		getScreenOrientation();
	}

	// lay out the video area for the current orientation
	private void getScreenOrientation()
	{
		// Portrait shows header and bar and scales the height to the stream: a 720 px wide screen
		// with 640x480 video gives 540. Landscape hides the chrome and fills the height.
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		ScreenWidth = dm.widthPixels;
		ScreenHeight = dm.heightPixels;
		BitmapWidth = ScreenWidth;
		float left = 0;
		float top = 0;
		Orientation = getResources().getConfiguration().orientation;
		if(Orientation == Configuration.ORIENTATION_PORTRAIT) {
			llVVHeader.setVisibility(View.VISIBLE);
			llVVBbar.setVisibility(View.VISIBLE);
			tvTitleBar.setVisibility(View.VISIBLE);
			if(mLiveLib != null && mLiveLib.width > 0)
				BitmapHeight = ScreenWidth * mLiveLib.height / mLiveLib.width;
		} else {
			llVVHeader.setVisibility(View.GONE);
			llVVBbar.setVisibility(View.GONE);
			tlStreamingInfo.setVisibility(View.GONE);
			tlDvrCHPanel.setVisibility(View.GONE);
			tvTitleBar.setVisibility(View.GONE);
			DevInfoFlag = false;
			DvrCHFlag = false;
			// Unless fit is set, landscape keeps the aspect ratio and centres: a 1280x720 screen
			// with 640x480 video gives width 960 and left (1280-960)/2 = 160.
			if(!LandScaleFitFlag && mLiveLib != null && mLiveLib.height > 0) {
				BitmapWidth = ScreenHeight * mLiveLib.width / mLiveLib.height;
				left = (ScreenWidth - BitmapWidth) / 2;
			}
			BitmapHeight = ScreenHeight;
		}
		// Both the single rectangle and the quadrants are rebuilt from the new size, and overlays
		// and hit tests read them from here.
		rectf = new RectF(left, top, BitmapWidth + left, BitmapHeight + top);
		int W = BitmapWidth;
		int H = BitmapHeight;
		int w = BitmapWidth / 2;
		int h = BitmapHeight / 2;
		rectf793[0] = new RectF(left, top, w + left, h + top);
		rectf793[1] = new RectF(w + left, top, W + left, h + top);
		rectf793[2] = new RectF(left, h + top, w + left, H + top);
		rectf793[3] = new RectF(w + left, h + top, W + left, H + top);
	}
}
