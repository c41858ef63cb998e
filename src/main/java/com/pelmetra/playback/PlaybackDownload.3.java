package com.pelmetra.playback;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import java.io.File;
import java.util.Objects;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.Base64Coder;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.LiveCacheInfo;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.LiveViewMobile;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;
import push.plus.pelmetra.com.PBJNILib;

/**
 * Static fields below are shared by every instance and are read on start, so callers set them
 * before launching this screen.
 */
public class PlaybackDownload extends PlaybackDownloadBase implements TypeDefine {
    private PBJNILib    mPBLib;
    private Context     mContext;
    private String      VideoIpPort, srcUri;
    private CloudGetDevAccTask cloudGetDevAccTask;
    private boolean     Inited              = false,
                        IsPaused            = false,
                        IsRewind            = false,
                        IsStop              = false,
                        LongClickFlag       = false,
                        AudioOn             = false;
    private int         Channel,
                        PlaySpeed           = 0,
                        PlayDirection       = 255,
                        nRet;
    private boolean     firstDrawFlag       = true;
    private String      DownloadFilename    = "";
    private boolean     NATT_EN             = false,
                        Cloud401TryFlag     = true;
    private Bitmap      OemBitmap           = null;
    private boolean     OnLoadingFlag       = true;

    private ImageView   ivPbStatus,
                        ivPBAudio,
                        ivPlaybackView,
                        ivReplay,
                        ivLoadingAnim;

    /**
     * Bound to the looper of the thread that builds the screen, so the delayed DeviceList launch
     * runs there.
     */
    Handler             StartDeviceListActivityHandler = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                startActivity(new Intent(mContext, DeviceList.class));
                            }
                        };

    public static boolean   RetryNattRelay          = false,
                            IsFilePlayback          = false,
                            PbLibReleased           = true,
                            FromPushNotifyFlag      = false,
                            isPrepareLoading;

    public static String    EndTime, StartTime, FilePlaybackPath;
    public static LiveOO    o;
    public static int       VideoChannel;

    /**
     * Leaves playback for live view of the same device. On a push notification over NATT, the
     * relay link is closed and the direct URI put back first, so live view does not reuse the
     * relay address.
     */
    private void PushGoLive() {
        if (NATT_EN && FromPushNotifyFlag) {
            CloseNattConn();
            VideoIpPort = srcUri;
        }

        o.URI = VideoIpPort;
        String input_text = o.Username + ":" + o.Password;
        // LoginAuth is the Base64 of "user:password". It is rebuilt here because the username or
        // password may have changed since it was last set.
        o.LoginAuth = Base64Coder.encodeString(input_text);

        boolean savePasswordFlag = false;
        LiveOO stCacheInfo = LiveCacheInfo.GetCacheInfo(this, o, savePasswordFlag);
        // Device traits are copied only when a cache entry exists. Without one,
        // playSingleChFromPlayback is left as it was, so live view does not start on VideoChannel.
        if (stCacheInfo != null) {
            o.IsNVR              = stCacheInfo.IsNVR;
            o.IsIPCam            = stCacheInfo.IsIPCam;
            o.isPelmetraLiteIPCFlag = stCacheInfo.isPelmetraLiteIPCFlag;
            o.WebServerID        = stCacheInfo.WebServerID;
            o.VideoChNum         = stCacheInfo.VideoChNum;
            o.ProductShortName   = stCacheInfo.ProductShortName;
            o.DvrNetIndep        = stCacheInfo.DvrNetIndep;
            o.IsCloud            = stCacheInfo.IsCloud;
            o.co.dvr_net_indep   = stCacheInfo.co.dvr_net_indep;
            o.playSingleChFromPlayback = VideoChannel;
        }

        PelmetraLib.setLiveOO(o);

        if (DeviceList.HD_MODE) {
            DeviceList.HdPushGoLiveFlag = true;
            // Only a DeviceList that is not already running is launched. A running one is expected
            // to pick up HdPushGoLiveFlag itself.
            if (!DeviceList.RUNING) {
                StartDeviceListActivityHandler.sendEmptyMessageDelayed(0, 200);
            }
        }
        else {
            LiveViewMobile.directLiveFlag = false;
            startActivity(new Intent(this, LiveViewMobile.class));
        }
        // The screen always closes, even while the DeviceList launch is still waiting on its 200
        // ms delay.
        GoFinish();
    }

    private boolean bLoadLibInBackground = true;
    private void StartPBLib() {
        isPrepareLoading = false;
		// When true, the whole setup runs in StartPBTask and the inline branch below is not used.
		if (bLoadLibInBackground) {
			new StartPBTask().execute(0);
		}
		else {
			try {
				LOG(LL.D, "StartPBLib()... >>>>>>>>>>");

                int nResult = 0;
				// Runs only once: when mPBLib already exists, the library is not initialised
				// again. Inited is true only when PB_Init returns exactly 1.
				if (!Inited && mPBLib == null) {
					mPBLib = new PBJNILib(mContext, 3);
					mPBLib.bKeepFile = 0;

                    mPBLib.bDebugSwitch = PelmetraLib.showLibDebug();
					mPBLib.nPreferredDLResW = o.PbDownResWidth;
					mPBLib.nPreferredDLResH = o.PbDownResHeight;
					mPBLib.CPUCoreCount     = PelmetraLib.getNumCores();

					nResult = mPBLib.PB_Init();
					Inited = (nResult == 1);
					// Cleared whatever PB_Init returns, so release logic treats the library as
					// live even after a failed init.
					PbLibReleased = false;
                    initStatus();
                }
				LOG(LL.V, "mPBLib.PB_Init()... " + nResult
				        + "  Inited=" + Inited
				        + ", mPBLib.CPUCoreCount=" + mPBLib.CPUCoreCount);

				LOG(LL.I, "[Timer] Preferred DL Res => "
				        + mPBLib.nPreferredDLResW + "x" + mPBLib.nPreferredDLResH);

				PelmetraLib.deleteBackupAVCFile(mContext);

					if (!IsFilePlayback) {
						// Channel 101 is used for downloads and 1 for file playback. Every later
						// control call passes Channel, so it must be set before any of them.
						Channel = 101;
						mPBLib.dwHDDLimitSize = 5;
						mPBLib.nOutputRegionWidth = 0;
						mPBLib.nOutputRegionHeight = 0;
						mPBLib.bKeepFile = 1;

						// downloadFilename
						String prefixName = StartTime.replace("/", "").replace(":", "").replace(" ", "_");
                        final int ORDERNUM = chkEagleEyesBackupDir(prefixName);
                        // -1 means no free backup slot or folder was found, so the screen closes
                        // before anything is downloaded.
                        if (ORDERNUM == -1) {
                            GoFinish();
                            return;
                        }
                        String cc = PelmetraLib.getOneStr(ORDERNUM);
						// The name takes the form <start>_<channel>_<order>.avc inside the backup
						// folder.
						String fn = prefixName +"_"+ VideoChannel +"_"+ cc +".avc";
						DownloadFilename = PelmetraLib.getFolderPath(this, "action=backup") +"/"+ fn;
						LOG(LL.W, "bKeepFile=" + mPBLib.bKeepFile + ", DownloadFilename=" + DownloadFilename);
						mPBLib.chDownloadFilename = DownloadFilename;

						mPBLib.chUsername = o.Username;
						mPBLib.chPassword = o.Password;
						mPBLib.chIPaddress = o.IP;
						mPBLib.wPort = Integer.parseInt(o.Port);

						mPBLib.chStartDateTime = StartTime;
						mPBLib.chEndDateTime = EndTime;

						mPBLib.bChannel = 1;
						mPBLib.chTargetSubChannelString = VideoChannel +"";
						mPBLib.bHDDNum = 255;

						LOG(LL.V, "VideoUser=" + o.Username);
						LOG(LL.V, "VideoPass=******");
						LOG(LL.V, "VideoIp=" + o.IP + ", mPBLib.chIPaddress=" + mPBLib.chIPaddress);
						LOG(LL.V, "VideoPort=" + o.Port + ", mPBLib.wPort=" + mPBLib.wPort);
						LOG(LL.V, "StartTime=" + StartTime + ", mPBLib.chStartDateTime=" + mPBLib.chStartDateTime);
						LOG(LL.V, "EndTime=" + EndTime + ", mPBLib.chEndDateTime=" + mPBLib.chEndDateTime);
						LOG(LL.V, "VideoChannel=" + VideoChannel);
                        LOG(LL.D, "mPBLib.chTargetSubChannelString=" + mPBLib.chTargetSubChannelString);

						GetThumbnail();

                        LOG(LL.E, "???call AVCPB_DL_Add in main thread 20211221");
						LOG(LL.I, "DDD mPBLib.AVCPB_DL_Add(" + Channel + ")... "
                                + mPBLib.chStartDateTime + " to " + mPBLib.chEndDateTime);
						nResult = mPBLib.AVCPB_DL_Add(Channel);
                        LOG(LL.I, "DDD mPBLib.AVCPB_DL_Add(" + Channel + ") nResult=" + nResult);
					}
					else {
						Channel = 1;
						mPBLib.chDownloadFilename = FilePlaybackPath;
						mPBLib.nOutputRegionWidth = 0;
						mPBLib.nOutputRegionHeight = 0;

						mPBLib.bkeepAspectRatio = 1;
						LOG("from File Playback, DownloadFilename=" + FilePlaybackPath);

						GetThumbnail();
						nResult = mPBLib.AVCPB_Add(Channel);
					}
					LOG("mPBLib.AVCPB_Add(" + Channel + ") => " + nResult);

					// RetryNattRelay is cleared on both success and failure, so a relay retry
					// happens at most once per request.
					if (nResult == 1) {
                        ClearBadgeNumber();
                        RetryNattRelay = false;
					}
					else {
                        // The download is torn down before the error is decoded. This includes the
                        // cloud retry below, which begins again from a released state.
                        DownloadFailedToPBDestroy();
                        RetryNattRelay = false;

						if (nResult == -16) {
							showDownloadFailed(R.string.noRecData);
						}
						else if (nResult == -18) {
							Log.w("GGG", "StartPBLib() -18 o.NATT_EN=" + o.NATT_EN +
                                        ", o.IsQRCode=" + o.IsQRCode);
							showDownloadFailed(R.string.downFail);
						}
						else if (nResult == -2) {
							// cloud device: refresh the device account once and retry
							if (o.IsCloud && Cloud401TryFlag) {
								Cloud401TryFlag = false;
								cloudGetDevAccTask = new CloudGetDevAccTask();
								PelmetraLib.executeAsyncTask(cloudGetDevAccTask, 0);
								return;
							}
                            showDownloadFailed(R.string.downFail);
						}
						else if (nResult == -9) {
							showDownloadFailed(R.string.noAuthority);
						} 
						else {
							showDownloadFailed(R.string.downFail);
						}
					}
			}
			catch (Exception e) {
				PelmetraLib.showToast(mContext, "ERROR! " + e.toString());
			}
		}
	}

    private void showDownloadFailed(int resId) {
        hideLoading();
        // Does nothing unless the library is Inited, so a failed init only updates the UI.
        PB_Pause();
        PelmetraLib.showAlarmDialog(mContext, R.string.alert, resId);
        ivPlaybackView.setImageResource(R.drawable.pictures_no);
        ivPlaybackView.setScaleType(ImageView.ScaleType.CENTER);
        ivReplay.setVisibility(View.VISIBLE);
    }

    /**
     * Only file playback calls AVCPB_GetThumbnail here. For downloads, only the thumbnail fields
     * (160x120, interval 1, tag "GT") are set on mPBLib for it to use later. Errors are logged and
     * swallowed so playback still starts.
     */
    private void GetThumbnail() {
        try {
            if (PelmetraLib.PrepareThumbnailFolder(this)) {
                mPBLib.GTEnable = 1;
                mPBLib.OutFilePath = PelmetraLib.getFolderPath(mContext, "action=.thumbnail");
                mPBLib.Interval = 1;
                mPBLib.Width = 160;
                mPBLib.Height = 120;
                mPBLib.KeepAspectRatio = 0;
                mPBLib.FileTag = "GT";

                if (IsFilePlayback) {
                    mPBLib.AVCFile = FilePlaybackPath;
                    // For a local file, 65535 is passed with empty times. For a download,
                    // sub-channel 0 is passed with the channel string and time range.
                    mPBLib.wTargetSubChannel = 65535;
                    mPBLib.StartTime = "";
                    mPBLib.EndTime = "";
                }
                else {
                    mPBLib.AVCFile = DownloadFilename;
                    mPBLib.wTargetSubChannel = 0;
                    mPBLib.chTargetSubChannelString = VideoChannel +"";
                    mPBLib.StartTime = StartTime;
                    mPBLib.EndTime = EndTime;
                }

                int nRet;
                if (IsFilePlayback) {
                    nRet = mPBLib.AVCPB_GetThumbnail();
                    LOG(LL.V, "AVCPB_GetThumbnail() return => " + nRet);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void LoadingAnimShow() {
        OnLoadingFlag = true;
        // The OEM logo is decoded once and kept in OemBitmap. When the file is missing, IsOEM_LOGO
        // is cleared so later calls stop looking for it.
        if (o.IsOEM_LOGO && OemBitmap == null) {
            String my_fullPathFilename = PelmetraLib.getFolderPath(mContext, "action=.logo"+ "&uniqueId=" + o.uniqueId) +"/logo.png";
            File _file = new File(my_fullPathFilename);
            if (_file.exists()) {
                OemBitmap = BitmapFactory.decodeFile(_file.getAbsolutePath());
                ivLoadingAnim.setImageBitmap(OemBitmap);
            }
            else {o.IsOEM_LOGO = false;}
        }
        LOG(LL.V, "xxx LoadingAnimShow() firstDrawFlag = " + firstDrawFlag);
        LOG(LL.V, "LoadingAnimShow()... VISIBLE!");
        ivLoadingAnim.setVisibility(View.VISIBLE);
        ivPlaybackView.setImageBitmap(null);
    }

    private void WavePbViewAnimation() {
        LOG(LL.V, "WavePbViewAnimation()...");
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.hd_chpanel_wave_small);
        ivPlaybackView.startAnimation(anim);
    }

    private void hideLoading() {
        // May run before the views are bound, for example from an early failure path.
        if (ivLoadingAnim != null) {
            ivLoadingAnim.setVisibility(View.GONE);
        }
        OnLoadingFlag = false;
    }

    /**
     * Command 3 turns audio on and 2 turns it off. AudioOn and the icon flip whatever value nRet
     * returns.
     */
    private void PB_AudioSwitch() {
		if(Inited && mPBLib != null) {
			if (AudioOn) {
                if (IsFilePlayback) nRet = mPBLib.AVCPB_AVControl(Channel, 2, 0, 0);
                else                nRet = mPBLib.AVCPB_DL_AVControl(Channel, 2, 0, 0);
				LOG(LL.V, "Audio Off, AVCPB_DL_AVControl() return "+ nRet);

				AudioOn = false;
				ivPBAudio.setImageResource(R.drawable.header_audio_off);
			}
            else {
                if (IsFilePlayback) nRet = mPBLib.AVCPB_AVControl(Channel, 3, 0, 0);
                else                nRet = mPBLib.AVCPB_DL_AVControl(Channel, 3, 0, 0);
                LOG(LL.V, "Audio On, AVCPB_DL_AVControl() return "+ nRet);

                AudioOn = true;
                ivPBAudio.setImageResource(R.drawable.header_audio_on);
            }
		}
	}

    private void PB_Pause() {
		if (Inited && mPBLib != null) {
            if (IsFilePlayback) nRet = mPBLib.AVCPB_Control(Channel, 1, 255, 255);
            else                nRet = mPBLib.AVCPB_DL_Control(Channel, 1, 255, 255);
			IsPaused = true;
			ivPbStatus.setImageResource(R.drawable.pbv_status_pause);
            showPlayIcon(true);
		}
	}

	/**
	 * Sends no command to the library and only sets the flags. The next PB_Play that is not forced
	 * sends ExtraControl first to restart from them.
	 */
	private void PB_Stop() {
		if(Inited && mPBLib != null) {
			IsPaused = true;
            IsStop = true;
			ivPbStatus.setImageResource(R.drawable.pbv_status_stop);
            showPlayIcon(true);
		}
	}

	private void PB_Play(boolean bForcePlay) {
		if(Inited && mPBLib != null) {
            if (IsStop && !bForcePlay) {
                if (IsFilePlayback) nRet = mPBLib.AVCPB_ExtraControl(Channel, 0, 0);
                else                nRet = mPBLib.AVCPB_DL_ExtraControl(Channel, 0, 0);
            }
            if (IsFilePlayback) nRet = mPBLib.AVCPB_Control(Channel, 0, 0, 0);
            else                nRet = mPBLib.AVCPB_DL_Control(Channel, 0, 0, 0);
            // Every play resets the speed to normal, clears pause, rewind and stop, and sets
            // PlayDirection back to 255.
            initStatus();
        }
	}

    private void initStatus() {
        PlaySpeed = 0;
        IsPaused = false;
        IsRewind = false;
        IsStop = false;
        ivPbStatus.setImageResource(R.drawable.pbv_status_play);
        showPlayIcon(false);
        PlayDirection = 255;
    }

    private void PB_Fast() {
		if (Inited && mPBLib != null) {
			LongClickFlag = false;
            // When paused but not stopped, command 2 is sent and PlaySpeed, the status icon and
            // the pause flags are left as they were.
            if (IsPaused && !IsStop) {
                if (IsFilePlayback) nRet = mPBLib.AVCPB_Control(Channel, 2, 0, 255);
                else                nRet = mPBLib.AVCPB_DL_Control(Channel, 2, 0, 255);
            }
            else {
                // Each press moves the speed up one step and wraps after 4. From normal speed (0)
                // the order is 1, 2, 3, 4, then 1 again. After a rewind or a stop, fast forward
                // starts again at 1.
                if (!IsRewind) {
                    if (!IsStop) PlaySpeed++;
                    if (PlaySpeed > 4) PlaySpeed = 1;
                }
                else PlaySpeed = 1;
                LOG(LL.V, "PB_Fast => PlaySpeed = " + PlaySpeed);

                if (IsFilePlayback) nRet = mPBLib.AVCPB_Control(Channel, 0, 0, PlaySpeed);
                else                nRet = mPBLib.AVCPB_DL_Control(Channel, 0, 0, PlaySpeed);

                switch (PlaySpeed) {
                    case 0:
                        ivPbStatus.setImageResource(R.drawable.pbv_status_play);
                        break;
                    case 1:
                        ivPbStatus.setImageResource(R.drawable.pbv_status_fast);
                        break;
                    case 2:
                        ivPbStatus.setImageResource(R.drawable.pbv_status_fast_4x);
                        break;
                    case 3:
                        ivPbStatus.setImageResource(R.drawable.pbv_status_fast_8x);
                        break;
                    case 4:
                        ivPbStatus.setImageResource(R.drawable.pbv_status_fast_16x);
                        break;
                }
                IsPaused = false;
                IsStop = false;
            }

            showPlayIcon(true);
			IsRewind = false;
			PlayDirection = 0; //backward: 255, fast: 0
		}
	}
}
