/*
 * Tests the delete-accounts action by binding one in-memory handler to a domain for both the
 * account-list and account-delete requests. The action therefore reads the accounts the test
 * registered, and the handler records each login it is asked to delete, in order. Each test
 * registers accounts first, then calls run with the three delete flags and compares the recorded
 * logins against the expected list.
 */
package com.elrorio.inet.mft.workflow.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountDeleteRequest;
import com.elrorio.inet.mft.datastore.AccountListRequest;
import com.elrorio.inet.vfs.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/** The delete-accounts action against a domain data store that answers the account list and delete requests. */
public class DeleteAccountsActionTest {

    /**
     * Accounts registered by account(); the store hands them out as an array on every list
     * request, and JUnit builds a new test instance, so a new list, for each test method.
     */
    private final List accounts = new ArrayList();
    /**
     * Logins in the order the action asked to delete them; the assertions compare this order
     * exactly.
     */
    private final List deleted = new ArrayList();

    /**
     * Inner class so it reads and fills the outer test's lists; one instance answers both request
     * types.
     */
    private class Store implements AccountListRequest.Handler, AccountDeleteRequest.Handler {
        public void listAccounts(AccountListRequest request) {
            request.setAccounts((Account[]) accounts.toArray(new Account[0]));
        }

        public void deleteAccount(AccountDeleteRequest request) {
            deleted.add(request.getLogin());
            request.setHandled();
        }
    }

    /**
     * Registering is a side effect here, so the order of these calls decides the order of the list
     * the action sees.
     */
    private Account account(String login, boolean enabled, Date expires, String owner) {
        Account a = new Account();
        a.setLogin(login);
        a.setEnabled(enabled);
        a.setExpirationDate(expires);
        a.setOwner(owner);
        accounts.add(a);
        return a;
    }

    /**
     * Builds a fresh domain per call with the store bound for both request classes, switches
     * logging off, sets the three flags and runs the action in the calling thread; the action is
     * returned so a test can read its error.
     */
    private DeleteAccountsAction run(boolean expired, boolean disabled, boolean owned) {
        MftDomain domain = new MftDomain("d", "d");
        Store store = new Store();
        domain.bind(AccountListRequest.class, store);
        domain.bind(AccountDeleteRequest.class, store);
        DeleteAccountsAction action = new DeleteAccountsAction();
        action.setLogAction(false);
        action.setDomain(domain);
        action.setDeleteExpired(expired);
        action.setDeleteDisabled(disabled);
        action.setDeleteOwnedAccounts(owned);
        action.run();
        return action;
    }

    @Test
    public void deletesExpiredAndTheAccountsTheyOwn() {
        // Expiry one hour (3600000 ms) after and before the clock, so only "old" is expired; "off"
        // is disabled but the disabled flag is false, and "child" has no expiry but is owned by
        // "old".
        account("live", true, new Date(System.currentTimeMillis() + 3600000L), null);
        account("old", true, new Date(System.currentTimeMillis() - 3600000L), null);
        account("off", false, null, null);
        account("child", true, null, "old");
        DeleteAccountsAction action = run(true, false, true);
        assertNull(action.getError());
        // The expired owner comes first, then the account it owns; "live" and "off" stay.
        assertEquals(Arrays.asList(new String[]{"old", "child"}), deleted);
    }

    @Test
    public void deletesDisabledOnlyWhenAsked() {
        account("off", false, null, null);
        account("child", true, null, "off");
        // Owned-account deletion is off, so "child" survives although its owner "off" is deleted.
        run(false, true, false);
        assertEquals(Arrays.asList(new String[]{"off"}), deleted);
    }
}
