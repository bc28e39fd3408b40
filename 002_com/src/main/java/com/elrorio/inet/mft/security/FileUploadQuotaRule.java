/*
 * Enforces a byte quota on uploads through the quota object inherited from AbstractQuota. Transfer
 * progress adds bytes to that quota and fires a FileUploadQuotaExceededEvent while it is over its
 * limit, and the length and permission checks deny operations once the quota reports itself
 * exceeded. Counting happens under the quota's monitor, while the two denial checks read
 * isExceeded without taking it.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.FileUploadQuotaExceededEvent;
import com.elrorio.inet.mft.common.QuotaReport;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.inet.vfs.LengthListener;
import com.elrorio.inet.vfs.OperationDenied;
import com.elrorio.inet.vfs.OperationPermissionCheck;
import com.elrorio.inet.vfs.PermissionListener;
import com.elrorio.inet.vfs.TransferListener;
import com.elrorio.inet.vfs.TransferProgressOp;
import com.elrorio.inet.vfs.Workflow;

import java.util.logging.Level;

/**
 * Defines a file upload quota that denies further operations once it is exceeded
 * {@link AbstractQuota}
 */
public class FileUploadQuotaRule extends AbstractQuota implements LengthListener {

    /**
     * Limit, period, starting byte count and next reset time all go to AbstractQuota; events are
     * bound only after the superclass has set up the quota.
     */
    public FileUploadQuotaRule(MftDomain domain,
                               long limit, long period,
                               long bytesTransferred, long nextReset) {
        super(domain, limit, period, bytesTransferred, nextReset);
        logger.log(Level.INFO, new StringBuffer().append(strings[0]).append(context).toString());
        bindEvents();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reportQuota(QuotaReport quotaReport) {
        // Reports the configured limit together with the bytes counted so far.
        quotaReport.report(getLimit(), getTransferredBytes());
    }

    /**
     * {@inheritDoc}
     */
    public void handle(TransferProgressOp op) {
        // Adding bytes and testing the limit under the quota's monitor keeps concurrent transfers
        // from interleaving between the update and the test.
        synchronized (quota) {
            quota.onBytesTransferred(op.getBytesTransferred());
            if (quota.isExceeded()) {
                // The event fires on every progress update received while the quota is exceeded,
                // not only on the one that crosses the limit.
                new FileUploadQuotaExceededEvent(context, quota.getValue(), strings[1], op.getUser().getLogin()).fire();
            }
        }
    }

    public void handle(LengthEvent event) {
        // Once the quota is exceeded the length event is denied with a new Workflow; below the
        // limit the event is left unchanged.
        if (quota.isExceeded()) {
            event.setDenied(new Workflow());
        }
    }

    /**
     * {@inheritDoc}
     */
    public void handle(OperationPermissionCheck op) {
        // Below the limit the permission check is left as it is; once exceeded, every check is
        // denied.
        if (quota.isExceeded()) {
            op.setDenied(new OperationDenied());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void bindEvents() {
        super.bindEvents();
        // Registers three event classes named in the strings table; each class is loaded once and
        // cached in its static field.
        context.bind(bytesTransferredEventClass == null ? (bytesTransferredEventClass = loadClass16(strings[2])) : bytesTransferredEventClass, this);
        context.bind(listEventClass == null ? (listEventClass = loadClass16(strings[4])) : listEventClass, this);
        context.bind(uploadEventClass == null ? (uploadEventClass = loadClass16(strings[3])) : uploadEventClass, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void unbindEvents() {
        // Unbinds the same three classes before calling super, the reverse of bindEvents.
        context.unbind(bytesTransferredEventClass == null ? (bytesTransferredEventClass = loadClass16(strings[2])) : bytesTransferredEventClass, this);
        context.unbind(listEventClass == null ? (listEventClass = loadClass16(strings[4])) : listEventClass, this);
        context.unbind(uploadEventClass == null ? (uploadEventClass = loadClass16(strings[3])) : uploadEventClass, this);
        super.unbindEvents();
    }

    /** Resolves the given {@code className} */
    static Class loadClass16(String className) {
        // A missing class is rethrown as a NoClassDefFoundError that carries the
        // ClassNotFoundException as its cause.
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }

    /* compiler-generated */
    static Class bytesTransferredEventClass;
    /* compiler-generated */
    static Class listEventClass;
    /* compiler-generated */
    static Class uploadEventClass;

    /**
     * Log text and event class names, filled once by the static initializer.
     */
    private static final String[] strings;

    private static char[] xorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) chars[0] = (char) (chars[0] ^ 0x20);
        return chars;
    }

    /**
     * XORs each char in place with a five-entry key chosen by index modulo five and interns the
     * result.
     */
    private static String decodeString(char[] chars) {
        char[] keys = {0x57, 0x64, 0x38, 0x53, 0x20};
        for (int i = 0, it = chars.length; i < it; ++i) {
            chars[i] = (char) (chars[i] ^ keys[i % 5]);
        }
        return (new String(chars)).intern();
    }

    static {
        strings = new String[5];
        strings[0] = decodeString(
                xorChars(""));
        strings[1] = decodeString(
                xorChars(""));
        strings[2] = decodeString(
                xorChars(""));
        strings[3] = decodeString(
                xorChars(""));
        strings[4] = decodeString(
                xorChars(""));
        }
}
