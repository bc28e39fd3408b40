/*
 * Exercises AccountAuthenticationHandler against a domain whose AccountGetRequest handler is a
 * one-account Store. Each login builds an ExchangeEvent, has a Responder handle it and then
 * dispatches it. The tests cover the right password, a wrong one, an unknown login, a disabled
 * account, and a CredentialCheck handler that answers with PasswordExpired.
 */
package com.elrorio.inet.mft.authentication;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.ApplyTask;
import com.elrorio.inet.AuthenticationFailure;
import com.elrorio.inet.CredentialCheckFailure;
import com.elrorio.inet.ExchangeEvent;
import com.elrorio.inet.mft.CredentialCheck;
import com.elrorio.inet.mft.PasswordExpired;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountGetRequest;
import com.elrorio.inet.mft.datastore.GroupListHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;

import org.junit.Test;

/** The domain's account login: a user logs in with the password of an enabled account the store holds. */
public class AccountLoginTest {

    /** The account store of the domain: one account. */
    static class Store implements GroupListHandler {
        /**
         * Kept as a field so the first test can disable the same instance the store hands out.
         */
        final Account account = new Account("Ann", "ann", "secret".toCharArray(), new VirtualFileDescriptor[0], null);

        public void lookupAccount(AccountGetRequest request) {
            // Any other login leaves the request without an account, which is how the unknown user
            // bob is refused.
            if (request.getLogin().equals(account.getLogin())) request.setAccount(account);
        }
    }

    /** The responder without its event binding (its event class is a hidden name): handle() is called directly. */
    static class Responder extends AccountAuthenticationHandler {
        Responder(MftDomain domain) {
            super(domain);
        }

        protected synchronized void bindEvents() {
        }
    }

    private static void login(MftDomain domain, String user, String password) throws ApplyTask {
        // Each attempt gets its own event and responder. Dispatch follows handle, and any refusal
        // propagates out of login to the caller.
        ExchangeEvent event = new ExchangeEvent(domain, user, password);
        new Responder(domain).handle(event);
        event.dispatch();
    }

    @Test
    public void rightPasswordLogsInWrongOrUnknownIsRefused() throws Exception {
        MftDomain domain = new MftDomain("sales", "/tmp/sales");
        Store store = new Store();
        domain.bind(AccountGetRequest.class, store);
        login(domain, "ann", "secret");
        for (String[] bad : new String[][] {{"ann", "wrong"}, {"bob", "secret"}}) {
            try {
                login(domain, bad[0], bad[1]);
                fail(bad[0] + "/" + bad[1]);
            } catch (AuthenticationFailure expected) {
            }
        }
        // Same password as the accepted first login, so only the disabled flag can cause this
        // refusal.
        store.account.setEnabled(false);
        try {
            login(domain, "ann", "secret");
            fail("disabled account");
        } catch (AuthenticationFailure expected) {
        }
        domain.destroy();
    }

    @Test
    public void aPasswordThePolicyRefusesIsACredentialFailure() throws Exception {
        MftDomain domain = new MftDomain("sales", "/tmp/sales");
        domain.bind(AccountGetRequest.class, new Store());
        domain.bind(CredentialCheck.class, new CredentialCheck.Handler() {
            public void validateChangedPassword(CredentialCheck event) {
                // Answers every check with PasswordExpired, so even the correct password for ann
                // must end in a CredentialCheckFailure.
                event.setResult(new PasswordExpired());
            }
        });
        try {
            login(domain, "ann", "secret");
            fail();
        } catch (CredentialCheckFailure expected) {
        }
        domain.destroy();
    }
}
