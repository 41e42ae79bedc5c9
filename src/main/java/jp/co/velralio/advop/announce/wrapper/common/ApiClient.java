package jp.co.velralio.advop.announce.wrapper.common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import jp.co.velralio.advop.announce.wrapper.client.BasicRestContext;
import jp.co.velralio.advop.announce.wrapper.client.RestContext;
import jp.co.velralio.advop.announce.wrapper.client.RestResponse;

/**
 * Base of the API classes: sends requests to the web API that the RestContext names.
 */
public class ApiClient {
    private final RestContext context;

    public ApiClient() {
        this(new BasicRestContext());
    }

    public ApiClient(RestContext context) {
        this.context = context;
    }

    /**
     * build a connection for the request; nothing is sent yet
     *
     * @param method
     *            HTTP method
     * @param path
     *            path on the web API
     * @param request
     *            the request
     * @return the connection
     * @throws IOException
     *             bad URL or network error
     */
    protected HttpURLConnection build(String method, String path, Request request) throws IOException {
        URL url = new URL(context.getScheme(), context.getHost(), context.getPort(), path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(context.getConnectionTimeout());
        conn.setReadTimeout(context.getSoTimeout());
        RequestHeader header = request.getHeader();
        if (header != null) {
            for (Map.Entry<String, String> entry : header.entries()) {
                conn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        return conn;
    }

    /**
     * send the request and read the whole response (the error stream for a status other than 2xx)
     *
     * @param conn
     *            a connection from build
     * @return the response
     * @throws IOException
     *             network error
     */
    protected RestResponse execute(HttpURLConnection conn) throws IOException {
        try {
            int statusCode = conn.getResponseCode();
            InputStream in = statusCode / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
            }
            return new RestResponse(statusCode, out.toByteArray());
        } finally {
            conn.disconnect();
        }
    }
}
