/*
 * Runs an MKCOL request for /docs/new through a MkcolMsgHandler whose path, account and file
 * lookups are overridden to map onto a temporary directory. The session's bound directory-creation
 * check always denies. The servlet request, HTTP session and response are dynamic proxies, and the
 * request reaches the test session through getSession and then getAttribute. The test passes only
 * if the folder is absent on disk afterwards, even though the access permissions allow making
 * directories.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import static org.junit.Assert.assertFalse;

import com.elrorio.inet.Session;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.storage.webdav.messages.MkcolMsg;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.CreateDirectoryPermissionCheck;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.LocalFileNode;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.PermissionException;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Test;

/** MKCOL of a folder the account may not create (the session's permission check denies it). */
public class MkcolMsgHandlerTest {

    /**
     * Minimal Session for the handler: it has no connection, ignores close and always reports
     * itself open.
     */
    static class TestSession extends CommonEventContext implements Session {
        public Connection getConnection() { return null; }
        public void setConnection(Connection connection) { }
        public void close() { }
        public boolean isClosed() { return false; }
    }

    /**
     * Proxies the given interface so that methods named getSession or getAttribute return the
     * attribute and every other method returns null. Nesting two stubs chains request to HTTP
     * session to TestSession.
     */
    static Object stub(Class type, final Object attribute) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[] {type},
                (proxy, method, args) -> method.getName().equals("getSession") || method.getName().equals("getAttribute") ? attribute : null);
    }

    @Test
    public void deniedCreateDirectoryPermissionCreatesNoFolder() throws Exception {
        final File root = Files.createTempDirectory("mkcol").toFile();
        // The parent folder exists, so only the permission check can stop the child from being
        // created.
        new File(root, "docs").mkdir();
        final AccessPermissions permissions = new AccessPermissions();
        // Because directory making is allowed here, the denial must come from the bound check
        // handler.
        permissions.setDirectoryMakingAllowed(true);
        Session session = new TestSession();
        session.bind(CreateDirectoryPermissionCheck.class, new CreateDirectoryPermissionCheck.Handler() {
            public void handle(CreateDirectoryPermissionCheck check) { check.setDenied(new PermissionException()); }
        });
        HttpServletRequest request = (HttpServletRequest) stub(HttpServletRequest.class, stub(HttpSession.class, session));
        MkcolMsg msg = new MkcolMsg(new RequestContext(request), new ResponseContext((HttpServletResponse) stub(HttpServletResponse.class, null)));
        new MkcolMsgHandler() {
            protected String getRelativePath(HttpServletRequest r) { return "/docs/new"; }
            protected String getParentPath(String path) { return "/docs"; }
            protected Account getAccount(Session s) { return new Account(); }
            protected FileEntry resolvePath(String path, Session s) {
                return new LocalFileNode(new VirtualLocalFileDescriptor(path, permissions, new File(root, path).getPath(), false));
            }
        }.handle(msg);
        assertFalse(new File(root, "docs/new").exists());
    }
}
