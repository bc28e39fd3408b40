/*
 * A parameterless console request that reports a fixed name and an empty parameter string, and
 * routes itself to a NoArgCommandCVisitor. The name is computed once when the class loads, by
 * passing the literal through toXorArray and then decodeString.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ConsoleRequest;
import com.elrorio.inet.Session;
import com.elrorio.util.event.EventHandler;

public final class NoArgCommandC extends ConsoleRequest {
    /**
     * Computed once per class load and shared by every instance.
     */
    private static final String name = decodeString(toXorArray(""));

    public NoArgCommandC(Session session) {
        super(session);
    }

    public String getName() {
        return name;
    }

    public String getParametersString() {
        return "";
    }

    /**
     * Double dispatch: the handler must be a NoArgCommandCVisitor, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((NoArgCommandCVisitor)eventHandler).handle(this);
    }

    // A one-character literal gets its character flipped before decoding.
    private static char[] toXorArray(String s) {
        // Returns a fresh array, so the in-place changes in decodeString never reach the literal.
        char[] c = s.toCharArray();
        if (c.length == 1) {
            switch(c[0] = (char)(c[0] ^ 66)) {
                default:
                    return c;
            }
        } else {
            return c;
        }
    }

    // Decodes an obfuscated literal by XOR with a repeating five-value key.
    private static String decodeString(char[] c) {
        // Works on the given array itself rather than on a copy.
        char[] cCopy = c;
        int length = c.length;

        for(int i = 0; length > i; ++i) {
            // Index i takes key number i % 5; for example, index 9 uses the fifth value because 9
            // % 5 = 4.
            switch(i % 5) {
                case 0:
                    cCopy[i] = (char)(cCopy[i] ^ 91);
                    break;
                case 1:
                    cCopy[i] = (char)(cCopy[i] ^ 32);
                    break;
                case 2:
                    cCopy[i] = (char)(cCopy[i] ^ 21);
                    break;
                case 3:
                    cCopy[i] = (char)(cCopy[i] ^ 89);
                    break;
                default:
                    cCopy[i] = (char)(cCopy[i] ^ 66);
            }
        }

        return (new String(cCopy)).intern();
    }
}
