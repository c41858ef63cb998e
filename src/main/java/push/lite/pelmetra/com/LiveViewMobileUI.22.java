package push.lite.pelmetra.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveViewMobileUI extends Activity implements TypeDefine {

	public static HashMap<String, String> HddExtraInfoMap;
	public static HashMap<String, String> HddPhysicalIndexMap;
	public static HashMap<String, String> HddPhysicalInfoMap;

	public Callback cb;
	public LiveOO o = new LiveOO();
	private Context mContext;

	public LiveViewMobileUI_Lib mUILib;



	/**
	 * 初始化繼電器按鈕的顯示狀態
	 */
	public void initUoiRelayBtnPanel(String cgiData) {
		alarmoutCGIFlag = false;
		// A null or error reply disables alarm-out control and returns before the button list or
		// pager is rebuilt.
		if(cgiData == null || PelmetraLib.isErrNoToast(cgiData)) {
			o.IsSupportAlarmOutControl = false;
			return;
		}
		String data[] = cgiData.split("\n");

		// load and update all state button
		listAlarmOutBtns = new ArrayList<AlarmOutOO>();
		// The first two reply lines are skipped. A line "x.Local.CH3.Name=Door" becomes Interface
		// 1, ChannelNo 3, name "Door". Any interface other than Local becomes 2, and a channel
		// field that is not a number after removing "CH" throws.
		for(int i=2; i<data.length; i++) {
			if(data[i].indexOf(".Name=")>0) {
				AlarmOutOO oo = new AlarmOutOO();
				oo.Interface = data[i].split("\\.")[1].equals("Local") ? 1 : 2;
				oo.ChannelNo = Integer.parseInt(data[i].split("\\.")[2].replace("CH", ""));
				oo.name = data[i].split("=")[1];
				listAlarmOutBtns.add(oo);
			}
		}
		// This local AllCount hides the field of the same name used by the system log list, so the
		// field is left untouched here.
		int AllCount = listAlarmOutBtns.size();

		LayoutInflater lf = LayoutInflater.from(this);
		List<View> lvUoiRelayBtn = new ArrayList<View>();
		lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page1, null));
		// Each page holds four buttons, so 9 entries give three pages. There are never more than
		// nine pages, even above 36 entries.
		if(AllCount>4) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page2, null));
		}
		if(AllCount>8) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page3, null));
		}
		if(AllCount>12) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page4, null));
		}
		if(AllCount>16) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page5, null));
		}
		if(AllCount>20) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page6, null));
		}
		if(AllCount>24) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page7, null));
		}
		if(AllCount>28) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page8, null));
		}
		if(AllCount>32) {
			lvUoiRelayBtn.add(lf.inflate(R.layout.uoi_live_view_relay_btn_page9, null));
		}

		PagerAdapter pa = new PagerAdapter() {

			@Override
			public int getCount() {
				return lvUoiRelayBtn.size();
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages are their own keys, so identity comparison is enough.
				return arg0 == arg1;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {

				((ViewPager) container).removeView((View) lvUoiRelayBtn.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				((ViewPager) container).addView((View) lvUoiRelayBtn.get(position));

				return lvUoiRelayBtn.get(position);
			}
		};

		vpUoiRelayBtn = (ViewPager)findViewById(R.id.vpUoiRelayBtn);
		vpUoiRelayBtn.setAdapter(pa);
		vpUoiRelayBtn.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
				UpdateRelayButtons();
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {}
		});
		vpUoiRelayBtn.setCurrentItem(0);


	}

	public void UpdateRelayButtons() {
		cb.updateRelayButtons();
		mUILib.displayUoiRelayButtons();
	}

	private void clickRelayBtns(final int index) {
		AlarmOutOO oo = listAlarmOutBtns.get(index);
		// The command asks for the opposite of the current state: Enable true sends value 0, false
		// sends value 1. Interface 1 maps to Local and anything else maps to Camera.
		String cmd = "&command=output&interface=" + (oo.Interface==1?"Local":"Camera")
				+ "&ch=" + oo.ChannelNo
				+ "&value=" + (oo.Enable?"0":"1");

		cb.setRelayButtonCmd(cmd);
	}


	private void clickSystemLog() {
		// This check keeps a second dialog from opening over the one already shown.
		if (mSystemLogDialog != null && mSystemLogDialog.isShowing()) {
			// do nothing
			return;
		}

		dialogSysLogView = View.inflate(this, R.layout.live_view_system_log, null);
		mSystemLogDialog = PelmetraLib.NewAlertDialogBuilder(this)
				.setTitle(R.string.log_system_log)
				.setView(dialogSysLogView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				})
				.create();

		mSystemLogDialog.show();


		// Both flips take 250 ms around the icon's centre. Fill-after keeps the final angle.
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setDuration(250);
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setDuration(250);
		mReverseFlipAnimation.setFillAfter(true);

		svSysLogContentList = (ScrollView)dialogSysLogView.findViewById(R.id.svContentList);
		svSysLogContentList.setOnTouchListener(touchScrollView);

		llSysLogContentList = (LinearLayout)dialogSysLogView.findViewById(R.id.llContentList);
		llSysLogContentList.removeAllViews();

		refreshSysLog();
	}

	public void showSystemLogDialog(String cgiData) {
		if(cgiData == null || PelmetraLib.isErr(this, cgiData)) {
			if(mSystemLogDialog!=null && mSystemLogDialog.isShowing()) {
				mSystemLogDialog.dismiss();
			}
			PelmetraLib.showAlarmDialogOK(mContext, "No Log", "No System Log.");
			return;
		}
		updateSysLogView(cgiData);

	}

	public void saveHddExtraInfo(String cgiData) {
		/*
			hdd_extra_info=nrec,106944000,remap,0&hdd_extra_status=ok
		* hdd_extra_info=
			__remap
				0=0
				1=0
				2=0
				3=0
				update=ok		-->不繼續解析了
			patrol
				used=88(7%)		-->不繼續解析了
		* */

		String info = PelmetraLib.getCgiVal(cgiData, "hdd_extra_info=");
		Log.v("GGG", "saveHddExtraInfo info="+info);
		if(info.equals("")) {
			return;
		}

		// If "remap," is absent, indexOf returns -1, so s becomes 5. If no comma follows s, the
		// end becomes length-1 and the last character is excluded.
		int s = info.indexOf("remap,")+6;
		int e = info.indexOf(",", s);
		if(e<s) {
			e = info.length()-1;
		}
		String oo = info.substring(s, e);
		HddExtraInfoMap = new HashMap<String, String>();
		String opt[] = oo.split("&");
		for(int i=0; i<opt.length; i++) {
			String o[] = opt[i].split("=");
			// Only pairs with exactly one '=' are kept, and the map is replaced on each call.
			if(o.length==2) {
				HddExtraInfoMap.put(o[0], o[1]);
			}
		}
	}

	public void saveHddPhysicalInfo(String cgiData) {
		/*
		* total_num=6&
			hdd0_index=0&hdd0_ok=1&hdd0_size=465&hdd0_smart=38&hdd0_need_repair=0&
			hdd1_index=2&hdd1_ok=1&hdd1_size=465&hdd1_smart=34&hdd1_need_repair=0&
			hdd2_index=3&hdd2_ok=1&hdd2_size=465&hdd2_smart=32&hdd2_need_repair=0&
			hdd3_index=4&hdd3_ok=1&hdd3_size=465&hdd3_smart=32&hdd3_need_repair=0&
			hdd4_index=5&hdd4_ok=1&hdd4_size=465&hdd4_smart=32&hdd4_need_repair=0&
			hdd5_index=1&hdd5_ok=1&hdd5_size=465&hdd5_smart=34&hdd5_need_repair=0&
			&hdd_info_status=ok

			total_num=3&
			hdd0_index=0&hdd0_ok=1&hdd0_size=465&hdd0_smart=33&hdd0_need_repair=0&
			hdd1_index=1&hdd1_ok=1&hdd1_size=465&hdd1_smart=33&hdd1_need_repair=0&
			hdd2_index=2&hdd2_ok=1&hdd2_size=465&hdd2_smart=31&hdd2_need_repair=0&
			&hdd_info_status=ok

			total_num=1&
			hdd0_index=0&hdd0_ok=1&hdd0_size=465&hdd0_smart=38&hdd0_need_repair=0&&hdd_info_status=ok

			total_num=7&
			hdd0_index=0&hdd0_ok=1&hdd0_size=3726&hdd0_smart=37&hdd0_need_repair=0&
			hdd1_index=1&hdd1_ok=1&hdd1_size=238&hdd1_smart=42&hdd1_need_repair=0&
			hdd2_index=2&hdd2_ok=1&hdd2_size=238&hdd2_smart=42&hdd2_need_repair=0&
			hdd3_index=3&hdd3_ok=0&hdd3_size=0&hdd3_smart=0&hdd3_need_repair=0&
			hdd4_index=4&hdd4_ok=1&hdd4_size=465&hdd4_smart=36&hdd4_need_repair=0&
			hdd5_index=5&hdd5_ok=0&hdd5_size=0&hdd5_smart=0&hdd5_need_repair=0&
			hdd6_index=6&hdd6_ok=1&hdd6_size=465&hdd6_smart=38&hdd6_need_repair=0&
			&hdd_info_status=ok
		* */
		String info = PelmetraLib.getCgiVal(cgiData, "total_num=");
		Log.v("GGG", "saveHddPhysicalInfo info="+info);
		if(info.equals("")) {
			return;
		}

		String opt[] = info.split("&");
		// opt[0] is the total count. Parsing stops if it is empty and otherwise starts from
		// opt[1].
		if(opt[0].equals("")) {
			return;
		}

		HddPhysicalInfoMap = new HashMap<String, String>();
		HddPhysicalIndexMap = new HashMap<String, String>();
		String d="";
		for(int i=1; i<opt.length; i++) {
			String o[] = opt[i].split("=");
			if(o.length==2) {
				// A key without '_' starts a new disk entry. Only "<that key>_index" is then taken
				// as its index, so "hdd0=..." followed by "hdd0_index=2" maps "hdd0" to 2 in both
				// maps.
				if(o[0].indexOf("_")<0) {
					//具體硬碟規格信息
					d = o[0];
					HddPhysicalInfoMap.put(d, o[1]);
				}else {
					//硬碟實際順序
					if(o[0].equals(d+"_index")) {
						HddPhysicalIndexMap.put(d, o[1]);
					}
				}
			}
		}
		// The two maps are used as a pair, keyed by the same disk name. If their sizes differ,
		// both become null, so readers of these static maps must allow null.
		if(HddPhysicalInfoMap.size() != HddPhysicalIndexMap.size()) {
			HddPhysicalInfoMap = null;
			HddPhysicalIndexMap = null;
			Log.e("GGG", "HddPhysicalIndexMap.size() not map!!!");
		}
	}

	/**
	 * Interface 1 is Local and 2 is Camera. Enable holds the current output state that a click
	 * inverts.
	 */
	public class AlarmOutOO {
		public int Interface = 1;
		public int ChannelNo = 1;
		public String name = "";
		public boolean Enable = false;
	}


	private ImageView ivDropIcon;
	private TextView tvDropText;
	private View dialogSysLogView;
	private AlertDialog mSystemLogDialog;
	private LinearLayout llSysLogContentList;
	private ViewPager vpUoiRelayBtn;
	private RelativeLayout rlLoadingBox;

	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;

	private boolean LoadingFlag;
	private boolean AllLoadedFlag;
	private int AllCount;

	private void updateSysLogView(String cgiData) {
		if(AllCount==0) {
			// first page: put the pull-to-refresh header on top
			llSysLogContentList.removeAllViews();
			View v = View.inflate(this, R.layout.live_view_list_refresh_item, null);
			ivDropIcon = (ImageView)v.findViewById(R.id.ivDropIcon);
			tvDropText = (TextView)v.findViewById(R.id.tvDropText);
			llSysLogContentList.addView(v);
			AllCount++;
		}else {
			// drop the loading item at the end of the list
			llSysLogContentList.removeViewAt(AllCount);
		}

		String data[] = cgiData.split("\n");
		int count = 0;
		// Log lines start at index 2. Each needs at least four space-separated fields because
		// fields 2 and 3 form the subtitle.
		for(int i=2; i<data.length; i++) {
			String item[] = data[i].split(" ");
			View v = View.inflate(this, R.layout.live_view_system_log_list_item, null);
			((TextView)v.findViewById(R.id.tvTitle)).setText(parseSysLogInfo(item));
			((TextView)v.findViewById(R.id.tvSubTitle)).setText(item[2] + " " + item[3]);
			llSysLogContentList.addView(v);
			AllCount++;
			count++;
		}
		// a short page means there is nothing more to load
		if(count<18) {
			AllLoadedFlag = true;
		}else {
			addLoadingItem(true);
		}
		LoadingFlag = false;
		setContentListPadding(0);
	}

	private void addLoadingItem(boolean show) {
		View v = View.inflate(this, R.layout.live_view_list_loading_item, null);
		rlLoadingBox = (RelativeLayout)v.findViewById(R.id.rlLoadingBox);
		llSysLogContentList.addView(v);
	}

	private void refreshSysLog() {
		if(llSysLogContentList != null) {
			llSysLogContentList.removeAllViews();
			LoadingFlag = true;
			AllLoadedFlag = false;
			// Setting AllCount to 0 makes the next reply rebuild the list with the header. That
			// rebuild removes the loading item added here.
			AllCount = 0;
			addLoadingItem(true);
			cb.getSystemLog(true);
		}
	}

	// check the scroll position twice, once more after the scroll has settled
	private void checkScrollEnd() {
		// Messages are sent at about 200 ms and 600 ms. An interrupt ends the thread silently.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
					checkScrollEndHandler.sendEmptyMessage(0);
					Thread.sleep(400);
					checkScrollEndHandler.sendEmptyMessage(0);
				} catch (Exception e) {}
			}
		}).start();
	}

	private void GetSysLog() {
		LoadingFlag = true;
		cb.getSystemLog(false);
	}

	private void setContentListPadding(int newHeaderHeight) {
		if(llSysLogContentList == null) return;
		// A negative header height is treated as 0, so top padding never drops below sc(-132).
		if(newHeaderHeight < 0) newHeaderHeight = 0;
		int newPaddingTop = sc(-132)+newHeaderHeight;
		llSysLogContentList.setPadding(llSysLogContentList.getPaddingLeft(), newPaddingTop, llSysLogContentList.getPaddingRight(), llSysLogContentList.getPaddingBottom());
	}

	private ScrollView svSysLogContentList;
	private View.OnTouchListener touchScrollView;

	Handler checkScrollEndHandler;

	public List<AlarmOutOO> listAlarmOutBtns;
	public boolean alarmoutCGIFlag;
}
