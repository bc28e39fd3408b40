/*
 * Converts byte arrays to text of two-digit lowercase hex values joined by a separator, colon by
 * default, and parses such text back into bytes. The static helpers build a new instance with the
 * requested separator and delegate to encode or parse. Null input to format or encode gives an
 * empty string, while parse rejects null.
 */
package com.elrorio.util;

/**
 * A utility used to convert bytes to hex 'words'.
 */
public final class HexByteFormat implements TextCodec {

    /**
     * Used by the no-argument constructor and by the static helpers that take no separator.
     */
    public static final String SEPARATOR = ":";

    private final String separator;

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        return toHexString(bytes, 0, bytes.length);
    }

    public static String toHexString(byte[] bytes,
            int offset,
            int length) {
        return toHexString(bytes, offset, length, SEPARATOR);
    }

    public static String toHexString(byte[] bytes,
            String separator) {
        if (bytes == null) {
            return "";
        }
        return toHexString(bytes, 0, bytes.length, separator);
    }

    public static String toHexString(byte[] bytes,
            int offset,
            int length,
            String separator) {
        return new HexByteFormat(separator).encode(bytes, offset, length);
    }

    public static byte[] fromHexString(String hexString) {
        return fromHexString(hexString, SEPARATOR);
    }

    public static byte[] fromHexString(String hexString,
            String separator) {
        return new HexByteFormat(separator).parse(hexString);
    }

    public HexByteFormat(String separator) {
        ArgChecks.checkNotNull(separator);
        this.separator = separator;
    }

    public HexByteFormat() {
        this(SEPARATOR);
    }

    @Override
    public String format(byte[] data) {
        if (data == null) {
            return "";
        }
        return encode(data, 0, data.length);
    }

    public String encode(byte[] data,
            int offset,
            int length) {
        if (data == null) {
            return "";
        }
        // Runs after the null check, so only a non-null array has its offset and length checked.
        ArgChecks.checkBounds(data, offset, length);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Masking with 0xFF maps signed bytes to 0..255, and values up to 15 get a leading
            // zero so every byte takes two digits. For example, byte 10 gives "0a" and byte -1
            // gives "ff".
            builder.append(i > 0 ? separator : "").append((data[offset + i] & 0xFF) <= 0x0F ? "0" : "").append(
                    Integer.toHexString(data[offset + i] & 0xFF));
        }
        return builder.toString();
    }

    @Override
    public byte[] parse(String data) {
        ArgChecks.checkNotNull(data);
        // An empty separator cannot be split on, so the text is read as back-to-back two-character
        // pairs instead.
        if (separator.length() == 0) {
            return parseUnseparated(data);
        }
        String[] temp = StringTools.split(data, separator, false);
        byte[] result = new byte[temp.length];
        for (int i = 0; i < temp.length; i++) {
            // The cast keeps only the low 8 bits, so "ff" parses to 255 and is stored as -1.
            result[i] = (byte) Integer.parseInt(temp[i], 16);
        }
        return result;
    }

    private byte[] parseUnseparated(String data) {
        final byte[] result = new byte[data.length() / 2];
        // Each pair of characters becomes one byte, so "0aff" yields {10, -1}.
        for (int i = 0, j = 0; i < data.length(); i += 2, j++) {
            result[j] = (byte) Integer.parseInt(data.substring(i, i + 2 > data.length() ? data.length() : i + 2), 16);
        }
        return result;
    }
}
