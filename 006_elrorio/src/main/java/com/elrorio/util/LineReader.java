package com.elrorio.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extends an input stream to provide the ability to obtain a line at at time
 * (similar to a BufferedReader) when reading bytes from a stream.
 */
public class LineReader extends FilterInputStream {

    private char[] delim = {'\r', '\n'};
    private boolean hasDelimiter = false;
    private boolean endOfStream = false;

    /**
     * Create a new line reader for the specified input stream.
     * @param in input stream to read from
     */
    public LineReader(InputStream in) {
        super(in);
    }

    /**
     * Create a new line reader for the specified input stream.
     * @param in input stream to read from
     * @param delimiter high level delimiter
     */
    public LineReader(InputStream in, char[] delimiter) {
        this(in);
        this.delim = delimiter;
    }

    /**
     * Determines whether a line delimiter was detected.  This method should
     * only be executed prior to update to next delimiter.
     * @return <code>true</code> if a delimiter was detected, <code>false</code>
     * if a line was returned only due to the end of file.
     */
    public boolean hasDelimiter() {
        return hasDelimiter;
    }

    /**
     * Returns the next line using the specified charset or <code>null</code>
     * if the end of the stream has been reached.
     * @param charset charset to convert to java string with
     * @return the next line of text available from the underlying 
     * InputStream, or null if the end of the stream has been reached
     * @throws IOException on I/O error
     */
    public String readLine(String charset) throws IOException {
        hasDelimiter = false;
        ByteBuffer buffer = new ByteBuffer();

        // number of delimiter characters matched so far
        int index = 0;

        if (endOfStream) {
            return null;
        }

        while (!endOfStream) {

            int c = in.read();

            if (c == -1) {
                // if end of file then stop
                endOfStream = true;
                if (buffer.length() == 0) {
                    return null;
                }
                break;
            }

            buffer.append((byte)c);

            // first look for an exact match
            if (delim[index] == c) {
                index++;
                // otherwise if this character sequence didn't match, then check
                // to see if this restarts a match attempt
            } else {
                if (index != 0) {
                    index = 0;
                }
                if (delim[index] == c) {
                    index++;
                }
            }

            if (index == delim.length) {
                hasDelimiter = true;
                break;
            }
        }

        byte[] bytes = null;

        if (hasDelimiter) {

            if (endOfStream && buffer.length() == delim.length) {
                return null;
            }
            // strip off delim characters from returned line
            bytes = new byte[buffer.length() - delim.length];

        } else {

            bytes = new byte[buffer.length()];
        }

        System.arraycopy(buffer.toByteArray(), 0, bytes, 0, bytes.length);

        if (charset != null) {
            return new String(bytes, charset);
        } else {
            return new String(bytes);
        }
    }

    /**
     * Returns the next line or <code>null</code> if the end of the stream has
     * been reached.
     * @return a String containing the contents of the line, not including any
     *         line-termination characters, or null if the end of the stream
     *         has been reached
     * @throws IOException on I/O error
     */
    public String readLine() throws IOException {
        return readLine(null);
    }
}
