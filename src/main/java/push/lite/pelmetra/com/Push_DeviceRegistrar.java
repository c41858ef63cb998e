/*
 * Reports a device's push registration ID to the application server and withdraws it, each time on
 * a new background thread. registerWithServer and unregisterWithServer both go through
 * makeRequest, which sends the ID and the Android ID to a server path via Push_AppEngineClient.
 * Each then mirrors the result under "deviceRegistrationID" in the preferences from Push_Prefs.
 * Each also broadcasts a Push_SetupActivity.UPDATE_UI_ACTION intent whose STATUS_EXTRA holds one
 * of the status codes below.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.provider.Settings.Secure;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*
 * This class is used to send auth tokens received from the C2DM servers
 * to the application server and to unregister that token from the application server 
 */
public class Push_DeviceRegistrar {

	private static final String REGISTER_PATH = "/register";
	private static final String UNREGISTER_PATH = "/unregister";
	private static final String TAG = "C2DM";
	
	/**
	 * Extra key under which every broadcast from this class carries its status code.
	 */
	public static final String STATUS_EXTRA = "Status";

	/**
	 * Status codes sent under STATUS_EXTRA; receivers compare against these values, so they must
	 * stay distinct.
	 */
	public static final int REGISTERED_STATUS = 1;
	public static final int AUTH_ERROR_STATUS = 2;
	public static final int UNREGISTERED_STATUS = 3;
	public static final int ERROR_STATUS = 4;
	
	static final String SENDER_ID = "push-sender@mail.example";
	
    /**
     * Returns at once, so the caller learns the outcome only from the broadcast. A 200 reply
     * stores the ID and sends REGISTERED_STATUS, a 400 reply sends AUTH_ERROR_STATUS, and any
     * other code sends ERROR_STATUS.
     */
    public static void registerWithServer(final Context context, final String deviceRegistrationID) {
      new Thread() {
          public void run() {
        	  
              Intent updateUIIntent = new Intent(Push_SetupActivity.UPDATE_UI_ACTION);
              try {
				Log.w(TAG, "DDD registerWithServer()");					
	    		HttpResponse res = makeRequest(context, deviceRegistrationID, REGISTER_PATH);
	    		Log.w(TAG, "DDD registerWithServer() res=" + res.getStatusLine().getStatusCode());
	    		
	    		if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
	    	        	// The ID is stored only after the server accepts it, so a failed attempt
	    	        	// leaves any earlier stored ID in place.
	    	        	SharedPreferences settings = Push_Prefs.get(context);
	        			Editor editor = settings.edit();
	        			editor.putString("deviceRegistrationID", deviceRegistrationID);
	        			editor.commit();
	        		
	        			updateUIIntent.putExtra(STATUS_EXTRA, REGISTERED_STATUS);
	        	} else if (res.getStatusLine().getStatusCode() == 400) {  // 400: authentication error
	        			updateUIIntent.putExtra(STATUS_EXTRA, AUTH_ERROR_STATUS);
	    		} else {
	        			Log.w(TAG, "Registration error " + res.getStatusLine().getStatusCode());
	        			updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
	        			// Some sort of appengine error
	    		}		
	    		Log.w(TAG, "DDD context.sendBroadcast()");                  	  		
            	  context.sendBroadcast(updateUIIntent);					
				
	          } catch (Push_AppEngineClient.PendingAuthException e) {
	          } catch (Exception e) {
	        	  // Any other failure, such as a network exception, still broadcasts ERROR_STATUS.
	        	  // A PendingAuthException, caught just above, ends the thread with no broadcast
	        	  // at all.
	        	  Log.w(TAG, "Registration error " + e.getMessage());
	        	  updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
	        	  context.sendBroadcast(updateUIIntent);
	          }
          }
      }.start();
    }
    
    /**
     * Works like registerWithServer but removes the stored ID on 200. Its single broadcast sits
     * after the try, so every outcome, exceptions included, is reported.
     */
    public static void unregisterWithServer(final Context context, final String deviceRegistrationID) {
        new Thread() {
            public void run() {
                Intent updateUIIntent = new Intent(Push_SetupActivity.UPDATE_UI_ACTION);
            	try {
            		HttpResponse res = makeRequest(context, deviceRegistrationID, UNREGISTER_PATH);
            		
            		if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            			SharedPreferences settings = Push_Prefs.get(context);
            			Editor editor = settings.edit();
            			// The stored ID is cleared only when the server confirms, so a failed
            			// unregister keeps the local copy.
            			editor.remove("deviceRegistrationID");
            			editor.commit();
            			
            			// Success
            			updateUIIntent.putExtra(STATUS_EXTRA, UNREGISTERED_STATUS);
            		} else {
            			Log.w(TAG, "Unregistration error " + res.getStatusLine().getStatusCode());
            			
            			// Failure
            			updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
            			
            		}
            	} catch (Exception e) {
            		updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
          	  		Log.w(TAG, "Unegistration error " + e.getMessage());
            	}
            	Log.i(TAG, "EEEE unregisterWithServer => sendBroadcast...");
          	  	context.sendBroadcast(updateUIIntent);
            }
        }.start();
      }
    

    /**
     * Runs on the caller's background thread and lets any failure propagate to it. accountName is
     * null when none has been chosen and is passed on as is. A typical parameter list is
     * devregid=<ID>, deviceId=<ANDROID_ID>.
     */
    private static HttpResponse makeRequest(Context context, String deviceRegistrationID, String urlPath) throws Exception {
      	// account selected by user
      	SharedPreferences settings = Push_Prefs.get(context);
      	String accountName = settings.getString("accountName", null);
      	
      	List <NameValuePair> params = new ArrayList<NameValuePair>();
      	params.add(new BasicNameValuePair("devregid", deviceRegistrationID));
      	
      	String deviceId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
  		// The device ID is added only when the platform returns one; otherwise the server gets
  		// devregid alone.
  		if (deviceId != null) {
  			params.add(new BasicNameValuePair("deviceId", deviceId));
  		}
  			
      	Push_AppEngineClient aeClient = new Push_AppEngineClient(context, accountName);
      	Log.w(TAG, "DDD makeRequest() accountName => " + accountName);
      	return aeClient.makeRequest(urlPath, params);
    }
}
