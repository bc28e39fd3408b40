/*
 * An event that captures a Throwable with an optional message. It can later rethrow it wrapped in
 * EventFailureException, or throw NotHandledException when the inherited handled flag is not set.
 */
package com.elrorio.util.exception;

import com.elrorio.util.ArgChecks;

public abstract class ThrowableHandler extends AbstractEvent {

    protected String message;
    protected Throwable cause;

    protected ThrowableHandler(Context event) {
        super(event);
    }

    public void handle(Throwable throwable) {
        // Passing null clears any message stored by an earlier call.
        handleWithMessage(null, throwable);
    }

    public void handleWithMessage(String message, Throwable throwable) {
        // The message is set before the null check, so a rejected call has still replaced it.
        this.message = message;
        ArgChecks.checkNotNull(throwable);
        this.cause = throwable;
        setHandled();
    }

    protected void throwIfFailed() throws EventFailureException {
        // Nothing captured means nothing to throw.
        if (cause == null) {
            return;
        }

        if (message != null) {
            throw new EventFailureException(message, cause);
        } else {
            throw new EventFailureException(cause);
        }
    }

    protected void requireHandled() throws NotHandledException {
        if (!handled) {
            throw new NotHandledException();
        }
    }
}
