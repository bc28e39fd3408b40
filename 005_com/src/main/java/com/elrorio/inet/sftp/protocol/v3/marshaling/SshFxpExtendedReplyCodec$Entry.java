package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.util.ArgChecks;

public class SshFxpExtendedReplyCodec$Entry {

    public final SshFxpExtendedReplyCodec$TypeCodec codec;
    public final Class messageClass;
    private static final String[] TO_STRING_PARTS;

    // length-prefixed encoded parts, decoded when the class loads
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0011';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + partLength, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 32;
                        break;
                    case 3:
                        key = 27;
                        break;
                    case 4:
                        key = 86;
                        break;
                    case 5:
                        key = 14;
                        break;
                    default:
                        key = 9;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (35 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        TO_STRING_PARTS = decoded;
    }

    public SshFxpExtendedReplyCodec$Entry(SshFxpExtendedReplyCodec$TypeCodec codec, Class messageClass) {
        ArgChecks.checkNotNull(codec);
        this.codec = codec;

        ArgChecks.checkNotNull(messageClass);
        this.messageClass = messageClass;
    }

    @Override
    public String toString() {
        return TO_STRING_PARTS[1] +
                codec        + TO_STRING_PARTS[0] +
                messageClass +
                '}';
    }
}
