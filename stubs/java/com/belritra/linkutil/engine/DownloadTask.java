/*
 * Stand-in for a download task of liblinkmobileutil (see LinkEngine): an HTTP(S) download of one
 * link, or of "a;b" links into "p;q" paths, on its own worker, resumed with a Range request after a
 * pause or a failure. Without multi (a free user), it runs only while no other such task runs, and
 * waits its turn otherwise (LinkEngine.turn). Reports through LinkMobileUtil.get(): onDownloadBegin
 * (200, or the HTTP code of a failure), onDownloading, onDownloadDone and onDownloadOperateState.
 */
package com.belritra.linkutil.engine;

import com.belritra.linkutil.LinkMobileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

final class DownloadTask implements Runnable {
    static final int RUN = 0, PAUSE = 1, STOP = 2, CANCEL = 3, DONE = 4, FAILED = 5;
    /** Bytes a second while the task has no high speed (the speed-up lifts it). */
    private static final int NORMAL_RATE = 1 << 20;
    /** A failure without an HTTP code: 3000..4000 go to onDownloadFailed. */
    private static final int IO_FAILURE = 3000;

    final int id;
    private String[] urls;
    private final String[] paths;
    private final String standby;
    final boolean multi;
    volatile boolean highSpeed;
    private volatile int command = RUN;
    private boolean running, finished, triedStandby;
    /** The first part not yet complete, and the bytes of the parts before it. */
    private int part;
    private long donePartsBytes, position, total;

    DownloadTask(int id, String url, String path, String standby, boolean multi) {
        this.id = id;
        this.multi = multi;
        this.urls = url.split(";");
        this.paths = path.split(";");
        this.standby = standby;
    }

    /** Whether the task runs now; one that must wait its turn is reported waiting. */
    synchronized boolean start() {
        if (finished) return false;
        if (running) return true;
        command = RUN;
        if (!LinkEngine.turn(this)) {
            LinkEngine.sPool.execute(() -> {
                sleep(LinkEngine.LATENCY_MS);
                if (LinkEngine.waits(this)) LinkMobileUtil.get().onDownloadOperateState(id, LinkMobileUtil.OP_DOWNLAOD_WAITING);
            });
            return false;
        }
        running = true;
        LinkEngine.sPool.execute(this);
        return true;
    }

    /** PAUSE, STOP or CANCEL: a running worker ends at its next read and reports then. */
    void control(int what) {
        synchronized (this) {
            if (finished) return;
            command = what;
            if (running) return;
        }
        report(what, 0);
    }

    void goon() {
        synchronized (this) {
            if (finished) return;
            command = RUN;
        }
        if (start()) LinkMobileUtil.get().onDownloadOperateState(id, LinkMobileUtil.OP_DOWNLOADING);
    }

    @Override
    public void run() {
        // after a goon too, the app records the item's state after the call
        sleep(LinkEngine.LATENCY_MS);
        int failure = 0;
        try {
            while (part < urls.length && command == RUN && failure == 0) failure = fetchPart();
        } catch (IOException e) {
            failure = IO_FAILURE;
        }
        int what;
        synchronized (this) {
            running = false;
            what = command == CANCEL ? CANCEL : part == urls.length ? DONE : failure != 0 ? FAILED : command;
        }
        report(what, failure);
    }

    private void report(int what, int failure) {
        LinkMobileUtil util = LinkMobileUtil.get();
        if (what == STOP && part == 0 && position == 0) what = CANCEL;
        if (what == DONE || what == STOP || what == CANCEL) {
            synchronized (this) {
                finished = true;
            }
            LinkEngine.forget(id);
        }
        switch (what) {
            case DONE:
            case STOP:
                long done = donePartsBytes + position;
                util.onDownloading(id, LinkMobileUtil.OP_DOWNLOAD_ALLDONE, done, 0, done, 0);
                util.onDownloadDone(id, LinkMobileUtil.OP_DOWNLOAD_ALLDONE);
                break;
            case FAILED:
                util.onDownloadBegin(id, failure, 0);
                break;
            case PAUSE:
                util.onDownloadOperateState(id, LinkMobileUtil.OP_DOWNLOAD_PAUSE);
                break;
            case CANCEL:
                for (int i = 0; i < Math.max(urls.length, paths.length); i++) new File(pathOf(i)).delete();
                util.onDownloadOperateState(id, LinkMobileUtil.OP_DOWNLAOD_CANCELED);
                break;
        }
        LinkEngine.leave(this);
    }

    private String pathOf(int i) {
        return i < paths.length ? paths[i] : paths[0] + "." + i;
    }

    /** Downloads the current part from where its file ends; 0, or the HTTP code of a failure. */
    private int fetchPart() throws IOException {
        File file = new File(pathOf(part));
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        long have = file.length();
        HttpURLConnection connection = LinkEngine.open(urls[part]);
        if (have > 0) connection.setRequestProperty("Range", "bytes=" + have + "-");
        int code = connection.getResponseCode();
        if (code == 416 && have > 0) {
            connection.disconnect();
            nextPart(have);
            return 0;
        }
        if (code != 200 && code != 206) {
            connection.disconnect();
            if (triedStandby || standby.isEmpty()) return code;
            triedStandby = true;
            for (int i = 0; i <= part; i++) new File(pathOf(i)).delete();
            urls = standby.split(";");
            part = 0;
            donePartsBytes = position = 0;
            return 0;
        }
        // a 200 is the whole file again
        position = code == 206 ? have : 0;
        long length = connection.getContentLengthLong();
        total = donePartsBytes + (length < 0 ? position : position + length);
        LinkMobileUtil.get().onDownloadBegin(id, 200, total);
        long begun = System.currentTimeMillis(), lastReport = begun, lastBytes = position, session = 0;
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, code == 206)) {
            byte[] buffer = new byte[16384];
            for (int n; command == RUN && (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                position += n;
                session += n;
                long now = System.currentTimeMillis();
                if (!highSpeed) sleep(session * 1000 / NORMAL_RATE - (now - begun));
                if (now - lastReport >= 500) {
                    int speed = (int) ((position - lastBytes) * 1000 / (now - lastReport));
                    LinkMobileUtil.get().onDownloading(id, LinkMobileUtil.OP_DOWNLOAD_ALLDONE,
                            Math.max(total, donePartsBytes + position), n, donePartsBytes + position, speed);
                    lastReport = now;
                    lastBytes = position;
                }
            }
        } finally {
            connection.disconnect();
        }
        if (command == RUN) nextPart(position);
        return 0;
    }

    private void nextPart(long size) {
        donePartsBytes += size;
        position = 0;
        part++;
    }

    static void sleep(long ms) {
        if (ms <= 0) return;
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
