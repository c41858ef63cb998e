/*
 * Shows a device's face-recognition event log, fetched over HTTP CGI calls, as a scrolling list of
 * rows with thumbnails. Loading is a chain of AsyncTasks: GetFaceNowTimeTask reads the device
 * clock to seed the search date and time, then GetFaceEventLogTask reads the audio setting, then
 * refreshList runs GetFacePhotoBaseTask, whose reply updatePhotoBase parses into PhotoBaseOO rows.
 * Thumbnails are then downloaded one at a time, each finished download starting the next.
 * Scrolling near the end requests the next page, using LastEventID as the cursor. Two flags switch
 * between the list, a settings panel and a search panel.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class FaceRecognitionEventLog extends Activity implements TypeDefine{

    private Button btnSearch, btnSave, btnCancel;
    private ImageView ivBack, ivSearch, ivInfoMore;
    private LinearLayout llHeaderBanner, llDevDel, llBottomBar, llSingleTitleBar, 
    	llContentTitle, llContentList, llMoreSettingBar, llSearchSettingBar;
    private ScrollView svContentList;
    private TextView tvHeaderTitle, tvStartDate, tvStartTime;
    private EditText etFaceName;
    private ToggleButton tbFaceAudioEnable;
    private View loadingView;
    
    /**
     * Size of myItemView, so row indices run from 0 to 255.
     */
    private static final int MaxItems = 256;
    /**
     * Passed as log_num on every page request; a reply with at least this many events is taken to
     * mean more pages may follow.
     */
    private static final int PageItem = 10;
	/**
	 * SearchKey modes: KEY_LATEST and KEY_START_TIME rebuild the list from scratch, while
	 * KEY_FORWARD appends the page after LastEventID.
	 */
	private static final int KEY_LATEST = 0;
	private static final int KEY_START_TIME = 1;
	private static final int KEY_FORWARD = 2;
	/**
	 * Static, so it is shared by every instance. It holds the EventID of the last event parsed and
	 * is sent as eventID= on forward requests.
	 */
	private static String LastEventID = "";
	/**
	 * ListIndex is the next row index, used for both myItemView and listPhotoBaseOO.
	 * indexGetPhotoImage is the cursor of the one-at-a-time thumbnail download chain.
	 */
	private int SearchKey = KEY_LATEST, ListIndex = 0, indexGetPhotoImage = 0;
	/**
	 * Y position of the first move event of the current gesture; 0 means it is not yet recorded.
	 */
	private int ScrollDownY = 0;
    /**
     * LoadingFlag starts true and blocks paging until a page has been parsed. AllLoadedFlag is set
     * once a page comes back short. SwitchFaceBtn marks a deliberate switch of screen, so
     * onDestroy does not reopen the live view. TouchOutsizeToClose lets an outside touch finish
     * only once.
     */
    private boolean MoreSettingFlag = false, SearchSettingFlag = false, FaceAudioEnFlag = false, 
    		LoadingFlag = true, AllLoadedFlag = false, SwitchFaceBtn = false, TouchOutsizeToClose = true;
    /**
     * Display density, used by sc to turn dp sizes into pixels.
     */
    private float scale;
    private Context mContext;
    
    /** date & time parameter **/
    private int sYear, sMonth, sDay, sHour, sMinute, sSecond;
    /**
     * sStartDate is kept as yyyy/MM/dd and sStartTime as HH:mm:ss for display. sqlDateTime is the
     * start_time value sent with a search. sSearchName is the optional name filter.
     */
    private String sStartDate, sStartTime, sqlDateTime, sSearchName;
    
    /**
     * Ids passed to showDialog and handled in onCreateDialog.
     */
    static final int START_DATE_DIALOG = 1, START_TIME_DIALOG = 2; 
    
    private FaceRecognitionEventLog_Dialog myDialog; 
	private LiveOO liveOO;	
	private List<PhotoBaseOO> listPhotoBaseOO;
	/**
	 * Row views by list index, so a finished thumbnail download can find its ImageView.
	 */
	private View myItemView[] = new View[MaxItems];
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	PelmetraLib.TranslateAnimationFade(this);
        mContext = this;
        // Supplies the host (URI) and credentials (LoginAuth) used by every request below.
        liveOO = PelmetraLib.getLiveOO();

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.face_recog_event_log);
        
        ivBack = (ImageView) findViewById(R.id.ivBack);
    	ivBack.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			   finish();
		   }
   	   });
        
    	myDialog = new FaceRecognitionEventLog_Dialog(this);
        llHeaderBanner = (LinearLayout) findViewById(R.id.llHeaderBanner);
        llContentTitle = (LinearLayout) findViewById(R.id.llContentTitle);
        llSingleTitleBar = (LinearLayout) findViewById(R.id.llSingleTitleBar);
        llMoreSettingBar = (LinearLayout) findViewById(R.id.llMoreSettingBar);
        llSearchSettingBar = (LinearLayout) findViewById(R.id.llSearchSettingBar);
        tvHeaderTitle = (TextView) findViewById(R.id.tvHeaderTitle);
        
        ivInfoMore = (ImageView) findViewById(R.id.ivInfoMore);
        ivInfoMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickMoreSetting();
			}
		});
        
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickSearchSetting();
			}
		});   
        
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CancelConfig();
			}
		});   
        
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SaveConfig();
			}
		});   
        
        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickSearch();
			}
		});   
        
        llBottomBar = (LinearLayout) findViewById(R.id.llBottomBar);
        llDevDel = (LinearLayout) findViewById(R.id.llDevDel);
        llDevDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteConfigConfirm();
			}
		});
        
        etFaceName = (EditText) findViewById(R.id.etFaceName);
        tbFaceAudioEnable = (ToggleButton) findViewById(R.id.tbFaceAudioEnable);
        
        tvStartDate = (TextView) findViewById(R.id.tvStartDate);
        tvStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(START_DATE_DIALOG);
			}
		});   
        
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvStartTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(START_TIME_DIALOG);
			}
		});   

        scale = getResources().getDisplayMetrics().density;
        
        llContentList = (LinearLayout) findViewById(R.id.llContentList);
		// A loading row fills the list until the first page arrives; updatePhotoBase clears it.
		llContentList.removeAllViews();
  	    View loading = View.inflate(this, R.layout.rule_engine_list_loading, null);
  	    llContentList.addView(loading);
  	    
  	    svContentList = (ScrollView) findViewById(R.id.svContentList);
  	    // This touch listener is what triggers loading of further pages.
  	    svContentList.setOnTouchListener(touchScrollView);
        
        // The first request reads the device time; each request's onPostExecute starts the next
        // one.
        startLoadData();
    }
    
    private void startLoadData() {
		PelmetraLib.executeAsyncTask(new GetFaceNowTimeTask(), 0);
    }
    
    private void updateStartDateTime() {
        // sMonth is 0-based, as DatePicker uses, hence the +1. For example sMonth=0 and sDay=5
        // give ".../01/05".
        sStartDate = sYear + "/" + FaceRecognitionEventLog.pad(sMonth + 1) + "/" + FaceRecognitionEventLog.pad(sDay);
        sStartTime = FaceRecognitionEventLog.pad(sHour) + ":" + FaceRecognitionEventLog.pad(sMinute) + ":" + FaceRecognitionEventLog.pad(sSecond);
        
        showStartDateTime();
    }
    
    /** Refresh event log list from server */
    public void refreshList() {
    	// Callers set SearchKey before calling. The initial load keeps KEY_LATEST and ClickSearch
    	// sets KEY_START_TIME, so both reset the list in updatePhotoBase.
    	LOG(LL.W, "refreshList()...");

  	    // Loading Layout
    	llContentList.removeAllViews();
  	    View loading = View.inflate(this, R.layout.rule_engine_list_loading, null);
  	    llContentList.addView(loading);
    	
    	// Get event log list
    	PelmetraLib.executeAsyncTask(new GetFacePhotoBaseTask(), 0);
    }

    /**
     * Zero-pads to two digits: 7 gives "07" and 12 gives "12".
     */
    private static String pad(int c) {
        if (c >= 10) return String.valueOf(c);
        return "0" + String.valueOf(c);
    }
    
    private void showStartDateTime() {
    	tvStartDate.setText(sStartDate);
    	tvStartTime.setText(sStartTime);
    }
    
    private void updatePhotoBase(String tmpResult) {    	
    	// Fresh queries reset every cursor and the row list. The else branch handles a forward
    	// page appended below the existing rows.
    	if(SearchKey == KEY_LATEST || SearchKey == KEY_START_TIME) {
    		// clear view
    		ListIndex = 0;
    		AllLoadedFlag = false;
    		listPhotoBaseOO = new ArrayList<PhotoBaseOO>();
    		indexGetPhotoImage = 0;
    		llContentList.removeAllViews();
    	}
    	else {
    		// remove loading
			indexGetPhotoImage--;
			// Removes the loadingView that was appended as the last child after the previous full
			// page.
			llContentList.removeViewAt(llContentList.getChildCount()-1);
    	}
    	
    	// A reply without any event shows the empty placeholder only for fresh queries. Returning
    	// here leaves LoadingFlag as it was, so after an empty forward page no further page is
    	// requested.
    	if(!tmpResult.contains("EventID=")) {
    		if(SearchKey == KEY_LATEST || SearchKey == KEY_START_TIME) {
    			View v = View.inflate(this, R.layout.list_view_no_item, null);
    			llContentList.addView(v);
    		}
			return;
    	}
    	
    	int NewPhotoBaseCount = 0;
    	String[] sData = tmpResult.split("\n");
    	// The first two reply lines are skipped. Each event line looks like
    	// "EventID=12&Name=x&Timestamp=1700&...&Photo=a.jpg", with &-separated key=value fields.
    	for (int i=2; i<sData.length; i++){
    		if (sData[i].indexOf("EventID=") == 0) {        		
    			// The row is added when its Photo field, or its PhotoF field if one is present, is
    			// reached. The view therefore shows only fields parsed before that point, though
    			// the stored object still receives the later ones.
    			boolean isMultiPhotoData = sData[i].contains("&PhotoF=");
    			PhotoBaseOO tempPhotoBaseOO = new PhotoBaseOO();
    			String[] sSubData = sData[i].split("&");
    			for(int j=0; j<sSubData.length; j++) {
    				if(sSubData[j].indexOf("EventID=") == 0) {
    					tempPhotoBaseOO.EventID = sSubData[j].replace("EventID=", "");
                    	// After the loop this holds the last event's ID in the reply, the cursor
                    	// for KEY_FORWARD.
                    	LastEventID = tempPhotoBaseOO.EventID;

        				// Counts events in this reply for the full-page test below.
        				NewPhotoBaseCount++;
    				}
    				else if(sSubData[j].indexOf("Name=") == 0) {
    					tempPhotoBaseOO.Name = sSubData[j].replace("Name=", "");
    				}
    				else if(sSubData[j].indexOf("Timestamp=") == 0) {
    					tempPhotoBaseOO.Timestamp = sSubData[j].replace("Timestamp=", "");
    				}
    				else if(sSubData[j].indexOf("List=") == 0) {
    					tempPhotoBaseOO.List = sSubData[j].replace("List=", "");
    				}
    				else if(sSubData[j].indexOf("Card=") == 0) {
    					tempPhotoBaseOO.Card = sSubData[j].replace("Card=", "");
    				}
    				else if(sSubData[j].indexOf("PhotoPath=") == 0) {
    					tempPhotoBaseOO.PhotoPath = sSubData[j].replace("PhotoPath=", "");
    				}
    				else if(sSubData[j].indexOf("EventType=") == 0) {
    					tempPhotoBaseOO.EventType = sSubData[j].replace("EventType=", "");
    				}
    				else if(sSubData[j].indexOf("Photo=") == 0) {
    					tempPhotoBaseOO.Photo = sSubData[j].replace("Photo=", "");
    					if(!isMultiPhotoData) {
    						LOG(LL.D, "mPhotoBaseOO[" + i + "].Photo=" + tempPhotoBaseOO.Photo);
							addContentListView(ListIndex++, tempPhotoBaseOO);
    					}
    				}
                    else if(sSubData[j].indexOf("PhotoF=") == 0) {
                    	tempPhotoBaseOO.PhotoF = sSubData[j].replace("PhotoF=", "");
                    	LOG(LL.D, "mPhotoBaseOO[" + i + "].PhotoF=" + tempPhotoBaseOO.PhotoF);    	        			
						addContentListView(ListIndex++, tempPhotoBaseOO);
    				}
    			}
    		}
    	}

    	// Clears the paging lock so the scroll check may request the next page.
    	LoadingFlag = false;
    	
        // A full page of 10 events adds a loadingView, which checkScrollEndHandler measures to
        // decide when to load more; a shorter page marks the log as fully loaded.
        if(NewPhotoBaseCount >= PageItem) {
		    loadingView = View.inflate(this, R.layout.list_view_loading_item, null);
		    llContentList.addView(loadingView);
        }
        else {
        	AllLoadedFlag = true;
        }
    	
    	// start downloading the list photo images
    	startGetPhotoImage(indexGetPhotoImage);
    }
    
    private void addContentListView(final int index, final PhotoBaseOO SrcPhotoBaseOO) {
    	View item = View.inflate(this, R.layout.face_recog_event_log_list_item, null);
    	// index equals the row's position in listPhotoBaseOO, because rows are appended in the
    	// same order as ListIndex advances; clickListItem relies on this.
    	myItemView[index] = item;
    	
    	listPhotoBaseOO.add(SrcPhotoBaseOO);
    	
    	// RelativeLayout rlListItem
        RelativeLayout rlListItem = (RelativeLayout) item.findViewById(R.id.rlListItem);
        rlListItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clickListItem(index);
			}
		});
        
        TextView tvPhotoName = (TextView) item.findViewById(R.id.tvPhotoName);
        tvPhotoName.setText(SrcPhotoBaseOO.Name);
        // List values BLACK and WHITE colour the name red and green; other values keep the
        // layout's default colour.
        if(SrcPhotoBaseOO.List.equals("BLACK")) {
        	tvPhotoName.setTextColor(getResources().getColor(R.color.list_red));
        }
        else if(SrcPhotoBaseOO.List.equals("WHITE")) {
        	tvPhotoName.setTextColor(getResources().getColor(R.color.list_green));
        }
        
        TextView tvPhotoDateTime = (TextView) item.findViewById(R.id.tvPhotoDateTime);
        tvPhotoDateTime.setText(PelmetraLib.getTimeFrom1970Secs(SrcPhotoBaseOO.Timestamp));
        
        // Card events get a card icon in place of the layout's default icon.
        if(SrcPhotoBaseOO.EventType.equals("Card")) {
        	ImageView ivEventType = (ImageView) item.findViewById(R.id.ivEventType);
        	ivEventType.setImageResource(R.drawable.face_ic_card);
        }
        
        llContentList.addView(item);
    }
    
    /**
     * Opens the detail dialog at once. The full photo is then either marked absent, when PhotoF is
     * empty, or downloaded and handed to the same dialog.
     */
    private void clickListItem(int index) {
    	PhotoBaseOO mPhotoBaseOO = listPhotoBaseOO.get(index);
    	
        myDialog.ShowPhotoLogDetailDialog(mPhotoBaseOO);
        
        if(mPhotoBaseOO.PhotoF.equals("")) {
        	myDialog.showFrEventLogPhoto(null, mPhotoBaseOO.EventType.equals("Card"));
        }
        else {
			// [AsyncTask]get Photo Image 
        	String path = "face_photo/" + mPhotoBaseOO.Timestamp + "/" + mPhotoBaseOO.PhotoF;
        	// Card events are loaded from their own PhotoPath and Photo rather than the face_photo
        	// folder.
        	if(mPhotoBaseOO.EventType.equals("Card")) {
        		path = mPhotoBaseOO.PhotoPath + "/" + mPhotoBaseOO.Photo;
        	}
			LOG(LL.D, "GetPhotoFImageTask(" + index + ") path=" + path);
   			// Index, path and event type are passed as strings and read back in doInBackground.
   			PelmetraLib.executeAsyncTask(new GetPhotoFImageTask(), index + "", path, mPhotoBaseOO.EventType);
        }
    }
    
    /**
     * Fetches one thumbnail. showPhotoImage starts the next one, so only one download runs at a
     * time, and a position past the list end stops the chain.
     */
    private void startGetPhotoImage(int position) {
		if(position >= listPhotoBaseOO.size()) return;
		
		PhotoBaseOO mPhotoBaseOO = listPhotoBaseOO.get(position);
		// For example, Timestamp 1700 and Photo a.jpg give "face_photo/1700/a.jpg" relative to the
		// device host.
		String path = "face_photo/" + mPhotoBaseOO.Timestamp + "/" + mPhotoBaseOO.Photo;
    	if(mPhotoBaseOO.EventType.equals("Card")) {
    		path = mPhotoBaseOO.PhotoPath + "/" + mPhotoBaseOO.Photo;
    	}
		LOG(LL.D, "startGetPhotoImage(" + position + ") path=" + path);
		PelmetraLib.executeAsyncTask(new GetPhotoImageTask(), position + "", path);
    }
    
    private class GetPhotoImageTask extends AsyncTask<String, Integer, byte[]> {
    	/**
    	 * values[0] is the row index as a string and values[1] the path. Any exception yields
    	 * null.
    	 */
    	int itemIndex = 0;
		
		protected byte[] doInBackground(String... values) {
			try {
				itemIndex = Integer.parseInt(values[0]);
				String uri = "http://" + liveOO.URI + "/" + values[1];
				LOG(LL.V, "GetPhotoImageTask uri=" + uri);
				return PelmetraLib.GetHttpBitmap(uri, liveOO.LoginAuth);
			} catch (Exception e) { }
			return null;
		}
		
		protected void onPostExecute(byte[] result) {    		
			Bitmap bm = null;
			if (result != null) {
				try {
					String tmpResult = PelmetraLib.ByteToString(result).toString();
					// A reply containing "ERROR:" is device error text rather than image bytes, so
					// no decode is tried and bm stays null.
					if(tmpResult.indexOf("ERROR:") == -1) {
						bm = BitmapFactory.decodeByteArray(result,0,result.length);
					}
				} catch(Exception e){ LOG(LL.E, "e=" + e.toString()); e.printStackTrace(); }
			}
			// Runs even on failure with a null bitmap, so the download chain still moves on.
			showPhotoImage(itemIndex, bm);
		}
	}
    
    /**
     * Exceptions while setting the image are swallowed so that the chain call at the end still
     * runs.
     */
    private void showPhotoImage(int index, Bitmap bm){
		LOG(LL.I, "showPhotoImage bm=" + bm);

		try{
	    	View item = myItemView[index];
	    	ImageView ivPhotoImage = (ImageView) item.findViewById(R.id.ivPhotoImage);
	    	ivPhotoImage.setImageBitmap(bm);
		} catch(Exception e){	e.printStackTrace(); }
		// The post-increment passes the current cursor value and advances the cursor after the
		// call.
		startGetPhotoImage(indexGetPhotoImage++);
	}
    
    private class GetPhotoFImageTask extends AsyncTask<String, Integer, byte[]> {
		int itemIndex = 0;
		/**
		 * Set from values[2] so the dialog can show card events differently.
		 */
		boolean isCardType = false;
		
		protected byte[] doInBackground(String... values) {
			try {
				itemIndex = Integer.parseInt(values[0]);
				String uri = "http://" + liveOO.URI + "/" + values[1];
				LOG(LL.V, "GetPhotoFImageTask uri=" + uri);
				isCardType = values[2].equals("Card");
				return PelmetraLib.GetHttpBitmap(uri, liveOO.LoginAuth);
			} catch (Exception e) { }
			return null;
		}
		
		protected void onPostExecute(byte[] result) {    		
			Bitmap bm = null;
			if (result != null) {
				try {
					String tmpResult = PelmetraLib.ByteToString(result).toString();
					if(tmpResult.indexOf("ERROR:") == -1) {
						bm = BitmapFactory.decodeByteArray(result,0,result.length);
					}
				} catch(Exception e){ LOG(LL.E, "e=" + e.toString()); e.printStackTrace(); }
			}
			// The result goes to the detail dialog rather than to a list row.
			myDialog.showFrEventLogPhoto(bm, isCardType);
		}
	}
    
    /**
     * Activity-managed dialogs are created once per id and then reused, so the pickers start from
     * the values that sYear and the others had when each dialog was first shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
    	try{
	    	switch (id) {
	    		case START_DATE_DIALOG:
	    			return new DatePickerDialog(this, PelmetraLib.getTimePickerDialogTheme(),
	    					sDateSetListener, sYear, sMonth, sDay);    		
		        case START_TIME_DIALOG:
		            // true selects the 24-hour view.
		            return new TimePickerDialog(this, PelmetraLib.getTimePickerDialogTheme(),
		            		sTimeSetListener, sHour, sMinute, true);    		
	    	}
    	} catch(Exception e){ }
	    return null;
    }
    
    /** date & time function **/
    private DatePickerDialog.OnDateSetListener sDateSetListener = new DatePickerDialog.OnDateSetListener() {
    	// Stores the picked date; monthOfYear is already 0-based, matching sMonth.
    	@Override
    	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
    		sYear = year;
    		sMonth = monthOfYear;
    		sDay = dayOfMonth;
            updateStartDateTime();
        }
	};

    private TimePickerDialog.OnTimeSetListener sTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
    	@Override
    	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
    		sHour = hourOfDay;
    		sMinute = minute;
    		// TimePicker has no seconds, so a picked time always searches from second 0.
    		sSecond = 0;
            updateStartDateTime();
        }
    };
    
	/**
	 * Reads the device clock so the search fields default to the device's current time.
	 */
	private class GetFaceNowTimeTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... values) {
			try {
				String uri = "http://" + liveOO.URI + "/cgi-bin/guest/Time.cgi?action=get";
				LOG(LL.V, "GetFaceNowTimeTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) { }
			return null;
		}
	
		protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I, "GetFaceNowTimeTask tmpResult=" + tmpResult);
				// A null or error reply shows the no-data dialog, which closes the screen.
				if (tmpResult == null || PelmetraLib.isErr(mContext, tmpResult)) {
					NoDataFinish(); return;
				}
				else {
					// Takes the third reply line, split on spaces, with token 0 as yyyy/MM/dd and
					// token 2 as HH:mm:ss.
					String sData = tmpResult.split("\n")[2];
					sStartDate = sData.split(" ")[0];
					sStartTime = sData.split(" ")[2];

				    showStartDateTime();
					
			    	// start first of Load Event Data
					PelmetraLib.executeAsyncTask(new GetFaceEventLogTask(), 0);
					
					// set now time to SetDataTime Dialog
			    	sYear = Integer.parseInt(sStartDate.split("/")[0]);
			    	// Converted back to 0-based for DatePickerDialog, so "07" becomes 6. A parse
			    	// failure lands in the catch and shows the no-data dialog, although
			    	// GetFaceEventLogTask has already been started.
			    	sMonth = Integer.parseInt(sStartDate.split("/")[1]) - 1;
			    	sDay = Integer.parseInt(sStartDate.split("/")[2]);
			    	sHour = Integer.parseInt(sStartTime.split(":")[0]);
			    	sMinute = Integer.parseInt(sStartTime.split(":")[1]);
			    	sSecond = Integer.parseInt(sStartTime.split(":")[2]);
				}
			} 
			catch (Exception e) { NoDataFinish(); }
		}
	}
    
	/**
	 * Reads the VideoAnalytics.FR.* configuration. Only the Event.Audio value is used, and it sets
	 * the audio toggle before the first list load.
	 */
	private class GetFaceEventLogTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... values) {
			try {
				String uri = "http://" + liveOO.URI
						+ "/cgi-bin/user/Config.cgi?action=get&category=VideoAnalytics.FR.*";
				LOG(LL.V, "GetFaceEventLogTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) { }
			return null;
		}
	
		protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I, "GetFaceEventLogTask tmpResult=" + tmpResult);
				if (tmpResult == null || PelmetraLib.isErr(mContext, tmpResult)) {
					NoDataFinish(); return;
				}
				else {
					String sData = PelmetraLib.getCgiVal(tmpResult, "VideoAnalytics.FR.Event.Audio=");
					// Only the exact value "ON" checks the toggle.
					tbFaceAudioEnable.setChecked(sData.equals("ON"));
					
					showFaceRecogLayout();
					refreshList();
				}
			} 
			catch (Exception e) { NoDataFinish(); }
		}
	}
	
	private void clickMoreSetting() {
		// On opening, the toggle state is saved in FaceAudioEnFlag, so CancelConfig and SaveConfig
		// can tell whether it changed.
		MoreSettingFlag = !MoreSettingFlag;
		if(MoreSettingFlag) {
			FaceAudioEnFlag = tbFaceAudioEnable.isChecked();
		}
		showFaceRecogLayout();
	}
	
	private void clickSearchSetting() {
		SearchSettingFlag = !SearchSettingFlag;
		showFaceRecogLayout();
	}
	
	/**
	 * While either panel is open, the list, header and back and search icons are hidden and the
	 * title and Cancel are shown. Save belongs only to the settings panel and Search only to the
	 * search panel.
	 */
	private void showFaceRecogLayout() {
		ivBack.setVisibility((MoreSettingFlag || SearchSettingFlag) ? View.GONE : View.VISIBLE);
		ivSearch.setVisibility((MoreSettingFlag || SearchSettingFlag) ? View.GONE : View.VISIBLE);
		llHeaderBanner.setVisibility((MoreSettingFlag || SearchSettingFlag) ? View.GONE : View.VISIBLE);
		llContentTitle.setVisibility((MoreSettingFlag || SearchSettingFlag) ? View.GONE : View.VISIBLE);
		svContentList.setVisibility((MoreSettingFlag || SearchSettingFlag) ? View.GONE : View.VISIBLE);
        llBottomBar.setVisibility((MoreSettingFlag || SearchSettingFlag) ? View.GONE : View.VISIBLE);
        llSingleTitleBar.setVisibility((MoreSettingFlag || SearchSettingFlag) ? View.GONE : View.VISIBLE);
        llMoreSettingBar.setVisibility((MoreSettingFlag) ? View.VISIBLE : View.GONE);
        llSearchSettingBar.setVisibility((SearchSettingFlag) ? View.VISIBLE : View.GONE);
        tvHeaderTitle.setVisibility((MoreSettingFlag || SearchSettingFlag) ? View.VISIBLE : View.GONE);
        btnCancel.setVisibility((MoreSettingFlag || SearchSettingFlag) ? View.VISIBLE : View.GONE);
        btnSave.setVisibility((MoreSettingFlag) ? View.VISIBLE : View.GONE);
        btnSearch.setVisibility((SearchSettingFlag) ? View.VISIBLE : View.GONE);

	}
	
	private void CancelConfig() {
		// An unchanged toggle only closes the panel. A changed toggle, or the search panel,
		// restarts this screen through GotoFaceThis, which discards the unsaved toggle and reloads
		// from the device.
		if(MoreSettingFlag) {
			if(FaceAudioEnFlag == tbFaceAudioEnable.isChecked()) {
				clickMoreSetting();
				return;
			}
		}
		GotoFaceThis(null);
	}
	
	private void ClickSearch() {
		clickSearchSetting();
    	// Builds "YYYY MM DD hh mm ss" and encodes the spaces for the URL. For example, month
    	// index 0, day 5, 08:03:00 ends in "%2001%2005%2008%2003%2000".
    	sqlDateTime = sYear + " " + pad(sMonth + 1) + " " + pad(sDay) + " "
    			+ pad(sHour) + " " + pad(sMinute) + " " + pad(sSecond);
    	sqlDateTime = sqlDateTime.replace(" ", "%20");
    	SearchKey = KEY_START_TIME;
    	// After trimming, an empty name means no username filter is added to the query.
    	sSearchName = etFaceName.getText().toString().trim();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etFaceName.getWindowToken(), 0);
    	refreshList();
	}
	
	private void SaveConfig() {
		// Closes the panel first. Closing does not refresh FaceAudioEnFlag, so the comparison
		// below is still against the value saved on opening.
		clickMoreSetting();

		// Modify FR Audio
		if(FaceAudioEnFlag != tbFaceAudioEnable.isChecked()) {
			// For example "&VideoAnalytics.FR.Event.Audio=OFF", which SetFaceRecogTask appends
			// after action=set.
			String para = "&VideoAnalytics.FR.Event.Audio=" + ((tbFaceAudioEnable.isChecked()) ? "ON" : "OFF");
			PelmetraLib.executeAsyncTask(new SetFaceRecogTask(), para);
		}
	}
	
	private void DeleteConfigConfirm() {
		// Only asks to delete the log when at least one row has been loaded.
		if(listPhotoBaseOO != null && listPhotoBaseOO.size() >= 1) {
	        PelmetraLib.NewAlertDialogBuilder(FaceRecognitionEventLog.this)
	        .setIcon(R.drawable.ic_dialog_alert_holo_light)
	        .setTitle(R.string.faceRecognition)
	        .setMessage(R.string.faceDeleteLogConfirm)
	        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        })
	        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	String para = "";
			    	PelmetraLib.executeAsyncTask(new SetFaceEventLogCleanTask(), para);
	            }
	        })
	        .show();
		}
	}
	
	/**
	 * Sends the clean command for the event log. On a non-error reply the screen restarts to
	 * reload the now-empty list, while a null reply changes nothing.
	 */
	private class SetFaceEventLogCleanTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... values) {
			try {
				String uri = "http://" + liveOO.URI
						+ "/cgi-bin/supervisor/Face.cgi?action=query&type=event_log&log_num=5&command=clean";
				LOG(LL.V, "SetFaceEventLogCleanTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) { }
			return null;
		}
	
		protected void onPostExecute(String tmpResult) {
			LOG(LL.I, "SetFaceEventLogCleanTask tmpResult=" + tmpResult);
			if (tmpResult != null) {
				if (PelmetraLib.isErr(mContext, tmpResult)) return;
				GotoFaceThis(null);
			}
		}
	}
	
	private class GetFacePhotoBaseTask extends AsyncTask<Integer, Integer, String> {
		protected String doInBackground(Integer... values) {
			try {
				String uri = "http://" + liveOO.URI
						+ "/cgi-bin/supervisor/Face.cgi?action=query&type=event_log&log_num=" + PageItem;
				// SearchKey and LastEventID are read on the background thread, so they must be set
				// before the task is executed.
				if(SearchKey == KEY_LATEST) {
					uri += "&command=latest";
				}
				else if(SearchKey == KEY_START_TIME) {
					uri += "&command=forward&start_time=" + sqlDateTime;						
				}
				else {
					uri += "&command=forward&eventID=" + LastEventID;
				}
				
				// Search Name
				if(sSearchName != null && !sSearchName.equals("")) {
					// Uri.encode escapes the name for use in the query string.
					uri += "&username=" + Uri.encode(sSearchName);
				}
				
				LOG(LL.V, "GetFacePhotoBaseTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) { }
			return null;
		}
	
		protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I, "GetFacePhotoBaseTask tmpResult=" + tmpResult);
				// On failure the loading row stays and LoadingFlag is unchanged.
				if (tmpResult == null || PelmetraLib.isErr(mContext, tmpResult)) return;
				updatePhotoBase(tmpResult);
			} 
			catch (Exception e) { }
		}
	}
	
	private class SetFaceRecogTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				// params[0] must begin with "&", since it is appended straight after action=set.
				String uri = "http://" + liveOO.URI + "/cgi-bin/user/Config.cgi?action=set" + params[0];
				LOG(LL.V, "SetFaceRecogTask uri=" + uri);
				return PelmetraLib.GetHttpResponse(uri, liveOO.LoginAuth, liveOO);
			} catch (Exception e) { }
			return null;
		}
	
		protected void onPostExecute(String tmpResult) {
			LOG(LL.I, "SetFaceRecogTask tmpResult=" + tmpResult);
			if (tmpResult != null) {
				if (PelmetraLib.isErr(mContext, tmpResult)) return;
			}
		}
	}
	
	/**
	 * Converts dp to pixels, rounded to nearest. For example, at scale 2.0, 72 becomes 144; at 1.5
	 * it becomes 108.
	 */
	private int sc(int size) {
		try {
			float add = (float)size * scale + (float) 0.5;
			return (int) add;
		} catch(Exception e) { PelmetraLib.ELog(this, " sc()", e); }
		return size;
	}
	
	/**
	 * Created during construction on the main thread, so messages run on the UI thread where views
	 * may be read.
	 */
	Handler checkScrollEndHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!AllLoadedFlag && !LoadingFlag) {
				// loadingView exists here, because both flags are false only after a full page
				// appended it.
				int bottom = loadingView.getBottom();
				int currentPosY = svContentList.getScrollY() + svContentList.getHeight();
				int go = bottom - currentPosY;
				// Within 72dp of the loading row loads more. For example, bottom 2000, scrollY
				// 1400 and height 500 give go=100, below 144 at scale 2.0.
				boolean endFlag = (go < sc(72));
				if (endFlag) {
					// GetNextEventLog sets LoadingFlag, so the second delayed check does not
					// request the same page again.
					GetNextEventLog();
				}
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Checks twice, at 200ms and 600ms, so the position is measured again after the scroll has
	 * moved further.
	 */
	private void checkScrollEnd() {
		new Thread (new Runnable() {
			public void run() {
				try {
					Thread.sleep(200);
					checkScrollEndHandler.sendEmptyMessage(0);
					Thread.sleep(400);
					checkScrollEndHandler.sendEmptyMessage(0);
	        	} catch (Exception e) { }
			}
		}).start();
	}
	
	private View.OnTouchListener touchScrollView = new View.OnTouchListener() {
 		@Override
		public boolean onTouch(View v, MotionEvent event) {
 			try {
	 			switch (event.getAction()) {
		    		case MotionEvent.ACTION_MOVE:
		    			// The first move of a gesture only records its start Y.
		    			if(ScrollDownY == 0) {
		    				ScrollDownY = (int) event.getY();
		    				return false;
		    			}
		    			if(!AllLoadedFlag && !LoadingFlag) {
		    				// A finger moved up by more than 10px, for example from 800 to 780,
		    				// scrolls toward the end and triggers the check.
		    				if((ScrollDownY - event.getY()) > 10) {
		    					checkScrollEnd();
		    				}
		    			}
		            	break;
		    		case MotionEvent.ACTION_UP:
		    		case MotionEvent.ACTION_CANCEL:
		    			ScrollDownY = 0;
			    		break;
	            }
 			} catch(Exception e){ LOG(LL.E,"e=" + e.toString()); e.printStackTrace(); }
 			// Returning false leaves the ScrollView free to scroll normally.
 			return false;
		}
	};
    
	private void GetNextEventLog() {
    	// Locks paging until updatePhotoBase parses the reply, and switches to forward paging from
    	// LastEventID.
    	LoadingFlag = true;
    	SearchKey = KEY_FORWARD;
		PelmetraLib.executeAsyncTask(new GetFacePhotoBaseTask(), 0);
	}
	
    public void GotoFaceRecog(View v) {
	    // Marks a deliberate switch so onDestroy does not reopen the live view.
	    SwitchFaceBtn = true;
	    FaceRecognition.showAnimation = false;
		Intent intent = new Intent(this, FaceRecognition.class);
		startActivity(intent);
		finish();
	}
    
    /**
     * Restarts this screen, which reloads the time, settings and list from the device.
     */
    public void GotoFaceThis(View v) {
	    SwitchFaceBtn = true;
		Intent intent = new Intent(this, FaceRecognitionEventLog.class);
		startActivity(intent);
		finish();
	}

    /**
     * Shows an error dialog whose OK button closes the screen; exceptions while building it are
     * ignored.
     */
    private void NoDataFinish() {
    	try {
	        PelmetraLib.NewAlertDialogBuilder(mContext)
	                .setIcon(R.drawable.ic_dialog_info)
	                .setTitle(R.string.error)
	                .setMessage(R.string.noData)
	                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int whichButton) {
	                    	finish();
	                    }
	                })
	                .show();
    	} catch(Exception e){ }
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
		// Only when the screen was left without GotoFaceThis or GotoFaceRecog and the keep-alive
		// flag is set: the flag is cleared and, unless in HD mode, a live view screen is reopened.
		if(!SwitchFaceBtn && MobileAdvance.isKeepAlive) {
			MobileAdvance.isKeepAlive = false;
			if(DeviceList.HD_MODE) return;
			if(MobileAdvance.MultiDevFlag) {
				Intent i = new Intent(this, LiveViewMultiDev.class);
	        	startActivity(i);
			}
			else {
				LiveViewMobile.directLiveFlag = false;
				Intent i = new Intent(this, LiveViewMobile.class);
	        	startActivity(i);
			}
		}
    }
    
    @Override
	public void onBackPressed() {
    	// Back closes an open panel through CancelConfig instead of leaving the screen.
    	if(MoreSettingFlag || SearchSettingFlag) {
    		CancelConfig();
    	}
    	else {
    		super.onBackPressed();
    	}
	}
    
    @Override
    public void finish() {
    	super.finish();
    	// Every finish, including those from NoDataFinish and GotoFaceThis, runs the fade
    	// transition.
    	PelmetraLib.TranslateAnimationFade(this);
    }
    
    // Touch outside the window => close this activity
  	@Override
  	public boolean onTouchEvent(MotionEvent event)  {
  		if(TouchOutsizeToClose){
  			if (PelmetraLib.CheckTouchWinOutside(this, event)) {
  				// Cleared first so that further outside touches do not call finish again.
  				TouchOutsizeToClose = false;
  				finish();
  			}
  		}
  		return super.onTouchEvent(event);
  	}
    
	// PELMETRA Libs
	private void LOG(LL l, String msg) { PelmetraLib.LOG(l, "FaceRecog", msg); }
	

	/**
	 * One parsed event. The defaults apply to fields missing from the reply, and an empty PhotoF
	 * means there is no full photo to show. clone is Object's field-by-field copy.
	 */
	public class PhotoBaseOO implements Cloneable {
		public String EventID = "0";
		public String Name = "";
		public String Timestamp = "0";
		public String List = "VISITOR";
		public String Photo = "";
		public String Card = "0";
		public String PhotoPath = "";
		public String EventType = "Face";
		public String PhotoF = "";
		// initial clone object to return Object
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}
}
