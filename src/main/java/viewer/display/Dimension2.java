/*
 * Immutable description of one image plane's size, rank, IFD and optional z and channel positions,
 * created only through the nested builder. The pixels handler creates one per dimension element
 * and adds it to a pixel description. Build checks the required fields, while z and channel may be
 * left out.
 */
package viewer.display;

import com.quatetix.mscope.common.Builder;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Dimension;

class Dimension2 implements Dimension {

    private final int sizeX;
    private final int sizeY;
    private final int rank;
    private final int ifd;
    /**
     * Kept boxed so that an absent z or channel can be stored as null; the getters below report
     * null as 0.
     */
    private final Integer z;
    private final Integer channel;

    private Dimension2(int sizeX, int sizeY, int rank, int ifd, Integer z, Integer channel) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.rank = rank;
        this.ifd = ifd;
        this.z = z;
        this.channel = channel;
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
    public int getRank() {
        return rank;
    }

    @Override
    public int getZ() {
        // A dimension element without a z attribute therefore reads as z = 0, the same as an
        // explicit 0.
        return (z != null) ? z : 0;
    }

    @Override
    public int getChannel() {
        return (channel != null) ? channel : 0;
    }

	@Override
    public int getIfd() {
        return ifd;
    }

    static class DimensionBuilder implements Builder<Dimension> {

        private Integer sizeX;
        private Integer sizeY;
        private Integer rank;
        private Integer z;
        private Integer channel;
        private Integer ifd;

        public DimensionBuilder setSizeX(Integer sizeX) {
            this.sizeX = sizeX;
            return this;
        }

        public DimensionBuilder setSizeY(Integer sizeY) {
            this.sizeY = sizeY;
            return this;
        }

        public DimensionBuilder setRank(Integer rank) {
            this.rank = rank;
            return this;
        }

        public DimensionBuilder setZ(Integer z) {
            this.z = z;
            return this;
        }

        public DimensionBuilder setChannel(Integer channel) {
            this.channel = channel;
            return this;
        }

        public DimensionBuilder setIfd(Integer ifd) {
            this.ifd = ifd;
            return this;
        }

        @Override
        public Dimension build() throws IncompleteDataException {
            // Checks run in the order sizeX, sizeY, rank, ifd, so only the first missing value is
            // named; the rank message says r after the attribute it is read from.
            if (null == sizeX) {
                throw new IncompleteDataException("Missing sizeX value");
            }
            if (null == sizeY) {
                throw new IncompleteDataException("Missing sizeY value");
            }
            if (null == rank) {
                throw new IncompleteDataException("Missing r value");
            }
            if (null == ifd) {
                throw new IncompleteDataException("Missing ifd value");
            }
            // The non-null boxed values are unboxed into the int constructor parameters here,
            // which is why the four checks above must come first.
            return new Dimension2(sizeX, sizeY, rank, ifd, z, channel);
        }
    }
}
