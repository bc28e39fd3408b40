/*
 * Request event that collects the data store's accounts: execute runs the handlers, a handler
 * answers through setAccounts, and getAccounts reads the result.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/**
 * Asks the domain data store for all accounts.
 */
public class AccountListRequest extends Event {

    /**
     * null until setAccounts runs; a later call replaces the earlier array.
     */
    private Account[] accounts;

    public AccountListRequest(EventContext context) {
        super(context);
    }

    public void setAccounts(Account[] accounts) {
        this.accounts = accounts;
        setHandled();
    }

    /** Empty when no data store answered. */
    public Account[] getAccounts() {
        // Returns a new empty array on each call while nothing is set, including after
        // setAccounts(null); otherwise it returns the stored array itself.
        return accounts == null ? new Account[0] : accounts;
    }

    public AccountListRequest execute() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((Handler) handler).listAccounts(this);
    }

    public interface Handler extends EventHandler {
        void listAccounts(AccountListRequest request);
    }
}
