package com.quatetix.mscope.media.comm.client.service.collaboration.old;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.quatetix.mscope.media.comm.client.service.collaboration.CollaborationApiException;
import com.quatetix.mscope.media.comm.client.service.collaboration.data.ChatMessage;

import standin.MediaServerStandIn;
import viewer.display.Pair;

/**
 * Two users collaborate through the polling client against the media server stand-in: invitation, acceptance, the
 * shared component data, a chat message to the session, a master leaving; requests the server refuses fail.
 */
class CollaborationSessionTest {

    private static final String LAYER = "slide.jpg";

    private MediaServerStandIn server;

    @AfterEach
    void stop() {
        server.stop();
    }

    private HttpCollaborationClient client(String name) {
        HttpCollaborationClient client = new HttpCollaborationClient(server.getUrl() + "/collaboration");
        client.setCustomUsername(name);
        return client;
    }

    @Test
    void usersInviteShareChatAndHandOver(@TempDir Path dir) throws Exception {
        server = new MediaServerStandIn(0, dir.toFile());
        HttpCollaborationClient ann = client("ann");
        HttpCollaborationClient bob = client("bob");
        assertTrue(ann.isUserUnique("ann", LAYER));
        ann.getOnlineUsers(LAYER, 0, null, 0, 0);
        assertFalse(bob.isUserUnique("ann", LAYER));
        assertTrue(ann.isUserInSession(LAYER));
        assertEquals("[ann, bob]", bob.getOnlineUsers(LAYER, 0, null, 0, 0).getOnlineUsers().toString());

        byte[] navigation = {1, 2, 3};
        ann.sendInvite(LAYER, "s1", "ann", "bob", 0, false,
                Collections.singletonList(new Pair<String, byte[]>("navigation", navigation)));
        assertEquals(Collections.singletonList("s1"), bob.getOnlineUsers(LAYER, 0, null, 0, 0).getInvitations());
        bob.sendAccept(LAYER, "s1", "bob", 0);
        CollaborationParticipationState state = bob.getCollaborationState(LAYER, "s1", 0, 0);
        assertEquals("ann", state.getMaster());
        assertEquals("[ann, bob]", state.getCollaborators().toString());
        Pair<String, byte[]> data = state.getPluginData().iterator().next();
        assertEquals("navigation", data.first);
        assertArrayEquals(navigation, data.second);

        ann.sendChatMessage(LAYER, "s1", "ann", "collaboration-session-s1", "look here", 0);
        List<String> chat = new ArrayList<String>();
        for (ChatMessage message : bob.getOnlineUsers(LAYER, 0, "s1", 0, 0).getChatMessages()) {
            chat.add(message.getFromUser() + ": " + message.getMessage());
        }
        assertEquals(Collections.singletonList("ann: look here"), chat);

        ann.sendDisconnect(LAYER, "s1", "ann", 0);
        state = bob.getCollaborationState(LAYER, "s1", 0, 0);
        assertEquals("bob", state.getMaster());
        assertEquals(Boolean.TRUE, state.isTakeMaster());

        CollaborationApiException notInvited = assertThrows(CollaborationApiException.class,
                () -> ann.sendAccept(LAYER, "s1", "ann", 0));
        assertEquals(CollaborationApiException.Type.REQUEST_FAILED, notInvited.getType());
        CollaborationApiException unknown = assertThrows(CollaborationApiException.class,
                () -> bob.getCollaborationState(LAYER, "s2", 0, 0));
        assertEquals(CollaborationApiException.Type.COLLABORATION_NOT_FOUND, unknown.getType());
    }
}
