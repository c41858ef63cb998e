/*
 * Shows a dialog that lets the user pick video channels of one device from a grid of snapshot
 * thumbnails, then reports the chosen channel numbers to a callback. The constructor reads the
 * select mode string to set the selection cap, seed the selection and choose single or multi mode,
 * then builds the channel list sorted by number. onCreate builds the grid and then starts snapshot
 * downloads, whose results fill mSnapshotList and redraw the grid. Taps on thumbnails edit
 * mSelectedChannel, which the adapter reads when drawing, and Confirm returns that list sorted
 * while Cancel returns an empty array.
 */
package com.pelmetra.playback;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.LiveOO;
import push.lite.pelmetra.com.MultiDevDetail;
import push.lite.pelmetra.com.R;
import push.lite.pelmetra.com.TypeDefine;

public class ChannelSelectDialog extends AlertDialog {
	// 選取通道上限值
	private static int MAX_SELECT_CHANNELS = 4;
	private Button btnCancel;
	private Button btnConfirm;
	private Context context;

	protected String TAG = "ChannelSelectDialog";

	protected void LOG(String msg){
		PelmetraLib.LOG(TypeDefine.LL.D, TAG, msg);
	}

	private GridView mGridView;
	private boolean isMultiSelectMode;
	private LiveOO liveOO;
	private ArrayList<ChannelInfo> ChInfos;
	private MyAdapter mAdapter;
	private ChannelSelectCallback channelSelectCallback;
	private int currentFirstViewPosition = 0;
	private int currentLastViewPosition = 0;
	private BitmapCacheManager bitmapCacheManager;
	private boolean isShowSltChModeLayout = false;
	private ImageView ivSingleCh;
	private ImageView ivMultiCh;
	/**gridView的列數*/
	private int numOfColumns;

	public ChannelSelectDialog(Context context, int theme, final LiveOO liveOO, int[] chNos, String[] chNames, int[] selectedCh, String selectMode) {
		super(context, theme);
		// Kept so the button listeners can dismiss this dialog, since inside an anonymous listener
		// this refers to the listener.
		dialog = this;
		this.context = context;
		this.liveOO = liveOO;

		if(selectMode.equals("multi")){
			// In "multi" mode the cap is 16 minus the current child count and selectedCh is
			// ignored, so the selection starts empty.
			MAX_SELECT_CHANNELS = 16 - MultiDevDetail.curChildNo;
			isMultiSelectMode = true;
		}else if(selectMode.equals("multi_max_channel")){
			MAX_SELECT_CHANNELS = chNos.length;
			// 確認有效選取頻道
			for (int j = 0; j < selectedCh.length; j++) {
				// Only positive channel numbers are kept, and only until the cap is reached; for
				// example selectedCh {0, 3, 5} with a cap of 4 gives [3, 5]. Repeated numbers are
				// not filtered out.
				if(selectedCh[j] > 0 && mSelectedChannel.size() < MAX_SELECT_CHANNELS){
					mSelectedChannel.add(selectedCh[j]);
				}
			}
			// 排序
			if (mSelectedChannel.size() > 1) {
				Collections.sort(mSelectedChannel);
			}
			isMultiSelectMode = true;
		}else{
			if(selectMode.equals("calendar")){
				// Calendar mode allows every video channel when RTSP playback is supported and 4
				// otherwise.
				MAX_SELECT_CHANNELS = (liveOO.IsSupportRtspPlayback)? liveOO.VideoChNum : 4;
			} else {
				// Same as calendar mode but never above 16; for example VideoChNum 32 gives a cap
				// of 16, and 8 gives 8.
				MAX_SELECT_CHANNELS = (liveOO.IsSupportRtspPlayback)? ((liveOO.VideoChNum > 16)? 16: liveOO.VideoChNum) : 4;
			}
			// 確認有效選取頻道
			for (int j = 0; j < selectedCh.length; j++) {
				if(selectedCh[j] > 0 && mSelectedChannel.size() < MAX_SELECT_CHANNELS){
					mSelectedChannel.add(selectedCh[j]);
				}
			}
			// 排序
			if (mSelectedChannel.size() > 1) {
				Collections.sort(mSelectedChannel);
			}
			// 預設空白狀態
			if(selectMode.equals("single")){
				isMultiSelectMode = false;
			}else{
				// Every mode other than "single" that reaches this branch shows the single/multi
				// toggle and starts in multi mode.
				isShowSltChModeLayout = true;
				isMultiSelectMode = true;
			}
		}

		setChannelsInfo(chNos, chNames);

		bitmapCacheManager = new BitmapCacheManager(context);

		bitmapCacheManager.setLoginAuth(liveOO.LoginAuth);
		bitmapCacheManager.setGetImageCallback(new BitmapCacheManager.GetImageCallback() {
			@Override
			public void cbGetImage(Message msg) {
				// Snapshots that arrive before initView has created the adapter are dropped, not
				// stored.
				if(mAdapter != null){
					// 1: 圖片取得成功
					if (msg.what == 1) {
						BitmapCacheInfo info = (BitmapCacheInfo) msg.obj;
						if (info.bitmap != null) {
							// 下載完成更新圖片資料
							mSnapshotList.put(info.channel, info);
							if(mAdapter != null){
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
	}

	private ChannelSelectDialog dialog;

	public interface ChannelSelectCallback {
		public void cbGetChannelSelect(int[] chNo);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.ch_select_dialog);

		// 設定台機名稱
		((TextView) findViewById(R.id.llDeviceName)).setText(liveOO.Title);

		initView();
		// Runs after initView so the adapter already exists when download callbacks arrive and
		// their bitmaps are kept.
		preLoadBitmap();
	}

	@Override
	protected void onStop() {
		super.onStop();
		bitmapCacheManager.onStop();
	}

	/**
	 * Should be set before the user presses a button; without it the dialog still dismisses but no
	 * result is delivered.
	 */
	public void setSelectedChannelCallback(ChannelSelectCallback channelSelectCallback) {
		this.channelSelectCallback = channelSelectCallback;
	}

	/**
	 * 設定通道資訊
	 * @param channelNos 通道編號
	 * @param channelNames 通道名稱
	 */
	public void setChannelsInfo(int[] channelNos, String[] channelNames) {
		if (ChInfos != null) {
			ChInfos.clear();
			ChInfos = null;
		}
		// Builds a fresh list each call; channelNames must be at least as long as channelNos or
		// the loop throws ArrayIndexOutOfBoundsException.
		ChInfos = new ArrayList<ChannelInfo>(channelNos.length);
		for(int i =0; i < channelNos.length; i++){
			ChannelInfo info = new ChannelInfo(channelNos[i], channelNames[i]);
			ChInfos.add(info);
		}
		Collections.sort(ChInfos, ChannelInfo.COMPARE_BY_CH_NUM);
	}

	/**
	 * 選擇選取模式
	 * @param multiMode <ul><li>true: 多選</li><li>false: 單選</li></ul>
	 */
	private void setSelectMode(boolean multiMode) {
		isMultiSelectMode = multiMode;
		// Switching to single mode keeps only the lowest selected channel; for example [7, 2, 5]
		// becomes [2].
		if(!isMultiSelectMode && mSelectedChannel.size() > 1){
			Collections.sort(mSelectedChannel);
			int singleSelectCh = mSelectedChannel.get(0);
			mSelectedChannel.clear();
			mSelectedChannel.add(singleSelectCh);
		}
		if(ivSingleCh != null){
			if(isMultiSelectMode){
				ivSingleCh.setImageResource(R.drawable.header_banner_singlech_off);
				ivSingleCh.setBackgroundResource(R.drawable.btn_list_left_off);
				ivMultiCh.setImageResource(R.drawable.header_banner_multich_on);
				ivMultiCh.setBackgroundResource(R.drawable.btn_list_right_on);
			}
			else{
				ivSingleCh.setImageResource(R.drawable.header_banner_singlech_on);
				ivSingleCh.setBackgroundResource(R.drawable.btn_list_left_on);
				ivMultiCh.setImageResource(R.drawable.header_banner_multich_off);
				ivMultiCh.setBackgroundResource(R.drawable.btn_list_right_off);
		    }
		}

		if(mGridView != null){
			// 取記錄當前顯示Item
			currentFirstViewPosition = mGridView.getFirstVisiblePosition();
			currentLastViewPosition = mGridView.getLastVisiblePosition();
		}
		setImageAdapter(isMultiSelectMode);
	}

	/** 已選取的通道 */
	private List<Integer>mSelectedChannel = new LinkedList<Integer>();

	private HashMap<Integer, BitmapCacheInfo> mSnapshotList = new HashMap<Integer, BitmapCacheInfo>();

	public int getScrollY() {
		View c = mGridView.getChildAt(0);
		if (c == null) {
			return 0;
		}
		int itemIdx = mGridView.getFirstVisiblePosition();
		int top = c.getTop();
		// Computed as first visible position times the first child's height minus its top; for
		// example position 4, top -20, height 200 gives 820. Returns 0 when the grid has no
		// children.
		return -top + itemIdx * c.getHeight();
	}

	/**
	 * 預先載入圖片集合
	 */
	private void preLoadBitmap() {
		if(!ChInfos.isEmpty()){
			// Builds one request per channel with its snapshot URL and hands them all to the cache
			// manager in one call; nothing is fetched when there are no channels.
			ArrayList<BitmapCacheInfo> infoList = new ArrayList<BitmapCacheInfo>();
			for (int i = 0; i < ChInfos.size(); i++) {
				ChannelInfo chInfo = ChInfos.get(i);
				BitmapCacheInfo info = new BitmapCacheInfo();
				info.uniqueId = liveOO.uniqueId;
				info.channel = chInfo.chNum;
				info.url = PelmetraLib.getSnapshotUrl(liveOO, chInfo.chNum, liveOO.URI);
				infoList.add(info);
			}
			bitmapCacheManager.fetchBitmap(infoList);
		}
	}

	private void initView() {

		DisplayMetrics metric = context.getResources().getDisplayMetrics();
		int screenWidth = metric.widthPixels;     // 屏幕寬度（像素）
		int screenHeight = metric.heightPixels;   // 屏幕高度（像素）

		mGridView = (GridView) this.findViewById(R.id.gridview);

		// 設定grid的列數
		if (screenHeight > screenWidth) {//竖向
		    numOfColumns = 2;
			mGridView.setNumColumns(2);
			mGridView.setHorizontalSpacing(30);
			mGridView.setVerticalSpacing(15);
		} else {//横向
		    numOfColumns = 4;
			mGridView.setNumColumns(4);
			mGridView.setHorizontalSpacing(20);
			mGridView.setVerticalSpacing(10);
		}

		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int i) {
				// The visible range is recorded only when the scroll state changes, not on every
				// scroll event.
				currentFirstViewPosition =  mGridView.getFirstVisiblePosition();
				currentLastViewPosition = mGridView.getLastVisiblePosition();
			}

			@Override
			public void onScroll(AbsListView view, int i, int j, int k) {
			}
		});

		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (channelSelectCallback != null) {
					// Cancel reports an empty array, so callers see zero channels rather than no
					// call.
					channelSelectCallback.cbGetChannelSelect(new int[]{});
				}

				if(dialog != null){
					// Dismissing a dialog whose window is already detached throws
					// IllegalArgumentException, which is swallowed here.
					try{
						dialog.dismiss();
					}catch(IllegalArgumentException e){
						// Error
						// java.lang.IllegalArgumentException: View not attached to window manager
					}
				}
			}
		});
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (channelSelectCallback != null) {
					channelSelectCallback.cbGetChannelSelect(getSelectChannelResult());
				}

				if(dialog != null){
					try{
						dialog.dismiss();
					}catch(IllegalArgumentException e){
						// Error
						// java.lang.IllegalArgumentException: View not attached to window manager
					}
				}
			}
		});

		RelativeLayout rlSelectChMode = (RelativeLayout) findViewById(R.id.rlSelectChMode);
		// The toggle is only visible for modes outside "single", "multi" and "multi_max_channel".
		rlSelectChMode.setVisibility(isShowSltChModeLayout? View.VISIBLE : View.GONE);

		ivSingleCh = (ImageView)findViewById(R.id.ivSingleCh);
		ivSingleCh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isMultiSelectMode){
					setSelectMode(false);
				}
			}
		});

		ivMultiCh = (ImageView)findViewById(R.id.ivMultiCh);
		ivMultiCh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!isMultiSelectMode){
					setSelectMode(true);
				}
			}
		});

		// 預設狀態
		setSelectMode(isMultiSelectMode);
	}

	private void setImageAdapter(boolean multiMode) {
		// The adapter is created once and later only given the current channel list.
		if (mAdapter == null) {
			mAdapter = new MyAdapter(context, ChInfos, R.layout.ch_grid_item);
		}else{
			mAdapter.setData(ChInfos);
		}

		if (mGridView != null) {
			mGridView.setFocusable(false);
			// The adapter is attached only the first time so later mode changes keep the grid's
			// scroll state.
			if (mGridView.getAdapter() == null) {
				mGridView.setAdapter(mAdapter);
			}
			if (mSelectedChannel != null && !mSelectedChannel.isEmpty()) {
				// Scrolling is based on the first entry of the selection, mapped to its grid
				// position.
				int j = mSelectedChannel.get(0);
				j = mAdapter.getChannelPosition(j);
				if (j > -1) {
					int k = this.currentFirstViewPosition;
					// A last visible position of 0 means no range has been recorded yet, so only
					// the else branch below can scroll.
					if (k > -1 && currentLastViewPosition > 0) {
						if (j >= k && j <= currentLastViewPosition) {
							// 已選擇Item位於相同區塊，判斷是否用相同方式顯示
							if ((currentLastViewPosition - j) < numOfColumns) {
								int top = mGridView.getChildAt(0).getTop() - mGridView.getChildAt(j - currentFirstViewPosition).getBottom() + mGridView.getHeight();
								mGridView.smoothScrollToPositionFromTop(currentFirstViewPosition, top, 100);
							} else if ((j - currentFirstViewPosition) < numOfColumns) {
								mGridView.smoothScrollToPositionFromTop(currentFirstViewPosition, 0, 100);
							}
						} else {
							// 已選擇Item位於不同區塊
							mGridView.smoothScrollToPosition(j);
						}
					} else if (j > currentLastViewPosition) {
						// 捲動至已選擇Item
						mGridView.smoothScrollToPosition(j, 100);
					}
					mGridView.refreshDrawableState();
				}
			}
		}
		// 更新模式
		mAdapter.setSelectMode(multiMode);
	}

	/**
	 * 取出選取項目結果
	 */
	private int[] getSelectChannelResult(){
		int[] selectCh = new int[mSelectedChannel.size()];
		if(mSelectedChannel.size() > 1){
			// Sorting here changes mSelectedChannel itself, so the result is always in ascending
			// channel order whatever the tap order.
			Collections.sort(mSelectedChannel);
		}
		for(int i = 0; i < mSelectedChannel.size(); i++){
			selectCh[i] = mSelectedChannel.get(i);
		}
		return selectCh;
	}

	static class ChannelInfo
	{
		ChannelInfo(int num, String name)
		{
			this.chNum = num;
			this.chName = name;
		}

		public static Comparator<ChannelInfo> COMPARE_BY_CH_NUM = new Comparator<ChannelInfo>() {
			@Override
			public int compare(ChannelInfo lhs, ChannelInfo rhs) {
				// Orders ascending by channel number; the subtraction is correct only while the
				// difference fits in an int.
				return lhs.chNum - rhs.chNum;
			}
		};

		int chNum;
		String chName;

	}

	private class MyAdapter extends ChannelSelectAdapter<ChannelInfo>{

		private boolean isMultiSelect = false;
		/**
		 * Holds the adapter itself because inside the click listener below this refers to the
		 * listener.
		 */
		private ChannelSelectAdapter<ChannelInfo> adapter = this;

		public MyAdapter(Context pContext, List<ChannelInfo> pDatas, int pLayoutId) {
			super(pContext, pDatas, pLayoutId);
			this.mContext = pContext;
		}

		public void setSelectMode(boolean multiMode){
			isMultiSelect = multiMode;
			this.notifyDataSetChanged();
		}

		public int getChannelPosition(int chNum){
			int pos = -1;
			// Linear search over the current data; returns -1 when the channel is not in the grid.
			for(int i = 0; i < mDatas.size(); i++){
				if(mDatas.get(i).chNum == chNum){
					pos = i;
					break;
				}
			}
			return pos;
		}

		@Override
		public void convert(ChannelSelectViewHolder holder, final ChannelInfo info) {

			// Resets the thumbnail to the placeholder first so a channel without a downloaded
			// snapshot never shows another image.
			holder.setImageResource(R.id.iv_ch_snapshot, R.drawable.pictures_no);
			holder.setText(R.id.tv_ch_name, info.chName, false);

			BitmapCacheInfo snapshot;
			final ImageView ivChSnapshot = (ImageView)holder.getView(R.id.iv_ch_snapshot);
			final ImageView ivChSelect = (ImageView)holder.getView(R.id.iv_ch_select);
			ivChSnapshot.setScaleType(ImageView.ScaleType.FIT_XY);
			if(mSnapshotList.containsKey(info.chNum)){
				 snapshot = (BitmapCacheInfo) mSnapshotList.get(info.chNum);
			}
			else{
				 snapshot = null;
			}

			if(snapshot != null && snapshot.bitmap != null){
				ivChSnapshot.setImageBitmap(snapshot.bitmap);
			}

			// A selected channel gets a translucent white overlay and the check mark, and an
			// unselected one has both cleared.
			if (mSelectedChannel.contains(new Integer(info.chNum))) {
				ivChSnapshot.setColorFilter(Color.parseColor("#77ffffff"));
				ivChSelect.setVisibility(View.VISIBLE);
			} else {
				ivChSelect.setVisibility(View.INVISIBLE);
				ivChSnapshot.setColorFilter(null);
			}

			holder.setText(R.id.tv_ch_name, info.chName, true);

			ivChSnapshot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(isMultiSelect){
						// In multi mode a tap on a selected channel removes it unless it is the
						// only one. A tap on an unselected channel adds it while under the cap and
						// shows a toast otherwise; for example with a cap of 4 and [1, 2, 3, 4],
						// tapping 5 shows the toast and tapping 2 leaves [1, 3, 4].
						if (mSelectedChannel.contains(info.chNum) && mSelectedChannel.size() > 1) {
							mSelectedChannel.remove(new Integer(info.chNum));
						} else if(mSelectedChannel.size() < MAX_SELECT_CHANNELS){
							if (!mSelectedChannel.contains(info.chNum)) {
								mSelectedChannel.add(new Integer(info.chNum));
							}
						} else {
							PelmetraLib.showToast(context, R.string.MaxSelectVideo);
						}
					}
					else{
						// Single mode replaces the whole selection with the tapped channel.
						mSelectedChannel.clear();
						mSelectedChannel.add(info.chNum);
					}

					int j =getChannelPosition(info.chNum);
					if(mGridView != null){
						int currentFirstViewPosition = mGridView.getFirstVisiblePosition();
						// Same row-alignment rule as in setImageAdapter, but using the grid's live
						// visible positions instead of the recorded ones.
						if ((mGridView.getLastVisiblePosition()-j) < numOfColumns) {
							int top = mGridView.getChildAt(0).getTop() - mGridView.getChildAt(j - currentFirstViewPosition).getBottom() + mGridView.getHeight();
							mGridView.smoothScrollToPositionFromTop(currentFirstViewPosition, top, 100);
						} else if ((j - currentFirstViewPosition) < numOfColumns) {
							mGridView.smoothScrollToPositionFromTop(currentFirstViewPosition, 0, 100);
						}
					}

					// Redraws every row so the overlays and check marks match the new selection.
					adapter.notifyDataSetChanged();
				}
			});
		}


	}
}
