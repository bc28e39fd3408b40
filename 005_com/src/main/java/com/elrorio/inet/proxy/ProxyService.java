/*
 * Strategy for running a proxy handshake over an open connection to the proxy. NULL is an
 * implementation that does nothing. ServerException is the IOException subtype the services throw
 * when the proxy refuses the request.
 */
package com.elrorio.inet.proxy;

import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.connection.RawConnection;

import java.io.IOException;

public interface ProxyService {

    /**
     * Returns without reading or writing, so the connection is left exactly as the caller passed
     * it.
     */
    ProxyService NULL = new ProxyService() {
        @Override
        public void openProxy(RawConnection socket, TransportAddress transportAddress, String username, String password) throws IOException {
        }
    };

    void openProxy(RawConnection socket, TransportAddress transportAddress, String username, String password) throws IOException;

    class ServerException extends IOException {

        /**
         * Fixed so that serialized instances stay compatible as long as this value is unchanged.
         */
        private static final long serialVersionUID = 6180410779599980205L;

        public ServerException() {
        }

        public ServerException(String message) {
            super(message);
        }

        public ServerException(String message, Throwable cause) {
            super(message, cause);
        }

        public ServerException(Throwable cause) {
            super(cause);
        }
    }
}
