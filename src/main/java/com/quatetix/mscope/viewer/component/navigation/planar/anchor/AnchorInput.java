package com.quatetix.mscope.viewer.component.navigation.planar.anchor;

import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;
import com.quatetix.mscope.common.media.MediaOrigin;

import javax.swing.JComponent;

/**
 * Places the anchor where the display is clicked, while the anchor mode is on and placing the anchor is allowed;
 * otherwise the click is left to the navigation (a click zooms in there).
 */
class AnchorInput implements ImageDisplayMouseListener
{
    private final AnchorState state;
    private final ActionGroup<MediaOrigin> setAnchor;

    AnchorInput(AnchorState state, ActionGroup<MediaOrigin> setAnchor)
    {
        this.state = state;
        this.setAnchor = setAnchor;
    }

    @Override
    public boolean mouseClicked(Button button, int count, DisplayState displayState, ModifierSet modifiers,
                                JComponent component)
    {
        if (button != Button.BUTTON1 || displayState == DisplayState.EMPTY || !state.isModeOn()
            || !setAnchor.isEnabled("user"))
        {
            return false;
        }
        MediaOrigin point = displayState.getOrigin();
        if (point.equals(state.getAnchor()))
        {
            return false;
        }
        setAnchor.perform(point, "user");
        return true;
    }

    @Override
    public boolean mousePressed(Button button, DisplayState displayState, ModifierSet modifiers, JComponent component)
    {
        return false;
    }

    @Override
    public boolean mouseReleased(Button button, DisplayState displayState, ModifierSet modifiers, JComponent component)
    {
        return false;
    }

    @Override
    public boolean mouseDragged(Button button, DisplayState displayState, ModifierSet modifiers, MotionOrigin origin,
                                JComponent component)
    {
        return false;
    }

    @Override
    public boolean mouseMoved(DisplayState displayState, ModifierSet modifiers, MotionOrigin origin, JComponent component)
    {
        return false;
    }

    @Override
    public boolean mouseWheelMoved(WheelDirection direction, int steps, DisplayState displayState, ModifierSet modifiers,
                                   JComponent component)
    {
        return false;
    }

    @Override
    public String getName()
    {
        return "anchor";
    }
}
