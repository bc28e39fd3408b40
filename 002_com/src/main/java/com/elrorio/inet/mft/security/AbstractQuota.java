/*
 * Base for quota components that wrap one TransferQuota and expose its limit, reset period,
 * counted bytes and next reset time. The constructor builds that TransferQuota, which clears its
 * count at once if the given reset time has already passed. Each current-time event is forwarded
 * to the quota's onTimer, so the counter is cleared once per reset period. bindEvents and
 * unbindEvents add and remove this object on the domain for two event classes, which are loaded by
 * name on first use and kept in static fields shared by all instances.
 */
package com.elrorio.inet.mft.security;


import com.elrorio.inet.mft.common.CurrentTimeHandler;
import com.elrorio.inet.mft.common.AbstractMftComponent;
import com.elrorio.inet.mft.common.CurrentTimeEvent;
import com.elrorio.inet.mft.common.CurrentTimeListener;
import com.elrorio.inet.mft.common.MftDomain;
import com.elrorio.inet.mft.common.QuotaInfoListener;

public abstract class AbstractQuota extends AbstractMftComponent implements CurrentTimeHandler {

    /**
     * Subclasses in this document lock on this object while they add bytes and test the limit, so
     * the two steps happen together.
     */
    protected final TransferQuota quota;

    private static final String[] lookupStrings = {
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    public AbstractQuota(MftDomain domain, long value, long resetPeriod,
            long transferredBytes, long nextResetTime) {
        super(domain);
        quota = new TransferQuota(value, resetPeriod, transferredBytes, nextResetTime);
    }

    public long getLimit() {
        return quota.getValue();
    }

    public long getResetPeriod() {
        return quota.getResetPeriod();
    }

    public long getTransferredBytes() {
        return quota.getTransferredBytes();
    }

    public long getNextResetTime() {
        return quota.getNextResetTime();
    }

    /**
     * The event's content is ignored: onTimer reads the system clock itself, and the event only
     * sets how often that check runs.
     */
    public void onCurrentTime(CurrentTimeEvent event) {
        quota.onTimer();
    }

    // Event classes are loaded lazily by name and cached
    protected void bindEvents() {
        super.bindEvents();
        domain.bind(eventClassA == null ? (eventClassA = loadClass(lookupStrings[1])) : eventClassA, this);
        domain.bind(eventClassB == null ? (eventClassB = loadClass(lookupStrings[0])) : eventClassB, this);
    }

    /**
     * Unbinding removes this class's events before calling the superclass, the reverse of the
     * order in bindEvents.
     */
    protected void unbindEvents() {
        domain.unbind(eventClassA == null ? (eventClassA = loadClass(lookupStrings[1])) : eventClassA, this);
        domain.unbind(eventClassB == null ? (eventClassB = loadClass(lookupStrings[0])) : eventClassB, this);
        super.unbindEvents();
    }

    /**
     * Null until the first bindEvents or unbindEvents call, then shared by every instance.
     */
    static Class  eventClassA;
    static Class  eventClassB;

    static Class loadClass(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked NoClassDefFoundError with the original
            // exception as its cause, so the bind methods need no throws clause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        return clazz;
    }

    // First stage of the string decoding
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input is changed here; empty or longer input passes through
        // unchanged.
        if (chars.length == 1)
            chars[0] ^= 0x66;
        return chars;
    }

    // Second stage of the string decoding: XOR with a repeating five-character key
    private static String decodeString(char[] chars) {
        for (int i = 0, e = chars.length; i < e; i++)
            chars[i] ^= "Kd5Cf".charAt(i % 5);
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
