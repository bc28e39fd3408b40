package com.elrorio;

/**
 * Thrown when a key ring holds no secret key with the ID a PGP message names.
 */
public class SecretKeyNotFoundException extends Exception {

    /**
     * The ID that was looked for, held apart from the message.
     */
    private final long keyId;

    public SecretKeyNotFoundException(long keyId, String message) {
        super(message);
        this.keyId = keyId;
    }

    public long getKeyId() {
        return keyId;
    }
}
