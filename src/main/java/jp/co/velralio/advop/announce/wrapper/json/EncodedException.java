/*
 * Checked exception with no message or cause; only its type carries meaning.
 */
package jp.co.velralio.advop.announce.wrapper.json;

/**
 * JSON構築時エラー
 */
public class EncodedException extends Exception {
    private static final long serialVersionUID = 1L;
}
