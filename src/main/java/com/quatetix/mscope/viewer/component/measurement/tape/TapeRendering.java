package com.quatetix.mscope.viewer.component.measurement.tape;

import viewer.display.ActionLookup;

import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.commonviewer.common.actionng.ActionGroup;
import com.quatetix.mscope.commonviewer.common.basic.DisplayState;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ImageDisplayMouseListener;
import com.quatetix.mscope.commonviewer.common.basic.imagedisplay.ModifierSet;
import com.quatetix.mscope.viewer.component.measurement.MeasurementAction;

import javax.swing.JComponent;

/**
 * Draws the tape with the mouse and the Control key: a press of the first button starts a tape there, dragging
 * moves its end and measures it, a double click removes it. It acts only while the tape actions are enabled, and
 * leaves the mouse without Control to the navigation, which pans and zooms with the same button, and Control with
 * Shift to the colour tools.
 */
public class TapeRendering implements ImageDisplayMouseListener
{
    private static final String SOURCE = "user";

    private final ActionGroup<RelativeLocation> start;
    private final ActionGroup<RelativeLocation> measure;
    private final viewer.display.Action2 remove;

    /**
     * @param actions the measurement actions of the display
     */
    public TapeRendering(ActionLookup<MeasurementAction> actions)
    {
        this.start = actions.getAction(MeasurementAction.TAPE_LENGTH);
        this.measure = actions.getAction(MeasurementAction.TAPE_DISTANCE);
        this.remove = actions.getAction(MeasurementAction.END_TAPE);
    }

    @Override
    public boolean mousePressed(Button button, DisplayState displayState, ModifierSet modifiers, JComponent component)
    {
        if (button != Button.BUTTON1 || !modifiers.isControlDown() || modifiers.isShiftDown()
            || displayState == DisplayState.EMPTY || !start.isEnabled(SOURCE))
        {
            return false;
        }
        start.perform(displayState.getLocation(), SOURCE);
        return true;
    }

    @Override
    public boolean mouseClicked(Button button, int count, DisplayState displayState, ModifierSet modifiers,
                                JComponent component)
    {
        if (button != Button.BUTTON1 || !modifiers.isControlDown() || count < 2 || !remove.isEnabled(SOURCE))
        {
            return false;
        }
        remove.perform(SOURCE);
        return true;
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
        if (button != Button.BUTTON1 || !modifiers.isControlDown() || modifiers.isShiftDown()
            || origin != MotionOrigin.MOUSE || displayState == DisplayState.EMPTY
            || !measure.isEnabled(SOURCE))
        {
            return false;
        }
        measure.perform(displayState.getLocation(), SOURCE);
        return true;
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
        return "tape";
    }
}
