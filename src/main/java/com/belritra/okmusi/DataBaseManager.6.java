package com.belritra.okmusi;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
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

    private int mCurLocationId = -1;//location表中当前有效的
    private String mCurLocation = null;//location表中当前有效的

    private SQLiteDatabase mDb;

    private ArrayList<LibraryListener> mLibraryListeners;
    private ArrayList<RemarkListener> mRemarkListeners;
    private ArrayList<RemarkListItemListener> mRemarkListItemListeners;

    private ExecutorService executorService = Executors.newFixedThreadPool(3);

    public class PlaylistItem {
        public int mPlaylistId;
        public int mFileId;
        public String mShowname;
        public String mRelativepath;
        public String mSourceUrl;
        public String mMediaUrl;
        public String mCoverUrl;
        public String mVideoUrl;

        public int mType;

        public String mDuration;

        public long mDate;
        public int mState;
        public int mMediaLocation;
        public String mFormat;
		public int mLocationId;
		public int mLive;

		/**
		 * Paths starting with the separator are taken as absolute; anything else is resolved under
		 * the local save dir. Throws on an empty path, since charAt(0) is read first.
		 */
		public String getAbsolutePath(){
			if (mRelativepath.charAt(0) == File.separatorChar)
				return mRelativepath;
			else
				return LibraryFileItem.getLocalSaveDir() + mRelativepath;
		}
    }

    public class LibraryItem {
        public int mFileId;
        public String mShowname;
		public String mSourceUrl;
        public String mMediaSourceUrl;
        public String mDuration;
        public String mRemoteMusicId;
        public String mVideoUrl;
        public String mPath;
        public String mRp;
        public String mCover;
        public int mLocation;
        public String mLocationDir;
        public String mRelativePath;
        public String mCreateDate;
        public String mModifyDate;
        public String mSniffDate;
        public String mFormat;
		public long mFilesize;
		public int mBit;
		public String meta;
		public int mLocationId;
        public long mTimeStamp;
		public int mState;
		public String mVideoQuality;
		public String mCheckedQuality;
		public String mCheckedType;
		public String mQuality;
        /**
         * 是否是直播文件
         */
		public int mLive;
    }

    public interface LibraryListener {
        void onNewLibraryItem(LibraryItem item);

        void onRenameLibraryItem(int fileId, String newName, String newPath, String format, boolean live);

        void onRemoveLibraryItem(int fileId);

        void onRemoveAllDownloaded(int location);

		void onRemoveMultiItems(List<LibraryFileItem> itemList);
	}

    public interface RemarkListItemListener {

        void onUpdateRemoteItemId(int fileId, String newRemoteMusicId);

		void onNewRemarkListItem(RemarkItem item);

		void onRemoveRemarkListItem(int remarkId, int fileId, int state);

		void onUpdateRemarkListItem(int remarkId, int fileId, int state); //用于更新备注列表中的文件状态

		void onUpdateRemarkListItem(RemarkItem item);
    }

    public void updateToLibrary(int fileId, long fileSize, String sourceUrl, String format, String relativepath, String videoQuality, int bit, String meta){

        relativepath = relativepath.replace("'","''");
        ContentValues values = new ContentValues();
        values.put("fliesize", fileSize);
        values.put("relativepath", relativepath);
        values.put("sourceUrl", sourceUrl);
        values.put("format", format);
        values.put("videoQuality", videoQuality);
        values.put("bit", bit);
        values.put("meta", meta);
        String whereClause = "fileId = " + fileId;
        mDb.update("library", values, whereClause, null);
    }

    public void updateLibraryPath(int fileId, String newRelativePath){
        ContentValues values = new ContentValues();
        values.put("relativepath", newRelativePath);

        String whereClause = "fileId = " + fileId;
        mDb.update("library", values, whereClause, null);
    }

    public void updateLibraryShowName(int fileId, String showname){
        ContentValues values = new ContentValues();
        values.put("showname", showname);

        String whereClause = "fileId = " + fileId;
        mDb.update("library", values, whereClause, null);

        // Listeners are notified only for positive fileIds; the row is updated either way.
        if (fileId > 0){
            newLibraryItemNotify(getLibraryItem(fileId));
        }
    }

    public void updateLibraryFileSize(final int fileId, final long fileSize){
        // Runs on the three-thread pool, so the size write may land after later calls on this
        // thread, and writes for the same fileId have no guaranteed order.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put("fliesize", fileSize);

                String whereClause = "fileId = " + fileId;
                mDb.update("library", values, whereClause, null);
            }
        });

    }

    public void updateLibraryLive(int fileId, boolean live){
        ContentValues values = new ContentValues();
        values.put("live", live ? 1:0);

        String whereClause = "fileId = " + fileId;
        mDb.update("library", values, whereClause, null);
    }



    /**
     * Marks the file as stored at a location and returns the reloaded row. With
     * shouldUpdateTimeStamp false the old timeStamp is kept, which keeps its place in
     * timeStamp-ordered queries.
     */
    public LibraryItem updateToLibrary(int fileId, int location, long fileSize, String relativepath, String locationName,boolean shouldUpdateTimeStamp, boolean shouldNotify){

        ContentValues values = new ContentValues();
        values.put("medialocation", location);
        values.put("fliesize", fileSize);
        if (shouldUpdateTimeStamp)
            values.put("timeStamp", System.currentTimeMillis());
        values.put("relativepath", relativepath);
        // An empty or null locationName, or one equal to the cached current location, reuses
        // mCurLocationId without a lookup; any other name is resolved by getLocationId.
        if (TextUtils.isEmpty(locationName)){
            values.put("locationId", mCurLocationId);
        }else if (locationName.equals(mCurLocation)){
            values.put("locationId", mCurLocationId);
        }else {
            values.put("locationId", getLocationId(locationName));
        }
        values.put("state", 1);
        // createDate and modifyDate share one format, "yyyy.MM.dd HH:mm", for example "2000.01.31
        // 09:05"; each call takes its own System.currentTimeMillis().
        values.put("createDate", StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));
        values.put("modifyDate", StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));

        String whereClause = "fileId = " + fileId;
        mDb.update("library", values, whereClause, null);
        // The row is read back after the update so listeners and the caller see stored values, not
        // the arguments.
        LibraryItem item = getLibraryItem(fileId);

        if (shouldNotify)
            newLibraryItemNotify(item);

        return item;

    }

	/**
	 * Unlike the overload above, this always uses mCurLocationId and always refreshes timeStamp,
	 * and it notifies no one.
	 */
	public void updateToLibrary(int fileId, int location, int fileSize, String relativepath, String meta){
		ContentValues values = new ContentValues();
		values.put("medialocation", location);
		values.put("fliesize", fileSize);
		values.put("relativepath", relativepath);
		values.put("state", 1);
		values.put("locationId", mCurLocationId);
		values.put("timeStamp", System.currentTimeMillis());
		values.put("meta", meta);

		String whereClause = "fileId = " + fileId;
		mDb.update("library", values, whereClause, null);
	}

	public void updateToLibrary(String locationName, int fileId, int location, int fileSize, String relativepath, String sourceUrl){
		relativepath = relativepath.replace("'","''");
		ContentValues values = new ContentValues();
		values.put("medialocation", location);
		values.put("fliesize", fileSize);
		values.put("relativepath", relativepath);
		values.put("state", 1);
		if (TextUtils.isEmpty(locationName)){
			values.put("locationId", mCurLocationId);
		}else if (locationName.equals(mCurLocation)){
			values.put("locationId", mCurLocationId);
		}else {
			values.put("locationId", getLocationId(locationName));
		}
		values.put("sourceUrl", sourceUrl);

		String whereClause = "fileId = " + fileId;
		mDb.update("library", values, whereClause, null);
	}


    /**
     * Only location, size and state change; the relative path and location id are left as they
     * were.
     */
    public void updateToLibrary(int fileId, int location, int fileSize) {
        ContentValues values = new ContentValues();
        values.put("medialocation", location);
        values.put("fliesize", fileSize);
        values.put("state", 1);

        String whereClause = "fileId = " + fileId;
        mDb.update("library", values, whereClause, null);
    }

    /**
     * The value passed as show is stored as the relative path, and the location is reset to the
     * current one.
     */
    public void updateToLibrary(int fileId, String show){
        show = show.replace("'","''");
        ContentValues values = new ContentValues();
        values.put("relativepath", show);
        values.put("locationId", mCurLocationId);

        String whereClause = "fileId = " + fileId;
        mDb.update("library", values, whereClause, null);
    }

    public void updateToCoverUrl(int fileId, String show){
        ContentValues values = new ContentValues();
        values.put("coverUrl", show);

        String whereClause = "fileId = " + fileId;
        mDb.update("library", values, whereClause, null);
    }

	public void updateLibrarySourceUrl(int fileId, String sourceUrl){
		ContentValues values = new ContentValues();
		values.put("sourceUrl", sourceUrl);
		// Changing the source clears the relative path to an empty string.
		values.put("relativepath", "");

		String whereClause = "fileId = " + fileId;
		mDb.update("library", values, whereClause, null);
	}

	/**
	 * This overload binds every value as a parameter and leaves quality untouched.
	 */
	public void updateLiaryUrl(int fileId, String videoUrl, String sourceUrl, String format, String duration) {
        try {
            String sql = "update library set videoUrl = ?, sourceUrl = ?, format = ?,duration = ?" +
                    " where fileId = ?;";
            mDb.execSQL(sql, new Object[]{videoUrl, sourceUrl, format, duration, fileId});

			// Listeners receive a partial RemarkItem holding only fileId, videoUrl, sourceUrl and
			// duration; format is written to the row but not passed on.
			RemarkItem mRemarkItem = new RemarkItem();
			mRemarkItem.setFileId(fileId);
			mRemarkItem.setVideoUrl(videoUrl);
			mRemarkItem.setSourceUrl(sourceUrl);
			mRemarkItem.setDuration(duration);

            updateRemarkListItemNotify(mRemarkItem);

        }catch (Exception e){
            e.printStackTrace();
        }

    }

	/**
	 * Same as the overload above but also stores quality, which listeners do not receive.
	 */
	public void updateLiaryUrl(int fileId, String videoUrl, String sourceUrl, String format, String duration, String quality) {
		try {
			ContentValues values = new ContentValues();
			values.put("videoUrl", videoUrl);
			values.put("sourceUrl", sourceUrl);
			values.put("format", format);
			values.put("duration", duration);
			values.put("quality", quality);

			String whereClause = "fileId = " + fileId;
			mDb.update("library", values, whereClause, null);

			RemarkItem mRemarkItem = new RemarkItem();
			mRemarkItem.setFileId(fileId);
			mRemarkItem.setVideoUrl(videoUrl);
			mRemarkItem.setSourceUrl(sourceUrl);
			mRemarkItem.setDuration(duration);

			updateRemarkListItemNotify(mRemarkItem);

		}catch (Exception e){
			e.printStackTrace();
		}

	}

    /**
     * Returns -1 only if the query yields no row; counts are over remark_playlist rows filtered by
     * rpl.state, and the join drops entries whose fileId has no library row.
     */
    public int countRemarkItems(int state, int remarkId){
        String sql = String.format("select count(id) as count from remark_playlist rpl " +
                "INNER JOIN library lib on lib.fileId = rpl.fileId " +
                "where rpl.state = %d and rpl.remarkId = %d;", state, remarkId);
        Cursor cursor = mDb.rawQuery(sql, null);

        int count = -1;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }

        cursor.close();
        return count;
    }

    /**
     * Counts every entry of the remark without the library join, so entries with no library row
     * are included, unlike countRemarkItems.
     */
    public int countRemarkItems2(int remarkId){
        String sql = String.format("select count(id) as count from remark_playlist rpl " +
                "where rpl.remarkId = %d;", remarkId);
        Cursor cursor = mDb.rawQuery(sql, null);

        int count = -1;
        if (cursor.moveToFirst()) {
            count = cursor.getInt(cursor.getColumnIndex("count"));
        }

        cursor.close();
        return count;
    }

	/**
	 * Here the state filter is applied to library.state, not the remark_playlist state. userId is
	 * put into the SQL text unquoted, as %s.
	 */
	public int countUserRemarkItems(int state, int remarkId, String userId){
		String sql = String.format("select count(id) as count from remark_playlist INNER JOIN library on library.fileId = remark_playlist.fileId " +
				"where library.state = %d and remarkId = %d and mUserId = %s;", state, remarkId,userId);
		Cursor cursor = mDb.rawQuery(sql, null);

		int count = -1;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}

		cursor.close();
		return count;
	}

	private void newLibraryItemNotify(LibraryItem item) {
        for (int i = 0; i < mLibraryListeners.size(); i++) {
            mLibraryListeners.get(i).onNewLibraryItem(item);
        }
    }

    /**
     * Marks the row with state 2 and medialocation 4 instead of deleting it. The parameter named
     * position is used as the fileId.
     */
    public void removeFromLibrary(final int position, boolean shouldNotify) {
        try {
            String sql = ("update library set state=2, medialocation = 4 where fileId = "+String.valueOf(position));
            mDb.execSQL(sql);

            L.e("removeFromLibrary", sql);

            if (shouldNotify)
                removeLibraryItemNotify(position);

        }catch (SQLiteException e){
            e.printStackTrace();
        }
    }

	public void removeMusicFromLibrary(final int position, String id, boolean shouldNotify) {
		try {
			// Looks for another downloaded copy of the same media source
			String whereNoFileId = "SELECT fileId FROM library WHERE mediaSource LIKE ? " +
					"AND medialocation = 1 AND state = 1 AND fileId != "+position+" ORDER BY timeStamp DESC";
			// The LIKE pattern wraps the id in % on both sides, so any mediaSource containing the
			// id matches; only rows with medialocation 1 and state 1, other than this fileId, are
			// candidates, newest timeStamp first.
			Cursor cursor = mDb.rawQuery(whereNoFileId, new String[]{"%" + id + "%"});

			String sql = ("update library set state=2,medialocation=4 where fileId = "+String.valueOf(position));
			// If another copy exists, remark playlist links are moved to the newest copy first and
			// this row is deleted outright; otherwise the row is kept with state 2 and
			// medialocation 4. The relink must run before the delete so the old fileId is still
			// present when the links are rewritten.
			if (cursor.moveToFirst()) {
                // The first row is the newest match because of ORDER BY timeStamp DESC.
                updateRemarkPlaylistItemRelation(position, (int) cursor.getLong(cursor.getColumnIndex("fileId")), id);
                sql = ("delete from library where fileId = "+String.valueOf(position));
			}

			L.e("removeFromLibrary", sql);

			mDb.execSQL(sql);

			// The cursor is closed only after execSQL; if execSQL throws, the catch below is
			// reached without closing it.
			if (cursor != null) {
				cursor.close();
			}

			// Listeners get the removed fileId whether the row was deleted or only marked.
			if (shouldNotify)
				removeLibraryItemNotify(position);

		}catch (SQLiteException e){
			e.printStackTrace();
		}
	}

	/**
	 * Only state changes here and medialocation is kept; only the given listener is told, not the
	 * registered ones.
	 */
	public void removeFromLibrary(final int position, boolean shouldNotify, LibraryListener libraryListener) {
        try {
            ContentValues values = new ContentValues();
            values.put("state", 2);

            String whereClause = "fileId = " + position;
            mDb.update("library", values, whereClause, null);

            if (shouldNotify) {
                if (libraryListener != null)
                    libraryListener.onRemoveLibraryItem(position);
            }
        }catch (SQLiteException e){
            e.printStackTrace();
        }
    }

	/**
	 * Like removeFromLibrary with a listener, but also sets medialocation 4.
	 */
	public void removeMusicFromLibrary(final int position, boolean shouldNotify, LibraryListener libraryListener) {
		try {
			ContentValues values = new ContentValues();
			values.put("state", 2);
			values.put("medialocation", 4);

			String whereClause = "fileId = " + position;
			mDb.update("library", values, whereClause, null);

			if (shouldNotify) {
				if (libraryListener != null)
					libraryListener.onRemoveLibraryItem(position);
			}
		}catch (SQLiteException e){
			e.printStackTrace();
		}
	}

    public void removeAllFromLibrary(int mediaLocation) {
        try {
            String sql;
            // Location 0 rows are deleted outright; any other location keeps its rows, changing
            // only those with state 1 to state 2 and medialocation 4.
            if (mediaLocation == 0){
                sql = "delete from library where medialocation = " + mediaLocation;
            }else{
                sql = "update library set state = 2, medialocation = 4 where state =1 and medialocation = " + mediaLocation;
            }
            mDb.execSQL(sql);
            // Listeners are notified only when the SQL did not throw.
            removeAllLibraryItem(mediaLocation);
        }catch (SQLiteException e){
            e.printStackTrace();
        }
    }

    public void removeAllDownloading(List<LibraryFileItem> itemList) {

        try {
            String sql = "delete from library where fileId = ?";
            SQLiteStatement deleteStatement = mDb.compileStatement(sql);

            sql = ("update library set state=2, medialocation = 4 where fileId = ?");
            SQLiteStatement updateStatement = mDb.compileStatement(sql);


            // All updates run in one transaction, so either every item is marked or, on an
            // exception, none are committed.
            mDb.beginTransaction();

            // Consumes the list while marking each item as removed
            while (itemList.size() > 0){
                updateStatement.bindLong(1, itemList.get(0).getDbId());
                updateStatement.executeUpdateDelete();
                itemList.remove(0);
            }

            mDb.setTransactionSuccessful();

        }catch (Exception e){
            e.printStackTrace();
        }finally {

            // endTransaction without setTransactionSuccessful rolls back, so a failure partway
            // leaves no item marked.
            if (mDb != null && mDb.inTransaction()) {
                mDb.endTransaction();
            }

            // Listeners are always told with location 0, even when the transaction failed or the
            // list was empty.
            removeAllLibraryItem(0);

        }


    }

    /**
     * Deletes the remark row only; its remark_playlist rows are not touched here.
     */
    public void removeFromRemark(int position, boolean shouldNotify) {
        try {
            String sql = ("delete from remark where id = "+String.valueOf(position));
            mDb.execSQL(sql);
            L.e("removeFromRemark", sql);


            if (shouldNotify)
                removeRemarkItemNotify(position);

        }catch (SQLiteException e){
            e.printStackTrace();
        }
    }

    private void removeLibraryItemNotify(int fileId){
        for (int i = 0; i < mLibraryListeners.size(); i++) {
            mLibraryListeners.get(i).onRemoveLibraryItem(fileId);
        }
    }

    private void removeAllLibraryItem(int location) {
        for (int i = 0; i < mLibraryListeners.size(); i++) {
            mLibraryListeners.get(i).onRemoveAllDownloaded(location);
        }
    }

	private void removeMultiItems(List<LibraryFileItem> itemList) {
		for (int i = 0; i < mLibraryListeners.size(); i++) {
			mLibraryListeners.get(i).onRemoveMultiItems(itemList);
		}
	}

    private void remarkUpdateNotify(Remark remark){
        for (int i = 0; i < mRemarkListeners.size(); i++) {
            mRemarkListeners.get(i).onNewRemark(remark);
        }
    }

	private void updateRemarkNotify(Remark remark){
		for (int i = 0; i < mRemarkListeners.size(); i++) {
			mRemarkListeners.get(i).onUpdateRemark(remark);
		}
	}

    private void updateRemarkListItemNotify(RemarkItem item) {
        for (RemarkListItemListener itemListener : mRemarkListItemListeners) {
            itemListener.onUpdateRemarkListItem(item);
        }
    }

    private void removeRemarkItemNotify(int remarkId) {
        for (int i = 0; i < mRemarkListeners.size(); i++) {
            mRemarkListeners.get(i).onRemoveRemark(remarkId);
        }
    }

    public ArrayList<PlaylistItem> getAllPlaylist(final int type){
        ArrayList<PlaylistItem> playlists = new ArrayList<PlaylistItem>();

        // ld.path || lib.relativepath joins the location dir and the relative path, for example
        // "/a/" with "x.mp3" gives "/a/x.mp3". The inner joins leave out files whose locationId
        // matches no location row.
        String sql = "select pl.id as Id, pl.fileId as fileId, lib.showname as showname, " +
                " ld.path || lib.relativepath as relativepath"+
                " from playlist pl " +
                " INNER JOIN library lib on lib.fileId = pl.fileId " +
                " INNER JOIN location ld on lib.locationId = ld.id "+
                " where pl.type = "+String.valueOf(type) + " ORDER BY pl.fileId asc";

        Cursor cursor = mDb.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                PlaylistItem item = new PlaylistItem();
                item.mPlaylistId = cursor.getInt(cursor.getColumnIndex("Id"));
                item.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                item.mRelativepath = cursor.getString(cursor.getColumnIndex("relativepath"));
                item.mType = type;

                playlists.add(item);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return playlists;
    }

    /**
     * An empty or null queryString returns the whole playlist of that type; otherwise rows are
     * limited to mediaSource containing it, passed as a bound argument.
     */
    public ArrayList<PlaylistItem> getAllPlaylist2(final int type, String queryString){
        ArrayList<PlaylistItem> playlists = new ArrayList<PlaylistItem>();

        String sql = "select pl.id as Id, pl.fileId as fileId, pl.date as date, " +
                " lib.showname as showname, lib.sourceUrl as sourceUrl, lib.mediaSource as mediaSource," +
				" lib.medialocation as medialocation,lib.state as state," +
                " lib.videoUrl as videoUrl, lib.coverUrl as coverUrl, lib.duration as duration,lib.format as format," +
                " ld.path || lib.relativepath as relativepath"+
                " from playlist pl " +
                " INNER JOIN library lib on lib.fileId = pl.fileId " +
                " INNER JOIN location ld on lib.locationId = ld.id "+
                " where pl.type = "+String.valueOf(type) + " order by pl.date asc";
        String[] selectionArgs = null;

        if (!TextUtils.isEmpty(queryString)){
            sql = "select pl.id as Id, pl.fileId as fileId, pl.date as date, " +
                    " lib.showname as showname, lib.sourceUrl as sourceUrl, lib.mediaSource as mediaSource," +
					" lib.medialocation as medialocation,lib.state as state, " +
                    "lib.videoUrl as videoUrl, lib.coverUrl as coverUrl, lib.duration as duration,lib.format as format," +
                    " ld.path || lib.relativepath as relativepath"+
                    " from playlist pl " +
                    " INNER JOIN library lib on lib.fileId = pl.fileId " +
                    " INNER JOIN location ld on lib.locationId = ld.id "+
                    " where pl.type = "+String.valueOf(type)
                    + " and lib.mediaSource like ?"
                    + " order by pl.date asc";
            selectionArgs = new String[]{"%" + queryString + "%"};
        }

        Cursor cursor = mDb.rawQuery(sql, selectionArgs);

        if (cursor.moveToFirst()) {
            do {
                PlaylistItem item = new PlaylistItem();
                item.mPlaylistId = cursor.getInt(cursor.getColumnIndex("Id"));
                item.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                item.mRelativepath = cursor.getString(cursor.getColumnIndex("relativepath"));

                item.mSourceUrl = cursor.getString(cursor.getColumnIndex("sourceUrl"));
                item.mMediaUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                item.mVideoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
                item.mCoverUrl = cursor.getString(cursor.getColumnIndex("coverUrl"));
                item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
                item.mMediaLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                item.mState = cursor.getInt(cursor.getColumnIndex("state"));

                // duration is read twice; both reads give the same value.
                item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                item.mDate = cursor.getLong(cursor.getColumnIndex("date"));

                item.mType = type;

                playlists.add(item);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return playlists;
    }


}
