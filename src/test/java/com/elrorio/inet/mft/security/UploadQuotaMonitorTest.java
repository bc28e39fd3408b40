/*
 * Checks the quota and size-limit rules with their event binding removed, handing each rule the
 * events it would otherwise receive. The upload monitor starts from a used byte count and a reset
 * time, admits write requests while under its quota, and reports an overrun to a handler bound on
 * the domain. It starts afresh once its reset time has passed. The size rules deny read and write
 * events whose size reaches their limit.
 */
package com.elrorio.inet.mft.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.FileUploadQuotaHandler;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.vfs.AccessPermissions;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.LocalFileNode;
import com.elrorio.inet.vfs.ReadEvent;
import com.elrorio.inet.vfs.TransferOffsetEvent;
import com.elrorio.inet.vfs.VirtualFileDescriptor;
import com.elrorio.inet.vfs.VirtualLocalFileDescriptor;
import com.elrorio.inet.vfs.WritableFileRequest;
import com.elrorio.inet.vfs.WriteEvent;

import org.junit.Test;

/** A domain's upload quota counts the bytes uploaded, refuses uploads once used up, and starts afresh after its period. */
public class UploadQuotaMonitorTest {

    /** The monitor as the max-uploads service makes it, without its event binding (hidden class names). */
    static UploadQuotaMonitor monitor(MftDomain domain, long used, long nextReset) {
        // Quota of 100 and period of 3600000. used and nextReset set the starting count and reset
        // time, so a test can start near or past the limit.
        return new UploadQuotaMonitor(domain, 100, 3600000, used, nextReset) {
            protected void bindEvents() {
            }

            protected void unbindEvents() {
            }
        };
    }

    @Test
    public void uploadsAreRefusedOnceTheQuotaIsUsed() {
        MftDomain domain = new MftDomain("sales", "/tmp/sales");
        // A one-element array lets the anonymous handler record what it was told.
        final String[] told = new String[1];
        domain.bind(FileUploadQuotaExceededEvent.class, new FileUploadQuotaHandler() {
            public void onFileUploadQuotaExceeded(FileUploadQuotaExceededEvent event) {
                told[0] = event.getLogin() + " " + event.getQuota();
            }
        });
        Account ann = new Account("Ann", "ann", "a".toCharArray(), new VirtualFileDescriptor[0], null);
        FileEntry file = new LocalFileNode(new VirtualLocalFileDescriptor("/in", new AccessPermissions(), "/tmp", false));
        // 90 of 100 are already used, and the reset is a minute away, so the period does not end
        // during the test.
        UploadQuotaMonitor quota = monitor(domain, 90, System.currentTimeMillis() + 60000);
        WritableFileRequest before = new WritableFileRequest(domain, ann, file);
        quota.handle(before);
        // 90 is under 100, so the write request is admitted.
        assertFalse(before.isDenied());
        // A 20-byte transfer takes the count from 90 to 110, past 100. The handler then receives
        // the login and the quota, giving ann 100.
        quota.handle(new TransferOffsetEvent(domain, ann, file, 20, true));
        assertEquals("ann 100", told[0]);
        WritableFileRequest after = new WritableFileRequest(domain, ann, file);
        quota.handle(after);
        // With the quota used up, the next write request is denied.
        assertTrue(after.isDenied());
        quota.destroy();

        // The reset time has already passed, so the monitor starts afresh: the 90 used bytes drop
        // to 0 and the next reset moves into the future.
        UploadQuotaMonitor expired = monitor(domain, 90, System.currentTimeMillis() - 1);
        assertEquals(0, expired.getTransferredBytes());
        assertTrue(expired.getNextResetTime() > System.currentTimeMillis());
        expired.destroy();
        domain.destroy();
    }

    /** The domain's size limits refuse a transfer's read and write checks (ReadEvent, WriteEvent) at the limit. */
    @Test
    public void readsAndWritesAtTheSizeLimitsAreRefused() {
        MftDomain domain = new MftDomain("sales", "/tmp/sales");
        // Transfer limit of 100 for writes. The empty overrides leave the rule unbound, so the
        // test calls it directly.
        TransferSizeLimitRule limit = new TransferSizeLimitRule(domain, 100) {
            protected void bindEvents() {
            }

            protected void unbindEvents() {
            }
        };
        // File limit of 50 for reads, also unbound and called directly.
        FileSizeLimitRule readLimit = new FileSizeLimitRule(domain, 50) {
            protected void bindEvents() {
            }

            protected void unbindEvents() {
            }
        };
        Account ann = new Account("Ann", "ann", "a".toCharArray(), new VirtualFileDescriptor[0], null);
        FileEntry file = new LocalFileNode(new VirtualLocalFileDescriptor("/in", new AccessPermissions(), "/tmp", false));
        WriteEvent below = new WriteEvent(domain, ann, file, 99);
        WriteEvent at = new WriteEvent(domain, ann, file, 100);
        limit.handle(below);
        limit.handle(at);
        assertFalse(below.isDenied());
        // 99 passes and 100 is denied: a size equal to the limit counts as reaching it.
        assertTrue(at.isDenied());
        ReadEvent read = new ReadEvent(domain, ann, file, 49);
        ReadEvent readAt = new ReadEvent(domain, ann, file, 50);
        readLimit.denyFileAccess(read);
        readLimit.denyFileAccess(readAt);
        assertFalse(read.isDenied());
        // Reads follow the same rule: 49 passes and 50 is denied.
        assertTrue(readAt.isDenied());
        readLimit.destroy();
        limit.destroy();
        domain.destroy();
    }
}
