package com.elrorio.inet;

/**
 * The "none" cipher of an SSH transport before the first key exchange: bytes pass unchanged.
 */
public class NullCipher2 implements CipherContext2 {

    public int getBlockSize() {
        // Reports 8 even without a cipher, so packets still pad to 8-byte blocks.
        return 8;
    }

    public void process(byte[] in, int inOffset, int length, byte[] out, int outOffset) {
        // Skips the copy when input and output are the same region.
        if (in != out || inOffset != outOffset)
            System.arraycopy(in, inOffset, out, outOffset, length);
    }
}
