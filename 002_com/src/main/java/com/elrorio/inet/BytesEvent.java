/*
 * Event that carries a raw byte array for a session and is dispatched to a BytesHandler by accept.
 * Its name and parameter text come from three strings computed once at class load by toChars and
 * decode. getParametersString combines them with the inherited id and a hex dump of the data,
 * shortened by limitLength.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class BytesEvent extends DataCommand {

    private final byte data[];

    private static final String strings[] =
    {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };


    /**
     * Keeps the caller's array itself, so later changes to it show through getData; Assert.notNull
     * rejects null.
     */
    public BytesEvent(Session session, byte newData[]) {
        super(session);
        Assert.notNull(newData);
        data = newData;
    }


    public byte[] getData() {
        return data;
    }


    public String getName() {
        return strings[0];
    }


    /**
     * Only the first limitLength(data.length) bytes, starting at offset 0, are hex-formatted.
     */
    public String getParametersString() {
        return (new StringBuffer()).append(strings[1]).append(id).append(strings[2]).append(HexFormat.formatData(data, 0, limitLength(data.length))).toString();
    }


    /**
     * The cast throws ClassCastException if the handler is not a BytesHandler.
     */
    protected void accept(EventHandler handler) {
        BytesHandler bHandler = (BytesHandler)handler;
        bHandler.handle(this);
    }



    /**
     * One-character inputs are XORed with 66 before decode; other inputs are returned as they are.
     */
    private static char[] toChars(String value) {
        char chars[] = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 66;
        return chars;
    }

    // Reverses the XOR masking of an encoded string literal.
    private static String decode(char value[]) {
        // The mask is chosen by position modulo 5: position 3 uses 100, and position 5 wraps back
        // to 84.
        for (int i = 0; i < value.length; i++) {
            byte mask;
            char base;
            char achar[] = value;
            int j = i;
            base = achar[j];
            switch (i % 5) {
                case 0: // '\0'
                    mask = 84;
                    break;

                case 1: // '\001'
                    mask = 50;
                    break;

                case 2: // '\002'
                    mask = 107;
                    break;

                case 3: // '\003'
                    mask = 100;
                    break;

                default:
                    mask = 66;
                    break;
            }
            achar[j] = (char) (base ^ mask);
        }
        return (new String(value)).intern();
    }


}
