package com.elrorio.inet.mft.transport.web.common;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.PermissionRequest;

/** Asks whether users may choose between the HTML and the applet UI (the licence enforcer may deny it). */
public class UiSelectionRequest extends PermissionRequest {

    public UiSelectionRequest(EventContext context) {
        super(context);
    }

    public boolean isDenied() {
        return super.isDenied();
    }

    /**
     * Returns this so a caller can write new UiSelectionRequest(context).fire().isDenied().
     */
    public UiSelectionRequest fire() {
        iterateHandlers();
        return this;
    }

    /**
     * The handler must implement UiSelectionRequest.Handler, or the cast throws.
     */
    protected void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(UiSelectionRequest request);
    }
}
