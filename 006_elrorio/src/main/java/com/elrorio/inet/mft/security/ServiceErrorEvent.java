package com.elrorio.inet.mft.security;

/** A password that does not meet a strength rule of the policy (PasswordPolicy). */
public class ServiceErrorEvent extends Exception {

    /**
     * Without a message, getMessage returns null.
     */
    public ServiceErrorEvent() {
        super();
    }

    public ServiceErrorEvent(String message) {
        super(message);
    }
}
