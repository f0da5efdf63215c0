/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * Runs downloads on a fixed number of worker threads; the rest wait their turn.
 */
package com.yolanda.nohttp.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadQueue {

    private final ExecutorService executor;
    /**
     * Queued and running downloads, with their what.
     */
    private final Map<DownloadRequest, Integer> requests = new ConcurrentHashMap<>();

    public DownloadQueue(int threadPoolSize) {
        executor = Executors.newFixedThreadPool(threadPoolSize, runnable -> {
            Thread thread = new Thread(runnable, "NoHttp-Download");
            thread.setDaemon(true);
            return thread;
        });
    }

    public void add(final int what, final DownloadRequest request, final DownloadListener listener) {
        requests.put(request, what);
        executor.execute(() -> {
            try {
                request.download(what, listener);
            } finally {
                requests.remove(request);
            }
        });
    }

    /**
     * Cancels the downloads added with this what; each reports onCancel.
     */
    public void cancel(int what) {
        for (Map.Entry<DownloadRequest, Integer> entry : requests.entrySet()) {
            if (entry.getValue() == what) {
                entry.getKey().cancel();
            }
        }
    }

    /**
     * Cancels the downloads whose cancel sign equals sign.
     */
    public void cancelBySign(Object sign) {
        for (DownloadRequest request : requests.keySet()) {
            if (sign != null && sign.equals(request.getCancelSign())) {
                request.cancel();
            }
        }
    }

    public void cancelAll() {
        for (DownloadRequest request : requests.keySet()) {
            request.cancel();
        }
    }
}
