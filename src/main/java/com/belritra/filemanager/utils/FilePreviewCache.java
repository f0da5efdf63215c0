package com.belritra.filemanager.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

/**
 * Caches the file-previews so there is no need to recalculate them.
 */
public class FilePreviewCache extends LruCache<File, Bitmap> {
    /**
     * 24 MiB (25,165,824 bytes) by default, with each preview charged its bitmap byte count.
     */
    public static final int DEFAULT_CACHE_SZE = 24*1024*1024;

    public FilePreviewCache() {
        this(DEFAULT_CACHE_SZE);
    }

    public FilePreviewCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(File key, Bitmap value) {
        return value.getByteCount();
    }
}
