/*
 * Reads and writes single chunks in HTTP chunked coding. A chunk is a hexadecimal size line,
 * optionally followed by ';'-joined extensions and then CRLF, then exactly that many data bytes
 * and a closing CRLF. readValue runs readHeader, readData and skipLineEnd in that order, and
 * writeValue mirrors it with writeHeader, the data and CRLF. The nested Header carries the parsed
 * size and extensions between the read steps.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.util.IoUtils;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.ArrayUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class ChunkCodec {

    private static final byte[] crlf = { '\r', '\n' };
    private static final int hexRadix = 16;
    private static final int readBlockSize = 8192;

    /**
     * Returns null only when readHeader gets no line from IoUtils. Otherwise the chunk owns a
     * fresh array starting at offset 0; a header of "1a", for example, yields 26 data bytes.
     */
    public static Chunk readValue(InputStream stream) throws IOException {
        Header header = readHeader(stream);
        if (header == null) {
            return null;
        }
        byte[] data = readData(stream, header.length);
        skipLineEnd(stream);
        return new Chunk(data, 0, data.length, header.extensions);
    }

    public static void writeValue(Chunk chunk, OutputStream stream) throws IOException {
        writeHeader(chunk, stream);
        // A zero-length chunk skips the data write but still gets the closing CRLF, so an empty
        // chunk without extensions comes out as "0", CRLF, CRLF.
        if (chunk.length > 0) stream.write(chunk.data, chunk.offset, chunk.length);
        stream.write(crlf);
    }

    private static Header readHeader(InputStream stream) throws IOException {
        byte[] line = IoUtils.readUntilDelimiter(stream, crlf, false);
        if (line == null) {
            return null;
        }

        String lineText = new String(line, StandardCharsets.US_ASCII);
        String[] tokens = ByteStrings.split(lineText, "", false);
        // parseInt with radix 16 accepts a leading '-', so "-1" parses to -1 and must be rejected
        // below. Non-hex text, or a size beyond the int range, throws NumberFormatException
        // instead.
        int length = Integer.parseInt(tokens[0], hexRadix);
        if (length < 0) {
            throw new IOException("Invalid chunk size: " + tokens[0]);
        }
        // Tokens after the size become the extensions; with none, an empty array is used so that
        // the Chunk constructor's null check passes.
        String[] extensions = tokens.length > 1 ? ArrayUtils.copy(tokens, 1, new String[tokens.length - 1]) : new String[0];
        return new Header(length, extensions);
    }

    private static void writeHeader(Chunk chunk, OutputStream stream) throws IOException {
        // Integer.toString gives lowercase hex, so a length of 26 with the extension "a=1"
        // produces the line "1a;a=1".
        StringBuilder lineText = new StringBuilder(Integer.toString(chunk.length, hexRadix));
        for (String extension : chunk.extensions) lineText.append(';').append(extension);
        stream.write(lineText.toString().getBytes(StandardCharsets.US_ASCII));
        stream.write(crlf);
    }

    private static byte[] readData(InputStream stream, int length) throws IOException {
        // The block is capped at 8192 bytes so that a large declared size is not allocated up
        // front. A size of 20000 is read in pieces of at most 8192, 8192 and 3616 bytes, and a
        // size of 0 skips the loop.
        byte[] block = new byte[Math.min(length, readBlockSize)];
        ByteArrayOutputStream data = new ByteArrayOutputStream(block.length);
        int remaining = length;
        while (remaining > 0) {
            // read may return fewer bytes than asked for, so the loop repeats until remaining
            // reaches 0; end of stream before that raises EOFException.
            int count = stream.read(block, 0, Math.min(remaining, block.length));
            if (count < 0) {
                throw new EOFException();
            }
            data.write(block, 0, count);
            remaining -= count;
        }
        return data.toByteArray();
    }

    private static void skipLineEnd(InputStream stream) throws IOException {
        // Consumes two bytes without checking that they are CR and LF; only their count is used.
        for (int i = 0; i < crlf.length; i++) IoUtils.readUnsignedByte(stream);
    }

    private static class Header {

        private static final String[] toStringLabels;

        static {
            // Fills both label slots that toString places around the length.
            String[] values = new String[2];
            decodeAll("", '\r', 85, values, 0);
            toStringLabels = values;
        }

        public final int length;
        public final String[] extensions;

        private Header(int length, String... extensions) {
            this.length = length;
            this.extensions = extensions;
        }

        @Override
        public String toString() {
            return new StringBuilder().append(toStringLabels[1])
                .append(length)
                .append(toStringLabels[0])
                .append(Arrays.toString(extensions))
                .append('}')
                .toString();
        }

        // Splits packed text into length-prefixed pieces and decodes each into values, starting at index count.
        private static int decodeAll(String packed, char firstLength, int key, String[] values, int count) {
            int position = 0;
            int length = firstLength;
            while (true) {
                values[count++] = decode(packed.substring(position, Math.min(position + length, packed.length())), key);
                position += length;
                if (position >= packed.length()) {
                    return count;
                }
                length = packed.charAt(position++);
            }
        }

        /**
         * XORs each char with key ^ mask[i % 7] using this class's own seven-entry mask.
         */
        private static String decode(String text, int key) {
            int[] mask = { 61, 8, 14, 48, 115, 76, 35 };
            char[] chars = text.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
            }
            return new String(chars).intern();
        }

    }

    private ChunkCodec() { }

}
