package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.util.transport.connection.ConnectionException;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Channel$BlockingWriter implements Channel$Writer {

    final Channel channel;
    private final Lock lock;
    private final Condition windowAvailable;
    private volatile boolean writerClosed;

    public Channel$BlockingWriter(Channel channel) {
        this.channel = channel;
        this.lock = new ReentrantLock();
        this.windowAvailable = lock.newCondition();
    }

    public int write(byte[] bytes, int off, int len, boolean ext) throws ConnectionException {
        lock.lock();
        try {
            waitForWindow();
            int chunkLen = channel.nextDataPacketSize(len);
            channel.sendData(bytes, off, chunkLen, ext);
            return chunkLen;
        } finally {
            lock.unlock();
        }
    }

    public void adjustWindow(long bytes) {
        lock.lock();
        try {
            channel.remoteWindow.increase(bytes);
            windowAvailable.signalAll();
        } finally {
            lock.unlock();
        }
    }

    public void close() {
        lock.lock();
        try {
            writerClosed = true;
            windowAvailable.signalAll();
        } finally {
            lock.unlock();
        }
    }

    private void waitForWindow() {
        while (channel.remoteWindow.size() == 0) {
            if (writerClosed) {
                break;
            }
            try {
                windowAvailable
                        .await(
                                Channel.WRITE_ALLOWED_TIMEOUT.value,
                                Channel.WRITE_ALLOWED_TIMEOUT.unit);
            } catch (InterruptedException ignored) {
            }
        }
    }
}
