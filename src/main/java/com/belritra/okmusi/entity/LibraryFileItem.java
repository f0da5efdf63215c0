/*
 * Models one row of the library, built either from a database row or for a new download. It
 * carries both the stored metadata and the live download status that callers update through its
 * setters. Paths are kept relative to a location folder and resolved only when read, against the
 * item's own folder or the shared static save folder, so changing the save folder changes where
 * relative rows resolve. Static helpers build type folders, make unique and non-colliding file
 * names, move files, normalise formats and qualities, and read and write byte sizes as text.
 */
package com.belritra.okmusi.entity;

import android.text.TextUtils;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.upgrade.LocalFolderUpgrade;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A library file: a finished download (view type 5) or one being downloaded (view type 2,
 * medialocation 0), with its download progress and state.
 * <p>
 * id is the native callback id while downloading (-1 when no task runs) and the database fileId
 * for finished rows; dbId is always the fileId. Files lie under a location folder, in the type
 * folder of getRelativeTypeDir: 1 downloads in progress, 2 music, 4 video, 16 the player's cache.
 * relativePath is relative to the location folder, or absolute when it starts with "/".
 */
public class LibraryFileItem extends BaseMultiEntity {

    public enum DownloadState {WAITING, DOWNLOADING, PAUSE, FAIL}

    /**
     * Null means the folder held by LocalFolderUpgrade is used. Only resetLocalSaveDir sets it,
     * and it is shared by every item.
     */
    private static String sLocalSaveDir;

    /**
     * An integer, or a decimal with digits on both sides of the point. A sign is not matched, so
     * "-5MB" reads as 5 MB.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+(\\.\\d+)?");

    private int id = -1;
    private long dbId = -1;
    /**
     * Like the ids around it, -1 marks "not assigned".
     */
    private int parseId = -1;
    private long batchKeyId = -1;
    private int tempId = -1;
    private boolean playListDownload;

    private String fileName;
    private String format;
    private int bit;
    private String source;
    private String mediaSource;
    private String coverUrl;
    private String duration;
    private String quality;
    private String videoQuality;
    private String checkedType;
    private String checkedQuality;
    private String meta;
    private int medialocation;
    private String createDate;
    private String modifyDate;
    private long sniffDBCreateTime;

    private String locationDir;
    private String mRelativePath;
    private String saveRelativePath;

    private long fileSize;
    private long downloadFileSize;
    private long downloadSpeed;
    /**
     * Conversion progress in percent; -1 while the item is not being converted.
     */
    private int covertProgress = -1;
    /**
     * 200 means no failure. Any other value makes isFailed true, and reset leaves it unchanged.
     */
    private int httpCode = 200;
    private boolean downloading;
    private boolean waiting;
    private boolean realPause;
    private boolean httpLive;
    /**
     * Kept apart from the downloading, waiting and realPause booleans. Nothing in this class keeps
     * them in step.
     */
    private DownloadState downloadState = DownloadState.WAITING;
    private int retryCount;
    private boolean last;
    private String ytLogin_10003;

    /**
     * A row read from the library; id and dbId are both its fileId.
     */
    public LibraryFileItem(DataBaseManager.LibraryItem item) {
        this(item, item.mFileId);
    }

    /**
     * A row read from the library whose download has the native callback id cid.
     */
    public LibraryFileItem(DataBaseManager.LibraryItem item, int cid) {
        // Location 0, meaning still downloading, gives the downloading row type 2; any other
        // location gives the finished row type 5.
        super(item.mLocation == 0 ? 2 : 5);
        id = cid;
        dbId = item.mFileId;
        fileName = item.mShowname;
        fileSize = item.mFilesize;
        source = item.mSourceUrl;
        format = item.mFormat;
        bit = item.mBit;
        mediaSource = item.mMediaSourceUrl;
        coverUrl = item.mCover;
        duration = item.mDuration;
        quality = item.mQuality;
        videoQuality = item.mVideoQuality;
        checkedType = item.mCheckedType;
        checkedQuality = item.mCheckedQuality;
        meta = item.meta;
        medialocation = item.mLocation;
        createDate = item.mCreateDate;
        modifyDate = item.mModifyDate;
        // Only the stored value 1 means live; anything else is read as false.
        httpLive = item.mLive == 1;
        locationDir = item.mLocationDir;
        mRelativePath = item.mRelativePath;
        saveRelativePath = item.mRp;
        try {
            // The sniff time is stored as text. An empty value or one that does not parse as a
            // long becomes 0.
            sniffDBCreateTime = TextUtils.isEmpty(item.mSniffDate) ? 0 : Long.parseLong(item.mSniffDate);
        } catch (NumberFormatException e) {
            sniffDBCreateTime = 0;
        }
    }

    /**
     * A download still to be parsed, known only by its title.
     */
    public LibraryFileItem(String title) {
        // Has no ids, format or paths, so getDownloadPath and getFileAbsolutePath return "" until
        // reset is called.
        super(2);
        fileName = title;
    }

    /**
     * A new download of source into fileName, in the type folder type under downloadLocation
     * (the current save folder when empty), with the native callback id cid.
     */
    public LibraryFileItem(String title, String format, String source, int cid, long size, String fileName, int type, String downloadLocation) {
        super(2);
        this.fileName = title;
        // title becomes the shown name, while fileName is the name on disk, placed inside the type
        // folder by reset.
        reset(format, source, cid, size, fileName, type, downloadLocation);
    }

    /**
     * Points the item at a new download: link, callback id, size and file, in type folder type.
     */
    public void reset(String format, String source, int cid, long size, String fileName, int type) {
        this.format = format;
        this.source = source;
        this.id = cid;
        this.fileSize = size;
        // Counters and conversion are cleared so nothing from an earlier run shows. httpCode, the
        // state flags, downloadState and retryCount are kept, so a failed item stays failed until
        // setHttpCode is called.
        this.downloadFileSize = 0;
        this.downloadSpeed = 0;
        this.covertProgress = -1;
        // For example, type 1 and "abc.mp4" give ".download/abc.mp4". Both paths match until
        // setRelativePath or resetRelativePath changes mRelativePath.
        this.mRelativePath = getRelativeTypeDir(type) + fileName;
        this.saveRelativePath = mRelativePath;
    }

    public void reset(String format, String source, int cid, long size, String fileName, int type, String dir) {
        // An empty dir keeps the current locationDir. If that is still null, paths resolve against
        // the save folder.
        if (!TextUtils.isEmpty(dir)) {
            locationDir = dir;
        }
        reset(format, source, cid, size, fileName, type);
    }

    // ---- ids ----

    public int getId() {
        return id;
    }

    /**
     * Swaps the callback id, for example -1 when no task runs, without touching dbId.
     */
    public void resetId(int id) {
        this.id = id;
    }

    public long getDbId() {
        return dbId;
    }

    /**
     * Takes an int although the field is a long.
     */
    public void setDbId(int dbId) {
        this.dbId = dbId;
    }

    public int getParseId() {
        return parseId;
    }

    public void setParseId(int parseId) {
        this.parseId = parseId;
    }

    public void setBatchKeyId(long batchKeyId) {
        this.batchKeyId = batchKeyId;
    }

    /**
     * The player's id for a download started from a playlist; -1 otherwise.
     */
    public int getTempId() {
        return tempId;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    public void setPlayListDownload(boolean playListDownload) {
        this.playListDownload = playListDownload;
    }

    // ---- metadata ----

    /**
     * The title shown for the file.
     */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Media flags: 1 audio, 2 video.
     */
    public int getBit() {
        return bit;
    }

    public void setBit(int bit) {
        this.bit = bit;
    }

    /**
     * The link the file is downloaded from.
     */
    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * The page the media was found on.
     */
    public String getMediaSource() {
        return mediaSource;
    }

    public void setMediaSource(String mediaSource) {
        this.mediaSource = mediaSource;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getVideoQuality() {
        return videoQuality;
    }

    public void setVideoQuality(String videoQuality) {
        this.videoQuality = videoQuality;
    }

    public String getCheckedType() {
        return checkedType;
    }

    public void setCheckedType(String checkedType) {
        this.checkedType = checkedType;
    }

    public String getCheckedQuality() {
        return checkedQuality;
    }

    public void setCheckedQuality(String checkedQuality) {
        this.checkedQuality = checkedQuality;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    /**
     * 0 while downloading, 1 music, 2 video.
     */
    public int getMedialocation() {
        return medialocation;
    }

    /**
     * 1 for a video quality ("720p"), 0 for an audio quality ("128k", "128kbps"), -1 for none.
     */
    public int getState(String quality) {
        if (TextUtils.isEmpty(quality)) {
            return -1;
        }
        // Only the first run of digits and the character right after it are looked at. "128kbps"
        // has 'k' after "128" and gives 0, "720p60" gives 1, "1080 p" gives 0 because of the
        // space, and "HD" has no digits and gives -1.
        Matcher matcher = Pattern.compile("\\d+").matcher(quality);
        if (!matcher.find()) {
            return -1;
        }
        boolean video = matcher.end() < quality.length() && Character.toLowerCase(quality.charAt(matcher.end())) == 'p';
        return video ? 1 : 0;
    }

    // ---- progress ----

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setDownloadFileSize(long downloadFileSize) {
        this.downloadFileSize = downloadFileSize;
    }

    /**
     * Percent done: of the conversion while converting, else of the download.
     */
    public int getProgress() {
        if (isConverting()) {
            // Conversion wins over download progress. isConverting already rules out negatives,
            // and min caps reports above 100.
            return Math.min(100, covertProgress);
        }
        if (fileSize <= 0) {
            return 0;
        }
        // Multiplying before dividing keeps the integer result exact enough: 3 MB of 12 MB gives
        // 25. Bytes beyond the known size are capped at 100.
        return (int) Math.min(100, downloadFileSize * 100 / fileSize);
    }

    /**
     * "Error code: N" when failed, "N% converting" while converting, else "done/total".
     */
    public String getProgerssText() {
        // The error text wins over conversion and byte counts.
        if (isFailed()) {
            return "Error code: " + httpCode;
        }
        if (isConverting()) {
            return getProgress() + "% converting";
        }
        if (fileSize <= 0) {
            // With no known size only the bytes so far are shown, such as "1.50KB".
            return getDataSize(downloadFileSize);
        }
        return getDataSize(downloadFileSize) + "/" + getDataSize(fileSize);
    }

    public void setDownloadSpeed(long downloadSpeed) {
        this.downloadSpeed = downloadSpeed;
    }

    /**
     * The speed last reported, e.g. "1.20MB/s".
     */
    public String getDownloadSpeed() {
        // A negative speed shows as "0B/s", since getDataSize clamps it.
        return getDataSize(downloadSpeed) + "/s";
    }

    /**
     * The speed gained through pro on top of the plain speed; no source reports one, so empty.
     */
    public String getProAdditionSpeed() {
        return "";
    }

    // ---- status ----

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public boolean isFailed() {
        // Every other code counts as failed, including 0.
        return httpCode != 200;
    }

    /**
     * False once the download failed: a tap on a failed row retries it, and progress marks it
     * downloading again.
     */
    public boolean isDownloading() {
        return downloading && !isFailed();
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public void setIsDownloading(boolean downloading) {
        // Sets the same field as setDownloading.
        this.downloading = downloading;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    /**
     * True when the user paused the download, as opposed to a failure or a wait.
     */
    public boolean isRealPause() {
        return realPause;
    }

    public void setRealPause(boolean realPause) {
        this.realPause = realPause;
    }

    public boolean isConverting() {
        // The starting -1, and the -1 that reset writes back, mean not converting.
        // setCovertProgress(-1) also ends a conversion.
        return covertProgress >= 0;
    }

    /**
     * Sets the conversion progress in percent; 0 marks the conversion as started.
     */
    public void setCovertProgress(int covertProgress) {
        this.covertProgress = covertProgress;
    }

    /**
     * True for a live stream, which is stopped rather than paused.
     */
    public boolean isHttpLive() {
        return httpLive;
    }

    public void setHttpLive(boolean httpLive) {
        this.httpLive = httpLive;
    }

    public boolean isVideo() {
        // Video when the video flag is set or the format is mp4 in any case. Bit 3 counts as
        // video, and so does bit 1 with "MP4".
        return (bit & 2) != 0 || "mp4".equalsIgnoreCase(format);
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void incrementRetryCount() {
        // Never reset in this class, not even by reset.
        retryCount++;
    }

    /**
     * True for the last row of the downloading list.
     */
    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    /**
     * The login page to open when the site answered 10003 (login needed).
     */
    public String getYtLogin_10003() {
        return ytLogin_10003;
    }

    public void setYtLogin_10003(String ytLogin_10003) {
        this.ytLogin_10003 = ytLogin_10003;
    }

    // ---- dates ----

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * When the media was sniffed, in milliseconds; 0 for media that was not sniffed.
     */
    public long getSniffDBCreateTime() {
        return sniffDBCreateTime;
    }

    // ---- paths ----

    public String getLocationDir() {
        return locationDir;
    }

    public void setLocationDir(String locationDir) {
        this.locationDir = locationDir;
    }

    public String getmRelativePath() {
        // May already be absolute after resetRelativePath or an absolute setRelativePath.
        return mRelativePath;
    }

    public void setRelativePath(String relativePath) {
        // A leading separator makes the path absolute, and it is then used as is.
        this.mRelativePath = relativePath;
    }

    /**
     * Turns the relative path into the absolute one, the form the library lists give.
     */
    public void resetRelativePath() {
        // Once the path is absolute, later changes to locationDir or the save folder no longer
        // move it. saveRelativePath is left relative, and an empty path stays "".
        mRelativePath = getFileAbsolutePath();
    }

    /**
     * The file's path relative to its location folder, as the download was started.
     */
    public String getSaveRelativePath() {
        return saveRelativePath;
    }

    public void resetSaveRelativePath(String fileName) {
        // Always places the file in the downloads-in-progress folder, whatever type the download
        // was started with.
        saveRelativePath = getRelativeTypeDir(1) + fileName;
    }

    /**
     * The absolute path the download is written to, or "" when no file was given yet.
     */
    public String getDownloadPath() {
        if (TextUtils.isEmpty(saveRelativePath)) {
            return "";
        }
        // Unlike mRelativePath, this path is always treated as relative. For example, locationDir
        // "/a/" and ".download/x.mp4" give "/a/.download/x.mp4".
        return getBaseDir() + saveRelativePath;
    }

    /**
     * The absolute path of the file; "" when it has none.
     */
    public String getFileAbsolutePath() {
        if (TextUtils.isEmpty(mRelativePath)) {
            return "";
        }
        // The separator is "/" on Android, so this tests for an absolute path.
        if (mRelativePath.startsWith(File.separator)) {
            return mRelativePath;
        }
        return getBaseDir() + mRelativePath;
    }

    private String getBaseDir() {
        // Paths are joined by plain concatenation, so the base folder must end with the separator.
        // A locationDir without one would run into the file name.
        return TextUtils.isEmpty(locationDir) ? getLocalSaveDir() : locationDir;
    }

    // ---- display ----

    /**
     * "format | size | date", e.g. "mp4 | 12.30MB | 2020.01.31 09:05".
     */
    public String getFileMsg() {
        // The stored format is shown, so an m3u8 video reads mp4. Empty parts are dropped by join,
        // and a size of 0 shows "0B".
        return join(getFormat(bit, format), getDataSize(fileSize), modifyDate);
    }

    /**
     * "size | date", for rows that show the format apart.
     */
    public String getFileMsg2() {
        return join(getDataSize(fileSize), modifyDate);
    }

    /**
     * "format | size" of a finished download.
     */
    public String getFinishedFormatText() {
        return join(getFormat(bit, format), getDataSize(fileSize));
    }

    private static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            // Null and empty parts are skipped, so the separator only sits between real parts:
            // ("mp4", "", "d") gives "mp4 | d".
            if (TextUtils.isEmpty(part)) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append(" | ");
            }
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * 1 music, 2 video.
     */
    public int getDownloadedFileType() {
        // Same field as getMedialocation, so a row still downloading gives 0.
        return medialocation;
    }

    // ---- folders ----

    /**
     * The current save folder, ending in "/".
     */
    public static String getLocalSaveDir() {
        // Read on every call, so while sLocalSaveDir is null a change in LocalFolderUpgrade takes
        // effect at once.
        return sLocalSaveDir != null ? sLocalSaveDir : LocalFolderUpgrade.Instance().getLocalDir();
    }

    /**
     * Makes root/saveDir/ the save folder, or, with a null root, the folder LocalFolderUpgrade
     * holds; then creates its type folders.
     */
    public static void resetLocalSaveDir(String root, String saveDir) {
        // Root "/a" and saveDir "b" give "/a/b/". A null root returns to LocalFolderUpgrade's
        // folder, and the type folders are created under whichever folder results.
        sLocalSaveDir = root == null ? null : root + File.separator + saveDir + File.separator;
        createTempSaveDir(getLocalSaveDir());
    }

    /**
     * The type folder, relative to a location folder: 1 downloads in progress, 2 music, 4 video,
     * 16 the player's cache.
     */
    public static String getRelativeTypeDir(int type) {
        // Values are matched exactly, not as bit flags: 3 or 8 give "", meaning the location
        // folder itself.
        switch (type) {
            case 1:
                return ".download" + File.separator;
            case 2:
                return "Music" + File.separator;
            case 4:
                return "Video" + File.separator;
            case 16:
                return ".cache" + File.separator;
            default:
                return "";
        }
    }

    public static String getLocalTypeDir(int type) {
        // Returns the same relative folder as getRelativeTypeDir, not an absolute path.
        return getRelativeTypeDir(type);
    }

    /**
     * The type folder of a library row by its medialocation: 0 downloads in progress, 2 video,
     * others music.
     */
    public static String getLocalTypeDirByMedialocation(int medialocation) {
        if (medialocation == 0) {
            return getLocalTypeDir(1);
        }
        // 2 maps to the video type 4; 1 and every other value map to the music type 2.
        return getLocalTypeDir(medialocation == 2 ? 4 : 2);
    }

    public static String getLocalSaveTypeDir(int type) {
        // A null dir means the save folder.
        return getLocalSaveTypeDir(null, type);
    }

    /**
     * The absolute type folder under dir, or under the save folder when dir is empty.
     */
    public static String getLocalSaveTypeDir(String dir, int type) {
        String path = (TextUtils.isEmpty(dir) ? getLocalSaveDir() : dir) + getRelativeTypeDir(type);
        // The folder is created as a side effect. The result is ignored, so the path is returned
        // even when the folder could not be made.
        mkDir(path);
        return path;
    }

    /**
     * Creates the type folders under dir, or under the save folder when dir is empty.
     */
    public static void createTempSaveDir(String dir) {
        String root = TextUtils.isEmpty(dir) ? getLocalSaveDir() : dir;
        // Nothing is created when both dir and the save folder are empty.
        if (TextUtils.isEmpty(root)) {
            return;
        }
        for (int type : new int[]{1, 2, 4, 16}) {
            mkDir(root + getRelativeTypeDir(type));
        }
    }

    public static boolean mkDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File dir = new File(path);
        // True when the directory was already there or was just made. A plain file at that path
        // gives false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * A new unique file name, without extension.
     */
    public static String newFileName() {
        // The 32 hex digits of a random UUID.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * The file name the player's cache keeps for this media: the same for the same link and
     * title.
     */
    public static String newFileName(String url, String title) {
        // Name-based UUIDs are MD5 hashes of the bytes, so equal inputs always give equal names.
        // The newline keeps ("ab", "c") apart from ("a", "bc"), and a null url or title is hashed
        // as "null".
        return UUID.nameUUIDFromBytes((url + "\n" + title).getBytes()).toString().replace("-", "");
    }

    /**
     * The name a finished download is stored under in dir: the title cleared of characters that
     * file names cannot hold, with the stored format, "(n)" added when dir already has one.
     */
    public static String getStorageFileName(int bit, String dir, String name, String fmt) {
        // Characters that file systems reject, and line breaks and tabs, become "_". An empty
        // title falls back to a random name.
        String base = TextUtils.isEmpty(name) ? newFileName() : name.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_").trim();
        if (base.length() > 200) {
            // Only the base is cut to 200 characters, so the extension and any " (n)" suffix are
            // always kept.
            base = base.substring(0, 200);
        }
        String ext = getFormat(bit, fmt);
        ext = TextUtils.isEmpty(ext) ? "" : "." + ext;
        String fileName = base + ext;
        int n = 1;
        // For example, if "song.mp3" exists the result is "song (1).mp3", then "song (2).mp3", and
        // so on until a free name is found.
        while (new File(dir, fileName).exists()) {
            fileName = base + " (" + n++ + ")" + ext;
        }
        return fileName;
    }

    /**
     * Moves the file into dir and returns its new path, or its old path when it could not be moved.
     */
    public static String moveFile(String src, String dir) {
        File file = new File(src);
        mkDir(dir);
        File dest = new File(dir, file.getName());
        // Renaming is a move within one file system. When it fails, for example across storage
        // volumes, the bytes are copied and the source is deleted.
        if (file.renameTo(dest)) {
            return dest.getAbsolutePath();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(dest);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            // Closing before deleting the source makes sure the copy is complete. Nulling out
            // tells the catch that the copy finished and stops finally from closing it twice.
            out.close();
            out = null;
            // The result is ignored. If the delete fails, both copies remain and the new path is
            // still returned.
            file.delete();
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy is removed only if the failure came while writing; the source is
            // always kept on failure.
            if (out != null) dest.delete();
            return file.getAbsolutePath();
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
        return dest.getAbsolutePath();
    }

    // ---- formats and qualities ----

    /**
     * The format a download is stored in: streams (m3u8, mpd) become mp4, or mp3 for audio only.
     */
    public static String getFormat(int bit, String fmt) {
        if ("m3u8".equalsIgnoreCase(fmt) || "mpd".equalsIgnoreCase(fmt)) {
            // m3u8 with bit 1 gives mp3, and with bit 3 gives mp4. Every other format, null
            // included, passes through unchanged.
            return (bit & 2) != 0 ? "mp4" : "mp3";
        }
        return fmt;
    }

    /**
     * The part of a media link that tells the media apart: without scheme, "www." or "m.", and
     * fragment; trimParams also drops the query after its first parameter.
     */
    public static String getMediaSource(String url, boolean trimParams) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String source = url.trim();
        int scheme = source.indexOf("://");
        if (scheme != -1) {
            source = source.substring(scheme + 3);
        }
        if (source.startsWith("www.")) {
            source = source.substring(4);
        } else if (source.startsWith("m.")) {
            source = source.substring(2);
        }
        int hash = source.indexOf('#');
        if (hash != -1) {
            source = source.substring(0, hash);
        }
        if (trimParams) {
            int amp = source.indexOf('&');
            if (amp != -1) {
                // The query is kept up to its first '&', so the example ends as
                // "example.com/watch?v=a". The '?' and the first parameter stay.
                source = source.substring(0, amp);
            }
        }
        return source;
    }

    /**
     * An audio quality as "128k", from "128", "128k" or "128kbps"; "" when it holds no number.
     */
    public static String getQuality(String quality) {
        String number = firstNumber(quality);
        // The suffix is always "k": "128kbps" gives "128k", but "1080p" gives "1080k" too.
        return number == null ? "" : number + "k";
    }

    /**
     * A video quality as "720p", from "720", "720p" or "720p60"; "" when it holds no number.
     */
    public static String getVideoQuality(String quality) {
        String number = firstNumber(quality);
        return number == null ? "" : number + "p";
    }

    public static int getQualityInt(String quality) {
        String number = firstNumber(quality);
        // For example, "720p60" gives 720, and text without digits gives 0.
        return number == null ? 0 : Integer.parseInt(number);
    }

    public static int getVideoQualityInt(String quality) {
        return getQualityInt(quality);
    }

    private static String firstNumber(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher matcher = Pattern.compile("\\d+").matcher(text);
        // Only the first run of digits is taken: "1.5" gives "1" and "720p60" gives "720".
        return matcher.find() ? matcher.group() : null;
    }

    /**
     * The tag of a pro video quality: "4K", "2K", "HD" from 720p up, else "HQ".
     */
    public static String getProVideoQualityTag(String formatNote) {
        // "1080p" gives HD, "1440" gives 2K, and "480p" or text without digits gives HQ.
        int quality = getVideoQualityInt(formatNote);
        if (quality >= 2160) {
            return "4K";
        }
        if (quality >= 1440) {
            return "2K";
        }
        if (quality >= 720) {
            return "HD";
        }
        return "HQ";
    }

    /**
     * A size in bytes for reading, e.g. "512B", "1.50KB", "12.30MB", "1.02GB".
     */
    public static String getDataSize(long size) {
        if (size < 1024) {
            // Negative sizes clamp to "0B".
            return Math.max(size, 0) + "B";
        }
        // Steps of 1024 with two decimals. Locale.US keeps the decimal point whatever the device
        // locale, so 1536 gives "1.50KB".
        double kb = size / 1024.0;
        if (kb < 1024) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double mb = kb / 1024.0;
        if (mb < 1024) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", mb / 1024.0);
    }

    /**
     * The bytes of a size as written, e.g. "12345", "3.5MB", "700 KB"; 0 when it has no number.
     */
    public static long getDataSize(String size) {
        if (TextUtils.isEmpty(size)) {
            return 0;
        }
        Matcher matcher = NUMBER.matcher(size);
        if (!matcher.find()) {
            return 0;
        }
        // "3.5MB" gives 3.5 times 1048576, which is 3670016, and "700 KB" gives 716800.
        double value = Double.parseDouble(matcher.group());
        // Only the first letter of the unit counts, in any case: "kb", "KiB" and "K" all mean
        // 1024. "B", other letters or no unit mean bytes.
        String unit = size.substring(matcher.end()).trim().toUpperCase(Locale.ROOT);
        if (unit.startsWith("G")) {
            // The factor is computed in int, and 1024 cubed still fits, so it reaches the double
            // without overflow.
            value *= 1024 * 1024 * 1024;
        } else if (unit.startsWith("M")) {
            value *= 1024 * 1024;
        } else if (unit.startsWith("K")) {
            value *= 1024;
        }
        // The cast drops the fraction, and a value beyond the long range becomes Long.MAX_VALUE.
        return (long) value;
    }
}
