package jp.co.velralio.advop.announce.wrapper.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * HTTP request headers, kept in the order they were put.
 */
public class RequestHeader {
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    /**
     * set a header
     *
     * @param name
     *            header name
     * @param value
     *            header value
     */
    public void put(String name, String value) {
        headers.put(name, value);
    }

    Set<Map.Entry<String, String>> entries() {
        return headers.entrySet();
    }
}
