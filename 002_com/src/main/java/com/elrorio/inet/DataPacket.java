/*
 * Message of type 103 that carries its own copy of a byte range. readFrom reads the request id and
 * then the length-prefixed bytes through BytesCodec2, and it builds the packet through the private
 * constructor, which also sets the id. writeTo writes the superclass output and then the bytes.
 * Each constructor copies its input, so later changes to the caller's array do not reach the
 * packet; getData hands out the internal array itself.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataPacket extends Message {
    public static final int TYPE_ID = 103;

    public static Message readFrom(InputStream is) throws IOException {
        long id = UnsignedInt.readUIntStrict(is);
        return new DataPacket(id, BytesCodec2.readBytes(is));
    }

    private final byte[] data;
    private static final String description = decodeString(decodeChars(""));

    private DataPacket(long id, byte[] data) {
        // Copies the whole array through the public constructors and then sets the id that the
        // public constructors leave untouched.
        this(data);
        setRequestId(id);
    }

    public DataPacket(byte[] b) {
        // Copies the whole array; for a 5-byte array that is elements 0 to 4.
        this(b, 0, b.length);
    }

    public DataPacket(byte[] b, int off, int len) {
        super(TYPE_ID);
        // System.arraycopy throws IndexOutOfBoundsException when off + len exceeds b.length; for
        // example, off 3 and len 4 fail on a 5-byte array.
        data = new byte[len];
        System.arraycopy(b, off, data, 0, data.length);
    }

    public byte[] getData() {
        // The internal array itself is returned, so writing into it changes what writeTo sends.
        return data;
    }

    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        BytesCodec2.writeBytes(data, os);
    }

    public String toString() {
        // Returns the fixed description decoded at class load, not the packet's contents.
        return description;
    }

    private static char[] decodeChars(String s) {
        int let;
        char[] chars = s.toCharArray();
        let = chars.length;
        if (let == 1)
            chars[0] ^= 0x36;
        return chars;
    }

    // Restores a string constant hidden by XOR with a five-value key.
    private static String decodeString(char[] chars) {
        char before;
        char[] encChars = chars;
        int enc;
        int len = encChars.length;
        // The key value is chosen by index modulo 5 and repeats every five characters; enc from
        // the loop test is always overwritten.
        for (int no = 0; (enc = len) > no; no++) {
            before = encChars[no];
            switch (no % 5) {
                case 0:
                    enc = 40;
                    break;
                case 1:
                    enc = 27;
                    break;
                case 2:
                    enc = 21;
                    break;
                case 3:
                    enc = 30;
                    break;
                default:
                    enc = 54;
                    break;
            }
            encChars[no] = (char) (before ^ enc);
        }
        return new String(encChars).intern();
    }

}
