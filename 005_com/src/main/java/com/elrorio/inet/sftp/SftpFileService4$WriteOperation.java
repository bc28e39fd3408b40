package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpClose;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpStatus;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpWrite;
import com.elrorio.inet.sftp.protocol.v4.messages.StatusCode;
import com.elrorio.util.Time;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SftpFileService4$WriteOperation implements Runnable {

    private final InputStream input;
    private final byte[] handle;
    private long offset;
    private final FileService$TransferListener listener;

    private final byte[] buffer;
    private final Lock lock;
    private final Condition condition;
    private final AtomicInteger pendingRequests;
    private final AtomicReference<Exception> error;

    private volatile boolean inputDone;
    private volatile boolean closed;
    private volatile boolean finished;
    private long bytesWritten;
    final SftpFileService4 service;

    public SftpFileService4$WriteOperation(SftpFileService4 service,
                                           InputStream input,
                                           byte[] handle,
                                           long offset,
                                           FileService$TransferListener listener) {
        this.service = service;
        this.input = input;
        this.handle = handle;
        this.offset = offset;
        this.listener = listener;
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
        this.pendingRequests = new AtomicInteger(0);
        this.error = new AtomicReference<>();
        this.buffer = new byte[SftpFileService4.getBlockSize(service)];
    }

    public void execute() throws Exception {
        while (!SftpFileService4.isCancelled(service)) {
            if (isDone()) {
                break;
            }

            sendChunk();
            waitForWindow();
        }

        sendClose();
    }

    @Override
    public void run() {
        try {
            while (isComplete()) {
                Message response = SftpFileService4.readResponse(service);
                pendingRequests.decrementAndGet();

                SshFxpStatus status = (SshFxpStatus) response;
                if (status.code != StatusCode.SSH_FX_OK.code) {
                    setError(new FileService$ServerException(status.code, status.message, status.languageTag));
                }
            }
        } catch (Exception e) {
            setError(e);
        } finally {
            signalFinished();
        }
    }

    private boolean isDone() {
        return inputDone || error.get() != null;
    }

    private void sendChunk() throws Exception {
        int bytesRead;
        try {
            bytesRead = input.read(buffer);

            if (bytesRead != -1) {
                SshFxpWrite write = new SshFxpWrite(SftpFileService4.nextRequestId(service), handle, offset, buffer, 0, bytesRead);
                SftpFileService4.sendMessage(service, write);
                pendingRequests.incrementAndGet();
                offset += bytesRead;
                bytesWritten = bytesWritten + bytesRead;
                listener.onTransferProgress(bytesWritten);
                return;
            }
            inputDone = true;
        } catch (IOException e) {
            setError(e);
        }
    }

    private void sendClose() throws Exception {
        lock.lock();
        try {
            closed = true;
            SftpFileService4.sendMessage(service, new SshFxpClose(SftpFileService4.nextRequestId(service), handle));
            pendingRequests.incrementAndGet();
            awaitClose();
            throwError();
        } finally {
            lock.unlock();
        }
    }

    // true while responses are still expected from the server
    private boolean isComplete() {
        lock.lock();
        try {
            return !closed || pendingRequests.get() != 0;
        } finally {
            lock.unlock();
        }
    }

    private void setError(Exception e) {
        error.compareAndSet(null, e);
    }

    private void throwError() throws Exception {
        if (error.get() != null) {
            throw error.get();
        }
    }

    private void awaitClose() {
        while (!finished) {
            try {
                condition.await(1L, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                // keep waiting until the response reader has finished
            }
        }
    }

    private void signalFinished() {
        lock.lock();
        try {
            finished = true;
            condition.signalAll();
        } finally {
            lock.unlock();
        }
    }

    private void waitForWindow() {
        while (pendingRequests.get() > SftpFileService4.getMaxPendingRequests(service)) {
            Time.millis(1L).sleepSafe();
        }
    }

}
