/*
 * A command holding a key and a value as byte arrays, converted to and from text by StringTools
 * with strings[3] as the encoding argument. The byte constructor takes an explicit extension
 * value. The String constructor gets that value from nextId(session) and encodes both strings
 * before delegating to the byte constructor. The string getters decode the stored bytes on every
 * call, and accept casts the handler to KeyValueVisitor.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class KeyValueEvent extends AbstractCommand {

    //~ Static fields/initializers ---------------------------------------------

    private static final String[] strings =
        { decodeString(decodeChars("")), decodeString(decodeChars("")),
          decodeString(decodeChars("")), decodeString(decodeChars("")),
          decodeString(decodeChars("")) };

    //~ Instance fields --------------------------------------------------------

    private final byte[] keyBytes;
    private final byte[] valueBytes;

    //~ Constructors -----------------------------------------------------------

    public KeyValueEvent(Session session, long extension, byte[] keyBytes,
                         byte[] valueBytes) {
        super(session, extension);

        Assert.notNull(keyBytes);
        // Both arrays are stored without copying, so the getters for the bytes hand out the same
        // arrays the event holds.
        this.keyBytes = keyBytes;

        Assert.notNull(valueBytes);
        this.valueBytes = valueBytes;

    }

    public KeyValueEvent(Session session, String key, String value) {
        // nextId(session) supplies the extension argument for each event built from strings.
        this(session, nextId(session),
             StringTools.encode(key, strings[3]),
             StringTools.encode(value, strings[3]));
    }

    //~ Methods ----------------------------------------------------------------

    public byte[] getKeyBytes() {
        return keyBytes;
    }

    public String getKeyString() {
        // Decoded afresh on each call, so any change made to the array from getKeyBytes shows up
        // in the result.
        return StringTools.decode(keyBytes, strings[3]);
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }

    public String getValueString() {
        return StringTools.decode(valueBytes, strings[3]);
    }

    public String getName() {
        return strings[4];
    }

    public String getParametersString() {
        StringBuffer sb = new StringBuffer();
        // The output order is strings[0], id, strings[1], key text, strings[2], value text.
        sb.append(strings[0]);
        sb.append(id);
        sb.append(strings[1]);
        sb.append(getKeyString());
        sb.append(strings[2]);
        sb.append(getValueString());

        return sb.toString();
    }

    /**
     * A handler that is not a KeyValueVisitor causes a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((KeyValueVisitor) handler).visit(this);
    }

    private static char[] decodeChars(String in) {
        char[] result = in.toCharArray();

        if (result.length == 1) {
            // XORs a lone character with 20, the same value as the last key in decodeString's
            // cycle.
            result[0] = (char) (result[0] ^ 20);
        }

        return result;
    }

    private static String decodeString(char[] in) {
        // Each position i uses key slot i % 5; the characters are XORed in place and the result is
        // interned.
        for (int i = 0, a = in.length; i < a; i++) {
            char ch = in[i];
            int key;

            switch (i % 5) {
            case 0:
                key = 0x58;
                break;
            case 1:
                key = 0x20;
                break;
            case 2:
                key = 0x66;
                break;
            case 3:
                key = 0x6e;
                break;
            default:
                key = 20;
                break;
            }

            in[i] = (char) (ch ^ key);
        }

        return new String(in).intern();
    }

}
