/*
 * Glide notification target that puts a loaded bitmap into one view of a notification's
 * RemoteViews and then tells an optional NotificationLoadListener. Each constructor forwards to
 * Glide's NotificationTarget and also keeps its own copy of the view id and RemoteViews for
 * onResourceReady to use. The listener comes either from the fourth constructor or from
 * setLoadListener.
 */
package com.belritra.okmusi.music.notification;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RemoteViews;

import com.bumptech.glide.request.target.NotificationTarget;
import com.bumptech.glide.request.transition.Transition;

public class CustomNotificationTarget extends NotificationTarget {
    /**
     * Kept here because onResourceReady writes to the views directly instead of going through the
     * base class.
     */
    private int viewId;
    private RemoteViews mRemoteViews;
    private NotificationLoadListener loadListener;

    public CustomNotificationTarget(Context context, int viewId, RemoteViews remoteViews,
                              Notification notification, int notificationId) {
        super(context, viewId, remoteViews, notification, notificationId);
        mRemoteViews = remoteViews;
        this.viewId = viewId;
    }

    public CustomNotificationTarget(Context context, int viewId, RemoteViews remoteViews,
                              Notification notification, int notificationId, String notificationTag) {
        super(context, viewId, remoteViews, notification, notificationId, notificationTag);
        mRemoteViews = remoteViews;
        this.viewId = viewId;
    }

    public CustomNotificationTarget(Context context, int width, int height, int viewId,
                              RemoteViews remoteViews, Notification notification, int notificationId,
                              String notificationTag) {
        super(context, width, height, viewId, remoteViews, notification, notificationId, notificationTag);
        mRemoteViews = remoteViews;
        this.viewId = viewId;
    }

    /**
     * The only constructor that takes the listener; the others leave it null until setLoadListener
     * is called.
     */
    public CustomNotificationTarget(Context context, int viewId, RemoteViews remoteViews,
                              Notification notification, int notificationId, NotificationLoadListener loadListener) {
        super(context, viewId, remoteViews, notification, notificationId);
        mRemoteViews = remoteViews;
        this.viewId = viewId;
        this.loadListener = loadListener;
    }


    /**
     * Does not call super, so whatever the base target does once the resource is ready is skipped
     * here; the bitmap is only set on the RemoteViews, and the listener, if one is set, is left to
     * act on it.
     */
    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        mRemoteViews.setImageViewBitmap(viewId, resource);
        if (loadListener != null) {
            loadListener.loadSuccess();
        }
    }

    public void setLoadListener(NotificationLoadListener loadListener) {
        this.loadListener = loadListener;
    }

}
