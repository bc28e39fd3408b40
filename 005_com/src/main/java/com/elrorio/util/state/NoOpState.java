/*
 * A state whose apply does nothing, ignoring both the event and the source.
 */
package com.elrorio.util.state;

final class NoOpState extends State {

    @Override
    public void apply(Event event, EventSource sink) throws StateException {
    }

}
