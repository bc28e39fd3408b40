package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Stores (adds or replaces) an account in the domain data store.
 */
public class AccountPutRequest extends Event {

    private final Account account;

    public AccountPutRequest(EventContext context, Account account) {
        super(context);
        // Null is rejected here, so a put can never clear an entry.
        Assert.notNull(account);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    /** Throws EventNotHandledException when no data store took the request. */
    public AccountPutRequest execute() {
        iterateHandlers();
        // An account that no store took is an error, not a silent no-op.
        checkHandled();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).updateAccount(this);
    }

    public interface Handler extends EventHandler {
        void updateAccount(AccountPutRequest request);
    }
}
