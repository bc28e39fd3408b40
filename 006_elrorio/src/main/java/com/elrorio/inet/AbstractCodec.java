/*
 * Base for codecs that write a Message to a FileStorage. Subclasses report the one Message class
 * they accept through getTargetClass, and checkType asserts that a message's runtime class equals
 * it, using a text built once at class load as the failure message.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;

import com.elrorio.inet.transfer.FileStorage;
import com.elrorio.util.Assert;

import java.io.IOException;

/**
 * An abstract base class for codecs.
 */
public abstract class AbstractCodec {
    protected static final Message defaultCodec = new NullMessage();
    public static boolean enabled;

    public AbstractCodec() {
    }

    public abstract Class getTargetClass();

    public abstract void write(Message message, FileStorage fileStorage) throws IOException;

    /**
     * Compares classes for exact equality, not assignability, so an instance of a subclass of the
     * target class fails this check.
     */
    protected void checkType(Message message) {
        Assert.areEqual(message.getClass(), getTargetClass(), strings);
    }

    private final static String strings =
        decodeString(decodeChars(""));


    private static char[] decodeChars(String str)
    {
        int bias = 0x40;
        char[] chars = str.toCharArray();
        // Only a one-character input is XORed with the bias; longer inputs pass unchanged to
        // decodeString.
        if (chars.length == 1) chars[0] ^= bias;
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        String result;
        while (true) {
            // Each char is XORed with one of five fixed keys chosen by its index modulo 5, so the
            // key pattern repeats every five characters; the result is interned so equal texts
            // share one instance.
            for (int i = 0, length = chars.length; i < length; i++) chars[i] ^= (i % 5 == 4 ? 64 : i % 5 == 3 ? 112 : i % 5 == 2 ? 46 : i % 5 == 1 ? 78 : 88);
            result = new String(chars).intern();
            return result;
        }
    }

}
