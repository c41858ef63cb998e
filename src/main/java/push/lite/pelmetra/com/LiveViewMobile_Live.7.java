package push.lite.pelmetra.com;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.playback.BitmapCacheManager;
import java.util.HashMap;

import push.plus.pelmetra.com.DecoderJNILib;
import push.plus.pelmetra.com.LiveJNILib;

public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC {
  private LiveViewMobile parent;
  private LiveOO o = new LiveOO();

  public LiveJNILib mLiveLib;
  private DecoderJNILib mDecoder;
  private LiveAudio mLiveAudio;
  private LiveMicrophone liveMicrophone;

  private LiveLoginTask liveLoginTask;
  private LogoutLivecTask logoutLivecTask;
  private PollStreamingTask pollStreamingTask;
  private SetPtzCmdTask setptzcmdtask;
  private SetHotPointTask sethotpointtask;
  private GetFaceDetectTask getFaceDetectTask;
  private SetIRControlTask setIRControlTask;
  private GetIRIntensityTask getIRIntensityTask;
  private SetIRIntensityTask setIRIntensityTask;

  BitmapCacheManager bitmapCacheManager;

  public int mMsg = 0xFF;

  private boolean AlertOverBufferSize = false;

  private boolean DecoderInit[] = new boolean[64];

  private int RecVideoStreamType = 8;
  private int RecAudioStreamType = 11;

  private boolean PlayAudioFlag = false;

  public Bitmap bitmapNVR[] = new Bitmap[64];
  public int CurrentCH = 8020;
  public int newCurrentCH = 8020;
  public boolean PollStreamingFlag = false;

  public int NVR_CUT_BASE;
  public int NVR_CUT_PANEL;

  public boolean LoginOkFlag;
  public boolean ReLoginFlag;
  private boolean EverLoginOkFlag;
  private boolean LogoutOkFlag;
  public static boolean RetryNattRelay;

  private String[] IPCamProfileDescArr;

  /**
   * Picks the decoder type for the current stream format and, unless Preview is set,
   * initialises the decoder of the channel.
   * 
   * @param Preview
   *          true: only pick the decoder type and return 1 without initialising the decoder.
   * @param CH
   * @return result of decoderInit, 1 when Preview is set, 0 on failure.
   */
  private int initDecoder(boolean Preview, int CH) {
    int resultStatus = 0; // stays 0 if failed.
    try {

      if (mDecoder == null) {
        mDecoder = DecoderJNILib.getInstance(parent);
      }

      o.IsCanLiveRecord[CH] = false;
      // map the live stream format to the decoder type
      switch (mLiveLib.streamFormat) {
      case 1:
        mDecoder.nDecoderType = 2;
        o.IsCanLiveRecord[CH] = true;
        break;
      case 2:
        mDecoder.nDecoderType = 1;
        break;
      case 3:
        mDecoder.nDecoderType = 3;
        break;
      case 4:
        mDecoder.nDecoderType = 4;
        o.IsCanLiveRecord[CH] = true;
        break;
      default:
        break;
      }

      if (parent.LIVE_RECORD_SUPPORT) {
        RecVideoStreamType = (mDecoder.nDecoderType == 4) ? 12 : 8;
        RecAudioStreamType = 11;
      }

      LOG(LL.V, "000 initDecoder(" + Preview + ", " + CH + ") mDecoder.nDecoderType = " + mDecoder.nDecoderType);
      if (Preview) {
        return 1;
      }
      resultStatus = mDecoder.decoderInit(CH, mDecoder.bitstreamBuf);
      DecoderInit[CH] = true;
      if (resultStatus == 1) {
        LOG(LL.V, "sin mDecoderLib.DecoderInit(" + CH + ") OK!!!");
      } else {
        LOG(LL.E, "sin mDecoderLib.DecoderInit(" + CH + ") -> " + resultStatus);
      }
    } catch (RuntimeException re) {
      PelmetraLib.ELog(parent, "initDecoder()", re);
    } catch (Exception e) {
      PelmetraLib.ELog(parent, "initDecoder()", e);
    }
    return resultStatus;
  }

  public void LiveLogin() {
    PelmetraLib.executeAsyncTask(liveLoginTask = new LiveLoginTask(), 0);
  }

  private void finish() {
    parent.showLoadingDialog(false);
    LiveViewMobile.isGetLoginCgiFinishFlag = true;
    parent.finish();
  }

  private void PollStreaming() {
    if (o.IsCloud || (o.LifeTime > 0)) {
      PelmetraLib.executeAsyncTask(pollStreamingTask = new PollStreamingTask(), 0);
    }
  }

  /**
   * onDestroy
   */
  public void onDestroy() {
    LOG(LL.I, "DDD => onDestroy() LoginOkFlag=" + LoginOkFlag + ", ReLoginFlag=" + ReLoginFlag);
    PollStreamingFlag = false;
    if (LoginOkFlag || ReLoginFlag || o.IsCloud || o.IsQRCode) {
      LoginOkFlag = LogoutOkFlag = false;

      if (o.isSupportLivePreviewFlag) {
        HashMap<String, Integer> tmpRecObj = PelmetraLib.getCutPanelDisplayChannel(NVR_CUT_BASE, NVR_CUT_PANEL);
        if ((tmpRecObj.get("start") > -1) && (tmpRecObj.get("end") > -1)) {
          int Start_CH = tmpRecObj.get("start");
          int End_CH = tmpRecObj.get("end");
          LOG("onDestroy -> saveBitmap -> Start_CH = " + (Start_CH + 1) + ", End_CH = " + End_CH);
          for (int i = Start_CH; i < End_CH && i < bitmapNVR.length; i++) {
            if (bitmapNVR[i] != null) {
              LOG("onDestroy -> saveBitmap -> i = " + i);
              bitmapCacheManager.saveBitmap((i + 1), o.uniqueId, Bitmap.createScaledBitmap(bitmapNVR[i],
                  bitmapNVR[i].getWidth(), bitmapNVR[i].getHeight(), false));
            }
          }
        }

      }

      if (mLiveLib != null)
        mLiveLib.SetPassAll(true);
      LOG(LL.I, "DDD => logoutLivecTask()");
      if (mMsg == -2)
        LiveLogoutHandler.sendEmptyMessage(2);
      else
        PelmetraLib.executeAsyncTask(logoutLivecTask = new LogoutLivecTask(), 0);

    } else {
      LogoutOkFlag = true;
      deinitDecoder(0);
      PlayAudioFlag = false;
      LOG(LL.I, "DDD => EverLoginOkFlag=" + EverLoginOkFlag + ", mLiveLib=" + mLiveLib);
      if ((mLiveLib != null) && !EverLoginOkFlag)
        mLiveLib.Exit();
      if (mLiveAudio != null)
        mLiveAudio.release();
      if (liveMicrophone != null) {
        liveMicrophone.stopMicRecord();
        liveMicrophone = null;
      }
      LiveViewMobile.LivingFlag = false;
    }
  }

  private void CloseNattSocket() {
    new Thread(new Runnable() {
      public void run() {
        try {
          int r = NATTJNILib.getInstance(parent).closeNATSocketForHostName( o.co.uuid);
          LOG(LL.W, "mNATT.close()... r=" + r + ", uuid=" + o.co.uuid);
          if (RetryNattRelay) {
            BeginLogin(); // Retry NATT-Relay
            RetryNattRelay = false;
          } else {
            LiveViewMobile.LivingFlag = false;
            finish();
          }
        } catch (Exception e) {
          e.getStackTrace();
        }
      };
    }).start();

  }

  /**
   * de-init the video decoder of a channel.
   * 
   * @param CH
   */
  private void deinitDecoder(int CH) {
    int resultStatus;
    if (mDecoder == null) {
      return;
    }
    try {
      resultStatus = mDecoder.decoderDeinit(CH);
      LOG(LL.I, "Live mDecoderLib.decoderDeinit(" + CH + ") -> " + resultStatus);
    } catch (Exception e) {
      PelmetraLib.ELog(parent, "deinitDecoder(" + CH + ")", e);
    }
  }

  private void deinitDecoderAll() {
    int resultStatus;
    if (mDecoder == null) {
      return;
    }
    try {
      for (int i = 0; i < o.VideoChNum; i++) {
        if (DecoderInit[i]) {
          if (!parent.LIVE_RECORD_SUPPORT || ((parent.LiveRec[i] != 1) && (parent.LiveRec[i] != 2))) {
            resultStatus = mDecoder.decoderDeinit(i);
            LOG(LL.I, "Live deinitDecoderAll() mDecoderLib.decoderDeinit(" + i + ") -> " + resultStatus);
          } else {
            parent.LiveRec[i] = 3;
            mDecoder.ConverterEnd(i);
            deleteInvalidRecordFile();
            DecoderDeinitHandler.sendEmptyMessageDelayed(i, 800);
          }
        }
      }
    } catch (RuntimeException re) {
      PelmetraLib.ELog(parent, "deinitDecoderAll()", re);
    } catch (Exception e) {
      PelmetraLib.ELog(parent, "deinitDecoderAll()", e);
    }
  }

  private void setParentMessage(int MsgWhat) {
    parent.myMessageHandler.sendEmptyMessage(MsgWhat);
  }

  private void LoginErrorHandle(int idspResult, String Url) {
    if (parent.isFinishing()) {
      return;
    }

    PelmetraLib.NewAlertDialogBuilder(parent)
        .setIcon(R.drawable.ic_dialog_alert_holo_light).setTitle(idspResult).setMessage(Url).setCancelable(false)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        }).show();
  }

  private void runStopCommandTask() {
    new Thread(new Runnable() {
      public void run() {
        try {
          Thread.sleep(200);
          stopCmdHandler.sendEmptyMessage(0);
        } catch (Exception e) {
        }
      };
    }).start();
  }

  private void runStopCmdHybridPtz() {
    new Thread(new Runnable() {
      public void run() {
        try {
          Thread.sleep(50);
          stopCmdHandler.sendEmptyMessage(0);
          Thread.sleep(1200);
          stopCmdHandler.sendEmptyMessage(0);
        } catch (Exception e) {
        }
      }
    }).start();
  }

  private void runStopPelcoCmdQuick() {
    new Thread(new Runnable() {
      public void run() {
        try {
          Thread.sleep(800);
          stopCmdHandler.sendEmptyMessage(0);
          Thread.sleep(2000);
          stopCmdHandler.sendEmptyMessage(0);
        } catch (Exception e) {
        }
      };
    }).start();
  }

  public void setPtzCommand(int PTZ_action) {
    PelmetraLib.executeAsyncTask(setptzcmdtask = new SetPtzCmdTask(), PTZ_action);
  }

  Handler LiveLogoutHandler;
  Handler DecoderDeinitHandler;
  Handler stopCmdHandler;

  public void SetHotPoint(int index) {
    PelmetraLib.executeAsyncTask(sethotpointtask = new SetHotPointTask(), index);
  }

  public void setNewStreamType(String HighResolution, String PrevHighResolution) {
    int i;
    for (i = 0; i < parent.LiveRec.length; ++i) {
      if (parent.LiveRec[i] == 1) {
        continue;
      } else if (parent.LiveRec[i] == 2) {
        continue;
      }
    }

    if ((parent.LiveRec[newCurrentCH - 1] != 1) && (parent.LiveRec[newCurrentCH - 1] != 2)) {
      if (o.IsIPCam && o.IsIpcamProfile) {
        o.Quality = HighResolution;
        setNewProfile();
      } else {
        o.HighResolution = HighResolution;
        o.PrevHighResolution = PrevHighResolution;

        if (o.IsIPCam) {
          setNewVideoResolution();
        } else {
          setNewStreamType();
        }
      }
    } else {
      LOG("channel " + newCurrentCH + " is recording and stop switch resolution.");
    }
  }

  private void setNewStreamType() {
    String strTemp = "video_ch=" + newCurrentCH + "&video_source=";
    if (o.HighResolution.equals("Live")) {
      strTemp = strTemp + "PC";
    } else if (o.HighResolution.equals("Record")) {
      strTemp = strTemp + "RECORD";
    } else {
      strTemp = strTemp + "MOBILE";
    }

    mLiveLib.SetParameter(1, strTemp);
    LOG("new HighResolution = " + o.HighResolution + ", SetParameter => " + strTemp);
    o.IsDVR_RecordStream = (o.IsNVR || !o.HighResolution.equals("Record")) ? false : true;

    if (o.IsCloud) {
      PelmetraLib.UpdateCloudDeviceDataPref(parent, o, 8, o.HighResolution + "&"
          + o.SubStreamResolution);
    } else {
      PelmetraLib.UpdateDeviceDataPref(parent, o, 8, o.HighResolution + "&"
          + o.SubStreamResolution);
    }

    if (AlertOverBufferSize) {
      new Thread(new Runnable() {
        public void run() {
          try {
            Thread.sleep(5000);
            AlertOverBufferSize = false;
          } catch (Exception e) {
          }
        };
      }).start();
    }
  }

  private void setNewVideoResolution() {
    String strTemp = "resolution=" + o.HighResolution;
    mLiveLib.SetParameter(1, strTemp);
    LOG("new HighResolution = " + o.HighResolution + ", SetParameter => " + strTemp);

    if (o.IsCloud)
      PelmetraLib.UpdateCloudDeviceDataPref(parent, o, 8, o.HighResolution);
    else
      PelmetraLib.UpdateDeviceDataPref(parent, o, 8, o.HighResolution);
  }

  private void setNewProfile() {
    o.IpcamProfileUse = Integer.parseInt(o.Quality) + 1;
    String strTemp = "profile=" + o.IpcamProfileUse;
    LOG(LL.V, "new IpcamProfileUse = " + o.IpcamProfileUse + ", SetParameter => " + strTemp);
    mLiveLib.SetParameter(1, strTemp);

    if (o.IsCloud)
      PelmetraLib.UpdateCloudDeviceDataPref(parent, o, 9, o.Quality);
    else
      PelmetraLib.UpdateDeviceDataPref(parent, o, 9, o.Quality);

    if ((IPCamProfileDescArr != null) && (IPCamProfileDescArr.length >= o.IpcamProfileUse)) {
      PelmetraLib.showToast(parent, IPCamProfileDescArr[o.IpcamProfileUse - 1]);
    }
  }

  public void setFaceDetect() {
    PelmetraLib.executeAsyncTask(getFaceDetectTask = new GetFaceDetectTask(), 0);
  }

  public void setIRControl() {
    PelmetraLib.executeAsyncTask(setIRControlTask = new SetIRControlTask(), CurrentCH);
  }

  public void getIRIntensity() {
    PelmetraLib.executeAsyncTask(getIRIntensityTask = new GetIRIntensityTask(), 0);
  }

  public void setIRIntensity(int level) {
    PelmetraLib.executeAsyncTask(setIRIntensityTask = new SetIRIntensityTask(), level);
  }

  /**
   * Control buttons for UOI.
   */
  public void getControlBtns() {
    PelmetraLib.executeAsyncTask(new GetControlBtnsTask(), 0);
  }

  private class GetControlBtnsTask extends AsyncTask<Integer, Integer, String> {
    @Override
    protected String doInBackground(Integer... arg0) {
      String uriAPI = "http://" + o.URI
              + "/cgi-bin/supervisor/OverheadDoor.cgi?action=list";
      LOG(LL.V, "GetControlBtnsTask uriAPI=" + uriAPI);
      return PelmetraLib.GetHttpResponseUTF8(uriAPI, o.LoginAuth, o);
    }

    @Override
    protected void onPostExecute(String result) {
      LOG(LL.I, "GetControlBtnsTask => " + result);
      parent.initUoiControlBtnPanel(result);
    }
  }

  public void SetControlButtonCmd(String queryCmd) {
    PelmetraLib.executeAsyncTask(new SetControlButtonCmdTask(), queryCmd);
  }

  private class SetControlButtonCmdTask extends AsyncTask<String, Integer, String> {
    @Override
    protected String doInBackground(String... params) {
      String uriAPI = "http://" + o.URI
              + "/cgi-bin/supervisor/OverheadDoor.cgi?action=" + params[0];
      LOG(LL.V, "SetControlButtonCmdTask uriAPI=" + uriAPI);
      return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
    }

    @Override
    protected void onPostExecute(String result) {
      LOG(LL.I, "SetControlButtonCmdTask => " + result);
    }
  }

  /**
   * Relay buttons for additional output.
   */
  public void getAlarmOutBtns() {
    PelmetraLib.executeAsyncTask(new GetAlarmOutBtnsTask(), 0);
  }

  private class GetAlarmOutBtnsTask extends AsyncTask<Integer, Integer, String> {
    @Override
    protected String doInBackground(Integer... arg0) {
      String uriAPI = "http://" + o.URI + "/cgi-bin/user/IO.cgi?action=get&command=capacity";
      LOG(LL.V, "GetAlarmOutBtnsTask uriAPI=" + uriAPI);
      return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
    }

    @Override
    protected void onPostExecute(String result) {
      LOG(LL.I, "GetAlarmOutBtnsTask => " + result);
      parent.initUoiRelayBtnPanel(result);
    }
  }

  public void SetRelayButtonCmd(String queryCmd) {
    PelmetraLib.executeAsyncTask(new SetRelayButtonCmdTask(), queryCmd);
  }

  public void getPushByChannel() {
    PelmetraLib.executeAsyncTask(new GetPushByChannelTask(), 0);
  }

  /**
   * @param chPush is the setting of all channels.
   */
  public void setPushByChannel(boolean[] chPush) {
    String DEVICE_KIND = o.IsNVR ? "NVR" : "DVR";
    String queryCmd = "";
    for (int i = 1; i <= chPush.length; i++) {
      queryCmd += "&" + DEVICE_KIND + ".Detection.CH" + i + ".GuardEnable=" + (chPush[i - 1] ? "ON" : "OFF");
    }
    PelmetraLib.executeAsyncTask(new SetPushByChannelTask(), queryCmd);
  }

  private class SetPushByChannelTask extends AsyncTask<String, Integer, String> {
    @Override
    protected String doInBackground(String... params) {
      String uriAPI = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set"
          + params[0];
      LOG(LL.V, "SetPushByChannelTask uriAPI=" + uriAPI);
      return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
    }

    @Override
    protected void onPostExecute(String result) {
      LOG(LL.I, "SetPushByChannelTask => " + result);
    }
  }

  /**
   * Get system Log; the HDD info is fetched first when it is still missing.
   */
  public void GetSystemLog(boolean LatestFlag) {
    mLatestFlag = LatestFlag;
    if ((LiveViewMobileUI.HddExtraInfoMap == null) && !o.IsIPCam) {
      PelmetraLib.executeAsyncTask(new GetHddExtraInfoTask(), 0);
    } else {
      if ((LiveViewMobileUI.HddPhysicalInfoMap == null) && !o.IsIPCam) {
        PelmetraLib.executeAsyncTask(new GetHddPhysicalInfoTask(), 0);
      } else {
        PelmetraLib.executeAsyncTask(new GetSystemLogTask(), 0);
      }
    }
  }

  public void setAlarmOut(boolean released) {
    int val = 0;
    if (o.myAlarmOutOn) {
      val = 1;
    }
    if (released) {
      val = val | 1;
    } else {
      val = val | 0;
    }
    PelmetraLib.executeAsyncTask(setAlarmOutTask = new SetAlarmOutTask(), val);
  }

  public void getLEDLevel() {
    PelmetraLib.executeAsyncTask(getLedLevelTask = new GetLedLevelTask(), 0);
  }

  public void setLEDLevel(int level) {
    PelmetraLib.executeAsyncTask(setLedLevelTask = new SetLedLevelTask(), level);
  }

  public void getShutterLevel() {
    PelmetraLib.executeAsyncTask(getShutterLevelTask = new GetShutterLevelTask(), 0);
  }

  public void setShutterLevel(int level) {
    PelmetraLib.executeAsyncTask(setShutterLevelTask = new SetShutterLevelTask(), level);
  }
}
