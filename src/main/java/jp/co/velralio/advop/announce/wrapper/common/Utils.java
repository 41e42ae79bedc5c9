package jp.co.velralio.advop.announce.wrapper.common;

import java.util.Map;

import jp.co.velralio.advop.announce.wrapper.client.RestResponse;

/* APIクラス共通処理 */
public class Utils {

    /**
     * make the exception for a response the caller does not accept. An empty decoded body (not
     * JSON, or no body) gives an exception without a body.
     *
     * @param response
     *            the raw response
     * @param body
     *            the decoded body
     * @return the exception
     */
    public static InvalidResponseException createInvalidResponseException(RestResponse response,
            Map<String, Object> body) {
        ErrorResponseBody errorBody = body == null || body.isEmpty() ? null : new ErrorResponseBody(body);
        return new InvalidResponseException(response.getStatusCode(), errorBody);
    }

    private Utils() {
    }
}
