/*
 * Runs the base class's handler iteration against this request and only then checks for errors:
 * fire() calls iterateHandlers before assertNoErrors, so a RequestException reaches the caller
 * after the handlers have run; accept() casts each handler given to it to Handler.
 */
package com.elrorio.util.application;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.Request;
import com.elrorio.util.event.Request.RequestException;

public class StartApplicationRequest extends Request {
    public StartApplicationRequest(EventContext context) {
        super(context);
    }

    public void fire() throws RequestException {
        iterateHandlers();
        assertNoErrors();
    }

    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(StartApplicationRequest request);
    }
}
