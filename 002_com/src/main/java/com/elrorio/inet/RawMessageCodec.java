/*
 * Codec with type id 2 for BinaryCommand32 messages. write emits only the command's data bytes.
 * read returns a new BinaryCommand32 with an empty payload and consumes no bytes from the input.
 * getClasses names the one class this codec handles, which is loaded by name on the first call and
 * then cached in a static field.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Binary message codec.
 */
public final class RawMessageCodec implements ProtocolCodecType {

    public int getTypeId() {
        return 2;
    }

    /**
     * A new one-element array is built on every call, while the Class inside it is loaded once and
     * reused.
     */
    public Class[] getClasses() {
        return (new Class[]{
            boundClass == null ? (boundClass = loadClass(strings)) : boundClass
        });
    }

    public void write(Command message, OutputStream output)
            throws IOException {
        // A message that is not a BinaryCommand32 fails here with ClassCastException before
        // anything is written.
        BinaryCommand32 bm = (BinaryCommand32) message;
        BytesCodec2.write(bm.getData(), output);
    }

    public Command read(Session session, InputStream input)
            throws IOException {
        // Every command created here shares the single emptyBytes array.
        return (new BinaryCommand32(session, emptyBytes));
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(cnfe);
        }
    }

    /**
     * Zero-length, so sharing it across commands exposes no elements that could change.
     */
    private final static byte emptyBytes[] = new byte[0];

    /**
     * A single class name rather than a table, passed to loadClass by getClasses.
     */
    private static final String strings;

    // Mask: 0xe
    static {
        strings = decodeXor(toXorChars(""));
    }

    private static char[] toXorChars(String s) {
        char[] c = s.toCharArray();
        if (c.length == 1) {
            c[0] ^= 0xe;
        }
        return c;
    }

    /**
     * In-place XOR by index mod 5 with this class's constants, for example index 2 uses k2 = 0x77,
     * and the result is interned.
     */
    private static String decodeXor(char[] c) {
        final int k0 = 4;
        final int k1 = 0x1e;
        final int k2 = 0x77;
        final int k3 = 0x21;
        final int k4 = 0xe;
        for (int i = 0, len = c.length; i < len; i++) {
            switch (i % 5) {
                case 0: {
                    c[i] ^= k0;
                    break;
                }
                case 1: {
                    c[i] ^= k1;
                    break;
                }
                case 2: {
                    c[i] ^= k2;
                    break;
                }
                case 3: {
                    c[i] ^= k3;
                    break;
                }
                default: {
                    c[i] ^= k4;
                    break;
                }
            }
        }
        return new String(c).intern();
    }

    static Class boundClass;
}
