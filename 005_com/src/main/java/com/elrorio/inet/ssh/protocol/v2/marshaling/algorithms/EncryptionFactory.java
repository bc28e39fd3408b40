/*
 * Supplies ciphers by name for each direction, built from a key factory, with Mode choosing
 * encryption or decryption.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.List;

public interface EncryptionFactory {

    List<String> encryptions();

    Encryption clientToServerEncryptionFor(String algorithm, KeyFactory keyFactory, Mode mode) throws OperationException;

    Encryption serverToClientEncryptionFor(String algorithm, KeyFactory keyFactory, Mode mode) throws OperationException;

    enum Mode {
        ENCRYPTION,
        DECRYPTION
    }

    class OperationException extends Exception {

        /**
         * The message is the cause's message, or cause.toString() when that is null; a null cause
         * throws NullPointerException.
         */
        public OperationException(Throwable cause) {
            super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
        }
    }
}
