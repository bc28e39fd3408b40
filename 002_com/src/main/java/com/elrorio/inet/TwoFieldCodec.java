/*
 * Converts a DataMessage2 to and from a stream under type id 19. write sends an unsigned id
 * followed by the byte array. read consumes the same two fields in the same order and builds a new
 * DataMessage2 bound to the session. getClasses looks up the handled class by name on its first
 * call and caches it.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TwoFieldCodec implements ProtocolCodecType {

    static Class codecClass;

    public int getTypeId() {
        return 19;
    }

    public Class[] getClasses() {
        // The first call loads the class from STRINGS and stores it in codecClass, and later calls
        // reuse it.
        return new Class[]{codecClass == null ? (codecClass = loadClass(STRINGS)) : codecClass};
    }

    /**
     * A command of any other type makes the cast throw ClassCastException. The id has to come
     * before the data because read expects that order.
     */
    public void write(Command message, OutputStream out) throws IOException {
        DataMessage2 streamData = (DataMessage2) message;
        UnsignedInt.writeUInt(streamData.getId(), out);
        BytesCodec2.writeBytes(streamData.getData(), out);
    }

    /**
     * The return type is narrower than Command, so callers in this package can use AbstractCommand
     * members directly.
     */
    public AbstractCommand read(Session session, InputStream in) throws IOException {
        long id = UnsignedInt.readUInt(in);
        byte[] data = BytesCodec2.readBytes(in);
        return new DataMessage2(session, id, data);
    }

    /**
     * Wraps ClassNotFoundException in a NoClassDefFoundError with the original as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-char input is XORed here, using the index-4 key of decodeStrings.
     */
    private static char[] toObfuscatedChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 12;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decodeStrings(char[] chars) {
        // Each char is XORed in place with one of five keys chosen by index modulo 5, so indexes 1
        // and 6 share a key. The result is interned.
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char decoded = buffer[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 107;
                    break;
                default:
                    key = 12;
                    break;
            }
            buffer[i] = (char) (decoded ^ key);
        }
        return new String(buffer).intern();
    }

    /**
     * Initialized when the class loads, and getClasses reads it as the name of the handled class.
     */
    private static final String STRINGS = decodeStrings(toObfuscatedChars(""));
}
