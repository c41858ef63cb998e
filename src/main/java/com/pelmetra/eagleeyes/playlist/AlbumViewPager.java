package com.pelmetra.eagleeyes.playlist;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager that swipes through one day's images (viewPagerMain). Each page's ImageViewHelper
 * holds it so that a zoomed image keeps its drags instead of the pager turning the page.
 */
public class AlbumViewPager extends ViewPager {
    public AlbumViewPager(Context context) {
        super(context);
    }

    public AlbumViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
