/*
 * Reports network loss and return to weakly held listeners, once per change.
 * addNetWorkRetryListener adds a listener to a static list shared by every receiver instance.
 * onReceive compares the current state with the static connected flag and, on a change, notifies
 * each live listener outside the lock.
 */
package com.brimevia.lib.net.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.brimevia.lib.utils.NetWorkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Receives CONNECTIVITY_ACTION and tells the listeners when the network goes away and when it
 * comes back. Only changes are reported: the first broadcast while online (the sticky one sent on
 * registration) is not a reconnect. Listeners are held weakly, so views that are gone drop out.
 */
public class NetConnetcedReceiver extends BroadcastReceiver {
    /**
     * Static, so every registered receiver instance notifies the same listeners; access is guarded
     * by synchronizing on the list itself.
     */
    private static final List<WeakReference<NetWorkRetry>> listeners = new ArrayList<>();
    private static boolean connected = true;

    public interface NetWorkRetry {
        void onNetReConnect();

        void onNetWorkDisconnect();
    }

    public static void addNetWorkRetryListener(NetWorkRetry listener) {
        synchronized (listeners) {
            for (WeakReference<NetWorkRetry> reference : listeners) {
                // Compares by identity, so adding the same listener twice keeps one entry.
                if (reference.get() == listener) return;
            }
            listeners.add(new WeakReference<>(listener));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;
        boolean now = NetWorkUtils.isNetAvaliable(context);
        if (now == connected) return;
        connected = now;
        // Copied under the lock and called outside it, so a listener that adds another listener
        // during its callback does not change the list being iterated.
        List<NetWorkRetry> current = new ArrayList<>();
        synchronized (listeners) {
            Iterator<WeakReference<NetWorkRetry>> iterator = listeners.iterator();
            while (iterator.hasNext()) {
                NetWorkRetry listener = iterator.next().get();
                // The referent was collected, so the entry is dropped.
                if (listener == null) iterator.remove();
                else current.add(listener);
            }
        }
        for (NetWorkRetry listener : current) {
            if (now) listener.onNetReConnect();
            else listener.onNetWorkDisconnect();
        }
    }
}
