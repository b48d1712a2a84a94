package com.quatetix.mscope.media.comm.client.service.collaboration.old;

import viewer.display.Pair;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.common.mediaset.MediaIdentifier;
import com.quatetix.mscope.common.util.IoUtils;
import com.quatetix.mscope.common.util.TextUtils;
import com.quatetix.mscope.media.comm.client.service.collaboration.CollaborationApiException;
import com.quatetix.mscope.media.comm.client.service.collaboration.data.ChatMessage;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * The collaboration client over HTTP with JSON bodies, at the collaboration URL:
 * {@code GET {url}?action=onlineUsers|state|isUserUnique|isUserInSession&...} and {@code POST {url}?action=invite|accept|
 * reject|state|chat|disconnect} with a JSON object. The two polls are long polls: the server answers when
 * something changed after the time given, so the read timeout is long. Attachments travel base64-encoded
 * as {"key": ..., "data": ...}. {@link #stop()} aborts the requests in progress and refuses new ones until
 * {@link #start()}.
 */
public class HttpCollaborationClient implements CollaborationClient, Destroyable {

    private static final Logger LOG = Logger.getLogger(HttpCollaborationClient.class);

    private static final int CONNECT_TIMEOUT_MS = 20000;
    private static final int READ_TIMEOUT_MS = 60000;

    private final String collaborationUrl;
    private final ObjectMapper json = new ObjectMapper();
    private final Set<HttpURLConnection> running = new HashSet<HttpURLConnection>();
    private boolean stopped = false;
    private volatile String customUsername;

    public HttpCollaborationClient(String collaborationUrl) {
        this.collaborationUrl = collaborationUrl;
    }

    /**
     * Accepts requests again after {@link #stop()}.
     */
    public void start() {
        synchronized (running) {
            stopped = false;
        }
    }

    /**
     * Aborts the requests in progress and refuses new ones until {@link #start()}.
     */
    public void stop() {
        Set<HttpURLConnection> connections;
        synchronized (running) {
            stopped = true;
            connections = new HashSet<HttpURLConnection>(running);
            running.clear();
        }
        for (HttpURLConnection connection : connections) {
            connection.disconnect();
        }
    }

    @Override
    public void destroy() {
        stop();
    }

    @Override
    public void setCustomUsername(String username) {
        this.customUsername = username;
    }

    @Override
    public CollaborationSystemState getOnlineUsers(String layer, long since, String collaboration, long lastChatTime,
                                                   long lastEventTime) throws CollaborationApiException {
        Map<String, String> parameters = parameters("onlineUsers", layer, collaboration);
        parameters.put("since", String.valueOf(since));
        parameters.put("lastChat", String.valueOf(lastChatTime));
        parameters.put("lastEvent", String.valueOf(lastEventTime));
        String username = customUsername;
        if (!TextUtils.isEmpty(username)) {
            parameters.put("username", username);
        }
        JsonNode answer = get(parameters);
        return new CollaborationSystemState(longOrNull(answer, "timestamp"), chatMessages(answer),
                users(answer.get("users")), strings(answer.get("invitations")),
                textOrNull(answer, "collaborationId"), textOrNull(answer, "master"));
    }

    @Override
    public CollaborationParticipationState getCollaborationState(String layer, String collaboration, long since,
                                                                 long lastEventTime) throws CollaborationApiException {
        Map<String, String> parameters = parameters("state", layer, collaboration);
        parameters.put("since", String.valueOf(since));
        parameters.put("lastEvent", String.valueOf(lastEventTime));
        JsonNode answer = get(parameters);
        String media = textOrNull(answer, "media");
        JsonNode takeMaster = answer.get("takeMaster");
        List<Pair<String, byte[]>> pluginData;
        try {
            pluginData = attachments(answer.get("pluginData"));
        } catch (IOException e) {
            throw new CollaborationApiException(CollaborationApiException.Type.REQUEST_FAILED,
                    "Could not read the component data of collaboration " + collaboration, e);
        }
        return new CollaborationParticipationState(longOrNull(answer, "timestamp"), chatMessages(answer),
                media == null ? null : new MediaIdentifier(media), textOrNull(answer, "master"),
                takeMaster == null || takeMaster.isNull() ? null : Boolean.valueOf(takeMaster.asBoolean()),
                users(answer.get("collaborators")), strings(answer.get("invitees")), pluginData);
    }

    @Override
    public void sendInvite(String layer, String collaboration, String inviter, String invitee, long timestamp,
                           Boolean exclusive, Iterable<Pair<String, byte[]>> attachments)
            throws CollaborationApiException {
        ObjectNode body = body(layer, collaboration, timestamp);
        body.put("inviter", inviter);
        body.put("invitee", invitee);
        body.put("exclusive", exclusive != null && exclusive.booleanValue());
        putAttachments(body, attachments);
        post("invite", body);
    }

    @Override
    public void sendAccept(String layer, String collaboration, String username, long timestamp)
            throws CollaborationApiException {
        ObjectNode body = body(layer, collaboration, timestamp);
        body.put("username", username);
        post("accept", body);
    }

    @Override
    public void sendReject(String layer, String collaboration, String username, long timestamp)
            throws CollaborationApiException {
        ObjectNode body = body(layer, collaboration, timestamp);
        body.put("username", username);
        post("reject", body);
    }

    @Override
    public void sendCollaborationState(String layer, String collaboration, String master, long timestamp,
                                       Iterable<Pair<String, byte[]>> attachments) throws CollaborationApiException {
        ObjectNode body = body(layer, collaboration, timestamp);
        body.put("master", master);
        putAttachments(body, attachments);
        post("state", body);
    }

    @Override
    public void sendChatMessage(String layer, String collaboration, String from, String to, String message,
                                long timestamp) throws CollaborationApiException {
        ObjectNode body = body(layer, collaboration, timestamp);
        body.put("from", from);
        body.put("to", to);
        body.put("message", message);
        post("chat", body);
    }

    @Override
    public void sendDisconnect(String layer, String collaboration, String username, long timestamp)
            throws CollaborationApiException {
        ObjectNode body = body(layer, collaboration, timestamp);
        body.put("username", username);
        post("disconnect", body);
    }

    @Override
    public boolean isUserUnique(String username, String clientId) throws CollaborationApiException {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("action", "isUserUnique");
        parameters.put("username", username);
        parameters.put("client", clientId);
        return get(parameters).path("unique").asBoolean(false);
    }

    @Override
    public boolean isUserInSession(String layer) throws CollaborationApiException {
        Map<String, String> parameters = parameters("isUserInSession", layer, null);
        String username = customUsername;
        if (!TextUtils.isEmpty(username)) {
            parameters.put("username", username);
        }
        return get(parameters).path("inSession").asBoolean(false);
    }

    private static Map<String, String> parameters(String action, String layer, String collaboration) {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("action", action);
        parameters.put("layer", layer);
        if (collaboration != null) {
            parameters.put("collaboration", collaboration);
        }
        return parameters;
    }

    private ObjectNode body(String layer, String collaboration, long timestamp) {
        ObjectNode body = json.createObjectNode();
        body.put("layer", layer);
        body.put("collaboration", collaboration);
        body.put("timestamp", timestamp);
        return body;
    }

    private static void putAttachments(ObjectNode body, Iterable<Pair<String, byte[]>> attachments) {
        ArrayNode list = body.putArray("attachments");
        if (attachments != null) {
            for (Pair<String, byte[]> attachment : attachments) {
                list.addObject().put("key", attachment.first).put("data", attachment.second);
            }
        }
    }

    private JsonNode get(Map<String, String> parameters) throws CollaborationApiException {
        return send("GET", parameters, null);
    }

    private void post(String action, ObjectNode body) throws CollaborationApiException {
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        parameters.put("action", action);
        try {
            send("POST", parameters, json.writeValueAsBytes(body));
        } catch (IOException e) {
            throw new CollaborationApiException(CollaborationApiException.Type.REQUEST_FAILED,
                    "Could not write the " + action + " request", e);
        }
    }

    private JsonNode send(String method, Map<String, String> parameters, byte[] body)
            throws CollaborationApiException {
        String action = parameters.get("action");
        try {
            HttpURLConnection connection = open(parameters);
            try {
                connection.setRequestMethod(method);
                connection.setUseCaches(false);
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(READ_TIMEOUT_MS);
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                    connection.setFixedLengthStreamingMode(body.length);
                    OutputStream out = connection.getOutputStream();
                    try {
                        out.write(body);
                    } finally {
                        out.close();
                    }
                }
                int status = connection.getResponseCode();
                if (status >= 400) {
                    throw new DownloadException(connection.getResponseMessage(), status);
                }
                InputStream in = connection.getInputStream();
                byte[] answer;
                try {
                    answer = IoUtils.toByteArray(in);
                } finally {
                    in.close();
                }
                if (LOG.isDebugEnabled()) {
                    LOG.debug(method + " " + action + " -> " + status);
                }
                return answer.length == 0 ? json.createObjectNode() : json.readTree(answer);
            } finally {
                synchronized (running) {
                    running.remove(connection);
                }
                connection.disconnect();
            }
        } catch (DownloadException e) {
            throw CollaborationApiException.of("Collaboration " + action, e);
        } catch (IOException e) {
            throw CollaborationApiException.of("Collaboration " + action, new DownloadException(e));
        }
    }

    private HttpURLConnection open(Map<String, String> parameters) throws IOException, DownloadException {
        StringBuilder query = new StringBuilder(collaborationUrl);
        for (Map.Entry<String, String> parameter : parameters.entrySet()) {
            query.append(query.indexOf("?") < 0 ? '?' : '&')
                    .append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(parameter.getValue()), "UTF-8"));
        }
        URL url = new URL(query.toString());
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        synchronized (running) {
            if (stopped) {
                throw new DownloadException("The collaboration client is stopped", DownloadException.Type.LOW_LEVEL_ERROR);
            }
            running.add(connection);
        }
        return connection;
    }

    private static Long longOrNull(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : Long.valueOf(value.asLong());
    }

    private static String textOrNull(JsonNode node, String field) {
        JsonNode value = node.get(field);
        return value == null || value.isNull() ? null : value.asText();
    }

    private static List<String> strings(JsonNode list) {
        if (list == null || !list.isArray()) {
            return null;
        }
        List<String> result = new ArrayList<String>(list.size());
        for (JsonNode item : list) {
            result.add(item.asText());
        }
        return result;
    }

    private static List<CollaborationUser> users(JsonNode list) {
        if (list == null || !list.isArray()) {
            return null;
        }
        List<CollaborationUser> result = new ArrayList<CollaborationUser>(list.size());
        for (JsonNode user : list) {
            result.add(new CollaborationUser(textOrNull(user, "username"), textOrNull(user, "collaborationId"),
                    user.path("collaborating").asBoolean(false), user.path("disconnecting").asBoolean(false)));
        }
        return result;
    }

    private static List<ChatMessage> chatMessages(JsonNode answer) {
        JsonNode list = answer.get("chatMessages");
        if (list == null || !list.isArray()) {
            return null;
        }
        List<ChatMessage> result = new ArrayList<ChatMessage>(list.size());
        for (JsonNode message : list) {
            result.add(new ChatMessage(textOrNull(message, "from"), textOrNull(message, "to"),
                    textOrNull(message, "message"), message.path("timeSentNano").asLong()));
        }
        return result;
    }

    private static List<Pair<String, byte[]>> attachments(JsonNode list) throws IOException {
        List<Pair<String, byte[]>> result = new ArrayList<Pair<String, byte[]>>();
        if (list != null && list.isArray()) {
            for (JsonNode item : list) {
                result.add(new Pair<String, byte[]>(textOrNull(item, "key"), item.path("data").binaryValue()));
            }
        }
        return result;
    }
}
