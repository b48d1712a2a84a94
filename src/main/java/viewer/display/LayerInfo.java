package viewer.display;

import java.awt.Color;

/**
 * Describes one level of a slide pyramid. Implementations may read each value lazily from the
 * slide configuration on first call, so a getter can throw when its key is missing. Sizes are
 * pixels of this level, but getImageCountX counts the whole slide.
 */
public interface LayerInfo {

    /**
	 * Gets the layer index, the base layer has index 0.
	 *
	 * @return the index
	 */
    int getIndex();

    /**
	 * Gets the fill color.
	 *
	 * @return the fill color
	 */
    Color getFillColor();

    /**
	 * Gets the concat factor.
	 *
	 * @return the concat factor
	 */
    float getConcatFactor();

    /**
	 * Gets the width.
	 *
	 * @return the width
	 */
    int getWidth();

    /**
	 * Gets the height.
	 *
	 * @return the height
	 */
    int getHeight();

    /**
	 * Gets the micrometers per pixel in the x direction.
	 *
	 * @return the micrometers per pixel x
	 */
    double getMicrometersPerPixelX();

    /**
	 * Gets the micrometers per pixel in the y direction.
	 *
	 * @return the micrometers per pixel y
	 */
    double getMicrometersPerPixelY();

    /**
	 * Gets the digitizer width.
	 *
	 * @return the digitizer width
	 */
    int getDigitizerWidth();

    /**
	 * Gets the digitizer height.
	 *
	 * @return the digitizer height
	 */
    int getDigitizerHeight();

    /**
	 * Gets the relative tiles in X direction.
	 *
	 * @return the tiles x
	 */
    int getTilesX();

    /**
	 * Gets the relative tiles in Y direction.
	 *
	 * @return the tiles y
	 */
    int getTilesY();

    /**
	 * Gets the total count of tiles in X direction.
	 *
	 * @return the image count x
	 */
    int getImageCountX();

    /**
	 * Gets the overlap in X direction.
	 *
	 * @return the overlap x
	 */
    float getOverlapX();

    /**
	 * Gets the overlap in Y direction.
	 *
	 * @return the overlap y
	 */
    float getOverlapY();

    /**
	 * Gets the magnification.
	 *
	 * @return the magnification
	 */
    int getMagnification();
}
