/*
 * Event signalling application teardown; fire() delegates to the inherited iterateHandlers, and
 * accept casts a handler to the nested Handler interface and calls it with this event.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationDestroyedEvent extends Event {

    public static boolean destroyed;
    
    public ApplicationDestroyedEvent(EventContext context) {
        super(context);

    }

    public void fire() {
        iterateHandlers();
    }

    /**
     * A handler reaching this method must implement the nested Handler interface, or the cast
     * throws ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((ApplicationDestroyedEvent.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

    		void handle(ApplicationDestroyedEvent event);
    	}
}
