/*
 * Provides a read-only view over the decoded eco message JSON map. The getters read keys from the
 * map held by Element. ecoMessageType comes back as a raw string, and VALUE_TYPE_FREE and
 * VALUE_TYPE_ID name its expected values. ecoMessageText is a nested object, wrapped on each call
 * in a new EcoMessageText that exposes text1 to text3.
 */
package jp.co.velralio.advop.announce.wrapper.body;

import java.util.Map;

import jp.co.velralio.advop.announce.wrapper.common.Element;
import jp.co.velralio.advop.announce.wrapper.common.ResponseBody;

public class EcoMessageResponseBody extends Element implements ResponseBody {
    private static final String KEY_TYPE = "ecoMessageType";
    public static final String VALUE_TYPE_FREE = "free_text_message";
    public static final String VALUE_TYPE_ID = "message_id";

    private static final String KEY_TEXT = "ecoMessageText";

    /**
     * The constructor is package-private; DeviceLog creates instances from the decoded body after
     * a 200 response.
     */
    EcoMessageResponseBody(Map<String, Object> body) {
        super(body);
    }

    /**
     * getter for <code>ecoMessageType</code>
     *
     * @return field
     */
    public String getEcoMessageType() {
        return getStringValue(KEY_TYPE);
    }

    /**
     * getter for <code>ecoMessageText</code>
     *
     * @return field
     */
    public EcoMessageText getEcoMessageText() {
        // If getObjectValue yields null, null is returned instead of a wrapper. Otherwise each
        // call builds a fresh EcoMessageText over the same nested map.
        Map<String, Object> value = getObjectValue(KEY_TEXT);
        return value == null ? null : new EcoMessageText(value);
    }

    /**
     * <code>ecoMessageText</code>
     */
    public static class EcoMessageText extends Element {
        private static final String KEY_TEXT1 = "text1";
        private static final String KEY_TEXT2 = "text2";
        private static final String KEY_TEXT3 = "text3";

        /**
         * In the shown code this is built only by getEcoMessageText, over the nested
         * ecoMessageText map.
         */
        EcoMessageText(Map<String, Object> body) {
            super(body);
        }

        /**
         * getter for <code>text1</code>
         *
         * @return field
         */
        public String getText1() {
            return getStringValue(KEY_TEXT1);
        }

        /**
         * getter for <code>text2</code>
         *
         * @return field
         */
        public String getText2() {
            return getStringValue(KEY_TEXT2);
        }

        /**
         * getter for <code>text3</code>
         *
         * @return field
         */
        public String getText3() {
            return getStringValue(KEY_TEXT3);
        }
    }
}
