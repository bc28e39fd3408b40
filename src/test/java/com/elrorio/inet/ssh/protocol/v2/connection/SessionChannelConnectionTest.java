/*
 * Drives SessionChannelConnection against Peer, a scripted connection with no thread of its own.
 * Each test queues the messages the server would send before the call that reads them, then
 * inspects what the channel wrote. Scripted messages are addressed to channel 0, and the channel
 * addresses its own messages to 7. The tests cover an exec request answered with success or with
 * failure, reading output to the end together with an exit status, and how writes and reads move
 * the flow-control windows.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.util.IoUtils;
import com.elrorio.util.connection.Connection;
import com.elrorio.util.connection.RawConnectionInputStream;
import com.elrorio.util.connection.ReadableMessageConnection;
import com.elrorio.util.net.TransportAddress;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** An exec session channel (RFC 4254, 5 and 6.5) over a scripted peer: request reply, flow control, exit status. */
public class SessionChannelConnectionTest {

    /** The server side of the connection: hands out queued messages and records what the channel sends. */
    static class Peer implements ReadableMessageConnection<Message> {
        /**
         * Messages the channel will read, oldest first.
         */
        final Deque<Message> incoming = new ArrayDeque<Message>();
        /**
         * Every message the channel wrote, in order, so tests can pick them out by index.
         */
        final List<Message> sent = new ArrayList<Message>();

        /**
         * With nothing behind it, the peer fails instead of blocking once the script runs out, so
         * a channel that reads one message too many fails the test with a ConnectionException.
         */
        public Message read() throws Connection.ConnectionException {
            if (incoming.isEmpty()) {
                throw new Connection.ConnectionException("peer has nothing more to send");
            }
            return incoming.poll();
        }

        public void write(Message message) {
            sent.add(message);
        }

        /**
         * Fixed answers: creation time 0, no addresses, never closed, and a new empty map from
         * attributes on every call, so nothing stored in it is kept.
         */
        public long creationTime() {
            return 0;
        }

        public TransportAddress localAddress() {
            return null;
        }

        public TransportAddress remoteAddress() {
            return null;
        }

        public Map<Object, Object> attributes() {
            return new HashMap<Object, Object>();
        }

        public boolean closed() {
            return false;
        }

        public void close() {
        }
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    public void execReadsTheOutputAndTheExitStatus() throws Exception {
        Peer peer = new Peer();
        SessionChannelConnection channel = new SessionChannelConnection(peer, 0, 7, 1024, 512, 1024, 512, true);
        // The success reply is queued before exec because the peer cannot answer while exec is
        // running.
        peer.incoming.add(new SshMsgChannelSuccess(0));
        channel.exec("uname", true);
        // The first message the channel sends is the exec request carrying the command.
        assertEquals("uname", ((SshMsgChannelRequestExec) peer.sent.get(0)).command);

        peer.incoming.add(new SshMsgChannelData(0, ascii("Linux\n")));
        peer.incoming.add(new SshMsgChannelRequestExitStatus(0, 3));
        peer.incoming.add(new SshMsgChannelEof(0));
        peer.incoming.add(new SshMsgChannelClose(0));
        // RawConnectionInputStream reads until the channel ends; only the data bytes reach the
        // stream, while the exit-status request, EOF and close are taken in along the way.
        assertEquals("Linux\n", new String(IoUtils.toByteArray(new RawConnectionInputStream(channel)), StandardCharsets.US_ASCII));
        // The status 3 from the exit-status request stays available on the channel after the
        // stream has ended.
        assertEquals(Integer.valueOf(3), channel.exitStatus());
    }

    @Test(expected = Connection.ConnectionException.class)
    public void refusedRequestFails() throws Exception {
        Peer peer = new Peer();
        peer.incoming.add(new SshMsgChannelFailure(0));
        // A failure reply to a request that wanted a reply ends exec with a ConnectionException.
        new SessionChannelConnection(peer, 0, 7, 1024, 512, 1024, 512, true).exec("uname", true);
    }

    @Test
    public void writesWaitForTheRemoteWindowAndReadsReopenTheLocalOne() throws Exception {
        Peer peer = new Peer();
        // The channel is built with smaller numbers than above, so the 6-byte write cannot go out
        // in one packet.
        SessionChannelConnection channel = new SessionChannelConnection(peer, 0, 7, 12, 512, 4, 512, true);
        peer.incoming.add(new SshMsgChannelWindowAdjust(0, 100));
        // Traced: the first data packet takes 4 of the 6 bytes, the channel then reads the queued
        // window adjust of 100, and the last 2 bytes follow in a second packet.
        channel.write(ascii("abcdef"), 0, 6);
        assertEquals(4, ((SshMsgChannelData) peer.sent.get(0)).length);
        assertEquals(2, ((SshMsgChannelData) peer.sent.get(1)).length);

        peer.incoming.add(new SshMsgChannelData(0, ascii("0123456789")));
        byte[] buffer = new byte[10];
        assertEquals(10, channel.read(buffer, 0, 10));
        // Reading the 10 bytes gives the peer back exactly 10 bytes of window, addressed to the
        // peer's channel number 7.
        SshMsgChannelWindowAdjust adjust = (SshMsgChannelWindowAdjust) peer.sent.get(2);
        assertEquals(7, adjust.recipientChannel);
        assertEquals(10L, adjust.bytesToAdd);
    }
}
