package com.quatetix.mscope.viewer.component.attributes;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

import java.util.Collections;

/**
 * The attribute state of a display: whether the attribute overlay is shown, the attributes it shows, and the
 * attributes that the configuration hides.
 */
public enum AttributeStateParameter {
    OVERLAY, OVERLAY_ATTRIBUTES, HIDDEN_NAMES;

    /** Whether the attribute overlay is shown on the image. */
    public static final ParameterKeys.Entry<Boolean, AttributeStateParameter> overlayVisible =
        new DefaultParameterKeys.Entry<Boolean, AttributeStateParameter>(OVERLAY, Boolean.FALSE);

    /** The names of the attributes shown in the overlay, in order. */
    public static final ParameterKeys.Entry<Iterable<String>, AttributeStateParameter> selectedAttributes =
        new DefaultParameterKeys.Entry<Iterable<String>, AttributeStateParameter>(OVERLAY_ATTRIBUTES,
            Collections.<String>emptyList());

    /** The names of the attributes that are not shown (viewer configuration). */
    public static final ParameterKeys.Entry<Iterable<String>, AttributeStateParameter> HIDDEN_ATTRIBUTE_NAMES =
        new DefaultParameterKeys.Entry<Iterable<String>, AttributeStateParameter>(HIDDEN_NAMES,
            Collections.<String>emptyList());

    /** All parameters. */
    public static final ParameterSet<AttributeStateParameter> PARAMETERS =
        new ParameterSetImpl<AttributeStateParameter>(overlayVisible, selectedAttributes, HIDDEN_ATTRIBUTE_NAMES);
}
