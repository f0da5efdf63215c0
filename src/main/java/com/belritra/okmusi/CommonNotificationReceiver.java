/*
 * Broadcast receiver that reopens the app when a notification broadcast arrives, copying the
 * incoming EXTRA_GOOGLE_PUSH_DATA string extra onto the intent it starts. When a running process
 * is named exactly like the package, it starts MainActivity. Otherwise it starts the package's
 * launcher intent.
 */
package com.belritra.okmusi;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class CommonNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (isProessRunning(context, context.getPackageName())) {
            Log.e("CommonNtfReceiver", "the app process is alive");
            Intent mainIntent = new Intent(context, MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required here because startActivity is called from a
            // receiver context rather than an activity.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mainIntent.putExtra("EXTRA_GOOGLE_PUSH_DATA" , intent.getStringExtra("EXTRA_GOOGLE_PUSH_DATA"));
            context.startActivity(mainIntent);
        } else {
            Log.e("CommonNtfReceiver2", "the app process is alive");
            Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // setFlags replaces any flags the launcher intent already carried, whereas the branch
            // above adds to them with addFlags.
            launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launcherIntent.putExtra("EXTRA_GOOGLE_PUSH_DATA" , intent.getStringExtra("EXTRA_GOOGLE_PUSH_DATA"));
            context.startActivity(launcherIntent);
        }
    }

    /**
     * Compares every process from getRunningAppProcesses against the exact name, so a process
     * whose name carries a suffix does not match. The loop keeps going after a hit, so the result
     * only says whether any process matched.
     */
    public static boolean isProessRunning(Context ctx, String proessName) {
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) ctx
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am
                .getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.processName.equals(proessName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }
}
