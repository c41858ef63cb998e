/*
 * Logs in to a networked video device over HTTP, probes what it can do, then hands the results to
 * a live-view activity. onCreate builds Basic credentials from the static connection fields and
 * starts LoginTask. Each task does one GET on a background thread, and most of them then start the
 * next task or end the chain in onPostExecute on the UI thread. The usual order is LoginTask,
 * MachineTask, CapabilityTask, with DeviceTask as the DVR fallback; old MPEG4 DVRs go through
 * showOldMpeg4Dvr instead, and a login with no HTTP status tries Login787Task. Results build up in
 * instance and static fields, which gotoLive or gotoLive787 copy into the target activity's
 * statics before starting it and finishing this one.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class LiveLogin extends Activity implements TypeDefine {
	private CapabilityTask capabilityTask;
	private DeviceTask deviceTask;
	private LoginTask loginTask;
	private Login787Task login787Task;
	private MachineTask machinetask;
	private CifTask ciftask;
	
	/**
	 * Every task replaces this on its background thread just before building its client, and uses
	 * it only for that one client.
	 */
	private HttpParams httpParameters;
	private static final int timeoutConnection = 10000; //Set the timeout period(ms)
	private static final int timeoutSocket = 10000; //Timeout socket(ms)
	
    private ProgressDialog loadingDialog;
    
	/**
	 * Connection inputs must be set before this activity starts, because onCreate encodes
	 * VideoUser and VideoPass at once and every task builds its URL from VideoIpPort.
	 */
	public static String VideoTitle;
	public static String VideoIpPort;
	public static String VideoUser;
	public static String VideoPass;
	public static boolean AudioEnable;
	/**
	 * When above zero, onCreate cancels the incoming-message notification; gotoLive also passes it
	 * on unchanged.
	 */
	public static int TriggerChannel;

	/**
	 * Holds the Base64 of "user:pass", sent after "Basic" in the Authorization header by every
	 * task except Login787Task.
	 */
	private static String VideoAuth;
	/**
	 * Comes from "Product-ID-Minor=" on the main path or "Product-ID=" on the 787 path; it drives
	 * the old-model checks and gotoLive787's channel count.
	 */
	private String myPID = "";
	/**
	 * Only a SUPERVISOR user level turns on the IR-control and record flags in CapabilityTask.
	 */
	private boolean SuperFlag = false;
	private boolean GuestFlag = false;
	private String VideoFormat = "h264";
	
	private boolean IsDVR = false;
	private boolean Dvr793Flag = false;
	private boolean IsCamPTZ = false;
	
	/**
	 * Starts at 4; MachineTask passes it as the fallback for Video.Input.Num, and showOldMpeg4Dvr
	 * replaces it. Every per-channel array is sized from it, so it must be final before
	 * newChannelFlags runs.
	 */
	private int myChNum = 4;
	private int myAudioChNum = 0;
		
	/**
	 * Per-channel DVR data filled by CapabilityTask or DeviceTask. Being static, these arrays
	 * outlive this activity.
	 */
	private static String[] myDvrDevType;
	private static boolean[] myDvrPtzFlag;
	private static int[] myDvrDeviceId;
	private static String[] myDvrProtocol;
	private static boolean[] myRecord10;
	/**
	 * Per-channel PTZ capability flags, indexed by channel minus one. Cameras use only index 0.
	 */
	private static boolean[] myPtzPan;
	private static boolean[] myPtzTilt;
	private static boolean[] myPtzZoom;
	private static boolean[] myPtzFocus;
	private static boolean[] myPtzAutoTrack;
	private static boolean[] myPtzPreset;
	private static boolean[] myPtzAutoPan;
	private static boolean[] myPtzSmartZoom;
	private static boolean[] myPtzSmartZoom10;
	private static boolean[] myPtzIRControl;
	private static boolean[] myPtzIRControlOn;
	private static boolean[] myPtzDPTZ;
	private static boolean[] myPtzDPTZOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        // Clears the notification that presumably launched this login for a triggered channel.
        if (TriggerChannel>0) {
			NotificationManager notMgr=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	    	notMgr.cancel(R.string.imcoming_message_ticker_text);
        }

        //Window settings:Full screen, no title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        
        setContentView(R.layout.device_login);
        // For example, user "a" and password "b" encode the string "a:b".
        VideoAuth = Base64Coder.encodeString(VideoUser+":"+VideoPass);

        // The dialog stays up for the whole task chain and is dismissed only in onDestroy.
        loadingDialog = new ProgressDialog(LiveLogin.this);
		loadingDialog.setMessage(getString(R.string.login));
		loadingDialog.setIndeterminate(true);
		loadingDialog.show();			
        
        loginTask = new LoginTask();
        loginTask.execute(0);         
    }
    
    class LoginTask extends AsyncTask<Integer, Integer, String>{
    	/**
    	 * Stays 0 when no status line was read, which onPostExecute takes as "no HTTP answer at
    	 * all".
    	 */
    	int iResponseCode = 0;
    	
		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI="http://"+VideoIpPort+"/Login.cgi";
			Log.d("Login", "uriAPI=> "+uriAPI);	
			HttpGet httpGet = new HttpGet(uriAPI);
	        httpGet.addHeader("Authorization", "Basic "+VideoAuth);
	        
			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);						
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				// The status is kept even for non-200 answers, so onPostExecute can tell a 401
				// from other errors.
				iResponseCode = httpResponse.getStatusLine().getStatusCode();
				if (iResponseCode==200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} 
			catch (Exception e) {}
			return null;
		}
			
		@Override
		protected void onPostExecute(String strResult) {
        	Log.d("Login", "strResult="+strResult);	
        	if (strResult!=null) {
        		// The device can refuse mobile clients outright; in that case the chain stops
        		// here.
        		if (PelmetraLib.getCgiVal(strResult, "MobileNotSupport=").equals("1")) {
        			PelmetraLib.showToast(LiveLogin.this, R.string.notSupport);
        			LiveLogin.this.finish();
        		}
        		else {
        			String myProductName = PelmetraLib.getCgiVal(strResult, "Product-Name=");
                	myPID = PelmetraLib.getCgiVal(strResult, "Product-ID-Minor=");
                	String myUserLevel = PelmetraLib.getCgiVal(strResult, "User-Level=");
                	// Any level other than SUPERVISOR or GUEST leaves both flags false.
                	SuperFlag = myUserLevel.equals("SUPERVISOR");
                	GuestFlag = myUserLevel.equals("GUEST");
                    
                	String shortName=PelmetraLib.getCgiVal(strResult, "Product-ShortName=");
                	// For example, "V_Multistream V_Indep" sets the flag, while "V_Multistream"
                	// alone falls through to the product-id check, which can still set it.
                	if (!shortName.equals("") && shortName.indexOf("V_Multistream")!=-1 && 
                			(shortName.indexOf("V_full_Indep")!=-1 || shortName.indexOf("V_Indep")!=-1))
                	{
                		Dvr793Flag = true;
                	}
                	else {
                		Dvr793Flag = PelmetraLib.isDvr793Device(myPID);
                	}
                	
                	// Old MPEG4 DVRs skip MachineTask and CapabilityTask; their channel count
                	// comes from the product id instead.
                	if (PelmetraLib.isOldMpeg4Dvr(myProductName, myPID)) {
                		showOldMpeg4Dvr();                		
                	}
                	else {
                    	machinetask = new MachineTask();
                        machinetask.execute(0);
                	}    	
        		}
        	}
        	else {
        		// No status means the HTTP exchange itself failed, so an older login form is tried
        		// before giving up.
        		if (iResponseCode==0) {
                	login787Task = new Login787Task();
                	login787Task.execute(0);        		
        		}
        		else {
            		// Any status other than 200 and 401 reports a bad address, then the activity
            		// finishes.
            		if (iResponseCode==401) {
            			PelmetraLib.showToast(LiveLogin.this, R.string.errHttp401);
            		}
            		else {
            			PelmetraLib.showToast(LiveLogin.this, R.string.errIPAdd);
            		}
        			LiveLogin.this.finish();        			
        		}
        	}
		} 
    }
    
    /**
     * Sets fixed values for an old MPEG4 DVR, then reads its per-channel device list through
     * DeviceTask.
     */
    private void showOldMpeg4Dvr() {
		VideoFormat = "mpeg4";     	    	
    	myChNum = PelmetraLib.getOldDvrCH(myPID);
    	IsDVR = true;
    	
		// myChNum was set just above, so the flag arrays get the right size before DeviceTask and
		// gotoLive use them.
		newChannelFlags();

		// Asks for CIF resolution on the Mpeg4 stream. Nothing checks its result before DeviceTask
		// starts.
		ciftask = new CifTask();
		ciftask.execute("CIF", "MPEG4");

		deviceTask = new DeviceTask();
		deviceTask.execute(0);    		    	
    }
    
    class MachineTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			//Machine.cgi?action=get_capability
			String uriAPI="http://"+VideoIpPort+"/cgi-bin/nobody/Machine.cgi?action=get_capability";
			HttpGet httpGet = new HttpGet(uriAPI);
	        httpGet.addHeader("Authorization", "Basic "+VideoAuth);           

			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);						
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode()==200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
				else
					return null;
			} 
			catch (Exception e) {
				return null;
			}	        
		}
			
		@Override
		protected void onPostExecute(String strResult) {
        	if (strResult!=null) {
        		// For example, "H.264" becomes "h.264", which is then normalized to "h264".
        		VideoFormat = PelmetraLib.getCgiVal(strResult, "Video.Format.Default=").toLowerCase();
        		if (VideoFormat.equals("h.264")) {
        			VideoFormat = "h264";
        		}
            	// The current values are passed as fallbacks for when the keys are absent.
            	myChNum = PelmetraLib.getCgiVal(strResult, "Video.Input.Num=", myChNum);
            	myAudioChNum = PelmetraLib.getCgiVal(strResult, "Audio.Input.Num=", myAudioChNum);
            	// Any Product.Type other than "DVR" is handled as a single-channel camera.
            	IsDVR = PelmetraLib.getCgiVal(strResult, "Product.Type=").equals("DVR");
            	
            	capabilityTask = new CapabilityTask();
            	capabilityTask.execute(0);
        	}
        	else {
        		PelmetraLib.showToast(LiveLogin.this, R.string.loginFail);	        		
    			LiveLogin.this.finish();        		
        	}
		}
    }
    
    class Login787Task extends AsyncTask<Integer, Integer, String>{
		@Override
		protected String doInBackground(Integer... params) {
			// This older login sends the credentials in the query string and sends no
			// Authorization header.
			String uriAPI="http://"+VideoIpPort+"/Login.cgi?Username="+VideoUser+"&Password="+VideoPass;
			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);						
			try {
				HttpGet httpGet = new HttpGet(uriAPI);
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode()==200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} 
			catch (Exception e) {}
			return null;
		}
			
		@Override
		protected void onPostExecute(String strResult) {
        	Log.e("Login", "787 strResult="+strResult);	
        	if (strResult!=null) {
            	// Only old JPEG DVR ids are accepted here; any other id is reported as a bad
            	// address.
            	myPID = PelmetraLib.getCgiVal(strResult, "Product-ID=",";");
            	if (PelmetraLib.isOldJpegDvr(myPID)) {
                	gotoLive787();     		
            	}
            	else {
                	PelmetraLib.showToast(LiveLogin.this, R.string.errIPAdd);
                	LiveLogin.this.finish();        			
            	}
        	}
        	else {
            	PelmetraLib.showToast(LiveLogin.this, R.string.errIPAdd);
            	LiveLogin.this.finish();        		
        	}
		} 
    }
    
    class CapabilityTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			// Capabilities for channels 1 to 16 are asked for in one request, with "%20" between
			// the numbers. Keys beyond myChNum are never read.
			String uriAPI="http://"+VideoIpPort+"/cgi-bin/nobody/Capability.cgi?action=get&channel=1%202%203%204%205%206%207%208%209%2010%2011%2012%2013%2014%2015%2016";
			HttpGet httpGet = new HttpGet(uriAPI);
	        httpGet.addHeader("Authorization", "Basic "+VideoAuth);

			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);						
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode()==200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
				else
					return null;
			} 
			catch (Exception e) {
				return null;
			}	        
		}
			
		@Override
		protected void onPostExecute(String strResult) {
			// Reset comes first because isPtzDevice and the loop below only ever set flags to
			// true.
			newChannelFlags();
			
			String ptz, devType, protocol, Peripheral, irc, dptz;
        	if (strResult!=null) {
        		if (IsDVR) {
        			myDvrDevType = new String[myChNum];
        			myDvrPtzFlag = new boolean[myChNum];
        			myDvrDeviceId = new int[myChNum];
        			myDvrProtocol = new String[myChNum];
        			for (int i=0; i<myChNum; i++) {        		
        				// For i=2 the keys end in "CH3=", since device channels count from 1.
        				devType = PelmetraLib.getCgiVal(strResult, "Capability.DeviceType.CH"+(i+1)+"=");
        				myDvrDevType[i] = devType;

        				ptz = PelmetraLib.getCgiVal(strResult, "Capability.PTZ.CH"+(i+1)+"="); 
        				// Besides returning whether the channel has PTZ, this call sets that
        				// channel's individual PTZ flags.
        				myDvrPtzFlag[i] = isPtzDevice(ptz, i);
        				
        				myDvrDeviceId[i] = PelmetraLib.getCgiVal(strResult, "Capability.DeviceID.CH"+(i+1)+"=", 0);
            			
            			protocol = PelmetraLib.getCgiVal(strResult, "Capability.Protocol.CH"+(i+1)+"=");	
            			myDvrProtocol[i] = getProtocol(protocol, devType);
            			
                		Peripheral = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals.CH"+(i+1)+"="); 
            			// IR control needs both the peripheral on the device and a SUPERVISOR
            			// user.
            			myPtzIRControl[i] = (Peripheral.indexOf("IRControl")!=-1) && SuperFlag;
            			irc = PelmetraLib.getCgiVal(strResult, "Capability.IRControl.CH"+(i+1)+"="); 
            			myPtzIRControlOn[i] = irc.equals("AUTO");
        			}        			
        		}
        		else {
    				ptz = PelmetraLib.getCgiVal(strResult, "Capability.PTZ=");
    				IsCamPTZ = isPtzDevice(ptz, 0);
    				
        			Peripheral = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");    				
        			myPtzIRControl[0] = (Peripheral.indexOf("IRControl")!=-1) && SuperFlag;
        			// A camera with IR control but no PTZ list still counts as PTZ, so the control
        			// arrays get passed on in gotoLive.
        			IsCamPTZ = IsCamPTZ || myPtzIRControl[0];
            		Log.d("Live", "IsCamPTZ="+IsCamPTZ);
        			
        			// Recording is enabled when an SD card or USB storage is listed and the user
        			// is a SUPERVISOR.
        			myRecord10[0] = ((Peripheral.indexOf("SDCard")!=-1) || (Peripheral.indexOf("USBStorage")!=-1)) && SuperFlag;

        			irc = PelmetraLib.getCgiVal(strResult, "Capability.IRControl=");        				
        			myPtzIRControlOn[0] = irc.equals("AUTO");
        			
        			dptz = PelmetraLib.getCgiVal(strResult, "Capability.DPTZ=");        				
        			myPtzDPTZOn[0] = dptz.equals("ON");    				
        		}
        		gotoLive();        			
        	}
        	else {
        		// Without capability data, a DVR still needs its per-channel device list, so
        		// DeviceTask reads it from the config.
        		if (IsDVR) {
            		deviceTask = new DeviceTask();
            		deviceTask.execute(0);        				
        		}
        		else {
        			IsCamPTZ = PelmetraLib.isIpCamPtzDevice(myPID);
        			if (IsCamPTZ) {
        				// Only these seven flags are assumed for a known PTZ camera; smart zoom,
        				// IR and DPTZ stay false.
        				myPtzPan[0] = myPtzTilt[0] = myPtzZoom[0] = myPtzFocus[0] = myPtzPreset[0] = myPtzAutoTrack[0] = myPtzAutoPan[0] = true;
        			}
					gotoLive();        			
        		}
        	}
		} 
    }

    /**
     * Marks the PTZ functions named in a comma list for channel ch, and returns true for any
     * non-empty list, even one with no known names.
     */
    private boolean isPtzDevice(String ptz, int ch) {
		if (ptz!=null && !ptz.equals("")) {
			// For example, "Pan,Zoom" sets myPtzPan[ch] and myPtzZoom[ch]. Matches are exact, so "
			// Zoom" with a space would not count.
			String s[] = ptz.split(",");	   			
			for (int j=0; j<s.length; j++) {
				if (s[j].equals("Pan")) 
					myPtzPan[ch] = true;
				if (s[j].equals("Tilt")) 
					myPtzTilt[ch] = true;
				if (s[j].equals("Zoom")) 
					myPtzZoom[ch] = true;
				if (s[j].equals("Focus")) 
					myPtzFocus[ch] = true;
				if (s[j].equals("AutoTracking")) 
					myPtzAutoTrack[ch] = true;
				if (s[j].equals("Preset")) 
					myPtzPreset[ch] = true;
				if (s[j].equals("AutoPan")) 
					myPtzAutoPan[ch] = true;
				
				if (s[j].equals("SmartZoom")) 
					myPtzSmartZoom[ch] = true;
				if (s[j].equals("SZ_10")) 
					myPtzSmartZoom10[ch] = true;	       			
				if (s[j].equals("DPTZ")) 
					myPtzDPTZ[ch] = true;
				Log.d("Touch", "myPtzFocus["+ch+"]="+myPtzFocus[ch]);
			}
			return true;
		}
		else
			return false;    	
    }
    
    /**
     * Returns protocol unchanged; devType is ignored.
     */
    private String getProtocol(String protocol, String devType) {
    	return protocol;
    }

    /** Makes the per-channel PTZ and record flags, all false, for myChNum channels. */
    private void newChannelFlags() {
		// New arrays replace the static references, so arrays already handed to LiveJNILib keep
		// their values.
		myPtzPan = new boolean[myChNum];
		myPtzTilt = new boolean[myChNum];
		myPtzZoom = new boolean[myChNum];
		myPtzFocus = new boolean[myChNum];
		myPtzAutoTrack = new boolean[myChNum];
		myPtzPreset = new boolean[myChNum];
		myPtzAutoPan = new boolean[myChNum];
		
		myPtzSmartZoom = new boolean[myChNum];
		myPtzSmartZoom10 = new boolean[myChNum];
		myPtzIRControl = new boolean[myChNum];
		myPtzIRControlOn = new boolean[myChNum];
		myPtzDPTZ = new boolean[myChNum];
		myPtzDPTZOn = new boolean[myChNum];
		myRecord10 = new boolean[myChNum];
    }
    /**
     * Reads the DVR device config, used when capability data is missing or for old MPEG4 DVRs.
     */
    class DeviceTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... params) {
			String uriAPI="http://"+VideoIpPort+"/cgi-bin/user/Config.cgi?action=get&category=DVR.Device.*";
			HttpGet httpGet = new HttpGet(uriAPI);
	        httpGet.addHeader("Authorization", "Basic "+VideoAuth);

			httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);						
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode()==200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
				else
					return null;
			} 
			catch (Exception e) {
				return null;
			}	        
		}
			
		@Override
		protected void onPostExecute(String strResult) {
        	if (strResult!=null) {
        		String devType;
    			myDvrDevType = new String[myChNum];
    			myDvrPtzFlag = new boolean[myChNum];
    			myDvrDeviceId = new int[myChNum];
    			myDvrProtocol = new String[myChNum];
        		for (int i=0; i<myChNum; i++) {        		
        			devType = PelmetraLib.getCgiVal(strResult, "DVR.Device.CH"+(i+1)+".DeviceType=");
    				myDvrDevType[i] = devType;
    				// Every type except "CAMERA" is treated as PTZ, including an empty or missing
    				// type.
    				myDvrPtzFlag[i] = !devType.equals("CAMERA");
        			
        			myDvrDeviceId[i] = PelmetraLib.getCgiVal(strResult, "DVR.Device.CH"+(i+1)+".ID=", 0);
        			
        			String protocol = PelmetraLib.getCgiVal(strResult, "DVR.Device.CH"+(i+1)+".Protocol=");
        			myDvrProtocol[i] = getProtocol(protocol, devType);
        		}
        		// This path sets no individual PTZ flags, so those stay all false from
        		// newChannelFlags.
        		gotoLive();
        	}
        	else {
        		PelmetraLib.showToast(LiveLogin.this, R.string.getDataFail);	        		
    			LiveLogin.this.finish();
        	}
		} 
    }

    class CifTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String uriAPI, res;
			// For example, "CIF" or "4CIF" selects CIF; anything else selects QVGA.
			if (params[0].indexOf("CIF")!=-1) {
				res="CIF";
			}
			else {
				res="QVGA";
			}
			
			String MediaType=params[1];
			// Only "MPEG4" is renamed; other media types go into the key as given.
			if (MediaType.equals("MPEG4"))
				MediaType="Mpeg4";
			
			// With ("CIF", "MPEG4") the query ends in "Video.I0.Mpeg4.Resolution=CIF".
			uriAPI="http://"+VideoIpPort+"/cgi-bin/user/Config.cgi?action=set&Video.I0."+MediaType+".Resolution="+res;
			HttpGet httpGet = new HttpGet(uriAPI);
	        httpGet.addHeader("Authorization", "Basic "+VideoAuth);

			// No timeouts are set on these params, unlike in the other tasks.
			httpParameters = new BasicHttpParams();
			try {
				DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
				// The response is ignored; the task always returns null.
				httpClient.execute(httpGet);
			} 
			catch (Exception e) {
			}	        
			return null;
		}
			
		@Override
		protected void onPostExecute(String strResult) {
		} 
    }
    
    /**
     * Copies the collected state into LiveJNILib's static fields, starts it and finishes this
     * login screen.
     */
    private void gotoLive() {
		Intent intent = new Intent();
		intent.setClass(this,LiveJNILib.class);
		
		// The data goes through static fields; the intent carries no extras.
		LiveJNILib.VideoTitle = VideoTitle;
		LiveJNILib.VideoIpPort = VideoIpPort;
		LiveJNILib.VideoUser = VideoUser;
		LiveJNILib.VideoPass = VideoPass;
		LiveJNILib.AudioEnable = AudioEnable;
		LiveJNILib.TriggerChannel = TriggerChannel;
		LiveJNILib.VideoFormat = VideoFormat;
		
		LiveJNILib.IsDVR = IsDVR;		
		LiveJNILib.GuestFlag = GuestFlag;
		LiveJNILib.myAudioChNum = myAudioChNum;
		// The record flags are passed in every case; only index 0 is set, and only by the camera
		// branch.
		LiveJNILib.myRecord10 = myRecord10;
		if (IsDVR) {
			LiveJNILib.IsCamPTZ = false;
			LiveJNILib.myChNum = myChNum;
	        LiveJNILib.Dvr793Flag = Dvr793Flag;		
			
			LiveJNILib.myDvrDevType = myDvrDevType;
			LiveJNILib.myDvrPtzFlag = myDvrPtzFlag;
			LiveJNILib.myDvrDeviceId = myDvrDeviceId;
			LiveJNILib.myDvrProtocol = myDvrProtocol;      
		}
		else {
			LiveJNILib.IsCamPTZ = IsCamPTZ;
			// A camera always has one channel, and it gets null DVR arrays.
			LiveJNILib.myChNum = 1;
	        LiveJNILib.Dvr793Flag = false;
			
			LiveJNILib.myDvrDevType = null;
			LiveJNILib.myDvrPtzFlag = null;
			LiveJNILib.myDvrDeviceId = null;
			LiveJNILib.myDvrProtocol = null;      
		}
		
		// When neither case holds, LiveJNILib's PTZ fields are not assigned here.
		if (IsDVR || IsCamPTZ) {
			LiveJNILib.myPtzPan = myPtzPan;
			LiveJNILib.myPtzTilt = myPtzTilt;
			LiveJNILib.myPtzZoom = myPtzZoom;
			LiveJNILib.myPtzFocus = myPtzFocus;
			LiveJNILib.myPtzAutoTrack = myPtzAutoTrack;
			LiveJNILib.myPtzPreset = myPtzPreset;
			LiveJNILib.myPtzAutoPan = myPtzAutoPan;	
			
			LiveJNILib.myPtzSmartZoom = myPtzSmartZoom;
			LiveJNILib.myPtzSmartZoom10 = myPtzSmartZoom10;	        		
			LiveJNILib.myPtzIRControl = myPtzIRControl;
			LiveJNILib.myPtzIRControlOn = myPtzIRControlOn;	
			LiveJNILib.myPtzDPTZ = myPtzDPTZ;
			LiveJNILib.myPtzDPTZOn = myPtzDPTZOn;	      
		}
		startActivity(intent);
    	// Finishing here takes this screen off the back stack once the live view is started.
    	LiveLogin.this.finish();
    }
    
    private void gotoLive787() {
        Intent intent=new Intent();
        intent.setClass(this,Live787.class);
        
        Live787.VideoTitle = VideoTitle;
        Live787.VideoIpPort = VideoIpPort;
        Live787.VideoUser = VideoUser;
        Live787.VideoPass = VideoPass;
        // For example, "787E" gives 16 channels, "785E" gives 8, and any other id gives 4.
        Live787.myChNum = (myPID.equals("787E")) ? 16 : ((myPID.equals("785E")) ? 8 : 4); 

        startActivity(intent);
        LiveLogin.this.finish();
    }
    
	@Override
	public void onDestroy(){
		// The dialog was shown in onCreate and is never dismissed earlier, so it is dismissed here
		// before the window goes away.
		loadingDialog.dismiss();
		loadingDialog = null;		
		super.onDestroy();		
	}  
}
