package com.quatetix.mscope.media.comm.client.service.collaboration.old;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import standin.MediaServerStandIn;
import viewer.display.Pair;

import com.quatetix.mscope.media.comm.client.service.collaboration.CollaborationApiException;
import com.quatetix.mscope.media.comm.client.service.collaboration.data.ChatMessage;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The collaboration polling client against a stand-in server on the loopback interface.
 */
class HttpCollaborationClientTest {

    @Test
    void readsStatesAndMapsFailures() throws Exception {
        final String[] lastRequest = new String[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/collaboration", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String query = exchange.getRequestURI().getQuery();
                lastRequest[0] = query;
                lastRequest[1] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String json;
                if (query.contains("action=state") && "GET".equals(exchange.getRequestMethod())) {
                    json = "{\"timestamp\":42,\"media\":\"set1/slide2\",\"master\":\"ann\",\"takeMaster\":true,"
                            + "\"collaborators\":[{\"username\":\"bob\",\"collaborationId\":\"c1\",\"collaborating\":true}],"
                            + "\"invitees\":[\"carl\"],\"pluginData\":[{\"key\":\"navigation\",\"data\":\"AQID\"}],"
                            + "\"chatMessages\":[{\"from\":\"ann\",\"to\":\"\",\"message\":\"hi\",\"timeSentNano\":5}]}";
                } else if (query.contains("action=chat")) {
                    json = "";
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                byte[] body = json.getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        HttpCollaborationClient client = new HttpCollaborationClient(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/collaboration");
        try {
            CollaborationParticipationState state = client.getCollaborationState("layer 1", "c1", 10L, 3L);
            assertEquals(Long.valueOf(42), state.getTimestamp());
            assertEquals("set1/slide2", state.getGlobalMediaIdentifier().asString());
            assertEquals(Boolean.TRUE, state.isTakeMaster());
            assertEquals("bob", state.getCollaborators().get(0).getUsername());
            assertTrue(state.getCollaborators().get(0).isCollaborating());
            assertEquals(Collections.singletonList("carl"), state.getInvitees());
            Pair<String, byte[]> data = state.getPluginData().iterator().next();
            assertEquals("navigation", data.first);
            assertArrayEquals(new byte[] {1, 2, 3}, data.second);
            assertTrue(state.getChatMessages().get(0).isAll());
            assertTrue(lastRequest[0].contains("layer=layer+1") || lastRequest[0].contains("layer=layer 1"));

            client.sendChatMessage("layer 1", "c1", "ann", "bob", "hello", 7L);
            assertTrue(lastRequest[1].contains("\"message\":\"hello\"") && lastRequest[1].contains("\"to\":\"bob\""));

            CollaborationApiException notFound = assertThrows(CollaborationApiException.class,
                    () -> client.getOnlineUsers("layer 1", 0L, null, 0L, 0L));
            assertEquals(CollaborationApiException.Type.COLLABORATION_NOT_FOUND, notFound.getType());

            client.stop();
            CollaborationApiException stopped = assertThrows(CollaborationApiException.class,
                    () -> client.sendChatMessage("layer 1", "c1", "ann", "", "after stop", 8L));
            assertEquals(CollaborationApiException.Type.COLLABORATION_SERVER_UNAVAILABLE, stopped.getType());
            client.start();
            client.sendChatMessage("layer 1", "c1", "ann", "", "after start", 9L);
            assertTrue(lastRequest[1].contains("after start"));
        } finally {
            client.destroy();
            server.stop(0);
        }
    }

    /** A message to all, as the "All" chat tab sends it outside any collaboration, reaches the other user. */
    @Test
    void publicChatReachesTheOtherUser(@TempDir Path dir) throws Exception {
        MediaServerStandIn server = new MediaServerStandIn(0, dir.toFile());
        HttpCollaborationClient ann = new HttpCollaborationClient(server.getUrl() + "/collaboration");
        HttpCollaborationClient bob = new HttpCollaborationClient(server.getUrl() + "/collaboration");
        ann.setCustomUsername("ann");
        bob.setCustomUsername("bob");
        try {
            ann.sendChatMessage("slide.jpg", null, "ann", "", "hello all", 0L);
            List<ChatMessage> chat = bob.getOnlineUsers("slide.jpg", 0L, null, 0L, 0L).getChatMessages();
            assertEquals(1, chat.size());
            assertEquals("ann -> all: hello all", chat.get(0).toString());
        } finally {
            server.stop();
        }
    }
}
