package com.belritra.okmusi;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.PostHandler;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BrowserItem;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.RemarkItem;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataBaseManager {
    private static DataBaseManager DataBaseManagerIns;
    private static final int DATABASE_VERSION = 14;

    private PlaylistListener mPlayListener;
    private ArrayList<PlaylistListener> mPlaylistListeners;
    private ArrayList<LibraryListener> mLibraryListeners;
    private ArrayList<RemarkListener> mRemarkListeners;
    private ArrayList<RemarkListItemListener> mRemarkListItemListeners;
    private ArrayList<PlayHistoryListener> historyListeners;
    private ArrayList<BrowserListener> browserListeners;
    private SQLiteDatabase mDb;
    private BatchDownloadListener batchDownloadListener;
    private boolean mIsDatabaseInited = false;

    private int mCurLocationId = -1;
    private String mCurLocation = null;

    private ExecutorService executorService = Executors.newFixedThreadPool(3);
    private PostHandler postHandler = new PostHandler();

    public final static int PLAY_LIST_TYPE_MUSIC = 1;
    public final static int PLAY_LIST_TYPE_VIDEO = 2;

    public final static int MEDIA_LOCATION_DOWNLAODING = 0;
    public final static int MEDIA_LOCATION_MUSIC = 1;
    public final static int MEDIA_LOCATION_VIDEO = 2;
    public final static int MEDIA_LOCATION_MYFILE = 3;
    public final static int MEDIA_LOCATION_PLAYLIST=4;
    public final static int MEDIA_LOCATION_SUBTITLE=5;

    public final static int FILE_SATE_NORMAL = 1;
    public final static int FILE_STATE_DELETE = 2;

    /**
     * Opens or upgrades the database at DATABASE_VERSION and runs refreshLocationId before the
     * listener lists are created, so code run from it must not touch those lists.
     */
    private DataBaseManager(Context context) {
        String dbName = LocalFolderUpgrade.Instance().getDbName();
        DatebaseHelper helper = new DatebaseHelper(context, dbName, null, DATABASE_VERSION);
        mDb = helper.getWritableDatabase();
        mIsDatabaseInited = helper.IsDatabaseInited();
        refreshLocationId();

        mPlaylistListeners = new ArrayList<PlaylistListener>();
        mLibraryListeners = new ArrayList<LibraryListener>();
        mRemarkListeners = new ArrayList<RemarkListener>();
        mRemarkListItemListeners = new ArrayList<RemarkListItemListener>();
        historyListeners = new ArrayList<>();
        browserListeners=new ArrayList<>();
    }

    public class PlaylistItem {
        public String mCoverUrl;
        public long mDate;
        public String mDuration;
        public int mFileId;
        public String mFormat;
        public int mLive;
        public int mLocationId;
        public int mMediaLocation;
        public String mMediaUrl;
        public int mPlaylistId;
        public String mRelativepath;
        public String mShowname;
        public String mSourceUrl;
        public int mState;
        public int mType;
        public String mVideoUrl;

        // relative paths are resolved against the local save directory
        public String getAbsolutePath() {
            // An absolute path, one starting with the separator, is returned unchanged. An empty
            // mRelativepath throws here.
            if (mRelativepath.charAt(0) == File.separatorChar)
                return mRelativepath;
            return LibraryFileItem.getLocalSaveDir() + mRelativepath;
        }
    }

    public interface PlaylistListener {
        void onNewPlaylistItem(PlaylistItem playlistItem, boolean bPlay);

        void onNextPlaylistItem(PlaylistItem playlistItem);

        void onRemovePlaylistItem(int itemId, boolean bPlay);

        void onPlayAll(List<PlaylistItem> items);

        void onPlaylistMultiRemove(List items);

        void onMultiPlaylist(List<LibraryFileItem> items,int initPosition);
    }

    public interface LibraryListener {
        void onNewLibraryItem(LibraryItem libraryItem);

        void onRenameLibraryItem(int itemId, String name, String albumUrl, String videoUrl, boolean restart);

        void onRemoveLibraryItem(int itemId);

        void onRemoveAllDownloaded(int location);

        void onRemoveMultiItems(List<LibraryFileItem> items);
    }

    public interface RemarkListener {
        void onNewRemark(Remark remark);

        void onUpdateRemark(Remark remark);

        void onRenameRemark(int remarkId, String title);

        void onUpdateRemoteId(int remarkId, String remoteId);

        public void onRemoveRemark(int remarkId);

        public void onRemarkInit();
    }

    public interface RemarkListItemListener {
        void onNewRemarkListItem(RemarkItem remarkItem);

        void onUpdateRemarkListItem(RemarkItem remarkItem);

        void onUpdateRemarkListItem(int remarkId, int itemId, int position);

        void onRemoveRemarkListItem(int remarkId, int itemId, int position);

        void onUpdateRemoteItemId(int remarkId, String remoteId);
    }

    public interface PlayHistoryListener{
        void onAddPlayHistoryItem(RemarkItem item);
        void onRemovePlayHistoryItem(int fileId);
    }

    public interface BrowserListener{
        void onAddBrowserItem(BrowserItem item);
        void onRemoveBrowserItem(int id,int type,String url);
        void onRemoveAllBrowserItem(int type);
    }

    public interface BatchDownloadListener {
        void onBatchDownloadAdded(List<LibraryFileItem> libraryFileItem);
        void onSniffDownloadAdded(LibraryFileItem item);
    }

    /**
     * Double-checked lazy singleton. The field is not volatile, and only the first caller's
     * Context is used to open the database.
     */
    public static DataBaseManager Instance(Context context) {
        if (DataBaseManagerIns == null) {
            synchronized (DataBaseManager.class) {
                if (DataBaseManagerIns == null) {
                    DataBaseManagerIns = new DataBaseManager(context);
                }
            }
        }

        return DataBaseManagerIns;
    }

    public boolean IsDatabaseInited() {
        return mIsDatabaseInited;
    }

    public int addToPlaylist(int libraryFileId, int playlistType, boolean bPlay) {
        // An existing playlist row for this file is reused. Otherwise a new one is inserted, and
        // insert returns -1 on failure, which is passed on to getPlaylistItem.
        int playlistId = (int) getPlaylistIdByFileId(libraryFileId);
        if (playlistId < 0) {
            ContentValues cv = new ContentValues();
            cv.put("fileId", libraryFileId);
            cv.put("type", playlistType);
            playlistId = (int) mDb.insert("playlist", null, cv);
        }

        // This overload stores no date and does not record play history, unlike the listener
        // overloads.
        PlaylistItem item = getPlaylistItem(playlistId);
        addPlaylist(item, bPlay);

        return playlistId;
    }

    public PlaylistItem addToPlaylist(int libraryFileId, int playlistType, boolean bPlay, PlaylistListener listener) {
        int playlistId = (int) getPlaylistIdByFileId(libraryFileId);
        if (playlistId < 0) {
            ContentValues cv = new ContentValues();
            cv.put("fileId", libraryFileId);
            cv.put("type", playlistType);
            cv.put("date", System.currentTimeMillis());
            playlistId = (int) mDb.insert("playlist", null, cv);
        }
        //added play list add play history
        addToPlayHistory(libraryFileId,true);

        PlaylistItem item = getPlaylistItem(playlistId);
        if (listener != null && item != null)
            listener.onNewPlaylistItem(item, bPlay);
        return item;
    }

    /**
     * This runs on the three-thread pool, so the listener is called from a background thread. Two
     * quick calls for the same file can both see no row and both insert one.
     */
    public void addToPlaylistAsy(final int libraryFileId, final int playlistType, final boolean bPlay, final PlaylistListener listener) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                long playlistId = getPlaylistIdByFileId(libraryFileId);
                if (playlistId < 0) {
                    ContentValues cv = new ContentValues();
                    cv.put("fileId", libraryFileId);
                    cv.put("type", playlistType);
                    cv.put("date", System.currentTimeMillis());
                    playlistId = mDb.insert("playlist", null, cv);
                }
                addToPlayHistory(libraryFileId,true);
                if (listener != null) {
                    PlaylistItem item = getPlaylistItem((int) playlistId);
                    if (item != null)
                        listener.onNewPlaylistItem(item, bPlay);
                }
            }
        });
    }

    public void playAllLibraryMusic(final List<LibraryFileItem> items, final int playlistType, final PlaylistListener listener) {
        if (items == null) return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try {
                    // The statement is compiled once and rebound per row, and all inserts run in
                    // one transaction so a long list costs a single commit.
                    SQLiteStatement stat = mDb.compileStatement("INSERT INTO playlist" +
                            "(fileId,type,date) " +
                            "VALUES(?,?,?)");
                    mDb.beginTransaction();
                    LibraryFileItem item;
                    for (int i = 0; i < items.size(); i++) {
                        item = items.get(i);
                        // Items whose file is missing on disk are skipped, so they never reach the
                        // playlist.
                        if (!FileUtils.exists(item.getFileAbsolutePath()))
                            continue;
                        // A file already in the playlist keeps its existing row; only new file ids
                        // are inserted, so repeated "play all" calls add no duplicates.
                        int playlistId = (int) getPlaylistIdByFileId(item.getId());
                        if (playlistId < 0) {
                            stat.bindLong(1, item.getId());
                            stat.bindLong(2, playlistType);
                            stat.bindLong(3, System.currentTimeMillis());
                            stat.executeInsert();
                        }
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Checking inTransaction avoids calling endTransaction when beginTransaction
                    // was never reached, for example if compileStatement threw. Without
                    // setTransactionSuccessful the whole batch is rolled back here.
                    if (mDb != null && mDb.inTransaction()) {
                        mDb.endTransaction();
                    }
                    L.e("插入歌单", "耗时" + (System.currentTimeMillis() - start) + "毫秒");
                    // The listener is always called, even after a failed or rolled-back batch, and
                    // it receives the full music playlist rather than only the items passed in.
                    // The list is read with the music type whatever playlistType was given.
                    List<PlaylistItem> playlistItems = getAllPlaylist2(DataBaseManager.PLAY_LIST_TYPE_MUSIC, "");
                    if (listener != null)
                        listener.onPlayAll(playlistItems);
                }
            }
        });
    }

    public void playAllPlaylist(final List<BaseMultiEntity> items, final int playlistType, final PlaylistListener listener) {
        if (items == null) return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try {
                    SQLiteStatement stat = mDb.compileStatement("INSERT INTO playlist" +
                            "(fileId,type,date) " +
                            "VALUES(?,?,?)");
                    mDb.beginTransaction();
                    RemarkItem item;
                    for (int i = 0; i < items.size(); i++) {
                        // Entries of any other BaseMultiEntity subtype are skipped silently.
                        if (!(items.get(i) instanceof RemarkItem))
                            continue;
                        item = (RemarkItem) items.get(i);

                        int playlistId = (int) getPlaylistIdByFileId(item.getFileId());
                        if (playlistId < 0) {
                            stat.bindLong(1, item.getFileId());
                            stat.bindLong(2, playlistType);
                            stat.bindLong(3, System.currentTimeMillis());
                            stat.executeInsert();
                        }
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mDb != null && mDb.inTransaction()) {
                        mDb.endTransaction();
                    }
                    L.e("插入歌单", "耗时" + (System.currentTimeMillis() - start) + "毫秒");
                    List<PlaylistItem> playlistItems = getAllPlaylist2(DataBaseManager.PLAY_LIST_TYPE_MUSIC, "");
                    if (listener != null)
                        listener.onPlayAll(playlistItems);
                }
            }
        });
    }

    public void playAllSearchResult(final List<SearchResultEntity> items, final int playlistType, final PlaylistListener listener) {
        if (items == null) return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try {

                    SQLiteStatement stat = mDb.compileStatement("INSERT INTO playlist" +
                            "(fileId,type,date) " +
                            "VALUES(?,?,?)");
                    SQLiteStatement insertLibrary = mDb.compileStatement("INSERT INTO library" +
                            "(showname,sourceUrl,medialocation,state,createDate,modifyDate,mediaSource,coverUrl,videoUrl,duration,relativepath,remoteMusicId) " +
                            "VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
                    mDb.beginTransaction();
                    SearchResultEntity item;

                    for (int i = 0; i < items.size(); i++) {
                        if (!(items.get(i) instanceof SearchResultEntity))
                            continue;
                        item = (SearchResultEntity) items.get(i);
                        //插入网络歌单到me file
                        if (item.getFileId()>0)
                            continue;//已添加过歌单
                        // Each search result becomes a library row under MEDIA_LOCATION_PLAYLIST,
                        // and its page URL is stored as mediaSource with an empty sourceUrl and
                        // relativepath. bindString does not accept null, so a null title, URL,
                        // thumbnail or duration throws and rolls back the whole batch.
                        insertLibrary.bindString(1, item.getTitle());
                        insertLibrary.bindString(2, "");
                        insertLibrary.bindLong(3, MEDIA_LOCATION_PLAYLIST);
                        insertLibrary.bindLong(4, FILE_SATE_NORMAL);
                        insertLibrary.bindString(5, StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));
                        insertLibrary.bindString(6, StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));
                        insertLibrary.bindString(7, item.getUrl());
                        insertLibrary.bindString(8, item.getThumbnail());
                        insertLibrary.bindString(9, "");
                        insertLibrary.bindString(10, item.getDuration());
                        insertLibrary.bindString(11, "");
                        insertLibrary.bindString(12, "");
                        // The new row id is written back into the caller's entity, so the second
                        // loop and the caller see the file id. If the transaction later rolls
                        // back, the entity keeps an id whose row no longer exists.
                        item.setFileId((int) insertLibrary.executeInsert());
                    }
                    // The playlist insert runs as a second pass so every result already has a
                    // library file id before it is linked.
                    for (int i = 0; i < items.size(); i++) {
                        if (!(items.get(i) instanceof SearchResultEntity))
                            continue;
                        item = (SearchResultEntity) items.get(i);
                        int playlistId = (int) getPlaylistIdByFileId(item.getFileId());
                        if (playlistId < 0) {
                            stat.bindLong(1, item.getFileId());
                            stat.bindLong(2, playlistType);
                            stat.bindLong(3, System.currentTimeMillis());
                            stat.executeInsert();
                        }
                    }
                    mDb.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (mDb != null && mDb.inTransaction()) {
                        mDb.endTransaction();
                    }
                    L.e("插入歌单", "耗时" + (System.currentTimeMillis() - start) + "毫秒");
                    List<PlaylistItem> playlistItems = getAllPlaylist2(DataBaseManager.PLAY_LIST_TYPE_MUSIC, "");
                    if (listener != null)
                        listener.onPlayAll(playlistItems);
                }
            }
        });
    }

    public void addToNextPlay(int libraryFileId, int fileType, PlaylistListener listener) {
        // Same reuse-or-insert as addToPlaylist, but the listener is told to queue the item next
        // instead of adding it.
        long playlistId = getPlaylistIdByFileId(libraryFileId);
        if (playlistId < 0) {
            ContentValues cv = new ContentValues();
            cv.put("fileId", libraryFileId);
            cv.put("type", fileType);
            cv.put("date", System.currentTimeMillis());
            playlistId = mDb.insert("playlist", null, cv);
        }
        addToPlayHistory(libraryFileId,true);
        if (listener != null) {
            PlaylistItem item = getPlaylistItem((int) playlistId);
            if (item != null)
                listener.onNextPlaylistItem(item);
        }
    }

    /**
     * 添加到播放历史
     * @param libraryFileId
     */
    public void addToPlayHistory(int libraryFileId, boolean ifNotify){
        // A file is recorded only once in play history. Listeners are notified only for a new
        // entry, and only when ifNotify is set.
        long playHistoryId=getPlayHistoryIdByFileId(libraryFileId);
        if (playHistoryId<0){
            ContentValues cv=new ContentValues();
            cv.put("fileId",libraryFileId);
            mDb.insert("play_history",null,cv);
            if (ifNotify)
                newPlayHistory(getRemarkItem(libraryFileId));
        }
    }

    public int addToRemark(String title, String coverUrl, String userId, int type) {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("title", title);
        cv.put("coverUrl", coverUrl);
        cv.put("count", 0);
        cv.put("userId", userId);
        long id = mDb.insert("remark", null, cv);
        // Unlike addToRemark2, this notifies the remark listeners about the new remark.
        remarkUpdateNotify(getRemark((int) id));
        return (int) id;
    }

    public Remark addToRemark2(String title, String coverUrl, String userId,String tag,int type) {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("title", title);
        cv.put("coverUrl", coverUrl);
        cv.put("count", 0);
        cv.put("tag", tag);
        cv.put("userId", userId);
        long id = mDb.insert("remark", null, cv);
        return getRemark((int) id);
    }

    public Remark addDefaultFavorate() {
        // Only one default favorites remark is created. Null is returned when one already exists,
        // so callers must handle null.
        if (getDefalutFavorate() != -1) {
            return null;
        }
        ContentValues cv = new ContentValues();
        cv.put("type", 1);
        cv.put("title", "My Favorites");
        cv.put("coverUrl", "");
        cv.put("count", 0);
        cv.put("tag", "My Favorites");
        cv.put("userId", "");
        long id = mDb.insert("remark", null, cv);
        return getRemark((int) id);
    }

}
