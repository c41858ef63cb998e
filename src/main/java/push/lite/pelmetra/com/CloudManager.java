/*
 * Turns a cloud sync reply into an array of CloudOO device objects while keeping three
 * SharedPreferences strings in step: newline-separated item lines under CLOUD_CLOUD_ITEM_DATA,
 * &-separated online ids under CLOUD_CLOUD_STATUS_ON, and per-device records under
 * PELMETRA_CLOUD_DEV_BY_KELVIN. SetCloudInfo is the entry point: it stores the sync time and
 * status, drops items marked "d" or missing from the reply through RemoveCloudItem, and adds new
 * "c"/"b" items through PelmetraLib. It then parses every stored line into co, preferring fresh
 * reply fields, and calls CheckCloudPref for each item to merge or append its device record. The
 * field pref_cloud_dev_list mirrors the stored record string and is what CheckCloudPref and
 * ClearCloudPref read, so writes update both.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelmetra.main.EagleEyes;
import com.pelmetra.playback.BitmapCacheManager;

import java.util.Locale;

/**
 * Keeps three preference stores in step: the item data lines, the &-separated online status ids,
 * and the ###KELVIN###-separated device records. The co array is built from them.
 */
public final class CloudManager implements TypeDefine
{
    /**
     * One entry per non-blank stored item line, rebuilt by each SetCloudInfo call that reaches the
     * parsing step; co[k] comes from the k-th such line.
     */
    public CloudOO co[];
    /**
     * Set to 0 when no item data remains; co itself is not replaced in that case.
     */
    public int Count = 0;

    private final Context context;
    /**
     * The "EAGLEEYES_LITE_PREF" store, mode 0 (Context.MODE_PRIVATE); the static ResetCloudPref
     * opens the same store by name.
     */
    private SharedPreferences settings;

    /**
     * Last split of pref_cloud_dev_list on "###KELVIN###"; index 0 is the empty piece before the
     * leading separator, so records start at index 1. ClearCloudPref uses the value left by the
     * split at the end of SetCloudInfo.
     */
    private String[] arrDevice;
    private String pref_cloud_dev_list = "";

    public CloudManager(Context context)
    {
        this.context = context;
        settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
        // Loaded once here; RemoveCloudItem and CheckCloudPref later assign this field and the
        // stored value together so that both keep the same text.
        pref_cloud_dev_list = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
        LOG(LL.V, "pref_cloud_dev_list = \n" + pref_cloud_dev_list);

        // Empties the order key on every construction; commit() writes synchronously before the
        // constructor returns.
        settings.edit().putString("CLOUD_ORDER_AAA", "").commit();
    }

    private void LOG(LL ll, String s)
    {
        PelmetraLib.LOG(ll, "CloudManager", s);
    }

    /**
     * Both overloads tag messages with "CloudManager"; this one logs at LL.D.
     */
    private void LOG(String s)
    {
        PelmetraLib.LOG(LL.D, "CloudManager", s);
    }

    /**
     * Stored lines look like "item.<id>=<type>&<title>&...&<mac>&...". For each line it clears
     * per-device data held elsewhere, and only then removes the five cloud keys. A null value
     * passed to putString removes the key, so later getString calls return their defaults. Because
     * the method is static it leaves an instance's pref_cloud_dev_list and co unchanged, which is
     * why SetCloudInfo resets the field itself afterwards.
     */
    public static void ResetCloudPref(Context context)
    {
        SharedPreferences settings = context.getSharedPreferences("EAGLEEYES_LITE_PREF", 0);

        String c_dd = settings.getString("CLOUD_CLOUD_ITEM_DATA", "");
        if(!c_dd.equals(""))
        {
            String ary[] = c_dd.split("\n");
            for(int a=0; a<ary.length; a++)
            {
                String ss = ary[a];
                if(ss != null && ss.trim().length() > 0)
                {
                    // split takes a regex, so the dot is escaped; "item.42=c&..." yields id "42".
                    String id = ss.split("=")[0].split("\\.")[1];
                    new BitmapCacheManager(context).deleteByUniqueId(id);

                    // Value fields after "=": index 1 is the title and index 6 the MAC, the same
                    // positions SetCloudInfo reads as device_name and mac_address.
                    String detail[] = ss.split("=")[1].split("&");
                    // A minimal LiveOO carrying only title, MAC and the cloud flag is enough to
                    // identify the device for the removal calls below.
                    LiveOO live = new LiveOO();
                    live.Title = detail[1];
                    live.MAC = detail[6];
                    live.IsCloud = true;

                    PelmetraLib.delDeviceExtraDataPref(context, live);

                    // del capture and info
                    LiveCacheInfo.DelCacheInfo(context, live);

                    PelmetraLib.removeChannelTitlePref(context, id);

                    PelmetraLib.updateDeviceOrderPrf(context, id, "Del");
                }
            }

        }

        // Each key is removed with its own commit, as five separate synchronous writes.
        settings.edit().putString("PELMETRA_CLOUD_DEV_BY_KELVIN", null).commit();
        settings.edit().putString("CLOUD_SYNC_TIME", null).commit();
        settings.edit().putString("CLOUD_ORDER_AAA", null).commit();
        settings.edit().putString("CLOUD_CLOUD_ITEM_DATA", null).commit();
        settings.edit().putString("CLOUD_CLOUD_STATUS_ON", null).commit();
    }

    /**
     * Removes the item with this id from all three stores and then from the device order. Each
     * store is rewritten only when something in it was removed, and all writes are synchronous.
     */
    public void RemoveCloudItem(String id)
    {
        LOG(LL.V, "ooo RemoveCloudItem: uuid = " + id);
        boolean isChange = false;
        String c_dd, c_cloud_item_status, pref_cloud_dev;

        String modified = "";
        String def = "";

        SharedPreferences settings = this.settings;

        c_dd = settings.getString("CLOUD_CLOUD_ITEM_DATA", "");
        if(!c_dd.equals(""))
        {
            String ary[] = c_dd.split("\n");
            // The key includes both "item." and "=", so for id "4" the search text is "item.4="
            // and a line starting with "item.42=" does not contain it.
            String key = "item." + id + "=";
            for(int a=0; a<ary.length; a++)
            {
                String ss = ary[a];
                // found starts true, so null or blank lines are treated like matches: they are
                // left out of the rebuilt text and also count as a change, so a rewrite also
                // compacts the data.
                boolean found = true;
                if(ss != null && ss.trim().length() > 0)
                {
                    if (ss.contains(key))
                    {
                        found = true;
                    }
                    else
                    {
                        found = false;
                    }
                }
                if(!found)
                {
                    // Kept lines are joined with "\n" and no trailing newline, the same form
                    // SetCloudInfo writes.
                    if(modified != null && modified.trim().length() > 0)
                    {
                        modified += "\n" + ss;
                    }
                    else
                    {
                        modified = ss;
                    }
                }
                else
                {
                    isChange = true;
                }
            }
            if(isChange)
            {
                settings.edit().putString("CLOUD_CLOUD_ITEM_DATA", modified).commit();
            }
        }


        isChange = false;
        modified = "";
        def = "";
        c_cloud_item_status = settings.getString("CLOUD_CLOUD_STATUS_ON", "");
        if(!c_cloud_item_status.equals(""))
        {
            String[] ary = c_cloud_item_status.split("&");

            modified = "";
            def = "";
            int idx = 0;
            for (int a = 0; a < ary.length; a++)
            {
                // Ids are compared whole: "4&42&7" with id "4" becomes "42&7", and idx makes sure
                // no "&" precedes the first kept id.
                if (!ary[a].equals(id))
                {
                    if (idx == 0)
                    {
                        def += ary[a];
                        idx = 1;
                    }
                    else
                    {
                        def += "&" + ary[a];
                    }
                }
                else
                {
                    isChange = true;
                }
            }
            if (isChange == true)
            {
                // If every id was removed, def stays "" and the key is stored as an empty string.
                settings.edit().putString("CLOUD_CLOUD_STATUS_ON", "" + def).commit();
            }
        }


        modified = "";
        def = "";
        isChange = false;
        pref_cloud_dev = settings.getString("PELMETRA_CLOUD_DEV_BY_KELVIN", "");
        if(!pref_cloud_dev.equals(""))
        {
            String ary[] = pref_cloud_dev.split("###KELVIN###");
            // Starts at 1 to skip the empty piece before the leading separator; kept records are
            // re-prefixed with "###KELVIN###", so the stored form keeps its leading separator.
            for (int a = 1; a < ary.length; a++)
            {
                String data = ary[a];
                if (!id.equals(data.split("@@@KELVIN@@@")[12]))
                {
                    def += "###KELVIN###" + data;
                }
                else
                {
                    isChange = true;
                }
            }
            if (isChange)
            {
                // Updating the field as well means a later CheckCloudPref in the same sync no
                // longer finds the removed record.
                pref_cloud_dev_list = def;
                settings.edit().putString("PELMETRA_CLOUD_DEV_BY_KELVIN", "" + def).commit();
            }
        }

        // Runs whether or not the id was found in any store.
        PelmetraLib.updateDeviceOrderPrf(context, id, "Del");
    }

    /**
     * With cgiinfo null it rebuilds co from the stored prefs only. Otherwise it treats cgiinfo as
     * the full reply and syncs the stores first. It returns true when co was built, and false when
     * no item data remains or an exception was caught and logged.
     */
    public boolean SetCloudInfo(String cgiinfo)
    {
        try
        {
            // get old cloud info
            String c_dd = settings.getString("CLOUD_CLOUD_ITEM_DATA", "");
            String c_cloud_item_status = settings.getString("CLOUD_CLOUD_STATUS_ON", "");
            if(cgiinfo != null)
            {
                // The sync time is the value after "info=" cut at its first "&".
                String stamp = PelmetraLib.getCgiVal(cgiinfo, "info=").split("&")[0];
                settings.edit().putString("CLOUD_SYNC_TIME", "" + stamp).commit();
                // The local variable takes the reply's value in every case and later drives
                // OnLine, but only a non-empty value replaces the stored status list.
                c_cloud_item_status = PelmetraLib.getCgiVal(cgiinfo, "status.on=");
                if(c_cloud_item_status != null)
                {
                    if(!c_cloud_item_status.equals(""))
                    {
                        settings.edit().putString("CLOUD_CLOUD_STATUS_ON", "" + c_cloud_item_status).commit();
                    }
                }
                // write cloud item info
                if(cgiinfo.indexOf("item.") != -1)
                {
                    boolean isChange = false;
                    String ary1[] = cgiinfo.split("\n");
                    for (int q = 0; q < ary1.length; q++)
                    {
                        String sub = ary1[q];
                        if (sub.indexOf("item.") != -1)
                        {
                            // For "item.42=c&Cam&..." this gives key "item.42", id "42" and type
                            // letter "c". The letter "d" deletes the item. "c" or "b" adds the
                            // line only if the key is not stored yet. Any other letter, or an
                            // already stored key, is left to the parsing step below.
                            String ary2[] = sub.split("=");
                            if (ary2.length >= 2)
                            {
                                String key = ary2[0];
                                String id = key.split("\\.")[1];

                                String val = ary2[1];

                                String value = val.split("&")[0];

                                if(value.equals("d"))
                                {
                                    RemoveCloudItem(id);
                                    isChange = true;
                                }
                                else if (value.equals("c") || value.equals("b"))
                                {
                                    // The check uses c_dd as read before this loop, and the whole
                                    // reply line sub is stored, not just ary2[1].
                                    if (c_dd.indexOf(key + "=") == -1)
                                    {
                                        PelmetraLib.UpdateCloudDataPref(context, "" + sub, "Add");

                                        PelmetraLib.updateDeviceOrderPrf(context, id, "Add");

                                        isChange = true;
                                    }
                                }
                            }
                        }
                    }
                    if (isChange)
                    {
                        // Re-read so that the second pass sees the lines just added or removed.
                        c_dd = settings.getString("CLOUD_CLOUD_ITEM_DATA", "");
                    }

                    // Second pass: any stored key whose "key=" text no longer appears in the reply
                    // is removed, so the reply is treated as the complete list.
                    ary1 = c_dd.split("\n");
                    isChange = false;
                    for (int q = 0; q < ary1.length; q++)
                    {
                        String sub = ary1[q];
                        if(sub != null && sub.trim().length() > 0)
                        {
                            String ary2[] = sub.split("=");
                            String key = ary2[0];

                            if (cgiinfo.indexOf(key + "=") == -1)
                            {
                                String id = key.split("\\.")[1];
                                RemoveCloudItem(id);
                                isChange = true;
                            }
                        }
                    }
                    if (isChange)
                    {
                        c_dd = settings.getString("CLOUD_CLOUD_ITEM_DATA", "");
                    }
                }
                else
                {
                    ResetCloudPref(context);
                    c_dd = "";
                    // The static reset does not touch this instance's copy, so the field is
                    // cleared here to match the removed key.
                    pref_cloud_dev_list = "";
                }
            }

            if(c_dd.equals(""))
            {
                Count = 0;
                return false;
            }

            String ary[] = null;

        // drop blank lines from the stored item data until none remain
        LOOP:
            while (true)
            {
                String really_l = "";
                ary = c_dd.split("\n");
                int wrong = 0;
                for (int a = 0; a < ary.length; a++)
                {
                    String ss = ary[a];
                    if (ss != null && ss.trim().length() > 0)
                    {
                        if (really_l.length() == 0)
                        {
                            really_l = ss;
                        }
                        else
                        {
                            really_l += "\n" + ss;
                        }
                    }
                    else
                    {
                        wrong = 1;
                    }
                }
                if (wrong == 0)
                {
                    break LOOP;
                }

                settings.edit().putString("CLOUD_CLOUD_ITEM_DATA", really_l).commit();
                // and again...
                c_dd = settings.getString("CLOUD_CLOUD_ITEM_DATA", "");
                if (c_dd.equals(""))
                {
                    Count = 0;
                    return false;
                }
            }

            // Every element of ary is non-blank at this point, so each co[k] below gets
            // constructed.
            Count = ary.length;
            co = new CloudOO[Count];

            // orderid follows line order: 1000, 1001, and so on.
            int sequence = 1000;
            for(int k = 0; k<Count; k++)
            {
                String ss = ary[k];
                if(ss != null && ss.trim().length() > 0)
                {
                    co[k] = new CloudOO();
                    co[k].uuid = ss.split("=")[0].split("\\.")[1];

                    co[k].orderid = sequence++;
                    co[k].OnLine = false;
                    // OnLine is set when the uuid text occurs anywhere in the status string.
                    if (c_cloud_item_status.indexOf(co[k].uuid) != -1)
                    {
                        co[k].OnLine = true;
                    }

                    String dd[] = null;

                    String NewData = null;
                    if (cgiinfo != null)
                    {
                        // When the reply carries this item, dd holds its &-fields, taken from the
                        // text after "=" in the value getCgiVal returns.
                        NewData = PelmetraLib.getCgiVal(cgiinfo, "item." + co[k].uuid);
                        if (NewData != null && NewData.length() > 0)
                        {
                            String as[] = NewData.split("=");
                            dd = as[1].split("&");
                        }
                    }

                    String dds = ss.split("=")[1];
                    LOG(LL.V, "dd = " + dds);

                    String dd2[] = dds.split("&");
                    int ll = dd2.length;

                    // Field layout: 0 type letter, 1 name, 2 user, 3 password, 4 URL, 5 port, 6
                    // MAC, 7 web server id, 8 audio, 9 quality, 10 resolution, 11 type, 12 natt
                    // server, 13 to 17 buddy and user-level values, 18 device_id. Reply values win
                    // when dd has that index; fields 4 to 11 always come from the stored line.
                    co[k].IsBuddy = dd2[0].equals("b");
                    co[k].device_name = (dd != null && dd.length > 1) ? dd[1] : dd2[1];
                    co[k].username = (dd != null && dd.length > 2) ? dd[2] : dd2[2];
                    co[k].password = (dd != null && dd.length > 3) ? dd[3] : dd2[3];
                    co[k].URL = dd2[4];
                    co[k].Port = dd2[5];
                    co[k].mac_address = dd2[6];
                    co[k].web_server_id= dd2[7];
                    co[k].audio_channel = dd2[8];
                    co[k].quality= dd2[9];
                    co[k].resolution = dd2[10];

                    co[k].device_type = dd2[11].toUpperCase(Locale.getDefault());

                    // natt_server comes only from the reply and is "" when there is none; the
                    // stored line's field 12 is not read.
                    co[k].natt_server = (dd != null && dd.length > 12) ? dd[12] : "";

                    if(cgiinfo != null)
                    {
                        // Only during a reply sync: a changed natt server is saved in extra-data
                        // slot 1, and the remembered connect type for this uuid is dropped.
                        if(!co[k].natt_server.equals(PelmetraLib.GetCloudExtraDataPref(context, 1, co[k], "")))
                        {
                            PelmetraLib.SetCloudExtraDataPref(context, 1, co[k]);

                            PelmetraLib.removeHostnameConnectTypePref(context, co[k].uuid);
                        }
                    }

                    co[k].buddy_can_conn = (dd != null && dd.length > 13) ? dd[13] : dd2[13];
                    co[k].buddy_count = (dd != null && dd.length > 14) ? dd[14] : dd2[14];
                    co[k].connct_time_each = (dd != null && dd.length > 15) ? dd[15] : dd2[15];
                    co[k].buddy_can_connect_single = (dd != null && dd.length > 16) ? dd[16] : dd2[16];
                    co[k].user_level = (dd != null && dd.length > 17) ? dd[17] : dd2[17];
                    // Falls back to "0" when neither the reply nor the stored line has field 18.
                    co[k].device_id = (dd != null && dd.length > 18) ? dd[18] : ((ll > 18) ? dd2[18] : "0");

                    // Must run after all fields above are set, because a newly appended record
                    // copies name, credentials, URL, port, MAC, quality, uuid, user_level and
                    // device_id. It can also override audio_channel, quality and the resolution
                    // fields, and set the push fields.
                    CheckCloudPref(k);

                    // device_id "1" or "3" sets IsDVR; "3" also sets IsNVR, which replaces the
                    // device_type read from field 11.
                    co[k].IsDVR = co[k].device_id.equals("1") || co[k].device_id.equals("3");
                    co[k].IsNVR = co[k].device_id.equals("3");
                    if(co[k].IsNVR)
                    {
                        co[k].device_type = "NVR";
                    }

                    // For fields 13, 14 and 16, a reply value that differs from the stored one is
                    // written back with an "Update" message of the form "<uuid>\n<index>\n<new
                    // value>", e.g. "42\n14\n3".
                    if(dd != null)
                    {
                        if (dd.length > 13)
                        {
                            if (ll > 13)
                            {
                                String nv = dd[13];
                                String ov = dd2[13];
                                if (!nv.equals(ov))
                                {
                                    String s = co[k].uuid + "\n13\n" + nv;
                                    PelmetraLib.UpdateCloudDataPref(context, "" + s, "Update");
                                }
                            }
                        }

                        if (dd.length > 14)
                        {
                            if (ll > 14)
                            {
                                String nv = dd[14];
                                String ov = dd2[14];

                                if (!nv.equals(ov))
                                {
                                    String s = co[k].uuid + "\n14\n" + nv;
                                    PelmetraLib.UpdateCloudDataPref(context, "" + s, "Update");
                                }
                            }
                        }

                        if (dd.length > 16)
                        {
                            if (ll> 16)
                            {
                                String nv = dd[16];
                                String ov = dd2[16];
                                if (!nv.equals(ov))
                                {
                                    String s = co[k].uuid + "\n16\n" + nv;
                                    PelmetraLib.UpdateCloudDataPref(context, "" + s, "Update");
                                }
                            }
                        }
                    }
                }
            }

            arrDevice = pref_cloud_dev_list.split("###KELVIN###");
            if (arrDevice != null)
            {
                // Records are stored with a leading separator, so the split has one more piece
                // than records: "###KELVIN###A###KELVIN###B" gives ["", "A", "B"], length 3.
                // Length above Count + 1 therefore means the list holds records for items that no
                // longer exist.
                if (arrDevice.length > Count + 1)
                {
                    // Works on the arrDevice split just made above, not on a fresh read of the
                    // store.
                    ClearCloudPref();
                }
            }

            return true;
        }
        catch(Exception e)
        {
            PelmetraLib.ELog(context, "CloudManager SetCloudInfo()", e);
            LOG(LL.E, "ERROR=" + e.toString());
        }
        return false;
    }

    /**
     * Looks for the device record whose field 12 equals co[idx].uuid. On a match it copies push,
     * resolution, quality, path and audio settings into co[idx], and it rewrites the record only
     * when the user or password changed. With no match, or no records at all, it appends a new
     * record with default settings. Both write paths update pref_cloud_dev_list and the store
     * together.
     */
    private void CheckCloudPref(int idx)
    {
        // write to pref
        arrDevice = pref_cloud_dev_list.split("###KELVIN###");
        // Fewer than two pieces means the list holds no records, so control falls through to the
        // append below.
        if(arrDevice.length >= 2)
        {
            String def = "";
            boolean isChange = false;
            for (int a = 1; a < arrDevice.length; a++)
            {
                String data[] = arrDevice[a].split("@@@KELVIN@@@");
                if (co[idx].uuid.equals(data[12]))
                {
                    co[idx].push_on = data[6];
                    LOG(LL.I, "MATCH! so write push("+co[idx].push_on+") uuid="+co[idx].uuid);
                    LOG(LL.V, "user="+co[idx].username+", pref_user="+data[1]);
                    LOG("new userLevel="+co[idx].user_level);
                    LOG("old userLevel="+data[13]);

                    LOG("push_on="+co[idx].push_on);

                    // Push must be closed when push is on and the user level from the server
                    // differs from the level recorded in field 13.
                    if(co[idx].push_on.equals("true"))
                    {
                        if(!co[idx].user_level.equals(data[13]))
                        {
                            LOG(LL.E, "MUST CLOSE Push!!!");
                            co[idx].needClosePush = true;
                        }
                    }

                    co[idx].push_status = data[11];

                    co[idx].high_resolution = data[8];
                    co[idx].SubStreamResolution = data[10];

                    // Records written before fields 15 to 17 existed are shorter, so these fields
                    // fall back to "true", "" and "".
                    co[idx].dvr_net_indep = data.length > 15 ? data[15] : "true";
                    co[idx].folder_path = data.length > 16 ? data[16] : "";
                    co[idx].history_time = data.length > 17 ? data[17] : "";

                    // Field 8 may hold a "main&sub" pair, e.g. "HQ&Sub", which is split into both
                    // resolution fields and takes precedence over field 10.
                    if(co[idx].high_resolution.indexOf("&") > -1)
                    {
                        String ss[] = co[idx].high_resolution.split("&");
                        co[idx].high_resolution = ss[0];
                        co[idx].SubStreamResolution = ss[1];
                    }
                    else
                    {
                        // When EagleEyes.IsOemUoi is set, the "false" defaults of a new record are
                        // replaced with "HQ" and "Sub".
                        if(EagleEyes.IsOemUoi)
                        {
                            if(co[idx].high_resolution.equals("false"))
                            {
                                co[idx].high_resolution = "HQ";
                            }
                            if(co[idx].SubStreamResolution.equals("false"))
                            {
                                co[idx].SubStreamResolution = "Sub";
                            }
                        }
                    }

                    co[idx].quality = data[9];

                    // Field 7 selects one of two constants, which are stored as their decimal
                    // text.
                    if (data.length > 7)
                    {
                        if (data[7].equals("true"))
                        {
                            co[idx].audio_channel = ""+0x10101;
                        }
                        else
                        {
                            co[idx].audio_channel = ""+0x10001;
                        }
                    }

                    // With unchanged credentials the record needs no rewrite, so it returns at
                    // once without scanning the remaining records.
                    if (co[idx].username.equals(data[1]) && co[idx].password.equals(data[2]))
                    {
                        return;
                    }

                    // change user and pass
                    LOG(LL.W, "user="+co[idx].username+", pref_user="+data[1]);
                    data[1] = co[idx].username;
                    data[2] = co[idx].password;

                    // Rebuilds the record in the same field order with the new credentials. Fields
                    // 0 to 15 are always written; 16 and 17 are appended only if the old record
                    // had them.
                    String str = "" + data[0];
                    str += "@@@KELVIN@@@" + data[1];
                    str += "@@@KELVIN@@@" + data[2];
                    str += "@@@KELVIN@@@" + data[3];
                    str += "@@@KELVIN@@@" + data[4];
                    str += "@@@KELVIN@@@" + data[5];
                    str += "@@@KELVIN@@@" + data[6];
                    str += "@@@KELVIN@@@" + data[7];
                    str += "@@@KELVIN@@@" + data[8];
                    str += "@@@KELVIN@@@" + data[9];
                    str += "@@@KELVIN@@@" + data[10];
                    str += "@@@KELVIN@@@" + data[11];
                    str += "@@@KELVIN@@@" + data[12];
                    str += "@@@KELVIN@@@" + data[13]; // user_level
                    str += "@@@KELVIN@@@" + data[14]; // device_id
                    str += "@@@KELVIN@@@" + data[15]; //dvr_net_indep
                    str += "@@@KELVIN@@@";
                    if (data.length > 16)
                    {
                        str += data[16] + "@@@KELVIN@@@";
                    }
                    if (data.length > 17)
                    {
                        str += data[17]; //history timer
                    }

                    // The loop continues so that every later record is copied unchanged into def
                    // before the single write.
                    def += "###KELVIN###" + str;
                    isChange = true;
                }
                else
                {
                    def += "###KELVIN###" + arrDevice[a];
                }
            }
            if (isChange)
            {
                pref_cloud_dev_list = def;
                settings.edit().putString("PELMETRA_CLOUD_DEV_BY_KELVIN", pref_cloud_dev_list).commit();
                return;
            }
        }

        // not found, so write
        String str = "" + "###KELVIN###";
        str += co[idx].device_name + "@@@KELVIN@@@";
        str += co[idx].username + "@@@KELVIN@@@";
        str += co[idx].password + "@@@KELVIN@@@";
        str += co[idx].URL + "@@@KELVIN@@@";
        str += co[idx].Port + "@@@KELVIN@@@";
        str += co[idx].mac_address + "@@@KELVIN@@@";
        str += "false" + "@@@KELVIN@@@"; // push_on
        str += "false" + "@@@KELVIN@@@"; // audio_channel
        str += "false" + "@@@KELVIN@@@"; // high_resolution
        str += co[idx].quality + "@@@KELVIN@@@";
        str += "false" + "@@@KELVIN@@@"; // SubStreamResolution
        str += "false" + "@@@KELVIN@@@"; // push_status
        str += co[idx].uuid + "@@@KELVIN@@@";
        str += co[idx].user_level + "@@@KELVIN@@@";
        str += co[idx].device_id + "@@@KELVIN@@@";
        str += "true" + "@@@KELVIN@@@"; // dvr_net_indep
        str += "@@@KELVIN@@@"; // folder_path

        // Appended to the end, so record order follows the order in which items were first seen.
        pref_cloud_dev_list += str;
        settings.edit().putString("PELMETRA_CLOUD_DEV_BY_KELVIN", pref_cloud_dev_list).commit();
    }

    /**
     * Keeps only the records whose uuid matches some co entry, and stores the result only when the
     * number kept equals Count. Example: with Count 2 and records A, B and stale C, the two kept
     * records give "###KELVIN###A###KELVIN###B".
     */
    private void ClearCloudPref()
    {
        String def = "";
        int matchCount = 0;
        int delFlag;
        try
        {
            for (int a = 1; a < arrDevice.length; a++)
            {
                delFlag = 1;
                String data[] = arrDevice[a].split("@@@KELVIN@@@");
                for (int b = 0; b < Count; b++)
                {
                    if (co[b].uuid.equals(data[12]))
                    {
                        LOG("MATCH! so keep this. uuid=" + co[b].uuid);
                        delFlag=0;
                        break;
                    }
                }
                if(delFlag==0)
                {
                    matchCount++;
                    def += "###KELVIN###" + arrDevice[a];
                }
            }

            if(matchCount==Count)
            {
                settings.edit().putString("PELMETRA_CLOUD_DEV_BY_KELVIN", "" + def).commit();
                LOG(LL.I, "PREF_CLOUD_DEV_LIST re-new...");
            }
            else
            {
                LOG(LL.E, "not match so cannot clear pref. matchCount="+matchCount+", Count="+Count);
            }

        }
        catch (Exception e)
        {
            // Any exception here, such as a record with fewer than 13 fields, is logged, and the
            // stored list is left as it was.
            PelmetraLib.ELog(context, "CloudManager ClearCloudPref()", e);
        }
    }

    /**
     * Picks a drawable along three axes. The role is plain owner, buddy, or owner with buddies.
     * The share state and online state come next. The device kind is DVR for the "2" variants,
     * fisheye for the unnumbered ones, and anything else for the "3" variants. IsDVR is tested
     * before fisheye, so a DVR always gets a "2" icon.
     */
    public static int GetEzDeviceTypeImage(CloudOO co)
    {
        // Because the test is > 0, "FIX" must start after the first character of device_type to
        // count.
        boolean IsFisheye = co.device_type.indexOf("FIX") > 0;
        int img = 0;

        // A plain owner icon is used only when the device is not a buddy and buddy_count is
        // exactly "0".
        if(!co.IsBuddy && co.buddy_count.equals("0"))
        {
            if(co.OnLine)
            {
                img= co.IsDVR ? R.drawable.type_owner_on2 : (IsFisheye ? R.drawable.type_owner_on : R.drawable.type_owner_on3);
            }
            else
            {
                img= co.IsDVR ? R.drawable.type_owner_off2 : (IsFisheye ? R.drawable.type_owner_off : R.drawable.type_owner_off3);
            }
        }
        else
        {
            if(co.IsBuddy)
            {
                // A buddy shows share-on only when both buddy_can_conn and
                // buddy_can_connect_single are "1".
                if (co.buddy_can_conn.equals("1") && co.buddy_can_connect_single.equals("1"))
                {
                    if (co.OnLine)
                    {
                        img= co.IsDVR ? R.drawable.type_buddy_on_shareon2 : (IsFisheye ? R.drawable.type_buddy_on_shareon : R.drawable.type_buddy_on_shareon3);
                    }
                    else
                    {
                        img= co.IsDVR ? R.drawable.type_buddy_off_shareon2 : (IsFisheye ? R.drawable.type_buddy_off_shareon : R.drawable.type_buddy_off_shareon3);
                    }
                }
                else
                {
                    if (co.OnLine)
                    {
                        img= co.IsDVR ? R.drawable.type_buddy_on_shareoff2 : (IsFisheye ? R.drawable.type_buddy_on_shareoff : R.drawable.type_buddy_on_shareoff3);
                    }
                    else
                    {
                        img= co.IsDVR ? R.drawable.type_buddy_off_shareoff2 : (IsFisheye ? R.drawable.type_buddy_off_shareoff : R.drawable.type_buddy_off_shareoff3);
                    }
                }
            }
            else
            {
                // An owner with buddies shows share-on when buddy_can_conn alone is "1".
                if (co.buddy_can_conn.equals("1"))
                {
                    if (co.OnLine)
                    {
                        img= co.IsDVR ? R.drawable.type_owner_on_shareon2 : (IsFisheye ? R.drawable.type_owner_on_shareon : R.drawable.type_owner_on_shareon3);
                    }
                    else
                    {
                        img= co.IsDVR ? R.drawable.type_owner_off_shareon2 : (IsFisheye ? R.drawable.type_owner_off_shareon : R.drawable.type_owner_off_shareon3);
                    }
                }
                else
                {
                    if (co.OnLine)
                    {
                        img= co.IsDVR ? R.drawable.type_owner_on_shareoff2 : (IsFisheye ? R.drawable.type_owner_on_shareoff : R.drawable.type_owner_on_shareoff3);
                    }
                    else
                    {
                        img= co.IsDVR ? R.drawable.type_owner_off_shareoff2 : (IsFisheye ? R.drawable.type_owner_off_shareoff : R.drawable.type_owner_off_shareoff3);
                    }
                }
            }
        }

        return img;
    }
}
