package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.widget.WriteStoragePermission;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;

public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC{

    private static String TempFileName = "eagleeyes_item.xml";
    private static boolean ExportWithPassword = true;
    private boolean[] ExportChecked;
    private String pref_device_list;
    private String TempFilePath = "";
    private int ListNum;
    private int GroupKey = 0;
    private Context mContext;
    private int MP, WC;

    public int editSelectedIndex;
    public int NormalListNum;
    private LiveOO no;

    public static boolean isMultipleSelectAllToExport = false;
    public static boolean HD_MODE = false;

    private ImageView ivListAll, ivListFolder, ivListMultiDev;
    private boolean[] PrefListChecked;

    public static LiveOO[] oo;
    private void showGroupListIcon(){
        switch (GroupKey) {
            case 0:
                ivListAll.setBackgroundResource(R.drawable.btn_list_left_on);
                ivListAll.setImageResource(R.drawable.header_banner_all_on);

                ivListFolder.setImageResource(R.drawable.header_banner_folder_off);
                if (EagleEyes.IsOemNeutral){
                    ivListAll.setColorFilter(PelmetraOEM.cHeaderBg, PorterDuff.Mode.SRC_ATOP);
                    ivListFolder.setColorFilter(null);

                    ivListMultiDev.setColorFilter(null);
                }
                if (DeviceList.HD_MODE){
                    ivListFolder.setBackgroundResource(R.drawable.btn_list_right_off);

                    ivListAll.setFocusable(false);
                    ivListFolder.setFocusable(true);
                }else {
                    ivListFolder.setBackgroundResource(R.drawable.btn_list_middle_off);

                    ivListMultiDev.setBackgroundResource(R.drawable.btn_list_right_off);
                    ivListMultiDev.setImageResource(R.drawable.header_banner_multidev_off);
                }
                break;
            case 1:
                ivListAll.setBackgroundResource(R.drawable.btn_list_left_off);
                ivListAll.setImageResource(R.drawable.header_banner_all_off);
                ivListFolder.setImageResource(R.drawable.header_banner_folder_on);
                if (EagleEyes.IsOemNeutral){
                    ivListAll.setColorFilter(null);
                    ivListFolder.setColorFilter(PelmetraOEM.cHeaderBg, PorterDuff.Mode.SRC_ATOP);
                    ivListMultiDev.setColorFilter(null);
                }
                if (DeviceList.HD_MODE){
                    ivListFolder.setBackgroundResource(R.drawable.btn_list_right_on);
                    ivListAll.setFocusable(true);
                    ivListFolder.setFocusable(false);
                }else {
                    ivListFolder.setBackgroundResource(R.drawable.btn_list_middle_on);
                    ivListMultiDev.setBackgroundResource(R.drawable.btn_list_right_off);
                    ivListMultiDev.setImageResource(R.drawable.header_banner_multidev_off);
                }
                break;
            case 3:
                ivListAll.setBackgroundResource(R.drawable.btn_list_left_off);
                ivListFolder.setBackgroundResource(R.drawable.btn_list_middle_off);
                ivListMultiDev.setBackgroundResource(R.drawable.btn_list_right_on);
                ivListAll.setImageResource(R.drawable.header_banner_all_off);
                ivListFolder.setImageResource(R.drawable.header_banner_folder_off);
                ivListMultiDev.setImageResource(R.drawable.header_banner_multidev_on);
                if (EagleEyes.IsOemNeutral){
                    ivListAll.setColorFilter(null);
                    ivListFolder.setColorFilter(null);
                    ivListMultiDev.setColorFilter(PelmetraOEM.cHeaderBg, PorterDuff.Mode.SRC_ATOP);
                }
                break;
        }
    }

    public void dialogMultipleSelectToExport(final boolean StatusOfAllItemChecked)
    {
        try
        {
            if (PelmetraLib.SDK_API_33){
                if (!PelmetraLib.hasWriteStoragePermission(mContext)){
                    LOG("dialogMultipleSelectToExport -> WriteStoragePermission need permission");
                    DeviceList.isMultipleSelectAllToExport=StatusOfAllItemChecked;
                    startActivityForResult(new Intent(mContext, WriteStoragePermission.class),6001);
                    return;
                }else {
                    LOG("dialogMultipleSelectToExport -> WriteStoragePermission Ready");
                }
            }

            String[] item_array;
            String[] device_array;
            int device_number = 0;
            if (GroupKey!=1)
            {
                String[] temp = new String[oo.length];
                for (LiveOO live_obj : oo){
                    if (!(live_obj.IsFolder || live_obj.IsCloud))
                    {
                        temp[device_number] = live_obj.Title;
                        device_number++;
                    }
                }
                device_array = new String[device_number];
                System.arraycopy(temp, 0, device_array, 0, device_number);
            }
            else
            {
                device_array = new String[oo.length];
                for (LiveOO live_obj : oo){
                    device_array[device_number] = live_obj.Title;
                    device_number++;
                }
            }

            //index 0 is the "select all" entry
            item_array = new String[device_number + 1];
            item_array[0] = " ";
            System.arraycopy(device_array, 0, item_array, 1, device_array.length);

            String[] item_array_copy = new String[item_array.length];
            System.arraycopy(item_array, 0, item_array_copy, 0, item_array.length);

            ExportChecked = new boolean[item_array_copy.length];
            Arrays.fill(ExportChecked, StatusOfAllItemChecked);
            AlertDialog dialog = PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.export)
                    .setMultiChoiceItems(item_array_copy, null, new DialogInterface.OnMultiChoiceClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked)
                        {
                            ListView listView = ((AlertDialog)dialog).getListView();
                            int count = listView.getCheckedItemCount();
                            if (which == 0) {
                                for (int i = 1; i < ExportChecked.length; i++)
                                    listView.setItemChecked(i, isChecked);
                            }
                            else if ((count < ExportChecked.length) &&
                                    (count == ExportChecked.length - 1)) {
                                listView.setItemChecked(0, isChecked);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            ListView checkList = ((AlertDialog)dialog).getListView();
                            for (int i = 1; i < ExportChecked.length; i++) {
                                ExportChecked[i] = checkList.isItemChecked(i);
                            }
                            ExportChecked = PelmetraLib.removeElement(ExportChecked, 0);
                            for (int i = 0; i < ExportChecked.length; i++) {
                                LOG("ExportChecked[" + i + "] = " + ExportChecked[i]);
                            }
                            if (GroupKey!=0)
                            {
                                ivListAll.performClick();
                            }
                            dialogInputExportInfo();
                        }
                    }).show();

            ListView listView = dialog.getListView();
            if (StatusOfAllItemChecked) {
                for (int i = 0; i < ExportChecked.length; i++)
                    listView.setItemChecked(i, StatusOfAllItemChecked);
            }
        }
        catch (RuntimeException e) {
            PelmetraLib.ELog(this, "dialogMultipleSelectToExport()", e);
        }
        catch (Exception e) {
            PelmetraLib.ELog(this, "dialogMultipleSelectToExport()", e);
        }
    }
    private void dialogInputExportInfo()
    {
        boolean IsChecked = false;
        for (boolean isItemChecked : ExportChecked) {
            if (isItemChecked) {
                IsChecked = true;
            }
        }
        if (IsChecked)
        {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(this);
            title.setTextColor(getResources().getColor(R.color.title_text));
            title.setTextSize(18);
            title.setText(R.string.exportFileTitle);
            title.setSingleLine(true);

            LinearLayout.LayoutParams params_zw_zw = createParam(WC, WC);
            params_zw_zw.setMargins(sc(10),sc(10),sc(10),sc(6));
            layout.addView(title, params_zw_zw);

            final EditText etExportFileName = new EditText(this);
            etExportFileName.setTextSize(18);
            etExportFileName.setTextColor(getResources().getColor(R.color.title_text));
            etExportFileName.setText(TempFileName);
            LinearLayout.LayoutParams params_mp_zw = createParam(MP, WC);
            params_mp_zw.setMargins(sc(10), 0, sc(10), sc(6));
            layout.addView(etExportFileName, params_mp_zw);

            final CheckBox cbPassword = new CheckBox(this);
            cbPassword.setText(R.string.exportWithPass);
            cbPassword.setChecked(ExportWithPassword);
            cbPassword.setTextColor(getResources().getColor(R.color.title_text));
            LinearLayout.LayoutParams params_mp_zw_ = createParam(MP, WC);
            params_mp_zw_.setMargins(sc(8),0,sc(10),sc(6));
            layout.addView(cbPassword,params_mp_zw_);

            PelmetraLib.NewAlertDialogBuilder(this).setTitle(R.string.export)
                    .setView(layout)
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            TempFileName = etExportFileName.getText().toString();
                            ExportWithPassword = cbPassword.isChecked();
                            CheckExportFileName();
                        }
                    }).show();
        }
        else
        {
            dialogMultipleSelectToExport(false);
            PelmetraLib.showToast(this, R.string.NoItemSel);
        }
    }

    private void SingleItemToExport()
    {
        try {
            ExportChecked = new boolean[NormalListNum];
            int export_idx = 0;
            for (int live_idx = 0; live_idx < ListNum; live_idx++) {
                if (!oo[live_idx].IsCloud) {
                    if (live_idx == editSelectedIndex) {
                        ExportChecked[export_idx] = true;
                        TempFileName = "eagleeyes_" + oo[live_idx].Title + ".xml";
                    }
                    export_idx++;
                }
            }
            dialogInputExportInfo();
        }
        catch (RuntimeException e) {
            PelmetraLib.ELog(this, "SingleItemToExport()", e);
        }
        catch (Exception e) {
            PelmetraLib.ELog(this, "SingleItemToExport()", e);
        }
    } // end SingleItemToExport()
    private void CheckExportFileName()
    {
        if (TempFileName.equals("") || PelmetraLib.isFileNameInvalid(TempFileName))
        {
            PelmetraLib.showToast(mContext, R.string.FileNameErr);
            dialogInputExportInfo();
        }
        else
        {
            ExportXmlChoose();
        }
    }
    private String getSpace(int dep)
    {
        String space = "";
        while (dep > 0) {
            space = space + "    ";
            dep--;
        }
        return space;
    }
    private static String escapeXmlAttr(String value)
    {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c); break;
            }
        }
        return sb.toString();
    }
    private void ExportXmlChoose()
    {
        String param = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<eagleeyes version=\"1\">\n" +
                getSpace(1) + "<data platform=\"Android\" scheme=\"eagleeyes-lite\" ";
        param = param + "tokenId=\"" + escapeXmlAttr(EagleEyes.DevRegisterID) + "\" />\n";
        param = param + getSpace(1) + "<devices>\n";
        getPrefDeviceList();
        getPrefListChecked();

        param = param + getExportXml();

        param = param + getSpace(1) + "</devices>\n";
        param = param + "</eagleeyes>";
        LOG(TypeDefine.LL.V, "export xml length=" + param.length());
        CreateTempFile(TempFileName, param);
        SetToExport();
    }
    // devices without folder first, then devices grouped by their folder path (field 13)
    private String getExportXml()
    {
        String param = "";
        String pref_temp = pref_device_list;
        String[] pref_temp_tmp = pref_temp.split("###KELVIN###");
        for (int i = 1; i < pref_temp_tmp.length; i++)
        {
            if (PrefListChecked[i - 1])
            {
                String[] pref_item_tmp = pref_temp_tmp[i].split("@@@KELVIN@@@");
                if ((pref_item_tmp.length <= 13) || (pref_item_tmp[13].equals(""))) {
                    param = param + getExportXmlDeviceDetail(0, pref_item_tmp);
                }
            }
        }
        int count = 0;
        String[] arr = new String[pref_temp_tmp.length];
        for (int i = 1; i < pref_temp_tmp.length; i++)
        {
            String[] pref_item_tmp = pref_temp_tmp[i].split("@@@KELVIN@@@");
            if ((PrefListChecked[(i - 1)]) && (pref_item_tmp.length > 13) && (!pref_item_tmp[13].equals("")))
            {
                int index = count;
                for (int j = 0; j <= count; j++) {
                    if (pref_item_tmp[13].equals(arr[j]))
                    {
                        index = j;
                        break;
                    }
                }
                if (index == count)
                {
                    arr[count] = pref_item_tmp[13];
                    count++;
                }
            }
        }
        if (count > 0)
        {
            String[] arr_temp = new String[count];
            System.arraycopy(arr, 0, arr_temp, 0, arr_temp.length);
            Arrays.sort(arr_temp);
            String temp_level_add = "";
            String temp_level_minus = "";
            for (int i = 0; i < arr_temp.length; i++)
            {
                String[] folder_array = arr_temp[i].split("%%%KELVIN%%%");
                String folder_name = folder_array[(folder_array.length - 1)];
                if (folder_array.length > 1)
                {
                    String EmptyFolder = arr_temp[i].replace("%%%KELVIN%%%" + folder_name, "");
                    boolean HasSameFolder = false;
                    for (int j = 0; j < arr_temp.length; j++) {
                        if (arr_temp[j].equals(EmptyFolder))
                        {
                            HasSameFolder = true;
                            break;
                        }
                    }
                    if (!HasSameFolder)
                    {
                        param = param + getExportXmlParent(arr_temp[i], true, arr_temp);
                        temp_level_add = temp_level_add + getExportXmlParent(arr_temp[i], false, arr_temp);
                    }
                }
                param = param + getSpace(folder_array.length + 1) + "<folder title=\"" + escapeXmlAttr(folder_name) + "\">\n";
                for (int j = 1; j < pref_temp_tmp.length; j++) {
                    if (PrefListChecked[(j - 1)])
                    {
                        String[] pref_item_tmp = pref_temp_tmp[j].split("@@@KELVIN@@@");
                        if ((pref_item_tmp.length > 13) && (pref_item_tmp[13].equals(arr_temp[i]))) {
                            param = param + getExportXmlDeviceDetail(folder_array.length, pref_item_tmp);
                        }
                    }
                }
                if ((i + 1 < arr_temp.length) && (IsSameFolder(arr_temp[(i + 1)], arr_temp[i])))
                {
                    temp_level_minus = getSpace(folder_array.length + 1) + "</folder>\n" + temp_level_minus;
                }
                else
                {
                    boolean IsChange = false;
                    if ((i > 0) && (i + 1 < arr_temp.length) && (folder_array.length > 1))
                    {
                        String UpLevel = arr_temp[i].replace("%%%KELVIN%%%" + folder_name, "");
                        for (int j = i + 1; j < arr_temp.length; j++) {
                            if (IsSameFolder(arr_temp[j], UpLevel)) {
                                IsChange = true;
                            }
                        }
                    }
                    param = param + getSpace(folder_array.length + 1) + "</folder>\n";
                    if (!IsChange)
                    {
                        param = param + temp_level_minus + temp_level_add;
                        temp_level_minus = "";
                        temp_level_add = "";
                    }
                }
            }
        }
        return param;
    }
    private String getExportXmlDeviceDetail(int level, String[] PZ)
    {
        String param = "";
        String uuid = "";
        String subRes = "";
        if (PelmetraLib.isUuidFormat(PZ[3])) {
            uuid = PZ[3];
        }
        param = param + getSpace(level + 2);
        String kind = "0";
        if (PelmetraLib.isUuidFormat(PZ[3])) {
            kind = "3";
        }
        param = param + "<device kind=\"" + kind + "\" title=\"" + escapeXmlAttr(PZ[0]) + "\" ipAddress=\"" + escapeXmlAttr(PZ[3]) + "\" port=\"" + escapeXmlAttr(PZ[4]) + "\" ";
        param = param + "user=\"" + escapeXmlAttr(PZ[1]) + "\" password=\"" + (ExportWithPassword?escapeXmlAttr(PZ[2]):"") + "\">\n";
        param = param + getSpace(level + 2 + 1);
        param = param + "<detail uuid=\"" + escapeXmlAttr(uuid) + "\" mac=\"" + escapeXmlAttr(PZ[5]) + "\" push=\"" + escapeXmlAttr(PZ[6]) + "\" audio=\"" + escapeXmlAttr(PZ[7]) + "\" ";
        String header = PZ[8];
        if(PZ[8].indexOf("&")!=-1){
            header = PZ[8].split("&")[0];
            subRes = PZ[8].split("&")[1];
        }
        if(!header.isEmpty())
            param = param + " highResolution=\"" +  escapeXmlAttr(header) + "\" ";
        if(!subRes.isEmpty())
            param = param + " subResolution=\"" +  escapeXmlAttr(subRes) + "\" ";

        param = param + " quality=\"" + escapeXmlAttr(PZ[9]) + "\" " +
                "pushMessage=\"" + escapeXmlAttr(PZ[11]) + "\" ";

        if(PZ.length>15){
            String userencrypt = PZ[15];
            if(!userencrypt.isEmpty())
                param = param + " userencrypt=\"" +  escapeXmlAttr(userencrypt) + "\" ";
        }

        if(PZ.length>16){
            String pwdencrypt = PZ[16];
            if(!pwdencrypt.isEmpty())
                param = param + " pwdencrypt=\"" +  escapeXmlAttr(pwdencrypt) + "\" ";
        }

        if(PZ.length>18){
            String serverID = PZ[18];
            if(!serverID.isEmpty())
                param = param + " serverID=\"" + escapeXmlAttr(serverID) + "\" ";
        }

        try {
            param = param + "networkIndependent=\"" + escapeXmlAttr(PZ[12]) + "\" />\n";
        } catch (Exception e) {
            param = param + "networkIndependent=\"true\" />\n";
        }

        param = param + getSpace(level + 2);
        param = param + "</device>\n";
        return param;
    }
    private String getExportXmlParent(String key, boolean start, String[] arr_tmp)
    {
        String param = "";
        if (!key.equals("")) {
            param = param + getExportXmlParentTag(key, start, arr_tmp);
        }
        return param;
    }
    private String getExportXmlParentTag(String key, boolean start, String[] arr_tmp)
    {
        String param = "";
        if (!key.equals(""))
        {
            String[] arr_tag = key.split("%%%KELVIN%%%");
            if (arr_tag.length > 1)
            {
                boolean HasLevel = false;
                if (arr_tmp != null) {
                    for (int i = 0; i < arr_tmp.length; i++) {
                        if (arr_tmp[i].equals(arr_tag[0]))
                        {
                            HasLevel = true;
                            break;
                        }
                    }
                }
                LOG(TypeDefine.LL.V, "path=" + key + ", hasLevel=" + HasLevel);
                if (!HasLevel) {
                    if (start) {
                        param = "<folder title=\"" + escapeXmlAttr(arr_tag[0]) + "\">\n";
                    } else {
                        param = "</folder>\n";
                    }
                }
                String other_key = arr_tag[1];
                for (int i = 2; i < arr_tag.length; i++) {
                    other_key = other_key + "%%%KELVIN%%%" + arr_tag[i];
                }
                if (start) {
                    param = param + getExportXmlParentTag(other_key, start, arr_tmp);
                } else {
                    param = getExportXmlParentTag(other_key, start, arr_tmp) + param;
                }
            }
        }
        return param;
    }
    private void CreateTempFile(String filename, String content) {
        try
        {
            String folderPath;
            if (PelmetraLib.SDK_API_33){
                PelmetraLib.deleteFolder(PelmetraLib.getFolderPath(mContext,"action=Download/push.lite.pelmetra.com/export"));
                folderPath = PelmetraLib.getFolderPath(mContext,"action=Download/push.lite.pelmetra.com/export&createFolder=true");
            }else {
                PelmetraLib.deleteFolder(PelmetraLib.getFolderPath(mContext,"action=export"));
                folderPath = PelmetraLib.getFolderPath(mContext,"action=export&createFolder=true");
            }
            File file = new File(folderPath);
            File gpxfile = new File(file, filename);
            FileWriter writer = new FileWriter(gpxfile);
            writer.append(content);
            writer.flush();
            writer.close();
            TempFilePath = gpxfile.getPath();
        }
        catch (IOException e) {
            e.printStackTrace();
            LOG(TypeDefine.LL.E, "generateNoteOnSD e=" + e.toString());
        }
    }

}
