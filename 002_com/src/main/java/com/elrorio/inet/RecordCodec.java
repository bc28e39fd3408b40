/*
 * Binary codec for BinaryDataCommand under type code 11. write sends the request id as an unsigned
 * int and then the data through BytesCodec2. read decodes the same two fields in the same order
 * and rebuilds the command with the session. The handled class is loaded by name once and then
 * cached in recordClass.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RecordCodec implements MessageCodec7 {

    static Class recordClass;

    /**
     * A single class name, decoded once at class initialization and used only by getClasses.
     */
    private static final String strings = decodeString(toCharArrayXor(""));

    public int getTypeCode() {
        // 0b1011 is binary for 11.
        return 0b1011;
    }

    /**
     * A new one-element array on every call, holding the cached Class.
     */
    public Class[] getClasses() {
        return new Class[] {
                (recordClass == null)?(recordClass = loadClass(strings)):recordClass
        };
    }

    /**
     * The field order must match read: request id first, then the bytes.
     */
    public void write(AbstractCommand msg, OutputStream os) throws IOException {
        BinaryDataCommand evt = (BinaryDataCommand)msg;
        UnsignedInt.writeUInt(evt.getRequestId(), os);
        BytesCodec2.write(evt.getData(), os);
    }

    public AbstractCommand read(Session s, InputStream is) throws IOException {
        long reqId = UnsignedInt.readUInt(is);
        byte[] data = BytesCodec2.read(is);
        return new BinaryDataCommand(s, reqId, data);
    }

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError, keeping it as the cause.
     */
    static Class loadClass(String name) {
        Class result;
        try {
            result = Class.forName(name);
        } catch (ClassNotFoundException ex) {
            NoClassDefFoundError er = new NoClassDefFoundError();
            throw (NoClassDefFoundError)er.initCause(ex);
        }
        return result;
    }

    // STRING OBFUSCATION HELPER METHODS

    private static char[] toCharArrayXor(String value) {
        char[] chars = value.toCharArray();

        if (chars.length == 1)
            chars[0] ^= (char) 0x7c;

        return chars;
    }

    /**
     * XORs each character in place with keyAt of its index, then interns the string.
     */
    private static String decodeString(char[] chars) {
        int len;
        for (int i = 0; (len = chars.length) > i; i++)
            chars[i] = (char) (chars[i] ^ keyAt(i));

        return new String(chars).intern();
    }

    private static int keyAt(int i) {
        switch(i % 5) {
            case 0:
               return 0x36;
            case 1:
               return 0x65;
            case 2:
               return 0x43;
            case 3:
               return 0x30;
            default:
               return 0x7c;
        }
    }
}
