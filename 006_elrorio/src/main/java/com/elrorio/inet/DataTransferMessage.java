/*
 * Represents a command that carries an int kind and two byte arrays, data and extra. Both arrays
 * can be built from strings and read back as text, using the same strings[0] argument for encoding
 * and decoding. The constructors pass the session and number to AbstractCommand and then require
 * both arrays to be non-null. getParametersString joins the inherited id, the kind and both
 * decoded texts, each behind an entry of the string table, and accept hands the message to a
 * DataTransferHandler.
 */
package com.elrorio.inet;


import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class DataTransferMessage
extends AbstractCommand {

    /**
     * Named values for kind; the constructors accept any int and do not check it against these.
     */
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    public static final int TYPE_8 = 8;

    /**
     * Built once at class load: index 0 is the encoding argument, indices 1 to 4 precede id, data,
     * extra and kind in getParametersString, and index 5 is the command name.
     */
    private static final String[] strings = new String[]{
    	unscrambleString(toScrambledChars("")),
    	unscrambleString(toScrambledChars("")),
    	unscrambleString(toScrambledChars("")),
    	unscrambleString(toScrambledChars("")),
    	unscrambleString(toScrambledChars("")),
    	unscrambleString(toScrambledChars(""))
    };

    private final int kind;
    private final byte[] data;
    private final byte[] extra;

    public DataTransferMessage(Session binding, long number, int kind, byte[] data, byte[] extra) {
        super(binding, number);
        this.kind = kind;
        Assert.notNull(data);
        // The array is stored as given, not copied, so later changes by the caller show through
        // getData and getDataText.
        this.data = data;
        Assert.notNull(extra);
        this.extra = extra;
    }

    public DataTransferMessage(Session binding, long number, int kind, String data, String extra) {
        // Converts each string with strings[0], the same argument getDataText and getExtraText
        // decode with, so the text survives the trip through bytes.
        this(binding, number, kind, StringTools.encode(data, strings[0]), StringTools.encode(extra, strings[0]));
    }

    /**
     * retrieves kind
     * @return kind
     */
    public int getKind() {
        return this.kind;
    }

    /**
     * retrieves data
     * @return data
     */
    public byte[] getData() {
        return this.data;
    }

    public String getDataText() {
    	return StringTools.decode(this.data, strings[0]);
    }

    /**
     * retrieves extra
     * @return extra
     */
    public byte[] getExtra() {
        return this.extra;
    }

    public String getExtraText() {
    	return StringTools.decode(this.extra, strings[0]);
    }

    public String getName() {
        return strings[5];
    }

    public String getParametersString() {
    	StringBuffer sb = new StringBuffer();
    	// Output order is id, kind, data, extra; id is a field of the superclass, not of this
    	// class.
    	sb.append(strings[1]).append(id);
    	sb.append(strings[4]).append(this.kind);
    	sb.append(strings[2]).append(getDataText());
    	sb.append(strings[3]).append(getExtraText());
        return sb.toString();
    }

    /**
     * The cast is unchecked, so a handler that is not a DataTransferHandler causes a
     * ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((DataTransferHandler) handler).onDataTransfer(this);
    }

    /**
     * Only a one-character input is changed, by XOR with a fixed mask; any other length passes
     * through as is.
     */
    private static char[] toScrambledChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x29;
        }
        return chars;
    }

    // Reverses the XOR scrambling of an embedded string.
    private static String unscrambleString(char[] chars) {
        // The key depends on the index modulo 5, so it repeats every five characters; intern
        // returns one shared instance for each distinct result.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 92;
                    break;
                default:
                    key = 41;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
