package com.elrorio.inet;

/**
 * Makes the MACs of one SSH MAC algorithm from the keys the key exchange derives.
 */
public interface PacketFactory {

    int getKeyLength();

    /**
     * key holds getKeyLength() bytes; the none MAC takes 0 and ignores it.
     */
    KeyContext create(byte[] key);
}
