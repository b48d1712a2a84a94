/*
 * Wraps a decoded image as a cache value whose size is derived from its raster's data buffer.
 */
package viewer.display;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;

class BufferedImageValue implements CachedImage
{
    private BufferedImage image;

    BufferedImageValue(BufferedImage image)
    {
        this.image = image;
    }

    @Override
    public BufferedImage getImage()
    {
        return image;
    }

    @Override
    public long getSizeInBytes()
    {
        DataBuffer buffer = image.getRaster().getDataBuffer();
        // Elements times bytes per element; a 128×128 TYPE_INT_RGB image has 16384 int elements of
        // 4 bytes each, giving 65536.
        return buffer.getSize() *
                ((int)Math.ceil(DataBuffer.getDataTypeSize(buffer.getDataType()) / 8));
    }
}
