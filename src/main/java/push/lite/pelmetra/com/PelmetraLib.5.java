package push.lite.pelmetra.com;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;

import com.pelmetra.main.EagleEyes;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PelmetraLib implements TypeDefine, TypeDefineAVC {
    public static void TranslateAnimation(Activity activity, boolean forward) {
        // In HD mode, transitions always fade and forward is ignored. Otherwise forward chooses
        // between the forward and back slide pairs.
        if (DeviceList.HD_MODE) {
            activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
        } else {
            if (forward)
                activity.overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            else
                activity.overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
        }
    }

    public static void TranslateAnimationFade(Activity activity) {
        activity.overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    public static boolean isTvDevice(Context context) {
        // OEM builds never report a TV device.
        if (EagleEyes.IsOEM) {
            return false;
        }
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE) ;
        if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
            return true ;
        }
        return false ;
    }

    public static boolean isSupportFeature(Context context, int feature, LiveOO selLiveOO) {
        // A feature counts as supported only when the stored field is exactly "true". A missing or
        // blank field falls back to "false".
        return GetDeviceExtraDataPref(context, feature, selLiveOO, "false").equals("true");
    }

    /**
     * The order list joins MACs with "###KELVIN###" and, unlike the other keys, has no leading
     * separator. An act other than "Add" or "Del" does nothing.
     */
    public static void updateDeviceOrderPrf(Context context, String mac, String act) {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
        String mac_list = settings.getString("PELMETRA_DEVICE_ORDER", "");

        if (act.equals("Add")) {
            if (mac_list.equals("")) {
                mac_list = mac;
            } else if (mac_list.indexOf(mac) == -1) {
                mac_list = mac_list + "###KELVIN###" + mac;
            } else {
                return;
            }
            settings.edit().putString("PELMETRA_DEVICE_ORDER", mac_list).commit();
        } else if (act.equals("Del")) {
            if (mac_list.equals("")) {
                return;
            }
            String[] arr_mac_list = mac_list.split("###KELVIN###");
            String new_mac = "";
            boolean isMod = false;
            for (int i = 0; i < arr_mac_list.length; i++) {
                // Removal compares whole entries and drops every equal one. Removing the last
                // entry stores an empty string.
                if (mac.equals(arr_mac_list[i])) {
                    isMod = true;
                } else {
                    if (new_mac.length() == 0) {
                        new_mac = arr_mac_list[i];
                    } else {
                        new_mac = new_mac + "###KELVIN###" + arr_mac_list[i];
                    }
                }
            }
            if (isMod) {
                settings.edit().putString("PELMETRA_DEVICE_ORDER", new_mac).commit();
            }
        }
    }

    /**
     * CLOUD_CLOUD_ITEM_DATA holds one item per line, with fields joined by '&'. Add appends
     * without checking for duplicates, and a stored value that is only blanks is replaced instead
     * of appended to.
     */
    public static void UpdateCloudDataPref(Context context, String CloudItemDataUpdate, String Act) {
        SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
        String CloudItemData = settings.getString("CLOUD_CLOUD_ITEM_DATA", "");
        String NewCloudItemData = "";
        if (Act.equals("Add")) {
            if (CloudItemData != null && CloudItemData.trim().length() > 0) {
                NewCloudItemData = CloudItemData + "\n" + CloudItemDataUpdate;
            } else {
                NewCloudItemData = CloudItemDataUpdate;
            }
            settings.edit().putString("CLOUD_CLOUD_ITEM_DATA", NewCloudItemData).commit();
        } else if (Act.equals("Del")) {
            if (CloudItemData.equals("")) {
                return;
            }
            String[] arr_CloudItemData = CloudItemData.split("\n");
            boolean isMod = false;
            for (int i = 0; i < arr_CloudItemData.length; i++) {
                String CloudItemDataTmp = arr_CloudItemData[i];
                // Del removes every line that contains CloudItemDataUpdate as a substring. Blank
                // lines are dropped too and count as a change.
                if (CloudItemDataTmp != null && CloudItemDataTmp.trim().length() > 0 && CloudItemDataTmp.indexOf(CloudItemDataUpdate) == -1) {
                    if (NewCloudItemData.trim().length() > 0) {
                        NewCloudItemData = NewCloudItemData + "\n" + CloudItemDataTmp;
                    } else {
                        NewCloudItemData = NewCloudItemData + CloudItemDataTmp;
                    }
                } else {
                    isMod = true;
                }
            }
            if (isMod) {
                settings.edit().putString("CLOUD_CLOUD_ITEM_DATA", NewCloudItemData).commit();
            }
        } else if (Act.equals("Update")) {
            if (CloudItemData.equals("")) {
                return;
            }
            // update format: key, field index, new value (one per line)
            String[] arr_CloudItemDataUpdate = CloudItemDataUpdate.split("\n");
            String[] arr_CloudItemData = CloudItemData.split("\n");
            boolean isMod = false;
            for (int i = 0; i < arr_CloudItemData.length; i++) {
                String CloudItemDataTmp = arr_CloudItemData[i];
                if (CloudItemDataTmp != null && CloudItemDataTmp.trim().length() > 0) {
                    // Lines are matched by substring on the key, so every line containing it is
                    // rewritten.
                    if (CloudItemDataTmp.indexOf(arr_CloudItemDataUpdate[0]) == -1) {
                        if (NewCloudItemData.trim().length() > 0) {
                            NewCloudItemData = NewCloudItemData + "\n" + CloudItemDataTmp;
                        } else {
                            NewCloudItemData = NewCloudItemData + CloudItemDataTmp;
                        }
                    } else {
                        isMod = true;
                        String[] arr_data = CloudItemDataTmp.split("&");
                        String new_data = "";
                        for (int j = 0; j < arr_data.length; j++) {
                            // The field at that index is replaced. For example, the line "k&a&b"
                            // with the update "k\n1\nX" becomes "k&X&b". A non-numeric field index
                            // throws NumberFormatException out of this method, since nothing here
                            // catches it.
                            if (j == Integer.parseInt(arr_CloudItemDataUpdate[1])) {
                                new_data = new_data + "&" + arr_CloudItemDataUpdate[2];
                            } else {
                                if (new_data.trim().length() > 0) {
                                    new_data = new_data + "&" + arr_data[j];
                                } else {
                                    new_data = new_data + arr_data[j];
                                }
                            }
                        }
                        if (NewCloudItemData.trim().length() > 0) {
                            NewCloudItemData = NewCloudItemData + "\n" + new_data;
                        } else {
                            NewCloudItemData = NewCloudItemData + new_data;
                        }
                    }
                } else {
                    // Blank lines are dropped and still mark the data as changed.
                    isMod = true;
                }
            }
            if (isMod) {
                settings.edit().putString("CLOUD_CLOUD_ITEM_DATA", NewCloudItemData).commit();
            }
        }
    }

    /**
     * Update Device Inform to PREF
     */
    public static void UpdateDeviceDataPref(Context context, LiveOO selLiveOO, int index, String item) {
        // Rewrites field index of the selected device's record with item. All other records are
        // copied through unchanged.
        String new_settingStr = "";
        String settingStr = "";
        try {
            // This is raised before anything is read, so it is set even when no record matches or
            // the update throws.
            DeviceList.ListReloadFlag = true;
            SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            settingStr = settings.getString("PELMETRA_DEVICE_BY_KELVIN", "");
            // Every record is stored as "###KELVIN###" followed by the record, so element 0 of the
            // split is empty and records start at 1.
            String[] kelvinstingarr = settingStr.split("###KELVIN###");
            for (int i = 1; i < kelvinstingarr.length; i++) {
                // A record's position in the stored list must equal ListSelectedIndex. Reordering
                // the records under this key changes which device gets edited.
                if (i - 1 == selLiveOO.ListSelectedIndex) {
                    String parsArg = kelvinstingarr[i];
                    // put a blank between adjacent separators so empty fields survive
                    while (parsArg.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0)
                        parsArg = parsArg.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");

                    // The -1 limit keeps trailing empty fields, so field positions still line up
                    // with index even when the last fields are blank.
                    String[] kelvinpars = parsArg.split("@@@KELVIN@@@", -1);
                    // Only an update of field 14 pads a short record. Fields 5 to 14 are appended
                    // with defaults, so a record with 5 fields gains 10 more and one with 12
                    // fields gains 3. An update to any other index past the end changes nothing,
                    // because the copy loop below never reaches it.
                    if (kelvinpars.length < 15 && index == 14) {
                        for (int pari = kelvinpars.length; pari < 15; pari++) {
                            switch (pari) {
                                case 5:
                                    parsArg = parsArg + "@@@KELVIN@@@";
                                    break;
                                case 6:
                                    parsArg = parsArg + "@@@KELVIN@@@" + "false";
                                    break;
                                case 7:
                                    parsArg = parsArg + "@@@KELVIN@@@" + "false";
                                    break;
                                case 8:
                                    parsArg = parsArg + "@@@KELVIN@@@" + "false";
                                    break;
                                case 9:
                                    parsArg = parsArg + "@@@KELVIN@@@" + "0";
                                    break;
                                case 10:
                                    parsArg = parsArg + "@@@KELVIN@@@";
                                    break;
                                case 11:
                                    parsArg = parsArg + "@@@KELVIN@@@" + "false";
                                    break;
                                case 12:
                                    parsArg = parsArg + "@@@KELVIN@@@" + "true";
                                    break;
                                case 13:
                                    parsArg = parsArg + "@@@KELVIN@@@";
                                    break;
                                case 14:
                                    parsArg = parsArg + "@@@KELVIN@@@";
                                    break;
                            }
                        }
                    }
                    // Split again because padding changed parsArg. The trim removes the blank
                    // inserted between adjacent separators, so empty fields are stored empty
                    // again.
                    kelvinpars = parsArg.split("@@@KELVIN@@@", -1);
                    for (int k = 0; k < kelvinpars.length; k++)
                        kelvinpars[k] = kelvinpars[k].trim();
                    String new_kelvinstingarr = "";
                    for (int j = 0; j < kelvinpars.length; j++)
                        if (j == 0) {
                            new_kelvinstingarr = kelvinpars[j];
                        } else {
                            // Field 0 is never replaced. An index at or beyond the field count
                            // leaves the record as it was, while the whole string is still
                            // rewritten.
                            if (j == index) {
                                new_kelvinstingarr = new_kelvinstingarr + "@@@KELVIN@@@" + item;
                            } else {
                                new_kelvinstingarr = new_kelvinstingarr + "@@@KELVIN@@@" + kelvinpars[j];
                            }
                        }
                    new_settingStr += "###KELVIN###" + new_kelvinstingarr;
                } else {
                    new_settingStr += "###KELVIN###" + kelvinstingarr[i];
                }
            }
            // commit is inside the try, so any exception during the rebuild leaves the stored
            // string as it was.
            settings.edit().putString("PELMETRA_DEVICE_BY_KELVIN", new_settingStr).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Update Cloud Device Inform to PREF
     */
    public static void UpdateCloudDeviceDataPref(Context context, LiveOO selLiveOO, int index, String item) {
        // Rewrites field index of the cloud device record whose uuid matches selLiveOO.co.uuid.
        // Records that don't match are copied unchanged.
        String new_settingStr = "";
        String settingStr = "";
        try {
            DeviceList.ListReloadFlag = true;
            SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            settingStr = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
            String[] kelvinstingarr = settingStr.split("###KELVIN###");
            for (int i = 1; i < kelvinstingarr.length; i++) {
                String[] kelvinpars = kelvinstingarr[i].split("@@@KELVIN@@@");
                // Records are matched by the uuid in field 12. This split has no -1 limit, so
                // trailing empty fields are dropped. A record that yields fewer than 13 fields
                // throws here, and nothing is saved.
                if (selLiveOO.co.uuid.equals(kelvinpars[12])) {
                    String new_kelvinstingarr = "";
                    for (int j = 0; j < kelvinpars.length; j++)
                        if (j == 0) {
                            new_kelvinstingarr = kelvinpars[j];
                        } else {
                            if (j == index) {
                                new_kelvinstingarr = new_kelvinstingarr + "@@@KELVIN@@@" + item;
                            } else {
                                new_kelvinstingarr = new_kelvinstingarr + "@@@KELVIN@@@" + kelvinpars[j];
                            }
                        }
                    new_settingStr += "###KELVIN###" + new_kelvinstingarr;
                } else {
                    new_settingStr += "###KELVIN###" + kelvinstingarr[i];
                }
            }
            settings.edit().putString("PELMETRA_CLOUD_DEV_BY_KELVIN", new_settingStr).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set Device Extra Data to PREF
     */
    public static void SetDeviceExtraDataPref(Context context, int index, LiveOO selLiveOO) {
        // Each DEVICE_EXTRA_DATA record is the MAC followed by fields 1 to 8, with a separator
        // after each one. index selects the single field refreshed from selLiveOO. The other
        // fields are copied from the old record or left blank, and an index outside 1 to 8
        // refreshes nothing.
        String settingStr = "";
        String new_settingStr = "";
        boolean isFound = false;
        try {
            SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            settingStr = settings.getString("DEVICE_EXTRA_DATA", "");
            String[] arr_settingStr = settingStr.split("###KELVIN###");
            if (arr_settingStr.length > 1) {
                for (int i = 1; i < arr_settingStr.length; i++) {
                    String[] arr_itemStr = arr_settingStr[i].split("@@@KELVIN@@@");
                    if (selLiveOO.MAC.equals(arr_itemStr[0])) {
                        String new_itemStr = selLiveOO.MAC + "@@@KELVIN@@@";
                        if (index == 1) {
                            // Field 1 holds the playback download resolution as width "x" height;
                            // for example, 1280 and 720 give "1280x720".
                            new_itemStr = new_itemStr + selLiveOO.PbDownResWidth + "x" + selLiveOO.PbDownResHeight + "@@@KELVIN@@@";
                        } else {
                            new_itemStr = new_itemStr + arr_itemStr[1] + "@@@KELVIN@@@";
                        }
                        if (index == 2) {
                            // Field 2 stores the literal "skip" rather than a value taken from
                            // selLiveOO.
                            new_itemStr = new_itemStr + "skip" + "@@@KELVIN@@@";
                        } else {
                            if (arr_itemStr.length > 2)
                                new_itemStr = new_itemStr + arr_itemStr[2] + "@@@KELVIN@@@";
                            else
                                new_itemStr = new_itemStr + "@@@KELVIN@@@";
                        }
                        if (index == 3) {
                            new_itemStr = new_itemStr + selLiveOO.IsDisplayChTitle + "@@@KELVIN@@@";
                        } else {
                            if (arr_itemStr.length > 3)
                                new_itemStr = new_itemStr + arr_itemStr[3] + "@@@KELVIN@@@";
                            else
                                new_itemStr = new_itemStr + "@@@KELVIN@@@";
                        }
                        if (index == 4) {
                            new_itemStr = new_itemStr + selLiveOO.IsSupportARM + "@@@KELVIN@@@";
                        } else {
                            if (arr_itemStr.length > 4)
                                new_itemStr = new_itemStr + arr_itemStr[4] + "@@@KELVIN@@@";
                            else
                                new_itemStr = new_itemStr + "@@@KELVIN@@@";
                        }
                        if (index == 5) {
                            new_itemStr = new_itemStr + selLiveOO.HasNewVersion + "@@@KELVIN@@@";
                        } else {
                            if (arr_itemStr.length > 5)
                                new_itemStr = new_itemStr + arr_itemStr[5] + "@@@KELVIN@@@";
                            else
                                new_itemStr = new_itemStr + "@@@KELVIN@@@";
                        }
                        if (index == 6) {
                            new_itemStr = new_itemStr + selLiveOO.DefaultAudioCH + "@@@KELVIN@@@";
                        } else {
                            if (arr_itemStr.length > 6)
                                new_itemStr = new_itemStr + arr_itemStr[6] + "@@@KELVIN@@@";
                            else
                                new_itemStr = new_itemStr + "@@@KELVIN@@@";
                        }
                        if (index == 7) {
                            new_itemStr = new_itemStr + selLiveOO.DeviceTypeName + "@@@KELVIN@@@";
                        } else {
                            if (arr_itemStr.length > 7)
                                new_itemStr = new_itemStr + arr_itemStr[7] + "@@@KELVIN@@@";
                            else
                                new_itemStr = new_itemStr + "@@@KELVIN@@@";
                        }
                        if (index == 8) {
                            new_itemStr = new_itemStr + selLiveOO.co.natt_server + "@@@KELVIN@@@";
                        } else {
                            if (arr_itemStr.length > 8)
                                new_itemStr = new_itemStr + arr_itemStr[8] + "@@@KELVIN@@@";
                            else
                                new_itemStr = new_itemStr + "@@@KELVIN@@@";
                        }
                        new_settingStr += "###KELVIN###" + new_itemStr;
                        isFound = true;
                    } else {
                        new_settingStr += "###KELVIN###" + arr_settingStr[i];
                    }
                }
            }
            // When no record exists for this MAC, a new one is appended with only the selected
            // field filled and the rest blank.
            if (!isFound) {
                String new_itemStr = selLiveOO.MAC + "@@@KELVIN@@@";
                if (index == 1) {
                    new_itemStr = new_itemStr + selLiveOO.PbDownResWidth + "x" + selLiveOO.PbDownResHeight + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                if (index == 2) {
                    new_itemStr = new_itemStr + "skip" + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                if (index == 3) {
                    new_itemStr = new_itemStr + selLiveOO.IsDisplayChTitle + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                if (index == 4) {
                    new_itemStr = new_itemStr + selLiveOO.IsSupportARM + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                if (index == 5) {
                    new_itemStr = new_itemStr + selLiveOO.HasNewVersion + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                if (index == 6) {
                    new_itemStr = new_itemStr + selLiveOO.DefaultAudioCH + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                if (index == 7) {
                    new_itemStr = new_itemStr + selLiveOO.DeviceTypeName + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                if (index == 8) {
                    new_itemStr = new_itemStr + selLiveOO.co.natt_server + "@@@KELVIN@@@";
                } else {
                    new_itemStr = new_itemStr + "@@@KELVIN@@@";
                }
                new_settingStr += "###KELVIN###" + new_itemStr;
            }
            settings.edit().putString("DEVICE_EXTRA_DATA", new_settingStr).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Del Device Extra Data to PREF
     */
    public static void delDeviceExtraDataPref(Context context, LiveOO selLiveOO) {
        // Removes every DEVICE_EXTRA_DATA record whose field 0 equals the MAC. It writes only when
        // at least one record was removed.
        String settingStr = "";
        String new_settingStr = "";
        boolean isMod = false;
        try {
            SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            settingStr = settings.getString("DEVICE_EXTRA_DATA", "");
            String[] arr_settingStr = settingStr.split("###KELVIN###");
            if (arr_settingStr.length <= 1) {
                return;
            }
            for (int i = 1; i < arr_settingStr.length; i++) {
                String[] arr_itemStr = arr_settingStr[i].split("@@@KELVIN@@@");
                if (selLiveOO.MAC.equals(arr_itemStr[0])) {
                    isMod = true;
                } else {
                    new_settingStr += "###KELVIN###" + arr_settingStr[i];
                }
            }
            if (isMod) {
                settings.edit().putString("DEVICE_EXTRA_DATA", new_settingStr).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Device Extra Data from PREF
     */
    public static String GetDeviceExtraDataPref(Context context, int IdxType, LiveOO selLiveOO, String defaultStr) {
        // A blank MAC returns defaultStr without reading preferences. A blank stored field also
        // counts as missing, so a stored empty value can never override the default.
        if (selLiveOO.MAC.trim().length() > 0) {
            try {
                SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
                String settingStr = settings.getString("DEVICE_EXTRA_DATA", "");
                String[] arr_settingStr = settingStr.split("###KELVIN###");
                if (arr_settingStr.length > 1) {
                    for (int i = 1; i < arr_settingStr.length; i++) {
                        String parsArg = arr_settingStr[i];
                        // Same blank-between-separators step as in UpdateDeviceDataPref, so empty
                        // middle fields keep their position in the split. The inserted blanks fail
                        // the trim check below and read as missing.
                        while (parsArg.indexOf("@@@KELVIN@@@@@@KELVIN@@@") >= 0)
                            parsArg = parsArg.replace("@@@KELVIN@@@@@@KELVIN@@@", "@@@KELVIN@@@ @@@KELVIN@@@");

                        String[] arr_itemStr = parsArg.split("@@@KELVIN@@@");
                        // The first record with this MAC wins. The returned value is not trimmed.
                        if (selLiveOO.MAC.equals(arr_itemStr[0]) && IdxType < arr_itemStr.length
                                && arr_itemStr[IdxType].trim().length() > 0)
                            return arr_itemStr[IdxType];
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultStr;
    }

    /**
     * Del Cloud Extra Data to PREF
     */
    public static void delCloudExtraDataPref(Context context, CloudOO selection) {
        // Removes every CLOUD_EXTRA_DATA record whose field 0 equals the uuid. It writes only when
        // at least one record was removed.
        String settingStr = "";
        String new_settingStr = "";
        boolean isMod = false;
        try {
            SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            settingStr = settings.getString("CLOUD_EXTRA_DATA", "");
            String[] arr_settingStr = settingStr.split("###KELVIN###");
            if (arr_settingStr.length <= 1) {
                return;
            }
            for (int i = 1; i < arr_settingStr.length; i++) {
                String[] arr_itemStr = arr_settingStr[i].split("@@@KELVIN@@@");
                if (selection.uuid.equals(arr_itemStr[0])) {
                    isMod = true;
                } else {
                    new_settingStr += "###KELVIN###" + arr_settingStr[i];
                }
            }
            if (isMod) {
                settings.edit().putString("CLOUD_EXTRA_DATA", new_settingStr).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * CLOUD_EXTRA_DATA records are the uuid followed by natt_server, with a separator after each.
     * idx 1 refreshes natt_server from selection, and any other idx keeps the stored value.
     */
    public static void SetCloudExtraDataPref(Context context, int idx, CloudOO selection) {
        try {
            String settingStr = "";
            String new_settingStr = "";
            boolean isFound = false;
            SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            settingStr = settings.getString("CLOUD_EXTRA_DATA", "");
            String[] arr_settingStr = settingStr.split("###KELVIN###");
            if (arr_settingStr.length > 1) {
                for (int i = 1; i < arr_settingStr.length; i++) {
                    String[] arr_itemStr = arr_settingStr[i].split("@@@KELVIN@@@");
                    if (selection.uuid.equals(arr_itemStr[0])) {
                        String new_itemStr = selection.uuid + "@@@KELVIN@@@";
                        if (idx == 1) {
                            new_itemStr = new_itemStr + selection.natt_server + "@@@KELVIN@@@";
                        } else {
                            new_itemStr = new_itemStr + arr_itemStr[1] + "@@@KELVIN@@@";
                        }
                        new_settingStr += "###KELVIN###" + new_itemStr;
                        isFound = true;
                    } else {
                        new_settingStr += "###KELVIN###" + arr_settingStr[i];
                    }
                }
            }
            // A new record always carries natt_server, whatever idx is.
            if (!isFound) {
                String new_itemStr = selection.uuid + "@@@KELVIN@@@";
                new_itemStr = new_itemStr + selection.natt_server + "@@@KELVIN@@@";
                new_settingStr += "###KELVIN###" + new_itemStr;
            }
            settings.edit().putString("CLOUD_EXTRA_DATA", new_settingStr).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Get Cloud Extra Data with PREF
     */
    public static String GetCloudExtraDataPref(Context context, int idx, CloudOO selection, String defaultStr) {
        try {
            SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
            String settingStr = settings.getString("CLOUD_EXTRA_DATA", "");
            String[] arr_settingStr = settingStr.split("###KELVIN###");
            if (arr_settingStr.length > 1) {
                for (int i = 1; i < arr_settingStr.length; i++) {
                    // The -1 limit keeps the trailing empty piece after the last separator. For
                    // example, "U@@@KELVIN@@@N@@@KELVIN@@@" splits into "U", "N" and "". An idx
                    // past the end throws, is caught, and defaultStr is returned.
                    String[] arr_itemStr = arr_settingStr[i].split("@@@KELVIN@@@", -1);
                    if (selection.uuid.equals(arr_itemStr[0])) {
                        return arr_itemStr[idx];
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultStr;
    }

    /**
     * dest is overwritten. Returns true only when the whole copy and both closes succeed. The loop
     * ends when read returns -1 at end of file.
     */
    public static boolean copyFile(File src, File dest) {
        boolean result = false;
        try {
            InputStream in = new FileInputStream(src);
            OutputStream out = new FileOutputStream(dest);

            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static boolean isExtStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getRootDir(Context context) {
        String result = "";
        try {
            // Uses the app-specific external files directory when external storage is mounted,
            // otherwise the internal files directory. Any exception is swallowed, so the method
            // may return "".
            result = isExtStorageWritable() ? context.getExternalFilesDir(null).getAbsolutePath() : context.getFilesDir().getAbsolutePath();

            File file = new File(result);
            if (!file.exists()) {
                // mkdir creates only the last path component, and its result is not checked.
                file.mkdir();
            }
        } catch (Exception e) {

        }
        return result;
    }

    public static String getDownloadDir(Context context) {
        String result = "";
        try {
            // Unlike getRootDir, this uses the shared external storage root instead of an
            // app-specific folder.
            result = isExtStorageWritable() ? Environment.getExternalStorageDirectory().getPath() : context.getFilesDir().getAbsolutePath();

            File file = new File(result);
            if (!file.exists()) {
                file.mkdir();
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Get media files directory path.
     *
     * @param context Context
     * @return path
     */
    public static String getMediaFilesDirPath(Context context) {
        String path = "";
        path = getFolderPath(context, "action=media&createFolder=true");
        return path;
    }

    /**
     * Copies every entry of the export folder into the media folder under the same name, replacing
     * files already there. Returns true whenever the export folder has at least one entry,
     * whatever the individual copy results.
     */
    public static boolean SaveExportMp4ToMedia(Context context) {
        try {
            String folder = getFolderPath(context, "action=export&createFolder=true");
            File f = new File(folder);
            // listFiles returns null when the folder is not a readable directory. The resulting
            // exception is caught and false is returned.
            File[] fs = f.listFiles();
            // An empty export folder returns false.
            if (fs.length > 0) {
                folder = getMediaFilesDirPath(context);
                f = new File(folder);
                if (!f.exists()) {
                    f.mkdir();
                }
                for (int i = 0; i < fs.length; i += 1) {
                    File dest = new File(folder+"/"+ fs[i].getName());
                    copyFile(fs[i], dest);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

}
