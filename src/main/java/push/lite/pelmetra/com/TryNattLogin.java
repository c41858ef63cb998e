/*
 * Tries to reach a device through the NATT library and then log in to it over a local tunnel,
 * recording the outcome on the given LiveOO. StartTry starts a connect thread and a watchdog
 * thread. On success the connect thread starts a second thread, which builds a loopback LiveOO
 * from the library's virtual server port and runs an HTTP GET of /Login.cgi as an AsyncTask.
 * Results reach the synchronized ReturnCompose, which sets FinishFlag; any stage that runs after
 * that closes the NAT socket instead of continuing. Callers poll IsTrying, CanStartTry and the
 * getters for the result.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.NATT.NattResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public final class TryNattLogin implements TypeDefine {
	/**
	 * Target device; its co.uuid names the NAT host, and on success ReturnCompose copies the
	 * working endpoint into it.
	 */
	private LiveOO liveOO;
	private LiveOO natLiveOO;
	private final Context mContext;
	/**
	 * False while a connect attempt runs; each exit path of the attempt sets it back to true.
	 */
	private boolean CanStartTryFlag = true;
	/**
	 * Once true, later stages close the NAT socket rather than carry on.
	 */
	private boolean FinishFlag = false;
	/**
	 * Set when the connect succeeds, which stops the watchdog from posting a failure.
	 */
	private boolean NATT_OK_Flag = false;
	/**
	 * Raised by each StartTry and lowered on a connect failure or a non-200 login; the watchdog
	 * stops early when it reaches 0.
	 */
	private int TryCount = 0;
	/**
	 * Seconds counted by the watchdog, used only in log lines.
	 */
	private int UsedTime = 0;
	/**
	 * Stays -1 until ReturnCompose is given a code other than -1.
	 */
	private int ResponseCode = -1;   				//ResponseCode
	private String ResponseString = "";
	private NATTJNILib mNATT;
    private NattConnectTask nattConnectTask;
	private NattLoginCgiTask nattLoginCgiTask;

	public TryNattLogin(Context context, LiveOO o){
		LOG(LL.V, ">>> TryNattLogin ["+o.Title+"] user="+o.Username);
		mContext = context;
		liveOO = o;
	}

	private void LOG(LL LogLevel, String log) {
		PelmetraLib.LOG(LogLevel, "CloudTry", log);
	}

	/**
	 * FinishFlag and NATT_OK_Flag are reset here, but UsedTime is not, so it keeps counting across
	 * tries.
	 */
	public void StartTry(){
		LOG(LL.V, "StartNattTry() ["+liveOO.Title+"]  user="+liveOO.Username);
		FinishFlag = false;
		NATT_OK_Flag = false;
		try {
			TryCount++;
            mNATT = NATTJNILib.getInstance(mContext);
            TryNattThread();
			// The watchdog polls once a second for up to 180 seconds. If the tunnel never came up,
			// it posts what=0 to the main-thread handler, which reports failure. For example, if
			// the connect fails at once, TryCount drops from 1 to 0, the loop ends within about a
			// second and failure is reported.
			new Thread(new Runnable() {
				@Override
				public void run() {
					int time = 0;
					try{
						// time counts milliseconds, so 180*1000 allows 180 one-second sleeps.
						while(FinishFlag==false && (TryCount > 0) && time < 180*1000 && NATT_OK_Flag==false ){
							time = time + 1000;
							UsedTime++;
							Thread.sleep(1000);
						}
						if(NATT_OK_Flag == false) {
							Message msg = responseHandler.obtainMessage();
							msg.what = 0;
							responseHandler.sendMessage(msg);
						}
					}catch(Exception e){}
				}
			}).start();
		} catch (Exception e) {
			LOG(LL.E, "ERROR="+e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * Runs the blocking NattLiveConnect off the calling thread.
	 */
	private void TryNattThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LOG(LL.W, "333 TryNattThread NattLiveConnect()...");
					CanStartTryFlag = false;
					int errNo;
					errNo = NattLiveConnect();
					LOG(LL.W, "333 TryNattThread NattLiveConnect()... ErrNo="+errNo);
					// On a connect error nothing is reported here; lowering TryCount lets the
					// watchdog notice and post the failure.
					if (errNo != 0) {
						CanStartTryFlag = true;
						TryCount--;
						return;
					}
					// The watchdog may already have reported a timeout, so a tunnel that arrives
					// late is closed.
					if (FinishFlag == true) {
						int r = mNATT.closeNATSocketForHostName(liveOO.co.uuid);
						LOG(LL.W, "NATTTry mNATT.close()... r=" + r);
						CanStartTryFlag = true;
					}else {
						NATT_OK_Flag = true;
						TryNattLoginThread();
					}
				}catch(Exception e){}
			}
		}).start();
	}

	/**
	 * Opens the loopback endpoint to the tunnel and starts the login request.
	 */
	private void TryNattLoginThread(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (FinishFlag == true) {
						int r = mNATT.closeNATSocketForHostName(liveOO.co.uuid);
						LOG(LL.W, "NATTTry mNATT.close()... r=" + r);
						CanStartTryFlag = true;
					} else {
						int port;
						// Local port of the library's virtual server, which NattLiveConnect
						// pointed at this device's uuid.
						port = mNATT.GetVirtualServerPortForHostName();
						String cache_port = "" + port;
						natLiveOO = new LiveOO();
						natLiveOO.URI = "127.0.0.1:" + cache_port;
						natLiveOO.LoginAuth = liveOO.LoginAuth;
						natLiveOO.IP = "127.0.0.1";
						natLiveOO.Port = cache_port;
						natLiveOO.NATT_CONNECT_OK_TYPE = mNATT.nLastConenctedType;

						// The log names connect type 50 "Relay" and any other type "P2P".
						LOG(LL.W, "NATTTry NATT [" + ((mNATT.nLastConenctedType == 50) ? "Relay" : "P2P") + "] ok => " + natLiveOO.URI);
						nattLoginCgiTask = new NattLoginCgiTask();
						PelmetraLib.executeAsyncTask(nattLoginCgiTask, new Integer[]{0});
					}
				} catch (Exception e) {}
			}
		}).start();
	}

	/**
	 * Returns 0 on success. Library errors 15, 51 and 17 map to -5, -6 and -11, and anything else,
	 * including a null push token, stays -999.
	 */
	private int NattLiveConnect(){
		int errNo = -999;
		String TokenID = PelmetraLib.GetPushTokenId(mContext);
		if(TokenID==null){
			LOG(LL.E, "NATTTry NattLiveConnect() TokenID is null.");
			return errNo;
		}
		LOG(LL.W, "NATTTry uuid="+liveOO.co.uuid);
		// co.Port is passed as the numeric cid; parseInt throws on non-numeric text.
		int cid = Integer.parseInt(liveOO.co.Port);
		int tryType = liveOO.NATT_TRY_CONNECTION_TYPE;
		// An empty stored server falls back to the default host.
		String natt_server = liveOO.co.natt_server.equals("") ? "natt.server.example" : liveOO.co.natt_server;
		String camera_name = "";
		String natt_application = "";
		LOG(LL.W, "NATTTry call HostNameConnect()...");
		NattResult Result = mNATT.hostNameConnectEx(liveOO.co.uuid, cid, TokenID, tryType, natt_server, 0, camera_name, natt_application, liveOO.IsQRCode);
		if(Result.result==1){
			//Save the returned server in DB
			if(mNATT.szDefaultServerAddr != null && !mNATT.szDefaultServerAddr.equals(liveOO.co.natt_server)){
				liveOO.co.natt_server = mNATT.szDefaultServerAddr;
				LOG(LL.I, "NATTTry update data base -> " + liveOO.co.natt_server);
				if(liveOO.IsCloud)
					PelmetraLib.SetCloudExtraDataPref(mContext, 1, liveOO.co);
				else if(liveOO.IsQRCode)
					PelmetraLib.SetDeviceExtraDataPref(mContext, 8, liveOO);
			}
			LOG(LL.W, "NATTTry HostNameConnect ok! connect type: " + mNATT.nLastConenctedType + " Port: " + mNATT.nConnedtedPort);
			// The target host name is set before asking for the virtual port so the port belongs
			// to this uuid.
			mNATT.szTargetHostName = liveOO.co.uuid;
			int local_port = mNATT.GetVirtualServerPortForHostName();
			LOG(LL.W, "NATTTry GetVirtualServerPortForHostName() get port: " + local_port + " for hostmane: " + mNATT.szTargetHostName );
			errNo = 0;
		}else{
			LOG(LL.W, "NATTTry NATT HostNameConnect() failed! err:(" + mNATT.errNo + ") " + mNATT.errString );
			if(Result.errNo == 15)
				errNo = -5;
			else if(Result.errNo == 51)
				errNo = -6;
			else if(Result.errNo == 17)
				errNo = -11;
		}
		return errNo;
	}

	/**
	 * method 0 means failure and method 3 means a NATT login result. A code of -1 leaves
	 * ResponseCode unchanged. Being synchronized, concurrent reports are applied one at a time,
	 * and only the first finishing report takes effect.
	 */
	private synchronized void ReturnCompose(int method, int code, String response, LiveOO o){
		LOG(LL.V, "NATTTry ReturnCompose() FinishFlag = " + FinishFlag + ", method = " + method + ", code="+code);
		if(o!=null)
			LOG(LL.W, "NATTTry ReturnCompose() Title="+liveOO.Title+", URI="+o.URI);
		if(FinishFlag==false){
			if(code != -1){
				ResponseCode = code;
			}
			if (method == 0) {						//Failed
				liveOO.LoginMethod = method;
				FinishFlag = true;
				CanStartTryFlag = true;
				LOG(LL.E, "======= ======== < NATT Coonection Failed> ======== =======");
				LOG(LL.E, "== [" + liveOO.Title + "] Failed!  try use:" + UsedTime + " sec.");
				LOG(LL.E, "======= ========== =============== ========== =======");
			} else {
				// For example, a 401 from Login.cgi sets ResponseCode to 401 and drops TryCount
				// from 1 to 0, finishing with LoginMethod unchanged. A 200 instead copies
				// natLiveOO's URI, IP and Port into liveOO.
				if ( ResponseCode == 200 ) {			//OK
					LOG(LL.D, "======= ======== < NATT Coonection OK> ======== =======");
					LOG(LL.D, "== [" + liveOO.Title + "] OK!!!  method = NATT (" + ((mNATT.nConnectType==1)?"Relay":"P2P") + "), use: " + UsedTime + " sec.");
					LOG(LL.D, "======= ========== =============== ========== =======");
					liveOO.LoginMethod = method;
					ResponseString = response;
					if(o != null){
						liveOO.URI = o.URI;
						liveOO.IP = o.IP;
						liveOO.Port = o.Port;
					}
					// Only method 3 carries a connect type, taken from o, so o must be non-null on
					// this path.
					if(method == 3){
						liveOO.NATT_CONNECT_OK_TYPE = o.NATT_CONNECT_OK_TYPE;
						liveOO.NATT_EN = true;
					}else
						liveOO.NATT_EN = false;
					FinishFlag = true;
					CanStartTryFlag = true;
				} else {								//Failed
                    TryCount--;
                    if(TryCount == 0) {
                        FinishFlag = true;
                        CanStartTryFlag = true;
                    }
                }
			}
		}else{
			// A NATT result arriving after the try finished still holds a socket, so it is closed.
			if(method == 3){
				int r = mNATT.closeNATSocketForHostName(liveOO.co.uuid);
				LOG(LL.V, "mNATT.close()... r=" + r);
			}

		}
	}

	public int GetResponseCode(){
		return ResponseCode;
	}

	public String GetResponseString(){
		return ResponseString;
	}

	public boolean IsTrying(){
		return !FinishFlag;
	}

	public boolean CanStartTry(){
		return CanStartTryFlag;
	}

	public LiveOO GetLiveOO(){
		return liveOO;
	}

    /**
     * Bound to the main looper so the watchdog's failure is handled on the main thread.
     */
    final Handler responseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    ReturnCompose(0, -1, null, null);
                    break;
            }
        }
    };

    /**
     * AsyncTask form of the connect step: it connects in the background, then on the main thread
     * starts the same loopback-and-login thread as TryNattLoginThread.
     */
    private class NattConnectTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... args) {
            int errNo;
            try {
                LOG(LL.W, "333 NATTTry NattConnectTask NattLiveConnect()...");
                CanStartTryFlag = false;
                errNo = NattLiveConnect();
                LOG(LL.W, "333 NATTTry NattConnectTask NattLiveConnect()... ErrNo=" + errNo);
                if(errNo == 0)
                    return "OK";
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "NATTTry NattConnectTask doInBackground()", e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.W, "333 NATTTry NATT NattConnectTask strResult="+strResult+", FinishFlag="+FinishFlag);
            // A null result covers both a connect error and an exception, and each lowers
            // TryCount.
            if (strResult == null) {
                CanStartTryFlag = true;
	            TryCount--;
                return;
            }
            if (FinishFlag == true) {
                int r = mNATT.closeNATSocketForHostName(liveOO.co.uuid);
                LOG(LL.W, "NATTTry mNATT.close()... r=" + r);
                CanStartTryFlag = true;
            }else {
                NATT_OK_Flag = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (FinishFlag == true) {
                                int r = mNATT.closeNATSocketForHostName(liveOO.co.uuid);
                                LOG(LL.W, "NATTTry mNATT.close()... r=" + r);
                                CanStartTryFlag = true;
                            } else {
                                int port;
                                port = mNATT.GetVirtualServerPortForHostName();
                                String cache_port = "" + port;
                                natLiveOO = new LiveOO();
                                natLiveOO.URI = "127.0.0.1:" + cache_port;
                                natLiveOO.LoginAuth = liveOO.LoginAuth;
                                natLiveOO.IP = "127.0.0.1";
                                natLiveOO.Port = cache_port;
                                natLiveOO.NATT_CONNECT_OK_TYPE = mNATT.nLastConenctedType;

                                LOG(LL.W, "NATTTry NATT [" + ((mNATT.nLastConenctedType == 50) ? "Relay" : "P2P") + "] ok => " + natLiveOO.URI);
                                nattLoginCgiTask = new NattLoginCgiTask();
                                PelmetraLib.executeAsyncTask(nattLoginCgiTask, new Integer[]{0});
                            }
                        } catch (Exception e) {}
                    }
                }).start();
            }
        }
    }

	private class NattLoginCgiTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Stays 0 when the request throws before a status is read.
         */
        int iResponseStatusCode = 0;

        @Override
        protected String doInBackground(Integer... args) {
            try{
            	// The request goes through the loopback tunnel. Authorization sends LoginAuth as
            	// given after "Basic ", and CloudAccount carries the Base64 of the cloud username.
            	String uri = "http://" + natLiveOO.URI + "/Login.cgi";
                LOG(LL.W, "333 NATTTry NattLoginCgiTask() uri=" + uri);
                HttpURLConnection urlconnection = (HttpURLConnection) new URL(uri).openConnection();
                urlconnection.setConnectTimeout(20*1000);
                urlconnection.setReadTimeout(20*1000);
                urlconnection.setRequestMethod("GET");
                urlconnection.setRequestProperty("Connection", "Keep-Alive");
                urlconnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                urlconnection.setRequestProperty("Accept","*/*");
                urlconnection.setRequestProperty("Authorization", "Basic "+ natLiveOO.LoginAuth);
				urlconnection.setRequestProperty("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
                urlconnection.setDoInput(true);
                iResponseStatusCode = urlconnection.getResponseCode();
                // A 200 returns the body with a newline after each line. Another status returns
                // "code\nmessage", and an exception returns null.
                if(iResponseStatusCode==HttpURLConnection.HTTP_OK) {
                    BufferedReader input = new BufferedReader(new InputStreamReader(urlconnection.getInputStream()));
                    StringBuilder str=new StringBuilder();
                    String line = null;
                    while ((line = input.readLine()) != null) {
                        str.append(line + "\n");
                    }
                    input.close();
                    return str.toString();
                }else
                    return urlconnection.getResponseCode()+"\n"+urlconnection.getResponseMessage();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
        	// The try may have ended by timeout while the request ran, so the tunnel is closed and
        	// nothing is reported.
        	if (FinishFlag == true) {
				int r = mNATT.closeNATSocketForHostName(liveOO.co.uuid);
				LOG(LL.W, "NATTTry mNATT.close()... r=" + r);
				CanStartTryFlag = true;
			}else {
				LOG(LL.W, "333 NATTTry NattLoginCgiTask onPostExecute iResponseCode="+iResponseStatusCode);
				// A permission-denied reply closes the tunnel and is reported as 403 through
				// method 3.
				if(PelmetraLib.isPermissionDenied(strResult)){
					int r = mNATT.closeNATSocketForHostName(liveOO.co.uuid);
					LOG(LL.W, "NATTTry mNATT.close()... r=" + r);
					CanStartTryFlag = true;
					ReturnCompose(3, 403, strResult, natLiveOO);
				}else{
					// Fills liveOO's device fields from the login reply.
					liveOO = LiveCacheInfoPrepare.PrepareLoginCgiInfo(liveOO, strResult);
					LOG(LL.W, "333 NATTTry o.IsNVR=" + liveOO.IsNVR
							+ ", VideoChNum=" + liveOO.VideoChNum + ", AudioChNum=" + liveOO.AudioChNum);
					// A null reply is passed as code 0, which ReturnCompose treats like any
					// non-200 code and so lowers TryCount.
					ReturnCompose(3, (strResult == null) ? 0 : iResponseStatusCode, strResult, natLiveOO);
				}
			}
        }
	}
}
