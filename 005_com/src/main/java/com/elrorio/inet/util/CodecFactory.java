/*
 * Maps an encoding name to a new codec instance. The lowercased name is compared against a series
 * of names in turn, and the first match decides between Base64, QuotedPrintable and Uuencode. A
 * null or unmatched name gives null, and each call builds a fresh codec.
 */
package com.elrorio.inet.util;

import java.util.Locale;

public class CodecFactory {
    private static final String[] names;

    static {
        // Decodes the length-prefixed, XOR-masked string constants.
        String[] decoded = new String[3];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '\u0010';
        int offset = -1;
        while (true) {
            // Each chunk starts one char past the previous length char. After the chunk, the char
            // at offset gives the next chunk's length, and the loop ends when no chars remain. The
            // first length, 16, is fixed.
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 89;
                        break;
                    case 1:
                        mask = 33;
                        break;
                    case 2:
                        mask = 54;
                        break;
                    case 3:
                        mask = 30;
                        break;
                    case 4:
                        mask = 78;
                        break;
                    case 5:
                        mask = 66;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (57 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        names = decoded;
    }

    private CodecFactory() {
        super();
    }

    public static Codec getCodec(String string) {
        if (string == null) {
            return null;
        }
        // Locale.ENGLISH keeps the lowercasing independent of the default locale, so the
        // case-insensitive match behaves the same everywhere.
        String s = string.toLowerCase(Locale.ENGLISH);
        if (s.equals(names[2])) {
            return new Base64();
        }
        if (s.equals(names[0])) {
            return new QuotedPrintable();
        }
        if (s.equals(names[1])) {
            return new Uuencode();
        }
        if (s.equals("")) {
            return new Base64();
        }
        if (s.equals("")) {
            return new QuotedPrintable();
        }
        return null;
    }
}
