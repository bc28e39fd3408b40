package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks a session for the account logged in on it.
 */
public class FileWriteEvent extends Event {

    private Account account;

    public FileWriteEvent(EventContext context) {
        super(context);
    }

    public Account getValue() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
        setHandled();
    }

    /** Fires the request; the value stays null when the session holds none. */
    public FileWriteEvent execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((FileWriteHandler) handler).process(this);
    }
}
