package viewer.display;

import com.quatetix.mscope.common.Destroyable;

/**
 * The strategy with which an image producer renders the tiles it loads (all at once, or progressively); it is also
 * the stream of the rendered images that the display shows.
 */
public interface RendererListener extends TileRequestHandler, Destroyable, ImageProducer<PaintedImagePosition> {

    /**
     * @return the result of the rendering published last
     */
    PaintedImagePosition getLastResult();

    /**
     * @return whether the image shown is completely decoded
     */
    @Override
    default boolean isComplete() {
        return getValue().isCompletelyDecoded();
    }
}
