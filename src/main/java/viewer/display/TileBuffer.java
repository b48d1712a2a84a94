/*
 * Pairs a BufferedImage with a generic data value. Its size is read from the image, and destroy
 * releases nothing.
 */
package viewer.display;

import com.quatetix.mscope.common.Destroyable;

import java.awt.image.BufferedImage;

public class TileBuffer<T> implements Destroyable {

    private final BufferedImage image;

    /**
     * Null until setData is called; DoubleBufferedTileCache sets it after each paint.
     */
    private T data;

    public TileBuffer(int width, int height) {
        // Allocates an opaque image of the given size; wrap-style reuse goes through the other
        // constructor.
        this(ImageUtils.createOpaqueImage(width, height));
    }

    public TileBuffer(BufferedImage image) {
        this.image = image;
    }

    @Override
    public void destroy() {
        // nothing to release
    }

    public BufferedImage getImage() {
        return this.image;
    }

    public int getHeight() {
        return this.image.getHeight();
    }

    public int getWidth() {
        return this.image.getWidth();
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

}
