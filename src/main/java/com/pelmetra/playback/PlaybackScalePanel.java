/*
 * Draws a horizontally scrolling playback timeline. The centre line marks the time held in
 * mCalendar, recorded spans appear as bars, and the tick scale depends on the zoom unit.
 * Recordings arrive per day through setTimeData and are stored under a yyyy/MM/dd key. While
 * drawing, any visible day with no list is requested once through the listener's getDataByDate.
 * Dragging and flinging shift mCalendar by pixels times milliseconds per pixel and report each
 * step with onValueChange. A debounced handler message later clamps to the boundary, snaps the
 * value and reports onValueChangeEnd, and an optional TextView receives the centre date and time
 * through a second handler.
 */
package com.pelmetra.playback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;
import android.widget.TextView;

import com.pelmetra.main.EagleEyes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import push.lite.pelmetra.com.R;

@SuppressWarnings("unused")
public class PlaybackScalePanel extends View {

	/**
	 * Boundary clamping starts off; setBoundary(true) turns it on and computes the day range.
	 */
	private static final boolean DEFAULT_BOUNDARY = false;

	private static final String TAG = "PlaybackScalePanel";

	/**
	 * Message code for showDateTimeHandler that puts text into the TextView; FADE_OUT below hides
	 * it.
	 */
	private static final int SHOW = 2;

	private static final int UNITS_TEXT_SIZE = 12;

	/**
	 * Builds the keys for recordData and hadLoadData, so every lookup by date must use this same
	 * pattern.
	 */
	public static final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy/MM/dd");

	private Paint dataColorPaint;

	private Paint bgColorPaint;

	private Paint disableColorPaint;

	private TextPaint textPaint;

	private TextPaint textS2Paint;

	private TextPaint textS3Paint;

	private TextPaint dateAndTimePaint;

	private Paint middlePaint;

	/**
	 * Scratch width of the last measured label, reused by each tick-drawing method.
	 */
	private float textWidth;

	/**
	 * Receives the delayed message 2 that ends a drag or fling; see changeValueOver.
	 */
	private Handler changeValueOverHandler;

	/**
	 * The time under the centre line; every position on screen is measured from it.
	 */
	private Calendar mCalendar;

	private float mHeight;

	private float mWidth;

	/**
	 * Pixels per dp; dividing by it turns the per-dp time unit into milliseconds per pixel.
	 */
	private float mDensity = getContext().getResources().getDisplayMetrics().density;

	/**
	 * Milliseconds per dp of screen, so larger values zoom out. drawTimescale has a scale for 120,
	 * 7200, 36000, 86400 and 518400; the default 36000 draws hour labels with ten-minute ticks.
	 */
	private int mTimeUnit = 36000;

	/**
	 * Pixels dragged but not yet turned into time; a positive value moves the centre later.
	 */
	private float mMove;

	private Scroller mScroller = new Scroller(getContext());

	/**
	 * Last finger x during a drag, or last scroller x during a fling, so each step adds only the
	 * new delta.
	 */
	private float mLastX;

	/**
	 * Top and bottom y of the timeline bar, set in onLayout and read by every drawing step.
	 */
	private float lineTop;
	private float lineBottom;

	private int mMinVelocity;
	private VelocityTracker mVelocityTracker;

	/**
	 * Milliseconds per pixel, mTimeUnit divided by density. At 36000 with density 2 this is 18000,
	 * so a 1000 px wide view spans 500 px, or 2.5 hours, on each side of the centre.
	 */
	private float mTimeSlotUnit;

	private OnValueChangeListener mListener;

	/**
	 * When true, minDate and maxDate must already be set, because clamping, drag damping and
	 * shading all read them.
	 */
	private boolean hasBoundary = DEFAULT_BOUNDARY;
	private Date maxDate;

	private Date minDate;

	/**
	 * Times at the left and right edges, refreshed at the start of every onDraw by
	 * setDrawTimeRange.
	 */
	private Calendar mLeftCalendar;

	private Calendar mRightCalendar;

	private float middleLineWidth = 1f;

	private String middleLineColor = EagleEyes.IsOemUoi ? "#353432" : "#FF0000";

	private static final int DEFAULT_SHOW_TIME = 0; 
	private static final int FADE_OUT = 1; 
	/**
	 * Fade delay in ms for the date TextView; 0 keeps it shown and makes every redraw refresh it.
	 */
	private int tvDateTimeShowTime = DEFAULT_SHOW_TIME;
	private TextView tvDateTime;
	private int tvDateTimeTextSize = 16;
	private int colorToastTickHasData = getResources().getColor(EagleEyes.IsOemUoi ? R.color.uoi_pb_timeline_has_data:R.color.pb_timeline_has_data);
	private int colorToastTickNoData = getResources().getColor(EagleEyes.IsOemUoi ? R.color.uoi_pb_timeline_no_data:R.color.pb_timeline_no_data);

	/**
	 * Set while drawing recorded bars when the centre time falls inside a file; picks the TextView
	 * colour.
	 */
	private boolean hasDataCurrentTime = false;

	/**
	 * Recorded files per day key; a present key means that day has been answered, even with an
	 * empty list.
	 */
	private HashMap<String, List<PlaybackTVideoFile>> recordData = new HashMap<String, List<PlaybackTVideoFile>>();
	/**
	 * Day keys already requested from the listener, so redraws do not ask twice for the same day.
	 */
	private HashMap<String, Boolean> hadLoadData = new HashMap<String, Boolean>();

	private Handler showDateTimeHandler;
	
	/**
	 * Posts the text to the UI handler. For a nonzero showTime, it replaces any pending fade-out
	 * with one due showTime ms later. showDateTimeHandler must already exist through
	 * setDateTimeTextView; drawTimeText only calls here when a TextView is set, which that method
	 * also does.
	 */
	private void showDateTime(final String msg, int showTime){
		Message showMsg = showDateTimeHandler.obtainMessage(SHOW);
		showMsg.obj = msg;
		showDateTimeHandler.sendMessage(showMsg);

		if(showTime!=0){
			Message fadeOutMsg = showDateTimeHandler.obtainMessage(FADE_OUT);
			showDateTimeHandler.removeMessages(FADE_OUT);
			showDateTimeHandler.sendMessageDelayed(fadeOutMsg, showTime);
		}
	}

	/**
	 * True from touch down until the end handler runs, marking the change as coming from the
	 * user's gesture; it lets the TextView refresh even when the label fades out.
	 */
	private boolean isChangeFromInSide = false;

	private static final int TEXT_SIZE = 12;

	/**
	 * Builds density-scaled paints, sets the default scale through initOffSet and creates the
	 * end-of-change handler on the constructing thread's looper. The handler clamps to the
	 * boundary if enabled, snaps the value with adjustUnit, clears the gesture flag and only then
	 * reports onValueChangeEnd, so the listener sees the final adjusted time.
	 */
	public PlaybackScalePanel(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The centre line is 3 dp wide when EagleEyes.IsOemUoi is set, 1.05 dp otherwise.
		middleLineWidth = (float) ((EagleEyes.IsOemUoi ? 3.0 : 1.05) * mDensity);

		// Flings slower than this system value are ignored in countVelocityTracker.
		mMinVelocity = ViewConfiguration.get(getContext())
				.getScaledMinimumFlingVelocity();

		dataColorPaint = new Paint();
		dataColorPaint.setStrokeWidth(1 * mDensity);
		dataColorPaint.setColor(getResources().getColor(R.color.pb_timeline_has_data));

		bgColorPaint = new Paint();
		bgColorPaint.setStrokeWidth(1 * mDensity);

		bgColorPaint.setColor(getResources().getColor(R.color.pb_timeline_no_data));

		disableColorPaint = new Paint();
		disableColorPaint.setStrokeWidth(1 * mDensity);
		disableColorPaint.setColor(getResources().getColor(R.color.pb_timeline_over_range));

		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(TEXT_SIZE * mDensity);

		textS2Paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textS2Paint.setTextSize((float) ((TEXT_SIZE - 1) * mDensity));

		textS3Paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textS3Paint.setTextSize((float) ((TEXT_SIZE - 2) * mDensity));

		dateAndTimePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		dateAndTimePaint.setTextSize(16 * mDensity);
		dateAndTimePaint.setColor(Color.parseColor("#0080FF"));

		middlePaint = new Paint();
		middlePaint.setStrokeWidth(middleLineWidth);
		middlePaint.setColor(Color.parseColor(middleLineColor));

		mCalendar = Calendar.getInstance();
		mLeftCalendar = Calendar.getInstance();
		mRightCalendar = Calendar.getInstance();

		initOffSet(mTimeUnit);
		if (hasBoundary) {
			setValueOfBoundary();
		}

		changeValueOverHandler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				if (hasBoundary) {
					checkBoundaryValue();
				}
				adjustUnit();
				isChangeFromInSide = false;
				notifyChangeOver();
			}
		};

	}

	/**
	 * Sets the zoom, recomputes milliseconds per pixel, drops pending drag pixels and snaps the
	 * centre time for the new unit.
	 */
	public void initOffSet(int timeUnit) {
		mTimeUnit = timeUnit;
		mTimeSlotUnit = mTimeUnit / mDensity;
		mMove = 0;
		adjustUnit();
	}

	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	/**
	 * onValueChange fires on every drag or fling step and onValueChangeEnd once the gesture
	 * settles. getDataByDate asks for a missing day with a one-based month, and
	 * updateDateTimeRange runs whenever the centre time text is refreshed.
	 */
	public interface OnValueChangeListener {
		void onValueChange(Calendar calendar);

		void onValueChangeEnd(Calendar calendar);

		void getDataByDate(int year, int month, int day);

		void updateDateTimeRange();
	}

	/**
	 * Jumps the centre to an epoch time in ms; with the boundary on, the allowed day is recomputed
	 * around the new time.
	 */
	public void setCalendarTime(long time) {
		mCalendar.setTimeInMillis(time);
		initOffSet(mTimeUnit);
		if (hasBoundary) {
			setValueOfBoundary();
		}
		invalidate();
	}

	/**
	 * Enabling recomputes the range around the current centre; disabling keeps the old dates but
	 * stops using them.
	 */
	public void setBoundary(boolean flag) {
		hasBoundary = flag;
		if (flag) {
			setValueOfBoundary();
		}
	}

	public Calendar getCalendar() {
		return mCalendar;
	}

	/**
	 * True only when a non-null list is stored under the date's day key.
	 */
	public boolean isSetRecordDataByDate(Date date) {
		String key = sDateFormat.format(date);
		if (recordData != null) {
			List<PlaybackTVideoFile> list = recordData.get(key);
			return list != null;
		} else {
			return false;
		}
	}

	/**
	 * Searches only the list stored under the centre time's own day key. It returns true when the
	 * centre lies inside a file, both ends included.
	 */
	public boolean isCurrentTimeHasData() {
		List<PlaybackTVideoFile> fileList = new ArrayList<PlaybackTVideoFile>();

		Calendar currentTime = Calendar.getInstance();
		currentTime.setTime(mCalendar.getTime());
		String currentTimeKey = sDateFormat.format(currentTime.getTime());

		if (recordData != null) {
			List<PlaybackTVideoFile> tempList = recordData.get(currentTimeKey);
			if (tempList != null) {
				fileList.addAll(recordData.get(currentTimeKey));
			}
		}

		for (int i = 0; i < fileList.size(); i++) {
			PlaybackTVideoFile tVideoFile = fileList.get(i);
			Calendar startCld = tVideoFile.startTime;
			Calendar endCld = tVideoFile.endTime;

			long startTime = startCld.getTimeInMillis();
			long endTime = endCld.getTimeInMillis();

			long currentTime1 = mCalendar.getTimeInMillis();

			if ((currentTime1 >= startTime) && (currentTime1 <= endTime)) {

				return true;

			}

		}
		return false;
	}

	/**
	 * Returns true when the centre's day has no list. It also returns true when the centre is at
	 * most 30 s before, or past, the end of a file. The backward scan checks each file whose end
	 * raises the running latest end. For a latest end at 10:00:00, a centre at 09:59:40 qualifies
	 * because it is past 09:59:30. A stored empty list returns false.
	 */
	public boolean isLoadRecordData() {
		boolean loadNext = false;
		List<PlaybackTVideoFile> fileList = new ArrayList<PlaybackTVideoFile>();

		Calendar currentTime = Calendar.getInstance();
		currentTime.setTime(mCalendar.getTime());
		String currentTimeKey = sDateFormat.format(currentTime.getTime());

		if (recordData != null) {
			List<PlaybackTVideoFile> tempList = recordData.get(currentTimeKey);
			if (tempList != null) {
				fileList.addAll(recordData.get(currentTimeKey));
			} else {
				loadNext = true;
			}
		} else {
			loadNext = true;
		}

		long latestVideoTime = 0;
		for (int i = fileList.size() - 1; i >= 0; i--) {
			PlaybackTVideoFile tVideoFile = fileList.get(i);
			Calendar startCld = tVideoFile.startTime;
			Calendar endCld = tVideoFile.endTime;
			long endTime = endCld.getTimeInMillis();
			long currentTime1 = mCalendar.getTimeInMillis();
			if ((endTime > latestVideoTime)) {
				latestVideoTime = endTime;
				if (currentTime1 >= (endTime - (30 * 1000))) {
					loadNext = true;
				}
			}
		}
		return loadNext;
	}

	/**
	 * Stores the files for fileDate's day, replacing any earlier list for that day, and redraws.
	 * If the map was set to null, both maps are recreated, which also forgets which days were
	 * requested.
	 */
	public void setTimeData(Date fileDate, List<PlaybackTVideoFile> list) {
		String key = sDateFormat.format(fileDate);
		if (recordData == null) {
			recordData = new HashMap<String, List<PlaybackTVideoFile>>();
			hadLoadData = new HashMap<String, Boolean>();
		}
		recordData.put(key, list);
		invalidate();
	}

	public HashMap<String, List<PlaybackTVideoFile>> getAllRacordData() {
		return recordData;
	}

	/**
	 * Replaces the whole map but leaves hadLoadData as it is, so days already marked as requested
	 * are not asked for again.
	 */
	public void setAllRacordData(
			HashMap<String, List<PlaybackTVideoFile>> fileData) {
		recordData = fileData;
		invalidate();
	}

	/**
	 * Clearing both maps lets the next draw request every visible day again.
	 */
	public void clearRacordData() {
		if (recordData != null && recordData.size() > 0) {
			recordData.clear();
			hadLoadData.clear();
		}
		invalidate();
	}

	/**
	 * Sets up the date-time label: size goes to setTextSize and showTime is the fade delay in ms.
	 * The handler is created once, on the calling thread's looper. It reads hasDataCurrentTime
	 * when a SHOW message runs, so the colour reflects the most recent drawn frame.
	 */
	public void setDateTimeTextView(TextView textView, int size, int showTime){
		tvDateTime = textView;
		tvDateTimeTextSize = size;
		tvDateTimeShowTime = showTime;
		if(showDateTimeHandler==null){
			showDateTimeHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					if (tvDateTime==null) return;
					switch(msg.what){
					case FADE_OUT:
						tvDateTime.setVisibility(View.GONE);
						break;
					case SHOW:
						String msgObj = (String) msg.obj;
						tvDateTime.setText(msgObj);
						tvDateTime.setTextSize(tvDateTimeTextSize);
						// The colour follows whether the centre time was inside a recording on the
						// last draw.
						if(hasDataCurrentTime){
							tvDateTime.setTextColor(colorToastTickHasData);
							tvDateTime.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
						}else{
							tvDateTime.setTextColor(colorToastTickNoData);
							tvDateTime.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
						}
						// Visibility is only changed when the label is hidden, which undoes an
						// earlier FADE_OUT.
						if(!tvDateTime.isShown()) tvDateTime.setVisibility(View.VISIBLE);
						break;
					}
				}
			};
		}
	}

	/**
	 * Does nothing for the current unit, so the centre time is not snapped again.
	 */
	public void updateTimeUnit(int time_unit) {
		if (time_unit != mTimeUnit) {
			initOffSet(time_unit);
			invalidate();
		}
	}

	/**
	 * The allowed range is the centre's whole day, from 00:00:00 to 23:59:59.
	 */
	public void setValueOfBoundary() {
		setBoundaryOfDay(0, 1);
	}

	/**
	 * Sets the range to whole hours around the centre: for a centre at 14:25, before 2 and after 1
	 * give 12:00:00 to 14:59:59. A negative argument leaves the previous range untouched.
	 */
	public void setBoundaryOfHour(int before, int after) {
		if (before < 0 || after < 0) {
			return;
		}
		Calendar minCalendar = Calendar.getInstance();
		minCalendar.set(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE),
				mCalendar.get(Calendar.HOUR_OF_DAY), 0, 0);
		minCalendar.add(Calendar.HOUR_OF_DAY, -before);
		minDate = minCalendar.getTime();

		Calendar maxCalendar = Calendar.getInstance();
		maxCalendar.set(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE),
				mCalendar.get(Calendar.HOUR_OF_DAY), 0, 0);
		maxCalendar.add(Calendar.HOUR_OF_DAY, after);
		// Ending one second short keeps the maximum inside the last hour; drawBoundary adds that
		// second back when shading.
		maxCalendar.add(Calendar.SECOND, -1);
		maxDate = maxCalendar.getTime();
	}

	/**
	 * Works like setBoundaryOfHour but with whole days: before 0 and after 1 give midnight of the
	 * centre's day to 23:59:59 of the same day. A negative argument leaves the previous range
	 * untouched.
	 */
	public void setBoundaryOfDay(int before, int after) {
		if (before < 0 || after < 0) {
			return;
		}
		Calendar minCalendar = Calendar.getInstance();
		minCalendar.set(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE), 0,
				0, 0);
		minCalendar.add(Calendar.DATE, -before);
		minDate = minCalendar.getTime();

		Calendar maxCalendar = Calendar.getInstance();
		maxCalendar.set(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DATE), 0,
				0, 0);
		maxCalendar.add(Calendar.DATE, after);
		maxCalendar.add(Calendar.SECOND, -1);
		maxDate = maxCalendar.getTime();
	}

	/**
	 * Moves the centre to the nearer limit when it is outside the range and requests a redraw;
	 * inside the range nothing changes.
	 */
	private void checkBoundaryValue() {
		boolean reset = false;
		if (mCalendar.getTimeInMillis() > maxDate.getTime()) {
			mCalendar.setTime(maxDate);
			reset = true;
		} else if (mCalendar.getTimeInMillis() < minDate.getTime()) {
			mCalendar.setTime(minDate);
			reset = true;
		} else {
			return;
		}
		if (reset) {
			postInvalidate();
		}
	}

	/**
	 * Half the width in pixels times ms per pixel gives the time from the centre to each edge.
	 */
	private void setDrawTimeRange() {
		long time = mCalendar.getTimeInMillis();
		long offset = (long) (mWidth / 2f * mTimeSlotUnit);
		mLeftCalendar.setTimeInMillis(time - offset);
		mRightCalendar.setTimeInMillis(time + offset);
	}

	/**
	 * Snaps the centre after a change. At unit 120 the milliseconds are dropped, so 10:15:42.730
	 * becomes 10:15:42.000; mCalendar is only changed at that unit. A nonzero offset triggers a
	 * redraw. It also refreshes the time text when the gesture flag is set or the label never
	 * fades.
	 */
	private void adjustUnit() {
		long time = mCalendar.getTimeInMillis();
		int offset;
		switch (mTimeUnit) {
		case 2 * 60:
			// snap to whole seconds
			offset = (int) (time % 1000);
			mCalendar.add(Calendar.MILLISECOND, -offset);
			break;
		case 2 * 60 * 60:
			offset = (int) (time % (60 * 1000));
			break;
		default:
			offset = 0;
			break;
		}
		if (offset != 0) {
			postInvalidate();

			if( (isChangeFromInSide) || (tvDateTimeShowTime==DEFAULT_SHOW_TIME) ){
				drawTimeText();
			}

		}
	}

	/**
	 * Caches the size and places the bar. Its top sits 14 dp down when EagleEyes.IsOemUoi is set,
	 * 5 dp otherwise, and its bottom sits at the bottom padding.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		mWidth = getWidth();
		mHeight = getHeight();

        lineBottom = mHeight - getPaddingBottom();
		lineTop = (EagleEyes.IsOemUoi ? mDensity * 14 : mDensity * 5) + 0;
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Order matters: the edge times must be set before any position is computed, and the centre
	 * line is drawn last so it stays over bars and ticks. When the label never fades, every frame
	 * also refreshes the text.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		setDrawTimeRange();

		drawScaleLine(canvas);

		drawMiddleLine(canvas);

		if( (isChangeFromInSide) || (tvDateTimeShowTime==DEFAULT_SHOW_TIME) ){
			drawTimeText();
		}

	}

	/**
	 * Gathers files for every day the view touches, from the left edge's day offset to the right
	 * edge's, and draws them over the background. With 2.5 hours each side around noon, both
	 * offsets round away from zero to -1 and 1, so yesterday, today and tomorrow are looked up. A
	 * day with no list is requested once, marked in hadLoadData before the call, and draws nothing
	 * until setTimeData arrives.
	 */
	private void drawScaleLine(Canvas canvas) {
		canvas.save();
		drawBackground(canvas);

		List<PlaybackTVideoFile> fileList = new ArrayList<PlaybackTVideoFile>();

		int leftPreDays = daysOfTwo(mLeftCalendar, mCalendar);
		int rightNextDays = daysOfTwo(mRightCalendar, mCalendar);
		for (int i = leftPreDays; i <= rightNextDays; i++) {

			Calendar currentTime = Calendar.getInstance();
			currentTime.setTime(mCalendar.getTime());
			currentTime.add(Calendar.DATE, i);
			String currentTimeKey = sDateFormat.format(currentTime.getTime());

			List<PlaybackTVideoFile> tempList = recordData != null ? recordData.get(currentTimeKey) : null;
			if (tempList != null) {
				fileList.addAll(recordData.get(currentTimeKey));
			} else {
				if (mListener != null && hadLoadData != null) {
					Boolean flag = hadLoadData.get(currentTimeKey);
					if (flag == null) {
						hadLoadData.put(currentTimeKey, true);
						// Calendar.MONTH counts from 0, hence the +1.
						mListener.getDataByDate(
								currentTime.get(Calendar.YEAR),
								currentTime.get(Calendar.MONTH) + 1,
								currentTime.get(Calendar.DAY_OF_MONTH));
					}
				}
			}
		}

		if (!fileList.isEmpty()) {
			calulateDrawPosition(canvas, fileList);
		}
		if (hasBoundary) {
			drawBoundary(canvas);
		}

		drawTimescale(canvas);

		canvas.restore();
	}

	/**
	 * Clips each file to the visible window before drawing. A start inside the window draws to the
	 * earlier of its end and the right edge, and an end inside with an earlier start draws from
	 * the left edge. A file covering the whole window fills it, and one entirely outside draws
	 * nothing. The same pass records whether the centre lies inside any file.
	 */
	private void calulateDrawPosition(Canvas canvas,
			List<PlaybackTVideoFile> fileList) {
		hasDataCurrentTime = false;
		for (int i = 0; i < fileList.size(); i++) {
			PlaybackTVideoFile tVideoFile = fileList.get(i);
			Calendar startCld = tVideoFile.startTime;
			Calendar endCld = tVideoFile.endTime;

			long currentTime = mCalendar.getTimeInMillis();
			long startTime = startCld.getTimeInMillis();
			long endTime = endCld.getTimeInMillis();
			long leftTime = mLeftCalendar.getTimeInMillis();
			long rightTime = mRightCalendar.getTimeInMillis();

			if(!hasDataCurrentTime 
				&& (currentTime>=startTime)
				&& (currentTime<=endTime)
			){
				hasDataCurrentTime = true;
			}

			if (startTime >= leftTime && startTime <= rightTime) {
				if (endTime < rightTime) {
					drawBgColor(canvas, startCld, endCld, i, fileList);
				} else {
					drawBgColor(canvas, startCld, mRightCalendar, i, fileList);
				}
			} else {
				if (endTime >= leftTime && endTime <= rightTime) {
					drawBgColor(canvas, mLeftCalendar, endCld, i, fileList);
				} else {

					if (startTime < leftTime && endTime > rightTime) {
						drawBgColor(canvas, mLeftCalendar, mRightCalendar, i,
								 fileList);
					}

				}
			}
		}
	}

	/**
	 * Converts both ends to x and fills the full bar height with the data colour.
	 */
	private void drawBgColor(Canvas canvas, Calendar start, Calendar end,
			int position, List<PlaybackTVideoFile> fileList) {
		float startX = getPositionByTime(start);
		float endX = getPositionByTime(end);

		drawBgColorRect(startX, lineTop, endX, lineBottom, canvas);
	}

	private void drawBgColorRect(float startX, float startY, float endX,
			float endY, Canvas canvas) {
		canvas.drawRect(startX, startY, endX, endY, dataColorPaint);
	}

	/**
	 * Maps a time to x: the centre time sits at mWidth/2 and each mTimeSlotUnit ms is one pixel.
	 * At 18000 ms per pixel, a time 30 minutes earlier lands 100 px left of centre.
	 */
	public float getPositionByTime(Calendar calendar) {
		long distance = mCalendar.getTimeInMillis()
				- calendar.getTimeInMillis();
		return mWidth / 2f - distance / mTimeSlotUnit;
	}

	/**
	 * Inverse of getPositionByTime: with a 1000 px width and 18000 ms per pixel, x 600 gives the
	 * centre time plus 30 minutes.
	 */
	public Calendar getTimeByPosition(int position) {
		long time = mCalendar.getTimeInMillis();
		long distance = (long) ((mWidth / 2f - position) * mTimeSlotUnit);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time - distance);
		return calendar;
	}

	/**
	 * Shows the centre as the date from date2DateStr plus HH:mm:ss, and asks the listener to
	 * refresh its range display.
	 */
	private void drawTimeText() {
		if (tvDateTime != null) {
			String time = date2timeStr(mCalendar.getTime());
			showDateTime(date2DateStr(mCalendar.getTime())+" "+time, tvDateTimeShowTime);
		}
		if (mListener != null) {
			mListener.updateDateTimeRange();
		}
	}

	/**
	 * Fills the whole bar with the no-data colour; recorded bars are drawn on top of it.
	 */
	private void drawBackground(Canvas canvas) {

		canvas.drawRect(0, lineTop, mWidth, lineBottom, bgColorPaint);

	}

	/**
	 * Picks the tick drawing for the exact unit; any other unit value draws bars but no scale.
	 */
	private void drawTimescale(Canvas canvas) {
		switch (mTimeUnit) {
		case 2 * 60:
			drawTimescaleSecond(canvas);
			break;
		case 2 * 60 * 60:
			drawTimescaleMinute(canvas);
			break;
		case 10 * 60 * 60:
			drawTimescaleCalendar(canvas);
			break;
		case 24 * 60 * 60:
			drawTimescaleHour(canvas);
			break;
		case 6 * 24 * 60 * 60:
			drawTimescaleDay(canvas);
			break;
		}
	}

	/**
	 * Scale for unit 36000, about 16.7 dp per ten minutes. Like the other scale methods, it starts
	 * at the centre rounded down to its step and walks outwards one step each way per loop. The
	 * forward walk stops at the right padding and the backward walk at the left padding. Step 0 is
	 * drawn only forwards, so it is not drawn twice. Every minute is visited, but only tens of
	 * minutes get a short tick and whole hours a long tick with a two-digit hour.
	 */
	private void drawTimescaleCalendar(Canvas canvas) {
		double longLineStart = 0.333;
		double longLineStop = 0.667;

		float longLineTop = 0;
		float longLineBottom = 0;

		// Long ticks cover the middle third of the bar, and short ticks the upper two fifths of
		// that.
		longLineTop = (float) (lineTop + (lineBottom - lineTop) * longLineStart);
		longLineBottom = (float) (lineTop + (lineBottom - lineTop)
				* longLineStop);

		float shortLineTop = 0;
		float shortLineBottom = 0;

		shortLineTop = longLineTop + (longLineBottom - longLineTop) / 5f * 0;
		shortLineBottom = longLineTop + (longLineBottom - longLineTop) / 5f * 2;

		Paint paint = new Paint();
		paint.setStrokeWidth(1 * mDensity);
		paint.setColor(Color.parseColor("#ffffff"));

		Calendar secondCld = Calendar.getInstance();
		secondCld.setTime(mCalendar.getTime());
		secondCld.set(Calendar.SECOND, 0); 
		secondCld.set(Calendar.MILLISECOND, 0); 

		// Negative offset from the centre back to its whole minute, for example -42300 ms for a
		// centre at 10:15:42.300.
		long diallyCldMili = secondCld.getTimeInMillis()
				- mCalendar.getTimeInMillis();

		boolean secondFlag = true;
		boolean secondPreFlag = true;
		int timeGap = 0;
		while (secondFlag || secondPreFlag) {
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.setTime(mCalendar.getTime());
			tempCalendar.add(Calendar.MILLISECOND, (int) diallyCldMili);
			tempCalendar.add(Calendar.MINUTE, timeGap);
			float position = getPositionByTime(tempCalendar);
			float startX = position;

			// Passing the right padding ends the forward walk; once false, the flag never returns
			// to true.
			if (secondFlag && position + getPaddingRight() < mWidth) {

				int hour = tempCalendar.get(Calendar.HOUR_OF_DAY);
				int minute = tempCalendar.get(Calendar.MINUTE);

				if (minute > 0) {
					if (minute % 10 == 0) {
						canvas.drawLine(startX, shortLineTop, startX,
								shortLineBottom, paint);
					}
				} else {
					canvas.drawLine(startX, longLineTop, startX, longLineBottom,
							paint);

					String timeString = String.format("%02d", hour);
					textWidth = Layout.getDesiredWidth(timeString, textPaint);
					canvas.drawText(timeString, startX - textWidth / 2f,
							longLineTop - 2 * mDensity, textPaint);
				}

			} else {
				secondFlag = false;
			}

			Calendar tempPreCalendar = Calendar.getInstance();
			tempPreCalendar.setTime(mCalendar.getTime());
			tempPreCalendar.add(Calendar.MILLISECOND, (int) diallyCldMili);
			tempPreCalendar.add(Calendar.MINUTE, -timeGap);

			float positionPre = getPositionByTime(tempPreCalendar);
			startX = positionPre;
			if (secondPreFlag && positionPre > getPaddingLeft()) {
				// Step 0 was already drawn by the forward branch.
				if (timeGap > 0) {

					int hour = tempPreCalendar.get(Calendar.HOUR_OF_DAY);
					int minute = tempPreCalendar.get(Calendar.MINUTE);

					if (minute > 0) {
						if (minute % 10 == 0) {
							canvas.drawLine(startX, shortLineTop, startX,
									shortLineBottom, paint);
						}
					} else {
						canvas.drawLine(startX, longLineTop, startX,
								longLineBottom, paint);

						String timeString = String.format("%02d", hour);
						textWidth = Layout.getDesiredWidth(timeString,
								textPaint);
						canvas.drawText(timeString, startX - textWidth / 2f,
								longLineTop - 2 * mDensity, textPaint);
					}

				}
			} else {
				secondPreFlag = false;
			}
			timeGap++;
		}

	}

	/**
	 * Scale for unit 120, where one second is about 8.3 dp. Every second gets a short tick, and
	 * every 15 seconds a taller one labelled 15s, 30s or 45s in the smaller font. Each whole
	 * minute gets a long tick labelled HH:mm. Labels within 8 dp or 12 dp of an edge are skipped
	 * so they are not cut off.
	 */
	private void drawTimescaleSecond(Canvas canvas) {
		double longLineStart = 0.35;
		double longLineStop = 0.75;

		float longLineTop = 0;
		float longLineBottom = 0;

		longLineTop = (float) (lineTop + (lineBottom - lineTop) * longLineStart);
		longLineBottom = (float) (lineTop + (lineBottom - lineTop)
				* longLineStop);

		float shortLineTop = 0;
		float shortLineBottom = 0;

		// Short ticks sit from the first to the second fifth of the space between the long tick
		// top and the bar bottom.
		shortLineTop = longLineTop + (lineBottom - longLineTop) / 5f * 1;
		shortLineBottom = longLineTop + (lineBottom - longLineTop) / 5f * 2;

		Paint paint = new Paint();
		paint.setStrokeWidth(1 * mDensity);
		paint.setColor(Color.parseColor("#ffffff")); 

		// Rounds down to the whole second; the loop then steps one second at a time.
		Calendar secondCld = Calendar.getInstance();
		secondCld.setTime(mCalendar.getTime());
		secondCld.set(Calendar.MILLISECOND, 0);

		long diallyCldMili = secondCld.getTimeInMillis()
				- mCalendar.getTimeInMillis();

		boolean secondFlag = true;
		boolean secondPreFlag = true;
		int timeGap = 0;
		while (secondFlag || secondPreFlag) {
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.setTime(mCalendar.getTime());
			tempCalendar.add(Calendar.MILLISECOND, (int) diallyCldMili);
			tempCalendar.add(Calendar.SECOND, timeGap);
			float position = getPositionByTime(tempCalendar);
			float startX = position;

			if (secondFlag && position + getPaddingRight() < mWidth) {
				int hour = tempCalendar.get(Calendar.HOUR_OF_DAY);
				int minute = tempCalendar.get(Calendar.MINUTE);
				int second = tempCalendar.get(Calendar.SECOND);

				if (second > 0) {
					if (second % 15 == 0) {
						canvas.drawLine(startX, shortLineTop, startX,
								longLineBottom, paint);
						if (position + getPaddingRight() + 8 * mDensity < mWidth) {
							String timeString = String.format("%02ds", second);
							textWidth = Layout.getDesiredWidth(timeString,
									textS2Paint);
							canvas.drawText(timeString, startX - textWidth / 2f,
									longLineTop - 4 * mDensity, textS2Paint);
						}
					} else {
						canvas.drawLine(startX, shortLineTop, startX,
								shortLineBottom, paint);
					}
				} else {
					canvas.drawLine(startX, longLineTop, startX, longLineBottom,
							paint);
					if (position + getPaddingRight() + 12 * mDensity < mWidth) {
						String timeString = String.format("%02d:%02d", hour,
								minute);
						textWidth = Layout.getDesiredWidth(timeString, textPaint);
						canvas.drawText(timeString, startX - textWidth / 2f,
								longLineTop - 4 * mDensity, textPaint);
					}

				}

			} else {
				secondFlag = false;
			}

			Calendar tempPreCalendar = Calendar.getInstance();
			tempPreCalendar.setTime(mCalendar.getTime());
			tempPreCalendar.add(Calendar.MILLISECOND, (int) diallyCldMili);
			tempPreCalendar.add(Calendar.SECOND, -timeGap);

			float positionPre = getPositionByTime(tempPreCalendar);
			startX = positionPre;
			if (secondPreFlag && positionPre > getPaddingLeft()) {
				if (timeGap > 0) {
					int hour = tempPreCalendar.get(Calendar.HOUR_OF_DAY);
					int minute = tempPreCalendar.get(Calendar.MINUTE);
					int second = tempPreCalendar.get(Calendar.SECOND);

					if (second > 0) {
						if (second % 15 == 0) {
							canvas.drawLine(startX, shortLineTop, startX,
									longLineBottom, paint);
							if (positionPre - 8 * mDensity > getPaddingLeft()) {
								String timeString = String.format("%02ds", second);
								textWidth = Layout.getDesiredWidth(timeString,
										textS2Paint);
								canvas.drawText(timeString,
										startX - textWidth / 2f, longLineTop - 4
												* mDensity, textS2Paint);
							}
						} else {
							canvas.drawLine(startX, shortLineTop, startX,
									shortLineBottom, paint);
						}
					} else {
						canvas.drawLine(startX, longLineTop, startX,
								longLineBottom, paint);
						if (positionPre - 12 * mDensity > getPaddingLeft()) {
							String timeString = String.format("%02d:%02d", hour,
									minute);
							textWidth = Layout.getDesiredWidth(timeString,
									textPaint);
							canvas.drawText(timeString, startX - textWidth / 2f,
									longLineTop - 4 * mDensity, textPaint);
						}

					}

				}
			} else {
				secondPreFlag = false;
			}
			timeGap++;
		}

	}

	/**
	 * Scale for unit 7200, about 8.3 dp per minute. Each minute gets a short tick, and quarter
	 * hours a taller one with a 15m, 30m or 45m label in the smallest font. Whole hours get a long
	 * tick with the two-digit hour.
	 */
	private void drawTimescaleMinute(Canvas canvas) {
		double longLineStart = 0.333;
		double longLineStop = 0.667;

		float longLineTop = 0;
		float longLineBottom = 0;

		longLineTop = (float) (lineTop + (lineBottom - lineTop) * longLineStart);
		longLineBottom = (float) (lineTop + (lineBottom - lineTop)
				* longLineStop);

		float shortLineTop = 0;
		float shortLineBottom = 0;

		// Short ticks take the middle half of the long tick's span.
		shortLineTop = longLineTop + (longLineBottom - longLineTop) / 4f * 1;
		shortLineBottom = longLineTop + (longLineBottom - longLineTop) / 4f * 3;

		Paint paint = new Paint();
		paint.setStrokeWidth(1 * mDensity);
		paint.setColor(Color.parseColor("#ffffff")); 

		Calendar minuteCld = Calendar.getInstance();
		minuteCld.setTime(mCalendar.getTime());
		minuteCld.set(Calendar.SECOND, 0);
		minuteCld.set(Calendar.MILLISECOND, 0);

		long diallyCldMili = minuteCld.getTimeInMillis()
				- mCalendar.getTimeInMillis();

		boolean minuteFlag = true;
		boolean minutePreFlag = true;
		int timeGap = 0;
		while (minuteFlag || minutePreFlag) {
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.setTime(mCalendar.getTime());
			tempCalendar.add(Calendar.MILLISECOND, (int) diallyCldMili);
			tempCalendar.add(Calendar.MINUTE, timeGap);
			float position = getPositionByTime(tempCalendar);
			float startX = position;

			if (minuteFlag && position + getPaddingRight() < mWidth) {
				int hour = tempCalendar.get(Calendar.HOUR_OF_DAY);
				int minute = tempCalendar.get(Calendar.MINUTE);

				if (minute > 0) {
					if (minute == 15 || minute == 30 || minute == 45) {
						canvas.drawLine(startX, shortLineTop, startX,
								longLineBottom, paint);
					} else {
						canvas.drawLine(startX, shortLineTop, startX,
								shortLineBottom, paint);
					}
					if (minute == 15 || minute == 30 || minute == 45) {
						String timeString = String.format("%02dm", minute);
						textWidth = Layout
								.getDesiredWidth(timeString, textS3Paint);
						canvas.drawText(timeString, startX - textWidth / 2f,
								longLineTop - 4 * mDensity, textS3Paint);
					}
				} else {
					canvas.drawLine(startX, longLineTop, startX, longLineBottom,
							paint);

					String timeString = String.format("%02d", hour);
					textWidth = Layout.getDesiredWidth(timeString, textPaint);
					canvas.drawText(timeString, startX - textWidth / 2f,
							longLineTop - 4 * mDensity, textPaint);
				}

			} else {
				minuteFlag = false;
			}

			Calendar tempPreCalendar = Calendar.getInstance();
			tempPreCalendar.setTime(mCalendar.getTime());
			tempPreCalendar.add(Calendar.MILLISECOND, (int) diallyCldMili);
			tempPreCalendar.add(Calendar.MINUTE, -timeGap);

			float positionPre = getPositionByTime(tempPreCalendar);
			startX = positionPre;
			if (minutePreFlag && positionPre > getPaddingLeft()) {
				if (timeGap > 0) {

					int hour = tempPreCalendar.get(Calendar.HOUR_OF_DAY);
					int minute = tempPreCalendar.get(Calendar.MINUTE);

					if (minute > 0) {
						if (minute == 15 || minute == 30 || minute == 45) {
							canvas.drawLine(startX, shortLineTop, startX,
									longLineBottom, paint);
						} else {
							canvas.drawLine(startX, shortLineTop, startX,
									shortLineBottom, paint);
						}
						if (minute == 15 || minute == 30 || minute == 45) {

							String timeString = String.format("%02dm", minute);
							textWidth = Layout.getDesiredWidth(timeString,
									textS3Paint);
							canvas.drawText(timeString, startX - textWidth / 2f,
									longLineTop - 4 * mDensity, textS3Paint);
						}
					} else {
						canvas.drawLine(startX, longLineTop, startX,
								longLineBottom, paint);

						String timeString = String.format("%02d", hour);
						textWidth = Layout.getDesiredWidth(timeString, textPaint);
						canvas.drawText(timeString, startX - textWidth / 2f,
								longLineTop - 4 * mDensity, textPaint);
					}

				}
			} else {
				minutePreFlag = false;
			}
			timeGap++;
		}

	}

	/**
	 * Scale for unit 86400, about 41.7 dp per hour. Each hour gets a tick and odd hours carry a
	 * two-digit label. Midnight gets a 2 dp line running to the bar bottom to mark the day change.
	 */
	private void drawTimescaleHour(Canvas canvas) {
		double longLineStart = 0.333;
		double longLineStop = 0.6;

		float longLineTop = 0;
		float longLineBottom = 0;

		longLineTop = (float) (lineTop + (lineBottom - lineTop) * longLineStart);
		longLineBottom = (float) (lineTop + (lineBottom - lineTop)
				* longLineStop);

		Paint paint = new Paint();
		paint.setStrokeWidth(1 * mDensity); 
		paint.setColor(Color.parseColor("#ffffff")); 

		Paint zeroPaint = new Paint();
		zeroPaint.setStrokeWidth(2 * mDensity); 
		zeroPaint.setColor(Color.parseColor("#ffffff")); 

		Calendar hourCld = Calendar.getInstance();
		hourCld.setTime(mCalendar.getTime());
		hourCld.set(Calendar.MINUTE, 0);
		hourCld.set(Calendar.SECOND, 0);
		hourCld.set(Calendar.MILLISECOND, 0);
		long diallyCldMili = hourCld.getTimeInMillis()
				- mCalendar.getTimeInMillis();

		boolean hourFlag = true;
		boolean hourPreFlag = true;
		int timeGap = 0;
		while (hourFlag || hourPreFlag) {
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.setTime(mCalendar.getTime());
			tempCalendar.add(Calendar.MILLISECOND, (int) diallyCldMili);
			tempCalendar.add(Calendar.HOUR_OF_DAY, timeGap);
			float position = getPositionByTime(tempCalendar);
			float startX = position;

			if (hourFlag && position + getPaddingRight() < mWidth) {

				int hour = tempCalendar.get(Calendar.HOUR_OF_DAY);
				if (hour == 0) {
					canvas.drawLine(startX, longLineTop, startX, lineBottom,
							zeroPaint);
				} else {
					canvas.drawLine(startX, longLineTop, startX, longLineBottom,
							paint);
					if (hour % 2 == 1) {
						String timeString = String.format("%02d", hour);
						textWidth = Layout.getDesiredWidth(timeString, textPaint);
						canvas.drawText(timeString, startX - textWidth / 2f,
								longLineTop - 4 * mDensity, textPaint);
					}
				}
			} else {
				hourFlag = false;
			}

			Calendar tempPreCalendar = Calendar.getInstance();
			tempPreCalendar.setTime(mCalendar.getTime());
			tempPreCalendar.add(Calendar.MILLISECOND, (int) diallyCldMili);
			tempPreCalendar.add(Calendar.HOUR_OF_DAY, -timeGap);

			float positionPre = getPositionByTime(tempPreCalendar);
			startX = positionPre;
			if (hourPreFlag && positionPre > getPaddingLeft()) {
				if (timeGap > 0) {

					int hour = tempPreCalendar.get(Calendar.HOUR_OF_DAY);
					if (hour == 0) {
						canvas.drawLine(startX, longLineTop, startX, lineBottom,
								zeroPaint);
					} else {
						canvas.drawLine(startX, longLineTop, startX,
								longLineBottom, paint);
						
						if (hour % 2 == 1) {
							
							String timeString = String.format("%02d", hour);
							textWidth = Layout.getDesiredWidth(timeString,
									textPaint);
							canvas.drawText(timeString, startX - textWidth / 2f,
									longLineTop - 4 * mDensity, textPaint);
						}
					}

				}
			} else {
				hourPreFlag = false;
			}
			timeGap++;
		}

	}

	/**
	 * Scale for unit 518400, about 166.7 dp per day. It steps by hours but draws only at midnight:
	 * a 1.5 dp line plus the date from date2DateStr, centred between that midnight and the next.
	 * The backward branch labels the day before the midnight it reaches.
	 */
	private void drawTimescaleDay(Canvas canvas) {
		float longLineTop = 0;

		// Lines start one third of the way down the bar.
		longLineTop = lineTop - (lineTop - lineBottom) / 3f * 1;

		Paint paint = new Paint();
		paint.setStrokeWidth(1 * mDensity); 
		paint.setColor(Color.parseColor("#ffffff")); 

		Paint zeroPaint = new Paint();
		zeroPaint.setStrokeWidth((float) (1.5 * mDensity));
		zeroPaint.setColor(Color.parseColor("#ffffff"));
        
		Calendar dayCld = Calendar.getInstance();
		dayCld.setTime(mCalendar.getTime());
		dayCld.set(Calendar.HOUR_OF_DAY, 0);
		dayCld.set(Calendar.MINUTE, 0);
		dayCld.set(Calendar.SECOND, 0);
		dayCld.set(Calendar.MILLISECOND, 0);
		long diallyCldMili = dayCld.getTimeInMillis()
				- mCalendar.getTimeInMillis();

		boolean dayFlag = true;
		boolean dayPreFlag = true;
		int timeGap = 0;
		while (dayFlag || dayPreFlag) {
			Calendar tempCalendar = Calendar.getInstance();
			tempCalendar.setTime(mCalendar.getTime());
			tempCalendar.add(Calendar.MILLISECOND, (int) diallyCldMili);
			tempCalendar.add(Calendar.HOUR_OF_DAY, timeGap);
			float position = getPositionByTime(tempCalendar);
			float startX = position;

			if (dayFlag && position + getPaddingRight() < mWidth) {

				int hour = tempCalendar.get(Calendar.HOUR_OF_DAY);
				if (hour == 0) {
					canvas.drawLine(startX, longLineTop, startX, lineBottom,
							zeroPaint);
					String timeString = date2DateStr(tempCalendar.getTime());
					tempCalendar.add(Calendar.DATE, 1);
					float nextPosition = getPositionByTime(tempCalendar);
					textWidth = Layout.getDesiredWidth(timeString, textPaint);
					// Midpoint between the two midnights, shifted left by half the text width.
					float centerX = (startX + nextPosition - textWidth) / 2f;
					canvas.drawText(timeString, centerX,
							longLineTop - 4 * mDensity, textPaint);
				}

			} else {
				dayFlag = false;
			}

			Calendar tempPreCalendar = Calendar.getInstance();
			tempPreCalendar.setTime(mCalendar.getTime());
			tempPreCalendar.add(Calendar.MILLISECOND, (int) diallyCldMili);
			tempPreCalendar.add(Calendar.HOUR_OF_DAY, -timeGap);

			float positionPre = getPositionByTime(tempPreCalendar);
			startX = positionPre;
			if (dayPreFlag && positionPre > getPaddingLeft()) {

				int hour = tempCalendar.get(Calendar.HOUR_OF_DAY);
				if (timeGap > 0 && hour == 0) {
					canvas.drawLine(startX, longLineTop, startX, lineBottom,
							zeroPaint);

				}
				if (hour == 0) {
					tempPreCalendar.add(Calendar.DATE, -1);
					String timeString = date2DateStr(tempPreCalendar.getTime());
					float nextPosition = getPositionByTime(tempPreCalendar);
					textWidth = Layout.getDesiredWidth(timeString, textPaint);
					float centerX = (startX + nextPosition - textWidth) / 2f;
					canvas.drawText(timeString, centerX,
							longLineTop - 4 * mDensity, textPaint);
				}

			} else {
				dayPreFlag = false;
			}
			timeGap++;
		}

	}

	/**
	 * Shades the time outside the range. maxDate is a :59 second, so one second is added to start
	 * the right shade at the next whole boundary.
	 */
	private void drawBoundary(Canvas canvas) {
		if (mLeftCalendar.getTimeInMillis() < minDate.getTime()) {
			Calendar minCalendar = Calendar.getInstance();
			minCalendar.setTime(minDate);
			float position = getPositionByTime(minCalendar);
			canvas.drawRect(0, lineTop, position, lineBottom, disableColorPaint);
		}
		if (mRightCalendar.getTimeInMillis() > maxDate.getTime()) {
			Calendar maxCalendar = Calendar.getInstance();
			maxCalendar.setTimeInMillis(maxDate.getTime() + 1000); 
			float position = getPositionByTime(maxCalendar);
			canvas.drawRect(position, lineTop, mWidth, lineBottom,
					disableColorPaint);
		}
	}

	/**
	 * Draws the centre line from the top to the bar bottom. A 6 dp circle tops it when
	 * EagleEyes.IsOemUoi is set, otherwise a block 4 dp wide and 4 dp tall.
	 */
	private void drawMiddleLine(Canvas canvas) {
		canvas.save();
		canvas.drawLine(mWidth / 2f, 0, mWidth / 2f, lineBottom, middlePaint);
		if (EagleEyes.IsOemUoi) {
		    float radius = mDensity*6; 
			canvas.drawCircle(mWidth/2f, radius, radius, middlePaint);
		} else {
	        float markerWidth = mDensity*2;
	        float markerHeight = mDensity*4;
			canvas.drawRect(mWidth/2f-markerWidth, 0, mWidth/2f+markerWidth, markerHeight, middlePaint); 
		}
		canvas.restore();
	}

	/**
	 * Dragging left makes mMove positive and moves the centre later. Down stops any running fling.
	 * Up and cancel start a fling if fast enough, schedule the end handling and return false. The
	 * velocity tracker is created on first use and receives every event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		final int action = event.getAction();
		final int x = (int) event.getX();
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mLastX = x;

			isChangeFromInSide = true;
			break;
		case MotionEvent.ACTION_MOVE:

			// Pixels moved since the previous event; mLastX is updated after the switch.
			mMove += mLastX - x;
			changeMoveAndValue();

			isChangeFromInSide = true;
			break;
		case MotionEvent.ACTION_UP:
			countVelocityTracker(event);
			countMoveEnd();
			return false;
		case MotionEvent.ACTION_CANCEL:
			countVelocityTracker(event);
			countMoveEnd();
			return false;
		}

		mLastX = x;

		return true;
	}

	/**
	 * Turns pending pixels into ms and shifts the centre: 10 px at 18000 ms per pixel is 180000
	 * ms, or three minutes. At or beyond a limit the same step becomes 72000 ms, so the bar
	 * resists but does not stop. Clamping happens later, in the end handler.
	 */
	private void changeMoveAndValue() {
		if (Math.abs(mMove) > 0) {
			int move = Math.round(mMove * mTimeSlotUnit);
			// slow the drag down past the boundary
			if (hasBoundary) {
				if (mCalendar.getTimeInMillis() >= maxDate.getTime()
						|| mCalendar.getTimeInMillis() <= minDate.getTime()) {
					move = (int) (move / 2.5);
				}
			}
			mMove = 0;
			mCalendar.add(Calendar.MILLISECOND, move);
			postInvalidate();
			notifyValueChange();
		}
	}

	/**
	 * Velocity is measured in pixels per 1200 ms and capped at 1000 dp. No fling starts at or
	 * beyond a limit. The fling runs from x 0 with no bounds, and computeScroll reads its
	 * positions.
	 */
	private void countVelocityTracker(MotionEvent event) {
		if (hasBoundary) {
			if (mCalendar.getTimeInMillis() >= maxDate.getTime()
					|| mCalendar.getTimeInMillis() <= minDate.getTime()) {
				return;
			}
		}
		mVelocityTracker.computeCurrentVelocity(1200, 1000 * mDensity);
		float xVelocity = mVelocityTracker.getXVelocity();
		if (Math.abs(xVelocity) > mMinVelocity) {
			mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
					Integer.MAX_VALUE, 0, 0);
		}
	}

	/**
	 * Resets mLastX to 0 to match the fling's start x, then reports the value and schedules the
	 * end message 100 ms later.
	 */
	private void countMoveEnd() {
		mLastX = 0;
		notifyValueChange();
		postInvalidate();
		changeValueOver(100);
	}

	private void notifyValueChange() {
		if (mListener != null) {
			mListener.onValueChange(mCalendar);
		}
	}

	private void notifyChangeOver() {
		if (mListener != null) {
			mListener.onValueChangeEnd(mCalendar);
		}
	}

	/**
	 * Debounces the end of a change: each call drops the pending message 2 and restarts the delay,
	 * so the end handler runs once after the last call. A delay of 0 schedules nothing.
	 */
	public void changeValueOver(int msec) {
		if (msec != 0) {
			changeValueOverHandler.removeMessages(2);
			changeValueOverHandler.sendEmptyMessageDelayed(2, msec);
		}
	}

	/**
	 * Runs on each frame while the fling is active. The scroller's x change goes through
	 * changeMoveAndValue, which posts another redraw, and the end message is pushed 200 ms further
	 * each frame. Reaching the final x runs the same end steps as lifting the finger.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (mScroller.computeScrollOffset()) {
			if (mScroller.getCurrX() == mScroller.getFinalX()) {
				countMoveEnd();
			} else {
				int xPosition = mScroller.getCurrX();
				mMove += (mLastX - xPosition);
				changeMoveAndValue();
				mLastX = xPosition;
				changeValueOver(200);
			}
		}
	}

	/**
	 * Date label: MM/dd when EagleEyes.IsOemUoi is set, yyyy/MM/dd otherwise.
	 */
	public String date2DateStr(Date date) {
		SimpleDateFormat sdf = null;
		if(EagleEyes.IsOemUoi){
		   sdf = new SimpleDateFormat("MM/dd");
		} else {
		   sdf = new SimpleDateFormat("yyyy/MM/dd");
		}
		return sdf.format(date);
	}

	public String date2timeStr(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
		return sdf.format(date);
	}

	/**
	 * Whole days from oDate to fDate, rounded away from zero: -0.1 gives -1, 0.1 gives 1, and
	 * exactly 0 stays 0.
	 */
	private int daysOfTwo(Calendar fDate, Calendar oDate) {
		double daysBetween = (double) (fDate.getTimeInMillis() - oDate
				.getTimeInMillis()) / (double) (1000 * 3600 * 24);
		if (daysBetween < 0d) {
			daysBetween = -Math.abs(Math.floor(daysBetween));
		} else {
			daysBetween = Math.abs(Math.ceil(daysBetween));

		}

		return (int) daysBetween;
	}

}
