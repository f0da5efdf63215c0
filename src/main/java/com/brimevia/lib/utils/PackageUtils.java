/*
 * Reads this app's package version, the platform release and whether the app is in the foreground.
 * The version getters share getPackageInfo and fall back to 0 or "" when it returns null.
 */
package com.brimevia.lib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public class PackageUtils {

    /**
     * The installed version code of this app, 0 if the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Same as getVersionCode: the number that tells one release from the next.
     */
    public static int getVersion(Context context) {
        return getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getAndroidReleaseVersion() {
        // The user-visible release string, not the SDK level.
        return Build.VERSION.RELEASE;
    }

    /**
     * True unless a process of this app runs in the foreground, i.e. shows an activity the user
     * sees.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null list is treated as background, so the method returns true.
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Only processes marked foreground count. pkgList names every package running in
                // that process, and each is matched against this app's name.
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        if (pkg.equals(context.getPackageName())) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 requests only the basic fields, which include the version code and name.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is printed and swallowed; callers turn null into their defaults.
            e.printStackTrace();
            return null;
        }
    }
}
