/*
 * Abstract base for codecs that pair a type code and a packet class with reading and writing
 * FileRequest packets. Subclasses get readLine, which decodes raw bytes using CHARSET, and
 * checkPacketClass, which asserts an exact class match. CHARSET and the assertion message are
 * assigned in the static block at class initialization.
 */
package com.elrorio.inet;

import com.elrorio.util.a.entry.FileRequest;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PacketCodec2 {

    protected static final String SPACE = " ";
    protected static final String CHARSET;
    protected static final char LINE_FEED = '\n';

    /**
     * Public and static, so a change affects every subclass at once. When it is true, readLine
     * returns after at most one byte.
     */
    public static boolean singleLine;

    private static final String encodedStrings;

    public abstract byte getTypeCode();
    public abstract Class getPacketClass();

    public abstract FileRequest readPacket(InputStream inputStream) throws IOException;
    public abstract void writePacket(FileRequest packet, OutputStream outputStream) throws IOException;


    /**
     * Takes a snapshot of singleLine once, then reads until a line feed or end of stream; the line
     * feed itself is not kept. For example, bytes "ab\n" give "ab". At end of stream with nothing
     * read, the result is an empty string, not null.
     */
    protected String readLine(InputStream inputStream) throws IOException {
        boolean stopEarly = singleLine;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int c;
        while (((c = inputStream.read()) > -1) && (c != LINE_FEED)) {
            buffer.write(c);
            if (stopEarly)
                break;
        }
        return new String(buffer.toByteArray(), CHARSET);
    }

    /**
     * Compares classes for equality, so an instance of a subclass of getPacketClass fails the
     * check.
     */
    protected void checkPacketClass(FileRequest packet) {
        Assert.areEqual(packet.getClass(), getPacketClass(), encodedStrings);
    }


    /**
     * Only a single-character input is altered, by XOR with 0x79.
     */
    private static char[] stringToChars(String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x79);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index mod 5 through 70, 53, 89, 22, 121, then
     * interns the result.
     */
    private static String decodeString(char[] x) {
        for (int i=0,l=x.length; i<l; i++) {
            x[i] = (char)(x[i] ^ ((char)(i%5 == 0 ? 70 : i%5 == 1 ? 53 : i%5 == 2 ? 89 : i%5 == 3 ? 22 : 121)));
        }

        return (new String(x)).intern();
    }

    static {
        // Both static finals are assigned here during class initialization, so readLine and
        // checkPacketClass always see them set.
        CHARSET = decodeString(stringToChars(""));
        encodedStrings = decodeString(stringToChars(""));
    }

}
