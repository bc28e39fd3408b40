package com.elrorio.inet;

/** The password policy refused the login password (set on the ExchangeEvent). */
public class CredentialCheckFailure extends ApplyTask {

    /**
     * Carries no payload of its own: the superclass gets null.
     */
    public CredentialCheckFailure() {
        super(null);
    }
}
