/*
 * Full-screen lock screen showing a clock and date, a random background picture and the current
 * track with play/pause, previous, next and a seek bar. On create it binds to PlayerServicePlus.
 * Once connected, it shows the last track saved in shared preferences and registers itself as the
 * play list's PlayLifeCycle. Those lifecycle callbacks then keep title, cover, times and buttons
 * current on the UI thread. A single Handler drives the clock every ten seconds and also finishes
 * the activity on the lock view's unlock message. onDestroy stops the handler, unregisters the
 * lifecycle and unbinds the service.
 */
package com.belritra.okmusi.music.lock;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belritra.okmusi.DataBaseManager;
import com.belritra.okmusi.R;
import com.belritra.okmusi.custom.LockView;
import com.belritra.okmusi.custom.PlatterView;
import com.belritra.okmusi.custom.text.CustomTextSkinView;
import com.belritra.okmusi.custom.title.CustomTitleSkinView;
import com.belritra.okmusi.glide.ImageUtils;
import com.belritra.okmusi.multiLanguage.MultiLanguages;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.music.MusicContent.MusicItem;
import com.belritra.okmusi.music.PlayerActivity;
import com.belritra.okmusi.music.player.MusicPlayerList;
import com.belritra.okmusi.music.player.PlayerServicePlus;
import com.belritra.okmusi.music.player.status.PlayLifeCycle;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.github.zackratos.ultimatebar.UltimateBar;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.DateTimeUtils;
import com.brimevia.lib.utils.StatusBarUtils;
import com.brimevia.lib.utils.gson.GsonUtils;

import java.util.Date;

public class LockActivity extends Activity implements PlayLifeCycle {

    private static final int MSG_UPDATE_TIME = 10000;
    private static final int MSG_UPDATE_BATTERY = MSG_UPDATE_TIME + 1;

    private LinearLayout ll_operate;
    private LockView mLockView;
    private CustomTitleSkinView mHeadLayout;
    private CustomTextSkinView mTimeHourView, mDateView, mTimeView, mDurationView, mMusicTitle;
    private PlatterView mPlatterView;
    private ImageView mFabView, mRepaetView, mPreviosView, mNextView;
    private SeekBar mSeekBar;

    /**
     * Backgrounds picked by setRandomBg. The random range is derived from the array length, so
     * adding an entry here widens it without other changes.
     */
    private int[] mLockBg = new int[] {
            R.drawable.lock_bg1,
            R.drawable.lock_bg2,
            R.drawable.lock_bg3,
            R.drawable.lock_bg4,
            R.drawable.lock_bg5,
    };

    /**
     * Null until the service connection delivers the binder, and null again after disconnection,
     * which is why every button handler checks it first.
     */
    private PlayerServicePlus playerService;
    private ServiceConnection mPlayerServiceConnection;
    private MusicItem musicItem;

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread
     * constructing the activity. It serves both the clock tick and the unlock message from
     * LockView.
     */
    private final Handler mUpdateProgressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // 292 is sent by the lock view when the screen gets unlocked
            if (msg.what == 292) {
                finish();

            } else if (msg.what == MSG_UPDATE_TIME) {
                // Hour and date are drawn from one timestamp, then the message reschedules itself
                // ten seconds later. The clock keeps ticking until onUnbind clears the queue.
                long time = System.currentTimeMillis();
                mTimeHourView.setText(DateTimeUtils.getTimeFormat(new Date(time)));
                mDateView.setText(DateTimeUtils.getWeekFormat(new Date(time)) + ",\t" +
                        DateTimeUtils.getMonthDayFormat(new Date(time)) + ",\t" +
                        DateTimeUtils.getYearFormat(new Date(time)));
                sendEmptyMessageDelayed(MSG_UPDATE_TIME, 10000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);

        mHeadLayout = findViewById(R.id.title_view);
        ll_operate = findViewById(R.id.ll_operate);
        mLockView = findViewById(R.id.lock_view);

        mTimeHourView = findViewById(R.id.tv_date_time);
        mDateView = findViewById(R.id.tv_date);
        mTimeView = findViewById(R.id.time);
        mDurationView = findViewById(R.id.duration);
        mMusicTitle = findViewById(R.id.musicbar_title);
        mFabView = findViewById(R.id.fab);
        mRepaetView = findViewById(R.id.repeat);
        mPreviosView = findViewById(R.id.previous);
        mNextView = findViewById(R.id.next);
        mSeekBar = findViewById(R.id.player_sb);
        mPlatterView = findViewById(R.id.musicbar_img);

        mPreviosView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerService == null) {
                    return;
                }
                playerService.getPlayList().playPrevious();
            }
        });
        mNextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerService == null) {
                    return;
                }
                playerService.getPlayList().playNext();
            }
        });
        // Toggles playback and sets the icon at once, instead of waiting for lifePlay or
        // lifePause.
        mFabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerService == null) {
                    return;
                }
                if (playerService.isPlaying()) {
                    playerService.pause();
                    setPlayButtonState(false);
                } else {
                    playerService.restart();
                    setPlayButtonState(true);
                }
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the elapsed label here; progress set by lifePlay writes
                // the label itself.
                if (fromUser) {
                    mTimeView.setText(DateUtils.formatElapsedTime(seekBar.getProgress()));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Progress is in seconds, the same unit lifePlay uses for the seek bar range and
            // formatElapsedTime expects, so it is scaled by 1000 for seekTo. Example: released at
            // 75, the player seeks to 75000 and the label reads 01:15. Released at the very end,
            // no seek is made and only the play icon is set.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mSeekBar.setProgress(seekBar.getProgress());

                if (seekBar.getProgress() == seekBar.getMax()) {
                    mFabView.setImageResource(R.drawable.ic_play);

                } else {
                    if (playerService == null) {
                        return;
                    }
                    playerService.seekTo(seekBar.getProgress() * 1000);
                }
                mTimeView.setText(DateUtils.formatElapsedTime(seekBar.getProgress()));
            }
        });

        // The title bar is made fully transparent and its back icon cleared, so only the lock
        // background shows behind it.
        UltimateBar.Companion.with(this)
                .statusDark(false)
                .create()
                .immersionBar();
        mHeadLayout.setTitleBackgroundColor(Color.parseColor("#00000000"));
        mHeadLayout.setBackIcon(0, 0, 0, 0);
        StatusBarUtils.setHeightAndPadding(this, mHeadLayout.getTitleBar());

        // LockView gets the handler so it can post the unlock message handled above.
        mLockView.setHandler(mUpdateProgressHandler);
        bindPlayerService();

        setRandomBg();

        // Starts the clock loop, with the first tick one second from now.
        onBind();
    }

    /**
     * Called only from onServiceConnected, so playerService is set here. The saved CURRENT_PLAY
     * JSON gives a title and cover before the player reports anything, and a parse failure just
     * sets both time labels to 00:00. Registering the lifecycle last hands all later updates to
     * the player's events.
     */
    private void initPlayer() {
        if (!TextUtils.isEmpty(SharedPreferencesUtils.getKey(this, "CURRENT_PLAY"))) {
            try {
                Object obj = GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(this, "CURRENT_PLAY"), MusicItem.class);
                if (obj instanceof MusicItem) {
                    musicItem = (MusicItem) obj;
                    mMusicTitle.setText(musicItem.getTitle());
                    loadCover(musicItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
                mTimeView.setText("00:00");
                mDurationView.setText("00:00");
            }
        }
        playerService.getPlayList().setLifeCycle(this);
    }

    private void bindPlayerService() {
        mPlayerServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                PlayerServicePlus.LocalBinder binder = (PlayerServicePlus.LocalBinder) service;
                playerService = binder.getService();
                initPlayer();
                L.e("onServiceConnected", "onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The lifecycle is removed while the reference still exists. Afterwards, the
                // button handlers and onDestroy see null and skip the service.
                playerService.getPlayList().removeLifeCycle(LockActivity.this);
                playerService = null;
                L.e("onServiceDisconnected", "onServiceDisconnected");
            }
        };
        Intent playIntent = new Intent(LockActivity.this, PlayerServicePlus.class);
        bindService(playIntent, mPlayerServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Shows the stored cover first. Unless PlayerActivity.isBigPic says it is already the large
     * picture, it then fetches the URL from getBigPic. Once that loads, the URL is saved on the
     * item, in MusicPlayerList and in the database, so later loads start from it. The fetched
     * bitmap itself is not put on screen here.
     */
    private void loadCover(final MusicContent.MusicItem musicItem) {
        ImageUtils.loadImage(this, musicItem.getCover(),
                true, false, mPlatterView, R.drawable.music_plate);
        if (PlayerActivity.isBigPic(musicItem.getCover(), musicItem.getMediaUrl())) {
            return;
        }
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.music_plate)
                .error(R.drawable.music_plate);
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        final String cover = PlayerActivity.getBigPic(musicItem.getCover(), musicItem.getMediaUrl());
        Glide.with(this).asBitmap().load(cover).apply(options).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                musicItem.setCover(cover);
                MusicPlayerList.getPlayer().updateMusicCover(musicItem.getFileId(), cover);
                DataBaseManager.Instance(LockActivity.this)
                        .updateToCoverUrl(musicItem.getFileId(), cover);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Handler messages are cleared first so no clock tick reaches the views of a destroyed
     * activity. The lifecycle is removed only while a service is bound, but unbindService always
     * runs, matching the bindService call in onCreate.
     */
    @Override
    protected void onDestroy() {
        onUnbind();
        super.onDestroy();
        if (playerService != null) {
            playerService.getPlayList().removeLifeCycle(this);
        }
        unbindService(mPlayerServiceConnection);
    }

    protected void onBind() {
        mUpdateProgressHandler.sendEmptyMessageDelayed(MSG_UPDATE_TIME, 1000);
    }

    private void onUnbind() {
        mUpdateProgressHandler.removeCallbacksAndMessages(null);
    }

    private void setPlayButtonState(boolean isPlaying) {
        if (mFabView == null) {
            return;
        }
        if (isPlaying) {
            mFabView.setImageResource(R.drawable.ic_pause_vector_white);
        } else {
            mFabView.setImageResource(R.drawable.ic_play_vector_white);
        }
    }

    /**
     * Refreshes title and cover from the player's current track; when there is none, the previous
     * display stays as it is.
     */
    private void initPlayMsg() {
        if (playerService.getPlayList().getCurrentMusic() != null) {
            musicItem = playerService.getPlayList().getCurrentMusic();
            mMusicTitle.setText(musicItem.getTitle());
            loadCover(musicItem);
        }
    }

    // random integer from minNum to maxNum, both included
    public int getRandomNum(int minNum, int maxNum) {
        return (int) (minNum + Math.random() * (maxNum - minNum + 1));
    }

    /**
     * Example: with five backgrounds the range is 0 to 4, and a Math.random() of 0.99 gives 0 +
     * 0.99 * 5 = 4.95, truncated to index 4.
     */
    private void setRandomBg() {
        int num = getRandomNum(0, mLockBg.length - 1);
        mLockView.setBackgroundResource(mLockBg[num]);
    }

    @Override
    public void lifeCancelAll() {

    }

    @Override
    public void lifeError(Exception e) {

    }

    @Override
    public void lifePrepare() {
        // Each player callback hops to the UI thread before touching views. The isFinishing check
        // keeps a closing activity from reloading title and cover.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    initPlayMsg();
                }
            }
        });
    }

    @Override
    public void lifeInit(int code) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    initPlayMsg();
                }
            }
        });
    }

    /**
     * Both values are used as seconds for the labels and the seek bar range; for example, 200 and
     * 30 show 03:20 and 00:30.
     */
    @Override
    public void lifePlay(final int musicDuration, final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDurationView.setText(DateUtils.formatElapsedTime(musicDuration));
                mTimeView.setText(DateUtils.formatElapsedTime(progress));
                mSeekBar.setMax(musicDuration);
                mSeekBar.setProgress(progress);
                setPlayButtonState(true);
            }
        });
    }

    @Override
    public void lifePause() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setPlayButtonState(false);
            }
        });
    }

    /**
     * Empties the seek bar range and both time labels; title, cover and play button are left as
     * they were.
     */
    @Override
    public void lifeReset() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSeekBar.setMax(0);
                mSeekBar.setProgress(0);
                mTimeView.setText("00:00");
                mDurationView.setText("00:00");
            }
        });
    }

    /**
     * The base context is wrapped by MultiLanguages before the activity uses it, so its resources
     * are resolved through that wrapper.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguages.attach(newBase));
    }

}
