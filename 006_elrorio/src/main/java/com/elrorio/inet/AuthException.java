package com.elrorio.inet;

/**
 * A session command needs a logged-in account and the session has none.
 */
public class AuthException extends Exception {

    /**
     * No message or cause; the exception type alone gives the reason.
     */
    public AuthException() {
    }
}
