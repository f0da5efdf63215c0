/*
 * Stand-in for giraffeplayer2 (the fork this project uses): the members this project calls.
 * How a VideoView shows its video: background colour, title, full-screen orientation, options.
 */
package tcking.github.com.giraffeplayer2;

import android.graphics.Color;

import java.util.LinkedHashSet;
import java.util.Set;

public class VideoInfo {

    private int bgColor = Color.BLACK;
    private String title;
    private boolean portraitWhenFullScreen;
    private final Set<Option> options = new LinkedHashSet<>();

    public VideoInfo() {
    }

    /**
     * A copy, so a view's changes stay its own; the options added later to the source are not seen.
     */
    VideoInfo(VideoInfo from) {
        bgColor = from.bgColor;
        title = from.title;
        portraitWhenFullScreen = from.portraitWhenFullScreen;
        options.addAll(from.options);
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isPortraitWhenFullScreen() {
        return portraitWhenFullScreen;
    }

    public void setPortraitWhenFullScreen(boolean portraitWhenFullScreen) {
        this.portraitWhenFullScreen = portraitWhenFullScreen;
    }

    public void addOption(Option option) {
        options.add(option);
    }
}
