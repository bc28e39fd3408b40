package com.elrorio.inet;

/**
 * The SSH "none" MAC algorithm.
 */
public class NoneMacAlgorithm implements PacketFactory {

    public int getKeyLength() {
        return 0;
    }

    /**
     * The key is ignored, and the returned MAC adds zero bytes.
     */
    public KeyContext create(byte[] key) {
        return new NullMac2();
    }
}
