package com.quatetix.mscope.common.http;

import viewer.display.MapLookup;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import com.quatetix.mscope.common.util.NamedValue;

import org.apache.log4j.Logger;

public final class UrlParams {
    private final static Logger log = Logger.getLogger(UrlParams.class);
    /**
     * Splitting with limit 0 drops trailing empty entries, so "a=1&" yields only "a=1"; empty
     * entries in the middle are kept.
     */
    private final static Pattern AMPERSAND = Pattern.compile("&");


    private UrlParams() {
        //not for instantiation
    }

    /**
     * Split the query section from the given url, parse it and append its
     * parameters to the base url again, URL encoded.
     *
     * @param url url with or without a query string
     * @return base url followed by the encoded parameters
     * @throws java.io.UnsupportedEncodingException
     *          if this results in a encoding issue with the query string.
     */
    public static String normalizeQuery(String url) throws UnsupportedEncodingException {
        // Only the first '?' splits base from query; any later '?' stays in the query part. A url
        // without '?' is returned unchanged.
        int ix = url.indexOf("?");
        if (ix == -1)
            return url;
        String base = url.substring(0, ix);
        String querystring = url.substring(ix+1);
        LinkedHashMap<String, String> raw = new LinkedHashMap<String, String>();
        // Entries written as "k=" are logged and dropped, and "k" alone maps to "". A repeated key
        // keeps its first position but takes the last value.
        parseQuery(raw, querystring);
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> entry : raw.entrySet()) {
            // Decoding first means appendParams encodes exactly once, so already encoded input is
            // not encoded twice; "a%20b" decodes to "a b" and is written back as "a+b".
            map.put(URLDecoder.decode(entry.getKey(), "UTF-8"), URLDecoder.decode(entry.getValue(), "UTF-8"));
        }
        // The base holds no '?', so the first parameter gets '?' and the rest get '&'.
        return appendParams(base, map);
    }

    /**
     * Append the given parameters to the given string and return it.
     *
     * @param baseUrl url the parameters are appended to
     * @param params the named parameter pairs that will be used to construct the query string
     * @return url with the appended query string
     * @throws java.io.UnsupportedEncodingException if this results in a encoding issue with the query string.
     */
    public static String appendParams(String baseUrl, Map<String, String> params) throws UnsupportedEncodingException {
        final StringBuilder sb = new StringBuilder(baseUrl);
        for (String pName: params.keySet()) {
            appendParam(sb, pName, MapLookup.getString(params, pName));
        }
        return sb.toString();
    }

    /**
     * Build a URL query string using the named value pairs in the map parameter.  The query string
     * result will follow upon to the end of the base url passed in.
     * 
     * @param base base url with or without a trailing query string
     * @param queryParams Map with 0 or more entries
     * @return Base url concatenated with the query string, if there are any map entries
     */
    public static String buildQueryString(String base, Map<String, String> queryParams) {
        String sep = "";
        final StringBuilder sb = new StringBuilder(base);

        // An empty map leaves the base untouched, with no dangling '?'.
        if (queryParams.size() > 0)
            sb.append(queryPrefix(base));

        for (String paramName : queryParams.keySet()) {
            if (sep.length() != 0) sb.append("&");
            else sep = "&";

            // Names are appended as given; only values are encoded. A null value makes URLEncoder
            // throw NullPointerException.
            sb.append(paramName).append("=").append(urlEncodeOrDefault(queryParams.get(paramName), queryParams.get(paramName)));
        }

        return sb.toString();
    }
    
    /**
     * Get query string prefixed used to join name pair parameter.  If the given string contains a
     * '?' then the result of this method will be '&'.  Otherwise it will be '?'
     *
     * This is intended to be used to format query strings for url requests.
     *
     * @param url base url prefix
     * @return '&' or '?' depending on if url contains a '?'
     */
    public static String queryPrefix(String url)  {
        return url.contains("?") ? "&" : "?";
    }

    /**
     * Returns URL with attached parameters with attached nameValues
     * 
     * @param url Base url that may have query string
     * @param nameValues - list of key and values
     * @return new URL with these new attached values
     * @throws java.io.UnsupportedEncodingException If one of the parameters fails to encode
     */
    public static String appendNameValues(String url, String... nameValues) throws UnsupportedEncodingException {
        // Arguments alternate name, value, name, value; an odd count would leave the last name
        // without a value.
        if (nameValues.length % 2 != 0) throw new IllegalArgumentException("Number of name-values must be even.");
        final StringBuilder sb = new StringBuilder(url);
        for (int i = 0; i < nameValues.length; i=i+2) {
            // Only the first pair checks the url for an existing '?'; later pairs always follow
            // with '&'. With no pairs the url is returned unchanged.
            if (i == 0) appendSeparator(sb);
            else sb.append('&');
            appendEncodedPair(sb, nameValues[i], nameValues[i+1]);
        }
        return sb.toString();
    }

    /**
     * Append a named pair parameter to the string while adding the appropriate
     * prefix.
     *
     * @param sb string builder
     * @param name parameter name
     * @param value parameter value
     * @return returns 'sb' back
     * @throws java.io.UnsupportedEncodingException failed to encode the parameter.
     */
    public static StringBuilder appendParam(StringBuilder sb, String name, String value) throws UnsupportedEncodingException {
        appendSeparator(sb);
        appendEncodedPair(sb, name, value);
        return sb;
    }

    /**
     * Based on the content of 'sb', this will append either
     * a '&' or a '?'.  A '?' is appended if no other '?' characters
     * exist in teh buffer, otherwise a '&' is appended.  This method
     * always returns 'sb'.
     *
     * @param sb string builder this will be used to append to
     * @return Input parameter always
     */
    public static StringBuilder appendSeparator(StringBuilder sb) {
        // The whole buffer is searched. An encoded value cannot add a '?' here because encoding
        // turns it into "%3F".
        if (sb.indexOf("?") == -1) sb.append("?");
        else sb.append('&');
        return sb;
    }

    /**
     * Given a map, this will return a query string from the contents. i.e. map
     * containing {k1:a, k2:b, k3:c} will result in "k1=a&k2=b&k3=c"
     *
     * @param queryParams Parameter name pairs
     * @return query string built from the parameter pairs
     * @throws java.io.UnsupportedEncodingException
     *                     if one of the parameters fails to encode
     */
    public static String toQueryString(Map<String, String> queryParams) throws UnsupportedEncodingException {
        // No leading '?' is written, and an empty map yields "".
        boolean first = true;
        final StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            if (!first) {
                sb.append("&");
            }
            first = false;
            appendEncodedPair(sb, entry.getKey(), entry.getValue());
        }
        return sb.toString();
    }

    /**
     * Appends a named pair parameter to the passed in string builder
     * NO separator characters will be appended.  You must choose and
     * append the separators you need on your own.
     *
     *
     * @param url url to append parameter to
     * @param name key name
     * @param value value (which will be URL encoded)
     * @throws java.io.UnsupportedEncodingException If the key or value fails to encode
     */
    private static void appendEncodedPair(StringBuilder url, String name, String value) throws UnsupportedEncodingException {
        url.append(encode(name)).append("=");
        // A null value still writes "name=", so the key is kept with an empty value.
        if (value != null) url.append(encode(value));
    }

    /**
     * URL encodes the passed String as UTF-8.
     *
     * @param s The String to be encoded
     * @param defaultValue Value if encoding failed
     * @return the encoded String
     */
    public static String urlEncodeOrDefault(String s, String defaultValue) {
        try {
            // UTF-8 must be supported on every Java platform, so the default is not expected to be
            // returned.
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // encoding not supported, return default value
            return defaultValue;
        }
    }

    /**
     * URL encodes the passed String as UTF-8.
     *
     * @param s The String to be encoded
     * @return the encoded String
     */
    public static String encode(String s) throws UnsupportedEncodingException {
        String result;
        result = URLEncoder.encode(s, "UTF-8");
        return result;
    }

    /**
     * Parse a URL to store request parameters in a map.
     *
     * @param params Map for parameters to store in
     * @param query the URL query section after the '?'
     */
    public static void parseQuery(Map<String, String> params, String query) {
        // A leading '?' is stripped so that a query parses the same with or without it. An empty
        // query produces one entry, key "" with value "".
        final String nquery = query.startsWith("?") ? query.substring(1) : query;
        for (String entry: AMPERSAND.split(nquery, 0)) {
            int eq = entry.indexOf('=');
            // "k" without '=' is stored with an empty value, while "k=" is logged and left out of
            // the map.
            if (eq < 0 || eq >= entry.length()-1) {
                if (eq < 0) {
                    params.put(entry, "");
                } else {
                    log.warn("Parameter did not have a value: " + entry.substring(0, eq));
                }
            } else {
                // The split is at the first '=', so "a=b=c" gives key "a" and value "b=c", and
                // "=v" stores key "".
                String key = entry.substring(0, eq);
                String value = entry.substring(eq+1);
                params.put(key, value);
            }
        }
    }

    public static URL appendNamedValues(URL url, NamedValue... values) {
        StringBuilder sb = new StringBuilder();
        sb.append(url.toExternalForm());
        // The '?' test is done once on the original url; after the first appended pair every later
        // one uses '&'.
        boolean hasParam = url.toExternalForm().contains("?");
        for (NamedValue value : values) {
            if (hasParam) {
                // String.valueOf turns a null name or value into the text "null".
                sb.append("&").append(urlEncodeOrDefault(String.valueOf(value.getName()), String.valueOf(value.getName())))
                        .append("=").append(urlEncodeOrDefault(String.valueOf(value.getValue()), String.valueOf(value.getValue())));
            } else {
                sb.append("?").append(urlEncodeOrDefault(String.valueOf(value.getName()), String.valueOf(value.getName())))
                        .append("=").append(urlEncodeOrDefault(String.valueOf(value.getValue()), String.valueOf(value.getValue())));
                hasParam = true;
            }
        }
        try {
            return new URL(sb.toString());
        } catch (MalformedURLException e) {
            log.error("Could not append parameters to url " + url.toString());
            // Callers get null rather than an exception when the result is not a valid URL.
            return null;
        }
    }

    public static URL appendParameter(URL url, String paramName, String paramValue) {
        // A null url gives null.
        if (url == null) return null;
        StringBuilder sb = new StringBuilder();
        sb.append(url.toExternalForm());
        if (url.toExternalForm().contains("?")) {
            sb.append("&");
        } else {
            sb.append("?");
        } 
        // The name is appended unencoded; a null value makes URLEncoder throw
        // NullPointerException.
        sb.append(paramName).append("=").append(urlEncodeOrDefault(paramValue, paramValue));
        try {
            return new URL(sb.toString());
        } catch (MalformedURLException e) {
            log.error("Could not append parameters to url " + url.toString());
            return null;
        }
    }
}
