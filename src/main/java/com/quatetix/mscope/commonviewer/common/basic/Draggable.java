package com.quatetix.mscope.commonviewer.common.basic;

import com.quatetix.mscope.common.media.MediaOrigin;

/**
 * Something on the image display that the mouse drags: a drag starts on a target, moves it, and ends.
 */
public interface Draggable {

    /**
     * @param target  what is dragged (a handle, the whole shape ...)
     * @param display where the drag starts, in display pixels
     * @return whether a drag started
     */
    boolean startDrag(Object target, MediaOrigin display);

    void setDragging(boolean dragging);

    /**
     * Moves the dragged item by a distance relative to the image.
     */
    void moveBy(double dx, double dy);

    void endDrag();
}
