/*
 * Converts dp to pixels and reads display sizes from the context's metrics or from the activity's
 * display.
 */
package com.brimevia.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class PixelUtils {

    /**
     * dp in pixels for the screen density, rounded: 5dp at density 3 gives 15.
     */
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest for positive values: 5dp at density 1.5
        // is 7.5, which gives 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Width of the area the app may draw in, in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Height of the area the app may draw in, without system bars that the display takes away.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Full physical height of the display, system bars included.
     */
    public static int getScreenHeight2(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // getRealMetrics fills in the full display size, unlike the resource metrics used above.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }
}
