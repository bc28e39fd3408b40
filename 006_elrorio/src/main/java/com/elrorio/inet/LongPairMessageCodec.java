/*
 * Converts ByteRangeCommand objects to and from a byte stream under wire type id 92. The layout is
 * an unsigned offset, an unsigned length and then two byte arrays, all written through UnsignedInt
 * and BytesCodec2. read consumes the fields in exactly the order write emits them, so the two
 * methods must change together. getClasses names the command class by a string that is resolved on
 * first use and cached.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongPairMessageCodec implements ProtocolCodecType {
    private static final String className;
    static Class cachedClass;

    static {
        {
            className = decode(prepare(""));
        }
    }

    public final int getTypeId() {
        // Fixed type id that this codec reports for the messages it handles.
        return 92;
    }

    public Class[] getClasses() {
        // Builds a new one-element array on every call; only the Class inside it is cached after
        // the first lookup.
        return new Class[]
                {
                        cachedClass == null ?
                                (cachedClass = loadClass(className)) :
                                cachedClass
                };
    }

    public void write(final Command source, final OutputStream out)
            throws IOException {
        // Passing any command other than a ByteRangeCommand throws ClassCastException before
        // anything is written.
        ByteRangeCommand message = (ByteRangeCommand)source;
        UnsignedInt.writeUInt(message.getOffset(), out);
        UnsignedInt.writeUInt(message.getLength(), out);
        BytesCodec2.writeBytes(message.getFirstData(), out);
        BytesCodec2.writeBytes(message.getSecondData(), out);
    }

    public Command read(final Session session, final InputStream in)
            throws IOException {
        // Java evaluates constructor arguments from left to right, so the four reads consume the
        // stream in the order write produced them: offset, length, first data, second data.
        return new ByteRangeCommand(
                session,
                UnsignedInt.readUInt(in),
                UnsignedInt.readUInt(in),
                BytesCodec2.readBytes(in),
                BytesCodec2.readBytes(in));
    }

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
            c[0] ^= 'G';
        }
        return c;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(final char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 't';
                    break;
                case 1:
                    key = '<';
                    break;
                case 2:
                    key = 'L';
                    break;
                case 3:
                    key = ' ';
                    break;
                default:
                    key = 'G';
            }
            c[i] ^= key;
        }
        return String.valueOf(c).intern();
    }
}
