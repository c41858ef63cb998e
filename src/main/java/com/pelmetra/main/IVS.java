/*
 * Shows one channel's inflow and outflow counts from a device for a year, month or day, as a list
 * in portrait or as a swipeable three-page graph in landscape. Each navigation action changes
 * mCalendar or mDataType, then calls loadNewRecord, which either reuses rows cached in dataMonth
 * or starts IvsCountTask. That task queries the device twice, inflow then outflow, and
 * setRecordData then parses both replies into Counts rows, caches them and fills mCounts for the
 * list adapter or graph pages. When isIVSToStats is set, a single query for the selected stats
 * items replaces the two flow queries and the cache is bypassed.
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
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelmetra.playback.ChannelSelectDialog;
import com.pelmetra.widget.DisplayUtil;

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

public class IVS extends Activity implements TypeDefine
{
	private static final String TAG = "IVS";
	private LiveOO o;
	private Context mContext;
	private ListView lvIvsList;
	private IvsCountTask ivsCountTask;
	/**
	 * View granularity values held in mDataType: YEAR lists months, MONTH lists days and DAY lists
	 * hours.
	 */
	public final static int YEAR = 1;
	public final static int MONTH = 2;
	public final static int DAY = 3;
	/**
	 * Rows currently on screen; IvsListViewAdapter reads this array each time it is asked for a
	 * count or an item, so reassigning it before setting a new adapter is what changes the list.
	 */
	public Counts []mCounts;
	/**
	 * Static, so the chosen 1-based channel is shared by every instance and carries over to the
	 * next time this activity is opened in the same process.
	 */
	public static int mChannel = 1;	// 1~N channel
	private ProgressDialog loadingDialog = null;
	private ViewPager vpIvsGraphView;
	/**
	 * LoadKey is set to one of these and picks which count IvsCountTask asks for next. OUT_FLOW is
	 * 2, the same value as MONTH, so mDataType starts as MONTH and the screen opens in the month
	 * view.
	 */
	private final int IN_FLOW=1;
	private final int OUT_FLOW=2;
	private int LoadKey=OUT_FLOW;
	public int mDataType = OUT_FLOW;
	/**
	 * Sizes handed to each IVS_GraphView; the 1920x1080 defaults stay in use until
	 * getScreenOrientation measures the screen in landscape.
	 */
	public int ScreenWidth=1920;
	public int ScreenHeight=1080;
	private ImageView ivEventFilter;

	/**
	 * Row labels for the DAY view, one per hour, so DAY always has 24 rows.
	 */
	private final String[] DaySub = {"00-01","01-02","02-03","03-04","04-05","05-06",
									 "06-07","07-08","08-09","09-10","10-11","11-12",
									 "12-13","13-14","14-15","15-16","16-17","17-18",
									 "18-19","19-20","20-21","21-22","22-23","23-24"};

	/**
	 * One table row: subject is the hour range, day number or month number, and the two counts
	 * come from the inflow and outflow replies.
	 */
	public static class Counts {
		public String subject;
		public int in_count;
		public int out_count;
	};

	/**
	 * Save the calendar object
	 */
	private Calendar mCalendar;
	/**
	 * Captured at creation and used as the upper bound of the range check in loadNewRecord.
	 */
	private Calendar currentCalendar;
	/**
	 * Set to five years before creation in onCreate; it is the lower bound of the same range
	 * check.
	 */
	private Calendar minCalendar;
	/** A date formatter for the MONTH view in "yyyy-MM" format */
	private static final SimpleDateFormat sMonthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
	/**
	 * Formats keys for the DAY view and also the start_time sent with each count query.
	 */
	private static final SimpleDateFormat sDayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	/**
	 * DAY titles show the date only; MONTH titles show the month and year but no day of month.
	 */
	private static final int MONTH_DATE_YEAR_FLAG = DateUtils.FORMAT_SHOW_DATE;
	private static final int MONTH_YEAR_FLAG = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY;
	/**
	 * Cache of parsed rows keyed by getRecordKey, so revisiting a period on the same channel skips
	 * the network unless isIVSToStats forces a reload.
	 */
	private HashMap<String, ArrayList<Counts>> dataMonth;

	private ImageButton ibChannel;
	private ImageButton ibUp;
	private ImageButton ibDown;
	private TextView tvIvsTitle;

	private LinearLayout root_layout;
	private LinearLayout llHeader;
	private LinearLayout llListTitle;
	private LinearLayout llBottomBar;
	private TextView tvColSubject;
	private TextView tvColInflow;
	private TextView tvColOutflow;

	private String []ChNames;
	private int []ChNums;
	private int []ChSelected;
	/**
	 * Channel picked in the selector; changeChannel copies it into mChannel only when it differs.
	 */
	private int tmpVideoChannel;

	private SnapTask snaptask;
	private View dialogView;
	private AlertDialog selDeviceDialog;
	private int sKey=0;
	private Handler SnapshotHandler = new Handler() {
		public void handleMessage(Message mesg) {
			int viewId, chNum; 
			chNum = mesg.what;
			viewId = mesg.arg1;
			int key = mesg.arg2;
			if (selDeviceDialog.isShowing() && key==sKey) {
				getSnapshot(chNum, viewId, key);
			}
			super.handleMessage(mesg);
		}
	};

	/**
	 * Raw reply of the inflow query, kept until the outflow reply arrives and setRecordData parses
	 * both.
	 */
	public static String inResult;
	private String outResult;
	/**
	 * Chooses between list and graph in showIvsView; only getScreenOrientation sets it.
	 */
	private boolean bPortrait=true;

	private void LOG(String text)
	{
		PelmetraLib.LOG(LL.D, TAG, text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		PelmetraLib.TranslateAnimation(this, true);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title theme is applied only when PelmetraLib.SDK_API_35 is set.
		if (PelmetraLib.SDK_API_35)
			setTheme(R.style.MobileActEmpty);
		mContext = this;
		// Every later step reads the shared LiveOO, so the activity closes at once when there is
		// none.
		o = PelmetraLib.getLiveOO();
		if (o == null)
		{
			finish();
			return;
		}

		initListLayout();
		loadingDialog = PelmetraLib.NewProgressDialog(this);
		loadingDialog.setMessage(getString(R.string.loading));
		loadingDialog.setIndeterminate(true);
		loadingDialog.setCancelable(false);

		dataMonth = new HashMap<>();
		mCalendar = Calendar.getInstance();
		currentCalendar = Calendar.getInstance();
		minCalendar = Calendar.getInstance();
		minCalendar.add(Calendar.YEAR, -5);

		// Each load starts with the inflow query; IvsCountTask moves it to OUT_FLOW for the second
		// pass.
		LoadKey=IN_FLOW;

		// Refreshes here only when isIVSToStats is off; in stats mode onResume performs the first
		// load, which avoids fetching twice on start.
		getScreenOrientation(!o.isIVSToStats);

		updateChannelBtn();

		// Capability is fetched at most once per LiveOO: the flag is set when the task finishes,
		// whether or not the request worked.
		if (o.IsHybrid && !o.IsHybridGotCapability)
		{
			PelmetraLib.executeAsyncTask(new CapabilityTask(), new Integer[]{0});
		}
	}

	/**
	 * Inflates the layout, wires the header, navigation and channel buttons, and adapts the
	 * columns for stats mode.
	 */
	private void initListLayout()
	{
		setContentView(R.layout.device_ivs);

		//title
		Button btnExit = (Button) findViewById(R.id.btnExit);
		btnExit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		llHeader = (LinearLayout) findViewById(R.id.llHeader);

		ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
		ivBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickIvsBack();
			}
		});

		llListTitle = (LinearLayout) findViewById(R.id.llListTitle);
		llBottomBar = (LinearLayout) findViewById(R.id.llBottomBar);
		vpIvsGraphView = (ViewPager) findViewById(R.id.vpIvsGraphView);
		tvIvsTitle = (TextView) findViewById(R.id.tvIvsTitle);
		tvColSubject = (TextView) findViewById(R.id.tvColSubject);
		lvIvsList = (ListView) findViewById(R.id.lvIvsList);

		//bottom
		ibUp = (ImageButton) findViewById(R.id.ibUp);
		ibUp.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickIvsBackward();
			}
		});

		ibDown = (ImageButton) findViewById(R.id.ibDown);
		ibDown.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				clickIvsForward();
			}
		});

		ibChannel = (ImageButton) findViewById(R.id.ibChannel);

		// With one channel the button gets no listener, so the channel picker cannot open.
		if (o.VideoChNum > 1)
		{
			ibChannel.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					clickIvsChannel();
				}
			});
		}

		root_layout = findViewById(R.id.root_layout);
		tvColInflow = (TextView) findViewById(R.id.tvColInflow);
		tvColOutflow = (TextView) findViewById(R.id.tvColOutflow);
		ivEventFilter = (ImageView) findViewById(R.id.ivEventFilter);

		// Stats mode shows a single count column, hides the exit button and shows the filter icon.
		if (o.isIVSToStats)
		{
			tvColInflow.setText(R.string.ivs_count);
			tvColOutflow.setVisibility(View.GONE);
			btnExit.setVisibility(View.GONE);
			ivEventFilter.setVisibility(View.VISIBLE);

			ivEventFilter.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The filter screen receives the device object through a static field set just
					// before starting it, not through the Intent.
					IVSEventFilter.o = o;
					startActivity(new Intent(mContext, IVSEventFilter.class));
				}
			});
		}

		// Pads the root layout by the system bar insets so content is not drawn under the bars.
		if (PelmetraLib.SDK_API_35)
		{
			ViewCompat.setOnApplyWindowInsetsListener(root_layout, new OnApplyWindowInsetsListener() {
				@Override
				public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
					// Insets.toPlatformInsets needs API 29, hence the inner version check.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars()).toPlatformInsets();
						v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
					}
					return insets;
				}
			});
		}
	}

	/**
	 * Shared buffer for DateUtils.formatDateRange; the Formatter appends to it, so each title
	 * builder clears it first.
	 */
	private StringBuilder stringBuilder = new StringBuilder(50);
	private Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
	/**
	 * Title for the period in mCalendar: a plain year number for YEAR, otherwise DateUtils text
	 * for that instant.
	 */
	private String getIvsTitle()
	{
		String mtext;
		if (mDataType==YEAR)
			mtext = "" + mCalendar.get(Calendar.YEAR);
		else
		{
			long millis = mCalendar.getTimeInMillis();
			int flags = (mDataType==MONTH)?MONTH_YEAR_FLAG:MONTH_DATE_YEAR_FLAG;
			// Without this reset the new title would be appended to the previous one.
			stringBuilder.setLength(0);
			mtext = DateUtils.formatDateRange(mContext, formatter, millis, millis, flags).toString();
		}
		return mtext;
	}

	/**
	 * Title for the period add units away from mCalendar; it works on a copy so mCalendar itself
	 * does not move. For example, in MONTH view add = -1 formats the previous month.
	 */
	private String getIvsTitle(int add)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mCalendar.getTimeInMillis());
		String mtext;
		if (mDataType==YEAR)
		{
			c.add(Calendar.YEAR, add);
			mtext = "" + c.get(Calendar.YEAR);
		}
		else
		{
			int field = (mDataType==MONTH)? Calendar.MONTH : Calendar.DATE;
			c.add(field, add);
			long millis = c.getTimeInMillis();
			int flags = (mDataType==MONTH)?MONTH_YEAR_FLAG:MONTH_DATE_YEAR_FLAG;
			stringBuilder.setLength(0);
			mtext = DateUtils.formatDateRange(mContext, formatter, millis, millis, flags).toString();
		}
		return mtext;
	}

	/**
	 * Rows for a neighbouring period, used by the graph's side pages. It reads only the cache and
	 * falls back to zero rows, so it never starts a request.
	 */
	private Counts[] getIvsCounts(int add)
	{
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mCalendar.getTimeInMillis());
		int field = Calendar.DATE;
		if (mDataType==MONTH)
			field = Calendar.MONTH;
		else if (mDataType==YEAR)
			field = Calendar.YEAR;
		c.add(field, add);
		ArrayList<Counts> mlist = getRecordData(c);
		if (mlist == null)
			mlist = getEmptyCounts(c);
		Counts []mCounts = new Counts[mlist.size()];
		mlist.toArray(mCounts);
		return mCounts;
	}

	/**
	 * Builds zero-count rows for the given period so the view can show a full table when no data
	 * is available.
	 */
	private ArrayList<Counts> getEmptyCounts(Calendar date)
	{
		ArrayList<Counts> mlist = new ArrayList<Counts>();
		// 12 month rows for YEAR; MONTH uses the real length of that month, for example 29 for a
		// leap-year February; DAY uses 24.
		int size = 12;
		if (mDataType==MONTH)
			size = date.getActualMaximum(Calendar.DAY_OF_MONTH);
		else if (mDataType==DAY)
			size = DaySub.length;

		for (int i=0; i<size; i++)
		{
			Counts cells = new Counts();
			try
			{
				cells.subject = (mDataType==DAY) ? DaySub[i] : (i+1) + "";
			} catch (Exception e)
			{
				cells.subject = (i+1) + "";
			}
			cells.in_count = 0;
			cells.out_count = 0;
			mlist.add(cells);
		}
		return mlist;
	}

	/**
	 * Central refresh after any navigation: sets the title and first-column header, then shows
	 * cached rows or starts a fetch.
	 */
	private void loadNewRecord()
	{
		tvIvsTitle.setText(getIvsTitle());
		tvColSubject.setText((mDataType==MONTH)? R.string.day : ((mDataType==YEAR)? R.string.month : R.string.hour));

		// Clearing the adapter first leaves the list empty while a fetch is running, not showing
		// the previous period.
		lvIvsList.setAdapter(null);
		ArrayList<Counts> mlist = getRecordData(mCalendar);
		
		// Stats mode ignores the cache, so every load there refetches.
		if (o.isIVSToStats)
			mlist = null;

		if (mlist == null || mlist.size()==0)
		{
			// A period after creation time or more than five years before it only triggers a
			// toast; the query below is still sent.
			long time = mCalendar.getTimeInMillis() - currentCalendar.getTimeInMillis();
			long time2 = mCalendar.getTimeInMillis() - minCalendar.getTimeInMillis();
			if (time > 0 || time2 < 0)
				PelmetraLib.showToast(IVS.this, R.string.pbOutRange);

			// Runs when nothing is cached; showing the rows happens later, in
			// IvsCountTask.onPostExecute.
			loadIvsCountTask();
		}
		else
		{
			mCounts = new Counts[mlist.size()];
			mlist.toArray(mCounts);
			showIvsView();
		}
	}

	private void loadIvsCountTask()
	{
		if (loadingDialog != null)
		{
			loadingDialog.show();
		}
		ivsCountTask = new IvsCountTask();
		PelmetraLib.executeAsyncTask(ivsCountTask, new Integer[]{0});
	}

	/**
	 * Used when a fetch fails or times out. The zero rows are not stored in dataMonth, so the next
	 * visit to that period queries again.
	 */
	private void showEmptyCount()
	{
		ArrayList<Counts> mlist = getEmptyCounts(mCalendar);
		mCounts = new Counts[mlist.size()];
		mlist.toArray(mCounts);
		showIvsView();
	}

	/**
	 * Key is the period plus "-" and the channel, in yyyy-MM, yyyy-MM-dd or yyyy form for MONTH,
	 * DAY and YEAR. The separate formats keep the three levels from sharing a key.
	 */
	private String getRecordKey(Calendar date)
	{
		return (mDataType==MONTH)? sMonthFormat.format(date.getTime()) + "-" + mChannel
								 : (mDataType==DAY)? sDayFormat.format(date.getTime()) + "-" + mChannel
								 : date.get(Calendar.YEAR) +"-" + mChannel;
	}

	private ArrayList<Counts> getRecordData(Calendar date)
	{
		if (dataMonth == null) return null;
		return dataMonth.get(getRecordKey(date));
	}

	/**
	 * Turns inResult and outResult into rows for mCalendar's period, stores them in dataMonth and
	 * sets mCounts. The request parameter name follows the row unit: month= for YEAR, day= for
	 * MONTH and hour= for DAY.
	 */
	private void setRecordData()
	{
		String strKey="month=";
		int size=12;
		if (mDataType==MONTH)
		{
			size = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			strKey = "day=";
		}
		else if (mDataType==DAY)
		{
			size = DaySub.length;
			strKey = "hour=";
		}

		String strDate = getRecordKey(mCalendar);
		String strIN = PelmetraLib.getCgiVal(inResult, strKey);
		// Keeps the text before the first '&' and splits it on ';'. For example, a value
		// "3;0;7&..." gives three count strings.
		String []strINlist = strIN.split("&")[0].split(";");
		String strOUT = PelmetraLib.getCgiVal(outResult, strKey);
		String []strOUTlist = strOUT.split("&")[0].split(";");

		ArrayList<Counts> mlist = new ArrayList<Counts>();
		// Row count is the smaller of the inflow list length and the period size, so in MONTH view
		// a three-item reply gives 3 rows even in a 30-day month.
		for (int i=0; i< Math.min(strINlist.length, size); i++)
		{
			Counts cells = new Counts();
			try
			{
				cells.subject = (mDataType==DAY) ? DaySub[i] : (i+1) + "";
			} catch (Exception e)
			{
				cells.subject = (i+1) + "";
			}
			try
			{
				cells.in_count = Integer.parseInt(strINlist[i]);
			} catch (Exception e)
			{
				cells.in_count = 0;
			}
			// A shorter outflow list or a non-numeric entry throws here and is recorded as 0; the
			// inflow parse above handles bad numbers the same way.
			try
			{
				cells.out_count = Integer.parseInt(strOUTlist[i]);
			} catch (Exception e)
			{
				cells.out_count = 0;
			}
			mlist.add(cells);
		}
		// Cached under mCalendar's key as it stands when the reply is parsed.
		dataMonth.put(strDate, mlist);
		mCounts = new Counts[mlist.size()];
		mlist.toArray(mCounts);
	}
	
	/**
	 * Builds three pages, previous, current and next period, and opens on the middle one; the side
	 * pages show cached rows or zeros.
	 */
	private void showGraphView()
	{
		IVS_GraphView item1 = new IVS_GraphView(this, getIvsTitle(-1), getIvsCounts(-1), ScreenWidth, ScreenHeight, o.isIVSToStats);
		IVS_GraphView item2 = new IVS_GraphView(this, getIvsTitle(), mCounts, ScreenWidth, ScreenHeight, o.isIVSToStats);
		IVS_GraphView item3 = new IVS_GraphView(this, getIvsTitle(1), getIvsCounts(1), ScreenWidth, ScreenHeight, o.isIVSToStats);

		final List<IVS_GraphView> mViews = new ArrayList<IVS_GraphView>();
		mViews.add(item1);
		mViews.add(item2);
		mViews.add(item3);

		// Fixed three-view adapter; each page object is its own view, which is why
		// isViewFromObject compares by identity.
		PagerAdapter vpAdapter = new PagerAdapter()
		{
			@Override
			public int getCount()
			{
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1)
			{
				return (arg0 == arg1);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				((ViewPager) container).removeView(mViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				((ViewPager) container).addView(mViews.get(position));
				return mViews.get(position);
			}
		};

		vpIvsGraphView.setAdapter(vpAdapter);
		// Selecting a side page moves the period by one. After the reload the pager is rebuilt
		// centred again, so swiping can continue in either direction.
		vpIvsGraphView.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				changePage(position);
			}
		});
		// Setting the middle page reports position 1, which changePageHandler ignores, so
		// recentring does not start another move.
		vpIvsGraphView.setCurrentItem(1);
	}

	/**
	 * Message what is the selected page: 0 steps back one period, 2 steps forward, and 1 (the
	 * centre) does nothing.
	 */
	private Handler changePageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 0)
				clickIvsBackward();
			else if (msg.what == 2)
				clickIvsForward();
		}
	};

	/**
	 * Delays the period change by 600 ms so the reload and pager rebuild happen after the
	 * page-selection callback has returned.
	 */
	private void changePage(int index)
	{
		changePageHandler.sendEmptyMessageDelayed(index, 600);
	}

	private void showIvsView()
	{
		if (bPortrait)
			showListView();
		else
			showGraphView();
	}

	/**
	 * A new adapter is set each time; it reads mCounts, which the caller has just filled.
	 */
	private void showListView()
	{
		lvIvsList.setAdapter(new IvsListViewAdapter());
		lvIvsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				clickListItem(position);
			}
		});
	}

	/**
	 * Drills down one level from the tapped row; DAY has no finer level, so taps there are
	 * ignored.
	 */
	private void clickListItem(int position)
	{
		if (mDataType == DAY)
			return;
		else if (mDataType == MONTH)
		{
			// In MONTH view row n holds day n+1, for example row 0 is the 1st.
			mCalendar.set(Calendar.DATE, position + 1);
			mDataType = DAY;
		}
		else
		{
			// The day is set to 1 before the month so a lenient Calendar does not roll over: on
			// the 31st, picking a 30-day month would otherwise land on the first of the month
			// after it.
			mCalendar.set(Calendar.DATE, 1);
			mCalendar.set(Calendar.MONTH, position);
			mDataType = MONTH;
		}
		LoadKey=IN_FLOW;
		loadNewRecord();
	}

	/**
	 * Zooms out DAY to MONTH to YEAR; at YEAR there is no coarser view and the activity closes.
	 */
	private void clickIvsBack()
	{
		if (mDataType == MONTH)
			mDataType = YEAR;
		else if (mDataType == DAY)
			mDataType = MONTH;
		else
		{
			finish();
			return;
		}
		LoadKey=IN_FLOW;
		loadNewRecord();
	}

	/**
	 * Moves one unit of the current granularity; Calendar.add carries across boundaries, so one
	 * month back from January is December of the previous year.
	 */
	private void clickIvsBackward()
	{
		if (mDataType == YEAR)
			mCalendar.add(Calendar.YEAR, -1);
		else
			mCalendar.add((mDataType == MONTH)? Calendar.MONTH : Calendar.DATE, -1);

		// Reset so the new load begins with the inflow query.
		LoadKey=IN_FLOW;
		loadNewRecord();
	}

	private void clickIvsForward()
	{
		if (mDataType == YEAR)
			mCalendar.add(Calendar.YEAR, 1);
		else
			mCalendar.add((mDataType == MONTH)? Calendar.MONTH : Calendar.DATE, 1);

		LoadKey=IN_FLOW;
		loadNewRecord();
	}

	/**
	 * Builds 1-based channel numbers and names for the single-choice picker and applies the choice
	 * through changeChannel.
	 */
	private void clickIvsChannel()
	{
		ChNums = new int[o.VideoChNum];
		for (int i = 0; i < o.VideoChNum; i++)
			ChNums[i] = i + 1;

		ChNames = new String[o.VideoChNum];

		// ChannelTitle is read from index 1 upward, so channel j's title is at index j. A null or
		// empty title falls back to "CH" plus j.
		for (int i = 0, j = 1; i < o.VideoChNum; i++, j++)
		{
			if (o.ChannelTitle[j] != null && !o.ChannelTitle[j].isEmpty())
				ChNames[i] = o.ChannelTitle[j];
			else
				ChNames[i] = "CH" + j;
		}

		ChSelected = new int[1];
		ChSelected[0] = mChannel;

		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				ChannelSelectDialog channelDialog = new ChannelSelectDialog(mContext, R.style.ChannelSelectDialogAlert, o, ChNums, ChNames, ChSelected, "single");

				channelDialog.setSelectedChannelCallback(new ChannelSelectDialog.ChannelSelectCallback()
				{
					@Override
					public void cbGetChannelSelect(int[] selectedChannel)
					{
						// An empty or missing selection leaves the channel unchanged.
						if (selectedChannel != null && selectedChannel.length > 0)
						{
							tmpVideoChannel = selectedChannel[0];
							changeChannel();
						}
					}
				});

				channelDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface arg0)
					{
					}
				});

				channelDialog.show();
			}
		}, 100);
	}

	/**
	 * Reloads only on a real change; because cache keys include the channel, switching back to an
	 * earlier channel can reuse its cached rows.
	 */
	private void changeChannel()
	{
		if (mChannel != tmpVideoChannel)
		{
			mChannel = tmpVideoChannel;
			updateChannelBtn();
			LoadKey=IN_FLOW;
			loadNewRecord();
		}
	}

	/**
	 * Shows the icon for the current channel, looked up by name from the drawable resources.
	 */
	private void updateChannelBtn()
	{
		String btnRes = "live_ch" + mChannel + "_w";
		int btnId = this.getResources().getIdentifier(btnRes, "drawable", this.getPackageName());
		// getIdentifier returns 0 when no drawable has that name, and then the button keeps its
		// current image.
		if (btnId <= 0)
			btnId = 0;

		if (ibChannel != null && btnId != 0)
		{
			ibChannel.setImageResource(btnId);
		}
	}

	private void updateSelChView()
	{
		int chCount = o.VideoChNum;
		for (int ch = 1; ch <= chCount; ch++)
		{
			int tvId, ivId;
			switch (ch)
			{
				case 1: tvId = R.id.tvDev01; ivId = R.id.ivDev01; break;
				case 2: tvId = R.id.tvDev02; ivId = R.id.ivDev02; break;
				case 3: tvId = R.id.tvDev03; ivId = R.id.ivDev03; break;
				case 4: tvId = R.id.tvDev04; ivId = R.id.ivDev04; break;
				case 5: tvId = R.id.tvDev05; ivId = R.id.ivDev05; break;
				case 6: tvId = R.id.tvDev06; ivId = R.id.ivDev06; break;
				case 7: tvId = R.id.tvDev07; ivId = R.id.ivDev07; break;
				case 8: tvId = R.id.tvDev08; ivId = R.id.ivDev08; break;
				case 9: tvId = R.id.tvDev09; ivId = R.id.ivDev09; break;
				case 10: tvId = R.id.tvDev10; ivId = R.id.ivDev10; break;
				case 11: tvId = R.id.tvDev11; ivId = R.id.ivDev11; break;
				case 12: tvId = R.id.tvDev12; ivId = R.id.ivDev12; break;
				case 13: tvId = R.id.tvDev13; ivId = R.id.ivDev13; break;
				case 14: tvId = R.id.tvDev14; ivId = R.id.ivDev14; break;
				case 15: tvId = R.id.tvDev15; ivId = R.id.ivDev15; break;
				case 16: tvId = R.id.tvDev16; ivId = R.id.ivDev16; break;
				case 17: tvId = R.id.tvDev17; ivId = R.id.ivDev17; break;
				case 18: tvId = R.id.tvDev18; ivId = R.id.ivDev18; break;
				case 19: tvId = R.id.tvDev19; ivId = R.id.ivDev19; break;
				case 20: tvId = R.id.tvDev20; ivId = R.id.ivDev20; break;
				case 21: tvId = R.id.tvDev21; ivId = R.id.ivDev21; break;
				case 22: tvId = R.id.tvDev22; ivId = R.id.ivDev22; break;
				case 23: tvId = R.id.tvDev23; ivId = R.id.ivDev23; break;
				case 24: tvId = R.id.tvDev24; ivId = R.id.ivDev24; break;
				case 25: tvId = R.id.tvDev25; ivId = R.id.ivDev25; break;
				case 26: tvId = R.id.tvDev26; ivId = R.id.ivDev26; break;
				case 27: tvId = R.id.tvDev27; ivId = R.id.ivDev27; break;
				case 28: tvId = R.id.tvDev28; ivId = R.id.ivDev28; break;
				case 29: tvId = R.id.tvDev29; ivId = R.id.ivDev29; break;
				case 30: tvId = R.id.tvDev30; ivId = R.id.ivDev30; break;
				case 31: tvId = R.id.tvDev31; ivId = R.id.ivDev31; break;
				case 32: tvId = R.id.tvDev32; ivId = R.id.ivDev32; break;
				case 33: tvId = R.id.tvDev33; ivId = R.id.ivDev33; break;
				case 34: tvId = R.id.tvDev34; ivId = R.id.ivDev34; break;
				case 35: tvId = R.id.tvDev35; ivId = R.id.ivDev35; break;
				case 36: tvId = R.id.tvDev36; ivId = R.id.ivDev36; break;
				default: tvId = 0; ivId = 0; break;
			}

			TextView tv = (TextView) dialogView.findViewById(tvId);
			if (tv != null)
			{
				tv.setText(getChTitle(true, ch));
				// load the channel snapshots one after another, 2 seconds apart
				Message msg = new Message();
				msg.what = ch;
				msg.arg1 = ivId;
				msg.arg2 = sKey;
				SnapshotHandler.sendMessageDelayed(msg, ch * 2000);
			}
			if (mChannel == ch)
				showPreviewCheck(ch, View.VISIBLE);
		}

		((LinearLayout) dialogView.findViewById(R.id.llRow2)).setVisibility(chCount > 2 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow3)).setVisibility(chCount > 4 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow4)).setVisibility(chCount > 6 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow5)).setVisibility(chCount > 8 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow6)).setVisibility(chCount > 10 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow7)).setVisibility(chCount > 12 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow8)).setVisibility(chCount > 14 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow9)).setVisibility(chCount > 16 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow10)).setVisibility(chCount > 18 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow11)).setVisibility(chCount > 20 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow12)).setVisibility(chCount > 22 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow13)).setVisibility(chCount > 24 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow14)).setVisibility(chCount > 26 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow15)).setVisibility(chCount > 28 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow16)).setVisibility(chCount > 30 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow17)).setVisibility(chCount > 32 ? View.VISIBLE : View.GONE);
		((LinearLayout) dialogView.findViewById(R.id.llRow18)).setVisibility(chCount > 34 ? View.VISIBLE : View.GONE);

		((LinearLayout) dialogView.findViewById(R.id.llDev02)).setVisibility(chCount > 1 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev04)).setVisibility(chCount > 3 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev06)).setVisibility(chCount > 5 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev08)).setVisibility(chCount > 7 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev10)).setVisibility(chCount > 9 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev12)).setVisibility(chCount > 11 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev14)).setVisibility(chCount > 13 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev16)).setVisibility(chCount > 15 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev18)).setVisibility(chCount > 17 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev20)).setVisibility(chCount > 19 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev22)).setVisibility(chCount > 21 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev24)).setVisibility(chCount > 23 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev26)).setVisibility(chCount > 25 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev28)).setVisibility(chCount > 27 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev30)).setVisibility(chCount > 29 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev32)).setVisibility(chCount > 31 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev34)).setVisibility(chCount > 33 ? View.VISIBLE : View.INVISIBLE);
		((LinearLayout) dialogView.findViewById(R.id.llDev36)).setVisibility(chCount > 35 ? View.VISIBLE : View.INVISIBLE);
	}

	private void getSnapshot(int chNum, int viewId, int key)
	{
		try
		{
			String []params = new String[3];
			String strParam = PelmetraLib.getSnapshotParam(o, chNum);
			snaptask = new SnapTask();
			params[0] = "" + viewId;
			params[1] = strParam;
			params[2] = "" + key;
			PelmetraLib.executeAsyncTask(snaptask, params);
		} catch (Exception e)
		{
			PelmetraLib.ELog(this, "getSnapshot(" + chNum + ")", e);
		}
	}

	public void clickImage(View v)
	{
		int ch = getChByDevImage(v);
		showPreviewCheck(ch, View.VISIBLE);
		if (tmpVideoChannel != ch)
		{
			showPreviewCheck(tmpVideoChannel, View.GONE);
			tmpVideoChannel = ch;
		}
	}

	private int getChByDevImage(View v)
	{
		int ch = 1;
		switch (v.getId())
		{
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
			default: break;
		}
		return ch;
	}

	private void showPreviewCheck(int ch, int visibility)
	{
		int checkId, maskId;
		switch (ch)
		{
			case 1: checkId = R.id.ivDev01Check; maskId = R.id.ivDev01Mask; break;
			case 2: checkId = R.id.ivDev02Check; maskId = R.id.ivDev02Mask; break;
			case 3: checkId = R.id.ivDev03Check; maskId = R.id.ivDev03Mask; break;
			case 4: checkId = R.id.ivDev04Check; maskId = R.id.ivDev04Mask; break;
			case 5: checkId = R.id.ivDev05Check; maskId = R.id.ivDev05Mask; break;
			case 6: checkId = R.id.ivDev06Check; maskId = R.id.ivDev06Mask; break;
			case 7: checkId = R.id.ivDev07Check; maskId = R.id.ivDev07Mask; break;
			case 8: checkId = R.id.ivDev08Check; maskId = R.id.ivDev08Mask; break;
			case 9: checkId = R.id.ivDev09Check; maskId = R.id.ivDev09Mask; break;
			case 10: checkId = R.id.ivDev10Check; maskId = R.id.ivDev10Mask; break;
			case 11: checkId = R.id.ivDev11Check; maskId = R.id.ivDev11Mask; break;
			case 12: checkId = R.id.ivDev12Check; maskId = R.id.ivDev12Mask; break;
			case 13: checkId = R.id.ivDev13Check; maskId = R.id.ivDev13Mask; break;
			case 14: checkId = R.id.ivDev14Check; maskId = R.id.ivDev14Mask; break;
			case 15: checkId = R.id.ivDev15Check; maskId = R.id.ivDev15Mask; break;
			case 16: checkId = R.id.ivDev16Check; maskId = R.id.ivDev16Mask; break;
			case 17: checkId = R.id.ivDev17Check; maskId = R.id.ivDev17Mask; break;
			case 18: checkId = R.id.ivDev18Check; maskId = R.id.ivDev18Mask; break;
			case 19: checkId = R.id.ivDev19Check; maskId = R.id.ivDev19Mask; break;
			case 20: checkId = R.id.ivDev20Check; maskId = R.id.ivDev20Mask; break;
			case 21: checkId = R.id.ivDev21Check; maskId = R.id.ivDev21Mask; break;
			case 22: checkId = R.id.ivDev22Check; maskId = R.id.ivDev22Mask; break;
			case 23: checkId = R.id.ivDev23Check; maskId = R.id.ivDev23Mask; break;
			case 24: checkId = R.id.ivDev24Check; maskId = R.id.ivDev24Mask; break;
			case 25: checkId = R.id.ivDev25Check; maskId = R.id.ivDev25Mask; break;
			case 26: checkId = R.id.ivDev26Check; maskId = R.id.ivDev26Mask; break;
			case 27: checkId = R.id.ivDev27Check; maskId = R.id.ivDev27Mask; break;
			case 28: checkId = R.id.ivDev28Check; maskId = R.id.ivDev28Mask; break;
			case 29: checkId = R.id.ivDev29Check; maskId = R.id.ivDev29Mask; break;
			case 30: checkId = R.id.ivDev30Check; maskId = R.id.ivDev30Mask; break;
			case 31: checkId = R.id.ivDev31Check; maskId = R.id.ivDev31Mask; break;
			case 32: checkId = R.id.ivDev32Check; maskId = R.id.ivDev32Mask; break;
			case 33: checkId = R.id.ivDev33Check; maskId = R.id.ivDev33Mask; break;
			case 34: checkId = R.id.ivDev34Check; maskId = R.id.ivDev34Mask; break;
			case 35: checkId = R.id.ivDev35Check; maskId = R.id.ivDev35Mask; break;
			case 36: checkId = R.id.ivDev36Check; maskId = R.id.ivDev36Mask; break;
			default: checkId = 0; maskId = 0; break;
		}

		ImageView ivCheck = (ImageView) dialogView.findViewById(checkId);
		if (ivCheck != null)
			ivCheck.setVisibility(visibility);
		ImageView ivMask = (ImageView) dialogView.findViewById(maskId);
		if (ivMask != null)
			ivMask.setVisibility(visibility);
	}

	private String getChTitle(boolean bUseTitle, int ch)
	{
		if (o.VideoChNum > 1)
		{
			try
			{
				if (bUseTitle && o.ChannelTitle[ch] != null && !o.ChannelTitle[ch].equals(""))
					return o.ChannelTitle[ch];
			} catch (Exception e)
			{
			}
			return "CH" + ch;
		}
		return "";
	}

	/**
	 * Back steps up one granularity level, and only leaves from the YEAR view.
	 */
	@Override
	public void onBackPressed()
	{
		LOG("onBackPressed...");
		clickIvsBack();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		LOG("onStart...");
	}

	/**
	 * An IllegalArgumentException from dismiss is swallowed, so teardown continues and the
	 * reference is still cleared.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (loadingDialog != null)
		{
			try
			{
				loadingDialog.dismiss();
			} catch (IllegalArgumentException e)
			{
			}
		}
		loadingDialog = null;
	}

	/**
	 * Paired with the TranslateAnimation call in onCreate that passes true.
	 */
	@Override
	public void finish()
	{
		super.finish();
		PelmetraLib.TranslateAnimation(this, false);
		LOG("finish...");
	}

	/**
	 * Rotation is handled in place: the layout is switched and the current period reloaded.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		getScreenOrientation(true);
	}

	/**
	 * Reads the current orientation and shows the header, column titles, bottom bar and list in
	 * portrait, or only the graph pager in landscape. Loads the current period when bRefresh is
	 * true.
	 */
	private void getScreenOrientation(boolean bRefresh)
	{
		int orientation = getResources().getConfiguration().orientation;
		bPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT)?true:false;

		llHeader.setVisibility(bPortrait? View.VISIBLE : View.GONE);
		llListTitle.setVisibility(bPortrait? View.VISIBLE : View.GONE);
		llBottomBar.setVisibility(bPortrait? View.VISIBLE : View.GONE);
		lvIvsList.setVisibility(bPortrait? View.VISIBLE : View.GONE);
		vpIvsGraphView.setVisibility(bPortrait? View.GONE : View.VISIBLE);
		
		// Stats mode paints the background black behind the graph and white behind the list.
		if (o.isIVSToStats)
		{
			if (vpIvsGraphView.getVisibility() == View.VISIBLE)
				root_layout.setBackgroundColor(getResources().getColor(R.color.black));
			else
				root_layout.setBackgroundColor(getResources().getColor(R.color.white));
		}

		// Screen size is measured only in landscape, the only case that uses it; SDK_API_35 uses
		// the usable size from DisplayUtil, otherwise the display metrics.
		if (!bPortrait)
		{
			if (PelmetraLib.SDK_API_35)
			{
				Rect rect = DisplayUtil.getUsableScreenSize(mContext);
				ScreenWidth = rect.width();
				ScreenHeight = rect.height();
			}
			else
			{
				DisplayMetrics dMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
				ScreenWidth = dMetrics.widthPixels;
				ScreenHeight = dMetrics.heightPixels;
			}
		}

		if (bRefresh)
			loadNewRecord();
	}

	/**
	 * In stats mode every resume reloads, including the return from the event filter screen.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		LOG("onResume...");
		if (o.isIVSToStats)
			loadNewRecord();
	}

	/**
	 * Asks the device for its capabilities and records, for each channel, whether its source type
	 * is IP.
	 */
	private class CapabilityTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			String url;
			try
			{
				url = "http://" + o.URI + "/cgi-bin/nobody/Capability.cgi?" + "action=get&" + "remote=2&" + "channel=" + PelmetraLib.GetChannelSpaceStr(o.VideoChNum);

				return PelmetraLib.GetHttpResponseQuick(url, o.LoginAuth, o);
			} catch (Exception e)
			{
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			// For each channel n, the value of Capability.Video.SourceType.CHn decides the entry:
			// "IP" gives true and anything else false.
			if (strResult != null && o.IsHybrid)
			{
				o.IsNvrCh = new boolean[o.VideoChNum];
				for (int i=0; i<o.VideoChNum; i++)
				{
					String type = "Capability.Video.SourceType.CH" + (i+1) + "=";
					String ch = PelmetraLib.getCgiVal(strResult, type);
					o.IsNvrCh[i] = ch.equals("IP")? true:false;
				}
			}
			// Set even when the request failed, so onCreate does not start this task again for the
			// same LiveOO.
			o.IsHybridGotCapability = true;
		}
	}

	/**
	 * Fetches counts for mCalendar's period and channel; onPostExecute either chains the second
	 * flow query or parses and shows the rows.
	 */
	private class IvsCountTask extends AsyncTask<Integer, Integer, String>
	{
		@Override
		protected String doInBackground(Integer... params)
		{
			try
			{
				// The query type names the row unit: months for YEAR, days for MONTH and hours for
				// DAY.
				String type = (mDataType == YEAR)? "count_month" :(mDataType == MONTH)? "count_day" : "count_hour";
				String _Key = (LoadKey==IN_FLOW)? "Inflow" : "Outflow";
				// Stats mode sends all selected stats items joined by commas; otherwise the item
				// is Inflow or Outflow, following LoadKey.
				String Key = o.isIVSToStats? String.join(",", o.AIPbListSelectedStats) : _Key;
				// Hyphens in the yyyy-MM-dd date become %20, so the date parts are sent separated
				// by encoded spaces.
				String mTime = sDayFormat.format(mCalendar.getTime()).replace("-", "%20");
				String videoUrl = "http://"+o.URI+"/cgi-bin/power/NetworkBk.cgi?" +
						"action=query&hdd_num=255&type="+type+"&channel="+mChannel +
						"&item="+Key+"&start_time="+mTime;
				LOG("IvsTask uri=" + videoUrl);
				return PelmetraLib.GetHttpResponseQuick(videoUrl, o.LoginAuth, null);
			} catch (Exception e)
			{
				return null;
			}
		}

		@Override
		protected void onPostExecute(String strResult)
		{
			LOG("IvsTask strResult=" + strResult);
			if (loadingDialog != null)
			{
				loadingDialog.hide();
			}

			// The status code comes from PelmetraLib's static field, which holds the result of its
			// last request.
			if (PelmetraLib.iResponseStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT)
			{
				PelmetraLib.showAlertDialogOK(mContext, R.string.error, R.string.timeout);
				showEmptyCount();
				return;
			}

			// A missing or error reply shows zero rows, and nothing is cached.
			if (strResult == null || PelmetraLib.isErrNoToast(strResult))
			{
				showEmptyCount();
				return;
			}

			// Stats mode makes a single request, so the same reply fills both results and every
			// row gets equal in and out counts.
			if (o.isIVSToStats)
			{
				inResult = strResult;
				outResult = inResult;
				setRecordData();
				showIvsView();
			}
			else
			{
				// First pass stores the inflow reply and starts the outflow query; the second pass
				// parses both and shows the rows.
				if (LoadKey==IN_FLOW)
				{
					inResult = strResult;
					LoadKey = OUT_FLOW;
					loadIvsCountTask();
				}
				else
				{
					outResult = strResult;
					setRecordData();
					showIvsView();
				}
			}
		}
	}

	/**
	 * List rows are backed directly by mCounts, with one item per Counts entry.
	 */
	private class IvsListViewAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return mCounts.length;
		}

		@Override
		public Object getItem(int position)
		{
			return mCounts[position];
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row view is reused and only its texts are replaced.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.device_ivs_list_item, null);
			}
			Counts counts = (Counts) getItem(position);

			((TextView) convertView.findViewById(R.id.ivs_subject)).setText(counts.subject);
			((TextView) convertView.findViewById(R.id.ivs_in)).setText("" + counts.in_count);
			((TextView) convertView.findViewById(R.id.ivs_out)).setText("" + counts.out_count);
			// Stats mode has a single count, so the outflow cell is hidden.
			if (o.isIVSToStats)
				((TextView) convertView.findViewById(R.id.ivs_out)).setVisibility(View.GONE);
			return convertView;
		}
	}

	private class SnapTask extends AsyncTask<String, Integer, byte[]>
	{
		int iv = 0;
		int key = 0;

		protected byte[] doInBackground(String... params)
		{
			try
			{
				String url;
				iv = Integer.parseInt(params[0], 10);
				url = "http://" + o.URI + "/cgi-bin/guest/Video.cgi?media=JPEG" + params[1];
				key = Integer.parseInt(params[2], 10);
				return PelmetraLib.GetHttpBitmap(url, o.LoginAuth);
			} catch (Exception e)
			{
				return null;
			}
		}

		protected void onPostExecute(byte[] result)
		{
			try
			{
				if (key == sKey)
				{
					Bitmap bImage = (result == null || (PelmetraLib.ByteToString(result)).indexOf("ERROR:") != -1) ? null : BitmapFactory.decodeByteArray(result, 0, result.length);
					showPreview(iv, bImage);
				}
			}
			catch (Exception e)
			{
				Log.e("IVS", "e="+e.toString());
				e.printStackTrace();
			}
		}
	}

	private void showPreview(int id, Bitmap bImage)
	{
		try
		{
			ImageView iv = (ImageView) dialogView.findViewById(id);
			if (iv != null && selDeviceDialog.isShowing())
			{
				if (bImage == null)
				{
					iv.setImageResource(R.drawable.pictures_no);
				}
				else
				{
					iv.setImageBitmap(bImage);
				}
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
