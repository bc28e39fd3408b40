/*
 * Writes a packet as just two bytes, TYPE_CODE and a newline, and reads it back by checking for
 * that newline. Instead of building a new packet each time, it returns one shared marker object.
 * The packet class it reports is loaded lazily by name from a decoded string.
 */
package com.elrorio.inet;

import com.elrorio.util.a.entry.FileRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class NewlineMessageCodec extends PacketCodec2 {

    private static final byte TYPE_CODE = 69;
    /**
     * The same instance is returned by every successful readPacket, so it carries nothing specific
     * to one packet.
     */
    private static final NewlineMarker MARKER = new NewlineMarker();

    static Class cachedClass;
    private static final String[] encodedStrings;

    public byte getTypeCode() {

        return TYPE_CODE;
    }

    public Class getPacketClass() {

        if (cachedClass == null) {

            return (cachedClass = loadClass(encodedStrings[1]));
        }

        return cachedClass;
    }

    public FileRequest readPacket(InputStream input) throws IOException {

        int read = input.read();

        // Only one byte is consumed. End of stream (-1) or any byte other than '\n' raises
        // IOException with the encodedStrings[0] message.
        if (read == -1 || read != (byte) '\n') {

            throw new IOException(encodedStrings[0]);
        }
        return MARKER;
    }

    public void writePacket(FileRequest message, OutputStream output)
        throws IOException {

        // Nothing is written until checkPacketClass returns.
        checkPacketClass(message);
        byte[] bytes = new byte[] {

            TYPE_CODE,
            (byte) '\n'
        };

        // Both bytes go out in one write call: the type code, then the newline that readPacket
        // expects.
        output.write(bytes);
    }

    static Class loadClass(String name) {

        try {

            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {

            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    static {

        // Runs once at class initialization, so encodedStrings is filled before getPacketClass or
        // readPacket can use it.
        encodedStrings = new String[]{
            decodeString(
                stringToChars("")), decodeString(
                stringToChars(""))};
    }

    private static char[] stringToChars(String seed) {

        char[] chars        = seed.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x25);
        }
        return chars;
    }

    // XORs each character with a key that cycles every five positions
    private static String decodeString(char[] chars) {

        int j = chars.length;
        for (int i = 0; j > i; ++i) {
            char ch = chars[i];
            int  key = 0;
            switch (i % 5) {
                case 0:
                    key = 0x75;
                    break;
                case 1:
                    key = 0x12;
                    break;
                case 2:
                    key = 0x6b;
                    break;
                case 3:
                    key = 0x4a;
                    break;
                case 4:
                    key = 0x25;
                    break;
            }
            ch = (char)(ch ^ key);
            chars[i] = ch;
        }
        return new String(chars).intern();
    }
}
