/*
 * Drives a drag-to-reorder list of the devices in one group, with a non-clickable header row at
 * position 0. onCreate only calls super, so SetCreate has to run after a layout containing
 * drag_list is set. SetCreate copies the devices and builds parallel static lists: list feeds the
 * adapter, listTitle and listChannel hold the display text, and listIndex maps each row to its
 * index in mdoo. Drags call setList to reorder these lists, and updateMultiDevMdoo turns listIndex
 * into the new device order. Deletes go out through MultiDevDetailEditCallback.
 */
package push.lite.pelmetra.com;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

public class MultiDevDetailEdit extends Activity implements TypeDefine {
	public MultiDevDetailMoveView dragListView;

	private DragListAdapter adapter = null;

	private MultiDevOO mdoo[];

	private static List<String> list = null;
	private static List<String> listIndex = null;
	private static List<String> listTitle = null;
	private static List<String> listChannel = null;	

	/**
	 * Holds the header row's item value; isEnabled and getView treat any adapter item found here
	 * as the header.
	 */
	private static List<String> groupKey = new ArrayList<String>();

	private static List<String> listIndexTemp = null;
	/**
	 * A nonzero value is applied once as the list selection in SetCreate and then reset to 0.
	 */
	private static int DragY = 0;

	public boolean hasDrop = false;
	public boolean hasChanged = false;

	private void LOG(LL ll, String msg) {
		PelmetraLib.LOG(ll, "MultiDevDetailEdit", msg);
	}
	
	private void LOG(String msg) {
		PelmetraLib.LOG(LL.D, "MultiDevDetailEdit", msg);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * getChildAt covers only visible rows, so the adapter index is shifted by the first visible
	 * position, and a row out of view is ignored. The toggle changes only if it is currently
	 * checked. In gesture mode, an unchecked toggle cancels the pending delete-button runnable.
	 */
	public void setDeleteToggle(int index, boolean isCheck) {
		if (dragListView != null) {
			int first_index = dragListView.getFirstVisiblePosition();
			ViewGroup view = (ViewGroup) dragListView
					.getChildAt(index - first_index);
			if (view != null) {
				ToggleButton mToggleButton_delete = (ToggleButton) view
						.findViewById(R.id.drag_item_delete);
				if (mToggleButton_delete != null) {
					if (mToggleButton_delete.isChecked()) {
						mToggleButton_delete.setChecked(isCheck);
					}
				}
				if (DeviceList.isGestureOperation) {
					if (mToggleButton_delete != null) {
						if (!mToggleButton_delete.isChecked()) {
							dragListView.mDeleteButton_Handler
									.removeCallbacks(dragListView.mDeleteButton_Runnable);
						}
					}
				}
			}
		}
	}

	public void SetCreate(MultiDevOO[] oo) {
		dragListView = (MultiDevDetailMoveView) findViewById(R.id.drag_list);
		this.mdoo = new MultiDevOO[oo.length];
		System.arraycopy(oo, 0, this.mdoo, 0, oo.length);

		list = new ArrayList<String>();
		listIndex = new ArrayList<String>();
		listTitle = new ArrayList<String>();
		listChannel = new ArrayList<String>();
		
		listIndexTemp = new ArrayList<String>();
		
		// Index 0 of list, listTitle, listChannel and listIndexTemp is the header, so their data
		// rows start at 1. listIndex has no header entry and starts at 0.
		groupKey.add("");
		list.add("");
		listTitle.add("");
		listChannel.add("");
		listIndexTemp.add("");
		
		for (int i = 0; i < mdoo.length; i++) {
			list.add(mdoo[i].subId + "");
			listIndex.add(i + "");
			listTitle.add(mdoo[i].o.Title);
			listChannel.add(mdoo[i].chNo + "");
			listIndexTemp.add(mdoo[i].subId + ""); 
		}

		adapter = new DragListAdapter(this, list);
		dragListView.setAdapter(adapter);
		if (DragY != 0) {
			dragListView.setSelection(DragY);
			DragY = 0;
		}
	}

	/**
	 * Fills each slot i with mdoo[listIndex[i]]; for example, listIndex 1,2,0 gives devices 1, 2
	 * and 0 in that order.
	 */
	public MultiDevOO[] updateMultiDevMdoo() {
		hasDrop = false;
		MultiDevOO[] mdoo_new = new MultiDevOO[this.mdoo.length];
		for (int i = 0; i < listIndex.size(); i++) {
			int index = Integer.parseInt(listIndex.get(i));
			mdoo_new[i] = this.mdoo[index];
		}
		return mdoo_new;
	}

	public class DragListAdapter extends ArrayAdapter<String> {
		public DragListAdapter(Context context, List<String> values) {
			super(context, 0, values);
		}
		
		public void deleteDeviceListItem(int position) {
			if (position < 1) { // row 0 is the header tag
				return;
			}
			// Subtracts 1 because listIndex has no header entry. The callback receives both the
			// original mdoo index and the adapter position.
			int index = Integer.parseInt(listIndex.get(position - 1));
			myCallback.deleteMultiDev(index, position);
		}

		/**
		 * from and to count data rows without the header, so they index listIndex directly but
		 * listTitle and listChannel at +1. Moving 0 to 2 turns listIndex 0,1,2 into 1,2,0. The
		 * adapter's own list is not moved; getView reads text by position, so rows redraw in the
		 * new order.
		 */
		public void setList(Context context, int from, int to) {
			String remove_from_listIndex = listIndex.get(from);
			listIndex.remove(from);
			listIndex.add(to, remove_from_listIndex);
			
			String remove_from_listTitle = listTitle.get(from + 1);
			listTitle.remove(from + 1);
			listTitle.add(to + 1, remove_from_listTitle);
			
			String remove_from_listChannel = listChannel.get(from + 1);
			listChannel.remove(from + 1);
			listChannel.add(to + 1, remove_from_listChannel);
		}

		@Override
		public boolean isEnabled(int position) {
			if (groupKey.contains(getItem(position))) {
				return false;
			}
			return super.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			
			if (groupKey.contains(getItem(position))) {
				LayoutInflater mInflater = LayoutInflater.from(getContext());
				view = mInflater.inflate(R.layout.device_list_multi_dev_detail_move_item_tag,null);
				if (DeviceList.isGestureOperation) {
					TextView tvMDDelete = (TextView) view.findViewById(R.id.tvListTileDevDelete);
					if (tvMDDelete != null) {
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvMDDelete.getLayoutParams();
						params.leftMargin = DeviceList.windowInsetsLeft;
						tvMDDelete.setLayoutParams(params);
					}
				}
			} else {
				LayoutInflater mInflater = LayoutInflater.from(getContext());
				view = mInflater.inflate(R.layout.device_list_multi_dev_detail_move_item,null);
				
				TextView tvTitle = (TextView) view.findViewById(R.id.drag_item_title);
				tvTitle.setText(listTitle.get(position));
				
				TextView tvChannel = (TextView) view.findViewById(R.id.drag_item_channel);
				String chNum = listChannel.get(position);
				// Channel "0" shows as a blank; any other value shows with a prefix, so "3"
				// becomes "CH3".
				tvChannel.setText(chNum.equals("0")?" ":"CH" + chNum);
				
				if (DeviceList.isGestureOperation) {
					LinearLayout ll_delete = (LinearLayout) view.findViewById(R.id.ll_drag_item_delete);
					if (ll_delete != null) {
						RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT);
						p.leftMargin = DeviceList.windowInsetsLeft;
						ll_delete.setLayoutParams(p);
					}
				}
			}
			return view;
		}

		public void hasDrop() {
			hasDrop = true;
		}
	}

	public void setDeviceListEditCallback(
			MultiDevDetailEditCallback callback) {
		myCallback = callback;
	}

	private MultiDevDetailEditCallback myCallback;

	public interface MultiDevDetailEditCallback {
		public void deleteMultiDev(int index, int position);
	}
}
