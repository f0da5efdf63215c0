/*
 * Runs a seven-day free-trial countdown. initSevenDay loads the trial start from RecordsDao, or on
 * first run saves the current time there and in shared preferences, hands start and current time
 * to LinkApplication, then posts itself on mHandler. Each run notifies the registered listeners
 * and reposts itself a second later while rest days remain; then it sends event 40003 and clears
 * mHandler's pending callbacks. getDetailRestTime, TimeOver and the broadcast picker read the same
 * start time.
 */
package com.belritra.okmusi.business;

import android.text.TextUtils;

import com.belritra.linkutil.PostHandler;
import com.belritra.okmusi.LinkApplication;
import com.belritra.okmusi.db.search.RecordsDao;
import com.belritra.okmusi.entity.BannerEntity;
import com.belritra.okmusi.entity.BroadcastEntity;
import com.belritra.okmusi.entity.RecordBean;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.event.EventBase;
import com.brimevia.lib.event.EventBusManager;
import com.brimevia.lib.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class SevenDayLimit implements Runnable {

    private static SevenDayLimit mInstance;
    /**
     * Lazily creates the one shared instance, repeating the null check inside the lock.
     */
    public static SevenDayLimit getInstance() {
        if (mInstance == null) {
            synchronized (SevenDayLimit.class) {
                if (mInstance == null) {
                    mInstance = new SevenDayLimit();
                }
            }
        }
        return mInstance;
    }
    /**
     * Trial start in milliseconds; 0 until initSevenDay runs, and each time calculation here
     * measures from it.
     */
    private long  freeTryStartTimeMillis;

    public void initSevenDay() {
        RecordsDao mFreeFirstTimeRecord;
        mFreeFirstTimeRecord = RecordsDao.getInstance(LinkApplication.getApplication(), "freeFirstTime");
        List<RecordBean> freeFirstTime_List = mFreeFirstTimeRecord.getRecordsList("freeFirstTime");
        String freeTryStartTime = "";
        if (freeFirstTime_List != null && !freeFirstTime_List.isEmpty()) {
            freeTryStartTime = freeFirstTime_List.get(0).getImg_url();
        }
        long currentTime = System.currentTimeMillis();
        freeTryStartTimeMillis = 0;
        if (TextUtils.isEmpty(freeTryStartTime)) {
            freeTryStartTimeMillis = currentTime;
            SharedPreferencesUtils.setKey(LinkApplication.getApplication(), "FREE_TRY_FIRST_TIME", freeTryStartTimeMillis + "");
            mFreeFirstTimeRecord.addOrRecords("freeFirstTime", String.valueOf(freeTryStartTimeMillis), "", "", "freeFirstTime");
        } else {
            freeTryStartTimeMillis = Long.valueOf(freeTryStartTime);
        }
        LinkApplication.getApplication().setFreeTryStartTime(freeTryStartTimeMillis);
        LinkApplication.getApplication().setFreeTryCurrentTime(currentTime);
        restDay = getRestDay();
        // Starts the countdown; calling initSevenDay again starts a second chain of run calls.
        mHandler.post(this);
    }

    public enum Date {
        DAYS, HOUR, MIN, SEC
    }

    private PostHandler mHandler = new PostHandler();
    private int days = 7;//Limit days
    private long restDay = 7;//Surplus days
    private long restDetailDay, restHours, restMin, restSec;
    private boolean timeOver;
    private int randomIndex = 0;

    private List<SevenDayListener> mListener = new ArrayList<SevenDayListener>();

    public long getRestDay() {
        // Subtracts entry 0 of the DateTimeUtils.getTimeArr result from days and clamps at 0: an
        // entry of 3 gives 4, an entry of 9 gives 0.
        long[] timeArr = DateTimeUtils.getTimeArr(System.currentTimeMillis(), freeTryStartTimeMillis);
        long l = this.days - timeArr[0];
        return l < 0 ? 0 : l;
    }

    public int getDetailRestTime(Date date) {
        long[] timeArr = DateTimeUtils.getTimeArr(System.currentTimeMillis(), freeTryStartTimeMillis);
        // Each entry is taken from its top value, 6, 23, 59 and 59: entries 2, 5, 10, 30 give 4,
        // 18, 49, 29. Once the first entry exceeds 6, all four become 0.
        this.restDetailDay = 6 - timeArr[0];
        this.restHours = 23 - timeArr[1];
        this.restMin = 59 - timeArr[2];
        this.restSec = 59 - timeArr[3];
        if (restDetailDay < 0) {
            restDetailDay = restHours = restMin = restSec = 0;
        }
        switch (date) {
            case DAYS:
                return (int) this.restDetailDay;
            case HOUR:
                return (int) this.restHours;
            case MIN:
                return (int) this.restMin;
            case SEC:
                return (int) this.restSec;
        }
        return 0;
    }

    /**
     * Reads the values cached by the last getDetailRestTime call, so call that first; before any
     * call they are all 0 and this returns true.
     */
    public boolean TimeOver() {
        timeOver = false;
        if (restDetailDay == 0 && restHours == 0 && restMin == 0 && restSec == 0) {
            timeOver = true;
        }
        return timeOver;
    }

    /**
     * True while the FIRST_FREETRIAL preference is null or empty.
     */
    public boolean firstFreeTrial() {
        return TextUtils.isEmpty(SharedPreferencesUtils.
                getKey(LinkApplication.getApplication()
                        , "FIRST_FREETRIAL"));
    }

    public BroadcastEntity getRandomBroascastEntity(BannerEntity bannerEntity) {
        // Picks an index from 0 to size - 1; an empty broadcast list gives index 0 and get throws
        // IndexOutOfBoundsException.
        randomIndex = getRandomNum(0, bannerEntity.getBroadcasts().size() - 1);
        return bannerEntity.getBroadcasts().get(randomIndex);
    }

    private int getRandomNum(int min, int max) {
        // Math.random lies in [0, 1), so for min 0 and max 2 the product lies in [0, 3) and the
        // cast yields 0, 1 or 2.
        return (int) (min + (Math.random() * (max - min + 1)));
    }

    @Override
    public void run() {
        onSevenDayCountDown();
        // Listeners are notified before this check, so they also get a call on the tick that ends
        // the countdown.
        if (getRestDay() > 0) {
            mHandler.postDelayed(this, 1000);
        } else {
            EventBusManager.sendEvent(new EventBase<String>(40003));
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    public void addSevenDayListener(SevenDayListener listener) {
        if (!mListener.contains(listener)) {
            mListener.add(listener);
        }
    }

    public void removeSevenDayListener(SevenDayListener listener) {
        if (mListener.contains(listener)) {
            mListener.remove(listener);
        }
    }

    public void onSevenDayCountDown() {
        for (SevenDayListener listener : mListener) {
            listener.onSevenDayCountDown();
        }
    }

    public interface SevenDayListener {
        void onSevenDayCountDown();
    }
}
