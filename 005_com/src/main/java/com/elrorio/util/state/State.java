/*
 * Base class for states. By default apply hands the event back through event.dispatch, so the
 * event chooses how to act on this state. NONE is a shared instance that ignores every event.
 */
package com.elrorio.util.state;

public abstract class State implements Step {

    public static final State NONE = new NoOpState();

    public void apply(Event event, EventSource source) throws StateException {
        // The source is passed along so that handling the event can enqueue follow-up events for
        // the runner to read next.
        event.dispatch(this, source);
    }

}
