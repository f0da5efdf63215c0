/*
 * Runs audio-to-MP3 conversions and video/audio combines on a shared pool of three worker threads.
 * The worker object for each callback id is kept in a synchronized map so that it can be cancelled
 * by id. The process-wide instance is created lazily by Instance. cancelAllTask stops queued tasks
 * from starting until initParams clears the flag; tasks that are already running are stopped only
 * through forceEndConvertOrCombine.
 */
package com.belritra.linkutil;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LinkMediaUtil {
    private static LinkMediaUtil LinkMediaUtilIns = null;
    private Map<Integer, Object> mMap = Collections.synchronizedMap(new LinkedHashMap<Integer, Object>());
    private ExecutorService mFixedThreadPool;
    private boolean cancelAllTask;
    private LinkMediaUtil() {
        cancelAllTask = false;
        mFixedThreadPool = Executors.newFixedThreadPool(3);
    }

    public static LinkMediaUtil Instance(){
        if(LinkMediaUtilIns==null){
            LinkMediaUtilIns = new LinkMediaUtil();
        }
        return LinkMediaUtilIns;
    }

    public boolean convertMusic(final String music, final int callbackId, final int quality) {
        // A file that LinkMobileUtil reports as MP3 (result 1) needs no conversion, so true is
        // returned and nothing is queued; false means a conversion was queued.
        if (LinkMobileUtil.get().isMp3File(music) == 1) {
            return true;
        }
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (cancelAllTask) {
                    return;
                }
                final LinkAudioConvert convert;
                // An existing entry for the id is reused rather than replaced, and the isCancel
                // check below skips it if it was already cancelled. The id must not map to a
                // LinkVideoCombine, or the cast throws ClassCastException.
                synchronized (mMap) {
                if (!mMap.containsKey(callbackId)) {
                    convert = new LinkAudioConvert();
                } else {
                    convert = (LinkAudioConvert) mMap.get(callbackId);
                }
                if (!mMap.containsKey(callbackId)) {
                    mMap.put(callbackId, convert);
                }
                }
                if (!convert.isCancel()) {
                    convert.process(music, callbackId, quality);
                }

            }
        });
        return false;
    }

    public void combineVideoAudio(final String video, final String music,
                                  final int callbackId) {
        mFixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (cancelAllTask) {
                    return;
                }
                final LinkVideoCombine combine;
                synchronized (mMap) {
                if (!mMap.containsKey(callbackId)) {
                    combine = new LinkVideoCombine();
                } else {
                    combine = (LinkVideoCombine) mMap.get(callbackId);
                }
                if (!mMap.containsKey(callbackId)) {
                    mMap.put(callbackId, combine);
                }
                }

                if (!combine.isCancel()) {
                    combine.combineVideoAudio(video, music, callbackId);
                }
            }
        });
    }

    public void forceEndConvertOrCombine(int callbackId) {
        // Cancelling only sets the worker's flag, so a running task stops at its next check. The
        // entry is then removed, so a later task with the same id creates a new worker.
        Object obj = mMap.get(callbackId);
        if (obj instanceof LinkAudioConvert) {
            ((LinkAudioConvert) obj).cancelConvert();
        } else if (obj instanceof LinkVideoCombine) {
            ((LinkVideoCombine) obj).cancelAll();
        }
        removeConvertOrCombine(callbackId);
    }

    public void removeConvertOrCombine(int callbackId) {
        if (mMap.containsKey(callbackId)) {
            mMap.remove(callbackId);
        }
    }

    public void cancelAllTask(){
        cancelAllTask = true;
    }

    public void initParams(){
        cancelAllTask = false;
    }
}
