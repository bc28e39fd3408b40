/*
 * Tries a list of stream readers against one resource and returns the first result that comes back
 * without an exception. Every attempt opens a fresh input stream from the resource and closes it
 * afterwards, so one failed reader never leaves a half-read stream for the next.
 */
package com.elrorio.util.io;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a resource with each of the given readers in turn and returns the result of the first one that succeeds.
 */
public class FirstSuccessfulReader {

    private static final String message;

    // decodes the obfuscated string constant
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 14;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 86;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        message = new String(chars).intern();
    }

    @SafeVarargs
    public static <T> T readFirst(StreamResource resource, StreamReader<T>... readers) throws IOException {

        // Readers run in the order given. If there are none, or all of them fail, control falls
        // through to the IOException below.
        for (StreamReader<T> reader : readers) {

            try {
                return readWith(resource, reader);
            } catch (Exception e) {
                /* try next */
            }
        }

        throw new IOException(message);
    }

    private static <T> T readWith(StreamResource resource, StreamReader<T> reader) throws Exception {

        InputStream inputStream = resource.getInputStream();
        // The stream is closed whether read returns or throws, and closeQuietly keeps a close
        // error from hiding the read result.
        try {
            return reader.read(inputStream);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    private FirstSuccessfulReader() {
    }
}
