package push.lite.pelmetra.com;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/*
 * This file is one section of the PelmetraLib class. It covers CGI and string parsing helpers,
 * device model lookup tables and checks, server ID mapping, date and time conversion, and
 * notification-bar setup. Members used here but declared in other sections:
 *   private static void SetOnNotifyBarClickToGoPB_New(Context context, Intent intent, String s, String s1, String s2, String s3, int i)
 *   public static void LOG(TypeDefine.LL ll, String s, String s1)
 *   public static AlertDialog.Builder NewAlertDialogBuilder(Context context)
 *   public static boolean GetWebServerGroup(int i)
 *   public static boolean isSoloCutMode(int i)
 *   public static boolean isSupportBothNetworkDep(int i)
 */
@SuppressWarnings("ALL")
public class PelmetraLib implements TypeDefine, TypeDefineAVC
{
	/**
	 * Evaluated once at class load. Notification channels exist only from API 26.
	 */
	public static boolean SDK_API_26 = (android.os.Build.VERSION.SDK_INT >= 26);

	/**
	 * Each list below is matched exactly and case-sensitively by its own method. A PID may sit in
	 * several lists, e.g. "674" is here and in OLD_DVR_4CH_DEV.
	 */
	private static final String[] DVR_793_DEV = {
								   "793",
								   "674",
								   "674A",
								   "674L",
								   "744C",
								   };
	private static final String[] DVR_DEP_DEV = {
		                           "799",
		                           "798A",
		                           "679",
		                           "797A",
		                           "796A",
		                           "677A",
			                       };
	private static final String[] IPCAM_PTZ_DEV = {
			                       "311",
	                               "321",
	                               "323",
	                               "284",
	                               "222",
	                               "AVN263",
	                               "AVN722",
	                               "244",
	                               "361",
	                               "362",
	                               "363A",
	                               "363",
	                               "365",
	                               "366",
	                               "AVM744",
	                               "AVM745",
	                               "231",
	                               };

	private static final String[] OLD_DVR_4CH_DEV = {
										"783",
										"604",
										"604F",
				                        "714",
				                        "724",
				                        "DG0412",
				                        "763",
				                        "764",
				                        "760A",
				                        "761A",
				                        "670",
				                        "671",
				                        "672",
				                        "673",
				                        "674",
				                        "674A",
				                        "792",
				                        };
	private static final String[] OLD_DVR_8CH_DEV = {
			                            "785",
			                            "608",
				                        "716",
				                        "675",
				                        "676",
				                        "677A",
				                        "677L",
				                        "796",
				                        "796A",
				                        "797A",
				                        "756D",
				                        "DG0824",
				                        };
	private static final String[] OLD_DVR_16CH_DEV = {
											"787",
				                            "718",
				                            "616",
				                            "677",
				                            "678",
				                            "679",
				                            "798",
				                            "798A",
				                            "799",
				                            "758D",
				                            "DG1648",
				                            };
	private static final String[] OLD_DVR_JPEG_DEV = {
			                            "787E",
			                            "785E",
			                            "783E",
			                            };
	private static final String[] OLD_DVR_1CH_AUDIO_DEV = {
	                            "733",
					            "944",
					            "945",
					            "946",
					            "311",
					            "321",
					            "202",
					            "212",
					            "604F",
					            "041",
					            "671",
					            "672",
					            "203",
					            "681",
					            "797",
					            "795",
					            "AVM744",
					            };
	private static final String[] OLD_DVR_2CH_AUDIO_DEV = {
				                "732E",
				                "DG0412",
				                "082",
				                };
	private static final String[] OLD_DVR_4CH_AUDIO_DEV = {
				                "DG0824",
				                "608",
				                "DG1648",
				                "616",
				                "718",
				                "714",
				                "724",
				                "764",
				                "673",
				                "674",
				                "683",
				                "793",
				                "798",
				                "796",
				                "798A",
				                "796A",
				                "674A",
				                "799",
				                "797A",
				                "744C",
				                };
	private static final String[] OLD_DVR_INDEP = {
                                "795",
                                "796",
                                "797",
                                "798",
                                "799",
                                "797A",
                                "798A",
                                "796A",
								"679",
                                "677A",
                                "082"
    };
	private static final String[] DVR_SOLO_DEV = {
                                "675",
                                "755",
                                "677",
								"757",
								"756D",
                                "758D"
                                };
	private static final String[] DVR_OSD_DEV = {
								"798"
							    };
	private static final String[] OLD_DVR_DEP_DEV = {
		                        "783",
			                    "789",
			                    "604",
				                "604F",
				                "714",
				                "724",
				                "DG0412",
				                "763",
								"764",
								"760A",
								"761A",
								"670",
								"671",
				                "672",
				                "673",
								"681",
								"683",
								"041",
			                    };

	/**
	 * Returns the text after the first occurrence of key_string, up to the next newline. The key
	 * may match mid-line. Example: "Product-ID=ABC\nX=1" with "Product-ID=" gives "ABC". A null
	 * argument or a missing key gives "".
	 */
	public static String getCgiVal(String strbody, String key_string)
	{
		try {
			if((strbody != null)&&(key_string != null)&&(strbody.contains(key_string))){
				int key_len = key_string.length();
				int start_index = strbody.indexOf(key_string) + key_len;
				int end_index = strbody.indexOf("\n", start_index);
				// indexOf gives -1 when no newline follows the key. Appending one makes the value
				// run to the end of the body.
				if(end_index < start_index){
					strbody += "\n";
					end_index = strbody.indexOf("\n", start_index);
				}
			    return strbody.substring(start_index, end_index);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		} // end of try-catch

		return "";
	}
	/**
	 * The value always ends at the next ";". Callers must make sure one follows the key, since
	 * substring throws on -1 and nothing here catches it.
	 */
	public static String getCgiVal(String szStr, String key_string, String split_string)
	{
		String subZ = "";
		if(!szStr.contains(key_string))
			return subZ;
		int key_len = key_string.length();
		int start_index = szStr.toString().indexOf(key_string) + key_len;
		int end_index = szStr.toString().indexOf(";", start_index);
		subZ = szStr.toString().substring(start_index, end_index);
		return subZ;
	}
	/**
	 * Any failure, including a null argument or no split_string after the key, returns "".
	 */
	public static String getParseVal(String strbody, String key_string, String split_string)
	{
		try {
			if(strbody.toString().indexOf(key_string) == -1)
				return "";
			int key_len = key_string.length();
			int start_index = strbody.toString().indexOf(key_string) + key_len;
			int end_index = strbody.toString().indexOf(split_string, start_index);
		    return strbody.toString().substring(start_index, end_index);
		}
		catch (Exception e) {
		    return "";
		} // end of try-catch
	}
	/**
	 * splitter is a regular expression, so characters such as "|" or "." need escaping. The first
	 * field whose name before "=" equals key wins. Example: "a=1&b=2" with key "b" and "&" gives
	 * "2". A missing key gives "".
	 */
	public static String getParameter(String data, String key, String splitter)
	{
		String val = "";
		try {
			String para[] = data.split(splitter);
			for(String s : para){
				String name = s.split("=")[0];
				if(name.equals(key))
					return s.replace(key + "=", "");
			}
		}
		catch (Exception e) {} // end of try-catch

		return val;
	}
	public static boolean isUIthread()
	{
		// A worker thread with no Looper gets null here and so reports false.
		return Looper.myLooper() == Looper.getMainLooper();
	}
	/**
	 * Exact, case-sensitive token match. split is a regular expression as in getParameter.
	 */
	public static boolean getChannelByString(String szRes, String szCh, String split)
	{
		try {
			String arr[] = szRes.split(split);
			for(String s : arr){
				if(s.equals(szCh)) return true;
			}
		}
		catch (Exception e) {} // end of try-catch
		return false;
	}
	/**
	 * Any exception from building or showing is swallowed, so nothing appears and the caller is
	 * not told. The empty listener only lets OK dismiss the dialog.
	 */
	public static void showAlarmDialogOK(Context context,
							   			 String title,
							   			 String msg)
	{
		try {
			NewAlertDialogBuilder(context)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
					public void onClick(final DialogInterface dialog, final int which){
					}
				})
				.show();
		}
		catch (Exception e) {}
	}
	public static void showAlertDialogOK(Context context,
										 int res_id_title,
                                         int res_id_msg)
	{
		try {
			NewAlertDialogBuilder(context)
				.setIcon(R.drawable.ic_dialog_info)
				.setTitle(res_id_title)
				.setMessage(res_id_msg)
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
					public void onClick(final DialogInterface dialog, final int which){
					}
				})
				.show();
		}
		catch (Exception e) {}
	}
	public static void showAlertDialogOK(Context context,
		     							 String title,
			     						 String msg)
    {
		try {
			NewAlertDialogBuilder(context)
				.setIcon(R.drawable.ic_dialog_info)
				.setTitle(title)
				.setMessage(msg)
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener(){
					public void onClick(final DialogInterface dialog, final int which){
					}
				})
				.show();
		}
		catch (Exception e) {}
	}

	/**
	 * myPID must not be null, since equals is called on it. The same holds for the other list
	 * checks.
	 */
	public static boolean isIpCamPtzDevice(String myPID)
    {
		for (int i=0; i<IPCAM_PTZ_DEV.length; i++)
		{
			if (myPID.equals(IPCAM_PTZ_DEV[i]))
				return true;
		}
		return false;
    }

	public static boolean isDvrDepSetChDevice(String myPID)
    {
		for (int i=0; i<OLD_DVR_DEP_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_DEP_DEV[i]))
				return true;
		}
		return false;
    }

	public static boolean isDvrDepDevice(String myPID)
    {
		for (int i=0; i<DVR_DEP_DEV.length; i++)
		{
			if (myPID.equals(DVR_DEP_DEV[i]))
				return true;
		}
		return false;
    }

	public static boolean isDvrSolo(String myPID)
    {
		for (int i=0; i<DVR_SOLO_DEV.length; i++)
		{
			if (myPID.equals(DVR_SOLO_DEV[i]))
				return true;
		}
		return false;
    }

	public static boolean isDvrOsd(String myPID)
    {
		for (int i=0; i<DVR_OSD_DEV.length; i++)
		{
			if (myPID.equals(DVR_OSD_DEV[i]))
				return true;
		}
		return false;
    }

	/**
	 * An index above 84 in AVC_WEB_SERVER_ARR0 counts as independent. Lower indexes fall back on
	 * OLD_DVR_INDEP. A PID absent from AVC_WEB_SERVER_ARR0 returns false even if OLD_DVR_INDEP
	 * lists it.
	 */
	public static boolean isOldDvrChIndep(String pid)
    {
		for (int i=0; i<AVC_WEB_SERVER_ARR0.length; i++)
		{
			if (pid.equals(AVC_WEB_SERVER_ARR0[i]))
			{
				if ((i > 84))
					return true;
				else {
					Log.i("KKK", "iii isOldDvrChIndep() i=" + i + ", myPID=" + pid);
					return isOldDvrButIndep(pid);
				}
			}
		}
		return false;
    }

	/**
	 * True when b maps to a higher server ID than a, so the order of the arguments matters. An
	 * unmapped PID gets 65534 from getServerID and compares above any mapped ID lower than that.
	 */
	public static boolean isPIDGreater(String a, String b)
	{
		// Builds a one-line CGI body so getWebServerID can parse a bare PID. "Product-ID=" is not
		// a substring of "Product-ID-Minor=", so only the minor-ID table can match.
		int iServerA = getServerID("Product-ID-Minor="+a);
		int iServerB = getServerID("Product-ID-Minor="+b);
		LOG(LL.D, "PelmetraLib", a+" = "+iServerA+", "+b+" = "+iServerB+", (b > a) = "+(iServerB > iServerA));
		return (iServerB > iServerA);
	}

	/**
	 * getWebServerID returns 0 when nothing matched. That 0 is replaced with 65534.
	 */
	public static int getServerID(String result)
    {
        int webSevID = getWebServerID(result);
        if (webSevID == 0)
            webSevID = 65534;
        return webSevID;
    }

	/**
	 * The Product-ID old table is tried first. The Product-ID-Minor table is used only when that
	 * gives 0 or less.
	 */
	public static int getWebServerID(String result)
    {
        String cgiVal = getCgiVal(result, "Product-ID=");
        int id = getServerOldMap(cgiVal);
        if (id <= 0)
        {
            cgiVal = getCgiVal(result, "Product-ID-Minor=");
            id = getServerIdMap(cgiVal);
        }
        return id;
    }

	/**
	 * Only the input is lowercased, so table keys must be lowercase to match. The loop does not
	 * stop at a match, so the last matching row wins. The table value must be numeric or parseInt
	 * throws.
	 */
	public static int getServerOldMap(String result)
    {
        int version = 0;
        for (int i = 0; i < serverOldMap.length; i++)
        {
            if(result.toLowerCase(Locale.getDefault()).equals(serverOldMap[i][0]))
            {
                version = Integer.parseInt(serverOldMap[i][1]);
            }
        }
        return version;
    }

	/**
	 * Same rules as getServerOldMap: keys are lowercase, the last match wins, and values must be
	 * numeric.
	 */
	public static int getServerIdMap(String result)
    {
        int version = 0;
        for (int i = 0; i < serverIdMap.length; i++)
        {
            if(result.toLowerCase(Locale.getDefault()).equals(serverIdMap[i][0]))
            {
                version = Integer.parseInt(serverIdMap[i][1]);
            }
        }
        return version;
    }

	/**
	 * The version-string test applies only above ID 82 and only when Product-ShortName is present.
	 * Either "v_indep" or "v_full_indep" anywhere in it qualifies, in any case.
	 */
	public static boolean isSupportMultiLogin(int serverID, String webInfo)
    {
        String dvrVersion = getCgiVal(webInfo, "Product-ShortName=");
        return (serverID == 98 ||
        		isSupportBothNetworkDep(serverID) ||
				isSoloCutMode(serverID) ||
                GetWebServerGroup(serverID) ||
                ((serverID > 82) &&
					!dvrVersion.equals("") &&
					(dvrVersion.toLowerCase(Locale.getDefault()).contains("v_indep") ||
                    dvrVersion.toLowerCase(Locale.getDefault()).contains("v_full_indep")))
                );
    }

	public static boolean isOldDvrButIndep(String myPID)
	{
		for (int i = 0; i< OLD_DVR_INDEP.length; i++)
		{
			if (myPID.equals(OLD_DVR_INDEP[i]))
				return true;
		}
		return false;
	}

	public static boolean isDvr793Device(String myPID)
	{
		for (int i=0; i<DVR_793_DEV.length; i++)
		{
			if (myPID.equals(DVR_793_DEV[i]))
				return true;
		}
		return false;
	}

	public static boolean isOldJpegDvr(String myPID)
    {
		for (int i = 0; i<OLD_DVR_JPEG_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_JPEG_DEV[i]))
				return true;
		}
		return false;
    }

	/**
	 * The name must contain "MP4DVR" before any PID list is consulted.
	 */
	public static boolean isOldMpeg4Dvr(String dvrName, String myPID)
    {
		if (dvrName.indexOf("MP4DVR") == -1)
			return false;
		for (int i = 0; i < OLD_DVR_4CH_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_4CH_DEV[i]))
				return true;
		}
		for (int i = 0; i < OLD_DVR_8CH_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_8CH_DEV[i]))
				return true;
		}
		for (int i = 0; i < OLD_DVR_16CH_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_16CH_DEV[i]))
				return true;
		}
		return false;
    }

	/**
	 * Lists are checked 4, 8, 16 in that order. A PID in none of them still reports 4 channels.
	 */
	public static int getOldDvrCH(String myPID)
    {
		for (int i = 0; i < OLD_DVR_4CH_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_4CH_DEV[i]))
				return 4;
		}
		for (int i = 0; i < OLD_DVR_8CH_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_8CH_DEV[i]))
				return 8;
		}
		for (int i = 0; i < OLD_DVR_16CH_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_16CH_DEV[i]))
				return 16;
		}
		return 4;
    }

	/**
	 * First matching list wins. An unknown PID reports 0 audio channels.
	 */
	public static int getOldDvrAudioCH(String myPID)
    {
		for (int i=0; i<OLD_DVR_1CH_AUDIO_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_1CH_AUDIO_DEV[i]))
				return 1;
		}
		for (int i=0; i<OLD_DVR_2CH_AUDIO_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_2CH_AUDIO_DEV[i]))
				return 2;
		}
		for (int i=0; i<OLD_DVR_4CH_AUDIO_DEV.length; i++)
		{
			if (myPID.equals(OLD_DVR_4CH_AUDIO_DEV[i]))
				return 4;
		}
		return 0;
    }

	/**
	 * The 2 ms sleep lets the clock move so back-to-back calls get different seeds. Both bounds
	 * are inclusive: (1, 6) yields 1..6. nMax below nMin makes nextInt throw
	 * IllegalArgumentException.
	 */
	public static int getRandomInt(int nMin, int nMax)
	{
		try { Thread.sleep(2); } catch (InterruptedException e1) { e1.printStackTrace(); }
		Random generator = new Random(System.currentTimeMillis());
		return (nMin + generator.nextInt((nMax - nMin) + 1));
	}

	/**
	 * Output is yyyy%20MM%20dd, with each dash replaced by a URL-encoded space.
	 */
	public static String getNowDate()
	{
		String szNow = null;
		final Calendar c = Calendar.getInstance();
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		szNow = sdfDate.format(c.getTime());
		szNow = szNow.replace("-", "%20");
		return szNow;
	}

	/**
	 * month is 1..12 here, while Calendar.MONTH counts from 0.
	 */
	public static int getDaysOfMonth(int year, int month)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * Returns local wall-clock time counted as seconds since 1970, that is the true epoch seconds
	 * plus the zone offset. At UTC+8 the result is the real epoch value plus 28800.
	 * get1970SecsFromTime uses the same convention.
	 */
	public static long getPhoneLocalSecs()
	{
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = new GregorianCalendar();
		c2.set(c1.get(Calendar.YEAR), c1.get(Calendar.MONTH), c1.get(Calendar.DATE), c1.get(Calendar.HOUR_OF_DAY), c1.get(Calendar.MINUTE), c1.get(Calendar.SECOND));
		long ms1 = c2.getTime().getTime();
		return (ms1 + c1.getTimeZone().getOffset(ms1))/1000;
	}

	/**
	 * szTime must match yyyy/MM/dd HH:mm:ss in local time. A failed parse leaves dateTime null and
	 * setTime then throws. The added offset makes this the inverse of getTimeFrom1970Secs.
	 */
	public static long get1970SecsFromTime(String szTime)
    {
		if (szTime == null)
			return 0;
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		// 0123456789012345678901234567890
		// yyyy/MM/dd HH:mm:ss
		//////////////////////////////////////////////////////////////////////////////////////////////////////////
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Date dateTime = null; try { dateTime = sdfTime.parse(szTime); } catch (ParseException e) {}
		Calendar calTime = Calendar.getInstance(); calTime.setTime(dateTime);
		long a =  (calTime.getTimeInMillis());
		long b = (calTime.getTimeZone().getOffset(a));
		return (a+b)/1000;
    }

	/**
	 * Subtracts the zone offset before formatting, so a value from get1970SecsFromTime prints back
	 * as the same wall-clock string. szVal must be decimal digits, or parseLong throws
	 * NumberFormatException.
	 */
	public static String getTimeFrom1970Secs(String szVal)
	{
		if ((szVal) == null)
			return null;
		long result = Long.parseLong(szVal, 10);
		Calendar calTime = Calendar.getInstance();
		TimeZone tz = calTime.getTimeZone();
	    calTime.setTimeInMillis(result*1000 - tz.getOffset(result*1000));
	    SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		return sdfTime.format(calTime.getTime());
	}

	/**
	 * Takes true epoch seconds with no offset shift, unlike getTimeFrom1970Secs.
	 */
	public static String getTimeFrom1970SecsReal(long real)
	{
		Calendar calTime = Calendar.getInstance();
	    calTime.setTimeInMillis(real*1000);
	    SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		return sdfTime.format(calTime.getTime());
	}

	/**
	 * Converts local-convention seconds to true epoch milliseconds. At UTC+8 an input of 28800
	 * gives 0.
	 */
	public static long getTimeInMillisReal(long real)
	{
		Calendar calTime = Calendar.getInstance();
		TimeZone tz = calTime.getTimeZone();
	    calTime.setTimeInMillis(real*1000 - tz.getOffset(real*1000));
		return calTime.getTimeInMillis();
	}

	/**
	 * 0 returns null, so callers must check before use. Other values are shifted like
	 * getTimeFrom1970Secs.
	 */
	public static Calendar getCalendarFrom1970Secs(long secs)
    {
		if (secs == 0)
			return null;
		Calendar calTime = Calendar.getInstance();
		TimeZone tz = calTime.getTimeZone();
	    calTime.setTimeInMillis(secs*1000 - tz.getOffset(secs*1000));
	    return calTime;
    }

	public static String getDate(long time, String format)
    {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        return sdf.format(cal.getTime());
    }

	/**
	 * Current hour with minutes and seconds set to 0. Milliseconds are not printed.
	 */
	public static String getDefaultTime()
	{
	    SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Calendar calTime = Calendar.getInstance();
		calTime.set(calTime.get(Calendar.YEAR),
                    calTime.get(Calendar.MONTH),
                    calTime.get(Calendar.DATE),
                    calTime.get(Calendar.HOUR_OF_DAY),
                    0, 0);
		return sdfTime.format(calTime.getTime());
	}

	public static String getCurrentTime()
	{
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Calendar calTime = Calendar.getInstance();
	    return sdfTime.format(calTime.getTime());
	}

	/**
	 * Returns negative, 0 or positive like Date.compareTo. Both strings must parse, or the null
	 * Date throws.
	 */
	public static int isStartEndRange(String s, String e)
	{
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Date sTime = null, eTime = null;
		try { sTime = sdfTime.parse(s); eTime = sdfTime.parse(e); }
		catch (Exception e2) { e2.printStackTrace(); }
		return sTime.compareTo(eTime);
	}

    /**
     * Returns e minus s in seconds: 00:00:00 to 00:01:30 on the same day gives 90. A parse failure
     * also returns 0, which looks the same as equal times.
     */
    public static int getStartEndRangeDiff(String s, String e)
    {
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
        try {
            Calendar calS = Calendar.getInstance();
            calS.setTime(sdfTime.parse(s));
            Calendar calE = Calendar.getInstance();
            calE.setTime(sdfTime.parse(e));
            return (int) ((calE.getTimeInMillis() - calS.getTimeInMillis()) / 1000);
        } catch (Exception e2) {
            e2.printStackTrace();
            return 0;
        }
    }

	/**
	 * A negative iMin subtracts. Calendar.add carries across days and months. An unparseable time
	 * returns "".
	 */
	public static String addMinute(String time, int iMin)
	{
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		String dateAdd = "";
		Date dateTime = null ;
		try { dateTime = sdfTime.parse(time); }
		catch (Exception e) { e.printStackTrace(); }
		if (dateTime == null)
			return dateAdd;
		Calendar calTime = Calendar.getInstance();
		calTime.setTime(dateTime);
		calTime.add(Calendar.MINUTE, iMin);
		dateAdd = sdfTime.format(calTime.getTime());
		return dateAdd;
	}

	/**
	 * iMin is added as seconds. Unparseable input returns "".
	 */
	public static String addSecond(String time, int iMin)
	{
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		String dateAdd = "";
		Date dateTime = null;
		try { dateTime = sdfTime.parse(time);}
		catch (Exception e) { e.printStackTrace(); }
		if (dateTime == null)
			return dateAdd;
		Calendar calTime = Calendar.getInstance();
		calTime.setTime(dateTime);
		calTime.add(Calendar.SECOND, iMin);
		dateAdd = sdfTime.format(calTime.getTime());
		return dateAdd;
	}

	/**
	 * A null, empty or unparseable value yields the current time, never null.
	 */
	public static Calendar getCalendar(String val)
	{
		Calendar calTime = Calendar.getInstance();
		if ((val == null)||(val.equals("")))
			return calTime;
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		Date dateStart = null; try { dateStart = sdfTime.parse(val); } catch (Exception e) {}
		if (dateStart == null)
			return calTime;
		calTime.setTime(dateStart);
		return calTime;
	}

	/**
	 * ch of 1 or less, including 0 and negatives, yields just "CH1". Example: 3 gives CH1, CH2,
	 * CH3.
	 */
	public static String[] getChArr(int ch)
	{
		if (ch <= 1)
		{
			return new String[] {"CH1"};
		}
		String[] szChArr = new String[ch];
		for (int i=0; i<szChArr.length; i++)
		{
			szChArr[i] = "CH"+(i+1);
		}
		return szChArr;
	}


	public static void SetOnNotifyBarClickToGoPB(Context context, Intent intent, String szTitle, String szText, String szInfo, String szVir, int msg_id)
	{
		if (SDK_API_26)
			SetOnNotifyBarClickToGoPB_Oreo(context, intent, szTitle, szText, szInfo, szVir, msg_id);
		else
		    SetOnNotifyBarClickToGoPB_New(context, intent, szTitle, szText, szInfo, szVir, msg_id);
	}

	// "8072000", "Channel Love", NotificationManager.IMPORTANCE_HIGH
	@SuppressLint("NewApi")
	private static void SetOnNotifyBarClickToGoPB_Oreo(Context context, Intent intent, String szTitle, String szText, String szInfo, String szVir, int msg_id)
	{
		// Creating a channel that already exists is allowed, so this runs on every call. The ID
		// must match setChannelId below.
		NotificationChannel channel = new NotificationChannel("8072000", "Channel Love", NotificationManager.IMPORTANCE_HIGH);
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.createNotificationChannel(channel);

		// Every notification uses request code 0 with FLAG_UPDATE_CURRENT, so they all share one
		// PendingIntent. The extras of the newest intent replace those of any earlier notification
		// still in the bar, and tapping an older one opens with the latest data.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder b = new Notification.Builder(context);

		b.setContentIntent(contentIntent)
		 .setSmallIcon(R.drawable.icon_small)
		 .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon))
		 .setWhen(System.currentTimeMillis())
		 .setContentTitle(szTitle)
		 .setContentText(szText)
		 .setContentInfo(szInfo)
		 .setChannelId("8072000");

		Notification notification = b.getNotification();
	    // Vibrates only when szVir is empty or "true". The pattern waits 100 ms and then vibrates
	    // 200 ms.
	    if ("".equals(szVir) || "true".equals(szVir))
            notification.vibrate = new long[] {100, 200, 0, 0};
		// Posting with an msg_id already shown replaces that notification.
		nm.notify(msg_id, notification);
	}
}
