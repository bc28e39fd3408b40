/*
 * Encodes and decodes RangeDataCommand2 objects under type id 92. write emits start and end as
 * unsigned integers, followed by the data and extra byte strings. read consumes the same four
 * fields in the same order to rebuild the command for a session. The command class is resolved by
 * name on first use and cached in a static field.
 */
package com.elrorio.inet;


import com.elrorio.inet.command.Command;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class KeyExchangeReplyCodec implements ProtocolCodecType {

    /**
     * Cached after the first getClasses call, so later calls skip Class.forName.
     */
    static Class commandClass;

    private static final String typeLabel = decode(toChars(""));

    public int getTypeId() {
        return 92;
    }

    public Class[] getClasses() {
        return new Class[]{commandClass == null ? (commandClass = classForName(typeLabel)) : commandClass};
    }

    /**
     * Field order here must match read exactly. The casts mean any Command other than
     * RangeDataCommand2 fails with ClassCastException.
     */
    public void write(Command command, OutputStream stream) throws IOException {
        IntCodec.writeUInt(((RangeDataCommand2)command).getStart(), stream);
        IntCodec.writeUInt(((RangeDataCommand2)command).getEnd(), stream);
        StringCodec.writeBytes(((RangeDataCommand2)command).getData(), stream);
        StringCodec.writeBytes(((RangeDataCommand2)command).getExtra(), stream);
    }

    public Command read(Session session, InputStream stream) throws IOException {
        long start = IntCodec.readUInt(stream);
        long end = IntCodec.readUInt(stream);
        final byte[] data = StringCodec.readBytes(stream);
        final byte[] extra = StringCodec.readBytes(stream);
        return new RangeDataCommand2(session, start, end, data, extra);
    }

    static Class classForName(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            // A missing class surfaces as NoClassDefFoundError with the ClassNotFoundException as
            // its cause, so callers handle no checked exception.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
    }

    /**
     * Converts a masked constant to characters, adjusting single-character values.
     */
    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x54;
        }
        return chars;
    }

    /**
     * Decodes a masked string constant.
     */
    private static String decode(char[] chars) {
        // Same scheme as the other codecs: each char is XORed with one of five keys chosen by
        // index modulo 5, here 53, 12, 94, 56 and 84.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 12;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 84;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
