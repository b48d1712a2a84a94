/*
 * Immutable pixel description exposed as Pixels, made of an overall size on two axes, an optional
 * Z projection and a list of dimensions. The nested builder gathers these from a pixels element
 * and its dimension children, as driven by SceneHandler2.PixelsHandler. build() requires both
 * sizes and at least one dimension.
 */
package viewer.display;

import com.quatetix.mscope.common.Builder;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Dimension;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Pixels;

import java.util.LinkedList;
import java.util.List;

class PixelInfo implements Pixels {
    private final int sizeX;
    private final int sizeY;
    /**
     * Kept as a nullable Integer that the builder never checks, so it may be null.
     */
    private final Integer projectionZ;
    private final List<Dimension> dimensions;

    private PixelInfo(int sizeX, int sizeY, Integer projectionZ, List<Dimension> dimensions) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.projectionZ = projectionZ;
        this.dimensions = dimensions;
    }

    @Override
    public int getSizeX() {
        return sizeX;
    }

    @Override
    public int getSizeY() {
        return sizeY;
    }

    @Override
    public Iterable<Dimension> getDimensions() {
        return dimensions;
    }

    static class PixelInfoBuilder implements Builder<Pixels> {
        /**
         * Dimensions collect in the order addDimension is called, which is document order when the
         * parser fills them.
         */
        private final List<Dimension> dimensions = new LinkedList<Dimension>();
        private Integer sizeX;
        private Integer sizeY;
        private Integer projectionZ;

        public PixelInfoBuilder setSizeX(Integer sizeX) {
            this.sizeX = sizeX;
            return this;
        }

        public PixelInfoBuilder setSizeY(Integer sizeY) {
            this.sizeY = sizeY;
            return this;
        }

        public PixelInfoBuilder setProjectionZ(Integer projectionZ) {
            this.projectionZ = projectionZ;
            return this;
        }

        public PixelInfoBuilder addDimension(Dimension dimension) {
            dimensions.add(dimension);
            return this;
        }

        public Pixels build() {

            if (sizeX == null)
                throw new IncompleteDataException("Missing sizeX value");
            if (sizeY == null)
                throw new IncompleteDataException("Missing sizeY value");
            // A pixels element with no dimension children fails here rather than yielding an empty
            // list.
            if (dimensions.isEmpty())
                throw new IncompleteDataException("Missing dimension");

            // The builder's own list is handed over without a copy, so a later addDimension on the
            // same builder also changes this instance and any other instance built from that
            // builder.
            return new PixelInfo(sizeX, sizeY, projectionZ, dimensions);
        }
    }
}
