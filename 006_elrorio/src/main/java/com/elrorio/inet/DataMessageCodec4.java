/*
 * Codec registered under type id 2 for one message class, whose name is resolved by reflection the
 * first time getClasses runs. write sends a DataCommand's raw data through BytesCodec2, and read
 * builds a DataCommand on the given session with a shared empty array.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DataMessageCodec4 implements ProtocolCodecType {

    /**
     * Cached on the first getClasses call; the lookup is unsynchronized, so concurrent first calls
     * may each resolve it, and they get the same class.
     */
    static Class messageClass;

    private static final String MESSAGE_CLASS_NAME = read(prepareChars(""));

    private static final byte[] EMPTY = new byte[0];

    public int getTypeId() {
        return 2;
    }

    public Class[] getClasses() {
        return new Class[] {
                messageClass == null ? (messageClass = classForName(MESSAGE_CLASS_NAME)) : messageClass
        };
    }

    public void write(Command msg, OutputStream os) throws IOException {
        // The cast requires msg to be a DataCommand; any other Command raises ClassCastException.
        byte[] data = ((DataCommand)msg).getData();
        BytesCodec2.writeBytes(data, os);
    }

    public Command read(Session session, InputStream is) throws IOException {
        return new DataCommand(session, EMPTY);
    }

    /**
     * Rethrows ClassNotFoundException as a NoClassDefFoundError with the original as cause, so
     * callers such as getClasses need no throws clause.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    // first step of decoding the obfuscated string constants
    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    // XORs the characters with a repeating five-value key
    private static String read(char[] chars) {
        // Each character is XORed with a key chosen by index mod 5, so index 5 starts the cycle
        // again with the case 0 key; the result is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
