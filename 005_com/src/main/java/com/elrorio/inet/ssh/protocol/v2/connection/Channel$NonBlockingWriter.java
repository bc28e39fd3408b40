package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.util.buffer.DataBuffer;
import com.elrorio.util.transport.connection.ConnectionException;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class Channel$NonBlockingWriter implements Channel$Writer {

    final Channel channel;
    private final DataBuffer dataBuffer;
    private final DataBuffer extendedDataBuffer;
    private final Lock lock;

    public Channel$NonBlockingWriter(Channel channel) {
        this.channel = channel;
        this.dataBuffer = new DataBuffer(2*channel.remoteMaxPacketSize);
        this.extendedDataBuffer = new DataBuffer(2*channel.remoteMaxPacketSize);
        this.lock = new ReentrantLock();
    }

    public int write(byte[] bytes, int off, int len, boolean ext) throws ConnectionException {
        lock.lock();
        try {
            int chunkLen = channel.nextDataPacketSize(len);
            DataBuffer buffer = ext ? extendedDataBuffer : dataBuffer;
            if (chunkLen > 0 && buffer.isEmpty()) {
                channel.sendData(bytes, off, chunkLen, ext);
                return chunkLen;
            }
            buffer.write(bytes, off, len);
            return len;
        } finally {
            lock.unlock();
        }
    }

    public void adjustWindow(long bytes) {
        lock.lock();
        try {
            channel.remoteWindow.increase(bytes);
            flushBuffer(dataBuffer);
            flushBuffer(extendedDataBuffer);
        } finally {
            lock.unlock();
        }
    }

    public void close() {
    }

    private void flushBuffer(DataBuffer buffer) {
        try {
            int offset = 0;
            int remaining = buffer.length();

            while (remaining > 0) {
                int msgLen = channel.nextDataPacketSize(remaining);
                if (msgLen > 0) {
                    channel.sendData(buffer.data(), offset, msgLen, buffer == extendedDataBuffer);
                    offset += msgLen;
                    remaining -= msgLen;
                } else {
                    break;
                }
            }
            buffer.discard(offset);
        } catch (Exception e) {
            channel.logErrorSendingMessage(e);
        }
    }
}
