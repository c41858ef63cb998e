package push.lite.pelmetra.com;
import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressWarnings("deprecation")
public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC
{
	private LiveViewMobile parent;
	private Context mContext;
	private LiveOO o = new LiveOO();
	
	private String HA_Path;
	private String HA_Version;
	private DeviceTask deviceTask; 	
	
	public boolean LoginOkFlag = false;	

	private boolean EverLoginOkFlag = false;
	
	private boolean IsNoCapInfoFlag = false;
	
	private String myPID = "";		
	
	private class StatusTask extends AsyncTask<Integer, Integer, String> 
	{		
		@Override
		protected String doInBackground(Integer... channo)	
		{ 
			try
			{
				StringBuilder uri = new StringBuilder();			
				uri.append("http://").append(o.URI).append("/cgi-bin/nobody/Status.cgi?action=get");
				
				LOG(LL.V, "StatusTask uri=" + uri.toString());
				return PelmetraLib.GetHttpResponse(uri.toString(), o.LoginAuth, o);
			}
			catch(Exception e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) 
		{
			LOG(LL.I, "StatusTask strResult=" + strResult);
			if(strResult != null)
			{
				String LEDAuto = PelmetraLib.getCgiValWithDefault(strResult, "LEDAuto=", "OFF");
				o.myLEDAuto = LEDAuto.equals("ON");
			
				String ALARM = PelmetraLib.getCgiValWithDefault(strResult, "AlarmOut=", "OFF");
				o.myAlarmOutOn  = ALARM.equals("ON");
				
				String DPTZ = PelmetraLib.getCgiVal(strResult, (o.IsIpcamProfile ? "DigitalPTZ_" + o.IpcamProfileUse + "=" : "DPTZ="));
				if(!DPTZ.equals(""))	o.myPtzDPTZOn = DPTZ.equals("ON") && !o.GuestFlag;
				
				LOG(LL.D, "o.IsIpcamProfile=" + o.IsIpcamProfile + "  ProfileUse=" + o.IpcamProfileUse);
				LOG(LL.D, "o.myPtzDPTZOn=" + o.myPtzDPTZOn);
			}
		}
	}
	
	private class UnZipTask extends AsyncTask<String, Integer, String>
	{
		protected String doInBackground(String... params)
		{
			try
			{				
				String path = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId=" + o.uniqueId) + "/" + HA_Version;
				String zipFileString = path + HA_Path;
				String outPathString = path + "/";
				
	            LOG(LL.V, "zipFileString: "+zipFileString);
	            LOG(LL.V, "outPathString: "+outPathString);
				
				// canonical form of the output folder, entries must stay inside it
				String outCanonicalPath = new File(outPathString).getCanonicalPath() + File.separator;
				
				FileInputStream fInput = new FileInputStream(zipFileString);
				ZipInputStream zipInput = new ZipInputStream(new BufferedInputStream(fInput));
				ZipEntry zipEntry = null;
	            
				while ((zipEntry = zipInput.getNextEntry()) != null)
	            { 
	                LOG(LL.V, " ----- ");
	                LOG(LL.V, "Zip Entry: "+zipEntry.toString());
	                
	                String strEntry = zipEntry.getName(); 
	                LOG(LL.V, outPathString + strEntry);
	                
	                File entry = new File(outPathString + strEntry);
	                
	                if(entry.getCanonicalPath().startsWith(outCanonicalPath))
	                {
		                if(entry.exists())
		                {
		                	LOG(LL.V, "Already exist! Skip");
		                	continue;
		                }
		                
		                if (zipEntry.isDirectory())
		                {
		                    LOG(LL.V, "make dir: "+entry.getPath());
		                    entry.mkdirs();
		                    continue;
		                }
		                else 
		                {
		                    LOG(LL.V, "unzip: "+entry.getPath());
		                    
		                	byte[] buffer = new byte[4096];   
		                    int count = 0; 
		
		                    FileOutputStream fOutput = new FileOutputStream(entry);
		                    BufferedOutputStream bufOutput = new BufferedOutputStream(fOutput, buffer.length); 
		
		                    while ((count = zipInput.read(buffer, 0, buffer.length)) != -1)
		                    {
		                        bufOutput.write(buffer, 0, count);
		                    }
		                    
		                    bufOutput.flush();
		                    bufOutput.close();
		                }
	                }
	            }
				
				zipInput.close();

                LOG(LL.V, " ------------ ");
                LOG(LL.V, " - Finished - ");
                
                // try delete the ha zip
                File f = new File(zipFileString);
                if(f.isFile())
                {
                	f.delete();
                	LOG(LL.I, " -- deleted -- ");
                }
                
                return "Un ZIP OK";
			}
			catch (Exception e)
			{
	            e.printStackTrace();
	            LOG(LL.E, "UnZipTask() e=" + e.toString());
			}
			
			return null;
		}
		
		protected void onPostExecute(String strResult) 
		{
			if(strResult == null)	parent.loadingDialog.setMessage("Download HA data... Failed!");
			
			// next, getCapOk() ! 
			getCapOk();			
		}
	}
	
	private class DeviceTask extends AsyncTask<Integer, Integer, String> 
	{		
		@Override
		protected String doInBackground(Integer... channo)	
		{ 
			try
			{
				StringBuilder uri = new StringBuilder();			
				uri.append("http://").append(o.URI).append("/cgi-bin/user/Config.cgi?action=get&category=DVR.Device.*");
				
				LOG(LL.V, "DeviceTask uri=" + uri.toString());
				return PelmetraLib.GetHttpResponse(uri.toString(), o.LoginAuth, o);
			}
			catch(Exception e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) 
		{
			if(EverLoginOkFlag && !LoginOkFlag)
			{
				LOG(LL.W, "DeviceTask onPostExecute() but login NOT!");
				return;
			}
			
			LOG(LL.I, "DeviceTask strResult=" + strResult);
			if(strResult != null)
			{
				o.myDvrDevType = new String[o.VideoChNum];
				o.myDvrPtzFlag = new boolean[o.VideoChNum];
				o.myDvrDeviceId = new int[o.VideoChNum];
				o.myDvrProtocol = new String[o.VideoChNum];
				o.myPtzPan = new boolean[o.VideoChNum];
				o.myPtzTilt = new boolean[o.VideoChNum];
				o.myPtzZoom = new boolean[o.VideoChNum];
				o.myPtzFocus = new boolean[o.VideoChNum];
				o.myPtzAutoTrack = new boolean[o.VideoChNum];
				o.myPtzPreset = new boolean[o.VideoChNum];
				o.IsDVR_Solo = PelmetraLib.isDvrSolo(myPID);
				if(o.IsDVR_Solo)  
					o.VideoFormat = "mpeg4"; 			// force to mpeg4 
				o.IsDVR_OSD = PelmetraLib.isDvrOsd(myPID); 
				
				for(int i=0;i<o.VideoChNum;i++)
				{
					String dt = PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".DeviceType=", "CAMERA");
					o.myDvrDevType[i] = dt;
					if(o.IsDVR_Solo || o.IsDVR_OSD || o.IsOldMpeg4Dvr)
						o.myPtzPreset[i] = o.myPtzAutoTrack[i] = o.myPtzFocus[i] = o.myPtzZoom[i] = o.myPtzTilt[i] = o.myPtzPan[i] = o.myDvrPtzFlag[i] = !dt.equals("CAMERA");
					
					String id = PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".ID=", "0");
					try
					{
						o.myDvrDeviceId[i] = Integer.parseInt(id);
					}
					catch(Exception e) 
					{
						o.myDvrDeviceId[i] = 0;
					}
					
					String protocol = PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".Protocol=", "NORMAL");					
					o.myDvrProtocol[i] = getProtocol(protocol, dt);
				}
				
				// next, gotoLive() ! 
				gotoLive();
			}
			else	// next, gotoLive() ! 
			{
				gotoLive();
			}
		}
	}
	
	private class MachineTask extends AsyncTask<Integer, Integer, String> 
	{		
		@Override
		protected String doInBackground(Integer... channo)	
		{ 
			try
			{
				StringBuilder uri = new StringBuilder();			
				uri.append("http://").append(o.URI).append("/cgi-bin/nobody/Machine.cgi?action=get_capability");
				
				LOG(LL.V, "MachineTask uri=" + uri.toString());
				return PelmetraLib.GetHttpResponse(uri.toString(), o.LoginAuth, o);
			}
			catch(Exception e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) 
		{
			if(EverLoginOkFlag && !LoginOkFlag)
			{
				LOG(LL.W, "MachineTask onPostExecute() but login NOT!");
				return;
			}
			
			LOG(LL.I, "MachineTask strResult=>" + strResult);
			if(strResult != null)
			{				
				o.VideoFormat = PelmetraLib.getCgiValWithDefault(strResult, "Video.Format.Default=", o.VideoFormat).toLowerCase(Locale.getDefault());
				if(o.VideoFormat.equals("h.264"))	o.VideoFormat = "h264";
				
				try 
				{
					o.VideoChNum = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Video.Input.Num=", "4"), 10);
					o.Is4CH = o.Is4CH && o.VideoChNum == 4;
				} 
				catch (Exception e) 
				{
					o.VideoChNum = 4;
				}
				
				try 
				{
					o.AudioChNum = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Audio.Input.Num=", "0"), 10);
				}
				catch (Exception e)
				{
					o.AudioChNum = 0;
				}
				if(o.AudioChNum == 0)
					o.AudioChNum = PelmetraLib.getOldDvrAudioCH(myPID);
				
				o.IsDVR = PelmetraLib.getCgiValWithDefault(strResult, "Product.Type=", "DVR").equals("DVR");
				
				if(IsNoCapInfoFlag)
				{
					if(o.IsDVR)
					{
						if(o.GuestFlag)
							gotoLive();
						else
						{
							deviceTask = new DeviceTask();
							PelmetraLib.executeAsyncTask(deviceTask, 0);
						}
					}
					else
					{
						o.IsCamPTZ = PelmetraLib.isIpCamPtzDevice(myPID);
						if(o.IsCamPTZ)
						{
							o.myPtzAutoPan[0] = o.myPtzPan[0] = o.myPtzTilt[0] = o.myPtzZoom[0] = o.myPtzFocus[0] = o.myPtzAutoTrack[0] = o.myPtzPreset[0] = true;
						}
						
						// next, gotoLive() ! 
						gotoLive();
					}
				}
				else	// next, getCapOk() !
					getCapOk();
			}
			else
			{
				if(!EverLoginOkFlag || !LoginOkFlag)
					PelmetraLib.showToast(parent, R.string.loginFail);
			}
		}
	}
	
	private class CifTask extends AsyncTask<String, Integer, String> 
	{		
		@Override
		protected String doInBackground(String... params)	
		{ 
			String res = "CIF";
			try
			{
				int posCIF = params[0].indexOf("CIF");
				if(posCIF == -1)	res = "QVGA";
				
				String fmt = params[1];
				if(fmt.equals("MPEG4"))	fmt = "Mpeg4";
				else if(fmt.equals("h.264") || fmt.equals("h264"))	fmt = "H264";
				
				StringBuilder uri = new StringBuilder();			
				uri.append("http://").append(o.URI).append("/cgi-bin/user/Config.cgi?action=set&Video.I0.");
				uri.append(fmt).append(".Resolution=").append(res); 
				
				return PelmetraLib.GetHttpResponse(uri.toString(), o.LoginAuth, o);
			}
			catch(Exception e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) 
		{
			LOG(LL.V, "CifTask onPostExecute strResult=" + strResult);
		}
	}
	
	boolean NewDoorFlag = false;
	
	private class GetChannelTitleTask extends AsyncTask<Integer, Integer, String> 
	{		
		@Override
		protected String doInBackground(Integer... channo)	
		{
			if(o.GuestFlag)
				return null;
			
			StringBuilder uriAPI = new StringBuilder();
			uriAPI.append("http://").append(o.URI).append("/cgi-bin/user/Config.cgi?action=get&category=DVR.Camera.*,NVR.Camera.*,Video.SourceType.*");
			LOG(LL.V, "GetChannelTitleTask uriAPI=>" + uriAPI.toString());
			return PelmetraLib.GetHttpResponse(uriAPI.toString(), o.LoginAuth, o);
		}
		
		@Override
		protected void onPostExecute(String strResult) 
		{
			LOG(LL.I, "GetChannelTitleTask strResult=>" + strResult);
			
			if(EverLoginOkFlag && !LoginOkFlag)
			{
				LOG(LL.W, "GetChannelTitleTask onPostExecute() but login NOT!");
				return;
			}
			
			if(strResult != null && !PelmetraLib.isErrNoToast(strResult))
			{
				o.ChannelTitle = new String[o.VideoChNum + 1];
				for(int i=1;i<=o.VideoChNum;i++)
				{
					o.ChannelTitle[i] = PelmetraLib.getCgiVal(strResult, "DVR.Camera.CH" + (i) + ".Title=");
					if(o.myChannelCap != null)
					{
						LiveCapOO chInfo = o.myChannelCap[i-1];
						chInfo.SourceType = PelmetraLib.getCgiValWithDefault(strResult, "Video.SourceType.CH" + (i) + "=", "");
						chInfo.Vendor = PelmetraLib.getCgiValWithDefault(strResult, "NVR.Camera.CH" + (i) + ".Vendor=", "");
						chInfo.isVendorPELMETRA = chInfo.SourceType.equals("IP") && chInfo.Vendor.equals("PELMETRA");
						chInfo.isVendorOnvif = chInfo.SourceType.equals("IP") && chInfo.Vendor.equals("ONVIF");						
					}
				}
				
				parent.showChTitle();
				PelmetraLib.updateChannelTitlePref(mContext, o);
			}
			
			// overhead door info is fetched only for independent super users, not on NVR boxes
			if(NewDoorFlag && o.IsIndep && o.SuperFlag && !o.IsNvrBox)
			{
				parent.doorCGIFlag = true;
				GetOverheadDoorTask dt = new GetOverheadDoorTask();	
				PelmetraLib.executeAsyncTask(dt, 0);				
			}
			else				// next, afterGotLoginInfo() !
				afterGotLoginInfo();
		}
	}
	
	private class VerifyPasswordTask extends AsyncTask<String, Integer, String> 
	{		
		String strUsername = "";
		String strPassword = "";
		
		@Override
		protected String doInBackground(String... arg0) 
		{
			try
			{
				// arg0: strUsername, strPassword
				strUsername = arg0[0];
				strPassword = arg0[1];
				String strAccString = strUsername + ":" + strPassword;
				String strAccBase64 = Base64Coder.encodeString(strAccString);

				StringBuilder uri = new StringBuilder();
				uri.append("http://").append(o.URI).append("/cgi-bin/nobody/VerifyCode.cgi?account=").
				append(strAccBase64).append("&login=quick");

				// the account part carries the credentials, keep it out of the log
				LOG(LL.V, "GetAccountListTask uri=http://" + o.URI + "/cgi-bin/nobody/VerifyCode.cgi?account=***&login=quick");
				return PelmetraLib.GetHttpResponse(uri.toString(), null, null);
			}
			catch(Exception e) {}
			return null;
		}
		
		@Override
		protected void onPostExecute(String strResult) 
		{			
			LOG(LL.I, "VerifyPasswordTask onPostExecute => " + strResult);
			
			if(strResult != null && !PelmetraLib.isErrNoToast(strResult))
			{
				// password ok
				okDefaultAcc(strUsername, strPassword);
			}
			else
			{
				// try next acc
				nextDefaultAcc(false, true);
			}
		}
	}
}
