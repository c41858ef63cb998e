package push.lite.pelmetra.com;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.pelmetra.playback.PlaybackCgiGetRecordTask;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import com.pelmetra.playback.PlaybackCgiRecordData;
import java.util.HashMap;

public class PlaybackHd_Cgi implements TypeDefine{

    private LiveOO o = null;
    private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;
    public PlaybackHd_CgiBase mCgiBase;
    public PlaybackHd mContext;
    private PlaybackCgiPBLibController PBLibController;

    private LinearLayout mCtrlBtnPanel; //控制按鈕Panel
    private TextView tvPlaybackCH; //控制Panel上的CH
    private TextView tvPlaybackTimePortrait, tvPlaybackTimeLandscape; //控制Panel上的Time
    private FrameLayout playbackContainerMultiChannel; //Playback的多通道容器
    private ImageView ivPlaybackView; //Playback的ImageView
    private ImageButton ibListHide; //列表縮放
    private ImageView ivVideoLoadingAnim; //VideoLoading Animation
    private String[] arrCH; // CH名稱

    private String DownloadFilename;

    private static int MultiChannel_Num = 4;
    private static int MultiChannel_Row = 2;
    private static int MultiChannel_Col = 2;

    //=======================音量控制列=======================
    private ImageView ivPBAudioSwitch;        //音量ON/OFF
    //=======================縮放控制按鈕=====================
    private ImageView ivSwitchScale;         //縮放模式切換
    //======================MultiCutPanelView======================
    private int NVR_CUT_BASE = 4;
    private int NVR_CUT_PANEL = 41;
    int tmpKey, iKey;
    private boolean StartAnimationFlag;

    private boolean firstDrawFlag = true;

    private String PlayTime = "";

    private HashMap<Integer, chInfo> allChInfo;
    private boolean MustRemoveAllViews = false;

    /**
     * Static, so the fit/full choice is shared by every instance and kept between them.
     */
    private static boolean LandScaleFitFlag = true;

    private FrameLayout playbackMultiChannel, flMultiChEmptyContainer;

    private ImageView ivPlaybackViewEmpty;

    int screenWidth;

    private boolean VideoLoadingFlag;
    private void LOG(TypeDefine.LL iLL, String strMsg){
        PelmetraLib.LOG(iLL, TAG, strMsg);
    }
    private void LOG(String strMsg){
        PelmetraLib.LOG(LL.D, TAG, strMsg);
    }
    private void LOGBYGRACE(TypeDefine.LL iLL, String tag, String strMsg){
        PelmetraLib.LOG(iLL, tag, strMsg);
    }

    /*====== Parameter ===========================================================*/
    private PlaybackCgiPBLibController.PBLibResultCallback PBControllerCb;
    private PlaybackCgiGetRecordTask.GetRecordCallback getRecordCallback;


    private boolean isCheckAudioNum;
    private boolean showAudio;
    private Handler checkScaleFullHandler;
    private Handler getPanelSizeHandler;
    private Handler ExpandAnimatorHandler;
    private Handler CgiGetRecordTaskHandler;

    Handler hideMultiChEmptyHandler;

    Handler pbLibControllerhandler;


    private int VideoChannel;

    private int AudioChannel;
    private int PBLibChNum;

    private boolean portrait_mode;//目前播放模式，true=直向,false=橫向
    private boolean isSingleChannel;//單一通道=true
    private int selectChID;

    private String TAG = "kPlaybackCGI";

    private boolean IsCGIPB = true;

    public static String StartTime;

    private ImageView ivScalePanelLoadingAnim;//縮放流程的Loading
    private void setArrCHTitle() {
        // With 0 or fewer channels, arrCH is left as it was.
        if (o.VideoChNum > 0) {
            arrCH = new String[o.VideoChNum];
            for (int i = 0; i < o.VideoChNum; i++) {
                // ChannelTitle is indexed from 1, so channel i takes its title from slot i+1. A
                // null or empty title falls back to "CH1", "CH2" and so on.
                if(o.ChannelTitle[i+1] != null && !o.ChannelTitle[i+1].isEmpty()) {
                    arrCH[i] = o.ChannelTitle[i + 1];
                }else{
                    arrCH[i] = "CH" + (i + 1);
                }
            }
        }
    }

    private int[] getSelectableChannelNums() {
        // The array holds one slot per channel that is not a sub-channel. For example, with 8
        // channels, 2 sub-channels and the flags at indexes 1 and 4 set, the result is
        // {1,3,4,6,7,8}.
        int types = o.VideoChNum - PlaybackCgiRecordData.getSubChannelNumbers();
        int[] chNums = new int[types];

        boolean[] multiChannelSelected = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);

        int nextNum = 0;
        for (int i = 0; i < o.VideoChNum; i++) {
            if (!multiChannelSelected[i]) {
                // Stops filling once the array is full, so extra unselected channels are dropped
                // rather than overflowing it.
                if (nextNum < chNums.length) {
                    // Channel numbers are 1-based.
                    chNums[nextNum] = i + 1;
                    nextNum++;
                }
            }
        }

        return chNums;
    }

    private String[] getSelectableChannelNames() {
        String[] channelNames = new String[o.VideoChNum - PlaybackCgiRecordData.getSubChannelNumbers()];

        boolean[] multiChannelSelected = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);
        int nextNum = 0;
        for (int i = 0; i < o.VideoChNum; i++) {
            if (!multiChannelSelected[i]) {
                // Names are filled in the same order as getSelectableChannelNums, so both arrays
                // line up index for index.
                channelNames[nextNum] = arrCH[i];
                nextNum = nextNum + 1;
            }
        }

        return channelNames;
    }

    private void preParePBLibCallback() {

        // Each library callback is turned into a Message on pbLibControllerhandler, so the work
        // runs on that handler's thread. The what codes 1001–1010 are what that handler tells the
        // callbacks apart by.
        PBControllerCb = new PlaybackCgiPBLibController.PBLibResultCallback() {
            @Override
            public void cbVideoSubChannel(int i, String s) {
                Message msg = new Message();
                msg.what = 1001;
                msg.arg1 = i;
                msg.obj = s;
                pbLibControllerhandler.sendMessage(msg);
            }

            @Override
            public void cbAudioChannel(int i, int i1) {
                Message msg = new Message();
                msg.what = 1002;
                msg.arg1 = i;
                msg.obj = i1;
                pbLibControllerhandler.sendMessage(msg);
            }

            @Override
            public void cbAudioSwitch(int i, boolean b) {
                Message msg = new Message();
                msg.what = 1003;
                msg.arg1 = i;
                msg.obj = b;
                pbLibControllerhandler.sendMessage(msg);
            }

            @Override
            public void cbAudioCmdEnd() {

            }

            @Override
            public void cbPause(int i) {
                Message msg = new Message();
                msg.what = 1004;
                msg.arg1 = i;
                pbLibControllerhandler.sendMessage(msg);
            }

            @Override
            public void cbStop(int i) {
                Message msg = new Message();
                msg.what = 1005;
                msg.arg1 = i;
                pbLibControllerhandler.sendMessage(msg);
            }

            @Override
            public void cbPlay(int i) {
                Message msg = new Message();
                msg.what = 1006;
                msg.arg1 = i;
                pbLibControllerhandler.sendMessage(msg);
            }

            @Override
            public void cbPlayFast(int i, int i1) {
                Message msg = new Message();
                msg.what = 1007;
                msg.arg1 = i;
                msg.arg2 = i1;
                pbLibControllerhandler.sendMessage(msg);
            }

            @Override
            public void cbPlayRewind(int i, int i1) {
                Message msg = new Message();
                msg.what = 1008;
                msg.arg1 = i;
                msg.arg2 = i1;
                pbLibControllerhandler.sendMessage(msg);
            }

            @Override
            public void cbPlaySeek(int i, String s) {
                Message msg = new Message();
                msg.what = 1009;
                msg.arg1 = i;
                msg.obj = s;
                pbLibControllerhandler.sendMessage(msg);
            }

            @Override
            public void cbTermination(int i) {
                Message msg = new Message();
                msg.what = 1010;
                msg.arg1 = i;
                pbLibControllerhandler.sendMessage(msg);
            }

            @Override
            public void cbRtspLogout() {

            }
        };

        // The controller is created only once. Later calls replace the callback object, but an
        // existing controller keeps the one it was built with.
        if(PBLibController == null){
            PBLibController = new PlaybackCgiPBLibController(mContext, o, DownloadFilename, IsCGIPB, PBControllerCb,true);
        }
    }
    private void prePareGetRecordCallback(){
        if(getRecordCallback == null) {
            getRecordCallback = new PlaybackCgiGetRecordTask.GetRecordCallback() {
                @Override
                public void cbGetRecordDataByDate(int year, int month, int day) {
                    final String mimStr;
                    // In single-channel mode only VideoChannel is queried; otherwise all of
                    // VideoMultiChannels is.
                    if (isSingleChannel) {
                        int channel = VideoChannel;
                        mimStr = PlaybackCgiRecordData.getRecordDateDataByChannel(new int[]{channel}, year, month, day);
                    } else {
                        mimStr = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
                    }
                    // A null or empty result posts nothing, so the scale loading indicator stays
                    // as it is.
                    if (mimStr != null && !mimStr.isEmpty()) {
                        CgiGetRecordTaskHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The result can arrive after the screen is finishing or after
                                // mCgiBase is cleared, so both are checked on the handler thread
                                // before use.
                                if (!mContext.isFinishing() && mCgiBase != null){
                                    mCgiBase.addRecordDataByString(year, month, day, mimStr);
                                    hideScalePanelLoading();
                                }
                            }
                        });
                    }
                }

                @Override
                public void cbGetRecordDataByMonth(int i, int i1) {

                }
            };
        }
        // The task is created once and keeps the first callback.
        if(playbackCgiGetRecordTask == null){
            playbackCgiGetRecordTask = new PlaybackCgiGetRecordTask(o, getRecordCallback);
        }
    }


    private void clickScaleFit(){
        ////直向、橫向，全螢幕Scale的切換
        LandScaleFitFlag = !LandScaleFitFlag;

        checkZoom(false);
        int[] FrameLayoutPadding = new int[] {
                playbackContainerMultiChannel.getPaddingLeft(), playbackContainerMultiChannel.getPaddingTop(),
                playbackContainerMultiChannel.getPaddingRight(), playbackContainerMultiChannel.getPaddingBottom()};

        // Makes resetSplitChannelLayout rebuild the child views instead of reusing them.
        MustRemoveAllViews = true;
        // 1.3333334F is a 4:3 aspect ratio. The last argument is true when the container is taller
        // than it is wide or when fit mode is off.
        resetSplitChannelLayout(playbackMultiChannel, playbackContainerWidth, playbackContainerHeight, 1.3333334F, FrameLayoutPadding, MultiChannel_Col, MultiChannel_Row, allChInfo, playbackContainerHeight>playbackContainerWidth||!LandScaleFitFlag);
        if(LandScaleFitFlag == false){
            ivSwitchScale.setImageResource(R.drawable.pb_scale_full);
        }else{
            ivSwitchScale.setImageResource(R.drawable.pb_scale_on);
        }
    }

    private void clickListHide(){
        mContext.HideFlag = !mContext.HideFlag;
        ibListHide.setImageResource(mContext.HideFlag?R.drawable.live_hd_list_show:R.drawable.live_hd_list_hide);

        // The panel size is read again 500 ms later.
        getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);
        int endWidth = mContext.sc(320);
        int unit = mContext.sc(10);
        int speed = 5;
        // 逐步送出列表寬度，直到完全收合或展開
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int i = 1;
                    // Sends one width per step, unit apart, until it reaches 0 or endWidth. For
                    // example, with endWidth 320 and unit 10, expanding sends 10, 20 … 320 (32
                    // messages) and hiding sends 310, 300 … 0.
                    while (true) {
                        int addWidth = 0;
                        if(mContext.HideFlag){
                            addWidth = Math.max(endWidth - unit * i, 0);
                        }else{
                            addWidth = Math.min(unit * i, endWidth);
                        }
                        // The width travels as the message's what value.
                        ExpandAnimatorHandler.sendEmptyMessage(addWidth);
                        if(addWidth <= 0 || addWidth >= endWidth){
                            // The scale check is only queued once, after the last step.
                            checkScaleFullHandler.sendEmptyMessageDelayed(0, 500);
                            break;
                        }
                        i++;
                        Thread.sleep(speed);
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    private void getPanelSize(){
        playbackContainerWidth = mContext.rlRightBox.getWidth();
        playbackContainerHeight = mContext.rlRightBox.getHeight();
    }

    public void StartLoadData(String playtime_, boolean resetSubChannel){
        // Each load starts over with a single library channel.
        PBLibChNum = 1;

        StartTime = playtime_;
        PlayTime = StartTime;
        CalcStartTime();
        // VideoChannel is 1-based. In multi-channel mode, or when it is 0, the label is left
        // blank.
        tvPlaybackCH.setText((isSingleChannel&&VideoChannel>0)?arrCH[VideoChannel-1]:"");//Show CH
        tvPlaybackTimePortrait.setText(StartTime);//Show Time
        tvPlaybackTimeLandscape.setText(StartTime);//Show Time
        mCtrlBtnPanel.setVisibility(View.INVISIBLE);//隱藏控制按鈕

        // A sub-channel reset also counts as a fresh start, so firstDrawFlag goes back to true.
        if(resetSubChannel) {
            firstDrawFlag = true;
            reInitParam();
        }
        setSubChannelToPBLibController(resetSubChannel);
        LOG(LL.V, "StartLoadData showLoading() firstDrawFlag = "+firstDrawFlag);
    }//end StartLoadData

    private void ReStartLoadData(String playtime_, boolean resetSubChannel){
        // The timeline is cleared before reloading so the old channel's record data is not kept.
        mCgiBase.clearTimeLineData();//to clear time line
        // Makes tmpKey differ from iKey before the load starts.
        this.tmpKey = iKey + 1;
        StartLoadData(playtime_, resetSubChannel);
    }


    //切換至下一組分割畫面
    private boolean NextCutAnimation(int action){
        // Action 25 is the rightward step. Panel codes are the cut base times 10 plus the page,
        // for example 41–44 for a 4-way split. Moving right only animates when channels exist
        // beyond the current page.
        if (action == 25){
            Log.d("BBBSSS","NextCutAnimation Right!");

            if(NVR_CUT_BASE == 4) {
                if ((NVR_CUT_PANEL == 41 && o.VideoChNum > 4) || (NVR_CUT_PANEL == 42 && o.VideoChNum > 8) || (NVR_CUT_PANEL == 43 && o.VideoChNum > 12)) {
                    Log.e("BBBSSS","NextCutAnimation Right!!! >>>>>>");
                    startMultiCutMoveAnimation(R.id.imgBtn4CH, action);
                }
            }else if(NVR_CUT_BASE == 6) {
                if ((NVR_CUT_PANEL == 61) && o.VideoChNum > 6 || (NVR_CUT_PANEL == 62 && o.VideoChNum > 12)) {
                    startMultiCutMoveAnimation(R.id.imgBtn6CH, action);
                }
            }else if(NVR_CUT_BASE == 9) {
                if (NVR_CUT_PANEL == 91 && o.VideoChNum > 9) {
                    startMultiCutMoveAnimation(R.id.imgBtn9CH, action);
                }
            }
        }
        else {
            Log.d("BBBSSS","NextCutAnimation Left!");
            if(NVR_CUT_BASE == 4) {
                if(NVR_CUT_PANEL == 44) {
                    NVR_CUT_PANEL = 42;
                }
                else if(NVR_CUT_PANEL == 43) {
                    NVR_CUT_PANEL = 41;
                }
                else if(NVR_CUT_PANEL == 42) {
                    MultiChannel_Num = 16;
                }
                else
                    return true;

                Log.e("BBBSSS","NextCutAnimation Left!!! >>>>>>");
                startMultiCutMoveAnimation(R.id.imgBtn4CH, action);
            }else if(NVR_CUT_BASE == 6) {
                if(NVR_CUT_PANEL == 63) {
                    NVR_CUT_PANEL = 61;
                }
                else if(NVR_CUT_PANEL == 62) {
                    MultiChannel_Num = 16;
                }
                else
                    return true;

                startMultiCutMoveAnimation(R.id.imgBtn6CH, action);
            }else if(NVR_CUT_BASE == 9) {
                if(NVR_CUT_PANEL != 92)
                    return true;

                startMultiCutMoveAnimation(R.id.imgBtn9CH, action);
            }
        }

        // Always reports the event as handled, even when no animation starts.
        return true;
    }

    private void startMultiCutMoveAnimation(final int imgBtn, int action) {
        Log.i("BBBSSS","000 startMultiCutMoveAnimation...");

        int destiX;
        if (action == 25){
            // The current grid slides one screen width in the swipe direction while the empty
            // container slides in from the opposite edge. Both run for 700 ms.
            destiX = screenWidth*(-1);
        }
        else {
            destiX = screenWidth;
        }

        Animation moveAnim_move = new TranslateAnimation(0, destiX, 0, 0);
        moveAnim_move.setDuration(700);
        moveAnim_move.setRepeatCount(0);
        moveAnim_move.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                StartAnimationFlag = true;
                // Input is held with SetPassAll while the slide runs, and released on end.
                SetPassAll(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                StartAnimationFlag = false;
                SetPassAll(false);
                Log.e("BBBSSS", "000 onAnimationEnd...");
                // The cut button handler runs only after the slide finishes, and rebuilds the grid
                // for the new page.
                OnClickCutButton(imgBtn);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        playbackContainerMultiChannel.startAnimation(moveAnim_move);
        int fromDestX;

        if (action == 25){
            fromDestX = screenWidth;
        }
        else {
            fromDestX = screenWidth*(-1);
        }

        Animation moveAnim2 = new TranslateAnimation(fromDestX, 0, 0, 0);//空白畫面移入
        moveAnim2.setDuration(700);
        moveAnim2.setRepeatCount(0);
        flMultiChEmptyContainer.setVisibility(View.VISIBLE);
        flMultiChEmptyContainer.startAnimation(moveAnim2);
    }

    private boolean NextChAnimation(int action, float dis){
        LOG(LL.D, "NextChAnimation...");
        int chIdx = PlaybackCgiRecordData.getChannelIndex(VideoChannel);
        if (chIdx < 0) {
            LOG(LL.E, "NextChAnimation chIndex error!!");
            return false;
        }

        int nextCh = -1;
        if (action == 25) {
            boolean hasRecord = false;
            // Walks VideoMultiChannels as a ring (past the last index wraps to 0) and stops at the
            // first entry above 0, so entries of 0 or less are skipped. The bound of length + 2
            // steps is enough to come back round to the starting slot.
            for (int i = 0; i <= PlaybackCgiRecordData.VideoMultiChannels.length + 1; i++) {
                if (chIdx == PlaybackCgiRecordData.VideoMultiChannels.length - 1) {
                    chIdx = 0;
                } else {
                    chIdx = chIdx + 1;
                }
                // selectChID holds the array index that was reached, not the channel number.
                selectChID = chIdx;
                nextCh = PlaybackCgiRecordData.VideoMultiChannels[chIdx];
                if (nextCh > 0) {
                    hasRecord = true;
                    break;
                }
            }

            if (!hasRecord) {
                return false;
            }
        } else {
            boolean hasRecord = false;
            // Same ring walk as above, going backwards: index 0 wraps to the last index.
            for (int i = 0; i <= PlaybackCgiRecordData.VideoMultiChannels.length + 1; i++) {
                if (chIdx == 0) {
                    chIdx = PlaybackCgiRecordData.VideoMultiChannels.length - 1;
                } else {
                    chIdx = chIdx - 1;
                }
                selectChID = chIdx;
                nextCh = PlaybackCgiRecordData.VideoMultiChannels[chIdx];
                if (nextCh > 0) {
                    hasRecord = true;
                    break;
                }
            }

            if (!hasRecord) {
                return false;
            }
        }

        // Landing back on the current channel, or finding no positive entry, means there is
        // nowhere to swipe to, so nothing changes.
        if (nextCh == VideoChannel || nextCh < 1) {
            return false;
        }

        hideVideoLoading();

        checkZoom(false);
        StartAnimationFlag = true;
        SetPassAll(true);

        VideoChannel = nextCh;
        AudioChannel = nextCh;

        if (showAudio) {
            if (isCheckAudioNum){
                if (AudioChannel > o.AudioChNum) {
                    ivPBAudioSwitch.setVisibility(View.INVISIBLE);
                }
            }
            PB_AudioChannelSelect();
        }

        LOG(LL.D, "NextChAnimation Loading... VideoChannel="+VideoChannel);

        // In landscape there is no swipe animation. The reload starts at once and the input flags
        // are cleared straight away, because no onAnimationEnd will clear them.
        if(portrait_mode !=true){
            ReStartLoadData(PlayTime, true);
            StartAnimationFlag = false;
            SetPassAll(false);
            return true;
            }

        float destiY = screenWidth;
        if (action == 25) {
            destiY *= (-1);
        }
        TranslateAnimation moveAnim2 = new TranslateAnimation(dis, destiY, 0, 0);//swipe移動
        moveAnim2.setDuration(700);
        moveAnim2.setRepeatCount(0);
        moveAnim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                StartAnimationFlag = true;
                // The reload starts when the slide starts, not when it ends, so loading overlaps
                // the 700 ms animation.
                ReStartLoadData(PlayTime, true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                StartAnimationFlag = false;
                SetPassAll(false);
                LOG(LL.V, "000 onAnimationEnd...");
                ivPlaybackViewEmpty.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Before the first frame is drawn, the empty placeholder is animated instead of the
        // playback view.
        if(firstDrawFlag){
            ivPlaybackViewEmpty.setVisibility(View.VISIBLE);
            ivPlaybackViewEmpty.startAnimation(moveAnim2);
        }else{
            ivPlaybackView.startAnimation(moveAnim2);
        }
        return true;
    }/////end NextChAnimation
    ///note 縮放Loading
    private void showScalePanelLoading(){
        ivScalePanelLoadingAnim.setVisibility(View.VISIBLE);
    }

    private void hideScalePanelLoading(){
        ivScalePanelLoadingAnim.setVisibility(View.GONE);
    }

    ///note Loading
    private void showVideoLoading(boolean froceReload){
        LOG(LL.V, "showVideoLoading(): StartAnimationFlag = "+StartAnimationFlag+", froceReload = "+froceReload);
        // While a swipe animation runs, the indicator is shown only when forced. A forced reload
        // also blanks every channel image.
        if(!StartAnimationFlag || froceReload) {
            VideoLoadingFlag = true;
            LOG(LL.V, "xxx LoadingAnimShow() firstDrawFlag = "+firstDrawFlag);
            LOG(LL.V, "LoadingAnimShow()... VISIBLE!");
            ivVideoLoadingAnim.setVisibility(View.VISIBLE);

            if(froceReload){
                clearAllChImage();
            }
        }
    }

    /**
     * Clears the single view and every multi-channel view. Exceptions are caught and printed, so
     * clearing never interrupts a reload.
     */
    private void clearAllChImage(){
        try{
            if(ivPlaybackView != null) {
                ivPlaybackView.setImageBitmap(null);
            }
            for(int i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length; i++){
                ImageView iv = findSubPlayView(PlaybackCgiRecordData.VideoMultiChannels[i]);
                if(iv != null){
                    iv.setImageBitmap(null);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void hideVideoLoading() {
        LOG(LL.V, "hideVideoLoading()");
        if (ivVideoLoadingAnim != null) {
            VideoLoadingFlag = false;
            ivVideoLoadingAnim.setVisibility(View.INVISIBLE);
            if (flMultiChEmptyContainer != null && flMultiChEmptyContainer.isShown()) {
                // The empty container is hidden 200 ms later, and only if it is currently shown.
                hideMultiChEmptyHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
    }

    private int playbackContainerHeight;
    private int playbackContainerWidth;
}
