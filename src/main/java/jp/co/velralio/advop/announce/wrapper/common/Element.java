package jp.co.velralio.advop.announce.wrapper.common;

import java.util.List;
import java.util.Map;

/**
 * A decoded JSON object. A getter yields null when the key is missing or holds another type.
 */
public class Element {
    private final Map<String, Object> body;

    public Element(Map<String, Object> body) {
        this.body = body;
    }

    protected String getStringValue(String key) {
        Object value = body.get(key);
        return value instanceof String ? (String) value : null;
    }

    @SuppressWarnings("unchecked")
    protected Map<String, Object> getObjectValue(String key) {
        Object value = body.get(key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    @SuppressWarnings("unchecked")
    protected List<Object> getArrayValue(String key) {
        Object value = body.get(key);
        return value instanceof List ? (List<Object>) value : null;
    }
}
