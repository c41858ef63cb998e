/*
 * Lays out adapter views as equal cells of a paged grid and handles one gesture at a time across
 * its two touch methods. onInterceptTouchEvent watches a touch while children may still take it,
 * and onTouchEvent scrolls the pages or moves a picked tile. startTouch, checkStartSwipe and
 * endTouch share the gesture state (down point, swipe flag, long-press flag, dragged index), and
 * endTouch resets it so a new gesture starts clean. Pages sit at multiples of the view's width and
 * are shown by scrolling the content; a Scroller drives smooth slides through computeScroll.
 */
package com.pelmetra.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * A grid of colCount x rowCount tiles per page, with the pages side by side and swiped
 * horizontally. Item i lies on page i / (colCount * rowCount), filled row by row. A tap reports
 * the item under the finger; a long press picks the tile up, and dropping it on another cell of
 * the page moves it there and reports both positions. Blocking the pager stops swiping and
 * dragging, so the tiles get the touches.
 */
public class DraggableGridViewPager extends ViewGroup {
    /** Told when a dragged tile is dropped at another position; the tile view is already moved. */
    public interface OnRearrangeListener {
        /**
         * Only the child views are reordered; the adapter keeps its own order, so a later
         * dataSetChanged passes each position's adapter call the tile that now sits there.
         */
        void onRearrange(int oldIndex, int newIndex);
    }

    private int mColCount = 2;
    private int mRowCount = 2;
    /**
     * Holds a page index: setCurrentItem clamps it to 0..getPageCount()-1, and getIndexAt
     * multiplies it by the tiles per page.
     */
    private int mCurItem = 0;
    private boolean mBlock = false;

    private Adapter mAdapter;
    /**
     * Any adapter change, including invalidation, rebuilds the children in the same way.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }

        @Override
        public void onInvalidated() {
            dataSetChanged();
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener;
    private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
    private OnRearrangeListener mOnRearrangeListener;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    /**
     * Created on demand in onTouchEvent and recycled in endTouch, so it exists only during a
     * gesture that reached onTouchEvent.
     */
    private VelocityTracker mVelocityTracker;

    /**
     * mDownX and mDownY are where the current gesture began; mLastX is the x of the last swipe
     * step, and pages scroll by the difference from it.
     */
    private float mDownX, mDownY, mLastX;
    private boolean mIsBeingDragged = false;
    private boolean mLongPressed = false;
    /**
     * Child index of the tile being dragged, or -1. While it is set, moves go to the tile instead
     * of the pages.
     */
    private int mDragIndex = -1;

    /**
     * Posted on each down that does not interrupt a slide. It runs after the long-press timeout
     * unless a move past the touch slop, or endTouch, removes it first.
     */
    private final Runnable mLongPress = new Runnable() {
        @Override
        public void run() {
            // Set even when the press is on empty space, so lifting the finger afterwards reports
            // no tap.
            mLongPressed = true;
            int index = getIndexAt(mDownX, mDownY);
            // A press outside every tile stops here without starting a drag.
            if (index < 0) return;
            View child = getChildAt(index);
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemLongClick(null, child, index, mAdapter.getItemId(index));
            }
            // The picked tile is drawn above the others and follows the finger until it is dropped.
            mDragIndex = index;
            child.setAlpha(0.7f);
            // 8dp of elevation converted to pixels, e.g. 16px at density 2.
            child.setTranslationZ(8 * getResources().getDisplayMetrics().density);
            // Keeps the parent from taking the rest of the gesture while the tile follows the
            // finger.
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
    };

    public DraggableGridViewPager(Context context) {
        this(context, null);
    }

    public DraggableGridViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraggableGridViewPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        // Touch slop is how far a finger may move before the touch counts as a swipe; both values
        // are scaled to the screen density.
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
    }

    public void setAdapter(Adapter adapter) {
        // Unregistering from the old adapter keeps its later changes from rebuilding this grid.
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        // All children are removed first, so dataSetChanged hands the new adapter no old views and
        // every tile is made anew.
        removeAllViews();
        if (mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
        dataSetChanged();
    }

    /** Asks the adapter for each item's view, handing it the tile already at that position. */
    private void dataSetChanged() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View v = mAdapter.getView(i, old, this);
            // When the adapter returns the tile it was given, nothing moves; otherwise the new
            // view replaces the old one at the same index, so child order matches adapter
            // position.
            if (v != old) {
                if (old != null) removeViewAt(i);
                addView(v, i);
            }
        }
        while (getChildCount() > count) removeViewAt(getChildCount() - 1);
        // The page count may have shrunk, so the current page is clamped again and scrolled to.
        setCurrentItem(mCurItem);
        requestLayout();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        mOnRearrangeListener = listener;
    }

    public void setColCount(int colCount) {
        // Counts below 1 become 1, which keeps the divisions by mColCount and by tiles per page
        // from dividing by zero.
        mColCount = Math.max(1, colCount);
        // The tiles per page changed, so the page count and the current page's scroll position are
        // worked out again.
        setCurrentItem(mCurItem);
        requestLayout();
    }

    public void setRowCount(int rowCount) {
        mRowCount = Math.max(1, rowCount);
        setCurrentItem(mCurItem);
        requestLayout();
    }

    /** true stops swiping between pages and dragging tiles; the tiles then get every touch. */
    public void SetViewPagerBlock(boolean block) {
        mBlock = block;
        // Blocking mid-gesture ends it at once: a pending long press is cancelled, and a held tile
        // is dropped back on its own cell.
        if (block) endTouch();
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, false);
    }

    /** Shows the given page, sliding to it when smooth is true. */
    public void setCurrentItem(int item, boolean smooth) {
        // Example: 9 children at 2x2 give 3 pages, so a request for item 5 is clamped to page 2
        // and scrolls to x = 2 * width.
        mCurItem = Math.max(0, Math.min(item, getPageCount() - 1));
        int x = mCurItem * getWidth();
        // A slide already in progress is stopped first, so the new target replaces it.
        if (!mScroller.isFinished()) mScroller.abortAnimation();
        // Before layout the width is 0, so the jump is used instead; onLayout scrolls to the page
        // again once the width is known.
        if (smooth && getWidth() > 0) {
            mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
            postInvalidateOnAnimation();
        } else {
            scrollTo(x, 0);
        }
    }

    private int getPageCount() {
        int perPage = mColCount * mRowCount;
        // Ceiling division with a floor of one page: 5 tiles at 4 per page give (5 + 3) / 4 = 2
        // pages, and 0 tiles still give 1.
        return Math.max(1, (getChildCount() + perPage - 1) / perPage);
    }

    @Override
    public void computeScroll() {
        // Runs only while a smooth slide is active; each frame scrolls one step and asks for
        // another frame until the Scroller finishes.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The grid takes the sizes the specs give, whatever their mode, and splits them evenly
        // among the cells.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Integer division leaves any remainder unused at the right and bottom, e.g. 1000px across
        // 3 columns gives 333px cells and 1px spare.
        int cellW = (width - getPaddingLeft() - getPaddingRight()) / mColCount;
        int cellH = (height - getPaddingTop() - getPaddingBottom()) / mRowCount;
        int wSpec = MeasureSpec.makeMeasureSpec(Math.max(0, cellW), MeasureSpec.EXACTLY);
        int hSpec = MeasureSpec.makeMeasureSpec(Math.max(0, cellH), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(wSpec, hSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int perPage = mColCount * mRowCount;
        int cellW = (width - getPaddingLeft() - getPaddingRight()) / mColCount;
        int cellH = (b - t - getPaddingTop() - getPaddingBottom()) / mRowCount;
        for (int i = 0; i < getChildCount(); i++) {
            // Example at 2x2 with width 1000 and no padding: child 5 is on page 1, cell 1, so its
            // left edge is 1000 + 500 = 1500 and its top is 0.
            int page = i / perPage, cell = i % perPage;
            int left = page * width + getPaddingLeft() + (cell % mColCount) * cellW;
            int top = getPaddingTop() + (cell / mColCount) * cellH;
            getChildAt(i).layout(left, top, left + cellW, top + cellH);
        }
        // A slide in progress is left to finish; otherwise the current page is realigned to the
        // new width.
        if (mScroller.isFinished()) scrollTo(mCurItem * width, 0);
    }

    /** The position of the item whose cell on the current page holds the point, or -1. */
    private int getIndexAt(float x, float y) {
        // Touch points are relative to the view, not to its scrolled content, so the cell found is
        // on the page now shown.
        int cellW = (getWidth() - getPaddingLeft() - getPaddingRight()) / mColCount;
        int cellH = (getHeight() - getPaddingTop() - getPaddingBottom()) / mRowCount;
        if (cellW <= 0 || cellH <= 0) return -1;
        int col = (int) (x - getPaddingLeft()) / cellW;
        int row = (int) (y - getPaddingTop()) / cellH;
        // The casts truncate toward zero, so points just left of or above the padding would give
        // column or row 0; these checks reject them.
        if (x < getPaddingLeft() || y < getPaddingTop() || col >= mColCount || row >= mRowCount) return -1;
        // Example at 2x2 on page 1: row 1, column 0 gives 4 + 2 + 0 = item 6.
        int index = mCurItem * mColCount * mRowCount + row * mColCount + col;
        // Cells on a last page that have no tile return -1.
        return index < getChildCount() ? index : -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A blocked pager never intercepts, so children handle every touch.
        if (mBlock) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a tile is picked up, the gesture is taken from the children so that the
                // moves reach onTouchEvent.
                if (mDragIndex >= 0) return true;
                checkStartSwipe(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A tile picked up with no move since still lands here; the tile under it gets a cancel.
                boolean dragging = mDragIndex >= 0;
                if (dragging) dropTile(ev.getX(), ev.getY());
                endTouch();
                return dragging;
        }
        // Returning true once a swipe starts takes the gesture from the child that got the down.
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false while blocked also declines the down, so the gesture goes to whatever
        // lies below.
        if (mBlock) return false;
        // Every event of the gesture feeds the tracker, so the fling speed can be read at the up.
        if (mVelocityTracker == null) mVelocityTracker = VelocityTracker.obtain();
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down was already taken in onInterceptTouchEvent; keep the rest of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragIndex >= 0) {
                    View child = getChildAt(mDragIndex);
                    // The tile moves by the finger's offset from the press point, which lay inside
                    // the tile's own cell.
                    child.setTranslationX(ev.getX() - mDownX);
                    child.setTranslationY(ev.getY() - mDownY);
                } else {
                    checkStartSwipe(ev);
                    if (mIsBeingDragged) {
                        // Swiping scrolls by the finger's movement since the last step, kept
                        // between the first page and the last.
                        int max = (getPageCount() - 1) * getWidth();
                        int x = (int) (getScrollX() + mLastX - ev.getX());
                        scrollTo(Math.max(0, Math.min(x, max)), 0);
                        mLastX = ev.getX();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragIndex >= 0) {
                    dropTile(ev.getX(), ev.getY());
                } else if (mIsBeingDragged) {
                    // Velocity in pixels per second, the same unit as the minimum fling velocity.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float v = mVelocityTracker.getXVelocity();
                    // Without a fling the nearest page wins, e.g. scrollX 1300 at width 1000
                    // rounds to page 1. A fast enough fling moves one page from the current one
                    // instead, to the next page when the finger moves left (negative velocity);
                    // setCurrentItem clamps a page past either end.
                    int page = Math.round((float) getScrollX() / Math.max(1, getWidth()));
                    if (Math.abs(v) > mMinFlingVelocity) page = mCurItem + (v < 0 ? 1 : -1);
                    setCurrentItem(page, true);
                } else if (!mLongPressed) {
                    int index = getIndexAt(ev.getX(), ev.getY());
                    if (index >= 0 && mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(null, getChildAt(index), index, mAdapter.getItemId(index));
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled drag puts the tile back in its starting cell, and a cancelled swipe
                // slides back to the current page.
                if (mDragIndex >= 0) dropTile(mDownX, mDownY);
                if (mIsBeingDragged) setCurrentItem(mCurItem, true);
                endTouch();
                break;
        }
        // Every event is consumed while the pager is unblocked.
        return true;
    }

    private void startTouch(MotionEvent ev) {
        // Clears whatever the previous gesture left, such as a held tile or a pending long press,
        // before the new down point is stored.
        endTouch();
        mDownX = mLastX = ev.getX();
        mDownY = ev.getY();
        if (!mScroller.isFinished()) {
            // A touch during the slide to a page stops it there and carries on as a swipe.
            mScroller.abortAnimation();
            mIsBeingDragged = true;
            return;
        }
        // The long press fires only if no move past the slop, up or cancel removes it first.
        postDelayed(mLongPress, ViewConfiguration.getLongPressTimeout());
    }

    private void checkStartSwipe(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX), dy = Math.abs(ev.getY() - mDownY);
        // Movement past the slop in any direction rules out a long press, but only a mostly
        // horizontal one starts a swipe: with a slop of 16, dx 20 and dy 30 cancel the long press
        // but start no swipe.
        if (dx > mTouchSlop || dy > mTouchSlop) removeCallbacks(mLongPress);
        if (!mIsBeingDragged && !mLongPressed && dx > mTouchSlop && dx > dy) {
            mIsBeingDragged = true;
            mLastX = ev.getX();
            // Keeps scrollable parents from taking the swipe.
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void endTouch() {
        removeCallbacks(mLongPress);
        mIsBeingDragged = false;
        mLongPressed = false;
        // A tile still held is dropped at the down point, which lies in its own cell, so it stays
        // in place.
        if (mDragIndex >= 0) dropTile(mDownX, mDownY);
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /** Puts the dragged tile down on the cell under the point, moving it there if that is another cell. */
    private void dropTile(float x, float y) {
        int from = mDragIndex;
        // Cleared before anything else, so endTouch, which runs after every drop, finds no tile
        // left to drop.
        mDragIndex = -1;
        View child = getChildAt(from);
        child.setTranslationX(0);
        child.setTranslationY(0);
        child.setTranslationZ(0);
        child.setAlpha(1f);
        int to = getIndexAt(x, y);
        // A drop outside every tile, or on the tile's own cell, leaves the order unchanged.
        if (to < 0 || to == from) return;
        // Removing the tile and re-adding it at the target shifts the tiles in between: moving 1
        // to 3 in 0,1,2,3 gives 0,2,3,1.
        removeViewAt(from);
        addView(child, to);
        if (mOnRearrangeListener != null) mOnRearrangeListener.onRearrange(from, to);
    }
}
