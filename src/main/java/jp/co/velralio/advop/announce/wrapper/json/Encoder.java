package jp.co.velralio.advop.announce.wrapper.json;

/**
 * JSONエンコーダ
 */
public interface Encoder {
    /**
     * オブジェクトをJSONに変換する
     *
     * @param dat
     *            オブジェクト
     * @return JSON
     * @throws EncodedException
     *             構築時エラー
     */
    public abstract String encode(final Object dat) throws EncodedException;
}
