package com.quatetix.mscope.viewer.component.navigation.zoom;

/**
 * How a zoom slider maps magnifications and how it is laid out.
 */
public interface ZoomSliderDescriptor extends ZoomConverter
{
    /**
     * @return whether the slider stands vertically
     */
    boolean isVertical();
}
