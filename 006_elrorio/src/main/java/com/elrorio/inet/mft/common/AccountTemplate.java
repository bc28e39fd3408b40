package com.elrorio.inet.mft.common;

import com.elrorio.inet.vfs.Account;
import com.elrorio.util.StringFilter;
import com.elrorio.util.event.EventContext;

/**
 * Makes the account a user gets on the first login through an external authentication service
 * (LDAP, SQL, database connection): the account's texts pass through the filter (placeholders filled in).
 */
public interface AccountTemplate {

    /**
     * Applies the filter to the account's texts; an identity filter keeps them as given.
     */
    Account createAccount(EventContext context, String login, String password, StringFilter filter) throws Exception;
}
