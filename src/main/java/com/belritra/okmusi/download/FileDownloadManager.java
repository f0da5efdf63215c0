/*
 * Keeps the queue of unfinished downloads in mDownloads and drives each entry through parsing,
 * native download, optional conversion and the final move into the library folder, using
 * LinkMobileUtil for the native work and DataBaseManager for persistence. Entries are matched to
 * native callbacks by their callback id (getId, which holds either a parse id or a download id, or
 * -1 when nothing is running) and to database rows by getDbId. New work arrives as JSON through
 * onMessageEvent, as batch rows from the database listener, or as parse responses that start the
 * native download through nativeDownload. On success the file is renamed and moved, the database,
 * playlists and player are updated, and the entry leaves the queue while both listener lists are
 * told. getInstance, initDownloadsData and setLinkMobileListener must run before listeners are
 * added or callbacks arrive, because the listener lists and the random generator are only created
 * in initDownloadsData.
 */
package com.belritra.okmusi.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.linkutil.LinkMediaUtil;
import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.linkutil.PostHandler;
import com.belritra.linkutil.callback.OnDownloadListener;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.business.DownloadLimit;
import com.belritra.okmusi.business.SpeedUp;
import com.belritra.okmusi.config.DataTrace;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.entity.LibraryFileItem;
import com.belritra.okmusi.entity.MusicParseData;
import com.belritra.okmusi.entity.OriginDownloadData;
import com.belritra.okmusi.entity.OriginParseData;
import com.belritra.okmusi.music.DownloadNotification;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.net.CookiesManagerUtils;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import com.evrolor.libffmpeg.FFmpegUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives native download progress, remote parse responses, database batch-insert
 * notifications and conversion progress, so every callback shares the same queue and lock.
 */
public class FileDownloadManager implements OnDownloadListener, OnParseRemoteUrlListener,
        DataBaseManager.BatchDownloadListener, FFmpegUtils.ConvertCallback {

    public static final int MediaMuisc = 1;
    public static final int MediaVideo = 2;
    private Context mContext;
    private static FileDownloadManager mInstance;
    /**
     * Live queue of unfinished downloads; new entries are inserted at index 0, so the newest item
     * comes first, and entries are found either by dbId or by callback id.
     */
    private List<LibraryFileItem> mDownloads = new ArrayList<LibraryFileItem>();
    /**
     * Created in initDownloadsData; until then this field is null, so adding a listener or
     * receiving any progress callback before that call would fail.
     */
    private List<OnFileDownloadListener> listeners;
    /**
     * Also created in initDownloadsData; receives add, update, batch, delete and move events keyed
     * by the whole item rather than by dbId.
     */
    private List<OnDownloadDataOperateListener> onDownloadDataOperateListeners;
    /**
     * Guards the list changes made by addItem, the delete helpers, moveToLibrary, updateItem and
     * the status callbacks; several other readers and writers, such as onBatchDownloadAdded and
     * getLibraryItemById, touch mDownloads without holding it.
     */
    private Object mlock = new Object();
    /**
     * Set to true whenever allDownloadFailure finds no entry that is not failed, and cleared when
     * items are added; while true, a successful remote parse response pauses or cancels the item
     * instead of starting its download.
     */
    private boolean pauseAll = false;
    private boolean btnPauseAll = true;
    private PostHandler postHandler = new PostHandler();
    /**
     * Used twice: as the fixed seed of mRand and as the exclusive upper bound of each random draw
     * in downloadPlayList.
     */
    private static final int sFixValue = 5242880;
    /**
     * Seeded with a constant, so each process run produces the same sequence of placeholder sizes.
     */
    private Random mRand;
    private boolean isBatchYtLogin = false;
    /**
     * Double-checked locking creates the single instance on first use; the context given by that
     * first caller is kept for the life of the instance and later context arguments are ignored.
     */
    public static FileDownloadManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FileDownloadManager.class) {
                if (mInstance == null) {
                    mInstance = new FileDownloadManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * The constructor is public, so an instance built directly has its own queue and listener
     * lists and does not share state with the one returned by getInstance.
     */
    public FileDownloadManager(Context context) {
        this.mContext = context;
    }

    /**
     * Registers this instance as the download and parse listener on the LinkMobileUtil singleton
     * and as the batch listener of the database manager; from here on native callbacks land in
     * this class.
     */
    public void setLinkMobileListener() {
        LinkMobileUtil.get().setDownloadListener(this);
        LinkMobileUtil.get().setParseListener(this);
        DataBaseManager.Instance(mContext).setBatchDownloadListener(this);
    }

    /**
     * Loads persisted unfinished rows into the queue and creates the listener lists; calling it
     * again replaces both listener lists, dropping every earlier registration, and appends the
     * rows to mDownloads once more.
     */
    public void initDownloadsData() {
        mRand = new Random(sFixValue);
        listeners = new ArrayList<>();
        onDownloadDataOperateListeners = new ArrayList<>();
        ArrayList<DataBaseManager.LibraryItem> infos = DataBaseManager.Instance(mContext).getAllLibraryItems(4, false);
        for (int i = 0; i < infos.size(); i++) {
            DataBaseManager.LibraryItem item = infos.get(i);
            // Only rows whose mLocation is 0 become queue entries; other rows returned by the
            // query are skipped.
            if (item.mLocation == 0) {
                LibraryFileItem fileItem = new LibraryFileItem(item, -1);
                mDownloads.add(fileItem);
            }
        }
    }

    /**
     * Dispatches by event code: 20005 carries one parse result for a single download, 20007 a
     * batch selection, 20008 a JSON array of results, 20012 a playlist item to download, and 20014
     * or 20017 a status query or toggle for one file id; other codes are ignored.
     */
    public void onMessageEvent(EventBase eventBase) {
        switch (eventBase.getCode()) {
            case 20005:
                download((String) eventBase.getData(),false);
                break;
            case 20007:
                batchDownload((String) eventBase.getData());
                break;
            case 20008:
                batchDownload4Ins((String) eventBase.getData());
                break;
            case 20012:
                if (eventBase.getData() instanceof MusicContent.MusicItem) {
                    MusicContent.MusicItem musicItem = (MusicContent.MusicItem) eventBase.getData();
                    if (musicItem != null) {
                        downloadPlayList(musicItem);
                    }
                }
                break;
            case 20014:
            case 20017:
                if (eventBase.getData() instanceof MusicContent.MusicItem) {
                    final MusicContent.MusicItem musicItem = (MusicContent.MusicItem) eventBase.getData();
                    boolean existInCache = false;
                    // Scans the playlist parse cache for an entry with the same file id, which
                    // means a parse for this item is still in flight.
                    Iterator<Map.Entry<Integer, MusicContent.MusicItem>> cacheIterator = LinkMobileUtil.get().getParseCache().entrySet().iterator();
                    while (cacheIterator.hasNext()) {
                        if (musicItem.getFileId() == cacheIterator.next().getValue().getFileId()) {
                            existInCache = true;
                            break;
                        }
                    }
                    // getLibraryItemById compares against dbId, so the music item's file id is
                    // used here as a database id.
                    final LibraryFileItem libraryFileItem = getLibraryItemById(musicItem.getFileId());
                    // True when the item is either waiting in the parse cache or already present
                    // in the download queue.
                    final boolean finalHas = existInCache ? existInCache : libraryFileItem != null ? true : false;
                    // The reply is posted through postHandler rather than sent directly, so it
                    // runs after this event handler returns and reads libraryFileItem state at
                    // that later time.
                    postHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // For 20017 a queued item is toggled through startDownload, which
                            // pauses it when running and resumes or restarts it otherwise, and
                            // 20015 is sent with the file id; when nothing is queued 20018 is sent
                            // instead.
                            if (eventBase.getCode() == 20017) {
                                if (libraryFileItem != null) {
                                    startDownload(libraryFileItem.getDbId());
                                    Integer fileId = musicItem.getFileId();
                                    EventBusManager.sendEvent(new EventBase<>(20015, fileId));
                                } else {
                                    Integer fileId = musicItem.getFileId();
                                    EventBusManager.sendEvent(new EventBase<>(20018, fileId));
                                }
                            } else {
                                // For 20014 the reply carries the file id only when the item is
                                // known and either not queued or queued and downloading; for
                                // example an item that is queued but paused and not in the parse
                                // cache gives finalHas true, libraryFileItem non-null and not
                                // downloading, so -1 is sent.
                                Integer fileId = finalHas ? (libraryFileItem == null || libraryFileItem.isDownloading()) ? musicItem.getFileId()
                                        : -1 : -1;

                                EventBusManager.sendEvent(new EventBase<>(20015, fileId));
                            }
                            L.e("NOTIFY_RESPONSE_DOWNLOAD : NOTIFY_RESPONSE_PARSE", GsonUtils.jsonToString(musicItem) + ",");
                        }
                    });

                }
                break;
        }
    }

    /**
     * Ignores a listener that is already registered, using equals through contains, so the same
     * object is never notified twice.
     */
    public void addDownloadListener(OnFileDownloadListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Removing an unregistered listener is a no-op.
     */
    public void removeDownloadListener(OnFileDownloadListener listener) {
        if (!listeners.contains(listener)) {
            return;
        }
        listeners.remove(listener);
    }

    public void addDownloadOperateListener(OnDownloadDataOperateListener listener) {
        if (onDownloadDataOperateListeners.contains(listener)) {
            return;
        }
        onDownloadDataOperateListeners.add(listener);
    }

    public void removeDownloadOperateListener(OnDownloadDataOperateListener listener) {
        if (!onDownloadDataOperateListeners.contains(listener)) {
            return;
        }
        onDownloadDataOperateListeners.remove(listener);
    }

    /**
     * Returns the live list, not a copy, so callers see and affect the queue directly, including
     * removals done later by callbacks.
     */
    public List<LibraryFileItem> getDownloads() {
        return mDownloads;
    }

    /**
     * Only sets the flag; it does not pause or resume any running download.
     */
    public void pauseAll(boolean paused) {
        this.pauseAll = paused;
    }

    public boolean isPauseAll() {
        return pauseAll;
    }

    public boolean isBtnPauseAll() {
        return btnPauseAll;
    }

    public void setBtnPauseAll(boolean btnPauseAll) {
        this.btnPauseAll = btnPauseAll;
    }

    /**
     * Linear search by database id that returns the first match, or null when no entry has that
     * id.
     */
    private LibraryFileItem getLibraryItemById(long id) {
        for (LibraryFileItem libraryFileItem : mDownloads) {
            if (libraryFileItem.getDbId() == id) {
                return libraryFileItem;
            }
        }
        return null;
    }

    /**
     * Maps a database id to the entry's current callback id; -1 is returned both when no entry
     * matches and when the matching entry is idle, so callers cannot tell these cases apart.
     */
    private int getCallbackId(long id) {
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem libraryFileItem = mDownloads.get(i);
            if (libraryFileItem.getDbId() == id) {
                return libraryFileItem.getId();
            }
        }
        return -1;
    }

    /**
     * Linear search by callback id; because idle entries all carry -1, passing -1 returns the
     * first idle entry, which is why some callers check for -1 before calling.
     */
    private LibraryFileItem getLibraryItemByCallbackId(long id) {
        if (mDownloads == null || mDownloads.isEmpty()) {
            return null;
        }

        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem libraryFileItem = mDownloads.get(i);
            if (libraryFileItem.getId() == id) {
                return libraryFileItem;
            }
        }
        return null;
    }

    /**
     * Toggles one entry: a running entry is paused, or stopped when live, while an idle one is
     * started along one of three routes, namely native download from a stored link, resume of a
     * paused native task, or a fresh parse when the link is missing or the last HTTP code allows a
     * retry. Every route that does not return early ends by broadcasting onDownloadUpdate.
     */
    public void startDownload(long id) {
        LibraryFileItem libraryItem = getLibraryItemById(id);
        if (libraryItem == null) {
            return;
        }

        // A converting entry cannot be paused, so the call then only reaches the failed-state
        // reset and the update broadcast below.
        if (libraryItem.isDownloading()) {
            // 如果正在转换，不支持暂停操作
            if (!libraryItem.isConverting()) {
                libraryItem.setIsDownloading(false);
                // Non-live downloads are paused in place and marked as a real pause; live streams
                // cannot be paused, so they are stopped instead while the entry stays marked as
                // downloading and its conversion progress is reset to 0.
                if (!libraryItem.isHttpLive()) {
                    L.e("pauseDownload", libraryItem.getFileName() + libraryItem.getId() + ",parseId-->" + libraryItem.getParseId());
                    LinkMobileUtil.get().pauseDownload(libraryItem.getId());
                    libraryItem.setRealPause(true);
                } else {
                    L.e("stopDownload", libraryItem.getFileName() + libraryItem.getId() + ",parseId-->" + libraryItem.getParseId());
                    LinkMobileUtil.get().stopDownload(libraryItem.getId());
                    libraryItem.setDownloading(true);
                    libraryItem.setCovertProgress(0);
                }
            }
        } else {
            // Callback id -1 means nothing is running for this entry; a stored source means the
            // link was already parsed, for example for a row restored by initDownloadsData, so the
            // native download can start without parsing again.
            if (libraryItem.getId() == -1) {
                // 解析的单链接
                if (!TextUtils.isEmpty(libraryItem.getSource())) {
                    String saveUrl = libraryItem.getDownloadPath();
                    // With no save path yet, a fresh file name is built whose suffix comes from
                    // getFormat(bit, format), and the relative path is written to the database
                    // before the download starts so that a later restart finds the same file.
                    if (TextUtils.isEmpty(saveUrl)) {
                        String suffix = LibraryFileItem.getFormat(libraryItem.getBit(), libraryItem.getFormat());
                        String fileName = LibraryFileItem.newFileName() + "." + suffix;
                        String saveRelativePath = LibraryFileItem.getRelativeTypeDir(1) + fileName;
                        DataBaseManager.Instance(mContext).updateLibraryPath((int) libraryItem.getDbId(), saveRelativePath);
                        saveUrl = LibraryFileItem.getLocalSaveTypeDir(1) + fileName;
                        libraryItem.setRelativePath(saveRelativePath);
                        libraryItem.resetSaveRelativePath(fileName);
                    }
                    // The returned native id becomes the entry's callback id so that progress
                    // callbacks carrying cid find this entry through getLibraryItemByCallbackId.
                    int cid = nativeDownload(libraryItem.getBit(), saveUrl, libraryItem.getFormat(), libraryItem.getSource(), libraryItem);
                    libraryItem.setWaiting(true);
                    libraryItem.resetId(cid);
                    L.e("download", "重新进入app之后的下载->-->callBackId:" + cid + ",parseId-->" + libraryItem.getParseId());
                } else if (libraryItem.getId() == -1) {
                    // 是否为批量解析
                    if (!TextUtils.isEmpty(libraryItem.getCheckedType()) && !TextUtils.isEmpty(libraryItem.getCheckedQuality())) {
                        startParseBatchDownload(libraryItem);
                    } else {
                        // A true result means neither quality state is usable and nothing was
                        // parsed, so the method returns without clearing the pause flag or
                        // broadcasting an update.
                        if (startParseSingleDownload(libraryItem)) {
                            return;
                        }
                    }
                    L.e("download", "重新解析下载->" + libraryItem.getFileName() + "-->callBackId:" + libraryItem.getId() + ",parseId-->" + libraryItem.getParseId());
                } else {
                    L.e("download", "正在解析下载->" + libraryItem.getFileName() + "-->callBackId:" + libraryItem.getId() + ",parseId-->" + libraryItem.getParseId());
                }
            } else {
                // A retryable HTTP code means the stored link is no longer valid, so the callback
                // id is cleared and the media page is parsed again instead of resuming the old
                // task.
                if (canRetry(libraryItem.getHttpCode())) {
                    libraryItem.resetId(-1);
                    // 是否为批量解析
                    if (!TextUtils.isEmpty(libraryItem.getCheckedType()) && !TextUtils.isEmpty(libraryItem.getCheckedQuality())) {
                        startParseBatchDownload(libraryItem);
                    } else {
                        if (startParseSingleDownload(libraryItem)) {
                            return;
                        }
                    }
                } else {
                    // 判断可恢复
                    if (!TextUtils.isEmpty(libraryItem.getSource())) {
                        L.e("download", "继续下载->" + libraryItem.getFileName() + "-->callBackId:" + libraryItem.getId() + ",parseId-->" + libraryItem.getParseId());
                        libraryItem.setIsDownloading(true);
                        LinkMobileUtil.get().goonDownload(libraryItem.getId());
                    } else if (libraryItem.getId() != -1) {
                        libraryItem.resetId(-1);
                        // 是否为批量解析
                        if (!TextUtils.isEmpty(libraryItem.getCheckedType()) && !TextUtils.isEmpty(libraryItem.getCheckedQuality())) {
                            startParseBatchDownload(libraryItem);
                        } else {
                            if (startParseSingleDownload(libraryItem)) {
                                return;
                            }
                        }
                        L.e("download", "重新解析下载->" + libraryItem.getFileName() + "-->callBackId:" + libraryItem.getId() + ",parseId-->" + libraryItem.getParseId());
                    }
                }
            }
            // Reached by every start route that did not return early, so a later batch parse
            // response does not treat this entry as user-paused.
            libraryItem.setRealPause(false);
        }

        // A failed entry has its stored HTTP code replaced with 200 and is marked waiting before
        // the update is broadcast.
        if (libraryItem.isFailed()) {
            libraryItem.setHttpCode(200);
            libraryItem.setWaiting(true);
        }
        onDownloadUpdate(libraryItem);
    }

    /**
     * Sends one batch entry to the remote parse server; the database id travels in the request as
     * param, comes back in the response's param field, and lets updateBatchDownloadItem find this
     * entry again.
     */
    private void startParseBatchDownload(LibraryFileItem libraryItem) {
        long id = libraryItem.getDbId();
        int cid = getCallbackId(id);
        // A callback id already mapped to this database id means a parse or download is already
        // running, so no second request is sent.
        if (cid != -1) {
            return;
        }

        // Despite its name this local holds the mapped quality string, taken from the video table
        // when the checked type ends with video and from the audio table otherwise.
        String checkedType = libraryItem.getCheckedType().endsWith("video") ? LibraryFileItem.getVideoQuality(libraryItem.getCheckedQuality())
                : LibraryFileItem.getQuality(libraryItem.getCheckedQuality());

        // Builds the request string from the media source, quality, type and database id, each
        // field introduced by a quote and a key ending in an asterisk; for example source S,
        // quality Q, type video and id 42 give S"quality*Q"type*video"param*42.
        String parseUriStr = String.format("%s\"quality*%s\"type*%s\"param*%s",
                libraryItem.getMediaSource(), checkedType, libraryItem.getCheckedType(), id);

        L.e("批量解析下载", parseUriStr);

        // Clears the old link so that a later startDownload sees an empty source and treats the
        // callback id as a parse id rather than resuming a native task.
        libraryItem.setSource("");
        String webParserCookie = CookiesManagerUtils.getCookiesByUrl(libraryItem.getMediaSource(), mContext);
        Log.d("FileDownloadManager", "startParseBatchDownload");
        int parseId = LinkMobileUtil.get().requestFromRemoteWwebServer(parseUriStr, webParserCookie);
        libraryItem.setParseId(parseId);
        // The parse id is also stored as the callback id, which is how
        // onRequestFromRemoteWwebServerResponse finds this entry by parse id.
        libraryItem.resetId(parseId);
        libraryItem.setBatchKeyId(id);
        libraryItem.setWaiting(true);
        libraryItem.setDownloadState(LibraryFileItem.DownloadState.WAITING);
        libraryItem.setRealPause(false);
    }

    /**
     * Re-parses a single-link entry and returns true only when both quality states are -1, in
     * which case nothing is sent and the caller must stop; otherwise the parse id becomes the
     * callback id and onParseRemoteResponse later passes the result to reparseDownload.
     */
    private boolean startParseSingleDownload(LibraryFileItem libraryItem) {
        if (libraryItem.getState(libraryItem.getQuality()) == -1
                && libraryItem.getState(libraryItem.getVideoQuality()) == -1) {
            return true;
        }
        libraryItem.setSource("");
        int parseId = parse(libraryItem.getMediaSource());
        libraryItem.resetId(parseId);
        L.e("download", "403/404重新解析下载->" + libraryItem.getFileName() + "-->callBackId:" + libraryItem.getId() + ",parseId-->" + libraryItem.getParseId());
        onDownloadUpdate(libraryItem);
        return false;
    }

    /**
     * Attaches the cookies stored for the URL and asks the native side to parse it; the returned
     * id identifies the asynchronous result delivered to onParseRemoteResponse.
     */
    public int parse(String url) {
        String cookieString = CookiesManagerUtils.getCookiesByUrl(url, mContext);
        int cid = LinkMobileUtil.get().parseRemoteUrl(url, cookieString);
        L.e("parseUrl", cid + ",\t" + url);
        return cid;
    }

    /**
     * Translates format and the bit mask of the item into the native type code and quality id,
     * then starts the download and registers it with SpeedUp. For example format m3u8 with bit 3
     * has bit 2 set, so the type is 6 and the quality id comes from the video quality, or 0 when
     * none is set; format mp3 with bit 1 gives type 1 and quality id 128 when no audio quality is
     * set.
     */
    public int nativeDownload(int bit, String url, String format, String videoUrl, LibraryFileItem item) {
        String saveurl = url;
        // A semicolon in the link means a video and an audio link were joined, so a second target
        // is added for the audio part; for a path P the save string becomes P;P.mp3.
        if (videoUrl.indexOf(";") != -1) {
            saveurl = url + ";" + url + ".mp3";
        }
        String mediaUrl = videoUrl;
        // Cuts off the quality marker that download appends to audio links, and everything after
        // it; for example V;A&xmlink_quality=Q becomes V;A.
        if (videoUrl.indexOf("&xmlink_quality=") != -1) {
            mediaUrl = videoUrl.substring(0, videoUrl.indexOf("&xmlink_quality="));
        }
        // 下载类型：1 音频，2 视频，0 字幕，5/6 HLS，9/10 DASH
        int type = format.compareToIgnoreCase("mp4") != 0 ? 1 : 2;
        // vtt selects type 0, which then falls into the last branch below, so its quality id is
        // medioType, which stays 0.
        if (format.compareToIgnoreCase("vtt") == 0) {
            type = 0;
        }
        int medioType = 0, parseqid = 0;
        if (format.compareToIgnoreCase("m3u8") == 0) {
            if ((bit & 2) != 0) {
                type = 6;
                if (!TextUtils.isEmpty(item.getVideoQuality())) {
                    medioType = LibraryFileItem.getVideoQualityInt(item.getVideoQuality());
                } else {
                    medioType = 0;
                }
            } else if ((bit & 1) != 0) {
                type = 5;
                if (TextUtils.isEmpty(item.getQuality())) {
                    medioType = 128;
                } else {
                    medioType = LibraryFileItem.getQualityInt(item.getQuality());
                }
            }
        }
        if (format.compareToIgnoreCase("mpd") == 0) {
            if ((bit & 2) != 0) {
                type = 10;
                if (TextUtils.isEmpty(item.getVideoQuality())) {
                    medioType = 0;
                } else {
                    medioType = LibraryFileItem.getVideoQualityInt(item.getVideoQuality());
                }
            } else if ((bit & 1) != 0) {
                type = 9;
                if (TextUtils.isEmpty(item.getQuality())) {
                    medioType = 128;
                } else {
                    medioType = LibraryFileItem.getQualityInt(item.getQuality());
                }
            }
        }
        // Plain audio and video use the item's own quality, with 128 and 0 as the defaults when it
        // is empty, while the stream types reuse the medioType chosen above.
        if (type == 1) {
            if (TextUtils.isEmpty(item.getQuality())) {
                parseqid = 128;
            } else {
                parseqid = LibraryFileItem.getQualityInt(item.getQuality());
            }
        } else if (type == 2) {
            if (TextUtils.isEmpty(item.getVideoQuality())) {
                parseqid = 0;
            } else {
                parseqid = LibraryFileItem.getVideoQualityInt(item.getVideoQuality());
            }
        } else {
            parseqid = medioType;
        }
        Log.d("FileDownloadManager", "nativeDownload: " + SharedPreferencesUtils.getKey(mContext,"IS_MULTITHREADING"));
        // Multi-threaded download is used only when the IS_MULTITHREADING preference is non-empty
        // and not "0"; a missing or empty value turns it off.
        String isMult = SharedPreferencesUtils.getKey(mContext,"IS_MULTITHREADING");
        boolean isMulti=true;
        if (TextUtils.isEmpty(isMult)){
            isMulti=false;
        }else {
            if ("0".equals(isMult)){
                isMulti=false;
            }else {
                isMulti=true;
            }
        }
        // The third argument, the standby link, is always empty in this overload.
        int cid = LinkMobileUtil.get().downloadFile(mediaUrl, saveurl, "", isMulti, type, parseqid);
        SpeedUp.getInstance().addDownload(cid);
        return cid;
    }

    /**
     * Same type and quality mapping as the item-based overload, but the qualities come as
     * arguments and a non-empty standbyUrl is passed as the standby link that the native side
     * receives.
     */
    public int nativeDownload(int bit, String url, String format, String videoUrl, String quality, String videoQuality, String standbyUrl) {
        String saveurl = url;
        if (videoUrl.indexOf(";") != -1) {
            saveurl = url + ";" + url + ".mp3";
        }
        String mediaUrl = videoUrl;
        if (videoUrl.indexOf("&xmlink_quality=") != -1) {
            mediaUrl = videoUrl.substring(0, videoUrl.indexOf("&xmlink_quality="));
        }
        int type = format.compareToIgnoreCase("mp4") != 0 ? 1 : 2;
        if (format.compareToIgnoreCase("vtt") == 0) {
            type = 0;
        }
        int medioType = 0, parseqid = 0;
        if (format.compareToIgnoreCase("m3u8") == 0) {
            if ((bit & 2) != 0) {
                type = 6;
                if (!TextUtils.isEmpty(videoQuality)) {
                    medioType = LibraryFileItem.getVideoQualityInt(videoQuality);
                } else {
                    medioType = 0;
                }
            } else if ((bit & 1) != 0) {
                type = 5;
                if (TextUtils.isEmpty(quality)) {
                    medioType = 128;
                } else {
                    medioType = LibraryFileItem.getQualityInt(quality);
                }
            }
        }

        if (format.compareToIgnoreCase("mpd") == 0) {
            if ((bit & 2) != 0) {
                type = 10;
                if (TextUtils.isEmpty(videoQuality)) {
                    medioType = 0;
                } else {
                    medioType = LibraryFileItem.getVideoQualityInt(videoQuality);
                }
            } else if ((bit & 1) != 0) {
                type = 9;
                if (TextUtils.isEmpty(quality)) {
                    medioType = 128;
                } else {
                    medioType = LibraryFileItem.getQualityInt(quality);
                }
            }
        }
        if (type == 1) {
            if (TextUtils.isEmpty(quality)) {
                parseqid = 128;
            } else {
                parseqid = LibraryFileItem.getQualityInt(quality);
            }
        } else if (type == 2) {
            if (TextUtils.isEmpty(videoQuality)) {
                parseqid = 0;
            } else {
                parseqid = LibraryFileItem.getVideoQualityInt(videoQuality);
            }
        } else {
            parseqid = medioType;
        }
        // A null or empty standby URL is passed on as an empty string.
        String vid = TextUtils.isEmpty(standbyUrl) ? "" : standbyUrl;
        Log.d("FileDownloadManager", "nativeDownload: " + SharedPreferencesUtils.getKey(mContext,"IS_MULTITHREADING"));
        String isMult = SharedPreferencesUtils.getKey(mContext,"IS_MULTITHREADING");
        boolean isMulti=true;
        if (TextUtils.isEmpty(isMult)){
            isMulti=false;
        }else {
            if ("0".equals(isMult)){
                isMulti=false;
            }else {
                isMulti=true;
            }
        }
        int cid = LinkMobileUtil.get().downloadFile(mediaUrl, saveurl, vid, isMulti, type, parseqid);
        SpeedUp.getInstance().addDownload(cid);
        return cid;
    }

    /**
     * Removes the database row first, then cancels the native task and tells DownloadLimit only
     * when a callback id is set, and finally drops the entry from the queue; an unknown id does
     * nothing.
     */
    public void delete(long id) {
        LibraryFileItem libraryItem = getLibraryItemById(id);
        if (libraryItem == null) {
            return;
        }
        DataBaseManager.Instance(mContext).removeFromLibrary((int) id, false);
        if (libraryItem.getId() != -1) {
            LinkMobileUtil.get().cancelDownoad(libraryItem.getId());
            DownloadLimit.getInstance().onRemoveDownload(libraryItem.isFailed(), libraryItem.getMediaSource());
        }
        deleteDownloadsItem(libraryItem);
    }

    /**
     * Cancels native tasks only for entries with medialocation 0 that are queued and have a
     * callback id; the whole list, including entries that are not LibraryFileItem, is then handed
     * to the database and to deleteDownloadsItems.
     */
    public void deleteMultiDownloads(List list) {
        for (Object object : list) {
            if (object instanceof LibraryFileItem) {
                LibraryFileItem fileItem = (LibraryFileItem) object;
                if (fileItem.getMedialocation() == 0) {
                    LibraryFileItem libraryFileItem = getLibraryItemById(fileItem.getDbId());
                    if (libraryFileItem != null && libraryFileItem.getId() != -1) {
                        LinkMobileUtil.get().cancelDownoad(libraryFileItem.getId());
                        DownloadLimit.getInstance().onRemoveDownload(libraryFileItem.isFailed(), libraryFileItem.getMediaSource());
                    }
                }
            }
        }
        DataBaseManager.Instance(mContext).removeBatchFromLibrary(list);
        deleteDownloadsItems(list);
    }

    /**
     * Drops the queue entry and its SpeedUp record without touching the database row; a callback
     * id that matches nothing is ignored.
     */
    public void deleteByCallBackId(int callbackId) {
        LibraryFileItem libraryFileItem = getLibraryItemByCallbackId(callbackId);
        if (libraryFileItem == null) {
            return;
        }
        deleteDownloadsItem(libraryFileItem);
        SpeedUp.getInstance().removeDownload(callbackId);
    }

    /**
     * Removes the first entry with the same database id, then notifies delete listeners and sends
     * the queue size 200 ms later, so the size sent is read when the delayed task runs.
     */
    public void deleteDownloadsItem(LibraryFileItem item) {
        synchronized (mlock) {
            for (int i = 0; i < mDownloads.size(); i++) {
                LibraryFileItem libraryFileItem = mDownloads.get(i);
                if (libraryFileItem.getDbId() == item.getDbId()) {
                    mDownloads.remove(i);
                    postHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadDelete((int) item.getDbId());
                            EventBusManager.sendEvent(new EventBase<>(20011, mDownloads.size()));
                        }
                    }, 200);
                    break;
                }
            }
        }
    }

    /**
     * Removes queued entries whose database id appears in the list, stepping the index back after
     * each removal so the element shifted into that slot is checked next; only one delayed size
     * event is sent, with no per-item delete notification.
     */
    public void deleteDownloadsItems(List<LibraryFileItem> list) {
        synchronized (mlock) {
            for (int i = 0; i < mDownloads.size(); i++) {
                LibraryFileItem libraryFileItem = mDownloads.get(i);

                for (LibraryFileItem item : list) {
                    if (libraryFileItem.getDbId() == item.getDbId()) {
                        mDownloads.remove(i);
                        i--;
                    }
                }
            }
            postHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.sendEvent(new EventBase<>(20011, mDownloads.size()));
                }
            }, 200);
        }
    }

    /**
     * An empty format does nothing; mp4 cancels the video and audio merge, any other format
     * cancels the music conversion.
     */
    public void cancelConvert(int callbackId, LibraryFileItem item) {
        if (TextUtils.isEmpty(item.getFormat())) {
            return;
        }
        int type = item.getFormat().compareToIgnoreCase("mp4") != 0 ? 1 : 2;
        if (type == 1) {
            FFmpegUtils.getInstance().cancelMusicConvert(callbackId);
        } else if (type == 2) {
            FFmpegUtils.getInstance().cancelMegreVideoAudio(callbackId);
        }
    }

    /**
     * Cancels every media task and each entry's native id, including entries whose id is -1, then
     * deletes their rows, empties the queue and SpeedUp and sends a size of 0.
     */
    public void deleteAllDownloading() {
        LinkMediaUtil.Instance().cancelAllTask();
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem libraryFileItem = mDownloads.get(i);
            LinkMobileUtil.get().cancelDownoad(libraryFileItem.getId());
            if (libraryFileItem.getId() != -1) {
                libraryFileItem.isConverting();
            }
        }
        DataBaseManager.Instance(mContext).removeAllDownloading(mDownloads);
        mDownloads.clear();
        SpeedUp.getInstance().clearAll();
        EventBusManager.sendEvent(new EventBase<>(20011, mDownloads.size()));
    }

    /**
     * Strips the extension derived from bit and format from the file name and asks FileUtils to
     * delete by that base name; an entry with no absolute path is skipped.
     */
    private void deleteDownloadingFile(LibraryFileItem item) {
        if (TextUtils.isEmpty(item.getFileAbsolutePath())) {
            return;
        }
        String postFix = LibraryFileItem.getFormat(item.getBit(), item.getFormat());
        File file = new File(item.getFileAbsolutePath());
        String fileName = file.getName().replace("." + postFix, "");
        FileUtils.deleteByFileName(item.getFileAbsolutePath(), fileName);
    }

    /**
     * Same behaviour as pauseOrStartAll except that an entry cancelled in the parse stage does not
     * trigger onPauseCallback here.
     */
    public void pauseOrStartAll10003(boolean flag) {
        if (mDownloads.size() > 0) {
            for (int i = 0; i < mDownloads.size(); i++) {
                LibraryFileItem libraryFileItem = mDownloads.get(i);
                if (libraryFileItem.getMedialocation() == 0) {
                    if (libraryFileItem.isConverting()) {
                        continue;
                    }
                    if (!flag) {
                        startDownloadItem((int) libraryFileItem.getDbId());
                        libraryFileItem.setRealPause(false);
                        onWatingCallback((int) libraryFileItem.getDbId());
                    } else {
                        if (!TextUtils.isEmpty(libraryFileItem.getSource())) {
                            Log.d("FileDownloadManager","pauseOrStartAll: 执行了这里");
                            if (!libraryFileItem.isHttpLive()) {
                                Log.d("FileDownloadManager","pauseOrStartAll: 执行了这里");
                                L.e("暂停下载", libraryFileItem.getFileName() + ",id-->" + libraryFileItem.getId() + ",dbId-->" + libraryFileItem.getDbId());
                                LinkMobileUtil.get().pauseDownload(libraryFileItem.getId());
                                libraryFileItem.setRealPause(true);
                                libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.PAUSE);
                                libraryFileItem.setIsDownloading(false);
                            }
                        } else {
                            Log.d("FileDownloadManager","pauseOrStartAll: "+libraryFileItem.getId());
                            if (libraryFileItem.getId()!=-1){
                                Log.d("FileDownloadManager","pauseOrStartAll: 执行了这里");
                                LinkMobileUtil.get().cancelDownoad(libraryFileItem.getId());
                                libraryFileItem.setSource("");
                                libraryFileItem.setIsDownloading(false);
                                libraryFileItem.setWaiting(false);
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Applies start or pause to every entry with medialocation 0, skipping converting ones.
     * Starting goes through startDownloadItem and reports waiting. Pausing pauses entries that
     * have a link and are not live, leaves live ones running, and cancels entries still in the
     * parse stage, which keep their id but lose their source.
     */
    public void pauseOrStartAll(boolean paused) {
        if (mDownloads.size() > 0) {
            for (int i = 0; i < mDownloads.size(); i++) {
                LibraryFileItem libraryFileItem = mDownloads.get(i);
                if (libraryFileItem.getMedialocation() == 0) {
                    if (libraryFileItem.isConverting()) {
                        continue;
                    }
                    if (!paused) {
                        startDownloadItem((int) libraryFileItem.getDbId());
                        libraryFileItem.setRealPause(false);
                        onWatingCallback((int) libraryFileItem.getDbId());
                    } else {
                        if (!TextUtils.isEmpty(libraryFileItem.getSource())) {
                            Log.d("FileDownloadManager","pauseOrStartAll: 执行了这里");
                            if (!libraryFileItem.isHttpLive()) {
                                Log.d("FileDownloadManager","pauseOrStartAll: 执行了这里");
                                L.e("暂停下载", libraryFileItem.getFileName() + ",id-->" + libraryFileItem.getId() + ",dbId-->" + libraryFileItem.getDbId());
                                LinkMobileUtil.get().pauseDownload(libraryFileItem.getId());
                                libraryFileItem.setRealPause(true);
                                libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.PAUSE);
                                libraryFileItem.setIsDownloading(false);
                            }
                        } else {
                            Log.d("FileDownloadManager","pauseOrStartAll: "+libraryFileItem.getId());
                            if (libraryFileItem.getId()!=-1){
                                Log.d("FileDownloadManager","pauseOrStartAll: 执行了这里");
                                LinkMobileUtil.get().cancelDownoad(libraryFileItem.getId());
                                libraryFileItem.setSource("");
                                libraryFileItem.setIsDownloading(false);
                                libraryFileItem.setWaiting(false);
                                onPauseCallback((int) libraryFileItem.getDbId());
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Start-only variant of startDownload: an entry already downloading is left alone, and every
     * other path ends by marking the entry waiting without broadcasting onDownloadUpdate.
     */
    public void startDownloadItem(int id) {
        LibraryFileItem libraryItem = getLibraryItemById(id);
        if (libraryItem == null) {
            return;
        }
        if (libraryItem.isDownloading()) {
            return;
        }
        if (libraryItem.getId() == -1) {
            if (!TextUtils.isEmpty(libraryItem.getSource())) {
                String saveUrl = libraryItem.getDownloadPath();
                if (TextUtils.isEmpty(saveUrl)) {
                    // Unlike startDownload, the suffix here is the raw format rather than the
                    // value from getFormat(bit, format).
                    String fileName = LibraryFileItem.newFileName() + "." + libraryItem.getFormat();
                    String saveRelativePath = LibraryFileItem.getRelativeTypeDir(1) + fileName;
                    DataBaseManager.Instance(mContext).updateLibraryPath((int) libraryItem.getDbId(), saveRelativePath);
                    saveUrl = LibraryFileItem.getLocalSaveTypeDir(1) + fileName;
                    libraryItem.setRelativePath(saveRelativePath);
                    libraryItem.resetSaveRelativePath(fileName);
                }
                int cid = nativeDownload(libraryItem.getBit(), saveUrl, libraryItem.getFormat(), libraryItem.getSource(), libraryItem);
                libraryItem.resetId(cid);
                L.e("download", "重新进入app之后的下载->" + libraryItem.getFileName() + "-->callBackId:" + libraryItem.getId() + ",parseId-->" + libraryItem.getParseId());
            } else if (libraryItem.getId() == -1) {
                // 是否为批量解析
                if (!TextUtils.isEmpty(libraryItem.getCheckedType()) && !TextUtils.isEmpty(libraryItem.getCheckedQuality())) {
                    startParseBatchDownload(libraryItem);
                } else {
                    if (startParseSingleDownload(libraryItem)){
                        return;
                    }
                }
                L.e("download", "重新解析下载->" + libraryItem.getFileName() + "-->callBackId:" + libraryItem.getId() + ",parseId-->" + libraryItem.getParseId());
            } else {
                L.e("download", "正在解析下载->" + libraryItem.getFileName() + "-->callBackId:" + libraryItem.getId() + ",parseId-->" + libraryItem.getParseId());
            }
        } else {
            // For a retryable code only a single-link re-parse is attempted, and only when a media
            // source is present; the callback id is not cleared first, because
            // startParseSingleDownload overwrites it with the new parse id.
            if (canRetry(libraryItem.getHttpCode())) {
                if (!TextUtils.isEmpty(libraryItem.getMediaSource())) {
                    if (startParseSingleDownload(libraryItem)){
                        return;
                    }
                }
            } else {
                if (!TextUtils.isEmpty(libraryItem.getSource())) {
                    L.e("download", "继续下载->" + libraryItem.getFileName() + "-->callBackId:" + libraryItem.getId() + ",parseId-->" + libraryItem.getParseId());
                    LinkMobileUtil.get().goonDownload(libraryItem.getId());
                } else if (libraryItem.getId() != -1) {
                    libraryItem.resetId(-1);
                    // 是否为批量解析
                    if (!TextUtils.isEmpty(libraryItem.getCheckedType()) && !TextUtils.isEmpty(libraryItem.getCheckedQuality())) {
                        startParseBatchDownload(libraryItem);
                    } else {
                        if (startParseSingleDownload(libraryItem)){
                            return;
                        }
                    }
                    L.e("download", "重新解析下载->" + libraryItem.getFileName() + "-->callBackId:" + libraryItem.getId() + ",parseId-->" + libraryItem.getParseId());
                } else {
                    L.e("download", "正在解析下载->" + libraryItem.getFileName() + "-->callBackId:" + libraryItem.getId() + ",parseId-->" + libraryItem.getParseId());
                }
            }
        }
        if (libraryItem.isFailed()) {
            libraryItem.setHttpCode(200);
        }
        libraryItem.setWaiting(true);
    }

    /**
     * Turns one parse result into a download; with isBatch true it fills the waiting batch entry
     * named by param, otherwise it adds a new entry, plus a second vtt entry when subtitles are
     * present. JSON errors are only logged.
     */
    public void download(String result,boolean isBatch) {
        try {
            L.e("startDownload", result);
            JSONObject jsonObject = new JSONObject(result);
            JSONObject downloadInfoJson = jsonObject.optJSONObject("downloadInfo");
            // A code object inside downloadInfo marks a failed parse: the redirect URL is stored
            // on the entry named by param and the error code is shown through showError, and
            // nothing is downloaded.
            if (downloadInfoJson.has("code")){
                JSONObject codeJson = downloadInfoJson.optJSONObject("code");
                String errorCode = codeJson.optString("error");
                String param = jsonObject.optString("param");
                String redirectUrl = codeJson.optString("redirect_url");
                if (!TextUtils.isEmpty(param)){
                    long id = Long.parseLong(param);
                    LibraryFileItem item = getLibraryItemById(id);
                    if (item!=null){
                        item.setYtLogin_10003(redirectUrl);
                        showError(Integer.parseInt(errorCode),item);
                    }
                }

                return;
            }
            String ext = jsonObject.getString("ext");
            String name;
            // An empty name is replaced by the current time in milliseconds; other names are
            // escaped for SQLite.
            if (TextUtils.isEmpty(jsonObject.getString("name"))) {
                name = "" + System.currentTimeMillis();
            } else {
                name = StringUtil.sqliteEscape(jsonObject.getString("name"));
            }
            long totalSize = jsonObject.optLong("totalSize");
            String duration = jsonObject.has("duration") ? jsonObject.getString("duration") : "";
            String thumbnail = jsonObject.has("thumbnail") ? jsonObject.getString("thumbnail") : "";
            String jsonSourceUrl = jsonObject.has("sourceUrl") ? jsonObject.getString("sourceUrl") : "";
            String videosrt = jsonObject.has("subtitles") ? jsonObject.getString("subtitles") : "";
            String param = jsonObject.has("param") ? jsonObject.getString("param") : "";
            String downloadLocation = jsonObject.optString("downloadLocation");
            LibraryFileItem.createTempSaveDir(downloadLocation);
            L.e("downloadLocation", downloadLocation);
            String url = "";
            String vq = "";
            String mq = "";
            String standbyUrl = "";
            String meta = "";
            int bit = 0;
            JSONObject json = jsonObject.getJSONObject("downloadInfo");
            if (json != null) {
                meta = json.has("meta") ? json.getString("meta") : "";
                bit = json.getInt("bit");
                // Bit 2 selects the video link; a standby entry gives a second video link, joined
                // with the original audio link by a semicolon when that standby video has no audio
                // of its own.
                if ((bit & 2) != 0) {
                    JSONObject VideoJson = json.getJSONObject("video");
                    if (VideoJson != null) {
                        url = VideoJson.getString("link");
                        vq = VideoJson.getString("quality");
                        if (VideoJson.has("standby")) {
                            OriginDownloadData.DataBean.VideosBean video = (OriginDownloadData.DataBean.VideosBean) GsonUtils.jsonToObject(VideoJson.getString("standby"), OriginDownloadData.DataBean.VideosBean.class);
                            if (!video.isAudio_exist()) {
                                standbyUrl = video.getUrl() + ";" + video.getOrgin_audio_url();
                            } else {
                                standbyUrl = video.getUrl();
                            }
                        }
                    }
                }
                // Bit 1 appends the audio link with its quality marker after the video link,
                // separated by a semicolon; for example bit 3 with video V, audio A and quality Q
                // gives V;A&xmlink_quality=Q.
                if ((bit & 1) != 0) {
                    JSONObject AudioJson = json.getJSONObject("audio");
                    if (AudioJson != null) {
                        String lk = AudioJson.getString("link");
                        if (lk.length() > 0) {
                            if (url.length() > 0) {
                                url += ";";
                            }
                            mq = AudioJson.getString("quality");
                            lk += "&xmlink_quality=" + mq;
                            if (url.length() > 0) {
                                url += lk;
                            } else {
                                url = lk;
                            }
                        }
                    }
                }
            }
            L.e("下载链接", url + "\t,");
            // A total size of 0 at the top level falls back to the size inside downloadInfo.
            if (totalSize == 0) {
                totalSize =json.optLong("totalSize");
            }
            // With no usable link nothing is added or updated.
            if (!url.isEmpty()) {
                if (isBatch){
                    updateBatchDownloadItem(param,bit, ext, url,totalSize,LibraryFileItem.getQuality(mq+""), LibraryFileItem.getVideoQuality(vq+""),meta, name, duration, thumbnail);
                }else {
                    addItem(name, bit, ext, url, totalSize, jsonSourceUrl, duration, thumbnail, false, -1, -1, LibraryFileItem.getQuality(mq+""), LibraryFileItem.getVideoQuality(vq+""), downloadLocation, standbyUrl, meta);
                    if (!TextUtils.isEmpty(videosrt)) {
                        addItem(name, bit, "vtt", videosrt, totalSize, jsonSourceUrl, duration, thumbnail, false, -1, -1, LibraryFileItem.getQuality(mq+""), LibraryFileItem.getVideoQuality(vq+""), downloadLocation, standbyUrl, meta);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * ins下载
     */
    public void batchDownload4Ins(String result) {
        try {
            L.e("startDownload 4Ins", result);
            JSONArray jsonArray = new JSONArray(result);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String ext = jsonObject.getString("ext");
                String name = StringUtil.sqliteEscape(jsonObject.getString("name"));
                long totalSize = jsonObject.optLong("totalSize");
                String duration = jsonObject.has("duration") ? jsonObject.getString("duration") : "";
                String thumbnail = jsonObject.has("thumbnail") ? jsonObject.getString("thumbnail") : "";
                String jsonSourceUrl = jsonObject.has("sourceUrl") ? jsonObject.getString("sourceUrl") : "";
                String videosrt = jsonObject.has("subtitles") ? jsonObject.getString("subtitles") : "";
                String param = jsonObject.has("param") ? jsonObject.getString("param") : "";
                String meta = jsonObject.has("meta") ? jsonObject.getString("meta") : "";
                String downloadLocation = jsonObject.optString("downloadLocation");
                LibraryFileItem.createTempSaveDir(downloadLocation);
                String url = "";
                String vq = "";
                String mq = "";
                String standbyUrl = "";
                int bit = 0;
                JSONObject json = jsonObject.getJSONObject("downloadInfo");

                if (json != null) {

                    bit = json.getInt("bit");

                    if ((bit & 2) != 0) {
                        JSONObject VideoJson = json.getJSONObject("video");
                        if (VideoJson != null) {
                            url = VideoJson.getString("link");
                            vq = VideoJson.getString("quality");
                            if (VideoJson.has("standby")) {
                                OriginDownloadData.DataBean.VideosBean video = (OriginDownloadData.DataBean.VideosBean) GsonUtils.jsonToObject(VideoJson.getString("standby"), OriginDownloadData.DataBean.VideosBean.class);
                                if (!video.isAudio_exist()) {
                                    standbyUrl = video.getUrl() + ";" + video.getOrgin_audio_url();
                                } else {
                                    standbyUrl = video.getUrl();
                                }
                            }
                        }
                    }
                    if ((bit & 1) != 0) {
                        JSONObject AudioJson = json.getJSONObject("audio");
                        if (AudioJson != null) {
                            String lk = AudioJson.getString("link");
                            if (lk.length() > 0) {
                                if (url.length() > 0) {
                                    url += ";";
                                }
                                mq = AudioJson.getString("quality");
                                lk += "&xmlink_quality=" + mq;
                                if (url.length() > 0) {
                                    url += lk;
                                } else {
                                    url = lk;
                                }
                            }
                        }
                    }
                }
                L.e("下载链接", url + "\t,");
                if (totalSize == 0) {
                    totalSize = json.optLong("totalSize");
                }
                addItem(name, bit, ext, url, totalSize, jsonSourceUrl, duration, thumbnail, false, -1, -1, LibraryFileItem.getQuality(mq+""), LibraryFileItem.getVideoQuality(vq+""), downloadLocation, standbyUrl, meta);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 批量下载
     */
    public void batchDownload(String result) {
        try {
            L.e("batchDownload", "batchDownload");
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("url");

            int count = jsonArray.length();

            List<LibraryFileItem> batchDownloads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                JSONObject objectItem = jsonArray.getJSONObject(i);
                String title = StringUtil.sqliteEscape(objectItem.getString("checkedTitle"));
                String duration = objectItem.has("checkedDuration") ? objectItem.getString("checkedDuration") : null;
                String coverUrl = objectItem.has("checkedThumbnail") ? objectItem.getString("checkedThumbnail") : null;
                String mURL = objectItem.has("checkedUrl") ? objectItem.getString("checkedUrl") : null;
                String checkedQuality = objectItem.has("checkedQuality") ? objectItem.getString("checkedQuality") : null;
                String checkedType = objectItem.has("checkedType") ? objectItem.getString("checkedType") : null;
                // Reads the same checkedQuality field again, so setQuality and setCheckedQuality
                // receive the same value.
                String checkedQuality2 = objectItem.has("checkedQuality") ? objectItem.getString("checkedQuality") : null;
                String checkedLocation = objectItem.optString("checkedLocation");

                LibraryFileItem libraryFileItem = new LibraryFileItem(title);
                libraryFileItem.setDuration(duration);
                libraryFileItem.setMediaSource(mURL);
                libraryFileItem.setCoverUrl(coverUrl);
                libraryFileItem.setQuality(checkedQuality);
                libraryFileItem.setCheckedQuality(checkedQuality2);
                libraryFileItem.setCheckedType(checkedType);
                libraryFileItem.setWaiting(true);
                libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.WAITING);
                // An empty checked location falls back to the default save folder, which is also
                // created before the entry is stored.
                libraryFileItem.setLocationDir(TextUtils.isEmpty(checkedLocation) ? LibraryFileItem.getLocalSaveDir() : checkedLocation);
                LibraryFileItem.createTempSaveDir(TextUtils.isEmpty(checkedLocation) ? LibraryFileItem.getLocalSaveDir() : checkedLocation);
                batchDownloads.add(libraryFileItem);
            }

            DataBaseManager.Instance(mContext).addBatchDownload(batchDownloads);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加下载项
     */
    public void addItem(String title, int bit, String format, String source, long fileSize, String sourceUrl, String duration, String coverUrl, boolean isPlaylistDownload, int playListId, int libraryLocalId, String quality, String videoQuality, String downloadLocation, String standbyUrl, String meta) {
        synchronized (mlock) {
            if (libraryLocalId != -1) {
                int size = mDownloads.size();
                for (int i = 0; i < size; i++) {
                    LibraryFileItem libraryFileItem = (LibraryFileItem) mDownloads.get(i);
                    if (libraryFileItem.getDbId() == libraryLocalId) {
                        CustomToast.showToast(mContext, mContext.getResources().getString(R.string.already_downloading), R.drawable.ic_toast_fail);
                        startDownload(libraryFileItem.getDbId());
                        return;
                    }
                }
            } else {
                if (!LinkApplication.getApplication().isPro()) {
                    // The lookup compares the audio quality when bit is 1 and the video quality
                    // otherwise, with 1 or 2 as the last argument on the same rule.
                    DataBaseManager.LibraryItem libraryItem = DataBaseManager.Instance(mContext).getLibraryItemBySourceUrlAndQuality(sourceUrl, bit == 1 ? quality : videoQuality, bit, bit == 1 ? 1 : 2);
                    if (libraryItem != null) {
                        if (FileUtils.fileExists(libraryItem.mRelativePath)) {
                            CustomToast.showToast(mContext, mContext.getResources().getString(R.string.file_downloaded), R.drawable.ic_toast_fail, 3000);
                            return;
                        }
                        libraryLocalId = libraryItem.mFileId;
                    }
                }
            }
            L.e("link", source);
            String suffix = LibraryFileItem.getFormat(bit, format);
            String fileName = LibraryFileItem.newFileName() + "." + suffix;
            String saveUrl = LibraryFileItem.getLocalSaveTypeDir(downloadLocation, 1) + fileName;
            // The download starts before the database row exists, so the native callback id is
            // known when the item is built.
            int cid = nativeDownload(bit, saveUrl, format, source, quality, videoQuality, standbyUrl);
            LibraryFileItem item = new LibraryFileItem(title, format, source, cid, fileSize, fileName, 1,downloadLocation);
            item.setLocationDir(!TextUtils.isEmpty(downloadLocation) ? downloadLocation : LibraryFileItem.getLocalSaveDir());
            item.setCoverUrl(coverUrl);
            // A new row is inserted only for -1; otherwise the existing id is kept and the row,
            // together with the player's path for it, is pointed at the new file below.
            int id = libraryLocalId == -1 ? DataBaseManager.Instance(mContext).addToLibrary(item.getFileName(), fileSize, item.getSource(), item.getFormat(), 0, item.getmRelativePath(), StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"), StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm"), sourceUrl, coverUrl, duration, "", "", "", quality, videoQuality, downloadLocation, bit, meta) :
                    libraryLocalId;
            if (libraryLocalId != -1) {
                L.e("playlistDownload", item.getmRelativePath() + "," + format + "," + source);
                DataBaseManager.Instance(mContext).updateToLibrary(libraryLocalId, 0, 0, item.getmRelativePath(), meta);
                String musicPath = LibraryFileItem.getLocalSaveDir() + item.getmRelativePath();
                MusicPlayerList.getPlayer().updateMusicPath(libraryLocalId, musicPath, 0);
            }

            item.resetRelativePath();
            item.setDbId(id);
            item.setWaiting(true);
            if (item.getDownloadState() != LibraryFileItem.DownloadState.PAUSE) {
                item.setDownloadState(LibraryFileItem.DownloadState.WAITING);
            }
            if (isPlaylistDownload) {
                item.setTempId(playListId);
            }
            item.setPlayListDownload(isPlaylistDownload);
            if (!TextUtils.isEmpty(videoQuality)) {
                item.setVideoQuality(videoQuality);
            }
            if (!TextUtils.isEmpty(quality)) {
                item.setQuality(quality);
            }
            item.setMediaSource(sourceUrl);
            item.setBit(bit);
            item.setMeta(meta);
            mDownloads.add(0, item);
            onDownloadAdd(item);
            EventBusManager.sendEvent(new EventBase<>(20011, mDownloads.size()));
            if (isPlaylistDownload) {
                // The entry was just inserted with this dbId, so the lookup finds it and the event
                // carries id.
                int resultId = getLibraryItemById(id) == null ? -1 : id;
                EventBusManager.sendEvent(new EventBase<>(20015, resultId));
            }

        }
        // The analytics event is sent after the lock is released.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("download", StringUtil.getFilterString(title));
        DataTrace.dataTrace(mContext, "download_item_key", map);

    }

    /**
     * Fills a waiting batch entry with the parsed link: param must be the numeric database id,
     * otherwise false is returned. An entry paused by the user gets no native download and
     * callback id -1, so it keeps the link but stays paused. The database is updated, and a
     * positive sniff creation time also rewrites title, duration and cover.
     */
    private boolean updateBatchDownloadItem(String parseId, int bit, String format, String source,long totalSize, String quality, String videoQuality, String meta,String title,String duration,String coverUrl) {
        long id;
        try {
            id = Long.parseLong(parseId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        Log.d("FileDownloadManager", "updateBatchDownloadItem: " + id);
        LibraryFileItem libraryFileItem = getLibraryItemById(id);
        if (libraryFileItem == null) {
            return false;
        }

        String suffix = LibraryFileItem.getFormat(bit, format);
        String fileName = LibraryFileItem.newFileName() + "." + suffix;
        // The save path is built from the entry's own location folder plus the type folder and the
        // fresh file name.
        String saveUrl = libraryFileItem.getLocationDir() + LibraryFileItem.getRelativeTypeDir(1) + fileName;
        int cid = libraryFileItem.isRealPause() ? -1 : nativeDownload(bit, saveUrl, format, source, libraryFileItem);
        libraryFileItem.reset(format, source, cid, totalSize, fileName, 1);
        if (libraryFileItem.getSniffDBCreateTime() > 0) {
            libraryFileItem.setFileName(title);
            libraryFileItem.setCoverUrl(coverUrl);
            DataBaseManager.Instance(mContext).updateToLibrary((int) id, libraryFileItem.getFileSize(), libraryFileItem.getSource()
                    , libraryFileItem.getFormat(), libraryFileItem.getmRelativePath(), videoQuality,bit,meta,title,duration,coverUrl);
        } else {
            DataBaseManager.Instance(mContext).updateToLibrary((int) id, libraryFileItem.getFileSize(), libraryFileItem.getSource()
                    , libraryFileItem.getFormat(), libraryFileItem.getmRelativePath(), videoQuality,bit,meta);
        }
        libraryFileItem.resetRelativePath();
        L.e("resetRelativePath", libraryFileItem.getFileName() + "," + format + "," + source + "\t" + libraryFileItem.getMediaSource() + "," + libraryFileItem.getmRelativePath());
        libraryFileItem.setDbId((int) id);
        libraryFileItem.setWaiting(true);
        // The state moves straight to DOWNLOADING unless it is PAUSE.
        if (libraryFileItem.getDownloadState() != LibraryFileItem.DownloadState.PAUSE) {
            libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.DOWNLOADING);
        }
        libraryFileItem.setSource(source);
        if (!TextUtils.isEmpty(videoQuality)) {
            libraryFileItem.setVideoQuality(videoQuality);
        }
        if (!TextUtils.isEmpty(quality)) {
            libraryFileItem.setQuality(quality);
        }
        libraryFileItem.setBit(bit);
        libraryFileItem.setMeta(meta);
        onDownloadUpdate(libraryFileItem);
        EventBusManager.sendEvent(new EventBase<>(20011, mDownloads.size()));
        TreeMap<String, String> map = new TreeMap<>();
        map.put("download", StringUtil.getFilterString(libraryFileItem.getFileName()));
        DataTrace.dataTrace(mContext, "download_item_key", map);
        return true;
    }


    /**
     * Queues a playlist track through addItem using its file id both as playlist id and as the
     * existing library row, so addItem rewrites that row instead of inserting one.
     */
    public void downloadPlayList(MusicContent.MusicItem musicItem) {
        L.e("download", GsonUtils.jsonToString(musicItem));
        String format = musicItem.getFormat();
        String title = musicItem.getTitle();
        String duration = musicItem.getDuration();
        String coverUrl = musicItem.getCover();
        String jsonSourceUrl = musicItem.getMediaUrl();
        String source = musicItem.getSourceUrl();
        // Placeholder size before the real length is known: the sum of two draws each in 0 to
        // sFixValue minus 1, taken even when the source turns out empty.
        long totalSize = (mRand.nextInt(sFixValue) + mRand.nextInt(sFixValue));
        if (source.isEmpty()) {
            return;
        }
        addItem(title, 1, format, source, totalSize, jsonSourceUrl, duration, coverUrl, true, musicItem.getFileId(), musicItem.getFileId(), "", "", "", "", musicItem.getMeta());
    }

    /**
     * Handles a successful single-link parse: the entry is found by its parse id, a link is picked
     * by the stored quality, the download is restarted under a new file name, and the database and
     * player path are updated. A missing data object, an unmatched quality or any exception marks
     * the entry failed through showError.
     */
    public void reparseDownload(int parseId, String result, int httpcode) {
        LibraryFileItem libraryFileItem = getLibraryItemByCallbackId(parseId);
        if (libraryFileItem == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                showError(httpcode, libraryFileItem);
                return;
            }
            Object object = GsonUtils.jsonToObject(jsonObject.optJSONObject("data").toString(), OriginParseData.class);
            if (object instanceof OriginParseData) {
                OriginParseData originData = (OriginParseData) object;
                if (libraryFileItem.getState(libraryFileItem.getVideoQuality()) != -1 || libraryFileItem.getState(libraryFileItem.getQuality()) != -1) {
                    String lk = "";
                    // Video state 1 takes the matching video link; when that video has no audio,
                    // the first audio link and its quality marker are appended after a semicolon.
                    if (libraryFileItem.getState(libraryFileItem.getVideoQuality()) == 1) {
                        OriginParseData.VideosBean video = originData.getVideoQuality(libraryFileItem.getVideoQuality());
                        if (video == null) {
                            showError(httpcode, libraryFileItem);
                            return;
                        }

                        lk = video.getUrl();
                        // 视频不含音频时拼接音频链接
                        if (!video.isAudio_exist()) {
                            if (originData.getAudios().size() > 0) {
                                lk += ";";
                                OriginParseData.AudiosBean audio = (OriginParseData.AudiosBean) originData.getAudios().get(0);
                                lk += audio.getUrl() + "&xmlink_quality=" + audio.getFormatNote();
                            }
                        }
                    } else if (libraryFileItem.getState(libraryFileItem.getQuality()) == 0) {
                        OriginParseData.AudiosBean audio = originData.getQuality(LibraryFileItem.getQuality(libraryFileItem.getQuality()));
                        if (audio == null) {
                            showError(httpcode, libraryFileItem);
                            return;
                        }
                        lk = audio.getUrl();
                    }


                    // The new save path uses the entry's own location folder, so a retry writes
                    // next to the original location rather than the default folder.
                    String suffix = LibraryFileItem.getFormat(libraryFileItem.getBit(), libraryFileItem.getFormat());
                    String fileName = LibraryFileItem.newFileName() + "." + suffix;
                    String saveUrl = LibraryFileItem.getLocalSaveTypeDir(libraryFileItem.getLocationDir(), 1) + fileName;

                    int cid = nativeDownload(libraryFileItem.getBit(), saveUrl, libraryFileItem.getFormat(), lk, libraryFileItem);
                    libraryFileItem.reset(libraryFileItem.getFormat(), lk, cid, 0, fileName, 1, libraryFileItem.getLocationDir());
                    DataBaseManager.Instance(mContext).updateToLibrary(libraryFileItem.getLocationDir(), (int) libraryFileItem.getDbId(), 0, 0, libraryFileItem.getmRelativePath(), lk);
                    String musicPath = (TextUtils.isEmpty(libraryFileItem.getLocationDir()) ? LibraryFileItem.getLocalSaveDir() : libraryFileItem.getLocationDir()) + libraryFileItem.getmRelativePath();
                    MusicPlayerList.getPlayer().updateMusicPath((int) libraryFileItem.getDbId(), musicPath, 0);
                    libraryFileItem.resetRelativePath();
                }
            } else {
                showError(httpcode, libraryFileItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(httpcode, libraryFileItem);
        }
    }

    /**
     * Marks one entry failed: a reported 200 is stored as 38 instead, so the entry does not keep
     * the 200 value that startDownload, startDownloadItem and updateItem write when they clear a
     * failure. The callback id is cleared so the next start parses or downloads again.
     */
    private void showError(int httpcode, LibraryFileItem item) {
        L.e("showError", httpcode + "");
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem libraryFileItem = mDownloads.get(i);
            if (libraryFileItem.getDbId() == item.getDbId()) {
                if (httpcode == 200) {
                    libraryFileItem.setHttpCode(38);
                } else {
                    libraryFileItem.setHttpCode(httpcode);
                }
                libraryFileItem.setWaiting(false);
                libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.FAIL);
                libraryFileItem.resetId(-1);
                onDownloadUpdate(libraryFileItem);
                break;
            }
        }
    }

    public boolean isBatchYtLogin() {
        return isBatchYtLogin;
    }

    public void setBatchYtLogin(boolean batchYtLogin) {
        isBatchYtLogin = batchYtLogin;
    }

    /**
     * Sends each new batch row to the remote parse server with its database id as param, storing
     * the parse id as callback id; the reverse insertion loop keeps the list order at the front of
     * the queue, so A, B, C end up first in that order.
     */
    @Override
    public void onBatchDownloadAdded(List<LibraryFileItem> batchDownloadList) {
        for(int i = 0; i < batchDownloadList.size(); i++) {
            LibraryFileItem libraryFileItem = batchDownloadList.get(i);
            long dbId = libraryFileItem.getDbId();
            String key = Long.toString(dbId);

            String checkedType = libraryFileItem.getCheckedType().endsWith("video") ? LibraryFileItem.getVideoQuality(libraryFileItem.getCheckedQuality())
                    : LibraryFileItem.getQuality(libraryFileItem.getCheckedQuality());

            String parseUriStr = String.format("%s\"quality*%s\"type*%s\"param*%s",
                    libraryFileItem.getMediaSource(), checkedType, libraryFileItem.getCheckedType(), key);

            L.e("batchdownload", parseUriStr);
            String webParserCookie = CookiesManagerUtils.getCookiesByUrl(libraryFileItem.getMediaSource(),mContext);
            int parseId = LinkMobileUtil.get().requestFromRemoteWwebServer(parseUriStr,webParserCookie);
            Log.d("FileDownloadManager", "onBatchDownloadAdded: "+parseId);
            libraryFileItem.setParseId(parseId);
            libraryFileItem.resetId(parseId);
            libraryFileItem.setBatchKeyId(dbId);
        }
        for(int i = batchDownloadList.size()-1; i >=0; i--) {
            LibraryFileItem item = batchDownloadList.get(i);
            mDownloads.add(0, item);
        }
        // New work clears the all-failed flag so that the parse responses start downloads instead
        // of pausing them.
        pauseAll = false;
        onBatchDownload(batchDownloadList);
        EventBusManager.sendEvent(new EventBase<>(20011, mDownloads.size()));
    }
    /**
     * Single-element list reused for each sniffed item; it is cleared on every call, so a listener
     * keeping the list sees its content replaced by the next call.
     */
    List<LibraryFileItem> sniffLibList = new ArrayList<>();
    @Override
    public void onSniffDownloadAdded(LibraryFileItem libraryFileItem) {
        sniffLibList.clear();
        sniffLibList.add(libraryFileItem);
        long dbId = libraryFileItem.getDbId();
        String key = Long.toString(dbId);
        String checkedType = libraryFileItem.getCheckedType().endsWith("video") ? LibraryFileItem.getVideoQuality(libraryFileItem.getCheckedQuality())
                : LibraryFileItem.getQuality(libraryFileItem.getCheckedQuality());

        String parseUriStr = String.format("%s\"quality*%s\"type*%s\"param*%s",
                libraryFileItem.getMediaSource(), checkedType, libraryFileItem.getCheckedType(), key);

        L.e("batchdownload", parseUriStr);
        String webParserCookie = CookiesManagerUtils.getCookiesByUrl(libraryFileItem.getMediaSource(),mContext);
        int parseId = LinkMobileUtil.get().requestFromRemoteWwebServer(parseUriStr,webParserCookie);
        Log.d("FileDownloadManager", "onBatchDownloadAdded: "+parseId);
        libraryFileItem.setParseId(parseId);
        libraryFileItem.resetId(parseId);
        libraryFileItem.setBatchKeyId(dbId);
        libraryFileItem.setWaiting(true);
        libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.WAITING);
        libraryFileItem.setRealPause(false);
        mDownloads.add(0, libraryFileItem);
        pauseAll = false;
        onBatchDownload(sniffLibList);
        EventBusManager.sendEvent(new EventBase<>(20011, mDownloads.size()));
    }


    @Override
    public void onDownloadSuccess(int callbackId) {
        if(eraseItem(callbackId,true)) {
            DataTrace.dataTrace(mContext, "download_item_success", null);
        }
    }

    /**
     * Unsuccessful ends only drop the entry from the queue and always return true. Success
     * notifies listeners, moves the file into the library and updates the player, shows a
     * notification when enabled, and returns false only when no entry has the callback id.
     */
    public boolean eraseItem(int callbackId,boolean isSuc) {
        Log.d("执行到这离了","eraseItem: 看要执行几次");
        if (!isSuc){
            eraseItemNotSuccess(callbackId);
            return true;
        }
        LibraryFileItem libk = getLibraryItemByCallbackId(callbackId);
        if (libk == null) {
            return false;
        }
        if (isSuc ) {
            // 添加到下载完成队列
            onDownloadSuccessCallback((int) libk.getDbId());
            SpeedUp.getInstance().removeDownload(callbackId);
            L.e("完成下载", libk.getFileName() + "," + libk.getFormat() + "," + libk.getFileAbsolutePath());
        }

        // The file type passed to moveToLibrary is 1 for most formats, 2 for mp4, 5 for vtt, and
        // for m3u8 follows the bit mask; since moveToLibrary maps only 1 to folder type 2, an mp4,
        // vtt or video m3u8 file lands in folder type 4.
        int type = libk.getFormat().compareToIgnoreCase("mp4") != 0 ? 1 : 2;
        if (libk.getFormat().compareToIgnoreCase("vtt") == 0) {
            type = 5;
        }
        if (libk.getFormat().compareToIgnoreCase("m3u8") == 0) {
            if ((libk.getBit() & 2) != 0) {
                type = 2;
            } else if ((libk.getBit() & 1) != 0) {
                type = 1;
            }
        }

        DataBaseManager.LibraryItem item = moveToLibrary(callbackId, type);
        // Playlist entries update the player by their temp id instead of the database id; this
        // runs after moveToLibrary has reset this object's relative path.
        MusicPlayerList.getPlayer().updateMusicPath(libk.getTempId() == -1 ? (int) libk.getDbId() : libk.getTempId(), libk.getFileAbsolutePath(), 1);
        EventBusManager.sendEvent(new EventBase<>(20006, libk));

        // The notification is shown only when the DOWNLOAD_NOTIFY preference holds its own key as
        // value.
        if (SharedPreferencesUtils.getKey(mContext,"DOWNLOAD_NOTIFY").equals("DOWNLOAD_NOTIFY")){
            Log.d("FileDownloadManager", "eraseItem: "+libk.getFileName());
            DownloadNotification.getNotification(LinkApplication.getApplication()).notifyDownloadSuccess(libk.getCoverUrl(),libk.getFileName());
            LibraryFileItem libraryFileItem = new LibraryFileItem(item);
            LinkApplication.getApplication().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_download_msg").putExtra("EXTRA_URL", GsonUtils.jsonToString(libraryFileItem)));
        }

        // allDownloadFailure returns true for an empty queue, so finishing the last entry also
        // sets pauseAll.
        if (allDownloadFailure()){
            pauseAll = true;
        }
        return true;
    }

    /**
     * Removes the entry from the queue, renames the file to its storage name, moves it into the
     * library folder for its type and records the new path and real size in the database; when no
     * entry has the callback id it returns null.
     */
    private DataBaseManager.LibraryItem moveToLibrary(int callbackId, int fileType) {
        LibraryFileItem item = null;
        synchronized (mlock) {
            for (Iterator<LibraryFileItem> iterator = mDownloads.iterator(); iterator.hasNext(); ) {
                item = iterator.next();
                if (item.getId() == callbackId) {
                    iterator.remove();
                    final LibraryFileItem finalItem = item;
                    postHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadDelete((int) finalItem.getDbId());
                        }
                    }, 200);
                    break;
                }
            }
        }

        // Also covers a loop that ran through every entry without a match, leaving item on the
        // last element.
        if (item == null || item.getId() != callbackId) {
            return null;
        }
        String saveUrl = item.getSaveRelativePath();
        // File type 1 selects folder type 2 and any other value folder type 4, both for the move
        // target and for the stored relative path.
        String saveDir = LibraryFileItem.getLocalSaveTypeDir(item.getLocationDir(), fileType == 1 ? 2 : 4);
        String fileName = LibraryFileItem.getStorageFileName(item.getBit(), saveDir, item.getFileName(), item.getFormat());
        String newFileName = FileUtils.renameFile(item.getFileAbsolutePath(), saveDir, fileName);
        // setRelativePath is called between renaming and moving, and moveFile then reads
        // getFileAbsolutePath again.
        item.setRelativePath(LibraryFileItem.getLocalTypeDir(1) + newFileName);
        saveUrl = LibraryFileItem.getLocalTypeDir(fileType == 1 ? 2 : 4) + newFileName;
        L.e("moveToLibrary", item.getFileAbsolutePath() + "," + saveUrl);
        String newDst = LibraryFileItem.moveFile(item.getFileAbsolutePath(), saveDir);
        long fileSize = FileUtils.getFileSize(new File(newDst));
        L.e("destFilePath", newDst + "," + fileSize);
        DataBaseManager.LibraryItem libraryItem = DataBaseManager.Instance(mContext).updateToLibrary((int) item.getDbId(), fileType, fileSize, saveUrl, item.getLocationDir(), true, true);
        item.setRelativePath(saveUrl);
        updatePlaylistMusic(fileType, item);
        EventBusManager.sendEvent(new EventBase<>(20011, mDownloads.size()));
        onMoveSuccess(item);
        return libraryItem;
    }

    /**
     * Only audio files update playlists: matching playlist entries are pointed at the new file and
     * pushed to the player, and a null result records a remark on the row instead.
     */
    private void updatePlaylistMusic(int fileType, LibraryFileItem item) {
        if (fileType == 1) {
            List<DataBaseManager.PlaylistItem> playlistItems = DataBaseManager.Instance(mContext).updatePlaylistByMediaSource((int) item.getDbId(), item.getFileAbsolutePath(), LibraryFileItem.getMediaSource(item.getMediaSource(), true));
            if (playlistItems != null) {
                if (playlistItems.size() > 0) {
                    MusicPlayerList.getPlayer().updateMusicByMediaUrl(playlistItems);
                }
            } else {
                DataBaseManager.Instance(mContext).updateRemarkPlaylistItem((int) item.getDbId(), LibraryFileItem.getMediaSource(item.getMediaSource(), true));
            }
        }
    }

    /**
     * deleteByCallBackId already posts a delayed size event, so this immediate one is sent in
     * addition to it.
     */
    private void eraseItemNotSuccess(int callbackId) {
        synchronized (mlock) {
            deleteByCallBackId(callbackId);
        }
        EventBusManager.sendEvent(new EventBase<>(20011, mDownloads.size()));
    }

    @Override
    public void onDownloading(long downloadLen, long totalLen, int callbackId, long speed) {
        updateItem(callbackId, totalLen, downloadLen, speed);
        SpeedUp.getInstance().onDownloading(callbackId);
    }

    /**
     * Applies one progress report: a positive total updates size and creation date in memory and
     * database, a failed entry is reset to 200 and downloading, and only a positive speed sets the
     * DOWNLOADING state, so a report with speed 0 leaves, for example, WAITING unchanged.
     */
    private void updateItem(int callbackId, long totalLen, long downloadLen, long speed) {
        synchronized (mlock) {
            LibraryFileItem libraryFileItem = getLibraryItemByCallbackId(callbackId);
            if (libraryFileItem == null) {
                return;
            }
            if (totalLen > 0) {
                libraryFileItem.setFileSize(totalLen);
                libraryFileItem.setCreateDate(StringUtil.getFormatTime(new File(libraryFileItem.getFileAbsolutePath()).lastModified(), "yyyy.MM.dd HH.mm"));
                DataBaseManager.Instance(mContext).updateLibraryFileSize((int) libraryFileItem.getDbId(), totalLen);
            }
            if (libraryFileItem.isFailed()) {
                libraryFileItem.setHttpCode(200);
                libraryFileItem.setDownloading(true);
            }
            if (speed > 0) {
                libraryFileItem.setDownloading(true);
                libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.DOWNLOADING);
            }
            libraryFileItem.setDownloadFileSize(downloadLen);
            libraryFileItem.setDownloadSpeed(speed);
            L.e("下载速度", libraryFileItem.getFileName() + "\tcallbackId=\t" + libraryFileItem.getId() + "\t dbId=" + libraryFileItem.getDbId() + "\t源链接:" + libraryFileItem.getMediaSource() + "\tspeed-->" + speed + "-->" + downloadLen + "/" + totalLen);
            onDownloadingsCallback((int) libraryFileItem.getDbId(), downloadLen, totalLen, speed);
        }
    }

    @Override
    public void onMp3ConvertProgress(int i, int i1) {

    }

    @Override
    public void onDownloadFailed(int callbackId, int httpCode) {
        DataTrace.dataTrace(mContext, "download_item_failed", null);
        onDownloadHttpFailed(callbackId, httpCode);
    }

    @Override
    public void onDownloadCancel(int callbackId) {
        eraseItem(callbackId,false);
    }

    @Override
    public void onWating(int callbackId) {
        synchronized (mlock) {
            LibraryFileItem libraryFileItem = getLibraryItemByCallbackId(callbackId);
            if (libraryFileItem == null) {
                return;
            }
            libraryFileItem.setWaiting(true);
            libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.WAITING);
            onWatingCallback((int) libraryFileItem.getDbId());
        }
    }

    @Override
    public void onDownloadHttpFailed(int callbackId, int httpCode) {
        synchronized (mlock) {
            LibraryFileItem item = getLibraryItemByCallbackId(callbackId);
            if (item == null) {
                return;
            }
            item.setHttpCode(httpCode);
            item.setDownloadState(LibraryFileItem.DownloadState.FAIL);
            onDownloadFailedCallback((int) item.getDbId(), httpCode);
        }
    }

    @Override
    public void onDownloadBegin(int callbackId, long totalLen, boolean type) {
        downloadBegin(callbackId, totalLen, 0, 0, type);
    }

    /**
     * Records whether the stream is live; the size is written only while the stored code is 200,
     * and the live flag is persisted only when true.
     */
    private void downloadBegin(int callbackId, long totalLen, long downloadLen, long multiSpeed, boolean type) {
        synchronized (mlock) {
            LibraryFileItem item = getLibraryItemByCallbackId(callbackId);
            if (item == null) {
                return;
            }
            item.setHttpLive(type);
            if (item.getHttpCode() == 200) {
                if (totalLen > 0) {
                    item.setFileSize(totalLen);
                    item.setCreateDate(StringUtil.getFormatTime(new File(item.getFileAbsolutePath()).lastModified(), "yyyy.MM.dd HH.mm"));
                    DataBaseManager.Instance(mContext).updateLibraryFileSize((int) item.getDbId(), totalLen);
                }
            }

            if (type) {
                DataBaseManager.Instance(mContext).updateLibraryLive((int) item.getDbId(), type);
            }
            L.e("下载速度", item.getFileName() + "\tcallbackId=\t" + item.getId() + "\t dbId=" + item.getDbId() + "\t源链接:" + item.getMediaSource() + "\tspeed-->" + multiSpeed + "-->" + downloadLen + "/" + totalLen);
            onDownloadBeginCallback((int) item.getDbId(), totalLen, type);
        }
    }

    @Override
    public void onGoon(int callbackId) {
        setDownloadState(callbackId, true);
    }

    @Override
    public void onPause(int callbackId) {
        setDownloadState(callbackId, false);
    }

    /**
     * A pause reported for a converting entry keeps it marked downloading, though its state still
     * becomes PAUSE and pause listeners are told.
     */
    private void setDownloadState(int callbackId, boolean isDownloading) {
        LibraryFileItem libraryFileItem = getLibraryItemByCallbackId(callbackId);
        synchronized (mlock) {
            if (libraryFileItem == null) {
                return;
            }
            if (libraryFileItem.isConverting() && !isDownloading) {
                libraryFileItem.setDownloading(true);
            } else {
                libraryFileItem.setDownloading(isDownloading);
            }

            if (isDownloading) {
                libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.DOWNLOADING);
                onGoonCallback((int) libraryFileItem.getDbId());
            } else {
                libraryFileItem.setDownloadState(LibraryFileItem.DownloadState.PAUSE);
                onPauseCallback((int) libraryFileItem.getDbId());
            }
        }
    }

    @Override
    public void onRequestFromRemoteWwebServerResponse(int parseId, int httpcode, String result) {
        if (result.length() > 10 && httpcode == 200) {
            Log.d("FileDownloadManager","onRequestFromRemoteWwebServerResponse: "+isPauseAll());
            if (isPauseAll()) {
                Log.d("FileDownloadManager","onRequestFromRemoteWwebServerResponse: "+isPauseAll());
                LibraryFileItem item = getLibraryItemByCallbackId(parseId);
                if (item == null) {
                    return;
                }
                if (!item.isHttpLive()) {
                    // At this point the entry's callback id is the parse id it was found by, so
                    // that id is what pauseDownload receives.
                    LinkMobileUtil.get().pauseDownload(item.getId());
                    item.setRealPause(true);
                    item.setDownloadState(LibraryFileItem.DownloadState.PAUSE);
                    item.setIsDownloading(false);
                } else {
                    if (item.getId()!=-1){
                        LinkMobileUtil.get().cancelDownoad(item.getId());
                        item.setSource("");
                        item.setIsDownloading(false);
                        item.setWaiting(false);
                        onPauseCallback((int) item.getDbId());

                    }
                }
            } else {
                Log.d("FileDownloadManager", "onRequestFromRemoteWwebServerResponse: 解析来的哦");
                download(result,true);
            }
        } else {
            synchronized (mlock) {
                // The -1 check keeps a failed response with no parse id from marking the first
                // idle entry; a known entry stores the code and loses its callback id.
                if (parseId != -1) {
                    LibraryFileItem item = getLibraryItemByCallbackId(parseId);
                    if (item == null) {
                        return;
                    }
                    item.setHttpCode(httpcode);
                    item.resetId(-1);
                    onDownloadUpdate(item);
                }
            }
            if (allDownloadFailure()){
                pauseAll = true;
            }
        }

    }

    /**
     * Returns false as soon as one entry is not failed, and true when every entry failed or the
     * queue is empty.
     */
    private boolean allDownloadFailure() {
        boolean failure = false;
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem libraryFileItem = mDownloads.get(i);
            if (!libraryFileItem.isFailed()) {
                return failure;
            }
        }
        failure = true;
        return failure;
    }

    @Override
    public void onConvertProgress(int convertId, int fromQueue, int time) {
        L.e("onConvertProgress", convertId + "," + time + ",");
        LibraryFileItem item = getLibraryItemByCallbackId(convertId);
        if (item == null) {
            return;
        }

        item.setCovertProgress(time);
        onConvertingCallback((int) item.getDbId(), time);
    }

    @Override
    public void onParseRemoteResponse(int parseId, int httpcode, String result) {
        try {

            Log.d("我想知道的解析的数据是什么啊 1", "onParseRemoteResponse: " + result.toString());
            Log.d("我想知道的解析的数据是什么啊 2", "onParseRemoteResponse: " + httpcode);
            if (parseId == -1) {
                return;
            }

            JSONObject jsonObject = new JSONObject(result);
            JSONObject codeJson = jsonObject.optJSONObject("code");
            String errorCode = codeJson.optString("error");
            String redirectUrl = codeJson.optString("redirect_url");
            if (errorCode.equalsIgnoreCase("0000")) {
                if (LinkMobileUtil.get().getParseCache().containsKey(parseId)) {
                    Map<Integer, MusicContent.MusicItem> playlistParseCache = LinkMobileUtil.get().getParseCache();
                    Iterator<Map.Entry<Integer, MusicContent.MusicItem>> iterator = playlistParseCache.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, MusicContent.MusicItem> entry = iterator.next();
                        if (parseId == entry.getKey()) {
                            EventBusManager.sendEvent(new EventBase<>(20019, new MusicParseData(result, entry.getValue())));
                            playlistParseCache.remove(entry.getKey());
                            break;
                        }
                    }
                }
                reparseDownload(parseId, result, httpcode);
            }
        }catch (Exception e){
            Log.d("解析后的异常", "onParseRemoteResponse: ");
        }

    }

    @Override
    public void onConverting(int convertId, int time) {
        LibraryFileItem item = getLibraryItemByCallbackId(convertId);
        if (item == null) {
            return;
        }

        item.setCovertProgress(time);
        onConvertingCallback((int) item.getDbId(), time);
    }

    @Override
    public void onConvertFinish(int convertId, String destDir) {
        L.e("onConvertFinish", destDir);
        LibraryFileItem libk = getLibraryItemByCallbackId(convertId);
        if (libk == null) {
            return;
        }

        int type = libk.getFormat().compareToIgnoreCase("mp4") != 0 ? 1 : 2;
        DataBaseManager.LibraryItem item = moveToLibrary(convertId, type);
        MusicPlayerList.getPlayer().updateMusicPath(libk.getTempId() == -1 ? (int) libk.getDbId() : libk.getTempId(), libk.getFileAbsolutePath(), 1);
        EventBusManager.sendEvent(new EventBase<>(20006, libk));

        if (SharedPreferencesUtils.getKey(mContext,"DOWNLOAD_NOTIFY").equals("DOWNLOAD_NOTIFY")){
            DownloadNotification.getNotification(mContext).notifyDownloadSuccess(libk.getCoverUrl(),libk.getFileName());
            DownloadNotification.getNotification(LinkApplication.getApplication()).notifyDownloadSuccess(libk.getCoverUrl(),libk.getFileName());
            LibraryFileItem libraryFileItem = new LibraryFileItem(item);
            LinkApplication.getApplication().sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_download_msg").putExtra("EXTRA_URL", GsonUtils.jsonToString(libraryFileItem)));
        }

        if (allDownloadFailure()){
            pauseAll = true;
        }
    }

    /**
     * The listener methods below fan one event out to every registered listener in registration
     * order; their id argument is the database id, not the native callback id.
     */
    private void onDownloadSuccessCallback(int dbId) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onDownloadSuccess(dbId);
        }
    }

    private void onDownloadingsCallback(int dbId, long downloadLen, long totalLen, long speed) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onDownloading(dbId, downloadLen, totalLen, speed);
        }
    }

    /**
     * Called with the database id by onDownloadHttpFailed despite the parameter name.
     */
    private void onDownloadFailedCallback(int callbackId, int httpCode) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onDownloadFailed(callbackId, httpCode);
        }
    }
    private void onDownloadCancelCallback(int dbId) {
        for (OnFileDownloadListener onDownloadListener : listeners) {
            onDownloadListener.onDownloadCancel(dbId);
        }
    }

    private void onWatingCallback(int dbId) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onWating(dbId);
        }
    }

    private void onDownloadHttpFailedCallback(int dbId, int httpCode) {
        for (OnFileDownloadListener onDownloadListener : listeners) {
            onDownloadListener.onDownloadHttpFailed(dbId, httpCode);
        }
    }

    private void onDownloadBeginCallback(int dbId, long totalLen, boolean type) {
        for (OnFileDownloadListener onDownloadListener : listeners) {
            onDownloadListener.onDownloadBegin(dbId, totalLen, type);
        }
    }

    private void onGoonCallback(int dbId) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onGoon(dbId);
        }
    }

    private void onPauseCallback(int dbId) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onPause(dbId);
        }
    }

    private void onConvertingCallback(int dbId, int time) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onConverting(dbId, time);
        }
    }

    /**
     * Adding an item clears pauseAll before listeners are told, so new work ends the all-failed
     * pause.
     */
    private void onDownloadAdd(LibraryFileItem item) {
        pauseAll = false;
        for (OnDownloadDataOperateListener listener : onDownloadDataOperateListeners) {
            listener.onDownloadAdd(item);
        }
    }

    private void onDownloadUpdate(LibraryFileItem item) {
        for (OnDownloadDataOperateListener listener : onDownloadDataOperateListeners) {
            listener.onDownloadUpdate(item);
        }
    }

    private void onBatchDownload(List<LibraryFileItem> batchDownloadList) {
        for (OnDownloadDataOperateListener listener : onDownloadDataOperateListeners) {
            listener.onBatchDownload(batchDownloadList);
        }
    }

    private void onDownloadDelete(int dbId) {
        for (OnDownloadDataOperateListener listener : onDownloadDataOperateListeners) {
            listener.onDownloadDelete(dbId);
        }
    }

    private void onMoveSuccess(LibraryFileItem item) {
        for (OnDownloadDataOperateListener listener : onDownloadDataOperateListeners) {
            listener.onMoveSuccess(item);
        }
    }

    /**
     * Codes 403, 404, 410, 302 and 3010 mark a stored link as expired, so start requests parse the
     * page again instead of resuming the old native task.
     */
    public boolean canRetry(int httpCode) {
        return httpCode == 403 || httpCode == 404 || httpCode == 410 || httpCode == 302 || httpCode == 3010;
    }

}
