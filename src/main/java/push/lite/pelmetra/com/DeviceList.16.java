package push.lite.pelmetra.com;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Locale;

public class DeviceList extends DeviceListEdit implements TypeDefine, TypeDefineAVC {

    private Context mContext;

    public static boolean RUNING;

    private ImageView[] ivHasNewVer;

    private TextView[] tvInfoStatus;

    private LinearLayout[] llPreview;

    public static LiveOO[] oo;

    private LiveOO no;

    public int editSelectedIndex;

    String sNewVersionTime;
    private long mCacheSysTime;
    private int checkFWUpdateTimeout;

    private class AutoUpgradeTask extends AsyncTask<String, Integer, String> {

        String AutoUpgrading_ControlFlow = "";
        String AutoUpgrading_ControlStep = "";
        String AutoUpgrading_SyncString = "SyncString";
        String uniqueId = "";
        String strResult = "";
        int UpgradeVersion = 0;
        int index = -1;
        LiveOO auo;

        @Override
        protected String doInBackground(String... params) {
            try {
                AutoUpgrading_ControlFlow = params[0];
                AutoUpgrading_ControlStep = params[1];
                uniqueId = params[2];
                UpgradeVersion = Integer.parseInt(params[3]);
                index = getContentListIndex(uniqueId);

                if (index <= -1) {
                    return "-1";
                }

                if (oo[index].IsCloud || oo[index].IsQRCode) //EZCloud, QRCode
                    auo = PelmetraLib.getLiveOO_clone(no);
                else //Local
                    auo = PelmetraLib.getLiveOO_clone(oo[index]);

                while (!isCancelled()) {
                    String flow = getFlow();
                    String step = getStep();

                    if (!RUNING) {
                        flow = "exit";
                    }

                    if (flow.equalsIgnoreCase("CheckNewVersion")) { // [ Check New Version ]
                        if (step.equalsIgnoreCase("1") || step.equalsIgnoreCase("2")) {
                            String uri = "http://" + auo.URI + "/cgi-bin/supervisor/LastFirmware.cgi";
                            if (step.equalsIgnoreCase("2")) {
                                uri += "?action=check";
                            }
                            LOG(LL.V, "doInBackground -> uri = " + uri);
                            strResult = PelmetraLib.GetHttpResponse(uri, auo.LoginAuth, auo);
                            publishProgress(Integer.parseInt(step));
                            setStep("");
                        } else if (step.equalsIgnoreCase("3")) {
                            Thread.sleep(2 * 1000); //sleep 2 sec
                            String uri = "http://" + auo.URI + "/cgi-bin/supervisor/LastFirmware.cgi";
                            LOG(LL.V, "doInBackground -> uri = " + uri);
                            strResult = PelmetraLib.GetHttpResponse(uri, auo.LoginAuth, auo);
                            publishProgress(Integer.parseInt(step));
                            setStep("");
                        } else if (step.equalsIgnoreCase("sleep")) {
                            Thread.sleep(1 * 1000); //sleep 1 sec
                        }
                    }
                    else if (flow.equalsIgnoreCase("AutoUpgrade")) { // [ Auto Upgrading ]
                        if (step.equalsIgnoreCase("1")) {
                            String uri = "http://" + auo.URI + "/cgi-bin/supervisor/";
                            if (UpgradeVersion == 1) //Type=1
                                uri += "LastFirmware.cgi?action=upgrade";
                            else
                                uri += "Firmware.cgi?action=auto_upgrade&command=upgrade_all";
                            LOG(LL.V, "doInBackground -> uri = " + uri);
                            strResult = PelmetraLib.GetHttpResponse(uri, auo.LoginAuth, auo);
                            publishProgress(Integer.parseInt(step));
                            setStep("");
                        }
                    }
                    else if (flow.equalsIgnoreCase("GetDownloadPercent")) { // [ Get Download Percent ]
                        if (step.equalsIgnoreCase("1")) {
                            Thread.sleep(3 * 1000); //sleep 3 sec
                            String uri = "http://" + auo.URI + "/cgi-bin/supervisor/";
                            if (UpgradeVersion == 1) //Type=1
                                uri += "LastFirmware.cgi";
                            else
                                uri += "Firmware.cgi?action=auto_upgrade&command=get_download_percent";
                            LOG(LL.V, "doInBackground -> uri = " + uri);
                            strResult = PelmetraLib.GetHttpResponse(uri, auo.LoginAuth, auo);
                            publishProgress(Integer.parseInt(step));
                            setStep("");
                        }
                    }
                    else if (flow.equalsIgnoreCase("upgradeProgress")) { // [ Upgrade Progress ]
                        if (step.equalsIgnoreCase("1")) {
                            Thread.sleep(3 * 1000); //sleep 3 sec
                            String uri = "http://" + auo.URI + "/cgi-bin/supervisor/Firmware.cgi?action=get&information=progress";
                            LOG(LL.V, "doInBackground -> uri = " + uri);
                            strResult = PelmetraLib.GetHttpResponse(uri, auo.LoginAuth, auo);
                            publishProgress(Integer.parseInt(step));
                            setStep("");
                        }
                    }
                    else if (flow.equalsIgnoreCase("exit")) {
                        LOG("doInBackground -> AutoUpgradeTask Exit, URI = " + auo.URI);
                        cancel(true);
                    }
                }
            } catch (Exception ex) {
                PelmetraLib.ELog(mContext, "AutoUpgradeTask doInBackground()", ex);
            }
            return "";
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            boolean ExitFlag = false;
            try {
                String flow = getFlow();
                int step = progress[0];
                LOG("onProgressUpdate -> flow = " + flow + ", step = " + step + ", URI = " + auo.URI);

                /* [ Check New Version ] */
                if (flow.equalsIgnoreCase("CheckNewVersion")) {
                    if ((step == 1 || step == 2 || step == 3) && PelmetraLib.isErr(mContext, strResult))
                        ExitFlag = true;
                    if (step == 1) {
                        String time = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "time=");
                        mCacheSysTime = System.currentTimeMillis();
                        sNewVersionTime = time;
                        setStep("2");
                    } else if (step == 2) {
                        setStep("3");
                    } else if (step == 3) {
                        String time = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "time=");
                        if (sNewVersionTime.equals(time)) {
                            long dif = System.currentTimeMillis() - mCacheSysTime;
                            if (dif > checkFWUpdateTimeout*1000) {
                                LOG("Firmware upgrade fail.");
                                PelmetraLib.showToast(mContext, R.string.fw_upgrade_failed);
                                ExitFlag = true;
                            } else
                                setStep("3");
                        } else {
                            String status = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "status=");
                            String version = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "version=");

                            if (status.equals("lastfirmwareavailable") || status.indexOf("download") >= 0) {
                                showLoadingDialog(false);
                                String msg = PelmetraLib.ReplaceString(mContext.getString(R.string.newFwUpgrade), "%newfw%", version);
                                PelmetraLib.NewAlertDialogBuilder(mContext)
                                        .setTitle(auo.Title)
                                        .setMessage(msg)
                                        .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                setExit();
                                            }
                                        })
                                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface arg0, int arg1) {
                                                setFlow("AutoUpgrade");
                                                setStep("1");
                                            }
                                        })
                                        .show();
                                setStep("sleep");
                            } else if (status.equals("islastfirmware")) {
                                PelmetraLib.showToast(mContext, R.string.fwVerLatest);
                                closeHasNewVersion();
                                ExitFlag = true;
                            } else if (status.equals("checkfail")) {
                                PelmetraLib.showToast(mContext, R.string.fw_upgrade_failed);
                                ExitFlag = true;
                            } else { // any other status is shown as it is
                                PelmetraLib.showToast(mContext, status);
                                closeHasNewVersion();
                                ExitFlag = true;
                            }
                        }
                    }
                }
                /* [ Auto Upgrading ] */
                else if (flow.equalsIgnoreCase("AutoUpgrade")) {
                    if (step == 1) {
                        if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                            index = getContentListIndex(uniqueId);
                            tvInfoStatus[index].setText(R.string.fwUpgrading);
                            oo[index].IsAutoUpgrading = true;
                            if (UpgradeVersion == 1) { //Type=1
                                oo[index].HasNewVersion = false;
                                PelmetraLib.SetDeviceExtraDataPref(mContext, 5, no);
                                ivHasNewVer[index].setVisibility(View.GONE);
                                llPreview[index].setOnClickListener(null);
                            }
                            setFlow("GetDownloadPercent");
                            setStep("1");
                        }
                        else {
                            String msg = "(" + oo[index].Title + ") " + getString(R.string.fw_upgrade_failed);
                            PelmetraLib.showToast(mContext, msg);
                            setExit();
                        }
                    }
                }
                /* [ Get Download Percent ] */
                else if (flow.equalsIgnoreCase("GetDownloadPercent")) {
                    if (step == 1) {
                        if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                            index = getContentListIndex(uniqueId);
                            LOG("GetDownloadPercent -> strResult = " + strResult);
                            LOG("GetDownloadPercent -> index = " + index + ", UpgradeVersion = " + UpgradeVersion);
                            if (UpgradeVersion == 1) { //Type=1
                                String status = PelmetraLib.getCgiVal(strResult.toLowerCase(Locale.getDefault()), "status=");
                                if (status.indexOf("fail") != -1) {
                                    LOG("GetDownloadPercent -> fail");
                                    oo[index].IsAutoUpgrading = false;
                                    tvInfoStatus[index].setText(oo[index].DeviceTypeName);
                                    String msg = "(" + oo[index].Title + ") " + getString(R.string.fw_upgrade_progress_failed);
                                    PelmetraLib.showToast(mContext, msg);
                                    setExit();
                                } else if (status.indexOf("finish") != -1 || status.equals("islastfirmware")) {
                                    LOG("GetDownloadPercent -> finish");
                                    oo[index].IsAutoUpgrading = false;
                                    if (oo[index].IsCloud)//EZCloud
                                        tvInfoStatus[index].setText("EaZy " + oo[index].co.device_type);
                                    else
                                        tvInfoStatus[index].setText(oo[index].DeviceTypeName);
                                    String msg = "(" + oo[index].Title + ") " + getString(R.string.fw_upgrade_reboot);
                                    PelmetraLib.showToast(mContext, msg);
                                    setExit();
                                } else {
                                    String[] s1 = status.split(" ");
                                    String s = (s1[0].equals("")) ? "" : s1[0].toLowerCase();
                                    String p = ((s1.length > 1) ? s1[1] : "0").replace("%", "");
                                    String msg = (s.equals("upgradestart")) ? s : s + " " + p + "%";
                                    tvInfoStatus[index].setText(msg);
                                    LOG("GetDownloadPercent -> run - > s = " + s + ", p = " + p);
                                    setStep("1");
                                }
                            } else { //Type=0
                                int p = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Percent=", "0"));
                                LOG(LL.I, "Download... p=" + p + "%");
                                if (p > 99) { //Start AutoUpgrading
                                    LOG(LL.I, "Download Finish!!!");
                                    setFlow("upgradeProgress");
                                    setStep("1");
                                }
                                else { //Now Downloading
                                    LOG(LL.I, "Download... ");
                                    float p2 = p/2; //Download: (0 ~ 50%)
                                    tvInfoStatus[index].setText(getString(R.string.fwUpgrading)+" "+((int)p2)+"%");
                                    setStep("1");
                                }
                            }
                        }
                        else {
                            PelmetraLib.showToast(mContext, R.string.fw_upgrade_progress_failed);
                            setExit();
                        }
                    }
                }
                /* [ upgradeProgress ] */
                else if (flow.equalsIgnoreCase("upgradeProgress") && step == 1) {
                    if (strResult != null && !PelmetraLib.isErrNoToast(strResult)) {
                        index = getContentListIndex(uniqueId);
                        String Finished = PelmetraLib.getCgiVal(strResult, "Finished=");
                        LOG(LL.I, "??? Finished="+Finished);
                        if (Finished.equals("1")) { //Finished
                            LOG(LL.I, "Finish!!!");
                            oo[index].IsAutoUpgrading = false;
                            tvInfoStatus[index].setText("EaZy " + oo[index].co.device_type);
                            setExit();
                        }
                        else { //Upgrading
                            LOG(LL.I, "Upgrading... ");
                            float p1 = 0; //Upgrading: (50% ~ 100%)
                            int Total = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Total=", "0"));
                            int Index = Integer.parseInt(PelmetraLib.getCgiValWithDefault(strResult, "Index=", "0"));
                            String[] FileType = {"xml=", "kernel=", "boot=", "img="};
                            int Percent = Integer.parseInt(PelmetraLib.getCgiValWithDefaultArr(strResult, FileType, "0"));
                            if (Total == 0 || Index < 1)
                                p1 = 0;
                            else
                                p1 = (Index - 1) * 100 / Total;
                            float p2 = Percent/Total;
                            float p = (p2 + p1)/2 + 50;
                            LOG(LL.I, "Upgrading... p=" + ((int)p) + "%"+"  p0="+Percent+", p1="+((int)p1)+", p2="+((int)p2));
                            tvInfoStatus[index].setText(getString(R.string.fwUpgrading)+" "+((int)p)+"%");
                            setStep("1");
                        }
                    }
                    else {
                        PelmetraLib.showToast(mContext, R.string.fw_upgrade_progress_failed);
                        setExit();
                    }
                }

                if (ExitFlag) {
                    showLoadingDialog(false);
                    setExit();
                }
            } catch (Exception ex) {
                PelmetraLib.ELog(mContext, "AutoUpgradeTask onProgressUpdate()", ex);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                LOG(LL.I, "AutoUpgradeTask result = " + result);
            } catch (Exception ex) {
                PelmetraLib.ELog(mContext, "AutoUpgradeTask onPostExecute()", ex);
            }
        }


        private String getFlow() {
            synchronized (AutoUpgrading_SyncString) {
                return AutoUpgrading_ControlFlow;
            }
        }

        private String getStep() {
            synchronized (AutoUpgrading_SyncString) {
                return AutoUpgrading_ControlStep;
            }
        }

        private void setFlow(String flow) {
            synchronized (AutoUpgrading_SyncString) {
                AutoUpgrading_ControlFlow = flow;
            }
        }

        private void setStep(String step) {
            synchronized (AutoUpgrading_SyncString) {
                AutoUpgrading_ControlStep = step;
            }
        }

        private void setStepNext() {
            synchronized (AutoUpgrading_SyncString) {
                int step = Integer.parseInt(getStep());
                step++;
                setStep(String.valueOf(step));
            }
        }

        private void setExit() {
            synchronized (AutoUpgrading_SyncString) {
                setFlow("exit");
            }
        }
    }

    Handler clearHddPercentHandler;

    private class GetClearHddPercentTask extends AsyncTask<Integer, Integer, String> {

        int itemIndex = 0;

        @Override
        protected String doInBackground(Integer... params) {
            try {
                itemIndex = params[0];
                String uri = "http://" + oo[itemIndex].URI + "/Login.cgi";
                LOG(LL.V, "GetClearHddPercentTask uri=" + uri);
                return PelmetraLib.GetHttpResponseQuick(uri, oo[itemIndex].LoginAuth, oo[itemIndex]);
            }
            catch (Exception ex) {
                PelmetraLib.ELog(mContext, "GetClearHddPercentTask doInBackground()", ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                LOG(LL.I, "GetClearHddPercentTask strResult=" + result);

                if (result != null && !PelmetraLib.isErrNoToast(result)) {
                    if (oo != null && oo.length > itemIndex && oo[itemIndex].IsHddClearing) {
                        String status = PelmetraLib.getCgiVal(result, "Hdd-Status=");
                        if (status.equals("") || status.indexOf("Ready") >= 0) { //HDD Clear Completed
                            oo[itemIndex].IsHddClearing = false;
                            tvInfoStatus[editSelectedIndex].setText(oo[itemIndex].DeviceTypeName);
                        }
                        else { //HDD Clearing
                            if (!status.equals("Progress") && !status.equals("Formatting") && !status.equals("Scanning")) {
                                try {
                                    String[] splits = status.split(" ");
                                    status = splits[0].split("-")[0] + " " + (oo[itemIndex].IsNVR ? "Internal" : "HDD") + " " + splits[1] + " " + splits[3] + "%";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            tvInfoStatus[itemIndex].setText(status);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Thread.sleep(2 * 1000); // sleep 2 sec
                                        clearHddPercentHandler.sendEmptyMessage(itemIndex);
                                    } catch (Exception e) {
                                    }
                                }
                            }).start();
                        }
                    }
                }
            }
            catch (Exception ex) {
                PelmetraLib.ELog(mContext, "GetDownloadPercentTask onPostExecute()", ex);
            }
        }
    }

}
