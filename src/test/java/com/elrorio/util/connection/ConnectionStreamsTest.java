/*
 * Checks ConnectionInputStream and ConnectionOutputStream against a StreamConnection built as a
 * dynamic proxy over byte-array streams. It also checks the value equality and port range of
 * Endpoint. Finally, it checks how IoConnectionException.wrap and ConnectionException.wrap treat
 * an exception already of their type versus a plain IOException. The proxy passes reads and writes
 * straight to the arrays, so the bytes seen through the data streams can be checked exactly.
 */
package com.elrorio.util.connection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;

public class ConnectionStreamsTest {

    /** A stream connection read and written through java.io streams, as data framing does. */
    @Test
    public void streamsCarryDataOverTheConnection() throws Exception {
        final ByteArrayInputStream in = new ByteArrayInputStream(new byte[] {0, 0, 1, 2, 7});
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        StreamConnection conn = (StreamConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {StreamConnection.class}, (proxy, m, a) -> {
                    // The switch key is the method name plus its argument count, so read0 is the
                    // single-byte read and read3 the array read; any other method returns null.
                    switch (m.getName() + (a == null ? 0 : a.length)) {
                        case "read0": return in.read();
                        case "read3": return in.read((byte[]) a[0], (Integer) a[1], (Integer) a[2]);
                        case "write1": out.write((Byte) a[0]); return null;
                        case "write3": out.write((byte[]) a[0], (Integer) a[1], (Integer) a[2]); return null;
                        default: return null;
                    }
                });
        DataInputStream data = new DataInputStream(new ConnectionInputStream(conn));
        // 0, 0, 1, 2 read as a big-endian int is 258.
        assertEquals(258, data.readInt());
        assertEquals(7, data.read());
        // Once the array is spent, the stream reports the end with -1.
        assertEquals(-1, data.read());
        DataOutputStream sink = new DataOutputStream(new ConnectionOutputStream(conn));
        sink.writeShort(0x0102);
        // Offset 1 and length 2 pick out 4 and 5, and the expected bytes show that the offset was
        // passed through.
        sink.write(new byte[] {3, 4, 5}, 1, 2);
        sink.flush();
        // writeShort gives 1 and 2, followed by 4 and 5 from the slice.
        assertArrayEquals(new byte[] {1, 2, 4, 5}, out.toByteArray());
    }

    @Test
    public void endpointKeysByHostAndPortAndRefusesBadPorts() {
        Set<Endpoint> seen = new HashSet<>();
        seen.add(new Endpoint("localhost", 22));
        seen.add(new Endpoint("localhost", 22));
        seen.add(new Endpoint("localhost", 2222));
        // The two equal endpoints collapse into one entry, so equals and hashCode follow host and
        // port.
        assertEquals(2, seen.size());
        assertEquals(22, new Endpoint("localhost", 22).toSocketAddress().getPort());
        // -1 and 65536 lie just outside 0 to 65535 and must be refused.
        for (int port : new int[] {-1, 65536}) {
            try {
                new Endpoint("localhost", port);
                // AssertionError is not an IllegalArgumentException, so it escapes the catch and
                // fails the test.
                throw new AssertionError("port " + port + " taken");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void wrapKeepsAnExistingConnectionError() {
        IoConnectionException io = new IoConnectionException("closed");
        // An exception already of the wrapping type comes back as the same object rather than
        // being wrapped again.
        assertSame(io, IoConnectionException.wrap(io));
        IOException cause = new IOException("reset");
        // Any other IOException becomes the cause of a new exception.
        assertSame(cause, IoConnectionException.wrap(cause).getCause());
        ConnectionException ce = new ConnectionException("refused");
        assertSame(ce, ConnectionException.wrap(ce));
        assertSame(cause, ConnectionException.wrap(cause).getCause());
    }
}
