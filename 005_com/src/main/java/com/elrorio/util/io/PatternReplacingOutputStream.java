/*
 * Passes bytes through to the wrapped stream and writes the replacement wherever the pattern
 * occurs. Each byte is pushed into a PatternBuffer sized to the pattern length. On a match,
 * consumeMatch is called and the replacement is written. Otherwise one pending byte is forwarded.
 * close writes out whatever the matcher still holds and then closes the wrapped stream.
 */
package com.elrorio.util.io;

import com.elrorio.util.Config;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A filtered {@link OutputStream} that replaces occurrences of a byte array within the data stream
 * with an alternate byte array.
 */
public class PatternReplacingOutputStream extends OutputStream {

    private final OutputStream  out;
    private final byte[]        pattern;
    private final byte[]        replacement;
    private final PatternBuffer matcher;

    public PatternReplacingOutputStream(OutputStream out, byte[] pattern, byte[] replacement) {
        Config.requireNonNull(out);
        this.out = out;
        Config.requireNonNull(pattern);
        this.pattern = pattern;
        Config.requireNonNull(replacement);
        this.replacement = replacement;
        matcher = new PatternBuffer(this.pattern.length);
    }

    @Override
    public void write(int b) throws IOException {
        matcher.push(b);
        if (matcher.matches(pattern)) {
            matcher.consumeMatch();
            out.write(replacement);
            // Returning here means nothing from the matcher is forwarded for the byte that
            // completed a match.
            return;
        }
        if (matcher.hasPending()) {
            out.write(matcher.next());
        }
    }

    @Override
    public void flush() throws IOException {
        // The bytes held in the matcher are not forwarded here, so they stay unwritten until
        // close.
        out.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            while(!matcher.isEmpty()) {
                int value = matcher.next();
                out.write(value & 0xFF);
            }
        } finally {
            // Closes the wrapped stream even if draining the matcher throws.
            out.close();
        }
    }
}
