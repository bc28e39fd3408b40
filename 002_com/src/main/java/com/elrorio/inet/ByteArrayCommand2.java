/*
 * Wraps a byte array as a command for a session and hands itself to a ByteArrayCommandHandler when
 * visited; its name and parameter label come from the two texts built in the static block.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class ByteArrayCommand2 extends Command {
    private final byte data[];
    private static final String[] messages;

    public ByteArrayCommand2(Session session, byte data[]) {
        super(session);
        // The array is kept by reference, and getData returns that same array, so changes the
        // caller makes after construction show through.
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return messages[1];
    }

    public String getParametersString() {
        // Appends the description field inherited from Command, not the bytes.
        return (new StringBuffer()).append(messages[0]).append(description).toString();
    }

    /**
     * A handler of any other type fails this cast with ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((ByteArrayCommandHandler)handler).handle(this);
    }

    // undoes the per-position XOR mask of the stored strings
    private static String decodeString(char chars[]) {
        for (int caret = 0, len = chars.length; len > caret; caret++) {
            int keys;
            switch (caret % 5) {
                case 0:
                    keys = 41;
                    break;

                case 1:
                    keys = 119;
                    break;

                case 2:
                    keys = 93;
                    break;

                case 3:
                    keys = 23;
                    break;

                default:
                    keys = 102;
                    break;
            }
            chars[caret] ^= keys;
        }
        return (new String(chars)).intern();
    }

    static  {
        // A one-character stored text gets an extra XOR before the positional pass; index 0 is the
        // parameter label and 1 the command name.
        String values[] = new String[2];
        String s = "";
        char chars[] = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x66;
        s = decodeString(chars);
        values[0] = s;
        s = "";
        chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x66;
        s = decodeString(chars);
        values[1] = s;
        messages = values;
    }
}
