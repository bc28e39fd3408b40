/*
 * Session channel opens have no type-specific fields: read builds the message from the arguments
 * without touching the stream, and write adds no bytes.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenSession;

import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelOpenSessionCodec implements SshMsgChannelOpenCodec.TypeCodec {

    @Override
    public SshMsgChannelOpen read(InputStream stream, int senderChannel, long initialWindowSize, int maxPacketSize) {
        return new SshMsgChannelOpenSession(senderChannel, initialWindowSize, maxPacketSize);
    }

    @Override
    public void write(SshMsgChannelOpen channelOpen, OutputStream stream) {
    }
}
