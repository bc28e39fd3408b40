/*
 * A request event that a handler answers with an id. fire runs the bound handlers through
 * iterateHandlers and returns this, so a caller can write new
 * GetIdRequest(context).fire().getId(). getId stays null if no handler calls setId.
 */
package com.elrorio.util.gui.tools;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for a new id unique within the client (the main frame counts them).
 */
public class GetIdRequest extends Event {

    private Object id;

    public GetIdRequest(EventContext context) {
        super(context);
    }

    public Object getId() {
        return id;
    }

    public void setId(Object id) {
        this.id = id;
        setHandled();
    }

    public GetIdRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {

        void handle(GetIdRequest request);
    }
}
