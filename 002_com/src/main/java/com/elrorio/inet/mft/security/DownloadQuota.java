/*
 * Enforces a download byte limit on a context. Transfer-size events add their size to the
 * inherited quota, and once the count reaches the limit a download-quota-exceeded event is fired
 * with the account's login. While the limit stays reached, download permission checks and file
 * read requests are denied. The constructor logs and then binds, first the superclass events and
 * then three more classes on the context. The visitor reports only the limit and the reset period.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.QuotaVisitor;
import com.elrorio.inet.vfs.FileAccessException;
import com.elrorio.inet.vfs.AccessRequestHandler;
import com.elrorio.inet.vfs.ReadEvent;
import com.elrorio.inet.vfs.TransferSizeEvent;
import com.elrorio.inet.vfs.TransferSizeHandler;
import com.elrorio.inet.vfs.PathAccessException;
import com.elrorio.inet.vfs.DownloadPermissionCheck;
import com.elrorio.inet.vfs.FileCreateHandler;

import java.util.logging.Level;

public class DownloadQuota extends AbstractQuotaMonitor implements TransferSizeHandler, FileCreateHandler, AccessRequestHandler {

    private static final String[] lookupStrings = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    public DownloadQuota(MftDomain domain, long value, long resetPeriod,
            long transferredBytes, long nextResetTime) {
        super(domain, value, resetPeriod,
                transferredBytes, nextResetTime);
        logger.log(Level.INFO, lookupStrings[4] + context);
        // Registration happens during construction, so the quota gets events as soon as it exists;
        // unbindEvents must be called to stop them.
        bindEvents();
    }

    public void visit(QuotaVisitor visitor) {
        visitor.visitDownloadQuota(getLimit(), getResetPeriod());
    }

    public void process(TransferSizeEvent t) {
        // Adding and testing under the quota's lock keeps another transfer from slipping in
        // between the two steps. The test repeats on every call, so every transfer after the limit
        // fires another event. Example: limit 1000 with 900 counted; a 200-byte transfer makes
        // 1100, and the event fires.
        synchronized (quota) {
            quota.onBytesTransferred(t.getSize());
            if (quota.isExceeded()) {
                new FileDownloadQuotaExceededEvent(context, quota.getValue(),
                        lookupStrings[3], t.getAccount().getLogin()).fire();
            }
        }
    }

    public void process(DownloadPermissionCheck evt) {
        // The check uses the count already recorded, so the request that first crosses the limit
        // is not denied; only later ones are.
        if (quota.isExceeded()) {
            evt.setDenied(new PathAccessException());
        }
    }

    /**
     * Same rule as the download permission check, applied to read requests: deny once the count is
     * at or above the limit.
     */
    public void denyFileAccess(ReadEvent checker) {
        if (quota.isExceeded()) {
            checker.setDenied(new FileAccessException());
        }
    }

    protected void bindEvents() {
        super.bindEvents();
        // The three classes are cached in this class's own static fields, separate from the
        // superclass's fields.
        context.bind(eventClassA2 == null ? (eventClassA2 = loadEventClass(lookupStrings[0])) : eventClassA2, this);
        context.bind(eventClassB2 == null ? (eventClassB2 = loadEventClass(lookupStrings[2])) : eventClassB2, this);
        context.bind(eventClassC == null ? (eventClassC = loadEventClass(lookupStrings[1])) : eventClassC, this);
    }

    protected void unbindEvents() {
        context.unbind(eventClassA2 == null ? (eventClassA2 = loadEventClass(lookupStrings[0])) : eventClassA2, this);
        context.unbind(eventClassB2 == null ? (eventClassB2 = loadEventClass(lookupStrings[2])) : eventClassB2, this);
        context.unbind(eventClassC == null ? (eventClassC = loadEventClass(lookupStrings[1])) : eventClassC, this);
        super.unbindEvents();
    }

    static Class  eventClassA2;
    static Class  eventClassB2;
    static Class  eventClassC;

    /**
     * Works like AbstractQuota.loadClass: a missing class becomes a NoClassDefFoundError with the
     * cause attached.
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
        // As in AbstractQuota, only a one-character input is altered at this stage.
        if (chars.length == 1)
            chars[0] ^= 0x1e;
        return chars;
    }

    // Second stage of the string decoding: XOR with a repeating five-character key
    private static String decodeString(char[] chars) {
        for (int i = 0, e = chars.length; i < e; i++)
            chars[i] ^= "l,\u0016n\u001e".charAt(i % 5);
        return new String(chars).intern();
    }
}
