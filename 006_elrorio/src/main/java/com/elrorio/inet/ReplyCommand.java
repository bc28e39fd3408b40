/*
 * Defines a command with no fields of its own. Its parameter string is a label followed by the
 * inherited id, and accept hands it to a ResultEventHandler.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.event.EventHandler;

public final class ReplyCommand
extends Command {

	private static final String[] strings = new String[] {
    	unscrambleString(toScrambledChars("")),
    	unscrambleString(toScrambledChars(""))
    };

    public ReplyCommand(Session binding) {
        super(binding);
    }

    public String getName() {
        return strings[1];
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        // id comes from Command, since this class declares no fields apart from the string table.
        sb.append(strings[0]).append(id);
        return sb.toString();
    }

    /**
     * Unchecked cast: a handler that is not a ResultEventHandler causes a ClassCastException.
     */
    protected void accept(EventHandler handler) {
    	((ResultEventHandler)handler).onResult(this);
    }

    /**
     * Only a one-character input is changed, by a fixed XOR mask.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x49;
        }
        return chars;
    }

    // Reverses the XOR scrambling of an embedded string.
    private static String unscrambleString(char[] chars) {
        // The key is chosen by the index modulo 5 and the string is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 36;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
