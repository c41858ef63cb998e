/*
 * Runs live video and audio for a grid of device slots. Each slot either logs in straight over
 * RTSP or first opens a NATT link, for cloud and QR-code devices, and then logs in through a
 * LiveJNILib instance. Library callbacks then feed per-slot decoders, bitmaps, an audio ring,
 * snapshots and recordings. startLive must run before anything uses mLiveLib or mLiveTask. Task
 * results come back through _setTask into gotNattConnect, gotTaskLoginInfo and goNextConnect. The
 * oo, bIsCombo and iComboCh arrays are the parent activity's own, and UI work goes to the parent
 * as Messages. Slots are zero-based, while library channels are slot+1. onDestroy starts the
 * staged logout and teardown.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmetra.HwDecode.DecoderMediaCodec;
import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.playback.BitmapCacheManager;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMultiDev_Live implements TypeDefine{
	/**
	 * Static, so the long-click hint toast in setMicrophone shows only once for every instance
	 * while the class stays loaded.
	 */
	static private boolean MicrophoneDesc=true;

	private LiveViewMultiDev parent;
	private MultiDevItemOO mo;
	private LiveOO [] oo;
	/**
	 * Gets an entry in gotNattConnect for one slot per uuid. NattPolling counts down that entry,
	 * and it is set back to null when time runs out or disconnectNATT is called.
	 */
	private LiveOO [] noo;	//for NATT polling
	/**
	 * Per slot, set once a connect has been started or a NATT failure has been handled, so
	 * goNextConnect and gotNattConnect skip that slot. NattReConnect clears it before
	 * reconnecting.
	 */
	public boolean[] ConnFlag;
	/**
	 * Per slot, false while a login is pending. canGoBack refuses to leave while any slot is still
	 * false.
	 */
	public boolean [] HasLoginResponse;
	private boolean [] bIsCombo;
	/**
	 * iComboCh[devId][k] holds the device channel number of slot k when slot k shares devId's uuid
	 * and has been linked, and 0 otherwise. The library gets the table through SetMultiDevComboCh.
	 */
	private int [][] iComboCh;
	/**
	 * Per slot, marks that the one-time audio mute check in VideoStreamImage has run. Once every
	 * slot is set, the field is replaced by an empty array, which turns the check off for good.
	 */
	boolean [] MultiDevAudioMuteFlag;
	private DecimalFormat DecFormat;
	BitmapCacheManager bitmapCacheManager;
	
	//jni
	private DecoderJNILib mDecoder;
	private DecoderMediaCodec mHwDecoder;
	private LiveAudio mLiveAudio;
	private LiveMicrophone liveMicrophone;
	public LiveJNILib mLiveLib;
	private LiveViewMultiDev_LiveTask mLiveTask;
	private SetPelmetraLiteCmdTask setPelmetraLiteCmdTask;

	
	/**
	 * M_SINGLE_CH is the 1-based slot shown full screen, or 0 while a grid (cut panel) is shown.
	 * M_CUT_BASE and M_CUT_PANEL mirror the parent's grid layout and are pushed to the library in
	 * setDVRCH.
	 */
	private int ChildNo=1;
	private int M_SINGLE_CH=0;
	private int M_CUT_BASE=6;
	private int M_CUT_PANEL=61;

	/**
	 * Blocks new NATT attempts while true, and gotNattConnect clears it. RELOGIN_NATT_LOCK is held
	 * for the 250 ms between closing and reopening a link in NattReConnect.
	 */
	private boolean NATT_LOCK=false;
	private boolean RELOGIN_NATT_LOCK=false;
	private boolean NattPollingFlag=false;
	/**
	 * NATT peers opened with LoginMethod 3: the uuid for cloud devices, Org_IP otherwise.
	 * CloseNattSocket closes what is left at logout. disConnNatt and isNattConnExistAndKeep remove
	 * entries.
	 */
	private List<String> listNatt= new ArrayList<String>();
	/**
	 * 1-based library channels whose login returned 1. LiveLogoutHandler logs out each of them.
	 */
	private List<Integer> listRTSP= new ArrayList<Integer>();
	private boolean FirstAudioFlag=true;
	/**
	 * RTSP URL per slot. LiveRTSPConnect builds it and LiveLoginTask reuses it, including on
	 * relogin.
	 */
	private String [] url=new String[16];
	private boolean LogoutFlag=false;
	/**
	 * Last library status code, where 255 means none has arrived yet. LogoutLivecTask polls it:
	 * first until it leaves 255, then for -6 or -7 after Logout.
	 */
	private int mMsg=255;
	public int ManualFreeFlag=0;
	/**
	 * Frame size and stream format that each slot's bitmap was built for. VideoStreamImage
	 * compares them with the library's current values to detect a change, and resetLibBmpWidth
	 * zeroes them to force one.
	 */
	public int LibBmpWidth [] =new int [16];
	public int LibBmpHeight [] =new int [16];
	public int LibBmpFormat [] =new int [16];
	public int infoQuality [] =new int [16];
	public int infoOnlineUser [] =new int [16];
	public String infoServerTime [] =new String [16];
	private boolean AlertOverBufferSize=false;
	private boolean checkFirstMsgIsRelogin=false;
	private boolean GotAutoLogin=false;
	/**
	 * Chooses rtspProtocol 2 when true and 0 otherwise in LiveLoginTask. A relogin code (-2) sets
	 * it back to true unless an auto-login code (-9) has been seen.
	 */
	private boolean TryTcpLogin=true;
	/**
	 * Resolution name saved by SaveCurrentResolution before ePTZ turns on for an NVR channel, and
	 * sent back by setEPTZ when ePTZ turns off.
	 */
	private String NvrOrgResolution="QVGA";
	//ipcam
	public String IPCamInfo="";
	
	//===== DecoderLib =====
	private boolean [] DecoderNvrNotFirstTime=new boolean[16];
	/**
	 * While true for a slot, VideoStreamImage drops frames until the library flags an I-frame. It
	 * is set after a resize, a negative decode result, a layout change, or on the library's
	 * request.
	 */
	private boolean [] WaitForIFrame=new boolean[16];
	/**
	 * Video stream type for recordings: initDecoder sets 12 for decoder type 4 and 8 otherwise.
	 * SetLiveRecord works out its own equal value from LibBmpFormat.
	 */
	private int RecVideoStreamType=8;
	private int RecAudioStreamType=11;
	/**
	 * Count of grid snapshots still pending. Each rendered frame of a flagged slot lowers it by
	 * one, and once it drops below 1 the numbers gathered in eessStr are reported.
	 */
	private int eessNVR=0;
	public String eessStr="";
	private boolean [] snapshot_nvr_flag=new boolean[16];
    /**
     * Per-slot cloud transfer figures written by setNattTransferInfo. SysCurrentTime records when
     * the remaining time last changed.
     */
    public long [] nattCurrentRemainingTime = new long[16];
	private long [] nattCurrentRemainingQuota = new long[16];
	private long [] nattMyRemainingQuota = new long[16];
	private long [] SysCurrentTime = new long[16];
	public boolean [] showQuotaRunOutFlag=new boolean[16];
	public boolean [] showUsingBuddyQuotaFlag=new boolean[16];
    public boolean AudioMuteOn=false;
    public boolean AudioMuteForce=false;
    private boolean MicrophoneOn=false;
    private boolean MicrophoneSending=false;

	private ByteBuffer AudioByteBuf;
	private byte [][] AudioData;
	private IntBuffer intBuffer;
	public Bitmap[] bitmapNVR=new Bitmap[16];
    /**
     * Ring indexes over AudioData. AudioStream writes at audio_add_index, and handlerLiveAudio
     * plays at audio_get_index and frees the entry played before it (audio_old_index, -1 until the
     * first play). A ring entry is refilled only once it is null again, so a full ring drops
     * packets.
     */
    private int audio_add_index=0;
    private int audio_get_index=0;
    private int audio_old_index=-1;
    private boolean PlayAudioFlag=false;
    private boolean [] isPostedMsg_UnsupportImgFmt=new boolean[16];
    private boolean [] HasRtspLogined=new boolean[16];
	/**
	 * Time of the last preview saved per slot. With SnapshotCacheTime at 60000 ms, a slot caches
	 * at most one preview a minute.
	 */
	long [] captureSnapshotTime=new long[16];
	long SnapshotCacheTime=60000L;
	public int cnt=0;
	public int tmpCnt=0;

    //quick PTZ
	public LiveTouchQuickPTZ myQuickPTZ;

    /**
     * msg.what carries the zero-based slot. After the alert, a device with independent channels
     * goes back to its previous stream choice, both in its LiveOO and in the parent.
     */
    private Handler handlerAlertOverBufferSize = new Handler() {
		public void handleMessage(android.os.Message msg) {
    		PelmetraLib.showAlarmDialog(parent, R.string.alert, R.string.msg_alert_overBufferSize);
    		LiveOO o=oo[msg.what];
    		if(o.IsIndep){
    			o.HighResolution=o.PrevHighResolution;
    			parent.setBackStreamTypePrev(o.HighResolution);
    		}
		};
	};

	
	
	
	
	/**
	 * Maps the current full-screen slot, so it needs M_SINGLE_CH > 0.
	 */
	private int getRealLiveCh(){
		return getRealLiveCh(M_SINGLE_CH);
	}
	/**
	 * Maps a 1-based slot to the 1-based library channel that carries it. A combo slot returns the
	 * first slot with the same uuid, because all its channels share one login. For example, if
	 * slots 3 and 5 share a uuid, both map to 3. Non-combo slots map to themselves.
	 */
	private int getRealLiveCh(int ch){
		int devId=ch-1;
		if(bIsCombo[devId]){
			for(int i=0;i<ChildNo;i++){
				if(oo[devId].uuid.equals(oo[i].uuid)){
					return i+1;
				}
			}
		}
		return ch;
	}
	/**
	 * Only when LiveRTSPConnect reports a started connect does this mark every slot sharing the
	 * uuid as connected and record each one's channel number in iComboCh[devId].
	 */
	private void GetComboConnect(int devId){
		if(LiveRTSPConnect(devId)){
			for(int i=0;i<ChildNo;i++){
				if(oo[devId].uuid.equals(oo[i].uuid)){
					ConnFlag[i]=true;
					iComboCh[devId][i]=mo.MDO[i].chNo;
				}
			}
		}
	}
	
	/**
	 * Starts the NATT login task for one slot unless a NATT attempt is locked out or logout has
	 * begun. The result comes back through _setTask with flag 1 on success or 2 on failure.
	 */
	private void LiveNattConnect(int devId){
		if(NATT_LOCK)return;
		if(LogoutFlag)return;
		LOG(LL.V, "["+oo[devId].Title+"]["+devId+"] LiveNattConnect() ~");
		mLiveTask.GetTryNattLoginTask2(devId);
	}

	/**
	 * Clears the loading state of a slot whose NATT link failed. It marks the login as answered so
	 * canGoBack can proceed, and disables the audio buttons of the device's slots.
	 */
	private void LiveNattConnectFail(int devId){
		LOG(LL.V, "LiveNattConnectFail("+devId+")");
		parent.setHideImageViewLoading(devId);
		parent.disableChViewLoading(devId);
		HasLoginResponse[devId] = true;
		updateUoiAudioButton(devId, true);
	}

	/**
	 * For a combo slot, each slot recorded in iComboCh[devId] gets its loading image hidden and
	 * its login marked answered. The panel's loading indicator is always disabled with devId.
	 */
	private void LiveRTSPConnectFail(int devId){
		if(bIsCombo[devId]){
			LOG(LL.V, "LiveRTSPConnectFail("+devId+") is combo");
			for(int ch=0;ch<ChildNo;ch++){
				LOG(LL.D, "iComboCh[" + devId + "][" + ch + "] = " + iComboCh[devId][ch]);
				if(iComboCh[devId][ch]>0) {
					LOG(LL.I, "setHideImageViewLoading(" + ch + ")");
					parent.setHideImageViewLoading(ch);
					parent.disableChViewLoading(devId);
					HasLoginResponse[ch] = true;
				}
			}
		}else{
			LOG(LL.V, "LiveRTSPConnectFail("+devId+") is single");
			parent.setHideImageViewLoading(devId);
			parent.disableChViewLoading(devId);
			HasLoginResponse[devId]=true;
		}
		updateUoiAudioButton(devId, true);
	}
	
	/**
	 * Starts an RTSP login for one slot and returns true once it has been started, not once the
	 * login succeeds. Without cached login info, lite IPC devices fetch it by task, whose answer
	 * arrives through _setTask flag 0 or 5. Other devices parse loginInfoStr, and a missing or
	 * rejected string counts as a failure. With info present, it marks the slots that share the
	 * uuid, chooses audio, builds the URL and runs LiveLoginTask asynchronously.
	 */
	private boolean LiveRTSPConnect(int devId){
		if(LogoutFlag)return false;
		LiveOO o=oo[devId];
		if(!o.GotCacheInfo){
			LOG(LL.W, "["+o.Title+"]["+devId+"] not found, so Get Cache Login Info ~");
			if(o.isPelmetraLiteIPCFlag){
				boolean ok=mLiveTask.GetLoginInfoTask(devId);
				if(ok)ConnFlag[devId]=true;
				return ok;
			}
			String loginInfo=o.loginInfoStr;
			if(loginInfo!=null && loginInfo.length()>0){
				boolean ok=mLiveTask.ParseLogin(devId, loginInfo);
				if(ok)return true;
			}
			LiveRTSPConnectFail(devId);
			return false;
		}

		//mark every channel of the same device as connected
		for(int k=0;k<ChildNo;k++){
        	if(oo[devId].uuid.equals(oo[k].uuid)){
        		ConnFlag[k]=true;
        		iComboCh[devId][k]=mo.MDO[k].chNo;
        	}
        }
		
		LOG(LL.I, "["+o.Title+"]["+devId+"] LiveRTSPConnect() ~");
		
		// Audio is requested when the channel has audio enabled or the device supports audio mute,
		// and the device has at least one audio channel. Lite IPC devices always ask. For a combo
		// device, one linked channel meeting this rule is enough.
		boolean RtspAudio=false;
		if(bIsCombo[devId]){ //check only combo
			for(int ch=0;ch<ChildNo;ch++){
				LOG(LL.V, "["+o.Title+"]["+devId+"] iComboCh["+devId+"]["+ch+"]=" + iComboCh[devId][ch]+", o.AudioChNum="+o.AudioChNum);
				if(oo[devId].uuid.equals(oo[ch].uuid) && mo.MDO[ch].chNo>0){
					LOG(LL.D, "["+o.Title+"]["+devId+"] AudioChEnable["+(ch+1)+"]="+parent.AudioChEnable[ch+1]);
					if((parent.AudioChEnable[ch+1] || o.IsSupportAudioMute) && o.AudioChNum>0 || o.isPelmetraLiteIPCFlag){
						LOG(LL.I, "["+o.Title+"]["+devId+"] GOT AUDIO!!!!");
						RtspAudio=true;
						break;
					}
				}
			}
		}else{
			RtspAudio=(parent.AudioChEnable[devId+1] || o.IsSupportAudioMute) && o.AudioChNum>0
						|| o.isPelmetraLiteIPCFlag;
			LOG(LL.I, "["+o.Title+"]["+devId+"] AudioFlag="+RtspAudio+", AudioChEnable["+(devId+1)+"]="+parent.AudioChEnable[devId+1]+", o.IsSupportAudioMute="+o.IsSupportAudioMute+", o.AudioChNum="+o.AudioChNum);
		}
		url[devId]=PelmetraLib.getRtspUrl(o, RtspAudio, false);
		LOG(LL.V, "<<<<< Live["+o.Title+"] url="+url[devId]+" >>>>>");
		// A single LiveAudio is created on first need and shared by every slot.
		if(RtspAudio && mLiveAudio==null){
			mLiveAudio=new LiveAudio();
		}

		//Login and PlayStream
		LiveLogin(devId);
		ConnFlag[devId]=true;
		return true;
	}
	
	/**
	 * Cloud and QR-code devices reconnect through NATT, waiting first if a NATT attempt holds the
	 * lock. All others rerun LiveLoginTask with the URL already built.
	 */
	public void LiveReLogin(int devId){
		if(LogoutFlag)return;
		if(oo==null || oo.length<devId || oo[devId]==null)return;

		if(oo[devId].IsCloud || oo[devId].IsQRCode){
			if(NATT_LOCK){
				NattReConnectWait(devId);
			}else{
				NattReConnect(devId);
			}
		}else{
			PelmetraLib.executeAsyncTask(new LiveLoginTask(), new Integer[]{devId});
		}
	}
	
    /**
     * Checks again every second on the caller's looper until neither NATT lock is held, then
     * reconnects. Logout or a missing slot ends the loop.
     */
    private void NattReConnectWait(final int devId){
    	Handler handler=new Handler();
    	handler.postDelayed(new Runnable(){
			public void run(){
				if(LogoutFlag)return;
				if(oo==null || oo.length<devId || oo[devId]==null)return;
    			if(NATT_LOCK || RELOGIN_NATT_LOCK){
    				NattReConnectWait(devId);
    			}else{
    				NattReConnect(devId);
    			}
			}
    	}, 1000);
    }
	/**
	 * Closes the device's NATT link and clears ConnFlag on its slots, so gotNattConnect will
	 * connect them again. 250 ms later it releases RELOGIN_NATT_LOCK and opens a new link.
	 */
	private void NattReConnect(final int devId){
		RELOGIN_NATT_LOCK=true;
		disConnNatt(oo[devId].uuid);
		if(bIsCombo[devId]){
			for(int ch=0;ch<ChildNo;ch++){
				if(iComboCh[devId][ch]>0)ConnFlag[ch]=false;
			}
		}else{
			ConnFlag[devId]=false;
		}
		Handler handler=new Handler();
    	handler.postDelayed(new Runnable(){
			public void run(){
				RELOGIN_NATT_LOCK=false;
				if(LogoutFlag)return;
				if(oo==null || oo.length<devId || oo[devId]==null)return;
				LiveNattConnect(devId);
			}
    	}, 250);
	}
	/**
	 * Runs the login off the main thread. It is called only after url[devId] has been built.
	 */
	private void LiveLogin(int devId){
		if(LogoutFlag)return;
		PelmetraLib.executeAsyncTask(new LiveLoginTask(), new Integer[]{devId});
	}

	/**
	 * doInBackground makes the blocking library Login call. onPostExecute, on the main thread,
	 * marks the slot and its combo slots in the parent's bConnOK or reports the failure.
	 */
	private class LiveLoginTask extends AsyncTask<Integer, Integer, Integer> {
		int devId = 0;
		String paraMode = "";
		int chMode = 255;

		@Override
		protected Integer doInBackground(Integer... params) {
			devId = params[0];

			LiveOO o = oo[devId];

			Log.d("KKK", "LiveLoginTask(" + devId + ") [" + o.Title + "] o.isNVR=" + o.IsNVR);

			int serverId = PelmetraLib.getRtspServerId(o);
			int rtspProtocol = TryTcpLogin ? 2 : 0;
			// 0 when the device has no frame-rate control, 2 when the stored value is 1, and 1
			// otherwise.
			int frameRateControl = 0;
			if (o.IsSupportFrameRateControl)
				frameRateControl = o.FrameRateControlValue == 1 ? 2 : 1;
			// The login parameter string starts with a user part (the cloud user name, "guest" for
			// QR-code devices, or empty), then "&" and the frame-rate value. For example, a
			// QR-code device with value 1 gives "guest&2" before the network info is appended.
			String aboutCgiInfo = "";
			if (o.IsCloud)
				aboutCgiInfo = PelmetraLib.pref_cloud_username + "&" + frameRateControl;
			else if (o.IsQRCode)
				aboutCgiInfo = "guest" + "&" + frameRateControl;
			else
				aboutCgiInfo = "" + "&" + frameRateControl;

			String ip = aboutCgiInfo + "&" + PelmetraLib.getNetworkConnIPInfo(o);
			// The preference is in KB. For example, "512" gives 524288 bytes. A non-numeric
			// preference throws here inside the task.
			int bufferSize = Integer.parseInt(PelmetraLib.pref_stream_cache_size) * 1024;

			// chMode encodes the channel count: 4→1, 6→2, 8→3, 9→4, 12→5, 16→6. A super DVR maps
			// 36→7, 64→8 and any other count to 255. Other devices above 6 channels get 6, and
			// fewer get 0. IP cameras and lite IPC use 0, and all remaining devices use 255.
			if (o.IsIndep || o.IsSupportMultiLogin) {
				if (o.VideoChNum == 4) {
					chMode = 1;
				} else if (o.VideoChNum == 6) {
					chMode = 2;
				} else if (o.VideoChNum == 8) {
					chMode = 3;
				} else if (o.VideoChNum == 9) {
					chMode = 4;
				} else if (o.VideoChNum == 12) {
					chMode = 5;
				} else if (o.VideoChNum == 16) {
					chMode = 6;
				} else if (o.IsSuperDvr) {
					if (o.VideoChNum == 36) {
						chMode = 7;
					} else if (o.VideoChNum == 64) {
						chMode = 8;
					} else {
						chMode = 255;
					}
				} else if (o.VideoChNum > 6) {
					chMode = 6;
				} else {
					chMode = 0;
				}
			} else if (o.IsIPCam || o.isPelmetraLiteIPCFlag) {
				chMode = 0;
			} else {
				chMode = 255;
			}
			// For a combo device paraMode lists every linked channel number separated by spaces,
			// for example "1 3 4". Otherwise it holds the slot's channel number, or stays empty
			// for IP cameras or when that number is 0.
			if (bIsCombo[devId]) {
				paraMode = "";
				for (int ch=0; ch < ChildNo; ch++) {
					if (iComboCh[devId][ch] > 0) {
						paraMode += (paraMode.equals("") ? "" : " ") + iComboCh[devId][ch];
					}
				}
			} else {
				if (!o.IsIPCam) {
					//param to get video from any video channel
					int dch = parent.getChannelNo(devId);
					if (dch > 0) {
						paraMode += dch;
					}
				}
			}
			LOG("mLiveLib.Login() [" + url[devId] + "]");
			// Set back to true in onPostExecute, so canGoBack waits for this login to finish.
			HasLoginResponse[devId] = false;

			// Lite IPC devices use a fixed 10240-byte buffer and send no login parameters.
			if (o.isPelmetraLiteIPCFlag) {
				bufferSize = 10240;
				ip = "";
			}

			LOG("mLiveLib.Login -> devId=" + devId + ", o.Username=" + o.Username + ", o.Password=***" +
					", url=" + url[devId] + ", ParaMode=" + paraMode + ", ChMode=" + chMode + ", ServerId=" + serverId +
					", rtspProtocol=" + rtspProtocol + ", LoginParams=" + ip + ", cacheSize=" + bufferSize);

			// Library channels are 1-based, so slot 0 logs in as channel 1.
			int rr = mLiveLib.Login(devId + 1, o.Username, o.Password, url[devId], paraMode, chMode,
					serverId, rtspProtocol, ip, bufferSize);
			LOG("[" + o.Title + "][" + devId + "] mLiveLib.Login() ParaMode=" + paraMode + ", ChMode=" + chMode +
					", ServerId=" + serverId);
			return rr;
		}

		@Override
		protected void onPostExecute(Integer result) {
			HasLoginResponse[devId] = true;
			// Only a result of 1 counts as logged in. Any other value goes to LiveRTSPConnectFail.
			if (result == 1) { //loginOK
				parent.bConnOK[devId] = true;
				if (bIsCombo[devId]) {
					for (int ch = 0; ch < ChildNo; ch++) {
						if (iComboCh[devId][ch] > 0) {
							parent.bConnOK[ch] = true;
							HasLoginResponse[ch] = true;
						}
					}
				}
				// Stored 1-based, because LiveLogoutHandler passes it straight to Logout.
				listRTSP.add(devId + 1);
				LiveOO o = oo[devId];
				if (o.IsSupportAudioMute || o.IsIPCam || o.isPelmetraLiteIPCFlag) {
					updateUoiAudioButton(devId, false); //set false to UI flag
				}
				// Once a slot with live preview logs in, every slot of the same device, matched by
				// uniqueId or uuid, stops drawing the cached preview.
				if (parent.isSupportLivePreviewFlag[devId] && parent.isUseLivePreviewCutBase[devId]) {
					for (int i = 0; i < ChildNo; i++) {
						if (oo[i].uniqueId.equals(o.uniqueId) || oo[i].uuid.equals(o.uuid))
							parent.isUseLivePreviewCutBase[i] = false;
					}
				}
			} else {
				LiveRTSPConnectFail(devId);
			}
		}
	}

	public void GetLoginInfo(int devId) {
		LOG(LL.V, "Live GetLoginInfo("+devId+") mLiveTask.GetLoginInfoTask("+devId+")");
		mLiveTask.GetLoginInfoTask(devId);
	}

	/**
	 * initLiveTask must come first, because the connects started in initLiveLib call into
	 * mLiveTask.
	 */
	public void startLive(){
		initLiveTask();
		initLiveLib();
	}
	
    /**
     * context must be the LiveViewMultiDev activity. The arrays sized by ChildNo are new here,
     * while oo, bIsCombo and iComboCh are the parent's own arrays, so changes show on both sides.
     */
    public LiveViewMultiDev_Live(Context context){
		LOG("LiveViewMultiDev_Live create()");
        parent = (LiveViewMultiDev) context;
        mo=parent.mo;
        ChildNo=parent.ChildNo;
        oo=parent.oo;
        noo=new LiveOO[ChildNo];
        ConnFlag=new boolean[ChildNo];
        HasLoginResponse=new boolean[ChildNo];
        bIsCombo=parent.bIsCombo;
        iComboCh=parent.iComboCh;
        MultiDevAudioMuteFlag=new boolean[ChildNo];
        for(int i=0;i<ChildNo;i++) MultiDevAudioMuteFlag[i]=false;
        NATTJNILib.getInstance(parent).setLiveMode(3);

        // A single child is shown full screen as slot 1. More children start in grid mode (0).
        M_SINGLE_CH=ChildNo>1?0:1;
        M_CUT_BASE=parent.M_CUT_BASE;
        M_CUT_PANEL=parent.M_CUT_PANEL;
        
        LOG(LL.V, "LiveViewMultiDev_Live() ChildNo="+ChildNo);
        DecFormat=new DecimalFormat("00000");
        for(int i=0;i<16;i++){
        	WaitForIFrame[i]=true;
        }
        for(int i=0;i<16;i++) HasRtspLogined[i] = false;
        for(int i=0;i<16;i++) isPostedMsg_UnsupportImgFmt[i] = false;
    }

	private void LOG(LL lvl, String msg){
		PelmetraLib.LOG(lvl, "MyLive_Live", msg);
	}
	private void LOG(String msg){
		PelmetraLib.LOG(LL.D, "MyLive_Live", msg);
	}
	private void finish(){
		parent.GoFinish();
	}

	/**
	 * LogoutFlag is set first so callbacks and pending reconnects stop. The library is then told
	 * to pass everything, and the staged logout runs.
	 */
	public void onDestroy(){
		LOG(LL.I, "DDD => onDestroy()");
		LogoutFlag=true;
		NattPollingFlag=false;
		mLiveLib.SetPassAll(true);
		PelmetraLib.executeAsyncTask(new LogoutLivecTask(), new Integer[]{0});
	}
	
    /**
     * what 1 logs out each logged-in channel. Any other value does the final teardown: it closes
     * decoders (finishing recordings), exits the library, releases audio and microphone and
     * recycles bitmaps. It then either closes NATT links on a thread that finishes the activity,
     * or finishes right away when there are none.
     */
    Handler LiveLogoutHandler=new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		if(msg.what==1){
        		for(int ii=0;ii<listRTSP.size();ii++){
        			int devId=listRTSP.get(ii);
        			// listRTSP holds 1-based channels, hence url[devId-1].
        			LOG(LL.I, "mLiveLib.Logout("+devId+") ["+url[devId-1]+"] mMsg="+mMsg);
        			mLiveLib.Logout(devId, ManualFreeFlag);
        			LOG(LL.E, "mLiveLib.Logout("+devId+") ["+url[devId-1]+"] OK");
        			LOG(LL.W, "K111 => onDestroy() mMsg="+mMsg);
        		}
    		}else{
    			LOG(LL.W,"K222 => onDestroy() mMsg="+mMsg);
    			deinitDecoderAll();
    			PlayAudioFlag=false;
    			LOG("mLiveLib.Exit() ["+url+"] mMsg="+mMsg);
    			mLiveLib.Exit();
    			LOG("mLiveLib.Exit() OK");
    			intBuffer=null;
    			AudioByteBuf=null;
    			if(mLiveAudio!=null)mLiveAudio.release();
    			if(liveMicrophone!=null) {
    				liveMicrophone.stopMicRecord();
    				liveMicrophone=null;
    			}
    			for(int i=0;i<ChildNo;i++){
    				if(bitmapNVR[i]!=null){
    					LOG(LL.V, "bitmapNVR["+i+"].recycle();");
    					bitmapNVR[i].recycle();
    				}
    			}
    			bitmapNVR=null;
    			//NATT close
    			if(listNatt!=null && listNatt.size()>0){
    				CloseNattSocket();	
    			}else{
    				LiveViewMultiDev.LivingFlag=false;
    				finish();
    			}
    			System.gc();
    		}
    		super.handleMessage(msg);
    	}
    };

    /**
     * Redraws only while a single slot is shown. __ResizeImage posts to it after building a new
     * bitmap.
     */
    Handler updateMyLiveViewHandler=new Handler(){
    	@Override
		public void handleMessage(Message msg) {
    		if(M_SINGLE_CH>0){
    			parent.updateMyLiveView();
    		}
    		super.handleMessage(msg);
    	}
    };

	/**
	 * Builds the callback through which LiveViewMultiDev_LiveTask reads slots and reports results,
	 * plus the quick-PTZ callback. It must run before initLiveLib.
	 */
	private void initLiveTask(){
		LiveViewMultiDev_LiveTask.TaskCallback mCall=new LiveViewMultiDev_LiveTask.TaskCallback(){
			public LiveOO getLiveOO(int devId){
				return oo[devId];
			}
			public int getChannelNo(){
				return parent.getChannelNo(M_SINGLE_CH-1);
			}
			public int getChannelNo(int devId){
				return parent.getChannelNo(devId);
			}
			// flag says what finished: 0 login info found, 5 login info failed, 1 NATT OK, 2 NATT
			// failed, 3 NVR capability, 6 DVR capability, 7 connect the remaining slots, 8 refresh
			// PTZ buttons for a lone IP camera. Flags 0, 1, 3 and 6 first put the task's LiveOO
			// into oo[devId], which is the parent's array as well.
			public void _setTask(int devId, LiveOO o, int flag){
				switch(flag){
				case 0:
					oo[devId]=o;
					gotTaskLoginInfo(devId, false);
				break;
				case 1:
					oo[devId]=o;
					gotNattConnect(devId, false);
				break;
				case 2:
					gotNattConnect(devId, true);
				break;
				case 3:
					oo[devId]=o;
					gotNvrCapability(devId);
				break;
				case 5:
					gotTaskLoginInfo(devId, true);
				break;
				case 6:
					oo[devId]=o;
					gotDvrCapability(devId);
				break;
				case 7:
					goNextConnect();
				break;
				//parent
				case 8:
					if(ChildNo==1 && o.IsIPCam){
						parent.checkPtzControlBtns();
					}
				break;
				}
			}
			// Key 1 reports whether ePTZ is on. Key 2 reports whether the current frame is at
			// least 640x480. Key 3 shows the digital PTZ buttons and returns false. Any other key
			// returns false.
			public boolean getFlag(int key){
				switch(key){
				case 1:
					return parent.ePTZ_On;
				case 2:
					boolean r=true;
					if(mLiveLib.width<640 || mLiveLib.height<480) r=false;
					return r;
				case 3:
					parent.showDPTZ_Btns();
				break;
				}
				return false;
			}
			// Codes 101 to 104 return the hot point and panel size, code 4 returns the library's
			// profile index, and anything else returns 0.
			public int getParent(int code){
				switch(code){
				case 101:
					return parent.HotPointX;
				case 102:
					return parent.HotPointY;
				case 103:
					return parent.PanelWidth;
				case 104:
					return parent.PanelHeight;
				case 4:
					return mLiveLib.profileIndex;
				}
				return 0;
			}
			// Codes 201 and 203 update a progress display from txt, and 202 refreshes the IR
			// button. Other codes do nothing.
			public void setParent(int code, String txt){
				switch(code){
				case 201:
					parent.updateShutterLevelProgress(txt);
				break;
				case 202:
					parent.updateIRIntensityBtn();
				break;
				case 203:
					parent.updateLEDLevelProgress(txt);
				break;
				default:
				break;
				}
			}
			
			// For a combo device, returns the 1-based positions of slots that are linked, or that
			// belong to the same device with a nonzero channel. For example, slots 0 and 2 give
			// [1, 3]. For any other device it returns the slot's own 1-based channel.
			@Override
			public ArrayList<Integer> getComboChannel(int devId) {
				
				ArrayList<Integer> comboList=new ArrayList<Integer>();
				if(bIsCombo[devId]){
					int ach=1;
					for(int i=0;i<ChildNo;i++){
						
						if(iComboCh[devId][i]>0){ //while linking
							
							comboList.add(ach);
							
						}else if(oo[devId].uuid.equals(oo[i].uuid) && mo.MDO[i].chNo>0){
							
							comboList.add(ach);
							
						}
						
						ach++;
						
					}
					
				}else{
					
					comboList.add(devId+1);
					
				}
				
				return comboList;
				
			}
			
		};
		mLiveTask=new LiveViewMultiDev_LiveTask(parent, mCall);
			
		
		// for quick PTZ
		LiveTouchQuickPTZ.QPtzCallback mQPTZ = new LiveTouchQuickPTZ.QPtzCallback() {
			
			public void _SetQuickPtzTouchDownAnim(int viewX, int viewY) {
				parent.mUILib.showQuickPtzTouchDownAnim(viewX, viewY);
			}
			
			@Override
			public void _ShowPtzMoveIcon(int icon) {
				parent._ShowPtzMoveIcon(icon, true);
			}
			
			public void _SetQuickPtzZoomInMore() {
				SetPtzButton(9999, 6);
				parent.mUILib.showZoomInMore(true);
			}
			
			public void _SetQuickPtzZoomOutMore() {
				SetPtzButton(9999, 7);
				parent.mUILib.showZoomInMore(false);
			}
			
			@Override
			public void _HidePtzIconAll() {
				parent._HidePtzIconAll();
			}
			
			@Override
			public void _SetQuickPtzZoomMaxAnim(int viewX, int viewY) {
				parent.HotPointX = viewX;
				parent.HotPointY = viewY;
				parent.mUILib.showPtzZoomMaxAnim(true);
				SetPtzButton(9998, 1);
				parent.SetPtzZoomMax();
			}
		};
		// Starts on slot 0. setDVRCH points it at whichever slot becomes the full-screen one.
		myQuickPTZ = new LiveTouchQuickPTZ(oo[0], mQPTZ);
	}
	/**
	 * The first time login info arrives for a slot, the slot is marked cached, stored for preview
	 * when supported, and connected again, now taking LiveRTSPConnect's cached path. Later
	 * arrivals skip that step. With one child it also refreshes the PTZ controls and fetches NVR
	 * capability for NVR channels. Lite IPC devices without manual record lose the record button.
	 */
	private void gotTaskLoginInfo(int devId, boolean fail){
		if(fail){
			LOG(LL.W, "["+oo[devId].Title+"]["+devId+"] LiveRTSPConnectFail()");
			LiveRTSPConnectFail(devId);
		}else{
			if(!oo[devId].GotCacheInfo){
				oo[devId].GotCacheInfo=true;
				LOG(LL.D, "["+oo[devId].Title+"]["+devId+"] Got Cache Login Info!!! ~");
				if(oo[devId].isSupportLivePreviewFlag)
					LiveCacheInfo.SetCacheInfo(parent, oo[devId]);
				LiveRTSPConnect(devId);
			}
			if(ChildNo==1){
				parent.checkPtzControlBtns();
				LiveOO o=oo[M_SINGLE_CH-1];
				if(o.IsIndep || o.IsDVR_Solo || o.IsOldDvrChIndep){
					int ch=parent.getChannelNo(M_SINGLE_CH-1);
					// True for an NVR, or for a hybrid whose current channel is on the NVR side.
					// ch is 1-based, hence ch-1.
					o.IsGoNvr=o.IsNVR || o.IsHybrid && o.IsNvrCh[ch-1];
					if(o.IsGoNvr)	mLiveTask.GetNvrCapability(M_SINGLE_CH-1);
				}
				
				//hide record icon on title bar if lite IPC has no manual record.
				if(o.isPelmetraLiteIPCFlag && !o.liteipc.manual_record){
					parent.setLiveRecordEnable(false);
				}
			}else {
				//hide record icon on cut panel if lite IPC has no manual record.
				if(oo[devId].isPelmetraLiteIPCFlag && !oo[devId].liteipc.manual_record)
					parent.ManualRecordEnable[devId+1] = false;
			}
		}
	}
	/**
	 * Handles a NATT result for a device and for every slot sharing its uuid that is not yet
	 * connected. On failure each such slot is marked connected and failed. On success each one
	 * connects, the first gets its time limits and joins the polling list, and the polling thread
	 * starts once. With LoginMethod 3 the peer is kept in listNatt so logout can close it.
	 */
	private void gotNattConnect(int devId, boolean fail){
		NATT_LOCK=false;
		if(LogoutFlag)return;
		String uuid=oo[devId].uuid;
		boolean gotNatt=true;
		for(int i=0;i<ChildNo;i++){
			if(!ConnFlag[i] && uuid.equals(oo[i].uuid)){
				if(fail){
					ConnFlag[i]=true;
					LOG(LL.W, "["+oo[i].Title+"]["+i+"] LiveNattConnectFail()");
					LiveNattConnectFail(i);
				}else{
					if(bIsCombo[i]){
						if(!ConnFlag[i]){
							LOG(LL.D, "["+oo[i].Title+"]["+i+"] GetComboConnect()");
							GetComboConnect(i);
						}
					}else{
						LOG(LL.D, "["+oo[i].Title+"]["+i+"] LiveRTSPConnect()");
						LiveRTSPConnect(i);
					}
					// gotNatt limits the polling entry and time setup to the first matching slot
					// of the device.
					if(gotNatt){
						noo[i]=oo[i];
						LOG(LL.V, "["+oo[i].Title+"]["+i+"] initNattParams()");
						initNattParams(oo[i]);
						gotNatt=false;
					}
					if(!NattPollingFlag){
						NattPollingFlag=true;
						NattPolling();
					}
					LOG(LL.I, "o.NATT_CONNECT_OK_TYPE=" + oo[i].NATT_CONNECT_OK_TYPE);
				}
			}
		}
		if(!fail && oo[devId].LoginMethod==3){
			if(oo[devId].IsCloud){
				listNatt.add(uuid);
			}else{
				listNatt.add(oo[devId].Org_IP);
			}
		}
	}

	// Set up the buddy connection time limit of a cloud device
	public void initNattParams(LiveOO o) {
		if (o.IsCloud) {
			if (o.co.IsBuddy) {
				// A connct_time_each of 0 means no limit. For example, "600" gives 600, which
				// NattPolling then counts down once per tick. A non-numeric value throws here.
				o.BuddyRemainingTime = Integer.parseInt(o.co.connct_time_each);
				o.BuddyInfinityTime = !(o.BuddyRemainingTime != 0);
			}
			LOG("BuddyInfinityTime = " + o.BuddyInfinityTime + ", BuddyRemainingTime = " + o.BuddyRemainingTime);
		}
	}
	
	/**
	 * Applies a NATT transfer event to the first cloud slot whose uuid equals w. r4 0 updates the
	 * remaining time (stamping when it changed) and both quotas. r4 1 updates the time and shows
	 * the times-up toast. r4 2, once, sets the remaining quota to zero. r4 3, once, flags that
	 * buddy quota is in use.
	 */
	public void setNattTransferInfo(String w, long r1, long r2, long r3, int r4) {
		for(int i=0 ; i<ChildNo ; ++i) {
		LiveOO o = oo[i];
		if (o != null) {
			if (o.IsCloud && oo[i].co.uuid.equals(w)) {
				LOG("MSG_NATT_EVENT nattEvent=" + r4);
				if (r4 == 0) {
					if (nattCurrentRemainingTime[i] != r1) {
						SysCurrentTime[i] = System.currentTimeMillis();
						nattCurrentRemainingTime[i] = r1;
					}
					nattCurrentRemainingQuota[i] = r2;
					nattMyRemainingQuota[i] = r3;
				} else if (r4 == 1) {
					if (nattCurrentRemainingTime[i] != r1) {
						SysCurrentTime[i] = System.currentTimeMillis();
						nattCurrentRemainingTime[i] = r1;
					}
					PelmetraLib.showToastHandler(parent, 0, R.string.timesup, oo[i]);
				} else if ((r4 == 2) && !showQuotaRunOutFlag[i]) {
					showQuotaRunOutFlag[i] = true;
					oo[i].CloudRemainQuota = PelmetraLib.GetMegaByteStr(0L);
				} else if ((r4 == 3) && !showUsingBuddyQuotaFlag[i]) {
					showUsingBuddyQuotaFlag[i] = true;
				}
				break;
			}
		}
		}
	}

	/**
	 * Background thread that ticks once a second until logout or until the flag is cleared. Each
	 * tick counts down lifetimes and limited cloud time for every polled slot, and posts 1015 and
	 * disconnects when one runs out. A break ends the current pass over the slots, so later slots
	 * wait for the next tick. LiveOO fields are written from this thread.
	 */
	private void NattPolling(){
		new Thread(new Runnable(){
			public void run() {
		        try {
		        	Thread.sleep(1000);
		        	LOG("Start polling...");
		        	int tmpCnt = 0;
					while(NattPollingFlag && !LogoutFlag){
						for(int i=0;i<ChildNo;i++){
							if(noo[i]!=null){
								LiveOO o=noo[i];
								if(o.LifeTime > 0){
									// LifeTimeSeconds is seeded from LifeTime on the first tick
									// and then drops by one per tick. At 1 or below the slot is
									// disconnected and dropped from polling.
									if(o.LifeTimeSeconds==0)o.LifeTimeSeconds=(o.LifeTime==0)?86400:o.LifeTime;
									if(o.LifeTimeSeconds<=1){
										setParentMessage(1015, i);
										disConnNatt(o.uuid);
										noo[i]=null;
										break;
									}
									o.LifeTimeSeconds--;
								}

								if (o.NATT_EN) {
									// A nonzero activity-wide NATT event posts 1013 and ends this
									// pass.
									if (LiveViewMultiDev.nattEvent != 0) {
										setParentMessage(1013, i);
										break;
									}
									// For a non-buddy link of type 50, the shown time is the last
									// value the activity received minus the ticks since it
									// changed. For example, 300 left unchanged for 4 ticks shows
									// 296.
									if (!o.co.IsBuddy && o.NATT_CONNECT_OK_TYPE == 50) {
										if (o.tmpNattCurrentRemainingTime != LiveViewMultiDev.nattCurrentRemainingTime) {
											o.tmpNattCurrentRemainingTime = LiveViewMultiDev.nattCurrentRemainingTime;
											tmpCnt = 0;
										} else {
											tmpCnt++;
										}

										o.CloudRemainTime = PelmetraLib.GetTimeStr(o.tmpNattCurrentRemainingTime - tmpCnt);
									}else if (o.co.IsBuddy && !o.BuddyInfinityTime) {
										LOG(LL.I, "BuddyRemainingTime = " + o.BuddyRemainingTime);
										if (o.BuddyRemainingTime < 1) { //time's up
											LOG(LL.W, "Time's up!!!!");
											setParentMessage(1015, i);
											disConnNatt(o.uuid);
											noo[i] = null;
											break;
										} else {
											// The post-decrement shows the current value, then
											// counts it down for the next tick.
											o.CloudRemainTime = PelmetraLib.GetTimeStr(o.BuddyRemainingTime--);
										}
									}

								} else {
									// Without NATT_EN, a cloud buddy's time limit is still
									// enforced.
									if(o.IsCloud && o.co.IsBuddy && !o.BuddyInfinityTime) {
										if(o.BuddyRemainingTime < 1){ //time's up
											LOG(LL.W, "Time's up!!!!");
											setParentMessage(1015, i);
											disConnNatt(o.uuid);
											noo[i]=null;
											break;
										}else{
											o.CloudRemainTime = PelmetraLib.GetTimeStr(o.BuddyRemainingTime--);
										}
									}
								}
							}
						}
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					LOG(LL.E, e.getMessage());
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void gotDvrCapability(int devId){
		parent.checkPtzControlBtns();
	}
	/**
	 * Applies the NVR PTZ buttons only if this slot is still the full-screen one. A late answer
	 * for a slot the user has left is only logged.
	 */
	private void gotNvrCapability(int devId){
		if(M_SINGLE_CH!=0 && devId==M_SINGLE_CH-1){
			parent.setNvrPtzControlBtns(devId);
		}else{
			LOG(LL.W, "gotNvrCapability("+devId+") but now devId is "+(M_SINGLE_CH-1));
		}
	}

	/**
	 * Creates the library with the frame, audio and status callback and configures cache and
	 * layout. It then starts every slot: lite IPC directly over RTSP, and others over NATT, with
	 * one attempt per combo device. Slots that support previews also get a draw of their cached
	 * image for the current layout.
	 */
	private void initLiveLib(){
		LiveViewMultiDev.LivingFlag=true;

		LiveJNILib.Callback mCall=new LiveJNILib.Callback(){

			// Library status callback. After logout, only -6 and -7 are stored, for
			// LogoutLivecTask. A -2 arriving as the very first message is treated as -1. Codes 0
			// and -1 mark the slot and its combo slots as answered. Codes -1, -2, -3, -4 and -7
			// are forwarded to the parent with the slot.
			@Override
			public void _ShowErrorCBLog(int channel, int iMsg, int iRes) {
				LOG(LL.V, "_ShowErrorCBLog()...channel="+channel+", iMsg="+iMsg+", iRes="+iRes);
				if(LogoutFlag){
					if(iMsg==-6 || iMsg==-7){
						mMsg=iMsg;
					}else{
						LOG(LL.E, "_ShowErrorCBLog("+channel+") but LOGOUT already!");
					}
					return;
				}
				int devId=channel-1;
				
				if(!checkFirstMsgIsRelogin && iMsg==-2){
					iMsg=-1;	
				}
				checkFirstMsgIsRelogin=true;
				// While running, mMsg keeps the last code other than -7. A -7 is only stored after
				// logout has begun.
				if(iMsg!=-7)mMsg=iMsg;
				if(iMsg==0 || iMsg==-1){
					HasLoginResponse[devId]=true;
					if(bIsCombo[devId]){
						for(int i=0;i<16;i++){
							if(iComboCh[devId][i]>0)HasLoginResponse[i]=true;
						}
					}
				}

				LOG(LL.V, "showErrorCBLog " + iMsg);
				parent.mResponseCode = iRes;

				if (iMsg == 0) { //AVC_CALLBACK_LOGIN_OK
					LOG("AVC_CALLBACK_LOGIN_OK " + iMsg);
					HasRtspLogined[devId]=true;
				} else if (iMsg == -1) {
					setParentMessage(iMsg, devId);
				} else if (iMsg == -2) { //AVC_CALLBACK_RELOGIN
					if(!GotAutoLogin)TryTcpLogin=true;
					LOG(LL.I, "showErrorCBLog AVC_CALLBACK_RELOGIN (-2)");
					setParentMessage(iMsg, devId);
				} else if (iMsg==-3) {
					setParentMessage(iMsg, devId);
				}else if (iMsg==-4) {
					setParentMessage(iMsg, devId);
				}else if (iMsg==-7) {
					setParentMessage(iMsg, devId);
				}else if (iMsg==-8) {
					//ignored
				}else if (iMsg==-9) {
					GotAutoLogin=true;
					LOG(LL.I, "showErrorCBLog "+iMsg);
				}else {
					LOG(LL.V, "LLL GetErrorCB iMsg = " + iMsg + ", iResponseCode = " + iRes);
				}
			}

			@Override
			public void _AlertOverBufferSize(int devId) {
	    		LOG(LL.W, "_AlertOverBufferSize()...devId="+devId);
				// Alerts only once and only in single view. setNewStreamType rearms it 5 seconds
				// after a stream change.
				if(!AlertOverBufferSize){
					if(M_SINGLE_CH>0) handlerAlertOverBufferSize.sendEmptyMessage(M_SINGLE_CH-1);
					AlertOverBufferSize=true;
				}
			}

			@Override
			public boolean _ResizeImage(int devId, int value) {
				LOG(LL.I, "_ResizeImage devId="+devId);
				__ResizeImage(devId);
				return true;
			}

			@Override
			public void _VideoStreamImage(int devId) {
				VideoStreamImage(devId);
			}

			@Override
			public void _AudioStream(int devId) {
				AudioStream(devId);
			}

			@Override
			public void _setWaitIFrame(int devId) {
				WaitForIFrame[devId] = true;
			}

			// Returns true only once per slot, when a lite IPC sends streamFormat 3, and posts
			// 1026. An IP camera whose format differs from the slot's bitmap format posts 1027
			// each time but still returns false.
			@Override
			public boolean _isUnsupportImgFmt(int devId) {
				boolean result = false;
				LiveOO o = oo[devId];

				//lite IPC
				if (o.isPelmetraLiteIPCFlag && mLiveLib.streamFormat == 3 && !isPostedMsg_UnsupportImgFmt[devId]) {
					LOG(LL.D, "_isUnsupportImgFmt() ->  PelmetraLiteIPC_UNSUPPORT_IMAGE_FORMAT  -> devId = " + devId);
					isPostedMsg_UnsupportImgFmt[devId] = true;
					result = true;
					setParentMessage(1026, devId);
					return result;
				}

				//IPCam: only report the format change
				if (o.IsIPCam && mLiveLib.streamFormat != LibBmpFormat[devId]) {
					LOG(LL.D, "_isUnsupportImgFmt() ->  IPCam  -> devId = " + devId + ", isMJPEGFormat = " +
							(mLiveLib.streamFormat == 3) + ", mLiveLib.streamFormat = " + mLiveLib.streamFormat);
					setParentMessage(1027, devId);
				}
				return result;
			}

			@Override
			public boolean _recordCH(int channel) {
				return false;
			}

		};

		mLiveLib=new LiveJNILib(ChildNo, mCall);
		mLiveLib.InitBuffer("");
		// A non-numeric cache preference throws here, before any slot is connected.
		int cacheSize = Integer.parseInt(PelmetraLib.pref_stream_cache);
		mLiveLib.SetCache(cacheSize);

		mLiveLib.SetMultiDevSingleCh(M_SINGLE_CH);
		mLiveLib.SetMultiDevCutBase(M_CUT_BASE);
		mLiveLib.SetMultiDevCutPanel(M_CUT_PANEL);
		mLiveLib.SetMultiDevIsCombo(bIsCombo);

		if(!DeviceList.HD_MODE){
			bitmapCacheManager=new BitmapCacheManager(parent);
		}

		// uniqueIds already connecting, so the combo slots of one device share a single NATT
		// attempt. Non-combo slots always connect.
		List<String> listNattOne=new ArrayList<String>();
		for(int i=0;i<ChildNo;i++){
			boolean go=true;
			LOG(LL.I, "000 oo["+i+"].IsCloud="+oo[i].IsCloud+", .IsQRCode="+oo[i].IsQRCode+", mo="+mo.MDO[i].chNo);
			oo[i].nattTryOK=false;

			//check preview-images feature.
			if(!DeviceList.HD_MODE) {
				parent.isSupportLivePreviewFlag[i] = PelmetraLib.isSupportLivePreview(oo[i]);
			}
			// The cut panel value picks the draw handler: 41 to 44 four-way, 61 to 63 six-way, 91
			// and 92 nine-way, 161 sixteen-way.
			if(parent.isSupportLivePreviewFlag[i]) {
				parent.isUseLivePreviewCutBase[i] = true;
				parent.isLivePreviewLoadingShow[i] = false;
				if(M_SINGLE_CH>0){
					if(M_SINGLE_CH==i+1)parent.handlerDrawBitmapNvrSingleCh.sendEmptyMessage(i);
				}else if(M_CUT_PANEL>=41 && M_CUT_PANEL<=44){
					parent.handlerDrawBitmapNvr4Ch.sendEmptyMessage(i);
				}else if(M_CUT_PANEL>=61 && M_CUT_PANEL<=63){
					parent.handlerDrawBitmapNvr6Ch.sendEmptyMessage(i);
				}else if(M_CUT_PANEL==91 || M_CUT_PANEL==92){
					parent.handlerDrawBitmapNvr9Ch.sendEmptyMessage(i);
				}else if(M_CUT_PANEL==161){
					parent.handlerDrawBitmapNvr16Ch.sendEmptyMessage(i);
				}
			}
			if(oo[i].isPelmetraLiteIPCFlag){
				LiveRTSPConnect(i);
			}else {
				if (bIsCombo[i]) {
					for (int k = 0; k < listNattOne.size(); k++) {
						String uniqueId = listNattOne.get(k);
						if (oo[i].uniqueId.equals(uniqueId)) {
							go = false;
							break;
						}
					}
				}
				if (go) {
					listNattOne.add(oo[i].uniqueId);
					LiveNattConnect(i);
				}
			}
		}
		// Sent after the loop, so the combo entries filled by connects that ran synchronously
		// above are included.
		mLiveLib.SetMultiDevComboCh(iComboCh);
	}
	/**
	 * Connects every slot not yet connected. Direct devices always go, while cloud and QR-code
	 * devices go only after their NATT try has succeeded (nattTryOK).
	 */
	private void goNextConnect(){
		for(int i=0;i<ChildNo;i++){
			LOG(LL.I, "000 oo["+i+"].IsCloud="+oo[i].IsCloud+", .IsQRCode="+oo[i].IsQRCode+", mo="+mo.MDO[i].chNo);
			if(!oo[i].IsCloud && !oo[i].IsQRCode){
				if(!ConnFlag[i]){
					if(bIsCombo[i]){
						GetComboConnect(i);
					}else{
						LiveRTSPConnect(i);
					}
				}
			}else{
				if(oo[i].nattTryOK){
					if(!ConnFlag[i]){
						if(bIsCombo[i]){
							GetComboConnect(i);
						}else{
							LiveRTSPConnect(i);
						}
					}
				}
			}
		}
	}
	/**
	 * Tells whether 1-based slot ch is visible on the current cut panel, where the empty branches
	 * mark hidden slots. For example, base 6, panel 62 with 12 children hides slots below 12-5=7,
	 * so 7 to 12 show. Panel 61 shows slots 1 to 6. Base 16, any other base, or an unlisted panel
	 * shows every slot.
	 */
	private boolean chValid(int cutBase, int cutPanel, int ch){
		LOG(LL.V, "chValid: cutBase =" + cutBase + ", cutPanel =" + cutPanel + ", deviceCh = " + ch);
		switch(cutBase){
		case 4:
			if(cutPanel==41 && ch>4){ //NP
			}else if(cutPanel==42 && (ch>8 || ch<Math.min(ChildNo, 8)-3)){ //2+3
			}else if(cutPanel==43 && (ch>12 || ch<Math.min(ChildNo, 12)-3)){ //2+3+3
			}else if(cutPanel==44 && ch<ChildNo-3){ //4MP
			}else{
				return true;
			}
		break;
		case 6:
			if(cutPanel==61 && ch>6){ //NP
			}else if(cutPanel==62 && (ch>12 || ch<Math.min(ChildNo, 12)-5)){ //2+5
			}else if(cutPanel==63 && ch<ChildNo-5){ //6MP
			}else{
				return true;
			}
		break;
		case 9:
			if(cutPanel==91 && ch>9){ //NP
			}else if(cutPanel==92 && ch<ChildNo-8){ //9MP
			}else{
				return true;
			}
		break;
		default: //16
			return true;
		}
		return false;
	}
	/**
	 * Applies a layout change made by the parent. Slots leaving the single view wait for an
	 * I-frame. Going to a grid, each independent-channel device gets one request listing its
	 * visible channels. Going to single view, the chosen channel is requested with the source set
	 * by HighResolution, and other DVRs go back to their grid channel. Finally the library gets
	 * the new layout.
	 */
	public void setDVRCH(){
		LOG(LL.D, "setDVRCH() M_SINGLE_CH: from "+M_SINGLE_CH+" to "+parent.M_SINGLE_CH);
		// Going from grid to single view, every slot except the chosen one must wait for a fresh
		// I-frame.
		if(parent.M_SINGLE_CH>0 && M_SINGLE_CH==0){ //cut to single
			for(int i=0;i<ChildNo;i++){
				if(i!=parent.M_SINGLE_CH-1) WaitForIFrame[i]=true;
			}
		}else if(parent.M_SINGLE_CH>0 && parent.M_SINGLE_CH!=M_SINGLE_CH){ //from single to another single
			WaitForIFrame[M_SINGLE_CH-1]=true;
		}
		if(parent.M_SINGLE_CH==0){ //cut live
			boolean [] isReady=new boolean[ChildNo];
			for(int z=0;z<ChildNo;z++)isReady[z]=false;
			for(int ii=0;ii<ChildNo;ii++){
				if(isReady[ii])continue;
				LiveOO o=oo[ii];
				
				if(o.IsIndep){
					// For example, visible channels 1 and 3 of a non-NVR device on a sub stream
					// give "video_ch=1 3&video_source=MOBILE". If none are visible, the first
					// hidden channel is used instead.
					String text="video_ch=";
					boolean fChCheck=false;
					int fCh=0;
					int fChFirst=1;
					for(int i=ii;i<ChildNo;i++){
						if(o.uuid.equals(mo.MDO[i].uuid)){
							isReady[i]=true;
							if(chValid(parent.M_CUT_BASE, parent.M_CUT_PANEL, i+1)){
								if(fChFirst==1){
									fChFirst=0;
									text+=mo.MDO[i].chNo;
								}else{
									text+=" "+mo.MDO[i].chNo;
								}
								fChCheck=true;
							}else{
								if(fCh==0)fCh=mo.MDO[i].chNo;
							}
						}
					}
					if(!fChCheck){
						LOG(LL.D, "setDVRCH() chNo = " + (ii + 1) + ", iFirstCh = " + fCh);
						text+=fCh;
					}
					// MOBILE only for a non-NVR whose sub stream is not "Live". NVRs and "Live"
					// use PC.
					if(!o.IsNVR && !o.SubStreamResolution.equals("Live")){
						text+="&video_source=MOBILE";
					}else{
						text+="&video_source=PC";
					}
					// Sent only after the slot's library login has reported OK (code 0).
					if(text!=null && HasRtspLogined[ii])mLiveLib.SetParameter(ii+1, text);
				}else if (o.IsIPCam && o.IsIpcamProfile){
					if(HasRtspLogined[ii])mLiveLib.SetParameter(ii+1, "profile=3");
				}
			}
			M_SINGLE_CH=parent.M_SINGLE_CH;
		}else{
			if(M_SINGLE_CH!=0 && M_SINGLE_CH!=parent.M_SINGLE_CH){
				LiveOO o=oo[M_SINGLE_CH-1];
				if(o.IsIndep || o.IsDVR_Solo || o.IsOldDvrChIndep){
					parent.getChannelNo(M_SINGLE_CH-1);
				}
			}
			
			M_SINGLE_CH=parent.M_SINGLE_CH;
			LiveOO o=oo[M_SINGLE_CH-1];
			if(o.IsIndep || o.IsDVR_Solo || o.IsOldDvrChIndep){
				int ch=parent.getChannelNo(M_SINGLE_CH-1);
				o.IsGoNvr=o.IsNVR || o.IsHybrid && o.IsNvrCh[ch-1];
				if(o.IsGoNvr){ //pre-connect to GetNvrCapability()
					mLiveTask.GetNvrCapability(M_SINGLE_CH-1);
				}else if(o.hasEZum!=null && o.hasEZum.length>ch-1 && o.hasEZum[ch-1] && o.myEZum[ch-1]==null){
					// DVR capability is fetched only when this channel supports EZum and its EZum
					// data is not loaded yet.
					mLiveTask.GetDvrCapability(M_SINGLE_CH-1);
				}
				String text="video_ch="+ch;
				if(o.HighResolution.equals("Sub")){
					text+="&video_source=MOBILE";
				}else if(o.HighResolution.equals("Live")){
					text+="&video_source=PC";
				}else if(o.HighResolution.equals("Record")){
					text+="&video_source=RECORD";
				}
				if(text!=null) {
					LOG(LL.D, "Live.setDVRCH() SetParameter(" + getRealLiveCh() + ", " + text + ")");
					mLiveLib.SetParameter(getRealLiveCh(), text);
				}
				// Other DVR devices are set back to their grid channel. isReady marks every slot
				// of a device, so each device gets one SetParameter, sent on the library channel
				// that carries it.
				boolean [] isReady=new boolean[ChildNo];
				for(int z=0;z<ChildNo;z++)isReady[z]=false;
				for(int ii=0;ii<ChildNo;ii++){
					if(oo[ii].IsDVR && !oo[ii].uniqueId.equals(o.uniqueId) && !isReady[ii]){
						text="video_ch="+parent.getChannelNo(ii);
						if(oo[ii].SubStreamResolution.equals("Live")){
							text+="&video_source=PC";
						}else{
							text+="&video_source=MOBILE";
						}

						int ch0=getRealLiveCh(ii+1);
						if(HasRtspLogined[ch0-1])mLiveLib.SetParameter(ch0, text);
						for(int iii=0;iii<ChildNo;iii++){
							if(oo[iii].uniqueId.equals(oo[ii].uniqueId) && !isReady[iii]){
								isReady[iii]=true;
							}
						}
					}
				}
			}else if(o.IsIPCam){
				// For an IP camera with audio enabled on the new slot, the microphone is turned
				// off and audio is switched to this slot.
				if(parent.AudioChEnable[M_SINGLE_CH] ){
					parent.TurnOffMic();
					parent.setAudioChOn(M_SINGLE_CH);
				}
			}
			myQuickPTZ.setLiveOO(o);
		}
		M_CUT_BASE=parent.M_CUT_BASE;
		M_CUT_PANEL=parent.M_CUT_PANEL;
		LOG(LL.D, "setDVRCH()" + 
				" M_SINGLE_CH=" + M_SINGLE_CH +
				", M_CUT_BASE=" + M_CUT_BASE +
				", M_CUT_PANEL=" + M_CUT_PANEL);
		mLiveLib.SetMultiDevSingleCh(M_SINGLE_CH);
		mLiveLib.SetMultiDevCutBase(M_CUT_BASE);
		mLiveLib.SetMultiDevCutPanel(M_CUT_PANEL);
		
		if(parent.CareLiveRecord) parent.updateLiveRecordBtn();
	}
	
	/**
	 * Works only in single view. An IP camera with profiles takes resolution as a zero-based
	 * profile index in Quality. Other IP cameras change resolution. DVR and NVR channels change
	 * the stream source.
	 */
	public void setNewStreamType(String resolution, String prevresolution){
		if(M_SINGLE_CH==0)return;
		LiveOO o=oo[M_SINGLE_CH-1];
		if(o.IsIPCam && o.IsIpcamProfile){
			o.Quality=resolution;
			setNewProfile();
		}else{
			o.HighResolution=resolution;
			o.PrevHighResolution=prevresolution;
			if(o.IsIPCam){
				setNewVideoResolution();
			}else{
				setNewStreamType();
			}
		}

	}
	/**
	 * HighResolution "Live" maps to source PC, "Record" to RECORD, and anything else to MOBILE.
	 */
	private void setNewStreamType(){
		if(M_SINGLE_CH==0)return;
		LiveOO o=oo[M_SINGLE_CH-1];
		String text="video_source=MOBILE";
		if(o.HighResolution.equals("Live")){
			text="video_source=PC";
		}else if(o.HighResolution.equals("Record")){
			text="video_source=RECORD";
		}
		mLiveLib.SetParameter(getRealLiveCh(), text);
		LOG("new HighResolution = " + o.HighResolution +", SetParameter => "+text);

		// True only for a non-NVR set to "Record".
		o.IsDVR_RecordStream=o.IsNVR || !o.HighResolution.equals("Record") ? false:true;

		// Rearms the over-buffer alert 5 seconds after the change, so a new stream can raise it
		// once more.
		if(AlertOverBufferSize){ //reset buffer full message
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(5000);
						AlertOverBufferSize=false;
					} catch (Exception e) {}
				}
			}).start();
		}
	}
	
	private void setNewVideoResolution(){
		LiveOO o=oo[M_SINGLE_CH-1];
		String text="resolution="+o.HighResolution;
		mLiveLib.SetParameter(getRealLiveCh(), text);
		LOG("new HighResolution = "+o.HighResolution+", SetParameter => "+text);
	}

	private void setNewProfile(){
		LiveOO o=oo[M_SINGLE_CH-1];
		// Quality "0" becomes profile=1. The description at index profile-1 is shown when the
		// array is long enough. A non-numeric Quality throws.
		o.IpcamProfileUse=Integer.parseInt(o.Quality)+1;
		String text="profile="+o.IpcamProfileUse;
		LOG(LL.V, "new IpcamProfileUse = "+o.IpcamProfileUse+", SetParameter => "+text);
		mLiveLib.SetParameter(getRealLiveCh(), text);
		if(o.IPCamProfileDescArr!=null && o.IPCamProfileDescArr.length>=o.IpcamProfileUse){
			PelmetraLib.showToast(parent, o.IPCamProfileDescArr[o.IpcamProfileUse-1]);
		}
	}
	
	/**
	 * A stored value of 0 sends ON, and anything else sends OFF. Any exception is ignored.
	 */
	public void SetFrameRateControl(){
		try {
			LiveOO o=oo[M_SINGLE_CH-1];
			String text="FrameRateCtrl=";
			if(o.FrameRateControlValue == 0){
				text+="ON";
			} else {
				text+="OFF";
			}
			
			mLiveLib.SetParameter(getRealLiveCh(), text);
		}catch (Exception e) { }
	}
	
	/**
	 * Builds the region request for the full-screen slot. NVR channels go direct, asking ROI_VGA
	 * for Live or Record and ROI_QVGA otherwise after saving the current resolution, and restore
	 * it when ePTZ is off. Resolution-independent IP cameras ask ROI_VGA unless on QVGA, which
	 * keeps the default string, and restore HighResolution when off. Others ask ROI_MOBILE.
	 */
	public void setEPTZ(){
		LiveOO o=oo[M_SINGLE_CH-1];
		String text="&Resolution=ROI_QVGA";
		if(o.IsGoNvr){
			text="nvr_ch="+parent.getChannelNo(M_SINGLE_CH-1)+"&video_path=direct";
			if(parent.ePTZ_On){
				if(o.HighResolution.equals("Live") || o.HighResolution.equals("Record")){
					text+="&Resolution=ROI_VGA";
				}else{
					text+="&Resolution=ROI_QVGA";
				}
				SaveCurrentResolution();
			}else{
				text+="&Resolution="+NvrOrgResolution;
			}
		}else if(o.IsIpcamResolutionIndependent){
			if(parent.ePTZ_On){
				if(!o.HighResolution.equals("QVGA")){
					text="&Resolution=ROI_VGA";
				}
			}else{
				text="Resolution="+o.HighResolution;
			}
		}else{
			text="Resolution=ROI_MOBILE";
		}
		LOG(LL.D, "setEPTZ() SetParameter=> "+text);
		mLiveLib.SetParameter(getRealLiveCh(), text);
	}
	/**
	 * 640x480 maps to VGA, 1280x720 to HD720P, 1280x1024 to SXGA, and any other size is saved as
	 * QVGA.
	 */
	private void SaveCurrentResolution(){
		int w=mLiveLib.width;
		int h=mLiveLib.height;
		String res="QVGA";
		if(w==640 && h==480){
			res="VGA";
		}else if(w==1280 && h==720){
			res="HD720P";
		}else if(w==1280 && h==1024){
			res="SXGA";
		}
		LOG(LL.V, "SaveCurrentResolution => "+res);
		NvrOrgResolution=res;
	}
	
	/**
	 * Acts on the full-screen slot, M_SINGLE_CH-1.
	 */
	public void setEZumCGI(String text){
		int devId=M_SINGLE_CH-1;
		mLiveTask.SetEZumTask(devId, text);
	}

	/**
	 * Acts on the full-screen slot, M_SINGLE_CH-1. The PTZ task sends the command.
	 */
	public void SetPtzButton(int action, int time){
		int devId=M_SINGLE_CH-1;
		mLiveTask.SetPtzButtonTask(devId, action, time);
	}
	
	public void SetAlarmOutControl(){
		
	}

	/**
	 * Marks all 16 entries, not only the ChildNo slots in use.
	 */
	public void WaitForIFrame(){
		try {
			for(int i=0;i<WaitForIFrame.length;i++){
				WaitForIFrame[i]=true;
			}
		} catch (Exception e) {
			LOG(LL.E, "mLive WaitForIFrame() E="+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Tells the library which slot carries audio, then asks that slot's library channel for the
	 * parent's current audio channel number.
	 */
	public void setAudioCH(int ch){
		mLiveLib.SetMultiDevAudioCh(parent.AudioOnChannel);
		mLiveLib.SetParameter(getRealLiveCh(parent.AudioOnChannel), "audio_ch="+parent.CurrentAudioCH);
	}

	/**
	 * Runs when the library reports a new frame size. It records size and format, rebuilds the
	 * slot's decoder, forces an I-frame wait and allocates a new ARGB_8888 bitmap.
	 */
	private void __ResizeImage(int devId){
		LOG(LL.V, "Live._ResizeImage("+devId+") new size="+mLiveLib.width+"x"+mLiveLib.height+", temp-size="+LibBmpWidth[devId]+"x"+LibBmpHeight[devId]);

		int bmpHeight = mLiveLib.height;
		// A frame wider than 720 but taller than wide is kept at half height. For example,
		// 1920x2160 becomes 1920x1080.
		if(mLiveLib.width>720 && mLiveLib.width < mLiveLib.height){ //big size NVR
			bmpHeight=mLiveLib.height/2;
		}

		LibBmpWidth[devId] = mLiveLib.width;
		LibBmpHeight[devId] = bmpHeight;
		LibBmpFormat[devId] = mLiveLib.streamFormat;
		// The first resize only initialises the decoder. Later ones tear it down first.
		if(!DecoderNvrNotFirstTime[devId]){
			DecoderNvrNotFirstTime[devId]=true;
			initDecoder(devId);
		}else{
			deinitDecoder(devId);
			initDecoder(devId);
		}
		WaitForIFrame[devId]=true;
		bitmapNVR[devId]=Bitmap.createBitmap(LibBmpWidth[devId], LibBmpHeight[devId], Bitmap.Config.ARGB_8888);
		if(M_SINGLE_CH>0){
			updateMyLiveViewHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Library audio callback. The first packet sets up the player. After that, each packet is
	 * copied into the ring and playback is scheduled on handlerLiveAudio. Packets are dropped
	 * while muted, while the microphone sends, or when the ring entry is still taken.
	 */
	private void AudioStream(int devId){
		try {
			if(!mLiveAudio.isInit){
				//NVR audio uses a 4096 buffer; DVR audio uses the package size, or 8000 when it is below 800.
				int minBufferSize;
				if(oo[devId].IsNVR || oo[devId].IsHybrid){
					minBufferSize=4096;
				}else{
					// For example, a DVR package of 320 bytes uses 8000, and one of 1024 uses
					// 1024.
					minBufferSize= mLiveLib.audioLen>=800? mLiveLib.audioLen: 8000;
				}
				int iAudioSize= mLiveLib.audioLen;
				if(mLiveAudio.init(minBufferSize, iAudioSize, mLiveLib.loginChannel, mLiveLib.audioSubChannel) && !PlayAudioFlag){
					PlayAudioFlag=true;
					AudioData = new byte[mLiveAudio.AUDIO_QUEUE_SIZE][];
				}
			}else{
				//remote DVR audio package size reset.
				if(mLiveAudio.pkgSize!=0 && mLiveAudio.pkgSize!=mLiveLib.audioLen &&
				   (mLiveAudio.loginCH!=mLiveLib.loginChannel || 
				    mLiveAudio.loginCH==mLiveLib.loginChannel && mLiveAudio.subCH!=mLiveLib.audioSubChannel)){
					// A package size change together with a different login channel or audio
					// sub-channel releases the player and skips this packet.
					mLiveAudio.release();
					Thread.sleep(100);
					return;
				}
				  
			}
			if(PlayAudioFlag && !MicrophoneSending && !AudioMuteOn && AudioData[audio_add_index] == null){
				// While a recording runs (state 2), each audio packet is also written to the file.
				if(parent.LIVE_RECORD_SUPPORT && parent.LiveRec[devId]==2)SetLiveRecord(devId, false);
				// duplicate() shares the bytes but has its own position, so reading here does not
				// move the library buffer's position.
				AudioByteBuf = mLiveLib.audiostreamBuf.duplicate();
				AudioData[audio_add_index] = new byte[mLiveLib.audioLen];
				AudioByteBuf.get(AudioData[audio_add_index], 0, mLiveLib.audioLen);
				// Wraps around the ring. For example, with a queue size of 8, index 7 goes back to
				// 0.
				audio_add_index=(audio_add_index+1)%mLiveAudio.AUDIO_QUEUE_SIZE;
				
				// Playback runs on the handler's thread, not on the library callback.
				handlerLiveAudio.sendEmptyMessage(0);
			}else{
				LOG(LL.I, "Audio drop... index="+audio_add_index+", PlayAudioFlag="+PlayAudioFlag+", AudioMuteOn="+AudioMuteOn+", MicrophoneSending="+MicrophoneSending+", AudioData["+audio_add_index+"]="+AudioData[audio_add_index]);
			}
		} catch (Exception e) {
			LOG(LL.E, "AudioStream("+devId+") e="+e.toString());
			e.printStackTrace();
		}
	}
	
	private Handler handlerLiveAudio = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(PlayAudioFlag && AudioData[audio_get_index] != null){
				// The entry played before is freed only when the next one starts, so the buffer
				// being played stays referenced.
				if(audio_old_index != -1){
					AudioData[audio_old_index] = null;
				}
				audio_old_index = audio_get_index;
				audio_get_index = (audio_get_index+1) % mLiveAudio.AUDIO_QUEUE_SIZE;
				mLiveAudio.playAudio(AudioData[audio_old_index], mLiveLib.audioLen);
			}
		};
	};


	private Handler handlerTurnOffMic = new Handler(){
		public void handleMessage(android.os.Message msg) {
			setMicrophone(false);
		};
	};
	/**
	 * Posts to a handler so setMicrophone(false) runs on the thread that created it.
	 */
	public void TurnOffMic(){
		handlerTurnOffMic.sendEmptyMessage(0);
	}

	/**
	 * true means audio on, so AudioMuteOn is the opposite.
	 */
	public void setAudioToggle(boolean toggle){
		AudioMuteOn=!toggle;
	}

	/**
	 * Ignored while the microphone is sending. Turning it on starts a LiveMicrophone for the
	 * full-screen slot on its own thread. Turning it off stops the recorder and, when the mute was
	 * forced, unmutes again.
	 */
	public void setMicrophone(boolean toggle){
		try {
			if(MicrophoneSending)return;
			MicrophoneOn=toggle;
			if(toggle){
				LiveOO o=oo[M_SINGLE_CH-1];
				LOG(LL.V, "start audio recorder");
				liveMicrophone=new LiveMicrophone(2, parent, o.URI, o.LoginAuth, o.myMicShortSize, "", o);
				Thread t=new Thread(liveMicrophone);
				LOG(LL.V, "LiveMicrophone will thread.start()");
                t.start();
				LOG(LL.V, "<< START >>");
                if(MicrophoneDesc){
                	PelmetraLib.showToast(parent, R.string.msg_long_click_microphone);
                	MicrophoneDesc=false;
                }
			}else{
				LOG(LL.V, "stop audio");
                if(liveMicrophone!=null){
                	liveMicrophone.stopMicRecord();
                	liveMicrophone=null;
    				LOG(LL.V, "<< STOP >>");
                }

				if(AudioMuteForce){
					AudioMuteOn=false;
					AudioMuteForce=false;
				}
			}
		} catch (Exception e) {
		 e.printStackTrace();
		}
	}
	/**
	 * Ending a send also lifts a forced mute.
	 */
	public void setLiveMicrophoneSending(boolean ok){
		MicrophoneSending=ok;
		if(liveMicrophone!=null)liveMicrophone.setMicSending(ok);
		if(!ok && AudioMuteForce){
			AudioMuteOn=false;
			AudioMuteForce=false;
		}
	}

	/**
	 * Frame callback. It waits for an I-frame if needed, rebuilds the slot bitmap when size or
	 * format changed, and runs a one-time audio mute check. It then decodes into the decoder
	 * buffer, copies that into the bitmap and posts a draw for the current layout. Last it updates
	 * cover and loss flags, snapshots, the preview cache, device info, frame-rate state and camera
	 * info.
	 */
	private void VideoStreamImage(int devId){
		try {
			LiveOO o=oo[devId];
			if(WaitForIFrame[devId]){
				if(mLiveLib.isIFrame!=1){
					LOG(LL.I,"<<<"+devId+">>> wait for iFrame --> return!!!");
					return;
				}
                LOG(LL.I, "<<<"+devId+">>> got a iFrame!!!");
				WaitForIFrame[devId]=false;
			}
			int bmpHeight = mLiveLib.height;
			if(mLiveLib.width>720 && mLiveLib.width < mLiveLib.height){ //big size NVR
				bmpHeight=mLiveLib.height/2;
			}
			mDecoder.nOutImageWidth=mLiveLib.width;
			mDecoder.nOutImageHeight=bmpHeight;

	        // The bitmap is rebuilt here too, because the size can change without __ResizeImage
	        // having run for this slot.
	        if(LibBmpWidth[devId] != mLiveLib.width || 
			   LibBmpHeight[devId] != bmpHeight || LibBmpFormat[devId] != mLiveLib.streamFormat){
				LOG(LL.W,"xxx resize image LibBmpWidth("+devId+") size="+LibBmpWidth[devId]+"x"+LibBmpHeight[devId]);
				LOG(LL.W,"xxx resize image LiveLib("+devId+") size="+mLiveLib.width+"x"+bmpHeight);
				LibBmpWidth[devId]=mLiveLib.width;
				LibBmpHeight[devId]=bmpHeight;
				LibBmpFormat[devId]=mLiveLib.streamFormat;
				bitmapNVR[devId]=Bitmap.createBitmap(LibBmpWidth[devId], LibBmpHeight[devId], Bitmap.Config.ARGB_8888);
		    }

	        // Runs until every slot is flagged. If the parent's audio slot belongs to this device,
	        // either that slot with audio on asks for audio, or another slot of the device skips
	        // the mute and leaves flags unset. Otherwise a device that supports mute gets
	        // audio_ch=0, and every slot of the device is flagged.
	        if(MultiDevAudioMuteFlag.length>0 && !MultiDevAudioMuteFlag[devId]){
	        	boolean rtspOn=false;
	        	boolean audioMute=o.IsSupportAudioMute;
	        	boolean checkAudioMuteAll=true;
	        	if(parent.AudioOnChannel>0 && oo[parent.AudioOnChannel-1].uniqueId.equals(o.uniqueId)){
	        		for(int i=0;i<ChildNo;i++){
	        			if(!parent.mo.MDO[i].AudioEn)continue;
	            		if(parent.AudioOnChannel==devId+1){ //is on channel
		            		if(parent.AudioOnEnable){
								rtspOn=true;
								audioMute=false;
		            		}
	            		}else{ //is not on channel
	                		audioMute=false;
	                		checkAudioMuteAll=false;
	            		}
	            		break;
	        		}
	        	}
	            if(rtspOn){
	        		//OFF -> ON
        			mLiveLib.SetMultiDevAudioCh(parent.AudioOnChannel);
        			mLiveLib.SetParameter(getRealLiveCh(parent.AudioOnChannel), "audio_ch="+parent.CurrentAudioCH);
                	LOG("MultiDevAudioMute -> mLiveLib.SetParameter("+getRealLiveCh(parent.AudioOnChannel)+", audio_ch="+parent.CurrentAudioCH+"), o.URI = " + o.URI+", devId = "+devId+", parent.AudioOnChannel = "+parent.AudioOnChannel);
	        	}
	            if(audioMute){
	            	//ON -> OFF
        			mLiveLib.SetParameter(getRealLiveCh(devId+1), "audio_ch=0");
            		LOG("MultiDevAudioMute -> mLiveLib.SetParameter("+getRealLiveCh(devId+1)+", audio_ch=0), o.URI = " + o.URI + ", devId = " + devId);
	            }
	            if(checkAudioMuteAll){
	            	int isMuteAll=0;
	            	for(int i=0;i<ChildNo;i++){
		            	if(oo[i].uniqueId.equals(o.uniqueId) && !MultiDevAudioMuteFlag[i]){
		            		MultiDevAudioMuteFlag[i]=true;
		                    LOG("MultiDevAudioMute -> MultiDevAudioMuteFlag["+i+"] = true;, o.uniqueId = " + o.uniqueId + ", oo["+i+"].uniqueId = " + oo[i].uniqueId);
		            	}
						if(MultiDevAudioMuteFlag[i])	isMuteAll++;
	            	}
	            	// Once every slot is flagged, the array is emptied so the length test above
	            	// skips this block from then on.
	            	if(isMuteAll>=ChildNo){
	            		MultiDevAudioMuteFlag=new boolean[0];
	                    LOG("MultiDevAudioMute -> disable check.");
	            	}
	            }
	        }
	        
			//decoder post-process flags
			byte mode=16;
			// Post-process flags start at bit 4 (16). imageMode 1 adds bits 2 and 0. imageMode 3
			// on a non-NVR, non-multistream device adds bit 0. Bit 6 is always set. For example,
			// imageMode 1 gives 16|4|1|64 = 85.
			if(mLiveLib.imageMode==1){
				mode|=1<<2;
				mode|=1<<0;
			}else if(mLiveLib.imageMode==3 && !o.IsNVR && !o.IsMultistreamIndep)mode|=1<<0;
	        mode|=1<<6;

	        mDecoder.bPostProcess=mode;

			// 1 means a decoded frame. A negative result forces an I-frame wait, and any other
			// value just skips this frame.
			int ret = mDecoder.decoderDecode(devId, mLiveLib.bitstreamBuf, mLiveLib.buflen);
			if(ret != 1){
				LOG(LL.W, "~~~ DecoderDecode error -> "+ret + ", devId=" + devId + " buflen=" + mLiveLib.buflen + ", iFrame=" + mLiveLib.isIFrame);
				if(ret < 0) {
					WaitForIFrame[devId] = true;
				}
				return;
			}

			// Recording states 1 and 2 get the frame only after it decoded, so a recording starts
			// on a decodable I-frame.
			if(parent.LIVE_RECORD_SUPPORT && (parent.LiveRec[devId]==1 || parent.LiveRec[devId]==2)) SetLiveRecord(devId, true);

			//Decoded buffer to Bitmap
			mDecoder.bitstreamBuf.position(0);
			// The position is reset so the int view starts at the first pixel of the decoded
			// ARGB_8888 data.
			intBuffer = mDecoder.bitstreamBuf.asIntBuffer();
			bitmapNVR[devId].copyPixelsFromBuffer(intBuffer);

			// In single view only the shown slot is drawn. Frames from other slots are decoded but
			// not posted.
			if(M_SINGLE_CH>0){
				if(M_SINGLE_CH==devId+1){
			        parent.m_bmp = bitmapNVR[devId];
					parent.handlerDrawBitmapNvrSingleCh.sendEmptyMessage(devId);
				} else {
					Log.e("KKK", "DROP!!! DrawBitmapNvrSingleCh M_SINGLE_CH="+M_SINGLE_CH+", devId="+devId);
				}
			}else{
				if(M_CUT_PANEL>=41 && M_CUT_PANEL<=44){
					parent.handlerDrawBitmapNvr4Ch.sendEmptyMessage(devId);
				}else if(M_CUT_PANEL>=61 && M_CUT_PANEL<=63){
					parent.handlerDrawBitmapNvr6Ch.sendEmptyMessage(devId);
				}else if(M_CUT_PANEL==91 || M_CUT_PANEL==92){
					parent.handlerDrawBitmapNvr9Ch.sendEmptyMessage(devId);
				}else if(M_CUT_PANEL==161){
					parent.handlerDrawBitmapNvr16Ch.sendEmptyMessage(devId);
				}else{
					LOG(LL.E, "draw bitmapNVR["+devId+"] unknown M_SINGLE_CH="+M_SINGLE_CH+", M_CUT_PANEL="+M_CUT_PANEL);
				}
			}

			//cover
			parent.bVCoverNVR[devId]=(mLiveLib.coverCH>0 && (mLiveLib.coverCH>>(mLiveLib.subChannel-1) & 1)>0 && !o.SupervisorCovertUnlock);
			//vloss
			parent.bVLossNVR[devId]=(mLiveLib.vlossCH>0 && (mLiveLib.vlossCH>>(mLiveLib.subChannel-1) & 1)>0);

			//show snapshot
			if(snapshot_nvr_flag[devId]){
				// The cover and loss flags above use bit (subChannel-1) of the library masks. For
				// example, coverCH 5 with subChannel 3 marks the channel covered. A flagged slot
				// uses up one pending count whether or not a file is written.
				snapshot_nvr_flag[devId]=false;
				eessNVR--;
				if(!parent.bVCoverNVR[devId] && !parent.bVLossNVR[devId]){ //show snapshot-message when no-cover/no-vloss
					String mediaFilesDirPath = PelmetraLib.getMediaFilesDirPath(parent);
					String ch="-CH"+mLiveLib.subChannel;
					String filePath = mediaFilesDirPath + "/" + o.Title + ch + "-"+ DecFormat.format(parent.eessn)+".jpg";
					if(mDecoder.DecoderSaveJpg(devId, filePath, mDecoder.bitstreamBuf)>0){
						eessStr+=" #"+parent.eessn;
						parent.eessn++;
                        parent.settings.edit().putString("SNAPSHOT_COUNT", ""+parent.eessn).commit();
					}else{
						setParentMessage(2002, devId);
					}
				}
				// When the last pending slot is done and at least one file was saved, the parent
				// gets 2001 to report the list.
				if(eessNVR < 1 && !eessStr.equals("")) {
					setParentMessage(2001, devId);
				}
			}

			//cache a preview image at most once per SnapshotCacheTime
			if(parent.isSupportLivePreviewFlag[devId] && bitmapNVR[devId]!=null){
				// A zero time means no preview yet, so the first decoded frame is cached at once.
				if(captureSnapshotTime[devId] == 0 || System.currentTimeMillis() - captureSnapshotTime[devId] > SnapshotCacheTime) {
					captureSnapshotTime[devId] = System.currentTimeMillis();

					bitmapCacheManager.saveBitmap(mo.MDO[devId].chNo, o.uniqueId, Bitmap.createScaledBitmap(
							bitmapNVR[devId], bitmapNVR[devId].getWidth(), bitmapNVR[devId].getHeight(), false));
				}
			}

			// Filled only while the parent shows device info.
			if(parent.DevInfoFlag){
				infoQuality[devId]=mLiveLib.quality;
				infoServerTime[devId]=mLiveLib.serverTime;
				infoOnlineUser[devId]=mLiveLib.onlineUser;
				setParentMessage(1000, devId);
			}

			// The library reports the device's frame-rate control. A changed value is stored,
			// announced and written to the login cache.
			if(o.IsSupportFrameRateControl && mLiveLib.frameratectrlFlag != 0) {
				if(mLiveLib.frameratectrlValue != o.FrameRateControlValue) {
					o.FrameRateControlValue = mLiveLib.frameratectrlValue;
					setParentMessage(1024, devId);
					LiveCacheInfo.SetCacheInfo(parent, o);
				}
			}

			if(parent.SingleChShowFlag){
				setParentMessage(1002, devId);
			}

			if(!o.IsDVR){
				// A single space stands for no info, so a change from some info to none still
				// posts 1006.
				String newInfo = (mLiveLib.ipcamInfoFlag==0)? " " : mLiveLib.ipcamInfo;
				if(!newInfo.equals(IPCamInfo)){
					IPCamInfo=newInfo;
					setParentMessage(1006, devId);
				}
			}

			cnt++;
			
		} catch (RuntimeException e) {
			PelmetraLib.ELog(parent, "_VideoStreamImage()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(parent, "_VideoStreamImage()", e);
		}
	}
	/**
	 * Zeroing the stored size makes the next frame of the full-screen slot build a new bitmap.
	 */
	public void resetLibBmpWidth(){
		if(M_SINGLE_CH==0)return;
		LibBmpWidth[M_SINGLE_CH-1]=0;
		LibBmpHeight[M_SINGLE_CH-1]=0;
		LibBmpFormat[M_SINGLE_CH-1]=0;
	}

	/**
	 * Needs a decoder buffer. In a grid it flags slots for VideoStreamImage to save. In single
	 * view it saves the current bitmap unless the channel is lost, covered or still loading.
	 */
	public void setSnapshotBmp(){
		try {
			if(mDecoder==null || mDecoder.bitstreamBuf==null){
				return;
			}
	
			if(M_SINGLE_CH==0){
				// Flags the first min(M_CUT_BASE, ChildNo) slots. For example, base 4 with 6
				// children flags slots 0 to 3.
				eessNVR=Math.min(M_CUT_BASE, ChildNo);
				for(int i=0;i<eessNVR;i++){
					snapshot_nvr_flag[i]=true;
				}
				eessStr="";
			}else{
				if(parent.bVLossNVR[M_SINGLE_CH-1] || parent.bVCoverNVR[M_SINGLE_CH-1] || parent.bSingleChProgress){
					return;
				}else{
					String ch="";
					if(oo[M_SINGLE_CH-1].IsDVR) ch="-CH"+ mLiveLib.subChannel;
					String mediaFilesDirPath = PelmetraLib.getMediaFilesDirPath(parent);
					// The counter is padded to five digits, so counter 7 gives a name ending in
					// "-00007.jpg". DVRs add "-CHn" before it.
					String filePath = mediaFilesDirPath + "/" + oo[M_SINGLE_CH-1].Title +ch+ "-"+ DecFormat.format(parent.eessn)+".jpg";
					LOG(LL.V, "setSnapshotBmp fileName="+filePath);
					if(PelmetraLib.SaveImageToDevice(parent, bitmapNVR[M_SINGLE_CH-1], filePath)){
						PelmetraLib.showToast(parent, parent.getString(R.string.snapshot)+" #"+parent.eessn);
						parent.eessn++;
                        parent.settings.edit().putString("SNAPSHOT_COUNT", ""+parent.eessn).commit();
					}else{
						PelmetraLib.showToast(parent, R.string.snapshotFailed, oo[M_SINGLE_CH-1]);
					}
				}
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(parent, "setSnapshotBmp()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(parent, "setSnapshotBmp()", e);
		}
	}

	/**
	 * Drives a per-slot recording state in parent.LiveRec. State 1 opens an mp4 at the next
	 * I-frame, saves a still image and moves to 2. In state 2 each call writes a video frame
	 * (toggle true) or an audio frame (false). State 3 closes the file, returns to 0 and reports
	 * the result.
	 */
	public void SetLiveRecord(int devId, boolean toggle){
		try {
			int s;
			// Format 4 records with stream type 12 and everything else with 8, matching
			// initDecoder's choice for decoder type 4.
			if(LibBmpFormat[devId]==4){
				s=12;
			}else{
				s=8;
			}
			int ret;
			// A file can only start on an I-frame. The name joins uuid, slot and the frame's time
			// stamp.
			if(mLiveLib.isIFrame==1 && parent.LiveRec[devId]==1){
				String mediaFilesDirPath = PelmetraLib.getMediaFilesDirPath(parent);
				String fileName=mediaFilesDirPath+ "/" + oo[devId].uuid + "_"+devId + "_"+mLiveLib.videoTimeStamp+".mp4";
				ret=mDecoder.ConverterInit(devId, mLiveLib.bitstreamBuf, mLiveLib.buflen, s, RecAudioStreamType, 80, 100, fileName);
				Log.d("KKK", "REC0: Init("+devId+", "+fileName+") -> "+ret);
				if(ret==1){
					String fileName2=mediaFilesDirPath+ "/" + oo[devId].uuid + "_"+devId + "_"+mLiveLib.videoTimeStamp+".png";
					mDecoder.DecoderSaveJpg(devId, fileName2, mDecoder.bitstreamBuf);
					parent.LiveRec[devId]=2;
				}
			}
			if(parent.LiveRec[devId]==2){
				if(toggle){
					int t=mLiveLib.videoTimeStamp;
					int frameType;
					// I-frames are written with frame type 4097 and all other frames with 4098.
					if(mLiveLib.isIFrame==1){
						frameType=4097;
					}else{
						frameType=4098;
					}
					ret=mDecoder.converterWriteFrame(devId, mLiveLib.bitstreamBuf, mLiveLib.buflen, t, s, mLiveLib.width, mLiveLib.height, frameType);
					Log.v("KKK", "REC(V): Write("+devId+", buf, "+mLiveLib.buflen+", "+t+", "+s+", "+mLiveLib.width+", "+mLiveLib.height+", "+frameType+") -> "+ret);
				}else{
					int t=mLiveLib.audioTimeStamp;
					ret=mDecoder.converterWriteFrame(devId, mLiveLib.audiostreamBuf, mLiveLib.audioLen, t, RecAudioStreamType, 0, 0, 0);
					Log.i("KKK", "REC(A): Write("+devId+", buf, "+mLiveLib.audioLen+", "+t+", "+RecAudioStreamType+", 0, 0, 0) -> "+ret);
				}

			}else if(parent.LiveRec[devId]==3){
				// ConverterEnd returning 1 counts as saved for the toast shown below.
				ret=mDecoder.ConverterEnd(devId);
				parent.LiveRec[devId]=0;
				Log.d("KKK", "REC2: ConverterEnd() -> "+ret);
				if(parent.LiveRecApplyFlag){
					String msg=(ret==1)? String.format(parent.getString(R.string.save2mediaOk), 
													parent.getString(R.string.app_name) ):
										 parent.getString(R.string.saveDeviceFail);
					PelmetraLib.showToast(parent, msg);
					parent.LiveRecApplyFlag=false;
				}
				parent.updateLiveRecordBtn();
				if(parent.LiveRecEdit) parent.LiveRecordBtnShow(true);
			}
			
		} catch (Exception e) {
			Log.e("KKK", "SetLiveRecord("+devId+","+toggle+") e="+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Refuses, with a toast naming the slot, while any slot is still waiting for its login result.
	 */
	public boolean canGoBack(){
		for(int i=0;i<ChildNo;i++){
			if(!HasLoginResponse[i]){
				PelmetraLib.showToast(parent, "wait for ["+oo[i].Title+"] login response...");
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Returns whether uuid is in listNatt and removes it when found, so the logout's
	 * CloseNattSocket no longer closes that link.
	 */
	public boolean isNattConnExistAndKeep(String uuid){
		boolean need=false;
		int s=listNatt.size();
		for(int i=0;i<s;i++){
			if(uuid.equals(listNatt.get(i))){
				listNatt.remove(i);
				need=true;
				break;
			}
		}
		return need;
	}

	/**
	 * -1 or less does nothing. 0 targets the full-screen slot, and a positive value is a 1-based
	 * slot mapped to its library channel.
	 */
	public void setDeviceAudioMute(int channel){
		if(channel>-1){
		   int channelNo;
		   if(channel>0){
		     channelNo = getRealLiveCh(channel);
		   }else{
			 channelNo = getRealLiveCh();
		   }
		   LOG("setDeviceAudioMute -> channelNo = " + channelNo + ", ch = " + channel + ", oo[channelNo-1].URI = "+ oo[channelNo-1].URI + ", oo[channelNo-1].Title = "+ oo[channelNo-1].Title);
    	   mLiveLib.SetParameter(channelNo, "audio_ch=0");
		}
	}

	/**
	 * Runs on an AsyncTask. The field keeps the latest task.
	 */
	public void SetPtzPresetCommand(String cmd){
		PelmetraLib.executeAsyncTask(setPelmetraLiteCmdTask=new SetPelmetraLiteCmdTask(), new String[]{cmd});
	}

	//send the stop command count times, interval ms apart
	private void SetPelmetraLiteCmdStop(final int count, final int interval){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					for(int i=0;i<count;i++){
						Thread.sleep(interval);
						SetPtzPresetCommand("CmdId=28");
					}
				} catch (Exception e) {}
			}
		}).start();
	}
	
	
	/**
	 * doInBackground returns at once after spawning a thread. If any channel logged in, that
	 * thread waits without limit for a first library message, asks for logout, then waits up to
	 * 20×20 ms for -6 or -7, adding 200 ms unless -7 came. It then triggers the final teardown.
	 */
	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String> {
		
		@Override
		protected String doInBackground(Integer... params) {
			Thread thread=new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						if(listRTSP!=null && listRTSP.size()>0){
							// 255 means no library message yet.
							while(mMsg==255){
								Thread.sleep(10);
							}
							LiveLogoutHandler.sendEmptyMessage(1);
							int k=20;
							while(mMsg!=-6 && mMsg!=-7 && k>0){
								Thread.sleep(20);
								k--;
							}
							if(mMsg!=-7) Thread.sleep(200);
						}
						LiveLogoutHandler.sendEmptyMessage(2);
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
			});
			thread.start();
			return null;
		}
	}

	/**
	 * Maps CmdId from the parameter string to a command name, leaving it empty for unknown ids.
	 * Preset ids 39 to 41 go to PresetList and all others to setPTZCmd. Any exception returns
	 * null.
	 */
	private class SetPelmetraLiteCmdTask extends AsyncTask<String, String, String> {
		LiveOO o;
		String uriAPI="";
		String command="";
		String params0="";
		String sendCGI="setPTZCmd";
		int CmdId=-1;
		int stopCount=0;
		int stopInterval=50;

		@Override
		protected String doInBackground(String... params) {
			try {
				o=oo[M_SINGLE_CH-1];
				params0=params[0];
				CmdId=Integer.parseInt(PelmetraLib.getParameter(params0, "CmdId", "&"));
				switch(CmdId){
				case 0:
					command="zoomtele";
				break;
				case 1:
					command="zoomwide";
				break;
				case 2:
					command="FocusNearAutoOff";
				break;
				case 3:
					command="FocusFarAutoOff";
				break;
				case 24:
					command="left";
				break;
				case 25:
					command="right";
				break;
				case 26:
					command="up";
				break;
				case 27:
					command="down";
				break;
				case 28:
					command="stop";
				break;
				case 37:
					command="IrisOpenAutoOff";
				break;
				case 38:
					command="IrisCloseAutoOff";
				break;
				case 39:
					command="callpreset";
					sendCGI="PresetList";
				break;
				case 40:
					command="setpreset";
					sendCGI="PresetList";
				break;
				case 41:
					command="clearpreset";
					sendCGI="PresetList";
				break;
				default:
				break;
				}
				// StopCount n means n-1 further stop commands (CmdId 28), sent 50 ms apart once
				// the device answers 200. For example, StopCount 3 sends two more stops.
				String stop=PelmetraLib.getParameter(params0, "StopCount", "&");
				if(!stop.equals("")){
					stopCount=Integer.parseInt(stop)-1;
				}
				uriAPI="http://"+o.URI+"/"+sendCGI;
				LOG("SetPelmetraLiteCmdTask -> uriAPI = "+uriAPI+", params0 = "+params0+", command = "+command+", stopCount = "+stopCount);
				return PelmetraLib.GetHttpXMLResponse(uriAPI, PelmetraLib.doPelmetraLiteAction(o, command, params0), o);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				int code=o.iCGIRetCode;
				LOG("SetPelmetraLiteCmdTask -> iResponseCode = "+code+", strResult = "+result);
				// Follow-up stops are sent only after a 200 response and when more than zero are
				// asked for.
				if(code==200 && stopCount>0){
					SetPelmetraLiteCmdStop(stopCount, stopInterval);
				}
			} catch (Exception e) {}
		}
	}


	private void CloseNattSocket(String v){
		int r=NATTJNILib.getInstance(parent).closeNATSocketForHostName(v);
		LOG(LL.W, "mNATT.close() ["+v+"] r="+r);
	}

	/**
	 * Closes every listed NATT link on a background thread, then clears LivingFlag and finishes
	 * the activity from that thread.
	 */
	private void CloseNattSocket(){
		new Thread(new Runnable(){
    		public void run() {
    			try {
    				for(int i=0;i<listNatt.size();i++){
    					LOG(LL.W, "mNATT.close()... ");
                		CloseNattSocket(listNatt.get(i));
    				}
    				LiveViewMultiDev.LivingFlag=false;
    				finish();
    			} catch (Exception e) {
					e.getStackTrace();
				}
    		}
    	}).start();
	}
	/**
	 * Closes the link, then removes the first matching listNatt entry so logout does not close it
	 * again.
	 */
	private void disConnNatt(String uuid){
		CloseNattSocket(uuid);
		int s=listNatt.size();
		for(int i=0;i<s;i++){
			if(uuid.equals(listNatt.get(i))){
				listNatt.remove(i);
				break;
			}
		}
	}
	
	/**
	 * Does nothing before the first decoder exists. Errors are logged, not thrown.
	 */
	private void deinitDecoder(int devId){
		if(mDecoder == null)return;
		int r;
		try {
			r = mDecoder.decoderDeinit(devId);
			LOG(LL.I, "Live mDecoderLib.decoderDeinit("+devId+") -> "+r);
		} catch (Exception e){PelmetraLib.ELog(parent, "deinitDecoder("+devId+")", e);}
	}
	/**
	 * Active recordings (states 1 and 2) are forced to state 3 and closed before their decoder is
	 * torn down.
	 */
	private void deinitDecoderAll(){
		if(mDecoder == null)return;
		try {
			for(int i=0;i<ChildNo;i++){
				if(parent.LIVE_RECORD_SUPPORT && (parent.LiveRec[i]==1 || parent.LiveRec[i]==2)){
					parent.LiveRec[i]=3;
					SetLiveRecord(i, true); //will be closed.
					parent.CloseLiveRecordHandler(i);
				}
				int r=mDecoder.decoderDeinit(i);
				LOG(LL.I, "Live deinitDecoderAll() mDecoderLib.decoderDeinit("+i+") -> "+r);
			}
		} catch (RuntimeException e){PelmetraLib.ELog(parent, "deinitDecoderAll()", e);
		} catch (Exception e){PelmetraLib.ELog(parent, "deinitDecoderAll()", e);}
	}
	/**
	 * Every parent notification goes through this, with the code in what and the zero-based slot
	 * in arg1.
	 */
	private void setParentMessage(int what, int arg1){
		Message msg=new Message();
		msg.what=what;
		msg.arg1=arg1;
		parent.myMessageHandler.sendMessage(msg);
	}

	/**
	 * Maps library streamFormat to decoder type: 1→2, 2→1, 3→3, 4→4. Only formats 1 and 4 allow
	 * live recording. Any other format keeps the previous type. Returns 1 on success and 0 when an
	 * exception was logged.
	 */
	private int initDecoder(int devId){
		int r = 0;
		try {
			LiveOO o=oo[devId];
			
			// One decoder instance, fetched on first use, serves every slot through the slot
			// index.
			if(mDecoder == null) mDecoder=DecoderJNILib.getInstance(parent);
			o.IsCanLiveRecord[devId] = false;
			switch(mLiveLib.streamFormat){
				case 1:
					mDecoder.nDecoderType=2;
					o.IsCanLiveRecord[devId] = true;
				break;
				case 2:
					mDecoder.nDecoderType=1;
				break;
				case 3:
					mDecoder.nDecoderType=3;
				break;
				case 4:
					mDecoder.nDecoderType=4;
					o.IsCanLiveRecord[devId] = true;
				break;
			}

			//choose the record stream types by decoder type
			if(parent.LIVE_RECORD_SUPPORT) {
				RecVideoStreamType = mDecoder.nDecoderType == 4 ? 12 : 8;
				RecAudioStreamType = 11;
			}

			LOG(LL.V, "000 initDecoder("+devId+") mDecoder.nDecoderType = " + mDecoder.nDecoderType);
			r =  mDecoder.decoderInit(devId, mDecoder.bitstreamBuf);
			if(r==1){
				LOG(LL.V, "sin mDecoderLib.DecoderInit("+devId+") OK!!!");
			}else{
				LOG(LL.E, "sin mDecoderLib.DecoderInit("+devId+") -> " + r);
			}
		} catch (RuntimeException e){PelmetraLib.ELog(parent, "initDecoder()", e);
		} catch (Exception e){PelmetraLib.ELog(parent, "initDecoder()", e);}
		return r;
	}

	/**
	 * ch is a zero-based slot. Zeroing the remaining buddy time means polling sees no time left,
	 * and the entry is dropped from polling at once.
	 */
	public void disconnectNATT(int ch){
		LiveOO o=noo[ch];
		if(o != null){
			o.BuddyRemainingTime = 0L;  //make it time's up, then disconnect
			disConnNatt(o.uuid);
			noo[ch]=null;				
		}
	}

	/**
	 * Turns the audio buttons of every slot of this device on or off. If the active audio slot
	 * lost audio, or audio is off everywhere and this slot gained audio, the first enabled slot
	 * becomes the audio slot, or panel audio turns off when none is. Last it refreshes the
	 * single-view or grid audio buttons.
	 */
	public void updateUoiAudioButton(int devId, boolean disableUOI) {
		LiveOO o = oo[devId];
		for (int ch = 0; ch < ChildNo; ch++){
			try{
				if(oo[ch].uniqueId.equals(o.uniqueId)){
					parent.AudioChEnable[ch+1] = disableUOI ? false : true;
					LOG("LiveRTSPConnect -> ["+o.Title+"]["+devId+"] o.uniqueId = " + o.uniqueId + ", oo["+ch+"].uniqueId = " + oo[ch].uniqueId);
				}
			}catch(Exception e){}
		}
		if(parent.AudioOnEnable && disableUOI && parent.AudioOnChannel==devId+1 || !parent.AUDIO_ENABLE && !disableUOI){
			if(parent.AudioOnEnable && disableUOI && parent.AudioOnChannel==devId+1){
				// Set when the active audio slot lost audio. From then on, choosing a new audio
				// slot leaves AudioOnEnable false.
				isStopEnableAudioFlag=true;
			}
			parent.AudioOnEnable=false;
			int chCount=0;
			for(int i=1;i<=ChildNo;i++){
				if(!parent.AudioChEnable[i]){
					chCount++;
					continue;
				}
				parent.AudioOnChannel=i;
				parent.CurrentAudioCH=parent.mo.MDO[parent.AudioOnChannel-1].chNo;
				if(!isStopEnableAudioFlag) parent.AudioOnEnable=true;
				LOG("LiveRTSPConnect -> ["+o.Title+"]["+devId+"] parent.AudioOnChannel = " + parent.AudioOnChannel + ", parent.CurrentAudioCH = " + parent.CurrentAudioCH);
				break;
			}
			// With no slot left enabled, the audio panel is hidden and audio is turned off for the
			// whole activity.
			if(chCount>=ChildNo){
				parent.checkPanels(0);
				parent.setUoiAudioChPanel(false);
				parent.AUDIO_ENABLE=false;
			}else{
				if(disableUOI) {
					parent.AudioOnEnable = false;
				}else{
					parent.AUDIO_ENABLE=true;
				}
			}
		}
		//pick the first enabled audio channel only when no channel has audio on
		boolean audioEnFound=false;
		for (int ch = 0; ch < ChildNo; ch++) {
			if (parent.mo.MDO[ch].AudioEn) {
				audioEnFound=true;
				break;
			}
		}
		// Also skipped once the user has pressed the advanced audio button, so the user's choice
		// is kept.
		if(!audioEnFound && !parent.isOnClickUoiAdvAudioBtnFlag){
			parent.AudioOnEnable=false;
			for (int ch = 1; ch <= ChildNo; ch++) {
				if (parent.AudioChEnable[ch]) {
					parent.AudioOnChannel = ch;
					parent.CurrentAudioCH = parent.mo.MDO[parent.AudioOnChannel - 1].chNo;
					LOG("LiveRTSPConnect -> [" + o.Title + "][" + devId + "] parent.AudioOnChannel = " + parent.AudioOnChannel + ", parent.CurrentAudioCH = " + parent.CurrentAudioCH);
					break;
				}
			}
		}

		// Single view refreshes one button, and a grid refreshes the button set for all channels.
		if(M_SINGLE_CH!=0){
			parent.updateUoiAudioButton(0);
		}else{
			parent.displayAudioChButtonsEnable(); // set ui normally
		}
	}

	/**
	 * Set by updateUoiAudioButton. Nothing in this class clears it.
	 */
	public boolean isStopEnableAudioFlag = false;
}
