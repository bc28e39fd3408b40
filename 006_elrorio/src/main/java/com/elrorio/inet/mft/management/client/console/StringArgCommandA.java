/*
 * A console request that carries one checked text argument. It reports a fixed name and a
 * parameter string made of a label followed by that argument. execute wraps the request in a
 * ReceivedEvent for its session and dispatches it, and handlers then reach the request through
 * accept, which needs a StringArgCommandAVisitor. Both labels are computed once at class load.
 */
package com.elrorio.inet.mft.management.client.console;

import com.elrorio.inet.ConsoleRequest;
import com.elrorio.inet.ReceivedEvent;
import com.elrorio.inet.Session;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class StringArgCommandA extends ConsoleRequest {
    private final String argument;
    /**
     * Index 0 is the name; index 1 is the prefix placed before the argument in
     * getParametersString.
     */
    private static final String[] labels = new String[]{decodeString(toXorArray("")), decodeString(toXorArray(""))};

    public StringArgCommandA(Session session, String argument) {
        super(session);
        // Checked through Assert before it is stored. The field is final, so the argument cannot
        // change later.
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
        // For an argument x, the result is labels[1] followed directly by x, with no separator
        // added here.
        return (new StringBuffer()).append(labels[1]).append(argument).toString();
    }

    public void execute() {
        try {
            ReceivedEvent event = new ReceivedEvent(getSession(), this);
            // A HandleException thrown by dispatch is caught and dropped, so execute returns
            // normally in that case.
            event.dispatch();
        } catch (HandleException ignored) {
            ;
        }

    }

    /**
     * Double dispatch: the handler must be a StringArgCommandAVisitor, or the cast throws
     * ClassCastException.
     */
    protected void accept(EventHandler eventHandler) {
        ((StringArgCommandAVisitor)eventHandler).handle(this);
    }

    // A one-character literal gets its character flipped before decoding.
    private static char[] toXorArray(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            switch(c[0] = (char)(c[0] ^ 79)) {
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
            // Index i takes key number i % 5; for example, index 11 uses the second value because
            // 11 % 5 = 1.
            switch(i % 5) {
                case 0:
                    cCopy[i] = (char)(cCopy[i] ^ 118);
                    break;
                case 1:
                    cCopy[i] = (char)(cCopy[i] ^ 113);
                    break;
                case 2:
                    cCopy[i] = (char)(cCopy[i] ^ 52);
                    break;
                case 3:
                    cCopy[i] = (char)(cCopy[i] ^ 21);
                    break;
                default:
                    cCopy[i] = (char)(cCopy[i] ^ 79);
            }
        }

        return (new String(cCopy)).intern();
    }
}
