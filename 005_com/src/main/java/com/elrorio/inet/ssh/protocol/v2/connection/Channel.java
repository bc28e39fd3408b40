package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.DataType;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.Time;
import com.elrorio.util.io.GrowableByteArrayOutputStream;
import com.elrorio.util.net.TransportAddress;
import com.elrorio.util.connection.Connection;
import com.elrorio.util.connection.MessageConnection;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Channel
    implements SshMsgChannelWindowAdjust.Handler,
               SshMsgChannelData.Handler, SshMsgChannelExtendedData.Handler,
               SshMsgChannelEof.Handler, SshMsgChannelClose.Handler {
     private static final String[] strings;
    
protected interface Writer {

        int write(byte[] data, int offset, int length, boolean isStderr) throws Connection.ConnectionException;

        void adjustWindow(long bytesToAdd);

        void close();
    }

    protected class BlockingWriter implements Writer {

        private final java.util.concurrent.locks.Lock lock;
        private final Condition windowAvailable;
        private volatile boolean closed;

        public BlockingWriter() {
            this.lock = new ReentrantLock();
            this.windowAvailable = lock.newCondition();
        }

        @Override
        public int write(byte[] data, int offset, int length, boolean isStderr) throws Connection.ConnectionException {
            lock.lock();
            try {
                awaitWindow();
                int packetSize = nextDataPacketSize(length);
                sendData(data, offset, packetSize, isStderr);
                return packetSize;
            }
            finally {
                lock.unlock();
            }
        }

        @Override
        public void adjustWindow(long bytesToAdd) {
            lock.lock();
            try {
                remoteWindow.increase(bytesToAdd);
                windowAvailable.signalAll();
            }
            finally {
                lock.unlock();
            }
        }

        @Override
        public void close() {
            lock.lock();
            try {
                closed = true;
                windowAvailable.signalAll();
            }
            finally {
                lock.unlock();
            }
        }

        private void awaitWindow() {
            while (remoteWindow.size() == 0 && !closed) {
                try {
                    windowAvailable.await(WRITE_ALLOWED_TIMEOUT.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException e) {
                    // keep waiting
                }
            }
        }
    }

    protected class NonBlockingWriter implements Writer {

        private final GrowableByteArrayOutputStream dataBuffer;
        private final GrowableByteArrayOutputStream extendedBuffer;
        private final Lock lock;

        public NonBlockingWriter() {
            dataBuffer = new GrowableByteArrayOutputStream(2 * remoteMaxPacketSize);
            extendedBuffer = new GrowableByteArrayOutputStream(2 * remoteMaxPacketSize);
            lock = new ReentrantLock();
        }

        @Override
        public int write(byte[] data, int off, int len, boolean isStderr) throws Connection.ConnectionException {
            lock.lock();
            try {
                int packetSize = nextDataPacketSize(len);
                GrowableByteArrayOutputStream buffer = isStderr ? extendedBuffer : dataBuffer;
                if (packetSize > 0 && buffer.isEmpty()) {
                    sendData(data, off, packetSize, isStderr);
                    return packetSize;
                }
                buffer.write(data, off, len);
                return len;
            }
            finally {
                lock.unlock();
            }
        }

        @Override
        public void adjustWindow(long bytesToAdd) {
            lock.lock();
            try {
                remoteWindow.increase(bytesToAdd);
                flushBuffer(dataBuffer);
                flushBuffer(extendedBuffer);
            }
            finally {
                lock.unlock();
            }
        }

        @Override
        public void close() {
            // nothing to do
        }

        private void flushBuffer(GrowableByteArrayOutputStream buffer) {
            try {
                int offset = 0;
                int remaining = buffer.size();
                while (remaining > 0) {
                    int packetSize = nextDataPacketSize(remaining);
                    if (packetSize <= 0) {
                        break;
                    }
                    sendData(buffer.getBuffer(), offset, packetSize, buffer == extendedBuffer);
                    offset += packetSize;
                    remaining -= packetSize;
                }
                buffer.discardFirst(offset);
            }
            catch (Exception e) {
                logErrorSendingMessage(e);
            }
        }
    }

    public interface Listener {

        void onData(Channel channel, byte[] data);
        void onEof(Channel channel);
        void onClosed(Channel channel);
    }

    protected final static Time WRITE_ALLOWED_TIMEOUT;

    protected final MessageConnection<Message> connection;

    protected final int localId;
    protected final int remoteId;

    protected final Window localWindow;
    protected final long localWindowMinSize;
    protected final int localMaxPacketSize;

    protected final Window remoteWindow;
    protected final int remoteMaxPacketSize;

    protected final Set<Listener> listeners;

    protected final Logger logger;

    protected Writer writer;
    protected volatile boolean closed;

    public Channel(MessageConnection<Message> connection,
                   int localId, int remoteId,
                   long localWindowSize, int localMaxPacketSize,
                   long remoteWindowSize, int remoteMaxPacketSize) {
        ArgChecks.notNull(connection);
        this.connection = connection;

        this.localId = localId;
        this.remoteId = remoteId;

        localWindow = new Window(localWindowSize);
        localWindowMinSize = localWindowSize / 3;
        ArgChecks.atLeast(localMaxPacketSize, 0L, strings[3]);
        this.localMaxPacketSize = localMaxPacketSize;

        remoteWindow = new Window(remoteWindowSize);
        ArgChecks.atLeast(remoteMaxPacketSize, 0L, strings[10]);
        this.remoteMaxPacketSize = remoteMaxPacketSize;

        listeners = new LinkedHashSet<Listener>();

        logger = Logger.getLogger(strings[8]);
        writer = new NonBlockingWriter();
    }

    public int localId() {
        return localId;
    }

    public int remoteId() {
        return remoteId;
    }

    public TransportAddress localAddress() {
        return connection.localAddress();
    }

    public TransportAddress remoteAddress() {
        return connection.remoteAddress();
    }

    public long creationTime() {
        return connection.creationTime();
    }

    public Map<Object, Object > attributes() {
        return connection.attributes();
    }

    /**
     * Provides access to the underlying {@link MessageConnection}.
     *
     * @return the connection
     */
    public MessageConnection<Message> connection() {
        return connection;
    }

    @Override
    public void handle(SshMsgChannelWindowAdjust message, MessageConnection<Message> connection) {
        writer.adjustWindow(message.bytesToAdd);
    }

    @Override
    public void handle(SshMsgChannelData message, MessageConnection<Message> connection) {
        raiseDataEvent(message);
        localWindow.decrease(message.length);
        adjustLocalWindow();
    }

    @Override
    public void handle(SshMsgChannelExtendedData message, MessageConnection<Message> connection) {
    }

    @Override
    public void handle(SshMsgChannelEof message, MessageConnection<Message> connection) {
        raiseEofEvent();
    }

    @Override
    public void handle(SshMsgChannelClose message, MessageConnection<Message> connection) {
        close();
    }

    public void sendRequestSuccess(boolean wantsReply) {
        if (wantsReply) {
            send(new SshMsgChannelSuccess(remoteId));
        }
    }

    public void sendRequestFailure(boolean wantsReply) {
        if (wantsReply) {
            send(new SshMsgChannelFailure(remoteId));
        }
    }

    public void bind(Listener listener) {
        ArgChecks.notNull(listener);
        listeners.add(listener);
    }

    public void unbind(Listener listener) {
        listeners.remove(listener);
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;

        send(new SshMsgChannelClose(remoteId));
        raiseClosedEvent();
        writer.close();
    }

    public boolean closed() {
        return closed;
    }

    public void write(byte[] data, int off, int len) throws Connection.ConnectionException {
        write(data, off, len, false);
    }

    public void writeStderr(byte[] data, int off, int len) throws Connection.ConnectionException {
        write(data, off, len, true);
    }

    public void eof() {
        send(new SshMsgChannelEof(remoteId));
    }

    /**
     * Makes channel write operations 'blocking': if remote window is closed,
     * write operation will block until it opens. By default all channel write
     * operations are non-blocking: data is buffered until remote window
     * increases, and then written to remote side automatically.
     */
    public void blockingWrite() {
        if (!(writer instanceof NonBlockingWriter)) {
            return;
        }
        writer = new BlockingWriter();
    }

    @Override
    public String toString() {
        return new StringBuilder()
            .append(strings[0]).append(localId)
            .append(strings[11]).append(remoteId)
            .append(strings[9]).append(localWindow)
            .append(strings[5]).append(localWindowMinSize)
            .append(strings[7]).append(localMaxPacketSize)
            .append(strings[1]).append(remoteWindow)
            .append(strings[6]).append(remoteMaxPacketSize)
            .append(strings[2]).append(writer)
            .append(strings[4]).append(closed)
            .append('}')
            .toString();
    }

    protected void write(byte[] data, int off, int len, boolean isStderr) throws Connection.ConnectionException {
        while (len > 0) {
            if (closed) {
                break;
            }

            int written = writer.write(data, off, len, isStderr);
            off += written;
            len -= written;
        }

        if (closed) {
            throw new Connection.ConnectionClosedException();
        }
    }

    protected void adjustLocalWindow() {
        long current = localWindow.size();
        if (current > localWindowMinSize) {
            return;
        }

        long increment = localWindow.space();
        send(new SshMsgChannelWindowAdjust(remoteId, increment));
        localWindow.increase(increment);
    }

    protected void send(Message message) {
        try {
            connection.write(message);
        }
        catch (Exception e) {
            logErrorSendingMessage(e);
        }
    }

    protected void sendData(byte[] data, int off, int len, boolean isStderr) throws Connection.ConnectionException {
        if (isStderr) {
            connection.write(new SshMsgChannelExtendedData(remoteId, DataType.SSH_EXTENDED_DATA_STDERR, data, off, len));
        }
        else {
            connection.write(new SshMsgChannelData(remoteId, data, off, len));
        }
        remoteWindow.decrease(len);
    }

    protected int nextDataPacketSize(int requested) {
        long packetSize = Math.min(remoteWindow.size(), requested);
        return Math.min(remoteMaxPacketSize, (int) packetSize);
    }

    protected void raiseDataEvent(SshMsgChannelData message) {
        for (Listener listener : listeners) {
            listener.onData(this, message.data);
        }
    }

    protected void raiseEofEvent() {
        for (Listener listener : listeners) {
            listener.onEof(this);
        }
    }

    protected void raiseClosedEvent() {
        for (Listener listener : listeners) {
            listener.onClosed(this);
        }
    }

    protected void logErrorSendingMessage(Throwable throwable) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[12], throwable);
        }
    }
    
    static {
        // Decodes the packed string table: each chunk is preceded by its length,
        // the first block uses key 71, the second key 77.
        String[] decoded = new String[13];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        char chunkLength = '\u0011';
        int seed = 71;
        for (int part = 0; part < 2; part++) {
            if (part == 1) {
                packed = "";
                chunkLength = '\u000b';
                seed = 77;
            }
            int position = -1;
            while (true) {
                position++;
                char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
                for (int k = 0; k < chars.length; k++) {
                    int mask;
                    switch (k % 7) {
                        case 0:
                            mask = 29;
                            break;
                        case 1:
                            mask = 105;
                            break;
                        case 2:
                            mask = 26;
                            break;
                        case 3:
                            mask = 17;
                            break;
                        case 4:
                            mask = 88;
                            break;
                        case 5:
                            mask = 53;
                            break;
                        default:
                            mask = 77;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (seed ^ mask));
                }
                decoded[count++] = new String(chars).intern();
                position += chunkLength;
                if (position >= packed.length()) {
                    break;
                }
                chunkLength = packed.charAt(position);
            }
        }
        strings = decoded;
        WRITE_ALLOWED_TIMEOUT = Time.millis(1L);
    }
}
