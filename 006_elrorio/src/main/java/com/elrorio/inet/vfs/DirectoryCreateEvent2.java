/*
 * Carries one account, fixed when built, to handlers: execute runs them, and accept casts each one
 * to DirectoryCreateHandler and calls its process method with this event.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Stores the account logged in on a session.
 */
public class DirectoryCreateEvent2 extends Event {

    private final Account account;

    public DirectoryCreateEvent2(EventContext context, Account account) {
        super(context);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public void execute() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((DirectoryCreateHandler) handler).process(this);
    }
}
