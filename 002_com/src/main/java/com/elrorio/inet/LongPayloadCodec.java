/*
 * ProtocolCodecType with type id 0x0D. It writes a DataRequest2 as an unsigned-int id followed by
 * a byte block through BytesCodec2. read consumes the same two fields in the same order and builds
 * a new DataRequest2 for the given session. The handled class is resolved by name on first use and
 * kept in the package-visible static packetClass.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongPayloadCodec implements ProtocolCodecType {

    static Class packetClass;

    private static final String encodedStrings = decodeString(stringToChars(""));

    public int getTypeId() {
        return 0x0D;
    }

    public Class[] getClasses() {
        // Caches the loaded class in packetClass on the first call. A new one-element array is
        // still built on every call.
        return new Class[] { (packetClass == null ? (packetClass = loadClass(encodedStrings)):packetClass) };
    }

    public void write(Command message, OutputStream outputStream) throws IOException {
        DataRequest2 request = (DataRequest2)message;
        // The id must be written before the data, because read expects exactly that order.
        UnsignedInt.writeUInt(request.getId(), outputStream);
        BytesCodec2.writeBytes(request.getData(), outputStream);
    }

    public AbstractCommand read(Session session, InputStream inputStream) throws IOException {
        long id = UnsignedInt.readUInt(inputStream);
        byte[] data = BytesCodec2.readBytes(inputStream);
        return new DataRequest2(session, id, data);
    }

    /**
     * Wraps the checked ClassNotFoundException in a NoClassDefFoundError with the cause attached,
     * so callers need no throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw (NoClassDefFoundError)new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a single-character input is altered, by XOR with 0x6B.
     */
    private static char[] stringToChars(String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x6B);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index mod 5 through 85, 35, 90, 31, 107, then
     * interns the result.
     */
    private static String decodeString(char[] x) {
        for (int i=0,l=x.length; i<l; i++) {
            x[i] = (char)(x[i] ^ ((char)(i%5 == 0 ? 85 : i%5 == 1 ? 35 : i%5 == 2 ? 90 : i%5 == 3 ? 31 : 107)));
        }

        return (new String(x)).intern();
    }

}
