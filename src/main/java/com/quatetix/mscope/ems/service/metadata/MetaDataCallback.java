package com.quatetix.mscope.ems.service.metadata;

/**
 * Work done with the checked-out meta data jar of a media file.
 */
public interface MetaDataCallback<I, R> {

    R apply(ManagedMetaData metaData, I item) throws MScopeJarException;
}
