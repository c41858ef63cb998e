package push.lite.pelmetra.com;

import android.content.DialogInterface;
import com.pelmetra.widget.DateUtils;
import java.util.Locale;

/*

Class Part - Live Related

*/
public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC {

    private LiveViewMobile parent;
    private LiveOO o = new LiveOO();
    private int PushNotifyMaxChannel = 64;
    public boolean GotCacheLoginInfoFlag = false;
    private boolean defaultUserPassChecked = false;
    private boolean TryMachineFlag = false;
    private boolean MultiStreamFlag = true;
    private String myPID = "";
    public int CurrentCH = 8020;
    public int newCurrentCH = 8020;
    private CapabilityTask capabilityTask;
    private AutoUpgradeTask autoUpgradeTask;
    private String tmpResult;


    /**
     * ParseLogin reads the login CGI reply (key=value text) and takes exactly one branch of the
     * chain below. The order is the priority: unsupported device, forced account change,
     * default-account prompt, new-style upgrade prompt, old-style upgrade prompt, and finally full
     * device setup. Only the last branch fills the device fields and starts CapabilityTask. Any
     * exception is logged and swallowed, leaving o partly filled.
     */
    private void ParseLogin(final String strResult, final boolean checkNewVersion, final boolean checkAutoFlag){

        try {
            if(strResult == null){ // connect failed
                PelmetraLib.showToastHttpErr(parent, o);
                finish();
                return;
            }

            final String MobilePage_NotSupport = PelmetraLib.getCgiVal(strResult, "MobileNotSupport=");
            String NewFw_Str1;
            String NewFw_Str2;
            NewFw_Str1 = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "autoupgrade-newversion=");
            NewFw_Str2 = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "new-version=");
            String MyLevel = PelmetraLib.getCgiValWithDefault(strResult, "User-Level=", "GUEST");
            String MyLifeTime = PelmetraLib.getCgiValWithDefault(strResult, "Life-Time=", "INFINITE");
            String MyProductName = PelmetraLib.getCgiVal(strResult, "Product-Name=").toUpperCase(Locale.US);
            String MyProductID = PelmetraLib.getCgiVal(strResult, "Product-ID=");

            o.SuperFlag = PelmetraLib.IsSupervisor(MyLevel);
            o.GuestFlag = MyLevel.equals("GUEST");
            o.LifeTime = PelmetraLib.GetLifeTime(MyLifeTime);
            o.UserLevel = MyLevel;
            o.PowerUserFlag = MyLevel.equals("POWER USER");
            o.NormalUserFlag = MyLevel.equals("USER");
            // For a cloud buddy connection both version strings are cleared, so no upgrade branch
            // can match.
            if(o.IsCloud && o.co.IsBuddy){
                NewFw_Str1 = "";
                NewFw_Str2 = "";
            }

            // MyNewFwValue is 1 only when the last dash-separated part of the version starts with
            // p or P. "new-version=" is used when present, otherwise "autoupgrade-newversion=".
            // For example, "1.2-3-p45" has last part "p45", which gives 1.
            int MyNewFwValue = 0;
            if(checkAutoFlag){
                if(!NewFw_Str2.equals("")) {
                    String tStr[] = NewFw_Str2.split("-");
                    String tStr2 = (tStr[tStr.length - 1]).substring(0, 1);
                    if (tStr2.equals("p") || tStr2.equals("P")) {
                        MyNewFwValue = 1;
                    }
                } else {
                    if (!NewFw_Str1.equals("")) {
                        String tStr[] = NewFw_Str1.split("-");
                        String tStr2 = (tStr[tStr.length - 1]).substring(0, 1);
                        if (tStr2.equals("p") || tStr2.equals("P")) {
                            MyNewFwValue = 1;
                        }
                    }
                }
            }
            o.isEncryptAuthFlag = PelmetraLib.getCgiVal(strResult, "EncryptAuth=").equals("ON");

            // The default-account prompt needs a non-cloud supervisor logged in as admin/admin on
            // a pass with checkNewVersion. defaultUserPassChecked limits it to once per instance.
            boolean NeedToCheckDefaultAccFlag = false;
            if(checkNewVersion && !o.IsCloud
                    && o.SuperFlag
                    && o.Username.equals("admin")
                    && o.Password.equals("admin")){
                NeedToCheckDefaultAccFlag = true;
            }
            if (MobilePage_NotSupport.equals("1") || MyProductName.indexOf("BOX") != -1) {
                PelmetraLib.showToast(parent, R.string.notSupport);
                finish();
            }
            else if(o.isEncryptAuthFlag && o.Username.equals("admin")){
                // The reply is kept in tmpResult before the dialog opens.
                tmpResult = strResult;
                showModifyDefaultAccDialog();
            }
            else if(NeedToCheckDefaultAccFlag && !defaultUserPassChecked){
                defaultUserPassChecked = true;
                tmpResult = strResult;
                showDefaultAccDialog();
            }
            else if(checkAutoFlag && (MyNewFwValue == 1 || parent.AUTO_UPGRADE_SUPPORT)
                && o.SuperFlag
                && !NewFw_Str1.equals("")) {

                // New Auto Upgrade ...
                if(o.IsAutoUpgrading){
                    PelmetraLib.showToast(parent, R.string.fwUpgrading);
                    finish();
                } else {
                    // Declining re-enters ParseLogin with both check flags false, so neither
                    // upgrade branch nor the default-account branch can match again. Accepting
                    // starts AutoUpgradeTask with argument 0; the old-style branch passes 1.
                    final String newVersion = NewFw_Str1;
                    String NewFwUpgrade = PelmetraLib.ReplaceString(parent.getString(R.string.newFwUpgrade), "%newfw%", newVersion);
                    PelmetraLib.NewAlertDialogBuilder(parent)
                    .setMessage(NewFwUpgrade)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ParseLogin(strResult, false, false);
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            autoUpgradeTask = new AutoUpgradeTask();
                            PelmetraLib.executeAsyncTask(autoUpgradeTask, 0);

                        } // onClick()
                    })
                    .setCancelable(false)
                    .show();
                } // if(o.IsAutoUpgrading){}

            } // if(checkAutoFlag && (MyNewFwValue == 1 || parent.AUTO_UPGRADE_SUPPORT) ...
            else if(checkAutoFlag && (MyNewFwValue == 1 || parent.AUTO_UPGRADE_SUPPORT)
                    && o.SuperFlag
                    && !NewFw_Str2.equals("")
                    && !o.HasNewVersion) {

                // Old Auto Upgrade ...
                if(o.IsAutoUpgrading || NewFw_Str2.equals("upgrading")){
                    // The value "upgrading" means the device reports it is already upgrading, so
                    // the device list item is marked as such.
                    if(NewFw_Str2.equals("upgrading")){
                        DeviceList.ItemIsAutoUpgrading = true;
                    }
                    PelmetraLib.showToast(parent, R.string.fwUpgrading);
                    finish();
                } else {
                    final String newVersion = NewFw_Str2;
                    String NewFwUpgrade = PelmetraLib.ReplaceString(parent.getString(R.string.newFwUpgrade), "%newfw%", newVersion);
                    PelmetraLib.NewAlertDialogBuilder(parent)
                            .setTitle(o.Title)
                            .setMessage(NewFwUpgrade)
                            .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                                // Skip stores HasNewVersion in extra data slot 5, and the
                                // old-style branch requires it to be false. This suppresses the
                                // prompt on later logins until the flag is cleared.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    DeviceList.ListReloadFlag = true;
                                    o.HasNewVersion = true;
                                    PelmetraLib.SetDeviceExtraDataPref(parent, 5, o);
                                    ParseLogin(strResult, false, false);
                                }
                            })
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    autoUpgradeTask = new AutoUpgradeTask();
                                    PelmetraLib.executeAsyncTask(autoUpgradeTask, 1);

                                } // onClick()
                            })
                            .setCancelable(false)
                            .show();
                } // if(o.IsAutoUpgrading){}

            }  // if(checkAutoFlag && (MyNewFwValue == 1 || parent.AUTO_UPGRADE_SUPPORT) ...
            else {
                // The stored skip is cleared once the device stops reporting new-version, so a
                // later version prompts again.
                if(NewFw_Str2.isEmpty() && o.HasNewVersion){
                    o.HasNewVersion = false;
                    PelmetraLib.SetDeviceExtraDataPref(parent, 5, o);
                }

                myPID = PelmetraLib.getCgiVal(strResult, "Product-ID-Minor=");
                o.ProductIdMinor = myPID;
                o.IsNVR = MyProductID.equals("NVR") && !PelmetraLib.isDvrDepDevice(myPID);
                o.Is80X = MyProductID.equals("35X");
                o.IsNvrBox = myPID.equals("MT7628");
                o.IsDVR_Solo = PelmetraLib.isDvrSolo(myPID);
                if(o.IsDVR_Solo){
                    o.VideoFormat = "mpeg4";
                }
                o.IsDVR_OSD = PelmetraLib.isDvrOsd(myPID);
                o.FwVersion = PelmetraLib.getCgiVal(strResult, "Firmware-Version=");
                parent.tvStreamInfoVers.setText(o.FwVersion);

                String myMAC = PelmetraLib.getCgiVal(strResult, "MAC-Address=");

                LOG(LL.I, "??? o.MAC="+o.MAC+", myMAC="+myMAC);

                boolean myAudioEnable = MyProductName.toUpperCase().indexOf("DVR") == -1
                            && MyProductName.toUpperCase().indexOf("NVR") == -1
                            && MyProductName.toUpperCase().indexOf("HYBRID") == -1;

                // Audio is switched on only when no MAC is stored yet, the connection is not
                // cloud, and the product name has no DVR, NVR or HYBRID. This condition is the
                // same one used for IsIPCam below.
                if(o.MAC.equals("") && !o.IsCloud && myAudioEnable){
                    o.AudioEnable = "true";
                    PelmetraLib.UpdateDeviceDataPref(parent, o, 7, "true");
                }
                // The MAC comes from the reply on a login without cached info, or when none is
                // stored. Otherwise the cached MAC is kept. In direct-live mode the device list is
                // told to update the entry carrying this MAC.
                if(!GotCacheLoginInfoFlag || o.MAC.equals("")){
                    o.MAC = myMAC;
                    if(LiveViewMobile.directLiveFlag){
                        DeviceList.LiveUpdateItemStatus = true;
                        DeviceList.LiveReloginMac = myMAC;
                    }
                }

                // IsDVR is also true for NVRs.
                o.IsDVR = MyProductName.indexOf("DVR") != -1 || MyProductName.indexOf("NVR") != -1
                        || MyProductID.toLowerCase(Locale.getDefault()).equals("nvr");
                o.IsHybrid = MyProductName.indexOf("HYBRID") != -1;

                LOG("IsDVR="+o.IsDVR+", IsNVR="+o.IsNVR+", IsHybrid="+o.IsHybrid);

                String RTSP_Path = PelmetraLib.getCgiVal(strResult, "RTSP-Path=");
                o.IsHybridGoNvrRtspPath = o.IsHybrid && RTSP_Path.equals("live/video");
                o.IsIPCam = MyProductName.toUpperCase().indexOf("DVR") == -1
                        && MyProductName.toUpperCase().indexOf("NVR") == -1
                        && MyProductName.toUpperCase().indexOf("HYBRID") == -1;
                o.IsDVR_DepSetCh = PelmetraLib.isDvrDepSetChDevice(myPID);
                String SupervisorCovertUnlock = PelmetraLib.getCgiValWithDefault(strResult, "Supervisor-Covert-Unlock=", "OFF");
                o.SupervisorCovertUnlock = o.SuperFlag && SupervisorCovertUnlock.equals("ON");
                // PID 8287 unlocks covert regardless of user level.
                if(myPID.equals("8287")){
                    o.SupervisorCovertUnlock = true;
                }
                LOG("Product-ID-Minor="+myPID+", User-Level="+MyLevel);

                if(o.SuperFlag){
                    String BrokenHdd = PelmetraLib.getCgiVal(strResult, "BrokenHddList=");

                    if(!BrokenHdd.equals("")){
                        showHddBroken(BrokenHdd);
                    }

                    String hddSts = PelmetraLib.getCgiVal(strResult, "Hdd-Status=");
                    if(!hddSts.equals("")){
                        checkHddStatus(hddSts);
                    }
                }



                String Capability_s = PelmetraLib.getCgiVal(strResult, "Capability=");
                String NewCapabilities_s = PelmetraLib.getCgiVal(strResult, "NewCapabilities=");
                String PropertiesOption = PelmetraLib.getCgiVal(strResult, "Properties-Option=");

                // Push video needs bit 0x80 of Capability or "Push_Notify" in the options. Push
                // status needs bit 0x800000 or "alert-msg".
                int Capability_value1 = PelmetraLib.GetCapabilityValue(Capability_s);
                boolean IntelliMotion = (Capability_value1&0x80) > 0;
                boolean IntelliMotionOption = PropertiesOption.indexOf("Push_Notify") != -1;
                boolean NetworkStatus = (Capability_value1&0x800000) > 0;
                boolean NetworkStatusOption = PropertiesOption.indexOf("alert-msg") != -1;
                boolean IVSOption = PropertiesOption.toLowerCase(Locale.getDefault()).contains("ivs");
                boolean IVSCamCap2 = (Capability_value1&0x20) > 0;

                o.IsSupportPushVideo = IntelliMotion || IntelliMotionOption;
                o.IsSupportPushStatus = NetworkStatus || NetworkStatusOption;


                int Capability_value2 = PelmetraLib.GetCapabilityValue(NewCapabilities_s);
                o.IsSupportRuleEngine = (Capability_value2&0x8000) > 0 && o.SuperFlag;
                if(o.IsSupportARM){
                    if(!DeviceList.hasArmDevice){
                        DeviceList.ListReloadFlag = true;
                    }
                    PelmetraLib.SetDeviceExtraDataPref(parent, 4, o);
                }
                // Bit 0x80000 of NewCapabilities; an NVR supports IVS only when this bit is clear.
                boolean myHintFlag = (Capability_value2&0x80000) > 0;

                String ProductShortName = PelmetraLib.getCgiVal(strResult, "Product-ShortName=");
                boolean myFullFlag = !ProductShortName.equals("") && (ProductShortName.indexOf("V_full_Indep") != -1
                        || ProductShortName.indexOf("V_Indep") != -1);


                boolean myDvr793Flag = false;
                // A multistream short name that is also independent marks a 4-channel independent
                // device; otherwise the 793-device check decides Is4CH.
                if(!ProductShortName.equals("") && ProductShortName.indexOf("V_Multistream") != -1 && myFullFlag){
                    o.Is4CH = true;
                    o.IsMultistreamIndep = true;
                } else {
                    myDvr793Flag = PelmetraLib.isDvr793Device(myPID);
                    o.Is4CH = myDvr793Flag;
                }

                // Multistream independence counts unless DvrNetIndep is "false". OEM models are
                // forced independent afterwards.
                o.IsIndep = o.IsNVR || myDvr793Flag || (o.IsMultistreamIndep && !o.DvrNetIndep.equals("false"));
                o.IsOldDvrChIndep = myFullFlag && PelmetraLib.isOldDvrChIndep(myPID);
                if(PelmetraLib.isDvrDepDevice(myPID)){
                    o.IsSupportQualityOfPriority = true;
                }
                if(!ProductShortName.equals("")){
                    // The short name is lowercased and split on commas, and entries must match
                    // exactly. For example, "V_Multistream,V_dep_osd" sets both flags and so
                    // enables QualityOfPriority.
                    ProductShortName = ProductShortName.toLowerCase(Locale.getDefault());
                    // V_Multistream, V_dep_osd, V_dep_no_osd
                    String[] tmpArray = ProductShortName.split(",");
                    boolean supMultistream = false, supDepOsd = false;
                    for(int i = 0; i < tmpArray.length; i++){
                        if(tmpArray[i].equals("v_multistream")){
                            supMultistream = true;
                        }
                        else if(tmpArray[i].equals("v_dep_osd") || tmpArray[i].equals("v_dep_no_osd")){
                            supDepOsd = true;
                        }
                    }
                    if(supMultistream && supDepOsd){
                        o.IsSupportQualityOfPriority = true;
                    }
                }



                // taken from the previous login info, before it is overwritten below
                boolean myLivePreviewCheckFlag = o.ProductShortName.equals("") || o.WebServerID == 0;
                o.ProductShortName = ProductShortName;
                o.WebServerID = PelmetraLib.getServerID(strResult);


                // The default is 64. An unparsable value leaves PushNotifyMaxChannel at its
                // previous value.
                String tStr = PelmetraLib.getCgiValWithDefault(strResult, "PushNotify-MaxChannel=", String.valueOf(64));
                try {
                    PushNotifyMaxChannel = Integer.parseInt(tStr, 10);
                }
                catch (Exception e) { }

                String tmp_VCH = PelmetraLib.getCgiValWithDefault(strResult, "Video-NbrOfSources=", "");
                String tmp_ACH = PelmetraLib.getCgiValWithDefault(strResult, "Audio-NbrOfSources=", "");
                // A missing or unparsable channel count sets TryMachineFlag and leaves the
                // previous count in o.
                if(tmp_VCH.equals("") || tmp_ACH.equals("")){
                    TryMachineFlag = true;
                }
                if(!tmp_VCH.equals("")){
                    try{
                        o.VideoChNum = Integer.parseInt(tmp_VCH, 10);
                        // More than 16 video channels marks a super DVR. initSuperDvrParams runs
                        // before Is4CH is narrowed to exactly 4 channels.
                        o.IsSuperDvr = o.VideoChNum > 16;
                        initSuperDvrParams();
                        o.Is4CH = o.Is4CH && o.VideoChNum == 4;
                    } catch (Exception err) {
                        TryMachineFlag = true;
                    }
                }
                if(!tmp_ACH.equals("")){
                    try{
                        o.AudioChNum = Integer.parseInt(tmp_ACH, 10);
                    } catch (Exception err) {
                        TryMachineFlag = true;
                    }
                }

                LOG("VideoChNum="+o.VideoChNum+", AudioChNum="+o.AudioChNum);

                // Live preview support is re-checked only when the previous login lacked a short
                // name or server ID. Once true it is never cleared here.
                if(myLivePreviewCheckFlag && !o.isSupportLivePreviewFlag){
                    o.isSupportLivePreviewFlag = PelmetraLib.isSupportLivePreview(o);
                }
                // The starting channel is chosen only without cached login info. A single channel
                // gives 1, more than 4 channels give 8020, an NvrBox with 2 gives 8023, and the
                // rest give 8017. With the live-preview cut base, a differing newCurrentCH
                // replaces the 8020 default; otherwise newCurrentCH follows CurrentCH.
                if(!GotCacheLoginInfoFlag){
                    CurrentCH = 1;
                    if(o.VideoChNum > 1){
                        CurrentCH = o.VideoChNum > 4 ? 8020 : (o.IsNvrBox && o.VideoChNum == 2) ? 8023 : 8017;
                    }
                    if(o.isSupportLivePreviewFlag && o.isUseLivePreviewCutBase){
                        if(CurrentCH != newCurrentCH && CurrentCH == 8020){
                            CurrentCH = newCurrentCH;
                        }
                    } else {
                        newCurrentCH = CurrentCH;
                    }

                    String tmpOemLogo = PelmetraLib.getCgiVal(strResult, "logo=");
                    if(!tmpOemLogo.equals("")){
                        if(parent.loadingDialog != null){
                            parent.loadingDialog.hide();
                        }
                        CheckOemLogo(tmpOemLogo);
                    }
                }

                String myOemName = PelmetraLib.getCgiVal(strResult, "OEM-Name=");
                // Only the first three characters are compared, and names of length 3 or less are
                // skipped. A 4-channel device, a PID containing 677, or PID 679 is never KPD.
                if(myOemName != null && myOemName.length() > 3){
                    String tStr2 = myOemName.substring(0, 3);
                    o.IsDVR_KPD = (tStr2.equals("KPD")
                            || tStr2.equals("790") || tStr2.equals("791") || tStr2.equals("792"))
                            && !o.Is4CH;
                    o.IsDVR_KPD = o.IsDVR_KPD && myPID.indexOf("677") == -1 && !myPID.equals("679"); // PID 677 drop
                }
                o.OemName = myOemName;
                String StreamFormat = PelmetraLib.getCgiVal(strResult, "Stream-Format=");
                MultiStreamFlag = StreamFormat.equals("MULTI");
                String RecordPathSupport = PelmetraLib.getCgiVal(strResult, "RecordPathSupport=");
                String RecordStreamSupport = PelmetraLib.getCgiVal(strResult, "RecordStreamSupport=");
                String mySupportFRC = PelmetraLib.getCgiVal(strResult, "SupportRateControlChange=");
                String mySupportAlarmOutControl = PelmetraLib.getCgiVal(strResult, "AlarmOutControl=");
                String mySupportAudioMute = PelmetraLib.getCgiVal(strResult, "AudioMuteSupport=");
                String myPlaybackRTSP = PelmetraLib.getCgiVal(strResult, "RTSP-Path-Playback=");
                String myDefaultMultiStream = PelmetraLib.getCgiVal(strResult, "DefaultMultiStream=");
                o.IsSupportRecordPath = RecordPathSupport.equals("YES");
                o.IsSupportLiveStream = RecordStreamSupport.equals("YES");
                // This reads HighResolution as stored before the device defaults further down are
                // applied, so a still-empty setting gives false here.
                o.IsDVR_RecordStream = RecordPathSupport.equals("YES") && !o.IsNVR && o.HighResolution.equals("Record");
                o.IsSupportFrameRateControl = mySupportFRC.equals("YES");
                o.IsSupportAlarmOutControl = mySupportAlarmOutControl.equals("YES");
                o.IsSupportAudioMute = mySupportAudioMute.equals("YES");
                o.IsSupportRtspPlayback = myPlaybackRTSP.equals("playback/video");
                o.IsSupportNvrStream = !myDefaultMultiStream.equals("");

                LOG("IsSupportFrameRateControl="+o.IsSupportFrameRateControl+", myFRC="+mySupportFRC);

                // Device defaults fill only an empty or "false" stored setting, with the first
                // letter uppercased. For example, "sub" becomes "Sub". The empty check guards
                // tmpChar[0].
                if(!myDefaultMultiStream.equals("")
                    && (o.SubStreamResolution.equals("")
                        || o.SubStreamResolution.equals("false")) ){
                    char[] tmpChar = myDefaultMultiStream.toUpperCase().toCharArray();
                    o.SubStreamResolution = tmpChar[0] + myDefaultMultiStream.substring(1);
                }

                String myDefaultSingleStream = PelmetraLib.getCgiVal(strResult, "DefaultSingleStream=");
                if(!myDefaultSingleStream.equals("")
                    && (o.HighResolution.equals("") || o.HighResolution.equals("false"))){
                    char[] tmpChar = myDefaultSingleStream.toUpperCase().toCharArray();
                    o.HighResolution = tmpChar[0] + myDefaultSingleStream.substring(1);
                }
                // An NVR still at "false" gets "Live" when RecordStreamSupport is YES, otherwise
                // "Sub".
                if(o.IsNVR && o.HighResolution.equals("false")){
                    o.HighResolution = o.IsSupportLiveStream ? "Live" : "Sub";
                }
                String tDownloadMethod = PelmetraLib.getCgiValWithDefault(strResult, "DownloadMethod=", "0");
                // This parseInt is not guarded locally. A non-numeric DownloadMethod jumps to the
                // outer catch, so none of the fields below are set and CapabilityTask is not
                // started.
                o.DownloadMethod = Integer.parseInt(tDownloadMethod);
                String tMobileEventBtns = PelmetraLib.getCgiVal(strResult, "Mobile-DownloadEvent=");
                if(tMobileEventBtns != null && !tMobileEventBtns.equals("")){
                    o.MobileEventBtns = tMobileEventBtns;
                }
                String tBuildDate = PelmetraLib.getCgiValWithDefault(strResult, "BUILDDATE=", "");
                if(!tBuildDate.equals("") && (o.IsNVR || o.IsDVR)){
                    // Only the part before the first dash is compared against the fixed date.
                    tBuildDate = tBuildDate.split("-")[0];
                    if(DateUtils.isDate2Bigger("20190101", tBuildDate)){
                        o.IsSupportPTZCgi = true;
                    }
                    o.BuildDate = tBuildDate;
                }
                o.APPProfileMode = PelmetraLib.getCgiValWithDefault(strResult, "APP-Profile-Mode=", "");
                o.IsSupportAI = PelmetraLib.getCgiValWithDefault(strResult, "AI_SUPPORT=", "").equals("YES");
                o.AIPbListEventTypes = PelmetraLib.getCgiValWithDefault(strResult, "EVENT_TYPES=", "");
                o.AIPbListStatistics = PelmetraLib.getCgiValWithDefault(strResult, "STATISTICS=", "");
                if(o.IsSupportAI){
                    o.AIPbListSelectedEvent = PelmetraLib.getAIPbListEvent(o.AIPbListEventTypes, "value");
                    o.AIPbListSelectedStats = PelmetraLib.getAIPbListEvent(o.AIPbListStatistics, "value");
                    o.isIVSToStats = !o.AIPbListStatistics.isEmpty();
                }
                // IVS support is evaluated only for supervisors and power users, with priority AI,
                // then IP camera, then NVR, then DVR. For other levels the previous value stays.
                if(o.SuperFlag || o.PowerUserFlag){

                    if(o.IsSupportAI){ // ivs cam capability
                        String statistics = PelmetraLib.getCgiValWithDefault(strResult, "STATISTICS=", "");
                        o.IsSupportIVS = statistics.contains("INFLOW-PEOPLE_IN") || statistics.contains("OUTFLOW-PEOPLE_OUT");
                    }
                    else if(o.IsIPCam){ // ivs cam capability
                        o.IsSupportIVS = IVSOption;
                    }
                    else if(o.IsNVR){
                        o.IsSupportIVS = !myHintFlag;
                    }
                    else if(o.IsDVR){
                        o.IsSupportIVS = IVSCamCap2;
                    }
                }
                // This runs after IsIndep is computed, so it overrides the value above.
                if(PelmetraLib.isOEMModel(o)){
                    o.DvrNetIndep = "true";
                    o.IsIndep = true;
                }

                // An old MPEG4 DVR shows a message instead of starting CapabilityTask.
                LiveViewMobile.isGetLoginCgiFinishFlag = true;
                if(PelmetraLib.isOldMpeg4Dvr(MyProductName, myPID)){
                    showOldMpeg4Dvr();
                } else {
                    if(!o.IsNVR && !o.GuestFlag){
                        // The static Resolution_Independent is updated only for non-NVR, non-guest
                        // logins; otherwise it keeps its earlier value.
                        LiveViewMobile.Resolution_Independent = PropertiesOption.indexOf("Resolution_Independent") != -1;
                    }
                    capabilityTask = new CapabilityTask();
                    PelmetraLib.executeAsyncTask(capabilityTask, 0);
                }
            }

        } catch (Exception e) {
            LOG(LL.E, "ParseLogin() error="+e);
            e.printStackTrace();
        }

    } // ParseLogin()



}
