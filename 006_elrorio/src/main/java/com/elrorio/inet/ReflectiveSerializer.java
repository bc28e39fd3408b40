package com.elrorio.inet;

import com.elrorio.inet.transfer.FileStorage;

import java.io.IOException;

public final class ReflectiveSerializer
        extends AbstractCodec {
    private static final String className;
    static Class cachedClass;

    static {
        {
            className = decode(prepare(""));
        }
    }

    public Class getTargetClass() {
        return cachedClass == null ?
                (cachedClass = loadClass(className)) :
                cachedClass;
    }

    public final void write(final CodecMessage source, final FileStorage dst)
            throws IOException {
        checkType(source);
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
            c[0] ^= '\007';
        }
        return c;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(final char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = '\u0065';
                    break;
                case 1:
                    key = '\u0011';
                    break;
                case 2:
                    key = '\u0002';
                    break;
                case 3:
                    key = '\u001D';
                    break;
                default:
                    key = '\u0007';
            }
            c[i] ^= key;
        }
        return String.valueOf(c).intern();
    }
}
