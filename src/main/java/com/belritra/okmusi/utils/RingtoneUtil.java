/*
 * Makes a sound the system ringtone, notification or alarm sound. Raw resources are first copied
 * into the public Music folder; then either kind of source is inserted into MediaStore, and the
 * resulting content address is passed to RingtoneManager. Results go through RingtoneSetCallback.
 * On Android M and later, if the app cannot write system settings, the settings screen is opened
 * and the inserted address goes to onNeedWriteSetting. The caller must keep that address and later
 * pass it, with the same type, to onActivityResult, which finishes the job if permission was
 * granted.
 */
package com.belritra.okmusi.utils;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class RingtoneUtil {

    /**
     * Receives the outcome; onNeedWriteSetting is called in place of success or failure while the
     * flow waits for the permission screen.
     */
    public interface RingtoneSetCallback {
        void onRingtoneSetSuccess();
        void onRingtoneSetFailed(String errorMessage);
        /** The inserted item's address, for onActivityResult once the permission comes back. */
        void onNeedWriteSetting(Uri uri);
    }

    /**
     * Lets onActivityResult recognise the settings screen's result, so the host activity must
     * forward its request code unchanged.
     */
    private static final int SETTINGS_REQUEST_CODE = 865;

    /**
     * Copies the resource into a file in the public Music folder named from fileName, then
     * continues with the MediaStore step.
     */
    public static void setRingtoneFromRawResource(Activity activity,
                                                  int resId,
                                                  String fileName,
                                                  int ringtoneType,
                                                  RingtoneSetCallback callback) {
        copyRawResourceToExternal(activity,
                resId,
                fileName,
                ringtoneType,
                callback);
    }

    /**
     * Skips copying: the file's absolute path goes straight into the MediaStore insert, with
     * displayName as the title.
     */
    public static void setRingtoneFromLocalFile(Activity activity,
                                                File file,
                                                String displayName,
                                                int ringtoneType,
                                                RingtoneSetCallback callback) {
        addRingtoneToMediaStore(activity,
                file.getAbsolutePath(),
                displayName,
                ringtoneType,
                callback);
    }

    private static void copyRawResourceToExternal(Context context,
                                                  int resId,
                                                  String fileName,
                                                  int ringtoneType,
                                                  RingtoneSetCallback callback) {
        InputStream inputStream = context.getResources().openRawResource(resId);
        if (inputStream == null) {
            callback.onRingtoneSetFailed("Resource not found");
            return;
        }

        // The shared Music directory is the target, so FileOutputStream overwrites any existing
        // file of the same name.
        File path = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_MUSIC);
        File file = new File(path, fileName + "");

        try {
            FileOutputStream outputStream = new FileOutputStream(file);
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            inputStream.close();

            // Runs only after the copy has finished and both streams are closed, so the registered
            // path points to a complete file.
            addRingtoneToMediaStore(context, file.getAbsolutePath(), fileName, ringtoneType, callback);
        } catch (IOException e) {
            // A copy failure ends the flow before any MediaStore insert.
            callback.onRingtoneSetFailed("IO Error: " + e.getMessage());
        }
    }

    private static void addRingtoneToMediaStore(Context context,
                                                String filePath,
                                                String displayName,
                                                int ringtoneType,
                                                RingtoneSetCallback callback) {
        // The MIME type is recorded as audio/mpeg whatever the file's real format is.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, filePath);
        values.put(MediaStore.MediaColumns.TITLE, displayName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");

        // Only the flag matching the requested type is set; any other type value sets no flag, but
        // the row is still inserted.
        if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        } else if (ringtoneType == RingtoneManager.TYPE_ALARM) {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        }

        try {
            Uri uri = context.getContentResolver().insert(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            if (uri != null) {
                // Below Android M, writing system settings needs no runtime approval, so the
                // default is set at once.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    if (!Settings.System.canWrite(context)) {
                        // Opens this package's write-settings screen; the flow stops here and
                        // resumes in onActivityResult with the address given to
                        // onNeedWriteSetting.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        ((Activity)context).startActivityForResult(intent, SETTINGS_REQUEST_CODE);
                        // Both public entry points pass an Activity, so the cast on the line above
                        // holds on those paths.
                        callback.onNeedWriteSetting(uri);
                        return;
                    } else {
                        setSystemRingtone(context, uri, ringtoneType, callback);
                    }
                } else {
                    setSystemRingtone(context, uri, ringtoneType, callback);
                }
            } else {
                callback.onRingtoneSetFailed("Insert to MediaStore failed");
            }
        } catch (Exception e) {
            // Any exception from the insert or from the steps after it, including one thrown by
            // onNeedWriteSetting, is reported as a failure.
            callback.onRingtoneSetFailed("Exception adding ringtone: " + e.getMessage());
        }

        // Asks the media scanner to index the file, with no completion callback. This runs after a
        // success, a failed insert or an exception, but not during the permission wait, which
        // returns earlier.
        MediaScannerConnection.scanFile(context,
                new String[]{filePath},
                new String[]{"audio/mpeg"},
                null);
    }

    /**
     * Call this from the host activity's onActivityResult with the address saved from
     * onNeedWriteSetting. Other request codes, and devices below M, are ignored with no callback.
     * resultCode is not read; the outcome comes from checking canWrite again.
     */
    public static void onActivityResult(Context context,
                                        int requestCode,
                                        int resultCode,
                                        int ringtoneType,
                                        Uri uri,
                                        RingtoneSetCallback callback) {
        if (requestCode == SETTINGS_REQUEST_CODE &&
                Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            if (Settings.System.canWrite(context)) {
                setSystemRingtone(context, uri, ringtoneType, callback);
            } else {
                callback.onRingtoneSetFailed("Write settings permission denied");
            }
        }
    }

    private static void setSystemRingtone(Context context,
                                          Uri uri,
                                          int ringtoneType,
                                          RingtoneSetCallback callback) {
        try {
            // Each branch passes the same type constant it tested; an unlisted type changes
            // nothing yet still reaches onRingtoneSetSuccess.
            if (ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                RingtoneManager.setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_RINGTONE,
                        uri);
            } else if (ringtoneType == RingtoneManager.TYPE_NOTIFICATION) {
                RingtoneManager.setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_NOTIFICATION,
                        uri);
            } else if (ringtoneType == RingtoneManager.TYPE_ALARM) {
                RingtoneManager.setActualDefaultRingtoneUri(context,
                        RingtoneManager.TYPE_ALARM,
                        uri);
            }
            callback.onRingtoneSetSuccess();
        } catch (Exception e) {
            // Exceptions from RingtoneManager, such as a refused settings write, are reported as a
            // failure instead of being thrown on.
            callback.onRingtoneSetFailed("Setting system ringtone failed: " + e.getMessage());
        }
    }
}
