/*
 * Read-only view of where and how an image is placed, with a shared EMPTY constant for when no
 * position is set.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.RelativeLocation;

/**
 * The position of an image: relative magnification, center, canvas area,
 * viewport, z level and rotation.
 */
public interface ImagePosition {

    /**
     * Placeholder whose getters return zero or the ORIGIN and EMPTY constants of the media types,
     * so callers can avoid null. Being one shared instance, it can be recognized by identity.
     */
    ImagePosition EMPTY = new ImagePosition() {
        @Override
        public double getRelativeMagnification() {
            return 0;
        }

        @Override
        public RelativeLocation getCenter() {
            return RelativeLocation.ORIGIN;
        }

        @Override
        public Bounds getCanvasArea() {
            return Bounds.EMPTY;
        }

        @Override
        public ImageSize getViewport() {
            return ImageSize.EMPTY;
        }

        @Override
        public int getZLevel() {
            return 0;
        }

        @Override
        public double getRotation() {
            return 0;
        }
    };

    double getRelativeMagnification();

    RelativeLocation getCenter();

    Bounds getCanvasArea();

    ImageSize getViewport();

    int getZLevel();

    double getRotation();

}
