/*
 * Encodes the acknowledgement, which has no body: read consumes nothing after the type byte.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.OkMessage;

import java.io.InputStream;
import java.io.OutputStream;

/** The acknowledgement is its type byte alone. */
public class OkMessageCodec extends CodecBase {

    @Override
    public Message read(InputStream in) {
        return new OkMessage();
    }

    /**
     * Nothing to write; MessageCodec has already written the type byte.
     */
    @Override
    public void write(Message message, OutputStream out) {
    }
}
