package com.quatetix.mscope.common.http;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * URL helpers.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /**
     * Appends one URL-encoded query parameter to a URL, after its existing query (and before its fragment).
     *
     * @param url   the URL
     * @param name  the parameter name
     * @param value the parameter value
     * @return the URL with the parameter
     */
    public static URL appendParameter(URL url, String name, String value) {
        String text = url.toExternalForm();
        String fragment = "";
        int hash = text.indexOf('#');
        if (hash >= 0) {
            fragment = text.substring(hash);
            text = text.substring(0, hash);
        }
        char separator = text.indexOf('?') < 0 ? '?' : (text.endsWith("?") || text.endsWith("&") ? 0 : '&');
        StringBuilder result = new StringBuilder(text);
        if (separator != 0) {
            result.append(separator);
        }
        try {
            result.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            return new URL(result.append(fragment).toString());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException("UTF-8 is not supported", e);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Cannot append " + name + " to " + url, e);
        }
    }
}
