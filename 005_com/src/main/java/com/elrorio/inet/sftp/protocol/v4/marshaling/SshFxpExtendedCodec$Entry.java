package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.util.ArgChecks;

public class SshFxpExtendedCodec$Entry {

    public final String type;
    public final SshFxpExtendedCodec$TypeCodec codec;
    public final Class messageClass;

    public SshFxpExtendedCodec$Entry(String type, SshFxpExtendedCodec$TypeCodec codec, Class messageClass) {
        ArgChecks.checkNotNull((Object) type);
        this.type = type;
        ArgChecks.checkNotNull(codec);
        this.codec = codec;
        ArgChecks.checkNotNull(messageClass);
        this.messageClass = messageClass;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        return stringBuilder.append(labels[1]).append(type).append('\'').append(labels[2]).append(codec).append(labels[0]).append(messageClass).append('}').toString();
    }

    private static final String[] labels;


    static {
        // Decodes the obfuscated label table used by toString.
        String[] result = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u000f';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int key;
                switch (j % 7) {
                    case 0:
                        key = 51;
                        break;
                    case 1:
                        key = 11;
                        break;
                    case 2:
                        key = 109;
                        break;
                    case 3:
                        key = 43;
                        break;
                    case 4:
                        key = 106;
                        break;
                    case 5:
                        key = 14;
                        break;
                    default:
                        key = 105;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (70 ^ key));
            }
            result[count++] = new String(chars).intern();
            if ((offset += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(offset);
        }

        labels = result;
    }
}
