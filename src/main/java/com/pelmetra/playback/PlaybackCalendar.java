/*
 * Shows a month calendar of days with recordings and a time scale for the chosen day, then starts
 * a playback screen at the picked time. Calendar and scale panel events come in through a selector
 * callback and go to loadMonthData and loadDateData. Those read the static PlaybackCgiRecordData
 * cache first, or ask PlaybackCgiGetRecordTask for data. Its GetRecordCallback posts results to a
 * main-thread handler, which marks calendar days, fills the panel and updates the Play button. The
 * static device object o and the static channel list VideoMultiChannels are shared with the other
 * playback screens. o must be set before launch, or onCreate closes the screen at once.
 */
package com.pelmetra.playback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.widget.HomeWatcher;

import java.util.Calendar;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.DeviceList;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.LiveViewMobile;
import push.lite.pelmetra.com.PlaybackList;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;
import push.plus.pelmetra.com.PBRtspLib;

/**
 * Callers pass input through the public static fields below before starting this activity, and
 * read some of them back afterwards, so only one calendar instance is expected at a time.
 */
@SuppressLint("NewApi")
public class PlaybackCalendar extends PlaybackCalendarBase implements TypeDefine {
	
	/**
	 * True gives the slide animation on open and close, false the fade. onCreate sets it back to
	 * true after use, so a false value affects only one opening.
	 */
	public static boolean showAnimation = true;	    
    /**
     * Holds the open instance so the static GoActivityFinish can close it; finish sets it back to
     * null.
     */
    static Activity activity = null;
    public static int VideoChannel = 0;
    public static int SelectedIndex = 0;
    /**
     * Device whose records are shown. It must be set before launch, because onCreate finishes at
     * once when it is null.
     */
    public static LiveOO o = null;
    
    /**
     * Set by the playback screen. When onActivityResult sees it as true, this screen hands over to
     * live view and closes.
     */
    public static boolean toLiveFlag = false;
    /**
     * Read once in onCreate, copied into the instance field isFromLive and then cleared, so the
     * next launch starts as not from live.
     */
    public static boolean fromLive = false;
    boolean isFromLive = false;
    public static boolean IsCGIPB = true;
    /**
     * Split layout values handed to PlaybackCgi. onActivityResult resets them from the channel
     * count after each return from playback.
     */
    public static int rtspPbCutBase = 6;
    public static int rtspPbCutPanel = 61;
    public static String StartTime = null;

    /**
     * The initial selected time is this many milliseconds before now; for example, opening at
     * 14:30 selects 14:20.
     */
    private static final int DEFAULT_SUB_TIME_MS = 600 * 1000;	// 10 minutes
    /**
     * False while a calendar is open (set in onCreate) and true once it has finished.
     */
    static boolean isDoFinishFlag = true;
    
    private Context mContext;

    /**
     * False between onPause and onResume. The calendar callbacks start no loads while it is false.
     */
    private boolean active = true;
	private Button btnPlaybackCh, btnPlay;
    /**
     * Time of the last check made while today was selected. sendCurrentSelectTime compares against
     * it to decide on a forced reload.
     */
    private Calendar lastUpdateTimeCal;
    
    /**
     * Today's date, with a 1-based month. It is refreshed in onResume so range checks follow the
     * real date.
     */
    private int nowYear = 0;
    private int nowMonth = 0;
    private int nowDay = 0;
    /**
     * Month the calendar shows now. Only loads for this month may show or hide the calendar
     * spinner.
     */
    private int calendarYear = 0;
    private int calendarMonth = 0;
    
    private ImageView ivCalendarLoadingAnim;
    private ImageView ivScalePanelLoadingAnim;
    private ProgressDialog loadingDialog;
    
    private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;
    private Handler CgiGetRecordTaskHandler;
    private CaldroidSelectorCallback caldroidCallback;
    private PlaybackCgiGetRecordTask.GetRecordCallback getRecordCallback;
    
	private String[] ChNames;
	private int[] ChNums;
	private String TAG = "CalendarK";
	static final int REQUEST_CODE_TO_PB_CGI = 3001;
	public static boolean closePBCalendarFlag = false;
	private String GRACE_LOG_TAG = "grace_PlaybackCalendar";
	
	private HomeWatcher mHomeWatcher;
	/**
	 * Volatile because the polling thread started by PollStreamingTask reads it in its loop while
	 * the main thread clears it.
	 */
	private volatile boolean PollStreamingFlag = false;
	/**
	 * Lets a touch outside the window close the screen only once.
	 */
	private boolean TouchOutsizeToClose = true;
	/**
	 * False while month data is loading. It blocks Back, the channel button and the list switch,
	 * and greys them out.
	 */
	private boolean isPbDataLoaded = true;
	/**
	 * Set in goPlay, so the month is reloaded once when the screen comes back from playback.
	 */
	private boolean refreshAfterPlay = false;

	/**
	 * Set only by the Home key listener. finish closes the NAT socket only when it is true.
	 */
	private boolean closeNATTFlag = false;
    
    private void LOG(TypeDefine.LL level, String msg) {
		PelmetraLib.LOG(level, TAG, msg);
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The animation applies to entering; finish applies the matching one for leaving.
		if (showAnimation == true)
			PelmetraLib.TranslateAnimation(this, true);
		else
			PelmetraLib.TranslateAnimationFade(this);
		showAnimation = true;
		
		// Must run before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if(o == null) {
			this.finish();
			return;
		} else {
			mContext = this;
			toLiveFlag = false;
			
			// HomeWatcher exists only on API 25 and later. onPause and onResume use the same SDK
			// check, so mHomeWatcher is never used while null.
			if (Build.VERSION.SDK_INT >= 25) {
				mHomeWatcher = new HomeWatcher(this);
				mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
					@Override
					public void onHomePressed() {
						LOG(TypeDefine.LL.V, "PlaybackList onHomePressed");
						closeNATTFlag = true;
						finish();
					}
					@Override
					public void onHomeLongPressed() {
						LOG(TypeDefine.LL.V, "PlaybackList onHomeLongPressed");
						closeNATTFlag = true;
						finish();
					}
				});
			}
		}

		closePBCalendarFlag = false;
    	activity = PlaybackCalendar.this;
    	// Marks the calendar as open; finish marks it done again.
    	setDoFinish(false);   	
        
    	// Must run before the branches below: it sets VideoMultiChannels to the single
    	// VideoChannel, and those branches may replace that.
    	resetPlaybackCgiRecordData();
    	
    	if(o.IsSupportRtspPlayback) {
			//Rtsp PB
    		if (fromLive == true && rtspPbCutBase == 12) {
				rtspPbCutBase = 16;
				rtspPbCutPanel = 161;
			}
			
			// Fills slots 0..min(VideoChNum,64)-1 with channels 1..n. j always equals i+1, so both
			// choices give the same value; 4 channels yield 1,2,3,4 and then zeros.
			int[] MultiChs = new int[64];
			for(int i=0, j=1; i<Math.min(o.VideoChNum, MultiChs.length); i++, j++)
				MultiChs[i] = fromLive ? j : i+1;
			PlaybackCgiRecordData.VideoMultiChannels = MultiChs;

			isFromLive = fromLive;
			fromLive = false;
		} else if(fromLive) {
			if (o.VideoChNum >= 4) {
				//Multi-Channel
				if ((VideoChannel + 3) <= o.VideoChNum) {
					PlaybackCgiRecordData.VideoMultiChannels = new int[]{
						VideoChannel, VideoChannel + 1, VideoChannel + 2, VideoChannel + 3,
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
					};
				} else {
					PlaybackCgiRecordData.VideoMultiChannels = new int[]{
						1, 2, 3, 4,
						0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
					};
				}
				Log.i("BBB", "PbCalendar VideoMultiChannels=" + PlaybackCgiRecordData.VideoMultiChannels[0] + "~" + PlaybackCgiRecordData.VideoMultiChannels[3]);
			}
			
			fromLive = false;
			isFromLive = true;
		}
		
		PelmetraLib.checkPbFolder(this, o);
		
		// In HD mode the close icon always finishes. In mobile mode Back finishes only when data
		// is loaded.
		if (DeviceList.HD_MODE) {
			this.setContentView(R.layout.device_pb_calendar_hd);
			ImageView ivWinClose = (ImageView) findViewById(R.id.ivWinClose);
			ivWinClose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					finish();
				}
			});
		} else {
			setTheme(R.style.MobileActEmpty);		
			this.setContentView(R.layout.device_pb_calendar);
			ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
			
			ivBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (isPbDataLoaded)
						finish();
				}
			});
		}
		
		// These views are registered with the base class before any callback is set, because the
		// callbacks and loads act on them.
		setCaldroidFragment((LinearLayout) findViewById(R.id.calendar));
		setScalePanelView(
				(FrameLayout) findViewById(R.id.scale_panel_container),
				(PlaybackScalePanel) findViewById(R.id.scalePanel)
			);
		setTimeUnit((ImageView) findViewById(R.id.ivTimeUnit));
		
		btnPlaybackCh = (Button) findViewById(R.id.btnPlaybackCh);
		// hide channel selection button for single-channel devices
		LOG(TypeDefine.LL.V, "PlaybackCalendar onCreate() o.VideoChNum = " + o.VideoChNum);
		// Channel names and numbers are built only for multi-channel devices; a single-channel
		// device hides the button.
		if (o.VideoChNum > 1) {
			setCHTitles();
			setCHNums();

			btnPlaybackCh.setText("CH");
			btnPlaybackCh.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (isPbDataLoaded)
						selectChannels();
				}
			});
		} else {
			btnPlaybackCh.setVisibility(View.INVISIBLE);
		}
		
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goPlay();
			}
		});
		
		ivCalendarLoadingAnim = (ImageView) findViewById(R.id.ivCalendarLoadingAnim);
		((AnimationDrawable) ivCalendarLoadingAnim.getDrawable()).start();
		
		ivScalePanelLoadingAnim = (ImageView) findViewById(R.id.ivScalePanelLoadingAnim);
		((AnimationDrawable) ivScalePanelLoadingAnim.getDrawable()).start();
		
		// The month here is 1-based, unlike Calendar.MONTH, and every load method uses this
		// convention.
		Calendar cal = Calendar.getInstance();
		nowYear = cal.get(Calendar.YEAR);
		nowMonth = cal.get(Calendar.MONTH) + 1;
		nowDay = cal.get(Calendar.DAY_OF_MONTH);
		
		LOG(TypeDefine.LL.V, "current date: " + nowYear + "/"+ nowMonth + "/" + nowDay);
		
		/* Set init calendar year & month */
		calendarYear = nowYear;
		calendarMonth = nowMonth;
		
		// Selects the time DEFAULT_SUB_TIME_MS before now.
		cal.setTimeInMillis(cal.getTimeInMillis() - DEFAULT_SUB_TIME_MS);
		setCalendarTime(cal);
		checkPlayButtonEnable();
		setCaldroidCallback();
		// Creates playbackCgiGetRecordTask. Until this runs, load methods find it null and cannot
		// request from the device.
		setGetCgiRecardCallback();
		
		// NATT devices get a background poll that closes this screen when DeviceList reports a
		// line drop.
		if (o.NATT_EN == true) {
			PollStreamingFlag = true;
			PelmetraLib.executeAsyncTask(new PollStreamingTask(), 0);
		}
		
	}
	
	/**
	 * Clears the cached month and day records for all channels and keeps only the current channel.
	 * IP cameras are forced to channel 1. The list has 16 slots, with the channel in slot 0 and
	 * zeros after it.
	 */
	private void resetPlaybackCgiRecordData() {
		if (o.IsIPCam) {
			VideoChannel = 1;
		}
		
		PlaybackCgiRecordData.clearRecordMonthDataAllChannel();
    	PlaybackCgiRecordData.clearRecordDateDataAllChannel();
    	PlaybackCgiRecordData.VideoMultiChannels = new int[]{VideoChannel, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    	PlaybackCgiRecordData.VIDEO_CHANNEL_NUM = o.VideoChNum;
    	PlaybackCgiRecordData.CurrentPlayTime = 0L;
	}
	
	/**
	 * Loads every other day of the month that the calendar marks as having records, using the
	 * cache first, without preload or panel reset. The selected day is skipped. The loop bound is
	 * the month's length; for a February 2024 date it is 29.
	 */
	private void preloadDateData(int currentYear, int currentMonth, int currentDay) {
		Calendar mCal = Calendar.getInstance();
		mCal.set(currentYear, currentMonth - 1, 1);
		int prevFirstDayOfMonth = mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		for (int day = 1; day <= prevFirstDayOfMonth; day++) {
			LOG(TypeDefine.LL.V, "preloadDateData prev. day: (" + currentYear + ", " + currentMonth + ", " + day + ")");
			
			if (currentDay == day || !hasDateDataInMonth(currentYear, currentMonth, day))
				continue;
			
			loadDateData(currentYear, currentMonth, day, false, false, false, false);
		}
    }
	
	/**
	 * Preloads neighbouring months, but only for months up to the current one. For the current
	 * month it loads the previous month only. For an earlier month it loads both neighbours: with
	 * today in March 2024, January 2024 loads February 2024 and December 2023. Months already
	 * cached are skipped.
	 */
	private void preloadMonthData(int currentYear, int currentMonth) {
		if (currentYear <= nowYear && (currentYear != nowYear || currentMonth <= nowMonth)) {
			if (currentYear == nowYear && currentMonth == nowMonth) {
				int preTargetYear = currentYear;
				int preTargetMonth = currentMonth - 1;
				if (preTargetMonth < 1) {
					preTargetYear--;
					preTargetMonth = 12;
				}
				
				if (!hasMonthData(preTargetYear, preTargetMonth))
					loadMonthData(preTargetYear, preTargetMonth, false, false, false);
			} else {
				int nextTargetYear = currentYear;
				int nextTargetMonth = currentMonth + 1;
				if (nextTargetMonth > 12) {
					nextTargetYear++;
					nextTargetMonth = 1;
				}
				
				if (!hasMonthData(nextTargetYear, nextTargetMonth))
					loadMonthData(nextTargetYear, nextTargetMonth, false, false, false);
				
				int preTargetYear = currentYear;
				int preTargetMonth = currentMonth - 1;
				if (preTargetMonth < 1) {
					preTargetYear--;
					preTargetMonth = 12;
				}
				
				if (!hasMonthData(preTargetYear, preTargetMonth))
					loadMonthData(preTargetYear, preTargetMonth, false, false, false);
			}
		} else {
			LOG(TypeDefine.LL.E, "preloadMonthData(" + currentYear + ", " + currentMonth + ") xxx over! so don't preload.");
		}
	}

	/**
	 * Asks the calendar fragment whether that day is marked as selected. Days become marked when
	 * month data is applied through setRecordDataResourceForDates.
	 */
	private boolean hasDateDataInMonth(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, day);
		return caldroidFragment.isSelectedDate(cal.getTime());
	}
	
	/**
	 * Accepts any month up to the month after the current one. When today is in December, it also
	 * accepts January of next year: with now December 2024, (2025,1) passes and (2025,2) fails.
	 */
	private boolean isInMonthRange(int year, int month) {
		return (year < nowYear || (year == nowYear && month <= nowMonth + 1) || (year == nowYear + 1 && month == 1 && nowMonth == 12));
	}

	/**
	 * Play becomes usable only when the scale panel is available and the selected time has data.
	 * In that case the loaded flag is also set to true, so the controls are enabled again.
	 */
	private void checkPlayButtonEnable() {
		LOG(
			TypeDefine.LL.V,
			"checkPlayButtonEnable(): isScalePanelAvailable() = " + isScalePanelAvailable() +
				", hasDataAtCurrentTime() = " + isCurrentTimeHasData()
			);
		
		if (isScalePanelAvailable() && isCurrentTimeHasData()) {
			btnPlay.setAlpha(1.0f);
			btnPlay.setClickable(true);

			isPbDataLoaded = true;
			changeStatusByPbDataLoaded();
		} else {
			btnPlay.setAlpha(0.3f);
			btnPlay.setClickable(false);
		}
	}
	
	/**
	 * Marks data as not loaded first so the navigation controls grey out, then shows the spinner
	 * and rechecks Play.
	 */
	private void showCalendarLoading() {
		isPbDataLoaded = false;
		changeStatusByPbDataLoaded();
		
		ivCalendarLoadingAnim.setVisibility(View.VISIBLE);
		checkPlayButtonEnable();
	}
	
	private void hideCalendarLoading() {
		isPbDataLoaded = true;
		changeStatusByPbDataLoaded();
		
		ivCalendarLoadingAnim.setVisibility(View.GONE);
		checkPlayButtonEnable();
	}
	
	private void showScalePanelLoading() {
		ivScalePanelLoadingAnim.setVisibility(View.VISIBLE);
		checkPlayButtonEnable();
	}
	
	private void hideScalePanelLoading() {
		ivScalePanelLoadingAnim.setVisibility(View.GONE);
		checkPlayButtonEnable();
	}
	
	/**
	 * Copies the selected time, channels, split values and all record data into PlaybackCgi's
	 * static fields, because PlaybackCgi reads its input from them. With no playable time selected
	 * it shows an alert instead.
	 */
	private void goPlay() {
		if (isScalePanelAvailable() && isCurrentTimeHasData()) {
			
			PlaybackCgi.o = o;
    		PlaybackCgi.StartTime = getCurrentSelectTimeStr();
    		PlaybackCgi.VideoChannel = VideoChannel;
    		PlaybackCgi.SelectedIndex = SelectedIndex;
    		
    		PlaybackCgi.IsCGIPB = IsCGIPB;
    		PlaybackCgi.rtspPbCutBase = rtspPbCutBase;
    		PlaybackCgi.rtspPbCutPanel = rtspPbCutPanel;
    		PlaybackCgi.isFromLive = isFromLive;
    				
    		PlaybackCgi.recordData = getAllRecordData();
    		// Saved so onResumeFragments can move the panel back to this time after playback.
    		PlaybackCgiRecordData.CurrentPlayTime = getCurrentSelectTimeInMillis();
    		
    		if (!IsCGIPB && o.IsIPCam) {
    			PlaybackCgi.IsDLPlaybackKeepPlay = true;
    			PlaybackCgi.DLPlaybackAddMin = 3;
    		}
    		
    		refreshAfterPlay = true;
    		
    		// For RTSP devices, a loading screen goes first when the previous RTSP session has not
    		// logged out. It also goes first when the user came from live view and live is still
    		// running; then it is told to wait for live to end.
    		if (o.IsSupportRtspPlayback) {
    			if (!PBRtspLib.LogOutOkFlag) {
    				PlaybackCgiLoading.GoToLive = false;
    				PlaybackCgiLoading.WaitLiveOut = false;
    				startActivityForResult(new Intent(this, PlaybackCgiLoading.class), REQUEST_CODE_TO_PB_CGI);
    				return;
    			} else if (isFromLive && LiveViewMobile.LivingFlag) {
    				PlaybackCgiLoading.GoToLive = false;
    				PlaybackCgiLoading.WaitLiveOut = true;
    				startActivityForResult(new Intent(this, PlaybackCgiLoading.class), REQUEST_CODE_TO_PB_CGI);
    				return;
    			}
			}
    		startActivityForResult(new Intent(this, PlaybackCgi.class), REQUEST_CODE_TO_PB_CGI);
		} else {
			PelmetraLib.showAlarmDialog(this, R.string.app_info, R.string.selPbCalDay);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any exception is logged so that handling a result cannot crash the activity.
		try {
			LOG(TypeDefine.LL.D, "Result requestCode = " + requestCode + "   resultCode=" + resultCode);
			switch(requestCode) {	
				case REQUEST_CODE_TO_PB_CGI:
					if (toLiveFlag) {
						
						if(o.IsSupportRtspPlayback) {
							// Rtsp to Live
							PlaybackCgiLoading.GoToLive = true;
    						PlaybackCgiLoading.WaitLiveOut = false;
    						startActivity(new Intent(this, PlaybackCgiLoading.class));
						} else {
							LiveViewMobile.directLiveFlag = false; 
							startActivity(new Intent(this, LiveViewMobile.class));
						}
						
						finish();
					} else {
						isFromLive = false;
						
						if (o.VideoChNum == 1) {
							rtspPbCutBase = 1;
							rtspPbCutPanel = 1;
						} else if (o.VideoChNum < 4) {
							rtspPbCutBase = 2;
							rtspPbCutPanel = 21;
						} else if (o.VideoChNum < 6) {
							rtspPbCutBase = 4;
							rtspPbCutPanel = 41;
						} else if (o.VideoChNum < 8) {
							rtspPbCutBase = 6;
							rtspPbCutPanel = 61;
						} else if (o.VideoChNum < 12) {
							rtspPbCutBase = 9;
							rtspPbCutPanel = 91;
						} else if (o.VideoChNum < 16) {
							rtspPbCutBase = 12;
							rtspPbCutPanel = 121;
						} else {
							rtspPbCutBase = 16;
							rtspPbCutPanel = 161;
						}
					}
					
					
					break;
					
				default:
					break;
			}
		}catch(Exception ex) {
			LOG(TypeDefine.LL.E, "onActivityResult e=" + ex.toString());
			ex.printStackTrace();
		}
	}
	
	/**
	 * doInBackground only starts a separate thread and returns at once. That thread waits a
	 * second, clears nattLineDrop, then checks it every second. It stops when PollStreamingFlag
	 * goes false or when a drop is seen.
	 */
	private class PollStreamingTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... Index) {
			new Thread(new Runnable()
			{
				@Override
				public void run() {
					try
					{
						// Wait...
						Thread.sleep(1000);
					
						// Cleared before polling, so an earlier drop value does not close this
						// screen.
						DeviceList.nattLineDrop="";
						
						while (PollStreamingFlag) {
							if (!DeviceList.nattLineDrop.equals("")) {
								// The handler does not read the message code; any message finishes
								// the screen while polling is still on.
								nattTimesupHandler.sendEmptyMessage(1013);
								break;
							} else {
								Thread.sleep(1000);
							}
						}
						
					}catch(Exception ex) {
						LOG(TypeDefine.LL.E, ex.getMessage());
					}
				}}).start();
			
			return null;
		}
	}
	
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may call
	 * finish.
	 */
	Handler nattTimesupHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if(PollStreamingFlag) {
				
				Log.w("GGG", "11111 PlaybackCalendar nattTimesupHandler R.string.timesup");
				finish();
			}
		}
	};
	
	/**
	 * ChannelTitle is 1-based, with index 0 unused. If it is too short it is replaced by an empty
	 * array of VideoChNum+1 entries, so every name falls back to a default; for example, 4
	 * channels with a length-3 array give CH1..CH4. Empty titles also fall back.
	 */
	private void setCHTitles() {
		if (o.VideoChNum > 1) {
			if (o.VideoChNum > o.ChannelTitle.length - 1) {
				o.ChannelTitle = new String[o.VideoChNum + 1];
			}

			ChNames = new String[o.VideoChNum];
			for (int i = 0; i < o.VideoChNum; i++) {
				if (o.ChannelTitle[i + 1] == null || o.ChannelTitle[i + 1].isEmpty())
					ChNames[i] = "CH" + (i + 1);
				else
					ChNames[i] = o.ChannelTitle[i + 1];
			}
		}
	}
	
	/**
	 * Channel numbers offered to the dialog, 1 to VideoChNum.
	 */
	private void setCHNums() {
		ChNums = new int[o.VideoChNum];
		for (int i = 0; i < o.VideoChNum; i++)
			ChNums[i] = i + 1;
	}
	
	/**
	 * Shows a loading dialog and disables the channel button. A hybrid device without capability
	 * data first runs CapabilityTask, which calls this method again. Otherwise the dialog is
	 * posted 100 ms later, and the button is enabled again as soon as that post is made.
	 * Dismissing the dialog hides the loading dialog.
	 */
	private void selectChannels() {
		try {
			showLoadingDialog(true);

			if (btnPlaybackCh != null) {
				btnPlaybackCh.setEnabled(false);
			}

			if (o.IsHybrid && o.IsHybridGotCapability == false) {
				PelmetraLib.executeAsyncTask(new CapabilityTask(), 0);
				return;
			}

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					ChannelSelectDialog.ChannelSelectCallback callback = new ChannelSelectDialog.ChannelSelectCallback() {

						@Override
						public void cbGetChannelSelect(int[] channel) {
							if (channel != null && channel.length > 0) {
								// All slots are zeroed and the chosen channels are copied into the
								// leading slots, so no earlier channel is left behind. The choice
								// must fit in the existing slot count.
								for (int i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length; i++) {
									PlaybackCgiRecordData.VideoMultiChannels[i] = 0;
								}

								for (int i = 0; i < channel.length; i++) {
									PlaybackCgiRecordData.VideoMultiChannels[i] = channel[i];
								}
								
								// Cached day data belongs to the old channel set, so it is dropped
								// before the reload.
								PlaybackCgiRecordData.clearRecordDateDataAllChannel();
								changeMultiChannels();
							}
						}
					};
					ChannelSelectDialog dialog = new ChannelSelectDialog(
							PlaybackCalendar.this, R.style.ChannelSelectDialogAlert,
							o, ChNums, ChNames, PlaybackCgiRecordData.VideoMultiChannels, "calendar");
					dialog.setSelectedChannelCallback(callback);
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						@Override
						public void onDismiss(DialogInterface dialog) {
							showLoadingDialog(false);
						}
					});

					dialog.show();
				}
			}, 100);

			if (btnPlaybackCh != null) {
				btnPlaybackCh.setEnabled(true);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Clears the shown marks and panel data and stops all running requests. It then forces network
	 * reloads for the shown month and the selected day, and the day load also preloads the month's
	 * other marked days.
	 */
	private void changeMultiChannels() {
		clearShowingData();
		
		if (playbackCgiGetRecordTask != null) {
			playbackCgiGetRecordTask.stopGetRecordDataTaskAll();
		}

		Calendar calendar = getMCalendar();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);

		setRecordDataResourceForDates(year, month, new int[] {});
		
		if (playbackCgiGetRecordTask != null) {
			loadMonthData(year, month, true, false, true);
			loadDateData(year, month, day, true, true, true, true);
		}
	}
	
	private String getSubChannel() {
		return PlaybackCgiRecordData.getSubChannel();
	}
	
	/**
	 * monthDataStatus is 0 when nothing is pending and 1 when a request went out. With useCgi it
	 * always asks the device. Without it, cached days are applied first and the device is asked
	 * only on a cache miss. The spinner is touched only for the month on screen; it stays up only
	 * while a request is pending and a sub channel exists.
	 */
	private void loadMonthData(int year, int month, boolean forceRefresh, boolean preload, boolean useCgi) {
		/* load data */
		int monthDataStatus = 0;
		if (useCgi) {
			if (playbackCgiGetRecordTask == null)
				monthDataStatus = 0;
			else {
				playbackCgiGetRecordTask.getRecordDataByMonth(year, month, forceRefresh);
				monthDataStatus = 1;
			}
		} else {
			int[] mDays = PlaybackCgiRecordData.getRecordMonthDataByChannels(PlaybackCgiRecordData.VideoMultiChannels, year, month);
			if (mDays != null) {
				setRecordDataResourceForDates(year, month, mDays);
				monthDataStatus = 0;
			} else {
				if (playbackCgiGetRecordTask == null)
					monthDataStatus = 0;
				else {
					playbackCgiGetRecordTask.getRecordDataByMonth(year, month, forceRefresh);
					monthDataStatus = 1;
				}
			}
		}
		
		/* Show/Hide loading */
		if (calendarYear == year && calendarMonth == month) {
			if (getSubChannel() == null || monthDataStatus == 0) {
				hideCalendarLoading();
			} else {
				showCalendarLoading();
			}
		}

		/* process adjacency data */
		if (preload) {
			preloadMonthData(year, month);
		}
	}
	
	/**
	 * Without useCgi the order is the panel's own data, then the cached day string, then a device
	 * request. dayDataStatus works like monthDataStatus.
	 */
	private void loadDateData(int year, int month, int day, boolean forceRefresh, boolean preload, boolean resetPanel, boolean useCgi) {
		/* load data */
		int dayDataStatus = 0;
		if (useCgi) {
			if (playbackCgiGetRecordTask == null)
				dayDataStatus = 0;
			else {
				playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, forceRefresh);
				dayDataStatus = 1;
			}
		} else {
			if (hasDateData(year, month, day)) {
				dayDataStatus = 0;
			} else {
				String dayData = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
				if (dayData != null && !dayData.isEmpty()) {
					addRecoedDataByString(year, month, day, dayData);
					dayDataStatus = 0;
				} else {
					if (playbackCgiGetRecordTask == null)
						dayDataStatus = 0;
					else {
						playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, forceRefresh);
						dayDataStatus = 1;
					}
				}
			}
		}
		
		/* Show/Hide loading */
		if (year == getCurrentSelectTimeYear() && month == getCurrentSelectTimeMonth() && day == getCurrentSelectTimeDay()) {
			if (getSubChannel() == null || dayDataStatus == 0) {
				hideScalePanelLoading();
			} else {
				showScalePanelLoading();
			}
		}
		
		/* process adjacency data */
		if (preload) {
			preloadDateData(year, month, day);
		}
		// Runs on every path, so the panel and Play button always follow the latest data.
		judgmentScalePanelEnable(year, month, day, resetPanel);
		checkPlayButtonEnable();
	}

	private void setCaldroidCallback() {
		caldroidCallback = new CaldroidSelectorCallback() {

			@Override
			public void getDataByMonth(int year, int month) {
				LOG(TypeDefine.LL.D, "getDataByMonth: year = " + year + ", month = " + month);
				
				// Month requests are ignored while paused or beyond the accepted month range.
				if (active && isInMonthRange(year, month)) {
					loadMonthData(year, month, true, false, false);
				}
			}

			@Override
			public void getDataByDate(int year, int month, int day) {
				LOG(TypeDefine.LL.D, "getDataByDate: year = " + year + ", month = " + month + ", day = " + day);
				
				// Only days the calendar marks as having records are loaded.
				if (getSubChannel() != null && active && hasDateDataInMonth(year, month, day)) {
					loadDateData(year, month, day, false, false, false, false);
				}
			}

			@Override
			public void disableScalePanel(boolean isEnable) {
				checkPlayButtonEnable();
			}

			// Only applies when the selected day is today. The first call just records the time.
			// Later calls whose selected time is past the last check force network reloads of
			// month and day, so new recordings appear. For example, with a last check at 14:00,
			// selecting 14:05 reloads, and the check time becomes now.
			@Override
			public void sendCurrentSelectTime(int year, int month, int day, int hour, int minute) {
				checkPlayButtonEnable();
				
				if (getSubChannel() != null && active) {
					Calendar cal = Calendar.getInstance();
					cal.set(year, month - 1, day, hour, minute);
					
					if (isToday(cal.getTime())) {
						if (lastUpdateTimeCal == null) {
							lastUpdateTimeCal = Calendar.getInstance();
						} else {
							if (cal.getTimeInMillis() > lastUpdateTimeCal.getTimeInMillis()) {
								LOG(
									TypeDefine.LL.V,
									"sendCurrentSelectTime: Force Reload, " +
										"year = " + year +
										", month = " + month +
										", day = " + day +
										", hour = " + hour +
										", minute = " + minute
									);
								
								loadMonthData(year, month, true, false, true);
								loadDateData(year, month, day, true, false, false, true);
							}
							
							lastUpdateTimeCal = Calendar.getInstance();
						}
					}
				}
			}

			@Override
			public void sendCurrentDate(int year, int month, int day) {
				LOG(TypeDefine.LL.V, "sendCurrentDate:  year = " + year + ", month = " + month + ", day = " + day);
				
				hideScalePanelLoading();

				if (getCurrentSelectTimeYear() == year
						&& getCurrentSelectTimeMonth() == month
						&& getCurrentSelectTimeDay() == day) {
					judgmentScalePanelEnable(year, month, day, false);
				}
				checkPlayButtonEnable();
				calendarYear = year;
				calendarMonth = month;
			}

			@Override
			public void sendCurrentMonth(int year, int month) {
				LOG(TypeDefine.LL.V, "sendCurrentMonth:  year = " + year + ", month = " + month);
				
				hideCalendarLoading();

				if (getCurrentSelectTimeYear() == year && getCurrentSelectTimeMonth() == month) {
					judgmentScalePanelEnable(year, month, getCurrentSelectTimeDay(), false);
				}
				
				checkPlayButtonEnable();
				calendarYear = year;
				calendarMonth = month;
			}
		};	
		
		setCaldroidSelectorCallback(caldroidCallback);
	}
	
	/**
	 * Record results are posted to a handler made here on the main thread, so calendar and panel
	 * updates run there.
	 */
	private void setGetCgiRecardCallback() {
		CgiGetRecordTaskHandler = new Handler();
		
		getRecordCallback = new PlaybackCgiGetRecordTask.GetRecordCallback() {

			@Override
			public void cbGetRecordDataByMonth(final int year, final int month) {
				// If month data exists, the days are marked. When that month holds the selected
				// time and its selected day is marked, that day is then loaded from the cache. If
				// there is no data and the spinner still shows for that month, it is hidden and an
				// alert appears; HTTP 403 on the day request selects the user-level message.
				final int[] days = PlaybackCgiRecordData.getRecordMonthDataByChannels(PlaybackCgiRecordData.VideoMultiChannels, year, month);
				if (days != null) {
					CgiGetRecordTaskHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (calendarYear == year && calendarMonth == month) {
								hideCalendarLoading();
							}
							
							setRecordDataResourceForDates(year, month, days);
							if (year == getCurrentSelectTimeYear() && month == getCurrentSelectTimeMonth()) {
								if (active && hasDateDataInMonth(year, month, getCurrentSelectTimeDay()))

									loadDateData(year, month, getCurrentSelectTimeDay(), false, false, false, false);
								
								judgmentScalePanelEnable(year, month, getCurrentSelectTimeDay(), false);
								checkPlayButtonEnable();
							}
						}
					}, 0);
				} else {
					CgiGetRecordTaskHandler.post(new Runnable() {

						@Override
						public void run() {
							if (calendarYear == year && calendarMonth == month && ivCalendarLoadingAnim != null && ivCalendarLoadingAnim.isShown()) {
								hideCalendarLoading();
								
								int msgId = R.string.noRecData;
								if (PlaybackCgiRecordData.getRecordDayResponseCode() == 403) {
									msgId = R.string.errInvalidUserLevel;
								}

								PelmetraLib.showAlarmDialog(mContext, R.string.app_info, msgId);
							}
						}
					});
				}
			}

			@Override
			public void cbGetRecordDataByDate(final int year, final int month, final int day) {
				// Empty or null day data is ignored. Data that arrives after finishing is not
				// applied.
				final String mimStr = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
				if (mimStr != null && !mimStr.isEmpty()) {
					CgiGetRecordTaskHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if (!isFinishing()) {
								LOG(
									TypeDefine.LL.V,
									"cbGetRecordDataByDate(): " +
										"year = " + year +
										", month = " + month +
										", day = " + day
									);
								
								addRecoedDataByString(year, month, day, mimStr);
								
								if (year == getCurrentSelectTimeYear() && month == getCurrentSelectTimeMonth() && day == getCurrentSelectTimeDay()) {
									hideScalePanelLoading();
								}
								
								judgmentScalePanelEnable(year, month, day, false);
								checkPlayButtonEnable();
							}
						}
					});
				}
			}
		};
		
		// Created last, with the callback that is now ready.
		playbackCgiGetRecordTask = new PlaybackCgiGetRecordTask(o, getRecordCallback);
	}
	
		 
	@Override
	public void onPause() {
		super.onPause();
		// Stops calendar callbacks from starting loads while not in the foreground.
		active = false;
		
		if (Build.VERSION.SDK_INT >= 25) {
			mHomeWatcher.stopWatch();
		}
	}
	
    @Override
    public void onResume() {
        super.onResume();
        active = true;
        
        // Today may have changed while paused, and range checks depend on these values.
        Calendar cal = Calendar.getInstance();
		nowYear = cal.get(Calendar.YEAR);
		nowMonth = cal.get(Calendar.MONTH) + 1;
		nowDay = cal.get(Calendar.DAY_OF_MONTH);
		
		if (Build.VERSION.SDK_INT >= 25) {
			mHomeWatcher.startWatch();
		}
		
		// Another screen can set this flag to close the calendar when it comes back to the front.
		if (closePBCalendarFlag) {
			closePBCalendarFlag = false;
			finish();
		}
    }
    
    @Override
    public void onResumeFragments() {
		super.onResumeFragments();
		
		// The shown data is cleared on each return. If a play time was saved, the panel moves back
		// to it.
		clearShowingData();
		if (PlaybackCgiRecordData.CurrentPlayTime > 0L) {
			moveToTime(PlaybackCgiRecordData.CurrentPlayTime);
		}
		
		if (refreshAfterPlay) {
			refreshAfterPlay = false;
			// After playback, the selected month is reloaded with forceRefresh, reading the cache
			// first.
			loadMonthData(getCurrentSelectTimeYear(), getCurrentSelectTimeMonth(), true, false, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the polling thread's loop.
		PollStreamingFlag = false;
	}
	
	@SuppressLint("NewApi")
	@Override
	public void finish() {
		super.finish();
		
		PelmetraLib.LOGBYGRACE(TypeDefine.LL.I, GRACE_LOG_TAG, "PlaybackCalenar finish...");
		
		// The static reference is cleared and the calendar marked finished, so GoActivityFinish
		// and isDoFinish follow this instance's end.
		activity = null;
		setDoFinish(true);
		
		// The NAT socket is closed only on the Home key path, and only for cloud or QR-code
		// devices with login method 3.
		if (closeNATTFlag == true && 
				o != null && 
				(o.IsCloud || o.IsQRCode) && 
				o.LoginMethod == 3) {
			
			NATTJNILib.getInstance(mContext).closeNATSocketForHostName(o.co.uuid);
		}
		
		if (showAnimation == true)
			PelmetraLib.TranslateAnimation(this, false);
		else
			PelmetraLib.TranslateAnimationFade(this);
	}
		
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the first outside touch finishes the screen; the flag stops repeat finishes.
		if(TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event)) {
			TouchOutsizeToClose = false;
			this.finish();
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * Ignored while loading. Polling stops before leaving, and the list is told to refresh with
	 * the same device.
	 */
	public void GoToPlaybackList(View v) {
		if (!isPbDataLoaded)
			return;

		PollStreamingFlag = false;
		PlaybackList.SelectedIndex = SelectedIndex;
		PlaybackList.strResult = null;
		PlaybackList.RefreshFlag = true;
		PlaybackList.o = o;
		PlaybackList.showAnimation = false;
		startActivity(new Intent(this, PlaybackList.class));
		// Set before finish so this close fades, matching the list's fade-in.
		showAnimation = false;
		this.finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back is swallowed while month data is loading.
		if (isPbDataLoaded) {
			super.onBackPressed();
		}
	}
	
	/**
	 * The dialog is created lazily. An IllegalArgumentException from dismiss is swallowed, and the
	 * reference is always dropped, so the next show builds a new dialog.
	 */
	private void showLoadingDialog(boolean show) {
		if (show) {
			if (loadingDialog == null) {
				loadingDialog = PelmetraLib.NewProgressDialog(PlaybackCalendar.this);
				loadingDialog.setMessage(getString(R.string.loading));
				loadingDialog.setIndeterminate(true);
				loadingDialog.setCancelable(false);
				loadingDialog.setCanceledOnTouchOutside(false);
			}
			loadingDialog.show();
		} else {
			if (loadingDialog != null) {
				try {
					loadingDialog.dismiss();
				} catch (IllegalArgumentException ie) {
				}
				loadingDialog = null;
			}
		}
	}
	
	/**
	 * Enables or disables the channel, back, calendar and list controls together; the greyed value
	 * is 0.3 alpha.
	 */
	private void changeStatusByPbDataLoaded() {
		boolean enable = isPbDataLoaded;

		float alphaValue = (enable ? 1.0f : 0.3f);
		btnPlaybackCh.setEnabled(enable);
		btnPlaybackCh.setAlpha(alphaValue);

		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setEnabled(enable);
		ivBack.setAlpha(alphaValue);

		ImageView ivPlaybackCalendar = (ImageView) findViewById(R.id.ivPlaybackCalendar);
		ivPlaybackCalendar.setEnabled(enable);
		ivPlaybackCalendar.setAlpha(alphaValue);

		ImageView ivPlaybackList = (ImageView) findViewById(R.id.ivPlaybackList);
		ivPlaybackList.setEnabled(enable);
		ivPlaybackList.setAlpha(alphaValue);
    }
	
	public static boolean isDoFinish() {
		return isDoFinishFlag;
	}
	
	public static void setDoFinish(boolean doFinish) {
		isDoFinishFlag = doFinish;
	}
	
	/**
	 * Only valid while a calendar is open; otherwise activity is null.
	 */
	public static void GoActivityFinish() {
		activity.finish();
	}

	/**
	 * Fetches the device's capability data over HTTP, and on any failure returns null. For a
	 * hybrid device, each channel whose source type is IP is flagged in IsNvrCh; for example, a
	 * CH2 value of IP sets IsNvrCh[1]. IsHybridGotCapability is set even when the request fails,
	 * so the selectChannels call that follows does not start this task again.
	 */
	private class CapabilityTask extends AsyncTask<Integer, Integer, String> {

		@Override
		protected String doInBackground(Integer... params) {
			String rt = null;
			try {
				String request = "http://" + o.URI
						+ "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel="
						+ PelmetraLib.GetChannelSpaceStr(o.VideoChNum);

				rt = PelmetraLib.GetHttpResponseQuick(request, o.LoginAuth, o);

			} catch (Exception e) {
			}

			return rt;
		}

		@Override
		protected void onPostExecute(String s) {
			if (s != null) {
				if (o.IsHybrid) {
					o.IsNvrCh = new boolean[o.VideoChNum];

					for (int i = 0; i < o.VideoChNum; i++) {
						String r = PelmetraLib.getCgiVal(s,
								"Capability.Video.SourceType.CH" + (i + 1) + "=");
						o.IsNvrCh[i] = r.equals("IP");
					}
				}
			}

			o.IsHybridGotCapability = true;
			selectChannels();
		}

	}
}
