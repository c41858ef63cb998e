package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class MobileAdvanceConfig extends Activity implements TypeDefine {
    private Context mContext;
    public static LiveOO o;

    private static int WiFiMode;
    private static boolean OnlyAPCanBeEdit = true;
    private LinearLayout llStorageBox;
    private EditText etSSID, etSsidPass;

    private List<HddOO> HddList;
    private View HddView[];

    private String sVendor[];
    private ToggleButton tbEventRec, tbManualRec, tbRecAudio;

    private TextView tvVendor;

    String mMotionArea;

    String mMaskArea;

    int mMotionCh;
    private Handler setMotionSnapshotImageHandler;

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


    private class GetMotionAreaTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&operate=redirect&nvr_channel=" + mMotionCh;

                LOG(TypeDefine.LL.V, "GetManualRecTask uri=" + uri);

                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "GetMotionAreaTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            try {
                if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                    mMotionArea = PelmetraLib.getCgiValWithDefault(strResult, "Capability.Video.MotionArea=", "QVGA");
                }
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "GetMotionAreaTask onPostExecute()", e);
            }
            PelmetraLib.executeAsyncTask(new GetMaskAreaTask(), new Integer[]{0});
        }
    }

    private class SetManualRecTask extends AsyncTask<Integer, Integer, String> {
        boolean isManualRec = false;

        @Override
        protected String doInBackground(Integer... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/Rule.cgi?action=set&command=edit&type=template";

                isManualRec = (params[0] == 0);

                if (isManualRec) {
                    uri += "&template=T6&rule=1&Enable=" + (tbManualRec.isChecked() ? "ON" : "OFF");
                } else {
                    uri += "&template=T1&rule=1&Enable=" + (tbEventRec.isChecked() ? "ON" : "OFF");
                }

                LOG(TypeDefine.LL.V, "SetManualRecTask uri=" + uri);

                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "SetManualRecTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(TypeDefine.LL.I, "SetManualRecTask strResult=" + strResult);

            if (isManualRec) {
                PelmetraLib.executeAsyncTask(new SetManualRecTask(), new Integer[]{1});
            } else {
                PelmetraLib.executeAsyncTask(new SetRecAudioTask(), new Integer[]{0});
            }
        }
    }

    private class SetMaskAreaTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";

                uri += "&Camera.Detection.MaskArea=" + mMaskArea;
                uri += "&operate=redirect&nvr_channel=" + mMotionCh;

                LOG(TypeDefine.LL.V, "SetMaskAreaTask uri=" + uri);

                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "SetMaskAreaTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {

            try {
                if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                    showMotionWebView(false);
                }
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "GetMaskAreaTask onPostExecute()", e);
            }
            showLoadingDialog(false);
        }
    }

    private class GetSnapshotImageTask extends AsyncTask<String, Integer, byte[]> {

        @Override
        protected byte[] doInBackground(String... params) {
            byte[] byteResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/guest/Video.cgi?media=JPEG&channel=" + mMotionCh + "&rnd=" + Math.random();
                LOG(TypeDefine.LL.V, "GetSnapshotImageTask uri=" + uri);
                byteResult = PelmetraLib.GetHttpBitmap(uri, o.LoginAuth);
            } catch (Exception e) {
            }
            return byteResult;
        }

        @Override
        protected void onPostExecute(byte[] byteResult) {
            LOG(TypeDefine.LL.I, "GetSnapshotImageTask byteResult=" + byteResult);
            Message msg = new Message();
            msg.obj = byteResult;
            setMotionSnapshotImageHandler.sendMessage(msg);
        }
    }

    private class GetMaskAreaTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=get&category=Camera.Detection.*&operate=redirect&nvr_channel=" + mMotionCh;
                LOG(TypeDefine.LL.V, "GetMaskAreaTask uri=" + uri);
                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "GetMaskAreaTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {

            try {
                LOG(TypeDefine.LL.I, "GetMaskAreaTask strResult=" + strResult);
                if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                    mMaskArea = PelmetraLib.getCgiVal(strResult, "Camera.Detection.MaskArea=");
                    LOG(TypeDefine.LL.E, "GetMaskAreaTask mMaskArea=" + mMaskArea);
                }
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "GetMaskAreaTask onPostExecute()", e);
            }
            PelmetraLib.executeAsyncTask(new GetSnapshotImageTask(), new String[]{""});
        }
    }

    private class GetVendorsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/nobody/GetVendors";

                LOG(TypeDefine.LL.V, "GetGetVendorsTask uri=" + uri);

                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(TypeDefine.LL.I, "GetGetVendorsTask onPostExecute => " + strResult);

            if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                try {
                    int iVendorCount = Integer.parseInt(PelmetraLib.getCgiVal(strResult, "GetVendorsResponse.Count="));

                    sVendor = new String[iVendorCount];
                    for (int i = 1; i <= iVendorCount; i++) {
                        sVendor[i - 1] = PelmetraLib.getCgiVal(strResult, "GetVendorsResponse.Vendor" + i + ".token=");
                    }
                    tvVendor.setText(sVendor[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            showLoadingDialog(false);
        }
    }

    private class GetApSsidByNvrTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi?action=getAPInfo";
                LOG(TypeDefine.LL.V, "GetApSsidByNvrTask uri=" + uri);

                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            int iResponseStatusCode = PelmetraLib.iResponseStatusCode;
            LOG(TypeDefine.LL.V, "GetApSsidByNvrTask(" + iResponseStatusCode + ") strResult=" + strResult);

            int iStatus = -1;
            String SSID = "", PWD = "";
            try {
                if (strResult != null) {
                    if (PelmetraLib.isErrNoToast(strResult)) {
                        String[] arrayErrCode = strResult.split("\n");
                        iStatus = Integer.parseInt(arrayErrCode[0]);
                    } else {
                        iStatus = 0;
                        SSID = PelmetraLib.getCgiValWithDefault(strResult, "Network.WIFI.AP.SSID=", "");
                        PWD = PelmetraLib.getCgiValWithDefault(strResult, "Network.WIFI.AP.Password=", "");

                        LOG(TypeDefine.LL.E, "GetApSsidByNvrTask SSID=" + SSID);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            String backStr = "162\\t" + iStatus + "\\t" + SSID + "\\t" + PWD;
            LOG("backStr=" + backStr);
            WebComObject_SetCloudDeviceConfigInfo(backStr);

        }
    }

    private class SetWiFiInfoTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected String doInBackground(Integer... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/WIFI.cgi?action=setWiFiInfo";

                String SSID = URLEncoder.encode(etSSID.getText().toString().trim(), "UTF-8");
                String PWD = URLEncoder.encode(etSsidPass.getText().toString().trim(), "UTF-8");
                if (OnlyAPCanBeEdit) {
                    uri += "&ap_ssid=" + SSID + "&ap_pass=" + PWD;
                } else {
                    if (WiFiMode == 0)
                        uri += "&opmode=AP&ap_ssid=" + SSID + "&ap_pass=" + PWD;
                    else
                        uri += "&opmode=ST&st_ssid=" + SSID + "&st_pass=" + PWD;
                }

                LOG(TypeDefine.LL.V, "SetWiFiInfoTask uri=" + uri);
                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "SetWiFiInfoTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            LOG(TypeDefine.LL.I, "SetWiFiInfoTask strResult=" + strResult);
            showLoadingDialog(false);
        }
    }

    private class SetRecAudioTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            String strResult = null;
            try {
                String uri = "http://" + o.URI + "/cgi-bin/user/Config.cgi?action=set";

                uri += "&NVR.Record.CH1.Audio=" + (tbRecAudio.isChecked() ? "ON" : "OFF");
                uri += "&NVR.Record.CH2.Audio=" + (tbRecAudio.isChecked() ? "ON" : "OFF");

                LOG(TypeDefine.LL.V, "SetRecAudioTask uri=" + uri);

                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "SetRecAudioTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {
            PelmetraLib.executeAsyncTask(new SetWiFiInfoTask(), new Integer[]{0});
        }
    }

    int keyIndex;
    String keyAction;
    HddOO keyHddOO;
    Handler waitForGetHddInfoHandler;

    private class GetHddInfoTask extends AsyncTask<Integer, Integer, String> {
        boolean needPollingHddInfo = false;

        @Override
        protected String doInBackground(Integer... params) {
            String strResult = null;
            try {
                needPollingHddInfo = (params[0] == 1);
                String uri = "http://" + o.URI + "/cgi-bin/supervisor/";
                if (needPollingHddInfo && keyAction.equals("clean"))
                    uri += "Hdd.cgi?action=get_clean_progress";
                else
                    uri += "NVR.cgi?action=get&command=hdd_physical_info";
                LOG(TypeDefine.LL.V, "GetHddInfoTask uri=" + uri);
                strResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth, o);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "GetHddInfoTask doInBackground()", e);
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String strResult) {

            try {
                LOG(TypeDefine.LL.I, "GetHddInfoTask strResult=" + strResult);
                if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                    String splitStr = strResult.split("\n")[2];

                    if (needPollingHddInfo) {
                        String strStatus;
                        if (keyAction.equals("clean")) {
                            String[] array = splitStr.split(" ");
                            if (array[1].equals("0")) {
                                String strProgress = array[0].split("=")[1];
                                strStatus = strProgress + " " + array[3] + "%";
                                TextView tvHddStatus = (TextView) HddView[keyIndex].findViewById(R.id.tvHddStatus);
                                tvHddStatus.setText(strStatus);
                                waitForGetHddInfoHandler.sendEmptyMessageDelayed(0, 1000);
                            } else {
                                PelmetraLib.executeAsyncTask(new GetHddInfoTask(), new Integer[]{0});
                            }
                        } else {
                            String key = keyHddOO.key + "_status=";
                            int iStart = splitStr.indexOf(key) + key.length();
                            int iEnd = splitStr.indexOf("&", iStart);
                            strStatus = splitStr.substring(iStart, iEnd);

                            if ((keyAction.equals("umount") && strStatus.equals("Inactive"))
                                    || (keyAction.equals("mount") && strStatus.equals("Ready"))) {
                                PelmetraLib.executeAsyncTask(new GetHddInfoTask(), new Integer[]{0});
                            } else {
                                waitForGetHddInfoHandler.sendEmptyMessageDelayed(0, 1000);
                            }
                        }
                        // Polling continues, so the loading dialog stays up
                        return;
                    } else {
                        String[] array = splitStr.split("&");

                        llStorageBox.removeAllViews();
                        HddList = new ArrayList<HddOO>();
                        HddOO hdd = null;
                        String key = "";
                        for (int i = 1; i < array.length; i++) {
                            String hddParam = array[i];
                            if (!key.equals("") && hddParam.indexOf(key) >= 0) {
                                if (hddParam.indexOf(key + "_type=") == 0) {
                                    hdd.Type = hddParam.split("=")[1];
                                } else if (hddParam.indexOf(key + "_status=") == 0) {
                                    hdd.Status = hddParam.split("=")[1];
                                } else if (hddParam.indexOf(key + "_size=") == 0) {
                                    hdd.TotalSize = hddParam.split("=")[1];
                                } else if (hddParam.indexOf(key + "_free=") == 0) {
                                    float fFreeSize = Float.parseFloat(hddParam.split("=")[1]) / 1024;
                                    hdd.FreeSize = String.format("%.2f", fFreeSize) + "GB";
                                } else if (hddParam.indexOf(key + "_index=") == 0) {
                                    hdd.hddno = Integer.parseInt(hddParam.split("=")[1]);
                                }
                            } else {
                                if (hdd != null) HddList.add((HddOO) hdd.clone());
                                key = hddParam.split("=")[0];
                                hdd = new HddOO();
                                hdd.key = key;
                            }
                        }
                        if (hdd != null) HddList.add((HddOO) hdd.clone());

                        if (HddList.size() > 0)
                            showStorageInfo();
                    }
                }
            } catch (CloneNotSupportedException e) {
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "GetHddInfoTask onPostExecute()", e);
            }

            showLoadingDialog(false);
        }
    }

}
