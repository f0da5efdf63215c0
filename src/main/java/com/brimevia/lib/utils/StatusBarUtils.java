/*
 * Pushes a view's content below the status bar, whose height comes from the framework dimension.
 */
package com.brimevia.lib.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * For layouts drawn under a transparent status bar.
 */
public class StatusBarUtils {

    /**
     * Grows view by the status bar height and pads its top by as much, so its content starts
     * below the bar. A view with a fixed height gets the extra height; a wrapping one grows
     * through the padding.
     */
    public static void setHeightAndPadding(Context context, View view) {
        int statusBarHeight = getStatusBarHeight(context);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // MATCH_PARENT and WRAP_CONTENT are negative, so only an exact height grows: 150 px with a
        // 72 px bar becomes 222 px.
        if (params != null && params.height > 0) {
            params.height += statusBarHeight;
            view.setLayoutParams(params);
        }
        // Adds to the current padding, so calling twice on one view shifts it twice.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A missing resource gives 0, which leaves the view unchanged.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }
}
