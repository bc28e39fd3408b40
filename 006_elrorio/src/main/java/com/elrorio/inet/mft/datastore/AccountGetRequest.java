/*
 * Looks up one account by a non-null login. fire passes the request to each bound handler as a
 * GroupListHandler, calling lookupAccount. A handler that finds the login calls setAccount, which
 * stores the account and marks the request handled. fire does not check that any handler answered,
 * so getAccount stays null when no handler found the login.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

public final class AccountGetRequest extends Event {

    private final String login;

    /**
     * Null until a handler calls setAccount.
     */
    private Account account;

    public static int loopGuard;
    /** A switch of the code paths (0: normal). */
    public static int controlState;

    public AccountGetRequest(EventContext context, String login) {
        super(context);
        Assert.notNull(login);
        this.login = login;
    }

    public String getLogin() {
        return login;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * Null is rejected, so "not found" is shown by never calling this method.
     */
    public void setAccount(Account account) {
        Assert.notNull(account);
        this.account = account;
        setHandled();
    }

    /**
     * No handled check here, so callers must test getAccount for null.
     */
    public AccountGetRequest fire() {
        iterateHandlers();
        return this;
    }

    protected void accept(EventHandler handler) {
        ((GroupListHandler)handler).lookupAccount(this);
    }

}
