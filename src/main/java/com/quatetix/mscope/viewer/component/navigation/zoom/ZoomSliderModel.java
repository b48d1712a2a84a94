package com.quatetix.mscope.viewer.component.navigation.zoom;

import viewer.display.ChangeListener3;

import com.quatetix.mscope.common.Destroyable;

import javax.swing.BoundedRangeModel;

/**
 * The model of a zoom slider: a bounded range over the slider values of the zoom levels of the image shown,
 * kept in step with the navigation. The views showing the level labels are told when the image changes.
 */
public interface ZoomSliderModel extends BoundedRangeModel, ZoomLevelProvider, Destroyable
{
    /**
     * @param listener a {@code ChangeListener3<ZoomLevelProvider>} told when the zoom levels change
     */
    void registerViewListener(Object listener);

    /**
     * @param listener a listener given to {@link #registerViewListener(Object)}
     */
    void removeViewListener(ChangeListener3<ZoomLevelProvider> listener);
}
