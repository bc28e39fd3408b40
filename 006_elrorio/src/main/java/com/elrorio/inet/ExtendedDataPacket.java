/*
 * A timed data command that also carries a signature byte array. The session, sequence, data and
 * flag go to the superclass unchanged. getParametersString appends a label and a hex rendering of
 * the signature, cut to the length limitLength allows. accept casts the handler to
 * ExtendedDataPacketHandler.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;
import com.elrorio.util.HexFormat;
import com.elrorio.util.event.EventHandler;

public final class ExtendedDataPacket extends AbstractTimedDataCommand
{

    /**
     * Required to be non-null; stored and returned without copying.
     */
    private final byte signature[];
    private static final String label = decodeString(toXorChars(""));

    public ExtendedDataPacket(Session session, long sequence, byte data[], boolean original, byte signature[])
    {
        super(session, sequence, data, original);
        Assert.notNull(signature);
        this.signature = signature;
    }

    public byte[] getSignature()
    {
        return signature;
    }

    public String getParametersString()
    {
        StringBuffer parameters = new StringBuffer();
        parameters.append(super.getParametersString()).append(label);
        // Only the first limitLength(signature.length) bytes are rendered, starting at offset 0.
        parameters.append((new HexFormat()).format(signature, 0, limitLength(signature.length)));
        return parameters.toString();
    }

    /**
     * A handler of any other type causes a ClassCastException here.
     */
    protected void accept(EventHandler handler)
    {
        ((ExtendedDataPacketHandler)handler).handle(this);
    }


    private static char[] toXorChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == (1)) {
            chars[0] ^= 0x29;
        }

        return chars;
    }

    /**
     * XORs each char in place by a key cycling on index modulo 5 and returns the interned string.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;
        char[] source = chars;
        int index = 0;
        char[] result = source;
        if (length > index) {
            int next;
            do {
                char c = source[index];
                switch(index % 5) {
                    case 0:
                        c ^= 0x3a;
                        break;
                    case 1:
                        c ^= 0x29;
                        break;
                    case 2:
                        c ^= 0x16;
                        break;
                    case 3:
                        c ^= 0x64;
                        break;
                    default:
                        c ^= 0x29;
                }

                source[index] = c;
                next = ++index;
                result = source;
                length = source.length;
            } while(next < length);
        }

        return (new String(result)).intern();
    }
}
