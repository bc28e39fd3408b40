package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.util.ArgChecks;

public class SshFxpExtendedReplyCodec$Entry {
    public final SshFxpExtendedReplyCodec$TypeCodec codec;
    public final Class messageClass;
    
    private static final String[] labels;

    // Decodes the length-prefixed label strings used by toString
    static {
        String[] strings = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\r';
        int index = -1;
        while (true) {
            index++;
            char[] chars = packed.substring(index, Math.min(index + partLength, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 64;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 3;
                        break;
                    case 3:
                        key = 58;
                        break;
                    case 4:
                        key = 89;
                        break;
                    case 5:
                        key = 14;
                        break;
                    default:
                        key = 26;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (41 ^ key));
            }
            strings[count++] = new String(chars).intern();
            if ((index += partLength) < packedLength) {
                partLength = packed.charAt(index);
            } else {
                break;
            }
        }
        labels = strings;
    }
    
    public SshFxpExtendedReplyCodec$Entry(SshFxpExtendedReplyCodec$TypeCodec codec, Class messageClass) {
        ArgChecks.notNull(codec);
        this.codec = codec;
        ArgChecks.notNull(messageClass);
        this.messageClass = messageClass;
    }
    
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        String[] parts = labels;
        return builder.append(parts[0]).append(this.codec).append(parts[1]).append(this.messageClass).append('}').toString();
    }

}
