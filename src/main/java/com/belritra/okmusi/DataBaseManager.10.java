package com.belritra.okmusi;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import com.belritra.okmusi.entity.BrowserItem;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.RemarkItem;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.DateTimeUtils;
import java.util.ArrayList;
import java.util.List;

public class DataBaseManager {
    private SQLiteDatabase mDb;

    /**
     * This stays -1 until updateCurLocation runs.
     */
    private int mCurLocationId = -1;
    
    private String mCurLocation = null;

    private ArrayList<LibraryListener> mLibraryListeners;

    public static interface LibraryListener {
       void onNewLibraryItem(LibraryItem item);

       void onRemoveLibraryItem(int fileId);
       void onRemoveAllDownloaded(int locationId);
       void onRemoveMultiItems(List<LibraryFileItem> items);// 多选删除
       void onRenameLibraryItem(int fileId,String showname,String format,String relativePath,boolean isSync);
    }

    /**
     * This is a non-static inner class, so each instance is tied to a DataBaseManager. It is a
     * mutable holder with one field per library column read by the queries below.
     */
    public class LibraryItem {
       public int mFileId;
       public String mShowname;
       public long mFilesize;
       public String mSourceUrl;
       public String mFormat;
       public int mBit;
       public int mState;
       public int mLive;
       public int mLocation; // medialocation
       public int mLocationId;
       public String mLocationDir;
       public String mCreateDate;
       public String mModifyDate;
       public String mMediaSourceUrl;
       public String mPath;
       public String mRelativePath;
       public String mCover;
       public String mRp;
       public String mDuration;
       public String mQuality;
       public String mVideoUrl;
       public String mVideoQuality;
       public String mRemoteMusicId;
       /**
        * Taken from the timeStamp column, which is also the sort key in
        * getAllPrivateFilesLibraryItems.
        */
       public long mTimeStamp;// 时间截
       public String mCheckedType;
       public String mCheckedQuality;
       public String meta;

       public String mSniffDate;// 嗅探时间

    }
    
    /**
     * Returns -1 when the path has no location row. Unlike updateCurLocation, this never inserts
     * one.
     */
    public int getLocationId(String path) {
        int id = -1;
        String sqlCmd = "select id from location where path = ?";
        Cursor cursor = mDb.rawQuery(sqlCmd, new String[]{String.valueOf(path)});
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        return id;
    }
    
    /**
     * Looks up the location row for this path and creates one if it is missing, so each path gets
     * a single id that the library rows join against.
     */
    public void updateCurLocation(String location) {
        String sqlCmd = "select id from location where path = ?";
        Cursor cursor = mDb.rawQuery(sqlCmd, new String[]{String.valueOf(location)});
        if (cursor.moveToFirst()) {
            mCurLocationId = cursor.getInt(cursor.getColumnIndex("id"));
        } else {
            ContentValues values = new ContentValues();
            values.put("path", location);
            // The new row id from insert becomes the current location id. insert returns -1 when
            // it fails, so mCurLocationId can end up as -1.
            mCurLocationId = (int) mDb.insert("location", null, values);
        }
        cursor.close();
        mCurLocation = location;

        // The id is also written to the config row so the current location survives a restart. If
        // no row with param 'CurLocationId' exists, this update changes nothing.
        sqlCmd = String.format(
                "update config set value = '%d' where param = 'CurLocationId'",
                mCurLocationId);
        mDb.execSQL(sqlCmd);
    }

    /**
     * Returns null when no location row has this id.
     */
    public String getLocation(int locationId) {
        String medialocation = null;
        String sqlCmd = String.format("select path from location where id = %d", locationId);
        Cursor cursor = mDb.rawQuery(sqlCmd, null);
        if (cursor.moveToFirst()) {
            medialocation = cursor.getString(cursor.getColumnIndex("path"));
        }
        cursor.close();
        return medialocation;
    }
    /**
     * 添加到书签夹
     * @param title
     * @param url
     * @param coverUrl
     */
    public void addToBrowser(String title, String url,int type,String coverUrl,boolean isSniffVideo,boolean isMediaPlayer) {
        BrowserItem item = getBrowserItem(url,type);
        long time = System.currentTimeMillis();
        if (null == item) {
        	if(isMediaPlayer) {
        		long id = addBrowser(title, url,type,coverUrl,time);
	            item = new BrowserItem((int)id,url, title,coverUrl,time,type);
        	}else if(isSniffVideo) {
        		long id = addBrowser(title, url,type,coverUrl,time);
        		item = new BrowserItem((int)id,url, title,coverUrl,time,type);
        	}
        } else {
        	if(isSniffVideo) {
        		// A sniffed URL seen on a different day always gets a new row, so repeated sniffs
        		// build a per-visit history rather than one row per URL.
        		if(DateTimeUtils.isSameDay(time, item.getDate())) {
        			// Example: a row stored at 10:00 and a sniff at 12:30 on the same day give a
        			// difference of 2, so the old row is updated. A sniff at 13:00 gives 3, so a
        			// new row is added.
        			long hourDiff3 = DateTimeUtils.hourDiff(time, item.getDate(), "yyyy-MM-dd hh:mm:ss");
            		if(hourDiff3 >= 3) {
            			long id = addBrowser(title, url,type,coverUrl,time);
            			item = new BrowserItem((int)id,url, title,coverUrl,time,type);
            		} else {
            			updateBrowser(title, item.getId(), time);
            		}
        		} else {
        			long id = addBrowser(title, url,type,coverUrl,time);
            		item = new BrowserItem((int)id,url, title,coverUrl,time,type);
        		}
        	} else {
        		L.e("书签","更新书签数据-->"+url+","+title);
        		updateBrowser(title, item.getId(), time);
        	}
        }
        // If isMediaPlayer is set, item is never null here, because the no-row branch inserts when
        // isMediaPlayer is true. Listeners are told only in the media-player case, and they get
        // the caller's title.
        if(isMediaPlayer) {
        	item.setTitle(title);
        	addBrowserItemNotify(item);
        }
    }

    /**
     * Returns the new row id, or -1 if the insert fails. Callers cast that value to int for
     * BrowserItem.
     */
    private long addBrowser(String title, String url,int type,String coverUrl,long time) {
    	ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("sourceUrl", url);
        values.put("coverUrl", coverUrl);
        values.put("type", type);
        values.put("date", time);
        return mDb.insert("browser", null, values);
    }

    public BrowserItem getBrowserItem(String url,int type) {
    	BrowserItem browserItem = null;
    	// Rows are ordered newest first and only the first is read, so once sniffing has made
    	// duplicate rows, the latest one is what callers compare against and update. The url is
    	// bound as a parameter, while type is an int concatenated into the SQL.
    	String sqlCmd = "select id,title,coverUrl,type,date,type from browser where sourceUrl = ? and type = "+type+" order by date desc";
    	Cursor cursor = mDb.rawQuery(sqlCmd, new String[]{String.valueOf(url)});
    	if (cursor.moveToFirst()) {
    		browserItem = new BrowserItem();
        	browserItem.setId(cursor.getInt(cursor.getColumnIndex("id")));
        	browserItem.setSourceUrl(url);
        	browserItem.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        	browserItem.setDate(cursor.getLong(cursor.getColumnIndex("date")));
        	browserItem.setType(cursor.getInt(cursor.getColumnIndex("type")));
        }
        cursor.close();
        return browserItem;
    }

    /**
     * Listeners are told only after the delete runs without an SQLiteException. If it throws,
     * nothing is notified.
     */
    public void removeFromBrowser(int id,int type,String url) {
        try {
            String sqlCmd = "delete from browser where id = " + String.valueOf(id);
            mDb.execSQL(sqlCmd);
            removeBrowserItemNotify(id,type,url);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Refreshes the title and date together. Because the date moves, the row rises to the top of
     * the newest-first ordering used by getBrowserItem and getAllBrowserItems.
     */
    public void updateBrowser(String title,int id,long time) {
        try {
        	ContentValues values = new ContentValues();
             values.put("date", time);
             values.put("title", title);
             mDb.update("browser", values, "id="+id, null);
             L.e("updateBrowser",time+","+title+",id-->"+id);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public ArrayList<BrowserItem> getAllBrowserItems(int type) {
    	ArrayList<BrowserItem> list = new ArrayList<BrowserItem>();
        // Only rows with state = 1 are listed, newest first. The result is an empty list, never
        // null, when nothing matches.
        String sqlCmd = "select id, title, sourceUrl,coverUrl,date from browser where state = 1 and type = "+String.valueOf(type)+" ORDER BY date desc";
        Cursor cursor = mDb.rawQuery(sqlCmd, null);

        if (cursor.moveToFirst()) {
            do {
            	BrowserItem item = new BrowserItem();
            	item.setId(cursor.getInt(cursor.getColumnIndex("id")));
            	item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            	item.setSourceUrl(cursor.getString(cursor.getColumnIndex("sourceUrl")));
            	item.setCoverUrl(cursor.getString(cursor.getColumnIndex("coverUrl")));
            	item.setDate(cursor.getLong(cursor.getColumnIndex("date")));
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Listeners are called in the order they were registered, on the caller's thread.
     */
    private void addBrowserItemNotify(BrowserItem item) {
        for (int i = 0; i < browserListeners.size(); i++) {
            BrowserListener listener = browserListeners.get(i);
            listener.onAddBrowserItem(item);
        }
    }

    private void removeBrowserItemNotify(int id,int type,String url) {
        for (int i = 0; i < browserListeners.size(); i++) {
        	BrowserListener listener = browserListeners.get(i);
            listener.onRemoveBrowserItem(id, type, url);
        }
    }
    
    private void removeAllBrowserItemNotify(int type) {
        for (int i = 0; i < browserListeners.size(); i++) {
            BrowserListener listener = browserListeners.get(i);
            listener.onRemoveAllBrowserItem(type);
        }
    }

    public void addLibraryListener(LibraryListener listener) {
        mLibraryListeners.add(listener);
    }

    /**
     * contains is checked before remove, so removing a listener that was never added does nothing.
     */
    public void removeLibraryListener(LibraryListener listener) {
        if (mLibraryListeners.contains(listener)) {
            mLibraryListeners.remove(listener);
        }
    }
    
    public static interface PlaylistListener {
        void onNewPlaylistItem(PlaylistItem item, boolean bPlay);
        void onRemovePlaylistItem(int fileId, boolean keepPlay);
        void onNextPlaylistItem(PlaylistItem nextItemInfo);
        void onPlayAll(List<PlaylistItem> items);
        void onPlaylistMultiRemove(List items);//播放列表多选删除
        void onMultiPlaylist(List<LibraryFileItem> items, int startIndex);
    }
    
    private ArrayList<PlaylistListener> mPlaylistListeners;
    
    private PlaylistListener mPlayListener;
    
    public static interface BatchDownloadListener {
        void onBatchDownloadAdded(List<LibraryFileItem> items);//多选下载
        void onSniffDownloadAdded(LibraryFileItem item);//嗅探下载
    }
    
    public void addPlayListListener(PlaylistListener listener) {
        mPlaylistListeners.add(listener);
    }

    public void removePlayListListener(PlaylistListener listener) {
        if (mPlaylistListeners.contains(listener)) {
            mPlaylistListeners.remove(listener);
        }
    }
    
    public void setPlayListener(PlaylistListener listener) {
        mPlayListener = listener;
    }
    
    private BatchDownloadListener batchDownloadListener;
    
    public void setBatchDownloadListener(BatchDownloadListener listener) {
    	batchDownloadListener = listener;
    }
    
    public static interface RemarkListener {
    	void onRemarkInit();
        void onNewRemark(Remark item);
        void onUpdateRemark(Remark item);
        void onRemoveRemark(int id);
        void onUpdateRemoteId(int remoteId, String id);
        void onRenameRemark(int remoteId, String name);
    }
    
    public static interface RemarkListItemListener {
        void onNewRemarkListItem(RemarkItem item);
        void onUpdateRemarkListItem(RemarkItem item);
        void onRemoveRemarkListItem(int id/*remarkId*/, int fileId, int count);
        void onUpdateRemarkListItem(int remarkId, int fileId, int count);
        void onUpdateRemoteItemId(int localFileId,String remoteFileId);
    }
    
    public static interface PlayHistoryListener {
        void onAddPlayHistoryItem(RemarkItem item);
        void onRemovePlayHistoryItem(int fileId);

    }
    
    public static interface BrowserListener {
        void onAddBrowserItem(BrowserItem item);
        void onRemoveBrowserItem(int id,int type,String url);
        void onRemoveAllBrowserItem(int type);
    }
    
    private ArrayList<RemarkListener> mRemarkListeners;
    private ArrayList<RemarkListItemListener> mRemarkListItemListeners;
    private ArrayList<PlayHistoryListener> historyListeners;
    private ArrayList<BrowserListener> browserListeners;
    
    public void addRemarkListener(RemarkListener listener) {
        mRemarkListeners.add(listener);
    }
    
    public void addRemarkListItemListener(RemarkListItemListener listener) {
        mRemarkListItemListeners.add(listener);
    }
    
    public void removeRemarkLisItemListener(RemarkListItemListener listener) {
        if (mRemarkListItemListeners.contains(listener)) {
            mRemarkListItemListeners.remove(listener);
        }
    }
    
    public void addPlayHistoryListener(PlayHistoryListener listener) {
    	historyListeners.add(listener);
    }
    
    public void addBrowserListener(BrowserListener listener) {
    	browserListeners.add(listener);
    }
    
    public void removeBrowserListener(BrowserListener listener) {
    	if (browserListeners.contains(listener)) {
    		browserListeners.remove(listener);
        }
    }

    /**
     * Returns null when no library row has this fileId, or when the query throws. The INNER JOIN
     * also drops a row whose locationId has no matching location, so that case returns null as
     * well. The cursor is closed in every case.
     */
    public LibraryItem getAllParametersLibraryItem(int fileId) {
        LibraryItem item = null;
        Cursor cursor = null;
        try {
            // The column really is spelled "fliesize" in the table, so the name must match here
            // and in the getColumnIndex calls.
            String sqlCmd = "select fileId, showname, fliesize, sourceUrl, format, locationId, duration, createDate, modifyDate, mediaSource, " +
            		        "relativepath, medialocation,coverUrl,videoUrl,remoteMusicId,quality,videoQuality,state,bit,live,timeStamp,checkedType,checkedQuality,meta," +
            		        "sniffDate from library INNER JOIN location on library.locationId = location.id where fileId = "
                    + String.valueOf(fileId);
            cursor = mDb.rawQuery(sqlCmd, null);
            if (cursor.moveToFirst()) {
                item = new LibraryItem();
                item.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
                item.mSourceUrl = cursor.getString(cursor.getColumnIndex("sourceUrl"));
                item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
                // medialocation is read from the joined row and stored as an int in mLocation.
                item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                item.mState = cursor.getInt(cursor.getColumnIndex("state"));
                item.mBit = cursor.getInt(cursor.getColumnIndex("bit"));
                item.mLive = cursor.getInt(cursor.getColumnIndex("live"));
                item.mLocationId = cursor.getInt(cursor.getColumnIndex("locationId"));
                item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
                item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
                item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
                item.mVideoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
                item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                item.mQuality = cursor.getString(cursor.getColumnIndex("quality"));
                item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
                item.mRemoteMusicId = cursor.getString(cursor.getColumnIndex("remoteMusicId"));
                item.mTimeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                item.mCheckedType = cursor.getString(cursor.getColumnIndex("checkedType"));
                item.mCheckedQuality = cursor.getString(cursor.getColumnIndex("checkedQuality"));
                item.meta = cursor.getString(cursor.getColumnIndex("meta"));
                // Here relativepath is the stored value alone. getAllPrivateFilesLibraryItems
                // instead returns the location path prefixed to it.
                item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
                item.mSniffDate = cursor.getString(cursor.getColumnIndex("sniffDate"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }
    /**
     * Same mapping as getAllParametersLibraryItem, but read from play_private_files. It has the
     * same null results for a missing row, a missing location, or an exception.
     */
    public LibraryItem getPrivateFilesLibraryItem(int fileId) {
        LibraryItem item = null;
        Cursor cursor = null;
        try {
            String sqlCmd = "select fileId, showname, fliesize, sourceUrl, format, locationId, duration, createDate, modifyDate, mediaSource, " +
                    "relativepath, medialocation,coverUrl,videoUrl,remoteMusicId,quality,videoQuality,state,bit,live,timeStamp,checkedType,checkedQuality,meta," +
                    "sniffDate from play_private_files INNER JOIN location on play_private_files.locationId = location.id where fileId = "
                    + String.valueOf(fileId);
            cursor = mDb.rawQuery(sqlCmd, null);
            if (cursor.moveToFirst()) {
                item = new LibraryItem();
                item.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
                item.mSourceUrl = cursor.getString(cursor.getColumnIndex("sourceUrl"));
                item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
                item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                item.mState = cursor.getInt(cursor.getColumnIndex("state"));
                item.mBit = cursor.getInt(cursor.getColumnIndex("bit"));
                item.mLive = cursor.getInt(cursor.getColumnIndex("live"));
                item.mLocationId = cursor.getInt(cursor.getColumnIndex("locationId"));
                item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
                item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
                item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
                item.mVideoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
                item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                item.mQuality = cursor.getString(cursor.getColumnIndex("quality"));
                item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
                item.mRemoteMusicId = cursor.getString(cursor.getColumnIndex("remoteMusicId"));
                item.mTimeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                item.mCheckedType = cursor.getString(cursor.getColumnIndex("checkedType"));
                item.mCheckedQuality = cursor.getString(cursor.getColumnIndex("checkedQuality"));
                item.meta = cursor.getString(cursor.getColumnIndex("meta"));
                item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
                item.mSniffDate = cursor.getString(cursor.getColumnIndex("sniffDate"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return item;
    }
    
    /**
     * Lists only private-file rows with state = 1, newest timeStamp first, and returns an empty
     * list when none match. There is no try/finally here, so an exception from the query escapes
     * to the caller.
     */
    public ArrayList<LibraryItem> getAllPrivateFilesLibraryItems() {
        ArrayList<LibraryItem> list = new ArrayList<LibraryItem>();

        String sqlCmd = "select " +
                "fileId, " +
                "showname, " +
                "fliesize, " +
                "sourceUrl, " +
                "format, "+
                "locationId, " +
                "duration, " +
                "createDate, " +
                "modifyDate, " +
                "mediaSource, " +
                "path || relativepath as relativepath, medialocation,coverUrl,videoUrl," +
                "remoteMusicId,quality,videoQuality,state,bit,live,timeStamp,checkedType,checkedQuality," +
                "meta,sniffDate from play_private_files INNER JOIN location on play_private_files.locationId = location.id" +
                " where state = 1 ORDER BY timeStamp desc";
        Cursor cursor = mDb.rawQuery(sqlCmd, null);

        if (cursor.moveToFirst()) {
            do {
                LibraryItem item = new LibraryItem();
                item.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
                item.mSourceUrl = cursor.getString(cursor.getColumnIndex("sourceUrl"));
                item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
                item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                item.mState = cursor.getInt(cursor.getColumnIndex("state"));
                item.mBit = cursor.getInt(cursor.getColumnIndex("bit"));
                item.mLive = cursor.getInt(cursor.getColumnIndex("live"));
                item.mLocationId = cursor.getInt(cursor.getColumnIndex("locationId"));
                item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
                item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
                item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
                item.mVideoUrl = cursor.getString(cursor.getColumnIndex("videoUrl"));
                item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                item.mQuality = cursor.getString(cursor.getColumnIndex("quality"));
                item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
                item.mRemoteMusicId = cursor.getString(cursor.getColumnIndex("remoteMusicId"));
                item.mTimeStamp = cursor.getLong(cursor.getColumnIndex("timeStamp"));
                item.mCheckedType = cursor.getString(cursor.getColumnIndex("checkedType"));
                item.mCheckedQuality = cursor.getString(cursor.getColumnIndex("checkedQuality"));
                item.meta = cursor.getString(cursor.getColumnIndex("meta"));
                item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
                item.mSniffDate = cursor.getString(cursor.getColumnIndex("sniffDate"));
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }
}
