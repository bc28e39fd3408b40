package com.elrorio.inet.mft.common;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks for a text property of the server's e-mail templates and links (EmailServiceHandler answers
 * from its properties file).
 */
public class PropertyRequest extends Event {

    private final String name;
    private String value;

    public PropertyRequest(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Only a non-null value marks the request handled. After setValue(null), getProperty still
     * returns the caller's default.
     */
    public void setValue(String value) {
        this.value = value;
        if (value != null) {
            setHandled();
        }
    }

    /** The value, or the default when nobody knows the property. */
    public String getProperty(String defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Returns itself so a caller can chain send().getProperty(default). No handler answering is
     * not an error here; the default covers it.
     */
    public PropertyRequest send() {
        iterateHandlers();
        return this;
    }

    /**
     * Every handler this event reaches must implement Handler, or this cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).handlePropertyRequest(this);
    }

    public interface Handler extends EventHandler {
        void handlePropertyRequest(PropertyRequest request);
    }
}
