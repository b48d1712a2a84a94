/*
 * Declares the trace mask's parameters: a float alpha built with the values 0.5, 0 and 1, and
 * traceArea, which maps each ZoomLevel to the TraceShape recorded at that level. allParameters
 * groups both for holders and binding factories.
 */
package com.quatetix.mscope.viewer.component.tracemask;

import viewer.display.AreaParameterSpec;
import viewer.display.FloatParameterSpec;
import viewer.display.ObjectParameterSpec;
import viewer.display.ParameterGroup;
import viewer.display.ParameterGroupImpl;
import viewer.display.ParameterSpec;
import viewer.display.ZoomLevel;

public enum ThumbnailTraceParameter {
    ALPHA_TRANSPARENCY, TRACE_AREA;

    public static final ParameterSpec.Entry<Float, ThumbnailTraceParameter> alphaTransparency = new FloatParameterSpec.Entry<>(
            ALPHA_TRANSPARENCY, 0.5F, 0F, 1F);
    public static final ObjectParameterSpec.Entry<ZoomLevel, TraceShape, ThumbnailTraceParameter> traceArea = new AreaParameterSpec.Entry<>(
        TRACE_AREA);

    public static final ParameterGroup<ThumbnailTraceParameter> allParameters = new ParameterGroupImpl<>(
            alphaTransparency, traceArea);
}
