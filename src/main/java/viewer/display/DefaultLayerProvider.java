/*
 * Provides a fixed placeholder made of one z-level and one zoom level, each built as an anonymous
 * class whose only child is the viewport held in segmentStore. The zoom level takes its scale and
 * size from the constructor, and the z-level has index 0 and no neighbours. Both levels read
 * segmentStore each time getChildren, getFirstLevel or toViewport is called, so a viewport stored
 * later through setTopLayer is seen by levels handed out earlier.
 */
package viewer.display;

import com.quatetix.mscope.common.media.ImageSize;
import com.quatetix.mscope.common.media.MediaOrigin;
import com.quatetix.mscope.common.media.MediaScale;
import com.quatetix.mscope.imaging.slides.SlideUtils;

import java.util.Arrays;

/**
 * Supplies a default {@link ZLevel} and a default {@link SlideZoomLevel}.  These are stub implementations
 * whose only child is the segment stored through {@link #setTopLayer(SlideViewport)}.
 *
 */
class DefaultLayerProvider {

    /**
     * Shared by both anonymous levels and read on each call, so setTopLayer may run before or
     * after getZLevel and getZoomLevel.
     */
    private final ResultHolder<SlideViewport> segmentStore = new ResultHolder<>();

    /**
     * Has index 0 and label "0", has no previous or next resolution, and is both absolute and
     * final, so it stands alone as the only z-level.
     */
    private ZLevel emptyZLevel = new ZLevel() {
        @Override
        public int getIndex() {
            return 0;
        }

        @Override
        public String getLabel() {
            return "0";
        }

        @Override
        public boolean isAbsolute() {
            return true;
        }

        @Override
        public Resolution getNextResolution() {
            return null;
        }

        @Override
        public boolean isFinal() {
            return true;
        }

        @Override
        public Resolution getPreviousResolution() {
            return null;
        }

        public int compareToResolution(Resolution resolution) {
            // Orders by index difference; since this index is 0, a resolution of index 3 gives -3.
            return this.getIndex() - resolution.getIndex();
        }

        @Override
        public SlideViewport getFirstLevel() {
            //we need to get any segment from the segment store
            return segmentStore.get();
        }

        @Override
        public Iterable<SlideViewport> getChildren() {
            // Always returns a one-element list holding whatever getFirstLevel returns.
            return Arrays.asList(getFirstLevel());
        }

        @Override
        public int compareTo(Resolution o) {
            return compareToResolution((Resolution) o);
        }
    };

    private SlideZoomLevel layerInfo;

    /**
     * The scale is also used as the pixel size, and the magnification is its inverse: a scale of
     * 0.25 gives magnification 4.0 and the name "25.0%".
     */
    DefaultLayerProvider(ImageSize size, final double scale) {
        layerInfo = new SlideZoomLevel() {
            @Override
            public double getPixelSize() {
                return scale;
            }

            @Override
            public double getScale() {
                return scale;
            }

            @Override
            public ImageSize getSize() {
                return size;
            }

            @Override
            public String getName() {
                return String.valueOf((scale * 100)) + "%";
            }

            @Override
            public MediaScale getOrigin() {
                // Builds a new MediaScale on each call, placed at a default MediaOrigin with the
                // constructor's size.
                return new MediaScale(new MediaOrigin(), size);
            }

            @Override
            public boolean isDefault() {
                // This returns false, so PhysicalSlideImpl, PhysicalLayerImpl2 or
                // PhysicalSegmentImpl wrapping this level report magnification 0 for it.
                return false;
            }

            @Override
            public double getMagnification() {
                return 1 / getScale();
            }

            @Override
            public boolean isFixed() {
                return true;
            }

            @Override
            public ZoomLevel getNext() {
                return null;
            }

            @Override
            public Iterable<SlideViewport> getChildren() {
                return Arrays.asList(toViewport());
            }

            public int compareLevel(ZoomLevel level) {
                return SlideUtils.compareValues(getScale(), level.getScale());
            }

            @Override
            public SlideViewport toViewport() {
                return segmentStore.get();
            }

            @Override
            public int compareTo(ZoomLevel o) {
                return compareLevel((ZoomLevel) o);
            }

            @Override
            public boolean isLast() {
                return true;
            }

            @Override
            public ZoomLevel getPrevious() {
                return null;
            }
        };
    }

    public ZLevel getZLevel() {
        return emptyZLevel;
    }

    public SlideZoomLevel getZoomLevel() {
        return layerInfo;
    }

    /**
     * Stores the segment that the default z-level and layout return as their child.
     *
     * @param segment the segment to store
     */
    public void setTopLayer(SlideViewport segment) {
        segmentStore.set(segment);
    }
}
