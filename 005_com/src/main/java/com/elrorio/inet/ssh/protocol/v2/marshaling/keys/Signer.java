/*
 * Defines how SSH Signature messages are produced from a private key and checked against a public
 * key.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.messages.Signature;

import java.security.PrivateKey;
import java.security.PublicKey;

public interface Signer {

    Signature sign(byte[] data, String keyAlgorithm, PrivateKey key) throws Exception;

    /**
     * Returns nothing. Rejection has to be signalled by throwing, and the nested
     * InvalidSignatureException is provided for that.
     */
    void assertSignatureValid(byte[] data, PublicKey key, Signature signature) throws Exception;

    public static class InvalidSignatureException extends Exception {

        public InvalidSignatureException() {
            // Every instance carries the same fixed message, built once in the static block below.
            super(strings);
        }

        // message constant, XOR-decoded at class load
        private static final String strings;
        static {
            // Applies the cyclic five-character XOR to a single string instead of filling an
            // array.
            char[] c = "".toCharArray();
            int len = c.length;
            for (int i=0; len>i; i++) {
                c[i] ^= (i % 5) == 0 ? '\f' :
                        (i % 5) == 1 ? '\u007F' :
                                (i % 5) == 2 ? 'J' :
                                        (i % 5) == 3 ? ';' : 'u';
            }
            strings = new String(c).intern();
        }
    }

}
