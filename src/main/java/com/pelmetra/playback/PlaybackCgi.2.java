package com.pelmetra.playback;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.Calendar;
import java.util.HashMap;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.LiveAudio;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class PlaybackCgi 	extends PlaybackCgiBase
										implements TypeDefine
{
	private String TAG = "kPlaybackCGI";

	public static boolean IsCGIPB = true;
	public static boolean IsDLPlaybackKeepPlay;
	private static boolean LandScaleFitFlag = true;
	public static LiveOO o;

	private LinearLayout llPbControllerContainer;
	private FrameLayout playbackContainerLandscape;
//control buttons
	private LinearLayout mCtrlBtnPanel;
	private ImageView ivPBAudioSelector;
	private ImageView ivPBAudioSwitch;
//receive image view
	private ImageView ivPlaybackView;
	private Bitmap m_bmp;
	private Bitmap[] arrIMG;

//landscape control bottom
	private RelativeLayout rlPlaybackStatus;
	private TextView tvPlaybackTimeLandscape;

	private Context mContext;

	private String strRtspSeekDateTime = "";
	private String strRtspSeekParam = "";
	private String strRtspSeekDateTimeTmp = "";
	private int PBLibChNum;
	private boolean keepPbStatus = false;//United display state
	private String PlayTime = "";
	private boolean firstDrawFlag = true;
	
	/**
	 * Only 0, 1 and 2 are used.
	 */
	public static int PlayMode = 0;	// 0:stop 1:play 2:pause

	private boolean GoDownloadFlag = false;
	private boolean TouchingBarFlag = false;
	private boolean canPbControllerAnimation = true;
	
	////////////////////////////////////////////////
	//CallBack define
	private final int CB_VIDEO_SUB_CHANNEL = 1001;
	private final int CB_AUDIO_CHANNEL		= 1002;

	private final int CB_AUDIO_SWITCH		= 1003;
	private final int CB_PAUSE				= 1004;
	private final int CB_STOP				= 1005;
	private final int CB_PLAY				= 1006;
	private final int CB_PLAY_FAST			= 1007;
	private final int CB_PLAY_REWIND		= 1008;
	private final int CB_PLAY_SEEK			= 1009;
	private final int CB_TERMINATION		= 1010;
	private final int CB_AUDIO_CMD_END		= 1011;
	////////////////////////////////////////////////
	private boolean showAudio = false;//Sometimes show audio, sometimes not to show
	private boolean isCheckAudioNum = false;// Check audio passageway
	////////////////////////////////////////////////////////////////////////////////
	//Animation
	private boolean StartAnimationFlag;
	//Container size
	private int playbackContainerWidth;
	private int playbackContainerHeight;
	//////////////////////////////////////////////////////////////
	//Picture zoom in / drag
	private Matrix matrix = new Matrix();//Transformation matrix

	private Matrix savedMatrix = new Matrix();//Transformation matrix storage
	private int mode = 0;//mode
	private PointF prev = new PointF();//Previous point
	private PointF mid = new PointF();//The midpoint
	private float dist = 1f;//Two-finger / single-finger distance
	int screenHeight = 0;
	int screenWidth = 0;
 	private boolean portrait_mode = true;	// true:portrait mode, false:landscape mode.
	private boolean firstInitImageSize = true;

	private boolean trySearchIP_Flag = true;
	private boolean Cloud401TryFlag = true;
	private boolean OnLoadingLibFlag = true;
	private boolean VideoLoadingFlag = true;

	////////////////////////////////////////////////
	//Audio
	private LiveAudio mLiveAudio = null;
	/**
	 * Used only when playback is not RTSP.
	 */
	private static final int AUDIO_QUEUE_SIZE = 3;
	private int audio_add_index = 0;
	private int audio_get_index = 0;
	private int audio_old_index = -1;
	private byte [][] AudioData;
	private boolean PlayAudioFlag = false;

 	private boolean IsPaused = false;
	private boolean IsStop = false;
	private boolean LongClickFlag = false;

 	private int CGIPBCurrentPlayMode = 0;
	private boolean IsDownloadEnd = false;
	private boolean IsNeedSave = false;
	private String DownloadFilename = "";
	
	//////////////////////////////
	private int EXP_INDEX = 0;
	//Video & Audio data
	private boolean isAudioOn = false;
	public static int VideoChannel = 0;
	private int AudioChannel = 0;

	/**
	 * Zero-based, one less than the channel number shown.
	 */
	private int selectChID = 0;	//0 = 1, 1 = 2, 2 = 3 ...
	//Setting values are stored
 	private int dateYY=0,dateMM=0,dateDD=0;
	private int newHH =0,newMM =0,newSS =0;

	private RelativeLayout rlPbController;//control panel
	private ImageView ivEvEnableBtn;
	private TextView tvStartTime;
	private TextView tvEndTime;

	////////////////////////////////////////////////////////
	//PortraitStatus 
	private TextView tvPlaybackTimePortrait;

	////////////////////////////////////////////////////////
	//IsDeleteMode
	private boolean isDeleteMode = false;
	private boolean isSelectAudioMode = false;
	private boolean isSingleChannel = false;

	private FrameLayout playbackContainerSingleChannel;

	////////////////////////////////////////////////////////
	//All chInfo
	private HashMap<Integer, chInfo> allChInfo = new HashMap<Integer, chInfo>();

	private FrameLayout flMultiChEmptyContainer;
	
	private PlaybackCgiPBLibController PBLibController;
 	private Handler PBLibTaskHandler;
	private CloudGetDevAccTask cloudGetDevAccTask;
	private HashMap<Integer, ImageView> allChPlayView = new HashMap<Integer, ImageView>();
	private boolean skipReLayoutContainer = false;
	private long LatestLoadRecordDataTime = 0;
	/**
	 * In seconds, and compared against milliseconds after multiplying by 1000.
	 */
	private long INTERVAL_LOAD_RECORD_DATA_TIME = 30;//  sec
	private boolean bInitLoadingFlag = false;

	/**
	 * One lock per channel, indexed by channel number minus 1, for up to 64 channels.
	 */
	public String []  syncChBmp = new String [64];//sync picture application synchronized(syncChBmp[chID]){}
	
	private boolean IsAudioCmdFlag = false;
	private boolean isUpdateMultiLayoutFlag = false;
	private boolean isUpdateInfoFromLiveFlag = false;
	
	private String GRACE_LOG_TAG = "grace_PlaybackCgi";
	
	boolean isLockBmpScaleFlag = false;
	int lockBmpWidth = 0;
	int lockBmpHeight = 0;

 	////////////////////////////////////////////////////////
	//NATT
	private long SEEK_CMD_DELAY_TIME = 1000;
	private long lastSeekTime = 0;
	private long lastVideoTimeMillis = 0;
	private long lastRealTimeMillis = 0;
	private boolean isNattDebouncing = false;

	Handler nattTimesupHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			GoFinish();
		}
	};
	private void LOG(String s){
		LOG(LL.D, s);
	}
	
	private void LOG(LL LogLevel, String s){
		PelmetraLib.LOG(LogLevel, TAG, s);
	}
	private void LOGBYGRACE(LL LogLevel, String TAG, String s){
		PelmetraLib.LOG(LogLevel, TAG, s);
	}

	Handler LandscapeMoveSingleChannelHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
			checkZoom(false);
		};
	};
	Handler hideMultiChEmptyHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			flMultiChEmptyContainer.setVisibility(View.INVISIBLE);
		};
	};
	Handler showErrToastHandler = new Handler(){
		public void handleMessage(final Message msg) {
			hideVideoLoading();
			mCtrlBtnPanel.setVisibility(View.INVISIBLE);
			// For RTSP playback the error dialog closes the screen on OK. Otherwise only an alarm
			// dialog is shown.
			if(o.IsSupportRtspPlayback){
				PelmetraLib.NewAlertDialogBuilder(mContext)
					.setTitle(R.string.alert)
					.setMessage(msg.what)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							GoFinish();
						}
					}).show();
			}else{
				PelmetraLib.showAlarmDialog(mContext, R.string.alert, msg.what);
			}
			PlayMode = 0; //Plays or stops
			showPbStatusBySpeed(PlayMode, false);
			super.handleMessage(msg);
		};
	};

	Handler poHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:{
				if(!portrait_mode){
					boolean isForce = false;
					try{
						// msg.obj may be absent or not a Boolean; the force flag then stays false.
						isForce = (Boolean)msg.obj;
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
					HideLandPan(isForce);
				}
				}  break;
				case 2:{
				LOG(LL.V, "ShowLandPan() -> go show!!!");
				if(!portrait_mode){
					llPbControllerContainer.setAlpha(0.85f);
					rlPlaybackStatus.setAlpha(0.85f);
					imgPbControllerSwitch.setImageResource(R.drawable.bbar_arrow_down);
					if (canPbControllerAnimation) {
						if (rlPbController.getVisibility() == View.VISIBLE) {
							//Already shown
						}
						else {
							canPbControllerAnimation = false;
							rlPlaybackStatus.setVisibility(View.VISIBLE);
							ShowLandPanWithAnimation(200);
						}
					}
					else {
						// An animation is still running, so the show request is retried after 300
						// ms instead of being lost.
						Message msg1 = new Message();
						msg1.what = 2;
						poHandler.sendMessageDelayed(msg1, 300);
					}
				}
				else{
					rlPbController.setVisibility(View.VISIBLE);
					rlPlaybackStatus.setVisibility(View.VISIBLE);
					
					rlPlaybackStatus.setAlpha(1);
					llPbControllerContainer.setAlpha(1);
				}
				}   break;
				case 3:{
				// Ends the temporary status display and restores the icon for the mode actually in
				// effect.
				keepPbStatus = false;
				if (PlayMode != CGIPBCurrentPlayMode) {
					showPbStatusBySpeed(CGIPBCurrentPlayMode, false);
				}
				} break;
				default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	long tmpRtspPbTime = 0;
	/**
	 * Audio ring buffer. Each message plays the next filled slot, and the slot played before it is
	 * released one step later. The index wraps at the queue size; for example, with size 3, index
	 * 2 goes back to 0. RTSP playback uses the LiveAudio queue size and other playback uses the
	 * local size of 3.
	 */
	private Handler handlerPBAudio = new Handler(){
		public void handleMessage(Message msg) {
			if(PlayAudioFlag){
				// An empty slot means nothing has been queued yet. The message is dropped and the
				// index does not move, so no slot is skipped.
				if(AudioData[audio_get_index]!=null){
					// A value of -1 means no slot has been played yet, so there is nothing to
					// release.
					if(audio_old_index!=-1)
						AudioData[audio_old_index] = null;
					audio_old_index = audio_get_index;
					if(o.IsSupportRtspPlayback){
						audio_get_index = (audio_get_index+1)%mLiveAudio.AUDIO_QUEUE_SIZE;
					}
					else{
						audio_get_index = (audio_get_index+1)%AUDIO_QUEUE_SIZE;
					}
					mLiveAudio.playAudio(AudioData[audio_old_index], msg.what);
				}
			}
		}
	};
	Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) 
		{
			// Every message is dropped while the channel switch animation runs.
			if(StartAnimationFlag){return;}
			switch(msg.what)
			{
				case 1:
				{
					LOG(LL.V, "AVCPB_CALL_PLAY_FORWARD_END");
					//Play: one, play to completion, auto stop
					//Play: several, play to finish, and then replay, repeat.
					if(IsCGIPB){
						PB_Stop();
					}else{
						// Non-CGI playback reaching the end reloads from the current time if the
						// download ended or keep-play is set, unless paused. Otherwise it stops.
						if(!IsPaused && IsDownloadEnd){
							IsDownloadEnd = false;
							ReStartLoadData(PlayTime, false);
						}else if(!IsPaused && IsDLPlaybackKeepPlay){
							ReStartLoadData(PlayTime, false);
						}else{
							PB_Stop();
						}
					}
				}
				break;
				////////////////////////////////////////////////////////////////////////////////////////////////////////////
				case 2:
					LOG(LL.V, "AVCPB_CALL_PLAY_REWIND_END");
					PB_Stop();
				break;
				case 101:
					LOG(LL.V, "AVCPB_ERR_NO_RECORD_DATA");
					if(bInitLoadingFlag){
						bInitLoadingFlag = false;
					}
					showLoadingDialog(false);
					PelmetraLib.showToast(mContext, R.string.noRecData);
					// With RTSP playback, having no record data closes the screen.
					if (o.IsSupportRtspPlayback) {
						GoFinish();
					}
				break;
				case 102:
				{
					LOG(LL.V, "AVCPB_ERR_NO_HDD_SIZE");
					PelmetraLib.showToast(mContext, R.string.noHddSize);
				}
				break;
				case 104:
				{
					if(bInitLoadingFlag){
						bInitLoadingFlag = false;
					}
					showLoadingDialog(false);
					PelmetraLib.showToast(mContext, R.string.downFail);
					if (o.IsSupportRtspPlayback) {
						GoFinish();
					}
				}
				break;
				case 890://UPDATE_IMAGE_MSG
				{
					if(m_bmp==null || StartAnimationFlag){
						LOG(LL.W, "UPDATE_IMAGE_MSG no draw!!! because, m_bmp==null is "+(m_bmp==null));
						break;
					}
					if(OnLoadingLibFlag)
						break;
					// Runs once for the first frame drawn. Non-CGI playback marks itself as
					// playing here, and the image is sized before drawing.
					if(firstDrawFlag){
						if(!IsCGIPB){
							PlayMode = 1;
							showPbStatusBySpeed(PlayMode, false);
						}

						//Adjusting the screen
						initImageSize();
						LOG(LL.V, "UPDATE_IMAGE_MSG WavePbViewAnimation() ->"+firstDrawFlag);
						firstDrawFlag = false;
					}

					int subChannel = msg.arg1;
					Bitmap bmp = (Bitmap)msg.obj;
					if (isSingleChannel && !IsStop 
						&& subChannel==VideoChannel && bmp != null) {
						ivPlaybackView.setImageBitmap(OnLoadingLibFlag?null:bmp);
					}
					else if(subChannel!=VideoChannel)
						LOG(LL.E, "UPDATE_IMAGE_MSG subChannel" + subChannel + "Error");
					
					if(!ivEvEnableBtn.isShown() && isSingleChannel && PBLibController.isSupportVideoType())
						ivEvEnableBtn.setVisibility(View.VISIBLE);
				}
				break;
				case 888:{
					// Time updates are ignored until the first frame is drawn and the library has
					// finished loading.
					if(firstDrawFlag || OnLoadingLibFlag){
						break;
					}
					String timeYMDHMS = (String) msg.obj;
					{
						// Time updates are ignored while the user drags the bar, so the display
						// does not jump under the finger. Repeated identical times are also
						// ignored.
						if(!PlayTime.equals(timeYMDHMS) &&
								!TouchingBarFlag) {
							PlayTime = timeYMDHMS;
							tvPlaybackTimePortrait.setText(timeYMDHMS);
							tvPlaybackTimeLandscape.setText(timeYMDHMS);
							
							Calendar calendar = PelmetraLib.getCalendar(PlayTime);
							setScrollToTime(calendar);
							if (isToday(calendar.getTime()) && isLoadRecordData()) {
								long currTimeInMillis = calendar.getTimeInMillis();
								// Today's record data is reloaded at most once per 30 s of
								// playback time (30 × 1000 ms). The check uses the playback clock,
								// not the wall clock.
								if (currTimeInMillis - LatestLoadRecordDataTime >= INTERVAL_LOAD_RECORD_DATA_TIME*1000) {
									LatestLoadRecordDataTime = currTimeInMillis;
									// Calendar.MONTH is zero-based, so 1 is added to get a 1-12
									// month.
									loadDateData(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1,
											calendar.get(Calendar.DAY_OF_MONTH), true);
								}
							}
						}
					}
				} break;
				case 899://UPDATE_IMAGE_MULTICH_MSG
				{
					int subChannel = msg.arg1;
					Bitmap bmp = (Bitmap)msg.obj;
					try {
						// Channels are 1-based and the array is 0-based. An unset array or an
						// out-of-range channel is ignored.
						arrIMG[subChannel-1] = bmp;
					} catch (Exception e) {
					}

			        if(bmp != null && !StartAnimationFlag && !isSingleChannel && !OnLoadingLibFlag)
					{
						if(firstDrawFlag)
						{
				        	LOG(LL.V, "UPDATE_IMAGE_MULTICH_MSG First");
							if(!IsCGIPB){
								PlayMode = 1;
								showPbStatusBySpeed(PlayMode, false);
							}
							firstDrawFlag = false;
						}
						
						ImageView ivMultiChannelPlayer = findSubPlayView(subChannel);
						if(ivMultiChannelPlayer != null && !IsStop){
							ivMultiChannelPlayer.setImageBitmap(bmp);
						}
						
						if(ivEvEnableBtn.isShown() && !isSingleChannel)
							ivEvEnableBtn.setVisibility(View.INVISIBLE);
					}
				} break;
				case 891:{
					ShowPbStatus();
				} break;
				case 895:{//Reinintialize
					reinitImageSize();
				} break;
				case 901:{//Initializing the open is complete
					if(bInitLoadingFlag){
						bInitLoadingFlag = false;
					}
					showLoadingDialog(false);
					if (isUpdateInfoFromLiveFlag) {
						isUpdateInfoFromLiveFlag = false;
						updateInfo_FromLive();
					}
				} break;
				case 1001:
				{
					LOG(LL.V, "AVCPB_CALL_DOWNLOAD_END");
				}
				break;
				case 1002:
				{
					LOG(LL.V, "AVCPB_CALL_CAN_SHOW_AUDIO");
					showAudio = true;
					//Have sound
					if(isSingleChannel){
						ivPBAudioSwitch.setVisibility(View.VISIBLE);
						if(o.IsSupportRtspPlayback && !isAudioOn){
							PB_AudioSwitch();
						}
					}else{
						ivPBAudioSelector.setVisibility(View.VISIBLE);
					}
				}   break;
				default:
					break;
			}
		}
	};

/////////////////////////////////////////////////////////////////////////////////////////
	
Handler rtspSeekTimerHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
        long now = System.currentTimeMillis();//Current time
        long result = now - lastSeekTime;// Time since the last seek command was sent
        if(result < SEEK_CMD_DELAY_TIME){
        	long delayTime = SEEK_CMD_DELAY_TIME - result;
        	rtspSeekTimerHandler.removeMessages(0);
        	rtspSeekTimerHandler.sendEmptyMessageDelayed(0, delayTime );
        	return;
        }
        // A seek is sent only when the target differs from the last one sent, so repeated ticks
        // during a still drag send nothing.
        if(!strRtspSeekDateTimeTmp.equals(strRtspSeekDateTime)){
        	PBLibController.setPlaySeek(PBLibChNum, strRtspSeekParam, strRtspSeekDateTime);
        	strRtspSeekDateTimeTmp = strRtspSeekDateTime;
        	lastSeekTime = System.currentTimeMillis();
        }
        isNattDebouncing = false;
        // While the finger stays on the time bar, the timer re-arms every second so the seek keeps
        // following the drag.
        if (TouchingBarFlag) {
        	rtspSeekTimerHandler.sendEmptyMessageDelayed(0, SEEK_CMD_DELAY_TIME);
		}
       
        };
 };

///////////////////////////////////////////////////////////////////////////////////////////////////

 	private View.OnClickListener clickButton = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch(view.getId()){
				case R.id.tvStartTime:{
					clickStartTime(true);
				}  break;
				case R.id.tvEndTime:{
					clickStartTime(false);
				}  break;
				case R.id.tvResolution:{
					clickResolution();
				}  break;
				default:break;
			}
		}
	};
	//////////////////////////////////////////////////////
//bottom panel
	private ImageView imgPbControllerSwitch;
	
	boolean IsStartTime = false;
	boolean IsInTimeRange = true;				//S,E Time range included

//**************************************************************************************************
//search handle
	private View.OnTouchListener touchView = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {
		if(StartAnimationFlag){return false;}
			// mode 0 means no gesture, 1 means a one-finger drag and 2 means a two-finger pinch.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
							// In portrait with the bitmap scale locked, a one-finger touch keeps
							// the current scale type.
							if(portrait_mode && isLockBmpScaleFlag){}
							else
							ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
		            	savedMatrix.set(matrix);
		                prev.set(event.getX(), event.getY());
						mode = 1;
					break;
				
				case MotionEvent.ACTION_POINTER_DOWN:
	                dist = spacing(event);
					savedMatrix.set(matrix);
	                midPoint(mid, event);
	                mode = 2;
					ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
					break;
					
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					if (mode == 1) {
						float deltax = event.getX() - prev.x;
						// When the image cannot be dragged and there is more than one channel, a
						// horizontal swipe switches channel instead.
						if(deltax != 0 && !CanDragImage() && o.VideoChNum > 1 && PBLibController != null){
							// Swipes of 80 px or less are ignored. A rightward swipe maps to
							// volume-up and a leftward one to volume-down.
							if (Math.abs(deltax) > 80f)
							{
								if(deltax > 0){
									if(NextChAnimation(KeyEvent.KEYCODE_VOLUME_UP,deltax)) return true;
								}
								else{
									if(NextChAnimation(KeyEvent.KEYCODE_VOLUME_DOWN,deltax)) return true;
								}
							}
						}
					}
					mode = 0;
					checkZoom(true);
					break;
					
				case MotionEvent.ACTION_MOVE:
					if (mode == 1) {
						float deltax = event.getX() - prev.x;
                        if(deltax == 0) 
							break;
						// When dragging is allowed, the offset is measured from the matrix saved
						// at touch down, on both axes. Otherwise only a horizontal shift is
						// applied.
						if(CanDragImage()){
	                        matrix.set(savedMatrix);
                            matrix.postTranslate(deltax,  event.getY() - prev.y);
						}
						else
							matrix.postTranslate(deltax, 0f);
					}
					else if(mode == 2) 
					{
						float newDist = spacing(event);
						// Finger spacings of 10 px or less are ignored. The scale is relative to
						// the spacing at the second finger's down; for example, 300 / 200 gives
						// 1.5.
						if (newDist > 10f) {
							float scale = newDist / dist;
							// Growing past the maximum zoom is refused, but shrinking is still
							// allowed.
							if(scale>1 && IsZoomInMax()) return true;
							
							matrix.set(savedMatrix);
							matrix.postScale(scale, scale, mid.x, mid.y);
						}
					}
				break;
			}

			// The matrix is applied and the image recentred after every event, including ones that
			// changed nothing.
			ivPlaybackView.setImageMatrix(matrix);
			center();
		return true;
	    }
	};

	public PlaybackCgi() {
		reinitImageSizeHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The zoom check is skipped once the screen is finishing.
				if (!isFinishing()) {
		        	checkZoom(false);
				}
			}
		};

//Add a single-Channel to Landscape View
		LandscapeAddSingleChannelHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(playbackContainerSingleChannel!=null){
			        ViewGroupUtils.removeView(playbackContainerSingleChannel);
			        playbackContainerLandscape.addView(playbackContainerSingleChannel);
			        // The fit-to-screen zoom is applied only when LandScaleFitFlag is set.
			        if(LandScaleFitFlag){
						ivPlaybackView.setScaleType(ImageView.ScaleType.MATRIX);
						checkZoom(false);
			        }
				}
				super.handleMessage(msg);
			}
		};

		GetChannelFlag = false;

		showSubChannelsListHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				showSubChannelsList(msg.what);
				showPlaybackByMode();
			}
		};
///////////////////////////////////RTSP
		pbLibControllerhandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Callbacks that arrive after the screen starts finishing are ignored.
				if (isFinishing()) 
					return;
				
				switch (msg.what) {
				case CB_VIDEO_SUB_CHANNEL:
				{
					if(msg.arg1>0){//Successful
						boolean isSubChLoadFirstFrame = true;
						
						if(o.IsSupportRtspPlayback){
							// Video channels are 1-based. The range check comes before indexing
							// the per-channel lock, which is shared with the frame producer.
							if (VideoChannel > 0 && VideoChannel <= o.VideoChNum) {
								Bitmap bmp;
								synchronized(syncChBmp[VideoChannel - 1]){
									bmp = PBLibController.getChannelBmp(VideoChannel);
								}
								// For RTSP playback the loading overlay is hidden only once the
								// channel has a first frame.
								isSubChLoadFirstFrame = (bmp != null) ? true : false;
							}
							
							// When the channel string has no comma and audio is off, audio is
							// turned on and an audio channel is selected automatically.
							if(!msg.obj.toString().contains(",") && !isAudioOn){
								isAudioOn = true;
								ivPBAudioSwitch.setImageResource(R.drawable.audio_on);
								PB_AudioChannelSelect(false);
							}
						}
						else{
							if(IsPaused)
								PB_Play();
						}

						if(isSubChLoadFirstFrame && VideoLoadingFlag){
							hideVideoLoading();
						}

						if(!mCtrlBtnPanel.isShown())
							mCtrlBtnPanel.setVisibility(View.VISIBLE);
					}
					else{
						// -999 means the library failed to initialise, and the screen is killed.
						if(msg.arg1 == -999){//Initializing errors
							if(bInitLoadingFlag){
								bInitLoadingFlag = false;
							}
							showLoadingDialog(false);
							LOG(LL.E, "Init PBLib Error!!");
							GoFinishKill();
						}else{
							if(bInitLoadingFlag){
								bInitLoadingFlag = false;
							}
							showLoadingDialog(false);
							if(msg.arg1 == -16){
								showErrToastHandler.sendEmptyMessage(R.string.noRecData);
							}
							else if(msg.arg1 == -18 && trySearchIP_Flag){//Connection failed, try IP
								trySearchIP_Flag = false;
								LOG(LL.I, "Relogin try~~~");
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											String _tmpIP = DeviceList.mBroadcastDevice.GetBroadcastIP(o.MAC);//Get IP
											
											if(o.IP.equals("uri")){
												LOG(LL.W, "Relogin But cannot get!!!");
												showErrToastHandler.sendEmptyMessage(R.string.errIPAdd);
											}
											else{
												o.IP = _tmpIP;
												LOG(LL.I, "Relogin to => " + o.IP + ":" + o.Port);
												PBLibController.setLiveOO(o);
												setSubChannelToPBLibController(false);
											}
										} catch (Exception e) {}
									}
								}).start();
								return;
							}
							else if(msg.arg1 == -2 && o.IsCloud && Cloud401TryFlag){
								Cloud401TryFlag = false;//try only once
								cloudGetDevAccTask = new CloudGetDevAccTask();
								PelmetraLib.executeAsyncTask(cloudGetDevAccTask, new Integer[]{0});
								return;
							}
							else if(msg.arg1 == -9){
								showErrToastHandler.sendEmptyMessage(R.string.noAuthority);
							}
							else{
								if(o.NATT_EN){
									// For NATT with no remaining time, the screen closes without
									// an error dialog.
									if(DeviceList.nattRemainingTime < 1){
										GoFinish();
									}else{
										showErrToastHandler.sendEmptyMessage(R.string.downFail);
									}
								}else{
									showErrToastHandler.sendEmptyMessage(R.string.downFail);
								}
							}
						}
					}
					OnLoadingLibFlag = false;
				}
					break;

				case CB_PLAY_FAST:
				case CB_PLAY_REWIND:
				{
					final int what = msg.what;
					switch (what) {
					case CB_PLAY_FAST:
						LOG(LL.V, "CB_PLAY_FAST");
						break;
					case CB_PLAY_REWIND:
						LOG(LL.V, "CB_PLAY_REWIND");
						break;
					}

					// While paused, a held long press repeats the fast or rewind step, every 200
					// ms for single channel and 300 ms otherwise. The break skips the speed status
					// update.
					if(IsPaused && !IsStop){
						int framDelay = 300;
						
						if (isSingleChannel) {
							framDelay = 200;
						}
						
						final int delay = framDelay;
						PBLibTaskHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The screen may have finished during the delay.
								if (isFinishing()) {
									return;
								}
								
								try {
									// The step is sent only while the long press is still held
									// when the delay ends.
									if (LongClickFlag) {
										switch (what) {
										case CB_PLAY_FAST:
											PBLibController.setPlayFast(PBLibChNum, false);
											LOG(LL.V, "PBLibController.setPlayFast("+PBLibChNum+")");
											break;
										case CB_PLAY_REWIND:
											PBLibController.setPlayRewind(PBLibChNum, false);
											LOG(LL.V, "PBLibController.setPlayRewind("+PBLibChNum+")");
											break;
										}
									}
								} catch (Exception e) {}
							}
						}, delay);

						break;
					}
					// arg2 carries the speed that the status icon shows.
					showPbStatusBySpeed(msg.arg2, IsCGIPB);
				}
				break;
				case CB_PAUSE:
					LOG(LL.V, "CB_PAUSE");
					if(msg.arg1 == 1){
						IsPaused = true;
						IsStop = false;
						PlayMode = 2;
						showPbStatusBySpeed(PlayMode, false);
					}
				break;
				
				case CB_PLAY:{
					LOG(LL.V, "CB_PLAY");
					IsPaused = false;
					IsStop = false;
					PlayMode = 1;
					showPbStatusBySpeed(PlayMode, false);
				}   break;

				case CB_PLAY_SEEK:
					String msseage = "" + msg.obj;
					LOG(LL.E, "CB_PLAY_SEEK " + msseage);

						tvPlaybackTimePortrait.setText("" + msg.obj);
						tvPlaybackTimeLandscape.setText("" + msg.obj);
				break;
				case CB_STOP:
					LOG(LL.V, "CB_STOP");
					IsPaused = false;
					IsStop = true;
					PlayMode = 0;
					showPbStatusBySpeed(PlayMode, false);
				break;
				case CB_AUDIO_CHANNEL:
					LOG(LL.V, "CB_AUDIO_CHANNEL");
					if(msg.arg1 == 1){
						try {
							AudioChannel = (Integer)msg.obj;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				break;
				case CB_AUDIO_SWITCH:
					if(msg.arg1 == 1){
						try {
							isAudioOn = (Boolean)msg.obj;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					LOG(LL.V, "CB_AUDIO_SWITCH");
				break;
				case CB_TERMINATION:
					LOG(LL.V, "CB_TERMINATION");
					// A termination that follows a download request allows the download screen to
					// start.
					if (GoDownloadFlag) {
						PlaybackCgiDownload.startDownload = true;
					}
				break;
				case CB_AUDIO_CMD_END:{
					showLoadingDialog(false);
				} break;
				default:
					break;
				}
			}
		};

///////////////////////////////////////////////////////////////////////////////////////////////////////
//Set the click event
		clickPlaybackButton = new View.OnClickListener() {
	    	public void onClick(View v) 
			{
				int id = v.getId();
				OnClickCutButton(id, true);
			}
		};
	}

}
