/*
 * Sends and receives typed messages over a ByteChannel by running a StreamCodec against stream
 * adapters around that channel. Creation time, addresses and attributes are passed straight to the
 * channel. read decodes one message, write encodes one and flushes, and codec failures become
 * ChannelException subtypes. The codec can be replaced at runtime. The closed flag belongs to this
 * wrapper and makes sure the channel is closed only once.
 */
package com.elrorio.util.net.channel;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.StreamCodec;
import com.elrorio.util.net.TransportAddress;

import java.io.EOFException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MessageChannel<M> implements MessageReader<M>, MessageDuplex<M> {

    private final ByteChannel channel;

    /**
     * Set only by close; closed() reports this flag, not the channel's own state.
     */
    private final AtomicBoolean closed;

    private final InputStream inputStream;

    private final OutputStream outputStream;

    /**
     * Not final because setSerializer replaces it; read and write use whichever codec is current
     * when they run.
     */
    private StreamCodec<M> serializer;

    public MessageChannel(ByteChannel channel, StreamCodec<M> serializer) {
        super();
        ArgChecks.checkNotNull(channel);
        this.channel = channel;
        ArgChecks.checkNotNull(serializer);
        this.serializer = serializer;
        // Both adapters are built once and reused for every message.
        inputStream = new ChannelInputStream(this.channel);
        outputStream = new ChannelOutputStream(this.channel);
        closed = new AtomicBoolean(false);
    }

    @Override
    public long creationTime() {
        return channel.creationTime();
    }

    @Override
    public TransportAddress localAddress() {
        return channel.localAddress();
    }

    @Override
    public TransportAddress remoteAddress() {
        return channel.remoteAddress();
    }

    @Override
    public Map<Object, Object> attributes() {
        return channel.attributes();
    }

    @Override
    public boolean closed() {
        return closed.get();
    }

    @Override
    public void close() {
        // getAndSet lets only the first close call, even among concurrent callers, reach
        // channel.close; later calls return at once.
        if (closed.getAndSet(true)) return;
        channel.close();
    }

    @Override
    public M read() throws ChannelException {
        try {
            return serializer.read(inputStream);
        } catch (InterruptedIOException e) {
            throw new ChannelInterruptedException(e);
        } catch (EOFException e) {
            throw new ChannelClosedException();
        } catch (Exception e) {
            // A ChannelException from the codec passes through unchanged; anything else is
            // wrapped.
            throw ChannelException.wrap(e);
        }
    }

    @Override
    public void write(M message) throws ChannelException {
        try {
            serializer.write(message, outputStream);
            // Flushing after each message pushes its encoded bytes to the channel at once.
            outputStream.flush();
        } catch (Exception e) {
            // Every failure, including a ChannelException from the channel, is reported as
            // MessageWriteException.
            throw new MessageWriteException(e);
        }
    }

    public ByteChannel getChannel() {
        return channel;
    }

    @Override
    public StreamCodec<M> getSerializer() {
        return serializer;
    }

    @Override
    public void setSerializer(StreamCodec<M> serializer) {
        ArgChecks.checkNotNull(serializer);
        this.serializer = serializer;
    }

    @Override
    public String toString() {
        return channel.toString();
    }

}
