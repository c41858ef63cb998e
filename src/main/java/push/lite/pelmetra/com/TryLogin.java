/*
 * Logs in to a device by racing up to three attempts, each on its own thread: a LAN lookup of the
 * device's MAC in the broadcast scan results, a direct HTTP GET of Login.cgi at the stored
 * address, and a NAT traversal tunnel followed by the same GET through the tunnel's local port.
 * Each attempt posts one Message to a main-looper handler, with what set to 1 (stored IP), 2
 * (LAN), 3 (NAT-T) or 4 (failed), a Bundle holding "code" and an optional "result", and for LAN or
 * NAT-T success a LiveOO with the new address. StartTry sets TryCount to the number of attempts it
 * launched, and the handler counts it down. Replies that arrive early record their code and, on
 * 200, switch the device address. The reply that brings the count to zero picks the final method,
 * closes a NAT socket that lost, sets LoginMethod and calls the callback once. FinishFlag then
 * makes later messages only close a late tunnel.
 */
package push.lite.pelmetra.com;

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

import org.json.JSONObject;

// Message codes: 1 = direct IP, 2 = direct LAN, 3 = NAT-T ok, 4 = failed
public final class TryLogin implements TypeDefine
{
    /**
     * Used to get the NAT library instance, the push token id and the preference store.
     */
    private final Context 	mContext;

    // Public
    public int 		connMethod = 0 ;
    /**
     * Only cloud or QR-code devices use the NAT-T attempt, and only while this is true; such
     * devices then skip the direct stored-IP attempt.
     */
    public boolean	TryNATT = true;
    /**
     * Lets cloud or QR-code devices use the stored-URI fallback in DirectLoginRunnable; the
     * constructor resets it, so set it after construction and before StartTry.
     */
    public boolean	TryDirectIP = false;
    
    // Private
    private int		ResponseCode = -1;
    /**
     * Holds the body of the chosen reply, or the status line and message of a non-200 reply.
     */
    private String 	ResponseString = "";
    /**
     * Cleared on the NAT thread only for the duration of NattLiveConnect, so callers can avoid
     * starting a new try mid-connect.
     */
    private boolean CanStartTryFlag = true;
    /**
     * Set when the last outstanding attempt has been handled; later messages are no longer
     * counted.
     */
    private boolean FinishFlag = false;
    /**
     * Number of attempts still outstanding; the handler acts on the final result when this reaches
     * zero.
     */
    private int		TryCount = 0;
    
    /**
     * The device being logged in; the handler and the direct runnable write results into it, and
     * it is handed to the callback.
     */
    private LiveOO 	o;
    /**
     * Holds the address found on the LAN, which is passed to the handler as msg.obj.
     */
    private LiveOO 	bo;
    private TryLoginCallBack callBack;
    private NATTJNILib mNATT;
    
	private String GRACE_LOG_TAG = "grace_P_TryLogin";

    /**
     * Only stores references; no attempt starts until StartTry.
     */
    public TryLogin( Context context,LiveOO n,TryLoginCallBack cb )
    {
        LOG(LL.V,">>> TryLogin [" + n.Title + "] user=" + n.Username );
        mContext = context;
        o = n;
        callBack = cb;
        TryDirectIP = false;
    }
    
    private void LOG( LL LogLevel,String log )
    {
    	PelmetraLib.LOG(LogLevel, "CloudTry", log);
    }
    
    /**
     * Resets the per-run state first, so the count and results of a previous run do not leak into
     * this one, then launches the attempts.
     */
    public void StartTry()
    {
        LOG(LL.V,">>> StartTry() [" + o.Title + "] IsCloud=" + o.IsCloud + ", IsQRCode=" + o.IsQRCode + ", o.NATT_EN=" + o.NATT_EN + ", user=" + o.Username + ", TryNATT=" + TryNATT);
        // Cleared when the MAC attempt starts, so the separate stored-IP attempt is skipped; the
        // MAC runnable falls back to the stored URI itself.
        boolean TryDirectIPFlag = true;
        
        FinishFlag = false;
        TryCount = 0;
        connMethod = 0;
        ResponseCode = -1;
        ResponseString = "";
        
        try
        {
            // The LAN lookup by MAC runs only over Wi-Fi, and only when a broadcast scanner
            // exists, because the runnable waits on and queries it.
            if( PelmetraLib.isWiFiUsing == true )
            {
                //Try Direct Connect by mac for Wifi
                if( o.MAC != null && !o.MAC.equals("") )
                {
                    if(DeviceList.mBroadcastDevice != null)
                    {
	                    // The count is raised before the thread starts, so the handler cannot
	                    // reach zero before this attempt reports.
	                    TryCount++;
	                    TryDirectIPFlag = false;
	                    DirectLoginRunnable dmr = new DirectLoginRunnable(o.MAC);
	                    new Thread(dmr).start();
                    }
                }
                else
                {
                    LOG(LL.E,"MAC = '" + o.MAC + "'");
                }
            }

            //Try Direct Connect by IP
            if( TryDirectIPFlag && !( TryNATT && (o.IsQRCode || o.IsCloud) ) )
            {
                TryCount++;
                DirectLoginRunnable cmr = new DirectLoginRunnable(null);
                new Thread(cmr).start();
            }
            
            //Try Using Nat-T Connection
            if( TryNATT && ( o.IsCloud || o.IsQRCode ) )
            {
            	mNATT = NATTJNILib.getInstance(mContext);
                TryCount++;
                // Any old tunnel for this uuid is closed before reconnecting.
                mNATT.closeNATSocketForHostName(o.co.uuid);
                TryNattThread();
            }
        }
        catch(Exception ex)
        {
            LOG(LL.E,"ERROR=" + ex.toString() );
            ex.printStackTrace();
        }
    }
    
    /**
     * Opens the NAT tunnel, then checks the login through it, and always posts exactly one
     * message: 3 on success, 4 on any failure.
     */
    private void TryNattThread()
    {
        new Thread( new Runnable()
        {
            public void run()
            {   
            	int ErrNo = 0 ;
                Boolean ErrFlag =false;
                int responseCode = -1;
                String result = null;
                
            	try 
            	{	
            		LOG(LL.W,"333 TryNattThread NattLiveConnect()..." );
            		CanStartTryFlag = false;
            		ErrNo = NattLiveConnect() ;
            		
            		LOG(LL.W,"333 TryNattThread NattLiveConnect()... ErrNo=" + ErrNo );
            	
            		CanStartTryFlag = true;
            		// A non-zero value from NattLiveConnect means no tunnel was opened (-999, -5,
            		// -6 or -11).
            		if( ErrNo != 0 )
            		{
                        ErrFlag = true;
                    }
            		else
            		{
                        String nPortString = "" + mNATT.GetVirtualServerPortForHostName();
                        String url = "http://127.0.0.1:" + nPortString + "/Login.cgi";

                        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(20000);
                        conn.setReadTimeout(20000);
                        conn.setRequestMethod("GET");
                        conn.setRequestProperty("Connection", "Keep-Alive");                
                        conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");                
                        conn.setRequestProperty("Accept", "*" + "/" + "*");
                        // Sends o.LoginAuth as it is stored, after the "Basic " prefix.
                        conn.setRequestProperty("Authorization", "Basic " + o.LoginAuth);
                        
                        // Cloud devices also send the cloud account name, Base64-encoded, in a
                        // CloudAccount header.
                        if (o != null && o.IsCloud)
                            conn.setRequestProperty("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));

                        conn.setDoInput( true );

                    	// Sends the request; non-200 codes are kept and reported as failures.
                    	responseCode = conn.getResponseCode();	
                    	if( responseCode == 200 )
                    	{
                            // get response string
                            BufferedReader reader = new BufferedReader( new InputStreamReader(conn.getInputStream()) );
                            StringBuilder sb = new StringBuilder();

                            String line = null;
                            while ((line = reader.readLine()) != null) 
                                sb.append(line + "\n");
                        
                            reader.close();

                            result = sb.toString();

                            // A 200 reply whose body indicates permission denied is reported as
                            // 403 and treated as a failure.
                            if( PelmetraLib.isPermissionDenied(result) )
                            {
                                responseCode = 403;
                                ErrFlag = true;
                            }
                    	}
                    	else
                    	{
                    		ErrFlag = true;
                    	}
                	}   
            	}
            	catch( Exception e )
            	{
            		// Any exception, including a bad port number in NattLiveConnect, is reported
            		// as code -1. The handler treats -1 as "no code".
            		responseCode = -1;
            		ErrFlag = true;
            	}
            	
            	Message msg = responseHandler.obtainMessage();
            	Bundle b = new Bundle();
                b.putInt("code", responseCode);
                if( result != null )
                    b.putString("result", result);

                msg.setData(b);
                
                if(ErrFlag)
                {
                	// ErrNo of 0 means the tunnel opened but the login failed, so the tunnel is
                	// closed here; with a non-zero ErrNo there is nothing to close.
                	if ( ErrNo == 0 )
                	{
                		int ret = mNATT.closeNATSocketForHostName(o.co.uuid);        			
            			LOG(LL.W,"mNATT.close()... r=" + ret );   
                	}
                    msg.what = 4;
                }
                else
                {
                	// On success, a LiveOO that points at the local tunnel port is handed to the
                	// handler, which copies its address into o.
                	int mPort = mNATT.GetVirtualServerPortForHostName();

                    LiveOO no = new LiveOO();
                    no.URI = "127.0.0.1:" + mPort;
                    no.IP = "127.0.0.1";
                    no.Port = "" + mPort;
                    no.NATT_CONNECT_OK_TYPE = mNATT.nLastConenctedType;

                    // A connected type of 50 is logged as Relay; any other value is logged as P2P.
                    LOG(LL.W,"NATT [" + (mNATT.nLastConenctedType == 50 ? "Relay" : "P2P") + "] ok => " + no.URI);

                    msg.obj = no;
                    msg.what = 3;
                    
                }
             
                responseHandler.sendMessage( msg );
            }
            
        } ).start();
    }
    
    /**
     * Returns 0 on success, -999 when there is no push token or the error is not mapped, and -5,
     * -6 or -11 for the mapped library errors.
     */
    private int NattLiveConnect()
    {	
    	int result = -999;
    	
    	String sPushTokenID = PelmetraLib.GetPushTokenId(mContext);
    	if( sPushTokenID == null )
        {
            LOG(LL.E,"NattLiveConnect() TokenID is null.");
            return -999;
        }
    	
    	LOG(LL.W, "uuid=" + o.co.uuid);
		String HostName = o.co.uuid; 
    	// Throws NumberFormatException for a non-numeric port; TryNattThread's catch turns that
    	// into a failed attempt.
    	int Port = Integer.parseInt(o.co.Port);
    	int ConnType = o.NATT_TRY_CONNECTION_TYPE;
    	// An empty stored server falls back to a built-in default host.
    	String server = o.co.natt_server.equals("") ? "global.eagleeyes.tw" : o.co.natt_server;
    	NattResult rr = null;
    	
        LOG(LL.W, "call HostNameConnect()...");
        rr = mNATT.hostNameConnectEx(HostName, Port, sPushTokenID, ConnType,server, 0, "", "",o.IsQRCode);

        if (rr.result == 1)
        {
        	// When the library reports a server that differs from the stored one, o is updated and
        	// saved: through the cloud prefs for cloud devices, or the device prefs for QR-code
        	// devices.
        	if( mNATT.szDefaultServerAddr != null && !mNATT.szDefaultServerAddr.equals(o.co.natt_server) )
        	{	// Update Default NATT Server when not equal before.
        		o.co.natt_server = mNATT.szDefaultServerAddr;
            	LOG(LL.I,"update data base -> " + o.co.natt_server);
            	if( o.IsCloud )
            		PelmetraLib.SetCloudExtraDataPref(mContext,1,o.co);
            	else if( o.IsQRCode )
            		PelmetraLib.SetDeviceExtraDataPref(mContext,8,o);
        	}

            // QR-code devices also save a non-empty server as the app-wide default.
            if( o.IsQRCode && mNATT.szDefaultServerAddr != null &&  mNATT.szDefaultServerAddr.equals("") == false )
            {
                PelmetraLib.SetPref(mContext,"NATT_DEFAULT_SERVER",mNATT.szDefaultServerAddr);
            }
            LOG(LL.W, "HostNameConnect ok! connect type: " + mNATT.nLastConenctedType + " Port: " + mNATT.nConnedtedPort);
            mNATT.szTargetHostName = o.co.uuid;
            
            int nPort_VServer = rr.nConnectedPort ;
            LOG( LL.W, "GetVirtualServerPortForHostName() get port: " + nPort_VServer + " for hostmane: " + mNATT.szTargetHostName );
            result = 0 ;
        }
        else
        {
            // For example, errNo 15 gives -5, 0x33 (51) gives -6, 17 gives -11, and any other
            // errNo leaves -999.
            int iPortAllocationFailed = 15,ConnectRelayError = 0x33;
            LOG(LL.W, "NATT HostNameConnect() failed! err:(" + mNATT.errNo + ") " + mNATT.errString);

            if( rr.errNo == iPortAllocationFailed )
            {
                result = -5;
            }
            else if( rr.errNo == ConnectRelayError )
            {
                result = -6;
            }
            else if( rr.errNo == 17 )
            {
                result = -11;
            }
        }
    	
    	PelmetraLib.LOGBYGRACE(LL.I, GRACE_LOG_TAG, "TryLogin NattLiveConnect...ErrNo = "+result);
    	return result;
    }

    /**
     * Holds a MAC to look up on the LAN, or null to use only the stored address. Each instance
     * posts exactly one message: 1, 2 or 4.
     */
    private class DirectLoginRunnable implements Runnable
    {
        /**
         * Stays -1 unless an HTTP reply arrives, so the handler can tell a network failure from a
         * rejected login.
         */
        int iResponseCode = -1;
        String strResult = null;
        String params;
        DeviceSearchOO retObj = null;
    	
    	public DirectLoginRunnable(String inParam)
        {
        	params = inParam;
        }
    	
        public void run()
        {
    		PelmetraLib.LOGBYGRACE(LL.I, GRACE_LOG_TAG, "TryLogin DirectLoginRunnable...");
        		
            Boolean ErrFlag = false;
            
            int ConnMethodMsg = -1;
            String responseUrl = null;
            
            // The MAC lookup waits for the current broadcast scan to finish, polling every 200 ms.
            if(params != null)
            {
                // wait until broadcast is finished
                while(DeviceList.mBroadcastDevice.isPelmetraBroadcasting())
                {
                    try
                    {
                        Thread.sleep(200);
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
			
            // Direct Connect
            try
            {
				if(params != null)
				{
					// Asks the broadcast scanner for the device whose MAC matches, using
					// {"action":"mac","value":MAC}.
					JSONObject object = new JSONObject();
					object.put("action", "mac");
					object.put("value", params);
					retObj = DeviceList.mBroadcastDevice.getDeviceInfo(object);
					
					if(retObj != null)
					{
						String ip = retObj.bIP;
						int port = retObj.wPort;
						responseUrl = "http://" + ip + ":" + port + "/Login.cgi";
						ConnMethodMsg = 2; 
					}
				}

				// Fall back to the stored address
				if( responseUrl == null && ( ( !o.IsCloud && !o.IsQRCode ) || TryDirectIP ) && o.URI != null && o.URI.contains(".") )
				{
					responseUrl = "http://" + o.URI + "/Login.cgi";
					ConnMethodMsg = 1; 
				}

                // With no URL, the attempt fails with code -1 and no result text.
                if( responseUrl == null )
                {
                    ErrFlag = true;
                }
                else
                {
                    HttpURLConnection conn = (HttpURLConnection) new URL(responseUrl).openConnection();
                    conn.setConnectTimeout(20000);
                    conn.setReadTimeout(20000);
                    conn.setRequestMethod("GET");
                    conn.setRequestProperty("Connection", "Keep-Alive");                
                    conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded;charset=UTF-8");                
                    conn.setRequestProperty("Accept", "*" + "/" + "*");
                    conn.setRequestProperty("Authorization", "Basic " + o.LoginAuth);
                    if (o != null && o.IsCloud)
                        conn.setRequestProperty("CloudAccount", Base64Coder.encodeString(PelmetraLib.pref_cloud_username));
                    conn.setDoInput( true );
                    
                    int responseCode = conn.getResponseCode();
                    if( responseCode == 200 )
                    {
                        // get response string
                        BufferedReader reader = new BufferedReader( new InputStreamReader(conn.getInputStream()) );
                        StringBuilder sb = new StringBuilder();
                        String line = null;
                        while ((line = reader.readLine()) != null) 
                            sb.append(line + "\n");

                        reader.close();
                        strResult = sb.toString();

                        if( PelmetraLib.isPermissionDenied(strResult) )
                        {
                            iResponseCode = 403;
                            ErrFlag = true;
                        }
                        else
                        {
                            iResponseCode = 200;
                        }
                    }
                    else
                    {
                        // A non-200 reply keeps the status code and message as the result, so the
                        // caller can show them.
                        strResult = conn.getResponseCode() + "\n" + conn.getResponseMessage();
                        iResponseCode = responseCode;
                        ErrFlag = true;
                    }
                }
        	}
            catch( Exception e )
            {
            	ErrFlag = true;
            }
            
        	Message msg = responseHandler.obtainMessage();
            Bundle b = new Bundle();
			
            b.putInt("code", iResponseCode);
            if( strResult != null )
            	b.putString("result", strResult);
            
            msg.setData(b);
            
			if( ErrFlag )
			{
                msg.what = 4;
			}
			else
			{
				if( ConnMethodMsg == 2)
				{
					bo = new LiveOO();
					if(retObj.wPort==80)
				          bo.URI = (retObj.bIP);
				      else
				          bo.URI = (retObj.bIP + ":" + retObj.wPort);

					bo.IP = retObj.bIP;
					bo.Port =  ""+retObj.wPort;
				
					LOG(LL.I,"return compose " + bo.IP + ":" + bo.Port);
					
					
					msg.obj = bo;
				}
				else
				{
				    // Stored-address success parses User-Level from the reply, defaulting to
				    // GUEST, and sets the role flags on o directly from this worker thread.
				    if( strResult != null )
					{
                		String UserLevel = PelmetraLib.getCgiValWithDefault(strResult,"User-Level=","GUEST");
                		o.SuperFlag = PelmetraLib.IsSupervisor(UserLevel);
	                	o.PowerUserFlag = UserLevel.equals("POWER USER");
	                	o.NormalUserFlag = UserLevel.equals("USER");
					}
				    
					msg.obj = null;
				}
			    
			    // The message is 1 or 2 here; the handler uses it as the connection method.
			    msg.what = ConnMethodMsg;
			}
			
		    responseHandler.sendMessage(msg);

    		PelmetraLib.LOGBYGRACE(LL.I, GRACE_LOG_TAG, "TryLogin DirectLoginRunnable...End");
        }

    }
    
    /**
     * Runs on the main looper, so the messages from the three worker threads are handled one at a
     * time and the count and o updates are never interleaved.
     */
    final Handler responseHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
    		PelmetraLib.LOGBYGRACE(LL.I, GRACE_LOG_TAG, "TryLogin responseHandler...msg.what = " + msg.what);
		
            if ( !FinishFlag )
            {
                // Every message counts down, whether it is a success or a failure.
                TryCount--;
                
                Bundle b = msg.getData();
                int _rc = b.getInt("code");
                String _r = b.getString("result");
                LiveOO no = null;
                if( msg.obj != null )
                    no = (LiveOO)msg.obj;
                
                PelmetraLib.LOGBYGRACE(LL.I, GRACE_LOG_TAG, "TryLogin responseHandler...tryCount = " + TryCount + ", responseCode = " + _rc +", connMethod = "+connMethod);
                
                // The last outstanding attempt decides the outcome and fires the callback.
                if( TryCount == 0 )
                {
                    if( msg.what != 4 )
                    {
                        boolean isFinished = false;
                        // A direct success arriving last wins. If NAT-T had already won earlier,
                        // its tunnel is closed.
                        if( msg.what == 1 || msg.what == 2 )
                        {
                            if( connMethod == 3 )
                            {
                            	int ret = mNATT.closeNATSocketForHostName(o.co.uuid);
                    			LOG(LL.V,"mNATT.close()... r=" + ret );
                            }
                            
                            isFinished = true;
                        }
                        else if( msg.what == 3 )
                        {
                        	// A NAT success arriving last wins only if no direct method won
                        	// earlier; otherwise its new tunnel is closed and the direct result
                        	// stands.
                        	if( connMethod != 2 && connMethod != 1 )
                        		isFinished = true;
                        	else
                        	{
                        		int ret = mNATT.closeNATSocketForHostName(o.co.uuid);
                    			LOG(LL.V,"mNATT.close()... r=" + ret );
                        	}
                        }
                        
                        if( isFinished )
                        {
                        	connMethod = msg.what;
                            ResponseCode = _rc;
                            if( _r != null )
                                ResponseString = _r;

                            if( no != null )
                            {
                                o.URI = no.URI;
                                o.IP = no.IP;
                                o.Port = no.Port;
                                
                                if( connMethod == 3 )
                                    o.NATT_CONNECT_OK_TYPE = no.NATT_CONNECT_OK_TYPE;
                            }
                            if( connMethod == 3 )
                                o.NATT_EN = true;
                            else
                                o.NATT_EN = false;
                        }
                    }
                    else if( _rc != -1 && ResponseCode == -1 )
                    {
                        ResponseCode = _rc;
                        if( _r != null )
                            ResponseString = _r;
                    }

                    // LoginMethod is the winning method (1–3) only on a final 200, and 0
                    // otherwise.
                    if( ResponseCode == 200 )
                        o.LoginMethod = connMethod;
                    else
                        o.LoginMethod = 0;
                    
                    if (callBack != null)
                    	callBack.tryLoginComplete(ResponseCode, ResponseString, o);
                    
                    FinishFlag = true;
                }
                else
                {
                    // Each early reply overwrites the code and text, failures included, but only a
                    // 200 switches connMethod and the device address.
                    ResponseCode = _rc;
                    if( _r != null )
                        ResponseString = _r;

                    if( ResponseCode == 200 )
                    {
                        connMethod = msg.what;
                        if( no != null )
                        {
                            o.URI = no.URI;
                            o.IP = no.IP;
                            o.Port = no.Port;
                            
                            if( connMethod == 3 )
                                o.NATT_CONNECT_OK_TYPE = no.NATT_CONNECT_OK_TYPE;
                        }
                        if( connMethod == 3 )
                            o.NATT_EN = true;
                        else
                            o.NATT_EN = false;
                    }
                }
            }
            else
            {
            	// A NAT tunnel that succeeds after the try has finished is unused, so it is
            	// closed.
            	if( msg.what == 3 )
            	{	
        			int ret = mNATT.closeNATSocketForHostName(o.co.uuid);
        			LOG(LL.V,"mNATT.close()... r=" + ret );
            	}
            }
                
        }
    };

    public int GetResponseCode()
    {
        return ResponseCode;
    }
    
    public String GetResponseString() 
    {
        return ResponseString;
    }
    
    /**
     * True from construction until the final result has been handled, including before StartTry is
     * called.
     */
    public boolean IsTrying()
    {
        return !FinishFlag;
    }
    
    /**
     * False only while the NAT thread is inside NattLiveConnect.
     */
    public boolean CanStartTry()
    {
        return CanStartTryFlag;
    }
    
    
    /**
     * Returns the same device object the handler updated, not a copy.
     */
    public LiveOO GetLiveOO()
    {
        return o;
    }
    
    
}
