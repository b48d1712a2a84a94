/*
 * Immutable name and value pair exposed as Metadata and created through its nested builder, which
 * needs both strings before it builds. SceneHandler2.CollectionHandler builds one from each
 * metadata element's attributes and casts the result back to MetadataEntry.
 */
package viewer.display;

import com.quatetix.mscope.common.Builder;
import com.quatetix.mscope.ems.imaging.virtual.type.leica.types.Metadata;

class MetadataEntry implements Metadata {
    private final String name;
    private final String value;


    private MetadataEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getValue() {
        return value;
    }

    static class MetadataEntryBuilder implements Builder<Metadata> {
        private String name;
        private String value;

        public MetadataEntryBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public MetadataEntryBuilder setValue(String value) {
            this.value = value;
            return this;
        }

        /**
         * An empty string passes. Only null is rejected, which covers a setter that was never
         * called or a SAX attribute that was absent.
         */
        public Metadata build() {

            if (name == null)
                throw new IncompleteDataException("Missing name value");
            if (value == null)
                throw new IncompleteDataException("Missing value");

            return new MetadataEntry(name, value);
        }
    }
}
