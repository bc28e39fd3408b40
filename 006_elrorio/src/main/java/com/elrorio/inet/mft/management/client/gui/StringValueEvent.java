/*
 * An event that asks handlers for the string value of a name. dispatch runs iterateHandlers and
 * returns this event. Each handler is cast to StringValueEventHandler and gets onServiceEvent. A
 * handler answers through setValue, which stores a non-null value and marks the event handled.
 */
package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public class StringValueEvent extends Event {

    private final String name;

    /**
     * Stays null until a handler calls setValue.
     */
    private String value;

    public StringValueEvent(EventContext context, String name) {
        super(context);
        Assert.notNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        Assert.notNull(value);
        this.value = value;
        setHandled();
    }

    public StringValueEvent dispatch() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        // A handler bound for this event that is not a StringValueEventHandler makes this cast
        // throw ClassCastException.
        StringValueEventHandler typedHandler = (StringValueEventHandler) handler;
        typedHandler.onServiceEvent(this);
    }
}
