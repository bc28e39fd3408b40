/*
 * Cuts a byte buffer into pieces at delimiter matches, reading from a position that only moves
 * forward. nextToken finds the next match, returns the bytes before it and steps past it. When
 * delimiters are returned as well, the matched bytes wait in pendingDelimiter and come out on the
 * following call. With ',' as a single-byte delimiter, "a,,b" gives a, an empty piece, then b.
 */
package com.elrorio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Splits a {@link ByteBuffer} into the pieces between delimiters. The delimiter is either one byte
 * sequence (multiByte {@code true}) or a set of single delimiter bytes. Empty pieces between two
 * delimiters are returned; nothing is returned after a delimiter that ends the buffer.
 */
public class ByteBufferTokenizer implements Enumeration<ByteBuffer> {

    private final byte[] data;
    private final byte[] delimiter;
    private final boolean multiByte;
    private final boolean returnDelimiters;
    private int position;
    /**
     * Holds a matched delimiter between calls. hasMoreElements counts it, so a delimiter that ends
     * the data is still handed out.
     */
    private ByteBuffer pendingDelimiter;

    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean multiByte, boolean returnDelimiters) {
        this.data = buffer.toByteArray();
        this.delimiter = delimiter;
        this.multiByte = multiByte;
        this.returnDelimiters = returnDelimiters;
    }

    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter, boolean multiByte) {
        this(buffer, delimiter, multiByte, false);
    }

    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter) {
        this(buffer, delimiter, false, false);
    }

    public boolean hasMoreElements() {
        return pendingDelimiter != null || position < data.length;
    }

    public ByteBuffer nextElement() {
        return nextToken();
    }

    public ByteBuffer nextBuffer() {
        return nextToken();
    }

    public ByteBuffer nextToken() {
        if (pendingDelimiter != null) {
            ByteBuffer d = pendingDelimiter;
            pendingDelimiter = null;
            return d;
        }
        // Empty input yields no elements at all, not one empty piece.
        if (position >= data.length) {
            throw new NoSuchElementException();
        }
        int start = position;
        int end = data.length;
        int delimiterLength = 0;
        for (int i = start; i < data.length; i++) {
            int match = matchAt(i);
            if (match > 0) {
                end = i;
                delimiterLength = match;
                break;
            }
        }
        // With no match, end is the data length and the delimiter length is 0. Position therefore
        // reaches the end, and hasMoreElements turns false.
        position = end + delimiterLength;
        if (returnDelimiters && delimiterLength > 0) {
            pendingDelimiter = slice(end, position);
        }
        return slice(start, end);
    }

    private int matchAt(int i) {
        if (!multiByte) {
            // Any one byte of the set matches, with length 1. An empty set never matches, so the
            // rest of the data comes out as one piece.
            for (byte d : delimiter) {
                if (data[i] == d) {
                    return 1;
                }
            }
            return 0;
        }
        // A multi-byte delimiter that is cut off by the end of the data does not match and stays
        // inside the last piece.
        if (delimiter.length == 0 || i + delimiter.length > data.length) {
            return 0;
        }
        for (int j = 0; j < delimiter.length; j++) {
            if (data[i + j] != delimiter[j]) {
                return 0;
            }
        }
        return delimiter.length;
    }

    private ByteBuffer slice(int start, int end) {
        ByteBuffer piece = new ByteBuffer(end - start);
        piece.append(data, start, end - start);
        return piece;
    }
}
