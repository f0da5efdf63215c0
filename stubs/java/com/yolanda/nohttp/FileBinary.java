/*
 * Stand-in for NoHttp 1.0.x: the members this project calls, over HttpURLConnection.
 * A local file sent as a file part.
 */
package com.yolanda.nohttp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

public class FileBinary extends BasicBinary {

    private final File file;

    public FileBinary(File file) {
        this.file = file;
    }

    @Override
    protected String getFileName() {
        return file.getName();
    }

    @Override
    protected String getMimeType() {
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        return mimeType == null ? "application/octet-stream" : mimeType;
    }

    @Override
    protected long getLength() {
        return file.length();
    }

    @Override
    protected InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }
}
