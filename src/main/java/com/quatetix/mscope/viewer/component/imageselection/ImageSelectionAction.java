package com.quatetix.mscope.viewer.component.imageselection;

import viewer.display.ActionContext;
import viewer.display.ActionEntry;
import viewer.display.ActionSet;
import viewer.display.EnumGenericContext;
import viewer.display.GenericActionContext;
import viewer.display.Pair;
import viewer.display.SimpleActionContext;

import com.quatetix.mscope.common.Destroyable;

import java.util.List;
import java.util.Set;

/**
 * The actions on the image selection of a display: move an image in the drawing order or set the order, set the
 * opacity, brightness or contrast of an image, set or toggle the images shown, and go back to the slide's
 * default selection.
 */
public enum ImageSelectionAction {
    BACKWARD, ORDER, FORWARD, OPACITY, BRIGHTNESS_SHIFT, CONTRAST, ACTIVE, TOGGLE_IMAGE, SLIDE_DEFAULTS;

    /** Moves the image of this index one place down in the drawing order. */
    public static final GenericActionContext<Integer, ImageSelectionAction> MOVE_BACKWARD =
        new EnumGenericContext<Integer, ImageSelectionAction>(BACKWARD);

    /** Sets the drawing order. */
    public static final GenericActionContext<List<Integer>, ImageSelectionAction> SET_ORDER =
        new EnumGenericContext<List<Integer>, ImageSelectionAction>(ORDER);

    /** Moves the image of this index one place up in the drawing order. */
    public static final GenericActionContext<Integer, ImageSelectionAction> MOVE_FORWARD =
        new EnumGenericContext<Integer, ImageSelectionAction>(FORWARD);

    /** Sets the opacity (0 to 1) of an image: (index, opacity). */
    public static final GenericActionContext<Pair<Integer, Double>, ImageSelectionAction> WEIGHT =
        new EnumGenericContext<Pair<Integer, Double>, ImageSelectionAction>(OPACITY);

    /** Sets the brightness shift of an image: (index, shift). */
    public static final GenericActionContext<Pair<Integer, Integer>, ImageSelectionAction> BRIGHTNESS =
        new EnumGenericContext<Pair<Integer, Integer>, ImageSelectionAction>(BRIGHTNESS_SHIFT);

    /** Sets the contrast of an image: (index, base-2 logarithm of the scale factor). */
    public static final GenericActionContext<Pair<Integer, Double>, ImageSelectionAction> REAL_VALUE =
        new EnumGenericContext<Pair<Integer, Double>, ImageSelectionAction>(CONTRAST);

    /** Sets the images shown. */
    public static final GenericActionContext<Set<Integer>, ImageSelectionAction> SET_ACTIVE =
        new EnumGenericContext<Set<Integer>, ImageSelectionAction>(ACTIVE);

    /** Shows the image of this index when hidden, hides it when shown. */
    public static final GenericActionContext<Integer, ImageSelectionAction> TOGGLE =
        new EnumGenericContext<Integer, ImageSelectionAction>(TOGGLE_IMAGE);

    /** Goes back to the default selection of the slide. */
    public static final ActionContext<ImageSelectionAction> APPLY_SLIDE_DEFAULTS =
        new SimpleActionContext<ImageSelectionAction>(SLIDE_DEFAULTS);

    /** The image selection actions of a display. */
    @SuppressWarnings("unchecked")
    public static final ActionSet<ImageSelectionAction> ALL = new ActionSet<ImageSelectionAction>(Destroyable.NONE,
        new ActionEntry<ImageSelectionAction>(MOVE_BACKWARD), new ActionEntry<ImageSelectionAction>(SET_ORDER),
        new ActionEntry<ImageSelectionAction>(MOVE_FORWARD), new ActionEntry<ImageSelectionAction>(WEIGHT),
        new ActionEntry<ImageSelectionAction>(BRIGHTNESS), new ActionEntry<ImageSelectionAction>(REAL_VALUE),
        new ActionEntry<ImageSelectionAction>(SET_ACTIVE), new ActionEntry<ImageSelectionAction>(TOGGLE),
        new ActionEntry<ImageSelectionAction>(APPLY_SLIDE_DEFAULTS));
}
