package com.quatetix.mscope.media.comm.client.service.mediahighlight;

import viewer.display.AnnotationLayer;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.MediaSource;

/**
 * Has the server make a new media from a region of a media (image extraction).
 */
public interface MediaHighlightApi {

    /**
     * @param media    the media the region is taken from
     * @param viewArea the region as drawn on the view, relative to the image
     * @param roi      the region's bounding box in the image, relative to the image
     * @param rotation the rotation of the view
     */
    void extractImage(AnnotationLayer media, Bounds viewArea, Bounds roi, MediaSource rotation)
            throws DownloadException;
}
