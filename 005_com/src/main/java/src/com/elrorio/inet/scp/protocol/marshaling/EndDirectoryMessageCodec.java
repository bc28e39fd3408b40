/*
 * Encodes the end of a directory as a lone EOL byte. write emits only that byte, and read accepts
 * exactly one byte equal to it.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.codec.Flags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads / writes end directory messages to / from streams.
 * 
 */
public class EndDirectoryMessageCodec extends CodecBase {

    private static final String messages;

    @Override
    public Message read(InputStream in) throws IOException {
        // Masking to 0..255 makes the byte compare as unsigned against EOL; any other value is
        // rejected with an IOException.
        int v = Flags.readByte(in) & 255;
        if (v != EOL) {
            throw new IOException(messages);
        }
    	return new EndDirectoryMessage();
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
    	out.write(EOL);
    }

    static {
        messages = "".intern();
    }

}
