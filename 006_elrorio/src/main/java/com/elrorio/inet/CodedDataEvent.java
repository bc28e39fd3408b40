/*
 * Command carrying a numeric code and its own copy of a slice of a byte buffer, named by that
 * code. Its parameter text joins two fixed texts, built at class load, with the inherited id and a
 * hex dump of the payload, and accept hands it to an UpAction handler.
 */
package com.elrorio.inet;

import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public class CodedDataEvent extends AbstractCommand {
    private final int code;
    private final byte[] payload;
    private final static String[] strings = new String[] {
        decodeString(decodeChars("")),
        decodeString(decodeChars("")),};

    public CodedDataEvent(Session session, long channel, int code, byte[] payload, int start, int length) {
        super(session, channel);
        this.code = code;
        // Copies payload[start, start + length) so later changes to the caller's buffer do not
        // reach this event; e.g. start 2 and length 3 on a 10-byte buffer copies bytes 2, 3 and 4,
        // while a negative length throws NegativeArraySizeException here and an out-of-range slice
        // makes arraycopy throw IndexOutOfBoundsException.
        this.payload = new byte[length];
        System.arraycopy(payload, start, this.payload, 0, this.payload.length);
    }

    public int getCode() {
        return code;
    }

    public byte[] getPayload() {
        // Returns the internal array itself, so a caller that writes to it changes this event's
        // payload.
        return payload;
    }

    /**
     * Returns the name of the event, which is its code.
     *
     * @return String
     */
    public String getName() {
        return Integer.toString(code);
    }

    public String getParametersString() {
        // The hex dump starts at offset 0 and covers as many bytes as limitLength allows for the
        // payload's length.
        return strings[0] + id + strings[1] + HexFormat.formatData(payload, 0, limitLength(payload.length));
    }

    /**
     * Passes this event to the given handler.
     *
     * @param handler - the event listener
     */
    protected void accept(EventHandler handler) {
        ((UpAction)handler).onCodedData(this);
    }


    private static char[] decodeChars(String str)
    {
        int bias = 0xd;
        char[] chars = str.toCharArray();
        // Only a one-character input is XORed with the bias; longer inputs pass unchanged to
        // decodeString.
        if (chars.length == 1) chars[0] ^= bias;
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        String result;
        while (true) {
            // XORs each char with a key picked by its index modulo 5 and interns the resulting
            // string.
            for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5 == 4 ? 13 : i % 5 == 3 ? 53 : i % 5 == 2 ? 14 : i % 5 == 1 ? 27 : 66);
            result = new String(chars).intern();
            return result;
        }
    }

}
