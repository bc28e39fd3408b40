/*
 * Byte transform and verify contract; both may throw CryptoException.
 */
package com.elrorio.digest;

public interface Transformer {

    byte[] transform(byte[] input)
        throws CryptoException;

    boolean verify(byte[] secureInput, byte[] insecureInput)
        throws CryptoException;

}
