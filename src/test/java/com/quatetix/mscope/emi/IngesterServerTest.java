package com.quatetix.mscope.emi;

import static org.junit.jupiter.api.Assertions.assertEquals;

import viewer.display.Ingester;
import viewer.display.ScannerService;

import com.quatetix.mscope.common.configuration.framework.service.ServiceMetaData;
import com.quatetix.mscope.common.util.lifecycle.DisposalRegistry;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The ingester server started from its framework metadata: the scanner hands a slide to the ingester, whose plugin
 * chain uploads it to a loopback upload endpoint.
 */
class IngesterServerTest {

    /** Stands in for a directory scanner: hands the file of its settings to the ingester when started. */
    public static class OneFileScanner implements ScannerService {

        private Ingester ingester;
        private Map<String, Object> settings;

        public OneFileScanner(DisposalRegistry disposalRegistry) {
        }

        @Override
        public void setIngester(Ingester ingester) {
            this.ingester = ingester;
        }

        @Override
        public void configureService(ServiceMetaData metaData, Map<String, Object> configMap) {
            settings = metaData.getProperties();
        }

        @Override
        public void start(Map configMap) throws Exception {
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("FilesToUpload", settings.get("File"));
            ingester.ingest(new File((String) settings.get("File")), Integer.valueOf(-1),
                (String) settings.get("PluginChainName"), properties);
        }

        @Override
        public void stop() {
        }
    }

    @Test
    void theScannedSlideRunsThroughThePluginChainOfTheMetadata(@TempDir Path dir) throws Exception {
        final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mediaapi/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                requests.add(exchange.getRequestMethod() + " "
                    + URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8"));
                byte[] reply = "0".getBytes(StandardCharsets.US_ASCII);
                exchange.sendResponseHeaders(200, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        String oldFramework = System.getProperty("mscope.framework");
        try {
            Path slide = dir.resolve("case1.svs");
            Files.write(slide, new byte[1234]);
            Path framework = dir.resolve("framework.properties");
            Writer out = Files.newBufferedWriter(framework, StandardCharsets.ISO_8859_1);
            String upload = "http://127.0.0.1:" + server.getAddress().getPort() + "/mediaapi/upload";
            out.write("services=IngesterService,ScannerService,UploadService\n"
                + "service.IngesterService.class=com.quatetix.mscope.emi.service.ingester.PluginChainIngester\n"
                + "service.IngesterService.PluginChains=DefaultPluginChain\n"
                + "service.IngesterService.PluginChain.DefaultPluginChain=upload\n"
                + "service.IngesterService.Plugin.upload.class="
                + "com.quatetix.mscope.common.framework.plugin.impl.filesystem.UploadPlugin\n"
                + "service.IngesterService.Plugin.upload.UploadUrl=" + upload + "\n"
                + "service.ScannerService.class=" + OneFileScanner.class.getName() + "\n"
                + "service.ScannerService.PluginChainName=DefaultPluginChain\n"
                + "service.ScannerService.File=" + slide.toString().replace("\\", "\\\\") + "\n"
                + "service.UploadService.class=viewer.display.UploadService\n"
                + "service.UploadService.UploadUrl=" + upload + "\n");
            out.close();
            System.setProperty("mscope.framework", framework.toString());

            IngesterServer.main(new String[0]);

            assertEquals(2, requests.size(), requests.toString());
            assertEquals("GET filename=case1.svs&filesize=1234", requests.get(0));
            assertEquals("POST filename=case1.svs&filesize=1234&offset=0", requests.get(1));
        } finally {
            if (oldFramework == null) {
                System.clearProperty("mscope.framework");
            } else {
                System.setProperty("mscope.framework", oldFramework);
            }
            server.stop(0);
        }
    }
}
