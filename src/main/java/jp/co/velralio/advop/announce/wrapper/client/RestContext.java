package jp.co.velralio.advop.announce.wrapper.client;

/* DI個体のREST用基本情報 */
public interface RestContext {
    /**
     * get scheme name
     *
     * @return scheme name
     */
    public abstract String getScheme();

    /**
     * get host name
     *
     * @return host name
     */
    public abstract String getHost();

    /**
     * get port number
     *
     * @return port number
     */
    public abstract int getPort();

    /**
     * get connection timeout
     *
     * @return connection timeout
     */
    public abstract int getConnectionTimeout();

    /**
     * get socket timeout
     *
     * @return socket timeout
     */
    public abstract int getSoTimeout();
}
