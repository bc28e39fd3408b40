package com.elrorio.inet.mft.datastore;

import com.elrorio.inet.mft.common.AccountTemplate;
import com.elrorio.inet.vfs.Account;
import com.elrorio.util.Assert;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.Event;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

/**
 * Asks the domain's data store for the account of a login, creating it from the account template when
 * the store has none (an externally authenticated user's first login).
 */
public class AccountCreateRequest extends Event {

    private final String login;
    private final String password;
    private final StringFilter filter;
    private final AccountTemplate accountFactory;
    private Account account;

    public AccountCreateRequest(EventContext context, String login, String password, StringFilter filter,
                                AccountTemplate accountFactory) {
        super(context);
        // All four arguments are required, so a null fails here instead of inside a data store
        // handler.
        Assert.notNull(login);
        this.login = login;
        Assert.notNull(password);
        this.password = password;
        Assert.notNull(filter);
        this.filter = filter;
        Assert.notNull(accountFactory);
        this.accountFactory = accountFactory;
    }

    public String getLogin() {
        return login;
    }

    public String getPassword() {
        return password;
    }

    /** The filter the template's texts pass through. */
    public StringFilter getProperties() {
        return filter;
    }

    public AccountTemplate getAccountFactory() {
        return accountFactory;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        // Null is rejected, so a handled request always carries an account.
        Assert.notNull(account);
        this.account = account;
        setHandled();
    }

    /** HandleException when no data store found or created the account. */
    public AccountCreateRequest execute() throws HandleException {
        iterateHandlers();
        // This is the step that turns "no store answered" into HandleException. Without it,
        // getAccount would silently return null.
        assertHandled();
        return this;
    }

    /**
     * Every handler this event reaches must implement Handler, or the cast fails.
     */
    protected void accept(EventHandler handler) {
        ((Handler) handler).getOrCreateAccount(this);
    }

    public interface Handler extends EventHandler {
        void getOrCreateAccount(AccountCreateRequest request);
    }
}
