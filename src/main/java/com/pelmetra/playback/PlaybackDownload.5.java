package com.pelmetra.playback;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetra.widget.DisplayUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;
import push.plus.pelmetra.com.PBJNILib;

/**
 * Playback screen for one channel. It switches channels by swipe or dialog, adapts its layout to
 * orientation, and handles transcoding and backup file numbering.
 */
public class PlaybackDownload extends PlaybackDownloadBase implements TypeDefine {

    /**
     * 1-based channel number, in the range 1..VideoChNum. Being static, it is shared by every
     * instance.
     */
    public static int VideoChannel;

    private DisplayMetrics dm;

    private View dialogView;
    private Context mContext;
    private PBJNILib mPBLib;
    private RelativeLayout mRelativeLayout;
    private ProgressDialog transcodingDialog;

    private ImageView  ivSwitchScale;
    private ImageView ivEvEnableBtn;
    private ImageView ivMyViewBorder;
    private ImageView ivPlaybackView;
    private ImageView ivReplay;

    private LinearLayout llPbControllerContainer,llPlaybackHeader,llPlaybackStatus;
    private RelativeLayout rlControllerSwitchContainer;
    private ImageView imgPbControllerSwitch;
    private TextView tvPlaybackCH,tvChannelTitle;

    /**
     * 橫向播放畫面的縮放切換旗標，切回直向時會還原為 true
     */
    private boolean LandScaleFitFlag = true;
    private boolean updateViewScaleType = false;

    int screenHeight=0,screenWidth=0;
    private boolean portrait_mode = true;

    public static LiveOO o;

    /**
     * True while the channel slide animation runs. It is cleared at the end of the slide or at
     * once in landscape.
     */
    private boolean IsAnimating = false;

    private boolean firstLandscape = true;

    private int sKey = 0;

    private int chkEagleEyesBackupDir(String BOX_MAC) {
        int BackupIndex = 0;
        if (Environment.getExternalStorageState().equals("removed")) {
            PelmetraLib.showToast(this, "No SD-Card.");
            return -1;
        }
        // Returns -1 with a toast when the storage state is "removed"; otherwise the result is the
        // next backup index for this device prefix and VideoChannel.
        File yfile = new File(PelmetraLib.getFolderPath(this, "action=backup&createFolder=true"));
        String AVC_Preffix = BOX_MAC + "_" + VideoChannel + "_";
        String[] eallFileList = yfile.list();
        // Sorting lets a run of consecutive indices be counted in one pass. Each file whose index
        // equals the running count pushes the count up by one, so files ending in _0.avc and
        // _1.avc for this prefix give 2. Any gap stops the count.
        Arrays.sort(eallFileList);
        for (int k = 0; k < eallFileList.length; k++) {
            String Name = eallFileList[k].substring(eallFileList[k].length() - 4, eallFileList[k].length());
            if (Name.equals(".avc") && eallFileList[k].indexOf(AVC_Preffix) != -1) {
                String Index = eallFileList[k].replace(AVC_Preffix, "");
                String Index2 = Index.replace(".avc", "");
                try {
                    if (BackupIndex == Integer.parseInt(Index2)) {
                        BackupIndex++;
                    }
                } catch (Exception e) {
                    // A name that does not parse as a number before any match turns the result
                    // into -1. No parsed index can equal -1, so every later file is then ignored
                    // as well.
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
     * Parses both times as "yyyy/MM/dd HH:mm:ss" in the default locale. For 10:00:00 and 10:01:30
     * on the same day the result is 90. It is negative when eDay is earlier, and 0 when either
     * string fails to parse.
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

    private void showTranscoding() {
        // The dialog is created once and kept. hideTranscoding hides it rather than dismissing it,
        // so the next show reuses the same instance and its cancel button.
        if (transcodingDialog == null) {
            transcodingDialog = PelmetraLib.NewTransProgressDialog(this, getString(R.string.transcoding) + "...");
            transcodingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the dialog before playback is stopped.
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

    private void hideTranscoding() {
        if (transcodingDialog != null) {
            transcodingDialog.hide();
        }
    }

    public void SetPassAll(boolean PassAllFlag) {
        // Does nothing until the playback library exists.
        if (mPBLib != null) {
            mPBLib.SetPassAll(PassAllFlag);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Layout is rebuilt on every configuration change, not only on a rotation.
        getScreenOrientation();
    }

    private void getScreenOrientation() {
        int orientation = getResources().getConfiguration().orientation;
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

            // Going back to portrait undoes a landscape scale toggle, which restores
            // LandScaleFitFlag to true.
            if(!LandScaleFitFlag) {
                setSwitchScale();
            }
            ShowLandPan();
            rlControllerSwitchContainer.setVisibility(View.GONE);
        }else{
            LOG(TypeDefine.LL.V, "Changed to LANDSCAPE");

            // On this SDK flag the landscape size is replaced by the usable screen area instead of
            // the raw display metrics.
            if(PelmetraLib.SDK_API_35){
                Rect visibleRect = DisplayUtil.getUsableScreenSize(mContext);
                screenHeight = visibleRect.height();
                screenWidth = visibleRect.width();
            }
            ivSwitchScale.setVisibility(View.VISIBLE);
            llPlaybackHeader.setVisibility(View.GONE);

            if(mRelativeLayout!=null)
                mRelativeLayout.setBackgroundResource(R.drawable.time_scroll_bg_trans);

            HideLandPan(true);
            rlControllerSwitchContainer.setVisibility(View.VISIBLE);

            if (firstLandscape) {
                imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_down);
            }
        }

        // Cleared after either branch, so the down arrow is set only when the very first
        // orientation handled here is landscape.
        firstLandscape = false;

        // These run after portrait_mode has been updated, because updateBorder reads that flag.
        updateBorder();
        checkZoom(false);
    }


    /**
     * These heights are 0 until detectHeight has run, so an earlier updateBorder places the border
     * without the bars' margins.
     */
    int H_HeaderBar, H_ScalePanel, H_StatusBar;

    private void detectHeight() {
        try {
            // The heights are read inside post() because they stay 0 until the views have been
            // laid out.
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

    private void updateBorder() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivMyViewBorder.getLayoutParams();
        if(portrait_mode){
            // In portrait the border sits between the bars. With a header of 120, a status bar of
            // 60 and a panel of 300 it gets a top margin of 180 and a bottom margin of 300. In
            // landscape it has no margins.
            layoutParams.setMargins(0,(H_HeaderBar + H_StatusBar), 0, H_ScalePanel);
        }else{
            layoutParams.setMargins(0, 0, 0, 0);
        }
        ivMyViewBorder.setLayoutParams(layoutParams);
    }

    private void setSwitchScale() {
        boolean oldFitFlag = LandScaleFitFlag;
        LandScaleFitFlag = !oldFitFlag;
        // The scale type follows the flag's value before the toggle
        ivPlaybackView.setScaleType(oldFitFlag ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.MATRIX);
        checkZoom(false);
        ivSwitchScale.setImageResource(LandScaleFitFlag ? R.drawable.pb_scale_on : R.drawable.pb_scale_full);
    }

    private int ChNums[], ChSelected[];
    private String ChNames[];

    private void showChPreviewDialog() {
        showLoadingDialog(true);
        // Channel numbers are 1-based. With 4 channels ChNums is {1,2,3,4}.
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
            // ChannelTitle is indexed from 1, so it must have more than VideoChNum entries. An
            // empty or null title falls back to "CH" plus the number.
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
        // The dialog is built 100 ms after the loading indicator is shown. The indicator is hidden
        // again only when the dialog is dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChannelSelectDialog PlaybackDialog = new ChannelSelectDialog(PlaybackDownload.this, R.style.ChannelSelectDialogAlert, o, ChNums, ChNames, ChSelected, "single");
                PlaybackDialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
                    @Override
                    public void cbGetChannelSelect(int[] ChSelect) {
                        // An empty selection leaves the current channel unchanged.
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
     * Channel the user is moving to. It becomes VideoChannel only in changeChannel.
     */
    private int tmpVideoChannel;

    private void changeChannel() {
        // Picking the channel that is already playing does not restart playback.
        if (VideoChannel != tmpVideoChannel) {
            VideoChannel = tmpVideoChannel;
            RePlay();
        }
    }

    private void RePlay() {
        ivReplay.setVisibility(View.GONE);
        tvPlaybackCH.setText(PelmetraLib.GetChTitle(o, false, VideoChannel));
        tvChannelTitle.setText(PelmetraLib.GetChTitle(o, true, VideoChannel));
        ivEvEnableBtn.setVisibility(View.GONE);
        // A running playback library is torn down through PBDestroy. The start message is sent
        // directly only when there is no library yet.
        if (mPBLib != null) {
            PBDestroy();
        } else {
            StartPBLibHandler.sendEmptyMessage(0);
        }
        LoadingAnimShow();
        newDownPercent();
        clearTimeLineData();
        // Set last so that the view's scale type is updated for the new channel's playback.
        updateViewScaleType = true;
    }

    private void moveChannel(boolean isNext) {
        // With one channel or none, nothing moves and IsAnimating is left unchanged.
        if (o.VideoChNum <= 1) {
            return;
        }
        IsAnimating = true;
        // The channel wraps within 1..VideoChNum. With 4 channels, "next" from 4 gives 1 and
        // "previous" from 1 gives 4.
        tmpVideoChannel = isNext ? VideoChannel + 1 : VideoChannel - 1;
        if (tmpVideoChannel > o.VideoChNum) {
            tmpVideoChannel = 1;
        }

        if (tmpVideoChannel < 1) {
            tmpVideoChannel = o.VideoChNum;
        }
        // The view slides by its own width: to the left for "next" and to the right for
        // "previous". The channel is changed only when the slide ends.
        int XX = ivPlaybackView.getWidth();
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
     * Channels 1 to 36 are mapped to their title and snapshot view ids. The currently selected
     * channel also gets the preview check.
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
                // Snapshot requests are staggered 2 s per channel, so channel 1 is asked for after
                // 2 s and channel 4 after 8 s. Each request carries the snapshot view id and sKey.
                SnapshotHandler.sendMessageDelayed(subMsg, i * 2000);
            }

            if(VideoChannel == i) {
                showPreviewCheck(i, 0);
            }
        }
        // Each row holds two channels, so row n is shown when VideoChNum is greater than 2(n-1).
        // Row 1 is always shown.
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
        // Even-numbered cells become INVISIBLE, not GONE, so a lone odd channel keeps its
        // half-width slot. With 5 channels, llDev06 is hidden but still takes its space.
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
}
