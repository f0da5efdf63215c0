/*
 * Keeps the app's one shared playlist and decides how the default MusicPlayer gets each track:
 * from a local file, by streaming a known source URL, or by first having a remote media URL parsed
 * into a stream URL. Playback requests go through play or playCurrent. These save the item as JSON
 * under the CURRENT_PLAY preference, then play a non-empty local file directly, stream sourceUrl
 * while downloading it to a cache file, or submit the media URL to LinkMobileUtil for parsing.
 * Parse and download results come back through the listener methods and are matched to items by
 * the task ids held in parseCache and downLoadCache. They are then passed on to the registered
 * ParseCallback and CacheListener objects. Completion and error callbacks move through the list
 * according to the repeat, random or single mode. mContext is assigned only by setContext, which
 * also restores the saved mode and current item.
 */
package com.belritra.okmusi.music.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.callback.OnDownloadListener;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.MidLayoutViewPlus;
import com.belritra.okmusi.R;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.OriginParseData;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.list.MusicCache;
import com.belritra.okmusi.music.player.list.PlayList;
import com.belritra.okmusi.music.player.status.ParseCallback;
import com.belritra.okmusi.music.player.status.PlayInsertListener;
import com.belritra.okmusi.music.player.status.PlayLifeCycle;
import com.belritra.okmusi.net.CookiesManagerUtils;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.belritra.okmusi.view.browser.WebLoginDiscoverActivity;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.brimevia.lib.utils.http.JsonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * One object serves as the playlist, the player's completion and error listener, and
 * LinkMobileUtil's download and parse listener, so every item it queues reports back to the same
 * instance.
 */
public class MusicPlayerList implements PlayList, MusicCache, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, OnDownloadListener, OnParseRemoteUrlListener {

    /**
     * Created lazily by init; getPlayer creates it on first use.
     */
    private static MusicPlayerList instance;
    /**
     * The cast needs Player.getDefaultPlayer to return a MusicPlayer, otherwise creating this
     * object throws ClassCastException.
     */
    private MusicPlayer mMusicPlayer = (MusicPlayer) Player.getDefaultPlayer();
    private Context mContext;
    private List<MusicContent.MusicItem> mPlayList = new ArrayList<>();
    /**
     * Position of mCurrentMusic in mPlayList, or -1 when nothing is selected or the list is empty.
     * Removing an entry before it must decrement it, as removeAndDecrease does.
     */
    private int mCurrentIndex = -1;
    /**
     * Item being played or prepared. It can be restored from preferences before the list holds it,
     * in which case mCurrentIndex stays -1.
     */
    private MusicContent.MusicItem mCurrentMusic;
    private Mode mMode = Mode.MODE_REPEAT;
    /**
     * Keyed by the listener's class name, so registering a second listener of the same class
     * replaces the first.
     */
    private ConcurrentHashMap<String, CacheListener> mCacheListeners = new ConcurrentHashMap<>();
    private List<ParseCallback> mParseCallbackListeners = new ArrayList<>();
    /**
     * Items downloading into the local cache, keyed by the task id LinkMobileUtil returned;
     * download callbacks ignore ids that are not here.
     */
    private ConcurrentHashMap<Integer, MusicContent.MusicItem> downLoadCache = new ConcurrentHashMap<>();
    /**
     * Items waiting for a parsed stream URL, keyed by the parse task id; onParseRemoteResponse
     * removes the entry in its finally block.
     */
    private ConcurrentHashMap<Integer, MusicContent.MusicItem> parseCache = new ConcurrentHashMap<>();
    private boolean loading_music = false;
    /**
     * Set by stopAll and cleared by prepareMusic. While it is set, parse results do not start
     * playback and onError and handleParseError return early.
     */
    private boolean stop_all = false;
    /**
     * When true, a finished parse for the current item only notifies the callbacks instead of
     * starting audio; restart sets it back to false.
     */
    private boolean video = false;
    /**
     * Indices already handed out by getNoSampleRandom; setRandomIndex clears it once it covers the
     * whole playlist.
     */
    private List<Integer> mRandomList = new ArrayList<>();
    private ExecutorService executorService = Executors.newFixedThreadPool(3);

    private MusicCallBack callBack;

    public void setCallBack(MusicCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Makes this object the completion, error and cache listener of the shared player, initialises
     * the player and links it back to this list. It then registers for LinkMobileUtil download and
     * parse results, which is what drives every listener method below.
     */
    public MusicPlayerList() {
        mMusicPlayer.setCompleteListener(this);
        mMusicPlayer.setErroListenner(this);
        mMusicPlayer.setMusicCache(this);
        mMusicPlayer.init();
        mMusicPlayer.setPlayerList(this);

        LinkMobileUtil.get().setDownloadListener(this);
        LinkMobileUtil.get().setParseListener(this);
    }

    /**
     * Wraps a caller-supplied list but registers only the completion and error listeners, so
     * download, parse and cache events are not routed to this instance.
     */
    public MusicPlayerList(List<MusicContent.MusicItem> mPlayList) {
        this.mPlayList = mPlayList;
        mMusicPlayer.setCompleteListener(this);
        mMusicPlayer.setErroListenner(this);
    }


    /**
     * The second null test inside the lock stops two threads that both passed the first test from
     * each building an instance.
     */
    public static void init() {
        if (instance == null) {
            synchronized (MusicPlayerList.class) {
                if (instance == null) {
                    instance = new MusicPlayerList();
                }
            }
        }
    }

    /**
     * The only place mContext is set. Reading back PLAY_MODE and CURRENT_PLAY right after means
     * this should come before any call that uses preferences, toasts or the database through
     * mContext.
     */
    public void setContext(Context context) {
        this.mContext = context;
        getPlayCache();
    }

    public static MusicPlayerList getPlayer() {
        if (instance == null) {
            init();
        }
        return instance;
    }

    /**
     * Does nothing on an empty list. Repeat and single mode step back with wrap-around; random
     * mode draws a new index. The old track is stopped, and the player's cache flag (which
     * getPlayCache sets for a restored item) is cleared before the new item plays.
     */
    @Override
    public void playPrevious() {
        if (mPlayList.size() > 0) {
            switch (mMode) {
                case MODE_REPEAT:
                    setPreviousIndex();
                    break;
                case MODE_RANDOM:
                    // With more than two entries the draw never repeats the current index. For
                    // example, with 5 entries and current 2, the result is one of 0, 1, 3 or 4.
                    mCurrentIndex = getRandomNum(0, mPlayList.size() - 1, mCurrentIndex);
                    L.e("mCurrentIndex", "mCurrentIndex-->" + mCurrentIndex);
                    break;
                case MODE_SINGLE:
                    setPreviousIndex();
                    break;
            }
            stopMusic();
            mCurrentMusic = mPlayList.get(mCurrentIndex);
            setCache(false);
            play(mCurrentMusic, true);
        }
    }

    /**
     * Wraps to the last entry when at the start or unselected. With 5 entries, index 0 or -1
     * becomes 4 and index 3 becomes 2.
     */
    private void setPreviousIndex() {
        mCurrentIndex = mCurrentIndex <= 0 ? mPlayList.size() - 1 : mCurrentIndex - 1;
    }

    /**
     * Same selection as playPrevious, but forward. Single mode also advances here; a track is
     * repeated only in onCompletion.
     */
    @Override
    public void playNext() {
        if (mPlayList.size() <= 0) return;
        switch (mMode) {
            case MODE_REPEAT:
                setNextIndex();
                break;
            case MODE_RANDOM:
                mCurrentIndex = getRandomNum(0, mPlayList.size() - 1, mCurrentIndex);
                L.e("mCurrentIndex", "mCurrentIndex-->" + mCurrentIndex);
                break;
            case MODE_SINGLE:
                setNextIndex();
                break;
        }

        stopMusic();
        mCurrentMusic = mPlayList.get(mCurrentIndex);
        setCache(false);
        play(mCurrentMusic, true);
    }

    private void setNextIndex() {
        // Wraps after the last entry. With 5 entries, index 4 becomes 0 and an unselected -1
        // becomes 0.
        mCurrentIndex = mCurrentIndex == mPlayList.size() - 1 ? 0 : mCurrentIndex + 1;
    }

    /**
     * Draws an index not drawn since the last reset. When every index has been used, the history
     * is cleared first so getNoSampleRandom still has a free value to find.
     */
    private void setRandomIndex() {
        if (mRandomList.size() == mPlayList.size()) {
            L.e("setRandomIndex", "清理随机列表");
            mRandomList.clear();
        }
        mCurrentIndex = getNoSampleRandom(0, mPlayList.size() - 1);
        L.e("setRandomIndex", mCurrentIndex + "");
    }

    /**
     * Single mode replays the entry at mCurrentIndex. The other modes advance through playNext, so
     * repeat mode loops over the whole list and random mode keeps drawing.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mMode == Mode.MODE_SINGLE) {
            if (mPlayList.size() == 0) return;
            mCurrentMusic = mPlayList.get(mCurrentIndex);
            setCache(false);
            play(mCurrentMusic, true);
        } else {
            playNext();
        }
    }

    /**
     * Adds or updates item and makes it current. With clear true, an entry with the same id is
     * replaced in place; a new item takes the slot of a same-source entry or goes to the end. With
     * clear false, the item is placed right after the current track. Duplicates by media source
     * are dropped before and after, and event 10007 is sent when any were dropped.
     */
    public void addMusic(MusicContent.MusicItem item, boolean clear) {
        if (mPlayList.size() > 0) {
            boolean exists = false;
            int repeat = -1;
            // Removing overlapping entries before the position search means the search below runs
            // over the deduplicated list.
            repeat = getRemoveRepeatMusic(mPlayList, item);
            if (repeat != -1) {
                EventBusManager.sendEvent(new EventBase<>(10007));
            }
            // If either side lacks a media URL, entries match only by id. Otherwise two entries
            // count as the same track when either one's loose media source string contains the
            // other's.
            for (int i = 0; i < mPlayList.size(); i++) {
                //如果没有播放地址和添加地址要同样
                if (TextUtils.isEmpty(mPlayList.get(i).getMediaUrl()) || TextUtils.isEmpty(item.getMediaUrl())) {
                    if (item.getId() == mPlayList.get(i).getId()) {
                        exists = true;
                        if (clear) {
                            mPlayList.set(i, item);
                        }
                        break;
                    }
                } else if (LibraryFileItem.getMediaSource(mPlayList.get(i).getMediaUrl(), false).contains(LibraryFileItem.getMediaSource(item.getMediaUrl(), false))
                        || LibraryFileItem.getMediaSource(item.getMediaUrl(), false).contains(LibraryFileItem.getMediaSource(mPlayList.get(i).getMediaUrl(), false))) {
                    if (clear) {
                        if (item.getId() == mPlayList.get(i).getId()) {
                            exists = true;
                            mPlayList.set(i, item);
                            break;
                        } else {
                            // A same-source entry with a different id marks where a new item will
                            // be inserted; if several match, the last one wins.
                            repeat = i;
                        }
                    } else {
                        repeat = i;
                    }
                }
            }

            // Inserting at repeat puts the item in that entry's slot. For example, with repeat 2
            // in a 5-item list, the item lands at index 2 and the old entry moves to 3.
            if (clear) {
                if (!exists) {
                    if (repeat != -1) {
                        mPlayList.add(repeat, item);
                    } else {
                        mPlayList.add(item);
                    }
                }

            } else {
                // Queue-next path: the item lands just after the current track. An existing copy
                // is removed first, and if the current track is not in the list the item is
                // appended.
                if (mCurrentMusic != null) {
                    int current = getIndex(mCurrentMusic, false);
                    if (current != -1) {
                        //如果已存在
                        if (exists) {
                            int s = getIndex(item, false);
                            if (s > -1) {
                                L.e("当前存在时添加到Next", "当前存在时添加到Next-->" + s);
                                mPlayList.remove(s);
                            }
                            // Looked up again because removing s from before the current entry
                            // shifts it one place left.
                            int index = getIndex(mCurrentMusic, false);
                            mPlayList.add(index + 1, item);
                        } else {
                            L.e("当前不存在时添加到Next", "当前不存在时添加到Next");
                            mPlayList.add(current + 1, item);
                        }
                    } else {
                        mPlayList.add(item);
                    }
                } else {
                    // With no current track, the item is appended only if its id is not already
                    // listed.
                    if (getIndex(item, false) == -1)
                        mPlayList.add(item);
                }
            }
        } else {
            mPlayList.add(item);
        }

        // A second pass catches duplicates that the insertion itself created.
        if (getRemoveRepeatMusic(mPlayList, item) != -1) {
            EventBusManager.sendEvent(new EventBase<>(10007));
        }
        L.e("getRemoveRepeatMusic", mPlayList.size() + "");
        if (mCurrentMusic != null) {
            if (mCurrentMusic.getFileId() != item.getFileId()) {
                mMusicPlayer.setCache(false);
            }
        }
        // The added item becomes current, found by file id, and clear is passed as the play flag.
        // A queue-next add therefore prepares the item without starting a local file or a known
        // stream, though a parse still starts playback when its result arrives while the item is
        // current.
        mCurrentMusic = item;
        mCurrentIndex = getIndex(mCurrentMusic, true);
        stopMusic();
        play(mCurrentMusic, clear);
    }

    /**
     * Removes from list, and from the playlist table, every entry with a different id whose strict
     * media source contains or is contained in item's. Returns the last removed index or -1, and
     * returns -1 at once when item has no media URL. When item's mediaLocation is 1, its remark in
     * the playlist table is set to its strict media source.
     */
    private int getRemoveRepeatMusic(List<MusicContent.MusicItem> list, MusicContent.MusicItem item) {
        if (!TextUtils.isEmpty(item.getMediaUrl())) {
            int repeat = -1;
            for (int i = 0; i < list.size(); i++) {
                if (TextUtils.isEmpty(list.get(i).getMediaUrl())) {
                    continue;
                }
                if (LibraryFileItem.getMediaSource(list.get(i).getMediaUrl(), true).contains(LibraryFileItem.getMediaSource(item.getMediaUrl(), true))
                        || LibraryFileItem.getMediaSource(item.getMediaUrl(), true).contains(LibraryFileItem.getMediaSource(list.get(i).getMediaUrl(), true))) {
                    if (list.get(i).getId() != item.getId()) {
                        DataBaseManager.Instance(mContext).removeFromPlaylist(list.get(i).getFileId());
                        list.remove(i);
                        // Stepping i back re-checks the element that shifted into slot i. For
                        // example, removing index 3 moves index 4 down to 3, and after i-- and the
                        // loop's i++, slot 3 is examined again.
                        if (i > 0) {
                            repeat = i;
                            i--;
                            continue;
                        }
                        repeat = i;
                    }
                }
            }
            if (item.getMediaLocation() == 1 && !TextUtils.isEmpty(item.getMediaUrl())) {
                DataBaseManager.Instance(mContext).updateRemarkListItemByPlaylist(item.getFileId(), LibraryFileItem.getMediaSource(item.getMediaUrl(), true));
            }
            return repeat;
        } else {
            return -1;
        }

    }

    /**
     * Queues item right after the current track without switching to it, unless the list ends up
     * holding only this item, in which case it starts playing. Re-queuing the file that is already
     * current is ignored. After an insert, the player receives the tail of the list from the new
     * item onward through onPlayInsert.
     */
    public void addToNextPlay(MusicContent.MusicItem item) {
        if (mPlayList.size() > 0) {
            boolean exists = false;
            for (int i = 0; i < mPlayList.size(); i++) {
                if (mPlayList.get(i).getId() == item.getId()) {
                    exists = true;
                    break;
                }
            }

            if (mCurrentMusic != null) {
                int current = getIndex(mCurrentMusic, false);
                if (current != -1) {
                    //如果已存在
                    if (exists) {
                        if (item.getFileId() == mCurrentMusic.getFileId()) {
                            return;
                        }

                        int s = getIndex(item, false);
                        if (s > -1) {
                            mPlayList.remove(s);
                        }
                        // Removing s can shift the current entry, so its index is looked up again
                        // and stored as mCurrentIndex.
                        current = getIndex(mCurrentMusic, false);
                        mCurrentIndex = current;
                        mPlayList.add(current + 1, item);
                    } else {
                        mPlayList.add(current + 1, item);
                    }
                    // subList is a live view of mPlayList from the inserted item to the end. For
                    // current 2 in a 6-item list, it covers indices 3 to 5.
                    List<MusicContent.MusicItem> nextPlayList = mPlayList.subList(current + 1, mPlayList.size());

                    // A zero date on the current item is replaced by the present time in
                    // milliseconds.
                    mMusicPlayer.onPlayInsert(mCurrentMusic.getDate() == 0 ? System.currentTimeMillis() : mCurrentMusic.getDate(), nextPlayList);
                } else {
                    mPlayList.add(item);
                }
            } else {
                if (getIndex(item, false) == -1)
                    mPlayList.add(item);
            }
        } else {
            mPlayList.add(item);
        }
        // A size of one after insertion means item is the only entry, so it is made current and
        // played.
        if (mPlayList.size() == 1) {
            mCurrentMusic = item;
            mCurrentIndex = getIndex(mCurrentMusic, false);
            stopMusic();
            play(mCurrentMusic, true);
        }
    }

    /**
     * Finds the entry by file id when remvoe is true, otherwise by playlist id, and returns if
     * none matches. Removing the current entry picks the next entry, or the previous one if it was
     * last, as the new current. If the player was initialised, the new item plays; otherwise it is
     * only announced to the player and saved.
     */
    public void removeMusic(int fileId, boolean remvoe, boolean sendEvent) {
        int index = getIndex(fileId, remvoe);
        if (index == -1) {
            return;
        }
        if (index == mCurrentIndex) {

            SharedPreferencesUtils.setKey(mContext, "CURRENT_PLAY", "");
            mCurrentMusic = null;
            removeItem(fileId, remvoe);
            if (hasInit()) {
                stopMusic();
                if (mPlayList.size() > 0) {
                    // The old index is kept when it is still in range, where it now names the
                    // entry that followed the removed one. With 5 entries and index 4 removed, 4
                    // is past the new last index 3, so it becomes 3.
                    if (mCurrentIndex <= 0) {
                        mCurrentIndex = 0;
                    } else if (mCurrentIndex <= mPlayList.size() - 1) {
                        mCurrentIndex = mCurrentIndex;
                    } else {
                        mCurrentIndex = mCurrentIndex - 1;
                    }
                    mCurrentMusic = mPlayList.get(mCurrentIndex);
                    if (mCurrentMusic != null) {
                        // The player is marked initialised again, since stopMusic cleared that
                        // flag, before the new file is announced and played.
                        hasInit(true);
                        mMusicPlayer.onInit(mCurrentMusic.getFileId());
                        play(mCurrentMusic, true);
                        setCurrentCache(mCurrentMusic, 0);
                    }
                }
            } else {
                if (mPlayList.size() > 0) {
                    if (mCurrentIndex <= 0) {
                        mCurrentIndex = 0;
                    } else if (mCurrentIndex <= mPlayList.size() - 1) {
                        mCurrentIndex = mCurrentIndex;
                    } else {
                        mCurrentIndex = mCurrentIndex - 1;
                    }
                    mCurrentMusic = mPlayList.get(mCurrentIndex);
                    if (mCurrentMusic != null) {
                        mMusicPlayer.onInit(mCurrentMusic.getFileId());
                        setCurrentCache(mCurrentMusic, 0);
                    }
                }
            }

        } else {
            // Removing an entry before the current one shifts the current one left, so the index
            // drops by one; later entries leave the index unchanged.
            if (index < mCurrentIndex) {
                removeAndDecrease(index);
            } else {
                mPlayList.remove(index);
            }
        }
        // Callbacks hear success for the removed file id only when the removal was by file id.
        if (remvoe) {
            postSuccess(fileId);
        }
        //如果播放列表为空，设置为默认值
        if (mPlayList.size() <= 0) {
            mCurrentIndex = -1;
            SharedPreferencesUtils.setKey(mContext, "CURRENT_PLAY", "");
        }


        // The MusicCallBack is told after every removal that found an entry.
        if (callBack != null) {
            callBack.musicDelete();
        }
    }

    /**
     * Variant that stops playback only when stop is true and the player was initialised. A new
     * current item is chosen the same way, but it is not announced to the player, saved or played.
     */
    public void removeMusic(boolean stop, int fileId, boolean remvoe) {
        int index = getIndex(fileId, remvoe);
        if (index == -1) {
            return;
        }
        if (index == mCurrentIndex) {
            SharedPreferencesUtils.setKey(mContext, "CURRENT_PLAY", "");
            mCurrentMusic = null;
            removeItem(fileId, remvoe);
            if (hasInit()) {
                if (stop)
                    stopMusic();
            }
            if (mPlayList.size() > 0) {
                if (mCurrentIndex <= 0) {
                    mCurrentIndex = 0;
                } else if (mCurrentIndex <= mPlayList.size() - 1) {
                    mCurrentIndex = mCurrentIndex;
                } else {
                    mCurrentIndex = mCurrentIndex - 1;
                }
                mCurrentMusic = mPlayList.get(mCurrentIndex);
            }
        } else {
            if (index < mCurrentIndex) {
                removeAndDecrease(index);
            } else {
                mPlayList.remove(index);
            }
        }
        if (remvoe) {
            postSuccess(fileId);
        }
        //如果播放列表为空，设置为默认值
        if (mPlayList.size() <= 0) {
            mCurrentIndex = -1;
            SharedPreferencesUtils.setKey(mContext, "CURRENT_PLAY", "");
        }

        if (callBack != null) {
            callBack.musicDelete();
        }
    }

    /**
     * Used when the removed index lies before mCurrentIndex. For example, with current 3, removing
     * index 1 leaves the same track at index 2.
     */
    public void removeAndDecrease(int index) {
        mCurrentIndex--;
        mPlayList.remove(index);
    }

    /**
     * Removes only the first entry whose file id (remvoe true) or playlist id matches, and resets
     * the player's cache flag if it is the current item. mCurrentIndex is left to the caller to
     * adjust.
     */
    public void removeItem(int id, boolean remvoe) {
        for (int i = 0; i < mPlayList.size(); i++) {
            MusicContent.MusicItem item = mPlayList.get(i);
            if (remvoe) {
                if (item.getFileId() == id) {
                    if (mCurrentMusic != null) {
                        if (mCurrentMusic.getFileId() == id) {
                            mMusicPlayer.setCache(false);
                        }
                    }
                    mPlayList.remove(i);
                    L.e("removeItem", item.getTitle());
                    return;
                }

            } else {
                if (item.getId() == id) {
                    if (mCurrentMusic != null) {
                        if (mCurrentMusic.getId() == id) {
                            mMusicPlayer.setCache(false);
                        }
                    }
                    mPlayList.remove(i);
                    return;
                }
            }
        }

    }

    /**
     * Stops playback and reports success for each listed file id before the list is emptied. It
     * then cancels pending parse and download tasks and resets the selection, the init and cache
     * flags, and the saved current item.
     */
    public void clearAllMusic() {
        stopMusic();
        for (MusicContent.MusicItem item : mPlayList) {
            postSuccess(item.getFileId());
        }
        mPlayList.clear();
        mRandomList.clear();
        cancelAllParseTask();
        cancelAllCacheTask();
        mMusicPlayer.hasInit(false);
        mCurrentMusic = null;
        mCurrentIndex = -1;
        mMusicPlayer.setCache(false);
        SharedPreferencesUtils.setKey(mContext, "CURRENT_PLAY", "");

    }

    /**
     * Linear search by file id when remvoe is true, otherwise by playlist id; returns the first
     * match or -1.
     */
    public int getIndex(int id, boolean remvoe) {
        for (int i = 0; i < mPlayList.size(); i++) {
            if (remvoe) {
                if (mPlayList.get(i).getFileId() == id) {
                    return i;
                }
            } else {
                if (mPlayList.get(i).getId() == id) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Same search keyed by the item's ids. Callers use both keys: play looks up by playlist id,
     * while playCurrent and addMusic look up by file id.
     */
    public int getIndex(MusicContent.MusicItem item, boolean remvoe) {
        for (int i = 0; i < mPlayList.size(); i++) {
            if (remvoe) {
                if (mPlayList.get(i).getFileId() == item.getFileId()) {
                    return i;
                }
            } else {
                if (mPlayList.get(i).getId() == item.getId()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * PLAY_MODE holds "0", "1" or "2" for repeat, random and single; any other value keeps the
     * current mode. A saved CURRENT_PLAY item becomes mCurrentMusic, with the cache flag set and
     * its stored position handed to the player. JSON errors are printed and skipped.
     */
    public void getPlayCache() {
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(mContext, "PLAY_MODE"))) {
            switch (SharedPreferencesUtils.getKey(mContext, "PLAY_MODE")) {
                case "0":
                    mMode = Mode.MODE_REPEAT;
                    break;
                case "1":
                    mMode = Mode.MODE_RANDOM;
                    break;
                case "2":
                    mMode = Mode.MODE_SINGLE;
                    break;
            }
        }
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(mContext, "CURRENT_PLAY"))) {
            try {
                Object o = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(mContext, "CURRENT_PLAY"), MusicContent.MusicItem.class);
                if (o instanceof MusicContent.MusicItem) {
                    mCurrentMusic = (MusicContent.MusicItem) o;
                    // Gives -1 while the list does not hold the restored item, for example on a
                    // new instance whose list is still empty.
                    mCurrentIndex = getIndex(mCurrentMusic, false);
                    setCache(true);
                    mMusicPlayer.setCachePosition(mCurrentMusic.getCurrentPosition());
                    L.e("setCurrentCache", GsonUtils.jsonToString(mCurrentMusic));
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Marks the player initialised, then plays the current item's file path under the given file
     * id; mCurrentMusic must be non-null.
     */
    public void play(int fileId) {
        prepareOk();
        mMusicPlayer.play(fileId, mCurrentMusic.getFilePath());
    }

    /**
     * Makes item current and chooses a source. A non-empty local file whose mediaLocation is not 0
     * plays directly; an empty file is deleted and the item goes online; everything else,
     * including files with mediaLocation 0, goes through onlinePlay. With play false, a local file
     * or known stream is prepared but not started.
     */
    public void play(MusicContent.MusicItem item, boolean play) {
        mCurrentMusic = item;
        // Looked up by playlist id, so an item not in the list leaves the index at -1.
        mCurrentIndex = getIndex(mCurrentMusic, false);
        prepareMusic(mCurrentMusic);
        if (FileUtils.exists(mCurrentMusic.getFilePath())) { //如果有文件
            if (FileUtils.isFile(mCurrentMusic.getFilePath())) {
                if (FileUtils.getFileSize(new File(mCurrentMusic.getFilePath())) > 0) {
                    //判断本地文件是已下载还是本地文件
                    if (mCurrentMusic.getMediaLocation() != 0) {
                        // Callbacks hear success before playback, because no parse or download is
                        // needed for this item.
                        postSuccess(mCurrentMusic.getFileId());
                        if (play)
                            mMusicPlayer.play(mCurrentMusic.getFileId(), mCurrentMusic.getFilePath());
                    } else {
                        onlinePlay(item, play);
                    }
                } else {
                    // A zero-length file is deleted and the item is fetched online instead.
                    FileUtils.deleteFile(mCurrentMusic.getFilePath());
                    onlinePlay(item, play);
                }
            } else {
                onlinePlay(item, play);
            }
        } else { //其它按在线播放逻辑
            onlinePlay(item, play);
        }
    }

    /**
     * Like play(item, true) for mCurrentMusic, but the index is looked up by file id. Does nothing
     * when no item is current.
     */
    public void playCurrent() {
        if (mCurrentMusic == null) return;
        mCurrentIndex = getIndex(mCurrentMusic, true);
        prepareMusic(mCurrentMusic);
        if (FileUtils.exists(mCurrentMusic.getFilePath())) { //如果有文件
            if (FileUtils.isFile(mCurrentMusic.getFilePath())) {
                if (FileUtils.getFileSize(new File(mCurrentMusic.getFilePath())) > 0) {
                    //判断本地文件是已下载还是本地文件
                    if (mCurrentMusic.getMediaLocation() != 0) {
                        postSuccess(mCurrentMusic.getFileId());
                        mMusicPlayer.play(mCurrentMusic.getFileId(), mCurrentMusic.getFilePath());
                    } else {
                        onlinePlay(mCurrentMusic, true);
                    }
                } else {
                    FileUtils.deleteFile(mCurrentMusic.getFilePath());
                    onlinePlay(mCurrentMusic, true);
                }
            } else {
                onlinePlay(mCurrentMusic, true);
            }
        } else { //其它按在线播放逻辑
            onlinePlay(mCurrentMusic, true);
        }
    }

    /**
     * Selects the entry with this file id and plays it. Unlike play, any existing regular file is
     * used whatever its size or mediaLocation. When no entry matches, it returns with
     * mCurrentIndex set to -1 by the assignment in the test.
     */
    public void playByFildId(int fileId) {
        if ((mCurrentIndex = getIndex(fileId, true)) == -1) return;
        MusicContent.MusicItem item = mPlayList.get(mCurrentIndex);
        mCurrentMusic = item;
        L.e("当前实体文件路径", item.getFilePath());
        prepareMusic(item);
        if (FileUtils.exists(item.getFilePath())) { //如果有文件
            if (FileUtils.isFile(item.getFilePath())) {
                mMusicPlayer.play(item.getFileId(), item.getFilePath());
            } else {
                onlinePlay(item, true);
            }
        } else { //其它按在线播放逻辑
            onlinePlay(item, true);
        }
    }

    /**
     * Saves item with position 0, clears stop_all so parse results may start playback again, and
     * tells the player a new item is being prepared.
     */
    private void prepareMusic(MusicContent.MusicItem item) {
        setCurrentCache(item, 0);
        stop_all = false;
        mMusicPlayer.onPrepare();
    }

    /**
     * True when the file path is missing or is not a regular file, that is, when the item has to
     * be fetched.
     */
    private boolean online(MusicContent.MusicItem item) {
        if (!FileUtils.exists(item.getFilePath()) || !FileUtils.isFile(item.getFilePath())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A known sourceUrl is streamed when play is true and is also queued for download to disk.
     * Without one, the media URL is submitted for parsing, and onParseRemoteResponse later fills
     * sourceUrl and plays the item if it is still current.
     */
    private void onlinePlay(MusicContent.MusicItem item, boolean play) {
        if (!TextUtils.isEmpty(item.getSourceUrl())) {
            //在线音乐逻辑
            if (play)
                mMusicPlayer.play(item.getFileId(), item.getSourceUrl());
            //加入缓存下载列表
            putToCache(item);
        } else {//重新解析逻辑
            loading_music = true;
            parseMusic(item.getFileId(), item);
        }
    }

    /**
     * Sets the player's init flag only if it is not already set.
     */
    private void prepareOk() {
        if (!mMusicPlayer.hasInit()) {
            mMusicPlayer.hasInit(true);
        }
    }


    /**
     * Starts a download of sourceUrl and returns its task id. The file name comes from
     * LibraryFileItem.newFileName on the source URL and title, with the format as extension when
     * one is set; the directory type depends on mediaLocation and, for other locations, on state.
     * filePath is cleared and the target kept as tempFilePath until onDownloadSuccess makes it the
     * real path.
     */
    private int cache(MusicContent.MusicItem item) {
        LibraryFileItem.createTempSaveDir(DataBaseManager.Instance(mContext).getBackUpLocation());
        String path;
        if (item.getMediaLocation() == 4) {
            path = LibraryFileItem.getLocalSaveTypeDir(16)
                    + LibraryFileItem.newFileName(TextUtils.isEmpty(item.getSourceUrl()) ? "" : item.getSourceUrl(), item.getTitle())
                    + (!TextUtils.isEmpty(item.getFormat()) ? "." + item.getFormat() : "");
        } else if (item.getMediaLocation() == 0) {
            path = LibraryFileItem.getLocalSaveTypeDir(16)
                    + LibraryFileItem.newFileName(TextUtils.isEmpty(item.getSourceUrl()) ? "" : item.getSourceUrl(), item.getTitle())
                    + (!TextUtils.isEmpty(item.getFormat()) ? "." + item.getFormat() : "");
        } else {
            path = LibraryFileItem.getLocalSaveTypeDir(item.getState() == 1 ? 2 : 16)
                    + LibraryFileItem.newFileName(TextUtils.isEmpty(item.getSourceUrl()) ? "" : item.getSourceUrl(), item.getTitle())
                    + (!TextUtils.isEmpty(item.getFormat()) ? "." + item.getFormat() : "");
        }
        L.e("缓存路径", path);
        // A null or empty sourceUrl is passed as an empty string, so downloadFile never gets a
        // null URL.
        int task = LinkMobileUtil.get().downloadFile(
                TextUtils.isEmpty(item.getSourceUrl()) ? "" : item.getSourceUrl(),
                path,
                "",
                true,
                0,
                128);
        item.setFilePath("");
        item.setTempFilePath(path);
        item.setSourceUrl(item.getSourceUrl());
        return task;
    }

    /**
     * Starts at most one download per file id; the returned task id becomes the key the download
     * callbacks look up.
     */
    private void putToCache(MusicContent.MusicItem item) {
        if (!existsDownload(item)) {
            int taskID;
            downLoadCache.put(taskID = cache(item), item);
            L.e("加入下载列表中", item.getTitle() + "-->\t下载地址:" + item.getSourceUrl());
        } else {
            L.e("该歌曲已在下载列表中", item.getTitle() + "-->\t下载地址:" + item.getSourceUrl());
        }
    }

    /**
     * Scans the values because downLoadCache is keyed by task id, not by file id.
     */
    private boolean existsDownload(MusicContent.MusicItem item) {
        for (Map.Entry<Integer, MusicContent.MusicItem> entry : downLoadCache.entrySet()) {
            if (item.getFileId() == entry.getValue().getFileId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes the entry for a task id and deletes the file at that item's filePath.
     */
    private void removeDownloadCache(int key) {
        for (Map.Entry<Integer, MusicContent.MusicItem> entry : downLoadCache.entrySet()) {
            if (key == entry.getKey()) {
                FileUtils.deleteFile(entry.getValue().getFilePath());
                downLoadCache.remove(entry.getKey());
                L.e("删除下载列表", GsonUtils.jsonToString(entry.getValue()));
                return;
            }
        }
    }

    /**
     * Forgets the download entry for a file id without deleting any file, so a later putToCache
     * can start a fresh download for it.
     */
    private void removeDownloadCacheByFileId(int fileId) {
        for (Map.Entry<Integer, MusicContent.MusicItem> entry : downLoadCache.entrySet()) {
            if (fileId == entry.getValue().getFileId()) {
                downLoadCache.remove(entry.getKey());
                L.e("removeDownloadCacheByFileId", GsonUtils.jsonToString(entry.getValue()));
                return;
            }
        }
    }


    /**
     * Parse-cache counterparts of the download lookups above; neither one cancels the
     * LinkMobileUtil task.
     */
    private void removeParseCache(int key) {
        for (Map.Entry<Integer, MusicContent.MusicItem> entry : parseCache.entrySet()) {
            if (key == entry.getKey()) {
                parseCache.remove(entry.getKey());
                L.e("删除解析列表", GsonUtils.jsonToString(entry.getValue()));
                return;
            }
        }
    }

    private synchronized void removeParseCacheByFileId(int fileId) {
        for (Map.Entry<Integer, MusicContent.MusicItem> entry : parseCache.entrySet()) {
            if (fileId == entry.getValue().getFileId()) {
                parseCache.remove(entry.getKey());
                L.e("removeParseCacheByFileId", GsonUtils.jsonToString(entry.getValue()));
                return;
            }
        }
    }


    public void seekTo(int position) {
        mMusicPlayer.seekTo(position);
    }

    public void pause() {
        mMusicPlayer.pause();
    }

    public void restart() {
        setVideo(false);
        mMusicPlayer.restart();
    }

    /**
     * The player is marked uninitialised before being released; handleParseError only advances the
     * list while this flag is false.
     */
    public void stopMusic() {
        L.e("stop", "stop");
        mMusicPlayer.hasInit(false);
        release();
    }

    /**
     * Besides releasing the player, this cancels its work and sets stop_all. Until prepareMusic
     * runs again, pending parse results and errors therefore cannot restart playback.
     */
    public synchronized void stopAll() {
        release();
        mMusicPlayer.onCancelAll();
        stop_all = true;
    }

    public synchronized void release() {
        mMusicPlayer.release();
    }

    public void cancelAll() {
        mMusicPlayer.cancelAll();

    }

    public synchronized void setCache(boolean is) {
        mMusicPlayer.setCache(is);
    }

    public void setVideo(boolean video) {
        this.video = video;
    }

    public boolean isVideo() {
        return video;
    }

    /**
     * Stores the position on item and writes item as JSON to CURRENT_PLAY so getPlayCache can
     * restore it; a null item is ignored.
     */
    public synchronized void setCurrentCache(MusicContent.MusicItem item, int currentPosition) {
        if (item == null) return;
        item.setCurrentPosition(currentPosition);
        item.setDuration(item.getDuration());
        SharedPreferencesUtils.setKey(mContext, "CURRENT_PLAY", GsonUtils.jsonToString(item));
        L.e("setCurrentCache", GsonUtils.jsonToString(item));
    }

    /**
     * Renames the entry with this file id and points it at the new path. When it is the current
     * item, the saved copy is read back, patched and written again so a later restore sees the new
     * name. Failures while reading the saved JSON are printed and skipped.
     */
    public synchronized void renameMusic(int fileId, String title, String path) {
        int index;
        if ((index = getIndex(fileId, true)) == -1) return;
        mPlayList.get(index).setTitle(title);
        mPlayList.get(index).setFilePath(path);
        if (mCurrentMusic != null) {
            if (mCurrentMusic.getFileId() == fileId) {
                mCurrentMusic.setTitle(title);
                mCurrentMusic.setFilePath(path);
                try {
                    MusicContent.MusicItem musicItem = (MusicContent.MusicItem)
                            GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(mContext, "CURRENT_PLAY"), MusicContent.MusicItem.class);
                    musicItem.setTitle(title);
                    musicItem.setFilePath(path);
                    SharedPreferencesUtils.setKey(mContext, "CURRENT_PLAY", GsonUtils.jsonToString(musicItem));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public MusicContent.MusicItem getCurrentMusic() {
        return mCurrentMusic;
    }


    public boolean hasInit() {
        return mMusicPlayer.hasInit();
    }

    public void hasInit(boolean f) {
        mMusicPlayer.hasInit(f);
    }

    public Mode getMode() {
        return mMode;
    }

    public MusicPlayerList setMode(Mode mMode) {
        this.mMode = mMode;
        return this;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this queue and can leave
     * mCurrentIndex pointing at the wrong entry.
     */
    public List<MusicContent.MusicItem> getPlayList() {
        return mPlayList;
    }

    /**
     * Derives a value in [min, max - 1] from the clock's milliseconds; for example, min 0, max 5
     * and a time ending in 123 give 123 % 5 = 3. max must exceed min, since equal bounds divide by
     * zero and throw ArithmeticException.
     */
    public int getRandomIndex(int min, int max) {
        return (int) ((System.currentTimeMillis() % (max - min)) + min);
    }

    /**
     * Uniform integer in [min, max] inclusive. Math.random() is below 1, so min 0, max 4 and a
     * draw of 0.99 give 4.95, which truncates to 4.
     */
    public int getRandomNum(int Min, int Max) {
        int Result = (int) (Min + (Math.random() * (Max - Min + 1)));
        return Result;
    }

    /**
     * The same draw, repeated while it equals current if the list has more than two entries. With
     * one or two entries, the current index can come back.
     */
    public int getRandomNum(int min, int max, int current) {
        int random = (int) (min + (Math.random() * (max - min + 1)));
        if (mPlayList.size() > 2) {
            if (random == current) {
                random = getRandomNum(min, max, current);
            }
        }

        return random;
    }

    /**
     * Draws until it finds an index not in mRandomList and records it. The range must still hold
     * an unused index or the recursion does not stop, which is why setRandomIndex clears the
     * history when it is full.
     */
    public int getNoSampleRandom(int Min, int Max) {
        int Result = getRandomNum(Min, Max);
        if (!mRandomList.contains(Result)) {
            mRandomList.add(Result);
        } else {
            Result = getNoSampleRandom(Min, Max);
        }
        return Result;
    }

    /**
     * Only the list reference is replaced; mCurrentIndex and mCurrentMusic stay as they were, so
     * callers must select the current item again.
     */
    public void setPlayList(List<MusicContent.MusicItem> mPlayList) {
        this.mPlayList = mPlayList;
    }

    /**
     * Lifecycle and insert listeners are registered on the shared player, not on this object.
     */
    public void setLifeCycle(PlayLifeCycle playLifeCycle) {
        mMusicPlayer.setLifeCycle(playLifeCycle);
    }

    public void removeLifeCycle(PlayLifeCycle playLifeCycle) {
        mMusicPlayer.removeLifeCycle(playLifeCycle);
    }

    public void setPlayInsertListener(PlayInsertListener playInsertListener) {
        mMusicPlayer.setPlayInsertListener(playInsertListener);
    }

    public boolean isPlaying() {
        return mMusicPlayer.isPlaying();
    }


    /**
     * Ignored when the list is empty or after stopAll. Otherwise the current item is marked
     * failed, and its source URL is cleared in memory and in the library table so the next attempt
     * parses it again; its pending download is also forgotten. Non-random playback moves on unless
     * it is at the last entry, while random mode and single-entry lists stop.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mPlayList.size() == 0) return false;
        if (stop_all) return false;
        sendError();
        if (mCurrentMusic!=null) {
            mCurrentMusic.setSourceUrl("");
            removeDownloadCacheByFileId(mCurrentMusic.getFileId());
            DataBaseManager.Instance(null).updateLibrarySourceUrl(mCurrentMusic.getFileId(),"");
        }
        if (mPlayList.size() > 1) {
            if (getMode() != Mode.MODE_RANDOM) {
                if (mCurrentIndex < mPlayList.size() - 1) {
                    playNext();
                } else {
                    stopMusic();
                }
            } else {
                stopMusic();
            }
        } else {
            stopMusic();
        }
        mMusicPlayer.onError(new Exception());
        L.e("PlayerOnError", "PlayerOnError");
        // Returning false tells MediaPlayer the error was not handled.
        return false;
    }

    /**
     * For mediaLocation 4, a file path that is not a URL is deleted. The item is then marked for
     * retry, and callbacks receive a failure for its file id.
     */
    public void sendError() {

        if (mCurrentMusic != null) {
            //如果是本地文件，则重置

            if (mCurrentMusic.getMediaLocation() == 4) {
                if (!StringUtil.isUrl(mCurrentMusic.getFilePath()))
                    FileUtils.deleteFile(mCurrentMusic.getFilePath());
            }
            mCurrentMusic.setRetry(true);
            postFailed(mCurrentMusic.getFileId());
        }
    }

    /**
     * Called by the player with progress. DateUtils.formatElapsedTime turns seconds into text, so
     * 245 becomes 04:05. The position is saved with the item, so getPlayCache can pass it back to
     * the player later.
     */
    @Override
    public void onMusicCache(int duration, int currentPosition) {
        if (mCurrentMusic != null) {
            mCurrentMusic.setDuration(DateUtils.formatElapsedTime(duration));
            mCurrentMusic.setCurrentPosition(currentPosition);
            setCurrentCache(mCurrentMusic, currentPosition);
        }
    }

    @Override
    public void onRequestFromRemoteWwebServerResponse(int downLoadID, int statusCode, String responseString) {

    }

    /**
     * Only tasks started by putToCache are handled. Success is reported when the download starts,
     * and only for items other than the current one.
     */
    @Override
    public void onDownloadBegin(int downloadID, long fileSize, boolean supportRange) {
        if (!downLoadCache.containsKey(downloadID)) return;
        MusicContent.MusicItem item = downLoadCache.get(downloadID);
        if (item != null) {
            if (mCurrentMusic != null) {
                if (mCurrentMusic.getFileId() != item.getFileId()) {
                    postSuccess(item.getFileId());
                }
            } else {
                postSuccess(item.getFileId());
            }
        }
    }

    /**
     * Percent from byte counts: 300 of 1200 gives 0.25 * 100 = 25. A total of 0 or less skips the
     * report, which avoids dividing by zero.
     */
    @Override
    public void onDownloading(long current, long total, int downLoadID, long taskID) {
        if (!downLoadCache.containsKey(downLoadID)) return;
        MusicContent.MusicItem item = downLoadCache.get(downLoadID);
        if (item != null && total > 0) {
            item.setFileSize(total);
            onCacheResponse(item.getFilePath(), item.getFileId(), (int) (((float) current / (float) total) * 100));
        }
    }

    /**
     * Makes tempFilePath the real path in the playlist, and updates the library entry when the
     * downloads view does not already list the file. It then reports 100 percent, clears the retry
     * flag and forgets the task.
     */
    @Override
    public void onDownloadSuccess(int downloadID) {
        if (!downLoadCache.containsKey(downloadID)) return;
        MusicContent.MusicItem item = downLoadCache.get(downloadID);
        if (item != null) {
            // The library title is the temp path with the local save-directory prefix removed.
            String title = item.getTempFilePath().replace(LibraryFileItem.getLocalSaveDir(), "");
            String path = item.getTempFilePath();
            updateMusicPath(item.getFileId(), path, item.getMediaLocation());
            item.setFilePath(path);

            //更新下载列表
            if (MidLayoutViewPlus.Instance().getLibraryView().getDownloadsView().getDownloadsAdapter().hasDownloadItem(item.getFileId()) == null) {
                // Items with mediaLocation 0 get no library update; items with state 1 get the
                // detailed update with size and location.
                if (item.getMediaLocation() == 4) {
                    DataBaseManager.Instance(mContext).updateToLibrary(item.getFileId(), title);
                } else if (item.getMediaLocation() != 0) {
                    if (item.getState() == 1) {
                        DataBaseManager.Instance(mContext).updateToLibrary(item.getFileId(), item.getMediaLocation(), item.getFileSize(), title, "", false, true);
                    } else {
                        DataBaseManager.Instance(mContext).updateToLibrary(item.getFileId(), title);
                    }
                }
            }
            onCacheResponse(item.getFilePath(), item.getFileId(), 100);
            item.setRetry(false);
            downLoadCache.remove(downloadID);
        }
    }

    /**
     * Drops the entry through removeDownloadCache, which also deletes the file at the item's
     * filePath; no callback is notified.
     */
    @Override
    public void onDownloadFailed(int downloadID, int statusCode) {
        L.e("onDownloadFailed", "onDownloadFailed");
        removeDownloadCache(downloadID);
    }

    /**
     * On an HTTP failure the task is dropped and callbacks get a failure. sourceUrl is cleared in
     * the item and in the library, so the next onlinePlay sends the media URL for parsing instead
     * of reusing the old URL.
     */
    @Override
    public void onDownloadHttpFailed(int downloadID, int statusCode) {


        if (!downLoadCache.containsKey(downloadID)) {
            return;
        }

        L.e("onDownloadHttpFailed", "onDownloadHttpFailed-->,code-->" + statusCode + "\t" + GsonUtils.jsonToString(mCurrentMusic));

        MusicContent.MusicItem item;
        for (Map.Entry<Integer, MusicContent.MusicItem> entry : downLoadCache.entrySet()) {
            item = entry.getValue();
            if (downloadID == entry.getKey()) {
                removeDownloadCache(downloadID);
                postFailed(item.getFileId());
                item.setSourceUrl("");
                DataBaseManager.Instance(mContext).updateLibrarySourceUrl(item.getFileId(),"");
                break;
            }
        }

    }

    /**
     * Without a media URL, a not-found toast is shown and nothing is queued. Otherwise a parse
     * starts with the cookies saved for that URL, unless one is already pending for the same file
     * id.
     */
    private void parseMusic(int fileID, MusicContent.MusicItem item) {
        boolean exists = existsParse(fileID);
        if (TextUtils.isEmpty(item.getMediaUrl())) {
            CustomToast.showToast(mContext, mContext.getResources().getString(R.string.file_is_not_found), R.drawable.ic_toast_fail);
            return;
        }

        if (!exists) {
            String cookie = CookiesManagerUtils.getCookiesByUrl(item.getMediaUrl(), mContext);
            int taskID = LinkMobileUtil.get().parseRemoteUrl(item.getMediaUrl(), cookie);
            parseCache.put(taskID, item);
            L.e("解析数据", GsonUtils.jsonToString(item));
        } else {
            L.e("已经在解析列表中", GsonUtils.jsonToString(item));
        }
    }

    private boolean existsParse(int fileId) {
        for (Map.Entry<Integer, MusicContent.MusicItem> entry : parseCache.entrySet()) {
            if (fileId == entry.getValue().getFileId()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels every pending parse except the one for fileId and reports success for each cancelled
     * file. ConcurrentHashMap allows removal while its entry set is being iterated.
     */
    private void cancelTask(int fileId) {
        for (Map.Entry<Integer, MusicContent.MusicItem> entry : parseCache.entrySet()) {
            MusicContent.MusicItem item = entry.getValue();
            if (fileId != item.getFileId()) {
                LinkMobileUtil.get().cancelDownoad(entry.getKey());
                parseCache.remove(entry.getKey());
                postSuccess(item.getFileId());
                L.e("cancelTask", GsonUtils.jsonToString(item));
            }
        }
    }


    /**
     * Cancels each pending parse task with LinkMobileUtil, then empties parseCache; an empty map
     * returns at once.
     */
    public void cancelAllParseTask() {
        if (parseCache.isEmpty()) return;
        for (Map.Entry<Integer, MusicContent.MusicItem> entry : parseCache.entrySet()) {
            LinkMobileUtil.get().cancelDownoad(entry.getKey());
            L.e("cancelAllParseTask", GsonUtils.jsonToString(entry.getValue()));
        }
        parseCache.clear();
    }

    /**
     * Same for downloads; the partial files are not deleted here.
     */
    private void cancelAllCacheTask() {
        if (downLoadCache.isEmpty()) return;
        for (Map.Entry<Integer, MusicContent.MusicItem> entry : downLoadCache.entrySet()) {
            LinkMobileUtil.get().cancelDownoad(entry.getKey());
        }
        downLoadCache.clear();
    }

    /**
     * Points the first entry with this file id at a downloaded path and sets its location and
     * state 1. If it is the current item, the list object becomes mCurrentMusic, keeps the old
     * position, and is saved with the player's live position.
     */
    public void updateMusicPath(int fileId, String path, int mediaLocation) {
        for (MusicContent.MusicItem item : mPlayList) {
            if (item.getFileId() == fileId) {
                item.setFilePath(path);
                item.setMediaLocation(mediaLocation);
                item.setState(1);
                if (mCurrentMusic != null) {
                    if (mCurrentMusic.getFileId() == item.getFileId()) {
                        item.setCurrentPosition(mCurrentMusic.getCurrentPosition());
                        mCurrentMusic = item;
                        setCurrentCache(item, mMusicPlayer == null ? 0 : mMusicPlayer.getCurrentPosition());
                    }
                }
                break;
            }
        }
    }

    /**
     * Sets the cover of the first entry with this file id, saving it again when it is the current
     * item.
     */
    public void updateMusicCover(int fileId, String path) {
        for (MusicContent.MusicItem item : mPlayList) {
            if (item.getFileId() == fileId) {
                item.setCover(path);
                if (mCurrentMusic != null) {
                    if (mCurrentMusic.getFileId() == item.getFileId()) {
                        mCurrentMusic = item;
                        setCurrentCache(item, mMusicPlayer == null ? 0 : mMusicPlayer.getCurrentPosition());
                    }
                }
                break;
            }
        }
    }

    /**
     * Only the first entry with this file id is updated; mCurrentMusic is updated separately by
     * the caller.
     */
    public void updateMusicSourceUrl(int fileId, String url) {
        for (MusicContent.MusicItem item : mPlayList) {
            if (item.getFileId() == fileId) {
                item.setSourceUrl(url);
                L.e("updateMusicSourceUrl", url);
                break;
            }
        }
    }

    /**
     * Brings the queue in line with rows from the database and removes every row it uses from the
     * caller's list. Returns true and sends event 10006 when entries were removed or the current
     * item was replaced.
     */
    public boolean updateMusicByMediaUrl(List<DataBaseManager.PlaylistItem> allListItem) {
        int defaultPlayListSize = mPlayList.size();
        boolean isCurrent = false;
        for (int i = 0; i < mPlayList.size(); i++) {
            MusicContent.MusicItem musicItem = mPlayList.get(i);
            List<DataBaseManager.PlaylistItem> analyze = allListItem;

            for (int k = 0; k < analyze.size(); k++) {
                DataBaseManager.PlaylistItem item = analyze.get(k);
                // A row with a playlist id replaces the entry with that id by a new item built
                // from the row. A row without one (-1) removes the entry with the same file id.
                if (item.mPlaylistId != -1) {
                    if (item.mPlaylistId == musicItem.getId()) {
                        MusicContent.MusicItem musicContent = new MusicContent.MusicItem(item.mPlaylistId, item.mFileId, item.mCoverUrl,
                                item.mShowname, "", item.mDuration, item.getAbsolutePath(), item.mSourceUrl,
                                item.mVideoUrl, item.mMediaUrl, item.mMediaLocation, item.mFormat, item.mState, item.mDate);
                        mPlayList.set(i, musicContent);
                        DataBaseManager.Instance(mContext).updateRemarkListItemByPlaylist(musicContent.getFileId(), LibraryFileItem.getMediaSource(musicContent.getMediaUrl(), true));
                        if (mCurrentMusic != null) {
                            if (LibraryFileItem.getMediaSource(mCurrentMusic.getMediaUrl(), false).contains(LibraryFileItem.getMediaSource(musicContent.getMediaUrl(), false))
                                    || LibraryFileItem.getMediaSource(musicContent.getMediaUrl(), false).contains(LibraryFileItem.getMediaSource(mCurrentMusic.getMediaUrl(), false))) {
                                isCurrent = true;
                                mCurrentMusic = musicContent;
                                setCurrentCache(musicContent, mMusicPlayer == null ? 0 : mMusicPlayer.getCurrentPosition());
                            }
                        }
                        // Used rows are removed from allListItem, and k is stepped back so the
                        // next row is not skipped.
                        allListItem.remove(k);
                        k--;
                    }


                } else {
                    if (musicItem.getFileId() == item.mFileId) {
                        mPlayList.remove(i);
                        allListItem.remove(k);
                        k--;
                        i--;
                    }
                }
            }
        }
        int currentPlayListSize = mPlayList.size();

        // Both cases are announced with event 10006, but only removing entries means the current
        // index has to be found again by file id.
        if (defaultPlayListSize > currentPlayListSize || isCurrent) {
            if (defaultPlayListSize > currentPlayListSize) {
                mCurrentIndex = mCurrentMusic == null ? -1 : getIndex(mCurrentMusic, true);
            }
            EventBusManager.sendEvent(new EventBase<>(10006));
            return true;
        }

        return false;
    }

    /**
     * Every registered ParseCallback is told the file is ready, with false as the second argument.
     */
    public void postSuccess(int fileId) {
        for (ParseCallback runnable : mParseCallbackListeners) {
            runnable.onSuccess(fileId, false);
        }
    }

    /**
     * Every registered ParseCallback is told the file failed.
     */
    public void postFailed(int fileId) {

        for (ParseCallback runnable : mParseCallbackListeners) {
            runnable.onFailed(fileId);
        }
    }

    /**
     * Ignores task ids not in parseCache. A login error opens the web login page; a single parse
     * result object gives the item its audio stream, saves it, plays or announces it, and starts
     * caching it. A JSON array or any exception is reported through handleParseError.
     */
    @Override
    public void onParseRemoteResponse(int downloadID, int statusCode, String responseString) {
        if (!parseCache.containsKey(downloadID)) return;

        MusicContent.MusicItem item = parseCache.get(downloadID);
        try {
            JSONObject data = new JSONObject(responseString);
            //处理特殊情况（如登录等）
            JSONObject errorData = data.optJSONObject("code");
            // A response without a code object makes optJSONObject return null and this line
            // throw; the catch reports that as a parse error.
            String error = errorData.optString("error");
            String redirect_url = errorData.optString("redirect_url");

            // Error 10003 with a redirect URL opens the web login page. FLAG_ACTIVITY_NEW_TASK is
            // required because mContext need not be an Activity. Either way the response ends
            // here, and the finally block drops the parse task.
            if (error.equals("10003")) {
                if (!TextUtils.isEmpty(redirect_url)) {

                    DataTrace.dataTrace(mContext, "url_user_login", null);
                    Intent intent = new Intent(mContext, WebLoginDiscoverActivity.class);
                    intent.putExtra("url_extra", redirect_url);
                    intent.putExtra("EXTRA_FLAG_AUTO_CLOSE", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    mContext.startActivity(intent);
                }
                return;
            }


            //实体
            if (!data.has("data") || !JsonUtils.isJSONArray(data.getString("data")) || item == null) {

                // Reached when data is missing, is not a JSON array, or the item is unknown; data
                // is then read as one parse result object.
                Object object = GsonUtils.jsonToObject(data.optJSONObject("data").toString(), OriginParseData.class);
                if (object instanceof OriginParseData) {
                    if (item == null) return;
                    OriginParseData parseData = (OriginParseData) object;
                    parseData.setUrl(item.getMediaUrl());
                    // These calls pick the audio and video streams read below; without an audio
                    // stream the item fails.
                    parseData.setDefaultAudio();
                    parseData.setDefaultVideo();

                    if (parseData.getDefaultAudio() == null) {
                        handleParseError(item.getFileId(), new Exception());
                        return;
                    }
                    String videUrl = "";
                    if (parseData.getDefaultVideo() != null) {
                        videUrl = parseData.getDefaultVideo().getUrl();
                    }
                    String audioUrl = parseData.getDefaultAudio().getUrl();
                    String fir = parseData.getDefaultAudio().getExt();

                    // The chosen audio URL and extension become the item's stream and format, in
                    // the list entry and in the library table, before playback is considered.
                    item.setSourceUrl(parseData.getDefaultAudio().getUrl());
                    item.setFormat(parseData.getDefaultAudio().getExt());
                    updateMusicSourceUrl(item.getFileId(), item.getSourceUrl());
                    DataBaseManager.Instance(mContext).updateLiaryUrl(item.getFileId(), videUrl, audioUrl, fir, parseData.getInfo().getDuration(), parseData.getDefaultAudio().getFormatNote());
                    if (mCurrentMusic != null) {
                        if (mCurrentMusic.getFileId() == item.getFileId()) {
                            mCurrentMusic.setSourceUrl(item.getSourceUrl());
                            // After stopAll nothing starts; in video mode the callbacks are only
                            // told the URL is ready.
                            if (!stop_all) {
                                if (!video) {
                                    L.e("解析结果", GsonUtils.jsonToString(parseData));
                                    play(mCurrentMusic, true);
                                } else {
                                    postSuccess(item.getFileId());
                                }
                            }
                        } else {
                            postSuccess(item.getFileId());
                        }
                    } else {
                        postSuccess(item.getFileId());
                    }
                    // Every successful parse also starts a background download of the audio
                    // stream.
                    putToCache(item);

                }


            } else { //列表
                // A JSON array in data counts as a failed parse for this item.
                L.e("handleParseError", item.getFileId() + "");
                handleParseError(item.getFileId(), new Exception());
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (item != null)
                handleParseError(item.getFileId(), e);
        } finally {
            // Runs on every path, including the early return for error 10003, so a task id is
            // never matched twice.
            removeParseCache(downloadID);
        }

    }

    /**
     * Returns early when the list is empty or after stopAll. With several entries and an
     * uninitialised player, non-random mode advances unless it is at the last entry, and random
     * mode stops. A single entry stops. The player's onError and then the ParseCallbacks are told
     * of the failure.
     */
    public void handleParseError(int fileId, Exception e) {
        if (mPlayList.size() == 0) return;
        if (stop_all) return;
        // Posting to the main Looper runs the player calls on the main thread, whatever thread
        // delivered the parse result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mPlayList.size() > 1) {
                    if (!mMusicPlayer.hasInit()) {
                        if (getMode() != Mode.MODE_RANDOM) {
                            if (mCurrentIndex != mPlayList.size() - 1)
                                playNext();
                        } else {
                            stopMusic();
                        }
                    }
                } else {
                    stopMusic();
                }
                mMusicPlayer.onError(e);
                postFailed(fileId);
            }
        });

    }

    /**
     * Pause, cancel, conversion, resume and waiting notifications from the download library need
     * no action here; their bodies are empty.
     */
    @Override
    public void onPause(int downLoadID) {

    }

    @Override
    public void onDownloadCancel(int downLoadID) {

    }

    @Override
    public void onMp3ConvertProgress(int downLoadID, int progress) {

    }

    @Override
    public void onConvertProgress(int downLoadID, int progress, int total) {

    }

    @Override
    public void onGoon(int downLoadID) {

    }

    @Override
    public void onWating(int downLoadID) {

    }

    /**
     * Observer told after removeMusic deletes an entry.
     */
    public interface MusicCallBack {

        void musicDelete();
    }

    /**
     * getPlayCache maps the stored strings "0", "1" and "2" to these constants in declaration
     * order.
     */
    public enum Mode {
        MODE_REPEAT,
        MODE_RANDOM,
        MODE_SINGLE
    }

    public interface CacheListener {

        void onCache(String path, int fileId, int progress);
    }

    /**
     * The listener's class name is the key, so one listener per class is kept.
     */
    public void setCacheListener(CacheListener callback) {
        mCacheListeners.put(callback.getClass().getName(), callback);
    }

    /**
     * Fans download progress out to every registered listener; onDownloadSuccess always ends a
     * download with 100.
     */
    public void onCacheResponse(String path, int fileId, int progress) {
        for (Map.Entry<String, CacheListener> entry : mCacheListeners.entrySet()) {
            entry.getValue().onCache(path, fileId, progress);
        }
    }

    /**
     * A callback already present, compared with equals, is not added again.
     */
    public void setParseCallback(ParseCallback callback) {
        if (!mParseCallbackListeners.contains(callback)) {
            mParseCallbackListeners.add(callback);
        }
    }
}
