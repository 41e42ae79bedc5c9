package jp.co.velralio.advop.announce.wrapper.json;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/* JSONユーティリティ */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    private static final Decoder DECODER = new Decoder() {
        @Override
        public <T> T decode(String json, Class<? extends T> clazz) throws DecodedException {
            T result;
            try {
                result = GSON.fromJson(json, clazz);
            } catch (JsonParseException e) {
                throw new DecodedException(e);
            }
            // Gson yields null for an empty text
            if (result == null) {
                throw new DecodedException("no JSON value");
            }
            return result;
        }
    };

    /**
     * get the Gson-backed decoder. Numbers decode to Double, objects to Map, arrays to List.
     *
     * @return decoder
     */
    public static Decoder getDecoder() {
        return DECODER;
    }

    private JsonUtils() {
    }
}
