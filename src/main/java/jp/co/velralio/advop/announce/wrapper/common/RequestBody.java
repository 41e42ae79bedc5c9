package jp.co.velralio.advop.announce.wrapper.common;

/**
 * Text request payload. BinaryRequestBody extends it with a stream and a size.
 */
public interface RequestBody {
    /**
     * get the content type;
     *
     * @return content type
     */
    public String getContentType();

    /**
     * get as entity String
     *
     * @return the entity
     */
    public String toEntityString();
}
