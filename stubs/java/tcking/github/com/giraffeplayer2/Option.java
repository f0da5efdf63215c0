/*
 * Stand-in for giraffeplayer2 (the fork this project uses): the members this project calls.
 * A player option (category, name, value). The stand-in plays through android.media.MediaPlayer,
 * which has no such options: they are kept in the VideoInfo and have no effect.
 */
package tcking.github.com.giraffeplayer2;

public class Option {

    private final int category;
    private final String name;
    private final Object value;

    private Option(int category, String name, Object value) {
        this.category = category;
        this.name = name;
        this.value = value;
    }

    public static Option create(int category, String name, Long value) {
        return new Option(category, name, value);
    }
}
