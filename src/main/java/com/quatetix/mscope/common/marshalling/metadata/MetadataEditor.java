package com.quatetix.mscope.common.marshalling.metadata;

/**
 * Adds entries to a set of metadata.
 */
public interface MetadataEditor {

    void addParameter(String key, String value);
}
