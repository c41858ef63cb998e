/*
 * Stand-in for Caldroid's CaldroidFragment (com.roomorama:caldroid), whose served build needs the
 * old support library rather than androidx: a month calendar on androidx's Fragment with the
 * members this app calls. It shows a header (previous arrow, month title, next arrow), the weekday
 * names from Sunday, and the weeks of the month, days of the months around it in grey. Each day
 * may be selected and may carry its own background resource and text colour resource. Taps, long
 * presses and month changes go to the CaldroidListener; a horizontal fling changes the month when
 * swiping is enabled.
 */
package com.roomorama.caldroid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Holds the month, the year and the look flags, read from the arguments in onCreate, and keeps
 * selections, backgrounds and text colours in maps keyed by each day's yyyyMMdd text; refreshView
 * rebuilds every week row from them. Views exist only from onCreateView to onDestroyView, so a
 * month change before then only updates the fields, and the listener first hears the month in
 * onViewCreated.
 */
public class CaldroidFragment extends Fragment {
	/** Argument keys: the month (1-12) and year shown first, and the look. */
	public static final String MONTH = "month";
	public static final String YEAR = "year";
	public static final String ENABLE_SWIPE = "enableSwipe";
	public static final String SIX_WEEKS_IN_CALENDAR = "sixWeeksInCalendar";
	public static final String SQUARE_TEXT_VIEW_CELL = "squareTextViewCell";
	private static final String SELECTED_DATES = "selectedDates";

	private static final int OTHER_MONTH_TEXT = Color.rgb(0x9e, 0x9e, 0x9e);
	private static final int SELECTED_BACKGROUND = Color.rgb(0x90, 0xca, 0xf9);

	private int month = -1;
	private int year = -1;
	private boolean enableSwipe = true;
	private boolean sixWeeksInCalendar = true;
	private boolean squareTextViewCell = false;

	private final Set<String> selectedDates = new HashSet<String>();
	private final Map<String, Integer> backgroundForDate = new HashMap<String, Integer>();
	private final Map<String, Integer> textColorForDate = new HashMap<String, Integer>();
	private final SimpleDateFormat keyFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

	private CaldroidListener caldroidListener;
	private Button leftArrowButton;
	private Button rightArrowButton;
	private TextView monthTitleTextView;
	private LinearLayout weeksLayout;

	public void setCaldroidListener(CaldroidListener listener) {
		caldroidListener = listener;
	}

	/** The month shown, 1-12. */
	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	/** Null until the view is created. */
	public Button getLeftArrowButton() {
		return leftArrowButton;
	}

	/** Null until the view is created. */
	public TextView getMonthTitleTextView() {
		return monthTitleTextView;
	}

	private String key(Date date) {
		return keyFormat.format(date);
	}

	public void setSelectedDate(Date date) {
		selectedDates.add(key(date));
	}

	public void clearSelectedDate(Date date) {
		selectedDates.remove(key(date));
	}

	public void clearSelectedDates() {
		selectedDates.clear();
	}

	public boolean isSelectedDate(Date date) {
		return date != null && selectedDates.contains(key(date));
	}

	public void setBackgroundResourceForDate(int backgroundRes, Date date) {
		backgroundForDate.put(key(date), backgroundRes);
	}

	public void clearBackgroundResourceForDate(Date date) {
		backgroundForDate.remove(key(date));
	}

	public void setTextColorForDate(int colorRes, Date date) {
		textColorForDate.put(key(date), colorRes);
	}

	public void clearTextColorForDate(Date date) {
		textColorForDate.remove(key(date));
	}

	/** Shows the month that holds date; the listener hears of it when the month changes. */
	public void moveToDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		showMonth(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
	}

	private void showMonth(int newMonth, int newYear) {
		if (newMonth == month && newYear == year) {
			return;
		}
		month = newMonth;
		year = newYear;
		if (weeksLayout != null) {
			refreshView();
			if (caldroidListener != null) {
				caldroidListener.onChangeMonth(month, year);
			}
		}
	}

	private void stepMonth(int step) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		cal.add(Calendar.MONTH, step);
		showMonth(cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
	}

	/** Puts the month, the year, the flags and the selected days in outState under key. */
	public void saveStatesToKey(Bundle outState, String key) {
		Bundle state = new Bundle();
		state.putInt(MONTH, month);
		state.putInt(YEAR, year);
		state.putBoolean(ENABLE_SWIPE, enableSwipe);
		state.putBoolean(SIX_WEEKS_IN_CALENDAR, sixWeeksInCalendar);
		state.putBoolean(SQUARE_TEXT_VIEW_CELL, squareTextViewCell);
		state.putStringArrayList(SELECTED_DATES, new ArrayList<String>(selectedDates));
		outState.putBundle(key, state);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		Calendar today = Calendar.getInstance();
		if (args != null) {
			month = args.getInt(MONTH, -1);
			year = args.getInt(YEAR, -1);
			enableSwipe = args.getBoolean(ENABLE_SWIPE, true);
			sixWeeksInCalendar = args.getBoolean(SIX_WEEKS_IN_CALENDAR, true);
			squareTextViewCell = args.getBoolean(SQUARE_TEXT_VIEW_CELL, false);
		}
		if (month < 1 || year < 0) {
			month = today.get(Calendar.MONTH) + 1;
			year = today.get(Calendar.YEAR);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER_VERTICAL);
		leftArrowButton = new Button(context);
		leftArrowButton.setText("<");
		leftArrowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stepMonth(-1);
			}
		});
		rightArrowButton = new Button(context);
		rightArrowButton.setText(">");
		rightArrowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stepMonth(1);
			}
		});
		monthTitleTextView = new TextView(context);
		monthTitleTextView.setGravity(Gravity.CENTER);
		monthTitleTextView.setTextColor(Color.BLACK);
		monthTitleTextView.setTypeface(Typeface.DEFAULT_BOLD);
		header.addView(leftArrowButton);
		header.addView(monthTitleTextView, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		header.addView(rightArrowButton);
		root.addView(header);

		LinearLayout weekdays = new LinearLayout(context);
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) {
			TextView name = new TextView(context);
			name.setGravity(Gravity.CENTER);
			name.setTextColor(Color.DKGRAY);
			name.setText(names[d].toUpperCase(Locale.getDefault()));
			weekdays.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		root.addView(weekdays);

		// A fling here changes the month at once with no paging animation, whereas Caldroid swipes
		// its months through a view pager.
		weeksLayout = new SwipeLayout(context);
		weeksLayout.setOrientation(LinearLayout.VERTICAL);
		root.addView(weeksLayout);
		refreshView();
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (caldroidListener != null) {
			caldroidListener.onCaldroidViewCreated();
			caldroidListener.onChangeMonth(month, year);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		weeksLayout = null;
		leftArrowButton = null;
		rightArrowButton = null;
		monthTitleTextView = null;
	}

	/** Draws the month again with the current selections, backgrounds and colours. */
	public void refreshView() {
		if (weeksLayout == null) {
			return;
		}
		Context context = weeksLayout.getContext();
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(year, month - 1, 1);
		monthTitleTextView.setText(new SimpleDateFormat("MMMM yyyy", Locale.getDefault())
				.format(first.getTime()).toUpperCase(Locale.getDefault()));

		Calendar day = (Calendar) first.clone();
		// Weeks here always start on Sunday; Caldroid lets a startDayOfWeek argument change the
		// first day, and this stub reads no such key.
		day.add(Calendar.DAY_OF_MONTH, -(first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		int lead = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int weeks = sixWeeksInCalendar ? 6
				: (lead + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;

		weeksLayout.removeAllViews();
		for (int w = 0; w < weeks; w++) {
			LinearLayout row = new LinearLayout(context);
			for (int d = 0; d < 7; d++) {
				row.addView(makeCell(context, day.getTime(), day.get(Calendar.MONTH) == month - 1),
						new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			weeksLayout.addView(row);
		}
	}

	private View makeCell(Context context, final Date date, boolean inMonth) {
		TextView cell = squareTextViewCell ? new SquareTextView(context) : new TextView(context);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cell.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
		cell.setGravity(Gravity.CENTER);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		cell.setPadding(0, pad, 0, pad);

		String k = key(date);
		Integer colorRes = textColorForDate.get(k);
		if (colorRes != null) {
			cell.setTextColor(context.getResources().getColor(colorRes, null));
		} else {
			cell.setTextColor(inMonth ? Color.BLACK : OTHER_MONTH_TEXT);
		}
		Integer backgroundRes = backgroundForDate.get(k);
		if (backgroundRes != null) {
			cell.setBackgroundResource(backgroundRes);
		} else if (selectedDates.contains(k)) {
			cell.setBackgroundColor(SELECTED_BACKGROUND);
		}

		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (caldroidListener != null) {
					caldroidListener.onSelectDate(date, v);
				}
			}
		});
		cell.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (caldroidListener != null) {
					caldroidListener.onLongClickDate(date, v);
				}
				return true;
			}
		});
		return cell;
	}

	/** A day cell as tall as it is wide. */
	private static class SquareTextView extends TextView {
		SquareTextView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		}
	}

	/** The weeks; it watches every touch for a horizontal fling before the cells get it. */
	private class SwipeLayout extends LinearLayout {
		private final GestureDetector detector;

		SwipeLayout(Context context) {
			super(context);
			detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
					if (e1 == null || Math.abs(velocityX) <= Math.abs(velocityY)) {
						return false;
					}
					stepMonth(e2.getX() < e1.getX() ? 1 : -1);
					return true;
				}
			});
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			if (enableSwipe) {
				detector.onTouchEvent(ev);
			}
			return super.dispatchTouchEvent(ev);
		}
	}
}
