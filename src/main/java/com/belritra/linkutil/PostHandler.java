/*
 * Passing the main looper explicitly lets it be built on any thread, whether or not that thread
 * has a looper.
 */
package com.belritra.linkutil;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main looper: whatever is posted to it runs on the main thread.
 */
public class PostHandler extends Handler {

    public PostHandler() {
        super(Looper.getMainLooper());
    }
}
