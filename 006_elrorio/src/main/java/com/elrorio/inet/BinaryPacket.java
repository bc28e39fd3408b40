/*
 * Wraps a raw byte payload as a message with type code 81. readFrom drains whatever the stream
 * reports as available into a new packet, writeTo emits the superclass output and then the raw
 * bytes, and accept hands the packet to a ChannelVisitor. The payload array is stored and returned
 * as given, with no copy made on either side.
 */
package com.elrorio.inet;


import com.elrorio.util.IOTools;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryPacket extends BaseMessage {

    public static final int TYPE = 81;

    /**
     * The buffer is sized from in.available(), so the packet holds only the bytes the stream
     * reports ready at that moment; with none available it is empty.
     */
    public static BinaryPacket readFrom(InputStream in) throws IOException {
        Assert.notNull(in);
        final byte[] data = new byte[in.available()];
        IOTools.read(data, in);
        return new BinaryPacket(data);
    }

    private final byte[] data;

    public BinaryPacket(byte[] data) {
        super(TYPE);
        Assert.notNull(data);
        this.data = data;
    }

    /**
     * Superclass output is written first, so whatever it emits precedes the payload bytes.
     */
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        out.write(data);
    }

    public byte[] getData() {
        return data;
    }

    public void accept(ChannelVisitor channelVisitor) {
        Assert.notNull(channelVisitor);
        channelVisitor.visit(this);
    }

    public String toString() {
        return decoded;
    }

    /**
     * Computed once at class load; toString returns this same interned string for every packet,
     * whatever its data.
     */
    private static final String decoded = decodeString(decodeChars(""));

    private static char[] decodeChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 56;
        }
        return chars;
    }

    /**
     * Each character is XORed in place with one of five keys chosen by its index modulo 5, and the
     * result is interned.
     */
    private static String decodeString(char[] c) {
        for(int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: c[i] = (char) (c[i] ^ 92); break;
                case 1: c[i] = (char) (c[i] ^ 7); break;
                case 2: c[i] = (char) (c[i] ^ 108); break;
                case 3: c[i] = (char) (c[i] ^ 90); break;
                default: c[i] = (char) (c[i] ^ 56); break;
            }
        }
        return new String(c).intern();
    }
}
