/*
 * Lookup table from an int type to its ProtocolParts, filled once by the constructor. The typed
 * getters call find, which asserts that an entry exists and then returns the requested part. When
 * two parts share a type, the later one in the array replaces the earlier one.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ProtocolRegistry {

    /**
     * Raw map keyed by Integer type, holding ProtocolParts values.
     */
    private Map entries;
    private static final String missingMessage = decodeText(toChars(""));

    public ProtocolRegistry(ProtocolParts[] parts) {
        entries = new HashMap();

        // A null array fails with NullPointerException when its length is read.
        for (int i = 0; i < parts.length; i++) {
            ProtocolParts part = parts[i];
            // Map.put overwrites, so with types [5, 5] only the second part is kept.
            entries.put(new Integer(part.getType()), part);
        }
    }

    public ProtocolParts[] getAll() {
        // The order is the HashMap's iteration order, not an order by type.
        Collection sorted = entries.values();
        // Sizing the array from the collection lets toArray fill it in place.
        return (ProtocolParts[]) sorted.toArray(new ProtocolParts[sorted.size()]);
    }

    public FirstPart getFirstPart(int type) {
        return find(type).getFirstPart();
    }

    public SecondPart getSecondPart(int type) {
        return find(type).getSecondPart();
    }

    public ThirdPart getThirdPart(int type) {
        return find(type).getThirdPart();
    }

    private ProtocolParts find(int type) {
        // Boxes the type so that it matches the Integer keys stored by the constructor.
        ProtocolParts part = (ProtocolParts) entries.get(new Integer(type));
        // An unknown type fails the assertion with the decoded message; a present part is
        // returned.
        Assert.isTrue(part != null, missingMessage);
        return part;
    }

    /**
     * XORs a one-char input with 0x34; other lengths are untouched.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x34;
        }
        return chars;
    }

    /**
     * Five keys chosen by index mod 5; the result is interned.
     */
    private static String decodeText(char[] chars) {
        char[] buffer = chars;
        int len = buffer.length;
        int idx = 0;
        while (len > idx) {
            int key;
            char c = buffer[idx];
            switch (idx % 5) {
            case 0: {
                key = 0x4e;
                break;
            }
            case 1: {
                key = 0x0f;
                break;
            }
            case 2: {
                key = 0x49;
                break;
            }
            case 3: {
                key = 0x05;
                break;
            }
            default:
                key = 0x34;
            }

            len = len;
            buffer[idx] = (char) (c ^ key);
            ++idx;
        }
        return new String(buffer).intern();
    }

} // End class ProtocolRegistry
