/*
 * Converts a DataPacket2 to and from a stream under type id 9. write sends an unsigned id, a byte
 * array and the destination FileAttributes, in that order. read consumes the same three fields in
 * the same order and builds a new DataPacket2 bound to the session. getClasses looks up the
 * handled class by name on its first call and caches it.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PayloadCodec2 implements ProtocolCodecType {

    static Class codecClass;
    /**
     * Initialized during class initialization, and getClasses later reads it as a class name.
     */
    private static final String STRINGS = decodeStrings(toObfuscatedChars(""));

    public int getTypeId() {
        return 9;
    }

    public Class[] getClasses() {
        // The first call loads the class and stores it in codecClass, and later calls return the
        // cached value.
        return new Class[]{codecClass == null ? (codecClass = loadClass(STRINGS)) : codecClass};
    }

    /**
     * A command of any other type makes the cast throw ClassCastException. Swapping any two writes
     * would break read, because the fields carry no tags.
     */
    public void write(Command message, OutputStream out) throws IOException {
        DataPacket2 dataMessage = (DataPacket2) message;
        UnsignedInt.writeUInt(dataMessage.getId(), out);
        BytesCodec2.writeBytes(dataMessage.getData(), out);
        FileAttributesCodec.write(dataMessage.getDestination(), out);
    }

    /**
     * The return type is narrower than Command, so callers in this package get an AbstractCommand
     * without casting.
     */
    public AbstractCommand read(Session session, InputStream in) throws IOException {
        long id = UnsignedInt.readUInt(in);
        byte[] data = BytesCodec2.readBytes(in);
        FileAttributes destination = FileAttributesCodec.read(in);
        return new DataPacket2(session, id, data, destination);
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError that keeps the cause, so getClasses
     * needs no checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-char input is changed here: its char is XORed with the index-4 key of
     * decodeStrings.
     */
    private static char[] toObfuscatedChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '_';
        }

        return chars;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decodeStrings(char[] chars) {
        // Each char is XORed in place with one of five keys chosen by index modulo 5, and the
        // result is interned.
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char decoded = buffer[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 95;
                    break;
            }
            buffer[i] = (char) (decoded ^ key);
        }
        return new String(buffer).intern();
    }
}
