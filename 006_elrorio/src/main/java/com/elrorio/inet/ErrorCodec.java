/*
 * Encodes and decodes the SSH disconnect message as a reason code followed by a description and a
 * language tag. read rebuilds a CloseEvent for the session from the same three fields in the order
 * write emits them.
 */
package com.elrorio.inet;

import com.elrorio.inet.command.Command;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Codec of the SSH disconnect message (type 1): reason code, description, language tag.
 */
public class ErrorCodec implements ProtocolCodecType {

    /**
     * Both the description and the language tag are encoded and decoded in UTF-8.
     */
    private static final String CHARSET = "UTF-8";

    public int getTypeId() {
        return 1;
    }

    public Class[] getClasses() {
        return new Class[] {CloseEvent.class};
    }

    public void write(Command message, OutputStream out) throws IOException {
        CloseEvent m = (CloseEvent) message;
        UnsignedInt.writeUInt(m.getReason(), out);
        BytesCodec2.writeString(m.getDescription(), CHARSET, out);
        BytesCodec2.writeString(m.getLanguage(), CHARSET, out);
    }

    public Command read(Session session, InputStream in) throws IOException {
        // The reason is read as unsigned 32-bit and then cast, so values above Integer.MAX_VALUE
        // wrap to negative numbers; for example, 4294967295 becomes -1.
        int reason = (int) UnsignedInt.readUInt(in);
        String description = BytesCodec2.readString(in, CHARSET);
        String language = BytesCodec2.readString(in, CHARSET);
        return new CloseEvent(session, reason, description, language);
    }
}
