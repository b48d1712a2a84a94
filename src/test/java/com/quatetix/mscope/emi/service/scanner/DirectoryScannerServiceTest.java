package com.quatetix.mscope.emi.service.scanner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import viewer.display.IngestRecord;
import viewer.display.Ingester;
import viewer.display.ServiceContainer;

import com.quatetix.mscope.common.configuration.framework.service.ServiceMetaData;
import com.quatetix.mscope.common.util.lifecycle.DisposalRegistry;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scanner service of the ingester server over a watched folder: each slide found (in subfolders too, and those
 * added while it runs) is handed to the ingester once; other files are not.
 */
class DirectoryScannerServiceTest {

    @Test
    void theSlidesOfTheWatchedFolderAreIngestedOnce(@TempDir Path dir) throws Exception {
        final Path watched = dir.resolve("in");
        Files.createDirectories(watched.resolve("sub"));
        Files.write(watched.resolve("a.svs"), new byte[10]);
        Files.write(watched.resolve("notes.txt"), new byte[10]);
        Files.write(watched.resolve("sub").resolve("b.svs"), new byte[10]);
        final List<String> ingested = Collections.synchronizedList(new ArrayList<String>());

        Map<String, Object> settings = new HashMap<String, Object>();
        settings.put("DirToScan", watched.toString());
        settings.put("MinimumAgeInSeconds", "0");
        settings.put("ScanIntervalSeconds", "1");
        settings.put("DeploymentMode", "SERVER");
        DirectoryScannerService scanner = new DirectoryScannerService(new DisposalRegistry());
        scanner.setIngester(new RecordingIngester(watched.toFile(), ingested));
        scanner.configureService(new ServiceMetaData("ScannerService", DirectoryScannerService.class.getName(),
            settings), null);
        scanner.start(new HashMap<String, Object>());
        try {
            waitFor(ingested, 2);
            Files.write(watched.resolve("sub").resolve("c.svs"), new byte[10]);
            waitFor(ingested, 3);
            Thread.sleep(1500L);
        } finally {
            scanner.stop();
        }
        List<String> sorted = new ArrayList<String>(ingested);
        Collections.sort(sorted);
        assertEquals(Arrays.asList("a.svs", "sub/b.svs", "sub/c.svs"), sorted);
    }

    private static void waitFor(List<String> ingested, int count) throws InterruptedException {
        for (int i = 0; i < 100 && ingested.size() < count; i++) {
            Thread.sleep(100L);
        }
    }

    /** Records the path of each file it is given, relative to the watched folder. */
    private static final class RecordingIngester implements Ingester {

        private final File root;
        private final List<String> ingested;

        private RecordingIngester(File root, List<String> ingested) {
            this.root = root;
            this.ingested = ingested;
        }

        @Override
        public String getName() {
            return "test";
        }

        @Override
        public boolean hasPluginChain(String pluginChainName) {
            return "DefaultPluginChain".equals(pluginChainName);
        }

        @Override
        public void ingest(File file, Integer priority, String pluginChainName, Map<String, Object> properties) {
            ingested.add(root.toURI().relativize(file.toURI()).getPath());
        }

        @Override
        public void ingest(IngestRecord record) {
            throw new UnsupportedOperationException("No database records here");
        }

        @Override
        public void setServiceContainer(ServiceContainer serviceContainer) {
        }

        @Override
        public void configureService(ServiceMetaData metaData, Map<String, Object> configMap) {
        }

        @Override
        public void start(Map configMap) {
        }

        @Override
        public void stop() {
        }
    }
}
