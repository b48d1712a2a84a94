// Stand-in for JAI (Java Advanced Imaging), which no registry serves: only the members that mScope calls.
package javax.media.jai;

import java.awt.image.RenderedImage;

/**
 * Stand-in for JAI's {@code javax.media.jai.OpImage}: only the members mScope calls.
 * An image computed from a source image.
 */
public abstract class OpImage extends PlanarImage {

    /** Compute type of an operation limited by input/output (a hint for JAI's tile scheduler). */
    public static final int OP_IO_BOUND = 2;

    private final RenderedImage source;

    protected OpImage(RenderedImage source) {
        this.source = source;
    }

    /** The source image. */
    protected RenderedImage getSource() {
        return source;
    }

    @Override
    public int getWidth() {
        return source.getWidth();
    }

    @Override
    public int getHeight() {
        return source.getHeight();
    }
}
