/*
 * Layers TLS over an existing Connection. Reads and writes go through an SslStreams built from the
 * SSLEngine and from stream adapters over the wrapped connection. Creation time, addresses,
 * attributes and closed state are forwarded to the inner connection unchanged. Any failure from
 * the streams is rethrown as ConnectionException, so callers see the same exception type as from a
 * plain connection. The input and output streams are taken once in the constructor and reused for
 * every call.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ArgChecks;
import com.elrorio.util.IoUtils;
import com.elrorio.util.net.Address;
import com.elrorio.util.net.Connection;
import com.elrorio.util.net.ConnectionException;
import com.elrorio.util.net.ConnectionInputStream;
import com.elrorio.util.net.ConnectionOutputStream;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.net.ssl.SSLEngine;

public class SslConnection implements Connection {

    /**
     * This inner connection carries the encrypted bytes. Attributes set through this wrapper are
     * stored on it, so they are shared with any other holder of that connection.
     */
    private final Connection connection;
    /**
     * Holds the SslStreams that combines the engine with the connection's raw streams to give
     * plaintext streams.
     */
    private final SslStreams engine;
    private final InputStream input;
    private final OutputStream output;

    public SslConnection(Connection connection, SSLEngine engine) {
        // Only the connection is checked here; the engine is handed to SslStreams as given.
        ArgChecks.checkNotNull(connection);
        this.connection = connection;
        // Uses the field after it is assigned, so both adapter streams wrap the same inner
        // connection.
        this.engine = new SslStreams(engine, new ConnectionInputStream(this.connection), new ConnectionOutputStream(this.connection));
        this.input = this.engine.getInputStream();
        this.output = this.engine.getOutputStream();
    }

    public long getCreationTime() {
        return connection.getCreationTime();
    }

    public Address getLocalAddress() {
        return connection.getLocalAddress();
    }

    public Address getRemoteAddress() {
        return connection.getRemoteAddress();
    }

    public <T> T getAttribute(Object name) {
        return connection.getAttribute(name);
    }

    public <T> void setAttribute(Object name, T value) {
        connection.setAttribute(name, value);
    }

    public <T> T removeAttribute(Object name) {
        return connection.removeAttribute(name);
    }

    public Iterator getAttributesIterator() {
        return connection.getAttributesIterator();
    }

    public boolean isClosed() {
        return connection.isClosed();
    }

    public void close() {
        // The SSL streams are closed before the inner connection, while that connection is still
        // open.
        closeStreams();
        connection.close();
    }

    public int read() throws ConnectionException {
        try {
            // Returns the next decrypted byte as 0 to 255, or -1 at end of stream, following the
            // InputStream contract.
            return input.read();
        } catch (Exception e) {
            // Catches Exception rather than only IOException, so runtime failures from the engine
            // also become ConnectionException, with the cause kept.
            throw new ConnectionException(e);
        }
    }

    public int read(byte[] buffer, int offset, int length) throws ConnectionException {
        try {
            return input.read(buffer, offset, length);
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    public void write(byte b) throws ConnectionException {
        try {
            // The byte widens to an int and OutputStream.write keeps its low 8 bits, so negative
            // byte values are written unchanged.
            output.write(b);
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    public void write(byte[] buffer, int offset, int length) throws ConnectionException {
        try {
            output.write(buffer, offset, length);
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    public void flush() throws ConnectionException {
        try {
            output.flush();
        } catch (Exception e) {
            throw new ConnectionException(e);
        }
    }

    /**
     * This method is public so the streams can be shut without closing the inner connection; close
     * calls it as its first step.
     */
    public void closeStreams() {
        IoUtils.closeQuietly(input);
        IoUtils.closeQuietly(output);
    }

    /**
     * Exposes the encrypted carrier; bytes written to it directly bypass the TLS layer.
     */
    public Connection getConnection() {
        return connection;
    }

    @Override
    public String toString() {
        // Concatenates decoded labels with the toString of the inner connection, the SslStreams
        // and both streams.
        return decodeString("".toCharArray()) + connection +
               decodeString("".toCharArray()) + engine +
               decodeString("".toCharArray()) + input + decodeString("".toCharArray()) + output + '}';
    }

    /**
     * Uses the same in-place XOR scheme as the other classes, with this class's own five keys.
     */
    private static String decodeString(char[] chars) {
        int count = chars.length;
        for (int i = 0; i < count; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 17;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] ^= key;
        }
        return new String(chars).intern();
    }

}
