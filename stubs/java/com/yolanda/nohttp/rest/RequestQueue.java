/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * Runs requests on worker threads and answers their listeners on the main thread. A cancelled
 * request gets no more answers.
 */
package com.yolanda.nohttp.rest;

import android.os.SystemClock;

import com.yolanda.nohttp.PosterHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestQueue {

    private final ExecutorService executor;
    private final List<Request<?>> requests = new CopyOnWriteArrayList<>();

    public RequestQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "NoHttp-Request");
            thread.setDaemon(true);
            return thread;
        });
    }

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        if (executor.isShutdown()) {
            return;
        }
        requests.add(request);
        executor.execute(() -> run(what, request, listener));
    }

    private <T> void run(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        post(request, () -> listener.onStart(what));
        long start = SystemClock.elapsedRealtime();
        Response<T> response = null;
        Exception exception = null;
        try {
            response = request.execute();
        } catch (Exception e) {
            exception = e;
        }
        requests.remove(request);
        final long networkMillis = SystemClock.elapsedRealtime() - start;
        final Response<T> result = response;
        final Exception error = exception;
        post(request, () -> {
            if (error == null) {
                listener.onSucceed(what, result);
            } else {
                listener.onFailed(what, request.url(), null, error, request.responseCode, networkMillis);
            }
            listener.onFinish(what);
        });
    }

    private static void post(final Request<?> request, final Runnable runnable) {
        PosterHandler.getInstance().post(() -> {
            if (!request.isCanceled()) {
                runnable.run();
            }
        });
    }

    /**
     * Cancels the requests whose cancel sign equals sign.
     */
    public void cancelBySign(Object sign) {
        for (Request<?> request : requests) {
            if (sign != null && sign.equals(request.getCancelSign())) {
                request.cancel();
            }
        }
    }

    public void cancelAll() {
        for (Request<?> request : requests) {
            request.cancel();
        }
    }

    /**
     * Cancels everything and takes no more requests.
     */
    public void stop() {
        executor.shutdown();
        cancelAll();
    }
}
