/*
 * Drives a playback timeline screen for choosing a clip to download: it feeds recording intervals
 * into a PlaybackScalePanel, follows the panel's scrolling, and shows a strip of thumbnails around
 * the selected second. setScalePanelView must run before most other calls, because it stores the
 * panel and container, registers this object as the panel's value listener, and builds the edit
 * bars and the thumbnail strip. In edit mode, two draggable bars over the panel mark a start and
 * end time held in leftTimeCal and rightTimeCal. Times are clamped to realStartTime..realEndTime,
 * and changes are reported through CaldroidSelectorCallback.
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

public class PlaybackHd_DownloadBase implements PlaybackScalePanel.OnValueChangeListener {
	private Context mContext;
	PlaybackHd_Download parent;

	private Calendar mCalendar;
	private float mDensity;
	private FancyCoverFlow fancyCoverFlow;
	/**
	 * Thumbnail and edit-bar sizes start in dp; the constructor multiplies each by screen density
	 * once, so they hold pixels afterwards.
	 */
	private int fancyCoverImageWidth = 160;
    private int fancyCoverImageHeight = 120;
    private int fancyCoverImageSpacing = -35;
	/**
	 * Last cover-flow index and pixel offset that were applied, kept so setFancyCoverFlowTime only
	 * changes the selection when the index moves and only scrolls by the difference in offset.
	 */
	private int fancyCoverSelectIndex = 0;
	private int fancyCoverOffsetPos = 0;
	private VideoThumbAdapter snapShotAdapter;
	private int editBarWidth = 30;
	private int editBarHeight = 50;
	/**
	 * The constructor sets this to one dp scaled by density, replacing the initial value.
	 */
	private int editTopMargin = 3;
	private BorderView ivEditVideoBorder;
	private ImageView ivEditVideoLeftBar;
	private ImageView ivEditVideoRightBar;
	/**
	 * Only one edit bar can be dragged at a time; this flag and the id of the held bar are set on
	 * ACTION_DOWN and cleared on ACTION_UP.
	 */
	private boolean isTouchEditVideoBar = false;
	private int touchEditVideoBarId;
	protected boolean isEditVideo = false;
	/**
	 * Bounds of the playable range, passed through PelmetraLib.getTimeInMillisReal before use;
	 * while either is 0, onValueChange and onValueChangeEnd do nothing.
	 */
	public long realStartTime = 0;
	public long realEndTime = 0;
	
	/**
	 * Edit-range ends, which are not kept in order: the left bar may be dragged past the right
	 * one, so readers take the min and max.
	 */
	private Calendar leftTimeCal;
	private Calendar rightTimeCal;
	
	private FrameLayout scalePanelContainer;
	private PlaybackScalePanel scalePanel;

	private static boolean isBoundary = false;
	
	
	private CaldroidSelectorCallback calCallback;
	/**
	 * Half-width of the initial edit window in milliseconds; toggleEditVideoBar places the bars
	 * this far on each side of the current time.
	 */
	private static long DOWNLOAD_DEFAULT_TIME_RANGE = 15*1000;  // 15 seconds
	
	/**
	 * Intervals that have built up from AddRecordDataByPBCallback; clearTimeLineData replaces the
	 * list with a new empty one.
	 */
	private List<PlaybackTVideoFile> mRecordData = new ArrayList<>();

	public PlaybackHd_DownloadBase(Context context, PlaybackHd_Download parent) {
		mContext = context;
		this.parent = parent;
		mCalendar = Calendar.getInstance();
		mDensity = context.getResources().getDisplayMetrics().density;
		editBarWidth = (int)(editBarWidth * mDensity);
		editBarHeight = (int)(editBarHeight * mDensity);
		editTopMargin = (int)(1 * mDensity);
		fancyCoverImageWidth = (int)(fancyCoverImageWidth * mDensity);
		fancyCoverImageHeight = (int)(fancyCoverImageHeight * mDensity);
		fancyCoverImageSpacing = (int)(fancyCoverImageSpacing * mDensity);
		// Thumbnail paths live in static storage in VideoThumbData, so entries left by an earlier
		// screen are dropped here.
		VideoThumbData.clearVideoThumbData();
	}

	public void clearTimeLineData() {
		
		if(scalePanel!=null) {
			scalePanel.clearRacordData();
		}
		mRecordData = new ArrayList<>();
	}
	public void setAllRacordData(HashMap<String, List<PlaybackTVideoFile>> allRacordData) {
		
		if(scalePanel!=null) {
			scalePanel.setAllRacordData(allRacordData);
		}
	}
	public void setScrollToTime(Calendar cal) {
		if(scalePanel!=null && cal!=null) {
			scalePanel.setCalendarTime(cal.getTimeInMillis());
		}
	}
	public boolean hasDataAtCurrentTime() {
		boolean hasData = false;
		if(scalePanel!=null) {
			hasData = scalePanel.isCurrentTimeHasData();
		}
		return hasData;
	}
	/**
	 * month is 1-based (1 = January) and is shifted to Calendar's 0-based month; milliseconds are
	 * zeroed so the panel lands on a whole second.
	 */
	public void setCurrentSelectTime(int year, int month, int day, int hour, int min, int sec) {
		if(scalePanel!=null){
			Calendar cal = Calendar.getInstance();
			cal.set(year, month-1, day, hour, min, sec);
			cal.set(Calendar.MILLISECOND, 0);
			scalePanel.setCalendarTime(cal.getTimeInMillis());
		}
	}
	/**
	 * Falls back to the current wall-clock time when no panel has been attached yet;
	 * getCurrentSelectTimeInMillis does the same.
	 */
	public String getCurrentSelectTimeStr() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		if(scalePanel!=null){
			return formatter.format(scalePanel.getCalendar().getTime());
		}
		else {
			return formatter.format(Calendar.getInstance().getTime());
		}
	}
	
	/**
	 * Orders the two bar times so startTime is the earlier one. When both are equal, neither start
	 * nor end is assigned and seconds is 0. Example: left 10:00:20 and right 10:00:05 give span
	 * -15000, so the ends swap and seconds is 15.
	 */
	public PlaybackTVideoFile getEditTime() {
		PlaybackTVideoFile video = new PlaybackTVideoFile();
		long span = (rightTimeCal.getTimeInMillis() - leftTimeCal.getTimeInMillis());
		if(span>0) {
			video.startTime = leftTimeCal;
			video.endTime = rightTimeCal;
		}
		else if(span<0) {
			video.startTime = rightTimeCal;
			video.endTime = leftTimeCal;
			span *= -1;
		}
		video.seconds = (int)(span/1000);
		return video;
	}
	public long getCurrentSelectTimeInMillis() {
		long millis;
		if(scalePanel!=null){
			millis = scalePanel.getCalendar().getTimeInMillis();
		}
		else {
			millis = Calendar.getInstance().getTimeInMillis();
		}
		return millis;
	}
	
	public Calendar getMCalendar() {
		return mCalendar;
	}
	
	/**
	 * Only year, month (1-based) and day are set; the time-of-day fields keep the current clock
	 * values.
	 */
	public boolean hasDayData(int y, int m, int d) {
		boolean hasData = false;
		if(scalePanel!=null) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.YEAR, y);
			cal.set(Calendar.MONTH, m-1);
			cal.set(Calendar.DAY_OF_MONTH, d);
			hasData = scalePanel.isSetRecordDataByDate(cal.getTime());
		}
		return hasData;
	}
	@Override
	public void getDataByDate(int year, int month, int day) {
	}
	
	/**
	 * Receives selection events: selectTimeChange while the panel scrolls and selectTimeEnd when
	 * it stops. showEditVideoRange fires with a null selected time after a relayout and with the
	 * dragged time while a bar moves, and showEditVideoRangeEnd fires on release.
	 */
	public static interface CaldroidSelectorCallback {
		public void selectTimeChange(Calendar cal);
		public void selectTimeEnd(Calendar cal);
		public void showEditVideoRange(Calendar startCal, Calendar endCal, Calendar selecedCal);
		public void showEditVideoRangeEnd();
	}
	public void setTimeSelectorCallback(CaldroidSelectorCallback calCallback) {
		this.calCallback = calCallback;
	}
	
	public void setBoundary(boolean visible) {
		if(scalePanel!=null) {
			scalePanel.setBoundary(visible);
		}
	}
	/**
	 * Expects 24 hour strings separated by ';', each holding at least 15 hex digits that together
	 * cover 60 minutes. If the count is not 24, an all-false grid is still passed to the panel,
	 * which clears that day's marks.
	 */
	public void addRecordDataByString(int inY, int inM, int inD, String sRecordFile1Day) {
		
		String[] sHour = sRecordFile1Day.split(";");
		boolean[][] recTime = new boolean[24][60];
		if(sHour.length!=24) {
			Log.e("PB", "sHour.length="+sHour.length);
		}
		else {
			for(int i=0; i<sHour.length; i++) {
				recTime[i] = new boolean[60];
				// each hex digit holds the flags of four consecutive minutes
				for(int j=0; j<15; j++) {
					int hour = i;
					int min = j*4;
					String s = sHour[i].substring(j, j+1);
					if(s.equals("1")) {
						recTime[hour][min+0] = true;
						recTime[hour][min+1] = false;
						recTime[hour][min+2] = false;
						recTime[hour][min+3] = false;
					}
					else if(s.equals("2")) {
						recTime[hour][min+0] = false;
						recTime[hour][min+1] = true;
						recTime[hour][min+2] = false;
						recTime[hour][min+3] = false;
					}
					else if(s.equals("3")) {
						recTime[hour][min+0] = true;
						recTime[hour][min+1] = true;
						recTime[hour][min+2] = false;
						recTime[hour][min+3] = false;
					}
					else if(s.equals("4")) {
						recTime[hour][min+0] = false;
						recTime[hour][min+1] = false;
						recTime[hour][min+2] = true;
						recTime[hour][min+3] = false;
					}
					else if(s.equals("5")) {
						recTime[hour][min+0] = true;
						recTime[hour][min+1] = false;
						recTime[hour][min+2] = true;
						recTime[hour][min+3] = false;
					}
					else if(s.equals("6")) {
						recTime[hour][min+0] = false;
						recTime[hour][min+1] = true;
						recTime[hour][min+2] = true;
						recTime[hour][min+3] = false;
					}
					else if(s.equals("7")) {
						recTime[hour][min+0] = true;
						recTime[hour][min+1] = true;
						recTime[hour][min+2] = true;
						recTime[hour][min+3] = false;
					}
					else if(s.equals("8")) {
						recTime[hour][min+0] = false;
						recTime[hour][min+1] = false;
						recTime[hour][min+2] = false;
						recTime[hour][min+3] = true;
					}
					else if(s.equals("9")) {
						recTime[hour][min+0] = true;
						recTime[hour][min+1] = false;
						recTime[hour][min+2] = false;
						recTime[hour][min+3] = true;
					}
					else if(s.equals("a")) {
						recTime[hour][min+0] = false;
						recTime[hour][min+1] = true;
						recTime[hour][min+2] = false;
						recTime[hour][min+3] = true;
					}
					else if(s.equals("b")) {
						recTime[hour][min+0] = true;
						recTime[hour][min+1] = true;
						recTime[hour][min+2] = false;
						recTime[hour][min+3] = true;
					}
					else if(s.equals("c")) {
						recTime[hour][min+0] = false;
						recTime[hour][min+1] = false;
						recTime[hour][min+2] = true;
						recTime[hour][min+3] = true;
					}
					else if(s.equals("d")) {
						recTime[hour][min+0] = true;
						recTime[hour][min+1] = false;
						recTime[hour][min+2] = true;
						recTime[hour][min+3] = true;
					}
					else if(s.equals("e")) {
						recTime[hour][min+0] = false;
						recTime[hour][min+1] = true;
						recTime[hour][min+2] = true;
						recTime[hour][min+3] = true;
					}
					else if(s.equals("f")) {
						recTime[hour][min+0] = true;
						recTime[hour][min+1] = true;
						recTime[hour][min+2] = true;
						recTime[hour][min+3] = true;
					}
					else if(s.equals("0")) {
						recTime[hour][min+0] = false;
						recTime[hour][min+1] = false;
						recTime[hour][min+2] = false;
						recTime[hour][min+3] = false;
					}
					else {
						Log.e("PB", "s"+min+"="+s); 
					}
				}
			}
		}
		
		addRecordDataToPanel(inY, inM, inD, recTime);
	}
	/**
	 * Scans the 24x60 grid in time order and turns each run of true minutes into one interval. A
	 * run starts at second 0 of its first minute and ends at 59.999 seconds of its last minute.
	 * Example: minutes 10:05 to 10:07 true and 10:08 false give 10:05:00.000 to 10:07:59.999.
	 */
	private void addRecordDataToPanel(int inY, int inM, int inD, boolean[][] recTime) {
		// add time
		List<PlaybackTVideoFile> timeList = new ArrayList<>();
		boolean isFindStart = false;
		boolean isFindEnd = false;
		Calendar startCal = null;
		Calendar endCal = null;
		for(int i=0; i<24; i++) {
			for(int j=0; j<60; j++) {
				if(recTime[i][j]) {
					if(!isFindStart) {
						startCal = Calendar.getInstance();
						startCal.set(inY, inM-1, inD);
						startCal.set(Calendar.HOUR_OF_DAY, i);
						startCal.set(Calendar.MINUTE, j);
						startCal.set(Calendar.SECOND, 0);
						startCal.set(Calendar.MILLISECOND, 0);
						isFindStart = true;
					}
				}
				else {
					if(isFindStart) {
						endCal = Calendar.getInstance();
						endCal.set(inY, inM-1, inD);
						// A run that stops at minute 0 of an hour ended in the previous hour, so
						// the end is set to minute 59 of hour i-1.
						if(j==0) {
							endCal.set(Calendar.HOUR_OF_DAY, i-1);
							endCal.set(Calendar.MINUTE, 59);
						}
						else {
							endCal.set(Calendar.HOUR_OF_DAY, i);
							endCal.set(Calendar.MINUTE, j-1);
						}
						endCal.set(Calendar.SECOND, 59);
						endCal.set(Calendar.MILLISECOND, 999);
						isFindEnd = true;
					}
				}
				if(isFindStart && isFindEnd) {
					PlaybackTVideoFile video = new PlaybackTVideoFile();
					video.startTime = startCal;
					video.endTime = endCal;
					timeList.add(video);
					isFindStart = false;
					isFindEnd = false;
				}
			}
		}
		// A run that is still open after the last minute of the day is closed at 23:59:59.999.
		if(isFindStart && !isFindEnd) {
			endCal = Calendar.getInstance();

			endCal.set(inY, inM-1, inD);
			endCal.set(Calendar.HOUR_OF_DAY, 23);
			endCal.set(Calendar.MINUTE, 59);
			endCal.set(Calendar.SECOND, 59);
			endCal.set(Calendar.MILLISECOND, 999);
			PlaybackTVideoFile video = new PlaybackTVideoFile();
			video.startTime = startCal;
			video.endTime = endCal;
			timeList.add(video);
		}
		// The Date constructor takes years since 1900 and a 0-based month, hence the two
		// subtractions; this replaces the panel's intervals for that day.
		scalePanel.setTimeData(new Date(inY-1900, inM-1, inD), timeList);
	}

	/**
	 * Each call appends one interval and hands the whole collected list to the panel under the day
	 * of this interval's start. Calendar.MONTH is already 0-based here, so no month shift is
	 * needed, unlike addRecordDataToPanel.
	 */
	public void AddRecordDataByPBCallback(int timeStart, int timeEnd) {

		PlaybackTVideoFile video = new PlaybackTVideoFile();

		video.startTime = PelmetraLib.getCalendarFrom1970Secs(timeStart);
		video.endTime = PelmetraLib.getCalendarFrom1970Secs(timeEnd);

		mRecordData.add(video);

		int inY = video.startTime.get(Calendar.YEAR);
		int inM = video.startTime.get(Calendar.MONTH);
		int inD = video.startTime.get(Calendar.DAY_OF_MONTH);

		scalePanel.setTimeData(new Date(inY-1900, inM, inD), mRecordData);
	}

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
	 * Compares era, year and day-of-year as each Calendar reports them; null input throws
	 * IllegalArgumentException.
	 */
	public static boolean isSameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			throw new IllegalArgumentException("The dates must not be null");
		}

		return (cal1.get(Calendar.ERA) == cal2.get(Calendar.ERA) &&
				cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}
	public static boolean isToday(Date dateTime) {
		return isSameDay(dateTime, Calendar.getInstance().getTime());
	}
	
	/**
	 * Must be called once the views exist: it wires the panel to this listener, then creates the
	 * edit bars inside the container and the thumbnail strip centred on the panel's current
	 * second.
	 */
	public void setScalePanelView(FrameLayout layout, PlaybackScalePanel panel, View.OnTouchListener listener) {
		scalePanelContainer = layout;
		scalePanel = panel;
		scalePanel.setValueChangeListener(this);
		scalePanel.setBackgroundColor(Color.parseColor("#00000000"));
		TextView tvDateTime = (TextView)parent.findViewById(R.id.tvDateTime);
		scalePanel.setDateTimeTextView(tvDateTime, 16, 500);
		scalePanel.setBoundary(isBoundary);
		scalePanel.updateTimeUnit(120);
		if(listener!=null) {
			scalePanel.setOnTouchListener(listener);	
		}
		scalePanelContainer.bringToFront();
		scalePanelContainer.setClipChildren(false);
		scalePanelContainer.setClipToPadding(false);
		// Clipping is switched off on the container and on every ancestor ViewGroup, so children
		// that reach past an edge, such as bars pinned half outside the panel, still draw.
		if (scalePanelContainer.getParent() instanceof ViewGroup) {
			ViewGroup parent = (ViewGroup) scalePanelContainer.getParent();
			parent.bringToFront();
			parent.setClipChildren(false);
			parent.setClipToPadding(false);
			while (parent.getParent() instanceof ViewGroup) {
				parent = (ViewGroup) parent.getParent();
				parent.bringToFront();
				parent.setClipChildren(false);
				parent.setClipToPadding(false);
			}
		}
		setEditVideoBar();
		
		int currentTimeSec = (int)(scalePanel.getCalendar().getTimeInMillis()/1000);
		setFancyCoverFlow(currentTimeSec);
	}
	/**
	 * Called while the panel scrolls: it reports the time and moves the thumbnail strip to match,
	 * showing it for the length of the gesture.
	 */
	@Override
	public void onValueChange(Calendar cal) {
		if(realStartTime!=0 && realEndTime!=0) {
			if(calCallback!=null) {
				calCallback.selectTimeChange(cal);
			}
			
			long millis = cal.getTimeInMillis();
			setFancyCoverFlowTime(millis, isEditVideo);
			fancyCoverFlow.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * When scrolling stops outside the playable range, the panel is snapped back to the nearer
	 * bound and the edit bars are re-laid out, before the time is stored and reported. The
	 * thumbnail strip is then hidden again.
	 */
	@Override
	public void onValueChangeEnd(Calendar cal) {
		if(realStartTime!=0 && realEndTime!=0) {
			long millisStart = PelmetraLib.getTimeInMillisReal(realStartTime);
			long millisEnd = PelmetraLib.getTimeInMillisReal(realEndTime);
			long currentMillis = getCurrentSelectTimeInMillis();
			if(currentMillis<millisStart) {
				cal.setTimeInMillis(millisStart);
				setScrollToTime(cal);
				updateDateTimeRange();
			}
			else if(currentMillis>millisEnd) {
				cal.setTimeInMillis(millisEnd);
				setScrollToTime(cal);
				updateDateTimeRange();
			}
			mCalendar.setTime(cal.getTime());
			if(calCallback!=null) {
				calCallback.selectTimeEnd(cal);
			}
			fancyCoverFlow.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Bar positions are pixel positions of fixed times, so they must be recomputed whenever the
	 * panel's scroll or scale changes.
	 */
	@Override
	public void updateDateTimeRange() {
		if(isEditVideo) {
			updateEditDateTimeRange(true);
			drawEditDateTimeRange();
		}
	}
	
	/**
	 * The adapter is centred on currentTimeSec, and the middle item (count/2) stands for that
	 * second. Touch is disabled because the strip only follows the panel.
	 */
	private void setFancyCoverFlow(int currentTimeSec) {
		snapShotAdapter = new VideoThumbAdapter(mContext);
		snapShotAdapter.setImageWidth(fancyCoverImageWidth);
		snapShotAdapter.setImageHeight(fancyCoverImageHeight);
		snapShotAdapter.setCenterTimeSec(currentTimeSec);
		
		fancyCoverFlow = (FancyCoverFlow) parent.findViewById(R.id.fancyCoverFlow);
		fancyCoverFlow.setAdapter(snapShotAdapter);
		fancyCoverFlow.setUnselectedAlpha(1.0f);
		fancyCoverFlow.setUnselectedSaturation(1.0f);
		fancyCoverFlow.setUnselectedScale(0.75f);
		fancyCoverFlow.setMaxRotation(0);
		fancyCoverFlow.setScaleDownGravity(1.0f);
		fancyCoverFlow.setSpacing(fancyCoverImageSpacing);
		fancyCoverFlow.setActionDistance(Integer.MAX_VALUE);
		fancyCoverFlow.setSelection(snapShotAdapter.getCount()/2);
		fancyCoverFlow.disableTouch();
		fancyCoverFlow.setVisibility(View.INVISIBLE);
	}
	/**
	 * Maps a time to an item index, one item per second away from the adapter's centre second,
	 * plus a sub-item pixel offset. For example, with count 100, centre T, time T+3.2s: index
	 * 52+... becomes 52 because 200 ms is under 500, and milliseconds become 1200. With 125 px per
	 * item (160 dp width, -35 dp spacing at density 1), the offset is 150 px.
	 */
	private void setFancyCoverFlowTime(long currentMillis, boolean isEditVideo) {
		int startTimeSec = snapShotAdapter.getCenterTimeSec();
		int timeSec = (int)(currentMillis/1000);
		int milliSec = (int)(currentMillis%1000);
		int selectIndex = snapShotAdapter.getCount()/2 + (timeSec - startTimeSec);
		if(milliSec<500) {
			selectIndex--;
			milliSec += 1000;
		}
		
		
		snapShotAdapter.setEditMode(isEditVideo);
		if(isEditVideo) {
			long millisL = leftTimeCal.getTimeInMillis();
			long millisR = rightTimeCal.getTimeInMillis();
			long millisStart = millisL<millisR?millisL:millisR;
			long millisEnd = millisL>millisR?millisL:millisR;
			int timeSecStart = (int)(millisStart/1000);
			int timeSecEnd = (int)(millisEnd/1000);
			snapShotAdapter.setEditStartTimeSec(timeSecStart);
			snapShotAdapter.setEditEndTimeSec(timeSecEnd);
		}
		
		int offsetPos = (milliSec * (fancyCoverImageWidth+fancyCoverImageSpacing)) / 1000;
		if(fancyCoverSelectIndex != selectIndex) {
			fancyCoverFlow.setSelection(selectIndex);
			fancyCoverSelectIndex = selectIndex;
		}
		// onScroll takes a relative distance, so only the change from the previously applied
		// offset is scrolled.
		fancyCoverFlow.onScroll(null, null, -fancyCoverOffsetPos+offsetPos, 0);
		fancyCoverOffsetPos = offsetPos;
	}
	
	public void SetFancyCoverFlowItem(int index, String filePath) {
		VideoThumbData.putVideoThumbPath(index, filePath);
	}
	
	/**
	 * Each view is created only once, guarded by its null check, so a repeated call leaves
	 * existing bars alone. The border fills the container minus half a bar width on each side, and
	 * both bars start hidden.
	 */
	protected void setEditVideoBar() {
		if(ivEditVideoBorder==null) {
			ivEditVideoBorder = new BorderView(mContext);
			ivEditVideoBorder.setId(R.id.ivEditVideoFrame);
			ivEditVideoBorder.setSrokewidth((int)(2 * mDensity));
			ivEditVideoBorder.setVisibility(View.GONE);
			
			FrameLayout.LayoutParams aParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, editBarHeight);
			
			aParams.setMargins((editBarWidth/2), 0, (editBarWidth/2), 0);
			aParams.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoBorder, aParams);
		}
		if(ivEditVideoLeftBar==null) {
			ivEditVideoLeftBar = new ImageView(mContext);
			ivEditVideoLeftBar.setScaleType(ImageView.ScaleType.FIT_XY);
			ivEditVideoLeftBar.setId(R.id.ivEditVideoLeftBar);
			ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
			ivEditVideoLeftBar.setVisibility(View.GONE);
			ivEditVideoLeftBar.setOnTouchListener(touchEditVideoBar);
			FrameLayout.LayoutParams aParams = new FrameLayout.LayoutParams(
					editBarWidth, editBarHeight);
			
			aParams.setMargins(0, 0, 0, 0);
			aParams.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoLeftBar, aParams);
		}
		if(ivEditVideoRightBar==null) {
			ivEditVideoRightBar = new ImageView(mContext);
			ivEditVideoRightBar.setScaleType(ImageView.ScaleType.FIT_XY);
			ivEditVideoRightBar.setId(R.id.ivEditVideoRightBar);
			ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
			ivEditVideoRightBar.setVisibility(View.GONE);
			ivEditVideoRightBar.setOnTouchListener(touchEditVideoBar);
			FrameLayout.LayoutParams aParams = new FrameLayout.LayoutParams(
					editBarWidth, editBarHeight);
			
			// This uses the container's width at this moment; updateEditDateTimeRange recomputes
			// both bar positions from their times whenever the bars are shown.
			int right = scalePanelContainer.getWidth()-editBarWidth;
			aParams.setMargins(right, 0, 0, 0);
			aParams.gravity = Gravity.CENTER_VERTICAL;
			scalePanelContainer.addView(ivEditVideoRightBar, aParams);
		}
		if(leftTimeCal==null) {
			leftTimeCal = Calendar.getInstance();
		}
		if(rightTimeCal==null) {
			rightTimeCal = Calendar.getInstance();
		}
	}
	
	private void setEditTimeRange(long startMillis, long endMillis) {
		leftTimeCal.setTimeInMillis(startMillis);
		rightTimeCal.setTimeInMillis(endMillis);
	}
	/**
	 * Entering edit mode sets a window of DOWNLOAD_DEFAULT_TIME_RANGE on each side of the current
	 * time, cut to the playable range. Example: current 12:00:10 with range start 12:00:00 gives
	 * 12:00:00 to 12:00:25.
	 */
	protected void toggleEditVideoBar() {
		isEditVideo = !isEditVideo;
		if(isEditVideo) {
			long millisStart = PelmetraLib.getTimeInMillisReal(realStartTime);
			long millisEnd = PelmetraLib.getTimeInMillisReal(realEndTime);
			long currentMillis = getCurrentSelectTimeInMillis();
			long millisL = currentMillis - DOWNLOAD_DEFAULT_TIME_RANGE;
			long millisR = currentMillis + DOWNLOAD_DEFAULT_TIME_RANGE;
			millisStart = (millisL<millisStart)?millisStart:millisL;
			millisEnd = (millisR<millisEnd)?millisR:millisEnd;
			setEditTimeRange(millisStart, millisEnd);
			showEditVideoBar();
		}
		else {
			hideEditVideoBar();
		}
	}
	/**
	 * Bars are brought to the front before being laid out, so they stay above the panel.
	 */
	protected void showEditVideoBar() {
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

    private View.OnTouchListener touchEditVideoBar = new View.OnTouchListener() {

    	 // Distance between the finger's raw X and the bar's left margin at ACTION_DOWN, so
    	 // dragging keeps the same grab point on the bar.
    	 private int _xDelta;

		@Override
        public boolean onTouch(View view, MotionEvent event) {
    		// Multi-touch gestures are swallowed so a second finger cannot move a bar.
    		if(event.getPointerCount()>1) {
    			return true;
    		}
		    final int X = (int) event.getRawX();
		    switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// While one bar is held, the panel and the other bar are disabled so neither
				// scrolls nor starts a second drag.
				if(!isTouchEditVideoBar) {
					isTouchEditVideoBar = true;
					touchEditVideoBarId = view.getId();
					view.bringToFront();
					scalePanel.setEnabled(false);
					if(view.getId()==R.id.ivEditVideoLeftBar) {
						if(ivEditVideoRightBar!=null) {
							ivEditVideoRightBar.setEnabled(false);
						}
					}
					else {
						if(ivEditVideoLeftBar!=null) {
							ivEditVideoLeftBar.setEnabled(false);
						}
					}
				}
			    FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
			    _xDelta = X - lParams.leftMargin;
				break;
			case MotionEvent.ACTION_UP:
				if(isTouchEditVideoBar && (touchEditVideoBarId==view.getId())) {
					hideEditDateTime(view);
					isTouchEditVideoBar = false;
					scalePanel.setEnabled(true);
					if(view.getId()==R.id.ivEditVideoLeftBar) {
						if(ivEditVideoRightBar!=null) {
							ivEditVideoRightBar.setEnabled(true);
						}
					}
					else {
						if(ivEditVideoLeftBar!=null) {
							ivEditVideoLeftBar.setEnabled(true);
						}
					}
					checkEditDateTimeRange(view);
					updateEditDateTimeRange(false);
					drawEditDateTimeRange();
				}
				break;
			// Moves events for a bar other than the one held are ignored. The bar is limited so
			// its centre stays within the panel's margins, and the time under that centre
			// (relative to the panel's own left edge) becomes the bar's new time.
			case MotionEvent.ACTION_MOVE:
				if(touchEditVideoBarId!=view.getId()) {
					return true;
				}
		       FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
		       FrameLayout.LayoutParams pParams = (FrameLayout.LayoutParams) scalePanel.getLayoutParams();
		       
		       layoutParams.topMargin = 0;
		       layoutParams.rightMargin = 0;
		       layoutParams.bottomMargin = 0;
		       
		       int leftMargin = X - _xDelta;
		       int minLeft = -view.getWidth()/2+pParams.leftMargin;
		       int maxRight = ((View)view.getParent()).getWidth() - view.getWidth()/2-pParams.rightMargin;
		       if(leftMargin<minLeft) leftMargin = minLeft;
		       else if(leftMargin>maxRight) leftMargin = maxRight;
		       layoutParams.leftMargin = leftMargin;
		       view.setLayoutParams(layoutParams);
		       drawEditDateTimeRange();
		       Calendar cal = scalePanel.getTimeByPosition(leftMargin+view.getWidth()/2-pParams.leftMargin);
		       showEditDateTime(cal, view);
				break;
		    }
		    return true;
		}
    };
    
    /**
     * Called on release: it clamps only the bar that was dragged into the playable range. The
     * other bar is not checked here because it could not move.
     */
    private void checkEditDateTimeRange(View view) {
    	long millisL = leftTimeCal.getTimeInMillis();
    	long millisR = rightTimeCal.getTimeInMillis();
    	long millisStart = PelmetraLib.getTimeInMillisReal(realStartTime);
    	long millisEnd = PelmetraLib.getTimeInMillisReal(realEndTime);
    	if(view.getId()==R.id.ivEditVideoLeftBar) {
    		if(millisL<millisStart) {
    			leftTimeCal.setTimeInMillis(millisStart);		
    		}
    		else if(millisL>millisEnd) {
    			leftTimeCal.setTimeInMillis(millisEnd);
    		}
    	}
    	else {
    		if(millisR>millisEnd) {
    			rightTimeCal.setTimeInMillis(millisEnd);		
    		}
    		else if(millisR<millisStart) {
    			rightTimeCal.setTimeInMillis(millisStart);
    		}
    	}
    }
    /**
     * Turns each bar's time into a left margin centred on the panel position for that time. When
     * isShowImage is true, a bar pushed past either visible edge is pinned there and shows the
     * head image on the left edge or the tail image on the right; otherwise its image stays as it
     * is.
     */
    private void updateEditDateTimeRange(boolean isShowImage) {
		if(calCallback!=null) {
			calCallback.showEditVideoRange(leftTimeCal, rightTimeCal, null);
		}
		
		FrameLayout.LayoutParams pParams = (FrameLayout.LayoutParams) scalePanel.getLayoutParams();
		int leftMargin = (int)scalePanel.getPositionByTime(leftTimeCal)-editBarWidth/2+pParams.leftMargin;
		int rightMargin = (int)scalePanel.getPositionByTime(rightTimeCal)-editBarWidth/2+pParams.leftMargin;
		FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) ivEditVideoLeftBar.getLayoutParams();
		FrameLayout.LayoutParams rParams = (FrameLayout.LayoutParams) ivEditVideoRightBar.getLayoutParams();
		int leftExceedMargin = -editBarWidth/2+pParams.leftMargin;
		int rightExceedMargin = scalePanelContainer.getWidth() - editBarWidth/2-pParams.rightMargin;

		if(leftMargin<leftExceedMargin) {
			leftMargin = leftExceedMargin;
			if(isShowImage) {
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_head);
			}
		}
		else if(leftMargin>rightExceedMargin) {
			leftMargin = rightExceedMargin;
			if(isShowImage) {
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_tail);
			}
		}
		else {
			if(isShowImage) {
				ivEditVideoLeftBar.setImageResource(R.drawable.pb_edit_normal);
			}
		}
		if(rightMargin<leftExceedMargin) {
			rightMargin = leftExceedMargin;
			if(isShowImage) {
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_head);
			}
		}
		else if(rightMargin>rightExceedMargin) {
			rightMargin = rightExceedMargin;
			if(isShowImage) {
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_tail);
			}
		}
		else {
			if(isShowImage) {
				ivEditVideoRightBar.setImageResource(R.drawable.pb_edit_normal);
			}
		}
		lParams.leftMargin = leftMargin;
		lParams.topMargin = editTopMargin;
		lParams.rightMargin = 0;
		lParams.bottomMargin = 0;
		ivEditVideoLeftBar.setLayoutParams(lParams);
		rParams.leftMargin = rightMargin;
		rParams.topMargin = editTopMargin;
		rParams.rightMargin = 0;
		rParams.bottomMargin = 0;
		ivEditVideoRightBar.setLayoutParams(rParams);
    }
    /**
     * Stretches the border between the two bar centres, whichever bar is further left. The right
     * edge is given as a margin from the parent's right side.
     */
    private void drawEditDateTimeRange() {
    	Log.i("KKK", "drawEditDateTimeRange()");
    	FrameLayout.LayoutParams bParams = (FrameLayout.LayoutParams) ivEditVideoBorder.getLayoutParams();
    	FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) ivEditVideoLeftBar.getLayoutParams();
    	FrameLayout.LayoutParams rParams = (FrameLayout.LayoutParams) ivEditVideoRightBar.getLayoutParams();
    	int left = 0;
    	int right = 0;
    	if(lParams.leftMargin<rParams.leftMargin) {
    		left = lParams.leftMargin + editBarWidth/2;
    		right = ((View)ivEditVideoRightBar.getParent()).getWidth() - rParams.leftMargin - editBarWidth/2;
    	}
    	else {
    		left = rParams.leftMargin + editBarWidth/2;
    		right = ((View)ivEditVideoRightBar.getParent()).getWidth() - lParams.leftMargin - editBarWidth/2;
    	}
    	bParams.leftMargin = left;
    	bParams.topMargin = editTopMargin;
    	bParams.rightMargin = right;
    	bParams.bottomMargin = 0;
    	ivEditVideoBorder.setLayoutParams(bParams);
    }

	/**
	 * The tooltip for a bar is kept in that bar's tag; it is removed and the tag cleared so the
	 * next drag creates a new one.
	 */
	private void hideEditDateTime(View view) {
		if(view!=null&&(view.getTag()!=null)) {
			((ToolTipView)view.getTag()).remove();
			view.setTag(null);
		}
		
		if(calCallback!=null) {
			calCallback.showEditVideoRangeEnd();
		}
		fancyCoverFlow.setVisibility(View.INVISIBLE);
	}
	/**
	 * Replaces the stored Calendar for the dragged bar with the one the panel returned, then
	 * updates the tooltip, the callback and the thumbnail strip to that time.
	 */
	private void showEditDateTime(Calendar cal, View view) {
		if(view instanceof ImageView) {
			((ImageView)view).setImageResource(R.drawable.pb_edit_normal);
		}
        if(view.getId()==R.id.ivEditVideoLeftBar) {
        	leftTimeCal = cal;
        }
        else {
        	rightTimeCal = cal;
        }
		showToolTipView(view, Gravity.TOP, date2timeStr(cal.getTime()), Color.parseColor("#82c849"), Color.parseColor("#ffffff"));
		if(calCallback!=null) {
			calCallback.showEditVideoRange(leftTimeCal, rightTimeCal, cal);
		}
		setFancyCoverFlowTime(cal.getTimeInMillis(), isEditVideo);
		fancyCoverFlow.setVisibility(View.VISIBLE);
	}
	
    public String date2timeStr(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(date);
    }
    private void showToolTipView(View parentView, int gravity, CharSequence toolTipText, int textColor, int bgColor) {
        showToolTipView(parentView, gravity, toolTipText, textColor, bgColor, 0);
    }
    private void showToolTipView(View parentView, int gravity, CharSequence toolTipText, int textColor, int bgColor, long delay) {
        showToolTipView(parentView, null, gravity, toolTipText, textColor, bgColor, delay);
    }
    /**
     * Reuses the tooltip already kept in the view's tag by swapping its content. Otherwise it
     * builds a new one, shows it after delay when delay is positive, and stores it in the tag.
     */
    private void showToolTipView(View parentView, ViewGroup filter, int gravity, CharSequence toolTipText, int textColor, int bgColor, long delay) {
        if (parentView.getTag() != null) {
            ToolTip toolTip = createToolTip(toolTipText, textColor, bgColor);
            ((ToolTipView)parentView.getTag()).changeToolTip(toolTip);
        } else {
            ToolTip toolTip = createToolTip(toolTipText, textColor, bgColor);
            ToolTipView toolTipView = createToolTipView(toolTip, parentView, filter, gravity);
            if (delay > 0) {
                toolTipView.showDelayed(delay);
            } else {
                toolTipView.show();
            }
            parentView.setTag(toolTipView);
        }
    }
    private ToolTip createToolTip(CharSequence text, int textColor, int bgColor) {
        ToolTip.Builder builder = new ToolTip.Builder()
        		.withText(text)
                .withTextColor(textColor)
                .withTextSize(18 * mDensity)
                .withBackgroundColor(bgColor)
                .withPadding(12, 12, 12, 12)
                .withCornerRadius(10);
        return builder.build();
    }
    private ToolTipView createToolTipView(ToolTip toolTip, View targetView, ViewGroup parent, int gravity) {
        ToolTipView.Builder builder = new ToolTipView.Builder(mContext)
                .withAnchor(targetView)
                .withParent(parent)
                .withToolTip(toolTip)
                .withGravity(gravity)
                .withDensity(mDensity);
        return builder.build();
    }


}
