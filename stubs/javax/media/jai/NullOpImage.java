// Stand-in for JAI (Java Advanced Imaging), which no registry serves: only the members that mScope calls.
package javax.media.jai;

import java.awt.image.RenderedImage;
import java.util.Map;

/**
 * Stand-in for JAI's {@code javax.media.jai.NullOpImage}: only the members mScope calls.
 * Passes its source image through unchanged, as a {@link PlanarImage}.
 */
public class NullOpImage extends OpImage {

    /**
     * @param source the image to pass through
     * @param layout layout hints: the stand-in keeps the source's layout, so they are not applied
     * @param computeType a JAI scheduling hint such as {@link OpImage#OP_IO_BOUND}; nothing is scheduled here
     * @param configuration JAI rendering configuration; nothing is configured here
     */
    public NullOpImage(RenderedImage source, Object layout, int computeType, Map<?, ?> configuration) {
        super(source);
    }

    @Override
    protected RenderedImage createRendering() {
        return getSource();
    }
}
