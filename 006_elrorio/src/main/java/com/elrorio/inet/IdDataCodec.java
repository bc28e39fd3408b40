package com.elrorio.inet;

import com.elrorio.inet.http.protocol.marshaling.RequestCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for an <code>IdDataMessage</code>: an unsigned id followed by a block of bytes.
 */
public class IdDataCodec implements RequestCodec {

    static Class messageClass;


    public int getCode() {
        return 13;
    }


    public Class[] getMessageClasses() {
        return new Class[]{messageClass != null ? messageClass : (messageClass = loadClass(strings))};
    }


    public void write(Request request, OutputStream output) throws IOException {
        IdDataMessage idDataMessage = (IdDataMessage) request;
        UnsignedInt.writeUInt(idDataMessage.getId(), output);
        BytesCodec2.write(idDataMessage.getData(), output);
    }

    public Request read(Session session, InputStream input) throws IOException {
        long id = UnsignedInt.readUInt(input);
        byte[] data = BytesCodec2.read(input);
        return new IdDataMessage(session, id, data);
    }


    private static String decryptString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= keys[i % 5];
        }
        return new String(chars).intern();
    }

    private static final char[] keys = {
            'j', '$', 'o', 'c', '\\'
    };

    private static final String strings = decryptString(toXorChars(""));

    static private char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= '\\';
        }
        return chars;
    }

    static Class loadClass(String s) {
        Class class1;
        try {
            class1 = Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
        return class1;
    }

}
