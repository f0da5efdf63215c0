/*
 * Static helpers over java.io.File and Android storage APIs, keeping no state. Most take a path
 * string and treat a null or empty one as nothing there, returning false, 0 or "" rather than
 * throwing. The size, count and delete helpers recurse through folders. getFolderSizeString and
 * the icon helpers build on getFileSize and getFileMimeType. Storage roots come from Environment
 * and from LocalFolderUpgrade, which getDatabaseName initialises before reading.
 */
package com.belritra.filemanager.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.upgrade.LocalFolderUpgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * File and storage helpers: existence, sizes, renaming, deleting, copying, storage space, mime
 * types and icons, and sharing through the app's FileProvider.
 */
public class FileUtils {

    /**
     * True when a file or folder is at path.
     */
    public static boolean exists(String path) {
        // The empty check comes first, so a null or empty path gives false rather than a File
        // built from it.
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * True when a regular file is at path.
     */
    public static boolean fileExists(String path) {
        return exists(path) && isFile(path);
    }

    /**
     * The length of a file, or the total of the files in a folder; 0 when nothing is there.
     */
    public static long getFileSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        // A folder counts no bytes of its own, only the sum of what it holds. For example, a
        // folder with a 10-byte file and a subfolder holding a 5-byte file gives 15.
        long size = 0;
        File[] files = file.listFiles();
        // listFiles gives null for a folder that cannot be read, which then counts as 0.
        if (files != null) {
            for (File f : files) {
                size += getFileSize(f);
            }
        }
        return size;
    }

    /**
     * Renames the file to newName in its own folder and returns the new name, or "" when the
     * file is missing, the name is taken by another file, or the rename fails.
     */
    public static String renameFile(String path, String newName) {
        if (!fileExists(path) || TextUtils.isEmpty(newName)) {
            return "";
        }
        File file = new File(path);
        File dest = new File(file.getParentFile(), newName);
        // Renaming to the current name counts as success without touching the disk.
        if (dest.equals(file)) {
            return newName;
        }
        // An existing file or folder under the new name is never replaced.
        if (dest.exists()) {
            return "";
        }
        return file.renameTo(dest) ? newName : "";
    }

    /**
     * Renames the file, in its own folder, to name or to the first free "name (n)" form, free
     * both there and in dir, where it is to be moved next. Returns the name the file has
     * afterwards: the old one if the rename fails.
     */
    public static String renameFile(String path, String dir, String name) {
        File file = new File(path);
        String newName = name;
        String base = name;
        String ext = "";
        // dot > 0 keeps a leading dot in the base, so ".nomedia" gets no extension split, while
        // "song.mp3" splits into "song" and ".mp3".
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            base = name.substring(0, dot);
            ext = name.substring(dot);
        }
        int n = 1;
        // Tries name, then "base (1)ext", "base (2)ext" and so on, until the name is free in both
        // folders. For example, with "a.mp3" taken in dir, the file becomes "a (1).mp3".
        while (isTaken(new File(file.getParentFile(), newName), file) || isTaken(new File(dir, newName), file)) {
            newName = base + " (" + n++ + ")" + ext;
        }
        if (newName.equals(file.getName())) {
            return newName;
        }
        return file.renameTo(new File(file.getParentFile(), newName)) ? newName : file.getName();
    }

    /**
     * A candidate equal to self counts as free, so the file may keep its current name.
     */
    private static boolean isTaken(File candidate, File self) {
        return candidate.exists() && !candidate.equals(self);
    }

    /**
     * Deletes every file in the folder of path whose name starts with fileName, e.g. a download
     * and the pieces written beside it.
     */
    public static void deleteByFileName(String path, String fileName) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fileName)) {
            return;
        }
        // Only the parent folder of path is used; the file name in path matters only if it also
        // starts with fileName.
        File folder = new File(path).getParentFile();
        File[] files = folder == null ? null : folder.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            // Only regular files are removed; a folder whose name matches is kept. Each delete
            // result is ignored.
            if (f.isFile() && f.getName().startsWith(fileName)) {
                f.delete();
            }
        }
    }

    /**
     * Deletes the file, or the folder with all it holds.
     */
    public static boolean deleteFile(String path) {
        return deleteFile(path, true);
    }

    /**
     * Deletes a file; for a folder, deletes all it holds, and the folder itself only when
     * deleteSelf is true.
     */
    public static boolean deleteFile(String path, boolean deleteSelf) {
        // A missing, null or empty path returns false at once.
        if (!exists(path)) {
            return false;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            // Children are always removed with deleteSelf true, so subfolders go entirely;
            // deleteSelf decides only for the top folder.
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteFile(f.getAbsolutePath(), true);
                }
            }
            // With deleteSelf false the result is true whatever happened to the children. With it
            // true, the result is that of deleting the folder, which fails if anything was left
            // inside.
            return !deleteSelf || file.delete();
        }
        return file.delete();
    }

    public static boolean deleteFileAndFolder(String path) {
        return deleteFile(path, true);
    }

    /**
     * Copies the file at from to to, replacing it; false if it cannot be read or written.
     */
    public static boolean copySdcardFile(String from, String to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(from);
            out = new FileOutputStream(to);
            // Copies in 8192-byte chunks; read returns -1 at the end of the stream, which ends the
            // loop.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed whether the copy worked or failed. close swallows its own
            // errors, so they never change the result.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The number of files and folders under path, counted through all levels.
     */
    public static long getFileCount(String path) {
        // A path that is empty, missing, unreadable or a plain file gets null from listFiles and a
        // count of 0.
        File[] files = TextUtils.isEmpty(path) ? null : new File(path).listFiles();
        if (files == null) {
            return 0;
        }
        long count = 0;
        for (File f : files) {
            // Each entry counts once, and a folder adds everything under it. For example, a folder
            // holding one file and one subfolder with two files gives 4.
            count++;
            if (f.isDirectory()) {
                count += getFileCount(f.getAbsolutePath());
            }
        }
        return count;
    }

    public static long getSdcardTotalSize() {
        return getSdcardTotalSize(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static long getSdcardAvailableSize() {
        return getSdcardAvailableSize(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Bytes of the storage that holds path.
     */
    public static long getSdcardTotalSize(String path) {
        // StatFs throws for a path it cannot stat, and any such failure reads as 0 bytes.
        try {
            return new StatFs(path).getTotalBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getSdcardAvailableSize(String path) {
        try {
            // Counts only the bytes available to apps, not the whole free space; 0 on any failure.
            return new StatFs(path).getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * True when a removable (TF) card is mounted besides the built-in storage.
     */
    public static boolean isStorageTf(LinkApplication application) {
        // Index 0 of getExternalFilesDirs is the primary storage, so the scan starts at 1. Entries
        // can be null for a volume that is not available.
        File[] dirs = application.getExternalFilesDirs(null);
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dirs[i]))
                    && Environment.isExternalStorageRemovable(dirs[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where a database of that name is kept: in the app's save folder, beside the library
     * database.
     */
    public static String getDatabaseName(Context context, String name) {
        // init runs first, so getLocalDir has a value even when no screen has set up the folders.
        // name is appended with no separator added, so getLocalDir must end with one.
        LocalFolderUpgrade.Instance().init(context);
        return LocalFolderUpgrade.Instance().getLocalDir() + name;
    }

    public static String getCacheDir(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /**
     * A content Uri other apps may read, through the FileProvider of authority
     * "&lt;package&gt;.fileprovider".
     */
    public static Uri getFileUri(Activity activity, String path) {
        // getUriForFile throws when path lies outside the paths the provider declares.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(path));
    }

    public static String getFolderSizeString(String path) {
        return LibraryFileItem.getDataSize(getFileSize(new File(path)));
    }

    /**
     * Has the media scanner add the file to the system's media store, so galleries and players
     * see it.
     */
    public static void addAndUpdate2SystemStorage(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The scan runs in the background with no callback, so the media store may be updated
        // after this returns.
        MediaScannerConnection.scanFile(LinkApplication.getApplication(), new String[]{path}, null, null);
    }

    /**
     * The mime type given by the file's extension, or null when it has none or is unknown.
     */
    public static String getFileMimeType(File file) {
        String name = file.getName();
        // Only the text after the last dot is used, lowercased to match MimeTypeMap's keys; for
        // example, "Track.MP3" looks up "mp3".
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return null;
        }
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
    }

    public static int getFileIconResource(File file) {
        // Folders skip the mime lookup and fall through to the plain file icon.
        String mime = file.isDirectory() ? null : getFileMimeType(file);
        if (mime != null && mime.startsWith("audio")) {
            return R.drawable.icon_audio;
        }
        if (mime != null && mime.startsWith("video")) {
            return R.drawable.icon_video;
        }
        return R.drawable.icon_file;
    }

    /**
     * An icon for the file: with preview, a picture file shows itself; otherwise the icon of the
     * app that opens its type, or the plain file icon.
     */
    public static Bitmap createFileIcon(File file, Context context, boolean preview) {
        String mime = getFileMimeType(file);
        // decodeFile gives null for a file it cannot decode, which falls back to the app icon
        // path.
        if (preview && mime != null && mime.startsWith("image")) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                return bitmap;
            }
        }
        if (mime != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mime);
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
            if (!apps.isEmpty()) {
                return toBitmap(apps.get(0).loadIcon(pm));
            }
        }
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_file);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        // A BitmapDrawable hands back its own bitmap; any other drawable is drawn onto a new
        // ARGB_8888 bitmap.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1. Clamping to 1 keeps createBitmap from
        // failing on a size that is not positive.
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The path with the external storage root shown as "sdcard".
     */
    public static String getUserFriendlySdcardPath(File file) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = file.getAbsolutePath();
        // Only a prefix match is tested. For example, root "/storage/emulated/0" and path
        // "/storage/emulated/0/Music" give "sdcard/Music"; other paths come back unchanged.
        return path.startsWith(root) ? "sdcard" + path.substring(root.length()) : path;
    }
}
