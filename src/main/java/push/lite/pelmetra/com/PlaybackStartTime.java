/*
 * Lets the user pick a playback start time and, for AI playback, the event types to filter on,
 * then hands the result back to the playback list. Before launching, the caller sets the static o,
 * StartTime and iPbDownRes. onCreate uses them to fill an inline date/time picker and to build one
 * checkable row per event type from o. goApply reads the inline picker and the checked rows,
 * writes the selection back into o, and delivers the time either as an activity result (HD mode)
 * or through static fields on PlaybackList. finish persists o every time and, after a Home press,
 * may close a NAT socket.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelmetra.NATT.NATTJNILib;
import com.pelmetra.widget.HomeWatcher;

import java.util.ArrayList;
import java.util.Calendar;

public class PlaybackStartTime extends Activity implements TypeDefine
{
	/**
	 * Shared device object that must be non-null when onCreate runs, since its event lists are
	 * read directly there. goApply and the download-resolution dialog both write into it.
	 */
	public static LiveOO o = null;
	ImageView ivAITimeFilter, ivAIEventFilter;
	LinearLayout llAITimeFilter, llAIEventFilter;
	
	/**
	 * Start time string handed in by the caller and parsed with PelmetraLib.getCalendar. Null or
	 * empty falls back to PelmetraLib.getDefaultTime() in onCreate.
	 */
	public static String StartTime = null;
	/**
	 * Index into the PbDownResolution string array. A negative value keeps the download-resolution
	 * row hidden; 0 or more shows the row with that entry selected.
	 */
	public static int iPbDownRes = -1;

	private TextView tvStartDate, tvStartTime, tvPbDownResolution;
	private Button btnApply;
	private String[] downResArr;
	
	/**
	 * Cleared on the first outside touch, so a burst of touch events calls finish() only once.
	 */
	private boolean TouchOutsizeToClose = true;
	/**
	 * Set by the Home listener (API 25 and above) and read by finish(), which resets it after
	 * acting on it.
	 */
	private boolean closeNATTFlag = false;
	private String TAG = "PbStartTime";
	
	private void LOG(String msg)
	{
		PelmetraLib.LOG(LL.D, TAG, msg);
	}
	
	/**
	 * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
	 */
	static final int START_DATE_DIALOG = 0;
	static final int START_TIME_DIALOG = 1;
	/**
	 * Working start time. sMonth is zero-based, as in Calendar and DatePicker, and is shown as
	 * sMonth + 1.
	 */
	private int sYear, sMonth, sDay, sHour, sMinute, sSecond;

	private HomeWatcher mHomeWatcher;
	Context mContext;
	/**
	 * Seeded from the size of o.AIPbListSelectedEvent, then raised or lowered as rows are toggled.
	 * It never drops below 1 once it has reached 1.
	 */
	int iSelectedCount;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    // Pairs with the TranslateAnimation(..., false) call at the end of finish().
	    PelmetraLib.TranslateAnimation(PlaybackStartTime.this, true);
	    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
        LOG("onCreate...");
        
        // HD mode gives a landscape window closed by ivWinClose; otherwise a portrait screen
        // closed by ivBack. Both close paths go through the overridden finish().
        if(DeviceList.HD_MODE)
        {
        	setTheme(R.style.HD_ActivityMask);
        	setContentView(R.layout.device_pb_starttime_hd);
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

	    	ImageView ibClose = (ImageView) findViewById(R.id.ivWinClose);
	    	ibClose.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});
        }
        else
        {
        	setTheme(R.style.MobileActEmpty);
        	setContentView(R.layout.device_pb_starttime);
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        	
        	ImageView imgBack = (ImageView) findViewById(R.id.ivBack);
        	imgBack.setOnClickListener(new View.OnClickListener() {
    			public void onClick(View v) {
    				finish();
    			}
    		});
        }
        
        
        
          
		
		// mHomeWatcher is created only on API 25 (N_MR1) and above. onResume and onPause repeat
		// the same check, because the field stays null otherwise. A Home press marks both this
		// screen and the playback list for closing.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1)
        {
			mHomeWatcher = new HomeWatcher(this);
			mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener()
			{
				public void onHomePressed()
				{
					PlaybackList.closePBListFlag = true;
					closeNATTFlag = true;
				}

				public void onHomeLongPressed()
				{
					PlaybackList.closePBListFlag = true;
					closeNATTFlag = true;
				}
			});
        }
		
		
        
		tvStartDate	= (TextView)findViewById(R.id.tvStartDate);
		tvStartTime	= (TextView)findViewById(R.id.tvStartTime);
		// downResArr is loaded only when the row is shown. dialogDownResolution and the tab
		// switches use it under the same iPbDownRes >= 0 condition.
		if(iPbDownRes >= 0) {
			LinearLayout llPbDownResolution	= (LinearLayout)findViewById(R.id.llPbDownResolution);
			llPbDownResolution.setVisibility(View.VISIBLE);
			tvPbDownResolution = (TextView)findViewById(R.id.tvPbDownResolution);
			tvPbDownResolution.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDownResolution();
					
				}
			});
			downResArr = getResources().getStringArray(R.array.PbDownResolution);
			tvPbDownResolution.setText(downResArr[iPbDownRes]);
		}
		btnApply = (Button)findViewById(R.id.btnApply);
		
		tvStartDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(START_DATE_DIALOG);
				
			}
		});

		tvStartTime.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(START_TIME_DIALOG);
				
			}
		});
		
		btnApply.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goApply();
			}
		});		
		
		// Fill the working fields from the parsed calendar. For example, a calendar at 14:05:09 in
		// March gives sMonth 2, sHour 14, sMinute 5 and sSecond 9.
		if(StartTime == null || StartTime.equals(""))
			StartTime = PelmetraLib.getDefaultTime();
		Calendar sCal = PelmetraLib.getCalendar(StartTime);
		sYear = sCal.get(Calendar.YEAR);
		sMonth = sCal.get(Calendar.MONTH);
		sDay = sCal.get(Calendar.DAY_OF_MONTH);
		sHour = sCal.get(Calendar.HOUR_OF_DAY);
		sMinute = sCal.get(Calendar.MINUTE);
		sSecond = sCal.get(Calendar.SECOND);
		
		mContext = this;

		// The header with the two filter tabs is made visible below only when this count is above
		// 0.
		iSelectedCount = PlaybackStartTime.o.AIPbListSelectedEvent.size();
		
		// Hide the search label, end-time label, start-date row and both dividers; time entry goes
		// through the inline picker added below.
		TextView tvLabel = (TextView) findViewById(R.id.tvTimeSearch);
		tvLabel.setVisibility(View.GONE);
		if(iSelectedCount > 0) {
			LinearLayout llAIFilterHeader = (LinearLayout)findViewById(R.id.llAIFilterHeader);
			llAIFilterHeader.setVisibility(View.VISIBLE);
		}
		
		TextView tvEndTime = (TextView)findViewById(R.id.tvEndTime);
		tvEndTime.setVisibility(View.GONE);
		
		LinearLayout llStartDate = (LinearLayout)findViewById(R.id.llStartDate);
		llStartDate.setVisibility(View.GONE);
		
		ImageView ivSearchDivider1 = (ImageView) findViewById(R.id.ivSearchDivider1);
		ivSearchDivider1.setVisibility(View.GONE);
		
		ImageView ivSearchDivider2 = (ImageView) findViewById(R.id.ivSearchDivider2);
		ivSearchDivider2.setVisibility(View.GONE);
		
		
		llAITimeFilter 	= (LinearLayout) findViewById(R.id.llAITimeFilter);
		llAIEventFilter	= (LinearLayout) findViewById(R.id.llAIEventFilter);
		ivAITimeFilter	= (ImageView) 	 findViewById(R.id.ivAITimeFilter);
		ivAIEventFilter	= (ImageView)	 findViewById(R.id.ivAIEventFilter);
		
		
	    // Inflate the picker under AppTheme rather than the activity theme, and pass the month
	    // one-based (sMonth + 1).
	    Context cw = new ContextThemeWrapper(mContext, R.style.AppTheme);
	    View dateLayout = View.inflate(cw, R.layout.picker_date_and_timer, null); 
        PelmetraLib.setPickerDateAndTime(dateLayout, sYear, (sMonth+1), sDay, sHour, sMinute, sSecond);
        llAITimeFilter.addView(dateLayout);
        
        
		LinearLayout llAIEventContentList = (LinearLayout)findViewById(R.id.llAIEventContentList);
        
		// Two lists built from the same event types: display text and the values stored in
		// AIPbListSelectedEvent. The loop indexes both with the same i, so values must be at least
		// as long as values_En.
		ArrayList<String> values_En = PelmetraLib.getAIPbListEvent(o.AIPbListEventTypes, "stringEn");
        ArrayList<String> values = PelmetraLib.getAIPbListEvent(o.AIPbListEventTypes, "value");
		
    	for(int i = 0; i < values_En.size(); i++) 
    	{
		    final View child = View.inflate(mContext, R.layout.choice_item, null);
		    
		    // Toggle the item, but always keep at least one event selected
		    child.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView itemChoice = (ImageView)child.findViewById(R.id.ivItemChoice);
					
					// Unchecking is refused for the last checked row: with iSelectedCount at 1,
					// tapping the checked row does nothing. The checked state lives only in the
					// row's image, and goApply reads it back from there.
					if(PelmetraLib.checkImageResource(mContext, itemChoice, R.drawable.choice_on)) {
						if(iSelectedCount > 1) {
							itemChoice.setImageResource(0);
							iSelectedCount--;
						}
					} else {
						itemChoice.setImageResource(R.drawable.choice_on);
						iSelectedCount++;
					}
					
				}
			});
		    
		    TextView tvDisplay = (TextView)child.findViewById(R.id.tvItemTitleDisplay);
		    tvDisplay.setText(values_En.get(i));
		    
		    TextView tvItemTitleValue = (TextView)child.findViewById(R.id.tvItemTitleValue);
		    tvItemTitleValue.setText(values.get(i));
		    
		    // Mark the row checked if its value appears in the caller's saved selection.
		    for(int j = 0; j < PlaybackStartTime.o.AIPbListSelectedEvent.size(); j++)
		    {
				if(PlaybackStartTime.o.AIPbListSelectedEvent.get(j).equals(values.get(i))) {
					ImageView ivItemChoice = (ImageView)child.findViewById(R.id.ivItemChoice);
					ivItemChoice.setImageResource(R.drawable.choice_on);
					break;
				}
				
			}
		    
		    llAIEventContentList.addView(child);
		    
            // A divider follows every row, so llAIEventContentList holds two children per event
            // type. goApply's loop visits these dividers as well as the rows.
            ImageView divider = new ImageView(mContext);
            divider.setBackgroundResource(R.drawable.device_item_divider);
            llAIEventContentList.addView(divider);
    	}
		
    	// Open on the time tab; the View argument is unused, so null is passed.
    	gotoAITimeFilter(null);
    	
		
	}

	/**
	 * Builds the managed date and time dialogs for showDialog. The time dialog uses a 24-hour
	 * clock. An unknown id, or any exception while building, returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		try
		{
			switch (id)
			{
			case START_DATE_DIALOG:
			{
				return new DatePickerDialog(this, 
						PelmetraLib.getTimePickerDialogTheme(),
						sDateSetListener,
						sYear, sMonth, sDay);
			}
			case START_TIME_DIALOG:
			{
				return new TimePickerDialog(this,
						PelmetraLib.getTimePickerDialogTheme(),
						sTimeSetListener, 
						sHour, sMinute, true);
			}
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return null;
	}

	/**
	 * Runs before each showing of a managed dialog, so a reopened picker shows the current working
	 * fields rather than the values it was created with.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch(id)
		{
		case START_DATE_DIALOG:
		{
			DatePickerDialog picker = (DatePickerDialog)dialog;
    		picker.updateDate(sYear, sMonth, sDay);
    		break;
		}
		case START_TIME_DIALOG:
		{
			TimePickerDialog picker = (TimePickerDialog)dialog;
    		picker.updateTime(sHour, sMinute);
    		break;
		}	
		}
	}

	/**
	 * Stores the chosen date (month zero-based) and rewrites both labels.
	 */
	private DatePickerDialog.OnDateSetListener sDateSetListener =
		new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear,
            int dayOfMonth)
		{
            sYear = year;
            sMonth = monthOfYear;
            sDay = dayOfMonth;
            updateStart();
		}
	};
	
    /**
     * Date label is year/MM/dd and time label is HH:mm:ss; for example, sMonth 0 is shown as "01",
     * and sHour 9, sMinute 5, sSecond 0 give "09:05:00". goApply builds the start time from these
     * two labels.
     */
    private void updateStart()
    {
    	tvStartDate.setText(new StringBuilder()
				.append(sYear).append("/")
				.append(pad(sMonth + 1)).append("/")
				.append(pad(sDay)));
    	
    	tvStartTime.setText(new StringBuilder()
				.append(pad(sHour)).append(":")
				.append(pad(sMinute)).append(":")
				.append(pad(sSecond)));
    }
    
    /**
     * The time dialog has no seconds field, so picking a time resets sSecond to 0.
     */
    private TimePickerDialog.OnTimeSetListener sTimeSetListener =
    	new TimePickerDialog.OnTimeSetListener()
    {
    	public void onTimeSet(TimePicker view, int hourOfDay, int minute)
    	{
    		sHour = hourOfDay;
            sMinute = minute;
            sSecond = 0;
            updateStart();
    	}
    };
	
    /**
     * Single-choice list over the same PbDownResolution array. Picking a new index stores it and
     * sets o's download size: index 1 gives 3840x2176, any other index gives 800x600. Re-picking
     * the current entry only dismisses the dialog, and an IllegalArgumentException from dismiss is
     * ignored.
     */
    private void dialogDownResolution()
    {
    	PelmetraLib.NewAlertDialogBuilder(this)
    	.setTitle(R.string.devHighResolution)
    	.setSingleChoiceItems(R.array.PbDownResolution, iPbDownRes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which){
		    	if(which != iPbDownRes) {
			    	iPbDownRes = which;
			    	tvPbDownResolution.setText(downResArr[iPbDownRes]);
			    	if(iPbDownRes==1) {
						o.PbDownResWidth = 3840;
						o.PbDownResHeight = 2176;
			    	} else {
						o.PbDownResWidth = 800;
						o.PbDownResHeight = 600;
			    	}
		    	}
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException e) {
				}
		    }
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which){
		    }
		})
    	.show();
    }
    
    /**
     * Commits the inline picker, not the date/time dialogs, rebuilds o.AIPbListSelectedEvent from
     * the checked rows, then delivers the start time and finishes.
     */
    private void goApply()
    {
    	Log.v("KKK", "goApply() DeviceList.HD_MODE=" + DeviceList.HD_MODE);
    	
		// DatePicker months are zero-based like sMonth; hours, minutes and seconds come from three
		// NumberPickers in the same layout.
		DatePicker picker = (DatePicker) llAITimeFilter.findViewById(R.id.PickerDate);
		sYear = picker.getYear();
		sMonth = picker.getMonth();
		sDay = picker.getDayOfMonth();
		
		NumberPicker npHour = (NumberPicker) llAITimeFilter.findViewById(R.id.PickerHH);
		sHour = npHour.getValue();
		NumberPicker npMin = (NumberPicker) llAITimeFilter.findViewById(R.id.PickerMM);
		sMinute = npMin.getValue();
		NumberPicker npSec = (NumberPicker) llAITimeFilter.findViewById(R.id.PickerSS);
		sSecond = npSec.getValue();
		
		// Must run before startTime is built, since that string comes from the labels' text.
		updateStart();
		
		// A fresh list replaces the old selection, so rows the user unchecked drop out.
		PlaybackStartTime.o.AIPbListSelectedEvent = new ArrayList<String>();
		
		LinearLayout parentLayout = (LinearLayout)findViewById(R.id.llAIEventContentList);
		for(int i = 0; i < parentLayout.getChildCount(); i++)
		{
		    View childView = parentLayout.getChildAt(i);
		    ImageView itemChoice = (ImageView)childView.findViewById(R.id.ivItemChoice);
		    
		    if(PelmetraLib.checkImageResource(mContext, itemChoice, R.drawable.choice_on)) {
		    	TextView tvItemTitleValue = (TextView)childView.findViewById(R.id.tvItemTitleValue);
				PlaybackStartTime.o.AIPbListSelectedEvent.add(tvItemTitleValue.getText().toString());
		    }
		}
		
		// Date label and time label joined by one space, in the form year/MM/dd HH:mm:ss.
		String startTime = tvStartDate.getText().toString() + " " + tvStartTime.getText().toString();
		
		// HD mode returns the time as the "startTime" extra with RESULT_OK. Otherwise PlaybackList
		// receives it through strStartTime, with RefreshFlag set.
		if(DeviceList.HD_MODE)
		{
    		Intent intent = new Intent();
    		intent.putExtra("startTime", startTime);
    		setResult(Activity.RESULT_OK, intent);			
		}
		else
		{
			PlaybackList.RefreshFlag = true;
			PlaybackList.strStartTime = startTime;
		}
		finish();
    }
	
    /**
     * Zero-pads values below 10 to two digits: 5 gives "05", and 12 stays "12".
     */
    private static String pad(int c)
    {
    	if (c >= 10) return String.valueOf(c);
    	else return "0" + String.valueOf(c);
    }
    
    /**
     * Start watching for Home presses while visible; uses the same SDK check as the creation in
     * onCreate.
     */
    protected void onResume()
    {
    	super.onResume();
    	
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1)
			mHomeWatcher.startWatch();
    }
    
    /**
     * Stop watching before pausing, under the same SDK check.
     */
    protected void onPause()
    {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
			mHomeWatcher.stopWatch();
		
    	super.onPause();
    }
    
    /**
     * Leaving the foreground ends this screen, so a Home press finishes it with closeNATTFlag
     * already set by the listener.
     */
    protected void onStop()
    {
    	super.onStop();
    	finish();
    }
    
    /**
     * Close buttons, outside touch, onStop and goApply all end here. goApply followed by onStop
     * can run this twice, so the flag is reset after the socket close to avoid repeating it.
     */
    public void finish()
    {
    	super.finish();
    	
		if(closeNATTFlag == true)
		{
			// The socket is closed only for cloud or QR-code devices whose LoginMethod is 3.
			if(o != null && (o.IsCloud || o.IsQRCode) && o.LoginMethod == 3)
			{
				NATTJNILib t = NATTJNILib.getInstance(this);
				t.closeNATSocketForHostName(o.co.uuid);
			}
			closeNATTFlag = false;
		}
		
		// o is saved on every finish, including cancel, so a resolution picked in the dialog
		// persists even without Apply.
		PelmetraLib.SetDeviceExtraDataPref(mContext, 1, o);
		LOG("finish -> o.PbDownResWidth = " + PlaybackStartTime.o.PbDownResWidth + ", o.PbDownResHeight = "+ PlaybackStartTime.o.PbDownResHeight);
		LOG("finish -> PlaybackList.strStartTime = " + PlaybackList.strStartTime);
		LOG("finish -> o.AIPbListSelectedEvent = " + PlaybackStartTime.o.AIPbListSelectedEvent);
		
        PelmetraLib.TranslateAnimation(PlaybackStartTime.this, false);
    }

    /**
     * Whether the touch is outside is decided by CheckTouchWinOutside; the event still goes to the
     * superclass either way.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
    	if(TouchOutsizeToClose)
    	{
	    	if(PelmetraLib.CheckTouchWinOutside(this, event))
	    	{
	    		TouchOutsizeToClose = false;

	    		finish();
	    	}
    	}
    	return super.onTouchEvent(event);
    }
    
    /**
     * Shows the time tab, swaps both tab images to their time-selected state, and re-shows the
     * resolution row when one was supplied.
     */
    public void gotoAITimeFilter(View view)
    {
    	llAITimeFilter.setVisibility(View.VISIBLE);
    	llAIEventFilter.setVisibility(View.GONE);
    	
    	ivAITimeFilter.setBackgroundResource(R.drawable.btn_list_left_on);
    	ivAITimeFilter.setImageResource(R.drawable.ai_time_filter_on);
    	
    	ivAIEventFilter.setBackgroundResource(R.drawable.btn_list_right_off);
    	ivAIEventFilter.setImageResource(R.drawable.ai_event_filter_off);
    	
    	if(iPbDownRes >= 0) {
    		LinearLayout llPbDownResolution	= (LinearLayout)findViewById(R.id.llPbDownResolution);
    		llPbDownResolution.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Shows the event tab. The resolution row is hidden here and shown again by gotoAITimeFilter,
     * in both cases only when iPbDownRes is non-negative.
     */
    public void gotoAIEventFilter(View view)
    {
    	llAITimeFilter.setVisibility(View.GONE);
    	llAIEventFilter.setVisibility(View.VISIBLE);
    	
    	ivAITimeFilter.setBackgroundResource(R.drawable.btn_list_left_off);
    	ivAITimeFilter.setImageResource(R.drawable.ai_time_filter_off);
    	
    	ivAIEventFilter.setBackgroundResource(R.drawable.btn_list_right_on);
    	ivAIEventFilter.setImageResource(R.drawable.ai_event_filter_on);
    	
    	if(iPbDownRes >= 0) {
    		LinearLayout llPbDownResolution	= (LinearLayout)findViewById(R.id.llPbDownResolution);
    		llPbDownResolution.setVisibility(View.GONE);
    	}
    }
}
