/*
 * Runs the mobile live-view screen for one device. onCreate takes the shared login object from
 * PelmetraLib, reads gesture, fit-screen and snapshot preferences, picks a multi-channel cut
 * layout from MAX_CH, and builds a door helper and a live helper (mLive) that does the device
 * work. prepareUI wires a Callback so that controls in the inherited UI reach mLive.
 * myMessageHandler turns numeric codes for login results, stream info, quota warnings and snapshot
 * results into view updates. Several methods build an ordered array of bottom-bar button ids from
 * capability flags on the login object and pass it to setPtzBtnArr. Public static fields such as
 * activity, isDoFinishFlag, LivingFlag and ForceFinish hold state at class level, so it outlives
 * any one instance.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelmetra.main.EagleEyes;

import java.util.ArrayList;

/**
 * Mobile version
 */
public class LiveViewMobile extends LiveViewMobileUI implements TypeDefine {
    /**
     * Opened in onCreate on "EAGLEEYES_LITE_PREF" and written back by the alarm-out duration and
     * fit-screen callbacks. It is null until onCreate reaches that step.
     */
    public SharedPreferences settings;
    /**
     * Loaded from the AUTO_UPGRADE_SUPPORT_FLAG preference, which defaults to false when absent.
     */
    public boolean AUTO_UPGRADE_SUPPORT;
    /**
     * Gates the EPTZ button id 2020 in isShowPtzButton: while this is false, that button is not
     * offered, whatever the per-channel EPTZ flags say.
     */
    public boolean PTZ_Support;
    /**
     * Starts at 1. onCreate replaces it with the parsed preference only when the stored string is
     * non-empty.
     */
    public int eessn = 1;           // snapshot sequence number, kept as SNAPSHOT_COUNT
    public static long nattCurrentRemainingTime = 0;
    public static long nattCurrentRemainingQuota = 999000;
    public static long nattMyRemainingQuota;
    /**
     * Read by handler code 1013. A value of 1 shows the times-up toast, 2 marks the quota as run
     * out once, and 3 sets the buddy-quota flag once. Other values do nothing.
     */
    public static int nattEvent = 0;
    /**
     * Read by handler codes -3 and -1. Under -1, the values 401, 403, 404 and 503 each pick a
     * dedicated error toast. Under -3, 1 to 3 only choose the log line, and 1 also disables the
     * audio-channel button on IPC devices.
     */
    public int mResponseCode = 0;
    /**
     * checkIpCamPtzControlBtns hides the control panel and returns at once while this is false.
     */
    public boolean isGetMobileIcon = false;// get mobile & ipc icons
    /**
     * Holds this activity. It is used as the context for toasts, error logging and channel-title
     * preferences.
     */
    private Context mContext;

    /**
     * Used only by the genControlDoorName callback to start editing a door name.
     */
    private LiveViewMobile_Door mDoor;
    /**
     * Holds connection, channel, audio and PTZ state and does the device commands. It stays null
     * if onCreate returns early because no login object exists, which is why clickBack, onResume,
     * GoFinish and onDestroy test it first.
     */
    private LiveViewMobile_Live mLive;
    /**
     * Checked in onResume. When set, it is cleared there and the activity finishes, so one request
     * causes one finish.
     */
    public static boolean ForceFinish = false;
    /**
     * Cleared by GoFinish just before the process is killed, and logged on create and destroy.
     */
    public static boolean LivingFlag = false;
    public static boolean Resolution_Independent = false;
    public static boolean directLiveFlag = true;
    /**
     * A non-empty value is consumed in onResume on NVR-box devices: it is passed to
     * mLive.showDeviceChBtn, capabilities are refreshed, and it is reset to "" so it is applied
     * once.
     */
    public static String NvrBoxFreeCh = "";

    /**
     * Counts onCreate calls across all instances. It is used only in log lines.
     */
    public static int createCnt = 0;

    /**
     * The live instance from onCreate until finish, which sets it back to null. The relogin branch
     * of the handler and GoActivityFinish depend on it.
     */
    static Activity activity = null;
    /**
     * Starts true, is set false in onCreate and true again in finish. isDoFinish exposes it to
     * callers.
     */
    static boolean isDoFinishFlag = true;

    /**
     * Routes logs through PelmetraLib under the fixed tag "MyLive".
     */
    private void LOG(LL level, String msg) {
        PelmetraLib.LOG(level, "MyLive", msg);
    }

    /**
     * Short form that logs at debug level under the same tag.
     */
    private void LOG(String msg) {
        PelmetraLib.LOG(LL.D, "MyLive", msg);
    }

    /**
     * Setup order matters: the login object is checked first, preferences are read, the cut layout
     * is chosen, and mDoor and mLive are built. The UI layout fields are then copied from mLive,
     * so they exist only when the earlier steps succeeded.
     */
    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        createCnt++;
        LOG(LL.V, "LiveViewMobile onCreate() cnt=" + createCnt + " LivingFlag=" + LivingFlag);

        mContext = this;
        // Without a login object there is nothing to show. mLive is still null here, so GoFinish
        // takes its process-kill branch rather than a normal finish.
        o = PelmetraLib.getLiveOO();
        if (o == null) {
            GoFinish();
            return;
        }

        // read settings (special mode for gesture & fit screen)
        settings = getSharedPreferences("EAGLEEYES_LITE_PREF", 0);
        String mGesturePref = settings.getString("GESTURE_FLAG", "");
        // An absent (empty) or "true" value enables gestures, so they are on by default. Any other
        // stored string, such as "false", turns them off.
        gestureFlag = ( "".equals(mGesturePref) || "true".equals(mGesturePref) ) ? true : false;
        String mFitScreenPref = settings.getString("FIT_SCREEN", "");
        // Same rule as gestures: fit-to-screen is on unless the preference holds something other
        // than "" or "true".
        LandScaleFitFlag = ( "".equals(mFitScreenPref) || "true".equals(mFitScreenPref) ) ? true : false;
        AUTO_UPGRADE_SUPPORT = settings.getBoolean("AUTO_UPGRADE_SUPPORT_FLAG", false);
        // Only read here. It is parsed into eessn after mLive has been built.
        String mSnapshotPref = settings.getString("SNAPSHOT_COUNT", "");

        activity = this;
        // Marks the screen as not finishing. finish() sets the flag back to true.
        setDoFinish(false);

        // get isSupportLivePreviewFlag
        if (!DeviceList.HD_MODE)
            o.isSupportLivePreviewFlag = PelmetraLib.isSupportLivePreview(o);

        // The cut layout scales with the channel count. For example, MAX_CH 9 fails the < 8 test
        // and passes < 12, giving base 8018 and panel 91, which onBackPressed later maps to the
        // 9-cut loading image. A single-channel device, or an entry from playback, uses base 1 and
        // panel 1.
        if (o.isSupportLivePreviewFlag) {
            initUI(o, null);
            o.isUseLivePreviewCutBase = true;

            if (o.playSingleChFromPlayback > 0) {
                // Setting TriggerChannel makes handler code 0 switch to this channel once login is
                // ready.
                o.TriggerChannel = o.playSingleChFromPlayback;
                o.LivePreview_Cut_Base = 1;
                o.LivePreview_Cut_Panel = 1;
            }
            else if (MAX_CH == 1) {
                o.LivePreview_Cut_Base = 1;
                o.LivePreview_Cut_Panel = 1;
            }
            else if (MAX_CH < 4) {
                o.LivePreview_Cut_Base = 8023;
                o.LivePreview_Cut_Panel = 21;
            } else if (MAX_CH < 6) {
                o.LivePreview_Cut_Base = 8017;
                o.LivePreview_Cut_Panel = 41;
            } else if (MAX_CH < 8) {
                o.LivePreview_Cut_Base = 8020;
                o.LivePreview_Cut_Panel = 61;
            } else if (MAX_CH < 12) {
                o.LivePreview_Cut_Base = 8018;
                o.LivePreview_Cut_Panel = 91;
            } else if (MAX_CH < 16) {
                o.LivePreview_Cut_Base = 8021;
                o.LivePreview_Cut_Panel = 121;
            } else {
                o.LivePreview_Cut_Base = 8019;
                o.LivePreview_Cut_Panel = 161;
            }
            // Runs before mLive exists, so the panel is shown with the cut values just stored on
            // the login object.
            showLiveViewPanel();
        }

        // fill in server channel title
        String[] strArr = PelmetraLib.getChannelTitleFromPref(mContext, o.uniqueId);
        // Saved titles are copied only when their count matches the device's title array.
        // Otherwise the existing titles stay unchanged.
        if (strArr.length == o.ChannelTitle.length) {
            System.arraycopy(strArr, 0, o.ChannelTitle, 0, strArr.length);
        }

        // Only for screens opened with a trigger channel. The badge-clear object is given the
        // device address, credentials, push method and the channel as a decimal string.
        if (o.TriggerChannel > 0) {
            // clear badge number
            new Push_ClearBadgeNumber(this, o.URI, o.Username, o.Password, "" + o.TriggerChannel, o.NewPushMethod);
        }

        // The door helper is bound to the door web view, and mLive gets a callback for the
        // security save result.
        mDoor = new LiveViewMobile_Door(this, o, mWebViewDoor);
        mLive = new LiveViewMobile_Live(this, o, new SaveRiseTechCallBack() {
            @Override
            public void onSaved(Boolean saved) {
                // On a successful save, both security buttons found by these ids flip their
                // selected state. A failed save, or a missing view, leaves them untouched.
                if (saved) {
                    // toggle the selected state of the security buttons
                    ImageButton btn = (ImageButton) LiveViewMobile.this.findViewById(3003);
                    if (btn != null) {
                        btn.setSelected(!btn.isSelected());
                    }
                    ImageButton btnSub = (ImageButton) LiveViewMobile.this.findViewById(2003003);
                    if (btnSub != null) {
                        btnSub.setSelected(!btnSub.isSelected());
                    }
                }
            }
        });
        mLive.getCacheInfo(true);

        // When the preference is empty, the default sequence number 1 is kept.
        if (!mSnapshotPref.equals("")) {
            eessn = Integer.parseInt(mSnapshotPref);
        }
        // The UI-side layout and current-channel fields are taken from mLive after it is built,
        // not from the values stored on the login object above.
        if (o.isSupportLivePreviewFlag) {
            live_cut_base = mLive.NVR_CUT_BASE;
            live_cut_panel = mLive.NVR_CUT_PANEL;
            live_current_ch = mLive.newCurrentCH;
            showChTitle();
        }
	}

	/**
	 * Builds the Callback that the inherited UI uses to reach mLive and this activity, passes it
	 * to initUI with the login object, then runs updateUI. Most callbacks forward directly to
	 * mLive. Those that send a device command first call showPtzCmdAnim so the user sees the
	 * command is in progress.
	 */
	public void prepareUI(LiveOO _o) {
        o = _o;

        // define your own callbacks
        Callback liveCallback = new Callback() {
            @Override
            public void clickSetRecord(boolean isMobile) {
                // The animation is started before the record command is handed to mLive.
                mUILib.showPtzCmdAnim();
                mLive.setRecord(isMobile);
            }

            @Override
            public void clickSetHA() {
                // Only shows a toast; no command is sent.
                PelmetraLib.showToast(mContext, "will set HA buttons");
            }

            @Override
            public void clickSetFocusZone() {
                // Only shows a toast; no command is sent.
                PelmetraLib.showToast(mContext, "will set FocusZone");
            }

            @Override
            public void clickSnapshot() {
                // The outcome is shown later by handler codes 2001, which adds mLive.eessStr, and
                // 2002.
                mLive.setSnapshotBmp();

            }

            @Override
            public void clickRecorder(int errorCode) {
                mLive.SetLiveRecord(errorCode, true);
            }

            @Override
            public void clickBack() {

                // Back is ignored until a login response arrives, because GoFinish without one
                // would kill the whole process instead of finishing the screen.
                if (mLive != null && !mLive.HasLoginResponse) {
                    LOG("wait for login response...(click back button)");
                    return;
                }

                // While a quick-PTZ touch animation is running, back is also ignored.
                if (o.myQuickPtzOn && mLive.myQuickPTZ != null && mLive.myQuickPTZ.touchDownAnim) {
                    return;
                }
                GoFinish();
            }

            @Override
            public int[] clickSetDVRCH(int newCh) {
                // Any NVR delete-channel edit mode is closed before switching channels.
                if (NvrDelChEdit) clickNvrDelCh();

                mLive.setDVRCH(newCh);
                checkPtzControlBtns(newCh);
                showChTitle();
                // Returns the cached frame size of the new channel, or {0, 0} when the channel is
                // outside 1..VideoChNum or its size is not known yet. Channels are 1-based here,
                // so newCh 3 reads index 2.
                int[] result = new int[]{0, 0};
                if (newCh > 0 && newCh <= o.VideoChNum) {
                    int width = mLive.mLiveLib.tmpChWidth[0][newCh - 1];
                    int height = mLive.mLiveLib.tmpChHeight[0][newCh - 1];
                    if (width > 0 && height > 0) {
                        result = new int[]{width, height};
                    }
                }
                return result;
            }

            @Override
            public void clickAudioCh(int newCh) {
                mLive.setAudioCH(newCh);
            }

            @Override
            public void clickAudioOn(boolean isMobile) {
                mLive.setAudioToggle(isMobile);
            }

            @Override
            public void clickSpeaker(boolean isMobile) {
                mLive.setMicrophone(isMobile);
            }

            @Override
            public void touchSetMicSending(boolean isMobile) {
                mLive.setLiveMicrophoneSending(isMobile);
            }

            @Override
            public void setIPCamAudio(boolean isMobile) {
                mLive.setAudioToggle(isMobile);
            }

            @Override
            public void clickNewStreamType(String resolution) {
                // IPCam profile devices take the value as quality and send no previous value.
                // Other devices keep the last resolution in PrevHighResolution, so mLive receives
                // both the new and the previous value.
                if (o.IsIpcamProfile) {
                    o.Quality = resolution;
                    mLive.setNewStreamType(o.Quality, "");
                } else {
                    o.PrevHighResolution = o.HighResolution;
                    o.HighResolution = resolution;
                    mLive.setNewStreamType(o.HighResolution, o.PrevHighResolution);
                }
            }

            @Override
            public void clickSetAlarmOut(boolean reserve) {
                // The argument is not used. This path passes false to setAlarmOut, while
                // clickAlarmOutDuration passes true.
                mUILib.showPtzCmdAnim();
                mLive.setAlarmOut(false);
            }

            @Override
            public void clickAlarmOutDuration(int duration) {
                // The duration is stored both in preferences and in PelmetraLib. A stored 0 is
                // turned into 999 only for the reset timer. For example, 5 schedules clear message
                // 99 after 5000 ms, while 0 schedules it after 999000 ms.
                settings.edit().putString("ALARMOUT_DURATION", "" + duration).commit();
                PelmetraLib.pref_alarmout_duration = "" + duration;
                if (duration == 0) duration = 999;
                testClearAlarmout(duration);

                mUILib.showPtzCmdAnim();
                mLive.setAlarmOut(true);
            }

            @Override
            public void clickSetPtzCommand(int resId) {
                // Commands 5, 6, 7, 28 and 20 to 27 skip the animation; all others show it.
                // Commands 8 to 19 also schedule the preset buttons to reset two seconds later.
                if ( !(resId >= 20 && resId <= 27) && resId != 6 && resId != 7 && resId != 5 && resId != 28 )
                    mUILib.showPtzCmdAnim();
                if ( (resId >= 8 && resId <= 13) || (resId >= 14 && resId <= 19) )
                    clearAllPresetBtn();
                mLive.setPtzCommand(resId);
            }

            @Override
            public void clickSetDPTZ(boolean doNotUse) {
                mUILib.showPtzCmdAnim();
                mLive.setDPTZ();
            }

            @Override
            public void clickSetFaceDetect() {
                mUILib.showPtzCmdAnim();
                mLive.setFaceDetect();
            }

            @Override
            public void clickSetIRControl() {
                mUILib.showPtzCmdAnim();
                mLive.setIRControl();
            }

            @Override
            public void clickImgScale() {
                // Stores the current fit flag as a string, so onCreate restores it on the next
                // launch.
                String isFitOpen = LandScaleFitFlag ? "true" : "false";
                settings.edit().putString("FIT_SCREEN", isFitOpen).commit();
            }

            @Override
            public void clickSetShutterLevel(int level) {
                mLive.setShutterLevel(level);
            }

            @Override
            public void sendMessageHandler(int messageId) {
                // Lets the UI post a bare code to myMessageHandler, which runs it on the looper
                // the handler was created on.
                myMessageHandler.sendEmptyMessage(messageId);
            }

            @Override
            public Bitmap getBitmapNVR(int currentCh) {
                // This index is 0-based, unlike clickSetDVRCH. Anything outside 0..VideoChNum-1
                // returns null.
                if (currentCh >= 0 && currentCh < o.VideoChNum)
                    return mLive.bitmapNVR[currentCh];
                return null;
            }

            @Override
            public int getCurrentCH() {
                return mLive.CurrentCH;
            }

            @Override
            public int getNewCurrentCH() {return mLive.newCurrentCH;}

            @Override
            public int getNvrCutBase() {return mLive.NVR_CUT_BASE;}

            @Override
            public int getNvrCutPanel() {return mLive.NVR_CUT_PANEL;}

            @Override
            public void setNvrCutPanel(int _panel) {mLive.NVR_CUT_PANEL = _panel;}

            @Override
            public boolean getNvrSingleChFlag() {return mLive.NVR_SingleCHFlag;}

            @Override
            public void toSetPassAll(boolean passAll) {
                mLive.mLiveLib.SetPassAll(passAll);
            }

            @Override
            public int[] getLiveImageWidthHeight() {
                // Prefers the cached size of the 1-based newCurrentCH and falls back to the
                // library-wide width and height when either part is 0. If mLive has no library
                // object, the result is {0, 0}.
                int[] result = new int[]{0, 0};
                if (mLive.mLiveLib != null) {
                    if (mLive.newCurrentCH > 0 && mLive.newCurrentCH <= o.VideoChNum) {
                        result[0] = mLive.mLiveLib.tmpChWidth[0][mLive.newCurrentCH - 1];
                        result[1] = mLive.mLiveLib.tmpChHeight[0][mLive.newCurrentCH - 1];
                    }
                    if (result[0] == 0 || result[1] == 0) {
                        result[0] = mLive.mLiveLib.width;
                        result[1] = mLive.mLiveLib.height;
                    }
                }
                return result;
            }

            @Override
            public int[] getCHWidthHeight(int newCurrentCH) {
                // The index is 0-based. An out-of-range index returns {0, 0} without touching the
                // arrays.
                int[] result = new int[]{0, 0};
                if (newCurrentCH >= 0 && newCurrentCH < o.VideoChNum) {
                    result[0] = mLive.mLiveLib.tmpChWidth[0][newCurrentCH];
                    result[1] = mLive.mLiveLib.tmpChHeight[0][newCurrentCH];
                }
                return result;
            }

            @Override
            public int[] setNewCurrentCH(int newCurrentCH) {
                // Returns a size only when the channel actually changes, both old and new channels
                // are valid, the new size is known, and it differs from the old one. For example,
                // 640x480 to 1920x1080 returns {1920, 1080}, while two channels of equal size
                // return {0, 0}. newCurrentCH is updated whenever it differs, even if the new
                // value is out of range.
                int[] result = new int[]{0, 0};
                if (mLive.newCurrentCH != newCurrentCH) {
                    if (newCurrentCH > 0 && newCurrentCH <= o.VideoChNum &&
                        mLive.newCurrentCH > 0 && mLive.newCurrentCH <= o.VideoChNum) {
                        int preWidth = mLive.mLiveLib.tmpChWidth[0][mLive.newCurrentCH - 1];
                        int preHeight = mLive.mLiveLib.tmpChHeight[0][mLive.newCurrentCH - 1];
                        int width = mLive.mLiveLib.tmpChWidth[0][newCurrentCH - 1];
                        int height = mLive.mLiveLib.tmpChHeight[0][newCurrentCH - 1];
                        if (width > 0 && height > 0 &&
                            (preWidth != width || preHeight != height)) {
                            result = new int[]{width, height};
                        }
                    }
                    mLive.newCurrentCH = newCurrentCH;
                }
                return result;
            }

            @Override
            public void setCurrentCH(int newCurrentCH) {mLive.CurrentCH = newCurrentCH;}

            @Override
            public int[] touchMultiToSingleSetCh(int newChNo) {
                // Each later step has its own try block, so a failure in the button or title
                // refresh still lets the size lookup run and a result be returned.
                mLive.setDVRCH(newChNo);
                try {
                    checkPtzControlBtns(newChNo);
                } catch (Exception e) { PelmetraLib.ELog(mContext, "touchMultiToSingleSetCh() -> checkPtzControlBtns", e); }
                try {
                    showChTitle();
                } catch (Exception e) { PelmetraLib.ELog(mContext, "touchMultiToSingleSetCh() -> showChTitle", e); }
                int[] result = new int[]{0, 0};
                try {
                    if (newChNo > 0 && newChNo <= o.VideoChNum) {
                        int width = mLive.mLiveLib.tmpChWidth[0][newChNo - 1];
                        int height = mLive.mLiveLib.tmpChHeight[0][newChNo - 1];
                        if (width > 0 && height > 0) result = new int[]{width, height};
                    }
                } catch (Exception e) { PelmetraLib.ELog(mContext, "touchMultiToSingleSetCh() -> tmpChWidth, tmpChHeight", e); }
                return result;
            }

		    @Override
	        public void touchSetHotPoint(int currentCh) {
                mLive.SetHotPoint(currentCh);
    		}

            @Override
            public boolean onTouchQuickPTZ(View v, MotionEvent event) {
                // The touch is applied to the channel mLive is currently showing.
                return mLive.myQuickPTZ.OnTouch(v, event, mLive.CurrentCH);
            }

            @Override
            public void clickSetEPTZ() {
                mLive.setEPTZ();
            }

            @Override
            public void getShutterLevel() {
                mLive.getShutterLevel();
            }

            @Override
            public void getIRIntensity() {
                mLive.getIRIntensity();
            }

            @Override
            public void setIRIntensity(int intensity) {
                mLive.setIRIntensity(intensity);
                mUILib.showPtzCmdAnim();
            }

            @Override
            public void getPushByChannel() {
                mLive.getPushByChannel();
            }

            @Override
            public void setPushByChannel(boolean[] PushByChannel) {
                mLive.setPushByChannel(PushByChannel);
            }

            @Override
            public void getSystemLog(boolean doForward) {
                mLive.GetSystemLog(doForward);
            }

            @Override
            public void clickSetLEDLevel(int level) {
                mLive.setLEDLevel(level);
            }

            @Override
            public void getLEDLevel() {
                mLive.getLEDLevel();
            }

		    @Override
        	public void getNvrVLossCover() {
                try {
                    // In mode 2 the library reports comma lists of 1-based channel numbers. For
                    // example, "1,3" marks indexes 0 and 2. Both arrays are reallocated with
                    // MAX_CH entries, so channels not listed read false.
                    if (mLive.mLiveLib.rtpCHMode == 2) {
                        String vLossChStr = mLive.mLiveLib.vlossCHStr;
                        String coverChStr = mLive.mLiveLib.coverCHStr;

                        bVLoss16Ch = new boolean[MAX_CH];
                        if (!vLossChStr.equals("")) {
                            String[] vlossCHs = vLossChStr.split(",");
                            for (int i2 = 0; i2 < vlossCHs.length; i2++) {
                                bVLoss16Ch[Integer.parseInt(vlossCHs[i2]) - 1] = true;
                            }
                        }
                        bVCover16Ch = new boolean[MAX_CH];
                        if (!coverChStr.equals("")) {
                            String[] coverCHs = coverChStr.split(",");
                            for (int i2 = 0; i2 < coverCHs.length; i2++) {
                                // A covered channel is marked only while SupervisorCovertUnlock is
                                // false; with it set, the covert state is cleared.
                                bVCover16Ch[Integer.parseInt(coverCHs[i2]) - 1] = o.SupervisorCovertUnlock ? false : true;
                            }
                        }
                    }
                    else {
                        // channel index: ch1 = 0x00000001, ch2 = 0x00000002, ch3 = 0x00000004, ch4 = 0x00000008
                        for (int i2 = 0; i2 < bVLoss16Ch.length; i2++) {
                            // Bit i stands for channel i+1. For example, vlossCH 5 (binary 101)
                            // marks channels 1 and 3. The existing arrays are reused at their
                            // current length. An exception is swallowed and leaves the arrays
                            // partly updated.
                            bVLoss16Ch[i2] = mLive.mLiveLib.vlossCH > 0 && (mLive.mLiveLib.vlossCH >> i2 & 1) > 0;
                            bVCover16Ch[i2] = mLive.mLiveLib.coverCH > 0 && (mLive.mLiveLib.coverCH >> i2 & 1) > 0 && !o.SupervisorCovertUnlock;
                        }
                    }
                } catch (Exception e) { }
            }

            @Override
            public void clickSetFrameRateControl() {
                mLive.SetFrameRateControl();
            }

            @Override
            public void sendEZumCGI(String cgiStr) {
                mLive.setEZumCGI(cgiStr);
            }

            @Override
            public void GestureZoomViewHidden() {
                mLive.resetLibBmpWidth();
            }

		    @Override
        	public void WaitForIFrame() {
				mLive.WaitForIFrame();
        	}

            @Override
            public boolean LiveHasLoginResponse() {
                return mLive.HasLoginResponse;
            }

            @Override
            public void UpdateCapability() {
                mLive.UpdateCapability();
            }

            @Override
            public void updateRelayButtons() {
                // Nothing happens until the library exists and at least one alarm-out button has
                // been listed.
                if (mLive != null && mLive.mLiveLib != null &&
                    listAlarmOutBtns != null && listAlarmOutBtns.size() >= 1) {
                    try {
                        // In mode 2, Interface 1 buttons are matched against alarmoutCHStr and all
                        // others against the camera list. For example, "2,4" enables buttons with
                        // ChannelNo 2 and 4 and disables the rest. If either string is null, every
                        // button keeps its state.
                        if (mLive.mLiveLib.rtpCHMode == 2) {
                            String alarmoutCHStr = mLive.mLiveLib.alarmoutCHStr;
                            String alarmoutCameraCHStr = mLive.mLiveLib.alarmoutCameraCHStr;
                            if (alarmoutCHStr == null || alarmoutCameraCHStr == null) return;
                            for (int i = 0; i < listAlarmOutBtns.size(); i++) {
                                AlarmOutOO obj = listAlarmOutBtns.get(i);
                                String[] alarmoutCH = {};
                                if (obj.Interface == 1) alarmoutCH = alarmoutCHStr.split(",");
                                else alarmoutCH = alarmoutCameraCHStr.split(",");
                                boolean Enable = false;
                                for (int j = 0; j < alarmoutCH.length; j++) {
                                    if (alarmoutCH[j].equals("" + obj.ChannelNo)) {
                                        Enable = true;
                                    }
                                }
                                obj.Enable = Enable;
                                listAlarmOutBtns.set(i, obj);
                            }
                        }
                        else {
                            int alarmoutCH = mLive.mLiveLib.alarmoutCH;
                            int alarmoutCameraCH = mLive.mLiveLib.alarmoutCameraCH;
                            for (int i = 0; i < listAlarmOutBtns.size(); i++) {
                                AlarmOutOO obj = listAlarmOutBtns.get(i);
                                int tmpStatus;
                                if (obj.Interface == 1) {
                                    // Bit ChannelNo-1 is read. For example, alarmoutCH 4 (binary
                                    // 100) enables the button with ChannelNo 3.
                                    tmpStatus = alarmoutCH >> (obj.ChannelNo - 1) & 1;
                                } else {
                                    tmpStatus = alarmoutCameraCH >> (obj.ChannelNo - 1) & 1;
                                }
                                obj.Enable = tmpStatus > 0;
                                listAlarmOutBtns.set(i, obj);
                            }
                        }
                    } catch (Exception e) { }
                }
            }

            @Override
            public void setRelayButtonCmd(String cmd) {
                // The animation is shown only for independent devices in single-channel view.
                if (o.IsIndep && mLive.NVR_SingleCHFlag)
                    mUILib.showPtzCmdAnim();

                mLive.SetRelayButtonCmd(cmd);
            }

            @Override
            public void setControlButtonCmd(String cmd) {
                mUILib.showPtzCmdAnim();

                mLive.SetControlButtonCmd(cmd);
            }

            @Override
            public void genControlDoorName(String strKey, String dbName) {
                mDoor.startToEditDoorName(strKey, dbName);
            }

            @Override
            public void setRisetechSeurity(Boolean mFlag) {
                mLive.saveRiseTech(mFlag);
            }

            @Override
            public void clickSetPelmetraLiteResolution() {
                mLive.SetPelmetraLiteResolution();
            }

            @Override
            public void clickSetPtzPresetCommand(String value) {
                mLive.SetPtzPresetCommand(value);
            }

            @Override
            public boolean isLoginOK() {
                return mLive.LoginOkFlag;
            }
        };

        // callback & login object
        initUI(o, liveCallback);

        // update U/I
        updateUI();
    }

    /**
     * Dispatches numeric codes on the looper it was created on. The negative codes are login
     * callbacks named in their log lines, and codes from 1000 upward are view updates. Exceptions
     * are logged rather than rethrown, and super.handleMessage runs after the switch in either
     * case.
     */
    Handler myMessageHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg)
		{
			try {
                switch (msg.what)
                {
                    case -6:
                        // A logout callback only counts while a logout was started by this screen.
                        if (mLive.isLogoutStartFlag) {
                            LOG("myMessageHandler -> AVC_CALLBACK_LOGOUT ");
                            mLive.isLogoutCallbackFlag = true;
                        }
                        break;
                    case 1021:
                        setGesturePanel(true);
                        break;
                    // If a logout is in progress, the relogin callback is treated as the logout
                    // reply. Otherwise the screen finishes when no instance is registered, or else
                    // marks a relogin and starts one.
                    case -2:
                        if (mLive.isLogoutStartFlag) {
                            LOG("myMessageHandler -> AVC_CALLBACK_RELOGIN ");
                            mLive.isLogoutCallbackFlag = true;
                        }
						else {
                            LOG(LL.W, "AVC_CALLBACK_RELOGIN o.IsCloud=" + o.IsCloud
                                    + ", o.NATT_EN=" + o.NATT_EN + ", o.NATT_CONNECT_OK_TYPE=" + o.NATT_CONNECT_OK_TYPE);
                            if (activity == null) {
                                LOG(LL.E, "LiveViewMobile GoFinish()");
                                GoFinish();
                                break;
                            } else {
                                if (o != null && o.IsIndep) {
                                    // Independent devices show the loading dialog and set their
                                    // own relogin flag before the shared relogin flag is set.
                                    showLoadingDialog(true);
                                    mLive.isReloginFlag = true;
                                }
                                mLive.ReLoginFlag = true;
                                // Cloud or QR devices that connected through NATT with connect
                                // type 50 retry through NATT; every other case logs in again
                                // directly.
                                if (o != null && (o.IsCloud || o.IsQRCode) && o.NATT_EN &&
                                        o.NATT_CONNECT_OK_TYPE == 50) {
                                    // NATT is switched off before the retry, so a later relogin
                                    // callback on this login object takes the direct LiveLogin
                                    // branch unless NATT is enabled again.
                                    o.NATT_EN = false;
                                    mLive.RetryNattAndRelogin();
                                } else {
                                    mLive.LiveLogin();
                                }
                            }
                        }
                        break;
                    case -3:
                        // This callback also ends a pending logout: both logout flags are cleared
                        // and the dialog is hidden.
                        if (mLive.isLogoutStartFlag) {
                            mLive.isLogoutStartFlag = false;
                            mLive.isLogoutCallbackFlag = false;
                            showLoadingDialog(false);
                        }
                        if (mResponseCode == 1)  {
                            LOG("myMessageHandler -> AVC_CALLBACK_AVOPTION -> MEDIA_TYPE_VIDEO");
                            if (o.isPelmetraLiteIPCFlag || o.IsIPCam) {
                                setUoiImageButtonEnable(R.id.ibAudioCh, -100, false, R.drawable.live_audio_d);
                            }
                        } else if (mResponseCode == 2) {
                            LOG("myMessageHandler -> AVC_CALLBACK_AVOPTION -> MEDIA_TYPE_AUDIO");
                        } else if (mResponseCode == 3) {
                            LOG("myMessageHandler -> AVC_CALLBACK_AVOPTION -> MEDIA_TYPE_AV");
                        }
                        break;
                    case -1:
                        LOG(LL.W, "AVC_CALLBACK_LOGIN_FAIL(-1) mResponseCode=" + mResponseCode);
                        showLoadingDialog(false);
                        // The specific codes get their own messages. The generic failure toast
                        // appears only when NATT is off.
                        if (mResponseCode == 401)
                            PelmetraLib.showToast(mContext, R.string.errHttp401, o);
                        else if (mResponseCode == 403)
                            PelmetraLib.showToast(mContext, R.string.msg_forbidden, o);
                        else if (mResponseCode == 404)
                            PelmetraLib.showToast(mContext, R.string.msg_video_fmt, o);
						else if (mResponseCode == 503)
							PelmetraLib.showToast(mContext, R.string.msg_too_many_user,o);
                        else if (!o.NATT_EN)
                            PelmetraLib.showToast(mContext, R.string.loginFail, o);

                        mLive.ManualFreeFlag = 1;
                        // When the login came from cached info, that cache is deleted and
                        // DeviceList is told to reload and log in again to this device's MAC.
                        if (mLive.GotCacheLoginInfoFlag) {
                            DeviceList.ListReloadFlag = true;
                            DeviceList.LiveReloginFlag = true;
                            DeviceList.LiveReloginMac = o.MAC;
                            LiveCacheInfo.DelCacheInfo(mContext, o);
                        }
                        GoFinish();
                        break;
                    // Login ready: the dialog is hidden and the preview cut base is dropped. If a
                    // trigger channel was given, the view jumps to it.
                    case 0:
                        showLoadingDialog(false);
                        setUseLivePreviewCutBase(false);
                        if (o.TriggerChannel > 0) {
                            BtnToSetDVRCH(o.TriggerChannel);
                        }
                        break;
                    case 1012:
                        showDPTZ_Btns();
                        break;
                    case 1013:
                        LOG("MSG_NATT_EVENT nattEvent=" + nattEvent);
                        if (nattEvent == 1) {
                            PelmetraLib.showToast(mContext, R.string.timesup);
                        } else if (nattEvent == 2 && !mLive.showQuotaRunOutFlag) {
                            mLive.showQuotaRunOutFlag = true;
                            mLive.CloudRemainQuota = PelmetraLib.GetMegaByteStr(0L);
                        } else if (nattEvent == 3) {
                            if (!mLive.showUsingBuddyQuotaFlag) {
                                mLive.showUsingBuddyQuotaFlag = true;
                            }
                        }
                        break;
                    case 1000: // stream information
                        // Cloud and QR devices show remaining time, plus remaining quota only on
                        // NATT connect type 50. Other devices show the resolution, or "--" for an
                        // NVR in multi-channel view.
                        if (!o.IsCloud && !o.IsQRCode) {
                            if (o.IsIndep && !mLive.NVR_SingleCHFlag) {
                                tvStreamInfoReso.setText("--");
                            } else {
                                tvStreamInfoReso.setText(mLive.mLiveLib.width + " x " + mLive.mLiveLib.height);
                            }
                        } else {
                            tvCloudRemainTime.setText(mLive.CloudRemainTime);
                            if (o.NATT_EN && o.NATT_CONNECT_OK_TYPE == 50) {
                                tvCloudRemainQuota.setText(mLive.CloudRemainQuota);
                            }
                        }
                        if (o.IsIndep && !mLive.NVR_SingleCHFlag) {
                            tvStreamInfoQual.setText("--");
                        } else {
                            tvStreamInfoQual.setText(getQualityStr());
                        }
                        tvStreamInfoAudio.setText(getAudioStr());
                        tvStreamInfoTime.setText(mLive.mLiveLib.serverTime);
                        tvStreamInfoUser.setText("" + mLive.mLiveLib.onlineUser);
                        break;
                    case 1001: // stream rate
                        String tmpCBR = Integer.toString(msg.arg1);
                        tvStreamInfoRate.setText(tmpCBR);
                        break;
                    case 1002: // current channel
                        try {
                            // The current channel is not updated for an independent NVR in single
                            // view whose chosen channel differs from the library's sub-channel,
                            // nor for OSD or old MPEG4 DVRs.
                            if ( !(o.IsIndep && mLive.NVR_SingleCHFlag && o.NvrSingleCh != mLive.mLiveLib.subChannel) &&
                                 !o.IsDVR_OSD && !o.IsOldMpeg4Dvr )
                                {

                                if (o.IsDVR_Solo || (o.IsNVR && mLive.NVR_SingleCHFlag))
                                    mLive.CurrentCH = mLive.mLiveLib.subChannel;
                                else if (mLive.mLiveLib.rtpCHMode == 2) {
                                    String[] videoCHs = mLive.mLiveLib.videoCHStr.split(",");
                                    if (videoCHs.length == 1) {
                                        mLive.CurrentCH = Integer.parseInt(videoCHs[0]);
                                    }
                                } else
                                    mLive.CurrentCH = PelmetraLib.getDisplayVideoCH(mLive.mLiveLib.bVideoDispCH);
                            }

                            // SingleChNo follows newCurrentCH, not CurrentCH. The dropdown and
                            // title are refreshed only when it changes.
                            if (SingleChNo != mLive.newCurrentCH) { // 重置 Ch 下拉選單
                                SingleChNo = mLive.newCurrentCH;
                                if (SingleChShowFlag) {
                                    displaySingleChButtonsEnable();
                                }
                                if (o.IsDVR && !o.IsVideoServer) {
                                    showChTitle();
                                }
                            }
                        } catch (Exception e) {
                            LOG(LL.E, "Exception e=" + e.toString());
                            e.printStackTrace();
                        }
                        break;
                    case 1006:
                        tvTitleBar.setText(mLive.IPCamInfo);
                        break;
                    case 1007:
                        // Forces the mute state on before the audio button is redrawn.
                        mLive.AudioMuteOn = true;
                        setAudioOnEnable();
                        break;
                    case 1008:
                        updateRecordBtn();
                        break;
                    case 1009:
                        showEPtzBtnIcon();
                        break;
                    case 1010: // hide web view
                        try {
                            if (mWebView != null) {
                                mWebView.setVisibility(View.GONE);
                            }
                        } catch (Exception e) { }
                        break;
                    case 1015:
                        PelmetraLib.showToast(mContext, R.string.timesup);
                        break;
                    case 1016:
                        // Codes 1016 to 1018 fill %time% with the 60, 30 or 5 minute string and
                        // reveal the buy button.
                        PelmetraLib.showToast(mContext, PelmetraLib.ReplaceString(getString(R.string.quotaWillRunOut), "%time%", getString(R.string.quota60min)));
                        btnBuy.setVisibility(View.VISIBLE);
                        break;
                    case 1017:
                        PelmetraLib.showToast(mContext, PelmetraLib.ReplaceString(getString(R.string.quotaWillRunOut), "%time%", getString(R.string.quota30min)));
                        btnBuy.setVisibility(View.VISIBLE);
                        break;
                    case 1018:
                        PelmetraLib.showToast(mContext, PelmetraLib.ReplaceString(getString(R.string.quotaWillRunOut), "%time%", getString(R.string.quota05min)));
                        btnBuy.setVisibility(View.VISIBLE);
                        break;
                    case 1019:
                        PelmetraLib.showToast(mContext, R.string.quotaWillRunDown);
                        btnBuy.setVisibility(View.VISIBLE);
                        break;
                    case 1023:
                        mLive.BeginLogin();
                        break;
                    case 1024:
                        showFrameRateBtn();
                        break;
                    case 1025:
                        tvThermalMin.setText("" + (int) ThermalMin);
                        tvThermalMax.setText("" + (int) ThermalMax);
                        break;
                    case 1026:
                        PelmetraLib.showToast(mContext, R.string.unsupport_image_format);
                        GoFinish();
                        break;
                    case 1027: {
                        // Live recording is enabled unless the library reports streamFormat 3.
                        setLiveRecordEnable(mLive.mLiveLib.streamFormat != 3 ? true : false);
                        break;
                    }
                    case 2001:
                        PelmetraLib.showToast(mContext, getString(R.string.snapshot)+ mLive.eessStr);
                        break;
                    case 2002:
                        PelmetraLib.showToast(mContext, R.string.snapshotFailed, o);
                        break;
                    case 2003:
                        // Delegates to the inherited relay refresh.
                        UpdateRelayButtons();
                        break;

                    default:
                        break;
                }
            } catch (RuntimeException e) {
                PelmetraLib.ELog(mContext, "myMessageHandler()", e);
            } catch (Exception e) {
                PelmetraLib.ELog(mContext, "myMessageHandler()", e);
            }
            super.handleMessage(msg);
		}
    };

	/**
	 * TurnOffMic posts here, so turning the microphone off and redrawing the audio buttons run on
	 * this handler's looper whatever thread calls it.
	 */
	private Handler handlerTurnOffMic = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mLive.setMicrophone(false);
            SpeakerEnable = false;
            displayIPCamAudioButtons();
        }
    };

    // clear all preset button status
    Handler clearHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 98: // reset all preset button
                    setPresetBtn(-1);
                    break;
                case 99: // reset alarmout button
                    setAlarmOutDurationBtn(-1);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Turns on the feature entries and panels that the login object's flags allow, then shows the
     * live panel, the recording, channel and audio panels, and the extra control bar, and
     * refreshes the channel title last.
     */
    private void updateUI() {
        LOG(LL.D, "LiveViewMobile updateUI()");

        if (o.isPelmetraLiteIPCFlag) {
            ((ImageView) findViewById(R.id.ivHeaderMenu)).setVisibility(View.GONE);
            o.IPCAMMobileIconAudioOut = true;
        }

        // Playback is offered for IP cameras and for download methods 1 and 3.
        if (o.IsIPCam || o.DownloadMethod == 1 || o.DownloadMethod == 3) {
            setPlaybackEnable();
        }
        // IVS needs device support, plus either a non-OEM model or AI support.
        if ((!PelmetraLib.isOEMModel(o) || o.IsSupportAI) && o.IsSupportIVS) {
            setIvsEnable();
        }
        if (o.IsMobileAdvance) {
            setSettingsEnable();
        }

        // Pelmetra device rule engine
        if (!PelmetraLib.isOEMModel(o) && o.IsSupportRuleEngine) {
            setRuleEngineEnable();
        }

        if (o.IsIPCam) {
            if (EagleEyes.IsSupportLPR && o.IsIpcamLPR ) {
                setLPREnable();
            }
            if (o.IsIpcamFaceRecognition) {
                setFaceRecognEnable();
            }
        }

        showLiveViewPanel();

        // Record Function
        if (LIVE_RECORD_SUPPORT && (o.VideoFormat.equals("h264") || o.VideoFormat.equals("h265"))) {
            if (o.isPelmetraLiteIPCFlag && !o.liteipc.manual_record) {
                setLiveRecordEnable(false);
            } else {
                setLiveRecordEnable();
            }
        }
        // Multi-channel devices get a cut panel, except solo DVRs. They get the microphone panel
        // when audio-out channels are listed and the user is a super user, unless the OEM UOI
        // build forces the single-channel panel.
        if (o.VideoChNum > 1) {
            if (!o.IsDVR_Solo) {
                setMultiCutPanel();
            }
            Nvr_Mic_Support = !o.AudioOutChannelList.equals("") && o.SuperFlag;
            if ( EagleEyes.IsOemUoi || !Nvr_Mic_Support ) {
                setSingleChPanel();
            } else {
                setNvrMicrophonePanel();
            }
        }

        if (o.AudioEnable.equals("true") || o.IsSupportAudioMute) {
            if ( (o.IsIPCam && !EagleEyes.IsOemUoi) || o.isPelmetraLiteIPCFlag ) {
                setIPCamAudioPanel();
            } else {
                setAudioChPanel();
            }
        }
        // new panel
        if (o.IsSupportFrameRateControl || o.IsSupportAlarmOutControl) {
            // Frame rate comes first when supported; otherwise the list is just the relay. For
            // example, no frame rate with alarm out and overhead door gives {3001, 3002}, and
            // frame rate with neither gives {2030}. The block is skipped when both frame rate and
            // alarm out are unsupported.
            ArrayList buttons = new ArrayList<Integer>();
            buttons.add(2030); // frame rate
            if (!o.IsSupportFrameRateControl) {
                buttons.clear();
                buttons.add(3001); // relay

            } else if (o.IsSupportAlarmOutControl) {
                buttons.add(3001); // relay
            }
            if (o.IsSupportOverHeadDoor) {
                buttons.add(3002); // over head door
            }
            // The boxed list is copied into the int array that setPtzBtnArr takes.
            int btnArr[] = new int[buttons.size()];
            for (int i = 0; i < buttons.size(); i++) {
                btnArr[i] = (Integer) buttons.get(i);
            }
            setPtzBtnArr(btnArr);
            setPtzControlPanel(true);
        }

        showChTitle();
    }

    /**
     * Refreshes controls after a login update, with one path per device type. IP cameras rebuild
     * their button list, video servers use channel 1, and lite IPCs get a fixed list. The title is
     * refreshed in every case.
     */
    public void updateLoginInfo(LiveOO _o) {
        o = _o;
        if (o.IsIPCam) {
            checkIpCamPtzControlBtns(o);
            if (EagleEyes.IsSupportLPR && o.IsIpcamLPR)
                setLPREnable();
            if (o.IsIpcamFaceRecognition)
                setFaceRecognEnable();
        } else if (o.IsVideoServer) {
            checkPtzControlBtns(1);
        } else if (o.isPelmetraLiteIPCFlag) {
            setPtzBtnArr(new int[] {2028, 2026, 2011, 2010, 2015, 2016, 2017, 2018, 2012});
            setPtzControlPanel(true);
        }
        showChTitle();

    }

    // this function is only for IPCAM
    public void checkIpCamPtzControlBtns(LiveOO _o) {
        if (!isGetMobileIcon) {
            this.setPtzControlPanel(false);
            return;
        }
        o = _o;
        LOG(LL.V, "checkIpCamPtzControlBtns() o.BBarBtnDispArr=" + o.BBarBtnDispArr);
        int btnCnt = 0, j = 0;

        int[] arrBtn = new int[40];

        try {
            if (o.IsSupportFrameRateControl) {
                arrBtn[btnCnt++] = 2030; // Frame Rate
            }
            if (o.IsSupportAlarmOutControl) {
                arrBtn[btnCnt++] = 3001; // Alarm Out
            }
            if (o.IsSupportOverHeadDoor) {
                arrBtn[btnCnt++] = 3002; // Over Head Door
            }
            if (o.IsIpcamProfile || o.IsIpcamResolutionIndependent) {
                arrBtn[btnCnt++] = 2028; // Resolution
            }
            if (o.myPtzDPTZ || (o.myPtzPan != null && o.myPtzPan.length > 0 && o.myPtzPan[0]) || (o.myPtzZoom != null && o.myPtzZoom.length > 0 && o.myPtzZoom[0]) ||
                    (o.myPtzEPTZ != null && o.myPtzEPTZ.length > 0 && o.myPtzEPTZ[0]))
            {
                arrBtn[btnCnt++] = 2026; // PTZ
            }
            if (o.BBarBtnDispArr == null) {
                for (int i = 0; i < DefaultBBarBtnDispArr.length; i++) {
                    if ( isShowPtzButton(DefaultBBarBtnDispArr[i], 1) ) {
                        arrBtn[btnCnt++] = DefaultBBarBtnDispArr[i];
                    }
                }
            } else {
                for (int i = 0; i < o.BBarBtnDispArr.length; i++) {
                    if (o.BBarBtnDispArr[i] == 2002 || o.BBarBtnDispArr[i] == 2029) continue; // not allow
                    arrBtn[btnCnt++] = o.BBarBtnDispArr[i];
                }
            }
        } catch (Exception e) {
            LOG(LL.E, "e=" + e.toString());
            e.printStackTrace();
        }
        // With no ids, the panel is left as it was rather than hidden.
        if (btnCnt > 0) {
            int[] SetArr = new int[btnCnt];
            for (j = 0; j < btnCnt; j++) {
                SetArr[j] = arrBtn[j];
            }
            setPtzBtnArr(SetArr);
            this.setPtzControlPanel(true);
        }
    }

    /**
     * Per-channel capability arrays are indexed ch-1, and a null or empty array means the button
     * is not shown. Id 1999 is always shown and unknown ids never are. For example, 2012 on
     * channel 2 returns myPtzPreset[1].
     */
    private boolean isShowPtzButton(int Btn, int ch) {
        switch (Btn) {
            case 1999:
                return true;
            case 2027: // quick PTZ
                return o.myDvrQuickPtz != null && o.myDvrQuickPtz.length != 0 ? o.myDvrQuickPtz[ch-1] : false;
            case 2022: // record
                return o.myRecord != null && o.myRecord.length != 0 ? o.myRecord[ch-1] : false;
            case 2023:
                return o.mySlowShutter;
            case 2004: // IR control
                return o.myPtzIRControl != null && o.myPtzIRControl.length != 0 ? o.myPtzIRControl[ch-1] : false;
            case 2005: // LED
                return o.myLED;
            case 2006: // auto track
                return o.myPtzAutoTrack != null && o.myPtzAutoTrack.length != 0 ? o.myPtzAutoTrack[ch-1] : false;
            case 2007: // smart zoom 10
                return o.myPtzSmartZoom10 != null && o.myPtzSmartZoom10.length != 0 ? o.myPtzSmartZoom10[ch-1] : false;
            case 2008: // smart zoom
                return o.myPtzSmartZoom != null && o.myPtzSmartZoom.length != 0 ? o.myPtzSmartZoom[ch-1] : false;
            case 2009: // DPTZ
                return o.myPtzDPTZ;
            case 2010: // zoom
                return o.myPtzZoom != null && o.myPtzZoom.length != 0 ? o.myPtzZoom[ch-1] : false;
            case 2011: // zoom
                return o.myPtzZoom != null && o.myPtzZoom.length != 0 ? o.myPtzZoom[ch-1] : false;
            case 2012: // preset
                return o.myPtzPreset != null && o.myPtzPreset.length != 0 ? o.myPtzPreset[ch-1] : false;
            case 2013: // auto pan
                return o.myPtzAutoPan != null && o.myPtzAutoPan.length != 0 ? o.myPtzAutoPan[ch-1] : false;
            case 2014: // face detect
                return o.myFaceDetect;
            case 2015: // slow shutter
                return o.mySlowShutter;
            case 2016: // slow shutter
                return o.mySlowShutter;
            case 2017: // focus
                return o.myPtzFocus != null && o.myPtzFocus.length != 0 ? o.myPtzFocus[ch-1] : false;
            case 2018: // focus
                return o.myPtzFocus != null && o.myPtzFocus.length != 0 ? o.myPtzFocus[ch-1] : false;
            case 2019: // alarm out
                // DVRs other than video servers use the per-channel alarm-out flag; all other
                // devices use the single device-wide flag.
                if (o.IsDVR && !o.IsVideoServer)
                    return o.myDvrAlarmOut != null && o.myDvrAlarmOut.length != 0 ? o.myDvrAlarmOut[ch-1] : false;
                return o.myAlarmOut;
            case 2020: // EPTZ
                return (PTZ_Support && o.myPtzEPTZ != null && o.myPtzEPTZ.length != 0) ? o.myPtzEPTZ[ch-1] : false;
            default:
                return false;
        }
    }

    // this function is public for nvr too
    public void checkPtzControlBtns(int ch) {
        LOG("checkPtzControlBtns(" + ch + ") o.IsNVR=" + o.IsNVR
                + ", o.IsIndep=" + o.IsIndep + ", o.IsSupportRecordPath=" + o.IsSupportRecordPath);
        // The panel is hidden first, except while the door-name editor is open, so a channel
        // switch there does not close it.
        if ( !DoorPanelShowFlag ) // don't disable child panel when entering editDoorName
			this.setPtzControlPanel(false);
        // Reset on each call; setNvrPtzControlBtns is the place that sets it.
        NvrPtzSwipeForDPTZ = false;
        int[] arrBtn = new int[30];
        int btnCnt = 0, j = 0;

        try {
            if (ch > MAX_CH) {
                if (o.IsSupportFrameRateControl) {
                    arrBtn[btnCnt++] = 2030; // Frame Rate
                }
                if (o.IsSupportAlarmOutControl) {
                    arrBtn[btnCnt++] = 3001; // Alarm Out
                }
                if (o.IsSupportOverHeadDoor) {
                    arrBtn[btnCnt++] = 3002; // Over Head Door
                }
            }
        } catch (Exception e) {
            LOG(LL.W, "e=" + e.toString());
            e.printStackTrace();
        }
        try {
            if (!o.IsNVR && ch <= MAX_CH) {
                if (o.IsSupportFrameRateControl) {
                    arrBtn[btnCnt++] = 2030; // Frame Rate
                }
                if (o.IsSupportAlarmOutControl) {
                    arrBtn[btnCnt++] = 3001; // Alarm Out
                }
                if (o.IsSupportOverHeadDoor) {
                    arrBtn[btnCnt++] = 3002; // Over Head Door
                }
                if (o.IsIndep && o.IsSupportRecordPath) {
                    arrBtn[btnCnt++] = 2028; // Resolution
                }
                if (o.myPtzDPTZ || (o.myPtzPan != null && o.myPtzPan.length > 0 && o.myPtzPan[ch - 1]) ||
                        (o.myPtzZoom != null && o.myPtzZoom.length > 0 && o.myPtzZoom[ch - 1] ) ||
                        (o.myPtzEPTZ != null && o.myPtzEPTZ.length > 0 && o.myPtzEPTZ[ch - 1])) {
                    arrBtn[btnCnt++] = 2026; // PTZ
                }
                for (int i = 0; i < DefaultBBarBtnDispArr.length; i++) {
                    if ( isShowPtzButton(DefaultBBarBtnDispArr[i], ch) ) {
                        arrBtn[btnCnt++] = DefaultBBarBtnDispArr[i];

                    }
                }
                // A channel with EZum data adds 2031 and 2032, then one id per known item name in
                // "Ezum.CH<n>.items=". Only the part before ';' is compared, ignoring case. For
                // example, "Color;1,Optical;2" adds 2037 then 2036, and unknown names add nothing.
                if (o.myEZum != null && o.myEZum.length > 0 && o.myEZum[ch - 1] != null) {
                    arrBtn[btnCnt++] = 2031;
                    arrBtn[btnCnt++] = 2032;
                    String strAtt = PelmetraLib.getCgiVal(o.myEZum[ch - 1], "Ezum.CH" + ch + ".items=");
                    String[] strAr = strAtt.split(",");
                    for(int j1 = 0; j1 < strAr.length; j1++) {
                        String strChk = strAr[j1].split(";")[0];
                        if ( strChk.equalsIgnoreCase("Day&Night") ) {
                            arrBtn[btnCnt++] = 2033;
                        } else if ( strChk.equalsIgnoreCase("Lighting Control") ) {
                            arrBtn[btnCnt++] = 2034;
                        } else if ( strChk.equalsIgnoreCase("Noise Reduction") ) {
                            arrBtn[btnCnt++] = 2035;
                        } else if ( strChk.equalsIgnoreCase("Optical") ) {
                            arrBtn[btnCnt++] = 2036;
                        } else if ( strChk.equalsIgnoreCase("Color") ) {
                            arrBtn[btnCnt++] = 2037;
                        } else if ( strChk.equalsIgnoreCase("Image Enhance") ) {
                            arrBtn[btnCnt++] = 2038;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG(LL.W, "e=" + e.toString());
            e.printStackTrace();
        }
        LOG("PTZ button count=" + btnCnt);
        if (btnCnt > 0) {
            int[] SetArr = new int[btnCnt];
            for (j = 0; j < btnCnt; j++) {
                SetArr[j] = arrBtn[j];
            }
            setPtzBtnArr(SetArr);
            // While the door editor is open, the panel is rebuilt and the overhead-door setup
            // (3002) reopened, so it reflects the newly chosen channel.
            if ( DoorPanelShowFlag ) { // update panel when selecting another channel in editDoorName
                initPtzControlPanel();
                updatePtzButtons();
                checkPtzSetupPanel(3002);
            }
            this.setPtzControlPanel(true);
        }
    }

    /**
     * Builds the NVR bar for a 1-based channel, converted to 0-based at once. Resolution is always
     * included. With DPTZ, pan, tilt and zoom are forced on for that channel on the shared login
     * object. Any exception, such as a short capability array, is caught and leaves the previous
     * buttons in place.
     */
    public void setNvrPtzControlBtns(LiveOO _o, int ch) {
        o = _o;
        ch = ch - 1;
        LOG("setNvrPtzControlBtns(" + (ch + 1) + ") o.BBarBtnDispArr=" + o.BBarBtnDispArr);

        int[] arrBtn = new int[48];
        int btnCnt = 0, j = 0;

        try {
            if (o.IsSupportFrameRateControl) {
                arrBtn[btnCnt++] = 2030; // Frame Rate
            }
            if (o.IsSupportAlarmOutControl) {
                arrBtn[btnCnt++] = 3001; // Alarm Out
            }
            if (o.IsSupportOverHeadDoor) {
                arrBtn[btnCnt++] = 3002; // Over Head Door
            }
            arrBtn[btnCnt++] = 2028; // Resolution
            // For NVR PTZ support
            if (o.myPtzDPTZ) {
                // The swipe flag must be decided before the three flags are overwritten, since
                // afterwards they are all true.
                if (!o.myPtzPan[ch] && !o.myPtzTilt[ch] && !o.myPtzZoom[ch]) {
                    NvrPtzSwipeForDPTZ = true;
                }
                o.myPtzPan[ch] = true;
                o.myPtzTilt[ch] = true;
                o.myPtzZoom[ch] = true;
                arrBtn[btnCnt++] = 2026;
            } else if (o.myPtzPan[ch] || o.myPtzTilt[ch] || o.myPtzZoom[ch] || o.myPtzEPTZ[ch]) {
                arrBtn[btnCnt++] = 2026;
            }
            // PTZ setting order and defined in BtnDisp
            if (o.BBarBtnDispArr == null) {
                for (int i = 0; i < DefaultBBarBtnDispArr.length; i++) {
                    if ( isShowPtzButton(DefaultBBarBtnDispArr[i], (ch+1)) ) {
                        LOG(LL.V, "tmpArr[" + btnCnt + "] = " + DefaultBBarBtnDispArr[i]);
                        arrBtn[btnCnt++] = DefaultBBarBtnDispArr[i];
                    }
                }
            } else {
                for (int i = 0; i < o.BBarBtnDispArr.length; i++) {
                    // When alarm-out control is offered as button 3001, the device's own alarm-out
                    // entry 2019 is skipped.
                    if (o.BBarBtnDispArr[i] == 2019 && o.IsSupportAlarmOutControl) continue; // skip alarm out button
                    arrBtn[btnCnt++] = o.BBarBtnDispArr[i];
                    LOG(LL.V, "o.BBarBtnDispArr[" + i + "] = " + o.BBarBtnDispArr[i]);
                }
            }
            int[] SetArr = new int[btnCnt];
            for (j = 0; j < btnCnt; j++) {
                SetArr[j] = arrBtn[j];
            }
            setPtzBtnArr(SetArr);
            this.setPtzControlPanel(true);
        } catch (Exception e) {
            LOG(LL.E, "e=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the buttons for the channel, then marks the panel as shown and displays it.
     */
    public void UpdateDvrPtzBtns(int dvrCH) {
        checkPtzControlBtns(dvrCH);
        PtzControlShowFlag = true;
        showPtzControlPanel();
    }

    /**
     * Maps library quality 0, 1 and 2 to best, high and normal; any other value, negatives
     * included, gives basic. The result is a string resource id.
     */
    private int getQualityStr() {
        int StrId = R.string.qualityBest;

        switch (mLive.mLiveLib.quality) {
            case 0: StrId = R.string.qualityBest; break;
            case 1: StrId = R.string.qualityHigh; break;
            case 2: StrId = R.string.qualityNormal; break;
            default: StrId = R.string.qualityBasic; break;
        }

        return StrId;
    }

    /**
     * Reflects the device's audio setting, not the current mute state.
     */
    private int getAudioStr() {
        int StrId = R.string.audioOff;
        if (o.AudioEnable.equals("true")) StrId = R.string.audioOn;
        return StrId;
    }

    public void TurnOffMic() {
        handlerTurnOffMic.sendEmptyMessage(0);
    }

    // clear preset buttons after 2 seconds
    private void clearAllPresetBtn() {
        // The pending reset is removed before posting, so repeated presses restart the two-second
        // timer. Presses at 0 s and 1.5 s reset the buttons at 3.5 s.
        Message msg = clearHandler.obtainMessage(98);
        clearHandler.removeMessages(98);
        clearHandler.sendMessageDelayed(msg, 2000);
    }

    private void testClearAlarmout(int arg1) {
        Message msg = clearHandler.obtainMessage(99);
        clearHandler.removeMessages(99);
        // The argument is in seconds. The 999 used for a zero duration gives 999000 ms.
        clearHandler.sendMessageDelayed(msg, arg1 * 1000);
    }

    @Override
	public void onResume() {
		super.onResume();
        Log.d("DDD", "Live onResume()...");
        IsHomeKey = true;
        
		if (ForceFinish) {
            ForceFinish = false;
            finish();
		}
		if (o.IsNvrBox && !NvrBoxFreeCh.equals("")) {
			if (mLive != null) {
			    mLive.showDeviceChBtn(NvrBoxFreeCh);
                mLive.UpdateCapability();
            }
            NvrBoxFreeCh = "";
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
        Log.d("DDD", "Live onPause()...");
	}

	@Override
	public void onStop() {
		super.onStop();
        Log.v("DDD", "Live onStop()...");
        LOG(LL.V, "onStop()...");

        // hide loading dialog
        showLoadingDialog(false);

        // logged in but the native lib has not responded yet
        if (mLive.LoginOkFlag && mLive.mMsg == 0xFF) {
            LOG(LL.V, "onStop()... Login but JNILib no response!!");
            Log.v("DDD", "Live onStop()... Login but JNILib no response!!");
        }
        else if (!SpeakerPermission) {
            Log.w("DDD", "Live onStop()... call finish()");
            finish();
        }
	}

	@Override
	public void onBackPressed() {
        if (IsGestureZoomFlag) {
            showGestureZoomView(false);
        } else if (mLive.CutTouchToChFlag) {
            // Independent devices animate back to the saved cut and rebuild the buttons for it;
            // other devices mark single-channel progress instead.
            if (o.IsIndep) {
                if (tvMyLiveViewTitle != null) tvMyLiveViewTitle.setText("");
                goNvrSingleToMultiCutAnimation(mLive.tmpCurrentCut);
				checkPtzControlBtns(mLive.tmpCurrentCut);
            } else {
                bSingleChProgress = true;
            }
            // Each known cut id gets its matching loading image. Any other id keeps the current
            // image.
            switch (mLive.tmpCurrentCut) {
                case 8023:
                    SetLoadingImageNvr2Cut();
                    break;
                case 8017:
                    SetLoadingImageNvr4Cut();
                    break;
                case 8020:
                    SetLoadingImageNvr6Cut();
                    break;
                case 8018:
                    SetLoadingImageNvr9Cut();
                    break;
                case 8021:
                    SetLoadingImageNvr12Cut();
                    break;
                case 8019:
                    SetLoadingImageNvr16Cut();
                    break;
            }
            // The saved cut id is sent through the same setDVRCH call used for single channels to
            // return to the multi view.
            mLive.setDVRCH(mLive.tmpCurrentCut);
            mLive.CutTouchToChFlag = false;
            if (!EagleEyes.IsOemUoi && PelmetraLib.SDK_API_35) {
                updateUoiViews();
            }
            showChTitle();
        } else if (DevInfoFlag) {
            showInformation();
        } else if (o.IsNvrBox && llWizardWebView != null && llWizardWebView.getVisibility() == View.VISIBLE) {
            showWizardWebView(false);
        } else if (o.IsNvrBox && llWiFiNvrManual != null && llWiFiNvrManual.getVisibility() == View.VISIBLE) {
            showWiFiNvrManualForm(false);
        } else if (o.IsNvrBox && llWiFiNvrLocalSearch != null && llWiFiNvrLocalSearch.getVisibility() == View.VISIBLE) {
        	showWiFiNvrLocalSearchForm(false);
        }else if (mLive.HasLoginResponse) {
            IsHomeKey = false;
            super.onBackPressed();
        }
    }

    /**
     * After a login response this is a normal finish. Before one, LivingFlag is cleared and the
     * whole process is killed.
     */
    public void GoFinish() {
		IsHomeKey = false;

        if(mLive != null && mLive.HasLoginResponse){
            // normal activity finish
            finish();
        }else{
            LivingFlag = false;
            Log.w("DDD", "Live GoFinish()... PelmetraLib.KillMyProcess()!!");
            PelmetraLib.KillMyProcess();
        }

	}

	@Override
	public void finish() {
		super.finish();
        Log.v("DDD", "Live finish()...");

        activity = null;
        setDoFinish(true);

        // close Live with translate animation
        PelmetraLib.TranslateAnimation(this, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        LOG(LL.V, "LiveViewMobile onDestroy() cnt=" + createCnt + " LivingFlag=" + LivingFlag);
		Log.v("DDD", "Live onDestroy()...");
        if (mLive != null) {
            mLive.onDestroy();
        }

        UIDestroy();
    }

    public static boolean isDoFinish() {
        return isDoFinishFlag;
    }

    public static void setDoFinish(boolean doFinish) {
        isDoFinishFlag = doFinish;
    }

    /**
     * Relies on the static activity, which is set only between onCreate and finish.
     */
    public static void GoActivityFinish() {
        activity.finish();
    }

}
