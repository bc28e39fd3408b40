/*
 * A message of type 0x1E that holds a single BigInteger exponent. readFrom decodes the exponent
 * with BigIntegerCodec and builds the message from it. writeTo writes the base message through
 * super and then the exponent, so a reader must take them in that order. toString joins a fixed
 * prefix with the exponent.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class ExponentMessage extends BaseMessage
{
    public static final int typeCode3 = 0x1E;

    private final BigInteger exponent;

    public static ExponentMessage readFrom(
        final InputStream associatedStream)
        throws IOException
    {
        // The stream is checked with Assert.notNull before any decoding begins.
        Assert.notNull(associatedStream);

        final BigInteger exponent = BigIntegerCodec.readBigInteger(associatedStream);

        return new ExponentMessage(exponent);
    }

    public ExponentMessage(
        final BigInteger exponent)
    {
        super(typeCode3);

        // The exponent is checked for null here, at construction, rather than in getE or writeTo.
        Assert.notNull(exponent);
        
        this.exponent = exponent;
    }

    public BigInteger getE()
    {
        return exponent;
    }

    public void writeTo(
        final OutputStream associatedStream)
        throws IOException
    {
        // The base part goes out first; the exponent bytes follow it directly.
        super.writeTo(associatedStream);

        BigIntegerCodec.writeBigInteger(exponent, associatedStream);
    }

    public String toString()
    {
        // Appending the BigInteger uses its toString, so the exponent shows in decimal.
        return new StringBuffer().
            append(prefix).append(exponent).toString();
    }

    private static final String prefix =
            decryptString(toXorChars(""));
    
    private static char[] toXorChars(String source) {
        char[] data = source.toCharArray();
        if (data.length == 1) {
            data[0] ^= 15;
        }
        return data;
    }
    
    private static String decryptString(char[] data) {
        for (int i = 0, c = data.length; i < c; i++) {
            data[i] = (char)(data[i] ^ (char)(
                (i % 5 == 0) ? 16 : (
                (i % 5 == 1) ? 54 : (
                (i % 5 == 2) ? 116 : (
                (i % 5 == 3) ? 121 : 15)))));
    
        }
        return new String(data).intern();
    }
}
