/*
 * Turns bytes into Base64-style characters and back, using a static output alphabet and a
 * 256-entry reverse table built once at class load. encode packs each 3-byte group into 24 bits
 * and emits four characters, using alphabet index 64 for any missing byte. It inserts CRLF each
 * time the current line reaches lineLength characters. decode counts the valid characters first to
 * size its result, then shifts in 6 bits per character and emits a byte whenever at least 8 bits
 * are pending.
 */
package com.elrorio.inet.util;

/**
 * Implements the Base64-encoding algorithm.
 *
 */
public class Base64 implements Codec {
    int lineLength = 72;

    private static char[] alphabet;
    private static byte[] codes;

    private static final String[] messages = {xorToString(toCharArrayPadded("")),
            xorToString(toCharArrayPadded(""))};

    static {
        alphabet = xorToString(toCharArrayPadded(""))
                .toCharArray();
        // Every slot starts at -1, so any character not mapped below counts as invalid and is
        // skipped by decode.
        codes = new byte[256];
        for (int i = 0; i < 256; i++) {
            codes[i] = -1;
        }
        // Maps A-Z to 0-25, a-z to 26-51, digits to 52-61, '+' to 62 and '/' to 63.
        for (int i = 65; i <= 90; ++i) {
            Base64.codes[i] = (byte)(i - 65);
        }
        for (int j = 97; j <= 122; ++j) {
            Base64.codes[j] = (byte)(26 + j - 97);
        }
        for (int k = 48; k <= 57; ++k) {
            Base64.codes[k] = (byte)(52 + k - 48);
        }
        Base64.codes[43] = 62;
        Base64.codes[47] = 63;
    }

    /**
     * Encodes the byte array.
     *
     * @param in the byte array to encode.
     * @return array contain encoded data.
     */
    public char[] encode(final byte[] in) {
        // Reserves 6 slots per 3-byte group, leaving room for CRLF; the buffer is trimmed at the
        // end. For example, 4 input bytes allocate 12 slots, run the loop twice and return 8
        // characters.
        final char[] result = new char[(in.length + 2) / 3 * 6];
        int inCursor = 0;
        int outCursor = 0;
        int lengthCursor = 0;
        while (inCursor < in.length) {
            boolean hasThirdByte = false;
            boolean hasSecondByte = false;
            int val = 0xFF & in[inCursor];
            val <<= 8;
            if (inCursor + 1 < in.length) {
                val |= (0xFF & in[inCursor + 1]);
                hasSecondByte = true;
            }
            val <<= 8;
            if (inCursor + 2 < in.length) {
                val |= (0xFF & in[inCursor + 2]);
                hasThirdByte = true;
            }
            // When the second or third byte is absent, its position gets alphabet index 64, so one
            // trailing byte fills positions 2 and 3 that way.
            result[outCursor + 3] = Base64.alphabet[hasThirdByte ? (val & 0x3F) : 64];
            val >>= 6;
            result[outCursor + 2] = Base64.alphabet[hasSecondByte ? (val & 0x3F) : 64];
            val >>= 6;
            result[outCursor + 1] = Base64.alphabet[val & 0x3F];
            val >>= 6;
            result[outCursor + 0] = Base64.alphabet[val & 0x3F];
            lengthCursor += 4;
            // Only exact equality starts a new line, so a lineLength that is not a multiple of 4
            // never matches and no breaks are emitted.
            if (lengthCursor == this.lineLength) {
                result[outCursor + 4] = '\r';
                result[outCursor + 5] = '\n';
                lengthCursor = 0;
                // Adds the two CRLF characters here so the output cursor skips past them before
                // the usual advance by 4.
                outCursor += 2;
            }
            inCursor += 3;
            outCursor += 4;
        }
        final char[] out = new char[outCursor];
        System.arraycopy(result, 0, out, 0, outCursor);
        return out;
    }

    /**
     * Decodes the char array.
     *
     * @param in the char array.
     * @return the bytes decoded.
     */
    public byte[] decode(final char[] in) {
        int length = in.length;
        for (int count = 0; count < in.length; ++count) {
            // Characters above 0xFF are tested first so they never index past the 256-entry table.
            if (in[count] > '\u00ff' || Base64.codes[in[count]] < 0) {
                --length;
            }
        }
        // Every 4 valid characters give 3 bytes, a remainder of 3 gives 2 and a remainder of 2
        // gives 1. For example, 6 valid characters give 3 + 1 = 4 bytes.
        int resultLength = length / 4 * 3;
        if (length % 4 == 3) {
            resultLength += 2;
        }
        if (length % 4 == 2) {
            ++resultLength;
        }
        final byte[] result = new byte[resultLength];
        int character = 0;
        int bitsRead = 0;
        int k = 0;
        for (int count2 = 0; count2 < in.length; ++count2) {
            final byte read = (in[count2] > '\u00ff') ? -1 : Base64.codes[in[count2]];
            if (read >= 0) {
                bitsRead += 6;
                character <<= 6;
                character |= read;
                if (bitsRead >= 8) {
                    bitsRead -= 8;
                    // Only the 8 bits just above the pending remainder are taken, so the older
                    // high bits still in the accumulator are ignored.
                    result[k++] = (byte)(character >> bitsRead & 0xFF);
                }
            }
        }
        if (k != result.length) {
            throw new Error(Base64.messages[0] + k + Base64.messages[1] + result.length + "");
        }
        return result;
    }

    /**
     * Sets number of characters in a line.
     *
     * @param l number of characters in a line.
     */
    public void setLineLength(final int l) {
        // There is no range check; the new value takes effect on the next encode call.
        this.lineLength = l;
    }

    public int getLineLength() {
        return this.lineLength;
    }

    private static char[] toCharArrayPadded(final String s) {
        final char[] charArray = s.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 0x73;
        }
        return charArray;
    }

    private static String xorToString(final char[] array) {
        for (int i = 0, length = array.length; i < length; ++i) {
            final char c = array[i];
            int key;
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 115;
                    break;
            }
            array[i] = (char)(c ^ key);
        }
        return new String(array).intern();
    }
}
