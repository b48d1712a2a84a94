package viewer.display;

import java.util.Map;

import org.apache.log4j.Logger;

import com.quatetix.mscope.common.configuration.framework.service.ServiceMetaData;
import com.quatetix.mscope.common.framework.plugin.impl.filesystem.UploadPlugin;
import com.quatetix.mscope.common.util.lifecycle.AbstractLifecycle;
import com.quatetix.mscope.common.util.lifecycle.DisposalRegistry;

/**
 * The upload service of the ingester server: once started, it uploads the files of its settings
 * ({@code FilesToUpload}, {@code UploadUrl}, ... as the {@link UploadPlugin} reads them) in a background thread.
 */
public class UploadService extends AbstractLifecycle {

    private static final Logger LOG = Logger.getLogger(UploadService.class);

    private final UploadPlugin plugin = new UploadPlugin();
    private Thread worker;

    public UploadService(DisposalRegistry disposalRegistry) {
        super(disposalRegistry);
    }

    /**
     * Configures the service and its upload plugin with the service's metadata and the given settings over them.
     */
    public void configureService(ServiceMetaData metaData, Map<String, Object> configMap) throws Exception {
        configure(metaData, configMap);
        plugin.configure(metaData, configMap);
    }

    @Override
    public synchronized void start(Map configMap) throws Exception {
        super.start(configMap);
        final Map<String, Object> context = getSettings();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    plugin.execute(context);
                    LOG.info("Upload finished");
                } catch (Exception e) {
                    LOG.error("Upload failed", e);
                } finally {
                    try {
                        plugin.reset();
                    } catch (Exception e) {
                        LOG.warn("Could not reset the upload plugin", e);
                    }
                }
            }
        }, "upload-service");
        worker.setDaemon(true);
        worker.start();
    }

    @Override
    public synchronized void stop() throws Exception {
        if (worker != null) {
            worker.interrupt();
            worker = null;
        }
        super.stop();
    }
}
