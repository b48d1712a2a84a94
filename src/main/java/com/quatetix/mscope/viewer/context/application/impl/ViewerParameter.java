/*
 * Declares the viewer's three parameters and their typed keys with default values. allKeys is the
 * key set that ViewerController creates its parameter store with.
 */
package com.quatetix.mscope.viewer.context.application.impl;

import viewer.display.ParameterKeyImpl;
import viewer.display.ParameterKeySet;
import viewer.display.ParameterKeySetImpl;
import viewer.display.ParameterKeys;
import viewer.display.WindowedViewContext;

/**
 * Parameters held by the viewer.
 */
public enum ViewerParameter
{
    VIEWPORT_GRID,
    ACTIVE_VIEWPORT,
    ACTIVE_TAB;

    public static final ParameterKeys.Entry<DetailedCellGrid, ViewerParameter> viewportGridKey =
            new ParameterKeyImpl.Builder<>(VIEWPORT_GRID, DetailedCellGrid.EMPTY3);

    public static final ParameterKeys.Entry<WindowedViewContext, ViewerParameter> activeViewportKey =
            new ParameterKeyImpl.Builder<>(ACTIVE_VIEWPORT, WindowedViewContext.EMPTY);

    /**
     * Defaults to "viewer", the key ViewerController uses for its main tab and the value
     * switchToViewerTab sets.
     */
    public static final ParameterKeys.Entry<String, ViewerParameter> activeTabKey =
            new ParameterKeyImpl.Builder<>(ACTIVE_TAB, "viewer");

    /**
     * Only keys listed here exist in the store that ViewerController builds.
     */
    public static final ParameterKeySet<ViewerParameter> allKeys =
            new ParameterKeySetImpl<>(viewportGridKey, activeViewportKey, activeTabKey);
}
