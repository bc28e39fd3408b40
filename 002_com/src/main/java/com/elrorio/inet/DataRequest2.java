/*
 * Defines a command that carries a byte payload for a session. It can be built from raw bytes with
 * an explicit id, or from text that is turned into bytes with the first entry of the static string
 * table; getDataText reverses that with the same entry. accept hands the command to a
 * DataRequestHandler. The string table is filled once at class load by passing each constant
 * through toXorChars and then xorToString.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Data request command. Contains request data.
 */
public class DataRequest2 extends AbstractCommand {
    /**
     * Rejects a null payload. The array is stored as given and returned by getData without
     * copying, so later changes by any holder are visible through this command.
     */
    public DataRequest2(Session sess, long ts, byte[] d) {
        super(sess, ts);
        Assert.notNull(d);
        data = d;
    }

    public DataRequest2(Session session, String data) {
        // The id comes from nextId for the session. strings[0] is also used by getDataText, so
        // encoding and decoding must keep using the same entry.
        this(session, nextId(session), StringTools.encode(data, strings[0]));
    }

    public byte[] getData() {
        return data;
    }

    public String getDataText() {
        return StringTools.decode(data, strings[0]);
    }

    public String getName() {
        return strings[1];
    }

    /**
     * The cast means only a DataRequestHandler may be passed; any other handler type throws
     * ClassCastException.
     */
    protected void accept(EventHandler event) {
        ((DataRequestHandler)event).handle(this);
    }

    public String getParametersString() {
        // Joins strings[3], the id, strings[2] and the payload text in that order.
        return strings[3] + id + strings[2] + getDataText();
    }

    private final byte[] data;
    private static final String[] strings;

    static {
        // Index use: 0 converts text to and from bytes, 1 is the name, and 2 and 3 are parts of
        // the parameters string.
        String[] temp = new String[4];
        temp[0] = xorToString(toXorChars(""));
        temp[1] = xorToString(toXorChars(""));
        temp[2] = xorToString(toXorChars(""));
        temp[3] = xorToString(toXorChars(""));
        strings = temp;
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String input) {
        // A one-character input is XORed twice: with 0x27 here, and then with 0x35 in xorToString,
        // because it sits at index 0.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x27;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String xorToString(char[] chars) {
        // copy aliases the argument, so the passed array is overwritten in place. Interning makes
        // equal results share one String instance.
        char[] copy = chars;
        int len = copy.length;
        for (int i = 0; i < len; i++) {
            char x = copy[i];
            int key;
            // The key depends on the position modulo 5. For example, index 7 gives 7 % 5 = 2 and
            // key 0x0c, and index 4 falls to the default 0x27.
            switch (i % 5) {
                default: key = 0x27; break;
                case 3: key = 0x1d; break;
                case 1: key = 0x1e; break;
                case 2: key = 0x0c; break;
                case 0: key = 0x35; break;
            }
            copy[i] = (char) (x ^ key);
        }
        return new String(copy).intern();
    }
}
