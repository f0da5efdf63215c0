/*
 * Keeps a static, process-wide list of activities so code anywhere can finish one, the last, or
 * all of them, or reach the first. Adding is keyed on simple class name, so a second instance of
 * an already listed class is ignored.
 */
package com.belritra.okmusi.base;

import android.app.Activity;
import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.belritra.okmusi.router.IntentHelper;
import com.brimevia.lib.log.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Base application that keeps track of the open activities.
 */
public abstract class BaseApp extends MultiDexApplication {
    /**
     * Insertion order matters: getFirstActivity reads index 0 and removeLastActivity the last
     * index.
     */
    private static List<Activity> activitySet = new ArrayList<Activity>();

    public static boolean containActivity(Activity finishActivity) {
        boolean contains = false;
        for (Activity activity : activitySet) {
            // Matching is by simple class name, not instance, so two objects of one class count as
            // one.
            if (activity.getClass().getSimpleName().equals(finishActivity.getClass().getSimpleName())) {
                contains = true;
                break;
            }
        }
        return contains;
    }

    synchronized public static void addActivity(Activity finishActivity) {
        if (!containActivity(finishActivity)) {
            activitySet.add(finishActivity);
        }
    }

    synchronized public static void removeActivity(Activity finishActivity) {
        if (containActivity(finishActivity)) {
            // remove matches by equals, so only this exact instance leaves the list.
            activitySet.remove(finishActivity);
        }
    }


    synchronized public static void finishAll() {
        // Finishes each listed activity but leaves all of them in the list.
        for (Activity act : activitySet) {
            if (containActivity(act)) {
                if (act != null) {
                    act.finish();
                }
            }
        }
    }

    /**
     * Starts the main activity again.
     */
    public static void restartMainActivity(Context mContext) {
        IntentHelper.startMainActivity(mContext);
    }

    synchronized public static void removeLastActivity() {
        // On an empty list the index is -1 and get throws IndexOutOfBoundsException; a finished
        // activity stays listed.
        Activity activity = activitySet.get(activitySet.size() - 1);
        if (activity != null) {
            activity.finish();
        }
    }

    synchronized public static Activity getFirstActivity() {
        if (activitySet.size() > 0) {
            Activity activity = activitySet.get(0);
            return activity;
        }
        return null;
    }

    synchronized public static void finishActivity(String sClassName) {
        for (int i = 0; i < activitySet.size(); ++i) {
            Activity activity = activitySet.get(i);
            L.e("finishActivity", activity.getClass().getName() + "," + sClassName);
            // Unlike containActivity this compares the fully qualified name; only the first match
            // is finished and removed.
            if (activity.getClass().getName().equals(sClassName)) {
                activity.finish();
                activitySet.remove(i);
                return;
            }
        }
    }

}
