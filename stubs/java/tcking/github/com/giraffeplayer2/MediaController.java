/*
 * Stand-in for giraffeplayer2 (the fork this project uses): the members this project calls.
 * The controls laid over a VideoView; they hear every player event as a PlayerListener.
 */
package tcking.github.com.giraffeplayer2;

public interface MediaController extends PlayerListener {

    /**
     * Puts the controller's view on the VideoView; binding again does not add it twice.
     */
    void bind(VideoView videoView);

    void unbind();
}
