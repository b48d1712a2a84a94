package com.quatetix.mscope.viewer.component.thumbnailmap;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

/**
 * The parameters of the thumbnail map of a display: whether it is shown and its zoom (relative to the default
 * map size).
 */
public enum ThumbnailMapParameter {
    VISIBLE, ZOOM;

    /** Whether the map is shown. */
    public static final ParameterKeys.Entry<Boolean, ThumbnailMapParameter> visibility =
        new DefaultParameterKeys.Entry<Boolean, ThumbnailMapParameter>(VISIBLE, Boolean.TRUE);

    /** The zoom of the map: 1 shows it at the default size, 2 at twice that size. */
    public static final ParameterKeys.Entry<Double, ThumbnailMapParameter> displayState =
        new DefaultParameterKeys.Entry<Double, ThumbnailMapParameter>(ZOOM, Double.valueOf(1.0));

    /** All parameters. */
    public static final ParameterSet<ThumbnailMapParameter> defaults =
        new ParameterSetImpl<ThumbnailMapParameter>(visibility, displayState);
}
