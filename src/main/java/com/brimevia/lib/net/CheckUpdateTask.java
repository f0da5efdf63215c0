/*
 * Runs one update check. start() tests the network, then a worker thread downloads and parses the
 * JSON and posts the outcome to a main-looper Handler. There onResult() compares versions, may
 * open the configured activity and calls the Callback. Every setting is fixed in the constructor,
 * and each start() makes a new request.
 */
package com.brimevia.lib.net;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.brimevia.lib.R;
import com.brimevia.lib.bean.VersionModel;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.NetWorkUtils;
import com.brimevia.lib.utils.PackageUtils;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the update JSON (a VersionModel) on a worker thread and answers on the main thread: a
 * higher versionCode than the installed one opens the update activity and reports
 * callBack(model, true); otherwise callBack(model, false), so the caller may say that this is the
 * latest version. Any failure reports onError().
 */
public class CheckUpdateTask {
    /**
     * Milliseconds, applied to connecting and to each read separately.
     */
    private static final int TIME_OUT = 15000;

    private final Context mContext;
    private final String mUrl;
    private final int mNotificationIcon;
    private final boolean mIsShowToast;
    private final boolean mIsShowNetworkErrorToast;
    private final boolean mIsShowBackgroundDownload;
    private final Class<? extends FragmentActivity> mActivity;
    private final Callback mCallback;
    /**
     * Bound to the main looper, so onResult always runs on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        /**
         * isCancel is true when a newer version was found and the update screen has been opened
         * instead of the "latest version" answer.
         */
        void callBack(VersionModel model, boolean isCancel);

        void onError();
    }

    public CheckUpdateTask(Context context, String url, int notificationIcon, boolean isShowToast, boolean isShowNetworkErrorToast,
                           boolean isShowBackgroundDownload, Class<? extends FragmentActivity> activity, Callback callback) {
        mContext = context;
        mUrl = url;
        mNotificationIcon = notificationIcon;
        mIsShowToast = isShowToast;
        mIsShowNetworkErrorToast = isShowNetworkErrorToast;
        mIsShowBackgroundDownload = isShowBackgroundDownload;
        mActivity = activity;
        mCallback = callback;
    }

    /**
     * Offline, no request is made: the network toast shows when it was asked for, and onError
     * follows.
     */
    public void start() {
        if (!NetWorkUtils.isNetAvaliable(mContext)) {
            if (mIsShowNetworkErrorToast) {
                Toast.makeText(mContext, R.string.error_please_check_network, Toast.LENGTH_SHORT).show();
            }
            if (mCallback != null) mCallback.onError();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when anything throws: no connection, a non-200 status, an unreadable
                // body or a parse exception all end in onError.
                VersionModel model = null;
                try {
                    model = (VersionModel) GsonUtils.jsonToObject(fetch(mUrl), VersionModel.class);
                } catch (Exception e) {
                    // Logs the failure; the callback gets no detail, only onError.
                    L.e("CheckUpdateTask", mUrl + " -> " + e);
                }
                final VersionModel result = model;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onResult(result);
                    }
                });
            }
        }, "CheckUpdateTask").start();
    }

    private void onResult(VersionModel model) {
        if (model == null) {
            if (mCallback != null) mCallback.onError();
            return;
        }
        // Example: reply versionCode 13 and installed code 12 make newer true; equal codes count
        // as not newer.
        boolean newer = model.getVersionCode() > PackageUtils.getVersionCode(mContext);
        if (newer && mActivity != null) {
            Intent intent = new Intent(mContext, mActivity);
            // mContext may be a non-activity context, which needs a new task to start an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("model", model);
            intent.putExtra("is_show_toast", mIsShowToast);
            intent.putExtra("notification_icon", mNotificationIcon);
            // No last_version extra is set, so UpdateActivity opens on the update prompt.
            intent.putExtra("is_show_background_download", mIsShowBackgroundDownload);
            mContext.startActivity(intent);
        }
        // The flag is true only when the update screen was started. With no activity class a newer
        // model still gets false, and the caller can compare versionCode itself.
        if (mCallback != null) mCallback.callBack(model, newer && mActivity != null);
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIME_OUT);
        connection.setReadTimeout(TIME_OUT);
        try {
            // Any status other than 200, such as 404, becomes a failed check.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Reads the whole body into memory in 4 KB steps until end of stream.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            // Runs also when the status check throws.
            connection.disconnect();
        }
    }
}
