package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpClose;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpData;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpRead;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpStatus;
import com.elrorio.inet.sftp.protocol.v4.messages.StatusCode;
import com.elrorio.util.Time;

import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SftpFileService4$ReadOperation implements Runnable {

    private final byte[] handle;
    private long offset;
    private final OutputStream output;
    private final FileService$TransferListener listener;

    private volatile boolean eof;
    private volatile boolean closed;
    private volatile boolean finished;
    private volatile Exception error;

    private final Lock lock;
    private final Condition condition;
    private final AtomicInteger pendingRequests;
    private long bytesTransferred;
    final SftpFileService4 service;

    public SftpFileService4$ReadOperation(SftpFileService4 service,
                                          byte[] handle,
                                          long offset,
                                          OutputStream output,
                                          FileService$TransferListener listener) {
        this.service = service;
        this.handle = handle;
        this.offset = offset;
        this.output = output;
        this.listener = listener;
        this.lock = new ReentrantLock();
        this.condition = lock.newCondition();
        this.pendingRequests = new AtomicInteger(0);
    }

    public void execute() throws Exception {
        while (!SftpFileService4.isCancelled(service)) {
            if (isDone()) {
                break;
            }

            sendRequest();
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

                if (response instanceof SshFxpData) {
                    SshFxpData data = (SshFxpData) response;
                    writeChunk(data.data);
                } else {
                    SshFxpStatus status = (SshFxpStatus) response;
                    if (status.code == StatusCode.SSH_FX_EOF.code) {
                        eof = true;
                    } else if (status.code != StatusCode.SSH_FX_OK.code) {
                        setError(new FileService$ServerException(status.code, status.message, status.languageTag));
                    }
                }
            }
        } catch (Exception e) {
            setError(e);
        } finally {
            signalFinished();
        }
    }

    public void sendRequest() throws Exception {
        SshFxpRead request = new SshFxpRead(SftpFileService4.nextRequestId(service), handle, offset, SftpFileService4.getBlockSize(service));
        SftpFileService4.sendMessage(service, request);
        pendingRequests.incrementAndGet();
        offset += SftpFileService4.getBlockSize(service);
    }

    private void waitForWindow() {
        while (pendingRequests.get() > SftpFileService4.getMaxPendingRequests(service)) {
            Time.millis(1L).sleepSafe();
        }
    }

    private void sendClose() throws Exception {
        lock.lock();
        try {
            SftpFileService4.sendMessage(service, new SshFxpClose(SftpFileService4.nextRequestId(service), handle));
            pendingRequests.incrementAndGet();
            closed = true;

            awaitClose();
            throwError();
        } finally {
            lock.unlock();
        }
    }

    private boolean isDone() {
        return eof || error != null;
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

    private void writeChunk(byte[] data) {
        try {
            output.write(data);
            bytesTransferred += data.length;
            listener.onTransferProgress(bytesTransferred);
        } catch (Exception e) {
            setError(e);
        }
    }

    private void setError(Exception e) {
        if (error == null) {
            error = e;
        }
    }

    private void throwError() throws Exception {
        if (error != null) {
            Exception exception = error;
            throw exception;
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

}
