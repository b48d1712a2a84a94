package com.quatetix.mscope.emi.service.scanner;

import viewer.display.DirectoryTracker;
import viewer.display.Ingester;
import viewer.display.ScanConfig;
import viewer.display.ScanService;
import viewer.display.ScannerService;
import viewer.display.TrackerFactory;

import com.quatetix.mscope.common.configuration.DeploymentMode;
import com.quatetix.mscope.common.configuration.framework.service.ServiceMetaData;
import com.quatetix.mscope.common.util.lifecycle.AbstractLifecycle;
import com.quatetix.mscope.common.util.lifecycle.DisposalRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * The scanner service of the ingester server: scans the directories of its settings ({@code DirToScan},
 * {@code AllowedFormats}, {@code MinimumAgeInSeconds}, {@code PluginChainName} ... as {@link ScanService} reads
 * them) every {@code ScanIntervalSeconds} (default 30) and hands the media found to the ingester. Further settings:
 * {@code Enabled} (scan subdirectories too, default true) and {@code DeploymentMode} ({@code SERVER} or
 * {@code LOCAL}, default LOCAL). What it learns of each directory is kept while the server runs.
 */
public class DirectoryScannerService extends AbstractLifecycle implements ScannerService {

    private static final Logger LOG = Logger.getLogger(DirectoryScannerService.class);

    private final TrackerFactory trackers = new MemoryTrackerFactory();
    private Ingester ingester;
    private ScanService scanService;
    private ScheduledExecutorService timer;

    public DirectoryScannerService(DisposalRegistry disposalRegistry) {
        super(disposalRegistry);
    }

    @Override
    public void setIngester(Ingester ingester) {
        this.ingester = ingester;
    }

    @Override
    public void configureService(ServiceMetaData metaData, Map<String, Object> configMap) throws Exception {
        configure(metaData, configMap);
    }

    @Override
    public synchronized void start(Map configMap) throws Exception {
        if (ingester == null) {
            throw new IllegalStateException("No ingester set for " + this);
        }
        super.start(configMap);
        Map<String, Object> settings = getSettings();
        ScanConfig config = new ScanConfig(settings);
        boolean enabled = config.get("Enabled", Boolean.TRUE).booleanValue();
        DeploymentMode mode = DeploymentMode.valueOf(config.get("DeploymentMode", DeploymentMode.LOCAL.name())
            .toUpperCase());
        int interval = config.get("ScanIntervalSeconds", Integer.valueOf(30)).intValue();
        scanService = new ScanService(config, ingester, enabled, mode, trackers);
        scanService.initialize(settings);
        timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                return new Thread(task, "scanner-service");
            }
        });
        final ScanService scanning = scanService;
        timer.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    int count = 0;
                    for (File file : scanning.scan()) {
                        count++;
                    }
                    LOG.debug("Scan done, " + count + " media handed to the ingester");
                } catch (Throwable t) {
                    LOG.error("Scan failed", t);
                }
            }
        }, 0, interval, TimeUnit.SECONDS);
    }

    @Override
    public synchronized void stop() throws Exception {
        if (timer != null) {
            timer.shutdownNow();
            timer = null;
        }
        if (scanService != null) {
            scanService.stop();
            scanService = null;
        }
        super.stop();
    }

    /**
     * Keeps the state of the scanned directories in memory.
     */
    private static final class MemoryTrackerFactory implements TrackerFactory {

        private final Map<File, MemoryTracker> trackers = new ConcurrentHashMap<File, MemoryTracker>();

        @Override
        public DirectoryTracker create(File directory) {
            File key = directory.getAbsoluteFile();
            MemoryTracker tracker = trackers.get(key);
            if (tracker == null) {
                tracker = new MemoryTracker();
                trackers.put(key, tracker);
            }
            return tracker;
        }

        @Override
        public void delete(File directory) {
            trackers.remove(directory.getAbsoluteFile());
        }
    }

    private static final class MemoryTracker implements DirectoryTracker {

        private final Set<String> directories = new LinkedHashSet<String>();
        private final Set<File> files = new LinkedHashSet<File>();
        private long lastFullScan;

        @Override
        public synchronized boolean isTracked() {
            return lastFullScan != 0;
        }

        @Override
        public synchronized Iterable<String> getDirectories() {
            return new ArrayList<String>(directories);
        }

        @Override
        public synchronized void addDirectory(String name) {
            directories.add(name);
        }

        @Override
        public synchronized void removeDirectory(String name) {
            directories.remove(name);
        }

        @Override
        public synchronized Collection<File> getFiles() {
            return new ArrayList<File>(files);
        }

        @Override
        public synchronized void removeFile(File file) {
            files.remove(file);
        }

        @Override
        public synchronized void markFullScan() {
            lastFullScan = System.currentTimeMillis();
        }

        @Override
        public synchronized long getLastFullScan() {
            return lastFullScan;
        }
    }
}
