package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ToggleButton;
import java.util.HashMap;
import java.util.List;

public class MobileAdvanceConfig extends Activity implements TypeDefine {

    public static LiveOO o;
    private Context mContext;
    private ImageView ivPreview;
    //@ Manual Record
    private ToggleButton tbEventRec;
    private ToggleButton tbManualRec;
    private boolean PollingAddDeviceOkFlag;
    String strFreeCh;
    Handler waitForGetHddInfoHandler;
    Handler WaitForAddDeviceOkHandler;

    private class GetManualRecTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=query&command=list_setting_item&type=template";
                LOG(LL.V, "GetManualRecTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "GetManualRecTask doInBackground()", ignored);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            try {
                if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                    String sManualRecEn = PelmetraLib.getCgiVal(strResult, "Template.T6.R1.Enable=");
                    String sEventRecEn = PelmetraLib.getCgiVal(strResult, "Template.T1.R1.Enable=");

                    LOG(LL.I, "sManualRecEn = " + sManualRecEn);
                    LOG(LL.I, "sEventRecEn = " + sEventRecEn);

                    tbManualRec.setChecked(sManualRecEn.equals("ON"));
                    tbEventRec.setChecked(sEventRecEn.equals("ON"));
                }
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "GetManualRecTask onPostExecute()", ignored);
            }


            //@@ get recording audio
            PelmetraLib.executeAsyncTask(new GetRecAudioTask(), new Integer[]{0});
        }

    }

    //@ Custom Alert Web Chrome Client
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            LOG(LL.V, "from web alert -> " + message);
            PelmetraLib.NewAlertDialogBuilder(mContext)
                    .setIcon(R.drawable.ic_dialog_alert_holo_light)
                    .setTitle(R.string.alert)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();

            result.confirm();
            return true;
        }
    }
    HddOO keyHddOO;
    String keyAction;

    private class SetHddActionTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/Hdd.cgi?action=" + keyAction + "&hddno=" + keyHddOO.hddno;
                LOG(LL.V, "SetHddActionTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "SetHddActionTask doInBackground()", ignored);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetHddActionTask strResult=" + strResult);

            if (strResult != null && !PelmetraLib.isErr(mContext, strResult)) {
                waitForGetHddInfoHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                showLoadingDialog(false);
            }
        }
    }
    //@ Time Sync
    private int dateYY = 0;
    private int dateMM = 0;
    private int dateDD = 0;
    private int newHH = 0;
    private int newMM = 0;
    private int newSS = 0;
    private int indexTimeZone = 0;
    private class SetServerTimeTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/guest/Time.cgi?action=set";
                uri += "&year=" + dateYY + "&month=" + dateMM + "&day=" + dateDD;
                uri += "&hour=" + newHH + "&minute=" + newMM + "&second=" + newSS;
                LOG(LL.V, "SetServerTimeTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "SetServerTimeTask doInBackground()", ignored);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetServerTimeTask strResult=" + strResult);

            showLoadingDialog(false);
        }
    }
    private class SetTimeZoneTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";
                uri += "&Network.SNTP.GMT=" + GMTArr[indexTimeZone][0].trim();
                uri += "&Network.SNTP.GMTOffset=" + GMTArr[indexTimeZone][1].trim();
                LOG(LL.V, "SetTimeZoneTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "SetTimeZoneTask doInBackground()", ignored);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetTimeZoneTask strResult=" + strResult);

            waitForTimeSyncHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    Handler waitForTimeSyncHandler;

    private class SetForceSyncTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set&Network.SNTP.ForceSync=YES";
                LOG(LL.V, "SetForceSyncTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "SetForceSyncTask doInBackground()", ignored);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetForceSyncTask strResult=" + strResult);

            waitForTimeSyncHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    private class GetAccountListTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=list";
                LOG(LL.V, "GetUserListTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "GetUserListTask strResult=" + strResult);

            if (strResult != null && !PelmetraLib.isErr(mContext, strResult)) {
                String[] aryGetString = strResult.split("\n");
                AccountOO tmp = null;
                for (int i = 2; i < aryGetString.length; i++) {
                    if (aryGetString[i].contains(".Level=")) {
                        tmp = new AccountOO();
                        tmp.UserName = aryGetString[i].split(".Level=")[0];
                        tmp.Level = aryGetString[i].split(".Level=")[1];
                    } else if (aryGetString[i].contains(".Lifetime=")) {
                        if (tmp != null) {
                            tmp.Lifetime = aryGetString[i].split(".Lifetime=")[1];
                            mAccountList.add(tmp);
                        }
                    }
                }
            }
            showLoadingDialog(false);
            showAccountList(true);
        }
    }

    private List<AccountOO> mAccountList;
    private boolean enAccEditFlag = false;

    private class AccountOO {
        public String UserName = "";
        public String Level = "";
        public String Lifetime = "";
    }

    private class SetAccountUserTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/PwdGrp.cgi?action=" + arg0[0];
                LOG(LL.V, "SetAccountUserTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri.replace(" ", "%20"), o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetAccountUserTask strResult=" + strResult);

            if (strResult != null && !PelmetraLib.isErr(mContext, strResult)) {
                mAccountList = null;

                if (enAccEditFlag) {
                    clickAccEditBtn();
                }
                clickAccount();
            } else {
                showLoadingDialog(false);
            }
        }
    }
    private HashMap<String, DeviceSearchOO> mSearchMap;
    private class SetDaylightSavingTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set" + params[0];
                LOG(LL.V, "SetDaylightSavingTask uri=" + uri);
                return PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            }
            catch (Exception ignored) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetDaylightSavingTask onPostExecute => " + strResult);
            showLoadingDialog(false);
            if (strResult != null) {
                PelmetraLib.isErr(mContext, strResult);
            }
        }

    }
    private class SetFindMeTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi?action=FindMe";
                LOG(LL.V, "SetFindMeTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "SetFindMeTask doInBackground()", ignored);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetFindMeTask strResult=" + strResult);

            showLoadingDialog(false);
        }
    }
    private class SetResetAllTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi?action=ResetAll";
                LOG(LL.V, "SetResetAllTask uri=" + uri);

                String strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
                return strResult;
            }
            catch (Exception ignored) {
                PelmetraLib.ELog(mContext, "SetResetAllTask doInBackground()", ignored);
                return null;
            }

        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetResetAllTask strResult=" + strResult);

            showLoadingDialog(false);
            showCloseDialog();
        }
    }
    private class ShowChPreviewTask extends AsyncTask<String, Integer, byte[]> {

        @Override
        protected byte[] doInBackground(String... params) {
            try {
                String url = "http://" + params[0] + "/cgi-bin/guest/Video.cgi?media=JPEG&resolution=D1";
                LOG(LL.V, "ShowChPreviewTask uri=" + url);
                return PelmetraLib.GetHttpBitmap(url, params[1]);
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(byte[] sltPic) {
            Bitmap bitmap = null;
            try {
                LOG(LL.I, "ShowChPreviewTask strResult=" + sltPic);

                if (sltPic == null) {
                    if (PelmetraLib.iResponseStatusCode == 401) {
                        PelmetraLib.showToast(mContext, R.string.errHttp401);
                    } else {
                        PelmetraLib.showToast(mContext, R.string.errIPAdd);
                    }
                } else if (PelmetraLib.ByteToString(sltPic).indexOf("ERROR:") == -1) {
                    bitmap = BitmapFactory.decodeByteArray(sltPic, 0, sltPic.length);
                }

                ivPreview.setImageBitmap(bitmap);
            }
            catch (Exception ignored) {
                ignored.printStackTrace();
            }

        }
    }

    private class GetNvrSearchTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            try {

                String url = "http://" + o.URI + "/cgi-bin/supervisor/Search.cgi?action=scan_easy";
                LOG(LL.V, "GetNvrSearchTask uri=" + url);
                return PelmetraLib.GetHttpResponse(url, o.LoginAuth, o);
            }
            catch (Exception ignored) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {

            LOG(LL.I, "GetNvrSearchTask onPostExecute => " + strResult);
            if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                try {
                    int device_count = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "Device.Counts="));

                    for (int i = 0; i < device_count; i++) {
                        DeviceSearchOO item = new DeviceSearchOO();
                        item.chSearchName = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device=");
                        item.chPrivate = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Vendor=");
                        item.bIP = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.IP=");
                        item.wPort = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Port="));
                        item.bMAC = PelmetraLib.getCgiVal(strResult, "Device" + i + ".Discovery.Device.Mac=");

                        mSearchMap.put("" + i, item);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }

            showSearchList();
        }
    }

    private class SetNvrChDetailTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                String url = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set" + params[0];
                LOG(LL.V, "SetNvrChDetailTask uri=" + url);

                return PelmetraLib.GetHttpResponse(url, o.LoginAuth, o);
            }
            catch (Exception ignored) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetNvrChDetailTask onPostExecute => " + strResult);

            showLoadingDialog(false);
            if (strResult != null && !PelmetraLib.isErr(mContext, strResult)) {
                showWiFiNvrManualForm(false);

                if (!PollingAddDeviceOkFlag) {
                    PollingAddDeviceOkFlag = true;
                    WaitForAddDeviceOkHandler.sendEmptyMessageDelayed(0, 5000);
                }
            }
        }
    }

    private class SetNvrChDeleteTask extends AsyncTask<String, Integer, String> {
        int ch = 1;

        @Override
        protected String doInBackground(String... params) {
            try {
                ch = Integer.parseInt(params[1]);
                String url = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set" + params[0];
                LOG(LL.V, "SetNvrChDeleteTask uri=" + url);

                return PelmetraLib.GetHttpResponse(url, o.LoginAuth, o);
            }
            catch (Exception ignored) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(LL.I, "SetNvrChDeleteTask onPostExecute => " + strResult);

            showLoadingDialog(false);
            if (strResult != null && !PelmetraLib.isErr(mContext, strResult)) {
                PelmetraLib.showToast(mContext, R.string.DevDelOk);

                String freeCh;
                if (strFreeCh.equals("")) {
                    freeCh = "CH" + ch;
                } else {
                    freeCh = "CH" + ch + "," + strFreeCh;
                }

                LOG(LL.E, "=> strFreeCh=" + strFreeCh + ", freeCh=" + freeCh);

                showDeviceChBtn(freeCh);

                LiveViewMobile.NvrBoxFreeCh = freeCh;
            }
        }
    }

    
}
