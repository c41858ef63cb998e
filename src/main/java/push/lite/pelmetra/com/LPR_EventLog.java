/*
 * Shows a paged license-plate recognition event log fetched over HTTP from the device whose
 * address and login come from the shared LiveOO. On start it reads the device clock to fill the
 * start date and time fields, then loads the latest page of events. Scrolling near the bottom
 * fetches the next page, keyed by the last event ID seen. The search panel replaces the header and
 * list with a filter bar and queries forward from a chosen start time, with an optional plate
 * filter. Tapping a row opens a detail dialog and fetches its photo; delete clears the device log
 * and restarts the activity.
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.ArrayList;
import java.util.List;

public class LPR_EventLog extends Activity implements TypeDefine{

	private Context mContext;
	private LiveOO o;

	/**
	 * Dialog ids passed to showDialog and resolved in onCreateDialog.
	 */
	static final int START_DATE_DIALOG = 1;
	static final int START_TIME_DIALOG = 2;

	/**
	 * Rows are added to this list in the same order as their views, so a row's ListIndex is its
	 * position here.
	 */
	private List<PlateLogBaseOO> listPlateLogBaseOO;
	
	private ImageView ivBack,ivSearch;
	private TextView tvHeaderTitle,tvStartDate,tvStartTime;
	private EditText etLprPlate;
	private Button btnCancel,btnSearch;
	private LinearLayout llHeaderBanner,llContentTitle,llMoreSettingBar,
	llBottomBar,llDevDel,llRefresh,llContentList;
	private ScrollView svContentList;
	private View loadingView;

	private LPR_EventLog_Dialog myDialog;
	
	private float scale;

	/**
	 * SearchKey picks the query GetLPRLogTask sends: latest events, events from sqlDateTime
	 * onward, or events after LastEventID.
	 */
	private final static int KEY_LATEST = 0;
	private final static int KEY_START_TIME = 1;
	private final static int KEY_FORWARD = 2;
	private int SearchKey = KEY_LATEST;

	/**
	 * Index given to the next row; reset to 0 whenever a fresh (non-forward) page replaces the
	 * list.
	 */
	private int ListIndex = 0;
	/**
	 * Must match the log_num sent in GetLPRLogTask; a page with at least this many events means
	 * more may follow.
	 */
	private final static int PageItem = 14;
	/**
	 * Static, so it is shared by every instance of this activity; it holds the ID of the last
	 * event parsed, which the forward query continues from.
	 */
	private static String LastEventID = "";
	
	/**
	 * Finger Y at the first move of a gesture; 0 means not yet recorded for the current gesture.
	 */
	private int ScrollDownY = 0;

	private String sStartDate, sStartTime, sqlDateTime, sSearchPlate;
	private boolean MoreSettingFlag = false;
	/**
	 * True while a page request is pending; starts true so no paging happens before the first page
	 * arrives.
	 */
	private boolean LoadingFlag = true;
	private boolean AllLoadedFlag = false;

	/**
	 * Set when this screen deliberately opens another one, so onDestroy skips its live-view
	 * relaunch.
	 */
	private boolean SwitchPlateBtn = false;
	/**
	 * Cleared on the first outside touch so finish runs only once.
	 */
	private boolean TouchOutsizeToClose = true;

	/**
	 * sMonth is zero-based, as DatePicker uses it; pad(sMonth+1) turns it back into a calendar
	 * month.
	 */
	private int sYear,sMonth,sDay,sHour,sMinute,sSecond;
	/**
	 * Last plate text that passed validation, restored when an edit is rejected.
	 */
	private String tmpPlate;

	private void LOG(LL ll,String msg){
		PelmetraLib.LOG(ll, "LPR_LOG", msg);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Show Animation
		PelmetraLib.TranslateAnimationFade(this);
		mContext = this;
		o = PelmetraLib.getLiveOO();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lpr_event_log);
		ivBack = (ImageView)findViewById(R.id.ivBack); {
			ivBack.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					finish();
				}});}
		myDialog = new LPR_EventLog_Dialog(LPR_EventLog.this);
		llHeaderBanner = (LinearLayout)findViewById(R.id.llHeaderBanner);
		llContentTitle = (LinearLayout)findViewById(R.id.llContentTitle);
		llMoreSettingBar = (LinearLayout)findViewById(R.id.llMoreSettingBar);
		tvHeaderTitle = (TextView)findViewById(R.id.tvHeaderTitle);
		ivSearch = (ImageView)findViewById(R.id.ivSearch); {
			ivSearch.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					clickMoreSetting();
				}	});}
		btnCancel = (Button)findViewById(R.id.btnCancel); {
			btnCancel.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					CancelConfig();
				}	});}
		btnSearch = (Button)findViewById(R.id.btnSearch); {
			btnSearch.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					ClickSearch();
				}	});}
		llBottomBar = (LinearLayout)findViewById(R.id.llBottomBar);
		llDevDel = (LinearLayout)findViewById(R.id.llDevDel); {
			llDevDel.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					DeleteConfigConfirm();
				}});}
		llRefresh = (LinearLayout)findViewById(R.id.llRefresh); {
			llRefresh.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					GotoLprLogThis(null);
				}	});}
		
		etLprPlate = (EditText)findViewById(R.id.etLprPlate);
		etLprPlate.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		tmpPlate = "";
		etLprPlate.addTextChangedListener(new TextWatcher(){

			public void afterTextChanged(Editable arg0) {
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			// An invalid edit is undone by restoring tmpPlate, which fires this listener again
			// with the earlier text. Empty text returns early, so the field can be cleared, and
			// tmpPlate keeps its old value.
			public void onTextChanged(CharSequence s, int start, int before,int count) {
				String tmLeng = s.toString();
				if (tmLeng.equals(""))
				return;
				if (PelmetraLib.isPlateInvalid(tmLeng))
					etLprPlate.setText(tmpPlate);
				else tmpPlate = tmLeng;
			}});

		tvStartDate = (TextView)findViewById(R.id.tvStartDate); {
			tvStartDate.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					showDialog(START_DATE_DIALOG);
				}	});}
		tvStartTime = (TextView)findViewById(R.id.tvStartTime); {
			tvStartTime.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					showDialog(START_TIME_DIALOG);
				}	});}
		// Screen density used by sc() to turn dp into pixels.
		scale = getResources().getDisplayMetrics().density;
		llContentList = (LinearLayout)findViewById(R.id.llContentList);
		
		// A loading placeholder stays until the first page replaces it.
		llContentList.removeAllViews();
		View view = View.inflate(LPR_EventLog.this,R.layout.rule_engine_list_loading, null);
		llContentList.addView(view);
		svContentList = (ScrollView)findViewById(R.id.svContentList);
		// The touch listener drives loading of further pages.
		svContentList.setOnTouchListener(touchScrollView);

		startLoadData();
	}
	
	private void startLoadData() {
		PelmetraLib.executeAsyncTask(new GetNowTimeTask(),new Integer[] { 0 });
	}
	
	private void updateStartDateTime() {
		// Example: sMonth 2, sDay 5, sHour 9, sMinute 0, sSecond 0 give date ".../03/05" and time
		// "09:00:00".
		sStartDate = sYear+"/"+pad(sMonth+1)+"/"+pad(sDay);
		sStartTime = pad(sHour)+":"+pad(sMinute)+":"+pad(sSecond);
		showStartDateTime();
	}
	
	/**
	 * Resets AllLoadedFlag and shows a loading row, then runs a query using the current SearchKey.
	 */
	public void refreshList() {
		LOG(LL.W,"refreshList()...");
		AllLoadedFlag = false;
		llContentList.removeAllViews();
		View view = View.inflate(LPR_EventLog.this,R.layout.rule_engine_list_loading, null);
		llContentList.addView(view);
		PelmetraLib.executeAsyncTask(new GetLPRLogTask(),new Integer[] { 0 });
	}
	
	private class GetNowTimeTask extends AsyncTask<Integer , Integer , String> {
		@Override
		protected String doInBackground(Integer... params) {
			String uri,tmpResult = null;
			try {
				uri = "http://" + o.URI + "/cgi-bin/guest/Time.cgi?action=get";
				LOG(LL.V, "GetNowTimeTask uri=" + uri);
				tmpResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth,o);
			} catch (Exception e) {
				tmpResult = null;
			}
			return tmpResult;
		}

		@Override
		protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I,"GetNowTimeTask tmpResult=" + tmpResult);
				if ( tmpResult == null || (PelmetraLib.isErr(mContext, tmpResult))) {
					NoDataFinish();
				} else {
					// Expects the third response line to hold the date, another token, then the
					// time, separated by single spaces; any other shape throws and ends in
					// NoDataFinish.
					tmpResult = tmpResult.split("\n")[2];
					sStartDate = tmpResult.split(" ")[0];
					sStartTime = tmpResult.split(" ")[2];
					showStartDateTime();
					// MoreSettingFlag is still false here, so this shows the list view and hides
					// the search bar.
					showFaceRecogLayout();
					refreshList();
					
					// Parsed after refreshList starts, to seed the pickers; the month is made
					// zero-based for DatePicker. A parse failure here also leads to NoDataFinish.
					sYear = Integer.parseInt(sStartDate.split("/")[0]);
					sMonth = Integer.parseInt(sStartDate.split("/")[1])-1;
					sDay = Integer.parseInt(sStartDate.split("/")[2]);
					sHour = Integer.parseInt(sStartTime.split(":")[0]);
					sMinute = Integer.parseInt(sStartTime.split(":")[1]);
					sSecond = Integer.parseInt(sStartTime.split(":")[2]);
				}
			} catch ( Exception e ) {
				NoDataFinish();
			}
		}
	}
	
	private class GetLPRLogTask extends AsyncTask<Integer , Integer , String> {
		protected String doInBackground(Integer... param) {
			String uri,tmpResult = null;
			try {
				// Page size in the query; kept equal to PageItem.
				String sLines = "14";
				uri = "http://" + o.URI
				+ "/cgi-bin/supervisor/LPR.cgi?action=query&type=event_log&log_num="
				+ sLines;
				// Example: with KEY_FORWARD and LastEventID "57" the query ends
				// "&command=forward&eventID=57".
				if (SearchKey == KEY_LATEST)
					uri = uri + "&command=latest";
				else if (SearchKey == KEY_START_TIME)
					uri = uri + "&command=forward&start_time=" + sqlDateTime;
				else
					uri = uri + "&command=forward&eventID=" + LastEventID;
				// The plate filter is added only when the trimmed search text is non-empty.
				if (sSearchPlate != null && !sSearchPlate.equals(""))
					uri = uri+"&plate="+sSearchPlate;
				LOG(LL.V, "GetLPRLogTask uri=" + uri);
				tmpResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth,o);
			} catch (Exception e) {
				tmpResult = null;
			}
			return tmpResult;
		}
		@Override
		protected void onPostExecute(String tmpResult) {
			try {
				LOG(LL.I,"GetLPRLogTask tmpResult=" + tmpResult);
				// On a null or error reply the list is left as it is.
				if ( tmpResult == null || (PelmetraLib.isErr(mContext, tmpResult))) {
					
				} else {
					updatePlateLogBase(tmpResult);
				}
			} catch ( Exception e ) {
				
			}
		}
	}

	/**
	 * One parsed event: ID, name, epoch-seconds timestamp, plate, list tag and photo file names,
	 * all kept as raw strings.
	 */
	public class PlateLogBaseOO implements Cloneable {
		public String EventID = "0";
		public String Name = "";
		public String Timestamp = "0";
		public String Plate = "";
		public String List = "";
		public String Photo = "";
		public String PhotoF = "";
		public PlateLogBaseOO(){}
		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}

	private void updatePlateLogBase(String tmpResult) { 
		LOG(LL.D, "updatePlateLogBase().........."  );
		
		// Latest and start-time queries replace the whole list; a forward query appends after
		// removing the trailing loading row added by the previous page.
		if (SearchKey==KEY_LATEST || SearchKey==KEY_START_TIME) {
			ListIndex = 0;
			listPlateLogBaseOO = new ArrayList<PlateLogBaseOO>();
			llContentList.removeAllViews();
		} else { // SearchKey == KEY_FORWARD
			llContentList.removeViewAt(llContentList.getChildCount()-1);
		}
		
		// With no events, a fresh query shows a "no item" row, while a forward query just stops,
		// leaving the loading row removed and AllLoadedFlag unchanged.
		if(tmpResult.indexOf("EventID=")<0){
			if (SearchKey==KEY_LATEST || SearchKey==KEY_START_TIME) {
				View view = View.inflate(LPR_EventLog.this,R.layout.list_view_no_item,null);
				llContentList.addView(view);
			}
			return;
		}
		
		// The first two response lines are skipped; only lines starting with "EventID=" are parsed
		// as events.
		int i=-1;
		int GetItemCount = 0;
		String[] sAry = tmpResult.split("\n");
		for (String e : sAry) { i++;
			if (i>=2){
				if (e.indexOf("EventID=")==0){ 
					// Which photo fields a line has decides the field whose handler adds the row,
					// so each event is added once: at List with no Photo, at Photo with Photo but
					// no PhotoF, otherwise at PhotoF. The row view is built from the fields parsed
					// up to that point.
					boolean tmPhoto = false;
					if(e.indexOf("&Photo=")>0) tmPhoto = true; 
					boolean tmPhotoF = false;
					if(e.contains("&PhotoF=")) tmPhotoF = true; 
					
					PlateLogBaseOO tmpPlateLogBaseOO = new PlateLogBaseOO();
					String[] sAry2 = e.split("&");
					for (int j=0;j<sAry2.length;j++) {
						if(sAry2[j].indexOf("EventID=")==0){
							tmpPlateLogBaseOO.EventID = sAry2[j].replace("EventID=", "");
							// Overwritten for each event, so it ends as the last ID on the page.
							LastEventID = tmpPlateLogBaseOO.EventID;
							GetItemCount++;
						} else if(sAry2[j].indexOf("Name=")==0){
							tmpPlateLogBaseOO.Name = sAry2[j].replace("Name=", "");
						} else if(sAry2[j].indexOf("Timestamp=")==0){
							tmpPlateLogBaseOO.Timestamp = sAry2[j].replace("Timestamp=", "");
						} else if(sAry2[j].indexOf("Plate=")==0){
							tmpPlateLogBaseOO.Plate = sAry2[j].replace("Plate=", "");
						} else if(sAry2[j].indexOf("List=")==0){
							tmpPlateLogBaseOO.List = sAry2[j].replace("List=", "");
							if (!tmPhoto) {
								tmpPlateLogBaseOO.Photo = "";
								LOG(LL.D, "mPlateLogBaseOO["+i+"] add => "+tmpPlateLogBaseOO.Name);
								addContentListView(ListIndex++,tmpPlateLogBaseOO);
							}
						} else if(sAry2[j].indexOf("Photo=")==0){
							tmpPlateLogBaseOO.Photo = sAry2[j].replace("Photo=", "");
							if (!tmPhotoF) {
								LOG(LL.D, "mPlateLogBaseOO["+i+"] add => "+tmpPlateLogBaseOO.Name);
								addContentListView(ListIndex++,tmpPlateLogBaseOO);
							}
						} else if(sAry2[j].indexOf("PhotoF=")==0){
							tmpPlateLogBaseOO.PhotoF = sAry2[j].replace("PhotoF=", "");
							LOG(LL.D, "mPlateLogBaseOO["+i+"].PhotoF="+tmpPlateLogBaseOO.PhotoF);
							addContentListView(ListIndex++,tmpPlateLogBaseOO);
						}
					} // end for (int j=0;j<sAry2.length;j++) {
				}
			}
		}
		// Clearing this re-enables scroll paging.
		LoadingFlag = false;
		
		// Example: 14 events add a loading row that the scroll check measures against; 9 events
		// mark the log as fully loaded.
		if (GetItemCount>=PageItem){
			loadingView = View.inflate(LPR_EventLog.this,R.layout.list_view_loading_item,null);
			llContentList.addView(loadingView);
		} else {
			AllLoadedFlag = true;
		}
		
	}
	
	/**
	 * Adds the event to the list and its row view to the layout; index is captured so the row's
	 * click finds this entry again.
	 */
	private void addContentListView(final int index ,PlateLogBaseOO tmpPlateLogBaseOO) {
		View view = View.inflate(LPR_EventLog.this, R.layout.lpr_event_log_list_item,null);
		listPlateLogBaseOO.add(tmpPlateLogBaseOO);

		RelativeLayout rlListItem = (RelativeLayout) view.findViewById(R.id.rlListItem);
		rlListItem.setOnClickListener(new OnClickListener(){
		public void onClick(View v) { clickListItem(index); }});
		// The converted timestamp is split on a space into date and time; if that fails, both text
		// views keep their layout text.
		String timestamp = PelmetraLib.getTimeFrom1970Secs(tmpPlateLogBaseOO.Timestamp);
		try{
		TextView tvDate = (TextView) view.findViewById(R.id.tvDate); {
			tvDate.setText(timestamp.split(" ")[0]);}
		TextView tvTime = (TextView) view.findViewById(R.id.tvTime); {
			tvTime.setText(timestamp.split(" ")[1]);}
		}catch(Exception e){}
		TextView tvName = (TextView) view.findViewById(R.id.tvName); {
			tvName.setText(tmpPlateLogBaseOO.Name);}
			// BLACK names show in red and WHITE in green; other values keep the default color.
			if(tmpPlateLogBaseOO.List.equals("BLACK"))
				tvName.setTextColor(getResources().getColor(R.color.list_red));
			else if(tmpPlateLogBaseOO.List.equals("WHITE"))
				tvName.setTextColor(getResources().getColor(R.color.list_green));
		TextView tvPlate = (TextView) view.findViewById(R.id.tvPlate); {
			tvPlate.setText(tmpPlateLogBaseOO.Plate);}

		llContentList.addView(view);
	}
	
	/**
	 * The detail dialog opens at once; the photo follows asynchronously, or is set to null when
	 * the event has no PhotoF.
	 */
	private void clickListItem(int index) {
		final PlateLogBaseOO plo = listPlateLogBaseOO.get(index);
		myDialog.ShowPlateLogDetailDialog(plo);
		
		if(plo.PhotoF.equals(""))
			myDialog.showPlatePhoto(null);
		else {
			// Photo path is relative to the device root, grouped by the event's timestamp.
			String path = "lpr_photo/"+plo.Timestamp+"/"+plo.PhotoF;
			LOG(LL.D, "GetPhotoImageTask("+index+") path="+path);
			PelmetraLib.executeAsyncTask(new GetPhotoImageTask(),new String[] { ""+index, path });
		}
	}

	private class GetPhotoImageTask extends AsyncTask<String , Integer , byte[]> {
		int index = 0;

		@Override
		protected byte[] doInBackground(String... bID) {
			byte[] tmpResult = null;
			try {
				index = Integer.parseInt(bID[0]);
				String uri = "http://" + o.URI + "/" + bID[1];
				LOG(LL.V, "GetPhotoImageTask uri=" + uri);
				tmpResult = PelmetraLib.GetHttpBitmap(uri, o.LoginAuth);
			} catch (Exception e) {
			}
			return tmpResult;
		}

		@Override
		protected void onPostExecute(byte[] result) {
			Bitmap responseImg = null;
			if (result != null) {
				try {
					// A reply containing "ERROR:" is treated as no image; a null Bitmap also
					// reaches showPlatePhoto when the download or decoding fails.
					if (PelmetraLib.ByteToString(result).indexOf("ERROR:") == -1) {
						responseImg = BitmapFactory.decodeByteArray(result, 0, result.length);
					}
				} catch (Exception e) {
					LOG(LL.E, "e=" + e.toString());
					e.printStackTrace();
				}
			}
			myDialog.showPlatePhoto(responseImg);
		}
	}
	
	private void showStartDateTime() {
		tvStartDate.setText(sStartDate);
		tvStartTime.setText(sStartTime);
	}

	private View.OnTouchListener touchScrollView = new View.OnTouchListener(){
		public boolean onTouch(View v, MotionEvent event) {
			try {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// The first move of a gesture only records the start Y.
					if(ScrollDownY==0) { ScrollDownY = (int)event.getY(); break; }

					// Checks for the end of the list only when the finger has moved more than 10
					// px up from its start and no page is loading or the log is fully loaded.
					if(!AllLoadedFlag&&!LoadingFlag&&(ScrollDownY-event.getY()) > 10){
						checkScrollEnd();}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					ScrollDownY = 0;
					break;}
			} catch (Exception e) {
				LOG(LL.E, "e=" + e.toString());
				e.printStackTrace();
			}
			// Returning false lets the ScrollView handle the touch and keep scrolling.
			return false;
		}};

	/**
	 * Checks the scroll position twice, about 200 ms and 600 ms later, so motion that continues
	 * after the gesture is seen; the handler runs the check on the main thread.
	 */
	private void checkScrollEnd(){
		new Thread(new Runnable(){
			public void run() {
				try {
					Thread.sleep(200);
					checkScrollEndHandler.sendEmptyMessage(0);
					
					Thread.sleep(400);
					checkScrollEndHandler.sendEmptyMessage(0);
				} catch (Exception e) { }
			}}).start();
	}

	Handler checkScrollEndHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Loads more when the loading row's bottom is within 72 dp of the visible bottom (144
			// px at scale 2). GetNextEventLog sets LoadingFlag, so the second delayed check does
			// not start another request.
			if(!AllLoadedFlag&&!LoadingFlag&&
			(loadingView.getBottom()-(svContentList.getHeight()+svContentList.getScrollY()) < sc(72)))	 {
				GetNextEventLog();
			} super.handleMessage(msg);
		}};

	private DatePickerDialog.OnDateSetListener sDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
			sYear = year;
			sMonth = monthOfYear;
			sDay = dayOfMonth;
			updateStartDateTime();
		}};
		
	private TimePickerDialog.OnTimeSetListener sTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			sHour = hourOfDay;
			sMinute = minute;
			// The time picker has no seconds, so seconds reset to zero.
			sSecond = 0;
			updateStartDateTime();
		}};

	private void clickMoreSetting(){
		MoreSettingFlag = !MoreSettingFlag;
		showFaceRecogLayout();
	}

	/**
	 * True shows only the search bar, title and buttons; false restores the header, list and
	 * bottom bar.
	 */
	private void showFaceRecogLayout(){
		boolean b = MoreSettingFlag;
				ivBack.setVisibility(b?View.GONE:View.VISIBLE);
				ivSearch.setVisibility(b?View.GONE:View.VISIBLE);
				llHeaderBanner.setVisibility(b?View.GONE:View.VISIBLE);
				llContentTitle.setVisibility(b?View.GONE:View.VISIBLE);
				svContentList.setVisibility(b?View.GONE:View.VISIBLE);
				llBottomBar.setVisibility(b?View.GONE:View.VISIBLE);

				llMoreSettingBar.setVisibility(b?View.VISIBLE:View.GONE);
				tvHeaderTitle.setVisibility(b?View.VISIBLE:View.GONE);
				btnCancel.setVisibility(b?View.VISIBLE:View.GONE);
				btnSearch.setVisibility(b?View.VISIBLE:View.GONE);
	}

	private void CancelConfig(){
		clickMoreSetting();
	}

	private void ClickSearch(){
		clickMoreSetting();

		// Example: sMonth 2, sDay 5, sHour 9, sMinute 0, sSecond 0 give year then
		// "%2003%2005%2009%2000%2000", with spaces encoded for the URL.
		sqlDateTime = sYear + " " + pad(sMonth+1) + " " + pad(sDay) + " " + pad(sHour) + " " + pad(sMinute) + " " + pad(sSecond);
		sqlDateTime = sqlDateTime.replace(" ", "%20");
		SearchKey = KEY_START_TIME;
		sSearchPlate = etLprPlate.getText().toString().trim();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(etLprPlate.getWindowToken(), 0);

		refreshList();
	}

	private void DeleteConfigConfirm(){
		// Nothing happens until at least one event has been loaded.
		if(listPlateLogBaseOO==null||listPlateLogBaseOO.size()<1) return;
		PelmetraLib.NewAlertDialogBuilder(this)
				.setIcon(R.drawable.ic_dialog_alert_holo_light)
				.setTitle(R.string.lprLogTitle)
				.setMessage(
						R.string.faceDeleteLogConfirm)
				.setNegativeButton(android.R.string.no,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					})
				.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							PelmetraLib.executeAsyncTask(new SetLPRLogCleanTask(), new String[] { "" });
						}
					}).show();
	}

	private class SetLPRLogCleanTask extends AsyncTask<String , Integer , String> {
		protected String doInBackground(String... pID) {
			String uri,tmpResult = null;
			try {
				uri = "http://"+o.URI+"/cgi-bin/supervisor/LPR.cgi?action=query&type=event_log&command=clean";
				LOG(LL.V, "SetLPRLogCleanTask uri="+uri);
				tmpResult = PelmetraLib.GetHttpResponse(uri, o.LoginAuth,o);
			} catch (Exception e) {
				tmpResult = null;
			}
			return tmpResult;
		}
		@Override
		protected void onPostExecute(String tmpResult) {
			LOG(LL.I, "SetFaceEventLogCleanTask tmpResult="+tmpResult);
			// On success the activity restarts so the emptied log is reloaded.
			if (!(tmpResult == null)&&!(PelmetraLib.isErr(mContext, tmpResult))) {
				GotoLprLogThis(null);
			}
		}
	}

	/**
	 * Sets LoadingFlag before the request so scroll checks are blocked until updatePlateLogBase
	 * clears it.
	 */
	private void GetNextEventLog(){
		LoadingFlag = true;
		SearchKey = KEY_FORWARD;
		PelmetraLib.executeAsyncTask(new GetLPRLogTask(),new Integer[] { 0 });
	}

	/**
	 * Builds pickers from the current sYear..sSecond values; Activity.showDialog keeps the dialog
	 * made on first show and reuses it later for the same id.
	 */
	protected Dialog onCreateDialog(int id) { 
		Dialog dialog = null;
		switch (id) {
			case START_DATE_DIALOG: 
				try {dialog = new DatePickerDialog(this,PelmetraLib.getTimePickerDialogTheme(),
						sDateSetListener,sYear,sMonth,sDay); }catch(Exception e){}
				return dialog;
			case START_TIME_DIALOG: 
				try {dialog = new TimePickerDialog(this,PelmetraLib.getTimePickerDialogTheme(),
						sTimeSetListener,sHour,sMinute,true);}catch(Exception e){} 
				return dialog;
		}
		return null;
	}

	/**
	 * Converts dp to pixels with rounding: 72 at scale 1.5 gives 108.5, truncated to 108.
	 */
	private int sc(int i){
		try{return (int) ((i * scale) + 0.5f); }
		catch(Exception e){PelmetraLib.ELog(this," sc()" , e);return i;}
	}

	/**
	 * Two-digit formatting: 7 becomes "07", 12 stays "12".
	 */
	private static String pad(int c) {
	    if (c >= 10) {
	    	return String.valueOf(c);}
	    return "0" + String.valueOf(c);
	    }

	/**
	 * Sets SwitchPlateBtn so onDestroy does not also open a live view.
	 */
	public void GotoLPR(View v){ SwitchPlateBtn = true;  LPR.showAnimation = false; 
	startActivity(new Intent(LPR_EventLog.this, LPR.class)); finish(); }

	/**
	 * Reopens this screen fresh, resetting all instance state; the static LastEventID keeps its
	 * value.
	 */
	public void GotoLprLogThis(View v) {
		SwitchPlateBtn = true;
		startActivity(new Intent(LPR_EventLog.this,LPR_EventLog.class));
		finish();
	}
	
	/**
	 * Shows an error dialog whose OK closes the activity; any failure to show it is ignored.
	 */
	private void NoDataFinish(){
		try{PelmetraLib.NewAlertDialogBuilder(mContext)
		.setIcon(R.drawable.ic_dialog_info)
		.setTitle(R.string.error)
		.setMessage(R.string.noData)
		.setPositiveButton(android.R.string.ok,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int whichButton) {
					finish();
				}
		}).show();}catch (Exception e2){}
	}

	public void onDestroy(){
		super.onDestroy();
		// When the screen closes without switching, the keep-alive flag is cleared and, outside HD
		// mode, the multi-device or single live view is reopened.
		if(!SwitchPlateBtn){ if(MobileAdvance.isKeepAlive){
		MobileAdvance.isKeepAlive = false;
		if(!DeviceList.HD_MODE){if(MobileAdvance.MultiDevFlag) 
			startActivity(new Intent(LPR_EventLog.this,LiveViewMultiDev.class)); 
		else{ LiveViewMobile.directLiveFlag = false; 
		startActivity(new Intent(LPR_EventLog.this,LiveViewMobile.class));}}	}}
	}
	
	/**
	 * Back first closes the search panel, and only leaves the screen when the panel is hidden.
	 */
	public void onBackPressed() { if (MoreSettingFlag) CancelConfig(); else super.onBackPressed(); }
	/**
	 * Every finish, including the one from the back key, plays the fade animation.
	 */
	public void finish() { super.finish();PelmetraLib.TranslateAnimationFade(this); }

	public boolean onTouchEvent(MotionEvent event) {
		if (TouchOutsizeToClose)
			if (PelmetraLib.CheckTouchWinOutside(this, event)) {
				TouchOutsizeToClose = false;
				finish();}        
		return super.onTouchEvent(event);	}

}
