package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

public class Signers {

    private static final String[] identifiers;

    // decodes the identifier table
    static {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int index = -1;
        outer:
        while (true) {
            int seed = 55;
            index++;
            String chunk = packed.substring(index, Math.min(index + chunkLength, packed.length()));
            int mode = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int position = 0; position < chars.length; position++) {
                    int mask;
                    switch (position % 7) {
                        case 0:
                            mask = 102;
                            break;
                        case 1:
                            mask = 35;
                            break;
                        case 2:
                            mask = 87;
                            break;
                        case 3:
                            mask = 113;
                            break;
                        case 4:
                            mask = 67;
                            break;
                        case 5:
                            mask = 126;
                            break;
                        default:
                            mask = 38;
                            break;
                    }
                    chars[position] = (char) (chars[position] ^ (seed ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode) {
                    case 0:
                        decoded[count++] = value;
                        if ((index += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(index);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((index += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(index);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0003';
                        index = -1;
                        break;
                }
                seed = 79;
                index++;
                chunk = packed.substring(index, Math.min(index + chunkLength, packed.length()));
                mode = 0;
            }
        }
        identifiers = decoded;
    }

    private Signers() {
        // utility class
    }

    public static ComponentSigner init(ComponentSigner signer, Object spiRand) {
        signer.set(new ComponentSigner.Entry[]{new ComponentSigner.Entry(
                identifiers[1],
                new JceRsaSigner(spiRand)
        )});
        signer.set(new ComponentSigner.Entry(
                identifiers[2],
                new JceDsaSigner(spiRand)
        ));
        signer.set(new ComponentSigner.Entry(
                identifiers[3],
                new JceEcSigner(spiRand)
        ));
        signer.set(new ComponentSigner.Entry(
                identifiers[0],
                new JceEcSigner(spiRand)
        ));

        return signer;
    }

}
