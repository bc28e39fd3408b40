/*
 * Permission event that a caller builds, runs through its handlers with fire, and then checks with
 * isDenied. fire returns the same instance, so both steps can go in one expression. The base
 * class's handler loop reaches each handler through accept.
 */
package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

public class EmailFileAllowedRequest extends PermissionRequest {

    public EmailFileAllowedRequest(EventContext context) {
        super(context);
    }

    public boolean isDenied() {
        return super.isDenied();
    }

    public EmailFileAllowedRequest fire() {
        iterateHandlers();
        return this;
    }

    /**
     * Casts each handler to Handler. A handler without that interface fails here with
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler)eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(EmailFileAllowedRequest event);
    }
}
