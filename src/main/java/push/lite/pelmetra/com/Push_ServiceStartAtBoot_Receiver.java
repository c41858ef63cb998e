/*
 * Launches Push_ServiceStart after the device finishes booting, but only when the stored
 * "NoGoogle" preference is exactly "true"; a missing value counts as off.
 */
package push.lite.pelmetra.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class Push_ServiceStartAtBoot_Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    	if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED"))
    	{
			SharedPreferences settings = Push_Prefs.get(context);
			String NoGoogle = settings.getString("NoGoogle", null);
	        
			if((NoGoogle != null)&&(NoGoogle.equals("true")))
	        {
        		Log.d("NICKY", "onReceive... GO!!!");
        		Intent i = new Intent(context, Push_ServiceStart.class);
            	// The flag is needed because a broadcast receiver's context is not an activity, so
            	// the started activity must get its own task.
            	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	context.startActivity(i);
	        }    
    	}
    }
}
