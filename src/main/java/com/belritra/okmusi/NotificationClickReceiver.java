/*
 * Handles a notification-click broadcast by opening the music player. If a running process has the
 * package name, it starts PlayerActivity in a new task. Otherwise it starts the package's launch
 * intent with the extra "atcion" set to "showmusic", so the app starts and can route to music.
 */
package com.belritra.okmusi;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belritra.okmusi.music.PlayerActivity;

import java.util.List;

public class NotificationClickReceiver extends BroadcastReceiver {
    public static final int CLICK_DOWNLOADING_TYPE = 2;
    public static final int CLICK_MUSIC_TYPE = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name is passed as the process name to look for.
        if (isProessRunning(context, context.getPackageName())) {
            Log.i("NotificationClickReceiver", "the app process is alive");
            // A broadcast receiver's context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
            // required for startActivity.
            Intent targetIntent = new Intent(context, PlayerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.putExtra("atcion", "showmusic");
            context.startActivity(targetIntent);
        } else {
            Log.i("NotificationClickReceiver", "the app process is dead");
            // The launch intent opens the package's launcher activity, with its flags replaced by
            // the same task flags used above.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntent.putExtra("atcion", "showmusic");
            context.startActivity(launchIntent);
        }
    }

    /**
     * 判断进程是否运行
     */
    public static boolean isProessRunning(Context context, String processName) {
        // Scans every running app process and returns true if any processName equals the given
        // name exactly; the loop does not stop at the first match.
        boolean isRunning = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : lists) {
            if (info.processName.equals(processName)) {
                isRunning = true;
            }
        }
        return isRunning;
    }
}
