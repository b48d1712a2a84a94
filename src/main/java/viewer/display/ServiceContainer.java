package viewer.display;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import com.quatetix.mscope.common.configuration.framework.FrameworkMetaData;
import com.quatetix.mscope.common.util.lifecycle.DisposalRegistry;

/**
 * What the services of the ingester server share: the framework metadata, the class resolver that loads the
 * classes named there, the common properties, and the disposal registry.
 */
public class ServiceContainer {

    private final DisposalRegistry disposalRegistry;
    private MetaDataLoader metaDataLoader;
    private ClassResolver classResolver;
    private Map<String, Object> properties = Collections.emptyMap();

    public ServiceContainer(DisposalRegistry disposalRegistry) {
        this.disposalRegistry = disposalRegistry;
    }

    public void setMetaDataLoader(MetaDataLoader metaDataLoader) {
        this.metaDataLoader = metaDataLoader;
    }

    public void setClassResolver(ClassResolver classResolver) {
        this.classResolver = classResolver;
    }

    @SuppressWarnings("unchecked")
    public void setProperties(Map properties) {
        this.properties = Collections.unmodifiableMap(new LinkedHashMap<String, Object>(properties));
    }

    /**
     * @return the framework metadata of the loader set
     */
    public FrameworkMetaData getMetaData() {
        if (metaDataLoader == null) {
            throw new IllegalStateException("No metadata loader set");
        }
        return metaDataLoader.getMetaData();
    }

    /**
     * @return the class of the given name, through the class resolver set
     */
    public Class loadClass(String className) throws Exception {
        if (classResolver == null) {
            throw new IllegalStateException("No class resolver set");
        }
        return classResolver.loadClass(className);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public DisposalRegistry getDisposalRegistry() {
        return disposalRegistry;
    }
}
