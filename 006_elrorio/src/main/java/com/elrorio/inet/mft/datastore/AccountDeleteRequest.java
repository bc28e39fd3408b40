package com.elrorio.inet.mft.datastore;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Deletes the account of a login from the domain data store (handled also when there is none).
 */
public class AccountDeleteRequest extends Event {

    private final String login;

    public AccountDeleteRequest(EventContext context, String login) {
        super(context);
        Assert.notNull(login);
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    /** Throws EventNotHandledException when no data store took the request. */
    public AccountDeleteRequest execute() {
        iterateHandlers();
        // A delete that no store took is reported instead of ignored, because otherwise the caller
        // could not tell it from success.
        checkHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).deleteAccount(this);
    }

    public interface Handler extends EventHandler {
        void deleteAccount(AccountDeleteRequest request);
    }
}
