/*
 * Shows short toasts; the resource-id overload resolves the text itself and does nothing for a
 * null context, while the string overload passes context straight to Toast.
 */
package com.brimevia.lib.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(final Context context, final int message) {

        if (context != null) {
            show(context,context.getResources().getString(message));
        }
    }

    public static void show(final Context context, final String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();

    }


}
