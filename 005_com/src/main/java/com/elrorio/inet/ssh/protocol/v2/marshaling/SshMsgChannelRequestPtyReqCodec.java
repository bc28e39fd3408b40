/*
 * A pty request carries the terminal type as a US-ASCII string, then character width, row height,
 * pixel width and pixel height as uint32 values, and finally the mode list through
 * TerminalModesCodec. Read and write walk the same order, so a change to one must be mirrored in
 * the other.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.TerminalMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SshMsgChannelRequestPtyReqCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream stream, int recipientChannel, boolean wantReply) throws IOException {
        String terminalEnvironmentVariable = StringCodec.readUsAsciiValue(stream);
        int terminalCharactersWidth = Uint32Codec.readValue(stream);
        int terminalRowsHeight = Uint32Codec.readValue(stream);
        int terminalPixelsWidth = Uint32Codec.readValue(stream);
        int terminalPixelsHeight = Uint32Codec.readValue(stream);
        List<TerminalMode> terminalModes = TerminalModesCodec.readValue(stream);
        return new SshMsgChannelRequestPtyReq(recipientChannel, wantReply, terminalEnvironmentVariable, terminalCharactersWidth, terminalRowsHeight, terminalPixelsWidth, terminalPixelsHeight, terminalModes);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream stream) throws IOException {
        // For the request Ssh.connect builds, this writes the four uint32 values 80, 24, 0 and 0,
        // then a mode list holding only ECHO. A different request class throws ClassCastException
        // here.
        SshMsgChannelRequestPtyReq m = (SshMsgChannelRequestPtyReq) request;
        StringCodec.writeUsAsciiValue(m.terminalEnvironmentVariable, stream);
        Uint32Codec.writeValue(m.terminalCharactersWidth, stream);
        Uint32Codec.writeValue(m.terminalRowsHeight, stream);
        Uint32Codec.writeValue(m.terminalPixelsWidth, stream);
        Uint32Codec.writeValue(m.terminalPixelsHeight, stream);
        TerminalModesCodec.writeValue(m.terminalModes, stream);
    }
}
