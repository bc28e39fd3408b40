/*
 * Reads and writes the fields specific to a direct-tcpip channel open, in this order: host to
 * connect, port, originator IP address and originator port. Hosts and addresses are US-ASCII
 * strings; ports are uint32 values. The sender channel, window size and packet size arrive as
 * arguments rather than from the stream. Read and write must keep the same field order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenDirectTcpIp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelOpenDirectTcpIpCodec implements SshMsgChannelOpenCodec.TypeCodec {

    @Override
    public SshMsgChannelOpen read(InputStream stream, int senderChannel, long initialWindowSize, int maxPacketSize) throws IOException {
        String hostToConnect = StringCodec.readUsAsciiValue(stream);
        int portToConnect = Uint32Codec.readValue(stream);
        String originatorIpAddress = StringCodec.readUsAsciiValue(stream);
        int originatorPort = Uint32Codec.readValue(stream);
        return new SshMsgChannelOpenDirectTcpIp(senderChannel, initialWindowSize, maxPacketSize,
                hostToConnect, portToConnect, originatorIpAddress, originatorPort);
    }

    @Override
    public void write(SshMsgChannelOpen channelOpen, OutputStream stream) throws IOException {
        // The cast throws ClassCastException for any other open type, so callers must pick this
        // codec by channel type.
        SshMsgChannelOpenDirectTcpIp m = (SshMsgChannelOpenDirectTcpIp) channelOpen;
        StringCodec.writeUsAsciiValue(m.hostToConnect, stream);
        Uint32Codec.writeValue(m.portToConnect, stream);
        StringCodec.writeUsAsciiValue(m.originatorIpAddress, stream);
        Uint32Codec.writeValue(m.originatorPort, stream);
    }
}
