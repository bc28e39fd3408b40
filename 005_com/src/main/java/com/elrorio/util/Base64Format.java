/*
 * Converts byte arrays to and from Base64 text. Encoding packs each group of three input bytes
 * into four six-bit indexes and looks each one up in a static alphabet, optionally adding CRLF
 * after a set number of characters. Decoding reverses this through the static codes table and
 * skips any character the table does not map. The static initializer must run first: it fills
 * errorMessages, takes the alphabet from the fourth entry and builds codes. The formatData and
 * parseData entry points and the instance methods all pass their work to these two private
 * routines.
 */
package com.elrorio.util;

import java.util.Arrays;

@Marker
public class Base64Format implements TextCodec {

    public static final int DEFAULT_LINE_LENGTH = 72;
    private static final int _BITS_IN_ONE_BYTE = 8;
    private static final int _ENCODED_BYTE_SIZE = 6;
    /**
     * Reverse lookup from a character value in 0..255 to its six-bit value, or -1 for characters
     * that carry no data, such as '=' padding and line breaks.
     */
    private static byte[] codes;
    /**
     * Output symbols indexed by six-bit value; encode also uses index 64 as the padding symbol, so
     * the array needs at least 65 entries.
     */
    private static char[] alphabet;
    private static final String[] errorMessages;

    static {
        // Every slot is pre-filled, so any slot the unpacking leaves unset reads as an empty
        // string instead of null.
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        // The first call returns how many slots it filled, so the second call, with its own key
        // and first length, appends its strings right after them.
        int count = decodeStrings("", '\u0010', 60, decoded, 0);
        decodeStrings("", '\f', 86, decoded, count);
        errorMessages = decoded;
        alphabet = errorMessages[3].toCharArray();
        codes = new byte[256];
        // Every byte value starts unmapped; the loops below then map A-Z to 0-25, a-z to 26-51 and
        // 0-9 to 52-61, followed by '+' and '/' to 62 and 63.
        Arrays.fill(codes, (byte) -1);
        for (int i = 0; i <= 'Z' - 'A'; i++) {
            codes[i + 'A'] = (byte) (i);
        }
        for (int i = 0; i <= ('z' - 'a'); i++) {
            codes[i + 'a'] = (byte) (i + 26);
        }
        for (int i = 0; i <= '9' - '0'; i++) {
            codes[i + '0'] = (byte) (i + 52);
        }
        codes[(int) '+'] = (byte) 62;
        codes[(int) '/'] = (byte) 63;
    }

    // Unpacks length-prefixed strings, each character masked with the key and a position-dependent value
    private static int decodeStrings(String packed, char firstLength, int key, String[] target, int count) {
        // The index starts at -1 so the first chunk begins at 0; each later chunk length is read
        // from the character just after the previous chunk, and the next pass steps past that
        // character.
        int length = packed.length();
        int chunkLength = firstLength;
        int index = -1;
        while (true) {
            index++;
            char[] chars = packed.substring(index, Math.min(index + chunkLength, packed.length())).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
            }
            target[count++] = new String(chars).intern();
            index += chunkLength;
            if (index >= length) {
                return count;
            }
            chunkLength = packed.charAt(index);
        }
    }

    /**
     * Cycles through seven values by character position, so the mask pattern repeats every seven
     * characters within each unpacked string.
     */
    private static int mask(int position) {
        switch (position % 7) {
            case 0:
                return 117;
            case 1:
                return 20;
            case 2:
                return 84;
            case 3:
                return 61;
            case 4:
                return 107;
            case 5:
                return 111;
            default:
                return 4;
        }
    }

    @SuppressWarnings("ALL")
    private static char[] encode(byte[] block, int lineLength) {
        ArgChecks.checkMinimum(lineLength, 0L, errorMessages[0]);
        // Each three-byte group gives four symbols plus room for a two-character line break, hence
        // six slots per group; the result is trimmed to the used length at the end.
        char[] encoding = new char[(block.length + 2) / 3 * 6];
        int lineLengthCounter = 0;
        int position = 0;
        int character = 0;
        while (character < block.length) {
            // Builds a 24-bit value from up to three bytes, masking with 0xFF to drop sign
            // extension; missing bytes stay zero. For 0x4D 0x61 0x6E the value is 0x4D616E, which
            // gives six-bit indexes 19, 22, 5 and 46.
            int blockSymbolCode = (block[character] & 0xFF) << 8;
            boolean nextBlockSymbolPresent = false;
            boolean nextNextBlockSymbolPresent = false;
            if (character + 1 < block.length) {
                blockSymbolCode |= block[character + 1] & 0xFF;
                nextBlockSymbolPresent = true;
            }
            blockSymbolCode = blockSymbolCode << 8;
            if (character + 2 < block.length) {
                blockSymbolCode |= block[character + 2] & 0xFF;
                nextNextBlockSymbolPresent = true;
            }
            // Symbols are written from last to first, shifting six bits each time. A missing third
            // or second byte selects index 64 for padding, so a lone byte 0x4D gives indexes 19
            // and 16 followed by two pad symbols.
            encoding[position + 3] = alphabet[nextNextBlockSymbolPresent ? blockSymbolCode & 0x3f : 64];
            blockSymbolCode = blockSymbolCode >> _ENCODED_BYTE_SIZE;
            encoding[position + 2] = alphabet[nextBlockSymbolPresent ? blockSymbolCode & 0x3f : 64];
            blockSymbolCode = blockSymbolCode >> _ENCODED_BYTE_SIZE;
            encoding[position + 1] = alphabet[blockSymbolCode & 0x3f];
            blockSymbolCode = blockSymbolCode >> _ENCODED_BYTE_SIZE;
            encoding[position] = alphabet[blockSymbolCode & 0x3f];
            lineLengthCounter += 4;
            // A break is added only when the counter equals lineLength exactly. A length that is
            // not a positive multiple of four therefore never breaks lines, and a group that ends
            // exactly at the limit is still followed by CRLF.
            if (lineLengthCounter == lineLength) {
                encoding[position + 4] = '\r';
                encoding[position + 5] = '\n';
                position += 2;
                lineLengthCounter = 0;
            }
            character += 3;
            position += 4;
        }
        char[] result = new char[position];
        System.arraycopy(encoding, 0, result, 0, position);
        return result;
    }

    @SuppressWarnings("all")
    private static byte[] decode(char[] characters) {
        // The first pass counts only characters that map to data; characters above 0xFF count as
        // unmapped, which also keeps them from indexing past the 256-entry table.
        int length = characters.length;
        for (int i = 0; i < characters.length; i++) {
            int code = characters[i] > 0xFF ? -1 : codes[characters[i]];
            if (code < 0) {
                length--;
            }
        }
        // Output size comes from the count of data characters: each full quartet gives three
        // bytes, a remainder of three gives two and a remainder of two gives one. For QQ== only
        // two characters count, so one byte is allocated.
        byte[] block = new byte[(length / 4) * 3 + (length % 4 == 3 ? 2 : 0) + (length % 4 == 2 ? 1 : 0)];
        int characterBits = 0;
        int bits = 0;
        int position = 0;
        int i = 0;
        while (i < characters.length) {
            int character = characters[i] > 0xFF ? -1 : codes[characters[i]];
            if (character >= 0) {
                // Adds six bits per character and writes a byte whenever at least eight bits are
                // pending, taking the top eight of them; any leftover bits smaller than a byte are
                // dropped.
                characterBits = characterBits << _ENCODED_BYTE_SIZE;
                bits += _ENCODED_BYTE_SIZE;
                characterBits = characterBits | character;
                if (bits >= _BITS_IN_ONE_BYTE) {
                    bits -= _BITS_IN_ONE_BYTE;
                    block[position++] = (byte) ((characterBits >> bits) & 0xFF);
                }
            }
            i++;
        }
        // Fails with a message built from the unpacked error strings when the number of bytes
        // written differs from the size computed in the first pass.
        if (position != block.length) {
            throw new RuntimeException(errorMessages[1] + position + errorMessages[2] + block.length + "");
        }
        return block;
    }

    public static String formatData(byte[] data, int lineLength) {
        // A null array gives an empty string instead of an exception, and the range variant below
        // does the same.
        if (data == null) {
            return "";
        } else {
            return new String(encode(data, lineLength));
        }
    }

    public static String formatData(byte[] data) {
        // Integer.MAX_VALUE is not a multiple of four, so the counter never equals it and no line
        // breaks are added.
        return formatData(data, Integer.MAX_VALUE);
    }

    public static String formatData(byte[] block, int start, int length, int lineLength) {
        if (block == null) {
            return "";
        } else {
            // After ArgChecks.checkRange checks start and length against the array, only the
            // requested slice is copied and encoded.
            ArgChecks.checkRange(block, start, length);
            byte[] emitted = new byte[length];
            System.arraycopy(block, start, emitted, 0, emitted.length);
            return new String(encode(emitted, lineLength));
        }
    }

    public static String formatData(byte[] block, int start, int length) {

        return formatData(block, start, length, Integer.MAX_VALUE);
    }

    public static byte[] parseData(String base64) {
        // Unlike formatData, null input is passed to ArgChecks.checkNotNull instead of yielding an
        // empty result.
        ArgChecks.checkNotNull(base64);

        return decode(base64.toCharArray());
    }

    @Override
    public String format(byte[] data) {
        return formatData(data);
    }

    public String format(byte[] data, int start, int length, int lineLength) {
        return formatData(data, start, length, lineLength);
    }

    @Override
    public byte[] parse(String data) {
        return parseData(data);
    }
}
