/*
 * Copies characters from a reader to a writer, writing the to separator for each complete
 * occurrence of the from separator and passing every other character through unchanged; the
 * streams, block size, listener and running total come from TextCopier, and progress goes out
 * through its report method.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies text, writing the line separator <code>to</code> in place of each <code>from</code>
 * (FTP ASCII type: the local separator and CRLF).
 */
class TextConverter extends TextCopier {

    private final String from;
    private final String to;

    TextConverter(TransferStrategy strategy, Reader reader, Writer writer, TransferListener listener,
                  String from, String to, int blockSize) {
        super(strategy, reader, writer, listener, blockSize);
        this.from = from;
        this.to = to;
    }

    /**
     * Characters wait in pending while they still form a prefix of from: with from "\r\n", a '\r'
     * waits, a following '\n' makes it write to, and any other character such as 'x' writes "\rx"
     * unchanged.
     */
    void transfer() throws IOException {
        StringBuffer pending = new StringBuffer();
        int c;
        int n = 0;
        while ((c = reader.read()) != -1) {
            pending.append((char) c);
            n++;
            if (from.startsWith(pending.toString())) {
                if (pending.length() < from.length()) continue;
                writer.write(to);
            } else {
                writer.write(pending.toString());
            }
            pending.setLength(0);
            // n counts characters read, not written, and is only checked once pending is empty, so
            // a block can run past blockSize while a partial match waits.
            if (n >= blockSize) {
                report(n);
                n = 0;
            }
        }
        // A partial match left at end of input is written unchanged.
        writer.write(pending.toString());
        if (n > 0) report(n);
        writer.flush();
    }
}
