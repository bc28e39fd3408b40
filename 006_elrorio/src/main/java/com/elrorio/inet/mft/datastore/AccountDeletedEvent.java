/*
 * Notification event carrying a deleted Account. fire() runs iterateHandlers, and accept casts
 * each handler it receives to AccountDeletedListener and calls onAccountDeleted.
 */
package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;

/** An account was deleted. */
public class AccountDeletedEvent extends Event {

    private final Account account;

    /**
     * The account is not null-checked here; with null, getLogin throws NullPointerException.
     */
    public AccountDeletedEvent(EventContext context, Account account) {
        super(context);
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    public String getLogin() {
        return account.getLogin();
    }

    public String getDomainName() {
        return getContext().getName();
    }

    public void fire() {
        iterateHandlers();
    }

    protected void accept(EventHandler handler) {
        ((AccountDeletedListener) handler).onAccountDeleted(this);
    }
}
