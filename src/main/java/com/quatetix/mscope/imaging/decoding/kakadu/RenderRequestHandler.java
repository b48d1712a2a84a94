package com.quatetix.mscope.imaging.decoding.kakadu;

import com.quatetix.mscope.common.media.ImageSize;

import viewer.display.ImageProducer;
import viewer.display.PaintedImagePosition;
import viewer.display.RequestedImagePosition;

/**
 * Receives the tiles decoded by Kakadu for a requested image position and
 * renders them to a target surface.
 * <p/>
 * Implementations hand the image that a tile should be decoded into
 * to the provided {@link RenderCallback}.
 *
 * @see SimpleKakaduRenderer
 * @see SwappingKakaduRenderer
 */
public interface RenderRequestHandler extends ImageProducer<PaintedImagePosition>
{
    /**
     * Render a decoded tile to the target surface.
     *
     * @param imagePosition the requested image position
     * @param imageSize the size of the decoded tile
     * @param callback the callback that receives the tile to decode into
     * @param finished whether this request is finished decoding
     */
    public void renderTile(RequestedImagePosition imagePosition, ImageSize imageSize, RenderCallback callback, boolean finished);


    /**
     * A callback that is given the tile for each tile rendered by {@link #renderTile}.
     */
    interface RenderCallback
    {
        /**
         * Receive the tile for a decoded JPEG2000 tile.
         *
         * @param tile the decoded tile data object
         */
        void onTileReady(DecodedTile tile);
    }
}
