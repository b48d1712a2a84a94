package viewer.display;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import com.quatetix.mscope.common.http.UrlParams;

/**
 * Creates clients of the remote server API (MscServerApi) that the ingester reports to. A call is an HTTP POST to
 * the service URL with the form fields {@code operation} and the call's arguments, authenticated with HTTP basic
 * authentication when {@link #username} is set; a status of 400 or above fails the call.
 */
public final class WsClientFactory {

    private static final Logger LOG = Logger.getLogger(WsClientFactory.class);

    private static final int TIMEOUT_MS = 20000;

    /** The user name of the calls, none when null. */
    public static volatile String username;

    /** The password of the calls. */
    public static volatile String password;

    private WsClientFactory() {
    }

    /**
     * @param url the URL of the service
     * @return a client of the service at the URL
     */
    public static RemoteApi createService(String url) throws IOException {
        return new RemoteApi(new URL(url));
    }

    /**
     * A client of the remote server API.
     */
    public static final class RemoteApi {

        private final URL url;

        RemoteApi(URL url) {
            this.url = url;
        }

        /**
         * Checks that the service answers.
         */
        public void ping() throws IOException {
            call("ping", new LinkedHashMap<String, String>());
        }

        /**
         * Tells the server that the slide of the given name changed.
         */
        public void notifyUpdate(String name) throws IOException {
            Map<String, String> args = new LinkedHashMap<String, String>();
            args.put("name", name);
            call("notifyUpdate", args);
        }

        /**
         * Reports the errors of a scan of a directory.
         */
        public void reportErrors(String errors, String directory, int slidesIngested) throws IOException {
            Map<String, String> args = new LinkedHashMap<String, String>();
            args.put("errors", errors);
            args.put("directory", directory);
            args.put("slidesIngested", Integer.toString(slidesIngested));
            call("reportErrors", args);
        }

        private void call(String operation, Map<String, String> args) throws IOException {
            Map<String, String> form = new LinkedHashMap<String, String>();
            form.put("operation", operation);
            form.putAll(args);
            byte[] body = UrlParams.toQueryString(form).getBytes(StandardCharsets.UTF_8);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setConnectTimeout(TIMEOUT_MS);
                connection.setReadTimeout(TIMEOUT_MS);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                String user = username;
                if (user != null) {
                    String credentials = user + ":" + (password != null ? password : "");
                    connection.setRequestProperty("Authorization", "Basic "
                        + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
                }
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body);
                } finally {
                    out.close();
                }
                int status = connection.getResponseCode();
                if (status >= 400) {
                    throw new IOException("Call " + operation + " to " + url + " failed: " + status + " "
                        + connection.getResponseMessage());
                }
                // the answer carries nothing the caller needs; it is read so the connection can be reused
                long answered = 0;
                InputStream in = connection.getInputStream();
                try {
                    byte[] buffer = new byte[4096];
                    for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                        answered += n;
                    }
                } finally {
                    in.close();
                }
                LOG.debug("Called " + operation + " on " + url + ", " + answered + " bytes answered");
            } finally {
                connection.disconnect();
            }
        }
    }
}
