package jp.co.velralio.advop.announce.wrapper.common;

/**
 * Request of an API call: the headers to send.
 */
public class Request {
    private RequestHeader header;

    /**
     * set the request header
     *
     * @param header
     *            the header
     */
    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    RequestHeader getHeader() {
        return header;
    }
}
