/*
 * Converts between raw bytes and UUEncode text. Encoding cuts the input into lines of up to 45
 * bytes, and each line gets a length character, four characters per three bytes, and a line
 * terminator. Decoding reads each line's length character, rebuilds that many bytes and skips to
 * the next line. Both directions use the static tables built once in the class initializer.
 */
package com.elrorio.inet.util;

/**
 * <p>Codec implementation to decode/encode information using the
 * UUEncode scheme.</p>
 */
public class Uuencode implements Codec {

    /**
     * Maps each 6-bit value 0..63 to its output character.
     */
    private static char[]   encodeAlphabet;
    /**
     * Inverse of encodeAlphabet, indexed by character code; codes outside 32..95 map to 0.
     */
    private static byte[]   decodeTable;
    private static String[] lookupStrings;

    static {
        // Index 2 names the system property used as the line terminator; indices 3, 1 and 0 build
        // the length-mismatch message in encode.
        lookupStrings = new String[]{unscramble(""), unscramble(""), unscramble(""), unscramble("")};
        // '@' is 64, so this holds one entry per 6-bit value, from space (32) up to '_' (95).
        encodeAlphabet = new char['@'];
        for (int i = 0; i < encodeAlphabet.length; i++) encodeAlphabet[i] = (char) (i + 32);

        decodeTable = new byte[128];
        for (int i = 0; i < encodeAlphabet.length; i++) decodeTable[encodeAlphabet[i]] = (byte) i;
    }

    /**
     * XORs each character with a repeating five-value key and interns the result.
     */
    private static String unscramble(String scrambled) {
        char[] chars = scrambled.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key repeats every five characters, so each position is XORed with the key chosen
            // by its index modulo 5.
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Encodes <code>decoded</code> using the UUEncode
     * algorithm.
     *
     * @param decoded decoded information
     * @return encoded information
     */
    public char[] encode(byte[] decoded) {
        if (decoded == null) return null;
        if (decoded.length == 0) return new char[0];
        int maxLineLength = 45;

        // Uses the property named by lookupStrings[2] as the line terminator, or no terminator if
        // the property is unset.
        char[] eol = System.getProperty(lookupStrings[2], "").toCharArray();
        // Each started group of three bytes gives four characters, and each line of up to 45 bytes
        // adds a length character and a terminator; for 50 bytes this is 17*4 + 2*(eol.length+1).
        char[] encoded = new char[((decoded.length + 2) / 3) * 4 + ((decoded.length + maxLineLength - 1) / maxLineLength) * (eol.length + 1)];
        int current = 0;
        int currentOut = 0;
        while (true) {
            // Uses >= so the last 1..45 bytes, including an input of exactly 45 bytes, go to the
            // tail code below rather than this full-line loop.
            if (current + maxLineLength >= decoded.length) break;
            encoded[currentOut++] = encodeAlphabet[maxLineLength];
            for (int i = current; i < current + maxLineLength; i += 3) {
                encoded[currentOut++] = encodeAlphabet[(decoded[i] >>> 2) & 0x3F];
                // Puts the low two bits of the first byte above the high four bits of the second
                // byte.
                encoded[currentOut++] = encodeAlphabet[(((decoded[i] << 4) & 0x3F) | ((decoded[i + 1] >>> 4) & 0xF))];
                encoded[currentOut++] = encodeAlphabet[(((decoded[i + 1] << 2) & 0x3F) | ((decoded[i + 2] >>> 6) & 0x3))];
                encoded[currentOut++] = encodeAlphabet[(decoded[i + 2] & 0x3F)];
            }
            for (int i = 0; i < eol.length; i++) encoded[currentOut++] = eol[i];
            current = current + maxLineLength;
        }
        // The length character of the last line counts the bytes it holds, 1..45.
        encoded[currentOut++] = encodeAlphabet[decoded.length - current];
        while (current + 2 < decoded.length) {
            encoded[currentOut++] = encodeAlphabet[(decoded[current] >>> 2) & 0x3F];
            encoded[currentOut++] = encodeAlphabet[(((decoded[current] << 4) & 0x3F) | ((decoded[current + 1] >>> 4) & 0xF))];
            encoded[currentOut++] = encodeAlphabet[(((decoded[current + 1] << 2) & 0x3F) | ((decoded[current + 2] >>> 6) & 0x3))];
            encoded[currentOut++] = encodeAlphabet[(decoded[current + 2] & 0x3F)];
            current += 3;
        }
        // Two bytes are left over, so the third 6-bit value is filled with zero bits and the
        // fourth character is padding (value 0).
        if (current < decoded.length - 1) {
            encoded[currentOut++] = encodeAlphabet[(decoded[current] >>> 2) & 0x3F];
            encoded[currentOut++] = encodeAlphabet[(((decoded[current] << 4) & 0x3F) | ((decoded[current + 1] >>> 4) & 0xF))];
            encoded[currentOut++] = encodeAlphabet[((decoded[current + 1] << 2) & 0x3F)];
            encoded[currentOut++] = encodeAlphabet[0];
        } else if (current < decoded.length) {
            encoded[currentOut++] = encodeAlphabet[(decoded[current] >>> 2) & 0x3F];
            encoded[currentOut++] = encodeAlphabet[((decoded[current] << 4) & 0x3F)];
            encoded[currentOut++] = encodeAlphabet[0];
            encoded[currentOut++] = encodeAlphabet[0];
        }

        for (int i = 0; i < eol.length; i++) encoded[currentOut++] = eol[i];
        // Checks that the size formula matches the characters actually written.
        if (currentOut != encoded.length) {
            throw new Error(new StringBuffer().append(lookupStrings[3]).append(encoded.length).append(lookupStrings[1]).append(currentOut).append(lookupStrings[0]).toString());
        }
        return encoded;
    }

    /**
     * <p>Decodes information encoded with UUEncode.</p>
     *
     * @param encoded encoded information
     * @return decoded information
     */
    public byte[] decode(char[] encoded) {
        if (encoded == null) return null;

        // This is an upper bound, because length characters and terminators also use input
        // characters that produce no bytes.
        byte[] decoded = new byte[(encoded.length / 4) * 3];
        int currentIn = 0;
        int currentOut = 0;
        while (true) {
            if (currentIn >= encoded.length) break;
            // curLineLength is the output index where this line's bytes end, not a count.
            int curLineLength = currentOut + decodeTable[encoded[currentIn++]];

            while (currentOut + 2 < curLineLength) {
                byte decoded0 = decodeTable[encoded[currentIn]];
                byte decoded1 = decodeTable[encoded[currentIn + 1]];
                byte decoded2 = decodeTable[encoded[currentIn + 2]];
                byte decoded3 = decodeTable[encoded[currentIn + 3]];
                decoded[currentOut++] = (byte) ((((decoded0 << 2) & 0xFF) | ((decoded1 >>> 4) & 0x3)));
                decoded[currentOut++] = (byte) ((((decoded1 << 4) & 0xFF) | ((decoded2 >>> 2) & 0xF)));
                decoded[currentOut++] = (byte) ((((decoded2 << 6) & 0xFF) | (decoded3 & 0x3F)));
                currentIn += 4;
            }

            // The tail of one or two bytes reads from currentIn without moving it, so the second
            // byte below uses offsets +1 and +2.
            if (currentOut < curLineLength) {
                byte decoded0 = decodeTable[encoded[currentIn]];
                byte decoded1 = decodeTable[encoded[currentIn + 1]];
                decoded[currentOut++] = (byte) ((((decoded0 << 2) & 0xFF) | ((decoded1 >>> 4) & 0x3)));
            }
            if (currentOut < curLineLength) {
                byte decoded0 = decodeTable[encoded[currentIn + 1]];
                byte decoded1 = decodeTable[encoded[currentIn + 2]];
                decoded[currentOut++] = (byte) ((((decoded0 << 4) & 0xFF) | ((decoded1 >>> 2) & 0xF)));
            }

            // Skips padding characters, then all CR/LF characters, so the next pass starts on the
            // next line's length character.
            while (currentIn < encoded.length && (encoded[currentIn] != '\n') && (encoded[currentIn] != '\r'))
                currentIn++;
            while (currentIn < encoded.length && (encoded[currentIn] == 10 || encoded[currentIn] == 13)) currentIn++;
        }
        // Trims the buffer to the bytes actually decoded.
        byte[] result = new byte[currentOut];
        System.arraycopy(decoded, 0, result, 0, currentOut);
        return result;
    }
}
