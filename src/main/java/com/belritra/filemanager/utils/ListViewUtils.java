package com.belritra.filemanager.utils;

import android.app.Activity;
import android.widget.AbsListView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * Utility class for list views.
 */

public class ListViewUtils {

    /**
     * Helper methods to add the system bar insets as padding to list views.
     * @param listView the list-view to work on
     * @param activity the original activity
     */
    public static void addListViewHeader(AbsListView listView, Activity activity) {
        addListViewPadding(listView, activity, false);
    }

    /**
     * Top and bottom padding always come from the system bar insets, replacing the list's own.
     * Left padding is kept. When right is true the list's right padding is kept instead of the
     * right inset.
     */
    public static void addListViewPadding(AbsListView listView, Activity activity, boolean right) {
        SystemBarTintManager systemBarTintManager = new SystemBarTintManager(activity);
        int left = listView.getPaddingLeft();
        int top = systemBarTintManager.getConfig().getPixelInsetTop(true);
        int bottom = systemBarTintManager.getConfig().getPixelInsetBottom();
        int rightPadding = systemBarTintManager.getConfig().getPixelInsetRight();
        if (right) {
            rightPadding = listView.getPaddingRight();
        }

        listView.setPadding(left,top,rightPadding,bottom);
    }
}
