/*
 * Runs live video and audio for a grid of device slots through a native live library, a software
 * decoder and Android handlers. A slot starts with StartHdLive, whose login info comes back
 * through the helper task into gotTaskLoginInfo, then LiveRTSPConnect and LiveLoginTask log in,
 * and the native callbacks then drive VideoStreamImage, AudioStream and __ResizeImage for that
 * slot. Per-slot arrays are indexed by devId (0-based), while the native library uses devId+1 and
 * the decoder uses devId*MAX_CH+subCh, so all three numberings must stay in step. Two
 * once-a-second polling threads count down time limits while connected. Teardown runs onDestroy or
 * LogoutLivec, then LogoutLivecTask, then LiveLogoutHandler with what 1 and then what 2, and
 * finally ReleaseAllObj.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.pelmetra.HwDecode.DecoderMediaCodec;
import com.pelmetra.NATT.NATTJNILib;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewHd_Live implements TypeDefine {

	/**
	 * Loaded from SharedPreferences in the constructor; it is true when the stored value is empty
	 * or "true", and false for any other string.
	 */
	public boolean gestureFlag = true;

	/**
	 * Both overloads log under a fixed tag; the one-argument form always passes LL.D as the level.
	 */
	private void LOG(LL tag, String log) {
		PelmetraLib.LOG(tag, "MyHD_Live", log);
	}
	private void LOG(String s) {
		PelmetraLib.LOG(LL.D,"MyHD_Live",s);
	}

	/**
	 * Upper bound on sub-channels per device; it sizes the second dimension of the per-channel
	 * arrays and is the stride of decoder ids, so devId 2 with subCh 3 maps to decoder id 2*36+3 =
	 * 75.
	 */
	private static int MAX_CH = 36;
	/**
	 * Static, so the long-press hint toast in setMicrophone appears only once per process, not
	 * once per instance.
	 */
	private static boolean MicrophoneDesc = true;

	/**
	 * RTSP URL per slot, built in LiveRTSPConnect and read by LiveLoginTask when it calls Login.
	 */
	private String[] url;
	/**
	 * bConn is set when a start is requested, bConnOK when native Login returns 1, and bStandBy
	 * while a slot waits to reconnect; the frame callbacks, handlers and pollers skip a slot
	 * unless these flags show it is live.
	 */
	public boolean[] bConn, bConnOK, bStandBy;
	public boolean[] HasLoginResponse;
	public boolean[] needKeepCamFixed;
	/**
	 * 1-based slot shown full screen, with 0 meaning none; methods that act on the single view use
	 * HD_SINGLE_CH-1 as devId and return early when it is 0.
	 */
	public int HD_SINGLE_CH = 0;
	/**
	 * Kept in step with the native library by SetHdCutBase and SetHdCutPanel.
	 */
	public int HD_CUT_BASE = 16;
	public int HD_CUT_PANEL = 161;
	/**
	 * Per slot, NVR_SINGLE_CH is the selected 1-based sub-channel, or 0 for multi view.
	 * NVR_CUT_BASE is the tile count, and NVR_CUT_PANEL is the tile count times ten plus the page
	 * number; 42 is page 2 of a 4-tile layout and 161 is page 1 of 16 tiles.
	 */
	public int[] NVR_SINGLE_CH = new int[MAX_CH];
	public int[] NVR_CUT_BASE = new int[MAX_CH];
	public int[] NVR_CUT_PANEL = new int[MAX_CH];
	/**
	 * Audio sub-channel already requested per slot, 0 when none; setDVRCH and VideoStreamImage
	 * check it so they send audio_ch only when it changes.
	 */
	public int[] NVR_AUDIO_CH = new int[MAX_CH];


	/**
	 * Set from the constructor's gridNum before initLiveParams, which uses it to size every
	 * per-slot array.
	 */
	private static int HD_GRID_NUM;
	/**
	 * Size and stream format that each slot/sub-channel bitmap and decoder were last built for;
	 * VideoStreamImage rebuilds the bitmap when the stream no longer matches.
	 */
	public int[][] LibBmpWidth, LibBmpHeight, LibBmpFormat;
	/**
	 * False until a sub-channel's decoder is first created; __ResizeImage tears the decoder down
	 * before re-init only when this is true, and LiveLogoutHandler clears the slot's row.
	 */
	private boolean[][] DecoderNvrNotFirstTime;
	/**
	 * While true for a tile, frames are dropped until the library reports an I-frame, so decoding
	 * restarts from a complete picture after a channel or layout change.
	 */
	private boolean[][] WaitForIFrame;
	/**
	 * Number of successfully decoded frames still to be dropped before drawing; setDVRCH sets tile
	 * 0 to 2 when switching channel.
	 */
	private int[][] DecodeSkipCnt;
	/**
	 * Passed to the native Logout as its second argument for that slot.
	 */
	public int[] ManualFreeFlag;

	/**
	 * Copied from the library on each frame while parent.DevInfoFlag is set, then read by
	 * getQualityStr and the parent.
	 */
	public int[] infoQuality, infoOnlineUser;
	public String[] infoServerTime;

	/**
	 * Last event code from setNattTransferInfo; any nonzero value makes NattPolling post message
	 * 1013 for that slot.
	 */
	public int[] nattEvent;
	/**
	 * Remaining time and quotas last reported for each slot; SysCurrentTime records when the
	 * reported remaining time last changed.
	 */
	private long[] nattCurrentRemainingTime, nattCurrentRemainingQuota, nattMyRemainingQuota;
	private long[] SysCurrentTime;
	/**
	 * One-shot guards so the quota and buddy-quota actions in setNattTransferInfo happen once per
	 * slot.
	 */
	public boolean[] showQuotaRunOutFlag, showUsingBuddyQuotaFlag;
	/**
	 * UUIDs of devices with an open NATT socket; NattPolling walks it, disConnNatt removes one
	 * entry and CloseAllNattSocket closes all of them.
	 */
	public List<String> listNatt = new ArrayList<String>();

	/**
	 * Set by onDestroy; StartHdLive then refuses to start, callbacks only record logout codes and
	 * both polling loops exit.
	 */
	private boolean LogoutFlag = false;
	/**
	 * Set by onDestroy so that the last slot to finish logging out calls ReleaseAllObj from
	 * LiveLogoutHandler.
	 */
	private boolean ReleaseAllFlag = false;
	/**
	 * Makes the over-buffer alert fire only once; setNewStreamType clears it 5 seconds after a
	 * stream change so it can fire again.
	 */
	private boolean AlertOverBufferSize = false;
	/**
	 * Until the first callback with a code above -8 arrives, a -2 is rewritten to -1, so the very
	 * first answer is reported as a plain login failure.
	 */
	private boolean checkFirstMsgIsRelogin = false;
	/**
	 * GotAutoLogin is set by callback -9; TryTcpLogin selects UsingTCP=2 (otherwise 0) in
	 * LiveLoginTask and is set again by -2 unless GotAutoLogin is set.
	 */
	private boolean GotAutoLogin = false;
	private boolean TryTcpLogin = true;
	/**
	 * Resolution saved by SaveCurrentResolution when ePTZ turns on, and sent back by setEPTZ when
	 * it turns off.
	 */
	private String NvrOrgResolution = "QVGA";
	public String IPCamInfo = "";
	/**
	 * Stream type codes passed to the MP4 converter in SetLiveRecord; initDecoder resets them on
	 * every decoder init.
	 */
	private int RecVideoStreamType = 8;
	private int RecAudioStreamType = 11;
	/**
	 * eessn is the next snapshot number, persisted as SNAPSHOT_COUNT and printed with five digits
	 * (7 becomes 00007); eessNVR counts multi-view tiles still owed a snapshot, and eessStr
	 * gathers their " #n" labels.
	 */
	private int eessn = 1, eessNVR = 0;
	public String eessStr = "";
	/**
	 * Per tile, set by setSnapshotBmp in multi view and cleared by VideoStreamImage once that
	 * tile's next frame has been handled.
	 */
	private boolean[] snapshot_nvr_flag = new boolean[MAX_CH];

	/**
	 * While AudioMuteOn is true, AudioStream drops incoming audio; when the microphone stops,
	 * AudioMuteForce makes both flags clear together.
	 */
	public boolean AudioMuteOn = false;
	public boolean AudioMuteForce = false;
	/**
	 * While true, setMicrophone calls are ignored and incoming audio is dropped.
	 */
	private boolean MicrophoneOn = false;
	private boolean MicrophoneSending = false;
	/**
	 * Five-slot ring queue in which a non-null slot is full. AudioStream writes at audio_add_index
	 * and handlerLiveAudio reads at audio_get_index. audio_old_index is the slot played last,
	 * which is freed only on the next play; after writes to slots 0 to 4 the writer wraps to 0 and
	 * drops data until slot 0 is null again.
	 */
	private int audio_add_index = 0, audio_get_index = 0, audio_old_index = -1;
	private static final int AUDIO_QUEUE_SIZE = 5;
	private byte[][] AudioData = new byte[AUDIO_QUEUE_SIZE][];
	/**
	 * Set only when LiveAudio.init succeeds in LiveRTSPConnect; cleared by nothing shown, and both
	 * audio paths check it.
	 */
	private boolean PlayAudioFlag = false;

	public LiveViewHd parent;
	private Context mContext;
	SharedPreferences settings;
	private LiveViewHd_LiveTask mLiveTask;
	private DecoderJNILib mDecoder;
	private DecoderMediaCodec mHwDecoder;

	public LiveJNILib mLiveLib;
	private ByteBuffer AudioByteBuf;
	private IntBuffer intBuffer;
	private LiveAudio mLiveAudio;


	/**
	 * Decode target per slot and sub-channel, created in __ResizeImage or VideoStreamImage and set
	 * to null by ReleaseAllObj.
	 */
	public Bitmap[][] bitmapNVR;

	/**
	 * The arrays are built before the native library because the library is sized by HD_GRID_NUM
	 * and its callbacks index mMsg and the state flags; the preferences are read afterwards.
	 */
	public LiveViewHd_Live(Context context, LiveViewHd parent, int gridNum) {
		LOG("LiveViewHd_Live create()");
		this.mContext = context;
		this.parent = parent;
		this.HD_GRID_NUM = gridNum;
		NATTJNILib.getInstance(context).setLiveMode( 2,this.mContext);
		LOG(LL.V,"LiveViewHd_Live() create");
		mLiveTask = new LiveViewHd_LiveTask( mContext, this);

		initLiveParams();
		initLiveLib();

		//every grid gesture, SNAPSHOT
		settings = mContext.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		String lastGestureFlag = settings.getString("GESTURE_FLAG", "");
		if ("".equals(lastGestureFlag) || "true".equals(lastGestureFlag))
			gestureFlag = true;
		else
			gestureFlag = false;
		// An empty stored count leaves eessn at its default of 1; otherwise the saved string is
		// parsed as the next snapshot number.
		String eessStr = settings.getString("SNAPSHOT_COUNT", "");
		if (!eessStr.equals("")) { eessn = Integer.parseInt(eessStr); }

		// Five-digit zero padding used in snapshot file names.
		DecFormat = new DecimalFormat("00000");
	}
	private DecimalFormat DecFormat;


	/**
	 * Sizes every per-slot array by HD_GRID_NUM and every per-channel row by MAX_CH; it must run
	 * before any devId is used.
	 */
	private void initLiveParams() {
		LibBmpWidth = new int[HD_GRID_NUM][MAX_CH];
		LibBmpHeight = new int[HD_GRID_NUM][MAX_CH];
		LibBmpFormat = new int[HD_GRID_NUM][MAX_CH];
		bitmapNVR = new Bitmap[HD_GRID_NUM][MAX_CH];
		DecoderNvrNotFirstTime = new boolean[HD_GRID_NUM][MAX_CH];
		WaitForIFrame = new boolean[HD_GRID_NUM][MAX_CH];
		DecodeSkipCnt = new int[HD_GRID_NUM][MAX_CH];

		bConn = new boolean[HD_GRID_NUM];
		bConnOK = new boolean[HD_GRID_NUM];
		bStandBy = new boolean[HD_GRID_NUM];
		HasLoginResponse = new boolean[HD_GRID_NUM];
		needKeepCamFixed = new boolean[HD_GRID_NUM];

		url = new String[HD_GRID_NUM];
		mMsg = new int[HD_GRID_NUM];
		ManualFreeFlag = new int[HD_GRID_NUM];

		infoQuality = new int[HD_GRID_NUM];
		infoOnlineUser = new int[HD_GRID_NUM];
		infoServerTime = new String[HD_GRID_NUM];

		nattEvent = new int[HD_GRID_NUM];
		nattCurrentRemainingTime = new long[HD_GRID_NUM];
		nattCurrentRemainingQuota = new long[HD_GRID_NUM];
		nattMyRemainingQuota = new long[HD_GRID_NUM];
		SysCurrentTime = new long[HD_GRID_NUM];
		showQuotaRunOutFlag = new boolean[HD_GRID_NUM];
		showUsingBuddyQuotaFlag = new boolean[HD_GRID_NUM];
	}

	/**
	 * Marks the slot connecting and then requests login info. A missing device fails at once, with
	 * GetRes 0, which LiveRTSPConnectFail turns into the loginFail toast. Every other branch
	 * leaves o.GotCacheInfo false, so gotTaskLoginInfo goes on to connect rather than only
	 * refreshing the UI.
	 */
	public void StartHdLive(int devId) {
		LOG(LL.V, "Live StartHdLive("+devId+") ");
		if (LogoutFlag) return;

		bConn[devId] = true;
		bStandBy[devId] = false;

		LiveOO o = parent.getLiveOO(devId);
		if (o == null) {
			LiveRTSPConnectFail(devId,0);
			return;
		}else if (o.IsCloud || o.IsQRCode) {
			o.NATT_EN = false;
			mLiveTask.TryNattStartFlag = true;
			LOG(LL.I,"["+o.Title+"]["+devId+"] NATT, Get NATT Connect ~");
			o.nattTryOK = false;
			o.loginInfoStr = "";
			o.GotCacheInfo = false;
			GetLoginInfo(devId);
		}else if(o.GotCacheInfo){
			o.GotCacheInfo = false;
			GetLoginInfo(devId);
		}else{
			LOG(LL.W,"["+o.Title+"]["+devId+"] not found, so Get Cache Login Info ~");
			GetLoginInfo(devId);
		}
	}

	/**
	 * Starts the asynchronous fetch in the helper task; nothing is connected until
	 * gotTaskLoginInfo receives the result.
	 */
	public void GetLoginInfo( int devId) {
		mLiveTask.GetLoginInfoTask(devId);
	}

	/**
	 * Builds the callback object the native library uses to report status, resizes, video frames
	 * and audio, then creates and configures the library.
	 */
	public void initLiveLib() {
		LiveJNILib.Callback callback = new LiveJNILib.Callback(){
			@Override
			public void _ShowErrorCBLog(int devId, int iMsg, int iResponseCode){
				LOG(LL.V, "_ShowErrorCBLog()...channel="+devId+", iMsg="+iMsg+", iRes="+iResponseCode);
				int chId = devId - 1;

				// After logout starts, only -6 and -7 are stored in mMsg, since LogoutLivecTask
				// polls mMsg for exactly these values; other callbacks are dropped, except the
				// login's first answer, which LogoutLivecTask waits for before it logs out.
				if (LogoutFlag) {
					if (!(iMsg == -6 || iMsg == -7)) {
						LOG(LL.E, "_ShowErrorCBLog(" + devId + ") but LOGOUT already!");
						if (mMsg[chId] == 0xFF) mMsg[chId] = iMsg;
					}
					else {
						mMsg[chId] = iMsg;
					}
					return; //LOGOUT already!
				}
				// Before any earlier answer, -2 is treated as a login failure (-1).
				if (!checkFirstMsgIsRelogin && iMsg == -2) {
					iMsg = -1;
				}
				// Any code above -8 counts as a first answer, so later -2 codes are handled as -2.
				if(iMsg > -8) checkFirstMsgIsRelogin = true;

				// Outside logout, -7 is stored in mMsg and forwarded to the parent.
				mMsg[chId] = iMsg;
				// Codes 0 and -1 both count as a login answer, success or failure.
				if (iMsg == 0 || iMsg == -1)
					HasLoginResponse[chId] = true;

				LOG(LL.V,"showErrorCBLog " + iMsg);
				parent.mResponseCode = iResponseCode;

				// The first successful login starts the single LivePolling thread; later logins
				// only see the flag already set.
				if (iMsg == 0) {
					LOG("AVC_CALLBACK_LOGIN_OK 0");
					if(LivePollingFlag == false)
					{
						LivePollingFlag = true;
						LivePolling();
					}
				} else if (iMsg == -1) {
					setParentMessage(-1,chId,0);
				} else if (iMsg == -2) {
					// After -2 the next login uses TCP, unless an auto-login (-9) has already been
					// reported.
					if(!GotAutoLogin) TryTcpLogin = true;
					LOG(LL.I,"showErrorCBLog(" + chId + ") -2");
					setParentMessage(-2,chId,0);
				} else if (iMsg == -3) {
					setParentMessage(-3,chId,0);
				} else if (iMsg == -4) {
					setParentMessage(-4,chId,0);
				} else if (iMsg == -7) {
					setParentMessage(-7,chId,0);
				} else if (iMsg == -8) {
				} else if (iMsg == -9) {
					GotAutoLogin = true;
					LOG(LL.I,"showErrorCBLog -9");
				} else {
					LOG(LL.V,"LLL GetErrorCB iMsg = " + iMsg+", iResponseCode = "+iResponseCode);
				}
				return;
			}
			@Override
			public void _AlertOverBufferSize(int devId) {
				LOG(LL.W,"_AlertOverBufferSize()...devId="+devId);

				if (!AlertOverBufferSize) {

					if(HD_SINGLE_CH>0)handlerAlertOverBufferSize.sendEmptyMessage(HD_SINGLE_CH-1);
					AlertOverBufferSize = true;
				}
			}

			@Override
			public boolean _isUnsupportImgFmt(int devId) {
				return false;
			}
			@Override
			public boolean _recordCH(int devId) {
				return false;
			}
			@Override
			public boolean _ResizeImage(int devId, int subCh) {
				LOG(LL.I,"_ResizeImage devId="+devId);
				__ResizeImage(devId,subCh);
				return true;
			}
			@Override
			public void _VideoStreamImage(int devId) {
				VideoStreamImage(devId);
				return;
			}
			@Override
			public void _AudioStream(int devId) {
				AudioStream(devId);
				return;
			}
			@Override
			public void _setWaitIFrame(int devId) {
				return;
			}
		};

		// The library is created for HD_GRID_NUM slots of MAX_CH channels each; the cache setting
		// comes from a preference string, so a non-numeric value would throw here.
		mLiveLib = new LiveJNILib(true, callback, HD_GRID_NUM,MAX_CH);
		mLiveLib.InitBuffer("");
		int SetCache = Integer.parseInt(PelmetraLib.pref_stream_cache);
		mLiveLib.SetCache(SetCache);
	}

	/**
	 * When IsIniting is true, the login info is cached and stored in the parent; the first time it
	 * triggers the RTSP connect, and later times only refresh the single view's PTZ controls.
	 * Otherwise GetRes -1 fails the slot, logs it out and asks for relogin, and any other GetRes
	 * fails the slot with that value as the toast id.
	 */
	public void gotTaskLoginInfo(int devId, LiveOO o, boolean IsIniting, int GetRes) {
		if (IsIniting) {
			o.GotLoginInfo = true;
			// For slots flagged to keep the camera fixed, PTZ is switched off before the cache is
			// written.
			if (needKeepCamFixed[devId]) {
				new LiveOO();
				o.IsCamPTZ = false;
				LiveCacheInfo.SetCacheInfo(mContext, o);
			}else{
				LiveCacheInfo.SetCacheInfo(mContext, o);
			}
			LOG(LL.I," ========== SAVE CACHE ============");
			parent.putLiveOO(devId, o);
			if(o.GotCacheInfo==false){
				o.GotCacheInfo=true;
				LiveRTSPConnect(o, devId);
				parent.updateGridLayout(devId);
				parent.updateDeviceItem(o);
			}else{
				// UI refresh applies only when this slot is the one shown full screen.
				if (devId == HD_SINGLE_CH-1) {
					parent.updateLiveKO(o);
					if (!o.IsNVR && o.IsDVR && o.IsIndep && NVR_SINGLE_CH[devId] > 0 && parent.PtzControlShowFlag) {
						parent.UpdateDvrPtzBtns(NVR_SINGLE_CH[devId]);
					} else if (o.IsIPCam){
						parent.UpdateCamPtzBtns();
					}
				}
			}
		} else {
			if (GetRes == -1) {
				LiveRTSPConnectFail(devId,0);
				LogoutLivec(devId);
				parent.setReLogin(devId);
			} else {
				LiveRTSPConnectFail(devId,GetRes);
			}
		}
	}
	/**
	 * Applies an NVR capability result only if the slot is still full screen and still on the same
	 * sub-channel, so a late answer after the user has switched is dropped.
	 */
	public void gotNvrCapability(int devId, LiveOO o) {
		LOG(LL.V,"gotNvrCapability("+devId+", "+o.Title+") ch="+o.NvrSingleCh);
		if (HD_SINGLE_CH == 0 || devId != HD_SINGLE_CH-1) {
			LOG(LL.W,"gotNvrCapability("+devId+") but now devId is "+(HD_SINGLE_CH-1));
			return;
		}
		if (NVR_SINGLE_CH[devId] != o.NvrSingleCh) {
			LOG(LL.W,"But NVR_SINGLE_CH["+devId+"]="+NVR_SINGLE_CH[devId]+" != o.NvrSingleCh= "+o.NvrSingleCh);
			return;
		}

		LOG(LL.I,"callback parent.setNvrPtzControlBtns("+devId+", "+o.Title+") ");
		parent.setNvrPtzControlBtns(devId, o);
	}
	/**
	 * The DVR PTZ buttons update only when the answer's channel matches the current one and PTZ is
	 * showing; otherwise the buttons are rechecked for the answer's channel.
	 */
	public void gotDvrCapability(int devId, LiveOO o) {
		if (HD_SINGLE_CH == 0|| devId != HD_SINGLE_CH-1) {
			LOG(LL.W,"gotDvrCapability("+devId+") but now devId is "+(HD_SINGLE_CH-1));
			return;
		}
		if (o.NvrSingleCh == NVR_SINGLE_CH[devId] && parent.PtzControlShowFlag) {
			parent.UpdateDvrPtzBtns(o.NvrSingleCh);
		}else{
			parent.checkPtzControlBtns(o.NvrSingleCh);
		}
	}

	/**
	 * True only when both dimensions reach VGA; 1280x720 gives true and 640x360 gives false.
	 */
	public boolean showVGA() {
		if (mLiveLib.width >= 640 && mLiveLib.height >= 480)
			return true;
		else
			return false;
	}



	/**
	 * For buddy cloud devices the per-connection time string is parsed, and 0 means no time limit.
	 * The slot's event is cleared, and the NATT polling thread is started if it is not already
	 * running.
	 */
	public LiveOO initNattParams(LiveOO o, int devId) {
		if (o.IsCloud && o.co.IsBuddy) {
			o.BuddyRemainingTime = Integer.parseInt(o.co.connct_time_each);
			o.BuddyInfinityTime = (o.BuddyRemainingTime == 0);
		}
		nattEvent[devId] = 0;

		if(NattPollingFlag == false){
			NattPollingFlag = true;
			NattPolling();
		}
		return o;
	}

	/**
	 * Guards ensure at most one thread per polling loop; onDestroy clears both to stop them.
	 */
	private boolean NattPollingFlag = false;
	private boolean LivePollingFlag = false;

	/**
	 * Maps the uuid to a slot and ignores slots that are not connected or are on standby. Event 0
	 * refreshes the counters, stamping SysCurrentTime only when the remaining time changes. Event
	 * 1 shows a toast, event 2 zeroes the shown quota once, and event 3 sets its flag once.
	 */
	public void setNattTransferInfo(String myuuid, long nCurrentRemainingTime, long nCurrentRemainingQuota, long nMyRemainingQuota, int Event) {
		LOG(LL.I,"Live.setNattTransferInfo nCurrentRemainingTime="+nCurrentRemainingTime+", nCurrentRemainingQuota="+nCurrentRemainingQuota+", Event="+Event);
		int devId = parent.getDeviceId(myuuid);
		if (devId < 0) return;
		if (bConnOK[devId]==false || bStandBy[devId]) return;

		LiveOO o = parent.getLiveOO(devId);
		if (o == null) return;
		LOG("Live.setNattTransferInfo nattEvent="+Event);
		nattEvent[devId] = Event;
		if (Event == 0) {
			if (nattCurrentRemainingTime[devId] != nCurrentRemainingTime) {
				SysCurrentTime[devId] = System.currentTimeMillis();
				nattCurrentRemainingTime[devId] = nCurrentRemainingTime;
			}
			nattCurrentRemainingQuota[devId] = nCurrentRemainingQuota;
			nattMyRemainingQuota[devId] = nMyRemainingQuota;
		} else if (Event == 1) {
			PelmetraLib.showToastHandler(mContext, 0, R.string.timesup, o);
		} else if (Event == 2) {
			if (!showQuotaRunOutFlag[devId]) {
				showQuotaRunOutFlag[devId] = true;
				o.CloudRemainQuota = PelmetraLib.GetMegaByteStr(0L);
			}
		} else if (Event == 3) {
			if (!showUsingBuddyQuotaFlag[devId]) {
				showUsingBuddyQuotaFlag[devId] = true;
			}
		}
	}

	/**
	 * Every second, for each NATT device still connected: a pending event posts 1013 and ends that
	 * pass. Type-50 connections count down locally from the last reported time, so a report of 600
	 * unchanged for three ticks shows 597. Buddy devices with a limit tick down, and at zero they
	 * post 1015, close NATT and end the pass. Any exception ends the thread.
	 */
	private void NattPolling(){
		new Thread(new Runnable()
		{
			public void run()
			{
				LiveOO o;
				int devId;
				try
				{
					Thread.sleep(1000);
					int count = 0;
					while(NattPollingFlag && !LogoutFlag)
					{
						for (int idx=0; idx < listNatt.size();idx++) {
							devId = parent.getDeviceId(listNatt.get(idx));
							if (devId < 0) continue;
							if (bConnOK[devId]==false || bStandBy[devId]) continue;

							o = parent.getLiveOO(devId);
							if (o == null) continue;

							if (nattEvent[devId] != 0)
							{
								setParentMessage(1013,devId,0);
								break;
							}
							if (o.NATT_CONNECT_OK_TYPE == 50) {
								if(o.tmpNattCurrentRemainingTime != nattCurrentRemainingTime[devId])
								{
									o.tmpNattCurrentRemainingTime = nattCurrentRemainingTime[devId];
									count = 0;
								}
								else
								{
									count++;
								}
								o.CloudRemainTime = PelmetraLib.GetTimeStr(o.tmpNattCurrentRemainingTime - count);
							} else if (o.co.IsBuddy && (!o.BuddyInfinityTime)) {
								LOG(LL.I,"BuddyRemainingTime = " + o.BuddyRemainingTime);
								if (o.BuddyRemainingTime > 0) {
									o.CloudRemainTime = PelmetraLib.GetTimeStr(o.BuddyRemainingTime--);
								} else {
									LOG(LL.W,"xxx Time's up!!!! o.BuddyRemainingTime="+o.BuddyRemainingTime+", o.BuddyInfinityTime="+o.BuddyInfinityTime);
									setParentMessage(1015, devId, 0);
									disConnNatt(o.uuid);
									break;
								}
							}
						}
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					LOG(LL.E,e.getMessage());
					e.printStackTrace();
				}


			}
		}).start();
	}

	/**
	 * Every second, for each connected slot, it counts down the LifeTime limit and the buddy
	 * limit. With LifeTime 3, the first tick loads 3 and drops it to 2, the second drops it to 1,
	 * and the third sets 0, posts 1015 and closes NATT if it is enabled. If the slot stays
	 * connected, the next tick reloads the count from LifeTime.
	 */
	private void LivePolling(){
		new Thread(new Runnable()
		{
			public void run()
			{
				LiveOO o;
				try
				{
					Thread.sleep(1000);
					LOG(LL.V,"Start Live polling...");
					while(LivePollingFlag && !LogoutFlag)
					{
						for (int devId=0; devId < bConnOK.length;devId++) {
							if (bConnOK[devId]==false) continue;
							o = parent.getLiveOO(devId);
							if (o == null) continue;

							if (o.LifeTime > 0) {
								if (o.LifeTimeSeconds == 0) o.LifeTimeSeconds = (o.LifeTime==0) ? 24*60*60:o.LifeTime;

								if (o.LifeTimeSeconds > 1) o.LifeTimeSeconds--;
								else {
									o.LifeTimeSeconds = 0;
									LOG(LL.W,"qqq Time's up!!!! o.LifeTimeSeconds=0 o.NATT_EN="+o.NATT_EN);
									setParentMessage(1015, devId, 0);
									if (o.NATT_EN) disConnNatt(o.uuid);
									break;
								}
							}

							//Buddy time up
							if (o.IsCloud && o.co.IsBuddy && (!o.BuddyInfinityTime)) {
								LOG(LL.I,"BuddyRemainingTime = " + o.BuddyRemainingTime);
								if (o.BuddyRemainingTime > 0) {
									o.CloudRemainTime = PelmetraLib.GetTimeStr(o.BuddyRemainingTime--);
								} else {
									LOG(LL.W,"aaa Time's up!!!! o.BuddyRemainingTime="+o.BuddyRemainingTime);
									setParentMessage(1015, devId, 0);
									break;
								}
							}
						}
						Thread.sleep(1000);
					}
				} catch (Exception e) {
					LOG(LL.E,e.getMessage());
					e.printStackTrace();
				}


			}
		}).start();
	}


	/**
	 * GetRes 0 becomes the generic loginFail toast, R.string.empty suppresses the toast, and any
	 * other value is shown as a string resource. The slot is then marked disconnected and removed
	 * from the grid.
	 */
	public void LiveRTSPConnectFail(int devId,int GetRes) {
		LOG(LL.W,"LiveRTSPConnectFail("+devId+")");

		if (GetRes == 0)
			GetRes = R.string.loginFail;
		else if (GetRes == R.string.empty)
			GetRes = 0;

		if (GetRes != 0)
			PelmetraLib.showToast(mContext, GetRes, parent.getLiveOO(devId));

		bConn[devId] = false;
		bConnOK[devId] = false;
		resetGridPanel(devId);
	}


	/**
	 * Keeps the device in its slot but marks it standby and resets its layout, then refreshes the
	 * image views after a delay of 1200*(tmpReset+2) ms. The first pending refresh waits 2400 ms,
	 * and a second one raised while the first is pending waits 3600 ms.
	 */
	public void LiveStandByReLogin(int devId) {//RECONN
		LOG(LL.W,"LiveStandByReLogin("+devId+")");
		LiveOO o = parent.getLiveOO(devId);
		if (o != null) {
			PelmetraLib.showAlarmDialog(mContext, o.Title, mContext.getString(R.string.connect_error_text));

			bStandBy[devId] = true;
			initGridPanel(devId);
			resetAllImageViewHandler.sendEmptyMessageDelayed( devId, 1200*(tmpReset++ + 2));
		}else{
			LOG(LL.E,"LiveStandByReLogin("+devId+") But o==null -> resetGrid");
			bConn[devId] = false;
			resetGridPanel(devId);
		}
	}

	/**
	 * Number of pending delayed refreshes; incremented when one is scheduled and decremented when
	 * the handler runs, so overlapping reconnects are staggered.
	 */
	int tmpReset = 0;
	private Handler resetAllImageViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			tmpReset--;
			parent.mUI.ResetAllImageView(msg.what);
		}
	};

	/**
	 * Unlike initGridPanel, this also removes the device from the grid.
	 */
	public void resetGridPanel(int devId) {
		initGridPanel(devId);
		parent.removeGridOO(devId);
	}

	/**
	 * Returns the slot to a one-tile layout with no selected or audio channel and stops its
	 * loading indicator.
	 */
	private void initGridPanel(int devId) {
		NVR_SINGLE_CH[devId] = 0;
		NVR_AUDIO_CH[devId] = 0;
		NVR_CUT_BASE[devId] = 1;
		NVR_CUT_PANEL[devId] = 0;
		parent.mUI.SetGridLoading( devId, false);
		parent.updateGridLayout(devId);
	}



	/**
	 * Non-independent devices count as one channel. The layout is 1 tile (panel 0, single channel
	 * 1) for one channel, otherwise 4/41 for up to 4, 9/91 for 8 or 9, 12/121 for 12 and 16/161
	 * for anything else; a 6-channel device therefore starts at 16/161.
	 */
	public void LiveRTSPConnect(LiveOO o, int devId) {
		LOG(LL.I,"["+o.Title+"]["+devId+"] LiveRTSPConnect() ~");

		int chNum = (o.IsIndep) ? o.VideoChNum:1;
		NVR_SINGLE_CH[devId] = (chNum == 1) ? 1:0;

		NVR_CUT_BASE[devId] = (chNum == 1) ? 1:((chNum <= 4) ? 4:((chNum == 8 || chNum == 9) ? 9:((chNum == 12) ? 12:16)));
		NVR_CUT_PANEL[devId] = (chNum == 1) ? 0:((chNum <= 4) ? 41:((chNum == 8 || chNum == 9) ? 91:((chNum == 12) ? 121:161)));
		parent.updateGridLayout(devId);

		boolean bAudioEnable = (o.AudioEnable.equals("true") && (o.AudioChNum > 0)) ? true:false;
		url[devId] = PelmetraLib.getRtspUrl(o,bAudioEnable,false);
		LOG(LL.V,"<<<<< Live["+o.Title+"] url="+url[devId]+" >>>>>");

		// audio
		if (bAudioEnable) {
			if (mLiveAudio == null) {
				mLiveAudio = new LiveAudio();
				if (mLiveAudio.init(0, 0, 0, 0)) {
					PlayAudioFlag = true;
				}
			}
		}

		// LiveLoginTask will showChTitle
		PelmetraLib.executeAsyncTask(new LiveLoginTask(), new Integer[]{devId});
	}

	/**
	 * Logs in on a background thread and applies the result on the UI thread in onPostExecute; the
	 * native result 1 means success.
	 */
	private class LiveLoginTask extends AsyncTask<Integer, Integer, Integer> {
		int devId = 0;
		LiveOO o = null;
		protected Integer doInBackground(Integer... args) {
			devId = args[0];
			o  = parent.getLiveOO(devId);

			if (o == null) return -1;
			LOG(LL.V,"LiveLoginTask("+devId+") ["+o.Title+"] o.isNVR="+o.IsNVR);
			String ParaMode="";
			int ChMode = 255;
			// ParaMode lists the sub-channels to stream and ChMode picks the native layout mode.
			// Counts 2 and 4 give mode 1, 6 gives 2, 8 gives 3, 9 gives 4, 12 gives 5 and 16 gives
			// 6. Other counts give 7 on super DVRs, an empty list with mode 0 up to 6 channels,
			// and 16 channels with mode 6 above that. Devices that are neither independent nor IP
			// cameras keep 255 and an empty list.
			if (o.IsIndep) {
				if (o.VideoChNum == 2) {
					ParaMode = "1 2";
					ChMode = 1;
				} else if (o.VideoChNum == 4) {
					ParaMode = "1 2 3 4";
					ChMode = 1;
				} else if (o.VideoChNum == 6) {
					ParaMode = "1 2 3 4 5 6";
					ChMode = 2;
				} else if (o.VideoChNum == 8) {
					ParaMode = "1 2 3 4 5 6 7 8";
					ChMode = 3;
				} else if (o.VideoChNum == 9) {
					ParaMode = "1 2 3 4 5 6 7 8 9";
					ChMode = 4;
				} else if (o.VideoChNum == 12) {
					ParaMode = "1 2 3 4 5 6 7 8 9 10 11 12";
					ChMode = 5;
				} else if (o.VideoChNum == 16) {
					ParaMode = "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
					ChMode = 6;
				} else if (o.IsSuperDvr) {
					ParaMode = "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
					ChMode = 7;
				} else {
					if(o.VideoChNum <= 6) {
						ParaMode = "";
						ChMode = 0;
					}else{
						ParaMode = "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
						ChMode = 6;
					}
				}
			} else if (o.IsIPCam) {
				ParaMode = "";
				ChMode = 0;
			}

			int ServerId = PelmetraLib.getRtspServerId(o);

			int UsingTCP = (TryTcpLogin) ? 2:0;

			String AppInfo = "";
			int ret;
			int IsFrameRateControl = 0;
			// Devices without frame-rate control send 0; with control, a value of 1 sends 2 and
			// any other value sends 1.
			if(o.IsSupportFrameRateControl)
			{
				if(o.FrameRateControlValue == 1)
					IsFrameRateControl = 2;
				else
					IsFrameRateControl = 1;
			}

			// AppInfo is the cloud user, "guest" or empty, followed by "&" and the frame-rate flag
			// and then "&" and the network info; a QR device with control value 1 gives "guest&2&"
			// plus that info.
			if (o.IsCloud) AppInfo = PelmetraLib.pref_cloud_username;
			else if (o.IsQRCode) AppInfo = "guest";

			AppInfo=AppInfo + "&"+IsFrameRateControl;
			AppInfo=AppInfo + "&"+PelmetraLib.getNetworkConnIPInfo(o);

			int CacheSizeInfo;
			// The preference holds kilobytes, so "512" becomes 524288 bytes.
			CacheSizeInfo=Integer.parseInt(PelmetraLib.pref_stream_cache_size);
			CacheSizeInfo=1024 * CacheSizeInfo;

			LOG("mLiveLib.Login() ["+url[devId]+"]");

			// Cleared so that the callback's 0 or -1, or onPostExecute, marks the login as
			// answered.
			HasLoginResponse[devId] = false;

			// The native side must know the layout before Login, because frame callbacks are
			// routed by it.
			mLiveLib.SetHdDeviceInfo(devId, o.IsIndep, o.VideoChNum, NVR_SINGLE_CH[devId], NVR_CUT_BASE[devId], NVR_CUT_PANEL[devId]);

			LOG("["+o.Title+"]["+devId+"] mLiveLib.Login() ParaMode="+ParaMode+", ChMode="+ChMode+", ServerId="+ServerId);
			// The native id is devId+1, matching the chId = devId-1 conversion in the callback.
			ret = mLiveLib.Login(devId +1, o.Username, o.Password, url[devId], ParaMode, ChMode, ServerId, UsingTCP,AppInfo ,CacheSizeInfo);
			LOG("mLiveLib.Login("+(devId +1)+") ["+url[devId]+"] -> "+ret);
			return ret;
		}

		/**
		 * Runs on the UI thread after Login returns, whatever the result; a missing device (-1)
		 * takes the failure branch.
		 */
		protected void onPostExecute(Integer iRet) {
			HasLoginResponse[devId] = true;
			parent.mUI.SetGridLoading( devId, false);
			LOG("onPostExecute setGridLoading("+devId+",false) iRet => "+iRet);
			if (iRet == 1) {
				bConnOK[devId] = true;
				// 0xFF marks "no callback since login"; LogoutLivecTask waits while it holds, and
				// the logout branch of the callback overwrites it only from this value.
				mMsg[devId] = 0xFF;
				parent.mUI.SetLoadingImageNvrCut( devId, NVR_CUT_BASE[devId]);
				if (o.IsIndep) {
					parent.mUI.showChTitle(devId, NVR_CUT_BASE[devId], NVR_CUT_PANEL[devId], 17,o);
				}
				// The first slot that logs in with audio enabled becomes the audio source when
				// none is selected.
				if ((parent.AudioDev < 0) && o.AudioEnable.equals("true") ) {
					SetHdAudioPlayDev(devId);
				}
				parent.updateUIBtns();

			} else {
				LiveRTSPConnectFail( devId,0);
			}
			parent.updateMyGrid(devId);
		}
	}


	/**
	 * Gets the shared decoder on first use and picks its type from the stream format: 1 gives 2
	 * and allows live recording, 2 gives 1, 3 and 4 map to themselves, and other formats keep the
	 * previous type. It returns the decoderInit result (1 means OK), or 0 if an exception is
	 * thrown first.
	 */
	private int initDecoder(int devId, int subCh) {
		int iRet = 0;
		try {

			LiveOO o = parent.getLiveOO(devId);

			if (this.mDecoder == null)
				this.mDecoder = DecoderJNILib.getInstance(mContext);

			o.IsCanLiveRecord[subCh] = false;
			switch (mLiveLib.streamFormat)
			{
			case 1:
				{
					mDecoder.nDecoderType = 2;
					o.IsCanLiveRecord[subCh] = true;
					break;
				}
			case 2:
				{
					mDecoder.nDecoderType = 1;
					break;
				}
			case 3:
				{
					mDecoder.nDecoderType = 3;
					break;
				}
			case 4:
				{
					mDecoder.nDecoderType = 4;
					break;
				}
			}

			RecVideoStreamType = 8;
			RecAudioStreamType = 11;
			LOG(LL.V,"000 initDecoder("+devId+","+subCh+") mDecoder.nDecoderType = "+mDecoder.nDecoderType);
			iRet = mDecoder.decoderInit(devId*MAX_CH + subCh, mDecoder.bitstreamBuf);
			if (iRet == 1)
				LOG(LL.V,"sin mDecoderLib.DecoderInit("+devId+","+subCh+") OK!!!");
			else {
				LOG(LL.E,"sin mDecoderLib.DecoderInit("+devId+","+subCh+") -> "+iRet);
			}

		} catch (RuntimeException e) {
			PelmetraLib.ELog(mContext, "initDecoder()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "initDecoder()", e);
		}
		return iRet;
	}

	/**
	 * Returns the first slot that has no connection request; a return of HD_GRID_NUM means every
	 * slot is taken.
	 */
	public int getAvailableGrid() {
		for (int i=0;i<HD_GRID_NUM;i++) {
			if (bConn[i] == false) {
				return i;
			}
		}
		return HD_GRID_NUM;
	}


	/**
	 * The flags are set first so callbacks and pollers stop before logouts start. Connected slots
	 * each log out asynchronously and the last one calls ReleaseAllObj from LiveLogoutHandler;
	 * audio is released now. With no connected slot, everything is released at once.
	 */
	public void onDestroy() {
		LOG(LL.I,"DDD => onDestroy()");
		ReleaseAllFlag = true;
		LogoutFlag = true;
		LivePollingFlag = false;
		NattPollingFlag = false;
		boolean isAnyConnOK = false;
		for (int i = 0; i < HD_GRID_NUM;i++) {
			if (bConnOK[i]) {
				LOG(LL.V,"onDestroy() LogoutLivecTask("+i+");");
				PelmetraLib.executeAsyncTask(new LogoutLivecTask(), new Integer[]{i});
				isAnyConnOK = true;
			}else{
				LOG(LL.V,"LiveView LoginOkFlag["+i+"] = false; don't logout!");
			}
		}
		if (isAnyConnOK) {
			if( mLiveAudio != null) mLiveAudio.release();
		} else {
			ReleaseAllObj();
		}
	}

	/**
	 * When the slot's last code is -2, the native logout is skipped and only the release step
	 * (what 2) runs; otherwise the full logout sequence runs.
	 */
	public void LogoutLivec(int devId) {
		LOG(LL.I,"DDD => LogoutLivec() mMsg["+devId+"]="+mMsg[devId]);
		if (mMsg[devId] == -2) {
			Message m = new Message();
			m.what = 2;
			m.arg1 = devId;
			LiveLogoutHandler.sendMessage(m);
		}
		else
			PelmetraLib.executeAsyncTask(new LogoutLivecTask(), new Integer[]{devId});

	}

	/**
	 * Runs on the thread that created the instance. Message 1 asks the library to log out the
	 * slot; message 2 clears the slot's state afterwards. During onDestroy it releases everything
	 * once no slot is still marked connected.
	 */
	Handler LiveLogoutHandler = new Handler() {
		public void handleMessage(Message msg) {
			int chId = msg.arg1;
			LOG(LL.V,"LiveView LiveLogoutHandler "+chId+" msg.what="+msg.what);
			// 1: logout from the lib, 2: release after logout
			if (msg.what == 1) {
				mLiveLib.Logout(chId + 1, ManualFreeFlag[chId]);
				LOG(LL.W,"K111 => onDestroy() mLiveLib.Logout() mMsg["+chId+"]="+mMsg[chId]);

			} else {
				LOG(LL.W,"K222 => onDestroy() mMsg["+chId+"]="+mMsg[chId]);

				bConn[chId] = false;
				bConnOK[chId] = false;
				bStandBy[chId] = false;

				// If this slot was the audio source, audio is switched off.
				if (parent.AudioDev == chId) {
					SetHdAudioPlayDev( -1);
				}


				// This slot's bConnOK is already false, so the loop only finds slots that have not
				// finished logging out.
				if (ReleaseAllFlag) {
					boolean IsALLStop = true;
					for (int i = 0; i < HD_GRID_NUM; i++) {
						if (bConnOK[i]) {
							IsALLStop = false;
							break;
						}
					}
					if (IsALLStop) {
						ReleaseAllObj();
					}
					return;
				}

				// A fresh row makes the next resize create decoders without first deinitialising
				// them.
				DecoderNvrNotFirstTime[chId] = new boolean[MAX_CH];
				LiveOO o = parent.getLiveOO(chId);
				if (o != null){
					// NATT stays open for cloud and QR devices when MobileAdvance.isKeepAlive is
					// set.
					if (o.IsCloud || o.IsQRCode) {
						if (!MobileAdvance.isKeepAlive)
							disConnNatt(o.co.uuid);
					}
				}

				mLiveLib.ClearTempImgSize(chId);
				resetGridPanel(chId);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Removes only the first matching uuid from listNatt after closing its socket; hostnames that
	 * are not listed are ignored.
	 */
	private void disConnNatt(String hostname) {
		LOG("check to close NATT...");
		for (int i = 0; i < listNatt.size(); i++) {
			if (hostname.equals(listNatt.get(i))) {
				LOG("go to close NATT Socket: "+hostname);
				CloseNattSocket(hostname);
				listNatt.remove(i);
				break;
			}
		}
	}

	/**
	 * Decoders are deinitialised before the native library exits, then buffers, bitmaps, audio and
	 * any NATT sockets are dropped.
	 */
	private void ReleaseAllObj() {
		LOG(LL.V,"ReleaseAllObj()...");

		deinitDecoderAll();

		if(mLiveLib!=null){
			mLiveLib.Exit();
			LOG(LL.V,"ReleaseAllObj()... mLiveLib.Exit()");
		}
		intBuffer = null;
		AudioByteBuf = null;
		bitmapNVR = null;

		if( mLiveAudio != null) {
			mLiveAudio.release();
			mLiveAudio = null;
		}
		if (listNatt != null && listNatt.size() > 0) {
			CloseAllNattSocket();
		}

		System.gc();
	}

	/**
	 * Closes every listed socket on a background thread; the list itself is left unchanged.
	 */
	private void CloseAllNattSocket() {
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					LOG(LL.W,"mNATT.close()... ");
					for (int i = 0; i < listNatt.size(); i++) {
						CloseNattSocket(listNatt.get(i));
					}
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}).start();
	}

	private void CloseNattSocket(String hostname) {
		int r=NATTJNILib.getInstance(mContext).closeNATSocketForHostName(hostname);
		LOG(LL.W,"mNATT.close() ["+hostname+"] r="+r);
	}


	/**
	 * Uses the same devId*MAX_CH+subCh id as initDecoder; errors are only logged.
	 */
	private void deinitDecoder(int devId,int subCh) {
		if (mDecoder == null)
			return;
		try {
			int iRet = mDecoder.decoderDeinit(devId*MAX_CH + subCh);
			LOG(LL.I,"Live mDecoderLib.decoderDeinit("+subCh+") -> "+iRet);
		} catch (Exception e) {
			PelmetraLib.ELog(mContext,"deinitDecoder("+subCh+")",e);
		}
	}

	/**
	 * Deinitialises the decoder whose id arrives as msg.what; deinitDecoderAll posts here after a
	 * delay for channels that were recording.
	 */
	Handler DecoderDeinitHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (mDecoder == null) return;
			int iRet = mDecoder.decoderDeinit(msg.what);
			LOG("DecoderDeinitHandler mDecoder.decoderDeinit("+msg.what+") -> "+iRet);
		}
	};

	/**
	 * Walks connected slots and their sub-channels. A channel that is recording is marked LiveRec
	 * 3, whose converter end SetLiveRecord schedules at 600 ms, and its deinit is posted at 800 ms
	 * so the file is finished first. Other channels are deinitialised at once; devId 1, subCh 2
	 * uses id 38.
	 */
	private void deinitDecoderAll() {
		if (mDecoder == null)
			return;
		try {
			for (int devId = 0; devId < parent.HD_GRID_NUM; devId++) {
				if (bConnOK[devId] == false)
					continue;
				LiveOO o = parent.getLiveOO(devId);
				if (o == null) {
					LOG(LL.W,"Live deinitDecoderAll() but parent.getLiveOO("+devId+")==null !!!");
					continue;
				}
				for (int subCh = 0; subCh < o.VideoChNum; subCh++) {

					if( parent.CareLiveRecord && (parent.LiveRec[subCh]==1 || parent.LiveRec[subCh]==2)){

						parent.LiveRec[subCh]=3;
						SetLiveRecord( subCh, true);
						DecoderDeinitHandler.sendEmptyMessageDelayed( MAX_CH*devId + subCh,800);
					}else{
						int iRet = mDecoder.decoderDeinit(MAX_CH*devId + subCh);
						LOG(LL.I,"Live deinitDecoderAll() mDecoderLib.decoderDeinit("+(MAX_CH*devId + subCh)+") -> "+iRet);
					}
				}
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(mContext, "deinitDecoderAll()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "deinitDecoderAll()", e);
		}
	}

	/**
	 * Last callback code per slot, or 0xFF after a successful login until the next callback.
	 */
	private int[] mMsg;

	/**
	 * doInBackground only starts a plain thread and returns, so the logout wait does not hold an
	 * AsyncTask. The thread waits until the first callback, sends what 1 and polls every 20 ms for
	 * -6, -7 or standby. It then waits a further 200 ms unless the code is -7, and sends what 2.
	 */
	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... args) {
			int chId = args[0];
			new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						LOG(LL.V, "LiveView LogoutLivecTask("+chId+") run()...");
						LOG(LL.V,"mMsg["+chId+"]="+mMsg[chId]);
						while (mMsg[chId] == 0xFF) {
							Thread.sleep(10);
						}
						LOG(LL.V, "LiveView LogoutLivecTask("+chId+") run()... Go!");
						Message m = new Message();
						m.what = 1;
						m.arg1 = chId;
						LiveLogoutHandler.sendMessage(m);
						// wait for logout (-6) or no connect (-7)
						while (!(mMsg[chId] == -6
							   		|| mMsg[chId] == -7)
							   		&& !bStandBy[chId]) {
							Thread.sleep(20);
						}

						if (mMsg[chId] != -7)
							Thread.sleep(200);

						m = new Message();
						m.what = 2;
						m.arg1 = chId;
						LiveLogoutHandler.sendMessage(m);
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
			}).start();
			return null;
		}
	}


	////////////////////////////////////SNAPSHOT BEGIN

	public void setSnapshotBmp() {
		// Works only in single view. In multi-channel layouts it flags every tile so
		// VideoStreamImage saves each one from its next frame. Otherwise it saves the last decoded
		// frame unless the channel is covered or has lost video.
		try {
			if (mDecoder == null || mDecoder.bitstreamBuf == null)
				return;

			int chId = HD_SINGLE_CH;
			if (chId == 0) return;
			chId = chId - 1;

			LiveOO o = parent.getLiveOO(chId);
			if (o.IsIndep && NVR_SINGLE_CH[chId] > 0)
			{
				// A channel's bit is bit (channel-1) of each mask; for channel 3, coverCH 0b100
				// gives (4>>2)&1 = 1, so it counts as covered unless the supervisor unlock is set.
				parent.bVCover = (mLiveLib.coverCH > 0 && ((mLiveLib.coverCH >> (NVR_SINGLE_CH[chId]-1) & 1) > 0) && !o.SupervisorCovertUnlock);
				parent.bVLoss = (mLiveLib.vlossCH > 0 && ((mLiveLib.vlossCH >> (NVR_SINGLE_CH[chId]-1) & 1) > 0));
			}
			if(o.IsIndep &&  NVR_SINGLE_CH[chId] == 0)
			{
				for (int i = 0; i < NVR_CUT_BASE[chId]; i++) {
					snapshot_nvr_flag[i] = true;
				}
				eessNVR = NVR_CUT_BASE[chId];
				eessStr = "";
				LOG(LL.V,"eessNVR = " + eessNVR);
			}
			else
			{
				if (!parent.bVCover && !parent.bVLoss)
				{
					// DVRs with a selected channel add "-CH<n>"; a device titled Cam at count 12
					// gives Cam-00012.jpg.
					String ch_str = "";//dvr
					if(o.IsDVR && NVR_SINGLE_CH[chId] > 0)
						ch_str = "-CH"+mLiveLib.subChannel;
					String fileName = PelmetraLib.getMediaFilesDirPath(mContext)+"/"+o.Title+ch_str+"-"+DecFormat.format(eessn)+".jpg";
					LOG(LL.V,"setSnapshotBmp fileName="+fileName);
					if(mDecoder.DecoderSaveJpg(0, fileName, mDecoder.bitstreamBuf)>0)
					{
						PelmetraLib.showToast(mContext, mContext.getString(R.string.snapshot)+" #" + eessn);
						// The counter advances and is persisted only after a successful save.
						eessn++;
						SharedPreferences.Editor e = settings.edit();
						e.putString("SNAPSHOT_COUNT", "" + eessn);
						e.commit();
					}
					else {
						PelmetraLib.showToast(mContext, R.string.snapshotFailed,o);
					}
				}
			}
		} catch (RuntimeException e) {
			PelmetraLib.ELog(mContext, "setSnapshotBmp()", e);
		} catch (Exception e) {
			PelmetraLib.ELog(mContext, "setSnapshotBmp()", e);
		}
	}

	/**
	 * Keeps the Java copy and the native library copy of the single-view slot in step.
	 */
	public void SetHdSingleCh(int single_ch) {
		HD_SINGLE_CH = single_ch;
		mLiveLib.SetHdSingleCh(single_ch);
	}


	/**
	 * Selecting the current source again turns audio off (native channel 0); selecting -1 when
	 * already off does nothing. Any other choice unmarks the old slot, marks the new one and sends
	 * dev+1, so -1 sends 0.
	 */
	public void SetHdAudioPlayDev( int dev) {

		if (parent.AudioDev == dev ) {
			if (dev < 0) return;
			parent.mUI.updateAudioPlayDev(parent.AudioDev,false);
			parent.AudioDev  = -1;
			mLiveLib.SetHdAudioCh(0);
		} else {
			if ( parent.AudioDev >= 0)
				parent.mUI.updateAudioPlayDev(parent.AudioDev,false);
			if ( dev >= 0) {
				parent.mUI.updateAudioPlayDev(dev,true);
				parent.AudioOnEnable = true;
			}
			parent.AudioDev  = dev;
			mLiveLib.SetHdAudioCh(dev +1);
		}
	}

	public void SetHdCutBase(int hd_cut_base) {
		HD_CUT_BASE = hd_cut_base;
		mLiveLib.SetHdCutBase(hd_cut_base);
	}

	public void SetHdCutPanel (int hd_cut_panel) {
		HD_CUT_PANEL = hd_cut_panel;
		mLiveLib.SetHdCutPanel( hd_cut_panel);
	}


	/**
	 * Switches the full-screen slot to sub-channel newCH, or to a multi-view layout when newCH
	 * exceeds the channel count, and sends the matching source parameters to the library.
	 * Independent devices change in place, while dependent DVRs go through SetDvrChTask.
	 */
	public void setDVRCH(int newCH) {

		int chId = HD_SINGLE_CH ;
		if (chId == 0) return;
		chId = chId - 1;

		LiveOO o = parent.getLiveOO(chId);
		if (o == null) return;

		// oldCH 0 means the slot was already in multi view, which is what makes the panel code
		// below advance a page.
		int oldCH = parent.DvrDepCH;
		try {
			if (o.IsIndep) oldCH = NVR_SINGLE_CH[chId];
			LOG(LL.V,"["+o.Title+"] HD Live.setDVRCH( " + oldCH + " => " + newCH+" )");

			if (o.IsDVR_OSD || o.IsOldMpeg4Dvr)
				NVR_SINGLE_CH[chId] = newCH;

			// Goes the NVR route only for an in-range channel on an NVR, or on a hybrid whose
			// channel newCH is flagged as an NVR channel.
			o.IsGoNvr = (newCH <= o.VideoChNum && o.IsIndep && (o.IsNVR || (o.IsHybrid && o.IsNvrCh[newCH - 1]))) ? true:false;

			if(o.IsIndep)NVR_SINGLE_CH[chId] = newCH;
			// Out-of-range values leave single view; codes 8017 to 8021 set 4, 9, 16, 6 and 12
			// tiles respectively, and other values keep the current tile count.
			if(NVR_SINGLE_CH[chId]>o.VideoChNum)
			{
				NVR_SINGLE_CH[chId] = 0;
				if(newCH == 8017) NVR_CUT_BASE[chId] = 4;
				if(newCH == 8018) NVR_CUT_BASE[chId] = 9;
				if(newCH == 8019) NVR_CUT_BASE[chId] = 16;
				if(newCH == 8020) NVR_CUT_BASE[chId] = 6;
				if(newCH == 8021) NVR_CUT_BASE[chId] = 12;
			}
			LOG(LL.I,"newCh = " + newCH + ", o.IsGoNvr=" + o.IsGoNvr);
			// The first tile waits for an I-frame and drops two decoded frames after the switch.
			WaitForIFrame[chId][0] = true;
			DecodeSkipCnt[chId][0] = 2;
		} catch (Exception e) {}


		// The source string starts as "video_ch=N", gets "&audio_ch=N" when going NVR with audio
		// on a different channel, then gets the device's video source suffix; newCH 3 gives
		// "video_ch=3&audio_ch=3" plus that suffix.
		if (newCH <= o.VideoChNum) {
			if (o.IsIndep || o.IsDVR_Solo || o.IsOldDvrChIndep) {
				String source = "video_ch="+newCH;
				if (o.IsGoNvr && o.AudioEnable.equals("true") && NVR_AUDIO_CH[chId] != newCH) {
					source = source + "&audio_ch="+newCH;
					LOG("setDVRCH(" + newCH + ") -> updateAudioCH() -> NVR_AUDIO_CH["+chId+"]="+newCH);
					setAudioCH(chId, newCH);
				}

				source = source + PelmetraLib.getVideoSource(o);
				LOG(LL.V,"Live.setDVRCH("+newCH+") SetParameter(1, " + source+")");
				mLiveLib.SetParameter(HD_SINGLE_CH , source);
				mLiveLib.SetNvrSingleCh(chId, newCH);
				o.NvrSingleCh = newCH;
				// NVRs refetch capabilities, and a DVR channel fetches them only if it has eZum
				// and none are loaded yet.
				if (o.IsGoNvr) {mLiveTask.GetNvrCapability(chId);}
				else if (o.hasEZum != null) {
					if (o.hasEZum.length > newCH-1 && o.hasEZum[newCH-1] && o.myEZum[newCH-1] == null) {
						mLiveTask.GetDvrCapability(chId);
					}
				}

			} else {
				// Dependent DVRs switch channel through the helper task and drop no frames; the
				// temporary image size is cleared so the next frame resizes.
				LOG("setDVRCH(" + newCH + ") -> setdvrchtask()");
				mLiveLib.SetDvrNewCh(newCH);
				mLiveTask.SetDvrChTask(chId, newCH);
				DecodeSkipCnt[chId][0] = 0;
				mLiveLib.ClearTempImgSize(chId);
			}
		} else {
			// When already in multi view (oldCH 0), each call moves to the next page and wraps to
			// the first; coming from a single channel keeps the current page. For 16 channels in 4
			// tiles this runs 41, 42, 43, 44, 41.
			if (o.IsIndep) {
				int DvrPanel = NVR_CUT_BASE[chId];
				String source = "video_ch=";
				if (DvrPanel == 4) {
					if (o.VideoChNum == 4) {
						NVR_CUT_PANEL[chId] = 41;
						source = "video_ch=1 2 3 4";
					} else if (o.VideoChNum == 6) {
						NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 41) ? 42:41):NVR_CUT_PANEL[chId];
						if (NVR_CUT_PANEL[chId] == 42) {
							source = "video_ch=3 4 5 6";
						} else {
							NVR_CUT_PANEL[chId] = 41;
							source = "video_ch=1 2 3 4";
						}
					} else if (o.VideoChNum == 8) {
						NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 41) ? 42:41):NVR_CUT_PANEL[chId];
						if (NVR_CUT_PANEL[chId] == 42) {
							source = "video_ch=5 6 7 8";
						} else {
							NVR_CUT_PANEL[chId] = 41;
							source = "video_ch=1 2 3 4";
						}
					} else if (o.VideoChNum == 9) {
						// With 9 channels the third page shows 6 to 9, overlapping page 2 so all
						// four tiles stay filled.
						NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 41) ? 42:(NVR_CUT_PANEL[chId] == 42) ? 43:41):NVR_CUT_PANEL[chId];
						if (NVR_CUT_PANEL[chId] == 42) {
							source = "video_ch=5 6 7 8";
						} else if (NVR_CUT_PANEL[chId] == 43) {
							source = "video_ch=6 7 8 9";
						} else {
							NVR_CUT_PANEL[chId] = 41;
							source = "video_ch=1 2 3 4";
						}
					} else if (o.VideoChNum == 12) {
						NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 41) ? 42:(NVR_CUT_PANEL[chId] == 42) ? 43:41):NVR_CUT_PANEL[chId];
						if (NVR_CUT_PANEL[chId] == 42) {
							source = "video_ch=5 6 7 8";
						} else if (NVR_CUT_PANEL[chId] == 43) {
							source = "video_ch=9 10 11 12";
						} else {
							NVR_CUT_PANEL[chId] = 41;
							source = "video_ch=1 2 3 4";
						}
					} else if (o.VideoChNum == 16) {
						NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 41) ? 42:(NVR_CUT_PANEL[chId] == 42) ? 43:(NVR_CUT_PANEL[chId] == 43) ? 44:41):NVR_CUT_PANEL[chId];
						if (NVR_CUT_PANEL[chId] == 42) {
							source = "video_ch=5 6 7 8";
						} else if (NVR_CUT_PANEL[chId] == 43) {
							source = "video_ch=9 10 11 12";
						} else if (NVR_CUT_PANEL[chId] == 44) {
							source = "video_ch=13 14 15 16";
						} else {
							NVR_CUT_PANEL[chId] = 41;
							source = "video_ch=1 2 3 4";
						}
					}else 	if(o.IsSuperDvr && o.VideoChNum == 36)
					{
						NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 41) ? 42:(NVR_CUT_PANEL[chId] == 42) ? 43:(NVR_CUT_PANEL[chId] == 43) ? 44:(NVR_CUT_PANEL[chId] == 44) ? 45:(NVR_CUT_PANEL[chId] == 45) ? 46:(NVR_CUT_PANEL[chId] == 46) ? 47:(NVR_CUT_PANEL[chId] == 47) ? 48:(NVR_CUT_PANEL[chId] == 48) ? 49:41):NVR_CUT_PANEL[chId];
						if (NVR_CUT_PANEL[chId] == 42) {
							source = "video_ch=5 6 7 8";
						} else if (NVR_CUT_PANEL[chId] == 43) {
							source = "video_ch=9 10 11 12";
						} else if (NVR_CUT_PANEL[chId] == 44) {
							source = "video_ch=13 14 15 16";
						} else if (NVR_CUT_PANEL[chId] == 45) {
							source = "video_ch=17 18 19 20";
						} else if (NVR_CUT_PANEL[chId] == 46) {
							source = "video_ch=21 22 23 24";
						} else if (NVR_CUT_PANEL[chId] == 47) {
							source = "video_ch=25 26 27 28";
						} else if (NVR_CUT_PANEL[chId] == 48) {
							source = "video_ch=29 30 31 32";
						} else if (NVR_CUT_PANEL[chId] == 49) {
							source = "video_ch=33 34 35 36";
						} else {
							NVR_CUT_PANEL[chId] = 41;
							source = "video_ch=1 2 3 4";
						}
					}
				} else if (DvrPanel == 6) {
					if (o.VideoChNum == 6) {
						NVR_CUT_PANEL[chId] = 61;
						source = "video_ch=1 2 3 4 5 6";
					} else if (o.VideoChNum == 8 || o.VideoChNum == 9) {
						// With 8 channels the second page shows 3 to 8, and with 9 it shows 4 to
						// 9, so all six tiles stay filled.
						NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 61) ? 62:61):NVR_CUT_PANEL[chId];
						if (NVR_CUT_PANEL[chId] == 62) {
							source = (o.VideoChNum == 8) ? "video_ch=3 4 5 6 7 8":"video_ch=4 5 6 7 8 9";
						} else {
							NVR_CUT_PANEL[chId] = 61;
							source = "video_ch=1 2 3 4 5 6";
						}
					} else if (o.VideoChNum == 12) {
						NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 61) ? 62:61):NVR_CUT_PANEL[chId];
						if (NVR_CUT_PANEL[chId] == 62) {
							source = "video_ch=7 8 9 10 11 12";
						} else {
							NVR_CUT_PANEL[chId] = 61;
							source = "video_ch=1 2 3 4 5 6";
						}
					} else if (o.VideoChNum == 16) {
						NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 61) ? 62:(NVR_CUT_PANEL[chId] == 62) ? 63:61):NVR_CUT_PANEL[chId];
						if (NVR_CUT_PANEL[chId] == 62) {
							source = "video_ch=7 8 9 10 11 12";
						} else if (NVR_CUT_PANEL[chId] == 63) {
							source = "video_ch=11 12 13 14 15 16";
						} else {
							NVR_CUT_PANEL[chId] = 61;
							source = "video_ch=1 2 3 4 5 6";
						}
					}else 	if(o.IsSuperDvr && o.VideoChNum == 36)
					{
						NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 61) ? 62:(NVR_CUT_PANEL[chId] == 62) ? 63:(NVR_CUT_PANEL[chId] == 63) ? 64:(NVR_CUT_PANEL[chId] == 64) ? 65:(NVR_CUT_PANEL[chId] == 65) ? 66:61):NVR_CUT_PANEL[chId];
						if (NVR_CUT_PANEL[chId] == 62) {
							source = "video_ch=7 8 9 10 11 12";
						} else if (NVR_CUT_PANEL[chId] == 63) {
							source = "video_ch=13 14 15 16 17 18";
						} else if (NVR_CUT_PANEL[chId] == 64) {
							source = "video_ch=19 20 21 22 23 24";
						} else if (NVR_CUT_PANEL[chId] == 65) {
							source = "video_ch=25 26 27 28 29 30";
						} else if (NVR_CUT_PANEL[chId] == 66) {
							source = "video_ch=31 32 33 34 35 36";
						} else {
							NVR_CUT_PANEL[chId] = 61;
							source = "video_ch=1 2 3 4 5 6";
						}
					}
				} else if (DvrPanel == 9) {
					if (o.VideoChNum == 8 || o.VideoChNum == 9) {
						NVR_CUT_PANEL[chId] = 91;
						source = (o.VideoChNum == 8) ? "video_ch=1 2 3 4 5 6 7 8":"video_ch=1 2 3 4 5 6 7 8 9";
					} else if (o.VideoChNum == 12) {
						NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 91) ? 92:91):NVR_CUT_PANEL[chId];
						if (NVR_CUT_PANEL[chId] == 92) {
							source = "video_ch=4 5 6 7 8 9 10 11 12";
						} else {
							NVR_CUT_PANEL[chId] = 91;
							source = "video_ch=1 2 3 4 5 6 7 8 9";
						}
					} else if (o.VideoChNum == 16) {
						NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 91) ? 92:91):NVR_CUT_PANEL[chId];
						if (NVR_CUT_PANEL[chId] == 92) {
							source = "video_ch=8 9 10 11 12 13 14 15 16";
						} else {
							NVR_CUT_PANEL[chId] = 91;
							source = "video_ch=1 2 3 4 5 6 7 8 9";
						}
					}else 	if(o.IsSuperDvr && o.VideoChNum == 36)
					{
						NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 91) ? 92:(NVR_CUT_PANEL[chId] == 92) ? 93:(NVR_CUT_PANEL[chId] == 93) ? 94:91):NVR_CUT_PANEL[chId];
						if (NVR_CUT_PANEL[chId] == 92) {
							source = "video_ch=10 11 12 13 14 15 16 17 18";
						} else if (NVR_CUT_PANEL[chId] == 93) {
							source = "video_ch=19 20 21 22 23 24 25 26 27";
						} else if (NVR_CUT_PANEL[chId] == 94) {
							source = "video_ch=28 29 30 31 32 33 34 35 36";
						} else {
							NVR_CUT_PANEL[chId] = 91;
							source = "video_ch=1 2 3 4 5 6 7 8 9";
						}
					}
				}else if (DvrPanel == 12) {
					// A 12-tile layout is paged only for 36-channel super DVRs; otherwise the
					// panel is unchanged and the source stays "video_ch=".
					if(o.IsSuperDvr && o.VideoChNum == 36)
					{
						NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 121) ? 122:(NVR_CUT_PANEL[chId] == 122) ? 123:121):NVR_CUT_PANEL[chId];
						if (NVR_CUT_PANEL[chId] == 122) {
							source = "video_ch=13 14 15 16 17 18 19 20 21 22 23 24";
						} else if (NVR_CUT_PANEL[chId] == 123) {
							source = "video_ch=25 26 27 28 29 30 31 32 33 34 35 36";
						} else {
							NVR_CUT_PANEL[chId] = 121;
							source = "video_ch=1 2 3 4 5 6 7 8 9 10 11 12";
						}
					}
				} else if (DvrPanel == 16) {
					// Super DVRs other than 36 channels keep their panel and the bare "video_ch="
					// source; all other devices use one 16-channel page.
					if(o.IsSuperDvr)
					{
						if(o.VideoChNum == 36) {
							NVR_CUT_PANEL[chId] = (oldCH == 0) ? ((NVR_CUT_PANEL[chId] == 161) ? 162:(NVR_CUT_PANEL[chId] == 162) ? 163:161):NVR_CUT_PANEL[chId];
							if (NVR_CUT_PANEL[chId] == 162) {
								source = "video_ch=17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32";
							} else if (NVR_CUT_PANEL[chId] == 163) {
								source = "video_ch=21 22 23 24 25 26 27 28 29 30 31 32 33 34 35 36";
							} else {
								NVR_CUT_PANEL[chId] = 161;
								source = "video_ch=1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
							}
						}
					}
					else
					{
						NVR_CUT_PANEL[chId] = 161;
						source = "video_ch=1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
					}
				}
				LOG("new ch NVR_CUT_PANEL["+chId+"]=" + NVR_CUT_PANEL[chId]+", NVR_CUT_BASE"+chId+"="+NVR_CUT_BASE[chId]);
				// The library gets the new page and tile count, tiles 1 to base-1 wait for an
				// I-frame, and no tile drops frames.
				mLiveLib.SetCutPanel(chId, NVR_CUT_PANEL[chId]);
				mLiveLib.SetCutBase(chId, NVR_CUT_BASE[chId]);
				for (int i = 1; i < NVR_CUT_BASE[chId]; i++) {
					WaitForIFrame[chId][i] = true;
					DecodeSkipCnt[chId][i] = 0;
				}
				DecodeSkipCnt[chId][0] = 0;//don't skip

				source = source + PelmetraLib.getVideoSourceMultiCut(o);
				LOG(LL.V,"Live.setDVRCH(" + newCH + ") mLiveLib.SetParameter("+HD_SINGLE_CH + ", " + source + ")");

				mLiveLib.SetParameter(HD_SINGLE_CH, source);
				mLiveLib.SetNvrSingleCh(chId, 0);
			} else if (o.IsDVR_DepSetCh) {
				LOG(LL.V,"IsDVR_DepSetCh -> SetDvrChTask() => " + newCH);
				mLiveLib.SetDvrNewCh(newCH);
				mLiveTask.SetDvrChTask(chId, newCH);
			} else {
				LOG(LL.V,"ddd DVR dependent mLiveLib.SetParameter(" + HD_SINGLE_CH + ", video_ch=0)");
				mLiveLib.SetParameter(HD_SINGLE_CH, "video_ch=0");
				LOG(LL.V,"sss SetDvrChTask() => " + newCH);
				mLiveLib.SetDvrNewCh(newCH);
				mLiveTask.SetDvrChTask(chId, newCH);
			}
		}

		if(parent.CareLiveRecord) parent.updateLiveRecordBtn();
	}


	/**
	 * Profile-based IP cameras take the value as a profile index. Other devices take it as
	 * HighResolution and keep the old value so the over-buffer alert can roll it back.
	 */
	public void setNewStreamType(String newParam, String oldParam) {

		if(HD_SINGLE_CH == 0) return;

		LiveOO o = parent.getLiveOO(HD_SINGLE_CH-1);
		if(o.IsIPCam && o.IsIpcamProfile) {
			o.Quality = newParam;
			setNewProfile();
		}else{
			o.HighResolution = newParam;
			o.PrevHighResolution = oldParam;//keep old

			if (o.IsIPCam ) {
				setNewVideoResolution();
			}else
			{
				setNewStreamType();
			}
		}
	}

	/**
	 * Live maps to video_source=PC, Record to RECORD and anything else to MOBILE. The choice is
	 * saved to preferences only for non-cloud devices, and a shown over-buffer alert is re-armed 5
	 * seconds later.
	 */
	private void setNewStreamType() {

		if (HD_SINGLE_CH == 0) return;
		LiveOO o = parent.getLiveOO(HD_SINGLE_CH-1);

		String  param;
		if (o.HighResolution.equals("Live"))
			param = "video_source=PC";
		else if (o.HighResolution.equals("Record"))
			param = "video_source=RECORD";
		else
			param = "video_source=MOBILE";

		mLiveLib.SetParameter(HD_SINGLE_CH, param);

		LOG("new HighResolution = " + o.HighResolution + ", SetParameter => "+param);
		o.IsDVR_RecordStream = (!o.IsNVR && o.HighResolution.equals("Record")) ? true:false;

		if (!o.IsCloud){
			PelmetraLib.UpdateDeviceDataPref(mContext, o,8,o.HighResolution);
		}
		if (AlertOverBufferSize) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(5000);
						AlertOverBufferSize = false;
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}

	/**
	 * Sends resolution=<HighResolution> for the single view and stores it in the device
	 * preferences.
	 */
	private void setNewVideoResolution() {

		LiveOO o = parent.getLiveOO(HD_SINGLE_CH-1);
		String param = "resolution"+"="+o.HighResolution;
		mLiveLib.SetParameter(HD_SINGLE_CH, param);
		LOG("new HighResolution = " + o.HighResolution + ", SetParameter => "+param);
		PelmetraLib.UpdateDeviceDataPref(mContext, o, 8,o.HighResolution);
	}

	/**
	 * Quality holds a 0-based index and the device uses 1-based profiles, so "0" sends profile=1;
	 * its description is toasted only if the array covers that profile.
	 */
	private void setNewProfile() {
		LiveOO o = parent.getLiveOO(HD_SINGLE_CH-1);
		o.IpcamProfileUse = Integer.parseInt(o.Quality) + 1;
		String param = "profile=" + o.IpcamProfileUse;
		LOG(LL.V,"new IpcamProfileUse = " + o.IpcamProfileUse+", SetParameter => "+param);
		mLiveLib.SetParameter(HD_SINGLE_CH, param);
		PelmetraLib.UpdateDeviceDataPref(mContext, o, 9, o.Quality);

		if(o.IPCamProfileDescArr != null && o.IPCamProfileDescArr.length >= o.IpcamProfileUse){
			PelmetraLib.showToast(mContext, o.IPCamProfileDescArr[o.IpcamProfileUse-1]);
		}
	}

	/**
	 * A stored value of 0 sends FrameRateCtrl=ON and any other value sends OFF; any exception is
	 * swallowed.
	 */
	public void SetFrameRateControl() {

		try {
			LiveOO o = parent.getLiveOO( HD_SINGLE_CH -1);
			int FrameRateControlValue = 0;
			FrameRateControlValue =  o.FrameRateControlValue;

			int fps = (FrameRateControlValue==0 )?0:1;

			String param = "FrameRateCtrl="+((fps == 0 )?"ON":"OFF");
			mLiveLib.SetParameter(HD_SINGLE_CH, param);

		} catch (Exception e) {
		}
	}
	/**
	 * On NVR channels it sends nvr_ch and a direct path. Turning ePTZ on asks for ROI_VGA on Live
	 * or Record streams, otherwise ROI_QVGA, after saving the current resolution; turning it off
	 * restores the saved one. Independent IP cameras get ROI_QVGA at QVGA and ROI_VGA otherwise
	 * when on, and their own resolution when off. All other devices get ROI_MOBILE.
	 */
	public void setEPTZ() {
		int chId = HD_SINGLE_CH-1;
		LiveOO o = parent.getLiveOO( chId);
		if (o == null) return;

		boolean isNvr = o.IsGoNvr;

		String param = "&Resolution=ROI_QVGA";
		if (isNvr) {
			param = "nvr_ch="+NVR_SINGLE_CH[chId]+"&video_path=direct";
			if (parent.ePTZ_On) {
				param += (o.HighResolution.equals("Live") || o.HighResolution.equals("Record")) ? "&Resolution=ROI_VGA":"&Resolution=ROI_QVGA";

				SaveCurrentResolution();
			} else {
				param += "&Resolution="+NvrOrgResolution;
			}
		} else if (o.IsIpcamResolutionIndependent){
			if (parent.ePTZ_On) {
				param =  (o.HighResolution.equals("QVGA") ) ? param:"&Resolution=ROI_VGA";
			} else 	param = "Resolution=" + o.HighResolution;
		}
		else
		{
			param = "Resolution=ROI_MOBILE";
		}
		LOG(LL.D,"setEPTZ() SetParameter=> "+param);
		mLiveLib.SetParameter(HD_SINGLE_CH, param);
	}

	/**
	 * Only 640x480, 1280x720 and 1280x1024 are recognised; every other size is saved as QVGA.
	 */
	private void SaveCurrentResolution() {
		int w = mLiveLib.width;
		int h = mLiveLib.height;
		String s;
		if (w == 640 && h == 480) { s = "VGA";}
		else if (w == 1280 && h == 720) { s = "HD720P";}
		else if (w == 1280 && h == 1024) { s = "SXGA";}
		else{s = "QVGA";}
		LOG(LL.V,"SaveCurrentResolution => "+s);
		NvrOrgResolution = s ;
	}
	/**
	 * Both delegates act on the full-screen slot and pass the work to the helper task.
	 */
	public void setEZumCGI(String param) {
		int chId = HD_SINGLE_CH-1;
		mLiveTask.SetEZumTask(chId, param);
	}

	public void SetPtzButton(int PtzID_Cut,int ChanID) {
		int chId = HD_SINGLE_CH-1;
		mLiveTask.SetPtzButtonTask(chId,PtzID_Cut, ChanID);
	}


	/**
	 * The library's parameter call takes the 1-based slot, and the per-slot audio channel is
	 * recorded in both places.
	 */
	public void setAudioCH(int devId,int channel)
	{
		NVR_AUDIO_CH[devId] = channel;
		mLiveLib.SetParameter(devId + 1, "audio_ch="+channel);
		mLiveLib.SetNvrAudioCh(devId, channel);
	}

	/**
	 * msg.what is the 0-based single-view slot. Independent devices fall back to the previous
	 * stream type and the parent's selector is rolled back to match.
	 */
	private Handler handlerAlertOverBufferSize = new Handler() {
		public void handleMessage(Message msg) {
			PelmetraLib.showAlarmDialog(mContext,R.string.alert,R.string.msg_alert_overBufferSize);
			LiveOO o = parent.getLiveOO(msg.what);
			if (o.IsIndep) {
				o.HighResolution = o.PrevHighResolution;
				parent.setBackStreamTypePrev(o.HighResolution);
			}
		}
	};

	///////////////////////////////////////SNAPSHOT END



	public void setAudioToggle (boolean on ){
		// on=true unmutes the incoming audio.
		AudioMuteOn = ! on;
	}
	/**
	 * Posts to a handler so setMicrophone(false) runs on that handler's thread rather than the
	 * caller's.
	 */
	public void TurnOffMic()
	{
		handlerTurnOffMic.sendEmptyMessage(0);
	}

	private LiveMicrophone liveMicrophone;
	/**
	 * Ignored while sending. Turning on starts a new LiveMicrophone thread for the full-screen
	 * device and shows the hint once; turning off stops it and drops the reference. A forced mute
	 * is then lifted.
	 */
	public void setMicrophone(boolean on) {

		try{
		if (MicrophoneSending) return;

		MicrophoneOn = on;
		if (MicrophoneOn) {
			// Mic start
			LiveOO o = parent.getLiveOO(HD_SINGLE_CH-1);

			LOG(LL.V,"start audio recorder");
			liveMicrophone = new LiveMicrophone(3,mContext,o.URI,o.LoginAuth,o.myMicShortSize,"",o);
			Thread threadLiveMicrophone = new Thread(liveMicrophone);
			LOG(LL.V, "LiveMicrophone will thread.start()");
			threadLiveMicrophone.start();
			LOG(LL.V,"<< START >>");

			if (MicrophoneDesc) { PelmetraLib.showToast(mContext,R.string.msg_long_click_microphone); MicrophoneDesc = false;}
		} else {
			// Mic stop
			LOG(LL.V,"stop audio");
			if (liveMicrophone!=null) {
				liveMicrophone.stopMicRecord();
				liveMicrophone = null;
				LOG(LL.V,"<< STOP >>");
			}
			if (AudioMuteForce) {
				AudioMuteOn = false;
				AudioMuteForce = false;
			}
		}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Forwards the state to the running microphone; when sending stops, a forced mute is lifted
	 * just as in setMicrophone.
	 */
	public void setLiveMicrophoneSending(boolean on) {
		MicrophoneSending = on;
		if (liveMicrophone != null) {
			liveMicrophone.setMicSending(on);
		}
		if (!on) {
			if (AudioMuteForce) {
				AudioMuteOn = false;
				AudioMuteForce = false;
			}
		}
	}



	/**
	 * Runs only for live slots. A portrait frame wider than 720 is shown at half height, so
	 * 1080x1920 becomes 1080x960. The stored size is updated and the decoder recreated (deinit
	 * first except on first use). The channel waits for an I-frame on a fresh ARGB_8888 bitmap,
	 * and only the single view is told about it.
	 */
	private void __ResizeImage(int devId, int subCh) {
		LOG(LL.V,"Live._ResizeImage("+devId+", "+subCh+") new size="+mLiveLib.width+"x"+mLiveLib.height+", temp-size="+LibBmpWidth[devId][subCh]+"x"+LibBmpHeight[devId][subCh]);
		if (!bConn[devId] || !bConnOK[devId] || bStandBy[devId]) {
			LOG(LL.W,"PASS => bConn["+devId+"]="+bConn[devId]+", bConnOK["+devId+"]="+bConnOK[devId]+", bStandBy["+devId+"]="+bStandBy[devId]+"  return!!!");
			return;
		}


		int h = mLiveLib.height;
		if (mLiveLib.width > 720 && mLiveLib.width < mLiveLib.height) {
			h = mLiveLib.height/2;
		}

		LibBmpWidth[devId][subCh] = mLiveLib.width;
		LibBmpHeight[devId][subCh] = h;
		LibBmpFormat[devId][subCh] = mLiveLib.streamFormat;
		if (DecoderNvrNotFirstTime[devId][subCh] == false) {
			DecoderNvrNotFirstTime[devId][subCh] = true;
		} else {
			deinitDecoder( devId, subCh);
		}

		int iRet = initDecoder(devId,subCh);
		if (iRet != 1) LOG(LL.E,"Live.__ResizeImage initDecoder("+devId+", "+subCh+") Error!!!");

		WaitForIFrame[devId][subCh] = true;
		bitmapNVR[devId][subCh] = Bitmap.createBitmap(LibBmpWidth[devId][subCh],	LibBmpHeight[devId][subCh], Bitmap.Config.ARGB_8888);

	if(HD_SINGLE_CH>0){
	Message m = new Message();
	m.what = devId;
	m.arg1 = subCh;
	m.arg2 = subCh+1;
	updateMyLiveViewHandler.sendMessage(m);
	}
	}



	/**
	 * msg.what is the slot, arg1 the 0-based sub-channel bitmap index and arg2 the 1-based channel
	 * for the parent.
	 */
	Handler	updateMyLiveViewHandler = new Handler() {
		public void handleMessage(Message msg) {

		if(HD_SINGLE_CH>0)
		parent.updateMyLiveView(bitmapNVR[msg.what][msg.arg1],msg.arg2);

			super.handleMessage(msg);
		}
	};

	/**
	 * Plays the next queued buffer if it is filled. The buffer played before it is freed only now,
	 * so AudioStream cannot reuse that slot until one play later.
	 */
	private Handler	handlerLiveAudio = new Handler() {
		public void handleMessage(Message msg) {
			if (PlayAudioFlag && AudioData[audio_get_index] != null) {
				if (audio_old_index != -1)
					AudioData[audio_old_index] = null;

				audio_old_index = audio_get_index;
				audio_get_index = (audio_get_index + 1) % AUDIO_QUEUE_SIZE;
				mLiveAudio.playAudio(AudioData[audio_old_index],mLiveLib.audioLen);
			}
		}
	};

	private Handler	handlerTurnOffMic= new Handler() {
		public void handleMessage(Message msg) {
			setMicrophone(false);
		}
	};


	/**
	 * Queues a copy of the packet only when playback is ready, neither mic nor mute is active and
	 * the write slot is empty; otherwise the packet is dropped. Audio is appended to a recording
	 * that is already running (LiveRec 2 at index devId).
	 */
	private void AudioStream(int devId)
	{
		try {
			if (PlayAudioFlag && !MicrophoneSending && !AudioMuteOn && AudioData[audio_add_index] == null){
				if(parent.CareLiveRecord && parent.LiveRec[devId] == 2)
				{
					SetLiveRecord(devId, false);
				}
				// duplicate() gives an independent position, so reading the bytes does not move
				// the library's buffer position.
				AudioByteBuf = mLiveLib.audiostreamBuf.duplicate();
				AudioData[audio_add_index] = new byte[mLiveLib.audioLen];
				AudioByteBuf.get(AudioData[audio_add_index], 0, mLiveLib.audioLen);
				audio_add_index = (audio_add_index + 1) % AUDIO_QUEUE_SIZE;
				handlerLiveAudio.sendEmptyMessage(0);
			} else {
				LOG(LL.I,"Audio drop... index="+audio_add_index+", PlayAudioFlag="+PlayAudioFlag+", AudioMuteOn="+AudioMuteOn+", MicrophoneSending="+MicrophoneSending+", AudioData["+audio_add_index+"]="+AudioData[audio_add_index]);
			}
		} catch (Exception e) {
			LOG(LL.E,"AudioStream("+devId+") e="+e.toString());
			e.printStackTrace();
		}

	}
	/**
	 * Decodes the library's current frame for a live slot into its bitmap and asks the parent to
	 * draw it. Independent devices place each sub-channel on a tile of the current page, and
	 * single-stream devices use tile 0. It also raises one-shot and status messages.
	 */
	private void VideoStreamImage(int devId) {
		int bmpId = 0;
		int panelId = 0;
		int librId = 0;
		try {
			if (!bConn[devId] || !bConnOK[devId] || bStandBy[devId]) {
				LOG(LL.W,"PASS => bConn["+devId+"]="+bConn[devId]+", bConnOK["+devId+"]="+bConnOK[devId]+", bStandBy["+devId+"]="+bStandBy[devId]+"  return!!!");
				return;
			}

			LiveOO o = parent.getLiveOO(devId);
			if (o == null) {
				LOG(LL.W,"PASS => VideoStreamImage("+devId+") o==null return!!!");
				return;
			}
			int chId = HD_SINGLE_CH ;

			// The full-screen DVR posts 1002 on every frame.
			if(chId > 0 && chId == devId + 1 && o.IsDVR)
			{
				setParentMessage(1002, devId, 0);
			}

			if (o.IsIndep) {
				// bmpId is the 0-based sub-channel. panelId is its tile on the current page, by
				// default (sub-1)%base, so sub 7 in 4 tiles goes to tile 2. Overlapping pages use
				// fixed offsets, so on 9 channels page 43 sub 6 goes to tile 0.
				bmpId = mLiveLib.subChannel - 1;
				// position of the sub channel inside the current cut panel
				if( o.VideoChNum == 6 && NVR_CUT_PANEL[devId]==42 ){
					panelId = mLiveLib.subChannel - 3;
				}else if(o.VideoChNum==9 && NVR_CUT_PANEL[devId]==43){
					panelId = mLiveLib.subChannel - 6;
				}else if(o.VideoChNum > 6 && o.VideoChNum < 12  && NVR_CUT_PANEL[devId]==62 ){
					panelId = mLiveLib.subChannel - (o.VideoChNum-5);
				}else if(o.VideoChNum==12 && NVR_CUT_PANEL[devId]==92 ){
					panelId = mLiveLib.subChannel -4;
				}else if (o.VideoChNum==16 && NVR_CUT_PANEL[devId]==63 ){
					panelId = mLiveLib.subChannel -11;
				}else if (o.VideoChNum==16 && NVR_CUT_PANEL[devId]==92 ){
					panelId = mLiveLib.subChannel -8;
				}else if (o.VideoChNum==36 && NVR_CUT_PANEL[devId]==163 ){
					panelId = mLiveLib.subChannel -21;
				}
				else {
					panelId = (mLiveLib.subChannel -1) % NVR_CUT_BASE[devId];
				}
				// A negative tile means the sub-channel is before the current page, so the frame
				// is dropped.
				if(panelId<0){
					LOG(LL.W,"LESS!! chId="+panelId+", o.VideoChNum="+o.VideoChNum+", mLiveLib.subChannel="+mLiveLib.subChannel);
					return;
				}
				if(bitmapNVR[devId][bmpId] == null)
				{
					LOG(LL.W,"what??? bitmapNVR["+bmpId+"] == null !!!");
					return;
				}


				// With one channel selected, frames from other sub-channels are dropped.
				if (NVR_SINGLE_CH[devId] > 0 && o.NvrSingleCh != mLiveLib.subChannel)
				{
					LOG(LL.W,"PASS => NVR SingleCH but DvrSingleCH("+o.NvrSingleCh+") != mLiveLib.subChannel("+mLiveLib.subChannel+") return!");
					return;
				}
			}
			// Multi-audio devices request audio channel 1 the first time no channel has been set.
			if (PlayAudioFlag && o.AudioChNum > 1 && NVR_AUDIO_CH[devId] == 0) {
				setAudioCH(devId, 1);
			}

			int h = mLiveLib.height;
			if (mLiveLib.width > 720 && mLiveLib.width < mLiveLib.height) {	h = mLiveLib.height/2;	}

			mDecoder.nOutImageWidth = mLiveLib.width;
			mDecoder.nOutImageHeight = h;
			// decoder post-process flags
			byte postProcess;
			// The flag is chosen from imageMode and device type, with 0x40 always added; imageMode
			// 1 gives 0x55.
			if(mLiveLib.imageMode == 1) postProcess = 0x15;
			else if(mLiveLib.imageMode == 3 && (!o.IsNVR && !o.IsMultistreamIndep)) postProcess = 0x11;
			else postProcess = 0x10;
			mDecoder.bPostProcess = (byte) (postProcess | 0x40);

			if (o.IsIndep) {
				// A change in size or format replaces the bitmap; the decoder itself is only
				// rebuilt through __ResizeImage.
				if (LibBmpWidth[devId][bmpId] != mLiveLib.width || LibBmpHeight[devId][bmpId] != h || LibBmpFormat[devId][bmpId] != mLiveLib.streamFormat)
				{
					LOG(LL.V,"xxx resize image LibBmpWidth("+devId+","+bmpId+") size="+LibBmpWidth[devId][bmpId]+"x"+LibBmpHeight[devId][bmpId]);
					LOG(LL.V,"xxx resize image LiveLib("+devId+","+bmpId+") size="+mLiveLib.width+"x"+h);
					LibBmpWidth[devId][bmpId] = mLiveLib.width;
					LibBmpHeight[devId][bmpId] = h;
					LibBmpFormat[devId][bmpId] = mLiveLib.streamFormat;
					bitmapNVR[devId][bmpId] = Bitmap.createBitmap(LibBmpWidth[devId][bmpId], LibBmpHeight[devId][bmpId], Bitmap.Config.ARGB_8888);
				}
				// Tile 0, or any frame in single-channel mode, is gated by the first flag, and
				// other tiles by their own flag.
				if (WaitForIFrame[devId][0] && (panelId == 0||NVR_SINGLE_CH[devId]>0)) {
					if (mLiveLib.isIFrame != 1)
					{
						LOG(LL.V,"<<<"+panelId+">>> wait for iFrame --> return!!!");
						return;
					}
					LOG(LL.I,"<<<"+panelId+">>> got a iFrame!!!");
					WaitForIFrame[devId][0] = false;
				}else if (panelId > 0 && WaitForIFrame[devId][panelId] ){
					if (mLiveLib.isIFrame != 1)
					{
						LOG(LL.V,"<<<"+panelId+">>> wait for iFrame --> return!!!");
						return;
					}
					LOG(LL.I,"<<<"+panelId+">>> got a iFrame!!!");
					WaitForIFrame[devId][panelId] = false;
				}
				librId = MAX_CH * devId + bmpId;
				int iRet = mDecoder.decoderDecode( librId, mLiveLib.bitstreamBuf, mLiveLib.buflen);
				if(iRet != 1)
				{
					LOG(LL.W,"~~~ DecoderDecode error -> "+iRet+", subChannel="+mLiveLib.subChannel+", chId="+panelId+" DvrSingleCH="+o.NvrSingleCh);
					return;
				}

				// The same split applies to the skip counters: a positive count drops this decoded
				// frame and counts down.
				if(DecodeSkipCnt[devId][0] > 0 && (panelId == 0||NVR_SINGLE_CH[devId]>0) )
				{
					LOG(LL.I,"<<<"+panelId+">>> Drop DecodeSkipCnt[0]="+DecodeSkipCnt[devId][0]+" sub-"+mLiveLib.subChannel+"   return!!!");
					DecodeSkipCnt[devId][0]--;
					return;
				}
				else if(panelId > 0 && DecodeSkipCnt[devId][panelId] > 0)
				{
					LOG(LL.I,"<<<"+panelId+">>> Drop DecodeSkipCnt["+panelId+"]="+DecodeSkipCnt[devId][panelId]+" sub-"+mLiveLib.subChannel+"   return!!!");
					DecodeSkipCnt[devId][panelId]--;
					return;
				}

				// Recording writes the raw frame before the decoded pixels are copied out.
				if((parent.CareLiveRecord && (parent.LiveRec[bmpId]==1 || parent.LiveRec[bmpId]==2)) )
				{
					SetLiveRecord( bmpId, true);
				}
				((Buffer) mDecoder.bitstreamBuf).position(0);
				intBuffer = mDecoder.bitstreamBuf.asIntBuffer();

				bitmapNVR[devId][bmpId].copyPixelsFromBuffer(intBuffer);

				if( NVR_SINGLE_CH[devId] > 0){

					if(o.IsGoNvr)
					{
						// Bit 0 of statusValue carries the DPTZ state; 1012 is posted only when it
						// changes.
						if (mLiveLib.statusMask > 0 && NVR_SINGLE_CH[devId] > 0) {
							if (((mLiveLib.statusMask & 0x01) > 0)) {
								boolean isOn = ((mLiveLib.statusValue & 0x01) == 1) ? true:false;
								if (isOn != o.myPtzDPTZOn) {
									LOG(LL.D,"--> showDPTZ_Btns(" + NVR_SINGLE_CH[devId] + ") -> " + isOn);
									o.myPtzDPTZOn = isOn;
									setParentMessage(1012,devId,0);
								}

							}
						}
						// Bit 7 marks the ePTZ value as valid and bit 0 gives its state, so 0x81
						// means on; 1009 is posted on change.
						if ((mLiveLib.eptzValue & 0x80) > 0) {//ePTZ bit = 7
							boolean isOn = false;
							isOn = (NVR_SINGLE_CH[devId] > 0 && (mLiveLib.eptzValue & 0x81) == 0x81) ? true:false;
							if (parent.ePTZ_On != isOn) {
								LOG(LL.D,"--> showEPtzBtnIcon(" + NVR_SINGLE_CH[devId] + ") -> " + parent.ePTZ_On);
								parent.ePTZ_On = isOn;
								setParentMessage(1009,devId,0);
							}
						}
					}
				}else {

					// In multi view each tile's cover and loss state comes from bit
					// (sub-channel-1) of the masks.
					parent.bVCoverNVR[panelId] = (mLiveLib.coverCH > 0 &&	((mLiveLib.coverCH >> (mLiveLib.subChannel -1) & 1) > 0) && !o.SupervisorCovertUnlock) ;
					parent.bVLossNVR[panelId] = (mLiveLib.vlossCH > 0 &&	((mLiveLib.vlossCH >> (mLiveLib.subChannel -1) & 1) > 0));
					// Each flagged tile is handled once. A failed save posts 2002, and when the
					// last flagged tile is done with at least one save, 2001 is posted.
					if (snapshot_nvr_flag[panelId]) {
						snapshot_nvr_flag[panelId] = false;
						eessNVR--;
						if (!parent.bVCoverNVR[panelId] && !parent.bVLossNVR[panelId]) {
							String fileName = PelmetraLib.getMediaFilesDirPath(mContext)+"/"+o.Title+"-CH"+mLiveLib.subChannel+"-"+DecFormat.format(eessn)+".jpg";

							if(mDecoder.DecoderSaveJpg(librId, fileName, mDecoder.bitstreamBuf)>0)
							{

								eessStr += " #" + eessn;
								eessn++;
								SharedPreferences.Editor e = settings.edit();
								e.putString("SNAPSHOT_COUNT", "" + eessn);
								e.commit();
							} else {
								setParentMessage(2002, devId, panelId);
							}
						}
						if (eessNVR < 1 && !eessStr.equals("")) {
							setParentMessage(2001, devId, panelId);
						}
					}

				}
				Message m = new Message();
				m.what = devId;
				m.arg1 = bmpId;
				m.arg2 = panelId;
				parent.handlerDrawBitmap.sendMessage(m);

			}
			else  //Single mode
			{

				// Single-stream devices decode into tile 0 under the same I-frame and skip rules.
				if (WaitForIFrame[devId][0]) {
					if (mLiveLib.isIFrame != 1)
					{
						LOG(LL.V,"<<<0>>> normal wait for iFrame --> return!!!");
						return;
					}
					LOG(LL.I,"<<<0>>> normal got a iFrame!!!");
					WaitForIFrame[devId][0] = false;
				}
				librId = MAX_CH * devId;
				int iRet = mDecoder.decoderDecode( librId, mLiveLib.bitstreamBuf, mLiveLib.buflen);
				if(iRet != 1)
				{
					LOG(LL.W,"000 DecoderDecode error -> "+iRet+", subChannel="+mLiveLib.subChannel+", iFrame="+ mLiveLib.isIFrame + ", len="+mLiveLib.buflen+" return!!!");
					return;
				}

					if(DecodeSkipCnt[devId][0] > 0 )
				{
						LOG(LL.V,"<<<0>>> Drop DecodeSkipCnt[0]="+DecodeSkipCnt[devId][0]+" sub-"+mLiveLib.subChannel+"   return!!!");
						DecodeSkipCnt[devId][0]--;
					return;
				}

				if ( (parent.CareLiveRecord && (parent.LiveRec[bmpId]==1 || parent.LiveRec[bmpId]==2))) {
					SetLiveRecord( bmpId, true);
				}


				((Buffer) mDecoder.bitstreamBuf).position(0);

				intBuffer = mDecoder.bitstreamBuf.asIntBuffer();

				bitmapNVR[devId][0].copyPixelsFromBuffer(intBuffer);

				// bRecord is set from bit (channel-1) of recordCH for non-DVRs, so channel 2 with
				// recordCH 0b10 is recording; 1008 is posted if the channel's myRecord flag is
				// set.
				if (NVR_SINGLE_CH[devId] != 0 || o.IsDVR_OSD)
				{

					if (mLiveLib.statusMask > 0 && NVR_SINGLE_CH[devId] > 0) {
						if (((mLiveLib.statusMask & 0x01) > 0)) {
							boolean isOn = ((mLiveLib.statusValue & 0x01) == 1) ? true:false;
							if (isOn != o.myPtzDPTZOn) {
								o.myPtzDPTZOn = isOn;
								setParentMessage(1012,devId,0);
							}
						}
					}

					parent.bRecord = (!o.IsDVR && mLiveLib.recordCH > 0 && (NVR_SINGLE_CH[devId] <= MAX_CH) && (mLiveLib.recordCH >> (NVR_SINGLE_CH[devId] - 1) & 1) > 0) ? true:false;
					if(( NVR_SINGLE_CH[devId] <= MAX_CH) && o.myRecord!=null &&  o.myRecord.length >0 && o.myRecord[NVR_SINGLE_CH[devId]-1])setParentMessage(1008, devId, 0);

				}

				Message m = new Message();
				m.what = devId;
				m.arg1 = 0;

				parent.handlerDrawBitmap.sendMessage(m);
			}

			// The first frame after login posts 1023 once and schedules the extra CGI queries.
			if (o.CheckLoginInfo == false) {
				o.CheckLoginInfo = true;
				setParentMessage(1023, devId, 0);
				checkOtherCgiTask(devId, o);
			}
			// Device info is refreshed for the parent on every frame while its info panel flag is
			// on.
			if (parent.DevInfoFlag) {
				infoQuality[devId] = mLiveLib.quality;
				infoServerTime[devId] = mLiveLib.serverTime;
				infoOnlineUser[devId] = mLiveLib.onlineUser;
				setParentMessage(1000, devId, bmpId);
				}


			// The device's reported frame-rate state overrides the stored one and is written back
			// to the cache.
			if( o.IsSupportFrameRateControl && mLiveLib.frameratectrlFlag != 0 && mLiveLib.frameratectrlValue != o.FrameRateControlValue ){

				o.FrameRateControlValue = mLiveLib.frameratectrlValue;
				setParentMessage(1024, devId, 0);
				LiveCacheInfo.SetCacheInfo(mContext, o);
			}

			// Missing IP-camera info is stored as a single space, so 1006 is posted only when the
			// text really changes.
			if (!o.IsDVR){
				String getIpcamInfo = (mLiveLib.ipcamInfoFlag == 0) ? " " : mLiveLib.ipcamInfo;
				if (!getIpcamInfo.equals(IPCamInfo)){
					IPCamInfo = getIpcamInfo;
					setParentMessage(1006, devId, 0);
				}
			}

		} catch (RuntimeException e) {
			PelmetraLib.ELog(mContext,"_VideoStreamImage()",e);
		} catch (OutOfMemoryError e) {
			LOG(LL.E, "Live._VideoStreamImage() => Out of memory error :(");
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {
			PelmetraLib.ELog(mContext,"_VideoStreamImage()",e);
		}
	}


	/**
	 * Guests skip these queries. Channel titles are fetched after 600 ms for DVRs that display
	 * them, and the other CGI check runs after 1200 ms for hybrids on CIF/4CIF sub-streams or for
	 * non-independent, non-MPEG4 devices.
	 */
	private void checkOtherCgiTask(int devId, LiveOO o) {
		if (o.GuestFlag) return;

		if (o.IsDisplayChTitle && o.IsDVR && !o.IsVideoServer) {
			handlerGetChannelTitleTask.sendEmptyMessageDelayed( devId,600);
		}

		if ((o.IsHybrid && (o.SubStreamResolution.equals("CIF") || o.SubStreamResolution.equals("4CIF")))
				|| (!o.IsIndep && !o.IsOldMpeg4Dvr)) {
			handlerCheckOtherCgiTask.sendEmptyMessageDelayed( devId,1200);
		}


	}
	/**
	 * Retries every 600 ms until login info is present and the helper task is idle, giving up if
	 * the slot disconnects or the parent activity is destroyed.
	 */
	private Handler handlerGetChannelTitleTask = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int devId = msg.what;
			try {
				if (devId >= bConnOK.length || bConnOK[devId] == false || bStandBy[devId]) {
					LOG(LL.W,"handlerGetChannelTitleTask("+devId+") but login NOT!");
					return;
				}

				LiveOO o = parent.getLiveOO(devId);
				if (o == null) return;

				if (o.GotLoginInfo == false || isBusy()) {
					LOG(LL.W,"wait for GotLoginInfo... o.GotLoginInfo="+o.GotLoginInfo+", isBusy()="+isBusy());
					if (!parent.parent.isDestroyed())
						handlerGetChannelTitleTask.sendEmptyMessageDelayed( devId, 600);
					return;
				}


				mLiveTask.GetChannelTitleTask(devId);
			} catch (Exception e) {}
		}
	};
	private Handler handlerCheckOtherCgiTask = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CheckOtherCgiTask(msg.what);
		}
	};
	/**
	 * Same retry rule at 1200 ms. Non-DVRs with presets fetch presets; otherwise devices with LEDs
	 * or alarm outputs fetch status.
	 */
	private void CheckOtherCgiTask(int devId) {
		try {
			if (devId >= bConnOK.length || bConnOK[devId] == false || bStandBy[devId]) {
				LOG(LL.W,"CheckOtherCgiTask("+devId+") but login NOT!");
				return;
			}

			LiveOO o = parent.getLiveOO(devId);
			if (o == null) return;
			if (o.GuestFlag) return;

			if (o.GotLoginInfo == false || isBusy()) {
				LOG(LL.W,"wait for GotLoginInfo... o.GotLoginInfo="+o.GotLoginInfo+", isBusy()="+isBusy());
				if (!parent.parent.isDestroyed())
					handlerCheckOtherCgiTask.sendEmptyMessageDelayed( devId, 1200);
				return;
			}
			if (!o.IsDVR && o.SupportPreset) {
				mLiveTask.GetPresetTask(devId);
			}
			else if (o.myLED || o.myAlarmOut) {
				mLiveTask.GetStatusTask(devId);
		}

		} catch (Exception e) {}
	}

	/**
	 * LiveRec per channel works as a state machine. At 1, the next I-frame opens an MP4 converter
	 * and saves a PNG thumbnail, then moves to 2. At 2, video frames (wait true) or audio packets
	 * (wait false) are written. At 3, ConverterEnd is scheduled 600 ms later.
	 */
	public void SetLiveRecord( int bmpId, boolean wait) {
		try {
			int iRet;
			if( mLiveLib.isIFrame == 1 && parent.LiveRec[bmpId] == 1 ){
				// The file name is made from the device uuid, the channel index and the frame
				// timestamp, so each recording gets its own name.
				String fileName = PelmetraLib.getMediaFilesDirPath(mContext)+"/"+parent.ko.uuid+"_"+bmpId + "_" + mLiveLib.videoTimeStamp + ".mp4" ;
				iRet = mDecoder.ConverterInit(bmpId, mLiveLib.bitstreamBuf, mLiveLib.buflen, RecVideoStreamType, RecAudioStreamType,20*4, 100, fileName);
				LOG(LL.V,"REC0: Init(" + bmpId + ", " + fileName + ") -> " + iRet);

				if(iRet ==1) {
					fileName = PelmetraLib.getMediaFilesDirPath(mContext)+"/"+parent.ko.uuid+"_"+bmpId + "_" + mLiveLib.videoTimeStamp + ".png" ;
					mDecoder.DecoderSaveJpg(bmpId, fileName, mDecoder.bitstreamBuf);
					parent.LiveRec[bmpId] = 2;
				}

			}
			if (parent.LiveRec[bmpId] == 2) {
				if (wait) {
					int height = mLiveLib.height;
					// frame type: 4097 = I-frame, 4098 = P-frame
					int newframeType = (mLiveLib.isIFrame == 1) ? 4097 : 4098;
					iRet = mDecoder.converterWriteFrame(bmpId, mLiveLib.bitstreamBuf, mLiveLib.buflen, mLiveLib.videoTimeStamp, RecVideoStreamType, mLiveLib.width, height, newframeType);
					LOG(LL.V,"REC(V):[" +mLiveLib.subChannel+"] Write("+ bmpId + ", buf, " + mLiveLib.buflen + ", " + mLiveLib.videoTimeStamp + ", " + RecVideoStreamType + ", " + mLiveLib.width + ", " + height + ", " + newframeType + ") -> " + iRet);
				} else {//AUDIO
					iRet = mDecoder.converterWriteFrame(bmpId, mLiveLib.audiostreamBuf, mLiveLib.audioLen, mLiveLib.audioTimeStamp, RecAudioStreamType, 0, 0, 0);
					LOG(LL.V,"REC(A): Write("+ bmpId + ", buf, " + mLiveLib.audioLen + ", " + mLiveLib.audioTimeStamp + ", " + RecAudioStreamType + ", 0, 0, 0) -> " + iRet);
				}
			} else if (parent.LiveRec[bmpId] == 3) {
				ConverterEndHandler.sendEmptyMessageDelayed( bmpId, 600);
			}
		} catch (Exception e) {
			LOG(LL.E,"SetLiveRecord("+bmpId+","+wait+") e="+e.toString());
			e.printStackTrace();
		}
	}
	/**
	 * Closes the channel's file, resets LiveRec to 0 and shows the result toast once if one was
	 * requested, then refreshes the record button.
	 */
	Handler ConverterEndHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int bmpId = msg.what;
			int iRet = mDecoder.ConverterEnd(bmpId);
			LOG(LL.V,"REC2: ConverterEnd(" + bmpId + ") -> " + iRet);
			parent.LiveRec[bmpId] = 0;
			if (parent.LiveRecApplyFlag) {
				String toast = "";
				if (iRet == 1)
					toast = String.format(mContext.getString(R.string.save2mediaOk), mContext.getString(R.string.app_name));
				else
					toast = mContext.getString(R.string.saveDeviceFail);
				PelmetraLib.showToast(mContext,toast);
				parent.LiveRecApplyFlag = false;
			}
			parent.updateLiveRecordBtn();
			if(parent.LiveRecEdit)parent.LiveRecordBtnShow(true);
		}
	};

	/**
	 * Makes every live slot restart decoding from an I-frame on tile 0 and, for independent
	 * devices, on each tile of the current page.
	 */
	public void SetWaitForIFrame() {
		try {
			for (int i = 0;i < bConnOK.length; i++) {
				if (bConnOK[i] == false || bStandBy[i]) continue;
				LiveOO o = parent.getLiveOO(i);
				if (o == null) continue;

				WaitForIFrame[i][0] = true;
				if (o.IsIndep) {
					for (int j = 1; j < NVR_CUT_BASE[i]; j++) {
						WaitForIFrame[i][j] = true;
					}
				}
			}
		} catch (Exception e) {
			LOG(LL.E,"SetWaitForIFrame() -> e="+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Posts a coded event to the parent's message handler; arg1 is usually the slot and arg2 an
	 * extra index.
	 */
	private void setParentMessage (int what, int arg1, int arg2) {
		Message m = new Message();
		m.what = what;
		m.arg1 = arg1;
		m.arg2 = arg2;
		parent.myMessageHandler.sendMessage(m);
	}

	/**
	 * Quality 0 gives best, 1 high and 2 normal; any other value, including negative ones, gives
	 * basic.
	 */
	public String getQualityStr(int devId) {
		String s = "";
		int qty = infoQuality[devId];
		int resId;
		if (qty == 0)
			resId = R.string.qualityBest;
		else if (qty == 1)
			resId = R.string.qualityHigh;
		else if (qty == 2)
			resId = R.string.qualityNormal;
		else
			resId = R.string.qualityBasic;

		s = mContext.getString(resId);

		return s;
	}
	public String getAudioStr(LiveOO o) {
		String s = "";
		int qty = (o.AudioEnable.equals("true")) ? R.string.audioOn:R.string.audioOff;
		s = mContext.getString(qty);
		return s;
	}

	/**
	 * True while the helper task is running a request; the CGI retry handlers wait on it.
	 */
	public boolean isBusy() {
		return mLiveTask.isBusy();
	}
}
