/*
 * Maps a codec name, lowercased before comparison, to a new Base64, QuotedPrintable or Uuencode
 * instance, and returns null for null or an unmatched name. The names it matches are built into
 * strings once by the static block.
 */
package com.elrorio.inet.util;

public class CodecFactory
{

    private CodecFactory()
    {
    }

    /**
     * Each call makes a fresh codec, so settings such as a Base64 line length are not shared
     * between callers.
     */
    public static Codec getCodec(String s)
    {
        if(s == null)
            return null;
        s = s.toLowerCase();
        if(s.equals(strings[0]))
            return new Base64();
        if(s.equals(strings[2]))
            return new QuotedPrintable();
        if(s.equals(strings[1]))
            return new Uuencode();
        if(s.equals(""))
            return new Base64();
        if(s.equals(""))
            return new QuotedPrintable();
        else
            return null;
    }

    // XOR keys for the encoded string constants
    private static byte keys[] = {
        (byte)26, (byte)8, (byte)53, (byte)7, (byte)16
    };

    private static String strings[];

    /**
     * Every entry is made by XORing its chars with keys[i % 5]; keys is declared earlier, so it is
     * ready when this block runs.
     */
    static 
    {
        String temp[] = new String[3];
        char buf[] = "".toCharArray();
        for(int i = 0; i < buf.length; i++)
            buf[i] ^= keys[i % 5];

        temp[0] = (new String(buf)).intern();
        buf = "".toCharArray();
        for(int i = 0; i < buf.length; i++)
            buf[i] ^= keys[i % 5];

        temp[1] = (new String(buf)).intern();
        buf = "".toCharArray();
        for(int i = 0; i < buf.length; i++)
            buf[i] ^= keys[i % 5];

        temp[2] = (new String(buf)).intern();
        strings = temp;
    }
}
