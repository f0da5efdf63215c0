/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * A file part of a multipart request, which reports its upload to an OnUploadListener.
 */
package com.yolanda.nohttp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BasicBinary {

    private int what;
    private OnUploadListener uploadListener;

    public void setUploadListener(int what, OnUploadListener uploadListener) {
        this.what = what;
        this.uploadListener = uploadListener;
    }

    protected abstract String getFileName();

    protected abstract String getMimeType();

    protected abstract long getLength();

    protected abstract InputStream getInputStream() throws IOException;

    /**
     * Writes the content, reporting start, progress, finish, cancel (when the request is
     * cancelled meanwhile) or error on the main thread.
     */
    void writeTo(OutputStream out, BasicRequest request) throws IOException {
        final OnUploadListener listener = uploadListener;
        final int what = this.what;
        post(listener == null ? null : () -> listener.onStart(what));
        long length = getLength();
        long written = 0;
        int lastProgress = 0;
        try (InputStream in = getInputStream()) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                if (request.isCanceled()) {
                    post(listener == null ? null : () -> listener.onCancel(what));
                    throw new IOException("The request was cancelled.");
                }
                out.write(buffer, 0, len);
                written += len;
                final int progress = length > 0 ? (int) (written * 100 / length) : 0;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    post(listener == null ? null : () -> listener.onProgress(what, progress));
                }
            }
        } catch (final IOException e) {
            if (!request.isCanceled()) {
                post(listener == null ? null : () -> listener.onError(what, e));
            }
            throw e;
        }
        post(listener == null ? null : () -> listener.onFinish(what));
    }

    private static void post(Runnable runnable) {
        if (runnable != null) {
            PosterHandler.getInstance().post(runnable);
        }
    }
}
