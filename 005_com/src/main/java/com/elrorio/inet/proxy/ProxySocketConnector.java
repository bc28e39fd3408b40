/*
 * Opens a TCP connection to the proxy named by a ProxyDescriptor, then asks a Proxy to tunnel it
 * to the route's remote address using the descriptor's credentials. The TcpConnector is built once
 * in the constructor. It reuses the route's local address and timeout but points at the proxy's
 * host and port instead of the final destination.
 */
package com.elrorio.inet.proxy;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.connection.ConnectionFactory;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.connection.StreamIOException;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.TransportRoute;
import com.elrorio.util.ssl.ConnectionOptions;
import com.elrorio.util.ssl.TcpConnector;

public class ProxySocketConnector implements ConnectionFactory<RawConnection> {

    private final ProxyDescriptor descriptor;
    private final Proxy proxy;
    private final TcpConnector socketConnector;
    private final TransportRoute route;

    public ProxySocketConnector(ProxyDescriptor descriptor, Proxy proxy, TransportRoute route, ConnectionOptions options) {
        ArgChecks.checkNotNull(descriptor);
        this.descriptor = descriptor;

        ArgChecks.checkNotNull(proxy);
        this.proxy = proxy;

        ArgChecks.checkNotNull(route);
        this.route = route;

        // The descriptor's host and port are copied here, so later setHost or setPort calls do not
        // change where this connector dials. The credentials, by contrast, are read again on every
        // connect.
        this.socketConnector = new TcpConnector(new TransportRoute(route.getLocal(), new TransportAddress(this.descriptor.getHost(), this.descriptor.getPort()), route.getTimeout()), options);
    }

    /**
     * Returns the final destination from the route, not the proxy's own address.
     */
    public TransportAddress remoteAddress() {
        return route.getRemote();
    }

    @Override
    public RawConnection connect() throws StreamIOException {
        RawConnection serverSocket = socketConnector.connect();

        // Any failure during the handshake, whether checked or runtime, closes the freshly opened
        // socket before it is rethrown wrapped as a StreamIOException, so the caller never
        // receives a half-set-up connection.
        try {
            return proxy.openConnection(serverSocket, route.getRemote(), descriptor.getUsername(), descriptor.getPassword());
        } catch (Exception e) {
            serverSocket.close();

            throw StreamIOException.wrap(e);
        }
    }

}
