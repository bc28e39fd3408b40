package com.elrorio.util;

/**
 * Utility methods for encoding and decoding binary data using hexadecimal. This <b>typically</b>
 * encoding data in the form <tt>35:65:01</tt> (3 bytes/octets, each byte is encoded as two
 * hex digits, and each byte is separated by a delimiter, usually a ":" or a space).
 */

public final class HexCodec implements TextCodec {

    /**
     * The default delimiter used between pairs of hex digits.
     */
    public static final String DEFAULT_SEPARATOR = ":";

    /**
     * Encodes an array of bytes into a hex string of the form <tt>35:65:01</tt>, using the default
     * delimiter of <tt>:</tt> between pairs of digits.
     *
     * @param bytes the bytes to encode.
     * @return the hex string.
     *
     * @see #toHexString(byte[], int, int, String)
     */
    public static String toHexString(byte[] bytes) {
        return toHexString(bytes, 0, bytes.length);
    }

    /**
     * Encodes an array of bytes into a hex string of the form <tt>35:65:01</tt>, using the
     * default delimiter of <tt>:</tt> between pairs of digits.
     *
     * @param bytes  the bytes to encode.
     * @param offset the offset within <tt>bytes</tt> from which to start encoding.
     * @param length the length within <tt>bytes</tt> to for which to encode.
     * @return the hex string.
     *
     * @see #toHexString(byte[])
     */
    public static String toHexString(byte[] bytes, int offset, int length) {
        return toHexString(bytes, offset, length, DEFAULT_SEPARATOR);
    }

    /**
     * Encodes an array of bytes into a hex string of the form <tt>35:65:01</tt>, using the supplied
     * delimiter between each pair of digits.
     *
     * @param bytes     the bytes to encode.
     * @param separator the delimiter used between pairs of encoded digits, or an empty string to
     *                  exclude delimeters altogether.
     * @return the hex string.
     *
     * @see #toHexString(byte[], int, int, String)
     */
    public static String toHexString(byte[] bytes, String separator) {
        return toHexString(bytes, 0, bytes.length, separator);
    }

    /**
     * Encodes an array of bytes into a hex string of the form <tt>35:65:01</tt>, using the supplied
     * delimiter between each pair of digits.
     *
     * @param bytes     the bytes to encode.
     * @param offset    the offset within <tt>bytes</tt> from which to start encoding.
     * @param length    the length within <tt>bytes</tt> to for which to encode.
     * @param separator the delimiter used between pairs of encoded digits, or an empty string to
     *                  exclude delimeters altogether.
     * @return the hex string.
     *
     * @see #toHexString(byte[], String)
     */
    public static String toHexString(byte[] bytes, int offset, int length, String separator) {
        // A new instance per call, so the separator holds only for this call.
        return new HexCodec(separator).formatHex(bytes, offset, length);
    }

    /**
     * Decodes a hex string of the form <tt>35:65:01</tt>, using the default delimiter between pairs
     * of digits.
     *
     * @param hex the hex string to parse, in the form <tt>35:65:01</tt>.
     * @return the raw bytes.
     *
     * @see #parseHex(String, String)
     */
    public static byte[] parseHex(String hex) {
        return parseHex(hex, DEFAULT_SEPARATOR);
    }

    /**
     * Decodes a hex string of the form <tt>35:65:01</tt>, using the supplied delimiter between
     * pairs of digits.
     *
     * @param hex       the hex string to parse, in the form <tt>35:65:01</tt>.
     * @param separator the delimiter used between pairs of encoded digits, or an empty string to
     *                  exclude delimeters altogether.
     * @return the raw bytes.
     *
     * @see #parseHex(String)
     */
    public static byte[] parseHex(String hex, String separator) {
        return new HexCodec(separator).parse(hex);
    }

    private final String separator;

    /**
     * Creates a {@link HexCodec} instance with the supplied separator between hex digits.
     *
     * @param separator the delimiter used between pairs of encoded digits, or an empty string to
     *                  exclude delimeters altogether.
     */
    public HexCodec(String separator) {
        ArgChecks.checkNotNull(separator);
        this.separator = separator;
    }

    /**
     * Creates a {@link HexCodec} instance with <tt>:</tt> as the separator between hex digits.
     */
    public HexCodec() {
        this(DEFAULT_SEPARATOR);
    }

    /**
     * Formats binary data into a hex string.
     *
     * @param raw The binary data to format.
     * @return A string representation of the binary data.
     */
    @Override
    public String format(byte[] raw) {
        return formatHex(raw, 0, raw.length);
    }

    /**
     * Formats binary data into a hex string.
     *
     * @param raw The binary data to format.
     * @param offset The starting position within the byte array.
     * @param length Number of bytes to format.
     * @return A string representation of the binary data.
     */
    public String formatHex(byte[] raw, int offset, int length) {
        // Checks the range before any output is built, so an out-of-range call produces no partial
        // string.
        ArgChecks.checkRange(raw, offset, length);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Masked to 0..255 so negative bytes do not turn into sign-extended hex; a leading
            // zero keeps each byte two digits, so 0x05 prints as "05".
            result.append(i > 0 ? separator : "").append((raw[offset+i] & 0xFF) <= 0xF ? "0" : "")
                    .append(Integer.toHexString(raw[offset+i] & 0xFF));
        }

        return result.toString();
    }

    /**
     * Decodes a hex string and returns raw binary data.
     *
     * @param binary The hex string to be decoded.
     * @return The raw binary data.
     * @throws NumberFormatException if the supplied hex string contains invalid hex digits.
     */
    @Override
    public byte[] parse(String binary) {
        ArgChecks.checkNotNull(binary);

        // With no separator the input is read as adjacent digit pairs.
        if (separator.length() == 0) {
            return parseCompact(binary);
        }

        // Each piece between separators is parsed as one byte, so a piece may have any number of
        // digits.
        String[] elements = ByteStrings.split(binary, separator, false);
        byte[] bytes = new byte[elements.length];
        for (int i = 0; i < elements.length; i++) {
            // The cast keeps only the low eight bits; "1ff" decodes to 0xFF without error.
            bytes[i] = (byte) Integer.parseInt(elements[i], 16);
        }
        return bytes;
    }

    private byte[] parseCompact(String binary) {
        // Rounds up, so an odd length gives a final byte from one digit; "abc" decodes to 0xAB,
        // 0x0C.
        byte[] bytes = new byte[(binary.length() + 1) / 2];
        for (int i = 0, j = 0; i < binary.length(); i += 2, j++) {
            // Clamps the last pair to the end of the string so an odd length does not run past it.
            String hexPair = binary.substring(i, i + 2 > binary.length() ? binary.length() : i + 2);
            bytes[j] = (byte) Integer.parseInt(hexPair, 16);
        }
        return bytes;
    }
}
