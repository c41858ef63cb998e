package push.lite.pelmetra.com;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.ToggleButton;
import com.pelmetra.main.AppConfigure;
import com.pelmetra.main.EagleEyes;
import java.util.Locale;

public class DeviceList extends DeviceListEdit implements TypeDefine,TypeDefineAVC {
	public static LiveOO[] oo;
	public static boolean HttpPushFlag = false;
	private static boolean bSyncUUIDStatus = false;
	private Context mContext;
	private LiveOO no;
	private ToggleButton[] tbPushVideo;
	private long mCacheSysTime;
	private int checkFWUpdateTimeout;
	int iNewVersionMode;
	String sNewVersionTime;
	private Handler handlerDelayCheckNewVersionTask;

	private static class GetUUIDStatusUpdateValueTask extends AsyncTask<String, Integer, String>
	{
		String uuids;
		@Override
		protected String doInBackground(String... params)
		{
			try
			{
				uuids = params[0];
	            String uri = "https://payment.vendor.example/cgi-bin/GetUUIDStatus.cgi?action=get_uuid_status&UUIDS="+uuids;
	            return PelmetraLib.GetHttpsResponse(uri,10000);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(AppConfigure.getApplicationContext(),"GetUUIDStatusUpdateValueTask doInBackground()",e);
				return null;
			}
		}
		
		@Override
		protected void onPostExecute(String strResult)
		{
			bSyncUUIDStatus = false;
			if(null != strResult)
				onPostUUIDStatusUpdateValueTask(strResult, uuids);
		}
	}

	private class HTTPSTestTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			testHTTPS();
			return null;
		}
	}
	private class GetConnIPTask extends AsyncTask<String, Integer, String> {
		String ip;
		@Override
		protected String doInBackground(String... params) {
			try
			{
				String uri = "https://api.ipify.org?format=text";
				LOG("GetConnIPTask -> uri = "+uri);
				String strResult = PelmetraLib.GetHttpsResponse(uri,10000);

				return strResult;
			} catch (Exception e) {
				PelmetraLib.ELog(AppConfigure.getApplicationContext(),"GetConnIPTask doInBackground()", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG("GetConnIPTask -> strResult = "+strResult);
			try
			{
				if (PelmetraLib.iResponseStatusCode == 200 && null != strResult)
				{
					String [] res=strResult.split("\n");
					ip = res[0];
					PelmetraLib.NetworkConnIP =ip;
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(AppConfigure.getApplicationContext(),"GetConnIPTask doInBackground()", e);
			}
		}
	}
	private class NattLoginTask extends AsyncTask<Integer, Integer, String> {
		int index=0;
		@Override
		protected String doInBackground(Integer... params) {
			try
			{
				String uri = "http://"+no.URI + "/Login.cgi";
				LOG("NattLoginTask uri="+uri);
				index = params[0];
				return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG("NattLoginTask strResult="+strResult);
			if(no.iCGIRetCode == 200 && PelmetraLib.isPermissionDenied(strResult))
				StartLogin(403, strResult,index,no);
			else
				StartLogin(200, strResult,index,no);
		}
	}
	private class DevXmlPushOnTask extends AsyncTask<Integer, Integer, String> {
		int itemIndex = 0;
		@Override
		protected String doInBackground(Integer... params) {
			try
			{
				itemIndex = params[0];
				String uri = "http://"+no.URI+"/cgi-bin/user/Config.cgi?action=set&Notification.Guard=ON";
				LOG(LL.V, "DevXmlPushOnTask uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
			} catch (Exception e) {
				PelmetraLib.ELog(mContext,"DevXmlPushOnTask doInBackground()", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			try
			{
				LOG(LL.I, "DevXmlPushOnTask strResult="+strResult);
				if(null == strResult)
					tbPushVideo[itemIndex].setChecked(false);
				if(no.LoginMethod == 3)
					CloseNattConn(no.co.uuid);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext,"DevXmlPushOnTask onPostExecute()", e);
			}
		}
	}
	private class CheckNewVersionTask extends AsyncTask<Integer, Integer, String> {
		int itemIndex = 0;
		@Override
		protected String doInBackground(Integer... params) {
			try
			{
				itemIndex = params[0];
				String uri = "http://"+no.URI+"/cgi-bin/supervisor/LastFirmware.cgi";
				if(iNewVersionMode == 2)
					uri = uri+"?action=check";
				LOG(LL.V, "CheckNewVersionTask("+ iNewVersionMode +") uri="+uri);
				return PelmetraLib.GetHttpResponse(uri, no.LoginAuth, no);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			try{
				LOG(LL.I, "CheckNewVersionTask("+ iNewVersionMode +") strResult="+strResult);
				if(PelmetraLib.isErr(mContext, strResult)){
					showLoadingDialog(false);
					return;
				}
				String sTemp= "",sTime = "";
				sTemp = strResult.toLowerCase(Locale.getDefault());
				sTime = PelmetraLib.getCgiVal(sTemp, "time=");
				// Mode 1: read current firmware time, mode 2: trigger the check, mode 3: poll until the time changes
				if(iNewVersionMode == 1){
					mCacheSysTime = System.currentTimeMillis();
					sNewVersionTime = sTime;
					iNewVersionMode = 2;
					PelmetraLib.executeAsyncTask(new CheckNewVersionTask(), new Integer[]{itemIndex});
				}else if(iNewVersionMode == 2){
					iNewVersionMode=3;
					handlerDelayCheckNewVersionTask.sendEmptyMessageDelayed(itemIndex, 2000);
				}else if(iNewVersionMode == 3){
					if(!sNewVersionTime.equals(sTime))
					{
						sTemp = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "status=");
						String sFwName = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "version=");

						showLoadingDialog(false);
						if(sTemp.equals("lastfirmwareavailable") || sTemp.indexOf("download") >= 0){
							showHasNewVersion(sFwName, itemIndex);
						}else if(sTemp.equals("islastfirmware")){
							PelmetraLib.showToast(mContext, R.string.fwVerLatest);
							closeHasNewVersion();
							CloseNattConn(oo[itemIndex].co.uuid);
						}else if(sTemp.equals("checkfail")){
							PelmetraLib.showToast(mContext, R.string.upgradeFail);
							CloseNattConn(oo[itemIndex].co.uuid);
						}else{
							PelmetraLib.showToast(mContext, sTemp);
							closeHasNewVersion();
							CloseNattConn(oo[itemIndex].co.uuid);
						}
					}
					else
					{
						long ll = System.currentTimeMillis() - mCacheSysTime;
						LOG("System.currentTimeMillis() = " + System.currentTimeMillis() + ", mCacheSysTime = " + mCacheSysTime + ", exeTime = " + ll);
						if(ll > (checkFWUpdateTimeout * 1000))
						{
							LOG("Firmware upgrade fail.");
							showLoadingDialog(false);
							PelmetraLib.showToast(mContext, R.string.upgradeFail);
						}
						else
							handlerDelayCheckNewVersionTask.sendEmptyMessageDelayed(itemIndex, 2000);
					}
				}
			}
			catch (Exception ex){
				showLoadingDialog(false);
				CloseNattConn(oo[itemIndex].co.uuid);
			}
		}
	}
	public static class SyncCloudAddressBookTask extends AsyncTask<String, Void, String> {
		String SyncTime="0";
		String uuid="";
		@Override
		protected String doInBackground(String... params) {
			try {
				uuid=params[0];
				String strResult;
				String uri = "https://payment.vendor.example/cgi-bin/addressbook.cgi?";
				uri += "action=sync&version=1";
				uri += "&account_id="+PelmetraLib.pref_cloud_username;
				uri += "&password="+PelmetraLib.pref_cloud_password;
				uri += "&phone_token_id="+( HttpPushFlag ? EagleEyes.PrefTokenID : EagleEyes.DevRegisterID );
				uri += "&sync_type=android&last_sync_time="+SyncTime;
				strResult = PelmetraLib.GetHttpsResponse(uri);
				return strResult;
			} catch (Exception e) {
				return null;
			}

		}

		@Override
		protected void onPostExecute(String strResult) {

			try {
				if (null == strResult)
					return;
				if (PelmetraLib.isErr(AppConfigure.getApplicationContext(), strResult))
					return;
				int i;
				for(i=0;i<oo.length;i++)
				{
					String uuid;
					if(oo[i].IsCloud)
						uuid = oo[i].co.uuid;
					else if(oo[i].IsQRCode)
						uuid = oo[i].uuid;
					else
						uuid = "";

					if(!uuid.isEmpty() && uuid.equals(this.uuid))
						break;
				}
				// no matching device
				if(i >= oo.length)
					i = -1;
				if(i>-1 && strResult.contains("item."+this.uuid+"="))
				{
					String item = PelmetraLib.getCgiVal(strResult, "item."+this.uuid+"=");
					String[] ss=null;
					if(!item.isEmpty())
						ss=item.split("&");
					// the 13th field of the item holds the NAT traversal server
					oo[i].co.natt_server = ss!=null && ss.length > 12 ? ss[12] : "";

				}
			} catch (Exception ex) {

			}
		}
	}
}
