/*
 * Drives FileUploadHandler.prepareUpload with a real temporary file and a session whose upload
 * check denies every request. The handler is an anonymous subclass that supplies a fresh Account
 * and replaces truncation with a flag, so the test can see the order of steps without touching the
 * file. The PermissionException must come out before truncateFile is ever called.
 */
package com.elrorio.inet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.inet.vfs.AccessCheckHandler;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.LocalFileNode;
import com.elrorio.inet.vfs.UploadPermissionCheck;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;
import com.elrorio.util.event.PermissionException;

import java.io.File;

import org.junit.Test;

/** An SFTP open for writing with truncation, by an account the upload check refuses. */
public class FileUploadHandlerTest {

    /**
     * Minimal Session: the event binding comes from CommonEventContext, there is no connection,
     * and it never reports itself closed.
     */
    static class TestSession extends CommonEventContext implements Session {
        public Connection getConnection() { return null; }
        public void setConnection(Connection connection) { }
        public void close() { }
        public boolean isClosed() { return false; }
    }

    @Test
    public void deniedUploadLeavesTheFileUntruncated() throws Exception {
        File local = File.createTempFile("open", ".txt");
        local.deleteOnExit();
        // A one-element array lets the anonymous handler record the call, because a captured local
        // cannot be reassigned.
        final boolean[] truncated = new boolean[1];
        Session session = new TestSession();
        // Every UploadPermissionCheck raised in this session is denied with a PermissionException.
        session.bind(UploadPermissionCheck.class, new AccessCheckHandler() {
            public void handle(UploadPermissionCheck check) { check.setDenied(new PermissionException()); }
        });
        // A local file node over the temporary file, seen at /open.txt in the virtual tree.
        FileEntry file = new LocalFileNode(new VirtualLocalFileDescriptor("/open.txt", new AccessPermissions(), local.getPath(), false));
        int flags = FlaggedDataCommand.FLAG_2 | FlaggedDataCommand.FLAG_8 | FlaggedDataCommand.FLAG_16;
        FlaggedDataCommand open = new FlaggedDataCommand(session, 1, new byte[0], flags,
                new FileAttributes2(null, null, null, null, null, null, null));
        try {
            new FileUploadHandler() {
                protected Account getAccount(Session s) { return new Account(); }
                protected void truncateFile(FileEntry f) { truncated[0] = true; }
            }.prepareUpload(open, file);
            // prepareUpload must not return normally for a denied account.
            fail();
        } catch (PermissionException expected) {
        }
        // The denial must come before truncation; a set flag would mean the file was emptied for
        // an account that is not allowed to write it.
        assertFalse(truncated[0]);
    }
}
