package com.quatetix.mscope.emapiclient.provider;

import viewer.display.DisplayRequest;

import com.quatetix.mscope.common.media.Bounds;

import java.net.URL;

/**
 * Makes the image producers of one kind of media: one transport (and format).
 */
public interface ImageProducerFactory {

    /**
     * @param transport the transport of the media ({@code jdgs} for EHP tiles, {@code local} for files ...)
     * @param format    the name of the media's file format
     * @return whether this factory makes the producers of such media
     */
    boolean supports(String transport, String format);

    /**
     * @param url     where the image data is read from
     * @param media   the media
     * @param context what the producer runs on
     * @param clip    the region of the image that is shown
     */
    ImageProducer create(URL url, DisplayRequest media, ImageProducerContext context, Bounds clip);
}
