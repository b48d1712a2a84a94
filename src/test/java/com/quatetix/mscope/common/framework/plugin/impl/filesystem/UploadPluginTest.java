package com.quatetix.mscope.common.framework.plugin.impl.filesystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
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

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quatetix.mscope.common.configuration.MetaData;
import com.quatetix.mscope.common.util.IoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The upload plugin against a loopback upload endpoint: GET asks for the stored offset, POST sends the file.
 */
class UploadPluginTest {

    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private volatile byte[] posted = new byte[0];
    private volatile int offsetStatus = 200;
    private HttpServer server;

    private String startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mediaapi/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                String query = URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "UTF-8");
                requests.add(exchange.getRequestMethod() + " " + query);
                byte[] reply = "0".getBytes(StandardCharsets.US_ASCII);
                int status = 200;
                if ("POST".equals(exchange.getRequestMethod())) {
                    posted = IoUtils.toByteArray(exchange.getRequestBody());
                } else {
                    status = offsetStatus;
                }
                exchange.sendResponseHeaders(status, reply.length);
                OutputStream out = exchange.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort()
            + "/mediaapi/upload";
    }

    @AfterEach
    void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    void uploadsEachFileWithItsParametersAndFailsWhenTheOffsetIsRefused(@TempDir Path dir) throws Exception {
        String url = startServer();
        Path slide = dir.resolve("slide.svs");
        byte[] content = "not really a slide, but bytes to send".getBytes(StandardCharsets.UTF_8);
        Files.write(slide, content);

        Map<String, Object> settings = new HashMap<String, Object>();
        settings.put("UploadUrl", url);
        settings.put("customParameters", "case=17;stain=HE");
        UploadPlugin plugin = new UploadPlugin();
        plugin.configure(new MetaData("UploadService", settings), null);

        final List<Integer> percents = Collections.synchronizedList(new ArrayList<Integer>());
        Map<String, Object> run = new HashMap<String, Object>();
        run.put("FilesToUpload", slide.toString());
        run.put("machineName", "scanner-1");
        run.put("mediaId", "42");
        run.put("Callback", new UploadCallback() {
            @Override
            public void onProgress(int percent, long bytes) {
                percents.add(percent);
            }
        });
        plugin.execute(run);

        assertEquals(2, requests.size(), requests.toString());
        String params = "filename=slide.svs&filesize=" + content.length
            + "&case=17&stain=HE&machineName=scanner-1&mediaId=42";
        assertEquals("GET " + params, requests.get(0));
        assertEquals("POST " + params + "&offset=0", requests.get(1));
        String body = new String(posted, StandardCharsets.UTF_8);
        assertTrue(body.contains("name=\"slide.svs\""), body);
        assertTrue(body.contains(new String(content, StandardCharsets.UTF_8)), body);
        assertEquals(Integer.valueOf(100), percents.get(percents.size() - 1));

        // A server that does not report its offset stops the upload before anything is sent.
        offsetStatus = 500;
        requests.clear();
        plugin.reset();
        assertThrows(RuntimeException.class, () -> plugin.execute(run));
        assertEquals(1, requests.size(), requests.toString());
    }
}
