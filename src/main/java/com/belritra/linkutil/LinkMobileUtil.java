/*
 * Declares the native entry points of the linkmobileutil library and the Java callbacks that pass
 * their results to registered listeners. One shared instance comes from get(), so every listener
 * list, the progress throttle timestamp and the parse cache are shared by all callers. Download
 * progress, begin, done and conversion events, and remote and perform replies, call listeners
 * directly on the reporting thread. State changes and parse, search and associate replies are
 * first posted to handler. initTimer starts a loop on the same handler that every minute removes
 * at most one overdue entry from the parse cache and sends it as an event bus event.
 */
package com.belritra.linkutil;

import android.util.Log;

import com.belritra.linkutil.callback.OnAssociateListener;
import com.belritra.linkutil.callback.OnDownloadListener;
import com.belritra.linkutil.callback.OnParseRemoteUrlListener;
import com.belritra.linkutil.callback.OnSearchListener;
import com.belritra.linkutil.callback.ResponseListener;
import com.belritra.okmusi.entity.MusicParseData;
import com.belritra.okmusi.music.MusicContent;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements Runnable so that this same instance can be posted to handler as the parse-cache sweep
 * started by initTimer.
 */
public class LinkMobileUtil implements Runnable {
    /**
     * Created by get() on first use and then reused for the life of the process.
     */
    private static LinkMobileUtil sLinkIns;
    private List<OnDownloadListener> mListener = new ArrayList<>();
    private List<OnParseRemoteUrlListener> mParseRemoteUrlListeners = new ArrayList<>();
    private List<OnSearchListener> mSearchResponseListeners = new ArrayList<>();
    private List<OnAssociateListener> mAssociateResponseListeners = new ArrayList<>();
    private List<ResponseListener> mResponseListeners = new ArrayList<>();
    private OnParseRemoteUrlListener mParseRemoteUrlListener;
    /**
     * Time of the last forwarded progress update in milliseconds. It is shared by all client ids,
     * so the one-second throttle in onDownloading applies across all downloads, not per download.
     */
    private long mLastupdatetm = 0;
    /**
     * Parse tasks keyed by task id. A later addParseTask with the same id replaces the earlier
     * item, and the concurrent map lets the sweep remove an entry while iterating.
     */
    private Map<Integer, MusicContent.MusicItem> mParseCache = new ConcurrentHashMap<>();

    /**
     * Operation codes are single bits 1, 2, 4 and 8. onDownloadOperateState matches them exactly,
     * so a value with two bits set, such as 3, triggers no callback.
     */
    public static final int OP_DOWNLOADING = 0x1;
    public static final int OP_DOWNLOAD_PAUSE = 0x2;
    public static final int OP_DOWNLAOD_CANCELED = 0x4;
    public static final int OP_DOWNLAOD_WAITING = 0x8;
    /**
     * Sentinel used both as the operate value that onDownloading forwards and as the completion
     * status in onDownloadDone.
     */
    public static final int OP_DOWNLOAD_ALLDONE = -1;

    public static final int FILE_TYPE_NORMAL = 0x0;
    public static final int FILE_TYPE_MUSIC = 0x1;
    public static final int FILE_TYPE_VIDEO = 0x2;
    public static final int FILE_TYPE_DSP = 0x8;
    public static final int FILE_TYPE_M3U8 = 0x4;
    public static final int MESSAGE_LOOPER_PARSE = 10000;

    public static LinkMobileUtil get() {
        if (sLinkIns == null) {
            sLinkIns = new LinkMobileUtil();
        }
        return sLinkIns;
    }

    /**
     * Queue for the callbacks that are posted instead of run directly, and for the sweep that
     * run() reschedules.
     */
    private PostHandler handler = new PostHandler();
    long currentTime = System.currentTimeMillis();
    /**
     * Baseline for the interval logged by onAssociateResponse. That method moves it to now on each
     * response, and setResponseTime also resets it.
     */
    long responseTime = System.currentTimeMillis();

    /**
     * Forwards progress only when operate equals OP_DOWNLOAD_ALLDONE; any other operate value is
     * logged and dropped.
     */
    public void onDownloading(final int clientid, int operate, long wholesize, long downloadingsize, long downloadedsize, int speed) {
        Log.d("onDownloading", String.format("onDownloading:%d, %d, %d, %d, %d, %d", clientid, operate, wholesize, downloadingsize, downloadedsize, speed));
        //speed -1 mark 下载出错。
        speed = speed >= 0 ? speed : 0;
        if (mListener == null) {
            return;
        }
        if (OP_DOWNLOAD_ALLDONE == operate) {
            //1s一次回调
            long current = System.currentTimeMillis();


            // Allows one update per second unless the download is complete. With mLastupdatetm at
            // 1000, a call at 1500 with 40 of 100 bytes returns here, a call at 1500 with 100 of
            // 100 passes, and a call at 2100 passes regardless.
            if (downloadedsize != wholesize && current - mLastupdatetm < 1000) {
                return;
            }
            //速度以及完成度刷新
            mLastupdatetm = current;
            for (OnDownloadListener back : mListener) {
                back.onDownloading(downloadedsize, wholesize, clientid, speed);
            }
        }
    }

    /**
     * Splits the reported code into a special flag and a status. Success goes to onDownloadBegin
     * followed by onGoon, codes 3000 to 4000 go to onDownloadFailed, and everything else goes to
     * onDownloadHttpFailed.
     */
    public void onDownloadBegin(int clientid, int httpcode, long fsize) {
        L.e("onDownloadBegin", String.format("onDownloadBegin:%d, %d, %d", clientid, httpcode, fsize));
        if (mListener == null) {
            return;
        }
        boolean isSpecial = false;
        // Only codes strictly above SPECIAL_HTTP_LIVE_BIT set the flag, and the remainder keeps
        // the real code. So 10200 becomes special with 200 and begins, and 20404 becomes special
        // with 404 and fails as HTTP. Exactly 10000 is not special and also lands in
        // onDownloadHttpFailed.
        if (httpcode > SPECIAL_HTTP_LIVE_BIT) {
            isSpecial = true;
            httpcode = httpcode % SPECIAL_HTTP_LIVE_BIT;
        }
        //downlaod success , begin
        if (httpcode == 0 || httpcode == 200) {
            // Each listener gets the begin call and then onGoon before the next listener is
            // called. The isSpecial flag reaches listeners only on this success path.
            for (OnDownloadListener back : mListener) {
                back.onDownloadBegin(clientid, fsize, isSpecial);
                back.onGoon(clientid);
            }
        }
        //fail
        else {
            // Both bounds are inclusive, so 3000 and 4000 count as download failures rather than
            // HTTP failures.
            if (httpcode >= 3000 && httpcode <= 4000) {
                for (OnDownloadListener back : mListener) {
                    back.onDownloadFailed(clientid, httpcode);
                }
            } else {
                for (OnDownloadListener back : mListener) {
                    back.onDownloadHttpFailed(clientid, httpcode);
                }
            }

        }
    }

    /**
     * Only status OP_DOWNLOAD_ALLDONE produces onDownloadSuccess; any other status is only logged.
     */
    public void onDownloadDone(int clientid, int status) {
        Log.i("linkmobileutil", String.format("onDownloadDone:%d, %d", clientid, status));
        if (mListener == null) {
            return;
        }

        if (OP_DOWNLOAD_ALLDONE == status) {

            for (OnDownloadListener back : mListener) {
                back.onDownloadSuccess(clientid);
            }

        }
    }

    /**
     * Offset added to an HTTP code to mark it special; onDownloadBegin strips it and passes the
     * mark to listeners as isSpecial.
     */
    public static final int SPECIAL_HTTP_LIVE_BIT = 10000;

    public void onDownloadOperateState(final int clientid, final int operatecode) {
        Log.i("linkmobileutil", String.format("onDownloadOperateState:%d, %d", clientid, operatecode));
        if (mListener == null) {
            return;
        }
        // Posted, so listeners see the state change after this method returns, and the listener
        // list is read only when the runnable runs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (operatecode) {
                    case OP_DOWNLOADING:// downloading
                        for (OnDownloadListener back : mListener) {
                            back.onGoon(clientid);
                        }
                        break;
                    case OP_DOWNLOAD_PAUSE://pause
                        for (OnDownloadListener back : mListener) {
                            back.onPause(clientid);
                        }
                        break;
                    case OP_DOWNLAOD_CANCELED://cancel
                        for (OnDownloadListener back : mListener) {
                            back.onDownloadCancel(clientid);
                        }
                        break;
                    case OP_DOWNLAOD_WAITING://waiting
                        for (OnDownloadListener back : mListener) {
                            back.onWating(clientid);
                        }
                        break;
                }
            }
        });


    }

    /**
     * Only logs; no listener is told the queried sizes.
     */
    public void onQueryDownloadedInfo(int clientid, long downloadedsize, long wholesize) {
        Log.i("linkmobileutil", String.format("onQueryDownloadedInfo:%d, %d, %d", clientid, downloadedsize, wholesize));
    }

    public void onMp3ConvertProgress(int clientid, int progress) {
        if (mListener == null) {
            return;
        }
        for (OnDownloadListener back : mListener) {
            back.onMp3ConvertProgress(clientid, progress);
        }
    }

    public void onConvertProgress(int clientid, int convertsuccess, int convertfail) {
        if (mListener == null) {
            return;
        }
        for (OnDownloadListener back : mListener) {
            back.onConvertProgress(clientid, convertsuccess, convertfail);
        }
    }

    /**
     * Passes the server reply to download listeners directly, not through handler.
     */
    public void onRequestFromRemoteWwebServerResponse(int clientId, int responseCode, String body) {
        if (mListener == null) {
            return;
        }
        for (OnDownloadListener back : mListener) {
            back.onRequestFromRemoteWwebServerResponse(clientId, responseCode, body);
        }
    }

    public void onParseRemoteUrlResponse(final int clientId, final int responseCode, final String body) {
        // Skips posting when no parse listener is registered at call time. Otherwise the list is
        // read again when the runnable runs, so a listener removed in between is not called.
        if (mParseRemoteUrlListeners.size() == 0)
            return;
        handler.post(new Runnable() {

            @Override
            public void run() {
                for (OnParseRemoteUrlListener back : mParseRemoteUrlListeners) {
                    back.onParseRemoteResponse(clientId, responseCode, body);
                }
            }
        });

    }

    public void onPerformRemoteUrlResponse(final int clientId, final int responseCode, final String body) {

        // Delivers synchronously on the calling thread, unlike the posted search and parse
        // replies.
        responseAll(clientId, responseCode, body);
    }

    public void onSearchResponse(final int clientId, final int responseCode, final String body) {
        // Posted without an empty-list check; with no search listeners the loop in
        // responseAllSearchResult simply does nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseAllSearchResult(clientId, responseCode, body);
            }
        });

    }

    public void setDownloadListener(OnDownloadListener mListener) {
        // Appends even if the listener is already present, so a listener added twice receives
        // every download event twice.
        this.mListener.add(mListener);
    }

    public void setParseListener(OnParseRemoteUrlListener mListener) {
        // An equal listener already in the list is not added again, so each is notified once per
        // event. The search and associate setters follow the same rule.
        if (!mParseRemoteUrlListeners.contains(mListener))
            mParseRemoteUrlListeners.add(mListener);
    }

    public void setSearchListener(OnSearchListener mListener) {
        if (!mSearchResponseListeners.contains(mListener))
            mSearchResponseListeners.add(mListener);
    }

    public void removeSearchListener(OnSearchListener mlistener) {
        if (mSearchResponseListeners.contains(mlistener))
            mSearchResponseListeners.remove(mlistener);
    }

    public void removeParseListener(OnParseRemoteUrlListener listener) {
        if (mParseRemoteUrlListeners.contains(listener))
            mParseRemoteUrlListeners.remove(listener);
    }

    public void setResponseListener(ResponseListener listener) {
        // Adds without a contains check. Registering twice means two onDataResponse calls per
        // reply, and removeReponseListener must be called twice to drop both, because List.remove
        // drops only the first match.
        mResponseListeners.add(listener);
    }

    public void removeReponseListener(ResponseListener responseListener) {
        if (mResponseListeners.contains(responseListener))
            mResponseListeners.remove(responseListener);
    }

    public void setAssociateListener(OnAssociateListener listener) {
        if (!mAssociateResponseListeners.contains(listener))
            mAssociateResponseListeners.add(listener);
    }

    public void removeAssociateListener(OnAssociateListener listener) {
        if (mAssociateResponseListeners.contains(listener))
            mAssociateResponseListeners.remove(listener);
    }

    public Map<Integer, MusicContent.MusicItem> getParseCache() {
        // Returns the field itself, so changes made by callers are seen by the sweep.
        return mParseCache;
    }

    /**
     * The item's getTime value is what forceParseResponse later compares with the current time.
     */
    public void addParseTask(int taskid, MusicContent.MusicItem item) {
        mParseCache.put(taskid, item);
    }


    /**
     * Posts this instance once, and run() then reposts itself every 60 seconds. Each call to
     * initTimer therefore starts another independent sweep loop.
     */
    public void initTimer() {
        // 如果任务超过1分钟，结束任务
        handler.post(this);
    }

    public native void setHightSpeedDownload(int clientid, boolean hightspeed);

    public native void setProxyServer(String host, String port);

    public native int downloadFile(String url, String filestorg, String filedirbuf, boolean
            checkComplete, int videoProxy, int downloadtype);

    /* progess to stop
     **/
    public native void stopDownload(int index);

    /* progess to pause
     **/
    public native void pauseDownload(int index);

    /* progess to goon
     **/
    public native void goonDownload(int index);

    /* progess to cancel
     **/
    public native void cancelDownoad(int index);

    /* delete a file
     * arg:filestorg.
     **/
    public native void deletefile(String filestorg);

    /* rename a file
     * arg:old filename (path+name), new name
     **/
    public native void renamefile(String oldfilestorg, String name);

    /**
     * move a dir.
     *
     * @param dirname eg: /sdcard/music
     **/
    public native void movedir(String dirname, String movetodirname);

    public native void movefile(String filename, String movetodirname);

    /* query downloaded file
    **/
    public native void queryFileDownloadedInformation(String filepathid);

    public native int getFileSize(String url);

    public native void checkYoutubedlUpdate(String mApkPath);

    /**
     * 马上直接返回处理异步回调，返回值不要用
     **/
    public native int requestFromRemoteWwebServer(String searchUrl, String submitData);

    /*
     * 马上直接返回处理异步回调，返回值不要用
     * queryClientId从parseRemoteUrl开始用到最后一个，提取资源时候ID(即提取资源前的clientID)
     */
    public native int performRemoteUrl(String fullLinkUrl, String queryClientId, boolean headerOnly);

    public native int parseRemoteUrl(String string, String string2);

    public native int parsePlaylistMusic(String playurl);

    public native int search(String wordkey, String source);

    public native int associate(String wordkey);

    public native int associateHistory();

    public native void saveAssociateHistory(String word);

    public native void eraseAssociateHistory(String word);

    public native boolean isSearchlistUrl(String url);

    public native int convertSubtitleToLyrics(String subtitle);

    public native int beginLameMp3Coder(int channelCount, String mp3outfile, int channelCount2, int
            channelCount3, int channelCount5, int channelCount4);

    public native int encodeMp3FromPcmdata(int mlame, byte[] mInputSample, int offset, int mSamplesPerFrame);

    public native void closeLameMp3Coder(int mlamemp3);

    public native int isMp3File(String name);

    public native void setMediaMetadatas(String filename, String metadatajson);

    public native void terminationAll();

    /**
     * Logs the gap since the previous associate response or setResponseTime call, moves the
     * baseline to now, and posts delivery to associate listeners.
     */
    public void onAssociateResponse(final int callbackId, final String keysJson) {
        long responseTimeNext = System.currentTimeMillis();
        L.e("onAssociateResponse", callbackId + "," + keysJson);
        L.e("onAssociateResponse", "时间差:" + DateTimeUtils.genSecond(responseTimeNext, responseTime));
        responseTime = responseTimeNext;
        handler.post(new Runnable() {
            @Override
            public void run() {
                onSearchAssociate(callbackId, keysJson);
            }
        });
    }

    public void setResponseTime() {
        responseTime = System.currentTimeMillis();
    }

    /**
     * Calls every associate listener on the current thread; when reached from onAssociateResponse,
     * that thread runs the posted runnable.
     */
    public void onSearchAssociate(final int clientId, final String keysJson) {
        for (OnAssociateListener back : mAssociateResponseListeners) {
            back.onAssociateResponse(clientId, keysJson);
        }
    }

    /**
     * Only logs the history result; associate listeners are not notified.
     */
    public void onAssociateHistoryResponse(final int clientId, final String keysJson) {
        L.e("onAssociateHistoryResponse", keysJson);
    }

    public void responseAll(final int clientId, final int responseCode, final String body) {
        for (ResponseListener back : mResponseListeners) {
            back.onDataResponse(clientId, responseCode, body);
        }
    }

    public void responseAllSearchResult(final int clientId, final int responseCode, final String body) {
        for (OnSearchListener back : mSearchResponseListeners) {
            back.onSearchResponse(clientId, responseCode, body);
        }
    }

    @Override
    public void run() {
        forceParseResponse();
        // The sweep runs first and the next one is scheduled 60 seconds later, so each overdue
        // task waits for a tick of this loop.
        handler.postDelayed(this, 60 * 1000);
    }

    // Sends the first parse task older than a minute as a result and drops it from the cache
    private void forceParseResponse() {
        if (mParseCache.isEmpty()) return;
        Iterator<Map.Entry<Integer, MusicContent.MusicItem>> iterator = mParseCache.entrySet().iterator();

        while (iterator.hasNext()) {
            final Map.Entry<Integer, MusicContent.MusicItem> entry = iterator.next();
            // genMinite is given the current time and the item's stored time, and a result of 1 or
            // more marks the task as overdue.
            long second = DateTimeUtils.genMinite(System.currentTimeMillis(), entry.getValue().getTime());
            if (second >= 1) {
                // The event is posted rather than sent inline and carries an empty string together
                // with the cached item.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        EventBusManager.sendEvent(new EventBase<>(20020, new MusicParseData("", entry.getValue())));
                    }
                });
                // Removing one entry and then breaking handles at most one entry per sweep, so
                // three overdue tasks take three runs, about three minutes, to drain. Which
                // overdue entry goes first follows the map's iteration order, not insertion order.
                mParseCache.remove(entry.getKey());
                break;
            }
        }
    }


    public void closeMp3Coder(int mLameP3) {
        // A handle of -1 is treated as no open coder and skipped; any other value is closed
        // through the shared instance.
        if (mLameP3 != -1) {
            LinkMobileUtil.get().closeLameMp3Coder(mLameP3);
        }
    }

    static {

        // Runs once when the class is initialized. A load failure is logged and swallowed, so the
        // class still loads and a later native call then throws UnsatisfiedLinkError.
        try {
            System.loadLibrary("linkmobileutil");
            Log.e("linkmobileutil", " linkmobileutil load success!");
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("linkmobileutil", " linkmobileutil load failed!" + e.getMessage());
        }
    }

}
