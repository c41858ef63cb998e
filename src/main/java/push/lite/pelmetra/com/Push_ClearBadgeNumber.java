/*
 * Sends one background HTTP request to a device carrying a token, Status=START and a channel. The
 * constructor stores the connection details and chooses the token by DeviceList.HttpPushFlag:
 * EagleEyes.PrefTokenID or EagleEyes.DevRegisterID. If that token is not cached, it loads it from
 * preferences, and starts PushConnTask only when a token is found. The task builds the request URL
 * in one of two forms, sends it with the user and password, and logs the response.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.pelmetra.main.EagleEyes;

import org.apache.http.params.HttpParams;

public class Push_ClearBadgeNumber implements TypeDefine
{
	private PushConnTask pushConnTask;
	private HttpParams httpParameters;
	
	/**
	 * Static, so the task reads whatever the most recently constructed instance stored.
	 */
	private static String VideoIpPort;
	private static String VideoUser;
	private static String VideoPass;
	private static String VideoChannel;
	private boolean NewPushMethod = false;
	
	
	public Push_ClearBadgeNumber(Context context, String ipPort, String user, String pass, String channel, boolean newPushMethod)
	{
		LOG(LL.V, "In Push_ClearBadgeNumber");
		VideoIpPort 		= ipPort;
		VideoUser 			= user;
		VideoPass 			= pass;
		VideoChannel 		= channel;
		NewPushMethod		= newPushMethod;
		
		LOG(LL.V, "VideoIpPort=" + VideoIpPort + ", VideoUser=" + VideoUser + ", HttpPush=" + DeviceList.HttpPushFlag);
		if(DeviceList.HttpPushFlag)
		{
		    // Cached token missing: read it from the HTTP_TOKEN_ID entry of EAGLEEYES_LITE_PREF.
		    // If it is still null, no request is sent.
		    if(EagleEyes.PrefTokenID==null) {
		    	LOG(LL.E,  "EagleEyes.PrefTokenID==null");
			    SharedPreferences sharedPreferences = context.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
			    EagleEyes.PrefTokenID = sharedPreferences.getString("HTTP_TOKEN_ID", null);
		    }
			LOG(LL.I, "EagleEyes.PrefTokenID=" + EagleEyes.PrefTokenID);
			if(EagleEyes.PrefTokenID==null) {
		    	LOG(LL.E,  "EagleEyes.PrefTokenID==null, ohoh~~");
			}
			else {
				pushConnTask = new PushConnTask();
				PelmetraLib.executeAsyncTask(pushConnTask, new Integer[]{0});
			}
		}
		else
		{
		    // Same fallback for the registration id, read from Push_Prefs under
		    // deviceRegistrationID.
		    if(EagleEyes.DevRegisterID==null) {
		    	LOG(LL.E,  "EagleEyes.DevRegisterID==null");
			    EagleEyes.DevRegisterID = Push_Prefs.get(context).getString("deviceRegistrationID", null);
		    }
			LOG(LL.I,  "EagleEyes.DevRegisterID=" + EagleEyes.DevRegisterID);
			if(EagleEyes.DevRegisterID==null) {
		    	LOG(LL.E,  "EagleEyes.DevRegisterID==null, ohoh~~");
			}
			else {
				pushConnTask = new PushConnTask();
				PelmetraLib.executeAsyncTask(pushConnTask, new Integer[]{0});
			}
		}
	}
	
	private class PushConnTask extends AsyncTask<Integer, Integer, String> 
	{
		@Override
		protected String doInBackground(Integer... pages)
		{
			String strResult = null;
			try
			{
				// The token sent matches the one checked in the constructor, chosen by the same
				// flag.
				String query = "TokenID=" + (DeviceList.HttpPushFlag?EagleEyes.PrefTokenID:EagleEyes.DevRegisterID) +
							   "&"	+ "Status=START";
				
				query = query + "&Channel=" + VideoChannel;
				LOG(LL.I, "Data = " + query); 
				String strAPI = "";

				// The new method calls IphoneConnect.cgi directly with the plain query. The old
				// method goes through SMSServer.cgi with action=redirect, passing the path and
				// query Base64-encoded in the data parameter.
				if(NewPushMethod)
				{
					strAPI += "http://" + VideoIpPort + "/cgi-bin/supervisor/IphoneConnect.cgi?";
					strAPI += query;
				}
				else
				{
					strAPI = "http://" + VideoIpPort + "/cgi-bin/supervisor/SMSServer.cgi?action=redirect&data=";
					query = "/cgi-bin/IphoneConnect.cgi?" + query;
					strAPI += Base64Coder.encodeString(query);
					LOG(LL.I, "base64 => " + query);
				}
				
				LOG(LL.I, "uriAPI = " + strAPI);
				// Credentials are passed as the Base64 encoding of user:pass.
				String strUserPass = Base64Coder.encodeString(VideoUser + ":" + VideoPass);
				strResult = PelmetraLib.GetHttpResponse(strAPI, strUserPass, null); 
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			return strResult;
		}
		@Override
		protected void onPostExecute(String result)
		{
        	LOG("strResult = " + result);
		}
	}
	private void LOG(LL ll, String msg)
	{
		PelmetraLib.LOG(ll, "CloudBadge", msg);
	}
	private void LOG(String msg)
	{
		PelmetraLib.LOG(LL.D, "CloudBadge", msg);
	}
}
