/*
 * Shows the recording list in the left pane of the PlaybackHd screen and turns a tapped row into a
 * playback request. It asks the device's NetworkBk.cgi search_list over HTTP for ItemsPerPage rows
 * at a time, parses the newline-separated reply into rows and hands the tapped row's start time
 * and channel to the parent. The first page (QueryCommand 0) clears the list and records EVENT_ID;
 * later pages (QueryCommand 1) send that id and are started when a scroll brings the loading row
 * into view. For cloud devices with LoginMethod 3, each query first closes the NAT tunnel, waits
 * 200 ms, reconnects through NATTJNILib and points o.URI at the local virtual port before the same
 * HTTP task runs. ListIndex, AllCount, LoadingFlag, AllLoadedFlag and the per-row arrays are
 * shared by the tasks, the touch listeners and the list builder.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.NATT.NattResult;

import java.net.HttpURLConnection;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built by PlaybackHd with itself as the context, so cx must be a PlaybackHd or the cast in the
 * constructor throws.
 */
public class PlaybackHd_List implements TypeDefine {

    /**
     * Owning screen; views are looked up through its left pane, and playback, calendar and finish
     * calls go through it.
     */
    public PlaybackHd parent;
    private Context mContext;
    /**
     * Device object shared with the parent; URI, Port, NATT_TRY_CONNECTION_TYPE and the download
     * resolution are changed here in place.
     */
    private LiveOO o;
    /**
     * Only assigned when o.IsCloud, and only used on the cloud NATT path.
     */
    private NATTJNILib mNATT;
    /**
     * Set to false by queryPBList; while true no event button is highlighted and applyPlaybackItem
     * skips the row lookup.
     */
    private boolean IsFilePlayback = false;
    /**
     * Next free row slot, also used as each row view's id so the touch listener can map a view
     * back to mPbStr and mPbCH.
     */
    private int ListIndex = 0;
    /**
     * EventType picks the list_type (0 ER, 1 MR, 2 MT, 3 ALL, as the buttons set it); QueryCommand
     * 0 asks for a first page, any other value asks for the page after EventId.
     */
    private int EventType = 0, QueryCommand = 0;
    /**
     * strStartTime is the optional start_time filter, EventId comes from the first page's reply,
     * and strResult holds the last reply body.
     */
    private String strStartTime, EventId, strResult;
    private ImageView ivStartTime, ivChFilter;

    /**
     * ChannelChecked is the applied channel filter and tmpChannelChecked the dialog's working
     * copy; both exist only when VideoChNum > 1. SelectAllFlag decides whether the neutral dialog
     * button clears or selects all.
     */
    private boolean SelectAllFlag = true, ChannelChecked[], tmpChannelChecked[];
    /**
     * Default button codes 3000, 3001 and 3002 (ER, MR, MT); replaced when o.MobileEventBtns is
     * set.
     */
    private int[] PBListBtnDispArr = new int[]{3000, 3001, 3002};
    /**
     * Never changed from 0 here; only the MT button reads them.
     */
    private int bbar_width = 0, bbar_height = 0;

    /**
     * Sent as list_num; a reply with fewer rows than this marks the last page.
     */
    private int ItemsPerPage = 16;
    /**
     * Size of the row arrays below.
     */
    private static final int MAX_ITEM_NUM = 2048;
    /**
     * Layout constants cached by prepareLayout.
     */
    private int FP, WC;
    private NattConnectTask nattConnectTask;
    private PlaybackTask playbackTask;

    /**
     * LP sizes the event buttons, A_ITEM a list row, Z_ITEM the loading row and D_DIVIDER a 1 dp
     * divider.
     */
    private LinearLayout.LayoutParams LP, A_ITEM, Z_ITEM, D_DIVIDER;

    private LinearLayout llContentList;
    private ScrollView svContentList;
    /**
     * llRefresh is the spinner-and-text loading row kept at the end of the list while more pages
     * may exist; its bottom edge decides when the next page is fetched.
     */
    private LinearLayout llEventBtns, llRefresh;
    private ImageView ivDivider;
    /**
     * Row containers indexed by ListIndex, kept so touch handlers can recolour them.
     */
    private LinearLayout[] llListItem = new LinearLayout[MAX_ITEM_NUM];

    /**
     * Set by ACTION_CANCEL so that releasing a scrolled-away touch clears the highlight without
     * starting playback.
     */
    private boolean touchEditFlag = false;
    /**
     * Row under the current touch.
     */
    private int editSelectedIndex = 0;
    /**
     * Row last sent to playback, kept highlighted; -1 means none.
     */
    private int tmpEditSelectedIndex = -1;
    /**
     * Y of the first MOVE of a scroll gesture; 0 means no baseline yet.
     */
    private float TouchDownY = 0f;

    private Button btnPbALL, btnPbER, btnPbMR, btnPbMT;

    /**
     * Display density from prepareLayout; stays 0 until that runs.
     */
    private float scale;
    /**
     * Rows shown so far, used to find the loading row's child index.
     */
    private int AllCount = 0;
    /**
     * LoadingFlag is true while a page request is pending and blocks scroll paging; AllLoadedFlag
     * stops paging after a short page.
     */
    private boolean LoadingFlag = true, AllLoadedFlag = false;
    /**
     * Per-row start time and channel, filled in step with llListItem.
     */
    private String[] mPbStr = new String[MAX_ITEM_NUM];
    private int[] mPbCH = new int[MAX_ITEM_NUM];
    /**
     * True for the OEM models that are held at 800x600 and get no resolution choice.
     */
    public boolean isForbidden8MHQ = false;

    /**
     * Runs 200 ms after queryPBList closes the NAT socket. The connection type comes from the
     * stored per-host preference: an empty value maps to -1 and falls back to type 3, while a
     * stored "2" gives type 2. It uses the no-argument Handler constructor, so it runs on the
     * looper of the thread that builds this object.
     */
    Handler waitNattCloseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String strConnpref = PelmetraLib.getHostnameConnectTypeFromPref(mContext, o.uniqueId);
            int connpref;
            if (strConnpref.isEmpty()) connpref = -1;
            else connpref = Integer.parseInt(strConnpref);

            if (connpref > -1) o.NATT_TRY_CONNECTION_TYPE = connpref;
            else o.NATT_TRY_CONNECTION_TYPE = 3;

            LOG(LL.W, "TryNattThread -> NATT_TRY_CONNECTION_TYPE = " + o.NATT_TRY_CONNECTION_TYPE + ", getNetworkName() = " + PelmetraLib.getNetworkName(mContext) + ", natt_connect_type_pref = " + connpref);
            nattConnectTask = new NattConnectTask();
            PelmetraLib.executeAsyncTask(nattConnectTask, 0);
        }
    };

    /**
     * Reconnects the NAT tunnel off the UI thread and returns "OK" only when NattLiveConnect
     * returns 0; any other code or an exception yields null.
     */
    private class NattConnectTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... x) {
            try {
                LOG(LL.I, "NattConnectTask NattLiveConnect()...");
                int check_result = NattLiveConnect();
                if (check_result == 0) {
                    return "OK";
                }
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "NattConnectTask doInBackground()", e);
            }
            return null;
        }

        /**
         * On success, o is rewritten to reach the device through the loopback virtual port the
         * NATT library reports for o.co.uuid, and then the list query is run through that port. On
         * failure an alert is shown and no query is sent.
         */
        @Override
        protected void onPostExecute(String result) {
            String str = "";
            if (result != null) {
                str = mNATT.getVirtualServerPortForHostName(o.co.uuid) + "";
                o.URI = "127.0.0.1:" + str;
                o.IP = "127.0.0.1";
                o.Port = str;
                o.NATT_EN = true;
                o.LoginMethod = 3;

                LOG(LL.W, "NATT ok then Re-login to => " + o.URI);
                playbackTask = new PlaybackTask();
                PelmetraLib.executeAsyncTask(playbackTask, 0);
            } else {
                PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.disConn);
            }
        }
    }

    public PlaybackHd_List(Context cx) {
        this.parent = (PlaybackHd) cx;
        mContext = cx;
        // Starts the slide-in transition for the list pane.
        PelmetraLib.TranslateAnimation(parent, true);

        o = parent.o;
        if (o.IsCloud) {
            mNATT = NATTJNILib.getInstance(mContext);
        }

        // No start-time filter on the first query.
        strStartTime = null;
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });

        (findViewById(R.id.ivGoPbCalendar)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                GotoPlaybackCalendar(arg0);
            }
        });

        ivStartTime = (ImageView) findViewById(R.id.ivStartTime);
        ivChFilter = (ImageView) findViewById(R.id.ivChFilter);

        llContentList = (LinearLayout) findViewById(R.id.llContentList);
        llEventBtns = (LinearLayout) findViewById(R.id.llEventBtns);

        LOG("o.IsSupportRecordPath = " + o.IsSupportRecordPath + ", mac=" + o.MAC);
        // The stored download resolution has the form "WxH": "3840x2176" gives width 3840 and
        // height 2176. A malformed value is logged and the previous width and height stay.
        if (o.IsSupportRecordPath) {
            String drWH = PelmetraLib.GetDeviceExtraDataPref(mContext, 1, o, "");
            LOG("drWH = " + drWH);

            if (!drWH.equals("")) {
                try {
                    o.PbDownResWidth = Integer.parseInt(drWH.split("x")[0], 10);
                    o.PbDownResHeight = Integer.parseInt(drWH.split("x")[1], 10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        ivStartTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                showStartTime();
            }
        });

        // The channel filter exists only for multi-channel devices; otherwise the icon is
        // collapsed to width 0 and the channel arrays stay null, which PlaybackTask and
        // GotoPlaybackCalendar allow for by checking VideoChNum > 1.
        if (o.VideoChNum > 1) {
            ivChFilter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View arg0) {
                    dialogMultiSelectChFilter(true);
                }
            });
            ChannelChecked = new boolean[o.VideoChNum];
            tmpChannelChecked = new boolean[o.VideoChNum];
            // Every channel starts selected.
            Arrays.fill(ChannelChecked, true);
        } else {
            ivChFilter.getLayoutParams().width = 0;
            ivChFilter.requestLayout();
        }

        // Must run before any sc() call, since sc scales by the density field and would give
        // 0-sized params while it is still 0.
        prepareLayout();

        svContentList = (ScrollView) findViewById(R.id.svContentList);
        svContentList.setOnTouchListener(touchScrollView);
        // This divider is child 0, so rows and their dividers start at child 1, which the index
        // arithmetic in AppendItemToList relies on.
        ivDivider = new ImageView(mContext);
        ivDivider.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
        llContentList.addView(ivDivider, D_DIVIDER);

        // Built once and re-added after each page; it has to be detached first, which
        // AppendItemToList does with removeViewAt and queryPBList with removeAllViews.
        llRefresh = new LinearLayout(mContext);
        llRefresh.setOrientation(LinearLayout.HORIZONTAL);

        ProgressBar pb = new ProgressBar(mContext);
        pb.setId(902);
        LinearLayout.LayoutParams Pb_Param = createParam(sc(24), sc(24));
        Pb_Param.setMargins(0, sc(2), 0, 0);
        Pb_Param.gravity = Gravity.TOP;
        llRefresh.addView(pb, Pb_Param);

        TextView tv = new TextView(mContext);
        tv.setId(903);
        tv.setTextColor(mContext.getResources().getColor(R.color.dev_info_title));
        tv.setTextSize(18f);
        tv.setText(R.string.loading);
        tv.setSingleLine(true);
        Pb_Param = createParam(WC, WC);
        Pb_Param.setMargins(sc(6), 0, 0, 0);
        Pb_Param.gravity = Gravity.TOP;
        llRefresh.addView(tv, Pb_Param);

        llContentList.addView(llRefresh, Z_ITEM);

        // A comma list such as "ALL,ER,MT" becomes the codes 3003, 3000 and 3002, in that order.
        // "ALL" also makes type 3 the starting event type. Unknown tokens are logged and skipped,
        // and tmp, sized to the token count, is trimmed to the codes actually found.
        if (o.MobileEventBtns != null) {
            LOG(LL.V, "MobileEventBtns=" + o.MobileEventBtns);
            int dispBtnCount = 0;

            String[] strEventBtns = o.MobileEventBtns.split(",");
            int[] tmp = new int[strEventBtns.length];
            for (int i = 0; i < strEventBtns.length; i++) {
                if (strEventBtns[i].equals("ALL")) {
                    EventType = 3;
                    tmp[dispBtnCount++] = 3003;
                } else if (strEventBtns[i].equals("ER")) {
                    tmp[dispBtnCount++] = 3000;
                } else if (strEventBtns[i].equals("MR")) {
                    tmp[dispBtnCount++] = 3001;
                } else if (strEventBtns[i].equals("MT")) {
                    tmp[dispBtnCount++] = 3002;
                }
                else {
                    LOG(LL.E,"Unknown MobileEventBtns => " + strEventBtns[i]);
                }
            }

            PBListBtnDispArr = new int[dispBtnCount];
            for (int i = 0; i < dispBtnCount; i++) {
                PBListBtnDispArr[i] = tmp[i];
            }
        }

        // These OEM models are held at 800x600 downloads, and showStartTime offers them no
        // resolution choice.
        isForbidden8MHQ = false;
        if (o.OemName!= null && (o.OemName.equals("DGD2109AV") || o.OemName.equals("DGD2109AV-U1"))) {
            isForbidden8MHQ = true;
            o.PbDownResWidth = 800;
            o.PbDownResHeight = 600;
        }

        // Event buttons are 60x40 dp with 2 dp margins; at density 2 that is 120x80 px with 4 px
        // margins. LP must be set before GenNewBBarButton uses it.
        int pixel = (int) (2 * scale + 0.5);
        LP = new LinearLayout.LayoutParams((int) (60 * scale + 0.5), (int) (40 * scale + 0.5));
        LP.setMargins(pixel, pixel, pixel, 0);

        for (int i = 0; i < PBListBtnDispArr.length; i++) {
            LOG(LL.V, "PBListBtnDispArr[" + i + "] => " + PBListBtnDispArr[i]);
            GenNewBBarButton(PBListBtnDispArr[i]);
        }

        // strResult is still null for a new object, so the list is cleared and the first page is
        // requested with forceChange, so the query runs even though the event type has not
        // changed.
        LOG(LL.I, "strResult = " + strResult);
        if (strResult == null) {
            llContentList.removeAllViews();
            SetQueryPbList(0, EventType, true);
        } else {
            AppendItemToList();
        }
    }

    private void LOG(LL level, String msg) {
        PelmetraLib.LOG(level, "PBList", msg);
    }

    private void LOG(String msg) {
        PelmetraLib.LOG(LL.D, "PBList", msg);
    }

    /**
     * Reads the density and builds the shared layout params; sc() below depends on scale set here.
     */
    private void prepareLayout() {
        scale = mContext.getResources().getDisplayMetrics().density;
        FP = LinearLayout.LayoutParams.FILL_PARENT;
        WC = LinearLayout.LayoutParams.WRAP_CONTENT;
        A_ITEM = createParam(FP, WC);
        A_ITEM.setMargins(sc(1), sc(5), 0, sc(3));
        Z_ITEM = createParam(WC, sc(72));
        Z_ITEM.setMargins(sc(5), sc(5), sc(5), sc(5));
        Z_ITEM.gravity = Gravity.CENTER_HORIZONTAL;
        D_DIVIDER = createParam(FP, sc(1));
    }

    /**
     * Parses strResult into rows and appends them. The loading row sits at child AllCount*2+1,
     * after the top divider and one row plus one divider per earlier item. With 16 items shown it
     * is child 33, and it is removed before new rows are added so that it ends up last again.
     */
    private void AppendItemToList() {
        int idiv = 0, i = 0, istart = 0, count;
        String tmpTime, tmpCh;
        try {
            LOG(LL.V, "AllCount = " + AllCount + ", child=" + llContentList.getChildCount());
            idiv = AllCount * 2 + 1;
            if (idiv < llContentList.getChildCount()) {
                llContentList.removeViewAt(idiv);
            }

            String[] element = strResult.split("\n");
            LOG(LL.V, "strResult = " + strResult);
            String[] sub;

            // A first-page reply has three header lines and a follow-up page has two; each later
            // line is split on spaces, with field 1 the channel and fields 2 and 3 the date and
            // time.
            istart = QueryCommand == 0 ? 3 : 2;
            count = element.length - istart;
            LOG(LL.V, "length = " + element.length + ", count=" + count + ", LoadingFlag=" + LoadingFlag);
            // With 16 per page, a reply holding 10 rows is taken as the last page and the loading
            // row is not put back.
            if (count < ItemsPerPage) {
                AllLoadedFlag = true;
            }

            if (count > 0) {
                // Only a first page sets EventId for later pages and restarts ListIndex, so row
                // ids and the arrays begin again at 0.
                if (QueryCommand == 0) {
                    EventId = PelmetraLib.getCgiVal(strResult, "EVENT_ID=");
                    ListIndex = 0;
                }

                LOG(LL.V, "EventId=" + EventId);
                for (i = istart; i < element.length; i++) {
                    sub = element[i].split(" ");
                    tmpTime = sub[2] + " " + sub[3];

                    // A channel of -1, or a device with no video channels, is shown as "--"; mPbCH
                    // still keeps the parsed number, so -1 later sends the row to the search
                    // screen.
                    if (o.VideoChNum == 0 || sub[1].equals("-1")) {
                        tmpCh = "--";
                    } else {
                        tmpCh = sub[1];
                    }

                    mPbStr[ListIndex] = sub[2] + " " + sub[3];
                    mPbCH[ListIndex] = Integer.parseInt(sub[1], 10);

                    View view = View.inflate(mContext, R.layout.device_pb_list_item_simple, null);
                    llListItem[ListIndex] = (LinearLayout) view.findViewById(R.id.llListItem);
                    TextView tv1 = (TextView) view.findViewById(R.id.tvListTitle1);
                    TextView tv2 = (TextView) view.findViewById(R.id.tvListTitle2);

                    // The view id carries the row index to touchContentToPlay.
                    llListItem[ListIndex].setId(ListIndex);
                    llListItem[ListIndex].setOnTouchListener(touchContentToPlay);
                    tv1.setText(tmpTime);
                    tv2.setText(tmpCh);

                    llContentList.addView(view, A_ITEM);
                    ivDivider = new ImageView(mContext);
                    ivDivider.setBackgroundResource(R.drawable.device_item_divider);
                    llContentList.addView(ivDivider, D_DIVIDER);
                    ListIndex += 1;
                }
            } else {
                // An empty first page shows a toast and clears the list, divider and loading row
                // included; an empty later page leaves the shown rows in place.
                if (QueryCommand == 0) {
                    PelmetraLib.showToast(mContext, R.string.noRecData);
                    llContentList.removeAllViews();
                }
                Log.e("Live", "No rec data!!!");
            }

            AllCount += count;
            // Clearing this lets the scroll listener ask for the next page.
            LoadingFlag = false;
            if (!AllLoadedFlag) {
                llContentList.addView(llRefresh, Z_ITEM);
            }
        } catch (Exception e) {
            Log.e("KKK", "AppendItemToList E=" + e.toString());
            e.printStackTrace();

        }
    }

    /**
     * Event type 4 is ignored. A query runs only when the event type changes, a follow-up page is
     * asked for, or forceChange is set, so pressing the already selected ER button while EventType
     * is 0 sends nothing.
     */
    private void SetQueryPbList(int QueryCmd, int EventTypeVal, boolean forceChange) {
        if (EventTypeVal == 4) {
            return;
        }

        QueryCommand = QueryCmd;

        if (EventType != EventTypeVal || QueryCmd != 0 || forceChange) {
            EventType = EventTypeVal;
            queryPBList();
        }
    }

    /**
     * Creates the button for one code and keeps it in its field so showPbListBtnEn can restyle it;
     * codes other than 3000 to 3003 add nothing.
     */
    private void GenNewBBarButton(int id) {
        switch (id) {
            case 3000:
                btnPbER = new Button(mContext);
                btnPbER.setLayoutParams(LP);
                btnPbER.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg01) {
                        SetQueryPbList(0, 0, false);
                    }
                });
                // ER starts highlighted only when the current type is 0; ALL below always starts
                // highlighted.
                btnPbER.setBackgroundResource(EventType == 0 ? R.drawable.device_pblist_er_e : R.drawable.device_pblist_er);
                llEventBtns.addView(btnPbER);
                break;
            case 3001:
                btnPbMR = new Button(mContext);
                btnPbMR.setLayoutParams(LP);
                btnPbMR.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg01) {
                        SetQueryPbList(0, 1, false);
                    }
                });
                btnPbMR.setBackgroundResource(R.drawable.device_pblist_mr);
                llEventBtns.addView(btnPbMR);
                break;
            case 3002:
                btnPbMT = new Button(mContext);
                btnPbMT.setWidth(bbar_width);
                btnPbMT.setHeight(bbar_height);
                btnPbMT.setLayoutParams(LP);
                btnPbMT.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v01) {
                        SetQueryPbList(0, 2, false);
                    }
                });
                btnPbMT.setBackgroundResource(R.drawable.device_pblist_mt);
                llEventBtns.addView(btnPbMT);
                break;
            case 3003:
                btnPbALL = new Button(mContext);
                btnPbALL.setLayoutParams(LP);
                btnPbALL.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v0) {
                        SetQueryPbList(0, 3, false);
                    }
                });
                btnPbALL.setBackgroundResource(R.drawable.device_pblist_all_e); //set ALL to default selection..
                llEventBtns.addView(btnPbALL);
                break;
        }
    }

    /**
     * Highlights the button that matches EventType; the null checks are needed because only the
     * configured buttons exist.
     */
    private void showPbListBtnEn() {
        if (btnPbALL != null) {
            btnPbALL.setBackgroundResource(!IsFilePlayback && EventType == 3 ? R.drawable.device_pblist_all_e : R.drawable.device_pblist_all);
        }
        if (btnPbER != null) {
            btnPbER.setBackgroundResource(!IsFilePlayback && EventType == 0 ? R.drawable.device_pblist_er_e : R.drawable.device_pblist_er);
        }
        if (btnPbMR != null) {
            btnPbMR.setBackgroundResource(!IsFilePlayback && EventType == 1 ? R.drawable.device_pblist_mr_e : R.drawable.device_pblist_mr);
        }
        if (btnPbMT != null) {
            btnPbMT.setBackgroundResource(!IsFilePlayback && EventType == 2 ? R.drawable.device_pblist_mt_e : R.drawable.device_pblist_mt);
        }
    }

    /**
     * Starts a query. A first page resets the counters and rebuilds the list as divider then
     * loading row, the layout AppendItemToList's index arithmetic expects.
     */
    private void queryPBList() {
        IsFilePlayback = false;
        showPbListBtnEn();

        ivStartTime.setVisibility(View.VISIBLE);
        if (o.VideoChNum > 1) ivChFilter.setVisibility(View.VISIBLE);

        LOG(LL.V, "queryPBList() QueryCommand=" + QueryCommand);
        if (QueryCommand == 0) {
            AllCount = 0;
            AllLoadedFlag = false;
            tmpEditSelectedIndex = -1;
            LoadingFlag = true;
            llContentList.removeAllViews();
            llContentList.addView(ivDivider, D_DIVIDER);
            llContentList.addView(llRefresh, Z_ITEM);
        }

        // Once NattConnectTask succeeds, LoginMethod is 3, so every later query on a cloud device
        // also closes and reopens the tunnel before fetching.
        if (o.IsCloud && o.LoginMethod == 3) {
            LOG(LL.V, "go natt task...");
            mNATT.closeNATSocketForHostName(o.co.uuid);
            waitNattCloseHandler.sendEmptyMessageDelayed(0, 200);
        } else {
            LOG(LL.V, "go playback task...");
            playbackTask = new PlaybackTask();
            PelmetraLib.executeAsyncTask(playbackTask, 0);
        }
    }

    /**
     * Builds the list URL and fetches it off the UI thread; any exception gives null, which
     * onPostExecute reports as an error.
     */
    private class PlaybackTask extends AsyncTask<Integer, Integer, String> {
        protected String doInBackground(Integer... x) {
            try {
                String action = o.SuperFlag ? "supervisor" : "power";
                String uri = "http://" + o.URI + "/cgi-bin/" + action + "/NetworkBk.cgi?action=query&type=search_list&list_mode=calendar&hdd_num=255&list_num=" + ItemsPerPage;
                String append = "&command=" + QueryCmdArr[QueryCommand];

                append += "&list_type=" + EventTypeArr[EventType];

                if (strStartTime != null && !strStartTime.equals("")) {
                    // Slashes, colons and spaces all become %20, so each date and time field is
                    // passed as a separate space-separated value.
                    append += "&start_time=" + strStartTime.replace("/", "%20").replace(":", "%20").replace(" ", "%20");
                }

                if (QueryCommand != 0) {
                    append += "&id=" + EventId;
                }

                // Checked channels are sent 1-based and %20-separated: channels 1 and 3 of four
                // give channel=1%203%20; with none checked the parameter is left out.
                if (o.VideoChNum > 1) {
                    String ch = "";
                    for (int i = 0; i < ChannelChecked.length; i++) {
                        if (ChannelChecked[i]) {
                            ch += (i + 1) + "%20";
                        }
                    }

                    if (!ch.equals("")) {
                        append += "&channel=" + ch;
                    }
                }

                uri += append;
                LOG("PlaybackTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                LOG(LL.I, "PlaybackTask tmpResult=" + result);
                // The status code comes from PelmetraLib's shared field set by the last request. A
                // 408 is reported as a timeout before the body is looked at.
                if (PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
                    PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.timeout);
                    if (QueryCommand != 0)
                        LoadingFlag = false;
                    return;
                }

                // A valid body replaces strResult and is appended. On an error, only a paging
                // request clears LoadingFlag so scrolling can retry; a failed first page keeps it
                // set.
                if (result != null && !PelmetraLib.isErrNoToast(result)) {
                    strResult = result;
                    AppendItemToList();
                } else {
                    PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.errIPAdd);
                    if (QueryCommand != 0)
                        LoadingFlag = false;
                }
            } catch (Exception e) {
                PelmetraLib.showAlertDialogOK(mContext, mContext.getString(R.string.error), e.toString());
            }
        }
    }

    /**
     * Runs on the background thread of NattConnectTask. It returns 0 on success, -5, -6 or -11 for
     * library errors 15, 51 and 17, and -999 for a missing push token or any other error. The
     * connection type it learns is handed to the main thread for saving.
     */
    private int NattLiveConnect() {
        boolean modifyNattServerIP = false;
        String tokenID = PelmetraLib.GetPushTokenId(mContext);
        int loginResult = -999;
        if (tokenID == null) {
            LOG(LL.E, "NattLiveConnect() TokenID is null.");
            return loginResult;
        }

        int port = Integer.parseInt(o.co.Port);
        int connectType = o.NATT_TRY_CONNECTION_TYPE;
        String nattServerIP = o.co.natt_server;
        NattResult result;

        LOG(LL.W, "call HostNameConnect()...");
        result = mNATT.hostNameConnectEx(o.co.uuid, port, tokenID, connectType, nattServerIP, 0, "", "", o.IsQRCode);

        if (result.result == 1) {
            LOG("HostNameConnect ok! connect type: " + result.nLastConnectedType + " Port: " + result.nConnectedPort);

            // A different, non-empty server address from the library replaces the stored one and
            // is marked for saving.
            if (result.szConnServerIP != null && !result.szConnServerIP.equals("") && !result.szConnServerIP.equals(o.co.natt_server)) {
                o.co.natt_server = result.szConnServerIP;
                modifyNattServerIP = true;
            }

            loginResult = 0;
            // A last connected type of 0x30 sets the next try type to 2; any other success sets 1.
            if (result.nLastConnectedType == 0x30) {
                o.NATT_TRY_CONNECTION_TYPE = 2;
            } else {
                o.NATT_TRY_CONNECTION_TYPE = 1;
            }

            LOG("GetVirtualServerPortForHostName() get port: " + result.nConnectedPort + " for hostmane: " + o.co.uuid);
        } else {
            LOG(LL.W, "NATT HostNameConnect() failed! err:(" + mNATT.errNo + ") " + mNATT.errString);
            if (result.errNo == 15) {
                loginResult = -5;
            } else if (result.errNo == 51) {
                loginResult = -6;
            } else if (result.errNo == 17) {
                loginResult = -11;
            }

            // On failure, a sync of the device's server address is started and the try type falls
            // back to 3.
            DeviceList.syncDeviceServerIPTask(o);
            o.NATT_TRY_CONNECTION_TYPE = 3;
        }

        // A clone of o is posted so the main thread saves a snapshot that this background thread
        // will not change while it is read.
        Message msg = new Message();
        msg.what = modifyNattServerIP ? 1 : 0;
        msg.obj = PelmetraLib.getLiveOO_clone(o);
        updateConnectedTypePrefHandler.sendMessage(msg);
        return loginResult;
    }

    /**
     * Runs on the main looper. Message what 1 saves the new NATT server address, to the cloud pref
     * or the QR-code pref. Every message then updates the per-host connect-type preference that
     * waitNattCloseHandler reads: type 3 deletes the entry for the current network name, and any
     * other type stores it.
     */
    Handler updateConnectedTypePrefHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            LiveOO co = (LiveOO) msg.obj;

            if (what == 1) {
                if (co.IsCloud) {
                    PelmetraLib.SetCloudExtraDataPref(mContext, 1, co.co);
                } else if (co.IsQRCode) {
                    PelmetraLib.SetDeviceExtraDataPref(mContext, 8, co);
                }
            }

            JSONObject jsetting = new JSONObject();
            int connectType = co.NATT_TRY_CONNECTION_TYPE;
            try {
                if (connectType == 3) {
                    jsetting.put("action", "Del");
                    jsetting.put("networkname", PelmetraLib.getNetworkName(mContext));
                } else {
                    jsetting.put("action", "Add");
                    jsetting.put("networkname", PelmetraLib.getNetworkName(mContext));
                    jsetting.put("connecttype", co.NATT_TRY_CONNECTION_TYPE);
                }
            } catch (JSONException ignored) {
            }

            PelmetraLib.updateHostnameConnectTypePref(mContext, co.uniqueId, jsetting);
        }
    };

    /**
     * Passes the current filter, the device and a resolution choice to PlaybackStartTime through
     * static fields: -1 hides the choice (no record path or a forbidden model), 1 means the
     * current width is 3840, 0 anything else. It also sets o.IsSupportAI to false and opens the
     * screen with request code 1.
     */
    private void showStartTime() {
        Intent intent = new Intent(parent, PlaybackStartTime.class);
        PlaybackStartTime.StartTime = strStartTime;
        PlaybackStartTime.iPbDownRes = o.IsSupportRecordPath && !isForbidden8MHQ ? (o.PbDownResWidth == 3840 ? 1 : 0) : -1;
        o.IsSupportAI = false;
        PlaybackStartTime.o = o;
        parent.startActivityForResult(intent, 1);
    }

    /**
     * With createChoiceList true the applied filter is copied into the working copy; with false
     * the working copy is reused, so a reopened dialog keeps the edits. Cancel leaves
     * ChannelChecked unchanged.
     */
    private void dialogMultiSelectChFilter(boolean createChoiceList) {
        try {
            String[] ChNames = new String[o.VideoChNum];
            for (int i = 0; i < o.VideoChNum; i++) {
                ChNames[i] = "CH" + (i + 1);
            }

            if (createChoiceList) {
                System.arraycopy(ChannelChecked, 0, tmpChannelChecked, 0, o.VideoChNum);
            }

            PelmetraLib.NewAlertDialogBuilder(mContext)
                    .setTitle(R.string.channel)
                    .setMultiChoiceItems(ChNames, tmpChannelChecked, new DialogInterface.OnMultiChoiceClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton, boolean isChecked) {
                            tmpChannelChecked[whichButton] = isChecked;
                        }
                    }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    }).setNeutralButton(SelectAllFlag ? R.string.clearAll : R.string.selectAll, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            SetAllSelectChFilter();
                        }
                    }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ApplySelectChFilter();
                        }
                    }).show();
        } catch (RuntimeException e) {
            PelmetraLib.ELog(mContext, "dialogMultiSelectChFilter()", e);
        } catch (Exception e) {
            PelmetraLib.ELog(mContext, "dialogMultiSelectChFilter()", e);
        }
    }

    /**
     * Flips between select all and clear all on the working copy, then reopens the dialog, since
     * the button press dismissed it.
     */
    private void SetAllSelectChFilter() {
        SelectAllFlag = !SelectAllFlag;
        Arrays.fill(tmpChannelChecked, SelectAllFlag);
        dialogMultiSelectChFilter(false);
    }

    /**
     * Applies the working copy and reloads the first page only if at least one channel is checked.
     * Otherwise the dialog reopens with a toast, and SelectAllFlag is set to false so its neutral
     * button offers select all.
     */
    private void ApplySelectChFilter() {
        for (boolean aTmpChannelChecked : tmpChannelChecked) {
            if (aTmpChannelChecked) {
                System.arraycopy(tmpChannelChecked, 0, ChannelChecked, 0, o.VideoChNum);
                SetQueryPbList(0, EventType, true);
                return;
            }
        }

        SelectAllFlag = false;
        dialogMultiSelectChFilter(false);
        PelmetraLib.showToast(mContext, R.string.NoItemSel);
    }

    /**
     * Highlights the touched row and clears the cancel flag for the new gesture.
     */
    private void contentTouchDown(int i) {
        try {
            llListItem[i].setBackgroundColor(mContext.getResources().getColor(R.color.lightblue));
            touchEditFlag = false;
            editSelectedIndex = i;
        } catch (Exception e) {
            PelmetraLib.ELog(mContext, "contentTouchDown(" + i + ")", e);
        }
    }

    /**
     * While the parent is still connecting the tap is ignored, and its highlight is cleared unless
     * it is the last played row. Otherwise the previous played row is cleared and this one becomes
     * the kept row. A cancelled touch only clears the highlight, and a real tap turns gray and
     * starts playback.
     */
    private void contentTouchUp() {
        try {
            if (parent.PbLibConnecting) {
                if (tmpEditSelectedIndex != editSelectedIndex)
                    llListItem[editSelectedIndex].setBackgroundColor(Color.TRANSPARENT); //Clear select background color
                return;
            }

            if (tmpEditSelectedIndex >= 0)
                llListItem[tmpEditSelectedIndex].setBackgroundColor(Color.TRANSPARENT); //Clear select background color
            tmpEditSelectedIndex = editSelectedIndex; //Keep tmp index

            if (touchEditFlag) {
                llListItem[editSelectedIndex].setBackgroundColor(Color.TRANSPARENT); //Clear select background color
            } else {
                llListItem[editSelectedIndex].setBackgroundColor(mContext.getResources().getColor(R.color.item_down_light_gray));
                applyPlaybackItem(editSelectedIndex);
            }
        } catch (Exception e) {
            PelmetraLib.ELog(mContext, "contentTouchUp()", e);
        }
    }

    /**
     * Needs a start time with a "/" after its first character, or it returns without action.
     * Channel -1 opens PlaybackSearch (request code 2) on channel 1; any other channel, raised to
     * at least 1, is played through GoDownloadPlay.
     */
    private void applyPlaybackItem(int i) {
        String setStartTime = "";
        int setCH = 1;

        if (!IsFilePlayback && i >= 0 && mPbCH != null) {
            setCH = mPbCH[i];
            setStartTime = mPbStr[i];
            if (setStartTime == null || setStartTime.indexOf("/") < 1) {
                return;
            }
        }

        if (!IsFilePlayback && setCH == -1) {
            PlaybackSearch.o = o;
            PlaybackSearch.StartTime = setStartTime;
            PlaybackSearch.EndTime = "";
            PlaybackSearch.VideoChannel = 1;
            PlaybackSearch.SelectedIndex = PlaybackHd.SelectedIndex;
            parent.startActivityForResult(new Intent().setClass(parent, PlaybackSearch.class), 2);
        } else {
            PlaybackHd.VideoChannel = setCH >= 1 ? setCH : 1;
            parent.GoDownloadPlay(setStartTime, null, false);
        }
    }

    /**
     * Requests the next page; LoadingFlag is set first so the second delayed scroll message, or
     * further scroll moves, cannot start a duplicate request.
     */
    private void GetPushEvent() {
        LoadingFlag = true;
        QueryCommand = 1;
        playbackTask = new PlaybackTask();
        PelmetraLib.executeAsyncTask(playbackTask, 0);
    }

    /**
     * Returns true to consume row touches. ACTION_CANCEL deliberately falls through into ACTION_UP
     * with touchEditFlag set, so a touch taken over by scrolling clears its highlight without
     * playing.
     */
    private View.OnTouchListener touchContentToPlay = new View.OnTouchListener() {
        public boolean onTouch(View touchView, MotionEvent motionEvent) {
            try {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        contentTouchDown(touchView.getId());
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        touchEditFlag = true;
                    case MotionEvent.ACTION_UP:
                        contentTouchUp();
                        break;
                    default:
                        return true;
                }

            } catch (RuntimeException e) {
                PelmetraLib.ELog(mContext, "touchContentToPlay()", e);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "touchContentToPlay()", e);
            }
            return true;
        }
    };

    /**
     * Returns false so the ScrollView still scrolls. The first MOVE records a baseline Y; a later
     * MOVE more than 10 px above it, while more pages exist and none is loading, starts a thread
     * that checks the position at 200 ms and again at 600 ms, after the fling has moved the view.
     */
    private View.OnTouchListener touchScrollView = new View.OnTouchListener() {
        public boolean onTouch(View view, MotionEvent motionEvent) {
            try {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        TouchDownY = 0;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (TouchDownY == 0) {
                            TouchDownY = motionEvent.getY();
                        } else if (!AllLoadedFlag && !LoadingFlag) {
                            if ((TouchDownY - motionEvent.getY()) > 10) {
                                new Thread(new Runnable() {
                                    public void run() {
                                        try {
                                            Thread.sleep(200);
                                            touchMoveHandler.sendEmptyMessage(0);
                                            Thread.sleep(400);
                                            touchMoveHandler.sendEmptyMessage(0);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }).start();
                            }
                        }
                        break;
                    default:
                        return false;
                }

            } catch (Exception e) {
                LOG(LL.E, "e=" + e.toString());
                e.printStackTrace();
            }
            return false;
        }
    };

    /**
     * Fetches the next page when the loading row's bottom is within 72 dp of the visible bottom.
     * At density 2, a bottom of 2000, a height of 1200 and a scrollY of 760 give a diff of 40,
     * which is under 144, so it loads.
     */
    Handler touchMoveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!AllLoadedFlag && !LoadingFlag) {
                int diff = llRefresh.getBottom() - (svContentList.getHeight() + svContentList.getScrollY());
                if (diff < sc(72)) {
                    GetPushEvent();
                } else {
                    LOG(LL.W, "diff=" + diff + "  < " + sc(72) + "  no call!!!");
                }
            }
            super.handleMessage(msg);
        }
    };

    private LinearLayout.LayoutParams createParam(int w, int h) {
        return new LinearLayout.LayoutParams(w, h);
    }

    /**
     * Converts dp to px with rounding: at density 2.625, 72 gives 189.5, which becomes 189.
     */
    private int sc(int val) {
        int retVal = val;
        try {
            retVal = (int) (val * scale + 0.5f);
        } catch (RuntimeException e) {
            PelmetraLib.ELog(mContext, " sc()", e);
        } catch (Exception e) {
            PelmetraLib.ELog(mContext, " sc()", e);
        }
        return retVal;
    }

    /**
     * Passes the lowest checked channel as PlaybackHd.VideoChannel. In no-calendar mode it opens
     * PlaybackSearch with the current start time; otherwise it opens the parent's calendar.
     */
    public void GotoPlaybackCalendar(View view) {
        try {
            if (o.VideoChNum > 1) {
                for (int i = 0; i < ChannelChecked.length; i++) {
                    if (ChannelChecked[i]) {
                        PlaybackHd.VideoChannel = i + 1;
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }

        if (PlaybackList.NoCalendarMode) {
            PlaybackSearch.o = o;
            PlaybackSearch.StartTime = strStartTime;
            PlaybackSearch.EndTime = "";
            PlaybackSearch.VideoChannel = 1;
            PlaybackSearch.SelectedIndex = PlaybackHd.SelectedIndex;
            parent.startActivityForResult(new Intent().setClass(parent, PlaybackSearch.class), 2);
        } else {
            parent.GoPbCalendar();
        }
    }

    /**
     * Views of this list live in the parent's left pane.
     */
    private View findViewById(int id) {
        return parent.findLeftViewById(id);
    }

    /**
     * Stores the new start time and applies the chosen resolution: choice 0 sets 800x600 and
     * choice 1 sets 3840x2176, each saved only when the width actually changes, and -1 leaves the
     * resolution as it is. It then forces a fresh first-page query.
     */
    public void reloadStartTime(String param) {
        strStartTime = param;

        LOG(LL.I, "reloadStartTime iPbDownRes=" + PlaybackStartTime.iPbDownRes);
        if (PlaybackStartTime.iPbDownRes >= 0) {
            LOG(LL.E, "reloadStartTime o.PbDownResWidth=" + o.PbDownResWidth);
            if (PlaybackStartTime.iPbDownRes == 0 && o.PbDownResWidth != 800) {
                o.PbDownResWidth = 800;
                o.PbDownResHeight = 600;
                PelmetraLib.SetDeviceExtraDataPref(mContext, 1, o);
                LOG(LL.E, "00000 >>>>> o.PbDownResWidth=" + o.PbDownResWidth);
            } else if (PlaybackStartTime.iPbDownRes == 1 && o.PbDownResWidth != 3840) {
                o.PbDownResWidth = 3840;
                o.PbDownResHeight = 2176;
                PelmetraLib.SetDeviceExtraDataPref(mContext, 1, o);
                LOG(LL.E, ">>>>> >>>>> o.PbDownResWidth=" + o.PbDownResWidth);
            }
        }

        SetQueryPbList(0, EventType, true);
    }

    /**
     * Closes the NAT tunnel only for cloud devices using the NATT login.
     */
    public void onDestroy() {
        if (o != null && o.IsCloud && o.LoginMethod == 3) {
            if (mNATT != null) {
                int r = mNATT.closeNATSocketForHostName(o.co.uuid);
                LOG(LL.I, "mNATT.close()... r=" + r + ", uuid=" + o.co.uuid);
            }
        }
    }

    /**
     * Order matters: the right pane finishes first, the tunnel closes, the slide-out runs, and
     * then the screen finishes.
     */
    public void finish() {
        parent.rightFinish();
        onDestroy();
        PelmetraLib.TranslateAnimation(parent, false);
        parent.finish();
    }
}
