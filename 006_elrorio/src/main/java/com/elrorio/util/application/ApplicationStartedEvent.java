/*
 * Event announcing that the application has started; fire() calls the inherited iterateHandlers,
 * and accept casts a handler to the nested Handler interface and passes it this event.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationStartedEvent extends Event {
    
    public ApplicationStartedEvent(EventContext context) {
        super(context);
    }

    public void fire() {
        iterateHandlers();
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ApplicationStartedEvent.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

    		void handle(ApplicationStartedEvent event);
    	}
}
