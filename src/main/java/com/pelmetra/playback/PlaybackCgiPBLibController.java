/*
 * Drives recorded-video playback for one view through either an RTSP playback library or a
 * download-based playback library, chosen by liveOO.IsSupportRtspPlayback. Public commands do not
 * call the libraries directly: each wraps its work in a Runnable and appends it to one static
 * TaskQueue, whose single daemon thread runs tasks in order and reports results through
 * PBLibResultCallback. The libraries are created lazily by the first sub-channel load, which also
 * records the slot's channel string in channelSet. Until that entry exists, play, pause, speed,
 * audio and resolution tasks do no library work, and where they report anything they report -999.
 * Play state and audio settings are cached on the instance so they can be re-applied after a
 * reload, while the queue and the canRemoveTask and canStopTask flags are static and shared by
 * every instance.
 */
package com.pelmetra.playback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.SparseArray;

import java.util.LinkedList;
import java.util.NoSuchElementException;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.TypeDefine;
import push.plus.pelmetra.com.PBJNILib;
import push.plus.pelmetra.com.PBRtspLib;

public class PlaybackCgiPBLibController implements TypeDefine {
    private final static String TAG = "PlaybackCgiPBLibController";
    /**
     * Used only as the initial capacity of channelSet; slot numbers are never checked against it.
     */
    private static final int MAX_PBLIB_SLOT = 36;
    /**
     * Static, so shared by all instances: while false, play, pause, stop and resolution requests
     * append without clearing pending tasks. setVideoSubChannel and setTermination set it false;
     * the newest load task and the termination task set it back to true.
     */
    private static boolean canRemoveTask = true;
    /**
     * Static flag read by the termination task, which stops the queue thread only if this is still
     * true; constructing another controller in between sets it false and keeps the shared thread
     * running.
     */
    private static boolean canStopTask = true;
    public String DownloadFilename;
    public boolean IsCGIPB;
    /**
     * Maps a slot to the channel string loaded into it. An entry is added only after a successful
     * add and removed by setDestroy, and most tasks treat a missing entry as nothing loaded.
     */
    private SparseArray<String> channelSet;
    /**
     * Key "slot-StartTime" of the most recently requested load; queued load tasks compare against
     * it so only the latest request does any work.
     */
    private String tmpLoad = "";
    private LiveOO liveOO;
    private PBLibResultCallback PBLibCallback;
    private Context mContext;                               // 當前的 Context
    private PBRtspLib mRTSPLib;                               // PBLIB_rtsp 的宣告
    private PBJNILib mPBLib;                                  // PBJNILib 的宣告
    private int AudioChannel = 0;                             // 保留 外部放音訊 設定的聲道
    /**
     * Step 0 to 4 of the fast-forward or rewind cycle; play resets it to 0, and the fast and
     * rewind tasks turn it into the mode codes they report.
     */
    private int PlaySpeed = 0;                              // 倍速設定
    /**
     * Together with AudioChannel, compared against new requests so the library is called only on a
     * change, and re-applied by addVideoSubChannel after each load; initRtspLib resets it to
     * false.
     */
    private boolean AudioOn = false;                          // Audio 是否打開
    private boolean IsPaused = false;
    /**
     * Set only by the stop task, together with IsPaused, and cleared by play, fast and rewind;
     * while set, the fast and rewind tasks skip the paused-step branch and do not advance
     * PlaySpeed.
     */
    private boolean IsStop = false;
    private boolean IsRewind = false;
    private boolean HD_MODE = false;
    /**
     * Static, so one queue and one worker thread serve every controller; created by the first
     * constructor and reused afterwards.
     */
    private static TaskQueue PBJNILibTask;

    public void setLiveOO(LiveOO liveOO) {
        this.liveOO = liveOO;
    }

    /**
     * Stores settings and creates the shared queue on first use; no playback library is created
     * until a load task runs. Clearing canStopTask means a termination task queued by an earlier
     * controller will leave the shared thread running.
     */
    public PlaybackCgiPBLibController(Context context, LiveOO liveOO, String DownloadFilename, boolean IsCGIPB, PBLibResultCallback PBLibCallback, boolean HD_MODE) {
        mContext = context;
        this.liveOO = liveOO;
        this.DownloadFilename = DownloadFilename;
        this.IsCGIPB = IsCGIPB;
        this.HD_MODE = HD_MODE;
        channelSet = new SparseArray<>(MAX_PBLIB_SLOT);
        this.PBLibCallback = PBLibCallback;
        if (PBJNILibTask == null) {
            PBJNILibTask = new TaskQueue();
        }
        canStopTask = false;
    }

    private void LOG(LL level, String message) {
        PelmetraLib.LOG(level, TAG, message);
    }

    // 是否支援此 Model
    public boolean isSupportVideoType() {
        // Returns false until the library for the current mode exists, that is before the first
        // load; RTSP mode accepts stream formats 1 and 4, and download mode accepts video types 8
        // and 12.
        boolean isSupport = false;
        if (liveOO.IsSupportRtspPlayback) {
            // 錄放器,遠端播放
            if (mRTSPLib != null && (mRTSPLib.GetStreamFormat() == 1
                    || mRTSPLib.GetStreamFormat() == 4)
                    ) {
                isSupport = true;
            }
        } else {
            // 攝影機,CGI本機播放
            if (mPBLib != null &&
                    (mPBLib.nVideoType == 8
                            || mPBLib.nVideoType == 12)) {
                isSupport = true;
            }
        }
        return isSupport;
    }

    // 重設子頻道
    public void setVideoSubChannel(final int slot, final String strChannel, final String StartTime, final String EndTime, final boolean isForceReload) {
        // A null channel is ignored outright: tmpLoad keeps its old value and nothing is queued.
        if (strChannel == null)
            return;
        // Set on the caller's thread before queuing, so a later request overwrites it before
        // earlier tasks run. Example: slot 0 requested with start A and then B gives tmpLoad
        // "0-B"; the task for "0-A" finds no match and skips, and only the "0-B" task loads.
        tmpLoad = slot + "-" + StartTime;
        // While this is false, play, pause, stop and resolution calls do not clear the queue, so
        // this load cannot be dropped before it runs. The newest load task sets it back to true
        // whether or not it loaded.
        canRemoveTask = false;
        Runnable task = new Runnable() {
            public void run() {
                int result;
                String target = slot + "-" + StartTime;
                // 只處理最後一次要求的載入
                if (target.equals(tmpLoad)) {
                    result = changeVideoSubChannel(slot, strChannel, StartTime, EndTime, isForceReload);
                    // tmpLoad is checked again because a newer request may have been made while
                    // the load ran; a superseded result is dropped instead of reported.
                    if (PBLibCallback != null && isActivityRunning() && target.equals(tmpLoad)) {
                        PBLibCallback.cbVideoSubChannel(result, strChannel);
                    }
                }
                // Only the task matching the newest request restores canRemoveTask, so a skipped
                // older task leaves it false for the load that is still pending.
                if (target.equals(tmpLoad))
                    canRemoveTask = true;
            }
        };
        PBJNILibTask.addTask(task);
    }

    // 設定音訊頻道 +
    public void setAudioChannel(final int slot, final boolean isAudioOn, final int audioChannel, final boolean isSendCmd) {
        // The queue is not cleared first, so audio changes are appended behind any pending
        // commands.
        Runnable task = new Runnable() {
            public void run() {
                int result;
                // Needs the download library and a loaded slot even in RTSP mode; both exist after
                // a successful load there, because changeVideoSubChannel creates the download
                // library in every mode.
                if (mPBLib != null && channelSet.get(slot) != null) {
                    // Library calls are made only when the requested value differs from the cached
                    // one, and the cache is updated even if the call returns a failure code.
                    if (AudioOn != isAudioOn) {
                        LOG(LL.I, "222 switchAudio(slot=" + slot + ", isAudioOn=" + isAudioOn);
                        result = switchAudio(slot, isAudioOn);
                        AudioOn = isAudioOn;
                        if (PBLibCallback != null && isActivityRunning()) {
                            PBLibCallback.cbAudioSwitch(result, AudioOn);
                        }
                    }
                    if (AudioChannel != audioChannel) {
                        LOG(LL.I, "222 changeAudioChannel(slot=" + slot + ", audioChannel=" + audioChannel);
                        result = changeAudioChannel(slot, audioChannel);
                        AudioChannel = audioChannel;
                        if (PBLibCallback != null && isActivityRunning()) {
                            PBLibCallback.cbAudioChannel(result, AudioChannel);
                        }
                    }
                } else {
                    // Without a loaded slot only cbAudioChannel is reported, with -999 and the
                    // unchanged cached channel; cbAudioSwitch is not sent.
                    if (PBLibCallback != null && isActivityRunning()) {
                        result = -999;
                        PBLibCallback.cbAudioChannel(result, AudioChannel);
                    }
                }
                // Runs in both branches, so the RTSP audio command is sent even when nothing was
                // loaded; SetRtspAudioChCmd itself does nothing outside RTSP mode.
                if (isSendCmd) {
                    SetRtspAudioChCmd();
                }
                // Called after any other callback of this task, marking the end of the audio
                // request.
                PBLibCallback.cbAudioCmdEnd();
            }
        };
        PBJNILibTask.addTask(task);
    }
    // 設定音訊頻道 -

    // 設定影像回放解析度 +
    void setResolutionControl(final int slot, final boolean HighResolution, final boolean bDelayFlag) {
        Runnable task = new Runnable() {
            public void run() {
                // RTSP mode needs the RTSP library and a loaded slot; otherwise the download
                // branch is tried, and with neither the task does nothing and reports nothing.
                if (liveOO.IsSupportRtspPlayback && mRTSPLib != null && channelSet.get(slot) != null) {
                    String sr = "pc";
                    // The source switch is sent only when the slot's channel string has no comma
                    // past its first character, so "3" qualifies but "1,2" does not. High
                    // resolution selects source "record", otherwise "pc".
                    if (channelSet.get(slot).indexOf(",") < 1) {
                        String str = "source\nsource:";
                        if (HighResolution){
                            sr = "record";
                        }
                        str +=sr;
                        LOG(LL.D, ">>> Set Resolution >>> mRTSPLib.SetPlayModeStr() source:"  + sr);
                        // The optional one-second wait runs on the queue thread and delays every
                        // task behind it; any exception, including an interrupt, skips the command
                        // without a report.
                        try {
                            if (bDelayFlag)
                                Thread.sleep(1000L);
                            mRTSPLib.SetPlayModeStr(str);
                        } catch (Exception e) {
                        }
                    }
                } else if (mPBLib != null && channelSet.get(slot) != null) {
                    // High resolution asks for 3840x1944 and low for 800x600, sent with control
                    // code 8 on the slot's channel id.
                    int iDLResWidth =  3840;
                    int iDLResHight =  1944;

                    if (!HighResolution) {
                        iDLResWidth = 800;
                        iDLResHight = 600;
                    }
                    // Here the id is 200 + slot in CGI mode and 100 + slot otherwise.
                    int Channel = IsCGIPB ? 200 + slot : 100 + slot;
                    LOG(LL.D, ">>> Res >>> mPBLib.AVCPB_DL_Control(" + Channel + ", " + iDLResWidth + ", " + iDLResHight + ")");

                    int result = mPBLib.AVCPB_DL_Control(Channel, 8, iDLResWidth, iDLResHight);
                    LOG(LL.D, ">>> Res >>> mPBLib.AVCPB_DL_Control(" + Channel + ", " + iDLResWidth + ", " + iDLResHight + ") -> " + result);
                }
            }
        };
        // Pending tasks are discarded unless a load or termination is in flight, so only the
        // latest of rapid state changes runs; the new task is added after the clear.
        if (canRemoveTask) {
            PBJNILibTask.removeAllTask();
        }
        PBJNILibTask.addTask(task);
    }
    // 設定影像回放解析度 -

    // 播放&設定影像回放解析度 +
    void setPlayAndResolution(final int slot, final boolean HighResolution, final boolean bDelayFlag) {
        Runnable task = new Runnable() {
            public void run() {
                int mode;
                if (liveOO.IsSupportRtspPlayback && mRTSPLib != null && channelSet.get(slot) != null) {
                    // Play is sent first and the source switch second, with an optional 500 ms
                    // wait between them; the reported mode is the result of the play call.
                    mode = mRTSPLib.SetPlayModeStr("play");

                    PlaySpeed = 0;
                    IsPaused = false;
                    IsRewind = false;
                    IsStop = false;
                    String sr = "pc";

                    try {
                        if (channelSet.get(slot).indexOf(",") < 1) {
                            String str = "source\nsource:";
                            if (HighResolution){
                                sr = "record";
                            }
                            str +=sr;
                            LOG(LL.D, ">>> Set Resolution >>> mRTSPLib.SetPlayModeStr() source:"  + sr);
                            if (bDelayFlag)
                                Thread.sleep(500L);
                            mRTSPLib.SetPlayModeStr(str);
                        }
                    } catch (Exception e) {
                    }
                } else if (mPBLib != null && channelSet.get(slot) != null) {
                    // Sends control code 0 with zero parameters, the same call setPlay uses, on
                    // slot + 200 in CGI mode or slot + 100 otherwise.
                    if (IsCGIPB) {
                        mode = mPBLib.AVCPB_DL_Control(slot + 200, 0, 0, 0);
                    } else {
                        mode = mPBLib.AVCPB_DL_Control(slot + 100, 0, 0, 0);
                    }

                    PlaySpeed = 0;
                    IsPaused = false;
                    IsRewind = false;
                    IsStop = false;
                } else {
                    mode = -999;
                }
                // cbPlay is reported only in download mode; in RTSP mode the task completes
                // without a callback.
                if (PBLibCallback != null && isActivityRunning() && !liveOO.IsSupportRtspPlayback) {
                    PBLibCallback.cbPlay(mode);
                }
            }
        };
        if (canRemoveTask) {
            PBJNILibTask.removeAllTask();
        }
        PBJNILibTask.addTask(task);
    }
    // 播放&設定影像回放解析度 -

    // 暫停 ++
    public void setPause(final int slot) {
        Runnable task = new Runnable() {
            public void run() {
                int mode;
                if (liveOO.IsSupportRtspPlayback && mRTSPLib != null && channelSet.get(slot) != null) {
                    mode = mRTSPLib.SetPlayModeStr("pause");
                    IsPaused = true;
                } else if (mPBLib != null && channelSet.get(slot) != null) {
                    // The two download modes send pause code 1 with different parameters: 0, 0 in
                    // CGI mode and 255, 255 otherwise.
                    if (IsCGIPB) {
                        mode = mPBLib.AVCPB_DL_Control(slot + 200, 1, 0, 0);
                    } else
                        mode = mPBLib.AVCPB_DL_Control(slot + 100, 1, 255, 255);
                    IsPaused = true;
                } else
                    mode = -999;
                if (PBLibCallback != null && isActivityRunning()) {
                    PBLibCallback.cbPause(mode);
                }
            }
        };
        if (canRemoveTask) {
            PBJNILibTask.removeAllTask();
        }
        PBJNILibTask.addTask(task);
    }
    // 暫停 --

    // 跳至開頭 ++
    public void setStop(final int slot) {
        Runnable task = new Runnable() {
            public void run() {
                int mode;
                // No branch calls a library, so cbStop always receives -999; the task only marks
                // the state as stopped and paused when a slot is loaded, which changes how later
                // fast and rewind requests behave.
                if (liveOO.IsSupportRtspPlayback && mRTSPLib != null && channelSet.get(slot) != null) {
                    mode = -999;
                    IsPaused = true;
                    IsStop = true;
                } else if (mPBLib != null && channelSet.get(slot) != null) {
                    mode = -999;
                    IsPaused = true;
                    IsStop = true;
                } else
                    mode = -999;
                if (PBLibCallback != null && isActivityRunning()) {
                    PBLibCallback.cbStop(mode);
                }
            }
        };
        if (canRemoveTask) {
            PBJNILibTask.removeAllTask();
        }
        PBJNILibTask.addTask(task);
    }
    // 跳至開頭 --

    // 播放 ++
    public void setPlay(final int slot) {
        Runnable task = new Runnable() {
            public void run() {
                int mode;
                if (liveOO.IsSupportRtspPlayback && mRTSPLib != null && channelSet.get(slot) != null) {
                    mode = mRTSPLib.SetPlayModeStr("play");
                    PlaySpeed = 0;
                    IsPaused = false;
                    IsRewind = false;
                    IsStop = false;
                } else if (mPBLib != null && channelSet.get(slot) != null) {
                    if (IsCGIPB) {
                        mode = mPBLib.AVCPB_DL_Control(slot + 200, 0, 0, 0);
                    } else
                        mode = mPBLib.AVCPB_DL_Control(slot + 100, 0, 0, 0);
                    PlaySpeed = 0;
                    IsPaused = false;
                    IsRewind = false;
                    IsStop = false;
                } else
                    mode = -999;
                // As in setPlayAndResolution, the play result is reported only outside RTSP mode.
                if (PBLibCallback != null && isActivityRunning()) {
                    if (!liveOO.IsSupportRtspPlayback) {
                        PBLibCallback.cbPlay(mode);
                    }
                }
            }
        };
        if (canRemoveTask) {
            PBJNILibTask.removeAllTask();
        }
        PBJNILibTask.addTask(task);
    }
    // 播放 --

    // 快轉 ++
    public void setPlayFast(final int slot, final boolean bDelayFlag) {
        Runnable task = new Runnable() {
            public void run() {
                int mode;
                // RTSP mode sends "ff" after an optional 300 ms wait and leaves PlaySpeed
                // untouched, so the callback below is not sent in this mode.
                if (liveOO.IsSupportRtspPlayback && mRTSPLib != null && channelSet.get(slot) != null) {
                    IsPaused = false;
                    IsStop = false;
                    IsRewind = false;
                    try {
                        if (bDelayFlag)
                            Thread.sleep(300L);
                        mode = mRTSPLib.SetPlayModeStr("ff");
                    } catch (Exception e) {
                        mode = -999;
                    }
                } else if (mPBLib != null && channelSet.get(slot) != null) {
                    // When paused but not stopped, code 2 is sent without touching PlaySpeed, and
                    // the paused flag stays set, so repeated presses each send the same command.
                    if (IsPaused && !IsStop) {
                        if (IsCGIPB) {
                            mode = mPBLib.AVCPB_DL_Control(slot + 200, 2, 0, 0);
                        } else
                            mode = mPBLib.AVCPB_DL_Control(slot + 100, 2, 0, 255);
                    } else {
                        // Otherwise PlaySpeed cycles while already playing forward: from 0,
                        // presses give 1, 2, 3, 4, and the next gives 5, which wraps to 1. Coming
                        // from rewind it restarts at 1, and a stopped state keeps the current
                        // value.
                        if (!IsRewind) {
                            if (!IsStop)
                                PlaySpeed++;
                            if (PlaySpeed > 4)
                                PlaySpeed = 1;
                        } else {
                            PlaySpeed = 1;
                        }
                        // CGI mode never leaves step 0 and always sends code 2; the other mode
                        // sends code 0 with second parameter 0, where rewind uses 1, and PlaySpeed
                        // as the last argument.
                        if (IsCGIPB) {
                            if (PlaySpeed == 0)
                                PlaySpeed++;
                            mode = mPBLib.AVCPB_DL_Control(slot + 200, 2, 0, 0);
                        } else
                            mode = mPBLib.AVCPB_DL_Control(slot + 100, 0, 0, PlaySpeed);
                        IsPaused = false;
                        IsStop = false;
                    }
                    IsRewind = false;
                } else
                    mode = -999;
                // The speed step is turned into the mode code the callback expects: 0 becomes 17,
                // and 1 to 4 become 6 to 9, so a first press from normal play reports 6.
                if (!liveOO.IsSupportRtspPlayback) {
                    if (PBLibCallback != null && isActivityRunning()) {
                        int iPlaySpeed = 0;
                        if (PlaySpeed == 0)
                            iPlaySpeed = 17;
                        else if (PlaySpeed == 1)
                            iPlaySpeed = 6;
                        else if (PlaySpeed == 2)
                            iPlaySpeed = 7;
                        else if (PlaySpeed == 3)
                            iPlaySpeed = 8;
                        else if (PlaySpeed == 4)
                            iPlaySpeed = 9;
                        LOG(LL.D, "setPlayFast(): playMode = " + iPlaySpeed);
                        PBLibCallback.cbPlayFast(mode, iPlaySpeed);
                    }
                }
            }
        };
        // Logs PlaySpeed before the queued task changes it. Unlike play and pause, fast-forward
        // never clears the queue, so repeated presses all run in order.
        LOG(LL.D, "setPlayFast(): PlaySpeed = " + PlaySpeed);
        PBJNILibTask.addTask(task);
    }
    // 快轉 --

    // 快退 ++
    public void setPlayRewind(final int slot, final boolean bDelayFlag) {
        Runnable task = new Runnable() {
            public void run() {
                int mode;
                if (liveOO.IsSupportRtspPlayback && mRTSPLib != null && channelSet.get(slot) != null) {
                    IsPaused = false;
                    IsStop = false;
                    IsRewind = true;
                    try {
                        if (bDelayFlag)
                            Thread.sleep(300L);
                        mode = mRTSPLib.SetPlayModeStr("rew");
                    } catch (Exception e) {
                        mode = -999;
                    }
                } else if (mPBLib != null && channelSet.get(slot) != null) {
                    // From a pause that is not a stop, CGI mode sends code 3 and the other mode
                    // sends code 2 with parameters 1, 255, leaving PlaySpeed and the paused flag
                    // unchanged.
                    if (IsPaused && !IsStop) {
                        if (IsCGIPB) {
                            mode = mPBLib.AVCPB_DL_Control(slot + 200, 3, 0, 0);
                        } else
                            mode = mPBLib.AVCPB_DL_Control(slot + 100, 2, 1, 255);
                    } else {
                        // Continued rewinding advances PlaySpeed and wraps past 4 to 0, not to 1
                        // as fast-forward does; coming from forward play it restarts at 0. Non-CGI
                        // mode sends that speed with code 0 and second parameter 1, so the first
                        // press sends speed 0, while CGI mode raises 0 to 1.
                        if (IsRewind) {
                            if (!IsStop)
                                PlaySpeed++;
                            if (PlaySpeed > 4)
                                PlaySpeed = 0;
                        } else {
                            PlaySpeed = 0;
                        }
                        if (IsCGIPB) {
                            if (PlaySpeed == 0)
                                PlaySpeed++;
                            mode = mPBLib.AVCPB_DL_Control(slot + 200, 3, 0, 0);
                        } else
                            mode = mPBLib.AVCPB_DL_Control(slot + 100, 0, 1, PlaySpeed);
                        IsPaused = false;
                        IsStop = false;
                    }
                    IsRewind = true;
                } else
                    mode = -999;
                // Rewind mapping: 0 becomes 18, and 1 to 4 become 12 to 15. Example: a first press
                // from forward play in non-CGI mode leaves PlaySpeed at 0 and reports 18; in CGI
                // mode it becomes 1 and reports 12.
                if (!liveOO.IsSupportRtspPlayback) {
                    if (PBLibCallback != null && isActivityRunning()) {
                        int iPlaySpeed = 0;
                        if (PlaySpeed == 0)
                            iPlaySpeed = 18;
                        else if (PlaySpeed == 1)
                            iPlaySpeed = 12;
                        else if (PlaySpeed == 2)
                            iPlaySpeed = 13;
                        else if (PlaySpeed == 3)
                            iPlaySpeed = 14;
                        else if (PlaySpeed == 4)
                            iPlaySpeed = 15;
                        LOG(LL.D, "setPlayRewind(): playMode = " + iPlaySpeed);
                        PBLibCallback.cbPlayRewind(mode, iPlaySpeed);
                    }
                }
            }
        };
        // Appended without clearing the queue, like fast-forward.
        PBJNILibTask.addTask(task);
    }
    // 快退 --

    // 定位 ++
    public void setPlaySeek(final int slot, final String strRtspSeekParam, final String strRtspSeekDateTime) {
        Runnable task = new Runnable() {
            public void run() {
                int mode;
                // Seeking exists only in RTSP mode, and the parameter string goes to the library
                // unchanged; download mode reports -999. The callback carries the caller's
                // date-time string, not a value read back from the library.
                if (liveOO.IsSupportRtspPlayback && mRTSPLib != null && channelSet.get(slot) != null) {
                    mode = mRTSPLib.SetPlayModeStr(strRtspSeekParam);
                } else
                    mode = -999;
                if (PBLibCallback != null && isActivityRunning()) {
                    LOG(LL.D, "PLAY_SEEK setPlaySeek(): strSeek = " + strRtspSeekDateTime);
                    PBLibCallback.cbPlaySeek(mode, strRtspSeekDateTime);
                }
            }
        };
        PBJNILibTask.addTask(task);
    }
    // 定位 --

    // 關閉播放 ++
    public void setTermination(final int slot, final boolean Reload) {
        // Set before queuing, so play, pause, stop and resolution requests made before this task
        // runs append to the queue rather than discard it. canStopTask arms the thread stop, which
        // a new controller can cancel by clearing it.
        canRemoveTask = false;
        canStopTask = true;
        Runnable task = new Runnable() {
            public void run() {
                int result;
                if (mPBLib != null) {
                    // setDestroy tears down the download library and forgets the slot; in RTSP
                    // mode the RTSP session is kept when Reload is true and closed otherwise.
                    result = setDestroy(slot);
                } else
                    result = -999;
                if (PBLibCallback != null && isActivityRunning()) {
                    PBLibCallback.cbTermination(result);
                }
                boolean ret = false;
                if (liveOO.IsSupportRtspPlayback && mRTSPLib != null) {
                    if (!Reload) {
                        ret = mRTSPLib.DeInit();
                    }
                }
                // cbRtspLogout is sent only when DeInit returned true.
                if (ret) {
                    PBLibCallback.cbRtspLogout();
                }
                // Stopping only clears the running flag: the worker exits after this task, and the
                // next addTask starts a fresh thread.
                if (canStopTask) {
                    PBJNILibTask.stop();
                }
                canRemoveTask = true;
            }
        };
        // Unlike the other commands, termination always discards every pending task before queuing
        // itself.
        PBJNILibTask.removeAllTask();
        PBJNILibTask.addTask(task);
    }
    // 關閉播放 --

    // 設定是否傳回回放全部資料?
    public void SetPassAll(boolean IsPassAll) {
        // Applied directly on the caller's thread, not through the queue, and only to libraries
        // that already exist.
        if (mPBLib != null) {
            mPBLib.SetPassAll(IsPassAll);
        }
        if (mRTSPLib != null) {
            mRTSPLib.SetPassAll(IsPassAll);
        }
    }

    // 取得音訊取樣率
    public int GetAudioSamplesPerSec() {
        int iSamplesPerSec = 0;
        if (mPBLib != null) {
            // Read from a field of the download library; the result is 0 before that library
            // exists.
            iSamplesPerSec = mPBLib.nAudioSamplesPerSec;
        }
        return iSamplesPerSec;
    }

    // 取得音訊每一個Sample的位元數
    public int GetAudioBitsPerSample() {
        int iBitsPerSample = 0;
        if (mPBLib != null) {
            iBitsPerSample = mPBLib.wAudioBitsPerSample;
        }
        return iBitsPerSample;
    }

    // 取得當下時間
    public String getCurrentTime() {
        // Requires the RTSP library, which exists only after a load in RTSP mode; called directly
        // rather than queued, as is the setter below.
        return mRTSPLib.getCurrentTime();
    }

    public void setCurrentTime(String time) {
        mRTSPLib.setCurrentTime(time);
    }

    // 取得音訊頻道
    public int GetAudioChannel() {
        // Returns 0 when no RTSP library exists.
        if (mRTSPLib != null)
            return mRTSPLib.GetAudioChannel();
        return 0;
    }

    // 初始化 PB Lib
    private synchronized int initPbLib() {
        // Returns 1 on success, 999 if the library already existed, or the failed PB_Init code
        // after tearing the half-built library down. Callers accept only 1 and call this only when
        // the field is null.
        int init = 0;
        if (mPBLib == null) {
            LOG(LL.V, "initPbLib() mPBLib==null");
            int iCPUCoreCount = 1;
            int iFactoryCode;
            if (HD_MODE) {
                iFactoryCode = 4;
            } else {
                iFactoryCode = 1;
            }
            mPBLib = new PBJNILib(mContext, iFactoryCode);
            // The CGI flavour sets bKeepFile 0 and bDownloadMethod 1, and the other sets 1 and 0;
            // addVideoSubChannel sets the same pair again before each add.
            if (IsCGIPB) {
                mPBLib.bKeepFile = 0;
                mPBLib.bDownloadMethod = 1;
            } else {
                mPBLib.bKeepFile = 1;
                mPBLib.bDownloadMethod = 0;
            }
            mPBLib.bDebugSwitch = PelmetraLib.showLibDebug();// 為1時,除錯訊息會顯示至log中.
            mPBLib.nPreferredDLResW = liveOO.PbDownResWidth;
            mPBLib.nPreferredDLResH = liveOO.PbDownResHeight;
            iCPUCoreCount = PelmetraLib.getNumCores();
            mPBLib.CPUCoreCount = iCPUCoreCount;
            LOG(LL.V, "mPBLib.PB_Init()");
            init = mPBLib.PB_Init();
            LOG(LL.V, "mPBLib.PB_Init() --> "+init);
            LOG(LL.V, "[Plus] Preferred DL Res => " + mPBLib.nPreferredDLResW + "x" + mPBLib.nPreferredDLResH);
            PlaySpeed = 0;
            // Any result other than 1 deinitialises and drops the instance, so the next load
            // retries from scratch.
            if (init != 1) {
                LOG(LL.D, "mPBLib.PB_Init() = " + init + ", so PB_Deinit()");
                mPBLib.PB_Deinit();
                mPBLib = null;
            }
        } else {
            init = 999;
            LOG(LL.W, "PBJNILib is Initialed");
        }
        return init;
    }// initPbLib()

    // 初始化 RTSP PB Lib
    private synchronized int initRtspLib() {
        // Same contract as initPbLib: 1 on success, 999 if already created, otherwise the instance
        // is deinitialised and cleared. Audio is marked off, so a later request with audio on will
        // switch it.
        int init = 0;
        if (mRTSPLib == null) {
            LOG(LL.V, "initRtspLib() mRTSPLib==null");
            mRTSPLib = new PBRtspLib(mContext, liveOO);
            init = mRTSPLib.Init();
            LOG(LL.V, "mRTSPLib.Init() --> " + init);
            AudioOn = false;
            if (init != 1) {
                mRTSPLib.DeInit();
                mRTSPLib = null;
            }
        } else {
            init = 999;
            LOG(LL.W, "PBRtspLib is Initialed");
        }
        return init;
    }// initRtspLib()

    // 關閉 PBLib 播放
    private synchronized int setDestroy(int slot) {
        int nResult = 0;
        try {
            LOG(LL.D, "mPBLib setDestroy()");
            if (mPBLib != null) {
                int Channel;
                if (IsCGIPB) {
                    Channel = slot + 200;
                } else {
                    Channel = slot + 100;
                }
                // Stops the slot's download, removes it, then polls once a second until the
                // library reports no threads left, and only then calls PB_Deinit; this blocks the
                // queue thread for as long as the wait lasts.
                nResult = mPBLib.AVCPB_DL_Stop(Channel);
                LOG(LL.V, "mPBLib.AVCPB_DL_Stop Channel = " + Channel + ", nResult = " + nResult);
                mPBLib.AVCPB_Remove();
                // The logged value is still the stop result, since the result of AVCPB_Remove is
                // not stored.
                LOG(LL.V, "mPBLib.AVCPB_Remove() = " + nResult);
                while (mPBLib.AVCPB_QueryThreadCount() > 0) {
                    Thread.sleep(1000);
                }
                nResult = mPBLib.PB_Deinit();
                LOG(LL.V, "mPBLib.PB_Deinit() = " + nResult);
                // Forgetting the slot makes the next load for it go through addVideoSubChannel.
                channelSet.remove(slot);
            }
            // The field is cleared even when it was already null, so the next load creates a new
            // library; an exception skips this, leaves the field as it was and returns the last
            // stored result.
            mPBLib = null;
        } catch (Exception ex) {
            PelmetraLib.ELog(mContext, "mPBLib setDestroy()", ex);
        }
        return nResult;
    }// setDestroy()

    // 判斷是否在設定頻道範圍內
    private boolean isInChannelRange(String channelRangeText, String sChInt) {
        // Matches the whole target exactly against each comma-separated token: "1,2,3" with "2" is
        // true, but "1,2" with target "1,2" is false, because the target is not split. A null or
        // empty range gives false.
        boolean isInChannelRange = false;
        if (channelRangeText != null && !channelRangeText.equals("") && sChInt != null) {
            String sc_array[] = channelRangeText.split(",");
            for (String TempCh : sc_array) {
                if (sChInt.equals(TempCh)) {
                    isInChannelRange = true;
                    break;
                }
            }
        }
        return isInChannelRange;
    }// isInChannelRange()

    // 切換本地音訊與子頻道
    private synchronized int changeVideoSubChannel(final int slot, final String chTargetSubChannelString, final String startTime, final String endTime, boolean isForceReload) {
        int nResult = 0;
        LOG(LL.V, "@@@@@@@@@@@ changeVideoSubChannel slot = " + slot + " , strChannel = " + chTargetSubChannelString);
        // The download library is created in every mode, and in RTSP mode the RTSP library as
        // well; any init result other than 1 becomes -999.
        if (mPBLib == null) {
            nResult = initPbLib();
            if (nResult != 1)
                return -999;
        }
        if (liveOO.IsSupportRtspPlayback) {            // 遠程 CGI PB
            if (mRTSPLib == null) {
                nResult = initRtspLib();
                if (nResult != 1)
                    return -999;
            }
        }
        if (mPBLib != null) {
            String sCh = channelSet.get(slot);
            // An already loaded slot is reused only in download mode; in RTSP mode every call
            // falls through to addVideoSubChannel.
            if (sCh != null && !liveOO.IsSupportRtspPlayback) {
                // A CGI slot whose loaded channel list contains the target switches sub-channel in
                // place with extra control 5 and re-applies the cached audio; any other case, or a
                // forced reload, rebuilds the slot.
                if (IsCGIPB && isInChannelRange(sCh, chTargetSubChannelString) && isForceReload == false) {
                    if (IsCGIPB) {
                        mPBLib.chTargetSubChannelString = chTargetSubChannelString;
                        nResult = mPBLib.AVCPB_DL_ExtraControl(slot + 200, 5, 0);
                        LOG(LL.V, "mPBLib.AVCPB_DL_ExtraControl = " + nResult);
                        if (AudioOn) {
                            LOG(LL.I, "000 switchAudio(slot=" + slot + ", AudioOn=" + "true");
                            switchAudio(slot, AudioOn);
                            if (AudioChannel > 0) {
                                LOG(LL.I, "000 changeAudioChannel(slot=" + slot + ", AudioChannel=" + AudioChannel);
                                changeAudioChannel(slot, AudioChannel);
                            }
                        }
                    }
                } else {
                    LOG(LL.V, "isInChannelRange =" + isInChannelRange(sCh, chTargetSubChannelString));
                    LOG(LL.V, "isForceReload =" + isForceReload);
                    // setDestroy clears mPBLib and the slot entry, so the recursive call
                    // re-creates the library and reaches the add branch below.
                    setDestroy(slot);
                    nResult = changeVideoSubChannel(slot, chTargetSubChannelString, startTime, endTime, isForceReload);
                }
            } else {
                LOG(LL.V, "@@@@@@@@@@@ sCh == null, slot = " + slot + " >>> addVideoSubChannel");
                String debug = "@@@@@@@@@@@ strChannel=" + chTargetSubChannelString;
                debug += ", StartTime=" + startTime;
                LOG(LL.V, debug);
                // addVideoSubChannel re-applies audio on success; the slot is recorded only for a
                // result of 1.
                nResult = addVideoSubChannel(slot, chTargetSubChannelString, startTime, endTime);
                LOG(LL.V, "@@@@@@@@@@@ addVideoSubChannel, nResult = " + nResult);
                if (nResult == 1) {
                    LOG(LL.E, "@@@@@@@@@@@ addVideoSubChannel, channelSet.put => " + chTargetSubChannelString);
                    channelSet.put(slot, chTargetSubChannelString);
                    // A paused state survives the reload by queuing a pause task, which runs after
                    // this load task returns.
                    if (IsPaused) {
                        setPause(slot);
                    }
                }
            }
        }
        return nResult;
    }// changeVideoSubChannel()

    // 增加子頻道
    private synchronized int addVideoSubChannel(final int slot, final String chTargetSubChannelString, final String chStartDateTime, final String chEndDateTime) {
        LOG(LL.D, "$$$ addVideoSubChannel(strChannel=" + chTargetSubChannelString + ", StartTime=" + chStartDateTime + ")");
        int nResult = 0;
        if (liveOO.IsSupportRtspPlayback) {            // 遠程 CGI PB
            int iHighResolutionFlag = 0;
            // High resolution is requested only when PlaybackCgi's flag is set and its PlayMode is
            // 1 or 2.
            if (PlaybackCgi.HighResolutionFlag && (PlaybackCgi.PlayMode == 2 || PlaybackCgi.PlayMode == 1)) {
                iHighResolutionFlag = 1;
            }
            // Once logged in, a load only changes the playback control; otherwise it logs in with
            // the start time stripped of '/', ' ' and ':', so 08:15:30 becomes 081530. A login
            // result of -1 returns before audio is re-applied.
            if (mRTSPLib.IsLoginOk()) {        // 檢查是否已經登入 Server
                nResult = mRTSPLib.SetRtspPbCtrl(chTargetSubChannelString, iHighResolutionFlag);
            } else {
                String sTime = chStartDateTime.replace("/", "");
                sTime = sTime.replace(" ", "");
                sTime = sTime.replace(":", "");
                nResult = mRTSPLib.Login(chTargetSubChannelString, sTime);
                if (nResult == -1) {
                    return nResult;
                }
            }
        } else {// 攝影機,CGI  本機播放
            // Connection and download parameters are set on the library object before AVCPB_DL_Add
            // is called for the slot's channel id.
            mPBLib.bChannel = 0;
            mPBLib.chTargetSubChannelString = chTargetSubChannelString;// 要下載的頻道
            mPBLib.dwHDDLimitSize = 5;        // 檔案限制大小
            mPBLib.nOutputRegionWidth = 0;    // 輸出區域寬度
            mPBLib.nOutputRegionHeight = 0;    // 輸出區域高度
            mPBLib.chDownloadFilename = DownloadFilename;  // 暫存檔名
            mPBLib.chUsername = liveOO.Username;     // IPcam 帳號
            mPBLib.chPassword = liveOO.Password;     // IPcam 密碼
            mPBLib.chIPaddress = liveOO.IP;            // IPcam IP
            // Port must be a decimal string; Integer.parseInt throws NumberFormatException
            // otherwise, which ends the queued task and is logged by the queue loop.
            mPBLib.wPort = Integer.parseInt(liveOO.Port);     // IPcam Port埠號
            mPBLib.chStartDateTime = chStartDateTime;        // 回放開始時間
            mPBLib.chEndDateTime = chEndDateTime;            // 回放結束時間
            mPBLib.bHDDNum = 0xff;                        // 固定不改
            LOG(LL.D, "$$$ VideoUser=" + liveOO.Username);
            LOG(LL.D, "$$$ VideoIp=" + liveOO.IP);
            LOG(LL.D, "$$$ VideoPort=" + liveOO.Port);
            LOG(LL.D, "$$$ sTime=" + chStartDateTime);
            LOG(LL.D, "$$$ eTime=" + chEndDateTime);
            LOG(LL.D, "$$$ mPBLib.chTargetSubChannelString=" + mPBLib.chTargetSubChannelString + " ==========================");
            int Channel;
            if (IsCGIPB) {
                Channel = 200 + slot;
                mPBLib.bKeepFile = 0;
                mPBLib.bDownloadMethod = 1;
            } else {
                Channel = 100 + slot;
                mPBLib.bKeepFile = 1;
                mPBLib.bDownloadMethod = 0;
            }
            LOG(LL.D, "mPBLib.AVCPB_Add(Channel=" + Channel + ") ==========");
            nResult = mPBLib.AVCPB_DL_Add(Channel);
            LOG(LL.D, "mPBLib.AVCPB_Add(Channel=" + Channel + ") => " + nResult);
        }
        // After a successful add, the cached audio state is pushed to the new stream; a cached
        // channel of 0 or below is replaced by 1 for this call, but the cache itself is left
        // unchanged.
        if (nResult == 1) {
            LOG(LL.I, "111 switchAudio(slot=" + slot + ", AudioOn=" + AudioOn);
            switchAudio(slot, AudioOn);
            LOG(LL.I, "111 AudioChannel=" + AudioChannel);
            if (AudioChannel > 0) {
                LOG(LL.I, "111 changeAudioChannel(slot=" + slot + ", AudioChannel=" + AudioChannel + ")");
                changeAudioChannel(slot, AudioChannel);
            } else {
                LOG(LL.I, "111 changeAudioChannel(slot=" + slot + ", AudioChannel=1) force!!!");
                changeAudioChannel(slot, 1);
            }
        }
        return nResult;
    }// addVideoSubChannel()

    /**
     * Called directly or from an audio task; does nothing outside RTSP mode or before the RTSP
     * library exists.
     */
    public synchronized void SetRtspAudioChCmd() {
        if (liveOO.IsSupportRtspPlayback && mRTSPLib != null) {
            mRTSPLib.SetAudioChCmd();
        }
    }

    // 切換音訊設定
    private synchronized int switchAudio(final int slot, final boolean isAudioOn) {
        LOG(LL.I, "***** " + "switchAudio(slot=" + slot + ", isAudioOn=" + isAudioOn + ") *******");
        int result;
        // Callers reach this only after the library for the current mode was created by a
        // successful load. Download mode sends AV control 3 to turn audio on and 2 to turn it off.
        if (liveOO.IsSupportRtspPlayback) {
            // 遠程 CGI PB
            result = mRTSPLib.SetAudioOn(isAudioOn);
            LOG(LL.D, ">>>> set AudioOn => " + isAudioOn);
        } else {// 攝影機,CGI 本機播放
            int Channel;
            if (IsCGIPB) {
                Channel = slot + 200;
            } else {
                Channel = slot + 100;
            }
            LOG(LL.I, "***** " + "Channel = " + Channel);
            if (isAudioOn) {
                result = mPBLib.AVCPB_DL_AVControl(Channel, 3, 0, 0);
                LOG(LL.D, "***** " + "Audio On!!! AVCPB_DL_AVControl(" + Channel + ", 3, 0, 0); -> " + result);
            } else {
                result = mPBLib.AVCPB_DL_AVControl(Channel, 2, 0, 0);
                LOG(LL.D, "***** " + "Audio Off!!! AVCPB_DL_AVControl(" + Channel + ", 2, 0, 0); -> " + result);
            }
        }
        return result;
    }// switchAudio()

    // 切換音訊頻道
    private synchronized int changeAudioChannel(final int slot, final int ch) {
        LOG(LL.I, "***** " + "changeAudioChannel(slot=" + slot + ", ch=" + ch + ") *******");
        int result;
        // Download mode sends extra control 4 with the channel number on the slot's channel id.
        if (liveOO.IsSupportRtspPlayback) {        // 遠程 CGI PB
            result = mRTSPLib.SetAudioChannel(ch);
            LOG(LL.D, ">>>> set Audio ch => " + ch);
        } else {            // 攝影機,本機播放
            int Channel;
            if (IsCGIPB) {
                Channel = slot + 200;
            } else {
                Channel = slot + 100;
            }
            LOG(LL.I, "***** Channel = " + Channel);
            LOG(LL.I, "***** Change Audio Channel!!! ch =  " + ch + ";");
            result = mPBLib.AVCPB_DL_ExtraControl(Channel, 4, ch);// 切換音訊頻道
            LOG(LL.I, "***** Change Audio Channel!!! ch =  " + ch + "; ->" + result);
        }
        return result;
    }// changeAudioChannel()

    public boolean IsHasLoginResponse() {
        // Starts as true, so when no RTSP library exists, as in download mode, callers see a login
        // response as already received.
        boolean result = true;
        if (mRTSPLib != null) {
            result = mRTSPLib.IsHasLoginResponse();
        }
        return result;
    }

    private boolean isActivityRunning() {
        boolean ret = false;
        // Casts the Context to Activity, so the controller must be built with an Activity; a null
        // context counts as not running and suppresses the callbacks that check this.
        if (mContext != null) {
            ret = !((Activity) mContext).isFinishing();
        }
        return ret;
    }

    /**
     * Callbacks are invoked on the queue's worker thread, not on the main thread, and -999 marks a
     * missing library or slot.
     */
    public interface PBLibResultCallback {
        void cbVideoSubChannel(int result, String Channel); // 重設子頻道

        void cbAudioChannel(int result, int Channel); // 設定音訊頻道

        void cbPlay(int result); // 播放

        void cbPause(int result); // 暫停

        void cbStop(int result); // 跳至開頭

        void cbPlayFast(int result, int playBackSpeed); // 快轉

        void cbPlayRewind(int result, int playBackSpeed); // 快退

        void cbPlaySeek(int result, String strSeek); // 定位

        void cbTermination(int result); // 關閉播放

        void cbAudioSwitch(int result, boolean AudioOn); // 音訊切換

        void cbRtspLogout();

        void cbAudioCmdEnd();
    }


    /**
     * Single-consumer FIFO queue: callers add under the list lock and notify, one daemon thread
     * takes tasks in order, and a Throwable from a task is logged without ending the loop.
     */
    class TaskQueue {
        private final String TAG = "TaskQueue";
        private final LinkedList<Runnable> tasks;
        private boolean running;
        private Runnable internalRunnable = new InternalRunnable();
        private Thread thread;

        TaskQueue() {
            tasks = new LinkedList<Runnable>();
        }

        public void start() {
            // Starts a new thread only when not running, so after stop() the next addTask brings
            // up a fresh worker.
            if (!running) {
                thread = new Thread(internalRunnable);
                thread.setDaemon(true);
                running = true;
                thread.start();
            }
        }

        public void stop() {
            // Only clears the flag; the worker finishes its current task and then leaves its loop.
            running = false;
        }

        void addTask(Runnable r) {
            // Notifies a waiting worker after adding, then makes sure a worker is running.
            synchronized (tasks) {
                tasks.addLast(r);
                tasks.notify();
            }
            start();
        }

        void removeAllTask() {
            // Drops pending tasks only; a task already taken by the worker still runs to
            // completion.
            synchronized (tasks) {
                tasks.clear();
            }
        }

        private Runnable getNextTask() {
            synchronized (tasks) {
                // Waits once when empty. If woken with the list still empty, for example after a
                // clear, a spurious wakeup or an interrupt, removeFirst throws and null is
                // returned for the loop to log and skip; an interrupt also stops the queue.
                if (tasks.isEmpty()) {
                    try {
                        tasks.wait();
                    } catch (InterruptedException e) {
                        Log.e(TAG, "Task interrupted", e);
                        stop();
                    }
                }

                try {
                    return tasks.removeFirst();
                } catch (NoSuchElementException e) {
                    return null;
                }
            }
        }

        private void internalRun() {
            // The flag is checked only between tasks, so a stop takes effect after the current
            // task.
            while (running) {
                Runnable r = getNextTask();
                try {
                    if (r != null) {
                        r.run();
                        Thread.yield();
                    } else {
                        Log.e(TAG, "Task is null");
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Task threw an exception", t);
                }
            }
        }

        private class InternalRunnable implements Runnable {
            @Override
            public void run() {
                internalRun();
            }
        }
    }

    // 回傳 bitmap
    public Bitmap getChannelBmp(int ch) {
        // ch is 1-based, so ch 1 reads bitmapNVR[0]; requires the RTSP library and is not queued.
        return mRTSPLib.bitmapNVR[ch - 1];
    }
}
