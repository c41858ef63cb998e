package push.lite.pelmetra.com;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.pelmetra.NATT.NATTJNILib;
import java.io.File;
import java.util.LinkedHashMap;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC {
	private LiveViewMobile parent;
	private LiveOO o = new LiveOO();
	
	public LiveJNILib mLiveLib;
	private DecoderJNILib mDecoder;
	
	// PTZ Command
	private SetPelmetraLiteCmdTask setPelmetraLiteCmdTask;
	
	public int[] LibBmpWidth = new int[64];
	public int[] LibBmpHeight = new int[64];
	public int[] LibBmpFormat = new int[64];
	
	public boolean GotCacheLoginInfoFlag = false;
	
	public int CurrentCH = 8020;
	public int newCurrentCH = CurrentCH;
	
	public boolean LoginOkFlag;
	private boolean EverLoginOkFlag;
	
	public boolean isLogoutStartFlag;
	public boolean isLogoutCallbackFlag;
	boolean isRetryNattAndReloginFlag;
	
	private String url;
	
	Handler LiveLogoutHandler;
	Handler RecodeRelatedHandler;
	Handler ConverterEndHandler;
	
	// *** Rec Related ***
	private int RecVideoStreamType = 8;
	private int RecAudioStreamType = 11;
	// *******************
	
	private boolean IsCoverVLoss(boolean flag_cover_check)
	{
		try {
			if (mLiveLib.rtpCHMode == 2) {
				if (flag_cover_check) {
					String CoverCHStr = mLiveLib.coverCHStr;
					if (!CoverCHStr.equals("")) {
						String[] sCoverCHs = CoverCHStr.split(",");
						for (int i = 0; i < sCoverCHs.length; i++) {
							int nowCoverCH = Integer.parseInt(sCoverCHs[i]);
							if (nowCoverCH == mLiveLib.subChannel) {
								if (!o.SupervisorCovertUnlock)
									return true;
							}
						}
					}
				} else {
					String VlossCHStr = mLiveLib.vlossCHStr;
					if (!VlossCHStr.equals("")) {
						String[] sVlossCHs = VlossCHStr.split(",");
						for (int i = 0; i < sVlossCHs.length; i++) {
							int nowVlossCH = Integer.parseInt(sVlossCHs[i]);
							if (nowVlossCH == mLiveLib.subChannel) {
								return true;
							}
						}
					}
				}
			} else {
				if (flag_cover_check) {
					if (mLiveLib.coverCH > 0) {
						if (((mLiveLib.coverCH >> (mLiveLib.subChannel-1)) & 1) > 0)
						{
							if (!o.SupervisorCovertUnlock)
								return true;
						}
					}
				} else {
					if (mLiveLib.vlossCH > 0) {
						if (((mLiveLib.vlossCH >> (mLiveLib.subChannel-1)) & 1) > 0)
						{
							return true;
						}
					}	
				}
			}
		} catch (Exception exception) {
			
		}
		return false;
	}
	
	public void resetLibBmpWidth()
	{
		int nowCH = 0;
		if (o.IsIndep)
			nowCH = newCurrentCH;
		else
			nowCH = 1;
		if (o.IsIndep && 
			nowCH > o.VideoChNum) {
		}
		else
		{
			LibBmpWidth[nowCH-1] = 0;
			LibBmpHeight[nowCH-1] = 0;
			LibBmpFormat[nowCH-1] = 0;
		}

	}
	
	public void SetLiveRecord(int Ch, boolean isVideo) {
		try {
			if (mLiveLib.isIFrame == 1 && parent.LiveRec[Ch] == 1) {
				String filename = PelmetraLib.getMediaFilesDirPath(parent) + "/" + o.uuid + "_" + Ch + "_" + mLiveLib.videoTimeStamp + ".mp4";
				int streamFormat = (mLiveLib.streamFormat == 4) ? 12 : 8;
				int result = mDecoder.ConverterInit(Ch, mLiveLib.bitstreamBuf, mLiveLib.buflen, streamFormat, 
								RecAudioStreamType, 80, 100, filename);
				
				LOG(LL.V, "REC0: Init(" + Ch + ", "+ filename +") -> " + result);
				
				if (result == 1) {
					String sSaveJpgFilePath = PelmetraLib.getMediaFilesDirPath(parent) + "/" + o.uuid + "_" + Ch + "_" + mLiveLib.videoTimeStamp + ".png";
					mDecoder.DecoderSaveJpg(Ch, sSaveJpgFilePath, mDecoder.bitstreamBuf);
					parent.LiveRec[Ch] = 2;
				}
			}
			
			if (parent.LiveRec[Ch] == 2) {
				int streamType;
				int result;
				
				if (isVideo) {
					int BufLen = mLiveLib.buflen;
					int TimeStamp = mLiveLib.videoTimeStamp;
					// 4097: I frame, 4098: P frame
					int isIFrame = ((mLiveLib.isIFrame == 1) ? 4097 : 4098);
					streamType = (mLiveLib.streamFormat == 4) ? 12 : 8;
					
					result = mDecoder.converterWriteFrame(Ch, mLiveLib.bitstreamBuf, BufLen, TimeStamp, streamType, 
									mLiveLib.width, mLiveLib.height, isIFrame); // Video Stream Type
					LOG(LL.V, "REC(V):[" + mLiveLib.subChannel + "] Write(" + Ch + ", buf, " + 
						mLiveLib.buflen + ", " + TimeStamp + ", " +
						RecVideoStreamType + ", " + mLiveLib.width + ", " + mLiveLib.height +
						", " + isIFrame + ") -> " + result);
				} else {
					int BufLen = mLiveLib.audioLen;
					int TimeStamp = mLiveLib.audioTimeStamp;				
					result = mDecoder.converterWriteFrame(Ch, mLiveLib.audiostreamBuf, BufLen, TimeStamp, RecAudioStreamType, 
									0, 0, 0);
					LOG(LL.V, "REC(A): Write(" + Ch + ", buf, " + BufLen + ", " + TimeStamp + ", " + RecAudioStreamType + ", 0, 0, 0) -> " + result);
				}
				
				if (result == 2) {
					RecodeRelatedHandler.sendEmptyMessage(2);
				} else if (result != 1) {
					Message message = RecodeRelatedHandler.obtainMessage();
					if (result == 3) {
						message.what = 3;
					} else {
						message.what = 4;
					}
					message.arg1 = Ch;
					RecodeRelatedHandler.sendMessage(message);
				}
			} else if (parent.LiveRec[Ch] == 3) {
				ConverterEndHandler.sendEmptyMessageDelayed(Ch, 600L);
			}
		} catch (Exception e) {
			Log.e("KKK", "SetLiveRecord(" + Ch + "," + isVideo + ") e=" + e.toString());
			e.printStackTrace();
		}
	}
	
	void deleteInvalidRecordFile() {
		if (mDecoder.SavedFileName.length() > 0) {
			File file = new File(mDecoder.SavedFileName);
			LOG(LL.V, "deleteInvalidRecordFile: FileSize=" + file.length() + ", FileName = " + mDecoder.SavedFileName);
			if (file.exists()) {
				if (file.length() < 10240) 
					file.delete();
			}
		}
	}

	public void saveRiseTech(Boolean riseTechStatus) {
		String cmdname = "Notification.RiseTech.Device.Enable";
		String cgiCmd = cmdname + "=" + (riseTechStatus ? "ON" : "OFF");
		String[] cgiCmds = {cgiCmd};
		PelmetraLib.executeAsyncTask(new SetConfigTask(), cgiCmds);
	}

	private void clickListRiseTech() {
		PelmetraLib.executeAsyncTask(new GetListRiseTechTask(), new Integer[]{0});
	}


	private void StartTryLiteIPCLogin() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LinkedHashMap<String, String> CGIList = new LinkedHashMap<>();
					CGIList.put("ipcLogin", "");
					CGIList.put("getMediaStreamConfig", "");
					CGIList.put("getNetworkConfig", "");
					CGIList.put("getSystemVersionInfo", "");
					new TryLiteIPCLogin(parent, o, CGIList, new TryLiteIPCLoginCallBack() {
						@Override
						public void tryLoginComplete(LinkedHashMap<String, String> map) {
							int ipcLoginErrMsg = Integer.parseInt(map.get("ipcLogin" + "_ErrMsg"));
							int ipcLoginErrCode = Integer.parseInt(map.get("ipcLogin" + "_Code"));
							if (ipcLoginErrCode == 200) {
								o.isPelmetraLiteIPCFlag = true;
								o.AudioEnable = "true";
								o.AudioChNum = 1;
								PelmetraLib.updateLiteIPCResponseInfo(CGIList, map, o);
								int streamCode = Integer.parseInt(map.get("getMediaStreamConfig" + "_Code"));
								if (streamCode == 200) {
									if (!GotCacheLoginInfoFlag &&
										!o.MAC.equals("")) {
										DeviceList.LiveUpdateItemStatus = true;
										DeviceList.LiveReloginMac = o.MAC;
									}
									afterGotLoginInfo();
								} else {
									PelmetraLib.showToast(parent, R.string.error_get_rtsp_port);
									finish();
								}
							} else {
								if (ipcLoginErrMsg > -1) {
									PelmetraLib.showToast(parent, ipcLoginErrMsg);
									finish();
								} else {
									o.isPelmetraLiteIPCFlag = false;
									BeginLogin2();
								}
							}
						}
					});
				} catch (Exception e) {

				}
			}
		}).start();
	}

	public void SetPelmetraLiteResolution() {
		PelmetraLib.UpdateDeviceDataPref(parent, o, 17, o.liteipc.Resolution);
		if (parent.LiveRec[newCurrentCH - 1] != 1 && parent.LiveRec[newCurrentCH - 1] != 2)
		{
			if (parent.loadingDialog != null) {
				parent.loadingDialog.setMessage(parent.getString(R.string.loading));
				parent.loadingDialog.show();
			}
			new Thread(new Runnable() {
				public void run() {
					try  {
						isLogoutStartFlag = true;
						isLogoutCallbackFlag = false;
						
						mLiveLib.Logout(1, 0);
						while (!isLogoutCallbackFlag) {
							Thread.sleep(200);
							LOG("SetPelmetraLiteResolution() -> Thread.sleep -> wait Logout Callback");
						}
						
						url = PelmetraLib.getRtspUrl(o, false, true);
						LOG("SetPelmetraLiteResolution() -> url = " + url);
						
						LiveLogoutHandler.sendEmptyMessage(3);
					} catch (Exception e) {
						e.getStackTrace();
					}
				}
			}).start();
		} else {
			LOG("channel " + newCurrentCH + " is recording and stop switch resolution.");
		}
	}

	public void SetPtzPresetCommand(String pzcmd) {
		setPelmetraLiteCmdTask = new SetPelmetraLiteCmdTask();
		PelmetraLib.executeAsyncTask(setPelmetraLiteCmdTask, new String[]{pzcmd});
	}

	private void SetPelmetraLiteCmdStop(final int interval, final int sleep) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					for (int i=0; i<interval; i++) {
						Thread.sleep(sleep);
						SetPtzPresetCommand("CmdId=28");
					}

				} catch (Exception e) {

				}
			}
		}).start();
	}

	public void RetryNattAndRelogin() {
		isRetryNattAndReloginFlag = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NATTJNILib mNATTJni = NATTJNILib.getInstance(parent);
					if (mNATTJni.isHostnameConnect(o.co.uuid)) {
						mNATTJni.closeNATSocketForHostName(o.co.uuid);
					}

					while (mNATTJni.isHostnameConnect(o.co.uuid)) {
						LOG(LL.D, "RetryNattAndRelogin -> wait hostname disconnect ..., uuid = " + o.co.uuid);
						Thread.sleep(100);
					}
					BeginLogin();
				} catch (Exception e) {
					e.getStackTrace();
				}
			}
		}).start();
	}

	private class GetNvrStatusTask extends AsyncTask<Integer, Integer, String> {
		int nvrCh = 1;
		@Override
		protected String doInBackground(Integer... args) {
			nvrCh = o.NvrSingleCh;
			String uriAPI = "http://" + o.URI + "/cgi-bin/nobody/Status.cgi?action=get";
			uriAPI += PelmetraLib.getNvrRedirectPath(o, nvrCh);
			LOG(LL.V, "GetNvrStatusTask of NVR uriAPI=>" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}
		
		@Override
		protected void onPostExecute(String strResult) {
			

			if (EverLoginOkFlag && !LoginOkFlag) {
				LOG(LL.W, "GetNvrStatusTask onPostExecute() but login NOT!");
				return;
			}
			
			LOG(LL.I, "GetNvrStatusTask strResult=>" + strResult + "<===");
			
			if (strResult != null && !strResult.equals("")) {
				try {
					// IR Control
					String IRControl = PelmetraLib.getCgiVal(strResult, "IRControl=");
					o.myPtzIRControlOn[nvrCh - 1] = IRControl.equals("AUTO") ? true : false;
					
					// Alarm Out St 
					String DefaultAlarmOut = PelmetraLib.getCgiVal(strResult, "AlarmOut=");
					o.myAlarmOutOn = (DefaultAlarmOut.equals("ON") ? true : false);
					
					// DPTZ
					String DPTZ = "DPTZ=";
					if (o.IsIpcamProfile)
						DPTZ = "DigitalPTZ_" + o.IpcamProfileUse + "=";
					String DefaultDPTZ = PelmetraLib.getCgiVal(strResult, DPTZ);
					if(!DefaultDPTZ.equals("")){
						o.myPtzDPTZOn = ((DefaultDPTZ.equals("ON")) && (!o.GuestFlag)) ? true : false;
					}
					
					LOG(LL.V, "o.myPtzDPTZOn = " + o.myPtzDPTZOn + ", Prefile=" + o.IsIpcamProfile + " Use=" + o.IpcamProfileUse);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				LOG(LL.V, "GetNvrStatusTask strResult => empty !!");
			}
		}
	}

	private class GetNvrPresetTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... args) {
			if (o.GuestFlag)
				return null;
			String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Camera.Preset.*";
			uriAPI += PelmetraLib.getNvrRedirectPath(o, o.NvrSingleCh);
			LOG(LL.V, "GetNvrPresetTask of NVR uriAPI=>" + uriAPI);
			return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}

		@Override
		protected void onPostExecute(String strResult) {
			if (EverLoginOkFlag && !LoginOkFlag) {
				LOG(LL.W, "GetNvrPresetTask onPostExecute() but login NOT!");
				return;
			}

			LOG(LL.I, "GetNvrPresetTask strResult=>" + strResult + "<===");

			if (strResult != null && !strResult.equals("")) {
				try {
					final int CanGoPresetMax = 6;


					int PresetCount = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.Count=", "0"));

					if (PresetCount > 0) {

						if (PresetCount > CanGoPresetMax) {
							PresetCount = CanGoPresetMax;
						}
						for (int i=1; i<=PresetCount; i++) {
							String PresetName = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.P" + i + ".Name=No", "");
							if (!PresetName.equals("")) {
								if (PresetName.equals("1")) {
									o.CanGoPreset1 = true;
									continue;
								} else if (PresetName.equals("2")) {
									o.CanGoPreset2 = true;
									continue;
								} else if (PresetName.equals("3")) {
									o.CanGoPreset3 = true;
									continue;
								} else if (PresetName.equals("4")) {
									o.CanGoPreset4 = true;
									continue;
								} else if (PresetName.equals("5")) {
									o.CanGoPreset5 = true;
									continue;
								} else if (PresetName.equals("6")) {
									o.CanGoPreset6 = true;
									continue;
								}
							}
							// No usable name: fall back to the preset number
							String PresetNumber = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.P" + i + ".No=", "");
							if (PresetNumber.equals("1")) {
								o.CanGoPreset1 = true;
							} else if (PresetNumber.equals("2")) {
								o.CanGoPreset2 = true;
							} else if (PresetNumber.equals("3")) {
								o.CanGoPreset3 = true;
							} else if (PresetNumber.equals("4")) {
								o.CanGoPreset4 = true;
							} else if (PresetNumber.equals("5")) {
								o.CanGoPreset5 = true;
							} else if (PresetNumber.equals("6")) {
								o.CanGoPreset6 = true;
							}
						}
					}
				} catch (Exception e) {
					LOG(LL.E, "e=" + e.toString());
					e.printStackTrace();
				}
			} else {
				LOG(LL.W, "GetNvrPresetTask strResult => empty !!  >.<");
			}
		}
	}

	private class SetFaceDetectTask extends AsyncTask<Integer, Integer, String> {
		@Override
		protected String doInBackground(Integer... args) {
			String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set&Camera.FaceDetect.Enabled=";
			String newVal = "";
			if (args[0] == 1)
				newVal = "ENABLE";
			else
				newVal = "DISABLE";
			String uriAPI = uri + newVal;
			if (o.IsGoNvr)
				uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
			LOG(LL.V, "GetFaceDetectTask " + uriAPI);
			return  PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
		}

		@Override
		protected void onPostExecute(final String strResult) {
		}
	}

	private String getProtocol(String httpProto, String httpsProto) {
		return httpProto;
	}

}
