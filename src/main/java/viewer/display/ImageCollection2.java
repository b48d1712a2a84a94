/*
 * Immutable collection of parsed images plus a name, uuid, size, barcode, OCR text and name/value
 * metadata entries, assembled by the nested builder. The collection handler sets the scalar values
 * from the collection element's attributes. It then adds one image per image child and one entry
 * per metadata child, in document order. Build requires the name, the uuid, both sizes and at
 * least one image.
 */
package viewer.display;

import com.quatetix.mscope.common.Builder;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Image;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.ImageCollection;
import viewer.display.MetadataEntry;

import java.util.LinkedList;
import java.util.List;

class ImageCollection2 implements ImageCollection {

    private final String name;
    private final String uuid;
    /**
     * Stored boxed although the constructor takes int, so these are never null once built.
     */
    private final Integer sizeX;
    private final Integer sizeY;
    private final String barcode;
    private final String ocr;
    /**
     * These are the builder's own LinkedList instances, handed over in build and not copied, so
     * later addImage or addMetadata calls on the same builder also appear in a collection that is
     * already built.
     */
    private final List<Image> images;
    private final List<MetadataEntry> metadata;

    private ImageCollection2(String name, String uuid, int sizeX, int sizeY, String barcode,
            String ocr, List<Image> images, List<MetadataEntry> metadata) {
        super();
        this.name = name;
        this.uuid = uuid;
        this.sizeX = sizeX;
        this.sizeY = sizeY;
        this.barcode = barcode;
        this.ocr = ocr;
        this.images = images;
        this.metadata = metadata;
    }

	@Override
    public String getName() {
        return name;
    }

	@Override
    public String getUuid() {
        return uuid;
    }

	@Override
    public String getOcr() {
        return ocr;
    }

	@Override
    public Iterable<Image> getImages() {
        return images;
    }

	@Override
    public Iterable<MetadataEntry> getMetadata() {
        return metadata;
    }

    static class CollectionBuilder implements Builder<ImageCollection> {
        private String name;
        private String uuid;
        private Integer sizeX;
        private Integer sizeY;
        private String barcode;
        private String ocr;
        /**
         * Final lists created with the builder, so images and metadata accumulate across calls and
         * keep their insertion order.
         */
        private final List<Image> images = new LinkedList<Image>();
        private final List<MetadataEntry> metadata = new LinkedList<MetadataEntry>();

        public CollectionBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public CollectionBuilder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public CollectionBuilder setSizeX(Integer sizeX) {
            this.sizeX = sizeX;
            return this;
        }

        public CollectionBuilder setSizeY(Integer sizeY) {
            this.sizeY = sizeY;
            return this;
        }

        public CollectionBuilder setBarcode(String barcode) {
            this.barcode = barcode;
            return this;
        }

        public CollectionBuilder setOcr(String ocr) {
            this.ocr = ocr;
            return this;
        }

        public CollectionBuilder addImage(Image image) {
            images.add(image);
            return this;
        }

        public CollectionBuilder addMetadata(MetadataEntry metadataEntry) {
            metadata.add(metadataEntry);
            return this;
        }

        @Override
        public ImageCollection build() {
            if (null == name) {
                throw new IncompleteDataException("Missing name value");
            }
            if (null == uuid) {
                throw new IncompleteDataException("Missing uuid value");
            }
            // sizeX and sizeY are unboxed into the int constructor parameters in the return below,
            // so they must be checked for null first.
            if (null == sizeX) {
                throw new IncompleteDataException("Missing sizeX value");
            }
            if (null == sizeY) {
                throw new IncompleteDataException("Missing sizeY value");
            }
            // An empty metadata list and a null barcode or ocr are accepted; only the image list
            // must be non-empty.
            if (images.isEmpty()) {
                throw new IncompleteDataException("Missing image");
            }
            return new ImageCollection2(name, uuid, sizeX, sizeY, barcode, ocr, images, metadata);
        }
    }
}
