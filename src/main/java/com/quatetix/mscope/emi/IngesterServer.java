/*
 * Starts the ingestion process: an ingester, a scanner and an upload service, whose classes are
 * named in framework metadata. main() loads the metadata, builds a ServiceContainer, instantiates
 * each service by reflection with one shared DisposalRegistry, configures it, gives the scanner
 * the ingester, and injects all three into an IngesterServer before calling start(). start() loads
 * the metadata again, configures the server, then starts the scanner, ingester and upload service
 * in that order. stop() stops them in reverse order before the base lifecycle stops and disposes.
 * All three setters must be called before start(); otherwise start() throws a
 * NullPointerException.
 */
package com.quatetix.mscope.emi;

import viewer.display.ClassResolver;
import viewer.display.Ingester;
import viewer.display.MetaDataLoader;
import viewer.display.ScannerService;
import viewer.display.ServiceContainer;
import viewer.display.UploadService;

import com.quatetix.mscope.common.configuration.framework.FrameworkMetaData;
import com.quatetix.mscope.common.configuration.framework.service.ServiceMetaData;
import com.quatetix.mscope.common.util.lifecycle.AbstractLifecycle;
import com.quatetix.mscope.common.util.lifecycle.DisposalRegistry;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Starts the ingester, scanner and upload services described in the
 * framework metadata.
 *
 */
public class IngesterServer extends AbstractLifecycle {

    private static final Logger logger = Logger.getLogger(IngesterServer.class);

    //agents
    private Ingester ingesterService;
    /**
     * Set only through the setters; the server never creates its services itself.
     */
    private ScannerService scannerService;
    private UploadService uploadService;

    public IngesterServer(DisposalRegistry disposalRegistry) {
        super(disposalRegistry);
    }

    /** {@inheritDoc} */
    @Override
    public void start(Map configMap) throws Exception {
        // The base lifecycle starts before any service does, and stop() stops it only after all
        // three services have stopped.
        super.start(configMap);
        MetaDataLoader metaDataLoader = new MetaDataLoader();
        metaDataLoader.load();
        // Loads a fresh copy of the metadata, separate from the one main() used to build the
        // services, and configures with an empty property map.
        configure(metaDataLoader.getMetaData(), new HashMap(0));
        // Scanner first, then ingester, then upload: the exact reverse of the stop order.
        scannerService.start(new HashMap(0));
        ingesterService.start(new HashMap(0));
        uploadService.start(new HashMap(0));
    }

    /** {@inheritDoc} */
    @Override
    public final void stop() throws Exception {

        //lifecycle events
        uploadService.stop();
        // Upload is stopped before this, and the scanner last, so the shutdown order mirrors the
        // startup order.
        ingesterService.stop();
        scannerService.stop();
        super.stop();
        // Disposal comes after the base stop, so resources held by the registry are released only
        // once every service has stopped.
        dispose();
    }

    public void setIngesterService(Ingester ingesterService) {
        this.ingesterService = ingesterService;
    }

    public void setScannerService(ScannerService scannerService) {
        this.scannerService = scannerService;
    }

    public void setUploadService(UploadService uploadService) {
        this.uploadService = uploadService;
    }

    public static void main(String[] args) {
        // The instance is discarded, so only the effects of its constructor matter.
        new Bootstrap();
        try {
            // This one registry is shared by the server, the container and all three services, so
            // they all dispose through the same place.
            DisposalRegistry disposalRegistry = new DisposalRegistry();
            IngesterServer ingesterServer = new IngesterServer(disposalRegistry);
            MetaDataLoader metaDataLoader = new MetaDataLoader();
            metaDataLoader.load();
            FrameworkMetaData mainMd = metaDataLoader.getMetaData();
            ServiceContainer serviceContainer = new ServiceContainer(disposalRegistry);
            serviceContainer.setMetaDataLoader(metaDataLoader);
            // Resolves service classes by name with Class.forName on the default class loader.
            serviceContainer.setClassResolver(new ClassResolver() {
                @Override
                public Class loadClass(String className) throws Exception {
                    return Class.forName(className);
                }
            });
            serviceContainer.setProperties(new HashMap());
            // The metadata must contain an entry with exactly this name; the same holds for
            // ScannerService and UploadService.
            ServiceMetaData ingesterMd = mainMd.getService("IngesterService");
            // Each service class needs a constructor taking a single DisposalRegistry. Without
            // one, getDeclaredConstructor throws NoSuchMethodException, which the catch below
            // logs.
            Ingester ingester = (Ingester) Class.forName(ingesterMd.getClassName())
                    .getDeclaredConstructor(DisposalRegistry.class).newInstance(disposalRegistry);
            ingester.setServiceContainer(serviceContainer);
            // Configured with null as the second argument; the scanner and the upload service are
            // configured the same way.
            ingester.configureService(ingesterMd, null);
            ServiceMetaData scannerMd = mainMd.getService("ScannerService");
            ScannerService scanner = (ScannerService) Class.forName(scannerMd.getClassName())
                    .getDeclaredConstructor(DisposalRegistry.class).newInstance(disposalRegistry);
            // The scanner receives the same ingester instance that is later injected into the
            // server.
            scanner.setIngester(ingester);
            scanner.configureService(scannerMd, null);
            ServiceMetaData uploadMd = mainMd.getService("UploadService");
            UploadService upload = (UploadService) Class.forName(uploadMd.getClassName())
                    .getDeclaredConstructor(DisposalRegistry.class).newInstance(disposalRegistry);
            // Unlike the ingester, the upload service is given neither the service container nor
            // another service.
            upload.configureService(uploadMd, null);
            ingesterServer.setIngesterService(ingester);
            ingesterServer.setScannerService(scanner);
            ingesterServer.setUploadService(upload);
            // Starts the services; start() reloads the metadata on its own.
            ingesterServer.start(new HashMap(0));
        } catch (Throwable throwable) {
            logger.error("Error starting the Ingester Server!", throwable);
        }
    }
}
