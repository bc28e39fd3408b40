/*
 * Encodes and decodes a KeyExchangeReply under type id 31. write casts the command, then writes
 * the host key bytes with BytesCodec2.writeBytes, the value bytes with BytesCodec2.write and the
 * signature bytes with writeBytes. read reads three fields in the same position order, the first
 * with readBytes and the other two with read, and builds a KeyExchangeReply for the session.
 * getClasses resolves the handled class from a name constant once and caches it in a static field.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class TripleBlobCodec implements ProtocolCodecType {

    /**
     * Null until the first getClasses call stores the loaded class.
     */
    static Class cachedClass;
    private static final String className = decryptString(prepareKey(""));

    public int getTypeId() {
        // Type id 31 identifies this codec and must differ from the other codecs' ids.
        return 31;
    }

    public Class[] getClasses() {
        // Loads only while the cache is null; later calls reuse the stored Class.
        return new Class[] {cachedClass == null ? cachedClass = loadClass(className) : cachedClass};
    }

    public void write(Command message, OutputStream out) throws IOException {
        // Any other command type fails here with ClassCastException before anything is written.
        KeyExchangeReply connectionReply = (KeyExchangeReply) message;

        BytesCodec2.writeBytes(connectionReply.getHostKeyBytes(), out);
        // The middle field is written with BytesCodec2.write, not writeBytes.
        BytesCodec2.write(connectionReply.getValueBytes(), out);
        BytesCodec2.writeBytes(connectionReply.getSignatureBytes(), out);
    }

    public Command read(Session connection, InputStream in) throws IOException {

        // Fields are read by position: host key, value, signature; b is the host key and g the
        // value.
        byte[] b = BytesCodec2.readBytes(in);
        byte[] g = BytesCodec2.read(in);
        byte[] signature = BytesCodec2.read(in);

        // The three arrays are passed in the order they were read.
        return new KeyExchangeReply(connection, b, g, signature);
    }

    // Resolves a class by name, rethrowing lookup failures unchecked.
    static Class loadClass(String s) {
        try {
            try {
                return Class.forName(s);
            } catch (ClassNotFoundException e) {
                // Keeps the ClassNotFoundException as the cause of the Error.
                throw new NoClassDefFoundError().initCause(e);
            }
        } catch (Throwable t) {
            // Rethrown through sneakyThrow so no throws clause is needed.
            throw sneakyThrow(t);
        }
    }

    // Decodes the XOR-masked string constants.
    private static char[] prepareKey(final String str) {
        final char[] strChars = str.toCharArray();
        if (strChars.length == 1) {
            // Only a one-character input is changed here, XORed with 4.
            strChars[0] ^= 4;
        }
        return strChars;
    }

    private static String decryptString(final char[] strChars) {
        int length = strChars.length;
        for (int i = 0; i < length; i++) {
            int mask;
            // The mask is chosen by position modulo 5; for example, index 3 gives mask 114.
            switch (i % 5) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 37;
                    break;
                case 2:
                    mask = 80;
                    break;
                case 3:
                    mask = 114;
                    break;
                default:
                    mask = 4;
                    break;
            }
            strChars[i] = (char) (strChars[i] ^ mask);
        }
        // Interning makes equal results share one String object.
        return new String(strChars).intern();
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased, so the Throwable is thrown unchanged.
        throw (T) thrown;
    }
}
