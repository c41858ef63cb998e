/*
 * Runs the playback calendar screen. It wires the calendar, time-scale panel, channel picker and
 * Play button views, which it finds through the parent activity, and loads which days and times
 * have recordings for the selected channels. Month and day data are first looked up in the static
 * PlaybackCgiRecordData cache; on a miss they are fetched through a PlaybackCgiGetRecordTask,
 * whose callbacks post results through a Handler to the thread that built it. Calendar navigation
 * events from PlaybackHd_CalendarBase trigger these loads, plus preloading of neighbouring months
 * and other recorded days. The `active` flag, set in onPause and onResume, blocks callback-driven
 * loads while the screen is paused.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmetra.playback.ChannelSelectDialog;
import com.pelmetra.playback.PlaybackCgiGetRecordTask;
import com.pelmetra.playback.PlaybackCgiRecordData;
import com.pelmetra.playback.PlaybackScalePanel;

import java.util.Calendar;

public class PlaybackHd_Calendar implements TypeDefine {
	public PlaybackHd parent;
	public PlaybackHd_CalendarBase mCalBase;
	private LiveOO o;
	private int VideoChannel;
	private Button btnPlay;
	private ImageView btnPlaybackCh;
	private PlaybackHd_CalendarBase.CaldroidSelectorCallback caldroidCallback;
	/**
	 * Cleared by onPause and set by onResume. The calendar callbacks and the month-result handler
	 * check it before starting new loads.
	 */
	private boolean active = true;

	/**
	 * Today's date with a 1-based month. It is refreshed in onResume and limits which months may
	 * be loaded or preloaded.
	 */
	private int nowYear = 0, nowMonth = 0, nowDay = 0;

	/**
	 * 設定是否需要將顯示月份資訊， 可確認是否要做 preload 的動作 (prev/ next month)
	 */
	private int calendarYear = 0, calendarMonth = 0;

	private String TAG = "AAA_Cal";

	private String[] ChNames;
	private int[] ChNums;
	private PlaybackCgiGetRecordTask playbackCgiGetRecordTask;
	private Handler CgiGetRecordTaskHandler;
	private PlaybackCgiGetRecordTask.GetRecordCallback getRecordCallback;

	/**
	 * Time of the last check made when a time on today is selected. It stays null until the first
	 * such selection.
	 */
	private Calendar lastUpdateTimeCal;

	private ImageView ivCalendarLoadingAnim;
	private ImageView ivScalePanelLoadingAnim;

	private static final int DEFAULT_SUB_TIME_MS = 5 * 60 * 1000; // 5min

	/**
	 * The context must be a PlaybackHd, or the cast throws. If the parent has no `o`, the screen
	 * finishes and returns before any view is wired, so every later field stays null.
	 */
	public PlaybackHd_Calendar(Context context) {
		parent = (PlaybackHd) context;
		mCalBase = new PlaybackHd_CalendarBase(context);

		if (parent.o == null) {
			finish();
			return;
		}
		o = parent.o;

		VideoChannel = PlaybackHd.VideoChannel;

		// The reset must run before the fromLive block, because that block may replace the
		// single-channel array that the reset installs.
		resetPlaybackCgiRecordData();

		if (PlaybackHd.fromLive) {
			if (o.VideoChNum >= 4) {
				// Worked example: VideoChannel 5 on an 8-channel device gives 5+3=8 ≤ 8, so
				// channels 5,6,7,8 are selected. VideoChannel 6 gives 9 > 8, so the selection
				// falls back to 1,2,3,4. Unused slots of the 16-slot array stay 0.
				if ((VideoChannel + 3) <= o.VideoChNum) {
					PlaybackCgiRecordData.VideoMultiChannels = new int[]{VideoChannel, VideoChannel + 1, VideoChannel + 2, VideoChannel + 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
				} else {
					PlaybackCgiRecordData.VideoMultiChannels = new int[]{1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
				}
			}

			// Cleared so a later construction does not apply the four-channel default again.
			PlaybackHd.fromLive = false;
		}

		PelmetraLib.checkPbFolder(parent, o);

		LinearLayout calendar = (LinearLayout) findViewById(R.id.calendar);
		mCalBase.setCaldroidFragment(calendar);

		FrameLayout scrollView = (FrameLayout) findViewById(R.id.scale_panel_container);
		PlaybackScalePanel scalePanel = (PlaybackScalePanel) findViewById(R.id.scalePanel);
		mCalBase.setScalePanelView(scrollView, scalePanel);

		ImageView ivTimeUnit = (ImageView) findViewById(R.id.ivTimeUnit);
		mCalBase.setTimeUnit(ivTimeUnit);

		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnPlaybackCh = (ImageView) findViewById(R.id.btnPlaybackCh);
		Log.d(TAG, "o.VideoChNum = " + o.VideoChNum);
		// Names and numbers are built only for multi-channel devices. Otherwise the picker is
		// hidden, ChNames and ChNums stay null, and selectChannels cannot be reached.
		if(o.VideoChNum > 1) {
			setCHTitles();
			setCHNums();
			btnPlaybackCh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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

		((ImageView) findViewById(R.id.ivGoPbList)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parent.GoPbList();
			}
		});

		ivCalendarLoadingAnim = (ImageView) findViewById(R.id.ivCalendarLoadingAnim);
		// The layout drawable must be an AnimationDrawable, or this cast throws. The spinners keep
		// animating and are only shown or hidden later.
		AnimationDrawable animCalendar = (AnimationDrawable) ivCalendarLoadingAnim.getDrawable();
		animCalendar.start();

		ivScalePanelLoadingAnim = (ImageView) findViewById(R.id.ivScalePanelLoadingAnim);
		AnimationDrawable animScalePanel = (AnimationDrawable) ivScalePanelLoadingAnim.getDrawable();
		animScalePanel.start();

		Calendar calendarObj = Calendar.getInstance();

		nowYear = calendarObj.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based. Adding 1 gives the 1–12 months that every method here
		// expects.
		nowMonth = calendarObj.get(Calendar.MONTH) + 1;
		nowDay = calendarObj.get(Calendar.DAY_OF_MONTH);

		Log.v(TAG, "current date: " + nowYear + "/" + (nowMonth) + "/" + nowDay);

		calendarYear = nowYear;
		calendarMonth = nowMonth;

		// The initial selected time is five minutes before now. For example, 14:30 becomes 14:25.
		long subMillis = calendarObj.getTimeInMillis() - DEFAULT_SUB_TIME_MS;
		calendarObj.setTimeInMillis(subMillis);

		mCalBase.setCalendarTime(calendarObj);

		// 一開始進來是要將 PlayBack 按鈕設定為 disable
		checkPlayButtonEnable();

		// The selector callback is registered before the record task exists. Any load fired before
		// the next line finds a null task and requests nothing.
		setCaldroidCallback();

		setGetCgiRecardCallback();

	}

	/**
	 * Drops all cached month and day data for every channel, selects only VideoChannel, and resets
	 * the last played time. IP cameras are forced to channel 1.
	 */
	private void resetPlaybackCgiRecordData() {
		if (o == null) {
			return;
		}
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
	 * 預先載入該月份中其他有錄影日期的資訊
	 *
	 */
	private void preloadDateData(int year, int month, int curDay) {
		// Setting day 1 before asking for the actual maximum keeps a short month from rolling
		// over. For example, 30 February would move to March. For a 29-day February the loop runs
		// 29 times.
		Calendar cal = Calendar.getInstance();
		cal.set(year, month - 1, 1);
		int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		for (int day = 1; day <= days; day++) {
			Log.d(TAG, "preloadDateData prev. day: (" + year + ", " + month + ", " + day + ")");
			// Only days the calendar has marked as having recordings are loaded, and the day
			// already being loaded by the caller is skipped. These loads pass needPreload=false,
			// so they do not start more preloads.
			if ((curDay != day) && hasDateDataInMonth(year, month, day)) {
				loadDateData(year, month, day, false, false, false, false);
			}
		}
	}

	private void preloadMonthData(int year, int month) {
		// Only months up to the current month are preloaded. For the current month only the
		// previous month is fetched, since the next one lies in the future. For older months both
		// neighbours are fetched, wrapping across years: month 1 of year Y loads month 12 of Y-1.
		// Months already held by mCalBase are skipped.
		if (year <= nowYear && (year != nowYear || month <= nowMonth)) {
			if (year == nowYear && month == nowMonth) {
				// Previous
				int prevMonth = month - 1;
				int prevYear = year;
				if (prevMonth < 1) {
					prevMonth = 12;
					prevYear = year - 1;
				}
				if (!mCalBase.hasMonthData(prevYear, prevMonth)) {
					loadMonthData(prevYear, prevMonth, false, false, false);
				}
			} else {
				// Next
				int nextMonth = month + 1;
				int nextYear = year;
				if (nextMonth > 12) {
					nextMonth = 1;
					nextYear = year + 1;
				}
				if (!mCalBase.hasMonthData(nextYear, nextMonth)) {
					loadMonthData(nextYear, nextMonth, false, false, false);
				}

				// Previous
				int prevMonth = month - 1;
				int prevYear = year;
				if (prevMonth < 1) {
					prevMonth = 12;
					prevYear = year - 1;
				}
				if (!mCalBase.hasMonthData(prevYear, prevMonth)) {
					loadMonthData(prevYear, prevMonth, false, false, false);
				}
			}

		} else {
			Log.w(TAG, "xxx over! so don't preload.");
		}
	}

	/**
	 * The parameters hide the fields of the same name. Whether a day is marked as selected in the
	 * calendar fragment is the flag for "this day has recordings".
	 */
	private boolean hasDateDataInMonth(int nowYear, int nowMonth, int nowDay) {
		Calendar cal = Calendar.getInstance();
		cal.set(nowYear, nowMonth - 1, nowDay);
		return mCalBase.caldroidFragment.isSelectedDate(cal.getTime());
	}

	private boolean isInMonthRange(int year, int month) {
		// Accepts any earlier year, the current year up to one month past now, and January of next
		// year when now is December. For example, with today in December, month 1 of next year
		// passes the third clause.
		return year < nowYear || (year == nowYear && month <= (nowMonth+1)) || (year == (nowYear+1) && month == 1 && nowMonth == 12);
	}

	/**
	 * 設定是否可點選 Play 按鈕
	 *
	 */
	private void checkPlayButtonEnable() {
		Log.d(TAG, "checkPlayButtonEnable(): "
				+ "isScalePanelAvailable() = " + mCalBase.isScalePanelAvailable() + ", "
				+ "hasDataAtCurrentTime() = " + mCalBase.isCurrentTimeHasData());
		// Play is enabled only when the scale panel is usable and the selected time has recorded
		// data. Otherwise the button is dimmed to 30% and made unclickable.
		if (mCalBase.isScalePanelAvailable() && mCalBase.isCurrentTimeHasData()) {
			btnPlay.setAlpha(1f);
			btnPlay.setClickable(true);
		} else {
			btnPlay.setAlpha(0.3f);
			btnPlay.setClickable(false);
		}
	}

	private void showCalendarLoading() {
		ivCalendarLoadingAnim.setVisibility(View.VISIBLE);
		checkPlayButtonEnable();
	}

	private void hideCalendarLoading() {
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

	private void goPlay() {
		if (mCalBase.isScalePanelAvailable() && mCalBase.isCurrentTimeHasData()) {
			// The played time is saved so that onResumeFragments can move the calendar back to it
			// on return.
			parent.GoCgiPlay(mCalBase.getCurrentSelectTimeStr());
			PlaybackCgiRecordData.CurrentPlayTime = mCalBase.getCurrentSelectTimeInMillis();
		} else {
			PelmetraLib.showAlarmDialog(parent, R.string.app_info, R.string.selPbCalDay);
		}
	}

	/**
	 * 設定頻道名稱
	 *
	 */
	private void setCHTitles() {
		if (o.VideoChNum > 1) {
			ChNames = new String[o.VideoChNum];
			for (int i = 0; i < o.VideoChNum; i++) {
				// ChannelTitle is indexed from 1, so entry i+1 names channel i+1. A null or empty
				// title falls back to "CH" plus the channel number.
				if (o.ChannelTitle[i + 1] == null || o.ChannelTitle[i + 1].isEmpty()) {
					ChNames[i] = "CH" + (i + 1);
				} else {
					ChNames[i] = o.ChannelTitle[i + 1];
				}
			}
		}
	}

	private void setCHNums() {
		ChNums = new int[o.VideoChNum];
		for (int i = 0; i < o.VideoChNum; i++) {
			ChNums[i] = i + 1;
		}
	}

	/**
	 * 選擇通道
	 *
	 */
	private void selectChannels() {

		// The dialog receives the live shared channel array, not a copy.
		ChannelSelectDialog selectDlg = new ChannelSelectDialog(parent, R.style.ChannelSelectDialogAlert, o, ChNums, ChNames, PlaybackCgiRecordData.VideoMultiChannels, "");
		selectDlg.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
			@Override
			public void cbGetChannelSelect(int[] SelChannels) {
				// A null or empty selection leaves the current channels unchanged. Otherwise the
				// whole array is zeroed before the chosen channels are copied to the front, so
				// channels from the previous selection do not remain.
				if (SelChannels != null && SelChannels.length > 0) {
					for (int i = 0; i < PlaybackCgiRecordData.VideoMultiChannels.length; i++) {
						PlaybackCgiRecordData.VideoMultiChannels[i] = 0;
					}
					for (int i = 0; i < SelChannels.length; i++) {
						PlaybackCgiRecordData.VideoMultiChannels[i] = SelChannels[i];
					}

					changeMultiChannels();
				}
			}
		});
		selectDlg.show();
	}

	/**
	 * Clears the shown data, stops every running request, and empties the current month's marks.
	 * It then force-fetches the month and the selected day for the new channel set. No fetch
	 * happens if the record task has not been created.
	 */
	private void changeMultiChannels() {
		mCalBase.clearShowingData();

		// 取消該月分和該天的取資訊的 CGI
		if (playbackCgiGetRecordTask != null) {
			playbackCgiGetRecordTask.stopGetRecordDataTaskAll();
		}

		Calendar cal = mCalBase.getMCalendar();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		// 重置該月和該天的資訊
		mCalBase.setRecordDataResourceForDates(year, month, new int[]{});
		if (playbackCgiGetRecordTask != null) {
			loadMonthData(year, month, true, true, true);
			loadDateData(year, month, day, true, true, true, true);
		}
	}

	private String getSubChannel() {
		return PlaybackCgiRecordData.getSubChannel();
	}

	/**
	 * With forceLoad the cache is bypassed. Otherwise cached days are shown at once, and a request
	 * is sent only on a cache miss. isNeedGetData stays true only when a request was actually
	 * sent. The calendar spinner is shown only for the displayed month, and only while a
	 * sub-channel exists and a request is pending. Preloaded neighbours call back with
	 * needPreload=false, so the chain stops after one step.
	 */
	private void loadMonthData(final int year, final int month, boolean useHandler, boolean needPreload, boolean forceLoad) {
		boolean isNeedGetData = true;

		if (forceLoad) {
			if (playbackCgiGetRecordTask != null) {
				playbackCgiGetRecordTask.getRecordDataByMonth(year, month, useHandler);
			} else {
				isNeedGetData = false;
			}
		} else {
			int[] days = PlaybackCgiRecordData.
					getRecordMonthDataByChannels(PlaybackCgiRecordData.VideoMultiChannels, year, month);

			if (days != null) {
				mCalBase.setRecordDataResourceForDates(year, month, days);
				isNeedGetData = false;
			} else if (playbackCgiGetRecordTask != null) {
				playbackCgiGetRecordTask.getRecordDataByMonth(year, month, useHandler);
			} else {
				isNeedGetData = false;
			}
		}

		if (calendarYear == year && calendarMonth == month) {
			if (getSubChannel() != null && isNeedGetData) {
				showCalendarLoading();
			} else {
				hideCalendarLoading();
			}
		}

		if (needPreload) {
			preloadMonthData(year, month);
		}
	}

	/**
	 * Lookup order is: data already in mCalBase, then the cached per-day string, then a CGI
	 * request. forceLoad skips the first two. The scale-panel spinner reacts only for the selected
	 * day. The panel enable check and the Play button check always run last, even when nothing was
	 * loaded.
	 */
	private void loadDateData(final int year, final int month, final int day, boolean useHandler, boolean needPreload, boolean forceReload, boolean forceLoad) {
		boolean isNeedGetData = true;

		if(forceLoad) {
			if (playbackCgiGetRecordTask != null) {
				playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, useHandler);
			} else {
				isNeedGetData = false;
			}
		} else {
			if (mCalBase.hasDateData(year, month, day)) {
				isNeedGetData = false;
			} else {
				String mimStr = PlaybackCgiRecordData.
						getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);

				if (mimStr != null && !mimStr.isEmpty()) {
					mCalBase.addRecoedDataByString(year, month, day, mimStr);
					isNeedGetData = false;
				} else if (playbackCgiGetRecordTask != null) {
					playbackCgiGetRecordTask.getRecordDataByDate(year, month, day, useHandler);
				} else {
					isNeedGetData = false;
				}
			}
		}

		if (year == mCalBase.getCurrentSelectTimeYear() && month == mCalBase.getCurrentSelectTimeMonth() && day == mCalBase.getCurrentSelectTimeDay()) {
			if (getSubChannel() != null && isNeedGetData) {
				showScalePanelLoading();
			} else {
				hideScalePanelLoading();
			}
		}

		if (needPreload) {
			preloadDateData(year, month, day);
		}

		mCalBase.judgmentScalePanelEnable(year, month, day, forceReload);
		checkPlayButtonEnable();
	}

	private void setCaldroidCallback() {
		caldroidCallback = new PlaybackHd_CalendarBase.CaldroidSelectorCallback() {
			@Override
			public void getDataByMonth(final int year, final int month) {
				Log.d(TAG, "getDataByMonth: year = " + year + ", month = " + month);
				// Month loads from calendar paging are skipped while paused, and for months past
				// next month.
				if (active && isInMonthRange(year, month)) {
					loadMonthData(year, month, true, false, false);
				}
			}

			@Override
			public void getDataByDate(int year, int month, int day) {
				Log.d(TAG, "getDataByDate: year = " + year + ", month = " + month + ", day = " + day);
				// Only days marked with recordings trigger a day load, and never while paused or
				// with no sub-channel.
				if (getSubChannel() != null
						&& active
						&& hasDateDataInMonth(year, month, day)) {
					loadDateData(year, month, day, false, false, false, false);
				}
			}

			@Override
			public void disableScalePanel(boolean b) {
				checkPlayButtonEnable();
			}

			@Override
			public void sendCurrentSelectTime(int year, int month, int day, int hour, int minute) {
				checkPlayButtonEnable();
				if(getSubChannel() != null && active) {
					Calendar cal = Calendar.getInstance();
					cal.set(year, month - 1, day, hour, minute);
					// When the selection is on today, the first call only records the check time.
					// Later calls force-refetch the month and day only if the selected time is
					// after the last check, so new recordings appear. For example, with a last
					// check at 10:00, selecting 10:05 reloads but 9:50 does not. Either way the
					// check time is refreshed.
					if(PlaybackHd_CalendarBase.isToday(cal.getTime())) {
						if(lastUpdateTimeCal == null) {
							lastUpdateTimeCal = Calendar.getInstance();
						} else {
							if(cal.getTimeInMillis() > lastUpdateTimeCal.getTimeInMillis()) {
								Log.d(TAG, "sendCurrentSelectTime: Force Reload, " +
										"year = " + year + ", " +
										"month = " + month + ", " +
										"day = " + day + ", " +
										"hour = " + hour + ", " +
										"minute = " + minute);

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
				Log.d(TAG, "sendCurrentDate: " + " year = " + year + ", month = " + month + ", day = " + day);
				// The displayed day has changed, so any pending scale-panel spinner is dropped.
				// The remembered displayed month follows the calendar.
				hideScalePanelLoading();
				if (mCalBase.getCurrentSelectTimeYear() == year && mCalBase.getCurrentSelectTimeMonth() == month && mCalBase.getCurrentSelectTimeDay() == day) {
					mCalBase.judgmentScalePanelEnable(year, month, day, false);
				}
				checkPlayButtonEnable();
				calendarYear = year;
				calendarMonth = month;
			}

			@Override
			public void sendCurrentMonth(final int year, final int month) {
				Log.d(TAG, "sendCurrentMonth: " + " year = " + year + ", month = " + month);
				// Paging to another month drops the calendar spinner. The new displayed month is
				// recorded so later results can be matched against it.
				hideCalendarLoading();
				if (mCalBase.getCurrentSelectTimeYear() == year && mCalBase.getCurrentSelectTimeMonth() == month) {
					mCalBase.judgmentScalePanelEnable(year, month, mCalBase.getCurrentSelectTimeDay(), false);
				}
				checkPlayButtonEnable();
				calendarYear = year;
				calendarMonth = month;
			}
		};
		mCalBase.setCaldroidSelectorCallback(caldroidCallback);
	}

	private void setGetCgiRecardCallback() {
		// The Handler binds to the looper of the thread running the constructor. Task results are
		// posted through it so that view updates run on that thread.
		CgiGetRecordTaskHandler = new Handler();
		getRecordCallback = new PlaybackCgiGetRecordTask.GetRecordCallback() {
			@Override
			public void cbGetRecordDataByMonth(final int year, final int month) {
				// Results are read back from the shared cache. If nothing is cached, nothing is
				// posted and the calendar spinner stays as it was.
				final int[] days = PlaybackCgiRecordData.getRecordMonthDataByChannels(PlaybackCgiRecordData.VideoMultiChannels, year, month);
				if (days != null) {
					CgiGetRecordTaskHandler.post(new Runnable() {
						@Override
						public void run() {
							if (calendarYear == year && calendarMonth == month) {
								hideCalendarLoading();
							}
							mCalBase.setRecordDataResourceForDates(year, month, days);

							int currentSelectTimeYear = mCalBase.getCurrentSelectTimeYear();
							int currentSelectTimeMonth = mCalBase.getCurrentSelectTimeMonth();
							int currentSelectTimeDay = mCalBase.getCurrentSelectTimeDay();

							// When the fetched month holds the selected time, the selected day's
							// data is loaded so the scale panel can fill in.
							if (year == currentSelectTimeYear && month == currentSelectTimeMonth) {
								if (active && hasDateDataInMonth(year, month, currentSelectTimeDay)) {
									loadDateData(year, month, currentSelectTimeDay, false, false, false, false);
								}

								mCalBase.judgmentScalePanelEnable(year, month, currentSelectTimeDay, false);

								checkPlayButtonEnable();
							}
						}
					});
				}
			}

			@Override
			public void cbGetRecordDataByDate(final int year, final int month, final int day) {
				final String mimStr = PlaybackCgiRecordData.getRecordDateDataByChannel(PlaybackCgiRecordData.VideoMultiChannels, year, month, day);
				if (mimStr != null && !mimStr.isEmpty()) {
					CgiGetRecordTaskHandler.post(new Runnable() {
						@Override
						public void run() {
							// Results that arrive after the activity has started finishing are
							// dropped.
							if (!parent.isFinishing()) {
								Log.d(TAG, "cbGetRecordDataByDate(): year = " + year + ", month = " + month + ", day = " + day);
								mCalBase.addRecoedDataByString(year, month, day, mimStr);

								if (year == mCalBase.getCurrentSelectTimeYear() && month == mCalBase.getCurrentSelectTimeMonth() && day == mCalBase.getCurrentSelectTimeDay()) {
									hideScalePanelLoading();
								}

								mCalBase.judgmentScalePanelEnable(year, month, day, false);
								checkPlayButtonEnable();
							}
						}
					});

				}
			}
		};

		// Created last, after the callback it reports to exists. Until this runs, every load
		// treats the task as absent.
		playbackCgiGetRecordTask = new PlaybackCgiGetRecordTask(o, getRecordCallback);
	}

	private View findViewById(int resId) {
		// Views are looked up in the parent's left pane, not in the whole activity.
		return parent.findLeftViewById(resId);
	}

	public void onPause() {
		active = false;
	}

	public void onResume() {
		active = true;

		// Today is recomputed so that range and preload checks stay correct if the date changed
		// while paused.
		Calendar calendarObj = Calendar.getInstance();

		nowYear = calendarObj.get(Calendar.YEAR);
		nowMonth = calendarObj.get(Calendar.MONTH) + 1;
		nowDay = calendarObj.get(Calendar.DAY_OF_MONTH);

		mCalBase.onResume();
	}

	/**
	 * Clears shown data, moves the calendar to the last played time if one was saved, and reloads
	 * the selected month with neighbour preloading.
	 */
	public void onResumeFragments() {
		mCalBase.clearShowingData();

		if (PlaybackCgiRecordData.CurrentPlayTime > 0) {
			mCalBase.moveToTime(PlaybackCgiRecordData.CurrentPlayTime);
		}

		loadMonthData(mCalBase.getCurrentSelectTimeYear(), mCalBase.getCurrentSelectTimeMonth(), true, true, false);
	}

	/**
	 * The parent's right pane is closed before the activity itself finishes.
	 */
	public void finish() {
		parent.rightFinish();
		parent.finish();
	}

}
