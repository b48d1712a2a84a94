package com.quatetix.mscope.viewer.component.tracemask;

import viewer.display.DefaultParameterKeys;
import viewer.display.ParameterKeys;
import viewer.display.ParameterSet;
import viewer.display.ParameterSetImpl;

/**
 * The state of the trace mask of a display: whether the trace is shown, and whether tracing is possible (the
 * slide reaches the minimum trace magnification; derived from conditions).
 */
public enum ThumbnailTraceStateParameter {
    VISIBLE, ENABLED;

    /** Whether the trace is painted on the thumbnail map. */
    public static final ParameterKeys.Entry<Boolean, ThumbnailTraceStateParameter> traceVisible =
        new DefaultParameterKeys.Entry<Boolean, ThumbnailTraceStateParameter>(VISIBLE, Boolean.FALSE);

    /** Whether viewed areas are added to the trace; derived from the conditions of the display. */
    public static final ParameterKeys.Entry<Boolean, ThumbnailTraceStateParameter> tracingEnabled =
        new DefaultParameterKeys.Entry<Boolean, ThumbnailTraceStateParameter>(ENABLED, Boolean.TRUE);

    /** The parameters derived from conditions. */
    public static final ParameterSet<ThumbnailTraceStateParameter> derivedParameters =
        new ParameterSetImpl<ThumbnailTraceStateParameter>(tracingEnabled);

    /** All parameters. */
    public static final ParameterSet<ThumbnailTraceStateParameter> allParameters =
        new ParameterSetImpl<ThumbnailTraceStateParameter>(traceVisible, tracingEnabled);
}
