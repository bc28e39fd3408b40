/*
 * Converts byte arrays to and from Base64 text. Encoding packs each group of three input bytes
 * into a 24-bit value and emits four alphabet characters, and it inserts CRLF after every 72
 * output characters. Decoding looks each character up in the 256-entry codes table, which is
 * filled once by the static block. It skips anything outside that table and collects 6-bit groups
 * into bytes. The static formatData and parseData methods do the work, and the Codec instance
 * methods only delegate to them.
 */
package com.elrorio.util;

import java.util.Arrays;

@Tag
public class Base64Format implements Codec
{
    private static final String[] strings = new String[] {
            xorToString( toCharArrayXor("") ),
            xorToString( toCharArrayXor("") ),
            xorToString( toCharArrayXor("") )
    };

    /**
     * Indexes 0 to 63 are the data symbols, and index 64 (0x40) is written in place of a symbol
     * that has no input byte behind it.
     */
    private static char[] alphabet =
     xorToString( toCharArrayXor("") ).toCharArray();

    /**
     * Maps a character code to its 6-bit value, or to -1 for characters that carry no data, such
     * as whitespace or CR/LF.
     */
    private static byte[] codes = new byte[256];

    static {
        // Everything defaults to -1 first, so only the 64 ranges and symbols set below count as
        // data in decode.
        Arrays.fill(codes, (byte)-1);

        for (int i = 'A'; i <= 'Z'; i++) {
            codes[i] = (byte) (i - 'A');
        }

        for (int i = 'a'; i <= 'z'; i++) {
            codes[i] = (byte) (26 + i - 'a');
        }

        for (int i = '0'; i <= '9'; i++) {
            codes[i] = (byte) (52 + i - '0');
        }

        codes['+'] = 62;
        codes['/'] = 63;
    }

    private static char[] encode(byte[] data, int maxLineLength) {
        ArgChecks.checkBounds(maxLineLength, 0L, strings[0]);
        // Sizes for the worst case of four characters plus a CRLF pair per group. For 5 bytes,
        // (5+2)/3 = 2 groups, which gives 12 slots, and the unused tail is trimmed at the end.
        char[] out = new char[(data.length + 2) / 3 * 6];
        int iLen = data.length;
        int iIndex = 0;
        int lines = 0;

        for (int group = 0; group < iLen; group += 3) {
            int value = (data[group] & 0xFF) << 8;
            // Bit 4 marks the always-present first byte, and bits 2 and 1 record whether the
            // second and third bytes exist, which decides the padding below.
            int mask = 4;

            if (group + 1 < data.length) {
                value |= data[group + 1] & 0xFF;
                mask |= 2;
            }

            value <<= 8;

            if (group + 2 < data.length) {
                value |= data[group + 2] & 0xFF;
                mask |= 1;
            }

            out[iIndex + 3] = alphabet[(mask & 0x1) == 1 ? (value & 0x3F) : 0x40];
            value = value >> 6;
            out[iIndex + 2] = alphabet[(mask & 0x2) == 2 ? (value & 0x3F) : 0x40];
            value = value >> 6;
            out[iIndex + 1] = alphabet[value & 0x3F];
            value = value >> 6;
            out[iIndex] = alphabet[value & 0x3F];
            lines += 4;

            // The break only happens when the running count lands exactly on maxLineLength, and
            // the count rises in steps of four. With 72 this gives a CRLF after every 18 groups.
            if (lines == maxLineLength) {
                lines = 0;
                out[iIndex + 4] = '\r';
                out[iIndex + 5] = '\n';
                iIndex += 6;
            }
            else {
                iIndex += 4;
            }
        }

        char[] data_out = new char[iIndex];

        System.arraycopy(out, 0, data_out, 0, iIndex);

        return data_out;
    }

    private static byte[] decode(char data[]) {
        int len = data.length;

        // Counts only characters that decode to data, so line breaks and other skipped characters
        // do not inflate the output size.
        for (int ix = 0; ix < data.length; ix++) {
            if (data[ix] > 255) {
                len--;
            }
            else if (codes[data[ix]] < 0) {
                len--;
            }
        }

        // Four symbols yield three bytes. A tail of 3 symbols yields 2 bytes and a tail of 2
        // yields 1, so 6 data characters give 3 + 1 = 4 bytes.
        int shift = (len / 4) * 3;

        if ((len % 4) == 3) {
            shift += 2;
        }

        if ((len % 4) == 2) {
            shift += 1;
        }

        byte[] out = new byte[shift];
        int o = 0;
        int buf = 0;
        int bits = 0;

        for (int ix = 0; ix < data.length; ix++) {
            int c = (data[ix] > 255 ? -1 : codes[data[ix]]);

            if (c >= 0) {
                // Bits accumulate in buf, and a byte is emitted whenever at least 8 are pending.
                // The leftover low bits of a short tail are dropped.
                buf = buf << 6 | c;
                bits += 6;

                if (bits >= 8) {
                    bits -= 8;
                    out[o++] = (byte) (buf >> bits & 0xFF);
                }
            }
        }

        // A mismatch between bytes produced and the size computed above is reported with both
        // counts.
        if (o != out.length) {
            throw new RuntimeException(strings[1] + o + strings[2] + out.length + "");
        }

        return out;
    }

    /**
     * Returns a Base64 string representation of byte data.
     * @param data binary data to be encoded.
     * @return string representation of that data.
     */
    public static String formatData(byte[] data) {
        return new String(encode(data, 72));
    }

    /**
     * Returns a Base64 string representation of byte data.
     * @param data binary data to be encoded.
     * @param offset offset in array of data to be encoded.
     * @param length length of data to be encoded.
     * @return string representation of that data.
     */
    public static String formatData(byte[] data, int offset, int length) {
        // The range is validated first, and only the selected slice is copied so that encode
        // always starts at index 0.
        ArgChecks.checkRange(data, offset, length);

        byte[] tmp = new byte[length];

        System.arraycopy(data, offset, tmp, 0, tmp.length);

        return new String(encode(tmp, 72));
    }

    /**
     * Returns a parsed sequence of bytes from its Base64 string representation.
     * @param data the string to parse.
     * @return parsed bytes.
     */
    public static byte[] parseData(String data) {
        ArgChecks.checkNotNull((Object) data);

        return decode(data.toCharArray());
    }

    public String format(byte[] data) {
        return formatData(data);
    }

    public String format(byte[] data, int offset, int length) {
        return formatData(data, offset, length);
    }

    public byte[] parse(String data) {
        return parseData(data);
    }

    private static char[] toCharArrayXor(String str) {
        char[] chars = str.toCharArray();

        if (chars.length == 1) {
            // A one-character input gets an extra XOR here before the positional pass in
            // xorToString.
            chars[0] ^= '"';
        }

        return chars;
    }

    private static String xorToString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0:  chars[i] ^= ':';  break;
                case 1:  chars[i] ^= 'n';  break;
                case 2:  chars[i] ^= '\r'; break;
                case 3:  chars[i] ^= '~';  break;
                default: chars[i] ^= '"';  break;
            }
        }

        return new String(chars).intern();
    }
}
