package com.elrorio;

/**
 * Thrown when a key ring holds no public key with the ID a PGP message names.
 */
public class PublicKeyNotFoundException extends Exception {

    /**
     * The ID that was looked for, held apart from the message.
     */
    private final long keyId;

    public PublicKeyNotFoundException(long keyId, String message) {
        super(message);
        this.keyId = keyId;
    }

    public long getKeyId() {
        return keyId;
    }
}
