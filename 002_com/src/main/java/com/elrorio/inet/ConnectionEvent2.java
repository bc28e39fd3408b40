package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

/**
 * <code>ConnectionEvent2</code> represents a connection event command.
 *
 */
public final class ConnectionEvent2 extends Command {

    private static final String name = decode(toChars(""));

    /**
     * Creates new instance of <code>ConnectionEvent2</code> using the given <code>Session</code>.
     *
     * @param session associated <code>Session</code> object.
     */
    public ConnectionEvent2(Session session) {
        super(session);
    }

    /**
     * Accessor for the name of the command.
     *
     * @return name of the command.
     */
    public String getName() {
        return name;
    }

    /**
     * Accessor for the string representation of the parameters passed to command.
     *
     * @return string representation of the parameters; an empty string as there are no parameters.
     */
    public String getParametersString() {
        return "";
    }

    protected void accept(EventHandler handler) {
        ((ServerCommandHandler)handler).handle(this);
    }

    /**
     * Converts a masked constant to characters, adjusting single-character values.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x43;
        }
        return chars;
    }

    /**
     * Decodes a masked string constant.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 98;
                    break;
                case 3:
                    key = 7;
                    break;
                default:
                    key = 67;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
