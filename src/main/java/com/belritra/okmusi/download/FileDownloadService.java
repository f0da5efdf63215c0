/*
 * Runs the app's download queue as a bound Android service. It keeps an in-memory list of
 * LibraryFileItem entries mirrored in DataBaseManager's library rows, and it starts, pauses,
 * resumes and deletes their transfers through LinkMobileUtil while relaying state changes to
 * registered listeners and EventBus. Requests arrive as EventBus messages carrying JSON or
 * MusicItem data, or as direct calls made through LocalBinder. Resolved links go to addItem and
 * nativeDownload, while batch or expired entries first go through a parse request whose answer
 * re-enters download or reparseDownload. Native callbacks name work by a callback id, the value
 * returned by downloadFile or by a parse request, so each handler looks the entry up by that id
 * and reports to listeners by database id instead; finished files are renamed and moved into the
 * library folders before the entry leaves the queue.
 */
package com.belritra.okmusi.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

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
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileDownloadService extends Service implements OnDownloadListener, OnParseRemoteUrlListener
            , DataBaseManager.BatchDownloadListener, FFmpegUtils.ConvertCallback {

    /**
     * Handed out by onBind to every client; getService on it returns this instance, which is how
     * callers reach the public queue methods.
     */
    private final LocalBinder mBinder = new LocalBinder();
    public static final String DOWNLOAD_ACTION = "download_action";
    public static final String ACTION_DELETE_ALL = "action_delete_all";
    public static final String ACTION_START_ALL = "action_start_all";
    public static final String ACTION_PAUSE_ALL = "action_pause_all";
    public static final String ACTION_PARSE = "action_parse";
    public static final String ACTION_START = "action_start";
    public static final String ACTION_DELETE = "action_delete";
    public final static int MediaMuisc = 1;
    public final static int MediaVideo = 2;
    /**
     * 5 × 1024 × 1024 = 5,242,880; it seeds mRand in initDownloadsData and bounds each random draw
     * in downloadPlayList.
     */
    private static final int sFixValue = (1 << 10) * (1 << 10) * 5;

    /**
     * The live download queue, newest entries at index 0 because addItem and onBatchDownloadAdded
     * insert at the front; finished entries leave it in moveToLibrary and deleted ones in
     * deleteDownloadsItem or deleteDownloadsItems.
     */
    private List<LibraryFileItem> mDownloads = new ArrayList<LibraryFileItem>();
    /**
     * Monitor for the queue on the paths that synchronize; Java monitors are reentrant, so
     * eraseItemNotSuccess can hold it while deleteDownloadsItem takes it again.
     */
    private Object mlock = new Object();
    /**
     * Starts true; onDownloadAdd and onBatchDownloadAdded clear it, and it is set true again
     * whenever allDownloadFailure reports that every queued entry has failed, which includes an
     * empty queue.
     */
    private boolean pauseAll = true;
    /**
     * Created in initDownloadsData, so listeners can only be added after onCreate; every callback
     * sent to them carries the entry's database id, never the native callback id.
     */
    private List<OnFileDownloadListener> listeners;
    //下载数据发生变化监听
    private List<OnDownloadDataOperateListener> onDownloadDataOperateListeners;
    /**
     * Defers work out of the current call: the reply in onMessageEvent and the 200 ms delayed
     * delete notifications.
     */
    private PostHandler postHandler = new PostHandler();
    private ExecutorService executors = Executors.newFixedThreadPool(3);

    public FileDownloadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This service becomes the download and parse listener of the LinkMobileUtil singleton and
        // the batch listener of DataBaseManager, so native progress, parse answers and batch
        // inserts all come back through the callbacks below.
        LinkMobileUtil.get().setDownloadListener(this);
        LinkMobileUtil.get().setParseListener(this);
        DataBaseManager.Instance(getApplicationContext()).setBatchDownloadListener(this);

        initDownloadsData();
        // Registered last because onMessageEvent uses the queue and the listener lists that
        // initDownloadsData has just created.
        EventBusManager.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusManager.unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Dispatches by event code. The payloads of 20005, 20007 and 20008 are cast to String without
     * a check, so those events must carry a JSON string or the cast throws.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBase event) {
        switch (event.getCode()) {
            case 20008://ins下载
                String insJson = (String) event.getData();
                batchDownload4Ins(insJson);
                break;
            case 20007: //批量下载
                String json = (String) event.getData();
                batchDownload(json);
                break;
            case 20005://下载
                String json1 = (String) event.getData();
                download(json1, false);
                break;
            case 20012://播放列表下载
                if (event.getData() instanceof MusicContent.MusicItem) {
                    MusicContent.MusicItem item = (MusicContent.MusicItem) event.getData();
                    if (item != null) {
                        downloadPlayList(item);
                    }
                }
                break;
            case 20014://解析结果回调
            case 20017://解析并下载结果回调
                // An item counts as known when it is still awaiting a parse, found in
                // LinkMobileUtil's parse cache by file id, or when a queued entry's database id
                // equals its file id.
                if (event.getData() instanceof MusicContent.MusicItem) {
                    Map<Integer, MusicContent.MusicItem> parseCache = LinkMobileUtil.get().getParseCache();
                    final MusicContent.MusicItem musicItem = (MusicContent.MusicItem) event.getData();
                    boolean has = false;
                    for (Map.Entry entry : parseCache.entrySet()) {
                        if (musicItem.getFileId() == ((MusicContent.MusicItem) entry.getValue()).getFileId()) {
                            has = true;
                            break;
                        }
                    }
                    // Looked up by dbId using the music item's file id, the same value
                    // downloadPlayList passes to addItem as both tempId and dbId.
                    final LibraryFileItem libraryFileItem = getLibraryItemById(musicItem.getFileId());
                    if (!has && libraryFileItem != null) {
                        has = true;
                    }
                    final boolean finalHas = has;
                    // The reply is posted rather than sent inline; the Runnable captures event and
                    // reads its code again when it runs.
                    postHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // For 20017 a queued entry is toggled through startDownload, which
                            // pauses it if it is already running, and 20015 carries the file id;
                            // with no queued entry 20018 carries the file id instead.
                            if (event.getCode() == 20017) {
                                if(libraryFileItem != null){
                                    startDownload(libraryFileItem.getDbId());
                                    EventBusManager.sendEvent(new EventBase<>(20015, Integer.valueOf(musicItem.getFileId())));
                                }else {
                                    EventBusManager.sendEvent(new EventBase<>(20018, Integer.valueOf(musicItem.getFileId())));
                                }
                            }else{
                                // For 20014 the file id is sent when the item is known and either
                                // not queued (only in the parse cache) or queued and downloading,
                                // otherwise -1. Example: file id 7 queued but paused gives -1,
                                // while 7 present only in the parse cache gives 7.
                                EventBusManager.sendEvent(new EventBase<>(20015,
                                        finalHas ? libraryFileItem == null ||
                                                libraryFileItem.isDownloading() ? Integer.valueOf(musicItem.getFileId()) : -1
                                                : -1));
                            }
                            L.e("NOTIFY_RESPONSE_DOWNLOAD : NOTIFY_RESPONSE_PARSE", GsonUtils.jsonToString(musicItem)+",");
                        }
                    });
                }
                break;
        }
    }

    /**
     * Rebuilds the queue from the database whenever the service is created. Only rows with
     * mLocation 0 are kept and each is wrapped with callback id -1, so no restored entry owns a
     * native task and its first startDownload takes the id == -1 branch.
     */
    public void initDownloadsData() {
        // The fixed seed makes downloadPlayList draw the same sequence of sizes for every service
        // instance.
        mRand = new Random(sFixValue);
        listeners = new ArrayList<>();
        onDownloadDataOperateListeners = new ArrayList<>();
        ArrayList<DataBaseManager.LibraryItem> libraryItems = DataBaseManager.Instance(getApplicationContext()).getAllLibraryItems(4, false);
        for (int i = 0; i < libraryItems.size(); i++) {
            DataBaseManager.LibraryItem item = libraryItems.get(i);
            if (item.mLocation == 0) {
                mDownloads.add(new LibraryFileItem(item, -1));
            }
        }
    }

    /**
     * A listener already in the list is not added again, so none is notified twice for one event.
     */
    public void addDownloadListener(OnFileDownloadListener listener) {
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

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
     * Returns the queue list itself, not a copy: callers see later changes, and any change they
     * make alters the service's state.
     */
    public List<LibraryFileItem> getDownloads() {
        return mDownloads;
    }

    /**
     * Only stores the flag; no transfer is paused or resumed here, that is done by
     * pauseOrStartAll.
     */
    public void pauseAll(boolean pause) {
        pauseAll = pause;
    }

    public boolean isPauseAll() {
        return pauseAll;
    }

    /**
     * Linear scan by database id; the first match wins and null means the entry is not queued.
     */
    private LibraryFileItem getLibraryItemById(long dbId) {
        for (LibraryFileItem lbItem : mDownloads) {
            if (lbItem.getDbId() == dbId) {
                return lbItem;
            }
        }
        return null;
    }

    /**
     * Maps a database id to the entry's current callback id, or -1 when the entry is not queued or
     * owns no task; startParseBatchDownload uses it to avoid sending a second request.
     */
    private int getCallbackId(long dbId) {
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem item = mDownloads.get(i);
            if (item.getDbId() == dbId) {
                return item.getId();
            }
        }
        return -1;
    }

    /**
     * Linear scan by native callback id. An id of -1 matches the first queued entry without a
     * task, which is why onParseRemoteResponse and onRequestFromRemoteWwebServerResponse filter -1
     * before calling it.
     */
    private LibraryFileItem getLibraryItemByCallbackId(long callbackId) {
        if (mDownloads == null || mDownloads.isEmpty()) {
            return null;
        }
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem item = mDownloads.get(i);
            if (item.getId() == callbackId) {
                return item;
            }
        }
        return null;
    }


    /**
     * Toggles one entry: a running entry is paused, or stopped for live HTTP, while an idle one is
     * started, resumed or parsed again depending on whether it owns a task, still holds a resolved
     * source link and last failed with a retryable code. Listeners get onDownloadUpdate at the end
     * unless a single-item parse bails out early.
     */
    public void startDownload(long dbId) {
        LibraryFileItem item = getLibraryItemById(dbId);
        if (item == null) {
            return;
        }
        // While converting, a running entry is left as it is; only the failed-state reset and the
        // update below still apply.
        if (item.isDownloading()) {
            if (!item.isConverting()) {
                item.setIsDownloading(false);
                // Live HTTP streams are stopped instead of paused; the entry stays marked as
                // downloading and its conversion progress is cleared.
                if (!item.isHttpLive()) {
                    L.e("pauseDownload", item.getFileName() + item.getId() + ",parseId-->" + item.getParseId());
                    LinkMobileUtil.get().pauseDownload(item.getId());
                    item.setRealPause(true);
                } else {
                    L.e("stopDownload", item.getFileName() + item.getId() + ",parseId-->" + item.getParseId());
                    LinkMobileUtil.get().stopDownload(item.getId());
                    item.setDownloading(true);
                    item.setCovertProgress(0);
                }
            }
        } else {
            // No native task yet, as for an entry restored by initDownloadsData or cleared by
            // showError.
            if (item.getId() == -1) {
                // A resolved source link is downloaded directly; when no download path was stored,
                // a fresh file name is generated and its relative path written to the row before
                // the transfer starts.
                if (!TextUtils.isEmpty(item.getSource())) {
                    String localpath = item.getDownloadPath();
                    if (TextUtils.isEmpty(localpath)) {
                        String format = LibraryFileItem.getFormat(item.getBit(), item.getFormat());
                        String videoName = LibraryFileItem.newFileName() + "." + format;
                        String relativeVideoPath = LibraryFileItem.getRelativeTypeDir(1) + videoName;
                        DataBaseManager.Instance(getApplicationContext()).updateLibraryPath((int) item.getDbId(), relativeVideoPath);
                        localpath = LibraryFileItem.getLocalSaveTypeDir(1) + videoName;
                        item.setRelativePath(relativeVideoPath);
                        item.resetSaveRelativePath(videoName);
                    }
                    int callBackId = nativeDownload(item.getBit(), localpath, item.getFormat(),
                            item.getSource(), item);
                    item.setWaiting(true);
                    // The returned callback id replaces -1 so later native callbacks can find this
                    // entry.
                    item.resetId(callBackId);
                    L.e("download", "重新进入app之后的下载->" + "-->callBackId:" + callBackId + ",parseId-->" + item.getParseId());
                } else {
                    // Without both a checked type and a checked quality the entry is parsed on its
                    // own, otherwise through the remote batch request; startParseSingleDownload
                    // returning true means nothing is known to fetch, so the method ends without
                    // the update below.
                    if (TextUtils.isEmpty(item.getCheckedType()) || TextUtils.isEmpty(item.getCheckedQuality())) {
                        if (startParseSingleDownload(item)) return;
                    } else {
                        startParseBatchDownload(item);
                    }
                    L.e("download", "重新解析下载->" + item.getFileName() + "-->callBackId:" + item.getId() + ",parseId-->" + item.getParseId());
                }
            } else {
                // After 302, 403, 404 or 410 the stored link is not reused: the task id is dropped
                // and the media source is parsed again.
                if (canRetry(item.getHttpCode())) {
                    item.resetId(-1);
                    if (TextUtils.isEmpty(item.getCheckedType()) || TextUtils.isEmpty(item.getCheckedQuality())) {
                        if (startParseSingleDownload(item)) return;
                    } else {
                        startParseBatchDownload(item);
                    }
                } else {
                    // A paused transfer with a source link resumes in place under the same
                    // callback id.
                    if (!TextUtils.isEmpty(item.getSource())) {
                        L.e("download", "继续下载->" + item.getFileName() + "-->callBackId:" + item.getId() + ",parseId-->" + item.getParseId());
                        item.setIsDownloading(true);
                        LinkMobileUtil.get().goonDownload(item.getId());
                    } else if (item.getId() != -1) {//批量下载
                        item.resetId(-1);
                        if (TextUtils.isEmpty(item.getCheckedType()) || TextUtils.isEmpty(item.getCheckedQuality())) {
                            if (startParseSingleDownload(item)) return;
                        } else {
                            startParseBatchDownload(item);
                        }
                        L.e("download", "重新解析下载->" + item.getFileName() + "-->callBackId:" + item.getId() + ",parseId-->" + item.getParseId());
                    } else {
                        L.e("download", "正在解析下载->" + item.getFileName() + "-->callBackId:" + item.getId() + ",parseId-->" + item.getParseId());
                    }
                }
            }
            // Every start path clears the user-pause marker that updateBatchDownloadItem checks
            // before starting a transfer.
            item.setRealPause(false);
        }
        // A failed entry is reset to HTTP code 200 and shown waiting again, the same reset
        // updateItem applies when progress arrives.
        if (item.isFailed()) {
            item.setHttpCode(200);
            item.setWaiting(true);
        }
        onDownloadUpdate(item);
    }

    /**
     * Sends the entry's media source to the remote parse server and makes the returned request id
     * its callback id, so onRequestFromRemoteWwebServerResponse can find it; returns at once when
     * the entry already owns a callback id.
     */
    private void startParseBatchDownload(LibraryFileItem item) {
        long dbId = item.getDbId();
        int tempId = getCallbackId(dbId);
        if (tempId != -1) {
            return;
        }
        // Request layout: media source, then quality*, type* and param* sections separated by
        // double quotes. Example: source S, checked type video, a quality mapped to Q and dbId 42
        // give S"quality*Q"type*video"param*42; a type ending in video uses the video quality
        // mapping, any other type the audio one.
        String format = String.format("%s\"quality*%s\"type*%s\"param*%s",
                item.getMediaSource(), item.getCheckedType().endsWith("video") ?
                        LibraryFileItem.getVideoQuality(item.getCheckedQuality()) : LibraryFileItem.getQuality(item.getCheckedQuality()),
                item.getCheckedType(), dbId);
        L.e("批量解析下载", format);

        // An empty source marks the entry as awaiting a link; updateBatchDownloadItem sets it
        // again from the answer, whose param field it parses as this dbId.
        item.setSource("");
        String url = item.getMediaSource();
        String cookiesByUrl = CookiesManagerUtils.getCookiesByUrl(url, this);
        int parseId = LinkMobileUtil.get().requestFromRemoteWwebServer(format, cookiesByUrl);
        item.setParseId(parseId);
        item.resetId(parseId);
        item.setBatchKeyId(dbId);
        item.setWaiting(true);
        item.setDownloadState(LibraryFileItem.DownloadState.WAITING);
        item.setRealPause(false);
    }

    /**
     * Parses the entry's media source page again and adopts the parse id as its callback id; the
     * answer arrives in onParseRemoteResponse and is handled by reparseDownload. Returns true and
     * does nothing when getState gives -1 for both the audio and the video quality, the same test
     * reparseDownload uses to ignore an answer.
     */
    private boolean startParseSingleDownload(LibraryFileItem item) {
        if (item.getState(item.getQuality()) == -1 && item.getState(item.getVideoQuality()) == -1) {
            return true;
        }
        item.setSource("");
        int parseId = parse(item.getMediaSource());
        item.resetId(parseId);
        L.e("download", "403/404重新解析下载->" + item.getFileName() + "-->callBackId:" + item.getId() + ",parseId-->" + item.getParseId());
        onDownloadUpdate(item);
        return false;
    }

    /**
     * Sends the cookies stored for the URL with the request and returns LinkMobileUtil's parse id,
     * which callers use as a callback id.
     */
    public int parse(String url) {
        String cookiesByUrl = CookiesManagerUtils.getCookiesByUrl(url, this);
        int parseId = LinkMobileUtil.get().parseRemoteUrl(url, cookiesByUrl);
        L.e("parseUrl", parseId+",\t"+url);
        return parseId;
    }

    /**
     * Starts a native transfer and returns its callback id after registering it with SpeedUp. A
     * source holding a video and an audio link joined by ";" gets the local path "path;path.mp3",
     * one target per link, and everything from the first "&xmlink_quality=" on is cut off, e.g.
     * "V;A&xmlink_quality=128" becomes "V;A".
     */
    public int nativeDownload(int bit, String localapth, String format, String source, LibraryFileItem libraryFileItem) {
        String mp3File = null;
        if (source.indexOf(";") != -1) {
            mp3File = localapth + ";" + localapth + ".mp3";
            localapth = mp3File;
        }
        int xmlink_quality = source.indexOf("&xmlink_quality=");
        if (xmlink_quality != -1) {
            source = source.substring(0, source.indexOf("&xmlink_quality="));
        }

        // Format code for downloadFile: mp4 gives 2, vtt gives 0 and any other extension 1; m3u8
        // and mpd override it below by the bit flags, video (bit 2) checked before audio (bit 1).
        int fmt = 1;
        if (0 != format.compareToIgnoreCase("mp4")) {
            fmt = 1;//audio
        } else {
            fmt = 2;//video
        }

        if (0 == format.compareToIgnoreCase("vtt")) {
            fmt = 0;
        }

        // For m3u8, video gives 6 with the entry's video quality or 0 when it has none, and audio
        // gives 5 with its audio quality, default 128.
        int quality = 0;
        if (0 == format.compareToIgnoreCase("m3u8")) {
            if ((bit & 2) != 0) {
                fmt = 6;
                if (!TextUtils.isEmpty(libraryFileItem.getVideoQuality())) {
                    quality = LibraryFileItem.getVideoQualityInt(libraryFileItem.getVideoQuality());
                }
            } else if ((bit & 1) != 0) {
                fmt = 5;
                quality = TextUtils.isEmpty(libraryFileItem.getQuality()) ? 128 : LibraryFileItem.getQualityInt(libraryFileItem.getQuality());
            }
        }
        // For mpd, video gives 10 and audio 9, with the same quality defaults as m3u8.
        if (0 == format.compareToIgnoreCase("mpd")) {
            if ((bit & 2) != 0) {
                quality = TextUtils.isEmpty(libraryFileItem.getVideoQuality()) ? 0 : LibraryFileItem.getVideoQualityInt(libraryFileItem.getVideoQuality());
                fmt = 10;
            } else if ((bit & 1) != 0) {
                quality = TextUtils.isEmpty(libraryFileItem.getQuality()) ? 128 : LibraryFileItem.getQualityInt(libraryFileItem.getQuality());
                fmt = 9;
            }
        }
        // Final quality: code 1 uses the audio quality (128 when empty), code 2 the video quality
        // (0 when empty), every other code keeps the value picked above. Example: format mp3 with
        // no audio quality yields code 1 and quality 128.
        int qual = fmt == 1 ? TextUtils.isEmpty(libraryFileItem.getQuality()) ? 128 : LibraryFileItem.getQualityInt(libraryFileItem.getQuality()) : fmt == 2 ? TextUtils.isEmpty(libraryFileItem.getVideoQuality()) ? 0 : LibraryFileItem.getVideoQualityInt(libraryFileItem.getVideoQuality()) : quality;
        int fileid = LinkMobileUtil.get().downloadFile(source, localapth, "", true, fmt, qual);
        SpeedUp.getInstance().addDownload(fileid);
        return fileid;
    }

    /**
     * Same mapping as the overload above, but qualities and coder come from the caller, which lets
     * addItem start a transfer before any LibraryFileItem exists; the coder is the standby string
     * built in download and is passed as "" when empty.
     */
    public int nativeDownload(int bit, String localapth, String format, String source, String quality, String videoQuality, String coder) {
        String mp3File = null;
        if (source.indexOf(";") != -1) {
            mp3File = localapth + ";" + localapth + ".mp3";
            localapth = mp3File;
        }
        int xmlink_quality = source.indexOf("&xmlink_quality=");
        if (xmlink_quality != -1) {
            source = source.substring(0, source.indexOf("&xmlink_quality="));
        }

        int fmt = 1;
        if (0 != format.compareToIgnoreCase("mp4")) {
            fmt = 1;//audio
        } else {
            fmt = 2;//video
        }

        if (0 == format.compareToIgnoreCase("vtt")) {
            fmt = 0;
        }

        int qual = 0;
        if (0 == format.compareToIgnoreCase("m3u8")) {
            if ((bit & 2) != 0) {
                fmt = 6;
                if (!TextUtils.isEmpty(videoQuality)) {
                    qual = LibraryFileItem.getVideoQualityInt(videoQuality);
                }
            } else if ((bit & 1) != 0) {
                fmt = 5;
                qual = TextUtils.isEmpty(quality) ? 128 : LibraryFileItem.getQualityInt(quality);

            }
        }
        if (0 == format.compareToIgnoreCase("mpd")) {
            if ((bit & 2) != 0) {
                fmt = 10;
                qual = TextUtils.isEmpty(videoQuality) ? 0 : LibraryFileItem.getVideoQualityInt(videoQuality);
            } else if ((bit & 1) != 0) {
                fmt = 9;
                qual = TextUtils.isEmpty(quality) ? 128 : LibraryFileItem.getQualityInt(quality);
            }
        }
        // Example: format mp4 with no video quality gives code 2 and quality 0; format m3u8 with
        // bit 3 gives code 6 and the video quality, because the video flag is checked first.
        qual = fmt == 1 ? TextUtils.isEmpty(quality) ? 128 : LibraryFileItem.getQualityInt(quality) : fmt == 2 ? TextUtils.isEmpty(videoQuality) ? 0 : LibraryFileItem.getVideoQualityInt(videoQuality) : qual;

        int fileid = LinkMobileUtil.get().downloadFile(source, localapth, TextUtils.isEmpty(coder) ? "" : coder, true, fmt, qual);
        SpeedUp.getInstance().addDownload(fileid);
        return fileid;
    }

    /**
     * Removes the database row first, cancels the native task only when the entry owns one and
     * tells DownloadLimit whether it had failed, then drops the entry from the queue; listeners
     * hear of it 200 ms later, and unknown dbIds are ignored.
     */
    public void delete(long dbId) {
        LibraryFileItem item = getLibraryItemById(dbId);
        if (item == null) {
            return;
        }
        DataBaseManager.Instance(getApplicationContext()).removeFromLibrary((int) dbId, false);
        if (item.getId() != -1) {
            LinkMobileUtil.get().cancelDownoad(item.getId());
            DownloadLimit.getInstance().onRemoveDownload(item.isFailed(),item.getMediaSource());
        }
        deleteDownloadsItem(item);
    }

    /**
     * Cancels the native tasks of listed entries that are still queued with medialocation 0 and
     * own a task, then removes every listed entry from the database and the queue in one batch
     * each; entries skipped by the checks are still handed to both batch removals.
     */
    public void deleteMultiDownloads(List downloads) {
        for (Object object : downloads) {
            if (object instanceof LibraryFileItem) {
                LibraryFileItem musicItem = (LibraryFileItem) object;
                if (musicItem.getMedialocation() == 0) {
                    LibraryFileItem item = getLibraryItemById(musicItem.getDbId());
                    if(item == null){
                        continue;
                    }
                    if(item.getId() != -1){
                        LinkMobileUtil.get().cancelDownoad(item.getId());
                        DownloadLimit.getInstance().onRemoveDownload(item.isFailed(),item.getMediaSource());
                    }
                }
            }
        }
        DataBaseManager.Instance(getApplicationContext()).removeBatchFromLibrary(downloads);
        deleteDownloadsItems(downloads);
    }

    /**
     * Taken when the native layer reports a cancel: the entry leaves the queue and SpeedUp, while
     * its database row is left as it is.
     */
    public void deleteByCallBackId(int callBackId) {
        LibraryFileItem item = getLibraryItemByCallbackId(callBackId);
        if (item == null) {
            return;
        }
        deleteDownloadsItem(item);
        SpeedUp.getInstance().removeDownload(callBackId);
    }

    /**
     * Removes only the first entry with a matching dbId. The listener call and event 20011 with
     * the queue size are posted 200 ms later, so they report the size at that moment, not at
     * removal.
     */
    public void deleteDownloadsItem(final LibraryFileItem item) {
        synchronized (mlock) {
            for (int i = 0; i < mDownloads.size(); i++) {
                if (mDownloads.get(i).getDbId() == item.getDbId()) {
                    mDownloads.remove(i);
                    postHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onDownloadDelete((int) item.getDbId());
                            EventBusManager.sendEvent(new EventBase<>(20011, Integer.valueOf(mDownloads.size())));
                        }
                    }, 200);
                    break;
                }
            }
        }
    }

    /**
     * Removes every queued entry whose dbId equals that of any listed file; decrementing i after a
     * removal keeps the index on the element that moved into the freed slot. Only event 20011 is
     * posted, 200 ms later, with no onDownloadDelete per entry.
     */
    public void deleteDownloadsItems(final List<LibraryFileItem> files) {
        synchronized (mlock) {
            for (int i = 0; i < mDownloads.size(); i++) {
                LibraryFileItem item = mDownloads.get(i);
                for (LibraryFileItem itemFile : files) {
                    if (item.getDbId() == itemFile.getDbId()) {
                        mDownloads.remove(i);
                        i--;
                    }
                }
            }
            postHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBusManager.sendEvent(new EventBase<>(20011, Integer.valueOf(mDownloads.size())));
                }
            }, 200);
        }
    }

    /**
     * Entries without a format are ignored; mp4 entries cancel FFmpeg's video and audio merge,
     * every other format cancels the music conversion, both keyed by the callback id.
     */
    public void cancelConvert(int callbackId, LibraryFileItem item) {
        if(TextUtils.isEmpty(item.getFormat())){
            return;
        }
        int type = 1;
        if (0 != item.getFormat().compareToIgnoreCase("mp4")) {
            type = 1;//音频
        } else {
            type = 2;//视频
        }
        switch (type) {
            case 1://音频
                FFmpegUtils.getInstance().cancelMusicConvert(callbackId);
                break;
            case 2://视频
                FFmpegUtils.getInstance().cancelMegreVideoAudio(callbackId);
                break;
        }
    }

    /**
     * Cancels all LinkMediaUtil tasks and each queued entry's native download, removes them all
     * from the database, then empties the queue and SpeedUp; event 20011 is sent at once with size
     * 0 and no per-entry delete callback is made.
     */
    public void deleteAllDownloading() {
        LinkMediaUtil.Instance().cancelAllTask();
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem item = mDownloads.get(i);
            LinkMobileUtil.get().cancelDownoad(item.getId());
        }
        DataBaseManager.Instance(getApplicationContext()).removeAllDownloading(mDownloads);
        mDownloads.clear();
        SpeedUp.getInstance().clearAll();
        EventBusManager.sendEvent(new EventBase<>(20011, Integer.valueOf(mDownloads.size())));
    }

    /**
     * Derives the bare name by removing "." plus the mapped format from the file name, e.g.
     * /dir/abc.mp3 with format mp3 gives abc, and lets FileUtils delete by that name; entries
     * without an absolute path are skipped.
     */
    private void deleteDownloadingFile(LibraryFileItem item) {
        if(TextUtils.isEmpty(item.getFileAbsolutePath())){
            return;
        }
        String format = LibraryFileItem.getFormat(item.getBit(), item.getFormat());
        String relativeName = new File(item.getFileAbsolutePath()).getName().replace("." + format, "");
        FileUtils.deleteByFileName(item.getFileAbsolutePath(), relativeName);
    }

    /**
     * Applies one bulk action to every local (medialocation 0), non-converting entry: bStart false
     * starts each through startDownloadItem, bStart true pauses it. On pause, live HTTP transfers
     * keep running, and entries holding only a pending batch request id have that request
     * cancelled and are reported paused.
     */
    public void pauseOrStartAll(boolean bStart) {
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem item = mDownloads.get(i);
            if (item.getMedialocation() != 0) {
                continue;
            }
            if (item.isConverting()) {
                continue;
            }
            if (!bStart) {
                startDownloadItem((int) item.getDbId());
                item.setRealPause(false);
            } else if (!TextUtils.isEmpty(item.getSource())) {
                if (!item.isHttpLive()) {
                    L.e("暂停下载", item.getFileName() + ",id-->" + item.getId() + ",dbId-->" + item.getDbId());
                    LinkMobileUtil.get().pauseDownload(item.getId());
                    item.setRealPause(true);
                    item.setDownloadState(LibraryFileItem.DownloadState.PAUSE);
                    item.setIsDownloading(false);
                }
            } else if (item.getId() != -1) {//批量下载
                LinkMobileUtil.get().cancelDownoad(item.getId());
                item.setSource("");
                item.setIsDownloading(false);
                item.setWaiting(false);
                onPauseCallback((int) item.getDbId());
            }
        }
    }

    /**
     * Start-only variant of startDownload used by pauseOrStartAll: it returns for entries already
     * downloading, never pauses, always marks the entry waiting and sends no onDownloadUpdate; a
     * fresh file name here uses the raw format, not LibraryFileItem.getFormat(bit, format).
     */
    private void startDownloadItem(int dbId) {
        LibraryFileItem item = getLibraryItemById(dbId);
        if (item == null) {
            return;
        }
        if (item.isDownloading()) {
            return;
        }
        if (item.getId() == -1) {
            if (!TextUtils.isEmpty(item.getSource())) {
                String localpath = item.getDownloadPath();
                if (TextUtils.isEmpty(localpath)) {
                    String videoName = LibraryFileItem.newFileName() + "." + item.getFormat();
                    String relativeVideoPath = LibraryFileItem.getRelativeTypeDir(1) + videoName;
                    DataBaseManager.Instance(getApplicationContext()).updateLibraryPath((int) item.getDbId(), relativeVideoPath);
                    localpath = LibraryFileItem.getLocalSaveTypeDir(1) + videoName;
                    item.setRelativePath(relativeVideoPath);
                    item.resetSaveRelativePath(videoName);
                }
                int callBackId = nativeDownload(item.getBit(), localpath, item.getFormat(),
                        item.getSource(), item);
                item.resetId(callBackId);
                L.e("download", "重新进入app之后的下载->" + item.getFileName() + "-->callBackId:" + item.getId() + ",parseId-->" + item.getParseId());
            } else if (item.getId() == -1) {
                if (TextUtils.isEmpty(item.getCheckedType()) || TextUtils.isEmpty(item.getCheckedQuality())) {
                    if (startParseSingleDownload(item)) return;
                } else {
                    startParseBatchDownload(item);
                }
                L.e("download", "重新解析下载->" + item.getFileName() + "-->callBackId:" + item.getId() + ",parseId-->" + item.getParseId());
            } else {
                L.e("download", "正在解析下载->" + item.getFileName() + "-->callBackId:" + item.getId() + ",parseId-->" + item.getParseId());
            }
        } else {
            // For a retryable code only the single-item parse is used, and only when a media
            // source is present; startParseSingleDownload replaces the old callback id with the
            // parse id.
            if (canRetry(item.getHttpCode())) {
                if (!TextUtils.isEmpty(item.getMediaSource())) {
                    if (startParseSingleDownload(item)) return;
                }
            } else {
                if (!TextUtils.isEmpty(item.getSource())) {
                    L.e("download", "继续下载->" + item.getFileName() + "-->callBackId:" + item.getId() + ",parseId-->" + item.getParseId());
                    LinkMobileUtil.get().goonDownload(item.getId());
                } else if (item.getId() != -1) {//批量下载
                    item.resetId(-1);
                    if (TextUtils.isEmpty(item.getCheckedType()) || TextUtils.isEmpty(item.getCheckedQuality())) {
                        if (startParseSingleDownload(item)) return;
                    } else {
                        startParseBatchDownload(item);
                    }
                    L.e("download", "重新解析下载->" + item.getFileName() + "-->callBackId:" + item.getId() + ",parseId-->" + item.getParseId());
                } else {
                    L.e("download", "正在解析下载->" + item.getFileName() + "-->callBackId:" + item.getId() + ",parseId-->" + item.getParseId());
                }
            }
        }
        if (item.isFailed()) {
            item.setHttpCode(200);
        }
        item.setWaiting(true);
    }

    /**
     * Turns one parsed media JSON into a transfer. The link is built from downloadInfo by its bit
     * flags: bit 2 takes the video link and bit 1 appends the audio link after ";" with
     * "&xmlink_quality=" and its quality, e.g. video V and audio A at 128 give
     * "V;A&xmlink_quality=128", audio alone "A&xmlink_quality=128". With insDownload true the
     * result completes the queued batch entry named by param, otherwise a new entry is added, plus
     * a second vtt entry for subtitles.
     */
    public void download(String json, boolean insDownload) {
        try {
            L.e("startDownload", json);
            JSONObject jsonResult = new JSONObject(json);
            String ext = jsonResult.getString("ext");
            String filename = jsonResult.getString("name");
            // Escaped for SQLite because the name is written into a library row.
            filename = StringUtil.sqliteEscape(filename);
            long totalSize = jsonResult.optLong("totalSize");
            String duration = jsonResult.has("duration") ? jsonResult.getString("duration") : "";
            String thumbnail = jsonResult.has("thumbnail") ? jsonResult.getString("thumbnail") : "";
            String sourceUrl = jsonResult.has("sourceUrl") ? jsonResult.getString("sourceUrl") : "";
            String subtitles = jsonResult.has("subtitles") ? jsonResult.getString("subtitles") : "";
            String param = jsonResult.has("param") ? jsonResult.getString("param") : "";
            String localPath = jsonResult.optString("downloadLocation");
            LibraryFileItem.createTempSaveDir(localPath);
            L.e("downloadLocation", localPath);
            // getJSONObject and getInt throw JSONException for a missing key; the catch at the end
            // swallows it, so such a request is dropped without any queue entry.
            JSONObject downloadInfo = jsonResult.getJSONObject("downloadInfo");
            int bit = 0;
            String meta = "";
            String videoQuality = "";
            String audioQuality = "";
            String downloadLink = "";
            String coder = "";
            if (downloadInfo != null) {
                meta = downloadInfo.has("meta") ? downloadInfo.getString("meta") : "";
                bit = downloadInfo.getInt("bit");
                if ((bit & 2) != 0) {
                    JSONObject videoSource = downloadInfo.getJSONObject("video");
                    if (videoSource != null) {
                        String link = videoSource.getString("link");
                        videoQuality = videoSource.getString("quality");
                        // A standby entry becomes the coder string: its URL alone when audio
                        // exists, otherwise its URL and original audio URL joined by ";".
                        if (videoSource.has("standby")) {
                            OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) GsonUtils.jsonToObject(videoSource.getString("standby"), OriginDownloadData.DataBean.VideosBean.class);
                            if (!videosBean.isAudio_exist()) {
                                coder = videosBean.getUrl() + ";" + videosBean.getOrgin_audio_url();
                            } else {
                                coder = videosBean.getUrl();
                            }
                        }
                        downloadLink = link;
                    }
                }

                if ((bit & 1) != 0) {
                    JSONObject audioSource = downloadInfo.getJSONObject("audio");
                    if (audioSource != null) {
                        String link = audioSource.getString("link");
                        if (link.length() > 0) {
                            if (downloadLink.length() > 0) {
                                downloadLink += ";";
                            }
                            audioQuality = audioSource.getString("quality");
                            link += "&" + "xmlink_quality=" + audioQuality;
                            if (downloadLink.length() > 0) {
                                downloadLink += link;
                            } else {
                                downloadLink = link;
                            }
                        }
                    }
                }
            }
            L.e("下载链接", downloadLink + "\t,");
            // A zero top-level totalSize falls back to the one inside downloadInfo.
            if (totalSize == 0) {
                totalSize = downloadInfo.optLong("totalSize");
            }
            // Without any link nothing is queued and no feedback is given.
            if (downloadLink.isEmpty()) {
                return;
            }
            if (insDownload) {
                updateBatchDownloadItem(param, bit, ext, downloadLink, totalSize, LibraryFileItem.getQuality("" + audioQuality), LibraryFileItem.getVideoQuality("" + videoQuality), meta);
            } else {
                addItem(filename, bit, ext, downloadLink, totalSize, sourceUrl
                        , duration, thumbnail, false, -1, -1, LibraryFileItem.getQuality("" + audioQuality), LibraryFileItem.getVideoQuality("" + videoQuality), localPath, coder, meta);
                if (!TextUtils.isEmpty(subtitles)) {
                    addItem(filename, bit, "vtt", subtitles, totalSize, sourceUrl
                            , duration, thumbnail, false, -1, -1, LibraryFileItem.getQuality("" + audioQuality), LibraryFileItem.getVideoQuality("" + videoQuality), localPath, coder, meta);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Array form of download for event 20008, adding each element through addItem as a new entry.
     * It reads meta at element level, has no empty-link check and no subtitle entry, and because
     * one try wraps the loop, a malformed element stops every element after it while those before
     * stay queued.
     */
    public void batchDownload4Ins(String json) {
        try {
            L.e("startDownload", json);
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonResult = jsonArray.getJSONObject(i);
                String ext = jsonResult.getString("ext");
                String filename = jsonResult.getString("name");
                filename = StringUtil.sqliteEscape(filename);
                long totalSize = jsonResult.optLong("totalSize");
                String duration = jsonResult.has("duration") ? jsonResult.getString("duration") : "";
                String thumbnail = jsonResult.has("thumbnail") ? jsonResult.getString("thumbnail") : "";
                String sourceUrl = jsonResult.has("sourceUrl") ? jsonResult.getString("sourceUrl") : "";
                String subtitles = jsonResult.has("subtitles") ? jsonResult.getString("subtitles") : "";
                String param = jsonResult.has("param") ? jsonResult.getString("param") : "";
                String meta = jsonResult.has("meta") ? jsonResult.getString("meta") : "";
                String localPath = jsonResult.optString("downloadLocation");
                LibraryFileItem.createTempSaveDir(localPath);
                JSONObject downloadInfo = jsonResult.getJSONObject("downloadInfo");
                int bit = 0;
                String videoQuality = "";
                String audioQuality = "";
                String downloadLink = "";
                String coder = "";
                if (downloadInfo != null) {
                    bit = downloadInfo.getInt("bit");
                    if ((bit & 2) != 0) {
                        JSONObject videoSource = downloadInfo.getJSONObject("video");
                        if (videoSource != null) {
                            String link = videoSource.getString("link");
                            videoQuality = videoSource.getString("quality");
                            if (videoSource.has("standby")) {
                                OriginDownloadData.DataBean.VideosBean videosBean = (OriginDownloadData.DataBean.VideosBean) GsonUtils.jsonToObject(videoSource.getString("standby"), OriginDownloadData.DataBean.VideosBean.class);
                                if (!videosBean.isAudio_exist()) {
                                    coder = videosBean.getUrl() + ";" + videosBean.getOrgin_audio_url();
                                } else {
                                    coder = videosBean.getUrl();
                                }
                            }
                            downloadLink = link;
                        }
                    }

                    if ((bit & 1) != 0) {
                        JSONObject audioSource = downloadInfo.getJSONObject("audio");
                        if (audioSource != null) {
                            String link = audioSource.getString("link");
                            if (link.length() > 0) {
                                if (downloadLink.length() > 0) {
                                    downloadLink += ";";
                                }
                                audioQuality = audioSource.getString("quality");
                                link += "&" + "xmlink_quality=" + audioQuality;
                                if (downloadLink.length() > 0) {
                                    downloadLink += link;
                                } else {
                                    downloadLink = link;
                                }
                            }
                        }
                    }
                }
                L.e("下载链接", downloadLink + "\t,");
                if (totalSize == 0) {
                    totalSize = downloadInfo.optLong("totalSize");
                }
                addItem(filename, bit, ext, downloadLink, totalSize, sourceUrl
                        , duration, thumbnail, false, -1, -1, LibraryFileItem.getQuality("" + audioQuality), LibraryFileItem.getVideoQuality("" + videoQuality), localPath, coder, meta);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds unresolved entries (title, media source, checked type and quality, target directory)
     * from the url array and hands them to DataBaseManager in one call, with no link or native
     * task yet; the queue only gains batch entries in onBatchDownloadAdded, the
     * BatchDownloadListener callback registered in onCreate.
     */
    public void batchDownload(String json) {
        try {
            L.e("batchDownload", "batchDownload");
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("url");
            List<LibraryFileItem> dataList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json1 = jsonArray.getJSONObject(i);
                String title = json1.getString("checkedTitle");
                title = StringUtil.sqliteEscape(title);
                String duration = json1.has("checkedDuration") ? json1.getString("checkedDuration") : null;
                String thumbnail = json1.has("checkedThumbnail") ? json1.getString("checkedThumbnail") : null;
                String url = json1.has("checkedUrl") ? json1.getString("checkedUrl") : null;
                // Both quality and checkedQuality are read from the same checkedQuality key.
                String quality = json1.has("checkedQuality") ? json1.getString("checkedQuality") : null;
                String type = json1.has("checkedType") ? json1.getString("checkedType") : null;
                String checkedQuality = json1.has("checkedQuality") ? json1.getString("checkedQuality") : null;
                String localPath = json1.optString("checkedLocation");
                LibraryFileItem item = new LibraryFileItem(title);
                item.setDuration(duration);
                item.setMediaSource(url);
                item.setCoverUrl(thumbnail);
                item.setQuality(quality);
                item.setCheckedQuality(checkedQuality);
                item.setCheckedType(type);
                item.setWaiting(true);
                item.setDownloadState(LibraryFileItem.DownloadState.WAITING);
                // An empty location falls back to the default save directory before the temp
                // directory is created.
                localPath = TextUtils.isEmpty(localPath) ? LibraryFileItem.getLocalSaveDir() : localPath;
                item.setLocationDir(localPath);
                LibraryFileItem.createTempSaveDir(localPath);
                dataList.add(item);
            }
            DataBaseManager.Instance(getApplicationContext()).addBatchDownload(dataList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues one resolved link. With a dbId, an entry already queued is only toggled through
     * startDownload, which pauses it if it runs, after an already-downloading toast. Without one,
     * non-pro users are matched against library rows by source URL and quality: an existing file
     * ends the call with a toast, a row without a file is reused. The transfer starts before the
     * LibraryFileItem exists, then the row is inserted or updated and the entry goes to the front
     * of the queue.
     */
    public void addItem(final String fileName, final int bit, final String format,
                        final String link, final long fileSize, final String mediaSource,
                        final String duration, final String coverUrl,
                        final boolean playListDownload, final int tempId, int dbId, String quality,
                        String videoQuality, String localPath, String videoCoder, String meta) {
        synchronized (mlock) {
            if (dbId != -1) {
                for (int i = 0, len = mDownloads.size(); i < len; i++) {
                    LibraryFileItem item = mDownloads.get(i);
                    if (item.getDbId() == dbId) {
                        CustomToast.showToast(getApplicationContext()
                                , getApplicationContext().getResources().getString(R.string.already_downloading)
                                , R.drawable.ic_toast_fail);
                        startDownload(item.getDbId());
                        return;
                    }
                }
            } else if (!LinkApplication.getApplication().isPro()) {
                // bit 1 compares the audio quality with type 1; any other bit value compares the
                // video quality with type 2.
                DataBaseManager.LibraryItem item = DataBaseManager.Instance(getApplicationContext())
                        .getLibraryItemBySourceUrlAndQuality(mediaSource, bit == 1 ? quality : videoQuality, bit, bit == 1 ? 1 : 2);
                if (item != null) {
                    if (FileUtils.fileExists(item.mRelativePath)) {
                        CustomToast.showToast(getApplicationContext()
                                , getApplicationContext().getResources().getString(R.string.file_downloaded)
                                , R.drawable.ic_toast_fail, 3000);
                        return;
                    }
                    // Reusing the row's id makes the code below update that row instead of
                    // inserting a duplicate.
                    dbId = item.mFileId;
                }
            }
            L.e("link", link);
            String format2 = LibraryFileItem.getFormat(bit, format);
            String videoName = LibraryFileItem.newFileName() + "." + format2;
            String localpath = LibraryFileItem.getLocalSaveTypeDir(localPath, 1) + videoName;
            int fileid = nativeDownload(bit, localpath, format, link, quality, videoQuality, videoCoder);
            final LibraryFileItem item = new LibraryFileItem(fileName, format, link, fileid, fileSize, videoName, 1, localPath);
            item.setLocationDir(!TextUtils.isEmpty(localPath) ? localPath : LibraryFileItem.getLocalSaveDir());
            item.setCoverUrl(coverUrl);
            // A new row stores the current time twice as yyyy.MM.dd HH:mm and location 0, the
            // value initDownloadsData filters on when restoring the queue.
            if (dbId == -1) {
                dbId = (int) DataBaseManager.Instance(getApplicationContext())
                        .addToLibrary(item.getFileName(), fileSize, item.getSource(), item.getFormat()
                                , 0, item.getmRelativePath()
                                , StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm")
                                , StringUtil.getFormatTime(System.currentTimeMillis(), "yyyy.MM.dd HH:mm")
                                , mediaSource, coverUrl, duration, "", "", ""
                                , quality, videoQuality, localPath, bit, meta);
            } else {
                // An existing row, a playlist track or a reused duplicate, gets the new relative
                // path and meta, and the player is pointed at the file's path under the default
                // save directory.
                L.e("playlistDownload", item.getmRelativePath() + "," + format + "," + link);
                DataBaseManager.Instance(getApplicationContext()).updateToLibrary(dbId,
                        0, 0, item.getmRelativePath(), meta);
                String musicPath = LibraryFileItem.getLocalSaveDir() + item.getmRelativePath();
                MusicPlayerList.getPlayer().updateMusicPath(dbId, musicPath, 0);
            }
            item.resetRelativePath();
            item.setDbId(dbId);
            item.setWaiting(true);
            // A paused state survives being added again; any other state becomes WAITING until
            // progress arrives.
            if(item.getDownloadState()!= LibraryFileItem.DownloadState.PAUSE){
                item.setDownloadState(LibraryFileItem.DownloadState.WAITING);
            }
            if (playListDownload) {
                item.setTempId(tempId);
            }
            item.setPlayListDownload(playListDownload);
            if (!TextUtils.isEmpty(videoQuality)) {
                item.setVideoQuality(videoQuality);
            }
            if (!TextUtils.isEmpty(quality)) {
                item.setQuality(quality);
            }
            item.setMediaSource(mediaSource);
            item.setBit(bit);
            item.setMeta(meta);
            mDownloads.add(0, item);
            onDownloadAdd(item);
            EventBusManager.sendEvent(new EventBase<>(20011, Integer.valueOf(mDownloads.size())));
            // Playlist callers get 20015 with the dbId when an entry with that dbId is queued,
            // otherwise -1.
            if (playListDownload) {
                boolean has = false;
                LibraryFileItem itemTemp = getLibraryItemById(dbId);
                if (itemTemp != null) {
                    has = true;
                }
                EventBusManager.sendEvent(new EventBase<>(20015, has ? dbId : -1));
            }
        }
        // Reached only when an entry was queued; the toast paths return earlier.
        TreeMap<String, String> dataTrace = new TreeMap<>();
        dataTrace.put("download", StringUtil.getFilterString(fileName));
        DataTrace.dataTrace(getApplicationContext(), "download_item_key", dataTrace);
    }

    /**
     * Completes a batch entry once its parse answer arrives. param must be the entry's dbId as a
     * decimal string; otherwise, or when the entry is no longer queued, it returns false with
     * nothing changed. The file goes to the entry's own location directory.
     */
    private boolean updateBatchDownloadItem(String param, final int bit, final String format
            , final String link, final long fileSize,String checkedQuality,String checkedVideoQuality, String meta) {
        long dbId;
        try {
            dbId = Long.parseLong(param);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        LibraryFileItem item = getLibraryItemById(dbId);
        if (item == null) {
            return false;
        }
        String format2 = LibraryFileItem.getFormat(bit, format);
        String videoName = LibraryFileItem.newFileName() + "." + format2;
        String relativeVideoPath = LibraryFileItem.getRelativeTypeDir(1) + videoName;
        String localpath = item.getLocationDir() + relativeVideoPath;
        // An entry the user really paused while the request was pending gets no transfer (callback
        // id -1) but keeps the link through setSource below, so the next startDownload downloads
        // it directly.
        int fileid = -1;
        if (!item.isRealPause()) {
            fileid = nativeDownload(bit, localpath, format, link, item);
        }
        item.reset(format, link, fileid, fileSize, videoName, 1);
        DataBaseManager.Instance(getApplicationContext()).updateToLibrary((int) dbId, item.getFileSize()
                , item.getSource(), item.getFormat(), item.getmRelativePath(),checkedVideoQuality,bit, meta,"","","");
        item.resetRelativePath();
        L.e("resetRelativePath", item.getFileName() + "," + format + "," + link + "\t" + item.getMediaSource() + "," + item.getmRelativePath());
        item.setDbId((int) dbId);
        item.setWaiting(true);
        // Unlike addItem, a fresh batch transfer is shown as DOWNLOADING unless it is paused.
        if(item.getDownloadState()!= LibraryFileItem.DownloadState.PAUSE){
            item.setDownloadState(LibraryFileItem.DownloadState.DOWNLOADING);
        }
        item.setSource(link);
        if (!TextUtils.isEmpty(checkedVideoQuality)) {
            item.setVideoQuality(checkedVideoQuality);
        }
        if (!TextUtils.isEmpty(checkedQuality)) {
            item.setQuality(checkedQuality);
        }
        item.setBit(bit);
        item.setMeta(meta);
        onDownloadUpdate(item);
        EventBusManager.sendEvent(new EventBase<>(20011, Integer.valueOf(mDownloads.size())));
        TreeMap<String, String> dataTrace = new TreeMap<>();
        dataTrace.put("download", StringUtil.getFilterString(item.getFileName()));
        DataTrace.dataTrace(getApplicationContext(), "download_item_key", dataTrace);
        return true;
    }

    /**
     * Queues a playlist track as audio (bit 1) through addItem, passing its file id as both tempId
     * and dbId so that library row is updated rather than a new one inserted. The track's
     * sourceUrl becomes the download link and its media URL the media source; an empty sourceUrl
     * queues nothing.
     */
    public void downloadPlayList(MusicContent.MusicItem musicItem) {
        L.e("download", GsonUtils.jsonToString(musicItem));
        String format = musicItem.getFormat();
        String filename = musicItem.getTitle();
        String duration = musicItem.getDuration();
        String thumbnail = musicItem.getCover();
        String mediaSource = musicItem.getMediaUrl();
        String sourceUrl = musicItem.getSourceUrl();
        // Initial size until the transfer reports one: two draws below sFixValue, so between 0 and
        // 2 × 5,242,879 = 10,485,758.
        long totalSize = mRand.nextInt(sFixValue) + mRand.nextInt(sFixValue);
        if (!sourceUrl.isEmpty()) {
            addItem(filename, 1, format, sourceUrl, totalSize, mediaSource
                    , duration, thumbnail, true, musicItem.getFileId(), musicItem.getFileId(), "", "", "", "", musicItem.getMeta());
        }
    }

    /**
     * Created in initDownloadsData with the fixed seed sFixValue.
     */
    private Random mRand;

    /**
     * Handles a parse answer for an entry whose callback id is the parse id: picks the link for
     * the entry's stored quality, starts a new transfer and rewrites the row and player path. An
     * answer without data, a quality missing from the result or any exception ends in showError;
     * an entry whose audio and video states are both -1 is ignored.
     */
    public void reparseDownload(int id, String response, int httpCode) {
        LibraryFileItem item = getLibraryItemByCallbackId(id);
        if (item == null) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject data = jsonObject.optJSONObject("data");
            if (data == null) {
                showError(httpCode, item);
                return;
            }
            Object origin1 = GsonUtils.jsonToObject(jsonObject.optJSONObject("data").toString(), OriginParseData.class);
            if (origin1 instanceof OriginParseData) {
                OriginParseData parseData = (OriginParseData) origin1;
                if (item.getState(item.getVideoQuality()) == -1 && item.getState(item.getQuality()) == -1) {
                    return;
                }
                OriginParseData.VideosBean videosBean;
                OriginParseData.AudiosBean audiosBean;
                String link = "";
                // A video entry (state 1) takes the matching video URL; when that stream has no
                // audio and the result lists audio, the first audio URL is appended after ";" with
                // its format note as "&xmlink_quality=", the layout that download builds.
                if (item.getState(item.getVideoQuality()) == 1) {//视频
                    videosBean = parseData.getVideoQuality(item.getVideoQuality());
                    if (videosBean == null) {
                        showError(httpCode, item);
                        return;
                    }
                    link = videosBean.getUrl();
                    if (!videosBean.isAudio_exist() && parseData.getAudios().size() > 0) {
                        link += ";";
                        OriginParseData.AudiosBean audiosBean1 = (OriginParseData.AudiosBean) parseData.getAudios().get(0);
                        String mp3 = audiosBean1.getUrl();
                        mp3 = mp3 + "&" + "xmlink_quality=" + audiosBean1.getFormatNote();
                        link += mp3;
                    }
                } else if (item.getState(item.getQuality()) == 0) {//音频
                    // Audio entries take the URL of the result's stream matching their mapped
                    // quality.
                    audiosBean = parseData.getQuality(LibraryFileItem.getQuality(item.getQuality()));
                    if (audiosBean == null) {
                        showError(httpCode, item);
                        return;
                    }
                    link = audiosBean.getUrl();
                }
                String format = LibraryFileItem.getFormat(item.getBit(), item.getFormat());
                String videoName = LibraryFileItem.newFileName() + "." + format;
                String localpath = LibraryFileItem.getLocalSaveTypeDir(item.getLocationDir(), 1) + videoName;
                int fileid = nativeDownload(item.getBit(), localpath, item.getFormat(), link, item);
                // Resets the entry to the new callback id and file name with size 0; progress
                // callbacks fill the size in later.
                item.reset(item.getFormat(), link, fileid, 0, videoName, 1, item.getLocationDir());
                DataBaseManager.Instance(getApplicationContext()).updateToLibrary(item.getLocationDir(),
                        (int) item.getDbId(), 0, 0, item.getmRelativePath(), link);
                // Without a location directory the player path falls back to the default save
                // directory.
                String musicPath = TextUtils.isEmpty(item.getLocationDir()) ? LibraryFileItem.getLocalSaveDir() + item.getmRelativePath() :
                        item.getLocationDir() + item.getmRelativePath();
                MusicPlayerList.getPlayer().updateMusicPath((int) item.getDbId(), musicPath, 0);
                item.resetRelativePath();
            } else {
                showError(httpCode, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError(httpCode, item);
        }
    }

    /**
     * Marks the matching entry failed: a reported 200 is stored as 38, any other code unchanged.
     * The entry stops waiting and loses its callback id, so its next startDownload takes the id ==
     * -1 path and parses again.
     */
    private void showError(int httpCode, LibraryFileItem item) {
        L.e("showError", "" + httpCode);
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem item2 = mDownloads.get(i);
            if (item2.getDbId() == item.getDbId()) {
                if (httpCode == 200) {
                    item2.setHttpCode(38);
                } else {
                    item2.setHttpCode(httpCode);
                }
                item2.setWaiting(false);
                item2.setDownloadState(LibraryFileItem.DownloadState.FAIL);
                item2.resetId(-1);
                onDownloadUpdate(item2);
                break;
            }
        }
    }

    /**
     * Sends one remote parse request per new batch entry, in the same layout as
     * startParseBatchDownload, and makes each request id the entry's callback id. Entries are then
     * inserted at the front in reverse so they keep their order: [a, b, c] ahead of the old queue
     * gives a, b, c, then the old entries.
     */
    @Override
    public void onBatchDownloadAdded(List<LibraryFileItem> data) {
        for (int i = 0; i < data.size(); i++) {
            LibraryFileItem item = data.get(i);
            long dbId = item.getDbId();
            String format = dbId + "";
            String param = String.format("%s\"quality*%s\"type*%s\"param*%s",
                    item.getMediaSource(), item.getCheckedType().endsWith("video") ?
                            LibraryFileItem.getVideoQuality(item.getCheckedQuality()) : LibraryFileItem.getQuality(item.getCheckedQuality()),
                    item.getCheckedType(), format);
            L.e("batchdownload", param);
            String url = item.getMediaSource();
            String cookiesByUrl = CookiesManagerUtils.getCookiesByUrl(url, this);
            int parseId = LinkMobileUtil.get().requestFromRemoteWwebServer(param, cookiesByUrl);
            item.setParseId(parseId);
            item.resetId(parseId);
            item.setBatchKeyId(dbId);
        }
        for (int i = data.size() - 1; i >= 0; i--) {
            LibraryFileItem item = data.get(i);
            mDownloads.add(0, item);
        }
        pauseAll = false;
        onBatchDownload(data);
        EventBusManager.sendEvent(new EventBase<>(20011, Integer.valueOf(mDownloads.size())));
    }

    @Override
    public void onDownloadSuccess(int id) {
        // The success trace is only sent when the finished callback id belonged to a queued entry.
        if (eraseItem(id, true)) {
            DataTrace.dataTrace(getApplicationContext(), "download_item_success", null);
        }
    }

    /**
     * With is false, a native cancel, the entry is dropped from the queue and true returned. With
     * is true the entry is announced to listeners, removed from SpeedUp and moved into the library
     * with a type taken from its format, then the player path, event 20006 and the optional
     * notification follow; false only when the id is unknown.
     */
    public boolean eraseItem(int id, boolean is) {
        DataBaseManager.LibraryItem libraryItem;
        if (!is) {
            eraseItemNotSuccess(id);
        } else {
            LibraryFileItem item = getLibraryItemByCallbackId(id);
            if (item == null) {
                return false;
            }
            if (is) {
                onDownloadSuccessCallback((int) item.getDbId());
                SpeedUp.getInstance().removeDownload(id);
                L.e("完成下载", item.getFileName() + "," + item.getFormat() + "," + item.getFileAbsolutePath());
            }
            // Library type: mp4 gives 2, vtt 5, m3u8 by the bit flags (video 2 before audio 1),
            // everything else 1; these values are separate from the downloadFile codes in
            // nativeDownload, where vtt is 0.
            int fmt = 1;
            if (0 != item.getFormat().compareToIgnoreCase("mp4")) {
                fmt = 1;//audio
            } else {
                fmt = 2;//video
            }

            if (0 == item.getFormat().compareToIgnoreCase("vtt")) {
                fmt = 5;
            }
            if (0 == item.getFormat().compareToIgnoreCase("m3u8")) {
                if ((item.getBit() & 2) != 0) {
                    fmt = 2;
                } else if ((item.getBit() & 1) != 0) {
                    fmt = 1;
                }
            }

            libraryItem = moveToLibrary(id, fmt);
            // Playlist entries are updated under their tempId, all others under their dbId.
            MusicPlayerList.getPlayer().updateMusicPath(item.getTempId() == -1 ? (int) item.getDbId() : item.getTempId(),
                    item.getFileAbsolutePath(), 1);
            EventBusManager.sendEvent(new EventBase<>(20006, item));

            // The notification and broadcast only fire when the stored preference value equals its
            // own key, DOWNLOAD_NOTIFY.
            if (SharedPreferencesUtils.getKey(getApplicationContext(), "DOWNLOAD_NOTIFY").equals("DOWNLOAD_NOTIFY")) {
                DownloadNotification.getNotification(getApplicationContext()).notifyDownloadSuccess(item.getCoverUrl(), item.getFileName());
                final LibraryFileItem downloadItem = new LibraryFileItem(libraryItem);
                sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_download_msg")
                        .putExtra("EXTRA_URL", GsonUtils.jsonToString(downloadItem)));
            }

            // With the entry gone, an empty queue also counts as all failed, so pauseAll becomes
            // true after the last download finishes.
            if (allDownloadFailure()) {
                pauseAll = true;
            }
        }
        return true;
    }

    /**
     * Removes the entry with this callback id from the queue, renames and moves its file into the
     * type folder, records the final size and relative path in the database and returns the
     * updated row; null when the queue is empty or no entry matches.
     */
    private DataBaseManager.LibraryItem moveToLibrary(final int id, final int type) {
        LibraryFileItem item = null;
        synchronized (mlock) {
            for (Iterator<LibraryFileItem> iterator = mDownloads.iterator(); iterator.hasNext(); ) {
                item = iterator.next();
                if (item.getId() == id) {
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
        if (item == null) {
            return null;
        }
        // When no entry matched, item still holds the last one visited, so this check separates a
        // miss from a match.
        if (item.getId() != id) {
            return null;
        }
        item.getSaveRelativePath();

        // Type 1 goes to folder type 2 and every other type to folder type 4; the stored relative
        // path uses the same mapping.
        String savepath = LibraryFileItem.getLocalSaveTypeDir(item.getLocationDir(), type == 1 ? 2 : 4);
        String format = LibraryFileItem.getFormat(item.getBit(), item.getFormat());
        String storageFileName = LibraryFileItem.getStorageFileName(item.getBit(), savepath, item.getFileName(), format);
        String nameSuffix = FileUtils.renameFile(item.getFileAbsolutePath(), savepath, storageFileName);
        // The relative path is switched to the renamed file under type dir 1 before moveFile reads
        // getFileAbsolutePath, and to the destination path after the move.
        item.setRelativePath(LibraryFileItem.getLocalTypeDir(1) + nameSuffix);
        String relativePath = LibraryFileItem.getLocalTypeDir(type != 1 ? 4 : 2) + nameSuffix;
        L.e("moveToLibrary", item.getFileAbsolutePath() + "," + relativePath);
        String destFilePath = LibraryFileItem.moveFile(item.getFileAbsolutePath(), savepath);
        // Measured on the moved file, so the row gets the real final size rather than the one from
        // progress callbacks.
        long fileSize = FileUtils.getFileSize(new File(destFilePath));
        L.e("destFilePath", destFilePath + "," + fileSize);
        DataBaseManager.LibraryItem libraryItem = DataBaseManager.Instance(getApplicationContext())
                .updateToLibrary((int) item.getDbId(), type, fileSize, relativePath, item.getLocationDir(), true, true);
        item.setRelativePath(relativePath);
        updatePlaylistMusic(type, item);
        EventBusManager.sendEvent(new EventBase<>(20011, Integer.valueOf(mDownloads.size())));
        return libraryItem;
    }

    /**
     * Only type 1 results touch playlists: rows matching the media source are pointed at the new
     * file and pushed to the player when any exist; when the database returns null, a remark is
     * stored on the playlist item for this dbId instead.
     */
    private void updatePlaylistMusic(int type, LibraryFileItem item) {
        if (type == 1) {
            List<DataBaseManager.PlaylistItem> listItems = DataBaseManager.Instance(getApplicationContext())
                    .updatePlaylistByMediaSource((int) item.getDbId(), item.getFileAbsolutePath()
                            , LibraryFileItem.getMediaSource(item.getMediaSource(), true));
            if (listItems != null) {
                if (listItems.size() > 0) {
                    MusicPlayerList.getPlayer().updateMusicByMediaUrl(listItems);
                }
            } else {
                DataBaseManager.Instance(getApplicationContext())
                        .updateRemarkPlaylistItem((int) item.getDbId(), LibraryFileItem.getMediaSource(item.getMediaSource(), true));
            }
        }
    }

    /**
     * deleteByCallBackId takes mlock again inside deleteDownloadsItem, which reentrant monitors
     * allow; event 20011 goes out here at once and again from the delayed runnable.
     */
    private void eraseItemNotSuccess(int id) {
        synchronized (mlock) {
            deleteByCallBackId(id);
        }
        EventBusManager.sendEvent(new EventBase<>(20011, Integer.valueOf(mDownloads.size())));
    }

    @Override
    public void onDownloading(long downloadSize, long totalSize, int id, long speed) {
        // SpeedUp is told the task is active after the entry and listeners are updated.
        updateItem(id, totalSize, downloadSize, speed);
        SpeedUp.getInstance().onDownloading(id);
    }

    /**
     * A positive total is stored on the entry and its row, and the create date is read from the
     * partial file's modification time. Any progress clears a failed state, and a positive speed
     * moves the entry to DOWNLOADING; listeners receive the dbId.
     */
    private void updateItem(int id, long totalSize, long downloadSize, long speed) {
        synchronized (mlock) {
            LibraryFileItem item = getLibraryItemByCallbackId(id);
            if (item == null) {
                return;
            }
            if (totalSize > 0) {
                item.setFileSize(totalSize);
                long fileDate = new File(item.getFileAbsolutePath()).lastModified();
                item.setCreateDate(StringUtil.getFormatTime(fileDate, "yyyy.MM.dd HH.mm"));
                DataBaseManager.Instance(getApplicationContext()).updateLibraryFileSize((int) item.getDbId(), totalSize);
            }
            if (item.isFailed()) {
                item.setHttpCode(200);
                item.setDownloading(true);
            }
            if (speed > 0) {
                item.setDownloading(true);
                item.setDownloadState(LibraryFileItem.DownloadState.DOWNLOADING);
            }
            item.setDownloadFileSize(downloadSize);
            item.setDownloadSpeed(speed);
            L.e("下载速度", item.getFileName() + "\tcallbackId=\t" + item.getId() + "\t dbId=" + item.getDbId() + "\t源链接:" + item.getMediaSource()
                    + "\tspeed-->" + speed + "-->" + downloadSize + "/" + totalSize);
            onDownloadingsCallback((int) item.getDbId(), downloadSize, totalSize, speed);
        }
    }

    @Override
    public void onDownloadFailed(int id, int errno) {
        // Counted in tracking, then handled like an HTTP failure, so the error number becomes the
        // stored HTTP code.
        DataTrace.dataTrace(getApplicationContext(), "download_item_failed", null);
        onDownloadHttpFailed(id, errno);
    }

    @Override
    public void onDownloadCancel(int id) {
        // A native cancel only drops the entry from the queue and SpeedUp; no library row is
        // changed.
        eraseItem(id, false);
    }

    @Override
    public void onWating(int id) {
        synchronized (mlock) {
            LibraryFileItem item = getLibraryItemByCallbackId(id);
            if (item == null) {
                return;
            }
            item.setWaiting(true);
            item.setDownloadState(LibraryFileItem.DownloadState.WAITING);
            onWatingCallback((int) item.getDbId());
        }
    }

    /**
     * The error number is stored as the HTTP code, which startDownload later tests with canRetry
     * to choose between parsing again and resuming.
     */
    @Override
    public void onDownloadHttpFailed(int id, int errno) {
        synchronized (mlock) {
            LibraryFileItem item = getLibraryItemByCallbackId(id);
            if (item == null) {
                return;
            }
            item.setHttpCode(errno);
            item.setDownloadState(LibraryFileItem.DownloadState.FAIL);
            onDownloadFailedCallback((int) item.getDbId(), errno);
        }
    }

    @Override
    public void onDownloadBegin(int id, long totalSize, boolean live) {
        downloadBegin(id, totalSize, 0, 0, live);
    }

    /**
     * Records whether the transfer is a live HTTP stream, in memory and in the row, which later
     * decides whether startDownload pauses or stops it; the size is stored only when the HTTP code
     * is 200 and the total is positive.
     */
    private void downloadBegin(int id, long totalSize, long downloadSize, long speed, boolean live) {
        synchronized (mlock) {
            LibraryFileItem item = getLibraryItemByCallbackId(id);
            if (item == null) {
                return;
            }
            item.setHttpLive(live);
            if (item.getHttpCode() == 200 && totalSize > 0) {
                item.setFileSize(totalSize);
                long fileDate = new File(item.getFileAbsolutePath()).lastModified();
                item.setCreateDate(StringUtil.getFormatTime(fileDate, "yyyy.MM.dd HH.mm"));
                DataBaseManager.Instance(getApplicationContext()).updateLibraryFileSize((int) item.getDbId(), totalSize);
            }
            if (live) {
                DataBaseManager.Instance(getApplicationContext()).updateLibraryLive((int) item.getDbId(), live);
            }
            L.e("下载速度", item.getFileName() + "\tcallbackId=\t" + item.getId() + "\t dbId=" + item.getDbId() + "\t源链接:" + item.getMediaSource()
                    + "\tspeed-->" + speed + "-->" + downloadSize + "/" + totalSize);
            onDownloadBeginCallback((int) item.getDbId(), totalSize, live);
        }
    }

    @Override
    public void onGoon(int id) {
        setDownloadState(id, true);
    }

    @Override
    public void onPause(int id) {
        setDownloadState(id, false);
    }

    /**
     * Shared by onGoon and onPause. A converting entry stays marked as downloading either way,
     * though its state and listener call still follow bDownloading.
     */
    private void setDownloadState(int id, boolean bDownloading) {
        LibraryFileItem item = getLibraryItemByCallbackId(id);
        synchronized (mlock) {
            if (item == null) {
                return;
            }
            if (item.isConverting()) {
                item.setDownloading(true);
            } else {
                item.setDownloading(bDownloading);
            }
            if (bDownloading) {
                item.setDownloadState(LibraryFileItem.DownloadState.DOWNLOADING);
                onGoonCallback((int) item.getDbId());
            } else {
                item.setDownloadState(LibraryFileItem.DownloadState.PAUSE);
                onPauseCallback((int) item.getDbId());
            }
        }
    }

    /**
     * A usable batch answer (errno 200 and more than 10 characters) is fed to download with
     * insDownload true, so updateBatchDownloadItem completes the entry named by its param.
     * Otherwise the entry owning this request id gets the error code, loses its callback id and is
     * reported updated; id -1 is skipped because it would match an arbitrary idle entry.
     */
    @Override
    public void onRequestFromRemoteWwebServerResponse(int id, int errno, String response) {
        if (response.length() > 10 && errno == 200) {
            download(response, true);
        } else {
            synchronized (mlock) {
                if (id != -1) {
                    LibraryFileItem item = getLibraryItemByCallbackId(id);
                    if (item == null) {
                        return;
                    }
                    item.setHttpCode(errno);
                    item.resetId(-1);
                    onDownloadUpdate(item);
                }
            }
            if (allDownloadFailure()) {
                pauseAll = true;
            }
        }
    }

    /**
     * True when every queued entry reports isFailed, and also for an empty queue.
     */
    private boolean allDownloadFailure() {
        boolean is = true;
        for (int i = 0; i < mDownloads.size(); i++) {
            LibraryFileItem item = mDownloads.get(i);
            if (!item.isFailed()) {
                is = false;
                break;
            }
        }
        return is;
    }

    @Override
    public void onMp3ConvertProgress(int id, int progress) {

    }

    /**
     * FFmpegUtils reports by callback id; total is not used, only progress is stored and passed to
     * listeners under the dbId.
     */
    @Override
    public void onConvertProgress(int id, int total, int progress) {
        L.e("onConvertProgress", "" + id + "," + progress+",");
        LibraryFileItem item = getLibraryItemByCallbackId(id);
        if (item == null) {
            return;
        }
        item.setCovertProgress(progress);
        onConvertingCallback((int) item.getDbId(), progress);
    }

    /**
     * Parse answers serve two clients. Ids in LinkMobileUtil's parse cache belong to a MusicItem
     * request: the answer goes out as event 20019 with that item and the cache entry is removed,
     * breaking out at once so the iterator is not advanced after the removal. The answer is then
     * also offered to reparseDownload, which ignores ids no queued entry owns.
     */
    @Override
    public void onParseRemoteResponse(int id, int errno, String response) {
        if(id == -1){
            return;
        }
        if (LinkMobileUtil.get().getParseCache().containsKey(id)) {
            Map<Integer, MusicContent.MusicItem>  parseCache = LinkMobileUtil.get().getParseCache();
            for (Map.Entry<Integer, MusicContent.MusicItem> entry : parseCache.entrySet()) {
                if(id == entry.getKey()){
                    EventBusManager.sendEvent(new EventBase<>(20019, new MusicParseData(response,entry.getValue())));
                    parseCache.remove(entry.getKey());
                    break;
                }
            }
        }
        reparseDownload(id, response, errno);
    }

    @Override
    public void onConverting(int id, int progress) {
        LibraryFileItem item = getLibraryItemByCallbackId(id);
        if (item == null) {
            return;
        }
        item.setCovertProgress(progress);
        onConvertingCallback((int) item.getDbId(), progress);
    }

    /**
     * Same completion path as eraseItem, except that the type is 2 for mp4 and 1 for every other
     * format, and no listener success callback or SpeedUp removal is made.
     */
    @Override
    public void onConvertFinish(int id, String desPath) {
        L.e("onConvertFinish", desPath);
        LibraryFileItem item = getLibraryItemByCallbackId(id);
        if (item == null) {
            return;
        }
        int fmt = 1;
        if (0 != item.getFormat().compareToIgnoreCase("mp4")) {
            fmt = 1;//audio
        } else {
            fmt = 2;//video
        }

        DataBaseManager.LibraryItem libraryItem = moveToLibrary(id, fmt);
        MusicPlayerList.getPlayer().updateMusicPath(item.getTempId() == -1 ? (int) item.getDbId() : item.getTempId(),
                item.getFileAbsolutePath(), 1);
        EventBusManager.sendEvent(new EventBase<>(20006, item));

        if (SharedPreferencesUtils.getKey(getApplicationContext(), "DOWNLOAD_NOTIFY").equals("DOWNLOAD_NOTIFY")) {
            DownloadNotification.getNotification(getApplicationContext()).notifyDownloadSuccess(item.getCoverUrl(), item.getFileName());
            final LibraryFileItem downloadItem = new LibraryFileItem(libraryItem);
            sendBroadcast(new Intent("android.intent.action.com.belritra.okmusi.action_show_download_msg")
                    .putExtra("EXTRA_URL", GsonUtils.jsonToString(downloadItem)));
        }

        if (allDownloadFailure()) {
            pauseAll = true;
        }
    }

    @Override
    public void onSniffDownloadAdded(LibraryFileItem data) {
    }

    /**
     * Dispatchers from here on forward under the dbId; the indexed loops read the list size on
     * every pass.
     */
    private void onDownloadSuccessCallback(int dbId) {
        for (int i = 0; i < listeners.size(); i++) {
            OnFileDownloadListener listener = listeners.get(i);
            listener.onDownloadSuccess(dbId);
        }
    }

    private void onDownloadingsCallback(int dbId, long downloadSize, long totalSize, long speed) {
        for (int i = 0; i < listeners.size(); i++) {
            OnFileDownloadListener listener = listeners.get(i);
            listener.onDownloading(dbId, downloadSize, totalSize, speed);
        }
    }

    private void onDownloadFailedCallback(int dbId, int errno) {
        for (int i = 0; i < listeners.size(); i++) {
            OnFileDownloadListener listener = listeners.get(i);
            listener.onDownloadFailed(dbId, errno);
        }
    }

    private void onDownloadCancelCallback(int dbId) {
        for (OnFileDownloadListener listener : listeners) {
            listener.onDownloadCancel(dbId);
        }
    }

    private void onWatingCallback(int dbId) {
        for (int i = 0; i < listeners.size(); i++) {
            OnFileDownloadListener listener = listeners.get(i);
            listener.onWating(dbId);
        }
    }

    private void onDownloadHttpFailedCallback(int dbId, int errno) {
        for (OnFileDownloadListener listener : listeners) {
            listener.onDownloadHttpFailed(dbId, errno);
        }
    }

    private void onDownloadBeginCallback(int dbId, long totalSize, boolean live) {
        for (OnFileDownloadListener listener : listeners) {
            listener.onDownloadBegin(dbId, totalSize, live);
        }
    }

    private void onGoonCallback(int dbId) {
        for (int i = 0; i < listeners.size(); i++) {
            OnFileDownloadListener listener = listeners.get(i);
            listener.onGoon(dbId);
        }
    }

    private void onPauseCallback(int dbId) {
        for (int i = 0; i < listeners.size(); i++) {
            OnFileDownloadListener listener = listeners.get(i);
            listener.onPause(dbId);
        }
    }

    private void onConvertingCallback(int dbId, int covertProgress) {
        for (int i = 0; i < listeners.size(); i++) {
            OnFileDownloadListener listener = listeners.get(i);
            listener.onConverting(dbId, covertProgress);
        }
    }

    /**
     * Adding an entry also clears pauseAll, so the queue no longer counts as paused as a whole.
     */
    private void onDownloadAdd(LibraryFileItem item) {
        pauseAll = false;
        for (OnDownloadDataOperateListener listener : onDownloadDataOperateListeners) {
            listener.onDownloadAdd(item);
        }
    }

    /**
     * Sent after most entry changes so list views can redraw that entry.
     */
    private void onDownloadUpdate(LibraryFileItem item) {
        for (OnDownloadDataOperateListener listener : onDownloadDataOperateListeners) {
            listener.onDownloadUpdate(item);
        }
    }

    private void onBatchDownload(List<LibraryFileItem> dataList) {
        for (OnDownloadDataOperateListener listener : onDownloadDataOperateListeners) {
            listener.onBatchDownload(dataList);
        }
    }

    private void onDownloadDelete(int dbId) {
        for (OnDownloadDataOperateListener listener : onDownloadDataOperateListeners) {
            listener.onDownloadDelete(dbId);
        }
    }

    public class LocalBinder extends Binder {
        /**
         * @return this FileDownloadService instance.
         */
        public FileDownloadService getService() {
            return FileDownloadService.this;
        }
    }

    /**
     * startDownload drops the task and parses the media source again after 302, 403, 404 or 410;
     * with any other code an entry that still has a source link is resumed in place.
     */
    public boolean canRetry(int code) {
        return code == 403 || code == 404 || code == 410 || code == 302;
    }
}
