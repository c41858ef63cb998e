/*
 * Caches what the app learned about each device in private shared preferences, keyed by MAC
 * address, so a later login can restore device capabilities without asking the device again.
 * SetCacheInfo turns a LiveOO into one record of fields joined by a field separator, adds a record
 * separator in front of it, and writes the whole list back with that record replaced or appended.
 * It also stores a Gson JSON copy of the object under the MAC. GetCacheInfo splits the list, finds
 * the record by MAC and copies fields back by position, so the write order in SetCacheInfo and the
 * read indices must stay in step. DelCacheInfo rebuilds the list without the MAC's records.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

public class LiveCacheInfo implements TypeDefine {

	/**
	 * Gates log(); while false no debug output is written.
	 */
	private static boolean DEBUG = false;

	//======================================
	// Set Device Cache Info
	//======================================
	static final int I_MAC					=  0;

	static public void SetCacheInfo(Context ct , LiveOO o) {
		try
		{
			// Records without a MAC or IP are never cached, since the MAC is the lookup key.
			if( o!=null && !o.MAC.equals("") && !o.IP.equals("") ) {
                SharedPreferences pref = ct.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
				String sOld = pref.getString("PELMETRA_CACHE_LOGIN_INFO_BY_KELVIN", "");
				String sNew = "";
				// show log
				log("Set Cache Info ["+o.IP+"] "+o.MAC+" >>>>>");

				// entry split
				sNew = o.MAC+"@@@KELVIN@@@";
				// Field positions run 0 MAC, 1 IP, 2 Port, 3 Username, 4 Password, 5 IsCloud, 6
				// IsIndep, and so on up to 47 ProductShortName. GetCacheInfo reads by these
				// numbers, so a new field must go at the end.
				sNew += o.IP+"@@@KELVIN@@@";
				sNew += o.Port+"@@@KELVIN@@@";
				sNew += o.Username+"@@@KELVIN@@@";
				sNew += o.Password+"@@@KELVIN@@@";

				sNew += o.IsCloud+"@@@KELVIN@@@";

				sNew += o.IsIndep+"@@@KELVIN@@@";
				sNew += o.IsNVR+"@@@KELVIN@@@";
				sNew += o.IsDVR+"@@@KELVIN@@@";
				sNew += o.IsHybrid+"@@@KELVIN@@@";
				sNew += o.IsDVR_Solo+"@@@KELVIN@@@";
				sNew += o.IsOldMpeg4Dvr+"@@@KELVIN@@@";
				sNew += o.IsVideoServer+"@@@KELVIN@@@";
				sNew += o.IsIPCam+"@@@KELVIN@@@";
				sNew += o.IsCamPTZ+"@@@KELVIN@@@";

				sNew += o.IsIpcamProfile+"@@@KELVIN@@@";

				sNew += o.IsIpcamResolutionIndependent+"@@@KELVIN@@@";
				sNew += o.IsMobileAdvance+"@@@KELVIN@@@";
				sNew += o.IsMobileFormat+"@@@KELVIN@@@";
				sNew += o.IsDvrMobileResolution+"@@@KELVIN@@@";

				sNew += o.VideoChNum+"@@@KELVIN@@@";
				sNew += o.AudioChNum+"@@@KELVIN@@@";

				sNew += o.GuestFlag+"@@@KELVIN@@@";
				sNew += o.SuperFlag+"@@@KELVIN@@@";
				sNew += o.SepMobileResolutionFlag+"@@@KELVIN@@@";

				// Position 25 is written but GetCacheInfo skips it, reading 24 and then 26.
				sNew += o.SubStreamResolution+"@@@KELVIN@@@";
				sNew += o.VideoFormat+"@@@KELVIN@@@";
				sNew += o.VGA_VideoFormat+"@@@KELVIN@@@";
				sNew += o.QVGA_VideoFormat+"@@@KELVIN@@@";
				sNew += o.NewPushMethod+"@@@KELVIN@@@";

				sNew += o.IsSupportIVS+"@@@KELVIN@@@";
				sNew += o.IsSupportPushVideo+"@@@KELVIN@@@";
				sNew += o.IsSupportPushStatus+"@@@KELVIN@@@";
				sNew += o.DownloadMethod+"@@@KELVIN@@@";
				sNew += o.IsSupportRecordPath+"@@@KELVIN@@@";
				sNew += o.IsHybridGoNvrRtspPath+"@@@KELVIN@@@";

				sNew += o.IsSupportFrameRateControl+"@@@KELVIN@@@";
				sNew += o.IsSupportAlarmOutControl+"@@@KELVIN@@@";
				sNew += o.IsSupportRuleEngine+"@@@KELVIN@@@";
				sNew += o.IsSupportAudioMute+"@@@KELVIN@@@";
				sNew += o.IsSupportRtspPlayback+"@@@KELVIN@@@";
				sNew += o.FrameRateControlValue+"@@@KELVIN@@@";

				sNew += o.IsNvrBox+"@@@KELVIN@@@";
				sNew += o.IsIpcamThermal+"@@@KELVIN@@@";
				sNew += o.AudioOutChannelList+"@@@KELVIN@@@";

				// Channel Title
				String sChTitle = "";
				// Titles for channels 1..VideoChNum, each prefixed by '&', so slot 0 is unused.
				// Example: VideoChNum 2 with titles "A" and "B" gives "&A&B". A missing or null
				// title leaves a bare '&' so later positions keep their place.
				if(o.ChannelTitle!=null) {
					for( int i=1 ; i<=o.VideoChNum ; i++) {
						sChTitle += "&";
						if(i<o.ChannelTitle.length&&o.ChannelTitle[i]!=null)
							sChTitle += o.ChannelTitle[i];
					}
				}
				log("Set Cache o.IP="+o.IP+", o.IsIndep="+o.IsIndep+", NVR="+o.IsNVR+"");
				sNew += sChTitle+"@@@KELVIN@@@";

				// o.WebServerID
				sNew += o.WebServerID+"@@@KELVIN@@@";

				// o.ProductShortName
				sNew += o.ProductShortName+"@@@KELVIN@@@";
				//------------------------------------------------------------
				// merge array
				//------------------------------------------------------------
				String s = "";
				boolean b = false;
				// The stored list starts with the record separator, so sA[0] is empty and records
				// begin at index 1. An empty preference splits to a single empty element and skips
				// the loop.
				String[] sA = sOld.split("###KELVIN###");
				if(sA.length>1) {
					// loop all data
					for(int i=1;i<sA.length;i++) {
						// split
						String[] sA2 = sA[i].split("@@@KELVIN@@@");
						// have this mac !!
						if(o.MAC.equals(sA2[I_MAC])) {
							// Every record with this MAC is replaced, so repeated MACs collapse to
							// the new data, all at their old positions.
							s += "###KELVIN###" + sNew;
							b = true;
						}
						else {
							s += "###KELVIN###" + sA[i];
						}
					}
				}
				// No record matched, so the device is added at the end of the list.
				if(b==false) {
					// no match , add new entry
					s += "###KELVIN###" + sNew;
				}

				// save !!
				pref.edit().putString("PELMETRA_CACHE_LOGIN_INFO_BY_KELVIN", s).commit();

				// Save !!
				String myString = new Gson().toJson(o);
				// A second store keyed by MAC holds the full object as JSON. DelCacheInfo does not
				// remove it.
				SharedPreferences.Editor editor = ct.getSharedPreferences("EAGLEEYES_CACHE_LOGIN_INFO", Context.MODE_PRIVATE).edit();
				editor.putString(o.MAC, myString).commit();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	} // SetCacheInfo()


	//======================================
	// Get Device Cache Info
	//======================================
	static public LiveOO GetCacheInfo(Context ct , LiveOO oo , boolean chkUserPass) {
		try
		{
			// Fields are filled into the object returned by PelmetraLib.getLiveOO_clone(oo) rather
			// than into oo itself.
			LiveOO o = PelmetraLib.getLiveOO_clone(oo);
			String s = "";
			if(o!=null&&!o.MAC.equals("")&&!o.IP.equals("")) {
                SharedPreferences pref = ct.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
				String sOld = pref.getString("PELMETRA_CACHE_LOGIN_INFO_BY_KELVIN", "");
				log("Get Cache Info ["+o.IP+"] MAC="+o.MAC);
				String[] sA = sOld.split("###KELVIN###");
				if(sA.length>1 ) {
					// loop all data
					for(int i=1;i<sA.length;i++) {
						// split
						s = sA[i];

						// check data format !! (empty fields get a blank so split keeps them)
						while(s.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0)
							s = s.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");

						String[] sA2 = s.split("@@@KELVIN@@@");
						for(int ii=0; ii<sA2.length; ii++) {
							// Trimming turns the filler blanks back into empty strings.
							sA2[ii] = sA2[ii].trim();
						}

						// have this mac !!
						if(o.MAC.equals(sA2[I_MAC])) {
							log("match!!! iscloud="+o.IsCloud+", NATT_EN="+o.NATT_EN);
							// check user pass !!
							if(chkUserPass==true&&(!sA2[3].equals(o.Username) || !sA2[4].equals(o.Password))) {
								log("But!! device info not match! UserPass:'"+o.Username+"/***' <-> '"+sA2[3]+"/***'");
								// User/Pass not match : same IP & Port gives no cache
								if(o.IP.equals(sA2[1])&&o.Port.equals(sA2[2]))
									return null;
								else
								{
									// get new data !!
									o.IsNVR = sA2[7].equals("true");
									o.IsDVR = sA2[8].equals("true");
									o.VideoChNum = Integer.parseInt(sA2[20]);
									o.AudioOutChannelList = sA2[44];
									o.DeviceTypeImage = GetDeviceTypeImage(o);
									// A non-empty per-device name stored by PelmetraLib replaces
									// the built-in type name, unless it equals the default value
									// checked here.
									String sTmp = PelmetraLib.GetDeviceExtraDataPref(ct, 7, o, "");
									if(sTmp.equals("")||sTmp.equals("PELMETRA-LITE"))
										o.DeviceTypeName = GetDeviceTypeName(o);
									else
										o.DeviceTypeName = sTmp;

									return o;
								}
							}


							// data cache
							o.GotCacheInfo = true;

							// From here every field is read back by its write position. A missing
							// position or a non-numeric count throws, which is caught below and
							// ends in null.
							o.IsIndep = sA2[6].equals("true");
							o.IsNVR = sA2[7].equals("true");
							o.IsDVR = sA2[8].equals("true");
							// get new data !!
							if(o.IsDVR && o.IsCloud && o.co!=null)
								o.IsIndep = !o.co.dvr_net_indep.equals("false");
							// get new data !!
							o.IsHybrid = sA2[9].equals("true");
							o.IsDVR_Solo = sA2[10].equals("true");
							o.IsOldMpeg4Dvr = sA2[11].equals("true");
							o.IsVideoServer = sA2[12].equals("true");
							o.IsIPCam = sA2[13].equals("true");
							o.IsCamPTZ = sA2[14].equals("true");

							o.IsIpcamProfile = sA2[15].equals("true");

							o.IsIpcamResolutionIndependent = sA2[16].equals("true");
							o.IsMobileAdvance = sA2[17].equals("true");
							o.IsMobileFormat = sA2[18].equals("true");
							o.IsDvrMobileResolution = sA2[19].equals("true");

							// get new data !!
							o.VideoChNum = Integer.parseInt(sA2[20]);
							o.AudioChNum = Integer.parseInt(sA2[21]);

							o.GuestFlag = sA2[22].equals("true");
							o.SuperFlag = sA2[23].equals("true");
							o.SepMobileResolutionFlag = sA2[24].equals("true");

							o.VideoFormat = sA2[26];
							o.VGA_VideoFormat = sA2[27];
							o.QVGA_VideoFormat = sA2[28];
							o.NewPushMethod = sA2[29].equals("true");
							o.IsSupportIVS = sA2[30].equals("true");
							o.IsSupportPushVideo = sA2[31].equals("true");
							o.IsSupportPushStatus = sA2[32].equals("true");
							o.DownloadMethod = Integer.parseInt(sA2[33]);
							//get new data !!
							o.IsSupportRecordPath = sA2[34].equals("true");
							o.IsHybridGoNvrRtspPath = sA2[35].equals("true");
							o.IsSupportFrameRateControl = sA2[36].equals("true");
							o.IsSupportAlarmOutControl = sA2[37].equals("true");
							o.IsSupportRuleEngine = sA2[38].equals("true");
							o.IsSupportAudioMute = sA2[39].equals("true");
							o.IsSupportRtspPlayback = sA2[40].equals("true");

							o.FrameRateControlValue = Integer.parseInt(sA2[41]);

							o.IsNvrBox = sA2[42].equals("true");
							o.IsIpcamThermal = sA2[43].equals("true");
							o.AudioOutChannelList = sA2[44];


							// get new data !!
							if(sA2.length>45){
								// Rebuilds the 1-based title array of size VideoChNum+1 from the
								// "&A&B" form. Positions 45 to 47 are read only when present in
								// the record.
								String[] sTitle_A = sA2[45].split("&");
								o.ChannelTitle = new String[o.VideoChNum + 1];
								for( int j=1 ; j<=o.VideoChNum ; j++)
									if(j<sTitle_A.length)
										o.ChannelTitle[j] = sTitle_A[j];
							}
							if(sA2.length>46){
								o.WebServerID = Integer.parseInt(sA2[46]);
							}

							if(sA2.length>47){
								o.ProductShortName = sA2[47];
							}

							// More than 16 video channels marks the device as a super DVR.
							o.IsSuperDvr = o.VideoChNum > 16;

							String sTmp = PelmetraLib.GetDeviceExtraDataPref(ct, 7, o, "");
							if(sTmp.equals("")||sTmp.equals("PELMETRA-LITE"))
								o.DeviceTypeName = GetDeviceTypeName(o);
							else
								o.DeviceTypeName = sTmp;
							o.DeviceTypeImage = GetDeviceTypeImage(o);

							// return data
							LiveOO lv = GetInitChannelArray(o);

							// A one-character Quality is taken as a zero-based profile number, so
							// "0" gives IpcamProfileUse 1.
							if(lv.IsIpcamProfile&&lv.Quality.length()<2)
								lv.IpcamProfileUse = Integer.parseInt(lv.Quality)+1;

							log("--> VideoChNum="+lv.VideoChNum+", IsIPCam="+lv.IsIPCam+", IsDVR="+lv.IsDVR+", IsIndep="+lv.IsIndep+", IsNVR="+lv.IsNVR);

							return lv;
						}
					}
				}
			}
			else
			{
				if(o!=null)
					log("Error! Get Info ["+o.IP+"] MAC="+o.MAC);
				return null;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e("QQQ", "e="+e.toString() );
		}
		// Reached when no record matches or any step above threw.
		log("No match~");
		return null;
	}

	/**
	 * Sizes the per-channel arrays by VideoChNum and indexes them from 0. A count below 1 is
	 * raised to 1, so none of the arrays is empty. The DVR/NVR-only arrays are left untouched for
	 * other device types.
	 */
	private static LiveOO GetInitChannelArray(LiveOO o){
		if(o.VideoChNum < 1) o.VideoChNum = 1;
		o.myPtzPan = new boolean[o.VideoChNum];
		o.myPtzTilt = new boolean[o.VideoChNum];
		o.myPtzZoom = new boolean[o.VideoChNum];
		o.myPtzFocus = new boolean[o.VideoChNum];
		o.myPtzAutoTrack = new boolean[o.VideoChNum];
		o.myPtzPreset = new boolean[o.VideoChNum];
		o.myPtzAutoPan = new boolean[o.VideoChNum];
		o.myPtzSmartZoom = new boolean[o.VideoChNum];
		o.myPtzSmartZoom10 = new boolean[o.VideoChNum];
		o.myPtzIRControl = new boolean[o.VideoChNum];
		o.myPtzIRControlOn = new boolean[o.VideoChNum];
		o.myDvrDCCS = new boolean[o.VideoChNum];
		o.myRecord = new boolean[o.VideoChNum];
		o.myPtzEPTZ = new boolean[o.VideoChNum];
		o.myDvrQuickPtz = new boolean[o.VideoChNum];

		if(o.IsDVR || o.IsNVR)
		{
			o.myDvrDevType = new String[o.VideoChNum];
			o.myDvrPtzFlag = new boolean[o.VideoChNum];
			o.myDvrDeviceId = new int[o.VideoChNum];
			o.myDvrProtocol = new String[o.VideoChNum];
			o.myDvrAlarmOut = new boolean[o.VideoChNum];
		}

		 o.myChannelCap = new LiveCapOO[o.VideoChNum];
		 for(int i=0;i<o.VideoChNum;i++)
		 	o.myChannelCap[i] = new LiveCapOO();

		o.myPtzHotPoint = new boolean[o.VideoChNum];
		return o;
	}

	/**
	 * Checks run in order and the first true flag wins, so a device flagged both NVR and IPCam is
	 * named NVR. A channel count above 1 is appended, so an 8-channel NVR gives "NVR (8 CH)" and a
	 * single-channel dome gives "IPCAM (DOME)".
	 */
	static public String GetDeviceTypeName(LiveOO o) {
		String s = "";
		if(o.IsNVR) s = "NVR ";
		else if(o.IsVideoServer) s = "VIDEO SERVER ";
		else if(o.IsCamPTZ) s = "IPCAM (DOME)";
		else if(o.IsIPCam) s = "IPCAM (FIXED)";
		else if(o.IsOldMpeg4Dvr) s = "MPEG4 DVR ";
		else if(o.isPelmetraLiteIPCFlag) s = "PELMETRA-ITS";
		else  s = "DVR ";

		if(o.VideoChNum>1)
			s += "(" +o.VideoChNum+ " CH)";

		return s;
	}

	/**
	 * Video server is checked before NVR/DVR here, the reverse of GetDeviceTypeName. With no flag
	 * set, the unknown icon is used.
	 */
	static private int GetDeviceTypeImage(LiveOO o) {
		int iRet = R.drawable.type_unknown;
		if(o.IsVideoServer) iRet = R.drawable.type_videoserver;
		else if(o.IsNVR || o.IsDVR) iRet = R.drawable.type_nvr_dvr;
		else if(o.IsCamPTZ) iRet = R.drawable.type_dome;
		else if(o.IsIPCam) iRet = R.drawable.type_ipcam;
 		else if(o.isPelmetraLiteIPCFlag) iRet = R.drawable.type_ipcam;
		return iRet;
	}

	//======================================
	// Delete Device Cache Info
	//======================================
	static public LiveOO DelCacheInfo(Context ct , LiveOO oo) {
		try
		{
			String s = "";
			String[] sA;
            SharedPreferences pref = ct.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
            String sOld = pref.getString("PELMETRA_CACHE_LOGIN_INFO_BY_KELVIN", "");
			log("Delete Cache Info ["+oo.Title+"] MAC:"+oo.MAC);

			// cloud device : keep cache while a local device has the same MAC
			if(oo.IsCloud) {
				// A cloud entry leaves the cache alone while a local device in DeviceList has the
				// same MAC, since both share one cached record.
				for(int i=0;i<DeviceList.oo.length;i++) {
					if(!DeviceList.oo[i].IsCloud&&DeviceList.oo[i].MAC.equals(oo.MAC))
						return null;
				}
			}

			// Keeps every record whose MAC differs. The list is written back only when it held at
			// least one record.
			sA = sOld.split("###KELVIN###");
			if(sA.length>1) {
				// loop all data
				for(int i=1;i<sA.length;i++) {
					// split
					String[] sA2 = sA[i].split("@@@KELVIN@@@");
					if(!oo.MAC.equals(sA2[I_MAC])) {
						s += "###KELVIN###" + sA[i];
					}
				}
				// save !!
				pref.edit().putString("PELMETRA_CACHE_LOGIN_INFO_BY_KELVIN", s).commit();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e("QQQ", "e="+e.toString() );
		}
		// Every path returns null, whether or not anything was removed.
		return null;
	} // DelCacheInfo()


	private static void log(String s) {
		if(DEBUG) Log.d("GGG", s);
	}

}
