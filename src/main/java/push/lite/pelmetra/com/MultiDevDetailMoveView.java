/*
 * Lets the user reorder rows by dragging a handle and delete rows by tapping a toggle button. On
 * each down event, onInterceptTouchEvent records the touched row; near the row's drag handle it
 * snapshots the row into a bitmap and shows it as a floating window. While that image exists,
 * onTouchEvent moves it, scrolls near the edges and moves the item in the DragListAdapter as the
 * finger crosses rows, saving each move; up or cancel removes the image and reports the drop. A
 * tap on the delete button asks the adapter to delete the row, then checks the button 100 ms
 * later.
 */
package push.lite.pelmetra.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

public class MultiDevDetailMoveView extends ListView {
	private WindowManager windowManager;
	private WindowManager.LayoutParams windowParams;

	/**
	 * Row currently under the finger; set on each down event and updated while dragging.
	 */
	private int dragPosition;
	/**
	 * Row where the dragged item sits now; it follows dragPosition after each move so the next
	 * move starts from there.
	 */
	private int dragSrcPosition;
	/**
	 * Distance from the touched row's top to the finger, so the floating image keeps the same grip
	 * point.
	 */
	private int dragPoint;
	/**
	 * Difference between screen and list coordinates, used to place the floating window in screen
	 * space.
	 */
	private int dragOffset;
	private ImageView dragImageView;

	/**
	 * Y limits inside the list above and below which a drag scrolls the list.
	 */
	private int upScrollBounce;
	private int downScrollBounce;

	/**
	 * Created with the view, so its delayed runnables run on the thread that built the view.
	 */
	public Handler mDeleteButton_Handler = new Handler();
	public SetDeleteButtonRunnable mDeleteButton_Runnable;
	private int scaledTouchSlop;

	public MultiDevDetailMoveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private void LOG(TypeDefine.LL level, String s) {
		PelmetraLib.LOG(level, "MultiDevDetailMoveView", s);
	}

	private void LOG(String s) {
		LOG(TypeDefine.LL.D, s);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			// Both positions start at the touched row; a touch between or below rows gives
			// INVALID_POSITION and falls through to normal ListView handling.
			dragPosition = dragSrcPosition = pointToPosition(x, y);
			if (dragPosition == AdapterView.INVALID_POSITION)
				return super.onInterceptTouchEvent(ev);

			if (DeviceList.isGestureOperation && (x >= DeviceList.DisplayMetricsWidth - DeviceList.windowInsetsRight
				|| x <= DeviceList.windowInsetsLeft))
				// Touches in the gesture edge areas don't move or delete items
				return super.onInterceptTouchEvent(ev);
	
			ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
			// Example: row top 200, touch y 230, list starting at screen y 150 (rawY 380) gives
			// dragPoint 30 and dragOffset 150, so the window later goes to 230 - 30 + 150 = 350,
			// the row's top on screen.
			dragPoint = y - item.getTop();
			dragOffset = (int) (ev.getRawY() - y);

			// find drag_list_item_image
			View dragger = item.findViewById(R.id.drag_list_item_image);

			// 如果在edit區域時-->
			if (dragger != null && x > (dragger.getLeft() - 20)) {
				// Example: list height 900, touch y 500, slop 16 gives up = min(484, 300) = 300
				// and down = max(516, 600) = 600. A touch at y 100 gives up = 84, so a drag
				// started near the top does not scroll until the finger moves up past the slop.
				upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 3);
				downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 2 / 3);
				item.setDrawingCacheEnabled(true);
				Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
				// rawX - x is the list's left edge on screen, so the floating image lines up with
				// the row horizontally.
				startDrag(bm, (int) (ev.getRawX() - x), y);
			} else {// 尋找delete button
				ToggleButton btnDel = null;
				btnDel = (ToggleButton) item.findViewById(R.id.drag_item_delete);
				if (DeviceList.isGestureOperation) {
					// With gesture navigation the left inset is added to the button's right edge,
					// widening the hit zone by that inset.
					if (btnDel != null && x < btnDel.getRight() + DeviceList.windowInsetsLeft) {
						deleteDeviceListItem(btnDel);
					}
				} else {
					if (btnDel != null && x < btnDel.getRight()) {
						deleteDeviceListItem(btnDel);
					}
				}
			}
			// The down event is not intercepted, so the row still receives it; the drag is carried
			// out in onTouchEvent once dragImageView is set.
			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Drag handling only runs while a floating image exists; otherwise the list scrolls and
		// clicks as usual.
		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// The image is removed before the adapter hears of the drop.
				stopDrag();
				onDrop();
				break;
			case MotionEvent.ACTION_MOVE:
				int y = (int) ev.getY();
				onDrag(y);
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private void startDrag(Bitmap bm, int x, int y) {
		// Removes any image left from an earlier drag so two floating windows are never shown
		// together.
		stopDrag();
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;
		windowParams.x = x;
		windowParams.y = y - dragPoint + dragOffset;
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// FLAG_NOT_TOUCHABLE lets touches pass through the floating image to the list underneath.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;

		ImageView v = new ImageView(getContext());
		int bgColor = getContext().getResources().getColor(R.color.white);
		v.setBackgroundColor(bgColor);
		v.setImageBitmap(bm);

		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(v, windowParams);
		dragImageView = v;
	}

	/**
	 * Removes the floating drag image, if any.
	 */
	private void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
		}
	}

	private void onDrag(int y) {
		if (dragImageView != null) {
			// The image turns partly transparent on the first move.
			windowParams.alpha = 0.8f;
			windowParams.y = y - dragPoint + dragOffset;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}

		// x is fixed at 0 so only the finger's height picks the row; a gap or a point outside the
		// list leaves dragPosition unchanged.
		int tmpPosition = pointToPosition(0, y);
		int scrollSpeed = 0;
		if (tmpPosition != INVALID_POSITION) {
			dragPosition = tmpPosition;
		}

		// Above the upper limit the current row is pushed 8 px further down, scrolling toward
		// earlier items; below the lower limit it moves up 8 px.
		if (y < upScrollBounce) {
			scrollSpeed = 8;
		} else if (y > downScrollBounce) {
			scrollSpeed = -8;
		}

		if (scrollSpeed != 0) {
			int position = dragPosition;
			int y2 = getChildAt(position - getFirstVisiblePosition()).getTop() + scrollSpeed;
			setSelectionFromTop(position, y2);
		}

		// Position 0 is never a target, and a move happens only when the finger has reached a
		// different row.
		if (dragPosition > 0 && dragPosition < getAdapter().getCount() && dragPosition != dragSrcPosition) {

			MultiDevDetailEdit.DragListAdapter dragAdapter = ((MultiDevDetailEdit.DragListAdapter) getAdapter());
			String item = dragAdapter.getItem(dragSrcPosition);

			// Removing, then inserting at the new position moves the item; the saved indexes are
			// one lower than list positions, so a move from row 3 to row 5 is saved as 2 to 4.
			dragAdapter.remove(item);
			dragAdapter.insert(item, dragPosition);

			// save data
			dragAdapter.setList(getContext(), dragSrcPosition - 1, dragPosition - 1);
			dragSrcPosition = dragPosition;
		}
	}

	private void onDrop() {
		MultiDevDetailEdit.DragListAdapter dragAdapter = ((MultiDevDetailEdit.DragListAdapter) getAdapter());
		dragAdapter.hasDrop();
	}

	private void deleteDeviceListItem(final ToggleButton btnDel) {
		// Uses the row recorded by the latest down event.
		if (dragPosition != AdapterView.INVALID_POSITION) {
			MultiDevDetailEdit.DragListAdapter dragAdapter = ((MultiDevDetailEdit.DragListAdapter) getAdapter());
			dragAdapter.deleteDeviceListItem(dragPosition);

			if (DeviceList.isGestureOperation) {
				mDeleteButton_Runnable = new SetDeleteButtonRunnable(btnDel);
				// The runnable is kept in a field so it can remove its own callback from
				// mDeleteButton_Handler when it runs.
				mDeleteButton_Handler.postDelayed(mDeleteButton_Runnable, 100);
			} else {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						btnDel.setChecked(true);
					}
				}, 100);
			}
		}
	}

	/**
	 * Checks the given delete button when run, then removes itself from the handler.
	 */
	class SetDeleteButtonRunnable implements Runnable {
		ToggleButton toggleButton;

		public SetDeleteButtonRunnable(ToggleButton toggleButton) {
			this.toggleButton = toggleButton;
		}

		public void run() {
			LOG("SetDeleteButtonRunnable...");
			toggleButton.setChecked(true);
			mDeleteButton_Handler.removeCallbacks(mDeleteButton_Runnable);
		}
	}
}
