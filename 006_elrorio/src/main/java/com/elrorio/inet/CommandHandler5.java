package com.elrorio.inet;

/**
 * Makes the ciphers of one SSH cipher algorithm from the keys the key exchange derives.
 */
public interface CommandHandler5 {

    /**
     * The derived key must supply this many bytes to both create methods.
     */
    int getKeyLength();

    int getIvLength();

    CipherContext2 createSendCipher(byte[] key, byte[] iv);

    CipherContext2 createReceiveCipher(byte[] key, byte[] iv);
}
