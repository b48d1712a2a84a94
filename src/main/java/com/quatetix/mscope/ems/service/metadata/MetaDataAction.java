package com.quatetix.mscope.ems.service.metadata;

/**
 * A change applied to the store of a meta data jar under its write lock.
 */
interface MetaDataAction<I, R> {

    R apply(MetaDataStore store, I item) throws MScopeJarException;
}
