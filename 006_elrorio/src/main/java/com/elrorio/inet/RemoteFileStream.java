/*
 * Wraps a FileEntry's input stream, output stream, or both, for one account within a session,
 * tracking separate read and write positions and byte counts. The static open methods decide which
 * streams exist. Each read or write first asks the event bus for permission through a ReadEvent or
 * WriteEvent, then moves data and fires a transfer event. unbind closes the streams and reports
 * the total bytes read and written.
 */
package com.elrorio.inet;

import com.elrorio.inet.vfs.ReadEvent;
import com.elrorio.inet.vfs.WriteEvent;

import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.FileEntry;
import com.elrorio.inet.vfs.QuotaEvent;
import com.elrorio.inet.vfs.TransferLengthEvent;
import com.elrorio.inet.vfs.TransferOffsetEvent;
import com.elrorio.inet.vfs.TransferSizeEvent;
import com.elrorio.util.Assert;
import com.elrorio.util.Buffer;
import com.elrorio.util.IOTools;
import com.elrorio.util.event.PermissionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RemoteFileStream extends AutoUnbindingHandler {

    /**
     * A single read is capped at this size. For example, a request for 4 MiB returns at most
     * 1048576 bytes.
     */
    private static final int BLOCK_SIZE = 1024 * 1024;

    private final Account account;
    private final FileEntry file;
    private final InputStream input;
    private final OutputStream output;

    private long readPosition;
    private long writePosition;
    /**
     * A scratch array reused across reads. It grows to the largest length requested and is never
     * shrunk here; each read copies out only the bytes actually read.
     */
    private Buffer buffer;
    private long readCount;
    private long writeCount;

    private static final char[] keys = {
        'y', 'H', 'q', 25, 'v'
    };

    private static final String strings[] = {
        decode(toChars("")),
        decode(toChars(""))
    };

    public static RemoteFileStream openForRead(final Session session, final Account account, FileEntry file, long start) throws IOException {
        return new RemoteFileStream(session, account, file, file.getInputStream(start), null, start, 0L);
    }

    public static RemoteFileStream openForWrite(final Session session, final Account account, FileEntry file, long start) throws IOException {
        // read dereferences input, so only the read and read-write variants support reading.
        return new RemoteFileStream(session, account, file, null, file.getOutputStream(start), 0L, start);
    }

    public static RemoteFileStream openForReadWrite(final Session session, final Account account, FileEntry file, long start, long stop) throws IOException {
        // start positions the input stream and stop positions the output stream, so reading and
        // writing can proceed at different offsets.
        return new RemoteFileStream(session, account, file, file.getInputStream(start), file.getOutputStream(stop), start, stop);
    }

    private RemoteFileStream(Session session, Account account, FileEntry file, InputStream input, OutputStream output, long readPosition, long writePosition) {
        super(session);
        Assert.notNull(account);
        this.account = account;
        Assert.notNull(file);
        this.file = file;
        this.input = input;
        this.output = output;
        Assert.greaterOrEqual(readPosition, 0L, strings[0]);
        this.readPosition = readPosition;
        Assert.greaterOrEqual(writePosition, 0L, strings[0]);
        this.writePosition = writePosition;
        this.buffer = new Buffer(4096);
    }

    public FileEntry getFile() {
        return file;
    }

    public byte[] read(long pos, int len) throws IOException, PermissionException {
        // For a pos other than the current read position, an empty array is returned while the
        // input still reports available bytes. Otherwise the read continues from the current
        // position whatever pos says.
        if (readPosition != pos && input.available() > 0) {
            return new byte[0];
        }
        // Permission is checked against the bytes read so far, before any data moves; a
        // PermissionException stops the read.
        checkReadPermission();
        if (len > BLOCK_SIZE) {
            len = BLOCK_SIZE;
        }
        if (buffer.getLength() < len) {
            buffer.setLength(len);
        }
        int blockLen = input.read(buffer.getBuffer(), 0, len);
        // End of stream is reported as null, which is distinct from the empty array returned
        // above.
        if (blockLen == -1) {
            return null;
        }
        readPosition += blockLen;
        readCount += blockLen;
        byte[] result = new byte[blockLen];
        System.arraycopy(buffer.getBuffer(), 0, result, 0, result.length);
        new TransferSizeEvent(eventBus, account, file, result.length, true).fire();
        return result;
    }

    public void write(long pos, byte[] data) throws IOException, PermissionException {
        checkWritePermission();
        if (writePosition < pos) {
            // A pos beyond writePosition would leave a gap in the file, so it is rejected.
            throw new IOException(strings[1]);
        }
        // skip the part of the data that has already been written
        int offset = (int) (writePosition - pos);
        // Worked example: writePosition 100, pos 60 and 50 bytes of data give offset 40. Only 10
        // new bytes are written, and writePosition becomes 110. Data lying wholly before
        // writePosition gives length <= 0 and is ignored.
        int length = data.length - offset;
        if (length <= 0) {
            return;
        }
        output.write(data, offset, length);
        writePosition += length;
        writeCount += length;
        // The event reports the full data length, not just the bytes actually written.
        new TransferOffsetEvent(eventBus, account, file, data.length, true).fire();
    }

    public void unbind() {
        // The streams are closed before super.unbind and before the totals are fired. Each total
        // is reported only for a stream this instance opened.
        IOTools.close(input);
        IOTools.close(output);
        super.unbind();
        if (input != null) {
            new QuotaEvent(eventBus, account, file, readCount, true).fire();
        }
        if (output != null) {
            new TransferLengthEvent(eventBus, account, file, writeCount, true).fire();
        }
    }

    private void checkReadPermission() throws PermissionException {
        new ReadEvent(eventBus, account, file, readCount).check();
    }

    private void checkWritePermission() throws PermissionException {
        new WriteEvent(eventBus, account, file, writeCount).check();
    }

    private static String decode(char[] chars) {
        for (int i = 0, l = chars.length; i < l; i++) {
            chars[i] ^= keys[i % 5];
        }
        return new String(chars).intern();
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'v';
        }
        return chars;
    }

}
