package viewer.display;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * The colours and borders of the upload tool.
 */
public final class Theme {

    /** Background of the status view. */
    public static final Color VIEW_BACKGROUND = new Color(245, 245, 245);

    /** Background of the list of uploads. */
    public static final Color LIST_BACKGROUND = Color.WHITE;

    /** Background of the even rows of the list. */
    public static final Color EVEN_ROW_BACKGROUND = Color.WHITE;

    /** Background of the odd rows of the list. */
    public static final Color ODD_ROW_BACKGROUND = new Color(240, 244, 248);

    /** Border of the buttons of an upload row. */
    public static final Border BUTTON_BORDER = BorderFactory.createCompoundBorder(
        BorderFactory.createLineBorder(new Color(180, 180, 180)), BorderFactory.createEmptyBorder(2, 8, 2, 8));

    private Theme() {
    }
}
