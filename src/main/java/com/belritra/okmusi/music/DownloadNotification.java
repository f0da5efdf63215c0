/*
 * Posts one notice for each finished download, showing the item's title and a rounded cover, and
 * can clear all of these notices at once. A single instance comes from getNotification. Each call
 * to notifyDownloadSuccess builds a new RemoteViews, intent and channel, then hands the work to
 * loadBitmap. That method goes through PosterHandler, fetches the cover with Glide, and notifies
 * under the next id. Each id is added to list so that onCancelDownloadNotification can cancel them
 * all. Tapping a notice opens LibraryActivity with the finish extra.
 */
package com.belritra.okmusi.music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.belritra.okmusi.R;
import com.belritra.okmusi.glide.ImageUtils;
import com.belritra.okmusi.view.library.LibraryActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brimevia.lib.utils.PixelUtils;
import com.yolanda.nohttp.PosterHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * VISIBILITY_PUBLIC, DEFAULT_SOUND and PRIORITY_HIGH used below are inherited from Notification.
 */
public class DownloadNotification extends Notification {
    public static final int CODE_MUSIC = 10001;
    public static final int CODE_VIDEO = 10002;
    /**
     * Used as both the key and the value of the extra on the intent that opens LibraryActivity.
     */
    public static final String DOWNLOAD_NOTIFICATION_ACTION_FINISH = "com.belritra.okmusi.download.notificaion.To.finish";
    public static final int DOWNLOAD_NOTIFICATION_VALUE_FINISH = 30001;
    public static final String DOWNLOAD_NOTIFICAION_INTENT_KEY = "download_type";

    /**
     * First id handed out. With three notices the ids are 20005, 20006 and 20007, and notify_id
     * then holds 20008.
     */
    public static final int NOTIFICATION_ID = 20005;
    public static final int REQUEST_CODE = 30005;
    private Context mContext;
    private NotificationManager mManager = null;
    private Builder mBuilder = null;
    private RemoteViews mRemoteViews;

    private static DownloadNotification downloadNotification;
    private int notify_id = NOTIFICATION_ID;
    /**
     * Ids posted since the last cancel-all, kept so they can be cancelled together.
     */
    private List<Integer> list = new ArrayList<>();

    /**
     * Keeps the Context of the first caller. Later calls to getNotification reuse it, whatever
     * context they pass.
     */
    private DownloadNotification(Context context) {
        this.mContext = context;
        mManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_download_success_notification);
    }

    public static DownloadNotification getNotification(Context context) {
        if (downloadNotification == null) {
            synchronized (DownloadNotification.class) {
                // Checked again inside the lock, so two threads that race on the first call still
                // build only one instance.
                if (downloadNotification == null) {
                    downloadNotification = new DownloadNotification(context);
                }
            }
        }
        return downloadNotification;
    }

    private NotificationCompat.Builder notBuilder;
    /**
     * Prepares a builder on the shared mRemoteViews. The builder is made once and kept, while the
     * pending intent is rebuilt and the channel registered again on every call.
     */
    public void createDownloadNotification() {
        Intent intent = new Intent(mContext, LibraryActivity.class);
        intent.putExtra(DOWNLOAD_NOTIFICATION_ACTION_FINISH, DOWNLOAD_NOTIFICATION_ACTION_FINISH);
        PendingIntent pi;
        // Android 12 and later require each PendingIntent to state whether it is mutable.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pi = PendingIntent.getActivity(mContext, REQUEST_CODE, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pi = PendingIntent.getActivity(mContext, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        mRemoteViews.setOnClickPendingIntent(R.id.layout, pi);
        String packageName = mContext.getPackageName();

        if (notBuilder == null) {
            notBuilder = new NotificationCompat.Builder(mContext, packageName)
                    .setOngoing(false)
                    .setSmallIcon(R.drawable.music_round)
                    .setVisibility(VISIBILITY_PUBLIC)
                    .setContentIntent(pi)
                    .setCustomContentView(mRemoteViews)
                    .setCustomBigContentView(mRemoteViews);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//API 16及之后
                notBuilder.setDefaults(DEFAULT_SOUND);
                notBuilder.setPriority(Notification.PRIORITY_HIGH);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id and its name are both the plain package name.
            NotificationChannel notificationChannel = new NotificationChannel(packageName, packageName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true);
            mManager.createNotificationChannel(notificationChannel);
            notBuilder.setChannelId(packageName);
        }
    }

    /**
     * Each call gets its own RemoteViews, so the cover and title of earlier notices stay as they
     * were.
     */
    public void downloadNotification(final String imgUrl, final String title) {
        final RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.layout_download_success_notification);
        Intent intent = new Intent(mContext, LibraryActivity.class);
        intent.putExtra(DOWNLOAD_NOTIFICATION_ACTION_FINISH, DOWNLOAD_NOTIFICATION_ACTION_FINISH);
        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(mContext, REQUEST_CODE, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            // Below Android 12 it is immutable and updates the current intent, so every notice
            // stays usable.
            pendingIntent = PendingIntent.getActivity(mContext, REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        remoteViews.setOnClickPendingIntent(R.id.layout, pendingIntent);
        // The channel id is the package name plus a suffix, which differs from the channel that
        // createDownloadNotification registers.
        String packageName = mContext.getPackageName() + "-download_success";
        NotificationCompat.Builder not = new NotificationCompat.Builder(mContext, packageName)
                .setOngoing(false)
                .setSmallIcon(R.drawable.music_round)
                .setVisibility(VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setCustomContentView(remoteViews);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {//API 16及之后
            not.setDefaults(DEFAULT_SOUND);
            not.setPriority(Notification.PRIORITY_HIGH);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(packageName, packageName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.enableLights(true);
            notificationChannel.setShowBadge(true); //是否在久按桌面图标时显示此渠道的通知
            mManager.createNotificationChannel(notificationChannel);
            not.setChannelId(packageName);
        }

        // Tapping the notice also removes it from the shade.
        not.setAutoCancel(true);
        final Notification notification = not.build();
        // A null or empty title leaves the layout's own text. The title is written again just
        // before each notify.
        setTitle(title, remoteViews);
        loadBitmap(imgUrl, title, notification, remoteViews);
    }

    private void loadBitmap(final String imgUrl, final String title, final Notification notification, final RemoteViews remoteViews) {
        // With no image URL the notice is posted with its title only.
        if (TextUtils.isEmpty(imgUrl)) {
            // The path without an image keeps the same id rules: notify, record the id, then move
            // to the next one.
            PosterHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    setTitle(title, remoteViews);
                    mManager.notify(notify_id, notification);
                    list.add(notify_id);
                    notify_id++;
                }
            });
            return;
        }
        // The Glide request starts inside the posted Runnable, not on the caller's thread.
        PosterHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                RequestOptions options = new RequestOptions().placeholder(R.color.color_9c9c9c).error(R.color.color_9c9c9c);
                // The cover is requested at 100 dp square, which is 300x300 pixels on a screen
                // with density 3.
                options.override(PixelUtils.dp2px(mContext, 100), PixelUtils.dp2px(mContext, 100));
                options.diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(mContext).asBitmap()
                        .load(imgUrl)
                        .apply(options).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap cover, Transition<? super Bitmap> transition) {
                        // The bitmap goes through ImageUtils.toRoundBitmap and is then set on
                        // iv_cover by calling setImageBitmap through the RemoteViews.
                        cover = ImageUtils.toRoundBitmap(cover, mContext.getResources().getColor(android.R.color.black), PixelUtils.dp2px(mContext, 8));
                        remoteViews.setBitmap(R.id.iv_cover, "setImageBitmap", cover);
                        setTitle(title, remoteViews);
                        mManager.notify(notify_id, notification);
                        list.add(notify_id);
                        notify_id++;
                    }
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A failed cover still posts the notice with its title only, so no
                        // finished download goes without a notice.
                        setTitle(title, remoteViews);
                        mManager.notify(notify_id, notification);
                        list.add(notify_id);
                        notify_id++;
                    }
                });
            }
        });
    }

    private void setTitle(String title, RemoteViews remoteViews) {
        if (!TextUtils.isEmpty(title)) {
            remoteViews.setTextViewText(R.id.tv_title, title);
        }
    }

    public void notifyDownloadSuccess(final String image, final String title) {
        // Nothing is posted if the system gave no NotificationManager.
        if(mManager != null) {
            downloadNotification(image, title);
        }
    }

    public void onCancelDownloadNotification() {
        if(mManager != null) {
            // Cancels every id recorded since the last clear. Numbering then restarts at 0, not at
            // NOTIFICATION_ID, so the next notice is posted with id 0.
            for (Integer id: list) {
                mManager.cancel(id);
            }
            list.clear();
            notify_id = 0;
        }

    }
}
