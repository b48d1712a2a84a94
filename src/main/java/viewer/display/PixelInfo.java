package viewer.display;

import com.quatetix.mscope.common.Builder;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.PixelDimension;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Pixels;

import java.util.LinkedList;
import java.util.List;

class PixelInfo implements Pixels {
    private final int sizeX;
    private final int sizeY;
    private final Integer projectionZ;
    private final List<PixelDimension> dimensions;

    private PixelInfo(int sizeX, int sizeY, Integer projectionZ, List<PixelDimension> dimensions) {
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
    public Iterable<PixelDimension> getDimensions() {
        return dimensions;
    }

    static class PixelInfoBuilder implements Builder<Pixels> {
        private final List<PixelDimension> dimensions = new LinkedList<PixelDimension>();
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

        public PixelInfoBuilder addDimension(PixelDimension dimension) {
            dimensions.add(dimension);
            return this;
        }

        public Pixels build() {

            if (sizeX == null)
                throw new IncompleteDataException("Missing sizeX value");
            if (sizeY == null)
                throw new IncompleteDataException("Missing sizeY value");
            if (dimensions.isEmpty())
                throw new IncompleteDataException("Missing dimension");

            return new PixelInfo(sizeX, sizeY, projectionZ, dimensions);
        }
    }
}
