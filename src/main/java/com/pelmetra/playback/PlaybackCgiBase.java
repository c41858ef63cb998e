/*
 * Hosts a playback timeline (a PlaybackScalePanel) and a clip-selection overlay for an Activity
 * that shows recorded video by date and time. A subclass first calls setScalePanelView, and
 * setTimeUnit for the unit button, after its layout exists. It then feeds per-day recording maps
 * in through addRecordDataByString, which turns a hex string into a minute grid and then into
 * start/end segments for the panel. Panel scroll events come back through onValueChange and
 * onValueChangeEnd and are passed on to the CaldroidSelectorCallback with 1-based months.
 * toggleEditVideoBar shows two draggable bars and a border between them; leftTimeCal and
 * rightTimeCal hold the chosen range, which getEditTime returns in order.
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
import com.pelmetra.widget.ToolTip;
import com.pelmetra.widget.ToolTipView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import push.lite.pelmetra.com.R;

public class PlaybackCgiBase extends Activity implements PlaybackScalePanel.OnValueChangeListener {
	/**
	 * Callbacks the host registers through setTimeSelectorCallback; months in these calls are
	 * 1-based, converted from Calendar's 0-based MONTH.
	 */
	public interface CaldroidSelectorCallback {
		/**
		 * @param year
		 * @param month
		 * every slide change listener of scale panel, notify Activity to change the date time
		 */
		void selectTimeChange(int year, int month, int day, int hour, int min, int sec);
		
		/**
		 * @param year
		 * @param month
		 * scale panel finish scroll, notify Activity to change the date time
		 */
		void sendCurrentSelectTime(int year, int month, int day, int hour, int min, int sec);
		
		void getDataByMonth(int year, int month);

		/**
		 * @param year
		 * @param month
		 * @param day
		 */
		void getDataByDate(int year, int month, int day);
		
		void disableScalePanel(boolean isDisable);
	};
	
	/**
	 * Applied to the panel once, in setScalePanelView; setBoundary later changes only the panel,
	 * not this field.
	 */
	private static boolean isBoundary = false;
	private static long DOWNLOAD_DEFAULT_TIME_RANGE = 15 * 1000; // ms, before and after the current time
	
	/**
	 * Set to this Activity in onCreate and used as the context for tooltip views.
	 */
	private Context mContext;
	private FrameLayout scalePanelContainer;
	public PlaybackScalePanel scalePanel;
	private ImageView ivTimeUnit;
	private ImageView ivEditVideoLeftBar, ivEditVideoRightBar;
	private BorderView ivEditVideoBorder;
	/**
	 * Screen density from onCreate, used to turn the dp sizes below into pixels and to scale
	 * tooltip text.
	 */
	private float mDensity;
	
	/**
	 * These three start as dp values but onCreate overwrites them with pixel values, so any code
	 * run after onCreate sees pixels.
	 */
	private int editBarWidth = 30; // dp
	private int editBarHeight = 50; // dp
	private int editTopMargin = 3; // dp
	/**
	 * True from ACTION_DOWN to ACTION_UP on one edit bar; touchEditVideoBarId records which bar,
	 * so the other bar is ignored until release.
	 */
	private boolean isTouchEditVideoBar = false;
	private int touchEditVideoBarId;
	protected boolean isEditVideo = false;
	/**
	 * Ends of the clip range being edited; either one may be the earlier time, because the bars
	 * are allowed to cross.
	 */
	private Calendar leftTimeCal, rightTimeCal;
	/**
	 * Largest allowed gap between the two edit times, 3 minutes, enforced by
	 * checkEditDateTimeRange when a bar is released.
	 */
	public long maxTimeRangeMillisSec = 3 * 60 * 1000; // ms
	
	
	private CaldroidSelectorCallback calCallback;
	/**
	 * Last time at which scrolling finished, updated in onValueChangeEnd.
	 */
	private Calendar mCalendar;
	
	public void clearEventData(){
		
	}
	
	public void clearTimeLineData() {
		if (scalePanel != null) {
			scalePanel.clearRacordData();
		}
	}
	
	public void setAllRacordData(HashMap<String, List<PlaybackTVideoFile>> timeMap){
		if (scalePanel != null) {
			scalePanel.setAllRacordData(timeMap);
		}
	}
	
	/**
	 * A null calendar or a missing panel makes this a no-op.
	 */
	public void setScrollToTime(Calendar calendar) {
		if (scalePanel != null && calendar != null) {
			scalePanel.setCalendarTime(calendar.getTimeInMillis());
		}
	}

	/**
	 * Returns false when no panel is attached.
	 */
	public boolean hasDataAtCurrentTime() {
		if (scalePanel != null) {
			return scalePanel.isCurrentTimeHasData();
		}
		return false;
	}
	
	public boolean isLoadRecordData()
	{
		boolean bFlag = false;
		if (scalePanel != null) {
			bFlag = scalePanel.isLoadRecordData();
		}
		return bFlag;
	}

	/**
	 * month is 1-based here and shifted to Calendar's 0-based value; milliseconds are zeroed so
	 * the same inputs always give the same instant.
	 */
	public void setCurrentSelectTime(int year, int month, int day, int hour, int min, int sec){
		if (scalePanel != null) {
			Calendar currentCal = Calendar.getInstance();
			currentCal.set(year, month - 1, day, hour, min, sec);
			currentCal.set(Calendar.MILLISECOND, 0);
			scalePanel.setCalendarTime(currentCal.getTimeInMillis());
		}
	}

	/**
	 * Uses the panel's time, or the current clock when no panel is attached, formatted with a
	 * 24-hour clock.
	 */
	public String getCurrentSelectTimeStr(){
		SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		if (scalePanel != null) {
			return formater.format(scalePanel.getCalendar().getTime());			
		}
		else {
			return formater.format(Calendar.getInstance().getTime());
		}
	}
	
	/**
	 * Orders the two edit times so startTime is earlier, whichever bar is on the left. Example:
	 * left 12:00:15, right 11:59:45 gives diff -30000, so start is right, end is left and seconds
	 * is 30. If both are equal, neither time is assigned and seconds is 0.
	 */
	public PlaybackTVideoFile getEditTime(){
		long diff = rightTimeCal.getTimeInMillis() - leftTimeCal.getTimeInMillis(); //ms
		PlaybackTVideoFile videoFile = new PlaybackTVideoFile();

		if (diff > 0) { // future tense 
			videoFile.startTime = leftTimeCal;
			videoFile.endTime = rightTimeCal;
		}
		else if (diff < 0) { // past tense
			videoFile.startTime = rightTimeCal;
			videoFile.endTime = leftTimeCal;
			diff *= -1;
		}
		// Whole seconds are kept; a remainder under 1000 ms is dropped.
		videoFile.seconds = (int) (diff / 1000);
		return videoFile;
	}
	
	/**
	 * Falls back to the current clock when no panel is attached, like getCurrentSelectTimeStr.
	 */
	public long getCurrentSelectTimeInMillis(){
		if (scalePanel != null) {
			return scalePanel.getCalendar().getTimeInMillis();			
		}
		else {
			return Calendar.getInstance().getTimeInMillis();
		}
	}
	
	public Calendar getMCalendar() {
		return mCalendar;
	}

	/**
	 * check if there is any recorded on this day
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public boolean hasDayData(int year, int month, int day){
		boolean ret = false;
		if (scalePanel != null) {
			// Only year, month and day are set, so the time of day stays the current one; month
			// arrives 1-based.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			
			ret = scalePanel.isSetRecordDataByDate(cal.getTime());
		}
		return ret;
	}
	
	public void setTimeSelectorCallback(CaldroidSelectorCallback callback) {
		calCallback = callback;
	}

	public void setBoundary(boolean isBoundary){
		if (scalePanel != null) {
			scalePanel.setBoundary(isBoundary);
		}
	}

	/**
	 * parses the record map of a day: 24 hours separated by ';',
	 * each hour 15 hex digits, one digit for every 4 minutes
	 * @param year
	 * @param month
	 * @param day
	 * @param cmdStr
	 */
	public void addRecordDataByString(int year, int month, int day, String cmdStr) {
		// Each of the 24 ';'-separated parts must hold at least 15 characters, one per 4-minute
		// block; a character's lowest bit marks the first minute of its block. Example: '3' in
		// position 2 of hour 10 marks 10:08 and 10:09. If the split does not give 24 parts, the
		// error is logged and the grid stays all false, so an empty list goes to the panel for
		// that day.
		String sHour[] = cmdStr.split(";");
		boolean[][] timeBool = new boolean[24][60]; // 24 hour, 60 minutes each
		int length1 = sHour.length;
		if (length1 != 24) {
			Log.e("PB", "sHour.length=" + length1);
		}
		else {
			for (int i=0; i<length1; i++) {
				// Replaces the row made by the array allocation above; the result is the same
				// all-false 60-minute row.
				timeBool[i] = new boolean[60];
				int length2 = 15;
				for (int j=0; j<length2; j++) {
					// index is the first of the four minutes this character covers, so j = 14
					// fills minutes 56 to 59.
					int index = j*4;
					String c = sHour[i].substring(j, j+1);
					if (c.equals("1")) {
						timeBool[i][index] = true;
						timeBool[i][index+1] = false;
						timeBool[i][index+2] = false;
						timeBool[i][index+3] = false;
					}
					else if (c.equals("2")) {
						timeBool[i][index] = false;
						timeBool[i][index+1] = true;
						timeBool[i][index+2] = false;
						timeBool[i][index+3] = false;
					}
					else if (c.equals("3")) {
						timeBool[i][index] = true;
						timeBool[i][index+1] = true;
						timeBool[i][index+2] = false;
						timeBool[i][index+3] = false;
					}
					else if (c.equals("4")) {
						timeBool[i][index] = false;
						timeBool[i][index+1] = false;
						timeBool[i][index+2] = true;
						timeBool[i][index+3] = false;
					}
					else if (c.equals("5")) {
						timeBool[i][index] = true;
						timeBool[i][index+1] = false;
						timeBool[i][index+2] = true;
						timeBool[i][index+3] = false;
					}
					else if (c.equals("6")) {
						timeBool[i][index] = false;
						timeBool[i][index+1] = true;
						timeBool[i][index+2] = true;
						timeBool[i][index+3] = false;
					}
					else if (c.equals("7")) {
						timeBool[i][index] = true;
						timeBool[i][index+1] = true;
						timeBool[i][index+2] = true;
						timeBool[i][index+3] = false;
					}
					else if (c.equals("8")) {
						timeBool[i][index] = false;
						timeBool[i][index+1] = false;
						timeBool[i][index+2] = false;
						timeBool[i][index+3] = true;
					}
					else if (c.equals("9")) {
						timeBool[i][index] = true;
						timeBool[i][index+1] = false;
						timeBool[i][index+2] = false;
						timeBool[i][index+3] = true;
					}
					else if (c.equals("a")) {
						timeBool[i][index] = false;
						timeBool[i][index+1] = true;
						timeBool[i][index+2] = false;
						timeBool[i][index+3] = true;
					}
					else if (c.equals("b")) {
						timeBool[i][index] = true;
						timeBool[i][index+1] = true;
						timeBool[i][index+2] = false;
						timeBool[i][index+3] = true;
					}
					else if (c.equals("c")) {
						timeBool[i][index] = false;
						timeBool[i][index+1] = false;
						timeBool[i][index+2] = true;
						timeBool[i][index+3] = true;
					}
					else if (c.equals("d")) {
						timeBool[i][index] = true;
						timeBool[i][index+1] = false;
						timeBool[i][index+2] = true;
						timeBool[i][index+3] = true;
					}
					else if (c.equals("e")) {
						timeBool[i][index] = false;
						timeBool[i][index+1] = true;
						timeBool[i][index+2] = true;
						timeBool[i][index+3] = true;
					}
					else if (c.equals("f")) {
						timeBool[i][index] = true;
						timeBool[i][index+1] = true;
						timeBool[i][index+2] = true;
						timeBool[i][index+3] = true;
					}
					else if (c.equals("0")) {
						timeBool[i][index] = false;
						timeBool[i][index+1] = false;
						timeBool[i][index+2] = false;
						timeBool[i][index+3] = false;
					}
					else {
						// Any other character is logged and its four minutes keep their previous
						// value, false in a fresh row.
						Log.e("PB", "s" + index +"=" + c);
					}
				}
			}
		}
		
		// Runs even after a length error, so the panel still gets an entry for this date.
		addRecordDataToPanel(year,month,day,timeBool);
	}
	
	/**
	 * Scans the 24x60 grid in time order and turns each run of true minutes into one segment. A
	 * run starts at minute j with second 0 and ends at 59.999 seconds of the last true minute.
	 * Example: minutes 10:04 to 10:07 true and 10:08 false give 10:04:00.000 to 10:07:59.999.
	 */
	private void addRecordDataToPanel(int year, int month, int day, boolean[][] timeBool) {
		List<PlaybackTVideoFile> list = new ArrayList<PlaybackTVideoFile>();
		boolean isStart = false;
		boolean isEnd = false;
		Calendar startTime = null;
		Calendar endTime = null;
		int length1 = 24;
		for (int i=0; i<length1; i++) {
			int length2 = 60;
			for (int j=0; j<length2; j++) {
				if (timeBool[i][j]) {
					if (!isStart) {
						// Remembers the first true minute of a run; later true minutes in the same
						// run leave it unchanged.
						startTime = Calendar.getInstance();
						startTime.set(year, month - 1, day, i, j, 0);
						startTime.set(Calendar.MILLISECOND, 0);
						isStart = true;
					}
				}
				else {
					if (isStart) {
						endTime = Calendar.getInstance();
						endTime.set(year, month - 1, day);
						// A run that stops at minute 0 of hour i ended in the last minute of the
						// previous hour, 59 of i-1. This cannot happen at hour 0, since a run must
						// have started earlier.
						if (j==0) {
							endTime.set(Calendar.HOUR_OF_DAY, i-1);
							endTime.set(Calendar.MINUTE, 59);
						}
						else {
							endTime.set(Calendar.HOUR_OF_DAY, i);
							endTime.set(Calendar.MINUTE, j-1);
						}
						endTime.set(Calendar.SECOND, 59);
						endTime.set(Calendar.MILLISECOND, 999);
						isEnd = true;
					}
				}
				
				// The segment is saved on the same step that found its end, and both flags are
				// reset so the next true minute starts a new run.
				if (isStart && isEnd) {
					PlaybackTVideoFile videoFile = new PlaybackTVideoFile();
					videoFile.startTime = startTime;
					videoFile.endTime = endTime;
					list.add(videoFile);
					
					isStart = false;
					isEnd = false;
				}
			}
		}
		
		// A run still open after 23:59 is closed at the end of the day.
		if (isStart && !isEnd) {
			endTime = Calendar.getInstance();
			endTime.set(year, month - 1, day);
			endTime.set(Calendar.HOUR_OF_DAY, 23);
			endTime.set(Calendar.MINUTE, 59);
			endTime.set(Calendar.SECOND, 59);
			endTime.set(Calendar.MILLISECOND, 999);
			
			PlaybackTVideoFile videoFile = new PlaybackTVideoFile();
			videoFile.startTime = startTime;
			videoFile.endTime = endTime;
			list.add(videoFile);
		}
		
		// Uses the deprecated Date(year, month, day) constructor, which wants year minus 1900 and
		// a 0-based month, giving local midnight of that day.
		Date date = new Date(year-1900, month-1, day);
		scalePanel.setTimeData(date, list);
	}

	/**
	 * Returns true if the given dates are in the same day.
	 * 
	 * @param date1 one of the dates, not altered, not null
	 * @param date2 the other date, not altered, not null
	 * @return true if they represent the same day
	 * @throws IllegalArgumentException if either date is <code>null</code>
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
	 * Returns true if the given calendar cal1 and cal2 are in the same day.
	 * 
	 * @param cal1 the calendar, not altered, not null
	 * @param cal2 the calendar, not altered, not null
	 * @return true if they represent the same day
	 * @throws IllegalArgumentException if either calendar is <code>null</code>
	 */
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}
		// Compares era, year and day of year, each read in its own calendar's time zone, so the
		// time of day is ignored.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA)
				&& cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}
	
	/**
	 * Checks if a date is today.
	 * 
	 * @param date the date, not altered, not null.
	 * @return true if the date is today.
	 * @throws IllegalArgumentException if the date is <code>null</code>
	 */
	public static boolean isToday(Date date) {
		// Throws IllegalArgumentException on null through isSameDay.
		return isSameDay(date, Calendar.getInstance().getTime());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout sizes below become pixels here. Example: at density 2.0 the bar is 60 by 100
		// px. The top margin is 6 or 1 dp depending on EagleEyes.IsOemUoi.
		mContext = this;
		
		mCalendar = Calendar.getInstance();
		
		mDensity = this.getResources().getDisplayMetrics().density;
		editBarWidth = (int) (30 * mDensity);
		editBarHeight = (int) (50 * mDensity);
		editTopMargin = (int) ((EagleEyes.IsOemUoi ? 6 : 1) * mDensity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Re-applies the shared wheel index, which another screen may have changed while this one
		// was paused.
		showTimeUnit();
	}
	
	/**
	 * Reads the static PlaybackWheelConfig.wheelIndex, so every screen using this class shares one
	 * unit choice; index 0 shows the hour icon and any other value shows the minute icon.
	 */
	private void showTimeUnit() {
		int index = PlaybackWheelConfig.wheelIndex;
		if (scalePanel != null) {
			// Only the upper bound is checked before indexing WHEEL_TIME_UNITS.
			if (index < PlaybackWheelConfig.WHEEL_TIME_UNITS.length) {
				scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[index]);
			}
		}
		
		if (ivTimeUnit != null) {
			ivTimeUnit.setImageResource(index == 0 ? R.drawable.pb_wheel_hour : R.drawable.pb_wheel_min);
		}
	}
	
	/**
	 * Must be called after the layout is set, since it looks up tvDateTime, and before
	 * toggleEditVideoBar or the show/hide methods, which dereference the panel and the edit views.
	 * It registers this Activity as the panel's value listener and builds the edit overlay inside
	 * container.
	 */
	public void setScalePanelView(FrameLayout container, PlaybackScalePanel panel, View.OnTouchListener touchListener) {
		scalePanelContainer = container;
		scalePanel = panel;
		scalePanel.setValueChangeListener(this);
		scalePanel.setBackgroundColor(Color.parseColor("#00000000"));

		TextView tvDateTime = (TextView) findViewById(R.id.tvDateTime);
		scalePanel.setDateTimeTextView(tvDateTime, 16, 500);
		
		scalePanel.setBoundary(isBoundary);
		scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[PlaybackWheelConfig.wheelIndex]);
		if (touchListener != null) {
			scalePanel.setOnTouchListener(touchListener);
		}
		
		scalePanelContainer.bringToFront();
		scalePanelContainer.setClipChildren(false); 
		scalePanelContainer.setClipToPadding(false);
		
		// Turns off clipping and raises each ancestor up to the root, so the edit bars, their
		// tooltips and the container can draw outside their parents' bounds instead of being cut
		// off.
		if (scalePanelContainer.getParent() instanceof ViewGroup) {
			ViewGroup contentParent = (ViewGroup) scalePanelContainer.getParent();
			contentParent.bringToFront();
			contentParent.setClipChildren(false); 
			contentParent.setClipToPadding(false);
			
			while(contentParent.getParent() instanceof ViewGroup) {
				contentParent = (ViewGroup) contentParent.getParent();
				contentParent.bringToFront();
				contentParent.setClipChildren(false); 
				contentParent.setClipToPadding(false);
			}
		}
		
		setEditVideoBar();
	}
	
	/**
	 * Creates the border and both bars only once, hidden, as children of the container, so
	 * repeated calls reuse them. The border's side margins of half a bar width keep it between bar
	 * centres. The right bar's first margin uses the container width at call time;
	 * updateEditDateTimeRange positions both bars again before they are shown.
	 */
	protected void setEditVideoBar() {
		if (ivEditVideoBorder == null) {
			ivEditVideoBorder = new BorderView(this);	
			ivEditVideoBorder.setId(R.id.ivEditVideoFrame);
			ivEditVideoBorder.setSrokewidth((int) (2 * mDensity));
			ivEditVideoBorder.setVisibility(View.GONE);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, 
					editBarHeight);
			params.setMargins(editBarWidth/2, 0, editBarWidth/2, 0);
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
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					editBarWidth, 
					editBarHeight);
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
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					editBarWidth, 
					editBarHeight);
			params.setMargins(scalePanelContainer.getWidth() - editBarWidth, 0, 0, 0);
			params.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoRightBar, params);
		}
		
		// Both times start at the current time until toggleEditVideoBar sets a real range.
		if (leftTimeCal == null) {
			leftTimeCal = Calendar.getInstance(); // current time
		}
		
		if (rightTimeCal == null) {
			rightTimeCal = Calendar.getInstance(); // current time
		}
	}
	
	private void setEditTimeRange(long open, long close) {
		leftTimeCal.setTimeInMillis(open);
		rightTimeCal.setTimeInMillis(close);
	}
	
	/**
	 * Each call flips editing mode. Turning it on centres a window of DOWNLOAD_DEFAULT_TIME_RANGE
	 * on each side of the current panel time. Example: at 12:00:00 the range is 11:59:45 to
	 * 12:00:15, 30 seconds, inside the 3-minute limit.
	 */
	protected void toggleEditVideoBar() {
		isEditVideo = !isEditVideo;
		if (isEditVideo) {
			long tempCTM = getCurrentSelectTimeInMillis(); 
			setEditTimeRange(tempCTM - DOWNLOAD_DEFAULT_TIME_RANGE, tempCTM + DOWNLOAD_DEFAULT_TIME_RANGE);
			showEditVideoBar();
		}
		else {
			hideEditVideoBar();
		}
	}
	
	/**
	 * ivTimeUnit must have been set through setTimeUnit first, as it is dereferenced here. The
	 * bars are placed from the times with their images updated, and only then is the border drawn,
	 * because the border reads the bars' new margins.
	 */
	protected void showEditVideoBar() {
		ivTimeUnit.setVisibility(View.INVISIBLE);
		// The panel is switched to a fixed time unit while editing; hideEditVideoBar restores the
		// user's unit through showTimeUnit.
		scalePanel.updateTimeUnit(2 * 60);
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
		ivTimeUnit.setVisibility(View.VISIBLE);
		showTimeUnit();
		ivEditVideoBorder.setVisibility(View.GONE);
		ivEditVideoLeftBar.setVisibility(View.GONE);
		ivEditVideoRightBar.setVisibility(View.GONE);
	}
	
	/**
	 * Moves only the bar that was released, so it lies at most maxTimeRangeMillisSec from the
	 * other bar, on whichever side it was. Example: right at 12:00:00 and left dragged to 11:55:00
	 * gives -5 min, under -3 min, so left becomes 11:57:00.
	 */
	private void checkEditDateTimeRange(View view) {
		if (view.getId() == R.id.ivEditVideoLeftBar) {
			if (leftTimeCal.getTimeInMillis() - rightTimeCal.getTimeInMillis() > maxTimeRangeMillisSec) {
				leftTimeCal.setTimeInMillis(rightTimeCal.getTimeInMillis() + maxTimeRangeMillisSec);
			}
			else if (leftTimeCal.getTimeInMillis() - rightTimeCal.getTimeInMillis() < -maxTimeRangeMillisSec) {
				leftTimeCal.setTimeInMillis(rightTimeCal.getTimeInMillis() - maxTimeRangeMillisSec);
			}
		}
		else {
			if (rightTimeCal.getTimeInMillis() - leftTimeCal.getTimeInMillis() > maxTimeRangeMillisSec) {
				rightTimeCal.setTimeInMillis(leftTimeCal.getTimeInMillis() + maxTimeRangeMillisSec);
			}  
			else if (rightTimeCal.getTimeInMillis() - leftTimeCal.getTimeInMillis() < -maxTimeRangeMillisSec) {
				rightTimeCal.setTimeInMillis(leftTimeCal.getTimeInMillis() - maxTimeRangeMillisSec);
			}
		}
	}
	
	/**
	 * Turns each edit time into a pixel position on the panel. Half a bar width is subtracted so
	 * the bar is centred on that time, and the panel's own left margin is added to get container
	 * coordinates. Example: panel margin 0, bar 60 px, time at 300 px gives leftMargin 270. A bar
	 * outside the visible span is pinned to the nearer edge. When isUpdateImage is true, the head
	 * or tail image then shows that its time lies off screen.
	 */
	private void updateEditDateTimeRange(boolean isUpdateImage) {
		FrameLayout.LayoutParams scalePanelParam = (FrameLayout.LayoutParams) this.scalePanel.getLayoutParams();
		int leftMargin = (int) this.scalePanel.getPositionByTime(leftTimeCal) - editBarWidth/2 + scalePanelParam.leftMargin;
		int rightMargin = (int) this.scalePanel.getPositionByTime(rightTimeCal) - editBarWidth/2 + scalePanelParam.leftMargin;
		
		FrameLayout.LayoutParams leftParam = (FrameLayout.LayoutParams) ivEditVideoLeftBar.getLayoutParams();
		FrameLayout.LayoutParams rightParam = (FrameLayout.LayoutParams) ivEditVideoRightBar.getLayoutParams();
		// Edge limits keep a bar's centre between the panel's left edge and the container's right
		// edge minus the panel's right margin.
		int marginLeft = -editBarWidth/2 + scalePanelParam.leftMargin;
		int marginRight = scalePanelContainer.getWidth()
				- editBarWidth/2 - scalePanelParam.rightMargin;
		
		if (leftMargin < marginLeft) {
			leftMargin = marginLeft;
			if (isUpdateImage) {
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_head);
			}
		}
		else if (leftMargin > marginRight) {
			leftMargin = marginRight;
			if (isUpdateImage) {
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_tail);
			}
		}
		else {
			if (isUpdateImage) {
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
			}
		}
		
		if (rightMargin < marginLeft) {
			rightMargin = marginLeft;
			if (isUpdateImage) {
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_head);
			}
		}
		else if (rightMargin > marginRight) {
			rightMargin = marginRight;
			if (isUpdateImage) {
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_tail);
			}
		}
		else {
			if (isUpdateImage) {
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
			}
		}
		
		leftParam.leftMargin = leftMargin;
		leftParam.topMargin = editTopMargin;
		leftParam.rightMargin = 0;
		leftParam.bottomMargin = 0;
		ivEditVideoLeftBar.setLayoutParams(leftParam);
		
		rightParam.leftMargin = rightMargin;
		rightParam.topMargin = editTopMargin;
		rightParam.rightMargin = 0;
		rightParam.bottomMargin = 0;
		ivEditVideoRightBar.setLayoutParams(rightParam);
	}
	
	/**
	 * Stretches the border from the centre of whichever bar is further left to the centre of the
	 * other, so it is right whether or not the bars have crossed. The right margin is measured
	 * from the parent's current width.
	 */
	private void drawEditDateTimeRange() {
		FrameLayout.LayoutParams borderParam = (FrameLayout.LayoutParams) ivEditVideoBorder.getLayoutParams();
		FrameLayout.LayoutParams leftParam = (FrameLayout.LayoutParams) ivEditVideoLeftBar.getLayoutParams();
		FrameLayout.LayoutParams rightParam = (FrameLayout.LayoutParams) ivEditVideoRightBar.getLayoutParams();
		
		int borderLeftMargin = 0;
		int borderRightMargin = 0;
		if (leftParam.leftMargin < rightParam.leftMargin) {
			borderLeftMargin = leftParam.leftMargin + editBarWidth/2;
			borderRightMargin = ((View) (ivEditVideoRightBar.getParent())).getWidth() 
					- rightParam.leftMargin 
					- editBarWidth/2;
		}
		else {
			borderLeftMargin = rightParam.leftMargin + editBarWidth/2;
			borderRightMargin = ((View) (ivEditVideoRightBar.getParent())).getWidth() 
					- leftParam.leftMargin 
					- editBarWidth/2;
		}
		
		borderParam.leftMargin = borderLeftMargin;
		borderParam.topMargin = editTopMargin;
		borderParam.rightMargin = borderRightMargin;
		borderParam.bottomMargin = 0;
		ivEditVideoBorder.setLayoutParams(borderParam);
	}
	
	/**
	 * Drag handler shared by both edit bars. ACTION_DOWN locks onto one bar and disables the panel
	 * and the other bar. ACTION_MOVE moves the locked bar and reads its time from the panel.
	 * ACTION_UP enforces the range limit and snaps both bars back to their times.
	 */
	private View.OnTouchListener touchEditVideoBar = new View.OnTouchListener() {
		// Offset between the finger's raw x and the bar's left margin at ACTION_DOWN, so the bar
		// keeps its place under the finger instead of jumping.
		private int _xDelta;

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Multi-touch events are consumed without moving anything.
			if (event.getPointerCount() > 1) {
				return true;
			}
			
			final int X = (int) event.getRawX();
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				if (isTouchEditVideoBar && touchEditVideoBarId == view.getId()) {
					hideEditDateTime(view);
					isTouchEditVideoBar = false;
					scalePanel.setEnabled(true);
					if (view.getId() == R.id.ivEditVideoLeftBar) {
						if (ivEditVideoRightBar != null) {
							ivEditVideoRightBar.setEnabled(true);
						}
					}
					else {
						if (ivEditVideoLeftBar != null) {
							ivEditVideoLeftBar.setEnabled(true);
						}
					}
					// The limit is enforced only on release; the bars are then placed from the
					// stored times, which can move the released bar if it was clamped. Images are
					// left as showEditDateTime set them.
					checkEditDateTimeRange(view);
					updateEditDateTimeRange(false);
					drawEditDateTimeRange();
				}
				break;
			case MotionEvent.ACTION_DOWN:
				// A second ACTION_DOWN while a bar is held does not change the lock, but _xDelta
				// below is still recomputed for the touched view.
				if (!isTouchEditVideoBar) {
					isTouchEditVideoBar = true;
					touchEditVideoBarId = view.getId();
					view.bringToFront();
					scalePanel.setEnabled(false);
					if (view.getId() == R.id.ivEditVideoLeftBar) {
						if (ivEditVideoRightBar != null) {
							ivEditVideoRightBar.setEnabled(false);
						}
					}
					else {
						if (ivEditVideoLeftBar != null) {
							ivEditVideoLeftBar.setEnabled(false);
						}
					}
				}
				FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
				_xDelta = X - lParams.leftMargin;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchEditVideoBarId != view.getId()) {
					break;
				}
				
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
				FrameLayout.LayoutParams scalePanelParam = (FrameLayout.LayoutParams) scalePanel.getLayoutParams();
				// Uses raw screen x so the offset stays valid as the bar's own position changes
				// during the drag.
				int leftMargin = X - _xDelta;
				int leftMarginMin = -view.getWidth()/2 + scalePanelParam.leftMargin;
				int rightMarginMax = ((View) view.getParent()).getWidth() 
						- view.getWidth()/2 
						- scalePanelParam.rightMargin;
				if (leftMargin < leftMarginMin) {
					leftMargin = leftMarginMin;
				}
				else if (leftMargin > rightMarginMax) {
					leftMargin = rightMarginMax;
				}
				layoutParams.leftMargin = leftMargin; 
				layoutParams.topMargin = 0;
				layoutParams.rightMargin = 0;
				layoutParams.bottomMargin = 0;
				view.setLayoutParams(layoutParams);
				drawEditDateTimeRange();
				// The bar's centre, converted back to panel coordinates, gives the time under it;
				// that time becomes the bar's edit time and is shown in a tooltip.
				showEditDateTime(scalePanel.getTimeByPosition(leftMargin 
						+ view.getWidth() / 2 
						- scalePanelParam.leftMargin), view);
				break;
			}
			return true;
		}
	};
	
	/**
	 * The tooltip is kept in the view's tag; removing it and clearing the tag lets the next drag
	 * create a fresh one.
	 */
	private void hideEditDateTime(View view) {
		if (view != null) {
			if (view.getTag() != null) {
				ToolTipView toolTipView = (ToolTipView) view.getTag();
				toolTipView.remove();
				view.setTag(null);
			}
		}
	}
	
	/**
	 * While a bar is being dragged it always shows the normal image. The matching edit-time field
	 * is assigned the Calendar object passed in, not a copy of its value.
	 */
	private void showEditDateTime(Calendar calendar, View view) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(R.drawable.pb_edit_normal);
		}
		if (view.getId() == R.id.ivEditVideoLeftBar) {
			leftTimeCal = calendar;
		}
		else {
			rightTimeCal = calendar;
		}
		showToolTipView(view, Gravity.TOP, date2timeStr(calendar.getTime()), 
				Color.parseColor("#82c849"), Color.parseColor("#ffffff"));
	}
	
	/**
	 * A new formatter is made per call, as SimpleDateFormat instances are not thread-safe; the
	 * default locale and time zone apply.
	 */
	public String date2timeStr(java.util.Date date) {
		SimpleDateFormat formater = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return formater.format(date); // HH for 24-hour clock
	}
	
	private void showToolTipView(View view, int gravity, CharSequence cs, int textColor, int backgroundColor) {
		showToolTipView(view, gravity, cs, textColor, backgroundColor, 0);
	}
	
	private void showToolTipView(View view, int gravity, CharSequence cs, int textColor, int backgroundColor, long startDelay) {
		showToolTipView(view, null, gravity, cs, textColor, backgroundColor, startDelay);
	}
	
	/**
	 * A view that already holds a ToolTipView in its tag only has its content changed, so dragging
	 * updates one tooltip rather than stacking new ones. Otherwise one is created, shown at once
	 * or after startDelay, and stored in the tag for hideEditDateTime.
	 */
	private void showToolTipView(View view, ViewGroup parent, int gravity, CharSequence cs, int textColor, int backgroundColor, long startDelay) {
		if (view.getTag() != null) {
			ToolTip toolTip = createToolTip(cs, textColor, backgroundColor);
			ToolTipView toolTipView = (ToolTipView) view.getTag();
			toolTipView.changeToolTip(toolTip);
		}
		else {
			ToolTip toolTip = createToolTip(cs, textColor, backgroundColor);
			ToolTipView toolTipView = createToolTipView(toolTip, view, parent, gravity);
			if (startDelay > 0) {
				toolTipView.showDelayed(startDelay);
			}
			else {
				toolTipView.show();
			}
			view.setTag(toolTipView);
		}
	}
	
	/**
	 * Text size scales with density, while padding and corner radius are passed unscaled.
	 */
	private ToolTip createToolTip(CharSequence cs, int textColor, int backgroundColor) {
		ToolTip toolTip = new ToolTip.Builder()
				.withText(cs)
				.withTextColor(textColor)
				.withTextSize(18 * mDensity)
				.withBackgroundColor(backgroundColor)
				.withPadding(12, 12, 12, 12)
				.withCornerRadius(10f)
				.build();
		return toolTip;
	}
	
	private ToolTipView createToolTipView(ToolTip toolTip, View anchorView, ViewGroup parentView, int gravity) {
		return new ToolTipView.Builder(mContext)
				.withAnchor(anchorView)
				.withParent(parentView)
				.withToolTip(toolTip)
				.withGravity(gravity)
				.withDensity(mDensity)
				.build();
	}
	
	/**
	 * A null view is ignored, leaving any earlier button in place. Each click flips the shared
	 * wheel index between 0 and 1 and refreshes both the panel and the icon.
	 */
	public void setTimeUnit(ImageView view) {
		if (view == null) {
			return;
		}
		ivTimeUnit = view;
		ivTimeUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaybackWheelConfig.wheelIndex = PlaybackWheelConfig.wheelIndex == 0 ? 1 : 0;
				showTimeUnit();
			}
		});
		showTimeUnit();
	}

	/**
	 * Called while the panel scrolls; the month is shifted to 1-based before the callback.
	 */
	@Override
	public void onValueChange(Calendar cal) {
		if (calCallback != null) {
			calCallback.selectTimeChange(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.HOUR_OF_DAY), 
					cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND));
		}
	}

	/**
	 * Called when scrolling stops; mCalendar is updated before the callback, so getMCalendar
	 * already returns the new time when the host is notified.
	 */
	@Override
	public void onValueChangeEnd(Calendar cal) {
		mCalendar.setTime(cal.getTime());
		
		if (calCallback != null) {
			calCallback.sendCurrentSelectTime(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH) + 1,
					cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.HOUR_OF_DAY), 
					cal.get(Calendar.MINUTE),
					cal.get(Calendar.SECOND));
		}
	}

	/**
	 * Passes the panel's request for a date's recordings on to the host, which may reply through
	 * addRecordDataByString.
	 */
	@Override
	public void getDataByDate(int year, int month, int day) {
		if (calCallback != null) {
			calCallback.getDataByDate(year, month, day);
		}
	}
	
	/**
	 * When the panel's visible range changes during editing, the bars and border are placed again
	 * so they stay over their stored times.
	 */
	@Override
	public void updateDateTimeRange() {
		if (isEditVideo) {
			updateEditDateTimeRange(true);
			drawEditDateTimeRange();
		}
	}
}
