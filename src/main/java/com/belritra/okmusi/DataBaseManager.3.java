package com.belritra.okmusi;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import com.belritra.linkutil.PostHandler;
import com.belritra.okmusi.api.MusicBean;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.RemarkItem;
import com.belritra.okmusi.music.MusicContent;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataBaseManager {

    private SQLiteDatabase mDb;
    private PlaylistListener mPlayListener;
    private ArrayList<PlaylistListener> mPlaylistListeners;
    private ArrayList<PlayHistoryListener> historyListeners;
    private ArrayList<RemarkListItemListener> mRemarkListItemListeners;
    private ExecutorService executorService = Executors.newFixedThreadPool(3);
    private PostHandler postHandler = new PostHandler();

    public interface RemarkListItemListener {
        void onRemoveRemarkListItem(int remarkId, int fileId, int remoteId);
        void onNewRemarkListItem(RemarkItem item);
        void onUpdateRemarkListItem(int remarkId, int fileId, int remoteId);
        void onUpdateRemarkListItem(RemarkItem item);
        void onUpdateRemoteItemId(int fileId, String remoteId);
    }

    private void setMusicBeanFileId(List<MusicBean> musicBeans) {
        SQLiteStatement insertLibrary = mDb.compileStatement("INSERT INTO " +
                "library(showname,sourceUrl,medialocation,state,createDate,modifyDate," +
                "mediaSource,coverUrl,videoUrl,duration,relativepath,remoteMusicId,timeStamp) VALUES" +
                "(?,?,?,?,?,?,?,?,?,?,?,?,?)");
        SQLiteStatement updateLibraryRemoteId = mDb.compileStatement("update library set " +
                "remoteMusicId = ? where fileId = ?");
        SQLiteStatement updatePlaylist = mDb.compileStatement("update playlist set fileId " +
                "= ? where fileId = ?");

        // Both snapshots are read before the transaction opens and are never refreshed, so rows
        // inserted or repointed below stay invisible to the later matching passes.
        List<LibraryItem> allLibrary = getMusicAndPlaylist();
        List<PlaylistItem> allPlaylist = getAllPlaylist2(1, "");
        mDb.beginTransaction();
        // First pass: a bean whose source matches a playlist row takes that row's fileId and is
        // flagged needFill. The second pass then moves the playlist row onto the matching library
        // row.
        for(MusicBean musicBean : musicBeans) {
            String playlistSource = LibraryFileItem.getMediaSource(musicBean.getMusicSourceUrl(), false);
            if(TextUtils.isEmpty(playlistSource)) {
                continue;
            }
            for(PlaylistItem playlistItem : allPlaylist) {
                if(TextUtils.isEmpty(playlistItem.mMediaUrl)) {
                    continue;
                }
                String newPlaylistItemSource = LibraryFileItem.getMediaSource(playlistItem.mMediaUrl, false);

                // Matching is by substring in either direction, so a shorter source can match
                // several longer ones. Only the first match in list order counts, because of the
                // fileId == -1 check and the break.
                if(playlistSource.contains(newPlaylistItemSource)|| newPlaylistItemSource.contains(playlistSource)) {
                    if(musicBean.getFileId() == -1) {
                        musicBean.setFileId(playlistItem.mFileId);
                        musicBean.setNeedFill(true);
                        break;
                    }
                }
            }
        }

        // Second pass: link each bean to the library, or add a new library row when neither pass
        // found a match.
        for(MusicBean musicBean : musicBeans) {
            String playlistSource = LibraryFileItem.getMediaSource(musicBean.getMusicSourceUrl(), false);
            if(TextUtils.isEmpty(playlistSource)) {
                continue;
            }

            for(LibraryItem libraryItem : allLibrary) {
                if(TextUtils.isEmpty(libraryItem.mMediaSourceUrl)) {
                    continue;
                }
                String newLibraryItemSource = LibraryFileItem.getMediaSource(libraryItem.mMediaSourceUrl, false);

                if(playlistSource.contains(newLibraryItemSource)|| newLibraryItemSource.contains(playlistSource)) {
                    // The bean had no playlist match, so it takes this library row's fileId. The
                    // loop only stops early when mLocation and mState are both 1, so a later
                    // matching row with fileId already set falls into the else branch.
                    if(musicBean.getFileId() == -1){
                        musicBean.setFileId(libraryItem.mFileId);
                        // The remote id is written only into library rows that have none, so an
                        // existing remoteMusicId is never overwritten.
                        if(TextUtils.isEmpty(libraryItem.mRemoteMusicId)) {
                            updateLibraryRemoteId.bindString(1, musicBean.getMusicId() + "");
                            updateLibraryRemoteId.bindLong(2, libraryItem.mFileId);
                            updateLibraryRemoteId.executeUpdateDelete();
                        }
                        if(libraryItem.mLocation == 1
                                && libraryItem.mState == 1) {
                            break;
                        }

                    } else {
                        // needFill lets each bean repoint its playlist row at most once. It is
                        // cleared here, and any further matching library rows are skipped by the
                        // continue.
                        if(musicBean.isNeedFill()) {
                            musicBean.setNeedFill(false);
                        } else {
                            continue;
                        }
                        // If the cached current track matches this library row, it is repointed to
                        // the library file and event 10006 is sent, so the player sees the new id
                        // and path.
                        MusicContent.MusicItem save = getCacheMusic(null);
                        if(save != null && !TextUtils.isEmpty(save.getMediaUrl())) {
                            if(LibraryFileItem.getMediaSource(save.getMediaUrl(), false).contains(newLibraryItemSource) ||
                                    newLibraryItemSource.contains(LibraryFileItem.getMediaSource(save.getMediaUrl(), false))) {
                                save.setFileId(libraryItem.mFileId);
                                save.setFilePath(libraryItem.mRelativePath);
                                save.setMediaLocation(libraryItem.mLocation);
                                setCacheMusic(null, save);
                                EventBusManager.sendEvent(new EventBase<>(10006));
                            }
                        }
                        // Moves the playlist entry from the fileId found in the first pass to the
                        // library fileId. The bean is then updated to match.
                        updatePlaylist.bindLong(1, libraryItem.mFileId);
                        updatePlaylist.bindLong(2, musicBean.getFileId());
                        updatePlaylist.executeUpdateDelete();
                        musicBean.setFileId(libraryItem.mFileId);
                        break;
                    }
                }
            }

            // Only beans that matched nothing reach this point. They are stored as new library
            // rows with medialocation 4 and state 1, the same values addMusicBeanToLibrary uses.
            if(musicBean.getFileId() == -1) {//not in playlist and library
                insertLibrary.bindString(1, musicBean.getMusicTitle());
                insertLibrary.bindString(2, "");

                insertLibrary.bindLong(3, 4L);

                insertLibrary.bindLong(4, 1L);
                insertLibrary.bindString(5, StringUtil.getFormatTime(System.currentTimeMillis(),
                        "yyyy.MM.dd HH:mm"));
                insertLibrary.bindString(6, StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));
                insertLibrary.bindString(7, musicBean.getMusicSourceUrl());
                insertLibrary.bindString(8, musicBean.getMusicImageUrl());
                insertLibrary.bindString(9, "");
                insertLibrary.bindString(10, TextUtils.isEmpty(musicBean.getMusicDuration())?"":musicBean.getMusicDuration());
                insertLibrary.bindString(11, "");
                // A negative music id is stored as an empty remoteMusicId rather than a number.
                insertLibrary.bindString(12, musicBean.getMusicId() < 0 ?
                        "" : (musicBean.getMusicId()+ ""));
                insertLibrary.bindLong(13, System.currentTimeMillis());

                // The rowid is cast to int, so it is assumed to fit in an int. SQLite's
                // executeInsert returns -1 on failure, and that would leave the bean at fileId -1.
                int fileId = (int)insertLibrary.executeInsert();
                musicBean.setFileId(fileId);
                L.e("fileId", ""+fileId);

            }
        }
        mDb.setTransactionSuccessful();
        // The transaction commits only if the loops finish. An exception thrown inside them leaves
        // this code unreached.
        if(mDb != null && mDb.inTransaction()) {
            mDb.endTransaction();
        }
    }

    /**
     * Every remark whose remote id equals a bean's playlist id sets that bean's remarkId. If
     * several match, the last one in the remark list wins.
     */
    private void setMusicRemarkId(List<MusicBean> musicBeanList, String remarkName) {
        List<Remark> remarks = getAllRemarks4User(remarkName);
        for(Remark remark : remarks) {
            for(MusicBean musicBean: musicBeanList) {
                if(remark.getRemoteId().equals(musicBean.getPlaylistId())) {
                    musicBean.setRemarkId(remark.getRemarkId());
                }
            }
        }
    }

    /**
     * Same column values as the insert in setMusicBeanFileId, minus timeStamp. The bean's fileId
     * is set to the new rowid, which is -1 if SQLiteDatabase.insert fails.
     */
    public int addMusicBeanToLibrary(MusicBean musicBean) {
        ContentValues values = new ContentValues();
        values.put("showname", musicBean.getMusicTitle());
        values.put("sourceUrl", "");
        values.put("medialocation", Integer.valueOf(4));
        values.put("state", Integer.valueOf(1));
        values.put("createDate", StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));
        values.put("modifyDate", StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));
        values.put("mediaSource", musicBean.getMusicSourceUrl());
        values.put("coverUrl", musicBean.getMusicImageUrl());
        values.put("videoUrl", "");
        values.put("duration", TextUtils.isEmpty(musicBean.getMusicDuration())?"":musicBean.getMusicDuration());
        values.put("relativepath", "");
        values.put("remoteMusicId", musicBean.getMusicId() < 0 ?
                "" : (musicBean.getMusicId()+ ""));
        int fileId = (int)mDb.insert("library", null, values);
        musicBean.setFileId(fileId);
        return fileId;
    }

    private void newRemarkListItem(RemarkItem remarkItem) {
        for(RemarkListItemListener listener : mRemarkListItemListeners) {
            listener.onNewRemarkListItem(remarkItem);
        }
    }

    private void newPlayHistory(RemarkItem remarkItem) {
        for(int i = 0; i < historyListeners.size(); i++) {
            PlayHistoryListener listener = historyListeners.get(i);
            listener.onAddPlayHistoryItem(remarkItem);
        }
    }

    private void removePlayHistory(int fileId) {
        for(int i = 0; i < historyListeners.size(); i++ ) {
            PlayHistoryListener listener = historyListeners.get(i);
            listener.onRemovePlayHistoryItem(fileId);
        }
    }

    /**
     * Keeps the last directory plus the file name. For example, "a/b/c.mp3" gives pos 3 and temp
     * "a/", then pos 1, so the relative path is "b/c.mp3". An input with fewer than two slashes is
     * ignored.
     */
    public void addToMusicPlaylist(String arg) {
        int pos = arg.lastIndexOf('/');
        if(pos == -1) return;
        // pos-1 drops the character just before the last slash as well. A slash at index 0 makes
        // the end index -1, and substring then throws.
        String temp = arg.substring(0, pos-1);
        pos = temp.lastIndexOf('/');
        if(pos == -1) return;
        String relativePath = arg.substring(pos+1);
        String sql = "select fileId from library where relativepath = ?";
        Cursor cursor = mDb.rawQuery(sql, new String[]{relativePath});
        int fileId = -1;
        // Only the first row matching the relative path is used. If nothing matches, fileId stays
        // -1 and nothing is added.
        if(cursor.moveToFirst()) {
            fileId = cursor.getInt(cursor.getColumnIndex("fileId"));
        }
        cursor.close();
        if(fileId >= 0) {
            addToPlaylist(fileId, 1, true);
        }
    }

    /**
     * Same path handling as the single-argument overload, but the given listener is notified.
     */
    public void addToMusicPlaylist(String arg, PlaylistListener listener) {
        int pos = arg.lastIndexOf('/');
        if(pos == -1) return;
        String temp = arg.substring(0, pos-1);
        pos = temp.lastIndexOf('/');
        if(pos == -1) return;
        String relativePath = arg.substring(pos+1);
        String sql = "select fileId from library where relativepath = ?";
        Cursor cursor = mDb.rawQuery(sql, new String[]{relativePath});
        int fileId = -1;
        if(cursor.moveToFirst()) {
            fileId = cursor.getInt(cursor.getColumnIndex("fileId"));
        }
        cursor.close();
        if(fileId >= 0) {
            addToPlaylist(fileId, 1, true, listener);
        }
    }

    /**
     * Listeners that are activities are skipped unless the item was played. All others are always
     * told play = false.
     */
    private void newPlaylistItemNotify(PlaylistItem playlistItem, boolean played) {
        for(int i = 0; i < mPlaylistListeners.size(); i++) {
            PlaylistListener listener = mPlaylistListeners.get(i);
            // A null listener here would never be an activity, and it would then fail on the call
            // below.
            if(!played && AppCompatActivity.class.isInstance(listener)) {
                continue;
            }
            listener.onNewPlaylistItem(playlistItem, false);
        }
    }

    private void addPlaylist(PlaylistItem playlistItem, boolean play) {
        if(mPlayListener!=null) {
            mPlayListener.onNewPlaylistItem(playlistItem, play);
        }
    }

    public void removeFromPlaylist(int fileId) {
        // fileId is an int, so concatenating it into the SQL cannot change the statement's shape.
        String sql = "delete from playlist where fileId = " + String.valueOf(fileId);
        mDb.execSQL(sql);
    }

    public void removeFromLibrarylist(int fileId) {
        mDb.execSQL("DELETE FROM library WHERE fileId = ?"
                , new Object[]{fileId});
    }

    public void clearPlaylist() {
        mDb.execSQL("delete from playlist");
    }

    /**
     * Browser rows of this type are deleted before listeners are told. Listeners therefore see the
     * table already cleared.
     */
    public void clearBrowser(int type) {
        String sql = "delete from browser where type = " + type;
        mDb.execSQL(sql);
        removeAllBrowserItemNotify(type);
    }

    /**
     * The delete runs on the pool thread. The callback is posted through postHandler, so the
     * listener runs after the delete has finished.
     */
    public void removeFromPlaylist(final int fileId, final PlaylistListener listener) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String sql = "delete from playlist where fileId = " + String.valueOf(fileId);
                mDb.execSQL(sql);
                postHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener!=null) {
                            listener.onRemovePlaylistItem(fileId, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs synchronously on the caller's thread. Only the given listener is notified, and only
     * when notify is true.
     */
    public void removeFromPlaylistByFileId(int fileId, boolean notify, PlaylistListener listener) {
        String sql = "delete from playlist where fileId = " + String.valueOf(fileId);
        mDb.execSQL(sql);
        if(notify && listener!=null) {
            listener.onRemovePlaylistItem(fileId, true);
        }
    }

    /**
     * Exceptions are printed and swallowed, so callers get no failure signal. The UI is not
     * notified if the delete throws.
     */
    public void removeFromPlayHistoryByFileId(int fileId, boolean removeUI) {
        try {
            String sql = "delete from play_history where fileId = " + String.valueOf(fileId);
            mDb.execSQL(sql);
            if(removeUI) {
                removePlayHistory(fileId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the overloads that take a listener, this one notifies every registered playlist
     * listener.
     */
    public void removeFromPlaylistByFileId(int fileId) {
        String sql = "delete from playlist where fileId = " + String.valueOf(fileId);
        mDb.execSQL(sql);
        L.e("removeFromPlaylistByFileId", sql);
        removePlaylistItemNotify(fileId, true);
    }

    public void removeFromPlaylistByFileId(final int fileId, final PlaylistListener listener) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                String sql = "delete from playlist where fileId = " + String.valueOf(fileId);
                mDb.execSQL(sql);
                L.e("removeFromPlaylistByFileId", sql);
                postHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onRemovePlaylistItem(fileId, true);
                        }
                    }
                });
            }
        });
    }

    /**
     * The listener is posted from finally, so it is told even if some deletes failed and the
     * transaction rolled back. It then receives the full list with num -1.
     */
    public void removeFromPlaylistMulti(final List<LibraryFileItem> list, final PlaylistListener listener) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteStatement statement = null;
                try {
                    statement = mDb.compileStatement("delete from playlist where fileId = ?");
                    mDb.beginTransaction();
                    // Items are matched by getId(). removeBatchFromLibrary matches by getDbId().
                    for(LibraryFileItem item : list) {
                        statement.bindLong(1, item.getId());
                        statement.executeUpdateDelete();
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(mDb!=null && mDb.inTransaction()) {
                        mDb.endTransaction();
                    }
                    postHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null) {
                                listener.onMultiPlaylist(list, -1);
                            }
                        }
                    });
                }

            }
        });

    }

    /**
     * Only LibraryFileItem entries are deleted. Other entities are still passed back to the
     * listener unchanged.
     */
    public void removeMultiFromPlaylist(final List<BaseMultiEntity> list, final PlaylistListener listener) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteStatement statement = null;
                try {
                    statement = mDb.compileStatement("delete from playlist where fileId = ?");
                    mDb.beginTransaction();
                    for(BaseMultiEntity entity : list) {
                        if(entity instanceof LibraryFileItem) {
                            statement.bindLong(1, ((LibraryFileItem) entity).getId());
                            statement.executeUpdateDelete();
                        }
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(mDb!=null && mDb.inTransaction()) {
                        mDb.endTransaction();
                    }
                    postHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(listener != null) {
                                listener.onPlaylistMultiRemove(list);
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * Each item is handled according to its media location. Location 2 deletes the row. Locations
     * 0 and 1 keep the row but set state 2 and medialocation 4. Any other location is left
     * untouched.
     */
    public void removeBatchFromLibrary(final List<LibraryFileItem> list) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteStatement deleteState = null;
                SQLiteStatement updateLibrary = null;
                try {
                    deleteState = mDb.compileStatement("delete from library where fileId = ?");
                    updateLibrary = mDb.compileStatement("update library set state = 2, " +
                            "medialocation = 4 where fileId = ?");
                    mDb.beginTransaction();
                    for(LibraryFileItem libraryFileItem : list) {
                        if(libraryFileItem.getMedialocation() == 2) {
                            deleteState.bindLong(1, libraryFileItem.getDbId());
                            deleteState.executeUpdateDelete();
                        }
                        if(libraryFileItem.getMedialocation() == 1
                        || libraryFileItem.getMedialocation() == 0) {
                            updateLibrary.bindLong(1, libraryFileItem.getDbId());
                            updateLibrary.executeUpdateDelete();
                        }
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if(mDb!=null && mDb.inTransaction()) {
                        mDb.endTransaction();
                    }
                    // removeMultiItems runs on the pool thread, after the transaction has ended,
                    // whether it committed or not.
                    removeMultiItems(list);
                }

            }
        });

    }

    /**
     * The delete is by the remark_playlist row id. fileId and remoteId are only logged and passed
     * on to listeners.
     */
    public void removeFromRemarkListItem(int remarkId, int fileId, int remoteId, boolean notify) {
        try {
            String sql = "delete from remark_playlist where id = " + String.valueOf(remarkId);
            mDb.execSQL(sql);
            L.e("removeFromRemarkListItem", sql+"\t"+fileId+"-->"+remoteId);
            if(notify) {
                removeRemarkListItemNotify(remarkId, fileId, remoteId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the entries in one remark list whose library source contains url anywhere. LIKE also
     * treats % and _ inside url as wildcards.
     */
    public void removeFromRemarkListItem(String url, int remarkId) {
        try {
            String sql = "delete from remark_playlist where " +
                    "remark_playlist.remarkId = " + remarkId +
                    " and remark_playlist.fileId in (select library.fileId from library " +
                    "where library.mediaSource like ?)";

            // The pattern is bound as a parameter. remarkId is an int, so it is concatenated into
            // the SQL.
            mDb.execSQL(sql, new Object[]{"%" + url + "%"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void removePlaylistItemNotify(int fileId, boolean isItem) {
        for(int i = 0; i < mPlaylistListeners.size(); i++) {
            PlaylistListener listener = mPlaylistListeners.get(i);
            listener.onRemovePlaylistItem(fileId, isItem);
        }
    }

    private void removeRemarkListItemNotify(int remarkId, int fileId, int remoteId) {
        for(RemarkListItemListener listener : mRemarkListItemListeners) {
            listener.onRemoveRemarkListItem(remarkId, fileId, remoteId);
        }
    }

    /**
     * In-memory view of one library row. Callers above read fileId, source, remote id, location,
     * state and relative path from it.
     */
    public class LibraryItem {
        public String mSniffDate;
        public int mFileId;
        public int mLocationId;
        public int mLocation;
        public int mBit;
        public String mShowname;
        public String mPath;

        public String mRelativePath;
        public String mLocationDir;
        public String mSourceUrl;
        public int mState;
        public long mFilesize;
        public String mCreateDate;
        public String mModifyDate;
        public String mCover;
        public long mTimeStamp;
        public String mDuration;
        public String mVideoUrl;
        public int mLive;
        public String mRp;
        public String mCheckedType;
        public String mCheckedQuality;
        public String mFormat;
        public String mVideoQuality;
        public String mMediaSourceUrl;
        public String mQuality;
        public String meta;
        public String mRemoteMusicId;
    }


    public interface PlaylistListener {
        void onRemovePlaylistItem(int fileId, boolean isItem);
        void onNewPlaylistItem(PlaylistItem playlistItem, boolean play);
        void onPlayAll(List<PlaylistItem> list);
        void onMultiPlaylist(List<LibraryFileItem> list, int num);
        void onPlaylistMultiRemove(List list);
        void onNextPlaylistItem(PlaylistItem playlistItem);

    }


    /**
     * In-memory view of one playlist row joined with its media data.
     */
    public class PlaylistItem {
        public int mMediaLocation;
        public int mPlaylistId;
        public int mFileId;
        public String mShowname;
        public int mLocationId;
        public String mSourceUrl;
        public long mDate;
        public String mCoverUrl;
        public String mVideoUrl;
        public String mDuration;
        public int mType;
        public String mMediaUrl;
        public String mRelativepath;
        public String mFormat;
        public int mLive;

        /**
         * mRelativepath must be non-empty and non-null. An empty path throws from charAt. A path
         * starting with the separator is treated as already absolute.
         */
        public String getAbsolutePath() {
            if(mRelativepath.charAt(0) == File.separatorChar) {
                return mRelativepath;
            }
            return LibraryFileItem.getLocalSaveDir() + mRelativepath;
        }

        public int mState;
    }


}
