package viewer.display;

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
     * @return the pixels of the physical layer covered by the tile in the given column and row (the painters scale
     * them to the segment): tiles overlap by the layer's overlap, and the tiles at the right and bottom edge are cut
     * at the size of the layer
     */
    public static MediaScale computeTileBounds(int tileX, int tileY, PhysicalImage3 slide) {
        return ImageScaler.computeTileBounds(tileX, tileY, slide);
    }
}
