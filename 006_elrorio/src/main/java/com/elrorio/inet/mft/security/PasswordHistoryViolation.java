package com.elrorio.inet.mft.security;

/** A new password among the last ones used (PasswordPolicy). */
public class PasswordHistoryViolation extends Exception {

    /**
     * Without a message, getMessage returns null.
     */
    public PasswordHistoryViolation() {
        super();
    }

    public PasswordHistoryViolation(String message) {
        super(message);
    }
}
