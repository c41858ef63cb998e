/*
 * Lets the user build or edit a saved multi-device view: an ordered list of up to 16
 * device/channel entries held in mo, each with a device, a channel number and an audio flag,
 * written to MultiDevDB only when Save is pressed. Adding starts from a picker of devices taken
 * from DeviceList.oo. Depending on the device, the entry is appended at once or only after a
 * login, which runs either through the Lite IPC CGI path or through a TryLogin polled from a
 * worker thread and finished on the main thread in StartLogin. A successful login on a
 * multi-channel recorder opens a channel selector, while the preview ("eye") path reuses the same
 * login to fetch a snapshot into a dialog. The fields o, dialogView, selDeviceDialog, TRY_METHOD,
 * tmpCh and sKey are shared by these asynchronous steps, so a result acts on whatever device and
 * dialog are current when it arrives; sKey lets stale snapshot results be dropped.
 */
package push.lite.pelmetra.com;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.main.TryLogin;
import com.pelmetra.playback.BitmapCacheInfo;
import com.pelmetra.playback.BitmapCacheManager;
import com.pelmetra.playback.ChannelSelectDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class MultiDevDetail extends MultiDevDetailEdit implements TypeDefine
{
    /**
     * Values for TRY_METHOD. With ADD_METHOD a successful login ends in adding entries (or opening
     * the channel selector); with EYE_METHOD it ends in fetching one snapshot into the preview
     * dialog. The choice also decides whether the blocking "login" progress dialog is shown and
     * hidden.
     */
    private final int ADD_METHOD = 1;
    private final int EYE_METHOD = 2;

    private Context mContext;
    private MultiDevDB myDB;
    /**
     * Created by tryLoginHandler message 0 and read by messages 1 to 3 and by StartLogin, so it
     * must exist before any of those run; the message order posted by tryLoginByLiveOO2 guarantees
     * that.
     */
    private static TryLogin mTryLogin;
    /**
     * Loop condition of the polling thread in tryLoginByLiveOO2. It is set to true before the
     * thread starts and afterwards only rewritten on the main thread from mTryLogin.IsTrying(),
     * which ends the loop once the try has finished.
     */
    private boolean TryLoginFlag = false;
    private int TRY_METHOD = ADD_METHOD;

    // #flag : whether the item will be modified (or say, edit) or added
    public static boolean EditFlag = false;
    /**
     * Set to mo.childNo just before ChannelSelectDialog is shown, so the count of entries already
     * in the favorite is available while that dialog is open.
     */
    public static int curChildNo = 0;
    /**
     * The favorite being edited. childNo is the number of valid entries in MDO; after the last
     * entry is deleted MDO becomes null and childNo 0, so code must check childNo before touching
     * MDO.
     */
    private MultiDevItemOO mo;
    private ProgressDialog loadingDialog;

    private EditText etTitle;
    private ToggleButton tbChTitle;
    private ImageButton btnAdd;
    private ImageButton btnEdit;

    /**
     * True while the base class's drag list replaces the static rows; toggled by clickEditBtn and
     * reset by updateItems when nothing changed or the list became empty.
     */
    private boolean enEditFlag = false;

    /**
     * Device whose login, channel selection or preview is in progress. Login callbacks, SnapTask
     * and getSnapshot all read this field, so starting another operation before one finishes
     * redirects the pending result to the new device.
     */
    private LiveOO o;
    /**
     * Devices offered in the add picker, trimmed to the selectable ones; list positions in that
     * picker index straight into this array.
     */
    private LiveOO[] oo;
    /**
     * Shared by the add picker and the preview dialog. showPreview and SnapshotHandler only draw
     * while it is showing, which is how results arriving after the dialog closed are ignored.
     */
    private AlertDialog selDeviceDialog;
    /**
     * Index 1 of EAGLEEYES_MAX_ITEM_NUM applies when IsPlusVersion is set, index 0 otherwise;
     * applyDeviceItem rejects devices whose ListOrderIndex is at or above this value.
     */
    private static int MAX_ITEM_NUM = EAGLEEYES_MAX_ITEM_NUM[EagleEyes.IsPlusVersion ? 1 : 0];

    private MultiDevDetailEdit.MultiDevDetailEditCallback callback;
    /**
     * Channel numbers (one-based) of the current device that are not yet in the favorite, filled
     * by showNvrPreviewDialog; ChNums is a copy handed to the channel selector together with
     * ChNames and ChSelected.
     */
    private int[] showChannel;
    private String[] ChNames;
    private int[] ChNums;
    private int[] ChSelected;
    /**
     * Generation counter, incremented whenever the picker or a preview dialog opens. Snapshot
     * requests carry the value current when they were scheduled and are discarded if it has moved
     * on.
     */
    private int sKey = 0;
    /**
     * Number of tiles currently checked in the channel grid; checked against the 16-entry limit
     * together with mo.childNo and reset when the add picker opens.
     */
    private int selCnt = 0;
    private View dialogView;
    private NattLoginTask nattLoginTask;
    private int tmpCh;
    /**
     * Cleared on the first outside touch so onTouchEvent calls finish only once.
     */
    private boolean TouchOutsizeToClose = true;
    private SnapTask snaptask;
    private String TAG = "MultiDevDetail";
    /**
     * Both overloads tag messages with TAG; the one-argument form logs at level D.
     */
    private void LOG(LL level, String message){ PelmetraLib.LOG(level, TAG, message); }
    private void LOG(String message){ PelmetraLib.LOG(LL.D, TAG, message); }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        PelmetraLib.TranslateAnimation(this, true);
        mContext = this;

        // HD_MODE uses a window-style layout closed by its close icon or Close button; otherwise a
        // full-screen layout with a back arrow. Both only call finish, which does the exit
        // bookkeeping.
        if (DeviceList.HD_MODE)
        {
            setContentView(R.layout.multi_dev_detail_form_hd);

            ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
            ivWinClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });

            Button btnClose = (Button) findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }
        else
        {
            setTheme(R.style.MobileActEmpty);
            setContentView(R.layout.multi_dev_detail_form);

            ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
            ivBack.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    finish();
                }
            });
        }

        // 畫面不會被虛擬軟體鍵盤影響到
        Window window = getWindow();
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Opened for the whole life of the activity and closed in onDestroy; clickSaveBtn returns
        // without saving if it is null.
        myDB = new MultiDevDB(this);

        // Edit works on the favorite handed over through PelmetraLib, while add starts an empty one
        // with the default title.
        if (EditFlag)
        {
            mo = PelmetraLib.getMultiDevItemOO();
        }
        else
        {
            mo = new MultiDevItemOO();
            // The argument is not used for the title; a new favorite starts with the localized
            // default title and no entries.
            mo.Title = GetNewFavoriteTitle(1);
        }

        etTitle = (EditText) findViewById(R.id.etTitle);
        // Title and channel-title toggle are taken from mo now, but read back from the widgets
        // only in clickSaveBtn.
        etTitle.setText(mo.Title);

        tbChTitle = (ToggleButton) findViewById(R.id.tbChTitle);
        tbChTitle.setChecked(mo.IsDisplayChTitle);

        btnAdd = (ImageButton) findViewById(R.id.btnAdd);
        btnEdit = (ImageButton) findViewById(R.id.btnEdit);

        btnAdd.setOnClickListener(clickButton);
        btnEdit.setOnClickListener(clickButton);

        Button btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(clickButton);

        // The delete callback must be registered before the first render so the base class's edit
        // list can report deletions; updateItems then draws rows and button states from mo.
        prepareEditCallback();
        updateItems();

    } // onCreate()


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes the database after the base teardown; clickSaveBtn is the only place that writes
        // to it.
        myDB.closeDB();
    }


    private void prepareEditCallback()
    {
        // The base class reports a delete request with the entry's index in mo.MDO and the row
        // position of its toggle; the entry is only removed after the user confirms.
        callback = new MultiDevDetailEditCallback()
        {
            @Override
            public void deleteMultiDev(int id, int position)
            {
                delItemConfirm(id, position);
            }
        };
        setDeviceListEditCallback(callback);
    }


    /**
     * Asks before removing entry delIndex. Cancelling or answering No resets the row's delete
     * toggle; Yes rebuilds MDO without that entry, marks the list changed and re-renders.
     */
    private void delItemConfirm(final int delIndex, final int tgPosition)
    {
        try
        {
            int selChNo = mo.MDO[delIndex].chNo;
            // Channel 0 marks an entry for a whole single camera, so no channel suffix is shown;
            // otherwise the message reads like "Front (CH3)".
            String chTitle = (selChNo == 0) ? "" : " (CH" + selChNo + ")";

            AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this);
            alert.setIcon(R.drawable.ic_dialog_alert_holo_light);
            alert.setTitle(R.string.delConfirm);
            alert.setMessage(mo.MDO[delIndex].o.Title + chTitle);
            alert.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    setDeleteToggle(tgPosition, false);
                }
            });
            alert.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    setDeleteToggle(tgPosition, false);
                }
            });
            alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Removing the only entry leaves MDO null and childNo 0 rather than an empty
                    // array, which updateItems handles by showing the "no items" panel.
                    if (mo.childNo <= 1)
                    {
                        mo.childNo = 0;
                        mo.MDO = null;
                    }
                    else
                    {
                        // Copies every entry except delIndex, keeping order. Example: childNo 3,
                        // delIndex 1 gives a two-element array [old 0, old 2] and childNo 2.
                        MultiDevOO[] MDO = new MultiDevOO[mo.childNo - 1];
                        int newIndex = 0;
                        for (int i=0; i<mo.childNo; i++)
                        {
                            if (i != delIndex)
                            {
                                MDO[newIndex] = mo.MDO[i];
                                newIndex ++;
                            }
                        }
                        mo.childNo --;
                        mo.MDO = MDO;
                    }
                    // hasChanged tells updateItems to keep edit mode on while entries remain, so
                    // the user can go on deleting.
                    hasChanged = true;
                    updateItems();
                }
            });
            alert.show();
        }
        catch (Exception e)
        {
            // Any exception while building the dialog, for example an index outside MDO, is logged
            // through ELog instead of ending the activity.
            PelmetraLib.ELog(this, "delMultiDevConfirm()", e);
        }
    }


    // while fill in mo, check hasChanged first
    private void updateItems()
    {
        // Shows the "no items" panel when empty and reveals fixed row k (llCh01 to llCh16) only
        // while childNo is above k-1; for example childNo 3 shows rows 1 to 3 and hides 4 to 16.
        LinearLayout ll;

        ll = (LinearLayout) findViewById(R.id.llNoItems);
        ll.setVisibility((mo.childNo == 0) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llAllChannelItems);
        ll.setVisibility((mo.childNo > 0) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh01);
        ll.setVisibility((mo.childNo > 0) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh02);
        ll.setVisibility((mo.childNo > 1) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh03);
        ll.setVisibility((mo.childNo > 2) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh04);
        ll.setVisibility((mo.childNo > 3) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh05);
        ll.setVisibility((mo.childNo > 4) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh06);
        ll.setVisibility((mo.childNo > 5) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh07);
        ll.setVisibility((mo.childNo > 6) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh08);
        ll.setVisibility((mo.childNo > 7) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh09);
        ll.setVisibility((mo.childNo > 8) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh10);
        ll.setVisibility((mo.childNo > 9) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh11);
        ll.setVisibility((mo.childNo > 10) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh12);
        ll.setVisibility((mo.childNo > 11) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh13);
        ll.setVisibility((mo.childNo > 12) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh14);
        ll.setVisibility((mo.childNo > 13) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh15);
        ll.setVisibility((mo.childNo > 14) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) findViewById(R.id.llCh16);
        ll.setVisibility((mo.childNo > 15) ? View.VISIBLE : View.GONE);

        // Fills only the visible rows; indexes run from 0 to childNo-1.
        for (int ch=0; ch<mo.childNo; ch++)
        {
            setItemsData(ch);
        }

        boolean Flag;

        // #flag : Add
        Flag = !(mo==null || mo.childNo >=16);
        btnAdd.setEnabled(Flag);
        btnAdd.setImageResource((Flag) ? R.drawable.device_add_multi_dev : R.drawable.device_add_multi_dev_g);

        // #flag : Edit
        Flag = !(mo==null || mo.childNo <=0);
        btnEdit.setEnabled(Flag);
        btnEdit.setImageResource((Flag) ? R.drawable.device_edit_multi_dev : R.drawable.device_edit_multi_dev_g);

        // After a change (delete) hasChanged is consumed so the next refresh counts as unchanged,
        // and edit mode is dropped only if the list is now empty; a refresh without a change
        // always leaves edit mode.
        if (hasChanged)
        {
            hasChanged = false;
            if (mo.childNo < 1) enEditFlag = false;
        }
        else
        {
            enEditFlag = false;
        }

        // Re-applies the edit-mode visibility, and when a drag reorder is pending it takes the
        // reordered array and renders again.
        setDeviceEdit();

    } // updateItems()


    /**
     * Fills row no (0 to 15) from mo.MDO[no]: device title, "CHn" label (blank for channel 0) and
     * audio toggle. Callers pass indexes below childNo, which the Add button keeps at 16 or less.
     */
    private void setItemsData(int no)
    {
        int tvId = 0;
        int tvChNoId = 0;
        int tbAudioId = 0;

        switch (no)
        {
            case 0:
                tvId = R.id.tvCh01Title;
                tvChNoId = R.id.tvCh01ChNo;
                tbAudioId = R.id.tbCh01Audio;
                break;

            case 1:
                tvId = R.id.tvCh02Title;
                tvChNoId = R.id.tvCh02ChNo;
                tbAudioId = R.id.tbCh02Audio;
                break;

            case 2:
                tvId = R.id.tvCh03Title;
                tvChNoId = R.id.tvCh03ChNo;
                tbAudioId = R.id.tbCh03Audio;
                break;

            case 3:
                tvId = R.id.tvCh04Title;
                tvChNoId = R.id.tvCh04ChNo;
                tbAudioId = R.id.tbCh04Audio;
                break;

            case 4:
                tvId = R.id.tvCh05Title;
                tvChNoId = R.id.tvCh05ChNo;
                tbAudioId = R.id.tbCh05Audio;
                break;

            case 5:
                tvId = R.id.tvCh06Title;
                tvChNoId = R.id.tvCh06ChNo;
                tbAudioId = R.id.tbCh06Audio;
                break;

            case 6:
                tvId = R.id.tvCh07Title;
                tvChNoId = R.id.tvCh07ChNo;
                tbAudioId = R.id.tbCh07Audio;
                break;

            case 7:
                tvId = R.id.tvCh08Title;
                tvChNoId = R.id.tvCh08ChNo;
                tbAudioId = R.id.tbCh08Audio;
                break;

            case 8:
                tvId = R.id.tvCh09Title;
                tvChNoId = R.id.tvCh09ChNo;
                tbAudioId = R.id.tbCh09Audio;
                break;

            case 9:
                tvId = R.id.tvCh10Title;
                tvChNoId = R.id.tvCh10ChNo;
                tbAudioId = R.id.tbCh10Audio;
                break;

            case 10:
                tvId = R.id.tvCh11Title;
                tvChNoId = R.id.tvCh11ChNo;
                tbAudioId = R.id.tbCh11Audio;
                break;

            case 11:
                tvId = R.id.tvCh12Title;
                tvChNoId = R.id.tvCh12ChNo;
                tbAudioId = R.id.tbCh12Audio;
                break;

            case 12:
                tvId = R.id.tvCh13Title;
                tvChNoId = R.id.tvCh13ChNo;
                tbAudioId = R.id.tbCh13Audio;
                break;

            case 13:
                tvId = R.id.tvCh14Title;
                tvChNoId = R.id.tvCh14ChNo;
                tbAudioId = R.id.tbCh14Audio;
                break;

            case 14:
                tvId = R.id.tvCh15Title;
                tvChNoId = R.id.tvCh15ChNo;
                tbAudioId = R.id.tbCh15Audio;
                break;

            case 15:
                tvId = R.id.tvCh16Title;
                tvChNoId = R.id.tvCh16ChNo;
                tbAudioId = R.id.tbCh16Audio;
                break;
        }

        TextView tv = (TextView) findViewById(tvId);
        tv.setText(mo.MDO[no].o.Title);

        tv = (TextView) findViewById(tvChNoId);
        tv.setText((mo.MDO[no].chNo == 0) ? "" : "CH" + mo.MDO[no].chNo);

        ToggleButton tb = (ToggleButton) findViewById(tbAudioId);
        tb.setChecked(mo.MDO[no].AudioEn);

        // The preview icon id is found by resource name with a one-based, two-digit number: index
        // 0 gives "ivCh01Preview", index 9 gives "ivCh10Preview". Because no was incremented, the
        // entry is MDO[no-1] from here on.
        no ++;
        String chId = (no > 9) ? String.valueOf(no) : "0" + String.valueOf(no);
        String IVname = "ivCh" + chId + "Preview";

        Resources resource=this.getResources();
        int IVId=resource.getIdentifier(IVname,"id", this.getPackageName());
        ImageView iv = (ImageView) findViewById(IVId);

        // Only for Lite IPC entries: looks up the cached channel-1 snapshot by uniqueId and hides
        // the preview icon when no bitmap is cached. Other entries keep the icon as laid out.
        if (mo.MDO[no-1].o.isPelmetraLiteIPCFlag)
        {
            BitmapCacheManager bcm = new BitmapCacheManager(mContext);
            ArrayList<BitmapCacheInfo> aryCacheInfo = new ArrayList<BitmapCacheInfo>();
            BitmapCacheInfo bcInfo = new BitmapCacheInfo();
            bcInfo.uniqueId = mo.MDO[no-1].o.uniqueId;
            bcInfo.channel = 1;
            aryCacheInfo.add(bcInfo);
            bcInfo = bcm.fetchBitmapCache(aryCacheInfo);

            if (bcInfo.bitmap == null)
            {
                iv.setVisibility(View.INVISIBLE);
            }
        }

    } // setItemsData()

    /**
     * Builds and shows the device picker. If edit mode is on it is switched off first
     * (clickEditBtn toggles it), so the static rows are visible when entries are added.
     */
    private void clickAddBtn()
    {
        if (enEditFlag) clickEditBtn();

        if (DeviceList.oo==null || DeviceList.oo.length<1)
        {
            PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.devMultiDevNoItemsToAdd);
            return;
        }

        // making sure that just the EagleEyes items can be selected.
        int totalIndex = 0;

        LiveOO[] TmpOO = new LiveOO[DeviceList.oo.length];

        try
        {
            // Records each device's position in DeviceList.oo as ListOrderIndex, which
            // applyDeviceItem compares with MAX_ITEM_NUM. Folders and devices rejected by
            // canSelect are skipped; an exception stops the scan but keeps the devices gathered so
            // far.
            for (int x=0; x<DeviceList.oo.length; x++)
            {
                DeviceList.oo[x].ListOrderIndex = x;
                LOG("clickAddBtn -> ListOrderIndex = " + DeviceList.oo[x].ListOrderIndex
                        + ", Title = " + DeviceList.oo[x].Title
                        + ", IP = " + DeviceList.oo[x].IP
                );
                if (DeviceList.oo[x].IsFolder == true)
                {
                    continue;
                }
                if (canSelect(DeviceList.oo[x]) == false)
                {
                    continue;
                }
                TmpOO[totalIndex] = DeviceList.oo[x];
                totalIndex ++;
            }
        }
        catch(Exception ex)
        {
        }

        // Also reached when every device was a folder or already fully used in the favorite.
        if (totalIndex == 0)
        {
            PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.devMultiDevNoItemsToAdd);
            return;
        }

        //set the variable oo with the items that can be selected in multiple view device.
        oo = new LiveOO[totalIndex];
        System.arraycopy(TmpOO, 0, oo, 0, oo.length);

        ArrayList<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

        for (int i = 0; i < oo.length; i++)
        {
            Map<String, Object> map = new HashMap<String, Object>();

            // Cloud devices get their icon from CloudManager via their cloud object; others use
            // their stored DeviceTypeImage. Keys match the from/to arrays of the adapter below.
            map.put("device_type", (oo[i].IsCloud) ? CloudManager.GetEzDeviceTypeImage(oo[i].co) : oo[i].DeviceTypeImage);
            map.put("device_title", oo[i].Title);

            listItems.add(map);
        }

        SimpleAdapter simAdapt = new SimpleAdapter(this
                , listItems
                , R.layout.device_list_item_simple
                , new String[]{"device_type", "device_title"}
                , new int[]{R.id.device_type, R.id.device_title}
        );

        ListView lvDevices = new ListView(this);
        lvDevices.setAdapter(simAdapt);
        // The clicked position indexes oo directly, since the adapter rows were built from oo in
        // the same order.
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                applyDeviceItem(position);
            }
        });

        AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this);
        alert.setTitle(R.string.addMultiDevTitle);
        alert.setView(lvDevices);
        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        });

        selDeviceDialog = alert.create();
        selDeviceDialog.show();

        // Opening the picker starts a new snapshot generation and clears the grid selection count.
        sKey ++;
        selCnt = 0;

    } // clickAddBtn

    /**
     * Decides whether device MYOO can get another entry. A device already present with VideoChNum
     * of 1 or less is refused; a multi-channel device stays selectable while its entry count is
     * below VideoChNum. Example: a 4-channel recorder with 3 entries is selectable, with 4 it is
     * not. A device not yet present with VideoChNum 0 is also refused, since 0 < 0 is false.
     */
    private boolean canSelect(LiveOO MYOO)
    {
        int existCnt = 0;

        for (int i=0; i<mo.childNo; i++)
        {
            if (MYOO.uuid.equals(mo.MDO[i].uuid))
            {
                if (MYOO.VideoChNum <= 1)
                {
                    // #flag single camera 的 item 表示 single 支援的相機種類(一般/IPCam)
                    return false; //Don't select single cameras.
                }
                else
                {
                    // #flag 已存在時, 只能選取 NVR 底下的IPCam
                    existCnt ++;
                }
            }
        }

        if (existCnt < MYOO.VideoChNum)
        {
            return true; // The EagleEyes channels have not reach to the max.
        }

        return false;
    }


    /**
     * Handles a picker click. Devices past the MAX_ITEM_NUM position are refused with an alert;
     * otherwise the picker closes and the device is either added directly or logged into first.
     */
    private void applyDeviceItem(int sel)
    {
        o = (LiveOO) oo[sel]; //o is a current LiveOO which user select, which record may have VideoChNum==1 or >1, the later have possibility to have more than 1 channel
        if (o.ListOrderIndex >= MAX_ITEM_NUM)
        {
            LOG("applyDeviceItem -> ListOrderIndex = " + o.ListOrderIndex
                    + ", Title = " + o.Title
                    + ", IP = " + o.IP
                    + ", MAX_ITEM_NUM = " + MAX_ITEM_NUM
            );
            AlertDialog.Builder LimitDialog = PelmetraLib.NewAlertDialogBuilder(this);
            LimitDialog.setTitle(R.string.alert)
                    .setMessage(R.string.device_reach_maximum_number)
                    .setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    })
                    .show();
            return;
        }

        // dismiss can throw IllegalArgumentException if the dialog's window is already gone; that
        // is ignored.
        if (selDeviceDialog != null)
        {
            try
            {
                selDeviceDialog.dismiss();
            }
            catch (IllegalArgumentException e)
            {
                // alread destoryed
            }
        }

        // Since && binds tighter than ||, the direct-add cases are a cloud device that is not a
        // DVR, or a local device with at most one channel whose cache info is already loaded.
        // Every other device needs a login to learn its channels.
        if (o.IsCloud && !o.co.IsDVR || (!o.IsCloud && o.VideoChNum<=1 && o.GotCacheInfo))
        {
            addItem((o.IsIPCam || o.isPelmetraLiteIPCFlag) ? 0 : 1); //DVR/NVR will be added from 1 channel. But IP camera or another Lite IP Camera will be added from 0 channel.
            updateItems();
        }
        else
        {
            TRY_METHOD = ADD_METHOD;
            tryLoginByLiveOO();
        }
    }

    /**
     * Appends one entry for the current device o with channel selChNo. The array grows by one
     * through a copy; subId is the one-based position, so with childNo 2 the new entry sits at
     * index 2 with subId 3. No count check is made here.
     */
    private void addItem(int selChNo)
    {
        MultiDevOO tmpMDO = new MultiDevOO();

        tmpMDO.o = o;
        tmpMDO.subId = mo.childNo+1;
        tmpMDO.uuid = o.uuid;
        tmpMDO.chNo = selChNo;
        tmpMDO.uniqueId = o.uniqueId;

        MultiDevOO[] MDO = new MultiDevOO[(mo.childNo+1)];
        if (mo.childNo > 0)
        {
            System.arraycopy(mo.MDO, 0, MDO, 0, mo.childNo);
        }

        MDO[mo.childNo] = tmpMDO;
        mo.childNo ++;
        mo.MDO = MDO;
    }


    /**
     * Toggles the check mark and dark mask of one tile in the channel grid held in dialogView.
     * Selecting is refused once selCnt plus childNo reaches 16 (for example 14 entries and 2
     * ticked); the early return leaves the mask untouched so both views stay in step.
     */
    public void clickImage(View v)
    {
        int ivCheck = 0;
        int ivMask = 0;

        switch (v.getId())
        {
            case R.id.ivDev01:
                ivCheck = R.id.ivDev01Check;
                ivMask = R.id.ivDev01Mask;
                break;

            case R.id.ivDev02:
                ivCheck = R.id.ivDev02Check;
                ivMask = R.id.ivDev02Mask;
                break;

            case R.id.ivDev03:
                ivCheck = R.id.ivDev03Check;
                ivMask = R.id.ivDev03Mask;
                break;

            case R.id.ivDev04:
                ivCheck = R.id.ivDev04Check;
                ivMask = R.id.ivDev04Mask;
                break;

            case R.id.ivDev05:
                ivCheck = R.id.ivDev05Check;
                ivMask = R.id.ivDev05Mask;
                break;

            case R.id.ivDev06:
                ivCheck = R.id.ivDev06Check;
                ivMask = R.id.ivDev06Mask;
                break;

            case R.id.ivDev07:
                ivCheck = R.id.ivDev07Check;
                ivMask = R.id.ivDev07Mask;
                break;

            case R.id.ivDev08:
                ivCheck = R.id.ivDev08Check;
                ivMask = R.id.ivDev08Mask;
                break;

            case R.id.ivDev09:
                ivCheck = R.id.ivDev09Check;
                ivMask = R.id.ivDev09Mask;
                break;

            case R.id.ivDev10:
                ivCheck = R.id.ivDev10Check;
                ivMask = R.id.ivDev10Mask;
                break;

            case R.id.ivDev11:
                ivCheck = R.id.ivDev11Check;
                ivMask = R.id.ivDev11Mask;
                break;

            case R.id.ivDev12:
                ivCheck = R.id.ivDev12Check;
                ivMask = R.id.ivDev12Mask;
                break;

            case R.id.ivDev13:
                ivCheck = R.id.ivDev13Check;
                ivMask = R.id.ivDev13Mask;
                break;

            case R.id.ivDev14:
                ivCheck = R.id.ivDev14Check;
                ivMask = R.id.ivDev14Mask;
                break;

            case R.id.ivDev15:
                ivCheck = R.id.ivDev15Check;
                ivMask = R.id.ivDev15Mask;
                break;

            case R.id.ivDev16:
                ivCheck = R.id.ivDev16Check;
                ivMask = R.id.ivDev16Mask;
                break;

            case R.id.ivDev17:
                ivCheck = R.id.ivDev17Check;
                ivMask = R.id.ivDev17Mask;
                break;

            case R.id.ivDev18:
                ivCheck = R.id.ivDev18Check;
                ivMask = R.id.ivDev18Mask;
                break;

            case R.id.ivDev19:
                ivCheck = R.id.ivDev19Check;
                ivMask = R.id.ivDev19Mask;
                break;

            case R.id.ivDev20:
                ivCheck = R.id.ivDev20Check;
                ivMask = R.id.ivDev20Mask;
                break;

            case R.id.ivDev21:
                ivCheck = R.id.ivDev21Check;
                ivMask = R.id.ivDev21Mask;
                break;

            case R.id.ivDev22:
                ivCheck = R.id.ivDev22Check;
                ivMask = R.id.ivDev22Mask;
                break;

            case R.id.ivDev23:
                ivCheck = R.id.ivDev23Check;
                ivMask = R.id.ivDev23Mask;
                break;

            case R.id.ivDev24:
                ivCheck = R.id.ivDev24Check;
                ivMask = R.id.ivDev24Mask;
                break;

            case R.id.ivDev25:
                ivCheck = R.id.ivDev25Check;
                ivMask = R.id.ivDev25Mask;
                break;

            case R.id.ivDev26:
                ivCheck = R.id.ivDev26Check;
                ivMask = R.id.ivDev26Mask;
                break;

            case R.id.ivDev27:
                ivCheck = R.id.ivDev27Check;
                ivMask = R.id.ivDev27Mask;
                break;

            case R.id.ivDev28:
                ivCheck = R.id.ivDev28Check;
                ivMask = R.id.ivDev28Mask;
                break;

            case R.id.ivDev29:
                ivCheck = R.id.ivDev29Check;
                ivMask = R.id.ivDev29Mask;
                break;

            case R.id.ivDev30:
                ivCheck = R.id.ivDev30Check;
                ivMask = R.id.ivDev30Mask;
                break;

            case R.id.ivDev31:
                ivCheck = R.id.ivDev31Check;
                ivMask = R.id.ivDev31Mask;
                break;

            case R.id.ivDev32:
                ivCheck = R.id.ivDev32Check;
                ivMask = R.id.ivDev32Mask;
                break;

            case R.id.ivDev33:
                ivCheck = R.id.ivDev33Check;
                ivMask = R.id.ivDev33Mask;
                break;

            case R.id.ivDev34:
                ivCheck = R.id.ivDev34Check;
                ivMask = R.id.ivDev34Mask;
                break;

            case R.id.ivDev35:
                ivCheck = R.id.ivDev35Check;
                ivMask = R.id.ivDev35Mask;
                break;

            case R.id.ivDev36:
                ivCheck = R.id.ivDev36Check;
                ivMask = R.id.ivDev36Mask;
                break;
        }


        ImageView ivMIV = (ImageView) dialogView.findViewById(ivCheck);
        if (ivMIV != null)
        {
            if (ivMIV.getVisibility() == View.GONE)
            {
                if (selCnt + mo.childNo >= 16)
                {
                    PelmetraLib.showAlarmDialog(this, R.string.alert, R.string.devMultiDevOverLimit);
                    return;
                }

                selCnt ++;
                ivMIV.setVisibility(View.VISIBLE);
            }
            else
            {
                selCnt --;
                ivMIV.setVisibility(View.GONE);
            }
        }

        ImageView ivMaskView = (ImageView) dialogView.findViewById(ivMask);
        if (ivMaskView != null)
        {
            // The mask flips between GONE and VISIBLE opposite to its current state, mirroring the
            // check mark toggled above.
            ivMaskView.setVisibility((ivMaskView.getVisibility() != View.GONE) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Opens the preview for row no: a fresh dialogView with an animated placeholder, titled with
     * the device and channel. A cached snapshot is shown at once; otherwise it logs in with
     * EYE_METHOD and StartLogin fetches the picture.
     */
    public void clickEye(View v)
    {
        int no = -1;

        switch (v.getId())
        {
            case R.id.ivCh01Preview:
                no = 0;
                break;

            case R.id.ivCh02Preview:
                no = 1;
                break;

            case R.id.ivCh03Preview:
                no = 2;
                break;

            case R.id.ivCh04Preview:
                no = 3;
                break;

            case R.id.ivCh05Preview:
                no = 4;
                break;

            case R.id.ivCh06Preview:
                no = 5;
                break;

            case R.id.ivCh07Preview:
                no = 6;
                break;

            case R.id.ivCh08Preview:
                no = 7;
                break;

            case R.id.ivCh09Preview:
                no = 8;
                break;

            case R.id.ivCh10Preview:
                no = 9;
                break;

            case R.id.ivCh11Preview:
                no = 10;
                break;

            case R.id.ivCh12Preview:
                no = 11;
                break;

            case R.id.ivCh13Preview:
                no = 12;
                break;

            case R.id.ivCh14Preview:
                no = 13;
                break;

            case R.id.ivCh15Preview:
                no = 14;
                break;

            case R.id.ivCh16Preview:
                no = 15;
                break;
        }

        // no stays -1 for views outside the 16 preview icons; such clicks and rows beyond childNo
        // return without opening anything.
        if (no == -1 || mo.childNo < no) return;

        dialogView = LayoutInflater.from(this).inflate(R.layout.multi_dev_preview_ch, null);
        int selChNo = mo.MDO[no].chNo;
        String devTitle = (selChNo == 0) ? "" : " (CH" + selChNo + ")";

        AlertDialog.Builder alert = PelmetraLib.NewAlertDialogBuilder(this);
        alert.setTitle(mo.MDO[no].o.Title + devTitle);
        alert.setView(dialogView);
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });

        // Reuses selDeviceDialog, so showPreview and SnapshotHandler now track this preview dialog
        // instead of the add picker.
        selDeviceDialog = alert.create();
        selDeviceDialog.show();

        sKey ++;
        ImageView sPV = (ImageView) dialogView.findViewById(R.id.ivPreviewCh);
        if (sPV != null)
        {
            // The preview image's drawable is cast to AnimationDrawable and started as a loading
            // animation until showPreview replaces it.
            AnimationDrawable sAnimationDrawable = (AnimationDrawable) sPV.getDrawable();
            sAnimationDrawable.start();
        }

        // The preview's device becomes the current o, so the login and snapshot that may follow
        // use it.
        o = mo.MDO[no].o;
        Bitmap bitmap = PelmetraLib.getSnapshotCache(mContext, selChNo, o);
        if (bitmap != null)
        {
            showPreview(R.id.ivPreviewCh, bitmap);
        }
        else
        {
            // tmpCh keeps the channel for StartLogin, which asks for the snapshot of that channel
            // after the login succeeds.
            tmpCh = selChNo;
            TRY_METHOD = EYE_METHOD;
            tryLoginByLiveOO();
        }
    }

    /**
     * Copies a row's audio toggle into mo.MDO[no].AudioEn; the change lives in memory only until
     * clickSaveBtn writes it as 1 or 0.
     */
    public void clickAudio(View v)
    {
        boolean cked = false;
        int no = -1;

        switch (v.getId())
        {
            case R.id.tbCh01Audio:
                no = 0;
                break;

            case R.id.tbCh02Audio:
                no = 1;
                break;

            case R.id.tbCh03Audio:
                no = 2;
                break;

            case R.id.tbCh04Audio:
                no = 3;
                break;

            case R.id.tbCh05Audio:
                no = 4;
                break;

            case R.id.tbCh06Audio:
                no = 5;
                break;

            case R.id.tbCh07Audio:
                no = 6;
                break;

            case R.id.tbCh08Audio:
                no = 7;
                break;

            case R.id.tbCh09Audio:
                no = 8;
                break;

            case R.id.tbCh10Audio:
                no = 9;
                break;

            case R.id.tbCh11Audio:
                no = 10;
                break;

            case R.id.tbCh12Audio:
                no = 11;
                break;

            case R.id.tbCh13Audio:
                no = 12;
                break;

            case R.id.tbCh14Audio:
                no = 13;
                break;

            case R.id.tbCh15Audio:
                no = 14;
                break;

            case R.id.tbCh16Audio:
                no = 15;
                break;
        }

        if (no == -1 || mo.childNo < no) return;

        cked = ((ToggleButton) v).isChecked();
        mo.MDO[no].AudioEn = cked;
    }


    /**
     * Creates the non-cancellable "login" progress dialog on first use and reuses it afterwards.
     * Hiding tolerates a dialog whose window is already gone, and a hide before any show does
     * nothing.
     */
    private void showLoading(boolean bFlag)
    {
        if (loadingDialog==null && bFlag)
        {
            loadingDialog = PelmetraLib.NewProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.login));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(false);
        }
        if (bFlag)
        {
            loadingDialog.show();
        }
        else if (loadingDialog != null)
        {
            try
            {
                loadingDialog.dismiss();
            }
            catch (IllegalArgumentException e)
            {
                // already destoryed
            }
        }
        return;
    }


    private void tryLoginByLiveOO()
    {
        // Only the add path blocks the screen; the preview path shows its own animation instead.
        if (TRY_METHOD == ADD_METHOD) showLoading(true);

        // The condition reduces to "MAC is empty or the device is already marked Lite IPC"; those
        // devices try the Lite IPC CGI login, which itself falls back to tryLoginByLiveOO2 when
        // the login fails without a message.
        if ((o.MAC.equals("") && (!o.isPelmetraLiteIPCFlag)) || o.isPelmetraLiteIPCFlag)
        {
            LOG("tryLoginByLiveOO() -> StartTryLiteIPCLogin");
            StartTryLiteIPCLogin();
        }
        else
        {
            LOG("tryLoginByLiveOO() -> tryLoginByLiveOO2");
            tryLoginByLiveOO2();
        }

        return;
    }


    /**
     * Runs the standard login without blocking the main thread: a worker posts messages 0 (create
     * TryLogin) and 1 (start it) to tryLoginHandler, then posts 2 every 300 ms until the handler
     * reports the try has ended, and finally posts 3. The handler runs them in posting order, so
     * creation and start come before the first poll.
     */
    public void tryLoginByLiveOO2()
    {
        LOG("tryLoginByLiveOO2()");
        TryLoginFlag = true;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Looper.prepare();
                    tryLoginHandler.sendEmptyMessage(0);
                    tryLoginHandler.sendEmptyMessage(1);
                    while(TryLoginFlag)
                    {
                        try
                        {
                            LOG(LL.V, "wait for trying...");
                            tryLoginHandler.sendEmptyMessage(2);
                            Thread.sleep(300);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                    tryLoginHandler.sendEmptyMessage(3);
                    Looper.myLooper().quit();
                    Looper.loop();
                }
                catch(Exception e)
                {
                }
            }

        }).start();
    }


    // post to Login.cgi request
    Handler tryLoginHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Runs on the thread that created the handler, so TryLogin is created, polled and
            // finished there while the worker only paces the polls.
            switch (msg.what)
            {
                case 0:
                    mTryLogin = new TryLogin(mContext, o, null);
                    break;

                case 1:
                    mTryLogin.StartTry();
                    break;

                case 2:
                    TryLoginFlag = mTryLogin.IsTrying();
                    break;

                case 3:
                    // A 200 from a device with NATT_EN is followed by a second request for
                    // Login.cgi through o.URI in NattLoginTask; otherwise StartLogin gets
                    // TryLogin's code and body directly.
                    if (mTryLogin.GetResponseCode() == 200 && o.NATT_EN)
                    {
                        nattLoginTask = new NattLoginTask();
                        PelmetraLib.executeAsyncTask(nattLoginTask, new Integer[]{0});
                    }
                    else
                    {
                        StartLogin(mTryLogin.GetResponseCode(), mTryLogin.GetResponseString());
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Fetches Login.cgi over HTTP at o.URI with the device's login credentials and hands the body
     * to StartLogin on the main thread. A failed request yields null.
     */
    private class NattLoginTask extends AsyncTask<Integer/*Param*/, Integer/*percent*/, String/*return str*/>
    {
        @Override
        protected String doInBackground(Integer... idx)
        {
            try
            {
                String uri = "http://" + o.URI + "/Login.cgi";
                LOG("NattLoginTask uri=" + uri);
                String re = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return re;
            }
            catch (Exception ex)
            {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String strResult)
        {
            LOG("NattLoginTask strResult=" + strResult);
            boolean isPermissionDenied = PelmetraLib.isPermissionDenied(strResult);
            // A permission-denied body is reported as 403 whatever the HTTP status. Otherwise the
            // status code PelmetraLib recorded for the request is used.
            int resultCode = (isPermissionDenied)? 403 : PelmetraLib.iResponseStatusCode;
            // A null body, as left by a failed request, still goes to StartLogin with the status
            // code read above.
            StartLogin(resultCode, strResult);
        }
    }


    /**
     * Finishes every login path. On 200 it refreshes the device's cached info and channel count,
     * then either adds entries or opens the channel selector (ADD) or fetches the preview snapshot
     * (EYE), provided the device allows multiple logins. Any other code shows a toast, and in EYE
     * mode the preview gets the "no picture" image.
     */
    private void StartLogin(int errCode, String errString)
    {
        int wWebServerID = 0;

        LOG("StartLogin  ==>  responseCode = "+errCode);

        if (TRY_METHOD == ADD_METHOD) showLoading(false);

        if (errCode == 200)
        {
            // o is replaced by the LiveOO that TryLogin ended with, enriched with the Login.cgi
            // body and stored in the cache; the new channel count is copied to the DeviceList
            // entry with the same uniqueId.
            o = mTryLogin.GetLiveOO();
            o = LiveCacheInfoPrepare.PrepareLoginCgiInfo(o, errString);
            LiveCacheInfo.SetCacheInfo(mContext, o);
            for (int i = 0; i < DeviceList.oo.length; i++)
            {
                if (DeviceList.oo[i].uniqueId.equals(o.uniqueId))
                {
                    DeviceList.oo[i].VideoChNum = o.VideoChNum;
                    break;
                }
            }

            // Uses Video-NbrOfSources from the body to correct a cached channel count of 1 or less
            // for non-IP-camera devices. Example: cache says 1, body says 8, so the cache and
            // every DeviceList entry with the same MAC that has 1 or fewer channels become 8. A
            // value that is not a decimal number makes parseInt throw.
            String ChNbr = PelmetraLib.getCgiValWithDefault(errString, "Video-NbrOfSources=", "");
            if (!(ChNbr.equals(""))) //check that whether NVR's cache info about max CH number is correct or not
            {
                int Channel = Integer.parseInt(ChNbr, 10);
                LiveOO tmp = LiveCacheInfo.GetCacheInfo(mContext, o, false);

                if (tmp!=null && !tmp.IsIPCam && tmp.VideoChNum <= 1)
                {
                    tmp.VideoChNum = Channel;
                    LiveCacheInfo.SetCacheInfo(mContext, tmp);
                }
                else if (tmp == null)
                {
                    LiveCacheInfo.SetCacheInfo(mContext, o);
                }

                for (int i=0; i<DeviceList.oo.length; i++)
                {
                    if (DeviceList.oo[i].MAC.equals(o.MAC) && (!o.IsIPCam) && DeviceList.oo[i].VideoChNum<=1)
                    {
                        DeviceList.oo[i].VideoChNum = Channel;
                    }
                }
            }

            boolean bSupportMultiLogin;

            // Devices that are neither DVR nor NVR are treated as allowing multiple logins;
            // recorders are checked by their web server ID and the login body.
            if (!o.IsDVR && !o.IsNVR)
            {
                bSupportMultiLogin = true;
            }
            else
            {
                wWebServerID = PelmetraLib.getServerID(errString);
                LOG("StartLogin  ==>  wWebServerID = "+(wWebServerID));

                bSupportMultiLogin = PelmetraLib.isSupportMultiLogin(wWebServerID, errString);

                LOG("StartLogin  ==>  bSupportMultiLogin = "+bSupportMultiLogin);
            }

            if (bSupportMultiLogin)
            {
                if (TRY_METHOD == ADD_METHOD)
                {
                    if (o.IsCloud)
                    {
                        // Cloud devices get connection type 1 before entries are created from
                        // them.
                        o.NATT_TRY_CONNECTION_TYPE = 1;
                    }

                    // Multi-channel devices go to the channel selector; a single-channel device is
                    // added at once with channel 0 or 1 as in applyDeviceItem.
                    if (o.VideoChNum > 1)
                    {
                        showNvrPreviewDialog();
                    }
                    else
                    {
                        addItem((o.IsIPCam || o.isPelmetraLiteIPCFlag) ? 0 : 1); //DVR/NVR will be added from 1 channel. But IP camera or another Lite IP Camera will be added from 0 channel.
                        updateItems();
                    }
                }
                else
                {
                    // EYE mode: fetch the snapshot for the channel saved in tmpCh, tagged with the
                    // current sKey.
                    getSnapshot(tmpCh, R.id.ivPreviewCh, sKey);
                }
            }
            else
            {
                PelmetraLib.showToast(this, R.string.msg_not_support_function);
            }

            // Returning here skips the "no picture" step below, including after the
            // unsupported-function toast.
            return;
        }
        else if (errCode == 403)
        {
            boolean isPermissionDeniedOEMName = PelmetraLib.isOEMNamePermissionDenied(errString);
            // A permission-denied body from a specific OEM name gets its own message id; other
            // 403s get the generic forbidden message.
            int messageId = (isPermissionDeniedOEMName)? PelmetraLib.getOEMNamePermissionDeniedMsg(errString) : R.string.msg_forbidden;
            PelmetraLib.showToast(this, messageId);
        }
        else
        {
            PelmetraLib.showToastHttpErrAndCheck192168(this, o);
        }

        // Replaces the loading animation with the "no picture" image; for a cloud device
        // showPreview also closes the NATT socket.
        if (TRY_METHOD == EYE_METHOD) showPreview(R.id.ivPreviewCh, null);

        return;

    } // StartLogin()


    /**
     * Lists channels 1 to VideoChNum that this device does not already have in the favorite and
     * opens ChannelSelectDialog with them. Example: a 4-channel recorder whose channel 2 is
     * present yields showChannel [1, 3, 4] and names such as "CH1" or the recorder's own channel
     * titles.
     */
    private void showNvrPreviewDialog()
    {
        int[] total = new int[o.VideoChNum];
        int existMdvCh = 0;
        int totalIndex = 0;
        for(int i=0; i<o.VideoChNum; i++)
        {
            existMdvCh = 0;
            for (int k=0; k<mo.childNo; k++)
            {
                if (o.uuid.equals(mo.MDO[k].uuid)
                        && mo.MDO[k].chNo == i+1)
                {
                    existMdvCh = 1;
                    break;
                }
            }
            if (existMdvCh == 0)
            {
                total[totalIndex] = i+1;
                totalIndex ++;
            }
        }

        showChannel = new int[totalIndex];
        System.arraycopy(total, 0, showChannel, 0, showChannel.length);

        ChNums = new int[showChannel.length];
        System.arraycopy(showChannel, 0, ChNums, 0, ChNums.length);

        ChNames = new String[ChNums.length];

        for (int j=0; j<ChNames.length; j++)
        {
            int tmpCh = ChNums[j];
            // ChannelTitle is indexed by the one-based channel number; an empty or null title
            // falls back to "CHn".
            if (o.ChannelTitle[tmpCh] != null && !o.ChannelTitle[tmpCh].isEmpty())
            {
                int id = tmpCh;
                String chTitle = o.ChannelTitle[id];
                ChNames[j] = chTitle;
            }
            else
            {
                ChNames[j] = "CH" + tmpCh;
            }
        }

        ChSelected = new int[ChNums.length];

        Handler handler = new Handler();

        // The selector is shown 100 ms later through a Handler on the current thread rather than
        // immediately.
        handler.postDelayed(new Runnable() {

            @Override
            public void run()
            {
                curChildNo = mo.childNo;
                ChannelSelectDialog chSelByList = new ChannelSelectDialog(MultiDevDetail.this, R.style.ChannelSelectDialogAlert, o, ChNums, ChNames, ChSelected, "multi");
                chSelByList.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
                    @Override
                    public void cbGetChannelSelect(int[] SelectChList) {

                        // The NATT socket is closed whether or not channels were chosen; chosen
                        // channels are appended in the order the selector returns them and the
                        // rows redrawn once.
                        if (SelectChList != null && SelectChList.length > 0)
                        {
                            checkNattClose();

                            for (int l=0; l<SelectChList.length; l++)
                            {
                                addItem(SelectChList[l]);
                            }

                            updateItems();
                        }
                        else
                        {
                            checkNattClose();
                        }

                    }
                });
                chSelByList.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        // Dismissing the selector in any way also hides the progress dialog.
                        showLoading(false);

                    }
                });
                chSelByList.show();
            }
        },100);

    }


    /**
     * Labels up to 36 tiles of the channel grid in dialogView and staggers snapshot requests by 2
     * seconds: tile i is requested after i*2000 ms, so 4 channels are asked for at 0, 2, 4 and 6
     * seconds. Each message carries the channel number (what), the tile's image id (arg1) and the
     * current sKey (arg2).
     */
    private void updateSelChView()
    {
        int chCnt = showChannel.length;

        for (int i=0; i<chCnt; i++)
        {
            int tvId = 0;
            int ivId = 0;

            switch (i)
            {
                case 0:
                    tvId = R.id.tvDev01;
                    ivId = R.id.ivDev01;
                    break;
                case 1:
                    tvId = R.id.tvDev02;
                    ivId = R.id.ivDev02;
                    break;
                case 2:
                    tvId = R.id.tvDev03;
                    ivId = R.id.ivDev03;
                    break;
                case 3:
                    tvId = R.id.tvDev04;
                    ivId = R.id.ivDev04;
                    break;
                case 4:
                    tvId = R.id.tvDev05;
                    ivId = R.id.ivDev05;
                    break;
                case 5:
                    tvId = R.id.tvDev06;
                    ivId = R.id.ivDev06;
                    break;
                case 6:
                    tvId = R.id.tvDev07;
                    ivId = R.id.ivDev07;
                    break;
                case 7:
                    tvId = R.id.tvDev08;
                    ivId = R.id.ivDev08;
                    break;
                case 8:
                    tvId = R.id.tvDev09;
                    ivId = R.id.ivDev09;
                    break;
                case 9:
                    tvId = R.id.tvDev10;
                    ivId = R.id.ivDev10;
                    break;
                case 10:
                    tvId = R.id.tvDev11;
                    ivId = R.id.ivDev11;
                    break;
                case 11:
                    tvId = R.id.tvDev12;
                    ivId = R.id.ivDev12;
                    break;
                case 12:
                    tvId = R.id.tvDev13;
                    ivId = R.id.ivDev13;
                    break;
                case 13:
                    tvId = R.id.tvDev14;
                    ivId = R.id.ivDev14;
                    break;
                case 14:
                    tvId = R.id.tvDev15;
                    ivId = R.id.ivDev15;
                    break;
                case 15:
                    tvId = R.id.tvDev16;
                    ivId = R.id.ivDev16;
                    break;
                case 16:
                    tvId = R.id.tvDev17;
                    ivId = R.id.ivDev17;
                    break;
                case 17:
                    tvId = R.id.tvDev18;
                    ivId = R.id.ivDev18;
                    break;
                case 18:
                    tvId = R.id.tvDev19;
                    ivId = R.id.ivDev19;
                    break;
                case 19:
                    tvId = R.id.tvDev20;
                    ivId = R.id.ivDev20;
                    break;
                case 20:
                    tvId = R.id.tvDev21;
                    ivId = R.id.ivDev21;
                    break;
                case 21:
                    tvId = R.id.tvDev22;
                    ivId = R.id.ivDev22;
                    break;
                case 22:
                    tvId = R.id.tvDev23;
                    ivId = R.id.ivDev23;
                    break;
                case 23:
                    tvId = R.id.tvDev24;
                    ivId = R.id.ivDev24;
                    break;
                case 24:
                    tvId = R.id.tvDev25;
                    ivId = R.id.ivDev25;
                    break;
                case 25:
                    tvId = R.id.tvDev26;
                    ivId = R.id.ivDev26;
                    break;
                case 26:
                    tvId = R.id.tvDev27;
                    ivId = R.id.ivDev27;
                    break;
                case 27:
                    tvId = R.id.tvDev28;
                    ivId = R.id.ivDev28;
                    break;
                case 28:
                    tvId = R.id.tvDev29;
                    ivId = R.id.ivDev29;
                    break;
                case 29:
                    tvId = R.id.tvDev30;
                    ivId = R.id.ivDev30;
                    break;
                case 30:
                    tvId = R.id.tvDev31;
                    ivId = R.id.ivDev31;
                    break;
                case 31:
                    tvId = R.id.tvDev32;
                    ivId = R.id.ivDev32;
                    break;
                case 32:
                    tvId = R.id.tvDev33;
                    ivId = R.id.ivDev33;
                    break;
                case 33:
                    tvId = R.id.tvDev34;
                    ivId = R.id.ivDev34;
                    break;
                case 34:
                    tvId = R.id.tvDev35;
                    ivId = R.id.ivDev35;
                    break;
                case 35:
                    tvId = R.id.tvDev36;
                    ivId = R.id.ivDev36;
                    break;
            }

            TextView tv = (TextView) dialogView.findViewById(tvId);
            if (tv != null)
            {
                tv.setText("CH" + showChannel[i]);

                // request the snapshots one after another, 2 seconds apart
                Message msg = new Message();
                msg.what = showChannel[i];
                msg.arg1 = ivId;
                msg.arg2 = sKey;
                SnapshotHandler.sendMessageDelayed(msg, i * 2000);
            }
        }

        // Tiles sit two per row: row k is shown when chCnt exceeds 2*(k-1), and the second tile of
        // a row is made INVISIBLE rather than GONE so an odd last tile keeps its width. Example:
        // chCnt 3 shows rows 1 and 2 and hides tile 4.
        LinearLayout ll;

        ll = (LinearLayout) dialogView.findViewById(R.id.llRow2);
        ll.setVisibility((chCnt > 2) ? View.VISIBLE : View.GONE);
        ll = (LinearLayout) dialogView.findViewById(R.id.llRow3);
        ll.setVisibility((chCnt > 4) ? View.VISIBLE : View.GONE);
        ll = (LinearLayout) dialogView.findViewById(R.id.llRow4);
        ll.setVisibility((chCnt > 6) ? View.VISIBLE : View.GONE);
        ll = (LinearLayout) dialogView.findViewById(R.id.llRow5);
        ll.setVisibility((chCnt > 8) ? View.VISIBLE : View.GONE);
        ll = (LinearLayout) dialogView.findViewById(R.id.llRow6);
        ll.setVisibility((chCnt > 10) ? View.VISIBLE : View.GONE);
        ll = (LinearLayout) dialogView.findViewById(R.id.llRow7);
        ll.setVisibility((chCnt > 12) ? View.VISIBLE : View.GONE);
        ll = (LinearLayout) dialogView.findViewById(R.id.llRow8);
        ll.setVisibility((chCnt > 14) ? View.VISIBLE : View.GONE);

        ll = (LinearLayout) dialogView.findViewById(R.id.llDev02);
        ll.setVisibility((chCnt > 1) ? View.VISIBLE : View.INVISIBLE);
        ll = (LinearLayout) dialogView.findViewById(R.id.llDev04);
        ll.setVisibility((chCnt > 3) ? View.VISIBLE : View.INVISIBLE);
        ll = (LinearLayout) dialogView.findViewById(R.id.llDev06);
        ll.setVisibility((chCnt > 5) ? View.VISIBLE : View.INVISIBLE);
        ll = (LinearLayout) dialogView.findViewById(R.id.llDev08);
        ll.setVisibility((chCnt > 7) ? View.VISIBLE : View.INVISIBLE);
        ll = (LinearLayout) dialogView.findViewById(R.id.llDev10);
        ll.setVisibility((chCnt > 9) ? View.VISIBLE : View.INVISIBLE);
        ll = (LinearLayout) dialogView.findViewById(R.id.llDev12);
        ll.setVisibility((chCnt > 11) ? View.VISIBLE : View.INVISIBLE);
        ll = (LinearLayout) dialogView.findViewById(R.id.llDev14);
        ll.setVisibility((chCnt > 13) ? View.VISIBLE : View.INVISIBLE);
        ll = (LinearLayout) dialogView.findViewById(R.id.llDev16);
        ll.setVisibility((chCnt > 15) ? View.VISIBLE : View.INVISIBLE);

        // Rows 9 to 18 (tiles 17 to 36) are only adjusted for devices marked IsSuperDvr; for
        // others they keep their layout state.
        if (o.IsSuperDvr)
        {
            ll = (LinearLayout) dialogView.findViewById(R.id.llRow9);
            ll.setVisibility((chCnt > 16) ? View.VISIBLE : View.GONE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llRow10);
            ll.setVisibility((chCnt > 18) ? View.VISIBLE : View.GONE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llRow11);
            ll.setVisibility((chCnt > 20) ? View.VISIBLE : View.GONE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llRow12);
            ll.setVisibility((chCnt > 22) ? View.VISIBLE : View.GONE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llRow13);
            ll.setVisibility((chCnt > 24) ? View.VISIBLE : View.GONE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llRow14);
            ll.setVisibility((chCnt > 26) ? View.VISIBLE : View.GONE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llRow15);
            ll.setVisibility((chCnt > 28) ? View.VISIBLE : View.GONE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llRow16);
            ll.setVisibility((chCnt > 30) ? View.VISIBLE : View.GONE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llRow17);
            ll.setVisibility((chCnt > 32) ? View.VISIBLE : View.GONE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llRow18);
            ll.setVisibility((chCnt > 34) ? View.VISIBLE : View.GONE);

            ll = (LinearLayout) dialogView.findViewById(R.id.llDev18);
            ll.setVisibility((chCnt > 17) ? View.VISIBLE : View.INVISIBLE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llDev20);
            ll.setVisibility((chCnt > 19) ? View.VISIBLE : View.INVISIBLE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llDev22);
            ll.setVisibility((chCnt > 21) ? View.VISIBLE : View.INVISIBLE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llDev24);
            ll.setVisibility((chCnt > 23) ? View.VISIBLE : View.INVISIBLE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llDev26);
            ll.setVisibility((chCnt > 25) ? View.VISIBLE : View.INVISIBLE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llDev28);
            ll.setVisibility((chCnt > 27) ? View.VISIBLE : View.INVISIBLE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llDev30);
            ll.setVisibility((chCnt > 29) ? View.VISIBLE : View.INVISIBLE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llDev32);
            ll.setVisibility((chCnt > 31) ? View.VISIBLE : View.INVISIBLE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llDev34);
            ll.setVisibility((chCnt > 33) ? View.VISIBLE : View.INVISIBLE);
            ll = (LinearLayout) dialogView.findViewById(R.id.llDev36);
            ll.setVisibility((chCnt > 35) ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * Downloads one JPEG snapshot from o.URI. Parameters are the target view id and the key as
     * decimal strings plus a suffix appended to the query; parsing or network errors give null.
     */
    private class SnapTask extends AsyncTask<String /*params*/, Integer /*progress*/, byte[] /*returns*/>
    {
        int iv = 0;
        int key = 0;

        protected byte[] doInBackground(String... param)
        {
            try
            {
                iv = Integer.parseInt(param[0], 10);
                String uri = "http://" + o.URI + "/cgi-bin/guest/Video.cgi?media=JPEG" + param[1];
                key = Integer.parseInt(param[2], 10);

                byte[] re = PelmetraLib.GetHttpBitmap(uri, o.LoginAuth);
                return re;
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(byte[] result)
        {
            try
            {
                // A result from an older dialog generation is dropped. A null body or one
                // containing "ERROR:" leaves bmp null, which showPreview turns into the "no
                // picture" image.
                if (key == sKey)
                {
                    Bitmap bmp = null;
                    if (result == null || PelmetraLib.ByteToString(result).indexOf("ERROR:") != -1)
                    {
                    }
                    else
                    {
                        bmp = BitmapFactory.decodeByteArray(result, 0, result.length);
                    }

                    showPreview(iv, bmp);
                }
            }
            catch(Exception e)
            {
                LOG(LL.E, "e="+e.toString());
                e.printStackTrace();
            }
        }
    }


    /**
     * Requests one channel's snapshot through BitmapCacheManager using the device's snapshot URL
     * and login. Only a reply with what == 1 and a non-null bitmap updates the view; other replies
     * leave the animation or previous image in place.
     */
    private void getSnapshot(final int ch, final int viewid, final int key)
    {
        BitmapCacheManager bcm = new BitmapCacheManager(mContext);
        bcm.setLoginAuth(o.LoginAuth);
        bcm.setGetImageCallback(new BitmapCacheManager.GetImageCallback() {
            @Override
            public void cbGetImage(Message msg)
            {
                if (msg.what == 1)
                {
                    BitmapCacheInfo bcInfo = (BitmapCacheInfo) msg.obj;

                    if (bcInfo.bitmap != null)
                    {
                        showPreview(viewid, bcInfo.bitmap);
                    }
                }
            }
        });

        ArrayList<BitmapCacheInfo> aryCacheInfo = new ArrayList<BitmapCacheInfo>();
        BitmapCacheInfo bcInfo = new BitmapCacheInfo();
        bcInfo.uniqueId = o.uniqueId;
        bcInfo.channel = ch;
        bcInfo.url = PelmetraLib.getSnapshotUrl(o, ch, o.URI);
        aryCacheInfo.add(bcInfo);

        bcm.fetchBitmap(aryCacheInfo);
    }


    /**
     * Draws into dialogView only while selDeviceDialog is still showing; null becomes the "no
     * picture" image. Once the single preview view has been handled for a cloud device, the NATT
     * socket is closed, even when the dialog had already closed.
     */
    private void showPreview(int viewid, Bitmap bmp)
    {
        try
        {
            ImageView sCurView = (ImageView) dialogView.findViewById(viewid);
            if (sCurView != null)
            {
                if (selDeviceDialog.isShowing())
                {
                    if (bmp == null)
                    {
                        sCurView.setImageResource(R.drawable.pictures_no);
                    }
                    else
                    {
                        sCurView.setImageBitmap(bmp);
                    }
                    sCurView.setScaleType(ImageView.ScaleType.FIT_XY);
                }
            }

            if (viewid == R.id.ivPreviewCh && o.IsCloud)
            {
                checkNattClose();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Runs each staggered request from updateSelChView only if the dialog is still open and no
     * newer dialog has changed sKey. Example: requests scheduled with sKey 3 are dropped once
     * reopening the picker has set it to 4.
     */
    Handler SnapshotHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int key = msg.arg2;

            if (selDeviceDialog.isShowing() && key==sKey)
            {
                int ch = msg.what;
                int viewid = msg.arg1;

                getSnapshot(ch, viewid, key);
            }
            super.handleMessage(msg);
        }
    };


    /**
     * Adds every grid tile whose check mark is visible as an entry with that tile's channel, in
     * tile order, after closing the NATT socket; rows are redrawn only if at least one entry was
     * added.
     */
    private void applyNvrSelectCh()
    {
        checkNattClose();

        boolean hasApply = false;

        for (int i=0; i<showChannel.length; i++)
        {
            int curView = 0;

            switch (i)
            {
                case 0:
                    curView = R.id.ivDev01Check;
                    break;
                case 1:
                    curView = R.id.ivDev02Check;
                    break;
                case 2:
                    curView = R.id.ivDev03Check;
                    break;
                case 3:
                    curView = R.id.ivDev04Check;
                    break;
                case 4:
                    curView = R.id.ivDev05Check;
                    break;
                case 5:
                    curView = R.id.ivDev06Check;
                    break;
                case 6:
                    curView = R.id.ivDev07Check;
                    break;
                case 7:
                    curView = R.id.ivDev08Check;
                    break;
                case 8:
                    curView = R.id.ivDev09Check;
                    break;
                case 9:
                    curView = R.id.ivDev10Check;
                    break;
                case 10:
                    curView = R.id.ivDev11Check;
                    break;
                case 11:
                    curView = R.id.ivDev12Check;
                    break;
                case 12:
                    curView = R.id.ivDev13Check;
                    break;
                case 13:
                    curView = R.id.ivDev14Check;
                    break;
                case 14:
                    curView = R.id.ivDev15Check;
                    break;
                case 15:
                    curView = R.id.ivDev16Check;
                    break;
                case 16:
                    curView = R.id.ivDev17Check;
                    break;
                case 17:
                    curView = R.id.ivDev18Check;
                    break;
                case 18:
                    curView = R.id.ivDev19Check;
                    break;
                case 19:
                    curView = R.id.ivDev20Check;
                    break;
                case 20:
                    curView = R.id.ivDev21Check;
                    break;
                case 21:
                    curView = R.id.ivDev22Check;
                    break;
                case 22:
                    curView = R.id.ivDev23Check;
                    break;
                case 23:
                    curView = R.id.ivDev24Check;
                    break;
                case 24:
                    curView = R.id.ivDev25Check;
                    break;
                case 25:
                    curView = R.id.ivDev26Check;
                    break;
                case 26:
                    curView = R.id.ivDev27Check;
                    break;
                case 27:
                    curView = R.id.ivDev28Check;
                    break;
                case 28:
                    curView = R.id.ivDev29Check;
                    break;
                case 29:
                    curView = R.id.ivDev30Check;
                    break;
                case 30:
                    curView = R.id.ivDev31Check;
                    break;
                case 31:
                    curView = R.id.ivDev32Check;
                    break;
                case 32:
                    curView = R.id.ivDev33Check;
                    break;
                case 33:
                    curView = R.id.ivDev34Check;
                    break;
                case 34:
                    curView = R.id.ivDev35Check;
                    break;
                case 35:
                    curView = R.id.ivDev36Check;
                    break;
            }

            ImageView sCurView = (ImageView) dialogView.findViewById(curView);

            if (sCurView != null && sCurView.getVisibility() == View.VISIBLE)
            {
                addItem(showChannel[i]);
                hasApply = true;
            }
        }

        if (hasApply)
        {
            updateItems();
        }
    }


    /**
     * Flips edit mode and applies it. If the list changed (a deletion), updateItems runs, clearing
     * hasChanged and leaving edit mode only when no entries remain.
     */
    private void clickEditBtn()
    {
        enEditFlag = !(enEditFlag);
        setDeviceEdit();
        if (hasChanged)
        {
            updateItems();
        }
    } // clickEditBtn()


    private void setDeviceEdit()
    {
        // Entering edit mode with entries hands the current array to the base class, which builds
        // the drag list from it.
        if (enEditFlag && mo.childNo > 0)
        {
            SetCreate(mo.MDO);
        }

        LinearLayout llTitleBar = (LinearLayout) findViewById(R.id.llContentListTitleBar);
        // Edit mode hides the title bar and the static rows and shows the drag list; leaving it
        // does the reverse.
        llTitleBar.setVisibility((enEditFlag) ? View.GONE : View.VISIBLE);

        ScrollView svContentList = (ScrollView) findViewById(R.id.svContentList);
        svContentList.setVisibility((enEditFlag) ? View.GONE : View.VISIBLE);

        if (dragListView != null)
        {
            dragListView.setVisibility((enEditFlag) ? View.VISIBLE : View.GONE);
        }

        // Leaving edit mode after a drag takes the reordered array from the base class and redraws
        // the rows in the new order.
        if (!enEditFlag && hasDrop)
        {
            mo.MDO = updateMultiDevMdoo();
            updateItems();
        }

    } // setDeviceEdit()


    /**
     * Returns the localized default title for a new favorite.
     */
    private String GetNewFavoriteTitle(int DevType)
    {
        return getString(R.string.devMultiDevTitle);
    }

    /**
     * Writes the favorite. An empty title is refused with a toast and focus on the title field.
     * Editing updates the main row and deletes all its sub rows; adding creates a main row with a
     * new id. Then one sub row per entry is written and the activity closes.
     */
    private void clickSaveBtn()
    {
        if (myDB==null) return;

        String Title = etTitle.getText().toString();
        if (Title.equals(""))
        {
            PelmetraLib.showToast(this, R.string.devTitleBad);
            etTitle.requestFocus();
            return;
        }

        int ChTitle = (tbChTitle.isChecked()) ? 1 : 0;
        int id = 0;

        // A pending drag reorder is applied first so sub rows are numbered in the order the user
        // sees.
        if (hasDrop)
        {
            mo.MDO = updateMultiDevMdoo();
        }

        if (EditFlag)
        {
            id = mo.id;
            myDB.UpdateMain(id, Title, ChTitle);
            myDB.DelSub(id);
            PelmetraLib.showToast(this, R.string.DevEditOk);
        }
        else
        {
            // New id is one above the largest existing favorite id, or 1 when there are none.
            // Example: ids 1, 4 and 2 give 5; ids that are all 0 give 2, since Max starts at 1.
            int Max = 1;
            if (DeviceList.moo!=null && DeviceList.moo.length>0)
            {
                for (int i=0; i<DeviceList.moo.length; i++)
                {
                    if (Max < DeviceList.moo[i].id) Max = DeviceList.moo[i].id;
                }
                Max ++;
            }
            id = Max;
            myDB.AddMain(id, Title, ChTitle);
            PelmetraLib.showToast(this, R.string.DevAddOk);
        }

        // Sub rows are numbered 1 to childNo in list order and store the device's uniqueId, the
        // channel and audio as 1 or 0.
        if (mo.childNo > 0)
        {
            for (int i=0; i<mo.childNo; i++)
            {
                myDB.AddSub(id, i+1, mo.MDO[i].uniqueId, mo.MDO[i].chNo, (mo.MDO[i].AudioEn) ? 1 : 0);
            }
        }

        DeviceList.ListReloadFlag = true;
        finish();
    }


    /**
     * Every exit, saved or not, asks the device list to reload and plays the closing slide
     * animation.
     */
    @Override
    public void finish()
    {
        super.finish();

        DeviceList.ListReloadFlag = true;

        PelmetraLib.TranslateAnimation(this, false);
    }


    /**
     * Shared click handler for Add, Edit and Save; any other view id is only logged.
     */
    private View.OnClickListener clickButton = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btnAdd:
                    clickAddBtn();
                    break;

                case R.id.btnEdit:
                    clickEditBtn();
                    break;

                case R.id.btnSave:
                    clickSaveBtn();
                    break;

                default:
                    LOG(LL.E, "UI unknown event click.");
                    break;
            }

            return;
        }
    };

    /**
     * A touch outside the window closes the activity once, when PelmetraLib reports it as outside.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (TouchOutsizeToClose)
        {
            if (PelmetraLib.CheckTouchWinOutside(this, event))
            {
                TouchOutsizeToClose = false;
                finish();
            }
        }

        return super.onTouchEvent(event);
    }


    /**
     * Tries the Lite IPC login on a worker thread with three CGI calls kept in insertion order. On
     * success the device is marked Lite IPC and updated from the replies, and in ADD mode it is
     * added as channel 0 once the stream config also returns 200. On failure, an ErrMsg above -1
     * is shown as a message id; otherwise the flag is cleared and the standard login runs.
     */
    private void StartTryLiteIPCLogin()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final LinkedHashMap<String, String> CGIList = new LinkedHashMap<String, String>();
                    CGIList.put("ipcLogin", "");
                    CGIList.put("getMediaStreamConfig", "");
                    CGIList.put("getNetworkConfig", "");

                    new TryLiteIPCLogin(mContext, o, CGIList, new TryLiteIPCLoginCallBack() {
                        @Override
                        public void tryLoginComplete(LinkedHashMap<String, String> resStr)
                        {

                            if (TRY_METHOD == ADD_METHOD) showLoading(false);

                            int iCurrentFunction = Integer.parseInt(resStr.get("ipcLogin_ErrMsg"));

                            if (Integer.parseInt(resStr.get("ipcLogin_Code")) == 200) //get correct response
                            {
                                o.isPelmetraLiteIPCFlag = true;

                                PelmetraLib.updateLiteIPCResponseInfo(CGIList, resStr, o);

                                if (Integer.parseInt(resStr.get("getMediaStreamConfig_Code")) == 200)
                                {
                                    if (TRY_METHOD == ADD_METHOD)
                                    {
                                        addItem(0);
                                        updateItems();
                                    }
                                }
                                else
                                {
                                    PelmetraLib.showToast(mContext, R.string.error_get_rtsp_port);
                                }
                            }
                            else
                            {
                                if (iCurrentFunction > -1)
                                {
                                    PelmetraLib.showToast(mContext, iCurrentFunction);
                                }
                                else
                                {
                                    o.isPelmetraLiteIPCFlag = false;
                                    tryLoginByLiveOO2();
                                }
                            }
                        }
                    });
                } catch (Exception ignored) {
                }
            }
        }).start();
    }


    /**
     * 確認是否需要關閉NATT Port
     */
    private void checkNattClose()
    {
        // Closes the NAT socket for the cloud device's uuid only while NATT_EN is set, then clears
        // it so later calls for the same device do nothing.
        if (o != null && o.NATT_EN)
        {
            int mRet = NATTJNILib.getInstance(mContext).closeNATSocketForHostName(o.co.uuid);
            LOG(LL.I, "mNATT.closeNATSocketForHostName(" + o.Title + ") => " + mRet);
            o.NATT_EN = false;
        }
    }


} // MultiDevDetail class
