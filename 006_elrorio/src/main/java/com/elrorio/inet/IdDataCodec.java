/*
 * Serializes an IdDataMessage as an unsigned int id followed by its byte block, using UnsignedInt
 * and BytesCodec2. read parses the same layout back into a new message for the given session. The
 * codec reports type id 13 and resolves its message class by name on the first getClasses call,
 * caching it in messageClass. read must consume the fields in the order write emits them.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec for an <code>IdDataMessage</code>: an unsigned id followed by a block of bytes.
 */
public class IdDataCodec implements ProtocolCodecType {

    static Class messageClass;


    public int getTypeId() {
        return 13;
    }


    public Class[] getClasses() {
        // The assignment inside the expression caches the loaded class, so later calls skip
        // Class.forName. A missing class surfaces as NoClassDefFoundError.
        return new Class[]{messageClass != null ? messageClass : (messageClass = loadClass(strings))};
    }


    public void write(Command request, OutputStream output) throws IOException {
        IdDataMessage idDataMessage = (IdDataMessage) request;
        UnsignedInt.writeUInt(idDataMessage.getId(), output);
        BytesCodec2.write(idDataMessage.getData(), output);
    }

    public Command read(Session session, InputStream input) throws IOException {
        // The id is read first and the data second, matching write; any other order would misalign
        // the stream.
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
