package jp.co.velralio.advop.announce.wrapper.client;

/**
 * RestContext of the device's own web API: http on localhost.
 * <p>
 * The system properties <code>announce.webapi.host</code> and <code>announce.webapi.port</code>,
 * read when the context is built, point it elsewhere (for example at the stand-in
 * jp.co.velralio.advop.stubs.DeviceWebApi).
 */
public class BasicRestContext implements RestContext {
    public static final String PROPERTY_HOST = "announce.webapi.host";
    public static final String PROPERTY_PORT = "announce.webapi.port";

    private static final String SCHEME = "http";
    private static final String DEFAULT_HOST = "localhost";
    private static final int DEFAULT_PORT = 8080;
    private static final int CONNECTION_TIMEOUT = 5000;
    private static final int SO_TIMEOUT = 10000;

    private final String host;
    private final int port;

    public BasicRestContext() {
        host = System.getProperty(PROPERTY_HOST, DEFAULT_HOST);
        port = Integer.getInteger(PROPERTY_PORT, DEFAULT_PORT);
    }

    @Override
    public String getScheme() {
        return SCHEME;
    }

    @Override
    public String getHost() {
        return host;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public int getConnectionTimeout() {
        return CONNECTION_TIMEOUT;
    }

    @Override
    public int getSoTimeout() {
        return SO_TIMEOUT;
    }
}
