/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * Downloads a url into a folder. The bytes go to "<name>.nohttp" first and are renamed when
 * complete, so that a later download of the same name can resume with a Range request.
 */
package com.yolanda.nohttp.download;

import com.yolanda.nohttp.BasicRequest;
import com.yolanda.nohttp.Headers;
import com.yolanda.nohttp.PosterHandler;
import com.yolanda.nohttp.RequestMethod;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

public class DownloadRequest extends BasicRequest {

    /**
     * Results of checkBeforeStatus.
     */
    public static final int STATUS_RESTART = 0;
    public static final int STATUS_RESUME = 1;
    public static final int STATUS_FINISH = 2;

    private final String fileFolder;
    private String fileName;
    private final boolean isRange;
    private final boolean isDeleteOld;

    public DownloadRequest(String url, RequestMethod requestMethod, String fileFolder, String fileName, boolean isRange, boolean isDeleteOld) {
        super(url, requestMethod);
        this.fileFolder = fileFolder;
        this.fileName = fileName;
        this.isRange = isRange;
        this.isDeleteOld = isDeleteOld;
    }

    /**
     * What the download will do with the files already on disk: report the finished file, resume
     * a partial one, or start from nothing (also when the name is not known yet).
     */
    public int checkBeforeStatus() {
        if (fileName == null) {
            return STATUS_RESTART;
        }
        if (!isDeleteOld && new File(fileFolder, fileName).exists()) {
            return STATUS_FINISH;
        }
        if (isRange && new File(fileFolder, fileName + ".nohttp").exists()) {
            return STATUS_RESUME;
        }
        return STATUS_RESTART;
    }

    /**
     * Runs the download on the calling thread, answering the listener on the main thread.
     */
    void download(final int what, final DownloadListener listener) {
        HttpURLConnection conn = null;
        try {
            if (isCanceled()) {
                throw new IOException("The download was cancelled.");
            }
            File folder = new File(fileFolder);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("Can't create the folder " + fileFolder);
            }
            long rangeSize = 0;
            if (fileName != null) {
                if (finishedBefore(what, listener)) return;
                File temp = new File(fileFolder, fileName + ".nohttp");
                if (isRange && temp.exists()) rangeSize = temp.length();
                else temp.delete();
            }
            conn = connect(rangeSize > 0 ? "bytes=" + rangeSize + "-" : null);
            int responseCode = conn.getResponseCode();
            if (responseCode == 416 && rangeSize > 0) {
                // the part on disk does not fit the file on the server any more: start again
                conn.disconnect();
                new File(fileFolder, fileName + ".nohttp").delete();
                rangeSize = 0;
                conn = connect(null);
                responseCode = conn.getResponseCode();
            }
            if (responseCode >= 400) {
                throw new IOException("The server answered " + responseCode + " for " + url());
            }
            final Headers headers = new Headers(responseCode, conn.getHeaderFields());
            if (fileName == null) {
                fileName = fileNameOf(conn, headers);
                if (finishedBefore(what, listener)) return;
                new File(fileFolder, fileName + ".nohttp").delete();
            }
            File temp = new File(fileFolder, fileName + ".nohttp");
            File target = new File(fileFolder, fileName);
            final boolean isResume = responseCode == 206 && rangeSize > 0;
            if (!isResume) rangeSize = 0;
            final long allCount = allCountOf(headers, rangeSize);
            final long startSize = rangeSize;
            postUnlessCanceled(() -> listener.onStart(what, isResume, startSize, headers, allCount));

            long count = rangeSize;
            int lastProgress = -1;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp, isResume)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    if (isCanceled()) {
                        throw new IOException("The download was cancelled.");
                    }
                    out.write(buffer, 0, len);
                    count += len;
                    if (allCount > 0) {
                        final int progress = (int) (count * 100 / allCount);
                        final long fileCount = count;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            postUnlessCanceled(() -> listener.onProgress(what, progress, fileCount));
                        }
                    }
                }
            }
            if (isCanceled()) {
                throw new IOException("The download was cancelled.");
            }
            if (target.exists()) target.delete();
            if (!temp.renameTo(target)) {
                throw new IOException("Can't rename " + temp + " to " + target);
            }
            final String filePath = target.getAbsolutePath();
            PosterHandler.getInstance().post(() -> listener.onFinish(what, filePath));
        } catch (Exception e) {
            if (isCanceled()) {
                PosterHandler.getInstance().post(() -> listener.onCancel(what));
            } else {
                final Exception error = toError(e);
                PosterHandler.getInstance().post(() -> listener.onDownloadError(what, error));
            }
        } finally {
            if (conn != null) conn.disconnect();
        }
    }

    /**
     * With a finished file there and isDeleteOld false, that file is the result; with
     * isDeleteOld it is removed first.
     */
    private boolean finishedBefore(final int what, final DownloadListener listener) {
        File target = new File(fileFolder, fileName);
        if (target.exists()) {
            if (!isDeleteOld) {
                final String filePath = target.getAbsolutePath();
                PosterHandler.getInstance().post(() -> listener.onFinish(what, filePath));
                return true;
            }
            target.delete();
        }
        return false;
    }

    /**
     * The whole size from Content-Range ("bytes a-b/total"), else what is on disk plus
     * Content-Length; 0 when unknown.
     */
    private static long allCountOf(Headers headers, long rangeSize) {
        try {
            String contentRange = headers.getValue("Content-Range");
            if (rangeSize > 0 && contentRange != null && contentRange.contains("/")) {
                return Long.parseLong(contentRange.substring(contentRange.lastIndexOf('/') + 1).trim());
            }
            String contentLength = headers.getValue("Content-Length");
            return contentLength == null ? 0 : rangeSize + Long.parseLong(contentLength.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The name from Content-Disposition, else the last segment of the url path, else a hash.
     */
    private String fileNameOf(HttpURLConnection conn, Headers headers) throws IOException {
        String name = null;
        String disposition = headers.getValue("Content-Disposition");
        if (disposition != null) {
            for (String part : disposition.split(";")) {
                part = part.trim();
                if (part.startsWith("filename*=")) {
                    String value = part.substring(10);
                    int quote = value.indexOf("''");
                    name = URLDecoder.decode(quote >= 0 ? value.substring(quote + 2) : value, "UTF-8");
                    break;
                } else if (part.startsWith("filename=")) {
                    name = part.substring(9).replace("\"", "");
                }
            }
        }
        if (name == null || name.trim().isEmpty()) {
            String path = conn.getURL().getPath();
            name = URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), "UTF-8");
        }
        name = name.replaceAll("[\\\\/:*?\"<>|]", "_").trim();
        return name.isEmpty() ? Integer.toHexString(url().hashCode()) : name;
    }

    /**
     * For onStart and onProgress, which a cancel makes moot.
     */
    private void postUnlessCanceled(final Runnable runnable) {
        PosterHandler.getInstance().post(() -> {
            if (!isCanceled()) {
                runnable.run();
            }
        });
    }
}
