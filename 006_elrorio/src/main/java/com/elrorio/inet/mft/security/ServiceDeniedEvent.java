package com.elrorio.inet.mft.security;

/** A password older than the policy allows (PasswordPolicy). */
public class ServiceDeniedEvent extends Exception {

    /**
     * Without a message, getMessage returns null.
     */
    public ServiceDeniedEvent() {
        super();
    }

    public ServiceDeniedEvent(String message) {
        super(message);
    }
}
