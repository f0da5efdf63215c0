/*
 * Grants a once-per-day download boost and ends it after a fixed number of ticks. A start-of-day
 * record and a reward flag in shared preferences decide whether the boost may be granted.
 * Downloads register their ids, and while the boost is on each one is switched to high speed
 * through LinkMobileUtil. Each onDownloading call while boosted posts run once. Each run reports
 * the remaining ticks to listeners and, at zero, returns every tracked download to normal speed.
 * Pro users get the boost in initSpeedUp and never post ticks.
 */
package com.belritra.okmusi.business;

import android.text.TextUtils;

import com.belritra.linkutil.LinkMobileUtil;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.CustomToast;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.entity.RecordBean;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.DateTimeUtils;
import com.yolanda.nohttp.PosterHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpeedUp implements Runnable {

    public interface SpeedUpListener {
        void onCountDownFinish();

        void onSpeedUpCountDown(long leftTime);
    }

    /**
     * Starting tick count: a fresh boost reports 60, 59 and so on down to 1, then finishes on the
     * run that sees 0.
     */
    private final static int DEFAULT_TIME = 60;
    private static SpeedUp mInstance;
    private int mCountDownTime = DEFAULT_TIME;
    private boolean mSpeedUp;
    private List<SpeedUpListener> mListener = new ArrayList<>();
    /**
     * Download id mapped to whether high speed was requested for it; allSpeedUp walks these
     * entries to switch them together.
     */
    private Map<Integer, Boolean> mDownloadings = new HashMap<>();

    private long speedUpStartTimeMillis;

    public static SpeedUp getInstance() {
        if (mInstance == null) {
            synchronized (SpeedUp.class) {
                if (mInstance == null) {
                    mInstance = new SpeedUp();
                }
            }
        }

        return mInstance;
    }

    /**
     * Should run before canLoadSpeedAds each day. With no record it stores now. When the stored
     * day is not today it stores now again and clears the reward flag, so one reward can be earned
     * per calendar day. A stored value that is not a decimal long makes Long.valueOf throw
     * NumberFormatException.
     */
    public void initSpeedUp() {
        List<RecordBean> records = RecordsDao.getInstance(LinkApplication.getApplication(), "speedUpFirstTime").getRecordsList("speedUpFirstTime");
        // the start time of the speed-up day is stored in the record's image url field
        String time = "";
        if (records != null && !records.isEmpty()) {
            time = records.get(0).getImg_url();
        }
        long timeMillis = System.currentTimeMillis();
        speedUpStartTimeMillis = 0;
        if (TextUtils.isEmpty(time)) {
            speedUpStartTimeMillis = timeMillis;
            initSpeedUpTime(speedUpStartTimeMillis);
        } else {
            speedUpStartTimeMillis = Long.valueOf(time);
        }
        if (!DateTimeUtils.isSameDay(timeMillis, speedUpStartTimeMillis)) {
            initSpeedUpTime(timeMillis);
        }

        L.e("initSpeedUp", timeMillis + "," + speedUpStartTimeMillis);

        // countDown never posts for Pro users, so their boost does not expire here.
        if (LinkApplication.getApplication().isPro()) {
            mSpeedUp = true;
        }
    }

    private void initSpeedUpTime(long startTimeMillis) {
        RecordsDao.getInstance(LinkApplication.getApplication(), "speedUpFirstTime").addOrRecords("speedUpFirstTime", String.valueOf(startTimeMillis), "", "", "speedUpFirstTime");
        // Clearing the flag to empty is what lets canLoadSpeedAds return true again.
        SharedPreferencesUtils.setKey(LinkApplication.getApplication(), "SPEED_UP", "");
    }

    public boolean isSpeedUp() {
        return mSpeedUp;
    }

    public void setSpeedUp(boolean speedUp) {
        mSpeedUp = speedUp;
    }

    public boolean canLoadSpeedAds() {
        return !SharedPreferencesUtils.getKey(LinkApplication.getApplication(), "SPEED_UP").equals("SPEED_UP");
    }

    @Override
    public void run() {
        // At zero or below, the boost ends for every tracked download, listeners get
        // onCountDownFinish and event 20026 is sent. The counter keeps decrementing, so later runs
        // repeat this branch until the counter is reset.
        if (mCountDownTime <= 0) {
            allSpeedUp(false);
            onCountDownFinish();
            EventBusManager.sendEvent(new EventBase<String>(20026));
        } else {
            onSpeedUpCountDown(mCountDownTime);
        }
        mCountDownTime--;
    }

    /**
     * The flag is set first, so a second call the same day does nothing. The counter goes back to
     * DEFAULT_TIME even while a boost is already running, which extends it. Listeners and the
     * toast fire only when the boost was off. No tick is posted here.
     */
    public void onDownSpeedUpAdsWatched(){
        if (!SharedPreferencesUtils.getKey(LinkApplication.getApplication(), "SPEED_UP").equals("SPEED_UP")) {
            SharedPreferencesUtils.setKey(LinkApplication.getApplication(), "SPEED_UP", "SPEED_UP");

            mCountDownTime = DEFAULT_TIME;
            EventBusManager.sendEvent(new EventBase<String>(20026));
            if (!mSpeedUp) {
                mSpeedUp = true;
                onSpeedUpCountDown(mCountDownTime);

                CustomToast.showToastWithIcon(LinkApplication.getApplication(), LinkApplication.getApplication().getResources().getString(R.string.gain_speed_up),R.drawable.ic_toast_success,1);
            }

        }
    }

    /**
     * Unlike onDownSpeedUpAdsWatched, this ignores the daily flag and posts the first tick at
     * once.
     */
    public void speedUp() {
        if (!mSpeedUp) {
            mSpeedUp = true;
            countDown();
        }
    }

    public void countDown() {
        if (!LinkApplication.getApplication().isPro()) {
            PosterHandler.getInstance().post(this);
        }
    }

    public int getCountDownTime() {
        return mCountDownTime;
    }

    /**
     * Each id is recorded as false first, so the map holds it even with no boost and allSpeedUp
     * can switch it on later.
     */
    public void addDownload(int downloadId) {
        setValue(downloadId, false);
        if (mSpeedUp) {
            setValue(downloadId, true);
            LinkMobileUtil.get().setHightSpeedDownload(downloadId, true);
            L.e("setHightSpeedDownload", "setHightSpeedDownload");
        }
    }

    /**
     * Ids never passed to addDownload are registered and boosted here. Each call also posts one
     * tick, so the boost length is counted in these callbacks.
     */
    public void onDownloading(int downloadId) {
        if (!mSpeedUp) {
            return;
        }
        if (!mDownloadings.containsKey(downloadId)) {
            setValue(downloadId, true);
            LinkMobileUtil.get().setHightSpeedDownload(downloadId, true);
            L.e("setHightSpeedDownload", "setHightSpeedDownload");
        }
        countDown();
    }

    public void removeDownload(int downloadId) {
        if (mDownloadings.containsKey(downloadId)) {
            mDownloadings.remove(downloadId);
            L.e(this.getClass().getName(), "removeDownload->" + downloadId);
        }
    }

    /**
     * Acts as a put: an existing entry's value is replaced in place, otherwise a new entry is
     * added.
     */
    private void setValue(Integer downloadId, Boolean value) {
        if (!mDownloadings.containsKey(downloadId)) {
            mDownloadings.put(downloadId, value);
        } else {
            for (Map.Entry<Integer, Boolean> i : mDownloadings.entrySet()) {
                if (downloadId.equals(i.getKey())) {
                    i.setValue(value);
                    break;
                }
            }
        }
    }

    /**
     * With false this ends the boost for all downloads in run; with true it boosts every tracked
     * download at once.
     */
    public void allSpeedUp(boolean value) {
        mSpeedUp = value;
        for (Map.Entry<Integer, Boolean> i : mDownloadings.entrySet()) {
            i.setValue(value);
            LinkMobileUtil.get().setHightSpeedDownload(i.getKey(), value);
            L.e("setHightSpeedDownload", "setHightSpeedDownload," + value);
        }
    }

    public void clearAll() {
        mDownloadings.clear();
    }

    /**
     * Listeners are notified in registration order. A listener must not add or remove listeners
     * inside a callback, or the ArrayList iterator throws ConcurrentModificationException.
     */
    public void addSpeedUpListener(SpeedUpListener listener) {
        if (!mListener.contains(listener)) {
            mListener.add(listener);
        }
    }

    public void removeSpeedUpListener(SpeedUpListener listener) {
        if (mListener.contains(listener)) {
            mListener.remove(listener);
        }
    }

    public void onSpeedUpCountDown(long countDownTime) {
        for (SpeedUpListener i : mListener) {
            i.onSpeedUpCountDown(countDownTime);
        }
    }

    public void onCountDownFinish() {
        for (SpeedUpListener i : mListener) {
            i.onCountDownFinish();
        }
    }
}
