/*
 * Pairs a required target TransportAddress with an optional source and a timeout in milliseconds.
 * Constructors funnel into the three-argument form, which checks target for null and checks
 * timeout against 0 through ArgChecks; Time arguments are first converted with toMillis. The
 * setters repeat those checks. equals and hashCode depend on target alone, so pairs that differ
 * only in source or timeout compare equal.
 */
package com.elrorio.util.net;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.Time;

public class TimedAddressPair {

    private TransportAddress source;
    private TransportAddress target;
    private long timeout;

    public TimedAddressPair(TransportAddress source, TransportAddress target, long timeout) {
        this.source = source;
        ArgChecks.checkNotNull(target);
        this.target = target;
        ArgChecks.checkRange(timeout, 0L, STRINGS[3]);
        this.timeout = timeout;
    }

    public TimedAddressPair(TransportAddress source, TransportAddress target, Time timeout) {
        this(source, target, timeout.toMillis());
    }

    /**
     * The target-only form leaves source null.
     */
    public TimedAddressPair(TransportAddress target, long timeout) {
        this(null, target, timeout);
    }

    public TimedAddressPair(TransportAddress target, Time timeout) {
        this(target, timeout.toMillis());
    }

    /**
     * Builds new TransportAddress objects from the other pair's addresses and keeps a null source
     * as null, so the two pairs hold separate address instances.
     */
    public TimedAddressPair(TimedAddressPair timedAddressPair) {
        this(timedAddressPair.source != null ? new TransportAddress(timedAddressPair.source) : null,
                new TransportAddress(timedAddressPair.target),
                timedAddressPair.timeout);
    }

    /**
     * Leaves target null and timeout 0 until the setters run, because none of the constructor
     * checks apply here.
     */
    public TimedAddressPair() {

    }

    public TransportAddress getSource() {
        return source;
    }

    /**
     * Source may be null; unlike target, it is not checked.
     */
    public void setSource(TransportAddress source) {
        this.source = source;
    }

    public TransportAddress getTarget() {
        return target;
    }

    public void setTarget(TransportAddress target) {
        ArgChecks.checkNotNull(target);
        this.target = target;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        ArgChecks.checkRange(timeout, 0L, STRINGS[3]);
        this.timeout = timeout;
    }

    @Override
    public boolean equals(Object o) {
        if (TransportAddress.flag == 0) {
            if (this == o) return true;
        }
        if (TransportAddress.flag == 0) {
            if (o == null) return false;
        }
        if (TransportAddress.flag == 0) {
            if (getClass() != o.getClass()) return false;
        }

        TimedAddressPair that = (TimedAddressPair) o;

        // Only target decides equality, which matches hashCode below.
        return target.equals(that.target);
    }

    @Override
    public int hashCode() {
        return target.hashCode();
    }

    @Override
    public String toString() {
        // Labels are joined in the order STRINGS[0], [2], [1]; string concatenation prints a null
        // source as the text null.
        return STRINGS[0] + source +
                STRINGS[2] + target +
                STRINGS[1] + timeout +
                "";
    }


    /**
     * Holds the toString labels, and at index 3 the third argument of the timeout range checks;
     * all are decoded once at class initialisation.
     */
    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Strings are stored XOR-encoded with a five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with the index modulo five; index 5, for example, wraps to case 0 and
            // key 13.
            switch (i % 5) {
                case 0:
                    key = 13;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 117;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
