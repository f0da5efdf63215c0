package com.belritra.okmusi;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.RemarkItem;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Wraps the app's SQLite database. Every lookup that returns an id or file id gives -1 when no row
 * matches, and only the first matching row is read.
 */
public class DataBaseManager {
    private SQLiteDatabase mDb;

    public class LibraryItem {

        public int mFileId;
        public int mLocationId;
        public String mPath;

        public String mModifyDate;
        public String mCreateDate;
        public String mShowname;
        public int mBit;
        public String mCheckedQuality;
        public String mCheckedType;
        public String mCover;
        public String mDuration;
        public long mFilesize;
        public String mFormat;
        public int mLive;
        public int mLocation;
        public String mLocationDir;
        public String mMediaSourceUrl;
        public String mQuality;
        public String mRelativePath;
        public String mRemoteMusicId;
        public String mRp;
        public String mSniffDate;
        public String mSourceUrl;
        public int mState;
        public long mTimeStamp;
        public String mVideoQuality;
        public String mVideoUrl;
        public String meta;
    }

    public class PlaylistItem {
        public int mFileId;
        public String mRelativepath;

        public String mShowname;
        public String mCoverUrl;
        public long mDate;
        public String mDuration;
        public String mFormat;
        public int mLive;
        public int mLocationId;
        public int mMediaLocation;
        public String mMediaUrl;
        public int mPlaylistId;
        public String mSourceUrl;
        public int mState;
        public int mType;
        public String mVideoUrl;

        // Paths not starting with a separator are relative to the local save directory.
        public String getAbsolutePath() {
            if (mRelativepath.charAt(0) == File.separatorChar) {
                return mRelativepath;
            }
            return LibraryFileItem.getLocalSaveDir() + mRelativepath;
        }
    }

    /**
     * Returns the playlist entries of the given type, keeping one entry per media source. Rows are
     * read oldest first, so among entries whose media sources compare equal, the oldest one is
     * kept.
     */
    public ArrayList<PlaylistItem> removeRepeatMusicFromPlaylist(int type) {
        ArrayList<PlaylistItem> playlistItems = new ArrayList<>();
        // relativepath is the location's path joined with the library's relative path. The inner
        // joins drop playlist rows whose file has no library row or no location row.
        String sqlString = "select pl.id as Id, pl.fileId as fileId," +
                " pl.date as date, " +
                "lib.showname as showname, lib.sourceUrl as sourceUrl,lib.mediaSource as mediaSource," +
                " lib.medialocation as medialocation," +
                "lib.state as state," +
                " lib.videoUrl as videoUrl, lib.coverUrl as coverUrl," +
                " lib.duration as duration," +
                "lib.format as format, " +
                " ld.path || lib.relativepath as relativepath from playlist pl " +
                " INNER JOIN library lib on lib.fileId = pl.fileId " +
                " INNER JOIN location ld on lib.locationId = ld.id " +
                " where pl.type = " + String.valueOf(type) +
                " order by pl.date asc";


        Cursor c = mDb.rawQuery(sqlString, null);

        if (c.moveToFirst()) {
            do {
                PlaylistItem playlistItem = new PlaylistItem();
                playlistItem.mPlaylistId = c.getInt(c.getColumnIndex("Id"));
                playlistItem.mFileId = c.getInt(c.getColumnIndex("fileId"));
                playlistItem.mShowname = c.getString(c.getColumnIndex("showname"));
                playlistItem.mRelativepath = c.getString(c.getColumnIndex("relativepath"));
                playlistItem.mSourceUrl = c.getString(c.getColumnIndex("sourceUrl"));
                playlistItem.mMediaUrl = c.getString(c.getColumnIndex("mediaSource"));
                playlistItem.mVideoUrl = c.getString(c.getColumnIndex("videoUrl"));
                playlistItem.mCoverUrl = c.getString(c.getColumnIndex("coverUrl"));
                playlistItem.mDuration = c.getString(c.getColumnIndex("duration"));
                playlistItem.mFormat = c.getString(c.getColumnIndex("format"));
                playlistItem.mMediaLocation = c.getInt(c.getColumnIndex("medialocation"));
                playlistItem.mState = c.getInt(c.getColumnIndex("state"));
                playlistItem.mDuration = c.getString(c.getColumnIndex("duration"));
                playlistItem.mDate = c.getLong(c.getColumnIndex("date"));


                playlistItem.mType = type;
                playlistItems.add(playlistItem);

            } while (c.moveToNext());
        }

        // The TreeSet treats entries as duplicates when the comparator returns 0. The result is
        // therefore ordered by the normalised media source, not by date.
        Set<PlaylistItem> set = new TreeSet<PlaylistItem>(new Comparator<PlaylistItem>() {
            @Override
            public int compare(PlaylistItem o1, PlaylistItem o2) {

                return LibraryFileItem.getMediaSource(o1.mMediaUrl,false).compareTo(LibraryFileItem.getMediaSource(o2.mMediaUrl,false));
            }
        });


        // addAll keeps the first element of each equal group and discards later ones. The date
        // ordering from the query decides which entry survives.
        set.addAll(playlistItems);
        c.close();
        return new ArrayList<>(set);
    }

    /**
     * Returns the first playlist row for the file, or -1. A file that appears in several playlists
     * still yields one id.
     */
    private int getPlaylistIdByFileId(int fileId) {

        String sqlString = "select id from playlist where fileId = " + String.valueOf(fileId);
        int id = -1;
        Cursor cursor = mDb.rawQuery(sqlString, null);
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        return id;
    }

    private int getPlayHistoryIdByFileId(int fileId) {

        String sqlString = "select id from play_history where fileId = " + String.valueOf(fileId);
        int id = -1;
        Cursor cursor = mDb.rawQuery(sqlString, null);
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        return id;
    }

    /**
     * Returns the number of rows changed. This is 0 when no playlist row has that id.
     */
    public int updatePlaylist(int playlistId, long date) {
        ContentValues cv = new ContentValues();
        cv.put("date", date);
        int result = mDb.update("playlist", cv, "id=?", new String[]{String.valueOf(playlistId)});
        L.e("updatePlaylist", "" + result);
        return result;
    }

    public int updateRemarkCoverUrl(int remarkId, String coverUrl) {
        ContentValues cv = new ContentValues();
        cv.put("coverUrl", coverUrl);
        int result = mDb.update("remark", cv, "id=?", new String[]{String.valueOf(remarkId)});
        return result;
    }

    /**
     * Updates every library row that shares the file id and returns how many changed.
     */
    public int updateLibraryState(int fileId, int state) {
        ContentValues cv = new ContentValues();
        cv.put("state", state);
        int result = mDb.update("library", cv, "fileId=?", new String[]{String.valueOf(fileId)});
        L.e("updatePlaylistIdByFileId", "" + result);
        return result;
    }

    public int updateLibraryRemoteMusicId(int fileId, String remoteMusicId) {
        ContentValues cv = new ContentValues();
        cv.put("remoteMusicId", remoteMusicId);
        int result = mDb.update("library", cv, "fileId=?", new String[]{String.valueOf(fileId)});
        return result;
    }

    /**
     * Returns null when no row matches the id, or when the joined library or location row is
     * missing.
     */
    public PlaylistItem getPlaylistItem(int id) {

        String sqlString = "select pl.id as Id, pl.fileId as fileId, pl.date as date," +
                " pl.type as type, lib.showname as showname," +
                " lib.sourceUrl as sourceUrl," +
                " lib.videoUrl as videoUrl,lib.coverUrl as coverUrl, lib.duration as duration," +
                "lib.state as state, lib.mediaSource as mediaSource," +
                "lib.medialocation as medialocation," +
                "lib.format as format," +
                "lib.live as live, " +
                " ld.path || lib.relativepath as relativepath" +
                " from playlist pl " +
                " INNER JOIN library lib on lib.fileId = pl.fileId " +
                " INNER JOIN location ld on lib.locationId = ld.id " +
                " where pl.id = " + String.valueOf(id);

        PlaylistItem playlistItem = null;
        Cursor c = mDb.rawQuery(sqlString, null);

        if (c.moveToFirst()) {
            playlistItem = new PlaylistItem();
            playlistItem.mPlaylistId = c.getInt(c.getColumnIndex("Id"));
            playlistItem.mFileId = c.getInt(c.getColumnIndex("fileId"));
            playlistItem.mShowname = c.getString(c.getColumnIndex("showname"));
            playlistItem.mRelativepath = c.getString(c.getColumnIndex("relativepath"));
            playlistItem.mSourceUrl = c.getString(c.getColumnIndex("sourceUrl"));
            playlistItem.mMediaUrl = c.getString(c.getColumnIndex("mediaSource"));
            playlistItem.mVideoUrl = c.getString(c.getColumnIndex("videoUrl"));
            playlistItem.mCoverUrl = c.getString(c.getColumnIndex("coverUrl"));
            playlistItem.mDuration = c.getString(c.getColumnIndex("duration"));
            playlistItem.mType = c.getInt(c.getColumnIndex("type"));
            playlistItem.mMediaLocation = c.getInt(c.getColumnIndex("medialocation"));
            playlistItem.mState = c.getInt(c.getColumnIndex("state"));
            playlistItem.mDuration = c.getString(c.getColumnIndex("duration"));
            playlistItem.mFormat = c.getString(c.getColumnIndex("format"));
            playlistItem.mDate = c.getLong(c.getColumnIndex("date"));
            playlistItem.mLive = c.getInt(c.getColumnIndex("live"));

            L.e("getPlaylistItem", GsonUtils.jsonToString(playlistItem));
        }

        c.close();
        return playlistItem;
    }

    private int getRemarkById(int remarkId) {

        String sqlString = "select id from remark where id = " + String.valueOf(remarkId);

        int id = -1;
        Cursor cursor = mDb.rawQuery(sqlString, null);

        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }

        cursor.close();

        return id;
    }

    /**
     * Returns "" when no remark has this id. It can return null when the row exists but coverUrl
     * is null.
     */
    public String getRemarkCoverById(int id) {

        String sqlString = "select coverUrl from remark where id = " + id;

        String cover = "";
        Cursor cursor = mDb.rawQuery(sqlString, null);

        if (cursor.moveToFirst()) {
            cover = cursor.getString(cursor.getColumnIndex("coverUrl"));
        }

        cursor.close();

        return cover;
    }

    /**
     * Returns -1 when no remark carries this remote id. With duplicates, only the first row's id
     * is returned.
     */
    public int getRemarkByRemoteId(String remoteId) {

        String sqlString = "select id from remark where remoteRemarkId = ?";

        int id = -1;
        Cursor cursor = mDb.rawQuery(sqlString, new String[]{String.valueOf(remoteId)});

        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }

        cursor.close();

        return id;
    }

    private int getRemarkByUserId(String userId) {

        String sqlString = "select id from remark where userId = ?";

        int id = -1;
        Cursor cursor = mDb.rawQuery(sqlString, new String[]{String.valueOf(userId)});

        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }

        cursor.close();

        return id;
    }

    /**
     * An empty or null userId matches only rows whose userId is the empty string. Rows with a null
     * userId are not matched.
     */
    public int getRemarkByTitle(String title, String userId) {

        int id = -1;
        String sqlString = "";
        String[] args;
        if (TextUtils.isEmpty(userId)) {
            sqlString = "select id from remark where title = ? and userId like ''";
            args = new String[]{title};
        } else {
            // userId is compared with LIKE, so any % or _ characters in it act as wildcards.
            // Without them, the match is case-insensitive for ASCII letters.
            sqlString = "select id from remark where title = ? and userId like ?";
            args = new String[]{title, userId};
        }

        Cursor cursor = mDb.rawQuery(sqlString, args);

        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }

        cursor.close();
        L.e("getRemarkByTitle", sqlString + "\t" + id);
        return id;
    }

    /**
     * With exceptId of -1, userId is ignored and every remark with the title is returned.
     * Otherwise, the remark with exceptId is excluded and rows are filtered by userId.
     */
    private List<Remark> getRemarkByTitle(String title, int exceptId, String userId) {

        List<Remark> remarkList = new ArrayList<>();

        String sqlString = "";
        String[] args;

        if (exceptId == -1) {
            sqlString = "select * from remark where title = ?";
            args = new String[]{title};
        } else {
            // exceptId is an int concatenated into the SQL. The title and userId are still passed
            // as bound arguments.
            sqlString = "select * from remark where title = ? and id != " + exceptId + " and " +
                    "userId like ?";
            args = new String[]{title, String.valueOf(userId)};
        }

        Cursor cursor = mDb.rawQuery(sqlString, args);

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
                remarkList.add(remark);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return remarkList;
    }

    private int getRemarkItemByRemote(String remoteId) {

        String sqlString = "select id from remark_playlist where remoteId = ?";

        int id = -1;
        Cursor cursor = mDb.rawQuery(sqlString, new String[]{String.valueOf(remoteId)});

        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }

        cursor.close();

        return id;
    }

    /**
     * Returns null when no remark_playlist row has this remote id or its file has no library row.
     * With several matches, only the first is returned.
     */
    public RemarkItem getRemarkItemByRemoteId(String remoteId) {

        String sqlString = "select rpl.id as id, rpl.fileId as fileId, rpl.remarkId as remarkId," +
                " lib.mediaSource as mediaSource " +
                " from remark_playlist rpl " +
                "inner join library lib on lib.fileId = rpl.fileId " +
                "where remoteId = ?";

        RemarkItem remarkItem = null;
        Cursor cursor = mDb.rawQuery(sqlString, new String[]{String.valueOf(remoteId)});

        if (cursor.moveToFirst()) {

            remarkItem = new RemarkItem();
            remarkItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
            remarkItem.setFileId(cursor.getInt(cursor.getColumnIndex("fileId")));
            remarkItem.setRemarkId(cursor.getInt(cursor.getColumnIndex("remarkId")));
            remarkItem.setMediaSourceUrl(cursor.getString(cursor.getColumnIndex("mediaSource")));
        }
        L.e("getRemarkItemByRemoteId", sqlString);

        cursor.close();

        return remarkItem;
    }

    /**
     * Returns the same rows as getRemarkItemByRemoteId, but all of them. The list is empty, never
     * null, when nothing matches.
     */
    public List<RemarkItem> getRemarkItemsByRemoteId(String remoteId) {
        List<RemarkItem> remarkItems = new ArrayList<>();
        RemarkItem remarkItem = null;
        String sqlString = "select rpl.id as id, rpl.fileId as fileId, rpl.remarkId as remarkId," +
                " lib.mediaSource as mediaSource " +
                " from remark_playlist rpl " +
                "inner join library lib on lib.fileId = rpl.fileId " +
                "where remoteId = ?";
        Cursor cursor = mDb.rawQuery(sqlString, new String[]{String.valueOf(remoteId)});

        if (cursor.moveToFirst()) {
            do {
                remarkItem = new RemarkItem();
                remarkItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
                remarkItem.setFileId(cursor.getInt(cursor.getColumnIndex("fileId")));
                remarkItem.setRemarkId(cursor.getInt(cursor.getColumnIndex("remarkId")));
                remarkItem.setMediaSourceUrl(cursor.getString(cursor.getColumnIndex("mediaSource")));

                remarkItems.add(remarkItem);
            } while (cursor.moveToNext());

        }
        L.e("getRemarkItemByRemoteId", sqlString);

        cursor.close();

        return remarkItems;
    }

    /**
     * Matches only when the item's remote id and its library file's remoteMusicId both match
     * exactly.
     */
    private int getRemarkItemByRemote(String remoteId, String remoteMusicId) {

        String sqlString = "select id from remark_playlist rpl inner join library lib on lib.fileId = " +
                "rpl.fileId  where remoteId = ? and lib.remoteMusicId = ?";

        int id = -1;
        Cursor cursor = mDb.rawQuery(sqlString,
                new String[]{String.valueOf(remoteId), String.valueOf(remoteMusicId)});

        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }

        cursor.close();

        return id;
    }


    private int getRemarkItemId(int fileId, int favoriteId) {

        String sqlString = "select id from remark_playlist where fileId = " + fileId + " and " +
                "remarkId = " + favoriteId;

        int id = -1;
        Cursor cursor = mDb.rawQuery(sqlString, null);

        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }

        cursor.close();

        return id;
    }

    private int getFileIdByRemoteMusicId(String remoteMusicId) {

        String sqlString = "select fileId from library where remoteMusicId = ?";

        int id = -1;
        Cursor cursor = mDb.rawQuery(sqlString, new String[]{String.valueOf(remoteMusicId)});

        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("fileId"));
        }

        cursor.close();

        return id;
    }

    /**
     * Returns null when no remark has the id. userId and remoteRemarkId are not read here, so
     * those fields stay unset.
     */
    public Remark getRemark(int id) {

        String sqlString = "select rk.id as Id, rk.title as title," +
                " rk.type as type, rk.count as count," +
                "rk.tag as tag, " +
                " rk.coverUrl as coverUrl from remark rk " +
                " where rk.id = " + String.valueOf(id);

        Remark remark = null;
        Cursor c = mDb.rawQuery(sqlString, null);
        if (c.moveToFirst()) {
            remark = new Remark();
            remark.mRemarkId = c.getInt(c.getColumnIndex("Id"));
            remark.mCount = c.getInt(c.getColumnIndex("count"));
            remark.mType = c.getInt(c.getColumnIndex("type"));
            remark.mTitle = c.getString(c.getColumnIndex("title"));
            remark.mCover = c.getString(c.getColumnIndex("coverUrl"));
            remark.mTag = c.getString(c.getColumnIndex("tag"));
        }

        c.close();
        return remark;
    }

    /**
     * First looks for a "My Favorites" remark whose userId is null. Only if none is found does it
     * look for one with an empty userId.
     */
    public int getDefalutFavorate() {
        String sqlString = "select id from remark where userId is null and tag like  'My Favorites'";
        int id = -1;
        Cursor c = mDb.rawQuery(sqlString, null);
        if (c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex("id"));
        }

        if (id == -1) {
            sqlString = "select id from remark where userId like '' and tag like  'My Favorites'";
            // The first cursor is closed before it is replaced so it is not left open.
            c.close();
            c = mDb.rawQuery(sqlString, null);
            if (c.moveToFirst()) {
                id = c.getInt(c.getColumnIndex("id"));
            }
        }

        c.close();
        return id;
    }


    /**
     * mediaSource must equal sourceUrl exactly. The join to remark also requires the remark row to
     * still exist.
     */
    public long getRemarkItemIdByFileIdAndRemarkId(int fileId, int favoriteId, String sourceUrl) {


        String sqlString = "select rpl.id as Id  from remark_playlist rpl " +
                "inner join remark rk on " +
                "rpl.remarkId = rk.id " +
                " inner join library lib on " +
                "lib.fileId = rpl.fileId " +
                "where rpl.fileId = " + String.valueOf(fileId) +
                " and rpl.remarkId = " + favoriteId + " and mediaSource = ?";
        long id = -1;
        Cursor c = mDb.rawQuery(sqlString, new String[]{String.valueOf(sourceUrl)});
        if (c.moveToFirst()) {
            // The id is read with getInt and widened to long, so ids beyond the int range would
            // not be returned intact.
            id = c.getInt(c.getColumnIndex("Id"));
        }

        c.close();
        return id;
    }

    public long getRemarkItemIdBySourceUrl(int remarkId, String sourceUrl) {


        String sqlString = "select rpl.id as Id  from remark_playlist rpl " +
                "inner join remark rk on " +
                "rpl.remarkId = rk.id " +
                " inner join library lib on " +
                "lib.fileId = rpl.fileId " +
                "where rpl.remarkId = " + remarkId +
                " and lib.mediaSource like ?";
        long id = -1;
        Cursor c = mDb.rawQuery(sqlString, new String[]{"%" + sourceUrl});
        if (c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex("Id"));
        }

        c.close();
        return id;
    }

    /**
     * Suffix match on mediaSource. When several files share the suffix, the first row returned
     * wins.
     */
    public int getFileIdBySourceUrl(String sourceUrl) {
        String sqlString = "select fileId from library where mediaSource like ?";
        int fileId = -1;
        Cursor c = mDb.rawQuery(sqlString, new String[]{"%" + sourceUrl});
        if (c.moveToFirst()) {
            fileId = c.getInt(c.getColumnIndex("fileId"));
        }

        c.close();
        return fileId;
    }

    /**
     * Unlike the other source lookups, the pattern has % on both ends, so any mediaSource
     * containing sourceUrl matches. Files without a location row are left out by the inner join.
     */
    public List<LibraryItem> getAllFileIdBySourceUrl(String sourceUrl) {
        List<LibraryItem> list = new ArrayList<>();

        String sqlString = "select fileId, state, path || relativepath as relativepath, medialocation,format from library INNER JOIN location on library.locationId = location.id where mediaSource like ?";
        Cursor c = mDb.rawQuery(sqlString, new String[]{"%" + sourceUrl + "%"});

        if (c.moveToFirst()) {
            do {
                LibraryItem item = new LibraryItem();
                item.mFileId = c.getInt(c.getColumnIndex("fileId"));
                item.mState = c.getInt(c.getColumnIndex("state"));
                item.mLocation = c.getInt(c.getColumnIndex("medialocation"));
                item.mRelativePath = c.getString(c.getColumnIndex("relativepath"));
                item.mFormat = c.getString(c.getColumnIndex("format"));
                list.add(item);
            } while (c.moveToNext());
        }
        L.e("getFileIdBySourceUrl", sqlString + "\t" + list.size());
        c.close();
        return list;
    }

    /**
     * Only rows with state 1 and medialocation 1 are returned. The source URL is matched as a
     * suffix.
     */
    public List<LibraryItem> getAllNormalFileIdBySourceUrl(String sourceUrl) {
        List<LibraryItem> list = new ArrayList<>();

        String sqlString = "select fileId, path || relativepath as relativepath, medialocation from library " +
                "INNER JOIN location on library.locationId = location.id " +
                "where state = 1 and medialocation = 1 and mediaSource like ?";
        Cursor c = mDb.rawQuery(sqlString, new String[]{"%" + sourceUrl});
        if (c.moveToFirst()) {
            do {
                LibraryItem item = new LibraryItem();
                item.mFileId = c.getInt(c.getColumnIndex("fileId"));
                item.mRelativePath = c.getString(c.getColumnIndex("relativepath"));
                item.mLocation = c.getInt(c.getColumnIndex("medialocation"));
                list.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * When is is true, remoteMusicId must also match through LIKE. When it is false, remoteMusicId
     * is ignored.
     */
    public int getNormalFileIdBySourceUrl(String sourceUrl, String remoteMusicId, boolean is) {

        String sqlString = "";
        String[] args;
        if (is) {
            sqlString = "select fileId from library where state = 1 and medialocation = 1 and mediaSource like ? and remoteMusicId like ?";
            args = new String[]{"%" + sourceUrl, String.valueOf(remoteMusicId)};
        } else {
            sqlString = "select fileId from library where state = 1 and medialocation = 1 and mediaSource like ?";
            args = new String[]{"%" + sourceUrl};
        }

        int fileId = -1;
        Cursor c = mDb.rawQuery(sqlString, args);

        if (c.moveToFirst()) {
            fileId = c.getInt(c.getColumnIndex("fileId"));
        }

        c.close();

        return fileId;
    }

    /**
     * Tries four lookups in order and stops at the first hit. They are: medialocation 1 with the
     * remote id, medialocation 1 by source only, medialocation 4 with the remote id, and
     * medialocation 4 by source only. Changing the order changes which file wins when several
     * match.
     */
    public int getNormalFileIdBySourceUrl2(String sourceUrl, String remoteMusicId) {

        // Both argument arrays use a suffix pattern on the source URL. String.valueOf turns a null
        // remoteMusicId into the text "null".
        String[] sourceAndRemoteArgs = new String[]{"%" + sourceUrl, String.valueOf(remoteMusicId)};
        String[] sourceArgs = new String[]{"%" + sourceUrl};

        String sqlString = "select fileId from library where state = 1 and medialocation = 1 and mediaSource like ? and remoteMusicId like ?";

        int fileId = -1;
        Cursor c = mDb.rawQuery(sqlString, sourceAndRemoteArgs);

        if (c.moveToFirst()) {
            fileId = c.getInt(c.getColumnIndex("fileId"));
        }

        // The fallbacks run only while nothing has been found. Each one closes the previous cursor
        // before opening a new one.
        if (fileId == -1) {
            sqlString = "select fileId from library where state = 1 and medialocation = 1 and mediaSource like ?";
            c.close();
            c = mDb.rawQuery(sqlString, sourceArgs);
            if (c.moveToFirst()) {
                fileId = c.getInt(c.getColumnIndex("fileId"));
            }
        }

        if (fileId == -1) {
            sqlString = "select fileId from library where state = 1 and medialocation = 4 and mediaSource like ? and remoteMusicId like ?";
            c.close();
            c = mDb.rawQuery(sqlString, sourceAndRemoteArgs);
            if (c.moveToFirst()) {
                fileId = c.getInt(c.getColumnIndex("fileId"));
            }
        }

        if (fileId == -1) {
            sqlString = "select fileId from library where state = 1 and medialocation = 4 and mediaSource like ?";
            c.close();
            c = mDb.rawQuery(sqlString, sourceArgs);
            if (c.moveToFirst()) {
                fileId = c.getInt(c.getColumnIndex("fileId"));
            }
        }

        // Logs the last query that ran, which is not necessarily the one that produced the result.
        L.e("getNormalFileIdBySourceUrl2", sqlString + "\t" + fileId);
        c.close();
        return fileId;
    }

}
