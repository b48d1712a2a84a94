package com.quatetix.mscope.commonviewer.common.basic.imagedisplay;

import com.quatetix.mscope.commonviewer.common.basic.DisplayState;

import javax.swing.JComponent;

/**
 * Receives the mouse input of an image display, translated to positions on the image. Each method returns
 * whether the listener consumed the event; the display stops offering a consumed event to later listeners.
 */
public interface ImageDisplayMouseListener {

    /** A mouse button. */
    enum Button {
        /** No button (a move, or a button the display does not use). */
        NONE,
        /** The primary (left) button. */
        BUTTON1,
        /** The secondary (right) button. */
        BUTTON3
    }

    /** What caused a motion of the pointer over the image. */
    enum MotionOrigin {
        /** The mouse moved. */
        MOUSE,
        /** The image moved under a resting pointer. */
        IMAGE
    }

    /** The direction the wheel turned. */
    enum WheelDirection {
        /** Away from the user. */
        FORWARD,
        /** Towards the user. */
        BACKWARD
    }

    boolean mousePressed(Button button, DisplayState displayState, ModifierSet modifiers, JComponent component);

    boolean mouseClicked(Button button, int count, DisplayState displayState, ModifierSet modifiers,
                         JComponent component);

    boolean mouseReleased(Button button, DisplayState displayState, ModifierSet modifiers, JComponent component);

    boolean mouseDragged(Button button, DisplayState displayState, ModifierSet modifiers, MotionOrigin origin,
                         JComponent component);

    boolean mouseMoved(DisplayState displayState, ModifierSet modifiers, MotionOrigin origin, JComponent component);

    boolean mouseWheelMoved(WheelDirection direction, int steps, DisplayState displayState, ModifierSet modifiers,
                            JComponent component);

    /**
     * @return the name of the listener, which orders it among the listeners of a display
     */
    String getName();
}
