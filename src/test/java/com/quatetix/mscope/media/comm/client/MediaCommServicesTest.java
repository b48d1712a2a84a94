package com.quatetix.mscope.media.comm.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import viewer.display.AnnotationLayer;

import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.common.media.annotation.Annotation;
import com.quatetix.mscope.common.media.annotation.FixArrowShape;
import com.quatetix.mscope.common.media.annotation.Polygon;
import com.quatetix.mscope.common.media.RelativeLocation;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.commonviewer.common.mediacomm.MediaCommChannel;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApiException;
import com.quatetix.mscope.media.comm.client.service.annotation.AnnotationApiImpl;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerState;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerStateApiMediaCommImpl;
import com.quatetix.mscope.media.comm.client.service.viewerstate.ViewerStateImpl;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationProtoConverter;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationServiceProtos.AnnotationListMsg;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationServiceProtos.AnnotationSaveMsg;
import com.quatetix.mscope.media.comm.service.annotations.AnnotationsProtos.AnnotationMsg;
import com.quatetix.mscope.media.comm.service.viewer.ViewerStateProtos.ViewerStateMsg;
import com.quatetix.mscope.viewer.component.annotations.AnnotationRequestFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.geom.Point2D;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The MediaComm services against a stand-in servlet on the loopback interface.
 */
class MediaCommServicesTest {

    private HttpServer server;
    private MediaCommClient client;
    private final Map<String, String> lastQuery = new HashMap<String, String>();
    private String lastContentType;

    @BeforeEach
    void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mediacomm-api", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        client = MediaCommChannel.NONE.open(
                new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/mediacomm-api"));
    }

    @AfterEach
    void stop() {
        client.destroy();
        server.stop(0);
    }

    /** The stand-in: annotations save/list, viewer state save/get, 404 for anything else. */
    private void answer(HttpExchange exchange) throws IOException {
        lastQuery.clear();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            String[] kv = pair.split("=", 2);
            lastQuery.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        String call = lastQuery.get("service") + "/" + lastQuery.get("command");
        byte[] answer;
        if ("annotations/save".equals(call)) {
            AnnotationListMsg.Builder saved = AnnotationListMsg.newBuilder();
            int id = 100;
            for (AnnotationMsg annotation : AnnotationSaveMsg.parseFrom(body).getAnnotationsList()) {
                saved.addAnnotations(annotation.toBuilder().setId(id++));
            }
            answer = saved.build().toByteArray();
        } else if ("viewerstate/save".equals(call)) {
            answer = ViewerStateMsg.parseFrom(body).toBuilder().setId(7).setCreationDate(1000L)
                    .setModificationDate(2000L).build().toByteArray();
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    @Test
    void protobufServicesRoundTrip() throws Exception {
        AnnotationLayer layer = layer(Collections.singletonMap("media", "slide 1"));
        AnnotationApiImpl annotations = new AnnotationApiImpl(new AnnotationRequestFactory(), client);
        Annotation annotation = new Annotation();
        annotation.setTitle("tumour");
        Polygon polygon = new Polygon();
        polygon.setPoints(Arrays.asList(new Point2D.Double(0.1, 0.2), new Point2D.Double(0.3, 0.4),
                new Point2D.Double(0.5, 0.1)));
        annotation.setShape(polygon);

        Annotation saved = annotations.save(layer, annotation, Arrays.asList(5, 6));
        assertEquals(Integer.valueOf(100), saved.getId());
        assertEquals("tumour", saved.getTitle());
        assertEquals(polygon.getPoints(), ((Polygon) saved.getShape()).getPoints());
        assertEquals("slide 1", lastQuery.get("media"));
        assertEquals("application/x-protobuf", lastContentType);

        ViewerStateApiMediaCommImpl states = new ViewerStateApiMediaCommImpl(client);
        ViewerState state = states.saveViewerState(new ViewerStateImpl(null, "title", "notes", new byte[] {1},
                1, new byte[] {2, 3}, 1, new byte[] {4}));
        assertEquals(Integer.valueOf(7), state.getId());
        assertEquals(2000L, state.getModificationDate());
        assertArrayEquals(new byte[] {2, 3}, state.getApplicationData());

        // a command the server does not know: the HTTP status reaches the caller
        AnnotationApiException failure = assertThrows(AnnotationApiException.class,
                () -> annotations.list(layer));
        assertEquals(DownloadException.Type.NOT_FOUND, ((DownloadException) failure.getCause()).getReason());
        assertEquals("list", lastQuery.get("command"));
    }

    @Test
    void annotationMessagesKeepTheShapes() {
        Annotation annotation = new Annotation();
        FixArrowShape arrow = new FixArrowShape();
        arrow.setTargetLocation(new RelativeLocation(0.25, 0.75));
        arrow.setLength(40);
        arrow.setDirection(1.5);
        annotation.setShape(arrow);
        annotation.setFirstFrame(2);

        Annotation back = AnnotationProtoConverter.fromProto(AnnotationProtoConverter.toProto(annotation));
        FixArrowShape shape = (FixArrowShape) back.getShape();
        assertEquals(0.25, shape.getTargetLocation().getX());
        assertEquals(40, shape.getLength());
        assertEquals(1.5, shape.getDirection());
        assertEquals(2, back.getFirstFrame());
        assertNull(back.getId());
        // no annotation travels as the empty message
        assertSame(AnnotationMsg.getDefaultInstance(), AnnotationProtoConverter.toProto(null));
        assertNull(AnnotationProtoConverter.fromProto(AnnotationMsg.getDefaultInstance()));
        assertThrows(IllegalArgumentException.class, () -> AnnotationProtoConverter.fromProto(
                AnnotationMsg.newBuilder().setShape(
                        AnnotationMsg.newBuilder().getShapeBuilder().setShapeType(99)).build()));
    }

    private static AnnotationLayer layer(final Map<String, String> parameters) {
        return new AnnotationLayer() {
            @Override
            public URL getUrl() {
                return null;
            }

            @Override
            public MediaIdentifier getMediaIdentifier() {
                return MediaIdentifier.NONE;
            }

            @Override
            public Map<String, String> getQueryParameters() {
                return parameters;
            }

            @Override
            public String getSourceType() {
                return "";
            }

            @Override
            public String getPath() {
                return "";
            }
        };
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
