package com.pelmetra.playback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.main.TryLogin;
import com.pelmetra.widget.HomeWatcher;
import java.nio.ByteBuffer;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.LiveAudio;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;
import push.plus.pelmetra.com.PBJNILib;

public class PlaybackDownload extends PlaybackDownloadBase implements TypeDefine
{
	/**
	 * Message codes for poHandler.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PAN = 2;
	public static boolean FromPushNotifyFlag = false;
	public static boolean FromPushStartListFlag = false;
	static Activity activity;
	static private TryLogin mTryLogin;
	private int tmpVideoChannel;
	public static int VideoChannel;
	
	public static LiveOO o = null;
	public static boolean isCapCgiRun = false;
	public static boolean isLiveOONATTConnected = false;

	public static boolean RUNING = false;
	public static boolean ForceDestroyFromPush = false;

	
	private boolean isFinished = false;
	static boolean isDoFinishFlag = true;
	private boolean isPbStarted = false;
	
	
	
	public static boolean isPrepareLoading = false;
	
	private int EXP_INDEX = 0;
	private boolean IsH264 = true;
	private boolean IsH265 = true;
	private int DownloadPercentLimited = 100;
	private String TAG = "KKK";
	
	private String[] ChNames;
	
	private int[] ChSelected;
	private int[] ChNums;
	private int Channel;
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	/**
	 * Touch gesture modes for the zoom matrix.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private int mode = NONE;
	private PointF prev = new PointF();
	private PointF mid = new PointF();
	private float dist = 1f;
	int screenHeight = 0;
	int screenWidth = 0;
	int H_HeaderBar;
	int H_ScalePanel;
	int H_StatusBar;
	private boolean portrait_mode = true;
	private boolean IsAnimating = false;
	/**
	 * AUDIO_QUEUE_SIZE is a compile-time constant, so using it before its declaration still gives
	 * six slots.
	 */
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	private static final int AUDIO_QUEUE_SIZE = 6;
	private ByteBuffer AudioByteBuf;
	private boolean Inited = false;
	
	private boolean IsPaused = false;
	private boolean IsRewind = false;
	private boolean IsStop = false;
	private boolean LongClickFlag = false;
	private boolean AudioOn = false;
	private int PlaySpeed = 0;
	private int PlayDirection = 255;
	private boolean firstDrawFlag = true;
	private boolean TouchingBarFlag = false;
	private boolean firstLandscape = true;
	private boolean IsNeedSave = false;
	private String DownloadFilename = "";
	private String TmpThumbPath = "";
	private String SDCardDir;
	private String VideoIpPort;
	private String srcUri;
	
	
	private ImageView ivMyViewBorder;
	private ImageView ivPlaybackView;
	private ImageView ivLoadingAnim;
	private ImageView ivPBAudio;
	private ImageView imgPbControllerSwitch;
	private ImageView ivEvEnableBtn;
	private ImageView ivEvTranscodeBtn;
	private ImageView ivDownPercentProgress;
	
	private ImageView ivSwitchScale;
	private boolean LandScaleFitFlag = true;
	
	private ImageView ivPbViewRewind,ivPbViewPlay,ivPbViewPause,ivPbViewFast,ivReplay;
	
	private ImageView ivPbStatus;
	
	private TextView tvPlaybackCH;
	private TextView tvChannelTitle;
	private TextView tvDownPercent;
	private TextView tvEditVideoRange;
	private TextView tvPlaybackTime;
	
	private LinearLayout llPbControllerContainer;
	private LinearLayout llPlaybackHeader;
	private LinearLayout llPlaybackStatus;
	private RelativeLayout mRelativeLayout;
	private RelativeLayout rlControllerSwitchContainer;
	private RelativeLayout rlPbBottomBtnController;
	private RelativeLayout rlPbController;
	
	private ProgressDialog loadingDialog;
	private ProgressDialog transcodingDialog;
	private AlertDialog selDeviceDialog;
	private View dialogView;
	private DisplayMetrics dm;
	private Context mContext;
	private HomeWatcher mHomeWatcher;
	private LiveAudio mLiveAudio;
	private NATTJNILib mNATT;
	private PBJNILib mPBLib;
	private PlaybackDownloadBase.CaldroidSelectorCallback callback;
	private CloudGetDevAccTask cloudGetDevAccTask;
	private SnapTask snaptask;
	
	private Bitmap m_bmp;
	private int m_DownloadPercent;
	private int nRet;
	private Bitmap bmpDownPercent;
	private Canvas canvasDownPercent;
	private Paint paintDownPercent;
	private RectF rectDownPercent;
	
	private int m_Transcode = 0;
	private String s_TranscodeErr = "";
	private boolean TryLoginFlag = true;
	private boolean NATT_EN = false;
	private boolean Cloud401TryFlag = true;
	private boolean PollStreamingFlag = false;
	
	private PollStreamingTask pollStreamingTask;
	private Bitmap OemBitmap = null;
	
	private boolean OnLoadingFlag = true;
	private boolean updateViewScaleType = false;
	Handler reinitImageSizeHandler = new Handler() {
		public void handleMessage(Message msg) {
			checkZoom(false);
			super.handleMessage(msg);
		}
	};
	
	private String m_realPlayTime;
	private String PlayTime = "";
	private int sKey = 0;
	private boolean tryNattReConn = true;


	private String GRACE_LOG_TAG = "grace_PlaybackDownload";
	private boolean closeNATTFlag = false;
	private boolean bLoadLibInBackground = true;
	private String myPID = "";
	boolean isSupportHDFlag = false;
	boolean isHDActiveFlag = false;

	
	Handler StartPBLibHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				isPbStarted = true;

				// Capability is fetched only for a hybrid device that lacks it and only when no
				// capability request is already running; o must be set before this message
				// arrives.
				if (false == isCapCgiRun && o.IsHybrid && !o.IsHybridGotCapability) {
					PelmetraLib.executeAsyncTask(new CapabilityTask(), 0);
				}

				new StartPBTask().execute(0);
			}else{
				// Cloud or QR devices without a NATT connection log in first; isPbStarted stays
				// false until then.
				if (!isLiveOONATTConnected && (o.IsCloud || o.IsQRCode)) {
					StartTryLogin();
				}else{
					isPbStarted = true;

					if (false == isCapCgiRun && o.IsHybrid && !o.IsHybridGotCapability) {
						PelmetraLib.executeAsyncTask(new CapabilityTask(), 0);
					}

					StartPBLib();
				}
			}
		};
	};
	Handler tryLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Steps must arrive in order 0 to 3: cases 1 to 3 use the TryLogin created by case 0,
			// and it is shared through a static field.
			switch (msg.what) {
			case 0: {
				mTryLogin = new TryLogin(mContext, o, null);
			}
				break;
			case 1: {
				mTryLogin.StartTry();
			}
				break;
			case 2: {
				TryLoginFlag = mTryLogin.IsTrying();
			}
				break;
			case 3: {
				StartLogin(mTryLogin.GetResponseCode());
			}
				break;
			}

			super.handleMessage(msg);
		};
	};
	Handler StartDeviceListActivityHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			startActivity(new Intent(mContext, DeviceList.class));
		};
	};
	Handler showErrToastHandler = new Handler() {
		public void handleMessage(Message msg) {
			hideLoading();
			PelmetraLib.showToast(PlaybackDownload.this, msg.what);
			super.handleMessage(msg);
		};
	};
	int tmpShowPan = 0;
	Handler poHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Log.i(TAG, "poHandler msg.what="+msg.what+", msg.arg1="+msg.arg1);
			switch (msg.what) {
			case FADE_OUT:{
				if(!portrait_mode){
					boolean visible = false;
					try {
						// A null or non-Boolean obj throws here and is caught, so the pan is
						// hidden with visible false.
						visible = (Boolean) msg.obj;
					} catch (Exception e) {
						e.printStackTrace();
					}
					HideLandPan(visible);
				}
			}	
				break;
				case SHOW_PAN: {
					// only the most recently scheduled show request is handled
					if(tmpShowPan != msg.arg1){
						Log.w(TAG, "ShowLandPan() -> pass!!! tmpShowPan="+tmpShowPan+", arg1="+msg.arg1);
						break;
					}
					Log.d(TAG, "ShowLandPan() -> go show!!! tmpShowPan="+tmpShowPan);
					if (portrait_mode) {
						rlPbController.setVisibility(View.VISIBLE);
						llPlaybackStatus.setVisibility(View.VISIBLE);
						llPlaybackStatus.setAlpha(1f);
						llPbControllerContainer.setAlpha(1f);					
					}else{
						llPbControllerContainer.setAlpha(0.85f);
						llPlaybackStatus.setAlpha(0.85f);
						imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_down);
						if(canPbControllerAnimation){
							if(rlPbController.getVisibility() != View.VISIBLE){
								canPbControllerAnimation = false;
								llPlaybackStatus.setVisibility(View.VISIBLE);
								if(isEditVideo){
									tvEditVideoRange.setVisibility(View.VISIBLE);
								}
								ShowLandPanWithAnimation(200);
							}
						}
						else{
							Message tmpMsg = new Message();
							tmpMsg.what = SHOW_PAN;
							// Raising the token makes any SHOW_PAN still queued with an older arg1
							// be ignored, so only this retry runs, 300 ms later, while an
							// animation is in progress.
							tmpMsg.arg1 = ++tmpShowPan;
							poHandler.sendMessageDelayed(tmpMsg, 300L);
						}
					}
				}
					break;
			}
			super.handleMessage(msg);
			
		}
	};

	public static boolean getCHTitleTaskRun = false;
	
	public static boolean PbLibReleased = true;
	public static boolean PbLibReleasing = false;
	
	private boolean PlayAudioFlag = false;
	private int audio_add_index = 0;
	private int audio_get_index = 0;
	private int audio_old_index = -1;
	private boolean canPbControllerAnimation = true;
	private Handler handlerPBAudio = new Handler() {
		public void handleMessage(Message msg) {
			if (PlayAudioFlag && AudioData[audio_get_index] != null) {
				LOG(LL.V, "mLiveAudio.playAudio => " + audio_get_index + " " + msg.what);
				// A slot is cleared only when the following slot starts playing, so the buffer
				// handed to playAudio stays referenced until the next message.
				if (audio_old_index != -1)
					AudioData[audio_old_index] = null;

				audio_old_index = audio_get_index;
				// Wraps at AUDIO_QUEUE_SIZE, so after slot 5 the next read is slot 0.
				audio_get_index = (audio_get_index + 1) % AUDIO_QUEUE_SIZE;
				mLiveAudio.playAudio(AudioData[audio_old_index], msg.what);
			}
		};
	};
	
	
	
	public static boolean CleaBadgeNumberFlag = false;

	public static boolean IsFilePlayback = false;
	public static String FilePlaybackPath, StartTime, EndTime;
	public static boolean RetryNattRelay = false;
	public static int SelectedIndex = 0;
	
	Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 890: { // update image
				if (!Inited || m_bmp == null) {
					LOG(LL.W, "UPDATE_IMAGE_MSG no draw!!! because, m_bmp==null is " + (m_bmp == null));
					break;
				}

				// Runs once per playback: the codec flags are read here, after the first frame has
				// been decoded.
				if (firstDrawFlag) {
					hideLoading();
					initImageSize();

					LOG(LL.V, "UPDATE_IMAGE_MSG WavePbViewAnimation() ->" + firstDrawFlag);
					firstDrawFlag = false;
					WavePbViewAnimation();
					IsH264 = mPBLib.nVideoType == 8;
					IsH265 = mPBLib.nVideoType == 12;
					setPlayStatusBtnEnable(true);
				}
				
				// While loading, the view is cleared rather than showing the last frame.
				ivPlaybackView.setImageBitmap(OnLoadingFlag ? null : m_bmp);
				if(updateViewScaleType && !OnLoadingFlag){
					// Matrix scaling in portrait or fit mode keeps pinch zoom working; otherwise
					// the frame is centered.
					ivPlaybackView.setScaleType((portrait_mode || LandScaleFitFlag) ? ImageView.ScaleType.MATRIX : ImageView.ScaleType.FIT_CENTER);
					checkZoom(false);
					updateViewScaleType = false;
				}
			}	
				break;
			case 888:{ // update record time
				if (!Inited || m_bmp == null || OnLoadingFlag)
					break;

				tvPlaybackTime.setText(m_realPlayTime);
				// No scroll when the time has not changed or while the user is dragging the bar.
				if (PlayTime.equals(m_realPlayTime) || TouchingBarFlag) {					
					break;
				}else{
					// While paused, a real time exactly one second past PlayTime keeps showing
					// PlayTime and leaves PlayTime unchanged.
					if(IsPaused && getSecondDiff(m_realPlayTime, PlayTime) == 1){
						tvPlaybackTime.setText(PlayTime);
					}else{
						PlayTime = m_realPlayTime;
					}
				}

				ScrollToPlayTime();
			}
				break;
			case 2: { // playback finished
				PB_Stop();
			}
				break;
			case 1: { // thread finished
				PB_Stop();
				
				if (FromPushStartListFlag) {
					ivReplay.setVisibility(View.VISIBLE);
				}
			}
				break;
			case 103:{ // transcode error
				hideTranscoding();
				PelmetraLib.showToast(getApplicationContext(), s_TranscodeErr);
			}
			break;
			case 102:{ // no HDD space
				PelmetraLib.showToast(PlaybackDownload.this, R.string.noHddSize);
			}
			break;
			case 893:{ // download percent
				UpdateDownloadPercent();
			}
			break;
			case 892:{ // add record data
				int miStart = msg.arg1;
				// The end is taken as one past arg2: arg1=100, arg2=159 gives the range 100 to
				// 160.
				int miEnd = msg.arg2 + 1;
				// Only the first range with a nonzero start sets realStartTime; realEndTime only
				// ever grows.
				if (realStartTime == 0) {
					realStartTime = miStart;
				}

				if (realEndTime < miEnd) {
					realEndTime = miEnd;
				}

				AddRecordDataByPBCallback(miStart, miEnd);
			}
			break;
			case 894:{ // transcode percent
				if(transcodingDialog!=null)
					transcodingDialog.setProgress(m_Transcode);
			}
			break;
			case 1003:{ // transcode finished
				hideTranscoding();
				
				// Values of EXP_INDEX other than 1 to 4 only close the dialog.
				if(EXP_INDEX == 1)
					ExportMp4ToDevice();
				else if(EXP_INDEX == 2)
					ExportMp4ToEmail();
				else if(EXP_INDEX == 3)
					ExportMp4ToOtherApp();
				else if(EXP_INDEX == 4)
					ExportMp4ToMedia();
				
			}
			break;
			case 104:{ // playback error
				showDownloadFailed(R.string.downFail);
			}
			break;
			case 101:{ // no record data; retry once with HD if supported
				if (isSupportHDFlag && !isHDActiveFlag) {
					isHDActiveFlag = true;
					retryStartPBTask();
				} else {
					// Clearing the HD flag lets a later no-data result try HD once again.
					if (isSupportHDFlag && isHDActiveFlag) {
						isHDActiveFlag = false;
					}
					showDownloadFailed(R.string.noRecData);
				}
			}
			break;
			case 1001:{ // download end
				PB_DownloadEnd();
			}
			break;
			case 895:{ // re-init image size
				// The 300 ms delay lets the layout settle before the zoom is rechecked.
				reinitImageSizeHandler.sendEmptyMessageDelayed(0, 300);
			}
			break;
			case 1002:{ // show audio button
				// The view is looked up and its listener set again each time this message arrives.
				ivPBAudio = findViewById(R.id.ivPBAudio);
				ivPBAudio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						PB_AudioSwitch();
					}
				});
				ivPBAudio.setVisibility(View.VISIBLE);
			}
			break;
			
			
			}
		}
	};
	
	private Handler SnapshotHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int tkey = msg.arg2;		
			// The key drops snapshot requests from an earlier selection; selDeviceDialog must
			// exist before any message is posted.
			if (selDeviceDialog.isShowing() && tkey == sKey) {
				int ch = msg.what;
				int SelectedTime = msg.arg1;
				getSnapshot(ch, SelectedTime, tkey);
			}
			
			super.handleMessage(msg);
		};
	};

	Handler m_thumb_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be non-null.
			SetFancyCoverFlowItem(msg.what, msg.obj.toString());
		}
	};


}
