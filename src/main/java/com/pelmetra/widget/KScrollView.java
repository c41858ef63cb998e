/*
 * A ScrollView that passes every scroll position change to one optional listener, with the view
 * itself as the first argument so one listener can serve several views.
 */
package com.pelmetra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class KScrollView extends ScrollView {
    public interface ScrollViewListener {
        void onScrollChanged(KScrollView scrollView, int x, int y, int oldX, int oldY);
    }

    private ScrollViewListener scrollViewListener = null;

    public KScrollView(Context context) {
        super(context);
    }

    public KScrollView(Context context,AttributeSet attrs,int defStyle) {
        super(context, attrs, defStyle);
    }

    public KScrollView(Context context,AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // Super runs first so the view's own scroll handling is done before the listener sees the
        // new and old offsets; with no listener set, nothing else happens.
        super.onScrollChanged(x, y, oldX, oldY);

        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldX, oldY);
        }
    }
}
