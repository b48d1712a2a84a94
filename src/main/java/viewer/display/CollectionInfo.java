/*
 * Immutable pairing of an ImageCollection with a uuid string, exposed through the Scene interface.
 * Instances come only from the nested builder, which collects both values through chained setters
 * and will not build until each has been set, so a built object never holds a null collection or
 * uuid.
 */
package viewer.display;

import com.quatetix.mscope.common.Builder;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.ImageCollection;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Scene;

class CollectionInfo implements Scene {
    private final ImageCollection collection;
    private final String uuid;


    private CollectionInfo(ImageCollection collection, String uuid) {
        this.collection = collection;
        this.uuid = uuid;
    }

    @Override
    public ImageCollection getCollection() {
        return collection;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    static class CollectionInfoBuilder implements Builder<CollectionInfo> {

        private ImageCollection collection;
        private String uuid;

        public CollectionInfoBuilder setCollection(ImageCollection collection) {
            this.collection = collection;
            return this;
        }

        public CollectionInfoBuilder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        /**
         * Checks run in field order, so when both values are missing the message names the
         * collection; the builder can be reused, and each call returns a new instance with its
         * current values.
         */
        public CollectionInfo build() {
            if (collection == null)
                throw new IncompleteDataException("Missing collection");
            if (uuid == null)
                throw new IncompleteDataException("Missing uuid value");

            return new CollectionInfo(collection, uuid);
        }
    }
}
