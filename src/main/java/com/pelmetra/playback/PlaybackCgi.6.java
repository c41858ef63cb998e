package com.pelmetra.playback;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import com.pelmetra.Animation.AnimationListener;
import com.pelmetra.Animation.SlideOutUnderneathAnimation;
import com.pelmetra.NATT.NATTJNILib;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveAudio;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

/**
 * The underscore methods post to m_handler instead of touching views. Most of them are ignored
 * while StartAnimationFlag is set.
 */
public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine {
    /*---Variable Definition Start---*/
    public static LiveOO o;
    public static int VideoChannel;
    public static boolean IsCGIPB = true;
    public static boolean HighResolutionFlag = false;
    public static int PlayMode = 0;

    /*PlayBack*/
    public static HashMap<String, List<PlaybackTVideoFile>> recordData;
    private boolean VideoLoadingFlag = false;
    private Bitmap m_bmp = null;

    private Bitmap[] arrHighIMG;

    private CaldroidSelectorCallback callback;
    private Calendar lastUpdateTimeCal;

    private ImageView ivPlaybackView;

    private RelativeLayout rlControllerSwitchContainer, rlPlaybackStatus, rlPbController;
    private LinearLayout llPbControllerContainer;
    private ImageView imgPbControllerSwitch;

    private LinearLayout mCtrlBtnPanel;
    private ImageView ivPbViewRewind;
    private ImageView ivPbViewPause;
    private ImageView ivPbViewPlay;
    private ImageView ivPbViewFast;
    private ImageView ivEvEnableBtn;
    private ImageView ivEvTranscodeBtn;
    private PlaybackCgiPBLibController PBLibController;
    private String strRtspSeekDateTime = "", strRtspSeekParam = "";

    /**
     * Last accepted RTSP time in seconds since 1970. 0 means none yet.
     */
    long tmpRtspPbTime;

    private boolean IsHomeKey = true;
    private Context mContext;
    private String PlayTime = "";
    private boolean portrait_mode;

    private boolean TouchingBarFlag = false;
    private int audio_add_index = 0;
    private boolean canPbControllerAnimation = true;

    private boolean isSingleChannel;
    private int CGIPBCurrentPlayMode;

    private boolean PlayAudioFlag = false;
    private boolean StartAnimationFlag = false;
    /**
     * Ring of audio packets, filled at audio_add_index.
     */
    private byte[][] AudioData;
    private Handler handlerPBAudio, PBLibTaskHandler;
    private ByteBuffer AudioByteBuf;

    private long lastSeekTime = 0;
    private long SEEK_CMD_DELAY_TIME;

    private long lastVideoTimeMillis = 0;//記錄滑動秒數
    private long lastRealTimeMillis = 0;//記錄搓動時間
    private boolean isNattDebouncing = false;//判斷是否為快速搓動行為
    private LiveAudio mLiveAudio;

    Handler poHandler;

    /*---Variable Definition End---*/

    private void HideLandPanWithAnimation(int duration) {
        // The flag must be reset when hiding ends, or HideLandPan keeps deferring forever. With
        // SDK_API_24 the panel hides at once. Otherwise the flag is reset only when the slide-out
        // finishes.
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
                // While a hide animation runs, the request is retried after 300 ms, longer than
                // the 200 ms animation.
                Message message = new Message();
                message.what = 1;
                message.obj = checked;
                poHandler.sendMessageDelayed(message, 300);
            }
        } else {
            // Portrait hides both panels at once, with no animation.
            rlPlaybackStatus.setVisibility(View.GONE);
            rlPbController.setVisibility(View.GONE);
        }
    }

    private void ShowLandPan(boolean second) {
        // Only the first landscape call passes 5000 ms to showPan. Repeated calls and portrait
        // pass 0.
        if (!portrait_mode && !second) {
            showPan(5 * 1000);
        } else {
            showPan(0);
        }
    }


    public void _GetFirstFrame() {
        Message message = new Message();
        message.what = 901;
        m_handler.sendMessage(message);
    }

    /**
     * Message 0 here is the pending seek. At most one is kept.
     */
    Handler rtspSeekTimerHandler;
    Handler m_handler;

    public boolean _RtspUpdateTextView(String strTime) {
        if (StartAnimationFlag) {
            return false;
        }
        long tempRtspTime = PelmetraLib.get1970SecsFromTime(strTime);
        boolean RewindMode = isRewindMode();
        // In rewind modes the shown time may only move backward. A later timestamp is dropped and
        // false is returned. For example, after 1000 s is shown, 1005 s is ignored. A
        // tmpRtspPbTime of 0, set on each drag, accepts any time.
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
        // These are the modes _RtspUpdatePlayMode sets for negative RTSP statuses, so rewind means
        // a negative status.
        if (PlayMode == 18 || PlayMode == 12 || PlayMode == 13
                || PlayMode == 14 || PlayMode == 15) {
            return true;
        }
        return false;
    }

    public void _UpdateTextView(String strDateTime) {
        if (StartAnimationFlag) {
            return;
        }
        Message message = new Message();
        message.what = 888;
        message.obj = strDateTime;
        m_handler.sendMessage(message);
    }

    public void _UpdateImage(Bitmap bmp, int bSubChannel) {

        // These run before the animation check, so the loading view hides even when the frame is
        // dropped.
        if (o.IsSupportRtspPlayback && !scalePanel.isEnabled())
            scalePanel.setEnabled(true);

        if (VideoLoadingFlag) {
            hideVideoLoading();
        }

        if (StartAnimationFlag) {
            return;
        }

        // IP cameras always report as channel 1 here. Frames for any other channel than
        // VideoChannel are dropped.
        if (isSingleChannel) {
            if (o.IsIPCam) bSubChannel = 1;

            if (VideoChannel != bSubChannel) {
                LOG(LL.W, "VideoChannel=" + VideoChannel + ", bSubChannel=" + bSubChannel + " not match!!!");
                return;
            }
            m_bmp = bmp;

            if (HighResolutionFlag) {
                // arrHighIMG is indexed from 0, so channel 1 goes to slot 0.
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

    public void _UpdateInitImageSize() {
        m_handler.sendEmptyMessage(895);
    }

    public void _RtspUpdatePlayMode(int nRtspPbStatus) {
        LOG(LL.V, "_RtspUpdatePlayMode(): rtsppbStatus = " + nRtspPbStatus);
        if (StartAnimationFlag) {
            return;
        }

        Log.i("AAA", "_RtspUpdatePlayMode(): rtsppbStatus = " + nRtspPbStatus);
        int tempPlayMode = CGIPBCurrentPlayMode;
        // Negative statuses map to rewind modes and positive ones to forward modes. An unknown
        // status leaves the mode unchanged.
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
        // The speed display is refreshed only when the mode really changed.
        if (tempPlayMode != CGIPBCurrentPlayMode) {
            checkPlaySpeed(0);
        }
        Log.i("AAA", "_RtspUpdatePlayMode(): CGIPBCurrentPlayMode = " + CGIPBCurrentPlayMode);
    }

    public void _UpdatePlayMode(int nCGIPBCurrentPlayMode) {
        LOG(LL.V, "_UpdatePlayMode(): nCGIPBCurrentPlayMode = " + nCGIPBCurrentPlayMode);
        if (StartAnimationFlag) {
            return;
        }
        // With RTSP playback, or when CGI playback is off, the mode comes only from
        // _RtspUpdatePlayMode.
        if (o.IsSupportRtspPlayback || !IsCGIPB) {
            return;
        }
        CGIPBCurrentPlayMode = nCGIPBCurrentPlayMode;
        m_handler.sendEmptyMessage(891);
    }

    public void _UpdateAudio(int BytesPerSec, int PackageSize, ByteBuffer bb) {
        if (StartAnimationFlag) {
            return;
        }


        try {
            // Audio is set up on the first packet, or again once mLiveAudio reports it is not
            // initialised.
            if (!PlayAudioFlag || (this.mLiveAudio != null
                    && !this.mLiveAudio.isInit)) {
                if (this.mLiveAudio == null) {
                    this.mLiveAudio = new LiveAudio();
                }

                // NVR and hybrid devices use 4096. Other devices use 8000, or the package size
                // when it is at least 800; for example, 1024 gives 1024.
                if (!o.IsNVR && !o.IsHybrid) {
                    BytesPerSec = 8000;
                    if (PackageSize >= 800)
                        BytesPerSec = PackageSize;
                } else {
                    BytesPerSec = 4096;
                }

                // RTSP tries only the four-argument init. Other modes try only the init fed with
                // the library's sample rate and bit depth. If it fails, the screen finishes and
                // the throw skips queuing this packet.
                if (!o.IsSupportRtspPlayback
                        || !this.mLiveAudio.init(BytesPerSec, PackageSize, 1, PBLibController.GetAudioChannel())) {
                    if (o.IsSupportRtspPlayback
                            || !this.mLiveAudio.init(PBLibController.GetAudioSamplesPerSec(), PBLibController.GetAudioBitsPerSample(), PackageSize)) {
                        PelmetraLib.showToast(mContext, "Initial Audio failed!");
                        GoFinish();
                        throw new Exception("");
                    } else {
                        PlayAudioFlag = true;
                        // The non-RTSP queue holds 3 packets, matching the wrap below.
                        AudioData = new byte[3][];
                    }
                } else {
                    // The RTSP queue is allocated once. Later re-inits keep the existing array and
                    // index.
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
            // duplicate() gives its own position, so reading does not move the caller's buffer. If
            // fewer than PackageSize bytes remain, the exception is caught below and the packet is
            // lost.
            AudioByteBuf = bb.duplicate();
            AudioData[audio_add_index] = new byte[PackageSize];
            AudioByteBuf.get(AudioData[audio_add_index], 0, PackageSize);
            if (o.IsSupportRtspPlayback)
                audio_add_index = (audio_add_index + 1) % this.mLiveAudio.AUDIO_QUEUE_SIZE;
            else
                audio_add_index = (audio_add_index + 1) % 3;

            Message message = new Message();
            // The handler receives the package size in what, not a message code.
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
     * The NAT socket is closed only on a home-key exit of a cloud or QR login using method 3.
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
     * Returns the next free number N for backup files named prefix_channel_N.avc. It counts up
     * from 0 while consecutive numbers are found in sorted order; for example, _0 and _1 give 2.
     * It returns -1 with no SD card, when the folder cannot be listed, or when a matching name has
     * no number before any match.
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
        rlPbController.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the panel keeps it shown. Returning false lets its children still get
                // the touch.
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
        // Rewind needs CGI playback.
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
        // Fast needs CGI playback.
        if (!IsCGIPB) {
            ivPbViewFast.setEnabled(false);
        }

        ivEvEnableBtn = (ImageView) findViewById(R.id.ivEvEnableBtn);
        ivEvEnableBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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

        // Record data is applied only when present and non-empty.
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

                loadDateData(year, month, day, false);
            }

            @Override
            public void selectTimeChange(int selectYear, int selectMonth, int selectDay,
                                         int selectHour, int selectMin, int selectSec) {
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

                    // A seek while dragging is never sent at once. It is queued as message 0 on
                    // rtspSeekTimerHandler, and the strings built above hold the target. In NATT
                    // mode the drag speed is video milliseconds moved per real millisecond,
                    // sampled only when more than 100 ms have passed since the last sample, so the
                    // divisor is never tiny.
                    long cmdVideoTimeMillis = getTimeInMillis(selectYear, selectMonth, selectDay, selectHour, selectMin, selectSec);
                    long cmdRealTimeMillis = System.currentTimeMillis();
                    if(isNATTMode()){
                        if ((cmdRealTimeMillis - lastRealTimeMillis) > 100) {
                            double cmdSpeed = Math.abs(cmdVideoTimeMillis - lastVideoTimeMillis) / (double)(cmdRealTimeMillis - lastRealTimeMillis);
                            double speedTH = 6000;
                            if (PlaybackWheelConfig.wheelIndex != 0) {
                                speedTH = 800;
                            }
                            // The limit is 6000 when wheelIndex is 0, else 800. For example,
                            // moving 600000 video ms in 200 real ms gives 3000: debouncing at 800,
                            // not at 6000. The first sample after start divides by the time since
                            // 0, so it never debounces.
                            if (cmdSpeed > speedTH) {
                                isNattDebouncing = true;
                            } else {
                                isNattDebouncing = false;
                            }
                            lastVideoTimeMillis = cmdVideoTimeMillis;
                            lastRealTimeMillis = cmdRealTimeMillis;
                        }

                        // While debouncing, each move cancels and reschedules the pending seek, so
                        // only the last position is sought once the drag slows.
                        if (isNattDebouncing) {
                            rtspSeekTimerHandler.removeMessages(0);
                            rtspSeekTimerHandler.sendEmptyMessageDelayed(0, SEEK_CMD_DELAY_TIME);
                        } else if (!rtspSeekTimerHandler.hasMessages(0)) {
                            long seekDuration = cmdRealTimeMillis - lastSeekTime;
                            long delaySeekTime = 0;
                            if (seekDuration < SEEK_CMD_DELAY_TIME) {
                                delaySeekTime = SEEK_CMD_DELAY_TIME - seekDuration;
                            }
                            rtspSeekTimerHandler.sendEmptyMessageDelayed(0, delaySeekTime);
                        }
                    } else {
                        // Outside NATT the same spacing applies, without debouncing.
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

                TouchingBarFlag = false;
                if (o.IsSupportRtspPlayback) {
                    RtspSeek(selectYear, selectMonth, selectDay, selectHour, selectMin, selectSec);
                    String cmdTime = genSDateTime(selectYear, selectMonth, selectDay, selectHour, selectMin, selectSec);
                    String currTime = PBLibController.getCurrentTime();
                    // The strings are compared, and only an earlier target replaces the current
                    // time.
                    if (currTime != null && cmdTime.compareTo(currTime) < 0) {
                        PBLibController.setCurrentTime(cmdTime);
                    }
                    if (!isEditVideo) {
                        // Playback resumes 200 ms after the seek delay, so the pending seek goes
                        // first. It is skipped if the screen is finishing, and errors are ignored.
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

                    if (!isEditVideo) {
                        String tmpStr = genSDateTime(selectYear, selectMonth, selectDay, selectHour, selectMin, selectSec);
                        // Without RTSP, a reload happens only for a changed, non-empty time, and
                        // the old picture is cleared first.
                        if (!PlayTime.equals(tmpStr) && !tmpStr.equals("")) {
                            ShowLandPan(true);
                            ivPlaybackView.setImageBitmap(null);
                            ReStartLoadData(tmpStr, true);
                        }
                        if (lastUpdateTimeCal != null) {
                            Calendar tmpCal = Calendar.getInstance();
                            // Calendar months start at 0, hence month - 1. Day data is reloaded
                            // when the chosen time is after the last update.
                            tmpCal.set(selectYear, selectMonth - 1, selectDay, selectHour, selectMin, selectSec);
                            if (tmpCal.getTimeInMillis() > lastUpdateTimeCal.getTimeInMillis()) {
                                loadDateData(selectYear, selectMonth, selectDay, true);
                            }
                        }
                    }
                }

            }
        });
    }

}
