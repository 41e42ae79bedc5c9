package jp.co.velralio.advop.announce.wrapper.common;

/**
 * The web API answered with a status the caller does not accept.
 */
public class InvalidResponseException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int statusCode;
    private final ErrorResponseBody body;

    public InvalidResponseException(int statusCode, ErrorResponseBody body) {
        super("status code = " + statusCode);
        this.statusCode = statusCode;
        this.body = body;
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
     * whether the response carried a decoded error body
     *
     * @return true if getBody is not null
     */
    public boolean hasBody() {
        return body != null;
    }

    /**
     * get the error body
     *
     * @return body, or null
     */
    public ErrorResponseBody getBody() {
        return body;
    }
}
