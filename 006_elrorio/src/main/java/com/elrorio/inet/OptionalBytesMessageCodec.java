/*
 * Serializes CredentialsParameter commands as a boolean presence flag, then the key bytes, then
 * the extra key bytes only when they exist. On read, the two algorithm byte arrays come from the
 * caller, not from the stream, and go into the new command together with the decoded keys. getType
 * returns a name string built at class load. getClasses resolves the command class by name once
 * and then caches it.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class OptionalBytesMessageCodec implements TypedProtocolHandler {
    private static final String className;
    private static final String messageName;
    static Class cachedClass;

    static {
        {
            className = decode(prepare(""));
            messageName = decode(prepare(""));
        }
    }

    public final String getType() {
        return messageName;
    }

    public final Class[] getClasses() {
        return new Class[]
                {
                        cachedClass == null ?
                                (cachedClass = loadClass(className)) :
                                cachedClass
                };
    }

    public final void write(final Command source, final OutputStream dst)
            throws IOException {
        final CredentialsParameter getter = (CredentialsParameter)source;
        // A null extra key is encoded as flag false followed by the key alone; otherwise the flag
        // is true and both arrays follow. For example, key present and extra key null gives the
        // sequence false, key.
        if (getter.getExtraKey() == null) {
            BooleanWrapper.writeBoolean(false, dst);
            // The key is written in both branches, always directly after the flag, so the reader
            // can take it before it looks at the flag's meaning.
            BytesCodec2.writeBytes(getter.getKey(), dst);
        } else {
            BooleanWrapper.writeBoolean(true, dst);
            BytesCodec2.writeBytes(getter.getKey(), dst);
            BytesCodec2.writeBytes(getter.getExtraKey(), dst);
        }
    }

    public final Command read(final Session session,
                                      final byte[] keyAlgorithm,
                                      final byte[] compressionAlgorithm,
                                      final InputStream src)
            throws IOException {
        // The flag has to be read first because it decides whether a third field follows the key.
        final boolean optional = BooleanWrapper.readBoolean(src);
        byte[] key = BytesCodec2.readBytes(src);
        // Flag false gives null, which restores the same null the writer tested for. A non-null
        // empty extra key is written with flag true, so it reads back as an array, not as null.
        byte[] extraKey = optional ?
                BytesCodec2.readBytes(src) :
                null;
        return new CredentialsParameter(
                session,
                keyAlgorithm,
                compressionAlgorithm,
                key,
                extraKey);
    }

    /**
     * Turns a missing class into NoClassDefFoundError with the original exception as its cause.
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
            c[0] ^= '$';
        }
        return c;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(final char[] c) {
        for (int i = 0, length = c.length; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 'E';
                    break;
                case 1:
                    key = ';';
                    break;
                case 2:
                    key = 'w';
                    break;
                case 3:
                    key = '\027';
                    break;
                default:
                    key = '$';
            }
            c[i] ^= key;
        }
        return String.valueOf(c).intern();
    }
}
