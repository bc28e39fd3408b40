/*
 * Key-less cipher: zero key and IV lengths, and each direction gets a new NullCipher2, which
 * ignores key and iv and copies bytes through.
 */
package com.elrorio.inet;

/**
 * The SSH "none" cipher algorithm.
 */
public class NoneCipherAlgorithm implements CommandHandler5 {

    public int getKeyLength() {
        return 0;
    }

    public int getIvLength() {
        return 0;
    }

    public CipherContext2 createSendCipher(byte[] key, byte[] iv) {
        return new NullCipher2();
    }

    public CipherContext2 createReceiveCipher(byte[] key, byte[] iv) {
        return new NullCipher2();
    }
}
