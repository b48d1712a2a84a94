/*
 * Defines a viewable slide level on top of ImageLayout: its slide, types, resolution, size and
 * bounds, plus viewports picked by zoom level or by magnification. EMPTY is a placeholder level
 * with no zoom levels or blocks; its viewport lookups and first, last, lowest and highest level
 * lookups throw IllegalArgumentException rather than return a value.
 */
package viewer.display;

import com.quatetix.mscope.common.media.Bounds;
import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.ZLevelType;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;

import java.util.Collections;

/**
 * A viewable slide level.
 * 
 * This contains the size and magnification of the level along with the blocks for the slide.
 */
public interface SlideLevel extends ImageLayout {

    MagnificationType getMagnificationType();

    ZLevelType getZLevelType();

    SlideInfo getSlide();

    MediaScale getResolution();

    ImageSize getSlideSize();

    Bounds getBounds();

    /**
     * Builds the viewport for a known zoom level at the given block position.
     */
    SlideViewport viewportFor(ZoomLevel zoom, Resolution position);

    /**
     * Gets the viewport for the given magnification.
     * 
     * @param magnification
     * @param position the block position
     */
    SlideViewport viewportForMagnification(double magnification, Resolution position);

    /**
     * Empty slide level.
     */
    SlideLevel EMPTY = new SlideLevel() {

        @Override
        public MagnificationType getMagnificationType() {
            // The empty level reports digital magnification and the default z-level type.
            return MagnificationType.DIGITAL;
        }

        @Override
        public ZLevelType getZLevelType() {
            return ZLevelType.DEFAULT;
        }

        @Override
        public SlideInfo getSlide() {
            return SlideInfo.EMPTY;
        }

        @Override
        public MediaScale getResolution() {
            return MediaScale.EMPTY;
        }

        @Override
        public ImageSize getSlideSize() {
            return ImageSize.EMPTY;
        }

        @Override
        public Bounds getBounds() {
            return Bounds.EMPTY;
        }

        @Override
        public SlideViewport viewportFor(ZoomLevel zoom, Resolution position) {
            // The empty level has no zoom levels, so there is no viewport to return.
            throw new IllegalArgumentException();
        }

        @Override
        public SlideViewport viewportForMagnification(double magnification, Resolution position) {
            throw new IllegalArgumentException();
        }

        @Override
        public Iterable<SlideZoomLevel> getLevels() {
            return Collections.emptyList();
        }

        // Not annotated as overrides here, but getFirstLevel and getLastLevel delegate to these
        // two, so all four throw on the empty level.
        public SlideZoomLevel getLowestLevel() {
            throw new IllegalArgumentException();
        }

        public SlideZoomLevel getHighestLevel() {
            throw new IllegalArgumentException();
        }

        @Override
        public int getLevelCount() {
            return 0;
        }

        @Override
        public Iterable<ZLevel> getBlocks() {
            return Collections.emptyList();
        }

        @Override
        public boolean isBounded() {
            // Unbounded, with zero levels and zero blocks.
            return false;
        }

        @Override
        public int getCount() {
            return 0;
        }

        @Override
        public SlideZoomLevel getLastLevel() {
            return getHighestLevel();
        }

        @Override
        public SlideZoomLevel getFirstLevel() {
            return getLowestLevel();
        }

    };
}
