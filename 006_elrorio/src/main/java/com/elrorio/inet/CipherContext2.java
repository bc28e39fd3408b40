package com.elrorio.inet;

/**
 * The cipher of one direction of an SSH transport: encrypts or decrypts packet bytes in place.
 */
public interface CipherContext2 {

    int getBlockSize();

    /**
     * In and out may be the same array, so packets can be processed in place.
     */
    void process(byte[] in, int inOffset, int length, byte[] out, int outOffset);
}
