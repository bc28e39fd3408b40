/*
 * Base class for one logical channel carried over a shared AbstractSession transport. The
 * constructor wires up the flow-control window, input and output buffers, the read and write
 * streams, a dispatcher and a reply queue, all bound to this channel, and then registers the
 * channel with the transport. Outgoing messages go to the transport through write; replies are
 * placed on responseQueue by enqueue. sendRequest and close both read replies from that queue. The
 * closed flag is shared state: close sets it once, and later calls return early.
 */
package com.elrorio.inet;

import com.elrorio.inet.messages.SessionException;
import com.elrorio.inet.mft.management.client.gui.AccountEntry;

import com.elrorio.inet.keys.MessageQueue;
import com.elrorio.util.Assert;
import com.elrorio.util.Deadline;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Abstract implementation of a logical connection.
 */
public abstract class AbstractSession2 {

    protected static final int DEFAULT_SIZE = 500;

    /**
     * Supplies the name and the window and buffer sizes that the constructor passes to the
     * helpers.
     */
    protected ChannelConfig config;
    protected AbstractSession transport;
    protected FlowControlWindow writer;
    protected ChannelInputStream inputBuffer;
    protected WindowedOutputStream outputBuffer;
    protected AccountEntry readStream;
    protected ChannelWriteStream writeStream;
    protected MessageQueue responseQueue;
    protected ChannelDispatcher dispatcher;
    /**
     * Volatile so that a close on one thread is seen by isClosed on other threads without locking.
     */
    protected volatile boolean closed;
    /**
     * Defaults to 0 until setChannelNumber assigns a non-negative value.
     */
    protected int channelNumber;

    /**
     * Messages decoded once at class load: index 0 for a failure reply, index 1 as the prefix for
     * an unexpected reply, index 2 for the channel-number check.
     */
    private static final String[] strings = { /* 0 */
            decodeText(toChars("")), /* 1 */
            decodeText(toChars("")), /* 2 */ decodeText(toChars(""))
    };

    /**
     * Both arguments are checked before use. The helpers receive this channel, so they exist
     * before the transport can see it, because addChannel is the last step.
     */
    protected AbstractSession2(ChannelConfig config, AbstractSession transport) {
        Assert.notNull(config);
        Assert.notNull(transport);
        this.config = config;
        this.transport = transport;

        responseQueue = new MessageQueue();
        dispatcher = new ChannelDispatcher(this);
        writer = new FlowControlWindow(this, this.config.getWindowSize());
        inputBuffer = new ChannelInputStream();
        outputBuffer = new WindowedOutputStream(this, this.config.getBufferSize(), this.config.getMaxPacketSize());
        readStream = new AccountEntry(this);
        writeStream = new ChannelWriteStream(this);
        this.transport.addChannel(this);
    }

    public AbstractSession getTransport() {
        return transport;
    }

    public ChannelConfig getConfig() {
        return config;
    }

    public String getName() {
        return config.getName();
    }

    public long getInitialWindow() {
        return config.getInitialWindow();
    }

    public long getLocalWindow() {
        return config.getLocalWindow();
    }

    /**
     * Synchronized so that only one caller at a time blocks on responseQueue, which keeps each
     * reply paired with its own request. A request with wantReply false returns as soon as it is
     * written. Otherwise the method blocks for the next queued message: ChannelFailure throws,
     * ChannelSuccess returns, and any other message throws with that message appended.
     */
    public synchronized void sendRequest(ChannelRequest message) throws IOException, SessionException {
        write(message);
        if (!message.wantReply()) {
            return;
        }
        AbstractMessage response = (AbstractMessage) responseQueue.take();
        if (response instanceof ChannelFailure) {
            throw new SessionException(strings[0]);
        }
        if (!(response instanceof ChannelSuccess)) {
            throw new SessionException((new StringBuffer(strings[1])).append(response).toString());
        }
    }

    public InputStream getInputStream() {
        return inputBuffer;
    }

    public OutputStream getOutputStream() {
        return outputBuffer;
    }

    protected InputStream getReadStream() {
        return readStream;
    }

    protected OutputStream getWriteStream() {
        return writeStream;
    }

    /**
     * A second call returns at once. The local streams close first. The method then writes a
     * ChannelClose carrying the local window and drains the queue until a ChannelClose arrives,
     * the transport closes or a Deadline of 5000 expires. The loop keeps polling while the queue
     * is empty. Any exception during this exchange is swallowed, so cleanup still runs.
     */
    public void close() {
        if (isClosed()) {
            return;
        }
        closed = true;
        inputBuffer.close();
        outputBuffer.close();
        readStream.close();
        writeStream.close();
        try {
            write(new ChannelClose(getLocalWindow()));
            Deadline timeout = new Deadline(5000L);
            // wait for the peer's close reply, discarding other queued messages
            while (!transport.isClosed() && !timeout.isExpired() && (responseQueue.isEmpty() || !(((AbstractMessage) responseQueue.take()) instanceof ChannelClose))) {
            }
        } catch (Exception e) {
            /* eat it....best we can do at this point */
        }
        // Drops replies left after the wait, so nothing stale remains when the transport detaches
        // the channel.
        responseQueue.clear();
        transport.removeChannel(this);
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * Routes the message through the dispatcher, not to the transport; write is the method that
     * reaches the transport.
     */
    public void send(AbstractMessage message) {
        Assert.notNull(message);
        dispatcher.dispatch(message);
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNum) {
        // Rejects negative numbers; 0 is allowed.
        Assert.greaterOrEqual(channelNum, 0L, strings[2]);
        channelNumber = channelNum;
    }

    public int hashCode() {
        // Folds the 64-bit initial window into an int: 0x100000002 gives 1 XOR 2, which is 3.
        return (int) (getInitialWindow() ^ (getInitialWindow() >>> 32));
    }

    protected void write(AbstractMessage message) throws IOException {
        transport.sendMessage(message);
    }

    /**
     * Like write, but any failure is dropped without a trace.
     */
    protected void writeQuietly(AbstractMessage message) {
        try {
            write(message);
        } catch (Exception ignored) {
        }
    }

    /**
     * Feeds the queue that sendRequest and close block on.
     */
    protected void enqueue(AbstractMessage message) {
        responseQueue.put(message);
    }

    /**
     * Only a one-character input is changed, by XOR with 0x09; longer input passes through
     * unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x09;
        }
        return chars;
    }

    /**
     * XORs each char with a key chosen by its index mod 5, so index 7 uses the case-2 key 0x36.
     * The result is interned, so equal results share one String instance.
     */
    private static String decodeText(char[] chars) {
        char[] buffer = chars;
        int len = buffer.length;
        int idx = 0;
        while (len > idx) {
            int key;
            char c = buffer[idx];
            switch (idx % 5) {
            case 0: {
                key = 0x05;
                break;
            }
            case 1: {
                key = 0x30;
                break;
            }
            case 2: {
                key = 0x36;
                break;
            }
            case 3: {
                key = 0x2e;
                break;
            }
            default:
                key = 0x09;
            }

            len = len;
            buffer[idx] = (char) (c ^ key);
            ++idx;
        }
        return new String(buffer).intern();
    }

}
