package com.quatetix.mscope.ems.service.metadata;

import viewer.display.MetaDataItem;

/**
 * The meta data items of one jar, grouped by type: saved in memory, written to the jar by {@link #flush()}.
 */
interface MetaDataStore extends MetaDataLoadable {

    /** Adds the item to the group of its type; returns the item's id. */
    <I extends MetaDataItem> int save(MetaDataType<I> type, I item) throws MScopeJarException;

    /** Writes all groups to the jar. */
    void flush() throws MScopeJarException;
}
