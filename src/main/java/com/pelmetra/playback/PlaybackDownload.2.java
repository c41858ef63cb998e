package com.pelmetra.playback;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.main.TryLogin;
import com.pelmetra.widget.DateUtils;
import com.pelmetra.widget.HomeWatcher;

import java.io.File;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.Base64Coder;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.PlaybackList;
import push.lite.pelmetra.com.Push_ClearBadgeNumber;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class PlaybackDownload extends PlaybackDownloadBase implements TypeDefine {

    private void LOG(LL level, String msg) {
        PelmetraLib.LOG(level, "CloudPB", msg);
    }

    private void LOG(String msg) {
        PelmetraLib.LOG(LL.D, "CloudPB", msg);
    }

    static Activity activity;
    private Context mContext;

    public static LiveOO o = null;
    private static TryLogin mTryLogin;

    private String SDCardDir;
    public static boolean RUNING = false;
    private String VideoIpPort;

    private String srcUri;
    private LinearLayout llPlaybackHeader;
    private LinearLayout llPlaybackStatus;
    private TextView tvPlaybackTime;
    private TextView tvPlaybackCH;
    private TextView tvChannelTitle;
    private ImageView ivPbStatus;

    private TextView tvEditVideoRange;

    private ImageView ivPlaybackView;
    private ImageView ivMyViewBorder;

    public static String StartTime;
    public static String EndTime;
    public static String FilePlaybackPath;
    public static int VideoChannel;
    public static boolean IsFilePlayback = false;
    public static boolean CleaBadgeNumberFlag = false;
    public static boolean FromPushNotifyFlag = false;
    public static boolean FromPushStartListFlag = false;
    public static boolean PbLibReleased = true;
    private boolean isPbStarted = false;
    private ImageView ivLoadingAnim;
    private ImageView ivReplay;
    private ImageView ivSwitchScale;
    private RelativeLayout rlPbBottomBtnController;

    private DisplayMetrics dm;

    private Matrix savedMatrix = new Matrix();
    private Matrix matrix = new Matrix();
    // 0: none, 1: drag, 2: zoom
    private int mode = 0;

    private PointF prev = new PointF();
    private PointF mid = new PointF();
    private float dist = 1f;

    private boolean IsAnimating = false;

    private boolean IsNeedSave = false;
    public static boolean isCapCgiRun = false;

    private boolean LandScaleFitFlag = true;
    private boolean TryLoginFlag = true;
    private boolean NATT_EN = false;
    public static boolean RetryNattRelay = false;
    private boolean OnLoadingFlag = true;
    public static boolean isPrepareLoading = false;
    private String PlayTime = "";
    private boolean closeNATTFlag = false;
    public static boolean isLiveOONATTConnected = false;
    boolean isSupportHDFlag = false;

    /**
     * Gestures are ignored while the view animates or loads, so the matrix cannot drift under a
     * running animation or a frame that is not ready yet.
     */
    private View.OnTouchListener touchView = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (IsAnimating || OnLoadingFlag) {
                LOG(LL.I, "touchView IsAnimating or OnLoadingFlag... so return false;");
                return false;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Each move rebuilds the matrix from this snapshot plus the total offset from
                    // the down point, so offsets do not add up across move events.
                    savedMatrix.set(matrix);
                    prev.set(event.getX(), event.getY());
                    mode = 1;
                    break;
                case MotionEvent.ACTION_UP:
                    // Lifting the finger lets checkZoom correct the scale and position the drag or
                    // pinch left behind.
                    checkZoom(true);
                    mode = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == 1) {
                        float dx = event.getX() - prev.x;
                        if (dx != 0f) {
                            // A drag pans only when the image can be moved; otherwise a horizontal
                            // swipe past sc(100) changes channel instead.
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
                    } else if (mode == 2) {
                        float newDist = spacing(event);
                        // Spacing of 10 px or less is skipped so that near-touching fingers do not
                        // produce wild scale jumps.
                        if (newDist > 10f) {
                            // Scale is relative to the spacing at pointer-down: starting at 200 px
                            // and spreading to 300 px gives 1.5.
                            float scale = newDist / dist;
                            // At maximum zoom only zooming in is blocked; pinching out still
                            // applies.
                            if (scale > 1f && IsZoomInMax()) {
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
                case MotionEvent.ACTION_POINTER_DOWN:
                    // dist is stored even when too small, but pinch mode starts only above 10 px,
                    // so such a touch stays in drag mode.
                    dist = spacing(event);
                    if (spacing(event) > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = 2;
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    mode = 0;
                    break;
            }
            ivPlaybackView.setImageMatrix(matrix);
            center();
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LOG(LL.D, "PlaybackDownload onCreate...");
        PelmetraLib.TranslateAnimation(this, true);
        // Every later step reads fields of o, so without a device object the screen closes at
        // once.
        if (o == null){
            GoFinish();
            return;
        }

        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (PelmetraLib.SDK_API_35){
            setTheme(R.style.MobileActEmpty);
            PelmetraLib.SetStatusBarBgColor(this);
        }else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.device_pb_download);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // On Android 7.1 and later, Home finishes playback, sets closeNATTFlag and, unless opened
        // from a push notification, asks the playback list to close too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            mHomeWatcher = new HomeWatcher(this);
            mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
                @Override
                public void onHomePressed() {
                    LOG(LL.V, "PlaybackDownload onHomePressed");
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
        setDoFinish(false);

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
                    // Back is ignored while playback is still being prepared.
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

        // The unique id is filled from saved device info when missing: index 12 for cloud devices,
        // 14 otherwise. An empty result leaves it null.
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

        if (o.VideoChNum > 1){
            // File playback gets no channel picker, since the file fixes the channel.
            if (!IsFilePlayback) {
                tvPlaybackCH.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        showChPreviewDialog();
                    }
                });
            }
        }else {
            tvPlaybackCH.setVisibility(View.INVISIBLE);
        }

        ivPbStatus = (ImageView) findViewById(R.id.ivPbStatus);
        tvEditVideoRange = (TextView) findViewById(R.id.tvEditVideoRange);

        ivPlaybackView = (ImageView) findViewById(R.id.ivPlaybackView);
        ivPlaybackView.setOnTouchListener(touchView);
        ivMyViewBorder = (ImageView) findViewById(R.id.ivMyViewBorder);

        ivLoadingAnim = (ImageView) findViewById(R.id.ivLoadingAnim);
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

        // Port 80 is left out of the address; any other port is appended, so Port "8080" yields IP
        // + ":8080".
        VideoIpPort = (o.Port.equals("80")) ? o.IP : o.IP + ":" + o.Port;
        srcUri = VideoIpPort;
        SDCardDir = PelmetraLib.getRootDir(this);
        LoadingAnimShow();

        if (IsFilePlayback){
            LOG(LL.V,"FilePlaybackPath = " + FilePlaybackPath);
            // A file playback whose file is gone closes with a no-data message instead of
            // starting.
            if (!new File(FilePlaybackPath).exists()){
                PelmetraLib.showToast(this, R.string.noRecData);
                GoFinish();
                return;
            }
            IsNeedSave = true;
        } else {
            // From the push start list the start moves back 5 s, otherwise 3 s.
            StartTime = (FromPushStartListFlag) ? PelmetraLib.addSecond(StartTime, -5) : PelmetraLib.addSecond(StartTime, -3); // 開始時間往前推幾秒再抓檔

            if (EndTime == null || EndTime.equals("")){
                // With no end time, a push notification plays for the configured number of
                // seconds, which must parse as an integer; anything else gets a 3-minute window.
                if (FromPushNotifyFlag){
                    int pb_duration = Integer.parseInt(PelmetraLib.pref_playback_duration);
                    EndTime = PelmetraLib.addSecond(StartTime, pb_duration);
                }else {
                    EndTime = PelmetraLib.addMinute(StartTime, 3);
                }
            }else{
                // A start later than the end is rejected before any download begins.
                if (PelmetraLib.isStartEndRange(StartTime, EndTime) > 0){
                    PelmetraLib.showToast(this, R.string.errTimeRange);
                    GoFinish();
                    return;
                }
            }
        }

        PrepareTimerBarPanel();
        getScreenOrientation();
        // Basic-auth token, Base64 of "username:password".
        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
        LOG(LL.I, ">>>>>> IsCloud = " + o.IsCloud + ", o.IsQRCode=" + o.IsQRCode +  ", From notify = " + FromPushNotifyFlag);
        isPrepareLoading = true;
        isPbStarted = false;
        if (FromPushNotifyFlag){
            tvPlaybackCH.setVisibility(View.INVISIBLE);
            if (o.IsCloud || o.IsQRCode) {
                PelmetraLib.updatePref(getSharedPreferences("EAGLEEYES_LITE_PREF", MODE_PRIVATE));
            }
            // While the previous playback library is still releasing, a background thread polls
            // every 500 ms and starts only once it is free. Message 1 marks the push-notification
            // path, 0 the normal one.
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
                // Cloud or QR-code devices without a live NATT link must log in first; all others
                // start playback directly.
                if (!isLiveOONATTConnected && (o.IsCloud || o.IsQRCode)) {
                    StartTryLogin();
                } else {
                    isPbStarted = true;
                    StartPBLib();
                }
            }
        } else {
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
                isLiveOONATTConnected = true;
            }
        }

        ShowTimerData();
        ScrollToPlayTime();
        RelativeLayout rlDownPercent = (RelativeLayout) findViewById(R.id.rlDownPercent);
        rlDownPercent.setVisibility(View.GONE);

        rlPbBottomBtnController = (RelativeLayout) findViewById(R.id.controller);
        // Capability is fetched only when playback has already started here, no capability request
        // is running, and a hybrid device has not reported it yet.
        if (isPbStarted && !isCapCgiRun && o.IsHybrid && !o.IsHybridGotCapability) {
            PelmetraLib.executeAsyncTask(new CapabilityTask(), new Integer[]{0});
        }
    }

    private void ShowTimerData() {
        if (IsFilePlayback){
            // The file name must follow a "/backup/" or "/temp/" folder and read
            // yyyyMMdd_HHmmss_channel; the time fields are taken by fixed positions.
            String[] ft1 = FilePlaybackPath.split("/backup/");
            if (ft1.length < 2){
                ft1 = FilePlaybackPath.split("/temp/");
            }
            String ft2 = ft1[1];
            String ft3 = ft2.split("_")[2];
            // A channel field shorter than 3 characters is a channel number on a 16-channel
            // device; anything longer is treated as a single-channel recording.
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

            StartTime = ft_y + "/" + ft_m + "/" + ft_d + " " + ht + ":" + hm + ":" + hs;
            // File playback always shows a 3-minute window from the time in the name.
            EndTime = PelmetraLib.addMinute(StartTime, 3);
        }

        PlayTime = StartTime;

        tvPlaybackCH.setText(PelmetraLib.GetChTitle(o, false, VideoChannel));
        tvChannelTitle.setText(PelmetraLib.GetChTitle(o, true, VideoChannel));
        tvPlaybackTime.setText(StartTime);
    }

    private void StartLogin(int statusCode) {
        LOG(LL.V, "responseCode = " + statusCode);
        // Only status 200 counts as a successful login; any other code clears the loading and NATT
        // flags and closes the screen.
        if (statusCode == 200) {
            o = mTryLogin.GetLiveOO();
            // connMethod 3 marks the link as NATT-connected; any other method clears that flag.
            if (mTryLogin.connMethod == 3) {
                isLiveOONATTConnected = true;
            } else {
                isLiveOONATTConnected = false;
            }
            VideoIpPort = o.URI;
            NATT_EN = o.NATT_EN;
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

    private void CloudTryFailed(int statusCode) {
        // 403 gets its own forbidden message; every other failure shows the generic download
        // failure.
        if (statusCode == 403)
            PelmetraLib.showToast(PlaybackDownload.this, R.string.msg_forbidden);
        else
            PelmetraLib.showToast(PlaybackDownload.this, R.string.downFail);
        GoFinish();
    }

    private void CloseNattConn(){
        NATTJNILib mNATT = NATTJNILib.getInstance(mContext);
        int r = mNATT.closeNATSocketForHostName(o.co.uuid);
        LOG(LL.W, "mNATT.close()... r=" + r + ", uuid=" + o.co.uuid);
        // The flag is cleared after the close call whatever result code it returns.
        isLiveOONATTConnected = false;
    }

    private void StartTryLogin() {
        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
        if (RetryNattRelay){
            // Fall back to NATT relay
            o.NATT_TRY_CONNECTION_TYPE = 1;
        }

        new Thread(new Runnable() {
            public void run() {
                try {
                    // Messages 0, 1 and 2 run the login steps in order; 2 repeats every 300 ms
                    // until TryLoginFlag turns false, then 3 finishes.
                    tryLoginHandler.sendEmptyMessage(0);
                    tryLoginHandler.sendEmptyMessage(1);
                    tryLoginHandler.sendEmptyMessage(2);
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

    private void ClearBadgeNumber() {
        // The badge is cleared on the device only when requested; the go-live button is shown only
        // when opened from the push start list.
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

    Handler reinitImageSizeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            checkZoom(false);
            super.handleMessage(msg);
        }
    };

    Handler retryStartPBTaskHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LOG("retryStartPBTaskHandler...");
            // The failed download is torn down before the playback library starts again, so two
            // sessions never overlap.
            DownloadFailedToPBDestroy();

            StartPBLib();
        }
    };

    private HomeWatcher mHomeWatcher;

}
