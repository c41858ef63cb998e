/*
 * Copies device details from CGI responses of key=value text into a shared LiveOO, reading each
 * key through PelmetraLib.getCgiVal or getCgiValWithDefault. Each of the three static methods
 * writes into the object it is given and returns that same object. PrepareLoginCgiInfo sets
 * SuperFlag, IsNVR, IsHybrid and IsDVR, which PrepareCapabilityCgiInfo then reads, so the login
 * step should run first. PrepareCapabilityCgiInfo may then overwrite IsDVR, IsIPCam and IsIndep.
 * Each method catches any exception, prints it and still returns the object, leaving the fields
 * set before the failure in place.
 */
package push.lite.pelmetra.com;

import com.pelmetra.widget.DateUtils;

import java.util.Locale;

public class LiveCacheInfoPrepare implements  TypeDefine{
    public static LiveOO PrepareLoginCgiInfo(LiveOO oo, String cgi)
    {
        try
        {
            String idMinor = PelmetraLib.getCgiVal(cgi, "Product-ID-Minor=");
            String shortName = PelmetraLib.getCgiVal(cgi, "Product-ShortName=");
            String pname = PelmetraLib.getCgiVal(cgi, "Product-Name=").toUpperCase(Locale.US);
            String pidStr = PelmetraLib.getCgiVal(cgi, "Product-ID=");
            String macStr = PelmetraLib.getCgiVal(cgi, "MAC-Address=");
            String videoChStr = PelmetraLib.getCgiValWithDefault(cgi, "Video-NbrOfSources=", "");
            String audioChStr = PelmetraLib.getCgiValWithDefault(cgi, "Audio-NbrOfSources=", "");
            String userLevelStr = PelmetraLib.getCgiValWithDefault(cgi, "User-Level=", "GUEST");
            String capability = PelmetraLib.getCgiVal(cgi, "Capability=");
            String capValueNew = PelmetraLib.getCgiVal(cgi, "NewCapabilities=");
            String properties_Option = PelmetraLib.getCgiVal(cgi, "Properties-Option=");
            String rtsp_Path = PelmetraLib.getCgiVal(cgi, "RTSP-Path=");
            String oemName = PelmetraLib.getCgiVal(cgi, "OEM-Name=");
            // Names must be longer than three characters, so an OEM name of exactly "KPD" leaves
            // IsDVR_KPD as it was. Is4CH here is the value already on the object when the call
            // starts, because this method assigns it further down.
            if((oemName != null) && (oemName.length() > 3))
            {
                String kpdPre = oemName.substring(0, 3);
                oo.IsDVR_KPD = (kpdPre.equals("KPD") || kpdPre.equals("790") || kpdPre.equals("791") || kpdPre.equals("792")) && !oo.Is4CH;
                // A minor ID that contains "677" anywhere, such as "A677B", or that equals "679"
                // exactly turns the KPD flag off.
                oo.IsDVR_KPD = oo.IsDVR_KPD && (idMinor.indexOf("677") == -1) && (idMinor.equals("679") == false);
            }

            oo.OemName = oemName;
            oo.ProductIdMinor = idMinor;

            // Capability bits: 0x80 push video, 0x800000 push status, 0x20 video detection
            int cap = PelmetraLib.GetCapabilityValue(capability);
            boolean isSupportPushVideo = false;
            boolean isSupportPushStatus= false;
            // Either source enables push video. For example, a capability value of 0x880 has bit
            // 0x80 set and gives true, and so does a Properties-Option text containing
            // "Push_Notify".
            isSupportPushVideo = (cap & 0x80) > 0;
            int findIndex = properties_Option.indexOf("Push_Notify");
            isSupportPushVideo = isSupportPushVideo || (findIndex != -1);
            isSupportPushStatus = (cap & 0x800000) > 0;
            findIndex = properties_Option.indexOf("alert-msg");
            isSupportPushStatus = isSupportPushStatus || ((findIndex != -1));

            // The lowercase match accepts "IVS" in any case. This result decides IVS support only
            // for IP cameras, and the 0x20 bit only for DVRs, further down.
            boolean isSupportNewIVS = properties_Option.toLowerCase(Locale.getDefault()).contains("ivs");
            boolean isSupportOldIVS = (cap & 0x20) > 0;

            oo.IsSupportPushVideo = isSupportPushVideo;
            oo.IsSupportPushStatus = isSupportPushStatus;

            // The user-level flags use exact, case-sensitive matches, so "user" sets none of them.
            // GUEST is passed as the default value for this key.
            oo.SuperFlag = PelmetraLib.IsSupervisor(userLevelStr);
            oo.PowerUserFlag = userLevelStr.equals("POWER USER");
            oo.NormalUserFlag = userLevelStr.equals("USER");
            oo.GuestFlag = userLevelStr.equals("GUEST");

            int capValueInt = PelmetraLib.GetCapabilityValue(capValueNew);
            oo.IsSupportRuleEngine = (capValueInt & 0x8000) > 0;
            // The rule engine needs both bit 0x8000 in NewCapabilities and supervisor rights.
            oo.IsSupportRuleEngine = (oo.IsSupportRuleEngine && oo.SuperFlag);
            // When bit 0x80000 is set on an NVR, IVS support is turned off below.
            boolean ispushuuid = (capValueInt & 0x80000) > 0;
            // An empty value or one that is not a number leaves the channel count as it was, so
            // "16" sets 16 and "x" changes nothing.
            if (!videoChStr.equals("")) {
                try {
                    oo.VideoChNum = Integer.parseInt(videoChStr, 10);
                }catch (Exception ex){}
            }

            if (!audioChStr.equals("")) {
                try {
                    oo.AudioChNum = Integer.parseInt(audioChStr, 10);
                }catch (Exception ex){}
            }

            // IsDVR accepts any case of "nvr" in Product-ID, while IsNVR below needs exactly
            // "NVR". A product name such as "HYBRID BOX" makes both IsDVR and IsIPCam false.
            oo.IsDVR = (pname.indexOf("DVR") != -1) || (pname.indexOf("NVR") != -1) || (pidStr.toLowerCase(Locale.getDefault()).equals("nvr"));
            oo.IsIPCam = (pname.toUpperCase().indexOf("DVR") == -1) && (pname.toUpperCase().indexOf("NVR") == -1) && (pname.toUpperCase().indexOf("HYBRID") == -1);
            oo.IsNVR = pidStr.equals("NVR") && (PelmetraLib.isDvrDepDevice(idMinor) == false);
            oo.IsNvrBox = idMinor.equals("MT7628");
            oo.IsHybrid = (pname.indexOf("HYBRID") != -1);
            oo.IsHybridGoNvrRtspPath = oo.IsHybrid && (rtsp_Path.equals("live/video"));
            oo.MAC = macStr;

            boolean isdepDvr = false;
            boolean isMultiChIndep = false;
            if(((shortName.equals("") == false) && ((shortName.indexOf("V_full_Indep") != -1) || (shortName.indexOf("V_Indep") != -1))))
            {
                isMultiChIndep = true;
            }

            // The 4CH multistream path needs both a V_Multistream token and one of the Indep
            // tokens. Otherwise the 793-device check alone decides Is4CH.
            if(((shortName.equals("") == false) && (shortName.indexOf("V_Multistream") != -1) && isMultiChIndep))//dig 4CH card
            {
                oo.Is4CH = true;
                oo.IsMultistreamIndep = true;
                isdepDvr = false;
            }
            else
            {
                isdepDvr = PelmetraLib.isDvr793Device(idMinor);
                oo.Is4CH = isdepDvr;
            }

            // DvrNetIndep is read from the object as it stands, and any value except "false"
            // counts as independent.
            oo.IsIndep = oo.IsNVR || isdepDvr || (oo.IsMultistreamIndep && (oo.DvrNetIndep.equals("false") == false));
            oo.IsOldDvrChIndep = isMultiChIndep && PelmetraLib.isOldDvrChIndep(idMinor);
            oo.IsDVR_Solo = PelmetraLib.isDvrSolo(idMinor);
            oo.IsOldMpeg4Dvr = PelmetraLib.isOldMpeg4Dvr(pname, idMinor);
            // Old MPEG4 DVRs override the format, both channel counts and IsDVR, whatever was
            // parsed above.
            if(oo.IsOldMpeg4Dvr)
            {
                oo.VideoFormat = "mpeg4";
                oo.VideoChNum = PelmetraLib.getOldDvrCH(idMinor);
                oo.AudioChNum = PelmetraLib.getOldDvrAudioCH(idMinor);
                oo.IsDVR = true;
            }

            // This parse has no local catch. A DownloadMethod that is not a number throws to the
            // outer catch and skips every assignment after it.
            oo.DownloadMethod = Integer.parseInt(PelmetraLib.getCgiValWithDefault(cgi, "DownloadMethod=", "0"));
            oo.IsSupportRecordPath = PelmetraLib.getCgiValWithDefault(cgi, "RecordPathSupport=", "").equals("YES");
            oo.IsSupportFrameRateControl = (PelmetraLib.getCgiVal(cgi, "SupportRateControlChange=").equals("YES"));
            oo.IsSupportAlarmOutControl = (PelmetraLib.getCgiVal(cgi, "AlarmOutControl=").equals("YES"));
            oo.IsSupportAudioMute = (PelmetraLib.getCgiVal(cgi, "AudioMuteSupport=").equals("YES"));
            oo.IsSupportRtspPlayback = PelmetraLib.getCgiVal(cgi, "RTSP-Path-Playback=").equals("playback/video");

            oo.IsSupportNvrStream = (PelmetraLib.getCgiVal(cgi, "DefaultMultiStream=").equals("") == false);
            oo.Resolution_Independent =  (oo.IsNVR == false) && (oo.GuestFlag == false) && properties_Option.indexOf("Resolution_Independent") != -1;
            String MobileDownloadEvent = PelmetraLib.getCgiVal(cgi, "Mobile-DownloadEvent=");
            // MobileEventBtns is only replaced when the value is non-empty, so an existing value
            // survives a missing key.
            if (MobileDownloadEvent != null && !MobileDownloadEvent.equals(""))
            {
                oo.MobileEventBtns = MobileDownloadEvent;
            }
            // Only "Direct" enables the new push method. The default "Redirect" and any other text
            // disable it.
            oo.NewPushMethod = PelmetraLib.getCgiValWithDefault(cgi, "PushVideo-Method=", "Redirect").equals("Direct");

            if(PelmetraLib.isDvrDepDevice(idMinor))
            {
                oo.IsSupportQualityOfPriority = true;
            }
            // ShortName is a comma list compared token by token in lowercase. For example,
            // "V_Multistream,V_Dep_OSD" sets both flags and enables quality priority. Nothing in
            // this method sets that flag back to false.
            if(shortName.equals("") == false)
            {
                String[] splitStr= shortName.toLowerCase(Locale.getDefault()).split(",");
                boolean isMultiStream = false;
                boolean isSubOsdType = false;
                for(int i=0; i<splitStr.length; i++)
                {
                    if(splitStr[i].equals("v_multistream"))
                    {
                        isMultiStream = true;
                    }
                    else if(splitStr[i].equals("v_dep_osd") || splitStr[i].equals("v_dep_no_osd"))
                    {
                        isSubOsdType = true;
                    }
                }

                if(isMultiStream && isSubOsdType)
                {
                    oo.IsSupportQualityOfPriority = true;
                }
            }
            String buildDate = PelmetraLib.getCgiValWithDefault(cgi, "BUILDDATE=", "");
            if(!buildDate.equals("") && (oo.IsNVR || oo.IsDVR))
            {
                // Only the part before the first '-' is kept, so "20200315-1" becomes "20200315".
                // The PTZ CGI flag depends on DateUtils.isDate2Bigger compared with "20190101",
                // and is checked only for NVR or DVR devices.
                buildDate = buildDate.split("-")[0];
                if (DateUtils.isDate2Bigger("20190101", buildDate)) {
                    oo.IsSupportPTZCgi = true;
                }
                oo.BuildDate = buildDate;
            }
            oo.APPProfileMode = PelmetraLib.getCgiValWithDefault(cgi, "APP-Profile-Mode=", "");
            oo.IsSupportAI = PelmetraLib.getCgiValWithDefault(cgi, "AI_SUPPORT=", "").equals("YES");
            oo.AIPbListEventTypes = PelmetraLib.getCgiValWithDefault(cgi, "EVENT_TYPES=", "");
            oo.AIPbListStatistics = PelmetraLib.getCgiValWithDefault(cgi, "STATISTICS=", "");
            // The selected AI events come from the "value" entries of the event and statistics
            // lists. isIVSToStats is true only when a statistics list was sent.
            if(oo.IsSupportAI)
            {
                oo.AIPbListSelectedEvent = PelmetraLib.getAIPbListEvent(oo.AIPbListEventTypes, "value");
                oo.AIPbListSelectedStats = PelmetraLib.getAIPbListEvent(oo.AIPbListStatistics, "value");
                oo.isIVSToStats = !oo.AIPbListStatistics.isEmpty() ;
            }
            // IVS support is decided only for supervisors and power users, in this order: AI, then
            // IP camera, NVR and DVR. If none of these match, the previous value stays.
            if(oo.SuperFlag || oo.PowerUserFlag)
            {
                if(oo.IsSupportAI)
                {
                    String stats = PelmetraLib.getCgiValWithDefault(cgi, "STATISTICS=", "");
                    oo.IsSupportIVS = (stats.contains("INFLOW-PEOPLE_IN") || stats.contains("OUTFLOW-PEOPLE_OUT"));
                }
                else if(oo.IsIPCam)
                {
                    oo.IsSupportIVS = isSupportNewIVS;
                }
                else if(oo.IsNVR)
                {
                    oo.IsSupportIVS = (ispushuuid == false);
                }
                else if(oo.IsDVR)
                {
                    oo.IsSupportIVS = isSupportOldIVS;
                }

            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return oo;
    }

    public static LiveOO PrepareMachineCgiInfo(LiveOO oo, String cgi, String deviceModel)
    {
        try
        {
            // "H.264" in any case becomes "h264". A missing key keeps the format the object
            // already has.
            oo.VideoFormat = PelmetraLib.getCgiValWithDefault(cgi, "Video.Format.Default=", oo.VideoFormat).toLowerCase(Locale.getDefault());
            if(oo.VideoFormat.equals("h.264"))
            {
                oo.VideoFormat = "h264";
            }

            try {
                // A missing or non-numeric input count falls back to 4 video channels and 0 audio
                // channels.
                oo.VideoChNum = Integer.parseInt(PelmetraLib.getCgiValWithDefault(cgi, "Video.Input.Num=", "4"), 10);
            }catch (Exception ex){
                oo.VideoChNum = 4;
            }

            try{
                oo.AudioChNum = Integer.parseInt(PelmetraLib.getCgiValWithDefault(cgi, "Audio.Input.Num=", "0"), 10);
            }catch (Exception ex){
                oo.AudioChNum = 0;
            }

            // A count of zero, whether reported or defaulted, is replaced by the table value for
            // the device model.
            if(oo.AudioChNum == 0)
            {
                oo.AudioChNum = PelmetraLib.getOldDvrAudioCH(deviceModel);
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return oo;
    }

    public static LiveOO PrepareCapabilityCgiInfo(LiveOO oo, String cgi)
    {
        try
        {
            String Device = PelmetraLib.getCgiVal(cgi, "Device=");
            String DeviceName = PelmetraLib.getCgiVal(cgi, "DeviceName=");
            String CapPTZ = PelmetraLib.getCgiVal(cgi, "Capability.PTZ=");
            String CapFunction = PelmetraLib.getCgiVal(cgi, "Capability.Function=");
            String capMobileAdvance = PelmetraLib.getCgiVal(cgi, "Capability.Mobile.Advance=");
            String capVideoMobileFormat = PelmetraLib.getCgiVal(cgi, "Capability.Video.MobileFormat=");
            String capVideoThermal = PelmetraLib.getCgiVal(cgi, "Capability.Video.Thermal=");
            String mobileResolution = PelmetraLib.getCgiVal(cgi, "MobileResolution=");

            {
                // Device is compared ignoring case. An unknown value leaves IsDVR as set by the
                // login step.
                if (Device.toLowerCase(Locale.getDefault()).equals("ipcam"))
                {
                    oo.IsDVR = false;
                }
                else if (Device.toLowerCase(Locale.getDefault()).equals("dvr") || Device.toLowerCase(Locale.getDefault()).equals("nvr"))
                {
                    oo.IsDVR = true;
                }
                else if (Device.toLowerCase(Locale.getDefault()).equals("video server"))
                {
                    oo.IsDVR = false;
                }
            }

            // This match is case-sensitive, on "IPCAM" in either field. Marking the device an IP
            // camera also clears IsIndep.
            if ((Device.indexOf("IPCAM") != -1) || (DeviceName.indexOf("IPCAM") != -1))
            {
                oo.IsIPCam = true;
                oo.IsIndep = false;
            }
            else
            {
                oo.IsIPCam = false;
            }

            oo.IsVideoServer = Device.equals("VIDEO SERVER");

            // PTZ needs any Capability.PTZ value and a DeviceName that does not contain "FIXED".
            oo.IsCamPTZ = ((CapPTZ.equals("") == false) && (DeviceName.indexOf("FIXED") == -1));
            oo.IsIpcamProfile = CapFunction.indexOf("Profile") != -1;
            oo.IsIpcamResolutionIndependent = CapFunction.indexOf("ResolutionIndependent") != -1;
            oo.IsMobileAdvance = capMobileAdvance.equals("YES") && oo.SuperFlag;
            oo.IsMobileFormat = capVideoMobileFormat.equals("") == false;
            oo.IsIpcamThermal = oo.IsIPCam && capVideoThermal.equals("Profile5");

            if (!mobileResolution.equals(""))
            {
                // Entries take the form resolution/format. The first entry whose resolution equals
                // HighResolution or SubStreamResolution sets VideoFormat. For example,
                // "VGA/H264,QVGA/MPEG4" with HighResolution "QVGA" gives "mpeg4".
                String[] rsoSplits = mobileResolution.split(",");
                for (int i = 0; i < rsoSplits.length; i++)
                {
                    String[] rsoinfo = rsoSplits[i].split("/");
                    if (rsoinfo[0].equals(oo.HighResolution) || rsoinfo[0].equals(oo.SubStreamResolution))
                    {
                        oo.VideoFormat = rsoinfo[1].toLowerCase(Locale.getDefault());
                        break;
                    }
                }
                oo.IsDvrMobileResolution = oo.IsDVR;
            }
            // "VGA/" also matches inside "QVGA/", so any QVGA entry sets this flag.
            oo.SepMobileResolutionFlag = mobileResolution.indexOf("VGA/") != -1;
            if(oo.SepMobileResolutionFlag)
            {
                oo.QVGA_VideoFormat = (mobileResolution.indexOf("QVGA/MPEG4") != -1) ? "mpeg4" : "h264";
                // The leading comma stops "QVGA/MPEG4" from matching. As a result, a VGA entry is
                // only seen as MPEG4 when it is not first in the list.
                oo.VGA_VideoFormat = (mobileResolution.indexOf(",VGA/MPEG4") != -1) ? "mpeg4" : "h264";
            }

            // IsNVR and IsHybrid come from the login step, so the audio channel lists are read
            // only after it has run.
            if(oo.IsNVR || oo.IsHybrid)
            {
                oo.AudioOutChannelList = PelmetraLib.getCgiValWithDefault(cgi, "Capability.Audio.Output.ChannelList=", "");
                oo.AudioInChannelList = PelmetraLib.getCgiValWithDefault(cgi, "Capability.Audio.Input.ChannelList=", "");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return oo;
    }
}
