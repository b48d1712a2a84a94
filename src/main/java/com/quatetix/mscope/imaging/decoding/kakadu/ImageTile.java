package com.quatetix.mscope.imaging.decoding.kakadu;

import java.awt.image.BufferedImage;

/**
 * A decoded tile that is written straight into an image (a rendering surface or an intermediate image).
 */
public class ImageTile implements DecodedTile
{
    private final BufferedImage image;

    public ImageTile(BufferedImage image)
    {
        this.image = image;
    }

    @Override
    public BufferedImage getImage()
    {
        return image;
    }
}
