/*
 * Runs a full-screen live view of a camera or DVR stream. onCreate builds the views, sets up the
 * decoder through DecoderJNILib and logs in over RTSP through the native liveclientjni library.
 * The native callbacks GetBitsCB, GetAudioCB and GetErrorCB then deliver compressed frames, audio
 * chunks and status codes. Each frame is decoded into a Bitmap and drawn on LiveSurfaceView, with
 * cover, loss and record overlays taken from per-channel bitmasks; view updates requested from
 * callbacks and worker threads are posted to Handlers. Touches on the picture either pick a
 * channel from a split layout or drive pan, tilt, zoom and hot-point commands, which AsyncTasks
 * send as HTTP GETs with Basic authorization. onDestroy waits for the native side to confirm
 * logout before it releases the decoders and stops the helper threads.
 */
package push.lite.pelmetra.com;

import com.pelmetra.main.EagleEyes;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Holds the live-view state in fields shared by the UI thread, the native callbacks and the short
 * helper threads it starts; most helpers sleep, then post to a Handler so that view changes happen
 * on the UI thread.
 */
public class LiveJNILib extends Activity implements TypeDefine
{
	
	private static final String TAG = "Touch";
	private static final String TAG2 = "Click";
	private static final String TAG3 = "Live";
	
	/* UEL Parameters */ 
	private static String 	VideoAuth;
	/**
	 * The public static stream parameters are read in onCreate, so they must hold the target
	 * device's values before the activity is created; VideoIpPort forms every RTSP and HTTP
	 * address used here.
	 */
	public static String 	VideoIpPort;
	public static String 	VideoFormat;
	public static String 	VideoUser;
	public static String 	VideoPass;
	public static String 	VideoTitle;
	/**
	 * When above 0, onCreate clears the alarm notification and PollStreaming switches to this
	 * channel one second after the first success callback.
	 */
	public static int 	TriggerChannel=0;		// PUSH ALARM EVENT

	/**
	 * Audio is requested only when this is set and myAudioChNum is above 0; the RTSP path then
	 * gets the _ulaw suffix.
	 */
	public static boolean AudioEnable = false;
	
	// JNI Bridge
	private DecoderJNILib mDecoderLib;
	
	/**
	 * Direct buffers handed to the native Init in onCreate: GetBitsCB decodes buflen bytes of this
	 * one, and GetAudioCB copies audioLen bytes out of audiostreamBuf.
	 */
	private ByteBuffer bitstreamBuf;
    /**
     * Last decoded picture returned by DecoderDecode; setSnapshotBmp reads it as null to mean no
     * frame has been decoded yet and saves it as the JPEG source.
     */
    private ByteBuffer buffer_decodedimage; //from jni to app
	private ByteBuffer audiostreamBuf;
    private ByteBuffer AudioByteBuf;
	
	private IntBuffer intBuffer;
	/**
	 * Hand-off slot between GetAudioCB and handlerLiveAudio; the handler plays it and resets it to
	 * null, so each chunk is played at most once.
	 */
	private byte AudioData[];
	
	
	static {
        // Loads the library behind the native methods Login, Logout, Init, SetParameter and Exit
        // when the class is loaded, before any instance exists.
        System.loadLibrary("liveclientjni");
    }
	/**
	 * Recomputed in onCreate as the inverse of GuestFlag, so guests get neither the PTZ panel nor
	 * the picture gestures.
	 */
	private static boolean PTZ_Support = true;
	public static boolean GuestFlag = true;	// IsGuest or NonGuest
	/**
	 * Selects four-channel mode: four decoder slots, four bitmaps and a 2x2 layout, with
	 * subChannel 1..4 naming the slot of each incoming frame.
	 */
	public static boolean Dvr793Flag = false;

	//
	private static int	     	snapshotSeq = 1;
	/**
	 * Quad-view channels still owed a snapshot; setSnapshotBmp sets it to 4 and GetBitsCB
	 * decrements it as each channel's next frame is handled. snapshotSeq is static, so file
	 * numbering continues across activity instances in the same process.
	 */
	private static int		 	pendingSnapshot793 = 0;
 	/**
 	 * Collects the " #n" numbers of the quad snapshots, so a single toast can list all of them
 	 * once the last channel is saved.
 	 */
 	private static String  		snapshotInfo = "";
 	// Content
	public static boolean IsDVR = true;
	public static boolean IsCamPTZ = false;
	/**
	 * initDVR_CH_Panel enables channels 5..8 and the 9-split when this is above 4, channels 9..16
	 * and the 16-split above 8, and audio buttons up to myAudioChNum.
	 */
	public static int myChNum = 1;
	public static int myAudioChNum = 0;
	private static boolean IsDvrPTZ = false;
	// Screen
	private static boolean LandScaleFitFlag = false;
	// Touch
	private static boolean VibratorSupportFlag = false;

	// Status
	private static int cnt = 0;
	/**
	 * cnt counts frames handled by GetBitsCB; each one-second frame-rate update shows cnt minus
	 * tmpCnt and then moves tmpCnt up to cnt.
	 */
	private static int tmpCnt = 0; // old cnt
	
	/**
	 * FirstLoginFlag lets only the first success callback of a session start PollStreaming.
	 * gestureFlag comes from the GESTURE_FLAG preference and enables pinch and drag on the
	 * picture.
	 */
	private static boolean FirstLoginFlag = true;
	private static boolean gestureFlag = false;
	
	// Common for Video Viewer
	private HorizontalScrollView hsvBbarBtns;
	private HorizontalScrollView hsvBbarPreset;
	private LinearLayout llVVBbar;	// Layout for Bottom Bar
	private LinearLayout llVVHeader;
	private LinearLayout llHotPoint;
	private LinearLayout llZoomMax;
	private LinearLayout llAnimation;
	private LinearLayout llZoomInMore;
	private LinearLayout llZoomOutMore;
	private LinearLayout llZoomMoveLeftUp;
	private LinearLayout llZoomMoveRightUp;
	private LinearLayout llZoomMoveLeftDown;
	private LinearLayout llZoomMoveRightDown;
	private LinearLayout llZoomMoveLeft;
	private LinearLayout llZoomMoveRight;
	private LinearLayout llZoomMoveUp;
	private LinearLayout llZoomMoveDown;
	private TableLayout tlStreamingInfo;
	private TableLayout tlDvrCHPanel;

	private ImageView ivVVDevInfo;
	private ImageView ivVVDvrCh;
	private ImageView ivHotPointFocus;
	private ImageView ivZoomInMore;
	private ImageView ivZoomOutMore;
	private ImageView ivZoomMaxAnimation;
	private ImageView ivBBarCmdAnimation;
	private ImageView ivZoomMoveLeftUp;
	private ImageView ivZoomMoveRightUp;
	private ImageView ivZoomMoveLeftDown;
	private ImageView ivZoomMoveRightDown;
	private ImageView ivZoomMoveLeft;
	private ImageView ivZoomMoveRight;
	private ImageView ivZoomMoveUp;
	private ImageView ivZoomMoveDown;

	private TextView tvVVDeviceTitle;
	private TextView tvTitleBar;
	private TextView tvStreamInfoTitle;
	private TextView tvStreamInfoIP;
	private TextView tvStreamInfoReso;
	private TextView tvStreamInfoQual;
	private TextView tvStreamInfoRate;
	private TextView tvStreamInfoTime;
	private TextView tvStreamInfoUser;
	
	private Button btnSnapshot;
	private Button btnRecord10;
	private Button btnPtzZoomIn;
	private Button btnPtzZoomOut;
	private Button btnPtzFocusNear;
	private Button btnPtzFocusFar;
	private Button btnPtzAutoTracking;
	private Button btnPtzShowPreset;
	private Button btnPtzAutoPan;
	private Button btnPtzSmartZoom;
	private Button btnPtzSmartZoom10;
	private Button btnPtzIRControl;
	private Button btnPtzDPTZ;
	private Button btnPtzPreset1;
	private Button btnPtzPreset2;
	private Button btnPtzPreset3;
	private Button btnPtzPreset4;
	private Button btnPtzPreset5;
	private Button btnPtzPreset6;
	
	private LiveSurfaceView mySurfaceView;
	private Bitmap bitmap;
	
	// snapshot
 	private File SDCardDir;
 	private DecimalFormat DecFormat;
 	
	
	/**
	 * savedMatrix keeps the state at the start of a gesture, so each move is applied to that base
	 * instead of piling onto the previous move.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	
	/**
	 * Gesture modes used by touchView: DRAG after one finger goes down, ZOOM after a second finger
	 * lands more than 10 px from the first.
	 */
	private final static int NONE = 0;
	private final static int DRAG = 1;
	private final static int ZOOM = 2;
	private int mode = NONE;

	private PointF start = new PointF();
	private PointF mid = new PointF();
	/**
	 * Finger gap at the moment the second finger touched; a later gap more than 100 px from it
	 * sends one zoom-more command. ZoomingFlag then blocks further commands until a finger lifts.
	 */
	private float oldDist = 1f;	
	private boolean ZoomingFlag = false;
	
	//Audio
	private LiveAudio mLiveAudio;
	/**
	 * Audio channel currently selected on the panel; setAudioCH ignores a request for the same
	 * channel.
	 */
	private int CurrentAudioCH = 1;	
	private Button btnAudiCh1;
	private Button btnAudiCh2;
	private Button btnAudiCh3;
	private Button btnAudiCh4;
	
	// DVR Channel Control
	private Button btnCH1;
	private Button btnCH2;
	private Button btnCH3;
	private Button btnCH4;
	private Button btnCut4;
	private Button btnCH5;
	private Button btnCH6;
	private Button btnCH7;
	private Button btnCH8;
	private Button btnCut9;
	private Button btnCH9;
	private Button btnCH10;
	private Button btnCH11;
	private Button btnCH12;
	private Button btnCH13;
	private Button btnCH14;
	private Button btnCH15;
	private Button btnCH16;
	private Button btnCut16;
	
 // Orientation / Video Resolution for Camera
	
	private int width=0, tmpWidth=0;
	/**
	 * tmpWidth and tmpHeight record the size that the decoders and bitmaps were last built for;
	 * GetBitsCB rebuilds them whenever width or height differs.
	 */
	private int height=0, tmpHeight=0;
	private int buflen=0;
	private int audioLen=0;
	
	/**
	 * Stream state read by the callbacks. subChannel names the quad slot 1..4. coverCH, vlossCH
	 * and recordCH are bitmasks with bit n-1 for channel n, so coverCH 0x5 marks channels 1 and 3.
	 */
	int imageMode=0;
	int isIFrame=0;	
	int subChannel=0;
	int rtpCHMode=0;
	int videoDisplayCH=0;
	/**
	 * For each tile position of a split view, the channel number shown there; touchView maps a
	 * tapped tile through it and ignores entries of 0 or less.
	 */
	byte[] bVideoDispCH = new byte[16];
	int vlossCH=0;
	int motionCH=0;
	int alarmCH=0;
	int coverCH=0;
	int recordCH=0;
	int indepChannel=0;
	int quality=0;
	int onlineUser=0;
	int isPlayback=0;
	int statusMask=0;
	int statusValue=0;
	int ledLevel=0;
	/**
	 * ipcamInfoFlag 0 blanks the camera title bar; any other value shows ipcamInfo there.
	 */
	int serverTimeFlag=0; // get server time
	int ipcamInfoFlag=0; // get ipcam info 
	String serverTime;
	String ipcamInfo;
	
	private String url;
    
    //
    private boolean [] buffer_decodedimage_flag = new boolean[4];
    /**
     * Loop condition of the audio pump thread; onDestroy clears it. StopPollFlag is volatile
     * because the PollStreaming thread reads it while onDestroy sets it.
     */
    private boolean PlayAudioFlag = false;
    private volatile boolean StopPollFlag = false;

    private Bitmap [] bitmap793 = new Bitmap[4];
    /**
     * bVCover and bVLoss flag the single picture, and setSnapshotBmp refuses to save while either
     * is set; the arrays hold the same flags per quad slot and per split tile.
     */
    private boolean bVCover = false;
	private boolean []bVCover793 = new boolean[4];
	private boolean []bVCoverCut = new boolean[16];
	private boolean bVLoss = false;
	private boolean []bVLoss793 = new boolean[4];
	private boolean []bVLossCut = new boolean[16];
	//
	private Paint paint = new Paint();
	private int ScreenWidth = 0;
	private int ScreenHeight = 0;
	private int BitmapWidth = 0;
	/**
	 * BitmapWidth x BitmapHeight is the on-screen picture size, recomputed by
	 * getScreenOrientation; tap hit tests and hot-point requests both use it.
	 */
	private int BitmapHeight = 240;
	private DisplayMetrics dm = new DisplayMetrics();
	/**
	 * Destination rectangle of the picture in view coordinates; rectf793 holds its four quadrants
	 * for the quad view, top-left first and row by row.
	 */
	private RectF rectf = new RectF(0,0,320,240);
	private RectF []rectf793 = new RectF[4];
	private int Orientation = Configuration.ORIENTATION_PORTRAIT; // = 1,  Landscape = 2
	private Vibrator mVibrator;
	
	private boolean DevInfoFlag = false;
	private boolean DvrCHFlag = false;
	/**
	 * True when the quad device shows the single channel DvrSingleCH at full size; GetBitsCB then
	 * draws only frames whose subChannel matches it.
	 */
	private boolean Dvr793SingleCHFlag = false;
	private int DvrSingleCH = 1;
	/**
	 * 1..16 for a single channel, and 17, 18 and 19 for the 4, 9 and 16 splits; the capability
	 * tables are indexed with CurrentCH-1.
	 */
	private int CurrentCH = 1;
	/**
	 * tmpCurrentCH is the split last left by a tile tap, and setDVRCH skips the serial command
	 * when that same split is chosen again. tmpCurrentCut is the split the back key returns to.
	 */
	private int tmpCurrentCH = 1;
	private int tmpCurrentCut = 17;
	private boolean CutTouchToChFlag = false;
	
	private boolean FirstDrawFlag = true;
	private boolean LoginOkFlag = false;
	private boolean showPtzPresetFlag = false;
	/**
	 * Remaining 200 ms ticks before the preset bar hides; while it is above 0, the sub-channel
	 * update leaves the bottom bar alone.
	 */
	private int showPtzPresetTimer = 0;

	/**
	 * Armed by a first tap on a PTZ picture. A second tap while armed asks for zoom max, a drag
	 * turns it into a move command, and otherwise the hot-point timer acts on it after 500 ms.
	 */
	private boolean touchDownFlag = false;
	/**
	 * Set while a pinch or a move command is in progress; the hot-point handler sends nothing
	 * while it is set.
	 */
	private boolean GestureMove = false;
	private int HotPointX = 0;
	private int HotPointY = 0;
	/**
	 * Frame counters shared by the animation threads and their Handlers; the Handler advances each
	 * one, and the thread resets it to 0 when its loop ends.
	 */
	private int ZoomMaxAnimationIndex = 0;
	private int BBarCmdAnimationIndex = 0;
	/**
	 * Last status code from GetErrorCB, with 255 meaning none has arrived; onDestroy waits for it
	 * to leave 255 before logout and for -6 afterwards.
	 */
	private int mMsg = 255;
	
	private ProgressDialog loadingDialog;
	
	/**
	 * Per-channel capability tables indexed by channel-1; showDPTZ_Btns writes into myPtzPan,
	 * myPtzTilt and myPtzZoom, so those entries can change during a session.
	 */
	public static String [] myDvrDevType;
	public static String [] myDvrProtocol;
	public static int [] myDvrDeviceId;
	public static boolean [] myDvrPtzFlag;
	public static boolean [] myPtzZoom;
	public static boolean [] myPtzFocus;
	public static boolean [] myPtzAutoTrack;
	public static boolean [] myPtzPan;
	public static boolean [] myPtzTilt;
	public static boolean [] myPtzPreset;
	public static boolean [] myPtzAutoPan;
	public static boolean [] myPtzSmartZoom;
	public static boolean [] myPtzSmartZoom10;
	public static boolean [] myPtzIRControl;
	public static boolean [] myPtzIRControlOn;
	public static boolean [] myPtzDPTZ;
	public static boolean [] myPtzDPTZOn;
	public static boolean [] myRecord10;
	
	
	/**
	 * Ticked every 30 ms by the audio thread; plays whatever chunk GetAudioCB last left in
	 * AudioData.
	 */
	private Handler handlerLiveAudio = new Handler() 
	{
        @Override
        public void handleMessage(Message msg) {
         	if(AudioData != null){
 				mLiveAudio.playAudio(AudioData, audioLen);
        		AudioData = null; 
         	}
        }
	};	

	/**
	 * Runs the view updates posted by callbacks and threads: 0 stream info, 1 frame rate, 3 sub
	 * channel, 6 hide loading, 7 camera title, 102 login failed, 103 reconnect, 201 and 202
	 * snapshot result. Codes 101, 104 and 105 have no case and only reach super.
	 */
	Handler myMessageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
				
				case 102: // login failed
					LoginOkFlag = false;
					PelmetraLib.showToast(LiveJNILib.this, R.string.loginFail);
					finish();
					break;
				
				case 103: // disconnected, login again
					LiveLogin();
					break;	
					
					
				case 0: // streaming info
					if(Dvr793Flag && !Dvr793SingleCHFlag){
						// In quad view each decoded frame is one quadrant, so the full picture is
						// reported at double size: 352 x 288 frames show as 704 x 576.
						tvStreamInfoReso.setText("" + (width*2) + " x " + (height*2));
					}else{
						tvStreamInfoReso.setText("" + (width) + " x " + (height));
					}
					tvStreamInfoQual.setText(QualityStrArr[quality]);
					tvStreamInfoTime.setText(serverTime);
					tvStreamInfoUser.setText("" + onlineUser);
					break;
					
				case 1: // frame rate
					int rate = cnt-tmpCnt;
					// Frames counted since the last tick, capped at 30; 34 frames in one second
					// show as 30.
					tvStreamInfoRate.setText("" + ((rate>30) ? 30 : rate));
					tmpCnt = cnt;
					break;	
					
				case 6: // hide loading dialog
					// Clearing FirstDrawFlag stops GetBitsCB from posting this message again for
					// later frames.
					FirstDrawFlag = false;
					loadingDialog.hide();
					break;	
					
				case 7: // ipcam info
					if(ipcamInfoFlag == 0){
						tvTitleBar.setText(" ");
						break;
					}
					tvTitleBar.setText(ipcamInfo);		
					break;	
					
				case 201: // snapshot ok
					PelmetraLib.showToast(LiveJNILib.this, getString(R.string.snapshot) + snapshotInfo);
					break;
					
				case 202: // snapshot failed
					PelmetraLib.showToast(LiveJNILib.this, R.string.snapshotFailed);
					break;	
					
				case 3: // sub channel
					CurrentCH = PelmetraLib.getDisplayVideoCH(bVideoDispCH);
					if(PTZ_Support && showPtzPresetTimer < 1){
						// Split views (above 16) and channels beyond the end of myDvrPtzFlag count
						// as non-PTZ; the bar is left alone while the preset bar's timer is still
						// running.
						IsDvrPTZ = (CurrentCH>16 || CurrentCH>myDvrPtzFlag.length) ? false : myDvrPtzFlag[CurrentCH-1];
						showBbarPan(IsDvrPTZ);
					}
					break;					

			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Acts only on ACTION_UP and returns true for every event, which consumes the touch; ids map
	 * to setDVRCH 1..16, to 17..19 for the 4, 9 and 16 splits, and to setAudioCH 1..4.
	 */
	private View.OnTouchListener touchChannelSet = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent me){
			int Id = v.getId();
			
			switch(me.getAction()) {
				case MotionEvent.ACTION_UP:
				switch(Id) {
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
					case R.id.btnAudiCh1:
						setAudioCH(1);
						break;
					case R.id.btnAudiCh2:
						setAudioCH(2);
						break;
					case R.id.btnAudiCh3:
						setAudioCH(3);
						break;
					case R.id.btnAudiCh4:
						setAudioCH(4);
						break;
					
				 }
				break;
			  }				
			return true;						   
		}
	};
	
	/**
	 * Swaps each bottom-bar button to its pressed image on down and back on up or cancel; it
	 * returns false, so the button's click listener still runs.
	 */
	private View.OnTouchListener touchBBar = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent me){
			int Id = v.getId();
			
			switch(me.getAction()&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				switch(Id) {
					case R.id.btnSnapshot:
						btnSnapshot.setBackgroundResource(R.drawable.bbar_snapshot_d);
						break;	
						
					case R.id.btnPtzZoomIn:
						btnPtzZoomIn.setBackgroundResource(R.drawable.bbar_zoom_in_d);
						break;	
						
					case R.id.btnPtzZoomOut:
						btnPtzZoomOut.setBackgroundResource(R.drawable.bbar_zoom_out_d);
						break;
						
					case R.id.btnPtzFocusNear:
						btnPtzFocusNear.setBackgroundResource(R.drawable.bbar_focus_near_d);
						break;	
						
					case R.id.btnPtzFocusFar:
						btnPtzFocusFar.setBackgroundResource(R.drawable.bbar_focus_far_d);
						break;	
						
					case R.id.btnPtzAutoTracking:
						btnPtzAutoTracking.setBackgroundResource(R.drawable.bbar_auto_tracking_d);
						break;
						
					case R.id.btnPtzShowPreset:
						btnPtzShowPreset.setBackgroundResource(R.drawable.bbar_show_preset_d);
						break;	
						
					case R.id.btnPtzAutoPan:
						btnPtzAutoPan.setBackgroundResource(R.drawable.bbar_autopan_d);
						break;	
						
					case R.id.btnPtzSmartZoom:
						btnPtzSmartZoom.setBackgroundResource(R.drawable.bbar_smartzoom_d);
						break;
						
					case R.id.btnPtzSmartZoom10:
						btnPtzSmartZoom10.setBackgroundResource(R.drawable.bbar_smartzoom10_d);
						break;	
						
					case R.id.btnRecord10:
						btnRecord10.setBackgroundResource(R.drawable.bbar_record10_d);
						break;	
				 }
				break;
			  }
			switch(me.getAction()&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:				
				switch(Id) {
					case R.id.btnSnapshot:
						btnSnapshot.setBackgroundResource(R.drawable.bbar_snapshot);
						break;	
						
					case R.id.btnPtzZoomIn:
						btnPtzZoomIn.setBackgroundResource(R.drawable.bbar_zoom_in);
						break;	
						
					case R.id.btnPtzZoomOut:
						btnPtzZoomOut.setBackgroundResource(R.drawable.bbar_zoom_out);
						break;
						
					case R.id.btnPtzFocusNear:
						btnPtzFocusNear.setBackgroundResource(R.drawable.bbar_focus_near);
						break;	
						
					case R.id.btnPtzFocusFar:
						btnPtzFocusFar.setBackgroundResource(R.drawable.bbar_focus_far);
						break;	
						
					case R.id.btnPtzAutoTracking:
						btnPtzAutoTracking.setBackgroundResource(R.drawable.bbar_auto_tracking);
						break;
						
					case R.id.btnPtzShowPreset:
						btnPtzShowPreset.setBackgroundResource(R.drawable.bbar_show_preset);
						break;	
						
					case R.id.btnPtzAutoPan:
						btnPtzAutoPan.setBackgroundResource(R.drawable.bbar_autopan);
						break;	
						
					case R.id.btnPtzSmartZoom:
						btnPtzSmartZoom.setBackgroundResource(R.drawable.bbar_smartzoom);
						break;
						
					case R.id.btnPtzSmartZoom10:
						btnPtzSmartZoom10.setBackgroundResource(R.drawable.bbar_smartzoom10);
						break;	
						
					case R.id.btnRecord10:
						btnRecord10.setBackgroundResource(R.drawable.bbar_record10);
						break;	
				 }
				break;
			  }		
			return false;						   
		}
	};
	
	/**
	 * The same pressed-image swap for the six preset buttons; returning false leaves clicks and
	 * long clicks to their own listeners.
	 */
	private View.OnTouchListener touchPreset = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent me){
			int Id = v.getId();
			
			switch(me.getAction()&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
				switch(Id) {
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
			  }
			switch(me.getAction()&MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					// ACTION_UP hides the preset bar and, having no break, falls into the cancel
					// branch so that the button image is restored as well.
					hidePtzPreset();
				case MotionEvent.ACTION_CANCEL:				
				switch(Id) {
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
	 * Handles touches on the picture in two stages: first the pinch and drag gesture for PTZ
	 * devices, then a hit test that either picks a channel from a split layout or starts a PTZ
	 * tap, drag or hot-point action. Returns true for a down inside the picture, for every move
	 * and for the pinch steps that return early.
	 */
	private View.OnTouchListener touchView = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent me) {
			boolean RtnFlag = false;
			int X, Y;

			// handle touch events here
			if(PTZ_Support && gestureFlag && (IsCamPTZ || IsDvrPTZ)){
		        switch (me.getAction() & MotionEvent.ACTION_MASK) {
		 
		            case MotionEvent.ACTION_DOWN:
		                savedMatrix.set(matrix);
		                start.set(me.getX(), me.getY());
		                Log.d(TAG, "mode=DRAG" ); // write to LogCat
		                mode = DRAG;
		                break;
		 
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_POINTER_UP:
		                mode = NONE;
		                Log.d(TAG, "mode=NONE" );
		                GestureMove = false;
		                ZoomingFlag = false;
		                break;
		 
		            case MotionEvent.ACTION_POINTER_DOWN:
		                oldDist = spacing(me);
		                Log.d(TAG, "oldDist=" + oldDist);
		                // A second finger within 10 px of the first does not start ZOOM, which
		                // also keeps oldDist well away from zero as the divisor of the scale
		                // below.
		                if (oldDist > 10f) {
		                    savedMatrix.set(matrix);
		                    midPoint(mid, me);
		                    mode = ZOOM;
		                    Log.d(TAG, "mode=ZOOM" );
		                    touchDownFlag = false;
		                    GestureMove = true;
		                    return true;
		                }
		                break;
		                
		            case MotionEvent.ACTION_MOVE:
		            	if (mode == DRAG) {
		                    matrix.set(savedMatrix);
		                    matrix.postTranslate(me.getX() - start.x, me.getY() - start.y); // create the transformation in the matrix of points

		                } else if (mode == ZOOM) {
		                    float newDist = spacing(me);
		                    if (newDist > 10f) {
		                    	if(ZoomingFlag){ // Zoom change too fast
		                    		return true;
		                    	}
		                    	// Worked case: fingers start 150 px apart; at 260 px the gap has
		                    	// grown by 110, which is over 100, so one zoom-in-more command
		                    	// goes out and ZoomingFlag blocks more until a finger lifts.
		                    	if( (oldDist-newDist) > 100f ){
		                    		Log.i(TAG, "ZOOM OUT !!!!!!!!!!!!!!! " + oldDist + " => " + newDist);
		                    		SetPtzZoomOutMore(); // Zoom Out
		                    		ZoomingFlag = true;
		                    	}else if( (newDist-oldDist) > 100f ){
		                    		Log.w(TAG, "ZOOM IN !!!!!!!!!!!!!!! " + oldDist + " => " + newDist);
		                    		SetPtzZoomInMore(); // Zoom In
		                    		ZoomingFlag = true;
		                    	}
		                    	matrix.set(savedMatrix);
		                        float scale = (newDist / oldDist); // setting the scaling of the matrix... if scale > 1 means zoom in... if scale < 1 means zoom out
		                        matrix.postScale(scale, scale, mid.x, mid.y);
		                        return true;
		                    }
		                }
		            break;  
		        }
		    }
			if(me.getAction() == MotionEvent.ACTION_DOWN){
				int L;
				// Horizontal offset of the picture; getScreenOrientation gives rectf and
				// rectf793[0] the same left edge, so either branch yields the same L.
				if(Dvr793Flag && !Dvr793SingleCHFlag){
					L = (int)rectf.left;
				}else{
					L = (int)rectf793[0].left;
				}
				// The touch point is shifted by 16 px. The tap counts only when it lies within
				// BitmapWidth to the right of L and above BitmapHeight, and it is then clamped to
				// at least 1 on each axis.
				X = (int)me.getX() - 16;
				Y = (int)me.getY() - 16;
				int XX = BitmapWidth;
				int YY = BitmapHeight;
				
				if( (X >= L) && (X <= XX+L) && (Y <= YY) ){
					RtnFlag = true;
					X = (X<1) ? 1 : X;
					Y = (Y<1) ? 1 : Y;
					int CH = 1;
					if(CurrentCH > 16){
						// Split views: X becomes relative to the picture, and the tile is found on
						// an even grid numbered row by row from the top left.
						X = X - L;
						if(CurrentCH == 17){ // 4CH Cut
							// 2x2 grid: a 480 x 360 picture gives XX 240 and YY 180, so a tap at
							// (300, 100) is right and top, which is tile 2.
							XX = XX/2;
							YY = YY/2;
							if( (X>XX) && (Y>YY) ){
								CH = 4;
							}else{
								if(Y>YY){
									CH = 3;
								}else if(X>XX){
									CH = 2;
								}
							}
							Log.d(TAG, "4 Cut => ("+X+","+Y+") ("+XX+","+YY+") => Goto CH-"+CH);
						}else if(CurrentCH == 18){ // 9CH Cut
							// 3x3 grid: with XX 480 and YY 360 the bounds are 160 and 320 by 120
							// and 240, so a tap at (200, 300) is middle column, bottom row, tile
							// 8.
							int XX1 = XX*1/3;
							int XX2 = XX*2/3;
							int YY1 = YY*1/3;
							int YY2 = YY*2/3;
							if(X>XX2){
								if(Y>YY2){
									CH = 9;
								}else if(Y>YY1){
									CH = 6;
								}else{
									CH = 3;
								}
							}else if(X>XX1){
								if(Y>YY2){
									CH = 8;
								}else if(Y>YY1){
									CH = 5;
								}else{
									CH = 2;
								}
							}else{
								if(Y>YY2){
									CH = 7;
								}else if(Y>YY1){
									CH = 4;
								}else{
									CH = 1;
								}
							}
							Log.d(TAG, "9 Cut => ("+X+","+Y+") => Goto CH-"+CH);
						}else if(CurrentCH == 19){ // 16CH Cut
							// 4x4 grid in quarter steps: with 480 x 360, a tap at (130, 200) is in
							// column 2 (120 < 130 <= 240) and row 3 (180 < 200 <= 270), tile 10.
							int XX1 = XX/4;
							int XX2 = XX/2;
							int XX3 = XX*3/4;
							int YY1 = YY/4;
							int YY2 = YY/2;
							int YY3 = YY*3/4;
							if(X>XX3){
								if(Y>YY3){
									CH = 16;
								}else if(Y>YY2){
									CH = 12;
								}else if(Y>YY1){
									CH = 8;
								}else{
									CH = 4;
								}
							}else if(X>XX2){
								if(Y>YY3){
									CH = 15;
								}else if(Y>YY2){
									CH = 11;
								}else if(Y>YY1){
									CH = 7;
								}else{
									CH = 3;
								}
							}else if(X>XX1){
								if(Y>YY3){
									CH = 14;
								}else if(Y>YY2){
									CH = 10;
								}else if(Y>YY1){
									CH = 6;
								}else{
									CH = 2;
								}
							}else{//(X<XX1)
								if(Y>YY3){
									CH = 13;
								}else if(Y>YY2){
									CH = 9;
								}else if(Y>YY1){
									CH = 5;
								}else{
									CH = 1;
								}
							}
							Log.d(TAG, "16 Cut => ("+X+","+Y+") => Goto CH-"+CH);
						}
						// The tile position is turned into the channel shown there; a tile whose
						// entry is 0 or less does nothing.
						if(bVideoDispCH[CH-1] > 0){
							setDVRCH(bVideoDispCH[CH-1]);
						}
					}else{
						if(PTZ_Support && gestureFlag && (IsCamPTZ || IsDvrPTZ) ){
							HotPointX = X;
							HotPointY = Y;
							// A tap while touchDownFlag is still armed from the previous tap asks
							// for zoom max, with a hot-point move first when pan and tilt exist.
							// Otherwise, if pan and tilt exist, the tap arms the flag and starts
							// the 500 ms hot-point timer.
							if(touchDownFlag && (Math.abs(X-HotPointX) < 50) ){												
								if(   myPtzZoom[CurrentCH-1] ){
									showZoomMaxAnimation();
									if(myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1]){
										SetHotPoint();
									}
									SetPtzZoomMax();									
								}
								touchDownFlag = false;
							}else{
								if(myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1]){
									waitforCloseHotPointFocus();
									touchDownFlag = true;
								}
							}
						}
					}
				}
			}else if(me.getAction() == MotionEvent.ACTION_MOVE){
				// Drag thresholds: 26 px on both axes for a diagonal, which only cameras get, or
				// 40 px on one axis; diagonals are tested first, so they win when both match.
				X = (int)me.getX() - 12;
				Y = (int)me.getY() - 12;
				int MM = 40;
				int SS = 26;
				
				if(touchDownFlag){
					// Each drag sends the opposite direction: a finger moved 50 px left
					// (HotPointX-X of 50) gives 25, which dropPTZ sends as PTZ_MOVE_RIGHT. dropPTZ
					// clears touchDownFlag, so one touch sends one command.
					if(!IsDVR && (HotPointX-X) > SS && (HotPointY-Y) > SS ){
						if(myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1]){
							dropPTZ(23);
						}
					}else if(!IsDVR && (X-HotPointX) > SS && (HotPointY-Y) > SS ){
						if(myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1]){
							dropPTZ(22);
						}
					}else if(!IsDVR && (HotPointX-X) > SS && (Y-HotPointY) > SS ){
						if(myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1]){
							dropPTZ(21);
						}
					}else if(!IsDVR && (X-HotPointX) > SS && (Y-HotPointY) > SS ){
						if(myPtzPan[CurrentCH-1] && myPtzTilt[CurrentCH-1]){
							dropPTZ(20);
						}
					}else if( (HotPointX-X) > MM){
						if(myPtzPan[CurrentCH-1]){
							dropPTZ(25);
						}
					}else if( (X-HotPointX) > MM){
						if(myPtzPan[CurrentCH-1]){
							dropPTZ(24);
						}
					}else if( (HotPointY-Y) > MM){
						if(myPtzTilt[CurrentCH-1]){
							dropPTZ(27);
						}
					}else if( (Y-HotPointY) > MM){
						if(myPtzTilt[CurrentCH-1]){
							dropPTZ(26);
						}
					}
				}
				RtnFlag = true;
			}
			return RtnFlag;
		}
	};
	
	
	/**
	 * Sends PTZ_STOP from the UI thread; dropPTZ posts to it 200 ms after a move on DVR channels
	 * whose protocol is P-D or P-P.
	 */
	Handler stopPelcoCmdHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			setPtzCommand(PelmetraLib.PTZ_STOP);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Ends the move state 400 ms after that stop, so a hot-point tap is not taken while the move
	 * is still settling.
	 */
	Handler releaseMoveFlagHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			GestureMove = false;
			super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Maps each bottom-bar and preset button to its action; smart zoom also switches digital PTZ
	 * off locally, which hides its buttons.
	 */
	private View.OnClickListener clickPtzBtn = new View.OnClickListener() {
		
		public void onClick(View arg0){
			Log.d(TAG2, "onClick => " + arg0.getId());
			switch(arg0.getId()){
					
				case R.id.btnSnapshot:
					setSnapshotBmp();
					break;
					
				case R.id.btnPtzZoomIn:
					setPtzCommand(PelmetraLib.PTZ_ZOOM_IN);
					break;
					
				case R.id.btnPtzZoomOut:
					setPtzCommand(PelmetraLib.PTZ_ZOOM_OUT);
					break;	
					
				case R.id.btnPtzFocusNear:
					setPtzCommand(PelmetraLib.PTZ_FOCUS_NEAR);
					break;
					
				case R.id.btnPtzFocusFar:
					setPtzCommand(PelmetraLib.PTZ_FOCUS_FAR);
					break;	
					
				case R.id.btnPtzAutoTracking:
					setPtzCommand(PelmetraLib.PTZ_AUTO_TRACKING);
					break;
					
				case R.id.btnPtzShowPreset:
					showPtzPreset();
					break;	
					
				case R.id.btnPtzAutoPan:
					setPtzCommand(PelmetraLib.PTZ_AUTO_PAN);
					break;
					
				case R.id.btnPtzSmartZoom:
					setPtzCommand(PelmetraLib.PTZ_SMART_ZOOM);
					setDPTZ_OFF();
					break;	
					
				case R.id.btnPtzSmartZoom10:
					setPtzCommand(PelmetraLib.PTZ_SMART_ZOOM_10);
					break;	
					
				case R.id.btnPtzIRControl:
					setIRControl();
					break;
					
				case R.id.btnPtzDPTZ:
					setDPTZ();
					break;
					
				case R.id.btnRecord10:
					setRecord10();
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
	 * A long press stores the current position as that preset; returning true keeps the platform
	 * from also firing a click, which would go to the preset.
	 */
	private View.OnLongClickListener longClickPtzBtn = new View.OnLongClickListener() {
		
		public boolean onLongClick(View v){
			Log.d(TAG2, "onLongClick => " + v.getId());
			switch(v.getId()){
					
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
			return true;
		}	
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title request has to come before setContentView, or the platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.device_live_view);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// snapshot
		SDCardDir = Environment.getExternalStorageDirectory();
		// Pads snapshot numbers to five digits, so 7 becomes 00007 in the file name.
		DecFormat = new DecimalFormat("00000");
		
		// Opened from an alarm push: the alarm notification is removed and a Push_Task is created
		// with the device login and the alarm channel.
		if(TriggerChannel>0){
			// Clear Notification: 
			NotificationManager notificationManager =
		               (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		       notificationManager.cancel(R.string.imcoming_message_ticker_text);
			new Push_Task(this, VideoIpPort, VideoUser, VideoPass, ""+TriggerChannel, false);
		}
		
		//
		SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		String c = settings.getString("GESTURE_FLAG", "");
		// A missing preference or the value "true" turns gestures on; any other stored value turns
		// them off.
		gestureFlag =  ("".equals(c) || "true".equals(c)) ?true : false;
		//
		VideoAuth =  Base64Coder.encodeString(VideoUser + ":" + VideoPass);
		//
		llVVHeader = (LinearLayout)findViewById(R.id.llVVHeader);
		ivVVDevInfo = (ImageView)findViewById(R.id.ivVVDevInfo);
		ivVVDevInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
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
		tvStreamInfoRate = (TextView)findViewById(R.id.tvStreamInfoRate);
		tvStreamInfoTime = (TextView)findViewById(R.id.tvStreamInfoTime);
		tvStreamInfoUser = (TextView)findViewById(R.id.tvStreamInfoUser);
		
		mySurfaceView = (LiveSurfaceView) findViewById(R.id.myCustomSurface);
		// Every touch on the picture goes through touchView.
		mySurfaceView.setOnTouchListener(touchView);
		
        tlStreamingInfo = (TableLayout)findViewById(R.id.tlStreamingInfo);	
        tlDvrCHPanel = (TableLayout)findViewById(R.id.tlDvrCHPanel);	
        ivBBarCmdAnimation = (ImageView)findViewById(R.id.ivBBarCmdAnimation);
        llAnimation = (LinearLayout)findViewById(R.id.llAnimation);
		// Only non-guest DVR users get the channel panel and its button.
		if(IsDVR && !GuestFlag){
			initDVR_CH_Panel();
		}
				
        hsvBbarBtns = (HorizontalScrollView)findViewById(R.id.hsvBbarBtns);	
        hsvBbarBtns.setVisibility(View.VISIBLE);	
        
		btnSnapshot = (Button)findViewById(R.id.btnSnapshot);
		btnSnapshot.setOnClickListener(clickPtzBtn);
		btnSnapshot.setOnTouchListener(touchBBar);
		btnRecord10 = (Button)findViewById(R.id.btnRecord10);
		btnRecord10.setOnClickListener(clickPtzBtn);
		btnRecord10.setOnTouchListener(touchBBar);

		// PTZ Support for Camera in Live View
		PTZ_Support = GuestFlag ? false : true;
		
		// Cameras get the PTZ panel only when they report PTZ, while DVRs always get it;
		// showBbarPan later shows buttons per channel.
		if(PTZ_Support && (IsCamPTZ || IsDVR) ){
			initPtzControlPanel();
		}
			
		FirstLoginFlag = true;
		
		//
        getScreenOrientation();
		
		//init Vibrator 
		if(VibratorSupportFlag) 
			mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		// Paint
		paint.setColor(Color.WHITE);	
		// Stays up until the first decoded frame, when GetBitsCB posts message 6 to hide it.
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.show();
		
		bitstreamBuf=ByteBuffer.allocateDirect(1024*300);
		audiostreamBuf=ByteBuffer.allocateDirect(1024*8);


		// Init hands both buffers to the native side before LiveLogin starts the stream.
		Init(bitstreamBuf, audiostreamBuf);		
	    if(initDecoder() == 1 ){
	    
	 		Log(" Init Decoder ok! ");
	 		url = "rtsp://" + VideoIpPort + "/live/" + VideoFormat;

	 		//
	 		if(AudioEnable){
	 			if(myAudioChNum>0){
	 				url +="_ulaw";
			 		mLiveAudio = new LiveAudio();
			 		// If audio output cannot be set up, the whole live view closes, not just the
			 		// audio.
			 		if(!mLiveAudio.init(8000, 16, 30)){
						PelmetraLib.showToast(LiveJNILib.this, "Initial Audio failed!");
						finish();
						return;
					}
			 		startAudioThread();
	 			}else{
	 				PelmetraLib.showToast(LiveJNILib.this, R.string.notSupportAudio);
	 			}
	 		}
			url += "_mobile";
			LiveLogin();
		}
	    else 
	    {
	    	PelmetraLib.showToast(LiveJNILib.this, "Initial Decoder failed!");
            finish();
	    }

		
	}
	
	/**
	 * Wires the channel panel: channels 1..4 and the 4-split always, 5..8 and the 9-split above 4
	 * channels, 9..16 and the 16-split above 8, and one audio button per audio channel up to 4.
	 * Buttons outside these ranges get no listener and no enabled image.
	 */
	private void initDVR_CH_Panel(){
		ivVVDvrCh = (ImageView)findViewById(R.id.ivVVDvrCh);
		ivVVDvrCh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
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
		//4+
		if(myChNum>4){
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
		//8+
		if(myChNum>8){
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
		// Audio Init
		if(AudioEnable){
			if(myAudioChNum>=1){
				btnAudiCh1 = (Button)findViewById(R.id.btnAudiCh1);
				btnAudiCh1.setOnTouchListener(touchChannelSet);
				// Channel 1 starts with the selected image, matching the initial CurrentAudioCH of
				// 1.
				btnAudiCh1.setBackgroundResource(R.drawable.audio1_s);
			}
			if(myAudioChNum>=2){
				btnAudiCh2 = (Button)findViewById(R.id.btnAudiCh2);
				btnAudiCh2.setOnTouchListener(touchChannelSet);
				btnAudiCh2.setBackgroundResource(R.drawable.audio2);
			}
			if(myAudioChNum>=3){
				btnAudiCh3 = (Button)findViewById(R.id.btnAudiCh3);
				btnAudiCh3.setOnTouchListener(touchChannelSet);
				btnAudiCh3.setBackgroundResource(R.drawable.audio3);
			}
			if(myAudioChNum>=4){
				btnAudiCh4 = (Button)findViewById(R.id.btnAudiCh4);
				btnAudiCh4.setOnTouchListener(touchChannelSet);
				btnAudiCh4.setBackgroundResource(R.drawable.audio4);
			}
		}
	}
	
	/**
	 * Creates the decoder wrapper and sets up one slot, or four in quad mode, returning the last
	 * DecoderInit result; onCreate treats 1 as success, and any exception yields 0.
	 */
	private int initDecoder(){
		int nRtn = 0;
		
		try{

			mDecoderLib = new DecoderJNILib(this);
			// Any format other than mpeg4 is decoded as decoder type 2.
			if( VideoFormat.equals("mpeg4")){
				mDecoderLib.nDecoderType = 1;	// MPEG4
			}else{
				mDecoderLib.nDecoderType = 2;	// H264
			}
			mDecoderLib.nPixelFormat = 4;
			mDecoderLib.bPostProcess = (byte)0x10;
			
			if(Dvr793Flag){
				for(int i=0; i<4; i++){
					nRtn = mDecoderLib.DecoderInit(i);
				}
			}else{
				nRtn = mDecoderLib.DecoderInit(0);
			}
			
		}catch(Exception e){
			nRtn = 0;
		}

		return nRtn;
	}

	/**
	 * Starts the native session on url, asking for channels 1..4 on quad devices. A result of 1
	 * sets LoginOkFlag, which onDestroy needs before it will log out; any other result closes the
	 * activity. Message 103 calls this again to reconnect.
	 */
	private void LiveLogin()
	{		
		int iRet = 0;

		iRet = Login(1, VideoUser, VideoPass, url, Dvr793Flag ? "1,2,3,4" : "");
		Log.d(TAG3, url + " => " + iRet );	// show channel
		if(iRet == 1){
			LoginOkFlag = true;		
		}else{
			LoginOkFlag = false;
			PelmetraLib.showToast(LiveJNILib.this, R.string.loginFail);
			finish();
		}
	}

	
	///////////////////////////////////////// JNI Bridge CallBack from JNI  /////////////////////////////////////////	

	public  void GetBitsCB()
	{
		// Entry for each compressed frame; with buflen 0 nothing happens, and the frame count is
		// not advanced.
		if(buflen > 0)
		{
			
			// judge if the resolution is changed
			if ((width!=tmpWidth) || (height!=tmpHeight)){ 
				// Do reinitial here
			    deinitDecoder();
			    initDecoder();
				getScreenOrientation();

				// set buffer image Width and Height
				mDecoderLib.nOutImageWidth = width;
				mDecoderLib.nOutImageHeight = height;
				//create a bitmap for the decoded image
				if(Dvr793Flag){
					for(int i=0; i<4; i++){
						bitmap793[i] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					}
				}else{					
					bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				}
				//
				tmpWidth = width;
				tmpHeight = height; 
			}
			 
			if(FirstDrawFlag){
				hideLoadingDialog();	
			}
			
			// On DVRs every frame posts message 3, so the displayed channel and its PTZ bar track
			// the stream.
			if(IsDVR){
				showSubChannel();
			}
			
			if(Dvr793Flag){
				// subChannel 1..4 picks decoder slot and bitmap 0..3.
				int chId = subChannel-1;
				buffer_decodedimage = mDecoderLib.DecoderDecode(chId, bitstreamBuf, buflen);
				if(buffer_decodedimage != null){
					buffer_decodedimage.position(0);
					intBuffer = buffer_decodedimage.asIntBuffer();									
					bitmap793[chId].copyPixelsFromBuffer(intBuffer);
					if(Dvr793SingleCHFlag){
						if(DvrSingleCH == subChannel){
							// Bit CurrentCH-1 of each mask: with CurrentCH 3 and coverCH 0x4,
							// bVCover is true.
							bVCover = (coverCH > 0) ? ((coverCH>>(CurrentCH-1)&1) > 0) : false;
							bVLoss = (vlossCH > 0) ? ((vlossCH>>(CurrentCH-1)&1) > 0) : false;
							mySurfaceView.reDraw(bitmap793[chId], rectf, bVCover, bVLoss, false); // isRecord
						}
					}else{									
						// Bits 0..3 map to quad slots 0..3: vlossCH 0x2 marks only slot 1 as lost.
						bVCover793[0] = (coverCH > 0) ? ((coverCH&0x1) > 0) : false;
						bVCover793[1] = (coverCH > 0) ? ((coverCH&0x2) > 0) : false;
						bVCover793[2] = (coverCH > 0) ? ((coverCH&0x4) > 0) : false;
						bVCover793[3] = (coverCH > 0) ? ((coverCH&0x8) > 0) : false;
						bVLoss793[0] = (vlossCH > 0) ? ((vlossCH&0x1) > 0) : false;
						bVLoss793[1] = (vlossCH > 0) ? ((vlossCH&0x2) > 0) : false;
						bVLoss793[2] = (vlossCH > 0) ? ((vlossCH&0x4) > 0) : false;
						bVLoss793[3] = (vlossCH > 0) ? ((vlossCH&0x8) > 0) : false;
						
						mySurfaceView.reDraw(bitmap793, rectf793, bVCover793, bVLoss793); // Cover / Loss
						
						// snapshot
						if(buffer_decodedimage_flag[chId]){
							buffer_decodedimage_flag[chId] = false;
							pendingSnapshot793--;
							if(!(bVCover793[chId] || bVLoss793[chId]) && chkSnapshotDir()){
								// For example, title Lobby, subChannel 2 and snapshotSeq 7 give
								// Lobby-CH2-00007.jpg in the snapshot folder.
								String fileName = SDCardDir + "/EagleEyes/snapshot/"+ VideoTitle + "-CH" + subChannel + "-" + DecFormat.format(snapshotSeq) + ".jpg";
								int nRtn = mDecoderLib.DecoderSaveJpg(0, fileName, buffer_decodedimage);
								if(nRtn > 0){
									snapshotInfo += " #" + snapshotSeq;
									// The success toast waits for the last pending channel, while
									// a failed save reports at once.
									if(pendingSnapshot793 <1) showSnapshotOK();
									snapshotSeq++;
								}else{
									showSnapshotFail();
								}
							}
						}
					}
				}
			}
			else{
				buffer_decodedimage = mDecoderLib.DecoderDecode(0, bitstreamBuf, buflen); // use main view
				if(buffer_decodedimage != null){
					buffer_decodedimage.position(0);
					intBuffer = buffer_decodedimage.asIntBuffer();									
					bitmap.copyPixelsFromBuffer(intBuffer);
					// A split view with any cover or loss bit unpacks all 16 tile flags, bit i for
					// channel i+1, and uses the split-aware reDraw with bVideoDispCH.
					if( CurrentCH > 16 && (coverCH > 0 || vlossCH > 0) ){
						for(int i=0; i<16; i++){
							bVCoverCut[i] = (coverCH > 0) ? ((coverCH>>(i)&1) > 0) : false;	
							bVLossCut[i] = (vlossCH > 0) ? ((vlossCH>>(i)&1) > 0) : false;	
						}
						mySurfaceView.reDraw(bitmap, rectf, bVCoverCut, bVLossCut, CurrentCH, bVideoDispCH); // Cut
					}else{
						// Camera Main View or  DVR 1~16CH
						bVCover = (coverCH > 0) && (CurrentCH<=16) ? (((coverCH>>(CurrentCH-1)&1) > 0) && (videoDisplayCH > 0)) : false;
						bVLoss = (vlossCH > 0) && (CurrentCH<=16) ? (((vlossCH>>(CurrentCH-1)&1) > 0) && (videoDisplayCH > 0)) : false;
						boolean bRecord = (!IsDVR && recordCH > 0) && (CurrentCH<=16) ? ((recordCH>>(CurrentCH-1)&1) > 0) : false;
						mySurfaceView.reDraw(bitmap, rectf, bVCover, bVLoss, bRecord);
					}
				}
	    	}

		    if(DevInfoFlag){
		    	showLiveInfo();
		    }
		   
		    if(!IsDVR){
		    	showCamOSD();
		    }
		    
		    // Counted after drawing; the frame-rate tick reads the difference.
		    cnt++;
	    }
	}

	public void GetErrorCB(int iMsg, int iResponseCode)
	{
		// Stores the code first so that onDestroy's wait loops see it. 0 is success, -1 login
		// failure, -2 disconnection, -3 a media option whose iResponseCode is 1 video, 2 audio or
		// 3 both, and -4 is forwarded as 105; onDestroy waits for -6 after logout.
		mMsg = iMsg;
		if(iMsg == 0)
		{		
			if (FirstLoginFlag) 
			{
				FirstLoginFlag = false;	
				showErrorCBLog(101);

				PollStreaming();
			}
		}
		else if(iMsg == -1)
		{
			showErrorCBLog(102);
		}
		else if(iMsg == -2)
		{
			showErrorCBLog(103);
		} else if (iMsg == -3) {
			showErrorCBLog(104);
			switch (iResponseCode) {
				case 1:
					Log.i(TAG3, "AVC_CALLBACK_AVOPTION => MEDIA_TYPE_VIDEO");
					break;

				case 2:
					Log.i(TAG3, "AVC_CALLBACK_AVOPTION => MEDIA_TYPE_AUDIO");
					break;

				case 3:
					Log.i(TAG3, "AVC_CALLBACK_AVOPTION => MEDIA_TYPE_AV");
					break;

				default:
					break;
			}

		}else if(iMsg == -4){
			showErrorCBLog(105);
		}	
		else{
			Log("KKKKK GetErrorCB iMsg = " + iMsg + ", iResponseCode = " + iResponseCode );
		}
	}
	
	public void GetAudioCB()
	{
		try{
	    	// duplicate shares the bytes but keeps its own position, so reading does not move
	    	// audiostreamBuf; a new array per chunk is handed over through AudioData.
	    	AudioByteBuf = audiostreamBuf.duplicate();
	    	AudioData=new byte[audioLen];
			AudioByteBuf.get(AudioData,0,audioLen);
        }catch(Exception e)
		{e.printStackTrace();}		
	}
	

	/**
	 * Pumps playback: every 30 ms it ticks handlerLiveAudio, which plays any chunk waiting in
	 * AudioData on the UI thread; it runs until onDestroy clears PlayAudioFlag.
	 */
	private void startAudioThread() {
        new Thread(new Runnable() {
			public void run() {
	            try {
	            	PlayAudioFlag = true;
	                while (PlayAudioFlag) {
	                	handlerLiveAudio.sendEmptyMessage(0);
	                	Thread.sleep(30);
	                }
	                return;
	            } catch (Exception e) {
	            }
			 }
        }).start();
    }
	
	
	/**
	 * This and the helpers below only post a code to myMessageHandler, so view changes asked for
	 * by callbacks and worker threads run on the UI thread.
	 */
	private void showErrorCBLog(int ERROR_INDEX)
	{
		Message message = new Message();
		message.what = ERROR_INDEX;
		myMessageHandler.sendMessage(message);
	}

	
	private void hideLoadingDialog(){
		Message message = new Message();
		message.what = 6;
		myMessageHandler.sendMessage(message);
	}
	
	private void showSubChannel(){
		Message message = new Message();
		message.what = 3;
		myMessageHandler.sendMessage(message);	
	}
	
	private void showLiveInfo(){
		Message message = new Message();
		message.what = 0;
		myMessageHandler.sendMessage(message);	
	}
	
	private void showCamOSD(){
		Message message = new Message();
		message.what = 7;
		myMessageHandler.sendMessage(message);	
	}
	
	private void showSnapshotOK(){
		Message message = new Message();
		message.what = 201;
		myMessageHandler.sendMessage(message);	
	}
	
	private void showSnapshotFail(){
		Message message = new Message();
		message.what = 202;
		myMessageHandler.sendMessage(message);	
	}
	
	private void GetFrameRate(){
		Message message = new Message();
		message.what = 1;
		myMessageHandler.sendMessage(message);
	}
	
	
	
	/**
	 * The info and channel panels exclude each other: opening one calls the other's toggle, which
	 * finds its flag set and just closes it, so the calls never loop.
	 */
	private void clickDevInfo(){
		DevInfoFlag = DevInfoFlag ? false : true;
		if(DevInfoFlag){
			tlStreamingInfo.setVisibility(View.VISIBLE);
			// can't open 2 panel
			if(DvrCHFlag){
				clickDvrCH();
			}
		}else{
			tlStreamingInfo.setVisibility(View.GONE);
		}
	}

	private void clickDvrCH(){
		DvrCHFlag = DvrCHFlag ? false : true;
		if(DvrCHFlag){
			tlDvrCHPanel.setVisibility(View.VISIBLE);
			// can't open 2 panel
			if(DevInfoFlag){
				clickDevInfo();
			}
		}else{
			tlDvrCHPanel.setVisibility(View.GONE);
		}
	}
	
	/**
	 * chId 1..16 shows one channel, while 17..19 choose the 4, 9 and 16 splits; either way the
	 * channel panel closes.
	 */
	private void setDVRCH(int chId)
	{
		touchDwonResponse();
		tlDvrCHPanel.setVisibility(View.GONE); // hide panel
		DvrCHFlag = false;
		if(chId<=16){
			// Leaving a split for one channel records the split so the back key can return to it.
			if(CurrentCH>16){
				CutTouchToChFlag = true;
				tmpCurrentCut = CurrentCH;
				if(!Dvr793Flag) tmpCurrentCH = CurrentCH;
			}
			// MPEG-4 streams switch through the serial command task, and other formats through the
			// native video_ch parameter.
			if(VideoFormat.equals("mpeg4")){
				setdvrchtask = new SetDvrChTask();
				setdvrchtask.execute(chId);
			}else{
				Log.i(TAG, "setDVRCH => " + chId);
				SetParameter(1, "video_ch", "" + chId);
			}
			if(Dvr793Flag){
				Dvr793SingleCHFlag = true;
				DvrSingleCH = chId;
			}
			showBBarCmdAnimation();
		}else{
			// A quad device's 4-split asks for all four channels natively and returns to the 2x2
			// layout.
			if(Dvr793Flag && chId==17){			
				SetParameter(1, "video_ch", "1 2 3 4");
				Dvr793SingleCHFlag = false;
				CutTouchToChFlag = false;
			}else{
				// Other splits reset video_ch to 0 and send the serial split command unless it is
				// the split just left; tmpCurrentCH is then cleared.
				SetParameter(1, "video_ch", "0");
				if(chId != tmpCurrentCH){
					Log.d(TAG, "SetCutTask() => " + chId);
					setdvrchtask = new SetDvrChTask();
					setdvrchtask.execute(chId);
				}
				tmpCurrentCH = 0;
				CutTouchToChFlag = false;
			}
		}
	}

	
	private void setAudioCH(int chId)
	{
		touchDwonResponse();
		tlDvrCHPanel.setVisibility(View.GONE); // hide panel
		DvrCHFlag = false;
		// Nothing changes when audio is off, the id is above 16 or the channel is already
		// selected; the panel still closes.
		if(!AudioEnable || chId>16 || CurrentAudioCH == chId){
			return;
		}
		Log.i(TAG3, "setAudioCH => " + chId);
		CurrentAudioCH = chId;
		updateAudioCH();
		SetParameter(1, "audio_ch", "" +  chId);
		showBBarCmdAnimation();
		
	}
	
	private void updateAudioCH(){
		// The selected channel gets the _s image and the others the plain one; only buttons that
		// initDVR_CH_Panel bound are touched.
		if(myAudioChNum>=1) btnAudiCh1.setBackgroundResource(CurrentAudioCH == 1 ? R.drawable.audio1_s : R.drawable.audio1);
		if(myAudioChNum>=2) btnAudiCh2.setBackgroundResource(CurrentAudioCH == 2 ? R.drawable.audio2_s : R.drawable.audio2);
		if(myAudioChNum>=3) btnAudiCh3.setBackgroundResource(CurrentAudioCH == 3 ? R.drawable.audio3_s : R.drawable.audio3);
		if(myAudioChNum>=4) btnAudiCh4.setBackgroundResource(CurrentAudioCH == 4 ? R.drawable.audio4_s : R.drawable.audio4);
	}
	
	/**
	 * Plays the command-sent indicator: the thread posts ticks 500 ms apart while the Handler
	 * moves BBarCmdAnimationIndex through 0..4 (frames 1, 2, 3, 1, then hidden). The loop ends
	 * once the Handler has moved past the hide tick, and the index is then reset.
	 */
	private void showBBarCmdAnimation(){
		new Thread(new Runnable() {
			public void run() {
	            try {	
		        	while(BBarCmdAnimationIndex < 5){
	                	showBBarCmdAnimationHandler.sendEmptyMessage(0);
	                	Thread.sleep(500);
	                }
	                BBarCmdAnimationIndex = 0;
	                return;
	            } catch (Exception e) {
	            }
			 }
        }).start();
	}
	
	/** Determine the space between the first two fingers */
	private float spacing(MotionEvent event) {
	    // Straight-line distance between pointers 0 and 1: fingers at (0, 0) and (30, 40) are 50
	    // px apart.
	    float x = event.getX(0) - event.getX(1);
	    float y = event.getY(0) - event.getY(1);
	    return FloatMath.sqrt(x * x + y * y);
	}
 
	/** Calculate the mid point of the first two fingers */
	private void midPoint(PointF point, MotionEvent event) {
	    // Average of the first two pointers: (0, 0) and (30, 40) give (15, 20).
	    float x = event.getX(0) + event.getX(1);
	    float y = event.getY(0) + event.getY(1);
	    point.set(x / 2, y / 2);
	}
	
	/**
	 * Sends one move command for codes 20..27 and clears touchDownFlag. GestureMove stays set only
	 * for DVR channels on P-D or P-P, which get a stop after 200 ms and a flag release 400 ms
	 * later; all other cases clear it at once.
	 */
	private void dropPTZ(int directIndex){
		GestureMove = true;
		switch(directIndex){
			case 20: // Move LeftUp
				setPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_UP);
				break;
			case 21: // Move RightUp
				setPtzCommand(PelmetraLib.PTZ_MOVE_RIGHT_UP);
				break;
			case 22: // Move LeftDown
				setPtzCommand(PelmetraLib.PTZ_MOVE_LEFT_DOWN);
				break;
			case 23: // Move RightDown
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
		}
		touchDownFlag = false;
		
		if(!IsDVR){
			GestureMove = false;
			return;
		} 
		// The protocol comes from the channel's table entry, so myDvrProtocol must cover
		// CurrentCH.
		String protocol = myDvrProtocol[CurrentCH-1];
		if(!protocol.equals("P-D") && !protocol.equals("P-P")){
			GestureMove = false;
		}else{
			new Thread(new Runnable() {
				public void run() {
	                try {
				        	Thread.sleep(200);
				        	stopPelcoCmdHandler.sendEmptyMessage(0);
				        Thread.sleep(400);
				        	releaseMoveFlagHandler.sendEmptyMessage(0);
	                } catch (Exception e) {
	                }
				 }
	        }).start();
		}
	}
	
	/**
	 * Binds the PTZ controls: IR and digital PTZ buttons get only a click listener, and presets
	 * get click, long-click and pressed-image listeners. Cameras show their bar at once, while
	 * DVRs wait for the sub-channel update.
	 */
	private void initPtzControlPanel(){
		
	    hsvBbarPreset = (HorizontalScrollView)findViewById(R.id.hsvBbarPreset);
		llHotPoint = (LinearLayout)findViewById(R.id.llHotPoint);
		llZoomMax = (LinearLayout)findViewById(R.id.llZoomMax);
	    llZoomInMore = (LinearLayout)findViewById(R.id.llZoomInMore);
	    llZoomOutMore = (LinearLayout)findViewById(R.id.llZoomOutMore);
	    
		btnPtzZoomIn = (Button)findViewById(R.id.btnPtzZoomIn);
		btnPtzZoomIn.setOnClickListener(clickPtzBtn);
		btnPtzZoomIn.setOnTouchListener(touchBBar);
		btnPtzZoomOut = (Button)findViewById(R.id.btnPtzZoomOut);
		btnPtzZoomOut.setOnClickListener(clickPtzBtn);
		btnPtzZoomOut.setOnTouchListener(touchBBar);
		btnPtzFocusNear = (Button)findViewById(R.id.btnPtzFocusNear);
		btnPtzFocusNear.setOnClickListener(clickPtzBtn);
		btnPtzFocusNear.setOnTouchListener(touchBBar);
		btnPtzFocusFar = (Button)findViewById(R.id.btnPtzFocusFar);
		btnPtzFocusFar.setOnClickListener(clickPtzBtn);
		btnPtzFocusFar.setOnTouchListener(touchBBar);
		btnPtzAutoTracking = (Button)findViewById(R.id.btnPtzAutoTracking);
		btnPtzAutoTracking.setOnClickListener(clickPtzBtn);
		btnPtzAutoTracking.setOnTouchListener(touchBBar);
		btnPtzShowPreset = (Button)findViewById(R.id.btnPtzShowPreset);
		btnPtzShowPreset.setOnClickListener(clickPtzBtn);
		btnPtzShowPreset.setOnTouchListener(touchBBar);
		btnPtzAutoPan = (Button)findViewById(R.id.btnPtzAutoPan);
		btnPtzAutoPan.setOnClickListener(clickPtzBtn);
		btnPtzAutoPan.setOnTouchListener(touchBBar);
		btnPtzSmartZoom = (Button)findViewById(R.id.btnPtzSmartZoom);
		btnPtzSmartZoom.setOnClickListener(clickPtzBtn);
		btnPtzSmartZoom.setOnTouchListener(touchBBar);
		btnPtzSmartZoom10 = (Button)findViewById(R.id.btnPtzSmartZoom10);
		btnPtzSmartZoom10.setOnClickListener(clickPtzBtn);
		btnPtzSmartZoom10.setOnTouchListener(touchBBar);
		btnPtzIRControl = (Button)findViewById(R.id.btnPtzIRControl);
		btnPtzIRControl.setOnClickListener(clickPtzBtn);
		btnPtzDPTZ = (Button)findViewById(R.id.btnPtzDPTZ);
		btnPtzDPTZ.setOnClickListener(clickPtzBtn);
		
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
		
		
		if(PTZ_Support && IsCamPTZ){
			showBbarPan(true);
		}
		
	}
	
	private int getVisible(boolean show){
		return (show) ? View.VISIBLE : View.GONE;
	}
	
	/**
	 * Shows each PTZ button only when the current channel's table entry allows it, then lets
	 * showDPTZ_Btns override zoom, preset and auto-pan visibility, so that call has to come last.
	 */
	private void showBbarPan(boolean showFlag){	
		
		if(showFlag){
			btnPtzZoomIn.setVisibility(getVisible(myPtzZoom[CurrentCH-1]));
			btnPtzZoomOut.setVisibility(getVisible(myPtzZoom[CurrentCH-1]));
			btnPtzFocusNear.setVisibility(getVisible(myPtzFocus[CurrentCH-1]));
			btnPtzFocusFar.setVisibility(getVisible(myPtzFocus[CurrentCH-1]));
			btnPtzAutoTracking.setVisibility(getVisible(myPtzAutoTrack[CurrentCH-1]));
			btnPtzShowPreset.setVisibility(getVisible(myPtzPreset[CurrentCH-1]));
			btnPtzAutoPan.setVisibility(getVisible(myPtzAutoPan[CurrentCH-1]));
			btnPtzSmartZoom.setVisibility(getVisible(myPtzSmartZoom[CurrentCH-1]));
			btnPtzSmartZoom10.setVisibility(getVisible(myPtzSmartZoom10[CurrentCH-1]));
			// IR Control
			btnPtzIRControl.setVisibility(getVisible(myPtzIRControl[CurrentCH-1]));
			btnPtzIRControl.setBackgroundResource(myPtzIRControlOn[CurrentCH-1] ? R.drawable.bbar_ircontrol_on : R.drawable.bbar_ircontrol_off);	
			// Record 10 Sec.
			btnRecord10.setVisibility(getVisible(myRecord10[CurrentCH-1]));
			// DPTZ 
			btnPtzDPTZ.setVisibility(getVisible(myPtzDPTZ[CurrentCH-1]));
			showDPTZ_Btns(CurrentCH);			
			hsvBbarBtns.setVisibility(View.VISIBLE);
		}else{
			// Hiding also removes the preset bar.
			releasePtzBtns();
			hsvBbarPreset.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Null checks, because the PTZ panel is never built for guests or for cameras without PTZ.
	 */
	private void releasePtzBtns(){
		if(btnPtzZoomIn != null) btnPtzZoomIn.setVisibility(View.GONE);
		if(btnPtzZoomOut != null) btnPtzZoomOut.setVisibility(View.GONE);
		if(btnPtzFocusNear != null) btnPtzFocusNear.setVisibility(View.GONE);
		if(btnPtzFocusFar != null) btnPtzFocusFar.setVisibility(View.GONE);
		if(btnPtzAutoTracking != null) btnPtzAutoTracking.setVisibility(View.GONE);
		if(btnPtzShowPreset != null) btnPtzShowPreset.setVisibility(View.GONE);
		if(btnPtzAutoPan != null) btnPtzAutoPan.setVisibility(View.GONE);
		if(btnPtzSmartZoom != null) btnPtzSmartZoom.setVisibility(View.GONE);
		if(btnPtzSmartZoom10 != null) btnPtzSmartZoom10.setVisibility(View.GONE);
		if(btnPtzIRControl != null) btnPtzIRControl.setVisibility(View.GONE);
		if(btnPtzDPTZ != null) btnPtzDPTZ.setVisibility(View.GONE);
	}
	
	private void setPtzCommand(int CmdId)
	{
		// Move commands get a directional arrow, and every other command the generic sent
		// indicator.
		if(CmdId >= PelmetraLib.PTZ_MOVE_LEFT_UP && CmdId <= PelmetraLib.PTZ_MOVE_DOWN){
			showPtzMoveAnimation(CmdId);
		}else{
			showBBarCmdAnimation();
		}
		setptzcmdtask = new SetPtzCmdTask();
		setptzcmdtask.execute(CmdId);
	}

	/**
	 * The folder and then its subfolder are created one level at a time, since mkdir does not
	 * create missing parents; it returns false only when storage is reported as removed.
	 */
	private boolean chkSnapshotDir(){
		boolean RtnFlag = true;
		
		if (Environment.getExternalStorageState().equals("removed")){
			PelmetraLib.showToast(LiveJNILib.this, "No SD-Card.");
			RtnFlag = false;
		}else{
			File file = new File(SDCardDir + "/EagleEyes");
	        if(!file.exists()){
	           file.mkdir();
	        }   
	 		File sdcarddir = new File(SDCardDir + "/EagleEyes/snapshot");
	 		if (!sdcarddir.exists()){
	 			sdcarddir.mkdir();
	 		}	
		}
		return RtnFlag;
	}
	
	// Snapshot
	private void setSnapshotBmp()
	{
		String CHStr = "";
		// Nothing is saved before the first frame has been decoded.
		if(buffer_decodedimage == null){
			return;
		}
		
		if(!chkSnapshotDir()){
			return;
		}
		
		// Quad view: four requests are armed, and GetBitsCB saves each channel's next decoded
		// frame.
		if(Dvr793Flag && !Dvr793SingleCHFlag){
			pendingSnapshot793 = 4;
			snapshotInfo = "";
			for(int i=0; i<4; i++){
				buffer_decodedimage_flag[i] = true; // saved on next decoded frame of each channel
			}
		}else{
			// A covered or lost picture is skipped without any message.
			if(bVCover || bVLoss){
				return;
			}
			// The channel suffix is added only for a single DVR channel, not for splits or
			// cameras.
			if(IsDVR && CurrentCH <= 16){
				CHStr = "-CH" + subChannel;
			}
			String fileName = SDCardDir + "/EagleEyes/snapshot/"+ VideoTitle + CHStr + "-" + DecFormat.format(snapshotSeq) + ".jpg";
			int nRtn = mDecoderLib.DecoderSaveJpg(0, fileName, buffer_decodedimage);

			if(nRtn > 0){	
				PelmetraLib.showToast(LiveJNILib.this, getString(R.string.snapshot) + " #" + snapshotSeq);
				snapshotSeq++;
			}else{
				PelmetraLib.showToast(LiveJNILib.this, R.string.snapshotFailed);
			}
		}
	}
	
	/**
	 * Clearing showPtzPresetFlag also ends the preset timer thread's loop.
	 */
	private void hidePtzPreset(){
		hsvBbarBtns.setVisibility(View.VISIBLE);
		hsvBbarPreset.setVisibility(View.GONE);
		showPtzPresetFlag = false;
		showPtzPresetTimer = 0;
	}
	
	private void showPtzPreset(){

		//
		showPtzPresetFlag = true;
		showPtzPresetTimer = 30;										// 6 seconds
		hsvBbarPreset.setVisibility(View.VISIBLE);			
		hsvBbarBtns.setVisibility(View.GONE);	
		
		// The thread ticks every 200 ms: message 0 decrements the timer on the UI thread, and once
		// the thread reads 0 or less it posts 1 to hide the bar and stops. A preset touch hides
		// the bar earlier and ends the loop through the flag.
		new Thread(new Runnable() {
			public void run() {
	            try {	
			        while (showPtzPresetFlag) {
			        	// check timer;
			        	Thread.sleep(200);
			        	if(showPtzPresetTimer <= 0){
			        		Message m = new Message();
			        		m.what = 1;
			        		handlerShowPtzPreset.sendMessage(m);
			        		return;
			        	}else{
			        		Message m = new Message();
			        		m.what = 0;
			        		handlerShowPtzPreset.sendMessage(m);
			        	}
			        }
			        return;
	            } catch (Exception e) {
	            }
			 }
        }).start();
		
	}
	
	private Handler handlerShowPtzPreset = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				// count;
				showPtzPresetTimer--;
			}else{
				hidePtzPreset();
			}
		}
	};
	
	
	
	/**
	 * Waits 800 ms on the calling thread before it queues the zoom-max command; touchView calls it
	 * after starting the animation and any hot-point task.
	 */
	private void SetPtzZoomMax(){
		try {
			Thread.sleep(800);
			setptzcmdtask = new SetPtzCmdTask();
			setptzcmdtask.execute(PelmetraLib.PTZ_ZOOM_MAX);				
		} catch (InterruptedException e) { }
	}
	
	/**
	 * One command per pinch, plus a magnifier icon shown for 2 s.
	 */
	private void SetPtzZoomInMore(){
		setptzcmdtask = new SetPtzCmdTask();
		setptzcmdtask.execute(PelmetraLib.PTZ_ZOOM_IN_MORE);	
		showZoomInMoreIcon();
	}
	
	private void SetPtzZoomOutMore(){
		setptzcmdtask = new SetPtzCmdTask();
		setptzcmdtask.execute(PelmetraLib.PTZ_ZOOM_OUT_MORE);
		showZoomOutMoreIcon();
	}
	
	/**
	 * Affects only channels with digital PTZ, and turns the local state off without any request to
	 * the device.
	 */
	private void setDPTZ_OFF(){
		if(myPtzDPTZ[CurrentCH-1]){
			myPtzDPTZOn[CurrentCH-1] = false;
			showDPTZ_Btns(CurrentCH);
		}
	}
	
	private void setDPTZ(){
		showBBarCmdAnimation();
		setDPTZTask = new SetDPTZTask();
		setDPTZTask.execute(CurrentCH);		
	}
	
	/**
	 * For channels with digital PTZ, zoom, preset and auto-pan buttons show only while it is on,
	 * and the channel's pan, tilt and zoom entries are set to the same state, which turns the
	 * gestures on or off with it.
	 */
	private void showDPTZ_Btns(int CH){
		if(myPtzDPTZ[CH-1]){
			int V = (myPtzDPTZOn[CH-1]) ? View.VISIBLE : View.GONE;
			btnPtzZoomIn.setVisibility(V);
			btnPtzZoomOut.setVisibility(V);
			btnPtzShowPreset.setVisibility(V);
			btnPtzAutoPan.setVisibility(V);
			btnPtzDPTZ.setBackgroundResource(myPtzDPTZOn[CH-1] ? R.drawable.bbar_dptz_on : R.drawable.bbar_dptz_off);			

			myPtzPan[CH-1] = myPtzTilt[CH-1] = myPtzZoom[CH-1] = myPtzDPTZOn[CH-1];
		}
	}
	
	/**
	 * Sends the manual-record request and shows the sent indicator; no reply is shown.
	 */
	private void setRecord10(){
		showBBarCmdAnimation();
		setRecord10Task = new SetRecord10Task();
		setRecord10Task.execute(0);
	}
	
	private void setIRControl(){
		showBBarCmdAnimation();
		setIRControlTask = new SetIRControlTask();
		setIRControlTask.execute(CurrentCH);
	}
	
	private SetIRControlTask setIRControlTask;
	/**
	 * Sends the IR change either to the camera config or, on a DVR, to channel CH; the value is 2
	 * while the local state is on and 0 while it is off. A non-200 reply or an exception gives
	 * null, which onPostExecute ignores without a message.
	 */
	private class SetIRControlTask extends AsyncTask<Integer, Integer, String> {
		int CH = 1;
		protected String doInBackground(Integer... params) {
			CH = params[0];
			String IRC = myPtzIRControlOn[CurrentCH-1] ? "2" : "0";
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/";
			if(IsCamPTZ){
				uriAPI += "user/Config.cgi?action=set&Camera.General.IRControl.Value=" + IRC;
			}else{
				// DVR IR Control
				uriAPI += "supervisor/DVR.cgi?action=avk&command=set&channel=" + CH + "&name=IRControl&value=" + IRC;
			}
			HttpGet httpRequest = new HttpGet(uriAPI); 
			httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
			String strResult = null;
			touchDwonResponse();
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				// if server reponse
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			}
			catch (Exception e)
			{
			}
			
			return strResult;
		}

        protected void onPostExecute(String strResult) {
        	if(strResult == null)
        		return;

            if(PelmetraLib.isErr(LiveJNILib.this, strResult)){

            }else{
            	// The local on/off state flips only after a 200 reply that PelmetraLib.isErr does
            	// not reject. A failed request leaves it unchanged.
            	myPtzIRControlOn[CH-1] = !myPtzIRControlOn[CH-1]; // toggle
        		btnPtzIRControl.setBackgroundResource(myPtzIRControlOn[CurrentCH-1] ? R.drawable.bbar_ircontrol_on : R.drawable.bbar_ircontrol_off);
            }
        }
    }
	
	private SetDPTZTask setDPTZTask;
	/**
	 * Asks the camera for the opposite of the current digital PTZ state: OFF while on, ON while
	 * off.
	 */
	private class SetDPTZTask extends AsyncTask<Integer, Integer, String> {
		int CH = 1;
		protected String doInBackground(Integer... params) {
			CH = params[0];
			String DPTZ = myPtzDPTZOn[CurrentCH-1] ? "OFF" : "ON";
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/";
			if(IsCamPTZ){
				uriAPI += "user/Config.cgi?action=set&Camera.DPTZ=" + DPTZ;
			}
			HttpGet httpRequest = new HttpGet(uriAPI); 
			httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
			String strResult = null;
			touchDwonResponse();
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				// if server reponse
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			}
			catch (Exception e)
			{
			}
			
			return strResult;
		}

        protected void onPostExecute(String strResult) {
        	if(strResult == null)
        		return;

            if(PelmetraLib.isErr(LiveJNILib.this, strResult)){

            }else{
            	// The local on/off state flips only after a 200 reply that PelmetraLib.isErr does
            	// not reject, and then the button set is redrawn.
            	myPtzDPTZOn[CH-1] = !myPtzDPTZOn[CH-1]; // toggle
            	showDPTZ_Btns(CH);
            }
        }
    }
	
	private SetRecord10Task setRecord10Task;
	/**
	 * One GET that enables manual recording; the reply is not examined.
	 */
	private class SetRecord10Task extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... params) {
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Config.cgi?action=set&Camera.Record.Manual.Enable=ON";
			HttpGet httpRequest = new HttpGet(uriAPI); 
			httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
			String strResult = null;
			touchDwonResponse();
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				// if server reponse
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}
			}
			catch (Exception e)
			{
			}
			
			return strResult;
		}

        protected void onPostExecute(String strResult) {

        }
    }
	
	/**
	 * The icon is placed by padding relative to the picture centre and hidden 2 s later through
	 * hideZoomInMoreIconHandler.
	 */
	private void showZoomInMoreIcon(){
		llZoomInMore.setPadding((int)rectf.centerX()-42, (int)rectf.centerY()-38, 0, 0);
		ivZoomInMore.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
	                try {
				        	Thread.sleep(2000);
				        	hideZoomInMoreIconHandler.sendEmptyMessage(0);
	                } catch (Exception e) {
	                }
				 }
	        }).start();
	}
	
	Handler hideZoomInMoreIconHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
	        	ivZoomInMore.setVisibility(View.GONE);
	        	super.handleMessage(msg);
		}
	};
	
	/**
	 * The zoom-out icon is placed the same way and also hidden after 2 s.
	 */
	private void showZoomOutMoreIcon(){
		llZoomOutMore.setPadding((int)rectf.centerX()-42, (int)rectf.centerY()-38, 0, 0);
		ivZoomOutMore.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			public void run() {
	                try {
				        	Thread.sleep(2000);
				        	hideZoomOutMoreIconHandler.sendEmptyMessage(0);
	                } catch (Exception e) {
	                }
				 }
	        }).start();
	}
		
	Handler hideZoomOutMoreIconHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
	        	ivZoomOutMore.setVisibility(View.GONE);
	        	super.handleMessage(msg);
		}
	};
	
	
	/**
	 * Seven ticks one second apart: the Handler places the icon at the hot point on tick 0, cycles
	 * frames 1, 2, 3, 2, 1, 2, and on tick 6 hides it and disarms touchDownFlag.
	 */
	private void showZoomMaxAnimation(){
		new Thread(new Runnable() {
			public void run() {
	            try {	
		        	while(ZoomMaxAnimationIndex < 7){
	                	showZoomMaxAnimationHandler.sendEmptyMessage(0);
			        	Thread.sleep(1000);
	                }
	                ZoomMaxAnimationIndex = 0;
	                return;
	            } catch (Exception e) {
	            }
			 }
        }).start();
	}
	
	Handler showZoomMaxAnimationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch(ZoomMaxAnimationIndex){
				case 0:
					// The hot point is read here, when the first tick runs, not when the animation
					// was started.
					llZoomMax.setPadding(HotPointX-32, HotPointY-32, 0, 0);
					ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_1);
					ivZoomMaxAnimation.setVisibility(View.VISIBLE);
					break;
					
				case 1:
					ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_2);
					break;
					
				case 2:
					ivZoomMaxAnimation.setImageResource(R.drawable.zoom_max_animation_3);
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
	
	Handler showBBarCmdAnimationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Placed from the picture's bottom-right corner on every tick, so it follows layout
			// changes during the animation.
			llAnimation.setPadding((int)rectf.right-78, (int)rectf.bottom-76, 0, 0);
			switch(BBarCmdAnimationIndex){
				case 0:
					ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
					ivBBarCmdAnimation.setVisibility(View.VISIBLE);
					break;
					
				case 1:
					ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation2);
					break;
					
				case 2:
					ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation3);
					break;
					
				case 3:
					ivBBarCmdAnimation.setImageResource(R.drawable.bbar_cmd_animation1);
					break;
					
				case 4:
					ivBBarCmdAnimation.setVisibility(View.GONE);
					break;
			}

			BBarCmdAnimationIndex++;
	       	super.handleMessage(msg);
		}
	};
	
	
	/**
	 * The command id travels as msg.what; the arrow shows at once and the hide handler removes the
	 * same arrow 3 s later.
	 */
	private void showPtzMoveAnimation(int CmdId){
		new Thread(new Runnable() {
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
	        }).start();
	}
	
	
	Handler showPtzMoveAnimationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
	        	showPtzMoveIcon(msg.what);
	       	 super.handleMessage(msg);
		}
	};
	
	Handler hidePtzMoveAnimationHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
	        	hidePtzMoveIcon(msg.what);
	       	 super.handleMessage(msg);
		}
	};
	
	private void showPtzMoveIcon(int ZoomPtzMoveAnimationIndex){
		int S = 40;
		int s = 4;
		// T and L centre a 40 px span on the picture's height and width: a 360 px tall picture
		// gives T = (360 - 40) / 2 = 160. s is a 4 px inset from the edges.
		int T = (((int)(rectf.bottom-rectf.top) - S)/2);
		int L = (((int)(rectf.right-rectf.left) - S)/2);
		 
		// Ids other than 20..27 show nothing.
		switch(ZoomPtzMoveAnimationIndex){
			case 20: // Move LeftUp
				llZoomMoveLeftUp.setPadding((int)rectf.left+s, (int)rectf.top+s, 0, 0);
				ivZoomMoveLeftUp.setVisibility(View.VISIBLE);
				break;
				
			case 21: // Move RightUp
				llZoomMoveRightUp.setPadding((int)rectf.right-S, (int)rectf.top+s, 0, 0);
				ivZoomMoveRightUp.setVisibility(View.VISIBLE);
				break;
				
			case 22: // Move LeftDown
				llZoomMoveLeftDown.setPadding((int)rectf.left+s, (int)rectf.bottom-S, 0, 0);
				ivZoomMoveLeftDown.setVisibility(View.VISIBLE);
				break;
				
			case 23: // Move RightDown
				llZoomMoveRightDown.setPadding((int)rectf.right-S, (int)rectf.bottom-S, 0, 0);
				ivZoomMoveRightDown.setVisibility(View.VISIBLE);
				break;
				
			case 24:
				llZoomMoveLeft.setPadding((int)rectf.left+s, (int)rectf.top+T, 0, 0);
				ivZoomMoveLeft.setVisibility(View.VISIBLE);
				break;
				
			case 25:
				llZoomMoveRight.setPadding((int)rectf.right-S, (int)rectf.top+T, 0, 0);
				ivZoomMoveRight.setVisibility(View.VISIBLE);
				break;
				
			case 26:
				llZoomMoveUp.setPadding((int)rectf.left+L, (int)rectf.top+s, 0, 0);
				ivZoomMoveUp.setVisibility(View.VISIBLE);
				break;
				
			case 27:
				llZoomMoveDown.setPadding((int)rectf.left+L, (int)rectf.bottom-S, 0, 0);
				ivZoomMoveDown.setVisibility(View.VISIBLE);
				break;					
		}
		
		Log.d(TAG, "showPtzMoveIcon =>" + ZoomPtzMoveAnimationIndex);
	}
	
	private void hidePtzMoveIcon(int ZoomPtzMoveAnimationIndex){
		
		// Removes only the arrow named by the id, so overlapping moves clear their own arrows.
		switch(ZoomPtzMoveAnimationIndex){
			case 20: // Move LeftUp
				ivZoomMoveLeftUp.setVisibility(View.GONE);
				break;
				
			case 21: // Move RightUp
				ivZoomMoveRightUp.setVisibility(View.GONE);
				break;
				
			case 22: // Move LeftDown
				ivZoomMoveLeftDown.setVisibility(View.GONE);
				break;
				
			case 23: // Move RightDown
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
		Log.d(TAG, "hidePtzMoveIcon " + ZoomPtzMoveAnimationIndex);
	}
	
	
	/**
	 * Gives the tap a 500 ms window: unless a second tap or a drag has cleared touchDownFlag by
	 * then, the handler sends the hot point and shows the marker. 2 s later the marker hides and
	 * the flag is cleared.
	 */
	private void waitforCloseHotPointFocus(){
		new Thread(new Runnable() {
			public void run() {
	                try {
				        	Thread.sleep(500);
				        	showHotPointIconHandler.sendEmptyMessage(0);
				        Thread.sleep(2000);
				        	hideHotPointIconHandler.sendEmptyMessage(0);
	                } catch (Exception e) {
	                }
				 }
	        }).start();
	}
	
	
	Handler showHotPointIconHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Acts only on single-channel views (CurrentCH 1..16) with no move in progress, and
			// disarms the flag either way.
			if(touchDownFlag && CurrentCH <= 16){
				if(!GestureMove){
					Log.e(TAG, "SetHotPoint()");
					SetHotPoint(); // Position			
					// show hot-point icon
					ivHotPointFocus.setVisibility(View.VISIBLE);				
					llHotPoint.setPadding(HotPointX, HotPointY, 0, 0);			
				}
				touchDownFlag = false;
			}
	       		super.handleMessage(msg);
		}
	};
	
	Handler hideHotPointIconHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
				ivHotPointFocus.setVisibility(View.GONE);
				touchDownFlag = false;
	       	super.handleMessage(msg);
		}
	};
	
	private void SetHotPoint() {
		sethotpointtask = new SetHotPointTask();
		sethotpointtask.execute(0);
	}

	private SetHotPointTask sethotpointtask;
	private class SetHotPointTask extends AsyncTask<Integer, Integer, String> {
		String errStr = "";
		protected String doInBackground(Integer... params) {
			// Turns the stored tap back into picture coordinates: x is made relative to the
			// picture's left edge, and both are shifted by 12 px. Cameras get the point with the
			// resolution BitmapWidth x BitmapHeight; DVR channels get serial data from
			// getDvrPtzHotPointStr with the channel's device id.
			int x = HotPointX - (int)rectf.left + 12;
			int y = HotPointY + 12;
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/";
			
			if(IsCamPTZ){
				uriAPI += "PTZ.cgi?action=set&info=coordinates&PointX=" + x + "&PointY=" + y + 
						"&Resolution=" + BitmapWidth + "x" + BitmapHeight;		
			}else{
				uriAPI += "Serial.cgi?";
				uriAPI += "action=write&device=SLAVE&channel=" + CurrentCH;
				uriAPI += "&data=" + PelmetraLib.getDvrPtzHotPointStr(x, y, BitmapWidth, BitmapHeight, myDvrDeviceId[CurrentCH-1]);
			}
			HttpGet httpRequest = new HttpGet(uriAPI); 
			httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
			String strResult = null;
			touchDwonResponse();
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				// if server reponse
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}else{
					// A non-200 reply or an exception becomes FAILED, with errStr shown as a
					// toast.
					strResult = "FAILED";
					errStr = httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase();
				}
			}
			catch (Exception e)
			{
				strResult = "FAILED";
				errStr = e.getMessage().toString();
			}
			
			return strResult;
		}

        protected void onPostExecute(String strResult) {
        	if(strResult.equals("FAILED")){
        		PelmetraLib.showToast(LiveJNILib.this, errStr);
        		return;
        	}

            if(PelmetraLib.isErr(LiveJNILib.this, strResult)){
            
            }else{
            	
            }
        }
    }
	
	private SetPtzCmdTask setptzcmdtask;
	private class SetPtzCmdTask extends AsyncTask<Integer, Integer, String> {
		int cmdId = 0;
		String errStr = "";
		/**
		 * Builds a Serial.cgi write. Cameras use device MASTER, id 1 and protocol NORMAL; DVR
		 * channels use SLAVE with the channel's protocol and device id. Auto pan adds
		 * instruct=move, and zoom max on a camera with digital PTZ on adds preset_type=zoom_max.
		 */
		protected String doInBackground(Integer... params) {
			cmdId = params[0];
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Serial.cgi?action=write";
			if(cmdId == PelmetraLib.PTZ_AUTO_PAN){
				uriAPI += "&instruct=move";
			}
			String protocol = "NORMAL";
			if(IsCamPTZ){
				int devId = 1;
				uriAPI += "&device=MASTER&data=" + PelmetraLib.getPtzCmdStr(cmdId, devId, protocol);
				if(cmdId == PelmetraLib.PTZ_ZOOM_MAX && myPtzDPTZOn[CurrentCH-1]){
					uriAPI += "&preset_type=zoom_max";
				}
			}else{
				protocol = myDvrProtocol[CurrentCH-1];
				int devId = myDvrDeviceId[CurrentCH-1];	
				uriAPI += "&device=SLAVE&channel=" + CurrentCH + "&data=" + PelmetraLib.getPtzCmdStr(cmdId, devId, protocol);
			}
			HttpGet httpRequest = new HttpGet(uriAPI); 
			httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
			String strResult = null;
			touchDwonResponse();
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				// if server reponse
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}else{
					strResult = "FAILED";
					errStr = "HTTP Error: " + httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase();
				}
			}
			catch (Exception e)
			{
				strResult = "FAILED";
				errStr = "HTTP Error: " + e.getMessage().toString();
			}
			
			return strResult;
		}

        protected void onPostExecute(String strResult) {
        	if(strResult.equals("FAILED")){
        		PelmetraLib.showToast(LiveJNILib.this, errStr);
        		return;
        	}

            // Only set-preset commands confirm success with a toast.
            if(PelmetraLib.isErr(LiveJNILib.this, strResult)){
            
            }else if(cmdId >= PelmetraLib.PTZ_SET_PRESET1 && cmdId <= PelmetraLib.PTZ_SET_PRESET6){
            	PelmetraLib.showToast(LiveJNILib.this, R.string.setPresetOk);
            }
        }
    }
	
	private SetDvrChTask setdvrchtask;
	private class SetDvrChTask extends AsyncTask<Integer, Integer, String> {
		String errStr = "";
		String setCmdStr = "";
		protected String doInBackground(Integer... params) {
			int chId = params[0];
			// chId indexes PelmetraLib.DVR_COM and DVR_COM_STR, 1..19 as passed by setDVRCH. The
			// bytes in the data are separated by %20, the URL-encoded space.
			String cmdStr = "02%20" + PelmetraLib.DVR_COM[chId] + "%2000";
			String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/Serial.cgi?action=write&device=MASTER&data=" + cmdStr;
		    HttpGet httpRequest = new HttpGet(uriAPI); 
			httpRequest.addHeader("Authorization", "Basic " + VideoAuth);
			String strResult = null;

			setCmdStr = "Set " + PelmetraLib.DVR_COM_STR[chId];
			try
			{
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
				// if server reponse
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					strResult = EntityUtils.toString(httpResponse.getEntity());
				}else {
					errStr = "HTTP Error: " + httpResponse.getStatusLine().getStatusCode() + " " + httpResponse.getStatusLine().getReasonPhrase();
					strResult = "FAILED";
				}
			}
			catch (Exception e)
			{
				errStr = "HTTP Error: " + e.getMessage().toString();
				strResult = "FAILED";
			}
			
			return strResult;
		}

        /**
         * A failure opens the error dialog, whose OK button closes the live view.
         */
        protected void onPostExecute(String strResult) {
        	if(strResult.equals("FAILED")){
        		LoginErrorHandle(R.string.errCommand, errStr);
        	}else if(PelmetraLib.isErr(LiveJNILib.this, strResult)){
            
            }else{
            	Log.d(TAG, setCmdStr + " OK.");
            }
        }
    }
	
	/**
	 * Implemented in liveclientjni; every call here passes type 1.
	 */
	public native int Login(int type, String user, String password, String url, String channels);
	public native void Logout(int type, int reason);
	public native void Init(ByteBuffer bitstreamBuffer, ByteBuffer audiostreamBuffer);
	public native void SetParameter(int type, String paramName, String value);
	public native void Exit();
	
	private void PollStreaming()
	{
		new Thread(new Runnable(){
			public void run() {
				try {
					// Started by the first success callback; the alarm channel switch waits one
					// second after it.
					Thread.sleep(1000);
					Log.i(TAG, "TriggerChannel = " + TriggerChannel);
					if(TriggerChannel>0){
						// setDVRCH touches the views, so it runs on the UI thread
						runOnUiThread(new Runnable() {
							public void run() {
								setDVRCH(TriggerChannel);
							}
						});
					}
					// While the info panel is open, this posts a frame-rate update each second.
					// The loop ends once onDestroy sets StopPollFlag, or through an exception.
					while(!StopPollFlag) {
						if(DevInfoFlag){
							GetFrameRate();
						}
						Thread.sleep(1000);
					}

				} catch (Exception e) {
					Log.e("PollStreaming() ", e.getMessage().toString());
				}
		 }
	 }).start();
	}
		
	// Message dialog for fail login
	private void LoginErrorHandle(int title, String alarmStr) {	
        // The dialog is shown only while the activity is not finishing; setCancelable(false) means
        // only OK, which closes the activity, dismisses it.
        if (!isFinishing()) {
	        new AlertDialog.Builder(LiveJNILib.this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle(title) 
			.setMessage(alarmStr)
			.setCancelable(false)		
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// finsh
					LiveJNILib.this.finish();
				}
			})
	        .show();		
        }else {
        	Log("ZZZZZZZZZZZZZZZZ LoginErrorHandle is not finishing.");
        }
		
	}

	/**
	 * Prints to standard output rather than through android.util.Log.
	 */
	private void Log(String s){
		System.out.println(s); 
	}
	
	/**
	 * A 20 ms buzz; mVibrator is obtained in onCreate only under the same flag that guards it
	 * here.
	 */
	private void touchDwonResponse(){
		if(VibratorSupportFlag) 
			mVibrator.vibrate(20);
	}
	
	@Override
    protected void onPause(){
		super.onPause();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event)
  	{
		// Back first closes the info panel, then the channel panel, then returns from a
		// tile-picked channel to its split; only when none applies does the default handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(DevInfoFlag){
				clickDevInfo();
				return true;
			}
			if(DvrCHFlag){
				clickDvrCH();
				return true;
			}
			if(CutTouchToChFlag){
				CutTouchToChFlag = false;
				setDVRCH(tmpCurrentCut);
				return true;
			}			
		}
		 
		return super.onKeyDown(keyCode, event);
  	}
	
	public void onDestroy()
	{					
		Log("DDDDDDDDDDDD => onDestroy()");
    	// Without a successful login no logout is attempted. Otherwise this waits until some
    	// status has arrived, logs out, then waits for the -6 code.
    	if(LoginOkFlag){
			try {
				while(mMsg == 255){ 
					Thread.sleep(10);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
    		
	    	Logout(1, 0);
			try {
		    	while(mMsg != -6){
		    		Thread.sleep(10);
				}
			} catch (Exception e) {
				e.getStackTrace();
			}
    	}
		// Decoders are released only after the logout wait, then the audio and poll threads are
		// told to stop and the native side exits.
		loadingDialog.dismiss();
		loadingDialog = null;
		deinitDecoder();
		
		PlayAudioFlag = false;
		StopPollFlag = true;
		Exit();
		
		super.onDestroy();
	}
	
	/**
	 * Must release the same slot count that initDecoder set up, so Dvr793Flag must not change
	 * between the two calls.
	 */
	private void deinitDecoder(){
		if(Dvr793Flag){
			for(int i=0; i<4; i++){		
				mDecoderLib.DecoderDeinit(i);
			}
		}else{
			mDecoderLib.DecoderDeinit(0);
		}
	}
 
	 @Override 
	 public void onConfigurationChanged(Configuration newConfig) 
	 { 
		 super.onConfigurationChanged(newConfig); 
		 // Recomputes the picture size and placement for the new orientation.
		 getScreenOrientation();
	 }
	 
	 private void getScreenOrientation(){
			
			// Portrait keeps the header and bars and scales to the full width; landscape hides
			// them and fills the height.
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			ScreenWidth = dm.widthPixels;
			ScreenHeight = dm.heightPixels;
			BitmapWidth = ScreenWidth;
			
			float left = 0;
			float top = 0;
			Orientation = getResources().getConfiguration().orientation;
			if(Orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				llVVHeader.setVisibility(View.VISIBLE);
				llVVBbar.setVisibility(View.VISIBLE);	
				tvTitleBar.setVisibility(View.VISIBLE);	
				// Portrait example: a 720 px wide screen and a 640 x 480 stream give BitmapHeight
				// 720 * 480 / 640 = 540.
				if(width>0)
					BitmapHeight = ScreenWidth*height/width;
			}				
			else  
			{				
				llVVHeader.setVisibility(View.GONE);
				llVVBbar.setVisibility(View.GONE);
				tlStreamingInfo.setVisibility(View.GONE);
				tlDvrCHPanel.setVisibility(View.GONE);
				tvTitleBar.setVisibility(View.GONE);	
				
				// Landscape example: a 1280 x 720 screen and a 640 x 480 stream give BitmapWidth
				// 960 and left (1280 - 960) / 2 = 160. With LandScaleFitFlag the picture fills the
				// whole screen.
				if(!LandScaleFitFlag){
					if(height>0)
					BitmapWidth = ScreenHeight*width/height;
					left = (ScreenWidth - BitmapWidth)/2;
				}
				BitmapHeight = ScreenHeight;
				
			}
			rectf = new RectF(left,top,BitmapWidth+left,BitmapHeight+top);
			//for cut 4 CH
			float W = BitmapWidth;
			float H = BitmapHeight;
			float w = BitmapWidth/2;
			float h = BitmapHeight/2;
			// Quadrants for the quad view: a 960 x 720 picture at left 160 splits into 480 x 360
			// tiles, the second starting at x 640.
			rectf793[0] = new RectF(left,top,w+left,h+top);
			rectf793[1] = new RectF(w+left,top,W+left,h+top);
			rectf793[2] = new RectF(left,h+top,w+left,H+top);
			rectf793[3] = new RectF(w+left,h+top,W+left,H+top);
			
			// Clearing DevInfoFlag stops GetBitsCB from posting stream-info updates until the
			// panel is opened again.
			DevInfoFlag = false;

	 }
}
