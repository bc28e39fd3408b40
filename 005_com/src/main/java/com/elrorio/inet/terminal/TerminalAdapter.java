/*
 * Supplies a TerminalListener whose exception, cell and command handlers do nothing, so a subclass
 * overrides only the ones it needs. update receives an Observable notification and, when the
 * argument is a TerminalEvent, calls its accept with this adapter. Through accept the event routes
 * back to the matching handler. Exception messages are decoded once into a static array when the
 * class loads.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;
import com.elrorio.inet.terminal.events.TerminalEvent;

import java.util.Observable;

public class TerminalAdapter implements TerminalListener {

    @Override
    public void onExceptionEvent(ExceptionEvent event) {
    }

    @Override
    public void onCellEvent(CellEvent event) {
    }

    @Override
    public void onCommandEvent(CommandEvent event) {
    }

    @Override
    public void update(Observable observable, Object arg) {
        // Null observable or null argument throws NullPointerException with messages[1]; a
        // non-event argument throws IllegalArgumentException with messages[0].
        if ((observable != null) && (arg != null)) {
            if (arg instanceof TerminalEvent) {
                ((TerminalEvent)arg).accept(this);
            }
            else {
                throw new IllegalArgumentException(messages[0]);
            }
        }
        else {
            throw new NullPointerException(messages[1]);
        }
    }

    //Splits a packed string of length-prefixed encoded messages.
    static private String[] unpack(String packed, int count) {
        String[] result = new String[count];
        int index = 0;
        int position = 0;
        // The first chunk is 42 chars; after each chunk the next char gives the following chunk's
        // length.
        int length = 42;
        while (true) {
            // Example with a 48-char string: chunk 0..42, then the char at 42 is read as length 5,
            // giving chunk 43..48. Position 48 then ends the loop. More chunks than count overflow
            // result, while fewer leave nulls.
            result[index++] = decode(packed.substring(position, Math.min(position + length, packed.length())));
            position += length;
            if (position >= packed.length()) {
                return result;
            }
            length = packed.charAt(position++);
        }
    }

    //Decodes an encoded message string.
    static private String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; ++i) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 48;
                    break;
                case 1:
                    mask = 94;
                    break;
                case 2:
                    mask = 16;
                    break;
                case 3:
                    mask = 6;
                    break;
                case 4:
                    mask = 62;
                    break;
                case 5:
                    mask = 59;
                    break;
                default:
                    mask = 11;
                    break;
            }
            // Same scheme as elsewhere but combined with 9, so the masks differ from other
            // classes.
            chars[i] = (char) (chars[i] ^ (9 ^ mask));
        }
        return new String(chars).intern();
    }
    
    //Messages for thrown exceptions.
    static private final String[] messages = unpack("", 2);
}
