/*
 * Checked exception that the JSON decoder throws when Gson rejects the text or the text yields no
 * value.
 */
package jp.co.velralio.advop.announce.wrapper.json;

/**
 * JSON解析時エラー
 */
public class DecodedException extends Exception {
    private static final long serialVersionUID = 1L;

    public DecodedException(String message) {
        super(message);
    }

    public DecodedException(Throwable cause) {
        super(cause);
    }
}
