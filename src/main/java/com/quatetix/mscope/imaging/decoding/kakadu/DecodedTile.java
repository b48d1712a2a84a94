package com.quatetix.mscope.imaging.decoding.kakadu;

import java.awt.image.BufferedImage;

/**
 * A tile that the decoder writes decoded JPEG 2000 image data into.
 */
public interface DecodedTile
{
    /**
     * @return the image that receives the decoded pixels
     */
    BufferedImage getImage();
}
