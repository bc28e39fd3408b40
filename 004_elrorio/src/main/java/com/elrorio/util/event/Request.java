package com.elrorio.util.event;

/**
 * An event that EventBus.process offers to its handlers until one handles it.
 */
public abstract class Request<H extends RequestHandler> extends Event {

    public Request(EventContext context) {
        super(context);
    }

    public boolean offer(H handler, Bus bus) throws EventException {
        accept(handler);
        return isHandled();
    }

    public void onUnhandled() throws EventException {
        throw new UnhandledEventException(this);
    }
}
