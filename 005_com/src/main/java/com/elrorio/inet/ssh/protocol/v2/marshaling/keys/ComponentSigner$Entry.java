package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.util.ArgChecks;

public class ComponentSigner$Entry {

    public final String algorithm;
    public final Signer signer;

    public ComponentSigner$Entry(String algorithm, Signer signer) {
        ArgChecks.notNull(algorithm);
        this.algorithm = algorithm;

        ArgChecks.notNull(signer);
        this.signer = signer;
    }

    @Override
    public String toString() {
        return new StringBuilder()
                .append(strings[0]).append(algorithm).append('\'')
                .append(strings[1]).append(signer)
                .append('}')
                .toString();
    }

    private static final String[] strings;

    // decodes the packed string table
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0012';
        int index = 0;
        while (true) {
            char[] chars = packed.substring(index, Math.min(index + chunkLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int key;
                switch (k % 7) {
                    case 0:
                        key = 70;
                        break;
                    case 1:
                        key = 29;
                        break;
                    case 2:
                        key = 33;
                        break;
                    case 3:
                        key = 13;
                        break;
                    case 4:
                        key = 12;
                        break;
                    case 5:
                        key = 27;
                        break;
                    default:
                        key = 106;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (20 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            index += chunkLength;
            if (index >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(index);
            index++;
        }
        strings = decoded;
    }

}
