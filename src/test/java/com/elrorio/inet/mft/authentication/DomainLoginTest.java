/*
 * Fires LoginEvent on a session of a domain that has a DomainLoginResponder and a local Store
 * answering both account and group lookups. A successful login carries the account, its group, and
 * a file system session whose nodes are the account's folder plus the group's folder. A disabled
 * account or an unknown login must make fire() throw HandleException.
 */
package com.elrorio.inet.mft.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.datastore.AccountGetRequest;
import com.elrorio.inet.mft.datastore.GroupGetRequest;
import com.elrorio.inet.mft.datastore.GroupListHandler;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.Group;
import com.elrorio.inet.vfs.LoginEvent;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.HandleException;

import org.junit.Test;

/** A session of a domain logs a user in: the account's folders, then its group's, make its file system. */
public class DomainLoginTest {

    /**
     * A session with no connection: each Session method here is a no-op or returns null or false,
     * so only the event context built on the domain is real.
     */
    static class TestSession extends CommonEventContext implements Session {
        TestSession(MftDomain domain) {
            super(domain);
        }

        public Connection getConnection() {
            return null;
        }

        public void setConnection(Connection connection) {
        }

        public void close() {
        }

        public boolean isClosed() {
            return false;
        }
    }

    static VirtualFileDescriptor folder(String path) {
        // Each folder maps to the temporary directory with default permissions; only its virtual
        // path differs.
        return new VirtualLocalFileDescriptor(path, new AccessPermissions(), System.getProperty("java.io.tmpdir"), false);
    }

    @Test
    public void theAccountAndItsGroupMakeTheFileSystem() throws Exception {
        MftDomain domain = new MftDomain("sales", "/tmp/sales");
        final Account ann = new Account("Ann", "ann", "secret".toCharArray(), new VirtualFileDescriptor[] {folder("/home/ann")}, null);
        ann.setGroupName("staff");
        final Group staff = new Group("staff", new VirtualFileDescriptor[] {folder("/pub/docs")});
        // A local class so its lookups can close over the ann and staff instances above; each
        // lookup answers only its one known name.
        class Store implements GroupListHandler, GroupGetRequest.Handler {
            public void lookupAccount(AccountGetRequest request) {
                if (request.getLogin().equals("ann")) request.setAccount(ann);
            }

            public void lookupGroup(GroupGetRequest request) {
                if (request.getName().equals("staff")) request.setGroup(staff);
            }
        }
        Store store = new Store();
        domain.bind(AccountGetRequest.class, store);
        domain.bind(GroupGetRequest.class, store);
        // The responder is not kept in a variable; the logins below reach it only through the
        // domain it was built with.
        new DomainLoginResponder(domain);

        LoginEvent login = new LoginEvent(new TestSession(domain), "ann", "secret", null).fire();
        assertSame(ann, login.getAccount());
        assertSame(staff, login.getGroup());
        // One node from /home/ann and one from /pub/docs.
        assertEquals(2, login.getFileSystemSession().getNodes().length);

        ann.setEnabled(false);
        for (String user : new String[] {"ann", "bob"}) {
            try {
                new LoginEvent(new TestSession(domain), user, "secret", null).fire();
                fail(user);
            } catch (HandleException expected) {
            }
        }
        domain.destroy();
    }
}
