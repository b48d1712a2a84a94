package com.quatetix.mscope.commonviewer.common.basic;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.RelativeLocation;

/**
 * A position on an image display (usually the mouse pointer): where it is on the display, where that is on the
 * image, and the size of the displayed image.
 */
public interface DisplayState {

    /** No position: the pointer is outside the display or no image is shown; compared by identity. */
    DisplayState EMPTY = new DisplayState() {
        @Override
        public RelativeLocation getLocation() {
            return RelativeLocation.UNDEFINED;
        }

        @Override
        public MediaOrigin getOrigin() {
            return MediaOrigin.ORIGIN;
        }

        @Override
        public ImageSize getSize() {
            return ImageSize.EMPTY;
        }

        @Override
        public MediaOrigin getAbsoluteLayerLocation() {
            return MediaOrigin.ORIGIN;
        }

        @Override
        public String toString() {
            return "DisplayState.EMPTY";
        }
    };

    /**
     * @return the position relative to the image (0..1 on each axis)
     */
    RelativeLocation getLocation();

    /**
     * @return the position in display (viewport) pixels
     */
    MediaOrigin getOrigin();

    /**
     * @return the size of the displayed image in display pixels
     */
    ImageSize getSize();

    /**
     * @return the position in pixels of the displayed image layer
     */
    MediaOrigin getAbsoluteLayerLocation();
}
