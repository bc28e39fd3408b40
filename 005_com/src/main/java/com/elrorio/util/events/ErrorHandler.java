/*
 * Handler base that records a failure. handleError and handleErrorMessage store an optional
 * message and a cause and mark the handler handled. rethrowError later raises them as
 * EventHandlingException, and requireHandled throws EventNotHandledException when nothing was
 * recorded.
 */
package com.elrorio.util.events;

import com.elrorio.util.ArgChecks;

public abstract class ErrorHandler extends ContextHandler {

    protected String message;
    protected Throwable cause;

    protected ErrorHandler(EventContext context) {
        super(context);
    }

    public void handleError(Throwable e) {
        handleErrorMessage(null, e);
    }

    public void handleErrorMessage(String message, Throwable e) {
        // The message is assigned before the cause is checked, so if the check throws, the message
        // is already replaced while the cause and the handled flag stay as they were.
        this.message = message;
        ArgChecks.checkNotNull(e);
        this.cause = e;
        setHandled();
    }

    protected void rethrowError() throws EventHandlingException {
        int[] guard = getGuard();
        try {
            // Throws only when a cause is recorded or the shared array is null. A message selects
            // the two-argument constructor; otherwise only the cause is wrapped. With a non-null
            // array and no cause, the method returns normally.
            if (guard == null || cause != null)
                switch (message != null ? 1 : 2) {
                    case 1:
                        throw new EventHandlingException(message, cause);
                    case 2:
                        throw new EventHandlingException(cause);
                }
        } catch (EventHandlingException exception) {
            throw exception;
        }
    }

    protected void requireHandled() throws EventNotHandledException {
        if (!isHandled()) throw new EventNotHandledException();
    }

}
