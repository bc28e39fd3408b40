package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpClose;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpData;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpRead;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpStatus;
import com.elrorio.inet.sftp.protocol.v3.messages.StatusCode;
import com.elrorio.util.Time;

import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Pipelined SFTP download: execute() sends read requests on the calling thread while run() on
 * another thread consumes replies and writes them to the output stream. Replies are assumed to
 * arrive in request order, since data is written as received rather than placed by offset.
 */
public class SftpFileService3$ReadOperation implements Runnable
{

    public SftpFileService3$ReadOperation( SftpFileService3 service, byte[] handle, long offset, OutputStream output, FileService$TransferListener listener)
    {
        this.service = service;
        this.handle = handle;
        this.offset = offset;
        this.output = output;
        this.listener = listener;
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
        pendingRequests = new AtomicInteger( 0 );
    }

    /**
     * Keeps issuing reads until cancelled, EOF or an error is seen by the receiver; the close is
     * always sent, even after an error, so the receiver loop can end.
     */
    public void execute() throws Exception {
        while (!SftpFileService3.isCancelled(service) && !isFinished()) {
            sendRequest();
            waitForPending();
        }
        sendClose();
    }

    private void waitForPending() {
        // Throttles the sender; the receiver decrements the counter, so this only exits while
        // run() is active or the limit is raised.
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
                try {
                    // Counted before the type check so a failing reply still releases its slot in
                    // the pending window.
                    pendingRequests.decrementAndGet();
                    if (message instanceof SshFxpData) {
                        writeData( ((SshFxpData) message).data );
                    } else {
                        SshFxpStatus status = (SshFxpStatus) message;

                        // EOF is expected once reads pass the file end; several in-flight reads
                        // may each return it, and only the flag is kept.
                        if (status.code == StatusCode.SSH_FX_EOF.code) {
                            eof = true;
                        } else if (status.code != StatusCode.SSH_FX_OK.code) {
                            recordError(new FileService$ServerException(status.code, status.message, status.languageTag));
                        }
                    }
                } catch (Exception e) {
                    throw e;
                }
            }
        }
        catch ( Exception e )
        {
            recordError(e);
        }
        finally
        {
            markDone();
        }
    }

    public void sendRequest() throws Exception {
        try {
            // Each request asks for a full block at the current offset; the offset advances by the
            // requested size, not the bytes received, so a short reply is not re-requested.
            SftpFileService3.sendMessage(service, new SshFxpRead( SftpFileService3.nextRequestId(service), handle, offset, SftpFileService3.getBlockSize(service)));
        } catch (Exception e) {
            throw e;
        }
        pendingRequests.incrementAndGet();
        offset += SftpFileService3.getBlockSize(service);
    }

    private void sendClose() throws Exception {
        lock.lock();
        try {
            // The close reply is counted as pending too, so the receiver keeps running until that
            // reply has arrived.
            SftpFileService3.sendMessage(service, new SshFxpClose( SftpFileService3.nextRequestId(service), handle));
            pendingRequests.incrementAndGet();
            closeRequested = true;
            // Blocks until run() has exited; the short timed wait lets it notice done even if the
            // signal is missed.
            awaitDone();
            rethrowError();
        } finally {
            lock.unlock();
        }
    }

    private boolean isFinished() {
        return eof || error != null;
    }

    // Keeps receiving until the close request is sent and every reply has arrived.
    private boolean shouldReceive() {
        lock.lock();
        try {
            // Reads both values under the lock so the check cannot interleave with sendClose
            // setting closeRequested.
            return !closeRequested || pendingRequests.get() != 0;
        } finally {
            lock.unlock();
        }
    }

    private void writeData(byte[] data) {
        try {
            output.write(data);
            bytesTransferred += data.length;
            listener.onTransferProgress(bytesTransferred);
        } catch (Exception e) {
            recordError(e);
        }
    }

    private void recordError(Exception error) {
        // Only the first error is kept and later ones are dropped; this check-then-set is not
        // atomic.
        if (this.error != null) {
            return;
        }
        this.error = error;
    }

    private void rethrowError() throws Exception {
        if (error != null) {
            throw error;
        }
    }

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

    final private byte[] handle;
    final private OutputStream output;
    final private FileService$TransferListener listener;

    final private Lock lock;
    final private Condition condition;

    final private AtomicInteger pendingRequests;

    private long offset;
    private long bytesTransferred;
    private volatile boolean eof, done, closeRequested;
    private volatile Exception error;

    final SftpFileService3 service;
}
