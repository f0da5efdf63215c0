/*
 * Collects update-check settings through Builder. On start it throttles checks using a timestamp
 * saved in private SharedPreferences, then hands every setting to CheckUpdateTask. The Builder
 * writes straight into the single UpdateWrapper it created, so build returns that same object, and
 * setters called after build still change it. Both the wrapper and its preferences use the
 * application context, so no Activity is held.
 */
package com.brimevia.lib;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import com.brimevia.lib.net.CheckUpdateTask;

/**
 * Entry point of the update check: new UpdateWrapper.Builder(context)...build().start().
 */
public class UpdateWrapper {
    /**
     * The preference file and key are the only lasting state. The stored value is the wall-clock
     * time, in milliseconds, of the last check that was started.
     */
    private static final String PREFS = "update_wrapper";
    private static final String KEY_LAST_CHECK = "last_check_time";

    private Context mContext;
    /**
     * Minimum gap between checks, in milliseconds. Zero or a negative value turns the throttle
     * off.
     */
    private long mTime;
    private int mNotificationIcon;
    private String mUrl;
    private boolean mIsShowToast;
    private boolean mIsShowNetworkErrorToast;
    private boolean mIsShowBackgroundDownload;
    private CheckUpdateTask.Callback mCallback;
    private Class<? extends FragmentActivity> mCustomsActivity;

    private UpdateWrapper() {
    }

    /**
     * Checks now, unless a time was set and less than that many milliseconds have passed since
     * the last check (0 checks every time).
     */
    public void start() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        // For example, with mTime 86400000 and the last check 3600000 ms ago, 3600000 < 86400000,
        // so nothing happens. With no stored time the default 0 makes the gap equal to the current
        // time, so the first check runs unless mTime is larger than that.
        if (mTime > 0 && now - prefs.getLong(KEY_LAST_CHECK, 0) < mTime) {
            return;
        }
        // The time is saved before the task starts, so a check that later fails still counts
        // toward the throttle. apply writes it in the background.
        prefs.edit().putLong(KEY_LAST_CHECK, now).apply();
        new CheckUpdateTask(mContext, mUrl, mNotificationIcon, mIsShowToast, mIsShowNetworkErrorToast,
                mIsShowBackgroundDownload, mCustomsActivity, mCallback).start();
    }

    public static class Builder {
        private final UpdateWrapper wrapper = new UpdateWrapper();

        public Builder(Context context) {
            wrapper.mContext = context.getApplicationContext();
        }

        public Builder setTime(long time) {
            wrapper.mTime = time;
            return this;
        }

        public Builder setNotificationIcon(int notificationIcon) {
            wrapper.mNotificationIcon = notificationIcon;
            return this;
        }

        public Builder setUrl(String url) {
            wrapper.mUrl = url;
            return this;
        }

        public Builder setIsShowToast(boolean isShowToast) {
            wrapper.mIsShowToast = isShowToast;
            return this;
        }

        public Builder setIsShowNetworkErrorToast(boolean isShowNetworkErrorToast) {
            wrapper.mIsShowNetworkErrorToast = isShowNetworkErrorToast;
            return this;
        }

        public Builder setIsShowBackgroundDownload(boolean isShowBackgroundDownload) {
            wrapper.mIsShowBackgroundDownload = isShowBackgroundDownload;
            return this;
        }

        public Builder setCallback(CheckUpdateTask.Callback callback) {
            wrapper.mCallback = callback;
            return this;
        }

        /**
         * The UpdateActivity subclass opened when a newer version is found.
         */
        public Builder setCustomsActivity(Class<? extends FragmentActivity> customsActivity) {
            wrapper.mCustomsActivity = customsActivity;
            return this;
        }

        public UpdateWrapper build() {
            return wrapper;
        }
    }
}
