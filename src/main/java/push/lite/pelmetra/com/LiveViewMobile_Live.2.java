package push.lite.pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.main.TryLogin;
import com.pelmetra.playback.BitmapCacheManager;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.text.DecimalFormat;
import java.util.HashMap;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine,TypeDefineAVC{
		public LiveJNILib mLiveLib;
		
		private LiveOO o = new LiveOO();
		private LiveViewMobile parent;
		private Context mContext;
		private String url;
		private SaveRiseTechCallBack riseCallBack;
		public int mMsg = 255;
		public int ManualFreeFlag = 0;
		
		private String SDCardDir;
		private DecimalFormat DecFormat;
		public int[] LibBmpWidth = new int[64];
		public int[] LibBmpHeight = new int[64];
		public int[] LibBmpFormat = new int[64];
		private boolean AlertOverBufferSize = false;
		private DecoderJNILib mDecoder;
		private boolean GotLoginInfo = false;
		private boolean QuickLogin = false;
		public boolean GotCacheLoginInfoFlag = false;
		private static TryLogin mTryLogin;
		private boolean TryLoginFlag = true;
		private boolean TriedLoginFlag = false;
		
		private boolean[] DecoderInit = new boolean[64];
		private boolean[] DecoderNvrNotFirstTime = new boolean[64];
		private boolean[] WaitForIFrame = new boolean[64];
		private int[] DecodeSkipCnt = new int[64];
		private boolean[] snapshot_nvr_flag = new boolean[64];
		private int audio_get_index = 0;
		private int audio_old_index = -1;
		private LiveAudio mLiveAudio;
		private IntBuffer intBuffer;
		private boolean PlayAudioFlag = false;
		private boolean audioInitFlag = false;
		private ByteBuffer AudioByteBuf;
		private byte [][] AudioData;
		private LiveMicrophone liveMicrophone;	
		public Bitmap[] bitmapNVR = new Bitmap[64];
		public int CurrentCH = 8020;
		public int newCurrentCH = 8020;
		
		public int NVR_CUT_BASE = 6;
		public int NVR_CUT_PANEL = 61;
		
		private boolean FirstLoginFlag = true;
		private boolean FirstDrawFlag = true;//第一次畫面。
		public boolean LoginOkFlag = false;
		public boolean ReLoginFlag = false;
		private boolean EverLoginOkFlag = false;
		private boolean LogoutOkFlag = false;
		public boolean isLogoutStartFlag = false;
		public boolean isLogoutCallbackFlag = false;
		private boolean isPostedMsg_UnsupportImgFmt = false;
		BitmapCacheManager bitmapCacheManager;
		long[] captureSnapshotTime = new long[64];
		long SnapshotCacheTime = 60000L;
		private boolean gotoLiveFlag = false;
		private boolean waitCapCGIToLogin = false;
		private boolean rtspLoginOK = false;
		boolean DeviceTypeUnknown = false;
		boolean isReloginFlag = false;
		boolean isRetryNattAndReloginFlag = false;
		
		Handler tryLoginHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what)
				{
				case 0: //init
					LOG(LL.I, "tryLoginHandler new TryLogin()... URI=" + o.URI);
					LOG("TryLogin()... URI=" + o.URI);
					mTryLogin = new TryLogin(parent, o, null);
					mTryLogin.StartTry();
					break;
				case 1: //check  
					TryLoginFlag = mTryLogin.IsTrying();
					// The check message can arrive many times, but TriedLoginFlag makes StartLogin
					// run once, after the first moment trying has stopped. This case relies on
					// mTryLogin having been created by case 0.
					if (TryLoginFlag==false && TriedLoginFlag==false)
					{
						TriedLoginFlag = true;
						StartLogin(mTryLogin.GetResponseCode());
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		private Handler handlerdelayCheckOtherCgiTask = new Handler() {
	    	public void handleMessage(android.os.Message msg) {
	    		// Waits 1.2 s before the follow-up CGI checks, unless login info has already
	    		// arrived, in which case they run at once.
	    		int delayTime = 1200;
	    		if(GotLoginInfo) {
	    			delayTime = 0;
	    		}
	    		new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						delayCheckOtherCgiTask();
					}
				}, delayTime);
	    	};
	    };
	    
	    boolean NewDoorFlag = true;
	    public String mDoorResult = "";
	    
	    private Handler handlerTurnOffMic = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		setMicrophone(false);
	    	}
	    };
	    
	    private Handler handlerAlertOverBufferSize = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		AlertOverBufferSize();
	    	}
	    };
	    
	    Handler LiveLogoutHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		switch (msg.what)
	    		{
	    		case 1: //logout
	    			LOG("mLiveLib.Logout() [" + url + "] mMsg=" + mMsg);
	    			if (mLiveLib != null) {
	    				mLiveLib.Logout(1, ManualFreeFlag);
	    			}
	    			LOG("mLiveLib.Logout() [" + url + "] OK");
	    			LOG(LL.W, "K111 => onDestroy() mMsg=" + mMsg);
	    			break;
	    		case 3: //login again
	    			LiveLogin();
	    			break;
	    		// Teardown order matters: decoders are released before the library exits, and
	    		// bitmaps are recycled before the array is set to null. Any later use of bitmapNVR
	    		// here will throw.
	    		default: //release everything
	    			LoginOkFlag = false;
	    			LOG(LL.W, "K222 => onDestroy() mMsg=" + mMsg);
	    			deinitDecoderAll();
	    			PlayAudioFlag = false;
	    			LOG("mLiveLib.Exit() [" + url + "] mMsg=" + mMsg);
	    			if (mLiveLib != null) {
	    				mLiveLib.Exit();
	    			}
	    			mLiveLib = null;
	    			LOG("mLiveLib.Exit() OK");
	    			intBuffer = null;
	    			AudioByteBuf = null;
	    			AudioData = null;
	    			for (int k = 0; k < bitmapNVR.length; k++) {
	    				if (bitmapNVR[k] != null) {
	    					LOG(LL.V, "bitmapNVR[" + k + "].recycle();");
	    					bitmapNVR[k].recycle();
	    				}
	    			}
	    			bitmapNVR = null;
	    			if (mLiveAudio != null) {
	    				mLiveAudio.release();
	    			}
	    			if (liveMicrophone != null) {
	    				liveMicrophone.stopMicRecord();
	    				liveMicrophone = null;
	    			}
	    			LogoutOkFlag = true;
	    			LOG("o.NATT_EN=" + o.NATT_EN + ", Cam=" + o.IsIPCam + ", gotoActivityFlag=" + parent.gotoActivityFlag);
	    			// Only local (non-cloud, non-QR) devices, or a pending activity switch, close
	    			// the screen directly. Otherwise the NAT traversal socket is closed first.
	    			if ((!o.IsCloud && !o.IsQRCode) || parent.gotoActivityFlag) {
	    				LiveViewMobile.LivingFlag = false;
	    				finish();
	    			} else {
	    				LOG(LL.W, "go CloseNattSocket()");
	    				CloseNattSocket();
	    			}
	    			System.gc();
	    			break;
	    		}
	    		super.handleMessage(msg);
	    	}
	    };
	    
	    Handler DecoderDeinitHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		if (mDecoder != null) {
	    			int ret = mDecoder.decoderDeinit(msg.what);
	    			LOG("DecoderDeinitHandler mDecoder.decoderDeinit(" + msg.what + ") -> " + ret);
	    		}
	    	}
	    };
	    
	    Handler stopCmdHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		// Command 28 is sent to stop the current PTZ movement.
	    		setPtzCommand(28);
	    		super.handleMessage(msg);
	    	}
	    };
	    
	    boolean mLatestFlag = true;
	    
	    Handler updateMyLiveViewHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		// Values up to 64 are a single channel; larger values are layout codes such as
	    		// 8020. For a layout, a redraw happens only when the message matches the newest
	    		// layout, so queued messages for an older layout are dropped.
	    		if (CurrentCH <= 64) {
	    			parent.updateMyLiveView(0, 0);
	    		} else if (msg.what == newCurrentCH) {
	    			parent.updateMyLiveView(0, 0);
	    		}
	    		super.handleMessage(msg);
	    	}
	    };
	    
	    private Handler handlerLiveAudio = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		if (PlayAudioFlag && audioInitFlag && AudioData != null && AudioData[audio_get_index] != null) {
	    			if (audio_old_index != -1) {
	    				AudioData[audio_old_index] = null;
	    			}
	    			audio_old_index = audio_get_index;
	    			// Ring-buffer step: the slot played last time is released before advancing,
	    			// and the index wraps modulo the queue size; with a size of 4, index 3
	    			// advances to 0.
	    			audio_get_index = (audio_get_index + 1) % mLiveAudio.AUDIO_QUEUE_SIZE;
	    			mLiveAudio.playAudio(AudioData[audio_old_index], mLiveLib.audioLen);
	    		}
	    	}
	    };
	    
	    Handler RecodeRelatedHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		LOG(LL.V, "RecodeRelatedHandler: msg.what=" + msg.what + ", msg.arg1=" + msg.arg1);
	    		// what 2 only cleans up files. Otherwise the channel in arg1 is finalised: 1 marks
	    		// it as recording, 3 reports a full disk, and any other value reports a save
	    		// failure.
	    		if (msg.what == 2) {
	    			deleteInvalidRecordFile();
	    		} else {
	    			int ret = mDecoder.ConverterEnd(msg.arg1);
	    			LOG(LL.V, "REC3: ConverterEnd(" + msg.arg1 + ") -> " + ret);
	    			deleteInvalidRecordFile();
	    			if (msg.what == 1) {
	    				parent.LiveRec[msg.arg1] = 1;
	    			} else if (msg.what == 3) {
	    				PelmetraLib.showToast(parent, R.string.diskfull);
	    			} else {
	    				PelmetraLib.showToast(parent, R.string.saveDeviceFail);
	    			}
	    		}
	    	}
	    };
	    
	    Handler ConverterEndHandler = new Handler() {
	    	@Override
	    	public void handleMessage(Message msg) {
	    		super.handleMessage(msg);
	    		// Acts only on a channel that is still recording. The flag is cleared before the
	    		// UI refresh so the button shows the stopped state.
	    		if (parent.LiveRec[msg.what] != 0) {
	    			int ret = mDecoder.ConverterEnd(msg.what);
	    			LOG(LL.V, "REC2: ConverterEnd(" + msg.what + ") -> " + ret);
	    			parent.LiveRec[msg.what] = 0;
	    			deleteInvalidRecordFile();
	    			if (parent.LiveRecApplyFlag) {
	    				// A ConverterEnd result of 1 is treated as a successful save; anything
	    				// else is shown as failure.
	    				String toastMsg = ret == 1
	    						? String.format(parent.getString(R.string.save2mediaOk), parent.getString(R.string.app_name))
	    						: parent.getString(R.string.saveDeviceFail);
	    				PelmetraLib.showToast(parent, toastMsg);
	    				parent.LiveRecApplyFlag = false;
	    			}
	    			parent.updateLiveRecordBtn();
	    			if (parent.LiveRecEdit) {
	    				parent.LiveRecordBtnShow(true);
	    			}
	    		}
	    	}
	    };
		
		
		public LiveViewMobile_Live(Context context, LiveOO o, SaveRiseTechCallBack save_rise_callBack) {
			LOG("LiveViewMobile_Live create()");
			this.mContext = context;
        	this.parent = (LiveViewMobile) context;
        	this.o = o;
        	this.SDCardDir = PelmetraLib.getRootDir(this.mContext);
        	// Pads numbers to five digits, so 42 becomes "00042".
        	DecFormat = new DecimalFormat("00000");

        	this.riseCallBack = save_rise_callBack;
        	this.rtspLoginOK = false;
        	
        	// Every channel starts by waiting for an I-frame, so decoding never begins on a
        	// dependent frame.
        	for(int k = 0; k < 64; k++) {
        		WaitForIFrame[k] = true;
        		LibBmpWidth[k] = 0;
            	LibBmpHeight[k] = 0;
            	LibBmpFormat[k] = 0;
            	DecodeSkipCnt[k] = 0;
        	}
        	LiveViewMobile.isGetLoginCgiFinishFlag = false;
        	// Lite IP cameras have one channel, so channel 1 replaces the default 8020 layout
        	// code.
        	if(o.isPelmetraLiteIPCFlag) {
        		newCurrentCH = 1;
        		CurrentCH = 1;
        	}
        	
        	// A blank or whitespace-only type name marks the device type as unknown.
        	if(o.DeviceTypeName.trim().isEmpty()) {
        		DeviceTypeUnknown = true;
        	}
        	
        	if(!DeviceList.HD_MODE) {
        		this.bitmapCacheManager = new BitmapCacheManager(this.mContext);
        	}
        	
        	if(o.isSupportLivePreviewFlag && o.isUseLivePreviewCutBase) {
        		// Cameras always preview channel 1; other devices start on the saved layout code.
        		if(o.isPelmetraLiteIPCFlag || o.IsIPCam) {
        			CurrentCH = 1;
        			newCurrentCH = 1;
        		} else {
        			CurrentCH = o.LivePreview_Cut_Base;
        			newCurrentCH = o.LivePreview_Cut_Base;
        		}
        		
        		if(o.VideoChNum > 1) {
            		parent.initLivePreviewLayout();
            	} 
        		
        		// Maps the layout code to its tile count: 8023→2, 8017→4, 8020→6, 8018→9, 8021→12,
        		// 8019→16. Any other code is treated as a single tile.
        		int nvr_cut_base = 6;
        		if(o.LivePreview_Cut_Base == 8023) {
        			nvr_cut_base = 2;
        		} else if(o.LivePreview_Cut_Base == 8017) {
        			nvr_cut_base = 4;
        		} else if(o.LivePreview_Cut_Base == 8020) {
        			nvr_cut_base = 6;
        		} else if(o.LivePreview_Cut_Base == 8018) {
        			nvr_cut_base = 9;
        		} else if(o.LivePreview_Cut_Base == 8021) {
        			nvr_cut_base = 12;
        		} else if(o.LivePreview_Cut_Base == 8019) {
        			nvr_cut_base = 16;
        		} else {
        			nvr_cut_base = 1;
        		}
        		NVR_CUT_BASE = nvr_cut_base;
        		
        		NVR_CUT_PANEL = o.LivePreview_Cut_Panel;
        		HashMap<String, Integer> hashMap = PelmetraLib.getCutPanelDisplayChannel(nvr_cut_base, o.LivePreview_Cut_Panel);
        		if(hashMap.get("start") > -1 && hashMap.get("end") > -1) {
        			int ch_from = hashMap.get("start");
        			int ch_end = hashMap.get("end");
        			// The panel may reach past the device's channel count, so the range is
        			// clamped. With start 4, end 8 and 6 channels, ch runs 4..5 while channel runs
        			// 5..6.
        			if(ch_end > o.VideoChNum) {
        				ch_end = o.VideoChNum;
        			}
        			
        			// channel is 1-based for the single-channel handler, while ch and the message
        			// fields are 0-based.
        			int channel = ch_from + 1;
                    for (int ch = ch_from; ch < ch_end; ch++)
                    {
                    	LOG("LiveViewMobile_Live -> channel = " + channel + ", o.VideoChNum = " + o.VideoChNum);
                    	
                    	Message msg = new Message();
                		msg.what = ch;
                		msg.arg1 = ch;
                		
                        if (o.TriggerChannel > 0) {
                        	// TriggerChannel is 1-based, so it is shifted to 0-based. This same
                        	// message is sent once per loop iteration.
                        	parent.handlerDrawBitmapNvrSingleCh.sendEmptyMessage(o.TriggerChannel - 1);
                        } else {
                        	if(o.VideoChNum == 1){
                        		parent.handlerDrawBitmapNormalSingleCh.sendEmptyMessage(channel);
                            } else {
                            	// Panel numbers are grouped by layout: 161–164 for 16, 121–126 for
                            	// 12, 91–98 for 9, 41–56 for 4, and 21 for 2. Everything else goes
                            	// to the 6-tile handler.
                            	if (NVR_CUT_PANEL >= 161 && NVR_CUT_PANEL <= 164) {//cut by 16
                            		parent.handlerDrawBitmapNvr16Ch.sendMessage(msg);
                            	} else if (NVR_CUT_PANEL >= 121 && NVR_CUT_PANEL <= 126) {//cut by 12
                            		parent.handlerDrawBitmapNvr12Ch.sendMessage(msg);
                            	} else if (NVR_CUT_PANEL >= 91 && NVR_CUT_PANEL <= 98) {
                            		parent.handlerDrawBitmapNvr9Ch.sendMessage(msg);
                            	} else if (NVR_CUT_PANEL >= 41 && NVR_CUT_PANEL <= 56) {
                            		parent.handlerDrawBitmapNvr4Ch.sendMessage(msg);
                            	} else if(NVR_CUT_PANEL >= 21 && NVR_CUT_PANEL <= 21) {
            						parent.handlerDrawBitmapNvr2Ch.sendMessage(msg);
                            	}  else {
                            		parent.handlerDrawBitmapNvr6Ch.sendMessage(msg);
                            	}
                            }
                        }
                        
        				channel++;
        			}
        		}
        	}
        	
        	if(!EagleEyes.IsOemUoi && PelmetraLib.SDK_API_35) {
        		parent.updateUoiViews();
        	}
		}
		
		/**
		 * Replaces the 64-entry defaults with arrays sized to the channel count, which discards
		 * any earlier per-channel state. Frames must again wait for an I-frame.
		 */
		private void initSuperDvrParams() {
			int ChNum = o.VideoChNum;
			LibBmpWidth = new int[ChNum];
			LibBmpHeight = new int[ChNum];
			LibBmpFormat = new int[ChNum];
			
			DecoderInit = new boolean[ChNum];
			DecoderNvrNotFirstTime = new boolean[ChNum];
			WaitForIFrame = new boolean[ChNum];
			DecodeSkipCnt = new int[ChNum];
			snapshot_nvr_flag = new boolean[ChNum];
			
			Log.v("KKK", "initSuperDvrParams(); new Bitmap["+ChNum+"]");
			bitmapNVR = new Bitmap[ChNum];
			
			for(int k = 0; k < ChNum; k++) {
        		WaitForIFrame[k] = true;
        		captureSnapshotTime[k] = 0;
        	}
		}

		public void getCacheInfo(boolean istryLogin) {
			Log.v("KKK", "getCacheInfo("+istryLogin+");");
			if(istryLogin) {
				// Cloud and QR devices enter try-login with NAT traversal turned off.
				if(!o.IsCloud && !o.IsQRCode) {
				} else {
					o.NATT_EN = false;
				}
				goStartTryLogin();
			} else {
				LiveOO tmpOO = LiveCacheInfo.GetCacheInfo(this.parent, this.o, true);
				// A cache miss falls back to the slower try-login path.
				if (tmpOO == null)
				{
					goStartTryLogin();
				} else {
					QuickLogin = true;
					GotCacheLoginInfoFlag = true;
					o = tmpOO;
					
					Log.v("KKK", "o.title="+o.Title);
					Log.v("KKK", "o.IsSuperDvr="+o.IsSuperDvr);
					// Must run before continueCreate so the per-channel arrays match VideoChNum.
					if(o.IsSuperDvr) {
						Log.v("KKK", "initSuperDvrParams();");
						initSuperDvrParams();
					}
					
					// Default layout from the cached channel count: 1 channel gives 1, a 2-channel
					// NVR box gives 8023, 2–4 channels give 8017, and more than 4 give 8020.
					int channelCut = 1;
					if(o.VideoChNum > 1) {
                		if(o.VideoChNum > 4) {
                			channelCut = 8020;
                		} else {
                			if(o.IsNvrBox && o.VideoChNum==2) {
                				channelCut = 8023;
                			} else {
                				channelCut = 8017;//Cut by 4
                			}
                		}
                	}
					CurrentCH = channelCut;
					newCurrentCH = channelCut;
					
					continueCreate();
				}
			}
		}
		
		
		
		 private void LOG(LL level, String msg) {
	    	PelmetraLib.LOG(level, "MyLive_Live", msg);
	    }
		 
		private void LOG(String msg) {
	    	PelmetraLib.LOG(LL.D, "MyLive_Live", msg);
		    }
}
