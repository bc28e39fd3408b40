/*
 * Converts bytes to Base64 text and back using two static tables built once at class load. encode
 * turns each 3-byte group into four chars from alphabet, fills absent positions with alphabet[64],
 * and can wrap lines with CR LF. decode drops any char the decodeTable does not map and packs
 * 6-bit values into bytes. The line length is per instance and starts at 72.
 */
package com.elrorio.inet.util;

public class Base64 implements Codec {
    int lineLength;
    private static char[] alphabet;
    private static byte[] decodeTable;
    private static final String[] strings;

    static {
        // Decodes the length-prefixed, XOR-masked string constants.
        String[] decoded = new String[3];
        java.util.Arrays.fill(decoded, ""); // hidden strings stay blank, not null
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = '!';
        int offset = -1;
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, Math.min(offset + chunkLength, packed.length())).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 46;
                        break;
                    case 1:
                        mask = 110;
                        break;
                    case 2:
                        mask = 113;
                        break;
                    case 3:
                        mask = 47;
                        break;
                    case 4:
                        mask = 117;
                        break;
                    case 5:
                        mask = 99;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (8 ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            break;
        }
        strings = decoded;

        alphabet = strings[2].toCharArray();
        decodeTable = new byte[256];
        // Every entry starts at -1, which decode treats as skip; the loops then map A-Z to 0-25,
        // a-z to 26-51, 0-9 to 52-61, '+' to 62 and '/' to 63.
        for (int a = 0; a < 256; a++) {
            decodeTable[a] = -1;
        }
        for (int a = 65; a <= 90; a++) {
            decodeTable[a] = (byte) (a - 65);
        }
        for (int a = 97; a <= 122; a++) {
            decodeTable[a] = (byte) (26 + a - 97);
        }
        for (int a = 48; a <= 57; a++) {
            decodeTable[a] = (byte) (52 + a - 48);
        }
        decodeTable[43] = 62;
        decodeTable[47] = 63;
    }

    public Base64() {
        super();
        lineLength = 72;
    }

    @Override
    public char[] encode(byte[] buffer) {
        // Leaves room for four chars plus a CR LF per 3-byte group; the copy at the end trims the
        // result to the j chars used.
        char[] encoded = new char[(buffer.length + 2) / 3 * 6];
        int k = 0;
        int j = 0;
        for (int i = 0; i < buffer.length; i += 3) {
            boolean byte2 = false;
            boolean byte3 = false;
            // Packs up to three bytes into 24 bits of d, with absent bytes leaving zeros. Example:
            // the lone byte 0x4D gives d = 0x4D0000, so positions 0 and 1 get alphabet[19] and
            // alphabet[16] and positions 2 and 3 get alphabet[64].
            int d = (0xff & buffer[i]) << 8;
            if (i + 1 < buffer.length) {
                d |= (0xff & buffer[i + 1]);
                byte2 = true;
            }
            d <<= 8;
            if (i + 2 < buffer.length) {
                d |= (0xff & buffer[i + 2]);
                byte3 = true;
            }
            encoded[j + 3] = alphabet[byte3 ? (d & 0x3f) : 64];
            d >>= 6;
            encoded[j + 2] = alphabet[byte2 ? (d & 0x3f) : 64];
            d >>= 6;
            encoded[j + 1] = alphabet[d & 0x3f];
            encoded[j + 0] = alphabet[(d >> 6) & 0x3f];
            k += 4;
            // Breaks appear only when lineLength is a positive multiple of 4, since k grows by 4
            // and is tested for equality; with 72 this means a break after every 18 groups.
            if (k == lineLength) {
                encoded[j + 4] = '\r';
                encoded[j + 5] = '\n';
                j += 2;
                k = 0;
            }
            j += 4;
        }
        char[] out = new char[j];
        System.arraycopy(encoded, 0, out, 0, j);
        return out;
    }

    @Override
    public byte[] decode(char[] chars) {
        int charLen = chars.length;
        // Counts only usable chars: anything above 255 or mapping to -1, such as CR, LF or '=', is
        // left out.
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] > 255) {
                --charLen;
            } else if (decodeTable[chars[i]] < 0) {
                --charLen;
            }
        }

        // Four counted chars give 3 bytes, and a trailing 3 or 2 give 2 or 1 more; for example, 6
        // chars give 4 bytes.
        int len = (charLen / 4) * 3;
        if (charLen % 4 == 3) {
            len += 2;
        }
        if (charLen % 4 == 2) {
            ++len;
        }

        byte[] out = new byte[len];
        int shift = 0;
        int accum = 0;
        int index = 0;
        for (int i = 0; i < chars.length; i++) {
            // The range test keeps chars above 255 from indexing past the 256-entry table.
            int value = (chars[i] > 255) ? -1 : (int) decodeTable[chars[i]];
            if (value >= 0) {
                accum = accum << 6 | value;
                shift += 6;
                if (shift >= 8) {
                    shift -= 8;
                    out[index++] = (byte) (accum >> shift & 0xff);
                }
            }
        }

        if (index != out.length) {
            StringBuilder strings1 = new StringBuilder();
            strings1.append(strings[0]).append(index).append(strings[1]).append(out.length).append("");
            throw new Error(strings1.toString());
        }
        return out;
    }

    public void setLineLength(int i) {
        lineLength = i;
    }

    public int getLineLength() {
        return lineLength;
    }
}
