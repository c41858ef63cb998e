/*
 * Over HTTP, tells the device at VideoIpPort to start pushing to this phone, or asks it to clear
 * the phone's badge, from a background thread. Each constructor stores the address, credentials
 * and channel in fields, then at once runs one AsyncTask whose doInBackground reads those fields,
 * so an instance does its work only once, at creation. The first constructor picks the task from
 * DeviceList.HttpPushFlag and the "NoGoogle" preference. The second always registers and picks the
 * URL format through its boolean. Results are never passed back to the caller.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

// Push_Task sends the push registration token to the device, or clears its badge
public class Push_Task {
	
    private class  PushConnTask extends AsyncTask<Integer, Integer, String> 
    {
		
	     @Override
	     protected String doInBackground(Integer...integers) {
	    	 
            try
            {
            	// Data0 is used only by the older format, where the CGI path and the query are
            	// Base64-encoded together.
            	String Data0 = "/cgi-bin/IphoneConnect.cgi?";
            	String Data = "TokenID=" + DevRegisterID;
            	Data = Data + "&Status=" + "START";
            	Data = Data + "&Channel=" + VideoChannel;

            	Log.d("C2DM2", "PushConnTask START!!! " + Data);
            	
            	String uriAPI = "";
            	// With NewPushMethod the query goes in plain text to IphoneConnect.cgi. Otherwise
            	// the whole path-plus-query string is Base64-encoded and passed as the data
            	// parameter of SMSServer.cgi's redirect action.
            	if(NewPushMethod)
            	{
            		uriAPI = "http://" + VideoIpPort + "/cgi-bin/supervisor/IphoneConnect.cgi?";
        		    uriAPI += Data;
            	}
            	else
            	{
            		uriAPI = "http://" + VideoIpPort + "/cgi-bin/supervisor/SMSServer.cgi?action=redirect&data=";
        		    uriAPI += Base64Coder.encodeString(Data0 + Data);
            	}
        	    HttpGet httpRequest = new HttpGet(uriAPI);
        	    // HTTP Basic authentication: the header value is "Basic " followed by the Base64
        	    // form of user:pass.
        	    httpRequest.addHeader("Authorization", "Basic " + Base64Coder.encodeString(VideoUser + ":" + VideoPass));
        		 
               // A fresh parameter set and client are built for each request, and the shared
               // httpParameters field is overwritten every time.
               httpParameters = new BasicHttpParams();
               DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters); 
               HttpResponse httpResponse = httpClient.execute(httpRequest);               
               Log.d(TAG2, "HTTP Response StatusCode() = " + httpResponse.getStatusLine().getStatusCode());
               // Only status 200 yields the response body; any other status, or any exception
               // during the request, returns null, which onPostExecute just logs.
               if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
               {
                   return EntityUtils.toString(httpResponse.getEntity());    
               }
               else
               {
   	     	      return null;
                 }
			} 
            catch (Exception e) {
	      		e.printStackTrace();
	      		return null;
			}
	     }

	     @Override
	     protected void onPostExecute(String strResult) {
 	        Log.i(TAG2, "strResult = "+strResult);
	     }
    }

    private class  ClearBadgeTask extends AsyncTask<Integer, Integer, String> 
    {
		
	     @Override
	     protected String doInBackground(Integer...integers) {
	    	 
            try
            {
            	// This request goes to the user CGI path rather than supervisor, and identifies
            	// the phone by SOCKET_TOKEN instead of the registration ID.
            	String uriAPI = "http://" + VideoIpPort + "/cgi-bin/user/HttpPushVideo.cgi?action=ClearBadge";
            	uriAPI += "&TokenID=" + SOCKET_TOKEN; 
            	Log.d(TAG2, "ClearBadge => " + VideoIpPort + ", SOCKET_TOKEN=" + SOCKET_TOKEN);
        	    HttpGet httpRequest = new HttpGet(uriAPI);
        	    httpRequest.addHeader("Authorization", "Basic " + Base64Coder.encodeString(VideoUser + ":" + VideoPass));
               httpParameters = new BasicHttpParams();
               DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters); 
               HttpResponse httpResponse = httpClient.execute(httpRequest);               
               if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) 
               {
                   return EntityUtils.toString(httpResponse.getEntity());    
               }
               else
               {
            	      Log.e(TAG2, "HTTP Response StatusCode() = " + httpResponse.getStatusLine().getStatusCode());
   	     	      return null;
                 }
			} 
            catch (Exception e) {
	      		Log.e(TAG2, "ClearBadge => " + e.toString());
	      		return null;
			}
	     }

	     @Override
	     protected void onPostExecute(String strResult) {}
    }

	private final static String TAG2 = "C2DM";
	private HttpParams httpParameters;
	private PushConnTask pushConnTask;
	private ClearBadgeTask clearBadgeTask;
	private boolean NewPushMethod = false;
	private String VideoIpPort;
	private String VideoUser;
	private String VideoPass;
	private String VideoChannel;
	/**
	 * Read from the "deviceRegistrationID" preference right before PushConnTask starts; stays null
	 * if nothing is stored.
	 */
	private String DevRegisterID = null;
	/**
	 * Set only by the first constructor and read only by ClearBadgeTask, which only that
	 * constructor can start.
	 */
	private String SOCKET_TOKEN = "";
	
    
    
    public Push_Task(Context ctx, String IP, String USER, String PASS, String CHANNEL, String TOKEN_)
    {
		Log.i(TAG2, "In Push_Task");
	
		VideoIpPort = IP;
		VideoUser = USER;
		VideoPass = PASS;
		VideoChannel = CHANNEL;		
        SOCKET_TOKEN = TOKEN_;
        
        final SharedPreferences prefs = Push_Prefs.get(ctx);
        String NoGoogle = prefs.getString("NoGoogle", null);
        // Registration runs only when HTTP push is off and NoGoogle is not "true"; otherwise the
        // badge is cleared. NewPushMethod keeps its default false here, so this path always uses
        // the SMSServer.cgi format.
        if((DeviceList.HttpPushFlag == false) && ((NoGoogle == null) || (!NoGoogle.equals("true"))))
        {
    		DevRegisterID = prefs.getString("deviceRegistrationID", null);
    		Log.i(TAG2, "Go PushConnTask()");
    		pushConnTask = new PushConnTask();
    		pushConnTask.execute(0);
        }
        else
        {
    		Log.i(TAG2, "Go ClearBadgeTask()");
        	clearBadgeTask = new ClearBadgeTask();
        	clearBadgeTask.execute(0);
        }
    }

    /**
     * Always runs PushConnTask, with bNewPush choosing between the IphoneConnect.cgi and
     * SMSServer.cgi URL formats; SOCKET_TOKEN stays empty because the badge task is never started
     * here.
     */
    public Push_Task(Context ctx, String IP, String USER, String PASS, String CHANNEL, boolean bNewPush)
    {
		Log.i(TAG2, "In Push_Task");
	
		VideoIpPort = IP;
		VideoUser = USER;
		VideoPass = PASS;
		VideoChannel = CHANNEL;		
        NewPushMethod = bNewPush;
		
        final SharedPreferences prefs = Push_Prefs.get(ctx);
		DevRegisterID = prefs.getString("deviceRegistrationID", null);
		Log.i(TAG2, "Go PushConnTask()");
		pushConnTask = new PushConnTask();
		pushConnTask.execute(0);
    }
    
}
