package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

/**
 * Checks and geometry for the tile images of a slide.
 */
public final class SlideImages {

    private SlideImages() {
    }

    /**
     * @throws IllegalArgumentException unless the image has three colour components of 8 bits each
     */
    public static void validateRgb8(BufferedImage image) {
        ColorModel model = image.getColorModel();
        if (model.getNumColorComponents() != 3) {
            throw new IllegalArgumentException("Image has to be RGB, but has " + model.getNumColorComponents()
                    + " colour components.");
        }
        for (int i = 0; i < model.getNumColorComponents(); i++) {
            if (model.getComponentSize(i) != 8) {
                throw new IllegalArgumentException("Image has to have 8 bits per colour component, but component " + i
                        + " has " + model.getComponentSize(i) + ".");
            }
        }
    }

    /**
     * @return the pixels of the layer covered by the tile in the given column and row: tiles overlap by the
     * slide's overlap, and the tiles at the right and bottom edge are cut at the size of the layer
     */
    public static MediaScale computeTileBounds(int tileX, int tileY, PhysicalImage3 slide) {
        // as TileMapper reads a PhysicalImage3: getOverlap() is the tile size, getDisplaySize() the tile overlap and
        // getTileSize() the size of the whole segment
        ImageSize tile = slide.getOverlap();
        ImageSize overlap = slide.getDisplaySize();
        ImageSize size = slide.getTileSize();
        int strideX = tile.getWidth() - overlap.getWidth();
        int strideY = tile.getHeight() - overlap.getHeight();
        int x = tileX * strideX;
        int y = tileY * strideY;
        int width = Math.max(0, Math.min(tile.getWidth(), size.getWidth() - x));
        int height = Math.max(0, Math.min(tile.getHeight(), size.getHeight() - y));
        return MediaScale.of(x, y, width, height);
    }
}
