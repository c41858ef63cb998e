/*
 * Logs a device in over HTTP by racing a direct or LAN login against a login through a NATT
 * tunnel, then reports one outcome to a callback on the main thread. StartTry first waits for a
 * running Wi-Fi broadcast search to end, and StartTry2 then starts up to two worker threads:
 * DirectLoginRunnable and the thread built in TryNattThread. Each worker builds a Message whose
 * what is 1 (direct IP), 2 (LAN address from broadcast), 3 (NATT) or 4 (failure) and, under the
 * TryLogin monitor, checks the other worker's finish flag and result. A success is posted at once,
 * but a failure is posted only once the other path has failed or never ran. responseHandler copies
 * the winning address into the shared LiveOO, sets FinishFlag and calls tryLoginComplete, and the
 * NATT path also stores its connection type per network name.
 */
package com.pelmetra.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.NATT.NattResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.Base64Coder;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.DeviceSearchOO;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.TypeDefine;

public final class TryLogin implements TypeDefine {

	private boolean CanStartTryFlag = true;
	private boolean FinishFlag = false;
	private int TryCount = 0;
	private LiveOO o;
	private final Context mContext;
	private TryLoginCallBack callBack = null;
	public boolean TryNATT = true;
	public boolean TryDirectIP = false;
	private int ResponseCode = -1;
	private String ResponseString = "";
    public int connMethod = 0;  //0:none 1:Direct IP  2:Local IP  3:NATT
	private String GRACE_LOG_TAG = "grace_P_TryLogin";
	public boolean isMultiConn = false;

	private LiveOO bo;
	/**
	 * Copied from NattResult.nLastConnectedType by NattLiveConnect and handed to the NATT success
	 * message, where 50 is logged as relay and anything else as P2P.
	 */
	public int nNATTConenctedType = 0;
	static boolean isWaitBroadcast = false;

    public TryLogin(Context context, LiveOO live_obj, TryLoginCallBack call_back){
        LOG(LL.V, ">>> TryLogin [" + live_obj.Title + "] user=" + live_obj.Username);
		mContext = context;
        o = live_obj;
        callBack = call_back;
        TryDirectIP = false;
    }



	private void LOG(LL l, String msg) {
		PelmetraLib.LOG(l, "CloudTry", msg);
	}

	/**
	 * Without multi-connection mode, while on Wi-Fi and a broadcast search is running, this polls
	 * every 200 ms on a new thread and then runs StartTry2 through waitBroadcastHandler on the
	 * main looper; otherwise it calls StartTry2 directly.
	 */
	public void StartTry() {
		if(isMultiConn == false && PelmetraLib.isWiFiUsing == true && DeviceList.mBroadcastDevice != null
				&& DeviceList.mBroadcastDevice.isPelmetraBroadcasting()) {
			// local mode: check broadcast thread is finished
			new Thread(new Runnable() {
				public void run() {
					try {
						if(PelmetraLib.isWiFiUsing == true && DeviceList.mBroadcastDevice != null) {
							while (DeviceList.mBroadcastDevice.isPelmetraBroadcasting()) {
								// wait 200ms
								Thread.sleep(200);
							}
						}
						waitBroadcastHandler.sendEmptyMessage(0);
					} catch (Exception e) {
						LOG(LL.E, "ERROR="+e.toString());
						e.printStackTrace();
					}
				}
			}).start();

		} else {
			StartTry2();
		}
	}

	/**
	 * Resets the result state, then picks the paths: a LAN login when the broadcast list knows
	 * o.MAC, else a direct login to o.URI, plus NATT for cloud or QR-code devices.
	 */
	public void StartTry2() {
		LOG(LL.V, ">>> StartTry() [" + o.Title + "] IsCloud=" + o.IsCloud + ", IsQRCode=" + o.IsQRCode + ", o.NATT_EN=" + o.NATT_EN
				+ ", user=" + o.Username + ", TryNATT=" + TryNATT);
		FinishFlag = false;
		TryCount = 0;
        connMethod = 0;
		ResponseCode = -1;
		ResponseString = "";
		try {
			boolean IsTryDirect = true;

            // A cloud device skips the o.URI direct try unless the DDNS-connect preference is on.
            if((o.IsCloud == true && !PelmetraLib.pref_support_ddns_connect)) {
                IsTryDirect = false;
            }

            if(PelmetraLib.isWiFiUsing)  {
				if(o.MAC != null && !o.MAC.equals("")) {
					if(DeviceList.mBroadcastDevice != null) {
						DeviceSearchOO ret = null;

						JSONObject json = null;
						json = new JSONObject();
						json.put("action", "mac");
						json.put("value", o.MAC);
						ret = DeviceList.mBroadcastDevice.getDeviceInfo(json);
						// The device answered the broadcast search, so only the LAN address is
						// tried; TryNATT stays false on this object for later calls, and
						// IsTryDirect is cleared so no second direct thread starts.
						if (ret != null) {
							TryNATT = false;
							isTryDirectThreadFinish = false;
							DirectLoginRunnable obj = new DirectLoginRunnable(o.MAC, ret);
							mDirectThread = new Thread(obj);
							mDirectThread.start();
							IsTryDirect = false;
						}
					}
				} else {
					LOG(LL.E, "MAC = '" + o.MAC + "'");
				}
			}

			// QR-code devices never get the o.URI direct thread here.
			if(IsTryDirect && !o.IsQRCode) {
				isTryDirectThreadFinish = false;
				DirectLoginRunnable obj = new DirectLoginRunnable(null, null);
				mDirectThread = new Thread(obj);
				mDirectThread.start();
			}

			if(TryNATT && (o.IsCloud || o.IsQRCode)) {
				mNATT = NATTJNILib.getInstance(mContext);
				isTryNattThreadFinish = false;
				TryNattThread();
			}
		}catch(Exception e) {
			LOG(LL.E, "ERROR="+e.toString());
			e.printStackTrace();
		}
	}

	/**
	 * Lets StartTry2 run on the main thread after the broadcast-wait thread finishes.
	 */
	Handler waitBroadcastHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
			StartTry2();
		}
	};

	Thread mDirectThread;
	HttpURLConnection mDirectConnect, mNattConnect;
	Thread mNattThread;

	/**
	 * The finish flags and results below are shared by both workers and read or written inside
	 * synchronized(TryLogin.this); a flag of true with result 0 means that path was not started.
	 */
	boolean isTryDirectThreadFinish = true;
	int TryDirectResult = 0;

	boolean isTryNattThreadFinish = true;
	int TryNattResult = 0;

	private void TryNattThread() {
		String natt_connect_type_pref = PelmetraLib.getHostnameConnectTypeFromPref(mContext, o.uniqueId);
		// An empty preference maps to -1 and falls back to type 3; a stored "2" gives type 2.
		int natt_connect_type_pref_int = natt_connect_type_pref.isEmpty() ? -1 : Integer.parseInt(natt_connect_type_pref);
		if(natt_connect_type_pref_int > -1){
			o.NATT_TRY_CONNECTION_TYPE = natt_connect_type_pref_int;
		} else {
			o.NATT_TRY_CONNECTION_TYPE = 3;
		}
		LOG(LL.W, "TryNattThread -> start -> NATT_TRY_CONNECTION_TYPE = " + o.NATT_TRY_CONNECTION_TYPE
				+ ", getNetworkName() = " + PelmetraLib.getNetworkName(mContext)
				+ ", natt_connect_type_pref = " + natt_connect_type_pref_int);
		mNattThread = new Thread(new Runnable(){
			@Override
			public void run() {
				Boolean IsFailFlag = false;
				int iResponseCode = -1;
				String strResult = null;
				int ErrNo=0;

				try {
					LOG(LL.W, "333 TryNattThread NattLiveConnect()...");
					// CanStartTryFlag is false while the native connect runs and goes back to true
					// once it returns normally.
					CanStartTryFlag = false;
					ErrNo = NattLiveConnect();
				}catch(Exception e){
					IsFailFlag = true;
				}

				if (!IsFailFlag) {
				try {
					LOG(LL.W, "333 TryNattThread NattLiveConnect()... ErrNo="+ErrNo);
					CanStartTryFlag = true;
					if (ErrNo != 0) {
						IsFailFlag = true;
					} else {
						String port = "" + mNATT.getVirtualServerPortForHostName(o.co.uuid);
						URL obj = new URL("http://127.0.0.1:" + port + "/Login.cgi");
						HttpURLConnection conn = (HttpURLConnection) obj.openConnection();
						// Set HTTP Header
						conn.setConnectTimeout(15000);
						conn.setReadTimeout(15000);
						conn.setRequestMethod("GET");
						conn.setRequestProperty("Connection", "close");
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
						conn.setRequestProperty("Accept", "*/*");
						conn.setRequestProperty("Authorization", "Basic " + o.LoginAuth);
						if(o!=null && o.IsCloud)
							conn.setRequestProperty("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
						String url1 = "http://127.0.0.1:" + port + "/Login.cgi";
						if(url1.contains("/Login.cgi")) {
							String network_conn_ip_info = PelmetraLib.getNetworkConnIPInfo(o);
							if(!network_conn_ip_info.isEmpty()){
								conn.setRequestProperty("ConnIP", network_conn_ip_info);
							}
						}
						conn.setDoInput(true);

						int responseCode = conn.getResponseCode();
						if (responseCode == 200) {
							BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
							String inputLine;
							StringBuilder response = new StringBuilder();
							while ((inputLine = in.readLine()) != null)
								response.append(inputLine+"\n");
							in.close();
							strResult = response.toString();
							// A 200 reply whose body is a permission-denied page counts as a
							// failure with code 403.
							if(PelmetraLib.isPermissionDenied(strResult)){
								IsFailFlag = true;
								iResponseCode = 403;
							} else {
								IsFailFlag = false;
								iResponseCode = 200;
							}
						} else {
							IsFailFlag = true;
							iResponseCode = responseCode;
						}
					}
				}catch(Exception e){
					IsFailFlag = true;
				}
				}

				// For a cloud device rejected with 401, this asks the cloud account service about
				// the device; a first reply line of "-3" sets isEaZyAuthFailure on o.
				if(!isMultiConn) {
					if (iResponseCode == 401 && o.IsCloud) {
						String uriAPI = "https://payment.service.example/cgi-bin/pay.cgi?action=get_device_account&account_id=" + PelmetraLib.pref_cloud_username;
						uriAPI = uriAPI + "&password=" + PelmetraLib.pref_cloud_password;
						uriAPI = uriAPI + "&UUID=" + o.co.uuid;
						LOG(LL.D, "get_device_account -> UUID = " + o.co.uuid);
						String tmpResult = PelmetraLib.GetHttpResponse(uriAPI, null, o);
						LOG(LL.D, "get_device_account -> tmpResult = " + tmpResult);
						if (tmpResult != null) {
							try {
								String[] separated = tmpResult.split("\n");
								String status = separated[0];
								if (status.equals("-3"))
									o.isEaZyAuthFailure = true;
							} catch (Exception e) {
							}
						}
					}
				}

				Message msg = responseHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("code", iResponseCode);
				if(strResult != null)
					data.putString("result", strResult);
				msg.setData(data);
				if(IsFailFlag){
					msg.what = 4;
				}else{
					// On success, the LiveOO passed on points at the local forwarding port, so
					// later requests go through the tunnel.
					String port = "" + mNATT.getVirtualServerPortForHostName(o.co.uuid);
					LiveOO transfer_ob  = new LiveOO();
					transfer_ob.URI = "127.0.0.1" + ":" + port;
					transfer_ob.IP = "127.0.0.1";
					transfer_ob.Port = port;
					transfer_ob.NATT_CONNECT_OK_TYPE = nNATTConenctedType;
					LOG(LL.W, "NATT [" + (transfer_ob.NATT_CONNECT_OK_TYPE==50 ? "Relay" : "P2P") + "] ok => " + transfer_ob.URI);
					msg.obj = transfer_ob;
					msg.what = 3;
				}
				synchronized (TryLogin.this) {
				isTryNattThreadFinish = true;
				TryNattResult = msg.what;
				LOG(LL.W, "TryNattThread -> finish");

				// The tunnel is closed when it opened (ErrNo 0) but the login failed, or when the
				// direct thread has already finished with 1 or 2.
				if((IsFailFlag && ErrNo == 0)||(isTryDirectThreadFinish&&(TryDirectResult==1 || TryDirectResult==2))) {
					int r = mNATT.closeNATSocketForHostName(o.co.uuid);
					LOG(LL.W, "TryNattThread -> mNATT.close()... r="+r);
				}

				// This posts a NATT success while the direct thread still runs, or any NATT result
				// once the direct path has failed (4) or was not started (0); a NATT result after
				// a direct success is dropped.
				if((!isTryDirectThreadFinish && TryNattResult == 3) || (isTryDirectThreadFinish && (TryDirectResult==4 || TryDirectResult==0))) {
					responseHandler.sendMessage(msg);
				}
				}
			}
		});

		mNattThread.start();
	}


	/**
	 * Runs on the main thread; the first message that arrives while FinishFlag is false decides
	 * the outcome, and a NATT success that arrives after that has its tunnel closed.
	 */
	final Handler responseHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			int code;
			String result;
			LiveOO obj = null;

			PelmetraLib.LOGBYGRACE(LL.I, GRACE_LOG_TAG, "TryLogin responseHandler...msg.what = " + msg.what);
			if(msg.what == 3) {
				LOG(LL.D, "responseHandler -> NATT complete");
			} else if(msg.what == 2) {
				LOG(LL.D, "responseHandler -> DIRECT complete -> get ip from broadcast");
			} else if(msg.what == 1) {
				LOG(LL.D, "responseHandler -> DIRECT complete");
			} else if(msg.what == 4) {
				LOG(LL.D, "responseHandler -> try login fail");
			}

			if(!FinishFlag) {
				code = msg.getData().getInt("code");
				result = msg.getData().getString("result");

				if (msg.obj != null)
					obj = (LiveOO) msg.obj;

				PelmetraLib.LOGBYGRACE(LL.I, GRACE_LOG_TAG, "TryLogin responseHandler...tryCount = " + TryCount + ", responseCode = " + code + ", connMethod = " + connMethod);
				if (TryCount == 0) {
					// Failures and unknown codes skip the address copy; a NATT success is also
					// ignored if connMethod already holds 1 or 2.
					if(msg.what == 4 || (msg.what != 1 && msg.what != 2 && msg.what != 3) || (msg.what == 3 && (connMethod == 1 || connMethod == 2))) {

					} else {
						if(msg.what == 1 || msg.what == 2)
							connMethod = connMethod;
						connMethod = msg.what;
						ResponseCode = code;
						if (result != null)
							ResponseString = result;
						if (obj != null) {
							o.URI = obj.URI;
							o.IP = obj.IP;
							o.Port = obj.Port;
							if(connMethod == 3) {
								o.NATT_CONNECT_OK_TYPE = obj.NATT_CONNECT_OK_TYPE;
							}
						}
						if (connMethod == 3) {
							o.NATT_EN = true;
						} else {
							o.NATT_EN = false;
						}
					}
					if (msg.what == 4) {
						// On failure, the first code that is not -1 is kept as the reported
						// status, for example 401 from the device.
						if (code != -1 && ResponseCode == -1) {
							ResponseCode = code;
							if (result != null)
								ResponseString = result;
						}
					}

					// LoginMethod records the winning path only on an HTTP 200; every other status
					// leaves it at 0.
					if(ResponseCode == 200) {
						o.LoginMethod = connMethod;
					} else {
						o.LoginMethod = 0;
					}

					// the messages for a failed login (PelmetraLib.showToastHttpErr) read the status from here
					PelmetraLib.iResponseStatusCode = ResponseCode;
					// The callback also runs on failure, with the failure code and text, and
					// FinishFlag then stops any later message from calling it again.
					if(callBack != null) {
						callBack.tryLoginComplete(ResponseCode, ResponseString, o);
					}
					FinishFlag = true;
				}else {
					ResponseCode = code;
					if (result != null)
						ResponseString = result;
					if (ResponseCode == 200) {
						connMethod = msg.what;
						if (obj != null) {
							o.URI = obj.URI;
							o.IP = obj.IP;
							o.Port = obj.Port;
							if(connMethod == 3) {
								o.NATT_CONNECT_OK_TYPE = obj.NATT_CONNECT_OK_TYPE;
							}
						}
						if (connMethod == 3) {
							o.NATT_EN = true;
						} else {
							o.NATT_EN = false;
						}
					}
				}
			} else {
				// A NATT success that loses the race still holds an open tunnel, so it is closed
				// here.
				if(msg.what == 3) {
					int r = mNATT.closeNATSocketForHostName(o.co.uuid);
					LOG(LL.V, "mNATT.close()... r="+r);
				}
			}
		}
	};

	/**
	 * Runs one HTTP login, either to a LAN address found by broadcast (type 2) or to o.URI (type
	 * 1), and posts its result to responseHandler.
	 */
	private class DirectLoginRunnable implements Runnable{

		private String params;
		DeviceSearchOO retObj;

		public DirectLoginRunnable(String params, DeviceSearchOO retObj) {
			this.params = params;
			this.retObj = retObj;
		}

		int iResponseCode = -1;
		String strResult = null;

		@Override
		public void run() {
			LOG(LL.D, "DirectLoginRunnable -> start");
			int type = 0;  //0:failed 1:Direct IP  2:Local IP
			Boolean IsFailFlag = false;

			try {
				String url = null;

				// The LAN target is used only when both the MAC and the broadcast result were
				// passed in.
				if(params != null && retObj != null) {
					type = 2;
					url = "http://" + retObj.bIP + ":" + retObj.wPort + "/Login.cgi";
				}

				if(url == null) {
					if (o.IsQRCode && !TryDirectIP) {
						IsFailFlag = true;
					} else {
						if (o.URI == null || !o.URI.contains(".")) {
							IsFailFlag = true;

						} else {
							type = 1;
							url = "http://" + o.URI + "/Login.cgi";
						}
					}
				}
 			if(IsFailFlag==false) {
				URL obj = new URL(url);
				mDirectConnect = (HttpURLConnection) obj.openConnection();

				// Set HTTP Header
				mDirectConnect.setConnectTimeout(15000);
				mDirectConnect.setReadTimeout(15000);
				mDirectConnect.setRequestMethod("GET");
				mDirectConnect.setRequestProperty("Connection", "close");
				mDirectConnect.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				mDirectConnect.setRequestProperty("Accept", "*/*");
				mDirectConnect.setRequestProperty("Authorization", "Basic " + o.LoginAuth);
				if (o != null && o.IsCloud)
					mDirectConnect.setRequestProperty("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
				if (url.contains("/Login.cgi")) {
					String network_conn_ip_info = PelmetraLib.getNetworkConnIPInfo(o);
					if (!network_conn_ip_info.isEmpty()) {
						mDirectConnect.setRequestProperty("ConnIP", network_conn_ip_info);
					}
				}

				mDirectConnect.setDoInput(true);

				int responseCode = mDirectConnect.getResponseCode();

				if (responseCode == 200) {
					BufferedReader in = new BufferedReader(new InputStreamReader(mDirectConnect.getInputStream()));
					String inputLine;
					StringBuilder response = new StringBuilder();
					while ((inputLine = in.readLine()) != null)
						response.append(inputLine+"\n");
					in.close();
					strResult = response.toString();
					if(PelmetraLib.isPermissionDenied(strResult)){
						IsFailFlag = true;
						iResponseCode = 403;
					} else {
						iResponseCode = 200;
					}
				} else {
					// For a non-200 status, the result text is the code, a newline and the
					// server's reason phrase, e.g. "401\nUnauthorized".
					strResult = "" + mDirectConnect.getResponseCode() + "\n" + mDirectConnect.getResponseMessage();
					iResponseCode = responseCode;
					IsFailFlag = true;
				}
            }
			}catch(Exception e){
				IsFailFlag = true;
			}

			Message msg = responseHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("code", iResponseCode);
			if(strResult != null)
				data.putString("result", strResult);
			msg.setData(data);
			if(IsFailFlag){
				msg.what = 4;
			}else{
				if(type == 2) {
					bo = new LiveOO();
					if(retObj != null) {
						bo.URI = retObj.wPort == 80 ? retObj.bIP : retObj.bIP + ":" + retObj.wPort;
						bo.IP = retObj.bIP;
						bo.Port = "" + retObj.wPort;
					}
					LOG(LL.I, "return compose " + bo.IP +":"+bo.Port);
					msg.obj = bo;
				}else{
					// For a type-1 login, the User-Level value (default GUEST) from the reply sets
					// the permission flags on o from this worker thread.
					if (strResult != null) {
						String levels = PelmetraLib.getCgiValWithDefault(strResult, "User-Level=", "GUEST");
						    o.SuperFlag = PelmetraLib.IsSupervisor(levels);
							o.PowerUserFlag = levels.equals("POWER USER");
							o.NormalUserFlag = levels.equals("USER");
					}
					msg.obj = null;
				}

				msg.what = type;
			}

			synchronized (TryLogin.this) {
			isTryDirectThreadFinish = true;
			TryDirectResult = msg.what;
			LOG(LL.D, "DirectLoginRunnable -> finish");

			// Mirrors the NATT thread's rule: a direct success is posted while NATT still runs,
			// and any direct result is posted once NATT has failed (4) or was not started (0).
			if((!isTryNattThreadFinish && (TryDirectResult==1 || TryDirectResult== 2)) || (isTryNattThreadFinish && (TryNattResult==4 || TryNattResult==0))) {
				responseHandler.sendMessage(msg);
			}
			}
			PelmetraLib.LOGBYGRACE(LL.I, GRACE_LOG_TAG, "TryLogin DirectLoginRunnable...End");
		}
	}

	/**
	 * Runs on the main thread with a LiveOO from NattLiveConnect; what 1 means the NATT server
	 * address changed, so the cloud or device extra data is saved first.
	 */
	Handler updateConnectedTypePrefHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int what = msg.what;
			LiveOO live_obj = (LiveOO) msg.obj;
			if(what == 1) {
				if(live_obj.IsCloud) {
					PelmetraLib.SetCloudExtraDataPref(mContext, 1, live_obj.co);
				} else if(live_obj.IsQRCode) {
					PelmetraLib.SetDeviceExtraDataPref(mContext, 8, live_obj);
				}
			}

			JSONObject json = new JSONObject();
			int connecttype = live_obj.NATT_TRY_CONNECTION_TYPE;
			try {
				// Type 3 is the default, so its entry for the current network name is removed,
				// while types 1 and 2 are stored so the next TryNattThread starts with them.
				if( connecttype == 3) {
					// Del data
					json.put("action", "Del");
					json.put("networkname", PelmetraLib.getNetworkName(mContext));
				} else {
					// Add data
					json.put("action", "Add");
					json.put("networkname", PelmetraLib.getNetworkName(mContext));
					json.put("connecttype", live_obj.NATT_TRY_CONNECTION_TYPE);
				}
			} catch (JSONException e) {
			}
			PelmetraLib.updateHostnameConnectTypePref(mContext, live_obj.uniqueId, json);
		}
	};

	/**
	 * Returns 0 when the tunnel opens; it returns -5, -6 or -11 for library errors 15, 51 and 17,
	 * and -999 for a missing push token or any other error.
	 */
	private int NattLiveConnect(){
		String tokenID = PelmetraLib.GetPushTokenId(mContext);
		if(tokenID==null) {
			LOG(LL.E, "NattLiveConnect() TokenID is null.");
			return -999;
		}

		LOG(LL.W, "uuid=" + o.co.uuid);
		// A non-numeric co.Port throws here, and the NATT thread's catch turns that into a
		// failure.
		int port = Integer.parseInt(o.co.Port);
		int connecttype = o.NATT_TRY_CONNECTION_TYPE;
		String natt_server = o.co.natt_server;
		
		LOG(LL.W, "call HostNameConnect()...");
		NattResult r = mNATT.hostNameConnectEx(o.co.uuid, port, tokenID, connecttype, natt_server, 0, "", "", o.IsQRCode);

		int ErrNo=-999;
		boolean sync_flag = false;

		if(r.result==1) {
			// A new non-empty server address from the library replaces co.natt_server and marks
			// the preference for saving.
			if(r.szConnServerIP!=null && !r.szConnServerIP.equals("") && !r.szConnServerIP.equals(o.co.natt_server)) {
				o.co.natt_server = r.szConnServerIP;
				LOG(LL.I, "update data base -> " + o.co.natt_server);
				sync_flag = true;
			}
			int port2 = r.nConnectedPort;
			nNATTConenctedType = r.nLastConnectedType;
			// The next try starts with type 2 after a type-48 connection and with type 1 after any
			// other, while a failure resets it to 3.
			if( nNATTConenctedType == 48){
				o.NATT_TRY_CONNECTION_TYPE = 2;
			} else {
				o.NATT_TRY_CONNECTION_TYPE = 1;
			}
			ErrNo = 0;

		} else {
			LOG(LL.W, "NATT HostNameConnect() failed! err:("+r.errNo+") ");

			if(r.errNo==15) {
				ErrNo = -5;
			}else if(r.errNo==51) {
				ErrNo = -6;
			}else if(r.errNo==17) {
				ErrNo = -11;
			}

			DeviceList.syncDeviceServerIPTask(o);
			o.NATT_TRY_CONNECTION_TYPE = 3;
		}

			// Sent on both success and failure, so the per-network connect type is updated after
			// every native connect attempt.
			Message msg = new Message();
			msg.what = (sync_flag) ? 1 : 0;
			msg.obj = PelmetraLib.getLiveOO_clone(o);
			updateConnectedTypePrefHandler.sendMessage(msg);

		PelmetraLib.LOGBYGRACE(LL.I, GRACE_LOG_TAG, "TryLogin NattLiveConnect...ErrNo = " + ErrNo);
		return ErrNo;
	}


	public int GetResponseCode(){
		return ResponseCode;
	}

	public String GetResponseString(){
		return ResponseString;
	}

	/**
	 * Stays true until responseHandler has handled the first message of the current try.
	 */
	public boolean IsTrying(){
		return !FinishFlag;
	}
	
	public boolean CanStartTry(){
		return CanStartTryFlag;
	}

	public LiveOO GetLiveOO(){
		return o;
	}

	private NATTJNILib mNATT;

	public int nattDevId = 0;

	/**
	 * Disconnects any open HTTP connection and interrupts both worker threads; it does not close a
	 * NATT tunnel that is already open.
	 */
	public void stopAllConnection() {
		if(mDirectConnect != null) {
			LOG(LL.D, "stopAllConnection -> mDirectConnect.disconnect()");
			mDirectConnect.disconnect();
		}
		if(mNattConnect != null) {
			LOG(LL.D, "stopAllConnection -> mNattConnect.disconnect()");
			mNattConnect.disconnect();
		}
		if(mDirectThread != null) {
			LOG(LL.D, "stopAllConnection -> mDirectThread.interrupt()");
			mDirectThread.interrupt();
		}
		if(mNattThread != null){
			LOG(LL.D, "stopAllConnection -> mNattThread.interrupt()");
			mNattThread.interrupt();
		}
	}
}
