/*
 * Unregisters a device's push token from a server in two chained background requests. The
 * constructor starts a GET for a key by MAC. When that returns a non-empty KEY value, a second
 * task sends a remove request whose session ID is the MD5 of MAC plus the key. PUSH_KEY is set on
 * the main thread in the first task's onPostExecute before the second task starts, which is how
 * the key reaches it. Responses are read line by line, and any exception or non-200 status becomes
 * an empty string.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.params.HttpParams;

public class Push_Remove implements TypeDefine {	
	
	private HttpParams httpParameters;
    private static final String TAG = "C2DM";
	private String MAC;
	private String REG_ID;
	private String PUSH_KEY = "";
	private PushDBRemoveTask pushDBRemoveTask;
	private PushGetKeyTask pushGetKeyTask;
	private boolean NewPushVideoRule = false;
	private String ServerFrom = "push-server.example";
	
	/**
	 * Starts the key request at once. The remove request is sent only if that succeeds, and the
	 * caller gets no result back.
	 */
	public Push_Remove(Context context, String MAC, String REG_ID, boolean NewPushVideoRule,String ServerFrom)
	{
		Log.i(TAG,"In Push_Remove");
		this.MAC = MAC;
		this.REG_ID = REG_ID;
		this.NewPushVideoRule = NewPushVideoRule;
		this.ServerFrom = ServerFrom;
		
		pushGetKeyTask = new PushGetKeyTask();
		pushGetKeyTask.execute(0);
    }
	
	private class PushGetKeyTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... arg0) 
		{
			// The key always comes from this fixed host, while the remove request goes to
			// ServerFrom.
			String URL = "http://push-server.example/cgi-bin/GetKey.cgi?MAC="+MAC;
			
			String result = "";
    		
    		try 
    		{
    			HttpURLConnection conn = (HttpURLConnection)new URL(URL).openConnection();
    			conn.setConnectTimeout(15000);
    			conn.setReadTimeout(15000);
    			conn.setRequestMethod("GET");
    			conn.setRequestProperty("Connection", "close");
    			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    	    	conn.setRequestProperty("Accept", "*/*");
    			conn.setDoInput(true);
    			
    			
    			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
    			{
    				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    				StringBuilder sb = new StringBuilder();
    				String sResponse;
    				// Each line gets a trailing newline, so a one-line reply "KEY=abc" comes back
    				// as "KEY=abc\n".
    				while ((sResponse = br.readLine()) != null) {    				
    					sb.append(sResponse + "\n");
    				}
    				
    				br.close();
    				
    				result = sb.toString();
            	}
    			else
    			{
    				result = "";
    			}
    		}
    		catch (Exception e) 
			{
    			result = "";
			}
			return result;
		}
    	
        protected void onPostExecute(String result) 
        {
        	Log.d(TAG,"Get Key => \n"+result.length()+" chars");
        	// An empty result from a failed request is also passed to isErrNoToast. The chain
        	// continues only when that returns false and getCgiVal finds a non-empty value after
        	// "KEY=".
        	if (PelmetraLib.isErrNoToast(result) == false)
        	{
        		PUSH_KEY = PelmetraLib.getCgiVal(result, "KEY=");
        		if (PUSH_KEY.equals("") == false)
                {
                	pushDBRemoveTask = new PushDBRemoveTask();
				PelmetraLib.executeAsyncTask(pushDBRemoveTask, 0);
                }
        	}
        	
        }
    }
	
	private class PushDBRemoveTask extends AsyncTask<Integer, Integer, String>
    {
		@Override
		protected String doInBackground(Integer... arg0) 
		{
			String result = "";
			
			Log.i("C2DM","PushDBRemoveTask -> MAC="+MAC);
			
			String URL = "";
			
			URL = "http://"+ServerFrom+"/cgi-bin/";

			// NewPushVideoRule picks the script: RemoveNotifyDevice.cgi when true,
			// PushNotifyDBRemove.cgi otherwise.
			if (NewPushVideoRule)
			{
				URL += "RemoveNotifyDevice.cgi";
			}
			else
			{
				URL += "PushNotifyDBRemove.cgi";
			}
			
			URL += "?SessionID="+PelmetraLib.getMD5(MAC+PUSH_KEY);
			URL += "&MAC="+MAC;					
			URL += "&TokenID="+REG_ID;			
			
			
			// Only the part before '?' is logged, leaving out the session ID, MAC and token.
			Log.i(TAG,URL.substring(0, URL.indexOf('?')));

			try 
    		{
    			HttpURLConnection conn = (HttpURLConnection)new URL(URL).openConnection();
    			conn.setConnectTimeout(15000);
    			conn.setReadTimeout(15000);
    			conn.setRequestMethod("GET");
    			conn.setRequestProperty("Connection", "close");
    			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
    	    	conn.setRequestProperty("Accept", "*/*");
    			conn.setDoInput(true);

    			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK)
    			{
    				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
    				StringBuilder sb = new StringBuilder();
    				String sResponse;
    				while ((sResponse = br.readLine()) != null) {
    					sb.append(sResponse + "\n");
    				}

    				br.close();

    				result = sb.toString();
            	}
    			else
    			{
    				result = "";
    			}
    		}
    		catch (Exception e)
			{
    			result = "";
			}
			return result;
		}
		
    	protected void onPostExecute(String result) 
        {
        	// The result is only logged; nothing is retried or reported.
        	Log.d(TAG,"DBRemove => "+result);
        }
    }
}
