/*
 * A parameterless console request that reports a fixed name and an empty parameter string, and
 * routes itself to a NoArgCommandAVisitor. The name is computed once when the class loads, by
 * passing the literal through toXorArray and then decodeString.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ConsoleRequest;
import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public final class NoArgCommandA extends ConsoleRequest {
    /**
     * Computed once per class load, so every instance returns the same interned name.
     */
    private static final String name = decodeString(toXorArray(""));

    public NoArgCommandA(Session session) {
        super(session);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * Double dispatch: the handler must be a NoArgCommandAVisitor, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((NoArgCommandAVisitor)eventHandler).handle(this);
    }

    // A one-character literal gets its character flipped before decoding.
    private static char[] toXorArray(String s) {
        // Returns a fresh array, so decodeString can change it in place.
        char[] c = s.toCharArray();
        if (c.length == 1) {
            switch(c[0] = (char)(c[0] ^ 77)) {
                default:
                    return c;
            }
        } else {
            return c;
        }
    }

    // Decodes an obfuscated literal by XOR with a repeating five-value key.
    private static String decodeString(char[] c) {
        // Changes the given array in place rather than copying it.
        char[] cCopy = c;
        int length = c.length;

        for(int i = 0; length > i; ++i) {
            // Index i takes key number i % 5; for example, index 6 uses the second value because 6
            // % 5 = 1.
            switch(i % 5) {
                case 0:
                    cCopy[i] = (char)(cCopy[i] ^ 106);
                    break;
                case 1:
                    cCopy[i] = (char)(cCopy[i] ^ 16);
                    break;
                case 2:
                    cCopy[i] = (char)(cCopy[i] ^ 114);
                    break;
                case 3:
                    cCopy[i] = (char)(cCopy[i] ^ 18);
                    break;
                default:
                    cCopy[i] = (char)(cCopy[i] ^ 77);
            }
        }

        return (new String(cCopy)).intern();
    }
}
