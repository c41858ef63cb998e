/*
 * Plays back a recorded clip from a networked recorder through PBJNILib, using connection details
 * and a start/end time that callers place in the public static fields before this activity starts.
 * onCreate sets up the buttons and a loading dialog, then briefly defers startPBLib, which
 * configures the library and adds one download channel; if that fails it shows a toast and
 * finishes. Button handlers send control calls to the library and keep the play state in IsPaused,
 * IsStop, IsRewind, PlaySpeed and PlayDirection. The underscore callbacks store incoming text,
 * progress or frames in fields and post codes to m_handler, which updates the views or stops at
 * either end of the clip. In landscape, a polling thread hides the control panels after a few idle
 * seconds.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import push.plus.pelmetra.com.PBJNILib;

public class PlaybackView extends Activity implements TypeDefine {
    public static boolean AudioEnable = false;
    
    /**
     * Compared with the Configuration orientation constants: 1 is portrait and 2 is landscape; set
     * by getScreenOrientation.
     */
    private int Orientation = 1;
    /**
     * Countdown for hiding the landscape panels; set to 8 when they are shown, lowered by the poll
     * thread every 500 ms, and the panels hide when it reaches 1.
     */
    private int LandscapeTick = 0;
    
    private LinearLayout llPlaybackHeader, llPlaybackBottom, llPlaybackStatus;
    private TextView tvPlaybackTime;
    private ImageView ivPlaybackView, ivPbViewPause, ivPbViewPlay, ivPbViewFast, ivPbViewRewind, ivPbStatus, ivPBGoLive;
    private SeekBar sbPbSeekBar;
    
    private PBJNILib mPBLib;
    
    /**
     * True only after AVCPB_DL_Add returned 1; every control method checks it before touching
     * mPBLib.
     */
    private boolean Inited = false;
    private boolean IsPaused = false;
    private boolean IsRewind = false;
    private boolean IsStop = false;
    private boolean LongClickFlag = false;
    /**
     * Volatile because the poll thread reads it in its loop condition while onDestroy sets it on
     * the main thread.
     */
    private volatile boolean Destroyed = false;
    /**
     * Speed index 0 to 4, shown as normal, 2x, 4x, 8x and 16x by the status icons.
     */
    private byte PlaySpeed = 0;
    /**
     * Last play mode: 0 after fast forward, 1 after rewind, 255 after normal play; the seek bar
     * listener uses it to resume the same mode after a stop.
     */
    private int PlayDirection = 255;
    
    /**
     * Written by _UpdateSeekBar and read later by m_handler, which applies them to the seek bar.
     */
    private int m_DVRLoad, m_PlayLoad;
    private String m_strStatus;
    private Bitmap m_bmp;
    private boolean firstDrawFlag = true;
    
    private ProgressDialog loadingDialog;
    
    /**
     * Inputs that must be set before launch; StartTime is required, because sTime is derived from
     * it even when EndTime is given.
     */
    public static String StartTime, EndTime;
    public static String VideoTitle, VideoIp, VideoUser, VideoPass;
    private String VideoIpPort;
    public static int VideoPort, VideoChannel;
    public static boolean FromPushNotifyFlag;
    // Set by Push_StartTemp3 from the alarm's extras.
    public static int SelectedIndex;
    public static boolean NewPushMethod, IsFilePlayback;
    public static String MAC;
    
    private String sTime, eTime;
    /**
     * Download channel id handed to every AVCPB_DL call; set to 101 in startPBLib.
     */
    private byte Channel;
    private int nRet;
    
    /**
     * Builds the UI and starts the loading dialog; the library is started only later, via
     * handlerDelay.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.device_pb_view);
        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        // For Push
        // Go Live
        ivPBGoLive = (ImageView) findViewById(R.id.ivPBGoLive);
        if (FromPushNotifyFlag) {
            // Cancel Notification Bar
            NotificationManager ntfManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            ntfManager.cancel(R.string.imcoming_message_ticker_text);
            
            // Port 80 is left out of the address, so port 8080 gives "host:8080" but port 80 gives
            // just "host"; the result is also handed to LiveLogin by PushGoLive.
            VideoIpPort = (VideoPort == 80) ? VideoIp : VideoIp + ":" + VideoPort;
            Log.i("C2DM", "QQQ VideoIpPort = " + VideoIpPort);
            new Push_Task(PlaybackView.this, VideoIpPort, VideoUser, VideoPass, "" + VideoChannel, NewPushMethod);
            
            ivPBGoLive.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    PushGoLive();
                }
                
            });
        } else
            ivPBGoLive.setVisibility(View.GONE);
        
        // showlogdialog
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setIndeterminate(true);
        loadingDialog.show();
        
        // 提前3秒收，提後3分收
        sTime = PelmetraLib.addSecond(StartTime, -3);
        // A null or empty EndTime falls back to a window that ends three minutes after StartTime.
        if (EndTime != null && !EndTime.equals("")) {
            eTime = EndTime;
        } else {
            eTime = PelmetraLib.addMinute(StartTime, 3);
        }
        
        ivPbViewPause = (ImageView) findViewById(R.id.ivPbViewPause);
        ivPbViewPause.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PB_Pause();
            }
        });
        
        ivPbViewPlay = (ImageView) findViewById(R.id.ivPbViewPlay);
        ivPbViewPlay.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PB_Play(false);
            }
        });
        
        ivPbViewFast = (ImageView) findViewById(R.id.ivPbViewFast);
        ivPbViewFast.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PB_Fast();
            }
        });
        // Returning false lets the normal click also fire when the press is released, so PB_Fast
        // runs and clears LongClickFlag, which ends the stepping loop started by PB_Fast_Long.
        ivPbViewFast.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                PB_Fast_Long();
                return false;
            }
        });
        
        ivPbViewRewind = (ImageView) findViewById(R.id.ivPbViewRewind);
        ivPbViewRewind.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                PB_Rewind();
            }
        });
        // Same as the fast button: on release the click runs PB_Rewind, which clears LongClickFlag
        // and stops the backward stepping.
        ivPbViewRewind.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View v) {
                PB_Rewind_Long();
                return false;
            }
        });
        
        llPlaybackHeader = (LinearLayout) findViewById(R.id.llPlaybackHeader);
        llPlaybackBottom = (LinearLayout) findViewById(R.id.llPlaybackBottom);
        llPlaybackStatus = (LinearLayout) findViewById(R.id.llPlaybackStatus);
        tvPlaybackTime = (TextView) findViewById(R.id.tvPlaybackTime);
        ivPbStatus = (ImageView) findViewById(R.id.ivPbStatus);
        
        // ***Show the Play Bar
        sbPbSeekBar = (SeekBar) findViewById(R.id.sbPbSeekBar);
        ivPlaybackView = (ImageView) findViewById(R.id.ivPlaybackView);
        ivPlaybackView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowLandPan();
            }
        });
        
        // Sets the panel visibility for the starting orientation; the views it touches must
        // already be looked up above.
        getScreenOrientation();
        
        // startPBLib is not called inside onCreate; after about 100 ms this thread posts to
        // handlerDelay, which was created on the main thread, so the library setup runs there.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                    handlerDelay.sendEmptyMessage(0);
                } catch (Exception e) {
                }
            }
        }).start();
    }
    
    private Handler handlerDelay = new Handler() {
        public void handleMessage(Message msg) {
            startPBLib();
        }
    };
    
    /**
     * Copies the connection details into LiveLogin's static fields, opens live view for the alarm
     * channel and closes playback.
     */
    private void PushGoLive() {
        LiveLogin.VideoTitle = VideoTitle;
        LiveLogin.VideoIpPort = VideoIpPort;
        LiveLogin.VideoUser = VideoUser;
        LiveLogin.VideoPass = VideoPass;
        LiveLogin.TriggerChannel = VideoChannel;
        Intent intent = new Intent();
        intent.setClass(this, LiveLogin.class);
        startActivity(intent);
        finish();
    }
    
    /**
     * Defaults are set before PB_Init and the download settings after it; the connection, channel
     * and time window must all be in place before AVCPB_DL_Add, whose result decides whether
     * playback goes on.
     */
    private void startPBLib() {
        mPBLib = new PBJNILib(this);
        
        // set default
        mPBLib.bKeepFile = 0;// 0=no record 1=record
        mPBLib.bDebugSwitch = 0;// 0=diable debug strings 1=enable debug strings
        
        nRet = mPBLib.PB_Init();
        
        // 1 + 100 gives channel id 101.
        Channel = (byte) (1 + 100);// download channel base is 100
        mPBLib.dwHDDLimitSize = 5;
        mPBLib.bKeepFile = 1;
        
        mPBLib.chDownloadFilename = "/sdcard/temp.avc";
        mPBLib.nOutputRegionWidth = 320;
        mPBLib.nOutputRegionHeight = 240;
        
        mPBLib.chUsername = VideoUser;
        mPBLib.chPassword = VideoPass;
        mPBLib.chIPaddress = VideoIp;
        mPBLib.wPort = VideoPort;
        
        mPBLib.chStartDateTime = sTime;
        mPBLib.chEndDateTime = eTime;
        
        mPBLib.bChannel = VideoChannel;
        mPBLib.chTargetSubChannelString = VideoChannel + "";
        mPBLib.bHDDNum = 255;
        
        nRet = mPBLib.AVCPB_DL_Add(Channel);
        System.out.println("AVCPB_DL_Add return: " + nRet);
        // Only a result of 1 counts as success; the seek listener and the panel poll thread are
        // set up only on this path.
        if (nRet == 1) {
            Inited = true;
            sbPbSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek; setProgress calls from m_handler pass fromUser
                    // false and are ignored here.
                    if (fromUser && Inited && mPBLib != null) {
                        // The user cannot seek past the part already downloaded, which is
                        // bDVRLoadPercent on the bar's scale.
                        if (progress > mPBLib.bDVRLoadPercent)
                            return;
                        
                        // Rescales the touch point to a percentage of the downloaded part: with 50
                        // percent downloaded, progress 25 gives x = 50.
                        int x = progress * 100 / mPBLib.bDVRLoadPercent;
                        // seek to position x
                        nRet = mPBLib.AVCPB_DL_ExtraControl(Channel, (byte) 0, x);
                        // After a stop, seeking also resumes in the last mode; PB_Play(true) skips
                        // its rewind to the start because the seek has already set the position.
                        if (IsStop) {
                            if (PlayDirection == 0) {
                                PB_Fast();
                            } else if (PlayDirection == 1) {
                                PB_Rewind();
                            } else {
                                PB_Play(true);
                            }
                        }
                    }
                }
                
            });
            
            // Started only after a successful add; it runs until onDestroy sets Destroyed.
            pollLandscapePanel();
        } else {
            // -16: no record data
            if (nRet == -16)
                PelmetraLib.showToast(PlaybackView.this, R.string.noRecData);
            else
                PelmetraLib.showToast(PlaybackView.this, R.string.downFail);
            
            // On failure the activity closes right after the toast.
            finish();
        }
    }
    
    /**
     * Receives the hide signal from the poll thread on the main thread; it hides the panels only
     * if the screen is still in landscape.
     */
    Handler poHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            // 一段時間無動作後隱藏控制面板
            if (Orientation == 2) {
                llPlaybackBottom.setVisibility(View.GONE);
                llPlaybackStatus.setVisibility(View.GONE);
            }
            
            super.handleMessage(msg);
        }
    };
    
    /**
     * Each 500 ms pass checks whether the countdown is exactly 1 and then lowers it. Starting from
     * 8, the hide message goes out about 3.5 s later; anything that resets it to 8 keeps the
     * panels visible.
     */
    private void pollLandscapePanel() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // loops until the screen is destroyed
                    while (!Destroyed) {
                        // lanscape
                        if (Orientation == 2 && LandscapeTick == 1)
                            poHandler.sendEmptyMessage(0);
                        
                        // The tick keeps going below 1, so the hide message is sent once per
                        // countdown until something resets it to 8.
                        LandscapeTick--;
                        Thread.sleep(500);
                    }// poll while
                } catch (Exception e) {
                    Log.e("Streaming Block!", e.getMessage().toString());
                }
            }
        }).start();
    }
    
    // 暫停
    private void PB_Pause() {
        // Holds playback but keeps the position, and leaves IsStop false so fast and rewind take
        // single steps instead of changing speed.
        if (Inited && mPBLib != null) {
            nRet = mPBLib.AVCPB_DL_Control(Channel, (byte) 1, (byte) -1, (byte) -1);
            // PB_DIR_FORWARD=0 PB_DIR_BACKWARD=1 PB_HOLD=-1
            IsPaused = true;
            ivPbStatus.setImageResource(R.drawable.pbv_status_pause);
            showPlayIcon(true);
        }
    }
    
    // 停止
    private void PB_Stop() {
        // Called when playback reaches either end; it also sets IsStop, so the next Play starts
        // again from the beginning.
        if (Inited && mPBLib != null) {
            nRet = mPBLib.AVCPB_DL_Control(Channel, (byte) 1, (byte) -1, (byte) -1);
            // PB_DIR_FORWARD=0 PB_DIR_BACKWARD=1 PB_HOLD=-1
            IsPaused = true;
            IsStop = true;
            ivPbStatus.setImageResource(R.drawable.pbv_status_stop);
            showPlayIcon(true);
        }
    }
    
    // 播放
    private void PB_Play(boolean drapFlag) {
        // drapFlag is true only when called after a seek bar drag. It resets to forward at normal
        // speed and clears all pause, stop and rewind state.
        if (Inited && mPBLib != null) {
            // After a stop, a plain Play press first seeks to the start of the clip.
            if (IsStop && !drapFlag) {
                nRet = mPBLib.AVCPB_DL_ExtraControl(Channel, (byte) 0, 0);// seek to 0(beginning)
            }
            nRet = mPBLib.AVCPB_DL_Control(Channel, (byte) 0, (byte) 0, (byte) 0);
            PlaySpeed = 0;// normal speed
            IsPaused = false;
            IsRewind = false;// play
            IsStop = false;
            
            ivPbStatus.setImageResource(R.drawable.pbv_status_play);
            showPlayIcon(false);
            PlayDirection = 255;
        }
    }
    
    // 快轉
    private void PB_Fast() {
        // When paused, each press moves one step forward. Otherwise, if rewind was active it
        // switches to forward at index 1, and if already going forward it raises the speed.
        if (Inited && mPBLib != null) {
            LongClickFlag = false;
            if (IsPaused && !IsStop) {// press play
                nRet = mPBLib.AVCPB_DL_Control(Channel, (byte) 2, (byte) 0, (byte) -1);
            } else {
                if (IsRewind) {// press rewind
                    PlaySpeed = 1;
                } else {// press play
                    // After a stop the speed is not raised, so the earlier speed is used again; a
                    // seek-bar resume depends on this.
                    if (!IsStop) {
                        PlaySpeed++;
                    }
                    // Wraps the speed: from 4 the next press gives 5, which becomes 1, so forward
                    // cycles through 2x, 4x, 8x, 16x and back to 2x.
                    if (PlaySpeed > 4) {
                        PlaySpeed = 1;
                    }
                }
                nRet = mPBLib.AVCPB_DL_Control(Channel, (byte) 0, (byte) 0, PlaySpeed);
                
                // Show play icon
                switch(PlaySpeed) {
                    case 0:        // normal
                        ivPbStatus.setImageResource(R.drawable.pbv_status_play);
                        break;
                    case 1:        // 2x
                        ivPbStatus.setImageResource(R.drawable.pbv_status_fast);
                        break;
                    case 2:        // 4x
                        ivPbStatus.setImageResource(R.drawable.pbv_status_fast_4x);
                        break;
                    case 3:        // 8x
                        ivPbStatus.setImageResource(R.drawable.pbv_status_fast_8x);
                        break;
                    case 4:        // 16x
                        ivPbStatus.setImageResource(R.drawable.pbv_status_fast_16x);
                        break;
                }
                IsPaused = false;
                IsStop = false;
            }
            // Leaves the Play icon visible in every branch, so Play is the way back to normal
            // speed.
            showPlayIcon(true);
            IsRewind = false;
            PlayDirection = 0;
        }
    }
    
    // 快退
    private void PB_Rewind() {
        // Mirrors PB_Fast for reverse: a single backward step when paused, speed 0 when switching
        // over from forward, and a higher speed on repeated presses.
        if (Inited && mPBLib != null) {
            LongClickFlag = false;
            if (IsPaused && !IsStop) {// press play
                nRet = mPBLib.AVCPB_DL_Control(Channel, (byte) 2, (byte) 1, (byte) -1);
            } else {
                if (IsRewind) {// press rewind
                    if (!IsStop) {
                        PlaySpeed++;
                    }
                    // Reverse wraps to 0 rather than 1: pressing at 16x (index 4) goes back to
                    // normal-speed rewind.
                    if (PlaySpeed > 4) {
                        PlaySpeed = 0;
                    }
                } else {// press play
                    PlaySpeed = 0;
                }
                nRet = mPBLib.AVCPB_DL_Control(Channel, (byte) 0, (byte) 1, PlaySpeed);
                
                // Show play icon
                switch(PlaySpeed) {
                    case 0:        // normal
                        ivPbStatus.setImageResource(R.drawable.pbv_status_rewind);
                        break;
                    case 1:        // 2x
                        ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_2x);
                        break;
                    case 2:        // 4x
                        ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_4x);
                        break;
                    case 3:        // 8x
                        ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_8x);
                        break;
                    case 4:        // 16x
                        ivPbStatus.setImageResource(R.drawable.pbv_status_rewind_16x);
                        break;
                }
                IsPaused = false;
                IsStop = false;
            }
            showPlayIcon(true);
            IsRewind = true;
            PlayDirection = 1;
        }
    }
    
    /**
     * Only works while paused and not stopped. It steps forward every 300 ms on a separate thread
     * until LongClickFlag is cleared by the click that follows the release.
     */
    private void PB_Fast_Long() {
        if (Inited && mPBLib != null && IsPaused && !IsStop) {
            LongClickFlag = true;
            Thread th = new Thread(new Runnable() {
                public void run() {
                    try {
                        while (LongClickFlag) {
                            // Keeps the landscape panels showing as long as the button is held.
                            LandscapeTick = 8;
                            // step forward while held
                            nRet = mPBLib.AVCPB_DL_Control(Channel, (byte) 2, (byte) 0,
                                    (byte) -1);
                            Thread.sleep(300);
                        }
                    } catch (InterruptedException e) {
                    }
                }
            });
            th.start();
        }
    }
    
    /**
     * Backward version of PB_Fast_Long, with the same conditions and stop rule.
     */
    private void PB_Rewind_Long() {
        if (Inited && mPBLib != null && IsPaused && !IsStop) {
            LongClickFlag = true;
            Thread th = new Thread(new Runnable() {
                public void run() {
                    try {
                        while (LongClickFlag) {
                            LandscapeTick = 8;
                            // step backward while held
                            nRet = mPBLib.AVCPB_DL_Control(Channel, (byte) 2, (byte) 1,
                                    (byte) -1);
                            Thread.sleep(300);
                        }
                    } catch (InterruptedException e) {
                    }
                }
            });
            th.start();
        }
    }
    
    // playIconFlag, true => 暫停, false => 播放
    private void showPlayIcon(boolean playIconFlag) {
        // true shows the Play button and hides Pause; false does the reverse. Each call also
        // brings back the landscape panels.
        if (playIconFlag) {
            ivPbViewPlay.setVisibility(View.VISIBLE);
            ivPbViewPause.setVisibility(View.GONE);
        } else {
            ivPbViewPause.setVisibility(View.VISIBLE);
            ivPbViewPlay.setVisibility(View.GONE);
        }
        
        ShowLandPan();
    }
    
    /**
     * Only acts in landscape; it shows the panels and restarts the countdown that the poll thread
     * uses to hide them.
     */
    private void ShowLandPan() {
        if (Orientation == 2) {
            LandscapeTick = 8;
            llPlaybackBottom.setVisibility(View.VISIBLE);
            llPlaybackStatus.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Each of these callbacks only stores data and posts a message code, so every view update
     * happens on m_handler's main thread.
     */
    @SuppressWarnings("unused")
    public void _UpdateTextView(String strStatus) {
        m_strStatus = strStatus;
        m_handler.sendEmptyMessage(888);
    }
    
    /**
     * PlayLoad is scaled by the downloaded share so that it shares the bar's scale: DVRLoad 60 and
     * PlayLoad 50 give a progress of 30 with the secondary bar at 60.
     */
    @SuppressWarnings("unused")
    public void _UpdateSeekBar(int DVRLoad, int PlayLoad) {
        m_DVRLoad = DVRLoad;
        m_PlayLoad = ((PlayLoad * DVRLoad) / 100);
        m_handler.sendEmptyMessage(889);
    }
    
    @SuppressWarnings("unused")
    public void _UpdateImage(Bitmap bmp) {
        m_bmp = bmp;
        m_handler.sendEmptyMessage(890);
    }
    
    /**
     * Both end callbacks lead to PB_Stop through m_handler.
     */
    @SuppressWarnings("unused")
    public void _PlayForwardEnd() {
        m_handler.sendEmptyMessage(1);
    }
    
    @SuppressWarnings("unused")
    public void _PlayRewindEnd() {
        m_handler.sendEmptyMessage(2);
    }
    
    /**
     * Dispatches on the codes posted by the callbacks above: text, seek bar, frame, and the two
     * end-of-play codes.
     */
    Handler m_handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 888) {
                tvPlaybackTime.setText(m_strStatus);
            } else if (msg.what == 889) {
                sbPbSeekBar.setProgress(m_PlayLoad);
                sbPbSeekBar.setSecondaryProgress(m_DVRLoad);
            } else if (msg.what == 890) {
                // The loading dialog stays up until the first frame arrives; only that first frame
                // hides it.
                if (firstDrawFlag) {
                    // showlogdialog
                    loadingDialog.hide();
                    firstDrawFlag = false;
                }
                ivPlaybackView.setImageBitmap(m_bmp);
            } else if (msg.what == 1) {
                PB_Stop();
            } else if (msg.what == 2) {
                PB_Stop();
            }
        }
    };
    
    /**
     * Sets Destroyed first so the poll thread leaves its loop; after that the library is released
     * and the dialog is dismissed.
     */
    @Override
    protected void onDestroy() {
        Destroyed = true;
        super.onDestroy();
        mPBLib.AVCPB_Remove();
        
        // showlogdialog
        loadingDialog.dismiss();
        loadingDialog = null;
    }
    
    /**
     * Re-runs the layout rules when this activity receives the change itself, so the panels match
     * the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getScreenOrientation();
    }
    
    /**
     * Portrait shows the header and both panels. Landscape hides them all, then shows the bottom
     * and status panels again at once through ShowLandPan, leaving them for the countdown to hide.
     */
    private void getScreenOrientation() {
        Orientation = getResources().getConfiguration().orientation;
        if (Orientation == 1) {
            ivPlaybackView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            
            llPlaybackHeader.setVisibility(View.VISIBLE);
            llPlaybackStatus.setVisibility(View.VISIBLE);
            llPlaybackBottom.setVisibility(View.VISIBLE);
            llPlaybackBottom.setBackgroundResource(R.drawable.pbview_panel);
        } else {
            ivPlaybackView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            
            llPlaybackHeader.setVisibility(View.GONE);
            llPlaybackBottom.setVisibility(View.GONE);
            llPlaybackStatus.setVisibility(View.GONE);
            llPlaybackBottom.setBackgroundResource(R.drawable.pbview_panel_land);
            ShowLandPan();
        }
    }
    
}
