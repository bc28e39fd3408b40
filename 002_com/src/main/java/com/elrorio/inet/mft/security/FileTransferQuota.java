/*
 * Enforces one transfer byte limit for a domain. Transfer-progress operations and
 * download-progress events both add their byte counts to the same quota under its lock. Each time
 * the count is at or above the limit, they fire a transfer-quota-exceeded event. While the limit
 * stays reached, length, operation-permission, listing and read-offset checks are denied. The
 * counter is cleared by the inherited onCurrentTime handling. The constructor logs and binds six
 * event classes on top of AbstractQuota's two; unbindEvents removes them in the same order and
 * then calls the superclass.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.FileTransferQuotaExceededEvent;
import com.elrorio.inet.mft.common.QuotaInfoRequest;
import com.elrorio.inet.vfs.AccessCheckDenial;
import com.elrorio.inet.vfs.AccessCheckListener;
import com.elrorio.inet.vfs.AccessChecker;
import com.elrorio.inet.vfs.DownloadProgressEvent;
import com.elrorio.inet.vfs.DownloadProgressListener;
import com.elrorio.inet.vfs.LengthDenial;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.inet.vfs.LengthListener;
import com.elrorio.inet.vfs.OperationDenial;
import com.elrorio.inet.vfs.OperationPermissionCheck;
import com.elrorio.inet.vfs.OperationPermissionListener;
import com.elrorio.inet.vfs.ReadOffsetDenial;
import com.elrorio.inet.vfs.ReadOffsetEvent;
import com.elrorio.inet.vfs.ReadOffsetListener;
import com.elrorio.inet.vfs.TransferProgressListener;
import com.elrorio.inet.vfs.TransferProgressOp;

import java.util.logging.Level;

public class FileTransferQuota extends AbstractQuota implements LengthListener, ReadOffsetListener {

    private static final String[] lookupStrings = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    public FileTransferQuota(MftDomain domain, long value, long resetPeriod,
            long transferredBytes, long nextResetTime) {
        super(domain, value, resetPeriod,
                transferredBytes, nextResetTime);
        logger.log(Level.INFO, lookupStrings[7] + this.domain);
        // Binding in the constructor means handlers can be called as soon as construction ends;
        // unbindEvents is the only way to detach.
        bindEvents();
    }

    /**
     * Reports the limit and the current count, but not the reset period or the next reset time.
     */
    public void writeQuota(QuotaInfoRequest request) {
        request.setTransferQuota(getLimit(), getTransferredBytes());
    }

    public void handle(TransferProgressOp op) {
        // Counting and testing under one lock keeps them together. Example: limit 500 with 450
        // counted; 100 bytes makes 550, and the event fires. A later 10-byte operation makes 560
        // and fires again, because nothing records that the event was already sent.
        synchronized (quota) {
            quota.onBytesTransferred(op.getBytesTransferred());
            if (quota.isExceeded()) {
                new FileTransferQuotaExceededEvent(domain, quota.getValue(),
                        lookupStrings[0], op.getUser().getLogin()).fire();
            }
        }
    }

    /**
     * Uses the same counter as handle(TransferProgressOp), so uploads and downloads draw on one
     * shared limit.
     */
    public void onDownloadTransferred(DownloadProgressEvent t) {
        synchronized (quota) {
            quota.onBytesTransferred(t.getBytesTransferred());
            if (quota.isExceeded()) {
                new FileTransferQuotaExceededEvent(domain, quota.getValue(),
                        lookupStrings[0], t.getUser().getLogin()).fire();
            }
        }
    }

    public void handle(LengthEvent evt) {
        // The event's own length is not compared with the room left; it is denied only after the
        // count has already reached the limit.
        if (quota.isExceeded()) {
            evt.setDenied(new LengthDenial());
        }
    }

    /**
     * Same rule for operation permission checks: deny while the count is at or above the limit.
     */
    public void handle(OperationPermissionCheck op) {
        if (quota.isExceeded()) {
            op.setDenied(new OperationDenial());
        }
    }

    /**
     * Listing is also denied once the limit is reached, not only transfers.
     */
    public void denyListing(AccessChecker checker) {
        if (quota.isExceeded()) {
            checker.setDenied(new AccessCheckDenial());
        }
    }

    /**
     * Read-offset requests follow the same rule, so an interrupted read cannot resume while the
     * quota is reached.
     */
    public void handle(ReadOffsetEvent access) {
        if (quota.isExceeded()) {
            access.setDenied(new ReadOffsetDenial());
        }
    }

    protected void bindEvents() {
        super.bindEvents();
        // These six fields belong to this class; DownloadQuota's eventClassC is a different static
        // field with the same name.
        domain.bind(eventClassA3 == null ? (eventClassA3 = loadEventClass(lookupStrings[1])) : eventClassA3, this);
        domain.bind(eventClassB3 == null ? (eventClassB3 = loadEventClass(lookupStrings[4])) : eventClassB3, this);
        domain.bind(eventClassC == null ? (eventClassC = loadEventClass(lookupStrings[3])) : eventClassC, this);
        domain.bind(eventClassD == null ? (eventClassD = loadEventClass(lookupStrings[2])) : eventClassD, this);
        domain.bind(eventClassE == null ? (eventClassE = loadEventClass(lookupStrings[6])) : eventClassE, this);
        domain.bind(eventClassF == null ? (eventClassF = loadEventClass(lookupStrings[5])) : eventClassF, this);
    }

    protected void unbindEvents() {
        domain.unbind(eventClassA3 == null ? (eventClassA3 = loadEventClass(lookupStrings[1])) : eventClassA3, this);
        domain.unbind(eventClassB3 == null ? (eventClassB3 = loadEventClass(lookupStrings[4])) : eventClassB3, this);
        domain.unbind(eventClassC == null ? (eventClassC = loadEventClass(lookupStrings[3])) : eventClassC, this);
        domain.unbind(eventClassD == null ? (eventClassD = loadEventClass(lookupStrings[2])) : eventClassD, this);
        domain.unbind(eventClassE == null ? (eventClassE = loadEventClass(lookupStrings[6])) : eventClassE, this);
        domain.unbind(eventClassF == null ? (eventClassF = loadEventClass(lookupStrings[5])) : eventClassF, this);
        super.unbindEvents();
    }

    static Class  eventClassA3;
    static Class  eventClassB3;
    static Class  eventClassC;
    static Class  eventClassD;
    static Class  eventClassE;
    static Class  eventClassF;

    /**
     * A missing class becomes a NoClassDefFoundError with the cause attached, the same as in
     * AbstractQuota.
     */
    static Class loadEventClass(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        return clazz;
    }

    // First stage of the string decoding
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x7b;
        return chars;
    }

    // Second stage of the string decoding: XOR with a repeating five-character key
    private static String decodeString(char[] chars) {
        for (int i = 0, e = chars.length; i < e; i++)
            chars[i] ^= "?B\u0017z{".charAt(i % 5);
        return new String(chars).intern();
    }
}
