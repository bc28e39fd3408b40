/*
 * Codec with type id 102 that writes and reads one message kind as an unsigned request id followed
 * by a byte block. The message class it reports is loaded by name on first request and cached in a
 * static field. read and write use the same field order, so a message written here can be read
 * back into a new HexDataMessage tied to the reading session.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataMessageCodec3 implements ProtocolCodecType {

    public int getTypeId() {
        return 102;
    }

    public Class[] getClasses() {
        // The class is loaded once and reused on later calls.
        return new Class[]{messageClass == null ? (messageClass = loadClass(MESSAGE_CLASS_NAME)) : messageClass};
    }

    public void write(Command message, OutputStream output) throws IOException {
        // Only HexDataMessage is accepted; any other Command fails here with a ClassCastException.
        HexDataMessage hexMessage = (HexDataMessage) message;
        UnsignedInt.writeUInt(hexMessage.getRequestId(), output);
        BytesCodec2.writeBytes(hexMessage.getData(), output);
    }

    public Command read(Session session, InputStream input) throws IOException {
        long address = UnsignedInt.readUInt(input);
        byte[] data = BytesCodec2.readBytes(input);
        return new HexDataMessage(session, address, data);
    }

    /**
     * Turns a missing class into NoClassDefFoundError and keeps the lookup failure as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static Class messageClass;
    private static final String MESSAGE_CLASS_NAME = decode(toXorChars(""));

    // decodes an obfuscated string constant
    private static final char[] toXorChars(String string) {
        char[] array = string.toCharArray();
        if (array.length == 1) {
            array[0] = (char) (array[0] ^ 0x5c);
        }
        return array;
    }

    /**
     * XORs each character with one of five keys picked by index modulo 5, then interns the result.
     */
    private static final String decode(char[] array) {
        for (int len = array.length, i = 0; len > i; ++i) {
            char c = array[i];
            switch (i % 5) {
                case 0:
                    array[i] = (char) (c ^ 's');
                    break;
                case 1:
                    array[i] = (char) (c ^ 15);
                    break;
                case 2:
                    array[i] = (char) (c ^ 8);
                    break;
                case 3:
                    array[i] = (char) (c ^ '#');
                    break;
                default:
                    array[i] = (char) (c ^ '\\');
                    break;
            }
        }
        return new String(array).intern();
    }
}
