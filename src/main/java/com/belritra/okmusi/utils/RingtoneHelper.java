/*
 * Registers an existing audio file in the external MediaStore audio collection and makes it the
 * default phone ringtone. The outcome is shown as a short toast. The method returns early, after a
 * toast, when the file is missing, and shows a failure toast when the insert yields no address.
 */
package com.belritra.okmusi.utils;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.belritra.okmusi.R;

import java.io.File;

public class RingtoneHelper {

    public static void setRingtone(Context context, String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(context, context.getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        // The flags mark the entry as a ringtone only, so it is not offered as a notification,
        // alarm or music track.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, "Custom Ringtone");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        Uri uri = context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        // insert returns null when the provider refuses the row, so only a real content address
        // reaches RingtoneManager.
        if (uri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
            Toast.makeText(context, context.getString(R.string.ringtone_successfully), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getString(R.string.unable_ringtone), Toast.LENGTH_SHORT).show();
        }
    }
}
