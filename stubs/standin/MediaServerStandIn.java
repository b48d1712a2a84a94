/*
 * Stand-in for the mScope media server, which can't be had: a small JDK HTTP server on 127.0.0.1 that answers the
 * requests the client code makes, in the formats the client code parses. Not the real server.
 * Served: the image API /mediaapi/jdgshttp?mediaId=<slide file of the folder>&... (metadata, tiles, thumbnails,
 * label/macro images, native export; see ImageApiStandIn), the resumable upload endpoint /mediaapi/upload (GET: the
 * number of bytes of the file already stored, as a decimal; POST: a multipart/form-data body whose part is the file,
 * stored in the folder), the MediaComm services at /mediacomm-api (see MediaCommStandIn) and the collaboration
 * polling server at /collaboration (see CollaborationStandIn). The media set of every slide is the folder's slides
 * (see MediaSetStandIn).
 * Usage: MediaServerStandIn <port> <folder>   (port 0 takes a free one)
 * Viewer parameters: mediaApiUrl=http://127.0.0.1:<port>/mediaapi, reference=mediaId=<file name>,
 * collaborationUrl=http://127.0.0.1:<port>/collaboration, the MediaComm ones http://127.0.0.1:<port>/mediacomm-api.
 */
package standin;

import com.quatetix.mscope.common.util.IoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MediaServerStandIn {

    private final HttpServer server;
    private final File folder;
    private final MediaCommStandIn mediaComm;
    private final ImageApiStandIn imageApi;
    /** Runs the exchanges, so that the collaboration's long polls and the tile streams do not hold up the rest. */
    private final ExecutorService executor;

    public MediaServerStandIn(int port, File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mediaapi/upload", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    upload(exchange);
                } catch (RuntimeException e) {
                    reply(exchange, 400, String.valueOf(e.getMessage()));
                }
            }
        });
        imageApi = new ImageApiStandIn(folder);
        server.createContext("/mediaapi/jdgshttp", imageApi);
        CollaborationStandIn collaboration = new CollaborationStandIn();
        server.createContext("/collaboration", collaboration);
        mediaComm = new MediaCommStandIn(folder, collaboration);
        server.createContext("/mediacomm-api", mediaComm);
        server.createContext("/mscope-education/services/MscServerApi", new MscServerApiStandIn());
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        MediaServerStandIn standIn = new MediaServerStandIn(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("media server stand-in on " + standIn.getUrl());
    }

    /** @return the address the server listens on, such as {@code http://127.0.0.1:8080} */
    public String getUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    /** @return the audit records and highlight extractions received, one line each */
    public List<String> getRecords() {
        synchronized (mediaComm) {
            return new ArrayList<String>(mediaComm.records);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        imageApi.close();
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String name = query.get("filename");
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\")) {
            throw new IllegalArgumentException("bad filename");
        }
        File target = new File(folder, name);
        if ("POST".equals(exchange.getRequestMethod())) {
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            byte[] body = IoUtils.toByteArray(exchange.getRequestBody());
            Files.write(target.toPath(), filePart(body, type.substring(type.indexOf("boundary=") + 9)));
        }
        reply(exchange, 200, Long.toString(target.isFile() ? target.length() : 0L));
    }

    /** The content of the first part of a multipart body. */
    private static byte[] filePart(byte[] body, String boundary) {
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.US_ASCII);
        byte[] end = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
        int start = indexOf(body, headerEnd, 0) + headerEnd.length;
        int stop = indexOf(body, end, start);
        if (start < headerEnd.length || stop < 0) {
            throw new IllegalArgumentException("no file part");
        }
        byte[] part = new byte[stop - start];
        System.arraycopy(body, start, part, 0, part.length);
        return part;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
