/*
 * Immutable pair of a text and a boolean flag with a stream form. writeTo writes the text's bytes,
 * encoded in the charset named by decoded, through BytesCodec2 and then the flag through
 * BooleanIO; readFrom reads the same two items in the same order. The static enabled field is not
 * read anywhere in this class.
 */
package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TaggedText {

    private final String text;
    private final boolean flag;

    public static boolean enabled;

    /**
     * The read order must mirror writeTo: bytes first, then the flag. An unsupported charset name
     * raises UnsupportedEncodingException, which is an IOException.
     */
    public static TaggedText readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        TaggedText object = new TaggedText(
                new String(BytesCodec2.readBytes(in), decoded),
                BooleanIO.readFlag(in));

        return object;
    }

    /**
     * text must not be null; the flag may take either value.
     */
    public TaggedText(String text, boolean flag) {
        Assert.notNull(text);
        this.text = text;
        this.flag = flag;
    }

    public String getText() {
        return text;
    }
    
    public boolean getFlag() {
        return flag;
    }

    /**
     * Uses the same charset as readFrom, so a write followed by a read returns equal text.
     */
    public void writeTo(OutputStream out) throws IOException {
        Assert.notNull(out);
        BytesCodec2.writeBytes(text.getBytes(decoded), out);
        BooleanIO.writeFlag(flag, out);
    }

    public String toString() {
        return text;
    }

    /**
     * Charset name shared by readFrom and writeTo, computed once at class load.
     */
    private static final String decoded = decodeString(decodeChars(""));

    private static char[] decodeChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 12;
        }
        return chars;
    }

    private static String decodeString(char[] c) {
        for(int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: c[i] = (char) (c[i] ^ 31); break;
                case 1: c[i] = (char) (c[i] ^ 51); break;
                case 2: c[i] = (char) (c[i] ^ 101); break;
                case 3: c[i] = (char) (c[i] ^ 95); break;
                default: c[i] = (char) (c[i] ^ 12); break;
            }
        }
        return new String(c).intern();
    }
}
