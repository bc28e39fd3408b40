package com.elrorio.inet;

import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageCodec3 implements Codec {

    static Class messageClass;
    private static final String[] strings =
            new String[]{decodeString(decodeChars("")),
                    decodeString(decodeChars(""))};

    /**
     * Returns message type value associated with this codec.
     * @return message type value associated with this codec
     */
    public int getTypeCode() {
        return 52;
    }

    /**
     * Returns array containing classes of the objects associated with
     * this codec instance.
     * @return array containing classes of the objects associated with
     *         this codec instance
     */
    public Class[] getClasses() {
        return new Class[]{messageClass != null ? messageClass : (messageClass =
                loadClass(strings[0]))};
    }

    /**
     * Encodes the provided message object and writes the resulting
     * data to the provided output stream.
     * @param message object to be encoded
     * @param out output stream to write encoded data to
     * @throws IOException if error occurs while writing encoded data to
     *          output stream
     */
    public void writeMessage(Command message, OutputStream out) throws IOException {
        Assert.areEqual(message.getClass(), messageClass != null ? messageClass :
                        (messageClass = loadClass(strings[0])),
                strings[1]);
    }

    /**
     * Decodes and returns message object from the data read from the provided
     * input stream.
     * @param session associated session instance
     * @param in input stream to read encoded data from
     * @return decoded message object
     * @throws IOException if error occurs while reading/decoding data
     */
    public Command readMessage(Session session, InputStream in) throws IOException {
        return new ParameterizedEvent(session);
    }

    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String string) {
        char[] source = string.toCharArray();
        if (source.length == 1)
            source[0] ^= 80;
        return source;
    }

    private static String decodeString(char[] source) {
        for (int i = 0, length = source.length; i < length; i++) {
            source[i] = (char) (source[i] ^
                    ((i % 5 == 0) ? 32 :
                            ((i % 5 == 1) ? 41 :
                                    ((i % 5 == 2) ? 54 :
                                            ((i % 5 == 3) ? 78 : 80)))));
        }
        return new String(source).intern();
    }
}
