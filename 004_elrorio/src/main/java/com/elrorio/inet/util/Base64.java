/*
 * Converts bytes to a text form that carries 6 bits per character, and converts that text back to
 * bytes. The alphabet, whose index 64 marks missing input, drives encoding, and a 256-slot table
 * drives decoding. encode packs each three input bytes into four characters and adds CR LF
 * whenever a line reaches lineLength. decode skips every character the table leaves unmapped, such
 * as line breaks, and rebuilds bytes from the remaining 6-bit values. Both tables are static and
 * are built once at class load.
 */
package com.elrorio.inet.util;

public class Base64 implements Codec {

    /**
     * encode adds a line break only when linePos equals this value exactly, so only multiples of 4
     * ever cause a break.
     */
    int lineLength = 72;

    private static char[] alphabet;

    private static byte[] decodeTable;

    private static final String[] strings = new String[]{asString(toChars("")), asString(toChars(""))};

    static {
        alphabet = asString(toChars("")).toCharArray();

        // A value of -1 marks a character outside the mapped set, and decode skips such
        // characters.
        decodeTable = new byte[256];
        for (int i = 0; i < 256; i++) {
            decodeTable[i] = -1;
        }

        for (int i = 'A'; i <= 'Z'; i++) {
            decodeTable[i] = (byte) (i - 'A');
        }

        for (int i = 'a'; i <= 'z'; i++) {
            decodeTable[i] = (byte) (26 + i - 'a');
        }

        for (int i = '0'; i <= '9'; i++) {
            decodeTable[i] = (byte) (52 + i - '0');
        }

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;
    }

    public char[] encode(byte[] data) {
        // Each 3-byte group needs 4 characters plus at most 2 for CR LF, so 6 per group is an
        // upper bound. For example, 4 bytes form 2 groups and get a 12-char buffer.
        char[] encoded = new char[((data.length + 2) / 3) * 6];
        int linePos = 0;
        int index = 0;

        for (int pos = 0; pos < data.length; ) {
            boolean twoABorder = false;
            boolean oneABorder = false;

            // Builds a 24-bit value, high byte first. For example, 0x4D 0x61 gives 0x4D6100 with
            // only oneABorder set, which splits into indices 19, 22 and 4, with 64 in place of the
            // last.
            int threeBytes = (int) ((data[pos++] & 0xff) << 8);
            if (pos < data.length) {
                threeBytes |= (data[pos] & 0xff);
                oneABorder = true;
            }
            threeBytes <<= 8;
            pos++;

            if (pos < data.length) {
                threeBytes = threeBytes | (data[pos] & 0xff);
                twoABorder = true;
            }
            pos++;

            // missing input bytes are written as alphabet entry 64
            encoded[index + 3] = alphabet[twoABorder ? threeBytes & 0x3F : 64];
            threeBytes = threeBytes >> 6;

            encoded[index + 2] = alphabet[oneABorder ? threeBytes & 0x3F : 64];
            threeBytes = threeBytes >> 6;

            encoded[index + 1] = alphabet[threeBytes & 0x3F];

            encoded[index + 0] = alphabet[(threeBytes >> 6) & 0x3F];

            index += 4;
            linePos += 4;

            if (linePos == lineLength) {
                encoded[index] = 13;
                encoded[index + 1] = 10;
                index += 2;
                linePos = 0;
            }

        }

        // Trims the buffer to the characters actually written.
        char[] temp = new char[index];
        System.arraycopy(encoded, 0, temp, 0, index);
        return temp;
    }

    public byte[] decode(char[] data) {
        byte[] decoded = null;

        int len = data.length;

        // This first pass counts only mappable characters, so the output can be sized exactly.
        for (int i = 0; i < data.length; i++) {
            if ((data[i]) > 0xFF) {
                len--;
            } else if (decodeTable[data[i]] < 0) {
                len--;
            }
        }

        // Every 4 characters give 3 bytes, a remainder of 3 adds 2 bytes, and a remainder of 2
        // adds 1. For example, 6 characters give 3 + 1 = 4 bytes.
        int len0 = (len / 4) * 3;

        if (len % 4 == 3) {
            len0 += 2;
        }
        if (len % 4 == 2) {
            len0++;
        }

        decoded = new byte[len0];

        int shift = 0;
        int accum = 0;
        int index = 0;

        for (int pos = 0; pos < data.length; pos++) {
            int value = ((data[pos]) > 0xFF) ? -1 : decodeTable[data[pos]];

            if (value >= 0) {
                // accum keeps shifting left, but only its low bits are read once shift drops below
                // 8, so high bits lost to int overflow never matter.
                accum <<= 6;
                shift += 6;
                accum |= value;
                if (shift >= 8) {
                    shift -= 8;
                    decoded[index++] = (byte) ((accum >> shift) & 0xff);
                }
            }
        }

        // Throws Error with both counts when this second pass wrote a different number of bytes
        // than the first pass sized.
        if (index != decoded.length) {
            throw new Error(strings[0] + index + strings[1] + decoded.length + "");
        }

        return decoded;
    }

    public void setLineLength(int length) {
        lineLength = length;
    }

    public int getLineLength() {
        return lineLength;
    }

    private static char[] toChars(String text) {
        char[] chars = text.toCharArray();
        // Only single-character text has its lowest bit flipped before unmasking, and longer text
        // passes through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 1;
        }
        return chars;
    }

    // stored text is XOR-masked with a repeating five-value key
    private static String asString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 1;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
