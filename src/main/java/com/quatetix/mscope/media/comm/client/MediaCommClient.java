package com.quatetix.mscope.media.comm.client;

import com.quatetix.mscope.common.Destroyable;
import com.quatetix.mscope.common.http.DownloadException;
import com.quatetix.mscope.common.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Sends the requests of the MediaComm services (protobuf over HTTP) to one MediaComm servlet:
 * {@code GET|POST {serviceUrl}?service=<service>&command=<command>&<parameters>}, a POST carrying its
 * payload as the request body. Destroying the client aborts the requests in progress.
 */
public class MediaCommClient implements Destroyable {

    private static final Logger LOG = Logger.getLogger(MediaCommClient.class);

    private final URL serviceUrl;
    private final int readTimeoutMs;
    private final Set<HttpURLConnection> running = new HashSet<HttpURLConnection>();
    private boolean destroyed = false;

    public MediaCommClient(URL serviceUrl, int readTimeoutMs) {
        this.serviceUrl = serviceUrl;
        this.readTimeoutMs = readTimeoutMs;
    }

    /**
     * Sends a GET request.
     *
     * @param service    the service, for example "Attributes"
     * @param command    the command of the service, for example "List"
     * @param parameters the parameters of the command
     * @return the answer of the server
     * @throws DownloadException when the server cannot be reached or answers with an error status
     */
    public MediaCommResponse getRequest(String service, String command, Map<String, String> parameters)
            throws DownloadException {
        return send("GET", service, command, parameters, null, null);
    }

    /**
     * Sends a POST request with the given body.
     *
     * @param contentType the content type of the body, for example "application/x-protobuf"
     * @param body        the body
     * @see #getRequest(String, String, Map)
     */
    public MediaCommResponse postRequest(String service, String command, Map<String, String> parameters,
                                         String contentType, byte[] body) throws DownloadException {
        return send("POST", service, command, parameters, contentType, body);
    }

    @Override
    public void destroy() {
        Set<HttpURLConnection> connections;
        synchronized (running) {
            destroyed = true;
            connections = new HashSet<HttpURLConnection>(running);
            running.clear();
        }
        for (HttpURLConnection connection : connections) {
            connection.disconnect();
        }
    }

    private MediaCommResponse send(String method, String service, String command, Map<String, String> parameters,
                                   String contentType, byte[] body) throws DownloadException {
        URL url = requestUrl(service, command, parameters);
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            throw new DownloadException(e);
        }
        synchronized (running) {
            if (destroyed) {
                throw new DownloadException("MediaComm client closed, " + service + "/" + command + " not sent",
                        DownloadException.Type.LOW_LEVEL_ERROR);
            }
            running.add(connection);
        }
        try {
            connection.setRequestMethod(method);
            connection.setUseCaches(false);
            connection.setConnectTimeout(readTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                connection.setFixedLengthStreamingMode(body.length);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
            }
            int status = connection.getResponseCode();
            if (LOG.isDebugEnabled()) {
                LOG.debug(method + " " + url + " -> " + status);
            }
            if (status >= 400) {
                throw new DownloadException(service + "/" + command + ": " + connection.getResponseMessage()
                        + errorText(connection), status);
            }
            InputStream in = connection.getInputStream();
            try {
                return new MediaCommResponse(IoUtils.toByteArray(in));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new DownloadException(e);
        } finally {
            synchronized (running) {
                running.remove(connection);
            }
            connection.disconnect();
        }
    }

    private URL requestUrl(String service, String command, Map<String, String> parameters) throws DownloadException {
        Map<String, String> query = new LinkedHashMap<String, String>();
        query.put("service", service);
        query.put("command", command);
        if (parameters != null) {
            query.putAll(parameters);
        }
        StringBuilder url = new StringBuilder(serviceUrl.toExternalForm());
        try {
            for (Map.Entry<String, String> parameter : query.entrySet()) {
                url.append(url.indexOf("?") < 0 ? '?' : '&')
                        .append(URLEncoder.encode(parameter.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
            return new URL(url.toString());
        } catch (IOException e) {
            throw new DownloadException(e, DownloadException.Type.INVALID_URL);
        }
    }

    private static String errorText(HttpURLConnection connection) {
        InputStream err = connection.getErrorStream();
        if (err == null) {
            return "";
        }
        try {
            String text = new String(IoUtils.toByteArray(err), "UTF-8").trim();
            return text.isEmpty() ? "" : " (" + text + ")";
        } catch (IOException e) {
            return "";
        } finally {
            IoUtils.closeQuietly(err);
        }
    }
}
