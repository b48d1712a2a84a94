package com.quatetix.mscope.ems.service.metadata;

import viewer.display.MetaDataItem;

import java.io.File;

/**
 * Where the meta data jars of media files lie (a ".metadata" folder beside the media) and which kinds of items
 * they hold: the meta data of the primary image and of the secondary images (label, macro).
 */
final class MetaDataFactory {

    private static final String DIRECTORY = ".metadata";

    static final MetaDataType<MetaDataItem> PRIMARY_TYPE = new MetaDataType<MetaDataItem>(MetaData.PRIMARY.key);
    static final MetaDataType<MetaDataItem> SECONDARY_TYPE = new MetaDataType<MetaDataItem>(MetaData.SECONDARY.key);

    private MetaDataFactory() {
    }

    /** The kinds of meta data items, each with the key of its group and the class of its items. */
    enum MetaData {
        PRIMARY("primary", MetaDataItem.class),
        SECONDARY("secondary", MetaDataItem.class);

        private final MetaDataKey key;
        private final Class<?> itemClass;

        MetaData(String name, Class<?> itemClass) {
            this.key = new MetaDataKey(name, "item");
            this.itemClass = itemClass;
        }

        /**
         * The key of the first kind whose items the class belongs to.
         *
         * @throws IllegalArgumentException if the class is not a meta data item class
         */
        static MetaDataKey keyFor(Class<?> itemClass) {
            for (MetaData kind : values()) {
                if (kind.itemClass.isAssignableFrom(itemClass)) {
                    return kind.key;
                }
            }
            throw new IllegalArgumentException(itemClass.getName() + " is not a meta data item");
        }
    }

    /** The folder of the meta data jars of the media in {@code location}; made if {@code create} is set. */
    static File getDirectory(File location, boolean create) {
        File dir = new File(location, DIRECTORY);
        if (create && !dir.isDirectory()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The meta data jar of the media {@code name} in {@code location}. */
    static File getJarFile(File location, String name, String extension, boolean create) {
        return new File(getDirectory(location, create), name + extension);
    }
}
