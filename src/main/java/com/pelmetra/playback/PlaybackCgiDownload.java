/*
 * Downloads a recorded time span of one channel from a recorder over HTTP CGI and the native
 * playback library, cuts it into an MP4, then saves or shares that file. Control runs from
 * onCreate through StartDownloadHandler to StartDownload and ChkCalculateSizeTask, a free-space
 * check. It then goes through StartDownload2 and finalSetPBLib to GetLoginCgiTask, which starts
 * the native download. Progress and completion come back through the underscore callbacks, which
 * post codes to m_handler; download end leads to startTranscode, and transcode end picks an export
 * step from ExportIndex. Inputs arrive through the public static fields, which must be set before
 * launch, while mPBLib is created by setPBInit and released in finish.
 */
package com.pelmetra.playback;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.pelmetra.widget.WriteStoragePermission;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.Arrays;

import org.json.JSONException;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;
import push.plus.pelmetra.com.PBJNILib;

public class PlaybackCgiDownload extends Activity implements TypeDefine {
    /**
     * Recorder connection settings (IP, URI, credentials, port, auth, preferred download
     * resolution), read throughout; onCreate closes at once if it is null, and GetLoginCgiTask
     * resets its iCGIRetCode before each login request.
     */
    public static LiveOO o;
    /**
     * StartTime and EndTime bound the span and must be non-null at onCreate; DownloadFilename is
     * set by StartDownload2 to the .avc path and later read by startTranscode.
     */
    public static String DownloadFilename, folderName, StartTime, EndTime;
    /**
     * VideoChannel is the single channel downloaded and used in file names; ExportIndex picks the
     * step after transcoding: 4 media, 1 device, 2 and 3 an app chooser, with 2 built by the email
     * intent helper.
     */
    public static int VideoChannel, ExportIndex;
    /**
     * onCreate holds off starting until startDownload is true, polling it from a background
     * thread.
     */
    public static boolean IsCGIPB = true, startDownload = false;

    private String SDCardDir;

    private Context mContext;
    private ProgressDialog downloadingDialog, transcodingDialog;

    /**
     * Latest percentages from the download and transcode callbacks, kept here so m_handler can
     * read them when it updates the dialogs.
     */
    private int m_DVRLoad = 0, m_Transcode = 0;

    /**
     * Error text from _CutterFail, shown by the 103 case of m_handler.
     */
    private String s_TranscodeErr = "";
    private PBJNILib mPBLib;
    /**
     * Current phase: "checksize", "download", "transcode", or empty after a cancel; the cancel
     * buttons and the 1001 case read it to decide what to stop and whether to go on.
     */
    private String sProgress = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without connection settings or a time span there is nothing to download, so the activity
        // closes before any other state is touched.
        if (o == null || StartTime == null || EndTime == null) {
            finish();
            return;
        }
        // Widens the end of the span by two seconds; this widened EndTime is the one the size
        // check, download and cutter all use.
        EndTime = PelmetraLib.addSecond(EndTime, 2);

        if (o.VideoChNum < 1) o.VideoChNum = 1;

        requestWindowFeature(Window.FEATURE_NO_TITLE);				//hide title bar

        SDCardDir = PelmetraLib.getRootDir(this);
        mContext = this;

        // When the gate is already open the start message is posted directly; otherwise a worker
        // thread polls every 100 ms and posts the same message once it opens, so StartDownload
        // runs on the handler's thread, not the worker, since it shows a dialog and starts an
        // AsyncTask.
        if (!startDownload) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (!startDownload) {
                            LOG(LL.V, "PlaybackCgiDownload wait for PlaybackCgi.PBLib destroy... ");
                            Thread.sleep(100);
                        }
                        StartDownloadHandler.sendEmptyMessage(0);
                    } catch (Exception e) {
                    }
                }
            }).start();
        } else {
            StartDownloadHandler.sendEmptyMessage(0);
        }
    }

    private void LOG(LL D, String s) {
        PelmetraLib.LOG(D, "CloudPB", s);
    }

    /**
     * Skips the network steps and cuts the .avc already named by DownloadFilename after a fresh
     * library init; an init result other than 1 ends with a failure alert.
     */
    private void directExport() {
        if (setPBInit() != 1) {
            showAlertThenFinish(R.string.backup, R.string.downFail);
            return;
        }
        startTranscode();
    }

    /**
     * First step of a download: clears any earlier cancel, marks the size-check phase, shows the
     * progress dialog whose cancel button sets isStopDownloadFlag, then runs the size check off
     * the main thread.
     */
    private void StartDownload() {
        isStopDownloadFlag = false;
        sProgress = "checksize";
        showLoading();
        new ChkCalculateSizeTask().execute(0);
    }

    /**
     * Bound to the thread that constructed the activity; any message it receives starts the
     * download flow.
     */
    Handler StartDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            StartDownload();
        }

    };

    /**
     * Runs after the size check passes: creates the native library, removes old backup .avc files
     * through PelmetraLib, picks a free serial for the file name and hands on to finalSetPBLib.
     */
    private void StartDownload2() {
        if (setPBInit() != 1) {
            showAlertThenFinish(R.string.backup, R.string.downFail);
            return;
        }
        LOG(LL.V, "[Plus-Download] Preferred DL Res => " + mPBLib.nPreferredDLResW + "x" + mPBLib.nPreferredDLResH);
        sProgress = "download";

        PelmetraLib.deleteBackupAVCFile(mContext);

        mPBLib.dwHDDLimitSize = 5;
        mPBLib.nOutputRegionWidth = 0;
        mPBLib.nOutputRegionHeight = 0;

        // Turns a time of the form "YYYY/MM/DD hh:mm:ss" into "YYYYMMDD_hhmmss" for the file name.
        String FinaliStartTime = StartTime.replace("/", "").replace(":", "").replace(" ", "_");
        // -1 means storage is removed or a matching name without a numeric serial exists; the
        // activity then closes, with a toast only in the storage case.
        int iFileName = chkEagleEyesBackupDir(FinaliStartTime);
        if (iFileName == -1) {
            finish();
            return;
        }

        String sFileName = "";
        // The name is <stamp>_<channel>_<serial>.avc, built on the same prefix
        // chkEagleEyesBackupDir searched, with the serial it returned.
        sFileName = FinaliStartTime + "_" + VideoChannel + "_" + PelmetraLib.getOneStr(iFileName) + ".avc";

        String videoFolder = PelmetraLib.getFolderPath(this, "action=backup");
        DownloadFilename = videoFolder + "/" + sFileName;

        LOG(LL.W, "bKeepFile=" + 1 + ", DownloadFilename=" + DownloadFilename);

        mPBLib.chDownloadFilename = DownloadFilename;
        finalSetPBLib();
    }

    /**
     * Returns the next serial for .avc files whose names contain <stamp>_<channel>_. Names are
     * sorted and the counter grows only when a parsed serial equals it, so with X_0.avc and
     * X_1.avc it goes 0 to 1 to 2 and returns 2, while X_0.avc and X_2.avc give 1.
     */
    private int chkEagleEyesBackupDir(String FinaliStartTime) {
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_REMOVED)) {
            PelmetraLib.showToast(this, "No SD-Card.");
            return -1;
        }

        //set sd card avc location & store avc file.
        String videoFolder = PelmetraLib.getFolderPath(this, "action=backup&createFolder=true");
        File file = new File(videoFolder);
        String name = FinaliStartTime + "_" + VideoChannel + "_";

        int iFileName = 0;
        String[] aFiles = file.list();
        Arrays.sort(aFiles);

        for (int i = 0; i < aFiles.length; i++) {
            String sExt = aFiles[i].substring(aFiles[i].length() - 4, aFiles[i].length());
            if (!sExt.equals(".avc")) continue; //只檢查.avc
            if (aFiles[i].indexOf(name) != -1) { //有找到相同檔名
                String sFileName = aFiles[i].replace(name, "").replace(".avc", ""); //抽出流水號
                try {
                    int iSerialNumber = Integer.parseInt(sFileName); //流水號從0開始
                    if (iFileName == iSerialNumber) iFileName++; //如果已有這個流水號 加1再繼續找
                } catch (Exception e) {	//找到的檔名 沒有流水號 代表新增動作不會執行 設成-1
                    if (iFileName == 0) iFileName = -1;
                    Log.e("DD", "e = " + e.toString());
                }
            }
        }
        return iFileName;
    }

    /**
     * Copies login, address and time span into the library, selects the single subchannel string
     * VideoChannel, logs the values with the password masked and starts the login request; the
     * download itself begins in that task's onPostExecute.
     */
    private void finalSetPBLib() {
        mPBLib.chUsername = o.Username;
        mPBLib.chPassword = o.Password;
        mPBLib.chIPaddress = o.IP;
        // Port is kept as a string in o; a non-numeric value makes Integer.parseInt throw here.
        mPBLib.wPort = Integer.parseInt(o.Port);
        mPBLib.chStartDateTime = StartTime;
        mPBLib.chEndDateTime = EndTime;

        //set Channel
        mPBLib.bChannel = 1;
        mPBLib.chTargetSubChannelString = VideoChannel + "";
        mPBLib.bHDDNum = 255;

        LOG(LL.V, "VideoUser=" + o.Username);
        LOG(LL.V, "VideoPass=***");
        LOG(LL.V, "VideoIp=" + o.IP);
        LOG(LL.V, "VideoPort=" + o.Port);
        LOG(LL.V, "sTime=" + StartTime);
        LOG(LL.V, "eTime=" + EndTime);
        LOG(LL.V, "VideoChannel=" + VideoChannel);
        LOG(LL.V, "mPBLib.bChannel=" + mPBLib.bChannel);

        // The download dialog from StartDownload is still set on this path, so this shows the same
        // dialog again rather than creating a second one.
        showLoading();

        new GetLoginCgiTask().execute(0);
    }

    /**
     * Each callback stores its value, if any, in a field and posts a code to m_handler, so dialogs
     * and alerts are handled on the handler's thread whichever thread calls in: 893 and 894
     * progress, 1001 and 1003 download and transcode end, 101, 102 and 104 download errors, 103
     * transcode error.
     */
    public void _UpdateCutterPercent(int percent) {
        this.m_Transcode = percent;
        m_handler.sendEmptyMessage(894);
    }

    public void _CutterEnd() {
        m_handler.sendEmptyMessage(1003);
    }

    public void _CutterFail(String ErrStr) {
        this.s_TranscodeErr = ErrStr;
        m_handler.sendEmptyMessage(103);
    }

    public void _UpdateDownloadPercent(int percent) {
        LOG(LL.D, "_UpdateDownloadPercent " + percent + "%");
        this.m_DVRLoad = percent;
        m_handler.sendEmptyMessage(893);
    }

    public void _DownloadEnd() {
        m_handler.sendEmptyMessage(1001);
    }

    public void _ErrNoRecordData() {
        m_handler.sendEmptyMessage(101);
    }

    public void _ErrNoHddSize() {
        m_handler.sendEmptyMessage(102);
    }

    public void _ErrDownloadFail() {
        m_handler.sendEmptyMessage(104);
    }

    /**
     * Progress codes are dropped once their dialog is gone; end codes move to the next phase;
     * error codes close their dialog and show an alert whose OK button finishes the activity.
     */
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 893: // DVRLoad Progress
                    if (downloadingDialog != null) {
                        downloadingDialog.setProgress(m_DVRLoad);
                    }
                    break;

                case 894: // Transcode Progress
                    if (transcodingDialog != null) {
                        transcodingDialog.setProgress(m_Transcode);
                    }
                    break;
                case 103:
                    hideTranscoding();
                    showAlertThenFinish(getString(R.string.backupt), s_TranscodeErr);
                    break;
                case 1003:
                    //Transcode End.
                    if (ExportIndex == 4) ExportMp4ToMedia();
                    else if (ExportIndex == 1) ExportMp4ToDevice();
                    else if (ExportIndex == 2 || ExportIndex == 3) ExportMp4ToApp();
                    break;
                case 104:
                    hideLoading();
                    showAlertThenFinish(R.string.backup, R.string.downFail);
                    break;
                case 1001:// DVR Loading End.
                    hideLoading();
                    // An empty sProgress means the user cancelled, so no transcode starts.
                    if (!sProgress.equals("")) {
                        startTranscode();
                    }
                    break;
                case 101:
                    hideLoading();
                    showAlertThenFinish(R.string.backup, R.string.noRecData);
                    break;
                case 102:
                    hideLoading();
                    showAlertThenFinish(R.string.backup, R.string.noHddSize);
                    break;
            }
        }
    };

    /**
     * Switches to the transcode phase and runs the cutter from DownloadFilename into the MP4 path
     * from GetMp4File, with the same channel and span as the download, MinDiskRemainMB 256 and
     * MaxSingleFileMB 1024.
     */
    private void startTranscode() {
        LOG(LL.D, "startTranscode()...");
        sProgress = "transcode";
        showTranscoding();

        // Stays 0 when GetMp4File gives no path, so that case takes the failure branch below.
        int nRet = 0;

        String sMp4Filename = PelmetraLib.GetMp4File(this, DownloadFilename);
        LOG(LL.D, "DownloadFilename=" + DownloadFilename);
        LOG(LL.D, "Mp4File=" + sMp4Filename);
        if (sMp4Filename != null) {
            mPBLib.AVCFile = DownloadFilename;
            mPBLib.OutFile = sMp4Filename;
            mPBLib.wTargetSubChannel = 0;
            mPBLib.chTargetSubChannelString = VideoChannel + "";
            mPBLib.StartTime = StartTime;
            mPBLib.EndTime = EndTime;
            mPBLib.MinDiskRemainMB = 256;
            mPBLib.MaxSingleFileMB = 1024;

            LOG(LL.D, " mPBLib.AVCFile=" + mPBLib.AVCFile);
            LOG(LL.D, " mPBLib.chTargetSubChannelString=" + mPBLib.chTargetSubChannelString);
            LOG(LL.D, " mPBLib.StartTime=" + mPBLib.StartTime);
            LOG(LL.D, " mPBLib.EndTime=" + mPBLib.EndTime);
            LOG(LL.D, " mPBLib.AVCPB_VideoCutter();");
            nRet = mPBLib.AVCPB_VideoCutter();
            LOG(LL.D, " mPBLib.AVCPB_VideoCutter(); nRet=" + nRet);

        }
        // Only 1 counts as started; progress and the end then arrive through _UpdateCutterPercent
        // and _CutterEnd.
        if (nRet != 1) {
            hideTranscoding();
            showAlertThenFinish(R.string.backupt, R.string.transcodeFail);
        }
    }

    /**
     * The permission-denied text is a format string and gets the app name filled in; every other
     * id is used as is.
     */
    private void showAlertThenFinish(int title, int msg) {
        if (msg == R.string.msg_camera_permission_deny) {
            String message = String.format(getString(R.string.msg_camera_permission_deny), getString(R.string.app_name));
            showAlertThenFinish(getString(title), message);
        } else
            showAlertThenFinish(getString(title), getString(msg));
    }

    /**
     * Every alert ends the activity on OK, and that finish also releases the library.
     */
    private void showAlertThenFinish(String title, String msg) {
        PelmetraLib.NewAlertDialogBuilder(this).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface InterfaceDialog, int which) {
                        PlaybackCgiDownload.this.finish();
                    }
                }).show();
    }

    /**
     * Reports the result of SaveExportMp4ToMedia, filling the app name into the success text.
     */
    private void ExportMp4ToMedia() {
        hideTranscoding();
        String result = PelmetraLib.SaveExportMp4ToMedia(this) ?
                String.format(getString(R.string.save2mediaOk), getString(R.string.app_name)) :
                getString(R.string.saveDeviceFail);
        showAlertThenFinish(getString(R.string.backup), result);
    }

    /**
     * If the device save fails, asks for write permission through WriteStoragePermission under
     * request 6001, and onActivityResult retries the save once on OK.
     */
    private void ExportMp4ToDevice() {
        hideTranscoding();
        if (PelmetraLib.SaveExportMp4ToDevice(this)) {
            String msg = PelmetraLib.ReplaceString(getString(R.string.saveDeviceOk), "%SDCard%", "");
            showAlertThenFinish(getString(R.string.backup), msg);
        } else {
            Intent intent = new Intent(mContext, WriteStoragePermission.class);
            startActivityForResult(intent, 6001);
        }
    }

    /**
     * A null intent goes through _CutterFail so it fails by the same 103 path as a cutter error;
     * otherwise the dialog closes and a chooser opens under request 3003.
     */
    private void ExportMp4ToApp() {
        Intent sendIntent = null;
        if (ExportIndex == 2) sendIntent = PelmetraLib.GetSendEmailIntentSendMultiple(this, StartTime);
        else sendIntent = PelmetraLib.GetExportIntentSendMultiple(this);
        if (sendIntent == null) _CutterFail(getString(R.string.transcodeFail));
        else {
            hideTranscoding();
            startActivityForResult(Intent.createChooser(sendIntent, this.getString(R.string.export)), 3003);
        }
    }


    /**
     * -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. For the chooser, OK shows success,
     * cancel closes silently and anything else shows an export error; for the permission screen,
     * OK retries the device save and anything else shows the permission-denied alert.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            LOG(LL.V, "Result requestCode = " + requestCode + "   resultCode=" + resultCode);
            if (requestCode == 3003) {
                if (resultCode == -1) {
                    showAlertThenFinish(R.string.backup, R.string.exportBackupOk);
                } else if (resultCode == 0) {
                    finish();
                } else {
                    showAlertThenFinish(R.string.alert, R.string.exportFail);
                }
            } else if (requestCode == 6001) {
                if (resultCode == -1) {
                    if (PelmetraLib.SaveExportMp4ToDevice(this)) {
                        String msg = PelmetraLib.ReplaceString(getString(R.string.saveDeviceOk), "%SDCard%", "");
                        showAlertThenFinish(getString(R.string.backup), msg);
                    } else {
                        showAlertThenFinish(R.string.backup, R.string.saveDeviceFail);
                    }
                } else {
                    showAlertThenFinish(R.string.request_permission, R.string.msg_camera_permission_deny);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches Login.cgi with the stored auth and, only on HTTP 200, hands the body to the library
     * as LoginCGIResponse before AVCPB_DL_Add is called.
     */
    private class GetLoginCgiTask extends AsyncTask<Integer, Integer, String> {
        String strResult = "";

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                // Reset so a status left in o by the size check cannot pass as this request's 200.
                o.iCGIRetCode = -1;
                String uri = "http://" + o.URI + "/Login.cgi";

                LOG(LL.D, "GetLoginCgiTask: " + uri);
                strResult = PelmetraLib.GetHttpResponseUTF8(uri, o.LoginAuth, o);

                if (o.iCGIRetCode == HttpURLConnection.HTTP_OK) {
                    mPBLib.LoginCGIResponse = strResult;
                } else {
                    mPBLib.LoginCGIResponse = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return strResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // mPBLib is null once finish has run setDestroy, so a login reply arriving after a
            // cancel does nothing.
            if (mPBLib == null) return;
            if (mPBLib.LoginCGIResponse.length() <= 0) {
                showAlertThenFinish(R.string.backup, R.string.downFail);
                return;
            }
            LOG(LL.V, "StartPBLibTask mPBLib.AVCPB_DL_Add(" + 102 + ")");
            // Starts the download on channel 102, the same number the cancel button passes to
            // AVCPB_DL_Stop; 1 is success, -9 and -16 get their own messages and any other value a
            // general failure.
            int nResult = mPBLib.AVCPB_DL_Add(102);
            LOG(LL.V, "StartPBLibTask mPBLib.AVCPB_DL_Add(102) -> nResult=" + nResult);

            if (nResult != 1) {
                hideLoading();
                if (nResult == -9) {
                    showAlertThenFinish(R.string.backup, R.string.errInvalidUserLevel);
                } else if (nResult == -16) {
                    showAlertThenFinish(R.string.backup, R.string.noRecData);
                } else {
                    showAlertThenFinish(R.string.backup, R.string.downFail);
                }
            }
        }
    }

    /**
     * Creates the download dialog once and reuses it while the field is set; its cancel button
     * stops the download only in the download phase, then finishes.
     */
    private void showLoading() {
        if (downloadingDialog == null) {
            String msg = getString(R.string.downloading) + "...";
            downloadingDialog = PelmetraLib.NewTransProgressDialog(this, msg);
            downloadingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set first so a size check still running does not go on to StartDownload2.
                    isStopDownloadFlag = true;
                    hideLoading();
                    if (sProgress.equals("download") && mPBLib != null) { // cancel download not transcode
                        sProgress = "";
                        int Channel = 102;
                        LOG(LL.D, "showDownloading -> Cancel -> Channel=" + Channel);
                        mPBLib.AVCPB_DL_Stop(Channel);
                    }
                    finish();
                }
            });
        }
        if (downloadingDialog != null)
            downloadingDialog.show();
    }

    /**
     * dismiss can throw IllegalArgumentException when the dialog's window is no longer attached;
     * the field is cleared either way so the next showLoading builds a fresh dialog.
     */
    private void hideLoading() {
        if (downloadingDialog != null) {
            try {
                downloadingDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
            downloadingDialog = null;
        }
    }

    /**
     * Set by either cancel button; ChkCalculateSizeTask checks it before moving on.
     */
    boolean isStopDownloadFlag = false;

    /**
     * Asks the recorder for the size of the span and compares an estimate with free storage; flag
     * starts true and turns false only when the estimate exceeds free space, so a CGI error or an
     * unparsable reply still lets the download go ahead.
     */
    private class ChkCalculateSizeTask extends AsyncTask<Integer, Integer, String> {
        String strResult = "";
        boolean flag = true;

        @Override
        protected String doInBackground(Integer... arg0) {
            try {
                // Slashes and colons in the times are sent as spaces; num is 255 like bHDDNum, and
                // the preferred download resolution goes as MaxResolution-X and -Y.
                String uri = "http://" + o.URI
                        + "/cgi-bin/power/NetworkBk.cgi?action=calculate_size&start_time="
                        + StartTime.replaceAll("/", " ").replaceAll(":", " ")
                        + "&end_time=" + EndTime.replaceAll("/", " ").replaceAll(":", " ")
                        + "&num=" + 255 + "&ch=" + VideoChannel
                        + "&MaxResolution-X=" + o.PbDownResWidth
                        + "&MaxResolution-Y=" + o.PbDownResHeight;

                LOG(LL.D, "ChkCalculateSizeTask -> uri = " + uri);
                strResult = PelmetraLib.GetHttpResponseUTF8(uri, o.LoginAuth, o);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return strResult;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The catches below cover the storage lookup and the parsing of Total_Size.
            if (!PelmetraLib.isCgiErr(null, o.iCGIRetCode, strResult)) {
                String totalsize = PelmetraLib.getCgiVal(strResult, "Total_Size=");

                try {
                    // Integer division by 1000000, times 3, plus 200: a Total_Size of 2500000
                    // gives 2*3+200 = 206, so the check fails only when less than 206 MB is free.
                    long needsize = Long.parseLong(totalsize)/1000000*3+200;
                    String free = PelmetraLib.getStorageInfos("mb").getString("free");
                    long freesize = Long.parseLong(free);

                    LOG(LL.D, "ChkCalculateSizeTask -> totalsize(KB) = " + totalsize
                            + ", needsize(MB) = " + needsize
                            + ", free(MB) = " + freesize);

                    if (needsize > freesize) {
                        flag = false;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            if (!isStopDownloadFlag) {
                if (flag) StartDownload2();
                else {
                    hideLoading();
                    showAlertThenFinish(R.string.alert, R.string.noHddSize);
                }
            }
        }
    }

    /**
     * Every finish, including those from alerts and cancel buttons, also tears down the library.
     */
    @Override
    public void finish() {
        super.finish();
        setDestroy();
    }

    /**
     * Builds a new library instance each call with display off and the downloaded file kept,
     * passes the preferred resolution and core count, and returns PB_Init's result; callers treat
     * only 1 as success.
     */
    private int setPBInit() {
        mPBLib = new PBJNILib(this, 2);
        mPBLib.bIsDisplay = 0;
        mPBLib.bKeepFile = 1;
        mPBLib.bDebugSwitch = PelmetraLib.showLibDebug();

        mPBLib.nPreferredDLResW = o.PbDownResWidth;
        mPBLib.nPreferredDLResH = o.PbDownResHeight;

        mPBLib.CPUCoreCount = PelmetraLib.getNumCores();
        return mPBLib.PB_Init();
    }

    /**
     * Removes and deinitializes the library under its own lock, then clears the field; exceptions
     * are logged rather than thrown.
     */
    private synchronized void setDestroy() {
        try {
            if (mPBLib != null) {
                synchronized (mPBLib) {
                    mPBLib.AVCPB_Remove();
                    int nRet = mPBLib.PB_Deinit();
                    LOG(LL.V, "mPBLib.PB_Deinit() = " + nRet);
                }
            }
            mPBLib = null;
        } catch (Exception e) {
            PelmetraLib.ELog(this, "setDestroy()", e);
        }
    }

    /**
     * Same pattern as showLoading for the transcoding dialog; cancel stops the cutter with
     * AVCPB_Stop(17) only in the transcode phase.
     */
    private void showTranscoding() {
        if (transcodingDialog == null) {
            String msg = getString(R.string.transcoding) + "...";
            transcodingDialog = PelmetraLib.NewTransProgressDialog(this, msg);
            transcodingDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isStopDownloadFlag = true;
                    hideTranscoding();
                    if (sProgress.equals("transcode") && mPBLib != null) {
                        sProgress = "";
                        LOG(LL.D, "showTranscoding -> Cancel ");
                        mPBLib.AVCPB_Stop(17);
                    }
                    finish();
                }
            });
        }
        if (transcodingDialog != null)
            transcodingDialog.show();
    }

    /**
     * Mirrors hideLoading: the dismiss error is ignored and the field cleared so the next
     * showTranscoding builds a new dialog.
     */
    private void hideTranscoding() {
        if (transcodingDialog != null) {
            try {
                transcodingDialog.dismiss();
            } catch (IllegalArgumentException ignored) {
            }
            transcodingDialog = null;
        }
    }
}
