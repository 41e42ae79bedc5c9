/*
 * Wraps a decoded error body so callers can walk its errors list. getErrors scans the errors
 * array, wraps each object item in an Errors and hands them out through an ErrorsArray that can
 * only be iterated. Nothing is cached, so each getErrors call builds a new list from the same
 * underlying map.
 */
package jp.co.velralio.advop.announce.wrapper.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Error body of the web API: <code>{"errors":[{"message_id":..,"message":..}]}</code>.
 */
public class ErrorResponseBody extends Element implements ResponseBody {
    private static final String KEY_ERRORS = "errors";

    ErrorResponseBody(Map<String, Object> body) {
        super(body);
    }

    /**
     * getter for <code>errors</code>; empty when the body has none
     *
     * @return field
     */
    @SuppressWarnings("unchecked")
    public ErrorsArray getErrors() {
        List<Errors> list = new ArrayList<Errors>();
        // A missing errors key, or one that holds a non-array, leaves the list empty rather than
        // null.
        List<Object> values = getArrayValue(KEY_ERRORS);
        if (values != null) {
            for (Object value : values) {
                // Items that are not JSON objects are skipped, so errors [{"message_id":"E1"}, 5]
                // gives one Errors, and its getMessage is null.
                if (value instanceof Map) {
                    list.add(new Errors((Map<String, Object>) value));
                }
            }
        }
        return new ErrorsArray(list);
    }

    /**
     * <code>errors</code>
     */
    public static class ErrorsArray implements Iterable<Errors> {
        private final List<Errors> list;

        ErrorsArray(List<Errors> list) {
            this.list = list;
        }

        @Override
        public Iterator<Errors> iterator() {
            return list.iterator();
        }
    }

    /**
     * an item of <code>errors</code>
     */
    public static class Errors extends Element {
        private static final String KEY_MESSAGE_ID = "message_id";
        private static final String KEY_MESSAGE = "message";

        Errors(Map<String, Object> body) {
            super(body);
        }

        /**
         * getter for <code>message_id</code>
         *
         * @return field
         */
        public String getMessageId() {
            return getStringValue(KEY_MESSAGE_ID);
        }

        /**
         * getter for <code>message</code>
         *
         * @return field
         */
        public String getMessage() {
            return getStringValue(KEY_MESSAGE);
        }
    }
}
