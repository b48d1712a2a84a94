/*
 * Answers metadata lookups from whatever iterable it holds. A lookup walks the pairs in order and
 * returns the first match, so with duplicate keys the earliest value wins.
 */
package com.quatetix.mscope.common.marshalling.metadata;

import com.quatetix.mscope.common.util.NamedValue;

public class SimpleMetadata implements MetadataSource {
    private Iterable<NamedValue> parameters;
    private String name;

    public SimpleMetadata(String name, Iterable<NamedValue> parameters) {
        this.name = name;
        this.parameters = parameters;
    }

    /**
     * Leaves parameters null, so setParameters must be called before getValue is used.
     */
    protected SimpleMetadata(String name) {
        this(name, null);
    }

    protected void setParameters(Iterable<NamedValue> parameters) {
        this.parameters = parameters;
    }

    @Override
    public String getValue(String id) {
        for (NamedValue item : parameters) {
            if (id.equals(item.getName())) return item.getValue();
        }
        return null;
    }

    @Override
    public Iterable<NamedValue> getParameters() {
        return parameters;
    }
}
