/*
 * Encodes a BinaryMessage as an unsigned request id followed by its byte array, and reads the same
 * two parts back in that order into a new BinaryMessage bound to the given session. getClasses
 * names the message class this codec handles, loading it by name on first use.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>Codec for {@link BinaryMessage}: a request id followed by a byte array.</p>
 */
public class LongBytesCodec3 implements ProtocolCodecType {

    static Class cachedClass;
    private static final String strings = decode(xorSeed(""));

    public int getTypeId() {

        return 15;
    }

    public Class[] getClasses() {

        // The class is loaded once and kept in the static cachedClass. A failed lookup surfaces as
        // NoClassDefFoundError from loadClass.
        return new Class[] { cachedClass == null ? (cachedClass = loadClass(strings)) : cachedClass };
    }

    public void write(Command message, OutputStream output)
        throws IOException {

        // Any command other than a BinaryMessage fails here with ClassCastException before
        // anything is written.
        BinaryMessage binary = (BinaryMessage) message;
        UnsignedInt.writeUInt(binary.getRequestId(), output);
        BytesCodec2.writeBytes(binary.getData(), output);
    }

    public AbstractCommand read(Session session, InputStream input)
        throws IOException {

        // Fields must be read in the order write emits them: the id first, then the bytes.
        long        requestId = UnsignedInt.readUInt(input);
        byte        data[] = BytesCodec2.readBytes(input);

        return new BinaryMessage(session, requestId, data);
    }

    static Class loadClass(String name) {

        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException exception) {
            // Rewrapping turns the checked ClassNotFoundException into an unchecked error while
            // keeping it as the cause, so getClasses need not declare it.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
        }
    }



    private static char[] xorSeed(String seed) {

        char[] chars        = seed.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x7a);
        }
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decode(char[] chars) {

        int j = chars.length;
        for (int i = 0; j > i; ++i) {
            char ch = chars[i];
            int  key = 0;
            switch (i % 5) {
                case 0:
                    key = 0x31;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 0x7d;
                    break;
                case 3:
                    key = 0x1b;
                    break;
                case 4:
                    key = 0x7a;
                    break;
            }
            ch = (char)(ch ^ key);
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
