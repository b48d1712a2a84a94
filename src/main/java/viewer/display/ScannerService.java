package viewer.display;

import com.quatetix.mscope.common.configuration.framework.service.ServiceMetaData;

import java.util.Map;

/**
 * The scanner service of the ingester server: watches the places of its settings (directories, a database table)
 * for new media and hands them to the {@link Ingester}. The implementation is named in the framework metadata.
 */
public interface ScannerService {

    /**
     * @param ingester the ingester that the media found are handed to
     */
    void setIngester(Ingester ingester);

    /**
     * Configures the service with its metadata and the given settings over them (may be null).
     */
    void configureService(ServiceMetaData metaData, Map<String, Object> configMap) throws Exception;

    void start(Map configMap) throws Exception;

    void stop() throws Exception;
}
