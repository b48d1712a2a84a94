package viewer.display;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

import com.quatetix.mscope.common.configuration.framework.FrameworkMetaData;
import com.quatetix.mscope.common.configuration.framework.service.ServiceMetaData;

/**
 * Loads the framework metadata of the ingester server from a properties file: the file named by the system
 * property {@code mscope.framework}, else the class path resource {@code framework.properties}. The file holds
 * <pre>
 * framework.name=...                 (optional)
 * framework.&lt;setting&gt;=...        settings of the framework
 * services=IngesterService,ScannerService,UploadService
 * service.&lt;name&gt;.class=...          the class implementing the service
 * service.&lt;name&gt;.&lt;setting&gt;=...    settings of the service
 * </pre>
 */
public class MetaDataLoader {

    private static final Logger LOG = Logger.getLogger(MetaDataLoader.class);

    /** The system property naming the metadata file. */
    public static final String FILE_PROPERTY = "mscope.framework";

    private static final String RESOURCE = "framework.properties";

    private FrameworkMetaData metaData;

    /**
     * Reads the metadata.
     *
     * @throws IOException when there is no metadata, or it cannot be read or lacks a service's class
     */
    public void load() throws IOException {
        Properties properties = new Properties();
        String path = System.getProperty(FILE_PROPERTY);
        InputStream in;
        String origin;
        if (path != null && path.trim().length() > 0) {
            origin = path.trim();
            in = new FileInputStream(new File(origin));
        } else {
            origin = "class path resource " + RESOURCE;
            in = MetaDataLoader.class.getClassLoader().getResourceAsStream(RESOURCE);
            if (in == null) {
                throw new IOException("No framework metadata: set the system property " + FILE_PROPERTY
                    + " or provide the " + origin);
            }
        }
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        metaData = parse(properties, origin);
        LOG.info("Loaded " + metaData + " from " + origin);
    }

    /**
     * @return the metadata read by {@link #load()}
     * @throws IllegalStateException when nothing was loaded yet
     */
    public FrameworkMetaData getMetaData() {
        if (metaData == null) {
            throw new IllegalStateException("The framework metadata is not loaded");
        }
        return metaData;
    }

    static FrameworkMetaData parse(Properties properties, String origin) throws IOException {
        List<ServiceMetaData> services = new ArrayList<ServiceMetaData>();
        for (String name : properties.getProperty("services", "").split(",")) {
            name = name.trim();
            if (name.length() == 0) {
                continue;
            }
            String className = properties.getProperty("service." + name + ".class");
            if (className == null || className.trim().length() == 0) {
                throw new IOException("The service " + name + " in " + origin + " has no class (service." + name
                    + ".class)");
            }
            Map<String, Object> settings = withPrefix(properties, "service." + name + ".");
            settings.remove("class");
            services.add(new ServiceMetaData(name, className.trim(), settings));
        }
        Map<String, Object> frameworkSettings = withPrefix(properties, "framework.");
        Object name = frameworkSettings.remove("name");
        return new FrameworkMetaData(name != null ? name.toString() : "framework", frameworkSettings, services);
    }

    private static Map<String, Object> withPrefix(Properties properties, String prefix) {
        Map<String, Object> settings = new LinkedHashMap<String, Object>();
        for (String key : properties.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                settings.put(key.substring(prefix.length()), properties.getProperty(key).trim());
            }
        }
        return settings;
    }
}
