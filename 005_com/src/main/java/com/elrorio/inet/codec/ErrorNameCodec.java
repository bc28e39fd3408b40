/*
 * Encodes an ErrorReply as the UTF-8 text of its error code's name, so the code's numeric value
 * never reaches the stream. read rebuilds the code by looking up that text with ErrorCode.valueOf.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.ErrorCode;
import com.elrorio.inet.transfer.protocol.message.ErrorReply;
import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class ErrorNameCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        // The lookup matches on the exact text that write produced, so renaming an ErrorCode
        // constant breaks decoding of data written under the old name.
        return new ErrorReply(ErrorCode.valueOf(StringSerializer.readString(StandardCharsets.UTF_8, in)));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        ErrorReply errorReply = (ErrorReply)message;
        // name() supplies the string that valueOf in read expects to receive back.
        StringSerializer.writeString(errorReply.errorCode.name(), StandardCharsets.UTF_8, out);
    }
}
