/*
 * Pairs a class with the Handler2 that processes holders of that class, keeping both as public
 * final fields set once in the constructor. HandlerRegistry keys its map on the type field and
 * calls the handler field when it dispatches a holder. toString builds its text from a static
 * message table that is filled once, when the class is initialised.
 */
package com.elrorio.util.console.names;

import com.elrorio.util.ArgChecks;

/**
 * Binds a holder class to the handler that processes it.
 */
public class HandlerBinding {

    /**
     * Used as an exact map key by HandlerRegistry, which looks holders up by getClass(), so a
     * subclass of this type does not match.
     */
    public final Class<?> type;

    public final com.elrorio.util.console.names.Handler2 handler;

    public HandlerBinding(final Class<?> type,
                          final com.elrorio.util.console.names.Handler2 handler) {
        super();
        // Each argument goes through ArgChecks.notNull before it is stored.
        ArgChecks.notNull(type);
        this.type = type;
        ArgChecks.notNull(handler);
        this.handler = handler;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        final String[] messages = HandlerBinding.messages;
        // The text is messages[1], the type, messages[0], the handler and a closing brace, so the
        // table entries are used in the reverse of their index order.
        return builder.append(messages[1])
                .append(type)
                .append(messages[0])
                .append(handler)
                .append('}')
                .toString();
    }

    /**
     * Shared by every instance and set only by the static initialiser below; toString needs it to
     * hold at least two entries.
     */
    private static final String[] messages;

    // decodes the message table
    static {
        // Sized for the two entries that toString reads.
        final String[] decoded = new String[2];
        int count = 0;
        final String packed = "";
        final int packedLength = ""
                .length();
        char chunkLength = '\t';
        int position = -1;
        while (true) {
            position++;
            final char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                final int key;
                switch (index % 7) {
                    case 0:
                        key = 22;
                        break;
                    case 1:
                        key = 9;
                        break;
                    case 2:
                        key = 55;
                        break;
                    case 3:
                        key = 49;
                        break;
                    case 4:
                        key = 35;
                        break;
                    case 5:
                        key = 107;
                        break;
                    default:
                        key = 7;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (75 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(position);
        }
        messages = decoded;
    }
}
