package com.quatetix.mscope.viewer.common.selection;

import com.quatetix.mscope.common.media.Bounds;

/**
 * Changes a selected rectangle before it is used, for example to keep an aspect ratio or to stay within the image.
 */
public interface SelectionModifier {

    /**
     * @param selection the rectangle spanned by the user
     * @return the rectangle to select
     */
    Bounds apply(Bounds selection);
}
