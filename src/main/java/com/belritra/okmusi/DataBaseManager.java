/*
 * Central SQLite access point for the player: one lazily created instance owns a single writable
 * connection and reads and writes the library, location, config, playlist, play_history, remark,
 * remark_playlist, browser and play_private_files tables. Library rows carry a media source, a
 * medialocation code and a state (1 kept, 2 removed), and most readers join them to location so
 * that stored paths come back with the location path in front. Playlist, history and remark
 * entries refer to library rows by fileId, so their readers drop entries whose library or location
 * row is missing. Each write is followed by calls into the registered listener lists. Batch and
 * remote-sync work runs on a three-thread pool inside explicit transactions, and its callbacks
 * fire on those worker threads unless they are posted through postHandler.
 */
package com.belritra.okmusi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.PostHandler;
import com.belritra.okmusi.api.MusicBean;
import com.belritra.okmusi.api.PlayListBean;
import com.belritra.okmusi.entity.BaseMultiEntity;
import com.belritra.okmusi.entity.BrowserItem;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.RemarkItem;
import com.belritra.okmusi.entity.SearchResultEntity;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.DateTimeUtils;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Database access layer for the library, remark (playlist) and remark_playlist (playlist entry)
 * tables; all access goes through mDb, and registered RemarkListeners are told about changes after
 * the row is written.
 * Wraps the app's SQLite database. Every lookup that returns an id or file id gives -1 when no row
 * matches, and only the first matching row is read.
 * Reads and updates the library, remark, remark_playlist, location and play_history tables through
 * mDb. The lookup methods return -1 or null when nothing matches, and read only the first matching
 * row.
 * Wraps the library and location tables on mDb. Every reader joins library to location on
 * locationId, so a library row whose locationId has no location row never appears in any result.
 */
public class DataBaseManager {
    /**
     * The single shared instance. Instance creates it under a class lock on first use, and any
     * Context passed on a later call is ignored.
     */
    private static DataBaseManager DataBaseManagerIns;
    /**
     * Schema version handed to DatebaseHelper together with the database name when the constructor
     * opens the connection.
     */
    private static final int DATABASE_VERSION = 14;

    /**
     * The one playback listener, set by setPlayListener. Only addPlaylist calls it, and
     * addPlaylist is reached only from the three-argument addToPlaylist. A later setPlayListener
     * call replaces the previous listener instead of adding a second one.
     */
    private PlaylistListener mPlayListener;
    /**
     * Listeners that removePlaylistItemNotify walks by index. The size is re-read on every step,
     * so a listener added during a callback is also reached in the same pass.
     */
    private ArrayList<PlaylistListener> mPlaylistListeners;
    /**
     * Receivers of library events: new or updated rows, renames, and single, bulk and multi-select
     * removals. Each notify helper walks this list by index on whatever thread made the change.
     */
    private ArrayList<LibraryListener> mLibraryListeners;
    /**
     * Receivers of remark (user playlist) events: creation, update, rename, remote id change,
     * removal, and the bulk signal onRemarkInit. The constructor replaces this initial list with a
     * new empty one.
     */
    private ArrayList<RemarkListener> mRemarkListeners=new ArrayList<>();
    /**
     * Receivers of events for single remark_playlist entries. The notify helpers walk this list
     * with for-each, so a listener must not add or remove listeners inside a callback, or the
     * iterator throws ConcurrentModificationException.
     */
    private ArrayList<RemarkListItemListener> mRemarkListItemListeners;
    /**
     * Receivers told when addToPlayHistory inserts a row with ifNotify set, or when
     * removeFromPlayHistoryByFileId deletes one with removeUI set.
     */
    private ArrayList<PlayHistoryListener> historyListeners;
    /**
     * Receivers of bookmark and browser-history events from addToBrowser, removeFromBrowser and
     * clearBrowser.
     */
    private ArrayList<BrowserListener> browserListeners;
    /**
     * The only connection. It is opened writable in the constructor and shared by callers on any
     * thread and by the three pool workers.
     */
    private SQLiteDatabase mDb;
    /**
     * Single receiver for download inserts. addSniffDownload, addBatchDownload and
     * addBatchDownload4Ins call it from their finally blocks, so it also fires after a failed or
     * rolled-back insert.
     */
    private BatchDownloadListener batchDownloadListener;//批量下载回调
    /**
     * Copied once from DatebaseHelper.IsDatabaseInited right after the connection opens.
     * IsDatabaseInited below only returns this snapshot.
     */
    private boolean mIsDatabaseInited = false;

    /**
     * Read from the config row CurLocationId at start-up and changed only by updateCurLocation. It
     * stays -1 when that row is missing, and new library rows then get locationId -1.
     */
    private int mCurLocationId = -1;//location表中当前有效的
    /**
     * Path of mCurLocationId. Writers compare an incoming location name with it and skip the
     * getLocationId lookup when the two match.
     */
    private String mCurLocation = null;//location表中当前有效的

    /**
     * Three worker threads, so async tasks submitted back to back may overlap on mDb and finish in
     * any order. Each batch task wraps its writes in its own transaction.
     */
    private ExecutorService executorService=Executors.newFixedThreadPool(3);
    /**
     * Runs the listener callbacks of the async single and multi playlist removals after the delete
     * has finished on a worker.
     */
    private PostHandler postHandler = new PostHandler();

    /**
     * Value stored in playlist.type. The playAll methods always reload the list with
     * PLAY_LIST_TYPE_MUSIC after inserting, whatever type they were given.
     */
    public final static int PLAY_LIST_TYPE_MUSIC = 1;
    public final static int PLAY_LIST_TYPE_VIDEO = 2;

    /**
     * Codes stored in library.medialocation. Most SQL below writes them as literals: removals set
     * 4, download placeholders are inserted with 0, and the local-file readers test 1 and 2.
     */
    public final static int MEDIA_LOCATION_DOWNLAODING = 0;
    public final static int MEDIA_LOCATION_MUSIC = 1;
    public final static int MEDIA_LOCATION_VIDEO = 2;
    public final static int MEDIA_LOCATION_MYFILE = 3;
    public final static int MEDIA_LOCATION_PLAYLIST=4;
    public final static int MEDIA_LOCATION_SUBTITLE=5;

    /**
     * Codes for library.state. Most readers keep only state 1, and every soft removal writes the
     * literal 2.
     */
    public final static int FILE_SATE_NORMAL = 1;
    public final static int FILE_STATE_DELETE = 2;

    /**
     * Opens the database named by LocalFolderUpgrade, records whether the helper reports it
     * initialised, loads the current location from config, then creates empty listener lists. The
     * constructor is private because all access goes through Instance.
     */
    private DataBaseManager(Context context) {
        String dbName = LocalFolderUpgrade.Instance().getDbName();
        DatebaseHelper helper = new DatebaseHelper(context, dbName, null, DATABASE_VERSION);
        mDb = helper.getWritableDatabase();
        mIsDatabaseInited = helper.IsDatabaseInited();
        // Must run before any writer, because inserts that get no location name use
        // mCurLocationId.
        refreshLocationId();

        mPlaylistListeners = new ArrayList<PlaylistListener>();
        mLibraryListeners = new ArrayList<LibraryListener>();
        mRemarkListeners = new ArrayList<RemarkListener>();
        mRemarkListItemListeners = new ArrayList<RemarkListItemListener>();
        historyListeners = new ArrayList<>();
        browserListeners=new ArrayList<>();
    }

    /**
     * One playlist row joined with its library and location rows. Each reader fills only the
     * columns it selects. mRelativepath normally holds location.path followed by
     * library.relativepath, because the queries build it with the || operator.
     */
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
            // mRelativepath must be non-empty, because charAt(0) throws on an empty string. A
            // value that starts with the separator, such as /storage/x/a.mp3, is returned
            // unchanged. A value like a.mp3 becomes getLocalSaveDir() + a.mp3, and no separator is
            // added here.
            if (mRelativepath.charAt(0) == File.separatorChar)
                return mRelativepath;
            return LibraryFileItem.getLocalSaveDir() + mRelativepath;
        }
    }

    /**
     * Playlist callbacks. onNewPlaylistItem and onNextPlaylistItem receive a fully read
     * PlaylistItem. Every shown caller of onRemovePlaylistItem passes the library fileId, not the
     * playlist row id.
     */
    public interface PlaylistListener {
        void onNewPlaylistItem(PlaylistItem playlistItem, boolean bPlay);

        void onNextPlaylistItem(PlaylistItem playlistItem);

        void onRemovePlaylistItem(int itemId, boolean bPlay);

        void onPlayAll(List<PlaylistItem> items);

        void onPlaylistMultiRemove(List items);//播放列表多选删除

        void onMultiPlaylist(List<LibraryFileItem> items,int initPosition);
    }

    /**
     * Library callbacks. onNewLibraryItem is also sent for updates, from updateLibraryShowName and
     * updateToLibrary. onRenameLibraryItem receives the modify date and the joined stored path as
     * its third and fourth arguments.
     */
    public interface LibraryListener {
        void onNewLibraryItem(LibraryItem libraryItem);

        void onRenameLibraryItem(int itemId, String name, String albumUrl, String videoUrl, boolean restart);

        void onRemoveLibraryItem(int itemId);

        void onRemoveAllDownloaded(int location);

        void onRemoveMultiItems(List<LibraryFileItem> items);// 多选删除
    }

    /**
     * Remark callbacks. onRemarkInit is sent after bulk syncs and wipes, in place of per-row
     * events.
     */
    public interface RemarkListener {
        void onNewRemark(Remark remark);

        void onUpdateRemark(Remark remark);

        void onRenameRemark(int remarkId, String title);

        void onUpdateRemoteId(int remarkId, String remoteId);

        public void onRemoveRemark(int remarkId);

        public void onRemarkInit();
    }

    /**
     * Entry callbacks. The int overload of onUpdateRemarkListItem receives (fileId, remarkId,
     * entry id) from updateRemarkItemNofify. onUpdateRemoteItemId receives the entry id first.
     */
    public interface RemarkListItemListener {
        void onNewRemarkListItem(RemarkItem remarkItem);

        void onUpdateRemarkListItem(RemarkItem remarkItem);

        void onUpdateRemarkListItem(int remarkId, int itemId, int position); //用于更新备注列表中的文件状态

        void onRemoveRemarkListItem(int remarkId, int itemId, int position);

        void onUpdateRemoteItemId(int remarkId, String remoteId);
    }

    /**
     * Play-history callbacks. The add callback gets the history row as read back through
     * getRecentMusic.
     */
    public interface PlayHistoryListener{
        void onAddPlayHistoryItem(RemarkItem item);
        void onRemovePlayHistoryItem(int fileId);
    }

    /**
     * Browser callbacks, keyed by row id, type and URL. onRemoveAllBrowserItem follows
     * clearBrowser for one type.
     */
    public interface BrowserListener{
        void onAddBrowserItem(BrowserItem item);
        void onRemoveBrowserItem(int id,int type,String url);
        void onRemoveAllBrowserItem(int type);
    }

    /**
     * Reports download rows after insertion, carrying the same LibraryFileItem objects. setDbId
     * has already been called on each item inserted before any failure.
     */
    public interface BatchDownloadListener {
        /**
         * 普通下载后的回调
         */
        void onBatchDownloadAdded(List<LibraryFileItem> libraryFileItem);//多选下载
        /**
         * 嗅探下载后的回调
         */
        void onSniffDownloadAdded(LibraryFileItem item);//嗅探下载
    }

    /**
     * Double-checked lazy creation. The outer null test avoids locking once the instance exists;
     * the inner test stops two threads that both saw null from building two connections.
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

    /**
     * Returns the snapshot taken in the constructor; the helper is not asked again.
     */
    public boolean IsDatabaseInited() {
        return mIsDatabaseInited;
    }

    /**
     * Finds or creates the playlist row for the file, reads it back with its library and location
     * data, and hands it to mPlayListener. A new row gets only a type, no date. Returns the
     * playlist row id, or -1 if the insert fails; if the read-back finds nothing, mPlayListener
     * receives null.
     */
    public int addToPlaylist(int libraryFileId, int playlistType, boolean bPlay) {
        int playlistId = (int) getPlaylistIdByFileId(libraryFileId);
        // getPlaylistIdByFileId returns -1 when the file is not queued yet, so this path never
        // gives a file a second row.
        if (playlistId < 0) {
            ContentValues cv = new ContentValues();
            cv.put("fileId", libraryFileId);
            cv.put("type", playlistType);
            playlistId = (int) mDb.insert("playlist", null, cv);
        }

        PlaylistItem item = getPlaylistItem(playlistId);
        addPlaylist(item, bPlay);

        return playlistId;
    }

    /**
     * Same find-or-create as above, but a new row gets the current millis as its date, which
     * orders getAllPlaylist2. The file is then added to play history, with notification, and only
     * the given listener is told. Returns the read-back item, or null when the library or location
     * row is missing.
     */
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
     * Background version of the method above. The lookup, insert, history update and read-back all
     * run on a pool thread, and the listener is called there directly rather than through
     * postHandler. The listener is skipped when the read-back finds no row.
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

    /**
     * Queues every existing file from items onto the playlist, in one transaction on a pool
     * thread. Files missing on disk and files already queued are skipped. Afterwards the whole
     * music playlist is re-read and passed to onPlayAll on the worker thread, even if the
     * transaction was rolled back.
     */
    public void playAllLibraryMusic(final List<LibraryFileItem> items, final int playlistType, final PlaylistListener listener) {
        if (items == null) return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                try {
                    // Compiled once and rebound for each row. Binding overwrites the previous
                    // values, so nothing needs clearing between rows.
                    SQLiteStatement stat = mDb.compileStatement("INSERT INTO playlist" +
                            "(fileId,type,date) " +
                            "VALUES(?,?,?)");
                    // If any step throws, setTransactionSuccessful is never reached, and
                    // endTransaction in finally rolls back every insert of this batch.
                    mDb.beginTransaction();
                    LibraryFileItem item;
                    for (int i = 0; i < items.size(); i++) {
                        item = items.get(i);
                        // Checked on the file system, not in the database, so a library row whose
                        // file has gone from disk is left off the playlist.
                        if (!FileUtils.exists(item.getFileAbsolutePath()))
                            continue;
                        // This lookup runs inside the open transaction and sees rows inserted
                        // earlier in the loop, so duplicates in items collapse. For fileIds [5, 8,
                        // 5], only two rows are inserted.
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
                    // endTransaction commits only if setTransactionSuccessful ran. The
                    // inTransaction check avoids ending a transaction that never began because
                    // compileStatement threw.
                    if (mDb != null && mDb.inTransaction()) {
                        mDb.endTransaction();
                    }
                    L.e("插入歌单", "耗时" + (System.currentTimeMillis() - start) + "毫秒");
                    // Re-read with an empty filter, so the listener gets every music playlist row
                    // ordered by date, not just the rows added now.
                    List<PlaylistItem> playlistItems = getAllPlaylist2(DataBaseManager.PLAY_LIST_TYPE_MUSIC, "");
                    if (listener != null)
                        listener.onPlayAll(playlistItems);
                }
            }
        });
    }

    /**
     * Same flow as playAllLibraryMusic for a mixed list from a remark view. Only RemarkItem
     * entries count, they are queued by their fileId, and no file-existence check is made.
     */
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
                        // Mixed lists can hold other BaseMultiEntity kinds; those are skipped
                        // here.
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

    /**
     * Queues search results that may not be in the library yet. The first pass inserts a library
     * row (medialocation 4, state 1) for each result whose fileId is not positive and writes the
     * new row id back into the result. The second pass queues every result by that fileId. Both
     * passes share one transaction, and onPlayAll gets the re-read music playlist afterwards.
     */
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
                        // Only null entries fail this test, because the list is typed as
                        // SearchResultEntity.
                        if (!(items.get(i) instanceof SearchResultEntity))
                            continue;
                        item = (SearchResultEntity) items.get(i);
                        //插入网络歌单到me file
                        if (item.getFileId()>0)
                            continue;//已添加过歌单
                        // Column mapping: showname comes from the title, mediaSource from the
                        // result URL and coverUrl from the thumbnail; sourceUrl, videoUrl,
                        // relativepath and remoteMusicId stay empty. bindString throws on null, so
                        // a result with a null title, URL, thumbnail or duration aborts and rolls
                        // back the whole batch.
                        insertLibrary.bindString(1, item.getTitle());
                        insertLibrary.bindString(2, "");
                        insertLibrary.bindLong(3, MEDIA_LOCATION_PLAYLIST);
                        insertLibrary.bindLong(4, FILE_SATE_NORMAL);
                        // Both dates use the pattern yyyy.MM.dd HH:mm, the same pattern the other
                        // insert paths here use for createDate.
                        insertLibrary.bindString(5, StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));
                        insertLibrary.bindString(6, StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));
                        insertLibrary.bindString(7, item.getUrl());
                        insertLibrary.bindString(8, item.getThumbnail());
                        insertLibrary.bindString(9, "");
                        insertLibrary.bindString(10, item.getDuration());
                        insertLibrary.bindString(11, "");
                        insertLibrary.bindString(12, "");
                        // The id is written back before the transaction commits, and the second
                        // pass below needs it to queue the new row.
                        item.setFileId((int) insertLibrary.executeInsert());
                    }
                    // Second pass: results that already had a positive fileId and results inserted
                    // above are treated alike, each queued only if it is not on the playlist yet.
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

    /**
     * Synchronous find-or-create like addToPlaylist, but it reports through onNextPlaylistItem on
     * the given listener. The file is also added to play history, with notification.
     */
    public void addToNextPlay(int libraryFileId, int fileType, PlaylistListener listener) {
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
        // Inserts a history row only when the file has none, so repeated plays neither duplicate
        // the row nor move it. With ifNotify set, the new row is read back through
        // getRecentMusic(0, -1), a full scan with no limit, and each matching item goes to the
        // history listeners. A file with no library or location row is inserted but never
        // announced.
        long playHistoryId=getPlayHistoryIdByFileId(libraryFileId);
        if (playHistoryId<0){
            ContentValues cv=new ContentValues();
            cv.put("fileId",libraryFileId);
            mDb.insert("play_history",null,cv);
            if (ifNotify)
                for (RemarkItem item : getRecentMusic(0, -1))
                    if (item.getFileId() == libraryFileId) newPlayHistory(item);
        }
    }

    /**
     * Creates an empty remark (count 0, no tag) and announces it through onNewRemark with the row
     * read back by getRemark. Returns the new id; if the insert fails, that id is -1 and the
     * listeners receive null.
     */
    public int addToRemark(String title, String coverUrl, String userId, int type) {
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("title", title);
        cv.put("coverUrl", coverUrl);
        cv.put("count", 0);
        cv.put("userId", userId);
        long id = mDb.insert("remark", null, cv);
        remarkUpdateNotify(getRemark((int) id));
        return (int) id;
    }

    /**
     * Like addToRemark, but it also stores a tag and sends no notification. Returns the read-back
     * Remark, or null if the insert failed.
     */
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

    /**
     * Creates the shared favourites list only when getDefalutFavorate finds none. It returns null,
     * not the existing list, when one is already there. The userId is stored as an empty string,
     * which the second query in getDefalutFavorate matches.
     */
    public Remark addDefaultFavorate() {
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

    /**
     * Background sync of remote playlist headers. Each list element is cast to PlayListBean. A
     * remark with the same remote id is updated in place (title, user, tag); otherwise a new
     * remark row is inserted. All rows share one transaction, so a failing element, including a
     * ClassCastException, rolls back the whole batch.
     */
    public void multiAddToRemark(final List list, final String userId){
        if (list==null){
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
               long a= System.currentTimeMillis();
                try{
                    // Bind order: 1 title, 2 remoteRemarkId, 3 tag, 4 count, 5 type, 6 coverUrl, 7
                    // userId.
                    SQLiteStatement insertStmt=mDb.compileStatement("INSERT INTO remark(title,remoteRemarkId,tag,count,type,coverUrl,userId) VALUES(?,?,?,?,?,?,?)");
                    mDb.beginTransaction();
                    for (int i=0;i<list.size();i++){
                        PlayListBean bean= (PlayListBean) list.get(i);
                        // getRemarkByRemoteId returns -1 when no local remark has this remote id,
                        // and that decides between insert and update below.
                        int id=getRemarkByRemoteId(bean.getGuId());
                        getRemarkByTitle(bean.isMyFavorate()?"My Favorites":bean.getPlaylistName(),id,userId);
                        if (id==-1){
                            insertStmt.bindString(2,bean.getGuId());
                            // The remote favourites list is stored with the fixed title and tag My
                            // Favorites, which is what getMyFavorateRemark and the favourite
                            // queries select on.
                            if (bean.isMyFavorate()){
                                insertStmt.bindString(1,"My Favorites");
                                insertStmt.bindString(3,"My Favorites");
                            }else {
                                insertStmt.bindString(1,bean.getPlaylistName());
                                insertStmt.bindString(3,"");
                            }
                            insertStmt.bindLong(4,0);
                            // type is bound as an empty string here, unlike the integer that
                            // addToRemark stores.
                            insertStmt.bindString(5,"");
                            // TextUtils.isEmpty turns a null thumbnail into an empty string,
                            // because bindString rejects null.
                            insertStmt.bindString(6,TextUtils.isEmpty(bean.getThumb())?
                                    "":bean.getThumb());
                            insertStmt.bindString(7,userId);
                            insertStmt.executeInsert();
                        }else {
                            // The tag is rewritten too, to My Favorites or to empty, so an
                            // existing remark's tag follows the remote flag.
                            updateRemarkByRemoteId(id,bean.getGuId(),bean.isMyFavorate()?"My Favorites":bean.getPlaylistName(),userId,bean.isMyFavorate()?"My Favorites":"");
                        }
                    }
                    mDb.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(mDb!=null&&mDb.inTransaction()){
                        mDb.endTransaction();
                    }
                    L.e("同步歌单耗时","耗时"+(System.currentTimeMillis()-a)+"毫秒");
                }
            }
        });
    }


    /**
     * Merges old remarks into remark id. For each remark owned by userId, or owned by nobody
     * (empty or null userId), its entries are moved to id and the old remark row is deleted
     * without notification. Remarks of other users are left alone. Entries are moved before the
     * delete so that none are left pointing at a removed remark.
     */
    public void updateOldRemarkAndRemove(int id,List<Remark> remarks,String userId){
                for (Remark remark:remarks){
                    if(!TextUtils.isEmpty(remark.getUserId())){
                    if (remark.getUserId().equals(userId)){
                        updateRemarkItem(remark.getRemarkId(),id);
                        removeFromRemark(remark.getRemarkId(),false);
                    }
                    }else {
                        updateRemarkItem(remark.getRemarkId(),id);
                        removeFromRemark(remark.getRemarkId(),false);
                    }
                }
    }

    /**
     * Adds fileId to remark remarkId unless an entry for that pair already exists; in that case
     * the existing entry id is returned and nothing else happens. On a fresh insert, the given
     * remarkItem is filled in (id, remark, file, escaped show name, state 1) and announced to
     * entry listeners. Returns -1 if the insert fails or an exception is caught.
     */
    public long addToRemarkListItem(int fileId, int remarkId, RemarkItem remarkItem) {
        long result = -1;
        try {
            // getRemarkItemByFileId matches the exact (fileId, remarkId) pair, so a file can be in
            // several remarks but only once in each.
            result = getRemarkItemByFileId(fileId, remarkId);
            if (result == -1) {
                ContentValues values = new ContentValues();
                values.put("fileId", fileId);
                values.put("remarkId", remarkId);
                result = mDb.insert("remark_playlist", null, values);
                if (remarkItem != null) {
                    remarkItem.setId((int) result);
                    remarkItem.setRemarkId(remarkId);
                    remarkItem.setFileId(fileId);
                    // The show name goes through StringUtil.sqliteEscape before listeners see it,
                    // the same way getAllRemarkItems and getRemarkItem present names.
                    remarkItem.setShowname(StringUtil.sqliteEscape(remarkItem.getShowname()));
                    remarkItem.setState(1);
                    newRemarkListItem(remarkItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Background sync of remote playlist songs. For each MusicBean, it finds or creates the
     * library row for the song and updates its remote music id. It then clears old entries for the
     * same URL in the target remark, and inserts or updates the remark_playlist entry. Everything
     * runs in one transaction, and onRemarkInit is sent from the worker thread when done, even
     * after a rollback.
     */
    public void multiAddToRemarkListItem(final List list){
        if (list==null){
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
               long a=System.currentTimeMillis();
                try{
                    SQLiteStatement insertStmt=mDb.compileStatement("INSERT INTO library(showname,sourceUrl,medialocation,state,createDate,modifyDate,mediaSource,coverUrl,videoUrl,duration,relativepath,remoteMusicId) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
                    SQLiteStatement stmt=mDb.compileStatement("INSERT INTO remark_playlist(fileId,remoteId,remarkId) VALUES(?,?,?)");
                    mDb.beginTransaction();
                    for (int i=0;i<list.size();i++){
                        MusicBean bean= (MusicBean) list.get(i);
                        String fileName= bean.getMusicSourceUrl().substring(bean.getMusicSourceUrl().lastIndexOf("/"),bean.getMusicSourceUrl().length());
                        // Three lookups in order of preference, all matching mediaSource by
                        // suffix: first a kept local file (state 1, medialocation 1) with the same
                        // remote id, then any kept local file, then any library row at all.
                        int historyFileId=getNormalFileIdBySourceUrl(fileName,bean.getMusicId()+"",true);
                        if (historyFileId==-1){
                            historyFileId=getNormalFileIdBySourceUrl(fileName,bean.getMusicId()+"",false);
                        }
                        if (historyFileId==-1){
                            historyFileId=getFileIdBySourceUrl(fileName);
                        }
                        // No match, or a non-positive id: insert a placeholder row with
                        // medialocation 4 and state 1 that points only at the remote source.
                        if(historyFileId<=0){
                        insertStmt.bindString(1,bean.getMusicTitle());
                        insertStmt.bindString(2,"");
                        insertStmt.bindLong(3,4);
                        insertStmt.bindLong(4,1);
                        insertStmt.bindString(5, StringUtil.getFormatTime(System.currentTimeMillis(),"yyyy.MM.dd HH:mm"));
                        insertStmt.bindString(6,StringUtil.getFormatTime(System.currentTimeMillis(),"yyyy.MM.dd HH:mm"));
                        insertStmt.bindString(7,bean.getMusicSourceUrl());
                        insertStmt.bindString(8,bean.getMusicImageUrl());
                        insertStmt.bindString(9,"");
                        insertStmt.bindString(10,TextUtils.isEmpty(bean.getMusicDuration())?"":bean.getMusicDuration());
                        insertStmt.bindString(11,"");
                        // A negative remote music id is stored as an empty string.
                        insertStmt.bindString(12,bean.getMusicId()<0?"":(bean.getMusicId()+""));
                        historyFileId= (int) insertStmt.executeInsert();
                        L.e("fileId",historyFileId+"");
                        }else {
                            //有id更新
                            updateLibraryRemoteMusicId(historyFileId,bean.getMusicId()+"");
                        }
                        // Resolves the local remark from the bean's remote playlist id. When none
                        // exists this is -1, and the steps below run against remark id -1.
                        int remarkId=getRemarkByRemoteId(bean.getPlaylistId());
                        // Before the entry is looked up again, every entry in that remark whose
                        // library mediaSource contains this song's full URL is deleted, so old
                        // entries for the same song do not survive the sync.
                        removeFromRemarkListItem(bean.getMusicSourceUrl(),remarkId);
                        // Entry lookup, in order: by remote entry id together with the song's
                        // remote music id, then by remote entry id alone, then by the (fileId,
                        // remarkId) pair. An existing entry is updated in place; otherwise a new
                        // one is inserted.
                        int id=getRemarkItemByRemote(bean.getPlaylistMusicId()+"",bean.getMusicId()+"");
                        if (id==-1){
                            id=getRemarkItemByRemote(bean.getPlaylistMusicId()+"");
                        }
                        if (id==-1){
                            id=getRemarkItemId(historyFileId,remarkId);
                        }
                        if (id==-1){
                            stmt.bindLong(1,historyFileId);
                            stmt.bindString(2,bean.getPlaylistMusicId()+"");
                            stmt.bindLong(3,remarkId);
                            stmt.executeInsert();
                        }else {
                            updateRemarkItem(id,bean.getPlaylistMusicId()+"",remarkId,historyFileId);
                        }
                    }
                    mDb.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(mDb!=null&&mDb.inTransaction()){
                        mDb.endTransaction();
                    }
                    long b=System.currentTimeMillis();
                    L.e("同步歌曲数据","耗时"+(b-a)+"毫秒");
                    initRemoteItemIdNotify();
                }
            }
        });
    }

    /**
     * Faster sync path: it resolves every bean's fileId and remarkId first, then inserts one
     * remark_playlist row per bean in a single transaction. Unlike multiAddToRemarkListItem, it
     * does not look for existing entries, so running it twice on the same data inserts the entries
     * twice. userId selects the remarks whose remote ids are matched against the beans' playlist
     * ids.
     */
    public void multiAddToRemarkListItem2(final List<MusicBean> list, final String userId){
        if (list==null){
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                long a=System.currentTimeMillis();
                try{
                    SQLiteStatement stmt=mDb.compileStatement("INSERT INTO remark_playlist(fileId,remoteId,remarkId) VALUES(?,?,?)");
                    // setMusicBeanFileId opens and commits its own transaction before the one
                    // below starts, so its library writes stay even if the entry inserts later
                    // roll back.
                    setMusicBeanFileId(list);
                    setMusicRemarkId(list,userId);
                    mDb.beginTransaction();
                    for (int i=0;i<list.size();i++){
                        MusicBean bean= list.get(i);
                        stmt.bindLong(1,bean.getFileId());
                        stmt.bindString(2,bean.getPlaylistMusicId()+"");
                        stmt.bindLong(3,bean.getRemarkId());
                        stmt.executeInsert();
                    }
                    mDb.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(mDb!=null&&mDb.inTransaction()){
                        mDb.endTransaction();
                    }
                    long b=System.currentTimeMillis();
                    L.e("同步歌曲数据","耗时"+(b-a)+"毫秒");
                    initRemoteItemIdNotify();
                }
            }
        });
    }

    /**
     * Reads the current track, saved as JSON under CURRENT_PLAY. Returns null when nothing is
     * stored, when parsing throws, or when the parsed object is not a MusicItem.
     */
    private MusicContent.MusicItem getCacheMusic(Context context){
        MusicContent.MusicItem musicItem=null;
        if(!TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"CURRENT_PLAY"))){
           try{
            Object obj=GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(context,"CURRENT_PLAY"),
                    MusicContent.MusicItem.class);
            if(obj instanceof  MusicContent.MusicItem){
                 musicItem= (MusicContent.MusicItem) obj;
            }
           }catch (Exception e){
               e.printStackTrace();
           }
        }
        return musicItem;
    }

    /**
     * Overwrites CURRENT_PLAY with the item serialised by GsonUtils; getCacheMusic reads it back.
     */
    public  void setCacheMusic(Context context,MusicContent.MusicItem item){
        SharedPreferencesUtils.setKey(context,"CURRENT_PLAY",GsonUtils.jsonToString(item));
    }

    /**
     * In-memory view of one library row. Callers above read fileId, source, remote id, location,
     * state and relative path from it.
     * One library row joined with its location. Each query fills only the fields it selects, and
     * the rest keep their Java defaults (0 or null).
     * This is a non-static inner class, so each instance is tied to a DataBaseManager. It is a
     * mutable holder with one field per library column read by the queries below.
     */
    public class LibraryItem {
        /**
         * The fileId column of library. Playlist, play_history and remark_playlist rows refer to
         * library rows by this value.
         */
        public int mFileId;

        /**
         * The mediaSource column. Most lookups here match it with a LIKE substring or suffix
         * rather than with equality.
         */
        public String mMediaSourceUrl;

        /**
         * Usually location.path || library.relativepath. getMusicAndPlaylistBySourceUrl,
         * getMusicBySourceUrl, getAllParametersLibraryItem and getPrivateFilesLibraryItem store
         * the bare relativepath here instead.
         */
        public String mRelativePath;

        public String mRemoteMusicId;
        /**
         * getAllLibraryItems and getAllPrivateFilesLibraryItems fill this from their argument
         * rather than the column when they filter by equality.
         */
        public int  mLocation; // medialocation
        public int  mBit;
        public long  mTimeStamp;// 时间截
        public String  mShowname;
        public String  mPath;
        public String  mSniffDate;// 嗅探时间
        public String  mCreateDate;
        public String  mModifyDate;
        public String mQuality;
        /**
         * The bare library.relativepath, filled only by getAllLibraryItems and
         * getAllPrivateFilesLibraryItems, alongside mPath (location.path) and the joined
         * mRelativePath.
         */
        public String mRp;
        public String mVideoQuality;
        public int mLocationId;
        /**
         * location.path again, under the alias locationDir, filled by the same two readers.
         */
        public String mLocationDir;

        /**
         * Read from the column spelled fliesize in the schema.
         */
        public long mFilesize;

        /**
         * 1 for kept, 2 for removed. Readers that filter on state = 1 may still fill it.
         */
        public int mState;
        public String mCheckedType;
        public String mCheckedQuality;
        /**
         * 是否是直播文件
         */
        public int mLive;
        public String mFormat;
        public String mVideoUrl;
        public String mDuration;
        public String mCover;
        public String meta;
        public String mSourceUrl;

    }

    /**
     * Kept rows (state 1) in medialocations 0, 1 and 4, with their joined paths, newest timeStamp
     * first. Six fields are filled. setMusicBeanFileId uses this list to match remote songs by
     * media source.
     */
    public List<LibraryItem> getMusicAndPlaylist() {
        List<LibraryItem> list = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        where.append("select fileId,mediaSource,remoteMusicId,medialocation,showname, path || relativepath as relativepath from library INNER JOIN location on library.locationId = location.id where medialocation in (");
        where.append("0,1,4");
        where.append(") and state = ");
        where.append(1);
        where.append(" order by timeStamp desc");
        Cursor cursor = mDb.rawQuery(where.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                LibraryItem libraryItem = new LibraryItem();
                libraryItem.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                libraryItem.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                libraryItem.mRemoteMusicId = cursor.getString(cursor.getColumnIndex("remoteMusicId"));
                libraryItem.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                libraryItem.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                libraryItem.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));

                list.add(libraryItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Same shape as getMusicAndPlaylist, but limited to medialocations 1 and 4 and with no state
     * filter, so soft-removed rows (state 2, medialocation 4) are included.
     */
    public List<LibraryItem> getMusicAndPlaylist2() {
        List<LibraryItem> list = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        where.append("select fileId,mediaSource,remoteMusicId,medialocation,showname, path || relativepath as relativepath from library INNER JOIN location on library.locationId = location.id where medialocation in (");
        where.append("1,4");
        where.append(")");
        where.append("  order by timeStamp desc");
        Cursor cursor = mDb.rawQuery(where.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                LibraryItem libraryItem = new LibraryItem();
                libraryItem.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                libraryItem.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                libraryItem.mRemoteMusicId = cursor.getString(cursor.getColumnIndex("remoteMusicId"));
                libraryItem.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                libraryItem.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                libraryItem.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));

                list.add(libraryItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * All kept rows in medialocation 1 or 4 whose mediaSource contains sourceUrl, in table order.
     * relativepath here is the bare library column, not joined with the location path.
     */
    public List<LibraryItem> getMusicAndPlaylistBySourceUrl(String sourceUrl) {
        List<LibraryItem> list = new ArrayList<LibraryItem>();
        StringBuilder where = new StringBuilder();
        where.append("select ");
        where.append("fileId").append(" , ");
        where.append("mediaSource").append(" , ");
        where.append("remoteMusicId").append(" , ");
        where.append("medialocation").append(" , ");
        where.append("relativepath");
        where.append(" from library INNER JOIN location on library.locationId = location.id where state = ");
        where.append(1).append(" and medialocation in (");
        where.append("1,4");
        where.append(")").append(" and ");
        where.append("mediaSource").append(" like ?");
        // The value is wrapped in % on both sides, and any % or _ inside sourceUrl also acts as a
        // LIKE wildcard.
        Cursor cursor = mDb.rawQuery(where.toString(), new String[]{"%" + sourceUrl + "%"});
        if (cursor.moveToFirst()) {
            do {
                LibraryItem libraryItem = new LibraryItem();
                libraryItem.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                libraryItem.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                libraryItem.mRemoteMusicId = cursor.getString(cursor.getColumnIndex("remoteMusicId"));
                libraryItem.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                libraryItem.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
                list.add(libraryItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * The newest kept row whose mediaSource contains sourceUrl, searched in medialocation 1 when
     * isNormal is true and in 4 otherwise. Returns null if there is none. Only fileId,
     * mediaSource, medialocation, the bare relativepath and meta are filled.
     */
    public LibraryItem getMusicBySourceUrl(String sourceUrl, boolean isNormal) {
        LibraryItem libraryItem = null;
        StringBuilder where = new StringBuilder();
        where.append("select ");
        where.append("fileId").append(" , ");
        where.append("mediaSource").append(" , ");
        where.append("medialocation").append(" , ");
        where.append("relativepath").append(" , ");
        where.append("meta");
        where.append(" from library INNER JOIN location on library.locationId = location.id where state = ");
        where.append(1).append(" and medialocation = ").append(isNormal ? "1" : "4");
        where.append(" and ");
        where.append("mediaSource").append(" like ?");
        where.append(" order by ").append("timeStamp").append(" desc");
        Cursor cursor = mDb.rawQuery(where.toString(), new String[]{"%" + sourceUrl + "%"});
        if (cursor.moveToFirst()) {
            libraryItem = new LibraryItem();
            libraryItem.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
            libraryItem.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
            libraryItem.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
            libraryItem.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
            libraryItem.meta = cursor.getString(cursor.getColumnIndex("meta"));
        }
        cursor.close();
        return libraryItem;
    }

    /**
     * Gives every bean a library fileId, inside one transaction. Each bean's media source key,
     * from LibraryFileItem.getMediaSource, is compared first with the keys of music playlist rows
     * and then with those of library rows. Two keys match when either contains the other, so ab
     * matches abc in both directions but does not match ac. A bean first matched by a playlist row
     * is later moved to the matching library row. A bean that matches nothing gets a new
     * medialocation 4 library row.
     */
    private void setMusicBeanFileId(List<MusicBean> musicBeans) {
        SQLiteStatement insertLibrary = mDb.compileStatement("INSERT INTO " +
                "library(showname,sourceUrl,medialocation,state,createDate,modifyDate," +
                "mediaSource,coverUrl,videoUrl,duration,relativepath,remoteMusicId,timeStamp) VALUES" +
                "(?,?,?,?,?,?,?,?,?,?,?,?,?)");
        SQLiteStatement updateLibraryRemoteId = mDb.compileStatement("update library set " +
                "remoteMusicId = ? where fileId = ?");
        SQLiteStatement updatePlaylist = mDb.compileStatement("update playlist set fileId " +
                "= ? where fileId = ?");

        // Both lists are read before the transaction starts, so rows inserted below are never
        // matched against later beans.
        List<LibraryItem> allLibrary = getMusicAndPlaylist();
        List<PlaylistItem> allPlaylist = getAllPlaylist2(1, "");
        mDb.beginTransaction();
        // Playlist pass: the first playlist row whose key matches claims the bean, and needFill
        // records that the fileId came from the playlist, so the library pass may replace it.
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

                // If getMediaSource returns an empty key for a row, contains is true against any
                // bean key, so that row matches every bean.
                if(playlistSource.contains(newPlaylistItemSource)|| newPlaylistItemSource.contains(playlistSource)) {
                    // Only beans still at -1 are claimed, so a bean keeps the first playlist row
                    // it matched.
                    if(musicBean.getFileId() == -1) {
                        musicBean.setFileId(playlistItem.mFileId);
                        musicBean.setNeedFill(true);
                        break;
                    }
                }
            }
        }

        for(MusicBean musicBean : musicBeans) {
            String playlistSource = LibraryFileItem.getMediaSource(musicBean.getMusicSourceUrl(), false);
            if(TextUtils.isEmpty(playlistSource)) {
                continue;
            }

            // Library pass over kept rows in medialocations 0, 1 and 4, newest first.
            for(LibraryItem libraryItem : allLibrary) {
                if(TextUtils.isEmpty(libraryItem.mMediaSourceUrl)) {
                    continue;
                }
                String newLibraryItemSource = LibraryFileItem.getMediaSource(libraryItem.mMediaSourceUrl, false);

                if(playlistSource.contains(newLibraryItemSource)|| newLibraryItemSource.contains(playlistSource)) {
                    // Unclaimed bean: take this library row's id and, if the row has no remote id
                    // yet, store the bean's remote music id on it.
                    if(musicBean.getFileId() == -1){
                        musicBean.setFileId(libraryItem.mFileId);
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
                        // Bean claimed in the playlist pass: clearing needFill here means only the
                        // first matching library row is used. Beans whose fileId was set by the
                        // caller skip library rows.
                        if(musicBean.isNeedFill()) {
                            musicBean.setNeedFill(false);
                        } else {
                            continue;
                        }
                        // If the saved current track has a matching key, it is rewritten to point
                        // at this library row, and an EventBase with code 10006 is sent.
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
                        // Moves every playlist row that pointed at the playlist-derived fileId
                        // onto the library row, then gives the bean the library id.
                        updatePlaylist.bindLong(1, libraryItem.mFileId);
                        updatePlaylist.bindLong(2, musicBean.getFileId());
                        updatePlaylist.executeUpdateDelete();
                        musicBean.setFileId(libraryItem.mFileId);
                        break;
                    }
                }
            }

            if(musicBean.getFileId() == -1) {//not in playlist and library
                // Binds follow the column list: showname, an empty sourceUrl, medialocation 4,
                // state 1, two formatted dates, mediaSource, cover, an empty videoUrl, duration,
                // an empty relativepath, the remote id, and a timeStamp of now.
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
                insertLibrary.bindString(12, musicBean.getMusicId() < 0 ?
                        "" : (musicBean.getMusicId()+ ""));
                insertLibrary.bindLong(13, System.currentTimeMillis());

                int fileId = (int)insertLibrary.executeInsert();
                musicBean.setFileId(fileId);
                L.e("fileId", ""+fileId);

            }
        }
        mDb.setTransactionSuccessful();
        if(mDb != null && mDb.inTransaction()) {
            mDb.endTransaction();
        }
    }

    /**
     * Assigns remark ids. The parameter is passed to getAllRemarks4User as a user id. For each
     * remark that user owns, every bean whose playlist id equals the remark's remote id gets that
     * remark's local id. Beans with no matching remark keep whatever remark id they had.
     */
    private void setMusicRemarkId(List<MusicBean> musicBeanList, String remarkName) {
        List<Remark> remarks = getAllRemarks4User(remarkName);
        for(Remark remark : remarks) {
            for(MusicBean musicBean: musicBeanList) {
                if(remark.getRemoteId() != null && remark.getRemoteId().equals(musicBean.getPlaylistId())) {
                    musicBean.setRemarkId(remark.getRemarkId());
                }
            }
        }
    }

    /**
     * Single insert, outside any transaction, of a placeholder library row for a remote song
     * (medialocation 4, state 1, empty local paths). The new id, or -1 on failure, is written into
     * the bean and returned. Unlike setMusicBeanFileId, this stores no timeStamp.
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

    /**
     * Announces a newly inserted entry; only addToRemarkListItem calls it.
     */
    private void newRemarkListItem(RemarkItem remarkItem) {
        for(RemarkListItemListener listener : mRemarkListItemListeners) {
            listener.onNewRemarkListItem(remarkItem);
        }
    }

    /**
     * Index loop over the history listeners; the calls run on the thread that changed the history.
     */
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
     * Queues a file given by its full path. The last directory and the file name are rebuilt and
     * looked up by exact library.relativepath. For /a/b/c/song.mp3: pos is 6, temp is /a/b/, the
     * next slash is at 4, and relativePath becomes c/song.mp3. A path whose only slash is at index
     * 0 makes substring(0, -1) throw.
     */
    public void addToMusicPlaylist(String arg) {
        int pos = arg.lastIndexOf('/');
        if(pos == -1) return;
        String temp = arg.substring(0, pos-1);
        pos = temp.lastIndexOf('/');
        if(pos == -1) return;
        String relativePath = arg.substring(pos+1);
        String sql = "select fileId from library where relativepath = ?";
        Cursor cursor = mDb.rawQuery(sql, new String[]{relativePath});
        // Only the first matching row is used. A path found nowhere leaves fileId at -1, and
        // nothing is queued.
        int fileId = -1;
        if(cursor.moveToFirst()) {
            fileId = cursor.getInt(cursor.getColumnIndex("fileId"));
        }
        cursor.close();
        if(fileId >= 0) {
            // Queued as type 1 and announced to mPlayListener with play set to true.
            addToPlaylist(fileId, 1, true);
        }
    }

    /**
     * Same path handling as the overload above, but it queues through the listener-taking
     * addToPlaylist, which also records play history.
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

    private void newPlaylistItemNotify(PlaylistItem playlistItem, boolean played) {
        for(int i = 0; i < mPlaylistListeners.size(); i++) {
            PlaylistListener listener = mPlaylistListeners.get(i);
            if(!played && AppCompatActivity.class.isInstance(listener)) {
                continue;
            }
            listener.onNewPlaylistItem(playlistItem, false);
        }
    }

    /**
     * Forwards to the single mPlayListener, if one is set.
     */
    private void addPlaylist(PlaylistItem playlistItem, boolean play) {
        if(mPlayListener!=null) {
            mPlayListener.onNewPlaylistItem(playlistItem, play);
        }
    }

    /**
     * Deletes every playlist row for the file, without notifying anyone.
     */
    public void removeFromPlaylist(int fileId) {
        String sql = "delete from playlist where fileId = " + String.valueOf(fileId);
        mDb.execSQL(sql);
    }

    /**
     * Hard-deletes the library row. Playlist, history and remark entries that point at it are not
     * touched; they drop out of the joined readers.
     */
    public void removeFromLibrarylist(int fileId) {
        mDb.execSQL("DELETE FROM library WHERE fileId = ?"
                , new Object[]{fileId});
    }

    /**
     * Empties the playlist for every type, without notification.
     */
    public void clearPlaylist() {
        mDb.execSQL("delete from playlist");
    }

    /**
     * Deletes all browser rows of one type, then tells the browser listeners.
     */
    public void clearBrowser(int type) {
        String sql = "delete from browser where type = " + type;
        mDb.execSQL(sql);
        removeAllBrowserItemNotify(type);
    }

    /**
     * Deletes on a pool thread, then posts the listener call through postHandler. If execSQL
     * throws, the runnable ends before posting and the listener is never called.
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
     * Synchronous delete. The given listener is called only when notify is true.
     */
    public void removeFromPlaylistByFileId(int fileId, boolean notify, PlaylistListener listener) {
        String sql = "delete from playlist where fileId = " + String.valueOf(fileId);
        mDb.execSQL(sql);
        if(notify && listener!=null) {
            listener.onRemovePlaylistItem(fileId, true);
        }
    }

    /**
     * Deletes the file's history row and, with removeUI set, tells the history listeners. Any
     * exception, including an SQL error, is caught and only printed.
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
     * Synchronous delete that announces the removal to every registered playlist listener, not to
     * mPlayListener.
     */
    public void removeFromPlaylistByFileId(int fileId) {
        String sql = "delete from playlist where fileId = " + String.valueOf(fileId);
        mDb.execSQL(sql);
        L.e("removeFromPlaylistByFileId", sql);
        removePlaylistItemNotify(fileId, true);
    }

    /**
     * Same as the async removeFromPlaylist above, with the SQL also logged.
     */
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
     * Deletes the playlist rows of every item, by LibraryFileItem.getId, in one transaction.
     * onMultiPlaylist(list, -1) is then posted through postHandler from finally, so the callback
     * comes even after a rollback.
     */
    public void removeFromPlaylistMulti(final List<LibraryFileItem> list, final PlaylistListener listener) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                SQLiteStatement statement = null;
                try {
                    statement = mDb.compileStatement("delete from playlist where fileId = ?");
                    mDb.beginTransaction();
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
     * Like removeFromPlaylistMulti, but for a mixed list: only LibraryFileItem entries are
     * deleted, and onPlaylistMultiRemove receives the whole original list.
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
     * Removes selected library items, by getDbId, in one transaction. Rows in medialocation 2 are
     * deleted outright; rows in medialocation 0 and 1 are soft-removed to state 2, medialocation
     * 4; other codes are left unchanged. onRemoveMultiItems then runs on the worker thread, even
     * after a rollback.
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
                    removeMultiItems(list);
                }

            }
        });

    }

    /**
     * The first argument is matched against remark_playlist.id, the entry's own id. With notify
     * set, entry listeners get the three values in the order given here.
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
     * Deletes the entries of one remark whose library row's mediaSource contains url. No listener
     * is told, and errors are caught and printed.
     */
    public void removeFromRemarkListItem(String url, int remarkId) {
        try {
            String sql = "delete from remark_playlist where " +
                    "remark_playlist.remarkId = " + remarkId +
                    " and remark_playlist.fileId in (select library.fileId from library " +
                    "where library.mediaSource like ?)";

            mDb.execSQL(sql, new Object[]{"%" + url + "%"});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tells every registered playlist listener, by index, that the file has left the playlist.
     */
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
     * Updates the name, modify date and relative path, then reads the row back so that listeners
     * get the joined path: the location path plus the new relative path. The listener's third
     * argument is the modify date and its fifth is model.
     */
    public void renameLibraryItem(int fileId, String showname, String modifyDate,String relativePath,boolean model){
        try {
            ContentValues cv=new ContentValues();
            cv.put("showname", showname);
            cv.put("modifyDate",modifyDate);
            cv.put("relativepath",relativePath);
            String where="fileId = "+fileId;
            mDb.update("library", cv, where, null);
            LibraryItem libraryItem = getLibraryItem(fileId);
            renameLibraryItemNotify(fileId, showname,modifyDate,libraryItem.mRelativePath,model);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    /**
     * The stored title goes through StringUtil.sqliteEscape, while remark listeners receive the
     * title as passed in.
     */
    public void renameRemarkItem(int id,String title){
        try {
            ContentValues cv=new ContentValues();
            cv.put("title", StringUtil.sqliteEscape(title));
            String where="id = "+id;
            mDb.update("remark", cv, where, null);
            renameRemarkItemNotify(id,title);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    /**
     * Writes the count held by the Remark, then sends the Remark to onUpdateRemark. The caller
     * computes the count.
     */
    public void updateRemarkItemsCount(Remark remark){
        try {
            ContentValues cv=new ContentValues();
            cv.put("count", remark.getCount());

            String where="id = "+remark.getRemarkId();
            mDb.update("remark", cv, where, null);
            updateRemarkNotify(remark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Same write, without notification.
     */
    public void updateRemarkItemsCount(int remarkId,int count){
        try {
            ContentValues cv=new ContentValues();
            cv.put("count", count);
            String where="id = "+remarkId;
            mDb.update("remark", cv, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Updates the cover without notification. updateRemarkCoverUrl does the same with a bound id
     * and returns the row count.
     */
    public void updateRemarkCover(int id,String cover){
        try {
            ContentValues cv=new ContentValues();
            cv.put("coverUrl", cover);
            String where="id = "+id;
            mDb.update("remark", cv, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlinks every remark from remote playlists and users at once; no listener is told.
     */
    public void clearAllRemarkRemoteId(){
        try {

            ContentValues values = new ContentValues();
            values.put("remoteRemarkId","");
            values.put("userId","");
            mDb.update("remark", values, null, null);
            L.e("clearAllRemarkRemoteId","clearAllRemarkRemoteId");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Blanks the remote id of every entry, without notification. Empty strings are written, not
     * NULL, which matters to allRemarkItemsHasUpload and removeRemarkAndItems.
     */
    public void clearAllRemarkItemRemoteId(){
        try {

            ContentValues values = new ContentValues();
            values.put("remoteId","");
            mDb.update("remark_playlist", values, null, null);
            L.e("clearAllRemarkItemRemoteId","clearAllRemarkItemRemoteId");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Deletes remarks with an empty remote id, except those tagged My Favorites or Recently
     * Played, then deletes entries with an empty remote id. Rows whose remote id is NULL do not
     * match = '' and stay. Remark listeners then get onRemarkInit.
     */
    public void removeNullIdRemarkAndItems(){
        try {
            mDb.execSQL("delete from remark where remoteRemarkId = '' and tag not in('My Favorites','Recently Played')");
            mDb.execSQL("delete from remark_playlist where remoteId = ''");
            initRemoteItemIdNotify();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes the entries of every remark owned by userId, then the remarks themselves. The remark
     * list is read first, so the entries are deleted while their remark ids are still known. No
     * notification is sent.
     */
    public void removeUserRemarkAndItems(String userId){
        try {
            List<Remark> remarks = getAllRemarks4User(userId);
            for(Remark remark : remarks){
                String sql = "delete from remark_playlist where remarkId = "+remark.getRemarkId();
                mDb.execSQL(sql);
            }
            String sql1 = "delete from remark where userId = ?";
            mDb.execSQL(sql1, new Object[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Remark listeners get onRemarkInit after both deletes.
     */
    public void removeAllRemarkAndItems( ){
        try {
            // Only the two built-in lists, matched by title, are kept; all entries are then
            // deleted regardless of playlist.
            mDb.execSQL("delete from remark where title not in ('My Favorites','Recently Played')");
            L.e("removeAllRemarkAndItems","delete from remark where title not in ('My Favorites','Recently Played')");
            mDb.execSQL("delete from remark_playlist");
            L.e("removeAllRemarkAndItems","delete from remark_playlist");
            initRemoteItemIdNotify();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Deletes the remark and those of its entries that have a remote id, empty strings included.
     * Entries whose remoteId is NULL are kept.
     */
    public void removeRemarkAndItems(int remarkId){
        try {
            String sql0 = "delete from remark_playlist where remoteId is not null and remarkId=" + remarkId;
            mDb.execSQL(sql0);
            String sql = "delete from remark where id=" + remarkId;
            mDb.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same entry delete, without removing the remark.
     */
    public void removeRemarkItems(int remarkId){
        try {
            String sql0 = "delete from remark_playlist where remoteId is not null and remarkId=" + remarkId;
            mDb.execSQL(sql0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Targets the favourites list with no user (empty userId). If there is none, the null
     * dereference is caught by the generic handler and nothing is deleted.
     */
    public void removePavorateItems(){
        try {
            String sql0 = "delete from remark_playlist where remoteId is not null and remarkId="+getMyFavorateRemark("").getRemarkId();
            mDb.execSQL(sql0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * True when no entry of the remark has a NULL remoteId. An empty string counts as present, and
     * an empty remark also gives true.
     */
    public boolean allRemarkItemsHasUpload(int remarkId){
        String rawSql = "select id from remark_playlist where remoteId is null and remarkId = "+remarkId;
        Cursor cursor = mDb.rawQuery(rawSql, null);
        int id = -1;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        return id == -1;
    }
    /**
     * Rewrites one local remark, selected by id, with the remote playlist's data; the title is
     * escaped before storing. The number of rows changed is only logged.
     */
    public void updateRemarkByRemoteId(int id,String remoteId,String name,String userId,String tag){
        try {
            ContentValues values = new ContentValues();
            values.put("title", StringUtil.sqliteEscape(name));
            values.put("remoteRemarkId",remoteId);
            values.put("userId",userId);
            values.put("tag",tag);
            String whereClause = " id = "+String.valueOf(id);
            int update = mDb.update("remark", values, whereClause, null);
            L.e("updateRemarkByRemoteId",""+update);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Re-targets one entry, selected by its id, to a new remote id, remark and file.
     */
    public void updateRemarkItem(int id,String remoteId,int remarkId,int fileId){
        try {
            ContentValues values = new ContentValues();
            values.put("remoteId",remoteId);
            values.put("remarkId",remarkId);
            values.put("fileId",fileId);
            String whereClause = "id = "+id;
            mDb.update("remark_playlist", values, whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves every entry of oldRemarkId into newRemarkId. Duplicates of the same file in the target
     * are not merged.
     */
    public void updateRemarkItem(int oldRemarkId,int newRemarkId){
        try {
            ContentValues values = new ContentValues();

            values.put("remarkId",newRemarkId);
            String whereClause = "remarkId = "+oldRemarkId;
            int update = mDb.update("remark_playlist", values, whereClause, null);
            L.e("updateRemarkItem",""+update);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Applies to every remark tagged My Favorites, whatever its user.
     */
    public void updateFavoriteRemarkRemoteId(String remoteId,String userId){
        try {
            ContentValues values = new ContentValues();

            values.put("remoteRemarkId",remoteId);
            values.put("userId",userId);
            mDb.update("remark", values, "tag = 'My Favorites'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Links the user's favourites list to a remote id and refreshes its stored count from
     * countRemarkItems2, storing negatives as 0. If the user has no favourites list, the null
     * dereference is caught and nothing changes.
     */
    public void updateFavorateRemark(String remoteId,String userId){
        try {
            Remark remark = getMyFavorateRemark(userId);
            int count = countRemarkItems2(remark.getRemarkId());
            if(count <= 0){
                count = 0;
            }
            ContentValues values = new ContentValues();
            values.put("remoteRemarkId",remoteId);
            values.put("userId",userId);
            values.put("count", count);
            String whereClause = "id = "+remark.getRemarkId();
            mDb.update("remark", values, whereClause, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * True when the file is in any favourites list of any user, checked by joining the entry with
     * the remark tagged My Favorites.
     */
    public boolean isFavorateMusic(int fileId) {

        long itemId = -1;
        try {
            String rawSql2 = String.format("select rpl.id as id from remark_playlist rpl inner join remark rk on rk.id = rpl.remarkId" +
                    " where rk.tag = 'My Favorites' and rpl.fileId = %d", fileId);

            Cursor cursor2 = mDb.rawQuery(rawSql2, null);
            if (cursor2.moveToFirst()) {
                itemId = cursor2.getInt(cursor2.getColumnIndex("id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemId != -1 ? true : false;
    }

    /**
     * True when any library row whose mediaSource contains url is in userId's favourites list. An
     * empty userId matches favourites lists whose userId is empty or NULL. Otherwise userId is
     * compared with LIKE, where % and _ act as wildcards.
     */
    public boolean isFavorateMusic(String url,String userId){
        long itemId = -1;
        try {
            List<DataBaseManager.LibraryItem> data = getAllFileIdBySourceUrl(url);
            Cursor cursor = null;
            for (DataBaseManager.LibraryItem li : data) {
                String rawSql = TextUtils.isEmpty(userId)?
                        String.format("select rpl.id as id from remark_playlist rpl inner join remark rk on rk.id = rpl.remarkId where rk.tag = 'My Favorites' and (rk.userId like '' or rk.userId ISNULL) and rpl.fileId = %d", li.mFileId)
                        : String.format("select rpl.id as id from remark_playlist rpl inner join remark rk on rk.id = rpl.remarkId where rk.tag = 'My Favorites' and rk.userId like ? and rpl.fileId = %d", li.mFileId);
                String[] args = TextUtils.isEmpty(userId) ? null : new String[]{userId};
                cursor = mDb.rawQuery(rawSql, args);
                if (cursor.moveToFirst()) {
                    itemId = cursor.getInt(cursor.getColumnIndex("id"));
                }
            }
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemId != -1 ? true : false;
    }
    /**
     * Removes every entry of the user's favourites list whose library mediaSource equals
     * mediaSource exactly. For each one, it builds the RemarkItem to return, deletes the entry,
     * stores the new count (notifying onUpdateRemark) and tells entry listeners. The user must
     * have a favourites list: otherwise getMyFavorateRemark returns null and building the query
     * throws.
     */
    public List<RemarkItem> removeFromFavorate(String mediaSource,String userId){
        List<RemarkItem> remarkItems = new ArrayList<>();
        Remark favorateRemark = getMyFavorateRemark(userId);

        String rawSql = "select rpl.id,rpl.remoteId,rpl.fileId from remark_playlist rpl inner join library lib on lib.fileId = rpl.fileId where rpl.remarkId = "+favorateRemark.getRemarkId()+" and lib.mediaSource = ?";
        L.e("removeFromFavorate",rawSql);
        Cursor cursor = mDb.rawQuery(rawSql, new String[]{String.valueOf(mediaSource)});
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String remoteId = cursor.getString(cursor.getColumnIndex("remoteId"));
                int fileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                LibraryItem libraryItem = getLibraryItem(fileId);
                // Built before the delete, so the returned item still describes the removed entry.
                RemarkItem remarkItem = RemarkItem.LibraryItem2RemarkItem(remoteId,favorateRemark.getRemarkId(),favorateRemark.getRemoteId(),libraryItem);
                remarkItem.setRemoteId(remoteId);
                remarkItem.setId(id);
                String sql0 = "delete from remark_playlist where id = "+String.valueOf(id);
                mDb.execSQL(sql0);
                L.e("removeFromFavorate",sql0);

                // Recounted after each delete, so the stored count stays right when several
                // entries match.
                int count = countRemarkItems2(favorateRemark.getRemarkId());
                if(count != -1){
                    favorateRemark.setCount(count);
                    updateRemarkItemsCount(favorateRemark);
                }
                if(favorateRemark != null){
                    // Passes the entry id, the remark id and the fileId, in that order, as the
                    // listener's three ints.
                    removeRemarkListItemNotify(id,favorateRemark.getRemarkId(),fileId);
                }
                remarkItems.add(remarkItem);
            } while (cursor.moveToNext());
        }
        return remarkItems;

    }
    /**
     * Read-only counterpart of removeFromFavorate: it returns the same RemarkItems without
     * deleting. Any exception, including a missing favourites list, returns what was collected so
     * far.
     */
    public List<RemarkItem> getFromFavorate(String mediaSource,String userId){
        List<RemarkItem> remarkItems = new ArrayList<>();
        try {
            Remark favorateRemark = getMyFavorateRemark(userId);

            String rawSql = "select rpl.id,rpl.remoteId,rpl.fileId,lib.mediaSource from remark_playlist rpl inner join library lib on lib.fileId = rpl.fileId where rpl.remarkId = "+favorateRemark.getRemarkId()+" and lib.mediaSource = ?";
            L.e("getFromFavorate",rawSql);
            Cursor cursor = mDb.rawQuery(rawSql, new String[]{String.valueOf(mediaSource)});
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String remoteId = cursor.getString(cursor.getColumnIndex("remoteId"));
                    int fileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                    LibraryItem libraryItem = getLibraryItem(fileId);
                    RemarkItem remarkItem = RemarkItem.LibraryItem2RemarkItem(remoteId,favorateRemark.getRemarkId(),favorateRemark.getRemoteId(),libraryItem);
                    remarkItem.setRemoteId(remoteId);
                    remarkItem.setId(id);
                    remarkItems.add(remarkItem);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return remarkItems;

    }

    /**
     * Adds a file to the user's favourites list and refreshes the stored count. The returned item
     * is built from the library row; on a fresh insert, addToRemarkListItem also fills its id and
     * announces it. If the file is already a favourite, nothing is inserted but the item is still
     * returned. Returns null when the user has no favourites list.
     */
    public RemarkItem add2Favorate(int fileId,String userId){
        RemarkItem item = null;
        try {
            Remark favorateRemark = getMyFavorateRemark(userId);
            LibraryItem libraryItem = getLibraryItem(fileId);
            if(favorateRemark != null){
                item = RemarkItem.LibraryItem2RemarkItem("",
                        favorateRemark.getRemarkId(),
                        favorateRemark.getRemoteId(),
                        libraryItem);
                addToRemarkListItem(fileId,favorateRemark.getRemarkId(),item);

                int count = countRemarkItems2(favorateRemark.getRemarkId());
                if(count != -1){
                    favorateRemark.setCount(count);
                    updateRemarkItemsCount(favorateRemark);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Creates the user's favourites list if it is missing. This goes through addToRemark2, so no
     * listener is told.
     */
    public void addFavorate(String userId){
        try {
            Remark favorateRemark = getMyFavorateRemark(userId);
            if(favorateRemark == null){
                addToRemark2("My Favorites","",userId,"My Favorites",1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty userId selects the favourites list whose userId is NULL or empty; any other userId
     * must match exactly. Only id, remote id, title and type are filled, and the first matching
     * row wins.
     */
    public Remark getMyFavorateRemark(String userId){
        Remark remark = null;
        try {
            String rawSql = TextUtils.isEmpty(userId) ? "select id,remoteRemarkId,title,type from remark where remark.tag = 'My Favorites' and (userId is null or userId like '')" : "select id,remoteRemarkId,title,type from remark where remark.tag = 'My Favorites' and userId = ?";
            String[] args = TextUtils.isEmpty(userId) ? null : new String[]{userId};
            Cursor cursor = mDb.rawQuery(rawSql, args);
            if (cursor.moveToFirst()) {
                remark = new Remark();
                remark.setRemarkId(cursor.getInt(cursor.getColumnIndex("id")));
                remark.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                remark.setType(cursor.getInt(cursor.getColumnIndex("type")));
                remark.setRemoteId(cursor.getString(cursor.getColumnIndex("remoteRemarkId")));
                L.e("getMyFavorateRemark", GsonUtils.jsonToString(remark));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remark;
    }

    /**
     * Links a local remark to a remote playlist and user, then tells remark listeners. Only
     * SQLiteException is caught.
     */
    public void updateRemoteId(int id,String remoteId,String userId) {
        try {
            String sql0 = "update remark set remoteRemarkId = ?,userId = ? where id = " + String.valueOf(id);
            mDb.execSQL(sql0, new Object[]{remoteId, userId});
            L.e("updateRemoteId", sql0);
            updateRemoteIdNofify(id,remoteId);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }


    }
    private void updateRemoteIdNofify(int id,String remoteId){
        for(int i=0;i<mRemarkListeners.size();i++){
            mRemarkListeners.get(i).onUpdateRemoteId(id,remoteId);
        }
    }

    /**
     * Stores the remote id and remark of one entry (selected by id) and tells entry listeners. It
     * then points every entry whose source contains mediaSource at fileId, through
     * updateRemarkPlaylistItem.
     */
    public void updateRemoteItemId(int fileId,String mediaSource,int id,int remarkId,String remoteId){
        try {
            String sql0 = "update remark_playlist set remoteId = ?, remarkId = "+remarkId+" where id =" + String.valueOf(id);
            mDb.execSQL(sql0, new Object[]{remoteId});
            L.e("updateRemoteItemId", sql0);
            updateRemoteItemIdNofify(id,remoteId);
            updateRemarkPlaylistItem(fileId,mediaSource);

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the remote music id on the library row, finds this file's entry in remarkId, and
     * passes it to updateRemoteItemId. If no entry exists, the id is -1 and that update matches no
     * row.
     */
    public void updateRemoteMusicId(int fileId,int remarkId,String remoteMusicId,String remoteId,String mediaSource){
        try {
            String sql0 = "update library set remoteMusicId = ? where fileId = " + String.valueOf(fileId);
            L.e("updateRemoteMusicId", sql0);
            mDb.execSQL(sql0, new Object[]{remoteMusicId});
            int remarkItemId = (int) getRemarkItemIdByRemarkId(remarkId,fileId);
            updateRemoteItemId(fileId,mediaSource,remarkItemId,remarkId,remoteId);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    // Moves playlist entries of the given media source to newFileId when they relate to oldFileId.
    public boolean updateRemarkPlaylistItemRelation(int oldFileId,int newFileId,String mediaSource){
        // Selects entries of any remark whose library mediaSource contains mediaSource. The
        // repoint runs only if one of them already points at oldFileId, and then all of them move.
        // With entry fileIds [7, 9], old 7 and new 12, both become 12. With old 5, nothing changes
        // and false is returned.
        String rawSql = "SELECT rpl.id as Id, rpl.remarkId as remarkId, rpl.fileId as fileId, lib.medialocation as medialocation FROM " +
                "remark_playlist rpl INNER JOIN library lib ON lib.fileId = rpl.fileId WHERE lib.mediaSource LIKE '%' || ? || '%'";
        Cursor cursor = mDb.rawQuery(rawSql, new String[]{String.valueOf(mediaSource)});
        List<RemarkItem> datas = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                RemarkItem data = new RemarkItem();
                data.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                data.setRemarkId(cursor.getInt(cursor.getColumnIndex("remarkId")));
                data.setLocation(cursor.getInt(cursor.getColumnIndex("medialocation")));
                data.setFileId(cursor.getInt(cursor.getColumnIndex("fileId")));
                datas.add(data);
            } while (cursor.moveToNext());
        }
        boolean result = true;
        if(!datas.isEmpty() && hasRelation(oldFileId,datas)){

            SQLiteStatement statement = mDb.compileStatement("UPDATE remark_playlist SET fileId = ? WHERE id = ?");
            mDb.beginTransaction();
            for(RemarkItem data : datas){
                statement.bindLong(1,newFileId);
                statement.bindLong(2,data.getId());
                statement.executeUpdateDelete();
            }
            mDb.setTransactionSuccessful();
            // The transaction ends here. Listeners are told only after the commit, with one call
            // per moved entry.
            if (mDb != null && mDb.inTransaction()){
                mDb.endTransaction();
            }
            for(RemarkItem data : datas){
                updateRemarkItemNofify(newFileId,data.getRemarkId(),data.getId());
            }
        }else {
            result = false;
        }

        cursor.close();
        return result;
    }

    // Moves playlist entries of the given media source to newFileId unless they all already point at the same local file.
    public boolean updateRemarkPlaylistItem(int newFileId,String mediaSource){
        // Same source match as above. The repoint is skipped, returning false, only when every
        // matching entry already shares one fileId and all of them are local (medialocation 1).
        // For example, entries [4 local, 4 local] stay as they are, while [4 local, 6 remote] all
        // move to newFileId. No match also returns false.
        String rawSql = "SELECT rpl.id as Id, rpl.remarkId as remarkId, rpl.fileId as fileId, lib.medialocation as medialocation FROM " +
                "remark_playlist rpl INNER JOIN library lib ON lib.fileId = rpl.fileId WHERE lib.mediaSource LIKE '%' || ? || '%'";
        Cursor cursor = mDb.rawQuery(rawSql, new String[]{String.valueOf(mediaSource)});
        List<RemarkItem> datas = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                RemarkItem data = new RemarkItem();
                data.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                data.setRemarkId(cursor.getInt(cursor.getColumnIndex("remarkId")));
                data.setLocation(cursor.getInt(cursor.getColumnIndex("medialocation")));
                data.setFileId(cursor.getInt(cursor.getColumnIndex("fileId")));
                datas.add(data);
            } while (cursor.moveToNext());
        }
        boolean result = true;
        if(!datas.isEmpty()){
            boolean isSame = theSameOne(datas);
            boolean isLocalMusic = allIsLocalMusic(datas);
            if(!isSame || !isLocalMusic){

                SQLiteStatement statement = mDb.compileStatement("UPDATE remark_playlist SET fileId = ? WHERE id = ?");
                mDb.beginTransaction();
                for(RemarkItem data : datas){
                    statement.bindLong(1,newFileId);
                    statement.bindLong(2,data.getId());
                    statement.executeUpdateDelete();
                }
                mDb.setTransactionSuccessful();
                if (mDb != null && mDb.inTransaction()){
                    mDb.endTransaction();
                }
                for(RemarkItem data : datas){
                    updateRemarkItemNofify(newFileId,data.getRemarkId(),data.getId());
                }
            }else {
                result = false;
            }


        }else {
            result = false;
        }

        cursor.close();
        return result;
    }


    //--------------------------------MediaSource_Playlist映射ID----------------------------------

    public boolean updateRemarkListItemByPlaylist(int pFileId, String pMediaSource) {
        // Unconditional form of the two methods above: every entry whose library mediaSource
        // contains pMediaSource is pointed at pFileId and announced. Returns false only when no
        // entry matches.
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

        if (remarkItemList.isEmpty()) {
            cursor.close();
            return false;
        }

        String updateSql = "UPDATE remark_playlist SET fileId = ? WHERE id = ?";
        SQLiteStatement updateStatement = mDb.compileStatement(updateSql);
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

        for (RemarkItem remarkItem : remarkItemList) {
            updateRemarkItemNofify(pFileId, remarkItem.getRemarkId(), remarkItem.getId());
        }

        cursor.close();
        return true;
    }

    /**
     * Collapses the music playlist rows whose mediaSource contains currMediaSource into one. Rows
     * come oldest date first. The first is kept and, unless it is already local (medialocation 1),
     * repointed to currFileId. Every later row is deleted and returned with mPlaylistId set to -1.
     * Returns null when nothing matches; otherwise the kept row comes first, then the deleted
     * ones. For three matches, two rows are deleted and three items are returned.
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
                if (i != 0) {
                    deleteStatement.bindLong(1, listItem.mPlaylistId);
                    deleteStatement.executeUpdateDelete();

                    listItem.mPlaylistId = -1;
                    removeList.add(listItem);
                } else {
                    if (listItem.mMediaLocation != 1) {
                        listItem.mFileId = currFileId;
                        // The in-memory item takes the new path as given and is not re-read, so it
                        // holds currMediaUrl rather than a location-joined path.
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
     * True when every entry has the same fileId; the -1 start value is replaced by the first
     * entry's fileId. An empty list gives true.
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
     * True when every entry's medialocation is 1; an empty list gives true.
     */
    private boolean allIsLocalMusic(List<RemarkItem> pRemarkPlaylist) {
        for (RemarkItem remarkItem : pRemarkPlaylist) {
            if (remarkItem.getLocation() != 1) {
                return false;
            }
        }

        return true;
    }

    /**
     * True when any entry points at pFileId.
     */
    private boolean hasRelation(int pFileId, List<RemarkItem> pRemarkPlaylist) {
        for (RemarkItem remarkItem : pRemarkPlaylist) {
            if (remarkItem.getFileId() == pFileId) {
                return true;
            }
        }

        return false;
    }


    /**
     * Stores the remote music id on one library row, without notification.
     */
    public void updateRemoteMusicId(int pfileId, String pRemoteMusicId) {
        try {
            String updateSql = "update library set remoteMusicId = ? where fileId = " + String.valueOf(pfileId);
            L.e("updateRemoteMusicId", updateSql);
            mDb.execSQL(updateSql, new Object[]{String.valueOf(pRemoteMusicId)});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first value passed on is the remark_playlist entry id that updateRemoteItemId supplies.
     */
    private void updateRemoteItemIdNofify(int pfileId, String pRemoteMusicId) {
        for (RemarkListItemListener listener : mRemarkListItemListeners) {
            listener.onUpdateRemoteItemId(pfileId, pRemoteMusicId);
        }
    }

    /**
     * Tells entry listeners the new fileId, the remark id and the entry id, in that order.
     */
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
     * Inserts a new kept library row and announces it through onNewLibraryItem. Location choice:
     * an empty name, or the current path, uses mCurLocationId. Any other name is looked up with
     * getLocationId, which gives -1 for an unknown path, so the row then drops out of all
     * location-joined readers. timeStamp is set to now. Returns the new fileId, or -1 if the
     * insert fails.
     */
    public int addToLibrary(String showName, long fileSize, String sourceUrl, String format, int mediaLocation, String relativePath,
                            String createDate, String modifyDate, String mediaSource, String coverUrl, String duration, String videoUrl, String checkedQuality, String checkedType,
                            String quality, String vQuality, String locationName, int bit, String meta) {
        ContentValues values = new ContentValues();
        // The show name goes through StringUtil.sqliteEscape before it is stored.
        String sqlShowName = StringUtil.sqliteEscape(showName);
        values.put("showname", sqlShowName);
        values.put("fliesize", fileSize);
        values.put("sourceUrl", sourceUrl);
        values.put("format", format);
        values.put("medialocation", mediaLocation);
        values.put("state", 1);
        values.put("relativepath", relativePath);
        values.put("meta", meta);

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
            // Read back through the location join, so listeners get null when the location id does
            // not exist.
            newLibraryItemNotify(getLibraryItem((int) rowNum));
        }

        return (int) rowNum;
    }

    /**
     * 嗅探下载，在线程池中写入数据库。
     */
    public void addSniffDownload(final LibraryFileItem libraryFileItem) {
        // Inserts one sniffed stream as a kept medialocation 0 row, on a pool thread. The media
        // source doubles as the show name. The sniff time in millis fills createDate, modifyDate
        // and timeStamp, and fills sniffDate as a decimal string, which getLibraryItemBySniff
        // later compares as text. The new id goes into the item, and the batch listener gets the
        // item from finally, even after a failure.
        Log.d("嗅探执行了吗", "addSniffDownload: 执行到这里了");
        // A null item returns here, before any task is queued.
        if (libraryFileItem == null) return;
        Log.d("嗅探执行了吗", "addSniffDownload: " + libraryFileItem.getSniffDBCreateTime());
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


                    stmt.bindString(1, libraryFileItem.getMediaSource());
                    stmt.bindLong(2, 0);
                    stmt.bindString(3, "");
                    stmt.bindString(4, "");
                    stmt.bindLong(5, 0);
                    stmt.bindLong(6, 1);
                    stmt.bindString(7, "");
                    // This is the current location id when the task runs, not when it was queued.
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
                    stmt.bindLong(17, libraryFileItem.getSniffDBCreateTime());
                    // bindString rejects null, so a null checked quality or checked type throws
                    // and the insert rolls back.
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
        // Batch insert of download placeholders on a pool thread: one kept medialocation 0 row per
        // item at the current location. Name, source, cover, duration and quality come from the
        // item; the local fields stay empty. Each item's db id is set as its row is inserted, and
        // the batch listener gets the whole list from finally, even after a rollback.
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
                        // Quality is converted through LibraryFileItem.getQuality from the item's
                        // quality value turned into a string.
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

        // Synchronous copy of addBatchDownload, so the db ids are set by the time the call
        // returns. It still reports to the batch listener, on the calling thread.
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


    /**
     * Overwrites one row's local-file columns (size, path, source, format, video quality, bit,
     * meta) plus name, duration and cover. No listener is told, and state and location are
     * unchanged.
     */
    public void updateToLibrary(int fileId, long fileSize, String sourceUrl, String formats, String relativepath,
                                String video_quality, int sampling, String meta, String showName, String duration, String coverUrl) {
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
        String sql = "fileId = " + fileId;
        mDb.update("library", values, sql, null);
    }

    /**
     * Same update, without name, duration or cover.
     */
    public void updateToLibrary(int fileId, long fileSize, String sourceUrl, String format, String relativepath, String videoQuality, int bit, String meta){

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

    /**
     * Changes only relativepath. The location id is kept, so the joined path becomes the old
     * location path plus the new relative path.
     */
    public void updateLibraryPath(int fileId, String newRelativePath){
        ContentValues values = new ContentValues();
        values.put("relativepath", newRelativePath);

        String whereClause = "fileId = " + fileId;
        mDb.update("library", values, whereClause, null);
    }

    /**
     * Renames the row and, when fileId is positive, re-announces it through onNewLibraryItem.
     * Listeners get null if the row cannot be read back through its location.
     */
    public void updateLibraryShowName(int fileId, String showname){
        ContentValues values = new ContentValues();
        values.put("showname", showname);

        String whereClause = "fileId = " + fileId;
        mDb.update("library", values, whereClause, null);

        if (fileId > 0){
            newLibraryItemNotify(getLibraryItem(fileId));
        }
    }

    /**
     * Size update on a pool thread with no result and no notification; it may land after later
     * synchronous updates.
     */
    public void updateLibraryFileSize(final int fileId, final long fileSize){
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

    /**
     * live is stored as 1 or 0.
     */
    public void updateLibraryLive(int fileId, boolean live){
        ContentValues values = new ContentValues();
        values.put("live", live ? 1:0);

        String whereClause = "fileId = " + fileId;
        mDb.update("library", values, whereClause, null);
    }



    /**
     * Marks a row as a kept local file: it sets medialocation, size, path, state 1 and location
     * (same rule as addToLibrary), and resets both createDate and modifyDate to now. With
     * shouldUpdateTimeStamp set, the row also moves to the top of timeStamp-ordered lists. Returns
     * the row as read back, optionally announced.
     */
    public LibraryItem updateToLibrary(int fileId, int location, long fileSize, String relativepath, String locationName,boolean shouldUpdateTimeStamp, boolean shouldNotify){

        ContentValues values = new ContentValues();
        values.put("medialocation", location);
        values.put("fliesize", fileSize);
        if (shouldUpdateTimeStamp)
            values.put("timeStamp", System.currentTimeMillis());
        values.put("relativepath", relativepath);
        if (TextUtils.isEmpty(locationName)){
            values.put("locationId", mCurLocationId);
        }else if (locationName.equals(mCurLocation)){
            values.put("locationId", mCurLocationId);
        }else {
            values.put("locationId", getLocationId(locationName));
        }
        values.put("state", 1);
        values.put("createDate", StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));
        values.put("modifyDate", StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"));

        String whereClause = "fileId = " + fileId;
        mDb.update("library", values, whereClause, null);
        LibraryItem item = getLibraryItem(fileId);

        if (shouldNotify)
            newLibraryItemNotify(item);

        return item;

    }

	/**
	 * Always uses the current location and always refreshes timeStamp; the dates are left alone.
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

	/**
	 * Chooses the location by name, as addToLibrary does, and also sets sourceUrl. timeStamp and
	 * the dates are unchanged.
	 */
	public void updateToLibrary(String locationName, int fileId, int location, int fileSize, String relativepath, String sourceUrl){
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
     * Restores state 1 with a new medialocation and size, leaving path and location as they are.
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
     * Stores show as the relative path, under the current location.
     */
    public void updateToLibrary(int fileId, String show){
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

	/**
	 * Sets a new source URL and clears relativepath, so the joined path becomes just the location
	 * path.
	 */
	public void updateLibrarySourceUrl(int fileId, String sourceUrl){
		ContentValues values = new ContentValues();
		values.put("sourceUrl", sourceUrl);
		values.put("relativepath", "");

		String whereClause = "fileId = " + fileId;
		mDb.update("library", values, whereClause, null);
	}

	/**
	 * Updates one row's playback URLs, format and duration, then sends entry listeners a
	 * RemarkItem carrying only fileId, videoUrl, sourceUrl and duration. The format is not
	 * included.
	 */
	public void updateLiaryUrl(int fileId, String videoUrl, String sourceUrl, String format, String duration) {
        try {
            String sql = "update library set videoUrl = ?, sourceUrl = ?, format = ?,duration = ?" +
                    " where fileId = ?;";
            mDb.execSQL(sql, new Object[]{videoUrl, sourceUrl, format, duration, fileId});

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
	 * Same as above plus quality; the listener payload carries the same four fields.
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
     * Counts a remark's entries with the given entry state. The count joins library, so entries
     * whose library row is gone are not counted. The aggregate always returns one row, so an empty
     * remark gives 0 rather than -1.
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
     * Counts all of the remark's entries straight from remark_playlist, including those whose
     * library row is missing.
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
	 * bound as a parameter.
	 */
	public int countUserRemarkItems(int state, int remarkId, String userId){
		// The aggregate always returns one row, so no matching entries give 0.
		String sql = String.format("select count(id) as count from remark_playlist INNER JOIN library on library.fileId = remark_playlist.fileId " +
				"where library.state = %d and remarkId = %d and mUserId = ?;", state, remarkId);
		Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(userId)});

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
     * Soft-removes one row (state 2, medialocation 4); position is used as the fileId. Readers
     * that require state 1 no longer list it.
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
		// If another kept local copy of the same source exists, entries that pointed at this file
		// are moved to the newest such copy and this row is deleted outright. Otherwise the row is
		// only soft-removed. For example, removing 7 while 12 is a kept medialocation 1 row with
		// the same source moves 7's entries to 12 and deletes row 7.
		try {
			// Looks for another downloaded copy of the same media source
			String whereNoFileId = "SELECT fileId FROM library WHERE mediaSource LIKE ? " +
					"AND medialocation = 1 AND state = 1 AND fileId != "+position+" ORDER BY timeStamp DESC";
			Cursor cursor = mDb.rawQuery(whereNoFileId, new String[]{"%" + id + "%"});

			String sql = ("update library set state=2,medialocation=4 where fileId = "+String.valueOf(position));
			if (cursor.moveToFirst()) {
                // updateRemarkPlaylistItemRelation moves entries only when one already points at
                // position. Its result is ignored, so the delete happens either way.
                updateRemarkPlaylistItemRelation(position, (int) cursor.getLong(cursor.getColumnIndex("fileId")), id);
                sql = ("delete from library where fileId = "+String.valueOf(position));
			}

			L.e("removeFromLibrary", sql);

			mDb.execSQL(sql);

			if (cursor != null) {
				cursor.close();
			}

			if (shouldNotify)
				removeLibraryItemNotify(position);

		}catch (SQLiteException e){
			e.printStackTrace();
		}
	}

	/**
	 * Soft-removes with state 2 only, keeping medialocation; only the given listener is told.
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
	 * Same as above, but also sets medialocation 4, as removeFromLibrary does.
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

    /**
     * Rows in medialocation 0 are deleted outright, in any state. For any other code, kept rows
     * are soft-removed to state 2, medialocation 4. Library listeners then get
     * onRemoveAllDownloaded with the code.
     */
    public void removeAllFromLibrary(int mediaLocation) {
        try {
            String sql;
            if (mediaLocation == 0){
                sql = "delete from library where medialocation = " + mediaLocation;
            }else{
                sql = "update library set state = 2, medialocation = 4 where state =1 and medialocation = " + mediaLocation;
            }
            mDb.execSQL(sql);
            removeAllLibraryItem(mediaLocation);
        }catch (SQLiteException e){
            e.printStackTrace();
        }
    }

    /**
     * Soft-removes every item by its db id in one transaction, emptying the caller's list along
     * the way. onRemoveAllDownloaded(0) follows from finally. After a rollback, the list may
     * already be partly emptied.
     */
    public void removeAllDownloading(List<LibraryFileItem> itemList) {

        try {
            String sql = "delete from library where fileId = ?";
            SQLiteStatement deleteStatement = mDb.compileStatement(sql);

            sql = ("update library set state=2, medialocation = 4 where fileId = ?");
            SQLiteStatement updateStatement = mDb.compileStatement(sql);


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

            if (mDb != null && mDb.inTransaction()) {
                mDb.endTransaction();
            }

            removeAllLibraryItem(0);

        }


    }

    /**
     * Deletes only the remark row. Its entries stay in remark_playlist and drop out of the readers
     * that join remark.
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

    /**
     * Sends onRemoveAllDownloaded with the medialocation code that was cleared.
     */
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

    /**
     * Older reader: playlist rows of one type with only id, fileId, name and joined path, ordered
     * by fileId rather than by date.
     */
    public ArrayList<PlaylistItem> getAllPlaylist(final int type){
        ArrayList<PlaylistItem> playlists = new ArrayList<PlaylistItem>();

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
     * Playlist rows of one type, oldest date first, with their library and location data. A
     * non-empty queryString keeps only rows whose mediaSource contains it. The joins leave out
     * rows whose library or location row is missing.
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

                item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                item.mDate = cursor.getLong(cursor.getColumnIndex("date"));

                item.mType = type;

                playlists.add(item);

            } while (cursor.moveToNext());
        }
        cursor.close();

        return playlists;
    }

    /**
     * Reads the playlist as getAllPlaylist2 does and drops repeats in memory; the table itself is
     * not changed. Items are keyed by LibraryFileItem.getMediaSource(mMediaUrl, false). Rows
     * arrive oldest first and a TreeSet keeps the first of equal keys, so the oldest row of each
     * source survives. The result is sorted by that key, not by date.
     */
    public ArrayList<PlaylistItem> removeRepeatMusicFromPlaylist(int type) {
        ArrayList<PlaylistItem> playlistItems = new ArrayList<>();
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

        Set<PlaylistItem> set = new TreeSet<PlaylistItem>(new Comparator<PlaylistItem>() {
            @Override
            public int compare(PlaylistItem o1, PlaylistItem o2) {

                return LibraryFileItem.getMediaSource(o1.mMediaUrl,false).compareTo(LibraryFileItem.getMediaSource(o2.mMediaUrl,false));
            }
        });


        set.addAll(playlistItems);
        c.close();
        return new ArrayList<>(set);
    }

    /**
     * The first playlist row for the file, or -1.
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

    /**
     * The first history row for the file, or -1.
     */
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
     * Sets the playlist row's date, which moves it in date-ordered reads. Returns the number of
     * rows changed, 0 for an unknown id.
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
     * Sets state directly, with no location change and no notification, and returns the number of
     * rows changed.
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
     * Reads one playlist row by its own id, joined with library and location. Returns null when
     * the row or either join partner is missing. Unlike getAllPlaylist2, it also fills type and
     * live.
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
     * The cover of one remark. It is an empty string when the remark does not exist, but null when
     * the column itself is NULL.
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
     * Local id of the remark linked to a remote playlist id, or -1. A null remoteId becomes the
     * text null through String.valueOf and is searched for as that text.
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
     * Id of a remark by exact title and owner. An empty userId matches only an empty stored
     * userId, not NULL. Any other userId is compared with LIKE, so % and _ in it act as wildcards.
     */
    public int getRemarkByTitle(String title, String userId) {

        int id = -1;
        String sqlString = "";
        String[] args;
        if (TextUtils.isEmpty(userId)) {
            sqlString = "select id from remark where title = ? and userId like ''";
            args = new String[]{title};
        } else {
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
     * With exceptId -1, returns every remark with that title, of any user. Otherwise it excludes
     * that id and keeps only remarks whose userId matches by LIKE.
     */
    private List<Remark> getRemarkByTitle(String title, int exceptId, String userId) {

        List<Remark> remarkList = new ArrayList<>();

        String sqlString = "";
        String[] args;

        if (exceptId == -1) {
            sqlString = "select * from remark where title = ?";
            args = new String[]{title};
        } else {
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

    /**
     * Id of the first entry with this remote id, or -1.
     */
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
     * The first entry with this remote id, with its fileId, remark id and library mediaSource.
     * Returns null if there is none or its library row is missing.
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
     * All entries with this remote id, in the same shape as getRemarkItemByRemoteId.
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
     * Id of the entry matched both by its own remote id and by its library row's remote music id,
     * or -1.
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


    /**
     * Entry id for the exact (fileId, remarkId) pair, or -1. It runs the same query as
     * getRemarkItemByFileId.
     */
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
     * Reads one remark by id. Remote id and user id are not selected, so they stay null on the
     * result. Returns null if the id does not exist.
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
     * The favourites list with no owner: a NULL userId is tried first, then an empty one. Returns
     * -1 if neither exists. The tag is compared with LIKE, which ignores ASCII case by default in
     * SQLite.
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
     * Entry id for the exact fileId, remark and mediaSource, or -1.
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
     * fileId of the first library row, in any state or location, whose mediaSource ends with
     * sourceUrl, or -1.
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
     * Every library row whose mediaSource contains sourceUrl, in any state, with state,
     * medialocation, format and the joined path.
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
     * Kept local rows (state 1, medialocation 1) whose mediaSource ends with sourceUrl.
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
     * The first kept local row whose mediaSource ends with sourceUrl. When is is true, the remote
     * music id must also match, by LIKE.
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
     * Four-step fallback that stops at the first hit: a kept local row by source suffix and remote
     * id, then a kept local row by suffix only, then the same two checks on medialocation 4 rows.
     * A song saved only as a remote placeholder fails the first two steps and is found by step
     * three or four.
     */
    public int getNormalFileIdBySourceUrl2(String sourceUrl, String remoteMusicId) {

        String[] sourceAndRemoteArgs = new String[]{"%" + sourceUrl, String.valueOf(remoteMusicId)};
        String[] sourceArgs = new String[]{"%" + sourceUrl};

        String sqlString = "select fileId from library where state = 1 and medialocation = 1 and mediaSource like ? and remoteMusicId like ?";

        int fileId = -1;
        Cursor c = mDb.rawQuery(sqlString, sourceAndRemoteArgs);

        if (c.moveToFirst()) {
            fileId = c.getInt(c.getColumnIndex("fileId"));
        }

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

        L.e("getNormalFileIdBySourceUrl2", sqlString + "\t" + fileId);
        c.close();
        return fileId;
    }


    /**
     * Writes remoteMusicId onto kept rows using the first of four conditions, the same ones
     * getNormalFileIdBySourceUrl2 searches with, that changes any row. Returns the number of rows
     * that step changed, or 0. The first condition requires the id to match already, so it
     * rewrites the same value but still stops the fallback.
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
        long result = mDb.update("library", values, wherre, new String[]{"%" + sourceUrl, String.valueOf(remoteMusicId)});

        if (result <= 0) {

            values = new ContentValues();
            values.put("remoteMusicId", remoteMusicId);
            wherre = "state = 1 and medialocation = 1 and mediaSource like ?";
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
        L.e("getNormalFileId", sourceUrl + "\t" + result);
        return result;
    }


    /**
     * Returns fileId unchanged only if that row is a kept local file whose mediaSource ends with
     * sourceUrl; otherwise returns -1.
     */
    public int getNormalFileIdBySourceUrl(String sourceUrl, int fileId) {
        String querySql = "select fileId from library where fileId = " + fileId + " and state = 1 and medialocation = 1 and mediaSource like ?";
        Cursor cursor = mDb.rawQuery(querySql, new String[]{"%" + sourceUrl});
        int result = -1;
        if (cursor.moveToFirst()) {
            result = cursor.getInt(cursor.getColumnIndex("fileId"));
        }
        cursor.close();
        return result;
    }


    /**
     * Entry id for the file in that remark. The query goes through the library join, so a file
     * whose library row is gone gives -1.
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
     * The first entry of the remark whose library mediaSource contains sourceUrl, with library,
     * location and remark data, or null. The show name is escaped on the way out.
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
        Cursor cursor = mDb.rawQuery(querySql, new String[]{"%" + sourceUrl + "%"});
        RemarkItem remarkItem = null;
        if (cursor.moveToFirst()) {
            remarkItem = new RemarkItem();
            remarkItem.setId(cursor.getInt(cursor.getColumnIndex("Id")));
            remarkItem.setRemarkId(cursor.getInt(cursor.getColumnIndex("remarkId")));
            remarkItem.setFileId(cursor.getInt(cursor.getColumnIndex("fileId")));
            String showname = cursor.getString(cursor.getColumnIndex("showname"));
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
     * Matches the bare library.relativepath exactly, so fileUrl must be the stored relative path,
     * not a joined absolute one.
     */
    public long getRemarkItemIdByFileUrl(int remarId, String fileUrl) {

        String querySql = "select rpl.id as Id from remark_playlist rpl" +
                " inner join remark rk on rpl.remarkId = rk.id" +
                " inner join library lib on lib.fileId = rpl.fileId where rpl.remarkId = " + remarId + " and lib.relativepath = ?";
        L.e("getRemarkItemIdByFileUrl", querySql);
        Cursor cursor = mDb.rawQuery(querySql, new String[]{String.valueOf(fileUrl)});
        int id = -1;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("Id"));
        }
        cursor.close();
        return id;
    }


    /**
     * Id of the entry for the exact (fileId, remarkId) pair, or -1. addToRemarkListItem relies on
     * it to avoid duplicates.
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
     * Entry id in a remark whose library mediaSource ends with mediaSource, or -1.
     */
    public int getRemarkItemByMediaSource(String mediaSource, int remarkId) {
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
     * The first entry, from any remark, that holds the file. The query does not fix which remark
     * wins.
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
     * Every remark, lowest id first, with the title passed through StringUtil.sqliteEscape.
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
     * Remarks owned by userId, lowest id first. A null userId is searched for as the text null.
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
     * Remarks with no owner (empty or NULL userId), filtered in Java from getAllRemarks.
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
     * Remarks that are not titled Recently Played, have an owner, and have a non-NULL remote id. A
     * NULL userId fails the not like test, so remarks with no owner are left out as well.
     */
    public ArrayList<Remark> getAsynRemarks() {
        ArrayList<Remark> remarks = new ArrayList<Remark>();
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
     * Entries of one remark, newest entry id first, with library, location and owner data. Entries
     * missing any join partner are skipped.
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
     * Every entry of every remark, with full data, in no particular order.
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
     * History rows joined with library and location. limit is appended as given, and SQLite treats
     * a negative limit such as -1 as no limit. There is no ORDER BY, so rows come in whatever
     * order SQLite returns them.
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


    /**
     * Callback for updateTimeStamp, called once from its finally block.
     */
    public interface VersionAdaptListener {
        void onVersionAdapt();
    }


    /**
     * minusOrPositive 为 true 时查询 medialocation 等于 songsId 的条目，否则查询 medialocation 不等于 songsId 的条目
     * @param minusOrPositive
     * @return
     */
    public  ArrayList<LibraryItem>  getAllLibraryItems(int songsId ,boolean minusOrPositive) {
        // Kept rows only, newest timeStamp first. Fills both path parts (mRp and mPath) and the
        // joined mRelativePath. In the equality branch, mLocation is set from songsId.
        ArrayList<LibraryItem> items = new ArrayList<LibraryItem>();
        String sql="";

        if(minusOrPositive) {
             sql="select fileId, showname, fliesize,state, sourceUrl, format, createDate, modifyDate, mediaSource,coverUrl,videoUrl,duration,relativepath as rp,path, path || relativepath as relativepath , quality as quality, videoQuality as videoQuality,medialocation,checkedType,checkedQuality,location.path as locationDir,timeStamp,bit,meta" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where state = 1 and medialocation = "+String.valueOf(songsId)+" ORDER BY timeStamp"+" desc";

        }else {
             sql="select fileId, showname, fliesize,state, sourceUrl, format, createDate, modifyDate, mediaSource,coverUrl,videoUrl,duration,relativepath as rp,path, path || relativepath as relativepath , quality as quality, videoQuality as videoQuality,medialocation as medialocation,checkedType,checkedQuality,location.path as locationDir,timeStamp,bit,meta" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where state = 1 and medialocation != "+String.valueOf(songsId)+" ORDER BY timeStamp"+" desc";

        }


        Cursor cursor = mDb.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                LibraryItem item = new LibraryItem();
                item.mFileId =  cursor.getInt(cursor.getColumnIndex("fileId"));
                item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
                item.mSourceUrl =  cursor.getString(cursor.getColumnIndex("sourceUrl"));
                item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
                item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
                item.mRp = cursor.getString(cursor.getColumnIndex("rp"));
                item.mPath = cursor.getString(cursor.getColumnIndex("path"));
                item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
                item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
                item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
                item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                item.mVideoUrl =  cursor.getString(cursor.getColumnIndex("videoUrl"));
                item.mQuality =  cursor.getString(cursor.getColumnIndex("quality"));
                item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
                item.mCheckedType = cursor.getString(cursor.getColumnIndex("checkedType"));
                item.mCheckedQuality = cursor.getString(cursor.getColumnIndex("checkedQuality"));
                item.mLocationDir= cursor.getString(cursor.getColumnIndex("locationDir"));
                item.mTimeStamp= cursor.getLong(cursor.getColumnIndex("timeStamp"));
                if (minusOrPositive)
                    item.mLocation =songsId;
                else
                    item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                item.mState = cursor.getInt(cursor.getColumnIndex("state"));
                item.mBit = cursor.getInt(cursor.getColumnIndex("bit"));
                item.meta = cursor.getString(cursor.getColumnIndex("meta"));
                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return items;
    }
    /**
     * Renumbers timeStamps in one transaction, so the list order becomes the stored order. For
     * items [A, B, C] at clock N, A gets N+1, B about N+2 and C about N+3, because the clock is
     * read for each item. In timeStamp-descending lists, C therefore comes first. The listener is
     * called from finally, even after a rollback.
     */
    public void updateTimeStamp(List<DataBaseManager.LibraryItem> libraryItems, VersionAdaptListener mVersionAdaptListener) {

        try {
            SQLiteStatement sqLiteStatement= mDb.compileStatement("update library set timeStamp "+"= ? where fileId = ?");

            mDb.beginTransaction();
            AtomicInteger atomicInteger = new AtomicInteger();
            for (int i=0;i<libraryItems.size();i++) {
                DataBaseManager.LibraryItem item = libraryItems.get(i);
                int value = atomicInteger.incrementAndGet();
                // 每条记录的时间戳依次加一，保证排序唯一
                long timeStamp= System.currentTimeMillis()+(value);
                L.e("updateTimeStamp", timeStamp+",");
                sqLiteStatement.bindLong(1, timeStamp);
                sqLiteStatement.bindLong(2, item.mFileId);
                sqLiteStatement.executeUpdateDelete();
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e ) {
            e.printStackTrace();
        }finally {
            if (mDb != null && mDb.inTransaction()) {
                mDb.endTransaction();
            }
            if(mVersionAdaptListener!=null)
                mVersionAdaptListener.onVersionAdapt();
        }
    }

    /**
     * Kept rows in medialocation 1 or 2 (BETWEEN is inclusive) whose show name contains key,
     * newest first. A null key becomes %null%.
     */
    public ArrayList<LibraryItem> getAllLocalFiles(String key) {
        ArrayList<LibraryItem> items = new ArrayList<LibraryItem>();

        key = "%" + key + "%";
        Cursor cursor = mDb.rawQuery("select fileId, showname, fliesize, sourceUrl, format, createDate, modifyDate, mediaSource,coverUrl,videoUrl,duration, path || relativepath as relativepath , quality as quality, videoQuality as videoQuality , medialocation as medialocation , bit as bit" +
                " from library INNER JOIN location on library.locationId = location.id" +
                " where state = 1 and medialocation between 1 and 2 and showname like ? " +
                " ORDER BY timeStamp" + " desc", new String[] {key});

        if (cursor.moveToFirst()) {
            do {
                LibraryItem item = new LibraryItem();
                item.mFileId =  cursor.getInt(cursor.getColumnIndex("fileId"));
                item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
                item.mSourceUrl =  cursor.getString(cursor.getColumnIndex("sourceUrl"));
                item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
                item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
                item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
                item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
                item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
                item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                item.mVideoUrl =  cursor.getString(cursor.getColumnIndex("videoUrl"));
                item.mQuality =  cursor.getString(cursor.getColumnIndex("quality"));
                item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
                item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                item.mBit = cursor.getInt(cursor.getColumnIndex("bit"));
                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return items;
    }

    /**
     * A single row by fileId, read through the location join. Returns null if the row or its
     * location is missing.
     */
    public LibraryItem getLibraryItem(int fileId) {
        LibraryItem item = null;
        Cursor cursor = mDb.rawQuery("select fileId, showname, fliesize, sourceUrl, format,duration, createDate, modifyDate, mediaSource, path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality,state,bit,live" +
                " from library INNER JOIN location on library.locationId = location.id" +
                " where fileId = " + String.valueOf(fileId), null);
        if (cursor.moveToFirst()) {
            item = new LibraryItem();
            item.mFileId =  cursor.getInt(cursor.getColumnIndex("fileId"));
            item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
            item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
            item.mSourceUrl =  cursor.getString(cursor.getColumnIndex("sourceUrl"));
            item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
            item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
            item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
            item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
            item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
            item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
            item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
            item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
            item.mVideoUrl =  cursor.getString(cursor.getColumnIndex("videoUrl"));
            item.mRemoteMusicId =  cursor.getString(cursor.getColumnIndex("remoteMusicId"));
            item.mQuality =  cursor.getString(cursor.getColumnIndex("quality"));
            item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
            item.mState = cursor.getInt(cursor.getColumnIndex("state"));
            item.mBit = cursor.getInt(cursor.getColumnIndex("bit"));
            item.mLive = cursor.getInt(cursor.getColumnIndex("live"));
        }
        cursor.close();

        return item;
    }
    /**
     * Finds a sniffed row by exact show name, media source, checked type, checked quality and
     * sniffDate text. The later reads overwrite earlier ones, so mQuality ends up holding
     * checkedType, mVideoQuality holds checkedQuality and mRemoteMusicId holds meta.
     */
    public LibraryItem getLibraryItemBySniff(String mShowname,String mediaSourceUrl,String checkedType,String checkedQuality,String sniffDate) {

        LibraryItem item = null;
        Cursor cursor = mDb.rawQuery("select fileId, showname, fliesize, sourceUrl, format,duration, createDate, modifyDate, mediaSource, path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality,state,bit,live,checkedType,checkedQuality,meta " +
                " from library INNER JOIN location on library.locationId = location.id" +
                " where showname = ? and mediaSource = ?" +
                " and checkedType = ? and checkedQuality = ? and sniffDate = ? ",
                new String[] {String.valueOf(mShowname), String.valueOf(mediaSourceUrl), String.valueOf(checkedType),
                        String.valueOf(checkedQuality), String.valueOf(sniffDate)});
        if (cursor.moveToFirst()) {
            item = new LibraryItem();
            item.mFileId =  cursor.getInt(cursor.getColumnIndex("fileId"));
            item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
            item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
            item.mSourceUrl =  cursor.getString(cursor.getColumnIndex("sourceUrl"));
            item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
            item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
            item.mState = cursor.getInt(cursor.getColumnIndex("state"));
            item.mBit = cursor.getInt(cursor.getColumnIndex("bit"));
            item.mLive = cursor.getInt(cursor.getColumnIndex("live"));
            item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
            item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
            item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
            item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
            item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
            item.mVideoUrl =  cursor.getString(cursor.getColumnIndex("videoUrl"));
            item.mQuality =  cursor.getString(cursor.getColumnIndex("quality"));
            item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
            item.mRemoteMusicId =  cursor.getString(cursor.getColumnIndex("remoteMusicId"));
            item.mQuality =  cursor.getString(cursor.getColumnIndex("checkedType"));
            item.mVideoQuality = cursor.getString(cursor.getColumnIndex("checkedQuality"));
            item.mRemoteMusicId = cursor.getString(cursor.getColumnIndex("meta"));
            item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
        }
        cursor.close();

        return item;
    }

    /**
     * Counts kept rows with one medialocation code, without the location join. Rows with a missing
     * location are counted here even though the joined readers do not list them.
     */
    public int countLibraryItem( int location) {
        int count = 0;
        Cursor cursor = mDb.rawQuery("select count(fileId) as count from library where state = 1 and medialocation =  " + location , null);
        if (cursor.moveToFirst()) {
            count =  cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * The newest kept row (highest fileId) with exactly this mediaSource and medialocation. Type 1
     * matches on quality and type 3 on videoQuality. type must be 1 or 3, since any other value
     * leaves sql null.
     */
    public LibraryItem getLibraryItemBySourceUrlAndQuality(String mediaSourceUrl, String quality, int type , int location) {
        LibraryItem item = null;

        String sql  = null;
        String[] args = new String[] {String.valueOf(mediaSourceUrl), String.valueOf(quality)};

        if(type == 1){
            sql = "select fileId, showname, fliesize, sourceUrl, format, createDate, modifyDate, mediaSource," +
                    " path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where mediaSource = ? and quality = ? and medialocation = " + location + " and state = 1 order by fileId desc";
        }else if(type == 3){
            sql = "select fileId, showname, fliesize, sourceUrl, format, createDate, modifyDate, mediaSource," +
                    " path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where mediaSource = ? and videoQuality = ? and medialocation = " + location + " and state = 1 order by fileId desc";
        }

        Cursor cursor = mDb.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            item = new LibraryItem();
            item.mFileId =  cursor.getInt(cursor.getColumnIndex("fileId"));
            item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
            item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
            item.mSourceUrl =  cursor.getString(cursor.getColumnIndex("sourceUrl"));
            item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
            item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
            item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
            item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
            item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
            item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
            item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
            item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
            item.mVideoUrl =  cursor.getString(cursor.getColumnIndex("videoUrl"));
            item.mRemoteMusicId =  cursor.getString(cursor.getColumnIndex("remoteMusicId"));
            item.mQuality =  cursor.getString(cursor.getColumnIndex("quality"));
            item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
        }
        cursor.close();

        return item;
    }
    /**
     * 根据mediaSource 和格式 查询出库里面的数据
     *
     * @param mediaSourceUrl
     * @param quality 传下载格式
     * @return
     */
    public LibraryItem getLibraryItemBySourceUrlAndQuality(String mediaSourceUrl, String quality, boolean toDownload) {
        LibraryItem item = null;
        boolean isSniffQuality = quality.endsWith("k");
        String location = "= 0";// medialocation：以 k 结尾的音频格式为 1，以 p 结尾的视频格式为 2，其余为 0
        if(!toDownload){
            if(isSniffQuality){
                location = "= 1";
            }else{
                if(quality.endsWith("p")){
                    location = "= 2";
                }else {
                    location = "= 0";
                }
            }
        }
        String sql  = null;
        String[] args;
        if (TextUtils.isEmpty(quality)) {
            sql = "select fileId, showname, fliesize, sourceUrl, format, createDate, modifyDate, mediaSource," +
                    " path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where mediaSource like ? and state=1 and medialocation " + location +" order by fileId desc";
            args = new String[] {"%" + mediaSourceUrl};
        } else if (quality.endsWith("p")) {
            sql = "select fileId, showname, fliesize, sourceUrl, format, createDate, modifyDate, mediaSource," +
                    " path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where mediaSource like ? and state=1 and medialocation " + location +" and videoQuality = ? order by fileId desc";
            args = new String[] {"%" + mediaSourceUrl, quality};
        } else if (quality.endsWith("k")) {
            sql = "select fileId, showname, fliesize, sourceUrl, format, createDate, modifyDate, mediaSource," +
                    " path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where mediaSource like ? and state=1 and medialocation " + location +" and quality = ? order by fileId desc";
            args = new String[] {"%" + mediaSourceUrl, quality};
        }else{
            sql = "select fileId, showname, fliesize, sourceUrl, format, createDate, modifyDate, mediaSource," +
                    " path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where mediaSource like ? and state=1 and medialocation " + location +" order by fileId desc";
            args = new String[] {"%" + mediaSourceUrl};
        }

        L.e("getLibraryItemBySourceUrlAndQuality", quality+","+sql);
        Cursor cursor = mDb.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            item = new LibraryItem();
            item.mFileId =  cursor.getInt(cursor.getColumnIndex("fileId"));
            item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
            item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
            item.mSourceUrl =  cursor.getString(cursor.getColumnIndex("sourceUrl"));
            item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
            item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
            item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
            item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
            item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
            item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
            item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
            item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
            item.mVideoUrl =  cursor.getString(cursor.getColumnIndex("videoUrl"));
            item.mRemoteMusicId =  cursor.getString(cursor.getColumnIndex("remoteMusicId"));
            item.mQuality =  cursor.getString(cursor.getColumnIndex("quality"));
            item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
        }
        cursor.close();

        return item;
    }

    /**
     * Loads the current location id from config, then its path. If the row is missing, both fields
     * keep -1 and null. A non-numeric value makes Integer.valueOf throw.
     */
    private void refreshLocationId() {
        Cursor cursor = mDb.rawQuery("select value from config where param = 'CurLocationId'", null);
        if(cursor.moveToFirst()) {
            mCurLocationId = Integer.valueOf(cursor.getString(cursor.getColumnIndex("value")));
            cursor.close();
            refreshLocation();
        }
    }

    /**
     * Path of mCurLocationId. It is left unchanged when no location has that id.
     */
    private void refreshLocation(){

        String sql = String.format("select path from location where id = %d", mCurLocationId);
        Cursor cursor = mDb.rawQuery(sql, null);
        if(cursor.moveToFirst()) {
            mCurLocation = cursor.getString(cursor.getColumnIndex("path"));
        }
        cursor.close();
    }

    public String getCurlocation(){
        L.e("getCurlocation", mCurLocation + ",");
        return mCurLocation;
    }


    /**
     * Returns the current location path, except when FileUtils.isStorageTf reports false for the
     * application and the path lies under neither the external storage root nor the data
     * directory; in that case LocalFolderUpgrade's local directory is returned. mCurLocation must
     * be set before this check runs.
     */
    public String getBackUpLocation(){
        String directory = mCurLocation;
        if(!FileUtils.isStorageTf(LinkApplication.getApplication())){
            String rootExternal = Environment.getExternalStorageDirectory().getAbsolutePath();
            String rootData = Environment.getDataDirectory().getAbsolutePath();
            if(!directory.startsWith(rootExternal) && !directory.startsWith(rootData) ){
                directory = LocalFolderUpgrade.Instance().getLocalDir();
            }
        }
        return directory;
    }


    /**
     * Makes sure a location row for dir exists; the current location is not changed.
     */
    public  void addLocation(String dir){
        int locationId = -1;
        String sql = "select id from location where path = ?";
        Cursor cursor = mDb.rawQuery(sql, new String[] {String.valueOf(dir)});
        if(cursor.moveToFirst()) {
            locationId = cursor.getInt(cursor.getColumnIndex("id"));
        }
        if(locationId == -1){
            ContentValues values = new ContentValues();
            values.put("path", dir);
            mDb.insert("location", null, values);
        }
        cursor.close();


    }
    
    /**
     * Id of the location with exactly this path, or -1.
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
     * Makes location the current storage location. It finds or inserts the location row, updates
     * both fields, and writes the id into the CurLocationId config row. That UPDATE changes
     * nothing if the config row does not exist.
     */
    public void updateCurLocation(String location) {
        String sqlCmd = "select id from location where path = ?";
        Cursor cursor = mDb.rawQuery(sqlCmd, new String[]{String.valueOf(location)});
        if (cursor.moveToFirst()) {
            mCurLocationId = cursor.getInt(cursor.getColumnIndex("id"));
        } else {
            ContentValues values = new ContentValues();
            values.put("path", location);
            mCurLocationId = (int) mDb.insert("location", null, values);
        }
        cursor.close();
        mCurLocation = location;

        // The id is formatted with %d, so only an integer reaches the statement text.
        sqlCmd = String.format(
                "update config set value = '%d' where param = 'CurLocationId'",
                mCurLocationId);
        mDb.execSQL(sqlCmd);
    }

    /**
     * Path for a location id, or null.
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
        // Records a visited URL. A new URL gets a row only from the media player or from a sniffed
        // video. For an existing URL, a sniffed video gets a new row when the last one is from
        // another day, or is at least 3 hours older by DateTimeUtils.hourDiff; otherwise its title
        // and date are refreshed. Any other visit just refreshes them. Only media-player visits
        // are announced.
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
        		if(DateTimeUtils.isSameDay(time, item.getDate())) {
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
        // item is non-null whenever isMediaPlayer is true, because that flag always finds or
        // creates a row above.
        if(isMediaPlayer) {
        	item.setTitle(title);
        	addBrowserItemNotify(item);
        }
    }

    /**
     * Inserts a browser row and returns its id, or -1 on failure.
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

    /**
     * The newest browser row for the URL and type. coverUrl is selected but not copied into the
     * item.
     */
    public BrowserItem getBrowserItem(String url,int type) {
    	BrowserItem browserItem = null;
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
     * Deletes by row id, then announces the id, type and URL together.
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
     * Refreshes a row's title and date; no listener is told.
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

    /**
     * Rows of one type with state 1, newest first. type is not set on the returned items.
     */
    public ArrayList<BrowserItem> getAllBrowserItems(int type) {
    	ArrayList<BrowserItem> list = new ArrayList<BrowserItem>();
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

    /**
     * The add methods do not check for duplicates, so a listener added twice is called twice per
     * event, and each remove drops one copy.
     */
    public void addLibraryListener(LibraryListener listener) {
        mLibraryListeners.add(listener);
    }

    public void removeLibraryListener(LibraryListener listener) {
        if (mLibraryListeners.contains(listener)) {
            mLibraryListeners.remove(listener);
        }
    }
    
    public void addPlayListListener(PlaylistListener listener) {
        mPlaylistListeners.add(listener);
    }

    public void removePlayListListener(PlaylistListener listener) {
        if (mPlaylistListeners.contains(listener)) {
            mPlaylistListeners.remove(listener);
        }
    }
    
    /**
     * Replaces the single playback listener; passing null detaches it.
     */
    public void setPlayListener(PlaylistListener listener) {
        mPlayListener = listener;
    }
    
    public void setBatchDownloadListener(BatchDownloadListener listener) {
    	batchDownloadListener = listener;
    }
    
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
     * Every library column for one row. relativepath here is the bare column, not joined, and
     * locationId and sniffDate are filled. The location join still decides whether the row is
     * found. Errors are caught and give null.
     */
    public LibraryItem getAllParametersLibraryItem(int fileId) {
        LibraryItem item = null;
        Cursor cursor = null;
        try {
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
     * Same shape as getAllParametersLibraryItem, read from play_private_files.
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
     * Kept rows of play_private_files, newest first, with the joined path.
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

    /**
     * play_private_files version of getAllLibraryItems: kept rows whose medialocation equals
     * defaultLocation (when samePath is true) or differs from it, newest first.
     */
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

    /**
     * One remark (user playlist) row. getItemType returns 2 so that it can sit in BaseMultiEntity
     * lists with other row kinds. isDelete is an in-memory flag that no query here reads or
     * writes.
     */
    public static class Remark extends BaseMultiEntity {
        /**
         * The tags that isFavorate and isRecent compare with mTag; the SQL here uses the same text
         * as literals.
         */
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
        /**
         * False for a null or empty tag. Otherwise the comparison is exact and case-sensitive,
         * unlike the LIKE in getDefalutFavorate.
         */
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

    /**
     * Playlist rows of one type joined with play_private_files instead of library, oldest first,
     * with an optional substring filter on mediaSource. Rows whose fileId exists only in library
     * are left out here.
     */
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

    /**
     * One playlist row by id, resolved against play_private_files. Returns null if it is not found
     * there.
     */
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

    /**
     * Finds or creates the playlist row and reads it back from play_private_files. remoteSync is
     * passed to the listener as the bPlay flag, and no play-history row is added.
     */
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
        // If the item's fileId already exists, that row is restored to state 1, with medialocation
        // 1 for mp3 and 2 for any other format. Otherwise a new row is inserted from the item's
        // fields and gets a fresh id, because fileId is not copied. In both cases the row is
        // announced when the id is positive.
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
    /**
     * Copies a library row into play_private_files, fileId included, so the private row keeps the
     * library id. Returns the insert result, -1 on failure. No listener is told.
     */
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
    /**
     * Renames a private row, without notification; only SQLiteException is caught.
     */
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

    /**
     * Hard-deletes the private row. Playlist rows pointing at it drop out of the private readers.
     */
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
