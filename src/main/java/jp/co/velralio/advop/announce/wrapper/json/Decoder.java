package jp.co.velralio.advop.announce.wrapper.json;

/**
 * Class<? extends T> lets callers pass a raw class such as Map.class and receive a parameterized
 * type.
 */
public interface Decoder {
    /**
     * JSONを生成したオブジェクトのインスタンスに変換する
     *
     * @param json
     *            JSON
     * @param clazz
     *            型
     * @return JSONを生成したオブジェクトのインスタンス
     * @throws DecodedException
     *             解析時エラー
     */
    public <T> T decode(String json, Class<? extends T> clazz) throws DecodedException;
}
