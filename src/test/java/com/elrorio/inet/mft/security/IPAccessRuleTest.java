/*
 * Checks wildcard masks: the match must cover the whole address, and rule equality ignores the
 * description and the allow flag.
 */
package com.elrorio.inet.mft.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** An IP access rule of a domain matches client addresses by its wildcard mask. */
public class IPAccessRuleTest {

    @Test
    public void theMaskMatchesWholeAddressesOnly() {
        IPAccessRule rule = new IPAccessRule("192.168.1.*", "office", false);
        assertTrue(rule.matches("192.168.1.20"));
        assertFalse(rule.matches("192.168.10.20"));
        // A matching run inside a longer address is not enough, because the mask is anchored at
        // both ends.
        assertFalse(rule.matches("10.192.168.1.5"));
        assertTrue(new IPAccessRule("10.0.0.?", "lab", true).matches("10.0.0.7"));
        // ? stands for exactly one character, so the two-digit 17 does not match.
        assertFalse(new IPAccessRule("10.0.0.?", "lab", true).matches("10.0.0.17"));
        assertEquals(rule, new IPAccessRule("192.168.1.*", "other", true));
    }
}
