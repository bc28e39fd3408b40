package com.elrorio.inet.mft.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.elrorio.inet.PasswordChangeNotAllowedRejection;
import com.elrorio.inet.PasswordChangeRequest;
import com.elrorio.inet.PasswordChangeTask;
import com.elrorio.inet.WrongPasswordRejection;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountGetRequest;
import com.elrorio.inet.mft.datastore.AccountPutRequest;
import com.elrorio.inet.mft.datastore.GroupListHandler;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.VirtualFileDescriptor;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The domain's password handler as ResetLostPasswordService binds it: a user's own change needs the old
 * password and the account's permission; a lost-password reset (PasswordChangeTask) needs neither.
 */
public class PasswordChangeHandlerTest {

    private MftDomain domain;
    private Account ann;
    private final List<Account> stored = new ArrayList<Account>();

    @Before
    public void setUp() {
        domain = new MftDomain("d1", "");
        ann = new Account("Ann", "ann", "old".toCharArray(), new VirtualFileDescriptor[0], null);
        ann.setPasswordChangingAllowed(false);
        // the domain's data store: finds ann, stores what it is given
        domain.bind(AccountGetRequest.class, (GroupListHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {GroupListHandler.class}, (proxy, method, args) -> {
                if (method.getName().equals("lookupAccount")
                    && ((AccountGetRequest) args[0]).getLogin().equals("ann")) {
                    ((AccountGetRequest) args[0]).setAccount(ann);
                }
                return null;
            }));
        domain.bind(AccountPutRequest.class, (AccountPutRequest.Handler) request -> {
            stored.add(request.getAccount());
            request.setHandled();
        });
        domain.bind(PasswordChangeRequest.class, new PasswordChangeHandler(domain));
    }

    @Test
    public void aResetSetsThePasswordWithoutTheOldOne() throws Exception {
        new PasswordChangeTask(domain, "ann", "n3w").execute();
        assertEquals(1, stored.size());
        assertTrue(ann.accepts("n3w".toCharArray()));
    }

    @Test
    public void aUserNeedsHisOldPasswordAndThePermission() throws Exception {
        try {
            new PasswordChangeRequest(domain, "ann", "wrong", "n3w").fire();
            fail("wrong old password");
        } catch (WrongPasswordRejection expected) {
        }
        try {
            new PasswordChangeRequest(domain, "ann", "old", "n3w").fire();
            fail("the account does not allow its user to change the password");
        } catch (PasswordChangeNotAllowedRejection expected) {
        }
        assertTrue(stored.isEmpty());
        assertTrue(ann.accepts("old".toCharArray()));
    }
}
