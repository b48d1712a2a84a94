/*
 * Stand-in for the collaboration polling server of the mScope media server (not available), as
 * HttpCollaborationClient talks to it: GET {url}?action=onlineUsers|state|isUserUnique|isUserInSession&... and
 * POST {url}?action=invite|accept|reject|state|chat|disconnect with a JSON object. Everything is kept in memory, per
 * layer (the media the users view): the users online, the collaborations (master, collaborators, invitees, the
 * components' data, the media the master shows) and the chat. The two polls wait until something changed after
 * the time they give, at most POLL_MILLIS. A user is online on a layer once it registers (MediaComm collaboration/register) or polls by name.
 * Answers 404 for a collaboration it does not know, 403 for a request the state refuses (accepting without an
 * invitation, inviting a user who already collaborates), 400 for a malformed one.
 */
package standin;

import com.quatetix.mscope.common.util.IoUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.protobuf.InvalidProtocolBufferException;
import com.quatetix.mscope.media.comm.service.GeneralProtos.GlobalMediaIdentifierMsg;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

class CollaborationStandIn implements HttpHandler {

    static final long POLL_MILLIS = 15000L;
    private static final String SESSION_PREFIX = "collaboration-session-";

    private static final class Session {
        String master;
        Boolean takeMaster;
        final List<String> collaborators = new ArrayList<String>();
        final List<String> invitees = new ArrayList<String>();
        final Map<String, byte[]> data = new LinkedHashMap<String, byte[]>();
        long changed;
    }

    private static final class Chat {
        final String from;
        final String to;
        final String message;
        final long time;

        Chat(String from, String to, String message, long time) {
            this.from = from;
            this.to = to;
            this.message = message;
            this.time = time;
        }
    }

    private static final class Layer {
        /** The users online, by name, with the collaboration each takes part in (null for none). */
        final Map<String, String> users = new LinkedHashMap<String, String>();
        final Map<String, Session> sessions = new HashMap<String, Session>();
        final List<Chat> chats = new ArrayList<Chat>();
        long changed;
    }

    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, Layer> layers = new HashMap<String, Layer>();
    private long lastTime;
    private long lastChatTime;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = MediaServerStandIn.parseQuery(exchange.getRequestURI().getRawQuery());
        byte[] body = IoUtils.toByteArray(exchange.getRequestBody());
        String action = query.get("action");
        JsonNode answer;
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                JsonNode request = json.readTree(body);
                synchronized (this) {
                    post(action, request);
                    notifyAll();
                }
                answer = json.createObjectNode();
            } else {
                answer = get(action, query);
            }
        } catch (NoSuchElementException e) {
            MediaServerStandIn.reply(exchange, 404, e.getMessage());
            return;
        } catch (IllegalStateException e) {
            MediaServerStandIn.reply(exchange, 403, e.getMessage());
            return;
        } catch (IllegalArgumentException e) {
            MediaServerStandIn.reply(exchange, 400, String.valueOf(e.getMessage()));
            return;
        } catch (InterruptedException e) {
            MediaServerStandIn.reply(exchange, 503, "stopping");
            return;
        }
        byte[] bytes = json.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** A user registered for the layer through MediaComm, so online on it. */
    synchronized void register(String layer, String username) {
        online(layer(layer), username);
        changed(layer(layer), null);
        notifyAll();
    }

    /** A user unregistered: it leaves its collaboration and goes offline. */
    synchronized void unregister(String layer, String username) {
        Layer l = layer(layer);
        if (l.users.containsKey(username)) {
            leave(l, l.users.get(username), username);
            l.users.remove(username);
            changed(l, null);
            notifyAll();
        }
    }

    private JsonNode get(String action, Map<String, String> query) throws InterruptedException {
        String username = query.get("username");
        if ("isUserUnique".equals(action)) {
            synchronized (this) {
                return json.createObjectNode().put("unique", !layer(required(query, "client")).users.containsKey(
                        required(query, "username")));
            }
        } else if ("isUserInSession".equals(action)) {
            synchronized (this) {
                return json.createObjectNode().put("inSession",
                        username != null && layer(required(query, "layer")).users.containsKey(username));
            }
        } else if ("onlineUsers".equals(action)) {
            return onlineUsers(layer(required(query, "layer")), username, time(query, "since"), time(query, "lastChat"));
        } else if ("state".equals(action)) {
            return state(required(query, "layer"), required(query, "collaboration"), time(query, "since"));
        }
        throw new IllegalArgumentException("unknown action " + action);
    }

    private synchronized JsonNode onlineUsers(Layer layer, String username, long since, long lastChat)
            throws InterruptedException {
        if (username != null && !layer.users.containsKey(username)) {
            layer.users.put(username, null);
            changed(layer, null);
            notifyAll();
        }
        long end = System.currentTimeMillis() + POLL_MILLIS;
        while (layer.changed <= since && System.currentTimeMillis() < end) {
            wait(Math.max(1L, end - System.currentTimeMillis()));
        }
        ObjectNode answer = json.createObjectNode().put("timestamp", layer.changed);
        ArrayNode users = answer.putArray("users");
        for (Map.Entry<String, String> user : layer.users.entrySet()) {
            users.add(user(user.getKey(), user.getValue()));
        }
        ArrayNode invitations = answer.putArray("invitations");
        String collaboration = username == null ? null : layer.users.get(username);
        for (Map.Entry<String, Session> session : layer.sessions.entrySet()) {
            if (session.getValue().invitees.contains(username)) {
                invitations.add(session.getKey());
            }
        }
        answer.put("collaborationId", collaboration);
        answer.put("master", collaboration == null ? null : layer.sessions.get(collaboration).master);
        ArrayNode chats = answer.putArray("chatMessages");
        for (Chat chat : layer.chats) {
            if (chat.time > lastChat && (chat.to.isEmpty() || chat.to.equals(username) || chat.from.equals(username)
                    || (collaboration != null && chat.to.equals(SESSION_PREFIX + collaboration)))) {
                chats.addObject().put("from", chat.from).put("to", chat.to).put("message", chat.message)
                        .put("timeSentNano", chat.time);
            }
        }
        return answer;
    }

    private synchronized JsonNode state(String layerId, String name, long since) throws InterruptedException {
        Layer layer = layer(layerId);
        long end = System.currentTimeMillis() + POLL_MILLIS;
        Session session = session(layer, name);
        while (session.changed <= since && System.currentTimeMillis() < end && layer.sessions.get(name) == session) {
            wait(Math.max(1L, end - System.currentTimeMillis()));
        }
        session = session(layer, name);
        ObjectNode answer = json.createObjectNode().put("timestamp", session.changed);
        answer.put("master", session.master);
        answer.put("media", mediaOf(session, layerId));
        if (session.takeMaster != null) {
            answer.put("takeMaster", session.takeMaster.booleanValue());
        }
        ArrayNode collaborators = answer.putArray("collaborators");
        for (String user : session.collaborators) {
            collaborators.add(user(user, name));
        }
        ArrayNode invitees = answer.putArray("invitees");
        for (String user : session.invitees) {
            invitees.add(user);
        }
        ArrayNode data = answer.putArray("pluginData");
        for (Map.Entry<String, byte[]> item : session.data.entrySet()) {
            data.addObject().put("key", item.getKey()).put("data", item.getValue());
        }
        return answer;
    }

    private void post(String action, JsonNode request) {
        Layer layer = layer(text(request, "layer"));
        String name = "chat".equals(action) ? null : text(request, "collaboration");
        if ("invite".equals(action)) {
            String inviter = text(request, "inviter");
            String invitee = text(request, "invitee");
            online(layer, inviter);
            online(layer, invitee);
            if (layer.users.get(invitee) != null) {
                throw new IllegalStateException(invitee + " already collaborates in " + layer.users.get(invitee));
            }
            Session session = layer.sessions.get(name);
            if (session == null) {
                if (layer.users.get(inviter) != null) {
                    throw new IllegalStateException(inviter + " already collaborates in " + layer.users.get(inviter));
                }
                session = new Session();
                session.master = inviter;
                session.collaborators.add(inviter);
                layer.sessions.put(name, session);
                layer.users.put(inviter, name);
            } else if (!session.collaborators.contains(inviter)) {
                throw new IllegalStateException(inviter + " is not in collaboration " + name);
            }
            if (!session.invitees.contains(invitee)) {
                session.invitees.add(invitee);
            }
            putData(session, request);
            changed(layer, session);
        } else if ("accept".equals(action) || "reject".equals(action)) {
            String username = text(request, "username");
            Session session = session(layer, name);
            if (!session.invitees.remove(username)) {
                throw new IllegalStateException(username + " is not invited to " + name);
            }
            if ("accept".equals(action)) {
                online(layer, username);
                session.collaborators.add(username);
                layer.users.put(username, name);
            }
            changed(layer, session);
        } else if ("state".equals(action)) {
            Session session = session(layer, name);
            putData(session, request);
            session.takeMaster = Boolean.FALSE;
            changed(layer, session);
        } else if ("chat".equals(action)) {
            String from = text(request, "from");
            String to = request.path("to").asText("");
            lastChatTime = Math.max(System.currentTimeMillis() * 1000000L, lastChatTime + 1);
            layer.chats.add(new Chat(from, to, text(request, "message"), lastChatTime));
            changed(layer, to.startsWith(SESSION_PREFIX) ? layer.sessions.get(to.substring(SESSION_PREFIX.length())) : null);
        } else if ("disconnect".equals(action)) {
            String username = text(request, "username");
            session(layer, name);
            leave(layer, name, username);
            changed(layer, null);
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /** The user leaves the collaboration; a master leaving hands over to the next collaborator, the last one ends it. */
    private void leave(Layer layer, String name, String username) {
        Session session = name == null ? null : layer.sessions.get(name);
        if (session == null) {
            return;
        }
        session.collaborators.remove(username);
        session.invitees.remove(username);
        if (layer.users.containsKey(username)) {
            layer.users.put(username, null);
        }
        if (session.collaborators.isEmpty()) {
            layer.sessions.remove(name);
            for (String invitee : session.invitees) {
                if (name.equals(layer.users.get(invitee))) {
                    layer.users.put(invitee, null);
                }
            }
        } else if (username.equals(session.master)) {
            session.master = session.collaborators.get(0);
            session.takeMaster = Boolean.TRUE;
        }
        changed(layer, session);
    }

    /** The media the master shows: the one of its "slide" data (a GlobalMediaIdentifierMsg), else the layer's. */
    private static String mediaOf(Session session, String layerId) {
        byte[] slide = session.data.get("slide");
        try {
            return slide == null ? layerId : GlobalMediaIdentifierMsg.parseFrom(slide).getIdentifier();
        } catch (InvalidProtocolBufferException e) {
            throw new IllegalArgumentException("the slide data is no media identifier");
        }
    }

    private static void putData(Session session, JsonNode request) {
        for (JsonNode attachment : request.path("attachments")) {
            try {
                session.data.put(attachment.path("key").asText(), attachment.path("data").binaryValue());
            } catch (IOException e) {
                throw new IllegalArgumentException("attachment " + attachment.path("key") + " is not base64");
            }
        }
    }

    private void online(Layer layer, String username) {
        if (!layer.users.containsKey(username)) {
            layer.users.put(username, null);
        }
    }

    private void changed(Layer layer, Session session) {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        layer.changed = lastTime;
        if (session != null) {
            session.changed = lastTime;
        }
    }

    private ObjectNode user(String username, String collaboration) {
        return json.createObjectNode().put("username", username).put("collaborationId", collaboration)
                .put("collaborating", collaboration != null).put("disconnecting", false);
    }

    private synchronized Layer layer(String id) {
        Layer layer = layers.get(id);
        if (layer == null) {
            layer = new Layer();
            layers.put(id, layer);
        }
        return layer;
    }

    private static Session session(Layer layer, String name) {
        Session session = layer.sessions.get(name);
        if (session == null) {
            throw new NoSuchElementException("no collaboration " + name);
        }
        return session;
    }

    private static String required(Map<String, String> query, String name) {
        String value = query.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    private static long time(Map<String, String> query, String name) {
        String value = query.get(name);
        return value == null || value.isEmpty() ? 0L : Long.parseLong(value);
    }

    private static String text(JsonNode request, String name) {
        JsonNode value = request.get(name);
        if (value == null || value.isNull() || value.asText().isEmpty()) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value.asText();
    }
}
