/*
 * Converts HexDataEvent commands to and from a stream under wire type id 103, as an unsigned int
 * id followed by a byte array. read consumes the fields in the order write produces them.
 * getClasses names the event class by a string that is resolved once and cached in a static field.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SessionMessageCodec implements ProtocolCodecType {
    private static final String className;
    static Class cachedClass;

    static {
        {
            className = decode(prepare(""));
        }
    }

    public int getTypeId() {
        // Fixed type id that this codec reports; it is distinct from the 92 used by
        // LongPairMessageCodec.
        return 103;
    }

    public Class[] getClasses() {
        return new Class[]
                {
                        cachedClass == null ?
                                (cachedClass = loadClass(className)) :
                                cachedClass
                };
    }

    public void write(final Command source, final OutputStream dst)
            throws IOException {
        // Passing any command other than a HexDataEvent throws ClassCastException before anything
        // is written.
        final HexDataEvent e = (HexDataEvent)source;
        UnsignedInt.writeUInt(e.getId(), dst);
        BytesCodec2.writeBytes(e.getData(), dst);
    }

    public Command read(final Session session, final InputStream src)
            throws IOException {
        // The id is read before the data, in the same order write emits them; the session comes
        // from the caller, not from the stream.
        final long id = UnsignedInt.readUInt(src);
        final byte[] data = BytesCodec2.readBytes(src);
        return new HexDataEvent(session, id, data);
    }

    /**
     * Turns a missing class into NoClassDefFoundError with the original exception as its cause, so
     * getClasses declares no checked exception.
     */
    static Class loadClass(final String className) {
        try {
            return Class.forName(className);
        } catch (final ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // Flips the single character of a one-character constant before decoding.
    private static char[] prepare(final String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= '\u0029';
        }
        return c;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(final char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '\u0037';
                    break;
                case 1:
                    key = '\u0047';
                    break;
                case 2:
                    key = '\u0066';
                    break;
                case 3:
                    key = '\u003D';
                    break;
                default:
                    key = '\u0029';
            }
            c[i] ^= key;
        }
        return String.valueOf(c).intern();
    }
}
