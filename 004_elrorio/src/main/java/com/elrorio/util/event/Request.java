package com.elrorio.util.event;

import java.util.ArrayList;
import java.util.List;

/**
 * An event that EventBus.process offers to its handlers until one handles it.
 */
public abstract class Request<H extends RequestHandler> extends Event {

    public Request(EventContext context) {
        super(context);
    }

    public boolean offer(H handler, Bus bus) throws EventException {
        accept(handler);
        // True tells the bus to stop offering the request.
        return isHandled();
    }

    public void onUnhandled() throws EventException {
        // An unhandled request fails unless a subclass overrides this.
        throw new UnhandledEventException(this);
    }

    private final List errors = new ArrayList();

    /** Records a failure of a handler; assertNoErrors throws the first. */
    public void addError(Throwable error) {
        // Kept in order; assertNoErrors throws the first and drops the rest.
        errors.add(error);
    }

    protected void assertNoErrors() throws RequestException {
        if (!errors.isEmpty())
            throw new RequestException((Throwable) errors.get(0));
    }

    public static class RequestException extends Exception {
        public RequestException(Throwable cause) {
            super(cause);
        }
    }
}
