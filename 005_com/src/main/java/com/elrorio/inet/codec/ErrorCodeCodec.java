/*
 * Encodes an ErrorReply as a single byte holding its error code. read maps that byte back to an
 * ErrorCode through ErrorCode.forCode.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.message.ErrorCode;
import com.elrorio.inet.transfer.protocol.message.ErrorReply;
import com.elrorio.inet.transfer.protocol.message.FtpMessage;
import com.elrorio.util.io.Codec;
import com.elrorio.util.codec.ByteSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ErrorCodeCodec
implements Codec<FtpMessage> {
    @Override
    public FtpMessage read(InputStream in) throws IOException {
        // Masking with 0xFF reads the byte as unsigned, so a stored byte of -1 becomes code 255
        // rather than -1.
        return new ErrorReply(ErrorCode.forCode(ByteSerializer.readByte(in) & 0xFF));
    }

    @Override
    public void write(FtpMessage message, OutputStream out) throws IOException {
        ErrorReply errorReply = (ErrorReply)message;
        // The cast keeps only the low 8 bits, so a round trip gives back the same code only for
        // codes 0 to 255. For example, 300 would be written as 44.
        ByteSerializer.writeByte((byte)errorReply.errorCode.code, out);
    }
}
