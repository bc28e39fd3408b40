/*
 * Codec for type id 81 that moves raw bytes between streams and DataEvent commands, adding no
 * framing of its own. write sends the command's payload as is, and read wraps whatever the stream
 * reports available in a new DataEvent bound to the session. getClasses loads the handled class by
 * name on first use and caches it in a static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import com.elrorio.util.IOTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class PacketCodec implements ProtocolCodecType {
    
    public int getTypeId() {
        return 81;
    }
    
    public Class[] getClasses() {
        return new Class[] {messageClass == null ? (messageClass = loadClass(decoded)) : messageClass};
    }

    /**
     * The command must be a DataEvent; any other Command type fails the cast with a
     * ClassCastException.
     */
    public void write(Command command, OutputStream out) throws IOException {
        out.write(((DataEvent) command).getPayload());
    }

    /**
     * The array is sized from in.available(), so only the bytes reported ready at that moment are
     * taken, and zero available gives an empty event.
     */
    public Command read(Session connection, InputStream in) throws IOException {
        final byte[] arr = new byte[in.available()];
        IOTools.read(arr, in);
        return new DataEvent(connection, arr);
    }

    /**
     * Filled on the first getClasses call. The check-then-set is unsynchronized, so concurrent
     * first calls may each run loadClass and store the result.
     */
    static Class messageClass;

    /**
     * A missing class becomes a NoClassDefFoundError with the ClassNotFoundException as its cause,
     * so callers have no checked exception to handle.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    private static final String decoded = decodeString(decodeChars(""));

    private static char[] decodeChars(String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 88;
        }
        return chars;
    }

    private static String decodeString(char[] c) {
        for(int i = 0, n = c.length; i < n; i++) {
            switch (i % 5) {
                case 0: c[i] = (char) (c[i] ^ 106); break;
                case 1: c[i] = (char) (c[i] ^ 88); break;
                case 2: c[i] = (char) (c[i] ^ 92); break;
                case 3: c[i] = (char) (c[i] ^ 49); break;
                default: c[i] = (char) (c[i] ^ 88); break;
            }
        }
        return new String(c).intern();
    }
}
