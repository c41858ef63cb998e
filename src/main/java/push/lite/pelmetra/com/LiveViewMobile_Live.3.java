package push.lite.pelmetra.com;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import com.pelmetra.main.EagleEyes;
import com.pelmetra.main.TryLogin;

public class LiveViewMobile_Live implements TypeDefine, TypeDefineAVC
{
    private LiveOO o = new LiveOO();
    private LiveViewMobile parent;
    private CloudGetDevAccTask cloudGetDevAccTask;
    private Login787Task login787Task;
    private NattLoginTask nattLoginTask;
    private SetPtzCmdTask setptzcmdtask;
    public LiveTouchQuickPTZ myQuickPTZ;
    private ImageView ivOemLogo;

    private boolean FirstTry = true;
    private boolean GotLoginInfo = false;
    private boolean QuickLogin = false;
    public boolean GotCacheLoginInfoFlag = false;
    private boolean TryLoginFlag = true;
    private boolean TriedLoginFlag = false;
    private boolean needKeepCamFixed = false;
    private boolean Cloud401TryFlag = true;
    private boolean DEFAULT_ACC_SUPPORT = true;
    private boolean IsALive = true;
    
    private static TryLogin mTryLogin;
    
    public int newCurrentCH = 8020;
    public int NVR_CUT_BASE;
    public int NVR_CUT_PANEL;

    private boolean gotoLiveFlag;
    private boolean waitCapCGIToLogin;
    boolean DeviceTypeUnknown;
    boolean isRetryNattAndReloginFlag;
    Handler tryLoginHandler;

    private void afterGotLoginInfo() 
    {
        // Runs at most once per instance; a second login result after going live is ignored.
        if (gotoLiveFlag) return;
        gotoLiveFlag = true;

        GotLoginInfo = true;
        // With needKeepCamFixed set, PTZ is cleared before the info is cached, so the cache never
        // marks the camera as PTZ.
        if (needKeepCamFixed) {
            o.IsCamPTZ = false;
            LiveCacheInfo.SetCacheInfo(parent, o);
        } else {
            LiveCacheInfo.SetCacheInfo(parent, o);
        }
        parent.updateLoginInfo(o);
        // Without cached info the live UI has not been built yet, so it is built now. With cached
        // info it already exists and only the DVR PTZ buttons are refreshed, and only when the
        // current channel is within VideoChNum.
        if (!GotCacheLoginInfoFlag) {
            if (null != ivOemLogo) ivOemLogo.setVisibility(View.GONE);
            continueCreate();
        } else {
            if (!o.IsNVR && o.IsDVR && o.IsIndep && 
                newCurrentCH <= o.VideoChNum && parent.PtzControlShowFlag) {
                parent.UpdateDvrPtzBtns(newCurrentCH);
            }
        }
    }
    
    private void continueCreate()
    {
        // Picks the split layout from the channel count, e.g. 20 channels give base 16 and panel
        // 163, 36 or more give 16 and 164, and 7 give 6 and 61. When IsIndep is false both fields
        // keep their previous values.
        if (o.IsIndep)
        {
            if (o.IsNvrBox && o.VideoChNum == 2) {
                NVR_CUT_BASE = 2;
                NVR_CUT_PANEL = 21;
            } else {
                if (!o.IsDVR_Solo) {
                    if (o.VideoChNum >= 64 || o.VideoChNum >= 36) {
                        NVR_CUT_BASE = 16;
                        NVR_CUT_PANEL = 164;
                    } else if (o.VideoChNum > 16) {
                        NVR_CUT_BASE = 16;
                        NVR_CUT_PANEL = 163;
                    } else if (o.VideoChNum == 16) {
                        NVR_CUT_BASE = 16;
                        NVR_CUT_PANEL = 161;
                    } else if (o.VideoChNum >= 8) {
                        NVR_CUT_BASE = 9;
                        NVR_CUT_PANEL = 91;
                    } else if (o.VideoChNum >= 6) {
                        NVR_CUT_BASE = 6;
                        NVR_CUT_PANEL = 61;
                    } else {
                        NVR_CUT_BASE = 4;
                        NVR_CUT_PANEL = 41;
                    }
                } else {
                    // Solo DVRs use only two layouts, 6 and 61 from 6 channels up, otherwise 4 and
                    // 41.
                    NVR_CUT_BASE = (o.VideoChNum >= 6)? 6 : 4;
                    NVR_CUT_PANEL = (o.VideoChNum < 6)? 41 : 61;
                }
            }
        }

        LiveTouchQuickPTZ.QPtzCallback callback = new LiveTouchQuickPTZ.QPtzCallback() {
            public void _SetQuickPtzZoomMaxAnim(int x, int y) {
                parent.HotPointX = x;
                parent.HotPointY = y;
                parent.mUILib.showPtzZoomMaxAnim(true);
                SetHotPoint( 1 );
                parent.SetPtzZoomMax();
            }
            
            public void _SetQuickPtzTouchDownAnim(int x, int y) {
                parent.mUILib.showQuickPtzTouchDownAnim(x, y);
            }

            public void _SetQuickPtzZoomInMore() {
                setptzcmdtask = new SetPtzCmdTask();
                PelmetraLib.executeAsyncTask(setptzcmdtask, new Integer[]{6});
                parent.mUILib.showZoomInMore(true);
            }
            
            public void _SetQuickPtzZoomOutMore() {
                setptzcmdtask = new SetPtzCmdTask();
                PelmetraLib.executeAsyncTask(setptzcmdtask, new Integer[]{7});
                parent.mUILib.showZoomInMore(false);
            }
            
            public void _ShowPtzMoveIcon(int direction) {
                parent._ShowPtzMoveIcon(direction, true);
            }
            
            public void _HidePtzIconAll() {
                parent._HidePtzIconAll();
            }
        };
        
        myQuickPTZ = new LiveTouchQuickPTZ(o, callback);
        parent.prepareUI(o);
        initParams();
        initLiveLib();
    }
    
    private void goStartTryLogin()
    {   
    	// A failure to show the loading dialog is swallowed so the login still starts.
    	try {
    		parent.showLoadingDialog( true );
    	} catch (Exception e) {}
    	
    	BeginLogin();
    }
    
    public void BeginLogin()
    {
        if (!GotCacheLoginInfoFlag && null != parent.loadingDialog) {
            parent.loadingDialog.show();
        }

        // Takes the lite IPC path whenever isPelmetraLiteIPCFlag is set or MAC is empty. MAC must
        // not be null here.
        if ((o.MAC.equals("") && !o.isPelmetraLiteIPCFlag) || o.isPelmetraLiteIPCFlag) 
        {
            LOG("BeginLogin() -> StartTryLiteIPCLogin");
            StartTryLiteIPCLogin();
        } else {
            LOG("BeginLogin() -> BeginLogin2()");
            BeginLogin2();
        }
    }

    public void BeginLogin2()
    {
        LOG("BeginLogin2() -> o.IsCloud = " + o.IsCloud + ", o.IsQRCode = " + o.IsQRCode + ", o.NATT_EN = " + o.NATT_EN);

        // NATT logins return before the flags below are reset, so the polling loop in
        // StartTryLogin is not started from here.
        if ((o.IsCloud || o.IsQRCode) && o.NATT_EN) 
        {
            PelmetraLib.executeAsyncTask(nattLoginTask = new NattLoginTask(), new Integer[]{0});
            return;
        } 

        IsALive = true;
        o.BBarBtnDispArr = DefaultBBarBtnDispArr;

        // Both flags must be reset before StartTryLogin, or its polling loop exits at once.
        TryLoginFlag = true;
        TriedLoginFlag = false;
        StartTryLogin();
    }

    private void StartTryLogin()
    {
        LOG(LL.V, "StartTryLogin()");

        if ((o.IsCloud || o.IsQRCode) && o.NATT_EN && MobileAdvance.isKeepAlive) {
            getEzInfoViaNatt();
            // The keep-alive flag is consumed, so only the next call takes the NATT path through
            // this check.
            MobileAdvance.isKeepAlive = false;
        } else {
            // keep posting login attempts to the handler until one has been started
            new Thread(new Runnable() {
                public void run() {
                    try {
                        LOG(LL.V, "StartTryLogin() Thread.run()...");
                        tryLoginHandler.sendEmptyMessage(0);
                        // Posts message 1 every 20 ms. The loop ends only when TriedLoginFlag
                        // becomes true or TryLoginFlag becomes false.
                        while (TryLoginFlag && !TriedLoginFlag) {
                            try {
                                tryLoginHandler.sendEmptyMessage(1);
                                Thread.sleep(20);
                            } catch (InterruptedException ee) {}
                        }
                    } catch (Exception e) {}
                }
            }).start();
        }
    }
    
    private void StartLogin(int responseCode)
    {
        LOG("Live Login StartLogin() responseCode = " + responseCode);
        
        boolean keepLoginFlag = false;
        // The retry flag applies to one response only and is cleared before the result is handled.
        if (isRetryNattAndReloginFlag) {
            isRetryNattAndReloginFlag = false;
            keepLoginFlag = true;
        }

        if (responseCode == 200) {
            // On success the login state from TryLogin replaces o, including any cached info.
            o = mTryLogin.GetLiveOO();
            if (keepLoginFlag) {
                LiveLogin();
            } else {
                // FirstTry is cleared only for a cloud device's first try or for QR with NATT.
                // Both branches parse the response the same way.
                if ((o.IsCloud) && (FirstTry)||((o.IsQRCode)&&(o.NATT_EN)))
                {
                    ParseLogin(mTryLogin.GetResponseString(), DEFAULT_ACC_SUPPORT, true);
                    FirstTry = false;
                }
                else
                {
                    ParseLogin(mTryLogin.GetResponseString(), DEFAULT_ACC_SUPPORT, true);
                }
                // IP cameras without a profile and devices of unknown type wait for the capability
                // CGI instead of going live now.
                if ((o.IsIPCam && !o.IsIpcamProfile) || DeviceTypeUnknown) {
                    waitCapCGIToLogin = true;
                } else {
                    gotoLive();
                }
            }
        } else if (GotCacheLoginInfoFlag && !QuickLogin) {
            LOG(LL.W, "Got cache info, but Login.cgi no anything.");
        } else if ((responseCode == 0) && !o.IsCloud
                && !o.IsQRCode && !o.IsNVR && !o.IsIPCam
                && !o.IsIndep && !EagleEyes.IsOEM) {
            PelmetraLib.executeAsyncTask(login787Task = new Login787Task(), new Integer[]{0});
        } else if ((responseCode == 401) && o.IsCloud && Cloud401TryFlag) {
            Cloud401TryFlag = false;
            if (o.isEaZyAuthFailure) {
                PelmetraLib.showToast(parent, R.string.errHttp401);
                PelmetraLib.executeAsyncTask(new CloudLogoutTask(), new Integer[]{0});
            } else {
                PelmetraLib.executeAsyncTask(cloudGetDevAccTask = new CloudGetDevAccTask(), new Integer[]{0});
            }
        } else if (PelmetraLib.isUseMobileLink_192_168(parent, o)) {
            try {
                PelmetraLib.NewAlertDialogBuilder(parent)
                    .setTitle(R.string.alert)
                    .setMessage(R.string.errIP192168)
                    .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                    }).show();
            } catch (Exception e) {}
        } else {
            // A 403 always closes the view after the toast.
            if ((responseCode == 403)) { // for 403 case
                if (PelmetraLib.isOEMNamePermissionDenied(mTryLogin.GetResponseString()))
                    PelmetraLib.showToast(parent, PelmetraLib.getOEMNamePermissionDeniedMsg(mTryLogin.GetResponseString()));
                else
                    PelmetraLib.showToast(parent, R.string.msg_forbidden);
                finish();
            } else if (o.isEaZyAuthFailure) {
                PelmetraLib.showToast(parent, R.string.errHttp401);
                PelmetraLib.executeAsyncTask(new CloudLogoutTask(), new Integer[]{0});
            } else {
                PelmetraLib.showToastHttpErr(parent, o);
                finish();
            }
        }
    }

    private void getEzInfoViaNatt()
    {
        LOG(LL.W, "no cache NattLoginTask()...");
        PelmetraLib.executeAsyncTask(nattLoginTask = new NattLoginTask(), new Integer[]{0});
    }
}
