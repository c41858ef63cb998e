/*
 * Finds a device's IP address and port from its MAC address using a native search library, on a
 * background task that the constructor starts. The task holds a Wi-Fi multicast lock during the
 * search, writes its results into the outer object's fields and then sets the finish flag. On any
 * failure the address is null and the port 80.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.pelmetra.SearchDevice.SearchDeviceJNILib;

public class LiveLoginSearch  {

	private BroadcastTask broadcastTask;

	private boolean Finish_Flag=false;
	private String IPAddress;
	private int PortNumber;
	private Context context;
	private static SearchDeviceJNILib mLib;
	private static final String TAG = "CloudLogin";

	public LiveLoginSearch(Context c, String mac, String user, String pass) {
		Log.d(TAG,"In LiveLoginSearch MAC = " + mac);
		context = c;

		Finish_Flag=false;
		//access broadcast....
		broadcastTask  = new BroadcastTask();
		// The array order (mac, user, pass) must match the indexes doInBackground reads.
		PelmetraLib.executeAsyncTask(broadcastTask, new String[]{mac,user,pass});

	}

	public String GetIpAddress(){

		return IPAddress;

	}

	public String GetPortNumber(){

		return PortNumber+"";

	}

	public String GetURI()
	{
		return PortNumber==80?IPAddress:IPAddress+":"+PortNumber;
	}

	public boolean IsFinish(){
		return Finish_Flag;
	}

	//access broadcast....
	public class BroadcastTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
    		WifiManager.MulticastLock ml = null;
    		try {

    			String mac=params[0];
    			String user=params[1];
    			String pass=params[2];

				//set lock
				WifiManager wifi = (WifiManager)context.
				getSystemService(android.content.Context.WIFI_SERVICE);
				// The multicast lock lets Wi-Fi deliver multicast traffic to the app during the
				// search. The finally block releases it on every path.
				ml = wifi.createMulticastLock("PELMETRA");
				ml.acquire();

				int ret;

				mLib = new SearchDeviceJNILib();

				mLib.bDebugSwitch = PelmetraLib.showLibDebug();

				ret = mLib.Init();
				Log.d(TAG,"mLib.Init() = " +ret);

				// Every request field is reset, and only the MAC and credentials are filled in.
				mLib._nResult = 0;
				mLib._chIPAddress = "";
				mLib._chMAC = mac;
				mLib._chNetMask = "";
				mLib._chGateWay = "";
				mLib._chDNS = "";
				mLib._chUserName = user;
				mLib._chPassword = pass;
				mLib._chNetwork = "";
				mLib._chPrivate = "";
				mLib._pData = "";
				mLib._chDevType = "";
				mLib._chCloudName = "";
				mLib._chTitle = "";

				if (ret == 1) {

					// 29: request the device's IP address
					ret = mLib.SetDeviceInfo(29);
					Log.i(TAG,"mLib.SetDeviceInfo(mLib.AVC_SRH_ID_GET_IP) ret = " + ret);
					if (ret == 1) {
						Log.i(TAG,"GET IP => " + mLib._chIPAddress+" : "+mLib._nPortNumber);
						IPAddress=mLib._chIPAddress;
						PortNumber=mLib._nPortNumber;
					}
					else {
						Log.i(TAG,"CANNOT GET IP!!! from " + mac);
						IPAddress=null;
						PortNumber=80;
					}
				}
				else {
					Log.e(TAG,"Init failed! from " + mac);
					IPAddress=null;
					PortNumber=80;
				}

				mLib.DeInit();
				mLib = null;

			} catch (java.lang.RuntimeException e) {
				//AVC_ERROR
				IPAddress=null;
				PortNumber=80;
    		} catch (Exception e) {
    			//AVC_ERROR
				IPAddress=null;
				PortNumber=80;
			} finally {
				if (ml != null && ml.isHeld()) ml.release();
			}

    		// The flag is set only after the address and port are written, on success and failure
    		// alike.
    		Finish_Flag=true;

    		return new String("");
        }

        @Override
        protected void onPostExecute(String result) {

        }
    }

}
