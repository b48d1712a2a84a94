// Stand-in for JAI (Java Advanced Imaging), which no registry serves: only the members that mScope calls.
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

/**
 * Stand-in for JAI's {@code javax.media.jai.PlanarImage}: only the members mScope calls.
 * An image whose pixels come from a {@link RenderedImage} that subclasses supply, on first use.
 */
public abstract class PlanarImage {

    private RenderedImage rendering;

    public abstract int getWidth();

    public abstract int getHeight();

    /** Produces the pixels of this image. */
    protected abstract RenderedImage createRendering();

    /** The whole image as a BufferedImage holding a copy of the pixels. */
    public BufferedImage getAsBufferedImage() {
        RenderedImage image = getRendering();
        ColorModel colorModel = image.getColorModel();
        return new BufferedImage(colorModel, copyData(), colorModel.isAlphaPremultiplied(),
            new Hashtable<Object, Object>());
    }

    /** A copy of all the pixels of this image. */
    public WritableRaster copyData() {
        return getRendering().copyData(null);
    }

    /** Drops the pixels produced so far; they are produced again if asked for. */
    public void dispose() {
        rendering = null;
    }

    private synchronized RenderedImage getRendering() {
        if (rendering == null) {
            rendering = createRendering();
        }
        return rendering;
    }
}
