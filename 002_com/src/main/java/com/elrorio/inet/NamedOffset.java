/*
 * Holds a name and a non-negative offset, exposed through the FileRequest getters. The constructor
 * checks both values through Assert before storing them. If StateSwitch.enabled was set at entry,
 * it also toggles the shared Event.switched flag. checkMessage is decoded once in the static
 * initializer and serves as the failure text for the offset check.
 */
package com.elrorio.inet;

import com.elrorio.util.a.entry.FileRequest;

import com.elrorio.util.Assert;
import com.elrorio.util.event.Event;

public final class NamedOffset implements FileRequest {
	private static final String checkMessage;
	static {
        checkMessage = decodeString(decodeChars(""));
    }


    private String name;
    private long offset;

    public NamedOffset(String s, long offset) {
        // Read once at entry, so the toggle below depends on the value seen before validation.
        boolean enabled = StateSwitch.enabled;
        Assert.isValidString(s);
        // Zero is accepted; a negative offset such as -1 fails with checkMessage.
        Assert.greaterOrEqual(offset, 0L, checkMessage);
        name = s;
        this.offset = offset;
        if (enabled) {
            // Each construction made while the switch is enabled flips the flag, so two such
            // constructions restore its earlier value.
            Event.switched = !Event.switched;
        }
    }

    public String getName() {
        return name;
    }

    public long getOffset() {
        return offset;
    }

    private static char[] decodeChars(String s) {
        int let;
        char[] chars = s.toCharArray();
        let = chars.length;
        if (let == 1)
            chars[0] ^= 0x7D;
        return chars;
    }

    // Restores a string constant hidden by XOR with a five-value key.
    private static String decodeString(char[] chars) {
        char before;
        char[] encChars = chars;
        int enc;
        int len = encChars.length;
        // The key value is chosen by index modulo 5 and repeats every five characters.
        for (int no = 0; (enc = len) > no; no++) {
            before = encChars[no];
            switch (no % 5) {
                case 0:
                    enc = 34;
                    break;
                case 1:
                    enc = 57;
                    break;
                case 2:
                    enc = 46;
                    break;
                case 3:
                    enc = 112;
                    break;
                default:
                    enc = 125;
                    break;
            }
            encChars[no] = (char) (before ^ enc);
        }
        return new String(encChars).intern();
    }
}
