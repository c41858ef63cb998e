/*
 * Runs login and capability discovery for one live-view device, then sends per-device control
 * requests as HTTP CGI calls. GetLoginInfoTask loads the LiveOO for an id into so and raises
 * CGI_LOCK, plus NATT_LOCK for cloud or QR-code devices. It then takes either the lite IPC probe
 * or the TryLogin polling path. A 200 reply goes through StartLogin, ParseLogin and
 * CapabilityTask, with MachineTask and DeviceTask as fallbacks, and ends in
 * parent.gotTaskLoginInfo through GotLoginInfo or failLoginCgi. The login steps share so,
 * deviceId, myPID and the flag fields, and GetLoginInfoTask refuses to start while CGI_LOCK is
 * set. Each remaining AsyncTask fetches its own LiveOO by id, builds one CGI URL, sends it in
 * doInBackground and updates that LiveOO or the UI in onPostExecute.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.pelmetra.main.TryLogin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Implementing TypeDefine is what lets BBarBtnDispArr_OldMpeg4 be used unqualified in
 * showOldMpeg4Dvr.
 */
public class LiveViewHd_LiveTask implements TypeDefine{
  private LiveViewHd_Live parent;
  private Context mContext;
  private LiveOO so;
  /**
   * Raised by GetLoginInfoTask only when the device is a cloud or QR-code device, and cleared at
   * the start of StartLogin once TryLogin has finished; isBusy reports it.
   */
  public boolean NATT_LOCK = false;
  /**
   * Held from GetLoginInfoTask until the login ends. It is released early in the NATT branch of
   * StartLogin, in showOldMpeg4Dvr, at the top of CapabilityTask.onPostExecute, after a lite IPC
   * success, and in failLoginCgi. While it is set, a new GetLoginInfoTask call returns without
   * doing anything.
   */
  public boolean CGI_LOCK = false;
  /**
   * Starts true so that the first 200 reply of a cloud or QR login goes down the NATT branch of
   * StartLogin; that branch sets it false, so the next 200 is parsed by ParseLogin instead. No
   * code here sets it back to true.
   */
  public boolean TryNattStartFlag = true;

  /**
   * Id of the device whose login is running; the login tasks report under this id, while the
   * control tasks take their own id as a parameter.
   */
  private int deviceId = 0;
  private boolean TryStartFlag = true;
  /**
   * Copy of mTryLogin.IsTrying() as last polled by tryLoginHandler; with TriedLoginFlag it decides
   * when the polling loop in StartTryLogin stops.
   */
  private boolean TryLoginFlag = true;

  /**
   * Version folder name and server path of the HA bundle, set in CheckHaFolderReady and read by
   * DownloadZipTask and UnZipTask; DownloadZipTask cuts HA_Path down to its last segment before
   * UnZipTask builds the local zip path from it.
   */
  private String HA_Version, HA_Path;
  private String SDCardDir;

  /**
   * Product-ID-Minor from the last parsed login reply; showOldMpeg4Dvr, DeviceTask and MachineTask
   * use it to look up model-specific values after ParseLogin has finished.
   */
  private String myPID = "";
  /**
   * True when the login reply reports Stream-Format MULTI; CapabilityTask then leaves face
   * detection off for IP cameras.
   */
  private boolean MultiStreamFlag = true;
  /**
   * Raised when Capability.cgi returned nothing, so MachineTask knows it is filling in for it and
   * must also choose the next step; MachineTask clears it.
   */
  private boolean IsNoCapInfoFlag = false;
  /**
   * Allows a single credential retry: the first 401 from NattLoginTask runs CloudGetDevAccTask,
   * and a second 401 goes on to ParseLogin. StartLogin resets it.
   */
  private boolean Cloud401TryFlag = false;
  /**
   * Created and polled only inside tryLoginHandler; StartLogin reads its response code, response
   * string and filled-in LiveOO.
   */
  private TryLogin mTryLogin;
  /**
   * Set true once StartLogin has been called for the current TryLogin. This keeps queued poll
   * messages from calling it twice and also ends the polling loop.
   */
  private boolean TriedLoginFlag = true;

  /**
   * Only stores the context and parent and resolves the root directory; no network work starts
   * until GetLoginInfoTask is called.
   */
  public LiveViewHd_LiveTask(Context context, LiveViewHd_Live liveViewHd_Live){
    LOG(LL.V, "new LiveViewHd_LiveTask()");
    mContext = context;
    parent = liveViewHd_Live;
    NATT_LOCK = false;
    CGI_LOCK = false;
    SDCardDir = PelmetraLib.getRootDir(mContext);
  }

  /**
   * Tags every line with MyLive_LiveTask; the one-argument form below logs at LL.D.
   */
  private void LOG(LL level, String msg){
    PelmetraLib.LOG(level, "MyLive_LiveTask", msg);
  }
  private void LOG(String msg){
    PelmetraLib.LOG(LL.D, "MyLive_LiveTask", msg);
  }
  /**
   * True while either lock is held, meaning a login is still running; a busy answer is also logged
   * with both lock values.
   */
  public boolean isBusy() {
    boolean isBusy = (CGI_LOCK || NATT_LOCK);
    if(isBusy) LOG(LL.W, "isBusy() CGI_LOCK="+CGI_LOCK+", NATT_LOCK="+NATT_LOCK);
    return isBusy;
  }
  /**
   * Entry point of a login. A call made while CGI_LOCK is set is dropped, not queued. Otherwise so
   * is replaced by the LiveOO for this id and deviceId is remembered before the locks are raised,
   * so every later step of the chain works on this device.
   */
  public void GetLoginInfoTask(int id){
    if(CGI_LOCK) {
      LOG(LL.E, "GetLoginInfoTask("+id+") but LOCK~");
      return;
    }
    LOG(LL.V, "GetLoginInfoTask("+id+") go~ ");
    this.so = getLiveOO(id);
    this.deviceId = id;
    // Only cloud or QR-code devices hold NATT_LOCK; for a plain address it starts false.
    NATT_LOCK = so.IsCloud || so.IsQRCode;
    CGI_LOCK = true;

    BeginLogin();
  }

  /**
   * A device with a known MAC that is not flagged as lite IPC goes straight to the TryLogin path.
   * An empty MAC, or an existing lite IPC flag, first runs the lite IPC probe, which falls back to
   * BeginLogin2 when its login error code is negative.
   */
  public void BeginLogin() {
    if(!so.MAC.isEmpty() && !so.isPelmetraLiteIPCFlag) {
      LOG("BeginLogin() -> BeginLogin2()");
      BeginLogin2();
    }else {
      LOG("BeginLogin() -> StartTryLiteIPCLogin");
      StartTryLiteIPCLogin();
    }
  }

  /**
   * The flags must be reset before StartTryLogin: if TriedLoginFlag were still true from an
   * earlier login, the polling loop would exit at once and StartLogin would never run.
   */
  public void BeginLogin2() {
    TryStartFlag = true;
    TryLoginFlag = true;
    TriedLoginFlag = false;

    StartTryLogin();
  }

  /**
   * Runs the polling on a background thread and does all TryLogin work through tryLoginHandler, so
   * TryLogin is created and queried on the handler's thread while this thread only posts messages
   * and sleeps.
   */
  private void StartTryLogin() {
    new Thread(new Runnable() {
      public void run() {
        try {
          LOG(LL.V, "StartTryLogin() Thread.run()...");
          if ((so.IsQRCode || so.IsCloud) && so.nattTryOK && so.URI.contains("127.0.0.1") && !so.loginInfoStr.isEmpty()) {
            TryStartFlag = false;
            LOG(LL.I, "tryLoginHandler for natt... URI=" + so.URI + ", so.Title=" + so.Title);
            tryLoginHandler.sendEmptyMessage(1);
          } else {
            // Message 0 is queued before any message 1 on the same Handler, and a Handler handles
            // its messages in order, so mTryLogin exists before the first poll. The loop then
            // posts message 1 every 20 ms until the handler sees TryLogin finished or has already
            // called StartLogin.
            tryLoginHandler.sendEmptyMessage(0);
            while ( TryLoginFlag && !TriedLoginFlag ){
              try {
                tryLoginHandler.sendEmptyMessage(1);
                Thread.sleep(20);
              } catch (InterruptedException e) {}
            }
          }
        } catch (Exception e) {
        }
      }
    }).start();
  }

  /**
   * Built with the no-argument Handler constructor while this object is constructed, so it is
   * bound to the Looper of the constructing thread. Message 0 creates and starts a TryLogin for
   * so; message 1 polls it.
   */
  Handler tryLoginHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      switch(msg.what){
        case 0:
          LOG(LL.I, "tryLoginHandler new TryLogin()... URI=" + so.URI);
          LOG("TryLogin()... URI=" + so.URI);
          mTryLogin = new TryLogin(mContext, so, null);
          mTryLogin.StartTry();
          break;
        case 1:
          // Many message 1 entries can be queued at once. Only the first one that finds TryLogin
          // idle calls StartLogin, because it sets TriedLoginFlag first; that same flag also ends
          // the polling loop.
          TryLoginFlag = mTryLogin.IsTrying();
          if (!TryLoginFlag && !TriedLoginFlag){
            TriedLoginFlag = true;
            StartLogin(mTryLogin.GetResponseCode());
          }
          break;
      }
      super.handleMessage(msg);
    }
  };

  /**
   * Continues once TryLogin has finished. NATT_LOCK and the 401 retry flag are reset first. For
   * any code other than 200, an HTTP error toast is shown and the login fails with R.string.empty.
   * A 200 reply either takes the NATT branch or is handed to ParseLogin.
   */
  private void StartLogin(int responseCode){
    LOG(LL.V, "Live Login StartLogin() responseCode = "+responseCode);
    NATT_LOCK = false;
    Cloud401TryFlag = false;
    if(responseCode == 200){
      // The LiveOO filled in by TryLogin replaces so, so from here on every step and the final
      // report use that object.
      so = mTryLogin.GetLiveOO();
      if((so.IsCloud || so.IsQRCode) && TryNattStartFlag){
        LOG(LL.I, "NATT -> so.GotCacheInfo="+so.GotCacheInfo+", so.NATT_EN="+so.NATT_EN+", getEzInfoViaNatt();");
        // With NATT enabled, the uuid is added to parent.listNatt and parent.initNattParams
        // rewrites the LiveOO for the tunnel. The raw login reply is stored so that a later
        // StartTryLogin can take its shortcut.
        if(so.NATT_EN){
          parent.listNatt.add(so.uuid);
          so = parent.initNattParams(so, deviceId);
          so.nattTryOK = true;
          so.loginInfoStr = mTryLogin.GetResponseString();
        }
        // With cached device info the RTSP connection starts at once and no login task follows;
        // without it, NattLoginTask logs in again through the tunnel and passes the reply to
        // ParseLogin.
        if(so.GotCacheInfo)
          parent.LiveRTSPConnect(so, deviceId);
        else
          PelmetraLib.executeAsyncTask(new NattLoginTask(), 0);
        // Cleared so the next 200 for this object is parsed instead of taking this branch again;
        // the lock is released because this branch ends the CGI part here.
        TryNattStartFlag = false;
        CGI_LOCK = false;
      }else{
        // On a later pass of a cloud or QR login, NATT_EN is forced on before the reply is parsed.
        if((so.IsCloud || so.IsQRCode) && !TryNattStartFlag)
          so.NATT_EN = true;
        String response = mTryLogin.GetResponseString();
        ParseLogin(response);
      }
    }else{
      // failLoginCgi reports null to the parent and releases CGI_LOCK.
      PelmetraLib.showToastHttpErr(mContext, so);
      failLoginCgi(R.string.empty);
    }
  }
  /**
   * Turns the key=value text of a login reply into LiveOO flags and counts, then chooses the next
   * request. A null reply fails with code 0. A MAC-Address that differs from a known stored MAC
   * aborts with -1. Otherwise it ends by starting either the old MPEG4 DVR path or CapabilityTask.
   */
  private void ParseLogin(String strResult){
    try{
      if (strResult == null) {
        failLoginCgi(0);
        return;
      }

      // A missing User-Level counts as GUEST and a missing Life-Time as INFINITE, so a reply
      // without them gives a guest account with unlimited lifetime.
      String UserLevel = PelmetraLib.getCgiValWithDefault(strResult, "User-Level=","GUEST");
      String LifeTime = PelmetraLib.getCgiValWithDefault(strResult,"Life-Time=","INFINITE");
      so.SuperFlag = PelmetraLib.IsSupervisor(UserLevel);
      so.GuestFlag = (UserLevel.equals("GUEST"));
      so.LifeTime = PelmetraLib.GetLifeTime(LifeTime);

      String myProductID = PelmetraLib.getCgiVal(strResult, "Product-ID=");
      myPID = PelmetraLib.getCgiVal(strResult, "Product-ID-Minor=");
      so.ProductIdMinor=myPID;
      // IsNVR needs Product-ID NVR and a minor id that isDvrDepDevice does not claim; an NVR
      // product whose minor id is listed as DVR-dependent is handled as a DVR.
      so.IsNVR = myProductID.equals("NVR") && !PelmetraLib.isDvrDepDevice(myPID);
      so.Is80X = myProductID.equals("35X");
      so.IsNvrBox = myPID.equals("MT7628");
      //add checking Mac here
      String myMAC = PelmetraLib.getCgiVal(strResult, "MAC-Address=");
      // The compare ignores case and runs only when both MACs are non-empty, so a first login with
      // no stored MAC, or a reply without MAC-Address, never triggers the relogin. A real mismatch
      // marks DeviceList for a relogin with the new MAC and deletes the cached info before
      // failing.
      if(!so.MAC.equalsIgnoreCase(myMAC) && !so.MAC.equals("") && !myMAC.equals("")){
        Log.i("DDD", "??? o.MAC=" + so.MAC + ", myMAC=" + myMAC + " Go reLogin");
        DeviceList.LiveUpdateItemStatus = true;
        DeviceList.LiveReloginFlag = true;
        DeviceList.LiveReloginMac = myMAC;
        LiveCacheInfo.DelCacheInfo(mContext, so);
        failLoginCgi(-1);
        return;
      }

      String KpdName = PelmetraLib.getCgiVal(strResult, "OEM-Name=");
      // Only names longer than three characters are checked, and only their first three characters
      // count. For example, OEM-Name=7901 gives prefix 790 and sets IsDVR_KPD unless Is4CH is set.
      // The next line clears it for minor ids containing 677 or equal to 679. Is4CH here still
      // holds its value from before this parse, since it is recomputed further down.
      if(KpdName != null && KpdName.length() > 3){
        String KpdPrefix = KpdName.substring(0, 3);
        so.IsDVR_KPD = (KpdPrefix.equals("KPD") || KpdPrefix.equals("790") || KpdPrefix.equals("791") || KpdPrefix.equals("792")) && !so.Is4CH;
        so.IsDVR_KPD = so.IsDVR_KPD && myPID.indexOf("677")==-1 && !myPID.equals("679");
      }
      so.OemName = KpdName;
      // The reply's MAC is taken when no cached info exists or no MAC was stored yet, and
      // DeviceList is told to refresh that item with it.
      if(!so.GotCacheInfo || so.MAC.equals("")){
        so.MAC = myMAC;
        DeviceList.LiveUpdateItemStatus = true;
        DeviceList.LiveReloginMac = myMAC;
      }
      so.FwVersion = PelmetraLib.getCgiVal(strResult, "Firmware-Version=");
      // Upper-cased with Locale.US so the DVR, NVR and HYBRID searches below give the same result
      // under any user locale.
      String ProductName = PelmetraLib.getCgiVal(strResult, "Product-Name=").toUpperCase(Locale.US);
      so.IsDVR = (ProductName.indexOf("DVR")!=-1 || ProductName.indexOf("NVR")!=-1 || myProductID.toLowerCase(Locale.getDefault()).equals("nvr"));
      so.IsHybrid = (ProductName.indexOf("HYBRID")!=-1);
      LOG("IsDVR="+so.IsDVR+", IsNVR="+so.IsNVR+", IsHybrid="+so.IsHybrid);
      String rtspPath = PelmetraLib.getCgiVal(strResult, "RTSP-Path=");
      // A hybrid device whose RTSP-Path is exactly live/video is flagged to use the NVR-style RTSP
      // path.
      so.IsHybridGoNvrRtspPath = (so.IsHybrid && rtspPath.equals("live/video"));
      so.IsDVR_DepSetCh = PelmetraLib.isDvrDepSetChDevice(myPID);
      // The unlock needs a supervisor account and the value ON (OFF when missing); minor id 8287
      // is unlocked whatever the account level.
      String SupervisorCovertUnlock = PelmetraLib.getCgiValWithDefault(strResult, "Supervisor-Covert-Unlock=", "OFF");
      so.SupervisorCovertUnlock = (so.SuperFlag && SupervisorCovertUnlock.equals("ON"));
      if(myPID.equals("8287")){
        so.SupervisorCovertUnlock = true;
      }
      LOG("Product-ID-Minor="+myPID+", User-Level="+UserLevel);
      //add checking IsIndep here
      String ProductShortName = PelmetraLib.getCgiVal(strResult, "Product-ShortName=");
      // True when Product-ShortName contains V_full_Indep or V_Indep. If a V_Multistream entry
      // appears together with it, the device is a 4-channel multistream-independent unit;
      // otherwise Is4CH comes from isDvr793Device.
      boolean IsDvrFullIndep = (!ProductShortName.equals("") && (ProductShortName.indexOf("V_full_Indep")!=-1 || ProductShortName.indexOf("V_Indep")!=-1)) ? true : false;
      boolean IsDvr793 = false;
      if(!ProductShortName.equals("") && ProductShortName.indexOf("V_Multistream")!=-1 && IsDvrFullIndep){
        so.Is4CH = true;
        so.IsMultistreamIndep = true;
      }else{
        IsDvr793 = PelmetraLib.isDvr793Device(myPID);
        so.Is4CH = IsDvr793;
      }
      // Channels are independent for an NVR, a 793 DVR, or a multistream-independent DVR unless
      // its DvrNetIndep holds the string false.
      so.IsIndep = (so.IsNVR || IsDvr793 || (so.IsMultistreamIndep && !so.DvrNetIndep.equals("false")));
      so.IsOldDvrChIndep = (IsDvrFullIndep && PelmetraLib.isOldDvrChIndep(myPID));

      // Quality-of-priority support can be set here by the minor id or just below by the short
      // name; both only set it to true, so neither clears the other.
      if(PelmetraLib.isDvrDepDevice(myPID))
        so.IsSupportQualityOfPriority = true;
      // The short name is lower-cased and split on commas, and each token is compared whole.
      // Support needs both a v_multistream token and a v_dep_osd or v_dep_no_osd token:
      // V_Multistream,V_Dep_OSD qualifies, V_Multistream alone does not.
      if(!ProductShortName.equals("")){
        boolean hasMultistream = false;
        boolean hasDepString = false;
        String ary[] = ProductShortName.toLowerCase(Locale.getDefault()).split(",");
        for(int i=0; i<ary.length; i++){
          if(ary[i].equals("v_multistream"))
            hasMultistream = true;
          else if(ary[i].equals("v_dep_osd") || ary[i].equals("v_dep_no_osd"))
            hasDepString = true;
        }
        if(hasMultistream && hasDepString)
          so.IsSupportQualityOfPriority = true;
      }

      // Empty values leave the stored counts as they were. A non-numeric video count throws inside
      // the inner try and skips the audio parse as well, keeping both old counts. Is4CH survives
      // only if exactly 4 video channels are reported.
      String ChNumString = PelmetraLib.getCgiValWithDefault(strResult, "Video-NbrOfSources=", "");
      String AoChNumString = PelmetraLib.getCgiValWithDefault(strResult, "Audio-NbrOfSources=", "");
      try{
        if(!ChNumString.equals("")){
          so.VideoChNum = Integer.parseInt(ChNumString, 10);
          so.Is4CH = so.Is4CH && (so.VideoChNum == 4);
        }
        if(!AoChNumString.equals("")){
          so.AudioChNum = Integer.parseInt(AoChNumString, 10);
        }
      }catch(Exception e){
      }
      LOG("VideoChNum="+so.VideoChNum+", AudioChNum="+so.AudioChNum);

      // MultiStreamFlag is held on this object, not on the LiveOO, and is read later by
      // CapabilityTask's face-detection rule.
      String StreamFormat = PelmetraLib.getCgiVal(strResult, "Stream-Format=");
      MultiStreamFlag = StreamFormat.equals("MULTI");

      String DloadMethod = PelmetraLib.getCgiValWithDefault(strResult, "DownloadMethod=", "0");
      so.DownloadMethod = Integer.parseInt(DloadMethod);
      String myDvrRecPath = PelmetraLib.getCgiVal(strResult, "RecordPathSupport=");
      String myDvrRecStream = PelmetraLib.getCgiVal(strResult, "RecordStreamSupport=");
      String myRateControlChange = PelmetraLib.getCgiVal(strResult, "SupportRateControlChange=");
      String myAlarmOutControl = PelmetraLib.getCgiVal(strResult, "AlarmOutControl=");
      String myAudioMuteSupport = PelmetraLib.getCgiVal(strResult, "AudioMuteSupport=");
      String myPlaybackRtsp = PelmetraLib.getCgiVal(strResult, "RTSP-Path-Playback=");
      String myDefaultMultiStream = PelmetraLib.getCgiVal(strResult, "DefaultMultiStream=");
      so.IsSupportRecordPath = myDvrRecPath.equals("YES");
      so.IsSupportLiveStream = myDvrRecStream.equals("YES");
      // Record-stream mode needs RecordPathSupport YES, a device that is not an NVR, and
      // HighResolution already set to Record on the LiveOO before this login.
      so.IsDVR_RecordStream = myDvrRecPath.equals("YES") && !so.IsNVR && so.HighResolution.equals("Record");
      so.IsSupportFrameRateControl = myRateControlChange.equals("YES");
      so.IsSupportAlarmOutControl = myAlarmOutControl.equals("YES");
      so.IsSupportAudioMute = myAudioMuteSupport.equals("YES");
      so.IsSupportRtspPlayback = myPlaybackRtsp.equals("playback/video");
      so.IsSupportNvrStream = !myDefaultMultiStream.equals("");
      LOG("IsSupportFrameRateControl="+so.IsSupportFrameRateControl+", myFRC="+myRateControlChange);

      String prop_op = PelmetraLib.getCgiVal(strResult, "Properties-Option=");
      // Independent resolution is offered only to non-guest users of non-NVR devices whose
      // Properties-Option mentions Resolution_Independent.
      so.Resolution_Independent = (!so.IsNVR && !so.GuestFlag && prop_op.indexOf("Resolution_Independent")!=-1);

      String MobileEventBtns = PelmetraLib.getCgiVal(strResult, "Mobile-DownloadEvent=");
      if (MobileEventBtns!=null && !MobileEventBtns.equals("")) {
        so.MobileEventBtns = MobileEventBtns;
      }

      // EVENT_TYPES and STATISTICS are stored even without AI support. The selected values and
      // isIVSToStats are derived only when AI_SUPPORT is YES, and isIVSToStats is then true
      // whenever STATISTICS is non-empty.
      so.IsSupportAI = PelmetraLib.getCgiValWithDefault(strResult, "AI_SUPPORT=", "").equals("YES");
      so.AIPbListEventTypes = PelmetraLib.getCgiValWithDefault(strResult, "EVENT_TYPES=", "");
      so.AIPbListStatistics = PelmetraLib.getCgiValWithDefault(strResult, "STATISTICS=", "");
      if(so.IsSupportAI) {
        so.AIPbListSelectedEvent = PelmetraLib.getAIPbListEvent(so.AIPbListEventTypes, "value");
        so.AIPbListSelectedStats = PelmetraLib.getAIPbListEvent(so.AIPbListStatistics, "value");
        so.isIVSToStats = !so.AIPbListStatistics.isEmpty();
      }

      // Old MPEG4 DVRs skip Capability.cgi and get fixed per-model values; all other devices
      // continue with CapabilityTask.
      if(PelmetraLib.isOldMpeg4Dvr(ProductName, myPID)){
        showOldMpeg4Dvr();
      }else{
        PelmetraLib.executeAsyncTask(new CapabilityTask(), 0);
      }
    }catch(Exception e){
      LOG(LL.E, "ParseLogin() error="+e);
      e.printStackTrace();
    }
  }

  /**
   * Success exit of the login. It reports the current so rather than the LiveOO by id, because
   * StartLogin may have replaced it. CGI_LOCK is not touched here; every path that reaches this
   * call has already released it.
   */
  private void GotLoginInfo(){
    parent.gotTaskLoginInfo(deviceId, so, true, 0);
  }

  /**
   * These three wrappers queue tasks that look up their own LiveOO by id, so they do not depend on
   * the login fields and can run for any device.
   */
  public void GetChannelTitleTask(int id){
    PelmetraLib.executeAsyncTask(new GetChannelTitleTask(), id);
  }
  public void GetPresetTask(int id){
    PelmetraLib.executeAsyncTask(new GetPresetTask(), id);
  }
  public void GetStatusTask(int id){
    PelmetraLib.executeAsyncTask(new GetStatusTask(), id);
  }

  /**
   * Called from CapabilityTask when the icon list holds HA. A non-empty HA.Version that would
   * resolve outside the device's HA base folder is rejected before any UI state changes. Otherwise
   * a new HAOO pointing at ha/index.htm inside the version folder is put on the UI. An empty
   * version still installs the HAOO but downloads nothing.
   */
  private void CheckHaFolderReady(String strResult) {
    try{
      HA_Version = PelmetraLib.getCgiVal(strResult, "HA.Version=");
      String HA_align = PelmetraLib.getCgiVal(strResult, "HA.MainHtml.Alignment=");
      String haBase = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId="+so.uniqueId);
      // The version string is used as a folder name, so a value such as ../x that leaves haBase
      // stops here.
      if(HA_Version != null && !HA_Version.equals("") && !isInsideFolder(haBase, haBase + "/" + HA_Version)){
        LOG(LL.W, "HA_Version not usable as folder name: "+HA_Version);
        return;
      }

      parent.parent.mUI.mHA = new HAOO();
      parent.parent.mUI.mHA.HA_Enable = true;
      parent.parent.mUI.mHA.HA_Version = HA_Version;

      parent.parent.mUI.mHA.HA_Path = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId="+so.uniqueId)+"/" + HA_Version + "/ha/index.htm";
      parent.parent.mUI.mHA.Alignment = HA_align;

      LOG(LL.V, "HA_Version = "+parent.parent.mUI.mHA.HA_Version);

      // From here on the version is non-empty; the bundle is downloaded only when its folder is
      // missing or empty, and DownloadZipTask then chains into UnZipTask.
      if(HA_Version == null || HA_Version.equals("")) return;
      if(!IsHaveHaFolder(HA_Version)){
        HA_Path = PelmetraLib.getCgiVal(strResult, "HA.MainHtml.DownloadPath=");
        PelmetraLib.executeAsyncTask(new DownloadZipTask(), "");
      }
    }catch (Exception e) {
      PelmetraLib.ELog(mContext, "CheckHaFolderReady()", e);
    }
  }

  /**
   * Compares canonical paths, so .. segments and links are resolved first. The separator added to
   * the base keeps a sibling with the same prefix out: for base /d/ha, /d/ha2/x does not start
   * with /d/ha/ and gives false, while /d/ha/../y becomes /d/y and also gives false.
   */
  private boolean isInsideFolder(String base, String path) throws IOException {
    String basePath = new File(base).getCanonicalPath() + File.separator;
    return new File(path).getCanonicalPath().startsWith(basePath);
  }

  /**
   * True only for an existing directory with at least one entry. A missing path is created with a
   * single mkdir and false is returned; an existing but empty folder also gives false, so both
   * cases lead to a download. Only this lookup passes createFolder=true to getFolderPath.
   */
  private boolean IsHaveHaFolder(String HA_Version){
    String HaPath = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId="+so.uniqueId+"&createFolder="+"true")+"/" + HA_Version;
    File file = new File(HaPath);

    if(file.exists()){
      if(file.isDirectory()){
        if(file.list().length > 0){
          return true;
        }
      }
    }else{
      file.mkdir();
    }

    return false;
  }

  /**
   * Fallback for DVRs that isOldMpeg4Dvr recognises: video and audio counts come from the minor-id
   * tables instead of Capability.cgi, and the bottom bar uses BBarBtnDispArr_OldMpeg4. CGI_LOCK is
   * released before DeviceTask reads per-channel device types and completes the login.
   */
  private void showOldMpeg4Dvr(){
    so.IsOldMpeg4Dvr = true;
    so.VideoFormat = "mpeg4";
    so.VideoChNum = PelmetraLib.getOldDvrCH(myPID);
    so.AudioChNum = PelmetraLib.getOldDvrAudioCH(myPID);
    so.BBarBtnDispArr = BBarBtnDispArr_OldMpeg4;
    so.IsDVR = true;
    CGI_LOCK = false;
    PelmetraLib.executeAsyncTask(new DeviceTask(), 0);
  }
  /**
   * com is passed on unchanged; SetDvrChTask maps it onto an index of PelmetraLib.DVR_COM.
   */
  public void SetDvrChTask(int id, int com){
    PelmetraLib.executeAsyncTask(new SetDvrChTask(), id, com);
  }
  /**
   * The id goes through as a string because SetEZumCGITask takes String parameters; param is
   * appended to the ezum query exactly as given.
   */
  public void SetEZumTask(int id, String param){
    PelmetraLib.executeAsyncTask(new SetEZumCGITask(), ""+id, param);
  }
  /**
   * Sends a bottom-bar or dialog action to the matching task by its type code. Get tasks need only
   * the id, set tasks also take val, and 9999 forwards val as a raw PTZ command id. A type not
   * listed does nothing.
   */
  public void SetPtzButtonTask(int id, int type, int val){
    LOG(LL.V, "SetPtzButtonTask("+id+", "+type+", "+val+")");
    switch(type){
      case 2004://InfraRed
        PelmetraLib.executeAsyncTask(new SetIRControlTask(), id );
        break;
      case 2009://DPTZ Button
        PelmetraLib.executeAsyncTask(new SetDPTZTask(), id );
        break;
      case 2014://Face Detection
        PelmetraLib.executeAsyncTask(new GetFaceDetectTask(), id );
        break;
      case 2019://Alarm Out
        PelmetraLib.executeAsyncTask(new SetAlarmOutTask(), id, val);
        break;
      case 2022://Record
        PelmetraLib.executeAsyncTask(new SetRecordTask(), id, val);
        break;
      case 2023://ShutterLevel Dialog
        PelmetraLib.executeAsyncTask(new SetShutterLevelTask(), id, val);
        break;

      case 9993://Set LED level
        PelmetraLib.executeAsyncTask(new SetLedLevelTask(), id, val);
        break;
      case 9994://Get LED level
        PelmetraLib.executeAsyncTask(new GetLedLevelTask(), id );
        break;
      case 9995://Set IR level
        PelmetraLib.executeAsyncTask(new SetIRIntensityTask(), id, val);
        break;
      case 9996://Get IR level
        PelmetraLib.executeAsyncTask(new GetIRIntensityTask(), id );
        break;
      case 9997://Get shutter level
        PelmetraLib.executeAsyncTask(new GetShutterLevelTask(), id );
        break;
      case 9998://Set Hot point
        PelmetraLib.executeAsyncTask(new SetHotPointTask(), id, val);
        break;
      case 9999:
        PelmetraLib.executeAsyncTask(new SetPtzCmdTask(), id, val);
        break;
    }
  }

  /**
   * msg.what carries the device id, not a message kind; each message queues SetPtzCmdTask with
   * command 28 for that device on the handler's thread.
   */
  Handler stopCmdHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {

      PelmetraLib.executeAsyncTask(new SetPtzCmdTask(), msg.what, 28);

      super.handleMessage(msg);
    }
  };
  /**
   * Sends command 28 twice for the device, about 50 ms and about 1250 ms after it is called. The
   * messages go through stopCmdHandler so the tasks are started on the handler's thread, not on
   * this sleeping one.
   */
  private void runStopCmdHybridPtz(final int devId){
    new Thread(new Runnable() {
      public void run() {
        try {
          Thread.sleep(50);
          stopCmdHandler.sendEmptyMessage(devId);

          Thread.sleep(1200);
          stopCmdHandler.sendEmptyMessage(devId);
        } catch (Exception e) {}
      }
    }).start();
  }
  /**
   * Same pattern as the hybrid variant but later: command 28 goes out about 800 ms and about 2800
   * ms after the call.
   */
  private void runStopPelcoCmdQuick(final int devId){
    new Thread(new Runnable() {
      public void run() {
        try {
          Thread.sleep(800);
          stopCmdHandler.sendEmptyMessage(devId);

          Thread.sleep(2000);
          stopCmdHandler.sendEmptyMessage(devId);
        } catch (Exception e) {}
      }
    }).start();
  }

  /**
   * Reads the ezum data for one DVR channel; the result goes to parent.gotDvrCapability.
   */
  public void GetDvrCapability(int id){
    PelmetraLib.executeAsyncTask(new DvrCapabilityTask(), id);
  }
  /**
   * Reads capabilities of one NVR channel through redirect; the result goes to
   * parent.gotNvrCapability and is followed by GetNvrStatusTask.
   */
  public void GetNvrCapability(int id){
    PelmetraLib.executeAsyncTask(new NvrCapabilityTask(), id);
  }

  /**
   * Chooses the eptz source value. For the listed HighResolution values, or for an IP camera using
   * profiles, it is VGA or QVGA as parent.showVGA() decides; any other value, such as an empty
   * HighResolution, gives MOBILE.
   */
  private String getEPTZSource(LiveOO o){
    String hi25 = o.HighResolution;
    LOG(LL.D, "getEPTZSource() o.HighResolution="+hi25);
    if(hi25.equals("Live") || hi25.equals("Record") || hi25.equals("VGA")
            || hi25.equals("HD720P") || hi25.equals("HD1080P") ||
            (o.IsIPCam && o.IsIpcamProfile)){
      return parent.showVGA() ? "VGA" : "QVGA";

    }else{
      return "MOBILE";
    }
  }

  // specify the index 'sub' of PTZ arrays to make an object supports PTZ or not
  private boolean isPtzDevice(LiveOO o, String ptz, int sub){
      // A null or empty list returns false without touching o. Any other list returns true even
      // when no token matches, so None gives true with no flag set. Tokens match exactly and by
      // case, except hotpoint. Flags are only set, never cleared, so callers start from fresh or
      // reset arrays. The org fields and DPTZ are device-wide, and DPTZ on an IP camera also sets
      // zoom at index 0.
      if(ptz == null || ptz.equals("")) return false;
      String[] ary = ptz.split(",");
      for(int i=0; i<ary.length; i++){
        if(ary[i].equals("Pan")){
          o.myPtzPan[sub] = true;
          o.orgPtzPan = true;
        }
        if(ary[i].equals("Tilt")){
          o.myPtzTilt[sub] = true;
          o.orgPtzTilt = true;
        }
          if(ary[i].equals("Zoom")){
              o.myPtzZoom[sub] = true;
              o.orgPtzZoom = true;
          }
        if(ary[i].equals("Focus"))
          o.myPtzFocus[sub] = true;
        if(ary[i].equals("AutoTracking"))
          o.myPtzAutoTrack[sub] = true;
        if(ary[i].equals("Preset"))
          o.myPtzPreset[sub] = true;
          if(ary[i].equals("AutoPan")) {
              o.myPtzAutoPan[sub] = true;
              o.orgAutoPan = true;
          }
        if(ary[i].equals("SmartZoom"))
          o.myPtzSmartZoom[sub] = true;
        if(ary[i].equals("SZ_10"))
          o.myPtzSmartZoom10[sub] = true;
          if(ary[i].equals("DPTZ") || ary[i].equals("iDPTZ")){
              o.myPtzDPTZ = true;
              if(o.IsIPCam)
                  o.myPtzZoom[0] = true;
          }
        if(ary[i].equals("ePTZ"))
          o.myPtzEPTZ[sub] = true;
        if(ary[i].equals("AutoMove")){
          o.myDvrQuickPtz[sub] = true;
        }
        if(ary[i].equalsIgnoreCase("hotpoint")){
          o.myPtzHotPoint[sub] = true;
        }
      }
      LOG(LL.V, "o.myPtzAutoPan["+sub+"]="+o.myPtzAutoPan[sub]);
      return true;
    }
  /**
   * Prepares a LiveOO for a single NVR channel. The per-channel DVR arrays become one-element
   * arrays, and the index 0 PTZ flags plus the device-wide org and DPTZ flags are cleared, so
   * isPtzDevice can rebuild them from the NVR reply. The PTZ arrays must already exist with at
   * least one element.
   */
  private LiveOO initNvrParams(LiveOO o){
    o.myDvrDevType = new String[1];
    o.myDvrPtzFlag = new boolean[1];
    o.myDvrDeviceId = new int[1];
    o.myDvrProtocol = new String[1];
      o.myDvrAlarmOut = new boolean[1];

    o.myPtzPan[0] = false;
    o.orgPtzPan = false;
    o.myPtzTilt[0] = false;
    o.orgPtzTilt = false;
      o.myPtzZoom[0] = false;
      o.orgPtzZoom = false;
    o.myPtzFocus[0] = false;
    o.myPtzAutoTrack[0] = false;
    o.myPtzPreset[0] = false;
    o.myPtzAutoPan[0] = false;
      o.orgAutoPan = false;
    o.myPtzSmartZoom[0] = false;
    o.myPtzSmartZoom10[0] = false;
      o.myPtzDPTZ = false;
    o.myPtzEPTZ[0] = false;
      o.myPtzHotPoint[0] = false;

    return o;
  }

  /**
   * Failure exit: reports a null LiveOO with the error code, which here is 0, -1, an ipcLogin
   * error code or a string resource id, and then releases CGI_LOCK. NATT_LOCK is left as it is.
   */
  private void failLoginCgi(int ErrCode){
    parent.gotTaskLoginInfo(deviceId, null, false, ErrCode);
    CGI_LOCK = false;
  }

  /**
   * Channel index, 0-based. IP cameras and NVRs always use 0. An independent DVR uses its
   * NVR_SINGLE_CH entry minus one, so entry 3 gives index 2; a dependent DVR uses the shared
   * DvrDepCH minus one.
   */
  private int getChId(LiveOO o, int devId){
    int ch;
    if(!o.IsDVR || o.IsNVR)
      ch = 0;
    else
      ch = (o.IsIndep ? (parent.NVR_SINGLE_CH[devId]-1) : parent.parent.DvrDepCH-1);
    return ch;
  }

  /**
   * Every task looks its LiveOO up through the grandparent, so a control task sees the LiveOO
   * stored there for that id, not so.
   */
  private LiveOO getLiveOO(int id){
    return parent.parent.getLiveOO(id);
  }

  /**
   * Runs the lite IPC probe on a background thread. The four CGI names keep their insertion order
   * in the LinkedHashMap, with ipcLogin first. The callback reads each <name>_Code, plus
   * ipcLogin_ErrMsg, from responseData.
   */
  private void StartTryLiteIPCLogin(){
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          LinkedHashMap<String, String> CGIList = new LinkedHashMap<>();
          CGIList.put("ipcLogin", "");
          CGIList.put("getMediaStreamConfig", "");
          CGIList.put("getNetworkConfig", "");
          CGIList.put("getSystemVersionInfo", "");

          new TryLiteIPCLogin(mContext, so, CGIList, new TryLiteIPCLoginCallBack() {
          @Override
          public void tryLoginComplete(LinkedHashMap<String, String> responseData) {

            // ipcLogin_ErrMsg is parsed as an integer for every outcome, but it only decides
            // anything when the login code is not 200.
            int ipcLoginCode = Integer.parseInt(responseData.get("ipcLogin_ErrMsg"));
            if(Integer.parseInt(responseData.get("ipcLogin_Code")) == 200){
              // On a 200 login the device is marked lite IPC with one audio channel and the
              // responses are copied into so; the login succeeds only if getMediaStreamConfig also
              // returned 200.
              so.isPelmetraLiteIPCFlag = true;
              so.AudioEnable = "true";
              so.AudioChNum = 1;

              PelmetraLib.updateLiteIPCResponseInfo(CGIList, responseData, so);
              if(Integer.parseInt(responseData.get("getMediaStreamConfig_Code")) == 200){
                if(!so.MAC.equals("")) {
                  DeviceList.LiveUpdateItemStatus = true;
                  DeviceList.LiveReloginMac = so.MAC;
                }
                CGI_LOCK = false;
                GotLoginInfo();
              }else {
                failLoginCgi(R.string.error_get_rtsp_port);
              }
            }else {
              // An error code of 0 or more is reported through failLoginCgi. A negative one clears
              // the lite IPC flag and starts the normal TryLogin path with BeginLogin2, which also
              // skips this probe on any later BeginLogin for a device with a MAC.
              if(ipcLoginCode > -1){
                failLoginCgi(ipcLoginCode);
              }else {
                so.isPelmetraLiteIPCFlag = false;
                BeginLogin2();
              }
            }
          }
        });
        } catch (Exception e) {}
      }
    }).start();
  }

  /**
   * Repeats Login.cgi through the NATT address in so.URI with so.LoginAuth. Any exception becomes
   * null, which ParseLogin turns into a failure with code 0.
   */
  private class NattLoginTask extends AsyncTask<Integer, Integer, String>{
    @Override
    protected String doInBackground(Integer... params) {
      try {
        String uriAPI = "http://"+so.URI+"/Login.cgi";
        LOG(LL.V, "NattLoginTask uri="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, so.LoginAuth, so);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.I, "NattLoginTask strResult="+strResult+", iResponseStatusCode="+PelmetraLib.iResponseStatusCode);
      // Only the first 401 of this login runs CloudGetDevAccTask to fetch device credentials, and
      // that task starts NattLoginTask again. Because Cloud401TryFlag is then set, a second 401
      // goes straight to ParseLogin.
      if(PelmetraLib.iResponseStatusCode == 401 && !Cloud401TryFlag){
        Cloud401TryFlag = true;
        PelmetraLib.executeAsyncTask(new CloudGetDevAccTask(), 0);
      }else
        ParseLogin(strResult);
    }
  }

  /**
   * Reads Capability.cgi for all channels and fills per-channel PTZ, IR, alarm, DCCS and ezum
   * data, bottom-bar buttons and format details. A reply leads to GotLoginInfo; a null reply hands
   * over to MachineTask.
   */
  private class CapabilityTask extends AsyncTask<Integer, Integer, String>{
    @Override
    protected String doInBackground(Integer... params) {
      try {
        String uriAPI = "http://"+so.URI+"/cgi-bin/nobody/Capability.cgi";
        uriAPI += "?action=get";
        uriAPI += "&remote=2";
        // GetChannelSpaceStr builds the channel list from the video count parsed in ParseLogin, so
        // that count must be set before this task runs.
        uriAPI += "&channel="+PelmetraLib.GetChannelSpaceStr(so.VideoChNum);

        LOG(LL.V, "CapabilityTask uri="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, so.LoginAuth, so);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      // Released as soon as the reply arrives and before parsing, including the null case in which
      // MachineTask continues the chain.
      CGI_LOCK = false;
      // Every per-channel array gets at least one slot, so an IP camera reporting 0 or no channels
      // still has index 0; a 16-channel DVR gets 16 entries. The arrays are replaced, so flags
      // from an earlier login of the same LiveOO are not carried over.
      int ct = (so.VideoChNum < 1) ? 1 : so.VideoChNum;
      so.myPtzPan = new boolean[ct];
      so.myPtzTilt = new boolean[ct];
        so.myPtzZoom = new boolean[ct];
      so.myPtzFocus = new boolean[ct];
      so.myPtzAutoTrack = new boolean[ct];
      so.myPtzPreset = new boolean[ct];
      so.myPtzAutoPan = new boolean[ct];
      so.myPtzSmartZoom = new boolean[ct];
      so.myPtzSmartZoom10 = new boolean[ct];
      so.myPtzIRControl = new boolean[ct];
      so.myPtzIRControlOn = new boolean[ct];
      so.myDvrDCCS = new boolean[ct];
        so.myPtzDPTZ = false;
        so.myPtzDPTZOn = false;
      so.myRecord = new boolean[ct];
      so.myPtzEPTZ = new boolean[ct];
        so.myDvrQuickPtz = new boolean[ct];
      so.myChannelCap = new LiveCapOO[ct];
      for(int i=0; i<ct; i++)
        so.myChannelCap[i] = new LiveCapOO();
      so.myPtzHotPoint = new boolean[ct];

      LOG(LL.I, "CapabilityTask strResult=>"+strResult);
      // Audio-out channel selection is read only for NVR and hybrid devices; for others the
      // previous value stays.
      if(strResult != null){
        if(so.IsNVR || so.IsHybrid){
          //Audio Out select
          so.AudioOutChannelList = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Audio.Output.ChannelList=", "");
        }
        boolean hasFaceDetect = false;
        boolean HA_Flag = false;
        String myDevice = PelmetraLib.getCgiVal(strResult, "Device=");
        String myDeviceName = PelmetraLib.getCgiVal(strResult, "DeviceName=");
        // An IPCAM match in either Device or DeviceName sets IsIPCam; it is never cleared here.
        if(myDevice.indexOf("IPCAM") != -1 || myDeviceName.indexOf("IPCAM") != -1)
          so.IsIPCam = true;
        String mFormat = PelmetraLib.getCgiVal(strResult, "Capability.Video.MobileFormat=");
        if(mFormat != null && !mFormat.equals("")){
          so.IsMobileFormat = true;
          so.VideoFormat = mFormat.toLowerCase(Locale.getDefault());
        }
        // h.264 becomes h264 whichever source set VideoFormat, the MobileFormat value or an
        // earlier one.
        if(so.VideoFormat.equals("h.264"))
          so.VideoFormat = "h264";
        String myPushMethod = PelmetraLib.getCgiValWithDefault(strResult, "Capability.PushVideo.Method=", "Redirect");
        so.NewPushMethod = myPushMethod.equals("Direct");
        String vres = PelmetraLib.getCgiVal(strResult, "Capability.Video.Resolution=");
        if(!vres.equals("")){
          // SXGA and QXGA are removed only when a comma follows them.
          vres = vres.replace("SXGA,", "");
          vres = vres.replace("QXGA,", "");
          so.VideoResolution = vres;
        }
        // Entries have the form RES/FORMAT, and the first whose resolution equals HighResolution
        // or SubStreamResolution sets the format. For example, VGA/H264,QVGA/MPEG4 with
        // HighResolution QVGA gives mpeg4.
        String myMobileRes = PelmetraLib.getCgiVal(strResult, "MobileResolution=");
        if(!myMobileRes.equals("")){
          String[] ary = myMobileRes.split(",");
          for(int i=0; i<ary.length; i++){
            String[] ary2 = ary[i].split("/");
            if(ary2[0].equals(so.HighResolution) || ary2[0].equals(so.SubStreamResolution)){
              so.VideoFormat = ary2[1].toLowerCase(Locale.getDefault());
              break;
            }
          }
          so.IsDvrMobileResolution = so.IsDVR;
        }
        //QVGA/MPEG4
        so.SepMobileResolutionFlag = (myMobileRes.indexOf("VGA/")!=-1);
        if(so.SepMobileResolutionFlag){
          so.QVGA_VideoFormat = (myMobileRes.indexOf("QVGA/MPEG4")!=-1) ? "mpeg4" : "h264";
          so.VGA_VideoFormat = (myMobileRes.indexOf(",VGA/MPEG4")!=-1) ? "mpeg4" : "h264";
        }
        // Here Device defaults to DVR. A VIDEO SERVER is counted as a DVR for these flags and gets
        // alarm out and microphone only for non-guest accounts.
        String device = PelmetraLib.getCgiValWithDefault(strResult, "Device=", "DVR");
        so.IsVideoServer = device.equals("VIDEO SERVER");
        if(so.IsVideoServer){
          so.IsDVR = true;
          String fun = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
          so.myAlarmOut = (fun.indexOf("AlarmOutManual")!=-1 && !so.GuestFlag);
          String peripherals = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
          so.myMic = (peripherals.indexOf("AudioOut")!=-1 && !so.GuestFlag);
        }

        // The lower-cased Device overrides IsDVR: ipcam and video server end up as not DVR, dvr
        // and nvr as DVR, and anything else keeps the value. A video server therefore keeps the
        // alarm and mic flags set above but continues in the IP camera branch below.
        if(myDevice.toLowerCase(Locale.getDefault()).equals("ipcam"))
          so.IsDVR = false;
        else if(myDevice.toLowerCase(Locale.getDefault()).equals("dvr") || myDevice.toLowerCase(Locale.getDefault()).equals("nvr"))
          so.IsDVR = true;
        else if(myDevice.toLowerCase(Locale.getDefault()).equals("video server"))
          so.IsDVR = false;

        // Per-channel DVR arrays get ct entries, and CHn keys are read with n equal to index plus
        // one, so index 0 reads Capability.PTZ.CH1.
        if(so.IsDVR || so.IsNVR){
          so.myDvrDevType = new String[ct];
          so.myDvrPtzFlag = new boolean[ct];
          so.myDvrDeviceId = new int[ct];
          so.myDvrProtocol = new String[ct];
          so.myDvrAlarmOut = new boolean[ct];
          so.IsNvrCh = new boolean[ct];
          so.hasEZum = new boolean[ct];
          so.myEZum = new String[ct];
          so.myEZumOrg = new String[ct];

          // Capability.Ezum.Channels is a hexadecimal bit mask with bit i for channel index i; an
          // empty or unparsable value means no channel. For example, A (binary 1010) marks indices
          // 1 and 3, but only for a supervisor account.
          String ezumList = PelmetraLib.getCgiVal(strResult, "Capability.Ezum.Channels=");
          int intEzum = 0;
          if(!ezumList.equals("")) {
            try {
              intEzum = Integer.parseInt(ezumList ,16);
            } catch (Exception e){
              intEzum = 0;
            }
          }
          for(int i=0; i<ct; i++){
            String devType = PelmetraLib.getCgiValWithDefault(strResult, "Capability.DeviceType.CH"+(i+1)+"=", "CAMERA");
            so.myDvrDevType[i] = devType;
            String ptz = PelmetraLib.getCgiVal(strResult, "Capability.PTZ.CH"+(i+1)+"=");
            so.myDvrPtzFlag[i] = isPtzDevice(so, ptz, i);
            LOG(LL.V, "o.myDvrPtzFlag["+i+"]="+so.myDvrPtzFlag[i]+", ptz="+ptz);
            String devId = PelmetraLib.getCgiValWithDefault(strResult, "Capability.DeviceID.CH"+(i+1)+"=", "0");
            try{
              so.myDvrDeviceId[i] = Integer.parseInt(devId);
            }catch(Exception e){
              so.myDvrDeviceId[i] = 0;
            }
            String protocol = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Protocol.CH"+(i+1)+"=", "NORMAL");
            so.myDvrProtocol[i] = protocol;
            so.myDvrDCCS[i] = (devType.equals("DCCS"));
            //only checked for supervisor account
            if(so.SuperFlag)
              so.hasEZum[i] = (intEzum>>i&1) > 0;
            String per = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals.CH"+(i+1)+"=");
            // IR control and alarm out per channel are shown only to supervisors, even when the
            // channel reports them.
            so.myPtzIRControl[i] = (per.indexOf("IRControl")!=-1 && so.SuperFlag);
            so.myDvrAlarmOut[i] = (per.indexOf("AlarmOut")!=-1 && so.SuperFlag);
            String ir = PelmetraLib.getCgiVal(strResult, "Capability.IRControl.CH"+(i+1)+"=");
            // AUTO counts as on; SetIRControlTask chooses the value it sends from this flag.
            so.myPtzIRControlOn[i] = ir.equals("AUTO");
            // On hybrid recorders, channels whose source type is IP are marked as NVR channels.
            if(so.IsHybrid){
              String source = PelmetraLib.getCgiVal(strResult, "Capability.Video.SourceType.CH"+(i+1)+"=");
              so.IsNvrCh[i] = source.equals("IP");
            }
            PelmetraLib.updateCapInfoByCh(strResult, so, i+1, "DVR");
          }//end for

        }else{//ipcamera
            // An IP camera reports one PTZ list, stored at index 0, and the org fields are then
            // copied from index 0 after isPtzDevice ran.
            String ptz = PelmetraLib.getCgiVal(strResult, "Capability.PTZ=");
            so.IsCamPTZ = isPtzDevice(so, ptz, 0);
            so.orgPtzPan = so.myPtzPan[0];
            so.orgPtzTilt = so.myPtzTilt[0];
            so.orgPtzZoom = so.myPtzZoom[0];

            //keep the camera fixed if device name contains FIXED
            if(so.IsCamPTZ && myDeviceName.indexOf("FIXED") != -1){
              // A PTZ camera whose DeviceName contains FIXED is marked in the parent's per-device
              // array.
              parent.needKeepCamFixed[deviceId] = true;
            }

          String peripherals = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
          so.myPtzIRControl[0] = (peripherals.indexOf("IRControl")!=-1 && so.SuperFlag);
          // IR control alone also makes IsCamPTZ true.
          so.IsCamPTZ = so.IsCamPTZ || so.myPtzIRControl[0];
          String ir = PelmetraLib.getCgiVal(strResult, "Capability.IRControl=");
          so.myPtzIRControlOn[0] = ir.equals("AUTO");
          String dptz = PelmetraLib.getCgiVal(strResult, "Capability.DPTZ=");
          so.myPtzDPTZOn = (dptz.equals("ON") && !so.GuestFlag);
          String cap_fun = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
          so.myAlarmOut = (cap_fun.indexOf("AlarmOutManual")!=-1 && !so.GuestFlag);
          so.myRecord[0] = (cap_fun.indexOf("ManualRecord")!=-1 && so.SuperFlag);
          //IP-CAM profile, IP-CAM resolution independent
          so.IsIpcamProfile = (cap_fun.indexOf("Profile")!=-1);
          so.IsIpcamResolutionIndependent = (cap_fun.indexOf("ResolutionIndependent")!=-1);
          LOG(LL.V, "capFunc="+cap_fun);
          LOG(LL.I, "IsIpcamProfile="+so.IsIpcamProfile);
          LOG(LL.I, "IsIpcamResolutionIndependent="+so.IsIpcamResolutionIndependent);
          LOG(LL.I, "HighResolution="+so.HighResolution);
          // Profile.Count sets how many descriptions are built. Each one reads Format, Resolution
          // and Quality with defaults; Best, High and Normal map to the first three entries of
          // R.array.quality and anything else to the fourth. A High 1920x1080 H264 profile reads
          // H264 : 1920x1080 : quality[1].
          if (so.IsIpcamProfile) {
            int prof_cnt = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile.Count=", "0"));
            so.IPCamProfileDescArr = new String[prof_cnt];
            String[] quality = mContext.getResources().getStringArray(R.array.quality);
            for(int ii=0;ii<prof_cnt;ii+=1){
              String profile = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile"+(ii+1)+".Format=", "H264");
              String resolution = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile"+(ii+1)+".Resolution=", "720x480");
              String quality_str = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.Profile"+(ii+1)+".Quality=", "NORMAL");
              if(quality_str.equalsIgnoreCase("Best"))quality_str = quality[0].toString();
              else if(quality_str.equalsIgnoreCase("High"))quality_str = quality[1].toString();
              else if(quality_str.equalsIgnoreCase("Normal"))quality_str = quality[2].toString();
              else quality_str = quality[3].toString();

              so.IPCamProfileDescArr[ii] = profile+" : "+resolution+" : "+quality_str;
            }
            // The stored Quality is a 0-based index, so Quality 0 selects profile 1.
            so.IpcamProfileUse = Integer.parseInt(so.Quality)+1;
          }

          //IPCam Face Detect
          String ipcamAI = PelmetraLib.getCgiVal(strResult, "Capability.IVS=");
          hasFaceDetect = (ipcamAI.indexOf("Face Detection")!=-1);
          so.myFaceDetect = (hasFaceDetect && !MultiStreamFlag && !so.GuestFlag); //not show func if it's multistream

          String ipcamCamera = PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
          so.mySlowShutter = (ipcamCamera.indexOf("SlowShutter")!=-1 && !so.GuestFlag);
          so.myLED = (peripherals.indexOf("LED")!=-1 && !so.GuestFlag);
          so.myMic = (peripherals.indexOf("AudioOut")!=-1 && !so.GuestFlag);
          so.AudioHelfDuplex = true;

          PelmetraLib.updateCapInfoByCh(strResult, so, 1, "IPCAM");
        }//else end

        String mAbility = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Advance=");
        so.IsMobileAdvance = (mAbility.equals("YES") && so.SuperFlag);
        String mIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");
        LOG(LL.V, "MobileIcon="+mIcon);
        // Turns the comma list of icon names into bottom-bar codes in list order. Unknown names
        // are logged and skipped, and the array is trimmed to the count used, so Record,Preset,Foo
        // gives {2022, 2012}. The codes are the ones SetPtzButtonTask dispatches, for example 2022
        // record and 2004 IR.
        if(mIcon != null && !mIcon.equals("")){
          try{
            LOG(LL.V, "o.GuestFlag="+so.GuestFlag);
            // When ShutterLevel is listed, the separate S- and S+ entries are removed wherever a
            // comma precedes them. A camera with slow shutter but no ShutterLevel gets it
            // appended, so the level button is added.
            if(mIcon.indexOf("ShutterLevel")!=-1){//for IPCam slow shutter
              mIcon = mIcon.replace(",S-", "");
              mIcon = mIcon.replace(",S+", "");
            }
            // Because of this append, the S- and S+ branches below are reached only for S- or S+
            // entries that were not removed above.
            if(mIcon.indexOf("ShutterLevel")==-1 && so.mySlowShutter){
              mIcon+=",ShutterLevel";
            }
            String ary[] = mIcon.split(",");
            int ii = 0;
            int tmpArr[] = new int[ary.length];
            for(int i=0; i<ary.length; i++){
              if(ary[i].equals("Record")){
                tmpArr[ii++] = 2022;
              }else if(ary[i].equals("Preset")){
                tmpArr[ii++] = 2012;
                  so.SupportPreset = !so.GuestFlag;
              }
              else if(ary[i].equals("AutoPan")) tmpArr[ii++] = 2013;
              else if(ary[i].equals("Z-")) tmpArr[ii++] = 2010;
              else if(ary[i].equals("Z+")) tmpArr[ii++] = 2011;
              else if(ary[i].equals("LED")) tmpArr[ii++] = 2005;
              else if(ary[i].equals("IRControl")) tmpArr[ii++] = 2004;
              else if(ary[i].equals("IRIntensity")) so.myIRIntensity = true; // IPCAM
              else if(ary[i].equals("S-") && so.mySlowShutter) tmpArr[ii++] = 2015; // IPCAM
              else if(ary[i].equals("S+") && so.mySlowShutter) tmpArr[ii++] = 2016; // IPCAM
              //--------------------------------------------------------
              else if(ary[i].equals("ShutterLevel")) tmpArr[ii++] = 2023;
              else if(ary[i].equals("AlarmOut")) tmpArr[ii++] = 2019;
              else if(ary[i].equals("FaceDetect")) tmpArr[ii++] = 2014;
              else if(ary[i].equals("SZ")) tmpArr[ii++] = 2008;
              else if(ary[i].equals("AutoTracking")) tmpArr[ii++] = 2006;
              else if(ary[i].equals("SZ_10")) tmpArr[ii++] = 2007;
              else if(ary[i].equals("FocusNear")) tmpArr[ii++] = 2017;
              else if(ary[i].equals("FocusFar")) tmpArr[ii++] = 2018;
              else if(ary[i].equals("FocusAssist")) tmpArr[ii++] = 2025;
              else if(ary[i].equals("DPTZ") || ary[i].equals("iDPTZ")) tmpArr[ii++] = 2009;
              else if(ary[i].equals("ePTZ")) tmpArr[ii++] = 2020;
              else if(ary[i].equals("Privacy") && so.SuperFlag) {
                tmpArr[ii++] = 2021;
                so.myPrivacy = true;
              }
              else if(ary[i].equals("HA")) {
                HA_Flag = true;
                tmpArr[ii++] = 2024;
              }
              else if(ary[i].equals("AutoMove") && !so.GuestFlag)
                tmpArr[ii++] = 2027;
              else{
                LOG(LL.W, "UnUsed MobileIcon => "+ary[i]);
              }
            }
            // Only the first ii codes are copied, so skipped names leave no zero entries in the
            // button array.
            so.BBarBtnDispArr = new int[ii];
            for(int i=0; i<ii; i++)
              so.BBarBtnDispArr[i] = tmpArr[i];

            // Parsed only when IRIntensity was listed. A missing or non-numeric value throws into
            // the catch below, after BBarBtnDispArr has already been set.
            if (so.myIRIntensity) {
              String ie = PelmetraLib.getCgiVal(strResult, "Capability.IRIntensity.Enhance=");
              so.IRIntensityEnhance = Integer.parseInt(ie, 10);
              String imax = PelmetraLib.getCgiVal(strResult, "Capability.IRIntensity.Max=");
              so.IRIntensityMax = Integer.parseInt(imax, 10);
              String imin = PelmetraLib.getCgiVal(strResult, "Capability.IRIntensity.Min=");
              so.IRIntensityMin = Integer.parseInt(imin, 10);
            }
          }catch(Exception e){
            LOG(LL.E, "MobileIcon => "+e.toString());
          }
        }else{
          // Without an icon list there is no custom button array, and preset support follows only
          // the account level.
          so.BBarBtnDispArr = null;
            so.SupportPreset = !so.GuestFlag;
        }
        // DVRs allow all six presets without querying the device.
        if(so.IsDVR){
          so.CanGoPreset1 = true;
          so.CanGoPreset2 = true;
          so.CanGoPreset3 = true;
          so.CanGoPreset4 = true;
          so.CanGoPreset5 = true;
          so.CanGoPreset6 = true;
        }
        // HA is checked before success is reported; its download and unzip go on in background
        // tasks after the login has completed.
        if(HA_Flag) CheckHaFolderReady(strResult);
        GotLoginInfo();
      }else{
        // With no capability data, MachineTask reads basic counts and the device type and decides
        // the remaining steps.
        IsNoCapInfoFlag = true;
        PelmetraLib.executeAsyncTask(new MachineTask(), 0);
      }
    }
  }
  /**
   * Reads all DVR camera settings as UTF-8 and keeps only the channel titles.
   */
  private class GetChannelTitleTask extends AsyncTask<Integer, Integer, String>{
    int devId = 0;
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      try {
        devId = params[0];
        o = getLiveOO(devId);
        String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi";
        uriAPI += "?action=get";
        uriAPI += "&category=DVR.Camera.*";

        LOG("GetChannelTitleTask uriAPI=>"+uriAPI);
        return PelmetraLib.GetHttpResponseUTF8(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      if(strResult != null){
        if(!PelmetraLib.isErrNoToast(strResult)){
          // Titles are stored 1-based with index 0 left null: 4 channels fill indices 1 to 4 from
          // CH1.Title to CH4.Title. They are then saved to preferences and the grid cell for devId
          // is redrawn.
          o.ChannelTitle = new String[o.VideoChNum+1];
          for(int ii=1; ii<=o.VideoChNum; ii++){
            o.ChannelTitle[ii] = PelmetraLib.getCgiVal(strResult, "DVR.Camera.CH"+ii+".Title=");
            LOG(LL.I,"o.ChannelTitle["+ii+"]="+o.ChannelTitle[ii]);
          }
          PelmetraLib.updateChannelTitlePref(mContext, o);
          parent.parent.updateMyGrid(devId);
        }
      }
    }
  }
  /**
   * Reads the preset configuration and marks which of presets 1 to 6 can be recalled, then queries
   * status for devices with LED or alarm-out controls.
   */
  private class GetPresetTask extends AsyncTask<Integer, Integer, String>{
    int devId = 0;
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      try {
        devId = params[0];
        o = getLiveOO(devId);
        String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi";
        uriAPI += "?action=get";
        uriAPI += "&category=Camera.Preset.*";
        LOG(LL.V, "GetPresetTask uri="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      // A reply that arrives after the device disconnected or went to standby is dropped,
      // including the status follow-up.
      if(parent.bConnOK[devId] && !parent.bStandBy[devId]){
        LOG(LL.I, "GetPresetTask strResult="+strResult);
        if(strResult != null){
          try{
            if(!PelmetraLib.isErrNoToast(strResult)){
              // The count defaults to 6 and is capped at 6, so 8 reads only P1 to P6 and 0 reads
              // none.
              String presetCnt = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.Count=", "6");
              LOG(LL.V, "presetCnt="+presetCnt);
              int pc = Integer.parseInt(presetCnt);
              if(pc > 0){
                if(pc > 6) pc = 6;
                // For each Pn the first lookup is tried, and a value from 1 to 6 marks that preset
                // and moves on to the next n; otherwise the Pn.No value decides. Flags are only
                // set, never cleared.
                for(int ii=1; ii<=pc; ii++){
                  String pName = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.P"+ii+".Name=No", "");
                  if(!pName.equals("")){
                    if(pName.equals("1")){o.CanGoPreset1 = true; continue;}
                    else if(pName.equals("2")){o.CanGoPreset2 = true; continue;}
                    else if(pName.equals("3")){o.CanGoPreset3 = true; continue;}
                    else if(pName.equals("4")){o.CanGoPreset4 = true; continue;}
                    else if(pName.equals("5")){o.CanGoPreset5 = true; continue;}
                    else if(pName.equals("6")){o.CanGoPreset6 = true; continue;}
                  }
                  pName = PelmetraLib.getCgiValWithDefault(strResult, "Camera.Preset.P"+ii+".No=", "");
                  if(pName.equals("1")) o.CanGoPreset1 = true;
                  else if(pName.equals("2")) o.CanGoPreset2 = true;
                  else if(pName.equals("3")) o.CanGoPreset3 = true;
                  else if(pName.equals("4")) o.CanGoPreset4 = true;
                  else if(pName.equals("5")) o.CanGoPreset5 = true;
                  else if(pName.equals("6")) o.CanGoPreset6 = true;
                }
              }
            }
          }catch(Exception e){
            LOG(LL.E, "e="+e.toString());
            e.printStackTrace();
          }
        }
        // LED and alarm-out state is fetched only for devices that show those controls.
        if(o.myLED || o.myAlarmOut)
          GetStatusTask(devId);
      }else{
        LOG(LL.W, "GetPresetTask onPostExecute() but login NOT!");
      }
    }
  }
  private class GetStatusTask extends AsyncTask<Integer, Integer, String>{
    int devId = 0;
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      try {
        devId = params[0];
        o = getLiveOO(devId);
        String uriAPI = "http://"+o.URI+"/cgi-bin/nobody/Status.cgi";
        uriAPI += "?action=get";
        LOG(LL.V, "StatusTask uri="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.I, "StatusTask strResult="+strResult);

      if(strResult != null){
        // A missing LEDAuto or AlarmOut counts as OFF.
        String ledAuto = PelmetraLib.getCgiValWithDefault(strResult, "LEDAuto=", "OFF");
        o.myLEDAuto = ledAuto.equals("ON");
        String saveAlarmOn = PelmetraLib.getCgiValWithDefault(strResult, "AlarmOut=", "OFF");
        o.myAlarmOutOn = saveAlarmOn.equals("ON");

        // The key depends on profile use: with profiles it is DigitalPTZ_<IpcamProfileUse>, so
        // profile 2 reads DigitalPTZ_2; otherwise DPTZ. A missing key leaves myPtzDPTZOn as it
        // was.
        String dptzStr = PelmetraLib.getCgiVal(strResult, o.IsIpcamProfile ? "DigitalPTZ_"+o.IpcamProfileUse+"=" : "DPTZ=");
        if(!dptzStr.equals("")){
          o.myPtzDPTZOn = (dptzStr.equals("ON") && !o.GuestFlag);
        }
        LOG(LL.D, "o.IsIpcamProfile="+o.IsIpcamProfile+"  ProfileUse="+o.IpcamProfileUse);
        LOG(LL.D, "o.myPtzDPTZOn="+o.myPtzDPTZOn);
      }
    }
  }
  /**
   * Downloads the HA zip from the device into the version folder. On success it starts UnZipTask,
   * on failure it shows a toast.
   */
  private class DownloadZipTask extends AsyncTask<String, Integer, String>{
    @Override
    protected String doInBackground(String... params) {
      try {
        // srcPath is built from the full server path before HA_Path is shortened below.
        String srcPath = "http://"+so.URI+ HA_Path;
        LOG(LL.V, "HA_Path: "+HA_Path);
        LOG(LL.V, "srcPath: "+srcPath);
        // Keeps only the last segment when the path has more than one level: /a/b/ha.zip splits
        // into four parts and becomes /ha.zip, while /ha.zip splits into two and stays as it is.
        // UnZipTask rebuilds the same local name from the shortened value.
        String getPath[]=HA_Path.split("/");
        int lengthpath=getPath.length;
        int lastPath=lengthpath-1;
        if(lengthpath > 2){
          HA_Path = "/" + getPath[lastPath];
          LOG(LL.V, "new HA_Path: "+HA_Path);
        }
        String trgPath = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId="+so.uniqueId) + "/" + HA_Version + HA_Path;
        LOG(LL.V, "trgPath: "+trgPath);
        // The target must resolve inside the version folder; a last segment such as .. stops the
        // download here.
        if(!isInsideFolder(PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId="+so.uniqueId) + "/" + HA_Version, trgPath)){
          LOG(LL.E, "DownloadZipTask() target outside HA folder: "+trgPath);
          return null;
        }
        // With PelmetraLib.SDK_API_26 set, the library helper writes the file; otherwise the
        // Apache HttpClient sends a GET with Basic authorization built from Username and Password
        // and writes the body to the file.
        if(PelmetraLib.SDK_API_26){
          return PelmetraLib.SetHttpResponseFile(srcPath, trgPath, so.LoginAuth);
        }else {
          HttpClient hc = new DefaultHttpClient();
          HttpResponse res = null;
          HttpGet req = new HttpGet();
          BufferedOutputStream bof = new BufferedOutputStream(new FileOutputStream(trgPath));						//create output stream
          req.setURI(new URI(srcPath));
          req.addHeader("Authorization", "Basic "+ Base64Coder.encodeString(so.Username+":"+so.Password));
          res = hc.execute(req);// Send the request and get the response
          StatusLine sl = res.getStatusLine();
          LOG(LL.V, "Statusline: " +sl);
          LOG(LL.V, "Statuscode: " + sl.getStatusCode());
          HttpEntity et = res.getEntity();
          LOG(LL.V, "Length: " + et.getContentLength());
          LOG(LL.V, "type: " + et.getContentType());
          et.writeTo(bof);						// Read the stream the answer
          bof.flush();// flush before close buffered output stream
          bof.close();
        }

        return "Download ZIP OK";

      } catch (Exception e) {
        e.printStackTrace();
        LOG(LL.E, "DownloadZipTask() e="+e.toString());
        return null;
      }

    }

    @Override
    protected void onPostExecute(String strResult){
      // Unzipping starts only after a download that reported success.
      if(strResult == null){
        PelmetraLib.showToast(mContext, "Download HA data... Failed!", so);
      } else {
        PelmetraLib.executeAsyncTask(new UnZipTask(), "");
      }
    }
  }

  /**
   * Reads per-channel device type, id and protocol for DVRs that bypass or lack Capability.cgi,
   * then always reports success.
   */
  private class DeviceTask extends AsyncTask<Integer, Integer, String>{
    @Override
    protected String doInBackground(Integer... params) {
      try {
        String uriAPI = "http://"+so.URI+"/cgi-bin/user/Config.cgi";
        uriAPI += "?action=get";
        uriAPI += "&category=DVR.Device.*";
        LOG(LL.V, "DeviceTask uri="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, so.LoginAuth, so);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.I, "DeviceTask strResult="+strResult);
      if(strResult != null){
        // Sized exactly VideoChNum with no minimum of one, unlike CapabilityTask; the PTZ arrays
        // are replaced, so other PTZ flags keep their earlier arrays.
        so.myDvrDevType = new String[so.VideoChNum];
        so.myDvrPtzFlag = new boolean[so.VideoChNum];
        so.myDvrDeviceId = new int[so.VideoChNum];
        so.myDvrProtocol = new String[so.VideoChNum];
        so.myPtzPan = new boolean[so.VideoChNum];
        so.myPtzTilt = new boolean[so.VideoChNum];
          so.myPtzZoom = new boolean[so.VideoChNum];
        so.myPtzFocus = new boolean[so.VideoChNum];
        so.myPtzAutoTrack = new boolean[so.VideoChNum];
        so.myPtzPreset = new boolean[so.VideoChNum];
        so.IsDVR_Solo = PelmetraLib.isDvrSolo(myPID);
        if(so.IsDVR_Solo) so.VideoFormat = "mpeg4";
        so.IsDVR_OSD = PelmetraLib.isDvrOsd(myPID);
        for(int i=0; i<so.VideoChNum; i++){
          String devType = PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".DeviceType=",  "CAMERA");
          so.myDvrDevType[i] = devType;
          // For Solo, OSD and old MPEG4 DVRs, any device type other than CAMERA turns on all six
          // PTZ flags of that channel.
          if(so.IsDVR_Solo || so.IsDVR_OSD || so.IsOldMpeg4Dvr){
            boolean hasPTZ = (!devType.equals("CAMERA"));
            so.myDvrPtzFlag[i] = hasPTZ;
            so.myPtzPan[i] = hasPTZ;
            so.myPtzTilt[i] = hasPTZ;
            so.myPtzZoom[i] = hasPTZ;
            so.myPtzFocus[i] = hasPTZ;
            so.myPtzAutoTrack[i] = hasPTZ;
            so.myPtzPreset[i] = hasPTZ;
          }
          String devId = PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".ID=", "0");
          try{
            so.myDvrDeviceId[i] = Integer.parseInt(devId);
          }catch(Exception e){
            so.myDvrDeviceId[i] = 0;
          }
          String protocol = PelmetraLib.getCgiValWithDefault(strResult, "DVR.Device.CH"+(i+1)+".Protocol=", "NORMAL");
          so.myDvrProtocol[i] = protocol;
        }
      }
      // Runs even for a null reply, so the login still succeeds with the flags set before.
      GotLoginInfo();
    }
  }
  /**
   * Sends one DVR_COM command to the MASTER serial port. Guest accounts get GUEST without a
   * request, and the command text is kept for the success log.
   */
  private class SetDvrChTask extends AsyncTask<Integer, Integer, String>{
    String setCmdStr = "";
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      int devId = params[0];
      o = getLiveOO(devId);
      if(o.GuestFlag) return "GUEST";
      int cmdId = params[1];
      // A cmdId at or above the table length has 8000 removed, so 8005 becomes 5 when the table
      // has more than five entries; anything still out of range, or below 1, returns an empty
      // string without a request.
      if(cmdId >= PelmetraLib.DVR_COM.length) cmdId -= 8000;
      if(cmdId < 1 || cmdId >= PelmetraLib.DVR_COM.length) return "";

      LOG(LL.V, "SetDvrChTask devId="+devId+", cmdId="+cmdId);
        // The command is placed between 02 and 00, joined with URL-encoded spaces.
        String data = "02%20" + PelmetraLib.DVR_COM[cmdId] + "%2000";
        String uriAPI = "http://"+o.URI+"/cgi-bin/user/Serial.cgi?action=write&device=MASTER&data="+data;
        LOG(LL.V, "uriAPI="+uriAPI);
        setCmdStr = "Set "+PelmetraLib.DVR_COM_STR[cmdId];
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
    }
    @Override
    protected void onPostExecute(String strResult) {
      // Success is judged by PelmetraLib.iResponseStatusCode; any other code shows the guest
      // message for a GUEST result and a generic HTTP error otherwise.
      if(PelmetraLib.iResponseStatusCode == 200){
        if(!PelmetraLib.isErr(mContext, strResult))
          LOG(LL.V, setCmdStr+" OK.");
      }else{
        if(strResult != null && strResult.equals("GUEST")){
          PelmetraLib.showToast(mContext, R.string.errInvalidUserLevel);
        }else{
          PelmetraLib.showToastHttpErr(mContext, o);
        }
      }
    }
  }
  /**
   * Posts the caller's ezum parameters to the supervisor DVR CGI; the reply is only logged.
   */
  private class SetEZumCGITask extends AsyncTask<String, Integer, String>{
    @Override
    protected String doInBackground(String... params) {
      try{
        int devId = Integer.parseInt(params[0]);
        LiveOO ez = getLiveOO(devId);
        String uri = "http://"+ez.URI+"/cgi-bin/supervisor/DVR.cgi?";
        uri+="action=ezum&";
        uri+=params[1];
        LOG(LL.V, "uriAPI="+uri);
        return PelmetraLib.GetHttpResponse(uri, ez.LoginAuth, ez);
      }catch(Exception e){
        return null;
      }
    }

    @Override
    protected void onPostExecute(String strResult){
      LOG(LL.I, "strResult="+strResult);
    }
  }

  /**
   * Toggles IR control for the current channel, using the DVR avk command on DVRs and Config.cgi
   * on IP cameras and redirected NVR channels.
   */
  private class SetIRControlTask extends AsyncTask<Integer, Integer, String> {
    int chId = 0;
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      try {
        o = getLiveOO(params[0]);
        chId = getChId(o, params[0]);
        // Sends 0 when the flag is true and 2 when it is false. A success leaves the flag
        // unchanged; a null or error reply inverts it.
        String ir = o.myPtzIRControlOn[chId] ? "0" : "2";

        String uriAPI = "http://"+o.URI+"/cgi-bin/";
        // Only a device that is neither an IP camera nor a GoNvr uses the 1-based channel in the
        // DVR command; GoNvr also gets the redirect path for its NVR_SINGLE_CH entry.
        if(!o.IsIPCam && !o.IsGoNvr)
          uriAPI += "supervisor/DVR.cgi?action=avk&command=set&channel="+(chId+1)+"&name=IRControl&value="+ir;
        else
          uriAPI += "user/Config.cgi?action=set&Camera.General.IRControl.Value="+ir;

        if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[params[0]]);
        LOG(LL.V, "uriAPI="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.I, "strResult="+strResult);

      if(strResult == null){
        o.myPtzIRControlOn[chId] = !o.myPtzIRControlOn[chId];
      }else{
        if(PelmetraLib.isErr(mContext, strResult))
          o.myPtzIRControlOn[chId] = !o.myPtzIRControlOn[chId];
      }
    }
  }

  /**
   * Sends the current myPtzDPTZOn value as ON or OFF. With profiles the per-profile key is used,
   * and GoNvr gets the redirect path instead of the profile parameter.
   */
  private class SetDPTZTask extends AsyncTask<Integer, Integer, String>{
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      o = getLiveOO(params[0]);
      String val = o.myPtzDPTZOn ? "ON" : "OFF";
      String uriAPI = "http://"+o.URI+"/cgi-bin/";
      if(o.IsIPCam || o.IsGoNvr){//DPTZ=
        uriAPI += "user/Config.cgi?action=set";

        // A positive profileIndex from the live library replaces the stored profile before the URL
        // is built.
        if(parent.mLiveLib.profileIndex > 0)
          o.IpcamProfileUse = parent.mLiveLib.profileIndex;

        if(o.IsIpcamProfile)
          uriAPI += "&Media.Profiles.Profile"+o.IpcamProfileUse+".DPTZ="+val;
        else
          uriAPI += "&Camera.DPTZ="+val;

        if(o.IsGoNvr)
          uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[params[0]]);
        else if(o.IsIpcamProfile) uriAPI += "&profile="+o.IpcamProfileUse;
      }

      LOG(LL.V, "SetDPTZTask -> "+uriAPI);
      return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.I, "strResult = "+strResult);

      // On a null or error reply the flag is inverted and the DPTZ button 2009 is redrawn.
      if(strResult == null || PelmetraLib.isErr(mContext, strResult)){
        o.myPtzDPTZOn = !o.myPtzDPTZOn;
        parent.parent.mUI.showPtzControlBtn(2009);
      }
    }
  }
  /**
   * Reads the face-detect state and at once requests the opposite one through SetFaceDetectTask.
   */
  private class GetFaceDetectTask extends AsyncTask<Integer, Integer, String>{
    int devId = 0;
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      try {
        devId = params[0];
        o =  getLiveOO(devId);
        String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi?action=get&category=Camera.FaceDetect.*";
        if(o.IsGoNvr)
          uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[params[0]]);
        LOG(LL.V, "GetFaceDetectTask "+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      if(strResult == null) return;
      if(!PelmetraLib.isErr(mContext, strResult)){
        // ENABLE gives 0, which SetFaceDetectTask sends as DISABLE; anything else gives 1, ENABLE.
        // When detection is being enabled on a device with DPTZ on, the local DPTZ flag is turned
        // off and button 2009 redrawn.
        int detect_status = PelmetraLib.getCgiVal(strResult, "FaceDetect.Enabled=").equals("ENABLE") ? 0 : 1;
        LOG(LL.V, "FaceDetectEn="+detect_status);
        PelmetraLib.executeAsyncTask(new SetFaceDetectTask(), new Integer[]{devId, detect_status});
        if (detect_status==1 && o.myPtzDPTZ && o.myPtzDPTZOn){
          o.myPtzDPTZOn = false;
          parent.parent.mUI.showPtzControlBtn(2009);
        }
      }
    }
  }
  /**
   * params[1] equal to 1 sends ENABLE, anything else DISABLE; the reply is not checked.
   */
  private class SetFaceDetectTask extends AsyncTask<Integer, Integer, String>{
    @Override
    protected String doInBackground(Integer... params) {//1: enable, otherwise disable
      try {
        LiveOO o = getLiveOO(params[0]);
        String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi?action=set&Camera.FaceDetect.Enabled=";
        uriAPI += (params[1]==1) ? "ENABLE":"DISABLE";
        if(o.IsGoNvr)
          uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[params[0]]);
        LOG(LL.V, "SetFaceDetectTask "+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {/*do nothing*/}
  }
  /**
   * Writes the shutter-level command from getShutterCmdStr to the MASTER serial port.
   */
  private class SetShutterLevelTask extends AsyncTask<Integer, Integer, String>{
    @Override
    protected String doInBackground(Integer... params) {
      try {
        LiveOO o = getLiveOO(params[0]);
        int slevel = params[1];
        String uriAPI = "http://"+o.URI+"/cgi-bin/user/Serial.cgi";
        uriAPI += "?action=write";
        uriAPI += "&device=MASTER";
        uriAPI += "&data="+PelmetraLib.getShutterCmdStr(slevel);
        if(o.IsGoNvr)
          uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[params[0]]);
        LOG(LL.D, "SetShutterLevelTask, level="+slevel+", uriAPI="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.I, "strResult="+strResult);
      // A reply containing -86 and a newline shows the func_no_push_on alert instead of the
      // generic error check.
      if(strResult != null && strResult.indexOf("-86\n")!=-1){
        PelmetraLib.showAlertDialogOK(mContext, R.string.alert, R.string.func_no_push_on);
      }else if(strResult != null){
        PelmetraLib.isErr(mContext, strResult);
      }
    }
  }
  /**
   * Same request shape as the shutter task, with the LED command string from getLedCmdStr.
   */
  private class SetLedLevelTask extends AsyncTask<Integer, Integer, String>{
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      try {
        o = getLiveOO(params[0]);
        int slevel = params[1];
        String uriAPI = "http://"+o.URI+"/cgi-bin/user/Serial.cgi";
        uriAPI += "?action=write";
        uriAPI += "&device=MASTER";
        uriAPI += "&data="+PelmetraLib.getLedCmdStr(slevel);
        if(o.IsGoNvr)
          uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[params[0]]);
        LOG("level="+slevel+", uriAPI="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.V, "SetLedLevelTask => "+strResult);
      // As in SetShutterLevelTask, -86 and a newline gets its own alert and other replies go
      // through isErr.
      if(strResult != null && strResult.indexOf("-86\n")!=-1){
        PelmetraLib.showAlertDialogOK(mContext, R.string.alert, R.string.func_no_push_on);
      }else if(strResult != null){
        PelmetraLib.isErr(mContext, strResult);
      }
    }
  }

  /**
   * Sets IR intensity, or automatic IR when the level is 0, and updates the stored values only
   * after a successful reply.
   */
  private class SetIRIntensityTask extends AsyncTask<Integer, Integer, String> {
    LiveOO o = null;
    int devId=0;
    int level=0;
    @Override
    protected String doInBackground(Integer... params) {
      try {
        devId = params[0];
        o = getLiveOO(devId);
        level=params[1];

        String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi?action=set";
        // Level 0 sends IRControl 2; any other level sends IRControl 0 together with the
        // intensity, so level 5 sends IRControl.Value=0 and IRIntensity.Value=5.
        if(level==0)
          uriAPI += "&Camera.General.IRControl.Value="+2;// Auto
        else
          uriAPI += "&Camera.General.IRControl.Value="+0+"&Camera.General.IRIntensity.Value="+level;// ON

        if(o.IsGoNvr)
          uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[devId]);
        LOG(LL.V, "level="+level+", uriAPI="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      // A null or error reply leaves both the LiveOO and the grandparent's copy unchanged.
      if(strResult == null || PelmetraLib.isErr(mContext, strResult))
        return;

      parent.parent.ko.IRIntensityValue = o.IRIntensityValue = level;
      try {
        parent.parent.ko.myPtzIRControlOn[devId] = o.myPtzIRControlOn[devId] = (level != 0);
      } catch (Exception e) {}
      parent.parent.mUI.updateIRIntensityBtn();
    }
  }
  /**
   * Reads the device status and publishes the IR intensity level to both LiveOO copies and the IR
   * button.
   */
  private class GetIRIntensityTask extends AsyncTask<Integer, Integer, String>{
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      try {
        o = getLiveOO(params[0]);
        String uriAPI = "http://"+o.URI+"/cgi-bin/nobody/Status.cgi?action=get";

        if(o.IsGoNvr)
          uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[params[0]]);

        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      if(strResult != null){
        String level = PelmetraLib.getCgiVal(strResult, "IRIntensity=");
        if(!level.equals("")){
          try {
            String irControl = PelmetraLib.getCgiVal(strResult, "IRControl=");
            // IRControl OFF gives level 0 whatever IRIntensity says; a non-numeric level leaves
            // everything unchanged.
            o.IRIntensityValue = irControl.equals("OFF") ? 0 : Integer.parseInt(level);
            parent.parent.ko.IRIntensityValue = o.IRIntensityValue;
            parent.parent.mUI.updateIRIntensityBtn();
          } catch (Exception e) {}
        }
      }
    }
  }
  /**
   * Passes the ShutterLevel string unchanged to the grandparent's progress control; a missing
   * value leaves it alone.
   */
  private class GetShutterLevelTask extends AsyncTask<Integer, Integer, String>{
    @Override
    protected String doInBackground(Integer... params) {
      try {
        LiveOO o = getLiveOO(params[0]);
        String uriAPI = "http://"+o.URI+"/cgi-bin/nobody/Status.cgi?action=get";
        if(o.IsGoNvr)
          uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[params[0]]);
        LOG(LL.D, "GetShutterLevelTask uriAPI="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.I, "GetShutterLevelTask => "+strResult);
      if(strResult != null){
        String shutterLevel = PelmetraLib.getCgiVal(strResult, "ShutterLevel=");
        if(!shutterLevel.equals("")){
          parent.parent.updateShutterLevelProgress(shutterLevel);
        }
      }
    }
  }
  /**
   * Like GetShutterLevelTask but for LEDLevel.
   */
  private class GetLedLevelTask extends AsyncTask<Integer, Integer, String>{
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      try {
        o = getLiveOO(params[0]);
        String uriAPI = "http://"+o.URI+"/cgi-bin/nobody/Status.cgi?action=get";
        if(o.IsGoNvr)
          uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[params[0]]);
        LOG(LL.V, "GetLedLevelTask uriAPI="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }

    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.I, "GetLedLevelTask => "+strResult);
      if(strResult != null){
        String ledLevel = PelmetraLib.getCgiVal(strResult, "LEDLevel=");
        if(!ledLevel.equals("")){
          parent.parent.updateLEDLevelProgress(ledLevel);
        }
      }
    }
  }

  /**
   * Sends a tap point, HotPointX and HotPointY with the panel size, so the device can move to that
   * spot. DVR channels get a SLAVE serial command built from the point and the channel's PTZ
   * device id; IP cameras and GoNvr get PTZ.cgi with coordinates or ePTZ.
   */
  private class SetHotPointTask extends AsyncTask<Integer, Integer, String>{
    String errStr = "";
    int errCode = 0;
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      o = getLiveOO(params[0]);
      int x = parent.parent.HotPointX;
      int y = parent.parent.HotPointY;
      String uriAPI = "http://"+o.URI+"/cgi-bin/user/";

      int chId = getChId(o, params[0]);
      // The serial channel is 1-based: getChId index 0 sends channel=1.
      if(!o.IsIPCam && !o.IsGoNvr){
        uriAPI += "Serial.cgi?";
        uriAPI += "action=write";
        uriAPI += "&device=SLAVE";
        uriAPI += "&channel="+(chId+1);
        uriAPI += "&data="+PelmetraLib.getDvrPtzHotPointStr(x, y, parent.parent.PanelWidth, parent.parent.PanelHeight, o.myDvrDeviceId[chId]);
      } else {//IPCAM
        uriAPI += "PTZ.cgi?";
        uriAPI += "action=set";
        uriAPI += "&info="+((o.myPtzEPTZ[chId] && parent.parent.ePTZ_On) ? "eptz":"coordinates");
        uriAPI += "&PointX="+x;
        uriAPI += "&PointY="+y;
        uriAPI += "&Resolution="+parent.parent.PanelWidth+"x"+parent.parent.PanelHeight;
        // params[1] equal to 1 adds zoom_max only when DPTZ is supported and switched on.
        if(params[1] == 1 && o.myPtzDPTZ && o.myPtzDPTZOn)
          uriAPI += "&preset_type=zoom_max";
        // While ePTZ is on for the channel, the point is sent as an ePTZ ROI with the source from
        // getEPTZSource, and GoNvr also adds ROI_MOBILE as a second Resolution value.
        if(o.myPtzEPTZ[chId] && parent.parent.ePTZ_On){
          uriAPI += "&ROI=1";
          uriAPI += "&eptz="+getEPTZSource(o);
          if(o.IsGoNvr) uriAPI += "&Resolution=ROI_MOBILE";
        }
        if(parent.mLiveLib.profileIndex>0) o.IpcamProfileUse = parent.mLiveLib.profileIndex;
        if(o.IsGoNvr) uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[params[0]]);
        if(o.IsIpcamProfile) uriAPI += "&Profile="+o.IpcamProfileUse;
      }

      LOG(LL.V, "SetHotPointTask uriAPI="+uriAPI);
      return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
    }

    protected void onPostExecute(String strResult) {
      if(PelmetraLib.iResponseStatusCode == 200){
        PelmetraLib.isErr(mContext, strResult);
      }else{
        PelmetraLib.showToastHttpErr(mContext, o);
      }
    }
  }

  /**
   * Always keeps recording enabled and switches manual recording ON for a value of 1 and OFF for
   * anything else; the reply is only logged.
   */
  private class SetRecordTask extends AsyncTask<Integer, Integer, String>{
    @Override
    protected String doInBackground(Integer... params) {
      try {
        int devId = params[0];
        LiveOO o = getLiveOO(devId);
        String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi?";
        uriAPI += "action=set";
        uriAPI += "&Camera.Record.Enable=ON";
        uriAPI += "&Camera.Record.Manual.Enable=";
        // params[1] is unboxed with intValue, so a null value throws and the task returns null.
        uriAPI += (params[1].intValue()==1) ? "ON":"OFF";
        if(o.IsGoNvr)
          uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[params[0]]);

        LOG(LL.V, "SetRecordTask uriAPI="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.I, "SetRecordTask strResult="+strResult);
    }
  }
  /**
   * Drives output number 1 to the given value.
   */
  private class SetAlarmOutTask extends AsyncTask<Integer, Integer, String>{
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      int devId = params[0];
      o = getLiveOO(devId);
      String uriAPI = "http://"+o.URI;
      uriAPI += "/cgi-bin/user/IO.cgi";
      uriAPI += "?action=set";
      uriAPI += "&command=output";
      uriAPI += "&number=1";
      uriAPI += "&value="+params[1];
      // A DVR that is not a GoNvr also needs the 1-based channel and the alarm-out duration from
      // preferences.
      if(o.IsDVR && !o.IsGoNvr){
        int ch = 1+getChId(o, params[0]);
        uriAPI += "&ch="+ch+"&duration="+PelmetraLib.pref_alarmout_duration;
      }
      if(o.IsGoNvr)
        uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[params[0]]);
      LOG(LL.V, "SetAlarmOutTask uriAPI="+uriAPI);
      return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.I, "SetAlarmOutTask strResult="+strResult);
      if(strResult != null){
        PelmetraLib.isErr(mContext, strResult);
      }
    }
  }

  /**
   * Builds and sends one serial PTZ command. IP cameras and GoNvr use MASTER or, for a video
   * server, SLAVE channel 1; DVR channels use SLAVE with the channel's own protocol and PTZ
   * address. Some protocols also schedule delayed command-28 requests.
   */
  private class SetPtzCmdTask extends AsyncTask<Integer, Integer, String>{
    int cmdId=0;
    String errStr = "";
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      try {
        o = getLiveOO(params[0]);
        int ch = getChId(o, params[0]);
        cmdId = params[1];
        String uriAPI = "http://"+o.URI+"/cgi-bin/user/Serial.cgi";
        uriAPI += "?action=write";
        String protocol = "NORMAL";
        int ptzDevId = 1;
        // GoNvr takes protocol and PTZ address from the channel arrays; when they are missing,
        // address 1 is used and the protocol stays NORMAL.
        if(o.IsIPCam || o.IsGoNvr){
          if(o.IsGoNvr){
            String nvrProtocol = "NORMAL";
            try{
              nvrProtocol = o.myDvrProtocol[ch];
              ptzDevId = o.myDvrDeviceId[ch];
            }catch(Exception e){
              ptzDevId = 1;
            }
            if(nvrProtocol != null)//could be null if avoid camera login
              protocol = nvrProtocol;
          }
          // The trailing %20 is a URL-encoded space after the command bytes.
          uriAPI += o.IsVideoServer ? "&device=SLAVE&channel=1" : "&device=MASTER";
          uriAPI += "&data="+PelmetraLib.getPtzCmdStr(cmdId, ptzDevId, protocol)+"%20";
          if(parent.mLiveLib.profileIndex > 0)
            o.IpcamProfileUse = parent.mLiveLib.profileIndex;
          if(o.IsGoNvr)
            uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[params[0]]);
          else if(o.IsIpcamProfile)
            uriAPI += "&profile="+o.IpcamProfileUse;
        }else{
          try{
            protocol = o.myDvrProtocol[ch];
            ptzDevId = o.myDvrDeviceId[ch];
            // The global turbo step is forced to 1 while a DCCS channel's command is built and
            // restored afterwards, so other channels keep the user's setting.
            String turboStep = PelmetraLib.pref_turbo_step;
            if(o.myDvrDCCS[ch]) PelmetraLib.pref_turbo_step = "1";
            uriAPI += "&device=SLAVE&channel="+(ch+1)+"&data=";
            if(o.myDvrDCCS[ch] && cmdId==5){
              uriAPI += "07%20FF%2000%2000%2007%2000%2058%205F%20&protocol=P-D";
            }else if(o.IsHybrid && o.myDvrDCCS[ch] && cmdId>=20 && cmdId<=27){
              uriAPI += PelmetraLib.getPtzCmdStr(cmdId, ptzDevId, "TVI");
              uriAPI += "%20";
            }else{
              uriAPI += PelmetraLib.getPtzCmdStr(cmdId, ptzDevId, protocol);
              uriAPI += "%20";
            }
            if(o.myDvrDCCS[ch]) PelmetraLib.pref_turbo_step = turboStep;
          }catch(Exception e){
            e.printStackTrace();
          }
        }

        try{
          // For S-E and S-T the request becomes a bypass. For P-D and P-P a data2 command 28 is
          // added except for commands 8 to 13. On all four protocols, commands 0 to 3 and 24 to 27
          // also schedule delayed command-28 requests with runStopPelcoCmdQuick; hybrid non-DCCS
          // channels use runStopCmdHybridPtz for the same commands.
          if(protocol.equals("P-D") || protocol.equals("P-P") || protocol.equals("S-E") || protocol.equals("S-T")){
            if(protocol.equals("S-E") || protocol.equals("S-T")){
              uriAPI = uriAPI.replace("action=write", "action=bypass");
            }else if(cmdId < 8 || cmdId > 13){//no stop data for commands 8..13
              uriAPI += "&data2="+PelmetraLib.getPtzCmdStr(28, ptzDevId, protocol);
            }
            if(cmdId == 0 || cmdId == 1 || cmdId == 2 || cmdId == 3
                    || cmdId == 24 || cmdId == 25 || cmdId == 26 || cmdId == 27){
              runStopPelcoCmdQuick(params[0]);
            }
          }else if(o.IsHybrid && !o.myDvrDCCS[ch]){
            if(cmdId == 0 || cmdId == 1 || cmdId == 2 || cmdId == 3
                    || cmdId == 24 || cmdId == 25 || cmdId == 26 || cmdId == 27){
              runStopCmdHybridPtz(params[0]);
            }
          }
        }catch(Exception e){
        }
        // With ePTZ active, every PTZ command carries the eptz source as well.
        if(parent.parent.ePTZ_On){
          uriAPI += "&eptz="+getEPTZSource(o);
        }

        LOG(LL.D, "o.IsGoNvr="+o.IsGoNvr+", o.IsDVR="+o.IsDVR+", protocol="+protocol);
        LOG(LL.D, "SetPtzCmdTask cmdId="+cmdId+", uriAPI="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        errStr = "HTTP Error: "+e.getMessage();
        e.printStackTrace();
        // FAILED marks an exception, so onPostExecute shows its message instead of the generic
        // HTTP error.
        return "FAILED";
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.I, "SetPtzCmdTask strResult="+strResult);
      // Success is judged by PelmetraLib.iResponseStatusCode, then by the reply text.
      if(PelmetraLib.iResponseStatusCode == 200){
        if(!PelmetraLib.isErr(mContext, strResult)){
          // Commands 14 to 19 save presets 1 to 6 and make them recallable, so 16 enables
          // CanGoPreset3.
          if(cmdId>=14 && cmdId<=19){
            PelmetraLib.showToast(mContext, R.string.setPresetOk);
            if(cmdId==14) o.CanGoPreset1 = true;
            else if(cmdId==15) o.CanGoPreset2 = true;
            else if(cmdId==16) o.CanGoPreset3 = true;
            else if(cmdId==17) o.CanGoPreset4 = true;
            else if(cmdId==18) o.CanGoPreset5 = true;
            else if(cmdId==19) o.CanGoPreset6 = true;
          }
        }
      }else{
        if(strResult != null && strResult.equals("FAILED")){
          PelmetraLib.showToast(mContext, errStr, o);
        }else{
          PelmetraLib.showToastHttpErr(mContext, o);
        }
      }
    }
  }
  /**
   * Queries one DVR channel, NvrSingleCh counted from 1, with ezum=yes.
   */
  class DvrCapabilityTask extends AsyncTask<Integer, Integer, String>{
    int devId=0, ch=1;
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      try {
        devId = params[0];
        o =  getLiveOO(devId);
        ch = o.NvrSingleCh;
        String uriAPI = "http://"+o.URI+"/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="+ch;
        uriAPI += "&ezum=yes";
        LOG(LL.V, "DvrCapabilityTask uri="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.I, "DvrCapabilityTask strResult===>"+ strResult+"<======");
      if(o == null) return;
      // The same ezum string goes into both the current and the original array at ch-1, so channel
      // 3 writes index 2; these arrays come from CapabilityTask's DVR branch.
      o.myEZum[ch-1] = o.myEZumOrg[ch-1] = PelmetraLib.getEZumString(strResult, ch);
      parent.gotDvrCapability(devId, o);
    }
  }
  /**
   * Reads capabilities of one NVR channel through operate=redirect and rebuilds that channel's
   * PTZ, IR, alarm, recording and button data on a LiveOO reset by initNvrParams.
   */
  class NvrCapabilityTask extends AsyncTask<Integer, Integer, String>{
    int devId=0;
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      try {
        devId = params[0];
        // initNvrParams runs on the background thread before the request, so the cleared flags are
        // in place even if the reply is empty.
        o = initNvrParams( getLiveOO(devId) );
        String uriAPI = "http://"+o.URI
                +"/cgi-bin/nobody/Capability.cgi"
                +"?action=get"
                +"&remote="+2
                +"&operate=redirect"
                +"&nvr_channel="+o.NvrSingleCh;
        LOG(LL.V, "NvrCapabilityTask uri="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.I, "NvrCapabilityTask strResult===>"+strResult+"<======");
      if(o == null) return;
      if(strResult == null || strResult.equals("")){
        o.BBarBtnDispArr = null;
      } else {
        boolean superFlag = false;
        try {
          strResult += "\n";//make sure the last value ends with a newline
          String UserLevel = PelmetraLib.getCgiValWithDefault(strResult, "User-Level=","GUEST");
          superFlag = PelmetraLib.IsSupervisor(UserLevel);
          String ptz = PelmetraLib.getCgiVal(strResult, "Capability.PTZ=");
          if (o.IsVideoServer)
            ptz = PelmetraLib.getCgiVal(strResult, "Capability.PTZ.CH1=");
          // The PTZ flag is written only when initNvrParams' one-element array is present.
          if (o.myDvrPtzFlag!=null) {
            o.myDvrPtzFlag[0] = isPtzDevice(o, ptz, 0);
            LOG(LL.V, "myDvrPtzFlag[0]="+o.myDvrPtzFlag[0]+", ptz="+ptz);
          }
          String periperal = PelmetraLib.getCgiVal(strResult, "Capability.Peripherals=");
          LOG("Peripheral="+periperal);
          o.myPtzIRControl[0] = (periperal.indexOf("IRControl")!=-1 && superFlag);
          String fun = PelmetraLib.getCgiVal(strResult, "Capability.Function=");
          o.myAlarmOut = (fun.indexOf("AlarmOutManual")!=-1 && !o.GuestFlag);
          o.myRecord[0] = (fun.indexOf("Record")!=-1 && superFlag);
          String camera = PelmetraLib.getCgiVal(strResult, "Capability.Camera=");
          o.mySlowShutter = (camera.indexOf("SlowShutter")!=-1 && !o.GuestFlag);
          o.myLED = (periperal.indexOf("LED")!=-1 && !o.GuestFlag);
          o.myMic = (periperal.indexOf("AudioOut")!=-1 && !o.GuestFlag && !o.IsGoNvr);
          o.AudioHelfDuplex = true;
          PelmetraLib.updateCapInfoByCh(strResult, o, o.NvrSingleCh, "IPCAM");
        } catch (Exception e) {
          LOG(LL.E, "Capability parse error => "+e.toString());
          e.printStackTrace();
        }
        String mIcon = PelmetraLib.getCgiVal(strResult, "Capability.Mobile.Icon=");
        if(mIcon != null && !mIcon.equals("")){
          try{
            LOG(LL.V, "MobileIcon="+mIcon);
            if(mIcon.indexOf("ShutterLevel")!=-1){//for IPCam slow shutter
              mIcon = mIcon.replace(",S-", "");
              mIcon = mIcon.replace(",S+", "");
            }
            // Icon-derived flags are reset first so that values from an earlier reply on the same
            // LiveOO do not stay. iDPTZ, unlike DPTZ, also marks the channel as profile-based.
            o.SupportPreset = false;
            o.myIRIntensity = false;
            o.IsIpcamProfile = false;
            o.myQuickPtzOn = false;
            String ary[] = mIcon.split(",");
            int ii = 0;
            int tmpArr[] = new int[ary.length];
            for(int i=0; i<ary.length; i++){
              if(ary[i].equals("Record")) tmpArr[ii++] = 2022;
              else if(ary[i].equals("Preset")){tmpArr[ii++] = 2012; o.SupportPreset = !o.GuestFlag;}
              else if(ary[i].equals("AutoPan")) tmpArr[ii++] = 2013;
              else if(ary[i].equals("Z-")) tmpArr[ii++] = 2010;
              else if(ary[i].equals("Z+")) tmpArr[ii++] = 2011;
              else if(ary[i].equals("LED")) tmpArr[ii++] = 2005;
              else if(ary[i].equals("IRControl")) tmpArr[ii++] = 2004;
              else if(ary[i].equals("IRIntensity")) o.myIRIntensity = true; // IPCAM
              else if(ary[i].equals("S-")) tmpArr[ii++] = 2015; // IPCAM
              else if(ary[i].equals("S+")) tmpArr[ii++] = 2016; // IPCAM
              // ------------------------------------------------------------
              else if(ary[i].equals("ShutterLevel")) tmpArr[ii++] = 2023;
              else if(ary[i].equals("AlarmOut")) tmpArr[ii++] = 2019;
              else if(ary[i].equals("FaceDetect")) tmpArr[ii++] = 2014;
              else if(ary[i].equals("SZ")) tmpArr[ii++] = 2008;
              else if(ary[i].equals("AutoTracking")) tmpArr[ii++] = 2006;
              else if(ary[i].equals("SZ_10")) tmpArr[ii++] = 2007;
              else if(ary[i].equals("FocusNear")) tmpArr[ii++] = 2017;
              else if(ary[i].equals("FocusFar")) tmpArr[ii++] = 2018;
              else if(ary[i].equals("FocusAssist")) tmpArr[ii++] = 2025;
              else if(ary[i].equals("DPTZ") || ary[i].equals("iDPTZ")) {
                // Both DPTZ forms add button 2009; only iDPTZ sets IsIpcamProfile.
                tmpArr[ii++] = 2009;
                if(ary[i].equals("iDPTZ"))
                  o.IsIpcamProfile = true;
              }
              else if(ary[i].equals("ePTZ")) tmpArr[ii++] = 2020;
              else if(ary[i].equals("Privacy") && superFlag) {
                tmpArr[ii++] = 2021;
                o.myPrivacy = true;
              }
              else if( ary[i].equals("AutoMove") && !o.GuestFlag){
                tmpArr[ii++] = 2027;
              }
              else {
                LOG(LL.E, "Unknown MobileIcon => "+ary[i]);
              }
            }
            o.BBarBtnDispArr = new int[ii];
            for(int i=0; i<ii; i++){
              o.BBarBtnDispArr[i] = tmpArr[i];
              LOG(LL.I, "MobileIcon tmpArr["+i+"] => "+tmpArr[i]);
            }

            if (o.myIRIntensity) {
              String ie = PelmetraLib.getCgiVal(strResult, "Capability.IRIntensity.Enhance=");
              o.IRIntensityEnhance = Integer.parseInt(ie, 10);
              String imax = PelmetraLib.getCgiVal(strResult, "Capability.IRIntensity.Max=");
              o.IRIntensityMax = Integer.parseInt(imax, 10);
              String imin = PelmetraLib.getCgiVal(strResult, "Capability.IRIntensity.Min=");
              o.IRIntensityMin = Integer.parseInt(imin, 10);
            }

          }catch(Exception e){
            LOG(LL.E, "MobileIcon => "+e.toString());
          }
        }else{
          o.BBarBtnDispArr = null;
        }
        // The parent is told first, then the channel's current IR, alarm and DPTZ state is
        // fetched; an empty reply skips both.
        parent.gotNvrCapability(devId, o);
        PelmetraLib.executeAsyncTask(new GetNvrStatusTask(), devId);
      }
    }
  }
  /**
   * Fallback after Capability.cgi, and also used as a plain info read. It fills video format,
   * channel counts and the device type, then either finishes the login or continues with
   * DeviceTask.
   */
  private class MachineTask extends AsyncTask<Integer, Integer, String>{
    @Override
    protected String doInBackground(Integer... params) {
      try {
        String uriAPI = "http://"+so.URI+"/cgi-bin/nobody/Machine.cgi"+"?"+"action=get_capability";
        LOG(LL.V, "MachineTask uri="+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, so.LoginAuth, so);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.I, "MachineTask strResult=>"+strResult);
      if(strResult != null){
        String format = PelmetraLib.getCgiValWithDefault(strResult, "Video.Format.Default=", so.VideoFormat);
        so.VideoFormat = format.toLowerCase(Locale.getDefault());
        if(so.VideoFormat.equals("h.264")) so.VideoFormat = "h264";
        try{
          // Defaults to 4 channels and falls back to 4 on a bad value; Is4CH stays true only for
          // exactly 4.
          String s = PelmetraLib.getCgiValWithDefault(strResult, "Video.Input.Num=", "4");
          int tmpChNum = Integer.parseInt(s, 10);
          so.VideoChNum = tmpChNum;
          so.Is4CH = so.Is4CH && (so.VideoChNum == 4);
        }catch(Exception e){
          so.VideoChNum = 4;
        }

        String s = PelmetraLib.getCgiValWithDefault(strResult, "Audio.Input.Num=", "0");
        try{
          so.AudioChNum = Integer.parseInt(s, 10);
        }catch(Exception e){
          so.AudioChNum = 0;
        }
        // A zero or unparsable audio count takes the value from the minor-id table.
        if(so.AudioChNum == 0) so.AudioChNum = PelmetraLib.getOldDvrAudioCH(myPID);

        s = PelmetraLib.getCgiValWithDefault(strResult, "Product.Type=", "DVR");
        // Any Product.Type other than DVR, or a missing one, treated as DVR by default, decides
        // the branch below.
        so.IsDVR = s.equals("DVR");

        // Only the capability fallback continues the chain: guest DVR accounts finish at once,
        // other DVR accounts read device types first, and IP cameras finish after the PTZ check.
        if(IsNoCapInfoFlag){
          IsNoCapInfoFlag = false;
          if(so.IsDVR){
            if(so.GuestFlag)
              GotLoginInfo();
            else
              PelmetraLib.executeAsyncTask(new DeviceTask(), 0);
          }else{
            // Index 0 exists because CapabilityTask allocated every PTZ array with at least one
            // slot before starting this task.
            so.IsCamPTZ = PelmetraLib.isIpCamPtzDevice(myPID);
            if(so.IsCamPTZ){
              so.myPtzAutoPan[0] = true;
              so.myPtzPreset[0] = true;
              so.myPtzAutoTrack[0] = true;
              so.myPtzFocus[0] = true;
                so.myPtzZoom[0] = true;
              so.myPtzTilt[0] = true;
              so.myPtzPan[0] = true;
            }
            GotLoginInfo();
          }
        }else{
          GotLoginInfo();
        }
      }else{
        // A null reply fails the login only when the device is not already connected.
        if(!parent.bConnOK[deviceId])
          failLoginCgi(0);
      }
    }
  }

  /**
   * Fetches device credentials from the cloud account service over HTTPS for the device uuid. On
   * success it retries NattLoginTask with them; otherwise the login fails with a specific message
   * or errHttp401.
   */
  private class CloudGetDevAccTask extends AsyncTask<Integer, Integer, String>{
    @Override
    protected String doInBackground(Integer... params) {
      try {
        String uri = "https://payment.cloud-service.example/cgi-bin/pay.cgi?action=get_device_account";
        uri+="&account_id="+PelmetraLib.pref_cloud_username;
        uri+="&password="+PelmetraLib.pref_cloud_password;
        uri+="&UUID="+so.co.uuid;

        LOG(LL.V, "CloudGetDevAccTask account_id="+PelmetraLib.pref_cloud_username+", UUID="+so.co.uuid);
        return PelmetraLib.GetHttpsResponse(uri);
      }catch(Exception e){
        PelmetraLib.ELog(mContext, "CloudGetDevAccTask doInBackground()", e);
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult){
      try {
        // Only the first line, the status code, is logged; the credential fields that follow are
        // not.
        LOG(LL.I, "CloudGetDevAccTask strResult= "+(strResult == null ? null : strResult.split("\n")[0]));
        if(strResult != null){
          String[] sary = strResult.split("\n");
          // 0 stores the user name and password, rebuilds the Basic auth string and retries the
          // login. -15 and -16 fail with their own messages. Any other code, a null reply or an
          // exception falls through to errHttp401.
          if(sary[0].equals("0")){
            so.Username = PelmetraLib.getCgiVal(strResult, "user_name=");
            so.Password = PelmetraLib.getCgiVal(strResult, "user_password=");
            so.LoginAuth = Base64Coder.encodeString(so.Username+":"+so.Password);
            PelmetraLib.executeAsyncTask(new NattLoginTask(), 0);
            return;
          }else if(sary[0].equals("-15")){//No Find Device
            failLoginCgi(R.string.errNotFindDev);
            return;
          }else if(sary[0].equals("-16")){//Current Videoserver Not Share
            failLoginCgi(R.string.errCurrNotShare);
            return;
          }
        }
      }catch(Exception e){
        PelmetraLib.ELog(mContext, "CloudGetDevAccTask onPostExecute()", e);
      }
      failLoginCgi(R.string.errHttp401);
    }
  }
  /**
   * Reads the status of a redirected NVR channel; the redirect path is always appended. It updates
   * IR, alarm-out and DPTZ state at index 0 of the LiveOO.
   */
  private class GetNvrStatusTask extends AsyncTask<Integer, Integer, String>{
    int devId = 0;
    LiveOO o = null;
    @Override
    protected String doInBackground(Integer... params) {
      try {
        devId = params[0];
        o = getLiveOO(devId);
        String uriAPI = "http://"+o.URI+"/cgi-bin/nobody/Status.cgi?action=get";
        uriAPI += PelmetraLib.getNvrRedirectPath(o, parent.NVR_SINGLE_CH[devId]);
        LOG(LL.V, "GetNvrStatusTask of NVR uriAPI=>"+uriAPI);
        return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
      } catch (Exception e) {
        return null;
      }
    }
    @Override
    protected void onPostExecute(String strResult) {
      LOG(LL.V, "GetNvrStatusTask strResult=>"+strResult+"<===");
      if(o == null) return;
      if(strResult == null || strResult.equals("")){
        LOG(LL.V, "GetNvrStatusTask strResult => empty !!");
        return;
      }
      try{
        String ir = PelmetraLib.getCgiVal(strResult, "IRControl=");
        o.myPtzIRControlOn[0] = ir.equals("AUTO");
        String saveAlarmOn = PelmetraLib.getCgiVal(strResult, "AlarmOut=");
        o.myAlarmOutOn = saveAlarmOn.equals("ON");
        // Uses the same profile-dependent key rule as GetStatusTask; a missing key leaves the DPTZ
        // flag as it was.
        String dptzStr = PelmetraLib.getCgiVal(strResult, o.IsIpcamProfile ? "DigitalPTZ_"+o.IpcamProfileUse+"=" : "DPTZ=");
        if(!dptzStr.equals("")){
          o.myPtzDPTZOn = (dptzStr.equals("ON") && !o.GuestFlag);
        }
        LOG(LL.D, "o.myAlarmOutOn = "+o.myAlarmOutOn+", ko.myAlarmOutOn="+ parent.parent.ko.myAlarmOutOn);
        LOG(LL.V, "o.myPtzDPTZOn = "+o.myPtzDPTZOn+", Prefile="+o.IsIpcamProfile+" Use="+o.IpcamProfileUse);
      }catch(Exception e){
        e.printStackTrace();
      }
    }
  }

  /**
   * Extracts the downloaded zip into the version folder and deletes the zip afterwards; only a
   * failure is shown to the user.
   */
  private class UnZipTask extends AsyncTask<String, Integer, String>{
    @Override
    protected String doInBackground(String... params) {
      try {
        String zipFileString = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId="+so.uniqueId) +"/"+ HA_Version + HA_Path;
        String outPathString = PelmetraLib.getFolderPath(mContext, "action=ha&uniqueId="+so.uniqueId) +"/"+ HA_Version+"/";
        LOG(LL.V, "zipFileString: "+zipFileString);
        LOG(LL.V, "outPathString: "+outPathString);
        // The separator is added so that the prefix test below rejects siblings such as a folder
        // named 1.02 next to 1.0.
        String outCanonicalPath = new File(outPathString).getCanonicalPath() + File.separator;

        FileInputStream i = new FileInputStream(zipFileString);
        ZipInputStream z = new ZipInputStream(new BufferedInputStream(i));
        ZipEntry ze;
        int size;
        byte[] buffer = new byte[4096];

        while((ze = z.getNextEntry()) != null){
          LOG(LL.V, " ----- ");
          LOG(LL.V, "Zip Entry: "+ze.toString());
          String filename = ze.getName();
          LOG(LL.V, outPathString+filename);
          File unzipFile = new File(outPathString+filename);

          // skip entries that would land outside the output folder
          String path = unzipFile.getCanonicalPath();
          // Entries whose canonical path leaves the output folder, for example ../x.htm, are
          // skipped.
          if(!path.startsWith(outCanonicalPath)){
            continue;
          }

          // Existing files and folders are skipped rather than overwritten, so extracting again
          // after an earlier run only adds what is missing.
          if(new File(outPathString+filename).exists()){
            LOG(LL.V, "Already exist! Skip");
            continue;
          }
          if(ze.isDirectory()){
            LOG(LL.V, "make dir: "+unzipFile.getPath());
            unzipFile.mkdirs();
          }else{
            LOG(LL.V, "unzip: "+unzipFile.getPath());

            FileOutputStream out = new FileOutputStream(unzipFile);
            BufferedOutputStream fout = new BufferedOutputStream(out, 4096);

            // ZipInputStream.read returns -1 at the end of the current entry, so this loop copies
            // just one entry in chunks of up to 4096 bytes.
            while((size = z.read(buffer,0,4096)) != -1){
              fout.write(buffer, 0, size);
            }

            fout.flush();
            fout.close();
          }
        }

        z.close();//close z
        LOG(LL.V, " ------------ ");
        LOG(LL.V, " - Finished - ");

        File zipFile = new File(zipFileString);
        // The zip is removed only after every entry has been processed; an exception before this
        // point leaves it in place.
        if(zipFile.isFile()){
          zipFile.delete();
          LOG(LL.I, " -- deleted -- ");
        }

        return "Un ZIP OK";

      } catch (Exception e) {
        e.printStackTrace();
        LOG(LL.E, "UnZipTask() e="+e.toString());
        return null;
      }
    }

    @Override
    protected void onPostExecute(String strResult){
      // Success shows nothing; the HA page becomes usable once its files are present.
      if(strResult == null){
        PelmetraLib.showToast(mContext, "Download HA data... Failed!", so);
      }
    }
  }

}
