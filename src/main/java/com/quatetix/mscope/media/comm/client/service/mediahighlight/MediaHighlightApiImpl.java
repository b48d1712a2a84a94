package com.quatetix.mscope.media.comm.client.service.mediahighlight;

import viewer.display.AnnotationLayer;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.MediaSource;
import com.quatetix.mscope.media.comm.client.MediaCommClient;
import com.quatetix.mscope.media.comm.client.service.AbstractMediaCommApi;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The media highlight API over the MediaComm service "mediahighlight": command "extractImage" (POST) with
 * the media parameters and the region as roi.x, roi.y, roi.width, roi.height; a rotated view adds the
 * bounding box bb.roi.* and the rotation in degrees, as the ingester's thumbnail requests do.
 */
public class MediaHighlightApiImpl extends AbstractMediaCommApi implements MediaHighlightApi {

    public MediaHighlightApiImpl(MediaCommClient client) {
        super("mediahighlight", client);
    }

    @Override
    public void extractImage(AnnotationLayer media, Bounds viewArea, Bounds roi, MediaSource rotation)
            throws DownloadException {
        Map<String, String> parameters = new LinkedHashMap<String, String>(media.getQueryParameters());
        putBounds(parameters, "roi.", viewArea);
        if (!MediaSource.NONE.equals(rotation)) {
            putBounds(parameters, "bb.roi.", roi);
            parameters.put("rotation", String.valueOf(Math.toDegrees(rotation.radians)));
        }
        postRequest("extractImage", parameters);
    }

    private static void putBounds(Map<String, String> parameters, String prefix, Bounds bounds) {
        parameters.put(prefix + "x", String.valueOf(bounds.getX()));
        parameters.put(prefix + "y", String.valueOf(bounds.getY()));
        parameters.put(prefix + "width", String.valueOf(bounds.getWidth()));
        parameters.put(prefix + "height", String.valueOf(bounds.getHeight()));
    }
}
