/*
 * Serializes ByteDataCommand messages under type code 10. The service id is written as an unsigned
 * int, then the byte data, then the file attributes. decode reads the same three fields in the
 * same order and rebuilds the command for the given session.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageCodec implements MessageCodec7 {
    static Class cachedClass;
    private static final String TYPE_NAME = decodeString(toXorChars(""));

    @Override
    public int getTypeCode() {
        return 10;
    }

    @Override
    public Class[] getClasses() {
        // Returns a new one-element array on each call; the class is loaded by name once and then
        // cached.
        return new Class[]{cachedClass == null ? (cachedClass = loadClass(TYPE_NAME)) : cachedClass};
    }

    @Override
    public void encode(AbstractCommand message, OutputStream out) throws IOException {
        ByteDataCommand payload = (ByteDataCommand) message;
        UnsignedInt.writeUInt(payload.getService(), out);
        BytesCodec2.write(payload.getData(), out);
        FileAttributesCodec.write(payload.getMetadata(), out);
    }

    @Override
    public AbstractCommand decode(Session session, InputStream in) throws IOException {
        // The unsigned service value is held in a long, so it is never read as negative.
        long service = UnsignedInt.readUInt(in);
        byte[] data = BytesCodec2.read(in);
        FileAttributes metadata = FileAttributesCodec.read(in);
        return new ByteDataCommand(session, service, data, metadata);
    }

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character input is pre-XORed, with 0x7d; decodeString then also applies 0x36 at
     * index 0.
     */
    private static char[] toXorChars(String name) {
        char[] chars = name.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 0x7d;
        }

        return chars;
    }

    // XOR with a repeating five-value key
    private static String decodeString(char[] chars) {
        char[] decoded = chars;

        for (int i = 0, length = decoded.length; i < length; i++) {
            char symbol = decoded[i];
            int mask;
            // The mask cycles by position modulo 5; for example, index 9 gives 4 and so mask 0x7d.
            switch (i % 5) {
                case 0:
                    mask = 0x36;
                    break;
                case 1:
                    mask = 0x1c;
                    break;
                case 2:
                    mask = 0x61;
                    break;
                case 3:
                    mask = 0xd;
                    break;
                default:
                    mask = 0x7d;
                    break;
            }

            decoded[i] = (char) (symbol ^ mask);
        }

        return new String(decoded).intern();
    }

}
