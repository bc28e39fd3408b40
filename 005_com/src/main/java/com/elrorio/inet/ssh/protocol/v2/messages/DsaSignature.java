/*
 * Signature whose type name is taken from KeyType.DSA, wrapping the given blob.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

public class DsaSignature extends Signature {

    public DsaSignature(byte[] blob) {
        super(KeyType.DSA.name, blob);
    }
}
