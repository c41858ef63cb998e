/*
 * Drives the HD multi-grid live-view screen. Up to HD_GRID_NUM devices are mapped onto grid cells,
 * and the screen switches between 4, 9 and 16-cell layouts and a single enlarged cell. Toolbar
 * clicks from clickButton are routed to channel, audio, PTZ, recording and snapshot actions.
 * Connection and stream state lives in mLive (bConn, bConnOK, HD_SINGLE_CH, NVR_SINGLE_CH,
 * NVR_CUT_BASE, NVR_CUT_PANEL), and views are drawn through mUI. ko and deviceId name the cell
 * opened alone; clickGrid sets them before most single-view actions run. Background events arrive
 * as Handler messages, and panels toggle through startAnimationBC, whose end callback flips the
 * matching show flag.
 */
package push.lite.pelmetra.com;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.pelmetra.widget.DraggableGridViewPager;
import com.pelmetra.widget.KScrollView;
import java.net.HttpURLConnection;
import java.util.HashMap;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import com.pelmetra.main.EagleEyes;
import android.view.KeyEvent;
import com.pelmetra.main.IVS;
import com.pelmetra.main.IVS_Hd;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.SeekBar;
import java.util.Map;
import android.widget.Toast;


/**
 * Implementing TypeDefine brings its nested LL log levels into scope, which is why LL.V and
 * similar appear unqualified below.
 */
public 
class LiveViewHd implements TypeDefine{
	/**
	 * The host activity, cast from the constructor's Context, so a Context that is not a
	 * DeviceList throws ClassCastException there. View lookups, resources, toasts and activity
	 * starts all go through it.
	 */
	public DeviceList parent;
	public LiveViewHdUI_Lib mUI;
	public LiveViewHd_Live mLive;	
	public LiveOO ko;	
	/**
	 * Upper bound on channels per device. It sizes the per-channel arrays below and matches the 36
	 * single-channel and 36 audio-channel buttons handled in clickButton.
	 */
	public static final int MAX_CH = 36;			
	/**
	 * Grid cell count. The constructor overwrites this default with 16 for the Plus version or 4
	 * otherwise, before myGridView, fCnt, tmpTimeMS and bNvrCutProgress are sized from it.
	 */
	public int HD_GRID_NUM = 4;				
	/**
	 * Grid index of the cell last opened by clickGrid. Together with ko, it is the index
	 * single-view actions use into mLive's per-device arrays such as NVR_SINGLE_CH and
	 * NVR_CUT_BASE.
	 */
	public int deviceId = 0;
	
	/**
	 * Panel indices. The same numbers appear as literals in startAnimationBC, acb.onAminEnd and
	 * checkPanels: 2 multi-cut, 3 single channel, 4 audio, 5 PTZ control, 6 PTZ setup, 7 live
	 * record, and 0 when no panel is kept open.
	 */
	private static final int BC_DEFAULT = 0;
	private static final int BC_MULTI_CUT = 2;
	private static final int BC_SINGLE_CH = 3;
	private static final int BC_AUDIO_CH = 4;
	private static final int BC_PTZ_CONTROL = 5;
	private static final int BC_PTZ_SETUP = 6;
	private static final int BC_LIVE_RECCORD = 7;
	
	/**
	 * Undo record for EZum edits. The key is the channel number as text, and the value maps each
	 * changed code to the first value stored for it. The field is static, so it is shared by every
	 * instance; initPtzBtnArr replaces it with an empty map on each device or channel change.
	 */
	private static HashMap<String, HashMap<String, String>> recoverEZum;
	/**
	 * Sized VideoChNum+1 so a 1-based channel number indexes it directly. An entry is true once an
	 * EZum change for that channel has been recorded, which enables the recover button.
	 */
	public boolean[] EZumRecover;
	/**
	 * Per channel, whether the EZum buttons 2032 to 2038 are kept when initPtzControlPanel
	 * rebuilds the PTZ panel. ShowEZumPtzBtns toggles it, and it uses the same 1-based indexing as
	 * EZumRecover.
	 */
	public boolean[] EZumShowOn;
	
	/**
	 * Last bitmap placed into an ImageView by DrawBitmapNvrCh or stored by updateMyLiveView;
	 * onDestroy clears it.
	 */
	public Bitmap m_bmp;				

	
	/**
	 * Pager of grid cells. Its column and row counts follow the layout: 2x2, 3x3 or 4x4 in grid
	 * view and 1x1 while a single cell is open.
	 */
	public DraggableGridViewPager HdLiveBox;		
	/**
	 * Items are the strings "Grid0", "Grid1" and so on. Dragging reorders them, so an item's text,
	 * not its position, gives the grid index; onItemClick and clickGridByDevId rely on this.
	 */
	private ArrayAdapter<String> mHdLiveBoxAdapter;	
	/**
	 * While true, the next single-view draw calls mUI.initImageSize and clears the flag.
	 * getPanelSize and clickImgScale set it again, and LiveRecordSetCh refuses to start
	 * dependent-channel recording while it is set.
	 */
	private boolean firstDrawFlag = true;
	
	
	private LinearLayout llDevList;										
	private ImageButton ibIVS;											
	private TextView tvTitleBar;										
	public ImageButton ibListHide;										
	private ImageView ivMicrophone, ivMicAnim;
	private ImageView ivPadding;
	private ImageButton ibImgScale;										
	private ScrollView svSingleCh;										
	private LinearLayout llMultiCut;									
	private ScrollView svAudioCh;										
	private KScrollView svPtzControl;									
	private ImageButton ibDevInfo;										
	private ImageButton ibSingleCh;										
	private ImageView ivQuickPTZ;										
	private ImageButton ibRecorder;										
	private ImageButton ibSnapshot;										
	private ImageButton ibMultiCut;										
	private ImageButton ibMultiCut6Ch;									
	private ImageButton ibMultiCut9Ch;									
	private ImageButton ibMultiCut12Ch;									
	private ImageButton ibMultiCut16Ch;									
	private ImageButton ib4CutGrid;
	private ImageButton ib9CutGrid;
	private ImageButton ib16CutGrid;
	private ImageButton ibPlayback;										
	private ImageButton ibAudioCh;										
	private LinearLayout llIPCamAudio;									
	private ImageButton ibPtzControl;									
	private ImageButton ibRuleEngine;									
	private ImageButton ibFullSequence;									
	private ImageButton ibAdvance;										
	private ImageButton ibDisConnect;									
	private ImageView ivAnim;											
	private Animation animWave;
	
	
	public RelativeLayout rlPtzSetupBar;								
	public int[] PtzBtnArr;
	
	
	/**
	 * Created lazily by SetQuickPTZ on the first click. showPtzControlPanel sets it back to null,
	 * so it is rebuilt for the current ko.
	 */
	public LiveTouchQuickPTZ myQuickPTZ;	
	/**
	 * True while clickListHide has collapsed the device list. The background width loop reads it
	 * on every step.
	 */
	public boolean HideFlag = false;		
	/**
	 * While true, drawBitmap drops incoming frames. It is set before channel-change and slide
	 * animations and cleared by EndNvrMoveAnimation or at the end of the single-channel flip.
	 */
	public boolean IsAnimating = false;		
	/**
	 * Grid-view disconnect mode. While it is set, tapping a cell's selection mask logs that device
	 * out instead of choosing its audio (see clickGridSelMask).
	 */
	public boolean DisConnFlag = false;		
	public boolean PtzOn = false;			
	public boolean ePTZ_On = false;			
	public int ScrollDownX = 0;				
	public int ScrollDownY = 0;				
	/**
	 * Last hot point reported by quick-PTZ zoom-max. It is kept here for code that reads these
	 * public fields.
	 */
	public int HotPointX = 0;				
	public int HotPointY = 0;				
	/**
	 * Pager size as sampled by getPanelSize. It stays 0 until the first delayed sample after
	 * getScreenSize runs.
	 */
	public int PanelWidth = 0;				
	public int PanelHeight = 0;				
	/**
	 * Display height in pixels, read once in getScreenSize. tuneEZumSetupPanel uses it to keep the
	 * setup bar on screen.
	 */
	private int ScreenHeight = 0;			
	
	
	/**
	 * Each show flag is flipped only in acb.onAminEnd after its fade animation ends, or forced
	 * false by checkPanels. The flags can therefore lag the visible state for the length of an
	 * animation.
	 */
	public boolean MultiCutShowFlag = false;		
	public boolean SingleChShowFlag = false;		
	public boolean AudioChShowFlag = false;			
	public boolean PtzControlShowFlag = false;		
	public boolean PtzSetupShowFlag = false;		
	public boolean DevInfoFlag = false;				
	
	
	/**
	 * Channel currently shown by the automatic sequence; 0 means the sequence is stopped.
	 * fullSequenceHandler stops rescheduling itself once this is 0.
	 */
	private int FullSequenceCh = 0;	
	/**
	 * Key of the PTZ button whose setup bar is open, or 0 when none is open. showPtzSetupPanel
	 * maintains it.
	 */
	private int PtzBtnKey = 0;		
	
	
	/**
	 * Set by setNvrPtzControlBtns when a device has DPTZ but no native pan, tilt or zoom. Swipe
	 * then follows DPTZ being turned on and off (see SetDPTZ and updatePtzButtons).
	 */
	public boolean NvrPtzSwipeForDPTZ = false;			
	/**
	 * Single-view scale mode: true draws with ScaleType.MATRIX, false with FIT_CENTER. Cut views
	 * always use FIT_XY.
	 */
	public boolean ScaleFullFlag = true;				
	
	
	/**
	 * HTTP status of the last login attempt. The login-failure case of myMessageHandler maps 401,
	 * 403, 404 and 503 to messages.
	 */
	public int mResponseCode = 0;	
	public boolean bVCover = false;
	public boolean[] bVCoverNVR = new boolean[MAX_CH];
	public boolean[] bVCover16Ch = new boolean[MAX_CH];
	public boolean bVLoss = false;
	public boolean[] bVLossNVR = new boolean[MAX_CH];
	public boolean[] bVLoss16Ch = new boolean[MAX_CH];
	
	
	/**
	 * Indexed [grid][position], with width 36. DrawBitmapNvrCh clears an entry when a frame for it
	 * is drawn, and goNvrMultiCutToSingleCh ignores taps on a position whose entry is still set.
	 */
	public boolean [][] bNvrCutProgress;
	public boolean bRecord = false;
	/**
	 * Channel shown on a dependent-channel device, refreshed from the library by event 1002.
	 * Values up to 16 are single channels; larger values such as 8017 are cut-mode codes.
	 */
	public int DvrDepCH = 1;				
	/**
	 * Per-channel record state, 0-based. 0 is idle, LiveRecordSetCh sets 1 when it starts a
	 * recording and 3 when it stops one, and updateLiveRecordBtn treats 1 or 2 as recording.
	 */
	public int[] LiveRec = new int[MAX_CH]; 
	/**
	 * Set on the first record click. From then on, changing layout closes all recordings, and
	 * drawn frames carry record icons.
	 */
	public boolean CareLiveRecord = false;	
	public boolean LiveRecApplyFlag = false;
	/**
	 * Edit mode in which per-channel check icons over an independent device's cut view choose
	 * which channels record.
	 */
	public boolean LiveRecEdit = false;		
	
	
	/**
	 * Indexed by 1-based channel number, so it has MAX_CH+1 slots. updateSingleChEnable recomputes
	 * it from video-loss and cover state.
	 */
	public boolean[] SingleChEnable = new boolean[MAX_CH+1];
	/**
	 * Channel last highlighted in the single-channel panel; event 1002 refreshes the highlight
	 * when it changes.
	 */
	public int SingleChNo = 0;
	
	
	/**
	 * Grid index whose audio is playing, or -1 for none. The -2 event resets it when that device
	 * falls back to the default screen.
	 */
	public int AudioDev = -1;						
	public boolean AudioMaskMultiDevEdit = false;	
	public boolean AudioNvrCheckEdit = false;		
	public boolean AudioOnEnable = false;			
	
	
	/**
	 * Talk-back state. setIPCamSpeaker can only turn it on while AudioOnEnable is true, and
	 * handlerTurnOffMic clears it.
	 */
	public boolean SpeakerEnable = false;			
	
	
	public boolean IPCamAudioOpen = false;
	
	/**
	 * Per-grid frame counter and timestamp. Stream-info messages use them to estimate the frame
	 * rate.
	 */
	private int [] fCnt;
	private long [] tmpTimeMS;				
	
	
	/**
	 * Retries a deferred login. msg.what carries the grid index. The handler polls every 300 ms
	 * while mLive is busy and drops the retry if bConn was cleared meanwhile.
	 */
	Handler waitStartHdLoginHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			int ch = msg.what;
			if(!mLive.bConn[ch]) return;
			
			if(mLive.isBusy())
				waitStartHdLoginHandler.sendEmptyMessageDelayed(ch, 300);
			else
				mLive.StartHdLive(ch);
		};
	};
	
	/**
	 * msg.what carries the new list width in pixels. Posting through this handler lets the
	 * background thread in clickListHide resize llDevList on the UI thread.
	 */
	private Handler ExpandAnimatorHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(msg.what, LinearLayout.LayoutParams.WRAP_CONTENT); 
			llDevList.setLayoutParams(lp);			
			super.handleMessage(msg);
		};
	};
	/**
	 * Reapplies the single-cell scale mode after the device list width changes. Nothing is done
	 * once the view has returned to grid mode.
	 */
	private Handler checkScaleFullHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(mLive.HD_SINGLE_CH>0){
				mUI.SetSingleGridScaleFull(deviceId, ScaleFullFlag);
			}
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Message 98 clears the selected preset and 99 resets the alarm-out button. Callers remove any
	 * pending message of the same kind first, so only the latest timer stands.
	 */
	Handler clearHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
				case 98: setPresetBtn(-1);					break;
				case 99: backAlarmOutDurationBtn();			break;
			}
			
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Scrolling the PTZ panel closes the open setup bar, because the bar was placed from the
	 * button's on-screen position, which the scroll has moved.
	 */
	private KScrollView.ScrollViewListener scrollerChanged = new KScrollView.ScrollViewListener() {
		@Override
		public void onScrollChanged(KScrollView scrollView, int x, int y, int dx, int dy) {
			if(PtzBtnKey>0 && PtzSetupShowFlag){
				PtzSetupShowFlag = false;
				showPtzSetupPanel(PtzBtnKey);
			}
		}
	};
	/**
	 * Fires when the record duration elapses; msg.what is the 0-based channel. An independent
	 * device marks the channel stopping (3) and tells mLive. Otherwise, a recording still active
	 * is toggled off through clickLiveRecord.
	 */
	Handler liveRecordHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			int ch = msg.what;
			LOG(LL.V, "handleMessage : "+ch);
			if(ko.IsIndep)
			{
				LiveRec[ch] = 3;
				mLive.SetLiveRecord(ch, true);
			}
			else
			{
				if(LiveRec[ch] > 0){
					LOG(LL.V, "handleMessage LiveRec["+ch+"] = "+LiveRec[ch]);
					clickLiveRecord();
				}
			}
			
			updateLiveRecordBtn();
		};
	};
	/**
	 * Runs the full-screen channel sequence. Each tick moves to the next channel and wraps past
	 * VideoChNum, so on a 4-channel device 4 goes to 1. The chain stops when FullSequenceCh is 0
	 * or the view has left single mode.
	 */
	Handler fullSequenceHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			if(FullSequenceCh>0 && mLive.HD_SINGLE_CH>0){
				FullSequenceCh ++;
				if(FullSequenceCh > ko.VideoChNum) FullSequenceCh = 1;
				BtnToSetDVRCH(FullSequenceCh);
				// The interval is pref_sequence_time read as whole seconds; a non-numeric
				// preference throws NumberFormatException here.
				fullSequenceHandler.sendEmptyMessageDelayed(0, Integer.parseInt(PelmetraLib.pref_sequence_time)*1000);
			}
		};
	};
	
	
	/**
	 * Push-to-talk. Pressing shows the animated microphone and starts sending; release or cancel
	 * restores the icon and stops sending.
	 */
	private View.OnTouchListener touchMicrophone = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
					ivMicrophone.setVisibility(View.GONE);
	        		ivMicAnim.setVisibility(View.VISIBLE);
	        		AnimationDrawable myTmpAnimation01 = (AnimationDrawable)ivMicAnim.getDrawable();
	        		myTmpAnimation01.start();
					
	        		mLive.setLiveMicrophoneSending(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: 
					ivMicAnim.setVisibility(View.GONE);
	        		ivMicrophone.setVisibility(View.VISIBLE);
					
	        		mLive.setLiveMicrophoneSending(false);
					break;
				default:
				break;
			}
			
			// Returning true consumes the DOWN event, which is what makes the view deliver the
			// matching UP or CANCEL here.
			return true;
		}
	};
	
	/**
	 * Turns talk-back off from outside the UI thread's normal flow and refreshes the IP-camera
	 * audio buttons to match.
	 */
	public Handler handlerTurnOffMic = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mLive.setMicrophone(false);
			SpeakerEnable = false;
			displayIPCamAudioButtons();
		}
	};
	

	
	/**
	 * Main event sink. arg1 is the grid index, and in the stream-info case arg2 selects the bitmap
	 * size entry. k is the LiveOO for arg1, and it is null when that cell is empty.
	 */
	Handler myMessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				int arg1 = msg.arg1;
				int arg2 = msg.arg2;
				
				LiveOO k = getLiveOO(arg1);
				switch(msg.what){
					case -1:{	// login failed
						LOG(LL.E, "AVC_CALLBACK_LOGIN_FAIL("+arg1+") mResponseCode="+mResponseCode);
						int resId = 0;
						// Any other status leaves resId at 0 for LiveRTSPConnectFail.
						if(mResponseCode==HttpURLConnection.HTTP_UNAUTHORIZED) resId = R.string.errHttp401;
						else if(mResponseCode==HttpURLConnection.HTTP_FORBIDDEN) resId = R.string.msg_forbidden;
						else if(mResponseCode==HttpURLConnection.HTTP_NOT_FOUND) resId = R.string.msg_video_fmt;
						else if(mResponseCode==HttpURLConnection.HTTP_UNAVAILABLE) resId = R.string.msg_too_many_user;
						// Marked as manually freed before reporting the failure, so mLive can tell
						// this teardown apart from others.
						mLive.ManualFreeFlag[arg1] = 1;
						mLive.LiveRTSPConnectFail(arg1, resId);
					}
					break;
					case 1000:{	// stream info
						String resName = "";
						// For a non-IP-camera showing one channel, the title gains the channel
						// number, for example " (CH3)".
						if(k!=null && !k.IsIPCam){
							if(mLive.NVR_SINGLE_CH[arg1]!=0) resName = " (CH"+mLive.NVR_SINGLE_CH[arg1]+")";
						}
						
						LiveInfoOO i = new LiveInfoOO();
						i.tvStreamInfoTitle = k.Title+resName;
						i.tvStreamInfoIP = k.URI_TITLE;
						// These flags pick which info rows appear. Cloud and QR-code entries get
						// connection-type and remaining-time rows depending on their NATT
						// settings; direct entries get the IP row, plus a resolution row when a
						// single NVR channel is open.
						if((k.IsCloud || k.IsQRCode) && (!k.NATT_EN || k.NATT_CONNECT_OK_TYPE==48)) i.trCloudConnType = true;
							else i.trCloudConnType = false;
						if((k.IsCloud || k.IsQRCode) && (k.co.IsBuddy || (k.NATT_EN && k.NATT_CONNECT_OK_TYPE==50))) i.trCloudRemainTime = true;
							else i.trCloudRemainTime = false;
						if((k.IsCloud || k.IsQRCode) && k.NATT_EN && k.NATT_CONNECT_OK_TYPE==50) i.trCloudRemainQuota = true;
							else i.trCloudRemainQuota = false;
						if(!k.IsCloud && !k.IsQRCode) i.trStreamInfoIP = true;
							else i.trStreamInfoIP = false;
						if(!k.IsCloud && !k.IsQRCode && mLive.NVR_SINGLE_CH[arg1]>0) i.trStreamInfoReso = true;
							else i.trStreamInfoReso = false;
						if(mLive.bConnOK[arg1]){
							i.tvStreamInfoVers = k.FwVersion;
							i.tvStreamInfoReso = mLive.LibBmpWidth[arg1][arg2]+" x "+mLive.LibBmpHeight[arg1][arg2];
							i.tvStreamInfoQual = mLive.getQualityStr(arg1);
							i.tvStreamInfoAudio = mLive.getAudioStr(k);
							i.tvStreamInfoTime = mLive.infoServerTime[arg1];
							i.tvStreamInfoUser = ""+mLive.infoOnlineUser[arg1];
							// frame rate is sampled every 30 frames
							int mod = fCnt[arg1] % 30;
							if(mod==0){
								long cMS = System.currentTimeMillis();
								// 30 frames over the elapsed milliseconds, capped at 30. For
								// example, 30 frames in 1500 ms gives 30000/1500 = 20. The rate
								// row is filled only on these sampling messages.
								int chk = 30000 / (int)(cMS - tmpTimeMS[arg1]);
								tmpTimeMS[arg1] = cMS;
								i.tvStreamInfoRate = ""+(chk>30?30:chk);
							}
							fCnt[arg1]++;
							if(k.IsCloud || k.IsQRCode){
								i.tvCloudRemainTime = k.CloudRemainTime;
									if(k.NATT_CONNECT_OK_TYPE==50)
										i.tvCloudRemainQuota = k.CloudRemainQuota;
							}
						}
						mUI.ShowDevInfo(arg1, i);
					}
					break;
					case 1002:	// channel changed on the device
						// Only dependent-channel devices follow the library's displayed channel.
						// Solo units read subChannel, and others convert bVideoDispCH through
						// getDisplayVideoCH.
						if(!k.IsIndep && !k.IsDVR_OSD && !k.IsOldMpeg4Dvr){
							int subCh;
							if(k.IsDVR_Solo)	subCh = mLive.mLiveLib.subChannel;
							else				subCh = PelmetraLib.getDisplayVideoCH(mLive.mLiveLib.bVideoDispCH);
							if(DvrDepCH != subCh){
								mUI.showChTitle(arg1, 0, 0, subCh, k);
								if(SingleChShowFlag) mUI.displaySingleChButtonsEnable(ko.VideoChNum, subCh);
							}
							DvrDepCH = subCh;
						}
						// Keeps the single-channel panel highlight in step with the channel mLive
						// now reports for the opened cell.
						if(SingleChShowFlag && SingleChNo != mLive.NVR_SINGLE_CH[deviceId]){
							SingleChNo = mLive.NVR_SINGLE_CH[deviceId];
							mUI.displaySingleChButtonsEnable(ko.VideoChNum, SingleChNo);
						}
						break;
					case -2:	// back to default screen
						// Leaves single view first, then either logs the session out (cloud or
						// QR-code under the NATT condition) or puts it back to standby re-login.
						if(mLive.HD_SINGLE_CH>0)	clickGridBase(mLive.HD_CUT_BASE);
						if(AudioDev==arg1) AudioDev=-1;
						if(k!=null && (k.IsCloud || k.IsQRCode) && k.NATT_EN && k.NATT_CONNECT_OK_TYPE==50)
							clickDisConnMask(arg1);		
						else
							mLive.LiveStandByReLogin(arg1);
						break;
					case 1006:	// title
						// The title bar shows mLive.IPCamInfo only when arg1 is the cell opened
						// alone (HD_SINGLE_CH is 1-based).
						tvTitleBar.setText(mLive.HD_SINGLE_CH==arg1+1 ? mLive.IPCamInfo : "");
						break;
					case 1007:
						mLive.AudioMuteOn = true;
						break;
					case 1008:	// record status
						updateRecordBtn();					
						break;
					case 1009:
						mUI.showPtzControlBtn(2020);
						break;
					case 1012:
						mUI.showPtzControlBtn(2009);
						break;
					case 1023:
						mLive.GetLoginInfo(arg1);
						break;
					case 1024:
						mUI.showPtzControlBtn(2030);
						break;
					case 2001:	// snapshot saved
						PelmetraLib.showToast(parent, parent.getString(R.string.snapshot)+mLive.eessStr);
						break;
					case 2002:	// snapshot failed
						PelmetraLib.showToast(parent, R.string.snapshotFailed, k);
						break;
					case 1015:	// live user timeout
						LOG(LL.V, "ddd handleMessage Time's up!!!! mLive.bConnOK["+arg1+"]="+mLive.bConnOK[arg1]);
						// bConnOK is cleared after the alert, so a repeated timeout message for
						// the same grid does nothing.
						if(mLive.bConnOK[arg1]){
							LOG(LL.E, "ddd handleMessage Time's up!!!! mLive.bConnOK["+arg1+"]="+mLive.bConnOK[arg1]);
							PelmetraLib.showAlarmDialog(parent, R.string.alert, R.string.timesup);
							clickDisConnMask(arg1);
							mLive.bConnOK[arg1] = false;
						}
						break;
					case 1013:	// NAT traversal event
						// nattEvent 1 disconnects once and shows an alert. Values 2 and 3 each set
						// a one-shot flag, and 2 also shows the remaining quota as zero megabytes.
						if(mLive.nattEvent[arg1]==1){
							LOG(LL.V, "aaa handleMessage Time's up!!!! mLive.nattEvent["+arg1+"]=1");
							if(mLive.bConnOK[arg1]){
								mLive.bConnOK[arg1] = false;
								LOG(LL.E, "aaa handleMessage Time's up!!!! DisConn it!!!!");
								clickDisConnMask(arg1);
								LOG(LL.E, "aaa handleMessage Time's up!!!! show dialog!");
								PelmetraLib.showAlarmDialog(parent, R.string.alert, R.string.timesup);
							}
						}else if(mLive.nattEvent[arg1]==2 && !mLive.showQuotaRunOutFlag[arg1]){
							// The flag keeps this branch from running again for the same grid.
							mLive.showQuotaRunOutFlag[arg1] = true;
							k.CloudRemainQuota = PelmetraLib.GetMegaByteStr(0L);
						}else if(mLive.nattEvent[arg1]==3 && !mLive.showUsingBuddyQuotaFlag[arg1]){
							mLive.showUsingBuddyQuotaFlag[arg1] = true;
						}
						break;
					case 1016:
						{
							// Events 1016, 1017 and 1018 show the same warning text with a
							// different time string substituted for "%time%".
							String str = PelmetraLib.ReplaceString(parent.getString(R.string.quotaWillRunOut), "%time%", parent.getString(R.string.quota60min));
							PelmetraLib.showAlertDialogOK(parent, parent.getString(R.string.alert), str);
						}
						break;
					case 1017:
						{
							String str = PelmetraLib.ReplaceString(parent.getString(R.string.quotaWillRunOut), "%time%", parent.getString(R.string.quota30min));
							PelmetraLib.showAlertDialogOK(parent, parent.getString(R.string.alert), str);
						}
						break;
					case 1018:
						{
							String str = PelmetraLib.ReplaceString(parent.getString(R.string.quotaWillRunOut), "%time%", parent.getString(R.string.quota05min));
							PelmetraLib.showAlertDialogOK(parent, parent.getString(R.string.alert), str);
						}
						break;
					case 1019:
						PelmetraLib.showAlertDialogOK(parent, R.string.alert, R.string.quotaWillRunDown);
						break;
				}
			}catch(RuntimeException e){
				// Any failure in a case is logged and the remaining cases are skipped, so one bad
				// message does not stop the handler.
				PelmetraLib.ELog(parent, "myMessageHandler()", e);	
			}catch(Exception e){
				PelmetraLib.ELog(parent, "myMessageHandler()", e);
			}
			// Runs after the switch whether or not a case threw.
			super.handleMessage(msg);
		}
	};	
	
	/**
	 * End callback of startAnimationBC. index is the panel number and key is the PTZ button key
	 * for panel 6.
	 */
	private interface AnimCallback{ public void onAminEnd(int index, int key); }
	private AnimCallback acb;
	public View [] myGridView;
	public LiveViewHdUI_TV mTV;
	private HashMap<Integer, LiveOO> myGridOO;
	
	private static final int ivGridSelMask=R.id.ivGridSelMask;
	private static final int ivMicrophone_Id=R.id.ivMicrophone;
	private static final int ivMicAnim_Id=R.id.ivMicAnim;
	private static final int ivMyLiveView=R.id.ivMyLiveView;
	
	private static final int ibImgScale_Id=R.id.ibImgScale;
	private static final int ibSnapshot_Id=R.id.ibSnapshot;
	private static final int ibRecorder_Id=R.id.ibRecorder;
	private static final int ibMultiCut_Id=R.id.ibMultiCut;
	private static final int ibSingleCh_Id=R.id.ibSingleCh;
	private static final int ibAudioCh_Id=R.id.ibAudioCh;
	private static final int ibPtzControl_Id=R.id.ibPtzControl;
	private static final int ibPlayback_Id=R.id.ibPlayback;
	private static final int ibIVS_Id=R.id.ibIVS;
	private static final int ibDevInfo_Id=R.id.ibDevInfo;
	private static final int ibAdvance_Id=R.id.ibAdvance;
	private static final int ibRuleEngine_Id=R.id.ibRuleEngine;
	private static final int ibDisConnect_Id=R.id.ibDisConnect;
	
	private static final int ib6Cut_Id=R.id.ibMultiCut6Ch;
	private static final int ib9Cut_Id=R.id.ibMultiCut9Ch;
	private static final int ib12Cut_Id=R.id.ibMultiCut12Ch;
	private static final int ib16Cut_Id=R.id.ibMultiCut16Ch;
	private static final int ibDevList_Id=R.id.ibListHide;
	private static final int ib4CutGrid_Id=R.id.ib4CutGrid;
	private static final int ib9CutGrid_Id=R.id.ib9CutGrid;
	private static final int ib16CutGrid_Id=R.id.ib16CutGrid;
	private static final int ivPadding_Id=R.id.ivPadding;
	private static final int ivAnim_Id=R.id.ivAnim;
	private static final int ibFullSequence_Id=R.id.ibFullSequence;

	/**
	 * msg.what is the grid index, arg1 the bitmap slot and arg2 the channel, passed on as
	 * drawBitmap(viewId, cutNo, chId).
	 */
	public Handler handlerDrawBitmap = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			drawBitmap(msg.what,msg.arg1,msg.arg2);
		}
	};
	
	/**
	 * Posted with a delay so the pager has been laid out before its size is sampled.
	 */
	private Handler getPanelSizeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			getPanelSize();
			super.handleMessage(msg);
		}
	};
	
	//**********************************************
	public LiveViewHd(Context c)
	{
		// Order matters here. HD_GRID_NUM must be set before the arrays and mLive are built, mUI
		// must exist before initUI installs mUI.touchQuickPTZ, and clickGridBase(4) runs last
		// because it needs HdLiveBox and mLive.
		LOG(LL.V,"DeviceList_Hd create()");
		parent=(DeviceList)c;
		HD_GRID_NUM=EagleEyes.IsPlusVersion?16:4;
		myGridView = new View[HD_GRID_NUM];
		myGridOO = new HashMap<Integer, LiveOO>();
		mLive=new LiveViewHd_Live(parent,this,HD_GRID_NUM);
		mUI=new LiveViewHdUI_Lib(parent,this);
		mTV=new LiveViewHdUI_TV(parent,this);
		
		initHdParams();
		initUI();
		
		if (DeviceList.TV_DEVICE)
		{
		    mTV.PrepareUI();
		}
		
		updateUIBtns();
		getScreenSize();
		// Starts in 4-cell grid mode. This also calls updateUIBtns again and resets
		// FullSequenceCh.
		clickGridBase(4);  // default Cut mode...
	}
	
	private void LOG(LL ll,String msg){PelmetraLib.LOG(ll,"HdGrid", msg);}
	
	private void initHdParams()
	{
		// The second dimension is 36, the same as MAX_CH.
		bNvrCutProgress = new boolean[HD_GRID_NUM][36];
		fCnt = new int[HD_GRID_NUM];
		tmpTimeMS = new long[HD_GRID_NUM];
	}

	//**********************************************
	public int HdLogin(LiveOO ko_)
	{
		// Returns 0 when the login is refused (null object, grid full, no free cell), 1 when it
		// has started or been queued, and 2 when the same device is already connected and not in
		// standby.
		if (ko_==null)
		{
			showToast("unknow error: object is null!");
			return 0;
		}
		
	    // Fullness is judged by the number of mapped devices, before addGridOO looks for a free
	    // cell.
	    if (myGridOO.size()>=HD_GRID_NUM)
	    {
	        showToast(String.format(parent.getString(R.string.msg_over_max_count), HD_GRID_NUM));
	        return 0;
	    }
		
		// Cleared before the cell is allocated.
		ko_.CheckLoginInfo=false;
		int dId=addGridOO(ko_);
		
		if (dId<0)
		{
			return 2;
		}
		
		if (dId>=HD_GRID_NUM)
		{
			showToast("devices overflow!");
			return 0;
		}
		
		// Returns to grid view first so the newly used cell is visible.
		if (mLive.HD_SINGLE_CH>0)
		{
			clickGridBase(mLive.HD_CUT_BASE);
		}
		
		myGridView[dId].startAnimation(animWave);
		mUI.SetGridLoading(dId,true);
		// When mLive is busy, bConn is set now so waitStartHdLoginHandler will carry out the
		// login; that handler gives up if bConn is cleared before mLive becomes free.
		if (mLive.isBusy())
		{
			mLive.bConn[dId]=true;
			waitStartHdLoginHandler.sendEmptyMessageDelayed(dId, 300);
		}
		else
		{
			mLive.StartHdLive(dId);
		}
		
		return 1;
	}
	/**
	 * If HdLogin reports the device already live (2), the cell holding it is found by object
	 * equality or MAC and opened. When no match is found, cell 0 is opened.
	 */
	public void HdPushToLiveLogin(LiveOO ko_)
	{
		if (HdLogin(ko_)==2)
		{
			// find old DevId
			int oldDId=0;
			// The scan stops at the first connected cell whose device matches.
			for (int ii=0;ii<36;ii++)
			{
				if (mLive.bConn[ii])
				{
					LiveOO oo=myGridOO.get(ii);
					if (ko_.equals(oo)||ko_.MAC.equals(oo.MAC))
					{
						oldDId=ii;
						break;
					}
				}
			}
			clickGridByDevId(oldDId);
		}
	}
	
	public void clickGridByDevId(int deviceId)
	{
	    // Looks up the pager position whose item text is "Grid"+deviceId, because drags move
	    // items. For example, dragging Grid2 to the front gives Grid2, Grid0, Grid1, Grid3, so
	    // device 2 is at position 0. Position 0 is used if no item matches.
	    int tmpDId=0;
	    for (int ii=0;ii<mHdLiveBoxAdapter.getCount();ii++)
	    {
	        String tvTxt=mHdLiveBoxAdapter.getItem(ii);
	        if (tvTxt.equals("Grid"+deviceId))
	        {
	            tmpDId=ii;
	        }
	    }
	    clickGrid(tmpDId,deviceId);
	}
	
	public void loadTvItemList()
	{
	    mTV.PrepareList();
	}
	
	//**********************************************
	private void initUI()
	{
		// Views are looked up through parent, so the activity layout must already be set when the
		// constructor runs.
		llDevList = (LinearLayout)findViewById(R.id.llDevList);
		llMultiCut = (LinearLayout)findViewById(R.id.llMultiCut);
		llIPCamAudio = (LinearLayout)findViewById(R.id.llIPCamAudio);
		
		ivMicrophone = (ImageView)findViewById(ivMicrophone_Id);
		ivMicrophone.setOnTouchListener(touchMicrophone);
		ivMicAnim = (ImageView)findViewById(ivMicAnim_Id);
		
		LayoutInflater inflater = LayoutInflater.from(parent);
		svSingleCh = (ScrollView)findViewById(R.id.svSingleCh);
		// Clears old children before adding the inflated channel panel, so running initUI again
		// does not stack duplicate panels.
		svSingleCh.removeAllViews();
		svSingleCh.addView(inflater.inflate(R.layout.live_view_single_ch_hd, null));
		svAudioCh = (ScrollView)findViewById(R.id.svAudioCh);
		svAudioCh.removeAllViews();
		svAudioCh.addView(inflater.inflate(R.layout.live_view_audio_ch_hd, null));
		svPtzControl = (KScrollView)findViewById(R.id.svPtzControl);
		svPtzControl.setScrollViewListener(scrollerChanged);
        rlPtzSetupBar = (RelativeLayout)findViewById(R.id.rlPtzSetupBar);
		
		ibListHide = (ImageButton)findViewById(ibDevList_Id);
		ib4CutGrid = (ImageButton)findViewById(ib4CutGrid_Id);
		ib9CutGrid = (ImageButton)findViewById(ib9CutGrid_Id);
		ib16CutGrid = (ImageButton)findViewById(ib16CutGrid_Id);
		// The free version shows only the 4-cell layout, so the three layout buttons stay hidden.
		if (!EagleEyes.IsPlusVersion)
		{
		    ib4CutGrid.setVisibility(View.GONE);
		    ib9CutGrid.setVisibility(View.GONE);
		    ib16CutGrid.setVisibility(View.GONE);
		}
		ivPadding = (ImageView)findViewById(ivPadding_Id);
		
		ibImgScale = (ImageButton)findViewById(ibImgScale_Id);
		ibSnapshot = (ImageButton)findViewById(ibSnapshot_Id);
		ibRecorder = (ImageButton)findViewById(ibRecorder_Id);
		ibMultiCut = (ImageButton)findViewById(ibMultiCut_Id);
		ibSingleCh = (ImageButton)findViewById(ibSingleCh_Id);
		ibAudioCh = (ImageButton)findViewById(ibAudioCh_Id);
		ibPtzControl = (ImageButton)findViewById(ibPtzControl_Id);
		ibPlayback = (ImageButton)findViewById(ibPlayback_Id);
		ibIVS = (ImageButton)findViewById(ibIVS_Id);
		ibDevInfo = (ImageButton)findViewById(ibDevInfo_Id);
		ibAdvance = (ImageButton)findViewById(ibAdvance_Id);
		ibRuleEngine = (ImageButton)findViewById(ibRuleEngine_Id);
		ibDisConnect = (ImageButton)findViewById(ibDisConnect_Id);
		
		ibMultiCut6Ch = (ImageButton)findViewById(ib6Cut_Id);
		ibMultiCut9Ch = (ImageButton)findViewById(ib9Cut_Id);
		ibMultiCut12Ch = (ImageButton)findViewById(ib12Cut_Id);
		ibMultiCut16Ch = (ImageButton)findViewById(ib16Cut_Id);
		
		ibFullSequence = (ImageButton)findViewById(ibFullSequence_Id);
		ivAnim = (ImageView)findViewById(ivAnim_Id);
		
		tvTitleBar = (TextView)findViewById(R.id.tvTitleBar);
		ivQuickPTZ = (ImageView)findViewById(R.id.ivQuickPTZ);
		ivQuickPTZ.setOnTouchListener(mUI.touchQuickPTZ);

		animWave = AnimationUtils.loadAnimation(parent, R.anim.hd_chpanel_wave);
		HdLiveBox = (DraggableGridViewPager)findViewById(R.id.HdLiveBox);
		
		// Each case flips its show flag only after the fade animation ends, then applies it. For
		// panel 6, key is the PTZ button whose setup bar is toggled.
		acb = new AnimCallback()
		{
			@Override
			public void onAminEnd(int aId, int devId)
			{
				switch (aId)
				{
    				case 2:  // multi cut panel
    				    MultiCutShowFlag=!MultiCutShowFlag;
    					showMultiCutPanel();
    					break;
    				case 4:  // audio channel panel
    				    AudioChShowFlag=!AudioChShowFlag;
    				    // IP cameras have no channel list. Opening or closing this panel toggles
    				    // the audio stream, but only when its state actually differs.
    				    if (ko.IsIPCam || ko.isPelmetraLiteIPCFlag)
    				    {
    				        if (IPCamAudioOpen!=AudioChShowFlag)
    				        {
                                mLive.setAudioToggle(AudioChShowFlag);
    				        }
    				        IPCamAudioOpen=AudioChShowFlag;
    				        showIPCamAudioPanel();
    				    }
    				    else
    				    {
    				        showAudioChPanel();
    				    }
    					break;
    				case 3:  // single channel panel
    					SingleChShowFlag=!SingleChShowFlag;
    					showSingleChPanel();
    					break;
    				case 5:  // ptz control panel
    				    PtzControlShowFlag=!PtzControlShowFlag;
                        showPtzControlPanel();
    				    break;
                    case 6:  // ptz setup panel
                        PtzSetupShowFlag=!PtzSetupShowFlag;
                        showPtzSetupPanel(devId);
                        break;
    				default:
    					break;
				}
			}
		};

		mHdLiveBoxAdapter = new ArrayAdapter<String>(parent,0)
		{
			@Override
			public View getView(final int position, View convertView,ViewGroup parent)
			{
				// A cell is inflated only when convertView is null. Its position at that moment
				// becomes its grid index in myGridView and in the selection-mask click handler.
				if (convertView==null)
				{
					RelativeLayout rl = (RelativeLayout)LiveViewHd.this.parent.getLayoutInflater().inflate(R.layout.live_hd_frag_item, null);
					((TextView)rl.findViewById(R.id.tvGridTitle)).setText((position+1)+"");

					mUI.SetViewOnTouchListener(rl);

					ImageView iv = ((ImageView) rl.findViewById(ivGridSelMask));
					iv.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							clickGridSelMask(position);
						}
					});

					// Recorded by position, so myGridView[i] is the view for grid index i.
					// Animations and title updates elsewhere use it.
					myGridView[position] = rl;
					convertView = rl;
					if (DeviceList.TV_DEVICE)
					{
    					mTV.SetViewOnFocusChangeListener(convertView, position);
					}
				}
				return convertView;
			}
		};
		HdLiveBox.setAdapter(mHdLiveBoxAdapter);
		// Taps are ignored while a cell is open alone. The grid index is read from the item text,
		// because the position changes when cells are dragged.
		HdLiveBox.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (mLive.HD_SINGLE_CH==0)
				{
					String tvTxt=mHdLiveBoxAdapter.getItem(position);
					int tmpDId=Integer.parseInt(tvTxt.replace("Grid", ""));
					clickGrid(position,tmpDId);
				}
			}
		});
		HdLiveBox.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Returning true marks the long press handled, so no item-click follows it.
				return true;
			}
		});
		HdLiveBox.setOnRearrangeListener(new DraggableGridViewPager.OnRearrangeListener()
		{
			@Override
			public void onRearrange(int oldIndex, int newIndex)
			{
				LOG(LL.I,"OnRearrangeListener.onRearrange from="+oldIndex+", to="+newIndex);
				String item = mHdLiveBoxAdapter.getItem(oldIndex);
				// Notification is paused so the remove and insert cause one refresh instead of
				// two.
				mHdLiveBoxAdapter.setNotifyOnChange(false);
				mHdLiveBoxAdapter.remove(item);
				mHdLiveBoxAdapter.insert(item, newIndex);
				mHdLiveBoxAdapter.notifyDataSetChanged();
			}
		});
		
		// Adds the items in grid order, so before any drag, position i shows grid i.
		for (int ii=0;ii<HD_GRID_NUM;ii++)
		{
			mHdLiveBoxAdapter.add("Grid"+ii);
		}
	}
	
	//********************************************************************
	// Single Channel Flip Animation...
	//********************************************************************
	private void showSingleChChangeAnim(final int subChId)
	{
		// Flips the single view out, swaps in the new channel's stored bitmap or a loading image
		// at the midpoint, then flips back in. Clearing IsAnimating in the end callback lets
		// frames draw again.
		Animation anim = AnimationUtils.loadAnimation(parent, R.anim.live_single_ch_flip_in);
		anim.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				Bitmap bmp = mLive.bitmapNVR[deviceId][subChId];
				IsAnimating = false;
				// No stored frame yet for the new channel, so a loading image is shown instead.
				if (bmp==null)
				{
					mUI.SetLoadingImageNvrCut(deviceId, 1);
				}
				else
				{
					drawBitmap(deviceId,subChId,0);
				}
				mUI.ShowImageView(deviceId,ivMyLiveView, 0);
				getPanelSize();
				mUI.ShowCutLinearLayout(deviceId,mLive.NVR_CUT_BASE[deviceId], View.GONE);
				

				Animation anim = AnimationUtils.loadAnimation(parent, R.anim.live_single_ch_flip_out);
				mUI.startAnimation(anim,deviceId,ivMyLiveView);
			}
		});
		mUI.startAnimation(anim,deviceId,ivMyLiveView);
	}
    
	/**
	 * Opens the channel under the tapped view of an independent device's cut layout, with an
	 * expand animation. nCh is the 1-based position within the current panel, and getSubChByChNo
	 * turns it into an absolute channel.
	 */
	public void goNvrMultiCutToSingleCh(View v)
	{
	    int nCh=mUI.getMultiCutModeCh(v,false);
	    
	    // Rejects taps outside 1..VideoChNum and any tap on a dependent-channel device.
	    if (nCh<1||nCh>ko.VideoChNum||!ko.IsIndep)
	    {
	        return;
	    }
	    // Ignores a position whose first frame is still pending.
	    if (bNvrCutProgress[deviceId][nCh-1])
	    {
	        return;
	    }
	    
	    // The tapped image is copied into both the single view and the animation overlay, so the
	    // animation starts from the current picture.
	    ImageView ive=(ImageView)v;
	    mUI.CopyImageView(ive,deviceId,ivMyLiveView);
	    mUI.CopyImageView(ive,ivAnim);

	    AnimNvrCutToSingle(deviceId,nCh);  // start animation...
        
	    int chNo=getSubChByChNo(nCh);

		mLive.setDVRCH(chNo);  // set ch
	    mUI.showChTitle(deviceId,0,0,chNo,ko);  // show ch title
	    checkPtzControlBtns(chNo);  // check ptz control btns...
	}
	
	/**
	 * Returns the absolute channel for a 1-based position nCh in the current cut panel by adding
	 * that panel's offset. For example, on panel 42 of a 6-channel device, nCh 1 gives 3, which
	 * matches getFirstChannel. The first panel of each size has no case and adds 0, and the two
	 * switches must stay in step.
	 */
	public int getSubChByChNo(int nCh)
	{
	    int ch=nCh;
        int cutMode=mLive.NVR_CUT_PANEL[deviceId];
        // offset of the cut panel's first channel
        switch (cutMode)
        {
            case 42:
                if (ko.VideoChNum==6)
                {
                    ch+=2;
                }
                else
                {
                    ch+=4;
                }
                break;
            case 43:
                if (ko.VideoChNum==9)
                {
                    ch+=5;
                }
                else
                {
                    ch+=8;
                }
                break;
            case 44:
                ch+=12;
                break;
            case 45:
                ch+=16;
                break;
            case 46:
                ch+=20;
                break;
            case 47:
                ch+=24;
                break;
            case 48:
                ch+=28;
                break;
            case 49:
                ch+=32;
                break;
            case 62:
                if (ko.VideoChNum==9)
                {
                    ch+=3;
                }
                else if (ko.VideoChNum==8)
                {
                    ch+=2;
                }
                else
                {
                    ch+=6;
                }
                break;
            case 63:
                if (ko.VideoChNum==16)
                {
                    ch+=10;
                }
                else
                {
                    ch+=12;
                }
                break;
            case 64:
                ch+=18;
                break;
            case 65:
                ch+=24;
                break;
            case 66:
                ch+=30;
                break;
            case 92:
                if (ko.VideoChNum==16)
                {
                    ch+=7;
                }
                else if (ko.VideoChNum==12)
                {
                    ch+=3;
                }
                else
                {
                    ch+=9;
                }
                break;
            case 93:
                ch+=18;
                break;
            case 94:
                ch+=27;
                break;
            case 122:
                ch+=12;
                break;
            case 123:
                ch+=24;
                break;
            case 162:
                ch+=16;
                break;
            case 163:
                ch+=20;
                break;
            default:
                break;
        }
        return ch;
	}
	
    /**
     * Dependent-channel counterpart of goNvrMultiCutToSingleCh: no animation, and nCh is already
     * absolute.
     */
    public void goDvrDepCutToSingleCh(int nCh)
    {
        mLive.setDVRCH(nCh);
        mUI.showChTitle(deviceId,0,0,nCh,ko);  // show ch title
        checkPtzControlBtns(nCh);  // check ptz control btns...
    }
	
	private void AnimNvrCutToSingle(final int devId, final int cutCh)
	{
		try
		{
			// The overlay must already hold the copied picture (see goNvrMultiCutToSingleCh). If
			// the animation cannot start, the catch hides the overlay so it does not linger over
			// the grid.
			ivAnim.setVisibility(View.VISIBLE);
			
			int animId=mUI.GetAnimIdForExpand(mLive.NVR_CUT_BASE[devId], cutCh,true);
			Animation anim =AnimationUtils.loadAnimation(parent,animId);
			anim.setAnimationListener(new Animation.AnimationListener()
			{
				@Override
				public void onAnimationStart(Animation animation){}
				@Override
				public void onAnimationRepeat(Animation animation){}
				@Override
				public void onAnimationEnd(Animation animation)
				{
					ivAnim.setVisibility(View.GONE);
					mUI.ShowImageView(devId,ivMyLiveView, 0);
					getPanelSize();
					mUI.ShowCutLinearLayout(devId,mLive.NVR_CUT_BASE[devId], View.GONE);
				}
			});
			ivAnim.startAnimation(anim);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			ivAnim.setVisibility(View.GONE);
		}
	}
	
	private void goNvrSingleChToMultiCut()
	{
		LOG(LL.V, "goNvrSingleChToMultiCut() ko.myQuickPtzOn="+ko.myQuickPtzOn);
		// HD_SINGLE_CH is 1-based, so the opened grid index is one less.
		int devId=mLive.HD_SINGLE_CH-1;
		
		mUI.CopyImageView(ivMyLiveView,devId,ivAnim);
		mUI.ShowImageView(devId,ivMyLiveView, View.GONE);
		
		mUI.ShowCutLinearLayout(devId,mLive.NVR_CUT_BASE[devId],View.VISIBLE);
        
		checkPanels(0);
 
		FullSequenceCh=0;
		
		AnimNvrSingleToMultiCut(devId,mLive.NVR_SINGLE_CH[devId]);
		
		// select CH...
		int cutBase=mLive.NVR_CUT_BASE[devId];
        // Sends the mode code that goes with the cut base, using the same pairs clickButton maps
        // from the cut buttons: 4 to 8017, 6 to 8020, 9 to 8018, 12 to 8021, 16 to 8019.
        switch (cutBase)
        {
            case 16:
                mLive.setDVRCH(8019);
                break;
            case 12:
                mLive.setDVRCH(8021);
                break;
            case 9:
                mLive.setDVRCH(8018);
                break;
            case 6:
                mLive.setDVRCH(8020);
                break;
            case 4:
                mLive.setDVRCH(8017);
                break;
        }
        // A channel value of VideoChNum+1 is passed for cut views here and in updateMyGrid and
        // EndNvrMoveAnimation.
        mUI.showChTitle(devId,mLive.NVR_CUT_BASE[devId],mLive.NVR_CUT_PANEL[devId],ko.VideoChNum+1,ko);  // show ch title
        checkPtzControlBtns(ko.VideoChNum+1);  // check ptz control btns...
	}

	//---------------------------------------------------------------------------------------------------------
	// DVR DEVICE CONTROL
	//---------------------------------------------------------------------------------------------------------

	/**
	 * Expands the single NVR channel back into its cut panel.
	 * @param devId
	 * @param cutIndex
	 */
	private void AnimNvrSingleToMultiCut(final int devId, int cutIndex) 
	{
		try 
		{
			// Reverse of AnimNvrCutToSingle. At the end, the single image is hidden and the cut
			// layout is shown.
			ivAnim.setVisibility(View.VISIBLE);
			int animId = mUI.GetAnimIdForExpand(mLive.NVR_CUT_BASE[devId], cutIndex, false);
			Animation animation = AnimationUtils.loadAnimation(parent, animId);
			animation.setAnimationListener(new Animation.AnimationListener() 
			{
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) 
				{
					ivAnim.setVisibility(View.GONE);
					mUI.ShowImageView(devId, R.id.ivMyLiveView, View.GONE);
					mUI.ShowCutLinearLayout(devId, mLive.NVR_CUT_BASE[devId], View.VISIBLE);
				}
			});
			ivAnim.startAnimation(animation);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ivAnim.setVisibility(View.GONE);
		}
	}

	/**
	 * Volume-key navigation in single view. VOLUME_DOWN moves forward and any other key moves
	 * back. A false return means the key was not used here (fewer than 2 channels, or no further
	 * cut panels); otherwise it returns true after closing open panels.
	 */
	public boolean SingleGridSlideAnimation(int KEYCODE) 
	{
		// Clears ScrollDownX whenever a key is handled here, including the early false returns.
		ScrollDownX = 0;
		//---------------------------------------------------------------------------------------------------------
		// 1. Less Than 2CH
		//---------------------------------------------------------------------------------------------------------
		if (ko.VideoChNum < 2) return false;

		//---------------------------------------------------------------------------------------------------------
		// 2. Depend Channel or Independent Channel
		//---------------------------------------------------------------------------------------------------------
		if (!ko.IsIndep) return DvrDepSlideAnimation(KEYCODE);
		
		//---------------------------------------------------------------------------------------------------------
		// 3. NVR Independent Channel
		//---------------------------------------------------------------------------------------------------------
		if (mLive.NVR_SINGLE_CH[deviceId] > 0) 
		{
			//3.1 Single Channel
			int SingleCh = mLive.NVR_SINGLE_CH[deviceId] + ((KEYCODE == KeyEvent.KEYCODE_VOLUME_DOWN) ? 1 : -1); 
			// Wraps around both ends. On an 8-channel device, VOLUME_DOWN at channel 8 gives 9,
			// which becomes 1; the other key at channel 1 gives 0, which becomes 8.
			if (SingleCh > ko.VideoChNum) 
			{
				SingleCh = 1;
			}
			else if (SingleCh < 1) 
			{
				SingleCh = ko.VideoChNum;
			}
			IsAnimating = true;
			mLive.mLiveLib.SetPassAll(true);
			mLive.setDVRCH(SingleCh);
			mUI.StartNvrChMoveAnimation(deviceId, KEYCODE);
			getPanelSize();
			checkPtzControlBtns(SingleCh);
		} 
		else 
		{
			//3.2 Multiple Cut Panel
			int panelchannel = 0;
			int panelbase = mLive.NVR_CUT_BASE[deviceId];
			// Paging is refused when all channels already fit one panel: under 6 channels, 6
			// channels in 6-cut, up to 9 channels in 9-cut, or 16-cut on a device that is not a
			// super DVR.
			if ((ko.VideoChNum < 6) || (panelbase == 6 && ko.VideoChNum == 6) || (panelbase == 9 && ko.VideoChNum <= 9) || (panelbase == 16 &&  !ko.IsSuperDvr)) 
			{
				return false;
			}
			if (!ko.IsIndep && (ko.VideoChNum <= 4 || panelbase != 4))
			{
				return false;
			}
			IsAnimating = true;
			mLive.mLiveLib.SetPassAll(true);
			int cutpanel = mLive.NVR_CUT_PANEL[deviceId];
			// Only VOLUME_UP rewrites NVR_CUT_PANEL here. Any other key leaves it unchanged before
			// the mode code is resent and the move animation starts.
			switch (panelbase) 
			{
				case 4:
					panelchannel = 8017;
					if (ko.IsIndep && KEYCODE == KeyEvent.KEYCODE_VOLUME_UP) 
					{
						if (ko.VideoChNum == 12 || ko.VideoChNum == 9) 
						{
							if (cutpanel == 41) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 42;
							} 
							else if (cutpanel == 42) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 43;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 41;
							}
						} 
						else if (ko.VideoChNum == 16) 
						{
							// With 16 channels, each press toggles within a pair: 41 and 43 swap,
							// and 42 and 44 swap.
							if (cutpanel == 41) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 43;
							} 
							else if (cutpanel == 42) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 44;
							} 
							else if (cutpanel == 43) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 41;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 42;
							}
						} 
						else if (ko.IsSuperDvr && ko.VideoChNum == 36) 
						{
							// With 36 channels, each press steps two codes down, wrapping 41 to 48
							// and 42 to 49. For example, 45 becomes 43.
							if (cutpanel == 41) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 48;
							} 
							else if (cutpanel == 42) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 49;
							} 
							else if (cutpanel == 43) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 41;
							} 
							else if (cutpanel == 44) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 42;
							} 
							else if (cutpanel == 45) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 43;
							} 
							else if (cutpanel == 46) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 44;
							} 
							else if (cutpanel == 47) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 45;
							} 
							else if (cutpanel == 48) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 46;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 47;
							}
						}
					} 
					break;
					
				case 6:
					panelchannel = 8020;
					if (KEYCODE == KeyEvent.KEYCODE_VOLUME_UP) 
					{
						if(ko.VideoChNum == 16) 
						{
							// With 16 channels, the three 6-cut panels cycle 61, 62, 63 and back
							// to 61.
							if (cutpanel == 61) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 62;
							} 
							else if (cutpanel == 62) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 63;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 61;
							}
						} 
						else if (ko.IsSuperDvr && ko.VideoChNum == 36) 
						{
							// With 36 channels, each press steps two codes down across 61 to 66,
							// wrapping 61 to 65 and 62 to 66.
							if (cutpanel == 61) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 65;
							}
							else if (cutpanel == 62) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 66;
							} 
							else if (cutpanel == 63) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 61;
							} 
							else if (cutpanel == 64) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 62;
							} 
							else if (cutpanel == 65) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 63;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 64;
							}
						}
					} 
					break;
					
				case 9:
					panelchannel = 8018;
					if (ko.IsSuperDvr && KEYCODE == KeyEvent.KEYCODE_VOLUME_UP) 
					{
						if (ko.VideoChNum == 36) 
						{
							// The four 9-cut panels step two codes down with wrap: 91 to 93, 92 to
							// 94, 93 to 91, and otherwise to 92.
							if (cutpanel == 91) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 93;
							} 
							else if (cutpanel == 92) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 94;
							} 
							else if (cutpanel == 93) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 91;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 92;
							}
						}
					} 
					break;
					
				case 12:	 
					panelchannel = 8021;
					if (KEYCODE == KeyEvent.KEYCODE_VOLUME_UP) 
					{
						if (ko.IsSuperDvr && ko.VideoChNum == 36) 
						{
							// The three 12-cut panels cycle 121, 122, 123 and back to 121.
							if (cutpanel == 121) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 122;
							} 
							else if (cutpanel == 122) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 123;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 121;
							}
						} 
					} 
					break;
					
				case 16:	 
					panelchannel = 8019;
					if (KEYCODE == KeyEvent.KEYCODE_VOLUME_UP) 
					{
						if (ko.IsSuperDvr && ko.VideoChNum == 36) 
						{
							if (cutpanel == 161) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 162;
							} 
							else if (cutpanel == 162) 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 163;
							} 
							else 
							{
								mLive.NVR_CUT_PANEL[deviceId] = 161;
							}
						} 
					} 
					break;

				default:
					break;
			}
			// Other cut bases keep the current channel setting
			if (panelchannel != 0) 
			{
				mLive.setDVRCH(panelchannel);
			}
			// Starts the panel slide for the new panel. IsAnimating stays true until
			// EndNvrMoveAnimation clears it.
			mUI.StartNvrCutMoveAnimation(deviceId, panelbase, KEYCODE);
		}
		// Closes any open side panel, because the channel set it showed has changed.
		checkPanels(0);
		return true;
	}
	
	/**
	 * DVR Depend Channel !!
	 * @param KEYCODE
	 */
	private boolean DvrDepSlideAnimation(int KEYCODE) 
	{
		// DvrDepCH up to 16 is a single channel and steps with wrap like the independent case.
		// 8017 is resent when there are more than 4 channels. Any other value changes nothing
		// here, but the method still returns true.
		if (DvrDepCH <= 16) 
		{
			//1. Get Each CH
			int TargetCH = DvrDepCH + ((KEYCODE == KeyEvent.KEYCODE_VOLUME_DOWN) ? 1 : -1);
			if (TargetCH > ko.VideoChNum) 
			{
				TargetCH = 1;
			} 
			if (TargetCH < 1) 
			{
				TargetCH = ko.VideoChNum;
			}
			IsAnimating = true;
			mLive.mLiveLib.SetPassAll(true);
			//2. Libs - Set Channels & Start Live
			mLive.setDVRCH(TargetCH);
			mUI.StartNvrChMoveAnimation(deviceId, KEYCODE);
			//3. Update UI Panel - Channel information
			getPanelSize();
			//4. Update UI Panel - PTZ Control 
			checkPtzControlBtns(TargetCH);
		} 
		else if (DvrDepCH == 8017) 
		{
			// With 4 or fewer channels, one 4-cut view already shows everything, so nothing is
			// resent.
			if (ko.VideoChNum > 4) 
			{
				IsAnimating = true;
				//1. Libs - Set Channels & Start Live
				mLive.mLiveLib.SetPassAll(true);
				mLive.setDVRCH(8017);
				mUI.StartNvrChMoveAnimation(deviceId, KEYCODE);
				//2. Update UI Panel - Channel information
				getPanelSize();
			}
		}
		checkPanels(0);
		return true;
	}

	public void EndNvrMoveAnimation() 
	{
		// Called when a move animation finishes. It resumes frame drawing and library processing,
		// then refreshes the channel title for what is now shown.
		IsAnimating = false;
		mLive.mLiveLib.SetPassAll(false);
		//CH Title Changing ... 
		if (mLive.HD_SINGLE_CH > 0) 
		{
			//IND CAM
			if(ko.IsIndep) 
			{
				if(mLive.NVR_SINGLE_CH[deviceId] == 0) 
				{
					mUI.showChTitle(deviceId, mLive.NVR_CUT_BASE[deviceId], mLive.NVR_CUT_PANEL[deviceId], ko.VideoChNum + 1, ko);
				} 
				else 
				{
					mUI.showChTitle(deviceId, 0, 0, mLive.NVR_SINGLE_CH[deviceId], ko);
				}
			}
			//DEP CAM
			else 
			{ 
				mUI.showChTitle(deviceId, 0, 0, DvrDepCH, ko);
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------------------
	// List Behavior Involvement
	//---------------------------------------------------------------------------------------------------------

	private void clickListHide() 
	{
		HideFlag = !HideFlag;
		ibListHide.setImageResource(HideFlag ? R.drawable.live_hd_list_show : R.drawable.live_hd_list_hide);
		// The pager size is sampled again after the width change has had time to run.
		getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);
		// Sizes in dp are converted through sc. At a scale of 2.0, fullSize is 640 px and stepSize
		// is 20 px, so a collapse sends 620, 600 and so on down to 0 over 32 steps about 5 ms
		// apart.
		final int fullSize = sc(320);
		final int stepSize = sc(10);
		new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try 
				{
					// The loop ends when the width reaches 0 or full size. HideFlag is read on
					// every step, not captured, and any exception ends it silently.
					for (int Index = 1; ; Index++) 
					{
						int width;
						if (HideFlag) 
						{
							width = Math.max(fullSize - stepSize * Index, 0);
						} 
						else 
						{
							width = Math.min(stepSize * Index, fullSize);
						}
						ExpandAnimatorHandler.sendEmptyMessage(width);
						if (width <= 0 || width >= fullSize) 
						{
							break;
						}
						Thread.sleep(5);
					}
					// In single-channel mode, re-check the scale once the list has moved.
					if (mLive.HD_SINGLE_CH > 0) 
					{
						checkScaleFullHandler.sendEmptyMessageDelayed(0, 500);
					}
				} 
				catch (Exception e) 
				{
				}
			}
		}).start();
		
	}
	
	//---------------------------------------------------------------------------------------------------------
	// BTN_HD_LIVE_4/9/16
	//---------------------------------------------------------------------------------------------------------

	/**
	 * @param BaseCut
	 * 4, 9 or 16
	 */
	private void clickGridBase(int BaseCut) 
	{
		//---------------------------------------------------------------------------------------------------------
		// 1. If Not Plus Version, Must Only 4CH
		//---------------------------------------------------------------------------------------------------------
		if (!EagleEyes.IsPlusVersion && BaseCut != 4) 
		{
			// The free version only allows the 4-cell base; any other base asks the user to
			// upgrade and changes nothing.
			parent.confirmUpdate2Plus();
			return;
		}
		//---------------------------------------------------------------------------------------------------------
		// 2.  Hide Dev Info. / ImgScale 
		//---------------------------------------------------------------------------------------------------------
		if (DevInfoFlag) 
		{
			// Device info and the non-full scale mode belong to single view, so both are turned
			// off before the layout changes.
			clickDevInfo();
		}
		if (!ScaleFullFlag) 
		{
			clickImgScale();
		}
		int currentItem = HdLiveBox.getCurrentItem();
		int Grid_Select = currentItem;
		boolean Grid_Smooth = false;
		//---------------------------------------------------------------------------------------------------------
		// 3. Ui Distribution
		//---------------------------------------------------------------------------------------------------------
		if (BaseCut == 4)
		{
			// Tapping 4 again in 4-cell grid view pages forward through the four pages of four
			// cells, wrapping after page 3 to 0. Each page uses panel code 41 plus the page
			// number.
			if (mLive.HD_SINGLE_CH == 0 && mLive.HD_CUT_BASE == 4)  
			{
				Grid_Smooth = true;
				Grid_Select = HdLiveBox.getCurrentItem() + 1;
				if (Grid_Select > 3) Grid_Select = 0;
			} 
			else
			{
				// Coming back from single view, the page that holds the open cell is chosen.
				// Current item 5 gives page 1 and item 9 gives page 2; items 12 to 15 give page 3.
				if( mLive.HD_SINGLE_CH > 0) 
				{
					if (Grid_Select > 3 && Grid_Select < 8) 
					{
						Grid_Select = 1;
					} 
					else if (Grid_Select > 7 && Grid_Select < 12) 
					{
						Grid_Select = 2;	
					} 
					else if (Grid_Select > 3){
						Grid_Select = 3;
					} 
					else 
					{
						Grid_Select = 0;		
					}
				} 
				else 
				{
					Grid_Select = 0;
				}
			}
			mLive.SetHdCutPanel(Grid_Select + 41);
			HdLiveBox.setColCount(2);
			HdLiveBox.setRowCount(2);
			SetHdBoxItem(Grid_Select, Grid_Smooth, 60);
		} 
		else if (BaseCut == 9) 
		{
			
			// The 9-cell base has two pages, codes 91 and 92. Tapping again toggles between them,
			// and from single view page 1 is chosen when the open cell is above 8.
			int PANEL_INDX = 1;
			if(mLive.HD_SINGLE_CH == 0 && mLive.HD_CUT_BASE == 9) 
			{
				PANEL_INDX = HdLiveBox.getCurrentItem() + 1;
				if (PANEL_INDX > 1) {
					PANEL_INDX = 0;
				}
				Grid_Smooth = true;
			} 
			else 
			{
				if( mLive.HD_SINGLE_CH > 0) 
				{
					PANEL_INDX = currentItem > 8 ? 1 : 0;		
				} 
				else 
				{
					PANEL_INDX = 0;		
				}
			}
			mLive.SetHdCutPanel(PANEL_INDX + 91);
			HdLiveBox.setColCount(3);
			HdLiveBox.setRowCount(3);
			SetHdBoxItem(PANEL_INDX, Grid_Smooth, 60);	
		}
		else if (BaseCut == 16) 
		{
			// The 16-cell base is a single page, code 161, shown with no smooth scroll or delay.
			mLive.SetHdCutPanel(161);
			HdLiveBox.setColCount(4);
			HdLiveBox.setRowCount(4);
			SetHdBoxItem(0, false, 0);
		}
		// This must run before SetHdSingleCh(0), because it reads HD_SINGLE_CH to find the cell
		// being collapsed.
		if (mLive.HD_SINGLE_CH > 0) {
			AnimSingleToMultiCut(currentItem + 1, mLive.HD_SINGLE_CH - 1);
		}
		// Commits the new layout state after the grid has been rebuilt and the animation has
		// started.
		mLive.SetHdCutBase(BaseCut);
		mLive.SetHdSingleCh(0);
		HdLiveBox.SetViewPagerBlock(false);
		//4. Stop live recording if required
		if (CareLiveRecord) 
		{
			closeAllLiveRecording();
		}
		//5. Update.UIBtns & Reset Variable.
		updateUIBtns();
		FullSequenceCh = 0;
		//ONLY TV NEED FOR ACTION
		if (DeviceList.TV_DEVICE) mTV.updateGridFocusable(); 
	}
	
	private void SetHdBoxItem(final int item, final boolean smooth ,final int delay) 
	{
		// Deferred on the main looper by delay ms, so the page change runs after the column and
		// row counts set just before it.
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				HdLiveBox.setCurrentItem(item, smooth);
			}
		}, delay);
	}
	
	/**
	 * Animates the single view back into the multi-cut grid using a snapshot shown in ivAnim.
	 * ivAnim is hidden when the animation ends.
	 * @param MyCh
	 * @param SingleCh
	 */
	private void AnimSingleToMultiCut(int MyCh, int SingleCh) 
	{
		try 
		{
			// The open cell's drawing cache is copied into a bitmap and played back in ivAnim. If
			// the cache cannot be read, the catch hides the overlay.
			myGridView[SingleCh].setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(myGridView[SingleCh].getDrawingCache());
			ivAnim.setImageBitmap(bitmap);
			ivAnim.setVisibility(View.VISIBLE);
			int animId = mUI.GetAnimIdForExpand(mLive.HD_CUT_BASE, MyCh, false);
			Animation animation = AnimationUtils.loadAnimation(parent, animId);
			animation.setAnimationListener(new Animation.AnimationListener() 
			{
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) 
				{
					ivAnim.setVisibility(View.GONE);
				}
			});
			ivAnim.startAnimation(animation);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			ivAnim.setVisibility(View.GONE);
		}
	}
	
	//---------------------------------------------------------------------------------------------------------
	// LiveView CLICK - Layout
	//---------------------------------------------------------------------------------------------------------

	/**
	 * Switches the clicked grid to single-channel view.
	 */
	private void clickGrid(int viewIndex, int deviceIndex) 
	{
		//---------------------------------------------------------------------------------------------------------
		// 1. Check If Connection OK , Check Standby Mode.
		//---------------------------------------------------------------------------------------------------------
		if (!mLive.bConn[deviceIndex]) 
		{
			// An unconnected cell only shakes and does not open.
			myGridView[deviceIndex].startAnimation(animWave);
			return;
		}
		// A cell in standby starts its login again instead of opening.
		if (mLive.bStandBy[deviceIndex]) 
		{
			HdLogin(myGridOO.get(deviceIndex));
			return;
		} 
		// ko and deviceId are set here, before anything else in single view reads them.
		ko =getLiveOO(deviceIndex);
		deviceId = deviceIndex;
		//---------------------------------------------------------------------------------------------------------
		// 2. Block the box slide, start the expand animation and select the single channel
		//---------------------------------------------------------------------------------------------------------
		HdLiveBox.SetViewPagerBlock(true);
		AnimMultiCutToSingle(viewIndex + 1, deviceIndex);
		// HD_SINGLE_CH is the 1-based grid index of the open cell; 0 means grid view.
		mLive.SetHdSingleCh(deviceIndex + 1);
		// The pager switches to 1x1 only after 280 ms, while the expand animation plays over the
		// old layout.
		new Handler().postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				HdLiveBox.setColCount(1);
				HdLiveBox.setRowCount(1);
			}
		}, 280);
		//---------------------------------------------------------------------------------------------------------
		// 3. Update UI buttons, panel size and PTZ buttons
		//---------------------------------------------------------------------------------------------------------
		updateUIBtns();
		getPanelSize();
		
		// PTZ buttons are rebuilt for the newly opened device. NVR single channels and IP cameras
		// take different paths, and other devices keep what initPtzBtnArr set.
		initPtzBtnArr();
		if (ko.IsNVR && mLive.NVR_SINGLE_CH[deviceId] > 0 ) 
		{
			setNvrPtzControlBtns(deviceId, ko);
		} 
		else if (ko.IsIPCam) 
		{
			checkIpCamPtzControlBtns(deviceId, ko);
		}
		//ONLY TV NEED FOR ACTION
		if (DeviceList.TV_DEVICE) mTV.updateGridFocusable(); 
	}
	
	//---------------------------------------------------------------------------------------------------------
	// LiveViewHd_Main - Ui And Device Info.
	//---------------------------------------------------------------------------------------------------------

	/**
	 * Refreshes the channel-title setting and the title display of a grid.
	 */	
	public void updateMyGrid(int gridIndex) 
	{
		final LiveOO ko = getLiveOO(gridIndex);
		if (ko == null) 
		{
			return;
		}
		// Channel titles show only when the stored device preference is "true" and the cell is
		// connected. The result is written back through putLiveOO.
		ko.IsDisplayChTitle = PelmetraLib.GetDeviceExtraDataPref(parent, 3, ko, "false").equals("true") && mLive.bConnOK[gridIndex] ;
		putLiveOO(gridIndex, ko);
		// 如果为通道独立式		-> 显示通道标题
		// 如果为通道解码式		-> 显示设备名称
		if (ko.IsIndep || !ko.IsDVR) 
		{
			mUI.showChTitle(gridIndex, mLive.NVR_CUT_BASE[gridIndex], mLive.NVR_CUT_PANEL[gridIndex], ko.VideoChNum + 1, ko);
		} 
		else 
		{
			mUI.showChTitle(gridIndex, 0, 0, ko.VideoChNum + 1, ko);
		}
	}

	/**
	 * Expands the clicked grid to single view using a snapshot shown in ivAnim.
	 * The grid title is hidden during the animation and restored at its end.
	 * @param GridCh
	 * @param deviceIndex
	 */
	private void AnimMultiCutToSingle(final int GridCh, int deviceIndex) 
	{
		try 
		{
			final TextView tvTitle = (TextView) myGridView[deviceIndex].findViewById(R.id.tvGridTitle);
			final String sTitle = tvTitle.getText().toString();
			// The title is blanked before the snapshot so it does not appear inside the expanding
			// picture, and it is restored when the animation ends.
			tvTitle.setText("");
			myGridView[deviceIndex].setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(myGridView[deviceIndex].getDrawingCache());
			ivAnim.setImageBitmap(bitmap);
			ivAnim.setVisibility(View.VISIBLE);
			int animId = mUI.GetAnimIdForExpand(mLive.HD_CUT_BASE, GridCh, true);
			LOG(TypeDefine.LL.D, "AnimMultiCutToSingle(GridCh=" + GridCh + ") animId=" + animId + ", base=" + mLive.HD_CUT_BASE);
			Animation animation = AnimationUtils.loadAnimation(parent, animId);
			animation.setAnimationListener(new Animation.AnimationListener() 
			{
				public void onAnimationStart(Animation animation) {
				}
				public void onAnimationRepeat(Animation animation) {
				}
				public void onAnimationEnd(Animation animation) 
				{
					ivAnim.setVisibility(View.GONE);
					SetHdBoxItem(GridCh - 1, false, 0);
					tvTitle.setText(sTitle);
				}
			});
			ivAnim.startAnimation(animation);
		} 
		catch (Exception e) 
		{
			// If anything fails, the pager jumps straight to the cell without animating.
			e.printStackTrace();
			ivAnim.setVisibility(View.GONE);
			HdLiveBox.setCurrentItem(GridCh - 1);
		}
	}

	private void clickPlayback() 
	{
		// Playback reads its settings from static fields, so they must be set before the activity
		// starts. The channel is the first one shown in the current panel.
		PelmetraLib.setLiveOO(ko);
		PlaybackHd.VideoChannel = getFirstChannel();
		PlaybackHd.SelectedIndex = ko.ListSelectedIndex;
		PlaybackHd.IsCGIPB = !ko.IsIPCam;
		PlaybackHd.fromLive = true;
		parent.GoStartActivity(PlaybackHd.class);
	}

	//---------------------------------------------------------------------------------------------------------
	// BTN_HD_LIVE_MORE_CONTROL
	//---------------------------------------------------------------------------------------------------------

	private void gotoBuyQuota() 
	{
		parent.GoStartActivity(DeviceConfigEZ.class);
	}
	
	private void clickIVS() 
	{
		// Only super or power users may open IVS; other users get a toast.
		if (!ko.SuperFlag && !ko.PowerUserFlag) 
		{		
			PelmetraLib.showToast(parent, R.string.errInvalidUserLevel);
			return;
		}
		PelmetraLib.setLiveOO(ko);
		IVS.inResult = null;
		IVS.mChannel = getFirstChannel();
		parent.GoStartActivity(IVS_Hd.class);
	}
	
	/**
	 * First channel shown in the current panel.
	 * @return
	 */
	private int getFirstChannel() 
	{
		// Returns the 1-based channel that opens the current view: the open single channel, or the
		// first channel of the current cut panel. Dependent devices and unknown panels return 1.
		// For example, panel 92 gives 4 with 12 channels, 8 with 16, and otherwise 10.
		int ch = 1;
		if (ko.IsIndep) 
		{
			int singlech = mLive.NVR_SINGLE_CH[deviceId];
			if (singlech > 0) 
			{
				ch = singlech;
			} 
			else 
			{
				int panel = mLive.NVR_CUT_PANEL[deviceId];
				switch (panel) 
				{
				case 41:
					ch = 1;
					break;
				case 42:
					ch = (ko.VideoChNum == 6) ? 3 : 5;
					break;
				case 43:
					ch = (ko.VideoChNum == 9) ? 6 : 9;
					break;
				case 44:
					ch = 13;
					break;
				case 45:
					ch = 17;
					break;
				case 46:
					ch = 21;
					break;
				case 47:
					ch = 25;
					break;
				case 48:
					ch = 29;
					break;
				case 49:
					ch = 33;
					break;
				case 61:
					ch = 1;
					break;
				case 62:
					ch = ((ko.VideoChNum == 8) ? 3 : 7);
					ch = ((ko.VideoChNum == 9) ? 4 : ch);
					break;
				case 63:
					ch = ((ko.VideoChNum == 16) ? 11 : 13);
					break;
				case 64:
					ch = 19;
					break;
				case 65:
					ch = 25;
					break;
				case 66:
					ch = 31;
					break;
				case 91:
					ch = 1;
					break;
				case 92:
					ch = ((ko.VideoChNum == 12) ? 4 : 10);
					ch = ((ko.VideoChNum == 16) ? 8 : ch);
					break;
				case 93:
					ch = 19;
					break;
				case 94:
					ch = 28;
					break;
				case 121:
					ch = 1;
					break;
				case 122:
					ch = 13;
					break;
				case 123:
					ch = 25;
					break;
				case 161:
					ch = 1;
					break;
				case 162:
					ch = 17;
					break;
				case 163:
					ch = 21;
					break;
				default:
					ch = 1;
				}
			}
		} 
		else 
		{
			ch = 1;
		}
		return ch;
	}
	
	private void clickDevInfo() 
	{
		// Only single view shows the info overlay. In grid view only the flag and the button image
		// change.
		DevInfoFlag = !DevInfoFlag;
		if (mLive.HD_SINGLE_CH > 0) 
		{
			mUI.SetDevInfo(mLive.HD_SINGLE_CH - 1, DevInfoFlag, 22f);
		}
		updateUIBtns();
	}
	
	private void clickAdvance() 
	{
		// Advanced settings receive the device through static fields, with keep-alive set so the
		// live session can stay up.
		MobileAdvance.o = ko;
		MobileAdvance.isKeepAlive = true;
		MobileAdvance.MultiDevFlag = false;
		parent.GoStartActivity(MobileAdvance.class);	
	}
	
	// *****************************************************************
	// HD Live View UI
	// *****************************************************************
	
	private void clickRuleEngine() {
		PelmetraLib.setLiveOO(ko);
		parent.GoStartActivity(RuleEngine.class);
	}
	
	private void clickAudioCh() {
		if (mLive.HD_SINGLE_CH == 0) {
			// In grid view, disconnect mode and audio selection share the cell masks, so
			// disconnect mode is left first.
			if (DisConnFlag) { clickDisConnect(); }
			AudioMaskMultiDevEdit = AudioMaskMultiDevEdit ? false : true;
			
			// Masks are shown only on cells that are connected, not in standby and have audio
			// enabled. The cell currently playing audio is passed as selected.
			for (int i=0; i<mLive.bConnOK.length; i++) {
				if (mLive.bConnOK[i] && ! mLive.bStandBy[i]) {
					LiveOO ko = getLiveOO(i);
					if (ko != null) {
						if (ko.AudioEnable.equals("true")) {
							mUI.ShowAudioMaskMultiDev(i, AudioMaskMultiDevEdit, (i == AudioDev));
						}
					}
				}
			}
			
			ibAudioCh.setImageResource(AudioMaskMultiDevEdit ? R.drawable.live_audio_g : R.drawable.live_audio);
		}
		else {
			// In single view, other panels close first. IP cameras, independent NVR or hybrid
			// devices, and other devices each use their own audio control.
			checkPanels(4);
			if (ko.IsIPCam || ko.isPelmetraLiteIPCFlag) {
				showIPCamAudioAnim();
			}
			else {
				// NVR audio control.
				if (ko.IsIndep && (ko.IsNVR || ko.IsHybrid))
					clickNvrAudioCheck();
				else
					showAudioChAnim();
			}
		}
	}
	
	private void clickDisConnect() {
		if (mLive.HD_SINGLE_CH == 0) {
			// Audio selection mode is left first, because it shares the cell masks with disconnect
			// mode.
			if (AudioMaskMultiDevEdit) { clickAudioCh(); }
			// The flag is flipped once, at the first connected cell, so it stays unchanged when no
			// cell is connected.
			boolean first = true;
			
			for (int i=0; i<mLive.bConnOK.length; i++) {
				if (mLive.bConnOK[i]) {
					if (first) {
						DisConnFlag = !DisConnFlag;
						first = false;
					}
					
					mUI.SetDisConnect(i, DisConnFlag);
				}
			}
			
			updateUIBtns();
		}
		else {
			clickDisConnMask(mLive.HD_SINGLE_CH-1);
		}
	}
	
	public void updateUIBtns()
	{
		boolean a, b, c;
		// Visibility is computed from the current mode and ko first, then applied to every button
		// at the end. In grid view, ko is not read.
		boolean hasConnect  = getHasConnect();
		boolean showDevInfo = (mLive.HD_SINGLE_CH > 0) ? true : false;
		boolean showImgScale = (mLive.HD_SINGLE_CH > 0) ? true : false;
		boolean showMultiCut = false;
		boolean showSingleCh = false;
		boolean showAudioCh = false;
		boolean showPtzControl = false;
		boolean showPlayback = false;
		boolean showIVS = false;
		boolean showAdvance = false;
		boolean showRuleEngine = false;
		boolean showRecorder = false;
		
		// Check Disconnect State Correctly.
		if (DisConnFlag && (! hasConnect)) { DisConnFlag = false; }
		
		if (showImgScale) {
			// Live recording is offered only when the video format is "h264".
			showRecorder = ko.VideoFormat.equals("h264");
			
			// Multi-cut needs more than one channel and is not offered on solo DVRs.
			showMultiCut = (ko.VideoChNum > 1) && (! ko.IsDVR_Solo);
			
			showSingleCh = ko.VideoChNum > 1;
			
			// Enable Audio.
			showAudioCh = ko.AudioEnable.equals("true");
			
			// Enable PTZ and Preset.
			showPtzControl = (ko.IsIPCam || ko.IsNVR || ko.IsSupportFrameRateControl);
			
			// Download Method Check
			showPlayback = (ko.IsIPCam || ko.DownloadMethod == 1 || ko.DownloadMethod == 3);
			
			// IVS
			showIVS = (ko.IsSupportIVS || ko.IsNVR);
			
			// Advance
			showAdvance = (ko.IsMobileAdvance);
			
			// Rule Engine
			showRuleEngine = (ko.IsSupportRuleEngine);

			showDevInfo = true;
			
			// In single view on the Plus version, only the button of the current base stays
			// visible. The free version shows all three, and initUI has already hidden them.
			if (EagleEyes.IsPlusVersion) {
				a = (mLive.HD_CUT_BASE == 4) ? true : false;
				b = (mLive.HD_CUT_BASE == 9) ? true : false;
				c = (mLive.HD_CUT_BASE == 16) ? true : false;
			}
			else {
				// Free Version Don't Check Layout
				a = b = c = true;
			}
		}
		else {
			// In grid view, all single-view panels close and the title clears. The audio button
			// shows if any live cell has audio.
			checkPanels(0);
			
			// Check Audio Dev
			showAudioCh = getHasAudio();
			tvTitleBar.setText("");
			
			a = b = c = true;
		}
		
		// The three layout buttons are touched only on Plus. On the free version initUI hid them
		// and they stay hidden.
		if (EagleEyes.IsPlusVersion) {
			ib4CutGrid.setVisibility((a) ? View.VISIBLE : View.GONE);
			ib9CutGrid.setVisibility((b) ? View.VISIBLE : View.GONE);
			ib16CutGrid.setVisibility((c) ? View.VISIBLE : View.GONE);
		}
		
		ivPadding.setVisibility((showImgScale) ? View.GONE : View.VISIBLE);
		ibSnapshot.setVisibility((showDevInfo) ? View.VISIBLE : View.GONE);
		ibImgScale.setVisibility((showImgScale) ? View.VISIBLE : View.GONE);
		ibRecorder.setVisibility((showRecorder) ? View.VISIBLE : View.GONE);
		ibMultiCut.setVisibility((showMultiCut) ? View.VISIBLE : View.GONE);
		ibSingleCh.setVisibility((showSingleCh) ? View.VISIBLE : View.GONE);
		ibAudioCh.setVisibility((showAudioCh) ? View.VISIBLE : View.GONE);
		ibPtzControl.setVisibility((showPtzControl) ? View.VISIBLE : View.GONE);
		ibPlayback.setVisibility((showPlayback) ? View.VISIBLE : View.GONE);
		ibIVS.setVisibility((showIVS) ? View.VISIBLE : View.GONE);
		ibDevInfo.setVisibility((showDevInfo) ? View.VISIBLE : View.GONE);
		ibAdvance.setVisibility((showAdvance) ? View.VISIBLE : View.GONE);
		ibDevInfo.setImageResource((DevInfoFlag) ? R.drawable.live_hd_devinfo_on : R.drawable.live_hd_devinfo_off);
		ibRuleEngine.setVisibility((showRuleEngine) ? View.VISIBLE : View.GONE);
		ibDisConnect.setImageResource((DisConnFlag) ? R.drawable.live_hd_disconn_on : R.drawable.live_hd_disconn_off);
		
		updateLiveRecordBtn();
	}
	
	public void updateMyLiveView(Bitmap bmp, int ch)
	{
		// Frames for other cells or other channels are ignored.
		if (mLive.HD_SINGLE_CH > 0 && mLive.NVR_SINGLE_CH[deviceId] == ch)
		{
			m_bmp = bmp;
			mUI.updateImageSize(deviceId, R.id.ivMyLiveView);
		}
	}
	
	public void clickButton(View v)
	{
		// Dispatches by view id. Most toolbar buttons first call checkPanels with their own panel
		// number, so that panel is not closed just before it is toggled. PTZ setup buttons use
		// numeric ids 2004 to 2038.
		int id = v.getId();
		
		switch (id)
		{
			// *****************************************************************
			// HD Live View
			// *****************************************************************
			case R.id.ibDisConnect: clickDisConnect(); break;
			case R.id.ib4CutGrid: clickGridBase(4); break;
			case R.id.ib9CutGrid: clickGridBase(9); break;
			case R.id.ib16CutGrid: clickGridBase(16); break;
			// Snapshot results come back later as events 2001 and 2002.
			case R.id.ibSnapshot: checkPanels(0); clickSnapshot(); break;
			case R.id.ibImgScale: checkPanels(0); clickImgScale(); break;
			case R.id.ibRecorder: checkPanels(7); clickLiveRecord(); break;
			case R.id.ibMultiCut: checkPanels(2); showMultiCutAnim(); break;
			case R.id.ibMultiCut4Ch: BtnToSetDVRCH(8017); break;
			case R.id.ibMultiCut6Ch: BtnToSetDVRCH(8020); break;
			case R.id.ibMultiCut9Ch: BtnToSetDVRCH(8018); break;
			case R.id.ibMultiCut12Ch: BtnToSetDVRCH(8021); break;
			case R.id.ibMultiCut16Ch: BtnToSetDVRCH(8019); break;
			case R.id.ibSingleCh: checkPanels(3); showSingleChAnim(); break;
			case R.id.ibAudioCh: clickAudioCh(); break;
			case R.id.ibAudioOn: setAudioOnEnable(); break;
			case R.id.ibIPCamAudioOn: setIPCamAudioOnEnable(); break;
			case R.id.ibSpeaker: setIPCamSpeaker(); break;
			case R.id.ibPtzControl: checkPanels(5); showPtzControlAnim();break;
			case R.id.ibPlayback: checkPanels(0); clickPlayback(); break;
			case R.id.ibDevInfo: clickDevInfo(); break;
			case R.id.ibAdvance: checkPanels(0); clickAdvance(); break;
			case R.id.btnBuy: gotoBuyQuota(); break;
			case R.id.ibListHide: clickListHide(); break;
			case R.id.ibIVS: checkPanels(0); clickIVS(); break;
			case R.id.ibFullSequence: SetFullSequence(); break;
			case R.id.ibRuleEngine: checkPanels(0); clickRuleEngine(); break;
			
			case R.id.ivIRI_Normal: SetIRI(5); break;
			case R.id.ivIRI_Enhence: SetIRI(10); break;
			case R.id.ivIRI_Off: SetIRI(0); break;
			
			case R.id.tvRecordStream: clickStreamTypeBtn("Record"); break;
			case R.id.tvSubStream: clickStreamTypeBtn("Sub"); break;
			case R.id.tvLiveStream: clickStreamTypeBtn("Live"); break;
			
			// Picking a channel by hand stops the automatic sequence.
			case R.id.ibSingleCh01: BtnToSetDVRCH(1); FullSequenceCh=0; break;
			case R.id.ibSingleCh02: BtnToSetDVRCH(2); FullSequenceCh=0; break;
			case R.id.ibSingleCh03: BtnToSetDVRCH(3); FullSequenceCh=0; break;
			case R.id.ibSingleCh04: BtnToSetDVRCH(4); FullSequenceCh=0; break;
			case R.id.ibSingleCh05: BtnToSetDVRCH(5); FullSequenceCh=0; break;
			case R.id.ibSingleCh06: BtnToSetDVRCH(6); FullSequenceCh=0; break;
			case R.id.ibSingleCh07: BtnToSetDVRCH(7); FullSequenceCh=0; break;
			case R.id.ibSingleCh08: BtnToSetDVRCH(8); FullSequenceCh=0; break;
			case R.id.ibSingleCh09: BtnToSetDVRCH(9); FullSequenceCh=0; break;
			case R.id.ibSingleCh10: BtnToSetDVRCH(10); FullSequenceCh=0; break;
			case R.id.ibSingleCh11: BtnToSetDVRCH(11); FullSequenceCh=0; break;
			case R.id.ibSingleCh12: BtnToSetDVRCH(12); FullSequenceCh=0; break;
			case R.id.ibSingleCh13: BtnToSetDVRCH(13); FullSequenceCh=0; break;
			case R.id.ibSingleCh14: BtnToSetDVRCH(14); FullSequenceCh=0; break;
			case R.id.ibSingleCh15: BtnToSetDVRCH(15); FullSequenceCh=0; break;
			case R.id.ibSingleCh16: BtnToSetDVRCH(16); FullSequenceCh=0; break;
			case R.id.ibSingleCh17: BtnToSetDVRCH(17); FullSequenceCh=0; break;
			case R.id.ibSingleCh18: BtnToSetDVRCH(18); FullSequenceCh=0; break;
			case R.id.ibSingleCh19: BtnToSetDVRCH(19); FullSequenceCh=0; break;
			case R.id.ibSingleCh20: BtnToSetDVRCH(20); FullSequenceCh=0; break;
			case R.id.ibSingleCh21: BtnToSetDVRCH(21); FullSequenceCh=0; break;
			case R.id.ibSingleCh22: BtnToSetDVRCH(22); FullSequenceCh=0; break;
			case R.id.ibSingleCh23: BtnToSetDVRCH(23); FullSequenceCh=0; break;
			case R.id.ibSingleCh24: BtnToSetDVRCH(24); FullSequenceCh=0; break;
			case R.id.ibSingleCh25: BtnToSetDVRCH(25); FullSequenceCh=0; break;
			case R.id.ibSingleCh26: BtnToSetDVRCH(26); FullSequenceCh=0; break;
			case R.id.ibSingleCh27: BtnToSetDVRCH(27); FullSequenceCh=0; break;
			case R.id.ibSingleCh28: BtnToSetDVRCH(28); FullSequenceCh=0; break;
			case R.id.ibSingleCh29: BtnToSetDVRCH(29); FullSequenceCh=0; break;
			case R.id.ibSingleCh30: BtnToSetDVRCH(30); FullSequenceCh=0; break;
			case R.id.ibSingleCh31: BtnToSetDVRCH(31); FullSequenceCh=0; break;
			case R.id.ibSingleCh32: BtnToSetDVRCH(32); FullSequenceCh=0; break;
			case R.id.ibSingleCh33: BtnToSetDVRCH(33); FullSequenceCh=0; break;
			case R.id.ibSingleCh34: BtnToSetDVRCH(34); FullSequenceCh=0; break;
			case R.id.ibSingleCh35: BtnToSetDVRCH(35); FullSequenceCh=0; break;
			case R.id.ibSingleCh36: BtnToSetDVRCH(36); FullSequenceCh=0; break;

			// Channel buttons are 1-based and map directly to audio channel numbers.
			case R.id.ibAudioCh01: setAudioChOn(1); break;
			case R.id.ibAudioCh02: setAudioChOn(2); break;
			case R.id.ibAudioCh03: setAudioChOn(3); break;
			case R.id.ibAudioCh04: setAudioChOn(4); break;
			case R.id.ibAudioCh05: setAudioChOn(5); break;
			case R.id.ibAudioCh06: setAudioChOn(6); break;
			case R.id.ibAudioCh07: setAudioChOn(7); break;
			case R.id.ibAudioCh08: setAudioChOn(8); break;
			case R.id.ibAudioCh09: setAudioChOn(9); break;
			case R.id.ibAudioCh10: setAudioChOn(10); break;
			case R.id.ibAudioCh11: setAudioChOn(11); break;
			case R.id.ibAudioCh12: setAudioChOn(12); break;
			case R.id.ibAudioCh13: setAudioChOn(13); break;
			case R.id.ibAudioCh14: setAudioChOn(14); break;
			case R.id.ibAudioCh15: setAudioChOn(15); break;
			case R.id.ibAudioCh16: setAudioChOn(16); break;
			case R.id.ibAudioCh17: setAudioChOn(17); break;
			case R.id.ibAudioCh18: setAudioChOn(18); break;
			case R.id.ibAudioCh19: setAudioChOn(19); break;
			case R.id.ibAudioCh20: setAudioChOn(20); break;
			case R.id.ibAudioCh21: setAudioChOn(21); break;
			case R.id.ibAudioCh22: setAudioChOn(22); break;
			case R.id.ibAudioCh23: setAudioChOn(23); break;
			case R.id.ibAudioCh24: setAudioChOn(24); break;
			case R.id.ibAudioCh25: setAudioChOn(25); break;
			case R.id.ibAudioCh26: setAudioChOn(26); break;
			case R.id.ibAudioCh27: setAudioChOn(27); break;
			case R.id.ibAudioCh28: setAudioChOn(28); break;
			case R.id.ibAudioCh29: setAudioChOn(29); break;
			case R.id.ibAudioCh30: setAudioChOn(30); break;
			case R.id.ibAudioCh31: setAudioChOn(31); break;
			case R.id.ibAudioCh32: setAudioChOn(32); break;
			case R.id.ibAudioCh33: setAudioChOn(33); break;
			case R.id.ibAudioCh34: setAudioChOn(34); break;
			case R.id.ibAudioCh35: setAudioChOn(35); break;
			case R.id.ibAudioCh36: setAudioChOn(36); break;
			
			// Every PTZ control button goes through showPtzSetupAnim, which either runs a command
			// or opens that button's setup bar.
			case R.id.ivPtzzoomin:
			case R.id.ivPtzzoomout:
			case R.id.ivPtzupleft:
			case R.id.ivPtzup:
			case R.id.ivPtzupright:
			case R.id.ivPtzleft:
			case R.id.ivPtzright:
			case R.id.ivPtzdownleft:
			case R.id.ivPtzdown:
			case R.id.ivPtzdownright:
			case R.id.ivPtzfocusnear:
			case R.id.ivPtzfocusfar:
			case R.id.ivPtziriso:
			case R.id.ivPtziris:
			case R.id.ivPtzisf:
			case R.id.ivPtzhome:
			case R.id.ivPtzgoto: showPtzSetupAnim(v.getId()); break;
			// Matches buttons created in code with numeric ids rather than resource ids.
			case 2004: case 2005: case 2006: case 2007: case 2008: case 2009: case 2010: case 2011: case 2012: case 2013: case 2014: case 2015: case 2016: case 2017: case 2018: case 2019: case 2020: case 2021:
			case 2022:
			case 2023:
			case 2024:
			case 2025:
			case 2026:
			case 2027:
			case 2028:
			case 2029:
			case 2030:
			case 2031:
			case 2032:
			case 2033:
			case 2034:
			case 2035:
			case 2036:
			case 2037:
			case 2038: showPtzSetupAnim(v.getId()); break;
			case R.id.ivAlarmOutDur00s: clickAlarmOutDurationBtn(0); break;
			case R.id.ivAlarmOutDur03s: clickAlarmOutDurationBtn(3); break;
			case R.id.ivAlarmOutDur05s: clickAlarmOutDurationBtn(5); break;
			case R.id.ivAlarmOutDur10s: clickAlarmOutDurationBtn(10); break;
			case R.id.ivAlarmOutDur20s: clickAlarmOutDurationBtn(20); break;
			case R.id.ivAlarmOutDur30s: clickAlarmOutDurationBtn(30); break;
			// Preset n sends command 7+n (1 to 8 through 6 to 13), but only once the device has
			// marked that preset as usable.
			case R.id.tvPreset1: if (ko.CanGoPreset1) { clickPresetBtn(1,8); }
								 else { PelmetraLib.showToast(parent, R.string.PresetNotYet); } break;
			case R.id.tvPreset2: if (ko.CanGoPreset2) { clickPresetBtn(2,9); }
								 else { PelmetraLib.showToast(parent, R.string.PresetNotYet); } break;
			case R.id.tvPreset3: if (ko.CanGoPreset3) { clickPresetBtn(3,10); }
								 else { PelmetraLib.showToast(parent, R.string.PresetNotYet); } break;
			case R.id.tvPreset4: if (ko.CanGoPreset4) { clickPresetBtn(4,11); }
								 else { PelmetraLib.showToast(parent, R.string.PresetNotYet); } break;
			case R.id.tvPreset5: if (ko.CanGoPreset5) { clickPresetBtn(5,12); }
								 else { PelmetraLib.showToast(parent, R.string.PresetNotYet); } break;
			case R.id.tvPreset6: if (ko.CanGoPreset6) { clickPresetBtn(6,13); }
								 else { PelmetraLib.showToast(parent, R.string.PresetNotYet); } break;
			
			// With IP-camera profiles, the value is the profile index "0" to "3"; otherwise it is
			// the resolution name.
			case R.id.tvVR1080P: clickStreamTypeBtn((ko.IsIpcamProfile) ? "0" : "HD1080P"); break;
			case R.id.tvVR720P: clickStreamTypeBtn((ko.IsIpcamProfile) ? "1" : "HD720P"); break;
			case R.id.tvVRVGA: clickStreamTypeBtn((ko.IsIpcamProfile) ? "2" : "VGA"); break;
			case R.id.tvVRQVGA: clickStreamTypeBtn((ko.IsIpcamProfile) ? "3" : "QVGA"); break;
			
			default:
			{
				LOG(LL.E, "UI unknown event click.");
			}
		}
	}

	/**
	 * Handles a PTZ control key. Keys with a direct action send a command or toggle state. 2019
	 * and 2004 act directly only for some devices. Every other key opens or closes its setup bar
	 * by fading rlPtzSetupBar; the flag is flipped in acb case 6.
	 */
	public void showPtzSetupAnim(int iKey) {
		LOG(LL.V, "showPtzSetupAnim(" + iKey + ")");

		// A setup bar open for a different key is closed first, so only one bar is open at a time.
		if (PtzBtnKey > 0 && PtzBtnKey != iKey && PtzSetupShowFlag == true) {
			PtzSetupShowFlag = false;
			showPtzSetupPanel(PtzBtnKey);
		}

		switch (iKey) {
		case 2006:
			mUI.clickSetPtzCommand(4);
			break;
		case 2007:
			mUI.clickSetPtzCommand(31);
			break;
		case 2008:
			mUI.clickSetPtzCommand(30);
			setDPTZ_OFF();
			break;
		case 2009:
			SetDPTZ();
			break;
		case 2010:
			mUI.clickSetPtzCommand(1);
			break;
		case 2011:
			mUI.clickSetPtzCommand(0);
			break;
		case 2013:
			mUI.clickSetPtzCommand(29);
			break;
		case 2014:
			SetFaceDetect();
			break;
		case 2015:
			mUI.clickSetPtzCommand(33);
			break;
		case 2016:
			mUI.clickSetPtzCommand(32);
			break;
		case 2017:
			mUI.clickSetPtzCommand(2);
			break;
		case 2018:
			mUI.clickSetPtzCommand(3);
			break;
		case 2020:
			SetEPTZ();
			break;
		case 2022:
			SetRecord();
			break;
		case 2025:
			mUI.clickSetPtzCommand(34);
			break;
		case 2026:
			SetPtzSwipe(true);
			break;
		case 2027:
			SetQuickPTZ(true);
			break;
		case 2029:
			SetFocusZone();
			break;
		case 2030:
			mLive.SetFrameRateControl();
			break;
		case 2031:
			ShowEZumPtzBtns();
			break;
		case 2032:
			dialogRecoverEZum();
			break;
		default:
			// Alarm-out toggles directly on IP cameras and on devices with IsGoNvr set; other
			// devices open the duration bar.
			if (iKey == 2019 && (ko.IsIPCam || ko.IsGoNvr)) {
				SetAlarmOut();
				break;
			}
			if (iKey == 2004 && !ko.myIRIntensity) {
				SetIRControl();
				break;
			}

			// Fades in when no bar is open and out otherwise. The actual show or hide waits for
			// the animation end.
			startAnimationBC(6, (!PtzSetupShowFlag) ? R.anim.fadein
					: R.anim.fadeout, rlPtzSetupBar, null, iKey);
			break;
		}
	}

	private void showPtzSetupPanel(int iKey) {

		LOG(LL.V, "showPtzSetupPanel = " + iKey + "  flag=" + PtzSetupShowFlag);

		rlPtzSetupBar.setVisibility((PtzSetupShowFlag == true) ? View.VISIBLE
				: View.INVISIBLE);

		// The open key is remembered so a scroll or another key can close the right bar.
		PtzBtnKey = (PtzSetupShowFlag == true) ? iKey : 0;
		showPtzSetupButtons(iKey);
	}

	/**
	 * Show each PTZ Setup Button Panel
	 * 
	 * @param iKey
	 */
	private void showPtzSetupButtons(int iKey) {
		// The bar is placed against the button with that key. If the button is not in the layout,
		// nothing is placed or shown.
		ImageButton ibTmp = (ImageButton) findViewById(iKey);
		if (ibTmp == null) {
			LOG(LL.W, "showPtzSetupButtons(" + iKey
					+ ") but button is null!!!");
			return;
		}
		LOG(LL.V, "showPtzSetupButtons...");

		int[] location = new int[2];
		int top_tmp = 0;
		int BackColor = android.R.color.transparent;

		// EZum keys start at the top with a transparent background; tuneEZumSetupPanel moves and
		// colours the bar once it has been measured.
		if (iKey >= 2033 && iKey <= 2038) {
			top_tmp = 0;
			BackColor = android.R.color.transparent;
		} else {
			ibTmp.getLocationOnScreen(location);

			// The bar is put 24 dp above the button and clamped at the top of the screen.
			top_tmp = location[1] - sc(24);

			if (top_tmp < 0) {
				top_tmp = 0;
			}

			BackColor = parent.getResources().getColor(R.color.live_bar_h_bg);
		}

		mUI.setViewMargins(rlPtzSetupBar, 0, top_tmp, sc(60), 0);

		rlPtzSetupBar.setBackgroundColor(BackColor);

		switch (iKey) {
		case 2004:
			showIRIntensityPanel();
			break;

		case 2019:
			showAlarmOutDurationPanel();
			break;

		case 2012:
			showPresetPanel();
			break;

		case 2024:
			// show Hue, Alpha
			showHaPanel();
			break;

		case 2005:
			showLEDLevelPanel();
			break;

		case 2023:
			showShutterLevelPanel();
			break;

		case 2028:
			showStreamTypePanel();
			break;
		case 2033:
		case 2034:
		case 2035:
		case 2036:
		case 2037:
		case 2038:
			showEZumSetupPanel(iKey);
			break;
		}
	}

	/**
	 * Show Stream Type Panel
	 */
	private void showStreamTypePanel() {
		if (PtzSetupShowFlag == true) {
			mUI.checkPtzSetupPanel(2028);
			mUI.updateStreamTypeBtn();
		} else {
			mUI.checkPtzSetupPanel(0);
		}
	}

	/**
	 * Switch to the selected stream type
	 * 
	 * @param sValue
	 */
	private void clickStreamTypeBtn(String sValue) {
		// Changes nothing when the value equals the current one. A profile camera stores the index
		// and uses index plus one as IpcamProfileUse, so "2" gives 3.
		if (ko.IsIPCam && ko.IsIpcamProfile) {
			if (!ko.Quality.equals(sValue)) {
				ko.Quality = sValue;
				ko.IpcamProfileUse = Integer.parseInt(ko.Quality) + 1;
				mLive.setNewStreamType(ko.Quality, "");
				mUI.updateStreamTypeBtn();
			}
		} else {
			// Resolution names the device does not list fall back to the next lower one. For
			// example, VideoResolution "HD720P,D1,CIF" turns VGA into D1, and a list without
			// "QVGA" turns QVGA into CIF.
			if (sValue.equals("VGA")
					&& ko.VideoResolution.indexOf("VGA,") == -1
					&& ko.VideoResolution.indexOf(",VGA") == -1) {
				sValue = "D1";
			} else if (sValue.equals("QVGA")
					&& ko.VideoResolution.indexOf("QVGA") == -1) {
				sValue = "CIF";
			}

			// The previous resolution is kept, so mLive gets both values and setBackStreamTypePrev
			// can switch back.
			if (!ko.HighResolution.equals(sValue)) {
				ko.PrevHighResolution = ko.HighResolution;
				ko.HighResolution = sValue;
				mLive.setNewStreamType(ko.HighResolution,
						ko.PrevHighResolution);
				mUI.updateStreamTypeBtn();
			}
		}
	}

	/**
	 * Reverts through the same path, so the resolution fallbacks and update rules apply again.
	 */
	public void setBackStreamTypePrev(String sValue) {
		clickStreamTypeBtn(sValue);
	}

	/**
	 * Show Shutter Level Setup Panel
	 */
	private void showShutterLevelPanel() {
		if (PtzSetupShowFlag == true) {
			mUI.checkPtzSetupPanel(2023);

			mUI.updateShutterLevelBtn();

		} else {
			mUI.checkPtzSetupPanel(0);
		}
	}

	/**
	 * Update the Shutter Level seek bar
	 */
	public void updateShutterLevelProgress(String sValue) {
		// A non-numeric value is logged and the seek bar stays as it was.
		try {
			((SeekBar) findViewById(R.id.sbBbarShutter)).setProgress(Integer
					.parseInt(sValue));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AAA", "e=" + e.toString());

		}
	}

	/**
	 * Show LED Level Setup Panel
	 */
	private void showLEDLevelPanel() {
		if (PtzSetupShowFlag == true) {
			mUI.checkPtzSetupPanel(2005);
			mUI.updateLEDLevelBtn();
		} else {
			mUI.checkPtzSetupPanel(0);
		}
	}

	/**
	 * Update the LED Level seek bar
	 */
	public void updateLEDLevelProgress(String sValue) {
		try {
			((SeekBar) findViewById(R.id.sbBbarLED)).setProgress(Integer
					.parseInt(sValue));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("AAA", "e=" + e.toString());
		}
	}

	/**
	 * Show IR Intensity Setup Panel
	 */
	private void showIRIntensityPanel() {
		if (PtzSetupShowFlag == true) {
			mUI.checkPtzSetupPanel(2004);
			mUI.updateIRIntensityBtn();
			// Opening the IR bar also sends command 9996 with value 0.
			mLive.SetPtzButton(9996, 0);
		} else {
			mUI.checkPtzSetupPanel(0);

		}
	}

	/**
	 * Set IR Intensity Value, 10:Enhance (asks for confirmation first)
	 * 
	 * @param iValue
	 */
	private void SetIRI(int iValue) {
		// Re-sending the current value does nothing. Value 10 asks for confirmation before it is
		// sent, and other values are sent at once with command 9995.
		if (iValue == ko.IRIntensityValue) {
			return;
		}

		if (iValue == 10) {
			IRI_EnhanceConfirm();
		} else {
			mLive.SetPtzButton(9995, iValue);
		}
	}

	/**
	 * IR Intensity Enhance Confirm, handler for dialog callback.
	 */
	private void IRI_EnhanceConfirm() {
		// The value is sent only on the positive button; the negative button just closes the
		// dialog.
		PelmetraLib.NewAlertDialogBuilder(parent)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.alert)
				.setMessage(R.string.irienhance)
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// IR Intensity Enhance
								mLive.SetPtzButton(9995, 10);
							}
						}).show();
	}

	/**
	 * Show ALARMOUT Duration Panel
	 */
	private void showAlarmOutDurationPanel() {
		if (PtzSetupShowFlag == true) {
			mUI.checkPtzSetupPanel(2019);
			mUI.updateAlarmOutDurationBtn();
		} else {
			mUI.checkPtzSetupPanel(0);
		}
	}

	/**
	 * Set ALARMOUT Duration Value.
	 * 
	 * @param iValue
	 */
	private void clickAlarmOutDurationBtn(int iValue) {
		// Choosing the duration already selected does nothing.
		if (mUI.iAlarmoutDuration != iValue) {
			mUI.iAlarmoutDuration = iValue;
			clickAlarmOutDuration(iValue);

			// The alarm-out button is drawn in its active image until clearHandler message 99
			// resets it.
			ImageButton b = ((ImageButton) findViewById(2019));
			if (b != null) {
				b.setImageResource(R.drawable.ptz_alarmout_r);
			}

			mUI.updateAlarmOutDurationBtn();
		}
	}

	public void clickAlarmOutDuration(int iValue) {
		// Saved both to preferences and to the in-memory copy.
		PelmetraLib.SetPref(parent, "ALARMOUT_DURATION", iValue + "");
		PelmetraLib.pref_alarmout_duration = iValue + "";

		// The reset runs after the chosen number of seconds; 0 is treated as 999 s. For example, 5
		// resets the button after 5000 ms.
		testClearAlarmout((iValue == 0) ? 999 : iValue);
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(2019, 1);
	}

	/**
	 * Clear the selected preset after a short delay.
	 */
	public void clearAllPresetBtn() {
		// Removing the pending message first restarts the 2-second timer on every call.
		Message msg = clearHandler.obtainMessage(98);
		clearHandler.removeMessages(98);
		clearHandler.sendMessageDelayed(msg, 2000);
	}

	/**
	 * Reset the Alarmout button after iTime seconds.
	 * 
	 * @param iTime
	 */
	private void testClearAlarmout(int iTime) {
		// As with presets, a new call replaces any reset still pending.
		Message msg = clearHandler.obtainMessage(99);
		clearHandler.removeMessages(99);
		clearHandler.sendMessageDelayed(msg, iTime * 1000);
	}

	private void backAlarmOutDurationBtn() {
		// -1 leaves no duration selected.
		mUI.iAlarmoutDuration = -1;
		ImageButton b = ((ImageButton) findViewById(2019));
		if (b != null) {
			b.setImageResource(R.drawable.ptz_alarmout_b);
		}

		mUI.updateAlarmOutDurationBtn();
	}

	/**
	 * Show Preset Panel
	 */
	private void showPresetPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(2012);
			mUI.updatePresetBtn();
		} else {
			mUI.checkPtzSetupPanel(0);
		}
	}

	/**
	 * Set current preset value if user click the button.
	 * 
	 * @param iPreset
	 */
	private void setPresetBtn(int iPreset) {
		// Updating preset status.
		mUI.iPreset = iPreset;
		// mUI redraws the preset bar from iPreset, and -1 shows none selected.
		mUI.updatePresetBtn();
	}

	/**
	 * Set selected preset and update button visibility.
	 * 
	 * @param iPreset
	 * @param iCommand
	 */
	public void clickPresetBtn(int iPreset, int iCommand) {
		// Re-tapping the selected preset sends nothing.
		if (mUI.iPreset != iPreset) {
			setPresetBtn(iPreset);

			mUI.clickSetPtzCommand(iCommand);
		}
	}

	/**
	 * Show Hue, Alpha Panel
	 */
	private void showHaPanel() {
		if (PtzSetupShowFlag) {
			mUI.checkPtzSetupPanel(2024);
			mUI.setHA();
		} else {
			mUI.checkPtzSetupPanel(0);
		}
	}

	/**
	 * Show EZumSetup panel
	 */
	private void showEZumSetupPanel(int iKey) {
		if (PtzSetupShowFlag == true) {
			// Kept almost transparent until tuneEZumSetupPanel has placed it, hiding the jump to
			// its final position.
			rlPtzSetupBar.setAlpha(0.1f);
			mUI.checkPtzSetupPanel(iKey);
			int CH = mLive.NVR_SINGLE_CH[deviceId];
			mUI.GenEZumControlItems(CH, iKey);
			tuneEZumSetupPanel(iKey, false);
		} else {
			mUI.checkPtzSetupPanel(0);
		}
	}

	public void tuneEZumSetupPanel(final int ResId, boolean bFix) {
		if (bFix) {
			mUI.setViewMargins(rlPtzSetupBar, sc(150), 0, sc(60), 0);
		}
		// The bar is hidden while it is measured and shown again from the delayed task.
		rlPtzSetupBar.setVisibility(View.INVISIBLE);
		// After 200 ms the bar has a height. It is placed so its height plus 48 dp ends above
		// ScreenHeight, 24 dp above the button otherwise, and never above 0. For example, a height
		// of 1080, a bar of 300 and sc(48) of 96 give 396; a button at y 800 would overflow, so
		// the top becomes 1080-396-48 = 636.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					ImageButton btnTemp = ((ImageButton) findViewById(ResId));
					int[] location = new int[2];
					btnTemp.getLocationOnScreen(location);

					int mLocationTop;
					// The bar's height plus room for the gap above it.
					int mHeight = rlPtzSetupBar.getHeight() + sc(48);

					if (location[1] + mHeight > ScreenHeight) {
						mLocationTop = ScreenHeight - mHeight - sc(24);
					} else {
						mLocationTop = location[1] - sc(24);
					}

					if (mLocationTop < 0) {
						mLocationTop = 0;
					}
					mUI.setViewMargins(rlPtzSetupBar, sc(150), mLocationTop,
							sc(60), 0);
				} catch (Exception e) {
					LOG(LL.E, "e=" + e.toString());
					e.printStackTrace();
				}
				rlPtzSetupBar.setVisibility(View.VISIBLE);
				rlPtzSetupBar.setBackgroundColor(parent.getResources().getColor(
						R.color.live_bar_h_bg));
				rlPtzSetupBar.setAlpha(1.0f);
			}
		}, 200);
	}

	public void ShowEZumPtzBtns() {

		// Toggles the EZum buttons for the open channel, then rebuilds the PTZ panel at its old
		// scroll position. The panel is dimmed until the post runs.
		final int EZumChNo = mLive.NVR_SINGLE_CH[deviceId];
		EZumShowOn[EZumChNo] = !EZumShowOn[EZumChNo];

		final int iY = svPtzControl.getScrollY();
		// Dimmed while the children are replaced; the posted task scrolls back and restores full
		// opacity.
		svPtzControl.setAlpha(0.2f);

		initPtzControlPanel();

		svPtzControl.post(new Runnable() {
			public void run() {
				svPtzControl.scrollTo(0, iY);
				svPtzControl.setAlpha(1.0f);
			}
		});

		if (EZumShowOn[EZumChNo]) {
			// Waits 100 ms so the rebuilt recover button exists before its state is set.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					updateEZumRecoverEn(EZumChNo);
				}
			}, 100);
		}
	}

	private void dialogRecoverEZum() {
		PelmetraLib.NewAlertDialogBuilder(parent)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.alert)
				.setMessage(R.string.ezumRecover)
				.setNegativeButton(android.R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						})
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								RecoverEZumModify();
							}
						}).show();
	}

	private void RecoverEZumModify() {
		// Builds one reset command from the recorded originals, in the form
		// "command=reset&channel=2&data=c1:v1,c2:v2". Entries are joined in the map's iteration
		// order. The channel's EZum text and recover button are restored first, even when nothing
		// was recorded.
		int EZumChNo = mLive.NVR_SINGLE_CH[deviceId];
		EZumRecover[EZumChNo] = false;
		updateEZumRecoverEn(EZumChNo);
		// myEZum is 0-based while the channel number is 1-based.
		ko.myEZum[EZumChNo - 1] = ko.myEZumOrg[EZumChNo - 1];
		String key = EZumChNo + "";
		HashMap<String, String> hm = recoverEZum.get(key);
		if (hm == null)
			return;

		// Marks the first entry, so only later entries get a leading comma.
		String iLens = "1";
		String cgiCmd = "command=reset" + "&channel=" + EZumChNo + "&data=";
		for (Map.Entry<String, String> entry : hm.entrySet()) {
			if (iLens == "1") {
				iLens = "0";
			} else {
				cgiCmd = cgiCmd + ",";
			}
			cgiCmd = cgiCmd + entry.getKey() + ":" + entry.getValue();
		}
		mUI.showPtzCmdAnim();
		mLive.setEZumCGI(cgiCmd);
		// The record is cleared after the reset is sent, so the next edit starts a new undo
		// record.
		recoverEZum.put(key, null);
	}

	private void updateEZumRecover(String cgi, String iNew) {
		try {
			int EZumChNo = mLive.NVR_SINGLE_CH[deviceId];
			if (!EZumRecover[EZumChNo]) {
				EZumRecover[EZumChNo] = true;
				updateEZumRecoverEn(EZumChNo);
			}

			// The code is read from the third '&'-separated part, with its "code=" prefix removed;
			// for example "a&b&code=7" gives "7". Shorter strings throw, and the catch ignores
			// them.
			String[] tmp = cgi.split("&");
			String iCode = tmp[2].replace("code=", "");

			String key = EZumChNo + "";
			HashMap<String, String> hm = recoverEZum.get(key);
			if (hm == null) {
				hm = new HashMap<String, String>();
			}

			// Only the first value stored for a code is kept, so a later recover returns to the
			// earliest one.
			String recover = hm.get(iCode);
			if (recover == null) {
				hm.put(iCode, iNew);
				recoverEZum.put(key, hm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateEZumRecoverEn(int EZumChNo) {
		try {
			boolean bEn = EZumRecover[EZumChNo];
			// If button 2032 is not in the layout, the exception is caught and nothing changes.
			ImageButton btn = (ImageButton) findViewById(2032);
			btn.setEnabled(bEn);
			btn.setImageResource(bEn ? R.drawable.ptz_ezum_recover_w
					: R.drawable.ptz_ezum_recover_d);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void SetEZumBarValue(String key, String oldV, String newV) {
		// A null oldV skips both the EZum text update and the undo record; the command is still
		// sent.
		if (oldV != null) {
			ko.myEZum[mLive.NVR_SINGLE_CH[deviceId] - 1] = oldV;
			updateEZumRecover(key, newV);
		}
		LOG(LL.V, "SetEZumBarValue CGI save: " + key);
		mUI.showPtzCmdAnim();
		mLive.setEZumCGI(key);
	}

	/**
	 * Set PTZ Swipe
	 */
	private void SetPtzSwipe(boolean isClick) {
		ImageButton btn = (ImageButton) findViewById(2026);

		// A click toggles swipe and keeps the button enabled. A call with false forces swipe off
		// and disables the button.
		if (isClick) {
			PtzOn = !PtzOn;

			if (btn != null) {
				btn.setImageResource(PtzOn ? R.drawable.ptz_swipe_r
						: R.drawable.ptz_swipe_w);
				btn.setEnabled(true);
			}

			PelmetraLib.showToast(parent, (PtzOn ? R.string.ptzOn
					: R.string.ptzOff));

			if (PtzOn) {
				mUI.updateImageSize(deviceId, R.id.ivMyLiveView);
			}
		} else {
			// The disabled path does not show a toast.
			PtzOn = false;

			if (btn != null) {
				btn.setImageResource(R.drawable.ptz_swipe_g);
				btn.setEnabled(false);
			}
		}

	}

	/**
	 * Turn DPTZ off if it is on
	 */
	private void setDPTZ_OFF() {
		if (ko.myPtzDPTZ && ko.myPtzDPTZOn) {
			SetDPTZ();
		}
	}

	/**
	 * Set DPTZ.
	 */
	private void SetDPTZ() {
		// The flag is flipped before the button is redrawn and the command is sent, so both see
		// the new state.
		ko.myPtzDPTZOn = !ko.myPtzDPTZOn;

		mUI.showPtzControlBtn(2009); // update image
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(2009, 0);

		// Reset Swipe
		if (ko.myPtzDPTZOn && !PtzOn) {
			// Turning DPTZ on also turns swipe on. Turning it off turns swipe off only on devices
			// where swipe exists for DPTZ.
			SetPtzSwipe(true);
		} else if (NvrPtzSwipeForDPTZ && !ko.myPtzDPTZOn) {
			SetPtzSwipe(false);
		}
	}

	/**
	 * Set EPTZ.
	 */
	public void SetEPTZ() {
		ePTZ_On = !ePTZ_On;
		mUI.showPtzControlBtn(2020); // update image
		mLive.setEPTZ();
	}

	private void SetQuickPTZ(boolean isClick) {
		LOG(LL.D, "SetQuickPTZ(" + isClick + ") ko.myQuickPtzOn="
				+ ko.myQuickPtzOn);

		// The flag is flipped on every call. A call with false toggles it silently and is used
		// when the PTZ panel reopens with quick PTZ on.
		ko.myQuickPtzOn = !ko.myQuickPtzOn;

		mUI.showPtzControlBtn(2027); // update image
		LOG(LL.D, "SetQuickPTZ(" + isClick + ") ko.myQuickPtzOn="
				+ ko.myQuickPtzOn);
		ivQuickPTZ.setVisibility((ko.myQuickPtzOn) ? View.VISIBLE : View.GONE);

		// Toast and lazy creation happen only on user clicks.
		if (isClick) {
			PelmetraLib.showToast(parent, (ko.myQuickPtzOn ? R.string.quickPtzOn
					: R.string.quickPtzOff));
			if (myQuickPTZ == null) {
				initQuickPTZ();
			}
		}
	}

	private void initQuickPTZ() {
		// Connects quick-PTZ gestures to the UI and to commands. Zoom-max records the touch point
		// and sends 9998, and the zoom-in and zoom-out gestures send commands 6 and 7.
		LiveTouchQuickPTZ.QPtzCallback qcb = new LiveTouchQuickPTZ.QPtzCallback() {
			@Override
			public void _SetQuickPtzZoomMaxAnim(int x, int y) {
				HotPointX = x;
				HotPointY = y;
				mUI.showPtzZoomMaxAnim(true);
				mLive.SetPtzButton(9998, 1);
				mUI.SetPtzZoomMax();
			}

			@Override
			public void _SetQuickPtzTouchDownAnim(int x, int y) {
				mUI.showQuickPtzTouchDownAnim(x, y);
			}

			@Override
			public void _HidePtzIconAll() {
				mUI._HidePtzIconAll();
			}

			@Override
			public void _ShowPtzMoveIcon(int dir) {
				mUI._ShowPtzMoveIcon(dir, true);
			}

			@Override
			public void _SetQuickPtzZoomInMore() {
				mUI.clickSetPtzCommand(6);
				mUI.showZoomInMore(true);
			}

			@Override
			public void _SetQuickPtzZoomOutMore() {
				mUI.clickSetPtzCommand(7);
				mUI.showZoomInMore(false);
			}
		};

		// Bound to the current ko, so showPtzControlPanel drops it when the device changes.
		myQuickPTZ = new LiveTouchQuickPTZ(ko, qcb);

	}

	/**
	 * Set Face Detect
	 */
	private void SetFaceDetect() {
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(2014, 0);
	}

	/**
	 * Set Focus Zone
	 */
	private void SetFocusZone() {
		ImageButton b = ((ImageButton) findViewById(2029));
		if (b != null) {
			b.setImageResource(R.drawable.ptz_focus_zone_r);
		}

		PelmetraLib.showToast(parent, "will set FocusZone");
	}

	/**
	 * Set Manual Recording, 1:Enable recording, 0:Disable recording
	 */
	private void SetRecord() {
		// The command carries 1 when recording is now on and 0 when it is off.
		bRecord = !bRecord;
		updateRecordBtn();
		mUI.showPtzCmdAnim();
		mLive.SetPtzButton(2022, bRecord ? 1 : 0);
	}

	public void updateRecordBtn() {
		ImageButton b = ((ImageButton) findViewById(2022));
		if (b != null) {
			b.setImageResource(bRecord ? R.drawable.ptz_manual_record_r
					: R.drawable.ptz_manual_record_w);
		}
	}

  private void SetIRControl() {
    // A missing IR array is caught, and the button and command still go out using the unchanged
    // state.
    try {ko.myPtzIRControlOn[0] = !ko.myPtzIRControlOn[0];} catch(Exception ex) {}
    updateIRControlBtn();
    mLive.SetPtzButton(2004, 0);
  }

  public void updateIRControlBtn() {
	boolean tmpSwitch = false;
    // Falls back to the off image when the array is missing.
    try {tmpSwitch = ko.myPtzIRControlOn[0];} catch(Exception ex) {}
    ImageButton btn = (ImageButton)findViewById(2004);
    if(btn!=null) btn.setImageResource(tmpSwitch ? R.drawable.ptz_ircontrol_r : R.drawable.ptz_ircontrol_w);
  }
  private void SetAlarmOut() {
    // The new state is sent as 1 or 0 with key 2019, the same key used for the duration command.
    ko.myAlarmOutOn = !ko.myAlarmOutOn;
    ImageButton btn = (ImageButton)findViewById(2019);
    if(btn!=null) btn.setImageResource(ko.myAlarmOutOn ? R.drawable.ptz_alarmout_r : R.drawable.ptz_alarmout_w);
    mLive.SetPtzButton(2019, ko.myAlarmOutOn ? 1 : 0);
  }

  public void clickImgScale() {
    // Only the enlarged cell uses this mode. Setting firstDrawFlag makes the next frame size the
    // image again.
    ScaleFullFlag = !ScaleFullFlag;
    ibImgScale.setImageResource(ScaleFullFlag ? R.drawable.live_scale_on : R.drawable.live_scale_full);
		mUI.SetSingleGridScaleFull(deviceId, ScaleFullFlag);
    firstDrawFlag = true;
  }

  private void clickSnapshot() {
    // Only available in single view; the result arrives as event 2001 or 2002.
    if(mLive.HD_SINGLE_CH < 1) return;
    mLive.setSnapshotBmp();
  }
  private void clickLiveRecord() {
    // An independent device in cut view toggles the per-channel check icons. With one channel
    // open, that channel is toggled (0-based, NVR_SINGLE_CH minus 1). A dependent device always
    // uses slot 0.
    if(mLive.HD_SINGLE_CH < 1) return;
    CareLiveRecord = true;
    LOG(LL.V, "clickLiveRecord");
    // Channels that cannot record live get a toast instead.
    if(ko.IsIndep) {
      if(mLive.NVR_SINGLE_CH[deviceId] == 0)
        LiveRecordBtnShow(!LiveRecEdit);
      else{
        int ch = mLive.NVR_SINGLE_CH[deviceId]-1;
        if(ko.IsCanLiveRecord[ch]==false) PelmetraLib.showToast(parent, R.string.onlySupportH264);
        else LiveRecordSetCh(ch);		// record single channel
      }
    }
    else {
      if(ko.IsCanLiveRecord[0] == false) PelmetraLib.showToast(parent, R.string.onlySupportH264);
      else LiveRecordSetCh(0);		// record swap single channel
    }
    LOG(LL.V, "clickLiveRecord <end>");
  }
  private void LiveRecordSetCh(int ch){	// start/stop live recording
    // Starting needs a usable picture: an enabled channel on independent devices, or no video
    // loss, no cover and a first frame drawn on dependent ones. The auto-stop timer is set for
    // pref_record_duration seconds.
    if(LiveRec[ch] == 0){			// LiveRec[ch] from 0 to start recording
      if(ko.IsIndep) {
        updateSingleChEnable();
        if(SingleChEnable[ch+1]==false) {Log.e("AAA", "LiveRecordSetCh SingleChEnable["+(ch+1)+"] = "+SingleChEnable[ch+1]); return;}	// invalid current channel
      }
      else if(bVLoss||bVCover||firstDrawFlag) {Log.e("AAA", "LiveRecordSetCh bVLoss="+bVLoss+", bVCover="+bVCover+", firstDrawFlag="+firstDrawFlag); return;}		// invalid current channel
      // The recording is marked started before the stop timer is set.
      LiveRec[ch] = 1;			// change to recording
      // liveRecordHandler stops the recording when this fires. A non-numeric duration preference
      // throws NumberFormatException.
      liveRecordHandler.sendEmptyMessageDelayed(ch, Integer.parseInt(PelmetraLib.pref_record_duration)*1000);
      LiveRecApplyFlag = true;
    }
    else{						// LiveRec[ch] stop recording
      // Stopping by hand cancels the pending auto-stop, so the handler cannot toggle the channel
      // again.
      LiveRec[ch] = 3;
      mLive.SetLiveRecord(ch, true);
      CloseLiveRecordHandler(ch);
    }
    updateLiveRecordBtn();
  }
  
  public void updateLiveRecordBtn() {
    // The button is only updated in single view, and shows plain when another cell is the open
    // one.
    if(mLive.HD_SINGLE_CH < 1) return;
  	boolean red = false;
  	if(mLive.HD_SINGLE_CH != deviceId+1) {			// this device is not the one shown alone
  		ibRecorder.setImageResource(R.drawable.live_record);
    	return;
  	}
    // Outside edit mode the button is red if any visible channel records. On dependent devices or
    // in cut view any channel counts; with one channel open only that channel counts.
    if(LiveRecEdit == false) {						// not in edit mode
    	for(int ch=0 ; ch<ko.VideoChNum ; ch++) {
          if(LiveRec[ch] == 1 || LiveRec[ch] == 2)
          	if(ko.IsIndep==false || mLive.NVR_SINGLE_CH[deviceId]==0 || mLive.NVR_SINGLE_CH[deviceId]==ch+1){
        		red = true;
        		break;
          	}
    	}
      ibRecorder.setImageResource(red ? R.drawable.live_record_r : R.drawable.live_record);
    }else
      ibRecorder.setImageResource(R.drawable.live_record_g);
  }
  
  public void CloseLiveRecordHandler(int ch) {
    // Message codes are channel numbers, so this cancels only that channel's auto-stop.
    liveRecordHandler.removeMessages(ch);
  }

  public void LiveRecordBtnShow(boolean bSW) {
    try {
      // Turning edit mode on refreshes channel availability first. Check icons appear only on
      // enabled channels, red where a recording is active.
      LiveRecEdit = bSW;
      if(bSW) updateSingleChEnable();
      // Walks all MAX_CH slots; mUI receives VideoChNum to decide which of them fall in the
      // current panel. Any exception ends the loop silently.
      for(int ch=0 ; ch<LiveRec.length ; ch++) {
        boolean bShowRecordBtn = bSW && (SingleChEnable[ch+1]==true);
        boolean bShowRecordRed = bShowRecordBtn && (LiveRec[ch]>0);
        LOG(LL.I, "LiveRec["+ch+"]="+LiveRec[ch]+" will "+(bShowRecordBtn?"SHOW":"HIDE")+" check icon.");
        mUI.LiveRecordCheckShow(deviceId, mLive.NVR_CUT_BASE[deviceId], mLive.NVR_CUT_PANEL[deviceId], ko.VideoChNum, ch, bShowRecordBtn, bShowRecordRed);
      }
      updateLiveRecordBtn();
    }catch(Exception ex) {}
  }

  public boolean toggleLiveRecordCh(int ch) {
    // Returns the opposite of the state before the call, which is the new state when
    // LiveRecordSetCh acted.
    boolean red = LiveRec[ch]>0;
    LiveRecordSetCh(ch);
    return !red;
  }
  
  private void closeAllLiveRecording() {
    for(int ch=0 ; ch<LiveRec.length ; ch++) {
      // Every active channel is marked stopping and mLive is told to stop it.
      if(LiveRec[ch]>0) {
        LiveRec[ch] = 3;
        mLive.SetLiveRecord(ch, true);
      }
    }
  }
  
  private void BtnToSetDVRCH(int ch_or_mode) {
    // Values above VideoChNum are cut-mode codes such as 8017; values 1..VideoChNum are single
    // channels. Outside single view nothing happens.
    if(mLive.HD_SINGLE_CH < 1) return;
    // True for cut codes, which hide the single image and stop the sequence.
    boolean bCutVisible = ch_or_mode > ko.VideoChNum;
    if(ko.IsIndep) {
    	mUI.ShowImageView(deviceId, R.id.ivMyLiveView, bCutVisible ? View.GONE : View.VISIBLE);
    	getPanelSize();

		// Exactly one cut layout stays visible, the one matching the code; a single-channel value
		// hides all five.
		mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr4Cut, ch_or_mode==8017 ? View.VISIBLE : View.GONE);
        mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr6CutLand, ch_or_mode==8020 ? View.VISIBLE : View.GONE);
        mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr9Cut, ch_or_mode==8018 ? View.VISIBLE : View.GONE);
        mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr12CutLand, ch_or_mode==8021 ? View.VISIBLE : View.GONE);
        mUI.ShowLinearLayout(deviceId, R.id.llLiveNvr16Cut, ch_or_mode==8019 ? View.VISIBLE : View.GONE);
    	
          if(bCutVisible) FullSequenceCh = 0;		// when cut, stop sequence
          switch(ch_or_mode) {
            case 8017:  // 4-channel
              mUI.SetLoadingImageNvrCut(deviceId, 4);
              break;
            case 8020:  // 6-channel
              // The loading image is skipped when a device with at most 6 channels is already on
              // its first 6-cut panel. The 9, 12 and 16 cases follow the same rule.
              if(ko.VideoChNum <= 6 && mLive.NVR_CUT_PANEL[deviceId] == 61) break;
              mUI.SetLoadingImageNvrCut(deviceId, 6);
              break;
            case 8018:  // 9-channel
              if(ko.VideoChNum <= 9 && mLive.NVR_CUT_PANEL[deviceId] == 91) break;
              mUI.SetLoadingImageNvrCut(deviceId, 9);
              break;
            case 8021:  // 12-channel
              if(ko.VideoChNum <= 12 && mLive.NVR_CUT_PANEL[deviceId] == 121) break;
              mUI.SetLoadingImageNvrCut(deviceId, 12);
              break;
            case 8019:  // 16-channel
              if(ko.VideoChNum <= 16 && mLive.NVR_CUT_PANEL[deviceId] == 161) break;
              mUI.SetLoadingImageNvrCut(deviceId, 16);
              break;
            default:
              // Only a change of channel flips the image. IsAnimating blocks frames until the flip
              // ends, and the single-channel record icon is hidden during it.
              if(ch_or_mode != mLive.NVR_SINGLE_CH[deviceId]) {
				IsAnimating = true;
	            if(CareLiveRecord) mUI.ShowImageView(deviceId, R.id.ivLiveRecordingSingleCh, View.GONE);
	            showSingleChChangeAnim(ch_or_mode-1);
              }
              break;
          }
    }// end of if(IsIndep)
    
    // The channel or mode is sent and the title and PTZ buttons are refreshed for every device,
    // independent or not.
    mLive.setDVRCH(ch_or_mode);
	mUI.showChTitle(deviceId, mLive.NVR_CUT_BASE[deviceId], mLive.NVR_CUT_PANEL[deviceId], ch_or_mode, ko);	// show ch title
	
    checkPtzControlBtns(ch_or_mode);
  }
  
  private void SetFullSequence(){
    // Starts from the open channel, or from channel 1 when a cut view is shown.
    FullSequenceCh = (mLive.NVR_SINGLE_CH[deviceId]==0) ? 1 : mLive.NVR_SINGLE_CH[deviceId];
    BtnToSetDVRCH(FullSequenceCh);
    // Pending ticks are cleared first so only one sequence chain runs.
    fullSequenceHandler.removeCallbacksAndMessages(null);
    fullSequenceHandler.sendEmptyMessageDelayed(0, Integer.parseInt(PelmetraLib.pref_sequence_time)*1000);
  }

  private void showMultiCutAnim() {
    startAnimationBC(2, MultiCutShowFlag ? R.anim.fadeout : R.anim.fadein, llMultiCut, null, 0);
  }

  private void showMultiCutPanel() {
    llMultiCut.setVisibility(MultiCutShowFlag ? View.VISIBLE : View.GONE);
  	ibMultiCut.setImageResource(MultiCutShowFlag ? R.drawable.live_cut_g : R.drawable.live_cut);
    // Cut buttons show by device size. 6-cut needs more than 4 channels on an independent device,
    // 9-cut more than 6, 16-cut more than 9, and 12-cut only super DVRs. Sequence is offered only
    // on independent devices.
    ibMultiCut6Ch.setVisibility(ko.VideoChNum>4 && ko.IsIndep ? View.VISIBLE : View.GONE);
    ibMultiCut9Ch.setVisibility(ko.VideoChNum>6 ? View.VISIBLE : View.GONE);
    ibMultiCut12Ch.setVisibility(ko.IsSuperDvr ? View.VISIBLE : View.GONE);
    ibMultiCut16Ch.setVisibility(ko.VideoChNum>9 ? View.VISIBLE : View.GONE);
    ibFullSequence.setVisibility(ko.IsIndep==false ? View.GONE : View.VISIBLE);
  }

  private void showSingleChAnim() {
    startAnimationBC(3, SingleChShowFlag ? R.anim.fadeout : R.anim.fadein, svSingleCh, null, 0);
  }

  private void showSingleChPanel() {
	svSingleCh.setVisibility(SingleChShowFlag ? View.VISIBLE : View.GONE);
    ibSingleCh.setImageResource(SingleChShowFlag ? R.drawable.live_ch_g : R.drawable.live_ch);
    if(SingleChShowFlag) checkSingleChButtons();
  }
  /**
   * Availability is refreshed before the buttons are drawn. The highlighted channel is the open
   * single channel for independent devices and DvrDepCH otherwise.
   */
  private void checkSingleChButtons() {
    updateSingleChEnable();
    LOG(LL.V, "checkSingleChButtons() ko.VideoChNum="+ko.VideoChNum);
    mUI.displaySingleChButtons(ko.VideoChNum);
    mUI.displaySingleChButtonsEnable(ko.VideoChNum, ko.IsIndep ? mLive.NVR_SINGLE_CH[deviceId] : DvrDepCH);
  }
  private void updateSingleChEnable() {
    // In rtpCHMode 2 the library gives comma lists of 1-based channels, so "2,5" marks channels 2
    // and 5. The other mode uses bitmasks where bit i is channel i+1, so vlossCH 5 (binary 101)
    // marks channels 1 and 3.
    if(mLive.mLiveLib.rtpCHMode == 2) {
      String vlossCHStr = mLive.mLiveLib.vlossCHStr;
      String coverCHStr = mLive.mLiveLib.coverCHStr;
      
	  // The arrays are replaced with fresh all-false arrays before the lists are applied.
	  bVLoss16Ch = new boolean[36];
	  if(vlossCHStr.equals("") == false) {
		String[] tmpCS = vlossCHStr.split(",");
		for(int i=0 ; i<tmpCS.length ; i++)
		  bVLoss16Ch[Integer.parseInt(tmpCS[i])-1] = true;
	  }
	  bVCover16Ch = new boolean[36];
	  if(coverCHStr.equals("") == false) {
		String[] tmpCS = coverCHStr.split(",");
		for(int i=0 ; i<tmpCS.length ; i++)
		  bVCover16Ch[Integer.parseInt(tmpCS[i])-1] = !ko.SupervisorCovertUnlock;
	  }
      
	  try {
	    for(int i=0 ; i<ko.VideoChNum ; i++) {	// channel is enabled unless video is lost or covered
	      SingleChEnable[i+1] = !bVLoss16Ch[i] && !bVCover16Ch[i];
	    }
	  }catch(Exception ex) {}
    }else{
	    // Covered channels count as disabled unless SupervisorCovertUnlock is set.
	    for(int i=0 ; i<ko.VideoChNum ; i++) {	// channel is enabled unless video is lost or covered
		  bVLoss16Ch[i] = (mLive.mLiveLib.vlossCH>0) ? (((mLive.mLiveLib.vlossCH>>i)&1) > 0) : false;
		  bVCover16Ch[i] = (mLive.mLiveLib.coverCH>0) ? (((mLive.mLiveLib.coverCH>>i)&1) > 0)&&!ko.SupervisorCovertUnlock : false;
	      SingleChEnable[i+1] = !bVLoss16Ch[i] && !bVCover16Ch[i];
	    }
    }
  }

  private void clickNvrAudioCheck() {		// show/hide audio checks
	// Toggles the per-channel audio check icons on an independent device. Only channels with video
	// get one, and the channel now playing is marked red.
	AudioNvrCheckEdit = !AudioNvrCheckEdit;
	if(AudioNvrCheckEdit) updateSingleChEnable();		// do check when audio is enable
    boolean panel_enable = false;
	for(int ch=0 ; ch<ko.VideoChNum ; ch++) {				// check audio
	    boolean enable = AudioNvrCheckEdit && SingleChEnable[ch+1]==true;		// AudioNvrCheckEdit sw=on and video is enable
	    // Red only when this device is the one playing audio and the channel is its current audio
	    // channel.
	    boolean red = enable && (AudioDev == deviceId) && (mLive.NVR_AUDIO_CH[deviceId]==ch+1);
	    mUI.NvrAudioCheckShow(deviceId, mLive.NVR_CUT_BASE[deviceId], mLive.NVR_CUT_PANEL[deviceId], ko.VideoChNum, ch, enable, red);
	    if(enable)
	      panel_enable = true;
	}
	// If no channel is available, the mode is turned straight back off with a toast, and the
	// button image is left unchanged.
	if(AudioNvrCheckEdit && !panel_enable) {
	  PelmetraLib.showToast(parent, "Error: audio channel isnot found.");
	  AudioNvrCheckEdit = false;
	}else
	  ibAudioCh.setImageResource(AudioNvrCheckEdit ? R.drawable.live_audio_g : R.drawable.live_audio);
  }
  public void setNvrAudioCh(int ch) {				// set pannel audio channel
    // The audio device is switched only when another one is playing; the check icons are then
    // hidden.
    mLive.setAudioCH(deviceId, ch);
    if(AudioDev != deviceId)
      mLive.SetHdAudioPlayDev(deviceId);
    clickNvrAudioCheck();										// hide audio checks
  }
  
  private void showAudioChAnim() {
    startAnimationBC(4, AudioChShowFlag ? R.anim.fadeout : R.anim.fadein, svAudioCh, null, 0);
  }
  
  private void showAudioChPanel() {
    svAudioCh.setVisibility(AudioChShowFlag ? View.VISIBLE : View.GONE);
    ibAudioCh.setImageResource(AudioChShowFlag ? R.drawable.live_audio_g : R.drawable.live_audio);
    if(AudioChShowFlag) checkAudioChButtons();
  }

  private void checkAudioChButtons() {
    LOG(LL.V, "checkAudioChButtons() ko.VideoChNum="+ko.VideoChNum);
    mUI.displayAudioChButtons(ko.AudioChNum);
    mUI.displayAudioChButtonsEnable((AudioDev == deviceId) ? true : false, ko.AudioChNum, mLive.NVR_AUDIO_CH[deviceId]);
  }
  
  private void setAudioOnEnable() {		// switch audio playback of this device
	// With this device playing, the call is followed by all-off buttons. Otherwise the stored
	// channel is zeroed so setAudioChOn sees a different channel and sends it.
	if(AudioDev == deviceId) {			// this device plays audio: turn it off
		mLive.SetHdAudioPlayDev(deviceId);
	    mUI.displayAudioChButtonsEnable(false, ko.AudioChNum, 0);
	}else{								// make this device play audio on its channel
		mLive.SetHdAudioPlayDev(deviceId);
		int ch = mLive.NVR_AUDIO_CH[deviceId];
    	// Zeroing first makes the channel comparison in setAudioChOn differ from ch.
    	mLive.NVR_AUDIO_CH[deviceId] = 0;
    	setAudioChOn(ch);
	}
  }

  private void setAudioChOn(int ch) {
	// When another device is playing, the channel is stored and playback is switched through
	// setAudioOnEnable. When this device plays, only a real change of channel is sent.
	if(AudioDev != deviceId) {			// enable audio on this device with the new channel
	    mLive.NVR_AUDIO_CH[deviceId] = ch;
    	setAudioOnEnable();
	}else {								// set new audio channel of this device
	    if(ch != mLive.NVR_AUDIO_CH[deviceId]) {
	    	mLive.NVR_AUDIO_CH[deviceId] = ch;
			mLive.setAudioCH(deviceId, ch);
		}
       	// Redrawn 100 ms later, after the channel change has been sent.
       	new Handler().postDelayed(new Runnable(){	// refresh buttons 100 ms after mLive.setAudioCH(deviceId, ch)
            @Override
			public void run() {
			    mUI.displayAudioChButtonsEnable(AudioDev == deviceId ? true: false, ko.AudioChNum, mLive.NVR_AUDIO_CH[deviceId]);
			}
       	}, 100);
	}
  }
  
  private void showIPCamAudioAnim() {
    // With no audio channels to pick, the button toggles the audio stream directly instead of
    // opening a panel.
    if(ko.AudioChNum > 0)
      startAnimationBC(4, AudioChShowFlag ? R.anim.fadeout : R.anim.fadein, llIPCamAudio, null, 0);
    else{
      IPCamAudioOpen = !IPCamAudioOpen;
      mLive.setAudioToggle(IPCamAudioOpen);
      showIPCamAudioPanel();
    }
  }

  private void showIPCamAudioPanel() {
	// The panel and its buttons exist only for devices with audio channels; otherwise only the
	// button image is updated.
	boolean audioch = ko.AudioChNum > 0;
    llIPCamAudio.setVisibility(AudioChShowFlag && audioch ? View.VISIBLE : View.GONE);
    ibAudioCh.setImageResource(IPCamAudioOpen ? R.drawable.live_audio_g : R.drawable.live_audio);
    if(audioch) displayIPCamAudioButtons();
  }

  private void displayIPCamAudioButtons() {
    ((ImageButton)findViewById(R.id.ibIPCamAudioOn)).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_audio_on_g : R.drawable.live_audio_on_b) : R.drawable.live_audio_on_w);
    if(ko.isPelmetraLiteIPCFlag)
      ((ImageButton)findViewById(R.id.ibSpeaker)).setVisibility(View.GONE);
    else
      ((ImageButton)findViewById(R.id.ibSpeaker)).setImageResource(AudioOnEnable ? (SpeakerEnable ? R.drawable.live_speaker_b : R.drawable.live_speaker_w) : R.drawable.live_speaker_g);
    // The microphone shows only when audio and speaker are both on and the audio panel is open.
    ivMicrophone.setVisibility(AudioOnEnable && SpeakerEnable && AudioChShowFlag ? View.VISIBLE : View.GONE);
  }
  
  private void setIPCamAudioOnEnable() {
    // Audio cannot be turned off while talk-back is on, and setIPCamSpeaker only works with audio
    // on, so the two toggles go in that order.
    if(SpeakerEnable) return;		// can not set audio if speaker is on
    AudioOnEnable = !AudioOnEnable;
    if(AudioDev != deviceId)
      mLive.SetHdAudioPlayDev(deviceId);
    displayIPCamAudioButtons();
    mLive.setAudioToggle(AudioOnEnable);
  }

  private void setIPCamSpeaker() {
    // Talk-back requires audio on first.
    if(AudioOnEnable==false) return;		// can not set speaker if not audio on
    SpeakerEnable = !SpeakerEnable;
    displayIPCamAudioButtons();
    mLive.setMicrophone(SpeakerEnable);
  }

  private void showPtzControlAnim() {
    startAnimationBC(5, PtzControlShowFlag ? R.anim.fadeout : R.anim.fadein, svPtzControl, null, 0);
  }

  public void showPtzControlPanel() {
    LOG(LL.V, "showPtzControlPanel()");
    // The image and visibility are updated at once from the flag; the fade animation has already
    // played.
    ibPtzControl.setImageResource(PtzControlShowFlag ? R.drawable.live_ptz_g : R.drawable.live_ptz);
    svPtzControl.setVisibility(PtzControlShowFlag ? View.VISIBLE : View.GONE);

    // Closing the PTZ panel also closes any setup bar it opened.
    if(!PtzControlShowFlag && PtzSetupShowFlag) {		// hide PTZ Setup if hide PTZ
      PtzSetupShowFlag = false;
      rlPtzSetupBar.setVisibility(View.INVISIBLE);
    }
    
    // Quick PTZ is dropped and turned off quietly, so it is set up again for the current device.
    myQuickPTZ = null;
    if(ko.myQuickPtzOn)
      SetQuickPTZ(false);
    initPtzControlPanel();
    updatePtzButtons();
    // When the stream-type button 2028 exists, opening the panel also opens its setup bar.
    if(PtzControlShowFlag && (ImageButton)findViewById(2028)!=null) {
      PtzSetupShowFlag = false;
      showPtzSetupAnim(2028);
    }
  }

    public void updateDeviceItem(LiveOO o) {
        // Flags the parent to refresh this device's list entry, then runs its resume logic to
        // apply the change.
        parent.LiveUpdateItemStatus=true;
        parent.LiveReloginMac=o.MAC;
        parent.editSelectedIndex=o.ListAllSelectedIndex;
        parent.onResume();
    }
    public void setReLogin(int lchID) {
        // An empty cell leaves editSelectedIndex unchanged, but the parent is resumed anyway.
        LiveOO o=getLiveOO(lchID);
        if (o!=null) parent.editSelectedIndex=o.ListAllSelectedIndex;
        parent.onResume();
    }
    public LiveOO getLiveOO(int i) {
        return myGridOO.get(i);
    }
    public void putLiveOO(int i, LiveOO o) {
        myGridOO.put(i, o);
    }
    public void updateLiveKO(LiveOO o) {
        ko=o;
    }
    public int getDeviceId(String uuid) {
        // Scans keys 0 to HD_GRID_NUM-1 and matches only cloud or QR-code entries. Returns -1 when
        // none match.
        for (int i=0; i<HD_GRID_NUM; i++) {
            // Keys are grid indices, so empty cells return null and are skipped.
            LiveOO o=myGridOO.get(i);
            if (o!=null && (o.IsCloud || o.IsQRCode) && o.uuid.equals(uuid)) return i;
        }
        return -1;
    }
    //已連線的同一台設備: 待機中回傳其位置,否則回傳-1;沒有空位時回傳HD_GRID_NUM
    public int addGridOO(LiveOO o) {
        for (int i=0; i<HD_GRID_NUM; i++) {
            // Duplicate checks apply only to connected cells and devices with a non-empty MAC; a
            // device with an empty MAC always gets a new cell.
            if (mLive.bConn[i] && !o.MAC.equals("")) {
                LiveOO gridO=myGridOO.get(i);
                if (o.equals(gridO) || o.MAC.equals(gridO.MAC)) return mLive.bStandBy[i] ? i : -1;
            }
        }
        // mLive chooses the free cell and signals that none is left by returning HD_GRID_NUM.
        int availableGrid=mLive.getAvailableGrid();
        if (availableGrid==HD_GRID_NUM) return HD_GRID_NUM;
        myGridOO.put(availableGrid, o);
        ((TextView)myGridView[availableGrid].findViewById(R.id.tvGridTitle)).setText(o.Title);
        return availableGrid;
    }
    public void removeGridOO(int i) {
        ((TextView)myGridView[i].findViewById(R.id.tvGridTitle)).setText(""+(i+1));
        // The cell title reverts to its 1-based number before the device is unmapped and the
        // cell's images are reset.
        myGridOO.remove(i);
        updateUIBtns();
        mUI.ResetAllImageView(i);
    }
    public void updateGridLayout(int i) {
        mUI.UpdateGridLayout(i, mLive.NVR_CUT_BASE[i], mLive.bStandBy[i]);
    }
    public void clickDisConnMask(int devId) {
        LOG(LL.I, "aaa clickDisConnMask !!!! devId="+devId);
        // Logging out also returns single view to grid view, so no empty cell stays open alone.
        mLive.LogoutLivec(devId);
        if (mLive.HD_SINGLE_CH>0) clickGridBase(mLive.HD_CUT_BASE);
    }
    public void clickAudioCheckMask(int devId) {
        // The audio device is switched first, then audio selection mode is toggled through
        // clickAudioCh, which in grid view hides the masks.
        mLive.SetHdAudioPlayDev(devId);
        clickAudioCh();
    }
    private void clickGridSelMask(int devId) {
        // One mask per cell serves both modes, and DisConnFlag decides which action it performs.
        if (DisConnFlag) clickDisConnMask(devId);
        else clickAudioCheckMask(devId);
    }
    public boolean hasDeviceAudioEn(int i) {
        LiveOO o=getLiveOO(i);
        return o!=null && o.AudioEnable.equals("true");
    }
    private void updatePtzButtons() {
    	// Redraws the state-dependent buttons after the panel is rebuilt; in swipe-for-DPTZ mode,
    	// swipe is set to match DPTZ.
    	mUI.showPtzControlBtn(2009);
    	if (NvrPtzSwipeForDPTZ) { SetPtzSwipe(ko.myPtzDPTZOn); }
    	if (ko.IsSupportFrameRateControl) mUI.showPtzControlBtn(2030);
    	mUI.showPtzControlBtn(2004);
    	mUI.showPtzControlBtn(2019);
    }    
    private void initPtzControlPanel() {
        LOG(LL.V, "initPtzControlPanel()");
    	// The panel is only built while shown and when there are buttons; otherwise nothing
    	// changes.
    	if (!PtzControlShowFlag || PtzBtnArr==null || PtzBtnArr.length<1) { LOG(LL.W, "PtzBtnArr null return!!!");  return; }
    	// mUI is told which channel the EZum buttons belong to.
    	mUI.EZumChNo=mLive.NVR_SINGLE_CH[deviceId];
    	int[] tmpArr;	int tmpIdx=0;
    	//單一通道未開啟電子變焦時,不顯示電子變焦按鈕(2032~2038)
    	if (mLive.NVR_SINGLE_CH[deviceId]!=0 && !EZumShowOn[mLive.NVR_SINGLE_CH[deviceId]]) {
    		tmpArr= new int[PtzBtnArr.length];
    		for (int i=0; i<PtzBtnArr.length; i++) {
    			if (PtzBtnArr[i]>=2032 && PtzBtnArr[i]<=2038) continue;
    			tmpArr[tmpIdx]=PtzBtnArr[i]; tmpIdx++;
    		}
    		int[] newArr= new int[tmpIdx];
    		System.arraycopy(tmpArr, 0, newArr, 0, tmpIdx);
    		tmpArr= newArr;
    	}
    	else {
    		tmpArr= new int[PtzBtnArr.length];
    		System.arraycopy(PtzBtnArr, 0, tmpArr, 0, PtzBtnArr.length);
    	}
		// The old buttons are removed and the panel scrolls to the top for the new set.
		svPtzControl.removeAllViews();
    	svPtzControl.addView(mUI.GetPtzControlBtnView(tmpArr));
		svPtzControl.scrollTo(0, 0);
    }
    private void initPtzBtnArr() {
    	// Frame-rate-control devices get only the 2030 button; IP cameras use their own list;
    	// other devices get none until checkPtzControlBtns or setNvrPtzControlBtns fills it.
    	if (ko.IsSupportFrameRateControl) { PtzBtnArr= new int[]{2030}; }
    	else if (ko.IsIPCam) { PtzBtnArr=ko.BBarBtnDispArr; }
    	else { PtzBtnArr=null; }
    	// Swipe and all EZum state start fresh for each device or channel.
    	PtzOn=false;
    	EZumShowOn= new boolean[ko.VideoChNum+1];
    	EZumRecover= new boolean[ko.VideoChNum+1];
    	// The shared undo record is replaced too, so pending EZum recoveries are dropped.
    	recoverEZum= new HashMap<String, HashMap<String, String>>();
    }
    /*---------------------------- ptz control panel util ---------------------------*/
    public void UpdateCamPtzBtns() {
    	initPtzBtnArr();
    	if (PtzControlShowFlag) { showPtzControlPanel(); }
    }
    public void UpdateDvrPtzBtns(int nCh) {
    	checkPtzControlBtns(nCh);
		// Unlike UpdateCamPtzBtns, this opens the panel even if it was closed.
		PtzControlShowFlag=true;
		showPtzControlPanel();
    }
    public void checkPtzControlBtns(int chNo) {
    	LOG(LL.V, "checkPtzControlBtns("+chNo+") o.myQuickPtzOn="+ko.myQuickPtzOn);
        // The panel is disabled and closed first, then enabled again only if a button list
        // results.
        setPtzControlPanel(false);
        NvrPtzSwipeForDPTZ=false;
        initPtzBtnArr();
        // Only non-NVR single channels are rebuilt here. NVRs, and cut-mode codes above
        // VideoChNum, keep the list from initPtzBtnArr.
        if (!ko.IsNVR && chNo<=ko.VideoChNum) {
	        // The buffer holds 30 keys; more would throw, and the catch keeps the keys collected
	        // so far.
	        int[] tmpArr= new int[30]; int i=0;
	        try {
	        	if (ko.IsSupportFrameRateControl) { tmpArr[i++]=2030; }
	        	if (ko.IsIndep && ko.IsSupportRecordPath) { tmpArr[i++]=2028; }
	        	// Swipe is offered for DPTZ or when the channel supports pan, zoom or EPTZ.
	        	if (ko.myPtzDPTZ || (ko.myPtzPan!=null&&ko.myPtzPan.length>0&&ko.myPtzPan[chNo-1]) 
	        			|| (ko.myPtzZoom!=null&&ko.myPtzZoom.length>0&&ko.myPtzZoom[chNo-1])
	        			|| (ko.myPtzEPTZ!=null&&ko.myPtzEPTZ.length>0&&ko.myPtzEPTZ[chNo-1])) {
	                tmpArr[i++]=2026;
	        	}
	            // Default buttons are added only where mUI reports them usable for this channel.
	            for (int j=0; j<DefaultBBarBtnDispArr.length; j++) {
	                if (mUI.isShowPtzButton(DefaultBBarBtnDispArr[j], chNo, ko)) {
	                    tmpArr[i++]= DefaultBBarBtnDispArr[j];
	                }
	            }
	        	// A channel with EZum data gets the EZum and recover buttons, plus one button per
	        	// listed item. Each item's name is the text before ';', so "Color;x,Optical;y"
	        	// adds 2037 and 2036.
	        	if ((ko.myEZum!=null && ko.myEZum.length>0 && ko.myEZum[chNo-1]!=null)) {
	        		tmpArr[i++]=2031;
	        		tmpArr[i++]=2032;
	        		//依通道支援的影像項目加入對應按鈕
					String[] mySubPageItem= PelmetraLib.getCgiVal(ko.myEZum[chNo-1], "Ezum.CH"+chNo+".items=").split(",");
					String img="";
					// Item names are compared case-insensitively, and unknown names are skipped.
					for (int k=0; k<mySubPageItem.length; k++) {
						img=mySubPageItem[k].split(";")[0];
						if (img.equalsIgnoreCase("Day&Night")) {
							tmpArr[i++]=2033;
						}
						else if (img.equalsIgnoreCase("Lighting Control")) {
							tmpArr[i++]=2034;
						}
						else if (img.equalsIgnoreCase("Noise Reduction")) {
							tmpArr[i++]=2035;
						}
						else if (img.equalsIgnoreCase("Optical")) {
							tmpArr[i++]=2036;
						}
						else if (img.equalsIgnoreCase("Color")) {
							tmpArr[i++]=2037;
						}
						else if (img.equalsIgnoreCase("Image Enhance")) {
							tmpArr[i++]=2038;
						}
					}
	        	}
	        } catch (Exception e) { LOG(LL.W, "e="+e.toString()); e.printStackTrace(); }
	        LOG(LL.V, "PTZ button count="+i);
	        // With no keys collected, PtzBtnArr keeps what initPtzBtnArr gave it.
	        if (i>0) {
	        	int[] newArr= new int[i]; for (int j=0; j<i; j++) { newArr[j]=tmpArr[j]; }
	        	PtzBtnArr= newArr;
	        }
        }
        // The panel is enabled whenever some list exists.
        if (PtzBtnArr!=null) { setPtzControlPanel(true); }
    }    
    public void setNvrPtzControlBtns(int chNo, LiveOO o) {
    	// Replaces ko with o, so later PTZ calls act on this device.
    	ko=o;
        LOG(LL.D, "setNvrPtzControlBtns("+chNo+") o.ch="+o.NvrSingleCh+" o.BBarBtnDispArr="+o.BBarBtnDispArr);
        // The buffer holds 48 keys; building stops at the first exception and PtzBtnArr is then
        // left as it was.
        int[] tmpArr= new int[48]; int i=0;
        try {
        	if (o.IsSupportFrameRateControl) { tmpArr[i]=2030;	i++; }
        	// The stream-type button is always included for NVR channels.
        	tmpArr[i]=2028;	i++;
        	if (o.myPtzDPTZ) {												//有支援Digital PTZ,直接開放所有圖控按鈕
        		// NvrPtzSwipeForDPTZ is set only when none of pan, tilt or zoom was supported
        		// before they are all forced on.
        		if (!o.myPtzPan[0] && !o.myPtzTilt[0] && !o.myPtzZoom[0]) { NvrPtzSwipeForDPTZ=true; }
        		o.myPtzPan[0]=true; o.myPtzTilt[0]=true; o.myPtzZoom[0]=true;
        		tmpArr[i]=2026;	i++;
        	}
        	else{	//沒有Digital PTZ
        		if (o.myPtzPan[0] || o.myPtzTilt[0] || o.myPtzZoom[0] || o.myPtzEPTZ[0]) { tmpArr[i]=2026;	i++; }
        	}
        	// Without a device button list, the defaults are filtered for channel 1; with one, it
        	// is copied as it is.
        	if (o.BBarBtnDispArr==null) {
        		for (int j=0; j<DefaultBBarBtnDispArr.length; j++) {
            		if (mUI.isShowPtzButton(DefaultBBarBtnDispArr[j], 1, o)) {
            			LOG(LL.V, "tmpArr["+i+"] = "+DefaultBBarBtnDispArr[j]);
            			tmpArr[i]= DefaultBBarBtnDispArr[j];	i++;
            		}
            	}
        	} else {
        		for (int j=0; j<o.BBarBtnDispArr.length; j++) {
        			tmpArr[i]=o.BBarBtnDispArr[j]; i++;
        			LOG(LL.V, "o.BBarBtnDispArr["+j+"] = "+o.BBarBtnDispArr[j]);
        		}
        	}
        	// The list is trimmed to the collected length.
        	int[] newArr= new int[i]; for (int j=0; j<i; j++) { newArr[j]=tmpArr[j]; }
        	PtzBtnArr= newArr;
        	setPtzControlPanel(true);
        } catch (Exception e) { LOG(LL.E, "e="+e.toString()); e.printStackTrace(); }
    }
    
    public void setPtzControlPanel(boolean enable) {
        LOG(LL.V, ">>>>> setPtzControlPanel("+enable+") PtzControlShowFlag="+PtzControlShowFlag);
        // A disabled panel is also closed if open; otherwise only its button image changes.
        ibPtzControl.setEnabled(enable);
        // Closing goes through showPtzControlPanel, which also closes the setup bar and resets
        // quick PTZ.
        if (!enable && PtzControlShowFlag) { PtzControlShowFlag=false; showPtzControlPanel(); }
        else { ibPtzControl.setImageResource(enable ? R.drawable.live_ptz : R.drawable.live_ptz_d); }
    }
    private View findViewById(int id) {
        // Looks views up in the host activity's window.
        return parent.findViewById(id);
    }
    private void startAnimationBC(final int btnIndex, int animId, View v, View v2, final int ptzBtnIndex) {
    	LOG(LL.V, "startAnimationBC() v="+v.getId()+", btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
    	// The view is made visible first so a fade-in can be seen. acb receives the panel number
    	// and key when the animation ends.
    	v.setVisibility(View.VISIBLE);
         Animation.AnimationListener al=new Animation.AnimationListener() {
             @Override
             public void onAnimationEnd(Animation arg0) {
            	LOG(LL.D, "onAnimationEnd() btnIndex="+btnIndex+", ptzBtnIndex="+ptzBtnIndex);
                acb.onAminEnd(btnIndex, ptzBtnIndex);
             }
             @Override
             public void onAnimationRepeat(Animation arg0) {
             }
             @Override
             public void onAnimationStart(Animation arg0) {
             }
         };            
         // A fresh Animation object is loaded for each call.
         Animation am=AnimationUtils.loadAnimation(parent, animId);
         am.setAnimationListener(al);
         v.startAnimation(am);
    }
    //收合除了btnType以外已展開的面板
    private void checkPanels(int btnType) {
        // Each panel except the one named by btnType is closed; 0 closes them all.
        if (btnType!=2) {
        	if (MultiCutShowFlag) { MultiCutShowFlag=false; showMultiCutPanel(); }
        }
        if (btnType!=3) {
	        if (SingleChShowFlag) { SingleChShowFlag=false; showSingleChPanel(); }
	    }
        if (btnType!=4) {
	        if (AudioNvrCheckEdit) clickNvrAudioCheck();
	        else if (AudioChShowFlag) { AudioChShowFlag=false;
		    	if (ko.IsIPCam || ko.isPelmetraLiteIPCFlag) { IPCamAudioOpen=false; showIPCamAudioPanel(); }
		    	else                      { showAudioChPanel(); }
	        }
        }
        if (btnType!=5) {
	        if(PtzControlShowFlag) { PtzControlShowFlag=false; showPtzControlPanel(); }
	    }
        // The setup bar is closed whatever btnType is.
        PtzSetupShowFlag=false; rlPtzSetupBar.setVisibility(View.INVISIBLE);
        
        // Device info is turned off on every call.
        if (DevInfoFlag) { clickDevInfo(); }
        // Record edit mode is left unless the record button itself was pressed.
        if (btnType!=7) {
	        if (LiveRecEdit) LiveRecordBtnShow(false);
        }
    }
    private boolean getHasConnect() {
    	// Scans every mLive slot, not only mapped grid cells.
    	for (int i=0; i<mLive.bConnOK.length; i++) if (mLive.bConnOK[i]) return true;
	    return false;
    }
    private boolean getHasAudio() {
    	for (int i=0; i<mLive.bConnOK.length; i++)
    		if (mLive.bConnOK[i] && !mLive.bStandBy[i] && getLiveOO(i)!=null && getLiveOO(i).AudioEnable.equals("true")) return true;
    	return false;
    }
    private void getScreenSize() {
    	// The pager size is sampled 500 ms later, after the first layout pass.
    	ScreenHeight=parent.getResources().getDisplayMetrics().heightPixels;
		getPanelSizeHandler.sendEmptyMessageDelayed(0, 500);
    }
    private void getPanelSize() {
    	PanelWidth=HdLiveBox.getWidth();
    	PanelHeight=HdLiveBox.getHeight();
    	// A new size means the next single-view frame must be fitted again.
    	firstDrawFlag=true;
    }
    private void drawBitmap(int viewId, int cutNo, int chId) {
        // Frames that arrive during channel or panel animations are dropped, not queued.
        if (IsAnimating) return;
    	try {
    	    // In single-channel mode the view has one image, so channel 1 of a 1-cut layout is
    	    // used; otherwise the cut base picks the layout.
    	    int nCut = mLive.NVR_SINGLE_CH[viewId] == 0 ? mLive.NVR_CUT_BASE[viewId] : 1;
    	    DrawBitmapNvrCh(mUI.GetMultiCutImageViewByChId(viewId, nCut, chId), viewId, chId, cutNo);
		} catch (Exception e) {  e.printStackTrace(); }
    }
    public boolean DrawBitmapNvrCh(ImageView img, int deviceId, int ch, int cutNo) {
        try {
            if (img==null) { return false; }
        	// The bitmap comes from mLive's store for this device and slot. No bitmap yet means
        	// nothing is drawn and false is returned.
        	if ((m_bmp=mLive.bitmapNVR[deviceId][cutNo])==null) return false;
            img.setImageBitmap(m_bmp);
            int nCut=(mLive.NVR_SINGLE_CH[deviceId]==0?mLive.NVR_CUT_BASE[deviceId]:1);
            // Only the enlarged cell uses the scale setting. For example, with ScaleFullFlag true
            // it uses MATRIX; any cut cell is stretched with FIT_XY.
            ImageView.ScaleType scale = ImageView.ScaleType.FIT_XY;
            if(nCut==1&&(mLive.HD_SINGLE_CH-1)==deviceId) {
				if (ScaleFullFlag) scale = ImageView.ScaleType.MATRIX;
				else scale = ImageView.ScaleType.FIT_CENTER;
            }else{
				scale=ImageView.ScaleType.FIT_XY;
			}
			img.setScaleType(scale);
            // The first frame for this position clears its pending flag, so taps on it are
            // accepted again.
            if (bNvrCutProgress[deviceId][ch]) { bNvrCutProgress[deviceId][ch] = false; }
            // The image is sized once per firstDrawFlag cycle, on the first single-view frame.
            if (nCut==1 && firstDrawFlag) {
                mUI.initImageSize(img);
                firstDrawFlag=false;
            }
            // Once recording has been used, every drawn frame shows or hides its record icon from
            // LiveRec.
            if (CareLiveRecord) { mUI.showLiveRecordIcon(deviceId, nCut, ch, LiveRec[cutNo]>0); }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    } //目前正在顯示資訊的 LiveOO
	/**
	 * Posts a short toast through the host activity.
	 */
	private void showToast(final String msg) { Toast.makeText(parent, msg, Toast.LENGTH_SHORT).show(); }


    /**
     * normal
     */
    // 由 dp / dpi 轉成 px 的 scale
    public int sc(int i)
    {
        // Converts dp to pixels with rounding. For example, at a scale of 1.5, sc(24) gives 36.5
        // truncated to 36. Any failure returns the input unchanged.
        int j=i;
        try {
            j = (int) (i * PelmetraLib.scale + 0.5f);
        }
        catch (Exception e){}
        return j;
    }
    /**
     * end-normal
     */



    ///////////////////////////////////////////////////////////////////////
    //
    // lifecycle
    //
    ///////////////////////////////////////////////////////////////////////
    public void finish() {
        // 關閉頁面
        parent.finish();
    }
    public boolean doBackPressed(){
        LOG(LL.I, "DDD => doBackPressed()");
        // Back closes things in order: device info, then disconnect mode, then single view. It
        // returns false only when nothing was closed, so the caller can handle Back itself.
        if(DevInfoFlag){
            clickDevInfo();
            return true;
        }
        if(DisConnFlag){
            clickDisConnect();
            return true;
        }
        // An independent device showing one channel goes back to its cut view; otherwise the cell
        // goes back to the grid.
        if(mLive.HD_SINGLE_CH>0){
            if(ko.IsIndep && mLive.NVR_SINGLE_CH[deviceId]>0){
                goNvrSingleChToMultiCut();
            }else{
                clickGridBase(mLive.HD_CUT_BASE);
            }
            return true;
        }
        return false;
    }

    public void onPause()
    {
        LOG(LL.I, "DDD => onPause()");
        // Library processing is paused through the same pass-all switch used during animations,
        // and streams wait for a fresh I-frame when they resume.
        if(mLive != null && mLive.mLiveLib != null) {
            mLive.mLiveLib.SetPassAll(true);
            // Marks streams to wait for the next I-frame.
            mLive.SetWaitForIFrame();
        }
    }
    public void onResume()
    {
        LOG(LL.I, "DDD => onResume()");
        if(mLive != null && mLive.mLiveLib != null) {
            // Only the pass-all switch is released here; the I-frame wait set in onPause is left
            // to mLive.
            mLive.mLiveLib.SetPassAll(false);
        }
    }
    public void onDestroy() {
        LOG(LL.I, "DDD => onDestroy()");
        // mLive shuts down its sessions before the bitmap reference is dropped.
        if( mLive!=null)
            mLive.onDestroy();
        m_bmp = null;
    }

    /**
     * PTZ
     */


    public void checkIpCamPtzControlBtns(int checkTs, LiveOO o)
    {
        // checkTs appears only in the log; only slot 0 of the device's PTZ arrays is read.
        final String Head = "checkIpCamPtzControlBtns(" + checkTs + ")";
        LOG(LL.D, Head + " -> o.Title = " + o.Title);

        int Num = 0;
        // The buffer holds 48 keys; an exception keeps PtzBtnArr unchanged and the panel state as
        // it was.
        int[] arr = new int[48];
        try
        {
            // Swipe is offered for DPTZ or when channel 0 supports pan, zoom or EPTZ.
            if(o.myPtzDPTZ
                    || (o.myPtzPan != null && o.myPtzPan.length > 0 && o.myPtzPan[0])
                    || (o.myPtzZoom != null && o.myPtzZoom.length > 0 && o.myPtzZoom[0])
                    || (o.myPtzEPTZ != null && o.myPtzEPTZ.length > 0 && o.myPtzEPTZ[0])
              )
            {
                arr[0] = 2026;
                Num++;
            }

            // A device without its own list gets the defaults that mUI reports usable for channel
            // 1.
            if(o.BBarBtnDispArr == null)
            {
                /* 值是 null 時, 用default分配 */
                for(int i=0; i<DefaultBBarBtnDispArr.length; i++) {
                    if( mUI.isShowPtzButton(DefaultBBarBtnDispArr[i], 1, o) ) {
                        arr[Num] = DefaultBBarBtnDispArr[i];
                        Num++;
                    }
                }
            }
            else
            {
                for(int i=0; i<o.BBarBtnDispArr.length; i++)
                {
                    arr[Num] = o.BBarBtnDispArr[i];
                    Num++;
                }
            }
            // The list is trimmed to the collected length before the panel is enabled.
            int[] arr2 = new int[Num];
            for(int j=0; j<Num; j++){
                arr2[j]=arr[j];
            }
            PtzBtnArr = arr2;
            setPtzControlPanel(true);
        }
        catch(Exception e){
            LOG(LL.E, "e=" + e.toString());
            e.printStackTrace();
        }
    }
}
