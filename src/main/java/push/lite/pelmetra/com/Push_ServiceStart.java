/*
 * Starts the push service once for each saved device whose connection flag is on, then closes
 * itself. onCreate takes the Wi-Fi MAC address as the token and loads two preference strings.
 * updDevListData then splits the device string into per-device title, user, password, IP and port
 * arrays, and must run before the flag loop because it sets ListNum and the arrays that
 * StartService reads. The activity shows nothing and finishes after a 500 ms pause.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;

public class Push_ServiceStart extends Activity implements TypeDefine {
	
	/**
	 * Static, so the count is shared by every instance of this activity; each updDevListData call
	 * overwrites it with the number of parsed devices.
	 */
	private static int ListNum = 0;
	private String pref_device_list = "";
	private String pref_service_conn = "";
	private String[] arrDevice;
	private String[] arrTitle;
	private String[] arrIP;
	private String[] arrPort;
	private String[] arrUser;
	private String[] arrPass;
	private String[] arrServiceConn;
	private String SOCKET_TOKEN = "";
	private final static String TAG = "NICKY";
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Wi-Fi MAC address is used as the socket token
		WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo winfo = wm.getConnectionInfo();
		SOCKET_TOKEN = winfo.getMacAddress();
		Log.i(TAG, "START!  Push_ServiceStart....");
		
		getPrefDeviceList();
		
		updDevListData();
		
		// The flag string uses the same separator and offset as the device list, so device i's
		// flag sits at position i+1; only the exact text "true" starts that device's service.
		arrServiceConn = pref_service_conn.split("###KELVIN###");
		for(int i = 0; i < ListNum; i++)
		{
			if(arrServiceConn[i+1].equals("true"))
			{		
				// The flag argument is true here, so every service started from this screen gets
				// DontBee "true".
				StartService(i, true);
			}
		}
		
		// Wait 500ms before finishing
        try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}				
		
	    finish();
	}

	private void getPrefDeviceList()
	{
		// Device List
		SharedPreferences settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
		// Both values default to an empty string when absent, which yields no devices: splitting
		// "" returns one empty element, so ListNum becomes 0 and the loop in onCreate does
		// nothing.
		pref_device_list = settings.getString("PELMETRA_DEVICE_BY_KELVIN", "");
		pref_service_conn = settings.getString("PELMETRA_SERVICE_BY_KELVIN", "");
	}
	
    private void updDevListData()
    {
    	try
    	{
    		arrDevice = pref_device_list.split("###KELVIN###");
		    // The first split element is skipped and devices start at index 1, so ListNum is one
		    // less than the number of parts; for example "X###KELVIN###d1###KELVIN###d2" gives
		    // three parts, ListNum 2, and array slots 0 and 1 filled from parts 1 and 2.
		    ListNum = arrDevice.length - 1;
    		arrTitle = new String[ListNum]; 
    		arrUser = new String[ListNum]; 
    		arrPass = new String[ListNum]; 
    		arrIP = new String[ListNum]; 
    		arrPort = new String[ListNum]; 
	    	for (int i=1; i<arrDevice.length; i++)
	    	{		    		
	    		// Fields inside one device are title, user, password, IP and port in that order;
	    		// any missing trailing field is stored as an empty string.
	    		String arrDevDetail[] = arrDevice[i].split("@@@KELVIN@@@");
	    		int length = arrDevDetail.length;
	    		arrTitle[i-1] = (length > 0) ? arrDevDetail[0] : "";
	    		arrUser[i-1] = (length > 1) ? arrDevDetail[1] : "";
	    		arrPass[i-1] = (length > 2) ? arrDevDetail[2] : "";
	    		arrIP[i-1] = (length > 3) ? arrDevDetail[3] : "";
	    		arrPort[i-1] = (length > 4) ? arrDevDetail[4] : "";
	    	}
    	} catch (Exception e) {}
    }   
		
	private void StartService(int itemIndex, boolean DontAlarmBeeFlag)
	{
		// The index travels as the "key" extra in text form, and the booleans are sent as the
		// strings "true" or "false" rather than as boolean extras.
		Intent i = new Intent(Push_ServiceStart.this, Push_Service.class);
		i.putExtra("Title", arrTitle[itemIndex]); 
		i.putExtra("IP", arrIP[itemIndex]); 
		i.putExtra("Port", arrPort[itemIndex]); 
		i.putExtra("user", arrUser[itemIndex]); 
		i.putExtra("pass", arrPass[itemIndex]); 
		i.putExtra("Msg", getString(R.string.push_on));
		i.putExtra("TokenID", SOCKET_TOKEN);
		i.putExtra("key", "" + itemIndex);
		i.putExtra("DontBee", ""+DontAlarmBeeFlag);
		i.putExtra("ReConn", "true");
		startService(i);
	}

	@Override
	public void onDestroy() 
	{
	  super.onDestroy();
	}  
	
}
