/*
 * Holds the data of a command that carries a byte block with an offset, a position and a length,
 * and checks position and length when it is built. getParametersString joins the command id and
 * these fields with labels from a static table. Each label is decoded once at class load, first by
 * toXorChars and then by decodeString. The data array is stored and returned as passed, so a
 * caller that changes it also changes what this command reports.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;

public abstract class AbstractTransferCommand
    extends Command
{
    private final byte[] data;
    private final long offset;
    private final long position;
    private final long length;

    /**
     * Built at class load. Entry 0 is the message for both constructor checks, entry 6 is the
     * command name, and entry 7 is passed to StringTools.decode together with the data.
     */
    private static final String[] strings = new String[] {
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars("")),
        decodeString(toXorChars(""))
    };

    protected AbstractTransferCommand(Session session, byte[] data, long offset, long position, long length) {
        super(session);
        Assert.notNull(data);
        this.data = data;
        // offset is stored unchecked, unlike position and length, so a negative offset is
        // accepted.
        this.offset = offset;
        // Position must be zero or more, so 0 passes and -1 fails.
        Assert.greaterOrEqual(position, 0L, strings[0]);
        this.position = position;
        // Length must be strictly above zero, so a zero-length transfer is refused here.
        Assert.greater(length, 0L, strings[0]);
        this.length = length;
    }

    public byte[] getData() {
        return data;
    }

    public String getDataString() {
        return StringTools.decode(data, strings[7]);
    }

    public long getOffset() {
        return offset;
    }

    public long getPosition() {
        return position;
    }

    public long getLength() {
        return length;
    }

    public String getName() {
        return strings[6];
    }

    public String getParametersString() {
        // The parts run label, id, label, decoded data, label, offset, label, position, label,
        // length. Each label is a table entry, so the text changes with the table.
        return strings[2] + id + strings[4] + getDataString() + strings[5] + offset + strings[1] + position + strings[3] + length;
    }

    /**
     * Only a one-char input gets this extra XOR with 40; empty and longer strings pass through
     * unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (1 == chars.length) {
            ((char[]) chars)[0] = (char)(chars[0] ^ 40);
        }
        return chars;
    }

    /**
     * XORs each char in place with a key picked by index modulo 5. Indexes 0 and 5 use 10 and
     * index 4 uses 40. The result is interned, so equal decoded strings share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, length = ((char[]) chars).length; i < length; i++) {
            int xor;
            switch (i % 5) {
            case 0:
                xor = 10;
                break;
            case 1:
                xor = 86;
                break;
            case 2:
                xor = 102;
                break;
            case 3:
                xor = 44;
                break;
            default:
                xor = 40;
            }
            chars[i] = (char)(chars[i] ^ xor);
        }
        return (new String(chars)).intern();
    }
}
