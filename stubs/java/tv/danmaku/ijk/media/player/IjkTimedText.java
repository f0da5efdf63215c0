/*
 * Stand-in for ijkplayer's IjkTimedText: the members this project calls.
 * One subtitle cue as the giraffeplayer2 stand-in receives it from android.media.MediaPlayer.
 */
package tv.danmaku.ijk.media.player;

public class IjkTimedText {

    private final String text;

    public IjkTimedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
