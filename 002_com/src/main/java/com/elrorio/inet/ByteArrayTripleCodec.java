/*
 * Converts a message made of three byte arrays to and from a stream, and reports type id 31 and
 * the message class it handles. write casts the command to BinaryTripleMessage and sends its three
 * arrays in order. The first and third go through BytesCodec2 and the middle one through
 * LengthPrefixedIo. read consumes them in the same order and wraps them, together with the
 * session, in a new BinaryTripleMessage. getClasses looks up the handled class by name on its
 * first call and caches it.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArrayTripleCodec implements ProtocolCodecType {

    static Class codecClass;

    public int getTypeId() {
        return 31;
    }

    public Class[] getClasses() {
        // The first call resolves the class from the STRINGS name through loadClass and stores it
        // in codecClass, and later calls reuse that cached Class.
        return new Class[]{codecClass == null ? (codecClass = loadClass(STRINGS)) : codecClass};
    }

    /**
     * Any other command type makes the cast throw ClassCastException. The field order must match
     * read exactly, because the middle array uses a different length encoding from the outer two.
     */
    public void write(Command command, OutputStream out) throws IOException {
        BinaryTripleMessage message = (BinaryTripleMessage) command;
        BytesCodec2.writeBytes(message.getFirstBytes(), out);
        LengthPrefixedIo.write(message.getSecondBytes(), out);
        BytesCodec2.writeBytes(message.getThirdBytes(), out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        byte[] bytes1 = BytesCodec2.readBytes(in);
        byte[] bytes2 = LengthPrefixedIo.read(in);
        byte[] bytes3 = BytesCodec2.readBytes(in);
        return new BinaryTripleMessage(session, bytes1, bytes2, bytes3);
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError that keeps the original
     * as its cause, so getClasses can call this without declaring a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * A one-char input has its only char XORed with the same key that decodeStrings uses at index
     * 4. Inputs of any other length pass through unchanged.
     */
    private static char[] toObfuscatedChars(String data) {
        char[] chars = data.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 119;
        }

        return chars;
    }

    // Reverses the XOR masking applied to the embedded string constants.
    private static String decodeStrings(char[] chars) {
        // Each char is XORed in place with one of five keys chosen by index modulo 5, so index 0
        // and index 5 share the first key and index 6 uses the second. The rebuilt String is
        // interned.
        int length = chars.length;
        char[] buffer = chars;
        for (int i = 0; length > i; i++) {
            char decoded = buffer[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 119;
                    break;
            }
            buffer[i] = (char) (decoded ^ key);
        }
        return new String(buffer).intern();
    }

    /**
     * Filled in during class initialization, and getClasses reads it as a fully qualified class
     * name.
     */
    private static final String STRINGS = decodeStrings(toObfuscatedChars(""));
}
