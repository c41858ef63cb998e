package push.lite.pelmetra.com;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers plus shared static state (network flags, last status code, cached preferences);
 * none of it is synchronized, and whatever runs last overwrites it.
 */
public class PelmetraLib implements TypeDefine, TypeDefineAVC
{
	private static boolean DEBUG = false;
	private static boolean DEBUG_GRACE = false;
	
	public static boolean isWiFiUsing = false;
	public static boolean isMobileNetworkUsing = false;
	/**
	 * Read by isUseMobileLink_192_168, where 408 (HTTP Request Timeout) is treated as a timeout.
	 */
	public static int iResponseStatusCode = 0;
	
	private static int LogCnt = 0;
	
	
	/* Preference Keys */
	
	public static String pref_cloud_login_status = "";
	public static String pref_cloud_username = "";
	public static String pref_cloud_password = "";
	public static String pref_cloud_nickname = "";
	
	/**
	 * These defaults match the fallbacks in updatePref; change both together.
	 */
	public static String pref_turbo_step = "5";
	public static String pref_stream_cache = "200";
	public static String pref_stream_cache_size = "128";
	public static String pref_sequence_time = "3";
	public static String pref_record_duration = "30";
	public static String pref_sound_tones = "res/raw/pva1.wav";
	public static String pref_sound_duration = "1";
	public static String pref_alarmout_duration = "3";
	public static String pref_playback_duration = "180";
	
	
	private static void SetOnNotifyBarClickToGoPB_New(Context context, Intent it, String ContentTitle, String ContentText, String ContentInfo, String bVibrate, int uiID)
	{
		NotificationManager NM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Request code is always 0, so when the intent matches one already pending,
		// FLAG_UPDATE_CURRENT replaces its extras and older notifications open with the newest
		// ones.
		PendingIntent PI = PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification Noti;
		
		Notification.Builder mBuilder =
		        new Notification.Builder(context);
		mBuilder
			.setContentIntent(PI)
			.setSmallIcon(R.drawable.icon_small)
		    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
		    .setWhen(System.currentTimeMillis())
		    .setContentTitle(ContentTitle)
			.setContentText(ContentText)
			.setContentInfo(ContentInfo);
		Noti = mBuilder.getNotification();
		
		if("".equals(bVibrate) || "true".equals(bVibrate)) // 空字串:會震動，true:會震動，false:不會震動
		{
			// Android vibrate pattern: wait 100 ms, vibrate 200 ms, then a zero-length pause and a
			// zero-length vibration.
			long[] vibrates = {100,200,0,0};
			Noti.vibrate = vibrates;
		}

		// Posting again with the same uiID replaces the shown notification instead of adding one.
		NM.notify(uiID, Noti);
	}
	
	public static boolean isNetworkAvailable(Context ctx) {   
	    ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE); 
	    NetworkInfo wifiInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI); 
	    NetworkInfo mobileInfo = conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE); 
	    // These static flags are a side effect read by isUseMobileLink_192_168, so this method
	    // must run first to refresh them.
	    isWiFiUsing = wifiInfo != null && wifiInfo.isConnected();
	    isMobileNetworkUsing = mobileInfo != null && mobileInfo.isConnected();
	    
	    if(conManager != null)
	    {
	        NetworkInfo[] netinfo = conManager.getAllNetworkInfo();
	        if(netinfo != null)
	        {
		        // Any network type in CONNECTED state counts, not only WiFi or mobile.
		        for(int i=0;i<netinfo.length;i++)
		        {
		            if(netinfo[i].getState()==NetworkInfo.State.CONNECTED)
		            {
		                return true;
		            }
		        }
	        }
	    }
	    return false;
	}
	
	/**
	 * True only with mobile data on, WiFi off, a 192.168.x.x (private LAN) device address, and a
	 * last response of 408.
	 */
	public static boolean isUseMobileLink_192_168(Context ctx, LiveOO live)
	{
		try
		{
			boolean is192_168 = (live.IP.indexOf("192.168.") == 0)?true:false;
			boolean isTimeout = (iResponseStatusCode == 408)?true:false;
			PelmetraLib.LOG(LL.V, "PelmetraLib", "Net Mobile -> " + isMobileNetworkUsing + ", WiFi -> " + isWiFiUsing);
			PelmetraLib.LOG(LL.V, "PelmetraLib", "is192_168 -> " + is192_168 + " index=" + live.IP.indexOf("192.168."));
			PelmetraLib.LOG(LL.V, "PelmetraLib", "isTimeout -> " + isTimeout + ", iResponseStatusCode -> " + PelmetraLib.iResponseStatusCode);
			
			return (isMobileNetworkUsing && !isWiFiUsing && is192_168 && isTimeout);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean isCloudDeviceTitleInvalid(String title)
	{
		// The whole title must be one or more characters with no '&'; an empty title is invalid.
		Pattern p = Pattern.compile("^[^\\&]+$");
		return !p.matcher(title).matches();
	}
	
	public static String filterCloudDeviceTitle(String title)
	{		
		return title.replace("&", "");
	}
	
	public static boolean isFileNameInvalid(String title)
	{
		// Accepts a non-empty name without \ / : * ? " < > | ending in ".xml" in any case;
		// "a.b.xml" passes, ".xml" fails.
		Pattern p = Pattern.compile("^[^\\\\/\\:\\*\\?\"\\<\\>\\|]+\\.[xX][mM][lL]$");
		return !p.matcher(title).matches();
	}
	
	public static String MyURLEncoder(String uri)
	{
		// Newlines are dropped first. '%' is never encoded, so existing %XX sequences pass through
		// unchanged, and no replacement adds a character a later one would touch.
		return uri.replace("\n", "")
				.replace(",", "%2C")
				.replace("#", "%23")
				.replace("?", "%3F")
				.replace("^", "%5E")
				.replace("!", "%21")
				.replace("\"", "%22")
				.replace("$", "%24")
				.replace("'", "%27")
				.replace(" ", "%20");
	}
	
	public static String URLEncoder(String uri)
	{
		String location = uri;
		try
		{
			// Spaces become '+' here, not "%20" as in MyURLEncoder. If encoding fails, the input
			// is returned unchanged.
			location = java.net.URLEncoder.encode(uri, "utf-8");
		}
		catch(UnsupportedEncodingException e){}
		return location;
	}
	
	public static boolean isNormalInputInvalid(String title)
	{
		// Unlike the other checks, null or empty input counts as valid.
		if(title != null&&!title.equals(""))
		{
			Pattern p = Pattern.compile("^[^\\&\\=]+$");
			return !p.matcher(title).matches();
		}
		else
		{
			return false;
		}
	}
	
	public static boolean isRuleEditInvalid(String title)
	{
		Pattern p = Pattern.compile("^[^\\&\\;]+$");
		return !p.matcher(title).matches();
	}
	
	public static boolean isRuleNameInvalid(String title)
	{
		Pattern p = Pattern.compile("^[^\\&\\;\\<\\>]+$");
		return !p.matcher(title).matches();
	}
	
	public static boolean isUserNameInvalid(String title)
	{
		// Only letters, digits and ~!@#$%^[]?*-+=();:/_\,. are allowed; spaces, '&', '<', '>' and
		// quotes are not.
		Pattern p = Pattern.compile("^[a-zA-Z0-9~!@#$%^\\[\\]?*\\-+=();:\\/_\\\\,.]+$");
		return !p.matcher(title).matches();
	}
	
	public static boolean isRegexInvalid(String title, String regex)
	{
		Pattern p = Pattern.compile(regex);
		return !p.matcher(title).matches();
	}
	
	public static String filterUserNameRule(String title)
	{		
		return title.replace("&", "").replace("<", "").replace(">", "");
	}
	
	public static boolean isIPRuleInvalid(String IP_rule)
	{
		// matches() covers the whole string, so trailing text fails. Each octet is 0–255, and
		// leading zeros such as "010" are accepted.
		String regex = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
		Pattern p = Pattern.compile(regex);
		return !p.matcher(IP_rule).matches();
	}
	
	public static String GetIPAddressFromHostname(String hostname)
	{
	    byte[] addrs;
	    String result = "";
	    try{
	        addrs = InetAddress.getByName(hostname).getAddress();
	        for (int i = 0; i < addrs.length; i++) {
	            if (i > 0) {
	                result += ".";
	            }
	            // The mask turns the signed byte into 0–255, e.g. byte -64 becomes 192. An IPv6
	            // result gives 16 dotted parts.
	            result += (short)(addrs[i] & 0xff);
	        }

	    }catch (UnknownHostException e) {
	        Log.e("QQ", "Host not found: " + e.getMessage());
	        // An unknown host is returned unchanged.
	        return hostname;
	    }
	    return result;
	}

	public static boolean isUuidFormat(String IP_rule)
	{
		// A '-' after position 0 and no '.' at all counts as a UUID.
		return IP_rule != null && IP_rule.indexOf("-") > 0 && IP_rule.indexOf(".") < 0;
	}

	public static boolean isIPAddressInvalid(LiveOO liveOO, String IP_rule)
	{
		if(liveOO.IsQRCode)
		{
			// Devices added by QR code must carry a UUID, not an address.
			return !isUuidFormat(IP_rule);
		}
		else
		{
			// At least one dot is required, so single-label names like "localhost" are invalid.
			String regexdn = "^[a-zA-Z0-9_-]+([\\.][a-zA-Z0-9_-]+)+$";
			String regexip = "\\b(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\b";
			
			Pattern pdn = Pattern.compile(regexdn);
			Pattern pip = Pattern.compile(regexip);
			
			Matcher matcher_dn = pdn.matcher(IP_rule);
			Matcher matcher_ip = pip.matcher(IP_rule);
			
			boolean isdn = matcher_dn.matches();
			boolean isip = matcher_ip.matches();
			
			if(isdn)
			{
				// a domain name with any non-numeric label is accepted
				String a[] = IP_rule.split("\\.");
				for(int i = 0;i < a.length;i++)
				{
					if(!isNumber(a[i]))
					{
						return false;
					}
				}
				if(isip)
				{
					return false;
				}
				
			}
		}
		return true;
	}
	
	// WiFi SSID
	public static boolean isSsidInvalid(String inp)
	{
		Pattern p = Pattern.compile("^[a-zA-Z0-9_-]+$");
		return !p.matcher(inp).matches();
	}
	
	// WiFi Password
	public static boolean isPasswordInvalid(String inp)
	{
		Pattern p = Pattern.compile("^[a-zA-Z0-9]+$");
		return !p.matcher(inp).matches();
	}
	
	public static boolean isPlateInvalid(String inp)
	{
		Pattern p = Pattern.compile("^[a-zA-Z0-9]+$");
		return !p.matcher(inp).matches();
	}
	
	private static boolean isNumber(String str)
	{ 
	    try
	    {
	    	// parseInt accepts a leading sign; values outside int range count as non-numeric.
	    	Integer.parseInt(str);
	    	return true;
	    }
	    catch(NumberFormatException e){return false;}
	}
	
	public static boolean isBetweenRangeOfNumbers(String str, int s, int e)
	{ 
	    try
	    {
	    	// Both bounds are inclusive. A null str throws, because only NumberFormatException is
	    	// caught.
	    	return (
	    		   !str.equals("") && isNumber(str)
	    		   && Integer.parseInt(str) <= e
	    		   && Integer.parseInt(str) >= s)?true:false;
	    }
	    catch(NumberFormatException e1){return false;}
	}
	
	/**
	 * Pads to three digits: 7 gives "007", 42 gives "042". Values of 1000 or more give "0".
	 */
	public static String getOneStr(int n)
	{
		if(n < 10)
		{
			return "00" + n;
		}
		else if(n < 100)
		{
			return "0" + n;
		}
		else if(n < 1000)
		{
			return "" + n;
		}
		return "0";
	}

	/**
	 * Hashes with the platform default charset and keeps the first 10 of 16 digest bytes, so the
	 * result is 20 uppercase hex characters, not comparable with getMD5Str. Returns "" if MD5 is
	 * missing.
	 */
	public static String getMD5(String s)
	{  
		String output = "";
	    try
	    {  
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(s.getBytes());
	        byte byteData[] = md.digest();
	          
	        // convert the first 10 bytes to hex format
	        StringBuffer sb = new StringBuffer();
	        for (int i = 0; i < 10; i++) {
	          // Unsigned value of the byte: -1 gives 127 + 128 = 255.
	          int c=(byteData[i]&0x7F)+(byteData[i]<0?128:0);
	         	if(c<16)sb.append("0");
	         	sb.append(Integer.toHexString(c));
	        }
	        
	        output = sb.toString();
	    }
	    catch(NoSuchAlgorithmException e){ }
	        
	    return output.toUpperCase(java.util.Locale.getDefault());
	}
	
	/**
	 * Recursive. Only the top-level delete is reported. If listFiles gives null, this returns true
	 * without deleting dir.
	 */
	public static boolean deleteDirectory(File dir) {
		 if (dir.exists()) {
		        File[] files = dir.listFiles();
		        if (files == null) {
		            return true;
		        }
		        
	            for (int i = 0; i < files.length; i++) {
	                if (files[i].isDirectory()) {
	                	deleteDirectory(files[i]);
	                } else {
	                    files[i].delete();
	                }
	            }
		        
		    }
		    return dir.delete();
	 }
	
	public static void DeleteThreeFiles(String s)
	{
		try
		{
			Log.d("DD", "delete : " + s);
			File f = new File(s);
			if(f.exists()) f.delete();
			// Every ".avc" is replaced; if s has none, all three paths are the same file.
			File f_i = new File(s.replace(".avc", ".idx"));
			if(f_i.exists()) f_i.delete();
			File f_g = new File(s.replace(".avc", ".grp"));
			if(f_g.exists()) f_g.delete();
		}
		catch(Exception e){e.printStackTrace();}
	}
	
	public static void ELog(Context ctx, String txt, Exception e)
	{
		if(ctx != null)
			Log.e("E", ctx.getClass().getSimpleName() + "_" + txt + "_" + e.toString());
		else
			Log.e("E", "Null Context -> e=" + e.toString());
		e.printStackTrace();
	}
	
	public static String GetTimeStr(long t)
	{
		if(t < 0) return "--:--";
		try{
			 // t is seconds shown as mm:ss, minutes not capped: 3725 gives "62:05".
			 return (t/60 > 9 ? "" : "0") + t/60 + ":" + (t%60 > 9 ? "" : "0") + t%60;
		}
		catch(Exception e){}
		return "--:--";
	}
	
	public static String GetMegaByteStr(long t)
	{
		if(t < 0) return "--";
		try{
			 DecimalFormat df = new DecimalFormat("0.00");
			 double Mb = (t / (1024.0 * 1024.0));
			 // The switch is at 1000 MB, not 1024: 1100 MB shows as "1.07 GB".
			 if(Mb > 1000)
				 return df.format(Mb/1024.0) + " GB";
			 else
				 return df.format(Mb) + " MB";
		}
		catch(Exception e){}
		return "--";
	}
	
	public static StringBuffer ByteToString(byte[] b)
	{
		StringBuffer buffer = new StringBuffer();
		// At most 48 bytes. Negative bytes sign-extend to chars U+FF80–U+FFFF.
		for(int idx = 0;idx < Math.min(48, b.length) ;idx++)
		{
			buffer.append((char)b[idx]);
		}
		return buffer;
	}
	
	public static String GetDeviceType(int iNum)
	{
		switch(iNum)
		{
			case 0x01:
			case 0x32:
			case 0x3A:
				return "Video Server";
			case 0x23:
				return "IP CAMERA (WIRELESS)";
			case 0x40:
				return "CMOS Video Server";
			case 0x4A:
				return "Wireless Video Server";
			case 0x53:
				return "DVR(4CH)";
			case 0x55:
				return "DVR(8CH)";
			case 0x77:
				return "16CH NETWORK DMR";
			case 0x201:
				return "PELMETRA-ITS";
			case 0x11:
				return "IPCAM (PTZ DOME)";
			case 0x12:
				return "IPCAM (FIXED DOME)";
			case 0x20:
			case 0x21:
				return "IPCAM (FIXED)";
			case 0xA0:
				return "NVR";
			case 0xA1:
				return "SWITCH";
			case 0x44:
			case 0x45:
			case 0x46:
				return "IP CAMERA";
			case 0x57:
				return "DVR(16CH)";
			case 0x58:
				return "DVR(36CH)";
			case 0x59:
				return "9CH Video Server";
			case 0x71:
			case 0x72:
			case 0x73:
				return "4CH NETWORK DVR";
		}
		// Codes not listed map to "Unknown".
		return "Unknown";
	}
		
	public static String getMD5Str(String str) {

        MessageDigest messageDigest = null;
        try {
        	messageDigest = MessageDigest.getInstance("MD5");
        	messageDigest.reset();
        	messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            Log.e("E","NoSuchAlgorithmException caught!");
            // Without MD5 the process exits.
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
        	e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {              
            // Pads single hex digits so the result is always 32 lowercase characters.
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
            {
            	md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            }
            else
            {
            	md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        
        return md5StrBuff.toString();
    }
	
	public static void LOGBYGRACE(LL l, String str1, String str2)
	{
		if(!DEBUG_GRACE) return;
		try{
				switch(l)
				{
					case V:
						Log.v(str1, str2);
					break;
					case D:
						Log.d(str1, str2);
					break;
					case I:
						Log.i(str1, str2);
					break;
					case W:
						Log.w(str1, str2);
					break;
					case E:
						Log.e(str1, str2);
					break;
					default:
						Log.d(str1, str2);
					break;
				}
		}
		catch(Exception e)
		{
			Log.e("KKK", "PelmetraLib.LOG() e=" + e.toString());
			e.printStackTrace();
		}
	}
	
	public static void LOG(LL l, String str1, String str2)
	{
		// Logs when DEBUG is set or exactly when LogCnt is 5.
		if(!DEBUG&&LogCnt!=5) return;
		try{
				switch(l)
				{
					case V:
						Log.v(str1, str2);
					break;
					case D:
						Log.d(str1, str2);
					break;
					case I:
						Log.i(str1, str2);
					break;
					case W:
						Log.w(str1, str2);
					break;
					case E:
						Log.e(str1, str2);
					break;
					default:
						Log.d(str1, str2);
					break;
				}
			}
			catch(Exception e)
			{
				Log.e("KKK", "PelmetraLib.LOG() e=" + e.toString());
				e.printStackTrace();
			}
	}
	
	public static void ResetLogCnt()
	{
		// The counter resets only when DEBUG is off or it has passed 20.
		if(!DEBUG||LogCnt > 20)LogCnt=0;
	}
	
	public static void AddLogCnt()
	{
		LogCnt++;
		Log.v("Cloud", LogCnt+".");
		// Recomputed on every call: DEBUG turns on at the fifth call and off again at the sixth.
		DEBUG = LogCnt == 5;
	}
	
	public static int showLibDebug()
	{
		return (DEBUG?1:0);
	}
	public static byte showLibDebugByte()
	{
		return (DEBUG?(byte)1:(byte)0);
	}
	
	public static void updatePref(SharedPreferences pref)
	{
		pref_cloud_login_status = pref.getString("CLOUD_LOGIN_STATUS", "");
		pref_cloud_username = pref.getString("CLOUD_USERNAME", "");
		pref_cloud_password = pref.getString("CLOUD_PASSWORD", "");
		pref_cloud_nickname = pref.getString("CLOUD_NICKNAME", "");
		pref_turbo_step = pref.getString("RTSP_TURBO_STEP", "5");
		pref_stream_cache = pref.getString("RTSP_STREAM_CACHE", "200");
		pref_stream_cache_size = pref.getString("RTSP_STREAM_CACHE_SIZE", "128");
		pref_sequence_time = pref.getString("RTSP_SEQUENCE_TIME", "3");
		pref_record_duration = pref.getString("RTSP_RECORD_DURATION", "30");
		pref_sound_tones = pref.getString("SOUND_TONES", "res/raw/pva1.wav");
		// Any tone value containing '@' falls back to the default tone.
		if(pref_sound_tones.indexOf("@") != -1) pref_sound_tones = "res/raw/pva1.wav";
		pref_sound_duration = pref.getString("SOUND_DURATION", "1");
		pref_alarmout_duration = pref.getString("ALARMOUT_DURATION", "3");
		pref_playback_duration = pref.getString("PLAYBACK_DURATION", "180");
	}
	
	public static String getPhoneMac(Context ctx)
	{
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		String id = info.getMacAddress();
		// Falls back to a fixed string when no MAC is available.
		if(id==null)id="VideoViewer";
		return id;
	}
	
	public static String getPhoneGateway(Context ctx)
	{
		WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo info = wifi.getDhcpInfo();
		return intToIpReverse(info.gateway);
	}
	
	public static String intToIpReverse(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }
	
	public static String intToIp(int i) {

        return ((i >> 24)  & 0xFF)+ "." + ((i >> 16)  & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + (i & 0xFF);
    }
	
	public static String getPhoneUsername(Context ctx)
    {
		String account = "Android Guest";
        AccountManager Accout = AccountManager.get(ctx);
        Account ac[] = Accout.getAccountsByType("com.google");
        List<String> lmail = new LinkedList<String>();
        for (Account a : ac)
                lmail.add(a.name);
        // Uses the part before '@' of the first Google account, else "Android Guest", then
        // Base64-encodes it.
        if (!lmail.isEmpty() && lmail.get(0) != null)
        	if(lmail.get(0).split("@").length > 0)
        		if(lmail.get(0).split("@")[0] != null)
        			account = lmail.get(0).split("@")[0];
        PelmetraLib.LOG(LL.D, "EagleEyes", "Android-Phone account = " + account);
        return Base64Coder.encodeString(account); 
    }
	
	public static String UrlEncode(String Text)
	{
		try{
			return java.net.URLEncoder.encode(Text, "UTF-8");
		}
		catch(UnsupportedEncodingException ex){ex.printStackTrace();}
		// Returns "" on failure, unlike URLEncoder, which returns the input.
		return "";
	}
	
	public static String UrlDecode(String Text)
	{
		try{
			return URLDecoder.decode(Text, "UTF-8");
		}
		catch(UnsupportedEncodingException ex){ex.printStackTrace();}
		return "";
	}
	
	public static String ReplaceString(String source, String find_str, String replace_str)
	{
		if(source.contains(find_str))
		{
			return source.replace(find_str, replace_str);
		}
		return source;
	}

	public static boolean IsSupervisor(String username)
	{
		// Any other name, including empty, counts as supervisor; comparison ignores case.
		return !username.equalsIgnoreCase("GUEST") && 
			   !username.equalsIgnoreCase("USER") &&
			   !username.equalsIgnoreCase("POWER USER");
	}
	
	/**
	 * Returns seconds; unrecognised text gives 0.
	 */
	public static int GetLifeTime(String life_text)
	{
		if(life_text.equalsIgnoreCase("1 MIN"))
		{
			return 60;
		}
		else if(life_text.equalsIgnoreCase("5 MIN"))
		{
			return 300;
		}
		else if(life_text.equalsIgnoreCase("10 MIN"))
		{
			return 600;
		}
		else if(life_text.equalsIgnoreCase("1 HOUR"))
		{
			return 3600;
		}
		else if(life_text.equalsIgnoreCase("1 DAY"))
		{
			return 86400;
		}
		return 0;
	}
	
	public static String GetLocaleIso(Context ctx, int index)
	{
		// The display country is in the default locale's language, so this matches only a
		// Chinese-language default for China, which forces row 8.
		if(Locale.getDefault().getDisplayCountry().equals("中国"))
			return LocaleLanguageArr[8][index];
		
		try {
			String country = ctx.getResources().getConfiguration().locale.getISO3Language();
			for(int i = 0;i < LocaleLanguageArr.length; i++)
			{
				// Column 0 holds the ISO3 language code; no match falls back to row 0. index must
				// be valid for the chosen row.
				if(country.equals(LocaleLanguageArr[i][0]))
				{
					return LocaleLanguageArr[i][index];
				}
			}
		} catch (Exception e) {}
		return LocaleLanguageArr[0][index];
	}
	
	public static String GetManufacturer()
	{
		return Build.MANUFACTURER;
	}
	
	public static boolean CheckTouchWinOutside(Activity activity, MotionEvent event)
	{
		int w = activity.getWindow().getDecorView().getWidth();
		int h = activity.getWindow().getDecorView().getHeight();
		int x = (int)event.getX();
		int y = (int)event.getY();
		// Points on the window's edges count as outside.
		return x <= 0 || y <= 0 || x >= w || y >= h;
	}
}
