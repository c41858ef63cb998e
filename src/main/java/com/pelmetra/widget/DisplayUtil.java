/*
 * Returns the size in pixels of the screen area left for app content, as a Rect anchored at 0,0.
 */
package com.pelmetra.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;

public class DisplayUtil {
    public static Rect getUsableScreenSize(Context context) {
        // On API 30 and later, the result is the current window bounds minus the left+right and
        // top+bottom insets of the system bars and display cutout, counted even while the bars are
        // hidden. For example, bounds of 1080x2400 with insets of 80 at the top and 48 at the
        // bottom give 1080x2272.
        if (Build.VERSION.SDK_INT >= 30) {
            WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
            // With no window manager, an empty 0x0 Rect is returned.
            if (windowManager == null) return new Rect();

            WindowMetrics windowMetrics = windowManager.getCurrentWindowMetrics();
            WindowInsets windowInsets = windowMetrics.getWindowInsets();

            int insetsWidth = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout()).left
                    + windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout()).right;
            int insetsHeight = windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout()).top
                    + windowInsets.getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars() | WindowInsets.Type.displayCutout()).bottom;

            final int width = windowMetrics.getBounds().width() - insetsWidth;
            final int height = windowMetrics.getBounds().height() - insetsHeight;
            return new Rect(0, 0, width, height);
        } else {
            // Before API 30 the resources' display metrics are used as they are, with no inset
            // subtracted.
            final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            final int width = displayMetrics.widthPixels;
            final int height = displayMetrics.heightPixels;
            return new Rect(0, 0, width, height);
        }
    }
}
