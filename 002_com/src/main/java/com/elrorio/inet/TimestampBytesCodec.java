/*
 * Codec for wire type 8. It writes a TimestampBytesMessage as an unsigned id followed by a data
 * block, and reads the same two fields back in the same order into a new message bound to the
 * session. getClasses reports the single message class this codec serves, resolved by name once
 * and cached. A codec registry on the session can find it either by that type id or by that class.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimestampBytesCodec implements ProtocolCodecType {

    private static final String className = xorDecode(toXorSeed(""));

    /**
     * Filled on the first getClasses call. It is not synchronized, so a race only repeats the
     * lookup.
     */
    static Class codecClass;

    public int getTypeId() {
        return 8;
    }

    public Class[] getClasses() {
        return new Class[]{
            codecClass == null ? (codecClass = loadClass(className)) : codecClass
        };
    }

    public void write(Command arg, OutputStream output) throws IOException {
        // Any Command other than a TimestampBytesMessage raises ClassCastException.
        TimestampBytesMessage timestamp = (TimestampBytesMessage) arg;
        // The id goes first and the data second, and read depends on exactly this order.
        UnsignedInt.writeUInt(timestamp.getId(), output);
        BytesCodec2.writeData(timestamp.getBytes(), output);
    }

    public AbstractCommand read(Session session, InputStream input) throws IOException {
        long id = UnsignedInt.readUInt(input);
        // If either read throws IOException, it propagates and no message is built.
        byte[] bytes = BytesCodec2.readData(input);
        return new TimestampBytesMessage(session, id, bytes);
    }

    // Resolves a class by name for the lazily cached class constant.
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // Wraps the missing-class exception in an Error, keeping it as the cause.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Only a one-character seed is changed, by XOR with 0x6b.
     */
    private static char[] toXorSeed(String encoded) {
        char[] seed = encoded.toCharArray();
        if (seed.length == 1) {
            seed[0] = (char) (seed[0] ^ 0x6b);
        }
        return seed;
    }

    // Decodes an obfuscated string constant.
    private static String xorDecode(char[] chars) {
        // The key cycles every five positions, and each char is replaced in place before
        // interning.
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 44;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 18;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
