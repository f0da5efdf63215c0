/*
 * Holds one track's data as a mutable record that other code fills through one of several
 * constructors and then adjusts with setters. Each constructor sets a wider group of fields, and
 * any field a constructor skips keeps its Java default of zero, false or null. Another constructor
 * copies its values out of a library file entry instead. The record can also be turned into a JSON
 * string describing a download job, built from the title, format, cover, duration and both URL
 * fields.
 */
package com.belritra.okmusi.music;

import android.text.TextUtils;

import com.belritra.okmusi.entity.LibraryFileItem;
import com.brimevia.lib.log.L;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Outer holder with no state of its own; the nested type carries all the data.
 */
public class MusicContent {
    /**
     * Plain mutable holder with no locking and no equals override, so two items compare equal only
     * when they are the same object.
     */
    public static class MusicItem {
        /**
         * Starts false and changes only through setLoad; no constructor touches it.
         */
        private boolean load = false;
        private boolean isFavorate;
        private String mCover;
        private String mTitle;
        private String mArtist;
        private String mDuration;
        private int mId;
        private int mFileId;
        private String mMediaUrl;
        private String mVideoUrl;
        private String mTempFilePath;
        private String mRemotePlayListId;
        private String mFilePath;
        private String mSourceUrl;
        private String mFormat;
        private int mRemarkListId;
        private int mRemarkId;
        /**
         * Playback position kept as an int; no constructor sets it, so every item starts at 0.
         */
        private int currentPosition;
        private int mState;
        private int mMediaLocation;
        private String meta;
        private long mDate;
        private long mTime;
        private boolean live;
        /**
         * Stays 0 until setFileSize is called, since no constructor takes a size.
         */
        private long fileSize=0;
        /**
         * Starts false; only setRetry changes it.
         */
        private boolean retry=false;

        /**
         * Shortest form: id and fileId are stored as two separate numbers, and every URL, format,
         * state and date field stays null or zero.
         */
        public MusicItem(int id,int fileId, String cover, String title, String artist, String duration, String filePath) {
            mCover = cover;
            mTitle = title;
            mArtist = artist;
            mDuration = duration;
            mId = id;
            mFilePath = filePath;
            mFileId = fileId;
        }
        /**
         * Adds the source and media URLs; video URL, format, location and state still keep their
         * defaults.
         */
        public MusicItem(int id,int fileId, String cover, String title, String artist, String duration, String filePath,
                         String sourceUrl, String mediaUrl) {
            mCover = cover;
            mTitle = title;
            mArtist = artist;
            mDuration = duration;
            mId = id;
            mFilePath = filePath;
            mFileId = fileId;
            mSourceUrl = sourceUrl;
            mMediaUrl = mediaUrl;
        }

        /**
         * Widest form without a date; viedoUrl is stored as mVideoUrl and location as
         * mMediaLocation.
         */
        public MusicItem(int id, int fileId, String cover, String title, String artist, String duration, String filePath,
                String sourceUrl, String viedoUrl, String mediaUrl, int location, String format, int state) {
            mCover = cover;
            mTitle = title;
            mArtist = artist;
            mDuration = duration;
            mId = id;
            mFilePath = filePath;
            mFileId = fileId;
            mSourceUrl = sourceUrl;
            mVideoUrl = viedoUrl;
            mMediaUrl = mediaUrl;
            mMediaLocation = location;
            mFormat = format;
            mState = state;
        }

        /**
         * Same as the previous constructor, plus mDate.
         */
        public MusicItem(int id, int fileId, String cover, String title, String artist, String duration, String filePath,
                String sourceUrl, String viedoUrl, String mediaUrl, int location, String format, int state, long date) {
            mCover = cover;
            mTitle = title;
            mArtist = artist;
            mDuration = duration;
            mId = id;
            mFilePath = filePath;
            mFileId = fileId;
            mSourceUrl = sourceUrl;
            mVideoUrl = viedoUrl;
            mMediaUrl = mediaUrl;
            mMediaLocation = location;
            mFormat = format;
            mState = state;
            mDate = date;
        }

        /**
         * The live flag arrives as an int: 1 gives true, and any other value, such as 0 or 2,
         * gives false.
         */
        public MusicItem(int id, int fileId, String cover, String title, String artist, String duration, String filePath,
                         String sourceUrl, String viedoUrl, String mediaUrl, int location, String format, int state, long date, int live) {
            mCover = cover;
            mTitle = title;
            mArtist = artist;
            mDuration = duration;
            mId = id;
            mFilePath = filePath;
            mFileId = fileId;
            mSourceUrl = sourceUrl;
            mVideoUrl = viedoUrl;
            mMediaUrl = mediaUrl;
            mMediaLocation = location;
            mFormat = format;
            mState = state;
            mDate = date;
            this.live = (live==1);

        }

        // init from localfile
        public MusicItem(LibraryFileItem file){
            // mId is not set from the file entry, so it stays 0 here; call setId where a distinct
            // id is needed.
            mCover = file.getCoverUrl();
            mTitle = file.getFileName();
            // Artist is set to the empty string rather than null, so getArtist returns non-null
            // for items built this way.
            mArtist = "";
            mDuration = file.getDuration();
            // The entry's relative path is stored as mFilePath, not an absolute path.
            mFilePath = file.getmRelativePath();
            mFileId = file.getId();
            mSourceUrl = file.getSource();
            mMediaUrl = file.getMediaSource();
            mFormat = file.getFormat();
        }


        public int getId() {
            return mId;
        }

        public int getFileId() {
            return mFileId;
        }

        public String getCover() {
            return mCover;
        }

        public void setCover(String mCover) {
            this.mCover = mCover;
        }

        public String getTitle() {
            return mTitle;
        }

        public void setId(int id) {
            mId = id;
        }

        public void setTitle(String title) {
            this.mTitle = title;
        }

        public String getArtist() {
            return mArtist;
        }

        public String getDuration() {
            return mDuration;
        }

        public void setDuration(String duration) {
            this.mDuration = duration;
        }

        public int getCurrentPosition() {
            return currentPosition;
        }

        public void setCurrentPosition(int currentPosition) {
            this.currentPosition = currentPosition;
        }

        public String getFilePath() {
            return mFilePath;
        }

        public void setFilePath(String mFilePath) {
            this.mFilePath = mFilePath;
        }

        public String getTempFilePath() {
            return mTempFilePath;
        }

        public void setTempFilePath(String mTempFilePath) {
            this.mTempFilePath = mTempFilePath;
        }

        public String getSourceUrl() {
            return mSourceUrl;
        }

        public void setSourceUrl(String mSourceUrl) {
            this.mSourceUrl = mSourceUrl;
        }

        public String getMediaUrl() {
            return mMediaUrl;
        }

        public void setMediaUrl(String mediaUrl) {
            this.mMediaUrl = mediaUrl;
        }

        public int getRemarkListId() {
            return mRemarkListId;
        }

        public void setRemarkListId(int remarkListId) {
            this.mRemarkListId = remarkListId;
        }

        public int getMediaLocation() {
            return mMediaLocation;
        }

        public void setMediaLocation(int location) {
            this.mMediaLocation = location;
        }

        public String getFormat() {
            return mFormat;
        }

        public void setFormat(String format) {
            this.mFormat = format;
        }

        /**
         * Null and empty both come back as "", so callers always get a non-null string.
         */
        public String getVideoUrl() {
            return TextUtils.isEmpty(mVideoUrl)? "":mVideoUrl;
        }

        public void setVideoUrl(String videoUrl) {
            this.mVideoUrl = videoUrl;
        }

        public boolean isFavorate() {
            return isFavorate;
        }

        public void setFavorate(boolean favorate) {
            isFavorate = favorate;
        }

        public int getState() {
            return mState;
        }

        public void setState(int state) {
            this.mState = state;
        }

        public long getDate() {
            return mDate;
        }

        public void setDate(long date) {
            this.mDate = date;
        }

        public long getTime() {
            return mTime;
        }

        public void setTime(long time) {
            this.mTime = time;
        }

        public boolean isLoad() {
            return load;
        }

        public void setLoad(boolean load) {
            this.load = load;
        }

        public long getFileSize() {
            return fileSize;
        }

        public void setFileSize(long fileSize) {
            this.fileSize = fileSize;
        }

        public boolean isRetry() {
            return retry;
        }

        public void setRetry(boolean retry) {
            this.retry = retry;
        }

        public void setFileId(int fileId) {
            this.mFileId = fileId;
        }

        public void setLive(boolean live) {
            this.live = live;
        }

        public boolean isLive() {
            return live;
        }

        /**
         * Same null-to-empty rule as getVideoUrl.
         */
        public String getMeta() {
            return TextUtils.isEmpty(meta)? "":meta;
        }


        /*{
            "type": "music",
            "ext": "mp3",
            "totalSize": 2097152,
            "name": "测试 music123",
            "duration": "00:01:07",
            "thumbnail": "<cover url>",
            "sourceUrl": "2.txt",
            "downloadInfo": {
                "bit": 1,
                "video": {
                    "link": 0,
                    "quality": 0
                },
                "audio": {
                    "link": "1.txt",
                    "quality": 128
                }
            }
        }*/
        public String convert2Download() {
            // Builds the JSON shape shown in the comment above; each nested object is filled first
            // and then attached, so downloadInfo carries bit, video and audio together.
            JSONObject musicJobj = new JSONObject();
            try {
                musicJobj.put("type", "music");
                musicJobj.put("ext", mFormat);
                // Size is fixed at 2 * 1024 * 1024 = 2097152 for every track, whatever its real
                // length.
                musicJobj.put("totalSize", 2 * 1024 * 1024);
                musicJobj.put("name", mTitle);
                musicJobj.put("duration", mDuration);
                musicJobj.put("thumbnail", mCover);
                // The top-level sourceUrl takes mMediaUrl, while the audio link below takes
                // mSourceUrl; keep this pairing in mind when changing either field.
                musicJobj.put("sourceUrl", mMediaUrl);

                JSONObject downloadInfoJobj = new JSONObject();
                // The video block is filled with zero link and zero quality; only the audio block
                // carries item data.
                downloadInfoJobj.put("bit", 1);

                JSONObject videoInfoJobj = new JSONObject();
                videoInfoJobj.put("link", 0);
                videoInfoJobj.put("quality", 0);
                downloadInfoJobj.put("video", videoInfoJobj);

                JSONObject audioInfoJobj = new JSONObject();
                audioInfoJobj.put("link", mSourceUrl);
                // Audio quality is fixed at 128 for every item.
                audioInfoJobj.put("quality", 128);
                downloadInfoJobj.put("audio", audioInfoJobj);

                musicJobj.put("downloadInfo", downloadInfoJobj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The object is not changed between this log call and the return, so both produce the
            // same text.
            L.e("convert2Download", musicJobj.toString());
            return musicJobj.toString();
        }
    }

}
