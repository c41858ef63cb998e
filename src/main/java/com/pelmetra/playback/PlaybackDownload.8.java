package com.pelmetra.playback;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import java.util.Locale;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.Base64Coder;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;
import push.plus.pelmetra.com.PBJNILib;

public class PlaybackDownload extends PlaybackDownloadBase implements TypeDefine {
    static Activity activity;
    static boolean isDoFinishFlag = true;
    public static LiveOO o;
    public static boolean isPrepareLoading;
    public static boolean RetryNattRelay;
    public static boolean FromPushNotifyFlag;
    public static boolean ForceDestroyFromPush;
    public static String StartTime;
    public static String EndTime;
    public static int VideoChannel;
    public static boolean IsFilePlayback;
    public static String FilePlaybackPath;
    public static boolean PbLibReleased = true;
    public static boolean isCapCgiRun;
    public static boolean getCHTitleTaskRun;
    private Context mContext;
    private PBJNILib mPBLib;
    private ImageView ivPlaybackView;
    private ImageView ivReplay;
    private TextView tvChannelTitle;
    private boolean Inited = false;
    private boolean firstDrawFlag = true;
    private int Channel;    // Actual Channel for download or file playback
    private String DownloadFilename = "";
    private boolean NATT_EN = false;
    private boolean Cloud401TryFlag = true;
    private boolean PollStreamingFlag = false;
    private CloudGetDevAccTask cloudGetDevAccTask;
    private int sKey = 0;
    private String myPID = "";
    // HD prepared setting - start
    boolean isSupportHDFlag = false;
    boolean isHDActiveFlag = false;
    // HD prepared setting - end

    Handler retryStartPBTaskHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LOG("retryStartPBTaskHandler...");
            DownloadFailedToPBDestroy();
            StartPBLib();
        }
    };

    // Restarts the PB library after a one second delay
    private void retryStartPBTask() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    retryStartPBTaskHandler.sendEmptyMessage(0);
                } catch (Exception e) {}
            }
        }).start();
    }

    public static boolean isDoFinish() {
        return isDoFinishFlag;
    }

    public static void setDoFinish(boolean doFinish) {
        isDoFinishFlag = doFinish;
    }

    public void _UpdatePlayMode() {

    }

    private class CloudGetDevAccTask extends  AsyncTask<Integer, Integer, String>{
        @Override
        protected String doInBackground(Integer... integers) {
            try {
                String uriAPI = "https://payment.example/cgi-bin/pay.cgi?action=get_device_account&account_id="+ PelmetraLib.pref_cloud_username;
                uriAPI += "&password="+PelmetraLib.pref_cloud_password;
                uriAPI += "&UUID="+o.co.uuid;
                LOG(LL.V, "CloudGetDevAccTask uriAPI="+uriAPI.replace("&password="+PelmetraLib.pref_cloud_password, "&password=***"));
                return PelmetraLib.GetHttpsResponse(uriAPI);
            }
            catch (Exception e) {
                PelmetraLib.ELog(PlaybackDownload.this, "CloudGetDevAccTask doInBackground()", e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(String strResult) {
            try {
                LOG(LL.I, "CloudGetDevAccTask strResult= "+(strResult == null ? null : strResult.split("\n")[0]));
                if (strResult!=null) {
                    String[] strAry = strResult.split("\n");
                    if (strAry[0].equals("0")) {
                        o.Username = PelmetraLib.getCgiVal(strResult, "user_name=");
                        o.Password = PelmetraLib.getCgiVal(strResult, "user_password=");
                        o.LoginAuth = Base64Coder.encodeString(o.Username + ":" + o.Password);
                        StartPBLib();
                        return;
                    }
                }
            }
            catch (Exception e) { PelmetraLib.ELog(PlaybackDownload.this, "CloudGetDevAccTask onPostExecute()", e); }
            showErrToastHandler.sendEmptyMessage(R.string.downFail);
        }
    }

    private class StartPBTask extends AsyncTask<Integer, Integer, String> {
        int nResult = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isPrepareLoading = false;
            if (!Inited && mPBLib==null) {   // PB library initial
                mPBLib = new PBJNILib(mContext, 3);
                mPBLib.bKeepFile = 0;

                mPBLib.bDebugSwitch = PelmetraLib.showLibDebug();

                // HD prepared setting - start
                if (isSupportHDFlag && isHDActiveFlag) {
                    mPBLib.nPreferredDLResW = 2592;
                    mPBLib.nPreferredDLResH = 1944;
                } else {
                    mPBLib.nPreferredDLResW = o.PbDownResWidth;
                    mPBLib.nPreferredDLResH = o.PbDownResHeight;
                }
                LOG("mPBLib.nPreferredDLResW = " + mPBLib.nPreferredDLResW);
                LOG("mPBLib.nPreferredDLResH = " + mPBLib.nPreferredDLResH);
                // HD prepared setting - end

                mPBLib.CPUCoreCount = PelmetraLib.getNumCores();
                nResult = mPBLib.PB_Init();
                Inited = nResult == 1;
                PbLibReleased = false;

                initStatus();
                PelmetraLib.deleteBackupAVCFile(mContext);

                if (!IsFilePlayback) {
                    Channel = 101;
                    mPBLib.dwHDDLimitSize = 5;
                    mPBLib.nOutputRegionWidth = 0;
                    mPBLib.nOutputRegionHeight = 0;
                    mPBLib.bKeepFile = 1;

                    String startTime = StartTime.replace("/","");
                    startTime = startTime.replace(":","");
                    startTime = startTime.replace(" ","_");

                    int Len = 1;
                    int chChk = chkEagleEyesBackupDir(startTime);
                    if (chChk == -1) {
                        GoFinish();
                        return;
                    } else {
                        Len = chChk;
                    }
                    String fName = startTime+"_"+VideoChannel+"_"+PelmetraLib.getOneStr(Len)+".avc";
                    String saveFolder = PelmetraLib.getFolderPath(mContext, "action=backup");
                    DownloadFilename = saveFolder + "/" + fName;
                    LOG(LL.W, "bKeepFile=1, DownloadFilename=" + DownloadFilename);
                    mPBLib.chDownloadFilename = DownloadFilename;
                    mPBLib.chUsername = o.Username;
                    mPBLib.chPassword = o.Password;

                    mPBLib.chIPaddress = o.IP;
                    mPBLib.wPort = Integer.parseInt(o.Port);
                    mPBLib.chStartDateTime = StartTime;
                    mPBLib.chEndDateTime = EndTime;
                    mPBLib.bChannel = (byte)1;
                    mPBLib.chTargetSubChannelString = ""+VideoChannel;
                    mPBLib.bHDDNum = 255; //0xff;


                    LOG(LL.V, "VideoUser="+o.Username);
                    LOG(LL.V, "VideoPass=***");
                    LOG(LL.V, "VideoIp="+o.IP+", mPBLib.chIPaddress="+mPBLib.chIPaddress);
                    LOG(LL.V, "VideoPort="+o.Port+", mPBLib.wPort="+mPBLib.wPort);
                    LOG(LL.V, "StartTime="+StartTime+", mPBLib.chStartDateTime="+mPBLib.chStartDateTime);
                    LOG(LL.V, "EndTime="+EndTime+", mPBLib.chEndDateTime="+mPBLib.chEndDateTime);
                    LOG(LL.V, "VideoChannel="+VideoChannel);
                    LOG(LL.D, "mPBLib.chTargetSubChannelString=" + mPBLib.chTargetSubChannelString);

                } else {
                    Channel = 1;
                    mPBLib.chDownloadFilename = FilePlaybackPath;
                    mPBLib.nOutputRegionWidth = 0;
                    mPBLib.nOutputRegionHeight = 0;
                    mPBLib.bkeepAspectRatio = 1;
                    LOG("from File Playback, DownloadFilename=" + FilePlaybackPath);
                }
            }
        }

        @Override
        protected String doInBackground(Integer... params) {
            GetThumbnail();

            String LoginCGIResponse = null;
            try {
                o.iCGIRetCode = -1;
                LoginCGIResponse = PelmetraLib.GetHttpResponseUTF8("http://"+o.URI+"/Login.cgi", o.LoginAuth, o);
                if (o.iCGIRetCode == 200) {
                    mPBLib.LoginCGIResponse = LoginCGIResponse;
                    String strProductName = PelmetraLib.getCgiVal(LoginCGIResponse, "Product-Name=").toUpperCase(Locale.US);
                    myPID = PelmetraLib.getCgiVal(LoginCGIResponse, "Product-ID-Minor=");
                    if (PelmetraLib.isOldMpeg4Dvr(strProductName, myPID)) {
                        o.VideoChNum = PelmetraLib.getOldDvrCH(myPID);
                    } else {
                        String chNum = PelmetraLib.getCgiValWithDefault(LoginCGIResponse, "Video-NbrOfSources=", "");
                        if (!chNum.equals("")) {
                            o.VideoChNum = Integer.parseInt(chNum, 10);
                        }
                    }
                } else {
                    mPBLib.LoginCGIResponse = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return LoginCGIResponse;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mPBLib==null) {
                return;
            }
            if (mPBLib.LoginCGIResponse.length() <= 0) {
                DownloadFailedToPBDestroy();
                hideLoading();
                ivPlaybackView.setImageResource(R.drawable.pictures_no);
                ivPlaybackView.setScaleType(ImageView.ScaleType.CENTER);
                ivReplay.setVisibility(View.VISIBLE);
                PelmetraLib.NewAlertDialogBuilder(mContext).
                    setTitle(R.string.alert).
                    setMessage(R.string.downFail).
                    setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            GoFinish();
                        }
                    }).show();
            } else {

                if (!IsFilePlayback) {
                    nResult = mPBLib.AVCPB_DL_Add(Channel);
                } else {
                    mPBLib.AVCPB_Add(Channel);
                }
                if (nResult == 1) {
                    ClearBadgeNumber();
                    RetryNattRelay = false;

                    // Thread getChannelTitleTask
                    if (!getCHTitleTaskRun && o.ChannelTitle[1]==null && PelmetraLib.isPIDGreater("701", myPID)) {
                        getCHTitleTaskRun = true;
                        PelmetraLib.executeAsyncTask(new GetChannelTitleTask(), 0);
                    }
                } else {
                    DownloadFailedToPBDestroy();
                    RetryNattRelay = false;
                    if (nResult == -16) {
                        showDownloadFailed(R.string.noRecData);
                    } else if (nResult == -18) {
                        Log.w("GGG", "StartPBLib() -18 o.NATT_EN="+o.NATT_EN + ", o.IsQRCode=" + o.IsQRCode);
                        showDownloadFailed(R.string.downFail);
                    } else if (nResult == -2 && o.IsCloud && Cloud401TryFlag) {
                        Cloud401TryFlag = false;
                        cloudGetDevAccTask = new CloudGetDevAccTask();
                        PelmetraLib.executeAsyncTask(cloudGetDevAccTask, 0);
                    } else if (nResult == -9) {
                        showDownloadFailed(R.string.noAuthority);
                    } else {
                        showDownloadFailed(R.string.downFail);
                    }
                }
            }
        }
    }

    private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected void onPreExecute() {
            isCapCgiRun = true;
        }
        @Override
        protected String doInBackground(Integer... params) {
            try {
                String strUrl = "http://"+o.URI+"/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="+PelmetraLib.GetChannelSpaceStr(o.VideoChNum);
                return PelmetraLib.GetHttpResponseQuick(strUrl, o.LoginAuth, o);
            }
            catch (Exception e) { }
            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            isCapCgiRun = false;
            if (result != null) {
                if (o.IsHybrid) {
                    o.IsNvrCh = new boolean[o.VideoChNum];
                    for (int i=0 ; i<o.VideoChNum ; i++) {
                        int iCh = i+1;
                        String strIsNvrCh = PelmetraLib.getCgiVal(result, "Capability.Video.SourceType.CH"+iCh+"=");
                        o.IsNvrCh[i] = strIsNvrCh.equals("IP");
                    }
                }
            }
            o.IsHybridGotCapability = true;
        }
    }

    public static void GoActivityFinish() {
        activity.finish();
    }

    Handler showErrToastHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            PelmetraLib.showToast(PlaybackDownload.this, msg.what);
            super.handleMessage(msg);
        }
    };

    private class SnapTask extends AsyncTask<String, Integer, byte[]> {
        int iv = 0;
        int key = 0;

        @Override
        protected byte[] doInBackground(String... params) {
            try {
                iv = Integer.parseInt(params[0], 10);
                String uri = "http://" + o.URI + "/cgi-bin/guest/Video.cgi?media=JPEG" + params[1];
                key = Integer.parseInt(params[2], 10);
                return PelmetraLib.GetHttpBitmap(uri, o.LoginAuth);
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(byte[] result) {
            try {
                if (key != sKey) return;
                Bitmap bmp = null;
                if (result != null) {
                    String strRet = PelmetraLib.ByteToString(result);
                    if (strRet.indexOf("ERROR:") == -1) {
                        bmp = BitmapFactory.decodeByteArray(result, 0, result.length);
                    }
                }
                showPreview(iv, bmp);
            } catch (Exception e) {
                LOG(LL.E, "e=" + e.toString());
                e.printStackTrace();
            }
        }
    }

    private class GetChannelTitleTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer...integers) {
            if (o.GuestFlag) {
                return null;
            }

            String uriAPI = "http://"+o.URI+"/cgi-bin/user/Config.cgi?action=get&category=DVR.Camera.*";
            LOG(LL.V, "GetChannelTitleTask uriAPI=>"+uriAPI);
            return PelmetraLib.GetHttpResponse(uriAPI, o.LoginAuth, o);
        }
        @Override
        protected void onPostExecute(String result) {
            LOG(LL.I, "GetChannelTitleTask strResult=>"+result);
            getCHTitleTaskRun = false;
            if (result != null) {
                if (!PelmetraLib.isErrNoToast(result)){
                    o.ChannelTitle = new String[o.VideoChNum + 1];
                    for (int i=1; i<=o.VideoChNum; i++) {
                        o.ChannelTitle[i] = PelmetraLib.getCgiVal(result, "DVR.Camera.CH"+i+".Title=");
                    }
                    PelmetraLib.updateChannelTitlePref(mContext, o);
                    tvChannelTitle.setText(PelmetraLib.GetChTitle(o, true, VideoChannel));
                }
            }
        }
    }

    private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer ... params) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        PollStreamingFlag = true;
                        LOG("Start polling... PBDownload");

                        int nNattWaitCnt = 5;
                        while (PollStreamingFlag) {
                            LOG("polling... PlaybackDownload");
                            if (ForceDestroyFromPush) {
                                ForceDestroyFromPush = false;
                                LOG(LL.W, "polling... PlaybackDownload force close!!!");
                                GoFinish();
                                return;
                            }

                            // check if there is a need to re-natt to Relay NATT
                            if (o.IsCloud && FromPushNotifyFlag && NATT_EN && o.NATT_CONNECT_OK_TYPE==48 && !RetryNattRelay) {
                                if (firstDrawFlag) {
                                    if (o.NATT_CONNECT_OK_TYPE==48) {
                                        LOG("PB type: "+o.NATT_CONNECT_OK_TYPE+", nNattWaitCnt = "+nNattWaitCnt);
                                        nNattWaitCnt--;
                                        if (nNattWaitCnt == 0) {
                                            LOG(LL.E, "Oh!!! re-NATT to Relay NATT...");
                                            PollStreamingFlag = false;
                                            RetryNattRelay = true;
                                            GoFinish();
                                            return;
                                        }
                                    }
                                }
                            }

                            Thread.sleep(1000);
                        }
                    } catch (Exception e) {}
                }
            }).start();

            return null;
        }
    }
}
