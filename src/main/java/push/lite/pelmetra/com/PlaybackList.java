/*
 * Shows a device's recorded events as a scrolling list, fetched page by page from the device's
 * NetworkBk.cgi search_list query, and opens a tapped entry in PlaybackDownload or PlaybackSearch.
 * Callers fill the static fields (o, strResult, RefreshFlag, showAnimation and the others) before
 * starting the screen, and onResume reloads whenever RefreshFlag is set. A load runs
 * SetQueryPbList, then queryPBList, then PlaybackTask, whose onPostExecute feeds AppendItemToList.
 * Cloud or QR devices that log in through NATT first close their socket, wait 200 ms and run
 * NattConnectTask. Scrolling near the bottom asks for the next page with QueryCommand 1, and
 * isPbDataLoaded dims and blocks the navigation controls while a request is pending.
 */
package push.lite.pelmetra.com;

import static push.lite.pelmetra.com.TypeDefine.LL.D;
import static push.lite.pelmetra.com.TypeDefine.LL.E;
import static push.lite.pelmetra.com.TypeDefine.LL.I;
import static push.lite.pelmetra.com.TypeDefine.LL.V;
import static push.lite.pelmetra.com.TypeDefine.LL.W;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.NATT.NattResult;
import com.pelmetra.playback.ChannelSelectDialog;
import com.pelmetra.playback.PlaybackCalendar;
import com.pelmetra.playback.PlaybackDownload;
import com.pelmetra.widget.HomeWatcher;

import java.net.HttpURLConnection;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackList extends Activity implements TypeDefine {
    /**
     * Fixed capacity of llListItem, mPbStr and mPbCH. ListIndex indexes these arrays and grows by
     * one for each parsed record across all pages of one query.
     */
    private static final int MAX_ITEM_NUM = 2048;   //預留最大紀錄數
    /**
     * Device descriptor shared with the other playback screens. It must be set before this
     * activity starts; onCreate finishes at once when it is null.
     */
    public static LiveOO o;
    /**
     * Optional start time sent as start_time; onCreate resets it to null so the first query has no
     * start_time, and showStartTime hands it to PlaybackStartTime.
     */
    public static String strStartTime;
    /**
     * Raw body of the last successful list query. If it is non-null when onCreate runs,
     * AppendItemToList renders it without a network call; PlaybackTask replaces it on each
     * success.
     */
    public static String strResult;
    /**
     * Passed unchanged to PlaybackSearch, PlaybackDownload and PlaybackCalendar.
     */
    public static int SelectedIndex;
    /**
     * Read and cleared by onResume: true forces a first-page reload. Starting true makes the first
     * onResume load the list.
     */
    public static boolean RefreshFlag = true;
    /**
     * Chooses the slide or the fade transition in onCreate and finish; onCreate sets it back to
     * true after use, and GotoPlaybackCalendar clears it before finishing.
     */
    public static boolean showAnimation = true;
    /**
     * When true, the calendar button opens PlaybackSearch instead of PlaybackCalendar.
     */
    public static boolean NoCalendarMode;  //沒有日曆歷放功能
    /**
     * Checked in onResume: when another screen has set it, this activity finishes as soon as it
     * comes back to the foreground.
     */
    public static boolean closePBListFlag;            //由PlaybackCalendar結束

    /**
     * When false while RefreshFlag is false, onResume runs one forced reload and then sets it back
     * to true.
     */
    public static boolean isLiveOONATTConnected = true;
    /**
     * Running instance used by GoActivityFinish; finish clears it.
     */
    static Activity activity;
    /**
     * Running flag exposed through isDoFinish/setDoFinish: false after onCreate, true after
     * finish.
     */
    static boolean isDoFinishFlag = true;           //此activity是否結束

    /**
     * Set only when leaving for PlaybackCalendar; onDestroy then leaves the NATT socket open.
     */
    private boolean GoCalendar = false;
    private ImageView ivStartTime, ivChFilter, ivDivider;
    private LinearLayout llRefresh, llContentList, llContentListTitle, llEventBtns;
    private TextView tvContentListTitle;
    private ScrollView svContentList;
    /**
     * Next free row slot in the per-row arrays. It is reset to 0 only when a first-page response
     * carries records.
     */
    private int ListIndex = 0;
    /**
     * LP sizes the event buttons (built in onCreate); A_ITEM, Z_ITEM and D_DIVIDER size list rows,
     * the loading row and dividers (built in prepareLayout).
     */
    private LinearLayout.LayoutParams LP, A_ITEM, Z_ITEM, D_DIVIDER;
    /**
     * EventType is the active event category 0..3, used to index EventTypeArr and to pick the
     * highlighted button; it becomes 3 when MobileEventBtns lists ALL.
     */
    private int WC, FP, EventType = 0;  //Fill parent, Wrap content
    /**
     * Generation key carried by snapshot messages and SnapTask results; both are dropped when
     * their key no longer equals this value.
     */
    private int sKey = 0;
    private Button btnPbER, btnPbMT, btnPbALL, btnPbMR;
    private boolean SelectAllFlag = true;
    private String EventId;
    /**
     * IDs handed to GenNewBBarButton, in display order; onCreate replaces the default from
     * o.MobileEventBtns when that is set.
     */
    private int[] PBListBtnDispArr = {3000, 3001, 3002};   //Button index
    private int bbar_width = 0, bbar_height = 0;
    private AlertDialog selDeviceDialog;
    private View dialogView;
    private float scale;
    /**
     * Sent as list_num. A page holding fewer records than this marks the list as fully loaded.
     */
    private int ItemsPerPage = 20;
    /**
     * 0 requests the first page, which clears the list and resets paging state; a non-zero value
     * requests the next page with id=EventId. It also indexes QueryCmdArr.
     */
    private int QueryCommand = 0;
    private LinearLayout[] llListItem = new LinearLayout[MAX_ITEM_NUM];
    /**
     * touchEditFlag turns a touch into a non-selection; editSelectedIndex is the row under the
     * current touch; tmpEditSelectedIndex is the previously highlighted row, or -1 for none.
     */
    private boolean touchEditFlag = false;
    private int editSelectedIndex = 0, tmpEditSelectedIndex = -1;
    /**
     * Y of the first MOVE in a scroll gesture. 0 means it is not captured yet; UP and CANCEL reset
     * it.
     */
    private float TouchDownY = 0;
    /**
     * Records appended so far in this query; AppendItemToList uses it to find the loading row at
     * child index AllCount*2+1.
     */
    private int AllCount = 0;
    /**
     * LoadingFlag is true while a page request is pending and blocks further paging. AllLoadedFlag
     * becomes true after a short or empty page.
     */
    private boolean LoadingFlag = true, AllLoadedFlag = false;
    /**
     * False from SetQueryPbList until PlaybackTask or a failed NATT connect returns. Back,
     * calendar, start-time, channel-filter and event buttons ignore input while it is false.
     */
    private boolean isPbDataLoaded = true;          //Playback data loaded
    /**
     * mPbStr holds the "date time" text and mPbCH the channel of each row, both indexed by the
     * row's view id and read by applyPlaybackItem.
     */
    private String[] mPbStr = new String[MAX_ITEM_NUM];
    private int[] mPbCH = new int[MAX_ITEM_NUM];
    /**
     * One-shot: the first touch outside the window closes the activity, and later outside touches
     * are ignored.
     */
    private boolean TouchOutsizeToClose = true;
    /**
     * Cleared when a row opens a playback screen and set again in onResume, so one tap cannot
     * launch two screens.
     */
    private boolean touchPlayFlag = true;
    /**
     * Applied channel filter, where index 0 is CH1. It is allocated, all true, only when
     * VideoChNum > 1; otherwise it stays null.
     */
    private boolean[] ChannelChecked;

    /**
     * Working copy edited by the filter dialogs and copied into ChannelChecked only on apply.
     */
    private boolean[] tmpChannelChecked;
    /**
     * ChNums and ChSelected are rebuilt by showChPreviewDialog for ChannelSelectDialog. ChSelected
     * holds a channel number where the channel is checked and 0 where it is not.
     */
    private int[] ChNums, ChSelected;
    private String[] ChNames;

    private String DEV_LOG_TAG = "dev_PlaybackList";
    private ProgressDialog loadingDialog;
    private Context mContext;
    public boolean isForbidden8MHQ = false;
    private NATTJNILib mNATT;

    private PlaybackTask playbackTask;

    private boolean closeNATTFlag = false;
    private HomeWatcher mHomeWatcher;
    /**
     * list_type sent for AI devices: the selected AI events joined by commas. SetQueryPbList turns
     * an empty selection into "ALL".
     */
    private String AI_Evet_Type = "";   //若不是支援SUARA的設備則是空字串""

    private void LOG(LL e, String s) {
        PelmetraLib.LOG(e, "PBList" , s);
    }

    private void LOG(String s) {
        PelmetraLib.LOG(D, "PBList" , s);
    }

    /**
     * Builds the screen for device o: it picks the layout, the home-key handling and the download
     * resolution, creates the event buttons, and shows any earlier result. The actual query starts
     * from onResume through RefreshFlag.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transition is chosen from showAnimation and the flag is then reset, so later entries
        // slide unless a caller clears it again first.
        if(showAnimation)
            PelmetraLib.TranslateAnimation(this, true);
        else
            PelmetraLib.TranslateAnimationFade(this);

        showAnimation = true;

        // The window feature must be requested before setContentView below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        setDoFinish(false);
        // Tablet mode uses a close icon that always finishes; the phone back icon is ignored while
        // a query is pending.
        if (DeviceList.HD_MODE) {
            //平板模式
            setContentView(R.layout.device_pb_list_hd);

            ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
            ivWinClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });//END ivWinClose
        } else {
            //手機模式
            setTheme(R.style.MobileActEmpty);
            PelmetraLib.SetStatusBarBgColor(this);
            setContentView(R.layout.device_pb_list);
            ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
            ivBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isPbDataLoaded)                 //Playback data loaded
                        finish();
                }
            });//END ivBack
        }//END if(HD_MODE){...}else{...}

        mContext = this;

        // HomeWatcher exists only on SDK 25+, and onResume/onPause repeat the same check before
        // using it. A home press sets closeNATTFlag so that finish also closes the NATT socket.
        if (android.os.Build.VERSION.SDK_INT >= 25) {
            mHomeWatcher = new HomeWatcher(this);
            mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
                @Override
                public void onHomePressed() {
                    LOG(V, "PlaybackList onHomePressed");
                    closeNATTFlag = true;
                    finish();
                }

                @Override
                public void onHomeLongPressed() {
                    LOG(V, "PlaybackList onHomeLongPressed");
                    closeNATTFlag = true;
                    finish();
                }
            });
        }

        closePBListFlag = false;
        // The check comes after the layout and home watcher are set up but before anything reads
        // o.
        if (o == null) {
            finish();
            return;
        }

        // mNATT exists only for cloud or QR devices; every later use of it is guarded by those
        // flags together with LoginMethod 3.
        if (o.IsCloud || o.IsQRCode)
            mNATT = NATTJNILib.getInstance(mContext);

        strStartTime = null;

        ivStartTime = (ImageView) findViewById(R.id.ivStartTime);
        ivChFilter = (ImageView) findViewById(R.id.ivChFilter);
        llContentList = (LinearLayout) findViewById(R.id.llContentList);
        llEventBtns = (LinearLayout) findViewById(R.id.llEventBtns);
        //若IsSupportAI==true表示有AI功能
        if (o.IsSupportAI) {
            llEventBtns.setVisibility(View.GONE);
            llContentListTitle = (LinearLayout)findViewById(R.id.llContentListTitle);
            llContentListTitle.setVisibility(View.GONE);
            AI_Evet_Type = String.join(",", o.AIPbListSelectedEvent);
        }//END if (o.IsSupportAI)

        tvContentListTitle = (TextView) findViewById(R.id.tvContentListTitle);

        LOG("o.IsSupportRecordPath = " + o.IsSupportRecordPath + ", mac=" + o.MAC);
        // Restores the saved download resolution, stored as "WxH" in device pref slot 1;
        // "3840x2176" sets 3840 by 2176 and iPbDownRes 1, any other width gives iPbDownRes 0. A
        // parse failure keeps the earlier values.
        if (o.IsSupportRecordPath) {
            String drWH = PelmetraLib.GetDeviceExtraDataPref(this, 1, o, "");
            LOG("drWH = " + drWH);
            if (!drWH.equals(""))
                try {
                    o.PbDownResWidth = Integer.parseInt(drWH.split("x")[0], 10);
                    o.PbDownResHeight = Integer.parseInt(drWH.split("x")[1], 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            PlaybackStartTime.iPbDownRes = (o.PbDownResWidth == 3840) ? 1 : 0;
            LOG("onCreate -> PlaybackStartTime.iPbDownRes = " + PlaybackStartTime.iPbDownRes + ", DED_DOWN_RESOLUTION = " + drWH);
        }//END if (o.IsSupportRecordPath)

        ivStartTime.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (isPbDataLoaded)                 //Playback data loaded
                    showStartTime();
            }
        });

        // The filter icon works only for multi-channel devices, which start with every channel
        // selected. Single-channel devices get a zero-width icon and a null ChannelChecked, so
        // every reader checks VideoChNum > 1 first.
        if (o.VideoChNum > 1) {
            ivChFilter.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (isPbDataLoaded)                 //Playback data loaded
                        showChPreviewDialog();
                }
            });
            ChannelChecked = new boolean[o.VideoChNum];
            tmpChannelChecked = new boolean[o.VideoChNum];
            Arrays.fill(ChannelChecked, true);
        } else {
            ivChFilter.getLayoutParams().width = 0;
            ivChFilter.requestLayout();
        }//END if(o.VideoChNum>1){...}else{...}

        //手機和平板共用編輯介面相關元件
        prepareLayout();
        // The scroll listener drives paging: an upward drag near the bottom requests the next
        // page.
        svContentList = (ScrollView) findViewById(R.id.svContentList);
        svContentList.setOnTouchListener(touchScrollView);
        // The list always starts with a divider and ends with the loading row llRefresh. That row
        // is removed and added again around each appended page.
        ivDivider = new ImageView(this);
        ivDivider.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
        llContentList.addView(ivDivider, D_DIVIDER);
        llRefresh = new LinearLayout(this);
        llRefresh.setOrientation(LinearLayout.HORIZONTAL);
        ProgressBar pbLoading = new ProgressBar(this);
        // sc() uses the scale that prepareLayout has just set, so prepareLayout must run before
        // any of these sizes are computed.
        LinearLayout.LayoutParams pLP = this.createParam(sc(24), sc(24));
        pLP.setMargins(0, sc(2), 0, 0);
        pLP.gravity = Gravity.TOP;
        llRefresh.addView(pbLoading, pLP);
        TextView tvLoading = new TextView(this);
        tvLoading.setTextColor(getResources().getColor(R.color.dev_info_title));
        tvLoading.setTextSize(18);
        tvLoading.setText(R.string.loading);
        tvLoading.setSingleLine(true);
        LinearLayout.LayoutParams wLP = this.createParam(WC, WC);
        wLP.setMargins(sc(6), 0, 0, 0);
        wLP.gravity = Gravity.TOP;
        llRefresh.addView(tvLoading, wLP);
        llContentList.addView(llRefresh, Z_ITEM);
        //////END  手機和平板共用編輯介面相關元件  //////

        if (o.MobileEventBtns != null) {
            // MobileEventBtns is a comma-separated list of ER, MR, MT and ALL, mapped to button
            // IDs in the given order; unknown tokens are logged and skipped. For example "ALL,ER"
            // gives [3003, 3000] and sets EventType to 3.
            LOG(V, "MobileEventBtns=" + o.MobileEventBtns);
            int[] arrShowButton;
            int j = 0;
            int[] BtnArr = {3000, 3001, 3002, 3003};    //按鈕ID
            arrShowButton = new int[BtnArr.length];
            String[] ButtonEvent = o.MobileEventBtns.split(",");
            for (int i = 0; i < ButtonEvent.length; i++) {
                if (ButtonEvent[i].equals("ALL")) {
                    EventType = 3;
                    arrShowButton[j++] = BtnArr[3];
                } else if (ButtonEvent[i].equals("ER")) {
                    arrShowButton[j++] = BtnArr[0];
                } else if (ButtonEvent[i].equals("MR")) {
                    arrShowButton[j++] = BtnArr[1];
                } else if (ButtonEvent[i].equals("MT")) {
                    arrShowButton[j++] = BtnArr[2];
                } else {
                    LOG(E, "Unknown MobileEventBtns => " + ButtonEvent[i]);
                }//END if (ButtonEvent[i].equals("ALL"))
            }//END for (int i = 0; i < ButtonEvent.length; i++) {
            // The array is trimmed to the j buttons actually recognised.
            PBListBtnDispArr = new int[j];
            for (int i = 0; i < j; i++)
                PBListBtnDispArr[i] = arrShowButton[i];
        }//END if (o.MobileEventBtns != null)

        // Three specific OEM names force an 800x600 download resolution and set isForbidden8MHQ,
        // which stops onResume from rewriting the resolution.
        isForbidden8MHQ = false;
        if (o.OemName != null && (o.OemName.equals("DGD2109AV") || o.OemName.equals("DGD2109AV-U1") || o.OemName.equals("DGD1105AV-U1"))) {
            isForbidden8MHQ = true;
            o.PbDownResWidth = 800;
            o.PbDownResHeight = 600;
        }

        // The local scale hides the field of the same name. Buttons are 60x40 dp with 2 dp
        // margins, e.g. 120x80 px with 4 px margins at density 2.0.
        float scale = this.scale;
        int px2 = (int) (2.0 * scale + 0.5), ButtonWidth = (int) (60.0 * scale + 0.5);
        LP = new LinearLayout.LayoutParams(ButtonWidth, (int) (40.0 * scale + 0.5));
        LP.setMargins(px2, px2, px2, 0);

        // Buttons are created in PBListBtnDispArr order; GenNewBBarButton ignores IDs it does not
        // know.
        for (int i = 0; i < PBListBtnDispArr.length; i++) {
            LOG(V, "PBListBtnDispArr[" + i + "] => " + PBListBtnDispArr[i]);
            GenNewBBarButton(PBListBtnDispArr[i]);
        }

        LOG(I, "strResult = " + strResult);
        // Without an earlier result the list is emptied, loading row included; with one, it is
        // rendered at once, before the RefreshFlag reload in onResume.
        if (strResult == null)
            llContentList.removeAllViews();
        else
            AppendItemToList();
        //END  if(strResult==null)

        if (o.IsHybrid && !o.IsHybridGotCapability)
            PelmetraLib.executeAsyncTask(new CapabilityTask(), 0);
    }//END protected void onCreate(Bundle savedInstanceState) {

    /*
     *手機和平板共用編輯介面相關元件
     * */

    private void prepareLayout() {
        // Density scale plus shared params: A_ITEM full-width rows, Z_ITEM the 72 dp loading row,
        // D_DIVIDER the 1 dp divider.
        scale = this.getResources().getDisplayMetrics().density;
        FP = LinearLayout.LayoutParams.MATCH_PARENT;
        WC = LinearLayout.LayoutParams.WRAP_CONTENT;
        A_ITEM = createParam(FP, WC);//List item Wrap Content
        A_ITEM.setMargins(sc(1), sc(5), 0, sc(3));
        Z_ITEM = createParam(WC, sc(72));//Refresh button Wrap Content
        Z_ITEM.setMargins(sc(5), sc(5), sc(5), sc(5));
        Z_ITEM.gravity = Gravity.CENTER_HORIZONTAL;
        D_DIVIDER = createParam(FP, sc(1));//Divider Fill Parent
    }//END private void prepareLayout() {

    /**
     * Parses strResult into list rows and appends them after the rows already shown, then updates
     * the paging state. Any exception is logged, and the rest of the page and the counter updates
     * after the loop are then skipped.
     */
    private void AppendItemToList() {
        try {
            LOG(V, "AllCount = " + AllCount + ", child=" + llContentList.getChildCount());
            // Children are a leading divider followed by (row, divider) pairs, so after AllCount
            // records the loading row sits at AllCount*2+1; e.g. at AllCount 20 it is index 41,
            // and it is removed before new rows go in.
            int CurobjNum = AllCount * 2 + 1;
            if (CurobjNum < llContentList.getChildCount())
                llContentList.removeViewAt(CurobjNum);
            String[] tmpLine;   //用來個別存放單一event資訊
            // The records are the last RecCount lines. On the first page three leading lines are
            // skipped when EVENT_ID= appears and two when it does not; later pages skip two. For
            // example, 23 first-page lines containing EVENT_ID give 20 records.
            tmpLine = strResult.split("\n");    //將全部字串分割存在tmpLine[]中
            LOG(V, "strResult = " + strResult);
            int i, RecCount = tmpLine.length - 2;
            if (QueryCommand == 0) {
                RecCount = tmpLine.length - 3;
                if (strResult.indexOf("EVENT_ID=") < 0)
                    RecCount = tmpLine.length - 2;//設備沒有提供EVENT_ID
            }
            LOG(V, "length = " + tmpLine.length + ", count=" + RecCount + ", LoadingFlag=" + LoadingFlag);
            // A page shorter than ItemsPerPage ends paging, e.g. 12 records against 20 per page.
            if (RecCount < ItemsPerPage)
                AllLoadedFlag = true;
            if (RecCount > 0) {
                // EventId comes only from the first page and is sent back as id= for every later
                // page; the row slots restart at 0.
                if (QueryCommand == 0) {
                    EventId = PelmetraLib.getCgiVal(strResult, "EVENT_ID=");
                    ListIndex = 0;
                }
                LOG(V, "EventId=" + EventId);
                String disp, ch;

                for (i = RecCount > 0 ? (tmpLine.length - RecCount) : 0; i < tmpLine.length; i++) {
                    String[] tmpContent;
                    // Fields are space-separated: [0] event type, [1] channel, [2] date, [3] time,
                    // and an optional [4] label. Channel -1, or a device with no video channels,
                    // is shown as "--" but stored as parsed.
                    tmpContent = tmpLine[i].split(" ");
                    disp = (tmpContent[2] + " " + tmpContent[3]);
                    ch = (o.VideoChNum == 0 || tmpContent[1].equals("-1")) ? "--" : tmpContent[1];
                    mPbStr[ListIndex] = tmpContent[2] + " " + tmpContent[3];
                    mPbCH[ListIndex] = Integer.parseInt(tmpContent[1], 10);

                    View view = View.inflate(this, R.layout.device_pb_list_item_simple, null);
                    llListItem[ListIndex] = (LinearLayout) view.findViewById(R.id.llListItem);
                    TextView tvListTitle1 = (TextView) view.findViewById(R.id.tvListTitle1);
                    TextView tvListTitle2 = (TextView) view.findViewById(R.id.tvListTitle2);
                    // The row's view id is its slot index, so touchContentToPlay maps a touch back
                    // to llListItem, mPbStr and mPbCH through getId().
                    llListItem[ListIndex].setId(ListIndex);
                    llListItem[ListIndex].setOnTouchListener(touchContentToPlay);
                    tvListTitle1.setText(disp);
                    tvListTitle2.setText("CH" + ch);

                    // AI rows show an event icon with centred text. FACE or PLATE records with a
                    // non-empty label switch the icon, title and channel columns to weights 1:5:4
                    // and show the label with single quotes removed.
                    if (o.IsSupportAI) {
                        ImageView ivListICON = (ImageView) view.findViewById(R.id.ivListICON);
                        String mEventType = tmpContent[0];
                        ivListICON.setImageResource(getAIEventICON(mEventType));
                        ivListICON.setVisibility(View.VISIBLE);
                        PelmetraLib.setImageViewGravityCenter(ivListICON);
                        PelmetraLib.setTextViewGravityCenter(tvListTitle1);
                        PelmetraLib.setTextViewGravityCenter(tvListTitle2);

                        /* FACE/PLATE event */
                        if ((mEventType.equals("FACE") || mEventType.equals("PLATE")) &&
                                tmpContent.length > 4 && !tmpContent[4].isEmpty()) {

                            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ivListICON.getLayoutParams();
                            lp.width = 0;
                            lp.weight = 1;
                            ivListICON.setLayoutParams(lp);

                            LinearLayout.LayoutParams lp_2 = (LinearLayout.LayoutParams) tvListTitle1.getLayoutParams();
                            lp_2.width = 0;
                            lp_2.weight = 5;
                            tvListTitle1.setLayoutParams(lp_2);

                            LinearLayout llListCH = view.findViewById(R.id.llListCH);
                            if (llListCH != null) {
                                LinearLayout.LayoutParams llListCH_lp = (LinearLayout.LayoutParams) llListCH.getLayoutParams();
                                llListCH_lp.width = 0;
                                llListCH_lp.weight = 4;
                                llListCH.setLayoutParams(llListCH_lp);

                                if (tvListTitle2 != null) {
                                    LinearLayout.LayoutParams tvListTitle2_lp = (LinearLayout.LayoutParams) tvListTitle2.getLayoutParams();
                                    tvListTitle2_lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    tvListTitle2.setLayoutParams(tvListTitle2_lp);
                                }//END if (tvListTitle2 != null) {

                                TextView tvListTitle3 = view.findViewById(R.id.tvListTitle3);
                                if (tvListTitle3 != null) {
                                    tvListTitle3.setVisibility(View.VISIBLE);
                                    tvListTitle3.setText(tmpContent[4].replace("\'", ""));
                                    LinearLayout.LayoutParams tvListTitle3_lp = (LinearLayout.LayoutParams) tvListTitle3.getLayoutParams();
                                    tvListTitle3_lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    tvListTitle3.setLayoutParams(tvListTitle3_lp);
                                }

                            }//END if (llListCH != null) {

                        }//END if ((mEventType.equals("FACE") || mEventType.equals("PLATE")) {

                    }//END if (o.IsSupportAI) {

                    // Each row is followed by its own divider, which keeps the pair layout that
                    // the loading-row index calculation assumes.
                    llContentList.addView(view, A_ITEM);
                    ivDivider = new ImageView(this);
                    ivDivider.setBackgroundResource(R.drawable.device_item_divider);
                    llContentList.addView(ivDivider, D_DIVIDER);
                    ListIndex++;
                }//END for(i=RecCount>0?(tmpLine.length-RecCount):0; ...
            } else {
                // An empty first page shows a toast and clears the whole list; an empty later page
                // only stops paging, because AllLoadedFlag is already set.
                if (QueryCommand == 0) {
                    PelmetraLib.showToast(this, R.string.noRecData);
                    llContentList.removeAllViews();
                }
                Log.e("Live", "No rec data!!!");
            }
            AllCount += RecCount;
            // Clearing LoadingFlag allows the next page request; the loading row returns only
            // while more pages may exist.
            LoadingFlag = false;
            if (!AllLoadedFlag)
                llContentList.addView(llRefresh, Z_ITEM);
        } catch (Exception e) {
            Log.e("KKK", "AppendItemToList E=" + e.toString());
            e.printStackTrace();
        }
    }//END private void AppendItemToList(){

    /**
     * Switches to event Type (0 alarm, 1 manual, 2 motion, 3 and above untitled) and starts a
     * reload when something changed. Type 4 is ignored before any state is touched. Command
     * becomes QueryCommand, and 0 means the list is rebuilt from the first page.
     */
    private void SetQueryPbList(int Command, int Type, boolean ForceSetting) {
        if (Type == 4)
            return;
        QueryCommand = Command;

        if (Type == 0)
            tvContentListTitle.setText(R.string.alarm_record);
        else if (Type == 1)
            tvContentListTitle.setText(R.string.manual);
        else if (Type == 2)
            tvContentListTitle.setText(R.string.motion_record);
        else
            tvContentListTitle.setText(R.string.empty);

        // For AI devices a change in the selected events forces a reload even when Type is
        // unchanged; an empty selection is compared as "ALL".
        boolean aiEventTypeChanged = false; //reset default
        if (o.IsSupportAI) {
            String newEventType = String.join(",", o.AIPbListSelectedEvent);

            if (o.AIPbListSelectedEvent.size() == 0)
                newEventType = "ALL";

            LOG(V, "SetQueryPbList() -> old_AI_Type = " + AI_Evet_Type + ", new_AI_Type = " + newEventType);
            if (!newEventType.equals(AI_Evet_Type)) {
                aiEventTypeChanged = true;
                AI_Evet_Type = newEventType;
            }//END if (!newEventType.equals(AI_Evet_Type))

        }//END if (o.IsSupportAI)

        // Tapping the already active button with QueryCommand 0 and no force changes nothing.
        // Otherwise controls are disabled at once and queryPBList runs on a later turn of this
        // thread's looper, after the current handler returns.
        if (EventType != Type || QueryCommand != 0 || ForceSetting || aiEventTypeChanged) {
            isPbDataLoaded = false;             //Playback data loaded
            changeStatusByPbDataLoaded();
            EventType = Type;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    queryPBList();
                }
            }, 0);
        }//END if(EventType != Type || QueryCommand != 0 ){...}
    }//END private void SetQueryPbList(int Command, int Type){...}

    /**
     * Creates one event button: 3000 is type 0, 3001 type 1, 3002 type 2, 3003 type 3. Clicks are
     * ignored while loading, and otherwise request the first page of that type. Initial
     * backgrounds are replaced by showPbListBtnEn on each query.
     */
    private void GenNewBBarButton(int BtnId) {
        //Button index
        final int PBList_ER = 3000, PBList_MR = 3001, PBList_MT = 3002, PBList_ALL = 3003;
        switch (BtnId) {
            case PBList_ER:
                btnPbER = new Button(this);
                btnPbER.setLayoutParams(LP);
                btnPbER.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (!isPbDataLoaded)                    //Playback data loaded
                            return;
                        SetQueryPbList(0, 0, false);
                    }//END public void onClick(View v) {
                });
                btnPbER.setBackgroundResource(EventType == 0 ?
                        R.drawable.device_pblist_er_e : R.drawable.device_pblist_er);
                llEventBtns.addView(btnPbER);
                break;
            case PBList_MR:
                btnPbMR = new Button(this);
                btnPbMR.setLayoutParams(LP);
                btnPbMR.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (!isPbDataLoaded)                    //Playback data loaded
                            return;
                        SetQueryPbList(0, 1, false);
                    }//END public void onClick(View v) {
                });
                btnPbMR.setBackgroundResource(R.drawable.device_pblist_mr);
                llEventBtns.addView(btnPbMR);
                break;
            case PBList_MT:
                btnPbMT = new Button(this);
                btnPbMT.setWidth(bbar_width);
                btnPbMT.setHeight(bbar_height);
                btnPbMT.setLayoutParams(LP);
                btnPbMT.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (!isPbDataLoaded)                    //Playback data loaded
                            return;
                        SetQueryPbList(0, 2, false);
                    }//END public void onClick(View v) {
                });
                btnPbMT.setBackgroundResource(R.drawable.device_pblist_mt);
                llEventBtns.addView(btnPbMT);
                break;
            case PBList_ALL:
                btnPbALL = new Button(this);
                btnPbALL.setLayoutParams(LP);
                btnPbALL.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        if (!isPbDataLoaded)       //Playback data loaded
                            return;
                        SetQueryPbList(0, 3, false);
                    }//END public void onClick(View v) {
                });
                btnPbALL.setBackgroundResource(R.drawable.device_pblist_all_e);
                llEventBtns.addView(btnPbALL);
                break;
            default:
                break;
        }//END switch (BtnId) {
    }//END private void GenNewBBarButton(int BtnId) {

    /**
     * When RefreshFlag is set, it first syncs the download resolution from
     * PlaybackStartTime.iPbDownRes: 0 gives 800x600, 1 gives 3840x2176, and the device pref is
     * saved only when the width actually changes. A negative value, or a forbidden OEM, leaves it
     * untouched; a forced first-page query follows.
     */
    protected void onResume() {
        try {
            LOG(V, "onResume() RefreshFlag=" + RefreshFlag + ", strStartTime = " + strStartTime);
            if (RefreshFlag) {
                RefreshFlag = false;

                if (PlaybackStartTime.iPbDownRes >= 0) {
                    if (!isForbidden8MHQ) {
                        LOG(E , "reloadStartTime o.PbDownResWidth=" + o.PbDownResWidth);
                        if (PlaybackStartTime.iPbDownRes == 0 && o.PbDownResWidth != 800) {
                            o.PbDownResWidth = 800;
                            o.PbDownResHeight = 600;
                            PelmetraLib.SetDeviceExtraDataPref(mContext, 1, o);
                            LOG(E , "00000 >>>>> o.PbDownResWidth=" + o.PbDownResWidth);
                        } else if (PlaybackStartTime.iPbDownRes == 1 && o.PbDownResWidth != 3840) {
                            o.PbDownResWidth = 3840;
                            o.PbDownResHeight = 2176;
                            PelmetraLib.SetDeviceExtraDataPref(mContext, 1, o);
                            LOG(E , ">>>>> >>>>> o.PbDownResWidth=" + o.PbDownResWidth);
                        }//END if (PlaybackStartTime.iPbDownRes == 0 && o.PbDownResWidth != 800) {
                    }//END if (!isForbidden8MHQ) {
                }//END if (PlaybackStartTime.iPbDownRes >= 0) {
                SetQueryPbList(0, EventType, true);
            } else if (!isLiveOONATTConnected) {
                //如果NATT尚未連線，則再連一次
                SetQueryPbList(0, EventType, true);
                isLiveOONATTConnected = true;
            }//END if (RefreshFlag) {
        } catch (Exception e) {
            PelmetraLib.ELog(this , "onResume()", e);
        }//END try...Catch()

        // Lets a row open a playback screen again after returning from one.
        touchPlayFlag = true;

        if (android.os.Build.VERSION.SDK_INT >= 25)
            mHomeWatcher.startWatch();

        // Another screen can ask this list to close on return; the flag is cleared after finish so
        // it fires only once.
        if (closePBListFlag) {
            //這裡暫時只用來由PlaybackCalendary傳回來
            finish();
            closePBListFlag = false;
        }

        super.onResume();
    }//END protected void onResume(){

    /**
     * Stops the home-key watcher started in onResume, on the same SDK condition.
     */
    protected void onPause() {
        if (android.os.Build.VERSION.SDK_INT >= 25)
            mHomeWatcher.stopWatch();

        super.onPause();
    }//END protected void onPause() {

    /**
     * Gives the button for the current EventType its selected artwork and the others their normal
     * artwork; buttons not created stay null and are skipped.
     */
    private void showPbListBtnEn() {
        //改為預設圖示
        if (btnPbALL != null)
            btnPbALL.setBackgroundResource(EventType == 3 ? R.drawable.device_pblist_all_e : R.drawable.device_pblist_all);
        if (btnPbER != null)
            btnPbER.setBackgroundResource(EventType == 0 ? R.drawable.device_pblist_er_e : R.drawable.device_pblist_er);
        if (btnPbMR != null)
            btnPbMR.setBackgroundResource(EventType == 1 ? R.drawable.device_pblist_mr_e : R.drawable.device_pblist_mr);
        if (btnPbMT != null)
            btnPbMT.setBackgroundResource(EventType == 2 ? R.drawable.device_pblist_mt_e : R.drawable.device_pblist_mt);
    }//END private void showPbListBtnEn() {

    /**
     * Starts the request for QueryCommand. For the first page it resets the paging state and
     * rebuilds the list as divider plus loading row; ivDivider is re-added here after
     * removeAllViews has detached it.
     */
    private void queryPBList() {
        showPbListBtnEn();
        ivStartTime.setVisibility(View.VISIBLE);
        if (o.VideoChNum > 1) {
            ivChFilter.setVisibility(View.VISIBLE);
        }//END if(o.VideoChNum>1){...}
        LOG(V, "queryPBList() QueryCommand=" + QueryCommand);
        if (QueryCommand == 0) {
            AllCount = 0;
            AllLoadedFlag = false;
            tmpEditSelectedIndex = -1;
            LoadingFlag = true;
            llContentList.removeAllViews(); //清除所有清單資料
            llContentList.addView(ivDivider, D_DIVIDER);
            llContentList.addView(llRefresh, Z_ITEM);
        }//END if(QueryCommand==0){...}

        // NATT-login cloud or QR devices close the socket for their uuid and reconnect through
        // waitNattCloseHandler 200 ms later. All other devices query over HTTP directly.
        if (o.IsCloud || o.IsQRCode) {
            //觀看Cloud或QRCode設備的即時影像
            if (o.LoginMethod == 3) {
                //NATT login: close the old NATT socket before reconnecting
                LOG(V, "go natt task...");
                mNATT.closeNATSocketForHostName(o.co.uuid);
                waitNattCloseHandler.sendEmptyMessageDelayed(0, 200);
            } else {
                //LoginMethod為HTTP(含HTTP/HTTPS)或RTSP
                LOG(V, "go playback task...");
                playbackTask = new PlaybackTask();
                PelmetraLib.executeAsyncTask(playbackTask, 0);
            }//END if(o.LoginMethod==3){ ... } else {
        } else {
            //一般網路IP設備
            LOG(V, "go playback task...");
            playbackTask = new PlaybackTask();
            PelmetraLib.executeAsyncTask(playbackTask, 0);
        }//END if(o.IsCloud){ ... } else {

    }//END private void queryPBList(){

    /**
     * Requests one page of the event list over HTTP and hands the body to AppendItemToList on the
     * main thread. It reads the activity fields while running, so they must stay consistent until
     * onPostExecute.
     */
    private class PlaybackTask extends AsyncTask<Integer, Integer, String> {
        private String Url, GetResult;

        @Override
        protected String doInBackground(Integer... params) {
            GetResult = null;                //reset
            try {
                // The CGI path segment depends on the login's supervisor flag.
                String usertype = o.SuperFlag ? "supervisor" : "power";
                Url = "http://" + o.URI + "/cgi-bin/" + usertype + "/NetworkBk.cgi"
                        + "?action=query&type=search_list&list_mode=calendar&hdd_num=255&list_num=" + ItemsPerPage;

                // command comes from QueryCmdArr[QueryCommand]; list_type is the AI event string
                // for AI devices and EventTypeArr[EventType] otherwise.
                Url += "&command=" + QueryCmdArr[QueryCommand];

                if (o.IsSupportAI)
                    Url += "&list_type=" + AI_Evet_Type;
                else
                    Url += "&list_type=" + EventTypeArr[EventType];

                // Slashes, colons and spaces in the start time become %20, e.g. "A/B C:D" is sent
                // as "A%20B%20C%20D".
                if (strStartTime != null && !strStartTime.equals(""))
                    Url += "&start_time=" + strStartTime.replace("/", "%20").replace(":", "%20").replace(" ", "%20");
                if (QueryCommand != 0) {
                    Url += "&id=" + EventId;
                }

                // Checked channels are sent as 1-based numbers, each followed by %20; e.g. CH1 and
                // CH3 give "1%203%20". No channel parameter is sent when none is checked.
                if (o.VideoChNum > 1) {
                    String mChLists = "";
                    for (int i = 0; i < ChannelChecked.length; i++) {
                        if (ChannelChecked[i])
                            mChLists = mChLists + (i + 1) + "%20";
                    }//END for (int i = 0; i < ChannelChecked.length; i++) {
                    if (!mChLists.equals(""))
                        Url += "&channel=" + mChLists;
                }//END if(o.VideoChNum>1) {

                LOG("PlaybackTask uri=" + Url);
                // Any exception leaves a null result, which onPostExecute reports as an error.
                GetResult = PelmetraLib.GetHttpResponse(Url, o.LoginAuth, o);
            } catch (Exception e) {
                GetResult = null;
            }
            return GetResult;
        }

        /**
         * Re-enables the controls first, then handles the outcome. On a timeout or failure a
         * first-page request clears the list, while a later page only clears LoadingFlag so
         * scrolling can retry. On success the body becomes strResult and is appended.
         */
        protected void onPostExecute(String result) {
            try {
                String tmpResult = result;
                LOG(I, "PlaybackTask tmpResult=" + tmpResult);

                isPbDataLoaded = true;             //Playback data loaded
                changeStatusByPbDataLoaded();

                // A 408 in PelmetraLib.iResponseStatusCode is reported as a timeout and takes
                // precedence over any body.
                if (PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    //Response code: 408 Request time out
                    PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.timeout);
                    if (QueryCommand == 0)
                        llContentList.removeAllViews();
                    else
                        LoadingFlag = false;
                } else if (tmpResult == null || PelmetraLib.isErrNoToast(tmpResult)) {
                    //Failed,
                    PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.errIPAdd);
                    if (QueryCommand == 0)
                        llContentList.removeAllViews();
                    else
                        LoadingFlag = false;
                } else {
                    //Success
                    strResult = tmpResult;
                    AppendItemToList();
                }//END if(tmpResult==null){
            } catch (Exception e) {
                LOG(E, "PlaybackTask e=" + e.toString());
                e.printStackTrace();
            }
        }//END protected void onPostExecute(String result){
    }//END private class PlaybackTask extends AsyncTask<Integer, Integer, String>{

    /* After the old NATT socket is closed, pick the connect type and reconnect */
    Handler waitNattCloseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The last connection type saved for this device picks the next NATT attempt; an empty
            // pref gives -1, which falls back to type 3 (NATT Connect All). NattConnectTask then
            // runs off the main thread.
            String natt_connect_type_pref = PelmetraLib.getHostnameConnectTypeFromPref(mContext, o.uniqueId);
            int connect_type = (natt_connect_type_pref.isEmpty()) ? -1 : Integer.parseInt(natt_connect_type_pref);
            if (connect_type > -1)
                o.NATT_TRY_CONNECTION_TYPE = connect_type;
            else
                o.NATT_TRY_CONNECTION_TYPE = 3;

            LOG(W, "TryNattThread -> NATT_TRY_CONNECTION_TYPE = "
                    + o.NATT_TRY_CONNECTION_TYPE + ", getNetworkName() = " + PelmetraLib.getNetworkName(mContext)
                    + ", natt_connect_type_pref = " + connect_type);

            nattConnectTask = new NattConnectTask();
            PelmetraLib.executeAsyncTask(nattConnectTask, 0);
        }
    };//END Handler waitNattCloseHandler = new Handler(){...

    //非同步取得"播放紀錄"設定相關功能的能力(HTTP Hybrid(有線+無線))
    private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Asks the device for the capability of every channel; any exception yields null.
         */
        @Override
        protected String doInBackground(Integer... params) {
            try {
                String Url = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="
                        + PelmetraLib.GetChannelSpaceStr(o.VideoChNum);

                return PelmetraLib.GetHttpResponseQuick(Url, o.LoginAuth, o);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * For hybrid devices each channel whose SourceType is "IP" is marked in o.IsNvrCh.
         * IsHybridGotCapability is set even after a failed request, so onCreate does not start
         * this task again.
         */
        protected void onPostExecute(String result) {
            String vt;
            if (result != null) {
                if (o.IsHybrid) {
                    o.IsNvrCh = new boolean[o.VideoChNum];
                    for (int i = 0; i < o.VideoChNum; i++) {
                        vt = PelmetraLib.getCgiVal(result, "Capability.Video.SourceType.CH" + (i + 1) + "=");
                        o.IsNvrCh[i] = vt.equals("IP");
                    }
                }//END if(o.IsHybrid){
            }//END if(result!=null){
            o.IsHybridGotCapability = true;
        }//protected void onPostExecute(String result){
    }//END private class CapabilityTask extends AsyncTask<Integer, Integer, String>{

    private NattConnectTask nattConnectTask;
    /**
     * Runs NattLiveConnect in the background; only a 0 return becomes "OK", and anything else,
     * including an exception, becomes null.
     */
    private class NattConnectTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            try {
                LOG(I, "NattConnectTask NattLiveConnect()...");
                if (NattLiveConnect() == 0)
                    return "OK";
            } catch (Exception e) {
                PelmetraLib.ELog(getApplication(), "NattConnectTask doInBackground()", e);
            }

            return null;
        }//END protected String doInBackground(Integer... params) {

        /**
         * On success o is pointed at the local forwarded port that mNATT reports for the uuid,
         * NATT login is recorded, and the list query runs through that tunnel. On failure the list
         * is cleared and the controls are re-enabled.
         */
        protected void onPostExecute(String result) {
            if (result != null) {
                String ss = mNATT.getVirtualServerPortForHostName(o.co.uuid) + "";
                o.URI = "127.0.0.1:" + ss;
                o.IP = "127.0.0.1";
                o.Port = ss;

                o.NATT_EN = true;
                o.LoginMethod = 3;
                LOG(W, "NATT ok then Re-login to => " + o.URI);

                playbackTask = new PlaybackTask();
                PelmetraLib.executeAsyncTask(playbackTask, 0);
            } else {
                //Failed, NATT connect failed.
                PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.disConn);
                llContentList.removeAllViews();
                isPbDataLoaded = true;             //Playback data loaded
                changeStatusByPbDataLoaded();
            }//END if (result != null) {
        }//END protected void onPostExecute(String result) {
    }//END private class NattConnectTask extends AsyncTask<Integer, Integer, String>{...

    /**
     * Blocking NATT connect for o.co.uuid, run on NattConnectTask's worker thread. It returns 0 on
     * success, -5, -6 or -11 for errNo 15, 51 or 17, and -999 for other errors or a missing push
     * token. A non-numeric o.co.Port throws to the caller.
     */
    private int NattLiveConnect() {
        int nRet = -999;

        String tokenId = PelmetraLib.GetPushTokenId(mContext);
        if (tokenId == null) {
            LOG(E, "NattLiveConnect() TokenID is null.");
            return -999;
        }//END if (tokenId == null) {
        int dwServerPort = Integer.parseInt(o.co.Port);

        int iTryMode = o.NATT_TRY_CONNECTION_TYPE;   //要嘗試的連線方式
        String szServer = o.co.natt_server;         //NATT(Hybrid/P2P)連線用的Server IP

        boolean serverChange = false;
        LOG(W, "call HostNameConnect()...");
        NattResult nattResult = mNATT.hostNameConnectEx(o.co.uuid, dwServerPort, tokenId, iTryMode,
                szServer, 0, "", "", o.IsQRCode);

        // On success a different server IP reported by the connect replaces o.co.natt_server and
        // marks serverChange; the next try type becomes 2 when nLastConnectedType is 48 and 1
        // otherwise.
        if (nattResult.result == 1) {
            LOG("HostNameConnect ok! connect type: " + nattResult.nLastConnectedType
                    + " Port: " + nattResult.nConnectedPort);

            if (nattResult.szConnServerIP != null && !nattResult.szConnServerIP.equals("")) {
                if (!nattResult.szConnServerIP.equals(o.co.natt_server)) {
                    o.co.natt_server = nattResult.szConnServerIP;
                    serverChange = true;
                }
            }

            //0x30 -> connect type 2, otherwise 1
            if (nattResult.nLastConnectedType == 48)
                o.NATT_TRY_CONNECTION_TYPE = 2;
            else
                o.NATT_TRY_CONNECTION_TYPE = 1;

            LOG("GetVirtualServerPortForHostName() get port: " + nattResult.nConnectedPort + " for hostmane: " + o.co.uuid);
            nRet = 0;
        } else {
            LOG(W, "NATT HostNameConnect() failed! err:(" + nattResult.errNo + ") " + mNATT.errString);
            if (nattResult.errNo == 15)
                nRet = -5;
            else if (nattResult.errNo == 51)
                nRet = -6;
            else if (nattResult.errNo == 17)
                nRet = -11;

            //updateFunctionVersion fail -> sync server ip as new
            DeviceList.syncDeviceServerIPTask(o);

            // After any failure the next attempt tries every connection type, and the device's
            // server IP sync is started.
            o.NATT_TRY_CONNECTION_TYPE = 3;        //NATT Connect All
        }//END if(nattResult.result == 1){

        //use "hostname, connect type" to keep pref
        Message msg = new Message();
        msg.what = serverChange ? 1 : 0;
        msg.obj = PelmetraLib.getLiveOO_clone(o);
        updateConnectedTypePrefHandler.sendMessage(msg);

        return nRet;
    }//END public int NattLiveConnect(){...}

    //use "hostname, connect type" to keep pref
    Handler updateConnectedTypePrefHandler = new Handler(Looper.getMainLooper()) {
        // Persists NATT results for the device, on the main looper. what==1 saves the changed
        // server IP (cloud pref slot 1, or device pref slot 8 for QR). The try type is then stored
        // per uniqueId and network: type 3 deletes the entry, other types add it, and
        // waitNattCloseHandler reads it on the next connect.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            LiveOO o = (LiveOO) msg.obj;
            if (what == 1) {
                if (o.IsCloud)
                    PelmetraLib.SetCloudExtraDataPref(mContext, 1, o.co);
                else if (o.IsQRCode)
                    PelmetraLib.SetDeviceExtraDataPref(mContext, 8, o);
            }//END if (what == 1)

            JSONObject newPref = new JSONObject();
            int natt_type = o.NATT_TRY_CONNECTION_TYPE;
            try {
                if (natt_type == 3) {       //TRY ALL
                    newPref.put("action", "Del");
                    newPref.put("networkname", PelmetraLib.getNetworkName(mContext));
                } else {
                    newPref.put("action", "Add");
                    newPref.put("networkname", PelmetraLib.getNetworkName(mContext));
                    newPref.put("connecttype", o.NATT_TRY_CONNECTION_TYPE);
                }
            } catch (JSONException jE) {
            }
            PelmetraLib.updateHostnameConnectTypePref(mContext, o.uniqueId, newPref);
        }//END  public void handleMessage(Message msg) {
    };//END Handler updateConnectedTypePrefHandler = new Handler(){...}

    /**
     * Hands the current start time and device to PlaybackStartTime through its static fields; its
     * resolution choice comes back through PlaybackStartTime.iPbDownRes, read in onResume.
     */
    private void showStartTime() {
        PlaybackStartTime.StartTime = strStartTime;
        PlaybackStartTime.o = o;
        startActivity(new Intent(this, PlaybackStartTime.class));
    }

    /**
     * Opens ChannelSelectDialog 100 ms after showing the loading dialog, which its dismiss
     * listener closes. Names come from ChannelTitle[1..N], falling back to "CHn"; e.g. four
     * channels with CH2 unchecked give ChSelected [1,0,3,4].
     */
    private void showChPreviewDialog() {
        showLoadingDialog(true);

        ChNums = new int[o.VideoChNum];
        for (int i = 0, j = 1; i < o.VideoChNum; i++, j++)
            ChNums[i] = j;

        ChNames = new String[o.VideoChNum];
        for (int i = 0, j = 1; i < o.VideoChNum; i++, j++) {
            if (o.ChannelTitle[j] != null && !o.ChannelTitle[j].isEmpty())
                ChNames[i] = o.ChannelTitle[j];
            else
                ChNames[i] = "CH" + (j);
        }//END for (int i = 0, j = 1; i < o.VideoChNum; i++, j++)

        ChSelected = new int[o.VideoChNum];
        for (int i = 0, j = 1; i < o.VideoChNum; i++, j++)
            ChSelected[i] = ChannelChecked[i] ? j : 0;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ChannelSelectDialog dialog = new ChannelSelectDialog(
                        PlaybackList.this
                        , R.style.ChannelSelectDialogAlert
                        , o
                        , ChNums, ChNames, ChSelected, "calendar"
                );

                dialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
                    @Override
                    public void cbGetChannelSelect(int[] selChArr) {
                        /* selChArr 最小索引值為 1 */
                        if (selChArr != null && selChArr.length > 0 ) {
                            Arrays.fill(ChannelChecked, false);

                            for (int i = 0; i < selChArr.length; i++)
                                ChannelChecked[selChArr[i] - 1] = true;

                            SetQueryPbList(0, EventType, true);
                        }//END if (selChArr != null && selChArr.length > 0 )
                    }
                });

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        showLoadingDialog(false);
                    }//END public void onDismiss
                });

                dialog.show();
            }//END public void run() {
        }, 100);
    }//END private void showChPreviewDialog() {

    /**
     * 更新通道預覽
     */
    private SnapTask snaptask;
    /**
     * Fills a channel grid in dialogView for up to 36 channels: it sets titles and shows check
     * marks for filtered channels. It also schedules snapshot requests i*2000 ms apart, e.g.
     * channel 3 after 6000 ms, each carrying its image id and the current sKey.
     */
    private void updateSelChView() {
        Message msg;
        int tmpChNum = o.VideoChNum;

        for (int i = 1; i <= tmpChNum; i++) {
            int Id, imgId = 0;  //圖片ID
            switch (i) {
                case 1:
                    Id = R.id.tvDev01;
                    imgId = R.id.ivDev01;
                    break;
                case 2:
                    Id = R.id.tvDev02;
                    imgId = R.id.ivDev02;
                    break;
                case 3:
                    Id = R.id.tvDev03;
                    imgId = R.id.ivDev03;
                    break;
                case 4:
                    Id = R.id.tvDev04;
                    imgId = R.id.ivDev04;
                    break;
                case 5:
                    Id = R.id.tvDev05;
                    imgId = R.id.ivDev05;
                    break;
                case 6:
                    Id = R.id.tvDev06;
                    imgId = R.id.ivDev06;
                    break;
                case 7:
                    Id = R.id.tvDev07;
                    imgId = R.id.ivDev07;
                    break;
                case 8:
                    Id = R.id.tvDev08;
                    imgId = R.id.ivDev08;
                    break;
                case 9:
                    Id = R.id.tvDev09;
                    imgId = R.id.ivDev09;
                    break;
                case 10:
                    Id = R.id.tvDev10;
                    imgId = R.id.ivDev10;
                    break;
                case 11:
                    Id = R.id.tvDev11;
                    imgId = R.id.ivDev11;
                    break;
                case 12:
                    Id = R.id.tvDev12;
                    imgId = R.id.ivDev12;
                    break;
                case 13:
                    Id = R.id.tvDev13;
                    imgId = R.id.ivDev13;
                    break;
                case 14:
                    Id = R.id.tvDev14;
                    imgId = R.id.ivDev14;
                    break;
                case 15:
                    Id = R.id.tvDev15;
                    imgId = R.id.ivDev15;
                    break;
                case 16:
                    Id = R.id.tvDev16;
                    imgId = R.id.ivDev16;
                    break;
                case 17:
                    Id = R.id.tvDev17;
                    imgId = R.id.ivDev17;
                    break;
                case 18:
                    Id = R.id.tvDev18;
                    imgId = R.id.ivDev18;
                    break;
                case 19:
                    Id = R.id.tvDev19;
                    imgId = R.id.ivDev19;
                    break;
                case 20:
                    Id = R.id.tvDev20;
                    imgId = R.id.ivDev20;
                    break;
                case 21:
                    Id = R.id.tvDev21;
                    imgId = R.id.ivDev21;
                    break;
                case 22:
                    Id = R.id.tvDev22;
                    imgId = R.id.ivDev22;
                    break;
                case 23:
                    Id = R.id.tvDev23;
                    imgId = R.id.ivDev23;
                    break;
                case 24:
                    Id = R.id.tvDev24;
                    imgId = R.id.ivDev24;
                    break;
                case 25:
                    Id = R.id.tvDev25;
                    imgId = R.id.ivDev25;
                    break;
                case 26:
                    Id = R.id.tvDev26;
                    imgId = R.id.ivDev26;
                    break;
                case 27:
                    Id = R.id.tvDev27;
                    imgId = R.id.ivDev27;
                    break;
                case 28:
                    Id = R.id.tvDev28;
                    imgId = R.id.ivDev28;
                    break;
                case 29:
                    Id = R.id.tvDev29;
                    imgId = R.id.ivDev29;
                    break;
                case 30:
                    Id = R.id.tvDev30;
                    imgId = R.id.ivDev30;
                    break;
                case 31:
                    Id = R.id.tvDev31;
                    imgId = R.id.ivDev31;
                    break;
                case 32:
                    Id = R.id.tvDev32;
                    imgId = R.id.ivDev32;
                    break;
                case 33:
                    Id = R.id.tvDev33;
                    imgId = R.id.ivDev33;
                    break;
                case 34:
                    Id = R.id.tvDev34;
                    imgId = R.id.ivDev34;
                    break;
                case 35:
                    Id = R.id.tvDev35;
                    imgId = R.id.ivDev35;
                    break;
                case 36:
                    Id = R.id.tvDev36;
                    imgId = R.id.ivDev36;
                    break;
                default:
                    Id = 0; //Default values
                    break;
            }//END switch (i) {
            TextView tv = dialogView.findViewById(Id);
            if (tv != null) {
                tv.setText(PelmetraLib.GetChTitle(o, true, i));
                msg = new Message();
                msg.what = i;
                msg.arg1 = imgId;
                msg.arg2 = sKey;
                SnapshotHandler.sendMessageDelayed(msg, i * 2000);
            }//END if(tv!=null){

            //Resume 實況通道 選取圖示
            if (ChannelChecked[i - 1])
                showPreviewCheck(i, View.VISIBLE);
        }//END for(int i=1;i<=tmpChNum;i++){

        //設置顯示行數
        LinearLayout llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow2);
        // The grid has two cells per row, so row k is shown when more than 2(k-1) channels exist;
        // e.g. 5 channels show rows 1 to 3.
        llTmp.setVisibility(tmpChNum > 2 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow3);
        llTmp.setVisibility(tmpChNum > 4 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow4);
        llTmp.setVisibility(tmpChNum > 6 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow5);
        llTmp.setVisibility(tmpChNum > 8 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow6);
        llTmp.setVisibility(tmpChNum > 10 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow7);
        llTmp.setVisibility(tmpChNum > 12 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow8);
        llTmp.setVisibility(tmpChNum > 14 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow9);
        llTmp.setVisibility(tmpChNum > 16 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow10);
        llTmp.setVisibility(tmpChNum > 18 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow11);
        llTmp.setVisibility(tmpChNum > 20 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow12);
        llTmp.setVisibility(tmpChNum > 22 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow13);
        llTmp.setVisibility(tmpChNum > 24 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow14);
        llTmp.setVisibility(tmpChNum > 26 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow15);
        llTmp.setVisibility(tmpChNum > 28 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow16);
        llTmp.setVisibility(tmpChNum > 30 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow17);
        llTmp.setVisibility(tmpChNum > 32 ? View.VISIBLE : View.GONE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llRow18);
        llTmp.setVisibility(tmpChNum > 34 ? View.VISIBLE : View.GONE);

        /* Unused cells in a row are hidden but keep their space */
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev02);
        // With an odd count the second cell of the last row stays INVISIBLE, e.g. llDev06 for 5
        // channels, so the first cell keeps its width.
        llTmp.setVisibility(tmpChNum > 1 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev04);
        llTmp.setVisibility(tmpChNum > 3 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev06);
        llTmp.setVisibility(tmpChNum > 5 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev08);
        llTmp.setVisibility(tmpChNum > 7 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev10);
        llTmp.setVisibility(tmpChNum > 9 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev12);
        llTmp.setVisibility(tmpChNum > 11 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev14);
        llTmp.setVisibility(tmpChNum > 13 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev16);
        llTmp.setVisibility(tmpChNum > 15 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev18);
        llTmp.setVisibility(tmpChNum > 17 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev20);
        llTmp.setVisibility(tmpChNum > 19 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev22);
        llTmp.setVisibility(tmpChNum > 21 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev24);
        llTmp.setVisibility(tmpChNum > 23 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev26);
        llTmp.setVisibility(tmpChNum > 25 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev28);
        llTmp.setVisibility(tmpChNum > 27 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev30);
        llTmp.setVisibility(tmpChNum > 29 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev32);
        llTmp.setVisibility(tmpChNum > 31 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev34);
        llTmp.setVisibility(tmpChNum > 33 ? View.VISIBLE : View.INVISIBLE);
        llTmp = (LinearLayout) dialogView.findViewById(R.id.llDev36);
        llTmp.setVisibility(tmpChNum > 35 ? View.VISIBLE : View.INVISIBLE);

    }//END private void updateSelChView() {

    /**
     * Starts a SnapTask with the image view id, the snapshot URL suffix for channel ch, and the
     * key, all passed as strings.
     */
    private void getSnapshot(int ch, int iv, int key) {
        try {
            String mUrl = PelmetraLib.getSnapshotParam(o, ch);

            snaptask = new SnapTask();
            PelmetraLib.executeAsyncTask(snaptask, "" + iv, mUrl, "" + key);
        } catch (Exception e) {
            PelmetraLib.ELog(this , "getSnapshot(" + ch + ")", e);
        }//END try...Catch()
    }//END public void getSnapshot(int ch, int iv){

    /**
     * Fetches one JPEG snapshot. params[0] is the target ImageView id, params[1] is appended after
     * media=JPEG, and params[2] is the generation key.
     */
    private class SnapTask extends AsyncTask<String, Integer, byte[]> {
        int iv = 0, key = 0;

        @Override
        protected byte[] doInBackground(String... params) {
            try {
                iv = Integer.parseInt(params[0], 10);
                String Url = "http://" + o.URI + "/cgi-bin/guest/Video.cgi?media=JPEG" + params[1];
                key = Integer.parseInt(params[2], 10);
                return PelmetraLib.GetHttpBitmap(Url, o.LoginAuth);
            } catch (Exception e) {
                return null;
            }
        }

        protected void onPostExecute(byte[] result) {
            try {
                // Results whose key no longer equals sKey are dropped. A body containing "ERROR:",
                // or a null body, is shown as the placeholder image.
                if (key == sKey) {
                    Bitmap bmp;
                    bmp = (result != null && PelmetraLib.ByteToString(result).indexOf("ERROR:") == -1)
                            ? BitmapFactory.decodeByteArray(result, 0, result.length) : null;
                    showPreview(iv, bmp);
                }//END if(key==sKey){
            } catch (Exception e) {
                LOG(E, "e=" + e.toString());
                e.printStackTrace();
            }
        }//END protected void onPostExecute(byte[] result){
    }//END private class SnapTask extends AsyncTask<String, Integer, byte[]>{

    /**
     * Delayed snapshot trigger: msg.what is the channel, arg1 the image view id, arg2 the key. It
     * fetches only while selDeviceDialog is showing and the key is still current.
     */
    private Handler SnapshotHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int mKey = msg.arg2;
            if ((selDeviceDialog.isShowing()) && (mKey == sKey)) {
                int ch = msg.what;
                int iv = msg.arg1;
                getSnapshot(ch, iv, mKey);
            }
            super.handleMessage(msg);
        }//END public void handleMessage(Message msg){
    };

    /**
     * Shows the snapshot stretched to fit, or the pictures_no placeholder for null, only while the
     * dialog is showing.
     */
    private void showPreview(int iv, Bitmap bmp) {
        try {
            ImageView tmp = (ImageView) dialogView.findViewById(iv);
            if (tmp != null && selDeviceDialog.isShowing()) {
                if (bmp == null)
                    tmp.setImageResource(R.drawable.pictures_no);
                else
                    tmp.setImageBitmap(bmp);
                tmp.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }//END try...catch
    }//END private void showPreview(int iv, Bitmap bmp){

    //for此介面之點閱事件
    public void clickImage(View src) {
        int chN = getChByDevImage(src);
        //將預覽選取狀態做切換
        tmpChannelChecked[chN - 1] = !tmpChannelChecked[chN - 1];

        showPreviewCheck(chN, tmpChannelChecked[chN - 1] ? View.VISIBLE : View.GONE);
    }//END private void clickImage(View src){

    /**
     * Maps the grid image ids 01..36 to channel numbers; any other id counts as channel 1.
     */
    private int getChByDevImage(View imgExe) {
        int chN = 1;
        switch (imgExe.getId()) {
            case R.id.ivDev01:
                chN = 1;
                break;
            case R.id.ivDev02:
                chN = 2;
                break;
            case R.id.ivDev03:
                chN = 3;
                break;
            case R.id.ivDev04:
                chN = 4;
                break;
            case R.id.ivDev05:
                chN = 5;
                break;
            case R.id.ivDev06:
                chN = 6;
                break;
            case R.id.ivDev07:
                chN = 7;
                break;
            case R.id.ivDev08:
                chN = 8;
                break;
            case R.id.ivDev09:
                chN = 9;
                break;
            case R.id.ivDev10:
                chN = 10;
                break;
            case R.id.ivDev11:
                chN = 11;
                break;
            case R.id.ivDev12:
                chN = 12;
                break;
            case R.id.ivDev13:
                chN = 13;
                break;
            case R.id.ivDev14:
                chN = 14;
                break;
            case R.id.ivDev15:
                chN = 15;
                break;
            case R.id.ivDev16:
                chN = 16;
                break;
            case R.id.ivDev17:
                chN = 17;
                break;
            case R.id.ivDev18:
                chN = 18;
                break;
            case R.id.ivDev19:
                chN = 19;
                break;
            case R.id.ivDev20:
                chN = 20;
                break;
            case R.id.ivDev21:
                chN = 21;
                break;
            case R.id.ivDev22:
                chN = 22;
                break;
            case R.id.ivDev23:
                chN = 23;
                break;
            case R.id.ivDev24:
                chN = 24;
                break;
            case R.id.ivDev25:
                chN = 25;
                break;
            case R.id.ivDev26:
                chN = 26;
                break;
            case R.id.ivDev27:
                chN = 27;
                break;
            case R.id.ivDev28:
                chN = 28;
                break;
            case R.id.ivDev29:
                chN = 29;
                break;
            case R.id.ivDev30:
                chN = 30;
                break;
            case R.id.ivDev31:
                chN = 31;
                break;
            case R.id.ivDev32:
                chN = 32;
                break;
            case R.id.ivDev33:
                chN = 33;
                break;
            case R.id.ivDev34:
                chN = 34;
                break;
            case R.id.ivDev35:
                chN = 35;
                break;
            case R.id.ivDev36:
                chN = 36;
                break;
        }//END switch (imgExe.getId()) {
        return chN;
    }

    //is_selected:View.VISIBLE or View.GONE
    private void showPreviewCheck(int Cur_Channel, int is_selected) {
        int checkView = 0, bgView = 0;
        switch (Cur_Channel) {
            case 1:
                checkView = R.id.ivDev01Check;
                bgView = R.id.ivDev01Mask;
                break;
            case 2:
                checkView = R.id.ivDev02Check;
                bgView = R.id.ivDev02Mask;
                break;
            case 3:
                checkView = R.id.ivDev03Check;
                bgView = R.id.ivDev03Mask;
                break;
            case 4:
                checkView = R.id.ivDev04Check;
                bgView = R.id.ivDev04Mask;
                break;
            case 5:
                checkView = R.id.ivDev05Check;
                bgView = R.id.ivDev05Mask;
                break;
            case 6:
                checkView = R.id.ivDev06Check;
                bgView = R.id.ivDev06Mask;
                break;
            case 7:
                checkView = R.id.ivDev07Check;
                bgView = R.id.ivDev07Mask;
                break;
            case 8:
                checkView = R.id.ivDev08Check;
                bgView = R.id.ivDev08Mask;
                break;
            case 9:
                checkView = R.id.ivDev09Check;
                bgView = R.id.ivDev09Mask;
                break;
            case 10:
                checkView = R.id.ivDev10Check;
                bgView = R.id.ivDev10Mask;
                break;
            case 11:
                checkView = R.id.ivDev11Check;
                bgView = R.id.ivDev11Mask;
                break;
            case 12:
                checkView = R.id.ivDev12Check;
                bgView = R.id.ivDev12Mask;
                break;
            case 13:
                checkView = R.id.ivDev13Check;
                bgView = R.id.ivDev13Mask;
                break;
            case 14:
                checkView = R.id.ivDev14Check;
                bgView = R.id.ivDev14Mask;
                break;
            case 15:
                checkView = R.id.ivDev15Check;
                bgView = R.id.ivDev15Mask;
                break;
            case 16:
                checkView = R.id.ivDev16Check;
                bgView = R.id.ivDev16Mask;
                break;
            case 17:
                checkView = R.id.ivDev17Check;
                bgView = R.id.ivDev17Mask;
                break;
            case 18:
                checkView = R.id.ivDev18Check;
                bgView = R.id.ivDev18Mask;
                break;
            case 19:
                checkView = R.id.ivDev19Check;
                bgView = R.id.ivDev19Mask;
                break;
            case 20:
                checkView = R.id.ivDev20Check;
                bgView = R.id.ivDev20Mask;
                break;
            case 21:
                checkView = R.id.ivDev21Check;
                bgView = R.id.ivDev21Mask;
                break;
            case 22:
                checkView = R.id.ivDev22Check;
                bgView = R.id.ivDev22Mask;
                break;
            case 23:
                checkView = R.id.ivDev23Check;
                bgView = R.id.ivDev23Mask;
                break;
            case 24:
                checkView = R.id.ivDev24Check;
                bgView = R.id.ivDev24Mask;
                break;
            case 25:
                checkView = R.id.ivDev25Check;
                bgView = R.id.ivDev25Mask;
                break;
            case 26:
                checkView = R.id.ivDev26Check;
                bgView = R.id.ivDev26Mask;
                break;
            case 27:
                checkView = R.id.ivDev27Check;
                bgView = R.id.ivDev27Mask;
                break;
            case 28:
                checkView = R.id.ivDev28Check;
                bgView = R.id.ivDev28Mask;
                break;
            case 29:
                checkView = R.id.ivDev29Check;
                bgView = R.id.ivDev29Mask;
                break;
            case 30:
                checkView = R.id.ivDev30Check;
                bgView = R.id.ivDev30Mask;
                break;
            case 31:
                checkView = R.id.ivDev31Check;
                bgView = R.id.ivDev31Mask;
                break;
            case 32:
                checkView = R.id.ivDev32Check;
                bgView = R.id.ivDev32Mask;
                break;
            case 33:
                checkView = R.id.ivDev33Check;
                bgView = R.id.ivDev33Mask;
                break;
            case 34:
                checkView = R.id.ivDev34Check;
                bgView = R.id.ivDev34Mask;
                break;
            case 35:
                checkView = R.id.ivDev35Check;
                bgView = R.id.ivDev35Mask;
                break;
            case 36:
                checkView = R.id.ivDev36Check;
                bgView = R.id.ivDev36Mask;
                break;
            default:
                //Default values
                break;
        }//END switch (Cur_Channel) {
        ImageView tvCheck = (ImageView) dialogView.findViewById(checkView);
        if (tvCheck != null)
            tvCheck.setVisibility(is_selected);

        ImageView tvL = (ImageView) dialogView.findViewById(bgView);
        if (tvL != null)
            tvL.setVisibility(is_selected);
    }//END private void showPreviewCheck(int Cur_Channel, int is_selected) {

    /**
     * Multi-choice channel filter editing tmpChannelChecked. With firstTime the applied filter is
     * copied in first; later calls reopen with the working state. Cancel discards without touching
     * ChannelChecked.
     */
    private void dialogMultiSelectChFilter(boolean firstTime) {
        try {
            String items[] = new String[o.VideoChNum];
            for (int i = 0; i < o.VideoChNum; i++)
                items[i] = "CH" + (i + 1);
            if (firstTime)
                System.arraycopy(ChannelChecked, 0, tmpChannelChecked, 0, o.VideoChNum);
            PelmetraLib.NewAlertDialogBuilder(this)
                    .setTitle(R.string.channel)
                    .setMultiChoiceItems(items, tmpChannelChecked,
                            new OnMultiChoiceClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                                    tmpChannelChecked[whichButton] = isChecked;
                                }
                            }
                    )// END .setMultiChoiceItems
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                        }
                    })
                    .setNeutralButton(SelectAllFlag ? R.string.clearAll : R.string.selectAll, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            SetAllSelectChFilter();
                        }
                    })
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            ApplySelectChFilter();
                        }
                    }).show();
        } catch (RuntimeException e) {
            PelmetraLib.ELog(this , "dialogMultiSelectChFilter()", e);
        } catch (Exception e) {
            PelmetraLib.ELog(this , "dialogMultiSelectChFilter()", e);
        }
    }//END private void dialogMultiSelectChFilter(boolean firstTime) {

    //設定只恢復目前全選或全不選過濾
    private void SetAllSelectChFilter() {
        SelectAllFlag = !SelectAllFlag;
        Arrays.fill(tmpChannelChecked, SelectAllFlag);
        dialogMultiSelectChFilter(false);
    }

    //Apply目前通道過濾
    private void ApplySelectChFilter() {
        for (boolean b : tmpChannelChecked)
        if (b) {
            System.arraycopy(tmpChannelChecked, 0, ChannelChecked, 0, o.VideoChNum);
            SetQueryPbList(0, EventType, true);
            return;
        }//END for
        SelectAllFlag = false;
        dialogMultiSelectChFilter(false);
        PelmetraLib.showToast(this, R.string.NoItemSel);
    }//END private void ApplySelectChFilter() {

    //從OnTouch()進來
    private void contentTouchDown(int view_id) {
        try {
            llListItem[view_id].setBackgroundColor(getResources().getColor(R.color.lightblue));
            touchEditFlag = false;//移動時設為true
            editSelectedIndex = view_id;//按下時設為被按的view_id
        } catch (Exception e) {
            PelmetraLib.ELog(this , "contentTouchDown(" + view_id + ")", e);
        }//END try...catch
    }//END private void contentTouchDown(int view_id){

    /**
     * Clears the previous highlight and records this row as previous. A cancelled touch only
     * clears the highlight; a tap marks the row gray and opens it.
     */
    private void contentTouchUp() {
        try {
            if (tmpEditSelectedIndex >= 0)
                llListItem[tmpEditSelectedIndex].setBackgroundColor(0);
            tmpEditSelectedIndex = editSelectedIndex;
            if (touchEditFlag)
                llListItem[editSelectedIndex].setBackgroundColor(0);
            else {
                llListItem[editSelectedIndex].setBackgroundColor(getResources().getColor(R.color.item_down_light_gray));
                applyPlaybackItem(editSelectedIndex);
            }//END if(touchEditFlag){
        } catch (Exception e) {
            PelmetraLib.ELog(this , "contentTouchUp()", e);
        }//END try...Catch()
    }//END private void contentTouchUp()

    /**
     * Opens the playback screen for row index_, at most once until onResume re-enables it. Rows
     * whose text lacks a "/" after its first character open nothing. Channel -1 goes to
     * PlaybackSearch with channel 1; other channels go to PlaybackDownload, with channels below 1
     * raised to 1.
     */
    private void applyPlaybackItem(int index_) {
        if (!touchPlayFlag)
            return;
        Intent intent = new Intent();
        int ch;
        String TempStr = "";
        if (index_ >= 0 && mPbCH != null) {
            ch = mPbCH[index_];
            TempStr = mPbStr[index_];
            if (TempStr == null || TempStr.indexOf("/") < 1)
                return;//沒有影像時
        } else
            ch = 1;
        touchPlayFlag = false;
        if (ch == -1) {
            //內建影像 進入搜尋播放頁面
            PlaybackSearch.o = o;
            PlaybackSearch.StartTime = TempStr;
            PlaybackSearch.EndTime = "";
            PlaybackSearch.VideoChannel = ch < 1 ? 1 : ch;
            PlaybackSearch.SelectedIndex = SelectedIndex;
            intent.setClass(this, PlaybackSearch.class);
        } else {
            //一般影像 進入下載頁面
            PlaybackDownload.o = o;
            PlaybackDownload.StartTime = TempStr;
            PlaybackDownload.EndTime = "";
            PlaybackDownload.VideoChannel = ch < 1 ? 1 : ch;
            PlaybackDownload.SelectedIndex = SelectedIndex;
            PlaybackDownload.FromPushNotifyFlag = false;
            PlaybackDownload.CleaBadgeNumberFlag = false;
            PlaybackDownload.IsFilePlayback = false;

            isLiveOONATTConnected = true;

            intent.setClass(this, PlaybackDownload.class);
        }//END if(ch==-1 ){
        startActivity(intent);
    }//END private void applyPlaybackItem(int index_){

    /*
     * OnTouch for 頁面 listener
     * */
    private View.OnTouchListener touchScrollView = new View.OnTouchListener() {
        // Paging trigger. The first MOVE records Y; a later MOVE more than 10 px above it, while
        // idle and not fully loaded, starts a thread that posts touchMoveHandler after 200 ms and
        // again 400 ms later. It returns false so the ScrollView still scrolls.
        public boolean onTouch(View arg0, MotionEvent arg1) {
            try {
                int action = arg1.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        if (TouchDownY == 0)
                            TouchDownY = arg1.getY();
                        else {
                            if (!AllLoadedFlag && !LoadingFlag) {
                                if ((TouchDownY - arg1.getY()) > 10) {
                                    //往上 才call
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Thread.sleep(200);
                                                touchMoveHandler.sendEmptyMessage(0);
                                                Thread.sleep(400);
                                                touchMoveHandler.sendEmptyMessage(0);
                                            } catch (Exception e) {
                                            }
                                        }
                                    }).start();
                                }//END if((TouchDownY-arg1.getY())>10){
                            }//END if(!AllLoadedFlag){
                        }//END if (TouchDownY==0)
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        TouchDownY = 0;
                        break;
                }//END switch(action){
            } catch (Exception e) {
                LOG(E, "e=" + e.toString());
                e.printStackTrace();
            }//END try...Catch
            return false;
        }//END public boolean onTouch(View arg0, MotionEvent arg1){
    };

    Handler touchMoveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Fetches the next page when the loading row's bottom lies less than 72 dp below the
            // visible bottom; e.g. bottom 3000, height 1200, scrollY 1750 gives 50 < 144 at
            // density 2. GetPushEvent sets LoadingFlag, so the second post then does nothing.
            if (!AllLoadedFlag && !LoadingFlag) {
                int ex2 = llRefresh.getBottom();
                int ex3 = svContentList.getHeight() + svContentList.getScrollY();
                int diffK = (ex2 - ex3);
                if (diffK < sc(72)) {
                    GetPushEvent();
                } else {
                    LOG(W, "diff=" + diffK + "  < " + sc(72) + "  no call!!!");
                }
            }//END if(!AllLoadedFlag){
            super.handleMessage(msg);
        }//END public void handleMessage(Message msg) {
    };

    private View.OnTouchListener touchContentToPlay = new View.OnTouchListener() {
        //照片播放
        public boolean onTouch(View arg0, MotionEvent arg1) {
            try {
                // Returning true keeps the row receiving this gesture's later events. CANCEL,
                // which arrives when a parent such as the ScrollView takes over the gesture, marks
                // the touch as a move so no playback opens.
                int action = arg1.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        contentTouchDown(arg0.getId());
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        contentTouchUp();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        touchEditFlag = true;
                        contentTouchUp();
                        break;
                }//END switch(action){
            } catch (RuntimeException e) {
                PelmetraLib.ELog(mContext , "touchContentToPlay()", e);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext , "touchContentToPlay()", e);
            }//END try...Catch()
            return true;
        }//END public boolean onTouch(View arg0, MotionEvent arg1){
    };
    /*
     * OnTouch for 頁面 結束
     * */


    private void GetPushEvent() {
        // Next-page request. LoadingFlag blocks duplicate requests until onPostExecute.
        // QueryCommand 1 makes PlaybackTask send id=EventId, and AppendItemToList keeps the rows
        // already shown.
        LoadingFlag = true;
        QueryCommand = 1;
        playbackTask = new PlaybackTask();
        PelmetraLib.executeAsyncTask(playbackTask, 0);
    }//END private void GetPushEvent(){

    //產生LayoutParams
    private LinearLayout.LayoutParams createParam(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }//END private LinearLayout.LayoutParams createParam(int width, int height){

    /**
     * Converts dp to px with rounding, e.g. 72 dp gives 144 px at density 2.0 and 108 px at 1.5.
     */
    private int sc(int px) {
        try {
            return (int) (px * scale + 0.5f);
        } catch (RuntimeException e) {
            PelmetraLib.ELog(this , " sc()", e);
            return px;
        } catch (Exception e) {
            PelmetraLib.ELog(this , " sc()", e);
            return px;
        }//END try...Catch
    }//END private int sc(int px){

    /**
     * Closes the NATT socket for NATT-login cloud or QR devices, except after leaving for
     * PlaybackCalendar.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (o != null && (o.IsCloud || o.IsQRCode)
                && o.LoginMethod == 3 && mNATT != null && !GoCalendar) {
            //close the NATT socket to avoid leaking it
            int rCloseStatus = mNATT.closeNATSocketForHostName(o.co.uuid);
            LOG(I, "mNATT.close()... r=" + rCloseStatus + ", uuid=" + o.co.uuid);
        }
    }//END public void onDestroy(){

    /**
     * Clears the static instance and marks the screen finished. The NATT socket is closed here
     * only after a home-key press, and showAnimation picks the exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        activity = null;
        setDoFinish(true);

        if (closeNATTFlag && o!=null &&
                (o.IsCloud || o.IsQRCode)
                && o.LoginMethod == 3 && mNATT != null) {
            //close the NATT socket to avoid leaking it
            mNATT.closeNATSocketForHostName(o.co.uuid);
        }

        if (showAnimation)
            PelmetraLib.TranslateAnimation(this, false);
        else
            PelmetraLib.TranslateAnimationFade(this);
    }//END public void finish(){

    /**
     * Finishes on the first touch outside the window and ignores any after it.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (TouchOutsizeToClose) {
            if (PelmetraLib.CheckTouchWinOutside(this, event)) {
                TouchOutsizeToClose = false;
                finish();
            }//END if(PelmetraLib.CheckTouchWinOutside(this, event)){
        }//END if(TouchOutsizeToClose){

        return super.onTouchEvent(event);
    }//END public boolean onTouchEvent(MotionEvent event){

    /**
     * Back is ignored while a list query is pending.
     */
    public void onBackPressed() {
        if (isPbDataLoaded)         //Playback data loaded
            super.onBackPressed();
    }//END public void onBackPressed(){

    /**
     * Public View handler for the calendar button; it does nothing while loading. The default
     * channel is the lowest checked one, or 1. NoCalendarMode opens PlaybackSearch with
     * strStartTime; otherwise it opens PlaybackCalendar with fades both ways and finishes this
     * list.
     */
    public void GotoPlaybackCalendar(View view) {
        if (!isPbDataLoaded)       //Playback data loaded
            return;

        int iCh = 1;
        try {
            if (o.VideoChNum > 1 ) {
                for (int i = 0; i < ChannelChecked.length; i++) {
                    if (ChannelChecked[i]) {
                        iCh = i + 1;
                        break;
                    }//END if (ChannelChecked[i])
                }//END for (i = 0; i < ChannelChecked.length; i++) {
            } else {
                iCh = 1;
            }//END if(o.VideoChNum>1){...}else{...}
        } catch (Exception e) {}
        if (NoCalendarMode) {
            //跳到播放內容介面
            PlaybackSearch.o = o;
            PlaybackSearch.StartTime = strStartTime;//還需要有參數
            PlaybackSearch.EndTime = "";
            PlaybackSearch.VideoChannel = iCh;
            PlaybackSearch.SelectedIndex = SelectedIndex;
            startActivity(new Intent(this, PlaybackSearch.class));
        } else {
            GoCalendar = true;
            PlaybackCalendar.o = o;
            PlaybackCalendar.VideoChannel = iCh;    //設定預設通道
            PlaybackCalendar.SelectedIndex = SelectedIndex;
            // CGI playback applies only to non-IP-camera devices whose DownloadMethod is 1 or 3.
            PlaybackCalendar.IsCGIPB = (!o.IsIPCam
                    && (o.DownloadMethod == 1 || o.DownloadMethod == 3));
            PlaybackCalendar.showAnimation = false;
            startActivity(new Intent(this, PlaybackCalendar.class));
            showAnimation = false;
            finish();
        }
    }//END public void GotoPlaybackCalendar(){

    /**
     * Enables the navigation icons and event buttons and makes them fully opaque when data is
     * loaded; disables them at 0.3 alpha while a query is pending.
     */
    private void changeStatusByPbDataLoaded() {
        //Playback data loaded
        float alpha = isPbDataLoaded ? 1f : 0.3f;

        ImageView btnL = findViewById(R.id.ivBack);
        btnL.setEnabled(isPbDataLoaded);
        btnL.setAlpha(alpha);

        ImageView btnC = findViewById(R.id.ivPlaybackCalendar);
        btnC.setEnabled(isPbDataLoaded);
        btnC.setAlpha(alpha);

        ImageView btnList = findViewById(R.id.ivPlaybackList);
        btnList.setEnabled(isPbDataLoaded);
        btnList.setAlpha(alpha);

        ivStartTime.setEnabled(isPbDataLoaded);
        ivStartTime.setAlpha(alpha);

        ivChFilter.setEnabled(isPbDataLoaded);
        ivChFilter.setAlpha(alpha);

        if (btnPbER != null) {
            btnPbER.setEnabled(isPbDataLoaded);
            btnPbER.setAlpha(alpha);
        }
        if (btnPbMT != null) {
            btnPbMT.setEnabled(isPbDataLoaded);
            btnPbMT.setAlpha(alpha);
        }
        if (btnPbALL != null) {
            btnPbALL.setEnabled(isPbDataLoaded);
            btnPbALL.setAlpha(alpha);
        }
    }//END private void changeStatusByPbDataLoaded() {

    /**
     * The progress dialog is created on first show, then dismissed and dropped on hide; an
     * IllegalArgumentException from dismiss is ignored.
     */
    private void showLoadingDialog(boolean show) {
        if (show) {
            //顯示 loading 對話框
            if (loadingDialog == null) {
                loadingDialog = PelmetraLib.NewProgressDialog(this);
                loadingDialog.setMessage(getString(R.string.loading));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null) {
                try {
                    loadingDialog.dismiss();
                } catch (IllegalArgumentException e) {
                }
                loadingDialog = null;
            }
        }//END if (show) {
    }//END private void showLoadingDialog(boolean show) {

    /**
     * Icon for an AI record: only event types that are currently selected and listed in the switch
     * get their own icon; any other type gets ai_event_unknown.
     */
    private int getAIEventICON (String event_type) {
        if (o.AIPbListSelectedEvent.indexOf(event_type) != -1) {
            switch (event_type) {
                case "MOTION":
                    return R.drawable.ai_motion;
                case "PERIMETER":
                    return R.drawable.ai_perimeter;
                case "POS":
                    return R.drawable.pos;
                case "FACE":
                    return R.drawable.ai_face;
                case "FALL":
                    return R.drawable.ai_fall;
                case "FIRE":
                    return R.drawable.ai_fire;
                case "ALARM":
                    return R.drawable.ai_alarm;
                case "PLATE":
                    return R.drawable.ai_plate;
                case "VIRTUAL_FENCE":
                    return R.drawable.ai_virtual_fence;
                case "HUMAN_VEHICLE":
                    return R.drawable.ai_human_vehicle;
            }//END switch (event_type) {
        }//END if (o.AIPbListSelectedEvent.indexOf(event_type) != -1) {

        return R.drawable.ai_event_unknown;
    }//END private int getAIEventICON (String event_type) {

    /*
     * for check activity running status
     * */
    public static boolean isDoFinish() {
        return isDoFinishFlag;
    }
    /**
     * Written by onCreate (false) and finish (true); isDoFinish reads it back.
     */
    public static void setDoFinish(boolean isDoFinish) {
        PlaybackList.isDoFinishFlag = isDoFinish;
    }

    /**
     * Finishes the running instance through the static activity, which finish itself sets to null.
     */
    public static void GoActivityFinish(){
        activity.finish();
    }
}//END public class PlaybackList extends Activity implements TypeDefine {
