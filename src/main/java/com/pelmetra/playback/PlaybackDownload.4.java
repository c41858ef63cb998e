package com.pelmetra.playback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetra.Animation.AnimationListener;
import com.pelmetra.Animation.SlideInUnderneathAnimation;
import com.pelmetra.Animation.SlideOutUnderneathAnimation;
import com.pelmetra.widget.WriteStoragePermission;

import java.io.File;
import java.nio.ByteBuffer;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveAudio;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;
import push.plus.pelmetra.com.PBJNILib;

/**
 * Playback screen for one channel, either from a local file (IsFilePlayback) or while downloading.
 * The underscore methods are callbacks that store their data in fields and post a message code to
 * m_handler, so view changes happen in the handler.
 */
public class PlaybackDownload extends PlaybackDownloadBase implements TypeDefine
{
    public static int VideoChannel;
    public static String StartTime;
    public static String EndTime;
    public static boolean IsFilePlayback;
    private PBJNILib mPBLib;
    private Context mContext;
    private Bitmap m_bmp;
    private int Channel;
    private ImageView ivPbViewPlay, ivPbViewPause;
    private ImageView ivReplay;
    private TextView tvEditVideoRange;
    private ImageView imgPbControllerSwitch;
    private RelativeLayout rlPbController;
    private LinearLayout llPlaybackStatus;
    private ImageView ivPbStatus;
    private ImageView ivDownPercentProgress;
    private ImageView ivEvEnableBtn;
    private TextView tvDownPercent;
    private int m_DownloadPercent;
    private int DownloadPercentLimited = 100;
    private boolean IsH264 = true;
    private boolean IsH265 = true;
    private int nRet;

    private String TAG = "KKK";
    private boolean portrait_mode = true;

    private int audio_add_index = 0;
    /**
     * Ring of 6 audio frames filled by _UpdateAudio. A slot is overwritten 6 frames later, so the
     * reader must keep up.
     */
    private byte[][] AudioData = new byte[6][];
    private ByteBuffer AudioByteBuf;
    private boolean PlayAudioFlag = false;
    private LiveAudio mLiveAudio;


    private boolean canPbControllerAnimation = true;
    private boolean Inited = false;
    private boolean IsPaused = false;
    private boolean IsRewind = false;
    private boolean IsStop = false;
    private boolean LongClickFlag = false;
    private int PlaySpeed = 0;
    private int PlayDirection = 255;

    private String m_realPlayTime;

    private ProgressDialog transcodingDialog;

    private String DownloadFilename = "";
    public static String FilePlaybackPath;
    private String TmpThumbPath = "";

    private int m_Transcode = 0;
    private String s_TranscodeErr = "";

    /**
     * Rewind button. When paused and not stopped it steps one frame back. Otherwise it starts
     * rewinding or moves to the next rewind speed.
     */
    private void PB_Rewind(){
        if (!Inited || mPBLib == null) return;

        // Ends any long-press stepping loop, which checks this flag every 300 ms.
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
                // When stopped, pressing again restarts at the current speed instead of advancing
                // it.
                if (!IsStop)  PlaySpeed+=1;
                // Speeds cycle 0..4, so a press at speed 4 gives 5, which wraps to 0.
                if (PlaySpeed>4) PlaySpeed=0;
            }else{
                // Switching from forward play to rewind always starts at speed 0.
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
        // Matches the direction argument 1 passed to the control calls above.
        PlayDirection=1;
    }

    /**
     * Long press while paused: keeps stepping one frame forward every 300 ms until LongClickFlag
     * is cleared. The flag is checked only between steps, so one more step can follow the release.
     * Each call starts its own thread.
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
     * Same as PB_Fast_Long, stepping backward.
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
     * Cuts the edited time range to MP4. An empty or negative range only shows a toast and returns
     * before the progress dialog opens. Only a result of 1 keeps the dialog up for the cutter
     * callbacks. A null output path leaves outResult at 0 and reports failure.
     */
    private void PB_SetToMp4Export(){
        int outResult  = 0;

        PlaybackTVideoFile _videoFile = getEditTime();
        int duration=_videoFile.seconds;
        Log.v(TAG,"seconds = "+duration);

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

                // Every '/' and ':' becomes a space before the times are handed to the cutter.
                StartDate = StartDate.replace("/"," ").replace(":"," ");
                EndDate = EndDate.replace("/"," ").replace(":"," ");

                mPBLib.AVCFile = AVCFile;
                mPBLib.OutFile = OutFile;
                // File playback passes 0xFFFF. A download passes 0, with the channel given as text
                // on the next line.
                mPBLib.wTargetSubChannel = IsFilePlayback? 0xFFFF : (byte)0;
                mPBLib.chTargetSubChannelString =VideoChannel+"";
                mPBLib.StartTime = StartDate;
                mPBLib.EndTime = EndDate;
                // Limits passed to the cutter, in MB: 50 of free disk required and 500 per output
                // file.
                mPBLib.MinDiskRemainMB = 50;
                mPBLib.MaxSingleFileMB =500;
                outResult = mPBLib.AVCPB_VideoCutter();
            }
        }

        if (outResult !=1){
            hideTranscoding();
            PelmetraLib.showToast(this,R.string.transcodeFail);
        }

    }


    private void setMediaPreviewImg(){
        try {
            File srcFile = new File(TmpThumbPath);
            if (!srcFile.exists()) return;
            // Drops the last 4 characters of the download name and adds the channel. For example
            // "dir/abc.xyz" on channel 2 gives "abc_CH2.png". A name shorter than 4 characters
            // throws, and the catch below logs it.
            String thumbName =DownloadFilename.substring(0,DownloadFilename.length()-4)+ "_CH"+VideoChannel+".png";
            thumbName = thumbName.substring(thumbName.lastIndexOf("/")+1);
            File dstFile = new File(PelmetraLib.getMediaFilesDirPath(this)+"/"+thumbName);
            PelmetraLib.copyFile(srcFile,dstFile);

        }catch (Exception e){
            Log.e(TAG,"setMediaPreview() E="+e.toString());
            e.printStackTrace();
        }
    }

    private void ExportMp4ToMedia(){
        boolean convertOk = PelmetraLib.SaveExportMp4ToMedia(this);
        if (convertOk){
            setMediaPreviewImg();
        }
        // The success text is formatted with the app name.
        String resultMsg =(convertOk)? String.format(getString(R.string.save2mediaOk),getString(R.string.app_name)): getString(R.string.saveDeviceFail);
        PelmetraLib.showAlarmDialog(this,getString(R.string.backup), resultMsg);
    }

    private void ExportMp4ToDevice() {
        boolean result = PelmetraLib.SaveExportMp4ToDevice(this);
        if (result) {
            String sSDCard = "";
            String sErrMsg = PelmetraLib.ReplaceString(getString(R.string.saveDeviceOk), "%SDCard%", sSDCard);
            PelmetraLib.showAlarmDialog(this, getString(R.string.backup), sErrMsg);
        }else{
            // On failure, asks for storage permission. Result 6001 always shows saveDeviceFail,
            // whatever the outcome.
            Intent intent = new Intent(mContext,WriteStoragePermission.class);
            startActivityForResult(intent,6001);
        }
    }


    private void ExportMp4ToEmail(){
        dismissTranscoding();

        Intent intent = PelmetraLib.GetSendEmailIntentSendMultiple(this,StartTime);
        if (intent!=null){
            startActivity(Intent.createChooser(intent,getString(R.string.Email)));
        }
    }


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

    private void dismissTranscoding(){
        if(transcodingDialog!= null) {
            try {
                transcodingDialog.dismiss();
            }catch (IllegalArgumentException e){}
            transcodingDialog = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LOG(LL.V,"Result requestCode = "+requestCode+"   resultCode="+resultCode);

            switch (requestCode){
                case 3003:
                    // A cancelled chooser is silent. Any other non-OK result shows exportFail.
                    if (resultCode==Activity.RESULT_OK){
                        PelmetraLib.showToast(this, R.string.exportBackupOk);
                    }else if (resultCode!=Activity.RESULT_CANCELED) {
                        PelmetraLib.showAlarmDialog(this,R.string.alert, R.string.exportFail);
                    }
                    break;
                case 6001:
                    PelmetraLib.showAlarmDialog(this,R.string.alert, R.string.saveDeviceFail);
                    break;
            }
        }catch (Exception e){e.printStackTrace();}
    }

    private void PB_DownloadEnd(){
        // Here the button shows only when the download reached DownloadPercentLimited (100). The
        // no-animation branch below shows it without that check.
        if ((IsH264 || IsH265) && !ivEvEnableBtn.isShown() && m_DownloadPercent >=DownloadPercentLimited){
            ivEvEnableBtn.setVisibility(View.VISIBLE);
        }

        ivDownPercentProgress.setVisibility(View.GONE);

        tvDownPercent.setText(" ");
        tvDownPercent.setBackgroundResource(R.drawable.pb_down_percent_100);

        // controller visible: animate the finished icon, otherwise hide it at once
        if (rlPbController.getVisibility()==View.VISIBLE){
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
            tvDownPercent.setVisibility(View.GONE);
            if (IsH264 || IsH265){
                ivEvEnableBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void hideDownloadPercentIcon(){
        Animation am2 = AnimationUtils.loadAnimation(this,R.anim.pb_download_ok_hide);
        // The finished icon stays visible about 3 seconds before the hide animation runs.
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
     * Hides the controller. In landscape it slides out under canPbControllerAnimation, which acts
     * as a lock. In portrait it hides at once.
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
                message.what = 1;
                message.obj = bClicked;
                poHandler.sendMessageDelayed(message, 300);
            }
        }else {
            llPlaybackStatus.setVisibility(View.GONE);
            rlPbController.setVisibility(View.GONE);
        }
    }

    int tmpShowPan = 0;
    private void ShowLandPan(){
        Message message = new Message();
        message.what = 2;
        // arg1 is a running count of show requests, incremented before sending.
        message.arg1 = ++tmpShowPan;
        Log.d(TAG, "000 ShowLandPan() -> tmpShowPan=" + tmpShowPan);
        poHandler.sendMessage(message);
        Log.d(TAG, "111 ShowLandPan() -> tmpShowPan=" + tmpShowPan);
    }

    private void ShowLandPanWithAnimation(int durationMillis) {
        if (!rlPbController.isShown()) {
            // Slides in only when SDK_API_24 is false, the player is initialised, and
            // bDVRLoadPercent is at least 2. Otherwise it shows at once. Both paths release
            // canPbControllerAnimation.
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

    private void HideLandPanWithAnimation(int durationMillis) {
        if (rlPbController.isShown()) {
            // Same conditions as ShowLandPanWithAnimation, sliding out.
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

    public void _UpdateTextView(String strRealPlayTime) {
        m_realPlayTime = strRealPlayTime;
        m_handler.sendEmptyMessage(888);
    }

    public void _UpdateDownloadPercent(int percent){
        // a first jump of more than 10% from 0 is ignored
        if (m_DownloadPercent != percent){
            // For example 0 to 15 is dropped, while 0 to 8 is accepted, and after that 8 to 50 is
            // accepted. Repeated values post nothing.
            if (m_DownloadPercent==0 && percent - m_DownloadPercent>10) return;
            m_DownloadPercent = percent;
            m_handler.sendEmptyMessage(893);
        }
    }

    public void _UpdateTimerBar(int nTimerName, int nTimerCount) {
        if (IsFilePlayback){
            // In file playback EndTime follows the latest timer count, read as seconds since 1970.
            EndTime=PelmetraLib.getTimeFrom1970Secs(""+nTimerCount);
        }

        LOG(LL.D, "_UpdateTimerBar(" + nTimerName + ", " + nTimerCount + ")");

        Message message = new Message();
        message.what = 892;
        message.arg1 = nTimerName;
        message.arg2 = nTimerCount;
        m_handler.sendMessage(message);
    }

    public void _UpdateImage(Bitmap bmp) {
        // frames of another sub channel are skipped
        if (mPBLib.bSubChannel !=0 && VideoChannel != mPBLib.bSubChannel){
            LOG(LL.W, "VideoChannel=" + VideoChannel + ", bSubChannel=" + (int) mPBLib.bSubChannel + " so pass!!!");
        }else{
            m_bmp = bmp;
            m_handler.sendEmptyMessage(890);
        }
    }

    public void _UpdateInitImageSize() {
        m_handler.sendEmptyMessage(895);
    }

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
            AudioData[audio_add_index] = new byte[size];
            AudioByteBuf.get(AudioData[audio_add_index], 0, size);
            // Wraps 5 back to 0.
            audio_add_index = (audio_add_index+1)%6;

            Message message = new Message();
            // what carries the byte count of the frame just stored, not a message code.
            message.what = size;
            handlerPBAudio.sendMessage(message);
        } catch (Exception ex){
            ex.printStackTrace();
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

    public void _UpdateCutterPercent(int percent) {
        // Stores the cutter progress percent for handler code 894.
        m_Transcode = percent;
        m_handler.sendEmptyMessage(894);
    }

    public void _CutterEnd() {
        m_handler.sendEmptyMessage(1003);
    }

    public void _CutterFail(String errDesc) {
        // Stores the error text read by handler code 103. ExportMp4ToOtherApp also calls this
        // directly on failure.
        s_TranscodeErr = errDesc;
        m_handler.sendEmptyMessage(103);
    }


}
