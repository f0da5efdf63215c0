package com.belritra.okmusi;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.RemarkItem;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataBaseManager {
    private ArrayList<RemarkListener> mRemarkListeners;
    private ArrayList<RemarkListItemListener> mRemarkListItemListeners;
    private ExecutorService executorService = Executors.newFixedThreadPool(3);
    private BatchDownloadListener batchDownloadListener;//批量下载回调
    private SQLiteDatabase mDb;


    private int mCurLocationId = -1;
    private String mCurLocation = null;

    public class PlaylistItem {
        public int mPlaylistId;
        public int mFileId;
        public int mMediaLocation;
        public int mType;
        public String mMediaUrl;
        public String mVideoUrl;
        public String mRelativepath;
        public int mState;
        public String mSourceUrl;
        public String mFormat;
        public int mLive;
        public long mDate;
        public String mDuration;
        public String mShowname;
        public String mCoverUrl;
        public int mLocationId;

        public String getAbsolutePath() {
            if (mRelativepath.charAt(0) == File.separatorChar) {
                return mRelativepath;
            } else {
                return LibraryFileItem.getLocalSaveDir() + mRelativepath;
            }
        }
    }


    //--------------------------------MediaSource_Playlist映射ID----------------------------------

    public boolean updateRemarkListItemByPlaylist(int pFileId, String pMediaSource) {
        // Matches every remark_playlist row whose library entry has mediaSource containing
        // pMediaSource as a substring, so one call can retarget rows from several library entries.
        // LIKE wildcards inside pMediaSource ('%' or '_') widen the match further.
        String query = "SELECT rpl.id as Id, rpl.remarkId as remarkId, rpl.fileId as fileId, lib.medialocation as medialocation FROM remark_playlist rpl INNER JOIN library lib ON lib.fileId = rpl.fileId WHERE lib.mediaSource LIKE ?";
        Cursor cursor = mDb.rawQuery(query, new String[]{"%" + pMediaSource + "%"});
        List<RemarkItem> remarkItemList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                RemarkItem item = new RemarkItem();
                item.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                item.setRemarkId(cursor.getInt(cursor.getColumnIndex("remarkId")));
                item.setLocation(cursor.getInt(cursor.getColumnIndex("medialocation")));
                item.setFileId(cursor.getInt(cursor.getColumnIndex("fileId")));
                remarkItemList.add(item);
            } while (cursor.moveToNext());
        }

        // With no matching rows nothing is written, no listener is told, and the caller gets
        // false.
        if (remarkItemList.isEmpty()) {
            cursor.close();
            return false;
        }

        String updateSql = "UPDATE remark_playlist SET fileId = ? WHERE id = ?";
        SQLiteStatement updateStatement = mDb.compileStatement(updateSql);
        // All updates share one transaction, so listeners are only notified after every row points
        // at pFileId.
        mDb.beginTransaction();
        for (RemarkItem remarkItem : remarkItemList) {
            updateStatement.bindLong(1, pFileId);
            updateStatement.bindLong(2, remarkItem.getId());
            updateStatement.executeUpdateDelete();
        }

        mDb.setTransactionSuccessful();
        if (null != mDb && mDb.inTransaction()) {
            mDb.endTransaction();
        }

        // Notification happens after the transaction ends, so listeners that read the database see
        // the new fileId.
        for (RemarkItem remarkItem : remarkItemList) {
            updateRemarkItemNofify(pFileId, remarkItem.getRemarkId(), remarkItem.getId());
        }

        cursor.close();
        return true;
    }

    /**
     * Keeps only the first playlist row for the media source and deletes the rest. The first row
     * is repointed at the current file when it is not already local (medialocation 1). The return
     * is null when nothing matched, otherwise every matched item, with deleted ones marked by
     * mPlaylistId -1.
     */
    public List<PlaylistItem> updatePlaylistByMediaSource(int currFileId, String currMediaUrl, String currMediaSource) {
        List<PlaylistItem> playLists = getAllPlaylist2(1, currMediaSource);
        List<PlaylistItem> removeList = null;
        if (playLists.size() > 0) {
            removeList = new ArrayList<>();

            String deleteSql = "delete from playlist where id = ?";
            SQLiteStatement deleteStatement = mDb.compileStatement(deleteSql);
            String updateSql = "update playlist set fileId = ? where id = ?";
            SQLiteStatement updateStatement = mDb.compileStatement(updateSql);
            mDb.beginTransaction();
            for (int i = 0; i < playLists.size(); ++i) {
                PlaylistItem listItem = playLists.get(i);
                // Every row after index 0 is a duplicate of the kept row and is deleted. Its
                // mPlaylistId is set to -1 so callers can tell it no longer exists.
                if (i != 0) {
                    deleteStatement.bindLong(1, listItem.mPlaylistId);
                    deleteStatement.executeUpdateDelete();

                    listItem.mPlaylistId = -1;
                    removeList.add(listItem);
                } else {
                    // A row that is already local keeps its fileId and path and is not rewritten.
                    if (listItem.mMediaLocation != 1) {
                        listItem.mFileId = currFileId;
                        listItem.mRelativepath = currMediaUrl;
                        listItem.mMediaLocation = 1;

                        updateStatement.bindLong(1, currFileId);
                        updateStatement.bindLong(2, listItem.mPlaylistId);
                        updateStatement.executeUpdateDelete();
                    }

                    removeList.add(listItem);
                }
            }

            mDb.setTransactionSuccessful();
            if (mDb.inTransaction()) {
                mDb.endTransaction();
            }
        }

        return removeList;
    }


    /**
     * Returns true when every item has the same fileId; an empty list also gives true. The first
     * item's fileId is taken as the reference.
     */
    private boolean theSameOne(List<RemarkItem> pRemarkPlaylist) {
        int fileId = -1;
        for (RemarkItem remarkItem : pRemarkPlaylist) {
            if (-1 == fileId) {
                fileId = remarkItem.getFileId();
            }

            if (fileId != remarkItem.getFileId()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true only if every item has location 1, and true for an empty list.
     */
    private boolean allIsLocalMusic(List<RemarkItem> pRemarkPlaylist) {
        for (RemarkItem remarkItem : pRemarkPlaylist) {
            if (remarkItem.getLocation() != 1) {
                return false;
            }
        }

        return true;
    }

    private boolean hasRelation(int pFileId, List<RemarkItem> pRemarkPlaylist) {
        for (RemarkItem remarkItem : pRemarkPlaylist) {
            if (remarkItem.getFileId() == pFileId) {
                return true;
            }
        }

        return false;
    }


    public void updateRemoteMusicId(int pfileId, String pRemoteMusicId) {
        try {
            // fileId is an int, so concatenating it into the SQL cannot change the statement. The
            // remote id is bound as a parameter.
            String updateSql = "update library set remoteMusicId = ? where fileId = " + String.valueOf(pfileId);
            L.e("updateRemoteMusicId", updateSql);
            mDb.execSQL(updateSql, new Object[]{String.valueOf(pRemoteMusicId)});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public interface RemarkListItemListener {
        public void onNewRemarkListItem(RemarkItem item);

        public void onUpdateRemoteItemId(int fileId, String remoteId);

        public void onUpdateRemarkListItem(RemarkItem item);

        public void onUpdateRemarkListItem(int fileId, int remarkId, int remarkListItemId);

        public void onRemoveRemarkListItem(int location, int fileId, int remarkListItemId);
    }

    private void updateRemoteItemIdNofify(int pfileId, String pRemoteMusicId) {
        for (RemarkListItemListener listener : mRemarkListItemListeners) {
            listener.onUpdateRemoteItemId(pfileId, pRemoteMusicId);
        }
    }

    private void updateRemarkItemNofify(int pFileId, int pRemarkId, int pRemarkListItemId) {
        for (RemarkListItemListener listener : mRemarkListItemListeners) {
            listener.onUpdateRemarkListItem(pFileId, pRemarkId, pRemarkListItemId);
        }
    }


    //--------------------------------MediaSource_Playlist映射ID----------------------------------


    public void initRemoteItemIdNotify() {
        for (int i = 0; i < mRemarkListeners.size(); ++i) {
            mRemarkListeners.get(i).onRemarkInit();
        }
    }


    private ArrayList<LibraryListener> mLibraryListeners;


    private void renameLibraryItemNotify(final int fileID, final String showname, final String remoteMusicId, final String sourceUrl, final boolean isInterrupted) {
        for (int i = 0; i < mLibraryListeners.size(); ++i) {
            mLibraryListeners.get(i).onRenameLibraryItem(fileID, showname, remoteMusicId, sourceUrl, isInterrupted);
        }
    }

    private void renameRemarkItemNotify(int pRemarkId, String pShowname) {
        for (int i = 0; i < mRemarkListeners.size(); ++i) {
            RemarkListener listener = mRemarkListeners.get(i);
            listener.onRenameRemark(pRemarkId, pShowname);
        }
    }


    /**
     * Inserts one library row and returns its rowid, or -1 when the insert fails. Listeners are
     * notified only on success, with the row read back by that id. The cast to int assumes rowids
     * stay within int range.
     */
    public int addToLibrary(String showName, long fileSize, String sourceUrl, String format, int mediaLocation, String relativePath,
                            String createDate, String modifyDate, String mediaSource, String coverUrl, String duration, String videoUrl, String checkedQuality, String checkedType,
                            String quality, String vQuality, String locationName, int bit, String meta) {
        ContentValues values = new ContentValues();
        // The show name is escaped before being stored, so readers must expect the escaped form in
        // this column.
        String sqlShowName = StringUtil.sqliteEscape(showName);
        values.put("showname", sqlShowName);
        values.put("fliesize", fileSize);
        values.put("sourceUrl", sourceUrl);
        values.put("format", format);
        values.put("medialocation", mediaLocation);
        values.put("state", 1);
        values.put("relativepath", relativePath);
        values.put("meta", meta);

        // An empty location name and the cached current location both reuse mCurLocationId and
        // skip the lookup. Any other name is looked up through getLocationId.
        if (TextUtils.isEmpty(locationName)) {
            values.put("locationId", mCurLocationId);
        } else {
            if (locationName.equals(mCurLocation)) {
                values.put("locationId", mCurLocationId);
            } else {
                int locationId = getLocationId(locationName);
                values.put("locationId", locationId);
            }
        }

        values.put("createDate", createDate);
        values.put("modifyDate", modifyDate);
        values.put("mediaSource", mediaSource);
        values.put("coverUrl", coverUrl);
        values.put("videoUrl", videoUrl);
        values.put("duration", duration);
        values.put("quality", quality);
        values.put("videoQuality", vQuality);
        values.put("timeStamp", System.currentTimeMillis());
        values.put("checkedQuality", checkedQuality);
        values.put("checkedType", checkedType);
        values.put("bit", bit);
        long rowNum = mDb.insert("library", null, values);
        if (rowNum > 0) {
            newLibraryItemNotify(getLibraryItem((int) rowNum));
        }

        return (int) rowNum;
    }

    /**
     * 嗅探下载，在线程池中写入数据库。
     */
    public void addSniffDownload(final LibraryFileItem libraryFileItem) {
        Log.d("嗅探执行了吗", "addSniffDownload: 执行到这里了");
        if (libraryFileItem == null) return;
        Log.d("嗅探执行了吗", "addSniffDownload: " + libraryFileItem.getSniffDBCreateTime());
        // Runs on the three-thread pool, so the caller returns before the row exists. The dbId is
        // set on the item only inside the task, and the caller learns of it through
        // onSniffDownloadAdded.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                long nowTime = System.currentTimeMillis();
                try {
                    //prepare for transaction
                    SQLiteStatement stmt;
                    String sql = "INSERT INTO library(showname,fliesize,sourceUrl,format,medialocation,state,relativepath,locationId,createDate,modifyDate,mediaSource,coverUrl,videoUrl,duration,quality,videoQuality,timeStamp,checkedQuality,checkedType,sniffDate"
                            + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                    stmt = mDb.compileStatement(sql);
                    mDb.beginTransaction();


                    // For a sniffed item the media source is stored as the show name as well as in
                    // mediaSource.
                    stmt.bindString(1, libraryFileItem.getMediaSource());
                    stmt.bindLong(2, 0);
                    stmt.bindString(3, "");
                    stmt.bindString(4, "");
                    stmt.bindLong(5, 0);
                    stmt.bindLong(6, 1);
                    stmt.bindString(7, "");
                    stmt.bindLong(8, mCurLocationId);
                    //嗅探要用嗅探时间戳来做 创建时间和修改时间
                    stmt.bindString(9, StringUtil.getFormatTime(libraryFileItem.getSniffDBCreateTime(), "yyyy.MM.dd HH:mm"));
                    stmt.bindString(10, StringUtil.getFormatTime(libraryFileItem.getSniffDBCreateTime(), "yyyy.MM.dd HH.mm"));
                    stmt.bindString(11, libraryFileItem.getMediaSource());
                    stmt.bindString(12, "");
                    stmt.bindString(13, "");
                    stmt.bindString(14, "");
                    stmt.bindString(15, "");
                    stmt.bindString(16, "");
                    // timeStamp and sniffDate both carry the sniff creation time, not the insert
                    // time. sniffDate is stored as its decimal string.
                    stmt.bindLong(17, libraryFileItem.getSniffDBCreateTime());
                    stmt.bindString(18, libraryFileItem.getCheckedQuality());
                    stmt.bindString(19, libraryFileItem.getCheckedType());
                    stmt.bindString(20, String.valueOf(libraryFileItem.getSniffDBCreateTime()));
                    long rowId = stmt.executeInsert();


                    libraryFileItem.setDbId((int) rowId);
                    Log.d("嗅探执行了吗 2", "addSniffDownload: 执行到这里了");
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    //最后执行，commit操作
                    if (null != mDb && mDb.inTransaction()) {
                        mDb.endTransaction();
                    }

                    L.e("同步歌单耗时", "耗时" + (System.currentTimeMillis() - nowTime) + "毫秒");
                    // The listener is called even after a failure, when the item's dbId was never
                    // set.
                    if (batchDownloadListener != null) {
                        batchDownloadListener.onSniffDownloadAdded(libraryFileItem);
                    }

                }
            }
        });
    }

    /**
     * 批量下载，线程池
     */
    public void addBatchDownload(final List<LibraryFileItem> list) {
        if (list == null) return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                long nowTime = System.currentTimeMillis();
                try {
                    //prepare for transaction
                    SQLiteStatement stmt;
                    String sql = "INSERT INTO library(showname,fliesize,sourceUrl,format,medialocation,state,relativepath,locationId,createDate,modifyDate,mediaSource,coverUrl,videoUrl,duration,quality,videoQuality,timeStamp,checkedQuality,checkedType"
                            + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

                    stmt = mDb.compileStatement(sql);
                    mDb.beginTransaction();

                    for (int j = 0; j < list.size(); j++) {
                        LibraryFileItem libraryFileItem = list.get(j);

                        // Unlike the sniff path, the file name is stored as the show name and the
                        // cover, duration and quality come from the item.
                        stmt.bindString(1, libraryFileItem.getFileName());
                        stmt.bindLong(2, 0);
                        stmt.bindString(3, "");
                        stmt.bindString(4, "");
                        stmt.bindLong(5, 0);
                        stmt.bindLong(6, 1);
                        stmt.bindString(7, "");
                        stmt.bindLong(8, mCurLocationId);
                        // The clock is read separately for each column and item, so createDate,
                        // modifyDate and timeStamp can differ slightly within a batch.
                        stmt.bindString(9, StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));
                        stmt.bindString(10, StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH.mm"));
                        stmt.bindString(11, libraryFileItem.getMediaSource());
                        stmt.bindString(12, libraryFileItem.getCoverUrl());
                        stmt.bindString(13, "");
                        stmt.bindString(14, libraryFileItem.getDuration());
                        stmt.bindString(15, LibraryFileItem.getQuality("" + libraryFileItem.getQuality()));
                        stmt.bindString(16, "");
                        stmt.bindLong(17, System.currentTimeMillis());
                        stmt.bindString(18, libraryFileItem.getCheckedQuality());
                        stmt.bindString(19, libraryFileItem.getCheckedType());
                        long rowId = stmt.executeInsert();

                        libraryFileItem.setDbId((int) rowId);
                    }

                    mDb.setTransactionSuccessful();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    //最后执行，commit操作
                    if (null != mDb && mDb.inTransaction()) {
                        mDb.endTransaction();
                    }
                    L.e("同步歌单耗时", "耗时" + (System.currentTimeMillis() - nowTime) + "毫秒");
                    if (batchDownloadListener != null) {
                        batchDownloadListener.onBatchDownloadAdded(list);
                    }

                }
            }
        });
    }


    /**
     * 批量下载，便于生成数据库id，进行数据绑定更新
     */

    public void addBatchDownload4Ins(List<LibraryFileItem> libraryFileItems) {

        if (libraryFileItems == null) return;
        long nowTime = System.currentTimeMillis();
        try {
            //prepare for transaction
            SQLiteStatement stmt;
            String sql = "INSERT INTO library(showname,fliesize,sourceUrl,format,medialocation,state,relativepath,locationId,createDate,modifyDate,mediaSource,coverUrl,videoUrl,duration,quality,videoQuality,timeStamp,checkedQuality,checkedType"
                    + ") VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

            stmt = mDb.compileStatement(sql);
            mDb.beginTransaction();

            for (int j = 0; j < libraryFileItems.size(); j++) {
                LibraryFileItem libraryFileItem = libraryFileItems.get(j);

                stmt.bindString(1, libraryFileItem.getFileName());
                stmt.bindLong(2, 0);
                stmt.bindString(3, "");
                stmt.bindString(4, "");
                stmt.bindLong(5, 0);
                stmt.bindLong(6, 1);
                stmt.bindString(7, "");
                stmt.bindLong(8, mCurLocationId);
                stmt.bindString(9, StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));
                stmt.bindString(10, StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH.mm"));
                stmt.bindString(11, libraryFileItem.getMediaSource());
                stmt.bindString(12, libraryFileItem.getCoverUrl());
                stmt.bindString(13, "");
                stmt.bindString(14, libraryFileItem.getDuration());
                stmt.bindString(15, LibraryFileItem.getQuality("" + libraryFileItem.getQuality()));
                stmt.bindString(16, "");
                stmt.bindLong(17, System.currentTimeMillis());
                stmt.bindString(18, libraryFileItem.getCheckedQuality());
                stmt.bindString(19, libraryFileItem.getCheckedType());
                long rowId = stmt.executeInsert();

                libraryFileItem.setDbId((int) rowId);
            }

            mDb.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            //最后执行，commit操作
            if (null != mDb && mDb.inTransaction()) {
                mDb.endTransaction();
            }
            L.e("同步歌单耗时", "耗时" + (System.currentTimeMillis() - nowTime) + "毫秒");
            if (batchDownloadListener != null) {
                batchDownloadListener.onBatchDownloadAdded(libraryFileItems);
            }

        }
    }


    public void updateToLibrary(int fileId, long fileSize, String sourceUrl, String formats, String relativepath,
                                String video_quality, int sampling, String meta, String showName, String duration, String coverUrl) {
        //单引号转义
        relativepath = relativepath.replace("'", "''");
        ContentValues values = new ContentValues();
        values.put("fliesize", fileSize);
        values.put("relativepath", relativepath);
        values.put("sourceUrl", sourceUrl);
        values.put("format", formats);
        values.put("videoQuality", video_quality);
        values.put("bit", sampling);
        values.put("meta", meta);
        values.put("showname", showName);
        values.put("duration", duration);
        values.put("coverUrl", coverUrl);
        // fileId is an int, so building the where clause by concatenation cannot inject SQL. No
        // listener is notified of this update.
        String sql = "fileId = " + fileId;
        mDb.update("library", values, sql, null);
    }


    /**
     * Callbacks come from a pool thread for the asynchronous adds and from the caller's thread for
     * addBatchDownload4Ins.
     */
    public static interface BatchDownloadListener {
        /**
         * 普通下载后的回调
         */
        public void onBatchDownloadAdded(List<LibraryFileItem> list);

        /**
         * 嗅探下载后的回调
         */
        void onSniffDownloadAdded(LibraryFileItem libraryFileItem);
    }

}
