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
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.LiveAudio;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;
import push.plus.pelmetra.com.PBJNILib;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import com.pelmetra.widget.DateUtils;
import java.io.File;
import push.lite.pelmetra.com.Base64Coder;
import push.lite.pelmetra.com.PlaybackList;
import push.lite.pelmetra.com.Push_ClearBadgeNumber;
import android.graphics.BitmapFactory;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import java.util.Objects;
import push.lite.pelmetra.com.LiveCacheInfo;
import push.lite.pelmetra.com.LiveViewMobile;
import com.pelmetra.Animation.AnimationListener;
import com.pelmetra.Animation.SlideInUnderneathAnimation;
import com.pelmetra.Animation.SlideOutUnderneathAnimation;
import com.pelmetra.widget.WriteStoragePermission;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Environment;
import android.view.animation.TranslateAnimation;
import com.pelmetra.widget.DisplayUtil;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import com.pelmetra.videothumb.VideoThumbData;
import java.util.Calendar;
import android.os.AsyncTask;



/**
 * The activity itself; the timer-bar members it uses without declaring them (setScrollToTime,
 * clearTimeLineData, realStartTime, realEndTime, isEditVideo, toggleEditVideoBar, getEditTime)
 * come from PlaybackDownloadBase, and LL comes from TypeDefine.
 */
public 
class PlaybackDownload extends PlaybackDownloadBase implements TypeDefine
{
	/**
	 * Message codes handled by poHandler: FADE_OUT hides the landscape controller and SHOW_PAN
	 * shows it; both are re-posted after 300 ms while an earlier slide animation still holds the
	 * lock.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PAN = 2;
	/**
	 * Set by the caller for a start from a push notification; with it the default end time comes
	 * from the playback-duration preference, the channel label is hidden, the home button leaves
	 * the playback list open, and the polling task may fall back to a relay connection.
	 */
	public static boolean FromPushNotifyFlag = false;
	/**
	 * When set, the start time is moved back 5 seconds instead of 3, the go-live button is shown,
	 * and the replay icon appears once the playback thread ends; onDestroy clears it unless the
	 * activity is about to relaunch itself for a relay retry.
	 */
	public static boolean FromPushStartListFlag = false;
	/**
	 * Static handle to the running instance: set in onCreate, cleared in finish, and used by
	 * GoActivityFinish, which dereferences it with no null check, so that method needs a running
	 * instance.
	 */
	static Activity activity;
	static private TryLogin mTryLogin;
	private int tmpVideoChannel;
	/**
	 * 1-based channel being shown; it goes into the download file name, the channel titles, the
	 * sub-channel string passed to the library, and the check that drops frames of other sub
	 * channels.
	 */
	public static int VideoChannel;
	
	/**
	 * Static LiveOO that onCreate requires (it finishes at once when this is null); its IP, Port,
	 * URI, credential and channel fields drive every request here, and StartLogin replaces it with
	 * the one TryLogin returns.
	 */
	public static LiveOO o = null;
	/**
	 * True from CapabilityTask.onPreExecute until its onPostExecute, so the several places that
	 * start the capability query skip it while one is in flight.
	 */
	public static boolean isCapCgiRun = false;
	/**
	 * Tells whether the device is already reached through NATT; when false for cloud or QR-code
	 * devices the start path goes through TryLogin first, and CloseNattConn resets it.
	 */
	public static boolean isLiveOONATTConnected = false;

	/**
	 * True between onCreate and onDestroy so other screens can see that playback is open.
	 */
	public static boolean RUNING = false;
	/**
	 * Read once per second by the polling loop; when set, the loop clears it and finishes the
	 * activity.
	 */
	public static boolean ForceDestroyFromPush = false;

	
	/**
	 * Set in finish before PBDestroy runs, so the release thread closes NATT instead of posting
	 * StartPBLibHandler to start the library again.
	 */
	private boolean isFinished = false;
	/**
	 * Backs isDoFinish and setDoFinish; onCreate sets it false and finish sets it true.
	 */
	static boolean isDoFinishFlag = true;
	/**
	 * Marks that a library start was requested, so onCreate starts the hybrid capability query
	 * only after one of its start paths actually issued a start.
	 */
	private boolean isPbStarted = false;
	
	
	
	/**
	 * While true the back key and the back icon are ignored; onCreate raises it, and it drops once
	 * StartPBLib or StartPBTask runs or when login fails.
	 */
	public static boolean isPrepareLoading = false;
	
	/**
	 * Export target chosen in EditVideoOkToTranscode: 4 media, 1 device, 2 email, 3 other app, 0
	 * nothing; the transcode-finished case of m_handler reads it to pick the export step.
	 */
	private int EXP_INDEX = 0;
	/**
	 * Set on the first drawn frame from nVideoType (8 for IsH264, 12 for IsH265); the edit-video
	 * button appears after the download only when one of them is true.
	 */
	private boolean IsH264 = true;
	private boolean IsH265 = true;
	/**
	 * Download percent the edit button waits for; at 100 the button shows only after a full
	 * download.
	 */
	private int DownloadPercentLimited = 100;

    /**
     * srcUri keeps the first address built from IP and Port, so PushGoLive and a relay relaunch
     * can restore VideoIpPort after StartLogin replaced it with the logged-in URI.
     */
    private String TAG = "KKK", srcUri, VideoIpPort;
	
	/**
	 * Channel labels for ChannelSelectDialog: one per channel, the device title or "CH" plus the
	 * number.
	 */
	private String[] ChNames;
	
	/**
	 * ChSelected holds the one preselected channel and ChNums the 1-based numbers offered by the
	 * dialog.
	 */
	private int[] ChSelected;
	private int[] ChNums;
	/**
	 * Library job id: 101 for a download, 1 for file playback; every control call passes it.
	 */
	private int Channel;
	/**
	 * matrix is the image matrix given to ivPlaybackView; savedMatrix is a snapshot taken at touch
	 * down or second-finger down, and each move rebuilds matrix from it so translations and scales
	 * do not pile up per event.
	 */
	private Matrix matrix = new Matrix();
	private Matrix savedMatrix = new Matrix();
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	/**
	 * Touch state: NONE, DRAG after one finger down, ZOOM after a second finger lands far enough
	 * from the first.
	 */
	private int mode = NONE;
	/**
	 * prev is the first-finger start point, mid the pinch center, and dist the finger spacing when
	 * the pinch began.
	 */
	private PointF prev = new PointF();
	private PointF mid = new PointF();
	private float dist = 1f;

    /**
     * Screen size used by the zoom checks, refreshed in getScreenOrientation; on the API 35 branch
     * in landscape it is the usable size rather than the full display.
     */
    int screenHeight=0,screenWidth=0;
	/**
	 * Measured after layout in detectHeight; in portrait updateBorder uses them as margins and
	 * center keeps the image clear of the header and status bars.
	 */
	int H_HeaderBar;
	int H_ScalePanel;
	int H_StatusBar;
    /**
     * PlayAudioFlag becomes true once the first audio block created LiveAudio; Inited mirrors
     * whether PB_Init returned 1 and gates the playback control calls.
     */
    private boolean portrait_mode = true, PlayAudioFlag = false, Inited = false;
	/**
	 * Set while the channel-swipe slide runs; the touch listener ignores events meanwhile.
	 */
	private boolean IsAnimating = false;
	/**
	 * Ring of audio blocks: _UpdateAudio writes at audio_add_index and handlerPBAudio plays at
	 * audio_get_index, both wrapping at AUDIO_QUEUE_SIZE slots.
	 */
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	private static final int AUDIO_QUEUE_SIZE = 6;
	private ByteBuffer AudioByteBuf;
    /**
     * IsPaused covers both paused and stopped; IsStop is set true only by PB_Stop; AudioOn mirrors
     * the audio button; updateViewScaleType asks the next frame to restore the scale type and
     * zoom.
     */
    private boolean IsPaused = false, IsStop = false, AudioOn = false, updateViewScaleType = false;
	private boolean IsRewind = false;
	/**
	 * Keeps the long-press step loop running; PB_Fast and PB_Rewind clear it.
	 */
	private boolean LongClickFlag = false;
	/**
	 * Speed step 0 to 4 that picks the status icon; fast cycles 1 to 4, rewind 0 to 4.
	 */
	private int PlaySpeed = 0;
	/**
	 * Last direction: 255 after plain play, 0 after fast, 1 after rewind; setSeekTime uses it to
	 * resume a stopped playback the same way.
	 */
	private int PlayDirection = 255;

    /**
     * firstDrawFlag triggers first-frame setup in m_handler and is set again by PBDestroy;
     * TouchingBarFlag freezes the time label while the bar is dragged; LandScaleFitFlag picks
     * between the matrix fill and FIT_CENTER in landscape.
     */
    private boolean firstDrawFlag = true, TouchingBarFlag = false, LandScaleFitFlag = true,
                    PollStreamingFlag = false;
	/**
	 * Only the first landscape switch resets the controller arrow icon.
	 */
	private boolean firstLandscape = true;
	private boolean IsNeedSave = false;
	/**
	 * Full path of the .avc file the download writes; it is also the source for thumbnails and MP4
	 * cuts.
	 */
	private String DownloadFilename = "";
    /**
     * TmpThumbPath is the last thumbnail shown while dragging, later copied as the media preview;
     * PlayTime is the "yyyy/MM/dd HH:mm:ss" time the bar and seeks use.
     */
    private String TmpThumbPath = "", PlayTime = "";
	private String SDCardDir;
	
	
	private ImageView ivMyViewBorder;
	private ImageView ivPlaybackView;
	private ImageView ivLoadingAnim;
	private ImageView ivPBAudio;
	private ImageView imgPbControllerSwitch;
	private ImageView ivEvEnableBtn;
	private ImageView ivEvTranscodeBtn;
	private ImageView ivDownPercentProgress;
	
	private ImageView ivSwitchScale;
	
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
	/**
	 * Last accepted download percent; _UpdateDownloadPercent filters updates and newDownPercent
	 * resets it to 0.
	 */
	private int m_DownloadPercent;
	private int nRet;
	/**
	 * Ring bitmap, canvas, paint and bounds built by newDownPercent; UpdateDownloadPercent draws
	 * arcs onto the same bitmap.
	 */
	private Bitmap bmpDownPercent;
	private Canvas canvasDownPercent;
	private Paint paintDownPercent;
	private RectF rectDownPercent;
	
	/**
	 * Cut progress from _UpdateCutterPercent, shown in transcodingDialog.
	 */
	private int m_Transcode = 0;
	/**
	 * Error text from _CutterFail, shown by the transcode-error case.
	 */
	private String s_TranscodeErr = "";
	/**
	 * Polled by the StartTryLogin thread; tryLoginHandler case 2 refreshes it from IsTrying, and
	 * the loop ends once it turns false.
	 */
	private boolean TryLoginFlag = true;
    /**
     * Cloud401TryFlag allows one account refresh through CloudGetDevAccTask when the add call
     * returns -2; NATT_EN copies the logged-in object's NATT_EN.
     */
    private boolean     NATT_EN             = false,
                        Cloud401TryFlag     = true;
	
	private PollStreamingTask pollStreamingTask;
	/**
	 * OEM logo loaded once from the logo folder and shown in place of the loading animation.
	 */
	private Bitmap OemBitmap = null;
	
	/**
	 * True while the loading animation shows; frames are not drawn, the time label is not updated
	 * and touches are ignored until hideLoading clears it.
	 */
	private boolean OnLoadingFlag = true;

    /**
     * Runs checkZoom(false) 300 ms after the re-init message so the matrix fits the new bitmap
     * size.
     */
    Handler reinitImageSizeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            checkZoom(false);
            super.handleMessage(msg);
        }
    };
	
	/**
	 * Latest time string from _UpdateTextView, applied in the 888 case.
	 */
	private String m_realPlayTime;
	/**
	 * Snapshot key: each request carries the value at send time, and SnapshotHandler and SnapTask
	 * drop any reply whose key no longer equals it.
	 */
	private int sKey = 0;
	private boolean tryNattReConn = true;


	private String GRACE_LOG_TAG = "grace_PlaybackDownload";
	/**
	 * Set by the home-button callbacks; after the release thread finishes on a finishing activity,
	 * cloud or QR devices with LoginMethod 3 get their NATT socket closed.
	 */
	private boolean closeNATTFlag = false;
	/**
	 * Sends StartPBLib through StartPBTask; the else branch of StartPBLib configures and adds the
	 * job synchronously instead.
	 */
	private boolean bLoadLibInBackground = true;
	/**
	 * Product-ID-Minor from Login.cgi; compared with "701" to decide on the channel-title query.
	 */
	private String myPID = "";
	/**
	 * HD retry flags: with isSupportHDFlag, a no-record-data result retries once with
	 * isHDActiveFlag set, which makes StartPBTask request 2592 by 1944.
	 */
	boolean isSupportHDFlag = false;
	boolean isHDActiveFlag = false;

	
	/**
	 * Starts the library after the waiting thread in onCreate, after PBDestroy released it, or
	 * from RePlay; code 0 goes straight to StartPBTask, code 1 first checks whether a cloud or QR
	 * device needs TryLogin.
	 */
	Handler StartPBLibHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				isPbStarted = true;

				// Hybrid devices need the per-channel source type once; isCapCgiRun prevents a
				// second query while one runs.
				if (false == isCapCgiRun && o.IsHybrid && !o.IsHybridGotCapability) {
					PelmetraLib.executeAsyncTask(new CapabilityTask(), 0);
				}

				new StartPBTask().execute(0);
			}else{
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
	/**
	 * Runs the TryLogin steps posted by the StartTryLogin thread: 0 creates it, 1 starts it, 2
	 * refreshes TryLoginFlag, 3 hands the response code to StartLogin.
	 */
	Handler tryLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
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

    /**
     * Opens DeviceList; PushGoLive posts it 200 ms later in HD mode when DeviceList is not
     * running.
     */
    Handler             StartDeviceListActivityHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                startActivity(new Intent(mContext, DeviceList.class));
                            }
                        };

    /**
     * Hides the loading animation and shows the string resource whose id arrives as msg.what.
     */
    Handler showErrToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            PelmetraLib.showToast(PlaybackDownload.this, msg.what);
            super.handleMessage(msg);
        }
    };
	/**
	 * Token of the newest SHOW_PAN request; each request increments it, and poHandler ignores any
	 * message whose arg1 is older.
	 */
	int tmpShowPan = 0;
	Handler poHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Log.i(TAG, "poHandler msg.what="+msg.what+", msg.arg1="+msg.arg1);
			switch (msg.what) {
			// In landscape hides the controller; msg.obj carries the clicked flag, and a null or
			// non-Boolean obj falls back to false through the catch.
			case FADE_OUT:{
				if(!portrait_mode){
					boolean visible = false;
					try {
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
					// Portrait keeps the controller fully opaque and visible with no animation.
					if (portrait_mode) {
						rlPbController.setVisibility(View.VISIBLE);
						llPlaybackStatus.setVisibility(View.VISIBLE);
						llPlaybackStatus.setAlpha(1f);
						llPbControllerContainer.setAlpha(1f);					
					}else{
						// Landscape shows it slightly transparent so the video stays visible
						// underneath.
						llPbControllerContainer.setAlpha(0.85f);
						llPlaybackStatus.setAlpha(0.85f);
						imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_down);
						// canPbControllerAnimation works as a lock held from the start of a slide
						// until its end listener; it is taken here before the slide begins.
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
							// A slide is still running, so the show is retried in 300 ms under a
							// new token, which also makes any older pending show a no-op.
							Message tmpMsg = new Message();
							tmpMsg.what = SHOW_PAN;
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
    public static boolean PbLibReleased = true, PbLibReleasing;
	
	private int audio_add_index = 0;
	private int audio_get_index = 0;
	private int audio_old_index = -1;
	private boolean canPbControllerAnimation = true;
	/**
	 * Plays one queued block per message, msg.what being the byte count; it does nothing before
	 * PlayAudioFlag is set or when the slot is empty.
	 */
	private Handler handlerPBAudio = new Handler() {
		public void handleMessage(Message msg) {
			if (PlayAudioFlag && AudioData[audio_get_index] != null) {
				LOG(LL.V, "mLiveAudio.playAudio => " + audio_get_index + " " + msg.what);
				// The slot handed to playAudio on the previous message is freed only now, so the
				// array last passed to playAudio stays referenced by the ring until the next block
				// plays.
				if (audio_old_index != -1)
					AudioData[audio_old_index] = null;

				audio_old_index = audio_get_index;
				// Wraps at the queue size: with 6 slots, index 5 moves to 0.
				audio_get_index = (audio_get_index + 1) % AUDIO_QUEUE_SIZE;
				mLiveAudio.playAudio(AudioData[audio_old_index], msg.what);
			}
		};
	};
	
	
	
	/**
	 * When set, ClearBadgeNumber sends the badge reset for VideoChannel after the job is added.
	 */
	public static boolean CleaBadgeNumberFlag = false;

	/**
	 * Set by the caller to play FilePlaybackPath instead of downloading; StartTime and EndTime are
	 * "yyyy/MM/dd HH:mm:ss" strings.
	 */
	public static boolean IsFilePlayback = false;
	public static String FilePlaybackPath, StartTime, EndTime;

    /**
     * Set by the polling task when a relay connection is needed; onDestroy then relaunches this
     * activity and StartTryLogin asks for connection type 1; the add result and a failed login
     * clear it.
     */
    public static boolean   RetryNattRelay          = false;
	public static int SelectedIndex = 0;
	
	/**
	 * UI-thread dispatcher for the codes posted by the underscore methods and the start flow; the
	 * inline comments name each code.
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 890: { // update image
				if (!Inited || m_bmp == null) {
					LOG(LL.W, "UPDATE_IMAGE_MSG no draw!!! because, m_bmp==null is " + (m_bmp == null));
					break;
				}

				// First frame after a start: hide the loading animation, fit the image, run the
				// wave animation, read the codec and enable the play buttons.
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
				
				// While loading the view stays blank even though frames arrive.
				ivPlaybackView.setImageBitmap(OnLoadingFlag ? null : m_bmp);
				// Set by RePlay and by a seek; the first frame afterward restores the matrix or
				// fit-center scale type that thumbnails or the no-picture image replaced.
				if(updateViewScaleType && !OnLoadingFlag){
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
				// Equal times or a dragged bar leave PlayTime and the bar as they are.
				if (PlayTime.equals(m_realPlayTime) || TouchingBarFlag) {					
					break;
				}else{
					// While paused, a device time exactly one second after PlayTime is shown as
					// PlayTime: PlayTime 10:00:05 and a report of 10:00:06 keep the label at
					// 10:00:05 and PlayTime unchanged.
					if(IsPaused && getSecondDiff(m_realPlayTime, PlayTime) == 1){
						tvPlaybackTime.setText(PlayTime);
					}else{
						PlayTime = m_realPlayTime;
					}
				}

				// Keeps the timer bar positioned on the current time.
				ScrollToPlayTime();
			}
				break;
			case 2: { // playback finished
				PB_Stop();
			}
				break;
			// Unlike code 2, the end of the thread also shows the replay icon when started from
			// the push list.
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
				// arg1 and arg2 are the segment bounds from _UpdateTimerBar, and the end is made
				// exclusive: (100, 159) adds 100 to 160.
				int miStart = msg.arg1;
				int miEnd = msg.arg2 + 1;
				// The first segment fixes realStartTime, and later ones only extend realEndTime.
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
				
				// Runs the export chosen in EditVideoOkToTranscode once the cut file exists;
				// EXP_INDEX 0 does nothing.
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
				// Turns isHDActiveFlag on, then retryStartPBTask releases the library and starts
				// it again with the HD resolution after one second.
				if (isSupportHDFlag && !isHDActiveFlag) {
					isHDActiveFlag = true;
					retryStartPBTask();
				} else {
					// A second no-data result in HD clears the flag so the next start uses the
					// device's normal resolution.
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
				// Delayed so the new size is in place before the zoom is checked.
				reinitImageSizeHandler.sendEmptyMessageDelayed(0, 300);
			}
			break;
			case 1002:{ // show audio button
				// The audio button is looked up and wired only once the library reports audio.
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
	
	/**
	 * Fires the delayed per-channel snapshot requests from updateSelChView; msg.what is the
	 * channel, arg1 the preview ImageView id, arg2 the key; requests for a closed dialog or an
	 * outdated key are dropped.
	 */
	private Handler SnapshotHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int tkey = msg.arg2;		
			if (selDeviceDialog.isShowing() && tkey == sKey) {
				int ch = msg.what;
				int SelectedTime = msg.arg1;
				getSnapshot(ch, SelectedTime, tkey);
			}
			
			super.handleMessage(msg);
		};
	};

	/**
	 * Passes a thumbnail from _SetThumbnail to SetFancyCoverFlowItem: msg.what holds the seconds
	 * value, msg.obj the file path.
	 */
	Handler m_thumb_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			SetFancyCoverFlowItem(msg.what, msg.obj.toString());
		}
	};

    /**
     * Both overloads log under the "CloudPB" tag; the one-argument form uses level D.
     */
    private void LOG(LL level, String msg) {
        PelmetraLib.LOG(level, "CloudPB", msg);
    }

    private void LOG(String msg) {
        PelmetraLib.LOG(LL.D, "CloudPB", msg);
    }

    /**
     * Handles pan, pinch zoom and horizontal channel swipe on the video, then applies the matrix
     * and recenters after every event.
     */
    private View.OnTouchListener touchView = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false while loading or sliding lets no gesture start.
            if (IsAnimating || OnLoadingFlag) {
                LOG(LL.I, "touchView IsAnimating or OnLoadingFlag... so return false;");
                return false;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // One finger down: remember the matrix and start point so MOVE rebuilds from
                    // them.
                    savedMatrix.set(matrix);
                    prev.set(event.getX(), event.getY());
                    mode = DRAG;
                    break;
                case MotionEvent.ACTION_UP:
                    // On release checkZoom(true) leaves a width between 1 and 5 screen widths
                    // alone and refits anything outside it.
                    checkZoom(true);
                    mode = NONE;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == DRAG) {
                        // Only horizontal movement starts anything: a purely vertical move neither
                        // pans nor swipes.
                        float dx = event.getX() - prev.x;
                        if (dx != 0f) {
                            // When the image is wider than 1.1 screens, drag pans it; otherwise a
                            // horizontal move beyond 100 scaled pixels (200 px at scale 2) changes
                            // channel.
                            if (CanDragImage()) {
                                matrix.set(savedMatrix);
                                matrix.postTranslate(dx, event.getY() - prev.y);
                            } else if (dx > sc(100)) {
                                // swipe right: previous channel
                                moveChannel(false);
                            } else if (dx < sc(-100)) {
                                // swipe left: next channel
                                moveChannel(true);
                            }
                        }
                    } else if (mode == ZOOM) {
                        float newDist = spacing(event);
                        // Below 10 px the ratio is unstable, so the move is ignored.
                        if (newDist > 10f) {
                            // Scale is relative to the spacing when the pinch began: 200 px
                            // growing to 300 px gives 1.5, applied to savedMatrix around the
                            // midpoint.
                            float scale = newDist / dist;
                            // Once the image is over 4 screen widths, further enlarging is
                            // refused; shrinking still works.
                            if (scale > 1f && IsZoomInMax()) {
                                return true;
                            }
                            // Pinching while in landscape fill mode first switches through
                            // setSwitchScale, which flips LandScaleFitFlag back to true.
                            if (!LandScaleFitFlag) {
                                setSwitchScale();
                            }
                            matrix.set(savedMatrix);
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The second finger starts a pinch only if it lands more than 10 px from the
                    // first.
                    dist = spacing(event);
                    if (spacing(event) > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;
            }
            ivPlaybackView.setImageMatrix(matrix);
            center();
            return true;
        }
    };

    /**
     * Checks the static inputs, builds the views, fixes the time range and starts the library on
     * one of three paths: wait for an earlier release, log in through TryLogin, or run StartPBTask
     * at once. A missing device object, a missing file or an invalid range finishes the activity
     * before the library starts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG(LL.D, "PlaybackDownload onCreate...");
        // The true/false pair with finish gives the enter and exit transitions.
        PelmetraLib.TranslateAnimation(this, true);
        if (o == null){
            GoFinish();
            return;
        }

        // requestWindowFeature has to come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // On the API 35 path the theme and status bar color replace the full-screen flag.
        if (PelmetraLib.SDK_API_35){
            setTheme(R.style.MobileActEmpty);
            PelmetraLib.SetStatusBarBgColor(this);
        }else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.device_pb_download);
        // Keeps the screen on during playback.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The home watcher exists only from API 25 (N_MR1) on; onResume and onPause check the same
        // level before using it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            mHomeWatcher = new HomeWatcher(this);
            mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
                @Override
                public void onHomePressed() {
                    LOG(LL.V, "PlaybackDownload onHomePressed");
                    // Leaving by home also closes the playback list unless started from a push,
                    // and closeNATTFlag asks the release thread to close NATT.
                    if (!FromPushNotifyFlag) PlaybackList.closePBListFlag = true;
                    closeNATTFlag = true;
                    finish();
                }

                @Override
                public void onHomeLongPressed() {
                    LOG(LL.V, "PlaybackDownload onHomeLongPressed");
                    if (!FromPushNotifyFlag) PlaybackList.closePBListFlag = true;
                    closeNATTFlag = true;
                    finish();
                }
            });
        }

        mContext = this;
        RUNING = true;
        dm = getResources().getDisplayMetrics();

        LOG(LL.V, "===== IsFilePlayback=" + IsFilePlayback + ", o.IsCloud=" + o.IsCloud + " =====");
        activity = this;
        // Cleared here and set again by finish; read through isDoFinish.
        setDoFinish(false);

        // HD mode: forced landscape, a close icon and a go-live button instead of the back icon.
        if (DeviceList.HD_MODE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
            ivWinClose.setVisibility(View.VISIBLE);
            ivWinClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GoFinish();
                }
            });

            LinearLayout llHdPbGoLive = (LinearLayout) findViewById(R.id.llHdPbGoLive);
            llHdPbGoLive.setVisibility(View.VISIBLE);
            llHdPbGoLive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PushGoLive();
                }
            });
        }else {
            ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The back icon is ignored while the start is pending, like the back key.
                    if (isPrepareLoading) return;
                    GoFinish();
                }
            });

            if (FromPushStartListFlag){
                boolean OEMDate = o.OemName != null && (o.OemName.equals("DGD2109AV") || o.OemName.equals("DGD2109AV-U1") || o.OemName.equals("DGD1105AV-U1") || DateUtils.isDate2Bigger("20220601", o.BuildDate));
                if (o.IsSupportRecordPath && !OEMDate) {
                    int resWidth = o.PbDownResWidth;
                }
                LOG("onCreate -> isSupportHDFlag = " + isSupportHDFlag);
            }
        }

        if (o.Title != null && !o.Title.equals("")){
            TextView tvPlaybackViewTitle = (TextView) findViewById(R.id.tvPlaybackViewTitle);
            tvPlaybackViewTitle.setText(o.Title);
        }

        // Without a uniqueId, reads the stored device record; cloud and local entries keep it at
        // different positions (12 and 14), and an empty result leaves it null.
        if (o.uniqueId == null){
            String[] result = PelmetraLib.getDeviceInfoFromPref(this, o.MAC, 5, o.IsCloud);
            if (result.length > 0){
                if (o.IsCloud){
                    o.uniqueId = result[12];
                }else {
                    o.uniqueId = result[14];
                }
            }
        }

        setScalePanelView((FrameLayout) findViewById(R.id.scale_panel_container), (PlaybackScalePanel) findViewById(R.id.scalePanel), null);

        llPlaybackHeader = (LinearLayout) findViewById(R.id.llPlaybackHeader);
        llPlaybackStatus = (LinearLayout) findViewById(R.id.llPlaybackStatus);
        tvPlaybackTime = (TextView) findViewById(R.id.tvPlaybackTime);
        tvPlaybackCH = (TextView) findViewById(R.id.tvPlaybackCH);
        tvChannelTitle = (TextView) findViewById(R.id.tvChannelTitle);

        // Tapping the channel label opens the selector only with more than one channel and only
        // for downloads.
        if (o.VideoChNum > 1){
            if (!IsFilePlayback) {
                tvPlaybackCH.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showChPreviewDialog();
                    }
                });
            }
        }else {
            // Single-channel devices hide the label but keep its space.
            tvPlaybackCH.setVisibility(View.INVISIBLE);
        }

        ivPbStatus = (ImageView) findViewById(R.id.ivPbStatus);
        tvEditVideoRange = (TextView) findViewById(R.id.tvEditVideoRange);

        ivPlaybackView = (ImageView) findViewById(R.id.ivPlaybackView);
        ivPlaybackView.setOnTouchListener(touchView);
        ivMyViewBorder = (ImageView) findViewById(R.id.ivMyViewBorder);

        ivLoadingAnim = (ImageView) findViewById(R.id.ivLoadingAnim);
        // The frame animation stays visible until the first frame calls hideLoading.
        AnimationDrawable pbLoadingAnim = (AnimationDrawable) ivLoadingAnim.getDrawable();
        pbLoadingAnim.start();

        ivReplay = (ImageView) findViewById(R.id.ivReplay);
        ivReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                RePlay();
            }
        });

        ivSwitchScale = (ImageView) findViewById(R.id.ivSwitchScale);
        ivSwitchScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setSwitchScale();
            }
        });

        // Port 80 is left out of the address: host with port 8080 gives "host:8080", port 80 gives
        // just "host".
        VideoIpPort = (o.Port.equals("80")) ? o.IP : o.IP + ":" + o.Port;
        srcUri = VideoIpPort;
        SDCardDir = PelmetraLib.getRootDir(this);
        LoadingAnimShow();

        if (IsFilePlayback){
            LOG(LL.V,"FilePlaybackPath = " + FilePlaybackPath);
            // A missing file shows the no-record toast and finishes before any library work.
            if (!new File(FilePlaybackPath).exists()){
                PelmetraLib.showToast(this, R.string.noRecData);
                GoFinish();
                return;
            }
            IsNeedSave = true;
        } else {
            // Example: a start of 12:00:00 becomes 11:59:55 from the push list and 11:59:57
            // otherwise.
            StartTime = (FromPushStartListFlag) ? PelmetraLib.addSecond(StartTime, -5) : PelmetraLib.addSecond(StartTime, -3); // 開始時間往前推幾秒再抓檔

            // Without an end, a push start uses the preference duration in seconds after the
            // shifted start, and other callers get 3 minutes.
            if (EndTime == null || EndTime.equals("")){
                if (FromPushNotifyFlag){
                    int pb_duration = Integer.parseInt(PelmetraLib.pref_playback_duration);
                    EndTime = PelmetraLib.addSecond(StartTime, pb_duration);
                }else {
                    EndTime = PelmetraLib.addMinute(StartTime, 3);
                }
            }else{
                // A positive isStartEndRange result rejects the range with errTimeRange and ends
                // the activity.
                if (PelmetraLib.isStartEndRange(StartTime, EndTime) > 0){
                    PelmetraLib.showToast(this, R.string.errTimeRange);
                    GoFinish();
                    return;
                }
            }
        }

        // Has to run before getScreenOrientation, which uses controller views found here.
        PrepareTimerBarPanel();
        getScreenOrientation();
        // Basic credential string sent with Login.cgi, capability and snapshot requests.
        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
        LOG(LL.I, ">>>>>> IsCloud = " + o.IsCloud + ", o.IsQRCode=" + o.IsQRCode +  ", From notify = " + FromPushNotifyFlag);
        // Raised before any start path so back presses are ignored until StartPBLib or StartPBTask
        // runs.
        isPrepareLoading = true;
        isPbStarted = false;
        if (FromPushNotifyFlag){
            tvPlaybackCH.setVisibility(View.INVISIBLE);
            if (o.IsCloud || o.IsQRCode) {
                PelmetraLib.updatePref(getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE));
            }
            // An earlier instance is still releasing: a thread polls every 500 ms, then posts code
            // 1 so the handler decides about login.
            if (!PbLibReleased) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            while (!PbLibReleased) {
                                Thread.sleep(500);
                            }
                            StartPBLibHandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                        }
                    }
                }).start();
            } else {
                // Cloud and QR devices not yet on NATT log in first; StartLogin then starts the
                // library.
                if (!isLiveOONATTConnected && (o.IsCloud || o.IsQRCode)) {
                    StartTryLogin();
                } else {
                    isPbStarted = true;
                    StartPBLib();
                }
            }
        } else {
            // Same wait, but code 0 goes straight to StartPBTask without login.
            if (!PbLibReleased) {
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            while (!PbLibReleased) {
                                Thread.sleep(500);
                            }
                            StartPBLibHandler.sendEmptyMessage(0);
                        } catch (Exception e) {
                        }
                    }
                }).start();
            } else {
                isPbStarted = true;
                new StartPBTask().execute(0);
                // The direct start treats the connection as established for later starts.
                isLiveOONATTConnected = true;
            }
        }

        // Fills the time and channel labels; for file playback it also derives the start time from
        // the file name.
        ShowTimerData();
        ScrollToPlayTime();
        RelativeLayout rlDownPercent = (RelativeLayout) findViewById(R.id.rlDownPercent);
        rlDownPercent.setVisibility(View.GONE);

        rlPbBottomBtnController = (RelativeLayout) findViewById(R.id.controller);
        // The hybrid capability query starts here only when one of the start paths above already
        // set isPbStarted.
        if (isPbStarted && !isCapCgiRun && o.IsHybrid && !o.IsHybridGotCapability) {
            PelmetraLib.executeAsyncTask(new CapabilityTask(), new Integer[]{0});
        }
    }

    /**
     * For file playback, takes channel and time from the name after "/backup/" or "/temp/", laid
     * out like the download names: yyyyMMdd_HHmmss_channel_index.avc. A channel part shorter than
     * 3 characters becomes VideoChannel with 16 channels assumed; a longer part means a
     * single-channel file.
     */
    private void ShowTimerData() {
        if (IsFilePlayback){
            String[] ft1 = FilePlaybackPath.split("/backup/");
            if (ft1.length < 2){
                ft1 = FilePlaybackPath.split("/temp/");
            }
            String ft2 = ft1[1];
            String ft3 = ft2.split("_")[2];
            if (ft3.length() < 3){
                VideoChannel = Integer.parseInt(ft3);
                o.VideoChNum = 16;
            }else{
                VideoChannel = 1;
                o.VideoChNum = 1;
            }
            String ft_y = ft2.split("_")[0].substring(0, 4);
            String ft_m = ft2.split("_")[0].substring(4, 6);
            String ft_d = ft2.split("_")[0].substring(6, 8);
            String ht = ft2.split("_")[1].substring(0, 2);
            String hm = ft2.split("_")[1].substring(2, 4);
            String hs = ft2.split("_")[1].substring(4, 6);

            // Rebuilds the "yyyy/MM/dd HH:mm:ss" form from the two name fields; the 3-minute end
            // is a placeholder that _UpdateTimerBar overwrites for file playback.
            StartTime = ft_y + "/" + ft_m + "/" + ft_d + " " + ht + ":" + hm + ":" + hs;
            EndTime = PelmetraLib.addMinute(StartTime, 3);
        }

        // Playback time starts at the already shifted start time.
        PlayTime = StartTime;

        tvPlaybackCH.setText(PelmetraLib.GetChTitle(o, false, VideoChannel));
        tvChannelTitle.setText(PelmetraLib.GetChTitle(o, true, VideoChannel));
        tvPlaybackTime.setText(StartTime);
    }

    /**
     * Code 200 takes the logged-in object and its URI, and connMethod 3 marks NATT as connected
     * before the library starts; any other code clears the start flags and finishes with a toast.
     */
    private void StartLogin(int statusCode) {
        LOG(LL.V, "responseCode = " + statusCode);
        if (statusCode == 200) {
            o = mTryLogin.GetLiveOO();
            if (mTryLogin.connMethod == 3) {
                isLiveOONATTConnected = true;
            } else {
                isLiveOONATTConnected = false;
            }
            VideoIpPort = o.URI;
            NATT_EN = o.NATT_EN;
            // With NATT enabled the stored NATT drop reason in DeviceList is cleared.
            if (o.NATT_EN) {
                DeviceList.nattLineDrop = "";
            }
            StartPBLib();
            isPbStarted = true;

            if (!isCapCgiRun && o.IsHybrid && !o.IsHybridGotCapability) {
                PelmetraLib.executeAsyncTask(new CapabilityTask(), new Integer[]{0});
            }
        } else {
            isPrepareLoading = false;
            RetryNattRelay = false;
            isLiveOONATTConnected = false;
            CloudTryFailed(statusCode);
        }
    }

    /**
     * 403 shows the forbidden message, every other failure the download failure, and then the
     * activity finishes.
     */
    private void CloudTryFailed(int statusCode) {
        if (statusCode == 403)
            PelmetraLib.showToast(PlaybackDownload.this, R.string.msg_forbidden);
        else
            PelmetraLib.showToast(PlaybackDownload.this, R.string.downFail);
        GoFinish();
    }

    /**
     * Closes the NATT socket for the device uuid and marks NATT disconnected so the next start
     * logs in again.
     */
    private void CloseNattConn(){
        NATTJNILib mNATT = NATTJNILib.getInstance(mContext);
        int r = mNATT.closeNATSocketForHostName(o.co.uuid);
        LOG(LL.W, "mNATT.close()... r=" + r + ", uuid=" + o.co.uuid);
        isLiveOONATTConnected = false;
    }

    /**
     * Runs TryLogin without blocking the UI: a thread posts the steps to tryLoginHandler and polls
     * every 300 ms until the try ends.
     */
    private void StartTryLogin() {
        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
        if (RetryNattRelay){
            // Fall back to NATT relay
            o.NATT_TRY_CONNECTION_TYPE = 1;
        }

        // Steps 0, 1 and 2 are queued in order on the same handler, so the TryLogin object exists
        // before it starts and before it is polled.
        new Thread(new Runnable() {
            public void run() {
                try {
                    tryLoginHandler.sendEmptyMessage(0);
                    tryLoginHandler.sendEmptyMessage(1);
                    tryLoginHandler.sendEmptyMessage(2);
                    // The loop exits only after case 2 has run with IsTrying false; then case 3
                    // reads the response code.
                    while (TryLoginFlag) {
                        try {
                            LOG(LL.V, "wait for trying...");
                            tryLoginHandler.sendEmptyMessage(2);
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                        }
                    }
                    tryLoginHandler.sendEmptyMessage(3);
                } catch (Exception e) {
                    isPrepareLoading = false;
                }
            }
        }).start();
    }

    /**
     * Called once the job is added: sends the badge reset when requested and sets up the go-live
     * button, visible only when started from the push list.
     */
    private void ClearBadgeNumber() {
        if (CleaBadgeNumberFlag) {
            new Push_ClearBadgeNumber(this, VideoIpPort, o.Username, o.Password, "" + VideoChannel, o.NewPushMethod);
        }
        Button btnPBGoLive = (Button) findViewById(R.id.btnPBGoLive);
        btnPBGoLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PushGoLive();
            }
        });
        btnPBGoLive.setText(R.string.pb_live);
        if (FromPushStartListFlag) {
            btnPBGoLive.setVisibility(View.VISIBLE);
        } else {
            btnPBGoLive.setVisibility(View.GONE);
        }
    }
    // HD prepared setting - end

    Handler retryStartPBTaskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LOG("retryStartPBTaskHandler...");
            // The old instance is deinitialized synchronously, so StartPBLib creates a fresh one
            // with the HD resolution chosen in StartPBTask.
            DownloadFailedToPBDestroy();
            StartPBLib();
        }
    };

    /**
     * Switches to live view for the same device and channel: restores the direct address if NATT
     * was used for a push, copies cached device details, and finishes this screen.
     */
    private void PushGoLive() {
        if (NATT_EN && FromPushNotifyFlag) {
            // A push start over NATT closes that connection and returns to the direct address kept
            // in srcUri.
            CloseNattConn();
            VideoIpPort = srcUri;
        }

        o.URI = VideoIpPort;
        String input_text = o.Username + ":" + o.Password;
        o.LoginAuth = Base64Coder.encodeString(input_text);

        boolean savePasswordFlag = false;
        // Cached details override the device type, channel count and web server values;
        // playSingleChFromPlayback tells live view which channel to show.
        LiveOO stCacheInfo = LiveCacheInfo.GetCacheInfo(this, o, savePasswordFlag);
        if (stCacheInfo != null) {
            o.IsNVR              = stCacheInfo.IsNVR;
            o.IsIPCam            = stCacheInfo.IsIPCam;
            o.isPelmetraLiteIPCFlag = stCacheInfo.isPelmetraLiteIPCFlag;
            o.WebServerID        = stCacheInfo.WebServerID;
            o.VideoChNum         = stCacheInfo.VideoChNum;
            o.ProductShortName   = stCacheInfo.ProductShortName;
            o.DvrNetIndep        = stCacheInfo.DvrNetIndep;
            o.IsCloud            = stCacheInfo.IsCloud;
            o.co.dvr_net_indep   = stCacheInfo.co.dvr_net_indep;
            o.playSingleChFromPlayback = VideoChannel;
        }

        PelmetraLib.setLiveOO(o);

        // HD mode hands over to DeviceList through HdPushGoLiveFlag, opening it only if it is not
        // already running; otherwise LiveViewMobile opens directly.
        if (DeviceList.HD_MODE) {
            DeviceList.HdPushGoLiveFlag = true;
            if (!DeviceList.RUNING) {
                StartDeviceListActivityHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
        else {
            LiveViewMobile.directLiveFlag = false;
            startActivity(new Intent(this, LiveViewMobile.class));
        }
        GoFinish();
    }
    /**
     * Clears isPrepareLoading and starts the library; with bLoadLibInBackground the work goes to
     * StartPBTask, otherwise the same setup and add happen here on the calling thread.
     */
    private void StartPBLib() {
        isPrepareLoading = false;
		if (bLoadLibInBackground) {
			new StartPBTask().execute(0);
		}
		else {
			try {
				LOG(LL.D, "StartPBLib()... >>>>>>>>>>");

                int nResult = 0;
				// An instance is created only when none exists and none is initialized;
				// PbLibReleased false makes later starts wait for its release.
				if (!Inited && mPBLib == null) {
					mPBLib = new PBJNILib(mContext, 3);
					mPBLib.bKeepFile = 0;

                    mPBLib.bDebugSwitch = PelmetraLib.showLibDebug();
					mPBLib.nPreferredDLResW = o.PbDownResWidth;
					mPBLib.nPreferredDLResH = o.PbDownResHeight;
					mPBLib.CPUCoreCount     = PelmetraLib.getNumCores();

					nResult = mPBLib.PB_Init();
					Inited = (nResult == 1);
					PbLibReleased = false;
                    initStatus();
                }
				LOG(LL.V, "mPBLib.PB_Init()... " + nResult
				        + "  Inited=" + Inited
				        + ", mPBLib.CPUCoreCount=" + mPBLib.CPUCoreCount);

				LOG(LL.I, "[Timer] Preferred DL Res => "
				        + mPBLib.nPreferredDLResW + "x" + mPBLib.nPreferredDLResH);

				// Removes earlier backup .avc files before a new one is named.
				PelmetraLib.deleteBackupAVCFile(mContext);

					if (!IsFilePlayback) {
						Channel = 101;
						mPBLib.dwHDDLimitSize = 5;
						mPBLib.nOutputRegionWidth = 0;
						mPBLib.nOutputRegionHeight = 0;
						mPBLib.bKeepFile = 1;

						// downloadFilename
						String prefixName = StartTime.replace("/", "").replace(":", "").replace(" ", "_");
                        // Next free index for this start time and channel; -1 (no storage, or an
                        // unreadable name) ends the activity.
                        final int ORDERNUM = chkEagleEyesBackupDir(prefixName);
                        if (ORDERNUM == -1) {
                            GoFinish();
                            return;
                        }
                        String cc = PelmetraLib.getOneStr(ORDERNUM);
						// Name is start time, channel and index, e.g.
						// "yyyyMMdd_HHmmss_2_<index>.avc"; ShowTimerData and setMediaPreviewImg
						// read the same layout back.
						String fn = prefixName +"_"+ VideoChannel +"_"+ cc +".avc";
						DownloadFilename = PelmetraLib.getFolderPath(this, "action=backup") +"/"+ fn;
						LOG(LL.W, "bKeepFile=" + mPBLib.bKeepFile + ", DownloadFilename=" + DownloadFilename);
						mPBLib.chDownloadFilename = DownloadFilename;

						mPBLib.chUsername = o.Username;
						mPBLib.chPassword = o.Password;
						mPBLib.chIPaddress = o.IP;
						mPBLib.wPort = Integer.parseInt(o.Port);

						mPBLib.chStartDateTime = StartTime;
						mPBLib.chEndDateTime = EndTime;

						mPBLib.bChannel = 1;
						mPBLib.chTargetSubChannelString = VideoChannel +"";
						mPBLib.bHDDNum = 255;

						LOG(LL.V, "VideoUser=" + o.Username);
						LOG(LL.V, "VideoPass=******");
						LOG(LL.V, "VideoIp=" + o.IP + ", mPBLib.chIPaddress=" + mPBLib.chIPaddress);
						LOG(LL.V, "VideoPort=" + o.Port + ", mPBLib.wPort=" + mPBLib.wPort);
						LOG(LL.V, "StartTime=" + StartTime + ", mPBLib.chStartDateTime=" + mPBLib.chStartDateTime);
						LOG(LL.V, "EndTime=" + EndTime + ", mPBLib.chEndDateTime=" + mPBLib.chEndDateTime);
						LOG(LL.V, "VideoChannel=" + VideoChannel);
                        LOG(LL.D, "mPBLib.chTargetSubChannelString=" + mPBLib.chTargetSubChannelString);

						GetThumbnail();

                        LOG(LL.E, "???call AVCPB_DL_Add in main thread 20211221");
						LOG(LL.I, "DDD mPBLib.AVCPB_DL_Add(" + Channel + ")... "
                                + mPBLib.chStartDateTime + " to " + mPBLib.chEndDateTime);
						// Results other than 1 are mapped to messages below.
						nResult = mPBLib.AVCPB_DL_Add(Channel);
                        LOG(LL.I, "DDD mPBLib.AVCPB_DL_Add(" + Channel + ") nResult=" + nResult);
					}
					else {
						Channel = 1;
						mPBLib.chDownloadFilename = FilePlaybackPath;
						mPBLib.nOutputRegionWidth = 0;
						mPBLib.nOutputRegionHeight = 0;

						mPBLib.bkeepAspectRatio = 1;
						LOG("from File Playback, DownloadFilename=" + FilePlaybackPath);

						GetThumbnail();
						nResult = mPBLib.AVCPB_Add(Channel);
					}
					LOG("mPBLib.AVCPB_Add(" + Channel + ") => " + nResult);

					// Success sends the badge reset and clears the relay-retry flag; every failure
					// first releases the library.
					if (nResult == 1) {
                        ClearBadgeNumber();
                        RetryNattRelay = false;
					}
					else {
                        DownloadFailedToPBDestroy();
                        RetryNattRelay = false;

						// -16 shows the no-record-data alert, -9 the no-authority alert, -2 on a
						// cloud device tries one account refresh, and the rest show the download
						// failure.
						if (nResult == -16) {
							showDownloadFailed(R.string.noRecData);
						}
						else if (nResult == -18) {
							Log.w("GGG", "StartPBLib() -18 o.NATT_EN=" + o.NATT_EN +
                                        ", o.IsQRCode=" + o.IsQRCode);
							showDownloadFailed(R.string.downFail);
						}
						else if (nResult == -2) {
							// cloud device: refresh the device account once and retry
							if (o.IsCloud && Cloud401TryFlag) {
								Cloud401TryFlag = false;
								cloudGetDevAccTask = new CloudGetDevAccTask();
								PelmetraLib.executeAsyncTask(cloudGetDevAccTask, 0);
								return;
							}
                            showDownloadFailed(R.string.downFail);
						}
						else if (nResult == -9) {
							showDownloadFailed(R.string.noAuthority);
						} 
						else {
							showDownloadFailed(R.string.downFail);
						}
					}
			}
			catch (Exception e) {
				PelmetraLib.showToast(mContext, "ERROR! " + e.toString());
			}
		}
	}

    /**
     * Shared failure display: pauses, shows an alert with the given text, puts the no-picture
     * image in the view and offers replay.
     */
    private void showDownloadFailed(int resId) {
        hideLoading();
        PB_Pause();
        PelmetraLib.showAlarmDialog(mContext, R.string.alert, resId);
        ivPlaybackView.setImageResource(R.drawable.pictures_no);
        ivPlaybackView.setScaleType(ImageView.ScaleType.CENTER);
        ivReplay.setVisibility(View.VISIBLE);
    }

    /**
     * Configures thumbnail generation: 160x120 files tagged "GT" in the .thumbnail folder at
     * interval 1. For downloads the library only receives the settings; for a local file
     * AVCPB_GetThumbnail runs at once. _SetThumbnail later parses the produced names.
     */
    private void GetThumbnail() {
        try {
            if (PelmetraLib.PrepareThumbnailFolder(this)) {
                mPBLib.GTEnable = 1;
                mPBLib.OutFilePath = PelmetraLib.getFolderPath(mContext, "action=.thumbnail");
                mPBLib.Interval = 1;
                mPBLib.Width = 160;
                mPBLib.Height = 120;
                mPBLib.KeepAspectRatio = 0;
                mPBLib.FileTag = "GT";

                if (IsFilePlayback) {
                    mPBLib.AVCFile = FilePlaybackPath;
                    mPBLib.wTargetSubChannel = 65535;
                    mPBLib.StartTime = "";
                    mPBLib.EndTime = "";
                }
                else {
                    mPBLib.AVCFile = DownloadFilename;
                    mPBLib.wTargetSubChannel = 0;
                    mPBLib.chTargetSubChannelString = VideoChannel +"";
                    mPBLib.StartTime = StartTime;
                    mPBLib.EndTime = EndTime;
                }

                int nRet;
                if (IsFilePlayback) {
                    nRet = mPBLib.AVCPB_GetThumbnail();
                    LOG(LL.V, "AVCPB_GetThumbnail() return => " + nRet);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading state and blanks the view; the OEM logo, when present, replaces the
     * animation frames.
     */
    private void LoadingAnimShow() {
        OnLoadingFlag = true;
        // A missing logo file turns IsOEM_LOGO off so later calls skip the lookup.
        if (o.IsOEM_LOGO && OemBitmap == null) {
            String my_fullPathFilename = PelmetraLib.getFolderPath(mContext, "action=.logo"+ "&uniqueId=" + o.uniqueId) +"/logo.png";
            File _file = new File(my_fullPathFilename);
            if (_file.exists()) {
                OemBitmap = BitmapFactory.decodeFile(_file.getAbsolutePath());
                ivLoadingAnim.setImageBitmap(OemBitmap);
            }
            else {o.IsOEM_LOGO = false;}
        }
        LOG(LL.V, "xxx LoadingAnimShow() firstDrawFlag = " + firstDrawFlag);
        LOG(LL.V, "LoadingAnimShow()... VISIBLE!");
        ivLoadingAnim.setVisibility(View.VISIBLE);
        ivPlaybackView.setImageBitmap(null);
    }

    private void WavePbViewAnimation() {
        LOG(LL.V, "WavePbViewAnimation()...");
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.hd_chpanel_wave_small);
        ivPlaybackView.startAnimation(anim);
    }

    private void hideLoading() {
        if (ivLoadingAnim != null) {
            ivLoadingAnim.setVisibility(View.GONE);
        }
        OnLoadingFlag = false;
    }

    /**
     * Toggles audio through the file or download control call and swaps the icon; nothing happens
     * before the library is initialized.
     */
    private void PB_AudioSwitch() {
		if(Inited && mPBLib != null) {
			if (AudioOn) {
                if (IsFilePlayback) nRet = mPBLib.AVCPB_AVControl(Channel, 2, 0, 0);
                else                nRet = mPBLib.AVCPB_DL_AVControl(Channel, 2, 0, 0);
				LOG(LL.V, "Audio Off, AVCPB_DL_AVControl() return "+ nRet);

				AudioOn = false;
				ivPBAudio.setImageResource(R.drawable.header_audio_off);
			}
            else {
                if (IsFilePlayback) nRet = mPBLib.AVCPB_AVControl(Channel, 3, 0, 0);
                else                nRet = mPBLib.AVCPB_DL_AVControl(Channel, 3, 0, 0);
                LOG(LL.V, "Audio On, AVCPB_DL_AVControl() return "+ nRet);

                AudioOn = true;
                ivPBAudio.setImageResource(R.drawable.header_audio_on);
            }
		}
	}

    /**
     * Pauses through the library, marks IsPaused, and shows the play button and the pause status
     * icon.
     */
    private void PB_Pause() {
		if (Inited && mPBLib != null) {
            if (IsFilePlayback) nRet = mPBLib.AVCPB_Control(Channel, 1, 255, 255);
            else                nRet = mPBLib.AVCPB_DL_Control(Channel, 1, 255, 255);
			IsPaused = true;
			ivPbStatus.setImageResource(R.drawable.pbv_status_pause);
            showPlayIcon(true);
		}
	}

	/**
	 * Only marks the state as stopped: no library call is made, and PB_Play, PB_Fast, PB_Rewind
	 * and setSeekTime check IsStop to restart playback.
	 */
	private void PB_Stop() {
		if(Inited && mPBLib != null) {
			IsPaused = true;
            IsStop = true;
			ivPbStatus.setImageResource(R.drawable.pbv_status_stop);
            showPlayIcon(true);
		}
	}

	/**
	 * When stopped, a normal play first sends ExtraControl before the play call; bForcePlay skips
	 * that, as setSeekTime does after its own ExtraControl seek.
	 */
	private void PB_Play(boolean bForcePlay) {
		if(Inited && mPBLib != null) {
            if (IsStop && !bForcePlay) {
                if (IsFilePlayback) nRet = mPBLib.AVCPB_ExtraControl(Channel, 0, 0);
                else                nRet = mPBLib.AVCPB_DL_ExtraControl(Channel, 0, 0);
            }
            if (IsFilePlayback) nRet = mPBLib.AVCPB_Control(Channel, 0, 0, 0);
            else                nRet = mPBLib.AVCPB_DL_Control(Channel, 0, 0, 0);
            // Back to normal speed and direction with the pause button shown.
            initStatus();
        }
	}

    private void initStatus() {
        PlaySpeed = 0;
        IsPaused = false;
        IsRewind = false;
        IsStop = false;
        ivPbStatus.setImageResource(R.drawable.pbv_status_play);
        showPlayIcon(false);
        PlayDirection = 255;
    }

    /**
     * While paused but not stopped, a tap steps one frame forward. Otherwise speed cycles on
     * repeated taps, starts at 1 when coming from rewind, and keeps its value when stopped; the
     * matching status icon is shown.
     */
    private void PB_Fast() {
		if (Inited && mPBLib != null) {
			LongClickFlag = false;
            if (IsPaused && !IsStop) {
                if (IsFilePlayback) nRet = mPBLib.AVCPB_Control(Channel, 2, 0, 255);
                else                nRet = mPBLib.AVCPB_DL_Control(Channel, 2, 0, 255);
            }
            else {
                if (!IsRewind) {
                    // Example: from normal play (0) taps give 1, 2, 3, 4, then back to 1.
                    if (!IsStop) PlaySpeed++;
                    if (PlaySpeed > 4) PlaySpeed = 1;
                }
                else PlaySpeed = 1;
                LOG(LL.V, "PB_Fast => PlaySpeed = " + PlaySpeed);

                if (IsFilePlayback) nRet = mPBLib.AVCPB_Control(Channel, 0, 0, PlaySpeed);
                else                nRet = mPBLib.AVCPB_DL_Control(Channel, 0, 0, PlaySpeed);

                switch (PlaySpeed) {
                    case 0:
                        ivPbStatus.setImageResource(R.drawable.pbv_status_play);
                        break;
                    case 1:
                        ivPbStatus.setImageResource(R.drawable.pbv_status_fast);
                        break;
                    case 2:
                        ivPbStatus.setImageResource(R.drawable.pbv_status_fast_4x);
                        break;
                    case 3:
                        ivPbStatus.setImageResource(R.drawable.pbv_status_fast_8x);
                        break;
                    case 4:
                        ivPbStatus.setImageResource(R.drawable.pbv_status_fast_16x);
                        break;
                }
                IsPaused = false;
                IsStop = false;
            }

            // Play is shown so the user can return to normal speed.
            showPlayIcon(true);
			IsRewind = false;
			PlayDirection = 0; //backward: 255, fast: 0
		}
	}

    /**
     * Reverse counterpart of PB_Fast: a paused tap steps one frame back; otherwise the first tap
     * rewinds at step 0 and further taps go 1, 2, 3, 4 and wrap to 0.
     */
    private void PB_Rewind(){
        if (!Inited || mPBLib == null) return;

        LongClickFlag=false;

        if (IsPaused && !IsStop) {
            // paused: step one frame backward
            if (IsFilePlayback) {
                nRet = mPBLib.AVCPB_Control(Channel, 2, 1, 255);
            }
            else {
                nRet = mPBLib.AVCPB_DL_Control(Channel, 2, 1, 255);
            }

        }else{
            // already rewinding: next speed, wrapping back to the slowest one
            if (IsRewind){
                if (!IsStop)  PlaySpeed+=1;
                if (PlaySpeed>4) PlaySpeed=0;
            }else{
                PlaySpeed=0;
            }
            LOG(LL.V,"IsRewind => PlaySpeed = "+PlaySpeed);

            if (IsFilePlayback){
                nRet = mPBLib.AVCPB_Control(Channel, 0, 1, PlaySpeed);
            }else{
                nRet = mPBLib.AVCPB_DL_Control(Channel, 0, 1, PlaySpeed);
            }
            switch (PlaySpeed){
                case 0:
                    ivPbStatus.setImageResource(R.drawable.pbv_status_rewind);
                    break;
                case 1:
                    ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_2x);
                    break;
                case 2:
                    ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_4x);
                    break;
                case 3:
                    ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_8x);
                    break;
                case 4:
                    ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_16x);
                    break;
            }

            IsPaused = false;
            IsStop = false;
        }

        showPlayIcon(true);
        IsRewind = true;
        PlayDirection=1;
    }

    /**
     * Long press while paused: a thread repeats the forward frame step every 300 ms. The listener
     * returns false, so the click listener also fires when the finger lifts; PB_Fast then clears
     * LongClickFlag and the loop ends.
     */
    private void PB_Fast_Long(){
        if (!Inited || mPBLib == null)
            return;

        if (!IsPaused || IsStop)
            return ;

        LongClickFlag = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    while(LongClickFlag){
                        if (IsFilePlayback){
                            nRet = mPBLib.AVCPB_Control(Channel, 2, 0, 255);
                        }else{
                            nRet = mPBLib.AVCPB_DL_Control(Channel, 2, 0, 255);
                        }

                        Thread.sleep(300);
                    }
                }catch (InterruptedException e){}
            }
        }).start();
    }

    /**
     * Same as PB_Fast_Long with the backward step; PB_Rewind on release ends the loop.
     */
    private void PB_Rewind_Long(){
        if (!Inited || mPBLib == null)
            return;

        if (!IsPaused || IsStop)
            return ;

        LongClickFlag = true;
        new Thread(new Runnable() {
            public void run() {
                try {
                    while(LongClickFlag){
                        if (IsFilePlayback){
                            nRet = mPBLib.AVCPB_Control(Channel, 2, 1, 255);
                        }else{
                            nRet = mPBLib.AVCPB_DL_Control(Channel, 2, 1, 255);
                        }
                        Thread.sleep(300);
                    }
                }catch (InterruptedException e){}
            }
        }).start();
    }

    /**
     * Cuts the range chosen on the edit bar into an MP4 next to the source file. The cut runs in
     * the library and reports through _UpdateCutterPercent, _CutterEnd or _CutterFail; only an
     * immediate result other than 1 is handled here.
     */
    private void PB_SetToMp4Export(){
        int outResult  = 0;

        PlaybackTVideoFile _videoFile = getEditTime();
        int duration=_videoFile.seconds;
        Log.v(TAG,"seconds = "+duration);

        // An empty or reversed selection stops before the dialog appears.
        if (duration <= 0 ) {
            PelmetraLib.showToast(mContext, R.string.errTimeRange);
            return ;
        }else{
            String StartDate = date2timeStr(_videoFile.startTime.getTime());
            String EndDate = date2timeStr(_videoFile.endTime.getTime());

            showTranscoding();

            String	AVCFile="";
            if (IsFilePlayback){
                AVCFile=FilePlaybackPath;
            }else {
                AVCFile=DownloadFilename;
            }

            String OutFile = PelmetraLib.GetMp4File(this,AVCFile);
            if (OutFile!=null){

                // Date separators become spaces: "yyyy/MM/dd HH:mm:ss" turns into "yyyy MM dd HH
                // mm ss".
                StartDate = StartDate.replace("/"," ").replace(":"," ");
                EndDate = EndDate.replace("/"," ").replace(":"," ");

                mPBLib.AVCFile = AVCFile;
                mPBLib.OutFile = OutFile;
                // File playback passes 0xFFFF and downloads 0, with the channel string naming the
                // channel.
                mPBLib.wTargetSubChannel = IsFilePlayback? 0xFFFF : (byte)0;
                mPBLib.chTargetSubChannelString =VideoChannel+"";
                mPBLib.StartTime = StartDate;
                mPBLib.EndTime = EndDate;
                // The cut stops with under 50 MB of disk left and limits one output file to 500
                // MB.
                mPBLib.MinDiskRemainMB = 50;
                mPBLib.MaxSingleFileMB =500;
                outResult = mPBLib.AVCPB_VideoCutter();
            }
        }

        // Also reached when GetMp4File gave no path, since outResult then stays 0.
        if (outResult !=1){
            hideTranscoding();
            PelmetraLib.showToast(this,R.string.transcodeFail);
        }

    }


    /**
     * Copies the current thumbnail into the media folder as "<download name>_CH<channel>.png";
     * e.g. ".../A_1_0.avc" on channel 1 gives "A_1_0_CH1.png". A missing thumbnail is skipped.
     */
    private void setMediaPreviewImg(){
        try {
            File srcFile = new File(TmpThumbPath);
            if (!srcFile.exists()) return;
            String thumbName =DownloadFilename.substring(0,DownloadFilename.length()-4)+ "_CH"+VideoChannel+".png";
            thumbName = thumbName.substring(thumbName.lastIndexOf("/")+1);
            File dstFile = new File(PelmetraLib.getMediaFilesDirPath(this)+"/"+thumbName);
            PelmetraLib.copyFile(srcFile,dstFile);

        }catch (Exception e){
            Log.e(TAG,"setMediaPreview() E="+e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Saves the MP4 through PelmetraLib and reports success or failure in an alert.
     */
    private void ExportMp4ToMedia(){
        boolean convertOk = PelmetraLib.SaveExportMp4ToMedia(this);
        if (convertOk){
            setMediaPreviewImg();
        }
        String resultMsg =(convertOk)? String.format(getString(R.string.save2mediaOk),getString(R.string.app_name)): getString(R.string.saveDeviceFail);
        PelmetraLib.showAlarmDialog(this,getString(R.string.backup), resultMsg);
    }

    private void ExportMp4ToDevice() {
        boolean result = PelmetraLib.SaveExportMp4ToDevice(this);
        if (result) {
            String sSDCard = "";
            // %SDCard% is replaced with an empty string.
            String sErrMsg = PelmetraLib.ReplaceString(getString(R.string.saveDeviceOk), "%SDCard%", sSDCard);
            PelmetraLib.showAlarmDialog(this, getString(R.string.backup), sErrMsg);
        }else{
            // On failure, asks for storage permission. Result 6001 saves again once it is granted.
            Intent intent = new Intent(mContext,WriteStoragePermission.class);
            startActivityForResult(intent,6001);
        }
    }


    /**
     * Closes the dialog and opens an email chooser for the clip; a null intent means no action.
     */
    private void ExportMp4ToEmail(){
        dismissTranscoding();

        Intent intent = PelmetraLib.GetSendEmailIntentSendMultiple(this,StartTime);
        if (intent!=null){
            startActivity(Intent.createChooser(intent,getString(R.string.Email)));
        }
    }


    /**
     * Request 3003 returns in onActivityResult; a null intent is reported like a failed cut.
     */
    private void ExportMp4ToOtherApp(){
        dismissTranscoding();

        Intent intent = PelmetraLib.GetExportIntentSendMultiple(this);
        if (intent!=null){
            hideTranscoding();
            startActivityForResult(Intent.createChooser(intent, getString(R.string.export)), 3003);
        }else{
            _CutterFail(getString(R.string.transcodeFail));
        }
    }

    /**
     * Unlike hideTranscoding, dismissal drops the dialog, so showTranscoding builds a new one with
     * a fresh cancel button.
     */
    private void dismissTranscoding(){
        if(transcodingDialog!= null) {
            try {
                transcodingDialog.dismiss();
            }catch (IllegalArgumentException e){}
            transcodingDialog = null;
        }
    }

    /**
     * 3003 reports the share result and stays silent on cancel; 6001 retries the device save after
     * the permission screen.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LOG(LL.V,"Result requestCode = "+requestCode+"   resultCode="+resultCode);

            switch (requestCode){
                case 3003:
                    if (resultCode==Activity.RESULT_OK){
                        PelmetraLib.showToast(this, R.string.exportBackupOk);
                    }else if (resultCode!=Activity.RESULT_CANCELED) {
                        PelmetraLib.showAlarmDialog(this,R.string.alert, R.string.exportFail);
                    }
                    break;
                case 6001:
                    if (resultCode==Activity.RESULT_OK && PelmetraLib.SaveExportMp4ToDevice(this))
                        PelmetraLib.showAlarmDialog(this, getString(R.string.backup), PelmetraLib.ReplaceString(getString(R.string.saveDeviceOk), "%SDCard%", ""));
                    else
                        PelmetraLib.showAlarmDialog(this,R.string.alert, R.string.saveDeviceFail);
                    break;
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Download finished: hides the ring, shows the finished badge, and offers the edit button for
     * H.264 or H.265 once the percent reached DownloadPercentLimited.
     */
    private void PB_DownloadEnd(){
        if ((IsH264 || IsH265) && !ivEvEnableBtn.isShown() && m_DownloadPercent >=DownloadPercentLimited){
            ivEvEnableBtn.setVisibility(View.VISIBLE);
        }

        ivDownPercentProgress.setVisibility(View.GONE);

        tvDownPercent.setText(" ");
        tvDownPercent.setBackgroundResource(R.drawable.pb_down_percent_100);

        // controller visible: animate the finished icon, otherwise hide it at once
        if (rlPbController.getVisibility()==View.VISIBLE){
            // The finished badge animates, then hideDownloadPercentIcon fades it after 3 seconds.
            Animation am = AnimationUtils.loadAnimation(this, R.anim.pb_download_ok);
            am.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideDownloadPercentIcon();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            tvDownPercent.startAnimation(am);
        }else{
            // With the controller hidden the badge goes at once.
            tvDownPercent.setVisibility(View.GONE);
            if (IsH264 || IsH265){
                ivEvEnableBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts 3 s after being called; its end listener removes the badge and shows the edit button
     * for H.264 or H.265.
     */
    private void hideDownloadPercentIcon(){
        Animation am2 = AnimationUtils.loadAnimation(this,R.anim.pb_download_ok_hide);
        am2.setStartOffset(3000);
        am2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvDownPercent.setVisibility(View.GONE);
                if (IsH264 || IsH265){
                    ivEvEnableBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tvDownPercent.startAnimation(am2);
    }

    /**
     * true shows play and hides pause; false shows pause and also hides the replay icon.
     */
    private void showPlayIcon(boolean isVisible){
        if (isVisible){
            ivPbViewPlay.setVisibility(View.VISIBLE);
            ivPbViewPause.setVisibility(View.GONE);
        }else{
            ivPbViewPause.setVisibility(View.VISIBLE);
            ivPbViewPlay.setVisibility(View.GONE);
            ivReplay.setVisibility(View.GONE);
        }
    }

    /**
     * In landscape slides the controller away under the animation lock, retrying through FADE_OUT
     * while locked; bClicked also hides the status bar and range label. In portrait both are
     * simply hidden.
     */
    private void HideLandPan(boolean bClicked){
        if (!portrait_mode){
            if (canPbControllerAnimation) {
                imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up);
                Log.d(TAG,"imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up)");
                if (rlPbController.isShown()) {
                    //開始控制animation-->先加鎖
                    canPbControllerAnimation = false;
                    if (bClicked) {
                        llPlaybackStatus.setVisibility(View.GONE);
                        if (isEditVideo)
                            tvEditVideoRange.setVisibility(View.GONE);
                    }
                    HideLandPanWithAnimation(200);
                }
            } else {
                // an animation is running: retry later through the handler
                Message message = new Message();
                message.what = FADE_OUT;
                message.obj = bClicked;
                poHandler.sendMessageDelayed(message, 300);
            }
        }else {
            llPlaybackStatus.setVisibility(View.GONE);
            rlPbController.setVisibility(View.GONE);
        }
    }
    /**
     * Each call takes a new token so only the latest show request acts.
     */
    private void ShowLandPan(){
        Message message = new Message();
        message.what = SHOW_PAN;
        message.arg1 = ++tmpShowPan;
        Log.d(TAG, "000 ShowLandPan() -> tmpShowPan=" + tmpShowPan);
        poHandler.sendMessage(message);
        Log.d(TAG, "111 ShowLandPan() -> tmpShowPan=" + tmpShowPan);
    }

    /**
     * Slides the controller in when SDK_API_24 is false and bDVRLoadPercent is at least 2;
     * otherwise shows it at once. Both ways release the animation lock.
     */
    private void ShowLandPanWithAnimation(int durationMillis) {
        if (!rlPbController.isShown()) {
            if (!PelmetraLib.SDK_API_24 && Inited && mPBLib!=null && mPBLib.bDVRLoadPercent>=2){
                new SlideInUnderneathAnimation(rlPbController).setDuration(durationMillis).setDirection(4).setListener(new AnimationListener() {
                    @Override
                    public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
                        rlPbController.setVisibility(View.VISIBLE);
                        canPbControllerAnimation = true;
                    }
                }).animate();
            }else{
                rlPbController.setVisibility(View.VISIBLE);
                canPbControllerAnimation = true;
            }
        }
    }

    /**
     * Hiding counterpart; GONE is set when the slide ends or at once.
     */
    private void HideLandPanWithAnimation(int durationMillis) {
        if (rlPbController.isShown()) {
            if (!PelmetraLib.SDK_API_24 && Inited&& mPBLib!=null && mPBLib.bDVRLoadPercent>=2){
                new SlideOutUnderneathAnimation(rlPbController).setDuration(durationMillis).setDirection(4).setListener(new AnimationListener() {
                    @Override
                    public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
                        rlPbController.setVisibility(View.GONE);
                        canPbControllerAnimation = true;
                    }
                })
                        .animate();
            }else{
                rlPbController.setVisibility(View.GONE);
                canPbControllerAnimation = true;
            }
        }
    }

    /**
     * Stores the reported time and posts 888.
     */
    public void _UpdateTextView(String strRealPlayTime) {
        m_realPlayTime = strRealPlayTime;
        m_handler.sendEmptyMessage(888);
    }

    public void _UpdateDownloadPercent(int percent){
        // a first jump of more than 10% from 0 is ignored
        if (m_DownloadPercent != percent){
            // Example: from 0 a report of 15 is dropped while 8 is kept; after the first accepted
            // value any change passes.
            if (m_DownloadPercent==0 && percent - m_DownloadPercent>10) return;
            m_DownloadPercent = percent;
            m_handler.sendEmptyMessage(893);
        }
    }

    /**
     * For file playback, nTimerCount converted by getTimeFrom1970Secs becomes EndTime; both values
     * go to 892 as a record segment.
     */
    public void _UpdateTimerBar(int nTimerName, int nTimerCount) {
        if (IsFilePlayback){
            EndTime=PelmetraLib.getTimeFrom1970Secs(""+nTimerCount);
        }

        LOG(LL.D, "_UpdateTimerBar(" + nTimerName + ", " + nTimerCount + ")");

        Message message = new Message();
        message.what = 892;
        message.arg1 = nTimerName;
        message.arg2 = nTimerCount;
        m_handler.sendMessage(message);
    }

    /**
     * Keeps only frames for VideoChannel: a bSubChannel of 0 accepts every frame, otherwise it has
     * to equal the channel. The bitmap is stored and drawn by case 890.
     */
    public void _UpdateImage(Bitmap bmp) {
        // frames of another sub channel are skipped
        if (mPBLib.bSubChannel !=0 && VideoChannel != mPBLib.bSubChannel){
            LOG(LL.W, "VideoChannel=" + VideoChannel + ", bSubChannel=" + (int) mPBLib.bSubChannel + " so pass!!!");
        }else{
            m_bmp = bmp;
            m_handler.sendEmptyMessage(890);
        }
    }

    /**
     * Asks m_handler for a delayed zoom refit.
     */
    public void _UpdateInitImageSize() {
        m_handler.sendEmptyMessage(895);
    }

    /**
     * The first block creates LiveAudio with the library's sample rate and bit depth; a failure
     * finishes the activity and the thrown exception skips queueing.
     */
    public void _UpdateAudio(int size, ByteBuffer byteBuffer) {
        try {
            //第一次-->create audio track
            if(!PlayAudioFlag){
                mLiveAudio = new LiveAudio();
                if(!mLiveAudio.init(mPBLib.nAudioSamplesPerSec, mPBLib.wAudioBitsPerSample, size)) {
                    PelmetraLib.showToast(this, "Initial Audio failed!");
                    GoFinish();
                    throw new Exception("");
                }
                PlayAudioFlag = true;
            }

            //play audio
            AudioByteBuf = byteBuffer.duplicate();
            // The copy reads from a duplicate of the buffer, so taking size bytes moves only the
            // duplicate's position, not the caller's. The slot index wraps at 6.
            AudioData[audio_add_index] = new byte[size];
            AudioByteBuf.get(AudioData[audio_add_index], 0, size);
            audio_add_index = (audio_add_index+1)%6;

            Message message = new Message();
            // msg.what carries the byte count to playAudio.
            message.what = size;
            handlerPBAudio.sendMessage(message);
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Forward playback ended: code 1 stops and may show replay.
     */
    public void _PlayForwardEnd() {
        m_handler.sendEmptyMessage(1);
    }

    /**
     * Code 1002 wires and shows the audio button.
     */
    public void _CanShowAudio() {
        m_handler.sendEmptyMessage(1002);
    }

    /**
     * Code 101 may retry in HD before reporting no data.
     */
    public void _ErrNoRecordData() {
        m_handler.sendEmptyMessage(101);
    }

    /**
     * Code 102 shows the no-disk-space toast.
     */
    public void _ErrNoHddSize() {
        m_handler.sendEmptyMessage(102);
    }

    /**
     * Code 104 shows the download failure.
     */
    public void _ErrDownloadFail() {
        m_handler.sendEmptyMessage(104);
    }


    /**
     * Rewind reached the start: code 2 stops.
     */
    public void _PlayRewindEnd() {
        m_handler.sendEmptyMessage(2);
    }

    /**
     * Code 1001 shows the finished badge.
     */
    public void _PlayDownloadEnd() {
        m_handler.sendEmptyMessage(1001);
    }

    /**
     * Code 894 updates the transcode dialog.
     */
    public void _UpdateCutterPercent(int percent) {
        m_Transcode = percent;
        m_handler.sendEmptyMessage(894);
    }

    /**
     * Code 1003 runs the chosen export.
     */
    public void _CutterEnd() {
        m_handler.sendEmptyMessage(1003);
    }

    /**
     * Code 103 shows errDesc.
     */
    public void _CutterFail(String errDesc) {
        s_TranscodeErr = errDesc;
        m_handler.sendEmptyMessage(103);
    }

    /**
     * Returns the next index for "<prefix>_<VideoChannel>_<index>.avc" in the backup folder, or -1
     * when storage is removed. It walks the sorted names containing that prefix and counts up
     * while each parsed index equals the running count: indices 0 and 1 give 2, a lone 1 gives 0.
     * A name whose index does not parse while the count is still 0 also gives -1.
     */
    private int chkEagleEyesBackupDir(String BOX_MAC) {
        int BackupIndex = 0;
        if (Environment.getExternalStorageState().equals("removed")) {
            PelmetraLib.showToast(this, "No SD-Card.");
            return -1;
        }
        File yfile = new File(PelmetraLib.getFolderPath(this, "action=backup&createFolder=true"));
        String AVC_Preffix = BOX_MAC + "_" + VideoChannel + "_";
        String[] eallFileList = yfile.list();
        Arrays.sort(eallFileList);
        for (int k = 0; k < eallFileList.length; k++) {
            // The last four characters have to be ".avc".
            String Name = eallFileList[k].substring(eallFileList[k].length() - 4, eallFileList[k].length());
            if (Name.equals(".avc") && eallFileList[k].indexOf(AVC_Preffix) != -1) {
                String Index = eallFileList[k].replace(AVC_Preffix, "");
                String Index2 = Index.replace(".avc", "");
                try {
                    if (BackupIndex == Integer.parseInt(Index2)) {
                        BackupIndex++;
                    }
                } catch (Exception e) {
                    if (BackupIndex == 0) {
                        BackupIndex = -1;
                    }
                    LOG(TypeDefine.LL.E, "chkEagleEyesBackupDir e=" + e.toString());
                }
            }
        }
        return BackupIndex;
    }

    /**
     * Seconds from sDay to eDay in "yyyy/MM/dd HH:mm:ss": 10:00:05 to 10:00:06 gives 1. Unparsable
     * input logs and returns 0.
     */
    private long getSecondDiff(String sDay, String eDay) {
        String format = "yyyy/MM/dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        long sec = 0;
        try {
            Date s = sdf.parse(sDay);
            Date e = sdf.parse(eDay);
            long diff = e.getTime() - s.getTime();
            sec = diff / 1000;
        } catch (Exception e) {
            LOG(TypeDefine.LL.E, e.toString() + ", sDay=" + sDay + ", eDay=" + eDay);
            e.printStackTrace();
        }
        return sec;
    }

    /**
     * Creates the progress dialog once; Cancel dismisses it and stops the cut in the library.
     */
    private void showTranscoding() {
        if (transcodingDialog == null) {
            transcodingDialog = PelmetraLib.NewTransProgressDialog(this, getString(R.string.transcoding) + "...");
            transcodingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismissTranscoding();
                            LOG(TypeDefine.LL.D, "showTranscoding -> Cancel ");
                            mPBLib.AVCPB_Stop(17);
                        }
                    }
            );
        }
        if (transcodingDialog != null) {
            transcodingDialog.show();
        }
    }

    /**
     * Hides but keeps the dialog for the next cut.
     */
    private void hideTranscoding() {
        if (transcodingDialog != null) {
            transcodingDialog.hide();
        }
    }

    /**
     * Forwards the flag to the library when one exists.
     */
    public void SetPassAll(boolean PassAllFlag) {
        if (mPBLib != null) {
            mPBLib.SetPassAll(PassAllFlag);
        }
    }

    /**
     * Layout is reapplied for the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getScreenOrientation();
    }

    /**
     * Reads orientation and screen size, shows header and controller in portrait or the slide-away
     * controller with the scale switch in landscape, then updates the border and refits the image.
     */
    private void getScreenOrientation() {
        int orientation = getResources().getConfiguration().orientation;
        // An active edit mode goes through SetEditVideoEn, which calls toggleEditVideoBar before
        // applying the resulting state.
        if (isEditVideo) {
            SetEditVideoEn();
        }

        dm = getResources().getDisplayMetrics();
        screenHeight=dm.heightPixels;
        screenWidth=dm.widthPixels;

        portrait_mode = (orientation == Configuration.ORIENTATION_PORTRAIT);
        if(portrait_mode){
            LOG(TypeDefine.LL.V, "Changed to PORTRAIT");

            ivSwitchScale.setVisibility(View.GONE);

            llPlaybackHeader.setVisibility(View.VISIBLE);
            llPlaybackStatus.setVisibility(View.VISIBLE);

            if (mRelativeLayout != null)
                mRelativeLayout.setBackgroundResource(R.drawable.time_scroll_bg);

            // Portrait returns to fit mode.
            if(!LandScaleFitFlag) {
                setSwitchScale();
            }
            ShowLandPan();
            rlControllerSwitchContainer.setVisibility(View.GONE);
        }else{
            LOG(TypeDefine.LL.V, "Changed to LANDSCAPE");

            if(PelmetraLib.SDK_API_35){
                // On API 35 in landscape the usable area, not the full display, sets the size.
                Rect visibleRect = DisplayUtil.getUsableScreenSize(mContext);
                screenHeight = visibleRect.height();
                screenWidth = visibleRect.width();
            }
            ivSwitchScale.setVisibility(View.VISIBLE);
            llPlaybackHeader.setVisibility(View.GONE);

            if(mRelativeLayout!=null)
                mRelativeLayout.setBackgroundResource(R.drawable.time_scroll_bg_trans);

            // Entering landscape hides the controller as if clicked.
            HideLandPan(true);
            rlControllerSwitchContainer.setVisibility(View.VISIBLE);

            if (firstLandscape) {
                imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_down);
            }
        }

        firstLandscape = false;

        updateBorder();
        checkZoom(false);
    }

    /**
     * Heights are read in posted callbacks that run later on the UI thread, not during onCreate
     * when sizes are still 0; the controller callback also calls updateBorder.
     */
    private void detectHeight() {
        try {
            llPlaybackHeader.post(new Runnable() {
                @Override
                public void run() {
                    H_HeaderBar = llPlaybackHeader.getHeight();
                }
            });

            llPlaybackStatus.post(new Runnable() {
                @Override
                public void run() {
                    H_StatusBar = llPlaybackStatus.getHeight();
                }
            });

            llPbControllerContainer.post(new Runnable() {
                @Override
                public void run() {
                    H_ScalePanel = llPbControllerContainer.getHeight();
                    updateBorder();
                }
            });
        } catch (Exception e) {
            Log.e("BBB", "E=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Portrait leaves room for header plus status bar on top and the controller at the bottom;
     * landscape uses the whole view.
     */
    private void updateBorder() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMyViewBorder.getLayoutParams();
        if(portrait_mode){
            layoutParams.setMargins(0,(H_HeaderBar + H_StatusBar), 0, H_ScalePanel);
        }else{
            layoutParams.setMargins(0, 0, 0, 0);
        }
        ivMyViewBorder.setLayoutParams(layoutParams);
    }

    /**
     * Switches landscape between fit and fill: with LandScaleFitFlag true a call sets FIT_CENTER
     * and shows pb_scale_full; the next call restores MATRIX and pb_scale_on.
     */
    private void setSwitchScale() {
        boolean oldFitFlag = LandScaleFitFlag;
        LandScaleFitFlag = !oldFitFlag;
        // The scale type follows the flag's value before the toggle
        ivPlaybackView.setScaleType(oldFitFlag ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.MATRIX);
        checkZoom(false);
        ivSwitchScale.setImageResource(LandScaleFitFlag ? R.drawable.pb_scale_on : R.drawable.pb_scale_full);
    }

    /**
     * Opens the single-channel selector with numbers 1..VideoChNum and names from
     * ChannelTitle[1..] or "CH" plus the number. A loading dialog shows until the selector is
     * dismissed, and the selector is built 100 ms later through a Handler on the calling thread's
     * looper.
     */
    private void showChPreviewDialog() {
        showLoadingDialog(true);
        ChNums = new int[o.VideoChNum];
        int ChIndex = 1;
        for (int view = 0; view < o.VideoChNum; view++) {
            ChNums[view] = ChIndex;
            ChIndex++;
        }
        ChNames = new String[o.VideoChNum];
        int ViewIndex = 0;
        ChIndex = 1;
        while (ViewIndex < o.VideoChNum) {
            if (o.ChannelTitle[ChIndex] == null || o.ChannelTitle[ChIndex].isEmpty()) {
                ChNames[ViewIndex] = "CH" + ChIndex;
            } else {
                ChNames[ViewIndex] = o.ChannelTitle[ChIndex];
            }
            ViewIndex++;
            ChIndex++;
        }
        ChSelected = new int[1];
        ChSelected[0] = VideoChannel;
        tmpVideoChannel = VideoChannel;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChannelSelectDialog PlaybackDialog = new ChannelSelectDialog(PlaybackDownload.this, R.style.ChannelSelectDialogAlert, o, ChNums, ChNames, ChSelected, "single");
                PlaybackDialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
                    @Override
                    public void cbGetChannelSelect(int[] ChSelect) {
                        if (ChSelect != null && ChSelect.length > 0) {
                            tmpVideoChannel = ChSelect[0];
                            changeChannel();
                        }
                    }
                });
                PlaybackDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface mPlaybackDialog) {
                        showLoadingDialog(false);
                    }
                });
                PlaybackDialog.show();
            }
        }, 100);
    }

    /**
     * Restarts only when the channel actually changed.
     */
    private void changeChannel() {
        if (VideoChannel != tmpVideoChannel) {
            VideoChannel = tmpVideoChannel;
            RePlay();
        }
    }

    /**
     * Restarts playback on VideoChannel and resets labels, ring, timeline and loading state. With
     * a library present PBDestroy releases it and its thread posts the restart; without one the
     * restart is posted directly.
     */
    private void RePlay() {
        ivReplay.setVisibility(View.GONE);
        tvPlaybackCH.setText(PelmetraLib.GetChTitle(o, false, VideoChannel));
        tvChannelTitle.setText(PelmetraLib.GetChTitle(o, true, VideoChannel));
        ivEvEnableBtn.setVisibility(View.GONE);
        if (mPBLib != null) {
            PBDestroy();
        } else {
            StartPBLibHandler.sendEmptyMessage(0);
        }
        LoadingAnimShow();
        newDownPercent();
        clearTimeLineData();
        updateViewScaleType = true;
    }

    /**
     * Swipe target with wrap: with 4 channels, next from 4 gives 1 and previous from 1 gives 4.
     * Portrait slides the view out by its width first; landscape switches at once.
     */
    private void moveChannel(boolean isNext) {
        if (o.VideoChNum <= 1) {
            return;
        }
        IsAnimating = true;
        tmpVideoChannel = isNext ? VideoChannel + 1 : VideoChannel - 1;
        if (tmpVideoChannel > o.VideoChNum) {
            tmpVideoChannel = 1;
        }

        if (tmpVideoChannel < 1) {
            tmpVideoChannel = o.VideoChNum;
        }
        int XX = ivPlaybackView.getWidth();
        // Next slides left (negative X), previous slides right.
        if (isNext) XX *= -1;
        if(portrait_mode){
            TranslateAnimation animation = new TranslateAnimation(0, XX, 0, 0);
            animation.setDuration(800);
            animation.setRepeatCount(0);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation arg0) {
                    IsAnimating = false;
                    changeChannel();
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationStart(Animation arg0) {

                }
            });
            // API 35 starts the animation directly; the other path attaches it and starts it now.
            if (PelmetraLib.SDK_API_35) {
                ivPlaybackView.startAnimation(animation);
            } else {
                ivPlaybackView.setAnimation(animation);
                animation.startNow();
            }
        }else{
            IsAnimating = false;
            changeChannel();
        }
    }




    /**
     * Fills the channel grid dialog: a title and a snapshot request per channel, spaced 2 s apart
     * (channel 3 after 6 s), and a check on the current channel. Each row holds two channels: row
     * N shows when the count exceeds 2(N-1), and the even cell turns INVISIBLE for odd counts so
     * the row keeps its layout; 5 channels show rows 1 to 3 with cell 6 invisible.
     */
    private void updateSelChView() {
        for (int i = 1; i <= o.VideoChNum; ++i){
            int id = 0; int Snapshots = 0;
            switch (i) {
                case 1: id = R.id.tvDev01; Snapshots = R.id.ivDev01; break;
                case 2: id = R.id.tvDev02; Snapshots = R.id.ivDev02; break;
                case 3: id = R.id.tvDev03; Snapshots = R.id.ivDev03; break;
                case 4: id = R.id.tvDev04; Snapshots = R.id.ivDev04; break;
                case 5: id = R.id.tvDev05; Snapshots = R.id.ivDev05; break;
                case 6: id = R.id.tvDev06; Snapshots = R.id.ivDev06; break;
                case 7: id = R.id.tvDev07; Snapshots = R.id.ivDev07; break;
                case 8: id = R.id.tvDev08; Snapshots = R.id.ivDev08; break;
                case 9: id = R.id.tvDev09; Snapshots = R.id.ivDev09; break;
                case 10: id = R.id.tvDev10; Snapshots = R.id.ivDev10; break;
                case 11: id = R.id.tvDev11; Snapshots = R.id.ivDev11; break;
                case 12: id = R.id.tvDev12; Snapshots = R.id.ivDev12; break;
                case 13: id = R.id.tvDev13; Snapshots = R.id.ivDev13; break;
                case 14: id = R.id.tvDev14; Snapshots = R.id.ivDev14; break;
                case 15: id = R.id.tvDev15; Snapshots = R.id.ivDev15; break;
                case 16: id = R.id.tvDev16; Snapshots = R.id.ivDev16; break;
                case 17: id = R.id.tvDev17; Snapshots = R.id.ivDev17; break;
                case 18: id = R.id.tvDev18; Snapshots = R.id.ivDev18; break;
                case 19: id = R.id.tvDev19; Snapshots = R.id.ivDev19; break;
                case 20: id = R.id.tvDev20; Snapshots = R.id.ivDev20; break;
                case 21: id = R.id.tvDev21; Snapshots = R.id.ivDev21; break;
                case 22: id = R.id.tvDev22; Snapshots = R.id.ivDev22; break;
                case 23: id = R.id.tvDev23; Snapshots = R.id.ivDev23; break;
                case 24: id = R.id.tvDev24; Snapshots = R.id.ivDev24; break;
                case 25: id = R.id.tvDev25; Snapshots = R.id.ivDev25; break;
                case 26: id = R.id.tvDev26; Snapshots = R.id.ivDev26; break;
                case 27: id = R.id.tvDev27; Snapshots = R.id.ivDev27; break;
                case 28: id = R.id.tvDev28; Snapshots = R.id.ivDev28; break;
                case 29: id = R.id.tvDev29; Snapshots = R.id.ivDev29; break;
                case 30: id = R.id.tvDev30; Snapshots = R.id.ivDev30; break;
                case 31: id = R.id.tvDev31; Snapshots = R.id.ivDev31; break;
                case 32: id = R.id.tvDev32; Snapshots = R.id.ivDev32; break;
                case 33: id = R.id.tvDev33; Snapshots = R.id.ivDev33; break;
                case 34: id = R.id.tvDev34; Snapshots = R.id.ivDev34; break;
                case 35: id = R.id.tvDev35; Snapshots = R.id.ivDev35; break;
                case 36: id = R.id.tvDev36; Snapshots = R.id.ivDev36; break;
            }
            TextView channelTitle = (TextView) dialogView.findViewById(id);
            if (channelTitle != null) {
                channelTitle.setText(PelmetraLib.GetChTitle(o, true, i));
                Message subMsg = new Message();
                subMsg.what = i;
                subMsg.arg1 = Snapshots;
                subMsg.arg2 = sKey;
                SnapshotHandler.sendMessageDelayed(subMsg, i * 2000);
            }

            if(VideoChannel == i) {
                showPreviewCheck(i, 0);
            }
        }
        LinearLayout Row2 = (LinearLayout) dialogView.findViewById(R.id.llRow2);
        Row2.setVisibility((o.VideoChNum > 2) ? View.VISIBLE : View.GONE);
        LinearLayout llRow3 = (LinearLayout) dialogView.findViewById(R.id.llRow3);
        llRow3.setVisibility(o.VideoChNum > 4 ? View.VISIBLE : View.GONE);
        LinearLayout llRow4 = (LinearLayout) dialogView.findViewById(R.id.llRow4);
        llRow4.setVisibility(o.VideoChNum > 6 ? View.VISIBLE : View.GONE);
        LinearLayout llRow5 = (LinearLayout) dialogView.findViewById(R.id.llRow5);
        llRow5.setVisibility(o.VideoChNum > 8 ? View.VISIBLE : View.GONE);
        LinearLayout llRow6 = (LinearLayout) dialogView.findViewById(R.id.llRow6);
        llRow6.setVisibility(o.VideoChNum > 10 ? View.VISIBLE : View.GONE);
        LinearLayout llRow7 = (LinearLayout) dialogView.findViewById(R.id.llRow7);
        llRow7.setVisibility(o.VideoChNum > 12 ? View.VISIBLE : View.GONE);
        LinearLayout llRow8 = (LinearLayout) dialogView.findViewById(R.id.llRow8);
        llRow8.setVisibility(o.VideoChNum > 14 ? View.VISIBLE : View.GONE);
        LinearLayout llRow9 = (LinearLayout) dialogView.findViewById(R.id.llRow9);
        llRow9.setVisibility(o.VideoChNum > 16 ? View.VISIBLE : View.GONE);
        LinearLayout llRow10 = (LinearLayout) dialogView.findViewById(R.id.llRow10);
        llRow10.setVisibility(o.VideoChNum > 18 ? View.VISIBLE : View.GONE);
        LinearLayout llRow11 = (LinearLayout) dialogView.findViewById(R.id.llRow11);
        llRow11.setVisibility(o.VideoChNum > 20 ? View.VISIBLE : View.GONE);
        LinearLayout llRow12 = (LinearLayout) dialogView.findViewById(R.id.llRow12);
        llRow12.setVisibility(o.VideoChNum > 22 ? View.VISIBLE : View.GONE);
        LinearLayout llRow13 = (LinearLayout) dialogView.findViewById(R.id.llRow13);
        llRow13.setVisibility(o.VideoChNum > 24 ? View.VISIBLE : View.GONE);
        LinearLayout llRow14 = (LinearLayout) dialogView.findViewById(R.id.llRow14);
        llRow14.setVisibility(o.VideoChNum > 26 ? View.VISIBLE : View.GONE);
        LinearLayout llRow15 = (LinearLayout) dialogView.findViewById(R.id.llRow15);
        llRow15.setVisibility(o.VideoChNum > 28 ? View.VISIBLE : View.GONE);
        LinearLayout llRow16 = (LinearLayout) dialogView.findViewById(R.id.llRow16);
        llRow16.setVisibility(o.VideoChNum > 30 ? View.VISIBLE : View.GONE);
        LinearLayout llRow17 = (LinearLayout) dialogView.findViewById(R.id.llRow17);
        llRow17.setVisibility(o.VideoChNum > 32 ? View.VISIBLE : View.GONE);
        LinearLayout llRow18 = (LinearLayout) dialogView.findViewById(R.id.llRow18);
        llRow18.setVisibility(o.VideoChNum > 34 ? View.VISIBLE : View.GONE);
        LinearLayout llDev02 = (LinearLayout) dialogView.findViewById(R.id.llDev02);
        llDev02.setVisibility(o.VideoChNum > 1 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev04 = (LinearLayout) dialogView.findViewById(R.id.llDev04);
        llDev04.setVisibility(o.VideoChNum > 3 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev06 = (LinearLayout) dialogView.findViewById(R.id.llDev06);
        llDev06.setVisibility(o.VideoChNum > 5 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev08 = (LinearLayout) dialogView.findViewById(R.id.llDev08);
        llDev08.setVisibility(o.VideoChNum > 7 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev10 = (LinearLayout) dialogView.findViewById(R.id.llDev10);
        llDev10.setVisibility(o.VideoChNum > 9 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev12 = (LinearLayout) dialogView.findViewById(R.id.llDev12);
        llDev12.setVisibility(o.VideoChNum > 11 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev14 = (LinearLayout) dialogView.findViewById(R.id.llDev14);
        llDev14.setVisibility(o.VideoChNum > 13 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev16 = (LinearLayout) dialogView.findViewById(R.id.llDev16);
        llDev16.setVisibility(o.VideoChNum > 15 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev18 = (LinearLayout) dialogView.findViewById(R.id.llDev18);
        llDev18.setVisibility(o.VideoChNum > 17 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev20 = (LinearLayout) dialogView.findViewById(R.id.llDev20);
        llDev20.setVisibility(o.VideoChNum > 19 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev22 = (LinearLayout) dialogView.findViewById(R.id.llDev22);
        llDev22.setVisibility(o.VideoChNum > 21 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev24 = (LinearLayout) dialogView.findViewById(R.id.llDev24);
        llDev24.setVisibility(o.VideoChNum > 23 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev26 = (LinearLayout) dialogView.findViewById(R.id.llDev26);
        llDev26.setVisibility(o.VideoChNum > 25 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev28 = (LinearLayout) dialogView.findViewById(R.id.llDev28);
        llDev28.setVisibility(o.VideoChNum > 27 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev30 = (LinearLayout) dialogView.findViewById(R.id.llDev30);
        llDev30.setVisibility(o.VideoChNum > 29 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev32 = (LinearLayout) dialogView.findViewById(R.id.llDev32);
        llDev32.setVisibility(o.VideoChNum > 31 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev34 = (LinearLayout) dialogView.findViewById(R.id.llDev34);
        llDev34.setVisibility(o.VideoChNum > 33 ? View.VISIBLE : View.INVISIBLE);
        LinearLayout llDev36 = (LinearLayout) dialogView.findViewById(R.id.llDev36);
        llDev36.setVisibility(o.VideoChNum > 35 ? View.VISIBLE : View.INVISIBLE);
    }

    //==== getSnapshot ======
    private void getSnapshot(int channel, int width, int height) {
        // The width and height parameters carry the preview ImageView id and the request key;
        // SnapTask reads them back as iv and key.
        try {
            String snappath = PelmetraLib.getSnapshotParam(o, channel);
            snaptask = (SnapTask) new SnapTask();
            PelmetraLib.executeAsyncTask(snaptask, new String[]{""+width, snappath, ""+height});
        }
        catch (Exception e) {
            PelmetraLib.ELog(this, "getSnapshot("+channel+")", e);
        }
    }

    //==== showPreview ====
    private void showPreview(int channel, Bitmap bmp) {
        // channel here is an ImageView id; a null bitmap shows the no-picture image, and nothing
        // is drawn once the dialog closed.
        try {
            ImageView iv = (ImageView) dialogView.findViewById(channel);
            if (iv != null && selDeviceDialog.isShowing()) {
                if (bmp == null) {
                    iv.setImageResource(R.drawable.pictures_no);
                }
                else {
                    iv.setImageBitmap(bmp);
                }
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the check and mask marks from the previously chosen channel to the tapped one.
     */
    public void clickImage(View v) {
        int ch = getChByDevImage(v); // ch is 1-base
        showPreviewCheck(ch, View.VISIBLE);
        if (tmpVideoChannel != ch) {
            showPreviewCheck(tmpVideoChannel, View.GONE);
            tmpVideoChannel = ch;
        }
    }

    /**
     * Maps a preview image id to its channel; ivDev01 and any unknown id give 1.
     */
    private int getChByDevImage(View v) {
        int ch = 1;
        switch (v.getId()) {
            case R.id.ivDev02: { ch = 2; break; }
            case R.id.ivDev03: { ch = 3; break; }
            case R.id.ivDev04: { ch = 4; break; }
            case R.id.ivDev05: { ch = 5; break; }
            case R.id.ivDev06: { ch = 6; break; }
            case R.id.ivDev07: { ch = 7; break; }
            case R.id.ivDev08: { ch = 8; break; }
            case R.id.ivDev09: { ch = 9; break; }
            case R.id.ivDev10: { ch = 10; break; }
            case R.id.ivDev11: { ch = 11; break; }
            case R.id.ivDev12: { ch = 12; break; }
            case R.id.ivDev13: { ch = 13; break; }
            case R.id.ivDev14: { ch = 14; break; }
            case R.id.ivDev15: { ch = 15; break; }
            case R.id.ivDev16: { ch = 16; break; }
            case R.id.ivDev17: { ch = 17; break; }
            case R.id.ivDev18: { ch = 18; break; }
            case R.id.ivDev19: { ch = 19; break; }
            case R.id.ivDev20: { ch = 20; break; }
            case R.id.ivDev21: { ch = 21; break; }
            case R.id.ivDev22: { ch = 22; break; }
            case R.id.ivDev23: { ch = 23; break; }
            case R.id.ivDev24: { ch = 24; break; }
            case R.id.ivDev25: { ch = 25; break; }
            case R.id.ivDev26: { ch = 26; break; }
            case R.id.ivDev27: { ch = 27; break; }
            case R.id.ivDev28: { ch = 28; break; }
            case R.id.ivDev29: { ch = 29; break; }
            case R.id.ivDev30: { ch = 30; break; }
            case R.id.ivDev31: { ch = 31; break; }
            case R.id.ivDev32: { ch = 32; break; }
            case R.id.ivDev33: { ch = 33; break; }
            case R.id.ivDev34: { ch = 34; break; }
            case R.id.ivDev35: { ch = 35; break; }
            case R.id.ivDev36: { ch = 36; break;}
        }
        return ch;
    }

    /**
     * Sets check and mask visibility for channel ch; an unknown channel leaves both ids 0, and
     * null lookups are skipped.
     */
    private void showPreviewCheck(int ch, int visibility) {
        int id1 = 0, id2 = 0;
        switch (ch) {
            case 1: { id1 = R.id.ivDev01Check; id2 = R.id.ivDev01Mask; break; }
            case 2: { id1 = R.id.ivDev02Check; id2 = R.id.ivDev02Mask; break; }
            case 3: { id1 = R.id.ivDev03Check; id2 = R.id.ivDev03Mask; break; }
            case 4: { id1 = R.id.ivDev04Check; id2 = R.id.ivDev04Mask; break; }
            case 5: { id1 = R.id.ivDev05Check; id2 = R.id.ivDev05Mask; break; }
            case 6: { id1 = R.id.ivDev06Check; id2 = R.id.ivDev06Mask; break; }
            case 7: { id1 = R.id.ivDev07Check; id2 = R.id.ivDev07Mask; break; }
            case 8: { id1 = R.id.ivDev08Check; id2 = R.id.ivDev08Mask; break; }
            case 9: { id1 = R.id.ivDev09Check; id2 = R.id.ivDev09Mask; break; }
            case 10: { id1 = R.id.ivDev10Check; id2 = R.id.ivDev10Mask; break; }
            case 11: { id1 = R.id.ivDev11Check; id2 = R.id.ivDev11Mask; break; }
            case 12: { id1 = R.id.ivDev12Check; id2 = R.id.ivDev12Mask; break; }
            case 13: { id1 = R.id.ivDev13Check; id2 = R.id.ivDev13Mask; break; }
            case 14: { id1 = R.id.ivDev14Check; id2 = R.id.ivDev14Mask; break; }
            case 15: { id1 = R.id.ivDev15Check; id2 = R.id.ivDev15Mask; break; }
            case 16: { id1 = R.id.ivDev16Check; id2 = R.id.ivDev16Mask; break; }
            case 17: { id1 = R.id.ivDev17Check; id2 = R.id.ivDev17Mask; break; }
            case 18: { id1 = R.id.ivDev18Check; id2 = R.id.ivDev18Mask; break; }
            case 19: { id1 = R.id.ivDev19Check; id2 = R.id.ivDev19Mask; break; }
            case 20: { id1 = R.id.ivDev20Check; id2 = R.id.ivDev20Mask; break; }
            case 21: { id1 = R.id.ivDev21Check; id2 = R.id.ivDev21Mask; break; }
            case 22: { id1 = R.id.ivDev22Check; id2 = R.id.ivDev22Mask; break; }
            case 23: { id1 = R.id.ivDev23Check; id2 = R.id.ivDev23Mask; break; }
            case 24: { id1 = R.id.ivDev24Check; id2 = R.id.ivDev24Mask; break; }
            case 25: { id1 = R.id.ivDev25Check; id2 = R.id.ivDev25Mask; break; }
            case 26: { id1 = R.id.ivDev26Check; id2 = R.id.ivDev26Mask; break; }
            case 27: { id1 = R.id.ivDev27Check; id2 = R.id.ivDev27Mask; break; }
            case 28: { id1 = R.id.ivDev28Check; id2 = R.id.ivDev28Mask; break; }
            case 29: { id1 = R.id.ivDev29Check; id2 = R.id.ivDev29Mask; break; }
            case 30: { id1 = R.id.ivDev30Check; id2 = R.id.ivDev30Mask; break; }
            case 31: { id1 = R.id.ivDev31Check; id2 = R.id.ivDev31Mask; break; }
            case 32: { id1 = R.id.ivDev32Check; id2 = R.id.ivDev32Mask; break; }
            case 33: { id1 = R.id.ivDev33Check; id2 = R.id.ivDev33Mask; break; }
            case 34: { id1 = R.id.ivDev34Check; id2 = R.id.ivDev34Mask; break; }
            case 35: { id1 = R.id.ivDev35Check; id2 = R.id.ivDev35Mask; break; }
            case 36: { id1 = R.id.ivDev36Check; id2 = R.id.ivDev36Mask; break; }
        }
        ImageView iv1 = (ImageView) dialogView.findViewById(id1);
        if(iv1 != null){
            iv1.setVisibility(visibility);
        }

        ImageView iv2 = (ImageView) dialogView.findViewById(id2);
        if(iv2 != null){
            iv2.setVisibility(visibility);
        }
    }

    /**
     * Thumbnail names contain "GT_" followed by a number before the next "_"; that number goes
     * through getTimeInMillisReal and becomes seconds for the cover-flow item. A name without
     * "GT_" throws here.
     */
    public void _SetThumbnail(String ThumbName) {
        String thumb_dir = PelmetraLib.getFolderPath(mContext, "action=.thumbnail");
        String path = thumb_dir + "/" + ThumbName;
        String Foreign = path.split("/GT_")[1];
        String Foreign1 = Foreign.split("_")[0];
        int secs = (int) (PelmetraLib.getTimeInMillisReal(Long.parseLong(Foreign1)) / 1000L);
        Message msg = new Message();
        msg.what = secs;
        msg.obj = path;
        m_thumb_handler.sendMessage(msg);
    }

    /**
     * Ring sweep in whole degrees from the top: 45 percent gives 45*360/100 = 162. Arcs pile up on
     * the same bitmap, so the ring only grows until newDownPercent redraws it.
     */
    private void UpdateDownloadPercent() {
        tvDownPercent.setText(""+m_DownloadPercent);
        canvasDownPercent.drawArc(rectDownPercent, 270F, m_DownloadPercent*360/100, false, paintDownPercent);
        ivDownPercentProgress.setImageBitmap(bmpDownPercent);

        if((IsH264 || IsH265) && !ivEvEnableBtn.isShown() && (m_DownloadPercent >= DownloadPercentLimited)){
            ivEvEnableBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Scales the matrix so the bitmap fits the display metrics on both axes.
     */
    public void minZoom() {
        float minScale = Math.min(
                (float)dm.widthPixels/m_bmp.getWidth(),
                (float)dm.heightPixels/m_bmp.getHeight()
        );
        matrix.postScale(minScale, minScale);
    }

    /**
     * Initial fit and centering for the first frame.
     */
    private void initImageSize() {
        if (m_bmp == null) return;
        minZoom();
        center();
        ivPlaybackView.setImageMatrix(matrix);
    }

    /**
     * Example: a mapped width of 1920 on a 1080 screen exceeds 1188, so the image can be dragged.
     */
    public boolean CanDragImage() {
        if (m_bmp == null) return false;
        Matrix matrix = new Matrix();
        matrix.set(this.matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        matrix.mapRect(rect);
        if (rect.width() > (screenWidth*1.1f)) return true;
        return false;
    }

    /**
     * Limit of 4 screen widths: a 1080 screen caps at 4320.
     */
    public boolean IsZoomInMax() {
        if (m_bmp == null) return false;
        Matrix matrix = new Matrix();
        matrix.set(this.matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        matrix.mapRect(rect);
        if(rect.width() > (screenWidth*4f)) return true;

        return false;
    }

    /**
     * Refits the matrix. checkRange true leaves widths between 1 and 5 screens alone. Otherwise
     * landscape fill stretches each axis to the screen, portrait fits the width and keeps the
     * bitmap's aspect, and anything else scales uniformly to fit; the result is centered and
     * applied.
     */
    public void checkZoom(boolean checkRange){
        if (m_bmp == null) return;
        Matrix matrix = new Matrix();
        matrix.set(this.matrix);
        RectF rect = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        matrix.mapRect(rect);
        float height = rect.height();
        float width = rect.width();
        if (checkRange && width >= screenWidth && width <= screenWidth*5) return;

        if (!checkRange && (!portrait_mode && LandScaleFitFlag)) {
            // landscape: scale width and height independently to fill the screen
            float scale = (float)screenWidth/width;
            // Independent axis scales, so the image may be stretched.
            float scaleY = (float)screenHeight/height;
            this.matrix.postScale(scale, scaleY);
        } else if (!checkRange && portrait_mode && screenWidth != width) {
            float scale = (float)screenWidth/width;
            // portrait: fit width, keep the bitmap's aspect ratio for the height
            float scaleY = (float)screenWidth/m_bmp.getWidth()*m_bmp.getHeight()/height;
            // Example: a 640x360 bitmap mapped at 1280x720 on a 1080-wide screen gives scale
            // 1080/1280 = 0.84375 and scaleY 1080/640*360/720 = 0.84375, so 1080x607.5.
            this.matrix.postScale(scale, scaleY);
        } else {
            // Uniform fit: 2000x1000 on a 1080x1920 screen gives min(0.54, 1.92) = 0.54.
            float minScale = Math.min(
                    (float)screenWidth/width,
                    (float)screenHeight/height
            );
            this.matrix.postScale(minScale, minScale);
        }
        center();
        ivPlaybackView.setImageMatrix(this.matrix);
    }

    /**
     * Translates the matrix so the image is centered when smaller than the screen and shows no gap
     * at an edge when larger; portrait keeps it below the header and status bars.
     */
    public void center() {
        if (m_bmp == null) return;
        Matrix matrix=new Matrix();
        matrix.set(this.matrix);
        RectF rect=new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        matrix.mapRect(rect);
        float height = rect.height();
        float width = rect.width();

        float deltaX = 0, deltaY= 0;
        int screenHeight = dm.heightPixels;
        if (PelmetraLib.SDK_API_35 && !portrait_mode) {
            screenHeight = DisplayUtil.getUsableScreenSize(mContext).height();
        }

        int barsHeight = portrait_mode ? H_HeaderBar + H_StatusBar : 0;
        // An image shorter than the screen minus twice the bars is centered vertically; on API 35
        // in portrait the controller height is subtracted first.
        if(height < (screenHeight - barsHeight * 2)){
            if(PelmetraLib.SDK_API_35 && portrait_mode) {
                deltaY = ((screenHeight - height) - rlPbController.getHeight()) / 2 - rect.top;
            } else {
                deltaY = ((screenHeight - height) / 2) - rect.top;
            }
        } else if (rect.top > barsHeight || height == screenHeight) {
            // A gap above the bars, or an image exactly screen high, pulls the top to the bar
            // line.
            deltaY = -(rect.top - barsHeight);
        } else if (rect.bottom < (screenHeight - barsHeight)) {
            // A gap at the bottom moves the image to the view's bottom less the bars.
            deltaY = ivPlaybackView.getHeight() - rect.bottom - barsHeight;
        }

        int screenWidth = dm.widthPixels;
        if (PelmetraLib.SDK_API_35 && !portrait_mode) {
            screenWidth = DisplayUtil.getUsableScreenSize(mContext).width();
        }

        if (width < screenWidth) {
            // Example: 800 wide on a 1080 screen with left 0 moves right by 140.
            deltaX = (screenWidth - width) / 2 - rect.left;
        } else if (rect.left > 0) {
            deltaX = -rect.left;
        } else if(rect.right < screenWidth) {
            deltaX = screenWidth - rect.right;
        }
        this.matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Distance between the first two pointers.
     */
    public float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float)Math.sqrt(x * x + y * y);
    }

    /**
     * Midpoint of the first two pointers, used as the pinch center.
     */
    public void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Finds the controller views, wires the play and edit buttons, builds the download ring for
     * downloads, and registers the timer-bar callback with the base class.
     */
    private void PrepareTimerBarPanel() {
        llPbControllerContainer = (LinearLayout) findViewById(R.id.llPbControllerContainer);
        rlPbController = (RelativeLayout) findViewById(R.id.rlPbController);
        rlControllerSwitchContainer = (RelativeLayout) findViewById(R.id.rlControllerSwitchContainer);

        imgPbControllerSwitch = (ImageView) findViewById(R.id.imgPbControllerSwitch);
        imgPbControllerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In landscape the arrow hides a visible controller; otherwise it shows it.
                if (!portrait_mode && rlPbController.getVisibility() == View.VISIBLE) {
                    HideLandPan(true);
                } else {
                    ShowLandPan();
                }
            }
        });

        // detect buttons height
        detectHeight();

        ivPbViewRewind = (ImageView) findViewById(R.id.ivPbViewRewind);
        ivPbViewRewind.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PB_Rewind();
            }
        });
        ivPbViewRewind.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PB_Rewind_Long();
                return false;
            }
        });
        ivPbViewPause = (ImageView) findViewById(R.id.ivPbViewPause);
        ivPbViewPause.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PB_Pause();
            }
        });
        ivPbViewPlay = (ImageView) findViewById(R.id.ivPbViewPlay);
        ivPbViewPlay.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PB_Play(false);
            }
        });
        ivPbViewFast = (ImageView) findViewById(R.id.ivPbViewFast);
        ivPbViewFast.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                PB_Fast();
            }
        });
        ivPbViewFast.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                PB_Fast_Long();
                return false;
            }
        });

        // The play buttons stay disabled until the first frame enables them.
        setPlayStatusBtnEnable(false);
        ivEvEnableBtn = (ImageView) findViewById(R.id.ivEvEnableBtn);
        ivEvEnableBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                SetEditVideoEn();
            }
        });
        ivEvEnableBtn.setVisibility(View.GONE);
        ivEvTranscodeBtn = (ImageView) findViewById(R.id.ivEvTranscodeBtn);
        ivEvTranscodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                EditVideoOkToTranscode();
            }
        });
        ivEvTranscodeBtn.setVisibility(View.GONE);

        // File playback has no download ring, so those views remain unset.
        if (!IsFilePlayback) {
            ivDownPercentProgress = (ImageView) findViewById(R.id.ivDownPercentProgress);
            tvDownPercent = (TextView) findViewById(R.id.tvDownPercent);
            newDownPercent();
        }

        // Timer-bar events: dragging pauses and previews thumbnails; release seeks to the chosen
        // time and resumes unless editing or stopped.
        callback = new PlaybackDownloadBase.CaldroidSelectorCallback() {
            @Override
            public void selectTimeChange(Calendar calendar) {
                TouchingBarFlag = true;
                if (!IsPaused) PB_Pause();
                showThumbView(calendar);
                if (!portrait_mode) rlControllerSwitchContainer.setVisibility(View.GONE);
                rlPbBottomBtnController.setVisibility(View.INVISIBLE);
            }

            @Override
            public void selectTimeEnd(Calendar calendar) {
                TouchingBarFlag = false;
                String strPlayTime = PelmetraLib.getTimeFrom1970SecsReal(calendar.getTimeInMillis() / 1000);
                // A release on the current time, or one that converts to an empty string, leaves
                // playback as it is.
                if (!PlayTime.equals(strPlayTime)) {
                    if (!strPlayTime.equals("")) {
                        PlayTime = strPlayTime;
                        showPlayTimeView(false);
                        if (!isEditVideo && !IsStop) PB_Play(false);
                    }
                }

                if (!portrait_mode) rlControllerSwitchContainer.setVisibility(View.VISIBLE);
                rlPbBottomBtnController.setVisibility(View.VISIBLE);
            }

            @Override
            public void showEditVideoRange(Calendar startTimeCal, Calendar endTimeCal, Calendar centerTimeCal) {
                // Edit video
                if (tvEditVideoRange == null || startTimeCal == null || endTimeCal == null) return;
                // Label example: 01:10 to 02:25 gives "01:10 ~ 02:25  (1m 15s)"; under a minute
                // only seconds appear.
                int m1 = startTimeCal.get(Calendar.MINUTE), s1 = startTimeCal.get(Calendar.SECOND);
                int m2 = endTimeCal.get(Calendar.MINUTE), s2 = endTimeCal.get(Calendar.SECOND);
                long diff = (endTimeCal.getTimeInMillis() - startTimeCal.getTimeInMillis()) / 1000L;
                String strDiff = "";
                if (diff > 59) {
                    strDiff += (diff / 60L) + "m ";
                    diff %= 60;
                }
                strDiff += diff;

                String str = String.format(("%02d:%02d ~ %02d:%02d"), m1, s1, m2, s2);
                str += "  (" + strDiff + "s)";
                tvEditVideoRange.setText(str);
                if (centerTimeCal != null) showThumbView(centerTimeCal);

                if (!portrait_mode) rlControllerSwitchContainer.setVisibility(View.GONE);
            }

            @Override
            public void showEditVideoRangeEnd() {
                showPlayTimeView(true);
                if (!portrait_mode) rlControllerSwitchContainer.setVisibility(View.VISIBLE);
            }
        };
        setTimeSelectorCallback(callback);
    }

    /**
     * Resets the download ring: a bitmap 60 scaled units square, a thin outline circle, an empty
     * arc in bounds inset by 4, and the label at 0.
     */
    private void newDownPercent() {
        if (ivDownPercentProgress == null || tvDownPercent == null) return;
        ivDownPercentProgress.setVisibility(View.VISIBLE);

        int s = 60;
        bmpDownPercent = Bitmap.createBitmap(sc(s), sc(s), Bitmap.Config.ARGB_8888);
        canvasDownPercent = new Canvas(bmpDownPercent);
        paintDownPercent = new Paint();
        paintDownPercent.setAntiAlias(true);
        paintDownPercent.setStrokeWidth(2);
        paintDownPercent.setStyle(Paint.Style.STROKE);
        paintDownPercent.setColor(0xff009eee);
        canvasDownPercent.drawCircle(sc(s / 2), sc(s / 2), sc(s / 2 - 1), paintDownPercent);
        paintDownPercent.setColor(0xff009eee);
        paintDownPercent.setStrokeWidth(sc(4));
        rectDownPercent = new RectF(sc(4), sc(4), sc(s - 4), sc(s - 4));
        canvasDownPercent.drawArc(rectDownPercent, 270, 0f, false, paintDownPercent);
        ivDownPercentProgress.setImageBitmap(this.bmpDownPercent);
        tvDownPercent.setText("" + 0);
        tvDownPercent.setBackgroundResource(0);
        tvDownPercent.setVisibility(View.VISIBLE);
        m_DownloadPercent = 0;
    }

    /**
     * Shows the stored thumbnail for the given second if the file exists, and remembers its path
     * for setMediaPreviewImg.
     */
    private void showThumbView(Calendar c) {
        int sec = (int) (c.getTimeInMillis() / 1000);
        String tmpPath = VideoThumbData.getVideoThumbPath(sec);
        if (tmpPath != null && !tmpPath.isEmpty() && new File(tmpPath).exists()) {
            TmpThumbPath = tmpPath;
            ivPlaybackView.setImageBitmap(BitmapFactory.decodeFile(TmpThumbPath));
            ivPlaybackView.setScaleType(
                    (!portrait_mode && LandScaleFitFlag) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * true restores the current frame and its zoom; false asks the next frame to reset scaling and
     * seeks to PlayTime.
     */
    private void showPlayTimeView(boolean showPlaybackViewFlag) {
        if (showPlaybackViewFlag) {
            ivPlaybackView.setImageBitmap(m_bmp);
            ivPlaybackView.setScaleType(
                    (!portrait_mode && !LandScaleFitFlag) ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.MATRIX);
            checkZoom(false);
        } else {
            updateViewScaleType = true;
            setSeekTime();
        }
    }

    /**
     * Entering edit mode pauses and swaps the play buttons for the transcode button and range
     * label; leaving resumes play.
     */
    private void SetEditVideoEn() {
        toggleEditVideoBar();

        if (isEditVideo) {
            PB_Pause();

            ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_on);
            ivEvTranscodeBtn.setVisibility(View.VISIBLE);
            tvEditVideoRange.setVisibility(View.VISIBLE);
            setPlayStatusBtnEnable(false);
            ivReplay.setVisibility(View.GONE);
        } else {
            PB_Play(false);

            ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_off);
            ivEvTranscodeBtn.setVisibility(View.GONE);
            tvEditVideoRange.setVisibility(View.GONE);
            setPlayStatusBtnEnable(true);
        }
    }

    private void setPlayStatusBtnEnable(boolean b) {
        ivPbViewRewind.setEnabled(b);
        ivPbViewPlay.setEnabled(b);
        ivPbViewPause.setEnabled(b);
        ivPbViewFast.setEnabled(b);
    }

    /**
     * Export chooser: picks EXP_INDEX by comparing labels, pauses if playing, and starts the cut;
     * Cancel sets 0 and does nothing.
     */
    private void EditVideoOkToTranscode() {
        final String[] ListStr = { getString(R.string.media), getString(R.string.device), getString(R.string.Email),
                getString(R.string.other_app), getString(R.string.cancel) };

        PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.backupt).setItems(ListStr, new DialogInterface.OnClickListener() {

            @Override public void onClick(DialogInterface dialog, int which) {
                if (ListStr[which].equals(getString(R.string.media))) {
                    EXP_INDEX = 4;
                } else if (ListStr[which].equals(getString(R.string.device))) {
                    EXP_INDEX = 1;
                } else if (ListStr[which].equals(getString(R.string.Email))) {
                    EXP_INDEX = 2;
                } else if (ListStr[which].equals(getString(R.string.other_app))) {
                    EXP_INDEX = 3;
                } else {
                    EXP_INDEX = 0;
                }

                if (EXP_INDEX != 0) {
                    if (!IsPaused && !IsStop) PB_Pause();
                    PB_SetToMp4Export();
                }
            }
        }).show();
    }

    /**
     * Seeks the library to PlayTime through ExactSeekTime plus an extra-control call, then resumes
     * a stopped playback in the last direction: 0 fast, 1 rewind, anything else forced play.
     */
    private void setSeekTime() {
        if (Inited && mPBLib != null) {
            // downloads must have started loading before seeking
            if (!IsFilePlayback && mPBLib.bDVRLoadPercent <= 0) return;
            // Only logged: the seek still proceeds before the first frame.
            if (firstDrawFlag) Log.e("AAA", "seek time =" + PlayTime + " no first draw so need return!!!");
            tvPlaybackTime.setText(PlayTime);
            mPBLib.ExactSeekTime = PlayTime;
            if (IsFilePlayback) nRet = mPBLib.AVCPB_ExtraControl(Channel, 6, 0);
            else nRet = mPBLib.AVCPB_DL_ExtraControl(Channel, 6, 0);
            if (IsStop) {
                if (PlayDirection == 0) PB_Fast();
                else if (PlayDirection == 1) PB_Rewind();
                else PB_Play(true);
            }
            Log.i(TAG, "seek time =" + PlayTime + "  ==> " + nRet);
        }
    }

    /**
     * Scrolls the bar to PlayTime.
     */
    private void ScrollToPlayTime() {
        setScrollToTime(PelmetraLib.getCalendar(PlayTime));
    }

    /**
     * Converts a layout unit to pixels with PelmetraLib.scale, rounding: 60 at scale 1.5 gives 90.
     */
    private int sc(int orgin) {
        int d = orgin;
        try {
            d = (int) (orgin * PelmetraLib.scale + 0.5f);
        } catch (Exception e) {}
        return d;
    }

    /**
     * Starts the library release: file playback stops the job first, then a thread removes the
     * job, waits in 1 s steps until no library threads remain, deinitializes and clears mPBLib. It
     * then restarts through StartPBLibHandler unless finishing, in which case it may close NATT.
     */
    private void PBDestroy() {
        try {
            LOG("PBDestroy()  Inited=" + Inited);
            LOG(TypeDefine.LL.V, "PBDestroy....");
            // PbLibReleasing keeps a second release from starting while one runs; the finally
            // block clears it.
            if (Inited && mPBLib != null && !PbLibReleasing) {
                LOG("go stop()  Channel=" + Channel);
                if (IsFilePlayback) mPBLib.AVCPB_Stop(Channel);
                PbLibReleasing = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPBLib.AVCPB_Remove();
                            while(mPBLib.AVCPB_QueryThreadCount() > 0) Thread.sleep(1000);
                            mPBLib.PB_Deinit();
                            mPBLib = null;
                            Inited = false;
                            PbLibReleased = true;
                            if (!isFinished) StartPBLibHandler.sendEmptyMessage(0);
                            else {
                                if (closeNATTFlag && o != null && (o.IsCloud || o.IsQRCode) && o.LoginMethod == 3)
                                    CloseNattConn();
                            }
                        } catch (Exception e) { e.printStackTrace();
                        } finally { PbLibReleasing = false; }
                        LOG("PB_Deinit done............");
                    }
                }).start();
            }
            // These resets run at once on the caller's thread, not after the release thread.
            firstDrawFlag = true;
            PlayAudioFlag = false; // Turn off play audio
            if (mLiveAudio != null) {
                mLiveAudio.release();
                LOG(TypeDefine.LL.V, "mLiveAudio.release();");
            }
            AudioOn = false;
            if (ivPBAudio != null) ivPBAudio.setImageResource(R.drawable.header_audio_off);
            AudioByteBuf = null;
            m_bmp = null;
            LOG(TypeDefine.LL.V, "PBDestroy....End");
        } catch (Exception e) {
            PelmetraLib.ELog(this, "PBDestroy()", e);
        }
    }

    public void GoFinish() {
        finish();
    }

    /**
     * Marks finishing before PBDestroy so the release thread does not restart playback, then stops
     * polling and plays the exit transition.
     */
    @Override
    public void finish() {
        super.finish();

        LOG(TypeDefine.LL.D, "PlaybackDownload finish..." );
        activity = null;
        setDoFinish(true);
        isFinished = true;

        PBDestroy();
        PollStreamingFlag = false;
        PelmetraLib.TranslateAnimation(this, false);
    }

    @Override
    public void onBackPressed() {
        // Ignored while the start is pending.
        if (isPrepareLoading) return;

        super.onBackPressed();
        LOG(TypeDefine.LL.D, "PlaybackDownload onBackPressed..." );
    }

    @Override
    public void onStart() {
        super.onStart();
        LOG(TypeDefine.LL.D, "PlaybackDownload onStart..." );
    }

    @Override
    public void onResume() {
        super.onResume();
        LOG(TypeDefine.LL.D, "PlaybackDownload onResume..." );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) mHomeWatcher.startWatch();
    }

    @Override
    public void onPause() {
        super.onPause();
        LOG(TypeDefine.LL.D, "PlaybackDownload onPause..." );

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) mHomeWatcher.stopWatch();
    }

    @Override
    public void onStop() {
        super.onStop();
        LOG(TypeDefine.LL.D, "PlaybackDownload onStop..." );
    }

    /**
     * A pending relay retry relaunches this screen with the restored address; otherwise the
     * push-list flag is cleared.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG(TypeDefine.LL.D, "PlaybackDownload onDestroy..." );
        if (RetryNattRelay) {
            VideoIpPort = srcUri;
            startActivity(new Intent(this, PlaybackDownload.class));
        } else {
            FromPushStartListFlag = false;
        }

        RUNING = false;
    }

    /**
     * Shows an indeterminate, non-cancelable dialog created on demand; hiding dismisses it and
     * drops the reference.
     */
    private void showLoadingDialog(boolean show) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = PelmetraLib.NewProgressDialog(this);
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
                } catch (IllegalArgumentException e) {
                }
                loadingDialog = null;
            }
        }
    }

    /**
     * Synchronous release after a failed start: deinitializes without removing the job or waiting
     * for threads, and closes NATT for cloud or QR devices with LoginMethod 3.
     */
    private void DownloadFailedToPBDestroy() {
        LOG(TypeDefine.LL.D, "DownloadFailedToPBDestroy()");
        mPBLib.PB_Deinit();
        mPBLib = null;
        PbLibReleased = true;
        Inited = false;
        if (o != null && (o.IsCloud || o.IsQRCode) && o.LoginMethod == 3) {
            CloseNattConn();
            if (!FromPushNotifyFlag) PlaybackList.isLiveOONATTConnected = false;
        }
    }

    // Restarts the PB library after a one second delay
    private void retryStartPBTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    retryStartPBTaskHandler.sendEmptyMessage(0);
                } catch (Exception e) {}
            }
        }).start();
    }

    /**
     * Static accessors for isDoFinishFlag.
     */
    public static boolean isDoFinish() {
        return isDoFinishFlag;
    }

    public static void setDoFinish(boolean doFinish) {
        isDoFinishFlag = doFinish;
    }

    public void _UpdatePlayMode() {

    }

    /**
     * Fetches the device account over HTTPS for the cloud user and device uuid; a response whose
     * first line is "0" supplies new credentials and StartPBLib runs again, and any other result
     * shows the download failure. The logged URL has the password masked.
     */
    private class CloudGetDevAccTask extends  AsyncTask<Integer, Integer, String>{
        @Override
        protected String doInBackground(Integer... integers) {
            try {
                String uriAPI = "https://payment.example/cgi-bin/pay.cgi?action=get_device_account&account_id="+ PelmetraLib.pref_cloud_username;
                uriAPI += "&password="+PelmetraLib.pref_cloud_password;
                uriAPI += "&UUID="+o.co.uuid;
                LOG(LL.V, "CloudGetDevAccTask uriAPI="+uriAPI.replace("&password="+PelmetraLib.pref_cloud_password, "&password=***"));
                return PelmetraLib.GetHttpsResponse(uriAPI);
            }
            catch (Exception e) {
                PelmetraLib.ELog(PlaybackDownload.this, "CloudGetDevAccTask doInBackground()", e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
            try {
                LOG(LL.I, "CloudGetDevAccTask strResult= "+(strResult == null ? null : strResult.split("\n")[0]));
                if (strResult!=null) {
                    String[] strAry = strResult.split("\n");
                    if (strAry[0].equals("0")) {
                        o.Username = PelmetraLib.getCgiVal(strResult, "user_name=");
                        o.Password = PelmetraLib.getCgiVal(strResult, "user_password=");
                        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
                        StartPBLib();
                        return;
                    }
                }
            }
            catch (Exception e) { PelmetraLib.ELog(PlaybackDownload.this, "CloudGetDevAccTask onPostExecute()", e); }
            showErrToastHandler.sendEmptyMessage(R.string.downFail);
        }
    }

    /**
     * Library start in three phases: onPreExecute creates and configures the instance on the UI
     * thread, doInBackground reads Login.cgi to refresh the channel count and hands the response
     * to the library, and onPostExecute adds the job and maps the result.
     */
    private class StartPBTask extends AsyncTask<Integer, Integer, String> {
        int nResult = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isPrepareLoading = false;
            // The instance and all download parameters below are set up only when no instance
            // exists and none is initialized.
            if (!Inited && mPBLib==null) {   // PB library initial
                mPBLib = new PBJNILib(mContext, 3);
                mPBLib.bKeepFile = 0;

                mPBLib.bDebugSwitch = PelmetraLib.showLibDebug();

                // HD prepared setting - start
                if (isSupportHDFlag && isHDActiveFlag) {
                    // The HD retry requests 2592 by 1944 instead of the device's playback size.
                    mPBLib.nPreferredDLResW = 2592;
                    mPBLib.nPreferredDLResH = 1944;
                } else {
                    mPBLib.nPreferredDLResW = o.PbDownResWidth;
                    mPBLib.nPreferredDLResH = o.PbDownResHeight;
                }
                LOG("mPBLib.nPreferredDLResW = " + mPBLib.nPreferredDLResW);
                LOG("mPBLib.nPreferredDLResH = " + mPBLib.nPreferredDLResH);
                // HD prepared setting - end

                mPBLib.CPUCoreCount = PelmetraLib.getNumCores();
                // Inited reflects PB_Init returning 1; PbLibReleased false makes later starts wait
                // for this instance's release.
                nResult = mPBLib.PB_Init();
                Inited = nResult == 1;
                PbLibReleased = false;

                initStatus();
                PelmetraLib.deleteBackupAVCFile(mContext);

                if (!IsFilePlayback) {
                    Channel = 101;
                    mPBLib.dwHDDLimitSize = 5;
                    mPBLib.nOutputRegionWidth = 0;
                    mPBLib.nOutputRegionHeight = 0;
                    mPBLib.bKeepFile = 1;

                    String startTime = StartTime.replace("/","");
                    startTime = startTime.replace(":","");
                    startTime = startTime.replace(" ","_");

                    int Len = 1;
                    int chChk = chkEagleEyesBackupDir(startTime);
                    // -1 from the folder check ends the activity.
                    if (chChk == -1) {
                        GoFinish();
                        return;
                    } else {
                        Len = chChk;
                    }
                    String fName = startTime+"_"+VideoChannel+"_"+PelmetraLib.getOneStr(Len)+".avc";
                    String saveFolder = PelmetraLib.getFolderPath(mContext, "action=backup");
                    DownloadFilename = saveFolder + "/" + fName;
                    LOG(LL.W, "bKeepFile=1, DownloadFilename=" + DownloadFilename);
                    mPBLib.chDownloadFilename = DownloadFilename;
                    mPBLib.chUsername = o.Username;
                    mPBLib.chPassword = o.Password;

                    mPBLib.chIPaddress = o.IP;
                    mPBLib.wPort = Integer.parseInt(o.Port);
                    mPBLib.chStartDateTime = StartTime;
                    mPBLib.chEndDateTime = EndTime;
                    mPBLib.bChannel = (byte)1;
                    mPBLib.chTargetSubChannelString = ""+VideoChannel;
                    mPBLib.bHDDNum = 255; //0xff;


                    LOG(LL.V, "VideoUser="+o.Username);
                    LOG(LL.V, "VideoPass=***");
                    LOG(LL.V, "VideoIp="+o.IP+", mPBLib.chIPaddress="+mPBLib.chIPaddress);
                    LOG(LL.V, "VideoPort="+o.Port+", mPBLib.wPort="+mPBLib.wPort);
                    LOG(LL.V, "StartTime="+StartTime+", mPBLib.chStartDateTime="+mPBLib.chStartDateTime);
                    LOG(LL.V, "EndTime="+EndTime+", mPBLib.chEndDateTime="+mPBLib.chEndDateTime);
                    LOG(LL.V, "VideoChannel="+VideoChannel);
                    LOG(LL.D, "mPBLib.chTargetSubChannelString=" + mPBLib.chTargetSubChannelString);

                } else {
                    Channel = 1;
                    mPBLib.chDownloadFilename = FilePlaybackPath;
                    mPBLib.nOutputRegionWidth = 0;
                    mPBLib.nOutputRegionHeight = 0;
                    mPBLib.bkeepAspectRatio = 1;
                    LOG("from File Playback, DownloadFilename=" + FilePlaybackPath);
                }
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            GetThumbnail();

            String LoginCGIResponse = null;
            try {
                // Reset before the request so the check below cannot see a code left by an earlier
                // request.
                o.iCGIRetCode = -1;
                LoginCGIResponse = PelmetraLib.GetHttpResponseUTF8("http://"+o.URI+"/Login.cgi", o.LoginAuth, o);
                // On 200 the response goes to the library, the product ID is kept and the channel
                // count updated: when isOldMpeg4Dvr holds, getOldDvrCH derives it from the ID,
                // otherwise Video-NbrOfSources is used when present.
                if (o.iCGIRetCode == HttpURLConnection.HTTP_OK) {
                    mPBLib.LoginCGIResponse = LoginCGIResponse;
                    String strProductName = PelmetraLib.getCgiVal(LoginCGIResponse, "Product-Name=").toUpperCase(Locale.US);
                    myPID = PelmetraLib.getCgiVal(LoginCGIResponse, "Product-ID-Minor=");
                    if (PelmetraLib.isOldMpeg4Dvr(strProductName, myPID)) {
                        o.VideoChNum = PelmetraLib.getOldDvrCH(myPID);
                    } else {
                        String chNum = PelmetraLib.getCgiValWithDefault(LoginCGIResponse, "Video-NbrOfSources=", "");
                        if (!chNum.equals("")) {
                            o.VideoChNum = Integer.parseInt(chNum, 10);
                        }
                    }
                } else {
                    // Any other code leaves an empty response, which onPostExecute treats as a
                    // failure for downloads.
                    mPBLib.LoginCGIResponse = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return LoginCGIResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Nothing to do if the instance was released meanwhile.
            if (mPBLib==null) {
                return;
            }
            // A download with no login response releases the library and offers replay; OK on the
            // alert finishes.
            if (!IsFilePlayback && mPBLib.LoginCGIResponse.length() <= 0) {
                DownloadFailedToPBDestroy();
                hideLoading();
                ivPlaybackView.setImageResource(R.drawable.pictures_no);
                ivPlaybackView.setScaleType(ImageView.ScaleType.CENTER);
                ivReplay.setVisibility(View.VISIBLE);
                PelmetraLib.NewAlertDialogBuilder(mContext).
                    setTitle(R.string.alert).
                    setMessage(R.string.downFail).
                    setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            GoFinish();
                        }
                    }).show();
            } else {

                if (!IsFilePlayback) {
                    // Same result handling as StartPBLib: 1 succeeds, -16, -18 and -9 choose
                    // messages, and -2 on a cloud device tries one account refresh.
                    nResult = mPBLib.AVCPB_DL_Add(Channel);
                } else {
                    nResult = mPBLib.AVCPB_Add(Channel);
                }
                if (nResult == 1) {
                    ClearBadgeNumber();
                    RetryNattRelay = false;

                    // Thread getChannelTitleTask
                    if (!getCHTitleTaskRun && o.ChannelTitle[1]==null && PelmetraLib.isPIDGreater("701", myPID)) {
                        // Channel titles are fetched once per run when the first title is missing
                        // and isPIDGreater("701", myPID) holds.
                        getCHTitleTaskRun = true;
                        PelmetraLib.executeAsyncTask(new GetChannelTitleTask(), 0);
                    }
                } else {
                    DownloadFailedToPBDestroy();
                    RetryNattRelay = false;
                    if (nResult == -16) {
                        showDownloadFailed(R.string.noRecData);
                    } else if (nResult == -18) {
                        Log.w("GGG", "StartPBLib() -18 o.NATT_EN="+o.NATT_EN + ", o.IsQRCode=" + o.IsQRCode);
                        showDownloadFailed(R.string.downFail);
                    } else if (nResult == -2 && o.IsCloud && Cloud401TryFlag) {
                        Cloud401TryFlag = false;
                        cloudGetDevAccTask = new CloudGetDevAccTask();
                        PelmetraLib.executeAsyncTask(cloudGetDevAccTask, 0);
                    } else if (nResult == -9) {
                        showDownloadFailed(R.string.noAuthority);
                    } else {
                        showDownloadFailed(R.string.downFail);
                    }
                }
            }
        }
    }

    /**
     * Reads per-channel source types for hybrid devices; a channel whose SourceType is "IP" is
     * marked in IsNvrCh.
     */
    private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            isCapCgiRun = true;
        }
        @Override
        protected String doInBackground(Integer... params) {
            try {
                String strUrl = "http://"+o.URI+"/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="+PelmetraLib.GetChannelSpaceStr(o.VideoChNum);
                return PelmetraLib.GetHttpResponseQuick(strUrl, o.LoginAuth, o);
            }
            catch (Exception e) { }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            isCapCgiRun = false;
            if (result != null) {
                if (o.IsHybrid) {
                    o.IsNvrCh = new boolean[o.VideoChNum];
                    for (int i=0 ; i<o.VideoChNum ; i++) {
                        int iCh = i+1;
                        String strIsNvrCh = PelmetraLib.getCgiVal(result, "Capability.Video.SourceType.CH"+iCh+"=");
                        o.IsNvrCh[i] = strIsNvrCh.equals("IP");
                    }
                }
            }
            // Marked done even when the request failed, so it is not repeated.
            o.IsHybridGotCapability = true;
        }
    }

    /**
     * Finishes the running instance from static code.
     */
    public static void GoActivityFinish() {
        activity.finish();
    }

    /**
     * Downloads one JPEG preview; a reply for an old key is dropped, and a null body or one
     * containing "ERROR:" shows the no-picture image.
     */
    private class SnapTask extends AsyncTask<String, Integer, byte[]> {
        int iv = 0;
        int key = 0;

        @Override
        protected byte[] doInBackground(String... params) {
            try {
                iv = Integer.parseInt(params[0], 10);
                String uri = "http://" + o.URI + "/cgi-bin/guest/Video.cgi?media=JPEG" + params[1];
                key = Integer.parseInt(params[2], 10);
                return PelmetraLib.GetHttpBitmap(uri, o.LoginAuth);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(byte[] result) {
            try {
                if (key != sKey) return;
                Bitmap bmp = null;
                if (result != null) {
                    String strRet = PelmetraLib.ByteToString(result).toString();
                    if (strRet.indexOf("ERROR:") == -1) {
                        bmp = BitmapFactory.decodeByteArray(result, 0, result.length);
                    }
                }
                showPreview(iv, bmp);
            } catch (Exception e) {
                LOG(LL.E, "e=" + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads camera titles into ChannelTitle[1..VideoChNum], leaving index 0 empty, saves them and
     * refreshes the title label; guests skip the request.
     */
    private class GetChannelTitleTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer...integers) {
            if (o.GuestFlag) {
                return null;
            }

            String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi?action=get&category=DVR.Camera.*";
            LOG(LL.V, "GetChannelTitleTask uriAPI=>"+uriAPI);
            return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
        }
        @Override
        protected void onPostExecute(String result) {
            LOG(LL.I, "GetChannelTitleTask strResult=>"+result);
            getCHTitleTaskRun = false;
            if (result != null) {
                if (!PelmetraLib.isErrNoToast(result)){
                    o.ChannelTitle = new String[o.VideoChNum + 1];
                    for (int i=1; i<=o.VideoChNum; i++) {
                        o.ChannelTitle[i] = PelmetraLib.getCgiVal(result, "DVR.Camera.CH"+i+".Title=");
                    }
                    PelmetraLib.updateChannelTitlePref(mContext, o);
                    tvChannelTitle.setText(PelmetraLib.GetChTitle(o, true, VideoChannel));
                }
            }
        }
    }

    /**
     * Starts a separate polling thread and returns at once. Each second the loop finishes on
     * ForceDestroyFromPush; for cloud push starts over NATT with NATT_CONNECT_OK_TYPE 48 it counts
     * down five polls without a first frame, then sets RetryNattRelay and finishes about five
     * seconds after start, so onDestroy relaunches for the relay retry.
     */
    private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer ... params) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        PollStreamingFlag = true;
                        LOG("Start polling... PBDownload");

                        int nNattWaitCnt = 5;
                        while (PollStreamingFlag) {
                            LOG("polling... PlaybackDownload");
                            if (ForceDestroyFromPush) {
                                ForceDestroyFromPush = false;
                                LOG(LL.W, "polling... PlaybackDownload force close!!!");
                                GoFinish();
                                return;
                            }

                            // check if there is a need to re-natt to Relay NATT
                            if (o.IsCloud && FromPushNotifyFlag && NATT_EN && o.NATT_CONNECT_OK_TYPE==48 && !RetryNattRelay) {
                                if (firstDrawFlag) {
                                    if (o.NATT_CONNECT_OK_TYPE==48) {
                                        LOG("PB type: "+o.NATT_CONNECT_OK_TYPE+", nNattWaitCnt = "+nNattWaitCnt);
                                        nNattWaitCnt--;
                                        if (nNattWaitCnt == 0) {
                                            LOG(LL.E, "Oh!!! re-NATT to Relay NATT...");
                                            PollStreamingFlag = false;
                                            RetryNattRelay = true;
                                            GoFinish();
                                            return;
                                        }
                                    }
                                }
                            }

                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {}
                }
            }).start();

            return null;
        }
    }
}
