package jp.co.velralio.advop.announce.wrapper.common;

import jp.co.velralio.advop.announce.wrapper.client.RestResponse;

/**
 * Successful API response: the raw response and its decoded body.
 */
public class Response<T extends ResponseBody> {
    private final RestResponse restResponse;
    private final T body;

    public Response(RestResponse restResponse, T body) {
        this.restResponse = restResponse;
        this.body = body;
    }

    /**
     * get the decoded body
     *
     * @return body
     */
    public T getBody() {
        return body;
    }
}
