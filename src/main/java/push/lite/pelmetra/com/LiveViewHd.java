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

/**
 * Live view screen. It holds the panel state flags and the per-channel status arrays, and routes
 * messages from mLive to UI updates through the handlers below.
 */
public class LiveViewHd implements TypeDefine{
	public DeviceList parent;
	public LiveViewHdUI_Lib mUI;
	public LiveViewHd_Live mLive;	
	public LiveOO ko;	
	/**
	 * This sizes every per-channel array below, so channel indexes must stay under 36.
	 */
	public static final int MAX_CH = 36;			
	public int HD_GRID_NUM = 4;				
	public int deviceId = 0;
	
	private static final int BC_DEFAULT = 0;
	private static final int BC_MULTI_CUT = 2;
	private static final int BC_SINGLE_CH = 3;
	private static final int BC_AUDIO_CH = 4;
	private static final int BC_PTZ_CONTROL = 5;
	private static final int BC_PTZ_SETUP = 6;
	private static final int BC_LIVE_RECCORD = 7;
	
	private static HashMap<String, HashMap<String, String>> recoverEZum;
	public boolean[] EZumRecover;
	public boolean[] EZumShowOn;
	
	public Bitmap m_bmp;				

	
	public DraggableGridViewPager HdLiveBox;		
	private ArrayAdapter<String> mHdLiveBoxAdapter;	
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
	
	
	public LiveTouchQuickPTZ myQuickPTZ;	
	public boolean HideFlag = false;		
	public boolean IsAnimating = false;		
	public boolean DisConnFlag = false;		
	public boolean PtzOn = false;			
	public boolean ePTZ_On = false;			
	public int ScrollDownX = 0;				
	public int ScrollDownY = 0;				
	public int HotPointX = 0;				
	public int HotPointY = 0;				
	public int PanelWidth = 0;				
	public int PanelHeight = 0;				
	private int ScreenHeight = 0;			
	
	
	public boolean MultiCutShowFlag = false;		
	public boolean SingleChShowFlag = false;		
	public boolean AudioChShowFlag = false;			
	public boolean PtzControlShowFlag = false;		
	public boolean PtzSetupShowFlag = false;		
	public boolean DevInfoFlag = false;				
	
	
	private int FullSequenceCh = 0;	
	private int PtzBtnKey = 0;		
	
	
	public boolean NvrPtzSwipeForDPTZ = false;			
	public boolean ScaleFullFlag = true;				
	
	
	public int mResponseCode = 0;	
	public boolean bVCover = false;
	public boolean[] bVCoverNVR = new boolean[MAX_CH];
	public boolean[] bVCover16Ch = new boolean[MAX_CH];
	public boolean bVLoss = false;
	public boolean[] bVLossNVR = new boolean[MAX_CH];
	public boolean[] bVLoss16Ch = new boolean[MAX_CH];
	public boolean[][] bNvrCutProgress;
	public boolean bRecord = false;
	public int DvrDepCH = 1;				
	public int[] LiveRec = new int[MAX_CH]; 
	public boolean CareLiveRecord = false;	
	public boolean LiveRecApplyFlag = false;
	public boolean LiveRecEdit = false;		
	
	
	/**
	 * This array has one slot more than MAX_CH, so a 1-based channel number up to MAX_CH fits.
	 */
	public boolean[] SingleChEnable = new boolean[MAX_CH+1];
	public int SingleChNo = 0;
	
	
	public int AudioDev = -1;						
	public boolean AudioMaskMultiDevEdit = false;	
	public boolean AudioNvrCheckEdit = false;		
	public boolean AudioOnEnable = false;			
	
	
	public boolean SpeakerEnable = false;			
	
	
	public boolean IPCamAudioOpen = false;
	
	private int[] fCnt;						
	private long[] tmpTimeMS;				
	
	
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
	
	private Handler ExpandAnimatorHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.what carries the new list width in pixels, and the height wraps its content.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(msg.what, LinearLayout.LayoutParams.WRAP_CONTENT); 
			llDevList.setLayoutParams(lp);			
			super.handleMessage(msg);
		};
	};
	private Handler checkScaleFullHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Scaling applies only in single-channel view.
			if(mLive.HD_SINGLE_CH>0){
				mUI.SetSingleGridScaleFull(deviceId, ScaleFullFlag);
			}
			
			super.handleMessage(msg);
		}
	};
	
	Handler clearHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
				// Message 98 clears the preset selection by passing -1.
				case 98: setPresetBtn(-1);					break;
				case 99: backAlarmOutDurationBtn();			break;
			}
			
			super.handleMessage(msg);
		};
	};
	
	private KScrollView.ScrollViewListener scrollerChanged = new KScrollView.ScrollViewListener() {
		@Override
		public void onScrollChanged(KScrollView scrollView, int x, int y, int dx, int dy) {
			// The flag is cleared before the call, so one scroll hides the setup panel once rather
			// than on every scroll step.
			if(PtzBtnKey>0 && PtzSetupShowFlag){
				PtzSetupShowFlag = false;
				showPtzSetupPanel(PtzBtnKey);
			}
		}
	};
	Handler liveRecordHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			int ch = msg.what;
			LOG(LL.V, "handleMessage : "+ch);
			// An independent device always starts recording on this channel. Otherwise
			// clickLiveRecord runs only if the channel already has a non-zero LiveRec state.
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
	Handler fullSequenceHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			// The sequence keeps running only while FullSequenceCh is non-zero and single-channel
			// view is active. Once either fails, no further message is posted and the cycle stops.
			if(FullSequenceCh>0 && mLive.HD_SINGLE_CH>0){
				FullSequenceCh ++;
				// Channels cycle from 1 to VideoChNum. With 4 channels the order is 3, 4, 1, 2.
				if(FullSequenceCh > ko.VideoChNum) FullSequenceCh = 1;
				BtnToSetDVRCH(FullSequenceCh);
				// The delay is pref_sequence_time in seconds, so "5" gives 5000 ms. A non-numeric
				// value makes parseInt throw.
				fullSequenceHandler.sendEmptyMessageDelayed(0, Integer.parseInt(PelmetraLib.pref_sequence_time)*1000);
			}
		};
	};
	
	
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
				// Both UP and CANCEL stop sending, so an interrupted gesture cannot leave the
				// microphone on.
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL: 
					ivMicAnim.setVisibility(View.GONE);
	        		ivMicrophone.setVisibility(View.VISIBLE);
					
	        		mLive.setLiveMicrophoneSending(false);
					break;
				default:
				break;
			}
			
			// Returning true consumes the gesture, so the UP or CANCEL for this touch is delivered
			// here after DOWN.
			return true;
		}
	};
	
	public Handler handlerTurnOffMic = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			mLive.setMicrophone(false);
			SpeakerEnable = false;
			displayIPCamAudioButtons();
		}
	};
	

	
	Handler myMessageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				int arg1 = msg.arg1;
				int arg2 = msg.arg2;
				
				// arg1 is the index into every per-channel array of mLive. arg2 is the second
				// index of the bitmap size arrays.
				LiveOO k = getLiveOO(arg1);
				switch(msg.what){
					case -1:{	// login failed
						LOG(LL.E, "AVC_CALLBACK_LOGIN_FAIL("+arg1+") mResponseCode="+mResponseCode);
						int resId = 0;
						// Any other response code leaves resId at 0.
						if(mResponseCode==HttpURLConnection.HTTP_UNAUTHORIZED) resId = R.string.errHttp401;
						else if(mResponseCode==HttpURLConnection.HTTP_FORBIDDEN) resId = R.string.msg_forbidden;
						else if(mResponseCode==HttpURLConnection.HTTP_NOT_FOUND) resId = R.string.msg_video_fmt;
						else if(mResponseCode==HttpURLConnection.HTTP_UNAVAILABLE) resId = R.string.msg_too_many_user;
						mLive.ManualFreeFlag[arg1] = 1;
						mLive.LiveRTSPConnectFail(arg1, resId);
					}
					break;
					case 1000:{	// stream info
						String resName = "";
						// The channel suffix applies only to non-IPCam devices with a single NVR
						// channel selected.
						if(k!=null && !k.IsIPCam){
							if(mLive.NVR_SINGLE_CH[arg1]!=0) resName = " (CH"+mLive.NVR_SINGLE_CH[arg1]+")";
						}
						
						LiveInfoOO i = new LiveInfoOO();
						i.tvStreamInfoTitle = k.Title+resName;
						i.tvStreamInfoIP = k.URI_TITLE;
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
								// Frames per second over the last 30 frames is 30 * 1000 / elapsed
								// ms. For example, 30 frames in 1500 ms gives 20, and 30 frames in
								// 800 ms gives 37, which is capped to 30 below.
								int chk = 30000 / (int)(cMS - tmpTimeMS[arg1]);
								tmpTimeMS[arg1] = cMS;
								i.tvStreamInfoRate = ""+(chk>30?30:chk);
							}
							// The counter is bumped after the check, so the very first message
							// (count 0) also takes a sample. Updates between samples leave
							// tvStreamInfoRate unset.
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
						if(!k.IsIndep && !k.IsDVR_OSD && !k.IsOldMpeg4Dvr){
							int subCh;
							if(k.IsDVR_Solo)	subCh = mLive.mLiveLib.subChannel;
							else				subCh = PelmetraLib.getDisplayVideoCH(mLive.mLiveLib.bVideoDispCH);
							// The title and buttons are redrawn only when the sub-channel actually
							// changed. DvrDepCH is updated after the comparison.
							if(DvrDepCH != subCh){
								mUI.showChTitle(arg1, 0, 0, subCh, k);
								if(SingleChShowFlag) mUI.displaySingleChButtonsEnable(ko.VideoChNum, subCh);
							}
							DvrDepCH = subCh;
						}
						if(SingleChShowFlag && SingleChNo != mLive.NVR_SINGLE_CH[deviceId]){
							SingleChNo = mLive.NVR_SINGLE_CH[deviceId];
							mUI.displaySingleChButtonsEnable(ko.VideoChNum, SingleChNo);
						}
						break;
					case -2:	// back to default screen
						if(mLive.HD_SINGLE_CH>0)	clickGridBase(mLive.HD_CUT_BASE);
						// If this device held audio, it is released so no device is marked as the
						// audio source.
						if(AudioDev==arg1) AudioDev=-1;
						if(k!=null && (k.IsCloud || k.IsQRCode) && k.NATT_EN && k.NATT_CONNECT_OK_TYPE==50)
							clickDisConnMask(arg1);		
						else
							mLive.LiveStandByReLogin(arg1);
						break;
					case 1006:	// title
						// HD_SINGLE_CH is 1-based while arg1 is a 0-based index. The title shows
						// only when this device is the one in single view, and is cleared
						// otherwise.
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
						// The bConnOK check makes the alert and disconnect happen once per
						// connection. Clearing the flag keeps a repeated timeout message from
						// alerting again.
						if(mLive.bConnOK[arg1]){
							LOG(LL.E, "ddd handleMessage Time's up!!!! mLive.bConnOK["+arg1+"]="+mLive.bConnOK[arg1]);
							PelmetraLib.showAlarmDialog(parent, R.string.alert, R.string.timesup);
							clickDisConnMask(arg1);
							mLive.bConnOK[arg1] = false;
						}
						break;
					case 1013:	// NAT traversal event
						if(mLive.nattEvent[arg1]==1){
							LOG(LL.V, "aaa handleMessage Time's up!!!! mLive.nattEvent["+arg1+"]=1");
							if(mLive.bConnOK[arg1]){
								// The connection flag is cleared before disconnecting, so a second
								// 1013 arriving meanwhile takes no action.
								mLive.bConnOK[arg1] = false;
								LOG(LL.E, "aaa handleMessage Time's up!!!! DisConn it!!!!");
								clickDisConnMask(arg1);
								LOG(LL.E, "aaa handleMessage Time's up!!!! show dialog!");
								PelmetraLib.showAlarmDialog(parent, R.string.alert, R.string.timesup);
							}
						}else if(mLive.nattEvent[arg1]==2 && !mLive.showQuotaRunOutFlag[arg1]){
							mLive.showQuotaRunOutFlag[arg1] = true;
							k.CloudRemainQuota = PelmetraLib.GetMegaByteStr(0L);
						}else if(mLive.nattEvent[arg1]==3 && !mLive.showUsingBuddyQuotaFlag[arg1]){
							mLive.showUsingBuddyQuotaFlag[arg1] = true;
						}
						break;
					case 1016:
						{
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
				// Both branches log and swallow the error, so super.handleMessage still runs.
				PelmetraLib.ELog(parent, "myMessageHandler()", e);	
			}catch(Exception e){
				PelmetraLib.ELog(parent, "myMessageHandler()", e);
			}
			super.handleMessage(msg);
		}
	};	
	
	/**
	 * This is called when a panel animation ends, passing the index and key it was started with.
	 */
	private interface AnimCallback{ public void onAminEnd(int index, int key); }
	private AnimCallback acb;
}
