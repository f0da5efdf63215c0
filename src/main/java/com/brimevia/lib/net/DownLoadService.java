/*
 * Downloads one package at a time. download() records the listener and settings, starts the
 * service and runs fetch() on a worker thread, which streams into a temporary file and reports
 * through postProgress(). post() ends the run on the main thread: it clears the running flag and
 * notification, installs on success and stops the service. A bound screen attaches through
 * download() or setListener(), and setBackground() moves progress between that screen and the
 * notification.
 */
package com.brimevia.lib.net;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.brimevia.lib.log.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new package into cache/update/update.apk and then opens the installer. Bind to
 * it for the DownLoadBinder; a download also starts the service, so it goes on after the screen
 * unbinds, and the service stops itself at the end. In the background the progress shows as a
 * notification.
 */
public class DownLoadService extends Service {
    private static final String CHANNEL_ID = "update_download";
    /**
     * One fixed id, so each progress update replaces the same notification and post() can remove
     * it.
     */
    private static final int NOTIFICATION_ID = 20022;
    private static final int TIME_OUT = 15000;

    private final DownLoadBinder mBinder = new DownLoadBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set in download() and cleared only in post(), so it stays true until the end of a run has
     * been handled.
     */
    private volatile boolean mDownloading;
    /**
     * Written by cancel() and read by the worker between reads, hence volatile.
     */
    private volatile boolean mCancel;
    private boolean mBackground;
    private int mProgress;
    private String mTitle;
    private int mNotificationIcon;
    private PendingIntent mContentIntent;
    private DownloadListener mListener;

    public class DownLoadBinder extends Binder {
        public DownLoadService getService() {
            return DownLoadService.this;
        }
    }

    /**
     * Called on the main thread. progress is 0 to 100, and stays 0 when the size is unknown.
     */
    public interface DownloadListener {
        void onProgress(int progress);

        void onFinish(File file);

        void onError(Exception e);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not restart the service after killing it, so a lost download is not
        // resumed.
        return START_NOT_STICKY;
    }

    /**
     * In the background the progress goes to a notification instead of a screen.
     */
    public void setBackground(boolean background) {
        mBackground = background;
        if (background && mDownloading) {
            notifyProgress();
        } else if (!background) {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
        }
    }

    public boolean isDownloading() {
        return mDownloading;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setListener(DownloadListener listener) {
        mListener = listener;
    }

    public DownloadListener getListener() {
        return mListener;
    }

    /**
     * Starts downloading url. While a download runs, a second call only takes over its progress
     * with the new listener. contentIntent is what the notification opens.
     */
    public void download(final String url, String title, int notificationIcon, Intent contentIntent, DownloadListener listener) {
        mListener = listener;
        if (mDownloading) {
            // The new listener gets the current percentage at once instead of waiting for the next
            // change.
            listener.onProgress(mProgress);
            return;
        }
        mTitle = title;
        // 0 falls back to the application's icon, since a notification needs a small icon.
        mNotificationIcon = notificationIcon != 0 ? notificationIcon : getApplicationInfo().icon;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras; FLAG_IMMUTABLE is required on newer Android releases.
        mContentIntent = contentIntent == null ? null : PendingIntent.getActivity(this, 0, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mProgress = 0;
        mCancel = false;
        // Set before the thread starts, so a second download() call joins this run instead of
        // starting another.
        mDownloading = true;
        // Starting as well as binding keeps the service alive after the screen unbinds.
        startService(new Intent(this, DownLoadService.class));
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url);
            }
        }, "DownLoadService").start();
    }

    /**
     * Stops the running download; the partial file is deleted and no listener call follows.
     */
    public void cancel() {
        mCancel = true;
    }

    private void fetch(String url) {
        File dir = new File(getCacheDir(), "update");
        File file = new File(dir, "update.apk");
        File temp = new File(dir, "update.apk.tmp");
        HttpURLConnection connection = null;
        try {
            dir.mkdirs();
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + connection.getResponseCode());
            }
            // This is -1 when the server sends no length; then no progress is posted.
            long total = connection.getContentLengthLong();
            long done = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int len;
                // mCancel is checked before each read, so a cancel takes effect after at most one
                // more buffer or one blocked read.
                while (!mCancel && (len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // Long arithmetic avoids overflow. Example: total 1,000,000 and done 16,384
                    // give 1,638,400 / 1,000,000 = 1%.
                    if (total > 0) postProgress((int) (done * 100 / total));
                }
            }
            if (mCancel) {
                temp.delete();
                post(null, null);
                return;
            }
            // The old package is removed first because renameTo may fail when the target exists.
            // Writing under a temp name means update.apk is never half-written.
            file.delete();
            if (!temp.renameTo(file)) throw new Exception("rename " + temp);
            post(file, null);
        } catch (Exception e) {
            L.e("DownLoadService", url + " -> " + e);
            temp.delete();
            // An exception that follows cancel() is treated as the cancel and not reported as an
            // error.
            post(null, mCancel ? null : e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void postProgress(final int progress) {
        // Called for every buffer; only a changed percentage is posted, which spares the main
        // thread a post per buffer.
        if (progress == mProgress) return;
        mProgress = progress;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onProgress(progress);
                if (mBackground && mDownloading) notifyProgress();
            }
        });
    }

    /**
     * Ends the download on the main thread: file is the finished package, error the failure,
     * both null a cancel.
     */
    private void post(final File file, final Exception error) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDownloading = false;
                NotificationManagerCompat.from(DownLoadService.this).cancel(NOTIFICATION_ID);
                if (file != null) {
                    // The installer opens before the listener hears of it. onFinish is called even
                    // if opening failed, since install() only logs.
                    install(file);
                    if (mListener != null) mListener.onFinish(file);
                } else if (error != null && mListener != null) {
                    mListener.onError(error);
                }
                // Stops the started service; a screen still bound keeps it alive until it unbinds.
                stopSelf();
            }
        });
    }

    /**
     * Hands the package to the system installer through the app's FileProvider
     * (authority: package name + ".fileprovider").
     */
    private void install(File file) {
        try {
            // Throws if the manifest declares no provider with this authority or its paths do not
            // cover cache/update.
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed to start an activity from a service, and the read grant lets the
            // installer open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            L.e("DownLoadService", "install " + file + " -> " + e);
        }
    }

    private void notifyProgress() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // Creating a channel that already exists only updates it, so repeating this on every
        // update is harmless; LOW importance keeps it silent.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_LOW).setName(mTitle).build());
        // Ongoing so it cannot be swiped away mid-download, and alerting only once so later
        // progress changes replace it quietly.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(mNotificationIcon)
                .setContentTitle(mTitle)
                .setContentText(mProgress + "%")
                .setProgress(100, mProgress, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        if (mContentIntent != null) builder.setContentIntent(mContentIntent);
        try {
            manager.notify(NOTIFICATION_ID, builder.build());
        } catch (SecurityException e) {
            // Notifications not permitted: the download goes on without showing progress.
            L.e("DownLoadService", "notify -> " + e);
        }
    }
}
