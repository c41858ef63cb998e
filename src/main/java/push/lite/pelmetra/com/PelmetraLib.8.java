package push.lite.pelmetra.com;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.Toast;

import com.pelmetra.main.EagleEyes;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileFilter;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class PelmetraLib implements TypeDefine, TypeDefineAVC {
    /**
     * Density factor used by sc().
     */
    public static float scale = 3.0f;
    public static boolean SDK_API_35 = (Build.VERSION.SDK_INT >= 35) ? true : false;

    /**
     * Brightness mode and level saved by SetScreenBrightnessMax(true) and restored on disable.
     */
    private static int ScreenBrightnessValue     = 0;
    private static int ScreenBrightnessMode      = 0;

    // Combines four comma-separated hex bytes into one int (first byte is the most significant).
    public static int GetCapabilityValue(String enc_info)
    {
        int val = 0;
        if( enc_info.equals("") == false )
        {
            String raw_val[] = enc_info.split(",");
            if( raw_val.length >= 4 )
                try {
                    // The first part becomes the top byte, e.g. "0A,1B,2C,3D" gives 0x0A1B2C3D. A
                    // first part of 0x80 or more gives a negative int, e.g. "FF,00,00,01" gives
                    // -16777215. Parts after the fourth are ignored, and any parse failure leaves
                    // 0.
                    val = (Integer.parseInt(raw_val[0],16) << 24) + (Integer.parseInt(raw_val[1],16) << 16) + (Integer.parseInt(raw_val[2],16) << 8) + (Integer.parseInt(raw_val[3],16));
                }catch(Exception e){
                    Log.e("KKK","e="+e.toString());
                }
        }
        return val;
    }
    public static String GetChannelSpaceStr(int VideoChNum)
    {
        String strCH = "1";
        if( VideoChNum <= 1 ) return strCH;
        // %20 is a URL-encoded space, so 4 channels give "1%202%203%204".
        for(int j=1; j<VideoChNum; j++) {
            strCH = strCH + "%20" + String.valueOf(j + 1);
        }
        return strCH;
    }
    public static String GetChannelStrByArr(int[] ChArr, String Key)
    {
        String strCH = "";
        for(int j=0; j<ChArr.length; j++) {
            if( ChArr[j] == 0 ) continue;
            // strCH still refers to the initial "" literal until the first append, so this
            // identity check picks out the first value. {1,0,3} gives "1%203"; an empty or
            // all-zero array gives "".
            if( strCH == "" )
                strCH = strCH + ChArr[j];
            else
                strCH = strCH + "%20" + ChArr[j];
        }
        return strCH;
    }

    public static String GetPushTokenId(Context c)
    {
        String TokenID = null;
        if( DeviceList.HttpPushFlag == true )
            TokenID = EagleEyes.PrefTokenID;
        else
            TokenID = EagleEyes.DevRegisterID;
        if( TokenID == null ) {
            boolean langDefaultCN = GetLocaleIso(c, 0).equals("zh-Hans");
            // Side effect: switches HttpPushFlag to true for the whole app, not only for this
            // call.
            if( langDefaultCN == true ) {
                DeviceList.HttpPushFlag = true;
                TokenID = EagleEyes.PrefTokenID;;
            }
            // Last resort: the token saved in preferences. Which store is read depends on
            // HttpPushFlag, which may have just been switched above. Returns null when the chosen
            // store has no token.
            if( TokenID == null ) {
                if (DeviceList.HttpPushFlag == true) {
                    SharedPreferences Prefs = c.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
                    TokenID = Prefs.getString("HTTP_TOKEN_ID", null);
                    if( TokenID == null ) {
                        LOG(LL.E, "PelmetraLib", "GetPushTokenId() TokenID is null. [HttpPush]");
                        return null;
                    }
                } else {
                    SharedPreferences Prefs = Push_Prefs.get(c);
                    TokenID = Prefs.getString("deviceRegistrationID", null);
                    if (TokenID == null) {
                        LOG(LL.E, "PelmetraLib", "GetPushTokenId() TokenID is null. [Normal]");
                        return null;
                    }
                }
            }
        }
        return TokenID;
    }
    public static String GetChTitle(LiveOO live, boolean isTtitle, int Ch)
    {
        String strT = "";
        // A single-channel device gets no title. Ch indexes ChannelTitle directly; an index out of
        // range is caught and keeps "CHn".
        if( live.VideoChNum > 1 ) {
            strT = "CH" + Ch;
            try {
                if ((isTtitle == true) &&
                    (live.ChannelTitle[Ch] != null) &&
                    (!live.ChannelTitle[Ch].equals(""))) {
                    strT = live.ChannelTitle[Ch];
                }
            }catch(Exception e){
            }
        }
        return strT;
    }
    public static AlertDialog.Builder NewAlertDialogBuilder(Context context)
    {
        AlertDialog.Builder b = new AlertDialog.Builder(context, push.lite.pelmetra.com.R.style.MyDialogAlert);
        return b;
    }
    public static AlertDialog.Builder NewAlertDialogBuilder2(Context context)
    {
        // API 35 and above use MyDialogAlert; older versions use MyDialogAlert2.
        AlertDialog.Builder b = (SDK_API_35 == true) ?
                new AlertDialog.Builder(context, push.lite.pelmetra.com.R.style.MyDialogAlert) :
                new AlertDialog.Builder(context, push.lite.pelmetra.com.R.style.MyDialogAlert2);
        return b;
    }
    public static ProgressDialog NewTransProgressDialog(Context context, String Msg)
    {
        ProgressDialog mStatusDialog = null;
        try {
            mStatusDialog = new ProgressDialog(context);
            mStatusDialog.setMessage(Msg);
            mStatusDialog.setIndeterminate(false);
            mStatusDialog.setCanceledOnTouchOutside(false);
            mStatusDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Cannot be cancelled by the user, so the caller must dismiss it. Returns null if
            // construction fails.
            mStatusDialog.setCancelable(false);
            mStatusDialog.setProgress(0);
            mStatusDialog.setMax(100);
            // Null formats hide the number and percent text under the bar.
            mStatusDialog.setProgressNumberFormat(null);
            mStatusDialog.setProgressPercentFormat(null);
        }catch(Exception e){
            e.printStackTrace();
            mStatusDialog = null;
        }
        return mStatusDialog;
    }
    public static ProgressDialog NewProgressDialog(Context context)
    {
        ProgressDialog ProgDiaL = null;
        ProgDiaL = new ProgressDialog(context, push.lite.pelmetra.com.R.style.MyProgressDialog );
        return ProgDiaL;
    }
    public static ProgressDialog NewMaskDialog(Context context)
    {
        ProgressDialog ProgDiaL = null;
        ProgDiaL = new ProgressDialog(context, push.lite.pelmetra.com.R.style.MyMaskDialog );
        return ProgDiaL;
    }
    public static int sc(int px)
    {
        int ret = px;
        try {
            // Rounds to the nearest pixel for non-negative px, e.g. scale 3.0 and 7 gives 21. A
            // negative px rounds toward zero: -1 gives -2.
            ret = (int) ((float) px * scale + 0.5f);
        }catch(Exception e){
            e.printStackTrace();
        }
        return ret;
    }
    public static void checkPbFolder(Context c, LiveOO live)
    {
        try{
            String param = "action=backup&createFolder=true";
            getFolderPath(c, param);
        }catch(RuntimeException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public static void SetStatusBarBgColor(Context context)
    {
        try{
            // context must be an Activity. Otherwise the cast fails, is caught, and nothing
            // changes.
            Window window = ((Activity)context).getWindow();
            if( window != null ) {
                if (SDK_API_35 == true) {
                    window.setStatusBarColor(Color.TRANSPARENT);
                    window.setNavigationBarColor(Color.TRANSPARENT);
                } else {
                    // setStatusBarColor takes effect only with FLAG_TRANSLUCENT_STATUS cleared and
                    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    if( EagleEyes.IsOemNeutral == true ) {
                        window.setStatusBarColor(PelmetraOEM.cHeaderBg);
                    } else {
                        window.setStatusBarColor(context.getResources().getColor(push.lite.pelmetra.com.R.color.settings_bg));
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public static void SetScreenBrightnessMax(Context context, boolean bEnable)
    {
        // Writing system settings needs the WRITE_SETTINGS permission. A refusal is caught here
        // and only printed.
        try{
            ContentResolver cr = context.getContentResolver();
            int Mode = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            if( bEnable == true ) {
                // Saves the current mode and level so the disable call can restore them. Before
                // any enable call, both saved fields hold 0.
                ScreenBrightnessMode = Mode;
                ScreenBrightnessValue = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0);
                // In automatic mode the manual level does not set the brightness, so the mode is
                // switched to manual before the maximum (255) is written.
                if( Mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC )
                    Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, 0xff);
            }else{
                // Automatic mode comes back only if it was automatic before enabling and is still
                // manual now.
                if( (Mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL   ) &&
                    (ScreenBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) )
                    Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                Settings.System.putInt(cr, Settings.System.SCREEN_BRIGHTNESS, ScreenBrightnessValue);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public static int getNumCores() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Only cpu0, cpu1 and so on are counted, not entries such as cpufreq or cpuidle.
                if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }

        }
        int cpuNum = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            // If listing fails, the result stays 1. A directory with no matching entries gives 0.
            cpuNum = files.length;
        } catch(Exception e) {

        }
        return cpuNum;
    }
    public static void KillMyProcess()
    {
        // Ends the process at once; no further lifecycle callbacks run.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static void updateCapInfoByCh(String data, LiveOO live, int ch, String prodNo)
    {
        // ch counts from 1. Flags here are only ever set to true, never cleared.
        LiveCapOO cap = live.myChannelCap[ch-1];
        if( prodNo.equals("IPCAM") == true ) {
            String deviceModel = "";
            String deviceModel2 = "";
            deviceModel = getCgiVal(data, "Device=");
            deviceModel2 = getCgiVal(data, "DeviceName=");
            if( (deviceModel.indexOf("IPCAM") != -1) || (deviceModel2.indexOf("IPCAM") != -1) )
                cap.isIPCAM = true;
        }
        String capFuncCh = "";
        capFuncCh = getCgiVal(data, "Capability.Function=");
        if( capFuncCh != "" ) {
            String[] capFuncArr = capFuncCh.split(",");
            for (String str : capFuncArr) {
                if (str.equals("Profile") == true)
                    cap.isCapFun_Profile = true;
            }
        }
        capFuncCh = "";
        if( prodNo.equals("IPCAM") == true ) {
            // An IP camera reads the plain PTZ key, or the CH1 key when it is a video server.
            // Other products read the per-channel key.
            capFuncCh = getCgiVal(data, "Capability.PTZ=");
            if( live.IsVideoServer == true )
                capFuncCh = getCgiVal(data, "Capability.PTZ.CH1=");
        } else
            capFuncCh = getCgiVal(data, "Capability.PTZ.CH" + String.valueOf(ch) + "=");
        if( capFuncCh != "" ) {
            String[] capFuncArr = capFuncCh.split(",");
            for (String str : capFuncArr) {
                if (str.equals("AutoMove") == true)
                    cap.isCapPTZ_AutoMove = true;
            }
        }
    }

    // Returns false for the listed device models, true for all others.
    public static boolean isTabletCheckDeviceModel()
    {
        String[] tabletModels = new String[] {
                "ASUS_I002D",
                "SM-F916B",
                "SM-F916U",
                "SM-F916N",
                "SM-F9160",
                "SM-F900F",
                "SM-F900U1",
                "SM-F9000",
                "SM-F900W"
        };

        return (new ArrayList<String>(Arrays.asList(tabletModels)).contains(Build.MODEL) == false);
    }
    public static JSONObject getStorageInfos(String unit)
    {
        JSONObject StorageInfo = null;
        try{
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            StorageInfo = new JSONObject();
            long blockSize = statFs.getBlockSizeLong();
            long totalSize = statFs.getBlockCountLong() * blockSize;
            // Available blocks are those usable by the app, so "used" may include space reserved
            // by the system.
            long availableSize = statFs.getAvailableBlocksLong() * blockSize;
            long usedSize = totalSize - availableSize;

            StorageInfo.put("total", formatFileSize(totalSize, unit))
                    .put("free", formatFileSize(availableSize, unit))
                    .put("used", formatFileSize(usedSize, unit));

            LOG(LL.D, "PelmetraLib", new Gson().toJson(StorageInfo));
        }catch(Exception e){
            // Any failure returns null rather than a partial object.
            StorageInfo = null;
        }

        return StorageInfo;
    }
    public static String formatFileSize(long size, String unit) {
        String strFormat = "";
        double K = (double) size/1000;
        double M = K/1000;
        double G = M/1000;
        double T = G/1000;
        DecimalFormat df = null;
        // These units select the whole-number format. "tg" selects terabytes. Any other non-null
        // unit keeps two decimals but matches no branch, so it prints raw bytes with no suffix.
        if( (unit != null) && (
            (unit.toLowerCase(Locale.getDefault()).equals("tg") == true) ||
            (unit.toLowerCase(Locale.getDefault()).equals("gb") == true) ||
            (unit.toLowerCase(Locale.getDefault()).equals("mb") == true) ||
            (unit.toLowerCase(Locale.getDefault()).equals("kb") == true) ||
            (unit.toLowerCase(Locale.getDefault()).equals("") == true) ) )
            df = new DecimalFormat("#");
        else
            df = new DecimalFormat("#.00");
        // Units are decimal (1000, not 1024). With unit null the largest unit above 1 is used,
        // with two decimals and a suffix: 1500000000 gives "1.50 GB". A forced unit prints a whole
        // number with no suffix, so "gb" gives "2". If the value in that unit is not above 1, it
        // falls through to raw bytes: 500000000 with "gb" gives "500000000".
        if( (T > 1) && ( (unit==null) ||  (unit.toLowerCase(Locale.getDefault()).equals("tg") == true) ) ) {
            strFormat = df.format(T);
            if( unit == null )
            strFormat = strFormat + " TB";
        } else if( (G > 1) && ( (unit==null) ||  (unit.toLowerCase(Locale.getDefault()).equals("gb") == true) ) ) {
            strFormat = df.format(G);
            if( unit == null )
            strFormat = strFormat + " GB";
        } else if( (M > 1) && ( (unit==null) ||  (unit.toLowerCase(Locale.getDefault()).equals("mb") == true) ) ) {
            strFormat = df.format(M);
            if( unit == null )
            strFormat = strFormat + " MB";
        } else if( (K > 1) && ( (unit==null) ||  (unit.toLowerCase(Locale.getDefault()).equals("kb") == true) ) ) {
            strFormat = df.format(K);
            if( unit == null )
            strFormat = strFormat + " KB";
        } else {
            // "#.00" has no leading zero digit, so a size of 0 with unit null prints ".00 Bytes".
            strFormat = df.format((double)size);
            if( unit == null )
            strFormat = strFormat + " Bytes";
        }
        return strFormat;
    }
    public static boolean isCgiErr(Context context, int statusCode, String res)
    {
        boolean isErr = true;
        String msg = "";
        try {
            if( statusCode == HttpURLConnection.HTTP_OK ) {
                if( res != null ) {
                    String[] str = res.split("\n");
                    // A success body is "0" then "OK" on the next line. Any other first line is an
                    // error whose message is the second line.
                    if (str.length >= 2) {
                        if ((str[0].equals("0") == true) && (str[1].toUpperCase(Locale.getDefault()).equals("OK") == true)) {
                            isErr = false;
                        }else if ((str[0].equals("0") == false) && (str[1] != null)) {
                            isErr = true;
                            msg = str[1];
                        }else {
                            msg = (context!=null) ? context.getString(R.string.msg_unknown_err):"";
                        }
                    }else {
                        msg = (context!=null) ? context.getString(R.string.msg_unknown_err):"";
                    }
                }else {
                    msg = (context!=null) ? context.getString(R.string.msg_unknown_err):"";
                }
            }else {
                int strId = R.string.unknown;
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED)
                    strId = R.string.errHttp401;
                else if (statusCode == HttpURLConnection.HTTP_FORBIDDEN)
                    strId = R.string.msg_forbidden;
                else if (statusCode == HttpURLConnection.HTTP_NOT_FOUND)
                    strId = R.string.msg_video_fmt;
                else if (statusCode == HttpURLConnection.HTTP_UNAVAILABLE)
                    strId = R.string.msg_too_many_user;
                else if (statusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
                    strId = R.string.timeout;
                msg = (context != null) ? context.getString(strId) : "";
            }
            // A toast is shown only for an error with a non-empty message and a non-null context.
            if( context != null ) {
                if ((msg.equals("") == false) && (isErr == true))
                    toastShow(context, msg, Toast.LENGTH_SHORT);
            }
        }catch(Exception e){
            // Any exception reports "no error".
            isErr = false;
        }
        return isErr;
    }
    public static boolean isMobileLanguage(Context context, String iso)
    {
        // Compares three-letter ISO 639-2 codes such as "eng", not two-letter codes.
        String isoLan = context.getResources().getConfiguration().locale.getISO3Language();
        LOG(LL.D, "PelmetraLib", "isMobileLanguage -> isoLan = " + isoLan);
        return isoLan.equals(iso);
    }
    public static void hideVirtualKeyboard(Context context, EditText TxtVEdit)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(TxtVEdit.getWindowToken(), 0);
    }
    public static void showSearchViewVirtualKeyboard(Context context, SearchView sv, boolean isEnable)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if( imm != null ) {
            if( isEnable == true ) {
                imm.showSoftInput(sv, 0);
            } else {
                imm.hideSoftInputFromWindow(sv.getWindowToken(), 0);
            }
        }
    }
    public static String parsePelmetraLiteXMLData(String data, String key)
    {
        String val = "";
        try{
            // The key is treated as a regular expression by split, and it also matches as the tail
            // of a longer name. Example: data 'name="cam1" ip="x"' with key "name" gives "cam1". A
            // missing key gives "".
            String[] spData = data.split(key + "=\"");
            String[] spData2 = spData[1].split("\"");
            val = spData2[0];
        }catch(Exception e){
            e.printStackTrace();
        }
        return val;
    }
    public static String getFolderPath(Context context, String strParam)
    {
        String path = PelmetraLib.getRootDir(context);
        String folder = "";
        try{
            // strParam looks like "action=backup&createFolder=true". "ha" and ".logo" nest under
            // the uniqueId value. Unknown actions become a folder directly under the root.
            String action = PelmetraLib.getParameter(strParam, "action", "&");
            if( action.equals("") == false ) {
                boolean isCreate = PelmetraLib.getParameter(strParam, "createFolder", "&").equals("true");
                switch (action) {
                    case "ha":
                    case ".logo":
                        folder = "EagleEyes" + "/" + PelmetraLib.getParameter(strParam, "uniqueId", "&") + "/" + action;
                        break;
                    case "backup":
                    case "export":
                    case ".thumbnail":
                    case "thumbnail":
                        folder = "EagleEyes" + "/" + action;
                        break;
                    case "download":
                        path = PelmetraLib.getDownloadDir(context);
                        folder = "Download";
                        break;
                    case "EagleEyes":
                        folder = action;
                        break;
                    default:
                        folder = "" + action;
                }
                if( isCreate == true ) {
                    // Creates one level at a time with mkdir, so every parent exists before its
                    // child is made.
                    String[] split = folder.split("/");
                    for (int i = 0; i < split.length; i++) {
                        path += "/" + split[i];
                        File file = new File(path);
                        if( file.exists() == false )
                            file.mkdir();
                    }
                }
            }
        }catch(Exception e){
        }
        return path + "/" + folder;
    }
    public static void deleteFolder(String folderPath)
    {
        try{
            File f = new File(folderPath);
            if( f.isDirectory() ) {
                LOG(LL.D, "PelmetraLib", "deleteFolder -> path = " + folderPath);
                PelmetraLib.deleteDirectory(f);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    // Entries are separated by "###ALEX###" and fields by "@@@ALEX@@@"; an empty field is
    // padded with a space so that split keeps its position. Returns an empty array if nothing matches.
    public static String[] getDeviceInfoFromPref(Context c, String compare, int index, boolean isCloud)
    {
        String[] arrDevDetail = new String[]{};
        try{
            SharedPreferences Prefs = c.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
            if( isCloud == true ) {
                String strDevCloudList = Prefs.getString("PELMETRA_CLOUD_DEV_BY_ALEX", "");
                String[] arrList = strDevCloudList.split("###ALEX###");
                // The text before the first separator is never an entry, so at least two parts are
                // needed.
                if( arrList.length < 2 ) return arrDevDetail;
                for (int i1 = 1; i1 < arrList.length; i1++) {
                    String[] arrDetail = arrList[i1].split("@@@ALEX@@@");
                    // First case-insensitive match wins. An entry with fewer than index+1 fields
                    // throws, which ends the whole search and returns an empty array.
                    if( arrDetail[index].equalsIgnoreCase(compare) == true ) {
                        arrDevDetail = arrDetail;
                        break;
                    }
                }
            }else {
                String strDevList = Prefs.getString("PELMETRA_DEVICE_BY_ALEX", "");
                String[] arrList = strDevList.split("###ALEX###");
                for (int i1 = 1; i1 < arrList.length; i1++) {
                    String strDetail = arrList[i1];
                    // String.replace does not handle overlapping matches, so the loop repeats
                    // until none are left. Three empty fields in a row,
                    // "a@@@ALEX@@@@@@ALEX@@@@@@ALEX@@@b", need two passes before every gap holds a
                    // space.
                    for (; ; ) {
                        String strFind = "@@@ALEX@@@@@@ALEX@@@";
                        if( strDetail.indexOf(strFind) >= 0 ) {
                            strDetail = strDetail.replace(strFind, "@@@ALEX@@@ @@@ALEX@@@");
                        } else {
                            break;
                        }
                    }
                    String[] arrDetail = strDetail.split("@@@ALEX@@@");
                    if( arrDetail[index].equalsIgnoreCase(compare) == true ) {
                        arrDevDetail = arrDetail;
                        break;
                    }
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return arrDevDetail;
    }
    public static void setLinearLayoutMargins(LinearLayout vW, int l, int t, int r, int b)
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)vW.getLayoutParams();
        // A negative value leaves that margin unchanged. The view's parent must use
        // LinearLayout.LayoutParams.
        if( l > -1 ) lp.leftMargin   = l;
        if( t > -1 ) lp.topMargin    = t;
        if( r > -1 ) lp.rightMargin  = r;
        if( b > -1 ) lp.bottomMargin = b;
        vW.setLayoutParams(lp);
    }
    public static void setImageViewMargins_R(ImageView vW, int l, int t, int r, int b)
    {
        // All four margins are overwritten. The parent must use RelativeLayout.LayoutParams.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)vW.getLayoutParams();
        lp.setMargins(l, t, r, b);
        vW.setLayoutParams(lp);
    }
    public static boolean isUUIDDuplicateFromPref(Context c, boolean isQRCode, String compare)
    {
        int index = 3;
        String[] arrDevDetail = PelmetraLib.getDeviceInfoFromPref(c, compare, index, false);
        LOG(LL.D, "PelmetraLib", "isUUIDDuplicateFromPref -> isQRCode = " + isQRCode + ", ip = " + compare + ", arrDevDetail.length = " + arrDevDetail.length);
        // Field 3 of the local device list is compared. The result is always false when isQRCode
        // is false, though the lookup still runs.
        return ((isQRCode == true) && (arrDevDetail.length > 0));
    }
    public static int getIndexFromPref(Context c, String compare, int index)
    {
        int cellIndex = -1;
        try{
            SharedPreferences Prefs = c.getSharedPreferences("EAGLEEYES_LITE_PREF", Context.MODE_PRIVATE);
            String strDevList = Prefs.getString("PELMETRA_DEVICE_BY_ALEX", "");
            String[] arrList = strDevList.split("###ALEX###");
            for(int i1=1; i1 < arrList.length; i1++ ) {
                String strDetail = arrList[i1];
                // Same padding loop as in getDeviceInfoFromPref. Both must split entries the same
                // way, or field indexes will not line up between the two methods.
                for( ;; ) {
                    String strFind = "@@@ALEX@@@@@@ALEX@@@";
                    if( strDetail.indexOf(strFind) >= 0 ) {
                        strDetail = strDetail.replace(strFind, "@@@ALEX@@@ @@@ALEX@@@");
                    }else{
                        break;
                    }
                }
                String[] arrDevDetail = strDetail.split("@@@ALEX@@@");
                // Returns the entry's position counted from 1, since part 0 is skipped. Returns -1
                // if there is no match, or if an entry is too short for index.
                if( arrDevDetail[index].equalsIgnoreCase(compare) == true ) {
                    cellIndex = i1;
                    break;
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return cellIndex;
    }

}
