/*
 * Codec for type id 82 whose command has no body on the wire. write emits no bytes and only checks
 * the command's class, and read consumes nothing and returns a NamedFlagEvent for the session. The
 * command class is loaded by name on first use and cached in a static field that getClasses and
 * write share.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class EmptyCodec implements ProtocolCodecType {

    public int getTypeId() {
        return 82;
    }

    public Class[] getClasses() {
        return new Class[]{cachedClass == null ? (cachedClass = getClass(NAMES[1])) : cachedClass};
    }

    public void write(Command command, OutputStream out) throws IOException {
        // Assert fails with message NAMES[0] unless the command's class is exactly the loaded
        // class; a subclass does not match.
        Assert.areEqual(command.getClass(), cachedClass == null ? (cachedClass = getClass(NAMES[1])) : cachedClass, NAMES[0]);
    }

    public Command read(Session session, InputStream in) throws IOException {
        return new NamedFlagEvent(session);
    }

    private static final String[] NAMES = {decrypt(decodeChars("")), decrypt(decodeChars(""))};

    // String constant decoding

    static Class cachedClass;

    /**
     * A ClassNotFoundException is rethrown as NoClassDefFoundError with the cause kept, so a
     * missing class surfaces as an Error, not a checked exception.
     */
    static Class getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)
                    new NoClassDefFoundError().initCause(e);
        }
    }

    private static char[] decodeChars(String enc) {
        // Only a one-char input is changed, by XOR with 0x4B.
        char[] chars = enc.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4B;
        }
        return chars;
    }

    private static String decrypt(char[] chars) {
        // XORs each char with the key for its index mod 5, then interns the result.
        for (int i = 0, len = chars.length; i < len; i++) {
            char c = chars[i];
            char k;
            switch (i % 5) {
            case 0: k = 0x01; break;
            case 1: k = 0x03; break;
            case 2: k = 0x3B; break;
            case 3: k = 0x6E; break;
            default: k = 0x4B; break;
            }
            chars[i] = (char) (c ^ k);
        }
        return new String(chars).intern();
    }
}
