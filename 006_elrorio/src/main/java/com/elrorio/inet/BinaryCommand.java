/*
 * Represents a command that carries a raw byte payload, with a timestamp handed to the parent
 * type. Its parameter text is the id followed by the payload in hex, and accept passes the command
 * to a BinaryCommandHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class BinaryCommand
    extends AbstractCommand
{
    private final byte[] data;

    /**
     * Decoded at class load: entry 0 is the name and entries 1 and 2 label the parameter text.
     */
    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    public BinaryCommand(Session session, long timestamp, byte[] data) {
        super(session, timestamp);
        Assert.notNull(data);
        this.data = data;
    }

    /**
     * Passes nextId(session) as the timestamp argument of the other constructor.
     */
    public BinaryCommand(Session session, byte[] data) {
        this(session, nextId(session), data);
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // A new HexFormat is built on every call, so no formatter is shared between calls.
        return strings[1] + id + strings[2] + new HexFormat().format(data);
    }

    /**
     * The cast throws ClassCastException if the handler is not a BinaryCommandHandler.
     */
    protected void accept(EventHandler handler) {
        ((BinaryCommandHandler)handler).handle(this);
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only single-char inputs are XORed with 50 here before decodeString runs.
        if (1 == chars.length) {
            ((char[]) chars)[0] = (char)(chars[0] ^ 50);
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0, length = ((char[]) chars).length; i < length; i++) {
            int xor;
            // The keys cycle 107, 59, 99, 95, 50 by index modulo 5, so index 6 uses 59.
            switch (i % 5) {
            case 0:
                xor = 107;
                break;
            case 1:
                xor = 59;
                break;
            case 2:
                xor = 99;
                break;
            case 3:
                xor = 95;
                break;
            default:
                xor = 50;
            }
            chars[i] = (char)(chars[i] ^ xor);
        }
        return (new String(chars)).intern();
    }
}
