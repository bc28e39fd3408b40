/*
 * Wraps a byte stream as a character reader that undoes POP dot-stuffing: a dot that starts a line
 * after CR LF is remembered, and a dot right after it is dropped, so ".." at line start comes out
 * as ".". The single-character read() does all the work, tracking the last three characters and
 * how many terminator bytes have matched. The array read() just calls it once per character. When
 * the match count reaches the terminator length, read() returns -1 and the array read() stops.
 */
package com.elrorio.inet.pop;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class PopMessageReader extends InputStreamReader {
    private static final byte CR = '\r';
    private static final byte LF = '\n';
    private static final byte DOT = '.';
    /**
     * Byte sequence that ends the message; reading stops once it has been matched.
     */
    private static final byte[] terminator = new byte[0];
    /**
     * Number of terminator bytes matched so far.
     */
    private int matchIndex = 0;
    /**
     * The last characters returned, newest first, or -1 until enough have been read; read() checks
     * previous for LF and beforePrevious for CR to tell that a dot begins a line.
     */
    private int current = -1;
    private int previous = -1;
    private int beforePrevious = -1;
    /**
     * Set when a dot has been read at the start of a line.
     */
    private boolean pendingDot = false;

    /**
     * Creates a new PopMessageReader instance
     *
     * @param inputStream the InputStream
     */
    public PopMessageReader(InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Fills up to i2 characters from offset i and returns how many were stored, or -1 if the first
     * call already hit the end; with two characters left and i2 of 4 it returns 2, and the next
     * call returns -1.
     */
    @Override
    public int read(char[] cArray, int i, int i2) throws IOException {
        // The branches that test b are followed as written only while PopException.enabled is
        // false; the comments below describe that path.
        boolean b = PopException.enabled;
        int n = 0;
        int count = 0;
        while (count < i2) {
            int next = this.read();
            this.current = next;
            if (b) {
                break;
            }
            if (next == -1) {
                int result = n;
                if (b) {
                    return result;
                }
                if (result == 0) {
                    return -1;
                }
                return result;
            }
            int incremented = n + 1;
            n = incremented;
            cArray[i++] = (char) this.current;
            ++count;
            if (!b) continue;
        }
        return n;
    }

    /**
     * Reads one character. Returns -1 once the terminator has been matched and
     * drops the second dot of a doubled dot that follows a CRLF.
     */
    @Override
    public int read() throws IOException {
        boolean b = PopException.enabled;
        int n = this.matchIndex;
        int m = PopMessageReader.terminator.length;
        int value;
        PopMessageReader reader;
        block1:
        {
            block2:
            {
                block3:
                {
                    // A fully matched terminator ends the message, so later calls keep returning
                    // -1 without reading the stream.
                    if (!b) {
                        if (n == m) {
                            return -1;
                        }
                        this.current = super.read();
                        // The new character is compared with the next expected terminator byte,
                        // and a match advances matchIndex.
                        n = PopMessageReader.terminator[this.matchIndex];
                        if (b) {
                            break block3;
                        }
                        m = this.current;
                    }
                    if (n == m) {
                        ++this.matchIndex;
                        if (!b) {
                            break block2;
                        }
                    }
                    n = this.matchIndex;
                }
                // On a mismatch the partial match is dropped and the same character is tried again
                // as the first terminator byte, so a match that restarts on this character is not
                // missed.
                if (!b) {
                    if (n != 0) {
                        this.matchIndex = 0;
                    }
                    n = PopMessageReader.terminator[this.matchIndex];
                }
                value = this.current;
                if (b) {
                    break block1;
                }
                if (n == value) {
                    ++this.matchIndex;
                }
            }
            reader = this;
            if (b) {
                reader.pendingDot = false;
                this.beforePrevious = this.previous;
                this.previous = this.current;
                return this.current;
            }
            // Whatever happened with the terminator, the character now goes through dot handling,
            // compared with 46, the DOT value.
            n = reader.current;
            value = 46;
        }
        if (n == value) {
            int prev = this.previous;
            int expected = 10;
            PopMessageReader lineReader;
            block4:
            {
                block5:
                {
                    // A dot after CR then LF starts a line, so it is returned and marked pending
                    // so that a dot right after it can be dropped.
                    if (!b) {
                        if (prev == expected) {
                            prev = this.beforePrevious;
                            expected = 13;
                            if (b) {
                                break block5;
                            }
                            if (prev == expected) {
                                this.pendingDot = true;
                                if (!b) {
                                    this.beforePrevious = this.previous;
                                    this.previous = this.current;
                                    return this.current;
                                }
                            }
                        }
                        lineReader = this;
                        if (b) {
                            break block4;
                        }
                        prev = lineReader.previous;
                        expected = 46;
                    }
                }
                // This is a dot right after a dot. If the first one opened the line, this one is
                // skipped and the character returned by the nested read() call takes its place, so
                // ".." at line start yields ".".
                if (prev == expected) {
                    PopMessageReader dotReader = this;
                    if (!b) {
                        if (dotReader.pendingDot) {
                            this.pendingDot = false;
                            this.current = this.read();
                            if (!b) {
                                this.beforePrevious = this.previous;
                                this.previous = this.current;
                                return this.current;
                            }
                        }
                        dotReader = this;
                    }
                    // A dot after a dot that did not open a line is passed through, and the mark
                    // is cleared.
                    dotReader.pendingDot = false;
                    if (!b) {
                        this.beforePrevious = this.previous;
                        this.previous = this.current;
                        return this.current;
                    }
                }
                lineReader = this;
            }
            // Any character other than a dot that directly follows a line-opening dot clears the
            // mark, so only an immediate second dot is ever dropped.
            lineReader.pendingDot = false;
            if (b) {
                reader = this;
                reader.pendingDot = false;
            }
        } else {
            reader = this;
            reader.pendingDot = false;
        }
        // The history is shifted so that the next call sees this character as previous.
        this.beforePrevious = this.previous;
        this.previous = this.current;
        return this.current;
    }
}
