/*
 * A path message extended with PacketFlags. readFrom reads a sequence number, a path string and
 * the flags in that order, builds the packet, then sets the sequence on it. writeTo writes the
 * parent's encoding first and the flags after it, so the flags always trail the inherited fields.
 * toString appends a label and the flags to the parent's text.
 */
package com.elrorio.inet;

import com.elrorio.inet.session.Message;
import com.elrorio.util.Assert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlaggedPacket extends PathMessage4 {

    private final PacketFlags flags;

    private final static String label = decodeString(toXorChars(""));

    public static Message readFrom(InputStream source) throws IOException
    {
        // Read with the strict unsigned-int reader, ahead of the path.
        long sequence = UnsignedInt.readUIntStrict(source);
        String path = BytesCodec2.readString(source);
        // PacketFlags.read is cast to PacketFlags, so the flags must be the next field in the
        // stream.
        PacketFlags flags = (PacketFlags) PacketFlags.read(source);

        Message packet = new FlaggedPacket(path, flags);
        // The sequence is set after construction because the constructor takes only the path and
        // the flags.
        packet.setSequence(sequence);

        return packet;
    }

    public FlaggedPacket(String path, PacketFlags flags) {
        super(path);

        // Null flags are rejected, so getFlags, writeTo and toString can use the field directly.
        Assert.notNull(flags);
        this.flags = flags;
    }

    public PacketFlags getFlags() {
        return flags;
    }

    public void writeTo(OutputStream sink) throws IOException {
        // The parent writes first; moving the flags ahead would break the field order readFrom
        // expects.
        super.writeTo(sink);
        flags.write(sink);
    }

    public String toString() {
        return new StringBuffer()
                .append(super.toString())
                .append(label)
                .append(flags)
                .toString()
        ;
    }

    // Decodes the XOR-masked string constants.
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input is changed here, XORed with 93.
        if (chars.length == 1) {
            chars[0] ^= 93;
        }
        return chars;
    }

    private static String decodeString(final char[] otherStrChars) {
        int otherLength = otherStrChars.length;
        for (int i = 0; i < otherLength; i++) {
            int mask;
            // The mask cycles by position modulo 5; for example, index 5 gives 0, so mask 97.
            switch (i % 5) {
                case 0:
                    mask = 97;
                    break;
                case 1:
                    mask = 95;
                    break;
                case 2:
                    mask = 18;
                    break;
                case 3:
                    mask = 90;
                    break;
                default:
                    mask = 93;
                    break;
            }
            otherStrChars[i] = (char) (otherStrChars[i] ^ mask);
        }
        return new String(otherStrChars).intern();
    }
}
