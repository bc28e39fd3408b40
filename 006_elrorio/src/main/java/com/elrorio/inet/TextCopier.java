/*
 * Copies a reader to a writer in chunks of up to blockSize characters, reporting each chunk's size
 * and the running total to the listener; TextConverter reuses these fields and report for its
 * converting copy.
 */
package com.elrorio.inet;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

/**
 * Copies text unchanged in blocks, reporting each block to the listener.
 */
class TextCopier {

    protected final TransferStrategy strategy;
    protected final Reader reader;
    protected final Writer writer;
    protected final TransferListener listener;
    protected final int blockSize;
    /**
     * Sum of every count passed to report, sent as the listener's totalBytes.
     */
    protected long total;

    TextCopier(TransferStrategy strategy, Reader reader, Writer writer, TransferListener listener, int blockSize) {
        this.strategy = strategy;
        this.reader = reader;
        this.writer = writer;
        this.listener = listener;
        this.blockSize = blockSize;
    }

    void transfer() throws IOException {
        char[] block = new char[blockSize];
        int n;
        while ((n = reader.read(block)) != -1) {
            writer.write(block, 0, n);
            report(n);
        }
        // Only flushes; closing either stream is left to the caller.
        writer.flush();
    }

    protected void report(int n) {
        total += n;
        listener.dataTransferred(strategy, n, total);
    }
}
