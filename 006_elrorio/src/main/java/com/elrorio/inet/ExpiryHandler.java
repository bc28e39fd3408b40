package com.elrorio.inet;

/** An authenticator refused the login because the account has expired (set on the ExchangeEvent). */
public class ExpiryHandler extends ApplyTask {

    public ExpiryHandler() {
        // ApplyTask gets null here; the constructor takes no argument from its caller.
        super(null);
    }
}
