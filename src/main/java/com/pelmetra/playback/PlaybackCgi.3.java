package com.pelmetra.playback;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.Calendar;
import java.util.HashMap;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

/**
 * Playback screen for the device held in the static o. In CGI mode it streams into a reused temp
 * file; otherwise it writes a backup file named after StartTime and VideoChannel.
 */
public class PlaybackCgi extends PlaybackCgiBase implements TypeDefine
{    
	public static boolean IsCGIPB = true;
	
    public static String StartTime;	          // Input:歷史影像開始時間
    public static int VideoChannel;           // Input:影像頻道
        
	public static boolean isFromLive = false;
	public static int rtspPbCutBase = 6;
	public static int rtspPbCutPanel = 61;
	public static boolean HighResolutionFlag = false;
	
	private int PBLibChNum;
	private int NVR_CUT_BASE = 4;
	private int NVR_CUT_PANEL = 41;
	
	private static int MultiChannel_Num = 4;
	private static int MultiChannel_Col = 2;
	private static int MultiChannel_Row = 2;
	
	private String PlayTime = "";

	private int selectChID;
	
	private DisplayMetrics dm;
	private float scale;
	

    static Activity activity;
    
	private boolean portrait_mode;

    private boolean trySearchIP_Flag;
	private String DownloadFilename;
	private boolean VideoLoadingFlag;
    private int AudioChannel;
    
    private static boolean LandScaleFitFlag = true;
    
	private RelativeLayout rlPlaybackHeader;
	private RelativeLayout rlPlaybackStatus;
	private RelativeLayout rlPlaybackTimeStatusPortrait;
    private RelativeLayout rlControllerSwitchContainer;

	private LinearLayout llPlaybackTimeStatusLandscape;
    private TextView tvPlaybackViewTitle;
	private TextView tvPlaybackTimePortrait;
    private TextView tvPlaybackTimeLandscape;
    private ImageView ivPbStatusPortrait;
    private ImageView ivPbStatusLandscape;
    private ImageView ivPBAudioSwitch;
    private ImageView ivPBAudioSelector;
   
    private ImageView ivPlaybackView;
    private ImageView ivPlaybackViewEmpty;
    private ImageView ivVideoLoadingAnim;
    private ImageView ivScalePanelLoadingAnim;
    
    private FrameLayout frSingleChannelAdd;
    private FrameLayout frSingleChannelDelete;

    private ImageButton imgBtn2CH;
    private ImageButton imgBtn4CH;
    private ImageButton imgBtn6CH;
    private ImageButton imgBtn9CH;
    private ImageButton imgBtn16CH;
    private ImageButton imgBtnDeleteCH;
    private ImageView imgSingleChannelAdd;
    private ImageView imgSingleChannelDelete;
    
    private ImageView ivSwitchScale;
    private ImageView ivResolution;
    private Button btnLive;
    
    private FrameLayout playbackContainerMultiChannel;
    private FrameLayout playbackMultiChannel;
    private TextView tvPlaybackCH;


    public static LiveOO o;
    
	private SharedPreferences settings;
	
	private Context mContext;

	private boolean isSelectAudioMode = false;
	private boolean isDeleteMode = false;
	private boolean isSingleChannel = false;
	
    private PlaybackCgiPBLibController PBLibController;
    
    private Handler PBLibTaskHandler;
    private Handler CgiGetRecordTaskHandler;
    
    private HashMap<Integer, chInfo> allChInfo;
    
	private int playbackContainerWidth;
	private int playbackContainerHeight;
	private boolean bInitLoadingFlag = false;

    private String SDCardDir;
    

	private Bitmap[] arrIMG;
	private Bitmap[] arrHighIMG;
	public String[] syncChBmp;
	
	private boolean isUpdateInfoFromLiveFlag = false;
	
	private View.OnTouchListener touchView;
	private View.OnClickListener clickPlaybackButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		LOG(LL.V, "PBCgi onCreate()!!");
		
		super.onCreate(savedInstanceState);
		
		PelmetraLib.TranslateAnimation(this, true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if( PelmetraLib.SDK_API_35 == true ) {
			PelmetraLib.SetStatusBarBgColor( this );
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}	
		
		setContentView(R.layout.device_pb_cgi);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 

		// o must be set before this activity starts. Without it the screen closes at once, before
		// any view or listener is wired.
		if (o == null)
		{
			GoFinish();
            return;
		}
		
        SDCardDir = PelmetraLib.getRootDir(this);
        
	    if(PelmetraLib.SDK_API_35) {
	    	RelativeLayout root_layout = (RelativeLayout) this.findViewById(R.id.root_layout);
	        if(root_layout != null)
	        	root_layout.setBackgroundColor(Color.BLACK);
	    }
	    
        PelmetraLib.deleteBackupAVCFile(mContext);
        
		activity = this;
		
		setDoFinish(false);
		
		if(IsCGIPB){
			//----- Get application's temp download folder -----
			DownloadFilename = PelmetraLib.getFolderPath(this, "action=EagleEyes&createFolder=true");
			// Every CGI session writes the same temp.avc, so each download replaces the last one.
			DownloadFilename = DownloadFilename + "/" + "temp.avc";
		}
		else{
			// Slashes and colons are dropped and the space becomes an underscore, so the start
			// time can be used in a file name.
			String tmpStartTime = StartTime.replace("/", "").replace(":", "").replace(" ", "_");
			int idx = chkEagleEyesBackupDir(tmpStartTime);
			// -1 from chkEagleEyesBackupDir aborts the screen without building a file name.
			if (idx == -1){
				GoFinish();
	            return;
			}
			String defFilename = tmpStartTime + "_" + VideoChannel + "_" + PelmetraLib.getOneStr(idx) + ".avc";
			DownloadFilename = PelmetraLib.getFolderPath(this, "action=backup") + "/" + defFilename;
			LOG(LL.W, "bKeepFile=1, DownloadFilename="+DownloadFilename);
		}
		
		//----- 取消按鈕 -----
		final ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GoFinish();
			}
		});
        
        FrameLayout scalePanelContainer = (FrameLayout) findViewById(R.id.scale_panel_container);
        PlaybackScalePanel scalePanelView = (PlaybackScalePanel) findViewById(R.id.scalePanel);
        setScalePanelView(scalePanelContainer, scalePanelView, new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Only down and move bring the landscape panel back. Returning false leaves the
				// event to the scale panel itself.
				if (event.getAction() == MotionEvent.ACTION_DOWN ||
					event.getAction() == MotionEvent.ACTION_MOVE) {
					ShowLandPan(true);	
				}
				return false;
			}
        });
        
        // In RTSP playback the scale panel stays visible but takes no input.
        if(o.IsSupportRtspPlayback)
        	scalePanelView.setEnabled(false);
    	
        setTimeUnit((ImageView) findViewById(R.id.ivTimeUnit));
        
        settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
        // An unset FIT_SCREEN counts as fit, as does "true". Any other stored value means full
        // screen.
        LandScaleFitFlag = ("".equals(settings.getString("FIT_SCREEN", ""))
				|| "true".equals(settings.getString("FIT_SCREEN", ""))) ? true
				: false;
        
		mContext = this;
		dm = getResources().getDisplayMetrics();
		scale = dm.density;
		
		LOG(LL.V, "===== IsCGIPB = " + IsCGIPB + " =====");
		
		// With no start time given, playback starts five minutes before now.
		if(StartTime == null) {
			StartTime = PelmetraLib.addMinute(PelmetraLib.getCurrentTime(), -5);
		}

		
		rlPlaybackHeader = (RelativeLayout) this.findViewById(R.id.rlPlaybackHeader);
		rlPlaybackStatus = (RelativeLayout) findViewById(R.id.rlPlaybackStatus);
		tvPlaybackViewTitle = (TextView) findViewById(R.id.tvPlaybackViewTitle);
		tvPlaybackViewTitle.setText(o.Title);

		LOG(LL.V,  "===== o.IsSupportRtspPlayback = " + o.IsSupportRtspPlayback + " =====");
		// The split layout is chosen only for RTSP playback. Other devices keep the previous
		// static values, 4 channels in a 2 by 2 grid at first.
		if (o.IsSupportRtspPlayback) {
			// Split layout comes from the live view when opened from there, else from the sub channel count
			int subChsCount = PlaybackCgiRecordData.getSubChannelNumbers();
			Log.v("BBB", "RTSP Sub CHs -> " + subChsCount);
			// Bases other than 1, 4, 6, 9 and 16 leave the MultiChannel values from the last run,
			// because those fields are static.
			if (isFromLive) {
				NVR_CUT_BASE = rtspPbCutBase;
				NVR_CUT_PANEL = rtspPbCutPanel;
			
				if (NVR_CUT_BASE == 1) {
					MultiChannel_Num = 1;
					MultiChannel_Col = 1;
					MultiChannel_Row = 1;
				} else if (NVR_CUT_BASE == 4) {
					MultiChannel_Num = 4;
					MultiChannel_Col = 2;
					MultiChannel_Row = 2;
				} else if (NVR_CUT_BASE == 6) {
					MultiChannel_Num = 6;
					MultiChannel_Col = portrait_mode?2:3;
					MultiChannel_Row = portrait_mode?3:2;
				} else if (NVR_CUT_BASE == 9) {
					MultiChannel_Num = 9;
					MultiChannel_Col = 3;
					MultiChannel_Row = 3;
				} else if (NVR_CUT_BASE == 16) {
					MultiChannel_Num = 16;
					MultiChannel_Col = 4;
					MultiChannel_Row = 4;
				}
			
				isUpdateInfoFromLiveFlag = true;
			} else {

				// Sub channel count maps to a split: 2 to 4 gives 4, 5 to 6 gives 6, 7 to 9 gives
				// 9. Counts of 0, 1 or above 9 fall back to rtspPbCutBase, 6 unless set from live.
				if (subChsCount >= 2 && subChsCount <= 4) {
					NVR_CUT_BASE = 4;
				} else if (subChsCount >= 5 && subChsCount <= 6) {
					NVR_CUT_BASE = 6;
				} else if (subChsCount >= 7 && subChsCount <= 9) {
					NVR_CUT_BASE = 9;
				} else {
					NVR_CUT_BASE = rtspPbCutBase;
				}
			
				// A base of 2 can only come from the rtspPbCutBase fallback.
				if (NVR_CUT_BASE == 2) {
					NVR_CUT_PANEL = 21;
					MultiChannel_Num = 2;
					MultiChannel_Col = portrait_mode ? 1 : 2;
					MultiChannel_Row = portrait_mode ? 2 : 1;
				} else if (subChsCount > 4 && NVR_CUT_BASE != 4) {
					if (NVR_CUT_BASE == 9) {
						// The panel number picks the page holding VideoChannel. For example,
						// channel 10 in a 9 split gives 92 and channel 5 gives 91.
						NVR_CUT_PANEL = VideoChannel > 9 ? 92 : 91;
						MultiChannel_Num = 9;
						MultiChannel_Col = 3;
						MultiChannel_Row = 3;
					} else if (NVR_CUT_BASE == 16) {
						NVR_CUT_PANEL = 161;
						MultiChannel_Num = 16;
						MultiChannel_Col = 4;
						MultiChannel_Row = 4;
					} else {
						// For example, channel 8 gives 62 and channel 13 gives 63.
						NVR_CUT_PANEL = VideoChannel > 12 ? 63
								: VideoChannel > 6 ? 62 : 61;
						MultiChannel_Num = 6;
						MultiChannel_Col = portrait_mode ? 2 : 3;
						MultiChannel_Row = portrait_mode ? 3 : 2;
					}
				} else {
					NVR_CUT_BASE = 4;
					// For example, channel 7 gives 42 and channel 13 gives 44.
					NVR_CUT_PANEL = VideoChannel > 12 ? 44
							: VideoChannel > 8 ? 43 : VideoChannel > 4 ? 42
									: 41;
					MultiChannel_Num = 4;
					MultiChannel_Col = 2;
					MultiChannel_Row = 2;
				}
			}
		} 

		rlPlaybackTimeStatusPortrait = (RelativeLayout) findViewById(R.id.rlPlaybackTimeStatusPortrait);
		llPlaybackTimeStatusLandscape = (LinearLayout) findViewById(R.id.llPlaybackTimeStatusLandscape);
		tvPlaybackTimePortrait = (TextView) findViewById(R.id.tvPlaybackTimePortrait);
		tvPlaybackTimeLandscape = (TextView) findViewById(R.id.tvPlaybackTimeLandscape);
		ivPbStatusPortrait = (ImageView) findViewById(R.id.ivPbStatusPortrait);
		ivPbStatusLandscape = (ImageView) findViewById(R.id.ivPbStatusLandscape);
		tvPlaybackCH = (TextView) findViewById(R.id.tvPlaybackCH);
		LOG(LL.V,  "o.VideoChNum = " + o.VideoChNum);
		if(o.VideoChNum <= 1) {
			tvPlaybackCH.setVisibility(View.INVISIBLE);
		}

		// Frame buffers hold one slot per device video channel, indexed from 0.
		arrIMG = new Bitmap[o.VideoChNum];
		arrHighIMG = new Bitmap[o.VideoChNum];
		for (int iIdx=0; iIdx<64; iIdx++)
			syncChBmp[iIdx] = "CH"+(iIdx + 1);
		setArrCHTitle(true);
		
		ivPBAudioSwitch = (ImageView) findViewById(R.id.ivPBAudioSwitch);
		ivPBAudioSwitch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PB_AudioSwitch();
			}
		});
		
		ivPBAudioSelector = (ImageView) findViewById(R.id.ivPBAudioSelector);
		ivPBAudioSelector.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Audio select and delete modes exclude each other. Turning either on clears the
				// other.
				isSelectAudioMode = !isSelectAudioMode;
				isDeleteMode = false;
				Log.d("BBB", "GGG ivPBAudioSelector.setOnClickListener >>>  showPlaybackByMode()");
				showPlaybackByMode();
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
		});

		ivPlaybackView = (ImageView) this.findViewById(R.id.ivPlaybackView);
		ivPlaybackView.setOnTouchListener(touchView);
		ivPlaybackViewEmpty = (ImageView) this.findViewById(R.id.ivPlaybackViewEmpty);
		ivVideoLoadingAnim = (ImageView) this.findViewById(R.id.ivLoadingAnim);
		((AnimationDrawable) ivVideoLoadingAnim.getDrawable()).start();
		ivScalePanelLoadingAnim = (ImageView) this.findViewById(R.id.ivScalePanelLoadingAnim);
		((AnimationDrawable) ivScalePanelLoadingAnim.getDrawable()).start();
		
		if (o.IsCloud)
			trySearchIP_Flag = false;
		
		
		imgBtn2CH = (ImageButton) findViewById(R.id.imgBtn2CH);
		imgBtn2CH.setOnClickListener(clickPlaybackButton);
		imgBtn4CH = (ImageButton) findViewById(R.id.imgBtn4CH);
		imgBtn4CH.setOnClickListener(clickPlaybackButton);
		imgBtn6CH = (ImageButton) findViewById(R.id.imgBtn6CH);
		imgBtn6CH.setOnClickListener(clickPlaybackButton);
		imgBtn9CH = (ImageButton) findViewById(R.id.imgBtn9CH);
		imgBtn9CH.setOnClickListener(clickPlaybackButton);
		imgBtn16CH = (ImageButton) findViewById(R.id.imgBtn16CH);
		imgBtn16CH.setOnClickListener(clickPlaybackButton);
		imgBtnDeleteCH = (ImageButton) findViewById(R.id.imgBtnDeleteCH);
		imgBtnDeleteCH.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isDeleteMode = !isDeleteMode;
				isSelectAudioMode = false;
				Log.d("BBB", "HHH imgBtnDeleteCH.setOnClickListener >>>  showPlaybackByMode()");
				showPlaybackByMode();
				// Leaving delete mode drops all cached record dates and events, then reloads the
				// day of PlayTime. Calendar.MONTH counts from 0, hence the +1.
				if (!isDeleteMode) {
					PlaybackCgiRecordData.clearRecordDateDataAllChannel();
					clearEventData();
					Calendar c = PelmetraLib.getCalendar(PlayTime);
					loadDateData(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), true);
				}
				
				if(!portrait_mode) {
					if(isDeleteMode) {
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
		ivSwitchScale.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
				LandScaleFitFlag = !LandScaleFitFlag;
				checkZoom(false);
				int[] containerInitPadding = new int[]{playbackContainerMultiChannel.getPaddingLeft(), 
						playbackContainerMultiChannel.getPaddingTop(), 
						playbackContainerMultiChannel.getPaddingRight(), 
						playbackContainerMultiChannel.getPaddingBottom()};
				// 1.3333334F is 4/3, the cell aspect ratio. The last argument is true whenever the
				// container is taller than wide or fit mode is off.
				resetSplitChannelLayout(playbackMultiChannel, playbackContainerWidth, playbackContainerHeight, 1.3333334F, containerInitPadding, MultiChannel_Col, MultiChannel_Row, allChInfo, playbackContainerHeight > playbackContainerWidth || !LandScaleFitFlag);
				ivSwitchScale.setImageResource(LandScaleFitFlag ? R.drawable.pb_scale_on : R.drawable.pb_scale_full);
			}
		});
		ivResolution = (ImageView) findViewById(R.id.ivResolution);
		
		if(o.IsSupportRtspPlayback) {
			// Every visit starts at low resolution, whatever was chosen last time.
			HighResolutionFlag = false;
			ivResolution.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					HighResolutionFlag = !HighResolutionFlag;
					ivResolution.setImageResource(HighResolutionFlag ? R.drawable.pb_res_hq : R.drawable.pb_res_lq);
					PBLibController.setResolutionControl(PBLibChNum, HighResolutionFlag, false);
				}
			});
		} else {
			ivResolution.setVisibility(View.GONE);
		}
		btnLive = (Button) findViewById(R.id.btnLive);
		btnLive.setText("Live");
		btnLive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goLive();
			}
		});
		frSingleChannelAdd = (FrameLayout) findViewById(R.id.frSingleChannelAdd);
		frSingleChannelAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// selectChID of -1 means no channel is selected, so the tap is ignored.
				if (selectChID > -1) {
					addSubChanel(selectChID);
				}
			}
		});
		imgSingleChannelAdd = (ImageView) findViewById(R.id.imgSingleChannelAdd);
		imgSingleChannelAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectChID > -1) {
					addSubChanel(selectChID);
				}
			}
		});
		
		frSingleChannelDelete = (FrameLayout) findViewById(R.id.frSingleChannelDelete);
		frSingleChannelDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectChID > -1) {
					// VideoChannel is reset to 0 before the selected channel is removed.
					VideoChannel = 0;
					handleDeleteSingleCH();
				}
			}
		});
		imgSingleChannelDelete = (ImageView) findViewById(R.id.imgSingleChannelDelete);
		imgSingleChannelDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectChID > -1) {
					VideoChannel = 0;
					handleDeleteSingleCH();
				}
			}
		});

		setChInfo();
		setMultiChListener();
		
		// A sub channel count of 1 or 0 both give single channel mode.
		if (PlaybackCgiRecordData.getSubChannelNumbers() > 1) {
			isSingleChannel = false;
		} else if (PlaybackCgiRecordData.getSubChannelNumbers() == 1) {
			isSingleChannel = true;
		} else {
			isSingleChannel = true;
		}

		LOG(LL.V,  "isSingleChannel = " + isSingleChannel);
		if (isSingleChannel) {
			if (PlaybackCgiRecordData.VideoMultiChannels != null && PlaybackCgiRecordData.VideoMultiChannels.length > 0) {
				// In single channel mode the video channel becomes the first listed sub channel if
				// any exist. Audio then follows video.
				VideoChannel = PlaybackCgiRecordData.VideoMultiChannels[0];
			}
			AudioChannel = VideoChannel;
		} else if (o.IsSupportRtspPlayback && NVR_CUT_BASE == 1) {
			if (VideoChannel > 0 && VideoChannel <= o.VideoChNum) {
				isSingleChannel = true;
				AudioChannel = VideoChannel;
			}
		}
		
		// If the first page of the split has no video, the loading animation would never end, so
		// it is hidden here.
		if (!isFirstCutbaseHaveVideo(PlaybackCgiRecordData.VideoMultiChannels, NVR_CUT_BASE) && VideoLoadingFlag) {
			hideVideoLoading();
		}
		
		Log.d("BBB", "III onCreate >>>  showPlaybackByMode()");
		showPlaybackByMode();
		
		PrepareTimerBarPanel();

		getScreenOrientation();
		// The handlers are created on the UI thread in onCreate, so posted callbacks run there.
		// They must exist before the callbacks are prepared and loading starts.
		PBLibTaskHandler = new Handler();
		CgiGetRecordTaskHandler = new Handler();
		preParePBLibCallback();
		prePareGetRecordCallback();
		// Only RTSP playback marks the first load as initial loading.
		if (o.IsSupportRtspPlayback)
			bInitLoadingFlag = true;
		
		StartLoadData(StartTime, true);
		// Line drop polling runs only when NAT traversal is enabled.
		if (o.NATT_EN == true)
			PelmetraLib.executeAsyncTask(new PollStreamingTask(), new Integer[] { 0 } );
	}

	// Watches for a NAT traversal line drop while streaming
	private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {

			new Thread(new Runnable() { 
				public void run() {
					try {
						Thread.sleep(1000);
						PollStreamingFlag = true;
						while(PollStreamingFlag) {
							// Any non-empty nattLineDrop counts as a drop. Message 1013 is sent
							// once and polling stops.
							if (!DeviceList.nattLineDrop.equals("")) {
								nattTimesupHandler.sendEmptyMessage(1013);
								return;
							}
							Thread.sleep(1000);
						}
					} catch (Exception ex) {
						// Interruption or any other error ends polling without notifying the
						// handler.
						LOG(LL.E, ex.getMessage());
					}
				}
			}).start();
						
			return null;
		}
	}

}
