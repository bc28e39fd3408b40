package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.codec.Codec;

import java.security.PublicKey;

public class PublicKeyCodec$Entry {

    public final String identifier;
    public final Codec<PublicKey> codec;
    private static int[] flags;
    private static final String[] STRINGS;

    // Decodes the class's string table.
    static {
        setFlags(null);
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\b';
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 4;
                        break;
                    case 2:
                        mask = 10;
                        break;
                    case 3:
                        mask = 69;
                        break;
                    case 4:
                        mask = 102;
                        break;
                    case 5:
                        mask = 35;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (47 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) >= packedLength)
                break;
            chunkLength = packed.charAt(position);
        }
        STRINGS = decoded;
    }

    public PublicKeyCodec$Entry(String identifier, Codec<PublicKey> codec) {
        ArgChecks.checkNotNull((Object) identifier);
        this.identifier = identifier;
        ArgChecks.checkNotNull(codec);
        this.codec = codec;
    }

    @Override
    public String toString() {
        return new StringBuilder().append(STRINGS[1]).append(identifier).append('\'').append(STRINGS[0]).append(codec).append('}').toString();
    }

    public static void setFlags(int[] flags) {
        PublicKeyCodec$Entry.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }
}
