package com.quatetix.mscope.ems.imaging.virtual;

import viewer.display.KeyedFactory;
import viewer.display.ModelPredicate;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.EntryVisitor;
import com.quatetix.mscope.ems.imaging.virtual.type.mscopejar.MScopeJarImage;
import com.quatetix.mscope.ems.imaging.virtual.util.FormatNotSupportedException;
import com.quatetix.mscope.ems.imaging.virtual.util.VirtualImageUtils;
import com.quatetix.mscope.common.media.MScopeException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Central point for serializing access to virtual slides.
 *
 */
public class VirtualImagePool implements KeyedFactory,
        Destroyable{

    private static final Logger LOG =
            Logger.getLogger(VirtualImagePool.class);
    /**
     * Shared pool; the constructor stays protected so that subclasses can override createImage.
     */
    private static final VirtualImagePool INSTANCE =
            new VirtualImagePool();

    /**
     * maps each checked out {@link File} to its pooled image
     */
    private final Map<File, PooledImage> fileImageMap =
            new HashMap<File, PooledImage>();

    /**
     * Reference count of each checked out image; an image is in this map exactly when it is in
     * fileImageMap.
     */
    private final Map<PooledImage, FileEntry> entryByImage =
            new HashMap<PooledImage, FileEntry>();

    /**
     * Reverse lookup from the image handed out to its pooled entry, used by checkInImage.
     */
    private final Map<VirtualImage, PooledImage> fileByImage =
            new HashMap<VirtualImage, PooledImage>();

    /**
     * Maps derived caches to original images
     */
    private final Map<VirtualImage,VirtualImage> derivedImages =
            new HashMap<VirtualImage,VirtualImage>();

    /**
     * Limits only idle images kept open; checked out images are not counted.
     */
    private int maxOpenImages = 2;

    /**
     * This map keeps idle images open; the eldest is closed once more than
     * maxOpenImages are held.
     */
    private final Map<File, PooledImage> idleImageCache =
            new LinkedHashMap<File, PooledImage>() {
                @Override
                protected boolean removeEldestEntry(Map.Entry eldest) {

                    // Called by LinkedHashMap after each put. Insertion order makes the eldest the
                    // image idle the longest, because check out removes entries and check in adds
                    // them again.
                    if (size() <= maxOpenImages) {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Currently containing " + size() + " " +
                                    "of " + maxOpenImages + " possible " +
                                    "entries, no removal necessary");
                        }
                        return false;
                    }

                    try {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug("Reached " + maxOpenImages + ", closing " +
                                    "virtual image '" + eldest.getKey() + "' ..." );
                        }

                        ((PooledImage)eldest.getValue()).close();
                    } catch (Throwable e) {
                        LOG.error("Failed to close image '" + eldest.getKey() +
                                "'!", e);
                    }
                    // The entry is dropped even when closing it failed, so the cache never holds
                    // more than maxOpenImages.
                    return true;
                }
            };

    protected VirtualImagePool() {
    }

    /**
     * Check out slide for the given filename
     *
     * @param file File name
     * @return {@link VirtualImage} object or null if an error occurred.
     */
    public VirtualImage checkOut(File file) {
        try {
        // Scale 1 and no derivative, so the original image is returned. Any failure becomes a null
        // return after logging.
        return checkOutWithFactory(file, 1f, false, this);
        } catch (Exception e) {
            LOG.error("Could not check out image " + file, e);
            return null;
        }
    }

    public void checkIn(VirtualImage image) {
        try {
            checkInImage(image);
        } catch (MScopeException e) {
            LOG.error("Could not check in image " + image, e);
        }
    }

    @Override
    public void visit(EntryVisitor eventVisitor) {
       throw new UnsupportedOperationException();
    }

    @Override
    public boolean test(ModelPredicate modelPredicate) {
        throw new UnsupportedOperationException();
    }

    /**
     * Checks out the given {@link File} and returns a {@link VirtualImage}
     * which is ready for usage. After using this storage it should be checked
     * in again, so that the pool is able to close it when necessary.
     *
     * @param file The {@link File} to use as a data source
     * @param scale
     * @param createScaledDeivative
     * @return {@link VirtualImage} object useable for reading tile data
     * @throws MScopeException If something went wrong opening the image
     * @throws IOException If something goes wrong access resources
     * @throws FormatNotSupportedException If the format is not supported by the internal storage impl
     */
    public VirtualImage checkOutWithScale(File file, float scale, boolean createScaledDeivative)
            throws MScopeException, IOException, FormatNotSupportedException {
        return checkOutWithFactory(file, scale, createScaledDeivative,null);
    }

    public synchronized VirtualImage checkOutWithFactory(File file, float scale, boolean createScaledDeivative,
                                             KeyedFactory<File, VirtualImage, VirtualImage> factory)
            throws MScopeException, IOException, FormatNotSupportedException {
        // ask the pool if the image is already open and can be served
        // immediately
        PooledImage fileEntry = fileImageMap.get(file);

        // if not, then maybe it's in the cache map
        if (fileEntry == null) {
            // Removing it from the idle cache means eviction cannot close an image while it is
            // checked out.
            fileEntry = this.idleImageCache.remove(file);
            if (fileEntry == null) {
                LOG.debug("Opening virtual image \"" + file + "\"");

                // if not in both maps, create a new one and check it out immediately
                // if everything is ok, open the slide and add it to the file name
                // to slide map
                VirtualImage newStore = createImage(file, factory != null ? factory : this);
                // See if we created a higher level cache for better scaled loading
                VirtualImage subImage = null;
                if (VirtualImageUtils.isMScopeJarImage(newStore)) {
                    if (VirtualImageUtils.isBasicFormat(newStore)) {
                        subImage = VirtualImageUtils.toMScopeJarImage(newStore);
                    }
                }
                fileEntry = new PooledImage(newStore, subImage, file);
                try {
                    fileEntry.open();
                } catch (MScopeException e) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Closing Image: " + file + " that crashed abruptly...", e);
                    }
                    // PooledImage.open() already closes the main image on its own failure. This
                    // also covers a sub image that fails after the main image opened.
                    fileEntry.close();
                    throw e;
                } catch (IOException e) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Closing Image: " + file + " that crashed abruptly...", e);
                    }
                    fileEntry.close();
                    throw e;
                }
            }
            // All three lookup maps are filled together; checkInImage removes all three when the
            // count reaches zero.
            fileImageMap.put(file, fileEntry);
            entryByImage.put(fileEntry, new FileEntry(file));
            fileByImage.put(fileEntry.image, fileEntry);
        }

        // acquire the image, use reference counting
        entryByImage.get(fileEntry).acquire();

        if (createScaledDeivative) {
            // -1 means no specific scale. A scale that has no exact quality match falls back to
            // the largest available quality.
            if (scale!=-1 && fileEntry.supportsScale(scale)) {
                // The cast holds because supportsScale and hasScales are only true when a sub
                // image was created as an MScopeJarImage.
                VirtualImage scaledImage = ((MScopeJarImage)fileEntry.subImage).withQuality(scale);
                // Each derived image maps back to its original so that check in can resolve it.
                derivedImages.put(scaledImage,fileEntry.image);
                return scaledImage;
            } else if (fileEntry.hasScales()) {
                VirtualImage scaledImage = ((MScopeJarImage)fileEntry.subImage).withQuality(fileEntry.getMaxScale());
                derivedImages.put(scaledImage,fileEntry.image);
                return scaledImage;
            }
        }
        return fileEntry.image;
    }

    protected VirtualImage createImage(File file, KeyedFactory<File, VirtualImage, VirtualImage> factory) throws IOException, MScopeException, FormatNotSupportedException {
       return VirtualImageUtils.open(file, false, true, factory);
    }

    /**
     * Checks in an {@link VirtualImage} so that the pool is able to close it
     * correctly when it is no longer needed. It is important to use this
     * method when finished using the {@link VirtualImage}.
     *
     * @param image The image.
     * @throws MScopeException If something went wrong checking in the {@link VirtualImage}
     */
    public synchronized void checkInImage(VirtualImage image)
            throws MScopeException {
        // a derived image is checked in through its original image
        if (derivedImages.containsKey(image)) {
            // A derived image is counted against its original image.
            image = derivedImages.get(image);
        }

        // the file entry may be null or not, depending on what happened to
        // the VirtualImage before calling the check in method. We can only
        // check in if it's a valid file entry.
        PooledImage fileEntry = fileByImage.get(image);
        // When the image is unknown, fileEntry is null. HashMap accepts the null key, so entry is
        // null here and no exception is thrown.
        FileEntry entry = entryByImage.get(fileEntry);
        if (entry == null) {
            LOG.error("Can't check in image, because it was not checked out!");
            return;
        }

        // release the entry
        entry.release();

        // if the usage count is back to zero, move it from the open file map
        // to the cache map, which closes it once the max open image limit is
        // exceeded
        if (entry.getRefCount() <= 0) {
            // add it into the cache map
            idleImageCache.put(entry.file, fileEntry);
            // The image stays open in the idle cache; only the checked out mappings are dropped.
            fileImageMap.remove(entry.file);
            entryByImage.remove(fileEntry);
            fileByImage.remove(image);
            // Drop the mappings of any derived images
            if (derivedImages.containsValue(image)) {
                // Iterates over a copy so that entries can be removed during the loop.
                for (Map.Entry<VirtualImage,VirtualImage> derivedImage :
                        new ArrayList<Map.Entry<VirtualImage,VirtualImage>>(derivedImages.entrySet())) {
                    // Compared by identity, so only derived images of this exact original are
                    // dropped.
                    if (derivedImage.getValue() == image) {
                        // Remove the mapping from pool
                        derivedImages.remove(derivedImage.getKey());
                    }
                }
            }
        }

        // this is to ensure that the log is only calculated if the mode is
        // is set to debug mode
        if (LOG.isDebugEnabled()) {
            LOG.debug("VirtualImagePool.checkinVirtualImage(" + image + ")");
            logPoolState();
        }
    }

    /**
     * After check in, a file remains open in the cache. To free the file
     * access immediately, pass the file name to this method.
     *
     * @param file The file that should be closed.
     */
    public synchronized boolean closeCachedImage(File file) {
        boolean success = false;
        // check if it is there a cache map entry to be closed
        if (idleImageCache.containsKey(file)) {
            try {
                // The entry leaves the cache before close(), so it is gone even if closing fails.
                PooledImage entry = idleImageCache.remove(file);
                entry.close();
                success = true;
                // if it was a multi image...
                if (entry.image instanceof ImageSourceCollection) {
                    // ... close all cached sub images
                    for (VirtualImage potentialChild : ((ImageSourceCollection)entry.image).getImages()) {
                        if (potentialChild instanceof ImageFileInfo) {
                            // Recurses only for children that are themselves idle in the cache.
                            // Any other child just logs a warning.
                            closeCachedImage(((ImageFileInfo)potentialChild).getFile());
                        }
                    }
                }

            } catch (Exception e) {
                LOG.error("Could not close file " + file);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Exception while trying to close file " + file, e);

                }
            }
        }
        else {
            // Images that are checked out are never closed here; they must be checked in first.
            LOG.warn("Image file " + file + " not closable at the moment" +
                    ( fileImageMap.containsKey(file) ? ", it is currently in use" : ", it is not open") );
        }
        return success;
    }

    /**
     * Clears the store caches. Should be called on shutdown.
     */
    @Override
    public void destroy() {
        // close all open files from open file map
        for (File file : new ArrayList<File>(fileImageMap.keySet())) {
            try {

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Closing virtual image '" + file + "'..." );
                }

                PooledImage e = fileImageMap.remove(file);
                if (e != null) {
                    e.close();
                }
            } catch (Throwable e) {
                LOG.error("Failed to close image '" + file + "'!", e);
            }
        }

        for (File file : new ArrayList<File>(idleImageCache.keySet())) {
            try {
                LOG.debug("Closing virtual image '" + file + "'..." );
                idleImageCache.remove(file).close();
            } catch (Throwable e) {
                LOG.error("Failed to close image '" + file + "'!", e);
            }
        }

        entryByImage.clear();
    }

    public static VirtualImagePool getInstance() {
        return INSTANCE;
    }

    public void logPoolState() {
        if (LOG.isDebugEnabled()) {
            logFileMap("VirtualImagePool.fileImageMap_", fileImageMap);
            logFileMap("VirtualImagePool.fileImageCacheMap_", idleImageCache);
            logEntryMap("VirtualImagePool.imageEntry2FileEntryMap_", entryByImage);
        }
    }

    private static void logFileMap(String name,
                                   Map<File, PooledImage> map) {
        LOG.debug(name + ": " + map.size() + " entries:");
        for (Map.Entry<File, PooledImage> e : map.entrySet()) {
            LOG.debug("    " + e.getKey() + " -> " + e.getValue());
        }
    }

    private static void logEntryMap(String name,
                             Map<PooledImage, FileEntry> map) {
        LOG.debug(name + ": " + map.size() + " entries:");
        for (Map.Entry<PooledImage, FileEntry> e : map.entrySet()) {
            LOG.debug("    " + e.getKey() + " -> " + e.getValue());
        }
    }

    @Override
    public void release(Object image) {
        // KeyedFactory bridge: release checks the image in, and failures are only logged.
        checkIn((VirtualImage)image);
    }

    @Override
    public Object create(Object file) {
        // May return null when the image cannot be checked out.
        return checkOut((File)file);
    }

    /**
     * Holds an opened image, its optional scaled sub image and the file it was opened from
     */
    private class PooledImage {
        VirtualImage image;
        VirtualImage subImage;
        File file;

        public PooledImage(VirtualImage image, VirtualImage subImage, File file) {
            this.image = image;
            this.subImage = subImage;
            this.file = file;
        }

        /**
         * Needs an exact float match: 0.5f matches only a stored quality of 0.5.
         */
        public boolean supportsScale(float scale) {
            if (subImage != null) {
                for (Float quality : ((MScopeJarImage)subImage).getQualities()) {
                    if (quality == scale) {
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean hasScales() {
            if (subImage != null) {
                Float[] qualities = ((MScopeJarImage)subImage).getQualities();
                if (qualities != null && qualities.length>0) {
                    return true;
                }
            }
            return false;
        }

        public float getMaxScale() {
            // Stays -1 when there is no sub image.
            float scale = -1;
            if (subImage != null) {
                for (Float quality : ((MScopeJarImage)subImage).getQualities()) {
                    if (quality > scale) {
                        scale = quality;
                    }
                }
            }
            return scale;
        }

        public void open() throws MScopeException, IOException {
            if (image != null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Opening image file " + file);
                }
                try {
                    // Every failure of the main image closes it first. Checked exceptions other
                    // than MScopeException and IOException, and LinkageError, are rethrown as
                    // MScopeException.
                    image.open();
                } catch (MScopeException e) {
                    closeQuietly();
                    throw e;
                } catch (IOException e) {
                    closeQuietly();
                    throw e;
                } catch (Exception e) {
                    closeQuietly();
                    throw new MScopeException(e);
                } catch (LinkageError e) {
                    closeQuietly();
                    throw new MScopeException(e);
                }
            }
            // The sub image is opened only after the main image opened.
            if (subImage != null) {
                subImage.open();
            }
        }

        public void close() throws MScopeException, IOException {
            // The isOpen() checks skip images that are already closed, such as one closed by
            // closeQuietly().
            if (image != null && image.isOpen()) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Closing image file " + file);
                }
                image.close();
            }
            if (subImage != null && subImage.isOpen()) {
                subImage.close();
            }
        }

        private void closeQuietly() {
            // Close errors are only logged so that the original open failure is the one rethrown.
            if (image != null) {
                try {
                    image.close();
                } catch (Exception e1) {
                    LOG.debug(e1);
                } catch (LinkageError e1) {
                    LOG.debug(e1);
                }
            }
        }
    }

    /**
     * Holds a checked out file and its reference count
     */
    private static class FileEntry {
        private File file     = null;
        private int refCount = 0;

        private FileEntry(File file) {
            this.file = file; 
        }

        private void acquire() {
            this.refCount++;
        }

        private void release() {
            // The count is not kept from going negative; check in treats any value of zero or
            // below as idle.
            this.refCount--;
        }

        private int getRefCount() {
            return this.refCount;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("FileEntry: ");
            sb.append(this.file);
            sb.append(" refCount: ");
            sb.append(this.refCount);
            return sb.toString();
        }
    }
}
