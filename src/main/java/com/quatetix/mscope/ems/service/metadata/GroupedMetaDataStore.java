/*
 * Keeps each metadata type's item group in memory, keyed by type key, and backs all groups with
 * one jar file. The constructor opens the jar and fills each group from it. save adds items to
 * memory only, and flush rewrites the whole jar from every group, so saves not yet flushed are
 * lost when the jar is read again.
 */
package com.quatetix.mscope.ems.service.metadata;

import viewer.display.MetaDataItem;

import com.quatetix.mscope.common.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class GroupedMetaDataStore implements MetaDataStore {
    private MetaDataJarFile jar;
    /**
     * One group per type key; if two types share a key, the later type's group replaces the
     * earlier one here, though both were filled from the jar.
     */
    private final Map<MetaDataKey, MetaDataGroup<?>> groupsByKey = new HashMap<MetaDataKey, MetaDataGroup<?>>();

    GroupedMetaDataStore(File file, MetaDataType<?>... types) throws IOException, MScopeJarException {
        jar = new MetaDataJarFile(file);
        registerAll(types);
    }
    
    @Override
    public void open() throws IOException {
        jar.open();
    }

    @Override
    public boolean isOpen() {
        return jar.isOpen();
    }

    @Override
    public void close() throws IOException {
        IoUtils.closeQuietly(jar);
    }

    private void registerAll(MetaDataType<?>... types) throws MScopeJarException {
        for (MetaDataType<?> type : types) {
            final MetaDataGroup<?> group = type.getGroup();
            groupsByKey.put(type.getKey(), group);
            jar.readItems(group);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <I extends MetaDataItem> int save(MetaDataType<I> mDType, I item) throws MScopeJarException {
        final MetaDataGroup<I> group = (MetaDataGroup<I>) groupsByKey.get(mDType.getKey());
        if (group != null) {
            return group.add(item);
        }
        // A type whose key was not registered in the constructor ends here rather than getting a
        // new group.
        throw new MScopeJarException("Could not save item");
    }

    @Override
    public void flush() throws MScopeJarException {
        try {
            jar.writeJar(groupsByKey.values());
        } catch (IOException e) {
            throw new MScopeJarException("Could not store meta data jar", e);
        }
    }
}
