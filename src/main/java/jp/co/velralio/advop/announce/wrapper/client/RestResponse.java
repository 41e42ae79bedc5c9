package jp.co.velralio.advop.announce.wrapper.client;

import java.nio.charset.Charset;

/**
 * Raw HTTP response: the status code and the body bytes.
 */
public class RestResponse {
    private final int statusCode;
    private final byte[] content;

    public RestResponse(int statusCode, byte[] content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    /**
     * get the HTTP status code
     *
     * @return status code
     */
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * make the body a String
     *
     * @param charset
     *            charset name
     * @return the body text
     */
    public String makeContentString(String charset) {
        return new String(content, Charset.forName(charset));
    }
}
