/*
 * Enforces a daily download allowance for users who are not pro: 5 downloads and 3 ad-watch
 * credits per day, kept in fields and saved through RecordsDao under their own keys, with the
 * day's start time beside them. initDownloadLimit loads or resets these and should run first.
 * downloadLimit spends a download, onAdsWatched an ad credit, and onRemoveDownload returns one.
 * URLs already paid for are saved under downloadLimit, so repeating one costs nothing, and count
 * changes from downloadLimit and onRemoveDownload send event 40003 with the current user.
 */
package com.belritra.okmusi.business;

import android.text.TextUtils;

import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.entity.RecordBean;
import com.belritra.okmusi.entity.user.UserEntity;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.DateTimeUtils;

import java.util.List;

public class DownloadLimit {
    private static DownloadLimit mInstance;
    public static final int DEFAULT_DOWNLOAD_COUNT = 5;
    public static final int DEFAULT_ADS_COUNT = 3;

    /**
     * Lazily creates the single shared instance; the second null check inside the lock keeps two
     * threads that both saw null from creating two.
     */
    public static DownloadLimit getInstance() {
        if (mInstance == null) {
            synchronized (DownloadLimit.class) {
                if (mInstance == null) {
                    mInstance = new DownloadLimit();
                }
            }
        }
        return mInstance;
    }

    /**
     * Start of the current quota day in milliseconds; set only when counts are loaded or reset,
     * and compared with now to detect a new day.
     */
    private long downloadStartTimeMillis;


    private int mRestDownloadCount = DEFAULT_DOWNLOAD_COUNT;
    private int mRestAdsCount = DEFAULT_ADS_COUNT;
    /**
     * Result shared by limit and limitNoParabolaView; each call overwrites it.
     */
    private boolean mLimit;
    //Show download restricted switch
    private boolean showEveryDayDownloadLimit;

    public void initDownloadLimit() {
        // Cleared first and set true only if this load ends in a reset, so callers can tell a new
        // day began.
        showEveryDayDownloadLimit = false;
        RecordsDao mDownloadLastTimeRecord, mDownloadCountRecord, mDownloadAdsCountRecord;
        mDownloadLastTimeRecord = RecordsDao.getInstance(LinkApplication.getApplication(), "downloadLastTime");
        mDownloadCountRecord = RecordsDao.getInstance(LinkApplication.getApplication(), "downloadCount");
        mDownloadAdsCountRecord = RecordsDao.getInstance(LinkApplication.getApplication(), "adsCount");
        List<RecordBean> lastTimeList = mDownloadLastTimeRecord.getRecordsList("downloadLastTime");
        List<RecordBean> downloadCountList = mDownloadCountRecord.getRecordsList("downloadCount");
        List<RecordBean> adsCountList = mDownloadAdsCountRecord.getRecordsList("adsCount");
        String lastDownloadTime = "";//上次下载的时间戳
        String downloadCount = "0";//当天剩余下载
        String adsCount = "0";//当天剩余看了广告视频
        if (lastTimeList != null && !lastTimeList.isEmpty()) {
            // Each value is read from the img_url field of the first record under its key.
            lastDownloadTime = lastTimeList.get(0).getImg_url();
        }
        if (downloadCountList != null && !downloadCountList.isEmpty()) {
            downloadCount = downloadCountList.get(0).getImg_url();
        }

        if (adsCountList != null && !adsCountList.isEmpty()) {
            adsCount = adsCountList.get(0).getImg_url();
        }
        long currentTime = System.currentTimeMillis();
        // No saved time means nothing was stored yet, so defaults are written with now as the
        // start.
        if (TextUtils.isEmpty(lastDownloadTime)) {
            initDownloadAndAdsCount(currentTime);
        } else {
            // Long.valueOf and Integer.valueOf throw NumberFormatException if a saved value is not
            // a number.
            downloadStartTimeMillis = Long.valueOf(lastDownloadTime);
            mRestDownloadCount = Integer.valueOf(downloadCount);
            mRestAdsCount = Integer.valueOf(adsCount);
        }
        // After a fresh start the times match and nothing more happens; after loading an earlier
        // day, for example yesterday with 0 downloads left, the counts reset to 5 and 3.
        boolean sameDay = DateTimeUtils.isSameDay(currentTime, downloadStartTimeMillis);
        if (!sameDay) {
            L.e("sameDay", sameDay + "," + currentTime + "," + downloadStartTimeMillis);
            initDownloadAndAdsCount(currentTime);
        }
    }


    /**
     * Saves the default counts and the given time, calls deleteUsernameAllRecords on the
     * downloadLimit store so no URL counts as paid, then sets the fields to match.
     */
    private void initDownloadAndAdsCount(long currentTime) {
        RecordsDao mDownloadLastTimeRecord, mDownloadCountRecord, mDownloadAdsCountRecord, mDownloadLimitRecord;
        mDownloadLastTimeRecord = RecordsDao.getInstance(LinkApplication.getApplication(), "downloadLastTime");
        mDownloadCountRecord = RecordsDao.getInstance(LinkApplication.getApplication(), "downloadCount");
        mDownloadAdsCountRecord = RecordsDao.getInstance(LinkApplication.getApplication(), "adsCount");
        mDownloadLimitRecord = RecordsDao.getInstance(LinkApplication.getApplication(), String.valueOf("downloadLimit"));
        mDownloadLastTimeRecord.addOrRecords("downloadLastTime", String.valueOf(currentTime), "",
                "", "downloadLastTime");
        mDownloadCountRecord.addOrRecords("downloadCount", String.valueOf(DEFAULT_DOWNLOAD_COUNT), "", "",
                "downloadCount");
        mDownloadAdsCountRecord.addOrRecords("adsCount", String.valueOf(DEFAULT_ADS_COUNT), "", "",
                "adsCount");
        mDownloadLimitRecord.deleteUsernameAllRecords("downloadLimit");
        downloadStartTimeMillis = currentTime;
        // Net effect of these two lines: mRestAdsCount is 3 and mRestDownloadCount is 5.
        mRestDownloadCount = mRestAdsCount = DEFAULT_ADS_COUNT;
        mRestDownloadCount = mRestDownloadCount = DEFAULT_DOWNLOAD_COUNT;
        showEveryDayDownloadLimit = true;
    }

    /**
     * Returns true when the download must be blocked; pro users never are. On the same day a
     * counted URL is free; otherwise one download is spent, the URL saved, the new count and time
     * persisted and event 40003 sent. For example with 2 left, a new URL leaves 1 and returns
     * false.
     */
    public boolean downloadLimit(String url) {
        if (LinkApplication.getApplication().isPro()) {
            return false;
        }
        long currentTimeMillis = System.currentTimeMillis();
        boolean sameDay = DateTimeUtils.isSameDay(currentTimeMillis, downloadStartTimeMillis);
        if (sameDay) {
            // This runs before the URL check, so once the count is used up even a counted URL is
            // refused.
            if (mRestDownloadCount <= 0) {
                mRestDownloadCount = 0;
                return true;
            }
            if (containUrl(url)) {
                return false;
            }
            mRestDownloadCount -= 1;
            RecordsDao.getInstance(LinkApplication.getApplication(), "downloadLimit").addRecords(url, "", "",
                    "downloadLimit");
            RecordsDao.getInstance(LinkApplication.getApplication(), "downloadCount").addOrRecords("downloadCount",
                    String.valueOf(mRestDownloadCount),
                    "", "", "downloadCount");
            RecordsDao.getInstance(LinkApplication.getApplication(), "downloadLastTime").addOrRecords("downloadLastTime",
                    String.valueOf(currentTimeMillis),
                    "", "", "downloadLastTime");
            UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
            EventBusManager.sendEvent(new EventBase<UserEntity>(40003, userEntity));
        } else {
            // A new day resets the counts, and the recursive call then spends one download for
            // this URL; this call returns false whatever the recursive one returns.
            initDownloadAndAdsCount(currentTimeMillis);
            //reset sucess,call it again for first click download
            downloadLimit(url);
        }
        return false;
    }

    /**
     * Spends one ad credit and saves the URL under downloadLimit, so containUrl later treats it as
     * paid and downloadLimit does not charge it again.
     */
    public void onAdsWatched(String url) {
        if (LinkApplication.getApplication().isPro()) {
            return;
        }
        // A negative count is set back to 0 and nothing is spent or saved.
        if (mRestAdsCount < 0) {
            mRestAdsCount = 0;
            return;
        }
        L.e("onAdsWatched", url + ",");
        mRestAdsCount -= 1;

        RecordsDao mDownloadAdsCountRecord;
        mDownloadAdsCountRecord = RecordsDao.getInstance(LinkApplication.getApplication(), "adsCount");
        mDownloadAdsCountRecord.addOrRecords("adsCount", String.valueOf(mRestAdsCount), "", "",
                "adsCount");
        RecordsDao.getInstance(LinkApplication.getApplication(), "downloadLimit").addRecords(url, "", "",
                "downloadLimit");
    }


    /**
     * Whether downloads have been watched
     *
     * @return true The play is the last download, no longer need to watch the video download
     */
    public boolean containUrl(String url) {
        // An id of -1 is treated as no record; any other id means the URL was already counted.
        int dbId = RecordsDao.getInstance(LinkApplication.getApplication(), "downloadLimit")
                .getRecordId(url, "downloadLimit");
        return (dbId != -1);
    }

    /**
     * For a completed download whose URL was counted, deletes that record and restores a download
     * credit; only when downloads are already at 5 does an ad credit come back instead, capped at
     * 3. Unfinished downloads and unknown URLs change nothing.
     */
    public void onRemoveDownload(boolean isCompleted, String url) {
        if (LinkApplication.getApplication().isPro()) {
            return;
        }
        if (!isCompleted) return;
        int dbId = RecordsDao.getInstance(LinkApplication.getApplication(), "downloadLimit")
                .getRecordId(url, "downloadLimit");
        if (dbId != -1) {
            RecordsDao.getInstance(LinkApplication.getApplication(), "downloadLimit").deleteRecord(dbId);
            // Example: with 5 downloads and 2 ad credits left, the ad credits become 3; with 3
            // downloads left, downloads become 4.
            if (mRestDownloadCount >= DEFAULT_DOWNLOAD_COUNT) {
                if (mRestAdsCount >= DEFAULT_ADS_COUNT) {
                    return;
                }
                mRestAdsCount += 1;
                RecordsDao.getInstance(LinkApplication.getApplication(), "adsCount").addOrRecords("adsCount",
                        String.valueOf(mRestAdsCount),
                        "", "", "adsCount");
            } else {
                mRestDownloadCount += 1;
                if (mRestDownloadCount > DEFAULT_DOWNLOAD_COUNT) {
                    mRestDownloadCount = DEFAULT_DOWNLOAD_COUNT;
                }
                RecordsDao.getInstance(LinkApplication.getApplication(), "downloadCount").addOrRecords("downloadCount",
                        String.valueOf(mRestDownloadCount),
                        "", "", "downloadCount");
            }
            UserEntity userEntity = LinkApplication.getApplication().getUserInfo();
            EventBusManager.sendEvent(new EventBase<UserEntity>(40003, userEntity));
        }
    }

    /**
     * If the download is still available
     *
     * @return Forbidden status
     */
    public boolean limit() {
        // Blocked only for non-pro users with both counts exactly 0; 0 downloads with 1 ad credit
        // left is not blocked.
        mLimit = false;
        if (!LinkApplication.getApplication().isPro()) {
            if (mRestDownloadCount == 0 && mRestAdsCount == 0) {
                mLimit = true;
            }
        }
        return mLimit;
    }

    /**
     * Like limit but ignores ad credits, so 0 downloads left blocks even with ad credits
     * remaining.
     */
    public boolean limitNoParabolaView() {
        mLimit = false;
        if (!LinkApplication.getApplication().isPro()) {
            if (mRestDownloadCount == 0) {
                mLimit = true;
            }
        }
        return mLimit;
    }

    public int getRestAdsCount() {
        return mRestAdsCount;
    }

    public int getRestDownloadCount() {
        return mRestDownloadCount;
    }

    /**
     * True after any reset of the counts until setEveryDayDownloadLimit clears it;
     * initDownloadLimit also clears it before loading.
     */
    public boolean showEveryDayDownloadLimit() {
        return showEveryDayDownloadLimit;
    }

    public void setEveryDayDownloadLimit() {
        showEveryDayDownloadLimit = false;
    }


}
