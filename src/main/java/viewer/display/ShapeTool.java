package viewer.display;

import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;

import javax.swing.JComponent;

/**
 * Base of the mouse tools of an image display (navigation, annotation and selection tools): a tool overrides the
 * events it handles; the others it leaves unconsumed, for the listeners after it.
 */
public abstract class ShapeTool implements ImageDisplayMouseListener {

    /**
     * @return false: the press is left to the other listeners
     */
    @Override
    public boolean mousePressed(Button button, DisplayState displayState, ModifierSet modifiers,
                                JComponent component) {
        return false;
    }

    /**
     * @return false: the click is left to the other listeners
     */
    @Override
    public boolean mouseClicked(Button button, int count, DisplayState displayState, ModifierSet modifiers,
                                JComponent component) {
        return false;
    }

    /**
     * @return false: the release is left to the other listeners
     */
    @Override
    public boolean mouseReleased(Button button, DisplayState displayState, ModifierSet modifiers,
                                 JComponent component) {
        return false;
    }

    /**
     * @return false: the drag is left to the other listeners
     */
    @Override
    public boolean mouseDragged(Button button, DisplayState displayState, ModifierSet modifiers,
                                MotionOrigin origin, JComponent component) {
        return false;
    }

    /**
     * @return false: the move is left to the other listeners
     */
    @Override
    public boolean mouseMoved(DisplayState displayState, ModifierSet modifiers, MotionOrigin origin,
                              JComponent component) {
        return false;
    }

    /**
     * @return false: the wheel is left to the other listeners
     */
    @Override
    public boolean mouseWheelMoved(WheelDirection direction, int steps, DisplayState displayState,
                                   ModifierSet modifiers, JComponent component) {
        return false;
    }
}
