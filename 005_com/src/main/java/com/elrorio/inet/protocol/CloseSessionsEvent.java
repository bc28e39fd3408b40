/*
 * A payload-free event: fire() hands it to the inherited dispatch, which delivers it to handlers
 * through the nested Handler interface.
 */
package com.elrorio.inet.protocol;

import com.elrorio.util.exception.Event;
import com.elrorio.util.exception.EventBus;
import com.elrorio.util.exception.EventHandler;

public class CloseSessionsEvent extends Event {
    public CloseSessionsEvent(EventBus source) {
        super(source);
    }

    public void fire() {
        dispatch();
    }

    /**
     * The cast assumes the handler implements Handler; any other EventHandler passed here raises
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        public void handle(CloseSessionsEvent event);
    }
}
