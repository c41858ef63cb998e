/*
 * An Activity base class that ties a PlaybackScalePanel timeline to a one-second-per-item
 * thumbnail strip and to two draggable edit bars that mark a clip range. A subclass passes the
 * container and panel to setScalePanelView; that call registers this class as the panel's
 * value-change listener, adds a border view and the two bars to the container, and builds the
 * thumbnail strip. Scroll events from the panel move the strip, clamp the final time to
 * realStartTime..realEndTime and forward it to the CaldroidSelectorCallback. Dragging a bar
 * updates leftTimeCal or rightTimeCal, a tooltip and the strip. Recorded periods arrive as
 * per-minute strings or as start/end second pairs and are handed to the panel as
 * PlaybackTVideoFile ranges.
 */
package com.pelmetra.playback;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetra.main.EagleEyes;
import com.pelmetra.videothumb.VideoThumbAdapter;
import com.pelmetra.videothumb.VideoThumbData;
import com.pelmetra.widget.FancyCoverFlow;
import com.pelmetra.widget.ToolTip;
import com.pelmetra.widget.ToolTipView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.R;

/**
 * Doubles as the panel's OnValueChangeListener, so the panel calls onValueChange,
 * onValueChangeEnd, updateDateTimeRange and getDataByDate on this instance.
 */
public class PlaybackDownloadBase extends Activity implements
		PlaybackScalePanel.OnValueChangeListener {

	/**
	 * Events flow one way, from this class to the host: selectTimeChange fires while scrolling,
	 * selectTimeEnd fires once after scrolling with the clamped time, showEditVideoRange fires
	 * whenever the edit range is shown or moved, and showEditVideoRangeEnd fires when a bar is
	 * released.
	 */
	public interface CaldroidSelectorCallback {
		public void selectTimeEnd(Calendar calendar);

		public void selectTimeChange(Calendar calendar);

		/**
		 * current is null when bars are repositioned from their stored times, and is the dragged
		 * time while a bar moves.
		 */
		public void showEditVideoRange(Calendar start, Calendar end,
				Calendar current);

		public void showEditVideoRangeEnd();
	}

	private Context mContext;
	private PlaybackScalePanel scalePanel;
	private FrameLayout scalePanelContainer;
	private CaldroidSelectorCallback calCallback;
	private Calendar mCalendar;

	/**
	 * Sizes in dp, multiplied by the screen density once in onCreate; the negative spacing makes
	 * neighbouring thumbnails overlap.
	 */
	private int fancyCoverImageWidth = 160;
	private int fancyCoverImageHeight = 120;
	private int fancyCoverImageSpacing = -35;
	private FancyCoverFlow fancyCoverFlow;
	/**
	 * Last adapter position passed to setSelection, kept so setFancyCoverFlowTime only reselects
	 * when the whole second changes.
	 */
	private int fancyCoverSelectIndex = 0;
	/**
	 * Last sub-second pixel offset sent to the strip's onScroll; the next call scrolls by the
	 * difference, so the net scroll matches the new offset.
	 */
	private int fancyCoverOffsetPos = 0;
	private VideoThumbAdapter snapShotAdapter;

	/**
	 * Edit bar size and top margin in dp until onCreate converts them to pixels.
	 */
	private int editBarWidth = 30;
	private int editBarHeight = 50;
	private int editTopMargin = 3;
	private BorderView ivEditVideoBorder;
	private ImageView ivEditVideoLeftBar;
	private ImageView ivEditVideoRightBar;
	/**
	 * Times under the two bars. They may cross during a drag, so getEditTime and
	 * setFancyCoverFlowTime order them before use. showEditDateTime replaces these references with
	 * the calendar the panel returns.
	 */
	private Calendar leftTimeCal;
	private Calendar rightTimeCal;
	/**
	 * Together with touchEditVideoBarId, this lets only one bar be dragged at a time; the other
	 * bar's events are ignored until ACTION_UP.
	 */
	private boolean isTouchEditVideoBar = false;
	protected boolean isEditVideo = false;
	private int touchEditVideoBarId;

	/**
	 * Bounds of the playable period. They are passed through PelmetraLib.getTimeInMillisReal
	 * before being compared with panel times. A value of 0 means unset, and onValueChange and
	 * onValueChangeEnd then do nothing.
	 */
	public long realStartTime = 0L;
	public long realEndTime = 0L;

	/**
	 * Half-width of the edit range that toggleEditVideoBar creates around the current time, giving
	 * 30 seconds in total before clipping.
	 */
	private static long DOWNLOAD_DEFAULT_TIME_RANGE = 15 * 1000L; // 15秒
	/**
	 * Ranges gathered by AddRecordDataByPBCallback; the whole list is resent to the panel on each
	 * call and is replaced by clearTimeLineData.
	 */
	private List<PlaybackTVideoFile> mRecordData = new ArrayList<PlaybackTVideoFile>();
	private float mDensity;

	/**
	 * A single listener shared by both bars; v tells which bar the event belongs to.
	 */
	private View.OnTouchListener touchEditVideoBar = new View.OnTouchListener() {

		private int _xDelta;

		public boolean onTouch(View v, MotionEvent event) {

			// Multi-finger gestures are consumed without moving anything.
			if ((event.getPointerCount() > 1)) {
				return true;
			}
			// Raw screen x is used because the bar itself moves, so coordinates relative to the
			// view would shift under the finger.
			int nCurX = (int) event.getRawX();

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				// The first touch claims the drag. It disables the panel and the other bar so a
				// second finger or bar cannot start a competing drag.
				if (!isTouchEditVideoBar) {
					isTouchEditVideoBar = true;
					touchEditVideoBarId = v.getId();
					v.bringToFront();
					scalePanel.setEnabled(false);
					if (v.getId() == R.id.ivEditVideoLeftBar) {
						if (ivEditVideoRightBar != null) {
							ivEditVideoRightBar.setEnabled(false);
						}
					} else {
						if (ivEditVideoLeftBar != null) {
							ivEditVideoLeftBar.setEnabled(false);
						}
					}
				}
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v
						.getLayoutParams();
				// The finger's distance from the bar's leftMargin is stored so the bar keeps its
				// grab point: a down event at raw x 200 with margin 170 stores 30, and a later
				// move to 260 sets the margin to 230.
				_xDelta = nCurX - layoutParams.leftMargin;
				break;
			}
			case MotionEvent.ACTION_UP: {
				// Only the bar that started the drag may end it, which restores the panel and the
				// other bar.
				if (isTouchEditVideoBar && touchEditVideoBarId == v.getId()) {
					hideEditDateTime(v);
					isTouchEditVideoBar = false;
					scalePanel.setEnabled(true);
					if (v.getId() == R.id.ivEditVideoLeftBar) {
						if (ivEditVideoRightBar != null) {
							ivEditVideoRightBar.setEnabled(true);
						}
					} else {
						if (ivEditVideoLeftBar != null) {
							ivEditVideoLeftBar.setEnabled(true);
						}
					}
					// The order matters. First the dragged time is clamped to the real bounds,
					// then both bars are laid out again from their times (isReset false keeps the
					// current images), then the border is fitted between them.
					checkEditDateTimeRange(v);
					updateEditDateTimeRange(false);
					drawEditDateTimeRange();
				}
				break;
			}
			case MotionEvent.ACTION_MOVE:
				if (touchEditVideoBarId == v.getId()) {
					FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v
							.getLayoutParams();
					FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) scalePanel
							.getLayoutParams();
					int left = nCurX - _xDelta;
					// These limits keep the bar's centre inside the panel's horizontal span, from
					// the panel's left margin to the parent width minus the panel's right margin.
					int minLeftMargin = -v.getWidth() / 2 + layoutParams2.leftMargin;
					int maxLeftMargin = ((View) v.getParent()).getWidth()
							- v.getWidth() / 2 - layoutParams2.rightMargin;
					if (left < minLeftMargin) {
						left = minLeftMargin;
					} else if (left > maxLeftMargin) {
						left = maxLeftMargin;
					}
					layoutParams.leftMargin = left;
					layoutParams.topMargin = 0;
					layoutParams.rightMargin = 0;
					layoutParams.bottomMargin = 0;
					v.setLayoutParams(layoutParams);
					drawEditDateTimeRange();
					// The bar's centre, converted to panel coordinates, is mapped to a time; that
					// time becomes the bar's time in showEditDateTime.
					Calendar tmpCal = scalePanel
							.getTimeByPosition(left + v.getWidth() / 2
									- layoutParams2.leftMargin);
					showEditDateTime(tmpCal, v);
				}
				break;
			}

			return true;
		}
	};

	/**
	 * Empties both the panel's data and the accumulated callback ranges, so
	 * AddRecordDataByPBCallback starts a fresh list.
	 */
	public void clearTimeLineData() {
		if (scalePanel != null) {
			scalePanel.clearRacordData();
		}
		mRecordData = new ArrayList<PlaybackTVideoFile>();
	}

	public void setAllRacordData(HashMap<String, List<PlaybackTVideoFile>> recordData) {
		if (scalePanel != null) {
			scalePanel.setAllRacordData(recordData);
		}
	}

	public void setScrollToTime(Calendar current) {
		if (scalePanel != null) {
			if (current != null) {
				scalePanel.setCalendarTime(current.getTimeInMillis());
			}
		}
	}

	/**
	 * Returns false when no panel has been set.
	 */
	public boolean hasDataAtCurrentTime() {
		boolean hasData = false;
		if (scalePanel != null) {
			hasData = scalePanel.isCurrentTimeHasData();
		}
		return hasData;
	}

	/**
	 * The month is 1-based here and shifted to Calendar's 0-based month; milliseconds are zeroed
	 * so the panel gets a whole-second time.
	 */
	public void setCurrentSelectTime(int year, int month, int day, int hour,
			int minute, int second) {
		if (scalePanel != null) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month - 1, day, hour, minute, second);
			cal.set(Calendar.MILLISECOND, 0);
			scalePanel.setCalendarTime(cal.getTimeInMillis());
		}
	}

	/**
	 * Falls back to the device clock when no panel has been set.
	 */
	public String getCurrentSelectTimeStr() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		if (scalePanel != null) {
			return simpleDateFormat.format(scalePanel.getCalendar().getTime());
		} else {
			return simpleDateFormat.format(Calendar.getInstance().getTime());
		}
	}

	/**
	 * Returns the earlier bar time as start and the later one as end. For example, left 10:00:20
	 * and right 10:00:05 give diff -15000, which swaps them and yields 15 seconds. When the times
	 * are equal, neither branch runs, start and end stay as the new object leaves them, and
	 * seconds is 0.
	 */
	public PlaybackTVideoFile getEditTime() {

		PlaybackTVideoFile pbTime = new PlaybackTVideoFile();
		long diff = rightTimeCal.getTimeInMillis() - leftTimeCal.getTimeInMillis();
		if (diff > 0) {
			pbTime.startTime = leftTimeCal;
			pbTime.endTime = rightTimeCal;
		} else if (diff < 0) {
			pbTime.startTime = rightTimeCal;
			pbTime.endTime = leftTimeCal;
			diff *= -1;
		}
		pbTime.seconds = (int)(diff / 1000L);

		return pbTime;
	}

	public long getCurrentSelectTimeInMillis() {
		if (scalePanel != null) {
			return scalePanel.getCalendar().getTimeInMillis();
		} else {
			return Calendar.getInstance().getTimeInMillis();
		}
	}

	public Calendar getMCalendar() {
		return mCalendar;
	}

	/**
	 * The month is 1-based. The hour, minute and second keep the current clock values, since only
	 * the date fields are set.
	 */
	public boolean hasDayData(int year, int month, int day) {
		boolean isDate = false;
		if (scalePanel != null) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			isDate = scalePanel.isSetRecordDataByDate(cal.getTime());
		}
		return isDate;
	}

	/**
	 * Empty implementation of the listener method; subclasses may override it.
	 */
	@Override
	public void getDataByDate(int year, int month, int day) {
	}

	public void setTimeSelectorCallback(CaldroidSelectorCallback calCallback) {
		this.calCallback = calCallback;
	}

	/**
	 * Static default sent to the panel in setScalePanelView. setBoundary forwards its argument
	 * straight to the panel and does not change this field.
	 */
	private static boolean isBoundary = false;

	public void setBoundary(boolean isBoundary) {
		if (scalePanel != null) {
			scalePanel.setBoundary(isBoundary);
		}
	}

	/**
	 * Scans the 24x60 minute grid in time order and merges each run of true minutes into one
	 * range, from the first minute at :00.000 to the last minute at :59.999. For example, true at
	 * 10:05-10:07 and false at 10:08 gives 10:05:00.000 to 10:07:59.999.
	 */
	private void addRecordDataToPanel(int year, int month, int day,
			boolean[][] isRecordData) {

		List<PlaybackTVideoFile> videoTime = new ArrayList<PlaybackTVideoFile>();

		boolean startflag = false;
		boolean endflag = false;
		Calendar startCal = null;
		Calendar endCal = null;
		for (int i = 0; i < 24; i++) {
			for (int j = 0; j < 60; j++) {
				if (isRecordData[i][j]) { // 1
					if (!startflag) {
						startflag = true;
						startCal = Calendar.getInstance();
						startCal.set(year, month - 1, day);
						startCal.set(Calendar.HOUR_OF_DAY, i);
						startCal.set(Calendar.MINUTE, j);
						startCal.set(Calendar.SECOND, 0);
						startCal.set(Calendar.MILLISECOND, 0);
					}
				} else {

					if (startflag) {
						endflag = true;
						endCal = Calendar.getInstance();
						endCal.set(year, month - 1, day);
						// A run that breaks at minute 0 ended at minute 59 of the previous hour. i
						// is above 0 here because a run must have started earlier.
						if (j == 0) {
							endCal.set(Calendar.HOUR_OF_DAY, i - 1);
							endCal.set(Calendar.MINUTE, 59);
						} else {
							endCal.set(Calendar.HOUR_OF_DAY, i);
							endCal.set(Calendar.MINUTE, j - 1);
						}
						endCal.set(Calendar.SECOND, 59);
						endCal.set(Calendar.MILLISECOND, 999);
					}
				}

				// A closed run is emitted and both flags reset, so the next true minute starts a
				// new range.
				if (startflag && endflag) {
					startflag = false;
					endflag = false;
					PlaybackTVideoFile pbTime = new PlaybackTVideoFile();
					pbTime.startTime = startCal;
					pbTime.endTime = endCal;
					videoTime.add(pbTime);
				}
			}
		}

		// A run still open after 23:59 is closed at the end of the day.
		if (startflag && !endflag) {

			endCal = Calendar.getInstance();
			endCal.set(year, month - 1, day);
			endCal.set(Calendar.HOUR_OF_DAY, 23);
			endCal.set(Calendar.MINUTE, 59);
			endCal.set(Calendar.SECOND, 59);
			endCal.set(Calendar.MILLISECOND, 999);

			PlaybackTVideoFile pbTime = new PlaybackTVideoFile();

			pbTime.startTime = startCal;
			pbTime.endTime = endCal;
			videoTime.add(pbTime);
		}

		// The deprecated Date constructor takes years since 1900 and a 0-based month, hence the
		// offsets.
		scalePanel.setTimeData(new Date(year - 1900, month - 1, day), videoTime);

	}

	/**
	 * Expects 24 semicolon-separated hour fields. Each field contributes its first 15 characters,
	 * and each character covers four consecutive minutes.
	 */
	public void addRecordDataByString(int year, int month, int day, String timestr) {

		String[] sHour = timestr.split(";");
		boolean[][] isRecordData = new boolean[24][60];
		// With the wrong field count the error is logged, and the all-false grid is still sent, so
		// the day gets an empty range list.
		if (sHour.length != 24) {
			Log.e("PB", "sHour.length=" + sHour.length);
		} else {

			for (int i = 0; i < sHour.length; i++) {
				int index = 0;
				isRecordData[i] = new boolean[60];

				String info;
				// The character is read as a hex digit whose lowest bit marks the first of its
				// four minutes and whose highest bit marks the last. For example, "5" at index 2
				// marks minutes 8 and 10, and "0" clears all four.
				while (index < 15) {
					info = sHour[i].substring(index, index + 1);
					if (info.equals("1")) {
						isRecordData[i][index * 4] = true;
						isRecordData[i][index * 4 + 1] = false;
						isRecordData[i][index * 4 + 2] = false;
						isRecordData[i][index * 4 + 3] = false;
					} else if (info.equals("2")) {
						isRecordData[i][index * 4] = false;
						isRecordData[i][index * 4 + 1] = true;
						isRecordData[i][index * 4 + 2] = false;
						isRecordData[i][index * 4 + 3] = false;
					} else if (info.equals("3")) {
						isRecordData[i][index * 4] = true;
						isRecordData[i][index * 4 + 1] = true;
						isRecordData[i][index * 4 + 2] = false;
						isRecordData[i][index * 4 + 3] = false;
					} else if (info.equals("4")) {
						isRecordData[i][index * 4] = false;
						isRecordData[i][index * 4 + 1] = false;
						isRecordData[i][index * 4 + 2] = true;
						isRecordData[i][index * 4 + 3] = false;
					} else if (info.equals("5")) {
						isRecordData[i][index * 4] = true;
						isRecordData[i][index * 4 + 1] = false;
						isRecordData[i][index * 4 + 2] = true;
						isRecordData[i][index * 4 + 3] = false;
					} else if (info.equals("6")) {
						isRecordData[i][index * 4] = false;
						isRecordData[i][index * 4 + 1] = true;
						isRecordData[i][index * 4 + 2] = true;
						isRecordData[i][index * 4 + 3] = false;
					} else if (info.equals("7")) {
						isRecordData[i][index * 4] = true;
						isRecordData[i][index * 4 + 1] = true;
						isRecordData[i][index * 4 + 2] = true;
						isRecordData[i][index * 4 + 3] = false;
					} else if (info.equals("8")) {
						isRecordData[i][index * 4] = false;
						isRecordData[i][index * 4 + 1] = false;
						isRecordData[i][index * 4 + 2] = false;
						isRecordData[i][index * 4 + 3] = true;
					} else if (info.equals("9")) {
						isRecordData[i][index * 4] = true;
						isRecordData[i][index * 4 + 1] = false;
						isRecordData[i][index * 4 + 2] = false;
						isRecordData[i][index * 4 + 3] = true;
					} else if (info.equals("a")) {
						isRecordData[i][index * 4] = false;
						isRecordData[i][index * 4 + 1] = true;
						isRecordData[i][index * 4 + 2] = false;
						isRecordData[i][index * 4 + 3] = true;
					} else if (info.equals("b")) {
						isRecordData[i][index * 4] = true;
						isRecordData[i][index * 4 + 1] = true;
						isRecordData[i][index * 4 + 2] = false;
						isRecordData[i][index * 4 + 3] = true;
					} else if (info.equals("c")) {
						isRecordData[i][index * 4] = false;
						isRecordData[i][index * 4 + 1] = false;
						isRecordData[i][index * 4 + 2] = true;
						isRecordData[i][index * 4 + 3] = true;
					} else if (info.equals("d")) {
						isRecordData[i][index * 4] = true;
						isRecordData[i][index * 4 + 1] = false;
						isRecordData[i][index * 4 + 2] = true;
						isRecordData[i][index * 4 + 3] = true;
					} else if (info.equals("e")) {
						isRecordData[i][index * 4] = false;
						isRecordData[i][index * 4 + 1] = true;
						isRecordData[i][index * 4 + 2] = true;
						isRecordData[i][index * 4 + 3] = true;
					} else if (info.equals("f")) {
						isRecordData[i][index * 4] = true;
						isRecordData[i][index * 4 + 1] = true;
						isRecordData[i][index * 4 + 2] = true;
						isRecordData[i][index * 4 + 3] = true;
					} else if (info.equals("0")) {
						isRecordData[i][index * 4] = false;
						isRecordData[i][index * 4 + 1] = false;
						isRecordData[i][index * 4 + 2] = false;
						isRecordData[i][index * 4 + 3] = false;
					} else {
						Log.e("PB", "s" + index * 4 + "=" + info);
					}

					index++;
				}

			}
		}
		addRecordDataToPanel(year, month, day, isRecordData);

	}

	/**
	 * Appends one range and resends the whole accumulated list under the date of this range's
	 * start. Calendar.MONTH is already 0-based, so there is no -1 here, unlike
	 * addRecordDataToPanel.
	 */
	public void AddRecordDataByPBCallback(int startSationData, int endStationData) {

		PlaybackTVideoFile pbTime = new PlaybackTVideoFile();
		pbTime.startTime = PelmetraLib.getCalendarFrom1970Secs(startSationData);
		pbTime.endTime = PelmetraLib.getCalendarFrom1970Secs(endStationData);
		mRecordData.add(pbTime);

		int year = pbTime.startTime.get(Calendar.YEAR);
		int month = pbTime.startTime.get(Calendar.MONTH);
		int day = pbTime.startTime.get(Calendar.DAY_OF_MONTH);
		scalePanel.setTimeData(new Date(year - 1900, month, day), mRecordData);

	}

	/**
	 * Checks if two dates are on the same day.
	 * 
	 * @param date1 the first date, not altered, not null
	 * @param date2 the second date, not altered, not null
	 * @return true if they represent the same day
	 * @throws IllegalArgumentException if either date is null
	 */
	public static boolean isSameDay(Date date1, Date date2) {
		if (date1 == null || date2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return isSameDay(cal1, cal2);
	}

	/**
	 * Checks if two calendars represent the same day ignoring time.
	 * 
	 * @param cal1 the first calendar, not altered, not null
	 * @param cal2 the second calendar, not altered, not null
	 * @return true if they represent the same day
	 * @throws IllegalArgumentException if either calendar is null
	 */
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		// Era, year and day-of-year together identify a calendar day; the fields are read in each
		// calendar's own time zone.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
				cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
					.get(Calendar.DAY_OF_YEAR) == cal2
					.get(Calendar.DAY_OF_YEAR));
	}

	/**
	 * Checks if a date is today.
	 * 
	 * @param date the date, not altered, not null.
	 * @return true if the date is today.
	 * @throws IllegalArgumentException if the date is null.
	 */
	public static boolean isToday(Date date) {
		return isSameDay(date, Calendar.getInstance().getTime());
	}

	/**
	 * Called while the panel scrolls. It is ignored until both real bounds are set; otherwise it
	 * moves the thumbnail strip to the new time and shows it.
	 */
	@Override
	public void onValueChange(Calendar calendar) {
		if (realStartTime == 0L || realEndTime == 0L) {
			return;
		}

		if (calCallback != null) {
			calCallback.selectTimeChange(calendar);
		}

		setFancyCoverFlowTime(calendar.getTimeInMillis(), isEditVideo);
		fancyCoverFlow.setVisibility(View.VISIBLE);
	}

	/**
	 * Called when scrolling stops. A time outside the real bounds is pulled back to the nearer
	 * bound and the panel is scrolled there. For example, with a real start of 12:00:00, a stop at
	 * 11:59:40 becomes 12:00:00.
	 */
	@Override
	public void onValueChangeEnd(Calendar calendar) {
		if (realStartTime == 0L || realEndTime == 0L) {
			return;
		}

		long realStartMilliTime = PelmetraLib.getTimeInMillisReal(realStartTime);
		long realEndMilliTime = PelmetraLib.getTimeInMillisReal(realEndTime);
		long currentTimeInMillis = getCurrentSelectTimeInMillis();
		if (currentTimeInMillis < realStartMilliTime) {
			calendar.setTimeInMillis(realStartMilliTime);
			setScrollToTime(calendar);
			// The panel has moved, so the edit bars are laid out again from their stored times.
			updateDateTimeRange();
		} else if (currentTimeInMillis > realEndMilliTime) {
			calendar.setTimeInMillis(realEndMilliTime);
			setScrollToTime(calendar);
			updateDateTimeRange();
		}

		// The final time is copied into mCalendar, which getMCalendar returns, before the host is
		// told.
		mCalendar.setTime(calendar.getTime());
		if (calCallback != null) {
			calCallback.selectTimeEnd(calendar);
		}
		fancyCoverFlow.setVisibility(View.INVISIBLE);
	}

	/**
	 * While editing, the bars are laid out again from their times with isReset true, so a bar
	 * whose time is off-screen switches to its head or tail image.
	 */
	@Override
	public void updateDateTimeRange() {
		if (isEditVideo) {
			updateEditDateTimeRange(true);
			drawEditDateTimeRange();
		}
	}

	/**
	 * The dp fields are converted to pixels here, before setScalePanelView uses them. For example,
	 * density 2 gives 60x100 px bars and a -70 px thumbnail spacing.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mCalendar = Calendar.getInstance();

		mDensity = getResources().getDisplayMetrics().density;
		editBarWidth = (int) (editBarWidth * mDensity);
		editBarHeight = (int) (editBarHeight * mDensity);
		// The top margin is 6 dp or 1 dp depending on EagleEyes.IsOemUoi.
		editTopMargin = (EagleEyes.IsOemUoi) ? (int) (6 * mDensity) : (int) (1 * mDensity);
		fancyCoverImageWidth *= mDensity;
		fancyCoverImageHeight *= mDensity;
		fancyCoverImageSpacing *= mDensity;

		// The shared thumbnail path store is emptied for each new activity instance.
		VideoThumbData.clearVideoThumbData();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Must run after the content view holds views with ids tvDateTime and fancyCoverFlow, and
	 * before any scroll event, because the value-change methods use fancyCoverFlow without a null
	 * check.
	 */
	public void setScalePanelView(FrameLayout layout,
			PlaybackScalePanel scalePanel, View.OnTouchListener touchListener) {

		this.scalePanelContainer = layout;
		this.scalePanel = scalePanel;
		scalePanel.setValueChangeListener(this);
		scalePanel.setBackgroundColor(Color.parseColor("#00000000"));
		TextView tvDateTime = (TextView) findViewById(R.id.tvDateTime);
		scalePanel.setDateTimeTextView(tvDateTime, 16, 500);
		scalePanel.setBoundary(isBoundary);
		scalePanel.updateTimeUnit(120);
		if (touchListener != null) {
			scalePanel.setOnTouchListener(touchListener);
		}

		// Let the edit bars draw outside the container and its ancestors
		scalePanelContainer.bringToFront();
		scalePanelContainer.setClipChildren(false);
		scalePanelContainer.setClipToPadding(false);
		if (scalePanelContainer.getParent() instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) scalePanelContainer.getParent();
			vg.bringToFront();
			vg.setClipChildren(false);
			vg.setClipToPadding(false);
			// Clipping is turned off all the way up to the root, so bars pinned half outside the
			// panel are not cut off.
			while (vg.getParent() instanceof ViewGroup) {
				vg = (ViewGroup) vg.getParent();
				vg.bringToFront();
				vg.setClipChildren(false);
				vg.setClipToPadding(false);
			}
		}

		// The bars are created before the strip, and the strip is centred on the panel's current
		// time in whole seconds.
		setEditVideoBar();
		setFancyCoverFlow((int) (scalePanel.getCalendar().getTimeInMillis() / 1000));

	}

	/**
	 * The null checks let this run more than once without adding duplicate views. The views start
	 * GONE until showEditVideoBar.
	 */
	protected void setEditVideoBar() {

		if (ivEditVideoBorder == null) {
			ivEditVideoBorder = new BorderView(this);
			ivEditVideoBorder.setId(R.id.ivEditVideoFrame);
			ivEditVideoBorder.setSrokewidth((int) (2 * mDensity));
			ivEditVideoBorder.setVisibility(View.GONE);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, editBarHeight);
			// The border is inset by half a bar width on each side, so its edges line up with the
			// bar centres.
			params.setMargins(editBarWidth / 2, 0, editBarWidth / 2, 0);
			params.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoBorder, params);
		}

		if (ivEditVideoLeftBar == null) {
			ivEditVideoLeftBar = new ImageView(this);
			ivEditVideoLeftBar.setScaleType(ImageView.ScaleType.FIT_XY);
			ivEditVideoLeftBar.setId(R.id.ivEditVideoLeftBar);
			ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
			ivEditVideoLeftBar.setVisibility(View.GONE);
			ivEditVideoLeftBar.setOnTouchListener(touchEditVideoBar);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(editBarWidth, editBarHeight);
			params.setMargins(0, 0, 0, 0);
			params.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoLeftBar, params);
		}

		if (ivEditVideoRightBar == null) {
			ivEditVideoRightBar = new ImageView(this);
			ivEditVideoRightBar.setScaleType(ImageView.ScaleType.FIT_XY);
			ivEditVideoRightBar.setId(R.id.ivEditVideoRightBar);
			ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
			ivEditVideoRightBar.setVisibility(View.GONE);
			ivEditVideoRightBar.setOnTouchListener(touchEditVideoBar);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(editBarWidth, editBarHeight);
			// This initial margin is replaced by updateEditDateTimeRange whenever the bars are
			// shown.
			params.setMargins(scalePanelContainer.getWidth() - editBarWidth, 0, 0, 0);
			params.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoRightBar, params);
		}

		if (leftTimeCal == null) {
			leftTimeCal = Calendar.getInstance();
		}
		if (rightTimeCal == null) {
			rightTimeCal = Calendar.getInstance();
		}
	}

	/**
	 * Mutates the existing calendars rather than replacing them.
	 */
	private void setEditTimeRange(long startTimeInMillis, long endTimeInMillis) {
		leftTimeCal.setTimeInMillis(startTimeInMillis);
		rightTimeCal.setTimeInMillis(endTimeInMillis);
	}

	/**
	 * Entering edit mode sets a range of 15 seconds each side of the current time, clipped to the
	 * real bounds. For example, at 12:00:10 with a real start of 12:00:00, the range is 12:00:00
	 * to 12:00:25.
	 */
	protected void toggleEditVideoBar() {
		isEditVideo = !isEditVideo;
		if (isEditVideo) {
			long realStartMilliTime = PelmetraLib.getTimeInMillisReal(realStartTime);
			long realEndMilliTime = PelmetraLib.getTimeInMillisReal(realEndTime);
			long currentTimeInMillis = getCurrentSelectTimeInMillis();
			setEditTimeRange(
					Math.max(realStartMilliTime, currentTimeInMillis - DOWNLOAD_DEFAULT_TIME_RANGE),
					Math.min(realEndMilliTime, currentTimeInMillis + DOWNLOAD_DEFAULT_TIME_RANGE));
			showEditVideoBar();
		} else {
			hideEditVideoBar();
		}
	}

	protected void showEditVideoBar() {
		// Brought to front so the bars and border sit above the panel inside the container.
		ivEditVideoBorder.bringToFront();
		ivEditVideoLeftBar.bringToFront();
		ivEditVideoRightBar.bringToFront();
		ivEditVideoBorder.setVisibility(View.VISIBLE);
		ivEditVideoLeftBar.setVisibility(View.VISIBLE);
		ivEditVideoRightBar.setVisibility(View.VISIBLE);
		updateEditDateTimeRange(true);
		drawEditDateTimeRange();
	}

	protected void hideEditVideoBar() {
		ivEditVideoBorder.setVisibility(View.GONE);
		ivEditVideoLeftBar.setVisibility(View.GONE);
		ivEditVideoRightBar.setVisibility(View.GONE);
	}

	/**
	 * Clamps only the bar that was dragged; the other bar's time is left as it is.
	 */
	private void checkEditDateTimeRange(View v) {
		long left = leftTimeCal.getTimeInMillis();
		long right = rightTimeCal.getTimeInMillis();
		long realStartMilliTime = PelmetraLib.getTimeInMillisReal(realStartTime);
		long realEndMilliTime = PelmetraLib.getTimeInMillisReal(realEndTime);
		if (v.getId() == R.id.ivEditVideoLeftBar) {
			if (left < realStartMilliTime) {
				leftTimeCal.setTimeInMillis(realStartMilliTime);
			} else if (left > realEndMilliTime) {
				leftTimeCal.setTimeInMillis(realEndMilliTime);
			}
		} else {
			if (right > realEndMilliTime) {
				rightTimeCal.setTimeInMillis(realEndMilliTime);
			} else if (right < realStartMilliTime) {
				rightTimeCal.setTimeInMillis(realStartMilliTime);
			}
		}
	}

	/**
	 * Converts each bar time to a leftMargin as the panel position, minus half a bar, plus the
	 * panel's left margin. Times outside the visible span are pinned to the edge. With isReset,
	 * the image then shows head, tail or normal according to which edge was hit.
	 */
	private void updateEditDateTimeRange(boolean isReset) {

		if (calCallback != null) {
			calCallback.showEditVideoRange(leftTimeCal, rightTimeCal, null);
		}

		FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) scalePanel.getLayoutParams();
		// Both margins are measured from the panel's left margin, because the bars live in the
		// container and not in the panel.
		int leftMargin = (int) scalePanel.getPositionByTime(leftTimeCal)
				- (editBarWidth / 2) + layoutParams2.leftMargin;
		int rightMargin = (int) scalePanel.getPositionByTime(rightTimeCal)
				- (editBarWidth / 2) + layoutParams2.leftMargin;
		FrameLayout.LayoutParams startBarLayoutParams = (FrameLayout.LayoutParams) ivEditVideoLeftBar.getLayoutParams();
		FrameLayout.LayoutParams endBarLayoutParams = (FrameLayout.LayoutParams) ivEditVideoRightBar.getLayoutParams();

		int minLeftMargin = -editBarWidth / 2 + layoutParams2.leftMargin;
		int maxLeftMargin = scalePanelContainer.getWidth() - editBarWidth / 2
				- layoutParams2.rightMargin;

		if (leftMargin < minLeftMargin) {
			if (isReset) {
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_head);
			}
			leftMargin = minLeftMargin;
		} else if (leftMargin > maxLeftMargin) {
			if (isReset) {
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_tail);
			}
			leftMargin = maxLeftMargin;
		} else {
			if (isReset) {
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
			}
		}

		if (rightMargin < minLeftMargin) {
			if (isReset) {
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_head);
			}
			rightMargin = minLeftMargin;
		} else if (rightMargin > maxLeftMargin) {
			if (isReset) {
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_tail);
			}
			rightMargin = maxLeftMargin;
		} else {
			if (isReset) {
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
			}
		}

		startBarLayoutParams.leftMargin = leftMargin;
		startBarLayoutParams.topMargin = editTopMargin;
		startBarLayoutParams.rightMargin = 0;
		startBarLayoutParams.bottomMargin = 0;
		ivEditVideoLeftBar.setLayoutParams(startBarLayoutParams);

		endBarLayoutParams.leftMargin = rightMargin;
		endBarLayoutParams.topMargin = editTopMargin;
		endBarLayoutParams.rightMargin = 0;
		endBarLayoutParams.bottomMargin = 0;
		ivEditVideoRightBar.setLayoutParams(endBarLayoutParams);
	}

	/**
	 * Stretches the border between the two bar centres, whichever bar is on the left. For example,
	 * with a parent 1000 px wide, bar margins 100 and 600 and a 60 px bar, the border gets left
	 * 130 and right 370.
	 */
	private void drawEditDateTimeRange() {
		Log.i("KKK", "drawEditDateTimeRange()");

		FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) ivEditVideoBorder.getLayoutParams();
		FrameLayout.LayoutParams startBarLayoutParams = (FrameLayout.LayoutParams) ivEditVideoLeftBar.getLayoutParams();
		FrameLayout.LayoutParams endBarLayoutParams = (FrameLayout.LayoutParams) ivEditVideoRightBar.getLayoutParams();

		int leftMargin = 0;
		int rightMargin = 0;
		if (startBarLayoutParams.leftMargin < endBarLayoutParams.leftMargin) {
			leftMargin = startBarLayoutParams.leftMargin + editBarWidth / 2;
			rightMargin = ((View) ivEditVideoRightBar.getParent()).getWidth()
					- endBarLayoutParams.leftMargin - editBarWidth / 2;
		} else {
			leftMargin = endBarLayoutParams.leftMargin + editBarWidth / 2;
			rightMargin = ((View) ivEditVideoRightBar.getParent()).getWidth()
					- startBarLayoutParams.leftMargin - editBarWidth / 2;
		}
		frameLayoutParams.leftMargin = leftMargin;
		frameLayoutParams.topMargin = editTopMargin;
		frameLayoutParams.rightMargin = rightMargin;
		frameLayoutParams.bottomMargin = 0;
		ivEditVideoBorder.setLayoutParams(frameLayoutParams);
	}

	/**
	 * The tooltip is kept in the bar's tag; it is removed and the tag cleared so the next drag
	 * creates a fresh one.
	 */
	private void hideEditDateTime(View v) {
		if (v != null && v.getTag() != null) {
			((ToolTipView) v.getTag()).remove();
			v.setTag(null);
		}

		if (calCallback != null) {
			calCallback.showEditVideoRangeEnd();
		}
		fancyCoverFlow.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resets the bar image, stores the dragged time as that bar's time, and shows it in a tooltip
	 * and on the strip.
	 */
	private void showEditDateTime(Calendar calendar, View v) {
		if (v instanceof ImageView) {
			((ImageView) v).setImageResource(R.drawable.pb_edit_normal);
		}

		if (v.getId() == R.id.ivEditVideoLeftBar) {
			leftTimeCal = calendar;

		} else {
			rightTimeCal = calendar;
		}

		showToolTipView(v, Gravity.TOP, date2timeStr(calendar.getTime()),
				Color.parseColor("#82c849"), Color.parseColor("#ffffff"));

		if (calCallback != null) {
			calCallback.showEditVideoRange(leftTimeCal, rightTimeCal, calendar);
		}

		setFancyCoverFlowTime(calendar.getTimeInMillis(), isEditVideo);
		fancyCoverFlow.setVisibility(View.VISIBLE);
	}

	public String date2timeStr(Date date) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return formatter.format(date);
	}

	private void showToolTipView(View anchorView, int gravity,
			CharSequence text, int textColor, int backgroundColor) {
		showToolTipView(anchorView, gravity, text, textColor, backgroundColor, 0);
	}

	private void showToolTipView(View anchorView, int gravity,
			CharSequence text, int textColor, int backgroundColor, long showDelay) {
		showToolTipView(anchorView, null, gravity, text, textColor, backgroundColor, showDelay);
	}

	/**
	 * The tooltip view lives in the anchor's tag. An existing one just gets new text through
	 * changeToolTip, so repeated moves do not stack tooltips; otherwise a new view is built, shown
	 * and stored in the tag.
	 */
	private void showToolTipView(View anchorView, ViewGroup parentView,
			int gravity, CharSequence text, int textColor,
			int backgroundColor, long showDelay) {

		if (anchorView.getTag() != null) {
			ToolTip toolTip = createToolTip(text, textColor, backgroundColor);
			((ToolTipView) anchorView.getTag()).changeToolTip(toolTip);
		} else {
			ToolTip toolTip = createToolTip(text, textColor, backgroundColor);
			ToolTipView toolTipView = createToolTipView(toolTip, anchorView, parentView, gravity);
			if (showDelay > 0) {
				toolTipView.showDelayed(showDelay);
			} else {
				toolTipView.show();
			}
			anchorView.setTag(toolTipView);
		}

	}

	/**
	 * The text size is 18 dp converted to pixels.
	 */
	private ToolTip createToolTip(CharSequence text, int textColor, int backgroundColor) {
		return new ToolTip.Builder()
				.withText(text)
				.withTextColor(textColor)
				.withTextSize(18 * mDensity) // dp to px
				.withBackgroundColor(backgroundColor)
				.withPadding(12, 12, 12, 12)
				.withCornerRadius(10)
				.build();
	}

	private ToolTipView createToolTipView(ToolTip toolTip, View anchorView,
			ViewGroup parentView, int gravity) {
		return new ToolTipView.Builder(mContext)
				.withAnchor(anchorView)
				.withParent(parentView)
				.withToolTip(toolTip)
				.withGravity(gravity)
				.withDensity(mDensity)
				.build();
	}

	/*
	 * Sets up the thumbnail strip centered on the given time (in seconds).
	 */
	private void setFancyCoverFlow(int centerSeconds) {
		// Builds a new adapter on each call. The middle item stands for centerSeconds, and each
		// item away from it is one second.
		snapShotAdapter = new VideoThumbAdapter(this);
		snapShotAdapter.setImageWidth(fancyCoverImageWidth);
		snapShotAdapter.setImageHeight(fancyCoverImageHeight);
		snapShotAdapter.setCenterTimeSec(centerSeconds);
		fancyCoverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
		fancyCoverFlow.setAdapter(snapShotAdapter);
		fancyCoverFlow.setUnselectedAlpha(1.0f);
		fancyCoverFlow.setUnselectedSaturation(1.0f);
		fancyCoverFlow.setUnselectedScale(0.75f);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(1.0f);
		fancyCoverFlow.setSpacing(fancyCoverImageSpacing);
		// Touch is disabled and the strip starts invisible; it moves only through
		// setFancyCoverFlowTime and is shown during scrolls and drags.
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
		fancyCoverFlow.setSelection(snapShotAdapter.getCount() / 2);
		fancyCoverFlow.disableTouch();
		fancyCoverFlow.setVisibility(View.INVISIBLE);
	}

	/**
	 * set FancyCoverFlow Time
	 * @param timeInMillis milliseconds.
	 * @param isEditMode
	 * 		whether the left and right edit bars are active
	 */
	private void setFancyCoverFlowTime(long timeInMillis, boolean isEditMode) {
		// Picks the item for the whole second relative to the centre, then scrolls within it by
		// the fraction. Below 500 ms, the previous item is used with ms plus 1000, so the fraction
		// runs from 500 to 1499 ms.
		int centerTimeSeconds = snapShotAdapter.getCenterTimeSec();
		int newTimeSeconds = (int) (timeInMillis / 1000);
		int milliseconds = (int) (timeInMillis % 1000);
		int selectIndex = (snapShotAdapter.getCount() / 2) + (newTimeSeconds - centerTimeSeconds);
		if (milliseconds < 500) {
			selectIndex -= 1;
			milliseconds += 1000;
		}

		snapShotAdapter.setEditMode(isEditMode);
		// In edit mode, the adapter gets the ordered edit range in seconds.
		if (isEditMode) {
			Calendar minCal = leftTimeCal.getTimeInMillis() < rightTimeCal.getTimeInMillis() ? leftTimeCal : rightTimeCal;
			Calendar maxCal = leftTimeCal.getTimeInMillis() > rightTimeCal.getTimeInMillis() ? leftTimeCal : rightTimeCal;
			snapShotAdapter.setEditStartTimeSec((int) (minCal.getTimeInMillis() / 1000));
			snapShotAdapter.setEditEndTimeSec((int) (maxCal.getTimeInMillis() / 1000));
		}

		if (fancyCoverSelectIndex != selectIndex) {
			fancyCoverFlow.setSelection(selectIndex);
			fancyCoverSelectIndex = selectIndex;
		}

		// With a 125 px step (160 plus -35 at density 1), a time 3.2 s after the centre selects
		// middle+2 with 1200 ms, giving an offset of 150 px.
		int newFancyCoverOffsetPos = (milliseconds * (fancyCoverImageWidth + fancyCoverImageSpacing)) / 1000;
		fancyCoverFlow.onScroll(null, null,
				(-fancyCoverOffsetPos) + newFancyCoverOffsetPos, 0);
		fancyCoverOffsetPos = newFancyCoverOffsetPos;
	}

	/**
	 * Stores the thumbnail file path for the given index.
	 * @param index
	 * @param path
	 */
	public void SetFancyCoverFlowItem(int index, String path) {
		// Stores the thumbnail path under its index in the shared VideoThumbData store, which
		// onCreate empties.
		VideoThumbData.putVideoThumbPath(index, path);
	}

}
