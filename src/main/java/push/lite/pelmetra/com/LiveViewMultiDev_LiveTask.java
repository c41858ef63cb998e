/*
 * Logs devices in for a multi-device live view, parses the login and capability CGI replies into
 * each device's LiveOO record, and sends PTZ, IR, LED, shutter, alarm, record and face-detect
 * commands as HTTP CGI calls. Every device record is fetched through the TaskCallback by
 * zero-based id. Most results go back through _setTask with an action code, so the owner decides
 * what happens next. Network work runs on plain threads and AsyncTasks, while parsing and
 * reporting run in Handler and onPostExecute code. The usual chain is a login (NATT/direct or Lite
 * IPC), then ParseLogin, then CapabilityTask, then ConfigTask for DVR/NVR masters, and every combo
 * channel of a device is updated from the same reply.
 */
package push.lite.pelmetra.com;

import static push.lite.pelmetra.com.TypeDefine.LL.*;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelmetra.main.TryLogin;
import com.pelmetra.widget.DateUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;

public class LiveViewMultiDev_LiveTask implements TypeDefine {
	/**
	 * Supplied by the owner. Ids passed to getLiveOO are zero-based, so the one-based channel
	 * numbers from getComboChannel are turned into ids by subtracting one. _setTask receives a
	 * device id, an optional record and an action code; this class sends codes 0 through 8.
	 * getParent and setParent move numeric settings and readings by key. getFlag(1) gates the ePTZ
	 * parameters, getFlag(2) picks VGA over QVGA, and getFlag(3) is called only for its effect,
	 * with its result ignored.
	 */
	public interface TaskCallback {
		LiveOO getLiveOO(int id);
		ArrayList<Integer> getComboChannel(int id);
		int getChannelNo();
		int getChannelNo(int id);
		void _setTask(int id, final LiveOO o, int nextAction);
        boolean getFlag(int flag);
        void setParent(int key,String value);
        int getParent(int key);

	}
	/**
	 * Set by the constructor. Every task reads device records and reports through it, so it must
	 * be non-null before any method or task runs.
	 */
	public TaskCallback cb=null;
	/**
	 * Public flags the owner can read. CGI_LOCK is set back to false when a Lite IPC login
	 * callback or StartLogin completes, on success and on failure alike.
	 */
	public boolean NATT_LOCK = false;
	public boolean CGI_LOCK = false;
	private Context mContext;
	private LiveOO no, so;
	private int deviceId=0, nattDevId=0;
	/**
	 * The Try* flags drive the direct-login polling between the login thread and tryLoginHandler.
	 * TriedLoginFlag keeps StartLogin from running twice for one attempt.
	 */
	private boolean TryStartFlag = true, TryNattStartFlag = true, TryLoginFlag = true, TryNattLoginFlag = true, MultiStreamFlag = true, TriedLoginFlag = false;
	private TryLogin mTryLogin;
	/**
	 * Holds the Product-ID-Minor of the reply ParseLogin handled last. It is overwritten for every
	 * combo channel and feeds the device-type checks that follow it.
	 */
	private String myPID="";
	ArrayList<Integer> mComboChannel;
    /**
     * Holds pending NATT/direct logins keyed by LiveOO.uniqueId. A later login for the same
     * uniqueId replaces the earlier entry, and the watcher thread named with that uniqueId then
     * reads the newer one.
     */
    HashMap<String, TryLogin> mTryLoginList = new HashMap<String, TryLogin>();
	/**
	 * True from the moment a broadcast-wait thread starts until waitBroadcastHandler runs. While
	 * it is true, new logins are only registered, not started, and watcher threads keep polling.
	 */
	private boolean isWaitBroadcast = false;

	/**
	 * The Handler fields are built during construction. The ones made with new Handler() bind to
	 * the constructing thread's Looper, so this object must be created on a Looper thread such as
	 * the main thread.
	 */
	public LiveViewMultiDev_LiveTask(Context context, TaskCallback callback) {
		LOG(V, "new LiveViewMultiDev_LiveTask()");
		mContext = context;
		cb = callback;
		NATT_LOCK = false;
		CGI_LOCK = false;		
	}
	
	/**
	 * Both helpers tag every message with the same name. The one-argument form logs at a fixed
	 * default level.
	 */
	private void LOG(LL level, String str) {
		PelmetraLib.LOG(level, "MyLive_LiveTask", str);
	}	
	private void LOG(String str) {
		PelmetraLib.LOG(D, "MyLive_LiveTask", str);
	}

    /**
     * Runs on the main thread once the wait thread sees broadcasting stop or hits an exception. It
     * clears the wait flag first so the watcher loops can move on, then starts every TryLogin held
     * in the map, including those registered during the wait.
     */
    Handler waitBroadcastHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
			isWaitBroadcast = false;
			Collection<TryLogin> values = mTryLoginList.values();
			for (TryLogin tryLogin : values) {
				tryLogin.StartTry();
			}
        }
    };

	/**
	 * Starts a NATT/direct login for one device and reports the result through
	 * tryNattLoginHandler. While an Pelmetra broadcast is running on Wi-Fi, all starts are held back
	 * until it ends.
	 */
	public void GetTryNattLoginTask2(int id) {
		LiveOO o = cb.getLiveOO(id);
		TryLogin tryLogin = new TryLogin(mContext, o, null);
		tryLogin.isMultiConn = true;
		tryLogin.nattDevId = id;
		// QR-code or cloud entries set TryNATT; all other entries clear it.
		if(o.IsQRCode || o.IsCloud) {
			tryLogin.TryNATT = true;
		}else {
			tryLogin.TryNATT = false;
		}
		// The entry is registered before anything is started, so both waitBroadcastHandler and the
		// watcher thread below can find it by uniqueId.
		synchronized (this) {
			mTryLoginList.put(o.uniqueId, tryLogin);
		}

		// Only the first caller during a broadcast starts the polling thread. Later callers find
		// isWaitBroadcast already true and rely on that thread's handler to start their entry.
		if (PelmetraLib.isWiFiUsing && DeviceList.mBroadcastDevice != null && DeviceList.mBroadcastDevice.isPelmetraBroadcasting()) {
			if (!isWaitBroadcast) {
				isWaitBroadcast = true;
				Thread nattLoginThread = new Thread(new Runnable() {
					public void run() {
						try {
							// Polls every 200 ms until broadcasting stops. The handler is messaged
							// on normal exit and on any exception, so the waiting logins are
							// started in either case.
							if (PelmetraLib.isWiFiUsing && DeviceList.mBroadcastDevice != null) {
								while (DeviceList.mBroadcastDevice.isPelmetraBroadcasting()) {
									Thread.sleep(200);
								}
							}
							waitBroadcastHandler.sendEmptyMessage(0);
						} catch (Exception e) {
							LOG(E, "ERROR=" + e.toString());
							e.printStackTrace();
							waitBroadcastHandler.sendEmptyMessage(0);
						}
					}
				});
				nattLoginThread.start();
			}
		}else {
			// A wait that is already in progress means the handler will start this entry along
			// with the rest, so it is not started here.
			if (!isWaitBroadcast) {
				tryLogin.StartTry();
			}
		}

		// connect & wait for result via thread
		Thread nattLoginThread = new Thread(new Runnable() {
			public void run() {
				TryLogin tryLogin;
				try {
					synchronized (this) {
						tryLogin = mTryLoginList.get(Thread.currentThread().getName());
					}
					while (isWaitBroadcast || tryLogin.IsTrying()) {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
					}
					LOG("Wait TryLogin -> devId="+tryLogin.nattDevId);
					Message msg;
					int iResponseCode = tryLogin.GetResponseCode();
					LiveOO o = tryLogin.GetLiveOO();
					// On a 200 the full reply is kept in loginInfoStr, and its Firmware-Version is
					// copied to every combo channel of this device. For example, combo channels 2
					// and 3 update ids 1 and 2. The message goes out as what 4.
					if(iResponseCode == 200) {
						o.nattTryOK = true;
						String strResponse = tryLogin.GetResponseString();
						ArrayList<Integer> tmpComboChannel=cb.getComboChannel(tryLogin.nattDevId);
						for(int i=0; i<tmpComboChannel.size(); i++) {
							int channel = tmpComboChannel.get(i);
							LiveOO tmpo = cb.getLiveOO(channel - 1);
							tmpo.FwVersion = PelmetraLib.getCgiVal(strResponse, "Firmware-Version=");
						}
						o.loginInfoStr = tryLogin.GetResponseString();
						msg = tryNattLoginHandler.obtainMessage();
						msg.what = 4;
					}else {
						msg = tryNattLoginHandler.obtainMessage();
						msg.what = 3;
						msg.arg1 = iResponseCode;
					}
					if(msg != null) {
						// The device id travels in the bundle under devid and the record in obj,
						// and the handler reads both.
						Bundle b = new Bundle();
						b.putInt("devid", tryLogin.nattDevId);
						msg.setData(b);
						msg.obj = o;
						tryNattLoginHandler.sendMessage(msg);
					}
				} catch (Exception e) {
				}
			}
		}, o.uniqueId);
		nattLoginThread.start();
	}

	public void GetTryNattLoginTask(int devId) {
	}
	
	/**
	 * Receives watcher results on the thread that built this object. what 3 stores the code in the
	 * static status field, shows the HTTP error toast and reports action 2 with no record. what 4
	 * reports action 1 with the logged-in record.
	 */
	Handler tryNattLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3:
				case 4:
					int devId = msg.getData().getInt("devid");
					LiveOO o = null;
					if (msg.obj != null) {
						o = (LiveOO) msg.obj;
					}
					if (msg.what == 3) {
						// the message tells this device's own refusal, not the last login's
						PelmetraLib.iResponseStatusCode = msg.arg1;
						PelmetraLib.showToastHttpErr(mContext, o);
						cb._setTask(devId, null, 2);
					} else {
						cb._setTask(devId, o, 1);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Returns false and does nothing unless the device is an Pelmetra Lite IPC. Otherwise it runs
	 * the Lite IPC login CGIs on a new thread and returns true before they finish.
	 */
	public boolean GetLoginInfoTask(final int deviceId) {
		final LiveOO so = cb.getLiveOO(deviceId);
		if(!so.isPelmetraLiteIPCFlag) {
			return false;
		}
		if(so.isPelmetraLiteIPCFlag){
			Thread loginThread = new Thread(new Runnable() {
				public void run() {
					try {
						// LinkedHashMap keeps insertion order, so the four CGI names stay in the
						// order ipcLogin, getMediaStreamConfig, getNetworkConfig,
						// getSystemVersionInfo for anything that iterates the map. The same map is
						// passed on to updateLiteIPCResponseInfo together with the results.
						final LinkedHashMap<String, String> CGIList = new LinkedHashMap<String, String>();
						CGIList.put("ipcLogin", "");
						CGIList.put("getMediaStreamConfig", "");
						CGIList.put("getNetworkConfig", "");
						CGIList.put("getSystemVersionInfo","");
						new TryLiteIPCLogin(mContext, so, CGIList, new TryLiteIPCLoginCallBack() {
							@Override
							public void tryLoginComplete(LinkedHashMap<String, String> result) {
								// Success depends on the ipcLogin_Code entry alone. A 200 stores
								// the parsed replies and reports action 0 with the record;
								// anything else reports action 5 with none. CGI_LOCK is cleared
								// after both outcomes.
								int iResponseCode = Integer.parseInt(result.get("ipcLogin_Code"));
								if (iResponseCode == 200) {
									PelmetraLib.updateLiteIPCResponseInfo(CGIList, result, so);
									cb._setTask(deviceId, so, 0);
								} else {
									cb._setTask(deviceId, null, 5);
								}
								CGI_LOCK = false;
							}
						});
					} catch (Exception e) {
					}
				}
			}, Integer.toString(deviceId));
			loginThread.start();
		} else {
			TryStartFlag = true;
			TryLoginFlag = true;
			TriedLoginFlag = false;
			Thread loginThread = new Thread(new Runnable() {
				public void run() {
					try {
						LOG(V, "goStartTryLogin() Thread.run()...");
						// A loopback URI with a stored login string from a NATT login skips the
						// request and goes straight to message 3. Otherwise the thread sends
						// message 1 every 20 ms until the handler reports the TryLogin can start,
						// waits for it to finish, then sends message 2.
						if ((so.IsQRCode || so.IsCloud) && so.nattTryOK && so.URI.contains("127.0.0.1") && so.loginInfoStr.length() > 0) {
							TryStartFlag = false;
							LOG(I, "tryLoginHandler for natt... URI=" + so.URI + ", so.Title=" + so.Title);
							tryLoginHandler.sendEmptyMessage(3);
						} else {
							tryLoginHandler.sendEmptyMessage(0);
							while (TryStartFlag) {
								LOG(V, "wait for start try...");
								tryLoginHandler.sendEmptyMessage(1);
								Thread.sleep(20);
							}
							while (mTryLogin.IsTrying()) {
								try {
									Thread.sleep(20);
								} catch (InterruptedException e) {
								}
							}
							tryLoginHandler.sendEmptyMessage(2);
						}
					} catch (Exception e) {
					}
				}
			});
			loginThread.start();
		}
		return true;
	}
	
	/**
	 * Steps of the direct-login sequence, run on the Handler's thread. Message 0 creates and
	 * starts a direct-IP TryLogin, 1 refreshes TryStartFlag from CanStartTry, 2 passes the
	 * finished response to StartLogin, and 3 reuses the stored login string as a 200 reply.
	 */
	Handler tryLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					LOG(I, "tryLoginHandler new TryLogin()... URI=" + so.URI);
					mTryLogin = new TryLogin(mContext, so, null);
					mTryLogin.TryNATT = false;
					mTryLogin.TryDirectIP = true;
					mTryLogin.StartTry();
					break;

				case 1:
					TryStartFlag = !mTryLogin.CanStartTry();
					break;

				case 2:
					TryLoginFlag = mTryLogin.IsTrying();
					// TriedLoginFlag makes StartLogin run at most once, even if message 2 arrives
					// again.
					if (!TryLoginFlag && !TriedLoginFlag) {
						TriedLoginFlag = true;
						StartLogin(mTryLogin.GetResponseCode(), mTryLogin.GetResponseString());
					}
					break;

				case 3:
					TryLoginFlag = false;
					TriedLoginFlag = true;
					if (so.IsQRCode) {
						LOG("tryLoginHandler: " + so.Title + ", loginStr=" + so.loginInfoStr);
					}
					StartLogin(200, so.loginInfoStr);
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * A 200 parses the reply for this task's own device (id -1); any other code reports action 5.
	 * Either way CGI_LOCK is cleared and action 7 follows, so a failure produces both 5 and 7.
	 */
	private void StartLogin(int iResponseCode, String strResponse) {
		if(iResponseCode == 200) {
			ParseLogin(-1, strResponse);
		} else {
			failLoginCgi();
		}
		CGI_LOCK = false;
		cb._setTask(deviceId, so, 7);
	}

	/**
	 * Parses one login reply of key=value lines into every combo channel of the device, so
	 * channels sharing a device get the same product and permission flags. An id of -1 means this
	 * task's deviceId. A null reply or any exception returns false, and a null reply with id -1
	 * also reports action 5. Only the channel whose zero-based id equals id starts the follow-up
	 * work.
	 */
	public boolean ParseLogin(int id, String strResult) {
		String strComboURI;
		try{
			if(strResult == null) {
				if(id == -1) {
					failLoginCgi();
				}
				return false;
			}

			if(id == -1) {
				mComboChannel=cb.getComboChannel(deviceId);
				id=deviceId;
			}else {
				mComboChannel=cb.getComboChannel(id);
			}
			strComboURI = "";
			// Channel numbers are one-based, and channel - 1 is the id used with getLiveOO. For
			// example, combo [1, 2] updates ids 0 and 1.
			for(int i=0; i<mComboChannel.size(); i++) {
				int channel = mComboChannel.get(i);
				LOG("ParseLogin -> devId="+deviceId+", channel="+channel);
				LiveOO o = cb.getLiveOO(channel - 1);

				// In QR-code combos the first channel's URI is copied to the others, so every
				// channel reaches the device through the same address. A single-channel combo is
				// left as it is.
				if (o.IsQRCode && mComboChannel.size() > 1) {
					if (i == 0) {
						strComboURI = o.URI;
					} else {
						o.URI = strComboURI;
					}
				}

				// Missing keys fall back to the GUEST level and the INFINITE lifetime string. A
				// reply without User-Level therefore yields a guest without supervisor rights.
				String strUserLevel = PelmetraLib.getCgiValWithDefault(strResult, "User-Level=", "GUEST");
				String strLifeTime = PelmetraLib.getCgiValWithDefault(strResult, "Life-Time=", "INFINITE");
				o.SuperFlag = PelmetraLib.IsSupervisor(strUserLevel);
				o.GuestFlag = strUserLevel.equals("GUEST");
				o.LifeTime = PelmetraLib.GetLifeTime(strLifeTime);

				String strProductID = PelmetraLib.getCgiVal(strResult, "Product-ID=");
				// Reassigned on every pass; the NVR, set-channel, 793 and old-DVR checks below all
				// read it.
				o.ProductIdMinor = myPID = PelmetraLib.getCgiVal(strResult, "Product-ID-Minor=");
				o.IsNVR = strProductID.equals("NVR") && !PelmetraLib.isDvrDepDevice(myPID);    //某些 NVR 的产品ID和 DVR 一样
				o.Is80X = strProductID.equals("35X");
				o.IsNvrBox = myPID.equals("MT7628");
				o.FwVersion = PelmetraLib.getCgiVal(strResult, "Firmware-Version=");
				String strProductName = PelmetraLib.getCgiVal(strResult, "Product-Name=").toUpperCase(Locale.US);
				// The product name is upper-cased in the US locale before searching, so any letter
				// case matches. For example, Product-Name=Hybrid dvr sets both IsDVR and IsHybrid.
				o.IsDVR = (strProductName.indexOf("DVR") != -1 || strProductName.indexOf("NVR") != -1) || strProductID.toLowerCase(Locale.getDefault()).equals("nvr");
				o.IsHybrid = strProductName.indexOf("HYBRID") != -1;
				LOG("IsDVR=" + o.IsDVR + ", IsNVR=" + o.IsNVR + ", IsHybrid=" + o.IsHybrid);
				String strRtspPath = PelmetraLib.getCgiVal(strResult, "RTSP-Path=");
				// Hybrid units that report RTSP-Path=live/video are marked to use the NVR RTSP
				// path.
				o.IsHybridGoNvrRtspPath = o.IsHybrid && strRtspPath.equals("live/video");
				o.IsDVR_DepSetCh = PelmetraLib.isDvrDepSetChDevice(myPID);

				String strCovertUnlock = PelmetraLib.getCgiValWithDefault(strResult, "Supervisor-Covert-Unlock=", "OFF");
				// Covert unlock needs both supervisor level and Supervisor-Covert-Unlock=ON,
				// except that Product-ID-Minor 8287 forces it on.
				o.SupervisorCovertUnlock = o.SuperFlag && strCovertUnlock.equals("ON");
				if (myPID.equals("8287")) {
					o.SupervisorCovertUnlock = true;
				}

				LOG("Product-ID-Minor="+myPID+", User-Level="+strUserLevel);
				String strProductShortName = PelmetraLib.getCgiVal(strResult, "Product-ShortName=");
				boolean is_PELMETRA_NVR;
				// is_PELMETRA_NVR is true only when the short name contains V_full_Indep or V_Indep.
				if(!strProductShortName.equals("")){
					if (strProductShortName.indexOf("V_full_Indep") != -1 || strProductShortName.indexOf("V_Indep") != -1) {
						is_PELMETRA_NVR = true;
					} else {
						is_PELMETRA_NVR = false;
					}
				} else{
					is_PELMETRA_NVR = false;
				}
				// Is4CH starts true only for a multistream independent short name or for a device
				// that isDvr793Device accepts. It is later narrowed to devices that report exactly
				// four video sources.
				boolean isDvr793 = false;
				if (!strProductShortName.equals("")) {
					if (strProductShortName.indexOf("V_Multistream") != -1 && is_PELMETRA_NVR) {
						o.Is4CH = true;
						o.IsMultistreamIndep = true;
					} else {
						isDvr793 = PelmetraLib.isDvr793Device(myPID);
						o.Is4CH = isDvr793;
					}
				} else {
					isDvr793 = PelmetraLib.isDvr793Device(myPID);
					o.Is4CH = isDvr793;
				}
				// IsIndep computed here can still be forced true further down for OEM models.
				o.IsIndep = o.IsNVR || isDvr793 || (o.IsMultistreamIndep && !o.DvrNetIndep.equals("false"));
				// Only DVRs and NVRs ask isSupportMultiLogin; every other device is allowed
				// multiple logins.
				if(o.IsDVR || o.IsNVR)  /* DVR or NVR */
					o.IsSupportMultiLogin = PelmetraLib.isSupportMultiLogin(PelmetraLib.getServerID(strResult), strResult);
				else
					o.IsSupportMultiLogin = true;

				o.IsOldDvrChIndep = is_PELMETRA_NVR && PelmetraLib.isOldDvrChIndep(myPID);

				// only checked when no short name or server id was known before
				boolean isSupportLivePreviewTmp=false;
				if(o.ProductShortName.equals("") || o.WebServerID==0){
					isSupportLivePreviewTmp=true;
				}
				// The old short name and server id are tested just above, before these lines
				// overwrite them. Swapping the order would always test the new values.
				o.ProductShortName = strProductShortName;
				o.WebServerID = PelmetraLib.getServerID(strResult);

				String myVideoChNum = PelmetraLib.getCgiValWithDefault(strResult, "Video-NbrOfSources=", "");
				String myAudioChNum = PelmetraLib.getCgiValWithDefault(strResult, "Audio-NbrOfSources=", "");
				// Channel counts are parsed in base 10. A bad value is swallowed here and leaves
				// the earlier counts in place. For example, Video-NbrOfSources=8 turns Is4CH off
				// even for a 793 device.
				try{
					if(!myVideoChNum.equals("")) {
						o.VideoChNum = Integer.parseInt(myVideoChNum,10);
						o.Is4CH = o.Is4CH && o.VideoChNum == 4;     //置四通道 DVR 标志
					}
					if(!myAudioChNum.equals(""))
						o.AudioChNum = Integer.parseInt(myAudioChNum,10);
				}catch(Exception e) {
				}
				LOG("VideoChNum="+o.VideoChNum+", AudioChNum="+o.AudioChNum);

				// Live preview support is looked up only when the short name or server id was
				// unknown before and the flag is not yet set.
				if(isSupportLivePreviewTmp && !o.isSupportLivePreviewFlag)
					o.isSupportLivePreviewFlag = PelmetraLib.isSupportLivePreview(o);

				// MultiStreamFlag is shared task state, so the reply parsed last wins.
				// CapabilityTask reads it to hide face detection.
				MultiStreamFlag = PelmetraLib.getCgiVal(strResult,"Stream-Format=").equals("MULTI");
				String strRecordPathSupport = PelmetraLib.getCgiVal(strResult, "RecordPathSupport=");
				String strRecordStreamSupport = PelmetraLib.getCgiVal(strResult, "RecordStreamSupport=");
				String strFrameRateControlSupport = PelmetraLib.getCgiVal(strResult, "SupportRateControlChange=");
				String strAlarmOutType = PelmetraLib.getCgiVal(strResult, "AlarmOutControl=");
				String strAudioMuteSupport = PelmetraLib.getCgiVal(strResult, "AudioMuteSupport=");
				String strRTSPPathPlayback=PelmetraLib.getCgiVal(strResult, "RTSP-Path-Playback=");
				String strNvrStreamSupport = PelmetraLib.getCgiVal(strResult, "DefaultMultiStream=");
				o.IsSupportRecordPath = strRecordPathSupport.equals("YES");
				o.IsSupportLiveStream = strRecordStreamSupport.equals("YES");
				o.IsDVR_RecordStream = strRecordPathSupport.equals("YES") && !o.IsNVR && o.HighResolution.equals("Record");
				o.IsSupportFrameRateControl = strFrameRateControlSupport.equals("YES");
				o.IsSupportAlarmOutControl = strAlarmOutType.equals("YES");
				o.IsSupportAudioMute = strAudioMuteSupport.equals("YES");
				o.IsSupportRtspPlayback=strRTSPPathPlayback.equals("playback/video");
				o.IsSupportNvrStream = !strNvrStreamSupport.equals("");
				LOG("IsSupportFrameRateControl=" + o.IsSupportFrameRateControl + ", myFRC=" + strFrameRateControlSupport);
				// DownloadMethod defaults to 0. A non-numeric value throws and ends the whole
				// parse with false, so the channels after it are left unparsed.
				String downloadMethod = PelmetraLib.getCgiValWithDefault(strResult, "DownloadMethod=", "0");
				o.DownloadMethod = Integer.parseInt(downloadMethod);

				String capValue = PelmetraLib.getCgiVal(strResult, "NewCapabilities=");
				// Rule engine support needs bit 0x8000 of the parsed NewCapabilities value and
				// supervisor level.
				o.IsSupportRuleEngine = (PelmetraLib.GetCapabilityValue(capValue) & 0x8000) > 0 && o.SuperFlag;

				// Only DVR and NVR replies that carry BUILDDATE are checked. The part before the
				// first dash is kept (20200315-1200 gives 20200315) and compared with 20190101
				// through DateUtils.isDate2Bigger. A true result turns IsSupportPTZCgi on; nothing
				// here turns it off.
				String BuildDate=PelmetraLib.getCgiValWithDefault(strResult, "BUILDDATE=", "");
				if(!BuildDate.equals("") && (o.IsNVR || o.IsDVR)) {
					String buildate = BuildDate.split("-")[0];
					boolean isSupportPTZCgi = DateUtils.isDate2Bigger("20190101", buildate);

					if (isSupportPTZCgi) {
						o.IsSupportPTZCgi = true;
					}
					o.BuildDate = buildate;
				}

				o.APPProfileMode = PelmetraLib.getCgiValWithDefault(strResult, "APP-Profile-Mode=", "");
				// App profile mode 1 selects profile 2 and quality 1.
				if(o.APPProfileMode.equals("1")){
					o.IpcamProfileUse = 2;
					o.Quality = "1";
				}

				if(PelmetraLib.isDvrDepDevice(myPID)){
					o.IsSupportQualityOfPriority=true;
				}

				// Short names are comma lists, compared in lower case. For example,
				// V_Multistream,V_Dep_OSD contains both needed tokens and sets
				// IsSupportQualityOfPriority.
				if(!strProductShortName.equals("")) {
					String[] shortNameArr = strProductShortName.toLowerCase(Locale.getDefault()).split(",");
					int multyStream=0;
					int osdItem=0;
					for (int j = 0; j < shortNameArr.length; j++) {
						if(shortNameArr[j].equals("v_multistream")){multyStream=1;}
						else if(shortNameArr[j].equals("v_dep_osd")||shortNameArr[j].equals("v_dep_no_osd")){osdItem=1;}
					}
					if(multyStream==1&&osdItem==1){o.IsSupportQualityOfPriority=true;}
				}

				o.OemName=PelmetraLib.getCgiVal(strResult, "OEM-Name=");
				// OEM models are always treated as network-independent, which overrides the
				// IsIndep computed above.
				if(PelmetraLib.isOEMModel(o)){
					o.DvrNetIndep="true";
					o.IsIndep=true;
				}

				// Only the channel with channel - 1 == id starts follow-up work, so a combo runs
				// one capability query rather than one per channel.
				if(channel-1==id) {
					if (PelmetraLib.isOldMpeg4Dvr(strProductName, myPID)) {
						o.IsOldMpeg4Dvr = true;
						o.VideoFormat = "mpeg4";
						o.VideoChNum = PelmetraLib.getOldDvrCH(myPID);
						o.AudioChNum = PelmetraLib.getOldDvrAudioCH(myPID);
						o.BBarBtnDispArr = BBarBtnDispArr_OldMpeg4;
						o.IsDVR = true;
						cb._setTask(id, o, 0);
					} else {
						// CapabilityTask runs asynchronously. Action 0 is reported now unless the
						// record is an IP camera without profile support. For such cameras
						// CapabilityTask reports later: action 8, and action 0 when there is no
						// cached info.
						PelmetraLib.executeAsyncTask(new CapabilityTask(), new Integer[]{id});
						if(!o.IsIPCam || o.IsIpcamProfile) {
							cb._setTask(id, o, 0);
						}
					}
				}
			}
		} catch(Exception e) {
			LOG(E,"ParseLogin() error="+e);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Applies the old-MPEG4 DVR settings to the so field using the current myPID, then reports
	 * action 0 for deviceId. These are the same settings ParseLogin applies in its master branch.
	 */
	private void showOldMpeg4Dvr() {
		so.IsOldMpeg4Dvr = true;
		so.VideoFormat = "mpeg4";
		so.VideoChNum = PelmetraLib.getOldDvrCH(myPID);
		so.AudioChNum = PelmetraLib.getOldDvrAudioCH(myPID);
		so.BBarBtnDispArr = BBarBtnDispArr_OldMpeg4;
		so.IsDVR = true;
		cb._setTask(deviceId, so, 0);
	}
	
	/**
	 * Fetches Capability.cgi for one device and rebuilds every combo channel's capability arrays
	 * from the reply. Its own so and deviceId fields shadow the outer ones, so the task always
	 * works on the id it was started with. A null reply reports action 5 and changes nothing.
	 */
	private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
		LiveOO so;
		int deviceId;

		protected String doInBackground(final Integer... params) {
			deviceId = params[0];
			so = cb.getLiveOO(deviceId);
			
			if (so.GotCacheInfo) {
				try {
					if (so.URI.contains("127.0.0.1")) {
						Thread.sleep(3000);
					} else {
						Thread.sleep(1000);
					}
				} catch (Exception e) {
				}
			}
			
			// The channel list comes from GetChannelSpaceStr over VideoChNum, so ParseLogin must
			// already have set VideoChNum.
			String uriAPI = "http://" + so.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel=" + PelmetraLib.GetChannelSpaceStr(so.VideoChNum);
			LOG(V, "CapabilityTask uri=" + uriAPI + ", deviceId = "+deviceId);
			return PelmetraLib.GetHttpResponse(uriAPI, so.LoginAuth, so);
		}

		protected void onPostExecute(final String strResult) {
			if (strResult == null) {
				cb._setTask(deviceId, null, 5);
				return;
			}
			
			LiveOO o;

			mComboChannel=cb.getComboChannel(deviceId);
			for(int channel:mComboChannel) {
				LOG("CapabilityTask -> devId="+deviceId+", channel="+channel);
				o = cb.getLiveOO(channel - 1);
			// Arrays always get at least one slot: a VideoChNum of 0 still yields chNum 1, so
			// index 0 can be used.
			int chNum = 1;
			if(o.VideoChNum >= 1) {
				chNum = o.VideoChNum;
			}
			// Every per-channel flag array is reallocated here, so flags from an earlier query are
			// dropped before this reply is applied.
			o.myPtzPan = new boolean[chNum];
			o.myPtzTilt = new boolean[chNum];
			o.myPtzZoom = new boolean[chNum];
			o.myPtzFocus = new boolean[chNum];
			o.myPtzAutoTrack = new boolean[chNum];
			o.myPtzPreset = new boolean[chNum];
			o.myPtzAutoPan = new boolean[chNum];
			o.myPtzSmartZoom = new boolean[chNum];
			o.myPtzSmartZoom10 = new boolean[chNum];
			o.myPtzIRControl = new boolean[chNum];
			o.myPtzIRControlOn = new boolean[chNum];
			o.myDvrDCCS = new boolean[chNum];
			o.myPtzDPTZ = false;
			o.myPtzDPTZOn = false;
			o.myRecord = new boolean[chNum];
			o.myPtzEPTZ = new boolean[chNum];
			o.myDvrQuickPtz=new boolean[chNum];

			// myChannelCap is filled with fresh objects here. ConfigTask later writes into these
			// same slots, which is why it is started only after this point.
			o.myChannelCap = new LiveCapOO[chNum];
			for (int i=0; i<chNum; i++) {
				o.myChannelCap[i] = new LiveCapOO();
			}

			o.myPtzHotPoint = new boolean[chNum];

			LOG(I, "CapabilityTask strResult=>" + strResult);
			if (strResult != null) {

				if(o.IsNVR || o.IsHybrid) {
					o.AudioOutChannelList = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.Output.ChannelList=", "");
				}

				String strDevice = PelmetraLib.getCgiVal(strResult, "Device=");
				String strDeviceName = PelmetraLib.getCgiVal(strResult, "DeviceName=");
				// IPCAM in Device or DeviceName only ever sets IsIPCam; the flag is not cleared
				// when the word is absent.
				if(strDevice.indexOf("IPCAM") != -1 || strDeviceName.indexOf("IPCAM") != -1) {
					o.IsIPCam = true;
				}

				// A mobile format overrides VideoFormat in lower case, and h.264 is normalised to
				// h264.
				String strMobileFormat = PelmetraLib.getCgiVal(strResult, "Capability.Video.MobileFormat=");
				if(strMobileFormat != null && !strMobileFormat.equals("")) {
					o.IsMobileFormat = true;
					o.VideoFormat = strMobileFormat.toLowerCase(Locale.getDefault());
				}
				if(o.VideoFormat.equals("h.264"))
					o.VideoFormat = "h264";
				o.NewPushMethod = PelmetraLib.getCgiValWithDefault(strResult, "Capability.PushVideo.Method=", "Redirect").equals("Direct");

				// SXGA and QXGA entries followed by a comma are dropped. For example,
				// SXGA,VGA,QVGA becomes VGA,QVGA.
				String strResolution = PelmetraLib.getCgiVal(strResult, "Capability.Video.Resolution=");
				if(!strResolution.equals("")) {
					o.VideoResolution = strResolution.replace("SXGA,", "");
					o.VideoResolution = o.VideoResolution.replace("QXGA,", "");
				}

				// Each MobileResolution entry has the form RESOLUTION/FORMAT. The first entry
				// whose resolution equals HighResolution or SubStreamResolution sets VideoFormat.
				// For example, VGA/H264,QVGA/MPEG4 with HighResolution QVGA gives mpeg4.
				String strMobileResolution = PelmetraLib.getCgiVal(strResult, "MobileResolution=");
				if(!strMobileResolution.equals("")) {
					String strResolutionArr[] = strMobileResolution.split(",");
					for(int i=0; i<strResolutionArr.length; i++) {
						String strResAndFormat[] = strResolutionArr[i].split("/");
						if (strResAndFormat[0].equals(o.HighResolution) || strResAndFormat[0].equals(o.SubStreamResolution)) {
						//authorised mobile resolution
							o.VideoFormat = strResAndFormat[1].toLowerCase(Locale.getDefault());
							break;
						}
					}
					o.IsDvrMobileResolution=o.IsDVR;
				}
				// VGA/ also matches inside QVGA/, so any VGA-family entry sets the flag. The
				// leading comma in ,VGA/MPEG4 keeps a QVGA/MPEG4 entry from counting for VGA.
				o.SepMobileResolutionFlag = (strMobileResolution.indexOf("VGA/") != -1);
				if(o.SepMobileResolutionFlag) {
					o.QVGA_VideoFormat = (strMobileResolution.indexOf("QVGA/MPEG4") != -1) ? "mpeg4" : "h264";
					o.VGA_VideoFormat = (strMobileResolution.indexOf(",VGA/MPEG4") != -1) ? "mpeg4" : "h264";
				}

				// Device falls back to DVR when it is absent, so only an explicit VIDEO SERVER
				// value marks a video server.
				o.IsVideoServer = PelmetraLib.getCgiValWithDefault(strResult, "Device=", "DVR").equals("VIDEO SERVER");
				if(o.IsVideoServer) {
					o.IsDVR = true;
					o.myAlarmOut = PelmetraLib.getCgiVal(strResult, "Capability.Function=").indexOf("AlarmOutManual") != -1 && !o.GuestFlag;
					o.myMic = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=").indexOf("AudioOut") != -1 && !o.GuestFlag;
				}

				// IsMaster is true only for the channel whose id is this task's deviceId. The
				// master-only follow-ups below depend on it.
				boolean IsMaster = (channel - 1 == deviceId);
				// The Device value decides IsDVR last. ipcam clears it, dvr or nvr sets it, and
				// video server clears it, overriding the video-server assignment above.
				if(strDevice.toLowerCase(Locale.getDefault()).equals("ipcam")) o.IsDVR = false;

				if(strDevice.toLowerCase(Locale.getDefault()).equals("dvr") || strDevice.toLowerCase(Locale.getDefault()).equals("nvr")) o.IsDVR = true;

				else if(strDevice.toLowerCase(Locale.getDefault()).equals("video server")) o.IsDVR = false;

				// When the record is neither DVR nor NVR, the reply is read as a single IP camera
				// and only index 0 of the arrays is filled.
				if(!o.IsDVR && !o.IsNVR) {
				String str = PelmetraLib.getCgiVal(strResult, "Capability.PTZ=");
				// isPtzDevice fills the index-0 PTZ flags. IsCamPTZ becomes true for any non-empty
				// Capability.PTZ value or for supervisor IR control.
				o.IsCamPTZ = isPtzDevice(o, str, 0);
					o.orgPtzPan = o.myPtzPan[0];
					o.orgPtzTilt = o.myPtzTilt[0];
					o.orgPtzZoom = o.myPtzZoom[0];
				String strPeripherals = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
					o.myPtzIRControl[0] = strPeripherals.indexOf("IRControl") != -1 && o.SuperFlag;
					o.IsCamPTZ = o.IsCamPTZ || o.myPtzIRControl[0];
				String strData = PelmetraLib.getCgiVal(strResult, "Capability.IRControl=");
					o.myPtzIRControlOn[0] = strData.equals("AUTO");
					o.myPtzDPTZOn=PelmetraLib.getCgiVal(strResult, "Capability.DPTZ=").equals("ON")&&!o.GuestFlag;
				String strFunction = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
					o.myAlarmOut = strFunction.indexOf("AlarmOutManual") != -1 && !o.GuestFlag;
					o.myRecord[0] = strFunction.indexOf("ManualRecord") != -1 && o.SuperFlag;
					o.IsIpcamProfile = strFunction.indexOf("Profile") != -1;
					o.IsIpcamResolutionIndependent= strFunction.indexOf("ResolutionIndependent") != -1;
					LOG(V, "capFunc=" + strFunction);

					LOG(I, "IsIpcamProfile=" + o.IsIpcamProfile);
					LOG(I, "IsIpcamResolutionIndependent=" + o.IsIpcamResolutionIndependent);
					LOG(I, "HighResolution=" + o.HighResolution);
					// Each profile description reads Format : Resolution : quality label. Missing
					// keys default to H264, 720x480 and NORMAL. For example, profile 2 with H264,
					// 1280x720 and High gives H264 : 1280x720 followed by the second
					// R.array.quality entry. Unknown quality words use the fourth entry.
					if(o.IsIpcamProfile) {
						String strProfileCount = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile.Count=", "0");
						int myProfileCount = Integer.parseInt(strProfileCount);
						o.IPCamProfileDescArr = new String[myProfileCount];
						
						String[] qualityArr = mContext.getResources().getStringArray(R.array.quality);
						for(int i=0; i<myProfileCount; i++) {
							String strFormat = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile" + (i+1) + ".Format=", "H264");
							String strProfileResolution = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile" + (i+1) + ".Resolution=", "720x480");
							String strQuality = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile" + (i+1) + ".Quality=", "NORMAL");
							String quality = "";
							if(strQuality.equalsIgnoreCase("Best"))
								quality = qualityArr[0].toString();
							else if(strQuality.equalsIgnoreCase("High"))
								quality = qualityArr[1].toString();
							else if(strQuality.equalsIgnoreCase("Normal"))
								quality = qualityArr[2].toString();
							else
								quality = qualityArr[3].toString();

							o.IPCamProfileDescArr[i] = (strFormat + " : " + strProfileResolution + " : " + quality);
						}

					}

					// Face detection is hidden for guests and when the last login reported the
					// multi-stream format.
					o.myFaceDetect = PelmetraLib.getCgiVal(strResult, "Capability.IVS=").indexOf("Face Detection") != -1 && !MultiStreamFlag && !o.GuestFlag;
					o.mySlowShutter = PelmetraLib.getCgiVal(strResult, "Capability.Camera=").indexOf("SlowShutter") != -1 && !o.GuestFlag;
					o.myLED = strPeripherals.indexOf("LED") != -1 && !o.GuestFlag;
					o.myMic = strPeripherals.indexOf("AudioOut") != -1 && !o.GuestFlag;
					o.AudioHelfDuplex = true;
					PelmetraLib.updateCapInfoByCh(strResult,o,1, "IPCAM");

				} else {// (DVR || NVR)
					// DVR/NVR branch: each per-channel array gets one entry per channel.
					o.myDvrDevType = new String[chNum];
					o.myDvrPtzFlag = new boolean[chNum];
					o.myDvrDeviceId = new int[chNum];
					o.myDvrProtocol = new String[chNum];
					o.myDvrAlarmOut = new boolean[chNum];
					o.IsNvrCh = new boolean[chNum];
					o.hasEZum = new boolean[chNum];
					o.myEZum = new String[chNum];
					o.myEZumOrg = new String[chNum];

					// Capability.Ezum.Channels is a hex bit mask with bit i for array index i. For
					// example, 0B is 11, binary 1011, so indexes 0, 1 and 3 get hasEZum for a
					// supervisor. An unparsable value counts as 0.
					String str = PelmetraLib.getCgiVal(strResult, "Capability.Ezum.Channels=");
					int iEZum = 0;
					if(!str.equals("")) {
						try {
							iEZum = Integer.parseInt(str, 16);
						} catch(Exception e) {
							iEZum = 0;
						}
					}
					for(int i=0; i< chNum; i++) {
						// An NVR record reads the callback's channel number for this device at
						// every index. A DVR reads CH1, CH2 and so on.
						int iCH = (o.IsNVR) ? cb.getChannelNo(deviceId) : i+1;
					String strDevType = PelmetraLib.getCgiValWithDefault(strResult, "Capability.DeviceType.CH" + iCH + "=", "CAMERA");
					o.myDvrDevType[i] = strDevType;

					str = PelmetraLib.getCgiVal(strResult, "Capability.PTZ.CH" + iCH + "=");
					o.myDvrPtzFlag[i] = isPtzDevice(o, str, i);
					LOG(V,"o.myDvrPtzFlag["+i+"]="+o.myDvrPtzFlag[i]+", ptz="+str);

					// A missing or non-numeric device id becomes 0, and a missing protocol becomes
					// NORMAL.
					str = PelmetraLib.getCgiValWithDefault(strResult, "Capability.DeviceID.CH" + iCH + "=", "0");
					try {
						o.myDvrDeviceId[i] = Integer.parseInt(str);
					} catch(Exception e) {
						o.myDvrDeviceId[i] = 0;
					}

					str = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Protocol.CH" + iCH + "=", "NORMAL");
					o.myDvrProtocol[i] = str;
					// A DCCS device type marks the channel for the DCCS handling in SetPtzCmdTask.
					o.myDvrDCCS[i] = strDevType.equals("DCCS");

						if(o.SuperFlag)
							o.hasEZum[i] = ((iEZum >> i) & 0x01) > 0;

					str = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals.CH" + iCH + "=");
					o.myPtzIRControl[i] = str.indexOf("IRControl") != -1 && o.SuperFlag;
					o.myDvrAlarmOut[i] = str.indexOf("AlarmOut") != -1 && o.SuperFlag;
					str = PelmetraLib.getCgiVal(strResult, "Capability.IRControl.CH" + iCH + "=");
					o.myPtzIRControlOn[i] = str.equals("AUTO");

						// Only hybrid units mark which channels are IP sources.
						if(o.IsHybrid) {
							str = PelmetraLib.getCgiVal(strResult, "Capability.Video.SourceType.CH" + iCH +"=");
							o.IsNvrCh[i] = str.equals("IP");
						}
					PelmetraLib.updateCapInfoByCh(strResult, o, i + 1, "DVR");
				}
				}

				// Advanced mobile controls need Capability.Mobile.Advance=YES and supervisor
				// level.
				o.IsMobileAdvance = (PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Advance=").equals("YES") && o.SuperFlag);

				String MobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");
				LOG(V,"MobileIcon=" + MobileIcon);
				// Mobile.Icon lists button names, and each known name maps to a button id stored
				// in BBarBtnDispArr in reply order. When ShutterLevel is listed, the separate S-
				// and S+ icons are removed. A slow-shutter device without ShutterLevel gets it
				// appended. For example, Preset,S-,ShutterLevel becomes Preset,ShutterLevel and
				// yields [2012, 2023].
				if(MobileIcon != null && !MobileIcon.equals("")) {
					try {
						LOG(V,"o.GuestFlag=" + o.GuestFlag);
						if(MobileIcon.indexOf("ShutterLevel") != -1) {
							MobileIcon = MobileIcon.replace(",S-", "");
							MobileIcon = MobileIcon.replace(",S+", "");
						}
						if(MobileIcon.indexOf("ShutterLevel") == -1 && o.mySlowShutter) {
							MobileIcon += ",ShutterLevel";
						}
						// tmpArr is sized for every token, and c counts only the tokens that map
						// to a button. Names that only set a flag (IRIntensity, AudioOut) or that
						// are rejected add nothing.
						String[] strIconTypeArr = MobileIcon.split(",");
						int[] tmpArr = new int[strIconTypeArr.length];
						int c = 0;
						for(int i=0; i<strIconTypeArr.length; i++) {
							if(strIconTypeArr[i].equals("Record")) tmpArr[c++] = 2022;
							else if(strIconTypeArr[i].equals("Preset")) {
								tmpArr[c++] = 2012;
								o.SupportPreset = !o.GuestFlag;
							} else if(strIconTypeArr[i].equals("AutoPan")) tmpArr[c++] = 2013;
							else if(strIconTypeArr[i].equals("Z-")) tmpArr[c++] = 2010;
							else if(strIconTypeArr[i].equals("Z+")) tmpArr[c++] = 2011;
							else if(strIconTypeArr[i].equals("LED")) tmpArr[c++] = 2005;
							else if(strIconTypeArr[i].equals("IRControl")) tmpArr[c++] = 2004;
							else if(strIconTypeArr[i].equals("IRIntensity")) {
								o.myIRIntensity = true;
							} else if(strIconTypeArr[i].equals("S-") && o.mySlowShutter) tmpArr[c++] = 2015;
							else if(strIconTypeArr[i].equals("S+") && o.mySlowShutter) tmpArr[c++] = 2016;
							else if(strIconTypeArr[i].equals("ShutterLevel")) {
								tmpArr[c++] = 2023;
							}
							else if(strIconTypeArr[i].equals("AudioOut")) o.IPCAMMobileIconAudioOut = true;
							else if(strIconTypeArr[i].equals("AlarmOut")) tmpArr[c++] = 2019;
							else if(strIconTypeArr[i].equals("FaceDetect")) tmpArr[c++] = 2014;
							else if(strIconTypeArr[i].equals("VAFR")) tmpArr[c++] = 1999;
							else if(strIconTypeArr[i].equals("SZ")) tmpArr[c++] = 2008;
							else if(strIconTypeArr[i].equals("AutoTracking")) tmpArr[c++] = 2006;
							else if(strIconTypeArr[i].equals("SZ_10")) tmpArr[c++] = 2007;
							else if(strIconTypeArr[i].equals("FocusNear")) tmpArr[c++] = 2017;
							else if(strIconTypeArr[i].equals("FocusFar")) tmpArr[c++] = 2018;
							else if(strIconTypeArr[i].equals("FocusAssist")) tmpArr[c++] = 2025;
							else if(strIconTypeArr[i].equals("DPTZ") || strIconTypeArr[i].equals("iDPTZ")) tmpArr[c++] = 2009;
							else if(strIconTypeArr[i].equals("ePTZ")) {
								tmpArr[c++] = 2020;
							}
							else if(strIconTypeArr[i].equals("Privacy") && o.SuperFlag) {
								tmpArr[c++] = 2021;
								o.myPrivacy = true;
							}
							else if(strIconTypeArr[i].equals("HA")) {
								tmpArr[c++] = 2024;
							}
							else  if(strIconTypeArr[i].equals("AutoMove")&& !o.GuestFlag){
								tmpArr[c++] = 2027;
							}else {
								LOG(W,"UnUsed MobileIcon => " + strIconTypeArr[i]);
							}
						}

						// Copied into an exact-length array so the unused trailing slots of tmpArr
						// never reach the button bar.
						o.BBarBtnDispArr = new int[c];
						for(int i=0; i<c; i++) {
							o.BBarBtnDispArr[i] = tmpArr[i];
						}
						// IR intensity bounds default to enhance 5, max 10 and min 1 when the
						// reply leaves them out.
						if(o.myIRIntensity) {
							String str = PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Enhance=", "5");
							o.IRIntensityEnhance = Integer.parseInt(str, 10);
							str = PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Max=", "10");
							o.IRIntensityMax = Integer.parseInt(str, 10);
							str = PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Min=", "1");
							o.IRIntensityMin = Integer.parseInt(str, 10);
						}
					} catch(Exception e) {
						LOG(E,"MobileIcon => " + e.toString());
						e.printStackTrace();
					}
				} else {
					// Without an icon list the button bar array is null, and preset support
					// depends only on the guest level.
					o.BBarBtnDispArr = null;
                    o.SupportPreset = !o.GuestFlag;
				}

				// DVRs have all six presets marked as usable from the start.
				if(o.IsDVR) {
					o.CanGoPreset1 = true;
					o.CanGoPreset2 = true;
					o.CanGoPreset3 = true;
					o.CanGoPreset4 = true;
					o.CanGoPreset5 = true;
					o.CanGoPreset6 = true;
				}

				// Only the master channel launches ConfigTask (DVR/NVR) or reports action 8 (IP
				// camera), so a combo triggers each one from the master alone.
				if(IsMaster && (o.IsDVR || o.IsNVR)) {
					PelmetraLib.executeAsyncTask(new ConfigTask(), new Integer[]{deviceId});
				}

				if(IsMaster && o.IsIPCam) {
					cb._setTask(deviceId, o, 8);
				}

			}
			}

			// Re-read after the loop. An IP camera without cached info is reported with action 0
			// here, which ParseLogin held back for cameras without profile support.
			so = cb.getLiveOO(deviceId);
			if (so.IsIPCam && !so.GotCacheInfo) {
				cb._setTask(deviceId, so, 0);
			}
		}
	}

	/**
	 * Reads NVR camera vendors and video source types for every combo channel into the
	 * myChannelCap slots that CapabilityTask allocated. Those arrays must exist and hold at least
	 * VideoChNum entries.
	 */
	private class ConfigTask extends AsyncTask<Integer, Integer, String> {
		LiveOO so;
		int deviceId;

		protected String doInBackground(final Integer... params) {
			deviceId = params[0];
			so = cb.getLiveOO(deviceId);

			String uriAPI = "http://" + so.URI + "/cgi-bin/user/Config.cgi?action=get&category=NVR.Camera.*,Video.SourceType.*";
			LOG(V, "ConfigTask uri=" + uriAPI + ", deviceId = "+deviceId);
			return PelmetraLib.GetHttpResponse(uriAPI, so.LoginAuth, so);
		}

		protected void onPostExecute(final String strResult) {
			LiveOO o;

			mComboChannel=cb.getComboChannel(deviceId);
			for(int channel:mComboChannel) {
				LOG("ConfigTask -> devId="+deviceId+", channel="+channel);
				o = cb.getLiveOO(channel - 1);
				int chNum = 1;
				if(o.VideoChNum >= 1) {
					chNum = o.VideoChNum;
				}

				// i and ch advance together from 1 to chNum, and slot i-1 holds CH i. Both vendor
				// flags need SourceType IP. For example, SourceType IP with Vendor ONVIF sets only
				// isVendorOnvif.
				for(int i=1, ch=1; i<=chNum; i++, ch++) {
					o.myChannelCap[i-1].SourceType = PelmetraLib.getCgiValWithDefault(strResult, "Video.SourceType.CH" + ch + "=", "");
					o.myChannelCap[i-1].Vendor = PelmetraLib.getCgiValWithDefault(strResult, "NVR.Camera.CH" + ch + ".Vendor=", "");
					o.myChannelCap[i-1].isVendorPELMETRA = o.myChannelCap[i-1].SourceType.equals("IP") && o.myChannelCap[i-1].Vendor.equals("PELMETRA");
					o.myChannelCap[i-1].isVendorOnvif = o.myChannelCap[i-1].SourceType.equals("IP") && o.myChannelCap[i-1].Vendor.equals("ONVIF");
				}
			}
		}
	}

	/**
	 * Asks Capability.cgi about the NATT device id it is given and updates IsIpcamProfile from
	 * Capability.Function when a reply arrives. It reports action 1 whether or not the request
	 * succeeded.
	 */
	private class Capability2Task extends AsyncTask<Integer, Integer, String> {
		LiveOO no;
		int nattDevId;

		protected String doInBackground(final Integer... params) {
			nattDevId = params[0];
			no = cb.getLiveOO(nattDevId);

			String uriAPI = "http://" + no.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel=" + PelmetraLib.GetChannelSpaceStr(no.VideoChNum);
			LOG(V, "Capability2Task uri=" + uriAPI + ", nattDevId = "+nattDevId);
			return PelmetraLib.GetHttpResponse(uriAPI, no.LoginAuth, no);
		}

		protected void onPostExecute(final String strResult) {
			LOG(I, "Capability2Task strResult=>" + strResult);
			if (strResult != null) {
				String str = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
				no.IsIpcamProfile = str.indexOf("Profile") != -1;
			}
			cb._setTask(nattDevId, no, 1);
		}
	}
	
	/**
	 * params[0] is the device id as text, and params[1] is the query appended after action=ezum&.
	 * A bad id returns null. The reply is only logged.
	 */
	private class SetEZumCGITask extends AsyncTask<String, Integer, String> {
		int id;
		LiveOO o;

		protected String doInBackground(final String... params) {
			try {
				id = Integer.parseInt(params[0]);
				o = cb.getLiveOO(id);

				String uriAPI = "http://" + o.URI + "/cgi-bin/supervisor/DVR.cgi?action=ezum&" + params[1];
				LOG(V, "uriAPI=" + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}

		protected void onPostExecute(final String strResult) {
			LOG(I, "strResult=" + strResult);
		}
	}
	
	/**
	 * Turns the id into text for SetEZumCGITask and passes data through unchanged.
	 */
	public void SetEZumTask (int devId, String data) {
		PelmetraLib.executeAsyncTask(new SetEZumCGITask(), new String[]{"" + devId, data});
	}
 	
	/**
	 * Routes a button id to its task. Ids 2004 to 2023 are the same ids CapabilityTask puts in
	 * BBarBtnDispArr, the 999x ids are read or set requests, and 9999 sends the PTZ command held
	 * in flag. flag is forwarded only to tasks that take a value, and unknown ids do nothing.
	 */
	public void SetPtzButtonTask(int deviceId, int resId, int flag) {
		LOG(V, "SetPtzButtonTask(" + deviceId + ", " + resId + ", " + flag + ")");
		switch(resId) {
			case 2004:	//IR control
				PelmetraLib.executeAsyncTask(new SetIRControlTask(), new Integer[]{deviceId});
				break;
			case 2009:	//DPTZ
				PelmetraLib.executeAsyncTask(new SetDPTZTask(), new Integer[]{deviceId});
				break;
			case 2014:	//Face detect
				PelmetraLib.executeAsyncTask(new GetFaceDetectTask(), new Integer[]{deviceId});
				break;
			case 2019:	//Alarm out
				PelmetraLib.executeAsyncTask(new SetAlarmOutTask(), new Integer[]{deviceId, flag});
				break;
			case 2022:	//Record
				PelmetraLib.executeAsyncTask(new SetRecordTask(), new Integer[]{deviceId, flag});
				break;
			case 2023:	//ShutterLevel
				PelmetraLib.executeAsyncTask(new SetShutterLevelTask(), new Integer[]{deviceId, flag});
				break;
			case 9993:	//LED Level
				PelmetraLib.executeAsyncTask(new SetLedLevelTask(), new Integer[]{deviceId, flag});
				break;
			case 9994:	//Get LED Level Value
				PelmetraLib.executeAsyncTask(new GetLedLevelTask(), new Integer[]{deviceId});
				break;
			case 9995:	//IRIntensity
				PelmetraLib.executeAsyncTask(new SetIRIntensityTask(), new Integer[]{deviceId, flag});
				break;
			case 9996:	//Get IRIntensity Value
				PelmetraLib.executeAsyncTask(new GetIRIntensityTask(), new Integer[]{deviceId});
				break;
			case 9997:	//Get ShutterLevel Value
				PelmetraLib.executeAsyncTask(new GetShutterLevelTask(), new Integer[]{deviceId});
				break;
			case 9998:	//HotPoint
				PelmetraLib.executeAsyncTask(new SetHotPointTask(), new Integer[]{deviceId, flag});
				break;
			case 9999:	//PTZ command
				PelmetraLib.executeAsyncTask(new SetPtzCmdTask(), new Integer[]{deviceId, flag});
				break;
			default:
				break;
		}
	}

	/**
	 * Builds and sends one PTZ command for a device. cmdId 0 to 3 and 8 to 29 use PTZ.cgi when the
	 * device supports it. Everything else goes through Serial.cgi with a protocol-specific data
	 * string from getPtzCmdStr, sometimes followed by stop commands on timers. Exceptions return
	 * FAILED and set errStr for the toast.
	 */
	private class SetPtzCmdTask extends AsyncTask<Integer, Integer, String> {
		int cmdId = 0;
		String errStr = "";
		LiveOO o = null;

		protected String doInBackground(final Integer... params) {
			try {
				o = cb.getLiveOO(params[0]);
				// NVR records use index 0; other devices use the callback's current channel minus
				// one.
				int chIndex = 0;
				if (!o.IsNVR) {
					chIndex = cb.getChannelNo() - 1;
				}

				cmdId = params[1];

				String uriAPI = "http://" + o.URI + "/cgi-bin/user/Serial.cgi?action=write";
				// cmdId 4 to 7 never take the PTZ.cgi route, even when it is supported.
				if (o.IsSupportPTZCgi && ((cmdId >= 0 && cmdId <= 3) || (cmdId >= 8 && cmdId <= 29))) {
					uriAPI = "http://" + o.URI + "/cgi-bin/user/PTZ.cgi?action=";
					switch (cmdId) { // 8 ~ 13 preset goto 1~6; 14~19 preset set
						case 8:
						case 9:
						case 10:
						case 11:
						case 12:
						case 13:
							// For example, cmdId 10 gives goto_preset&num=3, and cmdId 16 gives
							// set_preset&num=3 below.
							uriAPI += "goto_preset&num=" + (cmdId - 7);
							break;

						case 14:
						case 15:
						case 16:
						case 17:
						case 18:
						case 19:
							uriAPI += "set_preset&num=" + (cmdId - 13);
							break;
						case 0:
							uriAPI += "zoom_in";
							break;
						case 1:
							uriAPI += "zoom_out";
							break;
						case 2:
							uriAPI += "focus_in";
							break;
						case 3:
							uriAPI += "focus_out";
							break;
						case 20:
							uriAPI += "up_left&speed_x=120&speed_y=120";
							break;
						case 21:
							uriAPI += "up_right&speed_x=120&speed_y=120";
							break;
						case 22:
							uriAPI += "down_left&speed_x=120&speed_y=120";
							break;
						case 23:
							uriAPI += "down_right&speed_x=120&speed_y=120";
							break;
						case 24:
							uriAPI += "left&speed_x=120&speed_y=120";
							break;
						case 25:
							uriAPI += "right&speed_x=120&speed_y=120";
							break;
						case 26:
							uriAPI += "up&speed_x=120&speed_y=120";
							break;
						case 27:
							uriAPI += "down&speed_x=120&speed_y=120";
							break;
						case 28:
							uriAPI += "stop";
					   break;
						case 29:
							uriAPI += "auto_pan";
							break;
					}

					// The channel appended here is the callback's current channel, not chIndex.
					uriAPI += "&channel=" + cb.getChannelNo();
					LOG(D, "SetPtzCmdTask cmdId=" + cmdId + ", uriAPI=" + uriAPI);
				} else {
					// userChanCap is read at the current channel even for NVRs, whose other arrays
					// are read at index 0.
					LiveCapOO userChanCap = o.myChannelCap[cb.getChannelNo() - 1];
					// Devices with PTZ CGI support, hybrid DCCS channels and profile-capable
					// channels send the eight direction moves and stop (20 to 28) with the TVI
					// command set.
					boolean camIsOnvifWithSupOnvit = o.IsSupportPTZCgi || (o.IsHybrid && o.myDvrDCCS[chIndex]) || userChanCap.isCapFun_Profile;
					String protocol = "NORMAL";
					int iDeviceId = 1;
					// IP camera or GoNvr path. Commands go to MASTER, or to SLAVE channel 1 for a
					// video server. GoNvr takes the protocol and device id from index chIndex and
					// falls back to NORMAL and 1.
					if (o.IsIPCam || o.IsGoNvr) {
						if (o.IsGoNvr) {
							try {
								protocol = o.myDvrProtocol[chIndex];
								iDeviceId = o.myDvrDeviceId[chIndex];
							} catch (Exception e) {
							}
							if (protocol == null) protocol = "NORMAL";
						}
						if (o.IsVideoServer) {
							uriAPI += "&device=SLAVE&channel=1";
						} else {
							uriAPI += "&device=MASTER";
						}
						if (camIsOnvifWithSupOnvit && (cmdId >= 20 && cmdId <= 28)) {
							uriAPI += "&data=" + PelmetraLib.getPtzCmdStr(cmdId, iDeviceId, "TVI") + "%20";
						} else {
							uriAPI += "&data=" + PelmetraLib.getPtzCmdStr(cmdId, iDeviceId, protocol) + "%20";
						}

						// A positive parent value under key 4 replaces the profile before it is
						// appended.
						if (cb.getParent(4) > 0) {
							o.IpcamProfileUse = cb.getParent(4);
						}

						if (o.IsGoNvr) {
							uriAPI += PelmetraLib.getNvrRedirectPath(o, cb.getChannelNo());
						} else if (o.IsIpcamProfile) {
							uriAPI += "&profile=" + o.IpcamProfileUse;
						}
					} else {
						// DVR path: commands go to the SLAVE on channel chIndex + 1. For DCCS
						// channels the library turbo step is set to 1 while the command string is
						// built, then put back.
						try {
							protocol = o.myDvrProtocol[chIndex];
							iDeviceId = o.myDvrDeviceId[chIndex];

							String OrgTurboStep=PelmetraLib.pref_turbo_step;
							if(o.myDvrDCCS[chIndex]) {  //如果是DCCS设备，要将云台速度写一次
								PelmetraLib.pref_turbo_step="1";
							}

							uriAPI = uriAPI + "&device=SLAVE&channel=" + (chIndex + 1) + "&data=";
							// cmdId 5 on a DCCS channel sends a fixed byte string with protocol
							// P-D instead of a getPtzCmdStr result.
							if(o.myDvrDCCS[chIndex]&&cmdId==5){
								uriAPI = uriAPI + "07%20FF%2000%2000%2007%2000%2058%205F%20&protocol=P-D";
							}else if(o.IsHybrid && o.myDvrDCCS[chIndex] && (cmdId >= 20 && cmdId <= 27)) {  //TVI 8个方向
								uriAPI = uriAPI + PelmetraLib.getPtzCmdStr(cmdId, iDeviceId, "TVI") + "%20";
							} else if(camIsOnvifWithSupOnvit && (cmdId >= 20 && cmdId <= 28)) {
								uriAPI = uriAPI + PelmetraLib.getPtzCmdStr(cmdId, iDeviceId, "TVI") + "%20";
							} else {
								uriAPI = uriAPI + PelmetraLib.getPtzCmdStr(cmdId, iDeviceId, protocol) + "%20";
							}
							if(o.myDvrDCCS[chIndex]) { //如果是DCCS设备，要将云台速度复位
								PelmetraLib.pref_turbo_step=OrgTurboStep;
							}
						} catch(Exception e) {
						}
					}

					try {
						// For P-D, P-P, S-E and S-T: S-E and S-T switch the URL to action=bypass,
						// while P-D and P-P append a second data field holding stop command 28,
						// except for preset gotos 8 to 13. Zoom, focus and the four straight moves
						// (0 to 3 and 24 to 27) also get two timed stops, at 800 ms and 2.8 s.
						if (protocol.equals("P-D") || protocol.equals("P-P") || protocol.equals("S-E") || protocol.equals("S-T")) {
							// 使用解码器直接解码, S-E 和 S-T 使用 bypass
							if (protocol.equals("S-E") || protocol.equals("S-T")) {
								uriAPI = uriAPI.replace("action=write", "action=bypass");
							} else {
								//DCCS模式预置点的东西也在这，如果是DCCS,预置点也不发送28的停止命令
								if (cmdId < 8 || cmdId > 13) {
									uriAPI = uriAPI + "&data2=" + PelmetraLib.getPtzCmdStr(28, iDeviceId, protocol);
								}
							}

							if (cmdId == 0 || cmdId == 1 || cmdId == 2 || cmdId == 3
									|| cmdId == 24 || cmdId == 25 || cmdId == 26 || cmdId == 27) {
								runStopPelcoCmdQuick(params[0]);
							}
						} else if (o.IsHybrid && !o.myDvrDCCS[chIndex] && (cmdId == 0 || cmdId == 1 || cmdId == 2 || cmdId == 3
								|| cmdId == 24 || cmdId == 25 || cmdId == 26 || cmdId == 27) && !camIsOnvifWithSupOnvit) {
							// Hybrid non-DCCS channels outside the TVI route. An ONVIF-vendor
							// channel on NORMAL protocol gets a single stop 200 ms later, and only
							// after zoom 0 or 1. Every other such channel gets stops 50 ms and
							// 1.25 s after zoom, focus or straight-move commands.
							if (userChanCap.isVendorOnvif && protocol.equals("NORMAL")) {
								if (cmdId == 0 || cmdId == 1) {
									runStopCommandTask(params[0]);
								}
							} else {
								runStopCmdHybridPtz(params[0]);
							}
						}
					} catch (Exception e) {
					}

					// The ePTZ source is appended when the callback's flag 1 is set; see
					// getEPTZSource.
					if (cb.getFlag(1)) {
						uriAPI += "&eptz=" + getEPTZSource(o);
					}

					// ONVIF-vendor channels on NORMAL protocol replace the whole URL with a
					// PTZ.cgi call for presets, zoom, focus and moves. This drops the Serial.cgi
					// data and any eptz parameter added above. Straight moves here carry only the
					// one speed that applies, for example left&speed_x=120.
					if (userChanCap.isVendorOnvif && protocol.equals("NORMAL")) {
						if ((cmdId >= 8 && cmdId <= 13) || cmdId == 2 || cmdId == 3 || cmdId == 0 || cmdId == 1
								|| (cmdId >= 20 && cmdId <= 28)) {
							uriAPI = "http://" + o.URI + "/cgi-bin/user/PTZ.cgi?action=";
							if (cmdId >= 8 && cmdId <= 13) {
								uriAPI += "goto_preset&num=" + (cmdId - 7);
							} else if (cmdId == 2) {
								uriAPI += "focus_in";
							} else if (cmdId == 3) {
								uriAPI += "focus_out";
							} else if (cmdId == 0) {
								uriAPI += "zoom_in";
							} else if (cmdId == 1) {
								uriAPI += "zoom_out";
							} else if (cmdId == 28) {
								uriAPI += "stop";
							} else if (cmdId == 20) {
								uriAPI += "up_left&speed_x=120&speed_y=120";
							} else if (cmdId == 21) {
								uriAPI += "up_right&speed_x=120&speed_y=120";
							} else if (cmdId == 22) {
								uriAPI += "down_left&speed_x=120&speed_y=120";
							} else if (cmdId == 23) {
								uriAPI += "down_right&speed_x=120&speed_y=120";
							} else if (cmdId == 24) {
								uriAPI += "left&speed_x=120";
							} else if (cmdId == 25) {
								uriAPI += "right&speed_x=120";
							} else if (cmdId == 26) {
								uriAPI += "up&speed_y=120";
							} else if (cmdId == 27) {
								uriAPI += "down&speed_y=120";
							}
							// The channel here is looked up by device id, unlike the PTZ.cgi
							// branch near the top.
							uriAPI += "&channel=" + cb.getChannelNo(params[0]);
						}
					}

					LOG(D, "o.IsGoNvr=" + o.IsGoNvr + ", o.IsDVR=" + o.IsDVR + ", protocol=" + protocol);
					LOG(D, "SetPtzCmdTask cmdId=" + cmdId + ", uriAPI=" + uriAPI);
				}

				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				errStr = "HTTP Error: " + e.getMessage();
				e.printStackTrace();
				return "FAILED";
			}
		}

		/**
		 * Success is read from the static iResponseStatusCode, which other code such as
		 * tryNattLoginHandler also sets. An accepted set-preset command (14 to 19) shows a toast
		 * and enables goto N = cmdId - 13; for example, 17 enables CanGoPreset4. On other failures
		 * a toast appears only when doInBackground returned FAILED.
		 */
		protected void onPostExecute(final String strResult) {
			LOG(I, "SetPtzCmdTask strResult=" + strResult);
			if(PelmetraLib.iResponseStatusCode == 200) {
				if(!PelmetraLib.isErr(mContext, strResult))
					if(cmdId >= 14 && cmdId <= 19) {
						PelmetraLib.showToast(mContext, R.string.setPresetOk);
						if 		(cmdId == 14)	o.CanGoPreset1 = true;
						else if (cmdId == 15)	o.CanGoPreset2 = true;
						else if (cmdId == 16)	o.CanGoPreset3 = true;
						else if (cmdId == 17)	o.CanGoPreset4 = true;
						else if (cmdId == 18)	o.CanGoPreset5 = true;
						else if (cmdId == 19)	o.CanGoPreset6 = true;
					}
			} else {
				if(strResult != null && strResult.equals("FAILED")) {
					PelmetraLib.showToast(mContext, errStr);
				}
			}
		}
	}


	/**
	 * Sends stop command 28 once, 200 ms later, through stopCmdHandler so the new task is started
	 * on that Handler's thread.
	 */
	private void runStopCommandTask(final int deviceId){
		Thread setPtzCmdThread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(200);
					stopCmdHandler.sendEmptyMessage(deviceId);
				} catch (Exception e) {
				}
			}
		});
		setPtzCmdThread.start();
	}

	/**
	 * Sends two stops: 50 ms after the command, then 1.2 s after the first stop.
	 */
	private void runStopCmdHybridPtz(final int deviceId) {
		Thread setPtzCmdThread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(50);
					stopCmdHandler.sendEmptyMessage(deviceId);

					Thread.sleep(1200);
					stopCmdHandler.sendEmptyMessage(deviceId);
				} catch (Exception e) {
				}
			}
		});
		setPtzCmdThread.start();
	}

	/**
	 * Sends two stops: 800 ms after the command, then 2 s after the first stop.
	 */
	private void runStopPelcoCmdQuick(final int deviceId) {
		Thread setPtzCmdThread = new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(800);
					stopCmdHandler.sendEmptyMessage(deviceId);

					Thread.sleep(2000);
					stopCmdHandler.sendEmptyMessage(deviceId);
				} catch (Exception e) {
				}
			}
		});
		setPtzCmdThread.start();
	}

	// msg.what carries the device id; 28 is the stop command
	Handler stopCmdHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Each stop is a new SetPtzCmdTask, so it rebuilds the URL with the channel that is
			// current when the stop fires.
			PelmetraLib.executeAsyncTask(new SetPtzCmdTask(), new Integer[]{msg.what, 28});
			super.handleMessage(msg);
		}
	};


	/**
	 * Queries the EZum capability of the callback's current channel; the result comes back as
	 * action 6.
	 */
	public void GetDvrCapability(int devId) {
		PelmetraLib.executeAsyncTask(new DvrCapabilityTask(), new Integer[]{devId});
	}

	/**
	 * Reads the EZum string for one DVR channel after resetting the record's per-channel DVR
	 * arrays to a single entry.
	 */
	class DvrCapabilityTask extends AsyncTask<Integer, Integer, String> {
		int devId=0;
		int ch=1;
		LiveOO o=null;

		protected String doInBackground(final Integer... params) {
			try {
				devId = params[0];
				// initNvrParams needs the PTZ arrays that CapabilityTask allocated. If it throws,
				// o stays null and onPostExecute returns without reporting.
				o = initNvrParams(cb.getLiveOO(devId));

				ch = cb.getChannelNo();

				String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel=" + ch + "&ezum=yes";
				LOG(V,"DvrCapabilityTask uri=" + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}

		protected void onPostExecute(final String strResult) {
			LOG(I, "DvrCapabilityTask strResult===>" + strResult + "<======");
			if(o == null) return;

			// The same string goes to both myEZum and myEZumOrg at index ch - 1, so ch must fit
			// the arrays CapabilityTask sized by channel count.
			o.myEZum[ch - 1] = o.myEZumOrg[ch - 1] = PelmetraLib.getEZumString(strResult, ch);
			cb._setTask(devId, o, 6);
		}
	}

	/**
	 * Reads the capability of one NVR channel through the redirect form of Capability.cgi. A
	 * usable reply reports action 3 and then starts GetNvrStatusTask.
	 */
	public void GetNvrCapability(int devId) {
		PelmetraLib.executeAsyncTask(new NvrCapabilityTask(), new Integer[]{devId});
	}

	class NvrCapabilityTask extends AsyncTask<Integer, Integer, String> {
		int devId=0;
		LiveOO o=null;

		protected String doInBackground(final Integer... params) {
			try {
				devId = params[0];
				o = initNvrParams(cb.getLiveOO(devId));

				String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&operate=redirect&nvr_channel=" + cb.getChannelNo();
				LOG(V,"NvrCapabilityTask uri=" + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}

		protected void onPostExecute(String strResult) {
			LOG(I, "NvrCapabilityTask strResult===>" + strResult + "<======");
			if(o == null) return;
			// A null or empty reply only clears the button bar, and nothing is reported.
			if (strResult != null && !strResult.equals("")) {
				strResult+="\n";
			boolean bSuperUser = false;
			try {
				// The user level comes from this channel's reply, so IR control, record and
				// privacy follow the channel's rights rather than the login's SuperFlag. Alarm out
				// and the other guest checks still use GuestFlag.
				String strUserLevel = PelmetraLib.getCgiValWithDefault(strResult, "User-Level=", "GUEST");
				bSuperUser = PelmetraLib.IsSupervisor(strUserLevel);

				String str = PelmetraLib.getCgiVal(strResult, "Capability.PTZ=");
				// Video servers report PTZ per channel, so CH1 is read instead.
				if(o.IsVideoServer) {
					str = PelmetraLib.getCgiVal(strResult, "Capability.PTZ.CH1=");
				}
				// myDvrPtzFlag is written only when present; initNvrParams has sized it to one
				// entry.
				if(o.myDvrPtzFlag != null) {
					o.myDvrPtzFlag[0] = isPtzDevice(o, str, 0);
					LOG(V, "myDvrPtzFlag[0]=" + o.myDvrPtzFlag[0]+", ptz="+str);
				}
				String strPeripherals = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
				LOG("Peripheral="+strPeripherals);
				o.myPtzIRControl[0] = strPeripherals.indexOf("IRControl") != -1 && bSuperUser;

				String strFunction = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
				o.myAlarmOut = strFunction.indexOf("AlarmOutManual") != -1 && !o.GuestFlag;
				// Any mention of Record counts here, while CapabilityTask required ManualRecord.
				o.myRecord[0] = strFunction.indexOf("Record") != -1 && bSuperUser;
				String strCameraCap = PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
				o.mySlowShutter = strCameraCap.indexOf("SlowShutter") != -1 && !o.GuestFlag;
				o.myLED = strPeripherals.indexOf("LED") != -1 && !o.GuestFlag;
				// GoNvr channels never get the microphone.
				o.myMic = strPeripherals.indexOf("AudioOut") != -1 && !o.GuestFlag && !o.IsGoNvr;
				o.AudioHelfDuplex = true;

				PelmetraLib.updateCapInfoByCh(strResult,o,cb.getChannelNo(),"IPCAM");
			} catch(Exception e) {
				LOG(E, "Capability parse error => " + e.toString());
				e.printStackTrace();
			}

			String MobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");
			if(MobileIcon != null && !MobileIcon.equals("")) {
				try {
					LOG(V,"MobileIcon=" + MobileIcon);
					if(MobileIcon.indexOf("ShutterLevel") != -1) {
						MobileIcon = MobileIcon.replace(",S-", "");
						MobileIcon = MobileIcon.replace(",S+", "");
					}

					// These flags are only turned on inside the loop, so they are cleared first to
					// reflect this reply alone. iDPTZ also marks the channel as profile-based.
					o.SupportPreset = false;
					o.myIRIntensity = false;
					o.IsIpcamProfile = false;
					o.myQuickPtzOn = false;
					String[] strIconTypeArr = MobileIcon.split(",");
					int[] tmpArr = new int[strIconTypeArr.length];
					int c = 0;
					// Unlike CapabilityTask, S- and S+ are accepted here without the slow-shutter
					// check.
					for(int i=0; i<strIconTypeArr.length; i++) {
						if(strIconTypeArr[i].equals("Record")) tmpArr[c++] = 2022;
						else if(strIconTypeArr[i].equals("Preset")) {
							tmpArr[c++] = 2012;
							o.SupportPreset = !o.GuestFlag;
						} else if(strIconTypeArr[i].equals("AutoPan")) tmpArr[c++] = 2013;
						else if(strIconTypeArr[i].equals("Z-")) tmpArr[c++] = 2010;
						else if(strIconTypeArr[i].equals("Z+")) tmpArr[c++] = 2011;
						else if(strIconTypeArr[i].equals("LED")) tmpArr[c++] = 2005;
						else if(strIconTypeArr[i].equals("IRControl")) tmpArr[c++] = 2004;
						else if(strIconTypeArr[i].equals("IRIntensity")) {
							o.myIRIntensity = true;
						} else if(strIconTypeArr[i].equals("S-")) tmpArr[c++] = 2015;
						else if(strIconTypeArr[i].equals("S+")) tmpArr[c++] = 2016;
						else if(strIconTypeArr[i].equals("ShutterLevel")) {
							tmpArr[c++] = 2023;
						}
						else if(strIconTypeArr[i].equals("AudioOut")) o.IPCAMMobileIconAudioOut = true;
						else if(strIconTypeArr[i].equals("AlarmOut")) tmpArr[c++] = 2019;
						else if(strIconTypeArr[i].equals("FaceDetect")) tmpArr[c++] = 2014;
						else if(strIconTypeArr[i].equals("VAFR")) tmpArr[c++] = 1999;
						else if(strIconTypeArr[i].equals("SZ")) tmpArr[c++] = 2008;
						else if(strIconTypeArr[i].equals("AutoTracking")) tmpArr[c++] = 2006;
						else if(strIconTypeArr[i].equals("SZ_10")) tmpArr[c++] = 2007;
						else if(strIconTypeArr[i].equals("FocusNear")) tmpArr[c++] = 2017;
						else if(strIconTypeArr[i].equals("FocusFar")) tmpArr[c++] = 2018;
						else if(strIconTypeArr[i].equals("FocusAssist")) tmpArr[c++] = 2025;
						else if(strIconTypeArr[i].equals("DPTZ") || strIconTypeArr[i].equals("iDPTZ")) {
							tmpArr[c++] = 2009;
							if(strIconTypeArr[i].equals("iDPTZ")) o.IsIpcamProfile = true;
						}
						else if(strIconTypeArr[i].equals("ePTZ")) {
							tmpArr[c++] = 2020;
						}
						else if(strIconTypeArr[i].equals("Privacy") && bSuperUser) {
							tmpArr[c++] = 2021;
							o.myPrivacy = true;
						}
						else  if(strIconTypeArr[i].equals("AutoMove")&& !o.GuestFlag){
							tmpArr[c++] = 2027;
						}else {
							LOG(E,"Unknown MobileIcon => " + strIconTypeArr[i]);
						}
					}

					o.BBarBtnDispArr = new int[c];
					for(int i=0; i<c; i++) {
						o.BBarBtnDispArr[i] = tmpArr[i];
						LOG(I,"MobileIcon tmpArr[" + i + "] => " + tmpArr[i]);
					}

					if(o.myIRIntensity) {
						String str = PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Enhance=", "5");
						o.IRIntensityEnhance = Integer.parseInt(str, 10);
						str = PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Max=", "10");
						o.IRIntensityMax = Integer.parseInt(str, 10);
						str = PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Min=", "1");
						o.IRIntensityMin = Integer.parseInt(str, 10);
					}

				} catch(Exception e) {
					LOG(E,"MobileIcon => " + e.toString());
					e.printStackTrace();
				}
			} else {
				o.BBarBtnDispArr = null;
			}

			// Action 3 is reported before the status query starts, so the status results arrive
			// later as action 4.
			cb._setTask(devId, o, 3);
			PelmetraLib.executeAsyncTask(new GetNvrStatusTask(), new Integer[]{devId});
		} else {
			o.BBarBtnDispArr = null;
		}
		}
	}

	/**
	 * Reads Status.cgi for the current NVR channel and refreshes IR auto mode, alarm out state
	 * and, when present, the DPTZ state. A parsed reply reports action 4.
	 */
	private class GetNvrStatusTask extends AsyncTask<Integer, Integer, String> {
		int devId=0;		
		LiveOO o=null;
		protected String doInBackground(final Integer... params) {
			try {
				devId = params[0];
				o = cb.getLiveOO(devId);
				String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
				uriAPI += PelmetraLib.getNvrRedirectPath(o, cb.getChannelNo());
				LOG(V,"GetNvrStatusTask of NVR uriAPI=>" + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}						
		}
		
		protected void onPostExecute(final String strResult) {
			LOG(V,"GetNvrStatusTask strResult=>" + strResult + "<===");

			if(o == null) return;
			if(strResult != null && !strResult.equals("")){
				try {
					String mIRControl=PelmetraLib.getCgiVal(strResult,"IRControl=");
					o.myPtzIRControlOn[0] = mIRControl.equals("AUTO");

					String str = PelmetraLib.getCgiVal(strResult, "AlarmOut=");
					o.myAlarmOutOn =str.equals("ON");

					// Profile devices report DPTZ per profile; for example, profile 2 is read from
					// DigitalPTZ_2=. An absent key leaves myPtzDPTZOn unchanged.
					String dptzParam="DPTZ=";
					if(o.IsIpcamProfile) {
						dptzParam = "DigitalPTZ_"+ o.IpcamProfileUse +"=";
					}
					boolean ret = PelmetraLib.getCgiVal(strResult, dptzParam).equals("");
					str = PelmetraLib.getCgiVal(strResult, dptzParam);
					if(!ret) {
						o.myPtzDPTZOn = str.equals("ON") && !o.GuestFlag;
					}
					cb._setTask(devId, o, 4);
					LOG(V, "o.myPtzDPTZOn = " + o.myPtzDPTZOn+", Prefile="+o.IsIpcamProfile+" Use="+o.IpcamProfileUse);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				LOG(V,"GetNvrStatusTask strResult => empty !!");
			}
		}
	}	
	
	/**
	 * Sends value 0 when myPtzIRControlOn is set for the channel and 2 otherwise. DVRs use the avk
	 * command on DVR.cgi, while IP cameras and GoNvr use Config.cgi. A null or error reply inverts
	 * the stored flag; success leaves it as it is.
	 */
	private class SetIRControlTask extends AsyncTask<Integer, Integer, String> {
		LiveOO o = null;
		int chId = 0;

		protected String doInBackground(final Integer... params) {
			try {
				o = cb.getLiveOO(params[0]);
				String value = "";
				// NVR records use index 0.
				chId = (o.IsNVR) ? 0 : cb.getChannelNo() - 1;

				if(o.myPtzIRControlOn[chId] == true) {
					value = "0";
				} else {
					value = "2";
				}

				String uriAPI = "http://" + o.URI + "/cgi-bin/";
				if(!o.IsIPCam && !o.IsGoNvr) {
					uriAPI += "supervisor/DVR.cgi?action=avk&command=set&channel=" + cb.getChannelNo() + "&name=IRControl&value="+value;
				} else {
					uriAPI += "user/Config.cgi?action=set&Camera.General.IRControl.Value="+value;
					if(o.IsGoNvr) {
						uriAPI += PelmetraLib.getNvrRedirectPath(o, cb.getChannelNo());
					}
				}
				LOG(V,"uriAPI=" + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}

		protected void onPostExecute(final String strResult) {
			LOG(I, "strResult=" + strResult);
			if(strResult == null || PelmetraLib.isErr(mContext, strResult)) {
				o.myPtzIRControlOn[chId] = !o.myPtzIRControlOn[chId];	//Switch back
				return;
			}
		}
	}
	
	/**
	 * Writes the shutter level through Serial.cgi to the MASTER device. A reply containing the
	 * line -86 shows the func_no_push_on alert; any other reply goes through the usual error
	 * check.
	 */
	private class SetShutterLevelTask extends AsyncTask<Integer, Integer, String> {
		int level = 0;
		protected String doInBackground(final Integer... params) {
			try {
				LiveOO o = cb.getLiveOO(params[0]);
				level = params[1];
				String uriAPI = "http://" + o.URI + "/cgi-bin/user/Serial.cgi?action=write";
				uriAPI += "&device=MASTER&data=" + PelmetraLib.getShutterCmdStr(level);
				if(o.IsGoNvr) {
					uriAPI += PelmetraLib.getNvrRedirectPath(o, cb.getChannelNo());
				}				
				LOG(D,"SetShutterLevelTask, level=" + level + ", uriAPI=" + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}				
		}
		
		protected void onPostExecute(final String strResult) {
			LOG(I, "strResult=" + strResult);
			if(strResult != null && strResult.indexOf("-86\n") != -1) {
				PelmetraLib.showAlertDialogOK(mContext, R.string.alert, R.string.func_no_push_on);
			} else if(strResult != null) {
				PelmetraLib.isErr(mContext, strResult);
			}
		}
	}
	
	/**
	 * Reads ShutterLevel from Status.cgi and passes a non-empty value to the owner under key 201.
	 */
	private class GetShutterLevelTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(final Integer... params) {
			try {
				LiveOO o = cb.getLiveOO(params[0]);
				String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
				
				if(o.IsGoNvr) {
					uriAPI += PelmetraLib.getNvrRedirectPath(o, cb.getChannelNo());
				}
				LOG(D,"GetShutterLevelTask uriAPI=" + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}							
		}
		
		protected void onPostExecute(final String strResult) {
			LOG(I, "GetShutterLevelTask => " + strResult);
			if(strResult != null) {
				String str = PelmetraLib.getCgiVal(strResult, "ShutterLevel=");
				if(!str.equals("")) {
					cb.setParent(201, str);
				}
			}
		}
	}
	
	/**
	 * Level 0 sends IRControl 2 only. Any other level sends IRControl 0 together with that
	 * intensity; for example, 7 gives IRControl.Value=0&IRIntensity.Value=7. On success the level
	 * is stored, the current channel's IR flag becomes level != 0, and the owner receives the
	 * level under key 202.
	 */
	private class SetIRIntensityTask extends AsyncTask<Integer, Integer, String> {
		LiveOO o = null;
		int deviceId=0, level=0;

		protected String doInBackground(final Integer... params) {
			try {
				deviceId = params[0];
				o = cb.getLiveOO(deviceId);
				level = params[1];
				String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";
				if(level == 0){
					uriAPI += "&Camera.General.IRControl.Value=2";       //close ircontrol
				}else {
					uriAPI += "&Camera.General.IRControl.Value=0&Camera.General.IRIntensity.Value=" + level;
				}
				if(o.IsGoNvr) {
					uriAPI += PelmetraLib.getNvrRedirectPath(o, cb.getChannelNo());
				}
				LOG(V,"level="+level+", uriAPI=" + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}				
		}

		protected void onPostExecute(final String strResult) {
			if(strResult == null || PelmetraLib.isErr(mContext, strResult)) return;
			o.IRIntensityValue = level;
			try{
			o.myPtzIRControlOn[cb.getChannelNo() - 1] = (level != 0);
                }catch (Exception e){}
			cb.setParent(202,level+"");
		}
	}
	
	/**
	 * Stores 0 when IRControl is OFF and the reported intensity otherwise, while the owner always
	 * receives the raw IRIntensity text under key 202. A missing IRIntensity key changes nothing.
	 */
	private class GetIRIntensityTask extends AsyncTask<Integer, Integer, String> {
		LiveOO o = null;
		protected String doInBackground(final Integer... params) {
			try {
				o = cb.getLiveOO(params[0]);
				String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";

				if(o.IsGoNvr) {
					uriAPI += PelmetraLib.getNvrRedirectPath(o, cb.getChannelNo());
				}
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}

		protected void onPostExecute(final String strResult) {
			if(strResult == null) return;
			String str = PelmetraLib.getCgiVal(strResult, "IRIntensity=");
			if(!str.equals("")) {
				try{
					String irControl=PelmetraLib.getCgiVal(strResult,"IRControl=");
					o.IRIntensityValue = irControl.equals("OFF")?0:Integer.parseInt(str);	//OFF的时候为0，否则拿实际值
					cb.setParent(202,str);
				}catch (Exception e) {
				}
			}
		}		
	}		
	
	/**
	 * Same -86 handling as SetShutterLevelTask, applied to the LED level command.
	 */
	private class SetLedLevelTask extends AsyncTask<Integer, Integer, String> {
		LiveOO o = null;
		protected String doInBackground(final Integer... params) {
			try {
				o = cb.getLiveOO(params[0]);
				int level = params[1];
				String uriAPI = "http://" + o.URI + "/cgi-bin/user/Serial.cgi?action=write";
				uriAPI += "&device=MASTER&data=" + PelmetraLib.getLedCmdStr(level);
				
				if(o.IsGoNvr) {
					uriAPI += PelmetraLib.getNvrRedirectPath(o, cb.getChannelNo());
				}					
								
				LOG("level=" + level + ", uriAPI=" + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}				
		}
		
		protected void onPostExecute(final String strResult) {
			LOG(V,"SetLedLevelTask => " + strResult);
			if(strResult != null && strResult.indexOf("-86\n") != -1) {
				PelmetraLib.showAlertDialogOK(mContext, R.string.alert, R.string.func_no_push_on);
			} else if(strResult != null) {
				PelmetraLib.isErr(mContext, strResult);
			}
		}		
	}
	
	/**
	 * Reads LEDLevel from Status.cgi and passes a non-empty value to the owner under key 203.
	 */
	private class GetLedLevelTask extends AsyncTask<Integer, Integer, String> {
		LiveOO o = null;
		protected String doInBackground(final Integer... params) {
			try {
				o = cb.getLiveOO(params[0]);
				String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
				
				if(o.IsGoNvr) {
					uriAPI += PelmetraLib.getNvrRedirectPath(o, cb.getChannelNo());
				}				
				
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}							
		}
		
		protected void onPostExecute(final String strResult) {
			if(strResult != null) {
				String str = PelmetraLib.getCgiVal(strResult, "LEDLevel=");
				if(!str.equals("")) {
					cb.setParent(203,str);
				}
			}
		}		
	}		
	
	/**
	 * Reads the current face-detect setting and starts SetFaceDetectTask with the opposite value.
	 * Turning it on while DPTZ is active switches DPTZ off in the record and calls getFlag(3),
	 * whose result is ignored.
	 */
	private class GetFaceDetectTask extends AsyncTask<Integer, Integer, String> {		
		int devId=0;
		LiveOO o = null;

		protected String doInBackground(final Integer... params) {
			try {
				devId = params[0];
				o = cb.getLiveOO(devId);
				String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Camera.FaceDetect.*";
				if(o.IsGoNvr) {
					uriAPI += PelmetraLib.getNvrRedirectPath(o, cb.getChannelNo());
				}
				LOG(V, "GetFaceDetectTask " + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}			
		}

		protected void onPostExecute(final String strResult) {
			if(strResult == null) return;
			if(!PelmetraLib.isErr(mContext, strResult)) {
				final String str = PelmetraLib.getCgiVal(strResult, "FaceDetect.Enabled=");
				// toggle the current state
				final int FaceDetectEn = str.equals("ENABLE") ? 0 : 1;
				LOG(V, "FaceDetectEn=" + FaceDetectEn);
				PelmetraLib.executeAsyncTask(new SetFaceDetectTask(), new Integer[]{devId, FaceDetectEn});
				if(FaceDetectEn == 1 && o.myPtzDPTZ && o.myPtzDPTZOn) {
					o.myPtzDPTZOn = false;
					cb.getFlag(3);
				}
			}
		}
	}	
	
	/**
	 * A value of 1 sends ENABLE and any other value sends DISABLE; the reply is not checked.
	 */
	private class SetFaceDetectTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(final Integer... params) {
			try {
				LiveOO o = cb.getLiveOO(params[0]);
				String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set&Camera.FaceDetect.Enabled=";
				uriAPI += (params[1] == 1) ? "ENABLE" : "DISABLE";
				if(o.IsGoNvr) {
					uriAPI += PelmetraLib.getNvrRedirectPath(o, cb.getChannelNo());
				}
				LOG(V, "GetFaceDetectTask " + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}				
		}

		protected void onPostExecute(final String strResult) {
		}
	}
	
	/**
	 * Sends the value already held in myPtzDPTZOn as ON or OFF. Profile devices set it per
	 * profile, for example Media.Profiles.Profile2.DPTZ=ON for profile 2. A null or error reply
	 * inverts the flag and calls getFlag(3).
	 */
	private class SetDPTZTask extends AsyncTask<Integer, Integer, String> {
		LiveOO o = null;
		int CH = 1;

		protected String doInBackground(final Integer... params) {
			o = cb.getLiveOO(params[0]);
			CH = cb.getChannelNo();
			String on = (o.myPtzDPTZOn) ? "ON" : "OFF";
			
			String uriAPI = "http://" + o.URI + "/cgi-bin/";
			if(o.IsIPCam || o.IsGoNvr) {
				uriAPI += "user/Config.cgi?action=set";
				if(cb.getParent(4) > 0) {
					o.IpcamProfileUse = cb.getParent(4);
				}
				if (o.IsIpcamProfile) {
					uriAPI += "&Media.Profiles.Profile" + o.IpcamProfileUse + ".DPTZ=" + on;
				} else {
					uriAPI += "&Camera.DPTZ=" + on;
				}
				if(o.IsGoNvr) {
					uriAPI += PelmetraLib.getNvrRedirectPath(o, CH);
				} else if (o.IsIpcamProfile) {
					uriAPI += "&profile=" + o.IpcamProfileUse;
				}
			}
			LOG(V, "SetDPTZTask -> " + uriAPI);

			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		
		protected void onPostExecute(final String strResult) {
			LOG(I, "strResult = " + strResult);
			if(strResult == null || PelmetraLib.isErr(mContext, strResult)) {
				o.myPtzDPTZOn = !o.myPtzDPTZOn;
				cb.getFlag(3);
			}
		}
	}	
	
	/**
	 * params[1] is sent as the output value. Non-GoNvr DVRs add the channel and the duration from
	 * preferences, and GoNvr adds the redirect path. A failed reply inverts myAlarmOutOn.
	 */
	private class SetAlarmOutTask extends AsyncTask<Integer, Integer, String> {
		LiveOO o = null;
		
		protected String doInBackground(final Integer... params) {
			int resId = params[0];
			o = cb.getLiveOO(resId);
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/IO.cgi?action=set&command=output&number=1&value=" + params[1];
			if(o.IsDVR && !o.IsGoNvr) {
				uriAPI += "&ch=" + cb.getChannelNo() + "&duration=" + PelmetraLib.pref_alarmout_duration;
			}
			if(o.IsGoNvr) {
				uriAPI += PelmetraLib.getNvrRedirectPath(o, cb.getChannelNo());
			} 
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}

		protected void onPostExecute(final String strResult) {
			if(strResult == null || PelmetraLib.isErr(mContext, strResult)){
				o.myAlarmOutOn = !o.myAlarmOutOn;
                return;
            }
		}
	}
	
	/**
	 * Always enables recording, and sets manual recording ON for 1 and OFF otherwise; the reply is
	 * ignored.
	 */
	private class SetRecordTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(final Integer... params) {
			try {
				int devId = params[0];
				LiveOO o = cb.getLiveOO(devId);
				
				String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set&Camera.Record.Enable=ON";
				uriAPI += "&Camera.Record.Manual.Enable=" + ((params[1] == 1) ? "ON" : "OFF");
				if(o.IsGoNvr) {
					uriAPI += PelmetraLib.getNvrRedirectPath(o, cb.getChannelNo());
				}	
				
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}
		
		protected void onPostExecute(final String strResult) {
		}
	}	
	
	/**
	 * Sends a tap point to the device. IP cameras and GoNvr use PTZ.cgi with the point, the
	 * surface size read from parent keys 103 and 104, and optional ePTZ or zoom details. Other
	 * devices send a serial hot-point string built for the channel's DVR device id.
	 */
	private class SetHotPointTask extends AsyncTask<Integer, Integer, String> {
		LiveOO o = null;

		protected String doInBackground(final Integer... params) {
			o = cb.getLiveOO(params[0]);
			// 101/102: hot point X/Y, 103/104: surface width/height
			int PointX = cb.getParent(101);
			int PointY = cb.getParent(102);
			
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/";
			int chNo = 0;
			if(!o.IsNVR) {
				chNo = cb.getChannelNo() - 1;
			}
			if(o.IsIPCam || o.IsGoNvr) {
				// info is eptz only when the channel supports ePTZ and flag 1 is set; otherwise it
				// is coordinates.
				uriAPI += "PTZ.cgi?action=set&info="+((o.myPtzEPTZ[chNo] && cb.getFlag(1))?"eptz":"coordinates")+"&PointX="+PointX+"&PointY="+PointY;
				uriAPI += "&Resolution="+cb.getParent(103)+"x"+cb.getParent(104);
				// params[1] of 1 with DPTZ on asks for zoom_max.
				if(params[1] == 1 && o.myPtzDPTZ && o.myPtzDPTZOn) {
					uriAPI += "&preset_type=zoom_max";
				}
				if(o.myPtzEPTZ[chNo] && cb.getFlag(1)) {
					uriAPI += "&ROI=1&eptz="+getEPTZSource(o);
					if(o.IsGoNvr) {
						uriAPI += "&Resolution=ROI_MOBILE";
					}
				}
				if(cb.getParent(4) > 0) {
					o.IpcamProfileUse = cb.getParent(4);
				}
				if(o.IsGoNvr) {
					uriAPI += PelmetraLib.getNvrRedirectPath(o, cb.getChannelNo());
				}
				if(o.IsIpcamProfile) {
					uriAPI += "&Profile="+o.IpcamProfileUse;
				}
			} else {
				uriAPI += "Serial.cgi?";
				uriAPI += "action=write&device=SLAVE&channel="+cb.getChannelNo()+"&data=";
				uriAPI += PelmetraLib.getDvrPtzHotPointStr(PointX, PointY, cb.getParent(103), cb.getParent(104), o.myDvrDeviceId[chNo]);
			}
			LOG(V,"SetHotPointTask uriAPI=" + uriAPI);
			
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		
		/**
		 * A 200 status goes through the normal error check. A GUEST reply shows the user-level
		 * toast, and anything else shows the HTTP error toast.
		 */
		protected void onPostExecute(final String strResult) {
			LOG(I, "SetHotPointTask strResult=" + strResult);
            if(PelmetraLib.iResponseStatusCode == 200) {
                PelmetraLib.isErr(mContext, strResult);
            } else if(strResult != null && strResult.equals("GUEST")) {
            	PelmetraLib.showToast(mContext, R.string.errInvalidUserLevel);
            } else {
                PelmetraLib.showToastHttpErr(mContext, o);
            }
        }
	}
	
	/**
	 * For HighResolution Live, Record, VGA, HD720P or HD1080P, and for profile-capable IP cameras,
	 * flag 2 picks VGA over QVGA. Every other case returns MOBILE; for example, a DVR with
	 * HighResolution QVGA gives MOBILE.
	 */
	private String getEPTZSource(LiveOO o) {
		String res = o.HighResolution;
		LOG(D,"getEPTZSource() o.HighResolution=" + res);
		if(res.equals("Live") || res.equals("Record") || res.equals("VGA") || res.equals("HD720P") || res.equals("HD1080P")){
			boolean isVGAFlag=cb.getFlag(2);
			return (isVGAFlag? "VGA" : "QVGA");   //VGA&QVGA eptz on
		}else{
			res = ((o.IsIPCam && o.IsIpcamProfile)? (cb.getFlag(2) ? "VGA" : "QVGA") : "MOBILE"); //VGA&QVGA eptz on
		}
		return res;
	}

	/**
	 * Sets a flag at index ch for each known token in the comma list, plus the org summary flags
	 * for pan, tilt, zoom and auto pan. It returns true for any non-empty list, even one with no
	 * known token. Flags are only set, never cleared, so callers start from fresh arrays. For
	 * example, Pan,Zoom sets myPtzPan[ch] and myPtzZoom[ch]. DPTZ and iDPTZ set the single DPTZ
	 * flag and, on IP cameras, zoom at index 0.
	 */
	private boolean isPtzDevice(LiveOO o, String str, int ch) {
		if(str != null && !str.equals("")) {
			String[] strPtzArr = str.split(",");
			for(int i=0; i<strPtzArr.length; i++) {
				if(strPtzArr[i].equals("Pan")) {
					o.myPtzPan[ch] = true;
					o.orgPtzPan = true;
				}
				if(strPtzArr[i].equals("Tilt")) {
					o.myPtzTilt[ch] = true;
					o.orgPtzTilt = true;
				}
				if(strPtzArr[i].equals("Zoom")) {
					o.myPtzZoom[ch] = true;
					o.orgPtzZoom = true;
				}
				if(strPtzArr[i].equals("Focus")) {
					o.myPtzFocus[ch] = true;
				}
				if(strPtzArr[i].equals("AutoTracking")) {
					o.myPtzAutoTrack[ch] = true;
				}
				if(strPtzArr[i].equals("Preset")) {
					o.myPtzPreset[ch] = true;
				}
				if(strPtzArr[i].equals("AutoPan")) {
					o.myPtzAutoPan[ch] = true;
					o.orgAutoPan = true;
				}
				if(strPtzArr[i].equals("SmartZoom")) {
					o.myPtzSmartZoom[ch] = true;
				}
				if(strPtzArr[i].equals("SZ_10")) {
					o.myPtzSmartZoom10[ch] = true;
				}
				if(strPtzArr[i].equals("DPTZ") || strPtzArr[i].equals("iDPTZ")) {
					o.myPtzDPTZ = true;
					if(o.IsIPCam) {
						o.myPtzZoom[0] = true;
					}
				}
				if(strPtzArr[i].equals("ePTZ")) {
					o.myPtzEPTZ[ch] = true;
				}
				if(strPtzArr[i].equals("AutoMove")) {
					o.myDvrQuickPtz[ch] = true;
				}
				if(strPtzArr[i].equalsIgnoreCase("hotpoint")) {
					o.myPtzHotPoint[ch] = true;
				}
			}
			LOG(V, "o.myPtzAutoPan[" + ch + "]=" + o.myPtzAutoPan[ch]);
			return true;
		}
		return false;
	}
	
	/**
	 * Resizes the DVR per-channel arrays to one entry and clears the index-0 PTZ flags, so an NVR
	 * channel query starts empty. The PTZ arrays must already exist, or this throws.
	 */
	private LiveOO initNvrParams(LiveOO o) {
		o.myDvrDevType = new String[1];
		o.myDvrPtzFlag = new boolean[1];
		o.myDvrDeviceId = new int[1];
		o.myDvrProtocol = new String[1];
		o.myDvrAlarmOut = new boolean[1];

		o.myPtzPan[0] = o.myPtzTilt[0] = o.myPtzZoom[0] = o.myPtzFocus[0] = false;
		o.orgPtzPan = o.orgPtzTilt = o.orgPtzZoom = false;
		o.myPtzAutoTrack[0] = o.myPtzPreset[0] = false;
		o.myPtzAutoPan[0] = o.orgAutoPan = false;
		o.myPtzSmartZoom[0] = o.myPtzSmartZoom10[0]  = false;
		o.myPtzDPTZ = false;
		o.myPtzEPTZ[0] = false;
		o.myPtzHotPoint[0] = false;
		return o;
	}
	
	/**
	 * Reports action 5 with no record for this task's deviceId.
	 */
	private void failLoginCgi() {
		cb._setTask(deviceId, null, 5);
	}
}
