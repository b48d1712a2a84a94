package com.quatetix.mscope.common.configuration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The description of a configurable part (the framework, a service, a plugin): its name and its settings.
 */
public class MetaData {

    private final String name;
    private final Map<String, Object> properties;

    public MetaData(String name, Map<String, Object> properties) {
        this.name = name;
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(properties));
    }

    public String getName() {
        return name;
    }

    /**
     * @return the settings, by name
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + "]";
    }
}
