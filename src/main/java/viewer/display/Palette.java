package viewer.display;

import java.awt.Color;

/**
 * The background colours of the media lists (directory scanner, upload tool): rows alternate between the plain
 * and the highlight colour.
 */
public final class Palette {

    /** Background of a list and of a row before it is placed. */
    public static final Color DEFAULT_COLOR = Color.WHITE;

    /** Background of every other row. */
    public static final Color HIGHLIGHT_COLOR = new Color(240, 244, 248);

    /** Background of the other rows. */
    public static final Color PLAIN_COLOR = Color.WHITE;

    private Palette() {
    }
}
