package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpClose;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpStatus;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpWrite;
import com.elrorio.inet.sftp.protocol.v3.messages.StatusCode;
import com.elrorio.util.Time;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Pipelined SFTP upload: execute() reads the input and sends write requests on the calling thread,
 * while run() on another thread consumes the status replies.
 */
public class SftpFileService3$WriteOperation implements Runnable
{
    public SftpFileService3$WriteOperation( SftpFileService3 service, InputStream inputDownloadStream, byte[] handle, long offset, FileService$TransferListener listener)
    {
        this.service = service;
        this.input = inputDownloadStream;
        this.handle = handle;
        this.offset = offset;
        this.listener = listener;
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
        pendingRequests = new AtomicInteger( 0 );
        error = new AtomicReference<Exception>();
        buffer = new byte[ SftpFileService3.getBlockSize(service)];
    }

    public void execute() throws Exception {
        // Stops on cancel, end of input or any recorded error; the close is always sent so the
        // receiver loop can finish.
        while (!SftpFileService3.isCancelled(service) && !hasStopped()) {
            sendChunk();
            waitForPending();
        }
        sendClose();
    }

    private void waitForPending() {
        // Caps unacknowledged writes; relies on run() decrementing the counter as replies arrive.
        while (pendingRequests.get() > SftpFileService3.getMaxPendingRequests(service)) {
            Time.millis(1).sleepSafe();
        }
    }

    @Override
    public void run()
    {
        try
        {
            while (shouldReceive())
            {
                Message message = SftpFileService3.receiveMessage(service);
                // Every reply, including the close reply, releases one slot; all replies are
                // expected to be status messages.
                pendingRequests.decrementAndGet();

                SshFxpStatus status = (SshFxpStatus) message;
                if (status.code != StatusCode.SSH_FX_OK.code) {
                    recordError(new FileService$ServerException(status.code, status.message, status.languageTag));
                }
            }
        }
        catch (Exception e)
        {
            recordError(e);
        }
        finally
        {
            markDone();
        }
    }

    private boolean hasStopped() {
        return eof || error.get() != null;
    }

    private void sendChunk() throws Exception {
        try {
            // The buffer is reused per chunk; this assumes the write message has been encoded by
            // the time sendMessage returns.
            int read = input.read(buffer);

            if (read != -1) {
                SftpFileService3.sendMessage(service, new SshFxpWrite( SftpFileService3.nextRequestId(service), handle, offset, buffer, 0, read));
                pendingRequests.incrementAndGet();
                // Advances by bytes actually read, so a short read, such as 100 of 32768 bytes,
                // places the next chunk right after them.
                offset += read;
                bytesTransferred += read;
                listener.onTransferProgress(bytesTransferred);
            } else {
                eof = true;
            }
        } catch (IOException e) {
            // Only input failures are recorded here; a send failure propagates out of execute()
            // without sending the close.
            recordError(e);
        }
    }

    private void sendClose() throws Exception {
        lock.lock();
        try {
            // Set before sending the close, so once pending falls back to zero the receiver stops
            // after the close reply.
            closeRequested = true;

            SftpFileService3.sendMessage(service, new SshFxpClose( SftpFileService3.nextRequestId(service), handle));
            pendingRequests.incrementAndGet();

            awaitDone();
            rethrowError();
        } finally {
            lock.unlock();
        }
    }

    // Keeps receiving until the close request is sent and every reply has arrived.
    private boolean shouldReceive() {
        lock.lock();
        try {
            return !closeRequested || pendingRequests.get() != 0;
        } finally {
            lock.unlock();
        }
    }

    private void recordError(Exception error) {
        // Keeps only the first error, atomically, since both threads can record one.
        this.error.compareAndSet(null, error);
    }


    private void rethrowError() throws Exception {
        Exception error = this.error.get();
        if (error != null) {
            throw error;
        }
    }

    /**
     * Polls with a 1 ms timeout so a missed signal cannot block the sender forever; interrupts are
     * swallowed.
     */
    private void awaitDone() {
        while (!done) {
            try {
                condition.await(1, TimeUnit.MILLISECONDS);
            } catch (Exception ignore) {
            }
        }
    }

    private void markDone() {
        lock.lock();
        try {
            done = true;
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    final private InputStream input;
    final private byte[] handle;
    final private FileService$TransferListener listener;

    final private Lock lock;
    final private Condition condition;

    final private AtomicInteger pendingRequests;
    final private AtomicReference<Exception> error;
    final private byte[] buffer;
    private long offset;
    private long bytesTransferred;
    private volatile boolean eof, done, closeRequested;

    final SftpFileService3 service;
}
