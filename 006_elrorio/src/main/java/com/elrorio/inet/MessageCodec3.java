/*
 * Base for codecs that turn a Message into bytes on a stream and back. Each codec is identified by
 * a byte code and tied to one Message class. Subclasses implement read and write. They can use
 * readLine to pull one newline-terminated line decoded with CHARSET, and checkType to assert that
 * a message's class is exactly getMessageClass().
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;

import com.elrorio.util.Assert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base class for codecs that read and write a <code>Message</code>.
 */

public abstract class MessageCodec3 {

    protected static final String SEPARATOR = " ";
    protected static final String CHARSET;
    protected static final char LINE_END = '\n';

    public static int debugLevel = 0;

    // XOR keys for the encoded strings below
    private static final char[] keys = {
        48, 67, 54, 56, 76
    };

    private static final String strings = decryptString(toXorChars(""));

    static {
        // The static block runs after keys and strings are initialized, because static
        // initializers execute in text order; keys must exist before decryptString is called.
        CHARSET = decryptString(toXorChars(""));
    }

    public abstract byte getCode();

    public abstract Class getMessageClass();

    public abstract Message read(InputStream stream) throws IOException;

    public abstract void write(Message message, OutputStream stream) throws IOException;

    protected String readLine(InputStream stream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // debugLevel is read once per call, so changing it mid-line only affects the next call.
        int debug = debugLevel;
        // Bytes are read one at a time until end of stream (-1) or a newline. The newline is
        // consumed but not kept. End of stream with no newline returns what was read, which may be
        // an empty string.
        for (int read; (read = stream.read()) > -1 && read != LINE_END; ) {
            byteArrayOutputStream.write(read);
            // When debugLevel is non-zero, the loop stops after the first stored byte, so the
            // result holds at most one byte of the line.
            if (debug != 0) {
                break;
            }
        }
        return new String(byteArrayOutputStream.toByteArray(), CHARSET);
    }

    protected void checkType(Message message) {
        // Exact classes are compared, so an instance of a subclass of the expected message class
        // fails the check.
        Assert.areEqual(message.getClass(), getMessageClass(), strings);
    }

    private static String decryptString(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= keys[i % 5];
        }
        return new String(chars).intern();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'L';
        }
        return chars;
    }

}
