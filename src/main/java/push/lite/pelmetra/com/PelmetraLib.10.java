package push.lite.pelmetra.com;
import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.InputFilter;
import android.text.Spanned;
import com.pelmetra.widget.EasyPermissions;
import com.pelmetra.widget.HostnameConnectType;
import com.pelmetra.widget.SystemServiceUtils;
import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class PelmetraLib implements TypeDefine, TypeDefineAVC {

    public static String NetworkConnIP = "";
    public static boolean isWiFiUsing = false;
    public static boolean isMobileNetworkUsing = false;

    public static String getHostnameConnectTypeFromPref(Context ctx, String author, String wifiMacAddr) {
        String curConnectType = "";
        String key = "HOSTNAME_CONNECT_TYPE";
        String value = PelmetraLib.operateSharedPref(ctx, author, curConnectType, key, "Get");
        try {
            // With no stored list, or a JSON parse error, the result is "", meaning no connect
            // type is saved for this network.
            if (!value.isEmpty()) {
                if (wifiMacAddr.isEmpty()) {
                    // An empty key falls back to the current network: the access point BSSID on
                    // WiFi, the carrier name on mobile. If neither flag is set it stays "", and
                    // nothing is looked up.
                    wifiMacAddr = getNetworkName(ctx);
                }
                if (!wifiMacAddr.isEmpty()) {

                    Type type = new TypeToken<List<HostnameConnectType>>() {}.getType();
                    List<HostnameConnectType> l = new Gson().fromJson(value, type);
                    for (int i = 0; i < l.size(); i ++) {
                        // Stored names are URL-encoded, so they are decoded before comparing. The
                        // first match wins.
                        if (UrlDecode(l.get(i).networkname).equals(wifiMacAddr)) {
                            curConnectType = l.get(i).connecttype;
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) { }
        return curConnectType;
    }
    // getHostnameConnectTypeFromPref

    public static void updateHostnameConnectTypePref(Context ctx, String author, JSONObject jObj) {
        try {
            String networkName = "";
            String connecttype = "";
            String action = "";
            String key = "HOSTNAME_CONNECT_TYPE";
            String value = PelmetraLib.operateSharedPref(ctx, author, "", key, "Get");

            try {
                // A missing field leaves its value as "". An unknown or missing action then
                // changes nothing.
                action = jObj.getString("action");
            } catch (Exception ignored) { }
            try {
                networkName = jObj.getString("networkname");
            } catch (Exception ignored) { }
            try {
                connecttype = jObj.getString("connecttype");
            } catch (Exception ignored) { }

            List<HostnameConnectType> l = new ArrayList<>();
            int index = -1;
            boolean iChanged = false;
            // The stored list is parsed when it is non-empty, or when the action is Del.
            if (!value.isEmpty() || action.equals("Del")) {
                Type type = new TypeToken<List<HostnameConnectType>>() {}.getType();
                l = new Gson().fromJson(value, type);
                for (int i = 0; i < l.size(); i ++) {
                    if (UrlDecode(l.get(i).networkname).equals(networkName)) {
                        index = i;
                        break;
                    }
                }
                // Add requires both a network name and a connect type. It updates a matching entry
                // in place, keeping its position, or appends a new one.
                if (action.equals("Add") && !networkName.isEmpty() && !connecttype.isEmpty()) {
                    HostnameConnectType newObj;
                    if (index > -1) {
                        newObj = l.get(index);
                    } else {
                        newObj = new HostnameConnectType();
                    }
                    // Names are stored URL-encoded and compared decoded. Re-encoding here keeps
                    // every stored name in encoded form.
                    newObj.networkname = UrlEncode(networkName);
                    newObj.connecttype = connecttype;
                    if (index == -1) {
                        l.add(newObj);
                    }
                    iChanged = true;
                } else if (action.equals("Del") && index > -1) {
                    l.remove(index);
                    iChanged = true;
                }
            } else if (action.equals("Add") && !networkName.isEmpty() && !connecttype.isEmpty()) {
                HostnameConnectType newObj = new HostnameConnectType();
                newObj.networkname = UrlEncode(networkName);
                newObj.connecttype = connecttype;
                l.add(newObj);
                iChanged = true;
            }

            // The preference is written only when the list changed. An emptied list deletes the
            // key instead of storing an empty JSON array, so reads find no value.
            if (iChanged) {
                if (l.isEmpty()) {
                    removeHostnameConnectTypePref(ctx, author);
                } else {
                    PelmetraLib.operateSharedPref(ctx, author, new Gson().toJson(l), key, "Add");
                }
            }
        } catch (Exception ignored) { }
    }
    // updateHostnameConnectTypePref

    public static void removeHostnameConnectTypePref(Context ctx, String author) {
        String key = "HOSTNAME_CONNECT_TYPE";
        PelmetraLib.operateSharedPref(ctx, author, "", key, "Del");
    }

    public static boolean hasCoarseLocationPermissions(Context ctx) {

        // From API 29 the fine location permission is checked even though the name says coarse.
        // There WifiInfo returns the BSSID only with fine location granted.
        return EasyPermissions.hasPermissions(ctx, new String[] { Build.VERSION.SDK_INT >= 29 ? Manifest.permission.ACCESS_FINE_LOCATION : Manifest.permission.ACCESS_COARSE_LOCATION });
    }

    public static String getNetworkName(Context ctx) {
        String name = "";
        // WiFi is checked before mobile, so WiFi wins if both flags are set. These static flags
        // are only read here.
        if (PelmetraLib.isWiFiUsing) {
            name = getWifiMacAddress(ctx);
        } else if (PelmetraLib.isMobileNetworkUsing) {
            name = SystemServiceUtils.getCarrierName(ctx);
        }
        return name;
    }
    // getNetworkName

    public static String getWifiMacAddress(Context context) {

        WifiManager mgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = mgr.getConnectionInfo();
        // Returns the BSSID of the connected access point, not this device's MAC. It returns ""
        // when there is no connection info or BSSID.
        if (info != null && info.getBSSID() != null) {
            return info.getBSSID();
        }

        return "";
    }

    /**
     * Returns the 1-based channels shown for a live layout as a space-separated list, such as "5 6
     * 7 8". It returns "" when the mode, channel count and page don't match a case below. iMode is
     * either a single channel number or one of the 80xx layout codes. iTotalChannel picks the page
     * and reads as layout size times ten plus page number: 42 is page 2 of the four-way layout,
     * and 163 is page 3 of the sixteen-way layout.
     */
    public static String getCutPanelStreamChannel(int iMode, int iTotalChannel, LiveOO pOO) {
        String result = "";
        try {
            // This check runs first, so any iMode up to the channel count means one channel. The
            // 80xx codes are always above any channel count handled here.
            if (iMode <= pOO.VideoChNum) {
                result = "" + iMode;
            } else if (iMode == 8023) {
                if (iTotalChannel == 21) {
                    result = "1 2";
                }
            } else if (iMode == 8017) {
                if (pOO.VideoChNum == 4) {
                    result = "1 2 3 4";
                } else if (pOO.VideoChNum == 6) {
                    result = "1 2 3 4";
                    if (iTotalChannel == 42) {
                        // The last page is aligned to the final channel, so it can overlap the
                        // page before it. With 6 channels, page 2 is "3 4 5 6", not "5 6".
                        result = "3 4 5 6";
                    }
                } else if (pOO.VideoChNum == 8) {
                    result = "1 2 3 4";
                    if (iTotalChannel == 42) {
                        result = "5 6 7 8";
                    }
                } else if (pOO.VideoChNum == 9) {
                    result = "1 2 3 4";
                    if (iTotalChannel == 42) {
                        result = "5 6 7 8";
                    } else if (iTotalChannel == 43) {
                        result = "6 7 8 9";
                    }
                } else if (pOO.VideoChNum == 12) {
                    result = "1 2 3 4";
                    if (iTotalChannel == 42) {
                        result = "5 6 7 8";
                    } else if (iTotalChannel == 43) {
                        result = "9 10 11 12";
                    }
                } else if (pOO.VideoChNum == 16) {
                    result = "1 2 3 4";
                    if (iTotalChannel == 42) {
                        result = "5 6 7 8";
                    } else if (iTotalChannel == 43) {
                        result = "9 10 11 12";
                    } else if (iTotalChannel == 44) {
                        result = "13 14 15 16";
                    }
                } else if (pOO.IsSuperDvr) { // for 36 or 64 channel
                    if (pOO.VideoChNum == 36) {
                        result = "1 2 3 4";
                        if (iTotalChannel == 42) {
                            result = "5 6 7 8";
                        } else if (iTotalChannel == 43) {
                            result = "9 10 11 12";
                        } else if (iTotalChannel == 44) {
                            result = "13 14 15 16";
                        } else if (iTotalChannel == 45) {
                            result = "17 18 19 20";
                        } else if (iTotalChannel == 46) {
                            result = "21 22 23 24";
                        } else if (iTotalChannel == 47) {
                            result = "25 26 27 28";
                        } else if (iTotalChannel == 48) {
                            result = "29 30 31 32";
                        } else if (iTotalChannel == 49) {
                            result = "33 34 35 36";
                        }
                    } else if (pOO.VideoChNum == 64) {
                        result = "1 2 3 4";
                        if (iTotalChannel == 42) {
                            result = "5 6 7 8";
                        } else if (iTotalChannel == 43) {
                            result = "9 10 11 12";
                        } else if (iTotalChannel == 44) {
                            result = "13 14 15 16";
                        } else if (iTotalChannel == 45) {
                            result = "17 18 19 20";
                        } else if (iTotalChannel == 46) {
                            result = "21 22 23 24";
                        } else if (iTotalChannel == 47) {
                            result = "25 26 27 28";
                        } else if (iTotalChannel == 48) {
                            result = "29 30 31 32";
                        } else if (iTotalChannel == 49) {
                            result = "33 34 35 36";
                        } else if (iTotalChannel == 50) {
                            result = "37 38 39 40";
                        } else if (iTotalChannel == 51) {
                            result = "41 42 43 44";
                        } else if (iTotalChannel == 52) {
                            result = "45 46 47 48";
                        } else if (iTotalChannel == 53) {
                            result = "49 50 51 52";
                        } else if (iTotalChannel == 54) {
                            result = "53 54 55 56";
                        } else if (iTotalChannel == 55) {
                            result = "57 58 59 60";
                        } else if (iTotalChannel == 56) {
                            result = "61 62 63 64";
                        }
                    }
                }
            } else if (iMode == 8020) {
                if (pOO.VideoChNum == 6) {
                    result = "1 2 3 4 5 6";
                } else if (pOO.VideoChNum == 8) {
                    result = "1 2 3 4 5 6";
                    if (iTotalChannel == 62) {
                        result = "3 4 5 6 7 8";
                    }
                } else if (pOO.VideoChNum == 9) {
                    result = "1 2 3 4 5 6";
                    if (iTotalChannel == 62) {
                        result = "4 5 6 7 8 9";
                    }
                } else if (pOO.VideoChNum == 12) {
                    result = "1 2 3 4 5 6";
                    if (iTotalChannel == 62) {
                        result = "7 8 9 10 11 12";
                    }
                } else if (pOO.VideoChNum == 16) {
                    result = "1 2 3 4 5 6";
                    if (iTotalChannel == 62) {
                        result = "7 8 9 10 11 12";
                    } else if (iTotalChannel == 63) {
                        result = "11 12 13 14 15 16";
                    }
                } else if (pOO.IsSuperDvr) { // for 36 or 64 channel
                    if (pOO.VideoChNum == 36) {
                        result = "1 2 3 4 5 6";
                        if (iTotalChannel == 62) {
                            result = "7 8 9 10 11 12";
                        } else if (iTotalChannel == 63) {
                            result = "13 14 15 16 17 18";
                        } else if (iTotalChannel == 64) {
                            result = "19 20 21 22 23 24";
                        } else if (iTotalChannel == 65) {
                            result = "25 26 27 28 29 30";
                        } else if (iTotalChannel == 66) {
                            result = "31 32 33 34 35 36";
                        }
                    } else if (pOO.VideoChNum == 64) {
                        result = "1 2 3 4 5 6";
                        if (iTotalChannel == 62) {
                            result = "7 8 9 10 11 12";
                        } else if (iTotalChannel == 63) {
                            result = "13 14 15 16 17 18";
                        } else if (iTotalChannel == 64) {
                            result = "19 20 21 22 23 24";
                        } else if (iTotalChannel == 65) {
                            result = "25 26 27 28 29 30";
                        } else if (iTotalChannel == 66) {
                            result = "31 32 33 34 35 36";
                        } else if (iTotalChannel == 67) {
                            result = "37 38 39 40 41 42";
                        } else if (iTotalChannel == 68) {
                            result = "43 44 45 46 47 48";
                        } else if (iTotalChannel == 69) {
                            result = "49 50 51 52 53 54";
                        } else if (iTotalChannel == 70) {
                            result = "55 56 57 58 59 60";
                        } else if (iTotalChannel == 71) {
                            // The last page is aligned to channel 64, so it repeats 59 and 60 from
                            // page 10 (70).
                            result = "59 60 61 62 63 64";
                        }
                    }
                }
            } else if (iMode == 8018) {
                if (pOO.VideoChNum == 8) {
                    result = "1 2 3 4 5 6 7 8";
                } else if (pOO.VideoChNum == 9) {
                    result = "1 2 3 4 5 6 7 8 9";
                } else if (pOO.VideoChNum == 12) {
                    result = "1 2 3 4 5 6 7 8 9";
                    if (iTotalChannel == 92) {
                        result = "4 5 6 7 8 9 10 11 12";
                    }
                } else if (pOO.VideoChNum == 16) {
                    result = "1 2 3 4 5 6 7 8 9";
                    if (iTotalChannel == 92) {
                        result = "8 9 10 11 12 13 14 15 16";
                    }
                } else if (pOO.IsSuperDvr) {
                    if (pOO.VideoChNum == 36) {
                        result = "1 2 3 4 5 6 7 8 9";
                        if (iTotalChannel == 92) {
                            result = "10 11 12 13 14 15 16 17 18";
                        } else if (iTotalChannel == 93) {
                            result = "19 20 21 22 23 24 25 26 27";
                        } else if (iTotalChannel == 94) {
                            result = "28 29 30 31 32 33 34 35 36";
                        }
                    } else if (pOO.VideoChNum == 64) {
                        result = "1 2 3 4 5 6 7 8 9";
                        if (iTotalChannel == 92) {
                            result = "10 11 12 13 14 15 16 17 18";
                        } else if (iTotalChannel == 93) {
                            result = "19 20 21 22 23 24 25 26 27";
                        } else if (iTotalChannel == 94) {
                            result = "28 29 30 31 32 33 34 35 36";
                        } else if (iTotalChannel == 95) {
                            result = "37 38 39 40 41 42 43 44 45";
                        } else if (iTotalChannel == 96) {
                            result = "46 47 48 49 50 51 52 53 54";
                        } else if (iTotalChannel == 97) {
                            result = "55 56 57 58 59 60 61 62 63";
                        } else if (iTotalChannel == 98) {
                            // The last page ends at 64 and overlaps page 7 (97) from channel 56
                            // on.
                            result = "56 57 58 59 60 61 62 63 64";
                        }
                    }
                }
            } else if (iMode == 8019) {
                // Sixteen-way layout. Units that aren't super DVRs always get the first sixteen
                // channels, whatever the page.
                result =  "1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16";
                if (pOO.IsSuperDvr) {
                    if (pOO.VideoChNum == 36) {
                        if (iTotalChannel == 162) {
                            result = "17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32";
                        } else if (iTotalChannel == 163) {
                            result = "21 22 23 24 25 26 27 28 29 30 31 32 33 34 35 36";
                        }
                    } else if (pOO.VideoChNum == 64) {
                        if (iTotalChannel == 162) {
                            result = "17 18 19 20 21 22 23 24 25 26 27 28 29 30 31 32";
                        } else if (iTotalChannel == 163) {
                            result = "33 34 35 36 37 38 39 40 41 42 43 44 45 46 47 48";
                        } else if (iTotalChannel == 164) {
                            result = "49 50 51 52 53 54 55 56 57 58 59 60 61 62 63 64";
                        }
                    } else {
                        // Super DVRs with a count other than 36 or 64 get no sixteen-way layout.
                        result = "";
                    }
                }
            } else if (iMode == 8021) {
                // Twelve-way layout exists only for 36- and 64-channel super DVRs. Every other
                // unit gets "".
                if (pOO.IsSuperDvr) {
                    if (pOO.VideoChNum == 36) {
                        result =  "1 2 3 4 5 6 7 8 9 10 11 12";
                        if (iTotalChannel == 122) {
                            result = "13 14 15 16 17 18 19 20 21 22 23 24";
                        } else if (iTotalChannel == 123) {
                            result = "25 26 27 28 29 30 31 32 33 34 35 36";
                        }
                    } else if (pOO.VideoChNum == 64) {
                        result =  "1 2 3 4 5 6 7 8 9 10 11 12";
                        if (iTotalChannel == 122) {
                            result = "13 14 15 16 17 18 19 20 21 22 23 24";
                        } else if (iTotalChannel == 123) {
                            result = "25 26 27 28 29 30 31 32 33 34 35 36";
                        } else if (iTotalChannel == 124) {
                            result = "37 38 39 40 41 42 43 44 45 46 47 48";
                        } else if (iTotalChannel == 125) {
                            result = "49 50 51 52 53 54 55 56 57 58 59 60";
                        } else if (iTotalChannel == 126) {
                            // The last page ends at 64 and overlaps page 4 (125) from channel 53
                            // on.
                            result = "53 54 55 56 57 58 59 60 61 62 63 64";
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    // getCutPanelStreamChannel

    public static String getNetworkConnIPInfo(LiveOO pOO) {
        String s = "";
        // This is empty when no IP has been recorded or no device is given.
        if (!NetworkConnIP.isEmpty() && pOO != null) {
            s = "PHY-";
            // Cloud or QR-code devices that logged in with method 3 are labelled NAT-. All others
            // are PHY-, for example "PHY-" followed by the stored IP.
            if ((pOO.IsCloud || pOO.IsQRCode) && pOO.LoginMethod == 3) {
                s = "NAT-";
            }
            s = s + NetworkConnIP;
            PelmetraLib.LOG(TypeDefine.LL.D, "PelmetraLib", "getNetworkConnIPInfo -> s = " + s + ", NetworkConnIP = " + NetworkConnIP + ", o.URI = " + pOO.URI);
        }
        return s;
    }

    public static String getStrByArr(int[] arr, String symbol) {
        StringBuilder _strValue = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            // Zero entries are skipped, so zero can never appear in the output. For example, {3,
            // 0, 5} with "," gives "3,5", and an all-zero or empty array gives "".
            if (arr[i] != 0) {
                if (_strValue.toString().isEmpty()) {
                    _strValue.append(arr[i]);
                } else {
                    _strValue.append(symbol).append(arr[i]);
                }
            }
        }
        return _strValue.toString();
    }
    // getStrByArr

    public static LiveOO findDeviceByUUID(LiveOO[] o ,String uuid) throws CloneNotSupportedException {
        // Only cloud or QR-code devices are matched by UUID. The caller gets a clone(), not the
        // array element itself, and null if nothing matches.
        for (int i = 0; i < o.length; i++) {
            if ((o[i].IsCloud || o[i].IsQRCode) && o[i].co.uuid.equals(uuid)) {
                return (LiveOO)o[i].clone();
            }
        }
        return null;
    }
    // findDeviceByUUID

    public static boolean CanAllocateLargeHeap(){
        // Always true, whatever the device.
        return true;
    }
    // CanAllocateLargeHeap

    public static boolean GetWebServerGroup(int iWebProductID) { // iWebProductID: WebProductID
        return (iWebProductID == 39 ||
                iWebProductID == 40 ||
                iWebProductID == 46 ||
                iWebProductID == 47 ||
                iWebProductID == 52 ||
                iWebProductID == 53 ||
                iWebProductID == 61 ||
                iWebProductID == 45 ||
                iWebProductID == 70 ||
                iWebProductID == 78 ||
                iWebProductID == 93);
    }
    // GetWebServerGroup

    private static int getSoundTonesIndex(int AlarmSoundType) {

        int SoundIndex = 0;

        // Alarm sound types 1 to 11 map to raw tone resources. Any other type returns 0, which is
        // never a valid resource id, so callers must treat 0 as no tone.
        switch (AlarmSoundType) {
            case 1: SoundIndex = R.raw.pva1; break;
            case 2: SoundIndex = R.raw.pva2; break;
            case 3: SoundIndex = R.raw.pva3; break;
            case 4: SoundIndex = R.raw.pva4; break;
            case 5: SoundIndex = R.raw.pva5; break;
            case 6: SoundIndex = R.raw.pva6; break;
            case 7: SoundIndex = R.raw.pva7; break;
            case 8: SoundIndex = R.raw.pva8; break;
            case 9: SoundIndex = R.raw.pva9; break;
            case 10: SoundIndex = R.raw.pva10; break;
            case 11: SoundIndex = R.raw.pva11; break;
        }

        return SoundIndex;
    }

    public static boolean isSoloCutMode(int iMode) {

        // These five ids also appear in the GetWebServerGroup list.
        return iMode == 61 ||
                iMode == 45 ||
                iMode == 70 ||
                iMode == 78 ||
                iMode == 93;
    }
    // isSoloCutMode

    public static boolean isSupportBothNetworkDep(int p2PID) {

        return p2PID == 56
                || p2PID == 48
                || p2PID == 55
                || p2PID == 49
                || p2PID == 80
                || p2PID == 81
                || p2PID == 66
                || p2PID == 68
                || p2PID == 75
                || p2PID == 76
                || p2PID == 85;
    }

    public static class InputFilterMinMax implements InputFilter {

        private int min, max;

        public InputFilterMinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }

        public InputFilterMinMax(String min, String max) {
            // Throws NumberFormatException if either bound isn't an integer string.
            this.min = Integer.parseInt(min);
            this.max = Integer.parseInt(max);
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            try {
                // The value tested is the current text with the inserted characters appended at
                // the end, whatever the insertion point. Returning null keeps the edit and ""
                // rejects it.
                int input = Integer.parseInt(dest.toString() + source.toString());
                if (isInRange(min, max, input))
                    return null;
            } catch (NumberFormatException ignored) { }
            return "";
        }

        private boolean isInRange(int a, int b, int c) {
            // The bounds may be given in either order. For example, (10, 1) accepts 1 through 10.
            return b > a ? c >= a && c <= b : c >= b && c <= a;
        }
    }
}
