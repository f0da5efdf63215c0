/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * The handler of the main thread, through which every listener is answered.
 */
package com.yolanda.nohttp;

import android.os.Handler;
import android.os.Looper;

public class PosterHandler extends Handler {

    private static PosterHandler instance;

    public static synchronized PosterHandler getInstance() {
        if (instance == null) {
            instance = new PosterHandler();
        }
        return instance;
    }

    private PosterHandler() {
        super(Looper.getMainLooper());
    }
}
