package com.elrorio.inet.mft.security;

import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.FileDownloadQuotaExceededEvent;
import com.elrorio.inet.mft.common.QuotaInfoRequest;
import com.elrorio.inet.vfs.AccessCheckDenial;
import com.elrorio.inet.vfs.AccessCheckListener;
import com.elrorio.inet.vfs.AccessChecker;
import com.elrorio.inet.vfs.DownloadProgressEvent;
import com.elrorio.inet.vfs.DownloadProgressListener;
import com.elrorio.inet.vfs.ReadOffsetDenial;
import com.elrorio.inet.vfs.ReadOffsetEvent;
import com.elrorio.inet.vfs.ReadOffsetListener;

import java.util.logging.Level;

public class DownloadQuota extends AbstractQuota implements ReadOffsetListener {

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
        logger.log(Level.INFO, lookupStrings[4] + this.domain);
        bindEvents();
    }

    public void writeQuota(QuotaInfoRequest request) {
        request.setDownloadQuota(getLimit(), getTransferredBytes());
    }

    public void onDownloadTransferred(DownloadProgressEvent t) {
        synchronized (quota) {
            quota.onBytesTransferred(t.getBytesTransferred());
            if (quota.isExceeded()) {
                new FileDownloadQuotaExceededEvent(domain, quota.getValue(),
                        lookupStrings[3], t.getUser().getLogin()).fire();
            }
        }
    }

    public void handle(ReadOffsetEvent evt) {
        if (quota.isExceeded()) {
            evt.setDenied(new ReadOffsetDenial());
        }
    }

    public void denyListing(AccessChecker checker) {
        if (quota.isExceeded()) {
            checker.setDenied(new AccessCheckDenial());
        }
    }

    protected void bindEvents() {
        super.bindEvents();
        domain.bind(eventClassA2 == null ? (eventClassA2 = loadEventClass(lookupStrings[0])) : eventClassA2, this);
        domain.bind(eventClassB2 == null ? (eventClassB2 = loadEventClass(lookupStrings[2])) : eventClassB2, this);
        domain.bind(eventClassC == null ? (eventClassC = loadEventClass(lookupStrings[1])) : eventClassC, this);
    }

    protected void unbindEvents() {
        domain.unbind(eventClassA2 == null ? (eventClassA2 = loadEventClass(lookupStrings[0])) : eventClassA2, this);
        domain.unbind(eventClassB2 == null ? (eventClassB2 = loadEventClass(lookupStrings[2])) : eventClassB2, this);
        domain.unbind(eventClassC == null ? (eventClassC = loadEventClass(lookupStrings[1])) : eventClassC, this);
        super.unbindEvents();
    }

    static Class  eventClassA2;
    static Class  eventClassB2;
    static Class  eventClassC;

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
