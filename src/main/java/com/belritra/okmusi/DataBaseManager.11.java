package com.belritra.okmusi;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BrowserItem;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.RemarkItem;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataBaseManager  {
    private SQLiteDatabase mDb;

    public ArrayList<LibraryItem> getAllPrivateFilesLibraryItems(int defaultLocation, boolean samePath){
        ArrayList<LibraryItem> list = new ArrayList<LibraryItem>();
        String sql = "select fileId, showname, fliesize,state, sourceUrl, format, createDate, modifyDate, mediaSource,coverUrl,videoUrl,duration,"
                +
                "relativepath as rp,path, path || relativepath as relativepath , quality as quality, videoQuality as videoQuality,";

        if (samePath){
            sql+= "medialocation,checkedType,checkedQuality," +
                    "location.path as locationDir,timeStamp,bit,meta,sniffDate " +
                    "from play_private_files INNER JOIN location on play_private_files.locationId = location.id " +
                    "where state = 1 and medialocation = " + String.valueOf(defaultLocation) + " ORDER BY timeStamp desc";
        }else{
            sql+= "medialocation as medialocation,checkedType,checkedQuality," +
                    "location.path as locationDir,timeStamp,bit,meta,sniffDate " +
                    "from play_private_files INNER JOIN location on play_private_files.locationId = location.id " +
                    "where state = 1 and medialocation != " + String.valueOf(defaultLocation) + " ORDER BY timeStamp desc";
        }

        Cursor cursor = mDb.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                LibraryItem libItem = new LibraryItem();
                libItem.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                libItem.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                libItem.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
                libItem.mSourceUrl = cursor.getString(cursor.getColumnIndex("sourceUrl"));
                libItem.mFormat = cursor.getString(cursor.getColumnIndex("format"));
                libItem.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
                libItem.mRp = cursor.getString(cursor.getColumnIndex("rp"));
                libItem.mPath = cursor.getString(cursor.getColumnIndex("path"));
                libItem.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
                libItem.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
                libItem.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                libItem.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
                libItem.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                libItem.mVideoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
                libItem.mQuality = cursor.getString(cursor.getColumnIndex("quality"));
                libItem.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
                libItem.mCheckedType = cursor.getString(cursor.getColumnIndex("checkedType"));
                libItem.mCheckedQuality = cursor.getString(cursor.getColumnIndex("checkedQuality"));
                libItem.mLocationDir = cursor.getString(cursor.getColumnIndex("locationDir"));
                libItem.mTimeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                if (samePath){
                    libItem.mLocation = defaultLocation;
                }else {
                    libItem.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                }
                libItem.mState = cursor.getInt(cursor.getColumnIndex("state"));
                libItem.mBit = cursor.getInt(cursor.getColumnIndex("bit"));
                libItem.meta = cursor.getString(cursor.getColumnIndex("meta"));
                libItem.mSniffDate = cursor.getString(cursor.getColumnIndex("sniffDate"));
                list.add(libItem);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public  interface VersionAdaptListener{
        void onVersionAdapt();
    }


    public  class LibraryItem{
        public int mState;
        public String mShowname;
        public long mFilesize;
        public String mSourceUrl;
        public String mFormat;
        public String mRelativePath;
        public String mRp;
        public String mCreateDate;
        public String mModifyDate;
        public String mMediaSourceUrl;
        public String mCover;
        public String mVideoUrl;
        public String mDuration;
        public String mQuality;
        public int mLive;
        public String mVideoQuality;
        public int mFileId;
        public long mTimeStamp;
        public String mCheckedType;
        public String mCheckedQuality;
        public int mLocation;
        public String mLocationDir;
        public int mBit;
        public String meta;
        public String mPath;
        public int mLocationId;
        public String mRemoteMusicId;
        public String mSniffDate;
    }

    public static class Remark extends BaseMultiEntity {
        public static String TAG_FAVORATE = "My Favorites";
        public static String TAG_RECENT = "Recently Played";
        public int mRemarkId;
        public int mType;
        public int mCount;
        public String mTitle;
        public String mCover;
        public String mTag;
        public String mRemoteId;
        public String mUserId;
        private boolean isDelete;

        public int getRemarkId() {
            return mRemarkId;
        }
        public void setRemarkId(int remarkId) {
            mRemarkId = remarkId;
        }
        public int getType() {
            return mType;
        }
        public void setType(int type) {
            mType = type;
        }
        public int getCount() {
            return mCount;
        }
        public void setCount(int count) {
            mCount = count;
        }
        public String getTitle() {
            return mTitle;
        }
        public void setTitle(String title) {
            mTitle = title;
        }
        public String getCover() {
            return mCover;
        }
        public void setCover(String cover) {
            mCover = cover;
        }
        public String getTag() {
            return mTag;
        }
        public void setTag(String tag) {
            mTag = tag;
        }
        public String getRemoteId() {
            return mRemoteId;
        }
        public void setRemoteId(String remoteId) {
            mRemoteId = remoteId;
        }
        public  String getUserId() { return mUserId; }
        public  void setUserId(String userId) { mUserId = userId; }
        public boolean isFavorate() {

            if (TextUtils.isEmpty(mTag))
                return false;
            return TAG_FAVORATE.equals(mTag);
        }

        public boolean isRecent() {

            if (TextUtils.isEmpty(mTag))
                return false;
            return TAG_RECENT.equals(mTag);
        }

        public boolean isDelete() {
            return isDelete;
        }

        public void setDelete(boolean delete) {
            isDelete = delete;
        }

        @Override
        public int getItemType() {
            return 2;
        }
    }


    public class PlaylistItem{
        public int mPlaylistId;
        public int mFileId;
        public String mShowname;
        public String mRelativepath;
        public String mSourceUrl;
        public String mMediaUrl;
        public String mVideoUrl;
        public String mDuration;
        public String mCoverUrl;
        public int mType;
        public int mMediaLocation;
        public int mState;
        public String mFormat;
        public long mDate;
        public int mLocationId;
        public int mLive;

        public String getAbsolutePath() {
            char first = mRelativepath.charAt(0);
            if (first == File.separatorChar){
                return mRelativepath;
            }
            return LibraryFileItem.getLocalSaveDir() + mRelativepath;
        }

    }

    public interface LibraryListener{
        void onRemoveLibraryItem(int fileId);

        void onRemoveAllDownloaded(int type);
        void onNewLibraryItem(LibraryItem item);
        void onRenameLibraryItem(int fileId, String showname, String modifyDate, String path, boolean remoteSync);
        void onRemoveMultiItems(List<LibraryFileItem> fileItemList);
    }

    public interface RemarkListener{
        void onNewRemark(Remark remark);
        void onRemoveRemark(int remarkId);
        void onRenameRemark(int remarkId, String title);
        void onRemarkInit();
        void onUpdateRemark(Remark remark);
        void onUpdateRemoteId(int remarkId, String remoteId);
    }
    public interface PlayHistoryListener{
        void onAddPlayHistoryItem(RemarkItem remarkItem);
        void onRemovePlayHistoryItem(int fileId);
    }

    public interface BatchDownloadListener{
        void onBatchDownloadAdded(List<LibraryFileItem> items);
        void onSniffDownloadAdded(LibraryFileItem libItem);
    }
    public interface RemarkListItemListener{
        void onNewRemarkListItem(RemarkItem remarkItem);
        void onUpdateRemarkListItem(RemarkItem item);
        void onRemoveRemarkListItem(int remarkId, int itemId, int fileId);
        void onUpdateRemarkListItem(int remarkId, int itemId, int fileId);
        void onUpdateRemoteItemId(int remarkId, String remoteId);
    }
    public interface BrowserListener{
        void onAddBrowserItem(BrowserItem browserItem);
        void onRemoveBrowserItem(int browserItemId, int remarkId, String url);
        void onRemoveAllBrowserItem(int remarkId);
    }


    public interface PlaylistListener{
        void onNewPlaylistItem(PlaylistItem item, boolean remoteSync);
        void onRemovePlaylistItem(int playlistId, boolean remoteSync);
        void onNextPlaylistItem(DataBaseManager.PlaylistItem item);
        void onPlayAll(List<DataBaseManager.PlaylistItem> playlist);
        void onMultiPlaylist(List<LibraryFileItem> libs, int playlistId);

        void onPlaylistMultiRemove(List multiEntities);
    }

    public ArrayList<PlaylistItem> getAllPrivatePlaylist(int defaultType,String keyword){
        ArrayList<PlaylistItem> list = new ArrayList<PlaylistItem>();

        String sql = "select pl.id as Id, pl.fileId as fileId, pl.date as date, lib.showname as showname, lib.sourceUrl as sourceUrl, lib.mediaSource as mediaSource, " +
                "lib.medialocation as medialocation,lib.state as state, lib.videoUrl as videoUrl, lib.coverUrl as coverUrl, lib.duration as duration,lib.format as format, "+
                " ld.path || lib.relativepath as relativepath "
                + "from playlist pl  INNER JOIN play_private_files lib on lib.fileId = pl.fileId  INNER JOIN location ld on lib.locationId = ld.id ";

        String[] args = null;
        if (TextUtils.isEmpty(keyword)){
            sql+= "where pl.type = " + String.valueOf(defaultType) +" order by pl.date asc";
        }else{
            sql+= "where pl.type = " + String.valueOf(defaultType) + " and lib.mediaSource like ? order by pl.date asc";
            args = new String[]{"%" + keyword + "%"};
        }
        Cursor cursor = mDb.rawQuery(sql, args);

        if (cursor.moveToFirst()) {
            do {
                PlaylistItem playlistItem = new PlaylistItem();
                playlistItem.mPlaylistId = cursor.getInt(cursor.getColumnIndex("Id"));
                playlistItem.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                playlistItem.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                playlistItem.mRelativepath = cursor.getString(cursor.getColumnIndex("relativepath"));
                playlistItem.mSourceUrl = cursor.getString(cursor.getColumnIndex("sourceUrl"));
                playlistItem.mMediaUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                playlistItem.mVideoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
                playlistItem.mCoverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
                playlistItem.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                playlistItem.mFormat = cursor.getString(cursor.getColumnIndex("format"));
                playlistItem.mMediaLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                playlistItem.mState = cursor.getInt(cursor.getColumnIndex("state"));
                playlistItem.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                playlistItem.mDate = cursor.getLong(cursor.getColumnIndex("date"));
                playlistItem.mType = defaultType;
                list.add(playlistItem);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public DataBaseManager.PlaylistItem getPrivateFilePlaylistItem(int playlistId){
        String sql = "select pl.id as Id, pl.fileId as fileId, pl.date as date, pl.type as type, lib.showname as showname, lib.sourceUrl as sourceUrl, lib.videoUrl as videoUrl," +
                "lib.coverUrl as coverUrl, lib.duration as duration,lib.state as state, lib.mediaSource as mediaSource,lib.medialocation as medialocation,lib.format as format," +
                "lib.live as live, ld.path || lib.relativepath as relativepath "
                + "from playlist pl  INNER JOIN play_private_files lib on lib.fileId = pl.fileId  INNER JOIN location ld on lib.locationId = ld.id ";
        sql+= " where pl.id = " + String.valueOf(playlistId);

        Cursor cursor = mDb.rawQuery(sql, null);
        PlaylistItem playlistItem = null;
        if (cursor.moveToFirst()) {
            playlistItem = new PlaylistItem();
            playlistItem.mPlaylistId = cursor.getInt(cursor.getColumnIndex("Id"));
            playlistItem.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
            playlistItem.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
            playlistItem.mRelativepath = cursor.getString(cursor.getColumnIndex("relativepath"));
            playlistItem.mSourceUrl = cursor.getString(cursor.getColumnIndex("sourceUrl"));
            playlistItem.mMediaUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
            playlistItem.mVideoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
            playlistItem.mCoverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
            playlistItem.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
            playlistItem.mType = cursor.getInt(cursor.getColumnIndex("type"));
            playlistItem.mMediaLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
            playlistItem.mState = cursor.getInt(cursor.getColumnIndex("state"));
            playlistItem.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
            playlistItem.mFormat = cursor.getString(cursor.getColumnIndex("format"));
            playlistItem.mDate = cursor.getLong(cursor.getColumnIndex("date"));
            playlistItem.mLive = cursor.getInt(cursor.getColumnIndex("live"));
            L.e("getPlaylistItem", GsonUtils.jsonToString(playlistItem));
        }
        cursor.close();
        return playlistItem;
    }

    public PlaylistItem addPrivateToPlaylist(int fileId, int playlistType,boolean remoteSync,PlaylistListener listener){
        long _id = getPlaylistIdByFileId(fileId);
        if (_id < 0){
            ContentValues values = new ContentValues();
            values.put("fileId", fileId);
            values.put("type", playlistType);
            values.put("date", System.currentTimeMillis());
            _id = mDb.insert("playlist", null, values);
        }

        PlaylistItem playlistItem = getPrivateFilePlaylistItem((int)_id);
        if (listener != null && playlistItem != null)
            listener.onNewPlaylistItem(playlistItem, remoteSync);
        return playlistItem;

    }


    //==================library============================
    public int addToLibrary(LibraryItem item){
        ContentValues values = null;
        int id = 0;
        Cursor c = mDb.query("library", new String[]{"fileId"}, "fileId = ?", new String[]{String.valueOf(item.mFileId)}, null, null, null);
        if (c.getCount() != 0)
        {
            // Already in the library: restore its state and media location
            id = item.mFileId;
            values = new ContentValues();
            values.put("state", 1);

            if (!TextUtils.isEmpty(item.mFormat) && "mp3".equalsIgnoreCase(item.mFormat))
            {

                values.put("medialocation", 1);
            } else
            {

                values.put("medialocation", 2);
            }
            String where = "fileId = " + item.mFileId;
            mDb.update("library", values, where, null);
        } else {

            values = new ContentValues();
            values.put("showname", StringUtil.sqliteEscape(item.mShowname));
            values.put("fliesize", item.mFilesize);
            values.put("sourceUrl", item.mSourceUrl);
            values.put("format", item.mFormat);
            values.put("medialocation", item.mLocation);
            values.put("state", 1);
            values.put("bit", item.mBit);
            values.put("live", item.mLive);
            values.put("locationId", item.mLocationId);

            values.put("createDate", item.mCreateDate);
            values.put("modifyDate", item.mModifyDate);
            values.put("mediaSource", item.mMediaSourceUrl);
            values.put("coverUrl", item.mCover);
            values.put("videoUrl", item.mVideoUrl);
            values.put("duration", item.mDuration);
            values.put("quality", item.mQuality);
            values.put("videoQuality", item.mVideoQuality);
            values.put("remoteMusicId", item.mRemoteMusicId);
            values.put("timeStamp", item.mTimeStamp);
            values.put("checkedQuality", item.mCheckedQuality);
            values.put("checkedType", item.mCheckedType);
            values.put("meta", item.meta);
            values.put("relativepath", item.mRelativePath);
            id = (int) mDb.insert("library", null, values);
        }

        if (id >0){
            newLibraryItemNotify(getLibraryItem(id));
        }
        c.close();
        return id;
    }
    public int addToPrivateFiles(LibraryItem item){
        ContentValues values = null;

        values = new ContentValues();
        values.put("fileId", item.mFileId);
        values.put("showname", StringUtil.sqliteEscape(item.mShowname));
        values.put("fliesize", item.mFilesize);
        values.put("sourceUrl", item.mSourceUrl);
        values.put("format", item.mFormat);
        values.put("medialocation", item.mLocation);
        values.put("state", 1);
        values.put("bit", item.mBit);
        values.put("live", item.mLive);
        values.put("locationId", item.mLocationId);

        values.put("createDate", item.mCreateDate);
        values.put("modifyDate", item.mModifyDate);
        values.put("mediaSource", item.mMediaSourceUrl);
        values.put("coverUrl", item.mCover);
        values.put("videoUrl", item.mVideoUrl);
        values.put("duration", item.mDuration);
        values.put("quality", item.mQuality);
        values.put("videoQuality", item.mVideoQuality);
        values.put("remoteMusicId", item.mRemoteMusicId);
        values.put("timeStamp", item.mTimeStamp);
        values.put("checkedQuality", item.mCheckedQuality);
        values.put("checkedType", item.mCheckedType);
        values.put("meta", item.meta);
        values.put("relativepath", item.mRelativePath);
        values.put("sniffDate",item.mSniffDate);
        int id = (int)mDb.insert("play_private_files", null, values);
        return id;
    }
    public void renamePrivateLibraryItem(int fileId, String name, String modifyDate, String relativePath){
        try
        {
            ContentValues values = new ContentValues();
            values.put("showname", name);
            values.put("modifyDate", modifyDate);
            values.put("relativepath", relativePath);
            String where = "fileId = " + fileId;
            mDb.update("play_private_files", values, where, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
    }

    public void removeFromPrivateFile(int fileId){
        try {
            String updateSql = "delete from play_private_files where fileId = "+String.valueOf(fileId);
            mDb.execSQL(updateSql);
            L.e("removeFromPrivateFile",updateSql);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
        }
    }
}
