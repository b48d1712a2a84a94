package com.quatetix.mscope.common.http;

import viewer.display.ProxySettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * Simple blocking HTTP requests.
 */
public final class HttpRequests {

    private static final Logger LOG = Logger.getLogger(HttpRequests.class);

    private HttpRequests() {
    }

    /**
     * GET through the system's proxy settings.
     *
     * @param url       the URL
     * @param timeoutMs connect and read timeout in milliseconds; negative for none
     * @return the response
     * @throws IOException when the server cannot be reached
     */
    public static HttpResponse get(String url, int timeoutMs) throws IOException {
        return get(url, (Proxy) null, timeoutMs);
    }

    /**
     * GET through the proxy of the given settings (the system's when they say so or name no proxy for the
     * URL's scheme).
     */
    public static HttpResponse get(String url, ProxySettings settings, int timeoutMs) throws IOException {
        return get(url, proxyFor(new URL(url), settings), timeoutMs);
    }

    private static HttpResponse get(String url, Proxy proxy, int timeoutMs) throws IOException {
        URL target = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) (proxy == null
                ? target.openConnection() : target.openConnection(proxy));
        try {
            if (timeoutMs >= 0) {
                connection.setConnectTimeout(timeoutMs);
                connection.setReadTimeout(timeoutMs);
            }
            connection.setRequestMethod("GET");
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = in == null ? new byte[0] : readAll(in);
            LOG.debug("GET " + url + " -> " + code);
            return new HttpResponse(code, connection.getResponseMessage(), body);
        } finally {
            connection.disconnect();
        }
    }

    static Proxy proxyFor(URL url, ProxySettings settings) {
        if (settings == null || settings.isUseSystemSettings()) {
            return null;
        }
        String host;
        String port;
        if ("https".equalsIgnoreCase(url.getProtocol())) {
            host = settings.getHttpsProxyAddress();
            port = settings.getHttpsProxyPort();
        } else {
            host = settings.getHttpProxyAddress();
            port = settings.getHttpProxyPort();
        }
        if (host != null && !host.isEmpty()) {
            return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, parsePort(port, 80)));
        }
        host = settings.getSocksProxyAddress();
        if (host != null && !host.isEmpty()) {
            return new Proxy(Proxy.Type.SOCKS, new InetSocketAddress(host, parsePort(settings.getSocksProxyPort(), 1080)));
        }
        return Proxy.NO_PROXY;
    }

    private static int parsePort(String port, int defaultPort) {
        try {
            return port == null || port.isEmpty() ? defaultPort : Integer.parseInt(port.trim());
        } catch (NumberFormatException e) {
            LOG.warn("Invalid proxy port '" + port + "', using " + defaultPort);
            return defaultPort;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
