/*
 * A codec with type id 21 for a single command class, named by labels[0] and loaded on first use.
 * The message has no body. write only asserts that the command's class matches and emits nothing,
 * and read consumes nothing and returns a new CommandRequest for the session. getClasses and write
 * share the lazily filled cachedClass.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.inet.client.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class MessageCodec6 implements ProtocolCodecType {

    /**
     * Filled on first use by getClasses or write and reused afterwards.
     */
    static Class cachedClass;

    private static final String[] labels = { decodeString(decodeChars("")), decodeString(decodeChars("")) };

    public MessageCodec6() {
        super();
    }

    public int getTypeId() {
        return 21;
    }

    public Class[] getClasses() {
        // The first call loads the class by name and stores it; later calls reuse the stored
        // Class.
        return new Class[] { cachedClass == null ? (cachedClass = loadClass(labels[0])) : cachedClass };
    }

    public void write(Command command, OutputStream outputStream)
            throws IOException {
        // labels[1] is the message for the assertion when the command's class differs from the
        // cached class.
        Assert.areEqual(command.getClass(),
                cachedClass == null ? (cachedClass = loadClass(labels[0])) : cachedClass, labels[1]);
    }

    public Command read(Session session, InputStream inputStream)
            throws IOException {
        // Ignores inputStream, which matches write emitting no bytes.
        return new CommandRequest(session);
    }

    /**
     * Turns a checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
     * as its cause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError) (new NoClassDefFoundError())
                    .initCause(e);
        }
    }

    /**
     * Only a one-character input is XORed here, with 15, before decodeString.
     */
    private static char[] decodeChars(String raw) {
        char[] chars = raw.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 15;
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5, and the result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, j = chars.length; i < j; i++) {
            switch (i % 5) {
                case 0:
                    chars[i] ^= 55;
                    break;
                case 1:
                    chars[i] ^= 81;
                    break;
                case 2:
                    chars[i] ^= 7;
                    break;
                case 3:
                    chars[i] ^= 88;
                    break;
                default:
                    chars[i] ^= 15;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
