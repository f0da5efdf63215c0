/*
 * Watches one path for every FileObserver event type and forwards each event to the listener, if
 * one is set; events that arrive while none is set are dropped. Nothing is reported until
 * startWatching is called.
 */
package com.brimevia.lib.utils.file;

import android.os.FileObserver;

import com.brimevia.lib.log.L;

public class CustomFileObserver extends FileObserver {
    public interface EventListener{
        void onEvent(int event, String path);
    }

    private EventListener listener;

    public CustomFileObserver(String path) {
        super(path, FileObserver.ALL_EVENTS);
        L.e("localPath",path);
    }

    @Override
    public void onEvent(int event, String path) {
        // Read once so that the null check and the call use the same listener.
        EventListener listener = this.listener;
        if(listener != null){
            listener.onEvent(event, path);
        }
    }

    public void setListener(EventListener listener){
        this.listener = listener;
    }


}
