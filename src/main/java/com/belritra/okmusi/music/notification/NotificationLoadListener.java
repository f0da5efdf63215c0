/*
 * Callback that CustomNotificationTarget invokes once its bitmap is in the RemoteViews.
 */
package com.belritra.okmusi.music.notification;

public interface NotificationLoadListener {

    void loadSuccess();
}
