/*
 * An Android screen where the user picks a recording channel and a start and end date-time, then
 * either hands that range back to the calling screen or opens PlaybackDownload with it. The caller
 * fills the static fields, above all o, before starting it, and onCreate closes at once if o is
 * null. Each text view opens a numbered managed dialog built in onCreateDialog. The dialog
 * listeners write into the s* and e* fields and redraw the labels. goPlay reads the range back
 * from the label text, not from the fields, so the label format is what the next screen receives.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.pelmetra.playback.PlaybackDownload;

import java.util.Calendar;

public class PlaybackSearch extends Activity implements TypeDefine{    
	/**
	 * Static inputs set before launch; being static, they keep their values across launches of
	 * this screen.
	 */
	public static LiveOO o;	
    public static int VideoChannel;
    public static String StartTime;
    public static String EndTime;    
    /**
     * Not read here except to pass it on to PlaybackDownload in goPlay.
     */
    public static int SelectedIndex;
    /**
     * Ids given to showDialog; each one matches a case in onCreateDialog.
     */
    static final int CHANNEL_DIALOG = 0;
    static final int START_DATE_DIALOG = 1;
    static final int START_TIME_DIALOG = 2;
    static final int END_DATE_DIALOG = 3;
    static final int END_TIME_DIALOG = 4;
    
    private String[] arrCH;
    private TextView tvChannel, tvStartDate, tvStartTime;
    private TextView tvEndDate, tvEndTime;
    private Button btnPlay;
    /**
     * Months are zero-based, as Calendar and DatePicker use them; updateStart and updateEnd add 1
     * only for display.
     */
    private int sYear, sMonth, sDay, sHour, sMinute, sSecond;
    private int eYear, eMonth, eDay, eHour, eMinute, eSecond;
    /**
     * Cleared on the first outside touch so finish is requested only once.
     */
    private boolean TouchOutsizeToClose = true;
    
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		PelmetraLib.TranslateAnimation(this, true);
		// With no LiveOO from the caller there is nothing to search, so the screen closes before
		// any layout is inflated.
		if(o == null){
    		finish();
    		return;
    	}
		// Clamped so the channel list built below is asked for at least one entry.
		if (o.VideoChNum < 1) o.VideoChNum = 1;
				
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(DeviceList.HD_MODE) {
			setTheme(R.style.HD_ActivityMask);
			setContentView(R.layout.device_pb_search_hd);	
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			ImageView ivWinClose	= (ImageView) findViewById(R.id.ivWinClose);			
			ivWinClose.setOnClickListener(new View.OnClickListener(){
		        public void onClick(View v){
		        	finish();
		        }
			});
		}
		else {
			setTheme(R.style.MobileActEmpty);  
			setContentView(R.layout.device_pb_search);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
			ivBack.setOnClickListener(new View.OnClickListener(){
	            public void onClick(View v){
	            	finish();
	            }
			});
		}
		
		arrCH = PelmetraLib.getChArr( o.VideoChNum );

		tvChannel   = (TextView) findViewById(R.id.tvChannel);
		tvStartDate = (TextView) findViewById(R.id.tvStartDate);
		tvStartTime = (TextView) findViewById(R.id.tvStartTime);
		tvEndDate   = (TextView) findViewById(R.id.tvEndDate);
		tvEndTime   = (TextView) findViewById(R.id.tvEndTime);
		btnPlay		= (Button)   findViewById(R.id.btnPlay);

		tvChannel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(CHANNEL_DIALOG);
			}
		});
		tvStartDate.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showDialog(START_DATE_DIALOG);
			}
		});
		tvStartTime.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showDialog(START_TIME_DIALOG);
			}
		});
		tvEndDate.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showDialog(END_DATE_DIALOG);
			}
		});
		tvEndTime.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				showDialog(END_TIME_DIALOG);
			}
		});
		btnPlay.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				goPlay();
			}
		});

		// On the first open with no start, default start and current time are used; otherwise the
		// end is placed three minutes after the given start, so a 10:00:00 start gives a 10:03:00
		// end.
		if( StartTime == null || StartTime.equals("") ){
			StartTime = PelmetraLib.getDefaultTime();
			EndTime   = PelmetraLib.getCurrentTime();
		}
		else{
			EndTime = PelmetraLib.addMinute(StartTime, 3);
		}
		
		Calendar c;
		// Split into fields; a March date yields sMonth 2.
		c = PelmetraLib.getCalendar(StartTime);
		sYear   = c.get(Calendar.YEAR);
		sMonth  = c.get(Calendar.MONTH);
		sDay    = c.get(Calendar.DAY_OF_MONTH);
		sHour   = c.get(Calendar.HOUR_OF_DAY);
		sMinute = c.get(Calendar.MINUTE);
		sSecond = c.get(Calendar.SECOND);
		c = PelmetraLib.getCalendar(EndTime);
		eYear   = c.get(Calendar.YEAR);
		eMonth  = c.get(Calendar.MONTH);
		eDay    = c.get(Calendar.DAY_OF_MONTH);
		eHour   = c.get(Calendar.HOUR_OF_DAY);
		eMinute = c.get(Calendar.MINUTE);
		eSecond = c.get(Calendar.SECOND);
		
		updateCH();
		updateStart();
		updateEnd();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Any exception while building leaves this null, and null is what is returned.
		Dialog dialog = null;
		try{
			switch(id) {
			case CHANNEL_DIALOG:
				dialog = PelmetraLib.NewAlertDialogBuilder(this)
		        .setTitle(R.string.channel)
		        .setSingleChoiceItems(arrCH, VideoChannel-1, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	// Position 0 becomes channel 1, matching the CH1 label.
		            	VideoChannel = which+1;
		            	updateCH();
		            	try{dialog.dismiss();}catch(IllegalArgumentException e){}
		            }
		        })
		        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
		        	// Cancel leaves VideoChannel as it was.
		        	public void onClick(DialogInterface dialog, int id) { }
		        }).create();
				break;
				
			case START_DATE_DIALOG:
				// Managed dialogs are created once and reused; later shows go through
				// onPrepareDialog instead of this method.
				dialog = new DatePickerDialog(this, PelmetraLib.getTimePickerDialogTheme(), sDateSetListener, sYear, sMonth, sDay);
				break;
			case START_TIME_DIALOG:
				dialog = new TimePickerDialog(this, PelmetraLib.getTimePickerDialogTheme(), sTimeSetListener, sHour, sMinute, true);
				break;
			case END_DATE_DIALOG:
				dialog = new DatePickerDialog(this, PelmetraLib.getTimePickerDialogTheme(), eDateSetListener, eYear, eMonth, eDay);
				break;
			case END_TIME_DIALOG:
				dialog = new TimePickerDialog(this, PelmetraLib.getTimePickerDialogTheme(), eTimeSetListener, eHour, eMinute, true);
				break;
			default:
				break;
			}
		}catch (Exception e) {}
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Only the start pickers are reset to the current fields before each show; the end pickers
		// are not listed here.
		switch (id) {
	    case START_DATE_DIALOG:
		    DatePickerDialog sdd = (DatePickerDialog)dialog;
		    sdd.updateDate(sYear, sMonth, sDay);
		    break;
	    case START_TIME_DIALOG:
	        TimePickerDialog std = (TimePickerDialog)dialog;
	        std.updateTime(sHour, sMinute);
	    	break;
		}
	}
	
	private void updateCH(){
		// Shown as CH plus the 1-based number, for example CH3.
		tvChannel.setText( "CH"+VideoChannel );
	}
	
	private void updateStart(){
		// Month 0 and day 5 are shown as /01/05 after the year.
		tvStartDate.setText( sYear+"/"+pad(sMonth+1)+"/"+pad(sDay) );
		tvStartTime.setText( pad(sHour)+":"+pad(sMinute)+":"+pad(sSecond) );
	}
	
	private void updateEnd(){
		tvEndDate.setText( eYear+"/"+pad(eMonth+1)+"/"+pad(eDay) );
		tvEndTime.setText( pad(eHour)+":"+pad(eMinute)+":"+pad(eSecond) );
	}
	
	///////////////////////////////////////// listener
	
	//the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener sDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                sYear = year;
                sMonth = month;
                sDay = day;
                updateStart();
            }
    };
	
	private TimePickerDialog.OnTimeSetListener sTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                sHour = hourOfDay;
                sMinute = minute;
                // The time picker has no seconds, so any time change sets seconds to 0.
                sSecond = 0;
                updateStart();
            }
    };
    // the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener eDateSetListener =
        new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month,int day) {
                eYear = year;
                eMonth = month;
                eDay = day;
                updateEnd();
            }
    };
	
	private TimePickerDialog.OnTimeSetListener eTimeSetListener =
        new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                eHour = hourOfDay;
                eMinute = minute;
                eSecond = 0;
                updateEnd();
            }
    };

	///////////////////////////////////////// onFunc
	
	private void goPlay(){
		//set startTime,endTime
		Intent intent = new Intent();
		// Built from the labels, giving year/MM/dd HH:mm:ss as written by updateStart.
		String st = tvStartDate.getText().toString()+" "+tvStartTime.getText().toString();
		String et = tvEndDate.getText().toString()+" "+tvEndTime.getText().toString();

		// In HD mode the range goes back to the caller as a result and this screen closes.
		// Otherwise it is stored in PlaybackDownload's statics, which must be set before that
		// activity starts, and this screen stays open underneath it.
		if(DeviceList.HD_MODE){
			intent.putExtra("startTime", st);
			intent.putExtra("endTime", et);
			intent.putExtra("VideoChannel", VideoChannel);
			setResult(RESULT_OK, intent);
			finish();
		}
		else{
			PlaybackDownload.o			 = o;
			PlaybackDownload.StartTime   = st;
			PlaybackDownload.EndTime     = et;
			PlaybackDownload.VideoChannel=  VideoChannel;
			PlaybackDownload.SelectedIndex = SelectedIndex;
			PlaybackDownload.IsFilePlayback = false;
			PlaybackDownload.CleaBadgeNumberFlag = false;
			intent.setClass(getApplicationContext(), PlaybackDownload.class);
			startActivity(intent);
		}
	}

	private static String pad(int c) {
		// Only values below 10 get a leading zero: 7 becomes 07, while 12 stays 12.
		if (c >= 10) return String.valueOf(c);
		else         return "0" + String.valueOf(c);
	}
	
	public void finish() {
		super.finish();
		// Runs after super.finish so the exit animation replaces the default transition.
		PelmetraLib.TranslateAnimation(this, false);		
	}
	
	public boolean onTouchEvent(MotionEvent event){	
		// A touch outside the window closes the screen, and only once, since the flag is cleared
		// first.
		if(TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event) ){
			TouchOutsizeToClose = false;
			finish();
		}
		// The event still goes to the default handling after the check.
		return super.onTouchEvent(event); 
	}
	
}
