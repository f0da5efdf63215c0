/*
 * Builds the toast's view in code on every call: a horizontal box with a rounded, translucent dark
 * background, an optional icon and white 14sp text. It is shown centered through a single static
 * Toast. A call made off the main thread reposts itself to a main-looper handler and runs again
 * there, so all view building and every use of sToast happen on the main thread.
 */
package com.belritra.okmusi.custom;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The app's toast: a dark rounded box with an icon (a drawable id; 0 or Toast.LENGTH_SHORT in
 * that place shows none) and the message, in the middle of the screen. A new toast replaces the
 * one still showing. Callable from any thread: the toast is shown on the main thread.
 */
public class CustomToast {
    /**
     * The toast shown last, kept only so the next call can cancel it. It is read and written only
     * on the main thread.
     */
    private static Toast sToast;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, CharSequence msg, int icon) {
        showToastWithIcon(context, msg, icon, Toast.LENGTH_SHORT);
    }

    /**
     * durationMs is in milliseconds; a toast lasts either the short or the long time, so anything
     * above 2 seconds shows long.
     */
    public static void showToast(Context context, CharSequence msg, int icon, int durationMs) {
        // For example, 3000 ms shows long, while 2000 ms and 1500 ms both show short.
        showToastWithIcon(context, msg, icon, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    /**
     * duration is Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToastWithIcon(final Context context, final CharSequence msg, final int icon, final int duration) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The posted runnable runs on the main looper, so on re-entry it passes this check and
            // builds the toast.
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToastWithIcon(context, msg, icon, duration);
                }
            });
            return;
        }
        // The application context is used where there is one, so the toast held in sToast does not
        // keep an activity alive.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        float density = app.getResources().getDisplayMetrics().density;

        LinearLayout box = new LinearLayout(app);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (14 * density);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xE6333333);
        bg.setCornerRadius(8 * density);
        box.setBackground(bg);

        // Small numbers are the Toast length constants passed in the icon place, not drawables.
        if (icon > Toast.LENGTH_LONG) {
            ImageView iv = new ImageView(app);
            iv.setImageResource(icon);
            int size = (int) (22 * density);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = (int) (10 * density);
            box.addView(iv, lp);
        }
        TextView tv = new TextView(app);
        tv.setText(msg);
        tv.setTextColor(0xFFFFFFFF);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        box.addView(tv);

        // Cancelling the old toast first means a burst of calls shows only the newest message,
        // instead of queueing them one after another.
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = new Toast(app);
        sToast.setDuration(duration);
        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.setView(box);
        sToast.show();
    }
}
