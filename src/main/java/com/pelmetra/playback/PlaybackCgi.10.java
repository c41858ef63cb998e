package com.pelmetra.playback;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmetra.Animation.AnimationCallback;
import com.pelmetra.Animation.ZoomInOutAnimation;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine
{
    public static boolean IsCGIPB = true;
    public static int VideoChannel;
    public static LiveOO o;

    /****** 播放相關 ******/
    private boolean OnLoadingLibFlag;                                       // 載入函式庫時
    private ImageView ivPlaybackView;                                       // 放影像的地方
    private TextView tvPlaybackCH;
    private String PlayTime = "";                                           // 播放時間
    private boolean GoDownloadFlag = false;                                 // 按下下載鍵
    private String sTime;                                                   // 開始播放時間
    private String eTime;                                                   // 結束播放時間
    private int CGIPBCurrentPlayMode;                                       // CGI Playback 目前播放模式
    private Bitmap m_bmp;
    private int PBLibChNum = 0;
    private PlaybackCgiPBLibController PBLibController;                   // Playback 函式庫
    public String[] syncChBmp;

    /****** 標題列相關 ******/
    private boolean StartAnimationFlag;                                     // 圖像放大縮小動畫中
    private boolean isSingleChannel;                                        // 是否為單頻道模式
    private boolean isDeleteMode;
    private boolean isSelectAudioMode;
    private int selectChID;
    private RelativeLayout rlControllerSwitchContainer;
    private ImageView ivResolution;

    // 聲音
    private boolean isCheckAudioNum;
    private boolean isAudioOn;                                              // 聲音狀態
    private int AudioChannel;

    /****** 螢幕相關 ******/
    private boolean portrait_mode;
    private boolean skipReLayoutContainer;
    private FrameLayout playbackContainerSingleChannel;
    private boolean isUpdateMultiLayoutFlag;

    /****** 多頻道相關 ******/
    private FrameLayout playbackMultiChannel;
    private boolean bInitLoadingFlag; // 是否為初始loading狀態
    Handler hideMultiChEmptyHandler;

    // key,view mapping, 方便找到最上層的多頻道view的子view
    private HashMap<Integer, chInfo> allChInfo = null;              // 存放 NVR_6CUT_H、NVR_9CUT 切割圖層的資訊
    /**
     * The weights are counted in grid cells. The id serves both as the child view's id and as the
     * slot index into PlaybackCgiRecordData.VideoMultiChannels.
     */
    class chInfo {
        int xWeight;
        int yWeight;
        int id;
    }
    /**
     * This map is keyed by channel number, not by slot. findSubPlayView and
     * onClickSingleChPlayView rely on that.
     */
    private HashMap<Integer, ImageView> allChPlayView = null;       // 存放 NVR_6CUT_H、NVR_9CUT 顯示在多頻道database裡的 playView

    // 多頻道按鈕
    private ImageButton imgBtn2CH;
    private ImageButton imgBtn4CH;
    private ImageButton imgBtn6CH;
    private ImageButton imgBtn9CH;
    private ImageButton imgBtn16CH;

    /** 顯示那幾個多頻道的按鈕 */
    private void showMultiChButtons()
    {
        // Buttons appear as the channel count passes each split size. For example, 8 channels show
        // 4, 6 and 9, but not 16. Exactly 2 channels show the 2-channel button in place of 4.
        if(o.IsIPCam || o.VideoChNum < 2) {
            imgBtn4CH.setVisibility(View.INVISIBLE);
        } else if(o.IsSupportRtspPlayback) {
            if(o.VideoChNum > 2) {
                imgBtn4CH.setVisibility(View.VISIBLE);
            } else {
                imgBtn2CH.setVisibility(View.VISIBLE);
                imgBtn2CH.setImageResource(portrait_mode ? R.drawable.ch2_w: R.drawable.ch2_h_w);
                imgBtn4CH.setVisibility(View.GONE);
            }

            if(o.VideoChNum > 4) {
                imgBtn6CH.setVisibility(View.VISIBLE);
                imgBtn6CH.setImageResource(portrait_mode ? R.drawable.ch6_w: R.drawable.ch6_h_w);
            }

            if(o.VideoChNum > 6) {
                imgBtn9CH.setVisibility(View.VISIBLE);
            }

            if(o.VideoChNum > 9) {
                imgBtn16CH.setVisibility(View.VISIBLE);
            }

            // The resolution button exists only in single-channel mode. It is enabled for play
            // modes 1 and 2.
            ivResolution.setVisibility(isSingleChannel ? View.VISIBLE : View.GONE);
            if(ivResolution.getVisibility() == View.VISIBLE) {
                if(CGIPBCurrentPlayMode == 1 || CGIPBCurrentPlayMode == 2) {
                    ivResolution.setEnabled(true);
                    ivResolution.setAlpha(1f);
                }
            }
        } else {
            imgBtn4CH.setVisibility(isSingleChannel ? View.VISIBLE : View.INVISIBLE);
        }
    }

    // Library 多頻道
    private Bitmap[] arrIMG;
    private String[] arrCH;
    private Context mContext;

    /**
     * This returns null when no play view is mapped to that channel number.
     */
    private ImageView findSubPlayView(int VideoChNum) { return allChPlayView.get(VideoChNum); }

    private void showSubChannelsList(final int id)
    {
        if(PBLibController == null) return;
        ChannelSelectDialog dialog = new ChannelSelectDialog(this, R.style.ChannelSelectDialogAlert,
                o, getSelectableChannelNums(), getSelectableChannelNames(), new int[]{}, "single");
        dialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
            @Override
            public void cbGetChannelSelect(int[] chs) {
                // An empty or null selection changes nothing. Only the first chosen channel is
                // used, since the dialog runs in "single" mode.
                if (chs != null && chs.length > 0) {
                    PlaybackCgiRecordData.VideoMultiChannels[id] = chs[0];
                    if(isSingleChannel) VideoChannel = chs[0];
                    Log.d("BBB", "AAA showSubChannelsList.cbGetChannelSelect >>> showPlaybackByMode()");
                    showPlaybackByMode();

                    // 清資料
                    PlaybackCgiRecordData.clearRecordDateDataAllChannel();
                    clearEventData();
                    // 抓資料
                    Calendar calendar = PelmetraLib.getCalendar(PlayTime);
                    // Calendar.MONTH counts from 0, so 1 is added to get the month number.
                    loadDateData(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DATE), true);
                    ReStartLoadData(PlayTime, false);
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                GetChannelFlag = false;
                showLoadingDialog(false);
            }
        });

        // The screen is held in its current orientation while the dialog is open. Rotation 0 and
        // 90 map to the normal orientations, and 180 and 270 to the reverse ones. onDismiss sets
        // it back to unspecified.
        int screenOrientation = getWindowManager().getDefaultDisplay().getRotation();
        if(screenOrientation == Surface.ROTATION_0 || screenOrientation == Surface.ROTATION_90) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            else
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }
        dialog.show();
    }

    // 防止 channelSelectDialog 一直出現
    boolean GetChannelFlag;
    Handler LandscapeAddSingleChannelHandler;

    Handler showSubChannelsListHandler;

    private void addSubChanel(final int id)
    {
        // GetChannelFlag stays set until the dialog's onDismiss clears it. Until then, repeated
        // taps open no second dialog.
        if (GetChannelFlag) return;
        GetChannelFlag = true;
        showLoadingDialog(true);
        // The slot id travels as the message's what value. The loading dialog covers the 100 ms
        // wait.
        showSubChannelsListHandler.sendEmptyMessageDelayed(id, 100);
    }

    private ProgressDialog loadingDialog;
    /**
     * The dialog is built on first show and reused until it is hidden. Hiding always drops it, so
     * the next show builds a new one.
     */
    private void showLoadingDialog(boolean show)
    {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = PelmetraLib.NewProgressDialog(PlaybackCgi.this);
                loadingDialog.setMessage(getString(R.string.loading));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
            }

            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                try {
                    // dismiss can throw IllegalArgumentException when the dialog's window is no
                    // longer attached. That case is ignored.
                    loadingDialog.dismiss();
                } catch (IllegalArgumentException ire) {
                }
                loadingDialog = null;
            }
        }
    }

    private void deleteSubChanel(int idx)
    {
        // An idx past the end of VideoMultiChannels is read as channel 0.
        int chNum = idx < PlaybackCgiRecordData.VideoMultiChannels.length ? PlaybackCgiRecordData.VideoMultiChannels[idx] : 0;

        // 關聲音
        if(isAudioOn && AudioChannel == chNum) PB_AudioSwitch();

        // The view's image is cleared and its channel mapping dropped before the slot is set to 0.
        // Then the layout is rebuilt and data reloaded for the remaining channels.
        ImageView playView = findSubPlayView(chNum);
        if(playView != null) {
            playView.setImageBitmap(null);
            allChPlayView.remove(chNum);
        }
        if(isSingleChannel) {
            if(ivPlaybackView != null) { ivPlaybackView.setImageBitmap(null); }
            if(tvPlaybackCH != null) { tvPlaybackCH.setText(""); }
        }
        PlaybackCgiRecordData.VideoMultiChannels[idx] = 0;
        Log.d("BBB", "CCC deleteSubChanel() >>>  showPlaybackByMode()");
        showPlaybackByMode();

        ReStartLoadData(PlayTime, false);
    }

    private void changeAudioChanel(int idx)
    {
        int chNum = idx < PlaybackCgiRecordData.VideoMultiChannels.length ? PlaybackCgiRecordData.VideoMultiChannels[idx] : 0;
        // When audio count is checked, channels above o.AudioChNum carry no audio, so the tap is
        // ignored.
        if(isCheckAudioNum && chNum > o.AudioChNum) return;
        // Tapping the channel already heard toggles audio on or off. Any other channel becomes the
        // audio source with audio on.
        if(AudioChannel == chNum) {
            PB_AudioSwitch();
        } else {
            AudioChannel = chNum;
            isAudioOn = true;
            if(o.IsSupportRtspPlayback)
                PB_AudioChannelSelect(true);
            else
                PB_AudioChannelSelect(false);
        }
        // Each call flips audio-select mode and always leaves delete mode.
        isSelectAudioMode = !isSelectAudioMode;
        isDeleteMode = false;
        Log.d("BBB", "DDD changeAudioChanel() >>>  showPlaybackByMode()");
        showPlaybackByMode();

        // In landscape, the pan controls and the controller switch are hidden while audio select
        // is active, and shown again after.
        if(!portrait_mode) {
            if(isSelectAudioMode) {
                HideLandPan(false);
                rlControllerSwitchContainer.setVisibility(View.GONE);
            } else {
                ShowLandPan(true);
                rlControllerSwitchContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setListenOnMultiChannels()
    {
        // Each listener captures its slot id and stores it in selectChID before acting.
        for(Map.Entry<Integer,chInfo> m : allChInfo.entrySet()) {
            final int id = m.getValue().id;
            View v = playbackMultiChannel.findViewById(id);
            if(v != null) {
                ImageView imgAddCh = (ImageView) v.findViewById(R.id.imgAddCh);
                if (imgAddCh != null) {
                    imgAddCh.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectChID = id;
                            addSubChanel(id);
                        }
                    });
                }

                FrameLayout frAdd = (FrameLayout) v.findViewById(R.id.frAdd);
                frAdd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        selectChID = id;
                        if (o.IsSupportRtspPlayback) {
                            return OnTouchMultiCutView(v, event);
                        } else {
                            // onTouch fires for every event of a gesture. StartAnimationFlag, set
                            // when the zoom starts, stops later events from starting another zoom.
                            if (StartAnimationFlag) return false;
                            onClickSingleChPlayView(v);
                        }
                        return true;
                    }
                });

                ImageView imgDeleteCh = (ImageView) v.findViewById(R.id.imgDeleteCh);
                imgDeleteCh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = id;
                        deleteSubChanel(id);
                    }
                });

                FrameLayout frDelete = (FrameLayout) v.findViewById(R.id.frDelete);
                frDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = id;
                        deleteSubChanel(id);
                    }
                });

                ImageView imgSelAudio = (ImageView) v.findViewById(R.id.imgSelAudio);
                imgSelAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = id;
                        changeAudioChanel(id);
                    }
                });

                FrameLayout frAudio = (FrameLayout) v.findViewById(R.id.frAudio);
                frAudio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectChID = id;
                        changeAudioChanel(id);
                    }
                });

                ImageView chPlayView = (ImageView) v.findViewById(R.id.imgChPlayView);
                if (chPlayView != null) {
                    chPlayView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            selectChID = id;
                            if (o.IsSupportRtspPlayback) {
                                return OnTouchMultiCutView(v, event);
                            } else {
                                if (StartAnimationFlag) return false;
                                onClickSingleChPlayView(v);
                            }
                            return true;
                        }
                    });
                }
            }
        }
    }

    public void onClickSingleChPlayView(View v)
    {
        // The touched view is matched back to its channel number through allChPlayView. Only the
        // first match is used.
        for(Map.Entry<Integer, ImageView> m : allChPlayView.entrySet()) {
            int type = m.getKey();
            ImageView view = m.getValue();
            if(view.equals(v)) {
                VideoChannel = type;
                if(VideoChannel > 0) {
                    tvPlaybackCH.setText(arrCH[VideoChannel - 1]); // 頻道轉成 Title
                } else {
                    tvPlaybackCH.setText("");
                }
                AudioChannel = type;
                // Audio follows the chosen channel. If that channel has no audio, audio is
                // switched off instead.
                if(isCheckAudioNum && isAudioOn && AudioChannel > o.AudioChNum) {
                    PB_AudioSwitch();
                } else {
                    PB_AudioChannelSelect(false);
                }
                // Any failure while fetching the frame is ignored, so the zoom still runs. m_bmp
                // may then stay null.
                try {
                    BitmapDrawable bitmap = (BitmapDrawable)view.getDrawable();
                    bitmap.getBitmap();
                    m_bmp = null;
                    if(o.IsSupportRtspPlayback) {
                        // Reads of a channel's bitmap lock that channel's entry in syncChBmp.
                        // VideoChannel must be 1 or more here.
                        synchronized (syncChBmp[VideoChannel-1]) {
                            m_bmp = PBLibController.getChannelBmp(VideoChannel);
                        }
                    } else {
                        initImageSize();
                    }
                    if(ivPlaybackView != null)
                        ivPlaybackView.setImageBitmap(m_bmp);
                } catch (Exception e) {}

                View detailView = (View) view.getParent();
                ZoomInOutAnimation animation = new ZoomInOutAnimation(detailView, playbackContainerSingleChannel);
                // With a frame available, the zoom ends at the frame's aspect ratio. Otherwise the
                // animation keeps its default.
                if(m_bmp != null) {
                    animation.setImageAspectRatio(m_bmp.getWidth(), m_bmp.getHeight());
                }
                animation.setDuration(300);
                animation.setCallback(new AnimationCallback() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The mode switches to single channel when the zoom starts. Non-RTSP
                        // devices reload data at that point, while RTSP devices reload when it
                        // ends.
                        StartAnimationFlag = true;
                        isSingleChannel = true;
                        Log.d("BBB", "EEE chPlayView() >>>  showPlaybackByMode()");
                        showPlaybackByMode();
                        if (!o.IsSupportRtspPlayback) {
                            ReStartLoadData(PlayTime, false);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        StartAnimationFlag = false;
                        if (!portrait_mode) {
                            // In landscape, the single-channel view is handed to
                            // LandscapeAddSingleChannelHandler once the zoom ends.
                            LandscapeAddSingleChannelHandler.sendEmptyMessage(0);
                        }

                        if (o.IsSupportRtspPlayback) {
                            Bitmap bmp = null;
                            synchronized (syncChBmp[VideoChannel-1]) {
                                bmp = PBLibController.getChannelBmp(VideoChannel);
                            }
                            if (bmp != null) {
                                ivPlaybackView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            } else {
                                showVideoLoading(false);
                            }

                            // Inside this branch IsSupportRtspPlayback is true, so false is always
                            // passed here.
                            ReStartLoadData(PlayTime, !o.IsSupportRtspPlayback);
                        }
                    }
                });
                animation.animateFromDestination();
                break;
            }
        }
    }

    private int NVR_CUT_BASE = 4;

    /**
     * This sizes the grid the same way as getSplitChannelLayout. It only updates the layout params
     * of slot views already inside v, found by id.
     */
    private void resetSplitChannelLayout(View v, int w, int h, float whRatio, int[] padding
            , int colCount, int lineCount, HashMap<Integer, chInfo> allChInfo, boolean isResize)
    {
        // 在這個範圍內生成格子
        if(v == null) return;
        // padding is read as left, top, right, bottom. Indexes 0 and 2 reduce the width, and 1 and
        // 3 reduce the height.
        int contentWidth  = w - padding[0] - padding[2];
        int contentHeight = h - padding[1] - padding[3];
        // This is the aspect ratio of the whole grid: one cell's width/height ratio times columns
        // over rows. For example, whRatio 16/9 in a 3x3 grid gives about 1.78, and in a 2x1 grid
        // about 3.56.
        float ratio = (whRatio * colCount) / lineCount;
        int width;
        int height;

        // When the area is taller than wide, the grid keeps its ratio only while resizing. If
        // ratio is wider than the area, the width is the limit and the height shrinks. Otherwise
        // the height is the limit.
        if(contentHeight > contentWidth) {
            if(isResize) {
                if(ratio > ((float)contentWidth/(float)contentHeight)) {
                    width = contentWidth;
                    height = (int) (width / ratio);
                } else {
                    height = contentHeight;
                    width = (int) (height * ratio);
                }
            } else {
                width  = contentWidth;
                height = contentHeight;
            }
        } else {
            // && binds before ||. The grid is fitted to its ratio when resizing, or in portrait
            // mode unless NVR_CUT_BASE is 6. Otherwise it fills the whole content area.
            if(portrait_mode && NVR_CUT_BASE != 6 || isResize) {
                if(ratio > ((float)contentWidth/(float)contentHeight)) {
                    width = contentWidth;
                    height = (int) (width / ratio);
                } else {
                    height = contentHeight;
                    width = (int) (height * ratio);
                }
            } else {
                width  = contentWidth;
                height = contentHeight;

            }
        }

        FrameLayout.LayoutParams frParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);

        float size = width/(float)colCount;
        float lineSize = height/(float)lineCount;

        v.setLayoutParams(frParams);

        for(Map.Entry<Integer,chInfo> m : allChInfo.entrySet()) {
            int p = m.getKey();
            chInfo info = m.getValue();

            int w1 = info.xWeight;
            int h1 = info.yWeight;

            // The map key is the grid position, counted row by row. For example, with colCount 3
            // and lineCount 3, key 7 gives x = 1 and y = 2, so the cell's margin is (size, 2 *
            // lineSize). The cell spans xWeight columns and yWeight rows.
            int x = p % colCount; // 所在位子
            int y = p / colCount; // 所在位子
            int y1 = y % lineCount; // 新增用

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (size * w1), (int) (lineSize * h1));
            params.setMargins((int)(size*x), (int)(lineSize*y1), 0, 0);
            // Slots without a matching child view are left alone.
            View vv = v.findViewById(info.id);
            if(vv != null) vv.setLayoutParams(params);
        }
    }

    /**
     * This builds a new container at the fitted size and inflates layoutId once for each slot in
     * allChInfo.
     */
    private FrameLayout getSplitChannelLayout(int layoutId, int w, int h, float whRatio, int[] padding
            , int colCount, int lineCount, HashMap<Integer, chInfo> allChInfo, boolean isResize)
    {
        // 在這個範圍內生成格子
        int contentWidth  = w - padding[0] - padding[2];
        int contentHeight = h - padding[1] - padding[3];
        float ratio = (whRatio * colCount) / lineCount;
        int width;
        int height;

        if(contentHeight > contentWidth) {
            if(isResize) {
                if(ratio > ((float)contentWidth/(float)contentHeight)) {
                    width = contentWidth;
                    height = (int) (width / ratio);
                } else {
                    height = contentHeight;
                    width = (int) (height * ratio);
                }
            } else {
                width  = contentWidth;
                height = contentHeight;
            }
        } else {
            if(portrait_mode && NVR_CUT_BASE != 6 || isResize) {
                if(ratio > ((float)contentWidth/(float)contentHeight)) {
                    width = contentWidth;
                    height = (int) (width / ratio);
                } else {
                    height = contentHeight;
                    width = (int) (height * ratio);
                }
            } else {
                width  = contentWidth;
                height = contentHeight;

            }
        }

        FrameLayout.LayoutParams frParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);

        float size = width/(float)colCount;
        float lineSize = height/(float)lineCount;
        FrameLayout mFr = new FrameLayout(mContext);
        mFr.setLayoutParams(frParams);
        mFr.setBackgroundResource(R.drawable.bg_pb_image);

        for(Map.Entry<Integer,chInfo> m : allChInfo.entrySet()) {
            int p = m.getKey();
            chInfo info = m.getValue();

            int w1 = info.xWeight;
            int h1 = info.yWeight;

            int x = p % colCount; // 所在位子
            int y = p / colCount; // 所在位子
            int y1 = y % lineCount; // 新增用

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (size * w1), (int) (lineSize * h1));
            params.setMargins((int)(size*x), (int)(lineSize*y1), 0, 0);

            View v = getLayoutInflater().inflate(layoutId, null);
            v.setId(info.id);
            if (layoutId == R.layout.device_pb_ch_item_empty) {
                // Slot values are channel numbers starting at 1, and 0 marks an empty slot. So a
                // filled slot shows the thumbnail at arrIMG[channel - 1].
                if(PlaybackCgiRecordData.VideoMultiChannels[info.id] > 0 && info.id < arrIMG.length) {
                    ImageView ivChItemEmpty = (ImageView) v.findViewById(R.id.ivChItemEmpty);
                    if (ivChItemEmpty != null) {
                        ivChItemEmpty.setVisibility(View.VISIBLE);
                        int imgId = PlaybackCgiRecordData.VideoMultiChannels[info.id];
                        Bitmap bmp = arrIMG[imgId - 1];
                        if (bmp != null) ivChItemEmpty.setImageBitmap(bmp);
                    }
                }
            }
            mFr.addView(v, params);
        }

        return mFr;
    }

    /**
     * 取得要播放的頻道號碼
     */
    private String getSubChannel()
    {
        String temp = null;
        if(isSingleChannel) {
            if(VideoChannel > 0) {
                tvPlaybackCH.setText(arrCH[VideoChannel - 1]); // 頻道轉成 Title
                temp = "" + VideoChannel;
            } else {
                tvPlaybackCH.setText("");
            }
        } else {
            temp = PlaybackCgiRecordData.getSubChannel();
        }
        return temp;
    }

    /**
     * 將要播放的頻道設定給 Playback 函式庫
     */
    private void setSubChannelToPBLibController(boolean showLoading)
    {
        String temp = getSubChannel();

        // With RTSP and no channel, nothing is sent to the library. Only the initial-loading state
        // ends.
        if (o.IsSupportRtspPlayback && temp == null) {
            if (bInitLoadingFlag) bInitLoadingFlag = false;
            return;
        }

        // In CGI playback, the multi-channel layout is always refreshed.
        if ( IsCGIPB )
            isUpdateMultiLayoutFlag = true;

        String fineTune = getRtspFineTune2(temp);
        // An empty fine-tune string means there is nothing to play. Only the loading state and
        // layout are updated.
        if(fineTune != null && fineTune.length() > 0) {
            if(isUpdateMultiLayoutFlag) {
                // A delay of 0 posts the hide to run after this call returns.
                hideMultiChEmptyHandler.sendEmptyMessageDelayed(0, 0);
                updatePlaybackContainerMultiChannelLayout();
            }

            OnLoadingLibFlag = true;

            PBLibController.setVideoSubChannel(PBLibChNum, fineTune, sTime, eTime, showLoading);
            if(temp != null) {
                if (!GoDownloadFlag) {
                    showVideoLoading(showLoading);
                    if(!portrait_mode && !skipReLayoutContainer) {
                        getScreenOrientation();
                    }
                }
            } else {
                hideVideoLoading();
            }
        } else {
            if (bInitLoadingFlag) bInitLoadingFlag = false;

            if ( IsCGIPB ) {
                hideMultiChEmptyHandler.sendEmptyMessageDelayed(0, 0);
                updatePlaybackContainerMultiChannelLayout();
            }
        }
    }
}
