/*
 * Hosts a month calendar beside a PlaybackScalePanel time panel and keeps both showing the same
 * date and time. Month data arrive through setRecordDataResourceForDates and are cached under
 * "yyyy-MM" keys to mark the days that have recordings. Day data arrive as 24 ';'-separated hour
 * strings: addRecoedDataByString turns them into per-minute flags, and addRecordDataToPanel turns
 * those into time ranges for the panel. Picking a day, swiping months or finishing a drag on the
 * panel updates the shared mCalendar, the highlighted lastSelectDate and the panel's enabled
 * state, and each is reported through CaldroidSelectorCallback. setScalePanelView and
 * setCaldroidFragment must run after onCreate and before the calendar listener fires, because most
 * paths use scalePanel and caldroidFragment without null checks.
 */
package com.pelmetra.playback;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import com.pelmetra.main.EagleEyes;
import push.lite.pelmetra.com.R;

public class PlaybackCalendarBase extends FragmentActivity implements PlaybackScalePanel.OnValueChangeListener{
	/**
	 * Produces the dataByMonth keys, e.g. March 2024 becomes "2024-03"; hasMonthData builds the
	 * same shape by hand.
	 */
	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");
	public CaldroidFragment caldroidFragment;
	private PlaybackScalePanel scalePanel;
	private FrameLayout scalePanelContainer;
	private TextView maskView;
	private FrameLayout calendarContainer;
	/**
	 * Date currently painted red on the calendar. onCreate sets it to now, so isSameDay calls that
	 * read it do not throw after onCreate.
	 */
	private Date lastSelectDate;
	private CaldroidSelectorCallback calCallback;
	/**
	 * Cache of days with recordings, keyed by "yyyy-MM". Created lazily by onChangeMonth; a month
	 * with no entry triggers a getDataByMonth request.
	 */
	private HashMap<String, int[]> dataByMonth;
	private boolean isBoundary = true;
	private boolean isTest = false;
	/**
	 * Date the calendar is tracking. Month swipes, the month picker and panel drags all write into
	 * this one instance.
	 */
	private Calendar mCalendar;
	private ImageView ivTimeUnit;
	private Context mContext;

	// Sizes the calendar container to its content once after the first layout pass
	private OnGlobalLayoutListener CalendarViewTreeObserver = new OnGlobalLayoutListener() {
		// Removes itself before resizing, so the container is fitted only once, to the first
		// child's measured height. Older APIs only offer the deprecated remove method.
		public void onGlobalLayout() {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				calendarContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			} else {
				calendarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(CalendarViewTreeObserver);
			}
			
			MarginLayoutParams param = (MarginLayoutParams) calendarContainer.getLayoutParams();
			param.height = calendarContainer.getChildAt(0).getHeight();
			calendarContainer.setLayoutParams(param);
			calendarContainer.requestLayout();
		}
	};
	
	public void clearShowingData() {
		// Does nothing when the cache is null or empty, so the panel and calendar selection are
		// only reset if month data had been loaded.
		if (dataByMonth != null && dataByMonth.size() > 0) {
			dataByMonth.clear();
			if (scalePanel != null) {
				scalePanel.clearRacordData();
			}
			
			if (caldroidFragment != null) {
				caldroidFragment.clearSelectedDates();
				caldroidFragment.refreshView();
			}
		}
	}
	
	public HashMap<String, List<PlaybackTVideoFile>> getAllRecordData() {
		return scalePanel.getAllRacordData();
	}
	
	/**
	 * A fresh formatter is built on every call, so the shared sDateFormat is not touched here.
	 */
	public String getCurrentSelectTimeStr() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		if (scalePanel != null) {
			return sdf.format(scalePanel.getCalendar().getTime());
		}
		return sdf.format(Calendar.getInstance().getTime());
	}
	
	public long getCurrentSelectTimeInMillis() {
		if (scalePanel != null) {
			return scalePanel.getCalendar().getTimeInMillis();
		}
		return Calendar.getInstance().getTimeInMillis();
	}
	
	public int getCurrentSelectTimeYear() {
		if (scalePanel != null) {
			return scalePanel.getCalendar().get(Calendar.YEAR);
		}
		return Calendar.getInstance().get(Calendar.YEAR);
	}
	
	/**
	 * Returns a 1-based month, e.g. a Calendar.MONTH of 0 gives 1, matching the months passed to
	 * the callback.
	 */
	public int getCurrentSelectTimeMonth() {
		int month = 1;
		if (scalePanel != null) {
			month = scalePanel.getCalendar().get(Calendar.MONTH)+1;
		} else {
			month = Calendar.getInstance().get(Calendar.MONTH)+1;
		}
		return month;
	}
	
	public int getCurrentSelectTimeDay() {
		if (scalePanel != null) {
			return scalePanel.getCalendar().get(Calendar.DAY_OF_MONTH);
		}
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * True only when the panel's time falls on the highlighted calendar day.
	 */
	public boolean isScalePanelAvailable() {
		if (scalePanel != null) {
			return isSameDay(scalePanel.getCalendar().getTime(), lastSelectDate);
		}
		return false;
	}
	
	public Calendar getMCalendar() {
		return mCalendar;
	}
	
	public boolean hasMonthData(int year, int month) {
		if (dataByMonth != null) {
			// Pads single-digit months so the key matches sDateFormat, e.g. (2024, 3) gives
			// "2024-03". A month whose array was stored counts as having data even if every entry
			// is 0.
			String date = year + "-" + (month < 10 ? "0" + month : month);
			int [] days = dataByMonth.get(date);
			return (days != null) ? true : false;
		}
		return false;
	}
	
	/**
	 * Takes a 1-based month and converts it for Calendar. Returns false until the panel is
	 * attached.
	 */
	public boolean hasDateData(int year, int month, int day) {
		if (scalePanel != null) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH,month - 1);
			cal.set(Calendar.DAY_OF_MONTH, day);
			return scalePanel.isSetRecordDataByDate(cal.getTime());
		}
		return false;
	}
	
	public boolean isCurrentTimeHasData() {
		return scalePanel.isCurrentTimeHasData();
	}
	
	public void setCaldroidSelectorCallback(CaldroidSelectorCallback callBack) {
		this.calCallback = callBack;
	}
	
	public void setBoundary(boolean enable) {
		if (scalePanel != null) {
			scalePanel.setBoundary(enable);
		}
	}
	
	/**
	 * Moves the red highlight from the previous date to this one. A day marked as having
	 * recordings is drawn red-blue and enables the panel; any other day disables it with the mask.
	 */
	private void setSelectDate(Date date) {
		if (lastSelectDate != null) {
			caldroidFragment.clearBackgroundResourceForDate(lastSelectDate);
			caldroidFragment.clearTextColorForDate(lastSelectDate);
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if (caldroidFragment != null) {
			caldroidFragment.setBackgroundResourceForDate(R.drawable.calendar_cell_red_bg, date);
			caldroidFragment.setTextColorForDate(R.color.white, date);
			lastSelectDate = date;
			
			if (caldroidFragment.isSelectedDate(date)) {
				caldroidFragment.setBackgroundResourceForDate(R.drawable.calendar_cell_red_blue_bg, date);
				disableScalePanel(false);
				// Day data are requested only when the panel holds none for this date yet, so
				// reselecting a loaded day causes no new request.
				if (!scalePanel.isSetRecordDataByDate(date)) {
					if (calCallback != null) {
						calCallback.getDataByDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH));
					}
					
					// Test mode feeds a fixed sample day straight into the panel instead of
					// waiting for the callback.
					if (isTest) {
						addRecoedDataByString(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH), "fffffffffabcfff0;ffffffffffff0000;fffc27fffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;ffffff243ffffff0;000000001230000;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;fffffffffffffff0;ccccfffffffffff0;");
					}
				}
			} else {
				disableScalePanel(true);
			}
			
			// Reports the date with the time of day taken from the passed Date, with a 1-based
			// month.
			if (calCallback != null) {
				calCallback.sendCurrentSelectTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH),cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
			}
			caldroidFragment.refreshView();
		}
	}
	
	/**
	 * Applies one month's list of days with recordings (1-based month). A null list clears that
	 * month's marks without touching the cache.
	 */
	public void setRecordDataResourceForDates(int year, int month, int[] selectedDates) {
		if (selectedDates != null) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month-1, 1);
			String date = sDateFormat.format(cal.getTime());
			dataByMonth.put(date, selectedDates);
		} 
		
		if (caldroidFragment != null) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month-1, 1);
			int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Clears every day of the month first, so days dropped from the new list lose their
			// marks; e.g. February 2023 clears days 1 to 28.
			for (int k = 0; k < max; k++) {
				cal.set(year, month-1, k+1);
				caldroidFragment.clearSelectedDate(cal.getTime());
			}
			for (int i=0;selectedDates != null && i<selectedDates.length;i++) {
				// Skips 0 and out-of-range entries, e.g. 30 in a 28-day month. The test generator
				// uses 0 for days without data.
				if (selectedDates[i] <= 0 || selectedDates[i] > max) continue;
				cal.set(year, month-1, selectedDates[i]);
				caldroidFragment.setSelectedDate(cal.getTime());
			}
			
			// Repaints the highlighted date to reflect the new marks. The panel is enabled only if
			// that date is also in the month the calendar shows.
			if (lastSelectDate != null) {
				if (caldroidFragment.isSelectedDate(lastSelectDate)) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.calendar_cell_red_blue_bg, lastSelectDate);
					cal.setTime(lastSelectDate);
					if (cal.get(Calendar.YEAR) == caldroidFragment.getYear() && cal.get(Calendar.MONTH)+1 == caldroidFragment.getMonth()) {
						disableScalePanel(false);
					}
				} else {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.calendar_cell_red_bg, lastSelectDate);
				}
			} else {
				disableScalePanel(true);
			}
			
			caldroidFragment.refreshView();
		}
	}
	
	/**
	 * Expects 24 hour segments. Java's split drops the trailing empty piece, so a string ending in
	 * ';' still yields 24. On any other count an error is logged and an all-empty day is still
	 * sent to the panel, which clears it.
	 */
	public void addRecoedDataByString(int year, int month, int day, String s) {
		String[] sHour = s.split(";");
		boolean[][] recordMin = new boolean[24][60];
		if (sHour.length != 24) {
			Log.e("PB", "sHour.length=" + sHour.length);
		} else {
			for (int k=0;k<sHour.length;k++) {
				recordMin[k] = new boolean[60];
				// Reads the first 15 characters of each segment, so each segment needs at least
				// that many. Each character covers 4 minutes: its lowest bit sets minute i*4, the
				// next bit i*4+1, and so on. For example, '3' at index 2 sets minutes 8 and 9.
				for (int i=0;i<15;i++) {
					if (sHour[k].substring(i, i+1).equals("1")) {
						recordMin[k][i*4] = true;
						recordMin[k][i*4+1] = false;
						recordMin[k][i*4+2] = false;
						recordMin[k][i*4+3] = false;
					} else if (sHour[k].substring(i, i+1).equals("2")) {
						recordMin[k][i*4] = false;
						recordMin[k][i*4+1] = true;
						recordMin[k][i*4+2] = false;
						recordMin[k][i*4+3] = false;
					} else if (sHour[k].substring(i, i+1).equals("3")) {
						recordMin[k][i*4] = true;
						recordMin[k][i*4+1] = true;
						recordMin[k][i*4+2] = false;
						recordMin[k][i*4+3] = false;
					} else if (sHour[k].substring(i, i+1).equals("4")) {
						recordMin[k][i*4] = false;
						recordMin[k][i*4+1] = false;
						recordMin[k][i*4+2] = true;
						recordMin[k][i*4+3] = false;
					} else if (sHour[k].substring(i, i+1).equals("5")) {
						recordMin[k][i*4] = true;
						recordMin[k][i*4+1] = false;
						recordMin[k][i*4+2] = true;
						recordMin[k][i*4+3] = false;
					} else if (sHour[k].substring(i, i+1).equals("6")) {
						recordMin[k][i*4] = false;
						recordMin[k][i*4+1] = true;
						recordMin[k][i*4+2] = true;
						recordMin[k][i*4+3] = false;
					} else if (sHour[k].substring(i, i+1).equals("7")) {
						recordMin[k][i*4] = true;
						recordMin[k][i*4+1] = true;
						recordMin[k][i*4+2] = true;
						recordMin[k][i*4+3] = false;
					} else if (sHour[k].substring(i, i+1).equals("8")) {
						recordMin[k][i*4] = false;
						recordMin[k][i*4+1] = false;
						recordMin[k][i*4+2] = false;
						recordMin[k][i*4+3] = true;
					} else if (sHour[k].substring(i, i+1).equals("9")) {
						recordMin[k][i*4] = true;
						recordMin[k][i*4+1] = false;
						recordMin[k][i*4+2] = false;
						recordMin[k][i*4+3] = true;
					} else if (sHour[k].substring(i, i+1).equals("a")) {
						recordMin[k][i*4] = false;
						recordMin[k][i*4+1] = true;
						recordMin[k][i*4+2] = false;
						recordMin[k][i*4+3] = true;
					} else if (sHour[k].substring(i, i+1).equals("b")) {
						recordMin[k][i*4] = true;
						recordMin[k][i*4+1] = true;
						recordMin[k][i*4+2] = false;
						recordMin[k][i*4+3] = true;
					} else if (sHour[k].substring(i, i+1).equals("c")) {
						recordMin[k][i*4] = false;
						recordMin[k][i*4+1] = false;
						recordMin[k][i*4+2] = true;
						recordMin[k][i*4+3] = true;
					} else if (sHour[k].substring(i, i+1).equals("d")) {
						recordMin[k][i*4] = true;
						recordMin[k][i*4+1] = false;
						recordMin[k][i*4+2] = true;
						recordMin[k][i*4+3] = true;
					} else if (sHour[k].substring(i, i+1).equals("e")) {
						recordMin[k][i*4] = false;
						recordMin[k][i*4+1] = true;
						recordMin[k][i*4+2] = true;
						recordMin[k][i*4+3] = true;
					} else if (sHour[k].substring(i, i+1).equals("f")) {
						recordMin[k][i*4] = true;
						recordMin[k][i*4+1] = true;
						recordMin[k][i*4+2] = true;
						recordMin[k][i*4+3] = true;
					} else if (sHour[k].substring(i, i+1).equals("0")) {
						recordMin[k][i*4] = false;
						recordMin[k][i*4+1] = false;
						recordMin[k][i*4+2] = false;
						recordMin[k][i*4+3] = false;
					} else {
						// Any other character is logged and its four minutes stay false.
						Log.e("PB", "s"+i*4+"="+sHour[k].substring(i, i+1));
					} 
				}
			}
		}
		addRecordDataToPanel(year, month, day, recordMin);
	}
	
	/**
	 * Turns runs of flagged minutes into PlaybackTVideoFile ranges, each from the first minute's
	 * :00.000 to the last minute's :59.999. For example, minutes 8 and 9 of hour 0 become 00:08:00
	 * to 00:09:59.999.
	 */
	private void addRecordDataToPanel(int year, int month, int day, boolean[][] recordMin) {
		boolean m_start = false;
    	boolean m_end = false;
    	Calendar calStart = null;
    	Calendar calEnd = null;
    	List<PlaybackTVideoFile> list = new ArrayList<PlaybackTVideoFile>();
		for (int i=0;i<24;i++) {
			for (int j=0;j<60;j++) {
				if (recordMin[i][j]) {
					if (!m_start) {
						calStart = Calendar.getInstance();
						calStart.set(year, month-1, day);
						calStart.set(Calendar.HOUR_OF_DAY, i);
						calStart.set(Calendar.MINUTE, j);
						calStart.set(Calendar.SECOND, 0);
						calStart.set(Calendar.MILLISECOND, 0);
						m_start = true;
					}
				} else {
					if (m_start) {
						calEnd = Calendar.getInstance();
						calEnd.set(year, month-1, day);
						// A run that ends at minute 0 of an hour closed on minute 59 of the
						// previous hour. This case cannot occur at hour 0, because no run can be
						// open before the first minute.
						if (j == 0) {
							calEnd.set(Calendar.HOUR_OF_DAY, i-1);
							calEnd.set(Calendar.MINUTE, 59);
						} else {
							calEnd.set(Calendar.HOUR_OF_DAY, i);
							calEnd.set(Calendar.MINUTE, j-1);
						}
						
						calEnd.set(Calendar.SECOND, 59);
						calEnd.set(Calendar.MILLISECOND, 999);
						m_end = true;
					}
				}
				
				// The range is stored in the same iteration that closed it, and both flags reset
				// so the next flagged minute starts a new range.
				if (m_start && m_end) {
					PlaybackTVideoFile file = new PlaybackTVideoFile();
					file.startTime = calStart;
					file.endTime = calEnd;
					list.add(file);
					m_start = false;
					m_end = false;
				}
			}
		}
		
		// A run still open after 23:59 is closed at the end of the day.
		if (m_start && !m_end) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month-1, day);
			calendar.set(Calendar.HOUR_OF_DAY, 23);
			calendar.set(Calendar.MINUTE, 59);
			calendar.set(Calendar.SECOND, 59);
			calendar.set(Calendar.MILLISECOND, 999);
			PlaybackTVideoFile file = new PlaybackTVideoFile();
			file.startTime = calStart;
			file.endTime = calendar;
			list.add(file);
		}
		// Hands the panel the whole day's list keyed by local midnight of that date, replacing
		// whatever it held for that day.
		scalePanel.setTimeData(new Date(year-1900, month-1, day), list);
	}
	
	/**
	 * Enables the panel when the given day is in the month the calendar shows and is the
	 * highlighted day with recordings. Otherwise it disables the panel only when enforce is true,
	 * and leaves it alone when enforce is false.
	 */
	public void judgmentScalePanelEnable(int year, int month, int day, boolean enforce) {
		if (caldroidFragment.getYear() == year && caldroidFragment.getMonth() == month) {
			Calendar cal = Calendar.getInstance();
			cal.set(year, month-1, day);
			if (lastSelectDate != null && caldroidFragment.isSelectedDate(lastSelectDate)) {
				if (isSameDay(cal.getTime(), lastSelectDate)) {
					disableScalePanel(false);
					return;
				}
			}
		} 
		
		if (enforce) {
			disableScalePanel(true);
		}
	}
	
	/**
	 * true masks and disables the panel, false enables it and removes the mask. The callback is
	 * told either way.
	 */
	public void disableScalePanel(boolean status) {
		if (status) {
			// The translucent grey mask is created once and reused across calls.
			if (maskView == null) {
				maskView = new TextView(this);
				maskView.setTextColor(Color.BLUE);
				maskView.setTextSize(20);
				maskView.setText("");
				maskView.setGravity(Gravity.CENTER);
				maskView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				maskView.setBackgroundColor(Color.parseColor("#99adadad"));
			}
			
			// Only an enabled panel gets the mask, so repeated disable calls never add it twice.
			if (scalePanel.isEnabled()) {
				scalePanel.setEnabled(false);
				scalePanelContainer.addView(maskView);
			}
		} else {
			scalePanel.setEnabled(true);
			if (maskView != null) {
				scalePanelContainer.removeView(maskView);
			}
		}
		
		if (calCallback != null) {
			calCallback.disableScalePanel(status);
		}
	}
	
	/**
	 * Compares calendar days in the default time zone, whatever the time of day. Null dates throw
	 * IllegalArgumentException.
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
	
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        if (cal1 == null || cal2 == null) {
            throw new IllegalArgumentException("The dates must not be null");
        }
        // Era, year and day of year together identify one day; e.g. 31 Dec 2023 and 1 Jan 2024
        // differ in year even though they are one day apart.
        return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && 
                          cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && 
                          cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
    }
	
	public static boolean isToday(Date date) {
        return isSameDay(date, Calendar.getInstance().getTime());
    }
	
	/**
	 * Test-only month data: each day i+1 is kept or replaced by 0 with equal chance, so a day
	 * appears at most once.
	 */
	private static int[] GenerateNonDuplicateRanDays(int max) {
        Random rnd = new Random();
        int[] days = new int[max];
        for (int i=0;i<max;i++) {
        	if(rnd.nextBoolean()) {
        		days[i] = i+1;
        	} else {
        		days[i] = 0;
        	}
        }
        return days;
    }
	
	/**
	 * Attaches the time panel and registers this activity for its value changes; must run before
	 * any method that uses scalePanel without a check.
	 */
	public void setScalePanelView(FrameLayout scalePanelContainer, PlaybackScalePanel scalePanel) {
		this.scalePanelContainer = scalePanelContainer;
		this.scalePanel = scalePanel;
		scalePanel.setValueChangeListener(this);
		scalePanel.setBackgroundColor(Color.parseColor("#00000000"));
		TextView tvDateTime = (TextView)scalePanelContainer.findViewById(R.id.tvDateTime);
		// Uses a larger date-time font when EagleEyes.IsOemUoi is set.
		int fontSize = EagleEyes.IsOemUoi ? 24 : 18;
		scalePanel.setDateTimeTextView(tvDateTime, fontSize, 0);
		scalePanel.setBoundary(isBoundary);
		scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[PlaybackWheelConfig.wheelIndex]);
	}
	
	/**
	 * Shows the current month with swipe enabled and a fixed six-week grid in place of the given
	 * layout, and attaches the listener. The layout's parent must be a FrameLayout, because it is
	 * cast and then sized to the calendar by the layout observer.
	 */
	public void setCaldroidFragment(LinearLayout calendarlayout) {
		caldroidFragment = new CaldroidFragment();
		Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        args.putInt(CaldroidFragment.MONTH, cal.get(Calendar.MONTH) + 1);
        args.putInt(CaldroidFragment.YEAR, cal.get(Calendar.YEAR));
        args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
        args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
        args.putBoolean(CaldroidFragment.SQUARE_TEXT_VIEW_CELL, true);

        caldroidFragment.setArguments(args);
        FragmentTransaction t = getSupportFragmentManager()
                .beginTransaction();
        t.replace(calendarlayout.getId(), caldroidFragment);
        t.commit();
        setCaldroidListenser();
        
        calendarContainer = (FrameLayout)calendarlayout.getParent();
        calendarContainer.getViewTreeObserver().addOnGlobalLayoutListener(CalendarViewTreeObserver);
	}
	
	/**
	 * Updates the tracked date and the panel's time; the calendar page and highlight are left as
	 * they are.
	 */
	public void setCalendarTime(Calendar calendar) {
		mCalendar.setTimeInMillis(calendar.getTimeInMillis());
		if (scalePanel == null || calendar == null) return;
		scalePanel.setCalendarTime(calendar.getTimeInMillis());
	}
	
	/**
	 * Jumps all three views to the timestamp: the tracked date, the calendar page with its
	 * highlight, and the panel.
	 */
	public void moveToTime(long timestamp) {
		mCalendar.setTimeInMillis(timestamp);
		if (caldroidFragment != null) {
			caldroidFragment.moveToDate(new Date(timestamp));
			setSelectDate(new Date(timestamp));
		}
		if (scalePanel != null) {
			scalePanel.setCalendarTime(timestamp);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mCalendar = Calendar.getInstance();
		lastSelectDate = mCalendar.getTime();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		showTimeUnit();
	}
	
	/**
	 * Date dialog reduced to year and month by hiding the day column of the platform's picker
	 * layout.
	 */
	private class MonPickerDialog extends DatePickerDialog {
		public MonPickerDialog(Context context, OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			// Hide the day column so only year and month can be picked
			try {
				// Relies on the picker's internal view order; if that layout differs, the
				// exception is swallowed and the day column stays visible.
				ViewGroup rootView = (ViewGroup) getDatePicker().getChildAt(0);
				ViewGroup topLayer = (ViewGroup) rootView.getChildAt(0);
				View dayPicker = topLayer.getChildAt(2);
				dayPicker.setVisibility(View.GONE);
			} catch (Exception e) {
				
			}
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			super.onDateChanged(view, year, month, day);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, month);
			cal.set(Calendar.DAY_OF_MONTH, day);
			this.setTitle(new SimpleDateFormat("yyyy-MM").format(cal.getTime()));
		}
	}
	
	private void setCaldroidListenser() {
        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
            	Calendar cal = Calendar.getInstance();
            	int hour = scalePanel.getCalendar().get(Calendar.HOUR_OF_DAY);
        	    int min = scalePanel.getCalendar().get(Calendar.MINUTE);
        	    int sec = scalePanel.getCalendar().get(Calendar.SECOND);
            	cal.setTime(date);
            	cal.set(Calendar.HOUR_OF_DAY,hour);
            	cal.set(Calendar.MINUTE,min);
            	cal.set(Calendar.SECOND,sec);
            	scalePanel.setCalendarTime(cal.getTimeInMillis());
            	caldroidFragment.moveToDate(date);
                setSelectDate(date);
                
                if (calCallback != null) {
					calCallback.sendCurrentDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH)+1,cal.get(Calendar.DAY_OF_MONTH) );
				}
                
            }

            @Override
            public void onChangeMonth(int month, int year) {
            	if (mCalendar.get(Calendar.YEAR) != year || mCalendar.get(Calendar.MONTH)+1 != month) {
            		Calendar calendar = Calendar.getInstance();
            		calendar.set(Calendar.YEAR, year);
            		calendar.set(Calendar.MONTH, month-1);
            		// Day 1 is set before getActualMaximum, so a tracked day such as 31 cannot
            		// roll the target month over; e.g. Jan 31 swiped to Feb 2023 gives a maximum
            		// of 28 and lands on Feb 28.
            		calendar.set(Calendar.DAY_OF_MONTH, 1);
            		int max = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            		
            		if (mCalendar.get(Calendar.DAY_OF_MONTH) > max) {
            			calendar.set(Calendar.DAY_OF_MONTH, max);
            		} else {
            			calendar.set(Calendar.DAY_OF_MONTH, mCalendar.get(Calendar.DAY_OF_MONTH));
            		}
            		
					mCalendar.setTime(calendar.getTime());
				}
            	
            	if (calCallback != null) {
            		calCallback.sendCurrentMonth(mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH)+1);
				}
            	
            	Calendar calendar = scalePanel.getCalendar();
            	// When the panel's time lies in this month, the calendar moves to the panel's day.
            	if (mCalendar.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && mCalendar.get(Calendar.MONTH) == calendar.get(Calendar.MONTH)) {
            		 caldroidFragment.moveToDate(calendar.getTime());
				}
            	judgmentScalePanelEnable(year, month, mCalendar.get(Calendar.DAY_OF_MONTH), true);
            	if (dataByMonth == null) {
        			dataByMonth = new HashMap<String, int[]>();
        		}
            	String date = sDateFormat.format(mCalendar.getTime());
        		int [] days = dataByMonth.get(date);
        		// Cached months repaint at once. An uncached month is requested from the callback
        		// and stays unmarked here, except in test mode, where random days are generated
        		// and applied.
        		if (days == null) {
        			if (calCallback != null) {
        				calCallback.getDataByMonth(year, month);
					}
        			if (isTest) {
        				days = GenerateNonDuplicateRanDays(mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
					}
        		} 
        		
        		if (days != null) {
        			setRecordDataResourceForDates(year, month, days);
        		}
            }

            @Override
            public void onLongClickDate(Date date, View view) {
            }

            @Override
            public void onCaldroidViewCreated() {
            	if (caldroidFragment.getLeftArrowButton() != null) {
					setSelectDate(mCalendar.getTime());
					scalePanel.setCalendarTime(mCalendar.getTimeInMillis());
				}
            	
            	if (caldroidFragment.getMonthTitleTextView() != null) {
            		// Tapping the month title opens the year-month picker seeded from the tracked
            		// date; the chosen date is written to mCalendar and the calendar moves there.
            		caldroidFragment.getMonthTitleTextView().setOnClickListener(new OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						MonPickerDialog monDialog = new MonPickerDialog(mContext, new OnDateSetListener() {
    							@Override
    							public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    								mCalendar.set(Calendar.YEAR,year);
    								mCalendar.set(Calendar.MONTH,monthOfYear);
    								mCalendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
    								caldroidFragment.moveToDate(mCalendar.getTime());
    							}
    						}, mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DAY_OF_MONTH));
    						monDialog.setTitle(new SimpleDateFormat("yyyy-MM").format(mCalendar.getTime()));
    						monDialog.show();
    					}
    				});
				}
            }

        };
        caldroidFragment.setCaldroidListener(listener);
    }
	
	/**
	 * Sends the selected wheel unit to the panel, ignoring an out-of-range index, and shows the
	 * hour icon for index 0 or the minute icon otherwise.
	 */
	private void showTimeUnit() {
		int wheel = PlaybackWheelConfig.wheelIndex;
		if (scalePanel != null && wheel < PlaybackWheelConfig.WHEEL_TIME_UNITS.length) {
			scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[wheel]);
		}
		if (ivTimeUnit != null) {
			ivTimeUnit.setImageResource(wheel == 0 ? R.drawable.pb_wheel_hour_g : R.drawable.pb_wheel_min_g);
		}
		
	}
	
	/**
	 * A null view is ignored. Each tap flips the shared static wheel index between 0 and 1, so the
	 * choice is shared by every screen that reads PlaybackWheelConfig.
	 */
	public void setTimeUnit(ImageView imageView) {
		if (imageView == null) return;
		ivTimeUnit = imageView;
		ivTimeUnit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaybackWheelConfig.wheelIndex = PlaybackWheelConfig.wheelIndex == 0 ? 1 : 0;
				showTimeUnit();
			}
		});
		showTimeUnit();
	}

	@Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Stores the calendar's state in the bundle under a fixed key.
        if (caldroidFragment != null) {
            caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
        }
    }

	@Override
	public void onValueChange(Calendar calendar) {
		
	}
	
	@Override
	public void onValueChangeEnd(Calendar calendar) {
		if (mCalendar.get(Calendar.YEAR) != calendar.get(Calendar.YEAR)
				|| mCalendar.get(Calendar.MONTH) != calendar.get(Calendar.MONTH)
				|| mCalendar.get(Calendar.DAY_OF_MONTH) != calendar.get(Calendar.DAY_OF_MONTH)) {
			caldroidFragment.moveToDate(calendar.getTime());
			setSelectDate(calendar.getTime());
		}
		
		mCalendar.setTime(calendar.getTime());
		
		if (calCallback != null) {
			// Reports the new time with a 1-based month on every drag end, even when the day did
			// not change.
			calCallback.sendCurrentSelectTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH),calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
		}
	}
	
	@Override
	public void updateDateTimeRange() {
		
	}
	
	@Override
	public void getDataByDate(int year, int month, int day) {
		if (calCallback != null) {
			calCallback.getDataByDate(year, month, day);
		}
	}
	
	/**
	 * Receiver of data requests and state changes. Every call built inside this class passes a
	 * 1-based month.
	 */
	public interface CaldroidSelectorCallback {
		public void getDataByMonth(int year, int month);
		public void getDataByDate(int year, int month, int day);
		public void sendCurrentMonth(int year, int month);
		public void sendCurrentDate(int year, int month, int day);
		public void sendCurrentSelectTime(int year, int month, int day, int h, int min);
		public void disableScalePanel(boolean status);
	}
}
