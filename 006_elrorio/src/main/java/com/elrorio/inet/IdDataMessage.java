package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventHandler;

public class IdDataMessage extends AbstractCommand {
    /**
     * Held by reference and checked with Assert.notNull; getData hands out this same array.
     */
    private final byte[] data;

    public IdDataMessage(Session session, long id, byte[] data) {
        super(session, id);
        Assert.notNull(data);
        this.data = data;
    }

    public IdDataMessage(Session session, String data) {
        // The id is taken from the session before the payload is encoded, since Java evaluates
        // arguments from left to right.
        this(session, nextId(session), StringTools.encode(data, encodedStrings[0]));
    }

    public byte[] getData() {
        return data;
    }

    public String getText() {
        return StringTools.decode(data, encodedStrings[0]);
    }

    public String getName() {
        return encodedStrings[1];
    }

    public String getParametersString() {
        StringBuffer buffer = new StringBuffer();
        // Builds a label, the id, a second label and the decoded text, in that order.
        buffer.append(encodedStrings[2]);
        buffer.append(id);
        buffer.append(encodedStrings[3]);
        buffer.append(getText());
        return buffer.toString();
    }

    /**
     * The handler must be an IdDataHandler; any other type gives a ClassCastException.
     */
    protected void accept(EventHandler handler) {
        ((IdDataHandler) handler).handle(this);
    }

    private static final String[] encodedStrings = new String[4];

    static {
        encodedStrings[0] = unscramble(toScrambledChars(""));

        encodedStrings[1] = unscramble(toScrambledChars(""));

        encodedStrings[2] = unscramble(toScrambledChars(""));

        encodedStrings[3] = unscramble(toScrambledChars(""));
    }

    // Adjusts the first character of very short inputs before decoding
    private static char[] toScrambledChars(String text) {
        char[] chars = text.toCharArray();
        // A one-character input is XORed with 116 before decoding.
        if (chars.length == 1) {
            char[] toXor = chars;
            int index = 0;
            char c = toXor[index];
            c ^= 116;
            toXor[index] = c;
        }
        return chars;
    }

    // XOR-decodes the characters with a rotating five-value key
    private static String unscramble(char[] chars) {
        int length = chars.length;
        char[] decoded = chars;
        for (int i = 0; (length = length) > i; i++) {
            char[] toXor = decoded;
            int index = i;
            char c = toXor[index];
            int xorValue;
            // For example, index 3 uses 96 and index 4 uses 116.
            switch (i % 5) {
                case 0:
                    xorValue = 76;
                    break;
                case 1:
                    xorValue = 74;
                    break;
                case 2:
                    xorValue = 62;
                    break;
                case 3:
                    xorValue = 96;
                    break;
                default:
                    xorValue = 116;
                    break;
            }
            c ^= xorValue;
            toXor[index] = c;
        }
        return new String(decoded).intern();
    }
}
