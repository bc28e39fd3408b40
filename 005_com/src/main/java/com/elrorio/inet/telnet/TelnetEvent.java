package com.elrorio.inet.telnet;

import java.util.EventObject;

/** An event of a {@link Telnet} client, passed to its {@link TelnetListener}s. */
public abstract class TelnetEvent extends EventObject {

    protected TelnetEvent(Object source) {
        super(source);
    }

    /**
     * Calls the one listener method that matches the concrete event type.
     */
    public abstract void accept(TelnetListener listener);
}
