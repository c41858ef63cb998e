/*
 * Drives one playback screen: the constructor binds the views and click listeners, decides between
 * a single enlarged channel and a grid of channel tiles, and creates the controller that streams
 * recorded video. Player-side calls such as _UpdateImage, _UpdateTextView and _UpdateAudio package
 * their data into Messages for m_handler or handlerPBAudio, and controller results come back
 * through PBControllerCb into pbLibControllerhandler. Much of the shared state coordinates that
 * traffic: StartAnimationFlag and OnLoadingLibFlag make handlers drop frames while an animation or
 * a load is in progress, and iKey/tmpKey mark the first result of each load. Layout state
 * (NVR_CUT_BASE, NVR_CUT_PANEL, allChInfo, allChPlayView) describes which page of tiles is shown
 * and which ImageView renders which channel. Loads must go through StartLoadData or
 * ReStartLoadData, so that sTime/eTime and the loading flags are set before
 * setSubChannelToPBLibController talks to the controller.
 */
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import com.pelmetra.playback.PlaybackCgiGetRecordTask;
import android.os.Environment;
import android.view.animation.AnimationUtils;
import com.pelmetra.Animation.AnimationListener;
import com.pelmetra.Animation.SlideInUnderneathAnimation;
import com.pelmetra.Animation.SlideOutUnderneathAnimation;
import com.pelmetra.playback.PlaybackTVideoFile;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.content.res.Configuration;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import com.pelmetra.Animation.AnimationCallback;
import com.pelmetra.Animation.ZoomInOutAnimation;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import com.pelmetra.playback.ChannelSelectDialog;
import java.util.Map;
import android.os.AsyncTask;



/*
 * Playback screen controller for CGI playback: wires up the views, handlers,
 * touch handling and playback-library callbacks.
 */
public 
class PlaybackHd_Cgi implements TypeDefine {
    /**
     * Copied from PlaybackHd in the constructor. When true the download target is a temp file and
     * rewind/fast stay enabled. When false the target is a numbered backup file, rewind and fast
     * are disabled, and reaching the end of forward play may restart the load instead of stopping.
     */
    private boolean IsCGIPB = true;

    private String TAG = "kPlaybackCGI";
    /**
     * True while a temporary speed icon set through checkPlaySpeed must stay on screen;
     * ShowPbStatus skips its update while this is set, and poHandler message 3 clears it.
     */
    private boolean keepPbStatus = false;

    /**
     * Play-status code shared by the PB_* actions and showPbStatusBySpeed: 0 stop, 1 play, 2
     * pause, 6–9 and 17 forward speeds, 12–15 and 18 rewind speeds; any other value clears the
     * status icon.
     */
    private int PlayMode = 0;

    /**
     * Text of the last playback time shown; 888 messages update it only when it changes, and every
     * restart (swipe, resume, forward end) reloads from this value.
     */
    private String PlayTime = "";
    /**
     * Set again whenever a load resets the sub channels; the first frame after that triggers the
     * one-time work in m_handler (play status in backup mode, image sizing, wave animation).
     */
    private boolean firstDrawFlag = true;

    /**
     * Set by StartDownload before the download screen opens. While set, onPause tears playback
     * down, and the resulting CB_TERMINATION sets PlaybackCgiDownload.startDownload; onResume
     * clears it.
     */
    private boolean GoDownloadFlag = false;

    /**
     * True between selectTimeChange and sendCurrentSelectTime, so 888 time updates don't scroll
     * the time bar while the user is dragging it.
     */
    private boolean TouchingBarFlag = false;

    /**
     * False while the landscape controller slides in or out; HideLandPan and poHandler message 2
     * re-queue themselves every 300 ms until the animation listener sets it back to true.
     */
    private boolean canPbControllerAnimation = true;

    /**
     * The CB_ values 0x3E9 to 0x3F2 are 1001 to 1010, the msg.what codes PBControllerCb posts to
     * pbLibControllerhandler, in the same order as its callbacks.
     */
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

    /**
     * Becomes true when the player reports audio (m_handler message 1002); until then neither the
     * audio switch nor the audio selector is made visible.
     */
    private boolean showAudio = false;
    /**
     * When true, channels numbered above o.AudioChNum are treated as having no audio: their audio
     * icons are hidden and changeAudioChanel ignores them.
     */
    private boolean isCheckAudioNum = false;

    /**
     * Grid slot index of the tile last touched, used as the view id for add/delete and updated by
     * NextChAnimation; the add/delete overlays act only when it is above -1.
     */
    private int selectChID = 0;

    /**
     * matrix is the live transform of ivPlaybackView; savedMatrix is a snapshot taken when a
     * gesture starts, so each move re-applies its total offset or scale to the same base instead
     * of compounding.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();

    // touch mode: 0 = none, 1 = drag, 2 = zoom
    private int mode = 0;
    /**
     * prev is where the first finger went down, mid the pinch midpoint, dist the finger spacing
     * when the second finger went down; pinch scale is newDist / dist.
     */
    private PointF prev = new PointF();
    private PointF mid = new PointF();
    private float dist = 1f;

    /**
     * Size of ivPlaybackView, refreshed by its layout listener in setMultiChListener; all zoom,
     * centering and swipe thresholds are measured against these two values.
     */
    int screenHeight = 0;
    int screenWidth = 0;
    private boolean portrait_mode = true;
    private boolean firstInitImageSize = true;

    /**
     * Allows one re-login through a broadcast IP lookup when the controller reports -18; cloud
     * devices start with it off.
     */
    private boolean trySearchIP_Flag = true;
    /**
     * Allows one cloud account refresh when a cloud device reports -2.
     */
    private boolean Cloud401TryFlag = true;

    /**
     * True from setSubChannelToPBLibController until the controller's 1001 result ends the load;
     * m_handler drops frames and time updates while it is set.
     */
    private boolean OnLoadingLibFlag = true;
    /**
     * Mirrors whether the loading animation should be showing, so getScreenOrientation can restore
     * it after re-parenting the views.
     */
    private boolean VideoLoadingFlag = true;
    private CloudGetDevAccTask cloudGetDevAccTask;

    private LiveAudio mLiveAudio;
    /**
     * Three-slot ring of audio frames: _UpdateAudio writes at audio_add_index, handlerPBAudio
     * plays at audio_get_index and frees the slot played before (audio_old_index, -1 before the
     * first frame).
     */
    private int audio_add_index=0;
    private int audio_get_index=0;
    private int audio_old_index=-1;
    private byte[][] AudioData = new byte[3][];
    private boolean PlayAudioFlag=false;

    /**
     * IsPaused and IsStop track the controller state; CB_PAUSE/CB_PLAY/CB_STOP and the PB_*
     * actions keep them in step, and the delayed fast/rewind retries only run while paused but not
     * stopped.
     */
    private boolean IsPaused=false;
    private boolean IsStop=false;

    private boolean LongClickFlag=false;
    private boolean isAudioOn = false;

    private int AudioChannel=0;

    /**
     * Last play mode reported by the player through _UpdatePlayMode; used in CGI mode to restore
     * the status icon after a temporary speed icon expires.
     */
    private int CGIPBCurrentPlayMode= 0;

    /**
     * When true and playback isn't paused, reaching the end of forward play in backup mode
     * restarts the load from PlayTime instead of stopping.
     */
    private boolean IsDownloadEnd = false;
    /**
     * finish deletes the files for DownloadFilename unless this is true.
     */
    private boolean IsNeedSave = false;
    private String DownloadFilename = "";
    /**
     * Export target picked in the export dialog: 4 save to media, 1 save to device, 2 email, 3
     * export, 0 cancel; handed to PlaybackCgiDownload.ExportIndex.
     */
    private int EXP_INDEX = 0;

    /**
     * True while a channel, page or zoom animation runs; frame, time, play-mode and audio updates
     * are dropped and touch handlers ignore input meanwhile.
     */
    private boolean StartAnimationFlag = false;

    /**
     * Last measured size of the grid container. The layout listener compares against it to skip
     * unchanged layouts, and getPanelSize refreshes it after the side list opens or closes.
     */
    private int playbackContainerHeight = 0;
    private int playbackContainerWidth = 0;

    /**
     * Mutually exclusive grid overlays: turning one on turns the other off, and in landscape
     * either one hides the controller so the tile buttons stay reachable.
     */
    private boolean isDeleteMode = false;
    private boolean isSelectAudioMode = false;

    /**
     * True when one channel fills ivPlaybackView, false when the tile grid is shown; decided in
     * the constructor from the number of selected sub channels.
     */
    private boolean isSingleChannel = false;

    private RelativeLayout rlControllerSwitchContainer;
    private RelativeLayout rlPbController;

	// Controller panel
	private android.widget.LinearLayout llPbControllerContainer;
	private android.widget.ImageView imgPbControllerSwitch;

	private android.widget.LinearLayout mCtrlBtnPanel;
	private android.widget.ImageView ivEvEnableBtn;
    private Bitmap m_bmp;

    /**
     * Grid slot index to layout info for the page being shown, rebuilt by setChInfo; the keys are
     * grid positions and the ids become the tile view ids.
     */
    private HashMap<Integer, chInfo> allChInfo = new HashMap<>();

    /**
     * Channel number (1-based) to the tile ImageView currently showing it, filled by
     * showMultiChannels; 899 frames are routed through this map and dropped for channels missing
     * from it.
     */
    private HashMap<Integer, ImageView> allChPlayView = new HashMap<>();



    /**
     * Static, so it keeps its value for later screens. In landscape, true stretches the single
     * view to fill the screen; for the grid, false or a tall container makes the grid keep its
     * tile aspect ratio.
     */
    private static boolean LandScaleFitFlag = true;

    private ImageButton ibListHide;

    /**
     * Date and time chosen in the picker dialog opened by clickStartTime; UpdateDateTime formats
     * them back into the start or end text.
     */
    private int dateYY = 0;
    private int dateMM = 0;
    private int dateDD = 0;
    private int newHH = 0;
    private int newMM = 0;
    private int newSS = 0;
    /**
     * Static start time of the current load; on the first screen it defaults to five minutes
     * before the current time, and later loads overwrite it.
     */
    public static String StartTime;

    private String GRACE_LOG_TAG = "grace_PlaybackCgi";

    /**
     * The hosting activity; all view lookups go through its findRightViewById via findViewById
     * below.
     */
    public PlaybackHd mContext;
    public PlaybackHd_CgiBase mCgiBase;

    private LiveOO o = null;
    private int VideoChannel;
    private int SelectedIndex;
    private String SDCardDir;

    private DisplayMetrics dm;
    private float scale;

    private RelativeLayout rlPlaybackHeader;

	// Layout
	private android.widget.RelativeLayout rlPlaybackStatus;

    private TextView tvPlaybackViewTitle;
    private RelativeLayout rlPlaybackTimeStatusPortrait;
    private LinearLayout llPlaybackTimeStatusLandscape;
    private TextView tvPlaybackTimePortrait;
    private TextView tvPlaybackTimeLandscape;

    private ImageView ivPbStatusPortrait;
    private ImageView ivPbStatusLandscape;

    private TextView tvPlaybackCH;
	private android.widget.ImageView ivPBAudioSwitch;
    private ImageView ivPBAudioSelector;
	private android.widget.ImageView ivPlaybackView;
    private ImageView ivPlaybackViewEmpty;
    private ImageView ivVideoLoadingAnim;

    private ImageView ivScalePanelLoadingAnim;

    /**
     * Receives the list-width steps that clickListHide's worker thread produces and applies each
     * on this handler's thread; msg.what carries the width.
     */
    private Handler ExpandAnimatorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mContext.updateLeftBoxWidth(msg.what);
            super.handleMessage(msg);
        }
    };

    /**
     * Flips LandScaleFitFlag before clickScaleFit flips it back, so the fit setting is unchanged
     * and only the grid layout is redone for the new container size.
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

    /**
     * Measures the grid container 500 ms after the side list starts opening or closing, before
     * checkScaleFullHandler re-lays out the grid.
     */
    private Handler getPanelSizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getPanelSize();
            super.handleMessage(msg);
        }
    };

    /**
     * The order matters: mCgiBase must exist before the scale panel is bound, DownloadFilename
     * must be known before preParePBLibCallback builds the controller with it, and
     * setChInfo/setMultiChListener and PrepareTimerBarPanel must bind their views before
     * showPlaybackByMode and getScreenOrientation use them.
     */
    public PlaybackHd_Cgi(Context context) {
        mContext = (PlaybackHd) context;
        mCgiBase = new PlaybackHd_CgiBase(context, this);

        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        o = mContext.o;
        VideoChannel = PlaybackHd.VideoChannel;
        SelectedIndex = PlaybackHd.SelectedIndex;
        IsCGIPB = PlaybackHd.IsCGIPB;

        SDCardDir = PelmetraLib.getRootDir(context);

        // StartTime is static, so this default applies only when no earlier load has set it.
        if (StartTime == null) {
            StartTime = PelmetraLib.addMinute(PelmetraLib.getCurrentTime(), -5);
        }

        // CGI playback downloads into a fixed temp file; backup mode builds a new numbered file
        // name in the backup folder.
        if (IsCGIPB) {
            DownloadFilename = PelmetraLib.getFolderPath(mContext, "action=EagleEyes")
                    + "/temp.avc";
        } else {
            // Strips "/" and ":" and turns spaces into "_", so a start time like yyyy/MM/dd
            // HH:mm:ss becomes yyyyMMdd_HHmmss.
            String AVname = StartTime.replace("/", "").replace(":", "")
                    .replace(" ", "_");

            String exp = "";
            // -1 means no storage or an unreadable folder; the screen closes before any view is
            // bound.
            int EXP = chkEagleEyesBackupDir(AVname);
            if (EXP == -1) {
                finish();
                return;
            }

            // Name is AVname_channel_index.avc, where the index is the next free number found in
            // the backup folder.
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
        // The listener only brings the controller back into view and returns false so the scale
        // panel still handles the drag itself.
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
        // Devices with a single channel have nothing to switch, so the channel label is hidden.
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
                // In landscape the controller is hidden while the audio selector overlay is on so
                // the tile audio buttons can be tapped, and shown again when the overlay is turned
                // off.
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
        // Both loading animations run for the whole screen; showVideoLoading/hideVideoLoading and
        // the scale panel helpers only toggle their visibility.
        AnimationDrawable frameAnimation = (AnimationDrawable) ivVideoLoadingAnim.getDrawable();
        frameAnimation.start();

        ivScalePanelLoadingAnim = (ImageView) findViewById(R.id.ivScalePanelLoadingAnim);
        AnimationDrawable frameAnimation2 = (AnimationDrawable) ivScalePanelLoadingAnim.getDrawable();
        frameAnimation2.start();

        // The broadcast IP lookup retry on -18 doesn't apply to cloud devices.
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
                // Adds a channel to the slot last touched; selectChID below 0 means there is no
                // slot to fill.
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
                    // VideoChannel is cleared first so that after the delete showSingleChannel
                    // shows the add overlay instead of the delete one.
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

        // allChInfo must be filled before the container layout listener runs, because that
        // listener builds the tile grid from it.
        setChInfo();
        setMultiChListener();

        // More than one selected sub channel opens the grid; one or none opens the single view.
        if (PlaybackCgiRecordData.getSubChannelNumbers() > 1) {
            isSingleChannel = false;
        } else if (PlaybackCgiRecordData.getSubChannelNumbers() == 1) {
            isSingleChannel = true;
        } else {
            isSingleChannel = true;
        }

        LOG(V, "isSingleChannel = " + isSingleChannel);

        if (isSingleChannel) {
            // The single view plays the first slot's channel and uses the same channel for audio.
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

        // The handlers are created here, on the constructor's thread, before the callbacks that
        // post to them are built.
        PBLibTaskHandler = new Handler();
        CgiGetRecordTaskHandler = new Handler();
        preParePBLibCallback();
        prePareGetRecordCallback();

        // In grid mode this toggles the fit flag, resets the grid layout and sets the scale icon
        // to match.
        if (!isSingleChannel) {
            clickScaleFit();
        }
    }

    /**
     * Hides the empty-tile layer that slid in during a page change, once loading has finished.
     */
    Handler hideMultiChEmptyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            flMultiChEmptyContainer.setVisibility(View.INVISIBLE);
        }
    };


    /**
     * msg.what is the string resource to show. Besides the alert it hides the loading animation
     * and controls and sets the status back to stop.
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
     * Message 1 hides the landscape controller (obj tells whether the status bar goes too), 2
     * shows it, 3 ends a temporary speed icon.
     */
    Handler poHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    if (!portrait_mode) {
                        boolean b = false;
                        try {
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

                        // While a slide animation is still running the show is retried after 300
                        // ms instead of being lost.
                        if (canPbControllerAnimation) {
                            if (!(rlPbController.getVisibility() == View.VISIBLE)) {
                                canPbControllerAnimation = false;
                                rlPlaybackStatus.setVisibility(View.VISIBLE);
                                // 0.2 * 1000 = 200 ms slide duration.
                                ShowLandPanWithAnimation((int) (0.2 * 1000));
                            }
                        } else {
                            Message message = new Message();
                            message.what = 2;
                            poHandler.sendMessageDelayed(message, (long) (0.3 * 1000));
                        }
                    } else {
                        // In portrait the controller is always part of the layout, so it is shown
                        // at once and fully opaque.
                        rlPbController.setVisibility(View.VISIBLE);
                        rlPlaybackStatus.setVisibility(View.VISIBLE);
                        rlPlaybackStatus.setAlpha(1f);
                        llPbControllerContainer.setAlpha(1f);
                    }
                    break;
                case 3:
                    keepPbStatus = false;
                    if (PlayMode != CGIPBCurrentPlayMode) {
                        showPbStatusBySpeed(CGIPBCurrentPlayMode, false);
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    };

    /**
     * Plays the oldest queued frame. For example, after two frames were queued, the first message
     * plays slot 0 (audio_old_index 0, audio_get_index 1); the next frees slot 0 and plays slot 1.
     * msg.what carries the frame's byte count.
     */
    private Handler handlerPBAudio = new Handler() {
        public void handleMessage(Message msg) {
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
     * Dispatches the messages posted by the _Update* and _Play* entry points on the handler's
     * thread; nothing is processed during an animation or after mCgi has gone.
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

                    // Frames are dropped until the controller's result ends the load, so a
                    // half-started load doesn't paint stale images.
                    if (OnLoadingLibFlag) {
                        break;
                    }

                    // In backup mode the first frame is the only sign that playback started, so it
                    // sets the play status here.
                    if (firstDrawFlag) {
                        LOG(V, "UPDATE_IMAGE_MULTICH_MSG First");
                        if (!IsCGIPB) {
                            PlayMode = 1;
                            showPbStatusBySpeed(PlayMode, false);

                        }
                        firstDrawFlag = false;
                    }

                    // Null when the channel isn't mapped to a tile on the current page, in which
                    // case the frame is discarded.
                    ImageView subPlayView = findSubPlayView(channel);
                    if (subPlayView != null && !IsStop) {
                        subPlayView.setImageBitmap(tmpBMP);
                        tmpBMP = null;
                    }

                    // The edit-video button belongs to the single view, so it is hidden once grid
                    // frames arrive.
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
                    // The first frame fixes the image matrix (fit and center) before it is drawn,
                    // then plays the wave animation once.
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

                    // Edit-video is offered only in the single view and only when the controller
                    // says the video type supports it.
                    if (!ivEvEnableBtn.isShown() && isSingleChannel && PBLibController.isSupportVideoType()) {
                        ivEvEnableBtn.setVisibility(View.VISIBLE);
                    }

                    break;

                case 888: //Video rendered into Surface(like start telling the time)
                    if (firstDrawFlag || OnLoadingLibFlag) {
                        break;
                    }
                    String today = (String) msg.obj;
                    // Unchanged times are skipped, and so are updates while the user drags the
                    // time bar, so the bar isn't pulled away from the finger.
                    if ((!PlayTime.equals(today)) && (!TouchingBarFlag)) {
                        PlayTime = today;

                        LOG(V, "m_handler PlayTime = " + PlayTime);

                        tvPlaybackTimePortrait.setText(today);
                        tvPlaybackTimeLandscape.setText(today);

                        Calendar tmpC = PelmetraLib.getCalendar(PlayTime);
                        mCgiBase.setScrollToTime(tmpC);
                        // For today's recordings, reaching a time the bar has no data for forces
                        // the day's data to be reloaded so the bar keeps up with ongoing
                        // recording.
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
                    // CGI playback stops at the end. Backup playback restarts the load from the
                    // current time when the download has finished and playback isn't paused, and
                    // stops otherwise.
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

                    // The single view shows the audio switch and, on RTSP devices, turns audio on
                    // automatically; the grid shows the per-tile audio selector instead.
                    if (isSingleChannel) {
                        ivPBAudioSwitch.setVisibility(View.VISIBLE);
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
     * One finger sets mode 1 (drag or swipe), a second finger more than 10 px away sets mode 2
     * (pinch). The result is written to ivPlaybackView and re-centered after every event.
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
                    dist = spacing(event);
                    // The 10 px minimum keeps a near-zero starting spacing from giving huge scale
                    // ratios later.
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
                            // A release counts as a channel swipe only when the image isn't zoomed
                            // past the drag limit, the device has several channels, and the
                            // horizontal travel exceeds half the view width divided by density;
                            // for example 1080 px wide at density 3 needs more than 180 px.
                            if (!CanDragImage()
                                    && o.VideoChNum > 1
                                    && PBLibController != null
                                    && (Math.abs(vx) > (screenWidth * 0.5 / scale))) {
                                // Swiping right (vx > 0) asks for action 24, the previous slot;
                                // swiping left asks for 25, the next slot. A false result falls
                                // through to the normal release handling.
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
                    // After a release the move branch below also runs, but with mode now 0 it
                    // changes nothing; checkZoom(true) snaps the image back only if it is narrower
                    // than the view or more than five times wider.
                    mode = 0;
                    checkZoom(true);
                case MotionEvent.ACTION_MOVE:
                    if (mode == 1) {
                        float vx = event.getX() - prev.x;
                        if (vx != 0) {
                            // A zoomed image is dragged freely from the saved start; an unzoomed
                            // one only follows the finger sideways, which gives the swipe its
                            // visible motion.
                            if (CanDragImage()) {
                                matrix.set(savedMatrix);
                                matrix.postTranslate(vx, event.getY() - prev.y);
                            } else {
                                matrix.postTranslate(vx, 0);
                            }
                        }
                    } else if (mode == 2) {
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            // Scale is relative to the spacing when the pinch began: spreading
                            // from 200 px to 300 px gives 1.5, applied to savedMatrix around the
                            // midpoint; zooming in further stops once the image is over four view
                            // widths.
                            float scale = newDist / dist;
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

    /**
     * Runs the delayed refit requested by 895 messages; it checks again that the screen is still
     * alive because 300 ms may have passed.
     */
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
     * Moves the single-channel container into the landscape frame once the zoom animation from a
     * tile has ended.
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
     * iKey counts loads started by setSubChannelToPBLibController; a controller message clears
     * PbLibConnecting only when tmpKey equals iKey, then moves tmpKey ahead. For example iKey 4:
     * ReStartLoadData sets tmpKey to 5, the load raises iKey to 5, and the first reply matches and
     * clears the flag once.
     */
    int iKey = 0;
    int tmpKey = 1;
    /**
     * Handles controller results on this handler's thread; messages arriving after the screen
     * finishes or mCgi is gone are ignored.
     */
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
                case 1001:
                    int ErrCode = msg.arg1;
                    // A positive result is a successful load: the loading animation goes away and
                    // the play controls appear.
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
                        // gets the updated connection data and the sub channels are sent again on
                        // the handler's thread; exceptions are swallowed.
                        Runnable runnableTryBroadcastLS = new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String IP = DeviceList.mBroadcastDevice.GetBroadcastIP(o.MAC);
                                    if (!o.IP.equals("uri")) {
                                        o.IP = IP;
                                        Log.d(TAG, "Relogin to => " + o.IP + ":" + o.Port);
                                        pbLibControllerhandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    PBLibController.setLiveOO(o);
                                                    setSubChannelToPBLibController(false);
                                                } catch (Exception e) {
                                                }
                                            }
                                        });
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
                    // Reached after success and after the final error, so frames start being drawn
                    // (or stay cleared) from here on.
                    OnLoadingLibFlag = false;

                    break;
                case CB_AUDIO_CHANNEL:
                    LOG(V, "CB_AUDIO_CHANNEL");
                    // arg1 == 1 marks a successful command; only then is the reported channel or
                    // state trusted.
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
                    // Pause state changes only when the controller confirms the pause.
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
                    // When paused, the fast command is resent after 200 ms (300 ms in grid mode)
                    // if LongClickFlag is still set. Otherwise arg2 is the new speed code and, in
                    // CGI mode, the icon reverts after 4.5 s.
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
                    // Termination after leaving for the download screen lets that screen start its
                    // download.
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

    /**
     * Created once by preParePBLibCallback; PBLibChNum is the controller channel slot and is set
     * to 1 by StartLoadData.
     */
    private PlaybackCgiPBLibController PBLibController;
    private int PBLibChNum;
    private PlaybackCgiGetRecordTask playbackCgiGetRecordTask; //控制Panel上的Time
    private String[] arrCH;

    /**
     * Static grid shape shared with later screens: Num records which layout button (4, 6, 9 or 16)
     * is active, and Col x Row is its tile arrangement.
     */
    private static int MultiChannel_Num = 4;
    private static int MultiChannel_Row = 2;
    private static int MultiChannel_Col = 2;        //音量ON/OFF
    //=======================縮放控制按鈕=====================
    private ImageView ivSwitchScale;

	/**
	 * NVR_CUT_BASE is tiles per page; NVR_CUT_PANEL is the base times ten plus the 1-based page,
	 * so 42 is the second page of four tiles and 161 the only page of sixteen.
	 */
	private int NVR_CUT_BASE = 4, NVR_CUT_PANEL = 41;
    /**
     * Tells the container layout listener to discard the old tile views before building new ones.
     */
    private boolean MustRemoveAllViews = false;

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
    private Handler CgiGetRecordTaskHandler;//縮放流程的Loading
    /**
     * ChannelTitle is 1-based, so slot i takes title i + 1; an empty title becomes "CH" plus the
     * number, e.g. slot 0 with no title gives "CH1".
     */
    private void setArrCHTitle() {
        if (o.VideoChNum > 0) {
            arrCH = new String[o.VideoChNum];
            for (int i = 0; i < o.VideoChNum; i++) {
                if(o.ChannelTitle[i+1] != null && !o.ChannelTitle[i+1].isEmpty()) {
                    arrCH[i] = o.ChannelTitle[i + 1];
                }else{
                    arrCH[i] = "CH" + (i + 1);
                }
            }
        }
    }

    /**
     * Lists 1-based channel numbers not yet placed in the grid, in order. With 4 channels and
     * channels 1 and 3 selected the result is {2, 4}.
     */
    private int[] getSelectableChannelNums() {
        int types = o.VideoChNum - PlaybackCgiRecordData.getSubChannelNumbers();
        int[] chNums = new int[types];

        boolean[] multiChannelSelected = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);

        int nextNum = 0;
        for (int i = 0; i < o.VideoChNum; i++) {
            if (!multiChannelSelected[i]) {
                if (nextNum < chNums.length) {
                    chNums[nextNum] = i + 1;
                    nextNum++;
                }
            }
        }

        return chNums;
    }

    /**
     * Names for the same channels in the same order, so index k here labels
     * getSelectableChannelNums()[k].
     */
    private String[] getSelectableChannelNames() {
        String[] channelNames = new String[o.VideoChNum - PlaybackCgiRecordData.getSubChannelNumbers()];

        boolean[] multiChannelSelected = PlaybackCgiRecordData.getMulitChannelSelected(o.VideoChNum);
        int nextNum = 0;
        for (int i = 0; i < o.VideoChNum; i++) {
            if (!multiChannelSelected[i]) {
                channelNames[nextNum] = arrCH[i];
                nextNum = nextNum + 1;
            }
        }

        return channelNames;
    }

    /**
     * Each callback copies its arguments into a Message whose what is one of the CB_ codes and
     * posts it to pbLibControllerhandler, so all result handling happens on that handler's thread.
     */
    private void preParePBLibCallback() {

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

        // The controller is built once with the download file chosen in the constructor; later
        // loads only change its channels and times.
        if(PBLibController == null){
            PBLibController = new PlaybackCgiPBLibController(mContext, o, DownloadFilename, IsCGIPB, PBControllerCb,true);
        }
    }
    /**
     * Record data for a day arrives on cbGetRecordDataByDate; the channel list matches the current
     * mode, and the result is handed to the time bar on CgiGetRecordTaskHandler's thread. An empty
     * result leaves the scale panel loading indicator as it was.
     */
    private void prePareGetRecordCallback(){
        if(getRecordCallback == null) {
            getRecordCallback = new PlaybackCgiGetRecordTask.GetRecordCallback() {
                @Override
                public void cbGetRecordDataByDate(int year, int month, int day) {
                    final String mimStr;
                    if (isSingleChannel) {
                        mimStr = PlaybackCgiRecordData.getRecordDateDataByChannel(new int[]{VideoChannel}, year, month, day);
                    } else {
                        mimStr = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
                    }
                    if (mimStr != null && !mimStr.isEmpty()) {
                        CgiGetRecordTaskHandler.post(new Runnable() {
                            @Override
                            public void run() {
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
        if(playbackCgiGetRecordTask == null){
            playbackCgiGetRecordTask = new PlaybackCgiGetRecordTask(o, getRecordCallback);
        }
    }


    /**
     * Toggles the landscape fit, refits the single image, and resizes the grid; the grid keeps its
     * tile aspect when the container is taller than wide or fit is off. 1.3333334F is the 4:3 tile
     * ratio.
     */
    private void clickScaleFit(){
        ////直向、橫向，全螢幕Scale的切換
        LandScaleFitFlag = !LandScaleFitFlag;

        checkZoom(false);
        int[] FrameLayoutPadding = new int[] {
                playbackContainerMultiChannel.getPaddingLeft(), playbackContainerMultiChannel.getPaddingTop(),
                playbackContainerMultiChannel.getPaddingRight(), playbackContainerMultiChannel.getPaddingBottom()};

        MustRemoveAllViews = true;
        resetSplitChannelLayout(playbackMultiChannel, playbackContainerWidth, playbackContainerHeight, 1.3333334F, FrameLayoutPadding, MultiChannel_Col, MultiChannel_Row, allChInfo, playbackContainerHeight>playbackContainerWidth||!LandScaleFitFlag);
        if(LandScaleFitFlag == false){
            ivSwitchScale.setImageResource(R.drawable.pb_scale_full);
        }else{
            ivSwitchScale.setImageResource(R.drawable.pb_scale_on);
        }
    }

    /**
     * Toggles the side list and animates its width from a worker thread. With endWidth 320 and
     * unit 10, opening sends 10, 20, … 320 and closing 310, 300, … 0, one step per 5 ms; the last
     * step schedules the grid re-layout.
     */
    private void clickListHide(){
        mContext.HideFlag = !mContext.HideFlag;
        ibListHide.setImageResource(mContext.HideFlag?R.drawable.live_hd_list_show:R.drawable.live_hd_list_hide);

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
                    while (true) {
                        int addWidth = 0;
                        if(mContext.HideFlag){
                            addWidth = Math.max(endWidth - unit * i, 0);
                        }else{
                            addWidth = Math.min(unit * i, endWidth);
                        }
                        ExpandAnimatorHandler.sendEmptyMessage(addWidth);
                        // Stops at either end; the re-layout runs 500 ms later, after
                        // getPanelSizeHandler has read the new container size.
                        if(addWidth <= 0 || addWidth >= endWidth){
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

    /**
     * Reads the right-hand box, which holds the playback views, as the new grid container size.
     */
    private void getPanelSize(){
        playbackContainerWidth = mContext.rlRightBox.getWidth();
        playbackContainerHeight = mContext.rlRightBox.getHeight();
    }

    /**
     * Starts a load at playtime_. StartTime and the one-minute window must be set before
     * setSubChannelToPBLibController sends them; resetSubChannel also re-arms the first-frame
     * handling and resets the status icons.
     */
    public void StartLoadData(String playtime_, boolean resetSubChannel){
        PBLibChNum = 1;

        StartTime = playtime_;
        PlayTime = StartTime;
        CalcStartTime();
        tvPlaybackCH.setText((isSingleChannel&&VideoChannel>0)?arrCH[VideoChannel-1]:"");//Show CH
        tvPlaybackTimePortrait.setText(StartTime);//Show Time
        tvPlaybackTimeLandscape.setText(StartTime);//Show Time
        mCtrlBtnPanel.setVisibility(View.INVISIBLE);//隱藏控制按鈕

        if(resetSubChannel) {
            firstDrawFlag = true;
            reInitParam();
        }
        setSubChannelToPBLibController(resetSubChannel);
        LOG(LL.V, "StartLoadData showLoading() firstDrawFlag = "+firstDrawFlag);
    }//end StartLoadData

    /**
     * Clears the time bar and sets tmpKey one ahead of iKey, which the load about to start will
     * reach, so its first controller reply clears PbLibConnecting.
     */
    private void ReStartLoadData(String playtime_, boolean resetSubChannel){
        mCgiBase.clearTimeLineData();//to clear time line
        this.tmpKey = iKey + 1;
        StartLoadData(playtime_, resetSubChannel);
    }


    //切換至下一組分割畫面
    private boolean NextCutAnimation(int action){
        // Action 25 advances a page only when channels remain past the current one; for example
        // panel 41 with 6 channels slides out and the 4-tile button click then moves to panel 42.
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
            // The click after the slide advances one page, so going back sets the panel two pages
            // back: 44 becomes 42 and lands on 43, 43 becomes 41 and lands on 42. On 42 (or 62)
            // MultiChannel_Num is set to 16 so the click treats it as a layout change and resets
            // to the first page.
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

        // Every path returns true, so the swipe is consumed even when there is no page to move to.
        return true;
    }

    /**
     * Slides the grid off-screen (left for action 25, right otherwise) over 700 ms while the
     * empty-tile layer slides in from the other side; the page switch itself happens when the
     * slide ends.
     */
    private void startMultiCutMoveAnimation(final int imgBtn, int action) {
        Log.i("BBBSSS","000 startMultiCutMoveAnimation...");

        int destiX;
        if (action == 25){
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

                // SetPassAll(true) is passed to the controller for the duration of the slide and
                // reset at the end.
                StartAnimationFlag = true;
                SetPassAll(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                StartAnimationFlag = false;
                SetPassAll(false);
                Log.e("BBBSSS", "000 onAnimationEnd...");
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

    /**
     * Walks VideoMultiChannels circularly from the current channel's slot, skipping empty (0)
     * slots; the loop runs length + 2 times so it can wrap fully. Example: slots {3, 0, 5, 0},
     * current 3, action 25 skips slot 1 and picks 5. Returns false when nothing else has a
     * channel.
     */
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
            for (int i = 0; i <= PlaybackCgiRecordData.VideoMultiChannels.length + 1; i++) {
                if (chIdx == PlaybackCgiRecordData.VideoMultiChannels.length - 1) {
                    chIdx = 0;
                } else {
                    chIdx = chIdx + 1;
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
        } else {
            boolean hasRecord = false;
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

        if (nextCh == VideoChannel || nextCh < 1) {
            return false;
        }

        hideVideoLoading();

        checkZoom(false);
        StartAnimationFlag = true;
        SetPassAll(true);

        VideoChannel = nextCh;
        AudioChannel = nextCh;

        // Audio follows the video channel; the switch is hidden when the new channel is over the
        // audio channel count and checking is on.
        if (showAudio) {
            if (isCheckAudioNum){
                if (AudioChannel > o.AudioChNum) {
                    ivPBAudioSwitch.setVisibility(View.INVISIBLE);
                }
            }
            PB_AudioChannelSelect();
        }

        LOG(LL.D, "NextChAnimation Loading... VideoChannel="+VideoChannel);

        // Landscape reloads the new channel directly without the slide.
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
        // The image slides from where the finger left it to one view width off-screen; the new
        // load starts when the slide starts so it overlaps the animation.
        TranslateAnimation moveAnim2 = new TranslateAnimation(dis, destiY, 0, 0);//swipe移動
        moveAnim2.setDuration(700);
        moveAnim2.setRepeatCount(0);
        moveAnim2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                StartAnimationFlag = true;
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
        // Before any frame was drawn the placeholder image is slid instead of the empty playback
        // view.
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
        // During an animation the indicator is shown only when forced; a forced show also blanks
        // all channel images so the previous channel's frames don't linger.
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
     * Blanks the single view and every tile mapped to a selected channel; an unset
     * VideoMultiChannels array throws and is only logged.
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

    /**
     * The empty-tile layer is hidden 200 ms later through hideMultiChEmptyHandler.
     */
    private void hideVideoLoading() {
        LOG(LL.V, "hideVideoLoading()");
        if (ivVideoLoadingAnim != null) {
            VideoLoadingFlag = false;
            ivVideoLoadingAnim.setVisibility(View.INVISIBLE);
            if (flMultiChEmptyContainer != null && flMultiChEmptyContainer.isShown()) {
                hideMultiChEmptyHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
    }

/************************************************************************
 * Member
 ************************************************************************/
	public static HashMap<String,List<PlaybackTVideoFile>> recordData;
	private android.widget.ImageView ivPbViewRewind;
	private android.widget.ImageView ivPbViewPause;
	private android.widget.ImageView ivPbViewPlay;
	private android.widget.ImageView ivPbViewFast;
	private android.widget.ImageView ivEvTranscodeBtn;

	// Tmp
	private String sTime, eTime;
	private ByteBuffer AudioByteBuf;
	private Calendar lastUpdateTimeCal;

	private PlaybackHd_CgiBase.CaldroidSelectorCallback				callback;

	private void WavePbViewAnimation()
	{
		LOG(LL.V,"WavePbViewAnimation()...");
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.hd_chpanel_wave_small);
		ivPlaybackView.startAnimation(anim);
	}
	
	/**
	 * The load window is one minute: eTime is sTime plus one minute, as computed by addMinute.
	 */
	private void CalcStartTime() {
		sTime =StartTime;
		eTime =PelmetraLib.addMinute(StartTime, 1);
		LOG("sTime="+sTime+", eTime="+eTime);
	}
    
	/**
	 * CGI mode starts showing the play status; backup mode shows none until its first frame.
	 * Failures here are ignored.
	 */
	private void reInitParam() {
		try {
			if (IsCGIPB) {
				ivPbStatusPortrait.setImageResource(R.drawable.pbv_status_play);
				ivPbStatusLandscape.setImageResource(R.drawable.pbv_status_play);
			} else {
				ivPbStatusPortrait.setImageBitmap(null);
				ivPbStatusLandscape.setImageBitmap(null);
			}


			showPlayIcon(false);
		} catch (Exception e) {
			
		}
	}

	/**
	 * Flips the audio state and icon, then sends the new state with the current audio channel to
	 * the controller.
	 */
	private void PB_AudioSwitch() {
		if(isAudioOn) {
			LOG(LL.V,"Audio Off, AVCPB_DL_AVControl()");
			isAudioOn =false;
			ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
		} else {
			LOG(LL.V,"Audio On, AVCPB_DL_AVControl()");
			isAudioOn =true;
			ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
		}
		PB_AudioChannelSelect();
	}

	private void PB_AudioChannelSelect() {
		LOG(LL.V,"PB_AudioChannelSelect() ChNum="+ PBLibChNum+", isAudioOn="+ isAudioOn+", AudioChannel="+ AudioChannel);
		PBLibController.setAudioChannel( PBLibChNum, isAudioOn, AudioChannel, false);
	}

	/**
	 * The local paused state is set immediately; CB_PAUSE confirms it later.
	 */
	private void PB_Pause() {

		PBLibController.setPause( PBLibChNum);
		IsPaused =true;
		PlayMode =2;
		showPbStatusBySpeed(PlayMode, false);

		showPlayIcon(true);
	}

	/**
	 * Stop also counts as paused, which stops the delayed fast/rewind retries.
	 */
	private void PB_Stop() {

		PBLibController.setStop(PBLibChNum);

		IsPaused =true;
		IsStop =true;
		PlayMode =0;
		showPbStatusBySpeed(PlayMode, false);

		showPlayIcon(true);
	}

	/**
	 * After a stop in backup mode the stream is restarted by a full reload from PlayTime;
	 * otherwise play resumes. RTSP devices only have their status set here when coming out of
	 * pause; otherwise it comes from CB_PLAY.
	 */
	private void PB_Play() {
		if(!IsCGIPB && IsStop)
			ReStartLoadData(PlayTime, true);
		else
			PBLibController.setPlay( PBLibChNum);

		IsPaused =false;
		IsStop =false;
		if(!o.IsSupportRtspPlayback || PlayMode ==2) {
			PlayMode =1;
			showPbStatusBySpeed(PlayMode, false);
		}

		showPlayIcon(false);
	}

	/**
	 * When paused, only the command is sent and the status is left alone. RTSP devices get their
	 * speed icon from CB_PLAY_FAST instead of here.
	 */
	private void PB_Fast() {
		LongClickFlag =false;
		if(!IsPaused) {
			// Forward speeds cycle 6 -> 7 -> 8 -> 9 -> 6; play and rewind modes restart at 6
			int speed =PlayMode;
			switch (speed) {
				case 6: speed =7; break;
				case 7: speed =8; break;
				case 8: speed =9; break;

				case 1:
				case 17:
				case 18:
				case 9:
				case 12:
				case 13:
				case 14:
				case 15:
					speed =6;
					break;

				default:
					break;
			}

			if (!o.IsSupportRtspPlayback)
				showPbStatusBySpeed(speed, true);
			IsPaused =false;
			IsStop =false;
		}

		PBLibController.setPlayFast( PBLibChNum, false);

		showPlayIcon(true);
	}

	/**
	 * Mirrors PB_Fast for rewind; 12–15 and 18 are the rewind codes shown by showPbStatusBySpeed.
	 */
	private void PB_Rewind() {
		LongClickFlag =false;
		if(!IsPaused) {
			// Rewind speeds cycle 12 -> 13 -> 14 -> 15 -> 12; play and forward modes restart at 12
			int speed =PlayMode;
			switch (speed) {
				case 12: speed =13; break;
				case 13: speed =14; break;
				case 14: speed =15; break;

				case 1:
				case 17:
				case 18:
				case 6:
				case 7:
				case 8:
				case 9:
				case 15:
					speed =12;
					break;

				default:
					break;
			}

			if (!o.IsSupportRtspPlayback)
				showPbStatusBySpeed(speed, true);
			IsPaused =false;
			IsStop =false;
		}

		PBLibController.setPlayRewind( PBLibChNum, false);

		showPlayIcon(true);
	}

	/**
	 * show = true makes the icon temporary: checkPlaySpeed(4500) restores the player's reported
	 * mode after 4.5 s.
	 */
	private void showPbStatusBySpeed(int TargetPlayMode, boolean show) {
		PlayMode =TargetPlayMode;

		int resId;

		switch(PlayMode) {
			case 0:
				resId =R.drawable.pbv_status_stop; break;
			case 1:
				resId =R.drawable.pbv_status_play; break;
			case 2:
				resId =R.drawable.pbv_status_pause; break;

			case 6:
			case 17:
				resId =R.drawable.pbv_status_fast; break;
			case 7:
				resId =R.drawable.pbv_status_fast_4x; break;
			case 8:
				resId =R.drawable.pbv_status_fast_8x; break;
			case 9:
				resId =R.drawable.pbv_status_fast_16x; break;

			case 12:
			case 18:
				resId =R.drawable.pbv_status_rewind_2x; break;
			case 13:
				resId =R.drawable.pbv_status_rewind_4x; break;
			case 14:
				resId =R.drawable.pbv_status_rewind_8x; break;
			case 15:
				resId =R.drawable.pbv_status_rewind_16x; break;

			default:
				resId =0; break;
		}

		ivPbStatusPortrait.setImageResource(resId);
		ivPbStatusLandscape.setImageResource(resId);
		if(show)
			checkPlaySpeed(4500);
	}

	/**
	 * Shows the mode the player last reported unless a temporary speed icon is still being held.
	 */
	private void ShowPbStatus() {
		PlayMode =CGIPBCurrentPlayMode;
		if(!keepPbStatus)
			showPbStatusBySpeed(PlayMode, false);
	}

	/**
	 * The play button is offered while paused or stopped and the pause button otherwise; one of
	 * the two is visible at a time.
	 */
	private void showPlayIcon(boolean show) {
		if(show) {
			ivPbViewPlay.setVisibility(View.VISIBLE);
			ivPbViewPause.setVisibility(View.GONE);
		} else {
			ivPbViewPause.setVisibility(View.VISIBLE);
			ivPbViewPlay.setVisibility(View.GONE);
		}
		ShowLandPan(true);
	}

	// Shows or hides the landscape controller panel
	private void CheckLandPan() {
		LOG(LL.W, "CheckLandPan() -> v="+rlPbController.getVisibility());
		if(!portrait_mode && rlPbController.getVisibility()==View.VISIBLE)
			HideLandPan(true);
		else
			ShowLandPan(true);
	}

	/**
	 * On API 24 and above the controller appears without sliding. Both paths reset
	 * canPbControllerAnimation when done so queued show/hide requests can proceed.
	 */
	private void ShowLandPanWithAnimation( int duration) {
		if( !rlPbController.isShown())
		{
			if(PelmetraLib.SDK_API_24) {
				rlPbController.setVisibility(View.VISIBLE);
				canPbControllerAnimation =true;
			}
			else
			{
				new SlideInUnderneathAnimation(rlPbController)
					.setDuration(duration)
					.setDirection(4)
					.setListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
						rlPbController.setVisibility(View.VISIBLE);
						canPbControllerAnimation =true;
					}
				}).animate();
			}
		}
	}

	private void HideLandPanWithAnimation(int duration) {
		if( rlPbController.isShown()) {
			if(PelmetraLib.SDK_API_24) {
				rlPbController.setVisibility(View.GONE);
				canPbControllerAnimation =true;
			}
			else
			{
				new SlideOutUnderneathAnimation(rlPbController)
					.setDuration(duration)
					.setDirection(4)
					.setListener(new AnimationListener() {
					@Override
					public void onAnimationEnd(com.pelmetra.Animation.Animation animation) {
						rlPbController.setVisibility(View.GONE);
						canPbControllerAnimation =true;
					}
				}).animate();
			}
		}
	}

	/**
	 * In portrait the controller and status bar are simply hidden. In landscape a running slide
	 * re-queues the request through poHandler message 1.
	 */
	private void HideLandPan(boolean isHideStatus) {
		if( !portrait_mode)
		{
			if( canPbControllerAnimation) {
				imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up);
				LOG(LL.V,"imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_up)");

				if (rlPbController.isShown()) {
					canPbControllerAnimation =false;
					if(isHideStatus)
						rlPlaybackStatus.setVisibility(View.GONE);
					HideLandPanWithAnimation( 200);
				}
			} else {
				// Animation still running, retry later
				Message msg =new Message();
				msg.what =1;
				msg.obj =isHideStatus;
				poHandler.sendMessageDelayed(msg,300);
			}
		} else {
			rlPlaybackStatus.setVisibility(View.GONE);
			rlPbController.setVisibility(View.GONE);
		}
	}

	/**
	 * In landscape, bStart false keeps the controller for 5 s then hides it; true, or portrait,
	 * shows it without a timed hide.
	 */
	private void ShowLandPan(boolean bStart) {
		if( !portrait_mode && !bStart)
		{
			showPan(5000);
		}
		else
		{
			showPan(0);
		}
	}

	/**
	 * Called by the player with the current time text; it is handled as message 888 on m_handler's
	 * thread.
	 */
	public void _UpdateTextView(String strTextView) {
		if(StartAnimationFlag)
			return;
		Message msg = new Message();
		msg.what = 888;
		msg.obj = strTextView;
		m_handler.sendMessage(msg);
	}

	/**
	 * In the single view the bitmap is kept in m_bmp and drawn by 890; in the grid it travels with
	 * its channel index in a 899 message. Grid frames with index 0 or below are dropped.
	 */
	public void _UpdateImage(Bitmap bData, int ChannelIndex) {
		if(StartAnimationFlag)
			return;
		if (isSingleChannel == true) {
			m_bmp = bData;
			m_handler.sendEmptyMessage(890);
		} else {
			if (ChannelIndex >0 && !isSingleChannel) {
				Message msg = new Message();
				msg.what = 899;
				msg.arg1 = ChannelIndex;
				msg.obj = bData;
				m_handler.sendMessage(msg);
			} else {
				LOG(LL.W,"VideoChannel="+ VideoChannel+", bSubChannel="+ ChannelIndex
						+" so pass!!!");
			}
		}
	}

	public void _UpdateInitImageSize() {
		m_handler.sendEmptyMessage(895);
	}

	/**
	 * Only CGI playback reports modes this way; the value is stored before 891 reads it on the
	 * handler's thread.
	 */
	public void _UpdatePlayMode(int nPlayMode) {
		LOG(LL.V,"_UpdatePlayMode(): nCGIPBCurrentPlayMode = "+ nPlayMode );
		if(StartAnimationFlag)
			return;

		if (IsCGIPB == true) {
			CGIPBCurrentPlayMode =nPlayMode;
			m_handler.sendEmptyMessage(891);
		}
	}

	/**
	 * The first frame creates the audio output with the controller's sample rate and bit depth; if
	 * that fails the screen closes. duplicate() gives a separate position so copying doesn't move
	 * the caller's buffer.
	 */
	public void _UpdateAudio(int bufferSize, ByteBuffer buffer) {
		if(StartAnimationFlag)
			return;

		try {
			if (PlayAudioFlag == false) {
				mLiveAudio = new LiveAudio();
				if (mLiveAudio.init(PBLibController.GetAudioSamplesPerSec(), PBLibController.GetAudioBitsPerSample(), bufferSize) == false) {
					PelmetraLib.showToast(mContext, "Initial Audio failed!");
					finish();
					throw new Exception("");
				}
				PlayAudioFlag = true;
			}

			AudioByteBuf = buffer.duplicate();
			byte[] audioByte = new byte[bufferSize];
			AudioData[audio_add_index] = audioByte;
			AudioByteBuf.get(audioByte, 0, bufferSize);

			// Ring buffer of 3 audio frames
			audio_add_index = (audio_add_index + 1) % 3;

			Message msg = new Message();
			msg.what = bufferSize;
			handlerPBAudio.sendMessage(msg);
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

	public void _PlayRewindEnd() {
		m_handler.sendEmptyMessage(2);
	}

	public void _PlayDownloadEnd() {
		m_handler.sendEmptyMessage(1001);
	}

	/**
	 * Returns the next free backup index for files named prefix + n + ".avc", or -1 when storage
	 * is removed or the folder can't be listed (sorting a null list throws).
	 */
	private int chkEagleEyesBackupDir(String cameraName) {
		if (Environment.getExternalStorageState().equals("removed")) {
			PelmetraLib.showToast(mContext, "No SD-Card.");
			return -1;
		}

		String sdcardPath = PelmetraLib.getFolderPath(mContext,"action=backup&createFolder=true");

		File f = new File(sdcardPath);

		String prefix = cameraName + "_" + VideoChannel + "_";

		String[] fileNames = f.list();
		int x;
		int maxNo;
		try {
			Arrays.sort(fileNames); // sort filename in ascend order
			x = 0;
			maxNo = 0;
		} catch (Exception e) {
			return -1;
		}
		for (; x < fileNames.length; x++) {
			if (fileNames[x].substring(fileNames[x].length() - 4,
					fileNames[x].length()).equals(".avc") && fileNames[x].indexOf(prefix) != -1) {

				String namePart2 = fileNames[x].replace(prefix, "").replace(".avc", "");

				try {
					// maxNo moves up only when a file's index equals it, so sorted names _0, _1,
					// _3 give 2.
					if (maxNo == Integer.parseInt(namePart2))
						maxNo++;
				} catch (Exception e1) {
					// A name whose tail isn't a number gives -1 if no index had matched yet.
					if (maxNo == 0)
						maxNo = -1;
					LOG(LL.E,"chkEagleEyesBackupDir e=" + e1.toString());
				}
			}
		}
		return maxNo;
	}

	/**
	 * Binds the controller panel and play buttons and connects the time bar; must run before
	 * getScreenOrientation, which shows and hides these views.
	 */
	private void PrepareTimerBarPanel(){

		llPbControllerContainer = (android.widget.LinearLayout) findViewById(R.id.llPbControllerContainer);

		rlPbController = (android.widget.RelativeLayout) findViewById(R.id.rlPbController);
		rlPbController.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN
						|| event.getAction()==MotionEvent.ACTION_MOVE) {
					ShowLandPan(true);
				}
				return false;
			}
		});

		rlControllerSwitchContainer = (android.widget.RelativeLayout) findViewById(R.id.rlControllerSwitchContainer);

		imgPbControllerSwitch = (android.widget.ImageView) findViewById(R.id.imgPbControllerSwitch);
		imgPbControllerSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CheckLandPan();
			}
		});

		mCtrlBtnPanel = (android.widget.LinearLayout) findViewById(R.id.mCtrlBtnPanel);

		ivPbViewRewind = (android.widget.ImageView) findViewById(R.id.ivPbViewRewind);
		ivPbViewRewind.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowLandPan(true);
				PB_Rewind();
			}
		});
		// Rewind and fast forward aren't offered in backup mode.
		if(!IsCGIPB)
			ivPbViewRewind.setEnabled(false);

		ivPbViewPause = (android.widget.ImageView) findViewById(R.id.ivPbViewPause);
		ivPbViewPause.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PB_Pause();
			}
		});

		ivPbViewPlay = (android.widget.ImageView) findViewById(R.id.ivPbViewPlay);
		ivPbViewPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowLandPan(true);
				PB_Play();
			}
		});

		ivPbViewFast = (android.widget.ImageView) findViewById(R.id.ivPbViewFast);
		ivPbViewFast.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowLandPan(true);
				PB_Fast();
			}
		});
		if(!IsCGIPB)
			ivPbViewFast.setEnabled(false);

		ivEvEnableBtn = (android.widget.ImageView) findViewById(R.id.ivEvEnableBtn);
		ivEvEnableBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SetEditVideoEn();
			}
		});
		// Stays hidden until a single-view frame shows it (m_handler 890).
		ivEvEnableBtn.setVisibility(View.GONE);

		ivEvTranscodeBtn = (android.widget.ImageView) findViewById(R.id.ivEvTranscodeBtn);
		ivEvTranscodeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowLandPan(true);
				EditVideoOkToTranscode();
			}
		});
		ivEvTranscodeBtn.setVisibility(View.GONE);


		if (recordData!= null && recordData.size()>0) {

			LOG(LL.V,"Got recordData size() = "+ recordData.size());

			mCgiBase.setAllRacordData( PlaybackHd_Cgi.recordData);
		}

		// Time bar events: picking a date loads that day's records, dragging sets TouchingBarFlag,
		// and releasing restarts playback at the chosen second.
		callback = new PlaybackHd_CgiBase.CaldroidSelectorCallback() {
			@Override
			public void getDataByMonth(int year,int month) {
			}

			@Override
			public void getDataByDate(int year, int month, int day) {
				LOG( LL.V, "getDataByDate: year = " + year + ", month = " + month + ", day = " + day);
				loadDateData(year, month, day, false);
			}

			@Override
			public void selectTimeChange(int year, int month, int day, int hour, int minute, int second) {
				TouchingBarFlag = true;
			}

			@Override
			public void sendCurrentSelectTime(int year, int month, int day, int hour, int minute, int second) {
				LOG( LL.V, "sendCurrentSelectTime( "+ year+"/"+ month+"/"+ day+" "+ hour+ ":"+ minute+ ":"+ second+ ")");
				TouchingBarFlag = false;

				if(mCgiBase==null)
					return;

				// While editing a clip range the bar marks edit times, so playback isn't
				// restarted.
				if(!mCgiBase.isEditVideo) {
					String startTime = genSDateTime(year, month, day, hour, minute, second);
					// A restart happens only when the chosen time differs from what is playing.
					if (!PlayTime.equals(startTime)) {
						if(!startTime.equals("")) {
							ShowLandPan(true);
							ivPlaybackView.setImageBitmap(null);
							ReStartLoadData(startTime, true);
						}
					}

					// Reload the day's data when the selected time is past the last update
					if (lastUpdateTimeCal != null) {
						Calendar calendar = Calendar.getInstance();
						calendar.set(year, month - 1, day, hour, minute, second);
						if (calendar.getTimeInMillis() > lastUpdateTimeCal.getTimeInMillis()) {
							loadDateData(year, month, day, true);
						}
					}
				}
			}

			@Override
			public void disableScalePanel(boolean isDisable) {
			}
		};
		mCgiBase.setTimeSelectorCallback(callback);
	}
	private String evtStartTime, evtEndTime;
	private TextView tvStartTime, tvEndTime, tvRange;
	
	private View PickerDateTimerView;
	private AlertDialog ExportDialog;
	
	private View viewAsk;
	
	/**
	 * Entering edit mode pauses and disables rewind/play/fast and shows the transcode button;
	 * leaving resumes play and restores them.
	 */
	private void SetEditVideoEn() {
		mCgiBase.toggleEditVideoBar();
		ShowLandPan(true);
		if (mCgiBase.isEditVideo) {
			PB_Pause();
			ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_on);
			ivEvTranscodeBtn.setVisibility(View.VISIBLE);
			ivPbViewRewind.setEnabled(false);
			ivPbViewPlay.setEnabled(false);
			ivPbViewFast.setEnabled(false);
		}else {
			PB_Play();
			ivEvEnableBtn.setImageResource(R.drawable.pbv_edit_video_off);
			ivEvTranscodeBtn.setVisibility(View.GONE);
			ivPbViewRewind.setEnabled(true);
			ivPbViewPlay.setEnabled(true);
			ivPbViewFast.setEnabled(true);
		}
	}

	/**
	 * Rejects clips of zero seconds or longer than mCgiBase.maxTimeRangeMillisSec, then opens the
	 * export dialog with the clip's start and end.
	 */
	private void EditVideoOkToTranscode() {
		PlaybackTVideoFile evtTime = mCgiBase.getEditTime();
		int seconds = evtTime.seconds;
		LOG(TypeDefine.LL.V,"seconds = " + seconds);
		if (seconds <= 0 || seconds > (int) (mCgiBase.maxTimeRangeMillisSec/1000L)) {
			PelmetraLib.showToast(mContext, R.string.errTimeRange);
			return;
		}
		evtStartTime = mCgiBase.date2timeStr(evtTime.startTime.getTime());
		evtEndTime = mCgiBase.date2timeStr(evtTime.endTime.getTime());
	
		viewAsk=null;
		viewAsk = View.inflate(mContext, R.layout.device_pb_cgi_dialog, null);
    	ExportDialog = PelmetraLib.NewAlertDialogBuilder(mContext).create();
    	ExportDialog.setView(viewAsk,0,0,0,0);
    	ExportDialog.show();
		
    	// The start and end titles drop the string's last character.
    	String sTitle = mContext.getString(R.string.starttime_);
		((TextView)viewAsk.findViewById(R.id.tvSTimeTitle)).setText(sTitle.substring(0, sTitle.length()-1));
		tvStartTime = (TextView)viewAsk.findViewById(R.id.tvStartTime);
		tvStartTime.setText(evtStartTime);
		tvStartTime.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				clickStartTime(true);
	        }
	    });
		

		String eTitle = mContext.getString(R.string.endtime_);
		((TextView)viewAsk.findViewById(R.id.tvETimeTitle)).setText(eTitle.substring(0, eTitle.length()-1));
		tvEndTime = (TextView)viewAsk.findViewById(R.id.tvEndTime);
		tvEndTime.setText(evtEndTime);
		tvEndTime.setOnClickListener(new OnClickListener() { 
			@Override
			public void onClick(View v) {
				clickStartTime(false);
	        }
	    });
		
		// Example: 125 s shows "2 Min. 5 Sec."; 45 s shows "45 Sec.".
		int sec = seconds > 59 ? seconds/60 : 0;
		String sRange = seconds > 59 ? sec + " Min. " + (seconds%60) + " Sec." : ""+seconds + " Sec.";
		tvRange = (TextView)viewAsk.findViewById(R.id.tvRange);
		tvRange.setText(sRange);
		
		// Resolution has two choices, 800x600 (index 0) and 3840x2176 (index 1); a change is saved
		// as device preference 1 and shown through updateResolution.
		if (o.IsSupportRecordPath) {
			TextView tvResolution = ((TextView)viewAsk.findViewById(R.id.tvResolution));
			tvResolution.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int def = 0;
					if (o.PbDownResWidth == 3840) {
						def = 1;
					}
					PelmetraLib.NewAlertDialogBuilder(mContext)
					.setTitle(R.string.backup_res)
				    .setSingleChoiceItems(R.array.PbDownResolution, def, new DialogInterface.OnClickListener() { 
					    @Override
					    public void onClick(DialogInterface dialog, int whichButton) {
					    	if ((whichButton == 0 && o.PbDownResWidth != 800) 
									|| (whichButton == 1 && o.PbDownResWidth != 3840)){	
								if (whichButton == 1) { //0:Low, 1:High
									o.PbDownResWidth = 3840;
									o.PbDownResHeight = 2176;
								}else {
									o.PbDownResWidth = 800;
									o.PbDownResHeight = 600;
								}
								PelmetraLib.SetDeviceExtraDataPref(mContext, 1, o);
								updateResolution();
							}
							try { dialog.dismiss(); } catch (IllegalArgumentException e) { }
					    }
					 }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				         @Override
				         public void onClick(DialogInterface dialog, int whichButton) {}
				     })
					 .show();
				}
			});
			try {
				String def = PelmetraLib.GetDeviceExtraDataPref(mContext, 1, o, "");
				if (!def.equals("")) {
					// The saved value has the form "WIDTHxHEIGHT"; a malformed value leaves the
					// current size and is only logged.
					o.PbDownResWidth = Integer.parseInt(def.split("x")[0],10);
					o.PbDownResHeight = Integer.parseInt(def.split("x")[1],10);
	    		}
	    	} catch (Exception e) {
	    		e.printStackTrace();
	    	}
			updateResolution();
		}else {
			((LinearLayout) viewAsk.findViewById(R.id.llResolution)).setVisibility(View.GONE);
		}
		
		((Button) viewAsk.findViewById(R.id.btnSave2media)).setOnClickListener(new OnClickListener() {
			// Each export button records its target in EXP_INDEX before StartDownload hands it
			// over.
			@Override
			public void onClick(View v) {
					EXP_INDEX = 4;
					StartDownload();
				}
		});
		
		((Button) viewAsk.findViewById(R.id.btnSave2device)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					EXP_INDEX = 1;
					StartDownload();
				}
		});
		
		((Button) viewAsk.findViewById(R.id.btnEmail)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					EXP_INDEX = 2;
					StartDownload();
				}
		});
		
		((Button) viewAsk.findViewById(R.id.btnExport)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					EXP_INDEX = 3;
					StartDownload();
				}
		});
		
		((Button) viewAsk.findViewById(R.id.btnCancel)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					EXP_INDEX = 0;
					if(ExportDialog!=null){
						try{
							ExportDialog.dismiss();
						}catch(IllegalArgumentException e){
							
						}
					}
				}
		});
	}

	/**
	 * Opens a date and time picker prefilled from the start or end text, which must read "Y/M/D
	 * H:M:S"; the picked values stay in the date and time fields until OK.
	 */
	@SuppressLint("InflateParams")
	private void clickStartTime(boolean IsStart) {
		IsStartTime = IsStart;
		PickerDateTimerView = View.inflate(mContext, R.layout.picker_date_and_timer, null);

		String sDT = IsStartTime ? tvStartTime.getText().toString().trim() : tvEndTime.getText().toString().trim();
		String sDate = sDT.split(" ")[0];
		String sTime = sDT.split(" ")[1];
		dateYY = Integer.parseInt(sDate.split("/")[0]);
		dateMM = Integer.parseInt(sDate.split("/")[1]);
		dateDD = Integer.parseInt(sDate.split("/")[2]);
		newHH = Integer.parseInt(sTime.split(":")[0]);
		newMM = Integer.parseInt(sTime.split(":")[1]);
		newSS = Integer.parseInt(sTime.split(":")[2]);

		DatePicker PickerDate = (DatePicker) PickerDateTimerView.findViewById(R.id.PickerDate);
		// DatePicker months start at 0, hence dateMM - 1 here and monthOfYear + 1 in the listener.
		PickerDate.init(dateYY, dateMM-1,dateDD, new OnDateChangedListener() {	
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				dateYY = year;
				dateMM = monthOfYear+1;
				dateDD = dayOfMonth;
				Log.d("Date", "Year=" + year + " Month=" + (monthOfYear+1) + " day=" + dayOfMonth);
			}
		});
		
		// Two-digit labels "00" to "23" and "00" to "59"; the pickers' values stay plain integers.
		String H[] = new String[24];
		for (int i = 0; i < 24; i++) H[i] = ((i < 10) ? "0" : "") + i;
		String M[] = new String[60];
		for (int i = 0; i < 60; i++) M[i] = ((i < 10) ? "0" : "") + i;

		NumberPicker PickerHH = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerHH);
		PickerHH.setMinValue(0);
		PickerHH.setMaxValue(23);
		PickerHH.setDisplayedValues(H);
		PickerHH.setValue(newHH);
		PickerHH.setWrapSelectorWheel(true);
		PickerHH.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		PickerHH.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker pp, int i, int i1) {
					newHH = i1;
			}
		});

		NumberPicker PickerMM = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerMM);
		PickerMM.setMinValue(0);
		PickerMM.setMaxValue(59);
		PickerMM.setDisplayedValues(M);
		PickerMM.setValue(newMM);
		PickerMM.setWrapSelectorWheel(true);
		PickerMM.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		PickerMM.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker pp, int i, int i1) {
					newMM = i1;
			}
		});

		NumberPicker PickerSS = (NumberPicker) PickerDateTimerView.findViewById(R.id.PickerSS);
		PickerSS.setMinValue(0);
		PickerSS.setMaxValue(59);
		PickerSS.setDisplayedValues(M);
		PickerSS.setValue(newSS);
		PickerSS.setWrapSelectorWheel(true);
		PickerSS.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		PickerSS.setOnValueChangedListener(new OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker pp, int i, int i1) {
					newSS = i1;
			}
		});
		
		int time = R.string.starttime_;
		if (!IsStartTime) time = R.string.endtime_;
		PelmetraLib.NewAlertDialogBuilder(mContext)
		.setTitle(time)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				UpdateDateTime();
			}
		}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {}
		})
		.setView(PickerDateTimerView)
		.show();
		
	}

	/**
	 * Writes the picked value back as Y/MM/DD HH:MM:SS and revalidates the range.
	 */
	private void UpdateDateTime() {
		String sDate = dateYY + "/" + GP(dateMM) + "/" + GP(dateDD);
		String sTime = GP(newHH) + ":" + GP(newMM) + ":" + GP(newSS);
		String sDT = sDate + " " + sTime;
    
    	if (IsStartTime) tvStartTime.setText(sDT);
		else tvEndTime.setText(sDT);
		UpdateTimeRange(0);
	}

	/**
	 * Zero-pads values below 10, e.g. 7 gives "07".
	 */
	private String GP(int base) {
		return ((base < 10) ? "0" : "") + base;
	}

	/**
	 * TR > 0 just displays that many seconds. Otherwise the start/end texts are checked: a
	 * non-negative isStartEndRange result or a span over 1800 s (30 minutes) shows "0" seconds and
	 * sets IsInTimeRange false, which StartDownload refuses.
	 */
	private void UpdateTimeRange(int TR) {
		IsInTimeRange = true;
		String Minute = " " + mContext.getString(R.string.timeMinute);
		String Second = " " + mContext.getString(R.string.timeSecond);
		if (TR > 0) {
			String sTimeRange = (TR > 59) ? (TR / 60) + Minute + " " + (TR % 60) + Second : TR + Second;
			tvRange.setText(sTimeRange);
		} else {
			String tStart = tvStartTime.getText().toString().trim();
			String tEnd = tvEndTime.getText().toString().trim();

			if (PelmetraLib.isStartEndRange(tStart, tEnd) >= 0) {
				PelmetraLib.showToast(mContext, R.string.errTimeRange);
				tvRange.setText("0" + Second);
				IsInTimeRange = false;
			} else {
				int RangeTime = PelmetraLib.getStartEndRangeDiff(tStart, tEnd);
				if (RangeTime > 1800) {
					PelmetraLib.showToast(mContext, R.string.errTimeRangeMax);
					tvRange.setText("0" + Second);
					IsInTimeRange = false;
				} else {
					String sTimeRange = (RangeTime > 59) ? (RangeTime / 60) + Minute + " " + (RangeTime % 60) + Second : RangeTime + Second;
					tvRange.setText(sTimeRange);
				}
			}
		}
	}

	/**
	 * Hands all export settings to PlaybackCgiDownload through its static fields before opening
	 * it; startDownload stays false until the CB_TERMINATION that follows onPause.
	 */
	private void StartDownload(){
		if (!IsInTimeRange) {
			PelmetraLib.showToast(mContext, R.string.errTimeRange);
			return;
		}

		GoDownloadFlag = true;

		String StartTime = tvStartTime.getText().toString().trim();
		String EndTime = tvEndTime.getText().toString().trim();

		if(ExportDialog!=null){
			try{
				ExportDialog.dismiss();
			}catch(IllegalArgumentException e){}
		}
	    
		//Close EditVideo Page
		SetEditVideoEn();

		PlaybackCgiDownload.o = o;
		PlaybackCgiDownload.StartTime = StartTime;
		PlaybackCgiDownload.EndTime = EndTime;
		PlaybackCgiDownload.VideoChannel = VideoChannel;
		PlaybackCgiDownload.ExportIndex = EXP_INDEX;
		// Cloud devices use their uuid as the folder name, others the device list index.
		PlaybackCgiDownload.folderName = (o.IsCloud) ? o.co.uuid : "" + SelectedIndex;
		PlaybackCgiDownload.IsCGIPB = IsCGIPB;
		PlaybackCgiDownload.DownloadFilename = (!IsCGIPB) ? DownloadFilename : "";
		PlaybackCgiDownload.startDownload = false;
		mContext.startActivity(new Intent(mContext, PlaybackCgiDownload.class));
	
	}
  
	/**
	 * Only dialog id 2 (the resolution chooser) exists; any other id or a failure returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		try
		{
			switch (id) {
				case 2:
					int def = 0;
					if (o.PbDownResWidth == 3840){
						def = 1;
					}
					
			        return PelmetraLib.NewAlertDialogBuilder(mContext)
				       .setTitle(R.string.backup_res)
				       .setSingleChoiceItems(R.array.PbDownResolution, def, new DialogInterface.OnClickListener() { 
				            public void onClick(DialogInterface dialog, int whichButton) {
				            	if ((whichButton == 0 && o.PbDownResWidth != 800) 
										|| (whichButton == 1 && o.PbDownResWidth != 3840)){	
									if (whichButton == 1) { //0:Low, 1:High
										o.PbDownResWidth = 3840;
										o.PbDownResHeight = 2176;
									}else {
										o.PbDownResWidth = 800;
										o.PbDownResHeight = 600;
									}
									PelmetraLib.SetDeviceExtraDataPref(mContext,1,o);
									updateResolution();
								}							
								try { dialog.dismiss(); } catch (IllegalArgumentException e) { }
				             }
				         })

				       .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				                  public void onClick(DialogInterface dialog, int whichButton) {                       
				                  }
				          })
				       .create();
				default:
					break;
			}
			}
			catch (Exception e) {
			}
			return null;
	}
	
	private void updateResolution() {
		if (viewAsk != null) {
			((TextView) viewAsk.findViewById(R.id.tvResolution)).setText((o.PbDownResWidth == 3840) ? R.string.resHigh : R.string.resLow);
		}
	}
	
	/**
	 * forceLoad always requests the day from the device; otherwise cached data for the current
	 * channels is used and a request is made only when none exists. The scale panel shows loading
	 * only while a request is pending and there are channels.
	 */
	private void loadDateData(int year, int month, int day, boolean forceLoad) {
		LOG(TypeDefine.LL.V, "loadDateData(): year = " + year + ", month =" + month + ", day = " + day + ", forceReload = "
				+ forceLoad);

		{// update lastUpdateTimeCal if date is considered as today
			Calendar calDate = Calendar.getInstance();
			calDate.set(year, month-1, day);
			// Reading today's data records the time, so later selections past it trigger a reload.
			if (PlaybackHd_CgiBase.isToday(calDate.getTime())) lastUpdateTimeCal = Calendar.getInstance();
		}
		boolean requestRecordData = false;
		if (forceLoad) {
			if (playbackCgiGetRecordTask != null) {
				playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, true);
				requestRecordData = true;
			}
		} else {
			String jsonObjectString = null;
			if (isSingleChannel) {
				jsonObjectString = PlaybackCgiRecordData.getRecordDateDataByChannel(
						new int[] { VideoChannel }, year, month, day);
			} else {
				jsonObjectString = PlaybackCgiRecordData.getRecordDateDataByChannel(
						PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
			}
			if (jsonObjectString != null && !jsonObjectString.isEmpty()) {
				mCgiBase.addRecordDataByString(year, month, day, jsonObjectString);
			} else {
				// request data and wait
				if (playbackCgiGetRecordTask != null) {
					playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, true);
					requestRecordData = true;
				}
			}
		}
		if (getSubChannel()!=null && requestRecordData) showScalePanelLoading();
		else hideScalePanelLoading();
	}

	/**
	 * Zero-pads each field: month 3, day 9 at 8:05:00 gives "Y/03/09 08:05:00" with the year as
	 * given.
	 */
	private String genSDateTime(int year, int month, int day, int h, int m, int s){
		String sDate = year+"/"+((month < 10) ? "0" + month : month)+"/"+((day < 10) ? "0" + day : day);
		String sTime = ((h < 10) ? "0" + h : h)+":"+((m < 10) ? "0" + m : m)+":"+((s < 10) ? "0" + s : s);
		return  sDate+" "+sTime;
	}
	
	/**
	 * A horizontal move over 80 * density (240 px at density 3) switches grid pages; otherwise the
	 * release is a tap that adds a channel on the add overlay or enlarges the tile.
	 */
	private boolean OnTouchMultiCutView(View v, MotionEvent e) {
		// Ignore all touch event before stop animation
		if (StartAnimationFlag) {
			return false;
		}

		switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				prev.set(e.getX(), e.getY());
				mode = 1;
			break;

			case MotionEvent.ACTION_UP:
				if (mode == 1) {
					float curX = e.getX();
					float diffX = curX - prev.x;
					if (diffX != 0) {
						Log.d("BBBSSS", "touchMultiCutView ACTION_UP diffX=" + diffX);
						if (PBLibController != null) {
							if (Math.abs(diffX) > 80 * scale) {
								if (diffX > 0) {
									if (NextCutAnimation(24)) return true;
								} else {
									if (NextCutAnimation(25)) return true;
								}
							}
						}
					}
					Log.d("BBBSSS", "touchMultiCutView ACTION_UP >>> onClick!!!");
					if (v.getId() == R.id.frAdd) addSubChanel(selectChID);
					else  onClickSingleChPlayView(v);
				}
				mode = 0;
			break;
		}
		return true;
	}

    private FrameLayout playbackContainerLandscape, playbackContainerPortrait, playbackContainerSingleChannel,
            playbackContainerMultiChannel, flMultiChEmptyContainer, flMultiChEmptyBoxes, playbackMultiChannel;
    private FrameLayout frSingleChannelAdd, frSingleChannelDelete;
    private ImageView imgSingleChannelAdd, imgSingleChannelDelete;
    private Handler PBLibTaskHandler;

    private boolean ForceReLayout = false;

    /**
     * Fits the whole bitmap inside the view: a 1920x1080 frame in a 1080x1500 view scales by
     * min(0.5625, 1.39) = 0.5625.
     */
    public void minZoom() {
        if (m_bmp == null) return;
        float minScaleR = Math.min((float) screenWidth / (float) m_bmp.getWidth(), (float) screenHeight / (float) m_bmp.getHeight());
        matrix.postScale(minScaleR, minScaleR);
    }

    private void reinitImageSize() {
        reinitImageSizeHandler.sendEmptyMessageDelayed(3, 300);
    }

    /**
     * Leaves edit mode, switches to the grid and reloads; when coming from the single view, the
     * last single frame is copied into the channel's tile and the single view zooms back down into
     * it.
     */
    private void backToMultiChannel() {
        if (mCgiBase.isEditVideo) SetEditVideoEn();

        boolean switchPlaybackModeNeedUpdate = false;
        if (isSingleChannel) {
            // remember isSingleChannel before showPlaybackByMode()
            switchPlaybackModeNeedUpdate = true;
        }
        isSingleChannel = false;

        Log.d("BBB", "JJJ backToMultiChannel() >>>  showPlaybackByMode()");
        showPlaybackByMode();
        ReStartLoadData(PlayTime, true);

        if (!switchPlaybackModeNeedUpdate) return;
        ImageView imgChPlayView;
        Log.d("BBB", "JJJ VideoChannel = " + VideoChannel);
        // The tile is found by channel, or by the selected slot's view id when the channel was
        // deleted.
        if (VideoChannel > 0) {
            imgChPlayView = findSubPlayView(VideoChannel);
        } else {
            imgChPlayView = playbackMultiChannel.findViewById(selectChID).findViewById(R.id.imgChPlayView);
        }
        try {
            imgChPlayView.setImageBitmap(((BitmapDrawable) ivPlaybackView.getDrawable()).getBitmap());
        } catch (Exception ignore) {
        }

        try {
            View animationView = (View) imgChPlayView.getParent();
            animationView.bringToFront();
            ZoomInOutAnimation animation01 = new ZoomInOutAnimation(playbackContainerSingleChannel, animationView);
            animation01.setDuration(300);
            animation01.setCallback(new AnimationCallback() {
                @Override
                public void onAnimationStart(Animation animation) {
                    StartAnimationFlag = true;
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    StartAnimationFlag = false;
                    ivPlaybackView.setImageBitmap(null);
                }
            });
            animation01.animateFromDestination();
        } catch (Exception ignore) {
        }
    }

    /**
     * The first frame gets a fresh fit and centering; later calls refit through checkZoom.
     */
    private void initImageSize() {
        if (m_bmp == null) return;
        if (firstInitImageSize) {
            minZoom();
            center();
            ivPlaybackView.setImageMatrix(matrix);
            firstInitImageSize = false;
        } else {
            checkZoom(false);
        }
    }

    /**
     * Dragging is allowed once the image is more than 10% wider than the view, e.g. over 1188 px
     * in a 1080 px view.
     */
    public boolean CanDragImage() {
        if (m_bmp == null) return false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF r = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(r);

        return r.width() > screenWidth * 1.1f;
    }

    /**
     * Zooming in stops once the image is more than four view widths wide.
     */
    public boolean IsZoomInMax() {
        if (m_bmp == null) return false;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF r = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(r);

        return r.width() > screenWidth * 4.0f;
    }

    /**
     * force = true leaves images between one and five view widths alone. Landscape with fit on
     * stretches each axis to fill the view (1920x1080 shown in 2400x1080 scales 1.25 and 1.0);
     * otherwise the matrix is rebuilt with the uniform fit, dropping any zoom.
     */
    public void checkZoom(boolean force) {
        if (m_bmp == null) return;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF r = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(r);

        int height = Math.round(r.height());
        int width = Math.round(r.width());

        if (force) {
            if (width >= screenWidth && !(width > screenWidth * 5.0f)) return;
        }

        float minScaleR;

        if (!portrait_mode && LandScaleFitFlag) {
            minScaleR = (float) screenWidth / (float) width;

            float minScaleH = (float) screenHeight / (float) height;
            matrix.postScale(minScaleR, minScaleH);
        } else {
            matrix = new Matrix();
            minScaleR = Math.min((float) screenWidth / (float) m_bmp.getWidth(), (float) screenHeight / (float) m_bmp.getHeight());
            matrix.postScale(minScaleR, minScaleR);
        }
        center();
        ivPlaybackView.setImageMatrix(matrix);
    }

    /**
     * Centers an axis smaller than the view and closes any gap at an edge when larger. Example:
     * 1080x608 shown at top 0 in a 1080x1500 view moves down by (1500 - 608) / 2 = 446.
     */
    public void center() {
        if (m_bmp == null) return;
        Matrix m = new Matrix();
        m.set(matrix);
        RectF r = new RectF(0, 0, m_bmp.getWidth(), m_bmp.getHeight());
        m.mapRect(r);

        float height = r.height();
        float width = r.width();

        float deltaX = 0, deltaY = 0;

        if (height < screenHeight) {
            deltaY = (screenHeight - height) / 2 - r.top;
        } else if (r.top > 0) {
            deltaY = -r.top;
        } else if (r.bottom < screenHeight) {
            deltaY = ivPlaybackView.getHeight() - r.bottom;
        }

        if (width < screenWidth) {
            deltaX = (screenWidth - width) / 2 - r.left;
        } else if (r.left > 0) {
            deltaX = -r.left;
        } else if (r.right < screenWidth) {
            deltaX = screenWidth - r.right;
        }

        matrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Distance between the first two pointers, e.g. 3 px and 4 px apart gives 5.
     */
    public float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    public void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Forwards the animation state to the controller, which may be null before
     * preParePBLibCallback runs.
     */
    public void SetPassAll(boolean pa) {
        if (PBLibController != null) PBLibController.SetPassAll(pa);
    }

    /**
     * Re-parents the single, grid, empty-tile and loading views into the portrait or landscape
     * frame, switches the time/status bars, and re-applies loading, controller and scroll-position
     * state for the new orientation.
     */
    private void getScreenOrientation() {
        int orientation = mContext.getResources().getConfiguration().orientation;
        if (mCgiBase.isEditVideo) SetEditVideoEn();
        portrait_mode = orientation == Configuration.ORIENTATION_PORTRAIT;
        if (portrait_mode) {
            LOG(LL.V, "Changed to PORTRAIT");

            ivPlaybackViewEmpty.getLayoutParams().height = (int) (280 * scale);
            rlPlaybackHeader.setVisibility(View.VISIBLE);
            playbackContainerLandscape.setVisibility(View.GONE);
            playbackContainerPortrait.setVisibility(View.VISIBLE);

            if (playbackContainerSingleChannel != null) {
                ViewGroupUtils.removeView(playbackContainerSingleChannel);
                playbackContainerPortrait.addView(playbackContainerSingleChannel);
            }

            if (playbackContainerMultiChannel != null) {
                ViewGroupUtils.removeView(playbackContainerMultiChannel);
                playbackContainerPortrait.addView(playbackContainerMultiChannel);
            }

            if (flMultiChEmptyContainer != null) {
                ViewGroupUtils.removeView(flMultiChEmptyContainer);
                playbackContainerPortrait.addView(flMultiChEmptyContainer);
            }

            if (isSingleChannel) {
                frSingleChannelAdd.bringToFront();
                frSingleChannelDelete.bringToFront();
            }

            rlPlaybackTimeStatusPortrait.setVisibility(View.VISIBLE);
            llPlaybackTimeStatusLandscape.setVisibility(View.INVISIBLE);
            ivSwitchScale.setVisibility(View.GONE);
            ViewGroupUtils.removeView(ivVideoLoadingAnim);
            playbackContainerPortrait.addView(ivVideoLoadingAnim);
            ivVideoLoadingAnim.bringToFront();

            ShowLandPan(true);
            rlControllerSwitchContainer.setVisibility(View.GONE);
        } else {
            LOG(LL.V, "Changed to LANDSCAPE");
            portrait_mode = false;

            ivPlaybackViewEmpty.getLayoutParams().height = dm.heightPixels;
            rlPlaybackHeader.setVisibility(View.GONE);
            playbackContainerPortrait.setVisibility(View.GONE);
            playbackContainerLandscape.setVisibility(View.VISIBLE);

            if (playbackContainerSingleChannel != null) {
                ViewGroupUtils.removeView(playbackContainerSingleChannel);
                playbackContainerLandscape.addView(playbackContainerSingleChannel);
            }

            if (playbackContainerMultiChannel != null) {
                ViewGroupUtils.removeView(playbackContainerMultiChannel);
                playbackContainerLandscape.addView(playbackContainerMultiChannel);
            }

            if (flMultiChEmptyContainer != null) {
                ViewGroupUtils.removeView(flMultiChEmptyContainer);
                playbackContainerLandscape.addView(flMultiChEmptyContainer);
            }

            if (isSingleChannel) {
                frSingleChannelAdd.bringToFront();
                frSingleChannelDelete.bringToFront();
            }

            rlPlaybackTimeStatusPortrait.setVisibility(View.GONE);
            llPlaybackTimeStatusLandscape.setVisibility(View.VISIBLE);
            ivSwitchScale.setVisibility(View.VISIBLE);
            ViewGroupUtils.removeView(ivVideoLoadingAnim);
            playbackContainerLandscape.addView(ivVideoLoadingAnim);
            ivVideoLoadingAnim.bringToFront();

            // In landscape an active overlay keeps the controller hidden; during loading it stays
            // translucent instead of hiding.
            if (isDeleteMode || isSelectAudioMode) {
                HideLandPan(false);
                rlControllerSwitchContainer.setVisibility(View.GONE);
            } else {
                if (OnLoadingLibFlag) {
                    llPbControllerContainer.setAlpha(0.85f);
                    rlPlaybackStatus.setAlpha(0.85f);
                } else {
                    HideLandPan(true);
                }
                rlControllerSwitchContainer.setVisibility(View.VISIBLE);
            }
        }

        // RTSP devices rebuild the grid, because the 6-tile layout is 2x3 in portrait and 3x2 in
        // landscape.
        if (o.IsSupportRtspPlayback) {
            ForceReLayout = true;
            MustRemoveAllViews = true;

            if (!isSingleChannel) {
                if (NVR_CUT_BASE == 6) {
                    MultiChannel_Col = portrait_mode ? 2 : 3;
                    MultiChannel_Row = portrait_mode ? 3 : 2;
                }
                setChInfo();

                showMultiChannels();
            }
        }

        if (VideoLoadingFlag) {
            showVideoLoading(false);
        } else {
            hideVideoLoading();
        }

        LOG(LL.V, "getScreenOrientation() StartTime = " + StartTime);
        mCgiBase.setScrollToTime(PelmetraLib.getCalendar(StartTime));
    }

    /**
     * Shows the controller at once; a non-zero delay replaces any pending hide with one after dly
     * ms.
     */
    public void showPan(int dly) {
        poHandler.sendEmptyMessage(2);

        Message msg = poHandler.obtainMessage(1);
        if (dly != 0) {
            poHandler.removeMessages(1);
            msg.obj = false;
            poHandler.sendMessageDelayed(msg, dly);
        }
    }

    /**
     * A delay holds the current icon for that long before message 3 restores the reported mode;
     * zero restores it at once.
     */
    public void checkPlaySpeed(int dly) {
        Message msg = poHandler.obtainMessage(3);
        if (dly != 0) {
            keepPbStatus = true;
            poHandler.removeMessages(3);
            poHandler.sendMessageDelayed(msg, dly);
        } else {
            poHandler.sendMessage(msg);
        }
    }

    /**
     * Fills allChInfo with the slot indices of the current page, each spanning one tile: panel 42
     * gives 4..7, panel 63 gives 12..17.
     */
    private void setChInfo() {
        allChInfo.clear();

        int chNum = NVR_CUT_BASE;
        int firstChId = 0;
        if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 42) {
            chNum = 8;
            firstChId = 4;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 43) {
            chNum = 12;
            firstChId = 8;
        } else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 44) {
            chNum = 16;
            firstChId = 12;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 62) {
            chNum = 12;
            firstChId = 6;
        } else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 63) {
            chNum = 18;
            firstChId = 12;
        } else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92) {
            chNum = 18;
            firstChId = 9;
        }

        for (int id = firstChId; id < chNum; id++) {
            chInfo info = new chInfo();
            info.id = id;
            info.xWeight = 1;
            info.yWeight = 1;
            allChInfo.put(id, info);
        }
    }

    /**
     * Keeps screenWidth/screenHeight and the image fit in step with the single view's size, and
     * builds or resizes the tile grid whenever the grid container's size changes or a rebuild is
     * forced.
     */
    private void setMultiChListener() {
        ivPlaybackView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                screenHeight = ivPlaybackView.getHeight();
                screenWidth = ivPlaybackView.getWidth();
                checkZoom(false);
            }
        });

        playbackContainerPortrait = (FrameLayout) findViewById(R.id.flPlaybackViewPortrait);
        playbackContainerLandscape = (FrameLayout) findViewById(R.id.flPlaybackViewLandscape);
        playbackContainerSingleChannel = (FrameLayout) findViewById(R.id.flPlaybackViewSingleChContainer);
        playbackContainerMultiChannel = (FrameLayout) findViewById(R.id.flPlaybackViewMultiChContainer);
        flMultiChEmptyContainer = (FrameLayout) findViewById(R.id.flMultiChEmptyContainer);
        playbackContainerMultiChannel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                Log.i("BBB", "xxx playbackContainerMultiChannel.onLayoutChange... ColxRow = " + MultiChannel_Col + "x" + MultiChannel_Row);
                int height = playbackContainerMultiChannel.getHeight();
                int width = playbackContainerMultiChannel.getWidth();
                int pl = playbackContainerMultiChannel.getPaddingLeft();
                int pt = playbackContainerMultiChannel.getPaddingTop();
                int pr = playbackContainerMultiChannel.getPaddingRight();
                int pb = playbackContainerMultiChannel.getPaddingBottom();

                int[] padding = {pl, pt, pr, pb};

                Log.i("BBB", "xxx ForceReLayout = " + ForceReLayout + ", MustRemoveAllViews = " + MustRemoveAllViews);
                // Unchanged sizes are ignored unless ForceReLayout asks for a rebuild.
                if (!ForceReLayout && height == playbackContainerHeight && width == playbackContainerWidth)
                    return;

                playbackContainerHeight = height;
                playbackContainerWidth = width;

                // An existing grid is only resized; a forced or first layout builds new tile and
                // empty-tile grids and rebinds their listeners.
                if (!ForceReLayout && playbackMultiChannel != null) {
                    resetSplitChannelLayout(playbackMultiChannel, width, height, 4f / 3f, padding
                            , MultiChannel_Col, MultiChannel_Row, allChInfo, height > width || !LandScaleFitFlag);
                } else {
                    if (ForceReLayout) {
                        ForceReLayout = false;
                        if (MustRemoveAllViews) {
                            playbackContainerMultiChannel.removeAllViews();
                            MustRemoveAllViews = false;
                        }
                    }

                    playbackMultiChannel = getSplitChannelLayout(R.layout.device_pb_ch_item, width, height, 4f / 3f, padding
                            , MultiChannel_Col, MultiChannel_Row, allChInfo, height > width);
                    playbackContainerMultiChannel.addView(playbackMultiChannel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                    flMultiChEmptyBoxes = getSplitChannelLayout(R.layout.device_pb_ch_item_empty, width, height, 4f / 3f, padding
                            , MultiChannel_Col, MultiChannel_Row, allChInfo, height > width);
                    flMultiChEmptyContainer.addView(flMultiChEmptyBoxes, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

                    setListenOnMultiChannels();
                    showPlaybackByMode();
                }
            }
        });
    }

    /**
     * Layout record for one grid slot: id becomes the tile's view id, and the weights are how many
     * columns and rows the tile spans.
     */
    class chInfo {
        int id;
        int xWeight;
        int yWeight;
    }

    public static class ViewGroupUtils {
        public static ViewGroup getParent(View view) {
            return (ViewGroup) view.getParent();
        }

        public static void removeView(View view) {
            ViewGroup parent = getParent(view);
            if (parent != null) {
                parent.removeView(view);
            }
        }

        /**
         * The new view takes the current view's index in the same parent; nothing happens if the
         * current view has no parent.
         */
        public static void replaceView(View currentView, View newView) {
            ViewGroup parent = getParent(currentView);
            if (parent == null) {
                return;
            }
            final int index = parent.indexOfChild(currentView);
            removeView(currentView);
            removeView(newView);
            parent.addView(newView, index);
        }
    }
	private ImageButton 		imgBtnDeleteCH, imgBtn16CH, imgBtn9CH, imgBtn6CH, imgBtn4CH;

    /**
     * Refreshes the whole screen for the current mode: the delete button is dimmed and delete mode
     * cleared when no channel is selected, then the single or grid views and the overlay icons are
     * updated.
     */
    private void showPlaybackByMode() {
		/* show or hide multi cut button */
		

		if (getSubChannel() == null) {
			imgBtnDeleteCH.setAlpha((float) 0.6);
			imgBtnDeleteCH.setClickable(false);
			isDeleteMode = false;
		} else {
			imgBtnDeleteCH.setAlpha((float) 1);
			imgBtnDeleteCH.setClickable(true);
		}

		showMultiChButtons();

        if (isSingleChannel) {
            showSingleChannel();
            LOG(LL.V, "showSingleChannel() isSingleChannel = " + isSingleChannel);
        }else {
            showMultiChannels();
            LOG(LL.V, "showMultiChannels() isSingleChannel = " + isSingleChannel);
        }

		/* set delete status image */
		imgBtnDeleteCH.setImageResource((isDeleteMode) ? R.drawable.trashcan_open : R.drawable.trashcan_close);

		ivPBAudioSelector.setImageResource((isSelectAudioMode) ? R.drawable.audio_set_on : R.drawable.audio_set_off);

		return;
	}
	
	/**
	 * The add overlay shows when there is no channel and delete mode is off; the delete overlay
	 * shows in delete mode when a channel is set.
	 */
	private void showSingleChannel() {
		playbackContainerSingleChannel.setVisibility(View.VISIBLE);
		playbackContainerMultiChannel.setVisibility(View.INVISIBLE);

		ivPlaybackView.setVisibility(View.VISIBLE);
	
	  
		
		/* show add (delete mode, default channel is error => "--") button overlay */
		frSingleChannelAdd.setVisibility(View.INVISIBLE);
		if (isDeleteMode == false && VideoChannel < 1) {
			frSingleChannelAdd.setVisibility(View.VISIBLE);
			frSingleChannelAdd.bringToFront();
		}

		frSingleChannelDelete.setVisibility(View.INVISIBLE);
		if (isDeleteMode == true && VideoChannel > 0) {
			frSingleChannelDelete.setVisibility(View.VISIBLE);
			frSingleChannelDelete.bringToFront();
		}

		
	
		if(VideoChannel>0) {
            tvPlaybackCH.setText(arrCH[VideoChannel - 1]);
        }else {
            tvPlaybackCH.setText("");
        }

        /* hide audio select icon */
		ivPBAudioSelector.setVisibility(View.INVISIBLE);

		if (isCheckAudioNum && AudioChannel > o.AudioChNum) {
			ivPBAudioSwitch.setVisibility(View.INVISIBLE);
		} else if (showAudio) {
			ivPBAudioSwitch.setVisibility(View.VISIBLE);
            if (isAudioOn) {
                ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
            } else {
                ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
            }
        }
		
		return;
	}
	
	/**
	 * Updates each tile of the current page: its channel registration, label, add/delete overlays
	 * and audio markers.
	 */
	private void showMultiChannels() {
		playbackContainerMultiChannel.setVisibility(View.VISIBLE);
		playbackContainerSingleChannel.setVisibility(View.INVISIBLE);
	
		ivPlaybackView.setVisibility(View.INVISIBLE);

		/* hide audio switch icon */
		ivPBAudioSwitch.setVisibility(View.INVISIBLE);

		/* show audio select icon */
		if(showAudio) {
			ivPBAudioSelector.setVisibility(View.VISIBLE);
			if(isSelectAudioMode) {
              ivPBAudioSelector.setImageResource(R.drawable.audio_set_on);
            } else {
              ivPBAudioSelector.setImageResource(R.drawable.audio_set_off);
            }
        } else {
            ivPBAudioSelector.setVisibility(View.INVISIBLE);
        }

	
		// The slot range follows the page: panel 43 covers 8..11, panel 92 covers 9..17, and first
		// pages cover 0 up to NVR_CUT_BASE.
		int maxIndex = 0, minIndex = 0;
		
		if(playbackMultiChannel != null) {
            /* block => find view range from current cut-base and panel */
			if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 42) {
				minIndex = 4;
				maxIndex = 8;
			} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 43) {
				minIndex = 8;
				maxIndex = 12;
			} else if (NVR_CUT_BASE == 4 && NVR_CUT_PANEL == 44) {
				minIndex = 12;
				maxIndex = 16;
			} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 62) {
				minIndex = 6;
				maxIndex = 12;
			} else if (NVR_CUT_BASE == 6 && NVR_CUT_PANEL == 63) {
				minIndex = 12;
				maxIndex = 18;
			} else if (NVR_CUT_BASE == 9 && NVR_CUT_PANEL == 92) {
				minIndex = 9;
				maxIndex = 18;
			} else {
				minIndex = 0;
				maxIndex = NVR_CUT_BASE;
			}

            /* update the sub-channel views of the current panel */
			for(int ch=minIndex; ch<maxIndex; ch++) {
                View view = playbackMultiChannel.findViewById(ch);
				if(view == null)
					continue;
                ImageView playView = (ImageView) view.findViewById(R.id.imgChPlayView);
				Log.i("BBBSSS", "playView (" + ch + ") >>> playView = " + (playView!=null));
				// Slots past min(VideoChNum, 16) have no channel to offer, so their add overlay is
				// hidden.
				if (ch >= Math.min(o.VideoChNum, 16)) {
					// add "+"
                    FrameLayout frAdd = (FrameLayout) view.findViewById(R.id.frAdd);
					if(frAdd != null)
						frAdd.setVisibility(View.GONE);
				} else {
					// Registers the tile under its channel number so 899 frames for that channel
					// are drawn into it.
					if(PlaybackCgiRecordData.VideoMultiChannels[ch] > 0) {
					    Log.i("BBBSSS", "allChPlayView.put => " + PlaybackCgiRecordData.VideoMultiChannels[ch]);
						allChPlayView.put(PlaybackCgiRecordData.VideoMultiChannels[ch], playView);
                    }
					// add "+"
                    FrameLayout frAdd = (FrameLayout) view.findViewById(R.id.frAdd);
					if(frAdd != null) {
						frAdd.setVisibility(View.VISIBLE);
						if (isDeleteMode == false && isSelectAudioMode == false) {
							if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > ch) {
								if(PlaybackCgiRecordData.VideoMultiChannels[ch] > 0)
									frAdd.setVisibility(View.GONE);
							}
						} else {
							frAdd.setVisibility(View.GONE);
						}
					}

					// delete the view of sub-channel
                    FrameLayout frDelete = (FrameLayout) view.findViewById(R.id.frDelete);
					if(frDelete != null) {
						frDelete.setVisibility(View.GONE);
						if(isDeleteMode == true)
							if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > ch) {
								if(PlaybackCgiRecordData.VideoMultiChannels[ch] > 0)
									frDelete.setVisibility(View.VISIBLE);
							}
					}

					TextView tvCH = (TextView) view.findViewById(R.id.tvCH);
					if(tvCH != null) {
						tvCH.setVisibility(View.GONE);
						if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > ch) {
							if(PlaybackCgiRecordData.VideoMultiChannels[ch] > 0) {
								tvCH.setText(arrCH[PlaybackCgiRecordData.VideoMultiChannels[ch] - 1]);
								tvCH.setVisibility(View.VISIBLE);
							}
						}
					}
					
					// set the VideoChannel which will be changed audio channel 
					int videoCH = 0;
					if(PlaybackCgiRecordData.VideoMultiChannels.length > ch)
						videoCH = PlaybackCgiRecordData.VideoMultiChannels[ch];
					
					// show to change audio channel icon
                    FrameLayout frAudio = (FrameLayout) view.findViewById(R.id.frAudio);
                    ImageView imgAudioOn = (ImageView) view.findViewById(R.id.imgAudioOn);
					if(frAudio != null) {
						frAudio.setVisibility(View.GONE);
						if(isSelectAudioMode == true) {
							if(PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > ch) {
								if(videoCH > 0) {
									frAudio.setVisibility(View.VISIBLE);
                                    ImageView imgSelAudio = (ImageView) view.findViewById(R.id.imgSelAudio);

									// In audio-select mode a tile shows audio on only when audio
									// is on and the tile's channel is the audio channel.
									if(isAudioOn == true && videoCH == AudioChannel) {
										imgSelAudio.setImageResource(R.drawable.audio_on);
                                    } else {
                                        imgSelAudio.setImageResource(R.drawable.audio_off);
                                    }
									
									if (isCheckAudioNum && videoCH > o.AudioChNum)
										imgSelAudio.setVisibility(View.GONE);
									
								}
							}
						}
					}
					if(imgAudioOn != null) {
						imgAudioOn.setVisibility(View.GONE);
						if (isSelectAudioMode == false && videoCH > 0) {
							if (isAudioOn == true && videoCH == AudioChannel)
								imgAudioOn.setVisibility(View.VISIBLE);
						}
					}
				}		
			}
		}
		
		return;
	}

	
	private void showMultiChButtons() {
        if (o.IsIPCam == false && o.VideoChNum >= 2) {
            if (o.IsSupportRtspPlayback) {
                imgBtn4CH.setVisibility(View.VISIBLE);
                if (o.VideoChNum > 4)
                    imgBtn6CH.setVisibility(View.VISIBLE);

                if (o.VideoChNum > 6)
                    imgBtn9CH.setVisibility(View.VISIBLE);

                if (o.VideoChNum > 9)
                    imgBtn16CH.setVisibility(View.VISIBLE);
            } else
                imgBtn4CH.setVisibility((isSingleChannel) ? View.VISIBLE : View.INVISIBLE);
        } else {
            imgBtn4CH.setVisibility(View.INVISIBLE);
        }

		return;
	}

	
	private ImageView findSubPlayView(int ch)
	{
		if(allChPlayView.containsKey(ch))
			return allChPlayView.get(ch);
		else
			return null;
	}
	/**
	 * The single, grid and empty-tile containers share one margin set: 0 when the side list is
	 * hidden, otherwise sc(65) top and sc(94) bottom; the controller toggle is shown only when the
	 * list is hidden.
	 */
	private void tunePlaybackViewMargin() {
		FrameLayout.LayoutParams margin = (FrameLayout.LayoutParams) playbackContainerSingleChannel.getLayoutParams();
		FrameLayout.LayoutParams videoLoading_margin = (FrameLayout.LayoutParams) ivVideoLoadingAnim.getLayoutParams();
		margin.setMargins(0, (mContext.HideFlag) ? 0 : mContext.sc(65), 0, (mContext.HideFlag) ? 0 : mContext.sc(94));
		videoLoading_margin.setMargins(0, (mContext.HideFlag) ? 0 : mContext.sc(65), 0, (mContext.HideFlag) ? 0 : mContext.sc(94));
		playbackContainerSingleChannel.setLayoutParams(margin);
		playbackContainerMultiChannel.setLayoutParams(margin);
		flMultiChEmptyContainer.setLayoutParams(margin);
		ivVideoLoadingAnim.setLayoutParams(videoLoading_margin);
		imgPbControllerSwitch.setVisibility((mContext.HideFlag) ? View.VISIBLE : View.GONE);
		return;
	}
	
	/**
	 * Opens a one-choice channel list for slot id; the choice fills the slot (and the single
	 * view's channel), refreshes the screen and reloads without resetting the first-frame
	 * handling.
	 */
	private void showSubChannelsList(final int id) {
		if (PBLibController == null) return;

		final ChannelSelectDialog dialog = new ChannelSelectDialog(mContext, R.style.ChannelSelectDialogAlert, o,
				getSelectableChannelNums(), getSelectableChannelNames(), new int[0], "single");
		
		dialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {

			@Override
			public void cbGetChannelSelect(int[] chList) {
				if (chList == null || chList.length <= 0)
						return;
				PlaybackCgiRecordData.VideoMultiChannels[id] = chList[0];
				if (isSingleChannel)
					VideoChannel = chList[0];
				Log.d("BBB", "AAA showSubChannelsList.cbGetChannelSelect >>> showPlaybackByMode()");
				showPlaybackByMode();
				ReStartLoadData(PlayTime,false);
			}
			
		});
		
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
        });
        // lock the current orientation while the dialog is shown
        int rotate = mContext.getWindowManager().getDefaultDisplay().getRotation();
        // Locks the current orientation while the dialog is open: rotations 0 and 90 lock the
        // normal orientation and the others its reverse; dismissing unlocks it.
        if (rotate == Surface.ROTATION_0 || rotate == Surface.ROTATION_90) {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            else
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            else
                mContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

		
		dialog.show();
		
		return;
	}
	
	/**
	 * The dialog doesn't block, so this refresh runs before any choice; the dialog callback
	 * refreshes again.
	 */
	private void addSubChanel(int id) {
		showSubChannelsList(id);
		Log.d("BBB", "BBB addSubChanel() >>>  showPlaybackByMode()");
		showPlaybackByMode();
	}
	
	/**
	 * Turns audio off if it was playing this slot's channel, unregisters and blanks its tile,
	 * clears the slot to 0 and reloads.
	 */
	private void deleteSubChanel(int id) {
		int ch = 0;
		if(id < PlaybackCgiRecordData.VideoMultiChannels.length)
			ch = PlaybackCgiRecordData.VideoMultiChannels[id];
		
		if (isAudioOn && AudioChannel == ch)
			PB_AudioSwitch();
			
		ImageView image = findSubPlayView(ch);
		if(image != null) {
			image.setImageBitmap(null);
			allChPlayView.remove(ch);
		}
		if(isSingleChannel) {
			if(ivPlaybackView != null)
				ivPlaybackView.setImageBitmap(null);
			
			if(tvPlaybackCH != null)
				tvPlaybackCH.setText("");
        }
		PlaybackCgiRecordData.VideoMultiChannels[id] = 0;
		Log.d("BBB", "CCC deleteSubChanel() >>>  showPlaybackByMode()");
		showPlaybackByMode();
		ReStartLoadData(PlayTime,false);
	}
	
	/**
	 * Tapping the current audio channel toggles audio; another channel becomes the audio channel
	 * with audio on. Either way the audio-select overlay then toggles off.
	 */
	private void changeAudioChanel(int id) {
		int ch = 0;
		if(id < PlaybackCgiRecordData.VideoMultiChannels.length)
			ch = PlaybackCgiRecordData.VideoMultiChannels[id];
		
		if (isCheckAudioNum && ch > o.AudioChNum)
			return;
		
		if (AudioChannel == ch) {
			PB_AudioSwitch();
		} else {
			AudioChannel = ch;
			isAudioOn = true;
			PB_AudioChannelSelect();
		}
			
		isSelectAudioMode = !isSelectAudioMode;
		isDeleteMode = false;
		Log.d("BBB", "DDD changeAudioChanel() >>>  showPlaybackByMode()");
		showPlaybackByMode();

		if (!portrait_mode) {
			if (isSelectAudioMode == true) {
				HideLandPan(false);
				rlControllerSwitchContainer.setVisibility(View.GONE);
			} else {
				ShowLandPan(true);
				rlControllerSwitchContainer.setVisibility(View.VISIBLE);
			}
		}
		return;
	}
	
	/**
	 * Binds each tile's controls to its slot index; touches on RTSP devices go through
	 * OnTouchMultiCutView so swipes change pages, and other touches enlarge the tile directly.
	 */
	private void setListenOnMultiChannels() {
		for(Map.Entry<Integer, chInfo> entry : allChInfo.entrySet()) {
			final int id = entry.getValue().id;

			View playbackItemSub;
            FrameLayout frAdd, frDelete, frAudio;
            ImageView addImage, deleteImage, soundImage, mImgSub;

			playbackItemSub = playbackMultiChannel.findViewById(id);
			if(playbackItemSub == null)
				continue;
            addImage = (ImageView) playbackItemSub.findViewById(R.id.imgAddCh);
			if(addImage != null) {
				addImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						selectChID = id;
						addSubChanel(id);
					}
				});
			}

            frAdd = (FrameLayout) playbackItemSub.findViewById(R.id.frAdd);
			frAdd.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					selectChID = id;
					if (o.IsSupportRtspPlayback)
						return OnTouchMultiCutView(v, event);
					
					if (StartAnimationFlag) return false;
					onClickSingleChPlayView(v);
					return true;
				}
				
			});
			
			deleteImage = (ImageView) playbackItemSub.findViewById(R.id.imgDeleteCh);
			deleteImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectChID = id;
					deleteSubChanel(id);
				}
			});
			
			frDelete = (FrameLayout) playbackItemSub.findViewById(R.id.frDelete);
			frDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectChID = id;
					deleteSubChanel(id);
				}
			});
				
			soundImage = (ImageView) playbackItemSub.findViewById(R.id.imgSelAudio);
			soundImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectChID = id;
					changeAudioChanel(id);
				}
			});
							
            frAudio = (FrameLayout) playbackItemSub.findViewById(R.id.frAudio);
			frAudio.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectChID = id;
					changeAudioChanel(id);
				}
			});
				
            mImgSub = (ImageView) playbackItemSub.findViewById(R.id.imgChPlayView);
			if(mImgSub != null) {
				mImgSub.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						selectChID = id;
						if (o.IsSupportRtspPlayback)
							return OnTouchMultiCutView(v, event);
						
						if (StartAnimationFlag) return false;
						onClickSingleChPlayView(v);
						return true;
					}
				});
								
			}				
		}	
		
		return;
	}

	/**
	 * Finds the channel whose tile was tapped, makes it the single view's video and audio channel,
	 * shows its last frame, and zooms the tile up to full view; the mode switch and reload happen
	 * when the animation starts.
	 */
	public void onClickSingleChPlayView(View v) {
		ZoomInOutAnimation animation;
		for(Map.Entry<Integer, ImageView> entry : allChPlayView.entrySet()) {
			int ch = entry.getKey();
			ImageView image = entry.getValue();
			if(image.equals(v)) {
				VideoChannel = ch;
				if(VideoChannel > 0) {
					tvPlaybackCH.setText(arrCH[VideoChannel -1]);
				} else {
					tvPlaybackCH.setText("");
				}
				AudioChannel = ch;
				if (isCheckAudioNum && isAudioOn && VideoChannel > o.AudioChNum)
					PB_AudioSwitch();// turn off
				else
					PB_AudioChannelSelect();// turn on the selected

				try {
					Bitmap bitmap = m_bmp = ((BitmapDrawable) image.getDrawable()).getBitmap();
					initImageSize();
					ivPlaybackView.setImageBitmap(bitmap);
				} catch (Exception e) {
				}

				View parent = (View) image.getParent();
				animation = new ZoomInOutAnimation(parent, playbackContainerSingleChannel);
				if (m_bmp != null) {
					animation.setImageAspectRatio(m_bmp.getWidth(), m_bmp.getHeight());
				}
				animation.setDuration(300);

				animation.setCallback(new AnimationCallback() {
					@Override
					public void onAnimationStart(Animation animation) {
						StartAnimationFlag = true;
						isSingleChannel = true;
						Log.d("BBB", "EEE chPlayView() >>>  showPlaybackByMode()");
						showPlaybackByMode();
						ReStartLoadData(PlayTime,true);
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						StartAnimationFlag = false;
						if (!portrait_mode) {
							LandscapeAddSingleChannelHandler.sendEmptyMessage(0);
						}
					}
				});

				animation.animateFromDestination();

				break;
			}
		}
		return;
	}

    private boolean Reload = false;

    /**
     * Fetches the cloud device account; a first response line of "0" updates the credentials and
     * resends the sub channels, and any other outcome shows downFail.
     */
    private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                String uriAPI = "https://billing.example/cgi-bin/pay.cgi?action=get_device_account&account_id=" + PelmetraLib.pref_cloud_username;
                uriAPI += "&password=" + PelmetraLib.pref_cloud_password;
                uriAPI += "&UUID=" + o.co.uuid;
                LOG(TypeDefine.LL.V,"CloudGetDevAccTask uriAPI=" + uriAPI.replace("&password=" + PelmetraLib.pref_cloud_password, "&password=***"));

                return PelmetraLib.GetHttpsResponse(uriAPI);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "CloudGetDevAccTask doInBackground()", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                LOG(TypeDefine.LL.I,"CloudGetDevAccTask strResult= " + (result != null ? result.split("\n")[0] : null));

                if (result != null) {
                    String[] fields = result.split("\n");
                    if (fields[0].equals("0")) {	// result ok!
                        o.Username = PelmetraLib.getCgiVal(result, "user_name=");
                        o.Password = PelmetraLib.getCgiVal(result, "user_password=");

                        // LoginAuth is the Base64 of "user:password".
                        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);

                        PBLibController.setLiveOO(o);
                        setSubChannelToPBLibController(false);
                        return;
                    }
                }
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "CloudGetDevAccTask onPostExecute()", e);
            }

            showErrToastHandler.sendEmptyMessage(R.string.downFail);
        }
    }

    // In portrait mode the grid is shrunk to keep the item aspect ratio
    private void resetSplitChannelLayout(View playbackAllView, int itemViewWidth, int itemViewHeight, float sitemRation, int offSets[], int nCols, int nRows, HashMap<Integer, chInfo> mMap, boolean portraitMode) {
        if(playbackAllView == null ) {
            return;
        }

        // Example: 1080x1500 container, no padding, 2x2 tiles at 4:3: grid ratio 1.333 > 0.72, so
        // height becomes 1080 / 1.333 = 810; each tile is 540x405 and position 3 sits at (540,
        // 405). Page positions wrap with % nRows, so position 5 lands at column 1, row 0.
        int newItemViewWidth = itemViewWidth - offSets[0] - offSets[2];
        int newItemViewHeight = itemViewHeight - offSets[1] - offSets[3];
        int mLayoutWidth = newItemViewWidth;
        int mLayoutHeight = newItemViewHeight;

        if (newItemViewHeight > newItemViewWidth) {
            if (portraitMode) {
                if ( (sitemRation * nCols /nRows ) > ( (float) newItemViewWidth / newItemViewHeight )) {
                    mLayoutHeight = (int) (newItemViewWidth / ( sitemRation * nCols / nRows ));
                } else {
                    mLayoutWidth = (int) (newItemViewHeight * (  sitemRation * nCols /nRows ) );
                }
            }
        } else {
            if (portraitMode) {
                if ( (sitemRation * nCols/nRows )> ( (float) newItemViewWidth / newItemViewHeight )) {
                    mLayoutHeight = (int) (newItemViewWidth / (sitemRation * nCols / nRows));
                } else {
                    mLayoutWidth = (int) (newItemViewHeight * (  sitemRation * nCols / nRows) );
                }
            }
        }

        FrameLayout.LayoutParams layouParams = new FrameLayout.LayoutParams(mLayoutWidth, mLayoutHeight, Gravity.CENTER);
        float splitAreaX = (float)mLayoutWidth/(float)nCols;
        float splitAreaY = (float)mLayoutHeight/(float)nRows;
        playbackAllView.setLayoutParams(layouParams);

        for (Map.Entry<Integer, chInfo> mMapentry : mMap.entrySet()) {

            int gridPosition = mMapentry.getKey();
            chInfo ch_info = mMapentry.getValue();

            int xWeight = ch_info.xWeight;
            int yWeight = ch_info.yWeight;
            int idNum = ch_info.id;

            FrameLayout.LayoutParams layouParams_chlist = new FrameLayout.LayoutParams((int)(splitAreaX * xWeight), (int)(splitAreaY * yWeight));
            layouParams_chlist.setMargins((int)(splitAreaX*(gridPosition % nCols)), (int)(splitAreaY*((gridPosition/nCols)%nRows)), 0, 0);

            View mLayout = playbackAllView.findViewById(idNum);
            if(mLayout != null) {
                mLayout.setLayoutParams(layouParams_chlist);
            }
        }
    }

    /**
     * Builds a new grid with the same sizing as resetSplitChannelLayout and inflates one layoutID
     * item per allChInfo entry, giving each the slot's id so later lookups by findViewById(id)
     * find it.
     */
    private FrameLayout getSplitChannelLayout(int layoutID, int itemViewWidth, int itemViewHeight, float sitemRation, int offSets[], int nCols, int nRows, HashMap<Integer, chInfo> mMap, boolean portraitMode) {
        int newItemViewWidth = itemViewWidth - offSets[0] - offSets[2];
        int newItemViewHeight = itemViewHeight - offSets[1] - offSets[3];
        int viewWidth = newItemViewWidth;
        int viewHeight = newItemViewHeight;

        if (newItemViewHeight > newItemViewWidth) {
            if (portraitMode) {
                if ( (sitemRation * nCols /nRows ) > ( (float) newItemViewWidth / newItemViewHeight )) {
                    viewHeight = (int) (newItemViewWidth / ( sitemRation * nCols / nRows ));
                } else {
                    viewWidth = (int) (newItemViewHeight * (  sitemRation * nCols /nRows ) );
                }
            }
        } else if (portraitMode) {
            if ( (sitemRation * nCols/nRows )> ( (float) newItemViewWidth / newItemViewHeight )) {
                viewHeight = (int) (newItemViewWidth / (sitemRation * nCols / nRows) );
            } else {
                viewWidth = (int) (newItemViewHeight * (  sitemRation * nCols / nRows) );
            }
        }

        FrameLayout.LayoutParams layouParams = new FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER);
        float splitAreaX = (float)viewWidth / (float)nCols;
        float splitAreaY = (float)viewHeight / (float)nRows;
        FrameLayout playbackAllView = new FrameLayout(mContext);
        playbackAllView.setLayoutParams(layouParams);
        playbackAllView.setBackgroundResource(R.drawable.bg_pb_image);

        for (Map.Entry<Integer, chInfo> mMapentry : mMap.entrySet()) {

            int gridPosition = mMapentry.getKey();
            chInfo ch_info = mMapentry.getValue();

            int xWeight = ch_info.xWeight;
            int yWeight = ch_info.yWeight;
            int idNum = ch_info.id;

            FrameLayout.LayoutParams layouParams_chlist = new FrameLayout.LayoutParams((int) (splitAreaX * xWeight), (int) (splitAreaY * yWeight));
            layouParams_chlist.setMargins((int) (splitAreaX * (gridPosition % nCols)), (int) (splitAreaY * ((gridPosition / nCols) % nRows)), 0, 0);

            View mLayout = mContext.getLayoutInflater().inflate(layoutID, null);
            mLayout.setId(idNum);
            playbackAllView.addView(mLayout, layouParams_chlist);
        }
        return playbackAllView;

    }

    /**
     * Returns the single channel as text or the grid's channel list, or null when nothing is
     * selected; it also updates the channel label in the single view.
     */
    private String getSubChannel() {
        String subCH = null;

        if(isSingleChannel) {
            if (VideoChannel > 0) {
                tvPlaybackCH.setText(arrCH[VideoChannel - 1]);
                subCH = "" + VideoChannel;
            } else {
                tvPlaybackCH.setText("");
            }
        }
        else {
            subCH = PlaybackCgiRecordData.getSubChannel();
        }

        return subCH;
    }

    /**
     * Marks a load in progress, counts it in iKey, and sends the channels and one-minute window to
     * the controller. is4X3 is also the forced-loading flag, which blanks old images; without
     * channels the loading indicator is hidden.
     */
    private void setSubChannelToPBLibController(boolean is4X3) {
        String subCH = getSubChannel();

        OnLoadingLibFlag = true;

        mContext.PbLibConnecting = true;
        iKey++;

        PBLibController.setVideoSubChannel(PBLibChNum, subCH, sTime, eTime, is4X3);

        if (subCH != null) {
            showVideoLoading(is4X3);
            if (!portrait_mode) getScreenOrientation();
        } else {
            hideVideoLoading();
        }
    }

    /**
     * Choosing a new layout resets to its first page and forces a rebuild; choosing the active one
     * on an RTSP grid pages forward, wrapping to the first page. For example 4-tile with 10
     * channels: 41 → 42 → 43 → 41.
     */
    private void OnClickCutButton(int id) {
        switch(id) {
            case R.id.imgBtn4CH:
                NVR_CUT_BASE = 4;

                if (MultiChannel_Num != 4) {
                    if (MultiChannel_Num == 6) MustRemoveAllViews = true;
                    NVR_CUT_PANEL = 41;
                    MultiChannel_Num = 4;
                    MultiChannel_Col = 2;
                    MultiChannel_Row = 2;

                    ForceReLayout = true;
                    setChInfo();
                } else {
                    // Same layout pressed again: go to the next page of channels
                    if (o.IsSupportRtspPlayback && !isSingleChannel && (o.VideoChNum > 4)) {
                        if (NVR_CUT_PANEL == 41) {
                            NVR_CUT_PANEL = 42;
                        } else if (NVR_CUT_PANEL == 42) {
                            if (o.VideoChNum > 8) NVR_CUT_PANEL = 43;
                            else NVR_CUT_PANEL = 41;
                        } else if (NVR_CUT_PANEL == 43) {
                            if (o.VideoChNum > 12) NVR_CUT_PANEL = 44;
                            else NVR_CUT_PANEL = 41;
                        } else if (NVR_CUT_PANEL == 44) {
                            NVR_CUT_PANEL = 41;
                        }

                        MultiChannel_Num = 4;
                        MultiChannel_Col = 2;
                        MultiChannel_Row = 2;

                        ForceReLayout = true;
                        setChInfo();
                    }
                }
                break;

            case R.id.imgBtn6CH:
                NVR_CUT_BASE = 6;

                if (MultiChannel_Num != 6) {
                    NVR_CUT_PANEL = 61;
                    MultiChannel_Num = 6;
                    MultiChannel_Col = portrait_mode ? 2 : 3;
                    MultiChannel_Row = portrait_mode ? 3 : 2;

                    ForceReLayout = true;
                    setChInfo();
                } else {
                    if (o.IsSupportRtspPlayback && !isSingleChannel && (o.VideoChNum > 6)) {
                        if (NVR_CUT_PANEL == 61) {
                            NVR_CUT_PANEL = 62;
                        } else if (NVR_CUT_PANEL == 62) {
                            if (o.VideoChNum > 12) NVR_CUT_PANEL = 63;
                            else NVR_CUT_PANEL = 61;
                        } else if (NVR_CUT_PANEL == 63) {
                            NVR_CUT_PANEL = 61;
                        }

                        MultiChannel_Num = 6;
                        MultiChannel_Col = portrait_mode ? 2 : 3;
                        MultiChannel_Row = portrait_mode ? 3 : 2;

                        ForceReLayout = true;
                        setChInfo();
                    }
                }
                break;

            case R.id.imgBtn9CH:
                NVR_CUT_BASE = 9;

                if (MultiChannel_Num != 9) {
                    if (MultiChannel_Num == 6) MustRemoveAllViews = true;
                    NVR_CUT_PANEL = 91;
                    MultiChannel_Num = 9;
                    MultiChannel_Col = 3;
                    MultiChannel_Row = 3;

                    ForceReLayout = true;
                    setChInfo();
                } else {
                    if (o.IsSupportRtspPlayback && !isSingleChannel && (o.VideoChNum > 9)) {
                        if (NVR_CUT_PANEL == 91) {
                            NVR_CUT_PANEL = 92;
                        } else {
                            NVR_CUT_PANEL = 91;
                        }

                        MultiChannel_Num = 9;
                        MultiChannel_Col = 3;
                        MultiChannel_Row = 3;

                        ForceReLayout = true;
                        setChInfo();
                    }
                }
                break;

            case R.id.imgBtn16CH:
                NVR_CUT_BASE = 16;

                if (MultiChannel_Num != 16) {
                    if (MultiChannel_Num == 6) MustRemoveAllViews = true;
                    NVR_CUT_PANEL = 161;
                    MultiChannel_Num = 16;
                    MultiChannel_Col = 4;
                    MultiChannel_Row = 4;

                    ForceReLayout = true;
                    setChInfo();
                }
                break;
        }

        Log.e("BBB", "clickPlaybackButton Col x Row = "+MultiChannel_Col+" x "+MultiChannel_Row + ", size=" + allChInfo.size());

        // A visible single view or a forced rebuild returns to the grid and reloads.
        if (ivPlaybackView.isShown() || ForceReLayout) {
            backToMultiChannel();
        }

        if (!portrait_mode) {
            rlControllerSwitchContainer.setVisibility((isDeleteMode || isSelectAudioMode) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Terminates the controller (passing Reload), stops audio, and drops the current frame; any
     * failure is logged and reported as false.
     */
    private boolean PBDestroy() {
        try {
            LOG(TypeDefine.LL.V,"PBCgi Destroy....");

            if (PBLibController != null) {
                LOG("go stop()  Channel=" + PBLibChNum);
                PBLibController.setTermination(PBLibChNum, Reload);
            }

            firstDrawFlag = true;

            PlayAudioFlag = false;

            if (mLiveAudio != null) {
                mLiveAudio.release();
                LOG(TypeDefine.LL.V,"mLiveAudio.release();");
            }

            if (isAudioOn) {
                isAudioOn = false;
                ivPBAudioSwitch.setImageResource(R.drawable.audio_off);
            }

            AudioByteBuf = null;
            m_bmp = null;

            return true;
        } catch (Exception e) {
            PelmetraLib.ELog(mContext, "PBDestroy()", e);
        }
        return false;
    }

    public View findViewById(int id) {
        return(mContext.findRightViewById(id));
    }

    /**
     * Returns true when the back press was used here: first to leave delete/audio-select mode,
     * then to go from the single view back to the grid on multi-channel devices.
     */
    public boolean onBackPressed() {
        if (isDeleteMode || isSelectAudioMode) {
            isDeleteMode = false;
            isSelectAudioMode = false;

            Log.d("BBB", "FFF onBackPressed() >>>  showPlaybackByMode()");
            showPlaybackByMode();
            ShowLandPan(true);

            return true;
        }
        else if ( this.isSingleChannel && o.VideoChNum > 1) {
            backToMultiChannel();
            return true;
        }

        return false;
    }

    /**
     * A pause sets Reload, so returning reloads from the last time shown.
     */
    public void onResume() {
        LOG(TypeDefine.LL.V,"PBCgi onResume()!!");

        if (Reload) {
            Reload = false;
            ReStartLoadData(PlayTime, false);
        }

        if (GoDownloadFlag) {
            GoDownloadFlag = false;
        }

        if(mCgiBase != null) mCgiBase.onResume();
    }

    /**
     * Saves the time bar position for the next screen; when leaving for the download screen,
     * playback is torn down first.
     */
    public void onPause() {
        LOG(TypeDefine.LL.V,"PBCgi onPause()!!");

        Reload = true;

        if (GoDownloadFlag) PBDestroy();

        PlaybackCgiRecordData.CurrentPlayTime = mCgiBase.getCurrentSelectTimeInMillis();
    }

    /**
     * Collapses the side list, removes the download files unless they should be kept, stops
     * playback and hands control back to the activity; mCgiBase is null afterwards.
     */
    public void finish() {
        Log.d(TAG, "finish()!!");

        if(mContext.HideFlag) clickListHide();

        if (!IsNeedSave) {
            PelmetraLib.DeleteThreeFiles(DownloadFilename);
        }

        PBDestroy();
        mCgiBase = null;

        mContext._RightFinished();
    }
}
