package com.zaldefen.livewall.client.env;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;

/**
 * Abstract dev configuration: debug logging on, and plain sockets, since the dev servers take
 * their secure calls on their HTTP port. The system property livewall.dev.host points the host at
 * a dev machine, and livewall.dev.port.N replaces port N.
 */
abstract class AbstractDevConfiguration<T> extends AbstractConfiguration<T> {

    protected AbstractDevConfiguration(Class<T> proxyClass) {
        super(true, proxyClass);
        this.setHostName(System.getProperty("livewall.dev.host", getHostName()));
    }

    @Override
    public int getPort() {
        return devPort(super.getPort());
    }

    @Override
    public int getSslPort() {
        return devPort(super.getSslPort());
    }

    private static int devPort(int port) {
        return Integer.getInteger("livewall.dev.port." + port, port);
    }

    @Override
    public SocketFactory getSslFactory() {
        return PlainSocketFactory.getSocketFactory();
    }
}
