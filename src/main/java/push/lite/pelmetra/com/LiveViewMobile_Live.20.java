package push.lite.pelmetra.com;
import android.os.AsyncTask;
import java.util.Locale;

/**
 * Issues live-view commands and capability queries to the device at o.URI, and turns NVR
 * capability replies into the button bar and feature flags shown by parent.
 */
public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC {
	
	private LiveViewMobile parent;
	private LiveOO o = new LiveOO();

	public boolean NVR_SingleCHFlag = false;
	public int CurrentCH = 8020;
	public int newCurrentCH = 8020;
	public boolean LoginOkFlag;
	private boolean EverLoginOkFlag;
	
	private GetNvrPresetTask getNvrPresetTask;
	private GetNvrStatusTask getNvrStatusTask;
	
	private class SetShutterLevelTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
			int level = params[0];
			String uri = "http://" + o.URI + "/cgi-bin/user/Serial.cgi?action=write";
        	String uriAPI = uri + "&device=MASTER&data=" + PelmetraLib.getShutterCmdStr(level);
        	if (o.IsGoNvr) {
        		uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
        	}
			LOG(TypeDefine.LL.V, "SetShutterLevelTask level=" + level + ", uriAPI=" + uriAPI);
        	return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		
        @Override
        protected void onPostExecute(String result) {
        	// A reply containing "-86\n" gets its own alert. Any other non-null reply goes through
        	// PelmetraLib.isErr, and a null reply is ignored.
        	if ((result != null) && (result.indexOf("-86\n") != -1)) {
        		PelmetraLib.showAlertDialogOK(parent, R.string.alert, R.string.func_no_push_on);
        	} else if (result != null) {
        		if (PelmetraLib.isErr(parent, result)) {
        			return;
        		}
        	}
        }
	}
	
	private class SetEZumCGITask extends AsyncTask<String, Integer, String> {
		
		@Override
        protected String doInBackground(String... params) {
			try {
				String uriAPI = "http://" + o.URI + "/cgi-bin/supervisor/DVR.cgi?action=ezum&" + params[0];
				LOG(TypeDefine.LL.V, "uriAPI=" + uriAPI);
				return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}
		
        @Override
        protected void onPostExecute(String result) {
			LOG(TypeDefine.LL.I, "strResult=" + result);
        }
	}

	private class SetRecordTask extends AsyncTask<Integer, Integer, String> {
		@Override
        protected String doInBackground(Integer... params) {
        	int on = params[0];
        	String strOnOff = (on==1) ? "ON" : "OFF";
        	String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";
			// Record.Enable is always sent as ON. Only the manual flag follows the argument: 1
			// gives ON, and any other value gives OFF.
			String uriAPI = uri + "&Camera.Record.Enable=ON" + "&Camera.Record.Manual.Enable=" + strOnOff;
			if (o.IsGoNvr) {
        		uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
        	}
        	return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
        @Override
        protected void onPostExecute(String result) {
        }
	}
	
	private class SetDvrChTask extends AsyncTask<Integer, Integer, String> {
		String setCmdStr = "";
		@Override
        protected String doInBackground(Integer... params) {
			// A guest sends no request. The marker string is picked up in onPostExecute to show
			// the user-level error.
			if (o.GuestFlag) return "GUEST";
			
			int ch = params[0];
			// channel ids may carry an 8000 offset
			if (ch >= PelmetraLib.DVR_COM.length) {
				ch -= 8000;
			}
			// Only 1 up to DVR_COM.length-1 is accepted, so slot 0 is never sent. For example,
			// 8003 becomes 3. Anything else returns "" without a request.
			if ((ch >= 1) && (ch<PelmetraLib.DVR_COM.length)) {
				String cmd = PelmetraLib.DVR_COM[ch];
				// The command is framed by URL-encoded spaces, giving "02 <cmd> 00" on the wire.
				cmd = "02%20" + cmd + "%2000";
				String uri = "http://" + o.URI + "/cgi-bin/user/Serial.cgi?action=write&device=MASTER&data=";
				uri = uri + cmd;
				LOG(TypeDefine.LL.V, uri );
				setCmdStr = "Set " + PelmetraLib.DVR_COM_STR[ch];
				return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
			} else {
				return "";
			}
		}
		
        @Override
        protected void onPostExecute(String result) {
        	// Success is judged from the static PelmetraLib.iResponseStatusCode, not from the
        	// returned string.
        	if(PelmetraLib.iResponseStatusCode == 200)
    		{
    			if(PelmetraLib.isErr(parent, result))
    				return;	
    			
    			LOG(TypeDefine.LL.V, setCmdStr + " OK.");
    		} 
        	else 
        	{
    			if (result!=null && result.equals("GUEST"))
					LoginErrorHandle(R.string.errCommand, parent.getString(R.string.errInvalidUserLevel));
    			else 
    				PelmetraLib.showToastHttpErr(parent, o);
        	}
        	
        }
	}
	
	class DvrCapabilityTask extends AsyncTask<Integer, Integer, String> {
		int ch = 1;

		@Override
		protected String doInBackground(Integer... params) {
			try {
				ch = params[0];
				String authStr = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="+ch+"&ezum=yes";
				LOG(TypeDefine.LL.V, "DvrCapabilityTask uri="+authStr);
				return PelmetraLib.GetHttpResponse(authStr, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "DvrCapabilityTask strResult===>" + strResult + "<======");

			if (strResult!=null && !strResult.equals("")) {
				//parse capability
				String eZumParam = PelmetraLib.getEZumString(strResult, ch);
				// Channels are 1-based and the arrays 0-based, so channel 1 fills slot 0. ch must
				// be at least 1.
				o.myEZum[ch-1] = eZumParam;
				o.myEZumOrg[ch-1] = eZumParam;
				
				// newCurrentCH is the channel being switched to. A reply for any other channel
				// only rechecks its buttons.
				if ((ch == newCurrentCH) && parent.PtzControlShowFlag) {
					parent.UpdateDvrPtzBtns(ch);
				} else {
					parent.checkPtzControlBtns(ch);
				}
			}
		}
	}
	
	
	
	
	class NvrCapabilityTask extends AsyncTask<Integer, Integer, String> {
		int ch = 1;
		@Override
		protected String doInBackground(Integer... params) {
			try {				
				// The argument is ignored. The channel is captured here so onPostExecute can tell
				// whether the user moved on before the reply arrived.
				ch = o.NvrSingleCh;
				String authStr = "http://" + o.URI +"/cgi-bin/nobody/Capability.cgi?action=get&remote=2&operate=redirect&nvr_channel="+ch;
				LOG(TypeDefine.LL.V, "NvrCapabilityTask uri="+authStr);
				return PelmetraLib.GetHttpResponse(authStr, o.LoginAuth, o);
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult) {
			
			// Before the first successful login, results are still applied. Once login has
			// succeeded and then been lost, late replies are dropped.
			if (EverLoginOkFlag && !LoginOkFlag) {
				LOG(TypeDefine.LL.W, "NvrCapabilityTask onPostExecute() but login NOT!");
				return;
			}
    
			LOG(TypeDefine.LL.I, "NvrCapabilityTask strResult===>" + strResult + "<======");
			
			// Stale reply guard: it is discarded if the NVR channel changed or single-channel mode
			// ended while the request was running.
			if ((ch != o.NvrSingleCh)|| !NVR_SingleCHFlag) {
				LOG(TypeDefine.LL.W, "NvrCapabilityTask ignore because channel change from " + ch + " to " + o.NvrSingleCh + "  single="+NVR_SingleCHFlag);
				return;
			}

			// An empty reply clears the button bar and starts neither the preset nor the status
			// task.
			if (strResult == null || strResult.equals("")) {
				o.BBarBtnDispArr = null;
				parent.setNvrPtzControlBtns(o, ch);
			} else {
				// The trailing newline makes the last key=value line end the same way as the
				// others.
				strResult = strResult + "\n";
				
				String videoFormat = PelmetraLib.getCgiVal(strResult, "Capability.Video.MobileFormat=");				
				if (videoFormat != null && !videoFormat.equals("")) {
					o.IsMobileFormat = true;
					o.VideoFormat = videoFormat.toLowerCase(Locale.getDefault());
				}
				// This runs even without MobileFormat, so an existing "h.264" is normalised as
				// well. o.VideoFormat must not be null here.
				if (o.VideoFormat.equals("h.264")) o.VideoFormat ="h264";

				boolean isSuperUser = false;
				
				// An exception in this block skips the remaining capability fields. Mobile.Icon
				// parsing below still runs.
				try {
					String videoFilter = PelmetraLib.getCgiValWithDefault(strResult, "Capability.PushVideo.Method=", "Redirect");
					// Only "Direct" selects the new method. A missing key defaults to Redirect.
					o.NewPushMethod = videoFilter.equals("Direct") ? true : false;
					
					//MobileResolution=QVGA/MPEG4,QVGA/H.264
					String sep = PelmetraLib.getCgiVal(strResult, "MobileResolution=");
					o.SepMobileResolutionFlag =  sep.equals("") ? false : true;
					if (o.SepMobileResolutionFlag) {
						
						o.QVGA_VideoFormat = sep.indexOf("QVGA/MPEG4") != -1 ? "mpeg4" : "h264";
						// The leading comma keeps "QVGA/MPEG4" from matching. For example,
						// "QVGA/MPEG4,VGA/H.264" gives QVGA mpeg4 and VGA h264.
						o.VGA_VideoFormat = sep.indexOf(",VGA/MPEG4") != -1 ? "mpeg4" : "h264";
					}
					
					PelmetraLib.getCgiValWithDefault(strResult, "Device=", "DVR");
					String user = PelmetraLib.getCgiValWithDefault(strResult, "User-Level=", "GUEST");
					isSuperUser = PelmetraLib.IsSupervisor(user);
					
					// Zero-based index: NvrSingleCh 1 gives 0.
					int myCH = (o.NvrSingleCh-1);					
					String peripherals = PelmetraLib.getCgiVal(strResult, "Capability.PTZ=");
					if (o.IsVideoServer) peripherals = PelmetraLib.getCgiVal(strResult, "Capability.PTZ.CH1=");
					
					if (o.myDvrPtzFlag != null)	{
						o.myDvrPtzFlag[myCH] = isPtzDevice(peripherals, myCH);
						LOG(TypeDefine.LL.V, "myDvrPtzFlag[" + myCH + "]=" + o.myDvrPtzFlag[myCH] + ", ptz=" + peripherals);				
					}
					
					// From here on, peripherals holds Capability.Peripherals, which is used for
					// IR, LED and mic below.
					peripherals = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
					LOG("Peripheral=" + peripherals);
					
					LOG("chId="+myCH);
					LOG("o.myPtzIRControl[chId]="+o.myPtzIRControl[myCH]);
					o.myPtzIRControl[myCH] = (peripherals.indexOf("IRControl") != -1) && isSuperUser;
				
					String functions = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
					o.myAlarmOut = (functions.indexOf("AlarmOutManual") != -1) && !o.GuestFlag;
					o.myRecord[myCH] = (functions.indexOf("Record") != -1) && isSuperUser;
					String camera = PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
					o.mySlowShutter = (camera.indexOf("SlowShutter") != -1) && !o.GuestFlag;
					o.myLED = (peripherals.indexOf("LED") != -1) && !o.GuestFlag;
					o.myMic = (peripherals.indexOf("AudioOut") != -1) && !o.GuestFlag && !o.IsGoNvr;
					o.AudioHelfDuplex = true;						
					
					PelmetraLib.updateCapInfoByCh(strResult, o, o.NvrSingleCh, "IPCAM");

				} catch (Exception e) {
					LOG(TypeDefine.LL.E, "Capability parse error => " + e.toString());
				}
				
				String strMobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");

				if (strMobileIcon == null || strMobileIcon.equals("")) {
					o.BBarBtnDispArr = null;
				} else {
					try {
						LOG(TypeDefine.LL.V, "MobileIcon=" + strMobileIcon);
						
						if (strMobileIcon.indexOf("ShutterLevel") != -1) {
							// ShutterLevel replaces the step buttons. Only comma-preceded entries
							// are removed, so "Record,S-,S+,ShutterLevel" becomes
							// "Record,ShutterLevel".
							strMobileIcon = strMobileIcon.replace(",S-", "");
							strMobileIcon = strMobileIcon.replace(",S+", "");
						}
						
						
						int i;
						// These flags are reset so that icons from a previous channel do not carry
						// over.
						o.SupportPreset = false;
						o.myIRIntensity = false;
						o.IsIpcamProfile = false;
						o.myQuickPtzOn = false;
						
						String[] MobileIcon = strMobileIcon.split(",");	// Capability.Mobile.Icon=Record,Preset,Z-,Z+,LED,IRIntensity
						// Each icon adds at most one button, so the token count bounds tmpArr. pos
						// counts the slots actually used.
						int[] tmpArr = new int[MobileIcon.length];
						int pos = 0;
						for (i = 0; i < MobileIcon.length; i++) {
							if (MobileIcon[i].equals("Record")) {
								tmpArr[pos++] = R.id.P_record;
							} else if (MobileIcon[i].equals("Preset")) {
								tmpArr[pos++] = R.id.P_preset;
								o.SupportPreset = !o.GuestFlag;
							} else if (MobileIcon[i].equals("AutoPan")) {
								tmpArr[pos++] = R.id.P_autopan;
							} else if (MobileIcon[i].equals("Z-")) {
								tmpArr[pos++] = R.id.P_minus;
							} else if (MobileIcon[i].equals("Z+")) {
								tmpArr[pos++] = R.id.P_plus;
							} else if (MobileIcon[i].equals("LED")) {
								tmpArr[pos++] = R.id.P_led;
							} else if (MobileIcon[i].equals("IRControl")) {
								tmpArr[pos++] = R.id.P_IR;
							} else if (MobileIcon[i].equals("IRIntensity")) {
								o.myIRIntensity= true;
							} else if (MobileIcon[i].equals("S-")) {
								tmpArr[pos++] = R.id.P_shutter_M;
							} else if (MobileIcon[i].equals("S+")) {
								tmpArr[pos++] = R.id.P_shutter_P;
							} else if (MobileIcon[i].equals("ShutterLevel")) {
								tmpArr[pos++] = R.id.P_shutter;
							} else if (MobileIcon[i].equals("AudioOut")) {
								o.IPCAMMobileIconAudioOut= true;
							} else if (MobileIcon[i].equals("AlarmOut")) {								
								tmpArr[pos++] = R.id.P_alarm_out;								
							} else if (MobileIcon[i].equals("FaceDetect")) {
								tmpArr[pos++] = R.id.P_face_detect;														
							} else if (MobileIcon[i].equals("VAFR")) {
								tmpArr[pos++] = R.id.P_vafr;
							} else if (MobileIcon[i].equals("SZ")) {
								tmpArr[pos++] = R.id.P_SZ;
							} else if (MobileIcon[i].equals("AutoTracking")) {
								tmpArr[pos++] = R.id.P_autoTrack;
							} else if (MobileIcon[i].equals("SZ_10")) {
								tmpArr[pos++] = R.id.P_4567;
							} else if (MobileIcon[i].equals("FocusNear")) {
								tmpArr[pos++] = R.id.P_Near;
							} else if (MobileIcon[i].equals("FocusFar")) {
								tmpArr[pos++] = R.id.P_Far;
							} else if (MobileIcon[i].equals("FocusAssist")) {
								tmpArr[pos++] = R.id.P_Assist;
							} else if (MobileIcon[i].equals("DPTZ") || MobileIcon[i].equals("iDPTZ")) {
								tmpArr[pos++] = R.id.P_DPTZ;								
								if (MobileIcon[i].equals("iDPTZ"))
									o.IsIpcamProfile = true;
							}else if (MobileIcon[i].equals("ePTZ")) {
								tmpArr[pos++] = R.id.P_ePTZ;
								parent.ePTZ_On=false;
							}else if (MobileIcon[i].equals("Privacy") && isSuperUser) {
								tmpArr[pos++] = R.id.P_dead_zone;
								o.myPrivacy = true;
							}else if (MobileIcon[i].equals("AutoMove") && !o.GuestFlag) {
								tmpArr[pos++] = R.id.ptz_autoMove;
							} else {
									LOG(TypeDefine.LL.E, "Unknown MobileIcon => " + MobileIcon[i]);
							}
						}
						// Trimmed to the buttons found, keeping the device's icon order.
						o.BBarBtnDispArr = new int[pos];
						for (i = 0; i < pos; i++) {
							o.BBarBtnDispArr[i] = tmpArr[i];
							LOG(TypeDefine.LL.I, "MobileIcon tmpArr[" + i + "] => " + tmpArr[i]);
						}
						if (o.myIRIntensity) {
							// The defaults are 5, 10 and 1. A non-numeric value throws into the
							// catch below after the button bar is already set.
							String IRIE=PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Enhance=", "5");					
							o.IRIntensityEnhance = Integer.parseInt(IRIE, 10);
							String IRIMax=PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Max=", "10");
							o.IRIntensityMax = Integer.parseInt(IRIMax, 10);
							String IRIMin=PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Min=", "1");
							o.IRIntensityMin = Integer.parseInt(IRIMin, 10);
						}
					} catch (Exception e) {
						LOG(TypeDefine.LL.E, "MobileIcon => " + e.toString());
						e.printStackTrace();
					}
				}
				
				// Buttons are refreshed before the preset and status requests start.
				parent.setNvrPtzControlBtns(o, ch);
				
				// Presets are fetched only when the Preset icon was listed for a non-guest. Status
				// is always fetched.
				if (o.SupportPreset) {
					getNvrPresetTask = new GetNvrPresetTask();
			    	PelmetraLib.executeAsyncTask(getNvrPresetTask, 0);
				} 
				
				getNvrStatusTask = new GetNvrStatusTask();
		    	PelmetraLib.executeAsyncTask(getNvrStatusTask, 0);
				return;
			}
		}
	}
	
}
