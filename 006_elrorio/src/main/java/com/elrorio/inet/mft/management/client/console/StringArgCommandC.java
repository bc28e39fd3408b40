/*
 * A console request that carries one checked text argument. It reports a fixed name and a
 * parameter string made of a label followed by that argument, and routes itself to a
 * StringArgCommandCVisitor. The labels are computed once at class load.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ConsoleRequest;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class StringArgCommandC extends ConsoleRequest {
    private final String argument;
    /**
     * Index 0 is the name; index 1 is the prefix placed before the argument.
     */
    private static final String[] labels = new String[]{decodeString(toXorArray("")), decodeString(toXorArray(""))};

    public StringArgCommandC(Session session, String argument) {
        super(session);
        // Checked through Assert before it is stored. The field is final, so it stays fixed for
        // the life of the request.
        Assert.isValidString(argument);
        this.argument = argument;
    }

    public String getArgument() {
        return argument;
    }

    public String getName() {
        return labels[0];
    }

    public String getParametersString() {
        // For an argument x, the result is labels[1] followed directly by x.
        return (new StringBuffer()).append(labels[1]).append(argument).toString();
    }

    /**
     * Double dispatch: the handler must be a StringArgCommandCVisitor, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((StringArgCommandCVisitor)eventHandler).handle(this);
    }

    // A one-character literal gets its character flipped before decoding.
    private static char[] toXorArray(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            switch(c[0] = (char)(c[0] ^ 1)) {
                default:
                    return c;
            }
        } else {
            return c;
        }
    }

    // Decodes an obfuscated literal by XOR with a repeating five-value key.
    private static String decodeString(char[] c) {
        // Changes the given array in place; each call receives a fresh one from toXorArray.
        char[] cCopy = c;
        int length = c.length;

        for(int i = 0; length > i; ++i) {
            // Index i takes key number i % 5; for example, index 10 wraps to the first value
            // because 10 % 5 = 0.
            switch(i % 5) {
                case 0:
                    cCopy[i] = (char)(cCopy[i] ^ 28);
                    break;
                case 1:
                    cCopy[i] = (char)(cCopy[i] ^ 14);
                    break;
                case 2:
                    cCopy[i] = (char)(cCopy[i] ^ 46);
                    break;
                case 3:
                    cCopy[i] = (char)(cCopy[i] ^ 25);
                    break;
                default:
                    cCopy[i] = (char)(cCopy[i] ^ 1);
            }
        }

        return (new String(cCopy)).intern();
    }
}
