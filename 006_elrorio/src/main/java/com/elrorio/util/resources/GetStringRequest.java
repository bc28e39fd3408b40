/*
 * Event that carries a resource code to the context's handlers and brings back the text a handler
 * sets with setValue. The value stays null when no handler sets it, and StringResource then falls
 * back to the code itself.
 */
package com.elrorio.util.resources;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the context for the localized text of a resource code.
 */
public class GetStringRequest extends Event {

    private final String code;

    private String value;

    public GetStringRequest(EventContext context, String code) {
        super(context);
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
        setHandled();
    }

    /**
     * Returns itself so a caller can chain getValue, as StringResource does.
     */
    public GetStringRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).handle(this);
    }

    public interface Handler extends EventHandler {
        void handle(GetStringRequest request);
    }
}
