/*
 * Moves file data in chunks between a session and a FileEntry's input stream, output stream or
 * both, tracking positions and byte counts. The three factory methods open the stream for each
 * direction at the given offsets, leaving the other direction null. Each chunk call first fires a
 * permission event, which may throw PermissionException, then moves the bytes and posts a progress
 * event on the bus. unbind closes the streams and posts final totals for each direction that was
 * opened.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.DataReadEvent;
import com.elrorio.inet.vfs.ReadClosedEvent;

import com.elrorio.inet.vfs.TransferProgressOp;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.LengthEvent;
import com.elrorio.inet.vfs.OffsetEvent;
import com.elrorio.inet.vfs.ReadOffsetEvent;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransferStream extends BindingListener {

    private final Account account;
    private final FileEntry file;

    private final InputStream input;
    private final OutputStream output;
    /**
     * Write start offset: writeChunk positions are relative to it, while readChunk positions are
     * absolute.
     */
    private final long startOffset;
    /**
     * Absolute position of the next byte to be read, advanced by what skip and read actually
     * consumed.
     */
    private long readPosition;
    /**
     * Absolute position of the next byte to be written.
     */
    private long writePosition;

    /**
     * Scratch buffer that starts at 4 KiB and grows to the largest chunk requested, capped at
     * CHUNK_SIZE; each call reuses it.
     */
    private Buffer buffer;

    /**
     * Upper limit on a single read: 1024 * 1024 = 1,048,576 bytes.
     */
    private static final int CHUNK_SIZE = 1024*1024;

    /**
     * Cumulative bytes moved in each direction. They feed the permission events and the totals
     * posted by unbind.
     */
    private long readCount;
    private long writeCount;

    private static final String[] encodedStrings = new String[] {
            decodeString(stringToChars("")),
            decodeString(stringToChars("")),
            decodeString(stringToChars(""))
    };

    /**
     * Read-only: output stays null and the write offset is 0.
     */
    public static TransferStream openForRead(Session session, Account account, FileEntry file, long startOffset) throws IOException {
        return new TransferStream(session, account, file,
                file.getInputStream(startOffset), null, startOffset, 0L);
    }

    /**
     * Write-only: input stays null and the read position is 0.
     */
    public static TransferStream openForWrite(Session session, Account account, FileEntry file, long startOffset) throws IOException {
        return new TransferStream(session, account, file,
                null, file.getOutputStream(startOffset), 0L, startOffset);
    }

    public static TransferStream openForReadWrite(Session session, Account account, FileEntry file, long readStartOffset, long writeStartOffset) throws IOException {
        return new TransferStream(session, account, file,
                file.getInputStream(readStartOffset), file.getOutputStream(writeStartOffset), readStartOffset, writeStartOffset);
    }

    /**
     * Both offsets must be at least 0, while either stream may be null depending on which factory
     * method is used.
     */
    private TransferStream(Session session, Account account, FileEntry file, InputStream input, OutputStream output, long readStartOffset, long writeStartOffset) {
        super(session);

        Assert.notNull(account);
        this.account = account;

        Assert.notNull(file);
        this.file = file;

        this.input = input;
        this.output = output;

        Assert.greaterOrEqual(readStartOffset, 0L, encodedStrings[2]);
        this.readPosition = readStartOffset;

        Assert.greaterOrEqual(writeStartOffset, 0L, encodedStrings[2]);
        this.startOffset = writeStartOffset;
        this.writePosition = writeStartOffset;

        buffer = new Buffer(1024*4);
    }

    public FileEntry getFile() {
        return file;
    }

    /**
     * Returns up to chunkSize bytes starting at position, an empty array when position is behind
     * data already read, or null at end of stream.
     */
    public byte[] readChunk(long position, int chunkSize) throws IOException, PermissionException {
        checkReadPermission();

        if (readPosition < position) {
            // skip may move fewer bytes than asked. readPosition only grows by the amount actually
            // skipped, so a short skip makes the following read start before position.
            long skipped = input.skip(position - readPosition);
            readPosition += skipped;
        }
        // requested position lies behind data already read
        if (readPosition > position && input.available() > 0) {
            // When nothing is available, this branch is skipped and the read continues from
            // readPosition. For example, with readPosition 100, a request for position 50 and
            // bytes still available, the result is empty.
            return new byte[0];
        }

        // For example, a request for 2 MiB is cut to 1,048,576 bytes.
        if (chunkSize > CHUNK_SIZE) chunkSize = CHUNK_SIZE;
        if (buffer.getLength() < chunkSize) {
            buffer.setLength(chunkSize);
        }

        int read = input.read(buffer.getBuffer(), 0, chunkSize);
        if (read == -1) {
            // End of stream is reported as null, which callers must tell apart from the empty
            // array used for a backward request.
            return null;
        }

        readPosition += read;
        readCount += read;
        // Copies only the bytes actually read, so the returned array stays independent of the
        // reused buffer.
        byte[] data = new byte[read];
        System.arraycopy(buffer.getBuffer(), 0, data, 0, data.length);
        new DataReadEvent(bus, account, file, data.length, true).post();
        return data;
    }

    /**
     * position is relative to startOffset. A chunk that would leave a gap after writePosition
     * throws IOException, and any overlap with bytes already written is trimmed.
     */
    public void writeChunk(long position, byte[] data) throws IOException, PermissionException {
        checkWritePermission();

        long requestedPosition = position + startOffset;
        if (writePosition < requestedPosition) {
            throw new IOException(new StringBuffer(encodedStrings[1])
                    .append(requestedPosition).append(encodedStrings[0])
                    .append(writePosition).toString());
        }

        // skip the part of the chunk that was already written
        int trim = (int)(writePosition - requestedPosition);
        // For example, with startOffset 1000, writePosition 1500 and a 200-byte chunk at position
        // 400, the requested position is 1400 and trim is 100. Then 100 bytes are written and
        // writePosition becomes 1600.
        int trimmedLength = data.length - trim;
        // A chunk lying entirely in the written region returns without writing and posts no event.
        if (trimmedLength <= 0) return;
        output.write(data, trim, trimmedLength);
        writePosition += trimmedLength;
        writeCount += trimmedLength;
        // The event reports the untrimmed chunk length, while writeCount only grows by the bytes
        // actually written.
        new TransferProgressOp(bus, account, file, data.length, true).post();
    }

    /**
     * Closes both streams before super.unbind. It then posts a closing event with the final count
     * for each direction that had a stream.
     */
    public void unbind() {
        IOTools.close(input);
        IOTools.close(output);
        super.unbind();

        if (input != null) {
            new ReadClosedEvent(bus, account, file, readCount, true).post();
        }
        if (output != null) {
            new OffsetEvent(bus, account, file, writeCount, true).post();
        }
    }

    /**
     * The event carries the bytes read before this chunk, so the check sees the running total up
     * to now.
     */
    private void checkReadPermission() throws PermissionException {
        new ReadOffsetEvent(bus, account, file, readCount).fire();
    }

    /**
     * The event carries the bytes written before this chunk.
     */
    private void checkWritePermission() throws PermissionException {
        new LengthEvent(bus, account, file, writeCount).fire();
    }


    /**
     * Only a single-character input is altered, by XOR with 0x1E.
     */
    private static char[] stringToChars(String x) {
        char[] chars = x.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 0x1E);
        }

        return chars;
    }

    /**
     * XORs each char in place with a key cycling by index mod 5 through 53, 2, 35, 26, 30, then
     * interns the result.
     */
    private static String decodeString(char[] x) {
        for (int i=0,l=x.length; i<l; i++) {
            x[i] = (char)(x[i] ^ ((char)(i%5 == 0 ? 53 : i%5 == 1 ? 2 : i%5 == 2 ? 35 : i%5 == 3 ? 26 : 30)));
        }

        return (new String(x)).intern();
    }

}
