package push.lite.pelmetra.com;
import android.os.AsyncTask;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC
{
	private LiveViewMobile parent;
	private LiveOO o= new LiveOO();
	public boolean LoginOkFlag;
	public LiveJNILib mLiveLib;
	private int IPCamDeviceId= 0;
    public int CurrentCH= 8020;
    
    
	private class AutoUpgradeTask extends AsyncTask<Integer, Integer, String>
	{
		int iAutoUpgrade= 0;

		@Override
		protected String doInBackground(Integer... param) 
		{
	 		try
	 		{
				iAutoUpgrade= param[0];

	 			String uri= "";
	 			uri+= "http://" +o.URI+ "/cgi-bin/supervisor/";
				if (iAutoUpgrade == 1)
					uri+= "LastFirmware.cgi?action=upgrade";
				else
					uri+= "Firmware.cgi?action=auto_upgrade&command=upgrade_all";
				LOG(TypeDefine.LL.V, "AutoUpgradeTask uri="+ uri);
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception e) { return null; }
		}

		@Override
		protected void onPostExecute(String strResult) 
		{
			LOG(TypeDefine.LL.I, "AutoUpgradeTask onPostExecute => "+ strResult);
			if (strResult != null && PelmetraLib.isErrNoToast(strResult) == false)
			{
				PelmetraLib.showToast(parent, "("+o.Title+ ") "+ parent.getString(R.string.fwUpgrading));
				DeviceList.AutoUpgrading_UniqueId= o.uniqueId;
				o.IsAutoUpgrading= true;

				if (iAutoUpgrade == 1)
					DeviceList.ItemIsAutoUpgrading= true;
			}
			else
			{
				PelmetraLib.showToast(parent, R.string.upgradeFail);
			}

			finish();
		}
	}
    
	private class AddNewAccTask extends AsyncTask<String, Integer, String>
	{
		String strUsername= "";
		String strPassword= "";

		@Override
		protected String doInBackground(String... param) 
		{
	 		try
	 		{
		 		strUsername= param[0];
		 		strPassword= param[1];

		 		String uri= "";
	 			uri= "http://" +o.URI+ "/cgi-bin/supervisor/PwdGrp.cgi?action=add&user="+ strUsername+ "&pwd="+ strPassword+ "&grp=SUPERVISOR&lifetime=INFINITE";
		 		if (o.isEncryptAuthFlag)
		 			uri= "http://" +o.URI+ "/cgi-bin/supervisor/PwdGrp.cgi?action=add&user="+ PelmetraLib.UrlEncode(strUsername)+ "&pwd="+ PelmetraLib.UrlEncode(strPassword)+ "&grp=SUPERVISOR&lifetime=INFINITE";
	    		LOG(TypeDefine.LL.V, "AddNewAccTask user="+ strUsername);
	 			return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			}
			catch (Exception e) { return null; }
		}

		@Override
		protected void onPostExecute(String strResult) 
		{
			LOG(TypeDefine.LL.I, "AddNewAccTask onPostExecute => "+ strResult);
	    	if (strResult == null || PelmetraLib.isErrNoToast(strResult))
	    		nextDefaultAcc(false, true);
	    	else
	    		okDefaultAcc(strUsername, strPassword);
		}
	}
    
	private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... param) 
		{
			try 
			{
				String uriAPI= "https://payment.cloud.example/cgi-bin/pay.cgi?action=get_device_account&account_id="+ PelmetraLib.pref_cloud_username;
				uriAPI+= "&password="+ PelmetraLib.pref_cloud_password;
				uriAPI+= "&UUID="+ o.co.uuid;
				LOG(TypeDefine.LL.V, "CloudGetDevAccTask UUID="+ o.co.uuid);
				return PelmetraLib.GetHttpsResponse(uriAPI);
				
			}
			catch (Exception e) { PelmetraLib.ELog(parent, "CloudGetDevAccTask doInBackground()", e); return null; }
		}

		@Override
		protected void onPostExecute(String strResult) 
		{
			try
			{
				// only the status line is logged, the reply carries the device password
				LOG(TypeDefine.LL.I, "CloudGetDevAccTask strResult= "+ (strResult == null ? null : strResult.split("\n")[0]));

				if (strResult != null)
				{
					String[] parts= strResult.split("\n");
					if (parts[0].equals("0"))
					{
						o.Username= PelmetraLib.getCgiVal(strResult, "user_name=");
						o.Password= PelmetraLib.getCgiVal(strResult, "user_password=");
			    		o.LoginAuth= Base64Coder.encodeString(o.Username+ ":"+ o.Password);
						BeginLogin();
						return;
					}
					else if (parts[0].equals("-15"))
					{
						PelmetraLib.showToast(parent, R.string.errNotFindDev);
						finish();
						return;
					}
					else if (parts[0].equals("-16"))
					{
						PelmetraLib.showToast(parent, R.string.errCurrNotShare);
						finish();
						return;
					}
				}
			}
			catch (Exception e) { PelmetraLib.ELog(parent, "CloudGetDevAccTask onPostExecute()", e); }
			PelmetraLib.showToast(parent, R.string.errHttp401);
			finish();
		}
	}
    
    
    private class SetPtzCmdTask extends AsyncTask<Integer, Integer, String>
    {
    	int cmdId= 0;

		@Override
		protected String doInBackground(Integer... param) 
		{
	 		try
	 		{
	    		if (o.GuestFlag)
	    			return "GUEST";
	    		
	    		cmdId= param[0];
	    		String mStrUri= "http://" +o.URI+ "/cgi-bin/user/Serial.cgi?action=write";
	
	    		// devices with PTZ.cgi get the command sent as is
	    		if (o.IsSupportPTZCgi && 
	    			((cmdId >= 0 && cmdId <= 3) || 
	    			(cmdId >= 8 && cmdId <= 29))
	    		)
	    		{
					String uri= "";
					uri+= "http://" +o.URI+ "/cgi-bin/user/PTZ.cgi?action=";

					if (cmdId == 0)
						uri+= "zoom_in";
					else if (cmdId == 1)
						uri+= "zoom_out";
					else if (cmdId == 2)
						uri+= "focus_in";
					else if (cmdId == 3)
						uri+= "focus_out";
					else if (cmdId == 8) // goto preset 1
						uri+= "goto_preset&num=1";
					else if (cmdId == 9) // goto preset 2
						uri+= "goto_preset&num=2";
					else if (cmdId == 10) // goto preset 3
						uri+= "goto_preset&num=3";
					else if (cmdId == 11) // goto preset 4
						uri+= "goto_preset&num=4";
					else if (cmdId == 12) // goto preset 5
						uri+= "goto_preset&num=5";
					else if (cmdId == 13) // goto preset 6
						uri+= "goto_preset&num=6";
					else if (cmdId == 14) // set preset 1
						uri+= "set_preset&num=1";
					else if (cmdId == 15) // set preset 2
						uri+= "set_preset&num=2";
					else if (cmdId == 16) // set preset 3
						uri+= "set_preset&num=3";
					else if (cmdId == 17) // set preset 4
						uri+= "set_preset&num=4";
					else if (cmdId == 18) // set preset 5
						uri+= "set_preset&num=5";
					else if (cmdId == 19) // set preset 6
						uri+= "set_preset&num=6";
					else if (cmdId == 26) // up
						uri+= "up&speed_x=120&speed_y=120";
					else if (cmdId == 27) // down
						uri+= "down&speed_x=120&speed_y=120";
					else if (cmdId == 24) // left
						uri+= "left&speed_x=120&speed_y=120";
					else if (cmdId == 25) // right
						uri+= "right&speed_x=120&speed_y=120";
					else if (cmdId == 20) // up left
						uri+= "up_left&speed_x=120&speed_y=120";
					else if (cmdId == 21) // up right
						uri+= "up_right&speed_x=120&speed_y=120";
					else if (cmdId == 22) // down left
						uri+= "down_left&speed_x=120&speed_y=120";
					else if (cmdId == 23) // down right
						uri+= "down_right&speed_x=120&speed_y=120";
					else if (cmdId == 28) // stop
						uri+= "stop";
					else if (cmdId == 29) // auto pan
						uri+= "auto_pan";

					uri+= "&channel="+CurrentCH;
					
					mStrUri= uri; 
					
					LOG(TypeDefine.LL.D, "SetPtzCmdTask cmdId="+ cmdId+ ", uriAPI="+ mStrUri);
					return PelmetraLib.GetHttpResponse(mStrUri, o.LoginAuth, o);
				}

	    		LiveCapOO myCap= o.myChannelCap[CurrentCH-1];

	            String myPTZProtocol= "NORMAL";
	            int myPTZAddressID= 1;

	    		// 當支援datachannel時，判斷是否走datachannel、使用Turbo功能
	    		boolean bHybrid_Profile_TurboAble= false;
	    		if ((o.IsHybrid && o.myDvrDCCS[CurrentCH-1]) || myCap.isCapFun_Profile) 
	    		{
	    			bHybrid_Profile_TurboAble= true;
	    		}
    			
				
	        	if (o.IsIPCam || o.IsGoNvr)
	        	{
	        		if (o.IsGoNvr)
	        		{
	    	            try
	    	            {
							myPTZProtocol= o.myDvrProtocol[CurrentCH-1];			// pelco-p/d
							myPTZAddressID= o.myDvrDeviceId[CurrentCH-1];
						}
	    	            catch (Exception e) {}
	        		}
	        		else
	        		{
	        			myPTZAddressID= IPCamDeviceId;
	        		}

	                if (o.IsVideoServer)
		              	mStrUri+= "&device=SLAVE&channel=1";
		           	else
		            	mStrUri+= "&device=MASTER";
	                
	    			if (bHybrid_Profile_TurboAble && cmdId >= 20 && cmdId <= 28)
	            		mStrUri+= "&data=" + PelmetraLib.getPtzCmdStr(cmdId, myPTZAddressID, "TVI") + "%20";
	        		else
	            		mStrUri+= "&data=" + PelmetraLib.getPtzCmdStr(cmdId, myPTZAddressID, myPTZProtocol) + "%20";
	            	
	            	if (mLiveLib.profileIndex > 0)
	    	    		o.IpcamProfileUse= mLiveLib.profileIndex;
	            	
	            	if (o.IsGoNvr)
	            		mStrUri+= PelmetraLib.getNvrRedirectPath(o, CurrentCH);
	            	else if (o.IsIpcamProfile)
	            		mStrUri+= "&profile="+ o.IpcamProfileUse;
	        	}
	        	else
	        	{
	        		myPTZProtocol= "NORMAL";
	        		try
	        		{
	        			myPTZProtocol= o.myDvrProtocol[CurrentCH-1];			// pelco-p/d
	        			myPTZAddressID= o.myDvrDeviceId[CurrentCH-1];

	        			// the command data is only added once the channel settings are read
	        			try
	        			{
	        				String backup_PelmetraLib_pref_turbo_step= PelmetraLib.pref_turbo_step;
	        				if (o.myDvrDCCS[CurrentCH-1])
	    		    			PelmetraLib.pref_turbo_step= "1";
	    		    		mStrUri+= "&device=SLAVE&channel="+CurrentCH+"&data=";
	        				if (o.IsHybrid && o.myDvrDCCS[CurrentCH-1] && cmdId >= 20 && cmdId <= 27)
	    		    			mStrUri+= PelmetraLib.getPtzCmdStr(cmdId, myPTZAddressID, "TVI") + "%20";
	        				else
	        					mStrUri+= PelmetraLib.getPtzCmdStr(cmdId, myPTZAddressID, myPTZProtocol) + "%20";
		    	    		if (o.myDvrDCCS[CurrentCH-1])
		    		    		PelmetraLib.pref_turbo_step= backup_PelmetraLib_pref_turbo_step;
	        			}
			            catch (Exception e) {}
	        		}
		            catch (Exception e) {}
	        	}

            	// pelco / samsung protocols
            	if (myPTZProtocol.equals("P-D") || myPTZProtocol.equals("P-P") || myPTZProtocol.equals("S-E") || myPTZProtocol.equals("S-T"))
            	{
            		if (myPTZProtocol.equals("S-E") || myPTZProtocol.equals("S-T"))
            			mStrUri= mStrUri.replace("action=write", "action=bypass");
            		else
            		{
            			// goto preset commands get no stop data
            			if (cmdId < 8 || cmdId > 13)
            				mStrUri+= "&data2="+ PelmetraLib.getPtzCmdStr(28, myPTZAddressID, myPTZProtocol);
            		}

	            	if (cmdId == 0 || cmdId == 1 || cmdId == 2 || cmdId == 3 || 
	            		cmdId == 24 || cmdId == 25 || cmdId == 26 || cmdId == 27)
	            	{
	            		runStopPelcoCmdQuick();
	            	}
            	}
            	else if (o.IsHybrid && !o.myDvrDCCS[CurrentCH-1])
            	{
	            	if (cmdId == 0 || cmdId == 1 || cmdId == 2 || cmdId == 3 || 
	        			cmdId == 24 || cmdId == 25 || cmdId == 26 || cmdId == 27)
	            	{
	            		// the stop command is sent separately when no profile support
	            		if (!bHybrid_Profile_TurboAble)
	            		{
	            			if (myCap.isVendorOnvif && myPTZProtocol.equals("NORMAL"))
	            			{
	            				if (cmdId == 0 || cmdId == 1) // zoom
		            				runStopCommandTask();
	            			}
	            			else
		            			runStopCmdHybridPtz(); 
	            		}
	            	}
            	}

	    		
	    		if (parent.ePTZ_On)
	    			mStrUri+= "&eptz="+ getEPTZSource();

	    		// onvif cameras get these commands through PTZ.cgi instead
				if (myCap.isVendorOnvif && myPTZProtocol.equals("NORMAL"))
				{
					if ((cmdId >= 8 && cmdId <= 13) 	||
						(cmdId >= 0 && cmdId <= 3)		||	// zoom / focus
						(cmdId >= 20 && cmdId <= 28)		// move / stop
					)
					{
						String uri= "http://" +o.URI+ "/cgi-bin/user/PTZ.cgi?action=";
						
						if (cmdId >= 8 && cmdId <= 13)
						{
							int presetID= cmdId - 7;
							uri+= "goto_preset&num=" + presetID;
						}
						else if (cmdId == 2) // focus in
							uri+= "focus_in";
						else if (cmdId == 3) // focus out
							uri+= "focus_out";
						else if (cmdId == 0) // zoom in
							uri+= "zoom_in";
						else if (cmdId == 1) // zoom out
							uri+= "zoom_out";
						else if (cmdId == 28) // stop
							uri+= "stop";
						else if (cmdId == 20) // up left
							uri+= "up_left&speed_x=120&speed_y=120";
						else if (cmdId == 21) // up right
							uri+= "up_right&speed_x=120&speed_y=120";
						else if (cmdId == 22) // down left
							uri+= "down_left&speed_x=120&speed_y=120";
						else if (cmdId == 23) // down right
							uri+= "down_right&speed_x=120&speed_y=120";
						else if (cmdId == 24) // left
							uri+= "left&speed_x=120";
						else if (cmdId == 25) // right
							uri+= "right&speed_x=120";
						else if (cmdId == 26) // up
							uri+= "up&speed_y=120";
						else if (cmdId == 27) // down
							uri+= "down&speed_y=120";

						uri+= "&channel="+CurrentCH;
						
						mStrUri= uri;
					}
				}
	    		

	    		LOG(TypeDefine.LL.D, "o.IsGoNvr="+ o.IsGoNvr+ ", o.IsDVR="+ o.IsDVR+ ", protocol="+ myPTZProtocol);
	    		LOG(TypeDefine.LL.D, "SetPtzCmdTask cmdId="+ cmdId+ ", uriAPI="+ mStrUri);

				String ret= PelmetraLib.GetHttpResponse(mStrUri, o.LoginAuth, o);
				return ret;
			}
	    	catch (Exception e) { return "GUEST"; }
		}

		@Override
		protected void onPostExecute(String strResult) 
		{
			if (LoginOkFlag == false)
			{
				LOG(TypeDefine.LL.W, "SetPtzCmdTask onPostExecute() but login NOT!");
				return;
			}

			LOG(TypeDefine.LL.I, "SetPtzCmdTask strResult="+ strResult);

			if (strResult != null && strResult.toUpperCase().contains("OK"))
			{
				if (!PelmetraLib.isErr(parent, strResult) && cmdId >= 14 && cmdId <= 19)
				{
					PelmetraLib.showToast(parent, R.string.setPresetOk);
					if (cmdId == 14) o.CanGoPreset1= true;
					else if (cmdId == 15) o.CanGoPreset2= true;
					else if (cmdId == 16) o.CanGoPreset3= true;
					else if (cmdId == 17) o.CanGoPreset4= true;
					else if (cmdId == 18) o.CanGoPreset5= true;
					else if (cmdId == 19) o.CanGoPreset6= true;
				}
			}
			else if (strResult != null && strResult.equals("GUEST"))
				LoginErrorHandle(R.string.errCommand, parent.getString(R.string.errInvalidUserLevel));
			else
			{
				if (o.iCGIRetCode == 403)
					PelmetraLib.toastShow(parent, parent.getString(R.string.errInvalidUserLevel), 1);
				else
					PelmetraLib.showToastHttpErr(parent, o);
			}

		}
    }
}
