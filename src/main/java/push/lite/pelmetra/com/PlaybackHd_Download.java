/*
 * Plays recorded video for one channel in the right-hand pane of a PlaybackHd screen through a
 * PBJNILib instance. It either downloads a time range into a numbered .avc backup file while
 * showing it, or plays a local file. The constructor checks the range and wires the views, then
 * starts the library directly, after a TryLogin round, or once the static PbLibReleased flag shows
 * an earlier instance is released. The library reports frames, times, progress, audio and end
 * events through the public underscore methods, which store values and post messages to handlers
 * that change the views. finish and RePlay release the library on a background thread guarded by
 * PbLibReleasing.
 */
package push.lite.pelmetra.com;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetra.Animation.AnimationListener;
import com.pelmetra.Animation.SlideInUnderneathAnimation;
import com.pelmetra.Animation.SlideOutUnderneathAnimation;
import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.main.TryLogin;
import com.pelmetra.playback.ChannelSelectDialog;
import com.pelmetra.playback.PlaybackScalePanel;
import com.pelmetra.playback.PlaybackTVideoFile;
import com.pelmetra.videothumb.VideoThumbData;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import push.plus.pelmetra.com.PBJNILib;

/**
 * Not an Activity itself: it borrows the window, views and lifecycle of the PlaybackHd passed to
 * the constructor, so its own findViewById and finish delegate to that parent. Many fields below
 * are read and written both from the handlers and from the background threads this class starts.
 */
public class PlaybackHd_Download implements TypeDefine {
    private final String TAG = "PlaybackHd_Download";

    /**
     * Static, so it is shared with every other instance and with the static flags below. The
     * constructor copies it from parent, StartLogin replaces it with the TryLogin result, and
     * PushGoLive hands it on through setLiveOO.
     */
    public static LiveOO o;
    public PlaybackHd parent;
    private Context mContext;
    public PlaybackHd_DownloadBase mDownBase;
    /**
     * Static guards so that only one channel-title request and one capability request run at a
     * time. getCHTitleTaskRun is set just before GetChannelTitleTask starts, isCapCgiRun in
     * CapabilityTask.onPreExecute, and each is cleared in the matching onPostExecute.
     */
    public static boolean getCHTitleTaskRun = false, isCapCgiRun = false;

    //======================= Value Parameters ========================//
    private int VideoChannel;
    /**
     * Channel is the handle passed to every AVCPB_ call: 101 for a download and 1 for file
     * playback, set whenever the library is configured. EXP_INDEX holds the export target chosen
     * in EditVideoOkToTranscode and is read when the cutter reports its end.
     */
    private int Channel, EXP_INDEX = 0;
    /**
     * IsFilePlayback picks between the AVCPB_ file calls and the AVCPB_DL_ download calls
     * throughout. isFinished is set by finish before PBDestroy so the release thread does not
     * start the library again. The constructor reads isPbStarted to decide whether to launch the
     * capability request at once.
     */
    private boolean IsFilePlayback, FromPushNotifyFlag = false, CleaBadgeNumberFlag = false, isFinished = false, isPbStarted = false;
    private boolean IsH264 = true;
    /**
     * Time strings use the "yyyy/MM/dd HH:mm:ss" layout that getSecondDiff parses.
     * DownloadFilename is the .avc file the library writes in download mode, which finish deletes
     * unless IsNeedSave. srcUri keeps the first host string so PushGoLive can return to it after a
     * NAT session.
     */
    private String FilePlaybackPath, DownloadFilename = "", VideoIpPort, srcUri, StartTime, EndTime, SDCardDir, PlayTime = "";
    private DisplayMetrics dm;

    //======================= Pause Replay ========================//
    private ImageView ivReplay;

    //========================  ResolutionMatrix =====================//
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;
    /**
     * matrix is the transform applied to ivPlaybackView in MATRIX scale mode. savedMatrix is a
     * snapshot taken when a finger goes down, and each move event rebuilds matrix from it, so a
     * drag or pinch is measured from the start of the gesture instead of compounding on every
     * event.
     */
    private Matrix matrix = new Matrix(), savedMatrix = new Matrix();
    /**
     * mode follows the gesture: DRAG after the first finger, ZOOM after a second finger lands more
     * than 10 px away, NONE when a finger lifts. prev is where the drag started, mid the centre of
     * the pinch and dist the finger spacing at its start.
     */
    private int mode = NONE;
    private PointF prev = new PointF(), mid = new PointF();
    private float dist = 1f;

    //========================  ScreenInfo =====================//
    int screenHeight = 0, screenWidth = 0;
    /**
     * screenHeight and screenWidth above are the area the picture is fitted into, filled by
     * getPanelSize from parent's right box; zoom limits, fitting and centring are measured against
     * them, and they stay 0 until the first delayed getPanelSize runs. IsAnimating is true while
     * the portrait channel slide runs, and touchView refuses touches during it.
     */
    private boolean portrait_mode = false, IsAnimating = false;

    //======================== var For Class =================//
    private RelativeLayout mRelativeLayout;
    private LinearLayout llPlaybackHeader, llPlaybackStatus;
    private TextView tvPlaybackTime, tvPlaybackCH, tvChannelTitle;
    private ImageView ivPbStatus, ivPlaybackView, ivMyViewBorder;

    //======================== Final ========================//
    private static final int SHOW_PAN = 2, FADE_OUT = 1, UPDATE_IMAGE_MSG = 890;
    /**
     * poHandler and m_handler each read only their own codes, so SHOW_PAN and REWIND_MSG sharing
     * the value 2, and FADE_OUT and FAST_FORWARD_MSG sharing 1, do not clash. A new code only has
     * to be unique within the handler that receives it.
     */
    private static final int REWIND_MSG = 2, DOWNLOAD_END_MSG = 1001, TIME_UPDATE_MSG = 888;
    private static final int ERR_NO_RECORD = 101, PASS_VIDEO_MSG = 102, CUTTER_END_MSG = 1003, CUTTER_ERR_MSG = 103;
    private static final int FAST_FORWARD_MSG = 1, TIMER_BAR_UPDATE_MSG = 892, DOWNLOAD_PERCENT_MSG = 893;
    private static final int CUTTER_PERCENT_MSG = 894, RE_INIT_IMG_SIZE = 895, CAN_SHOW_AUDIO_MSG = 1002;

    //======================== Image ========================//
    private ImageView ivLoadingAnim;

    //======================== Audio ========================//
    private static final int AUDIO_QUEUE_SIZE = 3;
    /**
     * Audio buffers pass through a three-slot ring. _UpdateAudio fills AudioData[audio_add_index]
     * and advances it; handlerPBAudio plays AudioData[audio_get_index] and frees the slot it
     * played the time before, tracked by audio_old_index, which starts at -1 so the first play
     * frees nothing.
     */
    private int audio_add_index = 0, audio_get_index = 0, audio_old_index = -1;
    private LiveAudio mLiveAudio;
    private ByteBuffer AudioByteBuf;
    private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
    private ImageView ivPBAudio;
    private boolean PlayAudioFlag = false;

    //====================== Play Control ======================//
    private boolean canPbControllerAnimation = true, Inited = false;
    /**
     * IsStop is set when the library reports the end of the range in either direction. IsRewind
     * tells PB_Fast and PB_Rewind whether a tap continues the current direction or switches it.
     */
    private boolean IsPaused = false, IsRewind = false, IsStop = false;
    private boolean LongClickFlag = false, AudioOn = false;
    /**
     * PlaySpeed is an index 0 to 4 into the speed icons. PlayDirection is 255 for normal play, 0
     * after PB_Fast and 1 after PB_Rewind; setSeekTime uses it to resume the same mode after a
     * seek from the stopped state.
     */
    private int PlaySpeed = 0, PlayDirection = 255;
    private int nRet;

    //====================== Play Control Panel ======================//
    int H_HeaderBar, H_StatusBar, H_ScalePanel;
    private RelativeLayout rlPbController;
    private LinearLayout llPbControllerContainer;
    private RelativeLayout rlControllerSwitchContainer;
    private ImageView imgPbControllerSwitch;
    private ImageView ivPbViewRewind, ivPbViewPause, ivPbViewPlay, ivPbViewFast;

    //===================== Download Percent ====================//
    private boolean TouchingBarFlag = false, IsNeedSave = false;
    /**
     * The download ring is drawn into bmpDownPercent through canvasDownPercent. Each update draws
     * a longer arc over the earlier ones, and m_DownloadPercent is the last value accepted from
     * the library.
     */
    private Bitmap bmpDownPercent;
    private Canvas canvasDownPercent;
    private Paint paintDownPercent;
    private RectF rectDownPercent;
    private ImageView ivDownPercentProgress;
    private TextView tvDownPercent;
    private int m_DownloadPercent;

    private ImageView ivSwitchScale;
    /**
     * true shows the picture in MATRIX mode, fitted to the panel by checkZoom; false uses
     * FIT_CENTER. setSwitchScale toggles it.
     */
    private boolean LandScaleFitFlag = true;

    //======================= Transcode ========================//
    private boolean firstDrawFlag = true;
    private int m_Transcode = 0;
    private String s_TranscodeErr = "";
    private ProgressDialog transcodingDialog;
    private ImageView ivEvEnableBtn, ivEvTranscodeBtn;
    private TextView tvEditVideoRange;

    //======================= Multiple CH ========================//
    private boolean TryLoginFlag = true, TriedLoginFlag = true, NATT_EN = false, trySearchIP_Flag = false, Cloud401TryFlag = true;
    private boolean GoLiveFlag = false, PollStreamingFlag = false;
    private AlertDialog selDeviceDialog;
    private View dialogView;
    private int VideoChannel_tmp;
    private int[] ChSelected, ChNums;
    private String[] ChNames;
    private PBJNILib mPBLib;
    private SnapTask snaptask;
    private CloudGetDevAccTask cloudGetDevAccTask;
    /**
     * Static connection state kept across instances. isLiveOONATTConnected decides in the push
     * path whether a TryLogin round must come first; isPrepareLoading stays true from construction
     * until a start path or a failed login clears it.
     */
    public static boolean isLiveOONATTConnected = false, isPrepareLoading;

    /**
     * m_bmp holds the latest frame accepted by _UpdateImage, and every zoom and centre helper
     * returns early while it is null. OemBitmap caches the logo shown instead of the loading
     * animation.
     */
    private Bitmap m_bmp, OemBitmap = null;
    /**
     * OnLoadingFlag is true while the loading view is up; touches are refused and frames are not
     * shown meanwhile. updateViewScaleType asks the next UPDATE_IMAGE_MSG to reapply the scale
     * type and zoom, which a seek or a restart needs.
     */
    private boolean OnLoadingFlag = true, updateViewScaleType = false;

    //======================= Snapshot ========================//
    private int sKey = 0;

    //======================= NATT ========================//
    private boolean tryNattReConn = true;
    /**
     * Static; holds the most recent TryLogin so the finish button can stop its connections.
     */
    private static TryLogin mTryLogin;
    private String GRACE_LOG_TAG = "devlog_PlaybackHdDownload";
    /**
     * closeNATTFlag makes the release thread in PBDestroy close the NAT connection after a finish.
     * With bLoadLibInBackground true, StartPBLib hands its work to StartPBTask instead of running
     * the inline path.
     */
    private boolean closeNATTFlag = false, bLoadLibInBackground = true;
    /**
     * Set by PollStreamingTask when no frame arrived; the next StartTryLogin then sets
     * o.NATT_TRY_CONNECTION_TYPE to 1. Any add result, success or failure, clears it again.
     */
    public static boolean RetryNattRelay = false;

    /**
     * myPID is read from the Login.cgi reply and decides whether channel titles are fetched.
     * m_realPlayTime is the latest time string passed to _UpdateTextView.
     */
    private String myPID = "", m_realPlayTime;

    /**
     * When both are true, StartPBTask asks the library for a 2592x1944 download instead of the
     * size stored in o.
     */
    boolean isSupportHDFlag = false;
    boolean isHDActiveFlag = false;

    /**
     * Static release state shared by all instances. PbLibReleased is false from PB_Init until
     * PB_Deinit, and new starts poll it before creating a library. PbLibReleasing is true while a
     * release thread runs, and PBDestroy checks it so that only one release runs at a time.
     */
    public static boolean PbLibReleased = true, PbLibReleasing = false;

    /**
     * parent must be a PlaybackHd, since context is cast to it. The order matters: views are found
     * first, the time range is checked, PrepareTimerBarPanel finds the controller views that
     * getScreenOrientation then uses, and only then is the library started. ShowTimerData and
     * ScrollToPlayTime run last so PlayTime is set before the timeline scrolls to it.
     */
    public PlaybackHd_Download(Context context, boolean FromPush) {
        parent = ((PlaybackHd) context);
        mDownBase = new PlaybackHd_DownloadBase(context,this);
        mContext = context;
        FromPushNotifyFlag = FromPush;
        // Keeps the display on while playback runs.
        parent.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        o = parent.o;
        // Values that PlaybackHd left in its static fields before this pane was created.
        this.VideoChannel = PlaybackHd.VideoChannel;
        this.CleaBadgeNumberFlag = PlaybackHd.CleaBadgeNumberFlag;
        this.StartTime = PlaybackHd.StartTime;
        this.EndTime = PlaybackHd.EndTime;
        this.dm = mContext.getResources().getDisplayMetrics();
        LOG(LL.V, "===== IsFilePlayback = " + IsFilePlayback + " =====");

        // The header title is only replaced when o.Title has text.
        if (o.Title != null && !o.Title.equals("")) {
            ((TextView)findViewById(R.id.tvPlaybackViewTitle)).setText(o.Title);
        }

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.ibFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel all connection when try to login
                if (mTryLogin != null && mTryLogin.IsTrying()) {
                    mTryLogin.stopAllConnection();
                }
                finish();
            }
        });

        ibListHide = (ImageView) findViewById(R.id.ibListHide);
        ibListHide.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListHide();
            }
        });

        // The timeline panel is handed to mDownBase, which draws it and reports user input through
        // the selector callback registered in PrepareTimerBarPanel.
        FrameLayout scale_panel_container = (FrameLayout) findViewById(R.id.scale_panel_container);
        PlaybackScalePanel m_scalePanel = (PlaybackScalePanel) findViewById(R.id.scalePanel);
        mDownBase.setScalePanelView(scale_panel_container, m_scalePanel, null);

        llPlaybackHeader = (LinearLayout) findViewById(R.id.llPlaybackHeader);
        llPlaybackStatus = (LinearLayout) findViewById(R.id.llPlaybackStatus);
        tvPlaybackTime = (TextView) findViewById(R.id.tvPlaybackTime);
        tvPlaybackCH = (TextView) findViewById(R.id.tvPlaybackCH);
        tvChannelTitle = (TextView) findViewById(R.id.tvChannelTitle);

        // The channel label opens the channel picker only for a multi-channel download. With a
        // single channel it is made INVISIBLE, which keeps its space in the layout.
        if (o.VideoChNum > 1) {
            if (!IsFilePlayback) {
                tvPlaybackCH.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showChPreviewDialog();
                    }
                });
            }
        } else {
            tvPlaybackCH.setVisibility(View.INVISIBLE);
        }
        ivPbStatus = (ImageView) findViewById(R.id.ivPbStatus);
        tvEditVideoRange = (TextView) findViewById(R.id.tvEditVideoRange);

        ivPlaybackView = (ImageView) findViewById(R.id.ivPlaybackView);
        ivPlaybackView.setOnTouchListener(touchView);

        ivMyViewBorder = (ImageView) findViewById(R.id.ivMyViewBorder);
        // Its drawable must be an AnimationDrawable, since it is cast and started right after.
        ivLoadingAnim = (ImageView) findViewById(R.id.ivLoadingAnim);
        ((AnimationDrawable) ivLoadingAnim.getDrawable()).start();

        ivReplay = (ImageView) findViewById(R.id.ivReplay);
        ivReplay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                RePlay();
            }
        });

        ivSwitchScale = (ImageView) findViewById(R.id.ivSwitchScale);
        ivSwitchScale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setSwitchScale();
            }
        });

        // Port 80 is left out of the host string: "host" with port "80" stays "host", with port
        // "8080" it becomes "host:8080". srcUri keeps this first value.
        VideoIpPort = o.Port.equals("80") ? o.IP : o.IP + ":" + o.Port;
        srcUri = VideoIpPort;
        SDCardDir = PelmetraLib.getRootDir(context);

        // The loading view goes up before any start path, so nothing is drawn until the first
        // frame is ready.
        LoadingAnimShow();
        // File playback needs the file to exist; otherwise a toast is shown and finish runs, and
        // the return skips the rest of the set-up.
        if (IsFilePlayback) {
            LOG(LL.V, "FilePlaybackPath = " + FilePlaybackPath);
            File file = new File(FilePlaybackPath);
            if (!file.exists()) {
                PelmetraLib.showToast(mContext, R.string.noRecData);
                finish();
                return;
            } else {
                IsNeedSave = true;
            }
        } else {
            // A download shifts StartTime with addSecond(StartTime, -3). A missing EndTime is then
            // made with addMinute from the shifted start, while a given EndTime must pass
            // isStartEndRange; a positive result there shows the range error and closes the pane.
            StartTime = PelmetraLib.addSecond(StartTime, -3);
            if (EndTime == null || EndTime.equals("")) {
                EndTime = PelmetraLib.addMinute(StartTime, 3);
            } else {
                int r = PelmetraLib.isStartEndRange(StartTime, EndTime);
                if (r > 0) {
                    PelmetraLib.showToast(mContext, R.string.errTimeRange);
                    finish();
                    return;
                }
            }
        }

        // Must run before getScreenOrientation, which uses rlControllerSwitchContainer and the
        // controller views found there.
        PrepareTimerBarPanel();

        getScreenOrientation();

        // User name and password joined as "user:password" and Base64-encoded; the HTTP requests
        // made here send this value.
        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);

        LOG("IsCloud = " + o.IsCloud + ", From notify = " + FromPush);

        // isPbStarted stays false until a start path actually calls StartPBLib or StartPBTask; the
        // waiting paths set it later from StartPBLibHandler.
        isPrepareLoading = true;
        isPbStarted = false;

        // Opened from a push notification: cloud or QR devices refresh the stored preferences
        // first. If an earlier library is not yet released, a thread polls PbLibReleased every 500
        // ms and then posts message 1, which repeats the choice below. Otherwise a cloud or QR
        // device without a NAT connection goes through a TryLogin round, and any other case starts
        // the library directly.
        if (FromPushNotifyFlag) {
            if (o.IsCloud || o.IsQRCode) {
                SharedPreferences pref = mContext.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
                PelmetraLib.updatePref(pref);
            }

            if (!PbLibReleased) {
                // mPBLib not released!!
                new Thread(new Runnable() {
                    @Override public void run() {
                        try {
                            // Polls rather than waits: the release thread in PBDestroy only flips
                            // PbLibReleased, so this loop samples it twice a second.
                            while (!PbLibReleased) {
                                LOG("FromPushNotify -> wait for mPBLib released .....");
                                Thread.sleep(500);
                            }

                            StartPBLibHandler.sendEmptyMessage(1);
                        } catch (Exception ignored) {}
                    }
                }).start();
            } else {
                if (!isLiveOONATTConnected && (o.IsCloud || o.IsQRCode)) {
                    LOG("FromPushNotify -> LiveOO NATT disconnected -> StartTryLogin()");
                    TryLoginFlag = true;
                    TriedLoginFlag = false;
                    StartTryLogin();
                } else {
                    LOG("FromPushNotify -> LiveOO NATT connected -> StartPBLib()");
                    isPbStarted = true;
                    StartPBLib();
                }
            }
        } else {
            // Normal opening: the same wait, but message 0 goes straight to StartPBTask without a
            // login round.
            if (!PbLibReleased) {
                // mPBLib not released!!
                new Thread(new Runnable() {
                    @Override public void run() {
                        try {
                            while (!PbLibReleased) {
                                LOG("wait for mPBLib released .....");
                                Thread.sleep(500);
                            }

                            StartPBLibHandler.sendEmptyMessage(0);
                        } catch (Exception ignored) {}
                    }
                }).start();
            } else {
                LOG("LiveOO NATT connected -> StartPBLib()");
                isPbStarted = true;
                new StartPBTask().execute(0);
                // Marked connected; being static, the flag is also seen by later instances opened
                // from a push.
                isLiveOONATTConnected = true;
            }
        }

        // ShowTimerData sets PlayTime, which ScrollToPlayTime reads.
        ShowTimerData();
        ScrollToPlayTime();

        // The capability request is sent once a start path has run, only for a hybrid device with
        // no capability data yet and only if no other capability request is running.
        if (isPbStarted) {
            if (!isCapCgiRun && o.IsHybrid && !o.IsHybridGotCapability) {
                PelmetraLib.executeAsyncTask(new CapabilityTask(), 0);
            }
        }
    }

    /**
     * Logs at level LL.D under this class's tag.
     */
    private void LOG(String msg)    {
        PelmetraLib.LOG(LL.D, TAG, msg);
    }

    private void LOG(LL type, String msg)  {
        PelmetraLib.LOG(type, TAG, msg);
    }

    /**
     * For file playback the range is rebuilt from the file name: the part after "/backup/" (or
     * "/temp/") must look like YYYYMMDD_hhmmss_CH_..., and "YYYYMMDD" with "hhmmss" becomes
     * "YYYY/MM/DD hh:mm:ss". A channel token shorter than three characters, such as "3", sets
     * VideoChannel 3 and assumes 16 channels; a longer token means a single-channel file on
     * channel 1.
     */
    private void ShowTimerData() {
        if (IsFilePlayback) {
            String[] parts = FilePlaybackPath.split("/backup/");
            if (parts.length < 2) {
                parts = FilePlaybackPath.split("/temp/");
            }
            // The path must contain "/backup/" or "/temp/"; otherwise split leaves one element and
            // parts[1] throws.
            String fileName = parts[1];
            String[] FilePath = fileName.split("_");
            if (FilePath[2].length() < 3) {
                VideoChannel = Integer.parseInt(FilePath[2]);
                o.VideoChNum = 16;
            } else {
                VideoChannel = 1;
                o.VideoChNum = 1;
            }

            FilePath = fileName.split("_");
            StartTime = FilePath[0].substring(0, 4) + "/"
                    + FilePath[0].substring(4, 6) + "/"
                    + FilePath[0].substring(6, 8) + " "
                    + FilePath[1].substring(0, 2) + ":"
                    + FilePath[1].substring(2, 4) + ":"
                    + FilePath[1].substring(4, 6);

            // A first guess of three minutes; for file playback _UpdateTimerBar later replaces
            // EndTime with the end the library reports.
            EndTime = PelmetraLib.addMinute(StartTime, 3);
        }

        // PlayTime starts at the range start.
        PlayTime = StartTime;

        tvPlaybackCH.setText(getChTitle(false, VideoChannel));
        tvChannelTitle.setText(getChTitle(true, VideoChannel));
        tvPlaybackTime.setText(StartTime);
    }

    /**
     * Returns "" for a single-channel device. With bTile true a non-empty title from
     * o.ChannelTitle wins; otherwise, and whenever reading the array throws (null array or index
     * past its end), the label is "CH" plus the number, for example "CH5".
     */
    private String getChTitle(boolean bTile, int ch) {
        String chTitle = "";
        if (o.VideoChNum > 1) {
            try {
                if (bTile && o.ChannelTitle[ch] != null && !o.ChannelTitle[ch].equals("")) {
                    chTitle = o.ChannelTitle[ch];
                } else {
                    chTitle = "CH" + ch;
                }
            } catch (Exception ignored) {
                chTitle = "CH" + ch;
            }
        }
        return chTitle;
    }

    /**
     * Runs TryLogin without blocking the UI: a thread posts message 0, which creates and starts
     * TryLogin on the handler's thread, then posts message 1 every 20 ms until the handler sees
     * the attempt finished. Messages from one thread reach the handler in order, so TryLogin
     * exists before the first check. Callers set TryLoginFlag true and TriedLoginFlag false first,
     * or the loop ends at once.
     */
    private void StartTryLogin() {
        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);

        // After a failed stream PollStreamingTask sets RetryNattRelay, so this attempt asks for
        // connection type 1.
        if (RetryNattRelay) {
            o.NATT_TRY_CONNECTION_TYPE = 1;
        }

        new Thread(new Runnable() {
            @Override public void run() {
                try {
                    LOG(LL.V, "StartTryLogin() Thread.run()...");
                    tryLoginHandler.sendEmptyMessage(0);
                    while (TryLoginFlag && !TriedLoginFlag) {
                        try {
                            tryLoginHandler.sendEmptyMessage(1);
                            Thread.sleep(20);
                        } catch (InterruptedException ignored) {}
                    }
                } catch (Exception e) {
                    isPrepareLoading = false;
                }
            }
        }).start();
    }

    /**
     * HTTP 200 takes over o from TryLogin, records whether the connection went through NAT
     * (connMethod 3), points VideoIpPort at o.URI and starts the library. Any other code clears
     * the connection flags, re-enables touch play in parent.mPush and closes the pane with a
     * message.
     */
    private void StartLogin(int responseCode) {

        LOG(LL.V, "responseCode = " + responseCode);
        if (responseCode == HttpURLConnection.HTTP_OK) {
            o = mTryLogin.GetLiveOO();
            if (mTryLogin.connMethod == 3) {
                isLiveOONATTConnected = true;
            } else {
                isLiveOONATTConnected = false;
            }
            VideoIpPort = o.URI;
            NATT_EN = o.NATT_EN;

            StartPBLib();
            isPbStarted = true;

            if (!isCapCgiRun && o.IsHybrid && !o.IsHybridGotCapability) {
                PelmetraLib.executeAsyncTask(new CapabilityTask(), 0);
            }
        } else {
            isPrepareLoading = false;
            RetryNattRelay = false;
            isLiveOONATTConnected = false;
            if (parent.mPush != null)    parent.mPush.TouchPlayEnable();
            CloudTryFailed(responseCode);
        }
    }

    /**
     * 403 gets its own message; every other failure code shows the generic download failure.
     * Either way the pane closes.
     */
    private void CloudTryFailed(int responseCode) {
        if (responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
            PelmetraLib.showToast(mContext, R.string.msg_forbidden);
        } else {
            PelmetraLib.showToast(mContext, R.string.downFail);
        }

        finish();
    }

    /**
     * Message 0 starts StartPBTask directly; it is posted after the release wait of a normal
     * opening, by PBDestroy's release thread and by RePlay. Any other value repeats the
     * push-notification choice of the constructor, logging in first when a cloud or QR device has
     * no NAT connection.
     */
    @SuppressLint("HandlerLeak")
    Handler StartPBLibHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {
                isPbStarted = true;

                if (!isCapCgiRun && o.IsHybrid && !o.IsHybridGotCapability) {
                    PelmetraLib.executeAsyncTask(new CapabilityTask(), 0);
                }

                new StartPBTask().execute(0);
            } else {
                if (!isLiveOONATTConnected && (o.IsCloud || o.IsQRCode)) {
                    // LiveOO not connected yet!!
                    TryLoginFlag = true;
                    TriedLoginFlag = false;
                    StartTryLogin();
                } else {
                    isPbStarted = true;

                    if (!isCapCgiRun && o.IsHybrid && !o.IsHybridGotCapability) {
                        PelmetraLib.executeAsyncTask(new CapabilityTask(), 0);
                    }

                    StartPBLib();
                }
            }
        }
    };

    /**
     * Runs the TryLogin steps on the handler's thread: 0 creates and starts the attempt, 1 checks
     * whether it is still trying.
     */
    @SuppressLint("HandlerLeak")
    Handler tryLoginHandler = new Handler() {
        @Override public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    LOG(LL.I, "tryLoginHandler new TryLogin()... URI=" + o.URI);
                    LOG("TryLogin()... URI=" + o.URI);

                    mTryLogin = new TryLogin(parent, o, null);
                    mTryLogin.StartTry();
                    break;

                case 1:
                    // Several check messages can already be queued when the attempt ends;
                    // TriedLoginFlag is set before StartLogin, so only the first of them acts and
                    // StartLogin runs once.
                    TryLoginFlag = mTryLogin.IsTrying();
                    if (!TryLoginFlag && !TriedLoginFlag) {
                        TriedLoginFlag = true;
                        StartLogin(mTryLogin.GetResponseCode());
                    }
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Closes the NAT socket keyed by o.co.uuid, clears the static connected flag and re-enables
     * touch play in parent.mPush when present.
     */
    public void CloseNattConn() {
        NATTJNILib mNATT = NATTJNILib.getInstance(mContext);
        int r = mNATT.closeNATSocketForHostName(o.co.uuid);
        LOG(LL.W, "mNATT.close()... r=" + r + ", uuid=" + o.co.uuid);
        isLiveOONATTConnected = false;
        if (parent.mPush != null)    parent.mPush.TouchPlayEnable();
    }

    /**
     * Runs after a successful add: creates a Push_ClearBadgeNumber for this channel and, when the
     * layout has a Live button, labels it and shows it so the user can switch to live view.
     */
    private void ClearBadgeNumber() {
        new Push_ClearBadgeNumber(mContext,
                VideoIpPort, o.Username, o.Password, VideoChannel + "", o.NewPushMethod);
        Button btnPBGoLive = (Button) findViewById(R.id.btnPBGoLive);
        if (btnPBGoLive != null) {
            btnPBGoLive.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    PushGoLive();
                }
            });
            btnPBGoLive.setText("Live");
            btnPBGoLive.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A NAT session opened from a push is closed first and the host falls back to srcUri. o is
     * then stored through setLiveOO, LiveViewMobile is started and this pane closes.
     */
    private void PushGoLive() {
        if (NATT_EN && FromPushNotifyFlag) {
            CloseNattConn();
            VideoIpPort = srcUri;
        }

        GoLiveFlag = true;
        o.URI = VideoIpPort;
        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
        PelmetraLib.setLiveOO(o);

        LiveViewMobile.directLiveFlag = false;
        parent.startActivity(new Intent(mContext, LiveViewMobile.class));
        finish();
    }

    /**
     * Starts the library. With bLoadLibInBackground the work goes to StartPBTask. The inline
     * branch does the same set-up on the calling thread, then handles the add result itself,
     * including a one-time IP search for -18 and a one-time cloud credential fetch for -2.
     */
    private void StartPBLib() {
        isPrepareLoading = false;

        if (bLoadLibInBackground) {
            new StartPBTask().execute(0);
        } else {
            try {
                parent.PbLibConnecting = true;
                LOG(LL.D, "StartPBLib()... >>>>>>>>>>");
                int nResult = 0;

                // The library is created only when none exists, so a retry after -18 or -2 reuses
                // it. Inited is true only when PB_Init returns 1, but PbLibReleased is cleared
                // either way, so later starts wait for a release.
                if (!Inited && mPBLib == null) {
                    mPBLib = new PBJNILib(mContext, 5);
                    mPBLib.bKeepFile = 0;
                    mPBLib.bDebugSwitch = PelmetraLib.showLibDebug();

                    mPBLib.nPreferredDLResW = o.PbDownResWidth;
                    mPBLib.nPreferredDLResH = o.PbDownResHeight;
                    mPBLib.CPUCoreCount = PelmetraLib.getNumCores();

                    nResult = mPBLib.PB_Init();
                    Inited = nResult == 1;
                    PbLibReleased = false;

                    initStatus();
                }

                LOG(LL.V, "mPBLib.PB_Init()... " + nResult + "  Inited=" + Inited + ", mPBLib.CPUCoreCount=" + mPBLib.CPUCoreCount);

                LOG(LL.I, "[Timer] Preferred DL Res => " + mPBLib.nPreferredDLResW + "x" + mPBLib.nPreferredDLResH);

                // Download mode writes to a new numbered backup file and keeps it (bKeepFile 1),
                // so it can be replayed, cut or saved.
                if (!IsFilePlayback) {
                    Channel = 101;
                    mPBLib.dwHDDLimitSize = 5;
                    mPBLib.nOutputRegionWidth = 0;
                    mPBLib.nOutputRegionHeight = 0;
                    mPBLib.bKeepFile = 1;
                    // The start time becomes a file-name stamp: "YYYY/MM/DD hh:mm:ss" turns into
                    // "YYYYMMDD_hhmmss".
                    String timeStr = StartTime.replace("/", "").replace(":", "").replace(" ", "_");
                    // The backup-directory check returns the next free number for this stamp and
                    // channel, or -1 when there is no storage or an existing name cannot be read;
                    // -1 closes the pane. The file is named <stamp>_<channel>_<number>.avc.
                    int numBackupFiles = chkEagleEyesBackupDir(timeStr);
                    if (numBackupFiles == -1) {
                        finish();
                        return;
                    }
                    String strNum = PelmetraLib.getOneStr(numBackupFiles);
                    DownloadFilename = PelmetraLib.getFolderPath(mContext, "action=backup") + "/"
                            + timeStr + "_" + VideoChannel + "_" + strNum + ".avc";

                    LOG(LL.W, "bKeepFile=1, DownloadFilename=" + DownloadFilename);
                    mPBLib.chDownloadFilename = DownloadFilename;
                    mPBLib.chUsername = o.Username;
                    mPBLib.chPassword = o.Password;
                    mPBLib.chIPaddress = o.IP;
                    // The port must be numeric; a NumberFormatException here is caught below and
                    // shown as an error toast.
                    mPBLib.wPort = Integer.parseInt(o.Port);
                    mPBLib.chStartDateTime = this.StartTime;
                    mPBLib.chEndDateTime = this.EndTime;
                    mPBLib.bChannel = 1;
                    mPBLib.chTargetSubChannelString = VideoChannel +"";
                    mPBLib.bHDDNum = 255;

                    LOG(LL.V, "VideoUser=" + o.Username);
                    LOG(LL.V, "VideoPass=***");
                    LOG(LL.V, "VideoIp=" + o.IP + ", mPBLib.chIPaddress=" + mPBLib.chIPaddress);
                    LOG(LL.V, "VideoPort=" + o.Port + ", mPBLib.wPort=" + mPBLib.wPort);
                    LOG(LL.V, "StartTime=" + this.StartTime + ", mPBLib.chStartDateTime=" + mPBLib.chStartDateTime);
                    LOG(LL.V, "EndTime=" + this.EndTime);
                    LOG(LL.V, "VideoChannel=" + VideoChannel);
                    LOG(LL.V, "mPBLib.bChannel=" + mPBLib.bChannel);

                    // Thumbnail settings are written before the add, so they are in place when the
                    // download begins.
                    GetThumbnail();

                    LOG(LL.I, "DDD mPBLib.AVCPB_DL_Add("+Channel+")... "+mPBLib.chStartDateTime);
                    nResult = mPBLib.AVCPB_DL_Add(Channel);
                    LOG(LL.I, "DDD mPBLib.AVCPB_DL_Add("+Channel+") nResult="+nResult);
                } else {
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
                parent.PbLibConnecting = false;

                // 1 means the add succeeded. Every result, good or bad, clears RetryNattRelay, so
                // only one relay retry follows a failed stream.
                if (nResult == 1) {
                    if (CleaBadgeNumberFlag)   ClearBadgeNumber();

                    // The stream watch starts only for a cloud device opened from a push over NAT
                    // whose connect type is 48, with no relay retry under way; PollStreamingTask
                    // then closes the pane if no frame arrives.
                    if (o.IsCloud && FromPushNotifyFlag && NATT_EN && o.NATT_CONNECT_OK_TYPE == 48 && !RetryNattRelay) {
                        PelmetraLib.executeAsyncTask(pollStreamingTask = new PollStreamingTask(), 0);
                    }
                    RetryNattRelay = false;
                } else {
                    RetryNattRelay = false;
                    if (nResult == -16) {
                        showDownloadFailed(R.string.noRecData);
                    } else if (nResult == -18 && trySearchIP_Flag) {
                        // Runs once, since the flag is cleared here. A thread looks up the
                        // device's address by its MAC through the broadcast list, updates o.IP and
                        // VideoIpPort, removes the old channel and calls StartPBLib again. A host
                        // of "uri" is not replaced and the pane closes instead.
                        trySearchIP_Flag = false;
                        new Thread(new Runnable() {
                            @Override public void run() {
                                try {
                                    String newIP = DeviceList.mBroadcastDevice.GetBroadcastIP(o.MAC);
                                    if (!o.IP.equals("uri")) {
                                        o.IP = newIP;
                                        VideoIpPort = o.Port.equals("80") ? o.IP : o.IP + ":" + o.Port;
                                        LOG(LL.V, "Relogin to => " + o.IP + ":" + o.Port);

                                        if (Inited && mPBLib != null) {
                                            mPBLib.AVCPB_Remove();
                                        }

                                        LOG(LL.V, "mPBLib.AVCPB_Remove() then Go to => startPBLibTask");
                                        StartPBLib();
                                    } else {
                                        finish();
                                    }
                                } catch (Exception ignored) {}
                            }
                        }).start();
                        return;
                    } else if (nResult == -2 && o.IsCloud && Cloud401TryFlag) {
                        // For a cloud device a -2 result fetches fresh device credentials once;
                        // CloudGetDevAccTask then calls StartPBLib again.
                        Cloud401TryFlag = false;
                        cloudGetDevAccTask = new CloudGetDevAccTask();
                        PelmetraLib.executeAsyncTask(cloudGetDevAccTask, 0);
                        return;
                    } else if (nResult == -9) {
                        showDownloadFailed(R.string.noAuthority);
                    } else {
                        showDownloadFailed(R.string.downFail);
                    }
                }
            } catch (Exception e) {
                // Any exception in the set-up, such as a non-numeric port, is reported as a toast
                // and the pane stays open.
                PelmetraLib.showToast(mContext, "ERROR! " + e.toString());
            }

            LOG(LL.V, "---> StartPBLib() End!!!");
            // Cleared again for the exception path, which skips the reset after the add.
            parent.PbLibConnecting = false;
        }
    }

    /**
     * Hides the loading view, pauses, shows an alert with the given message, puts the no-picture
     * image in the centre of the view and offers the replay button.
     */
    private void showDownloadFailed(int strResId) {
        hideLoading();
        PB_Pause();
        PelmetraLib.showAlarmDialog(mContext, R.string.alert, strResId);
        ivPlaybackView.setImageResource(R.drawable.pictures_no);
        ivPlaybackView.setScaleType(ScaleType.CENTER);
        ivReplay.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up thumbnail output only when PrepareThumbnailFolder succeeds: 160x120 images tagged
     * "GT", without keeping the aspect ratio, written to the .thumbnail folder at interval 1. File
     * playback passes sub-channel 65535 and empty times and calls AVCPB_GetThumbnail at once; a
     * download gives the channel and time range and leaves the settings for the add. _SetThumbnail
     * relies on the "GT" tag in the names it receives.
     */
    private void GetThumbnail() {
        try {
            if (PelmetraLib.PrepareThumbnailFolder(parent)) {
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
                } else {
                    mPBLib.AVCFile = DownloadFilename;
                    mPBLib.wTargetSubChannel = 0;
                    mPBLib.chTargetSubChannelString = VideoChannel + "";
                    mPBLib.StartTime = StartTime;
                    mPBLib.EndTime = EndTime;
                }

                if (IsFilePlayback) {
                    int ret = mPBLib.AVCPB_GetThumbnail();
                    LOG(LL.V, "AVCPB_GetThumbnail() return => " + ret);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A device logo, when o.IsOEM_LOGO is set and logo.png exists in its folder, replaces the
     * animation and is cached in OemBitmap. A missing file clears o.IsOEM_LOGO so later calls stop
     * looking. The old frame is cleared so it does not show under the loading view.
     */
    private void LoadingAnimShow() {
        OnLoadingFlag = true;
        if (o.IsOEM_LOGO && OemBitmap == null) {
            String folderPath = PelmetraLib.getFolderPath(this.mContext, "action=.logo&uniqueId=" + o.uniqueId);
            File file = new File(folderPath + "/logo.png");
            if (file.exists()) {
                OemBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                ivLoadingAnim.setImageBitmap(OemBitmap);
            } else {
                o.IsOEM_LOGO = false;
            }
        }
        LOG(LL.V, "xxx LoadingAnimShow() firstDrawFlag = " + firstDrawFlag);
        LOG(LL.V, "LoadingAnimShow()... VISIBLE!");
        ivLoadingAnim.setVisibility(View.VISIBLE);
        ivPlaybackView.setImageBitmap(null);
    }

    /**
     * Played once on the first frame of each start.
     */
    private void WavePbViewAnimation() {
        LOG(LL.V, "WavePbViewAnimation()...");
        Animation a = AnimationUtils.loadAnimation(mContext, R.anim.hd_chpanel_wave_small);
        ivPlaybackView.startAnimation(a);
    }

    /**
     * Clearing OnLoadingFlag lets touches and frames through again.
     */
    private void hideLoading()  {
        if (ivLoadingAnim != null) {
            ivLoadingAnim.setVisibility(View.GONE);
        }
        OnLoadingFlag = false;
    }

    /**
     * Toggles sound: the control call passes 2 to turn audio off and 3 to turn it on, in the file
     * or download form by mode. The ivPBAudio button is the only caller, and it is wired in
     * CAN_SHOW_AUDIO_MSG, so the icon view exists here.
     */
    private void PB_AudioSwitch() {
        if (Inited) {
            if (mPBLib != null) {
                if (AudioOn) {
                    if (IsFilePlayback) {
                        nRet = mPBLib.AVCPB_AVControl(Channel, 2, 0, 0);
                    } else {
                        nRet = mPBLib.AVCPB_DL_AVControl(Channel, 2, 0, 0);
                    }
                    LOG(LL.V, "Audio Off, AVCPB_DL_AVControl() return " + nRet);
                    AudioOn = false;
                    ivPBAudio.setImageResource(R.drawable.header_audio_off);
                } else {
                    if (IsFilePlayback) {
                        nRet = mPBLib.AVCPB_AVControl(Channel, 3, 0, 0);
                    } else {
                        nRet = mPBLib.AVCPB_DL_AVControl(Channel, 3, 0, 0);
                    }
                    LOG(LL.V, "Audio On, AVCPB_DL_AVControl() return " + nRet);
                    AudioOn = true;
                    ivPBAudio.setImageResource(R.drawable.header_audio_on);
                }
            }
        }
    }

    /**
     * Pauses through Control(Channel, 1, 255, 255) and shows the play button.
     */
    private void PB_Pause() {
        if (Inited) {
            if (mPBLib != null) {
                if (IsFilePlayback) {
                    nRet = mPBLib.AVCPB_Control(Channel, 1, 255, 255);
                } else {
                    nRet = mPBLib.AVCPB_DL_Control(Channel, 1, 255, 255);
                }
                IsPaused = true;
                ivPbStatus.setImageResource(R.drawable.pbv_status_pause);
                showPlayIcon(true);
            }
        }
    }

    /**
     * Makes no library call: the library has already reached the end of the range when it reports
     * it, so only the stopped state is recorded. The next PB_Play sends the extra restart command
     * first.
     */
    private void PB_Stop() {
        if (Inited) {
            if (mPBLib != null) {
                IsPaused = true;
                IsStop = true;
                ivPbStatus.setImageResource(R.drawable.pbv_status_stop);
                showPlayIcon(true);
            }
        }
    }

    /**
     * After a stop, extra control 0 restarts the stream first, unless byStop is true, which
     * setSeekTime passes because its seek has already repositioned it. initStatus then resets the
     * speed, direction and icons.
     */
    private void PB_Play(boolean byStop) {
        if (Inited) {
            if (mPBLib != null) {
                if(IsStop && !byStop) {
                    if (IsFilePlayback) {
                        nRet = mPBLib.AVCPB_ExtraControl(Channel, 0, 0);
                    } else {
                        nRet = mPBLib.AVCPB_DL_ExtraControl(Channel, 0, 0);
                    }
                }

                if (IsFilePlayback) {
                    nRet = mPBLib.AVCPB_Control(Channel, 0, 0, 0);
                } else {
                    nRet = mPBLib.AVCPB_DL_Control(Channel, 0, 0, 0);
                }
                initStatus();
            }
        }
    }

    /**
     * Back to normal play at speed 0: clears the pause, rewind and stop flags, sets the play
     * status icon and shows the pause button.
     */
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
     * While paused, a tap sends Control(Channel, 2, 0, 255) and the speed is kept. Otherwise a tap
     * during forward play raises the speed from 1 to 4 and wraps, so 4 goes to 5 and then back to
     * 1; a tap during rewind starts forward at 1. After a stop the speed is not raised, so the
     * current speed is sent again. Every tap ends a long-press repeat by clearing LongClickFlag.
     */
    private void PB_Fast() {
        if (Inited) {
            if (mPBLib != null) {
                LongClickFlag = false;
                if (IsPaused && !IsStop) {
                    if (IsFilePlayback) {
                        nRet = mPBLib.AVCPB_Control(Channel, 2, 0, 255);
                    } else {
                        nRet = mPBLib.AVCPB_DL_Control(Channel, 2, 0, 255);
                    }
                } else {
                    if (!IsRewind) {
                        if (!IsStop) {
                            PlaySpeed++;
                        }
                        if (PlaySpeed > 4) {
                            PlaySpeed = 1;
                        }
                    } else {
                        PlaySpeed = 1;
                    }

                    LOG(LL.V, "PB_Fast => PlaySpeed = " + PlaySpeed);
                    if (IsFilePlayback) {
                        nRet = mPBLib.AVCPB_Control(Channel, 0, 0, PlaySpeed);
                    } else {
                        nRet = mPBLib.AVCPB_DL_Control(Channel, 0, 0, PlaySpeed);
                    }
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

                // The play button shows in every case, since normal play has been left.
                showPlayIcon(true);
                IsRewind = false;
                PlayDirection = 0;
            }
        }
    }

    /**
     * Mirror of PB_Fast for the backward direction. A paused tap sends Control(Channel, 2, 1,
     * 255). Entering rewind starts at speed 0 with the plain rewind icon, and further taps go 0,
     * 1, 2, 3, 4 and back to 0. After a stop the speed is kept.
     */
    private void PB_Rewind() {
        if (Inited) {
            if (mPBLib != null) {
                LongClickFlag = false;
                if (IsPaused && !IsStop) {
                    if (IsFilePlayback) {
                        nRet = mPBLib.AVCPB_Control(Channel, 2, 1, 255);
                    } else {
                        nRet = mPBLib.AVCPB_DL_Control(Channel, 2, 1, 255);
                    }
                } else {
                    if (IsRewind) {
                        if (!IsStop) {
                            PlaySpeed++;
                        }
                        if (PlaySpeed > 4) {
                            PlaySpeed = 0;
                        }
                    } else {
                        PlaySpeed = 0;
                    }

                    LOG(LL.V, "IsRewind => PlaySpeed = " + PlaySpeed);
                    if (IsFilePlayback) {
                        nRet = mPBLib.AVCPB_Control(Channel, 0, 1, PlaySpeed);
                    } else {
                        nRet = mPBLib.AVCPB_DL_Control(Channel, 0, 1, PlaySpeed);
                    }
                    switch (PlaySpeed) {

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
                        default:
                            break;

                    }
                    IsPaused = false;
                    IsStop = false;
                }

                showPlayIcon(true);
                IsRewind = true;
                PlayDirection = 1;
            }
        }
    }

    /**
     * A long press while paused repeats the forward paused command every 300 ms on a thread until
     * LongClickFlag goes false. PB_Fast clears it; since the long-click listener does not consume
     * the press, the click on release calls PB_Fast and ends the loop.
     */
    private void PB_Fast_Long() {
        if (Inited) {
            if (mPBLib != null) {
                if (IsPaused && !IsStop) {
                    LongClickFlag = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                while (LongClickFlag) {
                                    if (IsFilePlayback) {
                                        nRet = mPBLib.AVCPB_Control(Channel, 2, 0, 255);
                                    } else {
                                        nRet = mPBLib.AVCPB_DL_Control(Channel, 2, 0, 255);
                                    }

                                    Thread.sleep(300);
                                }
                            } catch (InterruptedException ignored) {}
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * The same repeat for the backward direction; PB_Rewind clears LongClickFlag.
     */
    private void PB_Rewind_Long() {
        if (Inited) {
            if (mPBLib != null) {
                if (IsPaused && !IsStop) {
                    LongClickFlag = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                while (LongClickFlag) {
                                    if (IsFilePlayback) {
                                        nRet = mPBLib.AVCPB_Control(Channel, 2, 1, 255);
                                    } else {
                                        nRet = mPBLib.AVCPB_DL_Control(Channel, 2, 1, 255);
                                    }

                                    Thread.sleep(300);
                                }
                            } catch (InterruptedException ignored) {}
                        }
                    }).start();
                }
            }
        }
    }

    /**
     * Cuts the edit range chosen on the timeline into an MP4. An empty or reversed range (seconds
     * <= 0) shows the range error. Slashes and colons in the range strings are replaced by spaces
     * before they reach the library, so "hh:mm:ss" becomes "hh mm ss". Only a failure to start is
     * handled here; progress and the result arrive through _UpdateCutterPercent, _CutterEnd and
     * _CutterFail.
     */
    private void PB_SetToMp4Export() {
        PlaybackTVideoFile ev = mDownBase.getEditTime();
        int seconds = ev.seconds;
        LOG("seconds = " + seconds);
        if (seconds <= 0) {
            PelmetraLib.showToast(mContext, R.string.errTimeRange);
            return;
        }
        String startTimeStr = mDownBase.date2timeStr(ev.startTime.getTime());
        String endTimeStr = mDownBase.date2timeStr(ev.endTime.getTime());

        showTranscoding();
        // The source is the local file in file playback and the download file otherwise.
        String AvcFile = IsFilePlayback ? FilePlaybackPath : DownloadFilename;
        int nResult = 0;
        String OutFile = PelmetraLib.GetMp4File(parent, AvcFile);
        // No output path leaves nResult at 0, which is reported as a failure below.
        if (OutFile != null) {
            startTimeStr = startTimeStr.replace("/", " ").replace(":", " ");
            endTimeStr = endTimeStr.replace("/", " ").replace(":", " ");

            mPBLib.AVCFile = AvcFile;
            mPBLib.OutFile = OutFile;
            // Same sub-channel rule as GetThumbnail: 65535 for a local file, 0 plus the channel
            // string for a download.
            mPBLib.wTargetSubChannel = IsFilePlayback ? 65535 : 0;
            mPBLib.chTargetSubChannelString = "" + VideoChannel;
            mPBLib.StartTime = startTimeStr;
            mPBLib.EndTime = endTimeStr;
            // Library limits in megabytes: at least 50 MB must stay free, and one output file may
            // reach 500 MB.
            mPBLib.MinDiskRemainMB = 50;
            mPBLib.MaxSingleFileMB = 500;
            nResult = mPBLib.AVCPB_VideoCutter();
        }

        if (nResult != 1) {
            hideTranscoding();
            PelmetraLib.showToast(mContext, R.string.transcodeFail);
        }
    }

    /**
     * Saves the cut MP4 to media storage and reports the result in an alert, naming the app on
     * success.
     */
    private void ExportMp4ToMedia() {
        boolean ok = PelmetraLib.SaveExportMp4ToMedia(mContext);
        String msg;
        if (ok) {
            msg = String.format(mContext.getString(R.string.save2mediaOk), mContext.getString(R.string.app_name));
        } else {
            msg = mContext.getString(R.string.saveDeviceFail);
        }

        PelmetraLib.showAlarmDialog(mContext, mContext.getString(R.string.backup), msg);
    }

    private void ExportMp4ToDevice() {
        boolean ok = PelmetraLib.SaveExportMp4ToDevice(parent);
        if (ok) {
            String msg = mContext.getString(R.string.saveDeviceOk);
            // Drops the %SDCard% placeholder from the success text.
            msg = PelmetraLib.ReplaceString(msg, "%SDCard%", "");
            PelmetraLib.showAlarmDialog(mContext, mContext.getString(R.string.backup), msg);
        } else {
            PelmetraLib.showAlarmDialog(mContext, R.string.backup, R.string.saveDeviceFail);
        }
    }

    /**
     * Without an intent nothing happens; otherwise a chooser for e-mail opens.
     */
    private void ExportMp4ToEmail() {
        Intent intent = PelmetraLib.GetSendEmailIntentSendMultiple(parent, StartTime);
        if (intent == null) {
            return;
        }
        parent.startActivity(Intent.createChooser(intent, mContext.getString(R.string.Email)));
    }

    /**
     * A missing intent goes through _CutterFail, so the error reaches the user through
     * CUTTER_ERR_MSG like any other cut failure.
     */
    private void ExportMp4ToOtherApp() {
        Intent intent = PelmetraLib.GetExportIntentSendMultiple(parent);
        if (intent == null) {
            _CutterFail(mContext.getString(R.string.transcodeFail));
        } else {
            hideTranscoding();
            parent.startActivityForResult(Intent.createChooser(intent, mContext.getString(R.string.export)), 3003);
        }
    }

    /**
     * Called when the download is complete: the ring is replaced by the 100 percent badge. If the
     * controller is visible the badge animates and hideDownloadPercentIcon then removes it;
     * otherwise it is removed at once. The edit button appears only when IsH264.
     */
    private void PB_DownloadEnd() {
        ivDownPercentProgress.setVisibility(View.GONE);
        tvDownPercent.setText(" ");
        tvDownPercent.setBackgroundResource(R.drawable.pb_down_percent_100);

        if (rlPbController.getVisibility() == View.VISIBLE) {
            Animation a = AnimationUtils.loadAnimation(mContext, R.anim.pb_download_ok);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideDownloadPercentIcon();
                }
            });

            tvDownPercent.startAnimation(a);
        } else {
            tvDownPercent.setVisibility(View.GONE);
            if (IsH264)
                ivEvEnableBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fades the badge out after a 3 s start offset, then hides it and shows the edit button when
     * IsH264.
     */
    private void hideDownloadPercentIcon() {
        Animation a = AnimationUtils.loadAnimation(mContext, R.anim.pb_download_ok_hide);
        a.setStartOffset(3000);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tvDownPercent.setVisibility(View.GONE);
                if (IsH264)  ivEvEnableBtn.setVisibility(View.VISIBLE);
            }
        });
        tvDownPercent.startAnimation(a);
    }

    /**
     * true shows the play button; false shows the pause button and also hides the replay button,
     * since playback runs again.
     */
    private void showPlayIcon(boolean stop) {
        if (stop) {
            ivPbViewPlay.setVisibility(View.VISIBLE);
            ivPbViewPause.setVisibility(View.GONE);
        } else {
            ivPbViewPlay.setVisibility(View.GONE);
            ivPbViewPause.setVisibility(View.VISIBLE);
            ivReplay.setVisibility(View.GONE);
        }
    }

    /**
     * In landscape the controller slides out when showing, and with gonePlaybackStatus the status
     * bar and edit range hide with it. While a slide is still running (canPbControllerAnimation
     * false), the request is sent again through FADE_OUT after 300 ms. In portrait both views are
     * hidden at once.
     */
    private void HideLandPan(boolean gonePlaybackStatus) {
        if (!portrait_mode) {
            if (canPbControllerAnimation) {
                imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up);
                LOG("imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up)");
                if (rlPbController.isShown()) {
                    canPbControllerAnimation = false;
                    if (gonePlaybackStatus) {
                        llPlaybackStatus.setVisibility(View.GONE);
                        if (mDownBase.isEditVideo)
                            tvEditVideoRange.setVisibility(View.GONE);
                    }
                    HideLandPanWithAnimation(200);
                }
            } else {
                Message m = new Message();
                m.what = FADE_OUT;
                m.obj = gonePlaybackStatus;
                poHandler.sendMessageDelayed(m, 300);
            }
        } else {
            llPlaybackStatus.setVisibility(View.GONE);
            rlPbController.setVisibility(View.GONE);
        }
    }

    /**
     * Counter that tags show requests so only the latest acts: two quick calls send arg1 5 and 6,
     * and when message 5 arrives tmpShowPan is already 6, so it is skipped.
     */
    int tmpShowPan = 0;
    private void ShowLandPan() {
        Message m = new Message();
        m.what = SHOW_PAN;
        m.arg1 = ++tmpShowPan;
        LOG("000 ShowLandPan() -> tmpShowPan=" + tmpShowPan);
        poHandler.sendMessage(m);
        LOG("111 ShowLandPan() -> tmpShowPan=" + tmpShowPan);
    }

    /**
     * Slides the controller in once the library reports bDVRLoadPercent of at least 2; before that
     * it is shown without animation. Either way canPbControllerAnimation is set back afterwards.
     */
    private void ShowLandPanWithAnimation(int duration) {
        if (!rlPbController.isShown()) {
            if (Inited && mPBLib != null && mPBLib.bDVRLoadPercent >= 2) {
                new SlideInUnderneathAnimation(rlPbController)
                        .setDuration(duration)
                        .setDirection(4)
                        .setListener(new AnimationListener() {
                            @Override
                            public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
                                rlPbController.setVisibility(View.VISIBLE);
                                canPbControllerAnimation = true;
                            }
                        })
                        .animate();
            } else {
                rlPbController.setVisibility(View.VISIBLE);
                canPbControllerAnimation = true;
            }
        }
    }

    /**
     * The same rule for hiding.
     */
    private void HideLandPanWithAnimation(int duration) {
        if (rlPbController.isShown()) {
            if (Inited && mPBLib != null && mPBLib.bDVRLoadPercent >= 2) {
                new SlideOutUnderneathAnimation(rlPbController)
                        .setDuration(duration)
                        .setDirection(4)
                        .setListener(new AnimationListener() {
                            @Override
                            public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
                                rlPbController.setVisibility(View.GONE);
                                canPbControllerAnimation = true;
                            }
                        })
                        .animate();
            } else {
                rlPbController.setVisibility(View.GONE);
                canPbControllerAnimation = true;
            }
        }
    }

    /**
     * Shows and hides the landscape controller; retries come back here through delayed messages.
     */
    @SuppressLint("HandlerLeak")
    Handler poHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LOG("poHandler msg.what=" + msg.what + ", msg.arg1=" + msg.arg1);
            switch (msg.what) {
                case FADE_OUT:
                    if (!portrait_mode) {
                        boolean gonePlaybackStatus = false;
                        try {
                            // A missing or wrong obj leaves gonePlaybackStatus false.
                            gonePlaybackStatus = (Boolean) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HideLandPan(gonePlaybackStatus);
                    }
                    break;

                case SHOW_PAN:
                    // Only the newest show request acts; see tmpShowPan.
                    if (tmpShowPan != msg.arg1) {
                        LOG("ShowLandPan() -> pass!!! tmpShowPan=" + tmpShowPan + ", arg1=" + msg.arg1);
                    } else {
                        LOG("ShowLandPan() -> go show!!! tmpShowPan=" + tmpShowPan);

                        if (!portrait_mode) {
                            // In landscape the panels lie over the picture, so they are drawn
                            // slightly translucent.
                            llPbControllerContainer.setAlpha(0.85f);
                            llPlaybackStatus.setAlpha(0.85f);
                            imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_down);

                            if (canPbControllerAnimation) {
                                if (rlPbController.getVisibility() != View.VISIBLE) {
                                    canPbControllerAnimation = false;
                                    llPlaybackStatus.setVisibility(View.VISIBLE);
                                    if (mDownBase.isEditVideo)
                                        tvEditVideoRange.setVisibility(View.VISIBLE);
                                    ShowLandPanWithAnimation(200);
                                }
                            } else {
                                // A slide is still running: retry in 300 ms with a new counter
                                // value, which also makes any older queued request stale.
                                Message m = new Message();
                                m.what = SHOW_PAN;
                                m.arg1 = ++tmpShowPan;
                                poHandler.sendMessageDelayed(m, 300);
                            }
                        } else {
                            // In portrait both panels are shown fully opaque and without
                            // animation.
                            rlPbController.setVisibility(View.VISIBLE);
                            llPlaybackStatus.setVisibility(View.VISIBLE);

                            llPlaybackStatus.setAlpha(1.0f);
                            llPbControllerContainer.setAlpha(1.0f);
                        }
                    }

                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * msg.what carries the buffer size. Each message plays the next slot and frees the one played
     * before: the first plays 0, the next plays 1 and frees 0, then 2 freeing 1, then wraps to 0
     * freeing 2. An empty slot means nothing is queued, and the message is dropped.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerPBAudio = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(PlayAudioFlag && AudioData[audio_get_index] != null) {
                LOG(LL.V, "mLiveAudio.playAudio => " + audio_get_index + " " + msg.what);
                if(audio_old_index != -1) {
                    AudioData[audio_old_index] = null;
                }
                audio_old_index = audio_get_index;
                audio_get_index = (audio_get_index + 1) % AUDIO_QUEUE_SIZE;
                mLiveAudio.playAudio(AudioData[audio_old_index],msg.what);
            }
        }
    };

    /**
     * Receives everything the library reports through the underscore methods. Once finish has set
     * mDownBase to null, late messages are ignored.
     */
    @SuppressLint("HandlerLeak")
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mDownBase == null)  return;

            switch (msg.what) {
                case DOWNLOAD_PERCENT_MSG:
                    UpdateDownloadPercent();
                    break;

                case TIMER_BAR_UPDATE_MSG:
                    if (mDownBase != null) {
                        int startSecs = msg.arg1;
                        // The end is made exclusive by adding one: a report of 1000 to 1059 adds
                        // the range 1000 to 1060. realStartTime is taken from the first report
                        // only, and realEndTime only grows.
                        int endSecs = msg.arg2 + 1;
                        if (mDownBase.realStartTime == 0) {
                            mDownBase.realStartTime = startSecs;
                        }
                        if (mDownBase.realEndTime < endSecs) {
                            mDownBase.realEndTime = endSecs;
                        }
                        mDownBase.AddRecordDataByPBCallback(startSecs, endSecs);
                    }
                    break;

                case TIME_UPDATE_MSG:
                    // Time updates wait for the first frame and the end of loading. While paused,
                    // a reported time exactly one second before PlayTime keeps PlayTime on screen:
                    // PlayTime ...:10 with a report of ...:09 gives a difference of 1, so ...:10
                    // stays. Any other difference adopts the reported time. Nothing moves while
                    // the timeline is being dragged (TouchingBarFlag).
                    if (Inited && m_bmp != null && !OnLoadingFlag) {
                        tvPlaybackTime.setText(m_realPlayTime);
                        if (!PlayTime.equals(m_realPlayTime) && !TouchingBarFlag) {
                            if (IsPaused) {
                                long diffTime = getSecondDiff(m_realPlayTime, PlayTime);
                                if (diffTime == 1) {
                                    tvPlaybackTime.setText(PlayTime);
                                } else {
                                    PlayTime = m_realPlayTime;
                                }
                            } else {
                                PlayTime = m_realPlayTime;
                            }
                            ScrollToPlayTime();
                        }
                    }
                    break;

                case UPDATE_IMAGE_MSG:
                    if (Inited && m_bmp != null) {
                        // One-time work on the first frame after a start: hide loading, fit the
                        // image, play the wave, set IsH264 when nVideoType is 8 or more, enable
                        // the controls and touch play.
                        if (firstDrawFlag) {
                            hideLoading();
                            initImageSize();
                            LOG(LL.V, "UPDATE_IMAGE_MSG WavePbViewAnimation() ->" + firstDrawFlag);
                            firstDrawFlag = false;
                            WavePbViewAnimation();
                            IsH264 = (mPBLib.nVideoType >= 8);
                            setPlayStatusBtnEnable(true);
                            if (parent.mPush != null) {
                                parent.mPush.TouchPlayEnable();
                            }
                        }
                        ivPlaybackView.setImageBitmap(OnLoadingFlag ? null : m_bmp);
                        // A pending scale change from a seek or restart is applied with the frame:
                        // FIT_CENTER in landscape when not in fit mode, MATRIX otherwise, then
                        // checkZoom refits.
                        if (updateViewScaleType && !OnLoadingFlag) {
                            ivPlaybackView.setScaleType(!portrait_mode && !LandScaleFitFlag ? ScaleType.FIT_CENTER : ScaleType.MATRIX);
                            checkZoom(false);
                            updateViewScaleType = false;
                        }
                    } else {
                        LOG(LL.W, "UPDATE_IMAGE_MSG no draw!!! because, m_bmp==null is " + (m_bmp == null));
                    }
                    break;

                case CAN_SHOW_AUDIO_MSG:
                    // The audio button is found and wired only once the library reports audio, so
                    // PB_AudioSwitch cannot run before ivPBAudio is set.
                    ivPBAudio = (ImageView) findViewById(R.id.ivPBAudio);
                    ivPBAudio.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PB_AudioSwitch();
                        }
                    });
                    ivPBAudio.setVisibility(View.VISIBLE);
                    break;

                // End of forward play: stop and offer the replay button.
                case FAST_FORWARD_MSG:
                    PB_Stop();
                    ivReplay.setVisibility(View.VISIBLE);
                    break;

                case REWIND_MSG:
                    PB_Stop();
                    break;

                case DOWNLOAD_END_MSG:
                    PB_DownloadEnd();
                    break;

                case ERR_NO_RECORD:
                    showDownloadFailed(R.string.noRecData);
                    break;

                case PASS_VIDEO_MSG:
                    PelmetraLib.showToast(mContext, R.string.noHddSize);
                    break;

                case CUTTER_PERCENT_MSG:
                    if (transcodingDialog != null) {
                        transcodingDialog.setProgress(m_Transcode);
                    }
                    break;

                // EXP_INDEX was chosen in EditVideoOkToTranscode before the cut started.
                case CUTTER_END_MSG:
                    hideTranscoding();
                    // 1: device, 2: e-mail, 3: other app, 4: media
                    if (EXP_INDEX == 3) {
                        ExportMp4ToOtherApp();
                    } else if (EXP_INDEX == 2) {
                        ExportMp4ToEmail();
                    } else if (EXP_INDEX == 1) {
                        ExportMp4ToDevice();
                    } else if (EXP_INDEX == 4) {
                        ExportMp4ToMedia();
                    }
                    break;

                case CUTTER_ERR_MSG:
                    hideTranscoding();
                    PelmetraLib.showToast(mContext, s_TranscodeErr);
                    break;

                case RE_INIT_IMG_SIZE:
                    // The refit runs 300 ms later through reinitImageSizeHandler.
                    reinitImageSizeHandler.sendEmptyMessageDelayed(0, 300);
                    break;
            }
        }
    };

    /**
     * msg.what carries the thumbnail's time in seconds and obj its path; both go to the timeline's
     * cover flow.
     */
    @SuppressLint("HandlerLeak")
    Handler m_thumb_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mDownBase != null) {
                mDownBase.SetFancyCoverFlowItem(msg.what, msg.obj.toString());
            }
        }
    };

    /**
     * The public underscore methods are the entry points the playback library calls; each stores
     * values in fields and posts a message, so the view work happens in the handlers. This one
     * stores the current play time for TIME_UPDATE_MSG.
     */
    public void _UpdateTextView(String sTime) {
        m_realPlayTime = sTime;
        m_handler.sendEmptyMessage(TIME_UPDATE_MSG);
    }

    /**
     * Unchanged values are skipped, and the first value taken must be within 10 of 0: 0 then 15 is
     * ignored, 0 then 8 is taken, and after that 8 then 25 is taken.
     */
    public void _UpdateDownloadPercent(int percent) {
        if (m_DownloadPercent != percent) {
            // ignore a first jump of more than 10 percent
            if (m_DownloadPercent == 0 && (percent - m_DownloadPercent) > 10) {
                return;
            }

            m_DownloadPercent = percent;
            m_handler.sendEmptyMessage(DOWNLOAD_PERCENT_MSG);
        }
    }

    /**
     * For file playback the reported end, in seconds since 1970, becomes the new EndTime; the
     * range itself is added to the timeline by TIMER_BAR_UPDATE_MSG.
     */
    public void _UpdateTimerBar(int startSecs, int endSecs) {
        if (IsFilePlayback) {
            EndTime = PelmetraLib.getTimeFrom1970Secs(endSecs+"");
        }

        Message msg = new Message();
        msg.what = TIMER_BAR_UPDATE_MSG;
        msg.arg1 = startSecs;
        msg.arg2 = endSecs;
        m_handler.sendMessage(msg);
    }

    /**
     * Nothing is kept once the library is gone. Frames for another sub-channel are dropped: with
     * VideoChannel 2, a frame with bSubChannel 3 is skipped, while 0 or 2 is shown.
     */
    public void _UpdateImage(Bitmap bmp) {
        if (mPBLib == null) return;

        if (mPBLib.bSubChannel != 0 && VideoChannel != mPBLib.bSubChannel) {
            LOG(LL.W, "VideoChannel=" + VideoChannel + ", bSubChannel=" + (int) mPBLib.bSubChannel + " so pass!!!");
        } else {
            m_bmp = bmp;
            m_handler.sendEmptyMessage(UPDATE_IMAGE_MSG);
        }
    }

    public void _UpdateInitImageSize() {
        m_handler.sendEmptyMessage(RE_INIT_IMG_SIZE);
    }

    /**
     * The first buffer after a start creates LiveAudio with the library's sample rate, bits per
     * sample and this buffer size; a failed init closes the pane and throws to skip the rest,
     * caught below. Buffers are copied out through duplicate, which has its own position, so
     * OutData's position is left as it was. The size travels to handlerPBAudio as msg.what.
     */
    public void _UpdateAudio(int OutSize, ByteBuffer OutData) {
        try {
            if (!PlayAudioFlag) {
                mLiveAudio = new LiveAudio();
                if (!mLiveAudio.init(mPBLib.nAudioSamplesPerSec, mPBLib.wAudioBitsPerSample, OutSize)) {
                    PelmetraLib.showToast(mContext, "Initial Audio failed!");
                    finish();
                    throw new Exception("");
                } else {
                    PlayAudioFlag = true;
                }
            }
            AudioByteBuf = OutData.duplicate();
            AudioData[audio_add_index] = new byte[OutSize];
            AudioByteBuf.get(AudioData[audio_add_index], 0, OutSize);
            audio_add_index = (audio_add_index + 1) % AUDIO_QUEUE_SIZE;
            Message msg = new Message();
            msg.what = OutSize;
            handlerPBAudio.sendMessage(msg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The library reports audio; the audio button is set up in CAN_SHOW_AUDIO_MSG.
     */
    public void _CanShowAudio() {
        m_handler.sendEmptyMessage(CAN_SHOW_AUDIO_MSG);
    }

    public void _ErrNoRecordData() {
        m_handler.sendEmptyMessage(ERR_NO_RECORD);
    }

    public void _ErrNoHddSize() {
        m_handler.sendEmptyMessage(PASS_VIDEO_MSG);
    }

    /**
     * Reached the end of the range while playing forward.
     */
    public void _PlayForwardEnd() {
        m_handler.sendEmptyMessage(FAST_FORWARD_MSG);
    }

    public void _PlayRewindEnd() {
        m_handler.sendEmptyMessage(REWIND_MSG);
    }

    public void _PlayDownloadEnd() {
        m_handler.sendEmptyMessage(DOWNLOAD_END_MSG);
    }

    /**
     * Cut progress; CUTTER_PERCENT_MSG moves the dialog to m_Transcode.
     */
    public void _UpdateCutterPercent(int percent) {
        m_Transcode = percent;
        m_handler.sendEmptyMessage(CUTTER_PERCENT_MSG);
    }

    public void _CutterEnd() {
        m_handler.sendEmptyMessage(CUTTER_END_MSG);
    }

    /**
     * The message is stored before posting, so CUTTER_ERR_MSG can show it.
     */
    public void _CutterFail(String msg) {
        s_TranscodeErr = msg;
        m_handler.sendEmptyMessage(CUTTER_ERR_MSG);
    }

    /**
     * The text after "/GT_" up to the next "_" is read as a number, turned into milliseconds by
     * getTimeInMillisReal and divided by 1000, so the timeline gets the thumbnail's time in
     * seconds with its full path.
     */
    public void _SetThumbnail(String fileName) {
        String path = PelmetraLib.getFolderPath(mContext, "action=.thumbnail") + "/" + fileName;
        // the file name holds the time after "GT_"
        int sec = (int) (PelmetraLib.getTimeInMillisReal(Long.parseLong(path.split("/GT_")[1].split("_")[0])) / 1000);
        Message msg = new Message();
        msg.what = sec;
        msg.obj = path;
        m_thumb_handler.sendMessage(msg);
    }

    /**
     * Fetches one JPEG snapshot for the channel picker. params are the target view id, the query
     * suffix from getSnapshotParam and the request key.
     */
    private class SnapTask extends AsyncTask<String, Integer, byte[]> {
        int viewID = 0;
        int ckey = 0;

        @Override
        protected byte[] doInBackground(String... params) {
            try {
                viewID = Integer.parseInt(params[0], 10);
                // Sent with the session's LoginAuth through GetHttpBitmap.
                String uriAPI = "http://" + o.URI + "/cgi-bin/guest/Video.cgi?media=JPEG" + params[1];
                ckey = Integer.parseInt(params[2], 10);
                return PelmetraLib.GetHttpBitmap(uriAPI, o.LoginAuth);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(byte[] byteArray) {
            try {
                // A result whose key is no longer sKey is dropped. Null data or a reply containing
                // "ERROR:" shows the no-picture image.
                if (ckey == sKey) {
                    Bitmap bmp = null;
                    if (byteArray != null && PelmetraLib.ByteToString(byteArray).indexOf("ERROR:") == -1) {
                        bmp = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
                    }
                    showPreview(viewID, bmp);
                }
            } catch (Exception e) {
                LOG(LL.E, "e=" + e.toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches the device account for a cloud device after a -2 add result. A reply whose first
     * line is "0" supplies a new user name and password, which replace o's credentials before
     * StartPBLib runs again; anything else shows the download failure through showErrToastHandler.
     */
    private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uriAPI = "https://payment.cloud.example/cgi-bin/pay.cgi?action=get_device_account" + "&account_id=" + PelmetraLib.pref_cloud_username;
                uriAPI += "&password=" + PelmetraLib.pref_cloud_password;
                uriAPI += "&UUID=" + o.co.uuid;

                LOG(LL.V, "CloudGetDevAccTask UUID=" + o.co.uuid);
                return PelmetraLib.GetHttpsResponse(uriAPI);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "CloudGetDevAccTask doInBackground()", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            try {
                LOG(LL.I, "CloudGetDevAccTask strResult= " + (strResult != null ? strResult.split("\n")[0] : null));
                if (strResult != null && strResult.split("\n")[0].equals("0")) {
                    String str = PelmetraLib.getCgiVal(strResult, "user_name=");
                    o.Username = str;
                    str = PelmetraLib.getCgiVal(strResult, "user_password=");
                    o.Password = str;
                    o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);

                    StartPBLib();
                } else {
                    showErrToastHandler.sendEmptyMessage(R.string.downFail);
                }
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "CloudGetDevAccTask onPostExecute()", e);
                showErrToastHandler.sendEmptyMessage(R.string.downFail);
            }
        }
    }

    /**
     * msg.what carries the string resource id of the toast.
     */
    @SuppressLint("HandlerLeak")
    Handler showErrToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            PelmetraLib.showToast(mContext, msg.what);
            super.handleMessage(msg);
        }
    };

    /**
     * msg.what is the channel, arg1 the preview view id and arg2 the request key; the snapshot is
     * fetched only while the dialog is open and the key still equals sKey.
     */
    @SuppressLint("HandlerLeak")
    private Handler SnapshotHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int ckey = msg.arg2;
            if (selDeviceDialog.isShowing() && ckey == sKey) {
                getSnapshot(msg.what, msg.arg1, msg.arg2);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Single choice in the grid: the tapped channel is checked, and the one chosen before, if
     * different, is unchecked.
     */
    public void clickImage(View v) {
        int clickCh = getChByDevImage(v);
        showPreviewCheck(clickCh, View.VISIBLE);

        if (VideoChannel_tmp != clickCh) {
            showPreviewCheck(VideoChannel_tmp, View.GONE);
            VideoChannel_tmp = clickCh;
        }
    }

    /**
     * Maps the preview image ids 02 to 36 to channel numbers; ivDev01 and any other view give 1.
     */
    private int getChByDevImage(View v) {
        int ivDev = 1;
        switch (v.getId()) {
            case R.id.ivDev02:
                ivDev = 2;
                break;
            case R.id.ivDev03:
                ivDev = 3;
                break;
            case R.id.ivDev04:
                ivDev = 4;
                break;
            case R.id.ivDev05:
                ivDev = 5;
                break;
            case R.id.ivDev06:
                ivDev = 6;
                break;
            case R.id.ivDev07:
                ivDev = 7;
                break;
            case R.id.ivDev08:
                ivDev = 8;
                break;
            case R.id.ivDev09:
                ivDev = 9;
                break;
            case R.id.ivDev10:
                ivDev = 10;
                break;
            case R.id.ivDev11:
                ivDev = 11;
                break;
            case R.id.ivDev12:
                ivDev = 12;
                break;
            case R.id.ivDev13:
                ivDev = 13;
                break;
            case R.id.ivDev14:
                ivDev = 14;
                break;
            case R.id.ivDev15:
                ivDev = 15;
                break;
            case R.id.ivDev16:
                ivDev = 16;
                break;
            case R.id.ivDev17:
                ivDev = 17;
                break;
            case R.id.ivDev18:
                ivDev = 18;
                break;
            case R.id.ivDev19:
                ivDev = 19;
                break;
            case R.id.ivDev20:
                ivDev = 20;
                break;
            case R.id.ivDev21:
                ivDev = 21;
                break;
            case R.id.ivDev22:
                ivDev = 22;
                break;
            case R.id.ivDev23:
                ivDev = 23;
                break;
            case R.id.ivDev24:
                ivDev = 24;
                break;
            case R.id.ivDev25:
                ivDev = 25;
                break;
            case R.id.ivDev26:
                ivDev = 26;
                break;
            case R.id.ivDev27:
                ivDev = 27;
                break;
            case R.id.ivDev28:
                ivDev = 28;
                break;
            case R.id.ivDev29:
                ivDev = 29;
                break;
            case R.id.ivDev30:
                ivDev = 30;
                break;
            case R.id.ivDev31:
                ivDev = 31;
                break;
            case R.id.ivDev32:
                ivDev = 32;
                break;
            case R.id.ivDev33:
                ivDev = 33;
                break;
            case R.id.ivDev34:
                ivDev = 34;
                break;
            case R.id.ivDev35:
                ivDev = 35;
                break;
            case R.id.ivDev36:
                ivDev = 36;
                break;
        }

        return ivDev;
    }

    /**
     * Fills the preview grid. Each channel gets its title and a snapshot request delayed ch * 2000
     * ms, so channel 1 loads after 2 s and channel 4 after 8 s instead of all at once; the current
     * channel is checked. Rows hold four channels: with 6 channels row 2 shows and row 3 hides,
     * cell 06 shows and cell 08 stays INVISIBLE, so the last row keeps its grid spacing.
     */
    private void updateSelChView() {
        int chNum = o.VideoChNum;
        for (int ch = 1; ch <= chNum; ch++) {
            int tvDev, ivDev;
            switch (ch) {
                case 1: tvDev = R.id.tvDev01; ivDev = R.id.ivDev01; break;
                case 2: tvDev = R.id.tvDev02; ivDev = R.id.ivDev02; break;
                case 3: tvDev = R.id.tvDev03; ivDev = R.id.ivDev03; break;
                case 4: tvDev = R.id.tvDev04; ivDev = R.id.ivDev04; break;
                case 5: tvDev = R.id.tvDev05; ivDev = R.id.ivDev05; break;
                case 6: tvDev = R.id.tvDev06; ivDev = R.id.ivDev06; break;
                case 7: tvDev = R.id.tvDev07; ivDev = R.id.ivDev07; break;
                case 8: tvDev = R.id.tvDev08; ivDev = R.id.ivDev08; break;
                case 9: tvDev = R.id.tvDev09; ivDev = R.id.ivDev09; break;
                case 10: tvDev = R.id.tvDev10; ivDev = R.id.ivDev10; break;
                case 11: tvDev = R.id.tvDev11; ivDev = R.id.ivDev11; break;
                case 12: tvDev = R.id.tvDev12; ivDev = R.id.ivDev12; break;
                case 13: tvDev = R.id.tvDev13; ivDev = R.id.ivDev13; break;
                case 14: tvDev = R.id.tvDev14; ivDev = R.id.ivDev14; break;
                case 15: tvDev = R.id.tvDev15; ivDev = R.id.ivDev15; break;
                case 16: tvDev = R.id.tvDev16; ivDev = R.id.ivDev16; break;
                case 17: tvDev = R.id.tvDev17; ivDev = R.id.ivDev17; break;
                case 18: tvDev = R.id.tvDev18; ivDev = R.id.ivDev18; break;
                case 19: tvDev = R.id.tvDev19; ivDev = R.id.ivDev19; break;
                case 20: tvDev = R.id.tvDev20; ivDev = R.id.ivDev20; break;
                case 21: tvDev = R.id.tvDev21; ivDev = R.id.ivDev21; break;
                case 22: tvDev = R.id.tvDev22; ivDev = R.id.ivDev22; break;
                case 23: tvDev = R.id.tvDev23; ivDev = R.id.ivDev23; break;
                case 24: tvDev = R.id.tvDev24; ivDev = R.id.ivDev24; break;
                case 25: tvDev = R.id.tvDev25; ivDev = R.id.ivDev25; break;
                case 26: tvDev = R.id.tvDev26; ivDev = R.id.ivDev26; break;
                case 27: tvDev = R.id.tvDev27; ivDev = R.id.ivDev27; break;
                case 28: tvDev = R.id.tvDev28; ivDev = R.id.ivDev28; break;
                case 29: tvDev = R.id.tvDev29; ivDev = R.id.ivDev29; break;
                case 30: tvDev = R.id.tvDev30; ivDev = R.id.ivDev30; break;
                case 31: tvDev = R.id.tvDev31; ivDev = R.id.ivDev31; break;
                case 32: tvDev = R.id.tvDev32; ivDev = R.id.ivDev32; break;
                case 33: tvDev = R.id.tvDev33; ivDev = R.id.ivDev33; break;
                case 34: tvDev = R.id.tvDev34; ivDev = R.id.ivDev34; break;
                case 35: tvDev = R.id.tvDev35; ivDev = R.id.ivDev35; break;
                case 36: tvDev = R.id.tvDev36; ivDev = R.id.ivDev36; break;
                default: tvDev = 0; ivDev = 0; break;
            }

            // Without a title view for this channel no title is set and no snapshot is requested.
            TextView tvTitle = (TextView) dialogView.findViewById(tvDev);
            if (tvTitle != null) {
                tvTitle.setText(getChTitle(true, ch));
                Message msg = new Message();
                msg.what = ch;
                msg.arg1 = ivDev;
                msg.arg2 = sKey;
                SnapshotHandler.sendMessageDelayed(msg, ch * 2000);
            }
            if (VideoChannel == ch) {
                showPreviewCheck(ch, View.VISIBLE);
            }
        }

        ((LinearLayout) dialogView.findViewById(R.id.llRow2)).setVisibility(chNum > 4 ? View.VISIBLE : View.GONE);
        ((LinearLayout) dialogView.findViewById(R.id.llRow3)).setVisibility(chNum > 8 ? View.VISIBLE : View.GONE);
        ((LinearLayout) dialogView.findViewById(R.id.llRow4)).setVisibility(chNum > 12 ? View.VISIBLE : View.GONE);
        ((LinearLayout) dialogView.findViewById(R.id.llRow5)).setVisibility(chNum > 16 ? View.VISIBLE : View.GONE);
        ((LinearLayout) dialogView.findViewById(R.id.llRow6)).setVisibility(chNum > 20 ? View.VISIBLE : View.GONE);
        ((LinearLayout) dialogView.findViewById(R.id.llRow7)).setVisibility(chNum > 24 ? View.VISIBLE : View.GONE);
        ((LinearLayout) dialogView.findViewById(R.id.llRow8)).setVisibility(chNum > 28 ? View.VISIBLE : View.GONE);
        ((LinearLayout) dialogView.findViewById(R.id.llRow9)).setVisibility(chNum > 32 ? View.VISIBLE : View.GONE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev02)).setVisibility(chNum > 1 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev04)).setVisibility(chNum > 3 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev06)).setVisibility(chNum > 5 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev08)).setVisibility(chNum > 7 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev10)).setVisibility(chNum > 9 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev12)).setVisibility(chNum > 11 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev14)).setVisibility(chNum > 13 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev16)).setVisibility(chNum > 15 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev18)).setVisibility(chNum > 17 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev20)).setVisibility(chNum > 19 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev22)).setVisibility(chNum > 21 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev24)).setVisibility(chNum > 23 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev26)).setVisibility(chNum > 25 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev28)).setVisibility(chNum > 27 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev30)).setVisibility(chNum > 29 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev32)).setVisibility(chNum > 31 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev34)).setVisibility(chNum > 33 ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout) dialogView.findViewById(R.id.llDev36)).setVisibility(chNum > 35 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shows or hides the check mark and mask of one preview. A channel outside 1 to 36 leaves both
     * ids at 0, and a null lookup is skipped.
     */
    private void showPreviewCheck(int ch, int visibility) {
        int chCheck = 0, chMask = 0;

        switch (ch) {
            case 1: chCheck = R.id.ivDev01Check; chMask = R.id.ivDev01Mask; break;
            case 2: chCheck = R.id.ivDev02Check; chMask = R.id.ivDev02Mask; break;
            case 3: chCheck = R.id.ivDev03Check; chMask = R.id.ivDev03Mask; break;
            case 4: chCheck = R.id.ivDev04Check; chMask = R.id.ivDev04Mask; break;
            case 5: chCheck = R.id.ivDev05Check; chMask = R.id.ivDev05Mask; break;
            case 6: chCheck = R.id.ivDev06Check; chMask = R.id.ivDev06Mask; break;
            case 7: chCheck = R.id.ivDev07Check; chMask = R.id.ivDev07Mask; break;
            case 8: chCheck = R.id.ivDev08Check; chMask = R.id.ivDev08Mask; break;
            case 9: chCheck = R.id.ivDev09Check; chMask = R.id.ivDev09Mask; break;
            case 10: chCheck = R.id.ivDev10Check; chMask = R.id.ivDev10Mask; break;
            case 11: chCheck = R.id.ivDev11Check; chMask = R.id.ivDev11Mask; break;
            case 12: chCheck = R.id.ivDev12Check; chMask = R.id.ivDev12Mask; break;
            case 13: chCheck = R.id.ivDev13Check; chMask = R.id.ivDev13Mask; break;
            case 14: chCheck = R.id.ivDev14Check; chMask = R.id.ivDev14Mask; break;
            case 15: chCheck = R.id.ivDev15Check; chMask = R.id.ivDev15Mask; break;
            case 16: chCheck = R.id.ivDev16Check; chMask = R.id.ivDev16Mask; break;
            case 17: chCheck = R.id.ivDev17Check; chMask = R.id.ivDev17Mask; break;
            case 18: chCheck = R.id.ivDev18Check; chMask = R.id.ivDev18Mask; break;
            case 19: chCheck = R.id.ivDev19Check; chMask = R.id.ivDev19Mask; break;
            case 20: chCheck = R.id.ivDev20Check; chMask = R.id.ivDev20Mask; break;
            case 21: chCheck = R.id.ivDev21Check; chMask = R.id.ivDev21Mask; break;
            case 22: chCheck = R.id.ivDev22Check; chMask = R.id.ivDev22Mask; break;
            case 23: chCheck = R.id.ivDev23Check; chMask = R.id.ivDev23Mask; break;
            case 24: chCheck = R.id.ivDev24Check; chMask = R.id.ivDev24Mask; break;
            case 25: chCheck = R.id.ivDev25Check; chMask = R.id.ivDev25Mask; break;
            case 26: chCheck = R.id.ivDev26Check; chMask = R.id.ivDev26Mask; break;
            case 27: chCheck = R.id.ivDev27Check; chMask = R.id.ivDev27Mask; break;
            case 28: chCheck = R.id.ivDev28Check; chMask = R.id.ivDev28Mask; break;
            case 29: chCheck = R.id.ivDev29Check; chMask = R.id.ivDev29Mask; break;
            case 30: chCheck = R.id.ivDev30Check; chMask = R.id.ivDev30Mask; break;
            case 31: chCheck = R.id.ivDev31Check; chMask = R.id.ivDev31Mask; break;
            case 32: chCheck = R.id.ivDev32Check; chMask = R.id.ivDev32Mask; break;
            case 33: chCheck = R.id.ivDev33Check; chMask = R.id.ivDev33Mask; break;
            case 34: chCheck = R.id.ivDev34Check; chMask = R.id.ivDev34Mask; break;
            case 35: chCheck = R.id.ivDev35Check; chMask = R.id.ivDev35Mask; break;
            case 36: chCheck = R.id.ivDev36Check; chMask = R.id.ivDev36Mask; break;
        }

        ImageView ivCheck = (ImageView) dialogView.findViewById(chCheck);
        if (ivCheck != null) {
            ivCheck.setVisibility(visibility);
        }

        ImageView ivMask = (ImageView) dialogView.findViewById(chMask);
        if (ivMask != null) {
            ivMask.setVisibility(visibility);
        }
    }

    /**
     * Ignored once the dialog has closed; a null bitmap shows the no-picture image, stretched like
     * a snapshot.
     */
    private void showPreview(int viewID, Bitmap bmp) {
        try {
            ImageView imageView = (ImageView) dialogView.findViewById(viewID);
            if (imageView == null || !selDeviceDialog.isShowing()) return;
            if (bmp == null) {
                imageView.setImageResource(R.drawable.pictures_no);
            } else {
                imageView.setImageBitmap(bmp);
            }
            imageView.setScaleType(ScaleType.FIT_XY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Launches a SnapTask, passing the view id and key as strings.
     */
    private void getSnapshot(int ch, int viewID, int ckey) {
        try {
            String param = PelmetraLib.getSnapshotParam(o, ch);

            snaptask = new SnapTask();
            PelmetraLib.executeAsyncTask(snaptask, viewID + "", param, ckey + "");
        } catch (Exception e) {
            PelmetraLib.ELog(mContext, "getSnapshot(" + ch + ")", e);
        }
    }

    // ================ CaldroidSelectorCallback start =========================//
    private PlaybackHd_DownloadBase.CaldroidSelectorCallback callback = new PlaybackHd_DownloadBase.CaldroidSelectorCallback() {

        // Timeline callbacks from mDownBase. While the timeline moves: pause once, show the stored
        // thumbnail for that second and hide the landscape controller switch.
        @Override
        public void selectTimeChange(Calendar calendar) {
            TouchingBarFlag = true;
            if (!IsPaused) {
                PB_Pause();
            }
            showThumbView(calendar);
            if (!portrait_mode) {
                rlControllerSwitchContainer.setVisibility(View.GONE);
            }
        }

        // On release the time is converted to a play time string. Only a changed, non-empty time
        // seeks, and playback then resumes unless editing or stopped. The edit button comes back
        // after the first frame when IsH264.
        @Override
        public void selectTimeEnd(Calendar calendar) {
            TouchingBarFlag = false;
            String playtime = PelmetraLib.getTimeFrom1970SecsReal(calendar.getTimeInMillis() / 1000);
            if (!PlayTime.equals(playtime) && !playtime.equals("")) {
                PlayTime = playtime;
                showPlayTimeView(false);
                if (!mDownBase.isEditVideo) {
                    if (!IsStop)
                        PB_Play(false);
                }
                if (IsH264 && !firstDrawFlag && !ivEvEnableBtn.isShown())
                    ivEvEnableBtn.setVisibility(View.VISIBLE);
            }
            if (!portrait_mode) {
                rlControllerSwitchContainer.setVisibility(View.VISIBLE);
            }
        }

        // Shows the minute and second fields of each end plus the range length; hours are not
        // shown. From 10:05 to 11:20 is 75 s, which becomes "1m 15", so the text is "10:05 ~ 11:20
        // (1m 15s)". iTime, when given, shows the matching thumbnail.
        @Override
        public void showEditVideoRange(Calendar sTime, Calendar eTime, Calendar iTime) {
            if (tvEditVideoRange != null && sTime != null && eTime != null) {
                int sM = sTime.get(Calendar.MINUTE);
                int sS = sTime.get(Calendar.SECOND);
                int eM = eTime.get(Calendar.MINUTE);
                int eS = eTime.get(Calendar.SECOND);
                long sec = (eTime.getTimeInMillis() - sTime.getTimeInMillis()) / 1000;
                String diff = "";
                if (sec > 59) {
                    diff += (sec / 60) + "m ";
                    sec = sec % 60;
                }
                diff += sec;

                String r = String.format("%02d:%02d ~ %02d:%02d", sM, sS, eM, eS) + "  (" + diff + "s)";

                tvEditVideoRange.setText(r);
                if (iTime != null) {
                    showThumbView(iTime);
                }
                if (!portrait_mode) {
                    rlControllerSwitchContainer.setVisibility(View.GONE);
                }
            }
        }

        // Puts the last frame back when the range change ends.
        @Override
        public void showEditVideoRangeEnd() {
            showPlayTimeView(true);
            if (!portrait_mode)
                rlControllerSwitchContainer.setVisibility(View.VISIBLE);
        }
    };
    // ================ CaldroidSelectorCallback end =========================//


    // ========================= Download Percent start ===============================//
    private void newDownPercent() {
        // Starts a fresh ring: a 60 dp square bitmap with a thin circle of radius 29 dp around its
        // centre, an arc rectangle inset by 4 dp, a 4 dp stroke and a zero sweep; the label reads
        // "0" and the stored percent is reset.
        ivDownPercentProgress.setVisibility(View.VISIBLE);
        bmpDownPercent = Bitmap.createBitmap(sc(60), sc(60), Bitmap.Config.ARGB_8888);
        canvasDownPercent = new Canvas(bmpDownPercent);
        paintDownPercent = new Paint();
        paintDownPercent.setAntiAlias(true);
        paintDownPercent.setStrokeWidth(2);
        paintDownPercent.setStyle(Paint.Style.STROKE);
        paintDownPercent.setColor(0xff009eee);
        canvasDownPercent.drawCircle(sc(30), sc(30), sc(29), paintDownPercent);
        paintDownPercent.setColor(0xff009eee);
        paintDownPercent.setStrokeWidth(sc(4));

        rectDownPercent = new RectF(sc(4), sc(4), sc(56), sc(56));
        canvasDownPercent.drawArc(rectDownPercent, 270, 0, false, paintDownPercent);

        ivDownPercentProgress.setImageBitmap(bmpDownPercent);
        tvDownPercent.setText("0");
        tvDownPercent.setBackgroundResource(0);
        tvDownPercent.setVisibility(View.VISIBLE);
        m_DownloadPercent = 0;
    }

    /**
     * The arc starts at 270 degrees (the top) and uses integer math: 25 percent sweeps 90 degrees
     * and 33 percent 118. Each arc covers the earlier ones on the same bitmap, and setting the
     * bitmap again refreshes the view.
     */
    private void UpdateDownloadPercent() {
        tvDownPercent.setText(m_DownloadPercent + "");
        canvasDownPercent.drawArc(rectDownPercent, 270, m_DownloadPercent * 360 / 100, false, paintDownPercent);
        ivDownPercentProgress.setImageBitmap(bmpDownPercent);
    }
    // ========================= Download Percent end ==============================
    private void showThumbView(Calendar calendar) {
        // A thumbnail is shown only when its file exists: stretched in landscape fit mode,
        // FIT_CENTER otherwise.
        int sec = (int) (calendar.getTimeInMillis() / 1000);
        String path = VideoThumbData.getVideoThumbPath(sec);
        if (path != null && !path.isEmpty() && new File(path).exists()) {
            ivPlaybackView.setImageBitmap(BitmapFactory.decodeFile(path));
            ivPlaybackView.setScaleType((!portrait_mode && LandScaleFitFlag ? ScaleType.FIT_XY : ScaleType.FIT_CENTER));
        }
    }

    /**
     * true restores the last frame and its scale after editing; false marks a scale update for the
     * next frame and seeks to PlayTime.
     */
    private void showPlayTimeView(boolean isEditEnd) {
        if (isEditEnd) {
            ivPlaybackView.setImageBitmap(m_bmp);
            ivPlaybackView.setScaleType(!portrait_mode && !LandScaleFitFlag ? ScaleType.FIT_CENTER : ScaleType.MATRIX);
            checkZoom(false);
        } else {
            updateViewScaleType = true;
            setSeekTime();
        }
    }

    // ------------------------- ivPlaybackView Resolution start -----------------------------//
    private OnTouchListener touchView = new OnTouchListener() {
        // Pan and pinch on the picture. Touches are refused while loading or during a channel
        // slide by returning false, so the event is not consumed.
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (IsAnimating || OnLoadingFlag) {
                LOG(LL.I, "touchView IsAnimating or OnLoadingFlag... so return false;");
                return false;
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    prev.set(event.getX(), event.getY());
                    mode = DRAG;
                    break;

                // Lifting the finger lets checkZoom(true) refit an image that ended narrower than
                // the panel or wider than five panels.
                case MotionEvent.ACTION_UP:
                    checkZoom(true);
                    mode = NONE;
                    break;

                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    break;

                // A second finger starts a pinch only when it is more than 10 px from the first,
                // which keeps the scale ratio from dividing by a tiny distance.
                case MotionEvent.ACTION_POINTER_DOWN:
                    dist = spacing(event);
                    if (spacing(event) > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:

                    // Dragging moves the image only when it is wider than 1.1 panels; otherwise a
                    // horizontal move past 100 dp changes channel, rightward to the previous and
                    // leftward to the next.
                    if (mode == DRAG) {
                        float dx = event.getX() - prev.x;
                        if (dx != 0) {
                            if (CanDragImage()) {
                                matrix.set(savedMatrix);
                                matrix.postTranslate(dx, event.getY() - prev.y);
                            } else {
                                // swipe without zoom switches the channel
                                if (dx > sc(100)) {
                                    moveChannel(false);
                                } else if (dx < sc(-100)) {
                                    moveChannel(true);
                                }
                            }
                        }

                    } else if (mode == ZOOM) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            // The scale is measured from the start of the pinch: fingers 200 px
                            // apart moving to 300 px give 1.5. Zooming in stops past four panels,
                            // and a pinch in FIT_CENTER mode first switches to the fitted MATRIX
                            // mode, where the matrix takes effect.
                            float scale = (newDist / dist);
                            if (scale > 1.0f && IsZoomInMax()) {
                                return true;
                            }

                            if (!LandScaleFitFlag) {
                                setSwitchScale();
                            }

                            matrix.set(savedMatrix);
                            matrix.postScale(scale, scale, mid.x, mid.y);
                        }
                    }
                    break;
            }

            // Every accepted event reapplies the matrix and re-centres it, pulling the image back
            // against the panel edges.
            ivPlaybackView.setImageMatrix(matrix);
            center();
            return true;
        }
    };

    @SuppressLint("HandlerLeak")
    Handler reinitImageSizeHandler = new Handler() {
        @Override public void handleMessage (Message msg) {
            checkZoom(false);
            super.handleMessage(msg);
        }
    };

    // ======================== Calendar Image matrix ================//
    public float spacing(MotionEvent event) {
        // Distance between the first two pointers, for example (0,0) and (30,40) give 50; it is
        // used only with two fingers down.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Midpoint of the first two pointers, the fixed point of the pinch.
     */
    public void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * True when the mapped image is wider than 1.1 panels: with a 1000 px panel it must exceed
     * 1100 px.
     */
    public boolean CanDragImage() {
        if (m_bmp == null) {
            return false;
        }
        Matrix m = new Matrix();
        m.set(matrix);
        RectF r = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(r);
        float imgWidth = r.width();

        return imgWidth > (screenWidth * 1.1f);
    }

    /**
     * Zoom-in limit: mapped width above four panels.
     */
    public boolean IsZoomInMax() {
        if (m_bmp == null) {
            return false;
        }
        Matrix m = new Matrix();
        m.set(matrix);
        RectF r = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(r);
        float imgWidth = r.width();
        return imgWidth > (screenWidth * 4f);
    }

    /**
     * Scales by the smaller of the display-to-bitmap ratios so the whole frame fits the display: a
     * 1280x720 frame on 1080x1920 pixels gives min(0.84375, 2.67) = 0.84375. The scale multiplies
     * the current matrix.
     */
    public void minZoom() {
        float minScaleR = Math.min(
                (float) dm.widthPixels / (float) m_bmp.getWidth(),
                (float) dm.heightPixels / (float) m_bmp.getHeight());
        matrix.postScale(minScaleR, minScaleR);
    }

    /**
     * First-frame fit: scale to the display, centre and apply.
     */
    private void initImageSize() {
        if (m_bmp == null) {
            return;
        }

        minZoom();
        center();
        ivPlaybackView.setImageMatrix(matrix);
    }

    /**
     * With isReleased it acts only when the image is narrower than the panel or wider than five
     * panels. Landscape fit mode stretches width and height to the panel independently; portrait
     * fits the width and keeps the frame's proportions; other cases scale both ways by the smaller
     * ratio. Portrait example: panel 1080 wide, a 1280x720 frame shown at 640x360 gives deltaX
     * 1080/640 = 1.6875 and deltaY 1080/1280*720/360 = 1.6875, so 1080x607.5.
     */
    public void checkZoom(boolean isReleased) {
        if (m_bmp == null) {
            return;
        }

        Matrix m = new Matrix();
        m.set(matrix);
        RectF r = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(r);
        float imgHeight = r.height();
        float imgWidth = r.width();
        if (isReleased) {
            if (!(imgWidth < screenWidth) && !(imgWidth > (screenWidth * 5f))) {
                return;
            }
        }

        float deltaX, deltaY;
        if (!isReleased && !portrait_mode && LandScaleFitFlag) {
            deltaX = screenWidth / imgWidth;
            deltaY = screenHeight / imgHeight;
        } else if (!isReleased && portrait_mode && screenWidth != imgWidth) {
            deltaX = screenWidth / imgWidth;
            deltaY = (float) screenWidth / m_bmp.getWidth() * m_bmp.getHeight() / imgHeight;
        } else {
            float mScale = Math.min(screenWidth / imgWidth, screenHeight / imgHeight);
            deltaX = mScale;
            deltaY = mScale;
        }

        matrix.postScale(deltaX, deltaY);
        center();
        ivPlaybackView.setImageMatrix(matrix);
    }

    /**
     * Pulls the mapped image back into the panel. Portrait reserves the header and status bar
     * heights. Vertically an image shorter than the panel minus twice that reserve is centred,
     * otherwise a gap at the top or bottom is closed; horizontally the same without reserve.
     * Landscape example: height 500 in a 1000 px panel with its top at 100 moves by (1000 - 500)/2
     * - 100 = 150.
     */
    public void center() {
        if (m_bmp == null) {
            return;
        }
        Matrix m = new Matrix();
        m.set(matrix);
        RectF r = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(r);

        float height = r.height();

        int border_and_buttons = portrait_mode ? H_HeaderBar + H_StatusBar : 0;
        float deltaY = 0, deltaX = 0;
        if (height < screenHeight - border_and_buttons * 2) {
            deltaY = (screenHeight - height) / 2 - r.top;
        } else if (r.top > border_and_buttons || height == screenHeight) {
            deltaY = -(r.top - border_and_buttons);
        } else if (r.bottom < screenHeight - border_and_buttons) {
            deltaY = ivPlaybackView.getHeight() - r.bottom - border_and_buttons;
        }

        float width = r.width();
        if (width < screenWidth) {
            deltaX = (screenWidth - width) / 2 - r.left;
        } else if (r.left > 0) {
            deltaX = -r.left;
        } else if (r.right < screenWidth) {
            deltaX = screenWidth - r.right;
        }
        matrix.postTranslate(deltaX, deltaY);
    }

    // ---------------- ivPlaybackView Resolution end ----------------//

    private void moveChannel(boolean to_left) {
        // Steps to the neighbouring channel with wrap-around: with 4 channels, next from 4 is 1
        // and previous from 1 is 4. Portrait slides the picture for 800 ms before changing,
        // landscape changes at once.
        if (o.VideoChNum <= 1)
            return;

        IsAnimating = true;
        VideoChannel_tmp = VideoChannel + (to_left ? 1 : -1);
        if (VideoChannel_tmp > o.VideoChNum) {
            VideoChannel_tmp = 1;
        } else if (VideoChannel_tmp < 1) {
            VideoChannel_tmp = o.VideoChNum;
        }

        int iWidth = ivPlaybackView.getWidth();
        if (to_left) iWidth = -iWidth;

        if (this.portrait_mode) {
            Animation a = new TranslateAnimation(0, iWidth, 0, 0);
            a.setDuration(800);
            a.setRepeatCount(0);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    IsAnimating = false;
                    changeChannel();
                }
            });
            ivPlaybackView.setAnimation(a);
            a.startNow();

        } else {
            IsAnimating = false;
            changeChannel();
        }
    }

    /**
     * Restarts only when the channel really changed.
     */
    private void changeChannel() {
        if (VideoChannel != VideoChannel_tmp) {
            VideoChannel = VideoChannel_tmp;

            RePlay();
        }
    }

    /**
     * Resets the labels, releases the library, shows loading, resets the ring and clears the
     * timeline. When a release is running or is started here, its thread posts StartPBLibHandler
     * itself, so the direct restart after 500 ms is only sent when there was nothing to release.
     */
    private void RePlay() {
        ivReplay.setVisibility(View.GONE);
        tvPlaybackCH.setText(getChTitle(false, VideoChannel));
        tvChannelTitle.setText(getChTitle(true, VideoChannel));

        boolean releaseStarts = PbLibReleasing || (Inited && mPBLib != null);
        PBDestroy();
        LoadingAnimShow();
        newDownPercent();
        mDownBase.clearTimeLineData();
        if (!releaseStarts) StartPBLibHandler.sendEmptyMessageDelayed(0, 500);
        updateViewScaleType = true;
    }

    /**
     * Finds and wires the controller views and buttons, the edit and transcode buttons and, for
     * downloads, the progress ring, then registers the timeline callback with mDownBase.
     */
    private void PrepareTimerBarPanel() {
        llPbControllerContainer = (LinearLayout) findViewById(R.id.llPbControllerContainer);
        rlPbController = (RelativeLayout) findViewById(R.id.rlPbController);
        rlControllerSwitchContainer = (RelativeLayout) findViewById(R.id.rlControllerSwitchContainer);
        imgPbControllerSwitch = (ImageView) findViewById(R.id.imgPbControllerSwitch);
        imgPbControllerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The switch shows the controller in portrait or when it is hidden; otherwise it
                // hides it along with the status bar.
                if (portrait_mode || rlPbController.getVisibility() != View.VISIBLE)   ShowLandPan();
                else HideLandPan(true);
            }
        });
        detectHeight();

        ivPbViewRewind = (ImageView) findViewById(R.id.ivPbViewRewind);
        ivPbViewRewind.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                PB_Rewind();
            }
        });
        ivPbViewRewind.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                PB_Rewind_Long();
                // Returning false leaves the long press unconsumed, so the click is still
                // delivered on release and PB_Rewind ends the repeat thread.
                return false;
            }
        });

        ivPbViewPause = (ImageView) findViewById(R.id.ivPbViewPause);
        ivPbViewPause.setOnClickListener(new OnClickListener() {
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
        ivPbViewFast.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                PB_Fast();
            }
        });
        ivPbViewFast.setOnLongClickListener(new View.OnLongClickListener() {
            @Override public boolean onLongClick(View v) {
                PB_Fast_Long();
                return false;
            }
        });
        // The play controls stay disabled until the first frame arrives.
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

        // The progress ring exists only for downloads.
        if (!IsFilePlayback) {
            ivDownPercentProgress = (ImageView) findViewById(R.id.ivDownPercentProgress);
            tvDownPercent = (TextView) findViewById(R.id.tvDownPercent);
            newDownPercent();
        }

        mDownBase.setTimeSelectorCallback(callback);
    }

    /**
     * Toggles edit mode in mDownBase. Entering pauses and swaps the play controls for the
     * transcode button and range text; leaving resumes play and restores the controls.
     */
    private void SetEditVideoEn() {
        mDownBase.toggleEditVideoBar();
        if (mDownBase.isEditVideo) {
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

    private void setPlayStatusBtnEnable(boolean e) {
        ivPbViewRewind.setEnabled(e);
        ivPbViewPlay.setEnabled(e);
        ivPbViewPause.setEnabled(e);
        ivPbViewFast.setEnabled(e);
    }

    /**
     * Offers export targets; the chosen label is compared with each string to set EXP_INDEX (media
     * 4, device 1, e-mail 2, other app 3, cancel 0). Any target pauses playback if it runs and
     * starts the cut.
     */
    private void EditVideoOkToTranscode() {
        final String strManualSave = String.format(mContext.getString(R.string.save2media), mContext.getString(R.string.app_name));
        final String[] ListStr = {strManualSave, mContext.getString(R.string.save2device), mContext.getString(R.string.Email), mContext.getString(R.string.export), mContext.getString(R.string.cancel)};
        PelmetraLib.NewAlertDialogBuilder(mContext)
                .setTitle(R.string.backupt)
                .setItems(ListStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (ListStr[which].equals(String.format(mContext.getString(R.string.save2media), mContext.getString(R.string.app_name))))  {
                            EXP_INDEX = 4;
                        } else if (ListStr[which].equals(mContext.getString(R.string.save2device)))  {
                            EXP_INDEX = 1;
                        } else if (ListStr[which].equals(mContext.getString(R.string.Email)))  {
                            EXP_INDEX = 2;
                        } else if (ListStr[which].equals(mContext.getString(R.string.export)))  {
                            EXP_INDEX = 3;
                        } else     {
                            EXP_INDEX = 0;
                        }

                        if (EXP_INDEX != 0) {
                            if (!IsPaused && !IsStop) {
                                PB_Pause();
                            }
                            PB_SetToMp4Export();
                        }
                    }
                }).show();
    }

    /**
     * Seeks to PlayTime by setting ExactSeekTime and sending extra control 6. A download must have
     * started loading (bDVRLoadPercent above 0). After a stop the previous mode resumes:
     * PlayDirection 0 calls PB_Fast, 1 PB_Rewind, anything else PB_Play(true).
     */
    private void setSeekTime() {
        if(Inited && mPBLib != null) {
            if (IsFilePlayback || mPBLib.bDVRLoadPercent > 0) {
                tvPlaybackTime.setText(PlayTime);
                mPBLib.ExactSeekTime = PlayTime;
                if (IsFilePlayback) {
                    nRet = mPBLib.AVCPB_ExtraControl(Channel, 6, 0);
                } else {
                    nRet = mPBLib.AVCPB_DL_ExtraControl(Channel, 6, 0);
                }
                if (IsStop) {
                    if (PlayDirection == 0) {
                        PB_Fast();
                    } else if (PlayDirection == 1) {
                        PB_Rewind();
                    } else {
                        PB_Play(true);
                    }
                }
                LOG("seek time =" + PlayTime + "  ==> " + nRet);
            }
        }
    }

    /**
     * Converts dp to pixels with rounding: with a factor of 1.5, 29 dp gives 43.5 + 0.5 = 44 px.
     * If the calculation throws, the dp value is returned unchanged.
     */
    private int sc(int dip) {
        try {
            return (int) (dip * PelmetraLib.scale + 0.5f);
        } catch (Exception ex) {
            return dip;
        }
    }

    //---------------------- action --------------------------
    private void ScrollToPlayTime() {
        // Moves the timeline to PlayTime.
        Calendar calendar = PelmetraLib.getCalendar(PlayTime);
        mDownBase.setScrollToTime(calendar);
    }

    /**
     * Seconds from sDay to eDay, both "yyyy/MM/dd HH:mm:ss": ...:10 to ...:12 gives 2 and the
     * reverse -2; an unparsable string gives 0.
     */
    private long getSecondDiff(String sDay, String eDay) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        long diff;
        Date sday, eday;
        try {
            sday = formatter.parse(sDay);
            eday = formatter.parse(eDay);
            diff = (eday.getTime() - sday.getTime()) / 1000;
        } catch (Exception e) {
            LOG(LL.E, e.toString() + ", sDay=" + sDay + ", eDay=" + eDay);
            e.printStackTrace();
            return 0;
        }
        return diff;
    }


    /**
     * The hidden list is restored first, and the download file is deleted unless IsNeedSave is set
     * or a local file plays. isFinished is set before PBDestroy so the release thread does not
     * restart playback. mDownBase becomes null, which makes m_handler ignore late messages, and
     * parent is told last.
     */
    public void finish() {
        LOG("finish()!!");
        if (parent.HideFlag) {
            clickListHide();
        }

        if (!IsNeedSave && !IsFilePlayback) {
            PelmetraLib.DeleteThreeFiles(DownloadFilename);
        }

        isFinished = true;
        PBDestroy();

        PollStreamingFlag = false;
        mDownBase = null;

        parent._RightFinished();
    }

    /**
     * Views are looked up in parent's right pane.
     */
    public View findViewById(int id) {
        return parent.findRightViewById(id);
    }

    /**
     * Library callback with nothing to do here.
     */
    public void _UpdatePlayMode() {
    }

    private ImageView ibListHide;
    @SuppressLint("HandlerLeak")
    private Handler ExpandAnimatorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            parent.updateLeftBoxWidth(msg.what);
            super.handleMessage(msg);
        }
    };

    private ProgressDialog loadingDialog;

    /**
     * The dialog is built on first show and reused. Hiding tolerates IllegalArgumentException and
     * drops the dialog, so the next show builds a new one.
     */
    private void showLoadingDialog(boolean bShow) {
        if (bShow) {
            if (loadingDialog == null) {
                loadingDialog = PelmetraLib.NewProgressDialog(mContext);
                loadingDialog.setMessage(mContext.getString(R.string.loading));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
            }

            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                } catch (IllegalArgumentException ignored) {}

                loadingDialog = null;
            }
        }
    }

    /**
     * Runs after the list animation. It flips LandScaleFitFlag and lets setSwitchScale flip it
     * back, so the mode stays as it was (true, false, true) while the scale type and zoom are
     * reapplied. Margins follow, and the panel is measured again after 200 ms.
     */
    @SuppressLint("HandlerLeak")
    private Handler checkScaleFullHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LandScaleFitFlag = !LandScaleFitFlag;

            setSwitchScale();
            tunePlaybackViewMargin();

            getPanelSizeHandler.sendEmptyMessageDelayed(0, 200);
            super.handleMessage(msg);
        }
    };
    /**
     * Re-measures the panel and refits; layout changes post it with a delay so that sizes are
     * final.
     */
    @SuppressLint("HandlerLeak")
    private Handler getPanelSizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getPanelSize();
            checkZoom(false);
            super.handleMessage(msg);
        }
    };

    /**
     * Toggles the channel list and animates its width on a thread, one step every 5 ms: hiding
     * counts down from SS to 0 in steps of TT, showing counts up to SS. If parent.sc gives 640 and
     * 20, that is 32 steps. Widths are clamped, and the picture is refitted 500 ms after the last
     * step.
     */
    private void clickListHide() {
        parent.HideFlag = !parent.HideFlag;
        ibListHide.setImageResource(parent.HideFlag ? R.drawable.live_hd_list_show : R.drawable.live_hd_list_hide);

        getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);

        final int SS = parent.sc(320);
        final int TT = parent.sc(10);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int i = 1;
                    int W;
                    boolean rn = true;
                    while (rn) {
                        if (parent.HideFlag) {
                            W = Math.max(SS - i * TT, 0);
                        } else {
                            W = Math.min(i * TT, SS);
                        }
                        ExpandAnimatorHandler.sendEmptyMessage(W);

                        if (W <= 0 || W >= SS) {
                            break;
                        }
                        i++;
                        Thread.sleep(5);
                    }
                    checkScaleFullHandler.sendEmptyMessageDelayed(0, 500);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * The panel is parent's right box; while the list is shown the picture view's own height is
     * used once it has one.
     */
    private void getPanelSize() {
        screenHeight = parent.rlRightBox.getHeight();
        screenWidth = parent.rlRightBox.getWidth();
        if(!parent.HideFlag && ivPlaybackView.getHeight() > 0) {
            screenHeight = ivPlaybackView.getHeight();
        }
    }

    /**
     * Toggles fit mode: true draws through the matrix and checkZoom fits it, false lets FIT_CENTER
     * place it; the button icon follows.
     */
    private void setSwitchScale()   {
        LandScaleFitFlag = !LandScaleFitFlag;
        ivPlaybackView.setScaleType(LandScaleFitFlag ? ScaleType.MATRIX : ScaleType.FIT_CENTER);
        checkZoom(false);
        ivSwitchScale.setImageResource(LandScaleFitFlag ? R.drawable.pb_scale_on : R.drawable.pb_scale_full);
    }

    /**
     * With the list shown the picture keeps 50 dp above and 108 dp below; with it hidden the
     * picture fills the box and the controller switch appears.
     */
    private void tunePlaybackViewMargin() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivPlaybackView.getLayoutParams();
        layoutParams.setMargins(0, parent.HideFlag ? 0 : parent.sc(50), 0, parent.HideFlag ? 0 : parent.sc(108));
        ivPlaybackView.setLayoutParams(layoutParams);

        imgPbControllerSwitch.setVisibility(parent.HideFlag ? View.VISIBLE : View.GONE);
    }

    /**
     * File playback stops first. A thread then removes the channel, polls AVCPB_QueryThreadCount
     * once a second until it is 0, calls PB_Deinit and marks the release done; if the pane is
     * still open it restarts through StartPBLibHandler, otherwise it may close the NAT connection.
     * PbLibReleasing blocks a second release, and audio and frame state are reset at once on the
     * calling thread.
     */
    private void PBDestroy() {
        try {
            LOG("PBDestroy()  Inited=" + Inited);
            LOG(LL.V, "Destroy....");
            if (Inited && mPBLib != null && !PbLibReleasing) {
                LOG("go stop()  Channel=" + Channel);

                if (IsFilePlayback) {
                    mPBLib.AVCPB_Stop(Channel);
                }

                PbLibReleasing = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mPBLib.AVCPB_Remove();

                            while (mPBLib.AVCPB_QueryThreadCount() > 0) {
                                Thread.sleep(1000);
                            }

                            mPBLib.PB_Deinit();
                            mPBLib = null;
                            Inited = false;
                            PbLibReleased = true;

                            // Not finished means a RePlay, so playback starts again with message
                            // 0.
                            if (!isFinished) {
                                StartPBLibHandler.sendEmptyMessage(0);
                            }
                            else if (closeNATTFlag) {
                                if (o != null) {
                                    if ((o.IsCloud || o.IsQRCode)
                                            && o.LoginMethod == 3) {
                                        CloseNattConn();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // Cleared even on failure, so later releases are not blocked.
                            PbLibReleasing = false;
                        }
                        LOG("PB_Deinit done............");
                    }
                }).start();
            }

            firstDrawFlag = true;

            PlayAudioFlag = false;
            if(mLiveAudio != null) {
                mLiveAudio.release();
                LOG(LL.V, "mLiveAudio.release();");
            }

            AudioOn = false;
            AudioByteBuf = null;
            m_bmp = null;
        } catch (Exception e) {
            PelmetraLib.ELog(mContext, "PBDestroy()", e);
        }
    }

    /**
     * Passed to the library when one exists.
     */
    public void SetPassAll(boolean b)   {
        if (mPBLib != null) {
            mPBLib.SetPassAll(b);
        }
    }

    // -------------------- Rotation ----------------------

    public void onConfigurationChanged(Configuration newConfig) {
        // Re-reads the orientation and lays the pane out again.
        getScreenOrientation();
    }

    /**
     * Edit mode is left first. Portrait hides the scale switch, shows header and status, forces
     * fit mode and shows the controller; landscape shows the switch and hides the header. The
     * panel is measured again after 500 ms, and the border and zoom follow the new layout.
     */
    private void getScreenOrientation() {
        int orientation = mContext.getResources().getConfiguration().orientation;

        if (mDownBase.isEditVideo)
            SetEditVideoEn();

        getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);

        portrait_mode = orientation == Configuration.ORIENTATION_PORTRAIT;
        if (portrait_mode) {
            LOG(LL.V, "Changed to PORTRAIT");
            ivSwitchScale.setVisibility(View.GONE);
            llPlaybackHeader.setVisibility(View.VISIBLE);
            llPlaybackStatus.setVisibility(View.VISIBLE);
            if (mRelativeLayout != null) {
                mRelativeLayout.setBackgroundResource(R.drawable.time_scroll_bg);
            }
            if (!LandScaleFitFlag) {
                setSwitchScale();
            }
            ShowLandPan();
            rlControllerSwitchContainer.setVisibility(View.GONE);
        } else {
            LOG(LL.V, "Changed to LANDSCAPE");
            ivSwitchScale.setVisibility(View.VISIBLE);
            llPlaybackHeader.setVisibility(View.GONE);
            if (mRelativeLayout != null) {
                mRelativeLayout.setBackgroundResource(R.drawable.time_scroll_bg_trans);
            }
            rlControllerSwitchContainer.setVisibility(View.VISIBLE);
        }
        updateBorder();
        checkZoom(false);
    }


    /**
     * Heights are read in posted runnables, after the views have been laid out; the scale panel's
     * runnable also updates the border. Until they run, the heights stay 0.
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
            LOG("E=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Portrait insets the border by the header and status heights on top and the scale panel
     * below; landscape uses no margins.
     */
    private void updateBorder() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMyViewBorder.getLayoutParams();
        if (portrait_mode) {
            layoutParams.setMargins(0, H_HeaderBar + H_StatusBar, 0, H_ScalePanel);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }
        ivMyViewBorder.setLayoutParams(layoutParams);
    }

    // --------------------multi download start ------------------------
    private void showChPreviewDialog() {
        // Builds the single-choice channel dialog: numbers 1 to N and titles from o.ChannelTitle,
        // whose index 0 is not used, with "CH" plus the number for an empty title; for 3 channels
        // ChNums is {1, 2, 3}. The current channel is preselected, the dialog opens 100 ms after
        // the loading dialog, a choice goes through changeChannel, and closing hides the loading
        // dialog.
        showLoadingDialog(true);

        ChNums = new int[o.VideoChNum];
        for (int i = 0, j = 1; i < o.VideoChNum; i++, j++) {
            ChNums[i] = j;
        }

        ChNames = new String[o.VideoChNum];
        for (int i = 0, j = 1; i < o.VideoChNum; i++, j++) {
            if (o.ChannelTitle[j] == null || o.ChannelTitle[j].isEmpty()) {
                ChNames[i] = "CH" + j;
            } else {
                ChNames[i] = o.ChannelTitle[j];
            }
        }
        ChSelected = new int[1];
        ChSelected[0] = VideoChannel_tmp = VideoChannel;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChannelSelectDialog dialog = new ChannelSelectDialog(mContext, R.style.ChannelSelectDialogAlert, o, ChNums, ChNames, ChSelected, "single");
                dialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
                            @Override
                            public void cbGetChannelSelect(int[] getChannels) {
                                if (getChannels != null && getChannels.length > 0) {
                                    VideoChannel_tmp = getChannels[0];
                                    changeChannel();
                                }
                            }
                        }
                );
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface arg0) {
                        showLoadingDialog(false);
                    }
                });
                dialog.show();
            }
        }, 100);
    }

    /**
     * Watches a NAT stream opened from a push; doInBackground only starts a thread and returns.
     * After 1 s the thread checks once a second: while no frame has been drawn and the connect
     * type stays 48, it counts down from 5, and at 0, about five seconds in, it sets
     * RetryNattRelay and closes the pane on poHandler's thread. finish clears PollStreamingFlag,
     * which ends the loop.
     */
    private PollStreamingTask pollStreamingTask;
    private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        PollStreamingFlag = true;
                        LOG("Start polling... PB");
                        int Retry_Count = 5;
                        while (PollStreamingFlag) {
                            if (NATT_EN && firstDrawFlag) {
                                if (o.NATT_CONNECT_OK_TYPE == 48) {
                                    LOG("PB type: " + o.NATT_CONNECT_OK_TYPE + ", nNattWaitCnt = " + Retry_Count);
                                    if (--Retry_Count == 0) {
                                        LOG(LL.E, "Oh!!! re-NATT to Relay NATT...");
                                        PollStreamingFlag = false;
                                        RetryNattRelay = true;
                                        poHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                finish();
                                            }
                                        });
                                        return;
                                    }
                                }
                            }
                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {
                        LOG(LL.E, e.getMessage());
                    }
                }
            }).start();

            return null;
        }
    }

    /**
     * Reads each channel's video source type for a hybrid device: IsNvrCh[i] is true when channel
     * i+1 reports "IP". IsHybridGotCapability is set even when the request failed, so the request
     * is not repeated.
     */
    private class CapabilityTask extends AsyncTask<Integer, Integer, String> {

        @Override protected void onPreExecute() {
            isCapCgiRun = true;
        }

        @Override
        protected String doInBackground(Integer... params) {
            try {
                String capCGI = "http://" + o.URI
                        + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="
                        + PelmetraLib.GetChannelSpaceStr(o.VideoChNum);
                return PelmetraLib.GetHttpResponseQuick(capCGI, o.LoginAuth, o);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            isCapCgiRun = false;
            if (result != null && o.IsHybrid) {
                o.IsNvrCh = new boolean[o.VideoChNum];
                for (int i = 0; i < o.VideoChNum; i++) {
                    String srcType = PelmetraLib.getCgiVal(result, "Capability.Video.SourceType.CH" + (i + 1) + "=");
                    o.IsNvrCh[i] = srcType.equals("IP");
                }
            }

            o.IsHybridGotCapability = true;
        }
    }

    /**
     * Fetches camera titles unless logged in as a guest. The new array has N+1 slots with index 0
     * unused, matching getChTitle; titles are stored in preferences and the current label is
     * updated.
     */
    private class GetChannelTitleTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... arg0) {
            if (o.GuestFlag)  return null;

            String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=DVR.Camera.*";
            LOG(LL.V, "GetChannelTitleTask uriAPI=>" + uriAPI);
            String strResult = PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);

            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "GetChannelTitleTask strResult=>" + strResult);
            getCHTitleTaskRun = false;
            if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                o.ChannelTitle = new String[o.VideoChNum + 1];
                for (int i = 1; i <= o.VideoChNum; i++) {
                    o.ChannelTitle[i] = PelmetraLib.getCgiVal(strResult, "DVR.Camera.CH" + i + ".Title=");
                }

                PelmetraLib.updateChannelTitlePref(mContext, o);
                tvChannelTitle.setText(PelmetraLib.GetChTitle(o, true, VideoChannel));
            }
        }
    }

    /**
     * Starts the library in three steps: onPreExecute creates and configures it on the UI thread,
     * doInBackground sets up thumbnails and requests Login.cgi, and onPostExecute adds the channel
     * when a login reply is present and handles the result.
     */
    private class StartPBTask extends AsyncTask<Integer, Integer, String> {
        int nResult = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            parent.PbLibConnecting = true;

            isPrepareLoading = false;

            // Only when no library exists; after PBDestroy's release mPBLib is null again.
            if (!Inited && mPBLib == null) {
                mPBLib = new PBJNILib(mContext, 5);
                mPBLib.bKeepFile = 0;
                mPBLib.bDebugSwitch = PelmetraLib.showLibDebug();

                // The HD download size is used only when both flags are set; otherwise the size
                // stored in o.
                if (isSupportHDFlag && isHDActiveFlag) {
                    mPBLib.nPreferredDLResW = 2592;
                    mPBLib.nPreferredDLResH = 1944;
                } else {
                    mPBLib.nPreferredDLResW = o.PbDownResWidth;
                    mPBLib.nPreferredDLResH = o.PbDownResHeight;
                }
                LOG("mPBLib.nPreferredDLResW = "+mPBLib.nPreferredDLResW);
                LOG("mPBLib.nPreferredDLResH = "+mPBLib.nPreferredDLResH);

                mPBLib.CPUCoreCount = PelmetraLib.getNumCores();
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

                    String timeStr = StartTime.replace("/", "").replace(":", "").replace(" ", "_");
                    int numBackupFiles = chkEagleEyesBackupDir(timeStr);
                    // No storage or an unreadable backup name closes the pane.
                    if (numBackupFiles == -1) {
                        GoFinish();
                        return;
                    }

                    String strNum = PelmetraLib.getOneStr(numBackupFiles);
                    DownloadFilename = PelmetraLib.getFolderPath(mContext, "action=backup") + "/"
                            + timeStr + "_" + VideoChannel + "_" + strNum + ".avc";

                    LOG(LL.W, "bKeepFile=1, DownloadFilename=" + DownloadFilename);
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
                    LOG(LL.V, "VideoPass=***");
                    LOG(LL.V, "VideoIp=" + o.IP + ", mPBLib.chIPaddress=" + mPBLib.chIPaddress);
                    LOG(LL.V, "VideoPort=" + o.Port + ", mPBLib.wPort=" + mPBLib.wPort);
                    LOG(LL.V, "StartTime=" + StartTime + ", mPBLib.chStartDateTime=" + mPBLib.chStartDateTime);
                    LOG(LL.V, "EndTime=" + EndTime + ", mPBLib.chEndDateTime=" + mPBLib.chEndDateTime);
                    LOG(LL.V, "VideoChannel=" + VideoChannel);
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

            String myResponse = null;
            try {
                // Reset before the request, so only a code stored during this request can pass the
                // 200 check.
                o.iCGIRetCode = -1;
                myResponse = PelmetraLib.GetHttpResponseUTF8("http://"+ o.URI +  "/Login.cgi", o.LoginAuth, o);
                if (o.iCGIRetCode == HttpURLConnection.HTTP_OK)   {
                    // The Login.cgi reply is handed to the library; an empty reply later means the
                    // login failed.
                    mPBLib.LoginCGIResponse = myResponse;

                    String productName = PelmetraLib.getCgiVal(myResponse, "Product-Name=");
                    productName = productName.toUpperCase(Locale.US);

                    myPID = PelmetraLib.getCgiVal(myResponse, "Product-ID-Minor=");
                    // Old MPEG-4 devices take the channel count from the product id; others use
                    // Video-NbrOfSources when present.
                    if (PelmetraLib.isOldMpeg4Dvr(productName, myPID)) {
                        o.VideoChNum = PelmetraLib.getOldDvrCH(myPID);
                    } else {
                        String r = PelmetraLib.getCgiValWithDefault(myResponse, "Video-NbrOfSources=", "");
                        if (!r.equals("")) {
                            o.VideoChNum = Integer.parseInt(r, 10);
                        }
                    }
                } else {
                    mPBLib.LoginCGIResponse = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return myResponse;
        }

        @Override
        protected void onPostExecute(String myResponse) {
            super.onPostExecute(myResponse);

            // The library was released meanwhile, for example by finish.
            if (mPBLib == null)   return;

            // A non-empty login reply is the condition for adding the channel.
            if (mPBLib.LoginCGIResponse.length() > 0) {
                if (!IsFilePlayback) {
                    nResult = mPBLib.AVCPB_DL_Add(Channel);
                } else {
                    mPBLib.AVCPB_Add(Channel);
                }

                parent.PbLibConnecting = false;

                // Success clears the badge and enables Live. Titles are fetched when none are
                // known yet, no fetch is running and isPIDGreater("701", myPID) holds.
                if (nResult == 1) {
                    ClearBadgeNumber();
                    RetryNattRelay = false;
                    if (!getCHTitleTaskRun && o.ChannelTitle[1] == null
                            && PelmetraLib.isPIDGreater("701", myPID)) {
                        getCHTitleTaskRun = true;
                        PelmetraLib.executeAsyncTask(new GetChannelTitleTask(), 0);
                    }
                } else {
                    // Failure releases the library at once, then picks the message by result code:
                    // -16 no recorded data, -9 no authority, -2 on a cloud device a one-time
                    // credential fetch, anything else the download failure.
                    DownloadFailedToPBDestroy();
                    RetryNattRelay = false;
                    if (nResult == -16) {
                        showDownloadFailed(R.string.noRecData);
                    } else if (nResult == -18) {
                        LOG("StartPBLib() -18 o.NATT_EN=" + o.NATT_EN + ", o.IsQRCode=" + o.IsQRCode);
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
            } else {
                // No login reply: release, show the no-picture image and the replay button, and an
                // alert whose OK closes the pane.
                DownloadFailedToPBDestroy();
                hideLoading();

                ivPlaybackView.setImageResource(R.drawable.pictures_no);
                ivPlaybackView.setScaleType(ScaleType.CENTER);
                ivReplay.setVisibility(View.VISIBLE);

                PelmetraLib.NewAlertDialogBuilder(mContext)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.downFail)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                GoFinish();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Returns the next free file number for a stamp and channel, or -1. Removed external storage
     * gives -1. Names ending in ".avc" that contain <stamp>_<channel>_ are read in sorted order,
     * and the count goes up each time a number equals it: _0 and _1 give 2, only _1 gives 0, and
     * _0, _1, _10, _2 (string order) give 3. A number that cannot be read while the count is still
     * 0 gives -1.
     */
    private int chkEagleEyesBackupDir(String startTime) {
        String state = Environment.getExternalStorageState();
        if( state.equals( Environment.MEDIA_REMOVED ))  {
            PelmetraLib.showToast(mContext, "No SD-Card.");
            return -1;
        }

        String video_bk_dir = PelmetraLib.getFolderPath(mContext, "action=backup&createFolder=true");
        File dir = new File(video_bk_dir);
        String fileName = startTime + "_" + VideoChannel + "_";
        int count = 0;
        String fileNames[] = dir.list();
        if (fileNames != null) {
            Arrays.sort(fileNames);
            // the next free file number follows the numbers already used
            for (int i = 0; i < fileNames.length; i++) {
                if (fileNames[i].substring(fileNames[i].length() - 4, fileNames[i].length()).equals(".avc")) {
                    if (fileNames[i].indexOf(fileName) != -1) {
                        String strNumber = fileNames[i].replace(fileName, "");
                        strNumber = strNumber.replace(".avc", "");
                        try {
                            int n = Integer.parseInt(strNumber);

                            if (count == n) {
                                count++;
                            }
                        } catch (Exception e) {
                            if (count == 0)
                                count = -1;

                            LOG(LL.E, "chkEagleEyesBackupDir e=" + e.toString());
                        }
                    }
                }
            }
        }

        return count;
    }

    /**
     * Built on first use and reused; hideTranscoding hides it without dismissing, so show can
     * bring it back.
     */
    private void showTranscoding() {
        if (transcodingDialog == null) {
            transcodingDialog = PelmetraLib.NewTransProgressDialog(mContext, mContext.getString(R.string.transcoding) + "...");
        }
        if (transcodingDialog != null) {
            transcodingDialog.show();
        }
    }

    private void hideTranscoding() {
        if (transcodingDialog != null) {
            transcodingDialog.hide();
        }
    }

    public void GoFinish() {
        finish();
    }

    /**
     * Releases the library at once on the calling thread after a failed start, without the remove
     * and thread wait that PBDestroy does. The NAT connection is then closed for a cloud or QR
     * device logged in with method 3.
     */
    private void DownloadFailedToPBDestroy() {
        LOG(LL.D, "DownloadFailedToPBDestroy()");
        mPBLib.PB_Deinit();
        mPBLib = null;
        PbLibReleased = true;
        Inited = false;
        if (o != null) {
            if ((o.IsCloud || o.IsQRCode)
                    && o.LoginMethod == 3) {
                CloseNattConn();
            }
        }
    }
}
