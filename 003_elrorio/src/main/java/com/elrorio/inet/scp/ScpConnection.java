/*
 * Wraps the two streams of a remote scp process. Messages are decoded and encoded through one
 * codec shared by every connection, and raw file data is read from the same input through
 * getInputStream. Message reads and data reads must therefore alternate in the order the protocol
 * sets.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.protocol.marshaling.MessageCodec;
import com.elrorio.inet.scp.protocol.marshaling.Messages;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** The two streams of a running remote scp command: SCP messages and file data both travel on them. */
public class ScpConnection {

    /**
     * Built once with the known message types by Messages.init and shared by every instance.
     */
    private static final MessageCodec codec = Messages.init(new MessageCodec());

    private final InputStream input;
    private final OutputStream output;

    public ScpConnection(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }

    public Message read() throws IOException {
        return codec.read(input);
    }

    public void write(Message message) throws IOException {
        codec.write(message, output);
        // Flushed after each message so the remote side has it before this side waits for a reply.
        output.flush();
    }

    public InputStream getInputStream() {
        return input;
    }

    public void close() {
        // Closes both streams and ignores errors, so close can be called from cleanup code.
        IoUtils.closeQuietly(input);
        IoUtils.closeQuietly(output);
    }
}
