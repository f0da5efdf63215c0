/*
 * Android bound service that prepares the download manager returned by
 * FileDownloadManager.getInstance and forwards event-bus messages to it. On creation it sets the
 * mobile link listener, initialises the downloads data, and only then subscribes to the bus. Each
 * EventBase then arrives on the main thread and is passed to the manager unchanged. Binding hands
 * back a LocalBinder whose getService returns this same instance.
 */
package com.belritra.okmusi.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileDownloadManagerService extends Service {


    private final LocalBinder mBinder = new LocalBinder();


    @Override
    public void onCreate() {

        super.onCreate();
        FileDownloadManager.getInstance(this)
                .setLinkMobileListener();
        FileDownloadManager.getInstance(this)
                .initDownloadsData();
        EventBusManager.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate, so the bus stops delivering to a destroyed
        // service.
        EventBusManager.unregister(this);
    }

    public IBinder onBind(Intent paramIntent) {
        return this.mBinder;
    }

    public class LocalBinder extends Binder {

        public LocalBinder() {}

        public FileDownloadManagerService getService()
        {
            return FileDownloadManagerService.this;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase baseEvent) {
        FileDownloadManager.getInstance(this).onMessageEvent(baseEvent);
    }


}
