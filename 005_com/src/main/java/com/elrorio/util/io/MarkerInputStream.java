/*
 * Passes a source through while replacing each occurrence of a marker byte sequence with a
 * replacement sequence. Only the single-byte read is overridden, so the inherited bulk reads also
 * go through the substitution. Output is staged in buffered: read drains it first and pulls from
 * the source only when it is empty. A byte equal to the marker's first byte triggers matchMarker,
 * which reads ahead and loads buffered with either the replacement or the bytes it consumed.
 */
package com.elrorio.util.io;

import java.io.IOException;
import java.io.InputStream;

import static com.elrorio.util.ArgChecks.checkAtLeast;
import static com.elrorio.util.ArgChecks.checkNotNull;

public class MarkerInputStream extends InputStream {
    private static final String[] STRINGS = {decode(""), decode("")};

    private final InputStream source;
    private final byte[] marker;
    private final byte[] replacement;

    private final ArrayInputStream buffered;
    /**
     * Collects the bytes read while a match is attempted, sized to the marker length.
     */
    private final ByteArrayBuffer pending;

    public MarkerInputStream(InputStream source, byte[] marker, byte[] replacement) {
        checkNotNull(source);
        this.source = source;

        checkAtLeast(marker.length, 0L, STRINGS[1]);
        this.marker = marker;
        checkAtLeast(replacement.length, 0L, STRINGS[0]);
        this.replacement = replacement;

        this.buffered = new ArrayInputStream(new byte[0]);
        this.pending = new ByteArrayBuffer(this.marker.length);

    }

    @Override
    public int read() throws IOException {
        // Bytes staged by an earlier match come out before any new source byte. Replayed bytes are
        // not tested against the marker again.
        int read = buffered.read();
        if (read != -1) {
            return read;
        }

        read = source.read();
        if (read == -1) {
            return read;
        }

        if (read == marker[0]) {
            matchMarker(read);
            // Returns the first staged byte, and the rest follow on later calls.
            read = buffered.read();
        }

        return read;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }

    // Reads the rest of a possible marker: a full match is replaced, otherwise the bytes read are replayed.
    private void matchMarker(int read) throws IOException {
        // Called only after buffered has returned -1, so no staged bytes remain when pending is
        // refilled.
        pending.reset();
        pending.write(read);

        int index = 1;
        while (index < marker.length && (read = source.read()) != -1) {
            pending.write(read);

            // With marker {1,2,3} and source 1,2,5, the mismatch on 5 replays 1,2,5 unchanged.
            if (read != marker[index]) {
                buffered.reset(pending.getBuffer(), 0, pending.size());
                return;
            }

            index++;
        }

        // Reaching here with read not -1 means every marker byte matched. With marker {1,2,3} and
        // source 1,2,3,4, read yields the replacement and then 4. A marker of length 1 skips the
        // loop and is replaced at once.
        if (read != -1) {
            buffered.reset(replacement, 0, replacement.length);
        } else {
            buffered.reset(pending.getBuffer(), 0, pending.size());
        }
    }

    // Restores an encoded string constant.
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 117;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
