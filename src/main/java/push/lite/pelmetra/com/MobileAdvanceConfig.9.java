package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.TextView;
import android.widget.ToggleButton;

public class MobileAdvanceConfig extends Activity implements TypeDefine
{
    public static LiveOO o;
	private Context mContext;
	private TextView tvTimeZone,tvSystemTime,tvDaylightDisplay;
	private ToggleButton tbRecAudio;
	
	private class GetDaylightSavingTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... position)
		{
			try
			{
				String strUri = "http://" + o.URI + "/cgi-bin/user/Config.cgi" + "?action=get&category=" + 
								"DVR.Misc.DaylightSaving.*";
				LOG(TypeDefine.LL.V, "GetDaylightSavingTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetDaylightSavingTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(TypeDefine.LL.I, "GetDaylightSavingTask strResult=" + strResult);
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					String sEnable = PelmetraLib.getCgiVal(strResult, "DVR.Misc.DaylightSaving.Enable" + "=");
					bDsEnable = sEnable.equals("ON");
					tvDaylightDisplay.setText(getString((bDsEnable ? R.string.faceEnable : R.string.close)));
					
					String[] stArray = PelmetraLib.getCgiVal(strResult, "DVR.Misc.DaylightSaving.DaylightStart" + "=").split(" ");
					iDsStartMonth = kDsStartMonth = Integer.parseInt(stArray[0].split("-")[0]);
					iDsStartWeek = kDsStartWeek = Integer.parseInt(stArray[0].split("-")[2]);
					iDsStartDay = kDsStartDay = Integer.parseInt(stArray[0].split("-")[1]);
					iDsStartHH = kDsStartHH = Integer.parseInt(stArray[1].split(":")[0]);
					iDsStartMM = kDsStartMM = Integer.parseInt(stArray[1].split(":")[1]);
					
					String[] etArray = PelmetraLib.getCgiVal(strResult, "DVR.Misc.DaylightSaving.DaylightEnd" + "=").split(" ");
					iDsEndMonth = kDsEndMonth = Integer.parseInt(etArray[0].split("-")[0]);
					iDsEndWeek = kDsEndWeek = Integer.parseInt(etArray[0].split("-")[2]);
					iDsEndDay = kDsEndDay = Integer.parseInt(etArray[0].split("-")[1]);
					iDsEndHH = kDsEndHH = Integer.parseInt(etArray[1].split(":")[0]);
					iDsEndMM = kDsEndMM = Integer.parseInt(etArray[1].split(":")[1]);
					
					String[] atArray = PelmetraLib.getCgiVal(strResult, "DVR.Misc.DaylightSaving.AdjustTime" + "=").split(":");
					iDsAdjustHH = kDsAdjustHH = Integer.parseInt(atArray[0]);
					iDsAdjustMM = kDsAdjustMM = Integer.parseInt(atArray[1]);
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetWiFiInfoTask onPostExecute()", e);
			}
			
			PelmetraLib.executeAsyncTask(new GetHddInfoTask(), new Integer[]{ 0 });
		}
	}
	
	private class GetTimeZoneTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... position)
		{
			try
			{
				String strUri = "http://" + o.URI + "/cgi-bin/user/Config.cgi"  + "?action=get&category=" + 
								"Network.SNTP.*";			
				LOG(TypeDefine.LL.V, "GetTimeZoneTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetTimeZoneTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(TypeDefine.LL.I, "GetTimeZoneTask strResult=" + strResult);
				
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					String strSNTPGMT = PelmetraLib.getCgiVal(strResult, "Network.SNTP.GMT"+"=");
					tvTimeZone.setText(GetGMT(strSNTPGMT));
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetWiFiInfoTask onPostExecute()", e);
			}
			
			PelmetraLib.executeAsyncTask(new GetDaylightSavingTask(), new Integer[]{ 0 });
		}
	}
	
	private boolean bDsEnable = false;
	private class GetServerTimeTask extends AsyncTask<Integer, Integer, String>
	{
		boolean needGetTimeZone = false;
		@Override
		protected String doInBackground(Integer... position)
		{
			try
			{
				needGetTimeZone = (position[0] == 1);
				String strUri = "http://" + o.URI + "/cgi-bin/guest/Time.cgi" + "?action=get";			
				LOG(TypeDefine.LL.V, "GetServerTimeTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetServerTimeTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(TypeDefine.LL.I, "GetServerTimeTask strResult=" + strResult);
				
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					String temp = strResult.split("\n")[2];
					tvSystemTime.setText( temp.split(" ")[0]  + " " + temp.split(" ")[2] ); 
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetWiFiInfoTask onPostExecute()", e);
			}
			
			if (needGetTimeZone)
				PelmetraLib.executeAsyncTask(new GetTimeZoneTask(), new Integer[]{ 0 });
			else
				showLoadingDialog(false);
		}
	}
	
	private class GetTimeSyncStatusTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... position)
		{
			try
			{
				String strUri = "http://" + o.URI + "/cgi-bin/guest/Time.cgi" + "?action=get_sync_status";			
				LOG(TypeDefine.LL.V, "GetTimeSyncStatusTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetTimeSyncStatusTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(TypeDefine.LL.I, "GetTimeSyncStatusTask strResult=" + strResult);
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					if(strResult.indexOf("syncing") > 0){
						waitForTimeSyncHandler.sendEmptyMessageDelayed(0, 2000);
					}else{
						PelmetraLib.executeAsyncTask(new GetServerTimeTask(), new Integer[]{ 0 });
					}
				}
				else
					showLoadingDialog(false);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetWiFiInfoTask onPostExecute()", e);
				showLoadingDialog(false);
			}
		}
	}

	private class GetNvrBoxFreeChTask extends AsyncTask<Integer, Integer, String>
	{
		boolean checkAddDeviceOk = false;
		@Override
		protected String doInBackground(Integer... position)
		{
			try
			{
				checkAddDeviceOk = (position[0] == 1);
				
				String strUri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi" + "?action=getFreeCH";
				LOG(TypeDefine.LL.V, "GetNvrBoxFreeChTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			}
			catch (Exception e){}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			String freeCh = "";
			LOG(TypeDefine.LL.I, "GetNvrBoxFreeChTask strResult=>" + strResult);
			try
			{
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					String[] stArray = strResult.split("\\n");
					if(stArray.length > 2) 
						freeCh = stArray[2];
					LOG(TypeDefine.LL.I, "GetNvrBoxFreeChTask freeCh="+freeCh+", strFreeCh="+strFreeCh);
					if(checkAddDeviceOk)
					{
						if (!freeCh.equals(strFreeCh))
						{
							PelmetraLib.showToast(mContext, R.string.DevAddOk);
							showWizardWebView(false);    
							showDeviceChBtn(freeCh);
							LiveViewMobile.NvrBoxFreeCh = freeCh; 
							return;
						}
					}
					else
						showDeviceChBtn(freeCh);
				}
			}
			catch (Exception e){}
			
			// Device not added yet (or request failed): poll again
			if(checkAddDeviceOk)
				WaitForAddDeviceOkHandler.sendEmptyMessageDelayed(0, 2000);
			else
				PelmetraLib.executeAsyncTask(new GetServerTimeTask(), new Integer[]{ 1 });
		}
	}
	
	String strFreeCh;
	
	private static int WiFiMode; // 0 for AP, 1 for ST
	private static String sApSSID, sApPassword, sStSSID, sStPassword;
	private class GetWiFiInfoTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... position)
		{
			try
			{
				String strUri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi" + "?action=getWiFiInfo";
				LOG(TypeDefine.LL.V, "GetWiFiInfoTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetWiFiInfoTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(TypeDefine.LL.I, "GetWiFiInfoTask strResult=" + strResult);
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					WiFiMode = (PelmetraLib.getCgiVal(strResult, "Network.WIFI.OPMode"+"=").equals("AP") ? 0 : 1);
					sApSSID = PelmetraLib.getCgiVal(strResult, "Network.WIFI.AP.SSID" +"=");
					sApPassword = PelmetraLib.getCgiVal(strResult, "Network.WIFI.AP.Password" +"=");
					sStSSID = PelmetraLib.getCgiVal(strResult, "Network.WIFI.ST.SSID" +"=");
					sStPassword = PelmetraLib.getCgiVal(strResult, "Network.WIFI.ST.Password" +"=");
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetWiFiInfoTask onPostExecute()", e);
			}
			
			showWiFiMode();
			PelmetraLib.executeAsyncTask(new GetNvrBoxFreeChTask(), new Integer[]{ 0 } );
		}
	}

	private class GetRecAudioTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... position)
		{
			try
			{
				String strUri = "http://" + o.URI + "/cgi-bin/user/Config.cgi"  + "?action=get&category=" + "NVR.Record.*";
				LOG(TypeDefine.LL.V, "GetRecAudioTask uri=" + strUri);
				return PelmetraLib.GetHttpResponse(strUri, o.LoginAuth, o);
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetManualRecTask doInBackground()", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			try
			{
				LOG(TypeDefine.LL.I, "GetRecAudioTask strResult=" + strResult);
				if (strResult != null && !PelmetraLib.isErrNoToast(strResult))
				{
					String sRecAudioEn = PelmetraLib.getCgiVal(strResult, "NVR.Record.CH1.Audio"+"=");
					LOG(TypeDefine.LL.I,"sRecAudioEn = "+sRecAudioEn);
					tbRecAudio.setChecked(sRecAudioEn.equals("ON"));
				}
			}
			catch (Exception e)
			{
				PelmetraLib.ELog(mContext, "GetRecAudioTask onPostExecute()", e);
			}
			
			PelmetraLib.executeAsyncTask(new GetWiFiInfoTask(), new Integer[]{0});
		}
	}
	
	Handler waitForTimeSyncHandler;
	Handler WaitForAddDeviceOkHandler;
	private int kDsStartMonth, kDsStartWeek, kDsStartDay, kDsStartHH, kDsStartMM;
	private int kDsEndMonth, kDsEndWeek, kDsEndDay, kDsEndHH, kDsEndMM;
	private int kDsAdjustHH, kDsAdjustMM;
	private int iDsStartMonth, iDsStartWeek, iDsStartDay, iDsStartHH, iDsStartMM;
	private int iDsEndMonth, iDsEndWeek, iDsEndDay, iDsEndHH, iDsEndMM;
	private int iDsAdjustHH, iDsAdjustMM;
}
