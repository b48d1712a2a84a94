package com.quatetix.mscope.emapiclient.provider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import viewer.display.ActionExecutor;
import viewer.display.MetadataReader;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.common.util.NamedValue;
import com.quatetix.mscope.imaging.slides.MagnificationType;
import com.quatetix.mscope.imaging.slides.physical.SlideInfo;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.junit.jupiter.api.Test;

/**
 * The data provider reading media metadata from a stand-in image API on the loopback interface.
 */
class DataProviderTest {

    private static final String DTO = "com.quatetix.mscope.imaging.slides.physical.dto.";

    @Test
    void readsMetadataOfTheMediaAndReportsBadAnswers() throws Exception {
        final String[] query = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/jdgshttp", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                query[0] = exchange.getRequestURI().getQuery();
                String json;
                if (query[0].startsWith("id=1&")) {
                    json = "{\"protocol\": {\"transport\": \"jdgs\", \"dataurl\": \"http://127.0.0.1/tiles\"},"
                            + " \"media\": {\"mediaType\": \"SLIDE\", \"rotation\": 90},"
                            + " \"attributes\": {\"mScope Filename\": \"a.svs\", \"Stain\": \"HE\"},"
                            + " \"description\": \"notes\", \"manufacturer\": \"Aperio\", \"format\": \"SVS\","
                            + " \"physicalSlide\": {\"class\": \"" + DTO + "PhysicalSlideDto\", \"magnificationType\": 1,"
                            + "  \"bottomMagnification\": 40.0, \"slideWidth\": 2048, \"slideHeight\": 1024,"
                            + "  \"images\": [{\"class\": \"" + DTO + "PhysicalImageDto\", \"index\": 0,"
                            + "   \"layers\": [{\"class\": \"" + DTO + "PhysicalLayerDto\", \"layerWidth\": 2048}]}]}}";
                } else if (query[0].startsWith("id=2&")) {
                    json = "[1, 2]";
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        String api = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/jdgshttp";
        DataProvider provider = new DataProvider(ActionExecutor.DEFAULT, ActionExecutor.DEFAULT, 0L, 0.0);
        try {
            MetadataReader reader = provider.readMetadata(new URL(api + "?id=1"));
            assertEquals("id=1&src=metadata", query[0]);
            assertEquals("jdgs", reader.getProtocolProperties().get("transport"));
            assertEquals("http://127.0.0.1/tiles", reader.getProtocolProperties().get("dataurl"));
            assertNull(reader.getProtocolProperties().get("redirect"));
            assertEquals("90", reader.getMediaProperties().get("rotation"));
            Iterator<NamedValue> attributes = reader.getStaticAttributes().iterator();
            NamedValue first = attributes.next();
            assertEquals("mScope Filename=a.svs", first.getName() + "=" + first.getValue());
            assertEquals("HE", attributes.next().getValue());
            assertEquals("notes|Aperio|SVS",
                    reader.getSlideDescription() + "|" + reader.getManufacturer() + "|" + reader.getFormat());
            SlideInfo slide = reader.getPhysicalSlide();
            assertEquals(MagnificationType.values()[1], slide.getMagnificationType());
            assertEquals(40.0, slide.getBottomMagnification(), 0.0);
            assertEquals(2048, slide.getSlideSize().getWidth());
            assertEquals(1, slide.getImageCount());

            assertThrows(IOException.class, () -> provider.readMetadata(new URL(api + "?id=2")));
            DownloadException missing = assertThrows(DownloadException.class,
                    () -> provider.readMetadata(new URL(api + "?id=3")));
            assertEquals(DownloadException.Type.NOT_FOUND, missing.getReason());
        } finally {
            server.stop(0);
        }
    }
}
