/*
 * Unchecked exception naming the ContextHandler that did not handle an event;
 * ContextHandler.checkHandled throws it with no message or cause. Every constructor funnels into
 * the three-argument one, which checks the handler with ArgChecks before storing it.
 */
package com.elrorio.util.events;

import com.elrorio.util.ArgChecks;

public class UnhandledEventException extends RuntimeException {

    private final ContextHandler handler;

    public UnhandledEventException(ContextHandler handler) {
        this(null, null, handler);
    }

    public UnhandledEventException(String message, ContextHandler handler) {
        this(message, null, handler);
    }

    public UnhandledEventException(Throwable cause, ContextHandler handler) {
        // A null cause gives a null message; otherwise the cause's toString becomes the message.
        this(cause == null ? null : cause.toString(), cause, handler);
    }

    public UnhandledEventException(String message, Throwable cause, ContextHandler handler) {
        super(message, cause);
        ArgChecks.checkNotNull(handler);
        this.handler = handler;
    }

    public ContextHandler getHandler() {
        return handler;
    }
}
