package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.util.ArgChecks;

public class SshFxpExtendedCodec$Entry {

    public final String type;
    public final SshFxpExtendedCodec$TypeCodec codec;
    public final Class messageClass;

    public SshFxpExtendedCodec$Entry(String type, SshFxpExtendedCodec$TypeCodec codec, Class messageClass) {
        ArgChecks.notNull((Object)type);
        this.type = type;
        ArgChecks.notNull(codec);
        this.codec = codec;
        ArgChecks.notNull(messageClass);
        this.messageClass = messageClass;
    }

    public String toString() {
        return (new StringBuilder()).append(labels[0]).append(type).append('\'').append(labels[1]).append(codec).append(labels[2]).append(messageClass).append('}').toString();
    }

    private static final String[] labels = initLabels();

    // splits the embedded data into length-prefixed parts and XOR-decodes each one
    private static String[] initLabels() {
        String[] label = new String[3];
        int count = 0;
        String encoded = "";
        int length = encoded.length();
        char partLength = '\r';
        int offset = -1;

        while (true) {
            offset++;
            char[] data = encoded.substring(offset, Math.min(offset + partLength, encoded.length())).toCharArray();
            for (int i = 0; i < data.length; i++) {
                int keySup;
                switch (i % 7) {
                    case 0:
                        keySup = 74;
                        break;
                    case 1:
                        keySup = 105;
                        break;
                    case 2:
                        keySup = 89;
                        break;
                    case 3:
                        keySup = 63;
                        break;
                    case 4:
                        keySup = 75;
                        break;
                    case 5:
                        keySup = 65;
                        break;
                    default:
                        keySup = 123;
                        break;
                }
                data[i] = (char) (data[i] ^ (91 ^ keySup));
            }

            label[count++] = new String(data).intern();
            if ((offset += partLength) < length) {
                partLength = encoded.charAt(offset);
            }
            else
                return label;
        }
    }
    
}
