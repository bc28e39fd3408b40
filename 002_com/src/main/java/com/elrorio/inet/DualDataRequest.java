/*
 * Defines a command holding a boolean flag and two byte payloads for a session. Both payloads are
 * read back as text through StringTools with strings[1]. getParametersString lists the id, the
 * flag and both texts. accept hands the command to a DualDataRequestHandler. The static string
 * table is built once at class load through toXorChars and xorToString.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

/**
 * Dual data request command. Contains a boolean flag and two blobs of data.
 */
public final class DualDataRequest extends Command {
    /**
     * Unlike DataRequest2, no id or timestamp is passed, only the session. The flag is stored
     * before the null checks run. Both arrays are kept by reference, not copied.
     */
    public DualDataRequest(Session sess,
                           boolean flag,
                           byte[] data1,
                           byte[] data2) {
        super(sess);
        this.flag = flag;
        Assert.notNull(data1);
        firstData = data1;
        Assert.notNull(data2);
        secondData = data2;
    }

    public boolean isFlag() {
        return flag;
    }

    public byte[] getFirstData() {
        return firstData;
    }

    public String getFirstText() {
        // Uses the same table entry as getSecondText, so both payloads are expected in one text
        // form.
        return StringTools.decode(firstData, strings[1]);
    }

    public byte[] getSecondData() {
        return secondData;
    }

    public String getSecondText() {
        return StringTools.decode(secondData, strings[1]);
    }

    public String getName() {
        return strings[0];
    }

    /**
     * Only a DualDataRequestHandler may be passed; any other handler type throws
     * ClassCastException.
     */
    protected void accept(EventHandler event) {
        ((DualDataRequestHandler)event).handle(this);
    }

    public String getParametersString() {
        // The table entries are used out of index order (2, 4, 3, 5) between id, flag, first text
        // and second text. Each second text is decoded again on every call.
        return strings[2] + id + strings[4] + flag + strings[3] + getFirstText()
                + strings[5] + getSecondText();
    }

    private final boolean flag;
    private final byte[] firstData;
    private final byte[] secondData;
    private static final String[] strings;

    static {
        // Index use: 0 is the name, 1 converts payloads to text, and 2 to 5 are parts of the
        // parameters string.
        String[] temp = new String[6];
        temp[0] = xorToString(toXorChars(""));
        temp[1] = xorToString(toXorChars(""));
        temp[2] = xorToString(toXorChars(""));
        temp[3] = xorToString(toXorChars(""));
        temp[4] = xorToString(toXorChars(""));
        temp[5] = xorToString(toXorChars(""));
        strings = temp;
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toXorChars(String input) {
        // For a one-character input, 0x4a is applied here and 0x2a in xorToString at index 0.
        char[] chars = input.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    // Decodes an obfuscated string constant with a repeating XOR key.
    private static String xorToString(char[] chars) {
        // The argument array is changed in place, and the interned result lets equal constants
        // share one instance.
        char[] copy = chars;
        int len = copy.length;
        for (int i = 0; i < len; i++) {
            char x = copy[i];
            int key;
            // Positions modulo 5 pick the key. For example, index 8 gives 8 % 5 = 3 and key 0x72.
            switch (i % 5) {
                default: key = 0x4a; break;
                case 3: key = 0x72; break;
                case 1: key = 0x4a; break;
                case 2: key = 0x4f; break;
                case 0: key = 0x2a; break;
            }
            copy[i] = (char) (x ^ key);
        }
        return new String(copy).intern();
    }
}
