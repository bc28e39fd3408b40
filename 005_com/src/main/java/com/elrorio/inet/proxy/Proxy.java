/*
 * Contract for turning an already connected RawConnection into a tunnel to the given address. The
 * implementation returns the connection that the caller should use afterwards. OperationException
 * is an IOException subtype for failures in that step.
 */
package com.elrorio.inet.proxy;

import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;

public interface Proxy {

    RawConnection openConnection(RawConnection connection, TransportAddress address, String username, String password) throws IOException;

    class OperationException extends IOException {

        public OperationException(String message) {
            super(message);
        }
    }
}
