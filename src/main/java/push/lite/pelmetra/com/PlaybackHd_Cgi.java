package push.lite.pelmetra.com;

import static push.lite.pelmetra.com.TypeDefine.LL.I;
import static push.lite.pelmetra.com.TypeDefine.LL.V;
import static push.lite.pelmetra.com.TypeDefine.LL.W;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.pelmetra.playback.PlaybackCgiDownload;
import com.pelmetra.playback.PlaybackCgiPBLibController;
import com.pelmetra.playback.PlaybackCgiRecordData;
import com.pelmetra.playback.PlaybackScalePanel;
import java.util.Calendar;
import java.util.HashMap;

/*
 * Playback screen controller for CGI playback: wires up the views, handlers,
 * touch handling and playback-library callbacks.
 */
public class PlaybackHd_Cgi implements TypeDefine {
    private boolean IsCGIPB = true;

    private String TAG = "kPlaybackCGI";
    private boolean keepPbStatus = false;

    private int PlayMode = 0; 														//播放速度狀態

    private String PlayTime="";
    private boolean firstDrawFlag = true;

    private boolean GoDownloadFlag = false;

    private boolean TouchingBarFlag = false;

    private boolean canPbControllerAnimation = true;

    private final int CB_VIDEO_SUB_CHANNEL = 0x3E9;
    private final int CB_AUDIO_CHANNEL = 0x3EA;
    private final int CB_AUDIO_SWITCH = 0x3EB;
    private final int CB_PAUSE = 0x3EC;
    private final int CB_STOP = 0x3ED;
    private final int CB_PLAY = 0x3EE;
    private final int CB_PLAY_FAST = 0x3EF;
    private final int CB_PLAY_REWIND = 0x3F0;
    private final int CB_PLAY_SEEK = 0x3F1;
    private final int CB_TERMINATION = 0x3F2;

    private boolean showAudio = false;
    private boolean isCheckAudioNum = false;

    private int selectChID = 0;

    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    // touch mode: 0 = none, 1 = drag, 2 = zoom
    private int mode = 0;
    private PointF prev = new PointF();
    private PointF mid = new PointF();
    private float dist = 1f;

    int screenHeight = 0;
    int screenWidth = 0;
    private boolean portrait_mode = true;
    private boolean firstInitImageSize = true;

    private boolean trySearchIP_Flag = true;
    private boolean Cloud401TryFlag = true;

    private boolean OnLoadingLibFlag = true;
    private boolean VideoLoadingFlag = true;
    private CloudGetDevAccTask cloudGetDevAccTask;

    private LiveAudio mLiveAudio;
    private int audio_add_index=0;
    private int audio_get_index=0;
    private int audio_old_index=-1;
    private byte[][] AudioData = new byte[3][];
    private boolean PlayAudioFlag=false;

    private boolean IsPaused=false;
    private boolean IsStop=false;

    private boolean LongClickFlag=false;
    private boolean isAudioOn = false;

    private int AudioChannel=0;

    private int CGIPBCurrentPlayMode= 0;

    private boolean IsDownloadEnd = false;
    private boolean IsNeedSave = false;
    private String DownloadFilename = "";
    private int EXP_INDEX = 0;

    private boolean StartAnimationFlag = false;

    private int playbackContainerHeight = 0;
    private int playbackContainerWidth = 0;

    private boolean isDeleteMode = false;
    private boolean isSelectAudioMode = false;

    private boolean isSingleChannel = false;

    private RelativeLayout rlControllerSwitchContainer;
    private RelativeLayout rlPbController;
    private LinearLayout llPbControllerContainer;
    private ImageView imgPbControllerSwitch;
    private LinearLayout mCtrlBtnPanel;
    private ImageView ivEvEnableBtn;
    private Bitmap m_bmp;

    private HashMap<Integer, chInfo> allChInfo = new HashMap<>();

    private HashMap<Integer, ImageView> allChPlayView = new HashMap<>();


    private FrameLayout playbackContainerSingleChannel;
    private FrameLayout playbackContainerLandscape;
    private ImageButton imgBtn4CH;
    private ImageButton imgBtn6CH;
    private ImageButton imgBtn9CH;

    private static boolean LandScaleFitFlag = true;

    private ImageButton ibListHide;

    private int dateYY = 0;
    private int dateMM = 0;
    private int dateDD = 0;
    private int newHH = 0;
    private int newMM = 0;
    private int newSS = 0;
    public static String StartTime;

    private String GRACE_LOG_TAG = "grace_PlaybackCgi";

    public PlaybackHd mContext;
    public PlaybackHd_CgiBase mCgiBase;
    private LiveOO o;
    private int VideoChannel;
    private int SelectedIndex;
    private String SDCardDir;

    private DisplayMetrics dm;
    private float scale;

    private RelativeLayout rlPlaybackHeader;
    private RelativeLayout rlPlaybackStatus;

    private TextView tvPlaybackViewTitle;
    private RelativeLayout rlPlaybackTimeStatusPortrait;
    private LinearLayout llPlaybackTimeStatusLandscape;
    private TextView tvPlaybackTimePortrait;
    private TextView tvPlaybackTimeLandscape;

    private ImageView ivPbStatusPortrait;
    private ImageView ivPbStatusLandscape;

    private TextView tvPlaybackCH;

    private ImageView ivPBAudioSwitch;
    private ImageView ivPBAudioSelector;

    private ImageView ivPlaybackView;
    private ImageView ivPlaybackViewEmpty;
    private ImageView ivVideoLoadingAnim;

    private ImageView ivScalePanelLoadingAnim;

    /**
     * msg.what carries the new left box width, not a message code.
     */
    private Handler ExpandAnimatorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mContext.updateLeftBoxWidth(msg.what);
            super.handleMessage(msg);
        }
    };

    /**
     * LandScaleFitFlag is static, so this toggle carries over to later instances. It is flipped
     * before clickScaleFit() and the margin update that depend on it.
     */
    private Handler checkScaleFullHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LandScaleFitFlag = !LandScaleFitFlag;
            clickScaleFit();
            tunePlaybackViewMargin();
            super.handleMessage(msg);
        }
    };

    private Handler getPanelSizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getPanelSize();
            super.handleMessage(msg);
        }
    };

    /**
     * Expects the hosting Context to be a PlaybackHd; any other Context fails this cast.
     */
    public PlaybackHd_Cgi(Context context) {
        mContext = (PlaybackHd) context;
        mCgiBase = new PlaybackHd_CgiBase(context, this);

        // Keeps the screen on for as long as this playback window is shown.
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        o = mContext.o;
        VideoChannel = PlaybackHd.VideoChannel;
        SelectedIndex = PlaybackHd.SelectedIndex;
        IsCGIPB = PlaybackHd.IsCGIPB;

        SDCardDir = PelmetraLib.getRootDir(context);

        // StartTime is static, so the default of five minutes before the current time is set only
        // once and then carries over to later instances.
        if (StartTime == null) {
            StartTime = PelmetraLib.addMinute(PelmetraLib.getCurrentTime(), -5);
        }

        // CGI playback always downloads into the same temp.avc. Otherwise the file name is built
        // from StartTime with "/" and ":" removed and spaces turned into "_", followed by "_", the
        // video channel, "_", the backup index and ".avc".
        if (IsCGIPB) {
            DownloadFilename = PelmetraLib.getFolderPath(mContext, "action=EagleEyes")
                    + "/temp.avc";
        } else {
            String AVname = StartTime.replace("/", "").replace(":", "")
                    .replace(" ", "_");

            String exp = "";
            int EXP = chkEagleEyesBackupDir(AVname);
            // A backup index of -1 finishes the screen.
            if (EXP == -1)
                finish();

            exp = AVname + "_" + VideoChannel + "_" + PelmetraLib.getOneStr(EXP)
                    + ".avc";
            DownloadFilename = PelmetraLib.getFolderPath(mContext, "action=backup")
                    + "/" + exp;

            LOG(W, "bKeepFile=1, DownloadFilename=" + DownloadFilename);
        }

        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageButton ibFinish = (ImageButton) findViewById(R.id.ibFinish);
        ibFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FrameLayout scale_panel_container = (FrameLayout) findViewById(R.id.scale_panel_container);
        PlaybackScalePanel m_ScalePanel = (PlaybackScalePanel) findViewById(R.id.scalePanel);
        // The listener returns false so the scale panel still gets the touch; it only brings the
        // landscape controller back on down or move.
        mCgiBase.setScalePanelView(scale_panel_container, m_ScalePanel, new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    ShowLandPan(true);
                }
                return false;
            }
        });

        ImageView ivTimeUnit = (ImageView) findViewById(R.id.ivTimeUnit);
        mCgiBase.setTimeUnit(ivTimeUnit);

        dm = mContext.getResources().getDisplayMetrics();
        scale = dm.density;

        LOG(V, "===== IsCGIPB = " + IsCGIPB + " =====");

        rlPlaybackHeader = (RelativeLayout) findViewById(R.id.rlPlaybackHeader);
        rlPlaybackStatus = (RelativeLayout) findViewById(R.id.rlPlaybackStatus);

        tvPlaybackViewTitle = (TextView) findViewById(R.id.tvPlaybackViewTitle);
        tvPlaybackViewTitle.setText(o.Title);
        rlPlaybackTimeStatusPortrait = (RelativeLayout) findViewById(R.id.rlPlaybackTimeStatusPortrait);
        llPlaybackTimeStatusLandscape = (LinearLayout) findViewById(R.id.llPlaybackTimeStatusLandscape);
        tvPlaybackTimePortrait = (TextView) findViewById(R.id.tvPlaybackTimePortrait);
        tvPlaybackTimeLandscape = (TextView) findViewById(R.id.tvPlaybackTimeLandscape);
        ivPbStatusPortrait = (ImageView) findViewById(R.id.ivPbStatusPortrait);
        ivPbStatusLandscape = (ImageView) findViewById(R.id.ivPbStatusLandscape);

        tvPlaybackCH = (TextView) findViewById(R.id.tvPlaybackCH);
        LOG(V, "o.VideoChNum = " + o.VideoChNum);
        // The channel label is hidden when the device reports one video channel or fewer.
        if (o.VideoChNum <= 1) {
            tvPlaybackCH.setVisibility(View.INVISIBLE);
        }
        setArrCHTitle();

        ivPBAudioSwitch = (ImageView) findViewById(R.id.ivPBAudioSwitch);
        ivPBAudioSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PB_AudioSwitch();
            }
        });

        ivPBAudioSelector = (ImageView) findViewById(R.id.ivPBAudioSelector);
        ivPBAudioSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Audio-select mode and delete mode exclude each other: turning one on always
                // turns the other off. In landscape the controller panel is hidden while either
                // mode is active.
                isSelectAudioMode = !isSelectAudioMode;
                isDeleteMode = false;
                showPlaybackByMode();

                if (!portrait_mode) {
                    if (isSelectAudioMode) {
                        HideLandPan(false);
                        rlControllerSwitchContainer.setVisibility(View.GONE);
                    } else {
                        ShowLandPan(true);
                        rlControllerSwitchContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ivPlaybackView = (ImageView) findViewById(R.id.ivPlaybackView);
        ivPlaybackView.setOnTouchListener(touchView);

        ivPlaybackViewEmpty = (ImageView) findViewById(R.id.ivPlaybackViewEmpty);

        ivVideoLoadingAnim = (ImageView) findViewById(R.id.ivLoadingAnim);
        AnimationDrawable frameAnimation = (AnimationDrawable) ivVideoLoadingAnim.getDrawable();
        frameAnimation.start();

        ivScalePanelLoadingAnim = (ImageView) findViewById(R.id.ivScalePanelLoadingAnim);
        AnimationDrawable frameAnimation2 = (AnimationDrawable) ivScalePanelLoadingAnim.getDrawable();
        frameAnimation2.start();

        // Cloud devices never get the LAN broadcast IP retry for error -18.
        if (o.IsCloud) {
            trySearchIP_Flag = false;
        }

        ibListHide = (ImageButton) findViewById(R.id.ibListHide);
        ibListHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListHide();
            }
        });

        imgBtn4CH = (ImageButton) findViewById(R.id.imgBtn4CH);
        imgBtn4CH.setOnClickListener(clickPlaybackButton);
        imgBtn6CH = (ImageButton) findViewById(R.id.imgBtn6CH);
        imgBtn6CH.setOnClickListener(clickPlaybackButton);
        imgBtn9CH = (ImageButton) findViewById(R.id.imgBtn9CH);
        imgBtn9CH.setOnClickListener(clickPlaybackButton);
        imgBtn16CH = (ImageButton) findViewById(R.id.imgBtn16CH);
        imgBtn16CH.setOnClickListener(clickPlaybackButton);

        imgBtnDeleteCH = (ImageButton) findViewById(R.id.imgBtnDeleteCH);
        imgBtnDeleteCH.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDeleteMode = !isDeleteMode;
                isSelectAudioMode = false;
                showPlaybackByMode();

                if (!portrait_mode) {
                    if (isDeleteMode) {
                        HideLandPan(false);
                        rlControllerSwitchContainer.setVisibility(View.GONE);
                    } else {
                        ShowLandPan(true);
                        rlControllerSwitchContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        ivSwitchScale = (ImageView) findViewById(R.id.ivSwitchScale);
        ivSwitchScale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickScaleFit();
            }
        });

        frSingleChannelAdd = (FrameLayout) findViewById(R.id.frSingleChannelAdd);
        frSingleChannelAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectChID of -1 means no channel is selected, so the tap is ignored.
                if (selectChID > -1)
                    addSubChanel(selectChID);
            }
        });
        imgSingleChannelAdd = (ImageView) findViewById(R.id.imgSingleChannelAdd);
        imgSingleChannelAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectChID > -1)
                    addSubChanel(selectChID);
            }
        });

        frSingleChannelDelete = (FrameLayout) findViewById(R.id.frSingleChannelDelete);
        frSingleChannelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectChID > -1) {
                    // The video channel is reset to 0 before the sub channel is removed.
                    VideoChannel = 0;
                    deleteSubChanel(selectChID);
                }
            }
        });
        imgSingleChannelDelete = (ImageView) findViewById(R.id.imgSingleChannelDelete);
        imgSingleChannelDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectChID > -1) {
                    VideoChannel = 0;
                    deleteSubChanel(selectChID);
                }
            }
        });

        setChInfo();
        setMultiChListener();

        // A sub channel count of 0 or 1 both count as single-channel.
        if (PlaybackCgiRecordData.getSubChannelNumbers() > 1) {
            isSingleChannel = false;
        } else if (PlaybackCgiRecordData.getSubChannelNumbers() == 1) {
            isSingleChannel = true;
        } else {
            isSingleChannel = true;
        }

        LOG(V, "isSingleChannel = " + isSingleChannel);

        // In single-channel mode the first recorded sub channel becomes the video channel, and
        // audio always follows it.
        if (isSingleChannel) {
            if (PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > 0) {
                VideoChannel = PlaybackCgiRecordData.VideoMultiChannels[0];
            }
            AudioChannel = VideoChannel;
        }

        Log.d("BBB", "III onCreate >>>  showPlaybackByMode()");

        showPlaybackByMode();
        PrepareTimerBarPanel();

        getScreenOrientation();
        tunePlaybackViewMargin();

        PBLibTaskHandler = new Handler();
        CgiGetRecordTaskHandler = new Handler();
        preParePBLibCallback();
        prePareGetRecordCallback();

        // Multi-channel layouts apply scale-fit once at start.
        if (!isSingleChannel) {
            clickScaleFit();
        }
    }

    Handler hideMultiChEmptyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            flMultiChEmptyContainer.setVisibility(View.INVISIBLE);
        }
    };

    private FrameLayout flMultiChEmptyContainer;

    /**
     * msg.what carries the string resource id of the alert text. Every error also drops the play
     * status back to stopped (PlayMode 0).
     */
    Handler showErrToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideVideoLoading();
            mCtrlBtnPanel.setVisibility(View.INVISIBLE);

            PelmetraLib.showAlarmDialog(mContext, R.string.alert, msg.what);

            PlayMode = 0;
            showPbStatusBySpeed(PlayMode, false);

            super.handleMessage(msg);
        }
    };

    /**
     * what=1 hides and what=2 shows the landscape controller, both only in landscape; what=3 ends
     * keepPbStatus.
     */
    Handler poHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (!portrait_mode) {
                        boolean b = false;
                        try {
                            // msg.obj is expected to be a Boolean; if the cast fails, b stays
                            // false.
                            b = (Boolean) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HideLandPan(b);
                    }
                    break;
                case 2:
                    LOG(V, "ShowLandPan() -> go show!!!");
                    if (!portrait_mode) {

                        llPbControllerContainer.setAlpha(0.85f);
                        rlPlaybackStatus.setAlpha(0.85f);
                        imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_down);

                        // While a controller animation is still running, the show request is
                        // re-posted every 300 ms until the animation can start. The animation
                        // itself takes 200 ms.
                        if (canPbControllerAnimation) {
                            if (!(rlPbController.getVisibility() == View.VISIBLE)) {
                                canPbControllerAnimation = false;
                                rlPlaybackStatus.setVisibility(View.VISIBLE);
                                ShowLandPanWithAnimation((int) (0.2 * 1000));
                            }
                        } else {
                            Message message = new Message();
                            message.what = 2;
                            poHandler.sendMessageDelayed(message, (long) (0.3 * 1000));
                        }
                    } else {
                        // In portrait the controller is always fully visible and opaque, with no
                        // animation.
                        rlPbController.setVisibility(View.VISIBLE);
                        rlPlaybackStatus.setVisibility(View.VISIBLE);
                        rlPlaybackStatus.setAlpha(1f);
                        llPbControllerContainer.setAlpha(1f);
                    }
                    break;
                case 3:
                    keepPbStatus = false;
                    // Restores the status icon to the speed the library reports, in case it was
                    // held on another state.
                    if (PlayMode != CGIPBCurrentPlayMode) {
                        showPbStatusBySpeed(CGIPBCurrentPlayMode, false);
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * AudioData is a three-slot ring. Each message plays the slot at audio_get_index, releases the
     * slot played before it and advances the index modulo 3. For example, get index 2 plays slot
     * 2, nulls the previous slot and wraps to 0. audio_old_index of -1 means nothing has been
     * played yet.
     */
    private Handler handlerPBAudio = new Handler() {
        public void handleMessage(Message msg) {
            // An empty slot means no data has arrived yet, so the message is skipped and the index
            // does not move.
            if ((PlayAudioFlag) && AudioData[audio_get_index] != null) {
                LOG(V, "mLiveAudio.playAudio => " + audio_get_index + " " + msg.what);

                if (audio_old_index != -1) {
                    AudioData[audio_old_index] = null;
                }

                audio_old_index = audio_get_index;
                audio_get_index = (audio_get_index + 1) % 3; 											//最大為3(0,1,2)

                mLiveAudio.playAudio(AudioData[audio_old_index], msg.what);
            }
        }
    };

    /**
     * All frame and status messages are dropped while the start animation runs or once
     * mContext.mCgi is null.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (StartAnimationFlag) {
                return;
            }

            if (mContext.mCgi == null) {
                LOG(W, "handleMessage(" + msg.what + ") ---> Drop!!!  mContext.mCgi==null");
                return;
            }

            switch (msg.what) {
                case 899: 																			//UPDATE_IMAGE_MULTICH_MSG
                    int channel = msg.arg1;
                    Bitmap tmpBMP = (Bitmap) msg.obj;

                    if ((tmpBMP == null) || (StartAnimationFlag)) {
                        break;
                    }

                    // Frames that arrive while the library is still loading are discarded.
                    if (OnLoadingLibFlag) {
                        break;
                    }

                    // On the first frame, non-CGI playback sets the status to playing (1). CGI
                    // playback leaves it to the library callbacks.
                    if (firstDrawFlag) {
                        LOG(V, "UPDATE_IMAGE_MULTICH_MSG First");
                        if (!IsCGIPB) {
                            PlayMode = 1;
                            showPbStatusBySpeed(PlayMode, false);

                        }
                        firstDrawFlag = false;
                    }

                    ImageView subPlayView = findSubPlayView(channel);
                    // A stopped player keeps its last image instead of taking late frames.
                    if (subPlayView != null && !IsStop) {
                        subPlayView.setImageBitmap(tmpBMP);
                        tmpBMP = null;
                    }

                    // The enable button belongs to single-channel view, so any multi-channel frame
                    // hides it.
                    if (ivEvEnableBtn.isShown() && !isSingleChannel) {
                        ivEvEnableBtn.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 890: 																			//UPDATE_IMAGE_MSG: Refresh the ImageView(UI)
                    if (m_bmp == null || StartAnimationFlag) {    									//Video data not render yet
                        LOG(W, "UPDATE_IMAGE_MSG no draw!!! because, m_bmp==null is " + (m_bmp == null));
                        break;
                    }
                    if (OnLoadingLibFlag) {
                        break;
                    }
                    // The first frame sizes the image view and then starts the reveal animation.
                    // firstDrawFlag is cleared before the animation runs.
                    if (firstDrawFlag) {
                        if (!IsCGIPB) {
                            PlayMode = 1;
                            showPbStatusBySpeed(PlayMode, false);
                        }
                        initImageSize();
                        LOG(V, "UPDATE_IMAGE_MSG WavePbViewAnimation() ->" + firstDrawFlag);
                        firstDrawFlag = false;
                        WavePbViewAnimation();
                    }

                    if (!IsStop) {
                        ivPlaybackView.setImageBitmap(OnLoadingLibFlag ? null : m_bmp);
                    }

                    // The button appears only in single-channel view and only when the library
                    // supports the video type.
                    if (!ivEvEnableBtn.isShown() && isSingleChannel && PBLibController.isSupportVideoType()) {
                        ivEvEnableBtn.setVisibility(View.VISIBLE);
                    }

                    break;

                case 888: //Video rendered into Surface(like start telling the time)
                    // The time display is not updated until the first frame has been drawn and
                    // loading has finished.
                    if (firstDrawFlag || OnLoadingLibFlag) {
                        break;
                    }
                    String today = (String) msg.obj;
                    // Repeated timestamps are ignored, and the time is not overwritten while the
                    // user is dragging the time bar.
                    if ((!PlayTime.equals(today)) && (!TouchingBarFlag)) {
                        PlayTime = today;

                        LOG(V, "m_handler PlayTime = " + PlayTime);

                        tvPlaybackTimePortrait.setText(today);
                        tvPlaybackTimeLandscape.setText(today);

                        Calendar tmpC = PelmetraLib.getCalendar(PlayTime);
                        mCgiBase.setScrollToTime(tmpC);
                        // For today's date, missing bar data at the current position triggers a
                        // reload of that day. The + 1 is needed because Calendar.MONTH counts from
                        // 0.
                        if (PlaybackHd_CgiBase.isToday(tmpC.getTime())) {
                            if (!mCgiBase.hasDataAtCurrentTime()) {
                                loadDateData(tmpC.get(Calendar.YEAR), tmpC.get(Calendar.MONTH) + 1, tmpC.get(Calendar.DAY_OF_MONTH), true);
                            }
                        }

                    }
                    break;

                case 895:
                    reinitImageSize();
                    break;
                case 891:
                    ShowPbStatus();
                    break;
                case 1: 																			//AVCPB_CALL_PLAY_FORWARD_END
                    LOG(V, "AVCPB_CALL_PLAY_FORWARD_END");
                    // At the end of forward play, CGI playback always stops. Otherwise loading
                    // restarts from the current PlayTime, but only if the download has ended and
                    // play is not paused.
                    if (IsCGIPB) {
                        PB_Stop();
                    } else {
                        if ((!IsPaused) && IsDownloadEnd) {
                            IsDownloadEnd = false;
                            ReStartLoadData(PlayTime, false);
                        } else {
                            PB_Stop();
                        }
                    }
                    break;
                case 2: 																			//AVCPB_CALL_PLAY_REWIND_END
                    LOG(V, "AVCPB_CALL_PLAY_REWIND_END");
                    PB_Stop();
                    break;
                case 1002: 																			//AVCPB_CALL_CAN_SHOW_AUDIO
                    LOG(V, "AVCPB_CALL_CAN_SHOW_AUDIO");

                    showAudio = true;

                    if (isSingleChannel) {
                        ivPBAudioSwitch.setVisibility(View.VISIBLE);
                        // In single-channel view, RTSP-capable devices get audio switched on
                        // automatically the first time audio becomes available.
                        if ((o.IsSupportRtspPlayback) && (!isAudioOn)) {
                            PB_AudioSwitch();
                        }
                    } else {
                        ivPBAudioSelector.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1001: 																			//AVCPB_CALL_DOWNLOAD_END
                    LOG(V, "AVCPB_CALL_DOWNLOAD_END");
                    break;
                case 101: 																			//AVCPB_ERR_NO_RECORD_DATA
                    LOG(V, "AVCPB_ERR_NO_RECORD_DATA");
                    PelmetraLib.showToast(mContext, R.string.noRecData);
                    break;
                case 102: 																			//AVCPB_ERR_NO_HDD_SIZE
                    LOG(V, "AVCPB_ERR_NO_HDD_SIZE");
                    PelmetraLib.showToast(mContext, R.string.noHddSize);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    boolean IsStartTime = false;
    boolean IsInTimeRange = true;

    /**
     * Gestures are ignored while the start animation runs. Every other event ends by applying the
     * matrix and re-centering.
     */
    private View.OnTouchListener touchView = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (StartAnimationFlag) {
                return false;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    prev.set(event.getX(), event.getY());
                    mode = 1;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger switches to zoom only if the fingers are more than 10 px
                    // apart; otherwise the mode stays as it was.
                    dist = spacing(event);
                    if (spacing(event) > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = 2;
                        ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if (mode == 1) {
                        float vx = event.getX() - prev.x;
                        if (vx != 0) {
                            // A horizontal swipe changes channel only when the image cannot be
                            // dragged, there is more than one channel, and the swipe is longer
                            // than half the screen width divided by density. For example, 1080 px
                            // at density 3.0 needs more than 180 px. A positive swipe passes 24
                            // and a negative swipe passes 25.
                            if (!CanDragImage()
                                    && o.VideoChNum > 1
                                    && PBLibController != null
                                    && (Math.abs(vx) > (screenWidth * 0.5 / scale))) {
                                if (vx > 0) {
                                    if (NextChAnimation(24, vx)) {
                                        return true;
                                    }
                                } else {
                                    if (NextChAnimation(25, vx)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    // Mode is reset before falling through into the ACTION_MOVE case, so that case
                    // does nothing for up events and only the matrix update below runs.
                    mode = 0;
                    checkZoom(true);
                case MotionEvent.ACTION_MOVE:
                    if (mode == 1) {
                        float vx = event.getX() - prev.x;
                        if (vx != 0) {
                            if (CanDragImage()) {
                                matrix.set(savedMatrix);
                                matrix.postTranslate(vx, event.getY() - prev.y);
                            } else {
                                // When dragging is not allowed, the image follows the finger
                                // horizontally only.
                                matrix.postTranslate(vx, 0);
                            }
                        }
                    } else if (mode == 2) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            // This local scale is the pinch ratio and shadows the display density
                            // field.
                            float scale = newDist / dist;
                            // Further zoom-in is refused at the maximum and returns without
                            // touching the matrix. Zooming out is always applied.
                            if (scale > 1 && IsZoomInMax()) {
                                return true;
                            } else {
                                matrix.set(savedMatrix);
                                matrix.postScale(scale, scale, mid.x, mid.y);
                            }
                        }
                    }
                    break;
            }
            ivPlaybackView.setImageMatrix(matrix);
            center();
            return true;
        }
    };

    Handler reinitImageSizeHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mContext.isFinishing()) {
                return;
            }
            if (mContext.mCgi == null) {
                LOG(W, "reinitImageSizeHandler(" + msg.what + ") ---> Drop!!!  mContext.mCgi==null");
                return;
            }

            checkZoom(false);
        }
    };

    /**
     * The single-channel container is removed from its current parent first, because Android
     * refuses to add a view that already has a parent.
     */
    Handler LandscapeAddSingleChannelHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (playbackContainerSingleChannel != null) {
                ViewGroupUtils.removeView(playbackContainerSingleChannel);
                playbackContainerLandscape.addView(playbackContainerSingleChannel);
            }
            super.handleMessage(msg);
        }
    };


    /**
     * When tmpKey equals iKey, the next library message clears PbLibConnecting once. tmpKey then
     * moves past iKey so later messages do not clear it again.
     */
    int iKey = 0;
    int tmpKey = 1;
    Handler pbLibControllerhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (tmpKey == iKey) {
                mContext.PbLibConnecting = false;
                tmpKey++;
            }
            if (mContext.isFinishing()) {
                return;
            }
            if (mContext.mCgi == null) {
                return;
            }
            switch (msg.what) {
                // 1001 here is the library init result and the same value as CB_VIDEO_SUB_CHANNEL
                // (0x3E9). A positive code means success. 0, -16, -9 and any other code show an
                // error. -18 and -2 each retry once and return early, leaving OnLoadingLibFlag set
                // while the retry runs.
                case 1001:
                    int ErrCode = msg.arg1;
                    if (ErrCode > 0) {
                        if (VideoLoadingFlag) {
                            hideVideoLoading();
                        }
                        if (!mCtrlBtnPanel.isShown()) {
                            mCtrlBtnPanel.setVisibility(View.VISIBLE);
                        }
                    } else if (ErrCode == 0) {
                        Log.d(TAG, "Init PBLib Error!!");
                        showErrToastHandler.sendEmptyMessage(R.string.downFail);
                    } else if (ErrCode == -16) {
                        showErrToastHandler.sendEmptyMessage(R.string.noRecData);
                    } else if (ErrCode == -18 && trySearchIP_Flag) {
                        trySearchIP_Flag = false;
                        LOG(I, "Relogin try~~~");

                        // The broadcast lookup runs off the UI thread. On success the controller
                        // gets the updated connection data and the sub channels are sent again;
                        // exceptions are swallowed.
                        Runnable runnableTryBroadcastLS = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String IP = DeviceList.mBroadcastDevice.GetBroadcastIP(o.MAC);
                                    if (!o.IP.equals("uri")) {
                                        o.IP = IP;
                                        Log.d(TAG, "Relogin to => " + o.IP + ":" + o.Port);
                                        PBLibController.setLiveOO(o);
                                        setSubChannelToPBLibController(false);
                                    } else {
                                        LOG(W, "Relogin But cannot get!!!");
                                        showErrToastHandler.sendEmptyMessage(R.string.errIPAdd);
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };

                        new Thread(runnableTryBroadcastLS).start();
                        return;
                    } else if (ErrCode == -2 && (o.IsCloud) && Cloud401TryFlag) { 	//cloud is lost,need to login again.
                        Cloud401TryFlag = false;
                        cloudGetDevAccTask = new CloudGetDevAccTask();
                        PelmetraLib.executeAsyncTask(cloudGetDevAccTask, 0);
                        return;
                    } else if (ErrCode == -9) {
                        showErrToastHandler.sendEmptyMessage(R.string.noAuthority);
                    } else {
                        showErrToastHandler.sendEmptyMessage(R.string.downFail);
                    }
                    // Any final init result ends the loading state, which lets frame messages
                    // draw.
                    OnLoadingLibFlag = false;

                    break;
                case CB_AUDIO_CHANNEL:
                    LOG(V, "CB_AUDIO_CHANNEL");
                    // arg1 == 1 means msg.obj holds the new channel as an Integer. If the cast
                    // fails, the channel stays unchanged.
                    if (msg.arg1 == 1) {
                        try {
                            AudioChannel = (int) (Integer) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case CB_AUDIO_SWITCH:

                    if (msg.arg1 == 1) {
                        try {
                            isAudioOn = (boolean) (Boolean) msg.obj;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    LOG(V, "CB_AUDIO_SWITCH");
                    break;
                case CB_PAUSE:
                    LOG(V, "CB_PAUSE");
                    // PlayMode follows the library callbacks: 2 on pause, 0 on stop, 1 on play.
                    if (msg.arg1 == 1) {
                        IsPaused = true;
                        IsStop = false;
                        PlayMode = 2;
                        showPbStatusBySpeed(PlayMode, false);

                    }
                    break;
                case CB_STOP:

                    LOG(V, "CB_STOP");
                    IsPaused = false;
                    IsStop = true;
                    PlayMode = 0;
                    showPbStatusBySpeed(PlayMode, false);

                    break;
                case CB_PLAY:

                    LOG(V, "CB_PLAY");
                    IsPaused = false;
                    IsStop = false;
                    PlayMode = 1;
                    showPbStatusBySpeed(PlayMode, false);

                    break;
                case CB_PLAY_FAST:
                    LOG(V, "CB_PLAY_FAST");
                    // When fast play is requested while paused, the library call waits 200 ms (300
                    // ms with multiple channels). It runs only if the long press is still held at
                    // that point. Otherwise arg2 carries the speed to show.
                    if (IsPaused && !IsStop) {
                        int DelayTime = 200;
                        if (!isSingleChannel) {
                            DelayTime = 300;
                        }
                        PBLibTaskHandler.postDelayed(new Runnable() {
                            public void run() {
                                if (mContext.isFinishing()) {
                                    return;
                                }
                                try {
                                    if (LongClickFlag) {
                                        PBLibController.setPlayFast(PBLibChNum, false);
                                        LOG(V, "PBLibController.setPlayFast(" + PBLibChNum + ")");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, DelayTime);
                    } else {
                        int SpeedStatus = msg.arg2;
                        showPbStatusBySpeed(SpeedStatus, IsCGIPB);
                    }
                    break;
                case CB_PLAY_REWIND:
                    LOG(V, "CB_PLAY_REWIND");
                    // Rewind uses the same delay and long-press check as fast play.
                    if (IsPaused && !IsStop) {
                        int DelayTime = 200;
                        if (!isSingleChannel) {
                            DelayTime = 300;
                        }
                        PBLibTaskHandler.postDelayed(new Runnable() {
                            public void run() {
                                if (mContext.isFinishing()) {
                                    return;
                                }
                                try {
                                    if (LongClickFlag) {
                                        PBLibController.setPlayRewind(PBLibChNum, false);
                                        LOG(V, "PBLibController.setPlayRewind(" + PBLibChNum + ")");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }, DelayTime);
                    } else {
                        int SpeedStatus = msg.arg2;
                        showPbStatusBySpeed(SpeedStatus, IsCGIPB);
                    }
                    break;
                case CB_TERMINATION:
                    LOG(V, "CB_TERMINATION");
                    // Termination starts a pending download only when GoDownloadFlag was set.
                    if (GoDownloadFlag) {
                        PlaybackCgiDownload.startDownload = true;
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener clickPlaybackButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OnClickCutButton(v.getId());
        }
    };

    private PlaybackCgiPBLibController PBLibController;
    private int PBLibChNum;

}
