/*
 * Resolves a bitmap icon for a file from its mime type: a file with no known type gets one lazily
 * decoded default icon, audio and video types get their fixed drawables, and every other type is
 * built by FileUtils and kept in this LRU cache keyed by the mime string.
 */
package com.belritra.filemanager.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.belritra.okmusi.R;

import java.io.File;

/**
 * Creates and caches file icons by mime type.
 */

public class FileIconResolver extends LruCache<String, Bitmap> {
    /**
     * The limit is 5 MiB, measured in bytes because sizeOf returns each bitmap's byte count.
     */
    public static final int CACHE_SIZE = 5*1024*1024;

    final Context context;
    Bitmap nullIcon = null;

    public FileIconResolver(Context context) {
        super(CACHE_SIZE);
        this.context = context;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    public Bitmap getNullIcon(){
        if (nullIcon == null) {
            nullIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file);
        }
        return nullIcon;
    }

    public Bitmap getFileIcon(File file) {
        String mime = FileUtils.getFileMimeType(file);
        if (mime == null) {
            return getNullIcon();
        }

        // Only types longer than six characters are tested, so taking a five-character prefix
        // cannot go out of range; for "audio/mpeg" the prefix "audio" picks the audio icon. These
        // two icons are decoded on each call and never enter the cache.
        if (mime.length()>6) {
            String temp = mime.substring(0,5);
            if(temp.compareToIgnoreCase("audio")==0){
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_audio);
            }
            else if(temp.compareToIgnoreCase("video")==0){
                return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_video);
            }
        }
        Bitmap bitmap = super.get(mime);
        if (bitmap == null) {
            bitmap = FileUtils.createFileIcon(file, context, false);
        }
        super.put(mime, bitmap);

        return bitmap;
    }
}
