package com.elrorio.inet.mft.transport;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.security.MaxLevelDenialHandler;
import com.elrorio.inet.mft.security.QuotaLimitRule;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.DownloadPermissionCheck;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.LocalFileNode;
import com.elrorio.inet.vfs.UploadPermissionCheck;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.util.event.CommonEventContext;

import org.junit.Test;

/**
 * The per-session transfer limits (max session downloads/uploads services): the session's permission handler counts
 * the session's downloads and uploads and the domain's rules refuse the one past the limit.
 */
public class SessionTransferLimitTest {

    @Test
    public void theTransferPastTheSessionLimitIsRefused() {
        MftDomain domain = new MftDomain("sales", "/tmp/sales");
        // the rules as the services make them, bound by hand (their event class names are hidden)
        domain.bind(DownloadPermissionCheck.class, new QuotaLimitRule(domain, 2) {
            protected void bindEvents() {
            }
        });
        domain.bind(UploadPermissionCheck.class, new MaxLevelDenialHandler(domain, 1) {
            protected void bindEvents() {
            }
        });
        FileTransferPermissionHandler handler = new FileTransferPermissionHandler(domain);
        Account ann = new Account("Ann", "ann", "a".toCharArray(), new VirtualFileDescriptor[0], null);
        AccessPermissions permissions = new AccessPermissions();
        permissions.setFileDownloadingAllowed(true);
        permissions.setFileUploadingAllowed(true);
        FileEntry file = new LocalFileNode(new VirtualLocalFileDescriptor("/in", permissions, "/tmp", false));

        CommonEventContext session = new CommonEventContext(domain);
        boolean[] refused = new boolean[3];
        for (int i = 0; i < 3; i++) {
            DownloadPermissionCheck check = new DownloadPermissionCheck(session, ann, file);
            handler.process(check);
            refused[i] = check.isDenied();
        }
        assertFalse(refused[0] || refused[1]);
        assertTrue(refused[2]);

        CommonEventContext other = new CommonEventContext(domain);
        UploadPermissionCheck first = new UploadPermissionCheck(other, ann, file);
        handler.handle(first);
        UploadPermissionCheck second = new UploadPermissionCheck(other, ann, file);
        handler.handle(second);
        assertFalse(first.isDenied());
        assertTrue(second.isDenied());
    }
}
