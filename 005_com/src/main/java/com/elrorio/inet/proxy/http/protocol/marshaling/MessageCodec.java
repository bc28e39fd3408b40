/*
 * Combines a separate reader codec and writer codec into one Codec: read goes to the reader and
 * write goes to the writer. Output is flushed after every write, so a request is pushed out before
 * its reply is read. Both delegates are checked with ArgChecks.checkNotNull in the constructor and
 * stay fixed for the object's life.
 */
package com.elrorio.inet.proxy.http.protocol.marshaling;

import com.elrorio.inet.proxy.http.protocol.messages.Message;
import com.elrorio.util.ArgChecks;
import com.elrorio.util.io.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MessageCodec implements Codec<Message> {

    public MessageCodec(Codec<Message> reader, Codec<Message> writer) {
        ArgChecks.checkNotNull(reader);
        this.reader = reader;

        ArgChecks.checkNotNull(writer);
        this.writer = writer;
    }

    @Override
    public Message read(InputStream input) throws IOException {
        return reader.read(input);
    }

    @Override
    public void write(Message msg, OutputStream output) throws IOException {
        writer.write(msg, output);
        output.flush();
    }

    private final Codec<Message> reader;
    private final Codec<Message> writer;
    /**
     * Static state shared by the connect codecs: ConnectRequestCodec writes only while it is zero,
     * and ConnectResponseCodec can increment it.
     */
    public static int counter;

}
