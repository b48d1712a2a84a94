/*
 * Narrows open so that implementations may throw only IOException, not MScopeException.
 */
package com.quatetix.mscope.ems.service.metadata;

import com.quatetix.mscope.ems.imaging.virtual.CloseableImage;

import java.io.IOException;

public interface MetaDataLoadable extends CloseableImage {
    @Override
    public void open() throws IOException;
}
