/*
 * A message of type 0x66 that carries an opaque handle as raw bytes. readFrom reads an unsigned
 * 32-bit request id and then the handle data. writeTo writes the Message header and then the
 * handle through BytesCodec2.writeData. toString lists the handle bytes for display.
 */
package com.elrorio.inet;

import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHandlePacket
        extends Message {

    public static final int TYPE = 0x66;

    /**
     * Never null; the array is kept exactly as given, not copied.
     */
    private final byte[] handle;

    /**
     * The request id comes first on the wire and is read before the handle bytes.
     */
    public static Message readFrom(InputStream is) throws IOException {
        long id = UnsignedInt.readUIntStrict(is);
        return new FileHandlePacket(id, BytesCodec2.readData(is));
    }

    /**
     * Only the parser sets the request id through this constructor. Code that uses the public
     * constructor must call setRequestId itself.
     */
    private FileHandlePacket(long id, byte[] handle) {
        this(handle);
        setRequestId(id);
    }

    public FileHandlePacket(byte[] handle) {
        super(TYPE);
        Assert.notNull(handle);
        this.handle = handle;
    }

    public byte[] getHandle() {
        return handle;
    }

    public void writeTo(OutputStream os) throws IOException {
        super.writeTo(os);
        BytesCodec2.writeData(handle, os);
    }

    /**
     * Each byte prints as signed decimal, so 0xFF shows as -1, with spaces between entries but
     * none after the last. When LoopControl.breakEarly is true, only the first byte is listed.
     */
    public String toString() {
        boolean breakEarly = LoopControl.breakEarly;
        StringBuffer sb = new StringBuffer(s[0]);
        sb.append(s[1]);
        for (int i = 0; i < handle.length; i++) {
            sb.append(handle[i]);
            if (i < (handle.length - 1)) {
                sb.append(' ');
            }
            if (breakEarly) {
                break;
            }
        }
        return sb.toString();
    }

    /**
     * Reverses a positional XOR in place, choosing one of five masks by index mod 5, and returns
     * the interned string.
     */
    private static String decode(char[] c) {
        for (int i = 0, j = (c = c).length; i < j; i++) {
            char current = c[i];
            char mask;
            switch (i % 5) {
                case 0: // '\0'
                    mask = '7';
                    break;

                case 1: // '\001'
                    mask = 'S';
                    break;

                case 2: // '\002'
                    mask = '\022';
                    break;

                case 3: // '\003'
                    mask = '\007';
                    break;

                default:
                    mask = 'v';
                    break;
            }
            c[i] = (char) (current ^ mask);
        }

        return (new String(c)).intern();
    }

    private static char[] toChars(String s1) {
        char chars[];
        if ((chars = s1.toCharArray()).length == 1) chars[0] ^= chars.length >= 2 ? '\0' : 'v';
        return chars;
    }

    /**
     * Two label constants used by toString, built once.
     */
    private static final String[] s = new String[]{
            decode(toChars("")), decode(toChars(""))
    };

}
