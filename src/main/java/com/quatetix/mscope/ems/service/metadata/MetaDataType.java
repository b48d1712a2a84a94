package com.quatetix.mscope.ems.service.metadata;

import viewer.display.MetaDataItem;

/**
 * A kind of meta data item stored in a jar: the key of its group; each store holds its own group of it.
 */
class MetaDataType<I extends MetaDataItem> {

    private final MetaDataKey key;

    MetaDataType(MetaDataKey key) {
        this.key = key;
    }

    MetaDataKey getKey() {
        return key;
    }

    /** A new, empty group for items of this type. */
    MetaDataGroup<I> getGroup() {
        return new MetaDataGroup<I>(key);
    }
}
