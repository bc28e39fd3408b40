/*
 * Drives a state machine. run repeatedly takes the next event from the source, asks the router for
 * the next state and applies the event to that state. It stops once the current state is the end
 * state.
 */
package com.elrorio.util.state;

import com.elrorio.util.ArgChecks;

public abstract class StateRunner {

    protected final Router router;
    protected final EventSource source;

    protected final State end;
    protected State current;

    protected StateRunner(Router router, EventSource source, State start, State end) {
        ArgChecks.requireNonNull(router);
        this.router = router;
        ArgChecks.requireNonNull(source);
        this.source = source;
        ArgChecks.requireNonNull(end);
        this.end = end;
        ArgChecks.requireNonNull(start);
        this.current = start;
    }

    protected void run() throws StateException {
        // The comparison uses identity, so the loop ends only on the exact end instance. If start
        // is already that instance, run returns without reading any event.
        while (current != end) {
            Event event = source.next();
            current = router.route(current, event);
            // The event is applied to the state just entered, including the end state, before the
            // loop condition is checked again.
            current.apply(event, source);
        }
    }

}
