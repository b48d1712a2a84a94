package com.quatetix.mscope.common.marshalling.metadata;

import com.quatetix.mscope.common.util.NamedValue;

/**
 * Metadata source providing access to metadata about some object.
 *
 */
public interface MetadataSource {
    /**
     * Lookup metadata value
     *
     * @param id string to lookup
     * @return metadata value or null if there is none
     */
    String getValue(String id);

    /**
     * Iterate through all metadata elements if any
     * 
     * @return iterable to retrieve metadata info with
     */
    Iterable<NamedValue> getParameters();

}
