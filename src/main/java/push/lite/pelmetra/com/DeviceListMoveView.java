/*
 * A ListView whose rows can be reordered by dragging a handle, opened by tapping, or deleted
 * through a toggle button. All choices are made on ACTION_DOWN in onInterceptTouchEvent. A touch
 * on the handle starts a drag: a snapshot of the row is added as a floating window. A touch left
 * of the delete toggle's right edge deletes the row. Once the floating image exists, onTouchEvent
 * sends moves to onDrag, which moves the image, autoscrolls and shifts adapter items. Up or cancel
 * removes the image and records a drop. Without a drag, onTouchEvent treats down and up as a tap
 * that opens the item.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

public class DeviceListMoveView extends ListView {
	private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    /**
     * Cleared by a move beyond 90 px in onTouchEvent or by a delete; checked on ACTION_UP to
     * choose between opening the detail and unselecting.
     */
    private boolean goDeviceEditFlag = false;  // used for DEVICE EDITS
    /**
     * Set by onDrop and read through isDragItem().
     */
    private boolean isDragItemFlag = false;
    /**
     * dragSrcPosition is the adapter position the dragged item now occupies; dragPosition is the
     * row under the finger. Position 0 is never a move target, and adapter list calls get these
     * values minus one.
     */
    private int dragSrcPosition, dragPosition;
    private int dragPoint;      // At what offset inside the item did the user grab it
    private int dragOffset;     // The difference between screen coordinates and coordinates in this view
    private ImageView dragImageView;
    private int downY, downX;
    /**
     * Screen-relative y limits in view coordinates: above upScrollBounce or below
     * downScrollBounce, each move event scrolls the list by 8 px.
     */
    private int upScrollBounce, downScrollBounce;
    private int scaledTouchSlop;  // touch slop used for the drag scroll bounds

    private void LOG(TypeDefine.LL type, String cmd) { PelmetraLib.LOG(type, "DeviceListMoveView", cmd); }	
    private void LOG(String cmd) { PelmetraLib.LOG(TypeDefine.LL.D, "DeviceListMoveView", cmd); }   
    
    public DeviceListMoveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Density-scaled slop keeps autoscroll from starting until the finger has moved slightly
        // past where the drag began.
        scaledTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            // Both positions start at the touched row; they separate only as onDrag moves the
            // item.
            dragSrcPosition = dragPosition = pointToPosition(x, y);
            if (dragPosition == INVALID_POSITION) {
                return super.onInterceptTouchEvent(ev);
            }
            // Under gesture navigation, touches in the left or right inset strips are left to the
            // system. For example, with width 1080, both insets 40 and x = 20, the list handles
            // the touch normally.
            if (DeviceList.isGestureOperation && ! (DeviceList.isGestureOperation 
            		&& (x < DeviceList.DisplayMetricsWidth - DeviceList.windowInsetsRight && x > DeviceList.windowInsetsLeft)) ) {
            	return super.onInterceptTouchEvent(ev);
            }
            
            // getChildAt counts only visible children, so the adapter position is converted. For
            // example, first visible 5 and touched 7 gives child 2.
            ViewGroup itemView = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
            // dragPoint is the finger's distance below the row's top. dragOffset converts view y
            // to screen y for the overlay window.
            dragPoint = y - itemView.getTop();
            dragOffset = (int) (ev.getRawY() - y);
            View dragger = itemView.findViewById(R.id.drag_list_item_image);
            // Dragging is refused while the search bar is shown with non-blank text.
            boolean searchErrorFlag = (isSearchBarShow && ! searchBarText.trim().isEmpty());
            
            // The handle's hit area reaches 20 px to its left.
            if (dragger != null && x > dragger.getLeft() - 20 && ! searchErrorFlag ) {
                // Example with height 900, y = 100 and slop 16: upScrollBounce = min(84, 300) = 84
                // and downScrollBounce = max(116, 600) = 600.
                upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 3);
                downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 2 / 3);
                // temporarily replace with this new image that is being dragged.
                itemView.setDrawingCacheEnabled(true);
                // The row's drawing cache becomes the image shown in the floating window.
                Bitmap bitmap = Bitmap.createBitmap(itemView.getDrawingCache());
                startDrag(bitmap, y);
            } else {
                // Delete path, taken when the touch is not on the handle or dragging is refused.
                ToggleButton deleteButton = (ToggleButton) itemView.findViewById(R.id.drag_item_delete);
                
                if (DeviceList.isGestureOperation) {
                	// With gesture navigation, the button's hit area is widened by the left inset.
                	if (deleteButton != null && x < deleteButton.getRight() + DeviceList.windowInsetsLeft)
                		deleteDeviceListItem(deleteButton);
                } else {
                	if (deleteButton != null && x < deleteButton.getRight())
                		deleteDeviceListItem(deleteButton);
                }               	
            }
            // Returning false leaves the down with the row's children; the drag is then driven by
            // onTouchEvent, because dragImageView is now set.
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While dragging, every event is consumed here, so the list does not scroll or click as
        // usual.
        if (dragImageView != null && dragPosition != INVALID_POSITION) {
            int action = ev.getAction();
            switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchUP((int) ev.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                onDrag((int) ev.getY());
                break;
            }
            return true;
        } else if ( dragImageView == null) {
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) ev.getX();
				downY = (int) ev.getY();
				// Uses the same inset-strip rule as interception, so edge touches never select a
				// row.
				if (! DeviceList.isGestureOperation || 
						(DeviceList.isGestureOperation && (downX < DeviceList.DisplayMetricsWidth - DeviceList.windowInsetsRight && downX > DeviceList.windowInsetsLeft)) ) {
					goDeviceEditFlag = true;
					selectDeviceEditItem();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				int deviationx = (int) ev.getX() - downX;
				int deviationy = (int) ev.getY() - downY;
				// Example: a 100 px move in either axis cancels the tap, and ACTION_UP then only
				// unselects the row.
				if (deviationx > 90 || deviationx < -90 || deviationy > 90 || deviationy < -90) {
					goDeviceEditFlag = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (goDeviceEditFlag)
					gotoDeviceDetail();
					else
					unselectDeviceEditItem();
				break;
			}
        }
        // super still runs in tap mode, so normal scrolling and flinging keep working.
        return super.onTouchEvent(ev);
    }

    private void startDrag(Bitmap bitmap, int y) {
        // Removes any earlier overlay, so at most one floating image exists.
        stopDrag();
        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = 0;
        // Places the image's top where the row's top is on screen. Example: y = 300, dragPoint 40
        // and dragOffset 200 give 460.
        windowParams.y = y - dragPoint + dragOffset;
        windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not touchable, so touches pass through to the list and keep reaching onTouchEvent.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        imageView.setImageBitmap(bitmap);
        windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(imageView, windowParams);
        dragImageView = imageView;
    }

    private void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    private void onDrag(int y) {
        if (dragImageView != null) {
            // Translucency is applied from the first move onward.
            windowParams.alpha = 0.8f;
            windowParams.y = y - dragPoint + dragOffset;
            windowManager.updateViewLayout(dragImageView, windowParams);
        }
        // Only the row matters, so x is 0. When the finger is between rows or past the list, the
        // last valid position is kept.
        int tempPosition = pointToPosition(0, y);
        if (tempPosition != INVALID_POSITION) {
            dragPosition = tempPosition;
        }
        int scrollStepY = 0;
        if (y < upScrollBounce) {
        	scrollStepY = 8;
        } else if (y > downScrollBounce) {
        	scrollStepY = -8;
        }
        if (scrollStepY != 0) {
            // setSelectionFromTop keeps the row under the finger at its top plus the step,
            // shifting the content 8 px per move event.
            View view = getChildAt(dragPosition - getFirstVisiblePosition());
            if (view != null) {
                int pos = view.getTop();
                setSelectionFromTop(dragPosition, pos + scrollStepY);
            }
        }
        // Moves one row at a time as the finger crosses rows. Example: from 3 to 4, the item is
        // removed, inserted at 4, setList(2, 3) runs, and the source becomes 4.
        if (dragPosition > 0 && dragPosition < getAdapter().getCount()
                && dragPosition != dragSrcPosition) {
            DeviceListEdit.DragListAdapter adapt = (DeviceListEdit.DragListAdapter) getAdapter();
            String dragItem = adapt.getItem(dragSrcPosition);
            adapt.remove(dragItem);
            adapt.insert(dragItem, dragPosition);
            adapt.setList(getContext(), dragSrcPosition - 1, dragPosition - 1);
            dragSrcPosition = dragPosition;
        }
    }

    private void onDrop(int y) {
    	LOG("DeviceListMoveView.java -> onDrop");
        isDragItemFlag = true;
    }
    
    /**
     * Hands the first visible position to the adapter along with the save request.
     */
    public void savePref() {
    	LOG("DeviceListMoveView.java -> savePref");
        DeviceListEdit.DragListAdapter adapt = ((DeviceListEdit.DragListAdapter) getAdapter());
        adapt.savePref(getFirstVisiblePosition());
    }
    
    /**
     * Removes the overlay, then records the drop.
     */
    public void touchUP(int y) {
        stopDrag();
        onDrop(y);
    }
    
    /**
     * The detail call uses the list index dragPosition - 1. Select and unselect below use the
     * visible child index instead.
     */
    private void gotoDeviceDetail() {
    	if (dragPosition != INVALID_POSITION) {
            DeviceListEdit.DragListAdapter adapt = ((DeviceListEdit.DragListAdapter) getAdapter());
            adapt.GotoDeviceDetail(dragPosition - 1);
    	}   	
    }
    
    private void selectDeviceEditItem() {
    	if (dragPosition != INVALID_POSITION) {
    		DeviceListEdit.DragListAdapter adapt = ((DeviceListEdit.DragListAdapter) getAdapter());
    		adapt.selectDeviceEditItem(dragPosition - getFirstVisiblePosition());
    	}
    }
    
    private void unselectDeviceEditItem() {
    	if (dragPosition != INVALID_POSITION) {
    		DeviceListEdit.DragListAdapter adapt = ((DeviceListEdit.DragListAdapter) getAdapter());
    		adapt.unselectDeviceEditItem(dragPosition - getFirstVisiblePosition());
    	}
    }
    
	/**
	 * Created on the thread that builds the view, so posted runnables run there.
	 */
	public Handler mDeleteButton_Handler = new Handler();    
	public SetDeleteButtonRunnable  mDeleteButton_Runnable;
	
	/**
	 * Checks the toggle when run, then removes any still-pending posts of the runnable held in the
	 * field.
	 */
	class SetDeleteButtonRunnable implements Runnable {
		ToggleButton tb;
		
	    public SetDeleteButtonRunnable(ToggleButton tb) {
	    	this.tb = tb;
		}
	    		
		@Override
		public void run() {
			LOG("SetDeleteButtonRunnable...");
			tb.setChecked(true);
	    	mDeleteButton_Handler.removeCallbacks(mDeleteButton_Runnable);
		}
	};
	
    /**
     * Clears goDeviceEditFlag so the following ACTION_UP does not open the detail. Passes the raw
     * position to the adapter, then re-checks the toggle 100 ms later.
     */
    private void deleteDeviceListItem(final ToggleButton tb) {
    	if (dragPosition != INVALID_POSITION) {
    		goDeviceEditFlag = false;
    		DeviceListEdit.DragListAdapter adapt = ((DeviceListEdit.DragListAdapter) getAdapter());
    		adapt.deleteDeviceListItem(dragPosition) ; 
        
    		if (DeviceList.isGestureOperation) {
				// Under gesture navigation the runnable is kept in a field so it can remove its
				// own pending posts.
				mDeleteButton_Runnable = new SetDeleteButtonRunnable(tb);
				mDeleteButton_Handler.postDelayed(mDeleteButton_Runnable, 100);
			} else {
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						tb.setChecked(true);
					}
				}, 100);
			}
		}
    }
    
    public boolean isDragItem() {
    	return isDragItemFlag;
    }
    
    /**
     * Set from outside. Together with isSearchBarShow, it is consulted on each down to decide
     * whether dragging is allowed.
     */
    String searchBarText = "";
    
    public void setSearchBarText(String text) {
    	searchBarText = text;
    }
    
    boolean isSearchBarShow = false;
    
    public void setSearchBarShow(boolean isShow) {
    	isSearchBarShow = isShow;
    }
}
