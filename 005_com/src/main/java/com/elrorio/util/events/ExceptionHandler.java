/*
 * Handler base that stores an EventException through setException, which also marks the handler
 * handled. requireHandled throws that stored exception back to the caller.
 */
package com.elrorio.util.events;

import com.elrorio.util.ArgChecks;

public abstract class ExceptionHandler extends ContextHandler {

    private EventException exception;

    protected ExceptionHandler(EventContext context) {
        super(context);
    }

    public void setException(EventException exception) {
        ArgChecks.checkNotNull(exception);
        this.exception = exception;
        setHandled();
    }

    protected boolean isExceptionHandled() {
        return isHandled();
    }

    protected void requireHandled() throws EventException {
        int[] guard = getGuard();
        try {
            // Throws the stored exception when the handler is marked handled or when the shared
            // array is null. If nothing was set, throw on a null reference raises
            // NullPointerException.
            if (guard == null || isExceptionHandled()) throw exception;
        } catch (EventException exception) {
            throw exception;
        }
    }
}
