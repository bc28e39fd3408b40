/*
 * Supplies sockets by handing every createSocket call straight to an SSLSocketFactory, taken
 * either from SslContextFactory.systemContext() or from the caller. Code that asks for a plain
 * SocketFactory then gets its sockets from that SSL factory; the wrapper holds no state but that
 * factory.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.Marker;
import com.elrorio.util.ArgChecks;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;
import javax.net.ssl.SSLSocketFactory;

@Marker
public class NullTrustSocketFactory extends SocketFactory {

    /**
     * The factory that every createSocket overload forwards to. It is fixed at construction and
     * shared by all sockets this wrapper makes.
     */
    private final SSLSocketFactory base;

    /**
     * Declares no checked exceptions, so any failure while building the system context is rethrown
     * wrapped in a RuntimeException.
     */
    public static SocketFactory getDefault() {
        try {
            SSLSocketFactory factory = SslContextFactory.systemContext().getSocketFactory();
            return new NullTrustSocketFactory(factory);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public NullTrustSocketFactory() throws Exception {
        this(SslContextFactory.systemContext().getSocketFactory());
    }
    
    public NullTrustSocketFactory(SSLSocketFactory factory) {
        ArgChecks.ensure(factory);
        base = factory;
    }

    @Override
    public Socket createSocket() throws IOException {
        return base.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return base.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress host, int port, InetAddress localHost, int localPort) throws IOException {
        return base.createSocket(host, port, localHost, localPort);
    }
}
