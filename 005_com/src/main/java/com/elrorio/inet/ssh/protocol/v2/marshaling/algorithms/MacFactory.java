/*
 * Lists the MAC names a factory offers and builds a Mac for each direction from one of those names
 * and the session's KeyFactory.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Marker;

import java.util.List;

public interface MacFactory {

    List<String> macs();

    Mac clientToServerMacFor(String name, KeyFactory key) throws OperationException;

    Mac serverToClientMacFor(String name, KeyFactory key) throws OperationException;

    /**
     * This OperationException extends Exception and is a separate type from
     * Mac.OperationException, and the throws clauses above refer to this one.
     */
    @Marker
    class OperationException extends Exception {

        public OperationException() {
        }

        public OperationException(String message) {
            super(message);
        }

        public OperationException(String message, Throwable cause) {
            super(message, cause);
        }

        public OperationException(Throwable cause) {
            super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        }
    }
}
