/*
 * Shows people-count statistics for one channel of the connected device, by year, month or day, as
 * a list or as a swipeable three-page graph. loadNewRecord first looks in the dataMonth cache,
 * keyed by period and channel. On a miss, IvsCountTask sends one CGI query for inflow and then a
 * second for outflow, with LoadKey switching between them. setRecordData then pairs the two
 * replies into rows, caches them and publishes them in mCounts for showIvsView. List taps drill
 * down from year to month to day, back steps up, and the arrow buttons or graph swipes move one
 * period. In stats mode a single query carries the selected items and the cache is bypassed.
 */
package com.pelmetra.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelmetra.playback.ChannelSelectDialog;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class IVS_Hd extends Activity implements TypeDefine {
	
    private static final String TAG = "IVS";
	/**
	 * Date-only formatting, used for DAY titles.
	 */
	private static final int MONTH_DATE_YEAR_FLAG = DateUtils.FORMAT_SHOW_DATE;	    
	/**
	 * Year and month without the day of month, used for MONTH titles.
	 */
	private static final int MONTH_YEAR_FLAG = DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_MONTH_DAY;   
	/**
	 * One-based channel being queried. It is appended to both the request URL and the cache key,
	 * and being static it carries over to the next instance of this screen.
	 */
	public static int mChannel = 1;
	/**
	 * Granularity values for mDataType, in drill-down order: YEAR rows are months, MONTH rows are
	 * days, DAY rows are hours.
	 */
	public final static int YEAR = 1;
    public final static int MONTH = 2;
    public final static int DAY = 3;
    /**
     * Raw reply of the first query. setRecordData reads it together with outResult once the second
     * reply arrives.
     */
    public static String inResult;
    /**
     * LoadKey chooses which item the next IvsCountTask requests. Every navigation resets it to
     * IN_FLOW so a load always starts with the inflow query.
     */
    private final int IN_FLOW = 1;
    private final int OUT_FLOW = 2;
    private int LoadKey = OUT_FLOW;
    private View dialogView;    
    /**
     * Current granularity. It starts at MONTH and is changed only by drill-down and back.
     */
    public int mDataType = MONTH;	
    /**
     * Rows on screen, read live by IvsListViewAdapter and used as the centre graph page. They are
     * replaced by setRecordData, showEmptyCount or a cache hit.
     */
    public  IVS.Counts[] mCounts;
    private Context mContext;    
    private LiveOO o;             
    /**
     * currentCalendar is "now" at creation and minCalendar is five years earlier. loadNewRecord
     * compares mCalendar, the period being viewed, against both to warn about out-of-range
     * queries.
     */
    private Calendar currentCalendar;
    private Calendar mCalendar;
    private Calendar minCalendar;    
    private TextView tv_col1;
    private TextView tv_col2;
    private TextView tv_col3;    
    /**
     * Cache of parsed rows keyed by getRecordKey, for example yyyy-MM-3 for a month on channel 3.
     * A different channel or granularity never shares an entry.
     */
    private HashMap<String, ArrayList<IVS.Counts>> dataMonth;
    /**
     * Graph view size in pixels. getScreenOrientation overwrites these defaults before any graph
     * is built.
     */
    public int ScreenWidth=1920;
    public int ScreenHeight=1080;
    private ImageView ibFilter;    
    private AlertDialog selDeviceDialog; 
	private IvsCountTask ivsCountTask;	
	/**
	 * Row labels for DAY. Its length of 24 also serves as the row count for a day in
	 * getEmptyCounts and setRecordData.
	 */
	private final String[] DaySub = {"00-01","01-02","02-03","03-04","04-05","05-06",
		                        "06-07","07-08","08-09","09-10","10-11","11-12",
		                        "12-13","13-14","14-15","15-16","16-17","17-18",
		                        "18-19","19-20","20-21","21-22","22-23","23-24"};
	/**
	 * Parallel arrays handed to ChannelSelectDialog: one-based channel numbers, display names, and
	 * the single current selection.
	 */
	private String[] ChNames;
    private int[] ChNums;
    private int[] ChSelected;	    
    private ProgressDialog loadingDialog;	
	/**
	 * Token carried by snapshot messages and tasks. A result is applied only while its token still
	 * equals sKey.
	 */
	private int sKey=0; 
	/**
	 * Chooses list (true) or graph (false). Only the switch button toggles it, not the device
	 * orientation.
	 */
	private boolean bPortrait = true;
    private SnapTask snaptask;	
	/**
	 * Formatter appends into stringBuilder, so the getIvsTitle methods clear it before each
	 * formatDateRange call. Without that, titles would pile up end to end.
	 */
	private final StringBuilder stringBuilder = new StringBuilder(50);
	private Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
	/**
	 * One-shot guard so a touch outside the window calls finish only once.
	 */
	private boolean TouchOutsizeToClose = true;
	
    private void LOG(String strLog) { PelmetraLib.LOG(TypeDefine.LL.D, TAG, strLog); }	
    	
    @Override
    public void onCreate(Bundle savedInstanceState) {         
        super.onCreate(savedInstanceState);
        
        // Entry animation. finish plays the matching exit animation.
        PelmetraLib.TranslateAnimation(IVS_Hd.this,true);          
        requestWindowFeature(Window.FEATURE_NO_TITLE);   
        mContext = IVS_Hd.this;   
        o = PelmetraLib.getLiveOO();
        // Without a live device object nothing can be queried, so the screen closes before any
        // view is built.
        if(o == null) { finish(); return; }
        initListLayout();
        loadingDialog = PelmetraLib.NewProgressDialog(this);         
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);         
        dataMonth = new HashMap<String, ArrayList<IVS.Counts>> ();
        mCalendar = Calendar.getInstance();
        currentCalendar = Calendar.getInstance();
        minCalendar = Calendar.getInstance();
        // Earliest period treated as in range; see loadNewRecord.
        minCalendar.add(Calendar.YEAR, -5); 
        // inResult is static and outlives this activity, so the first query always starts at the
        // inflow step and never pairs with a reply held from an earlier instance.
        LoadKey = IN_FLOW;
        // In stats mode the first load is skipped here because onResume runs right after onCreate
        // and loads anyway, which would otherwise send the query twice.
        getScreenOrientation(!o.isIVSToStats);
        updateChannelBtn();
        // For hybrid devices the per-channel source types are fetched once. IsHybridGotCapability
        // stops later instances from repeating the request.
        if(o.IsHybrid && !o.IsHybridGotCapability) {
           PelmetraLib.executeAsyncTask(new CapabilityTask(), new Integer[]{0});        	
        }
    }       
    
    /**
     * Fetches the device capability list and records, for each channel, whether its source type is
     * IP.
     */
    private class CapabilityTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
            String resultString = null;
            try {
            	String strURL = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?action=get&remote=2&channel=" + PelmetraLib.GetChannelSpaceStr(o.VideoChNum);
                resultString = PelmetraLib.GetHttpResponseQuick(strURL, o.LoginAuth, o);
            } catch(Exception e) {
            	// Any failure yields null, which onPostExecute treats as no capability data.
            	return null;
            }
            return resultString;
        }
        
        @Override
        protected void onPostExecute(String strResult) {        	      	
        	String prefix;
          	if(strResult != null && o.IsHybrid) {          		
          		// Index i holds channel i+1; for example the key for index 0 is
          		// Capability.Video.SourceType.CH1=.
          		o.IsNvrCh = new boolean [o.VideoChNum];
          		prefix = "Capability.Video.SourceType.CH";
          		for(int i=0;i<o.VideoChNum;i++) { 
          	   		String val = PelmetraLib.getCgiVal(strResult, prefix + (i+1) + "=");
          	   		o.IsNvrCh[i] = val.equals("IP"); 
          		}
          	}	        
            // Set even when the request failed, so the capability fetch is not retried by later
            // instances.
            o.IsHybridGotCapability = true;
        }
    }    
      
    /**
     * Inflates the layout and wires the buttons. In stats mode it turns the two count columns into
     * one and shows the event filter button.
     */
    private void initListLayout() {
        setContentView(R.layout.device_ivs_hd);           
        
        ((ImageView) findViewById(R.id.ivWinClose)).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) { finish(); }
        });        	
        
        ((ImageView) findViewById(R.id.ivSwitch)).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) { clickIvsSwitch(v); }
        });         
        
        ((ImageView) findViewById(R.id.ivBack)).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) { clickIvsBack(); }
        }); 
        
        llListTitle = (LinearLayout)findViewById(R.id.llListTitle);
        llBottomBar = (LinearLayout)findViewById(R.id.llBottomBar);
        vpIvsGraphView = (ViewPager)findViewById(R.id.vpIvsGraphView);
        tvIvsTitle = (TextView) findViewById(R.id.tvIvsTitle);
        tv_col1 = (TextView) findViewById(R.id.tvColSubject);                    	
        
    	lvIvsList = (ListView)findViewById(R.id.lvIvsList);
    	
        ibUp = (ImageButton) findViewById(R.id.ibUp);
        ibUp.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v){ clickIvsBackward(); }
        }); 
        ibDown = (ImageButton) findViewById(R.id.ibDown);
        ibDown.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v){ clickIvsForward(); }
        }); 
        ibChannel = (ImageButton) findViewById(R.id.ibChannel);
        // With one channel the button gets no listener, so the channel dialog cannot open.
        if(o.VideoChNum >1) {
           ibChannel.setOnClickListener(new View.OnClickListener() {
        	   @Override
        	   public void onClick(View v){ clickIvsChannel();  }
           });         	
        }
        
        root_layout = (LinearLayout) findViewById(R.id.root_layout);      
        tv_col2 = (TextView) findViewById(R.id.tvColInflow);
        tv_col3 = (TextView) findViewById(R.id.tvColOutflow); 
        ibFilter = (ImageView) findViewById(R.id.ivEventFilter);
        
        if(o.isIVSToStats) {
        	tv_col2.setText(R.string.ivs_count);
        	tv_col3.setVisibility(View.GONE);
        	ibFilter.setVisibility(View.VISIBLE);
        	ibFilter.setOnClickListener(clickFilter);
        }             
        
    }
    /**
     * Title for mCalendar: the plain year number for YEAR, otherwise the locale's date text with
     * start and end both set to the same instant, so a single date is shown.
     */
    private String getIvsTitle() {
        if (mDataType == YEAR) {
            return mCalendar.get(Calendar.YEAR) + "";
        } else {
            final long date = mCalendar.getTimeInMillis();
            final int flags = (mDataType == MONTH) ? MONTH_YEAR_FLAG : MONTH_DATE_YEAR_FLAG;
            stringBuilder.setLength(0);
            @SuppressWarnings("deprecation")
            final String newDateRange = DateUtils.formatDateRange(mContext, formatter,
                    date, date, flags).toString();
            return newDateRange;
        }
    }  
    /**
     * Title for the period flag units away, for example -1 for the previous month. The work is
     * done on a copy so mCalendar is left unchanged; this feeds the neighbour graph pages.
     */
    private String getIvsTitle(int flag) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCalendar.getTimeInMillis());
        if(mDataType == YEAR) {        
        	calendar.add(Calendar.YEAR, flag);
            return calendar.get(Calendar.YEAR) + "";
        }
        // YEAR has already returned, so only MONTH and DAY reach this line.
        int addNum = ( mDataType == MONTH)? Calendar.MONTH : Calendar.DATE;
        calendar.add(addNum, flag);
        long date = calendar.getTimeInMillis();
        int flags = ( mDataType == MONTH)?MONTH_YEAR_FLAG:MONTH_DATE_YEAR_FLAG;
        stringBuilder.setLength(0);  
		@SuppressWarnings("deprecation")
        String newDateRange = DateUtils.formatDateRange(mContext, formatter, date, date, flags).toString();
        return newDateRange;
    } 
    
    /**
     * Rows for a neighbour period taken only from the cache, falling back to zero rows. Nothing
     * here starts a network request, so neighbour pages show zeros until that period has been
     * loaded.
     */
    private IVS.Counts[] getIvsCounts(int flag) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mCalendar.getTimeInMillis());
        int addNum = (mDataType == MONTH)? Calendar.MONTH :(mDataType == DAY)? Calendar.DATE : Calendar.YEAR;
        calendar.add(addNum, flag);
        ArrayList<IVS.Counts> list = getRecordData(calendar);
        if (list == null) list = getEmptyCounts(calendar);
        IVS.Counts[] result = new IVS.Counts[list.size()];
        list.toArray(result);
        return result;
    }
    
    /**
     * Zero-filled rows sized by granularity: the real length of calendar's month for MONTH (28 for
     * a non-leap February), 24 for DAY and 12 for YEAR. Labels are one-based numbers, or hour
     * ranges for DAY.
     */
    private ArrayList<IVS.Counts> getEmptyCounts(Calendar calendar) {
    	ArrayList<IVS.Counts> result = new ArrayList<IVS.Counts> ();
    	int count = (mDataType == MONTH) ? calendar.getActualMaximum(Calendar.DATE) 
    			  : (mDataType == DAY)   ? DaySub.length 
    			  : 12;
        for (int i = 0; i <count; i++) {
        	IVS.Counts counts = new IVS.Counts();
            try {
              counts.subject = (mDataType != DAY) ? (i+1) + "" : DaySub[i];
            }catch(Exception e) {
              counts.subject = (i+1) + "";
            }
            counts.in_count = 0;
            counts.out_count = 0;
            result.add(counts);
        }
        return result;
    }   
    
    /**
     * Refreshes the title and first-column header, clears the list, then shows cached rows or
     * starts a query.
     */
    private void loadNewRecord() {
    	tvIvsTitle.setText(getIvsTitle());
    	tv_col1.setText( (mDataType == MONTH) ? R.string.day: (mDataType == YEAR) ? R.string.month : R.string.hour);
    	lvIvsList.setAdapter(null);
		ArrayList<IVS.Counts> list = getRecordData(mCalendar);
        // The cache key holds only period and channel, while a stats query also depends on the
        // selected items, so stats mode always queries again.
        if(o.isIVSToStats) {
     	  list = null;
        }
    	if (list == null || list.size() == 0) {            
            // qry > 0 means the viewed period starts after the screen was opened, and min < 0
            // means it lies more than five years back. The toast only warns; the query is still
            // sent.
            long qry = mCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
            long min = mCalendar.getTimeInMillis() - minCalendar.getTimeInMillis();
            if (qry > 0 || min < 0)
                PelmetraLib.showToast(this,R.string.pbOutRange);                               
            loadIvsCountTask();
        } else {
        	mCounts = new IVS.Counts[list.size()];
            list.toArray(mCounts);
            showIvsView();
        }
    }
    
    /**
     * The loading dialog stays up until IvsCountTask.onPostExecute hides it.
     */
    private void loadIvsCountTask() {
    	if(loadingDialog!=null) { loadingDialog.show(); }
        PelmetraLib.executeAsyncTask(ivsCountTask = new IvsCountTask(), new Integer[]{0});
    }
    
    /**
     * Shows zeros for the current period after a failed query. These rows are not cached, so
     * revisiting the period queries again.
     */
    private void showEmptyCount() {
        ArrayList<IVS.Counts> list = getEmptyCounts(mCalendar);
        mCounts = new IVS.Counts[list.size()];
        list.toArray(mCounts);
        showIvsView();
    }
    
    /**
     * Runs one statistics query for mCalendar on the current channel and returns the raw reply
     * text.
     */
    private class IvsCountTask extends AsyncTask<Integer, Integer, String> {
        @Override
        protected String doInBackground(Integer... params) {
        	String resultString = null;
            try {        	       	
            	final String DATE_FORMAT;
            	// The requested type names the unit of the rows: a year is asked for by month, a
            	// month by day, and a day by hour.
            	if(mDataType == YEAR)        DATE_FORMAT= "count_month";
            	else if(mDataType == MONTH)  DATE_FORMAT= "count_day";            	
            	else   		                 DATE_FORMAT= "count_hour";
            	final String strFlow = (LoadKey == IN_FLOW) ? "Inflow" : "Outflow";
            	// In stats mode all selected items go comma-joined in one request; otherwise only
            	// the item LoadKey selects is requested.
            	final String strFlows = (o.isIVSToStats) ? String.join(",", o.AIPbListSelectedStats) : strFlow;
            	// yyyy-MM-dd with each dash replaced by %20, so the date parts reach the device
            	// separated by encoded spaces.
            	String strTime = sDayFormat.format(mCalendar.getTime()).replace("-","%20");
            	String strURL = "http://" + o.URI
                        + "/cgi-bin/power/NetworkBk.cgi?action=query&hdd_num=255&"
                        + "type=" + DATE_FORMAT
                        + "&channel=" + mChannel
                        + "&item=" + strFlows                        
                        + "&start_time=" + strTime;
                LOG("IvsTask uri=" + strURL);                       
                resultString = PelmetraLib.GetHttpResponseQuick(strURL, o.LoginAuth, null);
            } catch(Exception e) {
            	return null;
            }
            return resultString;
        }
        
        @Override
        protected void onPostExecute(String strResult) {
            LOG("IvsTask strResult=" + strResult);
        	// Hidden before branching. When the inflow step chains the outflow request,
        	// loadIvsCountTask shows the dialog again.
        	if(loadingDialog!=null) { loadingDialog.hide(); }
            // The status code is a static of the library and reflects the latest request it made.
            if(PelmetraLib.iResponseStatusCode==HttpURLConnection.HTTP_CLIENT_TIMEOUT) {
            	PelmetraLib.showAlertDialogOK(mContext, R.string.error , R.string.timeout);
            	showEmptyCount();
            } else if(strResult == null || PelmetraLib.isErrNoToast(strResult) ){                          
            	showEmptyCount();
            } else {
                // Stats mode stores its single reply as both inputs, so setRecordData parses it
                // twice and the out column stays hidden.
                if (o.isIVSToStats) { inResult = strResult; outResult = strResult; setRecordData(); showIvsView(); } 
            	else
            	if (LoadKey == IN_FLOW)  { inResult = strResult; LoadKey = OUT_FLOW; loadIvsCountTask(); } 
                else
                if (LoadKey == OUT_FLOW) { outResult = strResult; setRecordData(); showIvsView(); }		                 
            }    
       
        }
    }  
    
    /**
     * Cache key per period and channel: yyyy-MM-ch for MONTH, yyyy-MM-dd-ch for DAY and yyyy-ch
     * for YEAR.
     */
    private String getRecordKey(Calendar calendar) {
    	String RecordKey;
        if (mDataType == MONTH)         RecordKey = sMonthFormat.format(calendar.getTime()) + "-" + mChannel;
        else if (mDataType == DAY)      RecordKey = sDayFormat.format(calendar.getTime()) + "-" + mChannel;
        else                            RecordKey = calendar.get(Calendar.YEAR) + "-" + mChannel;	
        return RecordKey;
    }
    
    /**
     * Returns null on a cache miss, which callers treat like an empty list.
     */
    private ArrayList<IVS.Counts> getRecordData(Calendar calendar) {
        String key = null;
        ArrayList<IVS.Counts> counts = null;
        if (dataMonth == null) return counts;
        key = getRecordKey(calendar);     
        counts = dataMonth.get(key);
        return counts;
    }
    
    /**
     * Builds rows from the two replies. For each, it takes the value after the prefix up to the
     * first &, then splits it on semicolons. For example, a day=5;0;12&… reply yields three rows
     * labelled 1 to 3 with counts 5, 0 and 12.
     */
    private void setRecordData() { 
        int sub;
    	String strPrefix;
    	if(mDataType == MONTH) {
    		  // sub is the most rows kept, so surplus values from the device are dropped.
    		  sub = mCalendar.getActualMaximum(Calendar.DATE); // 實際天數
    		  strPrefix = "day=";	
    	} else
    	if( mDataType == DAY) {
    		  sub = DaySub.length;  // 實際小時
              strPrefix = "hour=";	
        } else {
    		  sub = 12;
    		  strPrefix = "month=";	
    	}
        ArrayList<IVS.Counts> list = new ArrayList<IVS.Counts>();
        String key = getRecordKey(mCalendar); 
        String val = PelmetraLib.getCgiVal(inResult, strPrefix);
        String val1 = val.split("&")[0];
        String[] inflow = val1.split(";");
        val = PelmetraLib.getCgiVal(outResult, strPrefix);
        val1 = val.split("&")[0];
        String[] outflow = val1.split(";");        
        // The inflow value list sets the row count. A missing or non-numeric outflow entry, like a
        // bad inflow entry, becomes 0 through the catches below.
        for (int i = 0; i < Math.min(inflow.length, sub); i++) {
        	IVS.Counts counts = new IVS.Counts();
        	try {
              counts.subject = (mDataType != DAY) ? (i+1) + "" : DaySub[i];
            }catch(Exception e) {
              counts.subject = (i+1) + "";
            }
            try {
              counts.in_count = Integer.parseInt(inflow[i]);
            } catch (Exception e) {
              counts.in_count = 0;
            }
            try {
              counts.out_count = Integer.parseInt(outflow[i]);
            } catch (Exception e) {
              counts.out_count = 0;
            }
            list.add(counts);
        }
        // Replaces any earlier entry for the same key and publishes the rows in mCounts for
        // showIvsView.
        dataMonth.put(key, list);
        mCounts = new IVS.Counts[list.size()];
        list.toArray(mCounts);
    } 
    
 	/**
 	 * Formats used for the cache keys, plus sDayFormat for the query start time.
 	 */
 	private final static SimpleDateFormat sMonthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());    
 	private final static SimpleDateFormat sDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());    
            	
    /**
     * Builds three pages (previous, current, next) with mCounts in the middle and cache-or-zero
     * data for the neighbours, then opens on the middle page.
     */
    private void showGraphView() {
        IVS_GraphView lastView = new IVS_GraphView(this, getIvsTitle(-1), getIvsCounts(-1), ScreenWidth, ScreenHeight, o.isIVSToStats);
        IVS_GraphView newView = new IVS_GraphView(this, getIvsTitle(), mCounts, ScreenWidth, ScreenHeight, o.isIVSToStats);
        IVS_GraphView nextView = new IVS_GraphView(this, getIvsTitle(1), getIvsCounts(1), ScreenWidth, ScreenHeight, o.isIVSToStats);
        final List<View> lvGraphView = new ArrayList<View>();
        lvGraphView.add(lastView);
        lvGraphView.add(newView);
        lvGraphView.add(nextView);
        PagerAdapter adapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View arg0, Object arg1) {
                return arg0 == arg1;
            }
            @Override
            public int getCount() {
                return lvGraphView.size();
            }  
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                ((ViewPager) container).removeView(lvGraphView.get(position));  
            }             
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ((ViewPager) container).addView(lvGraphView.get(position));  
                return lvGraphView.get(position);  
            }            
        };
        
       vpIvsGraphView.setAdapter(adapter);                                
       vpIvsGraphView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {  
          @Override
          public void onPageSelected(int position) {
              changePage(position);
          }  
            
          @Override
          public void onPageScrolled(int arg0, float arg1, int arg2) { }
          @Override
          public void onPageScrollStateChanged(int arg0) {}
        });       
        // Starting in the middle lets a swipe go either way. Page 0 and page 2 then trigger a step
        // through changePageHandler, which rebuilds the pager around the new period.
        vpIvsGraphView.setCurrentItem(1); 
    }
    
    /**
     * The message's what is the page index. The 600 ms delay lets the swipe finish before the step
     * replaces the adapter.
     */
    private void changePage(int position)   {
        changePageHandler.sendEmptyMessageDelayed(position, 600);
    }
    

  private Handler changePageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the outer pages act, so landing on the middle page (index 1) does nothing.
            if (msg.what == 0) {
                clickIvsBackward();
            } else if (msg.what == 2) {
                clickIvsForward();
            }
        }
    };     
     
    private void showIvsView() {
        if(bPortrait)
          showListView();
        else
          showGraphView();                
    }   
    
    /**
     * Each call sets a fresh adapter over the current mCounts.
     */
    private void showListView() {
    	IvsListViewAdapter adapter = new IvsListViewAdapter();
    	lvIvsList.setAdapter(adapter);
    	lvIvsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                clickListItem(position);
            }
        });
    }
    
    private class IvsListViewAdapter extends BaseAdapter {
    	  	   
		@Override
		public int getCount() { return mCounts.length; }
		@Override
		public Object getItem(int position) { return mCounts[position]; }
		@Override
		public long getItemId(int position) { return position; }
		
		@Override
		public View getView(int position, View cView, ViewGroup parent) {
			// Recycled row views are reused and only their texts are refreshed.
			if(cView==null)  cView = LayoutInflater.from(mContext).inflate(R.layout.device_ivs_list_item, null);
			IVS.Counts counts = (IVS.Counts)getItem(position);
            ((TextView) cView.findViewById(R.id.ivs_subject)).setText(counts.subject);
            ((TextView) cView.findViewById(R.id.ivs_in)).setText(counts.in_count + "");
            ((TextView) cView.findViewById(R.id.ivs_out)).setText(counts.out_count + "");
            if (o.isIVSToStats) ((TextView) cView.findViewById(R.id.ivs_out)).setVisibility(View.GONE);
			return cView;
		}
    }   
    
    /**
     * Drills down from the tapped row. In MONTH, row p is day p+1. In YEAR, row p is zero-based
     * Calendar month p, matching the label p+1. DAY has no finer level.
     */
    private void clickListItem(int position) {
    	if(mDataType==DAY) return;
		if (mDataType == MONTH) {
		  mCalendar.set(Calendar.DATE, position + 1);
          mDataType = DAY;
		} else {
		  int day = mCalendar.get(Calendar.DATE);
		  // The day is set to 1 before the month changes so that a day 31 cannot roll over into
		  // the following month. It is then restored, clamped to the new month's length, for
		  // example 31 becomes 30.
		  mCalendar.set(Calendar.DATE, 1);
		  mCalendar.set(Calendar.MONTH, position);
		  mCalendar.set(Calendar.DATE, Math.min(day, mCalendar.getActualMaximum(Calendar.DATE)));
          mDataType = MONTH;
		}
		LoadKey = IN_FLOW;
        loadNewRecord();           	
    }
    
    /**
     * Hands the device object to the filter screen through its static field. When the user
     * returns, onResume reloads with the new selection in stats mode.
     */
    private View.OnClickListener clickFilter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	IVSEventFilter.o = o;
			IVS_Hd.this.startActivity(new Intent(mContext, IVSEventFilter.class));
        } 
    };
    
    
	/**
	 * Goes up one level (DAY to MONTH, MONTH to YEAR) and closes the screen when already at YEAR.
	 */
	private void clickIvsBack() {
		if (mDataType == DAY) {
		    mDataType = MONTH;		    
		} else if (mDataType == MONTH) {
		    mDataType = YEAR;		    
        }
        else {
          finish();
          return;
        }
        LoadKey = IN_FLOW;
        loadNewRecord();
	}    
 
    //上一頁 (前頁)  
    private void clickIvsBackward() {
        // Moves one unit of the current granularity. Calendar.add clamps the day of month, so day
        // 31 stepped into a 30-day month becomes day 30.
        if (mDataType == MONTH) mCalendar.add(Calendar.MONTH, -1);
        else if (mDataType == DAY) mCalendar.add(Calendar.DATE, -1);
        else mCalendar.add(Calendar.YEAR, -1);           
        LoadKey = IN_FLOW;
        loadNewRecord();
    } 
    
    //下一頁 (次頁)  
    private void clickIvsForward() {
        // Mirror of clickIvsBackward, one unit later. Future periods still get queried after the
        // out-of-range toast.
        if (mDataType == MONTH) mCalendar.add(Calendar.MONTH, 1);
        else if (mDataType == DAY) mCalendar.add(Calendar.DATE, 1);
        else   mCalendar.add(Calendar.YEAR, 1);
        LoadKey = IN_FLOW;
        loadNewRecord();
    }  
    
    /**
     * Builds channel numbers 1..VideoChNum and names from ChannelTitle indexed by channel number,
     * falling back to CH plus the number. It then opens a single-choice dialog after 100 ms.
     */
    private void clickIvsChannel() {
    	
        ChNums  = new int[o.VideoChNum];
        for(int idx=0,ch=1;idx<o.VideoChNum;idx++,ch++) ChNums[idx]=ch;
        ChNames = new String[o.VideoChNum];
        for(int idx=0, ch=1;idx<o.VideoChNum;idx++,ch++) {
      	  if(o.ChannelTitle[ch]==null || o.ChannelTitle[ch].isEmpty())
      		  ChNames[idx] = "CH" + ch;
      	  else  
      		  ChNames[idx] = o.ChannelTitle[ch];
        }
        ChSelected = new int[1];
        ChSelected[0] = mChannel;
        final Handler handler = new Handler();
        Runnable run = new Runnable() {
            @Override
            public void run() {
                final ChannelSelectDialog selChDialog = new ChannelSelectDialog(mContext, R.style.ChannelSelectDialogAlert,
                		o,ChNums,ChNames,ChSelected,"single");
                
                selChDialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback() {
                    @Override
                    public void cbGetChannelSelect(int[] ChannelSelect) {
                        // Only the first selected channel is used; an empty or null result leaves
                        // the channel as it was.
                        if(ChannelSelect!=null && ChannelSelect.length>0) {
                        	tmpVideoChannel = ChannelSelect[0];
                        	changeChannel();
                        }
                    }
                });
                selChDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                	@Override
                	public void onDismiss(DialogInterface arg0) {
                	}
                });
                selChDialog.show();
            }
        };
        handler.postDelayed(run, 100);
    }    
    /**
     * Same channel: nothing happens. Otherwise it updates the static channel and its button icon
     * and reloads from the inflow step.
     */
    private void changeChannel() {
		if (mChannel != tmpVideoChannel) {
			//change NVR CH
			mChannel = tmpVideoChannel;
			//change ibChannel
			updateChannelBtn();
	        LoadKey = IN_FLOW;
			loadNewRecord();
		}
	}
    /**
     * Looks up a drawable named from the channel, for example live_ch12_w for channel 12.
     * getIdentifier gives 0 when there is none, and then the icon stays unchanged.
     */
    private void updateChannelBtn() {
        String ChBtnName = "live_ch" + mChannel + "_w";
        int id = getResources().getIdentifier(ChBtnName, "drawable", getPackageName());
        if(id<=0) id=0;
        if( ibChannel!=null && id!=0) { ibChannel.setImageResource(id); }    	
    } 
      
    /**
     * Channel picked in a dialog, compared with mChannel by changeChannel.
     */
    private int tmpVideoChannel;    
    /**
     * Fills per-channel name labels in dialogView for channels 1 to 36, schedules a snapshot for
     * each labelled slot, and shows only the rows and slots the channel count needs.
     */
    private void updateSelChView() {
        TextView tvCHTitle;
        int cTxt,cImg;
        for(int i=1; i <= o.VideoChNum; i++) {
            switch(i) {
                case 1:  cTxt = R.id.tvDev01;  cImg = R.id.ivDev01; break;
                case 2:  cTxt = R.id.tvDev02;  cImg = R.id.ivDev02; break;
                case 3:  cTxt = R.id.tvDev03;  cImg = R.id.ivDev03; break;
                case 4:  cTxt = R.id.tvDev04;  cImg = R.id.ivDev04; break;
                case 5:  cTxt = R.id.tvDev05;  cImg = R.id.ivDev05; break;
                case 6:  cTxt = R.id.tvDev06;  cImg = R.id.ivDev06; break;
                case 7:  cTxt = R.id.tvDev07;  cImg = R.id.ivDev07; break;
                case 8:  cTxt = R.id.tvDev08;  cImg = R.id.ivDev08; break;
                case 9:  cTxt = R.id.tvDev09;  cImg = R.id.ivDev09; break;
                case 10: cTxt = R.id.tvDev10;  cImg = R.id.ivDev10; break;
                case 11: cTxt = R.id.tvDev11;  cImg = R.id.ivDev11; break;
                case 12: cTxt = R.id.tvDev12;  cImg = R.id.ivDev12; break;
                case 13: cTxt = R.id.tvDev13;  cImg = R.id.ivDev13; break;
                case 14: cTxt = R.id.tvDev14;  cImg = R.id.ivDev14; break;
                case 15: cTxt = R.id.tvDev15;  cImg = R.id.ivDev15; break;
                case 16: cTxt = R.id.tvDev16;  cImg = R.id.ivDev16; break;
                case 17: cTxt = R.id.tvDev17;  cImg = R.id.ivDev17; break;
                case 18: cTxt = R.id.tvDev18;  cImg = R.id.ivDev18; break;
                case 19: cTxt = R.id.tvDev19;  cImg = R.id.ivDev19; break;
                case 20: cTxt = R.id.tvDev20;  cImg = R.id.ivDev20; break;
                case 21: cTxt = R.id.tvDev21;  cImg = R.id.ivDev21; break;
                case 22: cTxt = R.id.tvDev22;  cImg = R.id.ivDev22; break;
                case 23: cTxt = R.id.tvDev23;  cImg = R.id.ivDev23; break;
                case 24: cTxt = R.id.tvDev24;  cImg = R.id.ivDev24; break;
                case 25: cTxt = R.id.tvDev25;  cImg = R.id.ivDev25; break;
                case 26: cTxt = R.id.tvDev26;  cImg = R.id.ivDev26; break;
                case 27: cTxt = R.id.tvDev27;  cImg = R.id.ivDev27; break;
                case 28: cTxt = R.id.tvDev28;  cImg = R.id.ivDev28; break;
                case 29: cTxt = R.id.tvDev29;  cImg = R.id.ivDev29; break;
                case 30: cTxt = R.id.tvDev30;  cImg = R.id.ivDev30; break;
                case 31: cTxt = R.id.tvDev31;  cImg = R.id.ivDev31; break;
                case 32: cTxt = R.id.tvDev32;  cImg = R.id.ivDev32; break;
                case 33: cTxt = R.id.tvDev33;  cImg = R.id.ivDev33; break;
                case 34: cTxt = R.id.tvDev34;  cImg = R.id.ivDev34; break;
                case 35: cTxt = R.id.tvDev35;  cImg = R.id.ivDev35; break;
                case 36: cTxt = R.id.tvDev36;  cImg = R.id.ivDev36; break;
                // Channels above 36 get id 0 and find no label, so no snapshot is scheduled for
                // them.
                default: cTxt =0; cImg = 0 ; break;
            }
            
        	//CH名稱
            tvCHTitle = (TextView) dialogView.findViewById(cTxt);   
            if(tvCHTitle!=null) {            	
              tvCHTitle.setText(getChTitle(true,i));
              //CH快照
              Message msg2 = new Message();
              msg2.what = i;
              msg2.arg1 = cImg;
              msg2.arg2 = sKey;          
              // Snapshots are staggered by channel, for example channel 3 after 6000 ms, and each
              // message carries the current sKey so later tokens can drop it.
              SnapshotHandler.sendMessageDelayed(msg2, i*2000);
            }
            if(mChannel == i) showPreviewCheck(i,View.VISIBLE);
        } 
        ((LinearLayout)dialogView.findViewById(R.id.llRow2)).setVisibility((o.VideoChNum > 4 ) ? View.VISIBLE : View.GONE);
        ((LinearLayout)dialogView.findViewById(R.id.llRow3)).setVisibility((o.VideoChNum > 8 ) ? View.VISIBLE : View.GONE);
        ((LinearLayout)dialogView.findViewById(R.id.llRow4)).setVisibility((o.VideoChNum > 12) ? View.VISIBLE : View.GONE);
        ((LinearLayout)dialogView.findViewById(R.id.llRow5)).setVisibility((o.VideoChNum > 16) ? View.VISIBLE : View.GONE);
        ((LinearLayout)dialogView.findViewById(R.id.llRow6)).setVisibility((o.VideoChNum > 20) ? View.VISIBLE : View.GONE);
        ((LinearLayout)dialogView.findViewById(R.id.llRow7)).setVisibility((o.VideoChNum > 24) ? View.VISIBLE : View.GONE);
        ((LinearLayout)dialogView.findViewById(R.id.llRow8)).setVisibility((o.VideoChNum > 28) ? View.VISIBLE : View.GONE);
        ((LinearLayout)dialogView.findViewById(R.id.llRow9)).setVisibility((o.VideoChNum > 32) ? View.VISIBLE : View.GONE);

        ((LinearLayout)dialogView.findViewById(R.id.llDev02)).setVisibility((o.VideoChNum >  1) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev04)).setVisibility((o.VideoChNum >  3) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev06)).setVisibility((o.VideoChNum >  5) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev08)).setVisibility((o.VideoChNum >  7) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev10)).setVisibility((o.VideoChNum >  9) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev12)).setVisibility((o.VideoChNum > 11) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev14)).setVisibility((o.VideoChNum > 13) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev16)).setVisibility((o.VideoChNum > 15) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev18)).setVisibility((o.VideoChNum > 17) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev20)).setVisibility((o.VideoChNum > 19) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev22)).setVisibility((o.VideoChNum > 21) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev24)).setVisibility((o.VideoChNum > 23) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev26)).setVisibility((o.VideoChNum > 25) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev28)).setVisibility((o.VideoChNum > 27) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev30)).setVisibility((o.VideoChNum > 29) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev32)).setVisibility((o.VideoChNum > 31) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev34)).setVisibility((o.VideoChNum > 33) ? View.VISIBLE : View.INVISIBLE);
        ((LinearLayout)dialogView.findViewById(R.id.llDev36)).setVisibility((o.VideoChNum > 35) ? View.VISIBLE : View.INVISIBLE);

    }
    
    /**
     * A snapshot is fetched only while selDeviceDialog is showing and the message's token matches
     * sKey.
     */
    private Handler SnapshotHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		if( selDeviceDialog.isShowing() && msg.arg2 == sKey) {
    		    getSnapshot(msg.what, msg.arg1, msg.arg2);
    		}
    		super.handleMessage(msg);
    	}
    };   
    
    /**
     * strSIZE is appended to the JPEG URL; any failure is logged and the slot keeps its current
     * image.
     */
    private void getSnapshot(int chid, int iv, int key) {
        try {
            String strSIZE = PelmetraLib.getSnapshotParam(o, chid);         	
            snaptask = new SnapTask();
            PelmetraLib.executeAsyncTask(snaptask, new String[]{iv+"", strSIZE, key+""});            
        } catch (Exception e) {
            PelmetraLib.ELog(this,"getSnapshot(" + chid + ")", e);
        }
    } 
        
    /**
     * Fields iv and key are set in the background and read in onPostExecute, tying each image to
     * its ImageView id and token.
     */
    private class SnapTask extends AsyncTask<String, Integer, byte[]> {
        int iv=0,key=0;
    	@Override
    	protected byte[] doInBackground(String... params){
            byte[] img=null;
            try {
              iv = Integer.parseInt(params[0],10);
              String snapURL = "http://" + o.URI 
                         + "/cgi-bin/guest/Video.cgi?media=JPEG"+params[1];
              key = Integer.parseInt(params[2],10);
              img = PelmetraLib.GetHttpBitmap(snapURL, o.LoginAuth);
            } catch (Exception e) {
            	return null;
            }  
            return img;
    	}
    	
    	@Override  
    	protected void onPostExecute(byte[] img) { 
            Bitmap bMap = null;
            try {
              // A task started under an older token is ignored.
              if (key!=sKey) return;
          	  // A reply containing ERROR: or no bytes leaves bMap null, so showPreview draws the
          	  // placeholder.
          	  if (img!=null && PelmetraLib.ByteToString(img).indexOf("ERROR:")==-1) 
      		     bMap = BitmapFactory.decodeByteArray(img, 0, img.length);
      	      showPreview(iv, bMap);               
            }catch(Exception e) {
              Log.e("IVS", "e=" + e.toString());
              e.printStackTrace();
            }
        }  
    }    
    
    /**
     * Applies the bitmap, or the pictures_no drawable when there is none, but only while the
     * dialog is showing.
     */
    private void showPreview(int iv, Bitmap bMap) {    	
        try {
            ImageView ivDev = (ImageView) dialogView.findViewById(iv);
            if(ivDev!=null && selDeviceDialog.isShowing()) {
                if(bMap==null)
                  ivDev.setImageResource(R.drawable.pictures_no);
                else
                  ivDev.setImageBitmap(bMap);
                ivDev.setScaleType(ImageView.ScaleType.FIT_XY);                      	
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }         
    
    /**
     * Marks the tapped slot and clears the previous mark, keeping one selected channel in
     * tmpVideoChannel.
     */
    public void clickImage(View v){
      int ch = getChByDevImage(v);
      showPreviewCheck(ch,View.VISIBLE);
      if(tmpVideoChannel!=ch) {
        showPreviewCheck(tmpVideoChannel,View.GONE);
        tmpVideoChannel = ch;
      }
      return;	
    }  
    
    /**
     * Any id not listed, ivDev01 included, maps to channel 1.
     */
    private int getChByDevImage(View v) {
        int ch;
    	switch(v.getId()) {
        case R.id.ivDev02: ch = 2; break;
        case R.id.ivDev03: ch = 3; break;
        case R.id.ivDev04: ch = 4; break;
        case R.id.ivDev05: ch = 5; break;
        case R.id.ivDev06: ch = 6; break;
        case R.id.ivDev07: ch = 7; break;
        case R.id.ivDev08: ch = 8; break;
        case R.id.ivDev09: ch = 9; break;
        case R.id.ivDev10: ch = 10; break;
        case R.id.ivDev11: ch = 11; break;
        case R.id.ivDev12: ch = 12; break;
        case R.id.ivDev13: ch = 13; break;
        case R.id.ivDev14: ch = 14; break;
        case R.id.ivDev15: ch = 15; break;
        case R.id.ivDev16: ch = 16; break;
        case R.id.ivDev17: ch = 17; break;
        case R.id.ivDev18: ch = 18; break;
        case R.id.ivDev19: ch = 19; break;
        case R.id.ivDev20: ch = 20; break;
        case R.id.ivDev21: ch = 21; break;
        case R.id.ivDev22: ch = 22; break;
        case R.id.ivDev23: ch = 23; break;
        case R.id.ivDev24: ch = 24; break;
        case R.id.ivDev25: ch = 25; break;
        case R.id.ivDev26: ch = 26; break;
        case R.id.ivDev27: ch = 27; break;
        case R.id.ivDev28: ch = 28; break;
        case R.id.ivDev29: ch = 29; break;
        case R.id.ivDev30: ch = 30; break;
        case R.id.ivDev31: ch = 31; break;
        case R.id.ivDev32: ch = 32; break;
        case R.id.ivDev33: ch = 33; break;
        case R.id.ivDev34: ch = 34; break;
        case R.id.ivDev35: ch = 35; break;
        case R.id.ivDev36: ch = 36; break;
        default: ch = 1; break;
    	} 
    	return ch;
    }    
    
    /**
     * Toggles both the check and mask overlays of a slot. Unknown channels resolve to id 0 and
     * pass through the null checks.
     */
    private void showPreviewCheck(int ch, int visible) {
        int cCHK, cMSK;
        switch (ch) {
            case 1: cCHK = R.id.ivDev01Check; cMSK = R.id.ivDev01Mask; break;
            case 2: cCHK = R.id.ivDev02Check; cMSK = R.id.ivDev02Mask; break;
            case 3: cCHK = R.id.ivDev03Check; cMSK = R.id.ivDev03Mask; break;
            case 4: cCHK = R.id.ivDev04Check; cMSK = R.id.ivDev04Mask; break;
            case 5: cCHK = R.id.ivDev05Check; cMSK = R.id.ivDev05Mask; break;
            case 6: cCHK = R.id.ivDev06Check; cMSK = R.id.ivDev06Mask; break;
            case 7: cCHK = R.id.ivDev07Check; cMSK = R.id.ivDev07Mask; break;
            case 8: cCHK = R.id.ivDev08Check; cMSK = R.id.ivDev08Mask; break;
            case 9: cCHK = R.id.ivDev09Check; cMSK = R.id.ivDev09Mask; break;
            case 10: cCHK = R.id.ivDev10Check; cMSK = R.id.ivDev10Mask; break;
            case 11: cCHK = R.id.ivDev11Check; cMSK = R.id.ivDev11Mask; break;
            case 12: cCHK = R.id.ivDev12Check; cMSK = R.id.ivDev12Mask; break;
            case 13: cCHK = R.id.ivDev13Check; cMSK = R.id.ivDev13Mask; break;
            case 14: cCHK = R.id.ivDev14Check; cMSK = R.id.ivDev14Mask; break;
            case 15: cCHK = R.id.ivDev15Check; cMSK = R.id.ivDev15Mask; break;
            case 16: cCHK = R.id.ivDev16Check; cMSK = R.id.ivDev16Mask; break;
            case 17: cCHK = R.id.ivDev17Check; cMSK = R.id.ivDev17Mask; break;
            case 18: cCHK = R.id.ivDev18Check; cMSK = R.id.ivDev18Mask; break;
            case 19: cCHK = R.id.ivDev19Check; cMSK = R.id.ivDev19Mask; break;
            case 20: cCHK = R.id.ivDev20Check; cMSK = R.id.ivDev20Mask; break;
            case 21: cCHK = R.id.ivDev21Check; cMSK = R.id.ivDev21Mask; break;
            case 22: cCHK = R.id.ivDev22Check; cMSK = R.id.ivDev22Mask; break;
            case 23: cCHK = R.id.ivDev23Check; cMSK = R.id.ivDev23Mask; break;
            case 24: cCHK = R.id.ivDev24Check; cMSK = R.id.ivDev24Mask; break;
            case 25: cCHK = R.id.ivDev25Check; cMSK = R.id.ivDev25Mask; break;
            case 26: cCHK = R.id.ivDev26Check; cMSK = R.id.ivDev26Mask; break;
            case 27: cCHK = R.id.ivDev27Check; cMSK = R.id.ivDev27Mask; break;
            case 28: cCHK = R.id.ivDev28Check; cMSK = R.id.ivDev28Mask; break;
            case 29: cCHK = R.id.ivDev29Check; cMSK = R.id.ivDev29Mask; break;
            case 30: cCHK = R.id.ivDev30Check; cMSK = R.id.ivDev30Mask; break;
            case 31: cCHK = R.id.ivDev31Check; cMSK = R.id.ivDev31Mask; break;
            case 32: cCHK = R.id.ivDev32Check; cMSK = R.id.ivDev32Mask; break;
            case 33: cCHK = R.id.ivDev33Check; cMSK = R.id.ivDev33Mask; break;
            case 34: cCHK = R.id.ivDev34Check; cMSK = R.id.ivDev34Mask; break;
            case 35: cCHK = R.id.ivDev35Check; cMSK = R.id.ivDev35Mask; break;
            case 36: cCHK = R.id.ivDev36Check; cMSK = R.id.ivDev36Mask; break;
            default: cCHK = 0; cMSK = 0; break;
        }
    	
    	ImageView iv;
    	iv = (ImageView) dialogView.findViewById(cCHK);
    	if(iv!=null) iv.setVisibility(visible);
    	iv = (ImageView) dialogView.findViewById(cMSK);
    	if(iv!=null) iv.setVisibility(visible);  
    	return;
    }  
    
	/**
	 * Single-channel devices get an empty title. Otherwise the stored title is used when asked for
	 * and present; a lookup error falls back to CH plus the number.
	 */
	private String getChTitle(boolean IsDispTitle, int ch){
    	if(o.VideoChNum>1) {
		    try {
		    	if(IsDispTitle && o.ChannelTitle[ch]!=null && !o.ChannelTitle[ch].equals("") )
		          return o.ChannelTitle[ch];
		        else
		    	  return "CH"+ch;	  		    	
		    } catch(Exception e) {}
		    return "CH"+ch;
    	} else {
    		return "";
    	}
	} 
     
	
    /**
     * Back steps up a level like the back button and closes the screen only from YEAR.
     */
    @Override
    public void onBackPressed() {
        LOG("onBackPressed...");
		clickIvsBack();
    }           
    
    @Override
    protected void onStart() {
    	super.onStart();        	
        LOG("onStart...");        
    }
        
    @Override
    public void onDestroy() {    	
    	super.onDestroy();     
    	// dismiss can throw IllegalArgumentException once the window is detached; that is
    	// swallowed so destruction completes.
    	if(loadingDialog!=null) {
           try {
      		  loadingDialog.dismiss();
      	   } catch(java.lang.IllegalArgumentException e) {}
      	}   	
		loadingDialog = null;  
    }
    
    @Override
    public void finish() {
    	super.finish();
        PelmetraLib.TranslateAnimation(IVS_Hd.this,false);          
        LOG("finish...");	
    } 
    /**
     * outResult is the second reply paired with inResult. Unlike inResult it is per instance.
     */
    private LinearLayout llListTitle,llBottomBar,root_layout;
    private ListView lvIvsList;
    private ImageButton ibChannel;        
    private ViewPager vpIvsGraphView; 
    private TextView tvIvsTitle;    
    private ImageButton ibUp, ibDown;    
    private String outResult;  
    
    /**
     * Flips between list and graph. The icon shows the mode a further tap would switch to, and the
     * data reloads in the new form.
     */
    private void clickIvsSwitch(View v) {
        bPortrait = !bPortrait;
        if(bPortrait ) 
        	((ImageView)v).setImageResource(R.drawable.live_ivs_chart);
        else
            ((ImageView)v).setImageResource(R.drawable.live_ivs_list);
        getScreenOrientation(true);        
    }
        
    /**
     * Size and layout are recomputed and the data is reloaded on every configuration change.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getScreenOrientation(true);
	}    

    /**
     * Sizes the graph to the screen minus a scaled 50 px bar, capped at a scaled 852 by 640. With
     * scale 2 and a 1080 by 2000 screen, that gives width min(1080, 1704) = 1080 and height
     * min(1900, 1280) = 1280. It also shows the list or the pager.
     */
    private void getScreenOrientation(boolean IsLoadList) {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int iWidth = dm.widthPixels;
        
        final int  GF_TOP_MENU_BAR_WH=50; 
        int iHeight= dm.heightPixels-sc(GF_TOP_MENU_BAR_WH);
        ScreenWidth = Math.min(iWidth, sc(852)); 
        ScreenHeight = Math.min(iHeight, sc(640));        
                
        llListTitle.setVisibility(bPortrait?View.VISIBLE:View.GONE);             
        llBottomBar.setVisibility(bPortrait?View.VISIBLE:View.GONE);  
        lvIvsList.setVisibility(bPortrait?View.VISIBLE:View.GONE);
        vpIvsGraphView.setVisibility(!bPortrait?View.VISIBLE:View.GONE);
        if(o.isIVSToStats) ibFilter.setVisibility(bPortrait ? View.VISIBLE:View.GONE);
        if(IsLoadList) loadNewRecord();        
    }    
    
	/**
	 * Scales a size by the library scale, rounded to the nearest pixel: 50 at scale 1.5 gives
	 * 75.5, stored as 75. On error the unscaled size is returned.
	 */
	private int sc(int newSize) { 
		try {
		  return (int) (newSize * PelmetraLib.scale + 0.5f); 		
		}catch(Exception e) {}
		return newSize; 
	}
	

    @Override
    public boolean onTouchEvent(MotionEvent event) {
	  // The flag is cleared before finish so further touch events do not call finish again.
	  if(TouchOutsizeToClose && PelmetraLib.CheckTouchWinOutside(this, event)) {
		  TouchOutsizeToClose = false;
		  finish();
	  } 
	  return super.onTouchEvent(event);
	}  
    
    @Override
    public void onResume() {
    	super.onResume();    	
        LOG("onResume...");            
        // In stats mode every resume reloads, so choices made in the filter screen take effect;
        // this is also the first load in that mode.
        if(o.isIVSToStats) loadNewRecord();
    }    
            
}
