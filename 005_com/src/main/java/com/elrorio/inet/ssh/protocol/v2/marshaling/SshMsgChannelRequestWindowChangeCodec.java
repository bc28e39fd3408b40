/*
 * Decodes and encodes the body of a window-change channel request: four uint32 terminal
 * dimensions, read and written in the same fixed order so that what write emits comes back
 * unchanged through read.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestWindowChangeCodec implements SshMsgChannelRequestCodec.RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream stream, int recipientChannel, boolean wantReply) throws IOException {
        // The order on the stream is character width, rows, pixel width, then pixel height.
        // Swapping any two lines here or in write would misplace values without any error.
        int terminalCharactersWidth = Uint32Codec.readValue(stream);
        int terminalRowsHeight = Uint32Codec.readValue(stream);
        int terminalPixelsWidth = Uint32Codec.readValue(stream);
        int terminalPixelsHeight = Uint32Codec.readValue(stream);
        return new SshMsgChannelRequestWindowChange(recipientChannel, terminalCharactersWidth, terminalRowsHeight, terminalPixelsWidth, terminalPixelsHeight);
    }

    @Override
    public void write(SshMsgChannelRequest request, OutputStream stream) throws IOException {
        // The cast throws ClassCastException if any other request type is passed in.
        SshMsgChannelRequestWindowChange m = (SshMsgChannelRequestWindowChange) request;
        Uint32Codec.writeValue(m.terminalCharactersWidth, stream);
        Uint32Codec.writeValue(m.terminalRowsHeight, stream);
        Uint32Codec.writeValue(m.terminalPixelsWidth, stream);
        Uint32Codec.writeValue(m.terminalPixelsHeight, stream);
    }
}
