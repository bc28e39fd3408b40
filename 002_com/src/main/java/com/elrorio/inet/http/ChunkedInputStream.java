package com.elrorio.inet.http;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 Used to convert a chunked transfer-encoded stream into a continuous stream.
 */
class ChunkedInputStream extends FilterInputStream {
    private DataInputStream dataIn;
    private byte[] singleByte = new byte[1];
    private int chunkRemaining = 0;
    private int totalLength;
    private Vector trailerNames = null;
    private Vector trailerValues = null;

    private static final String lineDelimiter = new String(xorDecode(toCharBuffer("")));
    private static final String invalidChunkMessage = xorDecode(toCharBuffer(""));

    /**
     Constructs a new <code>ChunkedInputStream<code>.

     @param in <code>InputStream</code> to read chunks from
     */
    public ChunkedInputStream(InputStream in) {
        super(new DataInputStream(in));
        this.dataIn = (DataInputStream) this.in;
        this.totalLength = 0;
    }

    /**
     Reads the next byte from this buffer. This method blocks until the
     requested byte is available, reaches the end of the stream, or an
     error occurs.

     @return The next byte read from the stream, or -1 at end of stream.
     @throws IOException Generic network error.
     */
    public int read() throws IOException {
        if (read(this.singleByte, 0, 1) == -1) return -1;
        return this.singleByte[0] & 0xff;
    }

    /**
     Reads up to len bytes of data from this buffer into an array.
     The requested bytes are copied into <code>b</code> starting at
     <code>offset</code>. This method blocks until at least one byte
     is available or an error occurs.

     @param b The byte array to receive the stream bytes.
     @param offset The offset in array b.
     @param len The number of bytes requested.
     @return The number of bytes read, or -1 at end of stream.
     @throws IOException Generic network error.
     */
    public int read(byte[] b, int offset, int len) throws IOException {
        if (this.chunkRemaining == 0) {
            readChunkSize();
            if (this.chunkRemaining == 0) return -1;
        }

        int count = Math.min(this.chunkRemaining, len);
        int n = this.dataIn.read(b, offset, count);

        if (n != -1) this.chunkRemaining -= n;
        else throw new EOFException(); // the stream ended inside a chunk

        return n;
    }

    private void readChunkSize() throws IOException {
        // Read lines until the readLine does not return an empty string.
        String line = readLine();
        while (line != null && line.length() == 0) {
            line = readLine();
        }
        if (line == null) throw new EOFException();

        // Trim the chunk and make sure it's a valid hex number
        line = line.trim();
        try {
            this.chunkRemaining = Integer.parseInt(line, 16);
        } catch (NumberFormatException nfe) {
            throw new IOException(invalidChunkMessage);
        }
        this.totalLength += this.chunkRemaining;

        // If the chunk remaining is zero then the trailers are next.
        if (this.chunkRemaining == 0) readTrailers();
    }

    private void readTrailers() throws IOException {
        this.trailerNames = new Vector();
        this.trailerValues = new Vector();

        String line = null;
        while ((line = readLine()) != null && line.length() != 0) {
            // Parse the trailer line
            int colon = line.indexOf(':');
            if (colon == -1) continue;
            String name = line.substring(0, colon).toLowerCase().trim();
            String value = line.substring(colon + 1).trim();

            this.trailerNames.addElement(name.toLowerCase());
            this.trailerValues.addElement(value);
        }
    }

    /**
     Returns the value of the specified trailer field or <code>null</code> if
     no such field exists.

     @param name Name of field to return.
     @return Value of the field, or null if no such field exists.
     */
    public String getHeader(String name) {
        if (!hasTrailers()) return null;
        int index = this.trailerNames.indexOf(name.toLowerCase());
        if (index == -1) return null;
        return (String) this.trailerValues.elementAt(index);
    }

    /**
     Returns an enumeration of string trailer field names.

     @return Enumeration of string field names.
     */
    public Enumeration getHeaderNames() {
        if (!hasTrailers()) return null;
        return this.trailerNames.elements();
    }

    /**
     Returns total length of the chunked stream.
     Total length is only available after reading
     all the stream. Trailers must be read before
     this method is called or it always returns -1.

     @return Total length of the chunked stream, or -1 if unknown.
     */
    public int getContentLength() {
        if (!hasTrailers()) return -1;
        return this.totalLength;
    }

    /**
     Returns <code>true</code> if trailers have been read, or
     <code>false</code> otherwise.

     @return <code>true</code> if trailers have been read, or
     <code>false</code> otherwise.
     */
    public boolean hasTrailers() {
        return this.trailerNames != null;
    }

    /*
     Reads one line from the chunk stream, without its delimiter.
     Returns null at the end of the stream when nothing was read.
    */
    private String readLine() throws IOException {
        StringBuffer s = new StringBuffer();
        int prefixMatch = 0;

        while (true) {
            if (prefixMatch == lineDelimiter.length()) break;
            int b = this.dataIn.read();

            // At the end of the stream, return what was read;
            // a partly matched delimiter is dropped.
            if (b == -1) {
                if (s.length() == 0) return null;
                break;
            }

            // Check if the next character matches the next delimiter
            // char. If not, fall through and add what matched
            // so far (if anything) to the buffer.
            char c = (char) b;
            if (c == lineDelimiter.charAt(prefixMatch)) {
                prefixMatch++;
                continue;
            }

            // Put the matched prefix in the buffer to return.
            if (prefixMatch > 0) {
                String match = lineDelimiter.substring(0, prefixMatch);
                s.append(match);
                prefixMatch = 0;
                // The current character is not checked again against
                // the start of the delimiter.
            }

            // Non-prefix character, so just add it to the buffer.
            s.append(c);
        }

        return s.toString();
    }

    private static char[] toCharBuffer(String s) {
        char[] buf = s.toCharArray();
        if (buf.length == 1) buf[0] = (char) (buf[0] ^ 14);
        return buf;
    }

    private static String xorDecode(char[] buf) {
        for (int i = 0, len = buf.length; i < len; ++i) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 14;
                    break;
            }
            buf[i] = (char) (buf[i] ^ key);
        }
        return new String(buf).intern();
    }
}
