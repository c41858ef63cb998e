package push.lite.pelmetra.com;
import android.os.Handler;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC {
	
	public LiveJNILib mLiveLib;
	private LiveAudio mLiveAudio;
	private LiveMicrophone liveMicrophone;
	private LiveOO o = new LiveOO();
	private String url;
	public int mMsg = 255;
	public int[] LibBmpFormat = new int[64];
	private LiveViewMobile parent;
	private SetDPTZTask setDPTZTask;
	private String NvrOrgResolution = "QVGA";												// For NVR e-PTZ
	private boolean AlertOverBufferSize = false;
	private boolean GotAutoLogin=false;
	private boolean TryTcpLogin=true;
	private boolean checkFirstMsgIsRelogin=false;
	public boolean HasLoginResponse=false;
	private long BuddyRemainingTime=0L;
	private boolean BuddyInfinityTime=false;						//	Buddy 無限制 check 到 0必須特別標記一下
	public boolean AudioMuteOn = false;
	public boolean AudioMuteForce = false;
	private boolean MicrophoneOn = false;
	private boolean MicrophoneSending = false;
	private static boolean MicrophoneDesc = true;					//	long-click hint is shown only once
	private boolean PlayAudioFlag = false;
	public int CurrentCH = 8020;
	private boolean FirstLoginFlag;
	public boolean LoginOkFlag;
	private boolean LogoutOkFlag, isPostedMsg_UnsupportImgFmt, rtspLoginOK;
	boolean isReloginFlag;
	private Handler handlerTurnOffMic;
	private Handler handlerAlertOverBufferSize;

	// --------------------------------------------------------------------------------------
	public void setEPTZ() {
		String param="";
		if (o.IsGoNvr) {
			param = "nvr_ch="+CurrentCH+"&video_path=direct";
			// The current size is saved before ROI is requested so that turning ePTZ off restores
			// it; if it was never saved, QVGA is used.
			if (parent.ePTZ_On) {											// ON
				if (o.HighResolution.equals("Live") || o.HighResolution.equals("Record")) {
						param+="&Resolution=ROI_VGA";
				}
				else {
					param+="&Resolution=ROI_QVGA";
				}
				SaveCurrentResolution();
			}
			else {																// OFF
				param+="&Resolution="+NvrOrgResolution;
			}
		}
		else {
			if (o.IsIpcamResolutionIndependent) {
				if (parent.ePTZ_On) {
					if(o.HighResolution.equals("QVGA"))
						param="&Resolution=ROI_QVGA";
					else
						param="&Resolution=ROI_VGA";
				}
				else {
					param="Resolution="+o.HighResolution;
				}
			}
			else {
				param="Resolution=ROI_MOBILE";
			}
		}

		LOG(LL.D, "setEPTZ() SetParameter=> "+param);
		mLiveLib.SetParameter(1, param);
	}
	
	// -----------------------  For NVR e-PTZ  ----------------------------------------
	private void SaveCurrentResolution() {
		int width = mLiveLib.width;
		int height = mLiveLib.height;
		String resolution="";
		
		// Only three sizes are recognised; any other, e.g. 1920x1080, is saved as QVGA.
		if (width==640 && height==480)			resolution="VGA";
		else if (width==1280 && height==720)	resolution="HD720P";
		else if (width==1280 && height==1024)	resolution="SXGA";
		else									resolution="QVGA";
		
		LOG(LL.V, "SaveCurrentResolution => "+resolution);
		NvrOrgResolution = resolution;
	}
	
	// -------------------------------  DPTZ  ---------------------------------------------
	public void setDPTZ() {
		setDPTZTask = new SetDPTZTask();
		PelmetraLib.executeAsyncTask(setDPTZTask, new Integer[]{CurrentCH});

		// The record-mode DPTZ notice is shown only once, as the YES preference is stored after
		// the first display.
		if((o.IsGoNvr && o.myPtzDPTZOn) && ((o.HighResolution.equals("Live") && o.IsIpcamProfile) || (o.HighResolution.equals("Record")))) {
			String S=parent.settings.getString("NVR_DPTZ_RECORD_MSG", null);
			if(S==null || !S.equals("YES")) {
				PelmetraLib.NewAlertDialogBuilder(parent)
					.setIcon(R.drawable.ic_dialog_alert_holo_light)
					.setTitle(R.string.alert)
					.setMessage(R.string.nvr_dptz_record_msg)
					.setPositiveButton(android.R.string.ok, null)
					.show();
					parent.settings.edit().putString("NVR_DPTZ_RECORD_MSG", "YES").commit();
			}
		}
	}
	
	// --------------------------------------------------------------------------------------
	public void SetFrameRateControl() {
		String param = "";
		
	//  FrameRateControlValue 0 -> ON, otherwise OFF
	
		if(o.FrameRateControlValue==0) {
			param="FrameRateCtrl=" + "ON";
		}
		else {
			param="FrameRateCtrl=" + "OFF";
		}

		mLiveLib.SetParameter(1, param);
		return;
	}
	
	private boolean isPtzDevice(String ptzParam, int devId) {
		String[] ptz = null;
		boolean liveLoginPtzflag = false;
		
		// Flags are cleared first so a previous login's capabilities do not persist; a null or
		// empty string leaves them cleared and returns false.
		resetNvrPtzParams(devId);
		
		if(ptzParam != null && !ptzParam.equals("")) {
			ptz = ptzParam.split(",");
			// Tokens must match exactly, except hotpoint, which ignores case; unknown tokens are
			// skipped, and any non-empty string returns true.
			for(int i=0; i<ptz.length; i++) {
				if(ptz[i].equals("Pan")) { o.myPtzPan[devId] = true; o.orgPtzPan=true; }
				if(ptz[i].equals("Tilt")) { o.myPtzTilt[devId] = true; o.orgPtzTilt = true; }
				if(ptz[i].equals("Zoom")) { o.myPtzZoom[devId] = true; o.orgPtzZoom=true; }
				if(ptz[i].equals("Focus")) o.myPtzFocus[devId] = true;
				if(ptz[i].equals("AutoTracking")) o.myPtzAutoTrack[devId] = true;
				if(ptz[i].equals("Preset")) o.myPtzPreset[devId] = true;
				if(ptz[i].equals("AutoPan")) { o.myPtzAutoPan[devId] = true; o.orgAutoPan=true;	}
				if(ptz[i].equals("SmartZoom")) o.myPtzSmartZoom[devId] = true;
				if(ptz[i].equals("SZ_10")) o.myPtzSmartZoom10[devId] = true;
				// DPTZ is one flag for the device, not per channel; on an IP camera it also
				// enables zoom on channel 0.
				if(ptz[i].equals("DPTZ") || ptz[i].equals("iDPTZ")) {
					o.myPtzDPTZ = true;
					if(o.IsIPCam) o.myPtzZoom[0]=true;
				}
				if(ptz[i].equals("ePTZ"))  o.myPtzEPTZ[devId] = true;
				if(ptz[i].equals("AutoMove"))  o.myDvrQuickPtz[devId] = true;
				if(ptz[i].equalsIgnoreCase("hotpoint"))	o.myPtzHotPoint[devId] = true;
			}
			
			LOG(LL.V, "o.myPtzAutoPan["+devId+"]="+o.myPtzAutoPan[devId]);
			liveLoginPtzflag = true;
		}
		return liveLoginPtzflag;
	}
	
	
	// --------------------------------------------------------------------------------------
	public void setAudioToggle(boolean o) {
		
		// The parameter o shadows the field, so this.o is the device data; AudioMuteOn is the
		// inverse of the requested audio state.
		AudioMuteOn=!o;
		
		// audio_ch=0 is sent only if audio playback was started at login (PlayAudioFlag).
		if(!o)
			if(this.o.IsSupportAudioMute&&PlayAudioFlag)
				mLiveLib.SetParameter(1, "audio_ch=0");
		
		if(this.o.IsSupportAudioMute)
		{
			// Preferences are written and the list reloaded only when AudioEnable actually
			// changes; an unchanged state returns early.
			if ((o)&&(!this.o.AudioEnable.equals("true"))) {
				this.o.AudioEnable="true";
			}
			else if ((!o)&&(this.o.AudioEnable.equals("true"))) {
				this.o.AudioEnable="false";
			}
			else 
				return;
			
			if(this.o.IsCloud)
				PelmetraLib.UpdateCloudDeviceDataPref(parent, this.o, 7, this.o.AudioEnable);
			else
				PelmetraLib.UpdateDeviceDataPref(parent, this.o, 7, this.o.AudioEnable);
			DeviceList.ListReloadFlag=true;
		}

	}
	
	public void TurnOffMic() {
		handlerTurnOffMic.sendEmptyMessage(0);
	}
	
	//  -------------------------------  Android Microphone  ----------------------------------------------------
	public void setMicrophone(boolean on) {
		
		try {
			LOG(LL.V, "setMicrophone("+on+")  MicrophoneSending="+MicrophoneSending);
			// Calls are ignored while audio is being sent; otherwise the old recorder is stopped
			// first, so at most one runs.
			if(MicrophoneSending) return;
			if(liveMicrophone!=null)  {
				liveMicrophone.stopMicRecord();
				liveMicrophone=null;
				LOG(LL.V, "<< STOP >>");
			}

			MicrophoneOn = on;
			if(MicrophoneOn==true) {
				LOG(LL.V, "start audio recorder");
				String channel = "";
				if (parent.Nvr_Mic_Support) {						// add channel=0/1/2/3 ...
					channel = "&channel="+parent.NvrSpeakerCh;
				}
				liveMicrophone = new LiveMicrophone(1, parent, o.URI, o.LoginAuth, o.myMicShortSize, channel, o);
				Thread thread = new Thread(liveMicrophone);
				LOG(LL.V, "LiveMicrophone will thread.start()");
				thread.start();
				LOG(LL.V, "<< START >>");
				// MicrophoneDesc is static, so the hint is shown once per process, across all
				// instances.
				if (MicrophoneDesc) {
					PelmetraLib.showToast(parent,R.string.msg_long_click_microphone);
					MicrophoneDesc=false;
				}
			}
			else {
				LOG(LL.V, "stop audio");
				// A mute forced for the microphone is lifted when it stops;
				// setLiveMicrophoneSending does the same.
				if(AudioMuteForce) {
					AudioMuteOn = false;
					AudioMuteForce = false;
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	public void setLiveMicrophoneSending(boolean isSending) {
		MicrophoneSending = isSending;
		if (liveMicrophone!=null) liveMicrophone.setMicSending(isSending);
		if(!isSending) {
			if(AudioMuteForce) {
				AudioMuteOn = false;
				AudioMuteForce = false;
			}
			
		}
	}
	
	
	// --------------------------------------------------------------------------------------
	private String getEPTZSource() {
		String HighResolution = o.HighResolution;
		LOG(LL.D, "getEPTZSource() o.HighResolution="+HighResolution);
		// Other stream types give MOBILE. Otherwise both sides must reach 640x480 for VGA:
		// 1280x720 gives VGA, 800x400 gives QVGA.
		if(!HighResolution.equals("Live")&&!HighResolution.equals("Record")&&!HighResolution.equals("VGA")&&!HighResolution.equals("HD720P")&&!HighResolution.equals("HD1080P")&&!(o.IsIPCam&&o.IsIpcamProfile))
			return "MOBILE";
				
		//  Check Image Size is VGA or QVGA	
		if(mLiveLib.width>=640 && mLiveLib.height>=480)
			return "VGA";
		else
			return "QVGA";
	}
	
	// --------------------------------------------------------------------------------------
	// REMOVE all params
	// --------------------------------------------------------------------------------------
	private void resetNvrPtzParams(int devId) {
		o.myPtzPan[devId] = false; o.orgPtzPan = false;
		o.myPtzTilt[devId] = false; o.orgPtzTilt = false;
		o.myPtzZoom[devId] = false; o.orgPtzZoom = false;
		
		o.myPtzFocus[devId] = false;
		o.myPtzAutoTrack[devId] = false;
		o.myPtzPreset[devId] = false;
		o.myPtzAutoPan[devId] = false; o.orgAutoPan=false;
		o.myPtzSmartZoom[devId] = false;
		o.myPtzSmartZoom10[devId] = false;
		o.myPtzDPTZ = false;
		o.myPtzEPTZ[devId] = false;
		o.myPtzHotPoint[devId] = false;
	}
	
	private void AlertOverBufferSize() {
		PelmetraLib.showAlarmDialog(parent, R.string.alert, R.string.msg_alert_overBufferSize);
		// In independent mode an overflow falls back to the previous stream type.
		if (o.IsIndep) {
			o.HighResolution = o.PrevHighResolution;
			parent.setBackStreamTypePrev(o.HighResolution);
		}
	}
	
	// --------------------------------------------------------------------------------------
	// Initialization
	// --------------------------------------------------------------------------------------
	public void initParams() {
		
		if (o.IsCloud) {

			if (o.co.IsBuddy) {
				// parseInt throws on a missing or non-numeric value. Zero means unlimited, so it
				// is flagged separately rather than read as time used up.
				long cet = Integer.parseInt(o.co.connct_time_each);
				BuddyRemainingTime=cet;
				BuddyInfinityTime = cet==0; 							//	Buddy 無限制 check 到 0必須特別標記一下
			}

			LOG("BuddyInfinityTime = "+BuddyInfinityTime+", BuddyRemainingTime = "+BuddyRemainingTime);
			
			// NATTR init
			LiveViewMobile.nattCurrentRemainingTime = 0;
			LiveViewMobile.nattCurrentRemainingQuota = 999000L;
			LiveViewMobile.nattMyRemainingQuota = 0;	
			LiveViewMobile.nattEvent = 0;
		}
		return;
	}
	
	public void initLiveLib() {

		// After logout the library is not set up again.
		if (LogoutOkFlag) return;

		LiveViewMobile.LivingFlag = true;
		
		LiveJNILib.Callback callback = new LiveJNILib.Callback() {

			@Override
			public void _ShowErrorCBLog(int devId, int iMsg, int iRes) {
				
				LOG(LL.V, "_ShowErrorCBLog()...channel="+devId+", iMsg="+iMsg+", iRes="+iRes);

				// a relogin (-2) before any other message is treated as login failed (-1)
				if(!checkFirstMsgIsRelogin && iMsg==-2) iMsg=-1;
				// Any message above -8 counts as the first one, so -8, -9 and lower never arm this
				// check, and a later -2 is still turned into -1.
				if(iMsg>-8) checkFirstMsgIsRelogin=true;
				// -7 is dispatched below but never stored in mMsg, so mMsg keeps the last other
				// code; it stays 255 until the first callback.
				if(iMsg!=-7) mMsg = iMsg;
				if(iMsg==0 || iMsg==-1) HasLoginResponse=true;
				LOG(LL.V, "showErrorCBLog "+iMsg);
				parent.mResponseCode = iRes;
				
				// Before login is confirmed, callbacks still update mMsg, HasLoginResponse and the
				// response code, but nothing is dispatched to the parent.
				if(!LoginOkFlag) {
					LOG(LL.W, "_ShowErrorCBLog("+devId+","+iMsg+","+iRes+") but login NOT!");
					return;
				}
				
				if (iMsg == 0) {
					LOG("AVC_CALLBACK_LOGIN_OK 0"); 
					rtspLoginOK = true;
					// FirstLoginFlag is set true just before the library is built, so only the
					// first login-ok posts message 0 and starts polling; relogins skip both.
					if (FirstLoginFlag) {
						FirstLoginFlag = false;
						setParentMessage(0);
						PollStreaming();
					}
					// On a successful relogin the mute is applied again, because the new session
					// may not carry the earlier audio_ch setting.
					if (isReloginFlag) {
						isReloginFlag = false;
						parent.showLoadingDialog(false);
						if ( !parent.AudioOnEnable ) {
							setAudioToggle(false);
						}
					}
				} else if (iMsg == -1) {
					parent.myMessageHandler.sendEmptyMessage(-1);
				} else if (iMsg == -2) {
					if (!GotAutoLogin) TryTcpLogin=true;
					LOG(LL.I, "showErrorCBLog AVC_CALLBACK_RELOGIN (-2)");
					setParentMessage(-2);
				} else if (iMsg == -3) {
					setParentMessage(-3);
				} else if (iMsg == -4) {
					setParentMessage(-4);
				} else if (iMsg == -6) {
					setParentMessage(-6);
				} else if (iMsg == -7) {
					setParentMessage(-7);
				} else if(iMsg==-8) {}
				else if(iMsg==-9) {
					GotAutoLogin=true;
					LOG(LL.I, "showErrorCBLog -9");
				}
				else 
					LOG(LL.V, "LLL GetErrorCB iMsg = "+iMsg+", iResponseCode = "+iRes);
				
				return;
				
			}
			
			@Override
			public void _AlertOverBufferSize(int devId) {

				if(!LoginOkFlag) {
					LOG(LL.W, "_AlertOverBufferSize("+devId+") but login NOT!");
					return;
				}
				
				LOG(LL.W, "_AlertOverBufferSize()...devId="+devId);
				// The overflow alert is queued only once per instance, since nothing shown here
				// clears AlertOverBufferSize.
				if (!AlertOverBufferSize) {
					handlerAlertOverBufferSize.sendEmptyMessage(0);
					AlertOverBufferSize=true;
				}

			}

			@Override
			public boolean _ResizeImage(int devId, int img_size) {

				if(!LoginOkFlag) {
					LOG(LL.W, "_ResizeImage("+devId+", "+img_size+") but login NOT!");
					return false;
				}
				
				return __ResizeImage(img_size);

			}

			@Override
			public void _VideoStreamImage(int devId) {

				if(!LoginOkFlag) {
					LOG(LL.W, "_VideoStreamImage("+devId+") but login NOT!");
					return;
				}
				VideoStreamImage();

			}

			@Override
			public void _AudioStream(int devId) {

				if(!LoginOkFlag) {
					LOG(LL.W, "_AudioStream("+devId+") but login NOT!");
					return;
				}
				// Frames are dropped only when audio is disabled and the device supports mute;
				// other devices keep playing.
				if (!o.AudioEnable.equals("true"))
					if (o.IsSupportAudioMute)
						return;
				AudioStream(devId);

			}

			@Override
			public void _setWaitIFrame(int devId) {		}

			// -------------------------------------------------------------------------------------------------------------------------------
			//  True while the channel is recording (LiveRec 1 or 2)
			// -------------------------------------------------------------------------------------------------------------------------------
			@Override
			public boolean _recordCH(int devId) {

				if ( (parent.LiveRec[devId] == 1) || (parent.LiveRec[devId] == 2) ) {
					return true;
				}
				return false;
			}

			@Override
			public boolean _isUnsupportImgFmt(int devId) {
				
				// Message 1026 is posted at most once per instance, for the format the log labels
				// MJPEG; 1027 below is posted on every mismatch.
				if (o.isPelmetraLiteIPCFlag && (mLiveLib.streamFormat == 3) && (!isPostedMsg_UnsupportImgFmt)) {
					LOG(LL.D, "_isUnsupportImgFmt() ->  PelmetraLiteIPC_UNSUPPORT_IMAGE_FORMAT  -> devId = "+devId);
					isPostedMsg_UnsupportImgFmt = true;
					setParentMessage(1026);
					return true;
				}
				else {
					if ( o.IsIPCam && ( mLiveLib.streamFormat != LibBmpFormat[devId] ) ) {
						LOG(LL.D, "_isUnsupportImgFmt() ->  IPCam  -> devId = "+devId+", isMJPEGFormat = "+(mLiveLib.streamFormat==3)+", mLiveLib.streamFormat = "+mLiveLib.streamFormat);
						setParentMessage(1027);
					}
					return false;
				}
			}
		
		};
		
		// 4. Initialization
		if(!o.IsNVR) parent.PTZ_Support = !o.GuestFlag;
		FirstLoginFlag = true;
		mLiveLib = new LiveJNILib(o.IsIndep, o.VideoChNum, callback);
		mLiveLib.InitBuffer("");
		// The cache preference must be numeric, or parseInt throws here.
		mLiveLib.SetCache(Integer.parseInt(PelmetraLib.pref_stream_cache));
		// 5. Cut Base
		if (o.IsIndep) {
            // A 2-channel NVR box uses base 2 and panel 21. Otherwise 6 or more channels give 6
            // and 61 (e.g. 8 channels), and fewer give 4 and 41.
            if ((o.IsNvrBox) && (o.VideoChNum == 2)) {
            	mLiveLib.SetCutBase(0, 2);
            	mLiveLib.SetCutPanel(0, 21);
            }
            else {
            	mLiveLib.SetCutBase(0, o.VideoChNum >= 6 ? 6 : 4);
            	mLiveLib.SetCutPanel(0, o.VideoChNum >= 6 ? 61 : 41);
            }
		}

		// 6. Audio
		boolean needGetAudio = (o.AudioEnable.equals("true") || o.IsSupportAudioMute) && (o.AudioChNum > 0);
		
		url = PelmetraLib.getRtspUrl(o, needGetAudio, true);
		
		LOG(LL.V, "<<<<< Live url="+url+" >>>>>");
		
		int rtspLoginStatus = initDecoder(true, 0);

		// ---------------------------------------
		// 7. MAIN Login
		if (rtspLoginStatus==1) {
			if (o.AudioEnable.equals("true") || o.IsSupportAudioMute) {
				if (o.AudioChNum > 0) {
					// LiveAudio is created only with an audio channel; PlayAudioFlag later gates
					// the mute command.
					mLiveAudio = new LiveAudio();
					PlayAudioFlag = true;
				}
				else
					PelmetraLib.showToast(parent, R.string.notSupportAudio, o);
			}
			LiveLogin();
		} else {
			PelmetraLib.showToast(parent, "Initial Decoder failed!");
			finish();
		}

	}
	
	
}
