/*
 * Wire codec with type id 96. It writes an OffsetRequest's value as an unsigned int and reads one
 * back into a new OffsetRequest for the session. getClasses reports the handled class, loading it
 * by name once and caching it in a static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class SequenceCodec implements ProtocolCodecType {

    /**
     * Null until the first getClasses call, then reused.
     */
    static Class cachedType;
    private static final String className = decodeText(toChars(""));

    public int getTypeId() {
        return 96;
    }

    public Class[] getClasses() {
        // Builds a fresh one-element array on each call around the cached Class.
        return new Class[] { cachedType == null ? (cachedType = loadClass(className)) : cachedType };
    }

    public void write(Command command, OutputStream out) throws IOException {
        // Commands of another type fail with ClassCastException.
        OffsetRequest req = (OffsetRequest) command;
        LongIO.writeUInt(req.getValue(), out);
    }

    public Command read(Session pipeline, InputStream in) throws IOException {
        // The value read becomes the offset of the new request, bound to the given session.
        long offset = LongIO.readUInt(in);
        return new OffsetRequest(pipeline, offset);
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError and keeps the cause.
     */
    static Class loadClass(String s) { // Synthetic method for lazy-loading.
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(cnfe);
        }
    }

    /**
     * XORs a lone char with 0x5a; longer input is returned unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    /**
     * Index mod 5 selects the key; indexes 0 and 1 both use 0x72. Output is interned.
     */
    private static String decodeText(char[] chars) {
        char[] buffer = chars;
        int len = buffer.length;
        int idx = 0;
        while (len > idx) {
            int key;
            char c = buffer[idx];
            switch (idx % 5) {
            case 0: {
                key = 0x72;
                break;
            }
            case 1: {
                key = 0x72;
                break;
            }
            case 2: {
                key = 0x61;
                break;
            }
            case 3: {
                key = 0x0b;
                break;
            }
            default:
                key = 0x5a;
            }

            len = len;
            buffer[idx] = (char) (c ^ key);
            ++idx;
        }
        return new String(buffer).intern();
    }

}
