/*
 * Immutable view geometry, meaning a size and an offset on two axes plus a Z spacing, presented
 * through ViewInfo. The nested builder keeps each value as a nullable Integer, so an unset value
 * can be told apart from zero, and build() will not create a view until all five are given.
 * SceneHandler2.ImageHandler fills the builder from a view element's attributes in a single chain.
 */
package viewer.display;

import com.quatetix.mscope.common.Builder;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.ViewInfo;

class ImageView implements ViewInfo {
    private final int sizeX;
    private final int sizeY;
    private final int offsetX;
    private final int offsetY;
    private final int spacingZ;

    /**
     * Private, so the builder is the only way to create an instance.
     */
    private ImageView(int sizeX, int sizeY, int offsetX, int offsetY, int spacingZ) {
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.spacingZ = spacingZ;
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
    public int getOffsetX() {
        return offsetX;
    }

    @Override
    public int getOffsetY() {
        return offsetY;
    }

    /**
     * Declared as a Builder of ViewInfo rather than ImageView, so callers of build() see only the
     * interface type.
     */
    static class ImageViewBuilder implements Builder<ViewInfo> {
        private Integer sizeX;
        private Integer sizeY;
        private Integer offsetX;
        private Integer offsetY;
        private Integer spacingZ;

        public ImageViewBuilder setSizeX(Integer sizeX) {
            this.sizeX = sizeX;
            return this;
        }

        public ImageViewBuilder setSizeY(Integer sizeY) {
            this.sizeY = sizeY;
            return this;
        }

        public ImageViewBuilder setOffsetX(Integer offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public ImageViewBuilder setOffsetY(Integer offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        public ImageViewBuilder setSpacingZ(Integer spacingZ) {
            this.spacingZ = spacingZ;
            return this;
        }

        /**
         * Checks run in the order sizeX, sizeY, offsetX, offsetY, spacingZ and stop at the first
         * missing value. The unboxing to int for the constructor happens only after all five
         * checks pass, so it never meets a null.
         */
        public ViewInfo build() {
            if (sizeX == null)
                throw new IncompleteDataException("Missing sizeX value");
            if (sizeY == null)
                throw new IncompleteDataException("Missing sizeZ value");
            if (offsetX == null)
                throw new IncompleteDataException("Missing offsetX value");
            if (offsetY == null)
                throw new IncompleteDataException("Missing offsetY value");
            if (spacingZ == null)
                throw new IncompleteDataException("Missing spacingZ value");

            return new ImageView(sizeX, sizeY, offsetX, offsetY, spacingZ);
        }
    }
}
