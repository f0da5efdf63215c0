package com.belritra.okmusi;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.belritra.okmusi.entity.RemarkItem;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.StringUtil;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and updates the library, remark, remark_playlist, location and play_history tables through
 * mDb. The lookup methods return -1 or null when nothing matches, and read only the first matching
 * row.
 */
public class DataBaseManager {
    private SQLiteDatabase mDb;


    /**
     * Returns the number of library rows updated, not a file id. Zero means none of the four steps
     * matched.
     */
    public long getNormalFileId(String sourceUrl, String remoteMusicId) {

        String sqlSearch1 = "update library set remoteMusicId = ? where state = 1 and medialocation = 1 and mediaSource like ? and remoteMusicId like ?";
        mDb.compileStatement(sqlSearch1);

        String sqlSearch1Temp = "update library set remoteMusicId = ? where state = 1 and medialocation = 1 and mediaSource like ?";
        mDb.compileStatement(sqlSearch1Temp);

        String sqlSearch2 = "update library set remoteMusicId = ? where state = 1 and medialocation = 4 and mediaSource like ? and remoteMusicId like ?";
        mDb.compileStatement(sqlSearch2);

        String sqlSearch2Temp = "update library set remoteMusicId = ? where state = 1 and medialocation = 4 and mediaSource like ?";
        mDb.compileStatement(sqlSearch2Temp);

        // Try the exact match first, then fall back to matching by source only, for local and then other media locations
        ContentValues values = new ContentValues();
        values.put("remoteMusicId", remoteMusicId);
        String wherre = "state = 1 and medialocation = 1 and mediaSource like ? and remoteMusicId like ?";
        // The leading "%" makes this a suffix match on mediaSource. For example, a sourceUrl of
        // "abc.mp3" matches "/x/abc.mp3". Any "%" or "_" inside sourceUrl also acts as a wildcard,
        // and LIKE ignores ASCII case.
        long result = mDb.update("library", values, wherre, new String[]{"%" + sourceUrl, String.valueOf(remoteMusicId)});

        // Each later step runs only if every earlier step touched no rows. The first step that
        // updates anything decides the result.
        if (result <= 0) {

            values = new ContentValues();
            values.put("remoteMusicId", remoteMusicId);
            wherre = "state = 1 and medialocation = 1 and mediaSource like ?";
            // Without the remoteMusicId condition, this can set remoteMusicId on several rows that
            // share the same source suffix.
            result = mDb.update("library", values, wherre, new String[]{"%" + sourceUrl});
        }

        if (result <= 0) {

            values = new ContentValues();
            values.put("remoteMusicId", remoteMusicId);
            wherre = "state = 1 and medialocation = 4 and mediaSource like ? and remoteMusicId like ?";
            result = mDb.update("library", values, wherre, new String[]{"%" + sourceUrl, String.valueOf(remoteMusicId)});
        }

        if (result <= 0) {

            values = new ContentValues();
            values.put("remoteMusicId", remoteMusicId);
            wherre = "state = 1 and medialocation = 4 and mediaSource like ?";
            result = mDb.update("library", values, wherre, new String[]{"%" + sourceUrl});
        }
        // The log line shows the row count from whichever step ran last.
        L.e("getNormalFileId", sourceUrl + "\t" + result);
        return result;
    }


    /**
     * Returns fileId itself when that file is in state 1, medialocation 1 and has a matching
     * source suffix, otherwise -1. This works as an existence check.
     */
    public int getNormalFileIdBySourceUrl(String sourceUrl, int fileId) {
        String querySql = "select fileId from library where fileId = " + fileId + " and state = 1 and medialocation = 1 and mediaSource like ?";
        // Only the source is bound as a parameter. fileId is an int, so it is written into the SQL
        // text directly.
        Cursor cursor = mDb.rawQuery(querySql, new String[]{"%" + sourceUrl});
        int result = -1;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex("fileId"));
        }
        cursor.close();
        return result;
    }


    /**
     * Returns the remark_playlist id linking this remark to this file, or -1. The join with
     * library drops links whose file row no longer exists.
     */
    public long getRemarkItemIdByRemarkId(int remarId, int fileId) {

        String querySql = "select rpl.id as Id from remark_playlist rpl inner join library lib on lib.fileId = rpl.fileId where rpl.remarkId = " + remarId + " and lib.fileId =" + String.valueOf(fileId);
        Cursor cursor = mDb.rawQuery(querySql, null);
        int id = -1;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("Id"));
        }
        cursor.close();
        return id;
    }


    /**
     * Matches mediaSource containing sourceUrl anywhere ("%...%"), unlike the suffix matches
     * elsewhere. The inner joins skip items whose remark or location row is missing. Returns null
     * when there is no match.
     */
    public RemarkItem getRemarkItem(int remarId, String sourceUrl) {
        String querySql = "select rpl.id as Id, rpl.fileId as fileId, rpl.remarkId as remarkId, rpl.remoteId as remoteId," +
                " lib.showname as showname, lib.fliesize as fliesize, lib.sourceUrl as sourceUrl,lib.format as format, lib.createDate as createDate, lib.modifyDate as modifyDate," +
                " lib.medialocation as medialocation, lib.duration as duration, lib.coverUrl as coverUrl, lib.mediaSource as mediaSource," +
                " lib.videoUrl as videoUrl, ld.path || lib.relativepath as relativepath, rk.remoteRemarkId as remoteRemarkId, rk.userId as userId" +
                " from remark_playlist rpl" +
                " INNER JOIN library lib on lib.fileId = rpl.fileId" +
                " INNER JOIN remark rk on rk.id = rpl.remarkId" +
                " INNER JOIN location ld on lib.locationId = ld.id " +
                " where rpl.remarkId = " + remarId + " and lib.mediaSource like ?";
        // When several items match, only the first row the query returns is used.
        Cursor cursor = mDb.rawQuery(querySql, new String[]{"%" + sourceUrl + "%"});
        RemarkItem remarkItem = null;
        if (cursor.moveToFirst()) {
            remarkItem = new RemarkItem();
            remarkItem.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            remarkItem.setRemarkId(cursor.getInt(cursor.getColumnIndex("remarkId")));
            remarkItem.setFileId(cursor.getInt(cursor.getColumnIndex("fileId")));
            String showname = cursor.getString(cursor.getColumnIndex("showname"));
            // showname passes through StringUtil.sqliteEscape before it is stored on the item.
            remarkItem.setShowname(StringUtil.sqliteEscape(showname));
            remarkItem.setFilesize(cursor.getLong(cursor.getColumnIndex("fliesize")));
            remarkItem.setSourceUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));
            remarkItem.setFormat(cursor.getString(cursor.getColumnIndex("format")));
            remarkItem.setRelativePath(cursor.getString(cursor.getColumnIndex("relativepath")));
            remarkItem.setLocation(cursor.getInt(cursor.getColumnIndex("medialocation")));
            remarkItem.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
            remarkItem.setModifyDate(cursor.getString(cursor.getColumnIndex("modifyDate")));
            remarkItem.setMediaSourceUrl(cursor.getString(cursor.getColumnIndex("mediaSource")));
            remarkItem.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
            remarkItem.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
            remarkItem.setCover(cursor.getString(cursor.getColumnIndex("coverUrl")));
            remarkItem.setRemoteId(cursor.getString(cursor.getColumnIndex("remoteId")));
            remarkItem.setRemoteRemarkId(cursor.getString(cursor.getColumnIndex("remoteRemarkId")));
            remarkItem.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        }
        cursor.close();
        return remarkItem;
    }

    /**
     * fileUrl is compared for equality with lib.relativepath as stored, without the location
     * prefix. A full path built as in getRemarkItem will not match here.
     */
    public long getRemarkItemIdByFileUrl(int remarId, String fileUrl) {

        String querySql = "select rpl.id as Id from remark_playlist rpl" +
                " inner join remark rk on rpl.remarkId = rk.id" +
                " inner join library lib on lib.fileId = rpl.fileId where rpl.remarkId = " + remarId + " and lib.relativepath = ?";
        L.e("getRemarkItemIdByFileUrl", querySql);
        // Returns -1 when no item in this remark has that relative path.
        Cursor cursor = mDb.rawQuery(querySql, new String[]{String.valueOf(fileUrl)});
        int id = -1;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("Id"));
        }
        cursor.close();
        return id;
    }


    /**
     * Looks up only in remark_playlist, without checking that the library row still exists.
     */
    public int getRemarkItemByFileId(int fileId, int remarkId) {
        String querySql = "select id from remark_playlist  where fileId = " + String.valueOf(fileId) + " and remarkId = " + String.valueOf(remarkId);
        Cursor cursor = mDb.rawQuery(querySql, null);
        int _id = -1;
        if (cursor.moveToFirst()) {
            _id = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        return _id;
    }

    /**
     * Suffix match on mediaSource inside one remark. Returns the first matching link id, or -1.
     */
    public int getRemarkItemByMediaSource(String mediaSource, int remarkId) {
        // The unqualified id and remarkId here refer to remark_playlist columns, because library
        // has no column with either name.
        String querySql = "select id from remark_playlist rpl inner join library lib on lib.fileId = rpl.fileId  where lib.mediaSource like ? and remarkId = " + String.valueOf(remarkId);
        Cursor cursor = mDb.rawQuery(querySql, new String[]{"%" + mediaSource});
        int _id = -1;
        if (cursor.moveToFirst()) {
            _id = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        return _id;
    }

    /**
     * Takes the first playlist entry for this file, whichever remark it belongs to. The remark
     * table is not joined, so remoteId, remoteRemarkId and userId stay unset. Returns null when
     * the file is in no remark or has no location row.
     */
    public RemarkItem getRemarkItem(int fileId) {
        String querySql = "select pl.id as Id, pl.fileId as fileId, pl.remarkId as remarkId," +
                " lib.showname as showname, lib.fliesize as fliesize, lib.sourceUrl as sourceUrl,lib.format as format, lib.createDate as createDate, lib.modifyDate as modifyDate," +
                " lib.medialocation as medialocation, lib.duration as duration, lib.coverUrl as coverUrl, lib.mediaSource as mediaSource, " +
                " ld.path || lib.relativepath as relativepath" +
                " from remark_playlist pl " +
                " INNER JOIN library lib on lib.fileId = pl.fileId " +
                " INNER JOIN location ld on lib.locationId = ld.id " +
                " where pl.fileId = " + String.valueOf(fileId);
        Cursor cursor = mDb.rawQuery(querySql, null);
        RemarkItem remarkItem = null;
        if (cursor.moveToFirst()) {
            remarkItem = new RemarkItem();
            remarkItem.mId = cursor.getInt(cursor.getColumnIndex("Id"));
            remarkItem.mRemarkId = cursor.getInt(cursor.getColumnIndex("remarkId"));
            remarkItem.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
            remarkItem.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
            remarkItem.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
            remarkItem.mSourceUrl = cursor.getString(cursor.getColumnIndex("sourceUrl"));
            remarkItem.mFormat = cursor.getString(cursor.getColumnIndex("format"));
            remarkItem.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
            remarkItem.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
            remarkItem.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
            remarkItem.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
            remarkItem.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
            remarkItem.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
            remarkItem.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
        }
        cursor.close();
        return remarkItem;
    }




    /**
     * Returns every remark ordered by id ascending. The list is empty, never null, when the table
     * has no rows.
     */
    public ArrayList<Remark> getAllRemarks() {
        ArrayList<Remark> remarks = new ArrayList<Remark>();
        String querySql = "select id,title,tag,count,type,coverUrl,remoteRemarkId,userId from remark ORDER BY id asc";
        Cursor cursor = mDb.rawQuery(querySql, null);
        if (cursor.moveToFirst()) {
            do {
                Remark remark = new Remark();
                remark.setRemarkId(cursor.getInt(cursor.getColumnIndex("id")));
                remark.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                remark.setType(cursor.getInt(cursor.getColumnIndex("type")));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                // Titles pass through StringUtil.sqliteEscape here, as in getAllRemarks4User.
                // getAsynRemarks returns the raw title.
                remark.setTitle(StringUtil.sqliteEscape(title));
                remark.setCover(cursor.getString(cursor.getColumnIndex("coverUrl")));
                remark.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                remark.setRemoteId(cursor.getString(cursor.getColumnIndex("remoteRemarkId")));
                remark.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                remarks.add(remark);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return remarks;
    }


    /**
     * userId is bound as a string. A null userId becomes the text "null" and matches only a stored
     * "null" value, not NULL rows.
     */
    public ArrayList<Remark> getAllRemarks4User(String userId) {
        ArrayList<Remark> remarks = new ArrayList<Remark>();
        String querySql = "select id,title,tag,count,type,coverUrl,remoteRemarkId,userId from remark where userId = ? ORDER BY id asc";
        Cursor cursor = mDb.rawQuery(querySql, new String[]{String.valueOf(userId)});
        if (cursor.moveToFirst()) {
            do {
                Remark remark = new Remark();
                remark.setRemarkId(cursor.getInt(cursor.getColumnIndex("id")));
                remark.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                remark.setType(cursor.getInt(cursor.getColumnIndex("type")));
                String title = cursor.getString(cursor.getColumnIndex("title"));
                remark.setTitle(StringUtil.sqliteEscape(title));
                remark.setCover(cursor.getString(cursor.getColumnIndex("coverUrl")));
                remark.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                remark.setRemoteId(cursor.getString(cursor.getColumnIndex("remoteRemarkId")));
                remark.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                remarks.add(remark);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return remarks;
    }


    /**
     * TextUtils.isEmpty treats both null and "" as empty, so remarks with either kind of userId
     * are returned. The filter runs in memory over getAllRemarks, so the id order is kept.
     */
    public ArrayList<Remark> getLogoutRemark() {
        ArrayList<Remark> remarks = new ArrayList<Remark>();

        ArrayList<Remark> allRemarks = getAllRemarks();
        for (int i = 0; i < allRemarks.size(); i++) {
            Remark remark = allRemarks.get(i);
            if (TextUtils.isEmpty(remark.getUserId())) {
                remarks.add(remark);
            }
        }
        return remarks;
    }

    /**
     * Only remarks that can be matched to a remote copy are returned. The remark titled "Recently
     * Played" is excluded, and so are remarks with an empty userId or a null remoteRemarkId.
     */
    public ArrayList<Remark> getAsynRemarks() {
        ArrayList<Remark> remarks = new ArrayList<Remark>();
        // LIKE without wildcards acts as a case-insensitive equality here. A NULL userId makes
        // "not like ''" evaluate to NULL, so those rows are dropped too. The rows have no ORDER
        // BY.
        String querySql = "select id,title,tag,count,type,coverUrl,remoteRemarkId,userId from remark where title not like 'Recently Played' and userId not like '' and remoteRemarkId is not null";
        Cursor cursor = mDb.rawQuery(querySql, null);
        if (cursor.moveToFirst()) {
            do {
                Remark remark = new Remark();
                remark.setRemarkId(cursor.getInt(cursor.getColumnIndex("id")));
                remark.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                remark.setType(cursor.getInt(cursor.getColumnIndex("type")));
                remark.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                remark.setCover(cursor.getString(cursor.getColumnIndex("coverUrl")));
                remark.setTag(cursor.getString(cursor.getColumnIndex("tag")));
                remark.setRemoteId(cursor.getString(cursor.getColumnIndex("remoteRemarkId")));
                remark.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                remarks.add(remark);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return remarks;
    }

    /**
     * Items come newest first (rpl.id descending). Unlike getRemarkItem, they carry the library
     * state and the remark owner's userId.
     */
    public ArrayList<RemarkItem> getRemarkItems(int remarkId) {
        ArrayList<RemarkItem> items = new ArrayList<RemarkItem>();
        String querySql = "select rpl.id as Id, rpl.fileId as fileId, rpl.remarkId as remarkId, rk.userId as userId, rpl.remoteId as remoteId," +
                " lib.showname as showname, lib.fliesize as fliesize, lib.sourceUrl as sourceUrl,lib.format as format, lib.createDate as createDate, lib.modifyDate as modifyDate," +
                " lib.medialocation as medialocation, lib.duration as duration, lib.coverUrl as coverUrl, lib.mediaSource as mediaSource," +
                " lib.videoUrl as videoUrl, lib.state as state, " +
                " ld.path || lib.relativepath as relativepath" +
                " from remark_playlist rpl " +
                " INNER JOIN library lib on lib.fileId = rpl.fileId " +
                " INNER JOIN remark rk on rk.id = rpl.remarkId " +
                " INNER JOIN location ld on lib.locationId = ld.id " +
                " where rpl.remarkId = " + String.valueOf(remarkId) + " ORDER BY rpl.id desc";
        // Items whose library or location row is missing are left out by the inner joins.
        // getRemarkItems can therefore return fewer items than the remark holds in
        // remark_playlist.
        Cursor cursor = mDb.rawQuery(querySql, null);
        if (cursor.moveToFirst()) {
            do {
                RemarkItem item = new RemarkItem();
                item.mId = cursor.getInt(cursor.getColumnIndex("Id"));
                item.mRemarkId = cursor.getInt(cursor.getColumnIndex("remarkId"));
                item.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
                item.mSourceUrl = cursor.getString(cursor.getColumnIndex("sourceUrl"));
                item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
                item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
                item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
                item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
                item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                item.mVideoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
                item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
                item.mRemoteId = cursor.getString(cursor.getColumnIndex("remoteId"));
                item.userId = cursor.getString(cursor.getColumnIndex("userId"));
                item.mState = cursor.getInt(cursor.getColumnIndex("state"));
                items.add(item);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Returns every playlist entry across all remarks, in no guaranteed order. Each entry carries
     * its remark's remote id and userId for matching against remote data.
     */
    public List<RemarkItem> getAllRemarkItems() {
        List<RemarkItem> items = new ArrayList<RemarkItem>();
        String querySql = "select rpl.id as Id, rpl.fileId as fileId, rpl.remarkId as remarkId, rpl.remoteId as remoteId," +
                " lib.showname as showname, lib.fliesize as fliesize, lib.sourceUrl as sourceUrl,lib.format as format, lib.createDate as createDate, lib.modifyDate as modifyDate," +
                " lib.medialocation as medialocation, lib.duration as duration, lib.coverUrl as coverUrl, lib.mediaSource as mediaSource," +
                " lib.videoUrl as videoUrl, ld.path || lib.relativepath as relativepath, rk.remoteRemarkId as remoteRemarkId, rk.userId as userId" +
                " from remark_playlist rpl" +
                " INNER JOIN library lib on lib.fileId = rpl.fileId" +
                " INNER JOIN remark rk on rk.id = rpl.remarkId" +
                " INNER JOIN location ld on lib.locationId = ld.id ";
        Cursor cursor = mDb.rawQuery(querySql, null);
        if (cursor.moveToFirst()) {
            do {
                RemarkItem item = new RemarkItem();
                item.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                item.setRemarkId(cursor.getInt(cursor.getColumnIndex("remarkId")));
                item.setFileId(cursor.getInt(cursor.getColumnIndex("fileId")));

                String showname = cursor.getString(cursor.getColumnIndex("showname"));
                item.setShowname(StringUtil.sqliteEscape(showname));

                item.setFilesize(cursor.getLong(cursor.getColumnIndex("fliesize")));
                item.setSourceUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));
                item.setFormat(cursor.getString(cursor.getColumnIndex("format")));
                item.setRelativePath(cursor.getString(cursor.getColumnIndex("relativepath")));
                item.setLocation(cursor.getInt(cursor.getColumnIndex("medialocation")));
                item.setCreateDate(cursor.getString(cursor.getColumnIndex("createDate")));
                item.setModifyDate(cursor.getString(cursor.getColumnIndex("modifyDate")));
                item.setMediaSourceUrl(cursor.getString(cursor.getColumnIndex("mediaSource")));
                item.setVideoUrl(cursor.getString(cursor.getColumnIndex("videoUrl")));
                item.setDuration(cursor.getString(cursor.getColumnIndex("duration")));
                item.setCover(cursor.getString(cursor.getColumnIndex("coverUrl")));
                item.setRemoteId(cursor.getString(cursor.getColumnIndex("remoteId")));
                item.setRemoteRemarkId(cursor.getString(cursor.getColumnIndex("remoteRemarkId")));
                item.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
                items.add(item);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Only limit reaches the SQL. It is concatenated as an int, and a negative limit means no
     * limit in SQLite. Rows come in no guaranteed order, since the query has no ORDER BY.
     */
    public ArrayList<RemarkItem> getRecentMusic(int offset, int limit) {
        ArrayList<RemarkItem> items = new ArrayList<RemarkItem>();
        String querySql = "select pl.id as Id, pl.fileId as fileId," +
                " lib.showname as showname, lib.fliesize as fliesize, lib.sourceUrl as sourceUrl,lib.format as format, lib.createDate as createDate, lib.modifyDate as modifyDate," +
                " lib.medialocation as medialocation, lib.duration as duration, lib.coverUrl as coverUrl, lib.mediaSource as mediaSource," +
                " lib.videoUrl as videoUrl, " +
                " ld.path || lib.relativepath as relativepath" +
                " from play_history pl " +
                " INNER JOIN library lib on lib.fileId = pl.fileId " +
                " INNER JOIN location ld on lib.locationId = ld.id " +
                " limit " + limit;
        Cursor cursor = mDb.rawQuery(querySql, null);
        if (cursor.moveToFirst()) {
            do {
                RemarkItem item = new RemarkItem();
                // mId here is the play_history id, not a remark_playlist id. mRemarkId is never
                // set.
                item.mId = cursor.getInt(cursor.getColumnIndex("Id"));
                item.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
                item.mSourceUrl = cursor.getString(cursor.getColumnIndex("sourceUrl"));
                item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
                item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
                item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
                item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
                item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                item.mVideoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
                item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
                items.add(item);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

}
