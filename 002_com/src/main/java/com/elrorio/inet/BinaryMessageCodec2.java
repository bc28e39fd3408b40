/*
 * Encodes and decodes a range request as four unsigned integers (offset, length, minimum, maximum)
 * followed by raw trailing bytes, and reports type id 91. write casts the command to RangeRequest
 * and emits the fields in that order; read consumes them in the same order, so the two must change
 * together. The trailing bytes on read are whatever the stream reports as available.
 * getRequiredClasses resolves one class by name on first use and keeps it in a static field shared
 * by all instances.
 */
package com.elrorio.inet;

import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BinaryMessageCodec2 implements Codec {
    /**
     * Filled on the first call to getRequiredClasses and reused after that; there is no locking,
     * so two first calls may each run loadClass.
     */
    static Class cachedClass;
    private static final String className;

    static {
        cachedClass = null;
        className = decryptToString(decrypt(""));
    }

    public int getTypeId() {
        return 91;
    }

    public Class[] getRequiredClasses() {
        return new Class[] {cachedClass == null ? (cachedClass = loadClass(className)) : cachedClass};
    }

    public void write(Command command, OutputStream out) throws IOException {
        // Any command that is not a RangeRequest fails here with ClassCastException.
        RangeRequest req = (RangeRequest)command;
        UnsignedInt.writeUInt(req.getOffset(), out);
        UnsignedInt.writeUInt(req.getLength(), out);
        UnsignedInt.writeUInt(req.getMinimum(), out);
        UnsignedInt.writeUInt(req.getMaximum(), out);
        out.write(req.getBytes());
    }

    public Command read(Session session, InputStream response) throws IOException {
        long offset = UnsignedInt.readUInt(response);
        long length = UnsignedInt.readUInt(response);
        long minimum = UnsignedInt.readUInt(response);
        long maximum = UnsignedInt.readUInt(response);
        // The trailing part is sized by available(), so the stream must hold exactly the rest of
        // one message, as a ByteArrayInputStream over that message would.
        byte[] extra = new byte[response.available()];
        IOTools.read(extra, response);
        return new RangeRequest(session, offset, length, minimum, maximum, extra);
    }

    /**
     * A missing class becomes NoClassDefFoundError with the original exception as cause; rethrow
     * then passes every throwable on unchanged and unwrapped.
     */
    static Class loadClass(String cname) {
        try {
            try {
                return Class.forName(cname);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Only a one-character input is altered, by XOR with 25, before decryptToString runs; empty or
     * longer inputs pass through as they are.
     */
    private static char[] decrypt(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            chars[i] ^= 25;
        }
        return chars;
    }

    /**
     * XORs each character in place with keyValue(i % 5), so positions 0, 5 and 10 share a key, and
     * interns the result.
     */
    private static String decryptToString(char[] chars) {
        int i = 0;
        for (int len = chars.length; len > i; ++i) {
            char[] cArr = chars;
            int i2 = i;
            cArr[i2] = (char)(cArr[i2] ^ keyValue(i % 5));
        }
        return new String(chars).intern();
    }

    // XOR key for a position in the repeating cycle of five.
    private static int keyValue(int position) {
        switch (position) {
            case 0:
                return 74;
            case 1:
                return 13;
            case 2:
                return 32;
            case 3:
                return 37;
            default:
                return 25;
        }
    }

    /**
     * The cast to T erases to Throwable, so checked exceptions escape without a throws clause; the
     * RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
