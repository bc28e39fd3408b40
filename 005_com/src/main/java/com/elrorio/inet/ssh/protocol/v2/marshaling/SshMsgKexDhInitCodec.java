/*
 * Converts a key-exchange init message to and from bytes. Its only field, e, is read and written
 * as one mpint through MpintCodec.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhInit;
import com.elrorio.util.io.StreamCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;

public class SshMsgKexDhInitCodec implements StreamCodec<Message> {

    @Override
    public Message read(InputStream inputStream) throws IOException {

        BigInteger  e   = MpintCodec.readValue(inputStream);

        return new SshMsgKexDhInit(e);
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {

        // The cast fails with ClassCastException for any other message type, before anything is
        // written.
        SshMsgKexDhInit x = (SshMsgKexDhInit)message;

        MpintCodec.writeValue(x.e, outputStream);
    }
}
