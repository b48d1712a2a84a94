package com.quatetix.mscope.common.configuration.framework.service;

import com.quatetix.mscope.common.configuration.MetaData;

import java.util.Map;

/**
 * The description of a service of the framework: its name, the class that implements it, and its settings.
 */
public class ServiceMetaData extends MetaData {

    private final String className;

    public ServiceMetaData(String name, String className, Map<String, Object> properties) {
        super(name, properties);
        this.className = className;
    }

    /**
     * @return the fully qualified name of the class implementing the service
     */
    public String getClassName() {
        return className;
    }
}
