package viewer.display;

import com.quatetix.mscope.commonviewer.common.view.lookandfeel.DefaultBorder;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Borders shared by the views of the directory scanner.
 */
public final class ViewBorders {

    /** The border of a large action button: the rounded outline of the controls around a wide margin. */
    public static final Border BUTTON = BorderFactory.createCompoundBorder(new DefaultBorder(8),
            BorderFactory.createEmptyBorder(6, 16, 6, 16));

    private ViewBorders() {
    }
}
