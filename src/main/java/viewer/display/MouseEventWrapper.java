package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import java.awt.event.MouseEvent;

/**
 * The modifier keys of a Swing mouse event, as the image display passes them to its mouse listeners.
 */
public class MouseEventWrapper extends ModifierSet {

    public MouseEventWrapper(MouseEvent event) {
        super(event.getModifiersEx());
    }
}
