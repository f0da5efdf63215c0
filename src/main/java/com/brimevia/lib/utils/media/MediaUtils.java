/*
 * Reads an audio file's duration from its metadata and returns it in whole seconds.
 */
package com.brimevia.lib.utils.media;

import android.media.MediaMetadataRetriever;

import java.io.File;

public class MediaUtils {
    public static long getAudioDuration(String path) {
        long duration = 0;
        File file = new File(path);
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(file.getAbsolutePath());
            String sda = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata value is in milliseconds; any failure leaves duration at 0.
            duration = Long.valueOf(sda);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Integer division truncates, so 2999 ms becomes 2.
        return duration / 1000;
    }
}
