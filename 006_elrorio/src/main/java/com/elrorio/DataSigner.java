package com.elrorio;

/**
 * Signs data and checks signatures (the licence file's signature).
 */
public interface DataSigner {

    byte[] sign(byte[] data);

    /**
     * A signature from sign should verify against the same data.
     */
    boolean verify(byte[] data, byte[] signature);
}
