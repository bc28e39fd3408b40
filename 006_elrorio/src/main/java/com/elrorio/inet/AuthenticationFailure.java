package com.elrorio.inet;

/** An authenticator refused the user name or password (set on the ExchangeEvent). */
public class AuthenticationFailure extends ApplyTask {

    public AuthenticationFailure() {
        // No cause: the credentials were refused, and the store itself did not fail.
        super(null);
    }
}
