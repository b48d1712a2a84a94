package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * Maps the button of a Swing mouse event to the button the image display's listeners see.
 */
public final class MouseButtonMapper {

    private MouseButtonMapper() {
    }

    /**
     * @return {@link ImageDisplayMouseListener.Button#BUTTON1} for the left button,
     *         {@link ImageDisplayMouseListener.Button#BUTTON3} for the right one, else
     *         {@link ImageDisplayMouseListener.Button#NONE}
     */
    public static ImageDisplayMouseListener.Button buttonOf(MouseEvent event) {
        if (SwingUtilities.isLeftMouseButton(event)) {
            return ImageDisplayMouseListener.Button.BUTTON1;
        }
        if (SwingUtilities.isRightMouseButton(event)) {
            return ImageDisplayMouseListener.Button.BUTTON3;
        }
        return ImageDisplayMouseListener.Button.NONE;
    }
}
