/*
 * Encodes and decodes one command type as two fields. write casts the command to TextCommand2 and
 * emits its request id as an unsigned int, then its byte payload through BytesCodec2. read
 * consumes the same two fields in the same order and rebuilds a TextCommand2 bound to the given
 * session. getTypeId and getClasses report the constant id 7 and the handled class. That class is
 * looked up by name only once and then cached in a static field.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DataMessageSerializer implements ProtocolCodecType {

    /**
     * Stays null until the first getClasses call resolves className through classForName. Later
     * calls reuse the cached Class.
     */
    static Class messageTypeClass;
    private static final String className;

    public DataMessageSerializer() {
    }

    public int getTypeId() {
        return 7;
    }

    public Class[] getClasses() {
        // The lookup runs only while the cache is null. A class that cannot be found surfaces as
        // NoClassDefFoundError from classForName.
        return (new Class[] { messageTypeClass == null ? (messageTypeClass = classForName(className)) : messageTypeClass });
    }

    public void write(Command msg, OutputStream out) throws IOException {
        // Any other Command subtype fails here with ClassCastException. The field order written
        // below must match the order read expects.
        TextCommand2 message = (TextCommand2) msg;
        UnsignedInt.writeUInt(message.getRequestId(), out);
        byte data[] = message.getData();
        BytesCodec2.write(data, out);
    }

    public AbstractCommand read(Session ctx, InputStream in) throws IOException {
        // Fields are consumed in exactly the order write emits them: the unsigned request id
        // first, then the byte block.
        long requestId = UnsignedInt.readUInt(in);
        byte data[] = BytesCodec2.read(in);
        return new TextCommand2(ctx, requestId, data);
    }

    static {
        className = decodeString(decodeChars(""));
    }

    static Class classForName(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException x) {
            // The checked ClassNotFoundException becomes an unchecked error that keeps the
            // original as its cause, so getClasses can call this inside an expression without a
            // try block.
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(x);
        }
        return clazz;
    }

    // Applies the single-character XOR step used for short strings.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'a');
        }
        return chars;
    }

    // XOR-decodes an obfuscated string with a five-character rolling key.
    private static String decodeString(char[] encoded) {
        // The array is changed in place, with the key picked by i % 5; for example, index 7 gives
        // 7 % 5 = 2 and is XORed with '&'.
        for (int i = 0, len = encoded.length; i < len; i++) {
            char c = encoded[i];
            switch (i % 5) {
                case 0:
                    encoded[i] = (char) (c ^ '9');
                    break;

                case 1:
                    encoded[i] = (char) (c ^ '}');
                    break;

                case 2:
                    encoded[i] = (char) (c ^ '&');
                    break;

                case 3:
                    encoded[i] = (char) (c ^ 'p');
                    break;

                default:
                    encoded[i] = (char) (c ^ 'a');
                    break;
            }
        }
        return (new String(encoded)).intern();
    }
}
