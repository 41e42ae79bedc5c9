/*
 * Turns JSON text into a raw Map or List through the decoder from JsonUtils, swallowing decode
 * failures. The only public entry points are the two static helpers, and the private constructor
 * keeps the class from being instantiated.
 */
package jp.co.velralio.advop.announce.wrapper.common;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.announce.wrapper.json.DecodedException;
import jp.co.velralio.advop.announce.wrapper.json.Decoder;
import jp.co.velralio.advop.announce.wrapper.json.JsonUtils;

/* JSONデコードユーティリティ */
public class GenericJsonDecoder {

    private static <T> T decode(String json, Class<T> clazz) throws DecodedException {
        Decoder decoder = JsonUtils.getDecoder();
        return decoder.decode(json, clazz);
    }

    /**
     * On DecodedException this prints the stack trace and returns an immutable empty map. Callers
     * therefore cannot tell a parse failure from an empty object, and writing to that result
     * throws UnsupportedOperationException. The key and value types are unchecked.
     */
    public static <K, V> Map<K, V> decodeToMap(String json) {
        Map<K, V> res;
        try {
            res = decode(json, Map.class);
        } catch (DecodedException e) {
            e.printStackTrace();
            res = Collections.emptyMap();
        }
        return res;
    }

    /**
     * This follows the same pattern for arrays: on failure it returns an immutable empty list, and
     * the element type is unchecked.
     */
    public static <T> List<T> decodeToList(String json) {
        List<T> res;
        try {
            res = decode(json, List.class);
        } catch (DecodedException e) {
            e.printStackTrace();
            res = Collections.emptyList();
        }
        return res;
    }

    private GenericJsonDecoder() {
    }
}
