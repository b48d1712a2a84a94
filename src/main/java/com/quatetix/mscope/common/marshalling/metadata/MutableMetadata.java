/*
 * Collects key/value pairs into a list that it hands to the parent class as its parameters.
 * Entries added later therefore appear in getValue and getParameters results, in the order they
 * were added.
 */
package com.quatetix.mscope.common.marshalling.metadata;

import com.quatetix.mscope.common.util.ImmutableNameValuePair;
import com.quatetix.mscope.common.util.NamedValue;

import java.util.LinkedList;
import java.util.List;

/**
 * A builder for building metadata.
 *
 */
public class MutableMetadata extends SimpleMetadata implements MetadataEditor {

    private List<NamedValue> items = new LinkedList<NamedValue>(); 

    public MutableMetadata(String name) {
        super(name);
        setParameters(items);
    }

    @Override
    public void addParameter(String key, String value) {
        items.add(new ImmutableNameValuePair(key, value));
    }
}
