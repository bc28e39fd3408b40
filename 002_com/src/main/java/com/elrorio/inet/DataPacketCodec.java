package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes and decodes <code>TargetedCommand</code> messages.
 */
public class DataPacketCodec implements MessageCodec7 {

    /**
     * Returns the packet code for this message codec.
     *
     * @return the packet code for this message codec
     */
    public int getCode() {
        return 105;
    }

    /**
     * Returns the array of class objects handled by this message codec.
     *
     * @return the array of class objects handled by this message codec
     */
    public Class[] getClasses() {
        return new Class[] {
            cachedClass == null ? cachedClass = loadClass(strings) : cachedClass
        };
    }

    /**
     * Writes an object as a message.
     *
     * @param message the message to send
     * @param os the output stream to write to
     */
    public void write(AbstractCommand message, OutputStream os)
            throws IOException {
        final TargetedCommand trc =
                (TargetedCommand)message;
        UnsignedInt.writeUInt(trc.getId(), os);
        FileAttributesCodec.write(trc.getTarget(), os);
    }

    /**
     * Reads a message into an object.
     *
     * @param session the current session
     * @param data the stream to read from
     * @return the message
     */
    public AbstractCommand read(Session session,
                                 InputStream data)
            throws IOException {

        final long offset = UnsignedInt.readUInt(data);
        final FileAttributes attrs = FileAttributesCodec.read(data);

        return new TargetedCommand(session, offset, attrs);

    }

    private static char[] toXorChars(final String value) {
        final char[] chars = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 108;
        }
        return chars;
    }

    private static String xorDecode(final char[] chars) {
        for (int i = 0, length = chars.length; i < length; i++) {
            chars[i] ^= xorKeys[i % 5];
        }
        return new String(chars).intern();
    }

    static Class loadClass(final String name) {
        try {
            try {
                return Class.forName(name);
            } catch (final java.lang.ClassNotFoundException ex) {
                throw new NoClassDefFoundError().initCause(ex);
            }
        } catch (final java.lang.Throwable e) {
            throw rethrow(e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T { throw (T) t; }

    /** Xor keys */
    private static final int[] xorKeys = { 39, 39, 11, 118, 108 };
    private static final String strings = xorDecode(toXorChars(""));
    static Class cachedClass;

}
