/*
 * Adapts a connected socket to the raw connection interface. The constructor takes the socket's
 * streams and both end addresses once. Reads and writes go straight to those streams, and their
 * IOExceptions are mapped to connection exceptions. A read cut short by the socket timeout becomes
 * ReadTimeoutException, and other read and available failures are wrapped. Write and flush
 * failures become WriteException. close can be called repeatedly and from several threads, because
 * an atomic flag guards it.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.connection.RawConnection;
import com.elrorio.util.net.TransportAddress;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A raw connection over a connected TCP socket: reads return -1 at the end of the stream, a read
 * timeout of the socket is a {@link ReadTimeoutException}.
 */
public class TcpConnection implements RawConnection {

    private final Socket socket;
    private final InputStream input;
    private final OutputStream output;
    private final long creationTime;
    private final TransportAddress localAddress;
    private final TransportAddress remoteAddress;
    /**
     * Per-connection values for the connection's users; the concurrent map lets several threads
     * use it without locking, but it rejects null keys and values.
     */
    private final Map<Object, Object> attributes = new ConcurrentHashMap<Object, Object>();
    /**
     * Set to true by the first close and never reset.
     */
    private final AtomicBoolean closed = new AtomicBoolean();

    public TcpConnection(Socket socket) throws IOException {
        ArgChecks.checkNotNull(socket);
        this.socket = socket;
        // getInputStream throws IOException on an unconnected or closed socket, so the socket must
        // already be connected.
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
        this.creationTime = System.currentTimeMillis();
        // The addresses are captured now, so the getters and toString keep working after the
        // socket is closed.
        this.localAddress = new TransportAddress(socket.getLocalAddress(), socket.getLocalPort());
        this.remoteAddress = new TransportAddress(socket.getInetAddress(), socket.getPort());
    }

    public Socket socket() {
        return socket;
    }

    @Override
    public long creationTime() {
        return creationTime;
    }

    @Override
    public TransportAddress localAddress() {
        return localAddress;
    }

    @Override
    public TransportAddress remoteAddress() {
        return remoteAddress;
    }

    @Override
    public Map<Object, Object> attributes() {
        return attributes;
    }

    @Override
    public boolean closed() {
        return closed.get();
    }

    @Override
    public void close() {
        // getAndSet lets only the first caller close the socket; later or concurrent calls do
        // nothing.
        if (!closed.getAndSet(true)) {
            IoUtils.closeQuietly(socket);
        }
    }

    @Override
    public int read() throws ConnectionException {
        try {
            // Returns the byte as 0 to 255, or -1 at the end of the stream.
            return input.read();
        } catch (InterruptedIOException e) {
            throw new ReadTimeoutException(e);
        } catch (IOException e) {
            throw ConnectionException.wrap(e);
        }
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws ConnectionException {
        try {
            // May return fewer than length bytes; -1 means end of stream.
            return input.read(buffer, offset, length);
        } catch (InterruptedIOException e) {
            throw new ReadTimeoutException(e);
        } catch (IOException e) {
            throw ConnectionException.wrap(e);
        }
    }

    @Override
    public int availableBytes() throws ConnectionException {
        try {
            // An estimate of the bytes readable without blocking, not a count of what the peer
            // will still send.
            return input.available();
        } catch (IOException e) {
            throw ConnectionException.wrap(e);
        }
    }

    @Override
    public void write(byte b) throws ConnectionException {
        try {
            output.write(b);
        } catch (IOException e) {
            throw new WriteException(e);
        }
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws ConnectionException {
        try {
            output.write(buffer, offset, length);
        } catch (IOException e) {
            throw new WriteException(e);
        }
    }

    @Override
    public void flush() throws ConnectionException {
        try {
            output.flush();
        } catch (IOException e) {
            throw new WriteException(e);
        }
    }

    @Override
    public String toString() {
        return localAddress + "->" + remoteAddress;
    }
}
