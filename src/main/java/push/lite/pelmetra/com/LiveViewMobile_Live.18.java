package push.lite.pelmetra.com;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC {
	private LiveViewMobile parent;
	private LiveOO o = new LiveOO();
	public int mMsg = 255;
	public LiveJNILib mLiveLib;
	public int NVR_CUT_PANEL;
	private boolean TryTcpLogin = true;
	private boolean QuickLogin = false;
	private String url;

	public boolean HasLoginResponse = false;

	private long BuddyRemainingTime = 0;	
	
	private boolean BuddyInfinityTime = false;
	
	private long tmpNattCurrentRemainingTime = 0;
	
	public String CloudRemainTime = "--:--";
	
	public int CurrentCH = 8020;
	public int newCurrentCH = 8020;  
	public boolean PollStreamingFlag = false;
 
	private int LifeTimeSeconds = 0;
	
	private boolean FirstDrawFlag;
	public boolean LoginOkFlag;
	private boolean EverLoginOkFlag;
	boolean isReloginFlag;
	Handler LiveLogoutHandler;
	private Context mContext;
	
	/**
	 * Logs in through the native library off the UI thread, after building the channel list and
	 * mode from the channel count. onPostExecute reads LoginOkFlag on the UI thread.
	 */
	private class LiveLoginTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... arg) {
			try { 
				String ParaMode = "";
				int ChMode = 255;	

				// Counts 2 and 4 both give mode 1. Other counts up to 6 (for example 3) give mode
				// 0 and an empty list. A SuperDvr whose count is neither 36 nor 64 keeps mode 255
				// and an empty list, because the "> 6" branch is never reached.
				if ( o.IsIndep ) {
					if (o.VideoChNum == 2) {
						ParaMode = "1 2";
						ChMode = 1;
					} else if (o.VideoChNum == 4) {
						ParaMode = "1 2 3 4";
						ChMode = 1;
					} else if (o.VideoChNum == 6) {
						ParaMode = "1 2 3 4 5 6";
						ChMode = 2;
					} else if (o.VideoChNum == 8) {
						ParaMode = "1 2 3 4 5 6";
						ChMode = 3;
					} else if (o.VideoChNum == 9) {
						ParaMode = "1 2 3 4 5 6";
						ChMode = 4;
					} else if (o.VideoChNum == 12) {
						ParaMode = "1 2 3 4 5 6";
						ChMode = 5;
					} else if (o.VideoChNum == 16) {
						ParaMode = "1 2 3 4 5 6";
						ChMode = 6;
					} else if ( o.IsSuperDvr ) {
						if ( o.VideoChNum == 36 ) {
							ParaMode = "1 2 3 4 5 6";
							ChMode = 7;
						} else if ( o.VideoChNum == 64 ) {
							ParaMode = "1 2 3 4 5 6";
							ChMode = 8;
						}
					} 
					else if (o.VideoChNum > 6) {
						ParaMode = "1 2 3 4 5 6";
						ChMode = 6;
					} else {
						ChMode = 0;
					}

					// Non-solo units with 8 or more channels ask for every channel. A count of 8
					// gives "1".."8" and 9 gives "1".."9". Any other count, including 36 and 64,
					// gives "1".."16".
					if (o.IsIndep) {
						if ( !o.IsDVR_Solo ) {
							if ( o.VideoChNum >= 8 ) {
								if ( o.VideoChNum==8 )
									ParaMode = "1 2 3 4 5 6 7 8";
								else if ( o.VideoChNum==9 )
									ParaMode = "1 2 3 4 5 6 7 8 9";
									else
										ParaMode = "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
							}
						}
					}
					
					// This must run after the lists above so it overrides them. A trigger channel
					// asks for that channel alone. On relogin, the list follows the current
					// cut-panel layout.
					if (o.TriggerChannel > 0) {
						ParaMode = String.valueOf(o.TriggerChannel);
					} else if ( isReloginFlag ) {
						ParaMode = PelmetraLib.getCutPanelStreamChannel( newCurrentCH, NVR_CUT_PANEL, o ); 
					}
				} else if (o.IsIPCam == true ||  o.isPelmetraLiteIPCFlag ) {
					ParaMode = "";
					ChMode = 0;
				}

				int ServerId = PelmetraLib.getRtspServerId( o );
				
				int rtspProtocol = 0;
				if ( TryTcpLogin ) rtspProtocol = 2; 

				String LoginParams = "";
				int FrameRateControl = 0;
				if ( o.IsSupportFrameRateControl ) {
					// FrameRateControlValue 1 sends 2 and any other value sends 1. 0 means the
					// device does not support it.
					FrameRateControl = o.FrameRateControlValue == 1 ? 2 : 1;
				}
				if (o.IsCloud) {
					LoginParams += PelmetraLib.pref_cloud_username;					
				} else {
					if ( o.IsQRCode ) LoginParams += "guest";
				}

				// The format is "<user>&<rate>&<ipinfo>". For example, a QR login with rate 2
				// gives "guest&2&...". The user part is empty when the login is neither cloud nor
				// QR.
				LoginParams += "&" + FrameRateControl + "&" + PelmetraLib.getNetworkConnIPInfo( o );
				
				// The preference is in KB, so "512" gives 524288. A non-numeric value throws and
				// is reported as a failed login.
				int cacheSize = Integer.parseInt( PelmetraLib.pref_stream_cache_size ) * 1024; 
				
				boolean enableAudio = ( o.AudioEnable.equals("true") || o.IsSupportAudioMute ) && o.AudioChNum > 0;
				
				url = PelmetraLib.getRtspUrl(o, enableAudio, true);

				LOG("mLiveLib.Login() ["+url+"]");
				
				HasLoginResponse = false;

				// This must come after the values above because it overrides them.
				if ( o.isPelmetraLiteIPCFlag ) {					
					LoginParams = "";
					cacheSize = 10240;
				}
				LOG("mLiveLib.Login -> o.Username="+o.Username+", o.Password=****, url="+url+", ParaMode="+ParaMode+", ChMode="+ChMode+", ServerId="+ServerId+", rtspProtocol="+rtspProtocol+", LoginParams="+LoginParams+", cacheSize="+cacheSize);
				int loginResult = mLiveLib.Login(1, o.Username, o.Password, url, ParaMode, ChMode, ServerId, rtspProtocol, LoginParams, cacheSize);

				LOG("mLiveLib.Login() ["+url+"] -> "+loginResult);
				
				LOG("["+o.VideoChNum+"CH] ParaMode="+ParaMode+", ChMode="+ChMode+", ServerId="+ServerId+", protocal="+rtspProtocol+", params="+LoginParams+", cacheSize="+cacheSize);
				LOG("["+o.VideoChNum+"CH] " + url + " => " + loginResult);
				
				// Only a result of exactly 1 counts as success.
				LoginOkFlag = loginResult == 1;

			} catch (Exception e) {
				LoginOkFlag = false;
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (LoginOkFlag) {
				EverLoginOkFlag = true;                               
				if ( o.IsIndep ) {
					if ( !o.IsDVR_Solo ) {
						// On relogin without a trigger channel, this returns early so the current
						// layout is kept.
						if ( o.VideoChNum >= 8 ) { 
							int currentCH = 0;
							if ( o.TriggerChannel > 0 ) {
								currentCH = o.TriggerChannel;
							} else {
								if ( isReloginFlag ) {
									return; 
								} else {
									if ( o.VideoChNum >= 16 ) {
										currentCH = 8019;
									} else {
										currentCH = 8018;
									}
								}
							}
							parent.BtnToSetDVRCH( currentCH ); 				
						}
					}
				}
			}
			else {				
				// A failed quick login falls back to getCacheInfo(true) instead of closing.
				if (QuickLogin) {
					LOG(TypeDefine.LL.W, "mLiveLib.Login Failed so try 3 ways login!");
					getCacheInfo(true);
				} else {
					if ( !o.NATT_EN )PelmetraLib.showToast(parent, R.string.loginFail, o);
					finish();
				}
			}
		}
	}

	/**
	 * doInBackground only starts a plain thread and returns at once. The loop ticks about once a
	 * second until PollStreamingFlag or LivingFlag is cleared.
	 */
	private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... arg) {

			Thread t = new Thread(new Runnable(){
				@Override
				public void run() {

					try {
						Thread.sleep(1000);

						PollStreamingFlag = true;
						LOG("Start polling...");

						int sleepT = 1000;
						int nNattWaitCnt = 3;
						int tmpRemaining = 0;
						while (PollStreamingFlag && LiveViewMobile.LivingFlag) {

							if ( o.LifeTime > 0 ) {
								// The count is seeded from LifeTime while it is 0. With LifeTime 3
								// it goes 3→2, then 2→1, and stops on the third tick.
								if ( LifeTimeSeconds == 0 ) LifeTimeSeconds = o.LifeTime;
								
								if ( LifeTimeSeconds <= 1 ) {
									setParentMessage(1015);
									PollStreamingFlag = false;
									finish();
									return;
								}else 
									LifeTimeSeconds--;

							}
							
							if ( o.NATT_EN ) {
																
								if ( FirstDrawFlag ) {
									if ( o.NATT_CONNECT_OK_TYPE == 48 ) { 
										LOG("type: "+o.NATT_CONNECT_OK_TYPE + ", nNattWaitCnt = " + nNattWaitCnt);
										// This keeps decrementing below 0, so the connection type
										// is set only once, on the third qualifying tick.
										nNattWaitCnt--;
										if ( nNattWaitCnt == 0 ) {
											o.NATT_TRY_CONNECTION_TYPE = 1;
										}
									}
								}
								
								if ( LiveViewMobile.nattEvent != 0 ) {
									setParentMessage(1013);
								}
								
								if ( o.NATT_CONNECT_OK_TYPE == 50) { 
									// The local counter resets whenever the reported value
									// changes. For example, 600 unchanged for 3 ticks shows 597.
									if ( tmpNattCurrentRemainingTime != LiveViewMobile.nattCurrentRemainingTime ) {
										tmpNattCurrentRemainingTime = LiveViewMobile.nattCurrentRemainingTime;
										tmpRemaining = 0;
									}
									else 
										tmpRemaining += 1;
									
									CloudRemainTime = PelmetraLib.GetTimeStr(tmpNattCurrentRemainingTime - tmpRemaining);
									
								}
								else if ( o.co.IsBuddy && !BuddyInfinityTime ) {
									LOG(TypeDefine.LL.I, "BuddyRemainingTime = " + BuddyRemainingTime);
									if ( BuddyRemainingTime < 1 ) {
										LOG(TypeDefine.LL.W, "Time's up!!!!");
										setParentMessage(1015);
										PollStreamingFlag = false;
										finish();
										return;
									}
									// The current value is shown first and then decremented. The
									// countdown ends on the tick after it reaches 0.
									CloudRemainTime = PelmetraLib.GetTimeStr(BuddyRemainingTime--);
								}
							}
							else if ( o.IsCloud && o.co.IsBuddy && !BuddyInfinityTime ) {
								LOG(TypeDefine.LL.I, "BuddyRemainingTime = " + BuddyRemainingTime);
								if ( BuddyRemainingTime < 1 ) {
									LOG(TypeDefine.LL.W, "Time's up!!!!");
									setParentMessage(1015);
									PollStreamingFlag = false;
									finish();
									return;
								}
								CloudRemainTime = PelmetraLib.GetTimeStr(BuddyRemainingTime--);
							}
							
							Thread.sleep(sleepT);
							
						} 
					} catch (Exception e) {
						// An exception ends polling but leaves PollStreamingFlag true.
						LOG(TypeDefine.LL.E, e.getMessage());
					}

				} 
			});
			t.start();

			return null;
		}
	}

	private class LogoutLivecTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... arg) {
			LOG(TypeDefine.LL.V, "DDD => logoutLivecTask() new Thread()");
			Thread t = new Thread(new Runnable(){
				@Override
				public void run() {
					try {                     
						
						LOG(TypeDefine.LL.V, "DDD => logoutLivecTask() mMsg="+mMsg);
						
						// This waits up to 20×100 ms = 2 s for mMsg to leave 255 before sending 1.
						int sleeptimes = 20;
						while ( mMsg == 255
								&& sleeptimes > 0 ) {
							Thread.sleep(100);
							sleeptimes--;
							LOG(TypeDefine.LL.V, "DDD => logoutLivecTask() Thread.sleep(100); -->"+sleeptimes);
						} 						
						
						LOG(TypeDefine.LL.V, "DDD => LiveLogoutHandler.sendEmptyMessage(1);");
						LiveLogoutHandler.sendEmptyMessage(1);

						// This then waits up to 20×20 ms = 400 ms for -6 or -7. It adds 200 ms
						// unless -7 arrived, then sends 2.
						sleeptimes = 20;  
						while ( mMsg != -6
								&& mMsg != -7 
								&& sleeptimes > 0		        		
								) {
							Thread.sleep(20);
							sleeptimes--;
						} 
						if ( mMsg != -7  ) Thread.sleep(200);
						
						LOG(TypeDefine.LL.V, "DDD => LiveLogoutHandler.sendEmptyMessage(2);");
						LiveLogoutHandler.sendEmptyMessage(2);

					} catch (Exception e) {	e.getStackTrace(); } 
				} 
			});
			t.start();

			return null;
		}
	}
	
	private class SetHotPointTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... arg) {

			// A CurrentCH above the channel count, such as the initial 8020, returns a fake OK
			// without any request.
			if ( CurrentCH  > o.VideoChNum )
				return "0\nOK\n";    
				
			if ( o.GuestFlag ) { 
				return "GUEST";
			}
			
			try {
				String uriAPI;  
				String strResult; 
				String hotPointStr;
				
				int X = parent.HotPointX;
				int Y = parent.HotPointY;
				int panelWidth = parent.PanelWidth;
				int panelHeight = parent.PanelHeight;

				String serverRoot = "http://" + o.URI + "/cgi-bin/user/"; 
				if ( o.IsIPCam || o.IsGoNvr ) {
					
					hotPointStr = "&Resolution="+ parent.PanelWidth + "x" + parent.PanelHeight;
					// This is a zero-based index. An out-of-range CurrentCH throws, and the task
					// returns null.
					int ch = CurrentCH-1;	    	
					String tmp = "coordinates";	   

					if ( o.myPtzEPTZ[ch] && parent.ePTZ_On ) {
						tmp = "eptz";
					}
					
					uriAPI = serverRoot + "PTZ.cgi?action=set&info=" + tmp + "&PointX=" + X + "&PointY=" + Y + hotPointStr;
					
					// arg[0] == 1 asks for zoom_max only while DPTZ is supported and on.
					if ( arg[0] == 1 ) { 
						if ( o.myPtzDPTZ && o.myPtzDPTZOn ) {
							uriAPI = uriAPI + "&preset_type=zoom_max";
						}
					} 

					if ( o.myPtzEPTZ[ch] && parent.ePTZ_On ) {
						uriAPI = uriAPI +  "&ROI=1&eptz="+ getEPTZSource();
						if ( o.IsGoNvr ) { 
							uriAPI = uriAPI +  "&Resolution=ROI_MOBILE";
						}
					}						 
					
					// The profile index is taken from the library before the Profile parameter is
					// built.
					if (LiveViewMobile_Live.this.mLiveLib.profileIndex > 0) {
						LiveViewMobile_Live.this.o.IpcamProfileUse = LiveViewMobile_Live.this.mLiveLib.profileIndex;
					}  
					if ( o.IsGoNvr ) { 
						uriAPI += PelmetraLib.getNvrRedirectPath(o, CurrentCH);
					}
					if ( o.IsIpcamProfile ) {
						uriAPI += "&Profile=" + o.IpcamProfileUse; 
					} 
					
				} else {  
					uriAPI = serverRoot + "Serial.cgi?";
					hotPointStr = PelmetraLib.getDvrPtzHotPointStr(X, Y, panelWidth, panelHeight, o.myDvrDeviceId[CurrentCH-1] ); 
					uriAPI += "action=write&device=SLAVE&channel=" + CurrentCH + "&data=" + hotPointStr;
				}
				
				LOG(TypeDefine.LL.V, "SetHotPointTask uriAPI="+uriAPI);
				strResult = PelmetraLib.GetHttpResponse( uriAPI, o.LoginAuth, o );				
				
				return strResult;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(String result) {
			LOG(TypeDefine.LL.I, "SetHotPointTask strResult=" + result);  
 
			// The order matters. A body containing OK wins, then GUEST, then the HTTP code. Null
			// with any other code shows the generic HTTP error.
			if ( result != null && result.toUpperCase().contains("OK") ) {					
				PelmetraLib.isErr(parent, result);
			} else if ( result != null && result.equals("GUEST") ) {  
				LoginErrorHandle(R.string.errCommand, parent.getString(R.string.errInvalidUserLevel) );	        	
			} else if ( o.iCGIRetCode == 403 ) {	
				PelmetraLib.toastShow(parent, parent.getString(R.string.errInvalidUserLevel), 1);
			} else if ( o.iCGIRetCode == 200 ) {
				if ( result != null )
					PelmetraLib.isErr(mContext, result);	
			} else {
				PelmetraLib.showToastHttpErr(parent, o);	    		
			}			
		}
	}

	/**
	 * This sends the current myPtzDPTZOn value. A null or error response inverts it and redraws
	 * the buttons, undoing the value sent.
	 */
	private class SetDPTZTask extends AsyncTask<Integer, Integer, String> {

		int CH = 1;
		
		@Override
		protected String doInBackground(Integer... arg) {
			CH = arg[0];
			
			String strDptz;
			if ( o.myPtzDPTZOn ) {
				strDptz = "ON";
			} else {
				strDptz = "OFF";
			}
			String uriAPI = "http://" + o.URI + "/cgi-bin/"; 
			if ( o.IsIPCam || o.IsGoNvr  ) {				
				uriAPI += "user/Config.cgi?action=set";
				
				if (LiveViewMobile_Live.this.mLiveLib.profileIndex > 0) {
					LiveViewMobile_Live.this.o.IpcamProfileUse = LiveViewMobile_Live.this.mLiveLib.profileIndex;
				} 
				
				if ( o.IsIpcamProfile  ) { 
					uriAPI += "&Media.Profiles.Profile" + o.IpcamProfileUse + ".DPTZ=" + strDptz;
				} else {
					uriAPI += "&Camera.DPTZ=" + strDptz;
				}

				if (o.IsGoNvr) {
					uriAPI += PelmetraLib.getNvrRedirectPath(o, CH);
				} else {					
					if ( o.IsIpcamProfile ) {
						uriAPI += "&profile=" + o.IpcamProfileUse; 
					}
				}	
			}	
			
			LOG(TypeDefine.LL.V, "SetDPTZTask -> "+uriAPI);			
			String strResult = PelmetraLib.GetHttpResponse( uriAPI, o.LoginAuth, o );

			return strResult;
		}

		@Override
		protected void onPostExecute(String strResult) {
			LOG(TypeDefine.LL.I, "strResult = " + strResult);  
			
			if ( strResult == null || PelmetraLib.isErr(parent, strResult) ) { 				
				o.myPtzDPTZOn = !o.myPtzDPTZOn; 
				parent.showDPTZ_Btns();
			}
		}
	}
}
