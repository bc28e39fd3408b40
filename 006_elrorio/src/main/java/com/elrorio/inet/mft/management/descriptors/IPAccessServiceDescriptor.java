/*
 * Keeps an array of IPAccessRule objects for the IP access service. While no array has been set,
 * getRules builds a default pair of rules from the message table on each call and never stores it.
 * toString returns a fixed label from the same table.
 */
package com.elrorio.inet.mft.management.descriptors;

import com.elrorio.inet.mft.security.IPAccessRule;
import com.elrorio.util.Assert;

/**
 * Holds the IP access rules; when none are set, two default allowing rules are returned.
 */
public class IPAccessServiceDescriptor implements ServiceDescriptor {

    private IPAccessRule[] rules;

    static private final String[] messages;

    static {
        String[] temp = new String[4];
        temp[0] = decodeString(toScrambledChars(""));
        temp[1] = decodeString(toScrambledChars(""));
        temp[2] = decodeString(toScrambledChars(""));
        temp[3] = decodeString(toScrambledChars(""));
        messages = temp;
    }

    public IPAccessServiceDescriptor(IPAccessRule[] rules) {
        setRules(rules);
    }

    public IPAccessServiceDescriptor() {
    }

    public IPAccessRule[] getRules() {
        // New objects on every call, so edits made to the default rules are lost unless passed to
        // setRules. Both defaults take messages[2] and true; the first uses messages[1], the
        // second messages[0].
        return rules != null ? rules : new IPAccessRule[]{
                new IPAccessRule(messages[1], messages[2], true),
                new IPAccessRule(messages[0], messages[2], true)
        };
    }

    public void setRules(IPAccessRule[] rules) {
        // Any non-null array, even an empty one, replaces the defaults, since only a null field
        // brings them back.
        Assert.notNull(rules);
        this.rules = rules;
    }

    public String toString() {
        return messages[3];
    }

    /**
     * Fresh char array; a one-char input is XORed with 0x4f, and other lengths come back
     * unchanged.
     */
    static private char[] toScrambledChars(String invar) {
        char[] out = invar.toCharArray();
        if (out.length == 1) {
            out[0] ^= 0x4f;
        }
        return out;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5 and returns the
     * interned string.
     */
    static private String decodeString(char[] encoded) {
        int i = 0;
        for (int length = encoded.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    encoded[i] ^= 95;
                    break;
                case 1:
                    encoded[i] ^= 119;
                    break;
                case 2:
                    encoded[i] ^= 86;
                    break;
                case 3:
                    encoded[i] ^= 111;
                    break;
                default:
                    encoded[i] ^= 79;
            }
        }
        return new String(encoded).intern();
    }
}
