/*
 * Defines the check a caller runs to accept or reject a host's public key for an address, with
 * failure reported as OperationException. NULL is an implementation that accepts every key.
 * InvalidHostKeyException is the specific failure for a rejected key and records the host and key
 * involved.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Marker;

import java.net.InetAddress;
import java.security.PublicKey;

public interface HostKeyVerificationService {

    void assertKeyValid(InetAddress host, PublicKey key) throws OperationException;

    /**
     * Never throws, so every host and key pair passes.
     */
    static HostKeyVerificationService NULL = new HostKeyVerificationService() {

        @Override
        public void assertKeyValid(InetAddress host, PublicKey key) {
            // do nothing
        }
    };

    @Marker
    public static class OperationException extends Exception {

        private static final long serialVersionUID = -8196168395850634791L;

        public static OperationException wrap(Throwable cause) {
            // An OperationException is returned as the same instance, subclasses such as
            // InvalidHostKeyException included; any other cause is wrapped.
            return cause instanceof OperationException ? (OperationException) cause : new OperationException(cause);
        }

        public OperationException() {
            super();
        }

        public OperationException(String message) {
            super(message);
        }

        public OperationException(String message, Throwable cause) {
            super(message, cause);
        }

        public OperationException(Throwable cause) {
            // Uses the cause's message, or cause.toString() when that is null; a null cause throws
            // here.
            super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        }
    }

    @Marker
    public static class InvalidHostKeyException extends OperationException {

        private static final long serialVersionUID = 1361814658990574111L;

        private static final String message = "".intern();

        public final InetAddress host;
        public final PublicKey key;

        public InvalidHostKeyException(InetAddress host, PublicKey key) {
            // Both host and key must be non-null, and a rejected argument fails after the
            // superclass is built.
            super(message);
            ArgChecks.requireNonNull(host);
            this.host = host;
            ArgChecks.requireNonNull(key);
            this.key = key;
        }
    }
}
