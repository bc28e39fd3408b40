/*
 * Encodes SOCKS 4 and SOCKS 5 handshake messages to byte arrays and decodes replies from fixed
 * byte arrays, with every byte spelled out so any change in field order or width shows at once.
 * Each protocol version has its own codec class, which each test passes through its Messages.init
 * before reading or writing.
 */
package com.elrorio.inet.proxy.socks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.elrorio.inet.proxy.socks.protocol.v4.marshaling.MessageCodec;
import com.elrorio.inet.proxy.socks.protocol.v4.marshaling.Messages;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.CommandResponse;
import com.elrorio.inet.proxy.socks.protocol.v4.messages.ConnectRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodRequest;
import com.elrorio.inet.proxy.socks.protocol.v5.messages.AuthenticationMethodType;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import org.junit.Test;

/** The SOCKS 4 and 5 handshake messages as the proxy services send and read them. */
public class SocksCodecTest {

    private static final InetAddress LOCAL = InetAddress.getLoopbackAddress();

    @Test
    public void socks4ConnectRequestAndReply() throws Exception {
        MessageCodec codec = Messages.init(new MessageCodec());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.write(new ConnectRequest(8080, (Inet4Address) LOCAL, "bob"), out);
        // Version 4, command 1, port 8080 as 0x1F90 high byte first, the four address bytes, then
        // the user id ended by a zero byte.
        assertArrayEquals(new byte[] { 4, 1, 0x1f, (byte) 0x90, 127, 0, 0, 1, 'b', 'o', 'b', 0 }, out.toByteArray());

        CommandResponse reply = (CommandResponse) codec.read(CommandResponse.class,
                new ByteArrayInputStream(new byte[] { 0, 90, 0, 80, 10, 0, 0, 1 }));
        assertEquals(90, reply.result);
        assertEquals(80, reply.port);
        assertEquals("10.0.0.1", reply.ip.getHostAddress());
    }

    @Test
    public void socks5NegotiationConnectAndReply() throws Exception {
        com.elrorio.inet.proxy.socks.protocol.v5.marshaling.MessageCodec codec =
                com.elrorio.inet.proxy.socks.protocol.v5.marshaling.Messages.init(
                        new com.elrorio.inet.proxy.socks.protocol.v5.marshaling.MessageCodec());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Method offer: version 5, a count of 2, then methods 0 and 2.
        codec.write(new AuthenticationMethodRequest(AuthenticationMethodType.NONE, AuthenticationMethodType.PASSWORD), out);
        codec.write(new com.elrorio.inet.proxy.socks.protocol.v5.messages.ConnectRequest(LOCAL, 443), out);
        assertArrayEquals(new byte[] { 5, 2, 0, 2, 5, 1, 0, 1, 127, 0, 0, 1, 1, (byte) 0xbb }, out.toByteArray());

        com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse reply =
                (com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse) codec.read(
                        com.elrorio.inet.proxy.socks.protocol.v5.messages.CommandResponse.class,
                        new ByteArrayInputStream(new byte[] { 5, 0, 0, 1, 10, 0, 0, 2, 0x04, 0x38 }));
        assertEquals(0, reply.status);
        assertEquals("10.0.0.2", reply.boundAddress.getHostAddress());
        assertEquals(1080, reply.boundPort);
    }
}
