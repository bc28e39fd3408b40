/*
 * Base class for one channel carried over a session transport. The constructor builds the sending
 * window, the public input and output streams and the internal buffered streams from the channel
 * config, then registers the channel with the transport. Outgoing packets go to the transport
 * through transmit. Incoming replies are put on a serial queue by queueIncoming, and sendRequest
 * and close take them from there. Messages given to sendMessage are routed through a dispatcher
 * that is bound to this connection.
 */
package com.elrorio.inet;

import com.elrorio.inet.ftp2.TransferWorkflow;

import com.elrorio.inet.queue.SerialQueue;
import com.elrorio.util.Assert;
import com.elrorio.util.Deadline;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @exclude
 */
public abstract class AbstractConnection {
    protected final static int DEFAULT_TIMEOUT = 500;

    protected ChannelConfig config;
    protected SessionHandler3 transport;

    protected FlowWindow sender;
    protected ArchiveWorkflow inputStream;
    protected WindowedOutputStream outputStream;
    protected TransferWorkflow inputBuffer ;
    protected ChannelOutputBuffer outputBuffer;
    protected SerialQueue channelQueue;
    protected MessageDispatcher requestHandler;

    /**
     * Volatile, so a close made on one thread is seen by other threads that call isClosed without
     * taking a lock.
     */
    protected volatile boolean closed;
    /**
     * Set only through setWindowSize, which rejects negative values but accepts zero.
     */
    protected int windowSize;

    /**
     * Message texts: index 0 is used by the window-size assertion, index 1 when the reply is a
     * failure, and index 2 is the prefix for an unexpected reply.
     */
    private static final String[] strings = {
            xorDecode(toXorChars("")),
            xorDecode(toXorChars("")),
            xorDecode(toXorChars(""))};

    /**
     * Both arguments must be non-null. Registration with the transport is the last step, after
     * every field, including the queue, has been set.
     */
    protected AbstractConnection(ChannelConfig repr, SessionHandler3 argTransport) {

        Assert.notNull(repr);
        Assert.notNull(argTransport);

        this.config = repr;
        this.transport = argTransport;
        this.channelQueue = new SerialQueue();
        this.requestHandler = new MessageDispatcher(this);
        // The sender is sized from the remote window. The output stream is sized from the local
        // window and the maximum packet size.
        this.sender = new FlowWindow(this, this.config.getRemoteWindowSize());
        this.inputStream = new ArchiveWorkflow();
        this.outputStream = new WindowedOutputStream(this, this.config.getLocalWindowSize(), this.config.getMaxPacketSize());
        this.inputBuffer = new TransferWorkflow(this);
        this.outputBuffer = new ChannelOutputBuffer(this);

        this.transport.registerChannel(this);
    }

    public SessionHandler3 getTransport() {
        return this.transport;
    }

    public ChannelConfig getConfig() {
        return this.config;
    }

    public String getHost() {
        return this.config.getHost();
    }

    public long getTimeout() {
        return this.config.getTimeout();
    }

    public long getDelay() {
        return this.config.getDelay();
    }

    /**
     * When a reply is wanted, this blocks until the request is answered.
     */
    public synchronized void sendRequest(RequestPacket req) throws IOException, ConnectionNotFoundException {

        // The method is synchronized, so only one caller at a time waits on the shared queue. Two
        // concurrent requests could otherwise take each other's replies.
        transmit(req);

        if (!req.wantReply()) {
            return;
        }

        // Blocks until a packet is queued through queueIncoming, and treats that packet as the
        // answer to this request.
        Packet ctx = (Packet) channelQueue.take();

        // A FailurePacket raises an exception with a fixed message. Any other packet that is not a
        // ChannelRequest raises one with the packet's text appended.
        if (ctx instanceof FailurePacket) {
            throw new ConnectionNotFoundException(strings[1]);
        } else if (!(ctx instanceof ChannelRequest)) {
            throw new ConnectionNotFoundException(strings[2] + ctx);
        }
    }

    public InputStream getInputStream() {
        return this.inputStream;
    }

    public OutputStream getOutputStream() {
        return this.outputStream;
    }

    protected InputStream getBufferedInput() {
        return this.inputBuffer;
    }

    protected OutputStream getBufferedOutput() {
        return this.outputBuffer;
    }

    public void close() {

        // A second call returns at once, so the streams are closed and the close packet is sent
        // only the first time.
        if (this.isClosed()) {
            return;
        } else {
            this.closed = true;
        }

        // All four streams are closed before the close packet is sent.
        this.inputStream.close();
        this.outputStream.close();
        this.inputBuffer.close();
        this.outputBuffer.close();

        try {
            this.transmit(new ClosePacket(this.getDelay()));

            // The wait for a reply is bounded by a Deadline of 5000L.
            Deadline timer = new Deadline(5000L);

            // wait for the close confirmation, the transport closing or the timeout
            while (!this.transport.isClosed() && !timer.isExpired()) {
                // The loop polls instead of blocking on take, so it can notice the deadline or a
                // closed transport. Any queued packet that is not a ClosePacket is taken and
                // discarded.
                if (channelQueue.isEmpty()) {
                    continue;
                }
                if (channelQueue.take() instanceof ClosePacket) {
                    break;
                }
            }
        } catch (Exception e) {
            //do nothing
        }

        // Exceptions from sending or waiting are swallowed above, so clearing the queue and
        // unregistering always run.
        this.channelQueue.clear();
        this.transport.unregisterChannel(this);
    }

    public boolean isClosed() {
        return this.closed;
    }

    public void sendMessage(Packet message) {
        Assert.notNull(message);
        this.requestHandler.dispatch(message);
    }


    public int getWindowSize() {
        return windowSize;
    }

    public void setWindowSize(int windowSize) {
        // Zero passes the check. A negative value fails the assertion with the message at index 0.
        Assert.greaterOrEqual(windowSize, 0L, strings[0]);
        this.windowSize = windowSize;
    }

    public int hashCode() {
        // Folds the 64-bit timeout into an int by XORing its high and low 32 bits. For example,
        // 0x100000005 gives 1 ^ 5 = 4, and 5000 gives 5000.
        return (int) (getTimeout() ^ (getTimeout() >>> 32));
    }

    protected void transmit(Packet message) throws IOException {
        this.transport.send(message);
    }

    /**
     * Drops any exception from transmit, so the caller never learns whether the send failed.
     */
    protected void transmitQuietly(Packet message) {
        try {
            transmit(message);
        } catch (Exception e) {
            //no-op
        }
    }

    /**
     * Replies queued here are consumed by sendRequest and close.
     */
    protected void queueIncoming(Packet message) {
        channelQueue.put(message);
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 83;
        }
        return chars;
    }

    private static String xorDecode(char[] tmp) {

        for (int i = 0, len = tmp.length; i < len; i++) {
            tmp[i] = (char) (tmp[i] ^ ("y\u001DWpS".charAt(i % 5)));
        }
        return (new String(tmp)).intern();
    }
}
