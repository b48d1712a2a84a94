package com.quatetix.mscope.viewer.component.navigation.zoom;

import viewer.display.Pair;

/**
 * The zoom levels of the image shown, as slider values with their names, for the labels of a zoom slider.
 */
public interface ZoomLevelProvider
{
    /**
     * @return the slider value and name of each zoom level
     */
    Iterable<Pair<Integer, String>> getLevelLabels();
}
