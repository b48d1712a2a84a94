package com.quatetix.mscope.commonviewer.common.basic;

import viewer.display.AnnotationLayer;
import viewer.display.ImageLayout;
import viewer.display.VirtualSlideFactory;
import viewer.display.MediaInfo;

import com.quatetix.mscope.common.mediaset.MediaSetItem;

/**
 * Read-only view of key properties of the slide currently shown in the display.
 */
public interface DisplayedSlideDescription {
    /**
     * Instance representing an unknown slide.
     */
    DisplayedSlideDescription EMPTY = new DisplayedSlideDescription() {
        // Every getter returns a shared placeholder constant, never null, matching the "if none"
        // values documented on the methods below.
        @Override
        public MediaSetItem getMediaSet() {
            return MediaSetItem.EMPTY;
        }

        @Override
        public AnnotationLayer getPresentation() {
            return AnnotationLayer.DEFAULT;
        }

        @Override
        public MediaInfo getRenderMode() {
            return MediaInfo.empty;
        }

        @Override
        public ImageLayout getFormat() {
            return VirtualSlideFactory.DEFAULT_IMAGE;
        }

        @Override
        public MediaState getMediaState() {
            // An unknown slide has no signal to fetch, so it reports NOT_AVAILABLE rather than
            // REQUESTED or FAILED.
            return MediaState.NOT_AVAILABLE;
        }
    };

    /**
     * @return the currently loaded media set, or {@link MediaSetItem#EMPTY} if none
     */
    MediaSetItem getMediaSet();

    /**
     * @return the stored presentation, or {@link AnnotationLayer#DEFAULT} if none
     */
    AnnotationLayer getPresentation();

    /**
     * @return the render mode of the current slide, or {@link MediaInfo#empty} if none
     */
    MediaInfo getRenderMode();

    /**
     * @return the image layout of the current slide, or {@link VirtualSlideFactory#DEFAULT_IMAGE} if none
     */
    ImageLayout getFormat();

    /**
     * @return the status of the signal rendered into the display image
     */
    MediaState getMediaState();

    /**
     * Status of the signal in the display image. REQUESTED means retrieval is in progress;
     * AVAILABLE and FAILED are its two outcomes.
     */
    public static enum MediaState {
        /**
         * Signal is not available
         */
        NOT_AVAILABLE,

        /**
         * Signal is being retrieved and has not been shown yet
         */
        REQUESTED,

        /**
         * Signal has been rendered into the display
         */
        AVAILABLE,

        /**
         * Signal could not be obtained
         */
        FAILED
    }
}
