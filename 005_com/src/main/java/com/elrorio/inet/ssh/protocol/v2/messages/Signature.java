/*
 * Holds one signature as an algorithm identifier plus its raw signature bytes, both of which must
 * be non-null. toString renders them as the identifier and a hex dump of the blob between two
 * decoded labels.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.HexCodec;

public class Signature {

    public final String identifier;
    public final byte[] blob;
    private static final String[] labels;

    // decodes the labels used by toString
    static {
        // Two labels are decoded in one pass. Each chunk of packed has every char XORed with 56 ^
        // mask, with mask chosen by position % 7; the char after a chunk holds the next chunk's
        // length, starting at 23.
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0017';
        int index = -1;
        while (true) {
            index++;
            char[] chars = packed.substring(index, Math.min(index + chunkLength, packed.length())).toCharArray();
            int seed = 56;
            for (int position = 0; position < chars.length; position++) {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 18;
                        break;
                    case 1:
                        mask = 2;
                        break;
                    case 2:
                        mask = 19;
                        break;
                    case 3:
                        mask = 57;
                        break;
                    case 4:
                        mask = 18;
                        break;
                    case 5:
                        mask = 11;
                        break;
                    default:
                        mask = 23;
                        break;
                }
                chars[position] = (char) (chars[position] ^ (seed ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((index += chunkLength) < packedLength) {
                chunkLength = packed.charAt(index);
                continue;
            }
            break;
        }
        labels = decoded;
    }

    public Signature(String identifier, byte[] blob) {
        ArgChecks.checkNotNull((Object) identifier);
        this.identifier = identifier;
        ArgChecks.checkNotNull(blob);
        // The array is stored as given, not copied, so later writes to it by the caller show
        // through this object.
        this.blob = blob;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Builds labels[0], the identifier, a quote, labels[1], the blob in hex, then a closing
        // brace.
        return builder.append(labels[0]).append(identifier).append('\'').append(labels[1])
                .append(HexCodec.toHexString(blob)).append('}')
                .toString();
    }
}
