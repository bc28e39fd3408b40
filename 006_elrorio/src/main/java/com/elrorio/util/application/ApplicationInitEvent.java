/*
 * Initialization event whose handlers can report failure: a handler calls setError, which records
 * the throwable and marks the event handled, and fire() rethrows any recorded error wrapped in
 * InitializationException once iterateHandlers returns.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class ApplicationInitEvent extends Event {

    private Throwable error;
    
    public ApplicationInitEvent(EventContext context) {
        super(context);
    }

    /**
     * Calling this again replaces the earlier error, so only the last one recorded is thrown by
     * fire.
     */
    public void setError(Throwable error) {
        this.error = error;
        setHandled();
    }

    public void fire() throws ApplicationInitEvent.InitializationException {
        iterateHandlers();
        
        // A null error means no handler reported a failure, so fire returns normally.
        if (error != null) {
            throw new ApplicationInitEvent.InitializationException(error);
        }
    }

    @Override
    protected void accept(EventHandler handler) {
        ((ApplicationInitEvent.Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

    		void handle(ApplicationInitEvent event);
    	}

    public static class InitializationException extends Exception {

    		public InitializationException(Throwable e) {
    			super(e);
    		}
    	}
}
