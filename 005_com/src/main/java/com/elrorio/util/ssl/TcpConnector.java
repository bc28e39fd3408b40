/*
 * Opens one raw TCP connection on each connect call. A new socket gets the options, is bound to
 * the route's local address if there is one, and then connects to the remote address within the
 * route's timeout. Any failure along the way closes the socket and is wrapped as a
 * StreamIOException, so no half-set-up socket is returned.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.connection.ConnectionFactory;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.connection.StreamIOException;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.net.TransportRoute;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a TCP connection along a route (optional local address, remote address, connect timeout in
 * milliseconds, 0 waiting forever) and applies the socket options to it.
 */
public class TcpConnector implements ConnectionFactory<RawConnection> {

    private final TransportRoute route;
    private final ConnectionOptions options;

    public TcpConnector(TransportRoute route, ConnectionOptions options) {
        ArgChecks.checkNotNull(route);
        this.route = route;
        ArgChecks.checkNotNull(options);
        this.options = options;
    }

    @Override
    public RawConnection connect() throws StreamIOException {
        Socket socket = new Socket();
        try {
            options.configure(socket);
            TransportAddress local = route.getLocal();
            if (local != null) {
                socket.bind(new InetSocketAddress(local.inetAddress(), local.getPort()));
            }
            TransportAddress remote = route.getRemote();
            // The long timeout is cast to int: 0 waits forever, and a value above
            // Integer.MAX_VALUE milliseconds would wrap around.
            socket.connect(new InetSocketAddress(remote.inetAddress(), remote.getPort()), (int) route.getTimeout());
            return new TcpConnection(socket);
        } catch (Exception e) {
            IoUtils.closeQuietly(socket);
            throw StreamIOException.wrap(e);
        }
    }

    @Override
    public String toString() {
        return String.valueOf(route.getRemote());
    }
}
