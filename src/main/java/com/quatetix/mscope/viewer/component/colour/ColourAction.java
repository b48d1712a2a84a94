package com.quatetix.mscope.viewer.component.colour;

import viewer.display.ActionContext;
import viewer.display.ActionEntry;
import viewer.display.ActionSet;
import viewer.display.EnumGenericContext;
import viewer.display.GenericActionContext;
import viewer.display.SimpleActionContext;

import com.quatetix.mscope.common.Destroyable;

import java.awt.Color;

/**
 * The colour actions of a display: set the gamma, brightness or contrast, balance the colours on a colour that
 * should be neutral, and go back to the image as it is.
 */
public enum ColourAction {
    GAMMA, BRIGHTNESS, CONTRAST, WHITE_BALANCE, RESET;

    /** Sets the gamma. */
    public static final GenericActionContext<Float, ColourAction> SET_GAMMA =
        new EnumGenericContext<Float, ColourAction>(GAMMA);

    /** Sets the brightness shift. */
    public static final GenericActionContext<Float, ColourAction> SET_BRIGHTNESS =
        new EnumGenericContext<Float, ColourAction>(BRIGHTNESS);

    /** Sets the contrast factor. */
    public static final GenericActionContext<Float, ColourAction> SET_CONTRAST =
        new EnumGenericContext<Float, ColourAction>(CONTRAST);

    /** Sets the channel gains that make this colour (as shown without adjustment) neutral grey. */
    public static final GenericActionContext<Color, ColourAction> BALANCE =
        new EnumGenericContext<Color, ColourAction>(WHITE_BALANCE);

    /** Gives all colour parameters back their default values. */
    public static final ActionContext<ColourAction> RESET_ACTION = new SimpleActionContext<ColourAction>(RESET);

    /** The colour actions of a display. */
    @SuppressWarnings("unchecked")
    public static final ActionSet<ColourAction> ALL = new ActionSet<ColourAction>(Destroyable.NONE,
        new ActionEntry<ColourAction>(SET_GAMMA), new ActionEntry<ColourAction>(SET_BRIGHTNESS),
        new ActionEntry<ColourAction>(SET_CONTRAST), new ActionEntry<ColourAction>(BALANCE),
        new ActionEntry<ColourAction>(RESET_ACTION));
}
