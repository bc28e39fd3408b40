/*
 * Pairs a filename with its FileAttributes and rejects null for either one through ArgChecks.
 * toString prints the filename in quotes, then the attributes, using two labels from the static
 * STRINGS table.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.util.ArgChecks;

public class NameEntry {

    public final String filename;
    public final FileAttributes attributes;
    private static final String[] STRINGS;

    // Decodes the class's string table.
    static {
        String[] decoded = new String[2];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0015';
        int offset = -1;
        // There is one source here with one key. Each chunk after the first is preceded by a char
        // that gives its length.
        while (true) {
            offset++;
            char[] chars = encoded.substring(offset, Math.min(offset + chunkLength, encoded.length())).toCharArray();
            int key = 60;
            for (int index = 0; index < chars.length; index++) {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 98;
                        break;
                    case 1:
                        mask = 103;
                        break;
                    case 2:
                        mask = 13;
                        break;
                    case 3:
                        mask = 81;
                        break;
                    case 4:
                        mask = 116;
                        break;
                    case 5:
                        mask = 4;
                        break;
                    default:
                        mask = 49;
                        break;
                }
                // Each char is XORed with key 60 combined with a mask that cycles every seven
                // positions.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            // The loop ends once the offset passes the end of the source. The two-slot table
            // allows at most two chunks.
            if ((offset += chunkLength) >= encodedLength) {
                STRINGS = decoded;
                break;
            }
            chunkLength = encoded.charAt(offset);
        }
    }

    public NameEntry(String filename, FileAttributes attributes) {
        ArgChecks.checkNotNull((Object) filename);
        this.filename = filename;
        ArgChecks.checkNotNull(attributes);
        this.attributes = attributes;
    }

    @Override
    public String toString() {
        // The output nests the attributes' own toString, and the closing quote follows the
        // filename.
        return new StringBuilder().append(STRINGS[0]).append(filename).append('\'').append(STRINGS[1]).append(attributes).append('}').toString();
    }
}
