/*
 * Fetches the eco message from the device's REST API and returns it as a typed response.
 * getEcoMessage builds a GET request for a fixed path and sends it with the build and execute
 * methods inherited from ApiClient. It then reads the body as UTF-8 text, decodes it to a map and
 * branches on the HTTP status. A 200 status gives a Response wrapping an EcoMessageResponseBody
 * over that map; any other status becomes an exception.
 */
package jp.co.velralio.advop.announce.wrapper.body;

import android.util.Log;

import java.io.IOException;
import java.util.Map;

import jp.co.velralio.advop.announce.wrapper.client.RestContext;
import jp.co.velralio.advop.announce.wrapper.client.RestResponse;
import jp.co.velralio.advop.announce.wrapper.common.ApiClient;
import jp.co.velralio.advop.announce.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.advop.announce.wrapper.common.InvalidResponseException;
import jp.co.velralio.advop.announce.wrapper.common.Request;
import jp.co.velralio.advop.announce.wrapper.common.Response;
import jp.co.velralio.advop.announce.wrapper.common.Utils;

public class DeviceLog extends ApiClient {
    private static final String TAG = "Announce:" + DeviceLog.class.getSimpleName();

    private static final String REST_PATH_ECO_MESSAGE = "/rws/property/ecoMessage";

    /**
     * The implicit super() call leaves all client setup to ApiClient's no-arg constructor.
     */
    public DeviceLog() {

    }

    /**
     * The context supplies scheme, host, port and timeouts to ApiClient.
     */
    public DeviceLog(RestContext context) {
        super(context);
    }

    /**
     * get Eco Message
     *
     * @param request
     *            the {@link Request} for this API.
     * @return the {@link Response}
     * @throws IOException
     *             network error
     * @throws InvalidResponseException
     *             invalid response
     */
    public Response<EcoMessageResponseBody> getEcoMessage(final Request request)
            throws IOException, InvalidResponseException {
        final RestResponse restResponse = execute(build("GET", REST_PATH_ECO_MESSAGE, request));
        // The body is decoded before the status is checked, so the exception builder also gets the
        // error JSON. A body that fails to decode comes back as an empty map rather than an
        // exception.
        final Map<String, Object> body = GenericJsonDecoder.decodeToMap(restResponse.makeContentString("UTF-8"));

        final int statusCode = restResponse.getStatusCode();
        Log.d(TAG, "statusCode = " + statusCode);
        // Only exactly 200 counts as success; for example, 201 or 204 falls to the default branch
        // and throws.
        switch (statusCode) {
        case 200:
            return new Response<EcoMessageResponseBody>(restResponse, new EcoMessageResponseBody(body));
        default:
            throw Utils.createInvalidResponseException(restResponse, body);
        }
    }
}
