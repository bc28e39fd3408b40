package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A generic {@link StreamResource} object that consists of a pair of input and
 * output streams that are not associated with each other.
 *
 * @see StreamResource
 */
public class StreamPair implements StreamResource {

    private final InputStream input;

    private final OutputStream output;

    private static final String[] TEXTS = { decode(""), decode(""), decode("") };

    // Applies this class's XOR mask to an embedded string
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 51;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 43;
                    break;
                case 3:
                    mask = 27;
                    break;
                default:
                    mask = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Constructs a StreamResource based on a pair of input and output streams
     *
     * @param input  input stream for reading
     * @param output output stream for writing
     */
    public StreamPair(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    public boolean isWritable() {
        return output != null;
    }

    public boolean isReadable() {
        return input != null;
    }

    /**
     * Returns the underlying input stream
     *
     * @return Input stream for this instance
     *
     * @throws IOException if {@code this} object is not readable
     */
    public InputStream openInputStream() throws IOException {
        if (PropertiesStorage.flag == 0 && input == null) throw new IOException(TEXTS[0]);
        return input;
    }

    /**
     * Returns the underlying output stream
     *
     * @return Output stream for this instance
     *
     * @throws IOException if {@code this} object is not writable
     */
    public OutputStream openOutputStream() throws IOException {
        if (PropertiesStorage.flag == 0 && output == null) throw new IOException(TEXTS[0]);
        return output;
    }

    @Override
    public String toString() {
        return TEXTS[1] + input + TEXTS[2] + output + '}';
    }

}
