package com.quatetix.mscope.common.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

import viewer.display.UrlParser;

class UrlParamsTest {

    @Test
    void parametersAreAppendedEncodedAndParsedBackDecoded() throws Exception {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("filename", "a b.svs");
        params.put("offset", "12");
        String url = UrlParams.appendParams("http://localhost:8080/mediaapi/upload", params);
        assertEquals("http://localhost:8080/mediaapi/upload?filename=a+b.svs&offset=12", url);
        assertEquals(url + "&x=%26", UrlParams.appendParams(url, java.util.Collections.singletonMap("x", "&")));
        assertEquals("http://h/p?a=1&b=c+d", UrlParams.normalizeQuery("http://h/p?a=1&b=c d"));

        Map<String, String> parsed = UrlParser.parse(url.substring(url.indexOf('?')));
        assertEquals(params, parsed);
        assertEquals("", UrlParser.parse("flag&k=v").get("flag"));
        assertEquals(0, UrlParser.parse(null).size());
        assertThrows(IllegalArgumentException.class, () -> UrlParser.parse("a=%zz"));
    }
}
