package push.lite.pelmetra.com;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;
import java.util.Locale;

// PTZ command string building, RTSP and snapshot URL helpers, toast and dialog helpers,
// and permission checks.
public class PelmetraLib implements TypeDefine, TypeDefineAVC {

	private static boolean DEBUG;
	private static int LogCnt;

	private static final int[][] PTZ_SAMSUNG_T_COM;

	private static final int[][] PTZ_SAMSUNG_E_COM;
	
	private static final int[][] PTZ_PELCO_P_COM;
	
	private static final int[][] PTZ_PELCO_D_COM;
	
	public static String pref_turbo_step = "5";
	public static LiveOO mLiveOO;

	public static int getRtspServerId(LiveOO liveOO)
	{
		int rtspServerId = 97;
		if(liveOO.IsNVR || liveOO.IsHybrid)
		{
			rtspServerId = 98;
		}
		else if(liveOO.isPelmetraLiteIPCFlag)
			rtspServerId = 65533;
		return rtspServerId;
	}

	public static String getRtspUrl(LiveOO liveOO,boolean bAudio,boolean isForFirstPELMETRALive){
		String url = "rtsp://" + liveOO.URI + "/live/";
		boolean bMultiLogin = liveOO.DvrNetIndep.equals("true")? true:false;
		bMultiLogin = bMultiLogin || liveOO.IsSupportMultiLogin;
		if(liveOO.IsSupportQualityOfPriority && liveOO.IsHybridGoNvrRtspPath && !bMultiLogin){
			url += bAudio?"video_audio/ch0_ch" + liveOO.DefaultAudioCH:"video";
		}else if(!liveOO.IsNVR && (!liveOO.IsHybridGoNvrRtspPath || !bMultiLogin)){
			if(liveOO.IsIpcamProfile){
				url += bAudio?"video_audio":"video";
				url += "/profile" + liveOO.IpcamProfileUse; 
			}else if(liveOO.IsIpcamResolutionIndependent){
				url += bAudio?"h264_ulaw":"h264"; 
				if(liveOO.HighResolution.equals("false")==false)
					url += "/" + liveOO.HighResolution;
			}else if(liveOO.IsDvrMobileResolution){
				url += bAudio?liveOO.VideoFormat+"_ulaw":liveOO.VideoFormat;
				if (liveOO.SubStreamResolution.equalsIgnoreCase("CIF"))
					url += "_cif";
			}else if( liveOO.isPelmetraLiteIPCFlag){
				url = "rtsp://" + liveOO.IP + ":" + liveOO.liteipc.VideoPort +"/";	
				if (isForFirstPELMETRALive)
					url += liveOO.liteipc.Resolution.equals("high")?"stream0":"stream1";
				else
					url += "stream1";
				
			}else{
				url += bAudio?liveOO.VideoFormat+"_ulaw":liveOO.VideoFormat;
				if(liveOO.IsOldMpeg4Dvr==false){
					String VideoRes = liveOO.HighResolution;
					if(liveOO.SepMobileResolutionFlag){
						if(VideoRes.equals("true") || VideoRes.equals("VGA")) {
							liveOO.VideoFormat = liveOO.VGA_VideoFormat;
							url = "rtsp://" + liveOO.URI + "/live/" + liveOO.VGA_VideoFormat;
							if(bAudio) url += "_ulaw";
							url += "_mobile";
						}else if(VideoRes.equals("false") || VideoRes.equals("QVGA")) {
							liveOO.VideoFormat = liveOO.QVGA_VideoFormat;
							url = "rtsp://" + liveOO.URI + "/live/" + liveOO.QVGA_VideoFormat;
							if(bAudio) url += "_ulaw";
							url += "_mobile_qvga";
						}else{
							liveOO.VideoFormat = "h264";
							url = "rtsp://" + liveOO.URI + "/live/" + "h264";
							if(bAudio) url += "_ulaw";							
						}
					}else{
						if(liveOO.IsMobileFormat){
							if(VideoRes.equals("false") || VideoRes.equals("QVGA")|| VideoRes.equals("CIF"))
								url += liveOO.IsIPCam?"_mobile":"";
							else
								url += "/" + VideoRes;
						}
						if(liveOO.IsIndep)
							url += "/ch1";
					}
				}
			}
		}else{		
			if(isForFirstPELMETRALive &&(bAudio&&liveOO.DefaultAudioCH != 0)&&(liveOO.DefaultAudioCH <= liveOO.AudioChNum))
				url += "video_audio/ch1_ch" + liveOO.DefaultAudioCH;
			else{
				url += bAudio?"video_audio/ch1_ch1":"video/ch1";
			}
			if(liveOO.IsMobileFormat){
				if(liveOO.SubStreamResolution.equals("Sub")) url += "/mobile";
			}
		}
		return url;
	}

	public static String getSnapshotParam(LiveOO liveOO, int channel)
	{
		// Hybrid devices flag which channels are served by the NVR side
		boolean isNvrChannel = liveOO.IsHybrid && liveOO.IsNvrCh != null && liveOO.IsNvrCh.length >= channel
				&& channel > 0 && liveOO.IsNvrCh[channel - 1];
		if(!liveOO.IsNVR && !isNvrChannel)
		{
			if(liveOO.IsDVR)
				return "&channel=" + channel;
			return "&profile=3&resolution=CIF";
		}
		return "&profile=3&resolution=CIF&operate=redirect&nvr_channel=" + channel;
	}

	public static String getSnapshotUrl(LiveOO liveOO, int channel, String host)
	{
		return "http://" + host + "/cgi-bin/guest/Video.cgi?media=JPEG" + getSnapshotParam(liveOO, channel);
	}

	public static String getNvrRedirectPath(LiveOO liveOO, int channel)
	{
		String path = "&operate=redirect&nvr_channel=" + channel + "&video_path=direct";
		if(!liveOO.IsNVR && !liveOO.IsGoNvr)
			return path;
		if(liveOO.IsIpcamProfile)
			path += "&profile=" + liveOO.IpcamProfileUse;
		if(liveOO.IsNVR)
		{
			if(liveOO.HighResolution.equals("Live"))
				path += "&video_source=live";
			else if(liveOO.HighResolution.equals("Record"))
				path += "&video_source=record";
			else if(!liveOO.SubStreamResolution.equals("Live"))
				path += "&video_source=mobile";
		}
		return path;
	}

	public static String getVideoSource(LiveOO liveOO)
	{
		String source = "";
		if(liveOO.IsGoNvr || liveOO.IsSupportNvrStream)
		{
			if(liveOO.HighResolution.equals("Sub"))
				source = "&video_source=MOBILE";
			else if(liveOO.HighResolution.equals("Live"))
				source = "&video_source=PC";
			else if(liveOO.HighResolution.equals("Record"))
				source = "&video_source=RECORD";
		}
		else if(liveOO.IsDVR_RecordStream)
		{
			source = "&video_source=RECORD";
		}
		return source;
	}

	public static String getVideoSourceMultiCut(LiveOO liveOO)
	{
		if(liveOO.SubStreamResolution.equals("Live"))
			return "&video_source=PC";
		if(liveOO.SubStreamResolution.equals("Sub") || (!liveOO.IsNVR && liveOO.IsDVR_RecordStream))
			return "&video_source=MOBILE";
		return "";
	}

	public static String getPtzCmdStr(int cmd, int speed,String cmd_type)
	{
		String tmp = "";
		String destr = "";
		String turbo = (pref_turbo_step.equals("10")) ? "0A" : "0" + pref_turbo_step;
		// these two commands always use the slowest turbo step
		if(cmd == 4 || cmd == 29)
			turbo = "01";
		if( cmd_type==null ) cmd_type = "NORMAL";

		if(cmd_type.equals("P-D")){
			tmp = "07 FF ";	destr = "32";
			int[] acom = PTZ_PELCO_D_COM[cmd];
			int all = 0x0;
			all += speed;	all += acom[0];	all += acom[1];	all += acom[2];	all += acom[3];			
			tmp += getHexFF(speed) + " ";
			tmp += getHexFF(acom[0]) + " " + getHexFF(acom[1]) + " " + getHexFF(acom[2]) + " " + getHexFF(acom[3]) + " ";
			tmp += getHexFF(all)+ " " + turbo;					
			tmp += " ";	tmp += destr;
		}
		else if(cmd_type.equals("P-P")){
			tmp = "08 A0 ";	destr = "32";
			int[] acom = PTZ_PELCO_P_COM[cmd];
			int all = speed ^ 0xA0 ^ acom[0] ^ acom[1] ^ acom[2] ^ acom[3] ^ 0xAF;
			tmp += getHexFF(speed) + " ";
			tmp += getHexFF(acom[0]) + " " + getHexFF(acom[1]) + " " + getHexFF(acom[2]) + " " + getHexFF(acom[3]) + " ";
			tmp += "AF ";
			tmp += getHexFF(all)+ " " + turbo;
			tmp += " ";	tmp += destr;
		}else if(cmd_type.equals("S-T")){
			tmp = "A0 ";
			int[] acom = PTZ_SAMSUNG_T_COM[cmd];
			int all =  speed + acom[0] + acom[1]  + acom[2] + acom[3] + acom[4]+ acom[5]  ;
			tmp += getHexFF(speed) + " ";
			tmp += getHexFF(0x0) + " ";
			tmp += getHexFF(acom[0]) + " " + getHexFF(acom[1]) + " " + getHexFF(acom[2]) + " " + getHexFF(acom[3]) + " ";
			tmp += getHexFF(acom[4]) + " " ;

			tmp += getHexFF(acom[5]) + " " + getHexFF(acom[6]) + " ";
			tmp += getHexFF( ~(all & 0xFF) & 0xFF);
		}
		else if(cmd_type.equals("S-E")){
			tmp = "A0 ";
			int[] acom = PTZ_SAMSUNG_E_COM[cmd];
			int all =  speed + acom[0] + acom[1]  + acom[2] + acom[3] + acom[4];
			tmp += getHexFF(0x0) + " ";
			tmp += getHexFF(speed) + " ";
			tmp += getHexFF(acom[0]) + " " + getHexFF(acom[1]) + " " + getHexFF(acom[2]) + " " + getHexFF(acom[3]) + " ";
			tmp += getHexFF(acom[4]) + " " ;
			tmp += getHexFF( ~(all & 0xFF) & 0xFF);
		}else if(cmd_type.equals("TVI")){				
			int[] acom = PTZ_CONTROL_COM[cmd];		
			tmp = "07 D0 "+ getHexFF(speed) + " "; destr = "23";
			tmp += "55 ";
			tmp += "4A ";
			tmp += getHexFF(acom[2])	+ " ";				
			tmp += "FF ";
			tmp += "FF ";						
			tmp += "00 ";
			tmp += destr;
		}
		else {
			tmp = "07 D0 ";	destr = "32";			
			int[] acom = PTZ_CONTROL_COM[cmd];
			int all = 0xD0 + speed + acom[0] + acom[1] + acom[2] + acom[3];
			tmp += getHexFF(speed) + " ";
			tmp += getHexFF(acom[0]) + " " + getHexFF(acom[1]) + " " + getHexFF(acom[2]) + " " + getHexFF(acom[3]) + " ";
			tmp += getHexFF(all) + " " + turbo;
			tmp += " ";	tmp += destr;
		}
		return tmp.replace(" ", "%20");
	}
	
	public static String getShutterCmdStr(int cmd)  {
		String tmp = "07 D0 01 55 4C D2";
		tmp +=  " "+ getHexFF(cmd)+ " "+ getHexFF(cmd + 577) +" 1 32";		
		return tmp.replace(" ", "%20");
	}
	public static String getIriCmdStr(int cmd)  {
		String tmp = "07 D0 01 55 4C D3";
		tmp +=  " "+ getHexFF(cmd)+ " "+ getHexFF(cmd + 577) +" 1 32";		
		return tmp.replace(" ", "%20");
	}
	public static String getLedCmdStr(int cmd)  {
		String tmp = "07 D0 01 55 4C CF";
		tmp +=  " "+ getHexFF(cmd)+ " "+ getHexFF(cmd + 577) +" 1 32";		
		return tmp.replace(" ", "%20");
	}

	public static String getDvrPtzHotPointStr(int x, int y, int cx, int cy, int ch)  {
		int cellX = cx/16;	int cellY = cy/12;
		if(cellX<=0) cellX = 1;	if(cellY<=0) cellY=1;
		x /= cellX; y /= cellY;
		int cellIndex = (x&0x0F) + ((y&0x0F)<<4);
		String tmp = "07 D0 " + getHexFF(ch)+ " 3C 52 " + getHexFF(cellIndex) + " FF ";
		int all = 0xD0 + ch + 0x3C + 0x52 + cellIndex + 0xFF;
		tmp += getHexFF(all) + " 01 32 ";
		return tmp.replace(" ", "%20");
	}

	public static String getHexFF(int value) {
		String aValue = Integer.toString(value&0xFF, 16).toUpperCase(Locale.getDefault());
		return aValue.length()<2 ? "0"+aValue : aValue;
	}

	public static byte[] getByteFF(String value)
	{
		int length = value.length();
		byte[] abyte = new byte[length/2];
		for(int i=0; i<length; i+=2) {
			abyte[i/2] = (byte) ((Character.digit(value.charAt(i), 16) << 4) + Character.digit(value.charAt(i+1), 16));
		}
		return abyte;
	}

	public static final boolean isValidEmail(CharSequence target) {
		return (!TextUtils.isEmpty(target)) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	public static boolean CheckInputInvalid(String susername)
	{
		boolean bInvalid = false;
		if(susername.equals("")){
			bInvalid = true;
		}else if(susername.indexOf("###ORSON###") >= 0){
			bInvalid = true;
		}else if(susername.indexOf("@@@ORSON@@@") >= 0){
			bInvalid = true;
		}else if(susername.indexOf("%%%ORSON%%%") >= 0){
			bInvalid = true;
		}
		return bInvalid;
	}

	/* Show Memory used size */
	public static void getUsedMemory(Context mContext, String strDesc) {
		try {
			if(!DEBUG && LogCnt !=5) return;
			String tmp = strDesc + "Memory used: " + (int) (Debug.getNativeHeapAllocatedSize() / 1048576L) + "MB";
			toastShow(mContext,tmp, Toast.LENGTH_SHORT );
			Log.v("MMM", tmp);
		} catch (Exception e) {

		}
	}

	public static void showToast(Context context, String message) {
		if(context == null) return;
		try {
			toastShow(context, message, Toast.LENGTH_SHORT );
		} catch (Exception e) {

		}
	}

	public static void showToast(Context context, int resId) {
		if(context == null) return;
		try {
			toastShow(context, context.getString(resId), Toast.LENGTH_SHORT );
		} catch (Exception e) {

		}
	}

	public static void showToast(Context context, String message, LiveOO liveOO) {
		if(context == null) return;
		try {
			if(liveOO!=null) {
				message +="\n" + liveOO.Title;
				message +="\n(" + (liveOO.URI.indexOf("127.0.0.1")==-1?liveOO.URI:liveOO.Title) + ")";
			}
			toastShow(context, message, Toast.LENGTH_LONG );
		} catch (Exception e) {

		}
	}
	
	public static void showToast(Context context, int resId, LiveOO liveOO) {
		if(context == null) return;
		try {
			showToast(context, context.getString(resId), liveOO);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showUnknowToast(Context context){
		if(context == null) return;
		try {
			toastShow(context, context.getString(R.string.msg_unknown_err), Toast.LENGTH_SHORT );
		} catch (Exception e) {

		}
	}

	public static void showToastHandler(Context context, int resId, int duration, LiveOO liveOO) {
		mLiveOO = liveOO;
		Message msg = new Message();
		msg.what = resId;
		msg.arg1 = duration;
		msg.obj = context;
		myShowToastHandler.sendMessage(msg);
	}

	private static Handler myShowToastHandler;

	public static boolean isErr(Context mContext, String reCGI) {
		boolean mbReConn = false;
		if ( reCGI == null ) {
			mbReConn = true;
			return mbReConn;
		}
		String[] codeArray = reCGI.split("\n");

		if( codeArray.length < 2 ) {
			mbReConn = true;
		}
		else {
			if( !codeArray[0].equals( "0" ) ) {
				if (codeArray[1] != null){
					toastShow(mContext,codeArray[1], Toast.LENGTH_SHORT);
					mbReConn = true;
				}
			}
		}
		return mbReConn;
	}

	public static boolean isErrNoToast(String reCGI) {
		if ( reCGI == null ) {
			return true;
		}
		try {
			String[] codeArray = reCGI.split("\n");
			if( codeArray.length < 2 )
				return true;
			return !(codeArray[0].equals("0") || (codeArray[1] == null)); 
		} catch (Exception e) {
			return true;
		}
	}

	public static boolean isLoginPermissionDenied(Context mContext, String SystemInfo, boolean NeedShowDeniedMsg) {
		boolean Denied = false;
		try {
			String[] InfoArray = SystemInfo.split("\n");
			int iRet = Integer.parseInt( InfoArray[0] );
			if( iRet<0 ) {
				switch( iRet ) {
				case -9:
					if( NeedShowDeniedMsg )
						toastShow( mContext, mContext.getString(R.string.msg_forbidden), Toast.LENGTH_SHORT );
					Denied = true;
					break;
				}
			}
		} catch (Exception e) {
		}
		return Denied;
	}

	public static int getOEMNamePermissionDeniedMsg(String SystemInfo) {
		String OEMName = getCgiVal(SystemInfo, "OEM-Name=").toUpperCase();
		int MsgID = 0;
		try {
			MsgID = OEMName.contains("-U1") ? R.string.msg_UsePelmetraDVRApp : 
				OEMName.contains("-IU") ? R.string.msg_UsePelmetraEX2DVRApp : 
					OEMName.contains("-TN") ? R.string.msg_UseTonnetiViewApp : 
						OEMName.contains("-TWG") ? R.string.msg_UseWGuardApp : 
							OEMName.contains("-SP") ? R.string.msg_UseSampoEX3App : R.string.msg_forbidden;	
		} catch (Exception e) {
		}
		return MsgID;
	}

	public static boolean isOEMNamePermissionDenied(String SystemInfo) {
		String OEMName = getCgiVal(SystemInfo, "OEM-Name=").toUpperCase();
		String NbrOfSources = getCgiValWithDefault(SystemInfo, "Video-NbrOfSources=", "0");
		boolean Denied = false;
		try {			
			if (Integer.parseInt(NbrOfSources, 10) >= 4 && (OEMName != null && OEMName.length() > 0)) {
				if (OEMName.contains("-PENG") || OEMName.contains("-QCT")) {
					Denied = true;
				}
			}
		} catch (Exception e) {
		}
		return Denied;
	}

	public static boolean isPermissionDenied(String SystemInfo) {
		boolean Denied = false;
		try {
			Denied = isLoginPermissionDenied(null, SystemInfo, false) || isOEMNamePermissionDenied(SystemInfo);
			if(DEBUG) Denied = false;
		} catch (Exception e) {
		}
		return Denied;
	}

	public static boolean isOEMModel(LiveOO aLiveOO) {
		boolean isOEM = false;
		try {
			isOEM = (aLiveOO.OemName.contains("-U1") || aLiveOO.OemName.contains("-IU") || aLiveOO.OemName.contains("-TN") || aLiveOO.OemName.contains("-TWG") || aLiveOO.OemName.contains("-SP") || aLiveOO.OemName.contains("-PENG"));
		} catch (Exception e) {
		}
		return isOEM;
	}

	public static void showAlarmDialog( Context contextApp, String title, String msg ) {
		try {
			NewAlertDialogBuilder(contextApp)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){}
			}).show();
		}
		catch(Exception e) {
		}
	}

	public static void showAlarmDialog( Context contextApp, int title, int msg ) {
		try {
			NewAlertDialogBuilder(contextApp)
			.setTitle(title)
			.setMessage(msg)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton){}
			}).show();
		}
		catch(Exception e) {
		}
	}

	public static String getCgiValWithDefaultArr(String contrlcgi, String[] key, String defaultValue){
		String cgiStr = defaultValue;
		try {
			if (contrlcgi != null && key.length >= 1){
				for (int i = 0; i < key.length; i++){
					if (contrlcgi.toString().indexOf(key[i]) != -1){
						int s = contrlcgi.toString().indexOf(key[i])+key[i].length();
						int e = contrlcgi.toString().indexOf("\n", s);
						cgiStr = contrlcgi.toString().substring(s,e);
						return cgiStr;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return cgiStr;
	}

	public static String getEZumTestString(){
		return "";
	}

	public static String getEZumString(String cgi, int ch){
		String cgiStr = "";
		try{
			String check = "Ezum.CH" + ch + ".";
			if (getCgiVal(cgi, check).equals(""))
				return null;
			int s = cgi.indexOf(check);
			cgi = cgi.substring(s, cgi.length());
			String[] ezumArr = cgi.split("\n");
			for (int i = 0; i < ezumArr.length; i++){
				s = ezumArr[i].indexOf(check);
				if (s == 0){
					cgiStr += ezumArr[i] + "\n";
				}
			}
		}catch(Exception e){
			Log.e("GGG", "e="+e.toString());
			e.printStackTrace();
			return null;
		}
		return cgiStr;
	}

	public static boolean getEZumBtn(String cgi, int ch, String check){
		cgi = getCgiVal(cgi, "Ezum.CH"+ch+".items=");
		if (cgi.equals(""))
			return false;
		else{
			String[] cgiArr = cgi.split(",");
			for (String aCgiArr : cgiArr) {
				if (aCgiArr.equalsIgnoreCase(check)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean SetCgiValToggleBtn(String cgi, String str){
		return getCgiVal(cgi, str).equals("ON");
	}

	public static String getCgiValWithDefault(String contrlcgi, String key, String defaultValue){
		String cgiStr = defaultValue;
		try {
			if (contrlcgi != null && contrlcgi.contains(key)){
				int s = contrlcgi.indexOf(key)+key.length();
				int e = contrlcgi.indexOf("\n", s);
				cgiStr = contrlcgi.substring(s,e);
				return cgiStr;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return cgiStr;
	}

	public static int getCgiVal(String contrlcgi, String key, int nDef){
		int cgiStr = 0;
		try{
			cgiStr = Integer.parseInt(getCgiVal(contrlcgi, key));
		}catch(Exception e){
			e.printStackTrace();
			return nDef;
		}
		return cgiStr;
	}

}
