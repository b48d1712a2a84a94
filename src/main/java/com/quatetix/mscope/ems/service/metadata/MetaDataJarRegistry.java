/*
 * Process-wide registry that hands out one managed metadata object per media file reference,
 * shared and counted across users. execute checks an object out, creating and registering its jar
 * if needed, applies the callback, then checks it in. The last check-in unregisters and closes the
 * object and removes its directory if that directory is left empty. All three steps are
 * synchronized on the class, so only one execute runs at a time.
 */
package com.quatetix.mscope.ems.service.metadata;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.common.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class MetaDataJarRegistry {
    private static final Logger LOG = Logger.getLogger(MetaDataJarRegistry.class);
    private static MetaDataJarRegistry instance;
    private Map<MediaFileRef, ManagedMetaData> openJars = new HashMap<MediaFileRef, ManagedMetaData>();

    private MetaDataJarRegistry() {
    }

    private synchronized static MetaDataJarRegistry getInstance() {
        if (instance == null) {
            instance = new MetaDataJarRegistry();
        }
        return instance;
    }

    private ManagedMetaData findJar(MediaFileRef key) {
        final ManagedMetaData result = openJars.get(key);
        // Returning EMPTY instead of null lets callers test by identity, as checkOut and checkIn
        // do.
        return result != null ? result : ManagedMetaData.EMPTY;
    }

    synchronized void register(ManagedMetaData metaData) {
        openJars.put(metaData.getKey(), metaData);
    }
    
    private synchronized static ManagedMetaData checkOut(MediaFileRef key, boolean createIfNotFound) throws IOException, MScopeJarException, MScopeException {
        final MetaDataJarRegistry registry = getInstance();
        ManagedMetaData managedMetaData = registry.findJar(key);
        if (managedMetaData == ManagedMetaData.EMPTY) {
            // This may register nothing when the directory is missing; the second lookup then
            // returns EMPTY, whose open and acquire do nothing.
            ManagedMetaDataJar.open(MetaDataJarRegistry.getInstance(), key, createIfNotFound);
            managedMetaData = registry.findJar(key);
        }
        // Runs on every checkout, also for a managed jar that is already open, which then reloads
        // its properties.
        managedMetaData.open();
        managedMetaData.acquire();
        return managedMetaData;
    }

    private synchronized static void checkIn(ManagedMetaData managedMetaData) throws MScopeJarException, IOException {
        if (managedMetaData != ManagedMetaData.EMPTY) {
            managedMetaData.release();
            // Example: two checkouts raise the count to 2; the first check-in leaves 1 and keeps
            // the jar, and the second reaches 0 and closes it.
            if (managedMetaData.getUsageCount() == 0) {
                final MetaDataJarRegistry registry = getInstance();
                registry.openJars.remove(managedMetaData.getKey());
                IoUtils.closeQuietly(managedMetaData);
                
                // Delete this directory if empty
                final File file = MetaDataFactory.getDirectory(managedMetaData.getKey().getLocation(), false);
                if (file.exists() && file.list().length == 0) {
                    FileUtils.deleteDirectory(file);
                }
            }
        }
    }
    
    public synchronized static <I, R> R execute(MediaFileRef key, MetaDataCallback<I, R> executor, final I item, boolean createIfNotFound) throws MScopeJarException {
        ManagedMetaData managedMetaData = null;
        
        try {
            managedMetaData = checkOut(key, createIfNotFound);
            return executor.apply(managedMetaData, item);
        } catch (Exception e) {
            throw new MScopeJarException("Error writing metadata for " + TextUtils.describe(key) + ": " + e.getMessage(), e);
        } finally {
            try {
                if (managedMetaData != null) {
                    // An IOException from check-in is only logged, so it does not replace the
                    // callback's result or exception.
                    checkIn(managedMetaData);
                }
            } catch (IOException ex) {
                LOG.error("Error checking in managed meta data for file " + TextUtils.describe(key) + ": " + ex.getMessage(), ex);
            }
        }
    }
}
