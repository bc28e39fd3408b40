/*
 * Command event that holds a block of bytes, shows them as hex in its parameter string, and passes
 * itself to a BinaryVisitor.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class HexDataEvent2 extends Command {
    /**
     * Stored as given and returned by getData. The only check is that it is non-null.
     */
    private final byte[] data;
    private static final String[] strings;

    static {
        String[] array = new String[3];
        array[0] = xorDecode(toXorChars(""));
        array[1] = xorDecode(toXorChars(""));
        array[2] = xorDecode(toXorChars(""));
        strings = array;
    }

    public HexDataEvent2(Session session, byte[] data) {
        super(session);
        Assert.notNull(data);
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return strings[2];
    }

    public String getParametersString() {
        HexFormat hexFormat = new HexFormat();
        // Only the first limitLength(data.length) bytes are formatted, so the hex text never
        // covers more than that count. The id comes from Command.
        int length = limitLength(data.length);
        return new StringBuffer().append(strings[0]).append(id).append(strings[1]).append(hexFormat.format(data, 0, length)).toString();
    }

    /**
     * The handler must be a BinaryVisitor, otherwise the cast throws ClassCastException.
     */
    protected void accept(EventHandler visitor) {
        ((BinaryVisitor) visitor).visit(this);
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1)
            c[0] ^= 0x47;
        return c;
    }

    private static String xorDecode(char[] chars) {
        int l = chars.length;
        for (int i = 0; i < l; i++) {
            // The XOR key is chosen by index mod 5, and the result is interned.
            chars[i] ^= i % 5 == 0 ? 0x7a : i % 5 == 1 ? 0x72 : i % 5 == 2 ? 0x77 : i % 5 == 3 ? 0x69 : 0x47;
        }
        return new String(chars).intern();
    }
}
