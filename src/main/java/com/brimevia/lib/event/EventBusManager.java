/*
 * Static helpers around the default EventBus. register and unregister check the current state
 * first, so repeated or unmatched calls do nothing, and sendEvent posts to every subscriber of the
 * event's type.
 */
package com.brimevia.lib.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Goes through EventBus.getDefault(), the same bus that some screens use directly, so events
 * reach both kinds of subscriber.
 */
public class EventBusManager {

    /**
     * A subscriber that is already registered is skipped, since EventBus throws on a second
     * registration.
     */
    public static void register(Object subscriber) {
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void sendEvent(EventBase event) {
        EventBus.getDefault().post(event);
    }
}
