package push.lite.pelmetra.com;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MobileAdvanceConfig extends Activity implements TypeDefine
{
    private Context mContext;
    public static LiveOO o;
    private ProgressDialog loadingDialog;

    public LinearLayout llWizardWebView, llAccountList, llMotionBtn, llWiFiNvrManual, llWiFiNvrLocalSearch, llMotionWebView;
    private WebView mWebViewWizard, wvMotionWebView;
    private String btnResponseStr = "";

    private ImageView ivPreview, ivSearchBack, ivMotionBack;
    private EditText etIpAddress, etPort, etUser, etPass, etSSID, etSsidPass;
    private Button btnSave, RefreshButton, btnMotionSave;
    private ToggleButton tbDevAudio;
    private TextView tvVendor;
    private int[] iNvrBoxMode;
    private String[] sVendor;

    private HashMap<String, DeviceSearchOO> mSearchMap;
    private ListView lvSearchList;
    private boolean PollingAddDeviceOkFlag;
    private Handler setButtonMotionHandler, setApplyMotionAreaHandler;

    String mMotionArea, mMaskArea, mSnapshotImagePath;
    int mMotionCh;

    private boolean TouchOutsizeToClose;
    private View.OnClickListener clickButton;

    final class MyWebChromeClient extends WebChromeClient
    {
        /**
         * Shows the page's alert as a native dialog and confirms it at once, so the script does
         * not wait for the user. Returning true suppresses the default alert.
         */
        @Override
        public boolean onJsAlert( WebView view, String url, String message, JsResult result )
        {
            LOG(LL.V, "from web alert -> " + message);
            PelmetraLib.NewAlertDialogBuilder(mContext)
                    .setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.alert)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok,
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick( DialogInterface arg0, int arg1 ) {
                                }
                            }).show();
            result.confirm();
            return true;
        }
    }

    /**
     * The script is inserted as given, so callers must escape any data they put into it.
     */
    private void CallWebFunction( String s ) {
        if ( mWebViewWizard != null ) {
            mWebViewWizard.loadUrl("javascript:(function(){" + s + "})()");
        }
    }

    /**
     * The argument is escaped, unlike in CallWebFunction, so any text can be passed.
     */
    private void WebComObject_SetCloudDeviceConfigInfo( String s ) {
        if ( mWebViewWizard != null ) {
            mWebViewWizard.loadUrl("javascript:(function(){WebComObject_SetCloudDeviceConfigInfo('" + escapeJs(s) + "');})()");
        }
    }

    /**
     * Escapes a value so it can sit inside a single-quoted JavaScript string built for loadUrl.
     * Backslash, both quotes, control characters and U+2028/U+2029 would end or break the literal.
     * < > & are escaped too, so the text carries no markup characters.
     */
    private static String escapeJs( Object value ) {
        String s = String.valueOf(value);
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Preselects the vendor that matches the current text. If nothing matches, the first entry is
     * used; if several match, the last one wins.
     */
    private void clickSetVendor() {
        int i;
        int iIndex = 0;
        try {
            for (i = 0; i < sVendor.length; i++) {
                if (tvVendor.getText().toString().equals(sVendor[i]))
                    iIndex = i;
            }
        } catch (Exception e) {
        }

        PelmetraLib.NewAlertDialogBuilder(MobileAdvanceConfig.this)
                .setTitle(R.string.devQuality)
                .setSingleChoiceItems(sVendor, iIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick( DialogInterface dialog, int which ) {
                        // dismiss can throw IllegalArgumentException once the window is detached.
                        // It is ignored because the dialog is gone either way.
                        try { dialog.dismiss(); } catch (IllegalArgumentException e) {}
                        tvVendor.setText(sVendor[which]);
                    }
                })
                .setNegativeButton(android.R.string.no,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface arg0, int arg1 ) {
                            }
                        }).show();
    }

    private void clickManualPreview() {
        if (!getDeviceDetail())
            return;

        String ip = etIpAddress.getText().toString().trim();
        String port = etPort.getText().toString().trim();
        String user = etUser.getText().toString().trim();
        String pass = etPass.getText().toString().trim();

        String ipWithPort = ip;
        // Port 80 is left out of the address. Port 8080 on host "cam" gives "cam:8080".
        if ( !port.equals("80") ) {
            ipWithPort += ":" + port;
        }

        // This is the user:password pair Base64-encoded, the form used by HTTP Basic
        // authentication.
        String userPassword = Base64Coder.encodeString(user + ":" + pass);
        String[] params = new String[]{ipWithPort, userPassword};
        ivPreview.setVisibility(View.VISIBLE);
        PelmetraLib.executeAsyncTask(new ShowChPreviewTask(), params);
    }

    private void clickManualSave() {
        if (!getDeviceDetail())
            return;

        // first channel marked with mode 1 (1-based)
        int i, j = 0;
        // Stops at the first channel whose mode is 1 and keeps it 1-based, so 0 means none was
        // found. For example, {0,2,1,1} gives j = 3.
        for (i = 0; j == 0 && i < iNvrBoxMode.length; i++) {
            if (iNvrBoxMode[i] == 1)
                j = i + 1;
        }

        // No free channel, so nothing is sent and the form closes.
        if (j == 0) {
            PelmetraLib.showToast(this, R.string.devMultiDevNoItemsToAdd);
            showWiFiNvrManualForm(false);
            return;
        }

        String s = "&NVR.Camera.CH" + j + ".ConnectType=MANUAL";
        s += "&NVR.Camera.CH" + j + ".Enable=ON";
        s += "&NVR.Camera.CH" + j + ".Vendor=" + tvVendor.getText().toString().trim();
        s += "&NVR.Camera.CH" + j + ".Protocol=TCP";
        s += "&NVR.Camera.CH" + j + ".Address=" + etIpAddress.getText().toString().trim();
        s += "&NVR.Camera.CH" + j + ".MAC=" + "000000000000";
        s += "&NVR.Camera.CH" + j + ".Port=" + etPort.getText().toString().trim();
        s += "&NVR.Camera.CH" + j + ".Username=" + etUser.getText().toString().trim();
        s += "&NVR.Camera.CH" + j + ".Password=" + etPass.getText().toString().trim();
        s += "&NVR.Camera.CH" + j + ".Audio=" + (tbDevAudio.isChecked() ? "ON" : "OFF");

        // The regex masks the password value up to the next '&' before logging.
        LOG(LL.I, "s=" + s.replaceAll("Password=[^&]*", "Password=***"));

        showLoadingDialog(true);
        PelmetraLib.executeAsyncTask(new SetNvrChDetailTask(), new String[]{ s });
    }

    private boolean getDeviceDetail() {
        try {
            String sIp5 = etIpAddress.getText().toString().replace(" ", "").replace("http://", "").replace("https://", "");
            etIpAddress.setText(sIp5);
            if (sIp5.equals("") || PelmetraLib.isIPAddressInvalid(o, sIp5)) {
                PelmetraLib.showToast(this, R.string.devIPAddBad);
                etIpAddress.requestFocus();
                return false;
            }

            if (etPort.getText().toString().equals("")) {
                PelmetraLib.showToast(this, R.string.devPortBad);
                etPort.requestFocus();
                return false;
            }

            String sUser = etUser.getText().toString();
            if (sUser.equals("") || PelmetraLib.isUserNameInvalid(sUser)) {
                PelmetraLib.showToast(this, R.string.devUserBad);
                etUser.requestFocus();
                return false;
            }

            String sPass = etPass.getText().toString();
            if (sPass.equals("") || PelmetraLib.isUserNameInvalid(sPass)) {
                PelmetraLib.showToast(this, R.string.devPassBad);
                etPass.requestFocus();
                return false;
            }

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etPass.getWindowToken(), 0);

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Views are looked up lazily. The back listener is attached only on the first lookup.
     */
    private void clickDeviceSearch() {
        if (llWiFiNvrLocalSearch == null)
            llWiFiNvrLocalSearch = (LinearLayout) findViewById(R.id.llWiFiNvrLocalSearch);

        if (ivSearchBack == null) {
            ivSearchBack = (ImageView) findViewById(R.id.ivSearchBack);
            ivSearchBack.setOnClickListener(clickButton);
        }

        showWiFiNvrLocalSearchForm(true);
        LoadSearchDeviceList();
    }

    private void LoadSearchDeviceList() {
        showLoadingDialog(true);
        if (lvSearchList == null)
            lvSearchList = (ListView) findViewById(R.id.lvSearchList);

        lvSearchList.setAdapter(null);

        // The refresh listener is attached only the first time the button is looked up.
        if (RefreshButton == null) {
            RefreshButton = (Button)findViewById(R.id.btnSearchRefresh);
            RefreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoadSearchDeviceList();
                }
            });
        }

        // Each refresh starts from a new empty map, so results from the last search do not carry
        // over.
        mSearchMap = new HashMap<String, DeviceSearchOO>();

        PelmetraLib.executeAsyncTask(new GetNvrSearchTask(), new String[0]);
    }

    private void showSearchList() {

        showLoadingDialog(false);

        if (mSearchMap.size() < 1) {
            PelmetraLib.showToast(this, R.string.lnsNoDevice);
            return;
        }

        PelmetraLib.showToast(this, mSearchMap.size() + " " + getString(R.string.lnsBeenSearch));

        {
            List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
            int i;
            // Rows are built for keys "0", "1", … below the map size, in that order. Keys that are
            // missing are skipped.
            for (i = 0; i < mSearchMap.size(); i++) {
                DeviceSearchOO o = mSearchMap.get("" + i);

                if (o == null)
                    continue;
                HashMap<String, Object> map = new HashMap<String, Object>();
                // Shows the port only when it is not 80, as the preview address does.
                map.put("search_item1", o.wPort == 80 ? o.bIP : o.bIP+":"+o.wPort);
                map.put("search_item2", o.chSearchName+" "+o.bMAC);
                map.put("cloud_icon", R.drawable.empty);
                map.put("go_icon", R.drawable.list_go);
                list.add(map);
            }

            SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.device_search_list_item_simple,
                    new String[] { "search_item1", "search_item2", "cloud_icon", "go_icon" },
                    new int[] { R.id.search_item1, R.id.search_item2, R.id.cloud_icon, R.id.go_icon });
            lvSearchList.setAdapter(adapter);
            lvSearchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                    applySearchItem(position);
                }
            });
        }
    }

    private void applySearchItem( int position ) {
        DeviceSearchOO o = (DeviceSearchOO) mSearchMap.get("" + position);
        tvVendor.setText(o.chPrivate);
        etIpAddress.setText(o.bIP);
        etPort.setText("" + o.wPort);
        etUser.requestFocus();

        showWiFiNvrLocalSearchForm(false);
    }

    private void showNvrDelChConfirm( final int i ) {

        PelmetraLib.NewAlertDialogBuilder(this)
                .setIcon(R.drawable.ic_dialog_alert_holo_light)
                .setTitle(R.string.alert)
                .setMessage(R.string.delConfirm)
                .setNegativeButton(android.R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick( DialogInterface arg0, int arg1 ) {
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick( DialogInterface arg0, int arg1 ) {
                                StartNvrDelCh( i );
                            }
                        }).show();
    }

    /**
     * Rather than removing the channel, this writes a fixed set of default values into it. The
     * channel number goes along as the second task parameter.
     */
    private void StartNvrDelCh(int i) {

        String s =        "&NVR.Camera.CH"+ i +".MAC=000000000000";
        s = s + "&NVR.Camera.CH"+ i +".Address=0.0.0.0";
        s = s + "&NVR.Camera.CH"+ i +".Port=80";
        s = s + "&NVR.Camera.CH"+ i +".Username=admin";
        s = s + "&NVR.Camera.CH"+ i +".Password=admin";
        s = s + "&NVR.Camera.CH"+ i +".ConnectType=AUTO";
        s = s + "&NVR.Camera.CH"+ i +".Vendor=PELMETRA";
        s = s + "&NVR.Camera.CH"+ i +".StreamType=RTP-Unicast";
        s = s + "&NVR.Camera.CH"+ i +".Audio=ON";
        s = s + "&NVR.Stream.Live.CH"+ i +".DependOnRecord=YES";

        LOG(LL.I, "s=" + s);

        String[] params = new String[]{s, ""+i};
        showLoadingDialog(true);
        PelmetraLib.executeAsyncTask(new SetNvrChDeleteTask(), params);
    }

    /**
     * The channel is stored before anything else. The method returns early when the layout is
     * missing.
     */
    private void SetMotionArea(int iCh) {
        mMotionCh = iCh;
        if (llMotionWebView == null)
            llMotionWebView = (LinearLayout) findViewById(R.id.llMotionWebView);

        if (llMotionWebView == null)
            return;

        if (llMotionBtn == null)
            llMotionBtn = (LinearLayout) findViewById(R.id.llMotionBtn);

        if (ivMotionBack == null) {
            ivMotionBack = (ImageView) findViewById(R.id.ivMotionBack);
            ivMotionBack.setOnClickListener(clickButton);
        }

        if (btnMotionSave == null) {
            btnMotionSave = (Button)findViewById(R.id.btnMotionSave);
            btnMotionSave.setOnClickListener(clickButton);
        }

        showLoadingDialog(true);
        PelmetraLib.executeAsyncTask(new GetMotionAreaTask(), new Integer[]{0});
    }

    /**
     * The page sends the area back through the android.ApplyMotionArea bridge. The loading dialog
     * stays up until that result is handled.
     */
    private void clickMotionSave() {
        if (wvMotionWebView != null) {
            showLoadingDialog(true);
            wvMotionWebView.loadUrl("javascript:(function(){ApplyMotionArea();})()");
        }
    }

    public void showMotionWebView(boolean bShow) {
        if ( llMotionWebView != null ) {
            llMotionWebView.setVisibility(bShow ? View.VISIBLE : View.GONE);
        }
    }

    @SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
    private void loadMotionWebView(final int iCh) {
        final String sMotionParam;
        String sAreaSelect, sAreaClear;

        // The WebView setup and the "android" bridge are done once. Adding the interface again on
        // each call would not be needed.
        if (wvMotionWebView == null) {
            wvMotionWebView = (WebView) findViewById(R.id.wvMotionWebView);
            wvMotionWebView.getSettings().setJavaScriptEnabled(true);
            wvMotionWebView.setWebChromeClient(new MyWebChromeClient());
            wvMotionWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);

            // JavascriptInterface methods are called off the UI thread. They only store the result
            // and post to a handler, leaving view work to the handler.
            wvMotionWebView.addJavascriptInterface(new Object(){

                @JavascriptInterface
                public void setButton( String sResult ) {
                    LOG("callback setButton => " + sResult);
                    btnResponseStr = sResult;
                    setButtonMotionHandler.sendEmptyMessage(0);
                }

                @JavascriptInterface
                public void ApplyMotionArea(String sResult)
                {
                    LOG("callback ApplyMotionArea => " + sResult);
                    mMaskArea = sResult;
                    LOG(LL.E, "callback ApplyMotionArea => mMaskArea=" + mMaskArea);
                    setApplyMotionAreaHandler.sendEmptyMessage(0);
                }
            }, "android");
        }

        // mMotionArea and mMaskArea are joined here unescaped. The whole string is escaped when it
        // is put into the page.
        sMotionParam = "action=Motion&channel="+mMotionCh+"&MotionAreaRes="+mMotionArea+"&MotionMaskArea="+mMaskArea+"&interval=3";
        sAreaSelect = getString(R.string.selectAll);
        sAreaClear = getString(R.string.clearAll);

        // The client is replaced on every call, so onPageFinished uses this call's parameters
        // rather than those captured by an earlier one.
        wvMotionWebView.setWebViewClient( new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                LOG("onPageFinished() url=" + url);
                String s = "parameter='" + escapeJs(sMotionParam) + "';";
                s += "ip='" + escapeJs(o.IP) + "';";
                s += "port='" + escapeJs(o.Port) + "';";
                s += "username='" + escapeJs(o.Username) + "';";
                s += "password='" + escapeJs(o.Password) + "';";
                s += "selectbutton='" + escapeJs(sAreaSelect) + "';";
                s += "clearbutton='" + escapeJs(sAreaClear) + "';";
                s += "imagetimer='off';";
                s += "imgpath='" + escapeJs(mSnapshotImagePath) + "';";

                // The password is masked in the log only; the script itself carries the real
                // value.
                LOG("s=" + s.replaceAll("password='[^']*'", "password='***'"));

                // Runs only after the page has finished loading, so the values are set in the
                // loaded page and not lost to the navigation.
                wvMotionWebView.loadUrl("javascript:(function(){" + s + "})()");
            }

            @Override
            public void onReceivedError( WebView view, int errorCode, String description, String failingUrl) {
                PelmetraLib.showToast(mContext, R.string.connect_error_text);
            }
        });

        LOG("loadUrl() url=file:///android_asset/motion/index.htm");
        wvMotionWebView.loadUrl("file:///android_asset/motion/index.htm");
    }

    private void CallMotionWebFunction( String s ) {
        if ( wvMotionWebView != null ) {
            wvMotionWebView.loadUrl("javascript:(function(){" + s + "})()");
        }
    }

    private void SaveConfig() {
        if (!IsInputDetailOK())
            return;

        showLoadingDialog(true);
        PelmetraLib.executeAsyncTask(new SetManualRecTask(), new Integer[]{ 0 });
    }

    /**
     * After trimming, the SSID needs at least 2 characters and the Wi-Fi password at least 8.
     */
    private boolean IsInputDetailOK() {

        String s = etSSID.getText().toString().trim();
        if (s.equals("") || s.length() < 2 || PelmetraLib.isSsidInvalid(s)) {
            PelmetraLib.showToast(this, String.format(getString(R.string.ruleInputErr), getString(R.string.wifiName)));
            etSSID.requestFocus();
            return false;
        }

        s = etSsidPass.getText().toString().trim();
        if (s.equals("") || s.length() < 8 || PelmetraLib.isPasswordInvalid(s)) {
            PelmetraLib.showToast(this, String.format(getString(R.string.ruleInputErr), getString(R.string.wifiPassword)));
            etSsidPass.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * btnSave is disabled while the dialog shows, so btnSave must already be set. The dialog
     * cannot be cancelled by the user. Dismissing drops the reference, so the next show builds a
     * new dialog.
     */
    private void showLoadingDialog( boolean bShow ) {

        btnSave.setEnabled( !bShow );
        if ( bShow ) {
            if ( loadingDialog == null ) {
                loadingDialog = PelmetraLib.NewProgressDialog(this);
                loadingDialog.setMessage( getString(R.string.loading) );
                loadingDialog.setIndeterminate( true );
                loadingDialog.setCancelable( false );
                loadingDialog.setCanceledOnTouchOutside( false );
            }

            loadingDialog.show();
        } else {
            if ( loadingDialog != null ) {
                try { loadingDialog.dismiss(); } catch (IllegalArgumentException e) {}

                loadingDialog = null;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        PollingAddDeviceOkFlag = false;
    }

    @Override
    public void finish() {
        super.finish();

        // Runs after super.finish so the exit animation goes with the closing activity.
        PelmetraLib.TranslateAnimation( this, false );
    }

    /**
     * Closes the visible panel in this fixed order of priority. The activity is left only when no
     * panel is open.
     */
    @Override
    public void onBackPressed() {
        if ( llWizardWebView != null && llWizardWebView.getVisibility() == View.VISIBLE ) {
            showWizardWebView( false );
        } else if ( llWiFiNvrManual != null && llWiFiNvrManual.getVisibility() == View.VISIBLE ) {
            showWiFiNvrManualForm(false);
        } else if ( llWiFiNvrLocalSearch != null && llWiFiNvrLocalSearch.getVisibility() == View.VISIBLE ) {
            showWiFiNvrLocalSearchForm(false);
        } else if ( llMotionWebView != null && llMotionWebView.getVisibility() == View.VISIBLE ) {
            showMotionWebView(false);
        } else if ( llAccountList != null && llAccountList.getVisibility() == View.VISIBLE ) {
            showAccountList(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        // The flag is cleared before finish, so one outside touch closes the activity only once.
        if ( TouchOutsizeToClose )
            if ( PelmetraLib.CheckTouchWinOutside(this, event) ) {
                TouchOutsizeToClose = false;
                finish();
            }
        return super.onTouchEvent(event);
    }

    /**
     * super.clone is a shallow copy. That is enough here, since the fields are ints and Strings,
     * which cannot be changed.
     */
    public class HddOO implements Cloneable {
        public int hddno = 1;
        public String key = "";
        public String Type = "";
        public String Status = "";
        public String TotalSize = "";
        public String FreeSize = "";

        @Override
        public Object clone() throws CloneNotSupportedException {

            return super.clone();
        }
    }

}
