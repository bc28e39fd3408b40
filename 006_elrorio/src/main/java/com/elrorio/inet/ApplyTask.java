package com.elrorio.inet;

/**
 * An authenticator could not check the credentials of an ExchangeEvent (its store failed).
 */
public class ApplyTask extends Exception {

    /**
     * The store's failure is kept as the cause, for the caller to inspect.
     */
    public ApplyTask(Throwable cause) {
        super(cause);
    }
}
