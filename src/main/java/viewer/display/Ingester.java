package viewer.display;

import com.quatetix.mscope.common.configuration.framework.service.ServiceMetaData;

import java.io.File;
import java.util.Map;

/**
 * The ingester service of the ingester server: runs the media found by the scanners through a plugin chain
 * (conversion, thumbnails, upload ...). The implementation is named in the framework metadata.
 */
public interface Ingester {

    /**
     * @return the name of the ingester (as the server knows it): the URL of the remote server API that its scanners
     * report to
     */
    String getName();

    /**
     * @return whether the ingester has a plugin chain of the name
     */
    boolean hasPluginChain(String pluginChainName);

    /**
     * Ingests a media file.
     *
     * @param file the media file
     * @param priority the priority of the media, -1 for the default
     * @param pluginChainName the plugin chain to run
     * @param properties further properties of the media, or null
     */
    void ingest(File file, Integer priority, String pluginChainName, Map<String, Object> properties) throws Exception;

    /**
     * Ingests the media described by a database record.
     */
    void ingest(IngestRecord record) throws Exception;

    void setServiceContainer(ServiceContainer serviceContainer);

    /**
     * Configures the service with its metadata and the given settings over them (may be null).
     */
    void configureService(ServiceMetaData metaData, Map<String, Object> configMap) throws Exception;

    void start(Map configMap) throws Exception;

    void stop() throws Exception;
}
