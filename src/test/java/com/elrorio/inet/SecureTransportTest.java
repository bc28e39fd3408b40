/*
 * Feeds two hand-built SSH binary packets through SecureTransport.receive over a stub connection.
 * The first carries the MAC that FixedMac produces and must come back as a RawCommand. The second
 * differs only in its first MAC byte and must make receive throw IOException. Both packets sit
 * back to back in one input stream, so the order of the two receive calls matters.
 */
package com.elrorio.inet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.event.CommonEventContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

/**
 * Packets as the server's SSH transport reads them (AbstractSessionHandler's receive): a packet whose
 * MAC does not match is not handed on to the session's handlers.
 */
public class SecureTransportTest {

    /** A 4-byte MAC that is always 1 2 3 4. */
    private static class FixedMac implements KeyContext {
        /**
         * The sequence number is ignored, so every packet expects the same MAC.
         */
        public void setMessageType(int sequence) {
        }

        /**
         * The data is ignored, so a packet's content does not change the expected MAC.
         */
        public void computeMac(byte[] data, int offset, int length) {
        }

        public int getMacLength() {
            return 4;
        }

        public void appendMac(byte[] out, int offset) {
            out[offset] = 1;
            out[offset + 1] = 2;
            out[offset + 2] = 3;
            out[offset + 3] = 4;
        }
    }

    /**
     * Connection stub over the given input. Writes go to a buffer nobody reads, and the addresses,
     * ports and timeout are fixed values.
     */
    private static Connection over(final InputStream in) {
        final OutputStream out = new ByteArrayOutputStream();
        return new Connection() {
            public String getRemoteAddress() { return "127.0.0.1"; }
            public int getRemotePort() { return 22; }
            public String getLocalAddress() { return "127.0.0.1"; }
            public int getLocalPort() { return 22; }
            public long getTimeout() { return 0; }
            public void setTimeout(long millis) { }
            public InputStream getInputStream() { return in; }
            public OutputStream getOutputStream() { return out; }
            public void close() { }
            public boolean isClosed() { return false; }
        };
    }

    @Test
    public void aPacketWithAWrongMacIsNotReturned() throws Exception {
        // packet length 8, padding length 6, payload: message type 99, six padding bytes, then the MAC
        byte[] good = {0, 0, 0, 8, 6, 99, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4};
        // Only the first MAC byte differs: 9 instead of 1.
        byte[] bad = {0, 0, 0, 8, 6, 99, 0, 0, 0, 0, 0, 0, 9, 2, 3, 4};
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Each packet is 4 + 8 + 4 = 16 bytes, so the second receive starts exactly at the bad
        // packet.
        stream.write(good);
        stream.write(bad);
        Session session = new ConnectionEventContext(new CommonEventContext(),
                over(new ByteArrayInputStream(stream.toByteArray())), false);
        SecureTransport transport = new SecureTransport();
        // The test relies on receive checking incoming MACs against this object.
        transport.setOutgoingSequencer(new FixedMac());

        // The first packet's MAC matches, so receive returns its payload as a RawCommand whose
        // code is the type byte 99.
        assertEquals(99, ((RawCommand) transport.receive(session)).getCode());
        try {
            // The stream now holds the bad packet, and the mismatched MAC must end in an
            // IOException rather than a command.
            transport.receive(session);
            fail("a packet with a wrong MAC was returned");
        } catch (IOException expected) {
        }
    }
}
