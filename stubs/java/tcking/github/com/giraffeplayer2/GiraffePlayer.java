/*
 * Stand-in for giraffeplayer2 (the fork this project uses): the members this project calls.
 * The player of one VideoView, over android.media.MediaPlayer (drawing on the view's surface when
 * it has one). Its events go to the view's MediaController and to the PlayerListener.
 */
package tcking.github.com.giraffeplayer2;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;

import tv.danmaku.ijk.media.player.IjkTimedText;

public class GiraffePlayer {

    public static boolean debug;
    /**
     * No native player here: kept for callers, it has no effect.
     */
    public static boolean nativeDebug;

    static final int STATE_ERROR = -1;
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PREPARED = 2;
    static final int STATE_PLAYING = 3;
    static final int STATE_PAUSED = 4;
    static final int STATE_PLAYBACK_COMPLETED = 5;

    static final int DISPLAY_NORMAL = 0;
    static final int DISPLAY_FULL_WINDOW = 1;

    /**
     * What onError reports for a source that cannot be opened or read.
     */
    static final int ERROR_SOURCE = -10000;

    private static final String TAG = "GiraffePlayer";

    private final VideoView videoView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String uri;
    private MediaPlayer mediaPlayer;
    private int currentState = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private int bufferPercentage;
    private int pendingSeek = -1;
    private boolean released;
    private PlayerListener listener;

    private interface Event {
        void on(PlayerListener l);
    }

    GiraffePlayer(VideoView videoView, String uri) {
        this.videoView = videoView;
        this.uri = uri;
    }

    VideoView getVideoView() {
        return videoView;
    }

    /**
     * A new path stops what was playing; the next start() opens the new one.
     */
    void setUri(String uri) {
        if (!TextUtils.equals(this.uri, uri)) {
            stop();
            this.uri = uri;
        }
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the path if nothing is open (or it failed), otherwise resumes; a player still
     * preparing starts once prepared. It becomes the current player, pausing the one before.
     */
    public void start() {
        if (released || TextUtils.isEmpty(uri)) {
            return;
        }
        PlayerManager.getInstance().setCurrentPlayer(this);
        setTargetState(STATE_PLAYING);
        if (mediaPlayer == null || currentState == STATE_ERROR) {
            openVideo();
        } else if (isInPlaybackState() && currentState != STATE_PLAYING) {
            mediaPlayer.start();
            setCurrentState(STATE_PLAYING);
            dispatch(l -> l.onStart(this));
        }
    }

    public void pause() {
        if (isInPlaybackState() && currentState == STATE_PLAYING) {
            mediaPlayer.pause();
            setCurrentState(STATE_PAUSED);
            dispatch(l -> l.onPause(this));
        }
        setTargetState(STATE_PAUSED);
    }

    /**
     * Frees the media; the path stays, so start() plays it again from the beginning.
     */
    public void stop() {
        pendingSeek = -1;
        setTargetState(STATE_IDLE);
        if (mediaPlayer != null) {
            releaseMediaPlayer();
            setCurrentState(STATE_IDLE);
            dispatch(l -> l.onRelease(this));
        }
    }

    /**
     * Stops and leaves the view: the view's next getPlayer() is a fresh player on the same path.
     */
    public void release() {
        stop();
        released = true;
        PlayerManager.getInstance().removePlayer(this);
        videoView.onPlayerReleased(this);
    }

    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    public void seekTo(int msec) {
        if (isInPlaybackState()) {
            mediaPlayer.seekTo(msec);
        } else {
            pendingSeek = msec;
        }
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * 0 while nothing is open, and for a stream with no known length.
     */
    public int getDuration() {
        return isInPlaybackState() ? Math.max(0, mediaPlayer.getDuration()) : 0;
    }

    public int getBufferPercentage() {
        return bufferPercentage;
    }

    public boolean canSeekForward() {
        return getDuration() > 0;
    }

    /**
     * -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed.
     */
    public int getCurrentState() {
        return currentState;
    }

    /**
     * 0 normal, 1 full screen. The model belongs to the view, so a fresh player keeps it.
     */
    public int getDisplayModel() {
        return videoView.getDisplayModel();
    }

    public void toggleFullScreen() {
        final int oldModel = videoView.getDisplayModel();
        final int newModel = oldModel == DISPLAY_FULL_WINDOW ? DISPLAY_NORMAL : DISPLAY_FULL_WINDOW;
        videoView.setDisplayModel(newModel);
        dispatch(l -> l.onDisplayModelChange(oldModel, newModel));
    }

    /**
     * Leaves full screen and returns true; false otherwise, and also in full screen when the
     * controller is set to exit directly.
     */
    public boolean onBackPressed() {
        MediaController controller = videoView.getMediaController();
        boolean exitDirectly = controller instanceof DefaultMediaController && ((DefaultMediaController) controller).exitDirectly;
        if (getDisplayModel() == DISPLAY_FULL_WINDOW && !exitDirectly) {
            toggleFullScreen();
            return true;
        }
        return false;
    }

    void setDisplay(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    private boolean isInPlaybackState() {
        return mediaPlayer != null && currentState != STATE_ERROR && currentState != STATE_IDLE && currentState != STATE_PREPARING;
    }

    /**
     * A content: or android.resource: URI is opened through the context, anything else (a file
     * path, file:, http:) as a path.
     */
    private void openVideo() {
        releaseMediaPlayer();
        videoView.applyVideoInfo();
        bufferPercentage = 0;
        // The media goes through a plain android.media.MediaPlayer, where the library builds an
        // ijkplayer instance, so only the formats and codecs the platform player supports can be
        // opened here, and anything else ends in onError.
        final MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(this::onPrepared);
        mp.setOnCompletionListener(p -> {
            if (p != mediaPlayer) return;
            setCurrentState(STATE_PLAYBACK_COMPLETED);
            setTargetState(STATE_PLAYBACK_COMPLETED);
            dispatch(l -> l.onCompletion(this));
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (p == mediaPlayer) {
                onError(what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? what : ERROR_SOURCE, extra);
            }
            return true;
        });
        mp.setOnInfoListener((p, what, extra) -> {
            if (p == mediaPlayer) {
                dispatch(l -> l.onInfo(this, what, extra));
            }
            return true;
        });
        mp.setOnBufferingUpdateListener((p, percent) -> {
            if (p != mediaPlayer) return;
            bufferPercentage = percent;
            dispatch(l -> l.onBufferingUpdate(this, percent));
        });
        mp.setOnSeekCompleteListener(p -> {
            if (p == mediaPlayer) dispatch(l -> l.onSeekComplete(this));
        });
        mp.setOnVideoSizeChangedListener((p, width, height) -> {
            if (p == mediaPlayer) videoView.setVideoSize(width, height);
        });
        mp.setOnTimedTextListener((p, text) -> {
            if (p != mediaPlayer) return;
            IjkTimedText timedText = new IjkTimedText(text == null ? null : text.getText());
            dispatch(l -> l.onTimedText(this, timedText));
        });
        setCurrentState(STATE_PREPARING);
        dispatch(l -> l.onPreparing(this));
        try {
            Uri parsed = Uri.parse(uri);
            if ("content".equals(parsed.getScheme()) || "android.resource".equals(parsed.getScheme())) {
                mp.setDataSource(videoView.getContext(), parsed);
            } else {
                mp.setDataSource(uri);
            }
            SurfaceHolder holder = videoView.getSurfaceHolder();
            if (holder != null) {
                mp.setDisplay(holder);
            }
            mp.prepareAsync();
        } catch (Exception e) {
            if (debug) Log.w(TAG, "cannot open " + uri, e);
            // Reported after start() returns, like any other failure of the source.
            handler.post(() -> {
                if (mp == mediaPlayer) onError(ERROR_SOURCE, 0);
            });
        }
    }

    private void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        setCurrentState(STATE_PREPARED);
        String scheme = Uri.parse(uri).getScheme();
        if (scheme == null || !scheme.startsWith("http") && !scheme.startsWith("rtsp")) {
            bufferPercentage = 100;
        }
        dispatch(l -> l.onPrepared(this));
        if (mp != mediaPlayer) {
            return;
        }
        if (pendingSeek >= 0) {
            mp.seekTo(pendingSeek);
            pendingSeek = -1;
        }
        if (targetState == STATE_PLAYING) {
            mp.start();
            setCurrentState(STATE_PLAYING);
            dispatch(l -> l.onStart(this));
        }
    }

    /**
     * The listener hears it first; if it takes care of it (returns true) the controller is not
     * told, so it shows no error.
     */
    private void onError(int what, int extra) {
        setCurrentState(STATE_ERROR);
        setTargetState(STATE_ERROR);
        if (debug) Log.d(TAG, "error " + what + "," + extra + " on " + uri);
        if (listener != null && listener.onError(this, what, extra)) {
            return;
        }
        MediaController controller = videoView.getMediaController();
        if (controller != null) {
            controller.onError(this, what, extra);
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            MediaPlayer mp = mediaPlayer;
            mediaPlayer = null;
            mp.reset();
            mp.release();
        }
    }

    private void setCurrentState(int newState) {
        final int oldState = currentState;
        if (oldState != newState) {
            currentState = newState;
            if (debug) Log.d(TAG, "state " + oldState + " -> " + newState + " " + uri);
            dispatch(l -> l.onCurrentStateChange(oldState, newState));
        }
    }

    private void setTargetState(int newState) {
        final int oldState = targetState;
        if (oldState != newState) {
            targetState = newState;
            dispatch(l -> l.onTargetStateChange(oldState, newState));
        }
    }

    /**
     * The view's controller first, then the listener.
     */
    private void dispatch(Event event) {
        MediaController controller = videoView.getMediaController();
        if (controller != null) {
            event.on(controller);
        }
        if (listener != null) {
            event.on(listener);
        }
    }
}
