package com.elrorio.inet.mft.management.server;

/**
 * The licence key check of ServiceLauncher. No key can be validated here, so it refuses every key.
 */
public class KeyValidator {

    private final String key;

    public KeyValidator(String key) {
        this.key = key;
    }

    /** Validates the key at the given time. Refuses: throws IllegalStateException. */
    public void validate(long time) {
        // Throws for every key and every time, so a caller never sees a key accepted.
        throw new IllegalStateException();
    }
}
