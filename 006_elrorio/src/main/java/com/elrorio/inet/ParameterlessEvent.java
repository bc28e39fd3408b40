/*
 * A session event that carries no parameters. Its name is a constant shared by every instance, and
 * its parameter string is always empty. accept casts the handler to ParameterlessEventHandler and
 * hands it this event.
 */
package com.elrorio.inet;

import com.elrorio.util.event.EventHandler;

public final class ParameterlessEvent extends SessionEvent {

    static Class cachedClass;
    private static final String className = decryptString(prepareKey(""));

    public ParameterlessEvent(Session session) {
        super(session);
    }

    public String getName() {
        // Returns the same interned constant for every instance.
        return className;
    }

    public String getParametersString() {
        // The event has no parameters, so this is always the empty string.
        return "";
    }

    /**
     * The handler must be a ParameterlessEventHandler; any other handler type causes a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ParameterlessEventHandler)handler).handle(this);
    }

    // Resolves a class by name, rethrowing lookup failures unchecked.
    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                // Keeps the ClassNotFoundException as the cause of the Error.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            // Rethrown through sneakyThrow so no throws clause is needed.
            throw sneakyThrow(t);
        }
    }

    // Decodes the XOR-masked string constants.
    private static char[] prepareKey(final String str) {
        final char[] strChars = str.toCharArray();
        if (strChars.length == 1) {
            // Only a one-character input is changed here, XORed with 8.
            strChars[0] ^= 8;
        }
        return strChars;
    }

    private static String decryptString(final char[] strChars) {
        int length = strChars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            // The mask is chosen by position modulo 5; for example, index 3 gives mask 20.
            switch (i % 5) {
                case 0:
                    mask = 22;
                    break;
                case 1:
                    mask = 86;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 20;
                    break;
                default:
                    mask = 8;
                    break;
            }
            strChars[i] = (char) (strChars[i] ^ mask);
        }
        return new String(strChars).intern();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the Throwable is thrown unchanged.
        throw (T) thrown;
    }
}
