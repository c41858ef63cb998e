/*
 * Keeps one process-wide bridge to the native "NATT" library: it loads the library, runs Init once
 * and hands out the instance only if Init succeeds. Connect calls either stage their parameters in
 * public fields and call the argument-less HostNameConnect, or pass them directly to
 * HostNameConnectEx. Two shared lists, guarded by the instance monitor, record which host ids are
 * connected and which are closing. A close blocks a new connect to the same id until LineDropCB
 * clears it. InfoCB and LineDropCB forward events to the screen chosen by the last setLiveMode or
 * setCloudWizard call.
 */
package com.pelmetra.NATT;

import android.content.Context;

import java.util.ArrayList;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.CloudWizard;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.LiveViewMobile;
import push.lite.pelmetra.com.LiveViewMultiDev;
import push.lite.pelmetra.com.TypeDefine;

/**
 * JNI bridge to the native NATT library.
 */

public class NATTJNILib {

    /**
     * Tag passed to PelmetraLib.LOG for every message from this class.
     */
    private static final String TAG = "K_NATT";

    /**
     * Routes every message through PelmetraLib.LOG under the fixed "K_NATT" tag.
     */
    private static void LOG(TypeDefine.LL level, String s)
    {
        PelmetraLib.LOG(level, TAG, s);
    }

    static {
        // Runs on first use of the class, so the native methods are bound before getInstance can
        // call Init; a load failure surfaces as an error during class initialization.
        System.loadLibrary("NATT");
    }

    /**
     * Compared with LiveMode in InfoCB and LineDropCB to pick which screen receives callback data.
     */
    public static final int NATT_MODE_WIZARD   = 0;
    public static final int NATT_MODE_MOBILE   = 1;
    public static final int NATT_MODE_HD       = 2;
    public static final int NATT_MODE_MULTIPLE = 3;
    public static final int NATT_MAX_CONN = 3;
    /**
     * Instance constants, so they are reached through an instance; hostNameConnectEx reuses
     * NATT_TARGET_NOT_EXIST to report that a pending close did not finish.
     */
    public final int NATT_TARGET_NOT_EXIST           = 15;
    public final int NATT_CAPTCHA_ERROR              = 17;
    public final int NATT_TARGET_ALREADY_REGISTERED  = 51;

    public static final int LINE_DROP_EVENT_NORMAL        = 0;
    public static final int LINE_DROP_EVENT_TIMEOUT       = 1;
    public static final int LINE_DROP_EVENT_OUTOFQUOTA    = 2;
    public static final int LINE_DROP_EVENT_USINGBUDDYQUOTA = 3;
    /**
     * Returned by hostNameConnect and closeNATSocketForHostName when no singleton exists.
     */
    public static final int ERR_NULL = -888;

    /**
     * getInstance defaults nConnectType to TRY_BOTH_CONNECTION, whose value 3 equals the bitwise
     * OR of the relay (1) and P2P (2) values.
     */
    public final int TRY_RELAY_CONNECTION = 1 ;
    public final int TRY_P2P_CONNECTION   = 2 ;
    public final int TRY_BOTH_CONNECTION  = 3 ;


    /**
     * Number of hostNameConnectEx calls currently inside the native HostNameConnectEx; it is
     * changed only under the instance lock.
     */
    public int connCount = 0;

    /**
     * Callback targets: parentWiz is set by setCloudWizard and parentHd by the two-argument
     * setLiveMode.
     */
    CloudWizard parentWiz;
    DeviceList parentHd;
    private int LiveMode = NATT_MODE_MOBILE;



    /**
     * Left null when Init fails, so the next getInstance call builds a new instance and retries
     * Init.
     */
    private static NATTJNILib mNATTLib = null;

    private NATTJNILib() {

    }

    public int bDebugSwitch = 0;      // 0:disable  1:enable
    public static final int NATT_CONNECTION_OK_UDT_CONNECT   = 48;
    public static final int NATT_CONNECTION_OK_RELAY_CONNECT = 50;

    /**
     * HostNameConnect takes no arguments, so hostNameConnect writes the target, credentials,
     * captcha and server into these fields just before calling it.
     */
    public String szTargetHostName;
    public String szAccount;
    public String szPassword;
    public String szPhoneTokenID;
    public String chMACAddress = "";

    public int nConnectType;
    public int nIsSettingMode;

    public String szCAPTCHAInput;
    public String szCAPTCHAKey;
    public int nConnedtedPort;
    public String szDefaultServerAddr;
    public int nLastConenctedType;
    public int nTargetPort;
    public int nTimeOut;

    /**
     * errString is read for the log after a failed Init.
     */
    public int errNo ;
    public String errString ;

    /**
     * Host ids with a connect started and not failed; a close is accepted only for ids in this
     * list.
     */
    ArrayList<String> mConnectHostnameList = new ArrayList<>();
    /**
     * Host ids with a close requested; LineDropCB removes an entry, and while it is present a new
     * connect to that id waits or fails.
     */
    ArrayList<String> mCloseNATSocketList = new ArrayList<>();

    public static synchronized NATTJNILib getInstance(Context context) {
        if (mNATTLib == null) {
            mNATTLib =  new NATTJNILib();
            mNATTLib.bDebugSwitch = 0;
            mNATTLib.chMACAddress = PelmetraLib.getPhoneMac(context);
            mNATTLib.nConnectType = mNATTLib.TRY_BOTH_CONNECTION;
            // Only a return of 1 counts as success; any other value discards the new instance and
            // returns null.
            if( mNATTLib.Init() == 1 )
            {
                LOG(TypeDefine.LL.V, "NATTJNILib init OK!");
            } else {
                LOG(TypeDefine.LL.E, "NATTJNILib init Failed! err: " + mNATTLib.errString );
                mNATTLib = null ;
            }
        }
        return mNATTLib;
    }

    public synchronized void setLiveMode(int type)
    {
        LOG(TypeDefine.LL.V, "NATTJNILib setLiveMode(" + type + ")" );
        LiveMode = type;
    }

    /**
     * In HD mode the Context must be a DeviceList or the cast throws; InfoCB in HD mode calls
     * parentHd, so this overload must run before HD events arrive.
     */
    public synchronized void setLiveMode(int type, Context Activity)
    {
        LOG(TypeDefine.LL.V, "NATTJNILib setLiveMode(" + type + ")" );
        LiveMode = type;
        if (type == NATT_MODE_HD) {
            parentHd = (DeviceList) Activity;
        }
    }

    /**
     * Passing null clears parentWiz, after which wizard-mode callbacks are dropped.
     */
    public synchronized void setCloudWizard(Context Act)
    {
        LOG(TypeDefine.LL.V, "NATTJNILib setCloudWizard()");
        if (Act == null ) {
            parentWiz = null;
        } else {
            parentWiz = (CloudWizard)Act;
        }
    }

    /**
     * Staging the fields and the native call share one lock, so concurrent callers cannot
     * overwrite each other's parameters mid-connect. Guests use "guest" for account and password;
     * other callers use the stored cloud credentials.
     */
    public int hostNameConnect(String szHostName, int iPort, String tokenID, int nConnType, String server, int setMode, String sCaptcha, String sKey, boolean bGuest)
    {
        if(mNATTLib != null ) {
            synchronized (this) {
                mNATTLib.szTargetHostName = szHostName;
                mNATTLib.nTargetPort = iPort;
                mNATTLib.nTimeOut = 0;
                mNATTLib.szAccount = bGuest ? "guest" : PelmetraLib.pref_cloud_username;
                mNATTLib.szPassword = bGuest ? "guest" : PelmetraLib.pref_cloud_password;
                mNATTLib.szPhoneTokenID = tokenID;
                mNATTLib.nIsSettingMode = setMode;
                mNATTLib.szCAPTCHAInput = sCaptcha;
                mNATTLib.szCAPTCHAKey = sKey;
                mNATTLib.nConnectType = nConnType;
                mNATTLib.szDefaultServerAddr = server;
                LOG(TypeDefine.LL.D, "connect NAT Socket: " + mNATTLib.szTargetHostName + " szAccount: " + mNATTLib.szAccount);
                int result = mNATTLib.HostNameConnect();
                LOG(TypeDefine.LL.D, "connect NAT Socket: " + mNATTLib.szTargetHostName + " result: " + result);
                return result;
            }
        } else {
            return ERR_NULL;
        }
    }

    /**
     * Waits out a pending close of the same id, records the id as connecting, runs the native
     * connect without holding the lock, and keeps the id in the list only if the result is 1.
     */
    public NattResult hostNameConnectEx(String uuid, int port, String tokenId, int tryConnType, String server, int setMode, String captcha, String captchaKey, boolean guest) {
        LOG(TypeDefine.LL.D, " uuid: " + uuid + " account: " + (guest ? " guest" : PelmetraLib.pref_cloud_username)
                + " TokenID:" + tokenId + " captcha" + captcha + " captchaKey:" + captchaKey + " server:" + server + " Port:" + port + " isSetMode:" + setMode + " tryConnType:" + tryConnType );
        long ts = System.currentTimeMillis();
        boolean canceled = false;
        // wait up to 15 s for a pending close of the same host to complete
        try {
            // Polls every 300 ms for up to 15000 ms, about 50 checks; an interrupt ends the wait
            // early, leaving canceled as last read.
            while (System.currentTimeMillis() - ts < 15000) {
                synchronized (this) {
                    canceled = mCloseNATSocketList.contains(uuid);
                }
                if (!canceled) {
                    break;
                }
                Thread.sleep(300);
            }
        } catch (Exception e) {

        }

        // Still closing after the wait, so no native call is made and the caller gets
        // NATT_TARGET_NOT_EXIST.
        if (canceled) {
            NattResult res = new NattResult();
            res.result = NATT_TARGET_NOT_EXIST;
            LOG(TypeDefine.LL.D, "NATTJNILib -> hostNameConnectEx -> close socket not completed.");
            return res;
        }
        // The id is added before the native call, so a close issued while the connect is in
        // progress is accepted.
        synchronized (this) {
            if (!mConnectHostnameList.contains(uuid)) {
                mConnectHostnameList.add(uuid);
            }
        }
        synchronized (this) {
            connCount++;
        }
        // Called outside any lock, so other threads can close or connect while this one blocks;
        // the timeout argument is always 0 here.
        NattResult res = HostNameConnectEx(uuid, guest ? "guest" : PelmetraLib.pref_cloud_username, guest ? "guest" : PelmetraLib.pref_cloud_password,
                tokenId, captcha, captchaKey, server, port, 0, setMode, tryConnType);
        synchronized (this) {
            connCount--;
        }
        // Any result other than 1, for example 0, removes the id so a later close for it returns
        // -1.
        if (res.result != 1) {
            synchronized (this) {
                mConnectHostnameList.remove(uuid);
            }
        }
        LOG(TypeDefine.LL.D, "NATTJNILib -> hostNameConnectEx -> connect NAT Socket: " + uuid + " result: " + res.errNo);
        return res;
    }

    /**
     * Returns -1 without a native call if the id is already closing or was never connected;
     * otherwise returns the native close result.
     */
    public int closeNATSocketForHostName(String uuid) {
        LOG(TypeDefine.LL.I, "closeNATSocketForHostName enter: uuid=" + uuid);
        if(mNATTLib != null ) {
            boolean skip;
            synchronized (this) {
                skip = mCloseNATSocketList.contains(uuid) ||
                        !mConnectHostnameList.contains(uuid);
            }
            if (skip) {
                return -1;
            }
            // The id stays in the closing list until LineDropCB removes it, even after the native
            // close returns.
            synchronized (this) {
                if (!mCloseNATSocketList.contains(uuid)) {
                    mCloseNATSocketList.add(uuid);
                }
            }
            LOG(TypeDefine.LL.I, "NATTJNILib -> closeNATSocketForHostName -> uuid=" + uuid + " result: 0");
            return mNATTLib.CloseNATSocketForHostNameEx(uuid);
        } else {
            return ERR_NULL;
        }
    }

    /**
     * Goes through the singleton, whereas the no-argument variant below uses this instance and the
     * last staged host name.
     */
    public int getVirtualServerPortForHostName(String uuid) {
        return mNATTLib.GetVirtualServerPortForHostNameEx(uuid);
    }

    /** Port of the host that the last hostNameConnect() staged in szTargetHostName. */
    public int GetVirtualServerPortForHostName() {
        return GetVirtualServerPortForHostNameEx(szTargetHostName);
    }

    /**
     * Reads the list without taking the lock used by the writers.
     */
    public boolean isHostnameConnect(String uuid) {
        return mConnectHostnameList.contains(uuid);
    }

    public native int Init();
    public native int HostNameConnect();
    public native int CloseNATSocketForHostNameEx(String szHostName);
    public native int CloseAllNATSocket ();
    public native int  Deinit();
    public native int GetVirtualServerPortForHostNameEx(String szHostName);
    public native NattResult HostNameConnectEx(String uuid, String account, String pwd, String tokenID, String captcha, String captchaKey, String server, int port, int timeOut, int mode, int tryConnType);

    // -------------------------------- callback function ----------------------------------------

    private void InfoCB( String quotaAccount, String HostName,
                         long   nattCurrentRemainingTime,
                         long   nattCurrentRemainingQuota,
                         long   nattMyRemainingQuota,
                         int    nattEvent ) {
        // Logs every field, then forwards them according to LiveMode; other mode values are only
        // logged.
        LOG(TypeDefine.LL.V, "NATTJNILib InfoCB in, QOA:" + quotaAccount
                + ", HN:" + HostName
                + ", RT:" + nattCurrentRemainingTime
                + ", RQ:" + nattCurrentRemainingQuota
                + ", MRQ:" + nattMyRemainingQuota
                + ", EV:" + nattEvent);

        // Mobile mode stores the values in static fields of LiveViewMobile and the remaining time
        // in DeviceList, with no host name, so each event replaces the previous values.
        if( LiveMode == NATT_MODE_MOBILE )
        {
            LiveViewMobile.nattCurrentRemainingTime = nattCurrentRemainingTime;
            LiveViewMobile.nattCurrentRemainingQuota = nattCurrentRemainingQuota;
            LiveViewMobile.nattMyRemainingQuota = nattMyRemainingQuota;
            LiveViewMobile.nattEvent = nattEvent;

            DeviceList.nattRemainingTime = nattCurrentRemainingTime;
        } else if( LiveMode ==  NATT_MODE_MULTIPLE) {
            LiveViewMultiDev.SetNattTransferInfo( HostName, nattCurrentRemainingTime, nattCurrentRemainingQuota, nattMyRemainingQuota, nattEvent) ;
        } else if( LiveMode ==  NATT_MODE_HD ) {
            // Relies on setLiveMode(type, Context) having set parentHd.
            parentHd.SetNattTransferInfo( HostName, nattCurrentRemainingTime, nattCurrentRemainingQuota, nattMyRemainingQuota, nattEvent) ;
        } else if( LiveMode ==  NATT_MODE_WIZARD ) {
            if (parentWiz != null){
                parentWiz._NattInfoCB(quotaAccount,HostName,nattCurrentRemainingTime, nattCurrentRemainingQuota, nattMyRemainingQuota, nattEvent );
            }
        }
    }

    /**
     * Publishes the dropped host name, then clears both lists so the id can be connected again and
     * any waiting hostNameConnectEx proceeds.
     */
    private void LineDropCB(String HostName) {
        LOG(TypeDefine.LL.W, "NATTJNILib -> LineDropCB -> HostName:" + HostName + ", LiveMode=" + LiveMode);
        DeviceList.nattLineDrop = HostName;
        synchronized (this) {
            mConnectHostnameList.remove(HostName);
            mCloseNATSocketList.remove(HostName);
        }

        // Only wizard mode forwards the drop; the mobile branch takes no action beyond the shared
        // updates above.
        if (LiveMode == NATT_MODE_MOBILE) {

        } else if (LiveMode == NATT_MODE_WIZARD) {
            if (parentWiz != null) {
                parentWiz._NattLineDropCB(HostName);
            }
        }
    }
}
