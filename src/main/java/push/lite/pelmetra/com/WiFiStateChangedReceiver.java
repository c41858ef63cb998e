/*
 * Listens for Wi-Fi state broadcasts; when Wi-Fi turns on while DeviceList.RUNING is true, it sets
 * the static DeviceList.WiFiEnableToBroadcast flag for other code to act on, and it does nothing
 * else with the intent.
 */
package push.lite.pelmetra.com;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WiFiStateChangedReceiver extends BroadcastReceiver{  
  private static final String tag="WiFiStateChanged";  
  @Override  
  public void onReceive(Context context, Intent intent) {
	  try
	  {
		   // The default of -1 matches no Wi-Fi state, so an intent without this extra leaves the
		   // flag unchanged.
		   int tmpWIFI=intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,-1);
		   // flag a device broadcast once Wi-Fi has been switched on while the device list is running
		   if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) 
		   {
			   if(WifiManager.WIFI_STATE_ENABLED==tmpWIFI)
			   {
				   if(DeviceList.RUNING)
				   {
				      Log.i(tag, "Wifi is now enabled Go broadcast device!");
				      DeviceList.WiFiEnableToBroadcast = true;
				   }
			   }
		   } 
	  }
	  catch(Exception e)
	  {
		  e.printStackTrace();
	  }
  }
}
