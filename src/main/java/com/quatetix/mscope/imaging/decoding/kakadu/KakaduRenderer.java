package com.quatetix.mscope.imaging.decoding.kakadu;

import com.quatetix.mscope.common.Destroyable;

import viewer.display.PaintedImagePosition;

/**
 * Renders the tiles decoded from a JPEG 2000 image to a surface; it is destroyed together with the producer that
 * decodes for it.
 */
public interface KakaduRenderer
    extends RenderRequestHandler, Destroyable
{
    /**
     * @return whether the current image is completely decoded
     */
    @Override
    default boolean isComplete()
    {
        PaintedImagePosition position = getValue();
        return position != null && position.isCompletelyDecoded();
    }
}
