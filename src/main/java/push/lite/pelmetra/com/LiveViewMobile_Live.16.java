package push.lite.pelmetra.com;

import android.os.AsyncTask;
import com.pelmetra.main.EagleEyes;
import java.util.Locale;

// This file shows one part of the class LiveViewMobile_Live. This part holds the capability task,
// which reads the device's capability response and sets up the live view options from it.
// Members used here and declared in other parts:
//   private void LOG(TypeDefine.LL ll, String s)
//   private void getCapOk()
//   private void CheckHaFolderReady(String s)
//   private boolean isPtzDevice(String s, int i)
//   public void getAlarmOutBtns()
//   private void clickListRiseTech()
//   private String getProtocol(String s, String s1)
//   private class MachineTask extends AsyncTask<Integer, Integer, String>
//   private class CifTask extends AsyncTask<String, Integer, String>
//   private class GetChannelTitleTask extends AsyncTask<Integer, Integer, String>
public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC {

	private LiveViewMobile parent;

	private CifTask ciftask;
	private MachineTask machinetask;
	private GetChannelTitleTask getChannelTitleTask;
		
	public boolean						LoginOkFlag;
	private boolean						EverLoginOkFlag;

	private boolean 		IsNoCapInfoFlag = false;
	private boolean 		MultiStreamFlag = true;
	
	private LiveOO			o				= new LiveOO();
			
	private boolean 		TryMachineFlag	= false;

	private String[]		IPCamProfileDescArr;
	private int				IPCamDeviceId	= 0;
	private boolean			needKeepCamFixed = false;

		
	private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
		
		@Override
		protected void onPostExecute(String strResult) {

			// A result that arrives after a login that once succeeded has since been lost is
			// dropped before anything is reset, so the previous capability state and arrays stay
			// as they were and no follow-up task is started.
			if( EverLoginOkFlag && LoginOkFlag==false ) {
				
				LOG(LL.W, "CapabilityTask onPostExecute() but login NOT!");
				return;
			}
			
			// Clamp to at least one channel so every per-channel array gets slot 0, which the
			// camera branch reads unconditionally (for example myPtzPan[0] and myRecord[0]).
			if( o.VideoChNum < 1 ) {	// Normal case VideoChNum >= 1
				o.VideoChNum = 1;
			}
			
			o.myPtzPan 				= new boolean[o.VideoChNum];
			o.myPtzTilt 			= new boolean[o.VideoChNum];
			o.myPtzZoom 			= new boolean[o.VideoChNum];
			o.myPtzFocus 			= new boolean[o.VideoChNum];
			o.myPtzAutoTrack 		= new boolean[o.VideoChNum];
			o.myPtzPreset 			= new boolean[o.VideoChNum];
			o.myPtzAutoPan 			= new boolean[o.VideoChNum];
			o.myPtzSmartZoom 		= new boolean[o.VideoChNum];
			o.myPtzSmartZoom10 		= new boolean[o.VideoChNum];
			o.myPtzIRControl 		= new boolean[o.VideoChNum];
			o.myPtzIRControlOn 		= new boolean[o.VideoChNum];
			o.myDvrDCCS 			= new boolean[o.VideoChNum];
			
			o.myPtzDPTZ 			= false;
			o.myPtzDPTZOn 			= false;			
			o.myRecord 				= new boolean[o.VideoChNum];
			o.myPtzEPTZ				= new boolean[o.VideoChNum];
			o.myDvrQuickPtz 		= new boolean[o.VideoChNum];
			
			o.myChannelCap			= new LiveCapOO[o.VideoChNum];
			for( int i=0; i<o.VideoChNum; i++ ) {
				
				o.myChannelCap[i] = new LiveCapOO();
			}
			
			o.myPtzHotPoint = new boolean[o.VideoChNum];

			
			LOG(LL.I, "CapabilityTask strResult=>"+strResult);

			if( strResult != null ) {

				// IsDVR and IsVideoServer still hold their values from before this result, because
				// both are recomputed only further down.
				if( o.IsDVR && !o.IsVideoServer ) {

					// Get channel title string array.
					getChannelTitleTask = new GetChannelTitleTask();
					PelmetraLib.executeAsyncTask(getChannelTitleTask, 0);
				}
				
				if( o.IsNVR || o.IsHybrid) {
					
					o.AudioOutChannelList = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.Output.ChannelList=", "");
					// The NVR microphone panel needs a non-empty output channel list and
					// SuperFlag, and is never shown for the OEM build.
					boolean isAudioOutReady = !o.AudioOutChannelList.equals("")&& o.SuperFlag;
					
					if( !EagleEyes.IsOemUoi && isAudioOutReady )	// Not OEM.
					parent.setNvrMicrophonePanel();
					
					o.AudioInChannelList = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.Input.ChannelList=", "");
					parent.updateAudioPanelChannelButton(true);
				}				
				
				String sDevice = PelmetraLib.getCgiVal(strResult, "Device=");
				String sDeviceName = PelmetraLib.getCgiVal(strResult, "DeviceName=");
				if( sDevice.indexOf("IPCAM")!=-1 || sDeviceName.indexOf("IPCAM")!=-1 ) {

					o.IsIPCam = true;
				}

				if( o.IsIPCam ) {
					// Get DeviceID
					String sIPCamDeviceID = PelmetraLib.getCgiVal(strResult, "DeviceID=");
					try {
						// If parsing fails, IPCamDeviceId keeps its previous value.
						IPCamDeviceId = Integer.parseInt(sIPCamDeviceID);
					} catch( Exception ex ) {
					}

					if( !o.isSupportLivePreviewFlag ) {
					
						o.isSupportLivePreviewFlag = PelmetraLib.isSupportLivePreview(o);
					}
				}
				
				String sMobileFormat = PelmetraLib.getCgiVal(strResult, "Capability.Video.MobileFormat=");
				if( sMobileFormat!=null && !sMobileFormat.equals("") ) {

					o.IsMobileFormat = true;
					o.VideoFormat = sMobileFormat.toLowerCase(Locale.getDefault());

				} else {
					
					// Machine mode flow check.
					TryMachineFlag = true;		
					o.IsMobileFormat = false;
					
					ciftask = new CifTask();
					String[] param = new String[2];
					param[0] = "CIF";
					param[1] = o.VideoFormat;
					PelmetraLib.executeAsyncTask(ciftask, param);
				}
				
				// This runs after the CifTask above was started, so that task received VideoFormat
				// before "h.264" was rewritten to "h264".
				if( o.VideoFormat.equals("h.264") ) { 
					
					o.VideoFormat = "h264";
				}
				
				String sPushMethod = PelmetraLib.getCgiValWithDefault(strResult, "Capability.PushVideo.Method=", "Redirect");
				o.NewPushMethod = sPushMethod.equals("Direct");
				
				String sVideoResolution = PelmetraLib.getCgiVal(strResult, "Capability.Video.Resolution=");
				if( !sVideoResolution.equals("") ) {
					
					// Drops the SXGA and QXGA entries. "QXGA,SXGA,VGA" becomes "VGA".
					o.VideoResolution = sVideoResolution.replace("SXGA,", "").replace("QXGA,", "");
				}
				
				String sMobileResolution = PelmetraLib.getCgiVal(strResult, "MobileResolution=");
				if( !sMobileResolution.equals("") ) {
					//	720x480/mpeg4,320x240/h264
					String[] resListBuf = sMobileResolution.split(",");
					// The first entry whose resolution matches the high or sub-stream resolution
					// sets the format. With "720x480/mpeg4,320x240/h264" and HighResolution
					// "320x240", VideoFormat becomes "h264".
					for(int i=0; i<resListBuf.length; i++ ) {
						
						String[] resBuf = resListBuf[i].split("/");
						if( resBuf[0].equals(o.HighResolution) ||
							resBuf[0].equals(o.SubStreamResolution) )
						{
							o.VideoFormat= resBuf[1].toLowerCase(Locale.getDefault());
							break;
						}
					}
					
					o.IsDvrMobileResolution = o.IsDVR;
				}
				
				// "VGA/" also matches "QVGA/". The VGA check at 186 needs a leading comma so that
				// "QVGA/MPEG4" does not count as VGA. For "QVGA/H264,VGA/MPEG4", QVGA gets "h264"
				// and VGA gets "mpeg4".
				o.SepMobileResolutionFlag = sMobileResolution.indexOf("VGA/")!=-1;
				if( o.SepMobileResolutionFlag ) {
					
					o.QVGA_VideoFormat	= (sMobileResolution.indexOf("QVGA/MPEG4")!=-1)?"mpeg4":"h264";
					o.VGA_VideoFormat	= (sMobileResolution.indexOf(",VGA/MPEG4")!=-1)?"mpeg4":"h264";
				}
				
				
				// A missing Device key counts as "DVR", so IsVideoServer becomes false.
				String sDev = PelmetraLib.getCgiValWithDefault(strResult, "Device=", "DVR");

				// The chain at 212-226 runs after this block and overrides its IsDVR. A "VIDEO
				// SERVER" device ends with IsDVR false and takes the camera branch. A device
				// string outside the four listed keeps whatever IsDVR it already had.
				o.IsVideoServer = sDev.equals("VIDEO SERVER");
				if( o.IsVideoServer ) {

					o.IsDVR = true;
					
					//-------- Capability.Function=
					
					String sFunction 			= PelmetraLib.getCgiVal(strResult, "Capability.Function=");
					o.myAlarmOut				= (sFunction.indexOf("AlarmOutManual")!=-1)	&& !o.GuestFlag;

					//--------
					
					String sPeripherals		= PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
					o.myMic 					= (sPeripherals.indexOf("AudioOut")!=-1)	&& !o.GuestFlag;
				}
				
				
				
				//--------

				if( sDevice.toLowerCase(Locale.getDefault()).equals("ipcam") ) {
				
					o.IsDVR = false;
					
				} else if( sDevice.toLowerCase(Locale.getDefault()).equals("dvr") ) {
					
					o.IsDVR = true;
					
				} else if( sDevice.toLowerCase(Locale.getDefault()).equals("nvr") ) {
				
					o.IsDVR = true;
					
				} else if( sDevice.toLowerCase(Locale.getDefault()).equals("video server") ) {
				
					o.IsDVR = false;
				}
				
				//-------- dev			

				if( o.IsDVR==false && o.IsNVR==false ) {
					
					String sVal = PelmetraLib.getCgiVal(strResult, "Capability.PTZ=");
					o.IsCamPTZ = isPtzDevice(sVal, 0);
					
					// The original pan/tilt/zoom values are captured before IR control is folded
					// into IsCamPTZ at 249.
					o.orgPtzPan = o.myPtzPan[0];
					o.orgPtzTilt = o.myPtzTilt[0];
					o.orgPtzZoom = o.myPtzZoom[0];
					
					LOG(LL.V, "ptz=" + sVal);
					
					if( o.IsCamPTZ && sDeviceName.indexOf("FIXED") != -1 ) {
						
						needKeepCamFixed = true;
					}
					
					String sPeripherals	= PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");

					// IR control alone is enough to treat the camera as PTZ.
					o.IsCamPTZ = o.IsCamPTZ || o.myPtzIRControl[0];
					o.IsCamAlarmOut = sPeripherals.contains("AlarmOut");
										
					sVal = PelmetraLib.getCgiVal(strResult, "Capability.IRControl="); 
					o.myPtzIRControlOn[0] = sVal.equals("AUTO");

					sVal = PelmetraLib.getCgiVal(strResult, "Capability.DPTZ=");
					o.myPtzDPTZOn = sVal.equals("ON")&& !o.GuestFlag;   	
					
					//--------
					
					String sFunction 			= PelmetraLib.getCgiVal(strResult, "Capability.Function=");
					o.myAlarmOut				= (sFunction.indexOf("AlarmOutManual")!=-1)	&& !o.GuestFlag;

					// Support this function by "Capability.Function=ManualRecord"
					o.myRecord[0] 				= (sFunction.indexOf("ManualRecord")!=-1)	&& o.SuperFlag; 
		
					o.IsIpcamProfile			= (sFunction.indexOf("Profile")!=-1);		 
					o.IsIpcamResolutionIndependent		= (sFunction.indexOf("ResolutionIndependent")!=-1);
					o.IsIpcamFaceRecognition	= (sFunction.indexOf("VAFR")!=-1)	&& o.SuperFlag;
					o.IsIpcamLPR				= (sFunction.indexOf("LPR")!=-1)	&& o.SuperFlag;
					
					String sFocus					= PelmetraLib.getCgiVal(strResult, "Capability.Video.Thermal=");
					o.IsIpcamThermal 			= o.IsIPCam && sFocus.equals("Profile5");

					LOG(LL.V, "capFunc=" + sFunction);		
					LOG(LL.I, "IsIpcamProfile=" + o.IsIpcamProfile );
					LOG(LL.I, "IsIpcamResolutionIndependent=" + o.IsIpcamResolutionIndependent );
					LOG(LL.I, "IsIpcamFaceRecognition=" + o.IsIpcamFaceRecognition );
					LOG(LL.I, "HighResolution=" + o.HighResolution );
					LOG(LL.I, "IsIpcamLPR=" + o.IsIpcamLPR );
					
					if( o.IsIpcamProfile ) {
	
						// IPCAM, "Capability.Video.Profile1.Format=H264,"Capability.Video.Profile1.Resolution=160x120,"Capability.Video.Profile1.Quality=BEST,
						//		"Capability.Video.Profile2.Format=H264,"Capability.Video.Profile2.Resolution=640x480,"Capability.Video.Profile2.Quality=NORMAL,										
						String sIpcamProfileCount = PelmetraLib.getCgiVal(strResult, "Capability.Video.Profile.Count=");
						int IpcamProfileCount = 0;
						try {
							
							IpcamProfileCount = Integer.parseInt(sIpcamProfileCount);
						} catch( Exception ex ) {
							
							IpcamProfileCount = 0;
						}
						// The response cannot describe more profiles than it has characters.
						if( IpcamProfileCount < 0 ) {
							
							IpcamProfileCount = 0;
						} else if( IpcamProfileCount > strResult.length() ) {
							
							IpcamProfileCount = strResult.length();
						}
						IPCamProfileDescArr = new String[ IpcamProfileCount ];
						
						String[] qualityList = parent.getResources().getStringArray(R.array.quality);
						
						for(int j=0; j<IpcamProfileCount; j++ ) {
							
							String profileFormat = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile"+(j+1)+".Format=", "H264");
							String profileRes = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile"+(j+1)+".Resolution=", "720x480");
							
							// Quality: best / high / normal / other
							String profileQuality = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile"+(j+1)+".Quality=", "NORMAL");
							// The quality string array needs at least four entries: best, high,
							// normal and a fallback for anything else.
							if( profileQuality.equalsIgnoreCase("Best") )			profileQuality = qualityList[0].toString();
							else if( profileQuality.equalsIgnoreCase("High") )	profileQuality = qualityList[1].toString();
							else if( profileQuality.equalsIgnoreCase("Normal") ) 	profileQuality = qualityList[2].toString();
							else													profileQuality = qualityList[3].toString();
							
							IPCamProfileDescArr[j] = profileFormat +" : "+profileRes+" : "+profileQuality;
						}
						
						// Profiles are 1-based while Quality is 0-based. Quality "0" selects
						// profile 1.
						o.IpcamProfileUse = Integer.parseInt(o.Quality)+1;
					}
					
					String sIVS				= PelmetraLib.getCgiVal(strResult, "Capability.IVS=");
					
					boolean IsIPCamFaceRecognitionFlag = (sIVS.indexOf("Face Detection")!=-1);
					// Face detection needs MultiStreamFlag to be false as well as a non-guest
					// user.
					o.myFaceDetect  		= (IsIPCamFaceRecognitionFlag) && !MultiStreamFlag && !o.GuestFlag;

					String sCamera			= PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
					o.mySlowShutter 		= (sCamera.indexOf("SlowShutter")!=-1)	&& !o.GuestFlag;
					
					o.myLED 					= (sPeripherals.indexOf("LED")!=-1 )	&& !o.GuestFlag;
					o.myMic 					= (sPeripherals.indexOf("AudioOut")!=-1)	&& !o.GuestFlag;
					
					o.AudioHelfDuplex	= true;

					PelmetraLib.updateCapInfoByCh(strResult, o, 1, "IPCAM");
				}
				else { // o.IsDVR || o.IsNVR
					
					o.myDvrDevType = new String[o.VideoChNum];
					o.myDvrPtzFlag = new boolean[o.VideoChNum];
					o.myDvrDeviceId = new int[o.VideoChNum];
					o.myDvrProtocol	= new String[o.VideoChNum];
					o.myDvrAlarmOut = new boolean[o.VideoChNum];
					
					o.hasEZum = new boolean[o.VideoChNum];
					o.myEZum = new String[o.VideoChNum];
					o.myEZumOrg = new String[o.VideoChNum];
					
					o.IsNvrCh = new boolean[o.VideoChNum];
					
					String sPeripherals	= PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
					o.isRisetechSecurity = (sPeripherals.contains("RisetechSecurity"));
					if( o.isRisetechSecurity ) {
		
						clickListRiseTech();
					}
				
					String sLiveEZumChs = PelmetraLib.getCgiVal(strResult, "Capability.Ezum.Channels=");
					int liveEZumChs = 0;
					// The channel list is a hex bit mask where bit i stands for channel i+1. "5"
					// (binary 101) enables channels 1 and 3. OEM models and parse failures give 0.
					if( !sLiveEZumChs.equals("") && !PelmetraLib.isOEMModel(o) )
					{
						try {
							
							liveEZumChs = Integer.parseInt(sLiveEZumChs, 16);
						} catch( Exception ex ) {
							
							liveEZumChs = 0;
						}
					} // hex bit mask of channels
					
					for(int i=0; i<o.VideoChNum; i++ )
					{			
						// CGI keys number channels from 1 while the arrays are indexed from 0.
						int intCh = i+1; // dvrType 1-based
						String sDeviceType 	= PelmetraLib.getCgiValWithDefault(strResult, "Capability.DeviceType.CH" + intCh + "=", "CAMERA");
						o.myDvrDevType[i] = sDeviceType;
						
						String sVal =  PelmetraLib.getCgiVal(strResult, "Capability.PTZ.CH" + intCh + "=");
						o.myDvrPtzFlag[i] = isPtzDevice(sVal, i);
						LOG(LL.V, "o.myDvrPtzFlag[" + i + "]=" + o.myDvrPtzFlag[i] + ", ptz=" + sVal);
						
						String sDeviceID = PelmetraLib.getCgiValWithDefault(strResult, "Capability.DeviceID.CH" + intCh + "=", "0");
						try {
							
							o.myDvrDeviceId[i] = Integer.parseInt(sDeviceID);
						} catch( Exception ex ) {
							
							o.myDvrDeviceId[i] = 0;
						}
						
						String sProtocol = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Protocol.CH" + intCh + "=", "NORMAL");
						o.myDvrProtocol[i] = getProtocol(sProtocol, sDeviceType);
				
						o.myDvrDCCS[i] = sDeviceType.equals("DCCS");
						
						
						if( o.SuperFlag ) {
							
							// Without SuperFlag this is never set, so hasEZum stays false for
							// every channel.
							o.hasEZum[i] = ((liveEZumChs >> i) & 1)>0;
						}
						
						// IR cap , ..
						sVal = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals.CH" + intCh + "=");
						o.myPtzIRControl[i] = (sVal.indexOf("IRControl")!=-1 ) && o.SuperFlag;
						o.myDvrAlarmOut[i] = (sVal.indexOf("AlarmOut")!=-1) && o.SuperFlag;
						
						sVal = (String) PelmetraLib.getCgiVal(strResult, "Capability.IRControl.CH" + intCh + "=");
						o.myPtzIRControlOn[i] = sVal.equals("AUTO");
						
						if( o.IsHybrid ) {
							
							sVal = PelmetraLib.getCgiVal(strResult, "Capability.Video.SourceType.CH" + intCh + "=");
							o.IsNvrCh[i] = (sVal.equals("IP"));
						}
						
						PelmetraLib.updateCapInfoByCh(strResult, o, intCh, "DVR");
					}
				}
				
				String sVal = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Advance=");
				o.IsMobileAdvance =	sVal.equals("YES") && o.SuperFlag;
				if( o.IsMobileAdvance ) {
					
					parent.setSettingsEnable();
				}
					
				
				
				//------- Mobile Show icon
				
				String sMobileIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");
				LOG(LL.V, "MobileIcon=" + sMobileIcon);
				
				boolean isSupportHaFlag = false;
				
				if( sMobileIcon!=null && !sMobileIcon.equals("") ) {
					
					try {
		
						LOG(LL.V, "o.GuestFlag=" + o.GuestFlag);
						// When a shutter level is offered, the separate S-/S+ entries are removed
						// so only the level button shows. "Z-,S-,S+,ShutterLevel" becomes
						// "Z-,ShutterLevel".
						if( sMobileIcon.indexOf("ShutterLevel")!=-1 ) {			
							
							sMobileIcon = sMobileIcon.replace(",S-", "");
							sMobileIcon = sMobileIcon.replace(",S+", "");
						}
						
						// A camera with slow shutter always gets the level button, even if the
						// icon list omits it.
						if( sMobileIcon.indexOf("ShutterLevel")==-1 && o.mySlowShutter ) {			
							
							sMobileIcon = sMobileIcon + ",ShutterLevel";
						}
						
						String[] iconbuf = sMobileIcon.split(",");
	
						int[] BBarBtnDispBuf = new int[iconbuf.length];
	
						// Button ids shown on the bottom bar
						int k=0;
						for(int j=0; j<iconbuf.length; j++ )
						{
							if( iconbuf[j].equals("Record") )
							{
								BBarBtnDispBuf[k++] = 2022;	// record
							}
							else
							if( iconbuf[j].equals("Preset") )
							{
								BBarBtnDispBuf[k++] = 2012;	// preset save / load
								o.SupportPreset = !o.GuestFlag;
							}
							else
							if( iconbuf[j].equals("AutoPan") )
							{
								BBarBtnDispBuf[k++] = 2013;	// auto pan
							}
							else
							if( iconbuf[j].equals("Z-") )
							{
								BBarBtnDispBuf[k++] = 2010;	// zoom out
							}
							else
							if( iconbuf[j].equals("Z+") )
							{
								BBarBtnDispBuf[k++] = 2011;	// zoom in
							}
							else
							if( iconbuf[j].equals("LED") )
							{
								BBarBtnDispBuf[k++] = 2005;	// IPCAM LED
							}
							else
							if( iconbuf[j].equals("IRControl") )
							{
								BBarBtnDispBuf[k++] = 2004;	// IPCAM IRControl
							}
							else
							if( iconbuf[j].equals("IRIntensity") )
							{
								// IRIntensity and AudioOut only set flags and add no bottom-bar
								// button.
								o.myIRIntensity = true;
							}
							else
							if( iconbuf[j].equals("S-") && o.mySlowShutter )
							{
								BBarBtnDispBuf[k++] = 2015;	// IPCAM slow shutter -
							}
							else
							if( iconbuf[j].equals("S+") && o.mySlowShutter )
							{
								BBarBtnDispBuf[k++] = 2016;	// IPCAM slow shutter +
							}
							else
							if( iconbuf[j].equals("ShutterLevel") )
							{
								BBarBtnDispBuf[k++] = 2023;	// IPCAM shutter level
							}
							else
							if( iconbuf[j].equals("AudioOut") )
							{
								o.IPCAMMobileIconAudioOut = true;
							}
							else
							if( iconbuf[j].equals("AlarmOut") )
							{
								BBarBtnDispBuf[k++] = 2019;	// IPCAM alarm out
							}
							else
							if( iconbuf[j].equals("FaceDetect") )
							{
								BBarBtnDispBuf[k++] = 2014;	// IPCAM face detect
							}
							else
							if( iconbuf[j].equals("VAFR") )
							{
								BBarBtnDispBuf[k++] = 1999;	// VAFR
							}
							else
							if( iconbuf[j].equals("SZ") ) {
								
								BBarBtnDispBuf[k++] = 2008;	// smart zoom
							}
							else
							if( iconbuf[j].equals("AutoTracking") )
							{
								BBarBtnDispBuf[k++] = 2006;	// IPCAM auto tracking
							}
							else
							if( iconbuf[j].equals("SZ_10") )
							{
								BBarBtnDispBuf[k++] = 2007;	// smart zoom 10
							}
							else
							if( iconbuf[j].equals("FocusNear") )
							{
								BBarBtnDispBuf[k++] = 2017;	// focus near
							}
							else
							if( iconbuf[j].equals("FocusFar") )
							{
								BBarBtnDispBuf[k++] = 2018;	// focus far
							}
							else
							if( iconbuf[j].equals("FocusAssist") )
							{
								BBarBtnDispBuf[k++] = 2025;	// IPCAM focus assist
							}
							else
							if( iconbuf[j].equals("DPTZ") || iconbuf[j].equals("iDPTZ") )
							{
								BBarBtnDispBuf[k++] = 2009;	// DPTZ
							}
							else
							if( iconbuf[j].equals("ePTZ") )
							{
								BBarBtnDispBuf[k++] = 2020;	// ePTZ
							}
							else
							if( iconbuf[j].equals("Privacy") && o.SuperFlag ) {
								
								BBarBtnDispBuf[k++] = 2021;	// privacy
								o.myPrivacy = true;
							}
							else
							if( iconbuf[j].equals("HA") )	{
								BBarBtnDispBuf[k++] = 2024;	// HA
								isSupportHaFlag = true;
							}
							else
							if( iconbuf[j].equals("AutoMove") && !o.GuestFlag )
							{
								BBarBtnDispBuf[k++] = 2027;	// auto move
							}
							else
							{
								LOG(LL.W, "UnUsed MobileIcon => " + iconbuf[j]);
							}
						}
						
						o.BBarBtnDispArr = new int[k];
						for(int m=0; m<k; m++ )
							o.BBarBtnDispArr[m] = BBarBtnDispBuf[m];
						
						// IRIntensity enhance, max and min values
						if( o.myIRIntensity )
						{
							// The defaults are 5, 10 and 1. A non-numeric value jumps to the catch
							// below after BBarBtnDispArr has already been set, so the buttons
							// survive while the remaining IR limits keep their old values.
							String maxVal = PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Enhance=", "5");
							o.IRIntensityEnhance = Integer.parseInt(maxVal, 10);
							
							maxVal = PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Max=", "10");
							o.IRIntensityMax = Integer.parseInt(maxVal, 10);
							String minVal = PelmetraLib.getCgiValWithDefault(strResult, "Capability.IRIntensity.Min=", "1");
							o.IRIntensityMin = Integer.parseInt(minVal, 10);
						}
					}
					catch( Exception ex )
					{
						LOG(LL.E, "MobileIcon => " + ex.toString());
						ex.printStackTrace();
					}
				}
				else
				{
					// With no icon list there are no bottom-bar buttons, but preset stays
					// available to non-guests.
					o.BBarBtnDispArr = null;
					o.SupportPreset = !o.GuestFlag;
				}
				
				if( o.IsIPCam )
				{
					parent.isGetMobileIcon = true;
					parent.checkIpCamPtzControlBtns(o);
					parent.updateIPCamAudioPanel();
				}
				
				// Exactly one follow-up runs. HA support takes precedence over the machine-mode
				// check, and getCapOk runs only when neither applies.
				if( isSupportHaFlag ) {
					
					CheckHaFolderReady(strResult);
				} else if( TryMachineFlag ) {
					
					machinetask = new MachineTask();
					PelmetraLib.executeAsyncTask(machinetask, 0);
				} else {
					
					getCapOk();
				}
				
				if( o.IsSupportAlarmOutControl )
				{
					parent.alarmoutCGIFlag = true;
					getAlarmOutBtns();
				}
					
			} else {
				
				// A null response still leaves the freshly allocated per-channel arrays at their
				// defaults before machine mode is tried.
				IsNoCapInfoFlag = true;
				
				machinetask = new MachineTask();
				PelmetraLib.executeAsyncTask(machinetask, 0);
			}
		}
	}
}
