/*
 * Connects a PlaybackScalePanel timeline to the playback screen. It loads per-day recording maps
 * into the panel and turns panel scroll events into date-time callbacks with 1-based months. It
 * also runs a clip-selection mode, with two draggable bars and a border drawn over the panel.
 * setScalePanelView must run first: it stores the panel and its container and creates the bar
 * views and the two Calendars that getEditTime, toggleEditVideoBar and the touch handler use. In
 * edit mode, leftTimeCal and rightTimeCal hold the selected times, and bar margins, border margins
 * and tooltips are derived from them through the panel's time/position mapping.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmetra.playback.BorderView;
import com.pelmetra.playback.PlaybackScalePanel;
import com.pelmetra.playback.PlaybackTVideoFile;
import com.pelmetra.playback.PlaybackWheelConfig;
import com.pelmetra.widget.ToolTip;
import com.pelmetra.widget.ToolTipView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PlaybackHd_CgiBase implements PlaybackScalePanel.OnValueChangeListener
{

	/**
	 * Owning screen; used only to look up the date-time TextView handed to the panel.
	 */
	PlaybackHd_Cgi parent;
	private Context mContext;

	private PlaybackScalePanel scalePanel;
	private FrameLayout scalePanelContainer;
	/**
	 * Last settled timeline time, copied in onValueChangeEnd; until the first scroll ends it holds
	 * the construction time.
	 */
	private Calendar mCalendar;
	private ImageView ivTimeUnit;

	/**
	 * Receiver of time-change and data requests; may stay null, and every forwarding method checks
	 * it first.
	 */
	private CaldroidSelectorCallback calCallback;

	public PlaybackHd_CgiBase(Context context, PlaybackHd_Cgi parent)
	{
		// Field initializers run before this body, so the dp defaults below are replaced with
		// pixel values here; with density 2.0 the bars become 60x100 px and the top margin 2 px.
		this.mContext = context;
		this.parent = parent;
		mCalendar = Calendar.getInstance();
		mDensity = context.getResources().getDisplayMetrics().density;
		editBarWidth = (int) (30.0F * mDensity);
		editBarHeight = (int) (50.0F * mDensity);
		editTopMargin = (int) (1.0F * mDensity);
	}

	/**
	 * After construction these three hold pixels, not dp.
	 */
	private int editBarWidth = 30; // left & right bar width (dp)
	private int editBarHeight = 50; // left & right bar height (dp)
	private int editTopMargin = 3; // top margin for edit video bar (dp)
	private float mDensity;
	private ImageView ivEditVideoLeftBar, ivEditVideoRightBar;
	private BorderView ivEditVideoBorder;
	/**
	 * True from ACTION_DOWN on a bar until ACTION_UP on the same bar; it keeps a second bar from
	 * taking over mid-drag.
	 */
	private boolean isTouchEditVideoBar = false;
	protected boolean isEditVideo = false;
	/**
	 * View id of the bar that last received ACTION_DOWN; MOVE events from the other bar are
	 * ignored.
	 */
	private int touchEditVideoBarId; // touching right "id"
	/**
	 * Half-width of the default selection window; toggling edit mode at 12:00:00 selects 11:59:45
	 * to 12:00:15.
	 */
	private static long DOWNLOAD_DEFAULT_TIME_RANGE = 15 * 1000; // (msec)
	/**
	 * Largest allowed gap between the two selected times, enforced by checkEditDateTimeRange when
	 * a drag ends.
	 */
	public long maxTimeRangeMillisSec = 180 * 1000; // 3 minutes (msec)
	/**
	 * Created in setEditVideoBar; showEditDateTime later replaces them with the Calendar objects
	 * the panel returns.
	 */
	private Calendar leftTimeCal, rightTimeCal;
	/**
	 * Static starting value applied to every panel in setScalePanelView; setBoundary forwards to
	 * the panel and leaves this field unchanged.
	 */
	private static boolean isBoundary = false;

	/**
	 * Reapplies the shared wheel index, which another instance or screen may have changed in the
	 * meantime.
	 */
	public void onResume()
	{
		showTimeUnit();
	}

	public void clearTimeLineData()
	{
		if (null != scalePanel)
		{
			scalePanel.clearRacordData();
		}
	}

	public void setAllRacordData(HashMap<String, List<PlaybackTVideoFile>> racordData)
	{
		if (null != scalePanel)
		{
			scalePanel.setAllRacordData(racordData);
		}
	}

	public void setScrollToTime(Calendar scrollToTime)
	{
		if (scalePanel != null && scrollToTime != null)
		{
			scalePanel.setCalendarTime(scrollToTime.getTimeInMillis());
		}
	}

	public boolean hasDataAtCurrentTime()
	{
		if (scalePanel != null)
		{
			return scalePanel.isCurrentTimeHasData();
		}
		return false;
	}

	public void setCurrentSelectTime(int year, int month, int day, int hour, int minute, int second)
	{
		if (scalePanel != null)
		{
			Calendar calendar = Calendar.getInstance();
			// Callers pass a 1-based month, while Calendar months are 0-based; milliseconds are
			// zeroed so the panel receives a whole second.
			calendar.set(year, month - 1, day, hour, minute, second);
			calendar.set(Calendar.MILLISECOND, 0);
			scalePanel.setCalendarTime(calendar.getTimeInMillis());
		}
	}

	public String getCurrentSelectTimeStr()
	{
		// A new formatter on each call; the result looks like 2020/03/05 14:07:09 in the device
		// time zone.
		SimpleDateFormat timeSrcSDF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		if (null != scalePanel)
			return timeSrcSDF.format(scalePanel.getCalendar().getTime());
		else
			return timeSrcSDF.format(Calendar.getInstance().getTime());
	}

	/**
	 * Requires setScalePanelView to have run, since the two Calendars are created there. The
	 * stored Calendars are the same objects as the fields, so a later toggleEditVideoBar, which
	 * mutates them in place, also changes a file returned earlier.
	 */
	public PlaybackTVideoFile getEditTime()
	{
		PlaybackTVideoFile videoFile = new PlaybackTVideoFile();
		// Bars can be crossed, so the sign decides which one is the start. Left 10:00:00 and right
		// 09:59:45 give -15000, which puts right first and yields seconds 15.
		long millisec = rightTimeCal.getTimeInMillis() - leftTimeCal.getTimeInMillis();
		if (millisec > 0)
		{ // rightCal > leftCal
			videoFile.startTime = leftTimeCal;
			videoFile.endTime = rightTimeCal;
		}
		else if (millisec < 0)
		{ // rightCal < leftCal
			videoFile.startTime = rightTimeCal;
			videoFile.endTime = leftTimeCal;
			millisec = millisec * -1;
		}
		// With equal times neither branch runs: start and end stay at PlaybackTVideoFile's
		// defaults and seconds is 0.
		videoFile.seconds = (int) (millisec / 1000);
		return videoFile;
	}

	public long getCurrentSelectTimeInMillis()
	{
		if (null != scalePanel)
			return scalePanel.getCalendar().getTimeInMillis();
		else
			return Calendar.getInstance().getTimeInMillis();
	}

	public Calendar getMCalendar()
	{
		return mCalendar;
	}

	public boolean hasDayData(int y, int m, int d)
	{
		boolean result = false;
		if (scalePanel != null)
		{
			// Only year, month (converted from 1-based) and day are set; the time of day stays at
			// the current time.
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, y);
			cal.set(Calendar.MONTH, m - 1);
			cal.set(Calendar.DATE, d);
			result = scalePanel.isSetRecordDataByDate(cal.getTime());
		}
		return result;
	}

	public void setTimeSelectorCallback(CaldroidSelectorCallback calendarSelectorCallback)
	{
		calCallback = calendarSelectorCallback;
	}

	public void setBoundary(boolean boundary)
	{
		if (scalePanel != null)
		{
			scalePanel.setBoundary(boundary);
		}
	}

	// Each hour is 15 hex digits; each digit holds 4 one-minute flags (lowest bit first)
	public void addRecordDataByString(int y, int m, int d, String hours)
	{
		// Expects 24 semicolon-separated hour strings. Any other count is logged and the all-false
		// array is still sent, so the panel gets an empty list for that day.
		String[] sHour = hours.split(";");
		boolean[][] hMin = new boolean[24][60];
		if (sHour.length != 24)
		{
			Log.e("PB", "sHour.length=" + sHour.length);
		}
		else
		{
			for (int i = 0; i < sHour.length; i++)
			{
				// Each part must have at least 15 characters, or substring throws. Only lowercase
				// hex digits are recognised; any other character is logged and leaves its four
				// minutes false.
				hMin[i] = new boolean[60];
				for (int j = 0; j < 15; j++)
				{
					// Digit j covers minutes j*4 to j*4+3. For example, digit 3 is minutes 12 to
					// 15, and "a" there marks minutes 13 and 15.
					int mm = j * 4;
					String str = sHour[i].substring(j, j + 1);
					if (str.equals("1"))
					{
						hMin[i][mm + 0] = true;
						hMin[i][mm + 1] = false;
						hMin[i][mm + 2] = false;
						hMin[i][mm + 3] = false;
					}
					else if (str.equals("2"))
					{
						hMin[i][mm + 0] = false;
						hMin[i][mm + 1] = true;
						hMin[i][mm + 2] = false;
						hMin[i][mm + 3] = false;
					}
					else if (str.equals("3"))
					{
						hMin[i][mm + 0] = true;
						hMin[i][mm + 1] = true;
						hMin[i][mm + 2] = false;
						hMin[i][mm + 3] = false;
					}
					else if (str.equals("4"))
					{
						hMin[i][mm + 0] = false;
						hMin[i][mm + 1] = false;
						hMin[i][mm + 2] = true;
						hMin[i][mm + 3] = false;
					}
					else if (str.equals("5"))
					{
						hMin[i][mm + 0] = true;
						hMin[i][mm + 1] = false;
						hMin[i][mm + 2] = true;
						hMin[i][mm + 3] = false;
					}
					else if (str.equals("6"))
					{
						hMin[i][mm + 0] = false;
						hMin[i][mm + 1] = true;
						hMin[i][mm + 2] = true;
						hMin[i][mm + 3] = false;
					}
					else if (str.equals("7"))
					{
						hMin[i][mm + 0] = true;
						hMin[i][mm + 1] = true;
						hMin[i][mm + 2] = true;
						hMin[i][mm + 3] = false;
					}
					else if (str.equals("8"))
					{
						hMin[i][mm + 0] = false;
						hMin[i][mm + 1] = false;
						hMin[i][mm + 2] = false;
						hMin[i][mm + 3] = true;
					}
					else if (str.equals("9"))
					{
						hMin[i][mm + 0] = true;
						hMin[i][mm + 1] = false;
						hMin[i][mm + 2] = false;
						hMin[i][mm + 3] = true;
					}
					else if (str.equals("a"))
					{
						hMin[i][mm + 0] = false;
						hMin[i][mm + 1] = true;
						hMin[i][mm + 2] = false;
						hMin[i][mm + 3] = true;
					}
					else if (str.equals("b"))
					{
						hMin[i][mm + 0] = true;
						hMin[i][mm + 1] = true;
						hMin[i][mm + 2] = false;
						hMin[i][mm + 3] = true;
					}
					else if (str.equals("c"))
					{
						hMin[i][mm + 0] = false;
						hMin[i][mm + 1] = false;
						hMin[i][mm + 2] = true;
						hMin[i][mm + 3] = true;
					}
					else if (str.equals("d"))
					{
						hMin[i][mm + 0] = true;
						hMin[i][mm + 1] = false;
						hMin[i][mm + 2] = true;
						hMin[i][mm + 3] = true;
					}
					else if (str.equals("e"))
					{
						hMin[i][mm + 0] = false;
						hMin[i][mm + 1] = true;
						hMin[i][mm + 2] = true;
						hMin[i][mm + 3] = true;
					}
					else if (str.equals("f"))
					{
						hMin[i][mm + 0] = true;
						hMin[i][mm + 1] = true;
						hMin[i][mm + 2] = true;
						hMin[i][mm + 3] = true;
					}
					else if (str.equals("0"))
					{
						hMin[i][mm + 0] = false;
						hMin[i][mm + 1] = false;
						hMin[i][mm + 2] = false;
						hMin[i][mm + 3] = false;
					}
					else
					{
						Log.e("PB", "s" + mm + "=" + str);
					}
				}
			}
		}

		// Runs whether or not parsing succeeded, so a malformed string still replaces the day's
		// data in the panel.
		addRecordDataToPanel(y, m, d, hMin);
	}

	/**
	 * Scans the 1440 minute flags in order and merges each run of true minutes into one
	 * PlaybackTVideoFile from the run's first minute :00.000 to its last minute :59.999. For
	 * example, flags true at 10:05 to 10:07 and false at 10:08 give 10:05:00.000 to 10:07:59.999.
	 */
	private void addRecordDataToPanel(int y, int m, int d, boolean[][] data)
	{
		List<PlaybackTVideoFile> videos = new ArrayList<>();
		Calendar start = null;
		Calendar end = null;
		boolean sOK = false;
		boolean eOK = false;
		for (int h = 0; h < 24; h++)
		{
			for (int min = 0; min < 60; min++)
			{
				// A false minute closes an open run by ending it one minute earlier.
				if (data[h][min] == false)
				{
					if (sOK == true && eOK == false)
					{
						eOK = true;
						end = Calendar.getInstance();
						end.set(y, m - 1, d);
						// At minute 0 the run ended in the previous hour. h is at least 1 here,
						// because a run can only be open after some earlier minute was true.
						if (min == 0)
						{
							end.set(Calendar.HOUR_OF_DAY, h - 1);
							end.set(Calendar.MINUTE, 59);
						}
						else
						{
							end.set(Calendar.HOUR_OF_DAY, h);
							end.set(Calendar.MINUTE, min - 1);
						}
						end.set(Calendar.SECOND, 59);
						end.set(Calendar.MILLISECOND, 999);
					}
				}
				else
				{
					if (sOK == false)
					{
						sOK = true;
						start = Calendar.getInstance();
						start.set(y, m - 1, d);
						start.set(Calendar.HOUR_OF_DAY, h);
						start.set(Calendar.MINUTE, min);
						start.set(Calendar.SECOND, 0);
						start.set(Calendar.MILLISECOND, 0);
					}
				}
				// A closed run is emitted at once and both flags reset, so the next true minute
				// starts a new range.
				if (sOK == true && eOK == true)
				{
					PlaybackTVideoFile header = new PlaybackTVideoFile();
					header.startTime = start;
					header.endTime = end;
					videos.add(header);
					sOK = false;
					eOK = false;
				}

			}
		}
		// A run still open after 23:59 is closed at the last millisecond of the day.
		if (sOK == true && eOK == false)
		{
			end = Calendar.getInstance();
			end.set(y, m - 1, d);
			end.set(Calendar.HOUR_OF_DAY, 23);
			end.set(Calendar.MINUTE, 59);
			end.set(Calendar.SECOND, 59);
			end.set(Calendar.MILLISECOND, 999);

			PlaybackTVideoFile header = new PlaybackTVideoFile();
			header.startTime = start;
			header.endTime = end;
			videos.add(header);
		}
		// The deprecated Date constructor takes year minus 1900 and a 0-based month, giving local
		// midnight of the requested day as the panel key.
		scalePanel.setTimeData(new Date(y - 1900, m - 1, d), videos);
	}

	/**
	 * Converts both dates to Calendars in the default time zone and compares them there.
	 */
	public static boolean isSameDay(Date date1, Date date2)
	{
		if (date1 == null || date2 == null)
		{
			throw new IllegalArgumentException("The dates must not be null");
		}
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return isSameDay(cal1, cal2);
	}

	public static boolean isSameDay(Calendar cal1, Calendar cal2)
	{
		if (cal1 == null || cal2 == null)
		{
			throw new IllegalArgumentException("The dates must not be null");
		}
		// Era, year and day of year together identify one calendar day, so equal clock times on
		// different days still differ.
		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1
				.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	public static boolean isToday(Date date)
	{
		return isSameDay(date, Calendar.getInstance().getTime());
	}

	/**
	 * Applies the shared wheel index: the panel's time unit (only when the index is inside
	 * WHEEL_TIME_UNITS) and the toggle icon, where index 0 shows the hour image and any other
	 * index shows the minute image.
	 */
	private void showTimeUnit()
	{
		int index = PlaybackWheelConfig.wheelIndex;
		if (null != scalePanel)
		{
			if (index < PlaybackWheelConfig.WHEEL_TIME_UNITS.length)
			{
				scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[index]);
			}
		}
		if (ivTimeUnit != null)
		{
			ivTimeUnit.setImageResource(index == 0 ? R.drawable.pb_wheel_hour
					: R.drawable.pb_wheel_min);
		}
	}

	/**
	 * Must run before any edit-mode method, because it stores the panel and container, then
	 * creates the bars and Calendars in setEditVideoBar.
	 */
	public void setScalePanelView(FrameLayout scalePanelContainer,
			PlaybackScalePanel scalePanel, View.OnTouchListener listener)
	{
		this.scalePanelContainer = scalePanelContainer;
		this.scalePanel = scalePanel;
		scalePanel.setValueChangeListener(this);
		// Fully transparent, so the container background shows through the timeline.
		this.scalePanel.setBackgroundColor(Color.parseColor("#00000000"));
		TextView textView = (TextView) parent.findViewById(R.id.tvDateTime);
		this.scalePanel.setDateTimeTextView(textView, 16, 500);
		this.scalePanel.setBoundary(isBoundary);
		this.scalePanel.updateTimeUnit(PlaybackWheelConfig.WHEEL_TIME_UNITS[PlaybackWheelConfig.wheelIndex]);

		if (listener != null)
		{
			this.scalePanel.setOnTouchListener(listener);
		}

		scalePanelContainer.bringToFront();
		scalePanelContainer.setClipChildren(false);
		scalePanelContainer.setClipToPadding(false);
		// let the edit bars draw outside every ancestor's bounds
		if (scalePanelContainer.getParent() instanceof ViewGroup)
		{
			ViewGroup ancestor = (ViewGroup) scalePanelContainer.getParent();
			ancestor.bringToFront();
			ancestor.setClipChildren(false);
			ancestor.setClipToPadding(false);
			while (ancestor.getParent() instanceof ViewGroup)
			{
				ancestor = (ViewGroup) ancestor.getParent();
				ancestor.bringToFront();
				ancestor.setClipChildren(false);
				ancestor.setClipToPadding(false);
			}
		}

		setEditVideoBar();
	}

	// OnTouch for handling edit video bar
	private View.OnTouchListener touchEditVideoBar = new View.OnTouchListener()
	{
		private int _xDelta;

		@Override
		public boolean onTouch(View view, MotionEvent event)
		{
			// Multi-touch gestures are consumed and ignored, so only single-finger drags move a
			// bar.
			if (event.getPointerCount() > 1) return true;
			final int X = (int) event.getRawX();
			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
			case MotionEvent.ACTION_DOWN:
				// Only the first bar pressed takes control. Disabling the panel and the other bar
				// keeps the timeline from scrolling and the second bar from moving while one is
				// dragged.
				if (!isTouchEditVideoBar)
				{
					isTouchEditVideoBar = true;
					touchEditVideoBarId = view.getId();
					view.bringToFront();

					scalePanel.setEnabled(false);
					if (view.getId() == R.id.ivEditVideoLeftBar)
					{
						if (ivEditVideoRightBar != null)
						{
							ivEditVideoRightBar.setEnabled(false);
						}
					}
					else
					{
						if (ivEditVideoLeftBar != null)
						{
							ivEditVideoLeftBar.setEnabled(false);
						}
					}
				}
				FrameLayout.LayoutParams barLayoutParams = (FrameLayout.LayoutParams) view
						.getLayoutParams();
				// Offset between the finger and the bar's left edge, kept so the bar does not jump
				// to the finger on the first MOVE.
				_xDelta = X - barLayoutParams.leftMargin;
				break;
			case MotionEvent.ACTION_UP:
				// Only the bar that started the drag finishes it: it removes its tooltip,
				// re-enables the other controls, caps the range, and snaps both bars to the capped
				// times.
				if (isTouchEditVideoBar && touchEditVideoBarId == view.getId())
				{
					hideEditDateTime(view);

					isTouchEditVideoBar = false;

					scalePanel.setEnabled(true);
					if (view.getId() == R.id.ivEditVideoLeftBar)
					{
						if (ivEditVideoRightBar != null)
						{
							ivEditVideoRightBar.setEnabled(true);
						}
					}
					else
					{
						if (ivEditVideoLeftBar != null)
						{
							ivEditVideoLeftBar.setEnabled(true);
						}
					}

					checkEditDateTimeRange(view);
					// False keeps the images as they are; showEditDateTime already set the dragged
					// bar to the normal image.
					updateEditDateTimeRange(false);
					drawEditDateTimeRange();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (touchEditVideoBarId != view.getId()) return true;
				FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view
						.getLayoutParams();
				FrameLayout.LayoutParams scaleLayoutParams = (FrameLayout.LayoutParams) scalePanel
						.getLayoutParams();
				int leftMargin = 0, topMargin = 0, rightPaddint = 0, bottomPadding = 0;
				// The bar's left margin is clamped so its centre stays within the panel's
				// horizontal extent. With a 60 px bar, panel margins 0 and a 1000 px parent, the
				// margin stays in -30..970 and the centre in 0..1000.
				leftMargin = X - _xDelta;
				int cloudMinLeft = 0;
				cloudMinLeft = -view.getWidth() / 2 + scaleLayoutParams.leftMargin;
				int cloudMaxLeft = 0;
				cloudMaxLeft = ((View) view.getParent()).getWidth() - view.getWidth() / 2
						- scaleLayoutParams.rightMargin;
				if (leftMargin < cloudMinLeft)
				{
					leftMargin = cloudMinLeft;
				}
				else if (leftMargin > cloudMaxLeft)
				{
					leftMargin = cloudMaxLeft;
				}
				lParams.setMargins(
						leftMargin,
						topMargin, rightPaddint, bottomPadding);
				view.setLayoutParams(lParams);

				// The border is redrawn on every move so it follows the bar.
				drawEditDateTimeRange();
				// The bar centre is converted to panel coordinates before asking the panel for the
				// time under it; the result becomes this bar's selected time.
				showEditDateTime(
						scalePanel.getTimeByPosition(leftMargin + view.getWidth() / 2
								- scaleLayoutParams.leftMargin),
						view);

				break;
			}
			return true;
		}
	};

	/**
	 * Each view is created only once, so repeated calls add no duplicates to the container. All
	 * start hidden until edit mode shows them.
	 */
	protected void setEditVideoBar()
	{
		if (ivEditVideoBorder == null)
		{
			ivEditVideoBorder = new BorderView(mContext);
			ivEditVideoBorder.setId(R.id.ivEditVideoFrame);
			ivEditVideoBorder.setSrokewidth((int) (mDensity * 2));
			ivEditVideoBorder.setVisibility(View.GONE);
			FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, editBarHeight);
			// Half-bar margins on both sides make the border span from the left bar's centre to
			// the right bar's centre at their starting positions.
			lParams.setMargins(editBarWidth / 2, 0, editBarWidth / 2, 0);
			lParams.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoBorder, lParams);
		}
		if (ivEditVideoLeftBar == null)
		{
			ivEditVideoLeftBar = new ImageView(mContext);
			ivEditVideoLeftBar.setScaleType(ImageView.ScaleType.FIT_XY);
			ivEditVideoLeftBar.setId(R.id.ivEditVideoLeftBar);
			ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
			ivEditVideoLeftBar.setVisibility(View.GONE);
			ivEditVideoLeftBar.setOnTouchListener(touchEditVideoBar);
			FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(editBarWidth,
					editBarHeight);
			parms.setMargins(0, 0, 0, 0);
			parms.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoLeftBar, parms);
		}
		if (ivEditVideoRightBar == null)
		{
			ivEditVideoRightBar = new ImageView(mContext);
			ivEditVideoRightBar.setScaleType(ImageView.ScaleType.FIT_XY);
			ivEditVideoRightBar.setId(R.id.ivEditVideoRightBar);
			ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
			ivEditVideoRightBar.setVisibility(View.GONE);
			ivEditVideoRightBar.setOnTouchListener(touchEditVideoBar);
			FrameLayout.LayoutParams parmsRight = new FrameLayout.LayoutParams(editBarWidth,
					editBarHeight);
			// Places the right bar at the container's right edge using the container width at the
			// time of the call.
			parmsRight.setMargins(scalePanelContainer.getWidth() - editBarWidth, 0, 0, 0);
			parmsRight.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoRightBar, parmsRight);
		}

		if (leftTimeCal == null)
		{
			leftTimeCal = Calendar.getInstance();
		}
		if (rightTimeCal == null)
		{
			rightTimeCal = Calendar.getInstance();
		}
	}

	/**
	 * Mutates the existing Calendars in place, so any PlaybackTVideoFile from an earlier
	 * getEditTime sees the new times.
	 */
	private void setEditTimeRange(long start, long end)
	{
		leftTimeCal.setTimeInMillis(start);
		rightTimeCal.setTimeInMillis(end);
	}

	protected void toggleEditVideoBar()
	{
		isEditVideo = !isEditVideo;
		if (isEditVideo)
		{
			// The new window is centred on the panel's current time, or on the device time if no
			// panel is set.
			long currentTime = getCurrentSelectTimeInMillis();
			setEditTimeRange(
					currentTime - DOWNLOAD_DEFAULT_TIME_RANGE, currentTime
							+ DOWNLOAD_DEFAULT_TIME_RANGE);
			showEditVideoBar();
		}
		else
		{
			hideEditVideoBar();
		}
	}

	protected void showEditVideoBar()
	{
		// The unit toggle is hidden because edit mode sets its own unit on the panel;
		// hideEditVideoBar restores both.
		if (ivTimeUnit != null)
		{
			ivTimeUnit.setVisibility(View.INVISIBLE);
		}

		scalePanel.updateTimeUnit(120);

		// Border first and bars last, so the bars are drawn above the border.
		ivEditVideoBorder.bringToFront();
		ivEditVideoLeftBar.bringToFront();
		ivEditVideoRightBar.bringToFront();

		ivEditVideoBorder.setVisibility(View.VISIBLE);
		ivEditVideoLeftBar.setVisibility(View.VISIBLE);
		ivEditVideoRightBar.setVisibility(View.VISIBLE);

		// True lets the bars switch images when a time falls outside the visible timeline.
		updateEditDateTimeRange(true);
		drawEditDateTimeRange();
	}

	protected void hideEditVideoBar()
	{
		if (ivTimeUnit != null)
		{
			ivTimeUnit.setVisibility(View.VISIBLE);
		}

		showTimeUnit();

		ivEditVideoBorder.setVisibility(View.GONE);
		ivEditVideoLeftBar.setVisibility(View.GONE);
		ivEditVideoRightBar.setVisibility(View.GONE);
	}

	/**
	 * Caps only the moved bar's time, so the bar left in place stays fixed and the order of the
	 * bars is kept. With a 180000 ms cap, right at 12:00:00 and left dragged to 11:56:00 gives
	 * -240000, so left becomes 11:57:00.
	 */
	private void checkEditDateTimeRange(View view)
	{
		if (view.getId() == R.id.ivEditVideoLeftBar)
		{
			if (leftTimeCal.getTimeInMillis() - rightTimeCal.getTimeInMillis() > maxTimeRangeMillisSec)
			{
				leftTimeCal.setTimeInMillis(rightTimeCal.getTimeInMillis() + maxTimeRangeMillisSec);
			}
			else if (leftTimeCal.getTimeInMillis() - rightTimeCal.getTimeInMillis() < -maxTimeRangeMillisSec)
			{
				leftTimeCal.setTimeInMillis(rightTimeCal.getTimeInMillis() - maxTimeRangeMillisSec);
			}
		}
		else
		{
			if (rightTimeCal.getTimeInMillis() - leftTimeCal.getTimeInMillis() > maxTimeRangeMillisSec)
			{
				rightTimeCal.setTimeInMillis(leftTimeCal.getTimeInMillis() + maxTimeRangeMillisSec);
			}
			else if (rightTimeCal.getTimeInMillis() - leftTimeCal.getTimeInMillis() < -maxTimeRangeMillisSec)
			{
				rightTimeCal.setTimeInMillis(leftTimeCal.getTimeInMillis() - maxTimeRangeMillisSec);
			}
		}
	}

	/**
	 * Converts both selected times to bar left margins (panel position minus half a bar plus the
	 * panel's left margin) and clamps them to the same range the drag uses. A clamped bar shows
	 * the head or tail image when ifSetBitmap is true, and the normal image otherwise.
	 */
	private void updateEditDateTimeRange(boolean ifSetBitmap)
	{
		Log.i("KKK", "updateEditDateTimeRange("+ifSetBitmap+")");
		FrameLayout.LayoutParams lScaleLayoutParams = (FrameLayout.LayoutParams) scalePanel
				.getLayoutParams();
		int leftMargin = 0, topMargin = editTopMargin, rightPaddint = 0, bottomPadding = 0;

		leftMargin = (int) scalePanel.getPositionByTime(leftTimeCal) - editBarWidth / 2
				+ lScaleLayoutParams.leftMargin;
		int rightMargin = (int) scalePanel.getPositionByTime(rightTimeCal) - editBarWidth / 2
				+ lScaleLayoutParams.leftMargin;

		FrameLayout.LayoutParams leftParms = (FrameLayout.LayoutParams) ivEditVideoLeftBar
				.getLayoutParams();
		FrameLayout.LayoutParams rightParms = (FrameLayout.LayoutParams) ivEditVideoRightBar
				.getLayoutParams();

		int cloudMinLeft = -editBarWidth / 2 + lScaleLayoutParams.leftMargin;
		int cloudMaxLeft = scalePanelContainer.getWidth() - editBarWidth / 2
				- lScaleLayoutParams.rightMargin;

		if (leftMargin < cloudMinLeft)
		{
			if (ifSetBitmap)
			{
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_head);
			}
			leftMargin = cloudMinLeft;
		}
		else if (leftMargin > cloudMaxLeft)
		{
			if (ifSetBitmap)
			{
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_tail);
			}
			leftMargin = cloudMaxLeft;
		}
		else
		{
			if (ifSetBitmap)
			{
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
			}
		}

		if (rightMargin < cloudMinLeft)
		{
			if (ifSetBitmap)
			{
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_head);
			}
			rightMargin = cloudMinLeft;
		}
		else if (rightMargin > cloudMaxLeft)
		{
			if (ifSetBitmap)
			{
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_tail);
			}
			rightMargin = cloudMaxLeft;
		}
		else
		{
			if (ifSetBitmap)
			{
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
			}
		}

		leftParms.setMargins(leftMargin, topMargin, rightPaddint, bottomPadding);
		ivEditVideoLeftBar.setLayoutParams(leftParms);
		rightParms.setMargins(rightMargin, topMargin, rightPaddint, bottomPadding);
		ivEditVideoRightBar.setLayoutParams(rightParms);
	}

	/**
	 * Sizes the border from whichever bar is further left to the other bar, expressed as left and
	 * right margins inside the parent. With a 1000 px parent, 60 px bars and margins 100 and 400,
	 * the margins are 130 and 570, covering x 130..430.
	 */
	private void drawEditDateTimeRange()
	{
		Log.i("KKK", "drawEditDateTimeRange()");
		FrameLayout.LayoutParams barLayoutParams = (FrameLayout.LayoutParams) ivEditVideoBorder
				.getLayoutParams();
		FrameLayout.LayoutParams leftParms = (FrameLayout.LayoutParams) ivEditVideoLeftBar
				.getLayoutParams();
		FrameLayout.LayoutParams rightParms = (FrameLayout.LayoutParams) ivEditVideoRightBar
				.getLayoutParams();

		int left = 0;
		int right = 0;
		if (leftParms.leftMargin < rightParms.leftMargin)
		{
			left = leftParms.leftMargin + editBarWidth / 2;
			right = ((View) ivEditVideoRightBar.getParent()).getWidth()
					- rightParms.leftMargin - editBarWidth / 2;
		}
		else
		{
			left = rightParms.leftMargin + editBarWidth / 2;
			right = ((View) ivEditVideoRightBar.getParent()).getWidth() - leftParms.leftMargin
					- editBarWidth / 2;
		}

		barLayoutParams.setMargins(left, editTopMargin, right, 0);
		ivEditVideoBorder.setLayoutParams(barLayoutParams);
	}

	/**
	 * The tooltip lives in the bar's tag; clearing the tag lets the next drag create a new
	 * tooltip.
	 */
	private void hideEditDateTime(View view)
	{
		if (view != null && view.getTag() != null)
		{
			ToolTipView toolTipView = (ToolTipView) view.getTag();
			toolTipView.remove();
			view.setTag(null);
		}
	}

	/**
	 * Stores the panel's Calendar object itself as the bar's time, replacing the old field object,
	 * and shows or updates the bar's tooltip with that time.
	 */
	private void showEditDateTime(Calendar cal, View view)
	{
		String timeStr = date2timeStr(cal.getTime());
		if (view instanceof ImageView)
		{
			((ImageView) view).setImageResource(R.drawable.pb_edit_normal);
		}
		if (view.getId() == R.id.ivEditVideoLeftBar)
		{
			leftTimeCal = cal;
		}
		else
		{
			rightTimeCal = cal;
		}
		// Arguments are textColor then backgroundColor, so the text is green on a white box above
		// the bar.
		showToolTipView(view, (Gravity.TOP), timeStr, Color.parseColor("#82c849"),
				Color.parseColor("#ffffff"));
	}

	public String date2timeStr(Date date)
	{
		SimpleDateFormat timeSrcSDF = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return timeSrcSDF.format(date);
	}

	private void showToolTipView(View anchor, int gravity, CharSequence text, int textColor,
			int backgroundColor)
	{
		showToolTipView(anchor, gravity, text, textColor, backgroundColor, 0);
	}

	private void showToolTipView(View anchor, int gravity, CharSequence text, int textColor,
			int backgroundColor, long delayMillis)
	{
		showToolTipView(anchor, null, gravity, text, textColor, backgroundColor, delayMillis);
	}

	/**
	 * If the anchor already carries a tooltip, only its content is swapped; otherwise a new one is
	 * built, shown (delayed when delayMillis is above 0) and stored in the anchor's tag.
	 */
	private void showToolTipView(View anchor, ViewGroup parent, int gravity, CharSequence text,
			int textColor, int backgroundColor, long delayMillis)
	{
		if (anchor.getTag() != null)
		{
			ToolTip toolTip = createToolTip(text, textColor, backgroundColor);

			ToolTipView toolTipView = (ToolTipView) anchor.getTag();
			toolTipView.changeToolTip(toolTip);
		}
		else
		{
			ToolTip toolTip = createToolTip(text, textColor, backgroundColor);
			ToolTipView toolTipView = createToolTipView(toolTip, anchor, parent, gravity);

			if (delayMillis > 0)
			{
				toolTipView.showDelayed(delayMillis);
			}
			else
			{
				toolTipView.show();
			}
			anchor.setTag(toolTipView);
		}
	}

	private ToolTip createToolTip(CharSequence text, int textColor, int backgroundColor)
	{
		// Only the text size is scaled by density; padding and corner radius are passed unscaled.
		return new ToolTip.Builder().withText(text).withTextColor(textColor)
				.withTextSize(18.0F * mDensity).withBackgroundColor(backgroundColor)
				.withPadding(12, 12, 12, 12).withCornerRadius(10).build();
	}

	private ToolTipView createToolTipView(ToolTip toolTip, View anchor, ViewGroup parent, int gravity)
	{
		return new ToolTipView.Builder(mContext).withAnchor(anchor).withParent(parent)
				.withToolTip(toolTip).withGravity(gravity).withDensity(mDensity).build();
	}

	/**
	 * A null view is ignored and leaves any earlier icon in place.
	 */
	public void setTimeUnit(ImageView iv)
	{
		if (iv == null) return;
		ivTimeUnit = iv;
		ivTimeUnit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The index is static, so switching between 0 and 1 affects every instance that
				// reads PlaybackWheelConfig.
				PlaybackWheelConfig.wheelIndex = PlaybackWheelConfig.wheelIndex == 0 ? 1 : 0;
				showTimeUnit();
			}
		});
		showTimeUnit();
	}

	/**
	 * All date arguments use 1-based months, as converted in onValueChange and onValueChangeEnd.
	 */
	public interface CaldroidSelectorCallback
	{
		/**
		 * Called when the user stops changing the selected time
		 */
		public abstract void sendCurrentSelectTime(int year, int month, int day, int hour,
				int minute, int second);

		public abstract void selectTimeChange(int year, int month, int day, int hour,
				int minute, int second);

		public void disableScalePanel(boolean isDisable);

		public abstract void getDataByDate(int year, int month, int day);

		public abstract void getDataByMonth(int year, int month);
	}

	@Override
	public void onValueChange(Calendar calendar)
	{
		if (calCallback != null)
		{
			calCallback
					.selectTimeChange(calendar.get(Calendar.YEAR),
							calendar.get(Calendar.MONTH) + 1,
							calendar.get(Calendar.DAY_OF_MONTH),
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE),
							calendar.get(Calendar.SECOND));
		}
	}

	@Override
	public void onValueChangeEnd(Calendar calendar)
	{
		// setTime copies the instant, so mCalendar stays independent of the panel's Calendar.
		mCalendar.setTime(calendar.getTime());
		if (calCallback != null)
		{
			calCallback.sendCurrentSelectTime(
					calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1,
					calendar.get(Calendar.DAY_OF_MONTH),
					calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE),
					calendar.get(Calendar.SECOND));
		}
	}

	@Override
	public void getDataByDate(int year, int month, int day)
	{
		if (calCallback != null)
		{
			calCallback.getDataByDate(year, month, day);
		}
	}

	@Override
	public void updateDateTimeRange()
	{
		if (isEditVideo)
		{
			updateEditDateTimeRange(true);
			drawEditDateTimeRange();
		}
	}

}
