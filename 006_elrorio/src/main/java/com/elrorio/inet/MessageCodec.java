/*
 * Encodes and decodes one payload command type. write casts the command to PayloadCommand2 and
 * writes its payload bytes through BytesCodec2. read consumes the whole stream and wraps the bytes
 * in a new PayloadCommand2 together with the session, number and flag it was given. getName and
 * getClasses identify the codec and the single class it handles.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageCodec implements TypedMessageCodec {
    public String getName() {
        return strings[0];
    }

    // The payload class is resolved by name on first use and cached.
    public Class[] getClasses() {
        return (new Class[]{payloadClass == null ? (payloadClass = classForName(strings[1])) : payloadClass});
    }

    /**
     * The command must be a PayloadCommand2. Any other Command type fails with a
     * ClassCastException.
     */
    public void write(Command pl, OutputStream outputstream) throws IOException {
        PayloadCommand2 payload = (PayloadCommand2) pl;
        BytesCodec2.writeAll(payload.getPayload2(), outputstream);
    }

    /**
     * All remaining bytes of the stream become the payload, so the caller must pass a stream
     * bounded to this one message.
     */
    public Command read(Session mbinding, long l, boolean flag, InputStream inputstream) throws IOException {
        byte abyte0[] = BytesCodec2.readAll(inputstream);
        return new PayloadCommand2(mbinding, l, flag, abyte0);
    }

    static Class payloadClass;
    private static final String strings[];

    /**
     * A missing class is rethrown as a NoClassDefFoundError whose cause is the
     * ClassNotFoundException.
     */
    static Class classForName(String s) {
        try {
            return Class.forName(s);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError()).initCause(classnotfoundexception);
        }
    }

    private static char[] prepareChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    // Reverses the XOR masking of the constant strings.
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 47;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        strings = new String[]{decodeString(prepareChars("")),
                decodeString(prepareChars(""))};
    }
}
