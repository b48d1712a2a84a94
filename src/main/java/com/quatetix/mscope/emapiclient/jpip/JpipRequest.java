package com.quatetix.mscope.emapiclient.jpip;

import viewer.display.RequestedImagePosition;
import viewer.display.RequestedImagePositionImpl;

import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.slides.physical.PhysicalSlide;

/**
 * JPIP request for image data of a certain layer.
 */
public class JpipRequest extends RequestedImagePositionImpl {

    /**
     * String ID that associates the request with a certain image data streams.
     */
    private final String requestId;

    /**
     * Media position and zoom level data.
     */
    private final MediaScale mediaSource;

    /**
     * Related JPIP session layer
     */
    private final PhysicalSlide layer;
    /**
     * The constructor argument as given; getParent returns it unchanged.
     */
    private final RequestedImagePosition parent;

    /**
     * Create JPIP request.
     *
     * @param aParent    logical parent of this request
     * @param aRequestId Request ID
     * @param aMedia     media source information
     * @param aJpipSet   JPIP session layer
     */
    public JpipRequest(RequestedImagePosition aParent,
                       String aRequestId,
                       MediaScale aMedia,
                       PhysicalSlide aJpipSet) {
        super(aParent);
        parent = aParent;
        requestId = aRequestId;
        mediaSource = aMedia;
        layer = aJpipSet;
    }

    /**
     * @param p parent of this request
     * @param a request ID to use with this instance
     */
    public JpipRequest(JpipRequest p,
                       String a) {
        super(p);
        parent = p;
        requestId = a;
        mediaSource = p.getMediaSource();
        layer = p.getLayer();
    }

    public PhysicalSlide getLayer() {
        return layer;
    }

    public MediaScale getMediaSource() {
        return mediaSource;
    }

    public RequestedImagePosition getParent() {
        return parent;
    }

    public String getRequestId() {
        return requestId;
    }

    /**
     * @return description of this request
     */
    @Override
    public String toString() {
        // Needs a non-null media source and layer. A null request ID prints as "null".
        return "JPIP Request #" + getRequestId() + ": "
               + mediaSource.toString()
               + " from layer " + layer.getKey().toString();
    }
}
