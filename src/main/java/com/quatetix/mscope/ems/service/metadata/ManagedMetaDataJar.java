/*
 * Wraps one media file's metadata store with a usage count and a write lock for the registry. The
 * static open builds the store for the primary and secondary types and registers it, but only when
 * the jar's directory already exists. Each save runs through write, which flushes the whole jar
 * right after the change. On any failure, write rebuilds the store from disk, so in-memory changes
 * are dropped.
 */
package com.quatetix.mscope.ems.service.metadata;

import viewer.display.MetaDataItem;

import com.quatetix.mscope.common.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

class ManagedMetaDataJar implements ManagedMetaData {
    private final MediaFileRef key;
    private final File file;
    private MetaDataStore jar;
    /**
     * Counts registry checkouts; the registry closes and unregisters this jar when the count
     * returns to zero.
     */
    private int usageCount = 0;
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Map<MetaDataFactory.MetaData, Object> dirtyItems = new HashMap<MetaDataFactory.MetaData, Object>();
    private final Map<MetaDataFactory.MetaData, Object> cachedItems = new HashMap<MetaDataFactory.MetaData, Object>();

    private ManagedMetaDataJar(MediaFileRef key, File file) throws IOException, MScopeJarException {
        this.key = key;
        this.file = file;
    }

    /**
     * When the directory is missing nothing is registered, so the registry's next lookup yields
     * the empty metadata object, and a save on it fails.
     */
    static void open(MetaDataJarRegistry registry, MediaFileRef key, boolean createIfNotFound) throws IOException, MScopeJarException {
        final File file = MetaDataFactory.getJarFile(key.getLocation(), key.getName(), ".metaDataJar", createIfNotFound);
        // Only register the jar if its directory exists
        if (new File(file.getParent()).exists()) {
            final ManagedMetaDataJar managedJar = new ManagedMetaDataJar(key, file);
            managedJar.initJar();
            registry.register(managedJar);
        }
    }

    private void initJar() throws IOException, MScopeJarException {
        jar = new GroupedMetaDataStore(file, MetaDataFactory.PRIMARY_TYPE, MetaDataFactory.SECONDARY_TYPE);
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

    @Override
    public MediaFileRef getKey() {
        return key;
    }

    @Override
    public int getUsageCount() {
        return usageCount;
    }

    @Override
    public void acquire() {
        usageCount++;
    }

    @Override
    public void release() {
        usageCount--;
    }

    /**
     * Holds the write lock so that an update and its flush are not interleaved with another write
     * on this jar.
     */
    public <I, R> R write(MetaDataAction<I, R> update, I item) throws MScopeJarException {
        final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
        writeLock.lock();
        try {
            final R result = update.apply(jar, item);
            jar.flush();
            return result;
        } catch (Exception ex) {
            try {
                // Reinitialize items
                initJar();
                throw new MScopeJarException("Could not write: " + item.toString() + " to disk, the MetaDataJar has been rolled back.");
            } catch (IOException e) {
                // Could not reinitialize, just close the resource.
                IoUtils.closeQuietly(this);
                // Closing shuts the old store, which then reports not open; the original failure
                // is chained as the cause.
                throw new MScopeJarException("Error re-initializing the meta data jar, jar closed quietly.", ex);
            }
        } finally {
            writeLock.unlock();
        }
    }
    
    @Override
    public <I extends MetaDataItem> Integer save(final MetaDataType<I> type, I item) throws MScopeJarException {
        return write(new MetaDataAction<I, Integer>() {
            @Override
            public Integer apply(MetaDataStore jar, I item) throws MScopeJarException {
                return jar.save(type, item);
            }
        }, item);
    }
}
