/*
 * Shared base of the SCP operations. Subclasses implement execute over a ScpConnection and use
 * these helpers to send or expect OK and fatal-error replies, to read and acknowledge a time
 * message, and to copy a known number of file bytes. The copy reports progress to the listener and
 * checks its limits with the permission provider.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.OkMessage;
import com.elrorio.inet.scp.protocol.messages.TimeMessage;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Base of the SCP operations: the status replies, the times message and the copying of file data. */
public abstract class AbstractOperation {

    protected static boolean flowFlag;

    protected final OperationPermissionProvider permissionProvider;
    protected final OperationListener listener;
    protected final int operationTimeout;

    protected AbstractOperation(OperationPermissionProvider permissionProvider, OperationListener listener,
                                int operationTimeout) {
        this.permissionProvider = permissionProvider;
        this.listener = listener;
        this.operationTimeout = operationTimeout;
    }

    public abstract void execute(ScpConnection connection) throws IOException;

    protected void writeStatus(ScpConnection connection) throws IOException {
        connection.write(new OkMessage());
    }

    /**
     * Any reply other than OkMessage, fatal errors included, becomes an IOException carrying the
     * message's string form.
     */
    protected void readStatus(ScpConnection connection) throws IOException {
        Message message = connection.read();
        if (!(message instanceof OkMessage)) {
            throw new IOException(String.valueOf(message));
        }
    }

    /**
     * Best effort: a failed write is dropped so that the caller keeps handling the original
     * exception. A null message is sent as the text "null".
     */
    protected void writeError(ScpConnection connection, Exception e) {
        try {
            connection.write(new FatalErrorMessage(String.valueOf(e.getMessage())));
        } catch (IOException ignored) {
        }
    }

    /**
     * Expects a TimeMessage next and acknowledges it with OK before returning its modification
     * date. Any other message throws before anything is sent.
     */
    protected Long getModificationDate(ScpConnection connection) throws IOException {
        Message message = connection.read();
        if (!(message instanceof TimeMessage)) {
            throw new IOException(String.valueOf(message));
        }
        writeStatus(connection);
        return ((TimeMessage) message).modificationDate;
    }

    /**
     * Copies exactly length bytes. Example: length 20000 is read as 8192, 8192 and 3616, or in
     * smaller pieces if read returns less. A stream that ends early throws EOFException, and
     * fileTransferred is called only after a full copy.
     */
    protected void transfer(InputStream in, OutputStream out, long length, ScpFile file) throws Exception {
        permissionProvider.assertFurtherTransferAllowed(length);
        listener.onTransferStarted(file);
        byte[] buffer = new byte[8192];
        long done = 0;
        while (done < length) {
            // The int cast is bounded by the buffer size, so lengths above Integer.MAX_VALUE do
            // not overflow here.
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, length - done));
            if (read < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, read);
            done += read;
            listener.onTransferProgress(file, length, done);
        }
        // Flushed before completion is reported, so the listener sees the data already handed on.
        out.flush();
        permissionProvider.fileTransferred();
        listener.onTransferCompleted(file, done);
    }

    protected void close(ScpConnection connection) {
        if (connection != null) {
            connection.close();
        }
    }

    @Override
    public String toString() {
        // Returns only the timeout value as text.
        return String.valueOf(operationTimeout);
    }
}
