/*
 * A protocol handler for login commands. read builds a LoginCommand from the user and response
 * byte arrays it is given and does not touch the stream. write only checks that the command's
 * class equals the class named by names[1] and writes nothing to the output. That class is
 * resolved by name on first use and cached in a static field shared by getClasses and write;
 * getType returns a fixed string.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TokenMessageCodec implements TypedProtocolHandler {
    /**
     * Set on the first call to getClasses or write and reused afterwards; there is no locking, so
     * concurrent first calls may each load it.
     */
    static Class cachedClass;
    private static final String[] names;

    static {
        cachedClass = null;
        names = new String[]{decryptToString(decrypt("")),
                decryptToString(decrypt("")),
                decryptToString(decrypt(""))};
    }

    public String getType() {
        return names[2];
    }

    public Class[] getClasses() {
        return new Class[] {cachedClass == null ? (cachedClass = loadClass(names[1])) : cachedClass};
    }

    public void write(Command cmd, OutputStream response) throws IOException {
        // Class objects are compared, so a subclass of the expected class does not match; names[0]
        // is the failure message.
        Assert.areEqual(cmd.getClass(), cachedClass == null ? (cachedClass = loadClass(names[1])) : cachedClass, names[0]);
    }

    /**
     * The InputStream parameter is never read; both arrays go straight to the LoginCommand
     * constructor.
     */
    public Command read(Session session, byte[] user, byte[] response, InputStream nothing) throws IOException {
        return new LoginCommand(session, user, response);
    }

    /**
     * Wraps ClassNotFoundException as the cause of a NoClassDefFoundError and lets every throwable
     * leave through rethrow.
     */
    static Class loadClass(String cname) {
        try {
            try {
                return Class.forName(cname);
            } catch (ClassNotFoundException e) {
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * XORs a single-character input with 93; any other input is returned as its characters.
     */
    private static char[] decrypt(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            int i = 0;
            chars[i] ^= 93;
        }
        return chars;
    }

    /**
     * Character i is XORed with keyValue(i % 5) in place, and the interned string is returned.
     */
    private static String decryptToString(char[] chars) {
        int i = 0;
        for (int len = chars.length; len > i; ++i) {
            char[] cArr = chars;
            int i2 = i;
            cArr[i2] = (char)(cArr[i2] ^ keyValue(i % 5));
        }
        return new String(chars).intern();
    }

    // XOR key for a position in the repeating cycle of five.
    private static int keyValue(int position) {
        switch (position) {
            case 0:
                return 78;
            case 1:
                return 84;
            case 2:
                return 32;
            case 3:
                return 62;
            default:
                return 93;
        }
    }

    /**
     * The generic cast erases to Throwable, so any exception leaves without being declared by the
     * caller.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
        throw (T) x;
    }
}
