/*
 * Converts an ignore message, whose only field is a byte string, to and from bytes. A missing or
 * cut-off payload reads as an empty one.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgIgnore;
import com.elrorio.util.io.StreamCodec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgIgnoreCodec implements StreamCodec<Message> {

    private static final byte[] emptyData = new byte[0];

    @Override
    public Message read(InputStream inputStream) throws IOException {

        try {
            // When available() reports 0, no string is read and the shared zero-length array is
            // used. An EOFException from a string that is only partly present gives the same
            // result.
            return new SshMsgIgnore((inputStream.available() > 0) ? StringCodec.readValue(inputStream) :
                    emptyData);
        } catch (EOFException e) {
            return new SshMsgIgnore(emptyData);
        }
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {

        StringCodec.writeValue(((SshMsgIgnore)message).data, outputStream);
    }
}
