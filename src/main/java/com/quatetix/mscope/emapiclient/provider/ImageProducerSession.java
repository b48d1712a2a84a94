package com.quatetix.mscope.emapiclient.provider;

import viewer.display.AnnotationLayer;
import viewer.display.RequestedImagePosition;

import com.quatetix.mscope.imaging.util.ImageSelection;

/**
 * Image producer session that adds the used annotationLayer and an open
 * method to ImageSource.
 */
public interface ImageProducerSession extends ImageSource {

    /**
     * Opens this session for a media region/bin combination.
     *
     * @param aPosition    requested media region and zoom
     * @param aBinSelector image selection
     */
    void open(RequestedImagePosition aPosition, ImageSelection aBinSelector);

    /**
     * @return annotationLayer used with this production stream
     */
    AnnotationLayer getSession();
}
