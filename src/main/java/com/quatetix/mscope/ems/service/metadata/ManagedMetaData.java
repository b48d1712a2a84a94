/*
 * Adds to the closeable lifecycle a media file reference key, a usage count with acquire and
 * release, and a save method, for metadata the registry hands out per media file.
 */
package com.quatetix.mscope.ems.service.metadata;

import viewer.display.MetaDataItem;

import com.quatetix.mscope.common.media.MScopeException;
import com.quatetix.mscope.ems.imaging.virtual.CloseableImage;

import java.io.IOException;

public interface ManagedMetaData extends CloseableImage {
    /**
     * Returned by the registry when no jar is registered for a key: lifecycle calls do nothing, it
     * reports closed with no key and zero use, and any save fails with MScopeJarException.
     */
    public static ManagedMetaData EMPTY = new ManagedMetaData() {
        @Override
        public MediaFileRef getKey() {
            return null;
        }

        @Override
        public int getUsageCount() {
            return 0;
        }

        @Override
        public void acquire() {
        }

        @Override
        public void release() {
        }

        @Override
        public boolean isOpen() {
            return false;
        }

        @Override
        public void open() throws MScopeException, IOException {
        }

        @Override
        public void close() throws IOException {
        }

        @Override
        public <I extends MetaDataItem> Integer save(MetaDataType<I> MetaDataType, I item) throws MScopeJarException {
            throw new MScopeJarException("Cannot save item to an empty managedmetadata");
        }
    };

    public MediaFileRef getKey();

    public int getUsageCount();

    public void acquire();

    public void release();

    public <I extends MetaDataItem> Integer save(MetaDataType<I> MetaDataType, final I item) throws MScopeJarException;
}
