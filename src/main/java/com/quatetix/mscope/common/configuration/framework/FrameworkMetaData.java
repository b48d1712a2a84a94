package com.quatetix.mscope.common.configuration.framework;

import com.quatetix.mscope.common.configuration.MetaData;
import com.quatetix.mscope.common.configuration.framework.service.ServiceMetaData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The description of the whole framework: its settings and its services, by name.
 */
public class FrameworkMetaData extends MetaData {

    private final Map<String, ServiceMetaData> services = new LinkedHashMap<String, ServiceMetaData>();

    public FrameworkMetaData(String name, Map<String, Object> properties, Iterable<ServiceMetaData> services) {
        super(name, properties);
        for (ServiceMetaData service : services) {
            this.services.put(service.getName(), service);
        }
    }

    /**
     * @return the service of the name
     * @throws IllegalArgumentException when the framework describes no such service
     */
    public ServiceMetaData getService(String name) {
        ServiceMetaData service = services.get(name);
        if (service == null) {
            throw new IllegalArgumentException("No service '" + name + "' in " + this + ", only " + services.keySet());
        }
        return service;
    }
}
