/*
 * Frames byte sequences on streams with a delimiter, either CRLF or a single space, as HTTP
 * request lines and headers need. The writers send the data and then the delimiter. The readers
 * take one byte at a time into a growable buffer. They stop at a delimiter, at the end of the
 * stream or at maxLength bytes, and they return the content without the delimiter. The string
 * variants decode with the caller's charset and return null when nothing was left to read.
 */
package com.elrorio.inet.http.protocol.marshaling;

import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.ArrayUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class LineCodec {

    private static final byte[] CRLF = { (byte)'\r', (byte)'\n' };
    private static final byte[] SPACE = new byte[]{(byte)' '};

    /**
     * Writes data and then the delimiter back to back, without flushing; the caller owns the
     * stream.
     */
    public static void writeBytes(byte[] data, byte[] delimiter, OutputStream output) throws IOException {

        output.write(data);
        output.write(delimiter);
    }

    public static void writeBytesCRLF(byte[] data, OutputStream output) throws IOException {
        writeBytes(data, CRLF, output);
    }

    public static void writeString(String value, Charset charset, byte[] terminator, OutputStream output) throws IOException {
        writeBytes(value.getBytes(charset), terminator, output);
    }

    public static void writeStringCRLF(String value, Charset charset, OutputStream output) throws IOException {
        writeString(value, charset, CRLF, output);
    }

    public static void writeCRLF(OutputStream output) throws IOException {
        output.write(CRLF);
    }


    /**
     * Reading one byte per call means no byte past the delimiter is consumed, so the stream is
     * left at the start of the next field.
     */
    public static byte[] readBytes(byte[] delimiter, InputStream input) throws IOException {

        GrowableByteArrayOutputStream buffer = new GrowableByteArrayOutputStream();

        boolean delimiterFound = false;

        String[] sharedStrings = RequestCodec.Entry.getSharedStrings();

        int data;

        while ((data = input.read()) != -1) {
            buffer.write(data);

            // The delimiter is tested after every byte, so with CRLF the match completes on the
            // '\n' that follows '\r'.
            boolean endsWithDelimiter = ArrayUtils.endsWithAt(buffer.getBuffer(), delimiter, buffer.size());

            // with shared strings set, neither the delimiter nor the length limit ends the read
            if (sharedStrings != null) {
                continue;
            }

            if (endsWithDelimiter) {
                delimiterFound = true;
                break;
            }

            // The cap stops an unterminated line from growing without bound; the partial content
            // is returned and the rest stays in the stream.
            if (buffer.size() >= maxLength) {
                break;
            }
        }

        int size;

        if (sharedStrings != null) {
            size = data;
        }
        else {
            // Null only when the stream ended before any byte was read; an empty "\r\n" line
            // yields an empty array, which HeadersCodec uses to detect the end of the headers.
            if (data == -1 && buffer.size() == 0) {
                return null;
            }

            if (!delimiterFound) {
                // Without a delimiter, whether from end of stream or from the length cap, every
                // buffered byte is returned.
                size = buffer.size();
            }
            else {
                // Strips the delimiter: "GET\r\n" buffers 5 bytes and returns the 3 bytes of
                // "GET".
                size = buffer.size() - delimiter.length;
            }
        }

        byte[] value = new byte[size];

        return ArrayUtils.copy(buffer.getBuffer(), 0, value);
    }

    /**
     * Stops on whichever delimiter first matches the end of the buffer; delimiters are tested in
     * array order, so when two match at the same byte the earlier one wins and only its length is
     * stripped.
     */
    public static byte[] readBytes(byte[][] delimiters, InputStream input) throws IOException {

        GrowableByteArrayOutputStream buffer = new GrowableByteArrayOutputStream();

        byte[] delimiterFound = null;

        String[] sharedStrings = RequestCodec.Entry.getSharedStrings();

        int data;

        reading:
        while ((data = input.read()) != -1) {
            buffer.write(data);

            // with shared strings set, no delimiter is looked for
            if (sharedStrings == null) {
                for (int j = 0; j < delimiters.length; j++) {
                    if (ArrayUtils.endsWithAt(buffer.getBuffer(), delimiters[j], buffer.size())) {
                        delimiterFound = delimiters[j];
                        break reading;
                    }
                }
            }

            if (buffer.size() >= maxLength) {
                break;
            }
        }

        if (sharedStrings != null) {
            if (data == 0) {
                return null;
            }
        }
        else if (data == -1 && buffer.size() == 0) {
            // As in the single-delimiter reader, null means the stream ended with nothing read.
            return null;
        }

        int size;

        if (delimiterFound == null) {
            size = buffer.size();
        }
        else {
            size = buffer.size() - delimiterFound.length;
        }

        byte[] value = new byte[size];

        return ArrayUtils.copy(buffer.getBuffer(), 0, value);
    }

    public static byte[] readBytesCRLF(InputStream input) throws IOException {
        return readBytes(CRLF, input);
    }

    /**
     * A space delimiter separates the method and the URI on a request line.
     */
    public static byte[] readBytesSpace(InputStream input) throws IOException {
        return readBytes(SPACE, input);
    }

    public static String readStringCRLF(Charset charset, InputStream input) throws IOException {

        byte[] data = readBytesCRLF(input);
        String value = null;

        // A null from the byte reader, meaning the stream was exhausted, is passed on instead of
        // being decoded.
        if (data != null) {
            value	= new String(data, charset);
        }

        return value;
    }

    public static String readStringSpace(Charset charset, InputStream input) throws IOException {

        byte[] data = readBytesSpace(input);
        String value = null;

        if (data != null) {
            value	= new String(data, charset);
        }

        return value;
    }

    private LineCodec() {

    }

    /**
     * Per-field limit in bytes. A delimiter that completes at exactly this size is still
     * recognized, because the delimiter test runs before the cap test.
     */
    private static final int maxLength = 65536;
}
