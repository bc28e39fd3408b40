/*
 * A command that wraps a HostPort, rejecting null at construction. getName returns labels[1] for
 * every instance, and getParametersString joins labels[0] with the HostPortCodec encoding of the
 * payload. accept casts the handler to the nested Handler interface and passes it this event.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;

public final class ValueEvent extends Command {

    private final HostPort payload;

    static Class cachedClass;
    private static final String[] labels = new String[]{
            decryptString(prepareKey("")),
            decryptString(prepareKey(""))
    };

    public ValueEvent(Session session, HostPort payload) {
        super(session);
        // Null is rejected, so getParametersString can encode the payload without a null check.
        Assert.notNull(payload);
        this.payload = payload;
    }

    public HostPort getPayload() {
        return payload;
    }

    public String getName() {
        // The same interned label for every instance.
        return labels[1];
    }

    public String getParametersString() {
        // Rebuilt on each call from labels[0] and the payload's current encoding.
        return new StringBuffer()
                .append(labels[0])
                .append(HostPortCodec.encode(payload)).toString();
    }

    /**
     * The handler must implement the nested Handler; any other type causes a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((Handler)handler).handle(this);
    }

    /**
     * Handlers for this event implement this interface so that accept can call handle with the
     * typed event.
     */
    public interface Handler extends EventHandler {
        void handle(ValueEvent event);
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
            // Only a one-character input is changed here, XORed with 62.
            strChars[0] ^= 62;
        }
        return strChars;
    }

    private static String decryptString(final char[] strChars) {
        int length = strChars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            // The mask is chosen by position modulo 5; for example, index 2 gives mask 94.
            switch (i % 5) {
                case 0:
                    mask = 81;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 73;
                    break;
                default:
                    mask = 62;
                    break;
            }
            strChars[i] = (char) (strChars[i] ^ mask);
        }
        // Interning makes equal results share one String object.
        return new String(strChars).intern();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the Throwable is thrown unchanged.
        throw (T) thrown;
    }
}
