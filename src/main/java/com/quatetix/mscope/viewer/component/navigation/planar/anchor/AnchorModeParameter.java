package com.quatetix.mscope.viewer.component.navigation.planar.anchor;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

import com.quatetix.mscope.common.media.MediaOrigin;

/**
 * The anchor of a display: a point of the display (pixels) that the view pans towards while the anchor mode is
 * on.
 */
public enum AnchorModeParameter
{
    ANCHOR_ON,
    ANCHOR_POINT;

    /** The anchor mode is on. */
    public static final ParameterKeys.Entry<Boolean, AnchorModeParameter> ENABLED =
        new DefaultParameterKeys.Entry<Boolean, AnchorModeParameter>(ANCHOR_ON, Boolean.FALSE);

    /** The anchor point; null while none is set. */
    public static final ParameterKeys.Entry<MediaOrigin, AnchorModeParameter> LOCATION =
        new DefaultParameterKeys.Entry<MediaOrigin, AnchorModeParameter>(ANCHOR_POINT, null);

    /** All the parameters. */
    public static final ParameterSet<AnchorModeParameter> DEFAULTS =
        new ParameterSetImpl<AnchorModeParameter>(ENABLED, LOCATION);
}
