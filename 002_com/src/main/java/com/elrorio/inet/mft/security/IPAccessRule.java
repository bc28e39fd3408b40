/*
 * A single address rule with three parts: a wildcard mask, a reason text that must not be null,
 * and an allowed flag. matches tests an address string against the mask. Equality and hashing use
 * only the mask, so two rules with the same mask but different reasons or flags are equal, and a
 * set of rules keeps at most one per mask. Accessors and equality lock on the rule; toString does
 * not.
 */
package com.elrorio.inet.mft.security;

import com.elrorio.util.Assert;
import com.elrorio.util.Wildcard;

public final class IPAccessRule {

    /** A switch of the code paths (0: normal). */
    public static int counter;

    public static final String ANY_HOST_MASK_V6 = decodeString(xorChars(""));
    public static final String ANY_HOST_MASK_V4 = decodeString(xorChars(""));

    private static final String[] lookupStrings = {
        decodeString(xorChars("")),
        decodeString(xorChars("")),
        decodeString(xorChars(""))
    };

    private Wildcard addressMask;
    private String reason;
    private boolean allowed;

    public static int flag;

    public IPAccessRule() {
        // Builds an allowing rule over ANY_HOST_MASK_V4 with a default reason.
        this(ANY_HOST_MASK_V4, lookupStrings[0], true);
    }

    public IPAccessRule(String addressMask, String reason, boolean allowed) {
        // Goes through the setters, so a null reason fails the same assertion as a later setReason
        // call.
        setAddressMask(addressMask);
        setReason(reason);
        setAllowed(allowed);
    }

    public synchronized String getAddressMask() {
        return addressMask.getWildcard();
    }

    public synchronized void setAddressMask(String addressMask) {
        // A new Wildcard is built on every call; getAddressMask returns its text through
        // getWildcard.
        this.addressMask = new Wildcard(addressMask);
    }

    public synchronized String getReason() {
        return reason;
    }

    public synchronized void setReason(String reason) {
        // Only null is rejected; an empty reason is accepted.
        Assert.notNull(reason);
        this.reason = reason;
    }

    public synchronized boolean isAllowed() {
        return allowed;
    }

    public synchronized void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public synchronized boolean matches(String string) {
        return addressMask.matches(string);
    }

    public synchronized boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        IPAccessRule that = (IPAccessRule) o;
        // Compares the Wildcard objects, so the result depends on Wildcard.equals.
        return addressMask.equals(that.addressMask);
    }

    public synchronized int hashCode() {
        return addressMask.hashCode();
    }

    public String toString() {
        return addressMask + lookupStrings[2] + allowed + lookupStrings[1] + reason;
    }


    // First stage of the string decoding
    private static char[] xorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x50;
        return chars;
    }

    // Second stage of the string decoding: XOR with a repeating five-character key
    private static String decodeString(char[] chars) {
        for (int i = 0, e = chars.length; i < e; i++)
            chars[i] ^= "gfk\u007fP".charAt(i % 5);
        return new String(chars).intern();
    }
}
