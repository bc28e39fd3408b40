/*
 * A command that holds a block of bytes together with a long offset. getParametersString builds a
 * one-line summary from the request id, the offset, the full length and a hex dump, and accept
 * dispatches to a DataBlockHandler.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class DataBlockCommand2 extends Command {

    private final long offset;
    private final byte[] data;

    public DataBlockCommand2(Session session, long offset, byte[] data) {
        super(session);
        // The offset is not range-checked, so any long is accepted; only the data array is
        // null-checked.
        this.offset = offset;
        Assert.notNull(data);
        this.data = data;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    public String getName() {
        return strings[0];
    }

    public String getParametersString() {
        // Uses the table entries in the order 5, 4, 3, 1, 2 around the values. The length shown is
        // always the full data.length, while the hex dump starts at index 0 and spans
        // limitLength(data.length) bytes.
        return strings[5] + requestId
                + strings[4] + offset
                + strings[3] + data.length
                + strings[1] + HexFormat.formatData(data, 0, limitLength(data.length)) + strings[2];
    }

    /**
     * A handler that is not a DataBlockHandler makes this cast throw ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DataBlockHandler) handler).handle(this);
    }

    // Strings are stored XOR-obfuscated and decoded once when the class is loaded.
    private static char[] decodeChars(String s) {
        // Only a single-character input has its one char XORed here; other lengths pass through
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5c;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        // XORs each char with a key picked by position mod 5, for example index 7 uses the case-2
        // key, then interns the string.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 92;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Built once at class initialization; getName and getParametersString read it by fixed index.
     */
    private static final String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))};
}
