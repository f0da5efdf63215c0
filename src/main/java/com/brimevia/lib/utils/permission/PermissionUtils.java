/*
 * Checks the overlay permission and opens the settings pages for all-files access and overlay
 * drawing. PermissionGrant offers callbacks with empty defaults.
 */
package com.brimevia.lib.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class PermissionUtils {
    /**
     * Request codes of requestSpecialPermission: all-files access and drawing over other apps.
     */
    private static final int CODE_MANAGE_STORAGE = 9;
    private static final int CODE_OVERLAY = 10;

    public interface PermissionGrant {
        /**
         * Default bodies let implementers override only the callback they need.
         */
        default void onPermissionGranted(int requestCode) {
        }

        default void onPermissionNotGranted() {
        }
    }

    public static boolean hasOverLays(Context context) {
        // Reads the current grant at call time, without asking the user.
        return Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system settings page for the permission that requestCode names; the result comes
     * back to activity's onActivityResult with the same code.
     */
    public static void requestSpecialPermission(Activity activity, int requestCode) {
        // The package: scheme points the settings page at this app.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent;
        // The all-files page exists only from Android 11. Below that, code 9 falls to the else and
        // nothing opens, as for any other code.
        if (requestCode == CODE_MANAGE_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri);
        } else if (requestCode == CODE_OVERLAY) {
            intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, uri);
        } else {
            return;
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
