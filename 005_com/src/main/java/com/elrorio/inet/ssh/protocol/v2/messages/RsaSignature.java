/*
 * Signature whose type name is taken from KeyType.RSA, wrapping the given blob.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

public class RsaSignature extends Signature {

    public RsaSignature(byte[] blob) {
        super(KeyType.RSA.name, blob);
    }
}
