/*
 * Couples a Caldroid month calendar with a PlaybackScalePanel time scale so both show the same
 * recording day. Taps on calendar cells, month swipes and the end of a scale drag all pass through
 * setSelectDate or onValueChangeEnd, which keep mCalendar, lastSelectDate and the scale panel in
 * step and report to a CaldroidSelectorCallback. The days of a month that have recordings are
 * cached in dataByMonth and drawn as selected calendar cells. The minute data for a day arrives as
 * hex strings, is turned into time ranges and is handed to the scale panel. The scale panel is
 * covered by a mask and disabled unless the chosen day is one of the marked days.
 * setScalePanelView should run before setCaldroidFragment, because the calendar listeners and the
 * layout pass read scalePanel and scalePanelContainer.
 */
package push.lite.pelmetra.com;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pelmetra.playback.PlaybackScalePanel;
import com.pelmetra.playback.PlaybackTVideoFile;
import com.pelmetra.playback.PlaybackWheelConfig;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Registers itself as the scale panel's value listener, so only the end of a drag
 * (onValueChangeEnd) updates the calendar side.
 */
public class PlaybackHd_CalendarBase implements PlaybackScalePanel.OnValueChangeListener{

	/**
	 * Builds the dataByMonth keys; month 3 of a year gives a key ending in "-03", the same form
	 * hasMonthData builds by hand.
	 */
	private static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM");
	public CaldroidFragment caldroidFragment;
	private FrameLayout scalePanelContainer;
	private PlaybackScalePanel scalePanel;
	/**
	 * Handed to the scale panel in setScalePanelView, to limit sliding to one 24-hour day.
	 */
	private boolean isBoundary = true;    //是否限制在24小时内左右滑动
	/**
	 * When true, random month data and a fixed day string are injected in place of callback
	 * results.
	 */
	private boolean isTest = false;
	private Context mContext;
	private ImageView ivTimeUnit;
	/**
	 * The day the calendar side treats as current; onChangeMonth moves it between months and
	 * onValueChangeEnd syncs it to the scale time.
	 */
	private Calendar mCalendar;
	/**
	 * The cell drawn with the red highlight; setSelectDate clears its old styling before it moves
	 * to a new date.
	 */
	private Date lastSelectDate;
	private FrameLayout calendarContainer;
	/**
	 * Created lazily and reused; it is added over the scale panel while the panel is disabled.
	 */
	private TextView maskView;
	/**
	 * Maps "yyyy-MM" keys to the day numbers with recordings; created on the first onChangeMonth
	 * and filled by setRecordDataResourceForDates.
	 */
	private HashMap<String,int[]> dataByMonth;
	private CaldroidSelectorCallback calCallback;

	/**
	 * Runs once, because it unregisters itself first. It stretches the calendar container to the
	 * calendar's measured height plus the free screen space left under it.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener CalendarViewTreeObserver = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			calendarContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)calendarContainer.getLayoutParams();
			// Reads the fragment's view, the container's first child, only after layout, when its
			// height is known.
			int calendarHeight = calendarContainer.getChildAt(0).getHeight();
			layoutParams.height = calendarHeight + getCalendarPaddingHeight(calendarHeight);
			calendarContainer.setLayoutParams(layoutParams);
			calendarContainer.requestLayout();
		}
	};

	public PlaybackHd_CalendarBase(Context context) {
		mContext = context;
		mCalendar = Calendar.getInstance();
		lastSelectDate = mCalendar.getTime();
	}

	/**
	 * Reapplies the time unit because PlaybackWheelConfig.wheelIndex is static and may have
	 * changed while paused.
	 */
	public void onResume(){
		showTimeUnit();
	}

	protected void onSaveInstanceState(Bundle outState) {
		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState,"CALDROID_SAVED_STATE");
		}
	}

	/**
	 * Does nothing when no month data is cached; otherwise it wipes the cache, the scale panel's
	 * ranges and the calendar marks together, so no marks are left behind.
	 */
	public void clearShowingData(){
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

	public HashMap<String, List<PlaybackTVideoFile>> getAllRecordData(){
		return scalePanel.getAllRacordData();
	}

	/**
	 * Formats the scale panel's time, or the current time if no panel is attached, as "yyyy/MM/dd
	 * HH:mm:ss".
	 */
	@SuppressWarnings("deprecation")
	public String getCurrentSelectTimeStr(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		if (scalePanel != null) {
			return sdf.format(new Date(scalePanel.getCalendar().getTimeInMillis()));
		} else {
			return sdf.format(Calendar.getInstance().getTime());
		}
	}

	public long getCurrentSelectTimeInMillis(){
		if (scalePanel != null) {
			return scalePanel.getCalendar().getTimeInMillis();
		} else {
			return Calendar.getInstance().getTimeInMillis();
		}
	}

	public int getCurrentSelectTimeYear(){
		if (scalePanel != null) {
			return scalePanel.getCalendar().get(Calendar.YEAR);
		} else {
			return  Calendar.getInstance().get(Calendar.YEAR);
		}
	}

	/**
	 * Calendar.MONTH is 0-based, so the result is 1 to 12, matching the months used by the
	 * callbacks.
	 */
	public int getCurrentSelectTimeMonth(){
		int month;
		if (scalePanel != null) {
			month = scalePanel.getCalendar().get(Calendar.MONTH);
		} else {
			month = Calendar.getInstance().get(Calendar.MONTH);
		}
		return month + 1;
	}

	public int getCurrentSelectTimeDay(){
		if (scalePanel != null) {
			return scalePanel.getCalendar().get(Calendar.DAY_OF_MONTH);
		} else {
			return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		}
	}

	/**
	 * True only when the time shown on the scale falls on the same calendar day as the highlighted
	 * cell.
	 */
	public boolean isScalePanelAvailable(){
		if (scalePanel != null) {
			return isSameDay(scalePanel.getCalendar().getTime(),lastSelectDate);
		}
		return false;
	}

	public Calendar getMCalendar() {
		return mCalendar;
	}

	//判断是否有这个月的录影资料
	public boolean hasMonthData(int selectYear, int selectMonth){
		if (dataByMonth == null) {
			return false;
		} else {
			// Pads single-digit months, so month 3 looks up "<year>-03", the same key that
			// sDateFormat writes.
			String key = new StringBuilder(String.valueOf(selectYear)).append("-").append(
					selectMonth < 10 ? "0" + selectMonth : selectMonth).toString();
			int[] dayData = dataByMonth.get(key);
			if (dayData != null) {
				return true;
			}
		}
		return false;
	}

	//判断这一天是否有数据
	public boolean hasDateData(int year, int month, int day){
		// month is 1-based here and converted for Calendar; the time of day is left at the current
		// clock, since only the day is compared.
		if (scalePanel != null) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR,year);
			cal.set(Calendar.MONTH,month-1);
			cal.set(Calendar.DAY_OF_MONTH,day);
			return scalePanel.isSetRecordDataByDate(cal.getTime());
		}
		return false;
	}

	public boolean isCurrentTimeHasData(){
		return scalePanel.isCurrentTimeHasData();
	}

	public void setCaldroidSelectorCallback(CaldroidSelectorCallback callback){
		this.calCallback = callback;
	}

	public void setBoundary(boolean boundary) {
		if (scalePanel != null) {
			scalePanel.setBoundary(boundary);
		}
	}


	/****************以下Calendar调用****************/
	private void setSelectDate(Date date) {
		// Removes the highlight from the previous day first, so only one cell is ever styled red.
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
			// Selected cells are days that have recordings; only those enable the scale panel, and
			// their day data is requested if the panel does not have it yet.
			if (caldroidFragment.isSelectedDate(date)) {
				caldroidFragment.setBackgroundResourceForDate(R.drawable.calendar_cell_red_blue_bg, date);
				disableScalePanel(false);
				if (!scalePanel.isSetRecordDataByDate(date)) {
					if (calCallback != null) {
						calCallback.getDataByDate(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH) + 1,cal.get(Calendar.DAY_OF_MONTH));
					}
					if (isTest) {
						addRecoedDataByString(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH) + 1,cal.get(Calendar.DAY_OF_MONTH),
								"fffffffffabcfff0;"
										+ "ffffffffffff0000;"
										+ "fffc27fffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "ffffff243ffffff0;"
										+ "000000001230000;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "fffffffffffffff0;"
										+ "ccccfffffffffff0;");
					}
				}
			} else {
				// The chosen day has no recordings, so the panel is masked and the callback is
				// told.
				disableScalePanel(true);
			}

			if (calCallback != null) {
				// The hour and minute come from the date passed in, so a date from a calendar tap
				// reports the time carried by that Date.
				calCallback.sendCurrentSelectTime(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH) + 1,cal.get(Calendar.DAY_OF_MONTH),
						cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
			}
			caldroidFragment.refreshView();
		}
	}

	/**
	 * month is 1-based. Passing null days skips caching but still clears the month's marks.
	 */
	public void setRecordDataResourceForDates(int year,int month,int[] days){
		if (days != null) {
			Calendar calendar = Calendar.getInstance();
			// Day 1 is set so the key always names the given month, even when the current day of
			// month is past the month's end.
			calendar.set(year,month-1,1);
			String key = sDateFormat.format(calendar.getTime());
			dataByMonth.put(key, days);
		}

		if (caldroidFragment != null) {
			//清掉旧的设置
			Calendar cal = Calendar.getInstance();
			cal.set(year,month-1,1);
			int days_num = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
			// Clears each day of the month before marking, so days dropped from a newer list lose
			// their mark.
			for (int i = 0; i < days_num; i++) {
				cal.set(year,month-1,i+1);
				caldroidFragment.clearSelectedDate(cal.getTime());
			}

			for (int i = 0; days != null && i < days.length; i++) {
				int day = days[i];
				// Entries of 0 or past the month's length are skipped; for a 30-day month, the
				// values 0 and 31 are both ignored.
				if (day > 0 && day <= days_num) {
					cal.set(year,month-1,day);
					caldroidFragment.setSelectedDate(cal.getTime());
				}
			}
			// Redraws the highlighted day, blue-on-red if it now has data. The panel is enabled
			// only when that day lies in the month on display.
			if (lastSelectDate != null) {
				if (caldroidFragment.isSelectedDate(lastSelectDate)) {
					caldroidFragment.setBackgroundResourceForDate(R.drawable.calendar_cell_red_blue_bg, lastSelectDate);
					cal.setTime(lastSelectDate);
					if (cal.get(Calendar.YEAR) == caldroidFragment.getYear()
							&& (cal.get(Calendar.MONTH) + 1) == caldroidFragment.getMonth()) {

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

	//sHour: 24 hour strings separated by ';', each hex digit marks 4 minutes
	public void addRecoedDataByString(int year, int month, int day, String sHour){
		String[] sMins = sHour.split(";");
		boolean[][] timeData = new boolean[24][60];
		if (sMins.length != 24) {
			Log.e("PB", "sHour.length="+sMins.length);
		} else {
			for (int i=0; i < sMins.length; i++) {
				timeData[i] = new boolean[60];
				for (int j =0; j < 15; j += 1) {
					String s = sMins[i].substring(j, j+1);
					if (s.equals("1")) {
						timeData[i][j*4] = true;timeData[i][j*4+1] = false;
						timeData[i][j*4+2] = false;timeData[i][j*4+3] = false;
					} else if (s.equals("2")) {
						timeData[i][j*4] = false;timeData[i][j*4+1] = true;
						timeData[i][j*4+2] = false;timeData[i][j*4+3] = false;
					} else if (s.equals("3")) {
						timeData[i][j*4] = true;timeData[i][j*4+1] = true;
						timeData[i][j*4+2] = false;timeData[i][j*4+3] = false;
					} else if (s.equals("4")) {
						timeData[i][j*4] = false;timeData[i][j*4+1] = false;
						timeData[i][j*4+2] = true;timeData[i][j*4+3] = false;
					} else if (s.equals("5")) {
						timeData[i][j*4] = true;timeData[i][j*4+1] = false;
						timeData[i][j*4+2] = true;timeData[i][j*4+3] = false;
					} else if (s.equals("6")) {
						timeData[i][j*4] = false;timeData[i][j*4+1] = true;
						timeData[i][j*4+2] = true;timeData[i][j*4+3] = false;
					} else if (s.equals("7")) {
						timeData[i][j*4] = true;timeData[i][j*4+1] = true;
						timeData[i][j*4+2] = true;timeData[i][j*4+3] = false;
					} else if (s.equals("8")) {
						timeData[i][j*4] = false;timeData[i][j*4+1] = false;
						timeData[i][j*4+2] = false;timeData[i][j*4+3] = true;
					} else if (s.equals("9")) {
						timeData[i][j*4] = true;timeData[i][j*4+1] = false;
						timeData[i][j*4+2] = false;timeData[i][j*4+3] = true;
					} else if (s.equals("a")) {
						timeData[i][j*4] = false;timeData[i][j*4+1] = true;
						timeData[i][j*4+2] = false;timeData[i][j*4+3] = true;
					} else if (s.equals("b")) {
						timeData[i][j*4] = true;timeData[i][j*4+1] = true;
						timeData[i][j*4+2] = false;timeData[i][j*4+3] = true;
					} else if (s.equals("c")) {
						timeData[i][j*4] = false;timeData[i][j*4+1] = false;
						timeData[i][j*4+2] = true;timeData[i][j*4+3] = true;
					} else if (s.equals("d")) {
						timeData[i][j*4] = true;timeData[i][j*4+1] = false;
						timeData[i][j*4+2] = true;timeData[i][j*4+3] = true;
					} else if (s.equals("e")) {
						timeData[i][j*4] = false;timeData[i][j*4+1] = true;
						timeData[i][j*4+2] = true;timeData[i][j*4+3] = true;
					} else if (s.equals("f")) {
						timeData[i][j*4] = true;timeData[i][j*4+1] = true;
						timeData[i][j*4+2] = true;timeData[i][j*4+3] = true;
					} else if (s.equals("0")) {
						timeData[i][j*4] = false;timeData[i][j*4+1] = false;
						timeData[i][j*4+2] = false;timeData[i][j*4+3] = false;
					} else {
						Log.e("PB", "s"+(j*4)+"="+s);
					}
				}
			}
		}
		// Runs even after a bad part count, which hands the panel an empty list for that day.
		addRecordDataToPanel(year,month,day,timeData);
	}

	/**
	 * Walks the 1440 minute flags in order and turns each unbroken true run into one
	 * PlaybackTVideoFile. If minutes 10 to 19 of hour 3 are true, the false flag at minute 20
	 * closes a range from 03:10:00.000 to 03:19:59.999.
	 */
	private void addRecordDataToPanel(int year, int month, int day, boolean[][] timeData){
		List<PlaybackTVideoFile> list = new ArrayList<>();
		Calendar calendarStart = null, calendarEnd = null;
		boolean bStart = false, bEnd = false;
		for (int i = 0; i < 24; i++) {
			for (int j = 0; j < 60; j++) {
				if(timeData[i][j]){
					// Only the first true minute of a run sets the start; later true minutes just
					// extend it.
					if (bStart) continue;
					bStart = true;
					calendarStart = Calendar.getInstance();
					calendarStart.set(year,month - 1,day);
					calendarStart.set(Calendar.HOUR_OF_DAY,i);
					calendarStart.set(Calendar.MINUTE,j);
					calendarStart.set(Calendar.SECOND,0);
					calendarStart.set(Calendar.MILLISECOND,0);
				}else{
					if (!bStart) continue;
					bEnd = true;
					calendarEnd = Calendar.getInstance();
					calendarEnd.set(year,month - 1,day);
					// A run broken at minute 0 ends at :59 of the hour before. i-1 is at least 0,
					// because a run cannot be open at the first minute.
					if(j == 0){
						calendarEnd.set(Calendar.HOUR_OF_DAY,i-1);
						calendarEnd.set(Calendar.MINUTE,59);
					}else{
						calendarEnd.set(Calendar.HOUR_OF_DAY,i);
						calendarEnd.set(Calendar.MINUTE,j-1);
					}
					calendarEnd.set(Calendar.SECOND,59);
					calendarEnd.set(Calendar.MILLISECOND,999);
				}

				// The start and end flags are reset after each range, so the next true minute
				// begins a new run.
				if (bStart && bEnd) {
					PlaybackTVideoFile file = new PlaybackTVideoFile();
					file.startTime = calendarStart;//开始时间
					file.endTime = calendarEnd;    //结束时间
					list.add(file);
					bStart = false;
					bEnd = false;
				}
			}
		}
		// A run still open after the last minute is closed at 23:59:59.999 of the same day.
		if (bStart && !bEnd) {
			calendarEnd = Calendar.getInstance();
			calendarEnd.set(year,month - 1,day);
			calendarEnd.set(Calendar.HOUR_OF_DAY,23);
			calendarEnd.set(Calendar.MINUTE,59);
			calendarEnd.set(Calendar.SECOND,59);
			calendarEnd.set(Calendar.MILLISECOND,999);
			PlaybackTVideoFile file = new PlaybackTVideoFile();
			file.startTime = calendarStart;
			file.endTime = calendarEnd;
			list.add(file);
		}
		// The day is keyed with the Date(year, month, day) constructor, which takes years counted
		// from 1900 and a 0-based month.
		scalePanel.setTimeData(new Date(year - 1900, month - 1, day),list);
	}

	/**
	 * Enables the panel only if the displayed month is the given year/month and the given day is
	 * the highlighted day with recordings. Otherwise it disables the panel only when
	 * ifNotSelectDisable is set.
	 */
	public void judgmentScalePanelEnable(int year, int month, int day,boolean ifNotSelectDisable){
		//判断当显示的月份 == 选择的月份
		if (caldroidFragment.getYear() == year
				&& caldroidFragment.getMonth() == month) {
			Calendar calendar = Calendar.getInstance();
			calendar.set(year, month - 1, day);
			if (lastSelectDate != null) { //判断是选中日期
				if (caldroidFragment.isSelectedDate(lastSelectDate) && isSameDay(calendar.getTime(),lastSelectDate)) {
					disableScalePanel(false);
					return;
				}
			}
		}
		if (ifNotSelectDisable) {
			disableScalePanel(true);
		}
	}

	public void disableScalePanel(boolean disable){
		if (disable) {
			if (maskView == null) { //创建一个屏蔽层，来禁止使用ScalePanel
				maskView = new TextView(mContext);
				maskView.setTextColor(Color.BLUE);
				maskView.setTextSize(20);
				maskView.setText("");
				maskView.setGravity(Gravity.CENTER);
				maskView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				maskView.setBackgroundColor(Color.parseColor("#66adadad"));
			}
			// The mask is added only when the panel goes from enabled to disabled, so repeated
			// calls never add it twice.
			if (scalePanel.isEnabled()) {
				scalePanel.setEnabled(false);
				scalePanelContainer.addView(maskView);
			}
		} else {
			// removeView is called even if the mask is not attached, so enabling twice does no
			// harm.
			scalePanel.setEnabled(true);
			if (maskView != null) {
				scalePanelContainer.removeView(maskView);
			}
		}
		if (calCallback != null) {
			calCallback.disableScalePanel(disable);
		}
	}

	/**
	 * Throws IllegalArgumentException on null. Days match on era, year and day of year, so the
	 * time of day is ignored.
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
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
				cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	public static boolean isToday(Date date){
		return isSameDay(date,Calendar.getInstance().getTime());
	}

	/**
	 * Slot i holds day i+1 or 0, chosen by a coin flip; setRecordDataResourceForDates skips the
	 * zeros, so no day appears twice.
	 */
	private static int[] GenerateNonDuplicateRanDays(int last) {
		Random random = new Random();
		int[] days = new int[last];
		for (int i = 0; i < days.length; i++) {
			boolean bchecked = random.nextBoolean();
			if (bchecked) {
				days[i] = i + 1;
			} else {
				days[i] = 0;
			}
		}
		return days;
	}


	/******************以下ScaleP调用******************/
	public void setScalePanelView(FrameLayout container,PlaybackScalePanel scalePanel) {
		this.scalePanelContainer = container;
		this.scalePanel = scalePanel;
		scalePanel.setValueChangeListener(this);
		this.scalePanel.setBackgroundColor(Color.parseColor("#00000000"));
		TextView tvMonthDay = scalePanelContainer.findViewById(R.id.tvDateTime);
		this.scalePanel.setDateTimeTextView(tvMonthDay,18, 0);
		this.scalePanel.setBoundary(isBoundary);
		this.scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[PlaybackWheelConfig.wheelIndex]);
	}

	@Override
	public void getDataByDate(int year, int month, int day) {
		if (calCallback != null) {
			calCallback.getDataByDate(year, month, day);
		}
	}

	@Override
	public void updateDateTimeRange() {
	}

	/*********以下Calendar设置************/
	public void setCaldroidFragment(LinearLayout llCalendar) {
		// Sets up the fragment for the current month, with a fixed six-week grid and swiping
		// allowed.
		caldroidFragment = new CaldroidFragment();  //--Calendar initialization--

		//Setup Calendar
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);
		args.putBoolean("squareTextViewCell", true);
		caldroidFragment.setArguments(args);

		// mContext must be a FragmentActivity, or this cast throws.
		FragmentTransaction t = ((FragmentActivity) mContext).getSupportFragmentManager()
				.beginTransaction();
		t.replace(llCalendar.getId(), caldroidFragment);
		t.commit();

		// The listener is attached right after commit, so it is in place when the fragment calls
		// onCaldroidViewCreated.
		setCaldroidListenser();

		// llCalendar's parent must be a FrameLayout; its height is adjusted once layout has run.
		calendarContainer = (FrameLayout) llCalendar.getParent();
		calendarContainer.getViewTreeObserver().addOnGlobalLayoutListener(CalendarViewTreeObserver);
	}

	public void setCalendarTime(Calendar cal) {
		mCalendar.setTimeInMillis(cal.getTimeInMillis());
		if (scalePanel != null && cal != null) {
			scalePanel.setCalendarTime(cal.getTimeInMillis());
		}
	}

	/**
	 * Updates mCalendar, then the calendar grid and highlight, then the scale position; each step
	 * is skipped if its view is not attached.
	 */
	public void moveToTime(long timeInMillis) {
		mCalendar.setTimeInMillis(timeInMillis);
		if (caldroidFragment != null) {
			caldroidFragment.moveToDate(new Date(timeInMillis));
			setSelectDate(new Date(timeInMillis));
		}
		if (scalePanel != null){
			scalePanel.setCalendarTime(timeInMillis);
		}
	}


	private void setCaldroidListenser(){
		final CaldroidListener listener = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				Calendar cal = Calendar.getInstance();
				// Keeps the scale's time of day on the newly tapped date, so tapping a day does
				// not reset the playback time.
				int hour = scalePanel.getCalendar().get(Calendar.HOUR_OF_DAY);
				int minute = scalePanel.getCalendar().get(Calendar.MINUTE);
				int second = scalePanel.getCalendar().get(Calendar.SECOND);
				cal.setTime(date);
				cal.set(Calendar.HOUR_OF_DAY,hour);
				cal.set(Calendar.MINUTE,minute);
				cal.set(Calendar.SECOND,second);

				scalePanel.setCalendarTime(cal.getTimeInMillis());
				caldroidFragment.moveToDate(date);
				setSelectDate(date);

				if (calCallback != null) {
					calCallback.sendCurrentDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,cal.get(Calendar.DAY_OF_MONTH));
				}
			}

			@Override
			public void onChangeMonth(int month, int year) {
				// On a real month change the day of month is carried over, clamped to the new
				// month's length; day 31 moving into a 30-day month becomes day 30.
				if (mCalendar.get(Calendar.YEAR) != year
						|| mCalendar.get(Calendar.MONTH) + 1 != month) { //跳到别的月份
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR,year);
					cal.set(Calendar.MONTH, month - 1);
					cal.set(Calendar.DAY_OF_MONTH,1);
					int lastDayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
					if (mCalendar.get(Calendar.DAY_OF_MONTH) > lastDayOfMonth) {
						cal.set(Calendar.DAY_OF_MONTH,lastDayOfMonth);
					} else {
						cal.set(Calendar.DAY_OF_MONTH,mCalendar.get(Calendar.DAY_OF_MONTH));
					}
					mCalendar.setTime(cal.getTime());
				}
				if (calCallback != null) {
					calCallback.sendCurrentMonth(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1);
				}


				// Shows the scale's own date on the grid when it lies in the month now current.
				Calendar cal = scalePanel.getCalendar();
				if (mCalendar.get(Calendar.YEAR) == cal.get(Calendar.YEAR) && mCalendar.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
					caldroidFragment.moveToDate(cal.getTime());
				}

				judgmentScalePanelEnable(year, month, mCalendar.get(Calendar.DAY_OF_MONTH),true);

				if (dataByMonth == null) {
					dataByMonth = new HashMap<>();
				}
				String key = sDateFormat.format(mCalendar.getTime());
				int[] days = dataByMonth.get(key);
				// A month seen for the first time is requested from the callback; its days arrive
				// later through setRecordDataResourceForDates.
				if (days == null) {
					if (calCallback != null) {
						calCallback.getDataByMonth(year,month);
					}
					if (isTest) {
						days = GenerateNonDuplicateRanDays(mCalendar.getActualMaximum(Calendar.DATE));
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

				// The first highlight and scale position are applied only once the fragment
				// reports its left arrow button.
				if (caldroidFragment.getLeftArrowButton() != null) {
					setSelectDate(mCalendar.getTime());
					scalePanel.setCalendarTime(mCalendar.getTimeInMillis());
				}
				if (caldroidFragment.getMonthTitleTextView() != null) {
					caldroidFragment.getMonthTitleTextView().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Tapping the month title opens a picker. Its month is 0-based, like
							// Calendar.MONTH, so it is stored without adjustment.
							MonPickerDialog monPickerDialog = new MonPickerDialog(mContext,
									new DatePickerDialog.OnDateSetListener() {
										@Override
										public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
											mCalendar.set(Calendar.YEAR,year);
											mCalendar.set(Calendar.MONTH,month);
											mCalendar.set(Calendar.DAY_OF_MONTH,dayOfMonth);
											caldroidFragment.moveToDate(mCalendar.getTime());
										}
									}, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
									mCalendar.get(Calendar.DAY_OF_MONTH));
							monPickerDialog.setTitle(new SimpleDateFormat("yyyy-MM").format(mCalendar.getTime()));
							monPickerDialog.show();
						}
					});
				}
			}
		};
		caldroidFragment.setCaldroidListener(listener);
	}



	/**
	 * Index 0 shows the hour icon and any other index shows the minute icon. The scale is updated
	 * only while the index is within WHEEL_TIME_UNITS.
	 */
	private void showTimeUnit(){
		int timeUnitIndex = PlaybackWheelConfig.wheelIndex;
		if (scalePanel != null
				&& timeUnitIndex < PlaybackWheelConfig.WHEEL_TIME_UNITS.length) {
			scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[timeUnitIndex]);
		}
		if (ivTimeUnit != null) {
			ivTimeUnit.setImageResource((timeUnitIndex == 0) ? R.drawable.pb_wheel_hour_g
					: R.drawable.pb_wheel_min_g);
		}
	}

	public void setTimeUnit(ImageView ivTimeUnit) {
		if (ivTimeUnit == null) {
			return;
		}
		this.ivTimeUnit = ivTimeUnit;
		ivTimeUnit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles the static index between 0 and 1, which every instance sees.
				PlaybackWheelConfig.wheelIndex = (PlaybackWheelConfig.wheelIndex == 0) ? 1 : 0;
				showTimeUnit();
			}
		});
		showTimeUnit();
	}

	/**
	 * Returns the screen height left after the calendar, the scale panel container and two fixed
	 * values passed through PelmetraLib.sc, which differ when DeviceList.TV_DEVICE is set. A
	 * negative result becomes 0.
	 */
	private int getCalendarPaddingHeight(int calendarHeight) {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int height = dm.heightPixels - calendarHeight - scalePanelContainer.getHeight() - PelmetraLib.sc(DeviceList.TV_DEVICE ? 0 : 64)
				- PelmetraLib.sc(DeviceList.TV_DEVICE ? 96 : 52);
		if(height>0)
			return height;
		else
			return 0;
	}

	@Override
	public void onValueChange(Calendar cal) {
	}

	@Override
	public void onValueChangeEnd(Calendar cal) {
		// The grid and highlight move only when the drag crosses into another day; mCalendar is
		// synced every time.
		if (mCalendar.get(Calendar.YEAR) != cal.get(Calendar.YEAR) || mCalendar.get(Calendar.MONTH) != cal.get(Calendar.MONTH) ||
				mCalendar.get(Calendar.DAY_OF_MONTH) != cal.get(Calendar.DAY_OF_MONTH)) {
			caldroidFragment.moveToDate(cal.getTime());
			setSelectDate(cal.getTime());
		}

		mCalendar.setTime(cal.getTime());

		if (calCallback != null) {
			calCallback.sendCurrentSelectTime(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE));
		}
	}

	/**
	 * Months passed through every method here are 1-based.
	 */
	public interface CaldroidSelectorCallback{

		void getDataByDate(int year,int month,int day);

		void getDataByMonth(int year,int month);

		void sendCurrentMonth(int year,int month);

		void sendCurrentDate(int year,int month,int day);

		void sendCurrentSelectTime(int year,int month,int day,int hourOfDay,int minute);

		void disableScalePanel(boolean bDisable);
	}

	private class MonPickerDialog extends DatePickerDialog{

		public MonPickerDialog(Context context, DatePickerDialog.OnDateSetListener callBack, int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
			try {
				// hide the day column of the picker
				View dd = ((ViewGroup) ((ViewGroup) getDatePicker().getChildAt(0)).getChildAt(0)).getChildAt(2);
				if (dd != null) {
					dd.setVisibility(View.GONE);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onDateChanged(DatePicker view, int year, int month, int day) {
			// Keeps the title in "yyyy-MM" form as the wheels move.
			super.onDateChanged(view, year, month, day);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR,year);
			cal.set(Calendar.MONTH,month);
			cal.set(Calendar.DAY_OF_MONTH,day);
			this.setTitle(new SimpleDateFormat("yyyy-MM").format(cal.getTime()));
		}
	}

}
