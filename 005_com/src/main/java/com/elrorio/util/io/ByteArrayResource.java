/*
 * Wraps a byte array as a stream resource that can be read and written. Each read opens a fresh
 * ByteArrayInputStream over whatever array data holds at that moment. Writes go through a
 * ByteArrayResourceOutputStream that is handed this resource. data is package-visible and
 * non-final, so code in this package can swap the array. Whether an empty array counts as readable
 * is fixed at construction by allowEmptyRead.
 */
package com.elrorio.util.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static com.elrorio.util.ArrayUtils.toHexString;
import static com.elrorio.util.ArgChecks.checkNotNull;

public class ByteArrayResource implements StreamResource {
    private static final String STRING = decode("");

    byte[] data;
    /**
     * When false, the resource reports itself unreadable until data holds at least one byte.
     */
    private final boolean allowEmptyRead;

    public ByteArrayResource(byte[] data, boolean allowEmptyRead) {
        checkNotNull(data);

        this.data = data;
        this.allowEmptyRead = allowEmptyRead;
    }

    /**
     * Both convenience constructors that leave the flag out allow empty reads.
     */
    public ByteArrayResource(byte[] data) {
        this(data, true);
    }

    public ByteArrayResource(boolean allowEmptyRead) {
        this(new byte[0], allowEmptyRead);
    }

    public ByteArrayResource() {
        this(true);
    }

    @Override
    public boolean writeAllowed() {
        return true;
    }

    @Override
    public boolean readAllowed() {
        // A fresh no-arg resource has length 0 and allowEmptyRead true, so it is readable and
        // yields an empty stream.
        return data.length > 0 || allowEmptyRead;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        // Each call creates a new stream, so several readers each start at byte 0.
        return new ByteArrayInputStream(data);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return new ByteArrayResourceOutputStream(this);
    }

    /**
     * Returns the held array itself, so changes made to it are seen by later streams.
     */
    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return STRING + toHexString(data) + '}';
    }

    // Restores an encoded string constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 102;
                    break;
                case 1:
                    key = 58;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
