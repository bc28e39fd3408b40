/*
 * Wraps one BigInteger as a packet of type 30. readFrom reads only the length-prefixed value
 * through LengthPrefixedIo, while writeTo first lets the Packet base write its part and then
 * appends that value. The text that toString puts before the number is built once at class load by
 * toMaskedChars and unmaskString.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class BigIntegerPacket extends Packet {

    public static final int TYPE = 30;

    private final BigInteger value;

    /**
     * Computed once at class load by running toMaskedChars and then unmaskString on a literal.
     */
    private static final String prefix = unmaskString(toMaskedChars(""));

    public static BigIntegerPacket readFrom(InputStream stream) throws IOException {
        Assert.notNull(stream);
        BigInteger value = LengthPrefixedIo.readBigInteger(stream);
        return new BigIntegerPacket(value);
    }


    public BigIntegerPacket(BigInteger value) {
        super(TYPE);
        Assert.notNull(value);
        this.value = value;
    }


    public BigInteger getE() {
        return value;
    }


    public void writeTo(OutputStream stream) throws IOException {
        super.writeTo(stream);
        LengthPrefixedIo.writeBigInteger(value, stream);
    }

    public String toString() {
        return new StringBuffer().append(prefix).append(value).toString();
    }

    /**
     * A one-character input is XORed with 31 here and then again with 125 for position 0 in
     * unmaskString; longer inputs pass through unchanged.
     */
    private static char[] toMaskedChars(String value) {
        char chars[] = value.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 31;
        return chars;
    }

    // Reverses the XOR masking of an encoded string literal.
    private static String unmaskString(char value[]) {
        // Works in place on the given array, choosing the mask by position modulo 5: index 7 gives
        // 7 % 5 = 2 and is XORed with 68, and index 9 falls to the default mask 31.
        for (int i = 0; i < value.length; i++) {
            byte mask;
            char base;
            char achar[] = value;
            int j = i;
            base = achar[j];
            switch (i % 5) {
                case 0: // '\0'
                    mask = 125;
                    break;

                case 1: // '\001'
                    mask = 85;
                    break;

                case 2: // '\002'
                    mask = 68;
                    break;

                case 3: // '\003'
                    mask = 99;
                    break;

                default:
                    mask = 31;
                    break;
            }
            achar[j] = (char) (base ^ mask);
        }
        // intern makes equal results share one String instance.
        return (new String(value)).intern();
    }
}
