/*
 * Wraps a single, lazily created Android MediaPlayer that plays a URL asynchronously and fans out
 * its state to registered PlayLifeCycle listeners. play() sets the data source and calls
 * prepareAsync. Once the player is prepared, it starts playback, seeking to a saved second when a
 * cached resume is pending, and then reports to the player list, the MusicCache and the
 * lifecycles. The instance is also a Runnable posted to its own Handler, which reports progress
 * every 500 ms while audio plays. The play flag tracks state without querying MediaPlayer, and
 * release and cancelAll both tear the player down.
 */
package com.belritra.okmusi.music.player;

import android.media.MediaPlayer;
import android.os.Handler;

import com.belritra.okmusi.music.player.list.MusicCache;
import com.belritra.okmusi.music.player.player.AbstractPlayer;
import com.belritra.okmusi.music.player.status.PlayInsertListener;
import com.belritra.okmusi.music.player.status.PlayLifeCycle;
import com.brimevia.lib.log.L;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicPlayer extends AbstractPlayer implements Runnable {

    private MediaPlayer mediaPlayer;
    /**
     * Bound to the looper of the thread that builds this object, so the progress polls and the
     * delayed error report run on that thread.
     */
    private Handler handler = new Handler();
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    /**
     * Keyed by class name, so registering a second listener of the same class replaces the first;
     * HashMap gives no defined order of callbacks.
     */
    private Map<String, PlayLifeCycle> lifeCycle = new HashMap<>();
    private MusicPlayerList playerList;
    private String url;
    private MusicCache musicCache;
    private PlayInsertListener playInsertListener;
    /**
     * When true, the next play() skips the reset and, once prepared, seeks to cachePosition; it is
     * cleared after one use or on failure.
     */
    private boolean cache;
    /**
     * In seconds; onPrepared multiplies by 1000 before seeking.
     */
    private int cachePosition;
    /**
     * Set true in onPrepared, restart and run; set false by pause, resetMusic, release and
     * cancelAll. isPlaying returns this flag, not the live MediaPlayer state.
     */
    private boolean play=false;

    /**
     * Creates the player only if none exists; only this method is synchronized.
     */
    public synchronized void init() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
    }

    public void setCompleteListener(MediaPlayer.OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setErroListenner(MediaPlayer.OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setLifeCycle(PlayLifeCycle lifeCycle) {
        this.lifeCycle.put(lifeCycle.getClass().getName(),lifeCycle);
    }

    public void setPlayInsertListener(PlayInsertListener playInsertListener) {
        this.playInsertListener = playInsertListener;
    }

    public void setMusicCache(MusicCache musicCache) {
        this.musicCache = musicCache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }

    public void setCachePosition(int cachePosition) {
        this.cachePosition = cachePosition;
    }

    public void removeLifeCycle(PlayLifeCycle lifeCycle) {
        // entries are keyed by the class name, see setLifeCycle
        if (lifeCycle != null) {
            this.lifeCycle.remove(lifeCycle.getClass().getName());
        }
    }

    public int getDuration() {
        if (mediaPlayer == null) {
            return 0;
        } else {
            // Milliseconds to whole seconds, with 1 to 999 ms rounded up to 1 so short clips don't
            // show 0: 750 gives 1, 2500 gives 2, and zero or negative values fall through the
            // division, so -1 gives 0.
            return mediaPlayer.getDuration() < 1000 && mediaPlayer.getDuration() > 0 ? 1 : mediaPlayer.getDuration()/1000;
        }
    }

    public int getCurrentPosition() {
        if (mediaPlayer == null) {
            return 0;
        } else {
            // Reports 1 whenever the duration is at most one second, including an unknown duration
            // of 0; otherwise it truncates, so 61500 ms gives 61.
            return getDuration() <= 1 ? 1 : mediaPlayer.getCurrentPosition() / 1000;
        }
    }

    public MusicPlayerList getPlayerList() {
        return playerList;
    }

    public void setPlayerList(MusicPlayerList playerList) {
        this.playerList = playerList;
    }

    @Override
    protected void play(final int key, String url) {
        try {
            L.e("播放路径", url);
            this.url = url;
            // In cache-resume mode the reset is skipped; otherwise the player goes back to idle
            // before the new data source is set.
            if (!cache && mediaPlayer != null) {
                mediaPlayer.reset();
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.setDataSource(url);
            // Clears any running progress loop and pending error report before starting the new
            // one, so two loops never run at once.
            handler.removeCallbacksAndMessages(null);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    play = true;
                    // Cached resume: start, then seek to cachePosition seconds, so 90 becomes
                    // 90000 ms; clearing cache first makes only this one prepare resume.
                    if (cache) {
                        cache = false;
                        mediaPlayer.start();
                        L.e("onPrepared",cachePosition+"");
                        seekTo(cachePosition * 1000);
                    } else {
                        mediaPlayer.start();
                    }
                    // Video lists are prepared and started but held paused; pause() also sends
                    // lifePause to the lifecycles.
                    if(playerList != null && playerList.isVideo()){
                        pause();
                    }
                    if (playerList != null) {
                        playerList.postSuccess(key);
                    }
                    if (musicCache != null) {
                        musicCache.onMusicCache(getDuration(), getCurrentPosition());
                    }
                    // The lifecycles get lifeInit with the key only after the list and the cache
                    // have been told.
                    hasInit(true);
                    onInit(key);
                }
            });
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            // Starts the 500 ms loop in run(), which keeps reposting itself while a MediaPlayer
            // exists.
            handler.post(MusicPlayer.this);
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure in setup, the cached resume is dropped and the list's onError gets
            // -1 codes 1.5 s later; the lifecycles are not told here.
            cache = false;
            if (playerList != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playerList.onError(mediaPlayer,-1,-1);
                    }
                },1500);
            }
        }
    }

    // *************************生命周期*************************************

    public void onPrepare() {
        if (lifeCycle != null) {
            for (Map.Entry<String, PlayLifeCycle> playLifeCycle : lifeCycle.entrySet()) {
                playLifeCycle.getValue().lifePrepare();
            }
        }
    }

    public void onInit(int i) {
        if (lifeCycle != null) {
            for (Map.Entry<String, PlayLifeCycle> playLifeCycle : lifeCycle.entrySet()) {
                playLifeCycle.getValue().lifeInit(i);
            }
        }
     }


    public void onPlaying() {
        if (lifeCycle != null) {
            for (Map.Entry<String, PlayLifeCycle> playLifeCycle : lifeCycle.entrySet()) {
                playLifeCycle.getValue().lifePlay(getDuration(),getCurrentPosition());
            }
        }
    }

    public void onPause() {
        if (lifeCycle != null) {
            for (Map.Entry<String, PlayLifeCycle> playLifeCycle : lifeCycle.entrySet()) {
                playLifeCycle.getValue().lifePause();
            }
        }
    }

    public void onReset() {
        if (lifeCycle != null) {
            for (Map.Entry<String, PlayLifeCycle> playLifeCycle : lifeCycle.entrySet()) {
                playLifeCycle.getValue().lifeReset();
            }
        }
    }

    public void onError(Exception e) {
        if (lifeCycle != null) {
            for (Map.Entry<String, PlayLifeCycle> playLifeCycle : lifeCycle.entrySet()) {
                playLifeCycle.getValue().lifeError(e);
            }
        }
    }

    public void onCancelAll() {
        if (lifeCycle != null) {
            for (Map.Entry<String, PlayLifeCycle> playLifeCycle : lifeCycle.entrySet()) {
                playLifeCycle.getValue().lifeCancelAll();
            }
        }
    }

    public void onPlayInsert(long playId, List playInserts) {
        if (playInsertListener != null) {
            playInsertListener.onPlayInsert(playId,playInserts);
        }
    }

    //*************************相关操作*************************************


    @Override
    protected void seekTo(int progress) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    @Override
    protected void pause() {
        // The cache snapshot is taken before pausing so it stores the live position. onPause fires
        // whenever a player exists, even if it was already paused.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                if (musicCache != null) {
                    musicCache.onMusicCache(getDuration(), getCurrentPosition());
                }
                mediaPlayer.pause();
                play=false;
            }
            onPause();
        }
    }

    @Override
    protected void restart() {
        if(mediaPlayer==null)
            return;
        // Sends no lifecycle callback itself; the still-running poll in run() reports lifePlay on
        // its next tick.
        if(!mediaPlayer.isPlaying()){
            mediaPlayer.start();
            play=true;
        }
    }

    @Override
    protected void reset() {
        // Unlike resetMusic, this also sends lifeReset to every lifecycle.
        resetMusic();
        onReset();
    }

    public void resetMusic(){
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            play=false;
        }

    }

    @Override
    protected void release() {
        try {
            if (mediaPlayer != null) {
                play=false;
                // Stop, reset, release, then drop the reference; nulling it also makes run() stop
                // reposting itself.
                stopPlay();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                hasInit(false);
                onReset();
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same teardown as release, but no lifecycle is notified; onCancelAll is a separate call.
     */
    public void cancelAll() {
        try {
            if (mediaPlayer != null) {
                play=false;
                stopPlay();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
                hasInit(false);
                handler.removeCallbacksAndMessages(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopPlay() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    @Override
    public void run() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                play=true;
                onPlaying();
            }
            // Reposted whether or not audio is playing, so the poll stays alive through pauses
            // until the player is released.
            handler.postDelayed(this, 500);
        }
    }

    public boolean isPlaying() {
        // Nothing here clears the flag when a track completes; setPlay lets outside code do that.
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
    }

    public Handler getHandler() {
        return handler;
    }
}
