package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.KeepAnnotation;
import com.elrorio.util.codec.Codec;

import java.util.Arrays;

@KeepAnnotation
public class MessageCodec$Entry {

    public final int messageCode;
    public final Codec<Message> codec;
    public final Class[] messageClasses;

    public MessageCodec$Entry(int messageCode, Codec<Message> codec, Class... messageClasses) {
        this.messageCode = messageCode;
        ArgChecks.notNull(messageClasses);
        this.messageClasses = messageClasses;
        ArgChecks.notNull(codec);
        this.codec = codec;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(strings[1]).append(messageCode)
                .append(strings[2]).append(codec)
                .append(strings[0]).append(Arrays.toString(messageClasses))
                .append('}')
                .toString();
    }

    private final static String[] strings;

    // Decodes the packed, XOR-encoded string table.
    static {
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0011';
        int offset = -1;
        while (true) {
            char[] chars = packed.substring(++offset, offset + chunkLength).toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 7) {
                    case 0:
                        key = 79;
                        break;
                    case 1:
                        key = 87;
                        break;
                    case 2:
                        key = 36;
                        break;
                    case 3:
                        key = 81;
                        break;
                    case 4:
                        key = 61;
                        break;
                    case 5:
                        key = 82;
                        break;
                    default:
                        key = 38;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (84 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }
        strings = decoded;
    }
}
