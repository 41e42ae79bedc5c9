package jp.co.velralio.advop.announce.wrapper.common;

import java.io.InputStream;

/**
 * getSize returns an int, so a body's size cannot be reported beyond Integer.MAX_VALUE bytes.
 */
public interface BinaryRequestBody extends RequestBody {
    /**
     * get the input stream
     *
     * @return the input stream
     */
    public abstract InputStream getInputStream();

    /**
     * get the data size
     *
     * @return the size
     */
    public abstract int getSize();
}
