package viewer.display;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the parameters of a URL query ({@code a=1&b=x%20y}).
 */
public final class UrlParser {

    private UrlParser() {
    }

    /**
     * @param query the query, with or without a leading '?'; null or empty for none
     * @return the decoded parameters by name, in their order; a parameter without '=' has the value ""
     * @throws IllegalArgumentException when the query holds a malformed escape
     */
    public static Map<String, String> parse(String query) {
        if (query == null) {
            return Collections.emptyMap();
        }
        String q = query.startsWith("?") ? query.substring(1) : query;
        Map<String, String> parameters = new LinkedHashMap<String, String>();
        for (String pair : q.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            parameters.put(decode(name), decode(value));
        }
        return parameters;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("UTF-8 not supported", e);
        }
    }
}
