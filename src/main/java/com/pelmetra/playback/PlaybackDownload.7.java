package com.pelmetra.playback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelmetra.videothumb.VideoThumbData;
import com.pelmetra.widget.HomeWatcher;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Calendar;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveAudio;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.PlaybackList;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;
import push.plus.pelmetra.com.PBJNILib;

public class PlaybackDownload extends PlaybackDownloadBase implements TypeDefine {
    static Activity activity;
    /**
     * These static fields are shared by every instance of this screen.
     */
    public static LiveOO o;
    public static boolean FromPushStartListFlag, FromPushNotifyFlag, RUNING, RetryNattRelay;
    public static boolean isLiveOONATTConnected = false;
    public static boolean PbLibReleased = true, PbLibReleasing;
    public static boolean isPrepareLoading, IsFilePlayback;

    private boolean isFinished = false;

    // Export target chosen in the backup dialog
    private int EXP_INDEX = 0;

    private ImageView ivReplay;
    private ImageView ivPlaybackView, ivPBAudio;
    private LinearLayout llPbControllerContainer;
    private RelativeLayout rlPbController, rlControllerSwitchContainer, rlPbBottomBtnController;
    private ImageView imgPbControllerSwitch, ivPbViewRewind, ivPbViewPause, ivPbViewPlay, ivPbViewFast;
    private ImageView ivEvEnableBtn, ivEvTranscodeBtn;
    private ImageView ivDownPercentProgress;
    private TextView tvDownPercent;
    private TextView tvEditVideoRange, tvPlaybackTime;
    private Bitmap bmpDownPercent;
    private Canvas canvasDownPercent;
    private Paint paintDownPercent;
    private RectF rectDownPercent;
    private int m_DownloadPercent;
    private Bitmap m_bmp;

    private String TAG = "KKK", srcUri, VideoIpPort;
    private String TmpThumbPath = "", PlayTime = "";
    private boolean portrait_mode = true, PlayAudioFlag = false, Inited = false;
    private boolean IsPaused = false, IsStop = false, AudioOn = false, updateViewScaleType = false;
    private boolean closeNATTFlag = false;
    private int nRet, Channel, PlayDirection = 0xff;

    private ProgressDialog loadingDialog;
    private HomeWatcher mHomeWatcher;

    private boolean firstDrawFlag = true, TouchingBarFlag = false, LandScaleFitFlag = true,
                    PollStreamingFlag = false;
    private PBJNILib mPBLib;// PlayBack

    private ByteBuffer AudioByteBuf;// Audio
    private LiveAudio mLiveAudio;// Audio

    private PlaybackDownloadBase.CaldroidSelectorCallback callback;

    private void PrepareTimerBarPanel() {
        llPbControllerContainer = (LinearLayout) findViewById(R.id.llPbControllerContainer);
        rlPbController = (RelativeLayout) findViewById(R.id.rlPbController);
        rlControllerSwitchContainer = (RelativeLayout) findViewById(R.id.rlControllerSwitchContainer);

        imgPbControllerSwitch = (ImageView) findViewById(R.id.imgPbControllerSwitch);
        imgPbControllerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // Returning false leaves the long press unconsumed, so the normal click handler
                // also fires when the finger lifts.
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
                // Returning false leaves the long press unconsumed, so PB_Fast() also runs after
                // PB_Fast_Long().
                return false;
            }
        });

        // Transport buttons start disabled.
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

        // Progress ring widgets exist only for downloads; in file playback these fields stay null.
        if (!IsFilePlayback) {
            ivDownPercentProgress = (ImageView) findViewById(R.id.ivDownPercentProgress);
            tvDownPercent = (TextView) findViewById(R.id.tvDownPercent);
            newDownPercent();
        }

        callback = new PlaybackDownloadBase.CaldroidSelectorCallback() {
            @Override
            public void selectTimeChange(Calendar calendar) {
                TouchingBarFlag = true;
                // Dragging the time bar pauses playback and previews thumbnails. The bottom
                // buttons are hidden until the drag ends.
                if (!IsPaused) PB_Pause();
                showThumbView(calendar);
                if (!portrait_mode) rlControllerSwitchContainer.setVisibility(View.GONE);
                rlPbBottomBtnController.setVisibility(View.INVISIBLE);
            }

            @Override
            public void selectTimeEnd(Calendar calendar) {
                TouchingBarFlag = false;
                String strPlayTime = PelmetraLib.getTimeFrom1970SecsReal(calendar.getTimeInMillis() / 1000);
                // Seeks only when the released time differs from the current one and is not empty.
                // Playback resumes unless editing or stopped.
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
                int m1 = startTimeCal.get(Calendar.MINUTE), s1 = startTimeCal.get(Calendar.SECOND);
                int m2 = endTimeCal.get(Calendar.MINUTE), s2 = endTimeCal.get(Calendar.SECOND);
                // Length in whole seconds, split into minutes only from 60 upward. For example 125
                // s gives "2m 5" and the label ends "(2m 5s)"; 45 s gives "(45s)".
                long diff = (endTimeCal.getTimeInMillis() - startTimeCal.getTimeInMillis()) / 1000L;
                String strDiff = "";
                if (diff > 59) {
                    strDiff += (diff / 60L) + "m ";
                    diff %= 60;
                }
                strDiff += diff;

                // Only minutes and seconds are shown, so 10:58:30 to 11:00:35 reads "58:30 ~ 00:35
                // (2m 5s)".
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

    private void newDownPercent() {
        ivDownPercentProgress.setVisibility(View.VISIBLE);

        int s = 60;
        bmpDownPercent = Bitmap.createBitmap(sc(s), sc(s), Bitmap.Config.ARGB_8888);
        canvasDownPercent = new Canvas(bmpDownPercent);
        paintDownPercent = new Paint();
        paintDownPercent.setAntiAlias(true);
        paintDownPercent.setStrokeWidth(2);
        paintDownPercent.setStyle(Paint.Style.STROKE);
        paintDownPercent.setColor(0xff009eee);
        // The circle is centred in the bitmap, and a radius one unit short keeps the 2-pixel
        // stroke inside its edge.
        canvasDownPercent.drawCircle(sc(s / 2), sc(s / 2), sc(s / 2 - 1), paintDownPercent);
        paintDownPercent.setColor(0xff009eee);
        paintDownPercent.setStrokeWidth(sc(4));
        // The arc box is inset by 4 units, matching the thick stroke width. A 0 sweep from 270
        // degrees (top) draws an empty ring for 0 %.
        rectDownPercent = new RectF(sc(4), sc(4), sc(s - 4), sc(s - 4));
        canvasDownPercent.drawArc(rectDownPercent, 270, 0f, false, paintDownPercent);
        ivDownPercentProgress.setImageBitmap(this.bmpDownPercent);
        tvDownPercent.setText("" + 0);
        tvDownPercent.setBackgroundResource(0);
        tvDownPercent.setVisibility(View.VISIBLE);
        m_DownloadPercent = 0;
    }

    private void showThumbView(Calendar c) {
        int sec = (int) (c.getTimeInMillis() / 1000);
        String tmpPath = VideoThumbData.getVideoThumbPath(sec);
        // The image changes only when a thumbnail file exists for that second; otherwise the
        // previous frame stays on screen.
        if (tmpPath != null && !tmpPath.isEmpty() && new File(tmpPath).exists()) {
            TmpThumbPath = tmpPath;
            ivPlaybackView.setImageBitmap(BitmapFactory.decodeFile(TmpThumbPath));
            ivPlaybackView.setScaleType(
                    (!portrait_mode && LandScaleFitFlag) ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
        }
    }

    private void showPlayTimeView(boolean showPlaybackViewFlag) {
        if (showPlaybackViewFlag) {
            ivPlaybackView.setImageBitmap(m_bmp);
            ivPlaybackView.setScaleType(
                    (!portrait_mode && !LandScaleFitFlag) ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.MATRIX);
            checkZoom(false);
        } else {
            // Marks the view's scale type for update before seeking.
            updateViewScaleType = true;
            setSeekTime();
        }
    }

    private void SetEditVideoEn() {
        toggleEditVideoBar();

        // isEditVideo is read after toggleEditVideoBar(), so this branch follows the new state.
        if (isEditVideo) {
            PB_Pause();

            ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_on);
            ivEvTranscodeBtn.setVisibility(View.VISIBLE);
            tvEditVideoRange.setVisibility(View.VISIBLE);
            // Transport buttons are disabled while editing; leaving edit mode resumes play and
            // re-enables them.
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

    private void EditVideoOkToTranscode() {
        final String[] ListStr = { getString(R.string.media), getString(R.string.device), getString(R.string.Email),
                getString(R.string.other_app), getString(R.string.cancel) };

        PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.backupt).setItems(ListStr, new DialogInterface.OnClickListener() {

            @Override public void onClick(DialogInterface dialog, int which) {
                // Choices are matched by label text, not position. Cancel or any unmatched item
                // leaves EXP_INDEX at 0, and then nothing is exported.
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
                    // Playback is paused before export only when it is actually running.
                    if (!IsPaused && !IsStop) PB_Pause();
                    PB_SetToMp4Export();
                }
            }
        }).show();
    }

    private void setSeekTime() {
        if (Inited && mPBLib != null) {
            // downloads must have started loading before seeking
            if (!IsFilePlayback && mPBLib.bDVRLoadPercent <= 0) return;
            if (firstDrawFlag) Log.e("AAA", "seek time =" + PlayTime + " no first draw so need return!!!");
            tvPlaybackTime.setText(PlayTime);
            mPBLib.ExactSeekTime = PlayTime;
            // File playback and download use separate control calls with the same arguments.
            if (IsFilePlayback) nRet = mPBLib.AVCPB_ExtraControl(Channel, 6, 0);
            else nRet = mPBLib.AVCPB_DL_ExtraControl(Channel, 6, 0);
            // A stopped stream resumes after the seek in its last direction: 0 is fast, 1 is
            // rewind, and anything else, including the initial 0xff, is normal play.
            if (IsStop) {
                if (PlayDirection == 0) PB_Fast();
                else if (PlayDirection == 1) PB_Rewind();
                else PB_Play(true);
            }
            Log.i(TAG, "seek time =" + PlayTime + "  ==> " + nRet);
        }
    }

    private void ScrollToPlayTime() {
        setScrollToTime(PelmetraLib.getCalendar(PlayTime));
    }

    private int sc(int orgin) {
        int d = orgin;
        try {
            // Rounds to the nearest pixel: with scale 1.5, 60 becomes 90 and 29 becomes 44. If the
            // scale lookup throws, the unscaled value is returned.
            d = (int) (orgin * PelmetraLib.scale + 0.5f);
        } catch (Exception e) {}
        return d;
    }

    private void PBDestroy() {
        try {
            LOG("PBDestroy()  Inited=" + Inited);
            LOG(TypeDefine.LL.V, "PBDestroy....");
            // Nothing is released unless the library was set up and no release is already in
            // progress.
            if (Inited && mPBLib != null && !PbLibReleasing) {
                LOG("go stop()  Channel=" + Channel);
                // Only file playback is stopped explicitly before removal.
                if (IsFilePlayback) mPBLib.AVCPB_Stop(Channel);
                // Set before the thread starts so a second PBDestroy() call in the meantime skips
                // the release; the finally block clears it even when a step throws.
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
                            // An activity that is still open restarts the library through the
                            // handler. A finished one instead closes the NATT connection, but only
                            // for cloud or QR-code logins using method 3.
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
            // These resets run at once on the calling thread and do not wait for the release
            // thread above.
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

    @Override
    public void finish() {
        super.finish();

        LOG(TypeDefine.LL.D, "PlaybackDownload finish..." );
        activity = null;
        setDoFinish(true);
        // Must be set before PBDestroy() so the release thread closes the connection rather than
        // restarting the library.
        isFinished = true;

        PBDestroy();
        PollStreamingFlag = false;
        PelmetraLib.TranslateAnimation(this, false);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while loading is being prepared.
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

        // The home watcher runs only on API 25 and newer, started here and stopped in onPause.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        LOG(TypeDefine.LL.D, "PlaybackDownload onDestroy..." );
        // When a relay retry is pending, a new instance of this screen is launched as this one is
        // destroyed.
        if (RetryNattRelay) {
            VideoIpPort = srcUri;
            startActivity(new Intent(this, PlaybackDownload.class));
        } else {
            FromPushStartListFlag = false;
        }

        RUNING = false;
    }

    private void showLoadingDialog(boolean show) {
        if (show) {
            // The dialog is built once and reused until it is dismissed.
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

                    // dismiss() throws IllegalArgumentException when the dialog's window is no
                    // longer attached; that case is ignored.
                    loadingDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
                // Cleared so the next show builds a fresh dialog.
                loadingDialog = null;
            }
        }
    }

    private void DownloadFailedToPBDestroy() {
        LOG(TypeDefine.LL.D, "DownloadFailedToPBDestroy()");
        // Deinit is synchronous with no AVCPB_Remove() or thread wait, and mPBLib must be non-null
        // here. The list screen's NATT flag is cleared only when not opened from a push
        // notification.
        mPBLib.PB_Deinit();
        mPBLib = null;
        PbLibReleased = true;
        Inited = false;
        if (o != null && (o.IsCloud || o.IsQRCode) && o.LoginMethod == 3) {
            CloseNattConn();
            if (!FromPushNotifyFlag) PlaybackList.isLiveOONATTConnected = false;
        }
    }
}
