/*
 * Stand-in for giraffeplayer2 (the fork this project uses): the members this project calls.
 * Knows the current player (the one started last: starting one pauses the one before), the
 * VideoInfo new views start from, and the generator of controllers for views that have none.
 */
package tcking.github.com.giraffeplayer2;

import android.content.Context;
import android.content.res.Configuration;

public class PlayerManager {

    private static final PlayerManager instance = new PlayerManager();

    private final VideoInfo defaultVideoInfo = new VideoInfo();
    private GiraffePlayer currentPlayer;
    private MediaControllerGenerator mediaControllerGenerator;

    public interface MediaControllerGenerator {
        MediaController create(Context context, VideoInfo videoInfo);
    }

    public static PlayerManager getInstance() {
        return instance;
    }

    public GiraffePlayer getCurrentPlayer() {
        return currentPlayer;
    }

    /**
     * The previous player is paused; if its view has left the window as well, nothing can show it
     * again, so it is released.
     */
    void setCurrentPlayer(GiraffePlayer player) {
        GiraffePlayer previous = currentPlayer;
        currentPlayer = player;
        if (previous != null && previous != player) {
            previous.pause();
            if (!previous.getVideoView().isAttachedToWindow()) {
                previous.release();
            }
        }
    }

    void removePlayer(GiraffePlayer player) {
        if (currentPlayer == player) {
            currentPlayer = null;
        }
    }

    public VideoInfo getDefaultVideoInfo() {
        return defaultVideoInfo;
    }

    public void setMediaControllerGenerator(MediaControllerGenerator generator) {
        this.mediaControllerGenerator = generator;
    }

    MediaControllerGenerator getMediaControllerGenerator() {
        return mediaControllerGenerator;
    }

    /**
     * Turning the screen to landscape puts the current player in full screen, and back to portrait
     * takes it out, unless its VideoInfo asks for portrait full screen.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        GiraffePlayer player = currentPlayer;
        if (player == null) {
            return;
        }
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean full = player.getDisplayModel() == GiraffePlayer.DISPLAY_FULL_WINDOW;
        if (landscape != full && !(full && player.getVideoView().getVideoInfo().isPortraitWhenFullScreen())) {
            player.toggleFullScreen();
        }
    }

    /**
     * True when the current player used the back press (it left full screen).
     */
    public boolean onBackPressed() {
        return currentPlayer != null && currentPlayer.onBackPressed();
    }
}
